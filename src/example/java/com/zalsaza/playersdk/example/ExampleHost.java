/*
 * Runs the example Activity under Robolectric against a local backend server for about three
 * seconds. The backend starts first and the JVM's HTTP proxy properties point at it; only then is
 * the Activity built with its extras. Robolectric never creates the TextureView's surface, so the
 * test calls the view's own listener with a 1280x720 SurfaceTexture. For a "vid" extra, that call
 * is what starts playId.
 */
package com.zalsaza.playersdk.example;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;

import com.zalsaza.stubs.BackendServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The Android host of the example, run by Robolectric: the backend stand-in as HTTP proxy, the
 * Activity with the "url" or "vid" system property as its extra, and its TextureView's surface.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void run() throws Exception {
        BackendServer backend = BackendServer.start(0, "stubs/catalogue.properties");
        // With http.proxyHost and http.proxyPort set, plain http requests made through
        // HttpURLConnection go to the local backend, so the media and catalogue hosts never need
        // to resolve.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class);
        // Only the system properties that are set become extras, so -Durl or -Dvid chooses what
        // plays.
        for (String extra : new String[] { "url", "vid" })
            if (System.getProperty(extra) != null)
                intent.putExtra(extra, System.getProperty(extra));
        // setup drives the Activity through create, start and resume, so onCreate has already
        // called playUrl for a "url" extra.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();

        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The content frame's first child is the FrameLayout from setContentView, and that
        // layout's first child is the TextureView.
        TextureView view = (TextureView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        // Thirty rounds of a 100 ms real sleep plus 100 ms of main-looper time, about three
        // seconds in all, let background requests finish and their posted results run.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        controller.destroy();
        backend.stop();
    }
}
