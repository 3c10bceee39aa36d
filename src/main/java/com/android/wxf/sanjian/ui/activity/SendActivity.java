/*
 * Lets the user write a post with a title, body, one board tag and at most one picture, then sends
 * it to the server as a multipart form. On start it loads the list of boards, and the first one
 * becomes the default tag; a dialog lets the user pick another. The grid cell after the last
 * picture opens the image selector, and its result fills mSelectPath and mImagePath; the grid's
 * delete callback shrinks them again. mCurrentPosition, mTypeList, mImagePath and isYuantu are
 * shared state that uploadData reads when the submit button is tapped.
 */
package com.android.wxf.sanjian.ui.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.async.ProgressResponseHandler;
import com.android.wxf.sanjian.data.model.Type;
import com.android.wxf.sanjian.data.model.User;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.ImageCompressUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import me.nereo.multi_image_selector.adapter.MainGridAdapter2;
import me.nereo.multi_image_selector.bean.Image;

import org.json.JSONException;
import org.json.JSONObject;

public class SendActivity extends ToolbarActivity implements MainGridAdapter2.Callback{

    /**
     * Request code that onActivityResult checks to pick out the image selector's result from other
     * results.
     */
    private static final int REQUEST_IMAGE = 2;
    public static final int RESULT_OK = -1;
    private View mTagLayout;
    MainGridAdapter2 mainGridAdapter2;
    private GridView mGridView;
    /**
     * Paths of the chosen pictures, in selector order. It is replaced whole by each selector
     * result, and the grid is always rebuilt from it.
     */
    public ArrayList<String> mSelectPath = new ArrayList<String>();
    private List<Type> mTypeList;
    private TextView mTagText;
    private EditText mContentEdit;
    /**
     * Set from the selector's "YUANTU" extra. When true, the untouched file is uploaded; when
     * false, a compressed copy is uploaded.
     */
    public boolean isYuantu;
    private EditText mTitleEdit;
    private Button mSubmitBut;
    /**
     * First entry of mSelectPath, or null once every picture is removed. Only this one path is
     * uploaded.
     */
    private String mImagePath;
    private Uri mUri;
    private ProgressDialog mProgressDialog;
    /**
     * Index into mTypeList of the chosen board. It stays 0 until the list loads or the user picks
     * from the dialog.
     */
    private int mCurrentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        // Created before any request so that the upload handler's onStart can show it and the
        // finish callbacks can cancel it.
        mProgressDialog = new ProgressDialog(mContext);
        findViews();
        initData();
    }

    private void findViews() {
        mSubmitBut = (Button) findViewById(R.id.submit);
        mTagLayout = (View) findViewById(R.id.tag_layout);
        mContentEdit = (EditText) findViewById(R.id.content);
        mTitleEdit = (EditText) findViewById(R.id.title);
        mTagText = (TextView) findViewById(R.id.tag_text);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mGridView = (GridView) findViewById(R.id.fragment_main_gridview);
        // This activity is passed both as context and as the Callback, so callbackDelete is called
        // when a picture is removed in the grid.
        mainGridAdapter2 = new MainGridAdapter2(this, this);
        mGridView.setAdapter(mainGridAdapter2);
        mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                // size the grid items so the columns fill the row with even spacing
                int width = mGridView.getWidth();
                int height = mGridView.getHeight();
                int desireSize = getResources().getDimensionPixelOffset(R.dimen.image_size);
                // Worked example: a width of 1080 px and an image_size of 300 px give 3 columns. A
                // space_size of 10 px then gives (1080 - 2*10) / 3 = 353 px per item.
                int numCount = width / desireSize;
                int columnSpace = getResources().getDimensionPixelOffset(
                        R.dimen.space_size);
                int columnWidth = (width - columnSpace * (numCount - 1)) / numCount;
                mainGridAdapter2.setItemSize(columnWidth);
                // The listener removes itself after the first layout, so the item size is computed
                // only once. The removal method was renamed at API 16, so the call is chosen by
                // SDK level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mGridView.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                } else {
                    mGridView.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                }
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap on the position just past the last chosen path opens the selector.
                // Taps on picture cells are ignored here.
                if (position == mSelectPath.size()) {
                    Intent intent = new Intent(SendActivity.this,
                            MultiImageSelectorActivity.class);
                    // 是否显示拍摄图片
                    intent.putExtra("show_camera",
                            true);
                    // 最大可选择图片数量
                    intent.putExtra(
                            "max_select_count", 1);
                    // 选择模式
                    intent.putExtra(
                            "select_count_mode",
                            1);
                    // 默认选择
                    if (mSelectPath != null && mSelectPath.size() > 0) {
                        // The current paths are passed back so that the selector opens with them
                        // already ticked.
                        intent.putExtra(
                                "default_list",
                                mSelectPath);
                    }
                    startActivityForResult(intent, REQUEST_IMAGE);
                }
            }
        });
        mSubmitBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadData();
            }
        });
        mTagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }

    private void initData() {
        // Fetches the board list, and a progress indicator is shown by ProgressResponseHandler. If
        // the response cannot be parsed, nothing changes and the tag text keeps its layout
        // default.
        AsyncHttpHelper.get("api/get_linqbbstype.ashx", null, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {
                Type.TypeResult typeResult = GsonUtils.fromJson(responseString, Type.TypeResult.class);
                if (typeResult != null) {
                    if (!typeResult.isValid()) {
                        Toast.makeText(SendActivity.this, typeResult.message, Toast.LENGTH_LONG).show();
                    } else {
                        mTypeList = typeResult.list;
                        // An empty list leaves mTypeList set but the tag text unchanged.
                        // uploadData then sends an empty bordid.
                        if (mTypeList != null && mTypeList.size() > 0) {
                            mTagText.setText(mTypeList.get(0).title);
                            mCurrentPosition = 0;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            // A cancelled selector leaves the previous selection as it was.
            if (resultCode == RESULT_OK) {
                isYuantu = data.getBooleanExtra("YUANTU", false);
                mSelectPath = data.getStringArrayListExtra("select_result");
                mainGridAdapter2.setData(toImages(mSelectPath));
                // max_select_count is 1, so the first entry is the whole selection.
                mImagePath = mSelectPath.get(0);
            }

        }
    }

    /**
     * String转Image
     */
    private List<Image> toImages(ArrayList<String> selectPath) {
        List<Image> images = new ArrayList<Image>();
        for (int i = 0; i < selectPath.size(); i++) {
            Image image = new Image();
            image.path = selectPath.get(i);
            images.add(image);
        }
        return images;
    }

    @Override
    public void callbackDelete(String path) {
        dataDelete(path);
    }

    public void dataDelete(String str) {
        if (str == null) {
            return;
        }
        // List.remove(Object) drops only the first equal path. The grid and mImagePath are then
        // rebuilt so that a later upload sends no picture once the list is empty.
        if (mSelectPath.contains(str)) {
            mSelectPath.remove(str);
            mainGridAdapter2.setData(toImages(mSelectPath));
            mImagePath = mSelectPath.isEmpty() ? null : mSelectPath.get(0);
        }
    }

    private void showDialog() {
        // The dialog does nothing until initData has stored a list, so a tap made before the
        // request returns is ignored.
        if (mTypeList == null) {
            return;
        }
        final String[] arr = new String[mTypeList.size()];
        for (int i = 0; i < mTypeList.size(); i++) {
            arr[i] = mTypeList.get(i).title;
        }
        new AlertDialog.Builder(this).setTitle("标签：")
                .setItems(arr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog index matches the mTypeList index, because arr was built in
                        // list order.
                        mCurrentPosition = which;
                        mTagText.setText(arr[which]);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void uploadData() {
        RequestParams params = new RequestParams();
        // The logged-in user's uid is sent as ukey. This assumes a user is stored locally.
        params.put("ukey", User.getUserFromDb().uid);
        if (mTypeList == null || mTypeList.size() == 0) {
            params.put("bordid", "");
        } else {
            // For example, with boards loaded and the third chosen in the dialog, bordid is
            // mTypeList.get(2).id.
            params.put("bordid", mTypeList.get(mCurrentPosition).id);
        }

        String content = "";
        if (!TextUtils.isEmpty(mContentEdit.getText().toString())) {
            content = mContentEdit.getText().toString();
        }
        String title = "";
        if (!TextUtils.isEmpty(mTitleEdit.getText().toString())) {
            title = mTitleEdit.getText().toString();
        }
        params.put("content", content);
        params.put("title", title);
        try {
            // With no picture, or when the file does not exist, the form is posted with text
            // fields only.
            if (!TextUtils.isEmpty(mImagePath)) {
                // original image when requested, otherwise a compressed copy
                if (isYuantu == true) {
                    File imageFile = new File(mImagePath);
                    if(imageFile.exists()) {
                        params.put("image", imageFile, "application/octet-stream");
                    }
                } else {
                    File file = ImageCompressUtils.getFile(this, mImagePath);
                    if(file.exists()) {
                        params.put("image", file, "application/octet-stream");
                    }
                }
            }
        } catch (FileNotFoundException e) {

        }
        // A repeatable entity lets the HTTP client resend the same body on a retry. The JSON
        // streamer is turned off so that the fields and the file go out as multipart form data.
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);
        AsyncHttpHelper.post("api/post_linqbbs_add.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                mProgressDialog.cancel();
                if (!TextUtils.isEmpty(s)) {
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                mProgressDialog.cancel();
                if (!TextUtils.isEmpty(s)) {
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only a "code" of "1" counts as success, which closes the screen. Any other
                    // code, or a missing one, shows the server's message and keeps the draft.
                    if (jsonObject.optString("code").equals("1")) {
                        Toast.makeText(mContext, "发布成功...", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        String message = jsonObject.optString("message");
                        Toast.makeText(mContext, message + "", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                // The dialog is shown when the request starts, and both onSuccess and onFailure
                // cancel it.
                mProgressDialog.setMessage("发布中...");
                mProgressDialog.show();
            }
        });
    }

}
