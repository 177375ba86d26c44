/*
 * Receives the push SDK's message payloads, decodes them as UTF-8 JSON and acts on the action
 * field. Any other or missing action does nothing, since optString gives an empty string. Whether
 * MainActivity is running decides two things: whether an off-line notice is delivered now by local
 * broadcast or stored, and whether a link also plays a sound. A payload that isn't JSON is logged
 * and dropped.
 */
package com.ixlarel.mall.getui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.igexin.sdk.GTIntentService;
import com.ixlarel.mall.MyApplication;
import com.ixlarel.mall.R;
import com.ixlarel.mall.activity.MainActivity;
import com.ixlarel.mall.util.SharedPreferencesUtil;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the pushed messages, JSON objects with an action:
 * "off_line" (title, content): the account was logged in elsewhere; MainActivity tells the user,
 * now if it runs, else at its next start.
 * "link" (url, title, type): a notification whose tap opens the page through MainActivity.
 */
public class GeTuiIntentService extends GTIntentService {

    @Override
    public void onReceiveMessageData(Context context, byte[] payload) {
        try {
            JSONObject json = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            MainActivity mainActivity = MyApplication.getInstance().getMainActivity();
            // The held reference can outlive the screen, so a finishing or destroyed activity
            // counts as not running.
            boolean mainRuns = mainActivity != null && !mainActivity.isFinishing() && !mainActivity.isDestroyed();
            String title = json.optString("title");
            if (json.optString("action").equals("off_line")) {
                String content = json.optString("content");
                if (mainRuns) {
                    // Sent only inside the app, with MainActivity's class name as the action and
                    // key set to main.
                    Intent intent = new Intent(MainActivity.class.getName());
                    intent.putExtra("key", "main");
                    intent.putExtra("title", title);
                    intent.putExtra("content", content);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    SharedPreferencesUtil.getIntanst().set(context, "off_content", content);
                    SharedPreferencesUtil.getIntanst().set(context, "off_title", title);
                }
            } else if (json.optString("action").equals("link")) {
                Bundle bundle = new Bundle();
                bundle.putString("url", json.optString("url"));
                bundle.putString("title", title);
                bundle.putString("type", json.optString("type"));
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("gt_notice", bundle);
                // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP brings
                // an existing MainActivity forward by closing the screens above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // One value serves as both the PendingIntent request code and the notification id.
                // A link arriving at a different millisecond therefore gets its own notification
                // and its own extras, instead of FLAG_UPDATE_CURRENT rewriting an earlier one. The
                // millisecond clock is cut to int.
                int id = (int) System.currentTimeMillis();
                PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Notification notification = new Notification.Builder(context)
                        .setSmallIcon(R.mipmap.ic_default)
                        .setContentTitle(title)
                        .setContentText(json.optString("url"))
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(id, notification);
                // The notification shows either way; the sound plays only while MainActivity runs.
                if (mainRuns) {
                    mainActivity.playSound();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
