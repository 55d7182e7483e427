/*
 * Reports on the device's network. getNetworkType reads the active connection from
 * ConnectivityManager and folds its type and mobile subtype into one small code.
 * getActiveDNSAddresses reads the DNS server properties through reflection on the hidden
 * SystemProperties class. The two methods share no state.
 */
package com.zalsaza.playersdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class NetworkUtils {

    /**
     * 0 no network, 1 Wi-Fi, 2 / 3 / 4 mobile 2G / 3G / 4G, 5 anything else.
     */
    public static int getNetworkType(Context context) {
        // A missing ConnectivityManager is treated the same as having no active network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected())
            return 0;
        // Wi-Fi is checked before mobile; any other connected type, such as Ethernet, falls
        // through to 5.
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return 1;
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // A mobile subtype not listed here, including NETWORK_TYPE_UNKNOWN, leaves the switch
            // and gives 5, not a mobile code.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return 3;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 4;
            }
        }
        return 5;
    }

    /**
     * The DNS servers of the system properties net.dns1 to net.dns4, empty ones left out.
     */
    public static ArrayList<String> getActiveDNSAddresses() {
        ArrayList<String> servers = new ArrayList<String>();
        try {
            // SystemProperties is not public API, so it is reached by reflection. A failure at any
            // step is printed and the servers gathered before it are returned, an empty list if
            // the lookup itself failed.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            for (int i = 1; i <= 4; i++) {
                String server = (String) get.invoke(null, "net.dns" + i);
                // Unset properties come back empty and are skipped, e.g. an empty net.dns1 with
                // net.dns2 set gives a one-element list.
                if (server != null && !server.isEmpty())
                    servers.add(server);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return servers;
    }
}
