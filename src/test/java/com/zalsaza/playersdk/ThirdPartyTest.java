package com.zalsaza.playersdk;

import static com.zalsaza.playersdk.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.zalsaza.playersdk.utils.Iqiyi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.media.playercore.LibVLC;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThirdPartyTest.PageWebView.class)
public class ThirdPartyTest {
    private static final String MASTER = "http://cache.m.iqiyi.com/i100/master.m3u8";

    /** Keeps the WebView that last loaded a page, so the test can play the page's player. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        static WebView last;
        @RealObject
        WebView real;

        @Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            last = real;
        }
    }

    private final LibVLC core = LibVLC.getInstance();
    private final Activity activity = activity();
    private BasePlayer player;

    @Before
    public void setUp() throws Exception {
        startBackend();
        player = new YYPlayer(activity, null);
        player.surfaceCreated(surface());
        player.initPlayerStatistics(1, 1, "app", 0, "device");
    }

    @After
    public void release() {
        player.releasePlayer();
    }

    /** The appid of the stop record sent when the current play stops. */
    private String reportedAppid() {
        player.stopPlay();
        String report = ShadowLog.getLogsForTag("StatisAPI").get(ShadowLog.getLogsForTag("StatisAPI").size() - 1).msg;
        assertTrue(report, report.contains(" type=3 "));
        return report.replaceFirst(".* appid=(\\S*) .*", "$1");
    }

    @Test
    public void resolvesPageUrls() throws InterruptedException {
        player.playUrl("http://v.qq.example/page.html?vids=q100&defn=shd");
        assertTrue(core.mrl.startsWith("http://video.qq.example/q100/q100.2.mp4?vkey=key100&traceid="));
        assertEquals("40001", reportedAppid());
        // An id the info service lacks plays the page URL, not the video played before.
        player.playUrl("http://v.qq.example/page.html?vids=q999&defn=shd");
        assertTrue(core.mrl.startsWith("http://v.qq.example/page.html?vids=q999&defn=shd&traceid="));
        assertEquals("app", reportedAppid());

        player.playUrl("http://v.youku.example/page.html?vids=y100&defn=mp4hd&user=youku&type=m3u8");
        assertTrue(core.mrl.startsWith("http://pl.youku.example/y100/mp4hd.m3u8?traceid="));
        assertEquals("40003", reportedAppid());
        player.playUrl("http://v.youku.example/page.html?vids=y100&defn=flvhd&user=youku");
        assertTrue(core.mrl.startsWith("http://cdn.youku.example/y100/flvhd/0.flv?traceid="));

        Messages messages = new Messages();
        player.setOnMessageListener(messages);
        player.playUrl("http://www.iqiyi.example/v.html?vids=i100&defn=hd&user=iqiyi&type=m3u8");
        assertEquals("http://m.iqiyi.com/v_i100.html", shadowOf(PageWebView.last).getLastLoadedUrl());
        shadowOf(PageWebView.last).getWebViewClient().onLoadResource(PageWebView.last, MASTER);
        ShadowLooper.idleMainLooper();
        assertTrue(core.mrl.startsWith("http://cache.m.iqiyi.com/i100/720/index.m3u8?traceid="));
        assertEquals(BasePlayer.MSG_PLAYING + " 0 0", messages.last());
    }

    @Test
    public void picksIqiyiVariantByDefinition() {
        Iqiyi iqiyi = new Iqiyi(activity);
        assertEquals("http://cache.m.iqiyi.com/i100/360/index.m3u8", iqiyi.getIqiYi(MASTER, "sd", true));
        assertEquals("http://cache.m.iqiyi.com/i100/720/index.m3u8", iqiyi.getIqiYi(MASTER, "hd", true));
        assertEquals("http://cache.m.iqiyi.com/i100/1080/index.m3u8", iqiyi.getIqiYi(MASTER, "shd", true));
        assertEquals("http://cache.m.iqiyi.com/i100/1080/index.m3u8", iqiyi.getIqiYi(MASTER, "fhd", true));
        String media = "http://cache.m.iqiyi.com/i100/720/index.m3u8";
        assertEquals(media, iqiyi.getIqiYi(media, "sd", true));
        assertNull(iqiyi.getIqiYi("http://cache.m.iqiyi.com/none.m3u8", "sd", true));
    }
}
