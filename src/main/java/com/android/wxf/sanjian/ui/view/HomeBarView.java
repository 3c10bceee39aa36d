/*
 * Implements a five-tab bottom bar that records the selected tab in mCurrentTab and highlights it
 * by swapping its icon for the "_p" drawable and its label to black. Tabs 0, 1, 3 and 4 have an
 * icon and a label. Tab 2 only takes clicks: tapping it never changes the highlight or
 * mCurrentTab. onClick reports selections to an optional listener and passes the clicked view's
 * resource id, not the tab index. setActiveBar lets a host change the selection in code without
 * notifying the listener.
 */
package com.android.wxf.sanjian.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.wxf.sanjian.R;

public class HomeBarView extends LinearLayout implements View.OnClickListener {

    private View mHomeTab0;
    private View mHomeTab1;
    private View mHomeTab2;
    private View mHomeTab3;
    private View mHomeTab4;

    private ImageView mHomeTab0Icon;
    private ImageView mHomeTab1Icon;
    private ImageView mHomeTab3Icon;
    private ImageView mHomeTab4Icon;

    private TextView mHomeTab0Text;
    private TextView mHomeTab1Text;
    private TextView mHomeTab3Text;
    private TextView mHomeTab4Text;

    /**
     * Index of the highlighted tab. It is also used to ignore repeated taps on the tab that is
     * already current.
     */
    private int mCurrentTab = 0;

    public interface OnTabSelectedListener {
        void onTabSelected(int tabId);
    }

    private OnTabSelectedListener mOnTabSelectedListener;

    public HomeBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHomeTab0 = findViewById(R.id.home_tab0);
        mHomeTab1 = findViewById(R.id.home_tab1);
        mHomeTab2 = findViewById(R.id.home_tab2);
        mHomeTab3 = findViewById(R.id.home_tab3);
        mHomeTab4 = findViewById(R.id.home_tab4);
        mHomeTab0Icon=(ImageView)findViewById(R.id.home_tab_icon0);
        mHomeTab1Icon=(ImageView)findViewById(R.id.home_tab_icon1);
        mHomeTab3Icon=(ImageView)findViewById(R.id.home_tab_icon3);
        mHomeTab4Icon=(ImageView)findViewById(R.id.home_tab_icon4);
        mHomeTab0Text =(TextView) findViewById(R.id.home_tab_text0);
        mHomeTab1Text =(TextView) findViewById(R.id.home_tab_text1);
        mHomeTab3Text =(TextView) findViewById(R.id.home_tab_text3);
        mHomeTab4Text =(TextView) findViewById(R.id.home_tab_text4);

        mHomeTab0.setOnClickListener(this);
        mHomeTab1.setOnClickListener(this);
        mHomeTab2.setOnClickListener(this);
        mHomeTab3.setOnClickListener(this);
        mHomeTab4.setOnClickListener(this);

        // Starts with tab 0 selected, matching the visuals set below, which are the same as
        // setFirstBarActive.
        mCurrentTab = 0;
        mHomeTab0Icon.setImageResource(R.drawable.button1_p);
        mHomeTab1Icon.setImageResource(R.drawable.button2);
        mHomeTab3Icon.setImageResource(R.drawable.button4);
        mHomeTab4Icon.setImageResource(R.drawable.button5);
        mHomeTab0Text.setTextColor(getResources().getColor(R.color.newhomebarblack));
        mHomeTab1Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab3Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab4Text.setTextColor(getResources().getColor(R.color.newhomebargray));

    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        mOnTabSelectedListener = onTabSelectedListener;
    }

    /**
     * Stores any index but repaints only for 0, 1, 3 and 4. After setActiveBar(2), mCurrentTab is
     * 2 while the visuals stay as they were, so tapping tab 0 still passes the early-return check
     * and highlights it.
     */
    public void setActiveBar(int currentTab){
        mCurrentTab = currentTab;
        switch (mCurrentTab) {
            case 0:
                setFirstBarActive();
                break;
            case 1:
                setSecondBarActive();
                break;
            case 3:
                setFourBarActive();
                break;
            case 4:
                setFiveBarActive();
                break;
             default:
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_tab0:
                // A tap on the current tab returns before the listener call, so the host hears
                // nothing.
                if (mCurrentTab == 0) {
                    return;
                }
                mCurrentTab = 0;
                setFirstBarActive();
                break;
            case R.id.home_tab1:

                if (mCurrentTab == 1) {
                    return;
                }
                mCurrentTab = 1;
                setSecondBarActive();
                break;
            // Tab 2 neither updates mCurrentTab nor repaints, but unless mCurrentTab is already 2
            // it falls through to notify the listener.
            case R.id.home_tab2:
                if (mCurrentTab == 2) {
                    return;
                }
                break;
            case R.id.home_tab3:
                if (mCurrentTab == 3) {
                    return;
                }
                mCurrentTab = 3;
                setFourBarActive();
                break;
            case R.id.home_tab4:
                if (mCurrentTab == 4) {
                    return;
                }
                mCurrentTab = 4;
                setFiveBarActive();
                break;
        }
        if (mOnTabSelectedListener != null) {
            // The argument is a view id such as R.id.home_tab3, so listeners must compare it
            // against those ids.
            mOnTabSelectedListener.onTabSelected(v.getId());
        }
    }

    private void setFirstBarActive() {
        mHomeTab0Icon.setImageResource(R.drawable.button1_p);
        mHomeTab1Icon.setImageResource(R.drawable.button2);
        mHomeTab3Icon.setImageResource(R.drawable.button4);
        mHomeTab4Icon.setImageResource(R.drawable.button5);
        mHomeTab0Text.setTextColor(getResources().getColor(R.color.newhomebarblack));
        mHomeTab1Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab3Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab4Text.setTextColor(getResources().getColor(R.color.newhomebargray));
    }

    private void setFiveBarActive() {
        mHomeTab0Icon.setImageResource(R.drawable.button1);
        mHomeTab1Icon.setImageResource(R.drawable.button2);
        mHomeTab3Icon.setImageResource(R.drawable.button4);
        mHomeTab4Icon.setImageResource(R.drawable.button5_p);
        mHomeTab0Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab1Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab3Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab4Text.setTextColor(getResources().getColor(R.color.newhomebarblack));
    }

    private void setSecondBarActive() {
        mHomeTab0Icon.setImageResource(R.drawable.button1);
        mHomeTab1Icon.setImageResource(R.drawable.button2_p);
        mHomeTab3Icon.setImageResource(R.drawable.button4);
        mHomeTab4Icon.setImageResource(R.drawable.button5);
        mHomeTab0Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab1Text.setTextColor(getResources().getColor(R.color.newhomebarblack));
        mHomeTab3Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab4Text.setTextColor(getResources().getColor(R.color.newhomebargray));
    }

    /**
     * Sets a different icon set on the four tabs and grays all four labels, so no tab appears
     * highlighted.
     */
    private void setThreeBarActive() {
        mHomeTab0Icon.setImageResource(R.drawable.icon_tab_home_n);
        mHomeTab1Icon.setImageResource(R.drawable.icon_tab_yijia_n);
        mHomeTab3Icon.setImageResource(R.drawable.icon_tab_bbs_n);
        mHomeTab4Icon.setImageResource(R.drawable.tab_icon_life);
        mHomeTab0Text.setTextColor(getResources().getColor(R.color.gray));
        mHomeTab1Text.setTextColor(getResources().getColor(R.color.gray));
        mHomeTab3Text.setTextColor(getResources().getColor(R.color.gray));
        mHomeTab4Text.setTextColor(getResources().getColor(R.color.gray));
    }

    private void setFourBarActive(){
        mHomeTab0Icon.setImageResource(R.drawable.button1);
        mHomeTab1Icon.setImageResource(R.drawable.button2);
        mHomeTab3Icon.setImageResource(R.drawable.button4_p);
        mHomeTab4Icon.setImageResource(R.drawable.button5);
        mHomeTab0Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab1Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab3Text.setTextColor(getResources().getColor(R.color.newhomebarblack));
        mHomeTab4Text.setTextColor(getResources().getColor(R.color.newhomebargray));
    }
}
