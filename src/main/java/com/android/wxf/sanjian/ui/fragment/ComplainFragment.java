/*
 * Collects a complaint or suggestion from the resident, posts its type, title and content together
 * with owner and room details read from the local database, and then uploads each selected photo
 * against the record id the server returns. initViews, run from onActivityCreated, wires a type
 * picker, two text watchers that tint the commit button, and a commit click that validates the
 * form and calls uploadDataFromNet. The photo uploads send one request per path and share
 * photoCount and threadCount to spot the last success, at which point clearData resets the form.
 * The host activity must be a ComplainActivity, whose tab fields are switched as soon as the text
 * record is saved.
 */
package com.android.wxf.sanjian.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.android.wxf.sanjian.async.ProgressResponseHandler;
import com.android.wxf.sanjian.data.model.BaseModel;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.ui.activity.ComplainActivity;
import com.android.wxf.sanjian.util.ImageCompressUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import me.nereo.multi_image_selector.MainFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplainFragment extends MainFragment {

    private static final String TAG = "ComplainFragment";

    private ComplainActivity complainActivity;
    private EditText mTitleEdit;
    private EditText mContentEdit;
    private TextView mTypeTev;
    /**
     * Loaded in initViews and read by uploadDataFromNet, so a stored owner and room must exist
     * before the commit button is pressed.
     */
    private Owner owner;
    private Room room;
    /**
     * Holds "0" or "1", the index chosen in the type dialog; it stays null until the dialog is
     * used.
     */
    private String caaType;
    private Button mButton;
    /**
     * Index of the last selected photo (selection size minus one); the upload callbacks compare
     * threadCount against it.
     */
    private int photoCount;
    /**
     * Number of successful photo uploads counted so far in the current batch; reset to 0 before
     * each batch starts.
     */
    private int threadCount = 0;
    /**
     * Flags set to 1 while the title (first) or content (second) field is non-empty, and to 0
     * otherwise.
     */
    private int mBtnCount1 = 0;
    private int mBtnCount2 = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_complain, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    @Override
    public void onAttach(Activity activity) {
        // Assigned before super so the cast fails at attach time, with a ClassCastException, if
        // the host is not a ComplainActivity.
        complainActivity = (ComplainActivity) activity;
        super.onAttach(activity);
    }

    private void initViews() {
        owner = Owner.getOwnerFromDb();
        room = Room.getRoomFromDb();

        mButton = (Button)(getView().findViewById(R.id.commit));
        mTypeTev = (TextView) (getView().findViewById(R.id.type));
        mTitleEdit = (EditText) (getView().findViewById(R.id.title));
        mContentEdit = (EditText) (getView().findViewById(R.id.content));

        mTypeTev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String [] arr = {"投诉", "建议"};

                new AlertDialog.Builder(getActivity())
                        .setTitle("选择类型:")
                        .setItems(arr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mTypeTev.setText(arr[which]);
                                mTitleEdit.setHint(arr[which] + "标题");
                                mContentEdit.setHint(arr[which] + "内容...");
                                // The chosen array index becomes the sent type: "投诉" gives "0" and
                                // "建议" gives "1".
                                caaType = String.valueOf(which);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
            }
        });

        mTitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher updates only its own flag and then checks both, so the button is
                // tinted as active only while title and content are both non-empty.
                if (s.length() > 0) {
                    mBtnCount1 = 1 ;
                } else {
                    mBtnCount1 = 0;
                }

                if (mBtnCount1 == 1 && mBtnCount2 == 1) {
                    mButton.setBackgroundResource(R.drawable.btn_login);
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
                    mBtnCount2 = 1 ;
                } else {
                    mBtnCount2 = 0;
                }

                if (mBtnCount1 == 1 && mBtnCount2 == 1) {
                    mButton.setBackgroundResource(R.drawable.btn_login);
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

                // Only logs the selected paths; the upload itself happens after the server saves
                // the text record.
                for (int i = 0; i < mSelectPath.size(); i++) {
                    String path = mSelectPath.get(i); //图片路径
                    Log.d(TAG, "path=" + path);
                }

                // The tint is cosmetic: the button stays clickable, so the empty checks here are
                // what actually block submission.
                if (TextUtils.isEmpty(mTypeTev.getText().toString())
                        || TextUtils.isEmpty(mTitleEdit.getText().toString())
                        || TextUtils.isEmpty(mContentEdit.getText().toString())) {
                    Toast.makeText(getActivity(), "类型、标题或者内容不能为空...", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    uploadDataFromNet();
                }

            }
        });
    }

    private void uploadDataFromNet() {

        String title = mTitleEdit.getText().toString();
        String content = mContentEdit.getText().toString();

        RequestParams params = new RequestParams();
        params.put("caaTitle", title);
        params.put("caaContent", content);
        params.put("caaType", caaType);

        // Every new record is sent with status "0".
        params.put("caaStatus", "0");
        params.put("ownerId", owner.userId);
        params.put("ownerName", owner.realname);
        params.put("ownerTel", owner.tel);
        // Builds the address by plain concatenation, e.g. area "A", floor "3", unit "2", house
        // "101" gives "A32-101".
        params.put("ownerAddr", room.areaName + room.floorName + room.unitName + "-" + room.houseName);
        params.put("areaId", room.areaId);
        params.put("areaName", room.areaName);
        AsyncHttpHelper.post("api/v1/caa/save", params, new ProgressResponseHandler(getActivity(), "正在提交..") {
            @Override
            public void onResponseString(String responseString) {
                // An empty reply shows a notice and leaves the form and selection untouched.
                if (TextUtils.isEmpty(responseString)) {
                    ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                    return;
                }

                Log.e("提交投诉建议===》", responseString);

                try {
                    JSONObject response = new JSONObject(responseString);
                    int code = response.optInt("code");
                    if (code == 0) {
                        // Switches the host to its list tab as soon as the text record is saved,
                        // before any photo upload finishes.
                        complainActivity.mCurrentPosition = 1;
                        complainActivity.mComplainBut.setTextColor(getResources().getColor(R.color.gray1));
                        complainActivity.mComplainListBut.setTextColor(getResources().getColor(R.color.red2));
                        complainActivity.addFragment(1);

                        // The record id from "data" is sent as "id" with each photo so the server
                        // attaches them to this record.
                        String targetid = response.optString("data");
                        int size = mSelectPath.size();
                        // With no photos there is nothing to wait for, so the form is cleared and
                        // success shown at once.
                        if (size == 0) {
                            clearData();
                            ToastUtil.show(getActivity(), "发送成功...");
                            return;
                        } else {

                            // For three photos photoCount is 2; successive successes move
                            // threadCount 0→1→2, and the third success finds 2 == 2 and clears the
                            // form.
                            photoCount = size - 1;
                            threadCount = 0;

                            // When isYuantu is set the selected paths are uploaded as they are;
                            // otherwise each goes through ImageCompressUtils.getFile and the
                            // returned file's path is uploaded.
                            if (isYuantu) {
                                for (int i = 0; i < mSelectPath.size(); i++) {
                                    String filePath = mSelectPath.get(i);

                                    uploadFiles(targetid, filePath);
                                }
                            } else {
                                for (int i = 0; i < mSelectPath.size(); i++) {
                                    String filePath = mSelectPath.get(i);
                                    File file = ImageCompressUtils.getFile(getActivity(), filePath);
                                    String path = file.getAbsolutePath();

                                    uploadFiles(targetid, path);
                                }
                            }
                        }
                    } else {
                        // A non-zero code shows the server's "msg" and starts no photo upload.
                        ToastUtil.show(getActivity(), response.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts one photo as a multipart file field with the record id; its callback takes part in the
     * shared success count.
     */
    private void uploadFiles(String targetid, String filePath) {
        RequestParams params = new RequestParams();
        params.put("id", targetid);
        try {
            // If the file is missing the method returns without a request, so this photo is never
            // counted and the completion branch is not reached for the batch.
            params.put("file", new File(filePath), "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        // A repeatable entity lets the client resend the body, and disabling the JSON streamer
        // keeps the request a regular multipart form.
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);

        AsyncHttpHelper.post("api/v1/caa/upload", params, new ProgressResponseHandler(getActivity(), "正在提交..") {
            @Override
            public void onResponseString(String responseString) {
                if (responseString != null) {
                    Log.e("投诉建议上传图片===》", responseString);
                }

                try {
                    JSONObject response = new JSONObject(responseString);
                    int code = response.optInt("code");
                    if (code == 0) {
                        // Only the response that finds threadCount already equal to photoCount
                        // clears the form; every earlier success just increments.
                        if (threadCount == photoCount) {
                            clearData();
                            ToastUtil.show(getActivity(), "发送成功...");
                        } else {
                            threadCount++;
                        }

                        Log.d(TAG, "count=" + threadCount);

                    } else {
                        // A failed upload shows the server message and does not increment
                        // threadCount.
                        ToastUtil.show(getActivity(), response.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Setting the texts to "" fires both watchers, which reset their flags to 0 and grey out the
     * button again.
     */
    private void clearData() {
        mTypeTev.setText("");
        mTitleEdit.setText("");
        mContentEdit.setText("");

        // Clearing the selected paths and re-feeding the grid adapter removes the thumbnails from
        // screen.
        mSelectPath.clear();
        mainGridAdapter.setData(toImages(mSelectPath));
        mainGridAdapter.notifyDataSetChanged();
    }

    /**
     * Plain holder for a type entry; the nested TypeResult lets Gson map a "result" array onto a
     * list of Type.
     */
    public class Type {

        public String id;
        public String title;
        public String name;

        public class TypeResult extends BaseModel {
            @SerializedName("result")
            public List<Type> list;
        }
    }
}
