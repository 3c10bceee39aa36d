/*
 * Base text-response callback for async-http requests that shows no UI. A non-empty success body
 * goes to the subclass's onResponseString, every failure goes to onResponseFailure, and non-empty
 * bodies are logged.
 */
package com.android.wxf.sanjian.async;

import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 自定义Handler，不显示dialog
 */
public abstract class HandyResponseHandler extends TextHttpResponseHandler {

    private static final String TAG = "HandyResponseHandler";

    public HandyResponseHandler() {

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Called before the empty check, so subclasses hear of every failure, even one with a null
        // body.
        onResponseFailure(responseString);
        if (TextUtils.isEmpty(responseString)) {
            return;
        }
        Log.d(TAG, "onFailure  responseString=" + responseString);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // A null or empty body ends here, so onResponseString is never called with one.
        if (TextUtils.isEmpty(responseString)) {
            return;
        }
        Log.d(TAG, "onSuccess  responseString=" + responseString);

        onResponseString(responseString);
    }

    public abstract void onResponseString(String response);

    /**
     * Optional hook; the default does nothing.
     */
    public void onResponseFailure(String res) {

    }
}
