/*
 * Each public method picks a target app and hands it to share(), which fills in the text, the
 * pictures and the action and then starts it. QQ, Qzone and Weibo are targeted by package, and
 * WeChat chats and Moments by a named screen. The target must be installed, which
 * CheckAPPIsInstall can check first; otherwise startActivity throws ActivityNotFoundException.
 */
package com.ixlarel.mall.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands the share text and the saved picture files to the chosen app.
 */
public class Share {

    public void shareQQFriend(Context context, String text, List<String> paths) {
        share(context, new Intent().setPackage(CheckAPPIsInstall.QQ), text, paths);
    }

    public void shareQzone(Context context, String text, List<String> paths) {
        share(context, new Intent().setPackage(CheckAPPIsInstall.QQ_ZONE), text, paths);
    }

    public void shareToFriend(Context context, String text, List<String> paths) {
        share(context, new Intent().setComponent(new ComponentName(CheckAPPIsInstall.WECHAT,
                "com.tencent.mm.ui.tools.ShareImgUI")), text, paths);
    }

    /** Moments, WeChat's timeline. */
    public void shareFriends(Context context, String text, List<String> paths) {
        share(context, new Intent().setComponent(new ComponentName(CheckAPPIsInstall.WECHAT,
                "com.tencent.mm.ui.tools.ShareToTimeLineUI")), text, paths);
    }

    public void shareSinaWeBo(Context context, String text, List<String> paths) {
        share(context, new Intent().setPackage(CheckAPPIsInstall.SINA_WEIBO), text, paths);
    }

    private void share(Context context, Intent intent, String text, List<String> paths) {
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (paths.isEmpty()) {
            intent.setAction(Intent.ACTION_SEND).setType("text/plain");
        } else {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String path : paths) {
                uris.add(Uri.fromFile(new File(path)));
            }
            intent.setAction(Intent.ACTION_SEND_MULTIPLE).setType("image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // Needed because the context may not be an activity, and starting from a non-activity
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
