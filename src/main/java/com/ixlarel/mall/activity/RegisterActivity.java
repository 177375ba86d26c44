/*
 * Checks the two fields in order, fills the shared map and hands off to submit, which posts to
 * getUrl and returns getResultCode with the number. Subclasses change the address and the result
 * code, as ForgetPwdActivity does, or replace submit entirely and add their own fields to the same
 * map.
 */
package com.ixlarel.mall.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.ixlarel.mall.R;
import com.ixlarel.mall.http.HttpRequest;
import com.ixlarel.mall.http.RequestUrl;
import com.ixlarel.mall.http.RequstStringListener;
import com.ixlarel.mall.util.ToastManager;
import com.ixlarel.mall.util.VerificationCodeCreate;

import java.util.HashMap;
import java.util.Map;

/**
 * A mobile number and a password, checked as LoginActivity checks them, make a new account. The
 * number goes back to LoginActivity as "mob" with result 1.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_user, et_pwd;
    /**
     * Filled by onClick before submit runs; subclasses read and extend it. One map lives for the
     * whole screen, so each valid click overwrites account and password and keeps any other keys.
     */
    protected Map<String, String> map = new HashMap<String, String>();

    @Override
    public String initTitle() {
        return getResources().getString(R.string.txt_register_title);
    }

    @Override
    public View getView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_register, null);
        et_user = (EditText) view.findViewById(R.id.et_user);
        et_pwd = (EditText) view.findViewById(R.id.et_pwd);
        view.findViewById(R.id.txt_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both values are trimmed first, so the password length check counts trimmed characters: "
        // 12345 " has 5 and is refused.
        String account = et_user.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        // Only the first failing check shows its message; the checks run as empty account, empty
        // password, number format, then a password under 6 characters.
        if (TextUtils.isEmpty(account)) {
            ToastManager.showShort(this, "请输入用户名");
        } else if (TextUtils.isEmpty(pwd)) {
            ToastManager.showShort(this, "请输入密码");
        } else if (!VerificationCodeCreate.getIntanst().checkMobli(account)) {
            ToastManager.showShort(this, "您输入的手机号码有误");
        } else if (pwd.length() < 6) {
            ToastManager.showShort(this, "您输入的密码格式有误");
        } else {
            map.put("account", account);
            map.put("password", pwd);
            submit(account, pwd);
        }
    }

    protected void submit(final String account, String pwd) {
        HttpRequest.getInstance().postStringRequest(this, getUrl(), map, "register", new RequstStringListener() {
            @Override
            public void requestSuccess(String result) {
                // The number goes back under "mob" with getResultCode(): 1 here, 2 from
                // ForgetPwdActivity.
                setResult(getResultCode(), new Intent().putExtra("mob", account));
                finish();
            }

            @Override
            public void requestError(String e) {
                ToastManager.showShort(RegisterActivity.this, e);
            }

            @Override
            public void error(String error, String code) {
                ToastManager.showShort(RegisterActivity.this, error);
            }
        });
    }

    protected String getUrl() {
        return RequestUrl.REGISTER_URL;
    }

    protected int getResultCode() {
        return 1;
    }
}
