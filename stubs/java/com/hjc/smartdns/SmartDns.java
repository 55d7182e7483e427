/*
 * Stand-in for the HTTP DNS library (com.hjc.smartdns), which no registry serves: it keeps the
 * settings it is given and resolves nothing.
 */
package com.hjc.smartdns;

public class SmartDns {
    public static boolean defaultHttpDnsAddr;
    public static long dnsCacheExpireTimeMs;

    public static void setDefaultHttpDnsAddr(boolean value) {
        defaultHttpDnsAddr = value;
    }

    public static void setDnsCacheExpireTimeMs(long value) {
        dnsCacheExpireTimeMs = value;
    }
}
