/*
 * Shows either a page from argument "url" or an HTML string from argument "data" in a WebView
 * inside a pull-to-refresh layout, with optional zoom. The WebViewClient stops the refresh spinner
 * when a page finishes loading. The host activity forwards back presses to onBackClick, so web
 * history is walked back before the screen closes.
 */
package com.android.wxf.sanjian.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.ui.activity.DefaultWebViewActivity;

/**
 * 显示网页 (argument url) 或一段html (argument data)
 */
public class DefaultWebViewFragment extends Fragment implements DefaultWebViewActivity.OnBackClickListener {

    private SwipeRefreshLayout mRefreshLayout;
    private WebView mWebView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_default_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments are treated as an empty bundle, so every option falls back to its
        // default.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String url = args.getString("url");
        String data = args.getString("data");
        // Defaults: pull-to-refresh on, zoom off.
        boolean isRf = args.getBoolean("isRf", true);
        boolean isZoom = args.getBoolean("isZoom", false);

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.web_refresh);
        mWebView = (WebView) view.findViewById(R.id.web_view);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (isZoom) {
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            // Pinch zoom works without the on-screen zoom buttons.
            settings.setDisplayZoomControls(false);
            // A wide viewport with overview mode lays the page out at its own width and then fits
            // it to the screen.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        }
        // Setting any WebViewClient also keeps link taps inside this WebView instead of handing
        // them to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs after every page load, whether from a reload or a link, so the spinner
                // stops whatever started it.
                mRefreshLayout.setRefreshing(false);
            }
        });

        mRefreshLayout.setEnabled(isRf);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.reload();
            }
        });

        // url wins when both are given; with neither, the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        } else if (!TextUtils.isEmpty(data)) {
            // With a null base URL, relative paths in the HTML have no server to resolve against.
            mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        }
    }

    /**
     * 网页能后退就后退，否则关闭页面
     */
    @Override
    public void onBackClick() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            getActivity().finish();
        }
    }
}
