/*
 * Serves as the base for this app's screens. Each screen registers itself in ActivityManager from
 * onCreate to onDestroy. It offers navigation helpers that play slide animations and a form
 * request helper built on Ion that sends the owner's token. mContext is set in onCreate, so the
 * request helper works only after it. loadingDialog is shared with subclasses, which store and
 * close their dialogs through it.
 */
package com.android.wxf.sanjian.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.util.ActivityManager;
import com.android.wxf.sanjian.util.LoadingDialogUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.android.wxf.sanjian.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Is the activity itself, set in onCreate and null before it.
     */
    protected Context mContext;
    /**
     * Holds the latest loading dialog. Creating a new one overwrites the reference without closing
     * the previous one.
     */
    public Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Registered after super.onCreate and removed before super.onDestroy, so ActivityManager
        // only ever holds screens that are alive.
        ActivityManager.add(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.remove(this);
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    public void goToWithNoData(Class<?> cls) {
        startActivity(new Intent(this, cls));
        // overridePendingTransition has to follow startActivity to apply to this transition. The
        // two methods below do the same.
        overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
    }

    public void goToWithData(Class<?> cls, Bundle bundle) {
        startActivity(new Intent(this, cls).putExtras(bundle));
        overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
    }

    public void goToWithDataForResult(Class<?> cls, Bundle bundle, int requestCode) {
        startActivityForResult(new Intent(this, cls).putExtras(bundle), requestCode);
        overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
    }

    /**
     * @param anim true plays the close animation of the toolbar's back button, false the system one
     */
    public void finish(boolean anim) {
        // Finishes first and then sets the transition. With false, the system's default close
        // animation plays.
        finish();
        if (anim) {
            overridePendingTransition(R.anim.activity_close_in_to_right, R.anim.activity_close_out_to_right);
        }
    }

    /**
     * Posts the params as a form (an empty form for null) with the owner's token. When offline it
     * only toasts and the callback never runs. With showLoading the callback has to dismiss
     * loadingDialog.
     */
    public void startRequestTask(String url, Map<String, String> params, FutureCallback<String> callback, boolean showLoading) {
        // Checked before the dialog is created, so going offline never leaves a dialog open.
        if (!Utils.getNetState(mContext)) {
            ToastUtil.show(mContext, "请检查网络链接...");
            return;
        }
        if (showLoading) {
            loadingDialog = LoadingDialogUtils.createLoadingDialog(mContext, "加载中...");
        }
        // 30000 ms is a 30 second timeout, and the reply is decoded as UTF-8. The callback gets
        // either an exception or the body string.
        Ion.with(mContext)
                .load(url)
                .setTimeout(30000)
                .setHeader("Authorization", getToken())
                .setBodyParameters(toBody(params))
                .asString(Charset.forName("utf-8"))
                .setCallback(callback);
    }

    private static String getToken() {
        Owner owner = Owner.getOwnerFromDb();
        // Falls back to an empty string, so the Authorization header is always set, even when it
        // is blank.
        return owner == null || owner.token == null ? "" : owner.token;
    }

    /**
     * Ion takes each body parameter as a list of values.
     */
    private static Map<String, List<String>> toBody(Map<String, String> params) {
        // Builds a fresh map each call, e.g. {"id":"7"} becomes {"id":["7"]}. Null params give an
        // empty map.
        Map<String, List<String>> body = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                List<String> values = new ArrayList<>();
                values.add(entry.getValue());
                body.put(entry.getKey(), values);
            }
        }
        return body;
    }
}
