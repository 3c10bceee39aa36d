/*
 * Shows the checkout screen for several cart items at once and submits them as a single order.
 * init reads the ShoppingCarBean list and the price and count extras, takes the largest item
 * express fee as the shipping charge, shows the items in a list, and wires the submit, address and
 * item-detail actions. onResume reloads the default address, whose id gates submission. A
 * successful submit opens PayActivity with request code 1112, and onActivityResult then opens the
 * order list and finishes.
 */
package com.example.jack.jxshequ;

import adapter.PriceActvity_twoAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.AddressBean;
import bean.ResultDataSingleBean;
import bean.ShoppingCarBean;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HeaderStringRequest;
import utils.MyLog;
import utils.Util;

public class PriceActivity_two extends BaseActivity {

    public static final String TAG = "PriceActivity_two";

    private TextView title;
    private ListView price_list;
    private TextView priceactivity_name;
    private TextView priceactivity_address;
    private EditText priceactivity_makeed;
    private TextView priceactivity_postmoney;
    private TextView price_carmoney;
    private TextView price_number;
    private TextView price_money;
    private RelativeLayout priceactivity_setaddress;

    /**
     * Cart items passed in the "data" extra; they feed the shipping calculation, the list adapter,
     * the idAndNum payload and the item-click lookup.
     */
    private ArrayList<ShoppingCarBean> data;
    private String message;
    /**
     * Read from the "perice" extra and shown with Carriage added; it is never recomputed here.
     */
    private Double perice;//商品的价格
    private int shoppNum;//商品数量
    private DecimalFormat df = new DecimalFormat("#0.00");
    /**
     * Starts at 0.0 and ends as the largest expressFee among the items, not their sum.
     */
    private Double Carriage = 0.0;//运费
    /**
     * Sentinel meaning no default address has loaded yet, and submitting is refused while it holds
     * this value.
     */
    private String address_id = "-1";
    private RequestQueue newRequestQueue;


    /**
     * Must run after setContentView so the lookups find views in the priceactivity_two layout.
     */
    void bindFind() {
        title = findViewById(R.id.title);
        price_list = findViewById(R.id.price_list);
        priceactivity_name = findViewById(R.id.priceactivity_name);
        priceactivity_address = findViewById(R.id.priceactivity_address);
        priceactivity_makeed = findViewById(R.id.priceactivity_makeed);
        priceactivity_postmoney = findViewById(R.id.priceactivity_postmoney);
        price_carmoney = findViewById(R.id.price_carmoney);
        price_number = findViewById(R.id.price_number);
        price_money = findViewById(R.id.price_money);
        priceactivity_setaddress = findViewById(R.id.priceactivity_setaddress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.priceactivity_two);
        bindFind();
        init();
    }

    private void init() {
        // Every later step assumes this extra holds the cart list.
        data = (ArrayList<ShoppingCarBean>) getIntent().getSerializableExtra("data");
        // Keeps the largest fee; with expressFee values "5", "8" and "0", Carriage ends at 8.0.
        // Each fee string must parse as a double.
        for (int i = 0; i < data.size(); i++) {
            if (Carriage < Double.parseDouble(data.get(i).expressFee)) {
                Carriage = Double.parseDouble(data.get(i).expressFee);
            }
        }
        if (Carriage == 0.0) {
            price_carmoney.setText("免费");
        } else {
            price_carmoney.setText("￥" + df.format(Carriage));
        }
        perice = getIntent().getDoubleExtra("perice", 0.0);
        // Total shown is the passed price plus the largest fee; a price of 30 with Carriage 8
        // shows "￥38.00".
        price_money.setText("￥" + df.format(perice + Carriage));
        shoppNum = getIntent().getIntExtra("shoppNum", 0);
        price_number.setText("已选" + shoppNum + "件商品 合计:");
        title.setText("提交订单");

        // Read while the field is still fresh, and replaced by the current text when submit is
        // tapped.
        message = priceactivity_makeed.getText().toString();
        PriceActvity_twoAdapter priceActvity_twoAdapter = new PriceActvity_twoAdapter(this, data);
        price_list.setAdapter(priceActvity_twoAdapter);


        priceactivity_postmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (address_id.equals("-1")) {
                    showShortToast("请填写收货地址...");
                    return;
                }
                StringBuilder sb = new StringBuilder();
                // Each item adds "goodsId":num plus a comma. The substring then drops everything
                // from the last comma, so items 7×2 and 9×1 give {"7":2,"9":1}.
                for (int i = 0; i < data.size(); i++) {
                    sb.append("\"" + data.get(i).goodsId + "\":" + data.get(i).num + ",");
                }
                String idAndNum = "{" + sb.toString().substring(0, sb.lastIndexOf(",")) + "}";
                MyLog.e(TAG, "提交订单商品id与数量：" + idAndNum);
                message = priceactivity_makeed.getText().toString();
                post_shooping(idAndNum, message);
            }
        });//end priceactivity_postmoney.setOnClickListener(
        priceactivity_setaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PriceActivity_two.this, AddressActivity.class));
            }
        });
        // Opens the detail page for the tapped row, relying on list positions matching indexes in
        // data.
        price_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(PriceActivity_two.this, DetailsActivity.class);
                intent.putExtra("id", data.get(position).goodsId);
                startActivity(intent);

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches the default address on every resume so a change made in AddressActivity shows
        // up on return.
        personal_getAddress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (newRequestQueue != null) newRequestQueue.stop();
    }

    //获取地址
    private void personal_getAddress() {
        String URL = Util.getUrl(this) + "/api/v1/mallOwnerDelivery/find_default_by_userId";
        // The queue is made once and reused on later resumes; onDestroy stops it.
        if (newRequestQueue == null) newRequestQueue = Volley.newRequestQueue(this);
        HeaderStringRequest stringRequest = new HeaderStringRequest(Request.Method.GET, URL, Util.getToken(this), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    MyLog.e(TAG, "默认地址：" + response);
                }
                if (response == null) {
                    showShortToast(getString(R.string.temporarily_no_data));
                    return;
                }
                // Only checks that the reply is JSON; if parsing fails, the no-data toast is shown
                // and the method returns before Gson runs.
                try {
                    new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showShortToast(getString(R.string.temporarily_no_data));
                    return;
                }
                ResultDataSingleBean<AddressBean> dataResult = new Gson().fromJson(
                        response, new TypeToken<ResultDataSingleBean<AddressBean>>() {
                        }.getType()
                );
                if (dataResult == null) {
                    showShortToast(getString(R.string.temporarily_no_data));
                    return;
                }
                // A nonzero code shows the placeholder text, clears the address line and toasts
                // the server message.
                if (dataResult.code != 0) {
                    priceactivity_name.setText("没有地址信息，请先添加地址信息！");
                    priceactivity_address.setText("");
                    showShortToast(dataResult.msg);
                    return;
                }
                AddressBean addressBean = dataResult.data;
                if (addressBean == null) {
                    priceactivity_name.setText("没有地址信息，请先添加地址信息！");
                    priceactivity_address.setText("");
                    return;
                }
                priceactivity_name.setText("收件人：" + addressBean.deliveryName + "  联系电话：" + addressBean.tel);
                priceactivity_address.setText("收货地址：" + addressBean.userAddr);
                // Once this is set, the submit listener lets the order through.
                address_id = addressBean.id;

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // A 10-second timeout with one retry; the 1.0 multiplier keeps the retry timeout
        // unchanged.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        newRequestQueue.add(stringRequest);
    }

    /**
     * 请求码为1112时跳转到订单列表并关闭当前页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored, so returning from PayActivity in any state opens the order
        // list and finishes this screen.
        if (requestCode == 1112) {
            startActivity(new Intent(this, Activity_Order.class));
            PriceActivity_two.this.finish();
        }
    }

    private FutureCallback<String> submitCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                MyLog.e(TAG, "提交订单：" + result);
            }
            // The progress dialog is dismissed before the error or success handling, so it closes
            // on every path.
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(PriceActivity_two.this, "获取数据失败...", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        showShortToast("提交成功！");
                        String oId = jsonObject.getString("data");
                        String money = price_money.getText().toString().trim();
                        Intent intent = new Intent(PriceActivity_two.this, PayActivity.class);
                        // Drops the leading currency sign from the shown total, so "￥38.00"
                        // becomes "38.00".
                        intent.putExtra("Amount", money.substring(1, money.length()));
                        // A fixed product name is sent because the order covers several items
                        // rather than one title.
                        intent.putExtra("productName", "商品购买");
                        intent.putExtra("orderId", oId);
                        startActivityForResult(intent, 1112);
                    } else {
                        showShortToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    };

    /**
     * 提交订单
     */
    private void post_shooping(String idAndNum, String msg) {
        // Same add_order fields as the single-product checkout, with idAndNum holding every cart
        // item.
        Map<String, String> map = new HashMap<>();
        map.put("deliveryId", address_id);
        map.put("idAndNum", idAndNum);
        map.put("msg", msg);

        String url = Util.getUrl(this) + "/api/v1/mallOrder/add_order";
        startRequestTask(url, map, submitCallback);
    }

}
