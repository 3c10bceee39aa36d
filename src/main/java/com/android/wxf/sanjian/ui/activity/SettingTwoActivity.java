/*
 * A settings screen with a push notification switch, an about page, a privacy agreement page and
 * account cancellation. The switch state is kept in the "isOpen" preferences under "isOpenPush",
 * and each change also resumes or stops the push service. Cancelling the account shows a
 * confirmation dialog. After confirmation it posts to the server, and on success it deletes the
 * local user and returns to the login screen a second later.
 */
package com.android.wxf.sanjian.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.async.ProgressResponseHandler;
import com.android.wxf.sanjian.data.model.BaseModel;
import com.android.wxf.sanjian.data.model.User;
import com.android.wxf.sanjian.ui.view.CommonDialog;
import com.android.wxf.sanjian.util.GsonUtils;
import com.loopj.android.http.RequestParams;

public class SettingTwoActivity extends ToolbarActivity {

    public static final String TAG = "SettingTwoActivity";
    @BindView(R.id.setting_push_tb)
    ToggleButton toggleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_two);
        ButterKnife.bind(this);
        SharedPreferences isOpen = getSharedPreferences("isOpen", Context.MODE_PRIVATE);
        // It defaults to false, so the switch starts off until the user has turned it on once.
        boolean isOpenPush = isOpen.getBoolean("isOpenPush", false);
        // The stored state is applied before the listener is attached, so restoring it does not
        // call the push service again at startup.
        toggleButton.setChecked(isOpenPush);
        //设置ToggleButton开关状态监听事件
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    Log.e(TAG, "打开推送");
                    JPushInterface.resumePush(SettingTwoActivity.this.getApplicationContext());
                    // commit() writes synchronously, so the saved value matches the push service
                    // state as soon as this returns.
                    getSharedPreferences("isOpen", Context.MODE_PRIVATE).edit().putBoolean("isOpenPush", true).commit();

                } else {
                    Log.e(TAG, "关闭推送");
                    JPushInterface.stopPush(SettingTwoActivity.this.getApplicationContext());
                    getSharedPreferences("isOpen", Context.MODE_PRIVATE).edit().putBoolean("isOpenPush", false).commit();
                }
            }
        });

    }

    /**
     * ButterKnife routes clicks from the three bound rows here, and the view id decides the
     * action.
     */
    @OnClick({R.id.setting_ysxy_layout, R.id.setting_about_layout, R.id.setting_cancel_layout})
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.setting_cancel_layout:
                initDialog(this);
                break;
            case R.id.setting_about_layout:
                Bundle bundle = new Bundle();
                // The about page receives its url and title in a bundle through goToWithData. The
                // privacy page gets only a title extra.
                bundle.putString("url", "http://portal.example//other/Company.aspx");
                bundle.putString("title","关于我们");
                goToWithData(AboutUsActivity.class, bundle);
                break;
            case R.id.setting_ysxy_layout:
                startActivity(new Intent(mContext, AgreementTwoActivity.class)
                        .putExtra("title", "隐私协议"));
                break;
        }
    }

    private void initDialog(Activity activity) {
        String html = "你将注销该应用中的账号。注意，注销账号后在本应用内你将无法使用此账号，相关身份、账户信息、会员及权益信息、交易记录等信息将被清空，且无法找回\n 点击【确定】代表你已经同意《用户注销协议》";
        final CommonDialog dialog = new CommonDialog(this);
        // The dialog can be closed only with its buttons, so the user must choose explicitly.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setSingle(false);
        dialog.setTitle("注销账户");
        dialog.setMessage(Html.fromHtml(html).toString());
        dialog.setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                // The dialog is dismissed before the request, so the progress indicator from
                // ProgressResponseHandler is not hidden behind it.
                dialog.dismiss();
                updateUserData();
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
            }
        }).show();
    }
    /**
     * 修改用户信息
     */
    private void updateUserData() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("ukey", User.getUserFromDb().uid);
        // resetStatus is sent as the literal "2" together with the user's uid. If the server reply
        // is not valid, its message is shown and the local account is kept.
        requestParams.put("resetStatus", "2");
        AsyncHttpHelper.post("Account/UserUpdate.ashx", requestParams, new ProgressResponseHandler(mContext) {
            @Override
            public void onResponseString(String responseString) {
                BaseModel baseModel = GsonUtils.fromJson(responseString, BaseModel.class);
                if (baseModel != null) {
                    if (!baseModel.isValid()) {
                        Toast.makeText(mContext, baseModel.message + "", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, "账号注销", Toast.LENGTH_LONG).show();
                        // The local user is deleted at once, but the screen change waits 1000 ms
                        // so that the toast can be read first.
                        User.deleteUser();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(mContext, LoginActivity.class);
                                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
                                // LoginActivity in the task. finish() then closes this screen as
                                // well.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

}
