/*
 * Shows a swipeable welcome pager with a dot indicator and an overlaid skip label; the page count
 * and image file paths come from values stored through SPUtils. onCreate builds the navigation
 * runnable, the handler and the skip control. It then calls initViewPager, which sizes the pages
 * and dots and ends by calling verification, and verification only arms the timer. With fewer than
 * two pages the handler runs the runnable after two seconds and opens LoginActivity. Otherwise the
 * user leaves through the skip label, or through the login view that appears on the last page, and
 * both open HomeActivity.
 */
package com.android.wxf.sanjian.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.util.SPUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class WelcomeActivity extends BaseActivity {
    ViewPager viewPager;
    Runnable runnable;
    Handler handler;
    ImageView[] imageViews;
    TextView textView;

    String[] data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        viewPager = (ViewPager) findViewById(R.id.load_viewPager);
        // Timed exit: it drops any still-queued copy of itself from the handler, then opens
        // LoginActivity, and finish removes the welcome screen from the back stack.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
                Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();

            }
        };
        // Created after the runnable but before initViewPager, because initTimer posts to it; the
        // runnable still checks for null because it reads the field only when it runs.
        handler = new Handler();

        // The skip label is added with addContentView so it floats over the inflated layout,
        // anchored bottom-right with 20-pixel right and bottom margins.
        textView = new TextView(mContext);
        textView.setText("跳过");
        textView.setBackgroundResource(R.drawable.edit_regist);
        textView.setPadding(10, 10, 10, 10);
        textView.setTextSize(20);
        textView.setTextColor(Color.GRAY);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.setMargins(0, 0, 20, 20);
        // Shared by the skip label and the login view: it cancels the pending timed exit first so
        // LoginActivity is not also opened two seconds later, then opens HomeActivity and
        // finishes.
        View.OnClickListener onc = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
                Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        };
        textView.setOnClickListener(onc);
        addContentView(textView, params);
        findViewById(R.id.login).setOnClickListener(onc);
        initViewPager();

    }

    /**
     * Reads bagsize (default 1) as the page count and bagurl0, bagurl1 and so on as the file
     * paths, creating one indicator dot per page; the stored size must be an Integer or the cast
     * fails. For example, bagsize 3 gives three pages and three dots with the first highlighted,
     * and no timer.
     */
    private void initViewPager() {
        LinearLayout lL = (LinearLayout) findViewById(R.id.ll);
        String endtime = (String) SPUtils.get(this, "endtime", "");
        try {
            new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").parse(endtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        data = new String[(int) SPUtils.get(this, "bagsize", 1)];
        imageViews = new ImageView[data.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = (String) SPUtils.get(this, "bagurl" + i, "");
            Log.d(data[i], "==");
            imageViews[i] = new ImageView(this);
            imageViews[i].setImageResource(R.drawable.load_round_2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            imageViews[i].setLayoutParams(params);
            imageViews[i].setPadding(10, 10, 10, 10);
            lL.addView(imageViews[i]);
        }
        // One page needs no indicator, and with bagsize 0 this branch also keeps imageViews[0]
        // from being read on an empty array.
        if (data.length < 2) {
            lL.setVisibility(View.GONE);
        } else {
            imageViews[0].setImageResource(R.drawable.load_round);
        }


        // Each page is a fresh ImageView filled from the stored file path, falling back to
        // qidongye1 when Picasso cannot load it; destroyItem removes that same view, which
        // isViewFromObject matches with equals.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(WelcomeActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                Picasso.with(WelcomeActivity.this)
                        .load(new File(data[position]))
                        .error(R.drawable.qidongye1)
                        .fit()
                        .into(imageView);
                container.addView(imageView);
                return imageView;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Moves the highlighted dot and shows the login view only on the last page; with three
            // pages it appears at position 2 and hides again when the user swipes back.
            @Override
            public void onPageSelected(int position) {
                setImageViews(position);
                if (position == data.length - 1) {
                    findViewById(R.id.login).setVisibility(View.VISIBLE);
                } else
                    findViewById(R.id.login).setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        verification();
    }

    /**
     * Empty body, so the back key does nothing while the welcome screen is shown.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * 设置选中的tip的背景
     *
     * @param selectItems
     */
    private void setImageViews(int selectItems) {
        // Resets every dot to the unselected drawable, then highlights the one at selectItems,
        // which must be a valid page index because imageViews has one entry per page.
        for (ImageView imageView : imageViews) {
            imageView.setImageResource(R.drawable.load_round_2);
        }
        imageViews[selectItems].setImageResource(R.drawable.load_round);
    }

    private void verification() {
        initTimer();
    }

    /**
     * Arms the two-second exit only for zero or one page; with more pages the user must leave
     * through the skip label or the login view.
     */
    private void initTimer() {
        if (data.length < 2) {
            handler.postDelayed(runnable, 2000);
        }
    }
}
