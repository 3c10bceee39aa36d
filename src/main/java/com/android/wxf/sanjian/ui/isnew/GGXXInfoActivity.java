/*
 * Hosts a single GGXXInfoFragment. It forwards the item it received under "ggxxinfo" to that
 * fragment. The attached fragment becomes the back-press handler, so the fragment decides what the
 * back button does.
 */
package com.android.wxf.sanjian.ui.isnew;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.ui.activity.CommonFragmentActivity;
import com.android.wxf.sanjian.ui.fragment.GGXXInfoFragment;

public class GGXXInfoActivity extends CommonFragmentActivity {
    public static final String TAG = GGXXInfoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_webview);
        addFragment(0);
    }

    @Override
    public Fragment createFragment(int index) {
        GGXXInfoFragment fragment = new GGXXInfoFragment();
        Bundle bundle = new Bundle();
        // Forwards the item unchanged under the same key that GGXXActivity sends.
        bundle.putSerializable("ggxxinfo", getIntent().getSerializableExtra("ggxxinfo"));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Every attached fragment must implement OnBackClickListener, or this cast throws.
        mOnBackClickListener = (OnBackClickListener) fragment;
        super.onAttachFragment(fragment);
    }

    private OnBackClickListener mOnBackClickListener;

    @Override
    public void onBackPressed() {
        // The back press is fully delegated and the default behaviour is never invoked here, so
        // leaving the screen is up to the fragment.
        mOnBackClickListener.onBackClick();
    }

    public interface OnBackClickListener {
        void onBackClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
