/*
 * Feeds an ExpandableListView with bill categories as groups and their monthly bills as children,
 * both read directly from the BillBean list. Group rows show the category name, the total price
 * with two decimals, and an arrow chosen from the bean's isExpand flag rather than from the
 * isExpanded argument. Child rows show title, month and fee, plus a checkbox. A click on that
 * checkbox rewrites the isChecked flags of the whole group, so after any click the checked bills
 * form a run starting at the first one, and then the list refreshes.
 */
package com.android.wxf.sanjian.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.BillBean;

import java.text.DecimalFormat;
import java.util.List;

public class ParkingBillsExAdapter extends BaseExpandableListAdapter {

    Context context;
    List<BillBean> billBeans;
    private DecimalFormat df = new DecimalFormat("#0.00");

    public ParkingBillsExAdapter(List<BillBean> pList, Context context) {
        this.context = context;
        billBeans = pList;
    }

    @Override
    public int getGroupCount() {
        return billBeans.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Requires every BillBean to have a non-null child list; an empty list gives a group that
        // expands to nothing.
        return billBeans.get(groupPosition).list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return billBeans.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return billBeans.get(groupPosition).list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are just positions, so they are declared unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * A non-null list replaces the reference; null clears the held list in place before
     * refreshing.
     */
    public void setData(List<BillBean> data) {
        if (data != null) {
            billBeans = data;
        } else {
            billBeans.clear();
        }
        notifyDataSetChanged();

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        GViewHolder gViewHolder;
        // Inflating a row once and caching its views in the tag lets recycled group rows skip
        // findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_bills, null);
            gViewHolder = new GViewHolder();
            gViewHolder.typeTv = (TextView) view.findViewById(R.id.item_bills_type_tv);
            gViewHolder.amountTv = (TextView) view.findViewById(R.id.item_bills_amount_tv);
            gViewHolder.arrowImg = (ImageView) view.findViewById(R.id.item_bills_arrow);
            view.setTag(gViewHolder);
        }else {
            gViewHolder = (GViewHolder) view.getTag();
        }

        BillBean billBean = billBeans.get(groupPosition);
        gViewHolder.typeTv.setText(billBean.categoryName);
        // df gives two decimals, so a price of 12.5 shows as 12.50 followed by the 元 suffix.
        gViewHolder.amountTv.setText(df.format(billBean.price) + "元");
        if (billBean.isExpand){
            gViewHolder.arrowImg.setImageResource(R.drawable.bills_arrow_down);
        }else {
            gViewHolder.arrowImg.setImageResource(R.drawable.bills_arrow_right);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        CViewHolder cViewHolder;
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.item_parking_bills_child,null);
            cViewHolder = new CViewHolder();
            cViewHolder.checkBox = (CheckBox) view.findViewById(R.id.item_parking_bills_child_cb);
            cViewHolder.titleTv = (TextView) view.findViewById(R.id.item_parking_bills_child_title_tv);
            cViewHolder.monthTv = (TextView) view.findViewById(R.id.item_parking_bills_child_month_tv);
            cViewHolder.camountTv = (TextView) view.findViewById(R.id.item_parking_bills_child_amount_tv);
            view.setTag(cViewHolder);
        }else {
            cViewHolder = (CViewHolder) view.getTag();
        }
        // Final copies of the group's child list and the position let the listener, which is set
        // again on every bind, act on the row it was bound for.
        final List<BillBean.BillsChild> billsChildList = billBeans.get(groupPosition).list;
        final BillBean.BillsChild datalistBean = billsChildList.get(childPosition);
        cViewHolder.titleTv.setText("[账单]"+datalistBean.categoryName);
        cViewHolder.monthTv.setText("月份："+datalistBean.month);
        cViewHolder.camountTv.setText(df.format(datalistBean.billFee));
        cViewHolder.checkBox.setChecked(datalistBean.isChecked);
        final int position = childPosition;
        // A click on child p > 0 checks children 0..p and unchecks the rest, while a click on
        // child 0 toggles it and unchecks everything after it. With four bills, tapping index 2
        // gives checked, checked, checked, unchecked; tapping index 0 when it was checked clears
        // all four.
        cViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int k = 0;k<billsChildList.size();k++) {
                    if (k>position){
                        billsChildList.get(k).isChecked = false;
                    }else if (position == 0){

                        if (billsChildList.get(k).isChecked){
                            billsChildList.get(k).isChecked = false;
                        }else {
                            billsChildList.get(k).isChecked = true;
                        }
                    }else {
                        billsChildList.get(k).isChecked = true;
                    }
                }
                // Rebinding every row replaces the checkbox's own toggled state with the flags
                // just written.
                notifyDataSetChanged();
            }
        });
        return view;
    }
    /**
     * Child rows are not selectable, so taps act only through the checkbox listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
    class CViewHolder{
        TextView titleTv;
        TextView monthTv;
        TextView camountTv;
        CheckBox checkBox;
    }

    class GViewHolder{
        ImageView arrowImg;
        TextView typeTv;
        TextView amountTv;
    }
}
