/*
 * Shows one order's details from a MyOrderBean passed in the launching intent under "list":
 * recipient, contact, address, line items, amounts, timestamps, and a refund entry whose
 * visibility depends on the order status. onCreate binds the views through bindFind first, then
 * fills them straight from the bean. Tapping an item opens DetailsActivity with that item's
 * goodsId, and tapping the cancel label opens ChargeBackActivity with the whole bean. Two private
 * methods fetch a default delivery address and a service phone number over Volley. They share one
 * lazily created request queue, which onDestroy stops.
 */
package com.example.jack.jxshequ;

import adapter.Order_Goods_Adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.AddressBean;
import bean.MyOrderBean;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Util;

/**
 * 商城/订单详情页
 */
public class Goods_ReceiptActivity extends BaseActivity {

    public static final String TAG="Goods_ReceiptActivity";
    private TextView address_item_name;
    private TextView goods_phone;
    private TextView goods_address;
    private ListView goods_list;
    private TextView goods_carriage;
    private TextView goods_totalprice;
    private TextView goods_totalpay;
    private TextView goods_ordernum;
    private TextView goods_payopt;
    private TextView goods_senddtstr;
    private TextView goods_complatedtstr;
    private TextView goods_subdtstr;
    private TextView goods_paydtstr;
    private TextView title;
    private TextView goods_getphone;
    private String Phone;
    private MyOrderBean data;
    private RelativeLayout rlCancel;
    private TextView tvCancel;
    /**
     * Created on first use by either fetch method, so it stays null unless one of them runs;
     * onDestroy checks for that.
     */
    private RequestQueue requestQueue;


    /**
     * Formats amounts with at least one integer digit and exactly two decimals, e.g. 5 gives
     * "5.00" and 3.456 gives "3.46".
     */
    DecimalFormat df=new DecimalFormat("#0.00");

    /**
     * Must run after setContentView, because findViewById searches the inflated layout; onCreate
     * uses every field set here without a null check.
     */
    void bindFind(){
        title=(TextView) findViewById(R.id.title);
        address_item_name=(TextView)findViewById(R.id.address_item_name);
        goods_phone=(TextView)findViewById(R.id.goods_phone);
        goods_address=(TextView)findViewById(R.id.goods_address);
        goods_list=(ListView)findViewById(R.id.goods_list);
        goods_carriage=(TextView)findViewById(R.id.goods_carriage);
        goods_totalprice=(TextView)findViewById(R.id.goods_totalprice);
        goods_totalpay=(TextView)findViewById(R.id.goods_totalpay);
        goods_ordernum=(TextView)findViewById(R.id.goods_ordernum);
        goods_payopt=(TextView)findViewById(R.id.goods_payopt);
        goods_senddtstr=(TextView)findViewById(R.id.goods_senddtstr);
        goods_complatedtstr=(TextView)findViewById(R.id.goods_complatedtstr);
        goods_subdtstr=(TextView)findViewById(R.id.goods_subdtstr);
        goods_paydtstr=(TextView)findViewById(R.id.goods_paydtstr);
        goods_getphone=(TextView)findViewById(R.id.goods_getphone);
        tvCancel=(TextView) findViewById(R.id.tv_cancel);
        rlCancel=(RelativeLayout) findViewById(R.id.rl_cancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_receiptactivity);
        bindFind();

        title.setText("订单详情");

        // The extra must be present: a missing bean leaves data null, and the first field access
        // below throws.
        data = (MyOrderBean) getIntent().getSerializableExtra("list");

        Order_Goods_Adapter goods_adapter = new Order_Goods_Adapter(this);
        goods_adapter.setList(data.orderItems);
        goods_list.setAdapter(goods_adapter);
        goods_adapter.notifyDataSetChanged();

        Util.setListViewHeightBasedOnChildren(goods_list);

        address_item_name.setText("收件人：" + data.buyerName);
        // TextUtils.isEmpty is true for both null and "", so either case shows just the label
        // instead of the text "null".
        if (!TextUtils.isEmpty(data.buyerTel)) {
            goods_phone.setText("联系电话：" + data.buyerTel);
        } else {
            goods_phone.setText("联系电话：");
        }

        goods_address.setText("收货地址：" + data.buyerAddr);
        goods_carriage.setText(("￥" + df.format(data.expressFee)));
        goods_totalprice.setText(("￥" + df.format(data.totalPrice)));
        // The payable total is the goods total plus shipping, taken as doubles, e.g. 20.00 + 6.50
        // shows "￥26.50".
        goods_totalpay.setText(("￥" + df.format(data.totalPrice.doubleValue() + data.expressFee.doubleValue())));

        if (!TextUtils.isEmpty(data.orderTime)) {
            goods_ordernum.setText("订单生成：" + data.orderTime);
        } else {
            goods_ordernum.setText("订单生成：");
        }
        // The labels do not follow the view names: goods_payopt shows the order id and
        // goods_ordernum the creation time, and the pay, send and end times below go into views
        // with other names as well.
        goods_payopt.setText("订单编号：" + data.id);
        if (TextUtils.isEmpty(data.payTime)) {
            goods_senddtstr.setText("支付时间：");
        } else {
            goods_senddtstr.setText("支付时间：" + data.payTime);
        }

        goods_complatedtstr.setText("支付信息：" + data.buyerMsg);

        if (TextUtils.isEmpty(data.sendTime)) {
            goods_subdtstr.setText("发货时间：");
        } else {
            goods_subdtstr.setText("发货时间：" + data.sendTime);
        }


        if (TextUtils.isEmpty(data.endTime)) {
            goods_paydtstr.setText("完成时间：");
        } else {
            goods_paydtstr.setText("完成时间：" + data.endTime);
        }

        goods_getphone.setVisibility(View.GONE);
        goods_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Goods_ReceiptActivity.this, DetailsActivity.class);//进入商品详情界面
                // The position indexes data.orderItems directly, which is the same list handed to
                // the adapter above.
                intent.putExtra("id", data.orderItems.get(position).goodsId);
                startActivity(intent);
            }
        });



        // The refund row is hidden when the mapped status text contains any of: awaiting payment,
        // cancelled, refunded, refunding or closed. Any other status shows it.
        String status = Util.getStatus(data.status);
        if (status.contains("待付款") || status.contains("已取消") || status.contains("已退款") || status.contains("退款中") ||status.contains("已关闭")) {
            rlCancel.setVisibility(View.GONE);
        } else {
            rlCancel.setVisibility(View.VISIBLE);
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Goods_ReceiptActivity.this, ChargeBackActivity.class);
                // Passes the whole Serializable bean under the key "OrderBean", not just its id.
                intent.putExtra("OrderBean", data);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no further queued requests run after the screen is
        // gone.
        if (requestQueue != null) requestQueue.stop();
    }


    /**
     * 获取默认收货地址
     */

    private void personal_getAddress(){

        // Builds a GET request for the user's default delivery address, with the user key sent as
        // the ukey query parameter.
        String urls = Util.getUrl(this);

        String url = urls+"/api/v1/mallOwnerDelivery/find_default_by_userId?ukey="+Util.getUid(context);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String responses=response.toString();
                // The pattern matches every whitespace character (plus empty matches), so
                // replaceAll strips all spaces, tabs and line breaks from the body, including
                // those inside JSON string values. For example, "a b" becomes "ab".
                Pattern p   =   Pattern.compile("\\s*|\t|\r|\n");
                Matcher m   =   p.matcher(responses);
                String jsonString   =   m.replaceAll("");
                // An empty body skips parsing without any message.
                if(jsonString!=null&&!"".equals(jsonString)){
                    try {
                        JSONObject jsonObjecttotal = new JSONObject(jsonString);
                        int code = jsonObjecttotal.getInt("code");
                        // A code of 1 is treated as success; any other code shows the server's
                        // "message" as a toast.
                        if(code==1){
                            JSONArray jsonArray=jsonObjecttotal.getJSONArray("result");
                            // Each entry overwrites the same three views, so when several results
                            // arrive, the last entry's values are the ones left on screen.
                            for(int i=0;i<jsonArray.length();i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                AddressBean item = new AddressBean();
                                item.setName(jsonObject.getString("name"));
                                address_item_name.setText("收件人："+jsonObject.getString("name"));
                                goods_phone.setText("联系电话："+jsonObject.getString("phone"));
                                goods_address.setText("收货地址："+jsonObject.getString("address"));
                            }
                        }else{
                            showShortToast(jsonObjecttotal.getString("message"));
                        }
                    } catch (JSONException e) {
                        // Parse errors, including a missing key, are only printed, and the views
                        // keep the text onCreate gave them.
                        e.printStackTrace();
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showShortToast(error.toString());
            }
        });
        // 10,000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits
        // 10,000 ms.
        RetryPolicy policy=new DefaultRetryPolicy(10000,1,1.0f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }


    private  void personal_getPhone(){
        String urls = Util.getUrl(this);
        // Same request shape as the address call, with act=srvtel added to the query.
        String url = urls+"/api/mall/get_mallInfo.ashx?ukey="+Util.getUid(context)+"&act=srvtel";
        // Shares the screen's request queue, which is stopped in onDestroy.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String responses=response.toString();
                Pattern p   =   Pattern.compile("\\s*|\t|\r|\n");
                Matcher m   =   p.matcher(responses);
                String jsonString   =   m.replaceAll("");
                if(jsonString!=null&&!"".equals(jsonString)){
                    try {
                        JSONObject jsonObjecttotal = new JSONObject(jsonString);
                        int code = jsonObjecttotal.getInt("code");
                        if(code==1){
                            // Only the first element of "result" is read; an empty array makes
                            // getJSONObject throw a JSONException, which is caught below.
                            JSONObject jsonObject=jsonObjecttotal.getJSONArray("result").getJSONObject(0);
                            // The number is stored in the Phone field and logged; no view is
                            // updated here.
                            Phone=jsonObject.getString("tel");
                            Log.e("phone",Phone);
                        }else{
                            showShortToast(jsonObjecttotal.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts reach here after the retry policy is used up, and
                // are shown as the raw error text.
                showShortToast(error.toString());
            }
        });
        RetryPolicy policy=new DefaultRetryPolicy(10000,1,1.0f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }
}
