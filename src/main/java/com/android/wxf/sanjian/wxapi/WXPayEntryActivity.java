/*
 * Receives WeChat SDK callbacks for this app's payment flow. onCreate and onNewIntent hand the
 * launching intent to an IWXAPI, which calls back onResp. A payment response (type 5) is shown in
 * a dialog that cannot be cancelled. Confirming it broadcasts the error code to an explicit
 * receiver component, then the activity finishes.
 */
package com.android.wxf.sanjian.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.android.wxf.sanjian.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements
		IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	private String appID = "YOUR_WECHAT_APP_ID";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	api = WXAPIFactory.createWXAPI(this, appID);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent() in step with the intent the SDK parses
		// next.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

		// 5: pay-by-WeChat command
		if (resp.getType() == 5) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.hint);
			// Codes 0, -1 and -2 map to success, error and user-cancelled text; any other code
			// leaves this empty, so the message shows only its prefix.
			String respCode = new String();
			switch (resp.errCode) {
			case 0:
				respCode = "支付成功";
				break;
			case -1:
				respCode = "错误";
				break;
			case -2:
				respCode = "用户取消";
				break;
			}
			
			builder.setMessage("微信支付结果：" + respCode);
			// The dialog can only close through the confirm button, which sends the broadcast and
			// finishes.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent=new Intent("com.android.wxf.sanjian.mybroadcast");
					intent.putExtra("respCode",resp.errCode);
					intent.setComponent(new ComponentName("com.android.wxf.sanjian", "com.android.wxf.sanjian.ui.activity.PayMethodActivity$MyReceiver"));
					sendBroadcast(intent, null);
					finish();
				}
			});
			builder.show();
		}
	}
}
