/*
 * Checks the product details screen against the stub server's goods: "1001" is an ordinary
 * product, "1002" a plan product and "9999" unknown. The tests cover the guest and logged-in
 * loads, expired or refused logins, the collect star and its popup, and applying for the plan
 * through the sign-in web page whose cookies the app keeps. They also cover copying the token and
 * opening the shop app, picking and sharing pictures, and the first-run guide. Several tests call
 * logIn first, because the screen sends the stored access token and asks for storage only for a
 * logged-in user.
 */
package com.ixlarel.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.ixlarel.mall.activity.AlimmLoginWebViewActivity;
import com.ixlarel.mall.activity.BaseActivity;
import com.ixlarel.mall.activity.LoginActivity;
import com.ixlarel.mall.activity.StationCouponDetailsActivity;
import com.ixlarel.mall.http.RequestUrl;
import com.ixlarel.mall.util.CheckAPPIsInstall;
import com.ixlarel.mall.util.SharedPreferencesUtil;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StationCouponDetailsActivityTest extends ServerTest {

    /**
     * A non-empty title means the details reply has been shown.
     */
    private static StationCouponDetailsActivity show(String goodsId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationCouponDetailsActivity.class);
        StationCouponDetailsActivity activity = open(StationCouponDetailsActivity.class, intent.putExtra("goods_id", goodsId));
        await(() -> text(activity, R.id.txt_title).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int star(Activity activity) {
        // The resource id the star's drawable came from, compared with R.mipmap.store_up and
        // store_up_select.
        return shadowOf(((ImageView) activity.findViewById(R.id.img_store_up)).getDrawable()).getCreatedFromResId();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers a bare package with the Robolectric package manager, so CheckAPPIsInstall
        // finds it as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void idle(long millis) {
        // Moves the main looper clock forward; idle(0) runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aGuestSeesTheDetailsAndTheTokenBox() throws Exception {
        StationCouponDetailsActivity activity = show("1001");
        assertEquals("纯棉短袖T恤", text(activity, R.id.txt_title));
        assertEquals("¥19.90", text(activity, R.id.txt_new_price));
        assertEquals("¥39.90", text(activity, R.id.txt_original_price));
        assertEquals("1520", text(activity, R.id.txt_volume));
        assertEquals("20%", text(activity, R.id.txt_yj));
        // The commission is the coupon price times the rate: 19.90 × 20% = 3.98.
        assertEquals("预估佣金¥3.98", text(activity, R.id.txt_zs_yj));
        assertEquals("120/500", text(activity, R.id.txt_sy_coupons));
        assertEquals("20元", text(activity, R.id.txt_money));
        // Three pictures, and the indicator counts from 1.
        assertEquals("1/3", text(activity, R.id.txt_indicator));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_dx).getVisibility());
        assertEquals(R.mipmap.store_up, star(activity));
        assertEquals(3, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_token_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lin_high_yj).getVisibility());
        assertTrue(text(activity, R.id.txt_token_content).contains("领券并下单淘口令￥AbCd1001￥"));
        assertTrue(text(activity, R.id.txt_token_content).contains("【特别推荐】夏季新款"));
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        // The description is loaded as HTML through loadDataWithBaseURL, not from a URL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>100%纯棉，透气舒适</p>"));
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Page index 2 shows as 3/3, the zero-based index plus one.
        assertEquals("3/3", text(activity, R.id.txt_indicator));
        // A guest's details request carries no access_token at all, not even an empty one.
        assertFalse(server.received.get("stationmaster/product_details").containsKey("access_token"));
    }

    @Test
    public void aPlanProductAsksToApplyAndCommissionKeepsTwoDecimals() throws Exception {
        StationCouponDetailsActivity activity = show("1002");
        // The trailing zero stays, so the commission always shows two decimals.
        assertEquals("预估佣金¥8.70", text(activity, R.id.txt_zs_yj));
        assertEquals(View.GONE, activity.findViewById(R.id.txt_dx).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_high_yj).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lin_token_content).getVisibility());
    }

    @Test
    public void unknownGoodsAreTold() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationCouponDetailsActivity.class);
        open(StationCouponDetailsActivity.class, intent.putExtra("goods_id", "9999"));
        assertEquals("商品不存在", awaitToast());
    }

    @Test
    public void aLoggedInUserLoadsWithTheTokenAndPicturesAreFetchedForSharing() throws Exception {
        logIn("13800138000", "123456");
        StationCouponDetailsActivity activity = show("1001");
        // The logged-in request sends the token that logIn stored.
        assertEquals(stored("access_token"), server.received.get("stationmaster/product_details").get("access_token"));
        // The storage request comes after the details load, so it is awaited.
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void anExpiredOrRefusedLoginLoadsNothing() throws Exception {
        logIn("13800138000", "123456");
        // A time_stamp of "0" makes the stored login count as expired, so no details request is
        // sent at all.
        SharedPreferencesUtil.getIntanst().set(RuntimeEnvironment.getApplication(), "time_stamp", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationCouponDetailsActivity.class).putExtra("goods_id", "1001");
        StationCouponDetailsActivity expired = open(StationCouponDetailsActivity.class, intent);
        assertFalse(server.received.containsKey("stationmaster/product_details"));
        SharedPreferencesUtil.getIntanst().set(RuntimeEnvironment.getApplication(), "time_stamp", System.currentTimeMillis() + "");
        // A fresh stamp with a token the stub doesn't know: the request goes out and is refused.
        SharedPreferencesUtil.getIntanst().set(RuntimeEnvironment.getApplication(), "access_token", "unknown");
        StationCouponDetailsActivity refused = open(StationCouponDetailsActivity.class, intent);
        await(() -> server.received.containsKey("stationmaster/product_details"));
        // Real time and an idle let the refused reply be handled, and the asserts require that it
        // gives no toast and leaves both titles empty.
        Thread.sleep(300);
        idle(0);
        assertNull(ShadowToast.getLatestToast());
        assertEquals("", text(expired, R.id.txt_title) + text(refused, R.id.txt_title));
    }

    @Test
    public void theStarCollectsWithAPopupAndCancels() throws Exception {
        StationCouponDetailsActivity guest = show("1001");
        guest.findViewById(R.id.img_store_up).performClick();
        // A guest is sent to login instead of collecting.
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        logIn("13800138000", "123456");
        StationCouponDetailsActivity activity = show("1001");
        activity.findViewById(R.id.img_store_up).performClick();
        await(() -> star(activity) == R.mipmap.store_up_select);
        // Collecting sends type "0".
        assertEquals("0", server.received.get("collection/add").get("type"));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The sleep lets the reply's tasks reach the looper. Then 3000 ms of looper time pass,
        // after which the popup must be gone.
        Thread.sleep(100);
        idle(3000);
        assertFalse(popup.isShowing());
        // A new screen shows the product as collected, so the state comes from the server, not
        // from the old screen.
        assertEquals(R.mipmap.store_up_select, star(show("1001")));

        activity.findViewById(R.id.img_store_up).performClick();
        await(() -> star(activity) == R.mipmap.store_up);
        assertEquals(R.mipmap.store_up, star(show("1001")));
    }

    /** Plays the browser on the Alimama sign-in page: posts the form and keeps the cookies. */
    private static void signInToAlimm(AlimmLoginWebViewActivity page) throws Exception {
        // The sign-in web view is the first child of the base content frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.fra_base_content)).getChildAt(0);
        assertEquals(RequestUrl.ALIMM_LOGIN, shadowOf(web).getLastLoadedUrl());
        // The form is posted straight to the page's URL, the way the page would send it.
        HttpURLConnection connection = (HttpURLConnection) new URL(RequestUrl.ALIMM_LOGIN).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("user=alimm_user&password=123456".getBytes(StandardCharsets.UTF_8));
        }
        // Each Set-Cookie header is stored in CookieManager under that URL, as a web view would
        // store it.
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                for (String cookie : header.getValue()) {
                    CookieManager.getInstance().setCookie(RequestUrl.ALIMM_LOGIN, cookie);
                }
            }
        }
        // Telling the page's client that loading finished makes the activity read the cookies as
        // it would after a real load.
        shadowOf(web).getWebViewClient().onPageFinished(web, RequestUrl.ALIMM_LOGIN);
    }

    @Test
    public void applyingForThePlanSignsInToAlimamaThenShowsTheToken() throws Exception {
        logIn("13800138000", "123456");
        StationCouponDetailsActivity activity = show("1002");
        activity.findViewById(R.id.txt_high).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlimmLoginWebViewActivity.class.getName(), signIn.getComponent().getClassName());
        AlimmLoginWebViewActivity page = open(AlimmLoginWebViewActivity.class, signIn);
        signInToAlimm(page);
        assertTrue(page.isFinishing());
        // The stored token is the _tb_token_ value from the stored cookie.
        assertTrue(stored("alimm_cookie").contains("_tb_token_=" + stored("alimm_token")));

        // After sign-in, the same button applies for the plan with the campId and keeperid from
        // the product, and the token box replaces the apply box.
        activity.findViewById(R.id.txt_high).performClick();
        await(() -> activity.findViewById(R.id.lin_token_content).getVisibility() == View.VISIBLE);
        assertEquals("30002", server.received.get("alimm/apply").get("campId"));
        assertEquals("40002", server.received.get("alimm/apply").get("keeperid"));
        assertTrue(server.plans.get("13800138000").contains("30002"));
        assertEquals(View.GONE, activity.findViewById(R.id.lin_high_yj).getVisibility());
        assertTrue(text(activity, R.id.txt_token_content).contains("￥EfGh1002￥"));

        // A new screen already shows the token, so an applied plan is known when the screen loads.
        assertEquals(View.VISIBLE, show("1002").findViewById(R.id.lin_token_content).getVisibility());

        // With the server's record cleared, clicking again applies again instead of relying on
        // local state.
        server.plans.clear();
        StationCouponDetailsActivity again = show("1002");
        again.findViewById(R.id.txt_high).performClick();
        await(() -> again.findViewById(R.id.lin_token_content).getVisibility() == View.VISIBLE);
        assertTrue(server.plans.get("13800138000").contains("30002"));
    }

    @Test
    public void planRepliesThatAreRefusalsOrNotJson() throws Exception {
        // A stale cookie makes the plan reply something the app can't parse, which gives the
        // parse-failure toast.
        SharedPreferencesUtil.getIntanst().set(RuntimeEnvironment.getApplication(), "alimm_cookie", "cookie2=stale; _tb_token_=t");
        SharedPreferencesUtil.getIntanst().set(RuntimeEnvironment.getApplication(), "alimm_token", "t");
        StationCouponDetailsActivity activity = show("1002");
        activity.findViewById(R.id.txt_high).performClick();
        assertEquals("数据解析失败", awaitToast());
        ShadowToast.reset();

        // The page can be opened with no intent. Signing in stores a working cookie again.
        signInToAlimm(open(AlimmLoginWebViewActivity.class, null));
        // A wrong token gets a refusal, which sends the user back to the sign-in page.
        SharedPreferencesUtil.getIntanst().set(RuntimeEnvironment.getApplication(), "alimm_token", "wrong");
        activity.findViewById(R.id.txt_high).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        AlimmLoginWebViewActivity page = open(AlimmLoginWebViewActivity.class, shadowOf(activity).getNextStartedActivity());
        WebView form = (WebView) ((ViewGroup) page.findViewById(R.id.fra_base_content)).getChildAt(0);
        // A finished load with no new cookies leaves the page open.
        shadowOf(form).getWebViewClient().onPageFinished(form, RequestUrl.ALIMM_LOGIN);
        assertFalse("the page waits for a new sign-in", page.isFinishing());
        signInToAlimm(page);
        // Here no app login exists, so after a new sign-in the button sends the guest to
        // LoginActivity.
        activity.findViewById(R.id.txt_high).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("a guest is asked to log in", LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // An empty campId in the product's plan parameters makes the apply step fail with its
        // toast.
        server.data.getAsJsonArray("products").get(1).getAsJsonObject().getAsJsonObject("xz_info")
                .getAsJsonObject("params").addProperty("campId", "");
        StationCouponDetailsActivity noCamp = show("1002");
        noCamp.findViewById(R.id.txt_high).performClick();
        assertEquals("申请定向计划失败", awaitToast());
    }

    @Test
    public void copyAndOpenTaobaoNeedsTaobao() throws Exception {
        StationCouponDetailsActivity activity = show("1001");
        activity.findViewById(R.id.txt_copy_open_tb).performClick();
        // Without the shop app installed, only a toast.
        assertEquals("请安装淘宝客户端", ShadowToast.getTextOfLatestToast());
        install(CheckAPPIsInstall.TAOBAO);
        activity.findViewById(R.id.txt_copy_open_tb).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the whole token box text, and the app is then launched with
        // ACTION_MAIN on its package.
        assertEquals(text(activity, R.id.txt_token_content), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent taobao = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckAPPIsInstall.TAOBAO, taobao.getPackage());
        assertEquals(Intent.ACTION_MAIN, taobao.getAction());
    }

    @Test
    public void shareTicksAndSavesPicturesAndHandsThemToTheApp() throws Exception {
        // The first picture points at a file the stub doesn't have.
        server.data.getAsJsonArray("products").get(0).getAsJsonObject().getAsJsonArray("picarr").set(0, new JsonPrimitive("files/gone.png"));
        logIn("13800138000", "123456");
        StationCouponDetailsActivity activity = show("1001");
        // Waiting for the storage request means the pictures are being fetched before the share
        // dialog opens.
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        activity.findViewById(R.id.txt_zf_friend).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // missing and apps pair by index: each share button's toast when its app isn't installed.
        String[] missing = {"请安装QQ客户端", "请安装QQ空间客户端", "请安装微信客户端", "请安装微信客户端", "请安装新浪微博客户端"};
        int[] apps = {R.id.txt_qq, R.id.txt_qq_friend, R.id.txt_we_chat, R.id.txt_we_friend, R.id.txt_sina};
        for (int i = 0; i < apps.length; i++) {
            dialog.findViewById(apps[i]).performClick();
            assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
        }
        install(CheckAPPIsInstall.WECHAT);
        dialog.findViewById(R.id.txt_we_chat).performClick();
        // With the app installed, both share targets still refuse until a picture is picked.
        assertEquals("分享微信好友必须要选择图片", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.txt_we_friend).performClick();
        assertEquals("分享到朋友圈需要选择图片", ShadowToast.getTextOfLatestToast());

        // Picture index 1 is saved as productImg1.png.
        File second = new File(Environment.getExternalStorageDirectory(), "productImg1.png");
        dialog.findViewById(R.id.img_02).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.img_icon_02).getVisibility());
        await(second::exists);
        dialog.findViewById(R.id.img_01).performClick();
        // Two clicks tick the first picture, the missing one, and untick it again, so only the
        // second file is shared.
        dialog.findViewById(R.id.img_01).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.img_icon_01).getVisibility());
        dialog.findViewById(R.id.txt_we_chat).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckAPPIsInstall.WECHAT, shared.getComponent().getPackageName());
        List<Uri> files = shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<Uri> expected = new ArrayList<>();
        expected.add(Uri.fromFile(second));
        assertEquals(expected, files);
        // The text starts with the title, a divider line, then the coupon price and coupon amount.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("纯棉短袖T恤\n------------------------\n券后价19.90元20元优惠券"));
        assertFalse(dialog.isShowing());
    }

    /** The guide's dim layer over the screen, if shown. */
    private static View guideOf(Activity activity) {
        // Searches only the decor view's direct children and returns the first with a
        // ColorDrawable background of that colour, or null if none has one.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child.getBackground() instanceof ColorDrawable && ((ColorDrawable) child.getBackground()).getColor() == 0x99000000) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void theGuideShowsUntilTheScreenIsFirstClosed() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationCouponDetailsActivity.class).putExtra("goods_id", "1001");
        // The controller is kept so the screen can be destroyed later in this test.
        ActivityController<StationCouponDetailsActivity> controller = Robolectric.buildActivity(StationCouponDetailsActivity.class, intent).setup();
        StationCouponDetailsActivity first = controller.get();
        assertTrue(BaseActivity.getStack().contains(first));
        await(() -> guideOf(first) != null);
        View ring = ((ViewGroup) guideOf(first)).getChildAt(0), star = first.findViewById(R.id.img_store_up);
        // The guide's ring takes the star's width once layout has run, so this waits for a
        // non-zero width.
        await(() -> ring.getWidth() > 0 && ring.getWidth() == star.getWidth());
        guideOf(first).performClick();
        assertNull(guideOf(first));
        // Closing the guided screen and destroying it takes it off BaseActivity's stack.
        first.findViewById(R.id.img_back).performClick();
        assertTrue(first.isFinishing());
        controller.destroy();
        assertFalse(BaseActivity.getStack().contains(first));
        // After the first screen has been closed, a new screen shows no guide.
        assertNull(guideOf(show("1001")));
    }
}
