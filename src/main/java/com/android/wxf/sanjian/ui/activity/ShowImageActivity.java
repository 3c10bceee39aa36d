/*
 * Loads the image at extra "url" with Picasso into a full-screen window and closes when the image
 * is tapped.
 */
package com.android.wxf.sanjian.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.wxf.sanjian.R;
import com.squareup.picasso.Picasso;

/**
 * 全屏查看一张图片，点击关闭
 */
public class ShowImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window so the image can use the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_image);
        ImageView imageView = (ImageView) findViewById(R.id.show_image);
        String url = getIntent().getStringExtra("url");
        // With no url nothing is loaded and the ImageView keeps its layout content, but tapping
        // still closes the screen.
        if (!TextUtils.isEmpty(url)) {
            // The placeholder shows while loading, and the error image replaces it if the load
            // fails.
            Picasso.with(this).load(url).placeholder(R.mipmap.defult_pic).error(R.mipmap.placeholder).into(imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
