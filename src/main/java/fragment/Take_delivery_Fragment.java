/*
 * Lists orders with status 2 in a pull-to-refresh list, fetching one page at a time from the
 * mall-order API. onCreateView only finds the list, and onViewCreated creates data and sends the
 * page-1 request. The refresh listeners are set later, in onActivityCreated through init.
 * Pull-down, refresh() and a result for request code 1113 clear the list and reload from page 1,
 * while pull-up moves forward only after a non-empty page. Responses are validated, parsed into
 * ResultDataBean with Gson and appended to data, and a one-second AsyncTask ends the pull
 * indicator.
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

public class Take_delivery_Fragment extends BaseFragment implements View.OnClickListener {
    public final static String TAG = "Take_delivery_Fragment";
    private PullToRefreshListView pullToRefreshListView;
    private MyOrderAdapter wholeadapter;
    private int index = 0;
    private int number = 1;
    /**
     * Current one-based page, changed by the pull listeners and rolled back by failed responses.
     */
    private int page = 1;
    private int limit =10;
    /**
     * Size of the most recently loaded page; when 0, pull-up shows the end toast instead of
     * requesting.
     */
    private int getconte;
    private ArrayList<MyOrderBean> data;
    private TextView tvEmpty;
    /**
     * Created on the first request and then shared by every request of this fragment.
     */
    private RequestQueue newRequestQueue;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.whole_order_fargment,container,false);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.order_take);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listeners are set here, after onViewCreated has already sent the first request.
        init();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before the first request, since the response callback appends to this list.
        data = new ArrayList<>();
        personal_home();
    }
    private void init(){
        tvEmpty = Util.getEmptyView(getActivity(),"暂无订单信息...");
        // BOTH lets a pull-down reload page 1 and a pull-up fetch the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Emptying and notifying first means old orders vanish before page 1 arrives.
                data.clear();
                if(null != wholeadapter){
                    wholeadapter.notifyDataSetChanged();
                }
                page = 1;
                personal_home();
                // The pull indicator closes after a fixed second, separate from the network
                // response.
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, after a page of 10 orders, page goes from 1 to 2 and is fetched;
                // after an empty page, nothing is fetched.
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
        // With the factor 0, mar is 0 whatever the screen width, so no side margin is applied.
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
        // Goes through the pull-down handler, so clearing, page reset and the request happen the
        // same way as on a user's pull.
        pullToRefreshListView.mOnRefreshListener2.onPullDownToRefresh(pullToRefreshListView);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1113 triggers the same page-1 reload as a pull-down.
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

    @Override
    public void onClick(View v) {

    }
    /**
     * Requests one page of orders with status 2. For example, page 3 with limit 10 asks for
     * "page=3&limit=10&status=2". All calls share the screen's request queue.
     */
    private void personal_home() {
        String URL = Util.getUrl(getActivity())+"/api/v1/mallOrder/find_by_user_id?page="+page+"&limit="+limit+"&status=2";
        // Built on first use; onDestroy hands this queue to Util.releaseRequests.
        if (newRequestQueue == null) newRequestQueue = Volley.newRequestQueue(getActivity());
        // The token from Util.getToken goes to HeaderStringRequest together with the URL.
        HeaderStringRequest stringRequest = new HeaderStringRequest(Request.Method.GET, URL, Util.getToken(getContext()), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                MyLog.e(TAG,"待收货====》"+s);
                if (s == null){
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A body that does not parse as a JSON object gets the no-data toast and never
                // reaches Gson.
                try {
                    JSONObject jsonObject = new JSONObject(s);
                }catch (JSONException e1){
                    e1.printStackTrace();
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                Gson gson = new Gson();
                // The anonymous TypeToken keeps the generic type, so data holds MyOrderBean items.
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

                // For example, a page with 0 orders sets getconte to 0, and later pull-ups stop
                // requesting until a pull-down resets page.
                getconte = orderBeans.size();
                data.addAll(orderBeans);
                // The empty view shows only while no orders have been loaded across all pages.
                if (data.size() == 0) {
                    pullToRefreshListView.setEmptyView(tvEmpty);
                }else{
                    pullToRefreshListView.removeView(tvEmpty);
                }
                // The first good response builds the adapter over data; later ones just append and
                // notify.
                if (wholeadapter == null){
                    wholeadapter = new MyOrderAdapter(getActivity(),data);
                    pullToRefreshListView.setAdapter(wholeadapter);
                }
                wholeadapter.notifyDataSetChanged();
                // For example, page 2 with 7 orders is below the limit of 10 and shows the end
                // toast, while page 1 never does.
                if (orderBeans.size() < limit && page > 1) {
                    Toast.makeText(getContext(), "数据加载完毕", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Undoing the increment lets the next pull-up retry the same page: a failed page 4
                // puts page back to 3.
                if (page > 1) page--;
                Toast.makeText(getActivity(), volleyError.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        // Each attempt waits 10 seconds, with one retry; under Volley's backoff with multiplier
        // 1.0, the retry waits up to 20 seconds.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        // Tagging with the fragment ties each request to the release call in onDestroy.
        stringRequest.setTag(this);
        newRequestQueue.add(stringRequest);
    }
    /**
     * Sleeps one second off the UI thread, then onPostExecute calls onRefreshComplete.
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
        // Releases requests through Util with the queue and this fragment as the tag.
        Util.releaseRequests(newRequestQueue, this);
    }
}
