/*
 * Drives one order payment. onCreate shows the extras and registers a local receiver, and a tap on
 * pay_button asks the server for the signed pay parameters of orderId. It builds a PayReq from
 * them and hands it to the WeChat API. The outcome arrives later as a local broadcast, and
 * payFinished turns its respCode into a toast, a result code and finish. The receiver stays
 * registered from onCreate to onDestroy, so a result that arrives while the screen is in the
 * background is still handled.
 */
package com.example.jack.jxshequ;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

import utils.MyLog;
import utils.Util;

/**
 * 商城/订单支付。extras：Amount（金额，如 "12.50"）、productName、orderId。
 * 点击支付后向服务器取微信支付参数并调起微信支付；支付结果由 WXPayEntryActivity 广播回来，
 * 收到后提示结果、setResult 并结束本界面。
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "PayActivity";
    /**
     * WXPayEntryActivity 发送支付结果所用的广播，int extra respCode 为微信的 errCode
     */
    public static final String ACTION_PAY_RESULT = "com.android.wxf.sanjian.mybroadcast";

    private TextView title;
    private TextView pay_product_name;
    private TextView pay_amount;
    private TextView pay_order_id;
    private TextView pay_button;

    /**
     * Kept from the extras for the pay-info request; it is null if the extra is missing.
     */
    private String orderId;
    private PayReceiver payReceiver;

    private void bindFind() {
        title = (TextView) findViewById(R.id.title);
        pay_product_name = (TextView) findViewById(R.id.pay_product_name);
        pay_amount = (TextView) findViewById(R.id.pay_amount);
        pay_order_id = (TextView) findViewById(R.id.pay_order_id);
        pay_button = (TextView) findViewById(R.id.pay_button);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payactivity);
        bindFind();
        title.setText("订单支付");

        String amount = getIntent().getStringExtra("Amount");
        String productName = getIntent().getStringExtra("productName");
        orderId = getIntent().getStringExtra("orderId");
        pay_product_name.setText("商品名称：" + productName);
        // Amount is shown exactly as received and is never sent; only orderId goes to the server.
        pay_amount.setText("￥" + amount);
        pay_order_id.setText("订单编号：" + orderId);
        pay_button.setOnClickListener(this);

        payReceiver = new PayReceiver();
        IntentFilter filter = new IntentFilter(ACTION_PAY_RESULT);
        // Paired with the unregister in onDestroy, this covers the whole time WeChat may report
        // back.
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops results from arriving after the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_button) {
            getPayInfo();
        }
    }

    /**
     * 获取微信支付参数
     */
    private void getPayInfo() {
        // Checked before the progress dialog appears, so none is left open when offline.
        if (!Util.isNetworkConnected(this)) {
            Toast.makeText(this, "请检查网络链接...", Toast.LENGTH_SHORT).show();
            return;
        }
        // Not cancelable, so pay cannot be tapped again until the callback dismisses the dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("数据请求中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Sends orderId as a query parameter and the stored token as Authorization, with a 30 s
        // timeout, and decodes the body as UTF-8.
        Ion.with(this)
                .load(Util.getUrl(this) + "/api/v1/mallOrder/wx_get_pay_info")
                .setTimeout(30 * 1000)
                .setHeader("Authorization", Util.getToken(this))
                .addQuery("orderId", orderId)
                .asString(Charset.forName("utf-8"))
                .setCallback(payInfoCallback);
    }

    private FutureCallback<String> payInfoCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            // Logged before any check, so error bodies also reach the log.
            if (result != null) {
                MyLog.e(TAG, "支付信息：" + result);
            }
            // Dismissed before branching, so the dialog closes on failure and on success alike.
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                showShortToast("获取数据失败...");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing code or data field throws JSONException and lands in the catch below.
                // A nonzero code shows the server's msg, which is empty text if msg is absent.
                if (jsonObject.getInt("code") != 0) {
                    showShortToast(jsonObject.optString("msg"));
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("data");
                PayReq req = new PayReq();
                // Each field is copied verbatim, including the server's sign; no signing happens
                // on the device.
                req.appId = data.getString("appid");
                req.partnerId = data.getString("partnerid");
                req.prepayId = data.getString("prepayid");
                req.packageValue = data.getString("package");
                req.nonceStr = data.getString("noncestr");
                req.timeStamp = data.getString("timestamp");
                req.sign = data.getString("sign");
                // When sendReq returns false, only a toast appears and the screen stays open for
                // another try.
                if (!WXAPIFactory.createWXAPI(PayActivity.this, req.appId).sendReq(req)) {
                    showShortToast("无法调起微信支付");
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                showShortToast(getString(R.string.temporarily_no_data));
            }
        }
    };

    /**
     * 支付流程结束：0 已支付，-2 用户取消（未支付），其他为支付失败
     */
    private void payFinished(int respCode) {
        // Guards against a second broadcast arriving after finish has been called.
        if (isFinishing()) {
            return;
        }
        switch (respCode) {
            case 0:
                showShortToast("支付成功");
                break;
            case -2:
                showShortToast("支付已取消，订单未支付");
                break;
            default:
                showShortToast("支付失败");
                break;
        }
        // Only code 0 yields RESULT_OK; cancel and failure both return RESULT_CANCELED.
        setResult(respCode == 0 ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without respCode gets -1 and is treated as a failure.
            payFinished(intent.getIntExtra("respCode", -1));
        }
    }
}
