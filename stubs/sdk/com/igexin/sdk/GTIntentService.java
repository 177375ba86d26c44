/*
 * Stand-in for the Getui push SDK's base of the app's message handler (see PushManager): each
 * message's payload reaches onReceiveMessageData on the service's worker thread.
 */
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GTIntentService extends IntentService {

    static final String EXTRA_PAYLOAD = "payload";

    public GTIntentService() {
        super("GTIntentService");
    }

    public abstract void onReceiveMessageData(Context context, byte[] payload);

    @Override
    protected void onHandleIntent(Intent intent) {
        onReceiveMessageData(this, intent.getByteArrayExtra(EXTRA_PAYLOAD));
    }
}
