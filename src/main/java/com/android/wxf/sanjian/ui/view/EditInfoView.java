/*
 * Implements a labelled row with an icon, a name and a content text, whose child views are looked
 * up by id once inflation finishes. The setters and getters use fields that are set in
 * onFinishInflate, so they work only after that point. getContent returns trimmed text, and
 * getName returns the text as it is.
 */
package com.android.wxf.sanjian.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.wxf.sanjian.R;

public class EditInfoView extends LinearLayout {

    TextView mNameTev;
    TextView mContentTev;
    ImageView iconImg;

    public EditInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconImg = (ImageView) findViewById(R.id.name_icon);
        mNameTev = (TextView) findViewById(R.id.name);
        mContentTev = (TextView) findViewById(R.id.content);
    }

    public void setImage(int resource){
        iconImg.setBackground(getResources().getDrawable(resource));
    }

    public void setName(String name) {
        mNameTev.setText(name);
    }

    public void setContent(String content) {
        mContentTev.setText(content);
    }

    public String getName(){
        return mNameTev.getText().toString();
    }

    public String getContent(){
        return mContentTev.getText().toString().trim();
    }

}
