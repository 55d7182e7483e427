package com.zalsaza.playersdk.utils;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView in which an HTML5 page's player runs. The first resource it loads whose URL contains
 * ".m3u8" is handed to the VideoUrlGet.
 */
public class HTML5WebView extends WebView {

    public interface VideoUrlGet {
        void videoUrl(String url);
    }

    private VideoUrlGet mGetUrl = null;
    private boolean mUrlGot = false;

    public HTML5WebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                if (!mUrlGot && mGetUrl != null && url.contains(".m3u8")) {
                    mUrlGot = true;
                    mGetUrl.videoUrl(url);
                }
            }
        });
    }

    public void setGetUrl(VideoUrlGet getUrl) {
        mGetUrl = getUrl;
    }
}
