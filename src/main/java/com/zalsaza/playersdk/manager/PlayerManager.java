/*
 * Resolves video play addresses from a remote service and chooses CDN hosts. getVideoInfoById
 * builds a query from the id, token and mode and fetches it asynchronously. It parses the JSON
 * answer into a shared static table of per-quality URLs plus snapshot and raw URLs, then returns
 * the best URL for the requested quality through ICallBack. A second part loads a weighted list of
 * CDN entries into a static field, from local storage or the network via ConfigCDNDBHelper, and
 * picks one at random by percentage. Helpers extract a host from a URL and swap one host for
 * another. All state is static and shared by every caller.
 */
package com.zalsaza.playersdk.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.zalsaza.playersdk.model.VideoUrl;
import com.zalsaza.playersdk.utils.ConfigCDNDBHelper;
import com.zalsaza.playersdk.utils.HttpUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerManager {

    /**
     * 日志名称
     */
    public static final String LOG_NAME = "PlayerManager";

    /**
     * 表示直播模式，请求url时，只是后台转码的rtmp地址
     */
    public static final int LIVE_MODE_URL = 0;

    /**
     * 表示直播模式下，请求cdn url时，会下发下一个主播的视频url
     */
    public static final int LIVE_MODE_URL_NEXT_ANCHOR = 1;

    /**
     * 表示直播模式下，请求cdn url时，会下发当前主播其他清晰度的视频url
     */
    public static final int LIVE_MODE_URL_CURRENT_ANCHOR = 2;

    /**
     * 表示直播模式下，请求cdn url时，会下发下一个点播的视频url
     */
    public static final int LIVE_MODE_URL_NEXT_VIDEO = 3;

    /**
     * 表示点播模式
     */
    public static final int VOD_MODE_URL = -1;

    /**
     * 表示清晰度模式正常
     */
    public static final int QUALITY_NORMAL = 1;

    /**
     * 表示清晰度模式高清
     */
    public static final int QUALITY_HIGH = 2;

    /**
     * 表示清晰度模式超清
     */
    public static final int QUALITY_SUPER = 3;

    /**
     * 表示默认清晰度
     */
    public static final int QUALITY_DEFAULT = QUALITY_NORMAL;
    /**
     * 该SDK支持最大清晰度个数
     */
    public static final int MAX_QUALITY_NUM = 3;
    /**
     * 默认的accessItf参数,不带点号
     */
    public static final String DEFALUT_APPID = "";

    /**
     * cvod点播地址
     */

    private final static String HUAN_JU_YUN_URL = "http://vod.streamhub.example/";

    /**
     * 表示mp4视频类型的字符串
     */
    public static final String VIDEO_MP4 = "mp4";

    /**
     * 表示m3u8视频类型的字符串
     */
    public static final String VIDEO_M3U8 = "m3u8";

    /**
     * 根据cVodId,从后台获取url相关信息
     *
     * @param cvodid
     *            点播唯一标识id
     * @param format
     *            视频类型
     * @param quality
     *            清晰度类型
     * @param mode
     *            直播，点播模式
     * @param token
     *            用于仅播放特定url
     * @param callBack
     *            回调接口
     */
    public static void getVideoInfoById(final String cvodid, final String format , final int quality, final int mode, String appid, String token, final ICallBack callBack) {
        // Clearing before the request means getSnapshotUrl returns an empty string while the
        // answer is pending.
        resetVideoPlayInfo();

        String requestInterface = "vodessence?";
        StringBuilder params = new StringBuilder(requestInterface);
        params.append("vid="+Uri.encode(cvodid));
        params.append("&token="+Uri.encode(token));
        // Any of the four live modes sends mode and appid. Every other value, such as
        // VOD_MODE_URL, sends the video format instead, which parseVideoInfo also uses to pick the
        // JSON layout.
        if(mode == LIVE_MODE_URL || mode == LIVE_MODE_URL_CURRENT_ANCHOR || mode == LIVE_MODE_URL_NEXT_ANCHOR || mode == LIVE_MODE_URL_NEXT_VIDEO){
            params.append("&mode="+mode);
            params.append("&appid="+appid);
        } else{
            params.append("&vformat="+format);
        }
        Log.i(LOG_NAME, "get  video url:" + HUAN_JU_YUN_URL+params);
        HttpUtils.doGetAsyn(HUAN_JU_YUN_URL+params, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // A null or empty answer reaches the caller as null. A non-empty answer that fails
                // to parse still yields a string: the empty originalUrl left by the reset.
                if (result != null && !"".equals(result)) {

                    String url;
                    // The url table is shared, so one answer is read whole before the next.
                    synchronized (PlayerManager.class) {
                        // Cleared again under the lock so the table holds only this answer's URLs,
                        // whatever other requests stored after this one was sent.
                        resetVideoPlayInfo();
                        parseVideoInfo(mode,format,result);

                        url = getPlayUrl(quality);
                    }
                    Log.i(LOG_NAME, "current play url is:" + url);
                    callBack.onRequestComplete(url);
                } else {
                    callBack.onRequestComplete(null);
                }
            }
        });
    }

    /**
     * 存储各个清晰度的视频url
     */
    private static SparseArray<String> videoUrls = new SparseArray<String>();

    /**
     * 存储视频封面图片的url
     */
    private static String snapshotUrl = "";

    /**
     * 存储原始视频的url
     */
    private static String originalUrl = "";

    /**
     * 解析从后台获取到的url相关
     * 
     * @param mode
     * @param format
     * @param strJson
     */
    private static void parseVideoInfo(int mode, String format, String strJson) {

        try {
            JSONObject jsonObject = new JSONObject(strJson);
            // Live answers carry one URL under the m3u8 key, stored as QUALITY_DEFAULT only. VOD
            // answers carry an object of quality_1 to quality_3 entries under the format's key.
            if(mode == LIVE_MODE_URL || mode == LIVE_MODE_URL_CURRENT_ANCHOR || mode == LIVE_MODE_URL_NEXT_ANCHOR || mode == LIVE_MODE_URL_NEXT_VIDEO){
                try {
                    videoUrls.put(QUALITY_DEFAULT, jsonObject.getString(VIDEO_M3U8));
                }  catch (JSONException e) {
                    Log.e(LOG_NAME, "can't get m3u8 url from json object.");
                }
            } else if(VIDEO_MP4.equals(format)){
                try{
                    JSONObject mp4Urls = jsonObject.getJSONObject(VIDEO_MP4);
                    for(int i = QUALITY_NORMAL ; i <= QUALITY_SUPER; i++)
                    {
                        try{
                            videoUrls.put(i, (String) mp4Urls.get("quality_"+i));
                        }catch (JSONException e) {
                            // A missing quality is stored as empty, which getPlayUrl treats as
                            // unset and skips.
                            videoUrls.put(i, "");
                        }

                    }
                }catch (JSONException e) {
                    Log.e(LOG_NAME, "can't get mp4 url list from json object.");
                }


            } else if(VIDEO_M3U8.equals(format)){
                try{
                    JSONObject m3u8Urls = jsonObject.getJSONObject(VIDEO_M3U8);
                    for(int i = QUALITY_NORMAL ; i <= QUALITY_SUPER; i++)
                    {
                        try{
                            videoUrls.put(i, (String) m3u8Urls.get("quality_"+i));
                        }catch (JSONException e) {
                            videoUrls.put(i, "");
                        }

                    }
                }catch (JSONException e) {
                    Log.e(LOG_NAME, "can't get m3u8 url list from json object.");
                }

            }

            // Snapshot and raw URLs are optional, and absent keys leave them empty. For a VOD
            // format other than mp4 or m3u8, the raw URL is the only thing getPlayUrl can return.
            try{
                snapshotUrl = jsonObject.getString("pic");
            }catch (JSONException e) {
                snapshotUrl ="";
            }

            try{
                originalUrl = jsonObject.getString("raw");
            }catch (JSONException e) {
                originalUrl ="";
            }
        } catch (JSONException e) {
            // Invalid JSON leaves everything as reset, so the play URL becomes the empty
            // originalUrl.
            Log.e(LOG_NAME, "get video info from streamhub interface failed");
        }

    }

    /**
     * 获取指定清晰度要播放的url
     * @param quality
     * @return
     */
    private static String getPlayUrl(int quality){
        // Walks down from the requested quality to 1 and returns the first non-empty entry: asking
        // for 3 with only quality_1 set returns quality_1. Qualities above 3 find no entry, so 5
        // in effect starts at 3. A quality of 0 or below skips the loop and falls back to the raw
        // URL.
        String playUrl = "";
        //找到设置了的视频（由高到低）
        for(int i = quality ; i > 0; i--){
            playUrl = videoUrls.get(i);
            if(!TextUtils.isEmpty(playUrl)){
                return playUrl;
            }
        }

        playUrl = originalUrl;

        return playUrl;
    }

    /**
     * 获取视频封面图片的url
     * @return
     */
    public static String getSnapshotUrl(){
        return snapshotUrl;
    }

    /**
     * 重置视频播放的基本信息
     */
    private static synchronized void resetVideoPlayInfo(){
        // Synchronized on the class, the same lock getVideoInfoById's callback takes, so a reset
        // cannot interleave with a parse.
        videoUrls.clear();
        originalUrl = "";
        snapshotUrl = "";
    }

    /**
     * 回调接口
     * 
     * 
     */
    public interface ICallBack {

        /**
         * 完成时回调，当request失败时，会返回null响应
         * 
         * @param result
         *            响应内容
         */
        void onRequestComplete(String result);
    }

    /**********************************CDN环境部分********************************************************************/

    /**保存CDN 视频URL配置列表*/
    private static List<VideoUrl> videoUrlList = null;

    /**
     * Kept so the asynchronous callback can save the fetched list with the context of the latest
     * initCDNvideoUrlAsyn call.
     */
    private static Context mCDNContext = null;

    private final static String GOD_MUSIC_FLAG ="godmusic.";
    private final static String HLS_FLAG ="m3u8";
    /**
     * 获取CDN域名（当前）
     *
     * @param pContext
     * @return
     */
    public static VideoUrl getCDNvideoUrl(Context pContext) {

        // The pick reads videoUrlList as it stands when the init returns. If a network fetch has
        // not completed by then, that is the previous list or null, and a null list yields null.
        initCDNvideoUrlAsyn(pContext);
        return getUrlInRandom(videoUrlList);
    }

    /**
     * 初始化CDN url list 同步阻塞方式
     *
     * @param pContext
     */
    public static void initCDNvideoUrl(Context pContext) {

        // Expired storage is refreshed from the network; otherwise local storage is used, with the
        // network as fallback when it holds nothing. Only a non-null list is saved, and a null
        // network result leaves videoUrlList null.
        boolean isExpired = ConfigCDNDBHelper.isExpired(pContext);
        Log.i(LOG_NAME, "isExpired:" + isExpired);

        if (isExpired) {
            // 实效了的需要从网络重新取，再储存到本地
            videoUrlList = ConfigCDNDBHelper.getVideoUrlListFromNet(pContext);
            if (null != videoUrlList) {
                ConfigCDNDBHelper.saveVideoUrlList(pContext, videoUrlList);
            }
        } else {
            videoUrlList = ConfigCDNDBHelper.getVideoUrlListFromLocal(pContext);
            if (null == videoUrlList) {
                videoUrlList = ConfigCDNDBHelper.getVideoUrlListFromNet(pContext);
                if (null != videoUrlList) {
                    ConfigCDNDBHelper.saveVideoUrlList(pContext, videoUrlList);
                }
            }
        }

    }

    /**
     * 初始化CDN url list 异步方式
     *
     * @param pContext
     */
    public static void initCDNvideoUrlAsyn(Context pContext) {

        mCDNContext = pContext;

        boolean isExpired = ConfigCDNDBHelper.isExpired(pContext);
        Log.i(LOG_NAME, "isExpired:" + isExpired);
        // Makes the same choice as initCDNvideoUrl, but network fetches finish through the
        // callback, which replaces videoUrlList and saves it when non-null.
        if (isExpired) {
            // 实效了的需要从网络重新取，再储存到本地
            ConfigCDNDBHelper.getVideoUrlListFromNetAsyn(pContext, new ConfigCDNDBHelper.IAsynCallBack() {
                @Override
                public void onRequestComplete(List<VideoUrl> list) {
                    videoUrlList = list;
                    Log.i(LOG_NAME, "videoUrlListAsyn:" + videoUrlList);
                    if (null != videoUrlList) {
                        ConfigCDNDBHelper.saveVideoUrlList(mCDNContext, videoUrlList);
                    }
                }
            });
        } else {
            videoUrlList = ConfigCDNDBHelper.getVideoUrlListFromLocal(pContext);
            if (null == videoUrlList) {
                ConfigCDNDBHelper.getVideoUrlListFromNetAsyn(pContext, new ConfigCDNDBHelper.IAsynCallBack() {
                    @Override
                    public void onRequestComplete(List<VideoUrl> list) {
                        videoUrlList = list;
                        Log.i(LOG_NAME, "videoUrlListAsyn:" + videoUrlList);
                        if (null != videoUrlList) {
                            ConfigCDNDBHelper.saveVideoUrlList(mCDNContext, videoUrlList);
                        }
                    }
                });
            }

        }

    }


    /**
     * 根据百分比随机播放器域名
     *
     * @param list
     *            需要判定的列表
     * @return 返回当次命中的对象
     */
    public static VideoUrl getUrlInRandom(List<VideoUrl> list) {

        if(null == list) {
            return null;
        }

        int totalPercentage = 100;

        // Draws n from 1 to 100 and walks the entries, each owning the range (total, total +
        // percentage]. With percentages 30 and 70 and n = 45, the first covers 1 to 30 and misses,
        // and the second covers 31 to 100 and hits.
        int n = 1 + (int) (Math.random() * totalPercentage);
        int total = 0;
        for (VideoUrl url : list) {
            Log.i(LOG_NAME, "random:" + n + "  " + total + " ~ " + (total + url.percentage) + " " + url.percentage);
            // The switch check ignores case. Entries not switched on add nothing to total, so the
            // ranges of the others stay contiguous; if the switched-on percentages sum below n,
            // nothing matches and null is returned.
            if (url._switch.equalsIgnoreCase("on")) {
                boolean hit = ((total < n) & (n <= (total += url.percentage)));
                if (hit) {
                    return url;
                }
            }
        }

        return null;

    }

    /**
     * 判断是否是Godmusic url
     * @param
     * @return
     */
    public static boolean isGodMusic(String url) {
        // Matches when the host contains GOD_MUSIC_FLAG anywhere, including inside a longer label.
        String host = getHostOfUrl(url);
        if(null == host) {
            return false;
        } else {
            return host.contains(GOD_MUSIC_FLAG);
        }
    }

    /**
     * 判断是否是HLS流
     * @param
     * @return
     */
    public static boolean isHLSStream(String url) {
        if(null == url) {
            return false;
        } else {
            // Any occurrence of the marker counts, whether in the path, the query or the
            // extension.
            return url.contains(HLS_FLAG);
        }
    }

    /**
     * 获取url的域名
     * @param url
     * @return
     */
    public static String getHostOfUrl(String url) {
        if(null != url) {
            int pos1 = url.indexOf("://");
            if (-1 != pos1) {
                // scheme://, such as http:// or https://
                int pos2 = url.indexOf('/', pos1 + "://".length());
                if (pos2 > 0 && pos2 < (url.length() - 1)) {
                    return url.substring(pos1 + "://".length(), pos2).toLowerCase();
                }
            } else {
                // google.com/
                int pos2 = url.indexOf('/');
                if (pos2 > 0 && pos2 < (url.length() - 1)) {
                    return url.substring(0, pos2).toLowerCase();
                }
            }
        }
        return "";
    }

    /**
     * 根据传入的orginallUrl,替换域名为newHost,如果newCDN为空代表没有新域名使用
     *
     * @param orginallUrl
     * @param OldHost
     * @param newHost
     * @return
     */
    public static String replaceCDNHost(String orginallUrl, String OldHost, String newHost) {

        // An empty newHost means no replacement. Otherwise every occurrence of OldHost anywhere in
        // the URL is replaced, not just the host part.
        if(TextUtils.isEmpty(newHost)) {
            return orginallUrl;
        } else {

            if (orginallUrl.contains(OldHost)) {
                // 有配CDN域名 就替换
                return orginallUrl.replace(OldHost,newHost);
            } else {
                // 没有CDN域名 不替换
                return orginallUrl;
            }
        }
    }
}
