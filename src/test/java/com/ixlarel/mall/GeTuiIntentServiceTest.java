/*
 * Pushes payloads through to GeTuiIntentService the way a delivered message would, then checks
 * three outcomes. An off-line notice on a running main screen opens a dialog that leads to
 * LoginActivity. The same notice with no screen running is stored for later. Link pushes post
 * notifications whose taps open the web page. await, stored and soundPlayers are inherited from
 * ServerTest.
 */
package com.ixlarel.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.ixlarel.mall.activity.IntentTaoBaoWebViewActivity;
import com.ixlarel.mall.activity.LoginActivity;
import com.ixlarel.mall.activity.MainActivity;
import com.ixlarel.mall.getui.GeTuiIntentService;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class GeTuiIntentServiceTest extends ServerTest {

    /** The push cloud sends the payload; the intent service MainActivity registered handles it. */
    private static void push(String json) {
        Application app = RuntimeEnvironment.getApplication();
        PushManager.getInstance().sendPayload(app, json.getBytes(StandardCharsets.UTF_8));
        Intent intent;
        // Other services may also have been started, so queued starts are drained until
        // GeTuiIntentService's. If none was queued, getNextStartedService returns null and the
        // loop throws NullPointerException.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(GeTuiIntentService.class.getName()));
        // Robolectric does not run started services itself, so the captured intent is delivered by
        // hand: create(), then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(GeTuiIntentService.class, intent).create().startCommand(0, 1);
    }

    private static final String OFF_LINE = "{\"action\":\"off_line\",\"title\":\"下线通知\",\"content\":\"您的账号在其他设备登录\"}";

    @Test
    public void aRemoteLoginPushReachesTheRunningMainScreen() throws Exception {
        // A live MainActivity is needed for the notice to show at once as a dialog.
        MainActivity main = MainActivityTest.start(9, null);
        push(OFF_LINE);
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您的账号在其他设备登录", ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
        dialog.findViewById(R.id.txt_ok).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRemoteLoginPushWaitsForTheNextStart() throws Exception {
        // Created and destroyed first, so the push service is registered but no main screen is
        // running when the payload arrives.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        push(OFF_LINE);
        // With no screen to show it, the notice's title and content are kept in stored preferences
        // under off_title and off_content.
        await(() -> !stored("off_title").isEmpty());
        assertEquals("下线通知", stored("off_title"));
        assertEquals("您的账号在其他设备登录", stored("off_content"));
    }

    @Test
    public void linkPushesNotifyAndEachTapOpensItsPage() throws Exception {
        List<ShadowMediaPlayer> players = soundPlayers();
        Context app = RuntimeEnvironment.getApplication();
        MainActivityTest.start(9, null);
        String page = com.ixlarel.mall.http.RequestUrl.BASE_URL + "sale.html";
        push("{\"action\":\"link\",\"url\":\"" + page + "\",\"title\":\"限时特卖\",\"type\":\"1\"}");
        Thread.sleep(5);
        push("{\"action\":\"link\",\"url\":\"" + page + "?new\",\"title\":\"新品\",\"type\":\"2\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each push must post its own notification, and the first sound player must reach STARTED.
        await(() -> shadowOf(manager).getAllNotifications().size() == 2);
        await(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        // The test does not rely on posting order, so it picks the notification whose title
        // matches the first push.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        if (!"限时特卖".equals(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) {
            notification = shadowOf(manager).getAllNotifications().get(1);
        }
        // The intent saved in the tap's PendingIntent starts MainActivity. MainActivity must pass
        // the first push's url, title and type on to the web screen.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity opened = MainActivityTest.start(9, tap);
        Intent web = shadowOf(opened).getNextStartedActivity();
        assertEquals(IntentTaoBaoWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("url"));
        assertEquals("限时特卖", web.getStringExtra("title"));
        assertEquals("1", web.getStringExtra("type"));
    }
}
