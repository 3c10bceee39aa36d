/*
 * Lets the user type a note and posts it, with the user's uid and the category id from extra "id",
 * to the note-add endpoint. The click handler rejects empty text before publish runs. When the
 * reply's code is "1", the screen returns RESULT_OK and closes so the caller can reload. Any other
 * reply keeps the screen open with the typed text intact.
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.async.ProgressResponseHandler;
import com.android.wxf.sanjian.data.model.BaseModel;
import com.android.wxf.sanjian.data.model.User;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.loopj.android.http.RequestParams;

/**
 * 添加记事：在 extra "id" 所指的分类下发布一条记事
 */
public class PublishNoteActivity extends ToolbarActivity {
    private EditText contentEdt;
    /**
     * Category id, read once in onCreate and sent with every publish.
     */
    private String cateid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_note);
        cateid = getIntent().getStringExtra("id");
        contentEdt = (EditText) findViewById(R.id.note_content);
        findViewById(R.id.note_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After trimming, input of only spaces counts as empty and is never sent.
                String content = contentEdt.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(mContext, "请输入内容");
                    return;
                }
                publish(content);
            }
        });
    }

    private void publish(String content) {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("cateid", cateid);
        params.put("notecontent", content);
        AsyncHttpHelper.post("api/post_noteAdd.ashx", params, new ProgressResponseHandler(this, "正在发布...") {
            @Override
            public void onResponseString(String responseString) {
                // A null parse result does not throw: it falls to the else branch and shows the
                // generic failure toast.
                BaseModel result = GsonUtils.fromJson(responseString, BaseModel.class);
                // Success is the string "1"; writing "1".equals(...) also copes with a null code,
                // which then counts as failure.
                if (result != null && "1".equals(result.code)) {
                    ToastUtil.show(PublishNoteActivity.this, "发布成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.show(PublishNoteActivity.this, result == null ? "发布失败" : result.message);
                }
            }
        });
    }
}
