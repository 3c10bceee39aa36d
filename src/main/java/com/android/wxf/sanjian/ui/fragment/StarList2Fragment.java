/*
 * Shows a pull-to-refresh list of StarBean entries fetched from one of two endpoints picked by the
 * "status" argument, and lets the user vote for an entry. onCreateView inflates and binds the
 * views, onViewCreated reads the status and attaches the adapter, and onActivityCreated starts the
 * first load and routes the refresh gesture through the same getData path. getData empties the
 * shared list before each request, and starCallback swaps in the parsed list, which StarAdapter
 * reads on every call, then toggles an empty-hint footer. Each row's vote button posts to the vote
 * endpoint, and voteCallback only reports the server's message.
 */
package com.android.wxf.sanjian.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务明星页面
 */

public class StarList2Fragment extends BaseFragment {
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * Holds the ButterKnife binding made in onCreateView; onDestroyView releases it so the bound
     * view fields no longer point into the destroyed view.
     */
    Unbinder unbinder;
    private StarAdapter starAdapter;
    private TextView tvEmpty;
    /**
     * Backing data of the adapter; starCallback replaces this reference rather than filling it,
     * which works because StarAdapter reads the field anew on every call.
     */
    private List<StarBean> list = new ArrayList<>();
    /**
     * Chooses the endpoint in getData; it stays 0 when no arguments are given, so the current list
     * is loaded.
     */
    private int status = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complainlist, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only pull-to-refresh is used, since the whole list comes back in one request and there
        // is no paging.
        refreshLayout.setEnableLoadMore(false);
        // Footer placed under the list when a load ends with no rows.
        tvEmpty = Utils.hintView(getActivity(), "暂无本类数据...");
        if (getArguments() != null) {
            status = getArguments().getInt("status");
        }
        starAdapter = new StarAdapter();
        listview.setAdapter(starAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here, after onViewCreated has built starAdapter and bound the views, because
        // getData touches both.
        getData();
        addListener();
    }

    private void getData() {
        //status==0 当前明星，status==1 历史明星
        list.clear();
        // Clearing and notifying before the request empties the rows on screen while the load
        // runs, so a failed request leaves the list empty.
        starAdapter.notifyDataSetChanged();
        // Drops the hint of an earlier empty load so starCallback can add it again without
        // stacking two copies.
        listview.removeFooterView(tvEmpty);
        // Any other status value sends no request, so the list stays empty and no hint footer
        // appears.
        if (status == 0) {
            startRequestTask("http://service.example/api/v1/star/list", null, starCallback, true);
        } else if (status == 1) {
            startRequestTask("http://service.example/api/v1/star/listHistory", null, starCallback, true);
        }
    }

    private void addListener() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull repeats the full getData path; starCallback calls finishRefresh to end
                // the pull animation.
                getData();
            }
        });
    }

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
            // Inflates a row only when the ListView has none to recycle, and keeps its child views
            // in a ViewHolder set as the row's tag so later binds skip findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_service_star, null);
                viewHolder = new ViewHolder();
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                viewHolder.name = (TextView) convertView.findViewById(R.id.title_name);
                viewHolder.number = (TextView) convertView.findViewById(R.id.title_job_number);
                viewHolder.phone = (TextView) convertView.findViewById(R.id.title_tel);
                viewHolder.vote = (TextView) convertView.findViewById(R.id.vote_but);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final StarBean star = list.get(position);
            viewHolder.name.setText(star.residentialName);
            viewHolder.number.setText(star.residentialId);
            viewHolder.phone.setText(star.explanation);
            // A new listener is set on every bind, so a recycled row votes for the entry it
            // currently shows, not the one it was built for.
            viewHolder.vote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> map = new HashMap<>();
                    // Example: an entry with id "7" and residentialId "12" posts parentId=7 and
                    // id=12.
                    map.put("parentId", star.id);
                    map.put("id", star.residentialId);
                    startRequestTask("http://service.example/api/v1/star/vote", map, voteCallback, true);
                }
            });
            // Both statuses show the vote button; the visibility is set on every bind because rows
            // are recycled.
            if (status == 0) {
                viewHolder.vote.setVisibility(View.VISIBLE);
            } else if (status == 1) {
                viewHolder.vote.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView avatar;
            TextView name;
            TextView number;
            TextView phone;
            TextView vote;
        }
    }

    private FutureCallback<String> starCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("服务明星列表===》", result);
            }
            // Dismissed before any check, so the dialog closes on success, error and empty answer
            // alike.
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
                // Only code 0 loads rows; for any other code the server's msg is shown and list
                // keeps the empty state from getData, so the hint footer is added below.
                if (code == 0) {
                    StarBean.StarResult starResult = GsonUtils.fromJson(result, StarBean.StarResult.class);
                    list = starResult.list;
                } else {
                    ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                }
                // Example: a code-0 answer with three entries removes the footer and shows three
                // rows; an answer with code 1 leaves the size at 0 and adds it.
                if (list.size() == 0) {
                    listview.addFooterView(tvEmpty);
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
                jsonObject.optInt("code");
                // Shows the server's msg whatever code the answer carries, so success and refusal
                // differ only in that text.
                ToastUtil.show(getActivity(), jsonObject.optString("msg"));
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
