/*
 * Lists past entries for the stored area page by page, and opens StarDetailActivity in history
 * mode when a row is tapped. getData posts the area id from Room, currentPage and a page size of
 * 10; starCallback appends each page to the shared list and decides whether load-more is
 * exhausted. Pull-to-refresh resets the page to 1 and clears the list before fetching, while
 * load-more increments the page first, so currentPage always names the page the pending request
 * asks for. StarAdapter draws each entry and picks its status label from the end time.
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

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.data.model.StarBean;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.android.wxf.sanjian.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//往届明星
public class StarHistoryActivity extends ToolbarActivity {

    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.activity_listview)
    LinearLayout activityListview;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * Holds every loaded page in order; row clicks and the adapter index into it directly.
     */
    private List<StarBean> list = new ArrayList<>();
    private StarAdapter starAdapter;
    private TextView tvEmpty;
    /**
     * One-based page number: onRefresh resets it and onLoadMore increments it before each request.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tzgg);
        ButterKnife.bind(this);

        tvEmpty = Utils.hintView(getActivity(), "暂无本类数据...");
        activityListview.setBackgroundColor(getResources().getColor(R.color.bg_color_gray));
        starAdapter = new StarAdapter();
        listview.setAdapter(starAdapter);
        getData();
        addListener();
    }

    private void getData() {
        // Only the footer is removed here; clearing the list is left to onRefresh, so load-more
        // appends to the rows already shown.
        listview.removeFooterView(tvEmpty);
        Map<String, String> map = new HashMap<>();
        map.put("areaId", Room.getRoomFromDb().areaId);
        map.put("page", String.valueOf(currentPage));
        // The page size has to agree with the 10 that starCallback uses to detect the last page.
        map.put("limit", "10");
        startRequestTask("http://service.example/api/v1/star/listHistory", map, starCallback, true);
    }

    private FutureCallback<String> starCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("往期明星历史===》", result);
            }
            loadingDialog.dismiss();
            // Both indicators are finished because this one callback serves refresh and load-more
            // alike.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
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
                if (code == 0) {
                    StarBean.StarResult starResult = GsonUtils.fromJson(result, StarBean.StarResult.class);
                    list.addAll(starResult.list);
                    // A short page after the first ends paging: for example, page 3 returning 4
                    // rows calls finishLoadMoreWithNoMoreData. Any page-1 result or any full page
                    // calls resetNoMoreData, so a refresh turns load-more back on.
                    if (starResult.list.size() < 10 && currentPage > 1) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.resetNoMoreData();
                    }
                } else {
                    ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                }
                if (list.size() == 0) {
                    // isSelectable is false, so a tap on the hint never reaches onItemClick, where
                    // its position would lie past the end of list.
                    listview.addFooterView(tvEmpty, null, false);
                } else {
                    listview.removeFooterView(tvEmpty);
                }
                starAdapter.notifyDataSetChanged();
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
            }
        }
    };

    private void addListener() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                currentPage++;
                getData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The page is reset and the list cleared before getData, so page 1 replaces the
                // old rows instead of extending them.
                currentPage = 1;
                list.clear();
                starAdapter.notifyDataSetChanged();
                getData();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header views, so position maps straight into list; "history" as
                // TAG makes StarDetailActivity hide its vote buttons.
                Bundle bundle = new Bundle();
                bundle.putString("title", "服务明星");
                bundle.putString("TAG", "history");
                bundle.putString("id", list.get(position).id);
                goToWithData(StarDetailActivity.class, bundle);
            }
        });

    }

    /**
     * Adapter over the outer list with position ids; recycled rows reuse the ViewHolder kept in
     * the tag, and every field is set again on each call.
     */
    private class StarAdapter extends BaseAdapter {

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
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_list_star, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.start = (TextView) convertView.findViewById(R.id.tv_start);
                viewHolder.end = (TextView) convertView.findViewById(R.id.tv_end);
                viewHolder.status = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            StarBean star = list.get(position);
            viewHolder.title.setText(star.title);
            viewHolder.content.setText(star.explanation);
            viewHolder.start.setText(star.startTime);
            viewHolder.end.setText(star.endTime);
            // The boolean from Utils.getTimeDiffer on endTime selects both the label and the
            // background; true gives the highlighted style, false the grey one.
            if (Utils.getTimeDiffer(star.endTime)) {
                viewHolder.status.setText("进行中");
                viewHolder.status.setBackground(getResources().getDrawable(R.drawable.btn_login_normal));
            } else {
                viewHolder.status.setText("已结束");
                viewHolder.status.setBackground(getResources().getDrawable(R.drawable.bg_btn_gray));
            }
            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView content;
            TextView start;
            TextView end;
            TextView status;
        }

    }
}
