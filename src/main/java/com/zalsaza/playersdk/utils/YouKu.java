package com.zalsaza.playersdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves a YouKu video id to its stream URL through the play info service.
 */
public class YouKu {

    private static final String PLAY_INFO_URL = "http://play.youku.com/play/get.json?ct=12&vid=";

    /**
     * For the stream whose stream_type is defn: its m3u8_url, or its first segment's cdn_url
     * when m3u8 is false. Null when the fetch fails or no stream matches. Blocks on the network.
     */
    public String getYouku(String vids, String defn, boolean m3u8) {
        String result = HttpUtils.doGet(PLAY_INFO_URL + vids);
        if (result == null)
            return null;
        try {
            JSONArray streams = new JSONObject(result).getJSONObject("data").getJSONArray("stream");
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                if (defn.equals(stream.optString("stream_type"))) {
                    if (m3u8)
                        return stream.getString("m3u8_url");
                    return stream.getJSONArray("segs").getJSONObject(0).getString("cdn_url");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
