/*
 * Shows a web page inside the app. A non-empty URL extra is loaded directly; otherwise the content
 * extra is rendered as HTML. Back steps through the page history before it closes the screen.
 */
package com.example.jack.jxshequ;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import utils.Util;

/**
 * 商城网页：extra URL 为要打开的地址，没有时显示 extra content 中的 HTML
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webviewactivity);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("详情");
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接仍在本界面打开
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("URL");
        // A non-empty URL wins, and the content extra is then never read.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            String content = getIntent().getStringExtra("content");
            // Using the saved server address as the base lets relative links and image paths in
            // the HTML resolve against that server. A missing content extra renders an empty page
            // instead of failing.
            webView.loadDataWithBaseURL(Util.getUrl(this), content == null ? "" : content, "text/html", "utf-8", null);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
