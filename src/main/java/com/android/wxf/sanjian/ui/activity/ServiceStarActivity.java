/*
 * Shows a two-tab list screen: the "now" and "before" labels each swap in a StarList2Fragment. The
 * fragment's "status" argument is 0 for "now" and 1 for "before". mCurrentPosition records the
 * open tab, so that tapping the current tab again does nothing. The label colours are swapped to
 * mark the active tab.
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.User;
import com.android.wxf.sanjian.ui.fragment.DefaultWebViewFragment;
import com.android.wxf.sanjian.ui.fragment.StarList2Fragment;

public class ServiceStarActivity extends CommonFragmentActivity {

    private TextView mStarBefore;
    private TextView mStarNow;
    /**
     * Starts at 0, matching addFragment(0) in onCreate, so the "now" tab counts as already open.
     */
    private int mCurrentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_star);
        initViews();
        addFragment(0);
    }
    private void initViews() {
        mStarNow = (TextView)findViewById(R.id.star_now);
        mStarBefore = (TextView)findViewById(R.id.star_before);
        mStarNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returning early avoids rebuilding the fragment that is already shown.
                if(mCurrentPosition == 0) {
                    return;
                }
                mCurrentPosition= 0;
                mStarNow.setTextColor(getResources().getColor(R.color.gray3));
                mStarBefore.setTextColor(getResources().getColor(R.color.gray4));
                addFragment(0);
            }
        });
        mStarBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCurrentPosition == 1) {
                    return;
                }
                mCurrentPosition= 1;
                mStarNow.setTextColor(getResources().getColor(R.color.gray4));
                mStarBefore.setTextColor(getResources().getColor(R.color.gray3));
                addFragment(1);
            }
        });
    }

    @Override
    public Fragment createFragment(int position) {
        // Maps a tab position to a new fragment. Positions 0 and 1 differ only in the status
        // argument. Position 2 builds a web view whose url carries the user's uid, although this
        // class only requests 0 and 1. Any other position returns null.
        if (position == 0) {
            StarList2Fragment starFragment = new StarList2Fragment();
            Bundle data = new Bundle();
            data.putInt("status", 0);
            starFragment.setArguments(data);
            return starFragment;
        }else if (position == 1) {
            StarList2Fragment starFragment = new StarList2Fragment();
            Bundle data = new Bundle();
            data.putInt("status", 1);
            starFragment.setArguments(data);
            return starFragment;
        } else if (position == 2) {
            DefaultWebViewFragment defaultWebViewFragment = new DefaultWebViewFragment();
            Bundle data = new Bundle();
            data.putString("url", "http://portal.example/Enquiry/default.aspx?ukey=" + User.getUserFromDb().uid);
            defaultWebViewFragment.setArguments(data);
            return defaultWebViewFragment;
        }
        return null;
    }
}
