/*
 * Reuses RegisterActivity's form and checks, then replaces its submit. By the time submit runs,
 * onClick has already put account and password into the map, and the extras of the sign-in that
 * opened this screen are added before the bind request is posted. A success stores the login,
 * sends the notices and closes the screen, while a failure of either kind only shows its message.
 */
package com.ixlarel.mall.activity;

import com.ixlarel.mall.R;
import com.ixlarel.mall.http.HttpRequest;
import com.ixlarel.mall.http.RequestUrl;
import com.ixlarel.mall.http.RequstStringListener;
import com.ixlarel.mall.model.LoginInfoBaen;
import com.ixlarel.mall.notice.ListenerManager;
import com.ixlarel.mall.util.Collocation;
import com.ixlarel.mall.util.GsonUril;
import com.ixlarel.mall.util.SharedPreferencesUtil;
import com.ixlarel.mall.util.ToastManager;

/**
 * After a QQ or WeChat sign-in that no account knows yet: binds a mobile number and password to
 * the sign-in's bind_id, and stores the login the server gives as LoginActivity does.
 */
public class BindPhoneNumberActivity extends RegisterActivity {

    @Override
    public String initTitle() {
        return getResources().getString(R.string.txt_bind_phone_title);
    }

    @Override
    protected void submit(final String account, final String pwd) {
        map.put("bind_id", getIntent().getStringExtra("bind_id"));
        map.put("nick", getIntent().getStringExtra("nick"));
        // The extra is read as imgUrl but sent as img_url.
        map.put("img_url", getIntent().getStringExtra("imgUrl"));
        map.put("type", getIntent().getStringExtra("type"));
        HttpRequest.getInstance().postStringRequest(this, RequestUrl.BIND_PHONE, map, "bind_phone", new RequstStringListener() {
            @Override
            public void requestSuccess(String result) {
                LoginInfoBaen loginInfoBaen = GsonUril.getInstance().toBaen(result, LoginInfoBaen.class);
                SharedPreferencesUtil.getIntanst().set(BindPhoneNumberActivity.this, "id", loginInfoBaen.getId());
                SharedPreferencesUtil.getIntanst().set(BindPhoneNumberActivity.this, "access_token", loginInfoBaen.getAccess_token());
                SharedPreferencesUtil.getIntanst().set(BindPhoneNumberActivity.this, "refresh_token", loginInfoBaen.getRefresh_token());
                // expires_in and the time_stamp below form the expiry that
                // HttpRequest.requestByLogin checks: the login counts as valid until time_stamp
                // plus expires_in seconds.
                SharedPreferencesUtil.getIntanst().set(BindPhoneNumberActivity.this, "expires_in", loginInfoBaen.getExpires_in());
                SharedPreferencesUtil.getIntanst().set(BindPhoneNumberActivity.this, SharedPreferencesUtil.ACCOUNT_KEY, account);
                // Taken from the device clock when the answer arrives, in milliseconds, and stored
                // as a string like the other values.
                SharedPreferencesUtil.getIntanst().set(BindPhoneNumberActivity.this, "time_stamp", System.currentTimeMillis() + "");
                // One broadcast for each notice constant, all sent before the screen closes.
                ListenerManager.getInstance().sendBroadCast(Collocation.NOTICE_TA_SUN_ORDER);
                ListenerManager.getInstance().sendBroadCast(Collocation.NOTICE_NEW_SUN_ORDER);
                ListenerManager.getInstance().sendBroadCast(Collocation.PERSONAL_CENTER);
                ListenerManager.getInstance().sendBroadCast(Collocation.NOTICE_EXPRESS_DETAILS);
                ListenerManager.getInstance().sendBroadCast(Collocation.NOTICE_COUPON_DETAILS);
                // No setResult here, so the screen that started this one gets RESULT_CANCELED with
                // no data.
                finish();
            }

            @Override
            public void requestError(String e) {
                ToastManager.showShort(BindPhoneNumberActivity.this, e);
            }

            @Override
            public void error(String error, String code) {
                ToastManager.showShort(BindPhoneNumberActivity.this, error);
            }
        });
    }
}
