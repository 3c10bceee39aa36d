/*
 * Hosts a single DefaultWebViewFragment, passing the intent's "url" and "data" plus the flags
 * "isRf" (default true) and "isZoom" (default false) as fragment arguments. The back key is handed
 * to the attached fragment through OnBackClickListener.
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.ui.fragment.DefaultWebViewFragment;

/**
 * WebView简单activity  也可以用来加载网页
 */
public class DefaultWebViewActivity extends CommonFragmentActivity {

    private OnBackClickListener mOnBackClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_webview);

        addFragment(0);
    }

    @Override
    public Fragment createFragment(int index) {
        DefaultWebViewFragment webViewFragment = new DefaultWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", getIntent().getStringExtra("url"));
        bundle.putString("data", getIntent().getStringExtra("data"));
        bundle.putBoolean("isRf", getIntent().getBooleanExtra("isRf", true));
        bundle.putBoolean("isZoom", getIntent().getBooleanExtra("isZoom", false));
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Each attached fragment is cast to the listener, so the fragment shown here must
        // implement OnBackClickListener.
        mOnBackClickListener = (OnBackClickListener) fragment;
        super.onAttachFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so leaving the screen is up to the fragment's onBackClick.
        mOnBackClickListener.onBackClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public interface OnBackClickListener {
        void onBackClick();
    }
}
