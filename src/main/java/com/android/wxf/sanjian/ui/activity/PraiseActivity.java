/*
 * Hosts PraiseFragment in the default web-view layout: onCreate sets the layout and asks the
 * CommonFragmentActivity base to add index 0, and createFragment supplies the fragment for that
 * index.
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.ui.fragment.PraiseFragment;

public class PraiseActivity  extends CommonFragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_webview);
        addFragment(0);
    }

    @Override
    public Fragment createFragment(int index) {
        if (index == 0) {
            return new PraiseFragment();
        } else if (index == 1) {

            return null;
        }
        return null;
    }

}
