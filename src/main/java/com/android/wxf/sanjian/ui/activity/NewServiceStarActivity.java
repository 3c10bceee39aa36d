/*
 * Shows a pull-to-refresh list of service-star entries fetched from a remote list endpoint, and
 * opens detail or history screens from it. onCreate binds the views, attaches StarAdapter and
 * calls getData, which empties list, removes the empty-hint footer and starts the request.
 * starCallback then replaces list from the JSON reply, toggles the footer and notifies the
 * adapter. The adapter, the item-click listener and the callback all read the shared list field.
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.StarBean;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.android.wxf.sanjian.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewServiceStarActivity extends ToolbarActivity {

    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.righttext)
    TextView righttext;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.activity_listview)
    LinearLayout activityListview;
    public static final String TAG = "NewServiceStarActivity";
    /**
     * Backing data for StarAdapter. starCallback swaps in a new list object rather than filling
     * this one, which works because the adapter reads the field on every call.
     */
    private List<StarBean> list = new ArrayList<>();
    private StarAdapter starAdapter;
    /**
     * Hint row that is added as a list footer only while list is empty.
     */
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tzgg);
        ButterKnife.bind(this);
        refreshLayout.setEnableLoadMore(false);//只允许下拉刷新
        righttext.setText("往期明星");
        tvEmpty = Utils.hintView(getActivity(), "暂无本类数据...");
        activityListview.setBackgroundColor(getResources().getColor(R.color.bg_color_gray));
        // The adapter is created and attached before getData runs, because getData calls
        // starAdapter.notifyDataSetChanged.
        starAdapter = new StarAdapter();
        listview.setAdapter(starAdapter);
        getData();
        addListener();
    }

    @OnClick(R.id.righttext)
    public void onViewClicked() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "往期明星");
        // Opens StarHistoryActivity, using the same label as its title.
        goToWithData(StarHistoryActivity.class, bundle);
    }

    private void getData() {
        // Clearing, notifying and removing the empty hint first keeps old rows and a stale footer
        // off screen while the new request is in flight; both onCreate and pull-to-refresh go
        // through here.
        list.clear();
        starAdapter.notifyDataSetChanged();
        listview.removeFooterView(tvEmpty);
        // The reply arrives in starCallback, which dismisses loadingDialog and ends the refresh
        // animation.
        startRequestTask("http://abc.example/api/v1/star/list", null, starCallback, true);
    }

    private void addListener() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getData();
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the empty-hint footer is not a list item
                if (position >= list.size()) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("title", "服务明星");
                // The id of the tapped StarBean is what StarDetailActivity receives; after the
                // footer guard above, position is a valid index into list.
                bundle.putString("id", list.get(position).id);
                // Also passes this class's TAG string under the key "TAG".
                bundle.putString("TAG", TAG);
                goToWithData(StarDetailActivity.class, bundle);
            }
        });
    }

    /**
     * Rows map one to one onto list, so getItemId is just the position.
     */
    private class StarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates the row and caches its five TextViews only for a new row; a recycled row
            // reuses the ViewHolder stored in its tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_list_star, null);
                viewHolder = new ViewHolder();
                viewHolder.title = convertView.findViewById(R.id.tv_title);
                viewHolder.content = convertView.findViewById(R.id.tv_content);
                viewHolder.start = convertView.findViewById(R.id.tv_start);
                viewHolder.end = convertView.findViewById(R.id.tv_end);
                viewHolder.status = convertView.findViewById(R.id.tv_status);
                convertView.setTag(viewHolder);
            } else viewHolder = (ViewHolder) convertView.getTag();

            StarBean starBean = list.get(i);
            viewHolder.title.setText(starBean.title);
            viewHolder.content.setText(starBean.explanation);
            viewHolder.start.setText(starBean.startTime);
            viewHolder.end.setText(starBean.endTime);

            // Status badge: when Utils.getTimeDiffer returns true for the end time, the row shows
            // "进行中" (in progress) on the btn_login_normal background. Otherwise it shows "已结束"
            // (ended) on a gray one. Both branches set text and background, so a recycled row
            // never keeps the previous row's badge.
            if (Utils.getTimeDiffer(starBean.endTime)) {
                viewHolder.status.setText("进行中");
                viewHolder.status.setBackground(getResources().getDrawable(R.drawable.btn_login_normal));
            } else {
                viewHolder.status.setText("已结束");
                viewHolder.status.setBackground(getResources().getDrawable(R.drawable.bg_btn_gray));
            }
            return convertView;
        }

        class ViewHolder {
            TextView title, content, start, end, status;
        }
    }

    private FutureCallback<String> starCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null)
                Log.e("服务明星列表===》", result);
            // Dismissing the dialog and finishing the refresh come before any early return, so the
            // spinner also stops on errors and empty replies.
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
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                // Only code 0 replaces list. Any other code shows the server's msg and leaves list
                // as getData cleared it, so the empty footer appears.
                if (code == 0) {
                    StarBean.StarResult starResult = GsonUtils.fromJson(result, StarBean.StarResult.class);
                    list = starResult.list;
                } else ToastUtil.show(getActivity(), jsonObject.optString("msg"));

                // addFooterView with isSelectable false keeps the hint from being clickable; the
                // else branch removes a footer left by an earlier empty result.
                if (list.size() == 0) listview.addFooterView(tvEmpty, null, false);
                else listview.removeFooterView(tvEmpty);
                starAdapter.notifyDataSetChanged();
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
            }
        }
    };

    /**
     * Handles a vote reply by toasting the server's msg field whatever the code is. It dismisses
     * loadingDialog but does not touch the refresh layout.
     */
    private FutureCallback<String> voteCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null)
                Log.e("投票结果===》", result);
            loadingDialog.dismiss();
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
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                ToastUtil.show(getActivity(), jsonObject.optString("msg"));
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
            }
        }
    };
}
