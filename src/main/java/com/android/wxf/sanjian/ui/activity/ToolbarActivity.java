/*
 * Base for screens with the shared toolbar. Every setContentView call also wires the toolbar: its
 * title text comes from the intent's "title" extra, and its back view finishes the screen with a
 * slide-out animation.
 */
package com.android.wxf.sanjian.ui.activity;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.wxf.sanjian.R;

public abstract class ToolbarActivity extends BaseActivity {
  public Toolbar mToolbar;

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Runs after inflation because setupToolbar looks up R.id.toolbar in the new layout; a layout
    // without it fails here.
    setupToolbar();
  }

  public void setupToolbar() {
    String title = getIntent().getStringExtra("title");
    mToolbar = (Toolbar) findViewById(R.id.toolbar);
    TextView titleTextView = (TextView) mToolbar.findViewById(R.id.titleText);
    if (!TextUtils.isEmpty(title)) {
      titleTextView.setText(title);
    }
    mToolbar.findViewById(R.id.backkk).setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View headerBackItem) {
                finish();
                overridePendingTransition(R.anim.activity_close_in_to_right, R.anim.activity_close_out_to_right);
              }
            }
    );
    setSupportActionBar(mToolbar);
    // Blanks the built-in title so only titleText shows.
    getSupportActionBar().setTitle("");
  }
}
