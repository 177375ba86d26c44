package com.ixlarel.mall.activity;

import com.ixlarel.mall.R;
import com.ixlarel.mall.http.RequestUrl;

/**
 * A new password for a registered mobile number; the number goes back as "mob" with result 2.
 */
public class ForgetPwdActivity extends RegisterActivity {

    @Override
    public String initTitle() {
        return getResources().getString(R.string.txt_forget_pwd_title);
    }

    @Override
    protected String getUrl() {
        return RequestUrl.FORGET_PWD_URL;
    }

    @Override
    protected int getResultCode() {
        return 2;
    }
}
