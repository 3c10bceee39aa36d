/*
 * Shows the static about-us layout under the shared ToolbarActivity, with no further logic.
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;

import com.android.wxf.sanjian.R;

public class AboutUsActivity extends ToolbarActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
