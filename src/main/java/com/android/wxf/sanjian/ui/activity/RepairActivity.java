/*
 * Switches between two tabs over a fragment area: woyao shows position 0, jilu shows position 1,
 * and each tap swaps the two text colors to mark the active tab, with position 0 shown first from
 * onCreate. createFragment keeps one RepairFragment for position 0 but returns a new
 * RepairListFragment each time. Back presses go to an attached DefaultWebViewFragment's
 * onBackClick if one has attached, otherwise the activity finishes.
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.ui.fragment.DefaultWebViewFragment;
import com.android.wxf.sanjian.ui.fragment.RepairFragment;
import com.android.wxf.sanjian.ui.isnew.RepairListFragment;

public class RepairActivity extends CommonFragmentActivity {
    private DefaultWebViewActivity.OnBackClickListener mOnBackClickListener;
    public TextView woyao, jilu;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair);
        woyao = (TextView) findViewById(R.id.woyao);
        jilu = (TextView) findViewById(R.id.jilu);
        woyao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(0);
                woyao.setTextColor(getResources().getColor(R.color.gray3));
                jilu.setTextColor(getResources().getColor(R.color.gray4));
            }
        });
        jilu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(1);
                woyao.setTextColor(getResources().getColor(R.color.gray4));
                jilu.setTextColor(getResources().getColor(R.color.gray3));
            }
        });
        addFragment(0);
    }
    /**
     * Cached so returning to position 0 hands back the same RepairFragment instance.
     */
    RepairFragment repairFragment;
    @Override public Fragment createFragment(int position) {
        if (position==0) {
            if (repairFragment == null)
                repairFragment = new RepairFragment();
            return repairFragment;
        }else {
            return new RepairListFragment();
        }
    }

    @Override public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof DefaultWebViewFragment) {
            // Kept once set and never cleared in this class, so onBackPressed delegates from then
            // on.
            mOnBackClickListener = (DefaultWebViewActivity.OnBackClickListener) fragment;
        }
        super.onAttachFragment(fragment);
    }

    @Override public void onBackPressed() {
        // When no web fragment has attached, back simply finishes the activity.
        if (mOnBackClickListener != null) {
            mOnBackClickListener.onBackClick();
        } else {
            finish();
        }
    }
}
