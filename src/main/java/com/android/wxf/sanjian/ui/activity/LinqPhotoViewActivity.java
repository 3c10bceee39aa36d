package com.android.wxf.sanjian.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.wxf.sanjian.R;
import com.squareup.picasso.Picasso;

/**
 * 查看大图，点击关闭
 */
public class LinqPhotoViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linq_photo_view);
        ImageView imageView = (ImageView) findViewById(R.id.photo_view);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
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
