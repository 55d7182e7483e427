/*
 * Builds the key/value payloads of player analytics reports as StatisContent objects, with one
 * builder each for play start, seek, buffer, stop, failure and active network probing. A single
 * Packet holds the shared state: setCommon and the update methods fill the device and app fields,
 * initPlayerStatistics draws a play id, and getPlayStartContent records the video URL, IP and
 * bitrate that later seek, buffer and stop reports reuse. The expected order is setCommon, then
 * initPlayerStatistics, then getPlayStartContent, then the others; the seek, buffer, stop and
 * active builders return null while no play id exists. Per-request network details arrive in a
 * loosely typed httpStats map and a SmartDnsInfo object, and absent map entries mostly become 0 or
 * an empty string. No builder sends anything; each returns the content to its caller.
 */
package com.zalsaza.playersdk;

import android.content.Context;

import com.zalsaza.playersdk.model.SmartDnsInfo;
import com.yy.hiidostatis.api.StatisContent;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/**
 * One instance tracks one playback session at a time, because the play id, video URL, IP and
 * bitrate live in a single Packet that later reports read back.
 */
public class PlayerStatistics {

    // 运行模式
    public final static int TEST_MODE              = 0;
    /**
     * No code in this class reads these mode constants. The caller picks one and passes it to
     * setCommon, and it is then echoed as the "mode" field of every report.
     */
    public final static int PRODUCTION_MODE        = 1;
    public final static int TEST_MODE_FIRST_BUFFER = 2;//测试first buffer
    public final static int TEST_MODE_SEEK_BUFFER  = 3;//测试seek buffer

    // 事件类型
    private final static int PLAY_EVENT_TYPE_BUFFER      = 1;
    /**
     * These values are written as the "type" field. The buffer, seek, failure and active builders
     * use them directly, while the start builder takes its type from the caller and the stop
     * builder passes the literal 3.
     */
    private final static int PLAY_EVENT_TYPE_SEEK        = 2;
    private final static int PLAY_EVENT_TYPE_DNS_FAIL    = 5;
    private final static int PLAY_EVENT_TYPE_ACTIVE_STAT = 6;

    public final static String ACT = "webplayersdk";

    /**
     * Mutable record shared by all builders. setCommon and the update methods write the device and
     * app fields, initPlayerStatistics writes playid, and getPlayStartContent writes video_url,
     * video_ip and bitrate so that reports built later repeat them without the caller passing them
     * again.
     */
    private class Packet {
        String act;                   // 行为标识
        int    mode;                  // 运行模式
        long   uid;                   // uid
        String playid;                // 点播标识
        int    platform;              // 平台标识
        int    sys;                   // 系统标识
        String sys_ver;               // 系统版
        String model;                 // 手机硬件型号
        String deviceid;              // 设备识别标识
        String appid;                 // appid
        String app_ver;               // 手机应用、插件版本
        String sdk_ver;               // 播放器sdk本地版本号
        String video_url;             // 视频资源url
        String video_ip;              // video ip地址
        String appkey;                // developertoken
        /**
         * Holds 0 until getPlayStartContent runs, then keeps whatever that call derived from
         * httpStats until the next start report.
         */
        int    bitrate;
    }

    /**
     * Created with the instance, so the builders can read fields before setCommon runs. Strings
     * are then null and numbers are 0.
     */
    private Packet packet = new Packet();

    /**
     * May be null. Every builder that reports "network" then writes 0 instead of asking
     * NetworkUtils.
     */
    private Context mContext = null;

    public PlayerStatistics(Context context) {
        mContext = context;
    }

    public void initPlayerStatistics() {
        // Each call draws a fresh random id, so every call starts a new play session for the
        // reports that follow. Until the first call playid is null, and the seek, buffer, stop and
        // active builders return null.
        packet.playid = UUID.randomUUID().toString();
    }

    // 设置公共打点信息
    public void setCommon(int mode, long uid, String sys_ver, String model, String deviceid, String appid, String app_ver, String sdk_ver, String app_key) {
        packet.act = ACT;
        packet.mode = mode;
        packet.uid = uid;
        // platform and sys are fixed to 2 and 0 here, whatever the caller's arguments. No other
        // method changes them.
        packet.platform = 2;
        packet.sys = 0;
        packet.sys_ver = sys_ver;
        packet.model = model;
        packet.deviceid = deviceid;
        packet.appid = appid;
        packet.app_ver = app_ver;
        packet.sdk_ver = sdk_ver;
        packet.appkey = app_key;
    }

    // 设置uid
    public void updateUID(long uid) {
        // Affects only reports built after this call; content objects returned earlier keep the
        // old uid.
        packet.uid = uid;
    }

    // 设置appid
    public void updateAppid(String appid) {
        packet.appid = appid;
    }

    // PLAY_EVENT_TYPE_DNS_FAIL
    public StatisContent getPlayFailContent(String video_url, long play_ts, Map<String, Object> httpStats, SmartDnsInfo smartDnsInfo) {
        StatisContent contnet = new StatisContent();
        // Integer division turns milliseconds into whole seconds, so 12345678 ms becomes 12345 and
        // the remainder is dropped.
        contnet.put("time", System.currentTimeMillis()/1000);
        contnet.put("uid", packet.uid);  
        // Draws its own random id instead of using packet.playid. A failure report therefore works
        // before initPlayerStatistics, but its id never matches the session's other reports.
        contnet.put("playid", UUID.randomUUID().toString());
        contnet.put("mode", packet.mode);
        contnet.put("type", PLAY_EVENT_TYPE_DNS_FAIL);
        contnet.put("appkey", packet.appkey);
        contnet.put("appid", packet.appid);
        contnet.put("deviceid", packet.deviceid);          
        contnet.put("platform", packet.platform);          
        contnet.put("sys", packet.sys);                           
        contnet.put("sys_ver", packet.sys_ver);                     
        contnet.put("app_ver", packet.app_ver);              
        contnet.put("sdk_ver", packet.sdk_ver);            
        contnet.put("video_url", video_url);             
        contnet.put("device", packet.model);        
        contnet.put("play_ts", play_ts);
        // Defaults to 0 when no Context was given, which skips the NetworkUtils lookup.
        int network = 0;
        if (mContext != null)
            network = NetworkUtils.getNetworkType(mContext);
        contnet.put("network", network);
        
        //dns info
        if (smartDnsInfo != null) {
            // When smartDnsInfo is null these four keys are left out entirely. When it is present,
            // a null getter result is written as "".
            contnet.put("dns_client_ip", (smartDnsInfo.getDnsClient() != null) ? smartDnsInfo.getDnsClient() : "");
            contnet.put("dns_server", (smartDnsInfo.getDnsServer() != null) ? smartDnsInfo.getDnsServer() : "");
            contnet.put("m3u8_dns_server", (smartDnsInfo.getM3u8DnsServer() != null) ? smartDnsInfo.getM3u8DnsServer() : "");
            contnet.put("redirect_dns_server", (smartDnsInfo.getRedirectDnsServer() != null) ? smartDnsInfo.getRedirectDnsServer() : "");
        }
        //http info
        if (httpStats != null) {
            // errCode must be stored as an Integer, because the cast to int unboxes it; when it is
            // absent, 30000 is written. The remaining entries are cast to String, so those values
            // must be Strings.
            contnet.put("http_err", (httpStats.get("errCode") != null) ? ((int) httpStats.get("errCode")) : 30000);
            contnet.put("err_reason", (httpStats.get("errReason") != null) ? ((String) httpStats.get("errReason")) : "");
            contnet.put("host", (httpStats.get("host") != null) ? ((String) httpStats.get("host")) : "");
            contnet.put("video_ip", (httpStats.get("videoIP") != null) ? ((String) httpStats.get("videoIP")) : "");
            
            contnet.put("m3u8_host", (httpStats.get("m3u8Host") != null) ? ((String) httpStats.get("m3u8Host")) : "");
            contnet.put("m3u8_ip", (httpStats.get("m3u8IP") != null) ? ((String) httpStats.get("m3u8IP")) : "");
            contnet.put("redirect_host", (httpStats.get("redirectHost") != null) ? ((String) httpStats.get("redirectHost")) : "");
            contnet.put("redirect_ip", (httpStats.get("redirectIP") != null) ? ((String) httpStats.get("redirectIP")) : "");
        }
        return contnet;
    } 
    
    // PLAY_EVENT_START
    public StatisContent getPlayStartContent(int reportType, String video_url, String trace_id, long play_ts, int width, int height, int first_buf_time, int httpServiceTime, Map<String, Object> httpStats, SmartDnsInfo smartDnsInfo) {
        // The first two entries of the returned list become dns1 and dns2. With one server, dns1
        // is set and dns2 stays "". With none, both are "".
        ArrayList<String> dns = NetworkUtils.getActiveDNSAddresses();
        String dns1 = "";
        String dns2 = "";
        if (dns.size() >= 1) {
            dns1 = dns.get(0);
        }
        if (dns.size() >= 2) {
            dns2 = dns.get(1);
        }

        int network = 0;
        if (mContext != null)
            network = NetworkUtils.getNetworkType(mContext);

        // A null URL becomes "" here, and that "" is also stored in packet.video_url for the seek,
        // buffer and stop reports.
        if(video_url == null) {
            video_url = "";
        }

        String videoip = "";
        if(httpStats != null && httpStats.get("videoIP") != null) {
            videoip = (String)httpStats.get("videoIP");
        }
        
        // Packs two flags into one number: an m3u8 cache hit adds 2 and a video cache hit adds 1.
        // Both give 3, only the video hit gives 1, and neither or a missing map gives 0.
        int m3u8CDNHit = 0;
        if (httpStats != null) {
            // The flag values must be Boolean objects for these casts. A missing key counts as no
            // hit.
            if (httpStats.get("m3u8CdnCacheHit") != null && ((Boolean)httpStats.get("m3u8CdnCacheHit") == true)) {
                m3u8CDNHit += 2;
            }
            if (httpStats.get("cdnCacheHit") != null && ((Boolean)httpStats.get("cdnCacheHit") == true)) {
                m3u8CDNHit += 1;
            }
        }
        // Remembered so that the seek, buffer, stop and active reports can repeat the video IP
        // from this start.
        packet.video_ip = videoip;
        StatisContent contnet = new StatisContent();
        contnet.put("time", System.currentTimeMillis()/1000);
        contnet.put("uid", packet.uid);  
        // Unlike the later builders, this one does not check playid. Called before
        // initPlayerStatistics, it writes a null playid.
        contnet.put("playid", packet.playid);
        contnet.put("mode", packet.mode);
        // The event type comes from the caller here, so one builder serves whichever start-like
        // type the caller reports.
        contnet.put("type", reportType);
        contnet.put("appkey", packet.appkey);
        contnet.put("appid", packet.appid);
        contnet.put("deviceid", packet.deviceid);          
        contnet.put("platform", packet.platform);          
        contnet.put("sys", packet.sys);             
        contnet.put("device", packet.model);              
        contnet.put("sys_ver", packet.sys_ver);                     
        contnet.put("app_ver", packet.app_ver);              
        contnet.put("sdk_ver", packet.sdk_ver);              
        // Stored before being written so that the later reports carry the same URL as this start
        // report.
        packet.video_url = video_url;
        contnet.put("video_url", packet.video_url);
        contnet.put("trace_id", trace_id);              
        contnet.put("play_ts", play_ts);
        contnet.put("dns1", dns1);                        
        contnet.put("dns2", dns2);                     
        contnet.put("width", width);                     
        contnet.put("height", height);                      
        contnet.put("network", network);                      
        contnet.put("first_buf_time", first_buf_time);                     
        contnet.put("http_service_time", httpServiceTime);
        // The bitrate value must be a Long, because it is unboxed as long and then narrowed to
        // int. Values beyond the int range wrap, and an absent entry resets the stored bitrate to
        // 0.
        if (httpStats != null && httpStats.get("bitrate") != null) {
            packet.bitrate = (int)((long)httpStats.get("bitrate"));
        } else {
            packet.bitrate = 0;
        }
        contnet.put("bitrate", packet.bitrate);                 
        //dns info
        contnet.put("video_ip", ((httpStats != null && httpStats.get("videoIP") != null) ? ((String) httpStats.get("videoIP")) : ""));
        // smartDnsInfo must be non-null in this method, because its getters are called with no
        // check, unlike getPlayFailContent.
        contnet.put("dns_time", (int)smartDnsInfo.getDnsCost());
        contnet.put("dns_method", smartDnsInfo.getDnsMethod());
        //video http info
        contnet.put("conn_time", ((httpStats != null && httpStats.get("connTime") != null) ? ((Long) httpStats.get("connTime")).intValue() : 0));
        contnet.put("conn_timeout", ((httpStats != null && httpStats.get("connTimeout") != null) ? ((int) httpStats.get("connTimeout")) : 0));
        contnet.put("rtt_time", ((httpStats != null && httpStats.get("rttTime") != null) ? ((Long) httpStats.get("rttTime")).intValue() : 0));
        //m3u8 http info
        contnet.put("m3u8_ip", ((httpStats != null && httpStats.get("m3u8IP") != null) ? ((String) httpStats.get("m3u8IP")) : ""));
        // Unlike the other sizes, this one is written as the Long itself, so the stored type
        // differs between the present (Long) and absent (int 0) cases.
        contnet.put("m3u8_size", ((httpStats != null && httpStats.get("m3u8Size") != null) ? ((Long) httpStats.get("m3u8Size")) : 0));
        contnet.put("m3u8_dns_time", (int)smartDnsInfo.getM3u8DnsCost());
        contnet.put("m3u8_conn_time", ((httpStats != null && httpStats.get("m3u8ConnTime") != null) ? ((Long) httpStats.get("m3u8ConnTime")).intValue() : 0));
        contnet.put("m3u8_conn_timeout", ((httpStats != null && httpStats.get("m3u8ConnTimeout") != null) ? ((int) httpStats.get("m3u8ConnTimeout")) : 0));
        contnet.put("m3u8_rtt_time", ((httpStats != null && httpStats.get("m3u8RttTime") != null) ? ((Long) httpStats.get("m3u8RttTime")).intValue() : 0));
        //redirect
        contnet.put("redirect_flag", smartDnsInfo.getRedirectFlag());
        contnet.put("redirect_url", ((httpStats != null && httpStats.get("redirectURL") != null) ? ((String) httpStats.get("redirectURL")) : ""));
        contnet.put("redirect_ip", ((httpStats != null && httpStats.get("redirectIP") != null) ? ((String) httpStats.get("redirectIP")) : ""));
        contnet.put("redirect_dns_time", (int)smartDnsInfo.getRedirectDnsCost());
        contnet.put("redirect_conn_time", ((httpStats != null && httpStats.get("redirectConnTime") != null) ? ((Long) httpStats.get("redirectConnTime")).intValue() : 0));
        contnet.put("redirect_conn_timeout", ((httpStats != null && httpStats.get("redirectConnTimeout") != null) ? ((int) httpStats.get("redirectConnTimeout")) : 0));
        contnet.put("redirect_rtt_time", ((httpStats != null && httpStats.get("redirectRttTime") != null) ? ((Long) httpStats.get("redirectRttTime")).intValue() : 0));
        //other http info
        contnet.put("m3u8_get_time", ((httpStats != null && httpStats.get("m3u8GetTime") != null) ? ((Long) httpStats.get("m3u8GetTime")).intValue() : 0));
        contnet.put("video_dl_size", ((httpStats != null && httpStats.get("videoDownloadSize") != null) ? ((Long) httpStats.get("videoDownloadSize")).intValue() : 0));
        contnet.put("video_get_time", ((httpStats != null && httpStats.get("videoGetTime") != null) ? ((Long) httpStats.get("videoGetTime")).intValue() : 0));
        //other
        contnet.put("demux_cost", ((httpStats != null && httpStats.get("demuxCost") != null) ? ((Long) httpStats.get("demuxCost")).intValue() : 0));
        contnet.put("probe_cost", ((httpStats != null && httpStats.get("probeCost") != null) ? ((Long) httpStats.get("probeCost")).intValue() : 0));
        contnet.put("total_process_cost", ((httpStats != null && httpStats.get("totalProcessCost") != null) ? ((Long) httpStats.get("totalProcessCost")).intValue() : 0));
        //dns info
        contnet.put("dns_client_ip", (smartDnsInfo.getDnsClient() != null) ? smartDnsInfo.getDnsClient() : "");
        contnet.put("dns_server", smartDnsInfo.getDnsServer());
        contnet.put("m3u8_dns_server", smartDnsInfo.getM3u8DnsServer());
        contnet.put("redirect_dns_server", smartDnsInfo.getRedirectDnsServer());
        contnet.put("host", smartDnsInfo.getHost());
        contnet.put("m3u8_host", smartDnsInfo.getM3u8Host());
        contnet.put("redirect_host", smartDnsInfo.getRedirectHost());
        contnet.put("dns_success", smartDnsInfo.getDnsSuccess());
        contnet.put("dns_cache_hit", smartDnsInfo.getDnsCacheHit());
        // Written last, using the flag sum computed before the content was created.
        contnet.put("cdn_cache_hit", m3u8CDNHit);
        return contnet;
    }

    // PLAY_EVENT_TYPE_SEEK
    public StatisContent getPlaySeekContent(int seek_buf_time, int seek_count, Map<String, Object> httpStats, SmartDnsInfo smartDnsInfo) { 
        // No report is built until initPlayerStatistics has drawn a play id. The caller receives
        // null and must handle it.
        if (packet.playid == null || packet.playid.equals("") == true)
            return null;
        StatisContent contnet = new StatisContent();
        // Seconds since the epoch, narrowed to int. The failure and start builders keep it as a
        // long.
        int time = (int)(System.currentTimeMillis()/1000);
        contnet.put("time", time);            //用户执行该操作的timestamp
        contnet.put("uid", packet.uid);       //用户的uid
        contnet.put("playid", packet.playid); //用户点播段的播放id
        contnet.put("mode", packet.mode);     //模式0表示测试模式，1表示线上模式 
        contnet.put("type", PLAY_EVENT_TYPE_SEEK);
        contnet.put("appkey", packet.appkey);
        contnet.put("appid", packet.appid);
        contnet.put("deviceid", packet.deviceid);
        // Carries the IP remembered by the last start report, or null if none has run since the
        // instance was created.
        contnet.put("video_ip", packet.video_ip);
        contnet.put("platform", packet.platform);          
        contnet.put("sys", packet.sys);                           
        contnet.put("sys_ver", packet.sys_ver);                     
        contnet.put("app_ver", packet.app_ver);              
        contnet.put("sdk_ver", packet.sdk_ver);              
        contnet.put("video_url", packet.video_url);
        // Bitrate comes from the last start report, not from this call's httpStats.
        contnet.put("bitrate", packet.bitrate);
        //seek
        contnet.put("seek_buf_time", seek_buf_time);//拖动seek buf时间
        contnet.put("seek_count", seek_count);//拖动seek次数
        int network = 0;
        if (mContext != null)
            network = NetworkUtils.getNetworkType(mContext);
        contnet.put("network", network);
        int m3u8CDNHit = 0;
        // Same two-flag encoding as in the start report: the m3u8 hit adds 2 and the video hit
        // adds 1.
        if (httpStats != null && httpStats.get("m3u8CdnCacheHit") != null && ((Boolean)httpStats.get("m3u8CdnCacheHit") == true)) {
            m3u8CDNHit += 2;
        }
        if (httpStats != null && httpStats.get("cdnCacheHit") != null && ((Boolean)httpStats.get("cdnCacheHit") == true)) {
            m3u8CDNHit += 1;
        }
        //dns info
        contnet.put("video_ip", ((httpStats != null && httpStats.get("videoIP") != null) ? ((String) httpStats.get("videoIP")) : ""));
        // smartDnsInfo must be non-null here as well; its cost is written without the int cast
        // used in the start report.
        contnet.put("dns_time", smartDnsInfo.getDnsCost());
        contnet.put("dns_method", smartDnsInfo.getDnsMethod());
        //video http info
        contnet.put("conn_time", ((httpStats != null && httpStats.get("connTime") != null) ? ((Long) httpStats.get("connTime")).intValue() : 0));
        contnet.put("conn_timeout", ((httpStats != null && httpStats.get("connTimeout") != null) ? ((int) httpStats.get("connTimeout")) : 0));
        contnet.put("rtt_time", ((httpStats != null && httpStats.get("rttTime") != null) ? ((Long) httpStats.get("rttTime")).intValue() : 0));
        //redirect
        contnet.put("redirect_ip", ((httpStats != null && httpStats.get("redirectIP") != null) ? ((String) httpStats.get("redirectIP")) : ""));
        contnet.put("redirect_dns_time", smartDnsInfo.getRedirectDnsCost());
        contnet.put("redirect_conn_time", ((httpStats != null && httpStats.get("redirectConnTime") != null) ? ((Long) httpStats.get("redirectConnTime")).intValue() : 0));
        contnet.put("redirect_conn_timeout", ((httpStats != null && httpStats.get("redirectConnTimeout") != null) ? ((int) httpStats.get("redirectConnTimeout")) : 0));
        contnet.put("redirect_rtt_time", ((httpStats != null && httpStats.get("redirectRttTime") != null) ? ((Long) httpStats.get("redirectRttTime")).intValue() : 0));
        //other http info
        contnet.put("video_dl_size", ((httpStats != null && httpStats.get("videoDownloadSize") != null) ? ((Long) httpStats.get("videoDownloadSize")).intValue() : 0));
        contnet.put("video_get_time", ((httpStats != null && httpStats.get("videoGetTime") != null) ? ((Long) httpStats.get("videoGetTime")).intValue() : 0));
        //dns info
        contnet.put("dns_client_ip", (smartDnsInfo.getDnsClient() != null) ? smartDnsInfo.getDnsClient() : "");
        contnet.put("dns_server", smartDnsInfo.getDnsServer());
        contnet.put("m3u8_dns_server", smartDnsInfo.getM3u8DnsServer());
        contnet.put("redirect_dns_server", smartDnsInfo.getRedirectDnsServer());
        contnet.put("host", smartDnsInfo.getHost());
        contnet.put("m3u8_host", smartDnsInfo.getM3u8Host());
        contnet.put("redirect_host", smartDnsInfo.getRedirectHost());
        contnet.put("dns_success", smartDnsInfo.getDnsSuccess());
        contnet.put("dns_cache_hit", smartDnsInfo.getDnsCacheHit());
        contnet.put("cdn_cache_hit", m3u8CDNHit);
        return contnet;
    }

    // PLAY_EVENT_TYPE_BUFFER
    public StatisContent getPlayBufferContent(int buf_time, int buf_count, int readBytes, int playedAbuffers, int displayedPictures, int demuxReadBytes, int decodedAudio, int decodedVideo,
                                                long videotime, String playpos, Map<String, Object> httpStats, SmartDnsInfo smartDnsInfo) {
        // Returns null before initPlayerStatistics, like the seek builder.
        if (packet.playid == null || packet.playid.equals("") == true)
            return null;
        StatisContent contnet = new StatisContent();
        int time = (int)(System.currentTimeMillis()/1000);
        contnet.put("time", time);            //用户执行该操作的timestamp
        contnet.put("uid", packet.uid);       //用户的uid
        contnet.put("playid", packet.playid); //用户点播段的播放id
        contnet.put("mode", packet.mode);     //模式0表示测试模式，1表示线上模式 
        contnet.put("type", PLAY_EVENT_TYPE_BUFFER);
        contnet.put("appkey", packet.appkey);
        contnet.put("appid", packet.appid);
        contnet.put("deviceid", packet.deviceid);
        contnet.put("video_ip", packet.video_ip);
        contnet.put("platform", packet.platform);          
        contnet.put("sys", packet.sys);                           
        contnet.put("sys_ver", packet.sys_ver);                     
        contnet.put("app_ver", packet.app_ver);              
        contnet.put("sdk_ver", packet.sdk_ver);              
        //buffer
        contnet.put("buf_time", buf_time);//缓冲buffer时间
        contnet.put("buf_count", buf_count);//缓冲次数
        // URL and bitrate are taken from packet, so they reflect the most recent start report.
        contnet.put("video_url", packet.video_url);
        contnet.put("bitrate", packet.bitrate);
        //网络状况
        int network = 0;
        if(mContext != null)
            network = NetworkUtils.getNetworkType(mContext);
        // Uses the same Context rule as the other builders: no Context gives 0.
        contnet.put("network", network);//网络状态
        int m3u8CDNHit = 0;
        if (httpStats != null && httpStats.get("m3u8CdnCacheHit") != null && ((Boolean)httpStats.get("m3u8CdnCacheHit") == true)) {
            m3u8CDNHit += 2;
        }
        if (httpStats != null && httpStats.get("cdnCacheHit") != null && ((Boolean)httpStats.get("cdnCacheHit") == true)) {
            m3u8CDNHit += 1;
        }
        //dns info
        contnet.put("video_ip", ((httpStats != null && httpStats.get("videoIP") != null) ? ((String) httpStats.get("videoIP")) : ""));
        // Requires a non-null smartDnsInfo; the httpStats lookups below use the same defaults as
        // the seek report.
        contnet.put("dns_time", smartDnsInfo.getDnsCost());
        contnet.put("dns_method", smartDnsInfo.getDnsMethod());
        //video http info
        contnet.put("conn_time", ((httpStats != null && httpStats.get("connTime") != null) ? ((Long) httpStats.get("connTime")).intValue() : 0));
        contnet.put("conn_timeout", ((httpStats != null && httpStats.get("connTimeout") != null) ? ((int) httpStats.get("connTimeout")) : 0));
        contnet.put("rtt_time", ((httpStats != null && httpStats.get("rttTime") != null) ? ((Long) httpStats.get("rttTime")).intValue() : 0));
        //redirect
        contnet.put("redirect_ip", ((httpStats != null && httpStats.get("redirectIP") != null) ? ((String) httpStats.get("redirectIP")) : ""));
        contnet.put("redirect_dns_time", smartDnsInfo.getRedirectDnsCost());
        contnet.put("redirect_conn_time", ((httpStats != null && httpStats.get("redirectConnTime") != null) ? ((Long) httpStats.get("redirectConnTime")).intValue() : 0));
        contnet.put("redirect_conn_timeout", ((httpStats != null && httpStats.get("redirectConnTimeout") != null) ? ((int) httpStats.get("redirectConnTimeout")) : 0));
        contnet.put("redirect_rtt_time", ((httpStats != null && httpStats.get("redirectRttTime") != null) ? ((Long) httpStats.get("redirectRttTime")).intValue() : 0));
        //other http info
        contnet.put("video_dl_size", ((httpStats != null && httpStats.get("videoDownloadSize") != null) ? ((Long) httpStats.get("videoDownloadSize")).intValue() : 0));
        contnet.put("video_get_time", ((httpStats != null && httpStats.get("videoGetTime") != null) ? ((Long) httpStats.get("videoGetTime")).intValue() : 0));
        //dns info
        contnet.put("dns_client_ip", (smartDnsInfo.getDnsClient() != null) ? smartDnsInfo.getDnsClient() : "");
        contnet.put("dns_server", smartDnsInfo.getDnsServer());
        contnet.put("m3u8_dns_server", smartDnsInfo.getM3u8DnsServer());
        contnet.put("redirect_dns_server", smartDnsInfo.getRedirectDnsServer());
        contnet.put("host", smartDnsInfo.getHost());
        contnet.put("m3u8_host", smartDnsInfo.getM3u8Host());
        contnet.put("redirect_host", smartDnsInfo.getRedirectHost());
        contnet.put("dns_success", smartDnsInfo.getDnsSuccess());
        contnet.put("dns_cache_hit", smartDnsInfo.getDnsCacheHit());
        contnet.put("cdn_cache_hit", m3u8CDNHit);
        // The play position is passed through as the caller's string and is not parsed, while the
        // video length keeps its long type.
        contnet.put("buffer_positon", playpos);//当前播放位置
        contnet.put("video_length", videotime);//视频时长
        contnet.put("read_bytes", readBytes);//缓冲满时读到的数据量
        contnet.put("played_audio", playedAbuffers);//audiotrack中played多少个buff
        contnet.put("displayed_video", displayedPictures);//display了多少帧
        contnet.put("demux_read_bytes", demuxReadBytes);//demux中缓冲满时读到的数据量
        contnet.put("decode_audio", decodedAudio);//解码了多少帧音频
        contnet.put("decode_video", decodedVideo);//解码了多少帧视频
        return contnet;
    }
    // 播放停止
    public StatisContent getPlayStopContent(String video_url, int seek_buf_time, int seek_count, int buf_time, int buf_count, int play_time, int http_err, int dl_complete) {
        // Delegates with event type 3. The shared builder takes the type as a parameter, so a
        // different value yields the same fields under another type.
        return getPlayPauseorStopContent(video_url, seek_buf_time, seek_count, buf_time, buf_count, play_time, http_err, dl_complete, 3);
    }
    /**
     * Builds the end-of-play summary from caller totals plus the packet fields. It reads no
     * httpStats, SmartDnsInfo or network type.
     */
    private StatisContent getPlayPauseorStopContent(String video_url, int seek_buf_time, int seek_count, int buf_time, int buf_count, int play_time, int http_err, int dl_complete, int type) {
        // Without a play id there is no session to summarise, so null is returned.
        if(packet.playid == null || packet.playid.equals("") == true) {
            return null;
        }

        StatisContent contnet = new StatisContent();
        int time = (int)(System.currentTimeMillis()/1000);
        contnet.put("time",time);               //用户执行该操作的timestamp
        contnet.put("uid", packet.uid);         //用户的uid
        contnet.put("playid", packet.playid);   //用户点播段的播放id
        contnet.put("mode", packet.mode);       //模式0表示测试模式，1表示线上模式
        // Taken from the argument, which is 3 for the stop builder.
        contnet.put("type", type);
        contnet.put("appkey", packet.appkey);
        contnet.put("appid", packet.appid);
        contnet.put("deviceid", packet.deviceid);
        contnet.put("video_ip", packet.video_ip);
        //平台信息
        contnet.put("platform", packet.platform);
        contnet.put("sys", packet.sys);
        contnet.put("sys_ver", packet.sys_ver);
        contnet.put("app_ver", packet.app_ver);
        contnet.put("sdk_ver", packet.sdk_ver);
        // The URL stored by the last start report, so stop needs no URL of its own. The video_url
        // argument is not read.
        contnet.put("video_url", packet.video_url);

        contnet.put("bitrate", packet.bitrate);
        //seek
        contnet.put("seek_buf_time", seek_buf_time);
        contnet.put("seek_count", seek_count);
        //buffer
        contnet.put("buf_time", buf_time);
        contnet.put("buf_count", buf_count);
        //播放时长等
        contnet.put("play_time", play_time);//播放时长
        //error info
        contnet.put("http_err", http_err);
        contnet.put("dl_complete", dl_complete);

        return contnet;
    }

    // PLAY_EVENT_TYPE_ACTIVE_STAT
    public StatisContent getPlayActiveContent(int videoIPDelay, int videoIPJitter, int videoIPPacketloss, 
                                              String testIP1, int testIP1Delay, int testIP1Jitter, int testIP1Packetloss, 
                                              String testIP2, int testIP2Delay, int testIP2Jitter, int testIP2Packetloss)
    {
        // Needs a play id like the other session reports, so it returns null before
        // initPlayerStatistics.
        if(packet.playid == null || packet.playid.equals("") == true)
            return null;

        StatisContent contnet = new StatisContent();
        int time = (int)(System.currentTimeMillis()/1000);
        contnet.put("time", time);            //用户执行该操作的timestamp
        contnet.put("uid", packet.uid);       //用户的uid
        contnet.put("playid", packet.playid); //用户点播段的播放id
        contnet.put("mode", packet.mode);     //模式0表示测试模式，1表示线上模式 
        // Uses the named constant for active statistics, not a caller-supplied type.
        contnet.put("type", PlayerStatistics.PLAY_EVENT_TYPE_ACTIVE_STAT);
        contnet.put("appkey", packet.appkey);
        contnet.put("appid", packet.appid);
        contnet.put("deviceid", packet.deviceid);
        // The video IP comes from the last start report, whichever IP the probing measured.
        contnet.put("video_ip", packet.video_ip);
        //平台信息
        contnet.put("platform", packet.platform);          
        contnet.put("sys", packet.sys);                           
        contnet.put("sys_ver", packet.sys_ver);                     
        contnet.put("app_ver", packet.app_ver);              
        contnet.put("sdk_ver", packet.sdk_ver);              
        //统计内容
        contnet.put("videoip_delay", videoIPDelay);        //视频IP平均延时
        contnet.put("videoip_jitter", videoIPJitter);      //视频IP平均抖动
        contnet.put("videoip_packetloss", videoIPPacketloss); //视频IP平均丢包率
        // Test IPs are written as given, including null, since no check replaces them.
        contnet.put("testip1", testIP1);                      //测试IP1
        contnet.put("testip1_delay", testIP1Delay);        //测试IP1延时
        contnet.put("testip1_jitter", testIP1Jitter);      //测试IP1抖动
        contnet.put("testip1_packetloss", testIP1Packetloss); //测试IP1丢包率
        contnet.put("testip2", testIP2);                      //测试IP2
        contnet.put("testip2_delay", testIP2Delay);        //测试IP2延时
        contnet.put("testip2_jitter", testIP2Jitter);      //测试IP2抖动
        contnet.put("testip2_packetloss", testIP2Packetloss); //测试IP2丢包率
        return contnet;
    }

    // 获取当前播放的playid
    public String getCurrentPlayId() {
        // Returns null before the first initPlayerStatistics call and a new value after each later
        // call. The id used by failure reports is never returned here.
        return packet.playid;
    }
}
