/*
 * Shows the activity_zhifuchenggong layout on top of the ToolbarActivity setup and adds no
 * behaviour of its own.
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;

import com.android.wxf.sanjian.R;

public class ZhiFuChengGongActivity extends ToolbarActivity {



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhifuchenggong);
	}



}
