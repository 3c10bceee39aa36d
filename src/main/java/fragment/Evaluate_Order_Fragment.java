/*
 * Shows the current user's orders requested with status 4 in a pull-to-refresh list, one page at a
 * time. personal_home builds the request from the shared offset index, parses each order and its
 * product list into beans, and appends them to data; it creates the adapter once over that same
 * list. Pull-down, refresh() and a 1113 activity result clear data, reset index and reload, while
 * pull-up advances index only when the last reply had rows. GetDataTask just waits one second
 * before closing the refresh indicator, whether or not the network reply has come back. The first
 * load starts in onViewCreated, before onActivityCreated installs the listeners and the empty
 * view.
 */
package fragment;

import adapter.MyOrderAdapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.MyOrderBean;
import bean.Order_Whole_Bean;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.jack.jxshequ.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Util;

/**
 * Keeps the paging state and the one list the adapter displays; every reload path changes data in
 * place rather than replacing it, so the adapter keeps showing the current contents.
 */
public class Evaluate_Order_Fragment extends BaseFragment implements View.OnClickListener {
    private PullToRefreshListView pullToRefreshListView;
    private MyOrderAdapter wholeadapter;
    private TextView tvEmpty; //空界面
    private RequestQueue newRequestQueue;
    /**
     * Offset sent as endindex; 0 asks for the first page.
     */
    private int index = 0;
    private int pagecount = 10;
    /**
     * Number of orders in the latest reply; pull-up uses it to decide whether to request another
     * page, and pull-down resets it to 0.
     */
    private int getconte;
    /**
     * Extra step added to the offset when moving to the next page.
     */
    private int number = 1;
    private ArrayList<MyOrderBean> data;
    private Order_Whole_Bean whole;
    private boolean is = true;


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
        intn();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // data is created here, before the first request and before intn runs, so the listeners
        // and the response handler find a list to use.
        data = new ArrayList<MyOrderBean>();
        personal_home();
    }

    private void intn() {
        tvEmpty = Util.getEmptyView(getActivity(), "暂无订单信息...");
        //设置上拉刷新 或者下拉刷新
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Pull-down and pull-up each start a GetDataTask, which ends the spinner after about a
        // second independently of the request.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying first empties the visible list at once, so the reloaded
                // first page is not appended after the old rows.
                data.clear();
                if (wholeadapter != null) {
                    wholeadapter.notifyDataSetChanged();
                }
                index = 0;
                getconte = 0;
                is = true;
                personal_home();
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (getconte > 0) {
                    // Example: with index 0 and 10 orders in the last reply, the next request uses
                    // 0 + 10 + 1 = 11.
                    index = index + getconte + number;
                    personal_home();
                } else {
                    // With no rows in the last reply no request is sent, only a toast saying all
                    // data has loaded; the task below still runs to end the pull gesture.
                    Toast.makeText(getActivity(), "数据加载完毕", Toast.LENGTH_LONG).show();
                }
                new GetDataTask().execute();
            }
        });

        //获取屏幕的宽度
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int mar = metric.widthPixels * 0 / 360;  //DisplayMetrics类中属性heightPixels为屏幕的高;metric.widthPixels;为屏幕的宽 ，metric.densityDpi;为屏幕的密度

        //设置列表的左右边距
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Both side margins come from mar, which multiplies the width by zero, so they are 0 on
        // any screen.
        linearParams.setMargins(mar, 0, mar, 0);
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

    //清空数据并重新加载
    @Override
    public void refresh() {
        data.clear();
        // Calls the pull-down listener directly through the view's listener field, so refresh
        // resets paging and reloads exactly as a user pull does.
        pullToRefreshListView.mOnRefreshListener2.onPullDownToRefresh(pullToRefreshListView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only this request code triggers a reload; it resets data and index like pull-down but
        // leaves getconte and the is flag unchanged.
        if (requestCode == 1113) {
            data.clear();
            if (wholeadapter != null) {
                wholeadapter.notifyDataSetChanged();
            }
            index = 0;
            personal_home();
            new GetDataTask().execute();
        }
    }

    /**
     * doInBackground does nothing but sleep for one second, and onPostExecute runs on the UI
     * thread to stop the refresh animation.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pullToRefreshListView.onRefreshComplete();
        }
    }

    //**********************************网络数据处理*********************************************************************************************************//
    /**
     * 加载待评价订单
     */
    private void personal_home() {

        // Asks for status 4 orders from the current offset; the value from new Util(...).getId()
        // is appended directly after index.
        final String URL = Util.getUrl(getActivity()) + "/api/v1/mallOrder/find_by_user_id?ukey=" + Util.getUid(getActivity())
                + "&sta=4" + "&endindex=" + index + new Util(getActivity()).getId();
        if (newRequestQueue == null) newRequestQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("待评价====》", response);
                        String string = response.toString();
                        // Trims the whitespace around the body; whitespace inside JSON string values
                        // stays. An empty result returns with the list unchanged.
                        Pattern p = Pattern.compile("^\\s+|\\s+$");
                        Matcher m = p.matcher(string);
                        string = m.replaceAll("");
                        if (string == null || "".equals(string)) {
                            return;
                        }

                        try {
                            //解析json

                            JSONObject jsonObjecttotal = new JSONObject(string);

                            // Any code other than 1 shows the server message and leaves data and
                            // the adapter untouched.
                            if (jsonObjecttotal.getInt("code") != 1) {
                                Toast.makeText(getActivity(), jsonObjecttotal.getString("message"), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            JSONArray jsonArray = jsonObjecttotal.getJSONArray("result");
                            // Set before the orders are parsed, so a page that fails part-way
                            // still counts for pull-up paging.
                            getconte = jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                MyOrderBean home = new MyOrderBean();
                                home.setNumber(jsonObject.getString("ordernum"));  //编号
                                // optInt and optDouble give 0 and NaN when pcount or totalprice is
                                // missing, while the getString, getInt and getDouble calls throw
                                // JSONException and stop parsing the rest of the page.
                                home.setPinnumber(jsonObject.optInt("pcount"));  //商品数
                                home.setTotal_mpney(jsonObject.optDouble("totalprice"));  //金额
                                home.setPayopt(jsonObject.getString("payopt"));  //支付方式
                                home.setSubdtstr(jsonObject.getString("subdtstr")); //提交时间
                                home.setPaydtstr(jsonObject.getString("paydtstr")); //支付时间
                                home.setSenddtstr(jsonObject.getString("senddtstr")); //送货时间
                                home.status = jsonObject.getInt("status"); //状态
                                home.setComplatedtstr(jsonObject.getString("complatedtstr"));    //完成时间
                                home.setId(jsonObject.getString("orderid"));
                                home.setCarriage(jsonObject.getDouble("carriage"));
                                home.setAddress(jsonObject.getString("address"));
                                home.setContact(jsonObject.getString("contact"));
                                home.setTel(jsonObject.getString("tel"));
                                // Each product in plist becomes a bean passed to setPin on the
                                // same order.
                                JSONArray jsonArray1 = jsonObject.getJSONArray("plist");
                                for (int l = 0; l < jsonArray1.length(); l++) {
                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(l);
                                    Order_Whole_Bean homebean = new Order_Whole_Bean();
                                    homebean.setTitle(jsonObject1.getString("demons"));   //商品名称
                                    homebean.setId(jsonObject1.getString("productid"));
                                    homebean.setImageURl(Util.getUrl(getActivity()) + jsonObject1.getString("pic"));   //图片
                                    Object per = jsonObject1.get("tf_price");
                                    // org.json represents a JSON null as JSONObject.NULL, whose
                                    // equals(null) is true, so a null tf_price becomes 0.00; a
                                    // missing key makes get throw instead.
                                    if (per.equals(null)) {
                                        homebean.setPrice(0.00);     //原价
                                    } else {
                                        homebean.setPrice(jsonObject1.getDouble("tf_price"));     //原价
                                    }
                                    Object perem = jsonObject1.get("sf_price");
                                    if (perem.equals(null)) {
                                        homebean.setPricem(0.00);     //拼团价
                                    } else {
                                        homebean.setPricem(jsonObject1.getDouble("sf_price"));     //拼团价
                                    }
                                    homebean.setNumber(jsonObject1.getInt("buycount"));   //数量
                                    home.setPin(homebean);
                                }
                                data.add(home);
                            }
                            // Shows the empty view only when no orders have been loaded so far,
                            // counting earlier pages.
                            if (data.size() == 0) {
                                pullToRefreshListView.setEmptyView(tvEmpty);
                            } else {
                                pullToRefreshListView.removeView(tvEmpty);   //调用ListView的removeView方法将其删除
                            }
                            // The adapter is built once around data; later pages go into the same
                            // list, so notifyDataSetChanged is enough.
                            if (wholeadapter == null) {
                                wholeadapter = new MyOrderAdapter(getActivity(), data);
                                pullToRefreshListView.setAdapter(wholeadapter);
                            }
                            wholeadapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // On a parse failure the error is only printed; orders appended before
                            // the failing one stay in data.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        // Each attempt times out after 10000 ms, with one retry and a backoff multiplier of 1.0,
        // so the retry also waits 10 seconds.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        // Tagging with the fragment lets onDestroy hand the queue and this tag to
        // Util.releaseRequests.
        stringRequest.setTag(this);
        newRequestQueue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same tag set on every request this fragment sends.
        Util.releaseRequests(newRequestQueue, this);
    }
}
