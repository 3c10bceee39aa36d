/*
 * Shows the amount passed in and, when the pay button is tapped, posts the order ids to the
 * caller-supplied url. The server's signed parameters then become a PayReq that is handed to the
 * WeChat SDK. The button stays disabled while the request runs, so one tap sends one request. The
 * pay outcome never returns to this screen: the static MyReceiver gets it as a broadcast, relays
 * it through LocalBroadcastManager, and opens the success screen or shows a toast itself.
 */
package com.android.wxf.sanjian.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.util.ToastUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付：显示金额，向服务器取支付参数后调起微信支付
 */
public class PayMethodActivity extends ToolbarActivity {
    /**
     * Order ids from extra "ids", posted unchanged as the body field "ids".
     */
    private String ids;
    /**
     * Endpoint that returns the pay parameters, taken from extra "url", so the caller decides
     * which server call is made.
     */
    private String url;
    private Button payBut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_method);
        ids = getIntent().getStringExtra("ids");
        url = getIntent().getStringExtra("url");
        ((TextView) findViewById(R.id.pay_amount)).setText("￥" + getIntent().getStringExtra("amount"));
        payBut = (Button) findViewById(R.id.pay_button);
        payBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPayInfo();
            }
        });
    }

    /**
     * Asks the server for the signed pay parameters of the orders in ids, then hands them to the
     * WeChat SDK. The result comes back through WXPayEntryActivity and MyReceiver.
     */
    private void getPayInfo() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在获取支付信息...");
        progressDialog.show();
        // Every branch of the callback re-enables the button, so a failed request leaves it usable
        // again.
        payBut.setEnabled(false);
        Ion.with(this)
                .load(url)
                .setHeader("Authorization", Owner.getOwnerFromDb().token)
                .setBodyParameter("ids", ids)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        progressDialog.dismiss();
                        payBut.setEnabled(true);
                        if (e != null) {
                            e.printStackTrace();
                            ToastUtil.show(PayMethodActivity.this, "请检查网络连接...");
                            return;
                        }
                        Log.e("支付信息：", "" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // optInt reads a missing code as 0, so only an explicit non-zero code
                            // counts as a refusal, and its msg is shown.
                            if (jsonObject.optInt("code") != 0) {
                                ToastUtil.show(PayMethodActivity.this, jsonObject.optString("msg"));
                                return;
                            }
                            // getJSONObject throws when data is missing or not an object; that
                            // lands in the catch below with the generic failure toast.
                            JSONObject data = jsonObject.getJSONObject("data");
                            // The same appid from the reply fills the request and creates the API
                            // object, so the two match.
                            String appid = data.optString("appid");
                            PayReq req = new PayReq();
                            req.appId = appid;
                            req.partnerId = data.optString("partnerid");
                            req.prepayId = data.optString("prepayid");
                            req.packageValue = data.optString("package");
                            req.nonceStr = data.optString("noncestr");
                            req.timeStamp = data.optString("timestamp");
                            req.sign = data.optString("sign");
                            IWXAPI api = WXAPIFactory.createWXAPI(PayMethodActivity.this, appid);
                            // sendReq only hands the request over and nothing waits for it here;
                            // the result comes back later through MyReceiver.
                            api.sendReq(req);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            ToastUtil.show(PayMethodActivity.this, "获取支付信息失败...");
                        }
                    }
                });
    }

    /**
     * Receives the pay result broadcast by WXPayEntryActivity (int extra respCode: 0 paid, -1
     * error, -2 cancelled). Declared in the manifest, so it acts through the Context it is given.
     */
    public static class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // the pay callback addresses this receiver alone: hand the result on to the screen that waits for it
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent).setComponent(null));
            // A missing respCode defaults to -1 and so shows the failure toast; any code other
            // than 0, -1 and -2 does nothing beyond the relay.
            switch (intent.getIntExtra("respCode", -1)) {
                case 0:
                    Intent success = new Intent(context, ZhiFuChengGongActivity.class);
                    success.putExtra("title", "支付成功");
                    // NEW_TASK is needed because the Context given to a receiver is not an
                    // Activity.
                    success.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(success);
                    break;
                case -1:
                    ToastUtil.show(context, "支付失败");
                    break;
                case -2:
                    ToastUtil.show(context, "支付已取消");
                    break;
            }
        }
    }
}
