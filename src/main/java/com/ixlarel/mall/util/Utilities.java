/*
 * Static helpers for the app's own version name and for image-loader display options.
 */
package com.ixlarel.mall.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Utilities {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Yields an empty string if the app's own package cannot be found.
            return "";
        }
    }

    /**
     * Shows res while the picture loads, and in its place when there is none or it fails.
     */
    public static DisplayImageOptions createNoRoundedDisplayImageOptions(int res, boolean cacheMemory, boolean cacheDisk) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(res)
                .showImageForEmptyUri(res)
                .showImageOnFail(res)
                .cacheInMemory(cacheMemory)
                .cacheOnDisk(cacheDisk)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
