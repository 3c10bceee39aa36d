/*
 * Feeds a grid with one square ImageView per url. Each cell is sized to a quarter of the screen
 * width, and Picasso loads the image at exactly that size.
 */
package com.android.wxf.sanjian.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.wxf.sanjian.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 图片网格适配器：每个地址一张正方形图片
 */
public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> mUrls;
    /**
     * Side length in pixels for both the cell and the decoded bitmap; for example, a 1080 px wide
     * screen gives 1080 / 4 = 270.
     */
    private int mSize;

    public ImageAdapter(Context context, ArrayList<String> urls) {
        mContext = context;
        mUrls = urls;
        // About a quarter of the screen width, so four images fit in a row.
        mSize = context.getResources().getDisplayMetrics().widthPixels / 4;
    }

    @Override
    public int getCount() {
        // A null url list gives an empty grid.
        return mUrls == null ? 0 : mUrls.size();
    }

    @Override
    public String getItem(int position) {
        return mUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // A recycled view already has its size and scale type, so only the image is replaced.
            imageView = (ImageView) convertView;
        }
        // Picasso cancels any earlier load into a reused ImageView, so a recycled cell does not
        // end up showing an image from its previous url.
        Picasso.with(mContext)
                .load(getItem(position))
                .resize(mSize, mSize)
                .centerCrop()
                .placeholder(R.mipmap.defult_pic)
                .error(R.mipmap.placeholder)
                .into(imageView);
        return imageView;
    }
}
