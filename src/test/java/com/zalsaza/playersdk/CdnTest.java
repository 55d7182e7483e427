/*
 * Tests PlayerManager's CDN handling against the local backend. It covers fetching the CDN list,
 * the ten-minute life of the cached copy, weighted random picking among entries that are switched
 * on, and parsing of odd XML by XmlHelper, with the host and URL helpers checked along the way.
 * The cache is the "cdnurl" SharedPreferences file; the tests read its "videourl" key and rewrite
 * its "cdn_url_time" key directly.
 */
package com.zalsaza.playersdk;

import static com.zalsaza.playersdk.TestHost.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsaza.playersdk.manager.PlayerManager;
import com.zalsaza.playersdk.model.VideoUrl;
import com.zalsaza.playersdk.utils.ConfigCDNDBHelper;
import com.zalsaza.playersdk.utils.XmlHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CdnTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file the fetched list is stored in, opened here so the tests can
     * inspect it and backdate its time.
     */
    private final SharedPreferences cache = context.getSharedPreferences("cdnurl", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        // Every test here needs the backend answering before any fetch is made.
        startBackend();
    }

    @Test
    public void picksCdnFromFetchedList() throws InterruptedException {
        // The async variant returns at once, so the test polls until the stored list counts as
        // fresh.
        PlayerManager.initCDNvideoUrlAsyn(context);
        waitUntil(() -> !ConfigCDNDBHelper.isExpired(context));

        Set<String> picked = new HashSet<String>();
        // Two hundred picks make missing either host of the weighted split very unlikely, so the
        // set is expected to hold both hosts and nothing else.
        for (int i = 0; i < 200; i++)
            picked.add(PlayerManager.getCDNvideoUrl(context).host);
        assertEquals(new HashSet<String>(Arrays.asList("cdn-a.streamhub.example", "cdn-b.streamhub.example")), picked);

        String url = "http://media.streamhub.example/v100/high.m3u8";
        String host = PlayerManager.getHostOfUrl(url);
        assertEquals("media.streamhub.example", host);
        // The host is swapped only when the URL's host matches and the new host is non-empty; the
        // next two asserts cover both cases where the URL comes back unchanged.
        assertEquals("http://cdn-a.streamhub.example/v100/high.m3u8", PlayerManager.replaceCDNHost(url, host, "cdn-a.streamhub.example"));
        assertEquals(url, PlayerManager.replaceCDNHost(url, host, ""));
        assertEquals(url, PlayerManager.replaceCDNHost(url, "other.example", "cdn-a.streamhub.example"));
        assertTrue(PlayerManager.isHLSStream(url));
        assertFalse(PlayerManager.isHLSStream("http://media.streamhub.example/v100/high.mp4"));
        assertFalse(PlayerManager.isGodMusic(url));
        assertTrue(PlayerManager.isGodMusic("http://live.godmusic.example/a.flv"));
    }

    @Test
    public void keepsListTenMinutes() throws InterruptedException {
        // The synchronous fetch has stored the list before it returns.
        PlayerManager.initCDNvideoUrl(context);
        assertTrue(cache.contains("videourl"));
        String port = System.getProperty("http.proxyPort");
        // Port 1 makes every proxied request fail, so anything still served has to come from the
        // cache.
        System.setProperty("http.proxyPort", "1");
        try {
            PlayerManager.initCDNvideoUrl(context);
            // A list written moments ago is still fresh, so a failed refetch leaves it usable.
            assertNotNull(PlayerManager.getCDNvideoUrl(context));

            // Backdates the stored time to 10 minutes and 1 second ago, just past the limit. The
            // list then counts as expired, and the failed fetch leaves nothing to pick.
            cache.edit().putLong("cdn_url_time", System.currentTimeMillis() - 10 * 60 * 1000 - 1000).commit();
            PlayerManager.initCDNvideoUrl(context);
            assertNull(PlayerManager.getCDNvideoUrl(context));
            Thread.sleep(300); // the fetch that getCDNvideoUrl starts fails on the dead proxy
        } finally {
            // Restored in finally so later tests still reach the backend even if an assert fails.
            System.setProperty("http.proxyPort", port);
        }
    }

    private static VideoUrl entry(String name, int percentage, String onOff) {
        VideoUrl url = new VideoUrl();
        url.name = name;
        url.percentage = percentage;
        url._switch = onOff;
        return url;
    }

    @Test
    public void randomPickFollowsPercentagesOfEntriesSwitchedOn() {
        // The switch is matched without case, so "ON" counts as on. The test expects the first
        // switched-on entry with 100 percent to win every draw, even though a later one also has
        // 100.
        List<VideoUrl> list = Arrays.asList(entry("off", 100, "off"), entry("on", 100, "ON"), entry("after", 100, "on"));
        for (int i = 0; i < 50; i++)
            assertEquals("on", PlayerManager.getUrlInRandom(list).name);
        // The test expects null when no switched-on entry has a share, and also for a null list.
        assertNull(PlayerManager.getUrlInRandom(Arrays.asList(entry("none", 0, "on"), entry("off", 100, "off"))));
        assertNull(PlayerManager.getUrlInRandom(null));

        int first = 0;
        List<VideoUrl> split = Arrays.asList(entry("a", 80, "on"), entry("b", 20, "on"));
        for (int i = 0; i < 1000; i++)
            if (PlayerManager.getUrlInRandom(split).name.equals("a"))
                first++;
        // With shares of 80 and 20, about 800 of 1000 picks are expected; the window from 700 to
        // 900 leaves room for chance.
        assertTrue("a picked " + first + " times in 1000", first > 700 && first < 900);
    }

    @Test
    public void readsOddInput() {
        assertNull(XmlHelper.getCDNVideoUrl(null));
        assertNull(XmlHelper.getCDNVideoUrl(""));
        // Each oddity checks one rule: a host outside any cdntest is ignored, the padded
        // percentage is trimmed to 5, the unknown tag is skipped, and the empty percentage element
        // leaves 0 and appid stays null.
        String doc = "<list><host>stray</host><cdntest name=\"a\"><host>h.example</host>"
                + "<percentage> 5\n</percentage><unknown>x</unknown></cdntest><cdntest name=\"b\"><percentage/></cdntest>";
        List<VideoUrl> list = XmlHelper.getCDNVideoUrl(doc + "</list>");
        assertEquals(2, list.size());
        assertEquals("h.example", list.get(0).host);
        assertEquals(5, list.get(0).percentage);
        assertNull(list.get(0).appid);
        assertEquals(0, list.get(1).percentage);
        // An unclosed document is expected to make the whole parse return null, not a partial
        // list.
        assertNull(XmlHelper.getCDNVideoUrl(doc + "<cdntest name=\"cut\"><host>c"));

        // The expected results are: null gives "", the host is lowercased, a missing scheme is
        // accepted, and a URL with nothing after the host gives "".
        assertEquals("", PlayerManager.getHostOfUrl(null));
        assertEquals("a.example", PlayerManager.getHostOfUrl("http://A.Example/v.mp4"));
        assertEquals("a.example", PlayerManager.getHostOfUrl("a.example/v.mp4"));
        assertEquals("", PlayerManager.getHostOfUrl("http://a.example/"));
        assertEquals("", PlayerManager.getHostOfUrl("http://a.example"));
        assertFalse(PlayerManager.isGodMusic(null));
        assertFalse(PlayerManager.isHLSStream(null));
    }
}
