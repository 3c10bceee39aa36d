/*
 * Splash screen that waits TIME milliseconds and then routes by the stored isLogin flag. initView
 * reads the saved username, password and isLogin and posts one delayed message, which mHandler
 * sends to goLogin or goMain. goMain checks the network and the saved credentials, then login
 * calls the login endpoint; on code 0, getOwnerInfo fetches the owner with the returned token,
 * replaces the stored Owner and opens HomeActivity. Every failure along this chain falls back to
 * goLogin, which opens LoginActivity and finishes this screen.
 */
package com.android.wxf.sanjian.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.android.wxf.sanjian.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.tumblr.remember.Remember;

import org.json.JSONException;
import org.json.JSONObject;

public class StartPageActivity extends BaseActivity {

    /**
     * GO_LOGIN and GO_MAIN are the message codes handled by mHandler; TIME is the delay in
     * milliseconds (1500, i.e. 1.5 seconds).
     */
    private static final int GO_LOGIN = 1000;
    private static final int GO_MAIN = 1001;
    private static final int TIME = 1500;
    private boolean isLogin;
    private String username;
    private String password;
    /**
     * Created on the main thread, so the delayed messages run goLogin and goMain there; any other
     * message code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_LOGIN:
                    goLogin();
                    break;
                case GO_MAIN:
                    goMain();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        initView();
    }

    private void initView() {
        username = Remember.getString("username", "");
        password = Remember.getString("password", "");
        // isLogin defaults to false, so with no stored flag the user always lands on the login
        // screen after the delay.
        isLogin = Remember.getBoolean("isLogin", false);
        if (!isLogin) {
            mHandler.sendEmptyMessageDelayed(GO_LOGIN, TIME);
        } else {
            mHandler.sendEmptyMessageDelayed(GO_MAIN, TIME);
        }
    }

    private void goLogin() {
        goToWithNoData(LoginActivity.class);
        finish(false);
    }

    private void goMain() {
        // Without a network connection the alert is shown and the login screen opens at once,
        // without attempting a request.
        if (!Utils.getNetState(this)) {
            Utils.showAlert(this, getString(R.string.please_check_web));
            goLogin();
            return;
        }
        // Missing credentials skip the request and go straight to manual login.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            goLogin();
        } else {
            login(username, password);
        }
    }

    //登录
    private void login(String username, String password) {
        Ion.with(this)
                .load("https://service.example/api/v1/login")
                .addQuery("username", username)
                .addQuery("password", password)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            goLogin();
                            ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                            return;
                        }
                        // A null parse result falls through to the else branch below, which
                        // returns to login with a generic message.
                        LoginActivity.Login loginResult = GsonUtils.fromJson(result, LoginActivity.Login.class);
                        if (loginResult != null) {
                            switch (loginResult.code) {
                                case 0:
                                    //登录成功
                                    Remember.putString("username", username);
                                    Remember.putString("password", password);
                                    getOwnerInfo(loginResult.data);
                                    break;
                                default:
                                    goLogin();
                                    ToastUtil.show(getActivity(), loginResult.msg);
                                    break;
                            }
                        } else {
                            goLogin();
                            ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                        }
                    }
                });
    }

    //获取业主信息
    private void getOwnerInfo(final String token) {
        // The token is sent as the Authorization header and is also stored on the saved Owner.
        Ion.with(this)
                .load("https://service.example/api/v1/owner/find")
                .setHeader("Authorization", token)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result != null) {
                            Log.e("获取业主信息===》", result);
                        }
                        if (e != null) {
                            goLogin();
                            ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                            return;
                        }
                        try {
                            JSONObject response = new JSONObject(result);
                            int code = response.optInt("code");
                            if (code == 0) {
                                JSONObject jsonObject = response.optJSONObject("data");
                                // The existing owner data is deleted before the new Owner is
                                // filled in and saved.
                                Owner.deleteOwner();
                                Owner owner = new Owner();
                                owner.userId = jsonObject.optString("id");
                                owner.integral = jsonObject.optString("integral");
                                owner.areaId = jsonObject.optString("areaId");
                                owner.avatar = jsonObject.optString("avatar");
                                owner.email = jsonObject.optString("email");
                                owner.gender = jsonObject.optString("gender");
                                owner.realname = jsonObject.optString("realname");
                                owner.tel = jsonObject.optString("tel");
                                owner.username = jsonObject.optString("username");
                                // optDouble yields NaN when "advMoney" is absent, while the
                                // optString fields fall back to an empty string.
                                owner.advMoney = jsonObject.optDouble("advMoney");
                                owner.doorCard = jsonObject.optString("doorCard");
                                owner.identityCard = jsonObject.optString("identityCard");
                                owner.token = token;
                                // Stores the saved password that login sent, not anything returned
                                // by the server.
                                owner.localPwd = password;
                                owner.save();
                                // FLAG_ACTIVITY_CLEAR_TOP, together with finish, keeps this splash
                                // screen from staying under HomeActivity.
                                startActivity(new Intent(mContext, HomeActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
                                finish(false);
                            } else {
                                goLogin();
                                ToastUtil.show(getActivity(), response.optString("msg"));
                            }
                        } catch (JSONException e1) {
                            // A malformed body returns to login without a toast; only the stack
                            // trace is printed.
                            goLogin();
                            e1.printStackTrace();
                        }
                    }
                });
    }


}
