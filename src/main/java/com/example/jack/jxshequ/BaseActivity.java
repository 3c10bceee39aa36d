/*
 * Shared base for the app's activities. onCreate fixes the orientation, builds the image loader
 * and both progress dialogs, registers the activity in MyApplication.pool and rebuilds the stored
 * user from its JSON form; onDestroy takes the activity out of the pool again. Subclasses wrap
 * work in showD/dismissD or showP/dismissP and send form requests through startRequestTask. The
 * non-cancelable progressDialog that startRequestTask opens stays up until the caller's callback
 * dismisses it.
 */
package com.example.jack.jxshequ;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import bean.ResultArrayBean;
import bean.ResultBean;
import bean.RoomBean;
import bean.UserBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import crossoverone.statuslib.StatusUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.NormalImageLoader;
import utils.Util;

import widget.BBProgressDialog;
import widget.ProgressLoadDialog;

/**
 * Base for the app's screens: forces portrait, keeps the activity in MyApplication.pool until it is
 * destroyed, loads the saved user and offers the shared dialogs and network helper.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Page size for paged lists; ClassificationActivity uses it as the limit of each request.
     */
    public static final int PAGE_SIZE = 10;
    private static final String TAG = "BaseActivity";
    public ProgressDialog progressDialog;
    public UserBean userBean;
    public RoomBean roomBean;
    public Context context;
    public ProgressLoadDialog progressLoadDialog;
    public BBProgressDialog bbProgressDialog;
    public NormalImageLoader bitmapUtils;

    /**
     * Each message calls handlerText on bbProgressDialog and posts message 1 again after 200 ms,
     * so a single message starts a repeating 200 ms cycle. The handler is handed to that dialog in
     * onCreate.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            bbProgressDialog.handlerText();
            sendEmptyMessageDelayed(1, 200);
        }
    };
    /**
     * The same repeating 200 ms cycle as handler, but driving progressLoadDialog.
     */
    private Handler handler2 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressLoadDialog.handlerText();
            sendEmptyMessageDelayed(1, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        bitmapUtils = new NormalImageLoader(R.mipmap.ic_launcher, this);

        // Both dialogs take their handler, so the handler fields must be initialised before this
        // point, as field initialisers guarantee.
        bbProgressDialog = new BBProgressDialog(this, handler);
        progressLoadDialog = new ProgressLoadDialog(this, handler2, this);

        // Registers this screen in the application-wide pool; onDestroy removes it, so the pool
        // holds only screens not yet destroyed.
        MyApplication.pool.add(this);
        // Rebuilds the saved user from the JSON string kept by Util.getUser; the TypeToken gives
        // Gson the target type.
        userBean = new Gson().fromJson(Util.getUser(this), new TypeToken<UserBean>() {
        }.getType());
        StatusUtil.setSystemStatus(this, true, true);
        StatusUtil.setUseStatusBarColor(this, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.pool.remove(this);
    }

    public void showD(String massage2) {
        // Shows bbProgressDialog with the given text; pair with dismissD.
        bbProgressDialog.showProgress(massage2);
    }

    public void dismissD() {
        bbProgressDialog.dismissProgress();
    }

    public void showP(String massage1, String massage2) {
        // Both lines of text are set before showing, so the dialog opens with the new message.
        progressLoadDialog.setShowMessage(massage1, massage2);
        progressLoadDialog.showProgress();
    }

    public void dismissP() {
        progressLoadDialog.dismissProgress();
    }

    /**
     * 返回
     */
    public void onBackClick(View v) {
        finish();
    }

    /**
     * 弹出toast
     */

    public void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public ResultBean JsonUtils(String json_a) {
        // Uses a fresh Gson on each call; JsonArrayUtil below does the same for ResultArrayBean.
        Gson gson = new Gson();
        return gson.fromJson(json_a, ResultBean.class);
    }

    public ResultArrayBean JsonArrayUtil(String json_a) {
        Gson gson = new Gson();
        return gson.fromJson(json_a, ResultArrayBean.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data) {
        // Delivers the result to this fragment, then depth-first to every non-null fragment in its
        // child manager; for example, a request code of 0x10005 is passed on as 5.
        frag.onActivityResult(requestCode & 0xffff, resultCode, data);//requestCode & 0xffff确保请求码小于64K
        List<Fragment> frags = frag.getChildFragmentManager().getFragments();//获取到frag里面的Fragment
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null) {
                    handleResult(f, requestCode, resultCode, data);//递归调用
                }
            }
        }
    }


    public void startRequestTask(String url, Map<String, String> map, FutureCallback<String> futureCallback) {
        // Without a network connection it only shows a toast and returns, so no dialog opens and
        // futureCallback is never called.
        if (!Util.isNetworkConnected(context)) {
            Toast.makeText(context, "请检查网络链接...", Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("数据请求中...");
        progressDialog.setCancelable(false);
        progressDialog.show();


        // Ion's setBodyParameters takes lists of values, so each single value is wrapped: {"ukey":
        // "u1"} becomes {"ukey": ["u1"]}. A null map leaves the parameter map empty.
        Map<String, List<String>> mMap = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                List<String> list = new ArrayList<>();
                list.add(entry.getValue());
                mMap.put(entry.getKey(), list);
            }
        }
        // Sends the parameters as a form body with the saved token in the Authorization header and
        // a 30-second timeout. The reply is decoded as UTF-8, and either the string or the
        // exception goes to futureCallback.
        Ion.with(context)
                .load(url)
                .setTimeout(30000)
                .setHeader("Authorization", Util.getToken(this))
                .setBodyParameters(mMap)
                .asString(Charset.forName("utf-8"))
                .setCallback(futureCallback);
    }

}
