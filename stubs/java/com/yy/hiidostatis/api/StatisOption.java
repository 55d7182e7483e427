/*
 * Stand-in for the statistics service's options (com.yy.hiidostatis.api).
 */
package com.yy.hiidostatis.api;

public class StatisOption {
    private String appkey;
    private String from;

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
