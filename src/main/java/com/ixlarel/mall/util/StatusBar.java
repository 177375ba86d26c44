package com.ixlarel.mall.util;

import android.app.Activity;
import android.widget.TextView;

public class StatusBar {

    private static StatusBar statusBar = new StatusBar();

    public static StatusBar getIntanst(Activity activity) {
        return statusBar;
    }

    /**
     * The height of the system status bar, in pixels; 0 when the system names none.
     */
    public int statusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Bold text, for text shown over a picture.
     */
    public void setTxtPaint(TextView textView) {
        textView.getPaint().setFakeBoldText(true);
    }
}
