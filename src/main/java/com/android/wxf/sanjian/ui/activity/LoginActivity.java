/*
 * Logs in in two steps. The first request trades phone and password for a token, and the second
 * uses that token to fetch the owner profile. On success it replaces the stored Owner and User
 * rows, sets isLogin, opens HomeActivity and closes itself. The login button stays disabled while
 * requests run. Every failure path goes through loginFailed, which closes the dialog and enables
 * the button again.
 */
package com.android.wxf.sanjian.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.data.model.User;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.LoadingDialogUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.android.wxf.sanjian.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.tumblr.remember.Remember;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private EditText mPhoneEdit;
    private EditText mPasswordEdit;
    private Button mLoginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        mPhoneEdit = (EditText) findViewById(R.id.login_phone);
        mPasswordEdit = (EditText) findViewById(R.id.login_password);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = mPhoneEdit.getText().toString().trim();
                // Only the phone number is trimmed, so spaces count as part of the password.
                String password = mPasswordEdit.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    ToastUtil.show(mContext, "请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(mContext, "请输入密码");
                    return;
                }
                // Checked before the button is disabled, so going offline leaves the screen
                // usable.
                if (!Utils.getNetState(mContext)) {
                    ToastUtil.show(mContext, R.string.please_check_web);
                    return;
                }
                login(username, password);
            }
        });
        findViewById(R.id.login_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "注册");
                goToWithData(RegistActivity.class, bundle);
            }
        });
    }

    //登录
    private void login(final String username, final String password) {
        // Blocks repeat taps. Only loginFailed enables the button again; on success the screen
        // finishes.
        mLoginBtn.setEnabled(false);
        // Kept in the inherited field so loginFailed and the success path can both close it.
        loadingDialog = LoadingDialogUtils.createLoadingDialog(mContext, "登录中...");
        // Credentials travel as URL query parameters and the reply is read as a string.
        Ion.with(this)
                .load("https://service.example/api/v1/login")
                .addQuery("username", username)
                .addQuery("password", password)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            loginFailed(getString(R.string.temporarily_no_data));
                            return;
                        }
                        // An unparsable reply gives the same generic message as a network error.
                        Login loginResult = GsonUtils.fromJson(result, Login.class);
                        if (loginResult == null) {
                            loginFailed(getString(R.string.temporarily_no_data));
                        } else if (loginResult.code == 0) {
                            // Credentials are saved as soon as step one succeeds. A failure in
                            // step two leaves them stored.
                            Remember.putString("username", username);
                            Remember.putString("password", password);
                            getOwnerInfo(loginResult.data, password);
                        } else {
                            loginFailed(loginResult.msg);
                        }
                    }
                });
    }

    //获取业主信息
    private void getOwnerInfo(final String token, final String password) {
        Ion.with(this)
                .load("https://service.example/api/v1/owner/find")
                .setHeader("Authorization", token)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Logged before the error check, whenever a body arrived.
                        if (result != null) {
                            Log.e("获取业主信息===》", result);
                        }
                        if (e != null) {
                            loginFailed(getString(R.string.temporarily_no_data));
                            return;
                        }
                        try {
                            JSONObject response = new JSONObject(result);
                            // optInt gives 0 when "code" is missing, so such a reply counts as
                            // success here.
                            if (response.optInt("code") != 0) {
                                loginFailed(response.optString("msg"));
                                return;
                            }
                            JSONObject jsonObject = response.optJSONObject("data");
                            // The previous owner record is removed before the new one is built and
                            // saved.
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
                            // optDouble gives NaN, not 0, when advMoney is missing or not a
                            // number.
                            owner.advMoney = jsonObject.optDouble("advMoney");
                            owner.doorCard = jsonObject.optString("doorCard");
                            owner.identityCard = jsonObject.optString("identityCard");
                            // AsyncHttpHelper and BaseActivity read this stored token for their
                            // Authorization header.
                            owner.token = token;
                            owner.localPwd = password;
                            owner.save();
                            // Runs after owner.save, so the User row copies values already stored.
                            saveUser(owner);
                            // Set only after both rows are saved.
                            Remember.putBoolean("isLogin", true);

                            LoadingDialogUtils.closeDialog(loadingDialog);
                            startActivity(new Intent(mContext, HomeActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
                            // Passes false so the open animation set just above is not replaced by
                            // the close one.
                            finish(false);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            // Malformed JSON gets the same generic message, so the button comes
                            // back.
                            loginFailed(getString(R.string.temporarily_no_data));
                        }
                    }
                });
    }

    /**
     * The older screens read the user from the User table (uid, xmid), so it mirrors the owner.
     */
    private void saveUser(Owner owner) {
        // The old row is removed and fields are copied across under other names: areaId to xmid,
        // integral to Score, realname to name.
        User.deleteUser();
        User user = new User();
        user.uid = owner.userId;
        user.tel = owner.tel;
        user.name = owner.realname;
        user.xmid = owner.areaId;
        user.Score = owner.integral;
        user.localPwd = owner.localPwd;
        user.save();
    }

    /**
     * Every failure path ends here, so the dialog closes, the button works again and msg is shown.
     */
    private void loginFailed(String msg) {
        LoadingDialogUtils.closeDialog(loadingDialog);
        mLoginBtn.setEnabled(true);
        ToastUtil.show(mContext, msg);
    }

    /**
     * 登录接口返回, data 为 token
     */
    public static class Login {
        /**
         * code 0 means success and msg explains a failure. The fields are package-private and are
         * filled by GsonUtils.fromJson.
         */
        int code;
        String msg;
        String data;
    }
}
