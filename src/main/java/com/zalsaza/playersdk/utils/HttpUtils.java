/*
 * Fetches a URL's body as text. doGet does a blocking GET with 5-second connect and read timeouts
 * and returns null for any failure. doGetAsyn runs that same call on a new thread per request and
 * hands its result to the callback on that thread.
 */
package com.zalsaza.playersdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private static final int TIMEOUT_MS = 5000;

    public interface CallBack {
        void onRequestComplete(String result);
    }

    /**
     * Runs doGet on a new thread and hands its result, null on failure, to callBack.
     */
    public static void doGetAsyn(final String url, final CallBack callBack) {
        // Each call starts its own thread, and the callback runs on it, not on the caller's
        // thread, so UI work has to be posted back.
        new Thread() {
            @Override
            public void run() {
                String result = doGet(url);
                if (callBack != null)
                    callBack.onRequestComplete(result);
            }
        }.start();
    }

    /**
     * The body as UTF-8 text, or null on any failure or an answer other than 200.
     */
    public static String doGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            // Both limits apply to single waits, not to the whole request, so a slow trickling
            // body can take longer than five seconds.
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("GET");
            // Any status other than 200, including 204 or 206, gives null without reading the
            // body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1)
                bos.write(buf, 0, len);
            is.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return new String(bos.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // disconnect runs on every path, including the early return for a status other than
            // 200.
            if (conn != null)
                conn.disconnect();
        }
    }
}
