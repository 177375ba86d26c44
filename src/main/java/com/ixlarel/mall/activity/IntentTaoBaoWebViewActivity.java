/*
 * Opens a page inside the app, with the title and the address both taken from the starting
 * intent's extras.
 */
package com.ixlarel.mall.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of extra "url" under the title of extra "title".
 */
public class IntentTaoBaoWebViewActivity extends BaseActivity {

    @Override
    public String initTitle() {
        return getIntent().getStringExtra("title");
    }

    @Override
    public View getView() {
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain client keeps followed links in this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        return webView;
    }
}
