/*
 * Shows one article passed as the Serializable argument "ggxxinfo": the title and time in text
 * views and the HTML body in a WebView. The host activity forwards back presses to onBackClick,
 * which walks the WebView's history before finishing the activity.
 */
package com.android.wxf.sanjian.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.GGXXBean;
import com.android.wxf.sanjian.ui.isnew.GGXXInfoActivity;

/**
 * 看点详情：标题、时间和网页内容
 */
public class GGXXInfoFragment extends Fragment implements GGXXInfoActivity.OnBackClickListener {
    private WebView mWebView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ggxx_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView titleTv = (TextView) view.findViewById(R.id.ggxx_info_title);
        TextView timeTv = (TextView) view.findViewById(R.id.ggxx_info_time);
        mWebView = (WebView) view.findViewById(R.id.ggxx_info_webview);
        // Links open inside this WebView, so back can return to the article.
        mWebView.setWebViewClient(new WebViewClient());

        GGXXBean ggxx = getArguments() == null ? null : (GGXXBean) getArguments().getSerializable("ggxxinfo");
        if (ggxx == null) {
            // Without an article the text views keep their layout content and the WebView stays
            // empty.
            return;
        }
        titleTv.setText(ggxx.title);
        // A null content is still loaded, as an empty page, rather than skipped.
        timeTv.setText(ggxx.createTime);
        // Relative image paths in the article resolve against the culture server.
        mWebView.loadDataWithBaseURL("http://portal.example/", ggxx.content == null ? "" : ggxx.content,
                "text/html", "utf-8", null);
    }

    @Override
    public void onBackClick() {
        // mWebView is null only if the view was never created; in that case back just closes the
        // activity.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            getActivity().finish();
        }
    }
}
