/*
 * Abstract RecyclerView adapter base that keeps a context, a LayoutInflater obtained from it and a
 * raw list for subclasses, and reports the list size as the item count.
 */
package com.android.wxf.sanjian.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.List;

 public abstract class SimpleRecyclerAdapter extends RecyclerView.Adapter{
    protected LayoutInflater mInflater;
    @SuppressWarnings("unused")
    private SimpleRecyclerAdapter(Context context){
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public SimpleRecyclerAdapter(Context context, List list){
        this(context);
        mList = list;
    }
    protected Context mContext;
    protected List mList;

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        if(mList == null)return 0;
        return mList.size();
    }
}
