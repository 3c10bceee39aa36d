// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): creates the local pay service handle.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * No WeChat app is involved: sendReq of a PayReq answers at once by starting the calling app's
 * &lt;package&gt;.wxapi.WXPayEntryActivity with a PayResp in the extras, unpaid (errCode -2) unless
 * PayTestSwitch.setPaid(true) was called.
 */
public class WXAPIFactory {

    private static final String EXTRA_TYPE = "wxpay_type";
    private static final String EXTRA_ERR_CODE = "wxpay_err_code";
    private static final String EXTRA_ERR_STR = "wxpay_err_str";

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
                return false;
            }
            boolean paid = PayTestSwitch.isPaid();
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
