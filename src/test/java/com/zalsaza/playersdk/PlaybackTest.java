/*
 * Tests BasePlayer through YYPlayer and YYTexTurePlayer, reading the shared LibVLC core instance
 * directly. It covers the surface gate on playUrl, transport controls, seeks kept across a stop
 * and a lost surface, core event codes mapped to player messages, and the reason given on stop. It
 * also covers the fallback to software decoding with its saved preference, video layout
 * arithmetic, and core settings taken from preferences and setters. event fires a core event code,
 * and messages records each message as "type param1 param2".
 */
package com.zalsaza.playersdk;

import static com.zalsaza.playersdk.TestHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hjc.smartdns.SmartDns;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.media.playercore.LibVLC;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static final String URL = "http://media.example/a.mp4";

    private final LibVLC core = LibVLC.getInstance();
    private final Activity activity = activity();
    private final Messages messages = new Messages();
    /**
     * Set by start so the After hook releases whichever player a test left behind.
     */
    private BasePlayer player;
    /**
     * The video surface of the latest start, kept so tests can compare it with the core's surface
     * or pass it back to the player.
     */
    private Surface surface;

    @After
    public void release() {
        // A test may fail before any player exists, hence the null check.
        if (player != null)
            player.releasePlayer();
    }

    /** A YYPlayer in the Activity's layout, its surface created, playing URL. */
    private BasePlayer playing() {
        YYPlayer yy = new YYPlayer(activity, null);
        FrameLayout layout = new FrameLayout(activity);
        // The view is put in a layout so it gets the LayoutParams the layout tests read.
        layout.addView(yy.getView());
        activity.setContentView(layout);
        return start(yy);
    }

    private BasePlayer start(BasePlayer p) {
        player = p;
        p.setOnMessageListener(messages);
        surface = surface();
        p.surfaceCreated(surface);
        // Surface first, then playUrl, then one idle so the posted play runs before the test goes
        // on.
        p.playUrl(URL);
        ShadowLooper.idleMainLooper();
        return p;
    }

    @Test
    public void playsUrlOnceSurfaceIsCreated() {
        YYPlayer yy = new YYPlayer(activity, null);
        player = yy;
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(yy.getView());
        activity.setContentView(layout);
        yy.setOnMessageListener(messages);

        // Neither URL reaches the core without a surface; the later URL is the one that plays once
        // the surface arrives.
        yy.playUrl("");
        yy.playUrl(URL);
        ShadowLooper.idleMainLooper();
        assertFalse(messages.has(BasePlayer.MSG_PLAYING));
        assertNull(core.mrl);

        Surface s = surface();
        yy.surfaceCreated(s);
        ShadowLooper.idleMainLooper();
        // Creating the surface is what starts the waiting URL, and MSG_PLAYING carries 0 0.
        assertEquals(BasePlayer.MSG_PLAYING + " 0 0", messages.last());
        assertSame(s, core.surface);
        assertSame(yy, core.videoPlayer);
        // The core gets the URL with a traceid query, while getPlayingUrl reports it without.
        assertTrue(core.mrl.startsWith(URL + "?traceid="));
        assertEquals(URL, yy.getPlayingUrl());
    }

    @Test
    public void controlsPlayback() {
        BasePlayer p = playing();
        p.pausePlay();
        ShadowLooper.idleMainLooper();
        assertEquals(BasePlayer.MSG_PLAY_PAUSED + " 0 0", messages.last());
        assertFalse(p.isPlaying());
        p.play();
        ShadowLooper.idleMainLooper();
        assertEquals(BasePlayer.MSG_PLAYING + " 0 0", messages.last());
        assertTrue(p.isPlaying() && p.isSmoothPlaying() && p.isSeekable());

        p.setTime(5000);
        // The position advances with looper time: a seek to 5000 plus 2 idle seconds gives 7000.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(7000, p.getTime());
        assertEquals(0, p.getLength());
        p.setVolume(40);
        assertEquals(40, p.getVolume());
        p.setVideoTrackDisable(true);
        p.setAudioTrackDisable(true);
        // Disabling a track sets the core's track to -1, and enabling it sets it back to 0.
        assertEquals(-1, core.getVideoTrack());
        assertEquals(-1, core.getAudioTrack());
        p.setVideoTrackDisable(false);
        p.setAudioTrackDisable(false);
        assertEquals(0, core.getVideoTrack());
        assertEquals(0, core.getAudioTrack());
        Surface subtitles = surface();
        p.attachSubtitlesSurface(subtitles);
        assertSame(subtitles, core.subtitlesSurface);
        p.detachSubtitlesSurface();
        assertNull(core.subtitlesSurface);
        // Detaching the subtitles surface leaves the video surface in place.
        assertSame(surface, core.surface);
        File snapshot = new File(activity.getCacheDir(), "snap.png");
        // takeSnapshot returns 0 and writes a non-empty file while playing, and -1 once stopped.
        assertEquals(0, p.takeSnapshot(snapshot.getPath()));
        assertTrue(snapshot.length() > 0);
        assertEquals(0f, p.getCurrentSpeed(), 0f);
        assertEquals(0, p.getStats().get("readBytes"));

        p.stopPlay();
        ShadowLooper.idleMainLooper();
        assertEquals(BasePlayer.MSG_PLAY_STOPPED + " 0 0", messages.last());
        assertFalse(p.isPlaying() || p.isSeekable());
        assertEquals(-1, p.takeSnapshot(snapshot.getPath()));

        // After release the core is no longer initialized and getStats gives null.
        p.releasePlayer();
        assertFalse(core.isInitialize());
        assertNull(p.getStats());
    }

    @Test
    public void keepsPositionWhenNotPlaying() {
        // A seek asked for while stopped waits for the first time change of the next play.
        BasePlayer p = playing();
        p.stopPlay();
        ShadowLooper.idleMainLooper();
        p.setTime(7000);
        p.playUrl(URL);
        ShadowLooper.idleMainLooper();
        // Until the first time change, code 267, the position reads 0.
        assertEquals(0, p.getTime());
        event(267);
        assertEquals(7000, p.getTime());
        // Once the pending seek has been used, a time event reports the core's own time, here 100.
        core.setTime(100);
        event(267);
        assertEquals(100, p.getTime());

        // play() after the surface was lost rebuilds the core and resumes at the same position
        // once a surface is there again.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The three idle seconds moved the position from 100 to 3100, the value the rebuilt core
        // has to resume at.
        p.surfaceDestroyed(surface);
        p.play();
        ShadowLooper.idleMainLooper();
        assertFalse(core.isInitialize());
        // Losing the surface writes no hardwareAcceleration preference; only the decoder error
        // below does.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("hardwareAcceleration"));
        p.surfaceCreated(surface());
        ShadowLooper.idleMainLooper();
        // The new surface is what restarts the same URL on the rebuilt core.
        assertTrue(core.mrl.startsWith(URL));
        event(267);
        assertEquals(3100, p.getTime());
    }

    @Test
    public void passesCoreEventsOn() {
        BasePlayer p = playing();
        // The events below map code 259 to buffering with its percent, 267 to a time change with
        // data and canplaytime, 12288 to a hardware decoder error, and 1554 to data.
        p.setCacheMode(BasePlayer.CACHE_EXTERNAL_MODE);
        Bundle b = new Bundle();
        b.putFloat("data", 40f);
        event(259, b);
        assertEquals(BasePlayer.MSG_PLAY_BUFFERING + " 40 0", messages.last());
        b = new Bundle();
        b.putLong("data", 1234);
        b.putLong("canplaytime", 5000);
        event(267, b);
        assertEquals(BasePlayer.MSG_PLAY_TIME_CHANGED + " 1234 5000", messages.last());
        // Events without those Bundle keys are expected to repeat the previous params, 1234 and
        // 5000.
        event(12288);
        assertEquals(BasePlayer.MSG_PLAY_HARDDECODERERROR + " 1234 5000", messages.last());
        event(1554);
        assertEquals(BasePlayer.MSG_PLAY_DATA + " 1234 5000", messages.last());
        p.setSurfaceLayout(1280, 720, 1280, 720, 1, 1);
        ShadowLooper.idleMainLooper();
        // The video size set by setSurfaceLayout is posted as MSG_PLAY_VIDEO_SIZE with width and
        // height.
        assertEquals(BasePlayer.MSG_PLAY_VIDEO_SIZE + " 1280 720", messages.last());
        // End, code 265, is expected to bring a time-change message and then MSG_PLAY_END with 0
        // 0.
        event(265);
        assertTrue(messages.has(BasePlayer.MSG_PLAY_TIME_CHANGED));
        assertEquals(BasePlayer.MSG_PLAY_END + " 0 0", messages.last());
    }

    @Test
    public void stoppedMessageSaysWhy() {
        BasePlayer p = playing();
        // An error wins over the end reached with it.
        org.media.playercore.EventHandler.getInstance().callback(266, new Bundle());
        event(265);
        assertEquals(BasePlayer.MSG_PLAY_ERROR, messages.lastType());
        assertFalse(p.isPlaying());

        // A lone error event also ends as MSG_PLAY_ERROR, while stopPlay reports MSG_PLAY_STOPPED.
        p.playUrl(URL);
        ShadowLooper.idleMainLooper();
        event(266);
        assertEquals(BasePlayer.MSG_PLAY_ERROR, messages.lastType());

        p.playUrl(URL);
        ShadowLooper.idleMainLooper();
        p.stopPlay();
        ShadowLooper.idleMainLooper();
        assertEquals(BasePlayer.MSG_PLAY_STOPPED, messages.lastType());
    }

    @Test
    public void fallsBackToSoftwareDecoding() {
        BasePlayer p = playing();
        assertTrue(p.isSupportedHWDevice());
        // Before any decoder error the core's hardware setting reads -1.
        assertEquals(-1, core.getHardwareAcceleration());
        // Two seconds of play, so the restart after the error can be seen to resume at 2000.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // The hardware error is expected to save 0 under hardwareAcceleration, set the core to 0,
        // and replay the same URL from the 2000 already reached.
        p.eventHardwareAccelerationError();
        ShadowLooper.idleMainLooper();
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(activity).getInt("hardwareAcceleration", -1));
        assertEquals(0, core.getHardwareAcceleration());
        assertTrue(core.mrl.startsWith(URL + "?"));
        assertEquals(BasePlayer.MSG_PLAYING + " 0 0", messages.last());
        event(267);
        assertEquals(2000, p.getTime());
        p.releasePlayer();

        // The saved choice holds for later players; setHWDisable asks for it directly.
        start(new YYPlayer(activity, null));
        assertEquals(0, core.getHardwareAcceleration());
        player.releasePlayer();
        // Preferences are cleared, so for q only setHWDisable can give 0.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        BasePlayer q = new YYPlayer(activity, null);
        q.setHWDisable();
        start(q);
        assertEquals(0, core.getHardwareAcceleration());
    }

    @Test
    public void laysOutTheVideo() {
        BasePlayer p = playing();
        ViewGroup.LayoutParams lp = p.getView().getLayoutParams();
        p.surfaceChanged(surface, 0, 1080, 1920);
        // Fitted to the 1080-wide surface, the height is 1080 x 1088 / 1920 = 612, so it follows
        // the 1088-line frame rather than the 1080 visible lines.
        p.setSurfaceLayout(1920, 1088, 1920, 1080, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1080, lp.width);
        assertEquals(612, lp.height);

        p.setFullViewMode(true);
        p.onConfigurationChanged();
        ShadowLooper.idleMainLooper();
        // In full view the 1080 visible lines are stretched to the 1920-high surface, a factor of
        // 1920/1080: 1920 x 1.78 = 3413.3 and 1088 x 1.78 = 1934.2, which come out as 3414 and
        // 1935.
        assertEquals(3414, lp.width);
        assertEquals(1935, lp.height);
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) lp).gravity);
        // The three-argument form brings the height back to 612 and anchors the view top-left
        // instead of centering it.
        p.setFullViewMode(true, true, true);
        p.onConfigurationChanged();
        ShadowLooper.idleMainLooper();
        assertEquals(612, lp.height);
        assertEquals(Gravity.START | Gravity.TOP, ((FrameLayout.LayoutParams) lp).gravity);

        // At half scale the width is 1920 x 0.5 = 960 and the core's scale height is 1088 x 0.5 =
        // 544, so scaling works on the frame size, not the fitted size.
        p.setViewScale(0.5f, 0, 0, 0, 0);
        assertEquals(960, lp.width);
        assertEquals(544, core.scaleHeight);
        p.setFullViewMode(false);
        // Leaving full view and full-screen size restores the fitted 1080 x 612.
        p.setFullScreenSize(false);
        assertEquals(1080, lp.width);
        assertEquals(612, lp.height);

        p.resetSurfaceView();
        // After resetSurfaceView, a landscape surface change reports its size as
        // MSG_PLAY_VIDEO_REAL_SIZE.
        p.surfaceChanged(surface, 0, 1920, 1080);
        ShadowLooper.idleMainLooper();
        assertEquals(BasePlayer.MSG_PLAY_VIDEO_REAL_SIZE + " 1920 1080", messages.last());
        p.releasePlayer();

        // A texture player with GLES scales the view to the size it is given.
        YYTexTurePlayer tex = new YYTexTurePlayer(activity, null, true);
        player = tex;
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(tex.getView());
        // The texture player receives its surface through onSurfaceTextureAvailable, not
        // surfaceCreated.
        tex.onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        tex.playUrl(URL);
        ShadowLooper.idleMainLooper();
        // With GLES on, the core's filter flag is set.
        assertTrue(core.filterFlag);
        // The view width and the core's scale height take the first two values, 800 and 450.
        tex.updateView(800, 450, 1280, 720);
        assertEquals(800, tex.getView().getLayoutParams().width);
        assertEquals(450, core.scaleHeight);
    }

    @Test
    public void appliesCoreSettings() {
        // The SmartDns statics start off non-default, so the asserts show the player setting them
        // to true and 300000.
        SmartDns.defaultHttpDnsAddr = false;
        SmartDns.dnsCacheExpireTimeMs = 0;
        // An RV16 chroma_format preference gives RGB_565 as the format and RV16 as the core
        // chroma.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("chroma_format", "RV16").commit();
        BasePlayer p = new YYPlayer(activity, null);
        assertEquals(ImageFormat.RGB_565, p.getFormat());
        assertEquals(BasePlayer.CACHE_NO_MODE, p.getCacheMode());
        p.setCacheMode(BasePlayer.CACHE_INTERAL_MODE);
        p.setRenderingFlag(true);
        start(p);
        assertEquals("RV16", core.chroma);
        assertEquals(BasePlayer.CACHE_INTERAL_MODE, p.getCacheMode());
        assertTrue(core.filterFlag);
        // HTTP DNS is on unless useHttpDns(false) is called, as q does below.
        assertTrue(core.httpDns);
        assertTrue(SmartDns.defaultHttpDnsAddr);
        assertEquals(300000, SmartDns.dnsCacheExpireTimeMs);
        p.releasePlayer();

        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        BasePlayer q = new YYPlayer(activity, null);
        q.useHttpDns(false);
        start(q);
        // With no saved chroma, the core chroma follows getFormat: RV32 for RGBA_8888, otherwise
        // RV16.
        assertEquals(q.getFormat() == android.graphics.PixelFormat.RGBA_8888 ? "RV32" : "RV16", core.chroma);
        assertFalse(core.filterFlag);
        assertFalse(core.httpDns);
        // Each setter here shows up on the next playUrl; the test expects full view to give rotate
        // 90 with the filter flag set.
        q.setScaleEnable(true);
        q.playUrl(URL);
        assertTrue(core.filterFlag);
        q.setScaleEnable(false);
        q.setFullViewMode(true);
        q.playUrl(URL);
        assertEquals(90, core.rotate);
        assertTrue(core.filterFlag);
    }
}
