/*
 * Shows the checkout screen for buying one product, lets the user change the quantity and the
 * delivery address, and submits the order before handing off to payment. onCreate binds the views
 * and fills them from the launching Intent's extras. onResume fetches the user's default address
 * over Volley, which fills address_id. onClick keeps the quantity and total in step and, once an
 * address is known, posts the order through startRequestTask. submitCallback opens PayActivity for
 * request code 1112, and onActivityResult then moves on to the order list and closes this screen.
 */
package com.example.jack.jxshequ;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.AddressBean;
import bean.ResultDataSingleBean;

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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HeaderStringRequest;
import utils.MyLog;
import utils.Util;

public class PriceActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "PriceActivity";

    private TextView title;
    private TextView per_Original;//原来的价格
    private TextView whole_title;
    private TextView whole_subtitle;
    private TextView whole_per_num;
    private TextView per_number;
    private TextView priceactivity_name;
    private TextView priceactivity_address;
    private RelativeLayout priceactivity_setaddress;
    private TextView item_oreder_number;
    private TextView item_oreder_add;
    private TextView item_oreder_reduce;
    private TextView price_number;
    private TextView price_money;
    private TextView priceactiviwuliu;
    private TextView post_shooping;//提交订单按钮
    private EditText priceactivity_liuyan;//留言
    private LinearLayout price_shpping_msg;//商品信息打开详情
    private ImageView priceactivity_image;//图片

    /**
     * Quantity being ordered; onClick keeps it between 1 and the stock count in number.
     */
    private int shopping_number = 1;//商品数量
    /**
     * Stays "-1" until the default-address request returns one, and submitting is refused while it
     * is "-1".
     */
    private String address_id = "-1";//地址id
    /**
     * Always two decimals with at least one integer digit, so 0.5 is shown as "0.50" and 24 as
     * "24.00".
     */
    private DecimalFormat df = new DecimalFormat("#0.00");
    private Double price;//价格
    private Double pricem;//市场价
    private String titlestr;//标题
    private String subtitle;//副标题
    private int number;//库存数量
    private String URL; //商品图片地址
    private Double carriage;//运费
    /**
     * Order total shown in price_money, always recomputed as shopping_number * price + carriage.
     */
    private Double countperice;//合计
    private String goodsId;//商品id
    /**
     * Created on the first address request and reused on later resumes; stopped in onDestroy.
     */
    private RequestQueue newRequestQueue;

    /**
     * Must run after setContentView, because findViewById looks up views in the inflated
     * priceactivity layout.
     */
    private void bindFind() {
        title = findViewById(R.id.title);
        per_Original = findViewById(R.id.per_Original);
        whole_title = findViewById(R.id.whole_title);
        whole_subtitle = findViewById(R.id.whole_subtitle);
        whole_per_num = findViewById(R.id.whole_per_num);
        per_number = findViewById(R.id.per_number);
        priceactivity_name = findViewById(R.id.priceactivity_name);
        priceactivity_address = findViewById(R.id.priceactivity_address);
        priceactivity_setaddress = findViewById(R.id.priceactivity_setaddress);
        item_oreder_number = findViewById(R.id.item_oreder_number);
        item_oreder_add = findViewById(R.id.item_oreder_add);
        item_oreder_add = findViewById(R.id.item_oreder_add);
        item_oreder_reduce = findViewById(R.id.item_oreder_reduce);
        price_number = findViewById(R.id.price_number);
        price_money = findViewById(R.id.price_money);
        priceactiviwuliu = findViewById(R.id.priceactiviwuliu);
        post_shooping = findViewById(R.id.post_shooping);
        priceactivity_liuyan = findViewById(R.id.priceactivity_liuyan);
        priceactivity_image = findViewById(R.id.priceactivity_image);
        price_shpping_msg = findViewById(R.id.price_shpping_msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.priceactivity);
        bindFind();
        intn();
    }

    /**
     * Wires every clickable view to this activity's onClick, then copies the product data from the
     * Intent extras into fields and views; missing numeric extras fall back to 0 or 0.0.
     */
    private void intn() {
        price_shpping_msg.setOnClickListener(this);
        item_oreder_reduce.setOnClickListener(this);
        item_oreder_add.setOnClickListener(this);
        item_oreder_number.setOnClickListener(this);
        priceactivity_setaddress.setOnClickListener(this);
        post_shooping.setOnClickListener(this);
        per_Original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        title.setText("提交订单");
        // Extra keys are read exactly as spelled here, so the launching screen must use the same
        // keys.
        titlestr = getIntent().getStringExtra("titile");
        whole_title.setText(titlestr);
        subtitle = getIntent().getStringExtra("subtiele");
        whole_subtitle.setText(subtitle);

        price = getIntent().getDoubleExtra("price", 0.0);
        goodsId = getIntent().getStringExtra("id");
        // The raw double is appended without df, so 9.5 is shown as "￥9.5" while the total below
        // is formatted.
        whole_per_num.setText("￥" + price);
        pricem = getIntent().getDoubleExtra("pricem", 0.0);

        per_Original.setText("￥" + getIntent().getDoubleExtra("pricem", 0.0));
        number = getIntent().getIntExtra("number", 0);
        per_number.setText("x" + number);
        carriage = getIntent().getDoubleExtra("carriage", 0.0);

        // With the starting quantity of 1, a price of 9.5 and a carriage of 5, the total is 14.5,
        // shown as "￥14.50".
        countperice = shopping_number * price + carriage;
        price_money.setText("￥" + df.format(countperice));

        // An exact zero carriage, which is also the default when the extra is missing, shows the
        // free-shipping label instead of an amount.
        if (carriage == 0.0) {
            priceactiviwuliu.setText("免运费");
        } else {
            priceactiviwuliu.setText("￥" + df.format(carriage));
        }
        URL = getIntent().getStringExtra("img");
        // The image is loaded only when an "img" extra was passed.
        if (URL != null) {
            Util.setImage(context, URL, priceactivity_image);
        }
    }

    //绑定地址
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so after the user returns from AddressActivity the current default
        // address is fetched again.
        personal_getAddress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue after the activity is gone keeps a late response from updating views
        // that no longer exist.
        if (newRequestQueue != null) newRequestQueue.stop();
    }

    //获取地址
    private void personal_getAddress() {
        String URL = Util.getUrl(this) + "/api/v1/mallOwnerDelivery/find_default_by_userId";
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
                // This parse is only a validity check whose result is thrown away; non-JSON text
                // shows the no-data toast before Gson is reached.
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
                // A nonzero code means no usable address, so the placeholder text replaces any
                // earlier address and the server message is shown.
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
                // Storing the id here is what allows the submit button to go ahead.
                address_id = addressBean.id;

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showShortToast(error.toString());
            }
        });
        // Volley's policy uses a 10-second timeout with one retry, and the 1.0 backoff multiplier
        // keeps the retry at 10 seconds.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        newRequestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_oreder_add) {//加
            // Adding stops at the stock count; for example, with a stock of 3 the quantity can
            // reach 3, and a fourth tap shows the maximum-stock toast.
            if (shopping_number < number) {
                shopping_number++;
                item_oreder_number.setText(shopping_number + "");
                price_number.setText("已选" + shopping_number + "件商品 合计:");

                countperice = shopping_number * price + carriage;
                price_money.setText("￥" + df.format(countperice));
            } else {
                showShortToast("已达到最大库存");
            }
        } else if (id == R.id.item_oreder_reduce) {//减
            // Reducing needs at least 2, so the quantity never goes below 1. Tapping at 1 does
            // nothing, with no toast.
            if (shopping_number >= 2) {
                shopping_number--;
                item_oreder_number.setText(shopping_number + "");
                price_number.setText("已选" + shopping_number + "件商品  合计:");
                countperice = shopping_number * price + carriage;
                price_money.setText("￥" + df.format(countperice));
            }
        } else if (id == R.id.priceactivity_setaddress) {//收货地址
            startActivity(new Intent(this, AddressActivity.class));
        } else if (id == R.id.post_shooping) {//提交订单
            // Blocks submission until a default address has been loaded.
            if (address_id.equals("-1")) {
                showShortToast("请填写收货地址...");
                return;
            }
            // Builds a one-entry JSON object by hand; goodsId "7" with quantity 3 gives {"7":3}.
            String idAndNum = "{\"" + goodsId + "\":" + shopping_number + "}";
            MyLog.e(TAG, "提交订单商品id与数量：" + idAndNum);
            String msg = priceactivity_liuyan.getText().toString();
            post_shooping(idAndNum, msg);
        } else if (id == R.id.price_shpping_msg) {//商品详情
            Intent intent = new Intent(this, DetailsActivity.class);
            intent.putExtra("id", goodsId);
            startActivity(intent);
        }

    }//end  onClick()

    /**
     * 请求码为1112时跳转到订单列表并关闭当前页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so any return from PayActivity, whether paid or
        // cancelled, leads to the order list and closes this screen.
        if (requestCode == 1112) {
            startActivity(new Intent(this, Activity_Order.class));
            PriceActivity.this.finish();
        }
    }

    /**
     * Handles the add_order reply. It dismisses the progress dialog first on every path, then
     * either toasts the failure or parses the JSON reply.
     */
    private FutureCallback<String> submitCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                MyLog.e(TAG, "提交订单：" + result);
            }
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(PriceActivity.this, "获取数据失败...", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A code of 0 means the order was created, and "data" holds the order id
                    // passed on to PayActivity.
                    if (jsonObject.getInt("code") == 0) {
                        showShortToast("提交成功！");
                        String oId = jsonObject.getString("data");
                        String money = price_money.getText().toString().trim();
                        String productName = whole_title.getText().toString().trim();
                        Intent intent = new Intent(PriceActivity.this, PayActivity.class);
                        // The amount comes from the displayed total with its leading currency sign
                        // dropped, so "￥14.50" is sent as "14.50".
                        intent.putExtra("Amount", money.substring(1, money.length()));
                        intent.putExtra("productName", productName);
                        intent.putExtra("orderId", oId);
                        // Request code 1112 ties this launch to the check in onActivityResult.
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
        // Form fields for add_order: the delivery address id, the goods-to-quantity JSON, and the
        // buyer's note, which may be empty.
        Map<String, String> map = new HashMap<>();
        map.put("deliveryId", address_id);
        map.put("idAndNum", idAndNum);
        map.put("msg", msg);

        String url = Util.getUrl(this) + "/api/v1/mallOrder/add_order";
        startRequestTask(url, map, submitCallback);
    }

}//end class
