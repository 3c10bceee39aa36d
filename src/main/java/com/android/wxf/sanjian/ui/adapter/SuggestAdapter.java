/*
 * RecyclerView adapter that shows one item_report_suggest row per TjAdvice, with summary as the
 * title and advicebote as the body.
 */
package com.android.wxf.sanjian.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.ReportBean;

import java.util.List;

public class SuggestAdapter extends RecyclerView.Adapter<SuggestAdapter.HoldView> {
    protected LayoutInflater mInflater;
    protected List<ReportBean.TjAdvice> mList;
    protected Context mContext;

    public SuggestAdapter(Context context, List<ReportBean.TjAdvice> list) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
    }

    /**
     * Each bind overwrites both texts, so a reused holder never keeps the previous advice.
     */
    @Override
    public void onBindViewHolder(HoldView holder, int position) {
        ReportBean.TjAdvice tjAdvice = mList.get(position);
        holder.titleTv.setText(tjAdvice.summary);
        holder.contentTv.setText(tjAdvice.advicebote);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Inflates against the parent without attaching, so the row gets the RecyclerView's layout
     * params and RecyclerView adds the view itself.
     */
    @Override
    public HoldView onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_report_suggest, parent, false);
        return new HoldView(v);
    }

    /**
     * Looks up both text views once per holder, so binding only has to set text.
     */
    class HoldView extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView contentTv;

        public HoldView(View view) {
            super(view);
            titleTv = (TextView) view.findViewById(R.id.suggest_title_tv);
            contentTv = (TextView) view.findViewById(R.id.suggest_content_tv);

        }
    }
}
