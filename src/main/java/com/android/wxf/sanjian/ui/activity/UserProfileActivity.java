/*
 * Hosts UserProfileFragment in user_profile_container and passes success upward: any RESULT_OK
 * that reaches this activity makes its own result RESULT_OK for whoever opened it.
 */
package com.android.wxf.sanjian.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.ui.fragment.UserProfileFragment;

/**
 * 个人设置：承载 UserProfileFragment
 */
public class UserProfileActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // On recreation the fragment manager restores the fragment itself, so adding only on first
        // creation avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.user_profile_container, new UserProfileFragment())
                    .commit();
        }
    }

    /**
     * The fragment starts its screens itself, so super hands it their results. Any successful
     * result (edited info, picked or cropped avatar) may change the profile, so the caller is told
     * to redraw.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The result is only ever set, never reset, so one successful edit keeps it OK even if
            // later results are cancelled.
            setResult(RESULT_OK);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
