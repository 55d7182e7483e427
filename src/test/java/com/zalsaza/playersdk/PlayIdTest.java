/*
 * Tests playId against the local backend. Each id is resolved to a media URL and played through
 * the core, and the test waits until the core's MRL starts with that URL plus a traceid query. It
 * covers video and live ids, an unknown id, falling back from a missing quality to a lower one and
 * then to the raw file, and that only the latest of two quick requests plays.
 */
package com.zalsaza.playersdk;

import static com.zalsaza.playersdk.TestHost.*;
import static org.junit.Assert.*;

import com.zalsaza.playersdk.manager.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.media.playercore.LibVLC;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayIdTest {
    private static final String MEDIA = "http://media.streamhub.example/";

    /**
     * The core is a single shared instance, so its mrl shows what the player last handed it.
     */
    private final LibVLC core = LibVLC.getInstance();
    private final Messages messages = new Messages();
    private BasePlayer player;

    @Before
    public void setUp() throws Exception {
        startBackend();
        // The surface exists from setup on, so a resolved id plays at once instead of waiting.
        player = new YYPlayer(activity(), null);
        player.setOnMessageListener(messages);
        player.surfaceCreated(surface());
    }

    @After
    public void release() {
        player.releasePlayer();
    }

    private void playsMedia(String url) throws InterruptedException {
        // Only the prefix is matched, because the traceid value differs on each play.
        waitUntil(() -> core.mrl != null && core.mrl.startsWith(url + "?traceid="));
    }

    @Test
    public void playsVideoById() throws InterruptedException {
        player.playId("v100", PlayerManager.VIDEO_MP4, PlayerManager.QUALITY_HIGH, "");
        playsMedia(MEDIA + "v100/high.mp4");
        assertTrue(messages.has(BasePlayer.MSG_PLAYING));
        assertEquals(MEDIA + "v100/cover.jpg", PlayerManager.getSnapshotUrl());

        // For a live id the third argument is an app id, "app1", where videos take a quality.
        player.playId("l100", PlayerManager.LIVE_MODE_URL, "app1", "");
        playsMedia("http://live.streamhub.example/l100/index.m3u8");

        player.playId("unknown", PlayerManager.VIDEO_MP4, PlayerManager.QUALITY_HIGH, "");
        // The error arrives only after the backend answers, so it is polled for.
        waitUntil(() -> messages.has(BasePlayer.MSG_PLAY_ERROR));
    }

    @Test
    public void fallsBackToLowerQualityThenRaw() throws InterruptedException {
        // Each id lacks the asked quality in a different way: super falls to high for v100 and to
        // normal for v200, and normal falls to raw for v300.
        player.playId("v100", PlayerManager.VIDEO_M3U8, PlayerManager.QUALITY_SUPER, "");
        playsMedia(MEDIA + "v100/high.m3u8");
        player.playId("v200", PlayerManager.VIDEO_MP4, PlayerManager.QUALITY_SUPER, "");
        playsMedia(MEDIA + "v200/normal.mp4");
        player.playId("v300", PlayerManager.VIDEO_MP4, PlayerManager.QUALITY_NORMAL, "");
        playsMedia(MEDIA + "v300/raw.mp4");

        // Only the latest id plays: the answer for an earlier one is dropped.
        player.playId("v100", PlayerManager.VIDEO_MP4, PlayerManager.QUALITY_SUPER, "");
        player.playId("v200", PlayerManager.VIDEO_MP4, PlayerManager.QUALITY_NORMAL, "");
        playsMedia(MEDIA + "v200/normal.mp4");
        // The wait and idle give the earlier v100 answer time to arrive and run; the MRL must
        // still be v200's.
        Thread.sleep(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(core.mrl.startsWith(MEDIA + "v200/normal.mp4"));
    }
}
