package com.android.wxf.sanjian.ui.activity;

/**
 * 查看大图，点击关闭
 */
public class LinqPhotoViewActivity extends ShowImageActivity {
}
