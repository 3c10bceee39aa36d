/*
 * Shows the user's points-exchange history, reusing the goods-list layout with its category and
 * sort bar hidden. onCreate binds the views with ButterKnife, fetches the history once and lets a
 * swipe reload it. Each valid reply replaces jiFenHistoryList. JiFenHistoryAdapter reads that list
 * to draw each row with its picture, its points and a status label.
 */
package com.android.wxf.sanjian.ui.isnew;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.async.ProgressResponseHandler;
import com.android.wxf.sanjian.data.model.JiFenHistory;
import com.android.wxf.sanjian.ui.activity.ToolbarActivity;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class JiFenHistoryActivity extends ToolbarActivity {

    @BindView(R.id.listview)
    ListView listView;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.jifen_top_type_layout)
    LinearLayout typeLayout;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    public static final String TAG = "JiFenHistoryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifen);
        // Must run before typeLayout or getData are touched, since the @BindView fields stay null
        // until they are bound here.
        ButterKnife.bind(this);
        typeLayout.setVisibility(View.GONE);
        getData();
        addListener();
    }


    /**
     * Requests the exchange log with no parameters. The spinner stops on any reply, and an invalid
     * reply shows its msg. A reply that doesn't parse leaves the current list and the hidden hint
     * as they are, and the hint appears only after a valid, empty log.
     */
    private void getData() {
        tvHint.setVisibility(View.GONE);
        AsyncHttpHelper.get("api/mall/integral/is_conversion_log", null, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String s) {
                if (s != null) {
                    Log.e(TAG, "兑换记录列表：" + s);
                }

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                JiFenHistory.JiFenHistoryResult jiFenHistoryResult = GsonUtils.fromJson(s, JiFenHistory.JiFenHistoryResult.class);
                if (jiFenHistoryResult != null) {
                    if (!jiFenHistoryResult.isValid()) {
                        ToastUtil.show(JiFenHistoryActivity.this, jiFenHistoryResult.msg);
                        return;
                    }
                    // Swapping the reference works because the adapter reads the field on each
                    // call; the adapter is built on the first valid reply and only notified after
                    // that.
                    jiFenHistoryList = jiFenHistoryResult.list;
                    if (jiFenAdapter == null) {
                        jiFenAdapter = new JiFenHistoryAdapter();
                        listView.setAdapter(jiFenAdapter);
                    } else {
                        jiFenAdapter.notifyDataSetChanged();
                    }

                    if (jiFenHistoryList.size() == 0) {
                        tvHint.setVisibility(View.VISIBLE);
                    } else {
                        tvHint.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void addListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh repeats the same parameterless request.
                getData();
            }
        });
    }

    List<JiFenHistory> jiFenHistoryList = new ArrayList<>();
    JiFenHistoryAdapter jiFenAdapter;

    /**
     * Draws each history entry in the item_jifengood row, using textView8 as the status label, and
     * recycles rows through a ViewHolder stored in the tag.
     */
    class JiFenHistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return jiFenHistoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return jiFenHistoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so they shift whenever the log is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(JiFenHistoryActivity.this).inflate(R.layout.item_jifengood, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.shichangjia = (TextView) convertView.findViewById(R.id.shichangjia);
                // Set once at inflation; the flag stays on when the view is recycled.
                viewHolder.shichangjia.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.money = (TextView) convertView.findViewById(R.id.money);
                viewHolder.stateTv = (TextView) convertView.findViewById(R.id.textView8);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final JiFenHistory jiFenHistory = jiFenHistoryList.get(position);
            viewHolder.name.setText(jiFenHistory.goodsName);
            viewHolder.money.setText(jiFenHistory.integral + "积分");
            String pic = jiFenHistory.picPath;
            if (!TextUtils.isEmpty(pic)) {
                // keep only the first of the comma-separated picture paths
                int comma = pic.indexOf(",");
                // For "a.jpg,b.jpg" this yields "a.jpg", and a path without a comma is used whole.
                if (comma >= 0) {
                    pic = pic.substring(0, comma);
                }
            }
            Picasso.with(JiFenHistoryActivity.this).load("http://mall.example/" + pic).resize(200, 200).centerCrop().into(viewHolder.imageView);

            // Only "0" and "1" restyle the label; any other state leaves it untouched, so a
            // recycled row keeps the text and colors of the row it last showed.
            switch (jiFenHistory.state) {
                case "0"://待发货
                    viewHolder.stateTv.setText("待发货");
                    viewHolder.stateTv.setTextColor(getResources().getColor(R.color.score_color));
                    viewHolder.stateTv.setBackground(getResources().getDrawable(R.drawable.btn_jifenhuanli));
                    break;

                case "1"://已兑换
                    viewHolder.stateTv.setText("已兑换");
                    viewHolder.stateTv.setTextColor(getResources().getColor(R.color.light_gray3));
                    viewHolder.stateTv.setBackground(getResources().getDrawable(R.drawable.btn_jifenhuanli_gray));
                    break;
            }


            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView name, shichangjia, money, stateTv;
        }
    }
}
