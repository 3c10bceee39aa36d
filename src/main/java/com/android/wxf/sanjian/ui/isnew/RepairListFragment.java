/*
 * Shows a paged list of repair requests from the server, ten per page, and opens a detail screen
 * when a row is tapped. onActivityCreated looks up the views, asks for page 1 through getData and
 * then wires pull-to-refresh and load-more. Each response goes to infoCallback, which appends the
 * parsed items to repairList, the list the adapter reads, shows or hides an empty-hint footer and
 * tells the refresh layout whether more pages remain. Refresh resets currentPage to 1 and clears
 * the list before asking again, while load-more raises currentPage first; a failed request lowers
 * it again so the same page is asked for next time.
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
import com.android.wxf.sanjian.data.model.RepairBean;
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

public class RepairListFragment extends BaseFragment {
    SmartRefreshLayout refreshLayout;
    ListView listView;
    TextView textView;
    private List<RepairBean> repairList = new ArrayList<>();
    private RepairAdapter repairAdapter;
    /**
     * 1-based page number sent as "page"; it is raised before a load-more request and lowered
     * again when the request fails or the server returns a non-zero code.
     */
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_complainlist, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built once and reused as a footer; it is added only when a successful response leaves
        // repairList empty.
        textView = Utils.hintView(getActivity(), "暂无相关数据...");
        refreshLayout = (SmartRefreshLayout) getView().findViewById(R.id.refreshLayout);
        listView = (ListView) getView().findViewById(R.id.listview);
        // The views must be found before this call, because getData touches listView at once and
        // its callback uses refreshLayout.
        getData();
        addListener();
    }

    private void getData() {
        // Drops the empty hint while a new page loads; ListView.removeFooterView just returns
        // false when the view is not a footer.
        listView.removeFooterView(textView);
        Map<String, String> map = new HashMap<>();
        map.put("title", "");
        map.put("page", String.valueOf(currentPage));
        // Page size 10 matches the short-page check in infoCallback.
        map.put("limit", "10");
        startRequestTask("http://portal.example/api/v1/repairs/find", map, infoCallback, true);
    }

    /**
     * One callback serves both refresh and load-more, so it stops both animations and dismisses
     * the dialog before looking at the outcome.
     */
    private FutureCallback<String> infoCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (null != result) {
                Log.e("报修服务列表===》", result);
            }
            loadingDialog.dismiss();
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            if (e != null) {
                e.printStackTrace();
                // Undoes the increment from onLoadMore: for example, page 2 moved to 3, the
                // request failed, the page goes back to 2, and the next load-more asks for 3
                // again.
                currentPage--;
                ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // For this endpoint a code of 0 means success.
                if (jsonObject.optInt("code") == 0) {
                    RepairBean.RepairResult repairResult = GsonUtils.fromJson(result, RepairBean.RepairResult.class);
                    // Appends rather than replaces; onRefresh clears the list first so page 1 is
                    // not added twice.
                    repairList.addAll(repairResult.list);
                    // Checks the whole list, not just this page, so an empty later page does not
                    // bring up the hint under rows from earlier pages.
                    if (repairList.size() == 0) {
                        listView.addFooterView(textView);
                    } else {
                        listView.removeFooterView(textView);
                    }
                    // The adapter is made on the first success and reads repairList directly, so
                    // later changes only need notifyDataSetChanged.
                    if (null == repairAdapter) {
                        repairAdapter = new RepairAdapter();
                        listView.setAdapter(repairAdapter);
                    } else {
                        repairAdapter.notifyDataSetChanged();
                    }
                    // A page with fewer than 10 items after page 1 stops load-more; for example,
                    // page 3 returning 4 items ends paging. A short first page still resets, so
                    // load-more stays available after it.
                    if (repairResult.list.size() < 10 && currentPage > 1) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.resetNoMoreData();
                    }
                } else {
                    // The server refused the request: the page is rolled back and the server's
                    // "msg" is shown.
                    currentPage--;
                    ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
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
                currentPage = 1;
                // Clearing and notifying before the request removes stale rows while page 1 loads
                // and lets the callback's addAll start from an empty list.
                repairList.clear();
                if (repairAdapter != null) {
                    repairAdapter.notifyDataSetChanged();
                }
                getData();
            }
        });
    }

    /**
     * 适配器
     */
    private class RepairAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return repairList.size();
        }

        @Override
        public Object getItem(int position) {
            return repairList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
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
                viewHolder.chuli = convertView.findViewById(R.id.chuli);
                viewHolder.fengexian = convertView.findViewById(R.id.fengexian);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The reply-related views are hidden on every bind; this list never shows them.
            viewHolder.fengexian.setVisibility(View.GONE);
            viewHolder.weichuli.setVisibility(View.GONE);
            viewHolder.chuli.setVisibility(View.GONE);
            final RepairBean repair = repairList.get(position);
            // Status codes "0" to "3" each set a label and a badge colour. Any other value leaves
            // the text and colour from the row this recycled view last showed.
            if (repair.repairsStatus.equals("0")) {
                viewHolder.type.setText("处理中");
                viewHolder.type.setBackgroundColor(Color.parseColor("#EB252A"));
            } else if (repair.repairsStatus.equals("1")) {
                viewHolder.type.setText("已派工");
                viewHolder.type.setBackgroundColor(Color.parseColor("#64D2CA"));
            } else if (repair.repairsStatus.equals("2")) {
                viewHolder.type.setText("已处理");
                viewHolder.type.setBackgroundColor(Color.GRAY);
            } else if (repair.repairsStatus.equals("3")) {
                viewHolder.type.setText("已完成");
                viewHolder.type.setBackgroundColor(Color.GRAY);
            }
            // A null type shows the "other" title; a non-null type other than "0" or "1" keeps the
            // recycled view's previous title.
            if (null != repair.repairsType) {
                if (repair.repairsType.equals("0")) {
                    viewHolder.title.setText("公共设施");
                } else if (repair.repairsType.equals("1")) {
                    viewHolder.title.setText("水电维修");
                }
            } else {
                viewHolder.title.setText("其他报修");
            }
            viewHolder.content.setText(repair.repairsContent);
            viewHolder.time.setText(repair.createTime);
            viewHolder.time.setPadding(0, 0, 0, 20);
            // picPath holds comma-separated paths and only the first is shown; for example,
            // "a.jpg,b.jpg" loads the base URL plus "a.jpg". An empty picPath passes the bare base
            // URL.
            if (!TextUtils.isEmpty(repair.picPath)) {
                String[] photos = repair.picPath.split(",");
                Utils.setImage(getActivity(), "http://portal.example/" + photos[0], viewHolder.img);
            } else {
                Utils.setImage(getActivity(), "http://portal.example/", viewHolder.img);
            }
            // The listener is replaced on each bind so it captures this position's repair and not
            // a recycled one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "处理反馈");
                    bundle.putString("type", "repair");
                    bundle.putString("id", repair.id);
                    goToWithData(ComplainDetailActivity.class, bundle);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView img;
            TextView title, content, time, type, weichuli, answer, answertime;
            View chuli, fengexian;
        }
    }
}
