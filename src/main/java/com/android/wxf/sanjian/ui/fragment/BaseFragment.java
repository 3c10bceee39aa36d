/*
 * Base fragment with two helpers: starting activities with a bundle and a slide-in-from-right
 * transition, and sending form POST requests through Ion that carry the owner's token.
 * startRequestTask checks connectivity first and flattens the single-valued params into Ion's
 * multi-valued body. It may also create a loading dialog and store it in loadingDialog. The
 * callback passed in receives the raw reply string.
 */
package com.android.wxf.sanjian.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.Owner;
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

public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach, so it is null until the fragment is attached.
     */
    protected Context mContext;
    /**
     * Created by startRequestTask when showLoading is true; nothing in this class closes it, so
     * the caller's callback has to.
     */
    public Dialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public void goToWithData(Class<?> cls, Bundle bundle) {
        // Uses getActivity(), so it must be called only while attached; the transition applies to
        // the activity start just made.
        startActivity(new Intent(getActivity(), cls).putExtras(bundle));
        getActivity().overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
    }

    /**
     * Started through the fragment, so the result comes back to this fragment's onActivityResult.
     */
    public void goToWithDataForResult(Class<?> cls, Bundle bundle, int requestCode) {
        startActivityForResult(new Intent(getActivity(), cls).putExtras(bundle), requestCode);
        getActivity().overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
    }

    /**
     * Same request as BaseActivity.startRequestTask: a form POST with the owner's token; offline
     * it only toasts and the callback never runs.
     */
    public void startRequestTask(String url, Map<String, String> params, FutureCallback<String> callback, boolean showLoading) {
        if (!Utils.getNetState(getActivity())) {
            ToastUtil.show(getActivity(), "请检查网络链接...");
            return;
        }
        if (showLoading) {
            loadingDialog = LoadingDialogUtils.createLoadingDialog(getActivity(), "加载中...");
        }
        // setBodyParameters takes a list per key, so each value is wrapped in a one-element list;
        // for example, {page=1} becomes {page=[1]}.
        Map<String, List<String>> body = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                List<String> values = new ArrayList<>();
                values.add(entry.getValue());
                body.put(entry.getKey(), values);
            }
        }
        // With no stored owner or no token, the Authorization header is sent empty instead of the
        // call failing.
        Owner owner = Owner.getOwnerFromDb();
        // The request times out after 30 s and the reply is decoded as UTF-8.
        Ion.with(this)
                .load(url)
                .setTimeout(30000)
                .setHeader("Authorization", owner == null || owner.token == null ? "" : owner.token)
                .setBodyParameters(body)
                .asString(Charset.forName("utf-8"))
                .setCallback(callback);
    }
}
