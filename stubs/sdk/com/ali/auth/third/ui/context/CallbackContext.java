/*
 * Stand-in for the Alibaba sign-in SDK's result hook, which no registry serves: that SDK starts
 * no screen here, so no result is its own.
 */
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
