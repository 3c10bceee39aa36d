/*
 * Text-response callback for async-http requests that shows a progress dialog while a request
 * runs. onStart creates and shows the dialog, and onSuccess and onFailure cancel it. Only a
 * non-empty success body reaches the subclass's onResponseString. A failure shows a fixed toast
 * and never reaches the subclass.
 */
package com.android.wxf.sanjian.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public abstract class ProgressResponseHandler extends TextHttpResponseHandler {

    private static final String TAG = "ProgressResponseHandler";
    private Context mContext;
    /**
     * Created only in onStart; onSuccess and onFailure cancel it, so they expect onStart to have
     * run first.
     */
    private ProgressDialog dialog;
    /**
     * Optional dialog text; null or empty falls back to the default message.
     */
    private String mes;

    public ProgressResponseHandler(Context context) {
        // Passes null, so the dialog shows the default message.
        this(context,null);
    }

    public ProgressResponseHandler(Context context,String mes) {
        this.mContext = context;
        this.mes = mes;
    }

    /**
     * Fired when the http request is started, called before any byte is read.
     */
    @Override
    public void onStart() {
        dialog = new ProgressDialog(mContext);
        if (!TextUtils.isEmpty(mes)){
            dialog.setMessage(mes);
        }else {
            dialog.setMessage("正在请求...");
        }
        dialog.show();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Cancelled first, so the dialog closes even when the failure body is empty.
        dialog.cancel();
        if (mContext != null) {
            // The same text is shown for every failure, whatever the status code.
            Toast.makeText(mContext, "请检查网络连接...", Toast.LENGTH_SHORT).show();
        }
        if (TextUtils.isEmpty(responseString)) {
            return;
        }
        Log.d(TAG, "onFailure  responseString=" + responseString);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // Cancelled before the empty check, so an empty success still closes the dialog but calls
        // nothing.
        dialog.cancel();
        if (TextUtils.isEmpty(responseString)) {
            return;
        }
        Log.d(TAG, "onSuccess  responseString=" + responseString);
        onResponseString(responseString);
    }

    public abstract void onResponseString(String respanse);
}
