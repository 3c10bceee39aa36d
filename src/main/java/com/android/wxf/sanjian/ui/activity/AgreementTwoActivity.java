/*
 * Shows a local HTML page from the app's assets in a WebView, set to lay out text in narrow
 * columns, honour a wide viewport and allow zoom.
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.wxf.sanjian.R;

public class AgreementTwoActivity extends ToolbarActivity {
    String url = "file:///android_asset/web/privacypolicy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_two);

        WebView mWebView = findViewById(R.id.agteement_webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        //设置可以支持缩放
        webSettings.setSupportZoom(true);

        mWebView.loadUrl(url);

    }
}
