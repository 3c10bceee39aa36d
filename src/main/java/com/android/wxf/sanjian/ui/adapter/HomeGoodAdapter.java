/*
 * Binds a list of HomeGoodBean items to item_list_goods rows in a BaseAdapter, reusing row views
 * through a ViewHolder kept in each view's tag. setData swaps the backing list and refreshes.
 * getView fills in the picture, title and two prices, drawing the price field with a
 * strike-through as the old price.
 */
package com.android.wxf.sanjian.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.HomeGoodBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import utils.Util;

public class HomeGoodAdapter extends BaseAdapter {

    private Context context;
    private List<HomeGoodBean> list;
    DecimalFormat df = new DecimalFormat("#0.00");

    public HomeGoodAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as the tag, so findViewById runs only when
        // a new row is inflated.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_goods, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) view.findViewById(R.id.iv_good_image);
            viewHolder.name = (TextView) view.findViewById(R.id.tv_good_name);
            viewHolder.oPrice = (TextView) view.findViewById(R.id.tv_original_price);
            viewHolder.cPrice = (TextView) view.findViewById(R.id.tv_selling_price);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        HomeGoodBean homeGoodBean = list.get(position);
        // Rows with an empty or null picture path skip the image request.
        if (!TextUtils.isEmpty(homeGoodBean.defaultPicPath)) {
            String url = "http://shop.example/";
            // lastIndexOf finds the trailing slash, so the substring drops it and the picture path
            // is appended directly after the host.
            Util.setImage(context, url.substring(0, url.lastIndexOf("/")) + homeGoodBean.defaultPicPath, viewHolder.image);
        }
        viewHolder.name.setText(homeGoodBean.title);
        // price is shown struck through and marketPrice as the current price; parseDouble throws
        // if either string is not numeric, and a value of "12" shows as 12.0.
        viewHolder.oPrice.setText("" + Double.parseDouble(homeGoodBean.price));//oldPrice
        viewHolder.cPrice.setText("" + Double.parseDouble(homeGoodBean.marketPrice));//price
        viewHolder.oPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        return view;
    }

    /**
     * A non-null argument becomes the held list itself; null instead clears the list currently
     * held, which may be one a caller passed in earlier.
     */
    public void setData(List<HomeGoodBean> data) {
        if (data != null) {
            list = data;
        } else {
            list.clear();
        }
        notifyDataSetChanged();

    }

    class ViewHolder {
        ImageView image;
        TextView name;
        TextView oPrice;
        TextView cPrice;
    }


}
