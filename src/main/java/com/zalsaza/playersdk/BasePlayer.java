/*
 * Drives a playcore LibVLC instance as an Android video player. It builds and releases the native
 * player, attaches it to a Surface, starts playback from a URL or from an id that PlayerManager
 * resolves, and sizes the view through an UpdateLayOut callback. Playcore events reach MyHandler,
 * which turns them into MsgParams callbacks for one OnMessageListener. MyHandler also feeds
 * StartStatistics, MiddleStatistics and StopStatistics, which report through a StatisAPI shared by
 * all instances. A Mutex serializes player creation, playback start and release. Without a
 * surface, playback waits for surfaceCreated; when play() finds the player unusable, it releases
 * it and replays the same URL from the saved time.
 */
package com.zalsaza.playersdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.hjc.smartdns.SmartDns;
import com.zalsaza.playersdk.log.YYPlayerLog;
import com.zalsaza.playersdk.manager.PlayerManager;
import com.zalsaza.playersdk.utils.CsvAccessUtil;
import com.zalsaza.playersdk.utils.HTML5WebView;
import com.zalsaza.playersdk.utils.Iqiyi;
import com.zalsaza.playersdk.utils.YouKu;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.api.StatisOption;
import com.yy.hiidostatis.defs.StatisAPI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.media.playercore.EventHandler;
import org.media.playercore.HWDecoderUtil;
import org.media.playercore.IVideoPlayer;
import org.media.playercore.LibVLC;
import org.media.playercore.LibVlcUtil;
import org.media.playercore.TrackInfo;

/**
 * Passes itself to libvlc.attachSurface as the IVideoPlayer, which is how setSurfaceLayout and
 * configureSurface become reachable from the playcore. Most other public methods are thin guards
 * around libvlc that return 0, false or null, or do nothing, while no player exists.
 */
public class BasePlayer implements IVideoPlayer {
    public final static String TAG = "PlayerBase";

    /**
     * Sent as sdk_ver to PlayerStatistics.setCommon by initPlayerStatistics.
     */
    public final static String VERSION_2 = "1.5.17";

    /**
     * Codes put into params.type before each listener call. For MSG_PLAY_BUFFERING, param1 holds
     * the percentage. For MSG_PLAY_TIME_CHANGED, param1 is the position and param2 is the playable
     * time or the length. For the two size codes, param1 and param2 are width and height.
     * MSG_PLAY_DATA carries the raw event Bundle in bundle.
     */
    public final static int MSG_PLAYING = 1;
    public final static int MSG_PLAY_STOPPED = 2;
    public final static int MSG_PLAY_TIME_CHANGED = 3;
    public final static int MSG_PLAY_PAUSED = 4;
    public final static int MSG_PLAY_BUFFERING = 5;
    public final static int MSG_PLAY_END = 6;
    public final static int MSG_PLAY_ERROR = 7;
    public final static int MSG_PLAY_HARDDECODERERROR = 8;
    public final static int MSG_PLAY_VIDEO_SIZE = 9;
    public final static int MSG_PLAY_DATA = 10;
    public final static int MSG_PLAY_VIDEO_REAL_SIZE = 11;

    /**
     * Cache modes stored by setCacheMode and handed to libvlc.setCacheMode at the start of each
     * playback. Only CACHE_EXTERNAL_MODE lets event 1554 reach the listener as MSG_PLAY_DATA.
     */
    public final static int CACHE_NO_MODE = 0;
    public final static int CACHE_INTERAL_MODE = 1;
    public final static int CACHE_EXTERNAL_MODE = 2;

    /**
     * Readable names indexed by message code; entry 0 is blank because the codes start at 1.
     */
    public final static String[] MSG_STRING = { "", "MSG_PLAYING", "MSG_PLAY_STOPPED", "MSG_PLAY_TIME_CHANGED", "MSG_PLAY_PAUSED",
    "MSG_PLAY_BUFFERING", "MSG_PLAY_END", "MSG_PLAY_ERROR", "MSG_PLAY_HARDDECODERERROR" };

    /**
     * Logs through YYPlayerLog, first draining any buffered playcore output when playcore logging
     * is on.
     */
    private PlayercoreLog BPLog = new PlayercoreLog();

    private OnMessageListener msgListener = null;

    /**
     * One MsgParams object is reused for every listener call. Fields not set for a message keep
     * the values from the previous one, and a listener that keeps the object sees later changes.
     */
    MsgParams params = new MsgParams();

    /**
     * Static, so one initPlayerLog call affects every instance. When true, createPlayer starts the
     * playcore debug buffer at playcore_log_level, and the stop and release paths dump or stop
     * that buffer.
     */
    private static boolean fgDumpPlaycoreLog = false;
    private static int playcore_log_level = 0;
    public static final int PLAYCORE_LOG_LEVEL_DEBUG = 0;
    public static final int PLAYCORE_LOG_LEVEL_NOTICE = 2;
    public static final int PLAYCORE_LOG_LEVEL_WARN = 3;
    public static final int PLAYCORE_LOG_LEVEL_ERROR = 4;

    /**
     * Read only in createPlayer, so useHttpDns takes effect the next time a player is created.
     */
    private boolean fgUseHttpDns = true;

    /**
     * The URL actually handed to playMRL, which may carry an added traceid; mPlayingUrl keeps the
     * caller's URL for replays and statistics.
     */
    private String mUpdateMediaUrl = null;
    private boolean mNoVideo = false;

    /**
     * Created once by createPlayer and quit and cleared by releasePlayer; finalize treats a
     * non-null mTaskThread as the sign that the player still needs releasing.
     */
    private HandlerThread mTaskThread = null;
    private Handler mTaskHandler = null;

    /**
     * Last buffering percentage that was logged. It is set to -1 on playback start and on the
     * playing event, so 0% is logged again.
     */
    private int last_buf_percentage = 0;

    /** traceid<start> **/
    private static boolean enableTraceid = true;
    private String deviceid = "";
    private String traceId;
    private long uid = 0;
    /** traceid<end> **/

    private String appid;

    /** statistics<start> **/
    private boolean isPSInit = false;
    /**
     * Built by initPlayerStatistics. Every statistics path checks isPSInit first, and isPSInit is
     * set only after mPS exists.
     */
    private PlayerStatistics mPS = null;
    private boolean useHiidoSDK = true;
    /** statistics<end> **/

    private String currentPlayId = "";
    /**
     * Static. It is created by the first initPlayerStatistics call while useHiidoSDK holds, then
     * shared by all instances for every report.
     */
    private static StatisAPI statisAPI = null;

    /**
     * Set by the pause event, but only when statistics are initialized. The next playing event
     * then adds the pause length to playPauseTimeSum instead of resetting the start time.
     */
    private boolean hasBeenPaused = false;

    /**
     * The constructor casts the given Context to Activity, so a non-Activity context fails there.
     * Window, UI-thread and package lookups all go through this field.
     */
    private Activity m_context;

    /**
     * Negative what codes mark messages this class posts to mHandler itself; playcore events are
     * told apart by the event key of their Bundle instead.
     */
    private static final int VideoSizeChanged = -1;

    /** handle surface set **/
    private static final int SendVideoRealSize = -2;
    private static final int VideoSizeUpload = -3;

    /** handle process playId message **/
    private static final int VideoIdPlayUrl = -4;

    /**
     * Pixel format picked in the constructor; createPlayer turns RGBA_8888 into RV32 chroma and
     * any other value into RV16.
     */
    private int format = 0;

    /**
     * The caller's URL for the current or pending playback; replays after a rebuild and all
     * statistics use it.
     */
    private String mPlayingUrl = "";

    /**
     * Current SURFACE_* mode. It is written by setFullViewMode and setViewScale and read by the
     * layout code, and by interal_playUrl to decide on rotation.
     */
    public int mCurrentSize = 0; 
    /**
     * These four statistics objects are replaced with fresh ones at every playback start in
     * interal_playUrl.
     */
    private StartStatistics mStartStatistics = new StartStatistics();
    private MiddleStatistics mSeekStatistics = new MiddleStatistics(true);
    private MiddleStatistics mBufferingStatistics = new MiddleStatistics();
    private StopStatistics mStopStatistics = new StopStatistics();
    /**
     * Track numbers saved when a track is disabled, so the same track can be selected again when
     * it is re-enabled.
     */
    private int mVideoTrack = 0;
    private int mAudioTrack = 0;
    private UpdateLayOut m_update;
    /**
     * Position in ms to return to after the player is rebuilt, or while a seek waits for playback.
     * A value of 0 means none; event 267 applies the value and clears it.
     */
    private long m_hardware_seek = 0;
    /**
     * Passed to libvlc.setHardwareAcceleration on creation. A value of 0 turns hardware decoding
     * off, and release resets the field to -1.
     */
    private int hardwareAcceleration = -1;
    /**
     * Set by setFullScreenSize. When true, the layout uses the content view size and ignores the
     * recorded surface size.
     */
    private boolean viewscale = false;
    /**
     * True from surfaceDestroyed until a playback start succeeds. While it is set, play() rebuilds
     * instead of resuming, and URLs resolved from ids are ignored.
     */
    private boolean m_surfacedestroyed = false;
    private Mutex m_mutex = new Mutex();
    /**
     * Set when playUrl is called before a surface exists; surfaceCreated then replays mPlayingUrl
     * and clears it.
     */
    private boolean mShouldPlayWhenReady = false;
    private SharedPreferences mPreferences;
    /**
     * Set by the end-reached event so that the following stopped event reports MSG_PLAY_END
     * instead of MSG_PLAY_STOPPED.
     */
    private boolean isPlayEnd = false;
    /**
     * Cleared at each playback start and set once a video track's width and height reach the start
     * statistics, so track info is read only until then.
     */
    private boolean hasVideoSizeFound = false;
    /**
     * Set by resetSurfaceView. It makes the next surfaceChanged report the new size as
     * MSG_PLAY_VIDEO_REAL_SIZE, keeps mSurface on surfaceDestroyed, and holds back
     * MSG_PLAY_VIDEO_SIZE in setSurfaceLayout.
     */
    private boolean resetSufaceView = false;
    /**
     * When true, vertical-fit and fullscreen playback start with the playcore rotating the picture
     * by 90 degrees.
     */
    private boolean m_needrotate = true;
    /**
     * In fullscreen, forces a horizontal fit whatever the display aspect.
     */
    public boolean m_horizontal = false;

    /**
     * Best fit view.
     */
    public final static int SURFACE_BEST_FIT = 0;
    /**
     * Horizontal fit view only.
     */
    private final static int SURFACE_FIT_HORIZONTAL = 1;
    /**
     * Vertical fit view only.
     */
    private final static int SURFACE_FIT_VERTICAL = 2;
    /**
     * Fill view.
     */
    private final static int SURFACE_FILL = 3;
    /**
     * Fill to 16:9 view.
     */
    private final static int SURFACE_16_9 = 4;
    /**
     * 4:3 view.
     */
    private final static int SURFACE_4_3 = 5;
    /**
     * Original display view.
     */
    protected final static int SURFACE_ORIGINAL = 6;
    /**
     * Full Screen view.
     */
    public final static int SURFACE_FULLSCREEN = 7;

    /**
     * Null whenever no player exists, and nearly every public method checks it first;
     * interal_releasePlayer sets it back to null.
     */
    private LibVLC libvlc = null;
    /**
     * Last stats map fetched on event 1551.
     */
    private Map<String, Object> stats = new HashMap<String, Object>();

    /**
     * Reads the saved chroma and hardware decoding choices, then picks the surface pixel format
     * from them and from the display depth.
     */
    public BasePlayer(Context context, Bundle savedInstanceState) {

        /** get format set by user **/
        m_context = (Activity)context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String chroma = mPreferences.getString("chroma_format", "");
        // eventHardwareAccelerationError stores 0 under this key, so once hardware decoding has
        // failed, later instances start with it off.
        hardwareAcceleration = mPreferences.getInt("hardwareAcceleration", -1);
        int deepth = 1;

        android.view.Display display = m_context.getWindowManager().getDefaultDisplay(); 
        int pixelformat = display.getPixelFormat();
        PixelFormat pixelFormatInfo = new PixelFormat();
        PixelFormat.getPixelFormatInfo(pixelformat, pixelFormatInfo);
        // Bytes per pixel of the display format; this decides the fallback format below.
        deepth = pixelFormatInfo.bytesPerPixel;

        // Order of choice: a saved YV12 chroma on Gingerbread or later, then a saved RV16, then
        // the display depth. For example, no saved chroma and a 4-byte display give RGBA_8888,
        // while a 2-byte display gives RGB_565.
        if (LibVlcUtil.isGingerbreadOrLater() && chroma.equals("YV12"))
            format = ImageFormat.YV12;
        else if (chroma.equals("RV16"))
            format = ImageFormat.RGB_565;
        else if (deepth == 4)
            format = PixelFormat.RGBA_8888;
        else
            format = PixelFormat.RGB_565;
    }

    /**
     * The layout code calls this callback whenever it runs, and only setViewScale checks it for
     * null, so it must be set before a video size arrives.
     */
    public void setUpdateLayOut(UpdateLayOut alisterner) {
        m_update = alisterner;
    }

    protected int getFormat() {
        return format;
    }

    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;

    private int mVideoHeight;
    private int mVideoWidth;
    private int mVideoVisibleHeight;
    private int mVideoVisibleWidth;

    /**
     * Stores scale in viewscale, computes the view size right away on the calling thread and
     * passes the result to invalidateSurfaceLayout. Unlike changeSurfaceLayout, it swaps the view
     * sides whenever they disagree with the orientation, and its vertical fit always follows the
     * height.
     */
    public void setFullScreenSize(boolean scale) {
        View v = m_context.getWindow().findViewById(android.R.id.content);
        int sh = v.getHeight();
        int sw = v.getWidth();

        viewscale = scale; 

        // Without scaling, the recorded surface size replaces the content view size. In fullscreen
        // with a landscape surface the sides are swapped: a 1920x1080 surface gives sw=1080,
        // sh=1920.
        if(!viewscale) {
            if (mCurrentSize == SURFACE_FULLSCREEN && mSurfaceWidth > mSurfaceHeight) {
                if (mSurfaceWidth != 0)
                    sw =  mSurfaceHeight;
                if (mSurfaceHeight != 0)
                    sh =  mSurfaceWidth;   		 
            } else {
                if (mSurfaceWidth != 0)
                    sw =  mSurfaceWidth;
                if (mSurfaceHeight != 0)
                    sh = mSurfaceHeight;
            }
        }

        double dw = sw, dh = sh;
        boolean isPortrait;

        if (m_context != null) 
            isPortrait = m_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        else
            isPortrait = false;

        // Swaps the sides so the long side matches the orientation: sw=1920, sh=1080 in portrait
        // gives dw=1080, dh=1920.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }

        // Stops when either the view or the decoded video has no area.
        if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0) {
            BPLog.error(this, "Invalid surface size");
            return; 
        }

        BPLog.debug(this, "setFullScreenSize sw=" + sw + " sh=" + sh + " dw=" + dw + " dh=" + dh + " mVideoWidth=" + mVideoWidth + " mVideoHeight" + mVideoHeight + " mCurrentSize=" + mCurrentSize + " mSurfaceWidth=" + mSurfaceWidth + " mSurfaceHeight" + mSurfaceHeight + " isPortrait=" + isPortrait + " m_horizontal=" + m_horizontal + " viewscale=" + viewscale);

        // get video aspect ratio
        double ar, vw;
        // With a square sample aspect ratio, the visible width is used as is; otherwise it is
        // stretched by sar_num/sar_den, so 720 visible pixels at 4/3 give vw=960.
        if(mSarDen == mSarNum) {
            /* XXX: This surely doesn't work for all surface/video modes */
            vw = mVideoVisibleWidth;
            ar = (double)mVideoVisibleWidth / (double)mVideoVisibleHeight;
        } else {
            vw = mVideoVisibleWidth * (double)mSarNum / mSarDen;
            ar = vw / mVideoVisibleHeight;
        }
        // A dar below 1.0 means a portrait view.
        double dar = dw / dh;

        int mCurrentSurfaceFullScreen = mCurrentSize;
        // Fullscreen is resolved to a fit mode: horizontal when m_horizontal is set, otherwise
        // vertical for a portrait view and horizontal for a landscape one.
        if (mCurrentSize == SURFACE_FULLSCREEN) {
            if (m_horizontal)
                mCurrentSurfaceFullScreen = SURFACE_FIT_HORIZONTAL;
            else {
                if (dar < 1.0)
                    mCurrentSurfaceFullScreen = SURFACE_FIT_VERTICAL;
                else
                    mCurrentSurfaceFullScreen = SURFACE_FIT_HORIZONTAL;
            }
        }

        switch (mCurrentSurfaceFullScreen) {
            // Best fit keeps the video aspect inside the view. Example: view 1080x1920 (dar
            // 0.5625) and video 1280x720 (ar 1.778). dw/ar is 607.5, not above 1920, so dh becomes
            // 607.5 and dw stays 1080.
            case SURFACE_BEST_FIT:
                if (dar < 1.0) {
                    if (dw / ar > dh)
                        dw = dh * ar;
                    else
                        dh = dw / ar;
                } else {
                    if (dh * ar > dw)
                        dh = dw / ar;
                    else
                        dw = dh * ar;
                }
                break;
            case SURFACE_FIT_HORIZONTAL:
                dh = dw / ar;
                break;
            case SURFACE_FIT_VERTICAL:
                dw = dh * ar;
                break;
            case SURFACE_FILL:
                break;
            // Forces a 16:9 box: a 1000x1000 view has dar 1.0, which is below 1.778, so dh becomes
            // 562.5.
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            // Original size uses the visible video height and the aspect-corrected width.
            case SURFACE_ORIGINAL:
                dh = mVideoVisibleHeight;
                dw = vw;
                break;
        }

        // Scales the visible-area size up to the full buffer size and rounds up. For example, dh
        // 607.5 with a 1088-line buffer and 1080 visible lines gives ceil(612.0) = 612. The
        // visible size is passed along unchanged.
        m_update.invalidateSurfaceLayout((int)Math.ceil(dw * mVideoWidth / mVideoVisibleWidth), 
                (int)Math.ceil(dh * mVideoHeight / mVideoVisibleHeight),
                mVideoVisibleWidth,
                mVideoVisibleHeight);
    }

    /**
     * Releases the player if creation left a task thread running, then drops the surface
     * reference.
     */
    @Override
        protected void finalize() throws Throwable {
            if (mTaskThread != null)
                releasePlayer();
            mSurface = null;
            super.finalize(); 
        }

    /**
     * Runs on mHandler for VideoSizeChanged and for event 3, and is the usual layout path after
     * size or configuration changes. It follows setFullScreenSize but swaps the view sides only
     * when viewscale is set, does nothing in SURFACE_ORIGINAL mode, and handles vertical fit
     * differently.
     */
    private void changeSurfaceLayout() {
        int sw, sh, vh, vw;
        View v = m_context.getWindow().findViewById(android.R.id.content);
        sh = v.getHeight();
        sw = v.getWidth();
        vh = mVideoHeight;
        vw = mVideoWidth;

        if (!viewscale) {
            if (mCurrentSize == SURFACE_FULLSCREEN && mSurfaceWidth > mSurfaceHeight) {
                if (mSurfaceWidth != 0)
                    sw =  mSurfaceHeight;
                if (mSurfaceHeight != 0)
                    sh =  mSurfaceWidth;   		 
            } else {
                if (mSurfaceWidth != 0)
                    sw =  mSurfaceWidth;
                if (mSurfaceHeight != 0)
                    sh = mSurfaceHeight;
            }
        }

        double dw = sw, dh = sh;
        boolean isPortrait;
        if (m_context != null) 
            isPortrait = m_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        else
            isPortrait = false;
        if (viewscale) {
            if ((sw > sh && isPortrait) || (sw < sh && !isPortrait)) {
                dw = sh;
                dh = sw;
            }
        }

        BPLog.debug(this, "changeSurfaceLayout sw=" + sw + " sh=" + sh + " dw=" + dw + " dh=" + dh + " mVideoWidth=" + mVideoWidth + " mVideoHeight" + mVideoHeight + " mCurrentSize=" + mCurrentSize + " mSurfaceWidth=" + mSurfaceWidth + " mSurfaceHeight" + mSurfaceHeight + " isPortrait=" + isPortrait + " m_horizontal=" + m_horizontal + " viewscale=" + viewscale);

        // SURFACE_ORIGINAL is set by setViewScale, which has already laid the view out; returning
        // here keeps that size.
        if (mCurrentSize == SURFACE_ORIGINAL)
            return;

        // Same guard as setFullScreenSize: no layout while either the view or the decoded video
        // has zero area.
        if (dw * dh == 0 || vw * vh == 0) {
            BPLog.error(this, "Invalid surface size");
            return;
        }

        // get video aspect ratio
        double ar, vw1;
        if(mSarDen == mSarNum) {
            /* XXX: This surely doesn't work for all surface/video modes */
            vw1 = mVideoVisibleWidth;
            ar = (double)mVideoVisibleWidth / (double)mVideoVisibleHeight;
        } else {
            vw1 = mVideoVisibleWidth * (double)mSarNum / mSarDen;
            ar = vw1 / mVideoVisibleHeight;
        }
        double dar = dw / dh;

        int mCurrentSurfaceFullScreen = mCurrentSize;
        if (mCurrentSize == SURFACE_FULLSCREEN) {
            if (m_horizontal)
                mCurrentSurfaceFullScreen = SURFACE_FIT_HORIZONTAL;
            else {
                if (dar < 1.0)
                    mCurrentSurfaceFullScreen = SURFACE_FIT_VERTICAL;
                else
                    mCurrentSurfaceFullScreen = SURFACE_FIT_HORIZONTAL;
            }
        }

        switch (mCurrentSurfaceFullScreen) {
            case SURFACE_BEST_FIT:
                if (dar < 1.0) {
                    if (dw / ar > dh)
                        dw = dh * ar;
                    else
                        dh = dw / ar;
                } else {
                    if (dh * ar > dw)
                        dh = dw / ar;
                    else
                        dw = dh * ar;
                }
                break;
            case SURFACE_FIT_HORIZONTAL:
                dh = dw / ar;
                break;
            // If the view is wider than the video (dar > ar), the height follows the width;
            // otherwise the width follows the height. Example: a 1080x1920 view with ar 1.778 has
            // dar 0.5625, so dw becomes 1920 * 1.778 = 3413.
            case SURFACE_FIT_VERTICAL:
                if (dar > ar)
                    dh = dw / ar;
                else 
                    dw = dh * ar;
                break;
            case SURFACE_FILL:
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_ORIGINAL:
                dh = mVideoVisibleHeight;
                dw = vw1;

                m_update.invalidateSurfaceLayout((int)Math.ceil(dw * mVideoWidth / mVideoVisibleWidth), 
                        (int)Math.ceil(dh * mVideoHeight / mVideoVisibleHeight),
                        mVideoVisibleWidth,
                        mVideoVisibleHeight);
                return;
        }

        // Same buffer-size scaling as in setFullScreenSize.
        m_update.invalidateSurfaceLayout((int)Math.ceil(dw * mVideoWidth / mVideoVisibleWidth), 
                (int)Math.ceil(dh * mVideoHeight / mVideoVisibleHeight),
                mVideoVisibleWidth,
                mVideoVisibleHeight);
    }

    /**
     * Asks PlayerManager for the media URL of cvodid. On the callback, the URL is handed to
     * mHandler as a VideoIdPlayUrl message, so playback starts on the handler's thread.
     * currentPlayId must be set before the call, because the callback drops answers for any other
     * id.
     */
    private void playId(final String cvodid, String format, int quality, int mode, String appid, String token) {
        PlayerManager.getVideoInfoById(cvodid, format, quality, mode, appid, token, new PlayerManager.ICallBack() {
            @Override
            public void onRequestComplete(String url) {
                // ignore results of an outdated request or when no surface is available
                if (libvlc == null || !currentPlayId.equals(cvodid) || m_surfacedestroyed) {
                    YYPlayerLog.debug(this, "current play id:" + currentPlayId + ",cvodid:" + cvodid + ", surfaceDestroyed:" + m_surfacedestroyed);
                    return;
                }

                // Clearing mHandler first drops any pending events or older play requests, so this
                // URL starts alone. The lock on this object is shared with the web-view branch of
                // getThirdPartyUrl.
                if (url != null && !"".equals(url)) {
                    synchronized (BasePlayer.this) {
                        mHandler.removeCallbacksAndMessages(null);
                        YYPlayerLog.debug(this, "current play url:" + url + "\r\n");
                        Bundle b = new Bundle();
                        b.putString("url", url);
                        Message msg = Message.obtain();
                        msg.what = VideoIdPlayUrl;
                        msg.setData(b);
                        mHandler.sendMessage(msg);
                    }
                } else {
                    YYPlayerLog.error(this, "playId error,get url failed");

                    // A null or empty URL is reported as MSG_PLAY_ERROR straight from the
                    // callback, without going through mHandler.
                    if (msgListener != null) {
                        params.type = MSG_PLAY_ERROR;
                        msgListener.handleMsg(params);
                    }
                }
            }
        });
    }

    /**
     * Records cvodid as the current id, so results for earlier ids are ignored, then requests m3u8
     * at the default quality.
     */
    public void playId(String cvodid, int mode, String appid, String token) {
        currentPlayId = cvodid;
        playId(cvodid, "m3u8", PlayerManager.QUALITY_DEFAULT, mode, appid, token);
    }

    /**
     * Same as above, but with a chosen format and quality, the VOD_MODE_URL mode and an empty
     * appid.
     */
    public void playId(String cvodid, String format, int quality, String token) {
        currentPlayId = cvodid;
        playId(cvodid, format, quality, PlayerManager.VOD_MODE_URL, "", token);
    }

    /**
     * Resumes the player only while its surface is intact and it is playing or in state 4.
     * Otherwise it saves the position and rebuilds through eventHardwareAccelerationError, which
     * replays mPlayingUrl and seeks back on the next time event.
     */
    public void play() {
        if (libvlc != null) {
            BPLog.debug(this, "play cmd call, vlc status: " + libvlc.getStats());
            if (m_surfacedestroyed || !(isPlaying() || libvlc.getPlayerState() == 4)) {
                m_hardware_seek = getTime();
                eventHardwareAccelerationError();
            } else
                libvlc.play();
        }
    }

    public void pausePlay() {
        if (libvlc != null) {
            BPLog.debug(this, "pause cmd call, vlc status: " + libvlc.getStats());
            libvlc.pause();
        }
    }

    /**
     * Before stopping, sends any start or buffering report not yet sent, plus the stop report. The
     * stop report then clears its start time, so the following stopped event does not send it
     * again.
     */
    public void stopPlay() {
        if (libvlc != null) {
            BPLog.debug(this, "stop cmd call, vlc status: " + libvlc.getStats());

            mStartStatistics.sendLast();
            mBufferingStatistics.sendLast();
            mStopStatistics.setStopTime();

            libvlc.stop();
        }
    }

    /**
     * Stops without sending statistics. Used for end and error events, whose following stopped
     * event decides what to report.
     */
    private void internalStopPlay() {
        if (libvlc != null) {
            BPLog.debug(this, "internal stop cmd call, vlc status: " + libvlc.getStats());
            libvlc.stop();
        }
    }

    public long getTime() {
        if (libvlc != null)
            return libvlc.getTime();
        return 0;
    }

    public long getLength() {
        if (libvlc != null)
            return libvlc.getLength();
        return 0;
    }

    public String getPlayingUrl() {
        return mPlayingUrl;
    }

    /**
     * While the player is neither playing nor in state 4, the time is only kept in m_hardware_seek
     * and applied by the next time event. Otherwise the SmartDns info is reset before the seek is
     * issued.
     */
    public void setTime(long time) {
        if (libvlc != null) {
            if (!isPlaying() && !(libvlc.getPlayerState() == 4))
                m_hardware_seek = time;
            else {
                libvlc.getSmartDnsInfo().init();
                libvlc.setTime(time);
            }
        }
    }

    /**
     * Reads inputBitrate from the playcore stats and multiplies it by 1000, so a value of 1.5
     * gives 1500. A stats map without that key throws NullPointerException.
     */
    public float getCurrentSpeed() {
        if (libvlc != null) {
            Map<String, Object> mStatus = libvlc.getStats();
            if (mStatus != null)
                return Float.parseFloat(mStatus.get("inputBitrate").toString()) * 1000;
        }
        return 0;
    }

    public Map<String, Object> getStats() {
        if (libvlc != null)
            return libvlc.getStats();
        return null;
    }

    /**
     * Last buffering time in ms, set from event 1548 and by the start report.
     */
    private long bufferingCost = 0;

    public long getBufferingCost() {
        return bufferingCost;
    }

    public void setBufferingCost(long bufferingCost) {
        this.bufferingCost = bufferingCost;
    }

    public int getVolume() {
        if (libvlc != null)
            return libvlc.getVolume();
        return 0;
    }

    public int setVolume(int volume) {
        if (libvlc != null)
            return libvlc.setVolume(volume);
        return 0;
    }

    public boolean isPlaying() {
        if (libvlc != null)
            return libvlc.isPlaying();
        return false;
    }

    public boolean isSmoothPlaying() {
        if (libvlc != null)
            return libvlc.isSmoothPlaying();
        return false;
    }

    public boolean isSeekable() {
        if (libvlc != null) return libvlc.isSeekable();
        return false;
    }

    private static final int SURFACE_LAYOUT = 3;

    public void updateView(int width, int height, int videwidth, int videoheight) {

    }

    public View getView() {
        return null;
    }

    /**
     * Acts only while playing. Disabling saves the current track and selects -1; enabling restores
     * the saved track, with a negative saved value replaced by 0.
     */
    public void setVideoTrackDisable(boolean disable) {
        if (libvlc == null) 
            return;
        if (!libvlc.isPlaying())
            return;
        if (disable) {
            mVideoTrack = libvlc.getVideoTrack();
            libvlc.setVideoTrack(-1);
        } else {
            if (mVideoTrack < 0)
                mVideoTrack = 0;
            libvlc.setVideoTrack(mVideoTrack);
        }
    }

    public void setAudioTrackDisable(boolean disable) {               
        if (libvlc == null)
            return;
        if (!libvlc.isPlaying())
            return;
        if (disable) {
            mAudioTrack = libvlc.getAudioTrack();
            libvlc.setAudioTrack(-1);
        } else {
            if (mAudioTrack < 0)
                mAudioTrack = 0;
            libvlc.setAudioTrack(mAudioTrack);
        }
    }

    public void attachSubtitlesSurface(Surface surface) {
        if (libvlc != null)
            libvlc.attachSubtitlesSurface(surface);
    }

    public void detachSubtitlesSurface() {
        if (libvlc != null)
            libvlc.detachSubtitlesSurface();
    }

    public boolean isICSOrLater() {
        return LibVlcUtil.isICSOrLater();
    }

    public boolean isSupportedHWDevice() {
        return HWDecoderUtil.checkHWValid();
    }

    /** not use hw decode**/
    public void setHWDisable() {
        // Takes effect only at the next createPlayer, and is undone when release resets the value
        // to -1.
        hardwareAcceleration = 0;
    }

    /**
     * Builds and configures the playcore singleton if none is ready, registers mHandler for its
     * events and starts the task thread once. Errors are logged and swallowed, so callers must
     * check libvlc afterwards. playUrl and surfaceCreated call it while holding m_mutex.
     */
    public void createPlayer() {
        if (libvlc == null || !libvlc.isInitialize()) {
            try {
                libvlc = LibVLC.getInstance();
                libvlc.setHardwareAcceleration(hardwareAcceleration);
                libvlc.setSubtitlesEncoding("");
                // The audio output choice depends on the device check.
                if (HWDecoderUtil.checkIsLePhone())
                    libvlc.setAout(0);
                else
                    libvlc.setAout(-1);
                libvlc.setVout(0);
                libvlc.setTimeStretching(true);
                // On devices flagged by checkInValidDevice, hardware decoding is forced off. RV16
                // chroma is used when it was already off; otherwise the chroma follows the pixel
                // format.
                if (HWDecoderUtil.checkInValidDevice()) {
                    if (libvlc.getHardwareAcceleration() == 0)
                        libvlc.setChroma("RV16");
                    else {
                        hardwareAcceleration = 0;
                        libvlc.setHardwareAcceleration(hardwareAcceleration);
                        if (format == PixelFormat.RGBA_8888)
                            libvlc.setChroma("RV32");
                        else
                            libvlc.setChroma("RV16");
                    }
                } else {
                    if (format == PixelFormat.RGBA_8888)
                        libvlc.setChroma("RV32");
                    else
                        libvlc.setChroma("RV16");
                }
                libvlc.setHttpReconnect(true);
                // 1500 ms network cache, with time stretching and HTTP reconnect switched on
                // above.
                libvlc.setNetworkCaching(1500);
                libvlc.setVerboseMode(false);
                libvlc.eventVideoPlayerActivityCreated(true);
                // Registering mHandler is what routes playcore events into MyHandler;
                // interal_releasePlayer removes it again.
                EventHandler.getInstance().addHandler(mHandler);
                LibVLC.restart(m_context);

                if (fgDumpPlaycoreLog)
                    libvlc.startDebugBuffer(playcore_log_level);
                /** http dns<start> **/
                libvlc.useHttpDns(fgUseHttpDns);
                if (fgUseHttpDns) {
                    // Uses the default HttpDNS address and keeps DNS answers for 300000 ms, which
                    // is five minutes.
                    SmartDns.setDefaultHttpDnsAddr(true);
                    SmartDns.setDnsCacheExpireTimeMs(300000);
                }
                /** http dns<end> **/
                
                if (mTaskThread == null && mTaskHandler == null) {
                    // A HandlerThread named BasePlayer with its own looper, kept until
                    // releasePlayer.
                    mTaskThread = new HandlerThread("BasePlayer");
                    mTaskThread.start();
                    mTaskHandler = new Handler(mTaskThread.getLooper());
                }
                BPLog.debug(this, "createPlayer success.");
            } catch (Exception e) {           
                BPLog.error(this, "createPlayer fail: " + e.getMessage());
            }
        }
    }

    /**
     * Posts the rebuild to mHandler with no delay, so it runs after the message being handled now.
     * With the surface alive, it keeps or records the position, releases the player, turns
     * hardware decoding off and saves that choice; with the surface gone, it only releases. Either
     * way it then replays mPlayingUrl, which waits for surfaceCreated if no surface exists.
     */
    public void eventHardwareAccelerationError() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (!m_surfacedestroyed) {
                    if (m_hardware_seek == 0)
                        m_hardware_seek = getTime();
                    interal_releasePlayer();
                    // Must come after the release, which resets hardwareAcceleration to -1; the
                    // saved preference makes later instances start with 0 too.
                    hardwareAcceleration = 0;
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putInt("hardwareAcceleration", hardwareAcceleration);
                    editor.commit();
                } else
                    interal_releasePlayer();
                playUrl(mPlayingUrl);
            }
        }, 0);
    }

    /**
     * Tears the player down under m_mutex, and is skipped when there is no initialized player.
     * Because Mutex is not reentrant, callers must not already hold it.
     */
    private void interal_releasePlayer() {
        if (libvlc == null) 
            return;
        if (!libvlc.isInitialize()) 
            return;

        m_mutex.lock();
        hardwareAcceleration = -1;
        // stopPlay runs while mHandler is still registered and sends pending statistics. Then
        // pending messages are cleared and the handler is unregistered, so no further events
        // arrive for the old player.
        stopPlay();
        mHandler.removeCallbacksAndMessages(null);
        EventHandler.getInstance().removeHandler(mHandler);
        libvlc.eventVideoPlayerActivityCreated(false);
        libvlc.detachSurface();
        libvlc.closeAout();
        libvlc.destroy();

        if (fgDumpPlaycoreLog)
            libvlc.stopDebugBufferSafe();

        // From here on, every guarded method sees no player until createPlayer runs again.
        libvlc = null;
        BPLog.debug(this, "release cmd call, player has been released");
        m_mutex.unlock();
    }

    /**
     * Full teardown: releases the player, drops pending messages, quits the task thread and closes
     * YYPlayerLog.
     */
    public void releasePlayer() {
        interal_releasePlayer();
        mHandler.removeCallbacksAndMessages(null);

        if (mTaskThread != null) {
            mTaskHandler.removeCallbacksAndMessages(null);
            mTaskThread.quit();
            mTaskThread = null;
            mTaskHandler = null;
        }

        YYPlayerLog.close(); 
    }

    /**
     * Zeroes the recorded surface size so the next surfaceChanged stores the new one, and marks a
     * pending reset (see resetSufaceView).
     */
    public void resetSurfaceView() {
        mSurfaceWidth = 0;
        mSurfaceHeight = 0;
        resetSufaceView = true;
    }

    /**
     * Created with the instance, so messages sent to it run on the looper of the thread that
     * constructed the player.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * Holds the player weakly, so queued messages do not keep a discarded player alive; messages
     * that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<BasePlayer> mOwner;

        public MyHandler(BasePlayer owner) {
            mOwner = new WeakReference<BasePlayer>(owner);
        }

        @Override
            public void handleMessage(Message msg) {

                BasePlayer player = mOwner.get();
                try {

                    if (player == null) {
                        return;
                    }

                    // No return here: the VideoIdPlayUrl Bundle has no event key, so getInt below
                    // yields 0, which no case matches.
                    if (msg.what == VideoIdPlayUrl) {
                        // Stops the current playback, sending its statistics, before the resolved
                        // URL starts.
                        player.stopPlay();
                        player.playUrl(msg.getData().getString("url"));
                    }

                    if (msg.what == VideoSizeChanged) {
                        player.changeSurfaceLayout();
                        return;
                    }
                    if (msg.what == SendVideoRealSize) {
                        if (player.msgListener != null) {
                            player.params.type = MSG_PLAY_VIDEO_REAL_SIZE;
                            player.params.param1 = msg.arg1;
                            player.params.param2 = msg.arg2;
                            player.BPLog.debug(this, "adjust size: " + msg.arg1 + "x" + msg.arg2);
                            player.msgListener.handleMsg(player.params);
                        }
                        return;
                    }
                    if (msg.what == VideoSizeUpload) {
                        if (player.msgListener != null) {
                            player.params.type = MSG_PLAY_VIDEO_SIZE;
                            player.params.param1 = msg.arg1;
                            player.params.param2 = msg.arg2;
                            player.BPLog.debug(this, "upload videosize size: " + msg.arg1 + "x" + msg.arg2);
                            player.msgListener.handleMsg(player.params);
                        }
                        return;
                    }
                    // Playcore events need a live player; messages that outlive the release are
                    // ignored.
                    if (player.libvlc == null)
                        return;

                    Bundle b = msg.getData();
                    switch (b.getInt("event")) {

                        case 259: // MediaPlayerBuffering
                            float per = b.getFloat("data");
                            // Only the start of buffering (0% or below) outside a seek takes a
                            // stats snapshot for the buffering report.
                            if (!player.mSeekStatistics.getIsSeek() && per <= 0)
                                player.mBufferingStatistics.UpdateStatsInfo(player.libvlc.getStats(), player.getLength(), player.getTime());
                            // Logs each multiple of 20 once (0, 20, 40 and so on), because the
                            // last logged value is kept.
                            if ((int)per % 20 == 0 && player.last_buf_percentage != (int)per) {
                                player.last_buf_percentage = (int)per;
                                player.BPLog.debug(this, "player buffering :" + b.getFloat("data") + "%" + " state=" + player.libvlc.getPlayerState());
                            }
                            if (player.msgListener != null) {
                                player.params.type = MSG_PLAY_BUFFERING;
                                player.params.param1 = (long)b.getFloat("data");
                                player.msgListener.handleMsg(player.params);
                            } 
                            break;

                        case 260: // MediaPlayerPlaying
                            player.BPLog.debug(this, "MediaPlayerPlaying, audio tracks:" + player.libvlc.getAudioTracksCount() + " state=" + player.libvlc.getPlayerState());

                            // A playing event after a pause adds the paused span to the pause
                            // total; otherwise it marks the start of smooth play time.
                            if (player.hasBeenPaused) {
                                player.mStopStatistics.playPauseTimeSum += System.currentTimeMillis() - player.mStopStatistics.lastPauseTime;
                                player.hasBeenPaused = false;
                            } else
                                player.mStopStatistics.setStartTime();
                            player.last_buf_percentage = -1;
                            if (player.msgListener != null) {
                                player.params.type = MSG_PLAYING;
                                player.msgListener.handleMsg(player.params);
                            } 
                            break;

                        case 261: // MediaPlayerPaused
                            player.BPLog.debug(this, "MediaPlayerPaused");
                            player.mStopStatistics.lastPauseTime = System.currentTimeMillis();

                            // hasBeenPaused is set only when statistics are on, so without them
                            // every playing event restarts the start time.
                            if (player.isPSInit)
                                player.hasBeenPaused = true;
                            if (player.msgListener != null) {
                                player.params.type = MSG_PLAY_PAUSED;
                                player.msgListener.handleMsg(player.params);
                            }
                            break;

                        case 262: // MediaPlayerStopped
                            player.BPLog.debug(this, "MediaPlayerStopped");
                            if (player.libvlc != null) {
                                if (fgDumpPlaycoreLog) {
                                    player.BPLog.debug(this, player.libvlc.getBufferContent());
                                    player.libvlc.clearBuffer();
                                }
                            }
                            // Picks the report: a stream error gives MSG_PLAY_ERROR, otherwise an
                            // earlier end-reached gives MSG_PLAY_END, otherwise MSG_PLAY_STOPPED.
                            player.params.type = MSG_PLAY_STOPPED;
                            if (player.mStopStatistics.getStreamError() != 0)
                                player.params.type = MSG_PLAY_ERROR;
                            else if (player.isPlayEnd)
                                player.params.type = MSG_PLAY_END;
                            player.isPlayEnd = false;

                            // Sends final reports only for a non-error stop that still has a start
                            // time. stopPlay clears that time when it sends, so a user stop is not
                            // reported twice. End-reached stops through internalStopPlay and is
                            // therefore reported here.
                            if (player.params.type != MSG_PLAY_ERROR && player.mStopStatistics.getStartTime() != 0) {
                                player.mStartStatistics.sendLast();
                                player.mBufferingStatistics.sendLast();
                                player.mStopStatistics.setStopTime();
                            }
                            if (player.msgListener != null) {
                                player.msgListener.handleMsg(player.params);
                            }
                            YYPlayerLog.flush();
                            break;

                        case 265: // MediaPlayerEndReached
                            player.BPLog.debug(this, "MediaPlayerEndReached");

                            // hardwareAcceleration is reset here, so the check below passes.
                            player.hardwareAcceleration = -1;

                            // Position and length in ms. At 598500 of 600000, the 1500 ms left are
                            // under 2000, so the stream counts as finished and the listener gets a
                            // time change with param1 set to the length.
                            player.params.param1 = player.getTime();
                            player.params.param2 = player.getLength();

                            // report the final position when playback ended near the end of the media
                            if (player.params.param2 - player.params.param1 < 2000) {
                                player.mStopStatistics.setStreamOver(1);
                                if (player.msgListener != null) {
                                    player.params.type = MSG_PLAY_TIME_CHANGED;
                                    if (player.hardwareAcceleration == -1) {
                                        player.params.param1 = player.params.param2;
                                        player.msgListener.handleMsg(player.params);
                                    }
                                } 
                            }

                            // When the stopped event follows, isPlayEnd makes it report
                            // MSG_PLAY_END.
                            player.isPlayEnd = true;
                            player.internalStopPlay();

                            break;

                        case 266: // MediaPlayerEncounteredError
                            player.BPLog.debug(this, "MediaPlayerEncounteredError");

                            player.hardwareAcceleration = -1;

                            // Marks the error, so the following stopped event reports
                            // MSG_PLAY_ERROR and skips the stop statistics.
                            player.mStopStatistics.setStreamError(1);

                            // Reports the failure with the playcore stats and DNS info before
                            // stopping.
                            if (player.isPSInit && player.useHiidoSDK) {
                                Map<String, Object> stats = player.libvlc.getStats();
                                if (stats != null) {
                                    StatisContent content = player.mPS.getPlayFailContent(player.getPlayingUrl(), System.currentTimeMillis(), stats, player.libvlc.getSmartDnsInfo());
                                    statisAPI.reportStatisticContent("webplayersdk", content, true, true);
                                    player.BPLog.debug(this, "play_fail: video_url" + player.getPlayingUrl() + ",err_code=" + content.get("http_err") + ",err_reason=" + content.get("err_reason") + ",m3u8_ip=" + content.get("m3u8_ip") + ",m3u8_host=" + content.get("m3u8_host") + ",video_ip=" + content.get("video_ip") + ",host=" + content.get("host") + ",redirect_ip=" + content.get("redirect_ip") + ",redirect_host=" + content.get("redirect_host") + ",device=" + content.get("device") + ",dns_client_ip=" + content.get("dns_client_ip"));
                                }
                            }

                            player.internalStopPlay();

                            break;

                        case 12288: // HardwareAccelerationError
                            player.BPLog.debug(this, "HardwareAccelerationError");

                            if (player.msgListener != null) {
                                player.params.type = MSG_PLAY_HARDDECODERERROR;
                                player.msgListener.handleMsg(player.params);
                            }
                            break;

                        case 267: // play time changed
                            // Time changes reach the listener only during smooth playback; param1
                            // is the position and param2 is the canplaytime value.
                            if (player.msgListener != null && player.isSmoothPlaying()) {
                                player.params.type = MSG_PLAY_TIME_CHANGED;
                                player.params.param1 = b.getLong("data");
                                player.params.param2 = b.getLong("canplaytime");
                                player.msgListener.handleMsg(player.params);
                            }

                            // Applies a position saved by a rebuild or an early setTime once
                            // playback produces time events, then clears it.
                            if (player.m_hardware_seek > 0) {
                                player.setTime(player.m_hardware_seek);
                                player.m_hardware_seek = 0;
                            }

                            break;

                        case 1550:
                            player.BPLog.debug(this, "MediaPlayerSeekPoint:" + b.getLong("data"));
                            // Marks a seek, so the next decoder-delay event counts as seek
                            // buffering rather than playback buffering.
                            player.mSeekStatistics.setSeekFlag(true);
                            break;
                        case 1551:
                            // Keeps a stats snapshot for buffering rates. Until a video track is
                            // found, it looks for the first track of type 1 and hands its size to
                            // the start report.
                            player.stats = player.libvlc.getStats();
                            player.mBufferingStatistics.UpdateStatsInfo(player.stats, player.getLength(), player.getTime());
                            if (!player.hasVideoSizeFound) {
                                TrackInfo[] m_info = player.libvlc.readTracksInfoInternal();
                                if (m_info != null) {
                                    for (int i = 0; i < m_info.length; i++) {
                                        TrackInfo m_trackinfo = m_info[i];
                                        if (m_trackinfo.Type == 1) {
                                            player.mStartStatistics.setWidth(m_trackinfo.Width);
                                            player.mStartStatistics.setHeight(m_trackinfo.Height);
                                            player.hasVideoSizeFound = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                        case 1554:
                            // Data events go to the listener only in external cache mode, with the
                            // event Bundle attached.
                            if (player.mCacheMode == CACHE_EXTERNAL_MODE) {
                                if (player.msgListener != null) {
                                    player.params.type = MSG_PLAY_DATA;
                                    player.params.bundle = b;
                                    player.msgListener.handleMsg(player.params);
                                }
                            }
                            break;

                        case 1548:
                            player.BPLog.debug(this, "MediaPlayerDecorderDelay:" + b.getLong("decorder") + " buffering time:" + b.getLong("buffering") + " state=" + player.libvlc.getPlayerState());
                            long bufferingTime = b.getLong("buffering");
                            player.setBufferingCost(bufferingTime);
                            player.mStopStatistics.setBufferTime(bufferingTime);
                            // Routes each buffering time. It goes to the start report until that
                            // is sent, then to playback buffering unless a seek is marked, and
                            // otherwise to the seek report, which also clears the seek mark. Every
                            // value also adds to the stop report's buffering total.
                            if (!player.mStartStatistics.getIsSend()) {
                                player.mStartStatistics.setHttpStatistics(player.libvlc.getStats());
                                player.mStartStatistics.setBufferingTime((int)bufferingTime);
                            } else if (!player.mSeekStatistics.getIsSeek()) {
                                player.mBufferingStatistics.setPlayPos(player.getTime());
                                player.mBufferingStatistics.setBufferingTime(bufferingTime);
                                player.mStopStatistics.setMidBufTime(bufferingTime);
                            } else {
                                player.mSeekStatistics.setHttpStatistics(player.libvlc.getStats());
                                player.mSeekStatistics.setBufferingTime(bufferingTime);
                                player.mSeekStatistics.setSeekFlag(false);
                            }
                            break;

                        case 1549:
                            int br = b.getInt("data");
                            player.BPLog.debug(this, "MediaPlayerPrebufferBitRate:" + br + "Kib/s, " + br / 8 + "KB/s");
                            // br is logged as Kib/s, so the start report gets br * 1024; for
                            // example, 800 gives 819200.
                            player.mStartStatistics.setInputBitRate(br * 1024);
                            break;

                        // Event 3 lays the surface out again, just like VideoSizeChanged.
                        case SURFACE_LAYOUT:
                            player.BPLog.debug(this, "SURFACE_LAYOUT");
                            player.changeSurfaceLayout();
                            break;
                    }
                }catch(Exception e){
                    // An exception in any handler step is logged and that message dropped, so one
                    // bad event does not stop later ones.
                    e.printStackTrace();
                    player.BPLog.error(this, "baseplayer error: " + e.toString());
                }
            }
    }

    /**
     * Resolves a third-party page URL from its vids, defn, type and user query parameters. It
     * returns the resolved URL, "" when no branch matches, or null for the iqiyi branch or when
     * the lookup fails or takes longer than 5000 ms. The worker writes its own result holder, so
     * a late worker changes nothing.
     */
    private String getThirdPartyUrl(String media) {
        String resurl = "";
        // A one-element array lets the worker thread hand its result back; it stays null if the
        // worker fails or is late.
        final String[] result = new String[1];
        final Uri uri = Uri.parse(media);
        String vids = uri.getQueryParameter("vids");
        String defn = uri.getQueryParameter("defn"); 
        String type = uri.getQueryParameter("type");
        String user = uri.getQueryParameter("user");

        // First branch: needs vids, defn and this user marker. A helper class resolves the URL on
        // a worker thread, asking for m3u8 when type contains m3u8.
        if (vids != null && defn != null && user != null && user.contains("youku")) {

            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        boolean m3u8 = false;
                        if (type != null && type.contains("m3u8"))
                            m3u8 = true;
                        YouKu m_youku = new YouKu();
                        result[0] = m_youku.getYouku(vids, defn, m3u8);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            t.start();
            try {
                // Blocks the caller for at most 5000 ms. After that, whatever the worker has
                // resolved, or null, is returned.
                t.join(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            resurl = result[0];
            // A resolved URL switches the statistics appid to this branch's fixed value.
            if (isPSInit && mPS != null && resurl != null)
                mPS.updateAppid("40003");
        } else if (vids != null && defn != null && user != null && user.contains("iqiyi")) {  

            // Second branch: the web-view helper must run on the UI thread, so the work is posted
            // there and this method returns null at once. The resolved URL later reaches mHandler
            // as a VideoIdPlayUrl message, and playUrl returns without playing when it sees this
            // branch's null.
            m_context.runOnUiThread(new Runnable() { public void run() {
                if (type != null && type.contains("m3u8")) {
                    final Iqiyi m_qiyi = new Iqiyi(m_context);
                    // Once the page yields a URL, a worker resolves the final address, records how
                    // long that took in mThirdPartyCostTime and posts the result the same way
                    // playId does.
                    m_qiyi.mWebView.setGetUrl(new HTML5WebView.VideoUrlGet() {
                        public void videoUrl(final String urlm3u) {
                            System.out.println(urlm3u);
                            Thread t = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        long start = System.currentTimeMillis();
                                        String url = m_qiyi.getIqiYi(urlm3u, defn, true);
                                        mThirdPartyCostTime = System.currentTimeMillis() - start;

                                        // Drops the result if the player was released or the
                                        // surface was lost in the meantime.
                                        if (libvlc == null || m_surfacedestroyed) {
                                            return;
                                        }

                                        if (url != null && !"".equals(url)) {
                                            synchronized (BasePlayer.this) {
                                                mHandler.removeCallbacksAndMessages(null);
                                                YYPlayerLog.debug(this, "current play url:" + url + "\r\n");
                                                Bundle b = new Bundle();
                                                b.putString("url", url);
                                                Message msg = Message.obtain();
                                                msg.what = VideoIdPlayUrl;
                                                msg.setData(b);
                                                mHandler.sendMessage(msg);
                                            }
                                        } else {
                                            YYPlayerLog.error(this, "playId error,get url failed");

                                            if (msgListener != null) {
                                                params.type = MSG_PLAY_ERROR;
                                                msgListener.handleMsg(params);
                                            }

                                        } 
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };

                            t.start();
                            try {
                                // Waits up to 5000 ms on the thread that received the web-view
                                // callback.
                                t.join(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } 
                    });

                    // The callback is registered before loading starts.
                    m_qiyi.LoadM3u8Url(vids);
                } 
            } });

            // This branch always returns null; the statistics appid is switched when a playing URL
            // is known.
            resurl = null;

            if (isPSInit && mPS != null && mPlayingUrl != null)
                mPS.updateAppid("40002");

        }
        else if (vids != null && defn != null && user == null) {

            // Third branch, with no user marker: builds a JSON info request from defn and vids.
            final String url = "http://h5vv.video.qq.com/getinfo?otype=json&defn=" + defn + "&platform=11&vids=" + vids;

            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        URL u = new URL(url);
                        HttpURLConnection httpConn = (HttpURLConnection) u.openConnection();
                        // setFollowRedirects is a static setting, so it applies to every later
                        // HttpURLConnection in the process.
                        HttpURLConnection.setFollowRedirects(true);
                        httpConn.setRequestMethod("GET");
                        httpConn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; .NET CLR 2.0.50727)");
                        InputStream is = httpConn.getInputStream();

                        int length = 0;
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        try {
                            // Reads the body into memory one byte at a time; the stream and
                            // connection are closed even if reading fails.
                            while ((length = is.read()) != -1)
                                bos.write(length);
                        } finally {
                            is.close();
                            httpConn.disconnect();
                        }
                        String res = new String(bos.toByteArray(), "UTF-8").trim();
                        // The body is JSON behind a fixed prefix, which is cut off before parsing.
                        JSONObject obj = new JSONObject(res.substring("QZOutputJson=".length()));

                        // Uses the first vi entry and its first ui url. A positive fclip turns fn
                        // 'a.mp4' into 'a.<fclip>.mp4': fclip 2 gives url + 'a.2.mp4?vkey=' +
                        // fvkey. Otherwise fn is used as is.
                        if (!obj.isNull("vl") && !obj.getJSONObject("vl").isNull("vi")) {
                            String url1 = obj.getJSONObject("vl").getJSONArray("vi").getJSONObject(0).getJSONObject("ul").getJSONArray("ui").getJSONObject(0).getString("url");
                            String fn = obj.getJSONObject("vl").getJSONArray("vi").getJSONObject(0).getString("fn");
                            String fclip = obj.getJSONObject("vl").getJSONArray("vi").getJSONObject(0).getString("fclip");
                            String fvkey = obj.getJSONObject("vl").getJSONArray("vi").getJSONObject(0).getString("fvkey"); 
                            if (Integer.parseInt(fclip) > 0)
                                result[0] = url1 + fn.substring(0, fn.indexOf(".mp4")) + "."
                                    + fclip + ".mp4" + "?vkey=" + fvkey;
                            else
                                result[0] = url1 + fn + "?vkey=" + fvkey;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            t.start();
            try {
                t.join(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            resurl = result[0];

            if (isPSInit && mPS != null && resurl != null)
                mPS.updateAppid("40001");
        }
        return resurl;
    }

    /**
     * Plays with video enabled.
     */
    public void playUrl(final String media) {
        playUrl(media, false);
    }

    /**
     * Entry point for every playback. It defers until a surface exists (unless noVideo), resolves
     * third-party URLs, then under m_mutex creates or stops the player and starts the media
     * through interal_playUrl.
     */
    public void playUrl(String media, final boolean noVideo) {
        long start = 0;

        if(media == null || media.equals("")) {
            BPLog.error(this, "media null");
            return;
        }

        // Audio-only requests may start without a surface; others are remembered and replayed by
        // surfaceCreated.
        if (mSurface == null && !noVideo) {
            BPLog.debug(this, "playUrl will call after surface create");
            mPlayingUrl = media;
            mNoVideo = noVideo;
            mShouldPlayWhenReady = true;
            return;
        } 

        // A time measured by the web-view worker is kept only for URLs of that branch; any other
        // URL starts from 0.
        if (mThirdPartyCostTime > 0 && media.contains("iqiyi"))
        {
            mThirdPartyCostTime = mThirdPartyCostTime;
        } else
            mThirdPartyCostTime = 0;
        start = System.currentTimeMillis();

        String thirdpartyurl = getThirdPartyUrl(media);
        // Results of five characters or fewer, such as null or "", count as none, and the media
        // URL is played directly. The exception is the web-view branch, whose playback arrives
        // later through mHandler.
        if (thirdpartyurl == null || thirdpartyurl.length() <= 5) {   
            Uri uri = Uri.parse(media);
            String user = uri.getQueryParameter("user");
            if (user != null && user.contains("iqiyi")) {
                return;
            }

            // Direct URLs report under the appid set by initPlayerStatistics or updateAppid.
            if (isPSInit && mPS != null)
                mPS.updateAppid(appid);
        } else {
            // The resolution time goes into the start report; the lookup above blocks this thread
            // for up to 5000 ms.
            mThirdPartyCostTime = System.currentTimeMillis() - start;
            media = thirdpartyurl;
        }

        // Held through player creation and start, so release cannot run in between.
        m_mutex.lock();

        try {
            // A missing or uninitialized player is created and attached to the surface if one
            // exists; a running player is stopped, which sends its statistics.
            if (libvlc == null || !libvlc.isInitialize()) {
                createPlayer();
                if (mSurface != null) {
                    libvlc.attachSurface(mSurface, this);
                }
            } else if (isPlaying() || libvlc.getPlayerState() == 4) {
                stopPlay();
            }
        } catch (Exception e) {
            // Any failure, such as libvlc still being null after a failed createPlayer, unlocks
            // and gives up without telling the listener.
            BPLog.error(this, "create player error");
            m_mutex.unlock();
            return;
        }

        // mUpdateMediaUrl is reset to the plain URL each time, so traceids never pile up across
        // replays.
        mPlayingUrl = media;
        mNoVideo = noVideo;
        mUpdateMediaUrl = media;
        interal_playUrl();
        m_mutex.unlock();
    }

    /**
     * Starts the prepared URL: adds a traceid, resets all statistics, calls playMRL, then sets
     * rotation and filtering. Failures are reported to statistics and to the listener as
     * MSG_PLAY_ERROR.
     */
    private void interal_playUrl() {
        if (libvlc == null)
            return;
        if (mUpdateMediaUrl == null) {
            BPLog.error(this, "mUpdateMediaUrl null");
            return;
        }

        if (enableTraceid && mUpdateMediaUrl.contains("http://")) {
            traceId = deviceid + "_" + uid + "_" + System.currentTimeMillis();

            if (mUpdateMediaUrl.indexOf("?") >= 0)
                mUpdateMediaUrl = mUpdateMediaUrl + "&traceid=" + traceId;
            else
                mUpdateMediaUrl = mUpdateMediaUrl + "?traceid=" + traceId;
        }

        BPLog.debug(this, "playUrl: " + mPlayingUrl);
        BPLog.debug(this, "updateUrl: " + mUpdateMediaUrl);

        // Fresh objects, so counters and flags from the previous playback do not carry over.
        mStartStatistics = new StartStatistics();
        mSeekStatistics = new MiddleStatistics(true);
        mBufferingStatistics = new MiddleStatistics();
        mStopStatistics = new StopStatistics();

        // A pre-start report measures its buffering time against this start time.
        mStartStatistics.setStartTime(System.currentTimeMillis());
        mStartStatistics.setVideoUrl(mPlayingUrl);
        mStartStatistics.setTraceId(traceId);

        hasBeenPaused = false;
        // SmartDns info is reset before each playback.
        libvlc.getSmartDnsInfo().init();

        // Re-initializes PlayerStatistics for this playback and logs its play id.
        if (isPSInit) {
            mPS.initPlayerStatistics();
            BPLog.debug(this, "playid: " + mPS.getCurrentPlayId());
        }

        try {
            last_buf_percentage = -1;
            hasVideoSizeFound = false;

            libvlc.setCacheMode(mCacheMode);

            // Starting while already playing is treated as a failure and goes to the error path
            // below.
            if(libvlc.isPlaying()) {
                throw new Exception();
            }
            if (libvlc != null)
                libvlc.playMRL(LibVLC.PathToURI(mUpdateMediaUrl), mNoVideo);
            // Vertical fit, or fullscreen with rotation allowed, turns filtering on with a
            // 90-degree rotation. Scaling or non-direct rendering only turns filtering on;
            // otherwise filtering is off.
            if ((mCurrentSize == SURFACE_FIT_VERTICAL || mCurrentSize == SURFACE_FULLSCREEN) && m_needrotate) {
                libvlc.setFilterFlag(true);
                libvlc.setRotate(90);
            } else if (mScaleEnable || mNotDirectRendering) {
                libvlc.setFilterFlag(true);
            } else
                libvlc.setFilterFlag(false);
            // Only a start without exceptions clears the destroyed-surface mark.
            m_surfacedestroyed = false;
        } catch (Exception e) {
            BPLog.error(this, "play url fail, media=" + mUpdateMediaUrl);
            if (libvlc != null && fgDumpPlaycoreLog) {
                BPLog.error(this, libvlc.getBufferContent());
                libvlc.clearBuffer();
            }
            // Reports a failure without stats or DNS info, then tells the listener.
            if (isPSInit && useHiidoSDK) {
                StatisContent content = mPS.getPlayFailContent(mPlayingUrl, System.currentTimeMillis(), null, null);
                if (content != null)
                    statisAPI.reportStatisticContent("webplayersdk", content, true, true);
            }
            if (msgListener != null) {
                params.type = MSG_PLAY_ERROR;
                msgListener.handleMsg(params);
            }
        }
    }

    private boolean mNotDirectRendering = false;
    /**
     * A one-way switch: it can turn non-direct rendering on but never off.
     */
    public void setRenderingFlag(boolean notDirectRendering) {
        if (notDirectRendering)
            mNotDirectRendering = true;
    }

    /**
     * Returns the playcore result, or -1 when there is no player.
     */
    public int takeSnapshot(String filepath) {
        if (libvlc != null)
            return libvlc.takeSnapshot(filepath);
        return -1;
    }

    /**
     * Answers only before Ice Cream Sandwich and with a surface: 0 for a zero size, 1 otherwise.
     * Returns -1 in every other case.
     */
    public int configureSurface(Surface surface, int width, int height, int hal) {
        if (!LibVlcUtil.isICSOrLater() && surface != null) {
            if(width * height == 0) 
                return 0;
            BPLog.debug(this, "configureSurface: " + width + "x" + height);
            return 1;
        }

        return -1;
    }

    /**
     * Current surface; null until surfaceCreated, and null again after surfaceDestroyed unless a
     * reset is pending.
     */
    private Surface mSurface = null;
    /**
     * Sample aspect ratio from setSurfaceLayout; equal values mean square samples.
     */
    private int mSarNum;
    private int mSarDen;

    /**
     * Stores the surface, makes sure a player exists, rebinds it to this surface, and runs any
     * playback that was waiting for it.
     */
    public void surfaceCreated(Surface surface) {
        mSurface = surface;

        m_mutex.lock();
        createPlayer();
        m_mutex.unlock();

        if (libvlc != null) {
            // Detaches any previous surface before attaching the new one.
            libvlc.detachSurface();
            libvlc.attachSurface(mSurface, this);
        }

        // playUrl now sees mSurface set, so it plays instead of deferring again.
        if (mShouldPlayWhenReady && mPlayingUrl != null) {
            BPLog.debug(this, "surface created, play url: " + mPlayingUrl);
            playUrl(mPlayingUrl, mNoVideo);
            mShouldPlayWhenReady = false;
        } else
            BPLog.debug(this, "surface created");
    }

    /**
     * Keeps the first size seen since the last reset and queues a relayout. After
     * resetSurfaceView, it reports the new size once as MSG_PLAY_VIDEO_REAL_SIZE.
     */
    public void surfaceChanged(Surface surface, int format, int width, int height) {
        if (mSurfaceWidth == 0)
            mSurfaceWidth = width;
        if (mSurfaceHeight == 0)
            mSurfaceHeight = height;

        onConfigurationChanged();

        BPLog.debug(this, "surface changed, mSurfaceHeight=" + mSurfaceHeight + " mSurfaceWidth=" + mSurfaceWidth + " width=" + width + " height=" + height + " resetSufaceView=" + resetSufaceView);

        if (resetSufaceView) {
            Message msg = mHandler.obtainMessage(SendVideoRealSize); 
            msg.arg1 = width;
            msg.arg2 = height;
            mHandler.sendMessage(msg);        
            resetSufaceView = false;
        }    
    }

    /**
     * Saves the position for a later replay and marks the surface gone. During a reset the surface
     * reference is kept, and before Ice Cream Sandwich the player is rebuilt at once. Otherwise
     * the reference is dropped, so the next playback waits for a new surface.
     */
    public void surfaceDestroyed(Surface surface) {
        m_hardware_seek = getTime();
        m_surfacedestroyed = true;
        if (resetSufaceView) {
            if (!isICSOrLater()) {  
                eventHardwareAccelerationError();
            }
        } else
            mSurface = null;
        BPLog.debug(this, "surfaceDestroyed");
    }

    /**
     * Queues a relayout through mHandler, but only once a video size is known.
     */
    public void onConfigurationChanged() {
        if (mVideoWidth * mVideoHeight != 0) {
            Message msg = mHandler.obtainMessage(VideoSizeChanged);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Picks fullscreen or best fit; the change takes effect on the next layout.
     */
    public void setFullViewMode(boolean flag) {
        if (flag) 
            mCurrentSize = SURFACE_FULLSCREEN;
        else
            mCurrentSize = SURFACE_BEST_FIT;
    }

    /**
     * rotate also decides whether the next playback start rotates the picture by 90 degrees.
     */
    public void setFullViewMode(boolean flag, boolean rotate) {
        if (flag) 
            mCurrentSize = SURFACE_FULLSCREEN;
        else
            mCurrentSize = SURFACE_BEST_FIT;
        m_needrotate = rotate;
    }

    /**
     * horizontal makes fullscreen always fit the width.
     */
    public void setFullViewMode(boolean flag, boolean rotate, boolean horizontal) {
        if (flag) 
            mCurrentSize = SURFACE_FULLSCREEN;
        else
            mCurrentSize = SURFACE_BEST_FIT;
        m_needrotate = rotate;
        m_horizontal = horizontal;
    }

    /** vlc calls this to set the play surface size **/
    public void setSurfaceLayout(int width, int height,
            int visible_width, int visible_height,
            int sar_num, int sar_den) {
        // Zero sizes are ignored. Stores the new buffer, visible and aspect values and always
        // queues a relayout. When the buffer size changed and no reset is pending, it also reports
        // the displayed size as MSG_PLAY_VIDEO_SIZE.
        boolean changeflag = false;
        if (width * height == 0) 
            return;
        if (visible_width * visible_height == 0)
            return;

        BPLog.debug(this, "setSurfaceLayout: " + width + "x" + height + " .preview layout = " + mVideoWidth + "x" + mVideoHeight);

        if (width != mVideoWidth || height != mVideoHeight) changeflag = true;

        mVideoHeight =  height;
        mVideoWidth = width;
        mVideoVisibleHeight = visible_height;
        mVideoVisibleWidth = visible_width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        Message msg = mHandler.obtainMessage(VideoSizeChanged); 
        mHandler.sendMessage(msg);
        if (changeflag && !resetSufaceView) {
            msg = mHandler.obtainMessage(VideoSizeUpload); 
            // Width is corrected by the sample aspect ratio, so 720 at 4/3 is sent as 960.
            double dwidth = width * (double)mSarNum / mSarDen;
            msg.arg1 = (int)dwidth;
            msg.arg2 = height;
            mHandler.sendMessage(msg);        
        }
    }

    /**
     * A simple non-reentrant lock on the object's monitor. lock waits until the flag is clear and
     * then sets it; unlock clears it and wakes all waiters. It has no owner, so any thread may
     * unlock, and a thread that locks twice blocks itself.
     */
    public class Mutex {
        private boolean syncLock = false;
        public synchronized void lock() {
            while (syncLock) {
                try {
                    wait();
                } catch(Exception e) {
                    // An interrupt is logged and the wait repeats, so interruption cannot cut lock
                    // short.
                    Log.e(TAG, e.getStackTrace().toString());
                }
            }

            syncLock = true;
        }

        public synchronized void unlock() {
            syncLock = false;
            this.notifyAll();
        }
    }

    /**
     * Payload passed to OnMessageListener; type is one of the MSG_* codes, and the other fields
     * depend on it.
     */
    public class MsgParams {
        public int type;
        public long param1;
        public long param2;
        public String param3;
        public Bundle bundle;
    }

    /**
     * Only one listener is kept: a new call replaces the old one, and null stops callbacks.
     */
    public void setOnMessageListener(OnMessageListener listener) {
        msgListener = listener;
    }

    public interface OnMessageListener {
        public void handleMsg(BasePlayer.MsgParams params);
    }

    /**
     * Implemented by the view owner; it receives the computed view width and height plus the
     * visible video size.
     */
    interface UpdateLayOut {
        void invalidateSurfaceLayout(int width, int height, int visibleWidth, int visibleHeight);
    };

    /**
     * Gathers data for the single start report of a playback. Width, height, HTTP stats and
     * buffering time each set a flag, and the report is sent once all four are set. sendLast
     * forces it out at stop time with whatever has arrived.
     */
    private class StartStatistics {
        /**
         * Report types passed to getPlayStartContent: START when a buffering time arrived,
         * PRE_START when it did not.
         */
        private static final int REPORT_TYPE_START = 0;
        private static final int REPORT_TYPE_PRE_START = 7;

        private String videourl = "";
        private long starttime = 0L;
        private int width = 0;
        private int height = 0;
        private int inputbitrate = 0;
        private long bufferingtime = 0L;
        private String traceId = "";
        private int reportType = -1;

        private Map<String, Object> httpStats; 

        private boolean issend = false;

        /* reset flag */
        private boolean widthflag;
        private boolean heightflag;
        private boolean httpStatsFlag;
        private boolean bufferingtimeflag;

        public StartStatistics() {
            widthflag = false;
            heightflag = false;
            httpStatsFlag = false;
            bufferingtimeflag = false;
        }

        public void setVideoUrl(String url) {
            videourl = url;
        }

        public void setTraceId(String tid) {
            traceId = tid;
        }

        public void setStartTime(long startTime) {
            starttime = startTime;
        }

        /**
         * Empty stats are ignored and set no flag.
         */
        public void setHttpStatistics(Map<String, Object> stats) {
            if (stats.isEmpty())
                return;
            httpStats = stats;
            httpStatsFlag = true;
            if (canSend() && !issend) {
                Send();
                issend = true;
            }
        }

        public void setWidth(int awidth) {
            if(awidth <= 0)
                return;
            width = awidth;
            widthflag = true;
            if (canSend() && !issend) {
                Send();
                issend = true;
            }
        }

        public void setHeight(int aheight) {
            if(aheight <= 0)
                return;
            height = aheight;
            heightflag = true;
            if (canSend() && !issend) {
                Send();
                issend = true;
            }
        }

        /**
         * The bit rate is stored but sets no flag, so it is reported only if it arrives before the
         * report goes out.
         */
        public void setInputBitRate(int abitrate) {
            if(abitrate <= 0)
                return;
            inputbitrate = abitrate;
            if (canSend() && !issend) {
                Send();
                issend = true;
            }
        }

        public boolean getIsSend() {
            return issend;
        }

        /**
         * Called on stop; sends whatever has been gathered if nothing was sent yet.
         */
        public void sendLast() {
            if (!issend) {
                Send();
                issend = true;
            }
        }

        public void setBufferingTime(int time) {
            bufferingtime = time;
            bufferingtimeflag = true;
            if (canSend() && !issend) {
                Send();
                issend = true;
            }
        }

        /**
         * All four flagged pieces must be present.
         */
        private boolean canSend() {
            if (widthflag && heightflag && httpStatsFlag && bufferingtimeflag)
                return true;
            return false;
        }

        private void Send() {
            // Nothing is reported without statistics, or for URLs of five characters or fewer; the
            // flags below are cleared either way.
            if (isPSInit && useHiidoSDK && videourl.length() > 5) {
                // No buffering time yet means the report was forced out before any buffering time
                // arrived, so the time since start is used instead. For example, a start at 10000
                // and now 12500 give 2500 ms, which is also added to the stop buffering total, and
                // fresh stats are fetched.
                if (bufferingtime == 0) {
                    bufferingtime = System.currentTimeMillis() - starttime;
                    mStopStatistics.setBufferTime(bufferingtime);
                    reportType = REPORT_TYPE_PRE_START;
                    httpStats = libvlc.getStats();
                } else {
                    reportType = REPORT_TYPE_START;
                }
                
                // Third-party URL resolution time is added, then cleared after use so it counts
                // only once.
                if (mThirdPartyCostTime > 0)
                    bufferingtime += mThirdPartyCostTime;

                setBufferingCost(bufferingtime);

                StatisContent content = mPS.getPlayStartContent(reportType, videourl, traceId, starttime, width, height, (int)bufferingtime, (int)mThirdPartyCostTime, httpStats, libvlc.getSmartDnsInfo());
                mThirdPartyCostTime = 0;
                if (content != null) {
                    statisAPI.reportStatisticContent("webplayersdk", content, true, true);

                    if (reportType == REPORT_TYPE_START) 
                        YYPlayerLog.debug(this, "play_start: videourl=" + videourl + " videoip=" + content.get("video_ip") + " dns_client_ip=" + content.get("dns_client_ip") + " sdk_ver=" + content.get("sdk_ver") + " trace_id=" + content.get("trace_id") + " bufferingtime=" + bufferingtime + " downloadsize=" + content.get("dl_size") + " downloadtime=" + content.get("dl_time") + " dnsTime=" + content.get("dns_time") + " m3u8dnsTime=" + content.get("m3u8_dns_time") + " redirectDnsTime=" + content.get("redirect_dns_time") + " m3u8Size=" + content.get("m3u8_size") + " m3u8ConnTime=" + content.get("m3u8_conn_time") + " m3u8RttTime=" + content.get("m3u8_rtt_time") + " m3u8GetTime=" + content.get("m3u8_get_time") + " conn_time=" + content.get("conn_time") + " rtt_time=" + content.get("rtt_time") + " redirect_conn_time=" + content.get("redirect_conn_time") + " redirect_rtt_time=" + content.get("redirect_rtt_time") + " bitrate=" + content.get("bitrate") + " video_get_time=" + content.get("video_get_time") + " demux_cost=" + content.get("demux_cost") + " probe_cost=" + content.get("probe_cost") + " total_process_cost=" + content.get("total_process_cost") + " video_dl_size=" + content.get("video_dl_size") + " m3u8_ip=" + content.get("m3u8_ip") + " m3u8_dns_server=" + content.get("m3u8_dns_server") + " redirect_dns_server=" + content.get("redirect_dns_server") + " dns_server=" + content.get("dns_server") + " dns_cache_hit=" + content.get("dns_cache_hit") + " cdn_cache_hit=" + content.get("cdn_cache_hit") + " http_service_time=" + content.get("http_service_time") + " conn_timeout=" + content.get("conn_timeout") + " m3u8_conn_timeout=" + content.get("m3u8_conn_timeout") + " device=" + content.get("device") + " appid=" + content.get("appid"));
                    else 
                        YYPlayerLog.debug(this, "play_pre_start: videourl=" + videourl + " videoip=" + content.get("video_ip") + " m3u8_ip=" + content.get("m3u8_ip") + " redirect_ip=" + content.get("redirect_ip") + " bufferingtime=" + bufferingtime);
                    // In the two test modes, the content is also written as test data.
                    if (statisticMode == PlayerStatistics.TEST_MODE_FIRST_BUFFER || statisticMode == PlayerStatistics.TEST_MODE_SEEK_BUFFER)
                        CsvAccessUtil.creatTestData(content, getPlayingUrl());
                }
            }

            // Flags are cleared after every send.
            httpStatsFlag = false;
            widthflag = false;
            heightflag = false;
            bufferingtimeflag = false;
        }
    };

    /**
     * Stores the appid that playUrl uses for direct URLs, and passes it on to statistics if they
     * are on.
     */
    public void updateAppid(String appid) {
        if (isPSInit && mPS != null)
            mPS.updateAppid(appid);

        this.appid = appid;

        YYPlayerLog.debug(this, "updateAppid: " + appid);
    }
    
    /**
     * Used in two ways per playback. With seek=true it reports seek buffering; otherwise it keeps
     * two stats snapshots and reports playback buffering with rates worked out between them. The
     * seek instance is fed only while a seek is marked, so it sends every time. The playback
     * instance sends on its first buffering and then once 60000 ms have passed, leaving the rest
     * for sendLast.
     */
    private class MiddleStatistics {
        private long bufferingcount = 0L;
        private long bufferingtime = 0L;
        private long lastsendtime = 0L;
        private boolean issend = false;
        private boolean isseek = false;
        private boolean seekstatistics = false;
        /**
         * Minimum gap in ms between two playback buffering reports.
         */
        private final static int SEND_INTERNAL = 60000;

        private Map<String, Object> httpStats;
        private Map<String, StatsInfo> m_StatsInfos;

        /**seek statistic*/
        public MiddleStatistics(boolean seek) {
            // Seek mode keeps no snapshots; UpdateStatsInfo ignores this instance.
            seekstatistics = seek;
            issend = false;
            bufferingcount = 0;
            lastsendtime = 0;
        }

        /**internel buffer statistic*/
        public MiddleStatistics() {
            issend = false;
            bufferingcount = 0;
            lastsendtime = 0;

            // Two snapshot slots, keyed "0" and "1".
            m_StatsInfos = new HashMap<String, StatsInfo>();
        }

        /**
         * A copy of one stats map with the time it was taken, the media length and the position.
         */
        private class StatsInfo {
            private Map<String, Object> PlayerStats = new HashMap<String, Object>();
            private long updatetime = 0;
            private long videotime = 0;
            private long playedtime = 0;

            /**
             * Copies the map entries, so later changes to the playcore map do not alter the
             * snapshot.
             */
            public void UpdateInfo(Map<String, Object> stats, long videotime, long playedtime) {
                if (!PlayerStats.isEmpty())
                    PlayerStats.clear();
                PlayerStats.putAll(stats);
                this.updatetime = System.currentTimeMillis();
                this.videotime = videotime;
                this.playedtime = playedtime;
            }
        };

        private int index = 0;
        private long playedtime = 0;
        private String playedPos = "";
        /**
         * Takes a snapshot only outside seek mode, only once connTime is positive, and only when
         * the position has moved at least 50 ms since the last snapshot. Slots 0 and 1 are filled
         * in turn, so the two latest snapshots are kept.
         */
        public void UpdateStatsInfo(Map<String, Object>stats, long videotime, long playedtime) {
            // connTime is read as a Long; a missing value counts as 0.
            if (!seekstatistics && ((stats.get("connTime") != null) ? ((Long)stats.get("connTime")).intValue() : 0) > 0) {
                //not update too many time
                if (playedtime - this.playedtime >= 50) {
                    if (index == 0) {
                        if (m_StatsInfos.get(String.valueOf(index)) == null) {
                            StatsInfo m_info = new StatsInfo();
                            m_StatsInfos.put(String.valueOf(index), m_info);
                        }
                        m_StatsInfos.get(String.valueOf(index)).UpdateInfo(stats, videotime, playedtime);
                        index ++;
                    }
                    else if (index == 1) {
                        if (m_StatsInfos.get(String.valueOf(index)) == null) {
                            StatsInfo m_info = new StatsInfo();
                            m_StatsInfos.put(String.valueOf(index), m_info);
                        }
                        m_StatsInfos.get(String.valueOf(index)).UpdateInfo(stats, videotime, playedtime);
                        index = 0;
                    }
                    this.playedtime = playedtime;
                }
            } else
                return;
        } 

        /**
         * Empty stats are ignored, keeping the previous map.
         */
        public void setHttpStatistics(Map<String, Object> stats) {
            if (stats.isEmpty())
                return;
            httpStats = stats;
        }

        public boolean getIsSeek() {
            return isseek;
        }

        public void setSeekFlag(boolean flag) {
            isseek = flag;
        }

        /**
         * Sends any buffering held back by the 60-second rule and resets the counters.
         */
        public void sendLast() {
            if (bufferingcount > 0 && !issend) {
                Send();
                issend = true;       		            
                lastsendtime = System.currentTimeMillis();
                bufferingtime = 0L;
                bufferingcount = 0L;
            }
        }

        /**
         * Builds a comma-separated list of positions, so 1000 then 5000 give "1000,5000". The list
         * is cleared after a successful buffering report.
         */
        public void setPlayPos(long time) {
            if (playedPos.isEmpty()) 
                playedPos = "" + time;
            else
                playedPos += "," + time; 
        }

        /**
         * Adds one buffering period. Example for the playback instance: the first call at t=0
         * sends at once; calls at 20 s and 40 s are held; a call at 65 s sends the held total plus
         * its own and resets the counters.
         */
        public void setBufferingTime(long time) {
            bufferingtime += time;
            bufferingcount += 1;

            if (lastsendtime == 0 || System.currentTimeMillis() - lastsendtime >= SEND_INTERNAL || isseek) {
                Send();
                issend = true;            
                lastsendtime = System.currentTimeMillis();
                bufferingtime = 0L;
                bufferingcount = 0L;
            } else 
                issend = false; 
        }

        private void Send() {
            if (isPSInit && useHiidoSDK) {
                // Seek reports carry the summed time and count together with the HTTP stats from
                // the seek.
                if (seekstatistics) {
                    StatisContent content = mPS.getPlaySeekContent((int)bufferingtime, (int)bufferingcount, httpStats, libvlc.getSmartDnsInfo());
                    if (content != null) {
                        statisAPI.reportStatisticContent("webplayersdk", content, true, true);
                        YYPlayerLog.debug(this, "play_seek: videoip=" + content.get("video_ip") + " bufferingtime=" + bufferingtime + " dns_client_ip=" + content.get("dns_client_ip") + " dnsTime=" + content.get("dns_time") + " redirectDnsTime=" + content.get("redirect_dns_time") + " conn_time=" + content.get("conn_time") + " redirect_conn_time=" + content.get("redirect_conn_time") + " rtt_time=" + content.get("rtt_time") + " redirect_rtt_time=" + content.get("redirect_rtt_time") + " video_get_time=" + content.get("video_get_time") + " video_dl_size=" + content.get("video_dl_size")); 
                        if (statisticMode == PlayerStatistics.TEST_MODE_SEEK_BUFFER)
                            CsvAccessUtil.creatTestData(content, getPlayingUrl());
                    }
                } else {
                    long update_internal = 0L;
                    int readBytes = 0;
                    int playedAbuffers = 0;
                    int displayedPictures = 0;
                    int demuxReadBytes = 0;
                    int decodedAudio = 0;
                    int decodedVideo = 0;
                    long videotime = 0;
                    long playedtime = 0;
                    Map<String, Object> StatsSend;

                    // With no snapshot nothing is sent; the callers still clear the counters.
                    StatsInfo info_0 = m_StatsInfos.get(String.valueOf(0));
                    StatsInfo info_1 = m_StatsInfos.get(String.valueOf(1));
                    if (info_0 == null && info_1 == null)  
                        return;
                    else if (info_0 != null && info_1 != null) {
                        // With two snapshots, each counter is the newer value minus the older one
                        // over the time between them; for example, 500000 read bytes in 2000 ms
                        // give 250000 per second below. Position, length and the stats map come
                        // from the newer snapshot.
                        update_internal = (info_0.updatetime > info_1.updatetime) ? (info_0.updatetime - info_1.updatetime) : (info_1.updatetime - info_0.updatetime);
                        readBytes = (info_0.updatetime > info_1.updatetime) ? ((Integer)info_0.PlayerStats.get("readBytes")).intValue() - ((Integer)info_1.PlayerStats.get("readBytes")).intValue() : ((Integer)info_1.PlayerStats.get("readBytes")).intValue() - ((Integer)info_0.PlayerStats.get("readBytes")).intValue();
                        playedAbuffers = (info_0.updatetime > info_1.updatetime) ? ((Integer)info_0.PlayerStats.get("playedAbuffers")).intValue() - ((Integer)info_1.PlayerStats.get("playedAbuffers")).intValue() : ((Integer)info_1.PlayerStats.get("playedAbuffers")).intValue() - ((Integer)info_0.PlayerStats.get("playedAbuffers")).intValue();
                        displayedPictures = (info_0.updatetime > info_1.updatetime) ? ((Integer)info_0.PlayerStats.get("displayedPictures")).intValue() - ((Integer)info_1.PlayerStats.get("displayedPictures")).intValue() : ((Integer)info_1.PlayerStats.get("displayedPictures")).intValue() - ((Integer)info_0.PlayerStats.get("displayedPictures")).intValue();
                        demuxReadBytes = (info_0.updatetime > info_1.updatetime) ? ((Integer)info_0.PlayerStats.get("demuxReadBytes")).intValue() - ((Integer)info_1.PlayerStats.get("demuxReadBytes")).intValue() : ((Integer)info_1.PlayerStats.get("demuxReadBytes")).intValue() - ((Integer)info_0.PlayerStats.get("demuxReadBytes")).intValue();
                        decodedAudio = (info_0.updatetime > info_1.updatetime) ? ((Integer)info_0.PlayerStats.get("decodedAudio")).intValue() - ((Integer)info_1.PlayerStats.get("decodedAudio")).intValue() : ((Integer)info_1.PlayerStats.get("decodedAudio")).intValue() - ((Integer)info_0.PlayerStats.get("decodedAudio")).intValue();
                        decodedVideo = (info_0.updatetime > info_1.updatetime) ? ((Integer)info_0.PlayerStats.get("decodedVideo")).intValue() - ((Integer)info_1.PlayerStats.get("decodedVideo")).intValue() : ((Integer)info_1.PlayerStats.get("decodedVideo")).intValue() - ((Integer)info_0.PlayerStats.get("decodedVideo")).intValue();
                        playedtime = (info_0.updatetime > info_1.updatetime) ? info_0.playedtime : info_1.playedtime;
                        videotime = (info_0.updatetime > info_1.updatetime) ? info_0.videotime : info_1.videotime;
                        StatsSend = (info_0.updatetime > info_1.updatetime) ? info_0.PlayerStats : info_1.PlayerStats;
                    } else {
                        // With one snapshot, counts run from the smooth-play start time in the
                        // stop statistics.
                        update_internal = ((info_0 == null) ? info_1 : info_0).updatetime - mStopStatistics.playStartTime;
                        readBytes = ((Integer)((info_0 == null) ? info_1 : info_0).PlayerStats.get("readBytes")).intValue();
                        playedAbuffers = ((Integer)((info_0 == null) ? info_1 : info_0).PlayerStats.get("playedAbuffers")).intValue();
                        displayedPictures = ((Integer)((info_0 == null) ? info_1 : info_0).PlayerStats.get("displayedPictures")).intValue();
                        demuxReadBytes = ((Integer)((info_0 == null) ? info_1 : info_0).PlayerStats.get("demuxReadBytes")).intValue();
                        decodedAudio = ((Integer)((info_0 == null) ? info_1 : info_0).PlayerStats.get("decodedAudio")).intValue();
                        decodedVideo = ((Integer)((info_0 == null) ? info_1 : info_0).PlayerStats.get("decodedVideo")).intValue();
                        playedtime = ((info_0 == null) ? info_1 : info_0).playedtime;
                        videotime = ((info_0 == null) ? info_1 : info_0).videotime;
                        StatsSend = ((info_0 == null) ? info_1 : info_0).PlayerStats;
                    }

                    // Rates are per second: count * 1000 / interval in ms.
                    StatisContent content = mPS.getPlayBufferContent((int)bufferingtime, (int)bufferingcount, 
                            (int)(readBytes * 1000L / update_internal), 
                            (int)(playedAbuffers * 1000L / update_internal), 
                            (int)(displayedPictures * 1000L / update_internal), 
                            (int)(demuxReadBytes * 1000L / update_internal), 
                            (int)(decodedAudio * 1000L / update_internal), 
                            (int)(decodedVideo * 1000L / update_internal), 
                            videotime, playedPos, StatsSend, 
                            libvlc.getSmartDnsInfo());   

                    if (content != null) {
                        statisAPI.reportStatisticContent("webplayersdk", content, true, true);

                        // Positions are cleared only after a report is sent; otherwise they carry
                        // over to the next one.
                        playedPos = "";
                        YYPlayerLog.debug(this, "play_buffering: videoip=" + content.get("video_ip") + " bufferingtime=" + content.get("buf_time") + " buffering count=" + content.get("buf_count") + " dns_client_ip=" + content.get("dns_client_ip") + " dnsTime=" + content.get("dns_time") + " redirectDnsTime=" + content.get("redirect_dns_time") + " conn_time=" + content.get("conn_time") + " redirect_conn_time=" + content.get("redirect_conn_time") + " rtt_time=" + content.get("rtt_time") + " redirect_rtt_time=" + content.get("redirect_rtt_time") + " video_get_time=" + content.get("video_get_time") + " video_dl_size=" + content.get("video_dl_size") + " buffer_positon=" + content.get("buffer_positon") + " video_length=" + content.get("video_length") + " read_bytes=" + content.get("read_bytes") + " played_audio=" + content.get("played_audio") + " displayed_video=" + content.get("displayed_video") + " demux_read_bytes=" + content.get("demux_read_bytes") + " decode_audio=" + content.get("decode_audio") + " decode_video=" + content.get("decode_video")); 	 
                    }
                }
            }
        }
    };

    /**
     * Works out and sends the stop report. Smooth play time is the time since the playing event
     * minus buffering and paused time. setStopTime sends at most once per start and then clears
     * everything.
     */
    private class StopStatistics {
        private long playStartTime = 0L;
        private long playSmoothTime = 0L;
        private long bufferringtime = 0L;
        private long midBufTime = 0L;
        private int streamerror = 0;
        private int streamover = 0;
        private boolean issend = false;
        /**
         * Only type 3 builds a report in Send.
         */
        private int type = 3; // 3 = stop, 4 = pause

        /**
         * Pause bookkeeping for the handler: the time of the last pause and the total paused time.
         */
        private long lastPauseTime = 0L;
        private long playPauseTimeSum = 0L;

        public StopStatistics() {
            playStartTime = 0L;
            playSmoothTime = 0L;
            bufferringtime = 0L;
            midBufTime = 0L;
            issend = false;
        }

        /**
         * Called by the playing event; it allows a new stop report.
         */
        public void setStartTime() {
            playStartTime = System.currentTimeMillis();
            issend = false;
        }

        public long getStartTime() {
            return playStartTime;
        }

        /**
         * Sums buffering times from event 1548 and from pre-start reports; this total is
         * subtracted from play time.
         */
        public void setBufferTime(long time) {
            bufferringtime += time;
        }

        public void setMidBufTime(long time) {
            midBufTime += time;
        }

        public void setStreamError(int error) {
            streamerror = error;
        }

        public int getStreamError() {
            return streamerror;
        }

        public void setStreamOver(int over) {
            streamover = over;
        }

        public void setStopTime() {
            // Example: started at 100000 and stopped at 200000, with 8000 ms buffering and 12000
            // ms paused, gives 80000 ms; a negative result becomes 0. After an error, or without a
            // start, the value stays 0.
            if (streamerror == 0 && playStartTime > 0) {
                if ((System.currentTimeMillis() - playStartTime - bufferringtime - playPauseTimeSum) > 0)
                    playSmoothTime = System.currentTimeMillis() - playStartTime - bufferringtime - playPauseTimeSum;
                else
                    playSmoothTime = 0;
            }

            if (!issend) {
                Send();
            }
            // Everything is reset and issend is set, so a second call sends nothing until
            // setStartTime runs again.
            playStartTime = 0L;
            playSmoothTime = 0L;
            bufferringtime = 0L;
            midBufTime = 0L;
            streamerror = 0;
            streamover = 0;
            issend = true;

            lastPauseTime = 0L;
            playPauseTimeSum = 0L;
        }

        private void Send() {
            if (isPSInit && useHiidoSDK) {
                StatisContent content = null;
                if (type == 3) {
                    content = mPS.getPlayStopContent(getPlayingUrl(), 0, 0, 0, 0, (int)playSmoothTime, streamerror, streamover);  
                }

                if (content != null) {
                    String typedesc = "type=" + type;
                    if (type == 3)
                        typedesc = "play_stop:";
                    else if (type == 4)
                        typedesc = "play_pause:";

                    YYPlayerLog.debug(this, typedesc + " playStartTime=" + playStartTime + " playSmoothTime=" + playSmoothTime + " midBufferTime=" + midBufTime + " allBufferTime=" + bufferringtime + " playid=" + content.get("playid"));
                    statisAPI.reportStatisticContent("webplayersdk", content, true, true);                   
                }
            }
        }
    };

    /** initilize statisitcs **/
    private int statisticMode = 0;
    /**
     * Time spent resolving a third-party URL; it is added to the next start report and then
     * cleared.
     */
    private long mThirdPartyCostTime = 0;
    /**
     * Sets up the statistics: app version, the shared StatisAPI, the device id and the common
     * fields, then turns statistics on. If the package cannot be found, it returns and statistics
     * stay off.
     */
    public void initPlayerStatistics(int mode, long uid, String appid, int heartbeat, String deviceId) {
        PackageInfo info = null;
        try {
            info = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        String app_ver = null;
        if (info != null)
            app_ver = info.versionName;
        else
            app_ver = "";

        String sdk_ver = VERSION_2;
        String app_key = "";

        statisticMode = mode;
        
        // Created once for the process and reused by later calls from any instance. Only the call
        // that creates it passes the app key on to setCommon; later calls pass an empty string.
        if (useHiidoSDK && statisAPI == null) {
            app_key = "YOUR_HIIDO_APP_KEY";
            StatisOption option = new StatisOption();
            option.setAppkey(app_key);
            option.setFrom("webplayersdk");
            statisAPI = HiidoSDK.instance().createNewStatisApi();
            statisAPI.init(m_context.getApplicationContext(), option);
        } 

        // A null deviceId falls back to Installation.id.
        String did = deviceId;
        if (deviceId == null)
            did = Installation.id(m_context.getApplicationContext());

        mPS = new PlayerStatistics(m_context.getApplicationContext());
        mPS.setCommon(mode, uid, android.os.Build.VERSION.RELEASE, android.os.Build.MODEL, did, appid, app_ver, sdk_ver, app_key);

        this.deviceid = did;
        this.uid = uid;
        this.appid = appid;

        // Set last, so any code that checks isPSInit finds mPS and the fields ready.
        isPSInit = true;

        YYPlayerLog.debug(this, "initPlayerStatistics OK, appid:" + appid);
    }

    /**
     * Updates the statistics and the uid used in future traceids.
     */
    public void updateUID(long uid) {
        if (isPSInit && mPS != null)
            mPS.updateUID(uid);
        this.uid = uid;
        YYPlayerLog.debug(this, "updateUID: " + uid);
    }
    
    /** log<start> **/
    public boolean initPlayerLog(String directory, String log_file) {
        // Defaults: playcore logging on, at notice level.
        return initPlayerLog(directory, log_file, true, PLAYCORE_LOG_LEVEL_NOTICE); 
    }

    /**
     * Chooses whether playcore output is logged, at notice level.
     */
    public boolean initPlayerLog2(String directory, String log_file, boolean vlc_log){
    	return initPlayerLog(directory, log_file, vlc_log, PLAYCORE_LOG_LEVEL_NOTICE); 
    }

    /**
     * Opens YYPlayerLog in directory with a 2 MiB buffer at notice level. Only when that works are
     * the playcore logging switch and level stored, for use by the next createPlayer.
     */
    public boolean initPlayerLog(String directory, String log_file, boolean enable_playcore_log, int log_level) {
        YYPlayerLog.LogOptions options = new YYPlayerLog.LogOptions();
        options.buffSizeInBytes = 2 * 1024 * 1024;
        options.logFileName = log_file;
        options.logLevel = PLAYCORE_LOG_LEVEL_NOTICE;
        boolean init_ret = YYPlayerLog.initialize(directory, options);
        if (init_ret) {
            YYPlayerLog.debug(this, "initPlayerLog OK, log_file:" + log_file + " playcore_log:" + enable_playcore_log);
            fgDumpPlaycoreLog = enable_playcore_log;
            playcore_log_level = log_level;
        }
        return init_ret;
    }
    /** log<end> **/

    /** http dns<start> **/
    public void useHttpDns(boolean used) {
        // Takes effect at the next createPlayer.
        fgUseHttpDns = used;
        YYPlayerLog.debug(this, "fgUseHttpDns: " + fgUseHttpDns);
    }
    /** http dns<end> **/

    private int mCacheMode = CACHE_NO_MODE;
    /**
     * Applied at the next playback start; getCacheMode asks the live player instead.
     */
    public void setCacheMode(int mode) {
        mCacheMode = mode;
    }

    public int getCacheMode() {
        if (libvlc != null)
            return libvlc.getCacheMode();
        return CACHE_NO_MODE;
    }

    private boolean mScaleEnable = false;
    /**
     * When on, playback starts with filtering enabled.
     */
    public void setScaleEnable(boolean enable) {
        mScaleEnable = enable;
    }

    public boolean getScaleEnable() {
        return mScaleEnable;
    }

    /**
     * Sizes the view directly, either from width and height or, when those are not positive, from
     * the current video sizes times scale; for example, 1280x720 at 0.5 gives 640x360. It switches
     * to SURFACE_ORIGINAL so changeSurfaceLayout leaves that size alone.
     */
    public void setViewScale(float scale, int width, int height, int videowidth, int videoheight) {
        // Returns only when scale is unusable and no explicit size is given.
        if ((Float.isInfinite(scale) || scale <= 0) && !(width > 0 && height > 0))
            return;

        mCurrentSize = SURFACE_ORIGINAL;
        int tWidth = width;
        int tHeight = height;
        int tVideowidth = videowidth;
        int tvideoheight = videoheight;
        if (tWidth <= 0 || tHeight <= 0) {
            tWidth = (int)(mVideoWidth * scale);
            tHeight = (int)(mVideoHeight * scale);
            tVideowidth = (int)(mVideoVisibleWidth * scale);
            tvideoheight = (int)(mVideoVisibleHeight * scale);
        }

        if (m_update != null) {
            YYPlayerLog.debug(this, "set view scale mSurfaceWidth= " + mSurfaceWidth + " mSurfaceHeight=" + mSurfaceHeight + " width=" + tWidth + " height=" + tHeight + " mVideoWidth=" + mVideoWidth + " mVideoHeight=" + mVideoHeight + " scale" + scale);
            m_update.invalidateSurfaceLayout(tWidth, tHeight, tVideowidth, tvideoheight);
        }
        if (libvlc != null) {
            // Pending relayouts would override the new size, so they are removed before the
            // playcore is told the target size.
            mHandler.removeMessages(SendVideoRealSize);
            mHandler.removeMessages(VideoSizeChanged);
            libvlc.setScale(0f, tWidth, tHeight);
        }
    }

    /**
     * Writes the playcore's buffered log into YYPlayerLog ahead of each message.
     */
    private class PlayercoreLog {
        public void debug(Object obj, String format, Object... args) {
            // flush the buffered playcore log first
            if (fgDumpPlaycoreLog && libvlc != null) {
                // Reads and clears the buffer, so each playcore line is written once.
                String log = libvlc.getBufferContent();
                libvlc.clearBuffer();
                if (log != null && !log.equals("")) {
                    try {
                        YYPlayerLog.debug(this, new StringBuffer("\r\n").append(log).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            YYPlayerLog.debug(obj, format, args);
        }

        public void error(Object obj, String format, Object... args) {
            // flush the buffered playcore log first
            if (fgDumpPlaycoreLog && libvlc != null) {
                String log = libvlc.getBufferContent();
                libvlc.clearBuffer();
                if (log != null && !log.equals("")) {
                    try {
                        YYPlayerLog.error(this, new StringBuffer("\r\n").append(log).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            YYPlayerLog.error(obj, format, args);
        }
    }
}
