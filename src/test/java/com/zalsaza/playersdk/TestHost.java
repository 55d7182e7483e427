package com.zalsaza.playersdk;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;

import com.zalsaza.stubs.BackendServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.media.playercore.EventHandler;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The host's part in the tests: the Activity, the surface, the core's events, the backend. */
final class TestHost {
    private static BackendServer backend;

    static void startBackend() throws Exception {
        if (backend == null)
            backend = BackendServer.start(0, "stubs/catalogue.properties");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
    }

    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static Surface surface() {
        return new Surface(new SurfaceTexture(0));
    }

    static void event(int event, Bundle data) {
        EventHandler.getInstance().callback(event, data);
        ShadowLooper.idleMainLooper();
    }

    static void event(int event) {
        event(event, new Bundle());
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 500)
                fail("timed out");
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Records each message the player sends as "TYPE" or "TYPE param1 param2". */
    static class Messages implements BasePlayer.OnMessageListener {
        final List<String> all = Collections.synchronizedList(new ArrayList<String>());

        public void handleMsg(BasePlayer.MsgParams params) {
            all.add(params.type + " " + params.param1 + " " + params.param2);
        }

        boolean has(int type) {
            synchronized (all) {
                for (String m : all)
                    if (m.startsWith(type + " "))
                        return true;
            }
            return false;
        }

        String last() {
            return all.isEmpty() ? "" : all.get(all.size() - 1);
        }

        int lastType() {
            return Integer.parseInt(last().split(" ")[0]);
        }
    }
}
