/*
 * Shows orders with status 0 in a pull-to-refresh list and loads them page by page from the
 * mall-order API. onViewCreated creates the shared data list and asks for page 1. Pulling down,
 * refresh() and a result for request code 1113 all clear the list and start again at page 1.
 * Pulling up asks for the next page only if the last page had orders. Each good response is parsed
 * with Gson, appended to data and shown through a MyOrderAdapter built on first use, while a
 * one-second AsyncTask closes the refresh indicator.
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

public class Payment_Order_Fargment extends BaseFragment {
    public final static String TAG = "Payment_Order_Fargment";
    private PullToRefreshListView pullToRefreshListView;
    private MyOrderAdapter wholeadapter;
    /**
     * One-based page number of the latest request, shared by the pull listeners and the response
     * callbacks.
     */
    private int page = 1;
    private int limit =10;
    private List<MyOrderBean> data;
    /**
     * Number of orders on the last page that loaded; 0 makes the next pull-up skip the request.
     */
    private int getconte;
    private TextView tvEmpty;
    /**
     * Created by the first personal_home call and reused by every later request.
     */
    private RequestQueue newRequestQueue;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_fragment_fargment,container,false);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.order_payment);
        // init needs pullToRefreshListView, so it can only run after the lookup above.
        init();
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
        // data has to exist before personal_home and the refresh handlers run, because they append
        // to it and clear it.
        data = new ArrayList<>();
        personal_home();
    }
    private void init(){
        tvEmpty = Util.getEmptyView(getActivity(),"暂无订单信息...");
        // BOTH turns on pull-down (reload from page 1) and pull-up (next page).
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying first keeps old orders off the screen while page 1 loads.
                data.clear();
                if(null != wholeadapter){
                    wholeadapter.notifyDataSetChanged();
                }
                page =1;
                personal_home();
                // The indicator closes after about a second, whether or not the request has
                // finished.
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, if page 2 brought 10 orders, page becomes 3 and is requested; if it
                // brought 0, only the end-of-data toast shows.
                if (getconte > 0) {
                    ++page;
                    personal_home();
                } else {
                    Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_LONG).show();
                }
                new GetDataTask().execute();
            }
        });

        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The factor 0 makes mar 0 at any screen width, so both side margins are 0.
        int mar = metric.widthPixels * 0 / 360;    //  基准 360 /0
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.setMargins(mar, 0, mar, 0);
        pullToRefreshListView.setLayoutParams(linearParams);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }
    /**
     *刷新数据
     */
    @Override
    public void refresh() {
        data.clear();
        // Runs the registered pull-down handler directly, so a refresh started in code takes the
        // same path as a user's pull-down.
        pullToRefreshListView.mOnRefreshListener2.onPullDownToRefresh(pullToRefreshListView);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // When a result comes back for request code 1113, the list reloads from page 1, just as it
        // does on a pull-down.
        if (requestCode == 1113) {
            data.clear();
            if(null != wholeadapter){
                wholeadapter.notifyDataSetChanged();
            }
            page =1;
            personal_home();
            new GetDataTask().execute();
        }
    }

    /**
     * Requests one page of orders with status 0. For example, page 2 with limit 10 asks for
     * "page=2&limit=10&status=0". All calls share the screen's request queue.
     */
    private void personal_home() {
        String URL = Util.getUrl(getActivity())+"/api/v1/mallOrder/find_by_user_id?page="+page+"&limit="+limit+"&status=0";
        // The queue is made lazily and kept, so onDestroy can release every request it holds.
        if (newRequestQueue == null) newRequestQueue = Volley.newRequestQueue(getActivity());
        HeaderStringRequest stringRequest = new HeaderStringRequest(Request.Method.GET, URL, Util.getToken(getContext()), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                MyLog.e(TAG,"待付款====》"+s);
                // Each early return below leaves data, page and getconte as they were.
                if (s == null){
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Parsing into a JSONObject first turns a body that is not a JSON object into the
                // no-data toast before Gson runs.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                }catch (JSONException e1){
                    e1.printStackTrace();
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                Gson gson = new Gson();
                // The TypeToken carries the generic type MyOrderBean, so Gson can fill
                // dataResult.data with order beans.
                ResultDataBean<MyOrderBean> dataResult = gson.fromJson(s,new TypeToken<ResultDataBean<MyOrderBean>>(){}.getType());
                if(dataResult == null ){
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(dataResult.code != 0){
                    // That page did not come, so the next pull-up asks for it again.
                    if (page > 1) page--;
                    Toast.makeText(getActivity(), dataResult.msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                List<MyOrderBean> orderBeans = dataResult.data;

                // For example, a page of 4 orders sets getconte to 4, so the next pull-up is still
                // allowed.
                getconte = orderBeans.size();
                data.addAll(orderBeans);
                // The empty view is set only when no orders have loaded on any page so far.
                if (data.size() == 0) {
                    pullToRefreshListView.setEmptyView(tvEmpty);
                }else{
                    pullToRefreshListView.removeView(tvEmpty);
                }
                // The adapter is built once, on the first good response; later responses only add
                // to data and notify it.
                if (wholeadapter == null){
                    wholeadapter = new MyOrderAdapter(getActivity(),data);
                    pullToRefreshListView.setAdapter(wholeadapter);
                }
                wholeadapter.notifyDataSetChanged();
                // For example, page 3 with 4 orders (fewer than 10) shows the end toast, but a
                // short page 1 does not.
                if (orderBeans.size() < limit && page > 1) {
                    Toast.makeText(getContext(), "数据加载完毕", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request undoes the pull-up's increment, so 3 goes back to 2 and the
                // next pull-up asks for page 3 again.
                if (page > 1) page--;
                Toast.makeText(getActivity(), volleyError.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        // 10-second timeout and one retry; with multiplier 1.0, Volley gives the retry up to 20
        // seconds.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        // The fragment is the tag, which is what onDestroy passes on to Util.releaseRequests.
        stringRequest.setTag(this);
        newRequestQueue.add(stringRequest);
    }
    /**
     * Its only job is to call onRefreshComplete on the UI thread after a one-second sleep on a
     * background thread.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the queue and this fragment, the tag every request from personal_home carries.
        Util.releaseRequests(newRequestQueue, this);
    }
}
