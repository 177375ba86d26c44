/*
 * Base for these Robolectric tests. Before each test it starts a fresh MallServer on the port
 * taken from RequestUrl.BASE_URL, drops the shared LocalBroadcastManager and records exceptions
 * from worker threads. After the test it stops the server and fails the test with the first
 * recorded crash. The static helpers open screens, log in, read preferences, prepare sound
 * playback and wait with await, which pumps the main looper in step with real time.
 */
package com.ixlarel.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import com.ixlarel.mall.activity.LoginActivity;
import com.ixlarel.mall.http.RequestUrl;
import com.ixlarel.mall.util.SharedPreferencesUtil;

import stubserver.MallServer;

/**
 * Runs each test against a fresh stub server on the port RequestUrl names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    /**
     * Tests edit server.data before opening a screen and read server.received, keyed by request
     * path, afterwards.
     */
    protected MallServer server;

    /** What a worker thread threw: on a device, the app's crash. */
    private final List<Throwable> crashes = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Using the port from BASE_URL sends the app's own requests to this stub.
        server = new MallServer(URI.create(RequestUrl.BASE_URL).getPort()).start();
        // LocalBroadcastManager keeps one process-wide instance with its receivers. Clearing it
        // gives each test a new one, so receivers left by an earlier test's screens get no
        // broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void stopServer() {
        server.stop();
        // The handler is removed before the check, so a failure here can't leave it set for the
        // next test.
        Thread.setDefaultUncaughtExceptionHandler(null);
        if (!crashes.isEmpty()) {
            throw new AssertionError("the app crashed", crashes.get(0));
        }
    }

    /** Runs the main looper, its clock going with real time, until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall time before the wait fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The sleep lets worker threads such as HTTP calls progress in real time. idleFor then
            // moves the looper clock by the same 20 ms, so delayed main-thread tasks fall due at
            // about the same pace.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void fill(Activity activity, String account, String pwd) {
        ((EditText) activity.findViewById(R.id.et_user)).setText(account);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(pwd);
    }

    public static String stored(String key) {
        // A missing key gives "".
        return SharedPreferencesUtil.getIntanst().get(RuntimeEnvironment.getApplication(), key, "").toString();
    }

    /** Logs in through LoginActivity and waits for it to close. */
    public static void logIn(String account, String pwd) throws Exception {
        // Goes through the real login form and counts the screen finishing as a successful login;
        // a refused login times out in await.
        LoginActivity login = open(LoginActivity.class, null);
        fill(login, account, pwd);
        login.findViewById(R.id.lin_ok).performClick();
        await(login::isFinishing);
    }

    /** Turns the ringer on, makes the app's sound readable and gives the players made from now on. */
    public static List<ShadowMediaPlayer> soundPlayers() {
        // Only players created after this call are collected.
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Context app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        Uri sound = Uri.parse("android.resource://com.ixlarel.mall/" + R.raw.notice_sound);
        // The media info is registered under the app's sound resource with a 250 ms duration and
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(250, 0));
        return players;
    }

    /** Waits for the next toast and gives its text. */
    public static String awaitToast() throws Exception {
        // Any toast already recorded satisfies the wait, which is why tests reset toasts before
        // waiting for a new one.
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
