/*
 * Shows the goods of one category, taken from the homeid extra, for the saved residential area as
 * a paged pull-to-refresh list. getGoodsList fetches page number page with Volley and converts
 * each GoodsBean into an Order_Whole_Bean appended to data. It then sets a new adapter for page 1
 * or hands data to the existing adapter. Pull-down resets to page 1, pull-up moves to the next
 * page unless isLastPage is set, and a failed request steps page back. Tapping a row opens
 * DetailsActivity with that item's fields as extras.
 */
package com.example.jack.jxshequ;

import adapter.ClassificationActivityAdapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.GoodsBean;
import bean.Order_Whole_Bean;
import bean.ResultDataBean;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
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

public class ClassificationActivity extends BaseActivity {
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Accumulates every loaded page; created in init and emptied on pull-down.
     */
    private ArrayList<Order_Whole_Bean> data;
    public static final String TAG = "ClassificationActivity";
    private int index = 0, getconte = 0, number = 0;
    /**
     * Set when a page after the first returns fewer than limit items; pull-up then only shows a
     * toast.
     */
    private boolean isLastPage = false;
    private String title = "商品列表";
    /**
     * 1-based page number of the latest request; raised before a pull-up request and lowered again
     * when it fails.
     */
    private int page = 1;
    private int limit = PAGE_SIZE;
    private ClassificationActivityAdapter wholeadapter;
    private RequestQueue newRequestQueue;
    private TextView calssification_text, titile;
    /**
     * commodity is the category id sent as categoryId.
     */
    private String commodity,userId;

    void bindFind() {
        calssification_text = (TextView) findViewById(R.id.calssification_text);
        titile = (TextView) findViewById(R.id.title);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.order_payment);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classificationactivity);
        bindFind();
        commodity = getIntent().getStringExtra("homeid");
        userId = getIntent().getStringExtra("userid");
        // Volley delivers the response on the main thread after onCreate returns, so init has
        // already created data by the time the response appends to it.
        getGoodsList();

        init();
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue when the screen is destroyed; the queue exists only once a request has
        // been made.
        if (newRequestQueue != null) newRequestQueue.stop();
    }

    private void init() {
        // Falls back to the default heading when the caller passes no title.
        title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            title = "商品列表";
         }
        titile.setText(title);


        data = new ArrayList<Order_Whole_Bean>();
        // BOTH enables pull-down and pull-up.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying first empties the list on screen while page 1 is
                // reloaded.
                data.clear();
                if (wholeadapter != null) {
                    wholeadapter.notifyDataSetChanged();
                }
                page = 1;
                getGoodsList();
                // GetDataTask closes the refresh indicator after a fixed one-second wait, whether
                // or not the request has finished.
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isLastPage) {
                    showShortToast("数据加载完毕");
                } else {
                    page++;
                    getGoodsList();
                }
                // Runs even when no request is sent, so the pull-up indicator still closes.
                new GetDataTask().execute();
            }
        });

        DisplayMetrics metric = new DisplayMetrics();
        ClassificationActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Side margin of one pixel per 360 pixels of screen width, for example 3 px on a
        // 1080-pixel-wide screen and 2 px on a 720-pixel one.
        int mar = metric.widthPixels / 360;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearParams.setMargins(mar, 0, mar, 0);
        pullToRefreshListView.setLayoutParams(linearParams);

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ClassificationActivity.this, DetailsActivity.class);

                // Positions reported by this list are one ahead of indices in data, so i - 1 picks
                // the tapped item.
                intent.putExtra("titile", data.get(i - 1).getTitle());
                intent.putExtra("id", "" + data.get(i - 1).getId());
                intent.putExtra("subtiele", data.get(i - 1).getSubtitle());
                intent.putExtra("price", data.get(i - 1).getPrice());
                intent.putExtra("pricem", data.get(i - 1).getPricem());
                intent.putExtra("number", data.get(i - 1).getNumber());
                intent.putExtra("number", data.get(i - 1).getNumber());
                intent.putExtra("onselling", data.get(i - 1).onselling);
                intent.putExtra("setImageURl", data.get(i - 1).getImageURl());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void data_add(ArrayList<Order_Whole_Bean> listdata) {

        // Used for page 1 only; later pages go to the existing adapter through agen_add.
        wholeadapter = new ClassificationActivityAdapter(this, listdata);
        pullToRefreshListView.setAdapter(wholeadapter);

    }

    private void agen_add(ArrayList<Order_Whole_Bean> agendata) {
        // Needs the adapter created by data_add, so a later page can only be shown once page 1 has
        // loaded.
        wholeadapter.add(agendata);
    }

    /**
     * Does no work except sleep one second off the main thread, then ends the pull-to-refresh
     * animation in onPostExecute.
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

    private void getGoodsList() {

        // For example, page 2 with limit 10 requests find?page=2&limit=10 followed by the saved
        // area id as residentialId and commodity as categoryId.
        String URL = Util.getUrl(this) + "/api/v1/mallGoods/find?page=" + page + "&limit=" + limit + "&residentialId=" + Util.getAreaId(context) + "&categoryId=" + commodity;
        // A single queue is created on first use and reused for every page.
        if (newRequestQueue == null) newRequestQueue = Volley.newRequestQueue(this);
        // HeaderStringRequest takes the saved token as its third argument.
        HeaderStringRequest stringRequest = new HeaderStringRequest(
                Request.Method.GET,
                URL,
                Util.getToken(context),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        if (response != null) {
                            MyLog.e(TAG, "商品列表：" + response);
                        }

                        if (response == null) {
                            Toast.makeText(ClassificationActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            new JSONObject(response);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Toast.makeText(ClassificationActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Gson gson = new Gson();
                        // The TypeToken keeps the generic GoodsBean type, which a plain class
                        // literal would lose.
                        ResultDataBean<GoodsBean> dataResult = gson.fromJson(response, new TypeToken<ResultDataBean<GoodsBean>>() {
                        }.getType());

                        if (dataResult == null) {
                            Toast.makeText(ClassificationActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Success is code 0 here. For any other code, page is stepped back so the
                        // same page is requested again, and the server's message is shown.
                        if (dataResult.code != 0) {
                            page--;
                            Toast.makeText(ClassificationActivity.this, dataResult.msg, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        List<GoodsBean> datas = dataResult.data;

                        // An empty first page shows the empty-state text and sets no adapter.
                        if(page == 1 && datas.size() == 0){
                            calssification_text.setVisibility(View.VISIBLE);
                            return;
                        }

                        for (GoodsBean goodsBean : datas) {

                            Order_Whole_Bean home = new Order_Whole_Bean();
                            // status must be a numeric string: 0 marks the item off sale and 1 on
                            // sale. Any other value leaves onselling as the new bean holds it.
                            switch (Integer.parseInt(goodsBean.status)) {
                                case 0:
                                    home.onselling = false;
                                    break;
                                case 1:
                                    home.onselling = true;
                                    break;
                            }

                            home.setTitle(goodsBean.title);
                            home.setAddressURl(goodsBean.goodsContent);
                            home.setSubtitle(goodsBean.remark);

                            // Relative picture paths are prefixed with the base URL; with no path
                            // the image URL is the empty string.
                            if (!TextUtils.isEmpty(goodsBean.defaultPicPath))
                                home.setImageURl(Util.getUrl(ClassificationActivity.this) + goodsBean.defaultPicPath);
                            else
                                home.setImageURl("");

                            // Both prices are parsed from strings, so they must be numeric; price
                            // takes the market price and pricem the selling price.
                            home.setPrice(Double.parseDouble(goodsBean.marketPrice));
                            home.setPricem(Double.parseDouble(goodsBean.price));
                            home.setNumber(goodsBean.stockNum);
                            home.setId(goodsBean.id);

                            data.add(home);
                        }

                        // At this point data holds all earlier pages plus this one.
                        if (page == 1) {
                            data_add(data);
                        } else {
                            agen_add(data);
                        }

                        // With limit 10, a page 3 that returns 4 items sets isLastPage, so the
                        // next pull-up only shows the toast. A short page 1 never sets it, so a
                        // pull-up still asks for page 2.
                        if (dataResult.data.size() < limit && page > 1) {
                            isLastPage = true;

                            // An empty later page also shows the finished message straight away.
                            if (datas.size() == 0)
                                showShortToast("数据加载完毕");

                        } else {
                            isLastPage = false;
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This page was not received, so the next pull-up asks for it again.
                page--;
                showShortToast(error.toString());
            }
        });
        // Uses a 10-second initial timeout with one retry; the backoff multiplier of 1.0 raises
        // the retry's timeout to 20 seconds.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        newRequestQueue.add(stringRequest);
    }

}
