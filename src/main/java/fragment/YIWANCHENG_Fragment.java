/*
 * Lists orders from the find_by_user_id endpoint with status=3 added to every query, ten rows per
 * page, in a pull-to-refresh list. onViewCreated creates data and sends the first request, then
 * onActivityCreated runs init, which installs the pull handlers. Reloads clear data and reset page
 * to 1 before calling personal_home. Pull-up moves to the next page only while the previous page
 * returned rows. Responses are appended to the one data list behind the adapter, and GetDataTask
 * closes the refresh indicator after a fixed one-second delay.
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

public class YIWANCHENG_Fragment extends BaseFragment implements View.OnClickListener {

    private PullToRefreshListView pullToRefreshListView;

    private MyOrderAdapter wholeadapter;
    private int index = 0;
    private int number = 1;
    /**
     * Page requested next, starting at 1; the error paths step it back so a failed page is asked
     * for again.
     */
    private int page = 1;
    /**
     * Rows per request, also used to spot a short final page.
     */
    private int limit = 10;
    private TextView tvEmpty;
    private RequestQueue newRequestQueue;

    /**
     * Backing list shared with the adapter once it exists; cleared on every reload, appended to on
     * every success.
     */
    private ArrayList<MyOrderBean> data;
    public static final String TAG = "YIWANCHENG_Fragment";
    /**
     * Size of the last page received; pull-up only increments page while this is above 0.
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
    public void onActivityCreated(@Nullable  Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so data already exists when the handlers below can fire.
        init();
    }

    @Override
    public void onViewCreated(View view, @Nullable  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must exist before personal_home, whose listener appends to it.
        data = new ArrayList<MyOrderBean>();
        personal_home();
    }

    private void init() {
        tvEmpty = Util.getEmptyView(getActivity(), "暂无订单信息...");
        // Enables both pull directions so each handler below can be reached.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Empties the list immediately; notify only when an adapter has already been
                // attached.
                data.clear();
                if (wholeadapter != null) {
                    wholeadapter.notifyDataSetChanged();
                }
                page = 1;
                personal_home();
                // Closes the pull indicator after about one second, independent of the request.
                new GetDataTask().execute();


            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With getconte 0, say after an empty page, page stays put and only the end toast
                // appears.
                if(getconte>0){
                    page++;
                    personal_home();
                }else {

                    Toast.makeText(getActivity(),"数据加载完毕",Toast.LENGTH_LONG).show();
                }
                // Started in either branch so the pull-up indicator is always released.
                new GetDataTask().execute();

            }
        });

        //屏幕宽度
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

        // The factor of 0 gives a margin of 0 for any screen, e.g. 720 * 0 / 360 = 0.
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

    /*
    *
    * 刷新
    * */
    @Override
    public void refresh() {
        data.clear();
        // page is not reset here; the pull-down handler this invokes sets it to 1 before
        // requesting.
        pullToRefreshListView.mOnRefreshListener2.onPullDownToRefresh(pullToRefreshListView);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 1113 request code triggers a full reload from page 1 regardless of resultCode.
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

    @Override
    public void onClick(View v) {

    }

    /*
* 延时后结束刷新状态
* */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The one-second pause runs on a background thread so the UI keeps drawing.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Back on the UI thread, this lets the list leave its refreshing state.
            pullToRefreshListView.onRefreshComplete();
        }

    }
    private void personal_home() {


        // With page 1 the query ends in ?page=1&limit=10&status=3.
        String URL = Util.getUrl(getActivity()) + "/api/v1/mallOrder/find_by_user_id"+"?page="+page
                +"&limit="+limit+"&status=3";
        // The screen's one request queue, made on the first call.
        if (newRequestQueue == null) newRequestQueue = Volley.newRequestQueue(getActivity());
        // Sends the token from Util.getToken with the GET; Volley delivers both callbacks on the
        // main thread.
        HeaderStringRequest stringRequest = new HeaderStringRequest(Request.Method.GET, URL,Util.getToken(getContext()),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        MyLog.e(TAG,"已完成"+"====》" + response);

                        if (response == null) {
                            Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            // Only checks that the body is a JSON object; the parsed object is not
                            // used.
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

                            // Kept for the next pull-up.
                            getconte = orderBeans.size();

                            // Pages accumulate here until the next reload clears the list.
                            data.addAll(orderBeans);
                            // tvEmpty becomes the empty view only when nothing has loaded at all.
                            if (data.size() == 0) {
                                pullToRefreshListView.setEmptyView(tvEmpty);
                            } else {
                                pullToRefreshListView.removeView(tvEmpty);
                            }
                            // Created once over data, so later pages just need the notify that
                            // follows.
                            if (wholeadapter == null) {
                                wholeadapter = new MyOrderAdapter(getActivity(), data);
                                pullToRefreshListView.setAdapter(wholeadapter);
                            }
                            wholeadapter.notifyDataSetChanged();
                            // The end toast needs both a short page and page above 1, e.g. page 2
                            // with 7 of 10 rows.
                            if (orderBeans.size() < limit && page > 1) {
                                Toast.makeText(getContext(), "数据加载完毕", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reverts the pull-up step, e.g. a failed page 2 returns to 1, so the same page is
                // retried.
                if (page > 1) page--;
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        // One retry on timeout: the first try waits 10000 ms and the retry 10000 + 10000 * 1.0 =
        // 20000 ms.
        RetryPolicy retryPolicy=new DefaultRetryPolicy(10000,1,1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        // The fragment tag lets onDestroy refer to this fragment's requests.
        stringRequest.setTag(this);
        newRequestQueue.add(stringRequest);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the queue and the same tag used in personal_home.
        Util.releaseRequests(newRequestQueue, this);
    }
}
