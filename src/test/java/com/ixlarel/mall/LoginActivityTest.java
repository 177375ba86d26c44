/*
 * Exercises the login screen end to end against the server that ServerTest provides. It covers
 * password login with its stored results and broadcast notices, local checks that stop a request,
 * and the server's refusal. It also covers QQ and WeChat sign-in through ShareSDK and the binding
 * screen, and the register and forgotten-password round trips that fill the account field on
 * return. open, fill, awaitToast, logIn and stored are inherited helpers. server.received is
 * looked up by request path and then by parameter name.
 */
package com.ixlarel.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.igexin.sdk.PushManager;
import com.ixlarel.mall.activity.BindPhoneNumberActivity;
import com.ixlarel.mall.activity.ForgetPwdActivity;
import com.ixlarel.mall.activity.LoginActivity;
import com.ixlarel.mall.activity.RegisterActivity;
import com.ixlarel.mall.getui.GeTuiPushService;
import com.ixlarel.mall.http.HttpRequest;
import com.ixlarel.mall.notice.IListener;
import com.ixlarel.mall.notice.ListenerManager;
import com.ixlarel.mall.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerTest {

    /**
     * Reads a view's current text. The id must belong to a TextView, or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void accountLoginStoresTheLoginAndClosesWithResult11() throws Exception {
        // Initialised first so that a client id exists to compare with the cid the login request
        // carries.
        PushManager.getInstance().initialize(RuntimeEnvironment.getApplication(), GeTuiPushService.class);
        final List<String> notices = new ArrayList<>();
        // Collects every notice broadcast during the login. It is unregistered before the asserts,
        // so the static ListenerManager does not keep it for later tests.
        IListener listener = notices::add;
        ListenerManager.getInstance().registerListtener(listener);
        LoginActivity login = open(LoginActivity.class, null);
        assertEquals("登录", text(login, R.id.txt_base_title));
        fill(login, "13800138000", "123456");
        login.findViewById(R.id.lin_ok).performClick();
        // Checked right after the click, before any answer arrives, to catch the loading state.
        assertEquals("正在登录...", text(login, R.id.txt_ok));
        assertEquals(View.VISIBLE, login.findViewById(R.id.img_loading).getVisibility());
        await(login::isFinishing);
        ListenerManager.getInstance().unRegisterListener(listener);
        assertEquals(11, shadowOf(login).getResultCode());
        assertEquals(PushManager.getInstance().getClientid(login), server.received.get("user/login").get("cid"));
        assertEquals("13800138000", stored(SharedPreferencesUtil.ACCOUNT_KEY));
        // The password is stored as empty, so only the account survives for the next visit.
        assertEquals("", stored(SharedPreferencesUtil.PWD_KEY));
        assertEquals("7200", stored("expires_in"));
        assertFalse(stored("id").isEmpty() || stored("refresh_token").isEmpty() || stored("time_stamp").isEmpty());
        assertTrue(HttpRequest.getInstance().isLogin(login));
        // Five notices are expected from one login; any change in what a login broadcasts changes
        // this count.
        assertEquals(5, notices.size());
    }

    @Test
    public void eachInvalidInputIsToldAndNothingIsSent() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // Each row is user, password and expected toast. 12800138000 fails the mobile pattern at
        // its second digit, and the five-character 12345 is refused while the six-character 123456
        // passes elsewhere.
        String[][] cases = {
                {"", "123456", "请输入用户名"},
                {"13800138000", "", "请输入密码"},
                {"12800138000", "123456", "您输入的手机号码有误"},
                {"13800138000", "12345", "您输入的密码格式有误"}};
        for (String[] each : cases) {
            fill(login, each[0], each[1]);
            login.findViewById(R.id.lin_ok).performClick();
            assertEquals(each[2], ShadowToast.getTextOfLatestToast());
        }
        // The loading image never showed, and no login request reached the server.
        assertEquals(View.GONE, login.findViewById(R.id.img_loading).getVisibility());
        assertFalse(server.received.containsKey("user/login"));
    }

    @Test
    public void theServersRefusalIsToldAndTheButtonRestored() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // The server refuses 654321 for this account, unlike the 123456 accepted in the first
        // test.
        fill(login, "13800138000", "654321");
        login.findViewById(R.id.lin_ok).performClick();
        assertEquals("密码错误", awaitToast());
        assertEquals("登录", text(login, R.id.txt_ok));
        assertEquals(View.GONE, login.findViewById(R.id.img_loading).getVisibility());
        assertTrue(login.findViewById(R.id.lin_ok).isClickable());
        assertFalse(login.isFinishing());
        assertFalse(HttpRequest.getInstance().isLogin(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void qqSignInBindsAMobileNumberThenLogsStraightIn() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.img_login_qq).performClick();
        // Sign-in with an unbound QQ account finishes the login screen and opens the binding
        // screen with type qq and the QQ nickname.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals(BindPhoneNumberActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("qq", bind.getStringExtra("type"));
        assertEquals("QQ用户", bind.getStringExtra("nick"));
        assertTrue(login.isFinishing());
        // The binding screen is opened by hand from the captured intent, since Robolectric does
        // not start it.
        BindPhoneNumberActivity bindScreen = open(BindPhoneNumberActivity.class, bind);
        fill(bindScreen, "13700137000", "abcdef");
        bindScreen.findViewById(R.id.txt_ok).performClick();
        await(bindScreen::isFinishing);
        String firstToken = stored("access_token");
        assertEquals("13700137000", stored(SharedPreferencesUtil.ACCOUNT_KEY));
        assertEquals("", stored(SharedPreferencesUtil.PWD_KEY));
        assertFalse(firstToken.isEmpty());

        // A second QQ sign-in, now bound, logs straight in: nothing is started, and a new access
        // token replaces the first.
        LoginActivity again = open(LoginActivity.class, null);
        again.findViewById(R.id.img_login_qq).performClick();
        await(again::isFinishing);
        assertEquals(null, shadowOf(again).peekNextStartedActivity());
        assertFalse(firstToken.equals(stored("access_token")));
        // The bound number must also log in with the password chosen while binding.
        logIn("13700137000", "abcdef");
    }

    @Test
    public void weChatSignInGoesToBinding() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.img_login_wechat).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals("weixin", bind.getStringExtra("type"));
        // The WeChat open id reaches the server as the open_id parameter of user/outh_login.
        assertEquals("wechat_open_id", server.received.get("user/outh_login").get("open_id"));
    }

    @Test
    public void refusedOrCancelledSignInsAreTold() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        int[] buttons = {R.id.img_login_qq, R.id.img_login_wechat};
        for (int button : buttons) {
            // Each button is tried with the authorization first denied, then cancelled. Resetting
            // toasts between tries stops one try's toast from satisfying the next check.
            ShareSDK.setAnswer(ShareSDK.DENY);
            login.findViewById(button).performClick();
            assertEquals("授权失败", awaitToast());
            ShadowToast.reset();
            ShareSDK.setAnswer(ShareSDK.CANCEL);
            login.findViewById(button).performClick();
            assertEquals("授权取消", awaitToast());
            ShadowToast.reset();
        }
        // Neither a refusal nor a cancel sends the third-party login request.
        assertFalse(server.received.containsKey("user/outh_login"));
    }

    @Test
    public void registerFillsTheAccountAndTheNewAccountLogsIn() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // The password field holds text beforehand, so the test can see it cleared on return.
        fill(login, "", "old");
        login.findViewById(R.id.txt_register).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // Register and forgotten password share request code 1000; their results differ only in
        // result code, 1 and 2.
        assertEquals(1000, started.requestCode);
        Intent request = started.intent;
        RegisterActivity register = open(RegisterActivity.class, request);
        fill(register, "13600136000", "qwerty");
        register.findViewById(R.id.txt_ok).performClick();
        await(register::isFinishing);
        assertEquals(1, shadowOf(register).getResultCode());
        // Delivers the register screen's result to the login screen as onActivityResult would.
        shadowOf(login).receiveResult(request, 1, shadowOf(register).getResultIntent());
        assertEquals("13600136000", text(login, R.id.et_user));
        assertEquals("", text(login, R.id.et_pwd));
        // The new account then logs in with the password chosen at registration.
        logIn("13600136000", "qwerty");
        assertEquals("13600136000", stored(SharedPreferencesUtil.ACCOUNT_KEY));
    }

    @Test
    public void forgetPasswordSetsANewOneAndFillsTheAccount() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.txt_forget_password).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        Intent request = started.intent;
        assertEquals(ForgetPwdActivity.class.getName(), request.getComponent().getClassName());
        ForgetPwdActivity forget = open(ForgetPwdActivity.class, request);
        fill(forget, "13800138000", "newpass");
        forget.findViewById(R.id.txt_ok).performClick();
        await(forget::isFinishing);
        assertEquals(2, shadowOf(forget).getResultCode());
        // Result code 2 with the reset screen's intent fills the account field, and the new
        // password is then used to log in.
        shadowOf(login).receiveResult(request, 2, shadowOf(forget).getResultIntent());
        assertEquals("13800138000", text(login, R.id.et_user));
        logIn("13800138000", "newpass");
        assertTrue(HttpRequest.getInstance().isLogin(login));
    }

    @Test
    public void registeringATakenNumberIsRefused() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, null);
        // 13800138000 is the account the other tests log in with, so the server reports it as
        // already registered.
        fill(register, "13800138000", "123456");
        register.findViewById(R.id.txt_ok).performClick();
        assertEquals("该手机号已注册", awaitToast());
        assertFalse(register.isFinishing());
    }
}
