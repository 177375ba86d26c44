package com.ixlarel.mall.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlarel.mall.R;
import com.ixlarel.mall.http.RequestUrl;
import com.ixlarel.mall.util.SharedPreferencesUtil;

/**
 * The Alimama sign-in page. Once a page carries the signed-in cookie, the cookie is stored as
 * alimm_cookie and its _tb_token_ as alimm_token, and the screen closes.
 */
public class AlimmLoginWebViewActivity extends BaseActivity {

    private static final String TOKEN_NAME = "_tb_token_=";

    @Override
    public String initTitle() {
        return getResources().getString(R.string.txt_alimm_login_title);
    }

    @Override
    public View getView() {
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String cookie = CookieManager.getInstance().getCookie(url);
                if (TextUtils.isEmpty(cookie) || !cookie.contains(TOKEN_NAME)) {
                    return;
                }
                String token = cookie.substring(cookie.indexOf(TOKEN_NAME) + TOKEN_NAME.length()).split(";")[0].trim();
                SharedPreferencesUtil.getIntanst().set(AlimmLoginWebViewActivity.this, "alimm_cookie", cookie);
                SharedPreferencesUtil.getIntanst().set(AlimmLoginWebViewActivity.this, "alimm_token", token);
                finish();
            }
        });
        // The old session's cookies go first, so that only a new sign-in closes the page.
        CookieManager.getInstance().removeAllCookie();
        webView.loadUrl(RequestUrl.ALIMM_LOGIN);
        return webView;
    }
}
