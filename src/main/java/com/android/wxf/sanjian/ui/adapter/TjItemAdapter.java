/*
 * Shows report items as one flat RecyclerView list that mixes section title rows with item rows;
 * each TjItem's row type depends on whether its xjitem_code is empty. getItemViewType decides the
 * type, and onCreateViewHolder builds the matching holder through getViewHolderByViewType.
 * onBindViewHolder then casts the holder back to that type to fill it.
 */
package com.android.wxf.sanjian.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.ReportBean;

import java.util.List;

public class TjItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values returned by getItemViewType; onCreateViewHolder and onBindViewHolder switch on the
     * same two constants.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_CHILD = 1;
    private static final int TYPE_ITEM_COUNT = 2;
    protected LayoutInflater mInflater;
    protected List<ReportBean.TjItem> mList;
    protected Context mContext;


    public TjItemAdapter(Context context, List<ReportBean.TjItem> list) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getViewHolderByViewType(viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast in each case holds only because the holder was created for the type that
        // getItemViewType reports at this position.
        final ReportBean.TjItem tjItem = mList.get(position);
        switch (getItemViewType(position)) {
            // Title rows show the section name, its Snum count and the Unusual count with the 项异常
            // suffix, so an Unusual of 2 reads as 2项异常.
            case TYPE_TITLE:
                ((TitleHoldView) holder).itemNameTv.setText(tjItem.sjitem_name);
                ((TitleHoldView) holder).itemNumTv.setText("" + tjItem.Snum);
                ((TitleHoldView) holder).unusualTv.setText("" + tjItem.Unusual + "项异常");
                break;
            case TYPE_CHILD:
                ((ChildHoldView) holder).childNameTv.setText(tjItem.xjitem_name);
                // is_normal codes map to labels as follows: 1 is normal, 2 is abnormal, and 3 is
                // below the lower limit; any other value, null included, gets the
                // above-upper-limit label.
                String status = tjItem.is_normal;
                if ("1".equals(status)) {
                    ((ChildHoldView) holder).childNormalTv.setText("正常");
                } else if ("2".equals(status)) {
                    ((ChildHoldView) holder).childNormalTv.setText("异常");
                } else if ("3".equals(status)) {
                    ((ChildHoldView) holder).childNormalTv.setText("低于下线");
                } else {
                    ((ChildHoldView) holder).childNormalTv.setText("高于上线");
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Inflates both layouts and wraps the one matching viewType; a viewType other than the two
     * constants leaves holder null, but getItemViewType returns only those two.
     */
    private RecyclerView.ViewHolder getViewHolderByViewType(int viewType) {
        View titleView = View.inflate(mContext, R.layout.item_report_tjitem, null);
        View childView = View.inflate(mContext, R.layout.item_report_tjitem_child, null);
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_TITLE:
                holder = new TitleHoldView(titleView);
                break;
            case TYPE_CHILD:
                holder = new ChildHoldView(childView);
                break;
        }
        return holder;
    }


    @Override
    public int getItemViewType(int position) {
        // An empty or null xjitem_code marks a title row and any non-empty code marks an item row,
        // so an entry with no code gets the title layout.
        if (TextUtils.isEmpty(mList.get(position).xjitem_code)) {
            return TYPE_TITLE;
        } else {
            return TYPE_CHILD;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the three title-row text views, found once when the holder is created.
     */
    class TitleHoldView extends RecyclerView.ViewHolder {
        TextView itemNameTv;
        TextView itemNumTv;
        TextView unusualTv;

        public TitleHoldView(View view) {
            super(view);
            itemNameTv = (TextView) view.findViewById(R.id.tjitem_name_tv);
            itemNumTv = (TextView) view.findViewById(R.id.tjitem_num_tv);
            unusualTv = (TextView) view.findViewById(R.id.tjitem_unusual_num_tv);

        }
    }

    /**
     * Holds the name view and status label view of an item row.
     */
    class ChildHoldView extends RecyclerView.ViewHolder {
        TextView childNameTv;
        TextView childNormalTv;

        public ChildHoldView(View view) {
            super(view);
            childNameTv = (TextView) view.findViewById(R.id.tjitem_child_name_tv);
            childNormalTv = (TextView) view.findViewById(R.id.tjitem_child_normal_tv);
        }
    }
}
