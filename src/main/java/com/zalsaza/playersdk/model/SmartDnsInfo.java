/*
 * A mutable holder for DNS measurements of a playback session, grouped by request stage: the M3U8
 * fetch, the redirect request and the final video request. Each stage has a cost, a server and a
 * host, and integer codes and a flag sit beside them. The class has no logic beyond reset: callers
 * fill it through setters and read it back through getters, and init() returns it to its starting
 * state.
 */
package com.zalsaza.playersdk.model;

/**
 * Every field has a getter and a setter. None of them validates or converts, so values come back
 * exactly as they were stored.
 */
public class SmartDnsInfo {
    private boolean getDnsInfoFlag;            //获取智能Dns信息标志
    private long m3u8DnsCost;                  //解析M3U8的dns花费时间
    private long redirectDnsCost;              //重定向请求dns花费时间
    private long dnsCost;                      //最终视频请求dns花费时间

    private String m3u8DnsServer;              //解析M3U8的dnsServer
    private String redirectDnsServer;          //重定向请求dnsServer
    private String dnsServer;                  //最终视频请求dnsServer

    private String m3u8Host;                   //M3U8的host
    private String redirectHost;               //重定向host
    private String host;                       //最终视频请求的host

    private String dnsClient;                  //智能Dns客户端,Android

    /**
     * Like the other int codes, init() sets this to 0; any other value appears only through its
     * setter.
     */
    private int dnsMethod;                     //解析方法
    private int redirectFlag;                  //是否发生302重定向,发生为1，没发生为0
    private int dnsCacheHit;                   //DnsSerer缓存是否命中标识 1为命中，0未命中
    /**
     * Holds whatever int the caller passes to setDnsSuccess; init() sets it to 0.
     */
    private int dnsSuccess;                    //DNS解析是否成功

    /**
     * Delegates to init(), so a new instance and one reset later start from identical values.
     */
    public SmartDnsInfo() {
        init();
    }

    /**
     * Sets booleans to false, numbers to 0 and strings to "" rather than null. String getters
     * therefore return non-null until a caller stores null through a setter. Call it to reuse one
     * instance across sessions.
     */
    public void init() {
        getDnsInfoFlag = false;
        m3u8DnsCost = 0;
        redirectDnsCost = 0;
        dnsCost = 0;
        m3u8DnsServer = "";
        redirectDnsServer = "";
        dnsServer = "";
        m3u8Host = "";
        redirectHost = "";
        host = "";
        dnsClient = "";
        dnsMethod = 0;
        redirectFlag = 0;
        dnsCacheHit = 0;
        dnsSuccess = 0;
    }

    /**
     * Returns false after init() until setGetDnsInfoFlag(true) is called.
     */
    public boolean isGetDnsInfoFlag() {
        return getDnsInfoFlag;
    }

    public void setGetDnsInfoFlag(boolean getDnsInfoFlag) {
        this.getDnsInfoFlag = getDnsInfoFlag;
    }

    public long getDnsCost() {
        return dnsCost;
    }

    /**
     * Any long is stored as given, including negative values; no unit is enforced here.
     */
    public void setDnsCost(long dnsCost) {
        this.dnsCost = dnsCost;
    }

    public void setDnsMethod(int dnsMethod) {
        this.dnsMethod = dnsMethod;
    }

    public int getDnsMethod() {
        return dnsMethod;
    }

    public long getRedirectDnsCost() {
        return redirectDnsCost;
    }

    public void setRedirectDnsCost(long redirectDnsCost) {
        this.redirectDnsCost = redirectDnsCost;
    }

    public long getM3u8DnsCost() {
        return m3u8DnsCost;
    }

    public void setM3u8DnsCost(long m3u8DnsCost) {
        this.m3u8DnsCost = m3u8DnsCost;
    }

    public String getDnsServer() {
        return dnsServer;
    }

    /**
     * Stores the reference as given; null is accepted and then returned by getDnsServer.
     */
    public void setDnsServer(String dnsServer) {
        this.dnsServer = dnsServer;
    }

    public String getRedirectDnsServer() {
        return redirectDnsServer;
    }

    public void setRedirectDnsServer(String redirectDnsServer) {
        this.redirectDnsServer = redirectDnsServer;
    }

    public String getM3u8DnsServer() {
        return m3u8DnsServer;
    }

    public void setM3u8DnsServer(String m3u8DnsServer) {
        this.m3u8DnsServer = m3u8DnsServer;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getRedirectHost() {
        return redirectHost;
    }

    public void setRedirectHost(String redirectHost) {
        this.redirectHost = redirectHost;
    }

    public String getM3u8Host() {
        return m3u8Host;
    }

    public void setM3u8Host(String m3u8Host) {
        this.m3u8Host = m3u8Host;
    }

    public String getDnsClient() {
        return dnsClient;
    }

    public void setDnsClient(String dnsClient) {
        this.dnsClient = dnsClient;
    }

    public int getDnsSuccess() {
        return dnsSuccess;
    }

    public void setDnsSuccess(int dnsSuccess) {
        this.dnsSuccess = dnsSuccess;
    }

    public int getDnsCacheHit() {
        return dnsCacheHit;
    }

    public void setDnsCacheHit(int dnsCacheHit) {
        this.dnsCacheHit = dnsCacheHit;
    }

    public int getRedirectFlag() {
        return redirectFlag;
    }

    public void setRedirectFlag(int redirectFlag) {
        this.redirectFlag = redirectFlag;
    }

}
