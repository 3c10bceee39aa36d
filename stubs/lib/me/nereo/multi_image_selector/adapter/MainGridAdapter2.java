// Stand-in for the local multi-image-selector's MainGridAdapter2: picked images with a delete mark, then an "add" tile.
package me.nereo.multi_image_selector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.wxf.sanjian.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.bean.Image;

public class MainGridAdapter2 extends BaseAdapter {

    public interface Callback {
        void callbackDelete(String path);
    }

    private final Context mContext;
    private final Callback mCallback;
    private final LayoutInflater mInflater;
    private List<Image> mImages = new ArrayList<Image>();
    private int mItemSize;

    public MainGridAdapter2(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
        mInflater = LayoutInflater.from(context);
        mItemSize = context.getResources().getDimensionPixelSize(R.dimen.image_size);
    }

    public void setItemSize(int size) {
        if (size > 0 && size != mItemSize) {
            mItemSize = size;
            notifyDataSetChanged();
        }
    }

    public void setData(List<Image> images) {
        mImages = images == null ? new ArrayList<Image>() : new ArrayList<Image>(images);
        notifyDataSetChanged();
    }

    /** The images, then one "add" tile at position getCount() - 1. */
    @Override
    public int getCount() {
        return mImages.size() + 1;
    }

    @Override
    public Image getItem(int position) {
        return position < mImages.size() ? mImages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : mInflater.inflate(R.layout.mis_item_main_grid, parent, false);
        view.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
        ImageView imageView = (ImageView) view.findViewById(R.id.mis_main_image);
        View delete = view.findViewById(R.id.mis_main_delete);
        Glide.with(mContext).clear(imageView);
        final Image image = getItem(position);
        if (image == null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(android.R.drawable.ic_input_add);
            delete.setVisibility(View.GONE);
            delete.setOnClickListener(null);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mContext).load(image.path).into(imageView);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.callbackDelete(image.path);
                    }
                }
            });
        }
        return view;
    }
}
