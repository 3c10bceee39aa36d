/*
 * Lists the owner's prepay history with pull-to-refresh and no paging. onCreate builds an
 * empty-state footer and the adapter, then calls getData, which clears the list and requests every
 * record for the stored user id. hisCallback replaces the list with the parsed records and shows
 * the footer when the list ends up empty. The adapter reads the list field on every call, so each
 * reassignment must be followed by notifyDataSetChanged.
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.data.model.PrepayHistoryBean;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.android.wxf.sanjian.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 水电费预缴记录
 */
public class PrepayHistoryActivity extends ToolbarActivity {

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.listview)
    ListView listview;
    /**
     * Pads amounts to two decimals with at least one integer digit, so 7.5 shows as 7.50 and 0.5
     * as 0.50.
     */
    private DecimalFormat df = new DecimalFormat("#0.00");
    private List<PrepayHistoryBean> list = new ArrayList<>();
    private PayHistoryAdapter payHistoryAdapter;
    private TextView tvEmpty; // 暂无本类型数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tzgg);
        ButterKnife.bind(this);

        // Load-more is off because getData fetches the whole history in one request.
        refreshLayout.setEnableLoadMore(false);

        // 空数据的提示
        tvEmpty = Utils.hintView(getActivity(), "暂无本类数据...");

        payHistoryAdapter = new PayHistoryAdapter();
        listview.setAdapter(payHistoryAdapter);

        getData();
        addListener();

    }


    private void getData() { // 不分页，一次获取全部记录
        // Clearing and notifying first removes stale rows while the request runs; removing the
        // footer lets the callback decide afresh whether to show it.
        list.clear();// 清空旧数据
        payHistoryAdapter.notifyDataSetChanged();
        listview.removeFooterView(tvEmpty); // 先去掉空数据提示图

        Map<String, String> map = new HashMap<>();
        map.put("userId", Owner.getOwnerFromDb().userId);// 用户id
        startRequestTask("http://api.property.example/api/admin/v1/order/findHistoryOrder", map, hisCallback, true);

    }

    private FutureCallback<String> hisCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {

            if (result != null) {
                Log.e("预缴历史账单===》", result);
            }

            // The loading dialog and the refresh spinner are both ended before any check, so every
            // outcome stops them.
            loadingDialog.dismiss();
            refreshLayout.finishRefresh();

            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
                return;
            }
            if (result == null) {
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                return;
            }

            try {
                final JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (code == 0) {
                    PrepayHistoryBean.PrepayHistoryResult prepayHistoryResult = GsonUtils.fromJson(result, PrepayHistoryBean.PrepayHistoryResult.class);
                    list = prepayHistoryResult.list;
                } else {
                    ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                }

                // The footer is added only for an empty result, giving a visible empty state
                // instead of a blank list.
                if (list.size() == 0) {
                    listview.addFooterView(tvEmpty);
                } else {
                    listview.removeFooterView(tvEmpty);
                }

                payHistoryAdapter.notifyDataSetChanged();
            } catch (JSONException e1) {
                // A malformed reply shows a no-data toast but adds no footer and does not refresh
                // the adapter.
                e1.printStackTrace();
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
            }
        }
    };

    private void addListener() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getData();
            }
        });
    }

    /**
     * Binds rows straight from the activity's list field, so it always reflects the latest list
     * that hisCallback assigned.
     */
    private class PayHistoryAdapter extends BaseAdapter {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h;
            // Reuses recycled rows through a ViewHolder tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_pay_history, parent, false);
                h = new ViewHolder();
                h.room = (TextView) convertView.findViewById(R.id.tv_room);
                h.name = (TextView) convertView.findViewById(R.id.tv_name);
                h.range = (TextView) convertView.findViewById(R.id.tv_range);
                h.fee = (TextView) convertView.findViewById(R.id.tv_fee);
                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }

            PrepayHistoryBean item = list.get(position);
            h.room.setText(item.houseName);
            h.name.setText(item.priceTypeName);
            // Payment date and payment method share one line.
            h.range.setText("缴费日期：" + item.time + "   支付方式:" + item.type);
            // The total goes through df, so a money value of 12 appears as 总计：12.00.
            h.fee.setText("总计：" + df.format(item.money));
            return convertView;
        }

        class ViewHolder {
            TextView room;
            TextView name;
            TextView range;
            TextView fee;
        }
    }
}
