/*
 * Collects a title and a body, posts them as a new board entry, then uploads the selected images
 * against the id the server returns. Two text watchers keep a pair of flags that recolour the
 * submit button. The click handler checks both fields again before calling uploadDataFromNet. That
 * call's success response gives the target id and starts one uploadFiles request per path in the
 * inherited mSelectPath. The shared threadCount and photoCount pair decides which upload response
 * shows the single success toast.
 */
package com.android.wxf.sanjian.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.async.HandyResponseHandler;
import com.android.wxf.sanjian.async.ProgressResponseHandler;
import com.android.wxf.sanjian.data.PreferenceManager;
import com.android.wxf.sanjian.data.model.BaseModel;
import com.android.wxf.sanjian.data.model.User;
import com.android.wxf.sanjian.ui.activity.PraiseActivity;
import com.android.wxf.sanjian.util.ImageCompressUtils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import me.nereo.multi_image_selector.MainFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PraiseFragment extends MainFragment {
    private static final String TAG = "ComplainFragment";
    /**
     * These request codes are public; onActivityResult in this class passes every result straight
     * to the parent class without reading them.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 1000;
    public static final int REQUEST_CODE_ATTACH_PICTURE = 2000;

    private EditText mTitleEdit;
    private EditText mContentEdit;
    private Button mButton;
    private TextView mTypeTev;
    /**
     * Choices for the type picker; the dialog only opens when this holds at least one entry,
     * otherwise a toast is shown.
     */
    private List<Type> mTypeList;
    /**
     * Index into mTypeList of the last picked type; it stays 0 until the user picks from the
     * dialog.
     */
    private int mCurrentPosition;
    /**
     * Number of successful image uploads counted in the current batch; reset to 0 before each
     * batch and compared against photoCount.
     */
    private int threadCount = 0;
    /**
     * Index of the last image in the batch, i.e. the image count minus one. With 3 images it is 2:
     * the first two successes raise threadCount to 1 and then 2, so the third success shows the
     * toast.
     */
    private int photoCount;
    /**
     * Set in onAttach; the cast there means attaching to any host other than a PraiseActivity
     * throws ClassCastException.
     */
    PraiseActivity praiseActivity;
    /**
     * 1 while the title field is non-empty; mBtnCount2 does the same for the content field, and
     * the button takes the primary colour only when both are 1.
     */
    private int mBtnCount1 = 0;
    private int mBtnCount2 = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_praise, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        praiseActivity = (PraiseActivity) activity;
        super.onAttach(activity);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews relies on getView(), which is only non-null once onCreateView has returned the
        // inflated layout.
        initViews();
    }

    private void initViews() {
        mButton = (Button) getView().findViewById(R.id.commit);
        mTypeTev = (TextView) getView().findViewById(R.id.type);
        mTitleEdit = (EditText) getView().findViewById(R.id.title);
        mContentEdit = (EditText) getView().findViewById(R.id.content);

        mTypeTev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTypeList != null && mTypeList.size() != 0) {
                    // AlertDialog.setItems takes an array, so the names are copied in list order;
                    // position which in arr then matches the same index in mTypeList.
                    final String[] arr = new String[mTypeList.size()];
                    for (int i = 0; i < mTypeList.size(); i++) {
                        arr[i] = mTypeList.get(i).name;
                    }
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("选择类型:").setItems(arr, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mTypeTev.setText(arr[which]);
                            mCurrentPosition = which;
                        }
                    }).setNegativeButton("",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    alertDialog.show();
                } else {
                    Toast.makeText(getActivity(), "未获取到类型...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mTitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This only changes the colour, not whether the button can be clicked, so the
                // click handler repeats the emptiness check.
                if (s.length() > 0) {
                    mBtnCount1 = 1;
                } else {
                    mBtnCount1 = 0;
                }
                if (mBtnCount1 == 1 && mBtnCount2 == 1) {
                    mButton.setBackgroundResource(R.color.colorPrimary);
                } else {
                    mButton.setBackgroundResource(R.color.light_gray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mBtnCount2 = 1;
                } else {
                    mBtnCount2 = 0;
                }
                if (mBtnCount1 == 1 && mBtnCount2 == 1) {
                    mButton.setBackgroundResource(R.color.colorPrimary);
                } else {
                    mButton.setBackgroundResource(R.color.light_gray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < mSelectPath.size(); i++) {
                    String path = mSelectPath.get(i);
                    Log.d(TAG, "path=" + path);
                }

                // TextUtils.isEmpty is true only for null or zero length, so text that is all
                // spaces still passes and is submitted.
                if (!TextUtils.isEmpty(mTitleEdit.getText().toString()) && !TextUtils.isEmpty(mContentEdit.getText().toString()))
                    uploadDataFromNet();
                else
                    Toast.makeText(getActivity(), "标题或者内容不能为空...", Toast.LENGTH_SHORT).show();

            }
        });
    }


    private void uploadDataFromNet() {
        String title = mTitleEdit.getText().toString();
        String content = mContentEdit.getText().toString();
        RequestParams params = new RequestParams();
        // Both requests identify the caller by the stored user's uid as ukey and the saved xmid.
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("bordid", "2015d357-c7ce-4804-81a1-12967b4147b8");
        params.put("title", title);
        params.put("content", content);
        AsyncHttpHelper.post("api/post_linqbbs_add.ashx", params, new ProgressResponseHandler(getActivity(), "正在提交..") {
            @Override
            public void onResponseString(String responseString) {

                // An empty body returns without any toast, so the user gets no result message.
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }

                try {

                    JSONObject response = new JSONObject(responseString);

                    // optString gives "" for a missing code, so no exception occurs; any value
                    // other than "1" shows the server's message instead.
                    if (response.optString("code").equals("1")) {

                        String targetid = "";

                        JSONArray jsonArray;
                        // getJSONArray throws when result is missing; the catch below then only
                        // logs the error, and no images are sent.
                        jsonArray = response.getJSONArray("result");

                        // Only the last element's targetid is kept: for
                        // [{targetid:"a"},{targetid:"b"}] every image is attached to "b", and an
                        // empty array leaves it as "".
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            targetid = jsonObject.optString("targetid");
                        }

                        int size = mSelectPath.size();

                        // With no images selected, the post alone counts as success and the toast
                        // is shown here.
                        if (size == 0) {
                            Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            photoCount = size - 1;
                            threadCount = 0;
                            // isYuantu comes from MainFragment; when true the original files are
                            // sent, otherwise each path is swapped for the file
                            // ImageCompressUtils.getFile returns.
                            if (isYuantu) {
                                for (int i = 0; i < mSelectPath.size(); i++) {
                                    String filePath = mSelectPath.get(i);
                                    // Requests are started back to back without waiting, and each
                                    // response updates the shared counter on its own.
                                    uploadFiles(targetid, filePath);
                                }
                            } else {
                                for (int i = 0; i < mSelectPath.size(); i++) {
                                    String filePath = mSelectPath.get(i);
                                    String path = ImageCompressUtils.getFile(getActivity(), filePath).getAbsolutePath();
                                    uploadFiles(targetid, path);
                                }
                            }
                        }

                    } else {
                        String message = response.optString("message");
                        Toast.makeText(getActivity(), message + "", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends one image as the multipart field LinqBbsImg, tied to the post by targetid. If the file
     * is missing, the error is logged and the method returns without sending or counting anything.
     */
    private void uploadFiles(String taskid, String filePath) {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("targetid", taskid);
        try {
            params.put("LinqBbsImg", new File(filePath), "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // loopj: a repeatable entity can be resent on retry, and turning off the JSON streamer
        // keeps the body multipart so the file part is sent.
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);
        AsyncHttpHelper.post("Account/UserUpload.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                try {
                    JSONObject response = new JSONObject(responseString);

                    if (response.optString("code").equals("1")) {

                        // Only the response that arrives when the count already equals photoCount
                        // shows the toast; earlier successes just increment the count.
                        if (threadCount == photoCount) {
                            Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_LONG).show();
                        } else {
                            threadCount++;
                        }
                        Log.d(TAG, "count=" + threadCount);

                    } else {
                        // A failed upload shows the server message and leaves threadCount
                        // unchanged.
                        String message = response.optString("message");
                        Toast.makeText(getActivity(), message + "", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Plain holder for a selectable type. The nested TypeResult maps the JSON "result" array onto
     * list through Gson's SerializedName, on top of whatever BaseModel carries.
     */
    public class Type {
        public String id;
        public String name;
        public String title;

        public class TypeResult extends BaseModel {
            @SerializedName("result")
            public List<Type> list;
        }
    }
}
