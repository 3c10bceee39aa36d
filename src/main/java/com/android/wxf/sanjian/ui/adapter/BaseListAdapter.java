/*
 * Holds the context, an inflater and the backing list for subclasses, and answers count, item and
 * id straight from that list.
 */
package com.android.wxf.sanjian.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base for list adapters over an untyped list; subclasses only supply getView.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List mList;

    public BaseListAdapter(Context context, List list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (mList == null) return 0;
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // No null check here; with a null list getCount is 0, so a list view asks for no items.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are inserted or removed.
        return position;
    }
}
