/*
 * One shared instance copies the text to the clipboard, then starts Taobao's launcher screen in a
 * new task.
 */
package com.ixlarel.mall.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

/**
 * Puts the token text on the clipboard and opens Taobao, which reads it from there.
 */
public class TaoBaoUtils {

    private static TaoBaoUtils taoBaoUtils = new TaoBaoUtils();

    public static TaoBaoUtils getIntence() {
        return taoBaoUtils;
    }

    public void intentTaoKeToKen(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Set before the launch so the text is already there when Taobao reads the clipboard. It
        // replaces whatever the user had copied.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("taokouling", text));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without Taobao installed, startActivity throws ActivityNotFoundException, so callers
        // check isTaoBaoClientAvailable first.
        intent.setPackage(CheckAPPIsInstall.TAOBAO);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
