/*
 * Stand-in for the native player core (org.media.playercore.LibVLC), a decoder and renderer that
 * no registry serves. It decodes nothing: it holds the settings and surfaces it is given, runs
 * the playback state machine and reports it through EventHandler, and keeps the position by the
 * clock while playing.
 */
package org.media.playercore;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Surface;

import com.zalsaza.playersdk.model.SmartDnsInfo;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

public class LibVLC {
    private static final int STATE_NOTHING = 0;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 5;
    private static final String PLACEHOLDER_PNG = "89504e470d0a1a0a0000000d49484452000000080000000808020000004b6d29dc"
            + "0000000f4944415478da6368c001188696040082f360012595b3630000000049454e44ae426082";

    private static final LibVLC instance = new LibVLC();

    // What the SDK has set, held as it was given.
    public int hardwareAcceleration = -1;
    public String subtitlesEncoding;
    public int aout;
    public int vout;
    public boolean timeStretching;
    public String chroma;
    public boolean httpReconnect;
    public int networkCaching;
    public boolean verboseMode;
    public boolean activityCreated;
    public boolean httpDns;
    public int cacheMode;
    public boolean filterFlag;
    public int rotate;
    public float scale;
    public int scaleWidth;
    public int scaleHeight;
    public Surface surface;
    public IVideoPlayer videoPlayer;
    public Surface subtitlesSurface;
    public String mrl;
    public boolean noVideo;
    // The tracks of the open media; it decodes nothing, so it knows none unless told.
    public TrackInfo[] tracks = new TrackInfo[0];
    // The counters of the open media, which getStats reports; none unless told.
    public Map<String, Object> counters = new HashMap<String, Object>();

    private boolean initialized = false;
    private int state = STATE_NOTHING;
    private long position = 0;
    private long playingSince = 0;
    private int volume = 100;
    private int videoTrack = 0;
    private int audioTrack = 0;
    private final SmartDnsInfo smartDnsInfo = new SmartDnsInfo();
    private StringBuilder debugBuffer = null;

    public static LibVLC getInstance() {
        return instance;
    }

    /**
     * The context is ignored here: this only marks the shared instance as initialized and starts
     * no decoder.
     */
    public static synchronized void restart(Context context) {
        instance.initialized = true;
    }

    public static String PathToURI(String path) {
        if (path.contains("://"))
            return path;
        return "file://" + path;
    }

    public synchronized boolean isInitialize() {
        return initialized;
    }

    public synchronized void destroy() {
        stopMedia();
        initialized = false;
    }

    private synchronized void command(String line) {
        if (debugBuffer != null)
            debugBuffer.append(line).append('\n');
    }

    private void event(int event) {
        EventHandler.getInstance().callback(event, new Bundle());
    }

    public synchronized void playMRL(String mrl, boolean noVideo) {
        command("playMRL " + mrl);
        this.mrl = mrl;
        this.noVideo = noVideo;
        position = 0;
        playingSince = SystemClock.elapsedRealtime();
        state = STATE_PLAYING;
        event(260);
    }

    public synchronized void pause() {
        command("pause");
        if (state == STATE_PLAYING) {
            position = getTime();
            state = STATE_PAUSED;
            event(261);
        }
    }

    public synchronized void play() {
        command("play");
        if (state == STATE_PAUSED) {
            playingSince = SystemClock.elapsedRealtime();
            state = STATE_PLAYING;
            event(260);
        }
    }

    public synchronized void stop() {
        command("stop");
        if (stopMedia())
            event(262);
    }

    private boolean stopMedia() {
        if (mrl == null)
            return false;
        position = getTime();
        mrl = null;
        tracks = new TrackInfo[0];
        counters = new HashMap<String, Object>();
        state = STATE_STOPPED;
        return true;
    }

    public synchronized int getPlayerState() {
        return state;
    }

    public synchronized boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isSmoothPlaying() {
        return isPlaying();
    }

    public synchronized boolean isSeekable() {
        return mrl != null;
    }

    public synchronized long getTime() {
        if (state == STATE_PLAYING)
            return position + SystemClock.elapsedRealtime() - playingSince;
        return position;
    }

    public synchronized void setTime(long time) {
        command("setTime " + time);
        position = time;
        playingSince = SystemClock.elapsedRealtime();
    }

    /**
     * Always 0, since nothing is decoded here; the real core reports the length of the open media.
     */
    public long getLength() {
        return 0;
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    public synchronized int getVideoTrack() {
        return videoTrack;
    }

    public synchronized void setVideoTrack(int track) {
        videoTrack = track;
    }

    public synchronized int getAudioTrack() {
        return audioTrack;
    }

    public synchronized void setAudioTrack(int track) {
        audioTrack = track;
    }

    /**
     * Fixed at 0 whatever tracks holds, where the real core counts the audio tracks of the open
     * media.
     */
    public int getAudioTracksCount() {
        return 0;
    }

    public TrackInfo[] readTracksInfoInternal() {
        return tracks;
    }

    /**
     * Writes the same stored image bytes for any open media, instead of a frame taken from the
     * video; it gives -1 only when no media is open or the file write throws.
     */
    public synchronized int takeSnapshot(String path) {
        if (mrl == null)
            return -1;
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(HexFormat.of().parseHex(PLACEHOLDER_PNG));
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public Map<String, Object> getStats() {
        Map<String, Object> stats = new HashMap<String, Object>();
        stats.put("inputBitrate", Float.valueOf(0));
        for (String counter : new String[] { "readBytes", "playedAbuffers", "displayedPictures", "demuxReadBytes", "decodedAudio", "decodedVideo" })
            stats.put(counter, Integer.valueOf(0));
        stats.putAll(counters);
        return stats;
    }

    public SmartDnsInfo getSmartDnsInfo() {
        return smartDnsInfo;
    }

    public synchronized void attachSurface(Surface surface, IVideoPlayer player) {
        this.surface = surface;
        this.videoPlayer = player;
    }

    public synchronized void detachSurface() {
        surface = null;
        videoPlayer = null;
    }

    public synchronized void attachSubtitlesSurface(Surface surface) {
        subtitlesSurface = surface;
    }

    public synchronized void detachSubtitlesSurface() {
        subtitlesSurface = null;
    }

    public void closeAout() {
        command("closeAout");
    }

    public synchronized void startDebugBuffer(int level) {
        debugBuffer = new StringBuilder();
    }

    public synchronized String getBufferContent() {
        return debugBuffer == null ? "" : debugBuffer.toString();
    }

    public synchronized void clearBuffer() {
        if (debugBuffer != null)
            debugBuffer.setLength(0);
    }

    public synchronized void stopDebugBufferSafe() {
        debugBuffer = null;
    }

    public void setHardwareAcceleration(int value) { hardwareAcceleration = value; }
    public int getHardwareAcceleration() { return hardwareAcceleration; }
    public void setSubtitlesEncoding(String value) { subtitlesEncoding = value; }
    public void setAout(int value) { aout = value; }
    public void setVout(int value) { vout = value; }
    public void setTimeStretching(boolean value) { timeStretching = value; }
    public void setChroma(String value) { chroma = value; }
    public void setHttpReconnect(boolean value) { httpReconnect = value; }
    public void setNetworkCaching(int value) { networkCaching = value; }
    public void setVerboseMode(boolean value) { verboseMode = value; }
    public void eventVideoPlayerActivityCreated(boolean value) { activityCreated = value; }
    public void useHttpDns(boolean value) { httpDns = value; }
    public void setCacheMode(int value) { cacheMode = value; }
    public int getCacheMode() { return cacheMode; }
    public void setFilterFlag(boolean value) { filterFlag = value; }
    public void setRotate(int value) { rotate = value; }

    public void setScale(float scale, int width, int height) {
        this.scale = scale;
        scaleWidth = width;
        scaleHeight = height;
    }
}
