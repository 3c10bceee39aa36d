/*
 * Runs a phone-number registration screen with an image captcha, an SMS code request and the
 * account sign-up itself. On creation it clears Ion's stored cookies, wires the form, and shows a
 * notice dialog until the user confirms it once, remembered in SharedPreferences. Tapping the
 * captcha image downloads a new picture and saves its Set-Cookie header in the shared `cookie`
 * field, which the SMS request then sends back, tying those two requests together. A successful
 * SMS request starts a 90-step countdown that a Handler drives by re-posting `runnable` every
 * second. The register button validates the form locally before posting the phone and password.
 */
package com.android.wxf.sanjian.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.async.ProgressResponseHandler;
import com.android.wxf.sanjian.data.model.LPXM;
import com.android.wxf.sanjian.ui.view.CommonDialog;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.loopj.android.http.RequestParams;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends ToolbarActivity {
    private EditText mEditPhone, mEditPassword,mEditPassword2, mEditYanzheng, mEditcode;
    private ImageView mImgcode;
    private Button mBtnYanzheng, mBtnRegist;
    /**
     * Holds the Set-Cookie value from the latest captcha response and is sent as the Cookie header
     * by getYanzheng; it is overwritten only when a response carries a non-empty header, so an
     * earlier value survives a response without one.
     */
    private String cookie = "";
    private CheckBox mCheckBox;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        // Empties Ion's cookie store before any request from this screen, so the captcha and SMS
        // calls start a fresh cookie session.
        Ion.getDefault(this).getCookieMiddleware().clear();
        initView();
        // The flag defaults to true, so the notice appears until onPositiveClick stores false;
        // choosing the negative button leaves the flag alone and the notice returns on the next
        // launch.
        SharedPreferences sharedPreferences = getSharedPreferences("isFirst",Context.MODE_PRIVATE);
        boolean isShowDialog = sharedPreferences.getBoolean("isShowDialog",true);
        if (isShowDialog) {
            initDialog();
        }

    }
    private void initDialog() {
        String content = getResources().getString(R.string.dialog_content);
        final CommonDialog dialog = new CommonDialog(this);
        // With both cancel paths off, back and outside taps do nothing, and only the two bottom
        // buttons close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setSingle(true);
        dialog.setTitle(R.string.dialog_title);
        // Html.fromHtml parses the markup in the string resource, and toString keeps only its
        // text, dropping styling.
        dialog.setMessage(Html.fromHtml(content).toString());
        dialog.setOnClickBottomListener(new CommonDialog.OnClickBottomListener(){

            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                SharedPreferences sharedPreferences = getSharedPreferences("isFirst",Context.MODE_PRIVATE);
                // commit writes synchronously, so the flag is stored before this callback returns.
                sharedPreferences.edit().putBoolean("isShowDialog",false).commit();
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
            }
        }).show();
    }
    /**
     * Requests the captcha as a raw stream wrapped in its Response, so the headers can be read
     * next to the body; it runs only from the captcha image's click listener.
     */
    private void initCode() {
        Ion.with(this)
                .load("http://portal.example/api/validatecode.aspx")
                .asInputStream()
                .withResponse()
                .setCallback(new FutureCallback<Response<InputStream>>() {
                    @Override
                    public void onCompleted(Exception e, Response<InputStream> result) {
                        if (e != null) {
                            Toast.makeText(mContext, "网络错误！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Replaces the saved cookie only when the header is present and non-empty.
                        if (!TextUtils.isEmpty(result.getHeaders().getHeaders().get("Set-Cookie")))
                            cookie = result.getHeaders().getHeaders().get("Set-Cookie");
                        InputStream is = result.getResult();
                        // decodeStream returns null for data it cannot decode, and
                        // setImageBitmap(null) then clears the image.
                        Bitmap bm = BitmapFactory.decodeStream(is);
                        mImgcode.setImageBitmap(bm);
                    }
                });
    }
    private void initView() {
        mEditPhone = (EditText) findViewById(R.id.edit_phone);
        mEditPassword = (EditText) findViewById(R.id.edit_password);
        mEditPassword2 = (EditText) findViewById(R.id.edit_password2);
        mEditYanzheng = (EditText) findViewById(R.id.edit_yanzheng);
        mEditcode = (EditText) findViewById(R.id.edit_code);
        mImgcode = (ImageView) findViewById(R.id.img_code);
        mBtnYanzheng = (Button) findViewById(R.id.btn_yanzheng);
        mBtnRegist = (Button) findViewById(R.id.btn_regist);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);
        mImgcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCode();
            }
        });
        TextView textView2 = (TextView) findViewById(R.id.yonghuxieyi2);
        textView2.setText(Html.fromHtml("<font color='#F23030'>《"+getString(R.string.app_name)+"用户注册服务协议》</font>"));
        findViewById(R.id.yonghuxieyi2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, AgreementActivity.class)
                        .putExtra("title", "用户注册服务协议")
                        .putExtra("url", "http://portal.example/api/v1/registration"));
            }
        });
        TextView textView3 = (TextView) findViewById(R.id.yonghuxieyi3);
        textView3.setText(Html.fromHtml("<font color='#F23030'>、《隐私政策》</font>"));
        findViewById(R.id.yonghuxieyi3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, AgreementTwoActivity.class)
                        .putExtra("title", "用户隐私政策")
                        .putExtra("url", "http://portal.example/static/privacypolicy.html"));
            }
        });
        mBtnYanzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String textPhone = mEditPhone.getText().toString();
                // Only the length is checked, so any 11 characters pass; for example,
                // "1380013800a" is accepted here.
                if (TextUtils.isEmpty(textPhone) || textPhone.length() != 11) {
                    Toast.makeText(RegistActivity.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                String codeText = mEditcode.getText().toString();
                if (TextUtils.isEmpty(codeText)) {
                    Toast.makeText(mContext, "请输入右侧图片验证码...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is disabled as soon as the request is queued, so repeated taps send
                // one request; the callback re-enables it when the request fails.
                getYanzheng(codeText);
                mBtnYanzheng.setEnabled(false);
            }
        });
        mBtnRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String textPhone = mEditPhone.getText().toString();
                String textPassword = mEditPassword.getText().toString();
                // The checks run in a fixed order (phone length, password length, matching
                // passwords, agreement box), and the first failure shows its toast and stops the
                // method.
                if (TextUtils.isEmpty(textPhone) || textPhone.length() != 11) {
                    Toast.makeText(RegistActivity.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Bounds are inclusive: 6 and 14 characters pass, 5 and 15 are rejected.
                if (textPassword.length()>14||textPassword.length()<6){
                    Toast.makeText(RegistActivity.this,"请输入6位-14位长度的密码",Toast.LENGTH_SHORT).show();
                    return;
                }
                String textPassword2= mEditPassword2.getText().toString();
                if (!textPassword.equals(textPassword2)){
                    Toast.makeText(RegistActivity.this,"输入的密码不一致...",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!mCheckBox.isChecked()) {
                    Toast.makeText(RegistActivity.this, "请同意并愿意接受《" + getString(R.string.app_name) + "》用户协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                regist(textPhone, textPassword);
            }
        });
    }
    private void regist(String userName,String password) {
        // Disabled so a second tap cannot post twice; the callback re-enables it first thing on
        // every outcome.
        mBtnRegist.setEnabled(false);
        Ion.with(this)
                .load("https://portal.example/api/v1/register")
                .setBodyParameter("username",userName)
                .setBodyParameter("password",password)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        mBtnRegist.setEnabled(true);
                        if (result != null) {
                            // The raw body is logged only when it is non-null, before the error
                            // check.
                            Log.e("注册返回数据===》", result);
                        }
                        if (e != null) {
                            ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                            return;
                        }
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            // Only code 0 counts as success; any other value shows the server's
                            // msg field as a toast.
                            int code = jsonObject.optInt("code");
                            if (code == 0) {
                                new AlertDialog.Builder(RegistActivity.this).setMessage("注册成功，是否跳转到登录页...")
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Closes this screen once the user confirms the
                                                // success dialog.
                                                finish();
                                            }
                                        }).show();
                            } else {
                                ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts the phone number, read again from its field, and the captcha text, sending the saved
     * cookie and allowing 15 seconds before Ion reports a timeout.
     */
    private void getYanzheng(String codeText) {
        Ion.with(RegistActivity.this)
                .load("http://portal.example//api/post_sendSMS.ashx")
                .addHeader("Cookie", cookie)
                .setTimeout(15000)
                .setBodyParameter("tel", mEditPhone.getText().toString())
                .setBodyParameter("code", codeText)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, final String result) {
                        if (e != null) {
                            mBtnYanzheng.setEnabled(true);
                            Toast.makeText(RegistActivity.this, "网络错误!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            JSONObject response = new JSONObject(result);
                            String code = response.optString("code");
                            // Only a non-empty code other than "1" is treated as a rejection; "1"
                            // or an empty or missing code falls through to the success path.
                            if (!TextUtils.isEmpty(code) && !code.equals("1")) {
                                mBtnYanzheng.setEnabled(true);
                                Toast.makeText(RegistActivity.this, response.optString("message"), Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (JSONException e1) {
                            mBtnYanzheng.setEnabled(true);
                            e1.printStackTrace();
                        }
                        Toast.makeText(RegistActivity.this, "短信验证码已发送至您的手机...", Toast.LENGTH_SHORT).show();
                        // Keeps the button disabled and greyed while the countdown runs; the first
                        // tick comes one second later.
                        mBtnYanzheng.setEnabled(false);
                        mBtnYanzheng.setTextColor(Color.GRAY);
                        handler.postDelayed(runnable, 1000);
                    }
                });

    }
    private Handler handler = new Handler();
    /**
     * Seconds shown on the button; runnable decrements it per tick and resets it to 90 when it
     * reaches 0, ready for the next request.
     */
    private int recLen = 90;
    // Counts down once per second on the SMS button, then re-enables it
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Trace: ticks 1 to 90 show "90" down to "1", leaving recLen at 0, so tick 91, about
            // 91 seconds after sending, restores the label, color and enabled state and stops
            // re-posting.
            if (recLen == 0) {
                recLen = 90;
                mBtnYanzheng.setEnabled(true);
                mBtnYanzheng.setText("获取验证码");
                mBtnYanzheng.setTextColor(getResources().getColor(R.color.red3));
                return;
            }
            mBtnYanzheng.setText("" + recLen);
            recLen--;
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Returns null for a null or empty array without calling the decoder; otherwise decodes the
     * whole array, and decodeByteArray itself yields null for data it cannot read.
     */
    public static Bitmap bytes2Bitmap(byte[] bytes) {
        return (bytes != null && bytes.length != 0) ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
    }
    /**
     * Loads a list for the given phone number, shows the xmmc names in a single-choice dialog with
     * the first preselected, and posts the chosen xmid.
     */
    private void xuanzexiaoqu(String textPhone) {
        AsyncHttpHelper.get("api/get_lpxm.ashx?ukey=" + textPhone,null, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {
                final LPXM.LPXMResult lpxmResult = GsonUtils.fromJson(responseString,
                        LPXM.LPXMResult.class);
                String[] strings = new String[lpxmResult.list.size()];
                // A one-element array lets the anonymous click listeners update the chosen id; it
                // starts at entry 0's xmid to match the preselected row.
                final int[] xmid = {lpxmResult.list.get(0).xmid};
                for (int i = 0; i < lpxmResult.list.size(); i++) {
                    strings[i] = lpxmResult.list.get(i).xmmc;
                }
                new AlertDialog.Builder(RegistActivity.this)
                        .setSingleChoiceItems(strings, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each tap replaces the chosen id with the xmid of the tapped row.
                                xmid[0] = lpxmResult.list.get(which).xmid;
                            }
                        })
                        .setCancelable(false)
                        .setTitle("请选择小区")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the phone as uKey, the chosen xmid as a string, and a
                                // fixed roomcode of "0".
                                final RequestParams requestParams = new RequestParams();
                                requestParams.put("uKey", textPhone);
                                requestParams.put("xmid", "" + xmid[0]);
                                requestParams.put("roomcode", "0");
                                AsyncHttpHelper.post("Account/UserUpdate.ashx", requestParams,
                                        new ProgressResponseHandler(RegistActivity.this) {
                                            @Override
                                            public void onResponseString(String responseString) {
                                                JSONObject jsonObject = null;
                                                try {
                                                    jsonObject = new JSONObject(responseString);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // This endpoint signals success with code 1, while
                                                // regist treats 0 as success, and failures here show
                                                // the message field.
                                                if (jsonObject.optInt("code") == 1) {
                                                    new AlertDialog.Builder(RegistActivity.this).setMessage("注册成功，是否跳转到登录页...")
                                                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    finish();
                                                                }
                                                            }).show();
                                                }else{
                                                    Toast.makeText(RegistActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                        })
                        .show();
            }
        });
    }
}
