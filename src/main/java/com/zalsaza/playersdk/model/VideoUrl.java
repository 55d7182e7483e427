package com.zalsaza.playersdk.model;

import java.io.Serializable;

/**
 * One entry of the CDN list: its name, host, appid, share in percent and switch ("on" or "off").
 */
public class VideoUrl implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String host;
    public String appid;
    public int percentage;
    public String _switch;
}
