/*
 * Stand-in for the statistics service's reporter (com.yy.hiidostatis.defs). It sends nothing over
 * the network: each report is written as one logcat line, tag "StatisAPI".
 */
package com.yy.hiidostatis.defs;

import android.content.Context;
import android.util.Log;

import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.api.StatisOption;

public class StatisAPI {
    private static final String TAG = "StatisAPI";

    public void init(Context context, StatisOption option) {
    }

    public void reportStatisticContent(String act, StatisContent content, boolean realTime, boolean retry) {
        Log.i(TAG, act + " " + content);
    }
}
