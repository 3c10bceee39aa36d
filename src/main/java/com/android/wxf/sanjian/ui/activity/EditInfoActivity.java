/*
 * Edits one owner profile field whose request key comes from the "key" extra. The "title" and
 * "content" extras set the input type and prefill the text. On submit, the trimmed text is posted
 * to the owner edit endpoint with the stored owner's id and tel and the stored room's houseId. A
 * code 0 reply sets RESULT_OK and finishes.
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.async.ProgressResponseHandler;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改非密码类的信息，如：姓名  联系方式
 */
public class EditInfoActivity extends ToolbarActivity {
    private Owner owner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        owner = Owner.getOwnerFromDb();
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");

        final EditText editText = (EditText)findViewById(R.id.edit_info);
        Button commitBut = (Button)findViewById(R.id.commit_but);

        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
        }


        // When the title is the contact-details label, the keyboard switches to phone input.
        if(title.equals("联系方式")){
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        commitBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = editText.getText().toString().trim();
                if(!TextUtils.isEmpty(data)){
                    updateUserData(data);
                }else{
                    ToastUtil.show(mContext,"您还没有输入任何内容...");
                }
            }
        });
    }


    /**
     * With no "key" extra the method returns silently, and no request or message follows.
     */
    private void updateUserData(String data) {
        final String key = getIntent().getStringExtra("key");
        if (TextUtils.isEmpty(key)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("ownerType", "0");//关系
        params.put("roomId", Room.getRoomFromDb().houseId);
        params.put("id", owner.userId);
        params.put("tel", owner.tel);
        // The edited field is put last, so when key is "tel" the new value replaces the stored
        // phone number.
        params.put(key, data);
        AsyncHttpHelper.post("api/v1/owner/edit", params, new ProgressResponseHandler(mContext) {

            @Override
            public void onResponseString(String responseString) {
                if (responseString != null) {
                    Log.e("修改信息===》", responseString);
                }

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    // The server message is shown on success as well as on failure.
                    ToastUtil.show(getActivity(), jsonObject.optString("msg"));

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                }
            }
        });
    }

}
