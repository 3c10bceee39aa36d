/*
 * Shows orders from the find_by_user_id endpoint in a pull-to-refresh list, fetched with Volley
 * ten rows per page. The first page is requested from onViewCreated, which Android runs before
 * onActivityCreated, where init installs the pull handlers. Pull-down, refresh and a 1113 activity
 * result all clear the shared data list, reset page to 1 and call personal_home. Pull-up advances
 * page only while the last page held rows. personal_home's listener appends each page to data,
 * which the single adapter reads, and GetDataTask closes the spinner a second later whatever the
 * network does.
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

public class Whole_Order_Fragment extends BaseFragment implements View.OnClickListener {

    private PullToRefreshListView pullToRefreshListView;

    private MyOrderAdapter wholeadapter;
    /**
     * 1-based page number sent to the server: pull-up raises it, every reload resets it to 1, and
     * a failed later page steps it back.
     */
    private int page = 1;
    /**
     * Page size in the query, and also the threshold below which a later page counts as the last
     * one.
     */
    private int limit = 10;
    private TextView tvEmpty;
    private RequestQueue newRequestQueue;
    /**
     * The one list the adapter is built over, so appending to it and notifying is enough to show
     * new rows.
     */
    private List<MyOrderBean> data;
    public static final String TAG = "Whole_Order_Fragment";
    /**
     * Row count of the last successful page; while it is 0, pull-up stops asking for more and only
     * shows the end toast.
     */
    private int getconte;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.whole_order_fargment, container, false);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.order_take);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs pullToRefreshListView from onCreateView, and the handlers it installs touch
        // data, which onViewCreated has already created by now.
        init();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created before the first request so the response listener and the pull handlers never
        // see a null list.
        data = new ArrayList<MyOrderBean>();
        personal_home();

    }

    private void init() {

        tvEmpty = Util.getEmptyView(getActivity(), "暂无订单信息...");
        // BOTH turns on pull-down and pull-up, which feed the two handlers below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying first empties the list on screen before page 1 arrives.
                data.clear();
                if (wholeadapter != null) {
                    wholeadapter.notifyDataSetChanged();
                }
                page = 1;
                personal_home();
                // The spinner closes about one second later through GetDataTask, not when the
                // request finishes.
                new GetDataTask().execute();


            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // For example, after a page of 0 rows this shows the end toast and leaves page
                // unchanged.
                if(getconte>0){
                    page++;
                    personal_home();
                }else {

                    Toast.makeText(getActivity(),"数据加载完毕",Toast.LENGTH_LONG).show();
                }
                // Runs in both branches so the pull-up indicator always closes.
                new GetDataTask().execute();

            }
        });

        //屏幕宽度
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

        // Multiplying by 0 makes the side margin 0 for any width, e.g. 1080 * 0 / 360 = 0.
        int mar = metric.widthPixels * 0 / 360;
        LinearLayout.LayoutParams linearParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.setMargins(mar, 0, mar, 0);// 设置间隔
        pullToRefreshListView.setLayoutParams(linearParams);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Sleeps one second off the UI thread, then onPostExecute, back on the UI thread, calls
     * onRefreshComplete to close the pull indicator.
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
            super.onPostExecute(result);
            pullToRefreshListView.onRefreshComplete();
        }

    }

    @Override
    public void refresh() {
        data.clear();
        page = 1;
        // Calls the library's stored listener directly, so a refresh from outside runs the same
        // pull-down path as a user gesture.
        pullToRefreshListView.mOnRefreshListener2.onPullDownToRefresh(pullToRefreshListView);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with request code 1113 reloads from page 1 just like a pull-down, whatever
        // resultCode is.
        if (requestCode == 1113) {
            this.data.clear();
            if (wholeadapter != null) {
                wholeadapter.notifyDataSetChanged();
            }
            page = 1;
            personal_home();
            new GetDataTask().execute();
        }
    }

    /*
* 初次添加数据
* */
    private void data_add(ArrayList<MyOrderBean> listdata) {
        // Replaces the adapter with one over the given list and attaches it to the view.
        wholeadapter = new MyOrderAdapter(getActivity(), listdata);
        pullToRefreshListView.setAdapter(wholeadapter);
    }

    /*
    * 更新数据,调用适配器的add方法
    * */
    private void agen_add(ArrayList<MyOrderBean> agendata) {
        // Hands the rows to the adapter's own add method instead of the shared data list.
        wholeadapter.add(agendata);
    }


    private void personal_home() {



        // With page 2 and limit 10 the query ends in ?page=2&limit=10.
        String URL = Util.getUrl(getActivity()) + "/api/v1/mallOrder/find_by_user_id"+"?page="+page+"&limit="+limit;
        // The screen's one request queue, made on the first call.
        if (newRequestQueue == null) newRequestQueue = Volley.newRequestQueue(getActivity());

        // The token from Util.getToken is passed along with the GET; the listener below runs on
        // the main thread, as Volley delivers there.
        HeaderStringRequest stringRequest = new HeaderStringRequest(Request.Method.GET, URL,Util.getToken(getContext()),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            MyLog.e(TAG,"全部订单"+"====》" + response);
                        }
                        if (response == null) {
                            Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            // Parsed only to reject text that is not a JSON object before Gson
                            // reads it; the object itself is discarded.
                            JSONObject json = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        ResultDataBean<MyOrderBean> dataResult = new Gson().fromJson(response,
                                new TypeToken<ResultDataBean<MyOrderBean>>() {
                                }.getType());
                        if (dataResult == null) {
                            Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                            return;
                        } else if (dataResult.code != 0) {
                            // That page did not come, so the next pull-up asks for it again.
                            if (page > 1) page--;
                            Toast.makeText(getActivity(), dataResult.msg, Toast.LENGTH_SHORT) .show();
                            return;
                        } else {

                            List<MyOrderBean> orderBeans = dataResult.data;

                            // Remembered for the next pull-up's decision.
                            getconte = orderBeans.size();

                            // Appends, so pages accumulate; a reload relies on the clear done
                            // before the request.
                            data.addAll(orderBeans);
                            // An empty list shows tvEmpty as the empty view; any rows remove it.
                            if (data.size() == 0) {
                                pullToRefreshListView.setEmptyView(tvEmpty);
                            } else {
                                pullToRefreshListView.removeView(tvEmpty);
                            }
                            // Built once over data; later pages only need the notify below.
                            if (wholeadapter == null) {
                                wholeadapter = new MyOrderAdapter(getActivity(), data);
                                pullToRefreshListView.setAdapter(wholeadapter);
                            }
                            wholeadapter.notifyDataSetChanged();
                            // A short later page marks the end, e.g. page 3 returning 4 of 10
                            // rows; a short page 1 stays silent.
                            if (orderBeans.size() < limit && page > 1) {
                                Toast.makeText(getContext(), "数据加载完毕", Toast.LENGTH_SHORT).show();
                            }

                        }




                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Undoes the pull-up increment, e.g. a failed page 3 goes back to 2; page 1 never
                // drops below 1.
                if (page > 1) page--;
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        // 10000 ms timeout, one retry, multiplier 1.0, so the retry waits 10000 + 10000 * 1.0 =
        // 20000 ms.
        RetryPolicy retryPolicy=new DefaultRetryPolicy(10000,1,1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        // Tagging with the fragment gives onDestroy the key it passes to Util.releaseRequests.
        stringRequest.setTag(this);
        newRequestQueue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same tag that personal_home put on each request.
        Util.releaseRequests(newRequestQueue, this);
    }
}
