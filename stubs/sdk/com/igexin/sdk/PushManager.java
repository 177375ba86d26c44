/*
 * Stand-in for the Getui push SDK, which no registry serves and whose push cloud is not here.
 * Once initialised it has a client id; sendPayload plays the cloud's part and hands a payload to
 * the app's registered intent service, as the SDK does when a message arrives.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {

    private static PushManager pushManager = new PushManager();
    private String clientId;
    private Class<?> intentService;

    public static PushManager getInstance() {
        return pushManager;
    }

    public void initialize(Context context, Class<?> pushService) {
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        context.startService(new Intent(context, pushService));
    }

    public void registerPushIntentService(Context context, Class<?> intentService) {
        this.intentService = intentService;
    }

    public String getClientid(Context context) {
        return clientId;
    }

    public void sendPayload(Context context, byte[] payload) {
        context.startService(new Intent(context, intentService).putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
    }
}
