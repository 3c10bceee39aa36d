/*
 * Handles the image part of a repair report inside a RepairFragment parent. Its commit button only
 * asks the parent to submit through uploadDataFromNet. startUploadFiles takes a task id and posts
 * each path in the inherited mSelectPath, either as the original or a compressed copy. Responses
 * with code 0 are counted in the shared threadCount against photoCount. The last one clears the
 * grid and the parent's data and shows a toast.
 */
package com.android.wxf.sanjian.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.async.ProgressResponseHandler;
import com.android.wxf.sanjian.util.ImageCompressUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import me.nereo.multi_image_selector.MainFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairCameraFragment2 extends MainFragment {

    private Button mCommitBut;
    private int threadCount = 0;
    private int photoCount;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCommitBut = (Button) getView().findViewById(R.id.commit);
        mCommitBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getParentFragment returns null when this fragment is not nested, and the click
                // then does nothing; a parent of another type makes the cast throw.
                RepairFragment fragment = (RepairFragment) RepairCameraFragment2.this.getParentFragment();
                if (fragment != null) {
                    fragment.uploadDataFromNet();
                }
            }
        });
    }

    public void startUploadFiles(String taskid) {
        /**
         *  遍历选择图片的路径的集合，分别上传相应的图片到服务器端
         */
        int size = mSelectPath.size();
        // With nothing selected there is nothing to upload, so the parent's form is reset at once.
        if (size == 0) {
            RepairFragment fragment = (RepairFragment) RepairCameraFragment2.this.getParentFragment();
            if (fragment != null) {
                fragment.clearData();
            }
            return;
        } else
            photoCount = size - 1;
        threadCount = 0;
        // isYuantu, inherited from MainFragment, chooses between the original files and the copies
        // ImageCompressUtils.getFile produces.
        if (isYuantu) {
            for (int i = 0; i < mSelectPath.size(); i++) {
                String filePath = mSelectPath.get(i);
                uploadFiles(taskid, filePath);
            }
        } else {
            for (int i = 0; i < mSelectPath.size(); i++) {
                String filePath = mSelectPath.get(i);
                String path = ImageCompressUtils.getFile(getActivity(), filePath).getAbsolutePath();
                uploadFiles(taskid, path);
            }
        }
    }

    /**
     * Posts one file under the field "file" with the task id as "id"; a missing file is logged and
     * skipped without a request.
     */
    public void uploadFiles(String taskid, String filePath) {
        RequestParams params = new RequestParams();
        params.put("id", taskid);
        try {
            params.put("file", new File(filePath), "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);
        AsyncHttpHelper.post("api/v1/repairs/upload", params, new ProgressResponseHandler(getActivity(), "正在上传...") {
            @Override
            public void onResponseString(String responseString) {

                if (responseString != null) {
                    Log.e("报修上传图片===》", responseString);
                }

                try {
                    JSONObject response = new JSONObject(responseString);
                    int code = response.optInt("code");
                    // This endpoint reports success as numeric code 0; any other value shows its
                    // "msg" text.
                    if (code == 0) {

                        // Only the final counted success clears the selection and the parent's
                        // form and shows the toast.
                        if (threadCount == photoCount) {
                            clearImage();
                            RepairFragment fragment = (RepairFragment) RepairCameraFragment2.this.getParentFragment();
                            if (fragment != null) {
                                fragment.clearData();
                            }
                            ToastUtil.show(getActivity(), "发送成功...");
                        } else {
                            threadCount++;
                        }
                        Log.d("RepairCameraFragment", "count=" + threadCount);

                    } else {
                        ToastUtil.show(getActivity(), response.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 清除图片
     */
    private void clearImage() {

        // The grid adapter gets the emptied selection through toImages and is then told to redraw.
        mSelectPath.clear();
        mainGridAdapter.setData(toImages(mSelectPath));
        mainGridAdapter.notifyDataSetChanged();

    }


}
