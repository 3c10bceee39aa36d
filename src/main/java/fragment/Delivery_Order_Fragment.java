/*
 * Shows the user's mall orders, requested with status=1, in a pull-to-refresh list one page of
 * limit entries at a time. personal_home builds the GET URL from page and limit and sends it
 * through a Volley queue that is created on first use. Its callback appends the parsed orders to
 * data, which backs the adapter. A pull-down, refresh() and a result for request code 1113 each
 * clear data and reload page 1, while a pull-up moves to the next page only if the last answer
 * held orders. Each pull also starts a GetDataTask that closes the refresh indicator after one
 * second, whatever the request is doing.
 */
package fragment;

import adapter.MyOrderAdapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.MyOrderBean;
import bean.ResultDataBean;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.jack.jxshequ.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HeaderStringRequest;
import utils.MyLog;
import utils.Util;

public class Delivery_Order_Fragment extends BaseFragment implements View.OnClickListener {
    private PullToRefreshListView pullToRefreshListView;
    private MyOrderAdapter wholeadapter;
    /**
     * page is 1-based and holds the page last asked for, because personal_home reads it into the
     * URL when it runs.
     */
    private int page = 1;
    private int limit = 10;
    private TextView tvEmpty;
    private RequestQueue newRequestQueue;
    private List<MyOrderBean> data;
    /**
     * Holds how many orders the last successful answer carried. It stays 0 until an answer
     * arrives, and 0 makes a pull-up show the end toast instead of fetching.
     */
    private int getconte;
    public static final String TAG = "Delivery_Order_Fragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.delivery__order_fargment,container,false);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.order_delivery);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list must exist before the first request, because the response callback appends to
        // it and the adapter is built on it.
        data=new ArrayList<>();
        personal_home();
    }

    private void init() {
        tvEmpty = Util.getEmptyView(getActivity(), "暂无订单信息...");
        // BOTH turns on both gestures, so each of the two listener methods below can fire.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying first empties the screen at once, and page must be back
                // at 1 before personal_home reads it.
                data.clear();
                if(wholeadapter!=null) {
                    wholeadapter.notifyDataSetChanged();
                }
                page = 1;
                personal_home();
                // Runs alongside the request and only closes the pull indicator after its fixed
                // delay, so the indicator can close before or after the data arrives.
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, a page that answers 4 of 10 sets getconte to 4, so the next pull-up
                // still asks for page+1. Only a page with 0 orders stops further loading.
                if (getconte > 0) {
                    page += 1;
                    personal_home();
                } else {
                    Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_LONG).show();
                }
                new GetDataTask().execute();
            }
        });
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The product is 0 for any screen width, so the margins set below are 0 and the list fills
        // its parent.
        final int mar = metric.widthPixels * 0 / 360;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearParams.setMargins(mar, 0, mar, 0);
        pullToRefreshListView.setLayoutParams(linearParams);

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void refresh() {
        data.clear();
        // Calls the library's stored listener directly, so a programmatic refresh runs the same
        // reset, reload and GetDataTask as a user's pull-down.
        pullToRefreshListView.mOnRefreshListener2.onPullDownToRefresh(pullToRefreshListView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any other request code is ignored. For 1113 the list reloads from page 1, as a pull-down
        // does.
        if (requestCode == 1113) {
            data.clear();
            if(wholeadapter!=null){
                wholeadapter.notifyDataSetChanged();
            }
            page = 1;
            personal_home();
            new GetDataTask().execute();
        }

    }

    @Override
    public void onClick(View v) {

    }
    private void personal_home(){
        String URL = Util.getUrl(getActivity()) + "/api/v1/mallOrder/find_by_user_id?page=" + page+"&limit="+limit+"&status=1";
        // The queue is made once and reused, so every page request for this fragment goes through
        // the same queue.
        if (newRequestQueue == null) newRequestQueue = Volley.newRequestQueue(getActivity());
        HeaderStringRequest stringRequest = new HeaderStringRequest(Request.Method.GET, URL, Util.getToken(getContext()), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                MyLog.e(TAG, "待发货===="+ "》" + response);
                if (response == null) {
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    // The result is only parsed to reject a body that is not a JSON object. It is
                    // then dropped, and Gson parses the string again below.
                    new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }

                ResultDataBean<MyOrderBean> dataResult = new Gson().fromJson(response, new TypeToken<ResultDataBean<MyOrderBean>>() { }.getType());

                if (dataResult == null) {
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (dataResult.code != 0) {
                    // That page did not come, so the next pull-up asks for it again.
                    if (page > 1) page--;
                    Toast.makeText(getActivity(), dataResult.msg, Toast.LENGTH_SHORT).show();
                    return;
                }

                List<MyOrderBean> orderBeans = dataResult.data;
                // Records the size of this page alone, not the total, because the pull-up check
                // only needs to know whether the last page held anything.
                getconte=orderBeans.size();

                data.addAll(orderBeans);

                // The empty view is only set once the merged list is still empty after this
                // answer, for example when page 1 returns 0 orders.
                if (data.size() == 0) {
                    pullToRefreshListView.setEmptyView(tvEmpty);
                } else {
                    pullToRefreshListView.removeView(tvEmpty);
                }

                // The adapter is built once, on the first successful answer, and later answers
                // only notify it after adding to the same list.
                if (wholeadapter == null) {
                    wholeadapter = new MyOrderAdapter(getActivity(), data);
                    pullToRefreshListView.setAdapter(wholeadapter);
                }
                wholeadapter.notifyDataSetChanged();

                // For example, with limit 10, page 3 returning 4 orders shows the end toast, but
                // page 1 returning 4 shows none.
                if (orderBeans.size() < limit&&page>1) {
                    Toast.makeText(getContext(),"数据加载完毕",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed transport undoes the page step just as a non-zero code does, so the
                // next pull-up asks for this page again.
                if (page > 1) page--;
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();

            }
        });
        // Sets a 10000 ms timeout and one retry. With multiplier 1, Volley doubles the timeout for
        // the retry, so the second try waits up to 20000 ms.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(
                10000, // 超时时间（毫秒）
                1,// 最大重试次数
                1f
        );
        stringRequest.setRetryPolicy(retryPolicy);
        // The tag is this fragment, the same object that onDestroy passes to Util.releaseRequests
        // along with the queue.
        stringRequest.setTag(this);
        // 加入请求队列
        newRequestQueue.add(stringRequest);
    }

    /**
     * Does no loading itself. It waits one second off the UI thread and then ends the
     * pull-to-refresh state on the UI thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Call onRefreshComplete when the list has been refreshed.
            super.onPostExecute(result);
            pullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the queue and this fragment, which is every request's tag, to Util so that
        // requests for this screen can be released when it goes away.
        Util.releaseRequests(newRequestQueue, this);
    }
}
