/*
 * Shows the user's delivery addresses in a pull-to-refresh list loaded from the server. Each
 * onResume calls intn, which starts a fresh list and fetches addresses with a Volley GET. On a
 * success code it installs a new AddressAdapter over that list. The add button opens SetAddress
 * and empties the shown list until the reload on return. setAddress and post_add_address build a
 * default address from userBean and save it through startRequestTask, after which addCallback
 * reloads the list.
 */
package com.example.jack.jxshequ;

import adapter.AddressAdapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.AddressBean;
import bean.ResultDataBean;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import utils.HeaderStringRequest;
import utils.MyLog;
import utils.Util;

public class AddressActivity extends BaseActivity {
    private PullToRefreshListView pullToRefreshListView;
    private TextView add_address;
    /**
     * Backing list for the adapter; every intn call replaces it with a new empty list, and
     * personal_getAddress fills it.
     */
    private ArrayList<AddressBean> data;

    public static final String TAG = "AddressActivity";

    /**
     * Static, so its value is shared by every instance; it is set true on each resume and after
     * tapping add.
     */
    public static boolean iscal = true;

    private AddressBean whole;

    private AddressAdapter wholeadapter;
    private TextView tvEmpty;
    private RequestQueue mQueue;

    private TextView title;

    private String[] ceshi = {"数据测试1", "数据测试2", "数据测试3", "数据测试4", "数据测试5", "数据测试6", "数据测试7", "数据测试8", "数据测试9", "数据测试10", "数据测试6",
            "数据测试6",};


    private void bindFind() {
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
        add_address = (TextView) findViewById(R.id.add_address);
        title = (TextView) findViewById(R.id.title);
    }

    private int index = 0;

    private int number = 1;
    private int getconte = 0;

    /**
     * Views are bound once here; list contents and listeners are set up in onResume so they reload
     * whenever the screen comes back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressactivity);
        bindFind();
        x.view().inject(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        iscal = true;
        intn();
    }

    /**
     * Runs on every resume, so the empty view, click listeners and layout params are reassigned
     * each time and one address request is sent per call.
     */
    private void intn() {
        tvEmpty = Util.getEmptyView(this, "暂无地址信息...");
        title.setText("收货地址");
        data = new ArrayList<AddressBean>();
        personal_getAddress();

        add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddressActivity.this, SetAddress.class);
                intent.putExtra("bool", false);
                startActivity(intent);
                // Clears the list the current adapter shows, so the old rows are gone until
                // onResume reloads them on return.
                data.clear();
                if (wholeadapter != null) wholeadapter.notifyDataSetChanged();
                iscal = true;
            }
        });
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Pull gestures are turned off, so the listener below fires only if refreshing is enabled
        // again.
        pullToRefreshListView.setPullToRefreshEnabled(false);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                showShortToast("数据加载完毕");
                // GetDataTask only waits one second and then ends the refresh animation; it loads
                // no data.
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                showShortToast("数据加载完毕");
                new GetDataTask().execute();
            }


        });
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);


        // Multiplying by 0 makes the margin 0 on any screen; for example, a 1080-pixel-wide screen
        // gives 1080*0/360 = 0, so the list fills the width.
        int mar = (metric.widthPixels * 0) / 360;

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.setMargins(mar, 0, mar, 0);// 4个参数按顺序分别是左上右下
        pullToRefreshListView.setLayoutParams(linearParams);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatch threads when the screen is destroyed; the queue exists only
        // after a first fetch.
        if (mQueue != null) mQueue.stop();
    }


    private void data_add(ArrayList<AddressBean> data) {
        // Replaces the adapter on every successful load rather than updating the old one.
        wholeadapter = new AddressAdapter(this, data);
        pullToRefreshListView.setAdapter(wholeadapter);
    }

    /**
     * Appends through the existing adapter, so data_add must have run first, or wholeadapter is
     * null.
     */
    private void agen_add(ArrayList<AddressBean> data) {
        wholeadapter.add(data);
    }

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
            // Runs on the UI thread and ends the pull-to-refresh animation.
            pullToRefreshListView.onRefreshComplete();
        }
    }

    private void personal_getAddress() {
        String URL = Util.getUrl(this) + "/api/v1/mallOwnerDelivery/find_by_userId";
        // One request queue serves every reload of this screen; it is stopped in onDestroy.
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        HeaderStringRequest request = new HeaderStringRequest(Request.Method.GET, URL, Util.getToken(this), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    MyLog.e(TAG, "地址信息====》" + response);
                }

                if (response == null) {
                    Toast.makeText(AddressActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Parsed only to check that the body is valid JSON; on failure the user sees
                    // the no-data toast and Gson is never reached.
                    JSONObject jObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AddressActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                Gson gson = new Gson();

                ResultDataBean<AddressBean> dataResult = gson.fromJson(response, new TypeToken<ResultDataBean<AddressBean>>() {
                }.getType());
                if (dataResult == null) {
                    Toast.makeText(AddressActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A code other than 0 is a server-side failure whose msg is shown; only code 0
                // fills the list.
                if (dataResult.code != 0) {
                    Toast.makeText(AddressActivity.this, dataResult.msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Appends to data; because intn started it empty, after a resume it holds this
                // response's rows.
                data.addAll(dataResult.data);
                // Shows tvEmpty when nothing came back; otherwise it removes tvEmpty from the list
                // view.
                if (data.size() == 0) {
                    pullToRefreshListView.setEmptyView(tvEmpty);
                } else {
                    pullToRefreshListView.removeView(tvEmpty);
                }

                data_add(data);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures show the VolleyError text as a toast.
                showShortToast(error.toString());
            }
        });

        // 设置超时时间
        DefaultRetryPolicy mDefaultRetryPolicy = new DefaultRetryPolicy(10 * 1000, 1, 1.0f);
        // A 10-second timeout, one retry and a multiplier of 1.0 grow the retry's timeout by
        // 10000*1.0 to 20000 ms, so a silent server is given up on after about 30 seconds.
        request.setRetryPolicy(mDefaultRetryPolicy);
        mQueue.add(request);
    }

    /**
     * 设置默认地址
     */
    private void setAddress() {
        // Builds a default address (setMoren(1)) from userBean, with id "0", fixed province, city
        // and district names and zipcode "0", then sends it as JSON.
        AddressBean bean = new AddressBean();
        bean.setName(userBean.getName());
        bean.id = "0";
        // The address text joins the userBean fields in order, inserting 单元 after the unit id and
        // 室 after the room id.
        bean.setAddress(userBean.getXmadd() + userBean.getXmmc() + userBean.getLdmc() + userBean.getUnitid() + "单元"
                + userBean.getRoomid() + "室");
        bean.setMoren(1);
        bean.setPhone(userBean.getLXDH());
        bean.setSname("山东省");
        bean.setTelephone(userBean.getTel());
        bean.setSsname("济南市");
        bean.setXname("历城区");
        bean.setUserid(Util.getUid(context));
        bean.setZipcode("0");
        Gson gson = new Gson();
        String str = gson.toJson(bean);
        post_add_address(str);
    }

    private FutureCallback<String> addCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            // Dismissed before any check, so the dialog closes on both failure and success.
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(AddressActivity.this, "获取数据失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A save succeeds on code 1 and then reloads the list; other codes show the
                // server's message, and a body without these keys is only logged.
                if (jsonObject.getInt("code") == 1) {
                    personal_getAddress();
                } else {
                    showShortToast(jsonObject.getString("message"));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    };

    private void post_add_address(String obj) {
        // The address JSON goes in field obj and the user id in ukey; startRequestTask sends them
        // and reports back to addCallback.
        Map<String, String> params = new HashMap<String, String>();
        params.put("obj", obj);
        params.put("ukey", Util.getUid(context));
        String url = Util.getUrl(this) + "/api/v1/mallOwnerDelivery/save";
        startRequestTask(url, params, addCallback);
    }
}
