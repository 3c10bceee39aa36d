/*
 * Shows a paged list of complaint and suggestion records from the server, ten per page, inside a
 * pull-to-refresh layout. onActivityCreated finds the views and requests the first page. The
 * refresh and load-more listener then changes currentPage and calls getData again. infoCallback
 * appends each reply to complainList, which ComplainAdapter reads directly. The adapter is created
 * on the first successful reply and only notified after that. A hint view is added as a list
 * footer when the collected list is empty, and it is removed before every request.
 */
package com.android.wxf.sanjian.ui.isnew;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.ComplainBean;
import com.android.wxf.sanjian.ui.activity.ComplainDetailActivity;
import com.android.wxf.sanjian.ui.fragment.BaseFragment;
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

public class ComplainListFragment extends BaseFragment {
    SmartRefreshLayout refreshLayout;
    ListView listView;
    /**
     * Holds every page loaded so far. Only a pull-to-refresh clears it, and the adapter reads it
     * by position.
     */
    private List<ComplainBean> complainList = new ArrayList<>();
    /**
     * 1-based page number sent to the server. It is incremented before a load-more request and
     * decremented when that request fails or the server rejects it, so the next load-more asks for
     * the same page.
     */
    private int currentPage = 1;
    /**
     * Stays null until the first successful reply, which creates the adapter and attaches it to
     * the list.
     */
    private ComplainAdapter complainAdapter;
    /**
     * Hint footer that is shown only while complainList is empty.
     */
    TextView textView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_complainlist, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hint must exist before getData runs, because getData removes it as a footer.
        textView = Utils.hintView(getActivity(),"暂无相关数据...");
        refreshLayout = (SmartRefreshLayout) getView().findViewById(R.id.refreshLayout);
        listView = (ListView) getView().findViewById(R.id.listview);
        getData();
        addListener();
    }

    private void getData() {
        // Drops any hint left from an earlier reply, so the callback decides the footer again from
        // the new result.
        listView.removeFooterView(textView);
        Map<String, String> map = new HashMap<>();
        map.put("caaTitle", "");
        map.put("page", String.valueOf(currentPage));
        // Page size 10 must match the 10 that infoCallback uses to detect the last page.
        map.put("limit", "10");
        startRequestTask("http://portal.example/api/v1/caa/find", map, infoCallback, true);
    }

    private void addListener() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advanced before the request; infoCallback steps it back if the request fails.
                currentPage++;
                getData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                currentPage = 1;
                // Old rows are cleared and the adapter is notified at once, so the list never
                // shows or indexes stale rows while page 1 is loading.
                complainList.clear();
                if (complainAdapter != null) {
                    complainAdapter.notifyDataSetChanged();
                }
                getData();
            }
        });
    }
    /**
     * Binds complainList to rows. Clicking a row opens ComplainDetailActivity with that record's
     * id.
     */
    private class ComplainAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return complainList.size();
        }

        @Override
        public Object getItem(int position) {
            return complainList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // View-holder recycling: child views are looked up once per inflated row, cached in
            // the tag and reused on later binds.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_complain, null);
                viewHolder = new ViewHolder();
                viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.type = (TextView) convertView.findViewById(R.id.type);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder.content = (TextView) convertView.findViewById(R.id.content);
                viewHolder.weichuli = (TextView) convertView.findViewById(R.id.weichuli);
                viewHolder.answer = (TextView) convertView.findViewById(R.id.answer);
                viewHolder.answertime = (TextView) convertView.findViewById(R.id.answertime);
                viewHolder.chuli = (View) convertView.findViewById(R.id.chuli);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final ComplainBean complain = complainList.get(position);
            // caaType "0" gets the first label and a red badge. Any other value gets the second
            // label and a teal badge.
            if (complain.caaType.equals("0")) {
                viewHolder.type.setText("投诉");
                viewHolder.type.setBackgroundColor(Color.parseColor("#EB252A"));
            } else {
                viewHolder.type.setText("建议");
                viewHolder.type.setBackgroundColor(Color.parseColor("#20DECE"));
            }
            viewHolder.title.setText(complain.caaTitle);
            viewHolder.content.setText(complain.caaContent);
            viewHolder.time.setText(complain.createTime);

            // A non-empty reply switches the row to its handled state: the reply block is shown,
            // the pending marker is hidden and the badge turns grey. Otherwise the badge colour is
            // set again, because a recycled row may still be grey from a record that had a reply.
            if (!TextUtils.isEmpty(complain.caaReply)) {
                viewHolder.chuli.setVisibility(View.VISIBLE);
                viewHolder.weichuli.setVisibility(View.GONE);
                viewHolder.answer.setText("回复：" + complain.caaReply);
                viewHolder.answertime.setText(complain.replyTime);
                viewHolder.type.setBackgroundColor(Color.GRAY);
            } else {
                viewHolder.chuli.setVisibility(View.GONE);
                viewHolder.weichuli.setVisibility(View.VISIBLE);
                if (complain.caaType.equals("0")) {
                    viewHolder.type.setBackgroundColor(Color.parseColor("#EB252A"));
                } else {
                    viewHolder.type.setBackgroundColor(Color.parseColor("#20DECE"));
                }
            }
            // picPath holds comma-separated paths and only the first one is shown. For example,
            // "a.jpg,b.jpg" loads the base address plus "a.jpg". With no pictures, the bare base
            // address is passed instead.
            if (!TextUtils.isEmpty(complain.picPath)) {
                String[] photos = complain.picPath.split(",");
                Utils.setImage(getActivity(), "http://portal.example/" + photos[0], viewHolder.img);
            }else{
                Utils.setImage(getActivity(), "http://portal.example/", viewHolder.img);
            }
            // The listener is set again on every bind so that it captures this position's record,
            // not the one the recycled view showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "处理反馈");
                    bundle.putString("type", "complain");
                    bundle.putString("id",complain.id);
                    goToWithData(ComplainDetailActivity.class, bundle);
                }
            });
            return convertView;
        }
        class ViewHolder {
            ImageView img;
            TextView title;
            TextView type;
            TextView time;
            TextView content;
            TextView weichuli;
            TextView answer;
            TextView answertime;
            View chuli;
        }
    }
    /**
     * Handles the reply for every getData call, whether it comes from the first load, a refresh or
     * a load-more.
     */
    private FutureCallback<String> infoCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("投诉建议列表===》", result);
            }
            // The dialog and both refresh animations are stopped before any outcome is checked, so
            // nothing keeps spinning after an error.
            loadingDialog.dismiss();
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();

            if (e != null) {
                e.printStackTrace();
                // Undoes the increment from onLoadMore so the next attempt requests the same page
                // again.
                currentPage--;
                ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Code 0 means success. Any other code steps the page back and shows the server's
                // msg.
                if (jsonObject.optInt("code") == 0) {
                    ComplainBean.ComplainResult complainResult= GsonUtils.fromJson(result,ComplainBean.ComplainResult.class);
                    complainList.addAll(complainResult.list);
                    // The hint depends on the whole collected list, not just this page, so an
                    // empty later page keeps the existing rows.
                    if(complainList.size() == 0){
                        listView.addFooterView(textView);
                    }else {
                        listView.removeFooterView(textView);
                    }
                    if (complainAdapter == null) {
                        complainAdapter = new ComplainAdapter();
                        listView.setAdapter(complainAdapter);
                    } else {
                        complainAdapter.notifyDataSetChanged();
                    }
                    // A short page after page 1 marks the end of the data and stops load-more. For
                    // example, page 3 returning 4 items ends paging. Page 1 always resets the
                    // flag, even when it is short.
                    if (complainResult.list.size() < 10 && currentPage > 1) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }else{
                        refreshLayout.resetNoMoreData();
                    }
                } else {
                   currentPage--;
                   ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
}
