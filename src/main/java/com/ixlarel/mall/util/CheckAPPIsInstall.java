/*
 * Answers whether an app is present by asking the package manager for its package name. Each
 * public check delegates to isInstalled with one of these constants, which Share and TaoBaoUtils
 * also use as intent targets.
 */
package com.ixlarel.mall.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the apps the goods can be shared to, or bought in, are installed.
 */
public class CheckAPPIsInstall {

    public static final String QQ = "com.tencent.mobileqq";
    public static final String QQ_ZONE = "com.qzone";
    public static final String WECHAT = "com.tencent.mm";
    public static final String SINA_WEIBO = "com.sina.weibo";
    public static final String TAOBAO = "com.taobao.taobao";

    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, QQ);
    }

    public static boolean isQQZone(Context context) {
        return isInstalled(context, QQ_ZONE);
    }

    public static boolean isWechat_Available(Context context) {
        return isInstalled(context, WECHAT);
    }

    public static boolean isSinaWeBo(Context context) {
        return isInstalled(context, SINA_WEIBO);
    }

    public static boolean isTaoBaoClientAvailable(Context context) {
        return isInstalled(context, TAOBAO);
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that is turned into
     * false. Flags of 0 ask for no extra package details.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
