/*
 * Reads the old password and the new one entered twice, then checks them locally in order: old
 * filled, both new filled, new ones equal. It posts to apiResetPwd with the stored owner's userId
 * and shows a progress message. On code 0 it stores the new password in Remember and on the Owner
 * row, then closes. Any other code shows the server's msg.
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.async.ProgressResponseHandler;
import com.android.wxf.sanjian.data.api.APIs;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.util.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.tumblr.remember.Remember;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码：原密码和两次新密码
 */
public class EditPwdActivity extends ToolbarActivity {
    private EditText oldPwdEdt, newPwdEdt, newPwd2Edt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pwd);
        oldPwdEdt = (EditText) findViewById(R.id.old_pwd);
        newPwdEdt = (EditText) findViewById(R.id.new_pwd);
        newPwd2Edt = (EditText) findViewById(R.id.new_pwd2);
        findViewById(R.id.edit_pwd_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are trimmed, so spaces alone count as empty and leading or
                // trailing spaces are never part of a password.
                String oldPwd = oldPwdEdt.getText().toString().trim();
                String newPwd = newPwdEdt.getText().toString().trim();
                String newPwd2 = newPwd2Edt.getText().toString().trim();
                if (TextUtils.isEmpty(oldPwd)) {
                    ToastUtil.show(mContext, "请输入原密码");
                    return;
                }
                if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(newPwd2)) {
                    ToastUtil.show(mContext, "请输入新密码");
                    return;
                }
                // Compared after trimming, so "abc " and "abc" count as the same.
                if (!newPwd.equals(newPwd2)) {
                    ToastUtil.show(mContext, "两次输入的新密码不一致");
                    return;
                }
                editPwd(oldPwd, newPwd);
            }
        });
    }

    private void editPwd(String oldPwd, final String newPwd) {
        RequestParams params = new RequestParams();
        // The user id comes from the stored Owner, so a user must be logged in to reach this
        // point.
        params.put("id", Owner.getOwnerFromDb().userId);
        params.put("oldPwd", oldPwd);
        params.put("newPwd", newPwd);
        AsyncHttpHelper.post(APIs.apiResetPwd, params, new ProgressResponseHandler(this, "正在提交...") {
            @Override
            public void onResponseString(String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);
                    // optInt yields 0 when "code" is missing or not a number, so such a reply also
                    // takes this branch.
                    if (response.optInt("code") == 0) {
                        // The saved login uses the new password from now on.
                        Remember.putString("password", newPwd);
                        // The Owner row is read again and saved with the new password, so it
                        // agrees with the value in Remember.
                        Owner owner = Owner.getOwnerFromDb();
                        owner.localPwd = newPwd;
                        owner.save();
                        ToastUtil.show(EditPwdActivity.this, "密码修改成功");
                        finish();
                    } else {
                        // optString gives "" when "msg" is missing, so the toast may be blank.
                        ToastUtil.show(EditPwdActivity.this, response.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only logged. No toast appears and the screen
                    // stays open.
                    e.printStackTrace();
                }
            }
        });
    }
}
