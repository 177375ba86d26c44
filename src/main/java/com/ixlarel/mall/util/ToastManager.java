/*
 * Shows a short toast. The calling thread needs a Looper, normally the main one.
 */
package com.ixlarel.mall.util;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {

    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
