/*
 * Polls the server for the newest notice and turns it into a system notification. Each start
 * command runs one fetch. The fetch needs a user stored in the local database, posts the query
 * through AsyncHttpHelper, parses the reply with GsonUtils and hands the first NewsHeader to
 * NotificationUtils. Bound clients reach this running instance through PollingBinder.
 */
package com.android.wxf.sanjian.polling;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.data.PreferenceManager;
import com.android.wxf.sanjian.data.model.NewsHeader;
import com.android.wxf.sanjian.data.model.User;
import com.android.wxf.sanjian.util.GsonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class NoticeService extends Service {

	public static final long SYNC_INTERVAL_IN_MINUTES = 60L;
	/**
	 * 60 minutes times 60 gives 3600.
	 */
	public static final long SYNC_INTERVAL = SYNC_INTERVAL_IN_MINUTES * 60;
    // 模拟自定义 Service Action
    public static final String ACTION = "application.my.android.com.myapplication.polling.PollingService";

    // 模拟用户账号
    public static final String ACCOUNT = "default_account";

    public static final long SECONDS_PER_MINUTE = 60L;

	public PollingListener mPollingListener;

	/**
	 * Bound clients call this after PollingBinder.getService(), which returns this same instance.
	 */
	public void setPollingListener(PollingListener pollingListener) {
		this.mPollingListener = pollingListener;
	}

	@Override
	public IBinder onBind(Intent intent) {

		return new PollingBinder();
	}

	@Override
	public void onCreate() {
		Log.d("PollingService", "onCreate...");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("PollingService", "onStartCommand...");
		// Every start request triggers a new fetch, including repeated ones while the service is
		// already running.
		fetchPublicMesTask();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("PollingService", "Service:onDestroy");
	}

	public class PollingBinder extends Binder {
		public NoticeService getService() {
			return NoticeService.this;
		}
	}

	public interface PollingListener {
		void onPollingFinish(String result);
	}

	private void fetchPublicMesTask() {
		RequestParams params = new RequestParams();
		// Without a stored user there is no ukey to send, so no request is made.
		if (User.getUserFromDb() == null) {
		    return;
        }
        params.put("ukey",User.getUserFromDb().uid);
		params.put("xmid", PreferenceManager.getXMID(getApplicationContext()));
		// These query values are fixed; only ukey and xmid vary between calls.
		params.put("startindex", "0");
		params.put("endindex", "1");
		params.put("type", "-1");
		params.put("checknew", "1");
		AsyncHttpHelper.post("api/get_notice.ashx", params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				Log.d("PollingService","onFailure" + responseString);

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
				    Log.d("PollingService","onSuccess" + responseString);
					NewsHeader.NewsHeaderResult result = GsonUtils.fromJson(responseString,
							NewsHeader.NewsHeaderResult.class);
					// A null parse, an invalid result or an empty list each end the callback
					// quietly, with no notification.
					if (result == null) {
						return;
					}
					if (!result.isValid()) {
						return;
					}
					int size = result.list.size();
					if (size == 0) {
						return;
					}
					// Only the first entry is shown, always under notification id 0, so each new
					// notice replaces the one this service posted before.
					NewsHeader resultNewsHeader = result.list.get(0);
                    NotificationUtils.sendNotification(getApplicationContext(),resultNewsHeader,0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}
}
