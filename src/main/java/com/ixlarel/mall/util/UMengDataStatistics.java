/*
 * One shared instance passes an event id and its string attributes straight to
 * MobclickAgent.onEvent, adding nothing of its own.
 */
package com.ixlarel.mall.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Counts an event with its values in the analytics.
 */
public class UMengDataStatistics {

    private static UMengDataStatistics uMengDataStatistics = new UMengDataStatistics();

    public static UMengDataStatistics getIntanst() {
        return uMengDataStatistics;
    }

    public void DataStatistics(Context context, String eventId, Map<String, String> map) {
        MobclickAgent.onEvent(context, eventId, map);
    }
}
