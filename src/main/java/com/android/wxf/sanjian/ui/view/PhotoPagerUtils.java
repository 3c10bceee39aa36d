/*
 * Binds a ViewPager of image URLs to a row of indicator dots placed inside a horizontal scroll
 * view. The constructor must allocate imArray in initViewPager before initHsScrollView fills it,
 * because the page-change listener and the dot loop share that array. The current dot is loaded
 * from the red drawable and the others from the gray one. Tapping a dot moves the pager to that
 * page, and tapping a page opens LinqPhotoViewActivity with that image's URL. Picasso loads both
 * the page images and the dot drawables.
 */
package com.android.wxf.sanjian.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.ui.activity.LinqPhotoViewActivity;
import com.squareup.picasso.Picasso;

public class PhotoPagerUtils {
    private ViewPager viewPager;
    private HorizontalScrollView hsScrollView;
    private String[] drawables;
    private ImageView[] imArray;
    private Context mContext;

    /**
     * drawables holds image URL strings despite its name; its length sets both the page count and
     * the dot count.
     */
    public PhotoPagerUtils(Context context, ViewPager childPager, HorizontalScrollView hsScrollView, String[] drawables) {
        this.hsScrollView = hsScrollView;
        viewPager = childPager;
        mContext = context;
        this.drawables = drawables;
        initViewPager();
        initHsScrollView();
    }


    private void initViewPager() {
        // Only allocated here; the slots stay empty until initHsScrollView creates the dots.
        imArray = new ImageView[drawables.length];
        viewPager.setAdapter(new PhotoViewPagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Handles positions 0 to 2 case by case. At 0 it grays dot 1 when there are two
                // dots, or dots 1 and 2 when there are three. At 1 it grays dot 0, and dot 2 if
                // there is one. At 2 it grays dots 0 and 1. Positions 3 and above repaint no dot.
                if (position == 0) {
                    Picasso.with(mContext).load(R.drawable.xiaodian_hongse).resize(32, 32).centerCrop().into(imArray[0]);
                    if (imArray.length == 2) {
                        Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[1]);
                    } else if (imArray.length == 3) {
                        Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[1]);
                        Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[2]);
                    }
                } else if (position == 1) {
                    Picasso.with(mContext).load(R.drawable.xiaodian_hongse).resize(32, 32).centerCrop().into(imArray[1]);
                    Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[0]);
                    if (imArray.length == 3) {
                        Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[2]);
                    }
                } else if (position == 2) {
                    Picasso.with(mContext).load(R.drawable.xiaodian_hongse).resize(32, 32).centerCrop().into(imArray[2]);
                    Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[1]);
                    Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(imArray[0]);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initHsScrollView() {
        // Alpha runs from 0 to 255, so 50 makes the strip background mostly transparent. This call
        // needs the scroll view to have a background.
        hsScrollView.getBackground().setAlpha(50);
        LinearLayout photoLayout = (LinearLayout) hsScrollView.findViewById(R.id.photoLayout);
        for (int i = 0; i < drawables.length; i++) {
            // Copied into a final local so that each dot's click listener keeps its own index.
            final int position = i;
            ImageView photoView = new ImageView(mContext);
            imArray[i] = photoView;
            // Dot 0 starts red to match the pager, which starts on page 0.
            if (position == 0) {
                Picasso.with(mContext).load(R.drawable.xiaodian_hongse).resize(32, 32).centerCrop().into(photoView);
            } else {
                Picasso.with(mContext).load(R.drawable.xiaodian_huise).resize(32, 32).centerCrop().into(photoView);
            }
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 shares the strip width equally among dots.
            photoLayout.addView(photoView, i, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    private class PhotoViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return drawables.length;
        }

        /**
         * Adds a full-size image view to the container and returns that view as the page key.
         * isViewFromObject compares by identity and destroyItem removes that same view.
         */
        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            ImageView photoView = new ImageView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Picasso.with(mContext).load(drawables[position]).into(photoView);
            // FIT_XY stretches the image to fill the page, ignoring its aspect ratio.
            photoView.setScaleType(ImageView.ScaleType.FIT_XY);
            photoView.setAdjustViewBounds(true);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, LinqPhotoViewActivity.class);
                    // Uses the final position captured for this page, so each page opens its own
                    // URL.
                    intent.putExtra("url", drawables[position]);
                    mContext.startActivity(intent);
                }
            });

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
