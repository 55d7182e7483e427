package com.zalsaza.playersdk;

import static com.zalsaza.playersdk.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.yy.hiidostatis.api.StatisContent;
import com.zalsaza.playersdk.utils.CsvAccessUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.media.playercore.LibVLC;
import org.media.playercore.TrackInfo;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private static final String URL = "http://media.example/a.mp4";

    private final Activity activity = activity();
    private BasePlayer player;

    @After
    public void release() {
        if (player != null)
            player.releasePlayer();
    }

    private BasePlayer player(int mode, String deviceId) {
        player = new YYPlayer(activity, null);
        player.surfaceCreated(surface());
        player.initPlayerStatistics(mode, 42, "app1", 10, deviceId);
        return player;
    }

    private void play() {
        player.playUrl(URL);
        ShadowLooper.idleMainLooper();
    }

    private static void buffered(int event, long ms) {
        Bundle b = new Bundle();
        b.putLong("buffering", ms);
        event(event, b);
    }

    /** The records sent so far, each as "act key=value ...". */
    private static List<String> reports() {
        List<String> reports = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatisAPI"))
            reports.add(item.msg + " ");
        return reports;
    }

    private static String report(String type) {
        String found = null;
        for (String report : reports())
            if (report.contains(" type=" + type + " "))
                found = report;
        assertNotNull("no record of type " + type + " in " + reports(), found);
        return found;
    }

    private static String value(String report, String key) {
        return report.replaceFirst(".* " + key + "=(\\S*) .*", "$1");
    }

    @Test
    public void reportsPlaybackRecords() throws Exception {
        player(PlayerStatistics.TEST_MODE_FIRST_BUFFER, null);
        play();
        TrackInfo video = new TrackInfo();
        video.Type = 1;
        video.Width = 1280;
        video.Height = 720;
        LibVLC.getInstance().tracks = new TrackInfo[] { video };
        event(1551);
        buffered(1548, 300);
        String start = report("0");
        assertEquals("webplayersdk", start.split(" ")[0]);
        assertEquals("42", value(start, "uid"));
        assertEquals("app1", value(start, "appid"));
        assertEquals(Installation.id(activity), value(start, "deviceid"));
        assertEquals("1280", value(start, "width"));
        assertEquals("300", value(start, "first_buf_time"));
        assertTrue(value(start, "video_url").equals(URL));

        // A buffering record after 3 MB read gives a positive read rate.
        LibVLC.getInstance().counters.put("connTime", 5L);
        LibVLC.getInstance().counters.put("readBytes", 3000000);
        Thread.sleep(60);
        ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
        event(1551);
        buffered(1548, 200);
        assertTrue(Integer.parseInt(value(report("1"), "read_bytes")) > 0);

        event(1550);
        buffered(1548, 120);
        assertEquals("120", value(report("2"), "seek_buf_time"));
        player.stopPlay();
        assertEquals(value(start, "playid"), value(report("3"), "playid"));
        List<String> csv = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "player.csv").toPath());
        assertTrue(csv.get(0).startsWith("network,type,first_buf_time"));
        assertTrue(csv.get(1).startsWith(NetworkUtils.getNetworkType(activity) + ",0,300,"));
        // A record without timing keys is still written; no record at all is no fault.
        StatisContent partial = new StatisContent();
        partial.put("type", 0);
        CsvAccessUtil.creatTestData(partial, URL);
        CsvAccessUtil.creatTestData(null, URL);
        csv = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "player.csv").toPath());
        assertTrue(csv.get(2).startsWith("null,0,null,"));

        // Without a decoder-delay figure the start record goes out on stop as a pre-start.
        player.updateUID(7);
        player.updateAppid("app2");
        play();
        player.stopPlay();
        String preStart = report("7");
        assertEquals("7", value(preStart, "uid"));
        assertEquals("app2", value(preStart, "appid"));

        play();
        event(266);
        assertEquals(URL, value(report("5"), "video_url"));
    }

    @Test
    public void stopRecordCountsSmoothPlayTime() throws InterruptedException {
        player(PlayerStatistics.PRODUCTION_MODE, "device");
        play();
        Thread.sleep(500);
        player.pausePlay();
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        player.play();
        ShadowLooper.idleMainLooper();
        buffered(1548, 300);
        player.stopPlay();
        int playTime = Integer.parseInt(value(report("3"), "play_time"));
        assertTrue("play_time " + playTime, playTime >= 180 && playTime < 500);
        int sent = reports().size();
        player.stopPlay();
        assertEquals(sent, reports().size());
    }

    @Test
    public void tellsNetworkType() {
        Context context = activity;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int[][] cases = {
                { ConnectivityManager.TYPE_WIFI, 0, 1 },
                { ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, 2 },
                { ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, 3 },
                { ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, 4 },
                { ConnectivityManager.TYPE_ETHERNET, 0, 5 } };
        for (int[] c : cases) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, c[0], c[1], true, NetworkInfo.State.CONNECTED));
            assertEquals(c[2], NetworkUtils.getNetworkType(context));
        }
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(0, NetworkUtils.getNetworkType(context));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, NetworkUtils.getNetworkType(context));
    }
}
