/*
 * Each getInstance call builds a new wrapper around the context. The width is read fresh from the
 * display metrics, so it follows rotation.
 */
package com.ixlarel.mall.util;

import android.content.Context;

public class ScreenUtil {

    private Context context;

    private ScreenUtil(Context context) {
        this.context = context;
    }

    public static ScreenUtil getInstance(Context context) {
        return new ScreenUtil(context);
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
