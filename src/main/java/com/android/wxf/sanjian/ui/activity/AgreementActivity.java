/*
 * Loads the page named by the "url" extra into a WebView that zooms out to fit the screen and lets
 * the user zoom.
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.wxf.sanjian.R;

/**
 * 协议页面，extras title 与 url
 */
public class AgreementActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_two);

        WebView mWebView = findViewById(R.id.agteement_webview);
        WebSettings webSettings = mWebView.getSettings();
        // With overview mode below, wide pages start zoomed out to their full width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        mWebView.setWebViewClient(new WebViewClient());

        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
