package com.zalsaza.playersdk.utils;

import android.content.Context;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves an Iqiyi video: its mobile page runs in mWebView, which catches the page's playlist,
 * and getIqiYi picks the playlist's variant for a definition.
 */
public class Iqiyi {

    private static final String PAGE_URL = "http://m.iqiyi.com/v_%s.html";
    private static final Pattern BANDWIDTH = Pattern.compile("BANDWIDTH=(\\d+)");
    /** Definitions from the lowest bandwidth up; "fhd" and any other take the highest. */
    private static final List<String> DEFINITIONS = Arrays.asList("sd", "hd", "shd");

    public HTML5WebView mWebView;

    public Iqiyi(Context context) {
        mWebView = new HTML5WebView(context);
    }

    public void LoadM3u8Url(String vids) {
        mWebView.loadUrl(String.format(PAGE_URL, vids));
    }

    /**
     * The variant of the master playlist urlm3u for defn, as an absolute URL; urlm3u itself for a
     * media playlist; null when the fetch fails. Blocks on the network.
     */
    public String getIqiYi(String urlm3u, String defn, boolean m3u8) {
        String playlist = HttpUtils.doGet(urlm3u);
        if (playlist == null)
            return null;

        List<Variant> variants = new ArrayList<Variant>();
        String[] lines = playlist.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            Matcher m = BANDWIDTH.matcher(lines[i]);
            if (!lines[i].startsWith("#EXT-X-STREAM-INF") || !m.find())
                continue;
            for (int j = i + 1; j < lines.length; j++) {
                String uri = lines[j].trim();
                if (!uri.isEmpty() && !uri.startsWith("#")) {
                    variants.add(new Variant(Long.parseLong(m.group(1)), uri));
                    break;
                }
            }
        }
        if (variants.isEmpty())
            return urlm3u;

        Collections.sort(variants);
        int rank = DEFINITIONS.indexOf(defn);
        int index = (rank < 0) ? variants.size() - 1 : Math.min(rank, variants.size() - 1);
        try {
            return new URL(new URL(urlm3u), variants.get(index).uri).toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static class Variant implements Comparable<Variant> {
        final long bandwidth;
        final String uri;

        Variant(long bandwidth, String uri) {
            this.bandwidth = bandwidth;
            this.uri = uri;
        }

        @Override
        public int compareTo(Variant other) {
            return Long.compare(bandwidth, other.bandwidth);
        }
    }
}
