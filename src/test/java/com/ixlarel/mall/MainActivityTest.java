/*
 * Drives MainActivity against the stub server from ServerTest and checks the bottom tabs and the
 * server icons on them, the version check and update download, the closed-site dialog, exiting
 * with back, remote-login notices, pushed links, the permission request and the push sound. Each
 * test edits server.data before it starts the screen, then reads server.received to see what the
 * app sent. start fixes the activity's random draw before onCreate runs. Tests pass 0 when they
 * want the version check and 9, or 3 in one test, when they don't. Replies arrive on worker
 * threads, so most checks sit behind await, which pumps the main looper until they land.
 */
package com.ixlarel.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlarel.mall.activity.IntentTaoBaoWebViewActivity;
import com.ixlarel.mall.activity.LoginActivity;
import com.ixlarel.mall.activity.MainActivity;
import com.ixlarel.mall.customview.TabPager;
import com.ixlarel.mall.getui.GeTuiPushService;
import com.ixlarel.mall.http.RequestUrl;
import com.ixlarel.mall.util.SharedPreferencesUtil;

import java.io.File;
import java.security.Permission;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends ServerTest {

    /**
     * A page on the stub server's base URL. It is sent as the link in a pushed notice and must
     * come back as the URL the web screen loads.
     */
    private static final String PAGE = RequestUrl.BASE_URL + "activity.html";

    /** Starts MainActivity as the launcher does, with its random draw fixed (under 3: version check). */
    static MainActivity start(final int draw, Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        // The field is replaced between buildActivity and setup, so the draw made during onCreate
        // already uses it. nextInt ignores its bound, so start(0, …) draws 0 and start(9, …) draws
        // 9 for any bound.
        ReflectionHelpers.setField(controller.get(), "random", new Random() {
            @Override
            public int nextInt(int bound) {
                return draw;
            }
        });
        return controller.setup().get();
    }

    /**
     * start can return before the server's replies are handled, so this waits for tab4 to become
     * visible before the test goes on.
     */
    private static MainActivity startShown(int draw) throws Exception {
        MainActivity activity = start(draw, null);
        await(() -> activity.findViewById(R.id.tab4).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Gives the resource id the view's background was inflated from, which lets a test compare it
     * with an R.mipmap id.
     */
    private static int backgroundOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    /**
     * Meant for views showing a server icon. A view without a drawable fails here with a
     * NullPointerException.
     */
    private static Bitmap bitmapOf(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private static int colorOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /**
     * The index of the pager's current page. 0 is the first tab and 4 the last, in the order of
     * the tabs table below.
     */
    private static int page(Activity activity) {
        return ((TabPager) activity.findViewById(R.id.tab_pager)).getCurrentItem();
    }

    /**
     * Gives whichever dialog was shown last. If an earlier dialog is still recorded, it can return
     * at once with that one.
     */
    private static Dialog awaitDialog() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startShowsFiveLabelledTabsWithTheServersIcons() throws Exception {
        // A draw of 9 skips the version check, so the only dialog-free startup path runs.
        MainActivity activity = start(9, null);
        await(() -> activity.findViewById(R.id.tab1).getVisibility() == View.VISIBLE);
        assertEquals(5, ((TabPager) activity.findViewById(R.id.tab_pager)).getAdapter().getCount());
        assertEquals("app_bar_ico", server.received.get("app/img_service").get("key"));
        // The two arrays run in bar order, so index i names one tab's image and label: tab1, the
        // centre tab, tab2, tab3, tab4.
        int[] images = {R.id.img_tab1, R.id.img_center, R.id.img_tab2, R.id.img_tab3, R.id.img_tab4};
        int[] labels = {R.id.txt_tab1, R.id.txt_tab_center, R.id.txt_tab2, R.id.txt_tab3, R.id.txt_tab4};
        String[] texts = {"首页", "品牌团", "晒单", "购物车", "我的"};
        for (int i = 0; i < 5; i++) {
            assertNotNull(bitmapOf(activity, images[i]));
            assertEquals(texts[i], ((TextView) activity.findViewById(labels[i])).getText().toString());
        }
    }

    @Test
    public void tabsChooseTheirPageIconAndColour() throws Exception {
        // Entry 4 is removed before entry 3 so both indices still point at the intended items;
        // removing 3 first would shift the old 4 down to 3. With the shorter icon list, the test
        // expects the bundled mipmap backgrounds.
        server.data.getAsJsonArray("app_bar_ico").remove(4);
        server.data.getAsJsonArray("app_bar_ico").remove(3);
        MainActivity activity = startShown(9);
        // Columns: tab view, expected pager page, image view, selected mipmap, label. tab1 comes
        // last because it is already selected at start, so clicking back to it checks the return.
        int[][] tabs = {
                {R.id.tab_center, 1, R.id.img_center, R.mipmap.brand_group_select_tab, R.id.txt_tab_center},
                {R.id.tab2, 2, R.id.img_tab2, R.mipmap.sun_order_tab_select, R.id.txt_tab2},
                {R.id.tab3, 3, R.id.img_tab3, R.mipmap.shopping_tab_select, R.id.txt_tab3},
                {R.id.tab4, 4, R.id.img_tab4, R.mipmap.personal_tab_select, R.id.txt_tab4},
                {R.id.tab1, 0, R.id.img_tab1, R.mipmap.index_tab_select, R.id.txt_tab1}};
        int selected = activity.getResources().getColor(R.color.bottom_tab);
        int other = activity.getResources().getColor(R.color.bottom_tab_default);
        for (int[] tab : tabs) {
            activity.findViewById(tab[0]).performClick();
            assertEquals(tab[1], page(activity));
            assertEquals(tab[3], backgroundOf(activity, tab[2]));
            for (int[] each : tabs) {
                // each == tab compares array references, so exactly one label per click, the
                // clicked tab's, must carry the selected colour and the other four the default.
                assertEquals(each == tab ? selected : other, colorOf(activity, each[4]));
            }
        }
        // The public setters switch pages without a click and also put the tab they leave back to
        // its unselected mipmap, as the following asserts show.
        activity.setShopping();
        assertEquals(3, page(activity));
        assertEquals(R.mipmap.shopping_tab_select, backgroundOf(activity, R.id.img_tab3));
        assertEquals(R.mipmap.index_tab, backgroundOf(activity, R.id.img_tab1));
        activity.setPerSonal();
        assertEquals(4, page(activity));
        assertEquals(R.mipmap.personal_tab_select, backgroundOf(activity, R.id.img_tab4));
        assertEquals(R.mipmap.shopping_tab, backgroundOf(activity, R.id.img_tab3));
        activity.setDefaultPage();
        assertEquals(0, page(activity));
        assertEquals(R.mipmap.index_tab_select, backgroundOf(activity, R.id.img_tab1));
        assertEquals(selected, colorOf(activity, R.id.txt_tab1));
    }

    @Test
    public void serverIconsFollowTheSelectedTab() throws Exception {
        // With the full icon list, the tabs show server bitmaps rather than mipmaps.
        MainActivity activity = startShown(9);
        Bitmap homeSelected = bitmapOf(activity, R.id.img_tab1);
        Bitmap centerDefault = bitmapOf(activity, R.id.img_center);
        activity.findViewById(R.id.tab_center).performClick();
        assertNotEquals(centerDefault, bitmapOf(activity, R.id.img_center));
        assertNotEquals(homeSelected, bitmapOf(activity, R.id.img_tab1));
        activity.findViewById(R.id.tab1).performClick();
        // assertSame needs the very same Bitmap objects back after returning to tab1, not equal
        // copies.
        assertSame(homeSelected, bitmapOf(activity, R.id.img_tab1));
        assertSame(centerDefault, bitmapOf(activity, R.id.img_center));
    }

    @Test
    public void withoutTheServerTheTabsShowTheirOwnIcons() throws Exception {
        // Stopping the server before start makes the icon request fail. The tab then keeps its
        // bundled background with no drawable, and a toast appears.
        server.stop();
        MainActivity activity = startShown(9);
        assertNull(((ImageView) activity.findViewById(R.id.img_tab1)).getDrawable());
        assertEquals(R.mipmap.index_tab_select, backgroundOf(activity, R.id.img_tab1));
        assertNotNull(awaitToast());
    }

    @Test
    public void aClosedSiteShowsADialogWhoseOkClosesTheApp() throws Exception {
        // site_open "0" in the stub data marks the site closed. A draw of 9 keeps the version
        // dialog out, so the latest dialog is this one.
        server.data.addProperty("site_open", "0");
        MainActivity activity = start(9, null);
        Dialog dialog = awaitDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.txt_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOptionalUpdateDownloadsAndOpensTheInstaller() throws Exception {
        // Granting storage up front lets the update click go straight to the download with no
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start(0, null);
        Dialog dialog = awaitDialog();
        // The check request carries type "0" and the version string "1.0".
        assertEquals("0", server.received.get("app/check_version").get("type"));
        assertEquals("1.0", server.received.get("app/check_version").get("version"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_cancel).getVisibility());
        dialog.findViewById(R.id.txt_update).performClick();
        ShadowActivity shadow = shadowOf(activity);
        await(() -> shadow.peekNextStartedActivity() != null);
        Intent installer = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File file = new File(Environment.getExternalStorageDirectory(), "mall_update.apk");
        assertEquals(file.getPath(), installer.getData().getPath());
        // Equal lengths show the whole stub APK was written to mall_update.apk before the
        // installer was started.
        assertEquals(new File("stubs/server/files/mall.apk").length(), file.length());
    }

    @Test
    public void aForcedUpdateAsksForStorageAgainAfterARefusal() throws Exception {
        // is_must "true" turns the update into a forced one: the dialog can't be cancelled and its
        // cancel button is gone.
        server.data.getAsJsonObject("version").addProperty("is_must", "true");
        MainActivity activity = start(0, null);
        Dialog dialog = awaitDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.findViewById(R.id.txt_cancel).getVisibility());
        dialog.findViewById(R.id.txt_update).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        int[] refused = {PackageManager.PERMISSION_DENIED};
        // By default the shadow reports no rationale, so this first refusal only gives the
        // settings toast.
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, refused);
        assertEquals("您取消授权，你必须去设置里面开启权限", ShadowToast.getTextOfLatestToast());
        // Once a rationale is to be shown, the same refusal opens a second dialog whose OK asks
        // for storage again, with a new request using the same code 1001.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, refused);
        Dialog auth = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, auth);
        auth.findViewById(R.id.txt_ok).performClick();
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aClosedSiteInTheVersionCheckShowsTheMaintenanceDialog() throws Exception {
        server.data.addProperty("site_open", "0");
        MainActivity activity = start(0, null);
        // With the site closed and draw 0, both the version dialog and the maintenance dialog are
        // shown. They are told apart by text because their order isn't relied on.
        await(() -> ShadowDialog.getShownDialogs().size() == 2);
        Dialog maintenance = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (ShadowView.innerText(dialog.getWindow().getDecorView()).contains("系统正在维护")) {
                maintenance = dialog;
            }
        }
        // If no dialog matched, maintenance is still null here and shadowOf fails.
        assertFalse(shadowOf(maintenance).isCancelable());
        maintenance.findViewById(R.id.txt_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noUpdateDialogWhenCurrentOrNotDrawn() throws Exception {
        // A version name equal to the one the app sends means there is nothing to update, though
        // the check request is still made.
        server.data.getAsJsonObject("version").addProperty("name", "1.0");
        start(0, null);
        await(() -> server.received.containsKey("app/check_version"));
        server.received.remove("app/check_version");
        // A draw of 3 is not below 3, so this second start must make no check request at all.
        startShown(3);
        // Real time plus an idle give any late reply from either start the chance to show a dialog
        // before the asserts run.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertFalse(server.received.containsKey("app/check_version"));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity activity = startShown(9);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Moving exitTime 2500 ms into the past puts the next press outside the two-second window,
        // so it toasts again instead of exiting, and that press starts a new window.
        ReflectionHelpers.setField(activity, "exitTime", System.currentTimeMillis() - 2500);
        ShadowToast.reset();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        SecurityManager before = System.getSecurityManager();
        // checkPermission is emptied so that installing this manager and other checks don't throw.
        // checkExit throws, so System.exit(0) surfaces as an exception instead of ending the test
        // JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Third press, inside the window opened by the second, so it exits.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is always restored, even when the exit didn't happen.
            System.setSecurityManager(before);
        }
        // checkExit throws at the exit call, so these hold only if the activity resets cid and
        // calls finish before it calls System.exit.
        assertEquals("default", SharedPreferencesUtil.getIntanst().get(activity, "cid", "").toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRemoteLoginNoticeClosesScreensClearsTheLoginAndOffersLogin() throws Exception {
        MainActivity activity = startShown(9);
        SharedPreferencesUtil.getIntanst().set(activity, "access_token", "t");
        SharedPreferencesUtil.getIntanst().set(activity, SharedPreferencesUtil.ACCOUNT_KEY, "13800138000");
        // A second open screen, used to show that the notice closes other screens.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent notice = new Intent(MainActivity.class.getName());
        notice.putExtra("key", "main").putExtra("title", "下线通知").putExtra("content", "您的账号在其他设备登录");
        // Neither global broadcast, one with the notice's extras and one without any, shows a
        // dialog or clears the token. Only the LocalBroadcastManager route below is acted on.
        activity.sendBroadcast(notice);
        activity.sendBroadcast(new Intent(MainActivity.class.getName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("t", SharedPreferencesUtil.getIntanst().get(activity, "access_token", "").toString());
        // The same intent sent locally closes the login screen, clears token and account, and
        // shows a dialog filled from the title and content extras.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(notice);
        Dialog dialog = awaitDialog();
        assertTrue(login.isFinishing());
        assertEquals("", SharedPreferencesUtil.getIntanst().get(activity, "access_token", "").toString());
        assertEquals("", SharedPreferencesUtil.getIntanst().get(activity, SharedPreferencesUtil.ACCOUNT_KEY, "").toString());
        assertEquals("下线通知", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("您的账号在其他设备登录", ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
        dialog.findViewById(R.id.txt_ok).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredRemoteLoginNoticeShowsOnceAtStart() throws Exception {
        // A notice stored in the preferences before start is shown during setup, so no await is
        // needed.
        SharedPreferencesUtil.getIntanst().set(RuntimeEnvironment.getApplication(), "off_title", "下线通知");
        SharedPreferencesUtil.getIntanst().set(RuntimeEnvironment.getApplication(), "off_content", "异地登录");
        start(9, null);
        assertEquals("异地登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_content)).getText().toString());
        // reset clears the latest dialog, so a null below means the second start showed nothing.
        // The first showing must therefore have consumed the stored notice.
        ShadowDialog.reset();
        start(9, null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aPushedLinkOpensItsPage() throws Exception {
        // The gt_notice bundle carries the link, title and type "1" of a pushed notice.
        Bundle bundle = new Bundle();
        bundle.putString("url", PAGE);
        bundle.putString("title", "活动");
        bundle.putString("type", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("gt_notice", bundle);
        MainActivity activity = start(9, intent);
        // The web screen is started during setup, so it is already queued when start returns.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntentTaoBaoWebViewActivity.class.getName(), page.getComponent().getClassName());
        IntentTaoBaoWebViewActivity web = Robolectric.buildActivity(IntentTaoBaoWebViewActivity.class, page).setup().get();
        assertEquals("活动", ((TextView) web.findViewById(R.id.txt_base_title)).getText().toString());
        // The web view is the first child of the base content frame.
        android.webkit.WebView webView = (android.webkit.WebView) ((android.view.ViewGroup) web.findViewById(R.id.fra_base_content)).getChildAt(0);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void permissionsAreAskedAndPushStartsEitherWay() throws Exception {
        // Emptying the package's requested permissions changes what the package manager reports
        // for it. After that, the activity asks for two permissions with request code 0.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.ixlarel.mall").requestedPermissions = new String[0];
        MainActivity activity = start(9, null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertEquals(2, request.requestedPermissions.length);
        // The push service waits for the permission answer; it isn't started yet.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Both refused, and the push service starts anyway.
        activity.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(GeTuiPushService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void thePushSoundPlays() throws Exception {
        MainActivity activity = startShown(9);
        // The listener has to be set before playSound so the player it creates is captured.
        List<ShadowMediaPlayer> players = soundPlayers();
        activity.playSound();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }
}
