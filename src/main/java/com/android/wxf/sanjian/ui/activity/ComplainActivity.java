/*
 * Hosts a complaint screen with two tabs, a complaint form and a complaint list, and shows one
 * fragment at a time through the base class's addFragment. createFragment maps tab index 0 and 1
 * to those fragments, and any other index to a web page fragment. mCurrentPosition records the
 * shown tab, so a click on the tab already shown does nothing. A back press is handed to a web
 * view fragment once one has attached, and otherwise closes the activity.
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.PreferenceManager;
import com.android.wxf.sanjian.data.model.User;
import com.android.wxf.sanjian.ui.fragment.ComplainFragment;
import com.android.wxf.sanjian.ui.fragment.DefaultWebViewFragment;
import com.android.wxf.sanjian.ui.isnew.ComplainListFragment;

public class ComplainActivity extends CommonFragmentActivity {
    public TextView mComplainBut;
    public  TextView mComplainListBut;
    /**
     * 0 is the form tab and 1 the list tab. It starts at 0, which matches the addFragment(0) in
     * onCreate.
     */
    public int mCurrentPosition;
    /**
     * Set only when a DefaultWebViewFragment attaches. While it is null, back simply finishes the
     * activity.
     */
    private DefaultWebViewActivity.OnBackClickListener mOnBackClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);

        initViews();
        addFragment(0);
    }

    private void initViews() {
        mComplainBut = findViewById(R.id.complain);
        mComplainListBut = findViewById(R.id.complain_list);
        mComplainBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentPosition == 0) {
                    return;
                }
                mCurrentPosition = 0;
                // gray3 marks the selected tab and gray4 the other, and the list button below
                // swaps them.
                mComplainBut.setTextColor(getResources().getColor(R.color.gray3));
                mComplainListBut.setTextColor(getResources().getColor(R.color.gray4));
                addFragment(0);
            }
        });
        mComplainListBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentPosition == 1) {
                    return;
                }
                mCurrentPosition = 1;
                mComplainBut.setTextColor(getResources().getColor(R.color.gray4));
                mComplainListBut.setTextColor(getResources().getColor(R.color.gray3));
                addFragment(1);
            }
        });
    }

    @Override
    public Fragment createFragment(int id) {
        if (id == 0) {
            return new ComplainFragment();
        } else if (id == 1) {
            return new ComplainListFragment();
        } else {
            DefaultWebViewFragment f = new DefaultWebViewFragment();
            Bundle b = new Bundle();
            b.putString("url", "http://server.example/suggestion/?ukey=" + User.getUserFromDb().uid + "&xmid=" + PreferenceManager.getXMID(this));
            f.setArguments(b);
            return f;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof DefaultWebViewFragment) {
            // The cast assumes the fragment implements DefaultWebViewActivity.OnBackClickListener.
            // If it does not, this line throws ClassCastException.
            mOnBackClickListener = (DefaultWebViewActivity.OnBackClickListener)fragment;
        }
        super.onAttachFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        // Once a listener is set, this method never calls finish() itself, and what back does is
        // left to the fragment.
        if (mOnBackClickListener != null) {
            mOnBackClickListener.onBackClick();
        } else {
            finish();
        }
    }
}
