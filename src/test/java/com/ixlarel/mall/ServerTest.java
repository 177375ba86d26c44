package com.ixlarel.mall;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URI;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ixlarel.mall.http.RequestUrl;

import stubserver.MallServer;

/**
 * Runs each test against a fresh stub server on the port RequestUrl names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected MallServer server;

    @Before
    public void startServer() throws Exception {
        server = new MallServer(URI.create(RequestUrl.BASE_URL).getPort()).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the next toast and gives its text. */
    public static String awaitToast() throws Exception {
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
