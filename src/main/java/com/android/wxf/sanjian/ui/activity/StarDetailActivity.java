/*
 * Shows the entries for one item, whose id arrives as the "id" intent extra, and lets the user
 * vote on each entry. onCreate reads the "TAG" and "id" extras, attaches StarDetailAdapter and
 * calls getData. getData empties the shared list and posts the id to the detail endpoint;
 * starCallback then swaps in the parsed list and refreshes the adapter. The adapter draws every
 * row from that field, and outside history mode a vote click posts the entry's parentId and id,
 * after which voteCallback reloads through getData on success. Pull-to-refresh also calls getData,
 * while load-more is switched off.
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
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
import com.android.wxf.sanjian.data.model.StarDetailBean;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.android.wxf.sanjian.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StarDetailActivity extends ToolbarActivity {

    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.activity_listview)
    LinearLayout activityListview;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * The adapter reads this field on every call, and starCallback replaces the list object rather
     * than filling it, so nothing may keep its own reference to the old list.
     */
    private List<StarDetailBean> list = new ArrayList<>();
    private StarDetailAdapter starDetailAdapter;
    private TextView tvEmpty;
    /**
     * Sent as the "id" parameter on every fetch; it is read once in onCreate and never changed
     * afterwards.
     */
    private String id;
    /**
     * Intent extra compared with "history" in getView; StarHistoryActivity passes that value to
     * hide the vote buttons.
     */
    private String TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tzgg);
        ButterKnife.bind(this);
        TAG = getIntent().getStringExtra("TAG");

        // The request carries no page parameter and replaces the whole list, so only
        // pull-to-refresh is enabled.
        refreshLayout.setEnableLoadMore(false);
        // Hint footer for an empty result; getData removes it before each fetch, so it is attached
        // at most once.
        tvEmpty = Utils.hintView(getActivity(), "暂无本类数据...");
        activityListview.setBackgroundColor(getResources().getColor(R.color.bg_color_gray));
        id = getIntent().getStringExtra("id");
        starDetailAdapter = new StarDetailAdapter();
        listview.setAdapter(starDetailAdapter);
        getData();
        addListener();
    }

    private void getData() {
        // Clearing and notifying before the request empties the screen while it runs; if the
        // request fails, the list stays empty.
        list.clear();
        starDetailAdapter.notifyDataSetChanged();
        listview.removeFooterView(tvEmpty);
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        startRequestTask("http://service.example/api/v1/star/get", map, starCallback, true);
    }

    private FutureCallback<String> starCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("服务明星详情===》", result);
            }
            // The dialog and the refresh spinner are closed before any early return, so neither
            // stays open after an error or a null body.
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
                // optInt gives 0 when "code" is missing, so a body without a code is treated as
                // success and handed to Gson.
                int code = jsonObject.optInt("code");
                if (code == 0) {
                    StarDetailBean.StarDetailResult starResult = GsonUtils.fromJson(result, StarDetailBean.StarDetailResult.class);
                    // On a non-zero code the list is left as getData cleared it, i.e. empty, so
                    // the check below shows the hint footer.
                    list = starResult.list;
                } else {
                    ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                }
                // An empty list attaches the footer and a filled one detaches it, so the hint
                // never appears beside rows.
                if (list.size() == 0) {
                    listview.addFooterView(tvEmpty);
                } else {
                    listview.removeFooterView(tvEmpty);
                }
                starDetailAdapter.notifyDataSetChanged();
            } catch (JSONException e1) {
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
     * Item ids are simply positions, and every method indexes the outer list, so
     * notifyDataSetChanged after a list swap is enough to show new data.
     */
    private class StarDetailAdapter extends BaseAdapter {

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
            // The first use inflates the row and caches its four child views in the tag; recycled
            // rows reuse that holder, so each field is set again below to replace the previous
            // row's values.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_star_detail, null);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_image);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.vote = (TextView) convertView.findViewById(R.id.tv_vote);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final StarDetailBean star = list.get(position);
            Utils.setImage(getActivity(), star.photoPath, viewHolder.image);
            viewHolder.name.setText(star.name);
            viewHolder.content.setText(star.content);

            // History mode hides voting entirely; otherwise a flag of "0" gives an active vote
            // button and "1" a grey, inactive one.
            if (TAG.equals("history")) {
                viewHolder.vote.setVisibility(View.GONE);
            } else {
                viewHolder.vote.setVisibility(View.VISIBLE);
                if (star.flag.equals("0")) {
                    viewHolder.vote.setText("给他投票");
                    viewHolder.vote.setBackground(getResources().getDrawable(R.drawable.btn_login));
                    // The listener captures this row's final star, so the vote sends that entry's
                    // parentId and id no matter how the row is recycled later.
                    viewHolder.vote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //投票
                            Map<String, String> map = new HashMap<>();
                            map.put("parentId", star.parentId);
                            map.put("id", star.id);
                            startRequestTask("http://service.example/api/v1/star/vote", map, voteCallback, true);
                        }
                    });
                } else if (star.flag.equals("1")) {
                    viewHolder.vote.setText("已投票");
                    viewHolder.vote.setBackground(getResources().getDrawable(R.drawable.bg_btn_gray));
                    // Cleared because a recycled row may still carry the vote listener of an entry
                    // that had not been voted on.
                    viewHolder.vote.setOnClickListener(null);
                }
            }
            return convertView;
        }

        class ViewHolder {
            ImageView image;
            TextView name;
            TextView content;
            TextView vote;
        }

    }

    /**
     * Handles the vote response; unlike starCallback it does not touch the refresh layout, since a
     * vote is not started by a pull.
     */
    private FutureCallback<String> voteCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("投票结果===》", result);
            }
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
                if (code == 0) {
                    // A successful vote reloads the whole list through getData, so the flags shown
                    // again come from the server.
                    getData();
                }
                // Shown for every parsed response, success included, so the server's message is
                // always displayed.
                ToastUtil.show(getActivity(), jsonObject.optString("msg"));
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
            }
        }
    };
}
