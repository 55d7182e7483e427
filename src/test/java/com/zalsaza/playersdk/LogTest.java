/*
 * Tests the file log. It checks the lines a player writes around playUrl and stopPlay, that
 * releasePlayer closes the log, and that initPlayerLog2 with false writes no core lines. It also
 * checks YYPlayerLog's own level, format and buffer rules. Logs go to a logs directory under the
 * Activity's files dir and are read back as whole files.
 */
package com.zalsaza.playersdk;

import static com.zalsaza.playersdk.TestHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.util.Log;

import com.zalsaza.playersdk.log.YYPlayerLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LogTest {
    private final Activity activity = activity();
    private final File dir = new File(activity.getFilesDir(), "logs");

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
    }

    /**
     * The surface is created before playUrl so playback really starts; each idle lets the posted
     * work run before the next step.
     */
    private void playAndStop(BasePlayer player, String url) {
        player.surfaceCreated(surface());
        player.playUrl(url);
        ShadowLooper.idleMainLooper();
        player.stopPlay();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void writesPlayerLog() throws Exception {
        BasePlayer player = new YYPlayer(activity, null);
        assertTrue(player.initPlayerLog(dir.getPath(), "player.log"));
        playAndStop(player, "http://media.example/a%20b.mp4");
        String log = read("player.log");
        assertTrue(log, log.contains("D/YYPlayer: playUrl: http://media.example/a%20b.mp4"));
        // The core's line shows the URL with a traceid query added.
        assertTrue(log, log.contains("playMRL http://media.example/a%20b.mp4?traceid="));
        player.releasePlayer();
        // This message is logged after release, so it must not reach the file the release closed.
        YYPlayerLog.debug(this, "after release");
        assertFalse(read("player.log").contains("after release"));

        // With false as the third argument, the test expects no playMRL line in this log.
        assertTrue(player.initPlayerLog2(dir.getPath(), "nocore.log", false));
        playAndStop(player, "http://media.example/b.mp4");
        player.releasePlayer();
        log = read("nocore.log");
        assertTrue(log, log.contains("playUrl: http://media.example/b.mp4"));
        assertFalse(log, log.contains("playMRL"));

        // A released player collected later leaves the log of the next one open.
        assertTrue(new YYPlayer(activity, null).initPlayerLog(dir.getPath(), "next.log"));
        // The old player is made unreachable, and GC is forced up to 50 times until the weak
        // reference clears; then finalizers run. Any cleanup tied to collecting the player has
        // therefore happened before the next write.
        WeakReference<BasePlayer> released = new WeakReference<BasePlayer>(player);
        player = null;
        for (int i = 0; i < 50 && released.get() != null; i++)
            System.gc();
        System.runFinalization();
        YYPlayerLog.debug(this, "still open");
        YYPlayerLog.flush();
        assertTrue(read("next.log").contains("still open"));
        // Closed so the static writer does not carry over into the next test.
        YYPlayerLog.close();
    }

    @Test
    public void formatsOnlyWithArgumentsAndKeepsLevel() throws Exception {
        YYPlayerLog.LogOptions options = new YYPlayerLog.LogOptions();
        options.buffSizeInBytes = 1024;
        options.logFileName = "levels.log";
        // With ERROR as the level, debug lines stay out of the file.
        options.logLevel = Log.ERROR;
        assertTrue(YYPlayerLog.initialize(dir.getPath(), options));
        YYPlayerLog.debug(this, "debug at 100%");
        YYPlayerLog.error(this, "error at 50% done");
        YYPlayerLog.error(this, "%d items", 3);
        // The 1024-char buffer has room for all three lines, so nothing reaches the file before
        // flush.
        assertEquals("", read("levels.log"));
        YYPlayerLog.flush();
        String log = read("levels.log");
        assertFalse(log.contains("debug at"));
        // "50%" passes untouched because no arguments were given, while "%d items" with 3 is
        // formatted to "3 items".
        assertTrue(log, log.contains("E/LogTest: error at 50% done\n"));
        assertTrue(log.contains("E/LogTest: 3 items\n"));

        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 1100; i++)
            big.append('x');
        // At 1100 chars this line passes the 1024 limit, so it reaches the file without a flush
        // call.
        YYPlayerLog.error(this, big.toString());
        assertTrue(read("levels.log").contains(big));
        YYPlayerLog.close();

        File notADir = new File(dir, "levels.log");
        // A path under a regular file cannot be made a directory, so initialize returns false.
        assertFalse(YYPlayerLog.initialize(new File(notADir, "sub").getPath(), options));
    }
}
