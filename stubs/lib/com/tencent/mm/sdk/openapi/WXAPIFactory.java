// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): creates the local pay service handle.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * No WeChat app is involved: sendReq of a PayReq answers at once by starting the calling app's
 * &lt;package&gt;.wxapi.WXPayEntryActivity with a PayResp in the extras, unpaid (errCode -2) unless
 * PayTestSwitch.setPaid(true) was called. A paid answer first tells the merchant's backend, as the
 * provider does: its pay_notify gets the order ids that the prepay id ("wx" + ids joined by "_") carries.
 */
public class WXAPIFactory {

    private static final String EXTRA_TYPE = "wxpay_type";
    private static final String EXTRA_ERR_CODE = "wxpay_err_code";
    private static final String EXTRA_ERR_STR = "wxpay_err_str";
    /** The backend's payment notice address, as the merchant registers it with the provider. */
    private static final String NOTIFY_URL = "http://api.property.example/api/order/pay_notify";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new LocalWXAPI(context, appId);
    }

    private static class LocalWXAPI implements IWXAPI {
        private final Context context;
        private String appId;

        LocalWXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                // Any request other than a pay order is refused here; the WeChat SDK also sends
                // other kinds, such as login and share requests.
                return false;
            }
            // No field of the PayReq is checked here; the WeChat SDK's sendReq returns false when
            // the order's arguments are incomplete, but this stub answers every PayReq.
            boolean paid = PayTestSwitch.isPaid();
            if (paid) {
                notifyPaid(((PayReq) req).prepayId);
            }
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.putExtra(EXTRA_TYPE, req.getType());
            intent.putExtra(EXTRA_ERR_CODE, paid ? 0 : -2);
            intent.putExtra(EXTRA_ERR_STR, paid ? "" : "用户取消");
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        private void notifyPaid(String prepayId) {
            final String ids = prepayId == null ? "" : prepayId.replaceFirst("^wx", "").replace('_', ',');
            // off the main thread, as network calls must be; the answer waits for it
            Thread post = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection c = (HttpURLConnection) new URL(NOTIFY_URL).openConnection();
                        c.setDoOutput(true);
                        try (OutputStream out = c.getOutputStream()) {
                            out.write(("ids=" + URLEncoder.encode(ids, "UTF-8")).getBytes("UTF-8"));
                        }
                        c.getResponseCode();
                        c.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            post.start();
            try {
                post.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || handler == null || extras.getInt(EXTRA_TYPE) != 5) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = extras.getInt(EXTRA_ERR_CODE, -1);
            resp.errStr = extras.getString(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }
    }
}
