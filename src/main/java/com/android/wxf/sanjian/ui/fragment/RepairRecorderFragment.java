/*
 * Records one voice note with MediaRecorder into an AMR file in the cache directory and uploads it
 * for a repair. One button toggles recording, decided by whether mRecorder is set. The commit
 * button first stops any running recording and then asks the parent RepairFragment to save its
 * data. At most one recording file is kept: a new take deletes the previous one, and a successful
 * upload deletes it and clears the parent's form. Pausing stops a running recording.
 */
package com.android.wxf.sanjian.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.async.ProgressResponseHandler;
import com.android.wxf.sanjian.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The audio part of a repair form: one recording, uploaded against the repair id once the parent
 * RepairFragment has saved the text.
 */
public class RepairRecorderFragment extends Fragment {
    /**
     * The permission request goes through the activity, so the answer arrives at the activity's
     * callback; nothing here starts recording after a grant, so the user taps record again.
     */
    private static final int REQUEST_RECORD_AUDIO = 301;

    private TextView mStatusTev;
    private Button mRecordBut;
    /**
     * Non-null exactly while recording; the toggle, commit and onPause all decide by it.
     */
    private MediaRecorder mRecorder;
    /**
     * The last recording, finished or running; null when there is none.
     */
    private File mRecordFile;
    /**
     * elapsedRealtime at start, used for the length shown when stopping.
     */
    private long mStartTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_repair_recorder, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mStatusTev = (TextView) view.findViewById(R.id.recorder_status);
        mRecordBut = (Button) view.findViewById(R.id.recorder_btn);
        mRecordBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecorder == null) {
                    startRecord();
                } else {
                    stopRecord();
                }
            }
        });
        view.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecorder != null) {
                    stopRecord();
                }
                // getParentFragment is cast directly, so this fragment must sit inside a
                // RepairFragment; without a parent it is null and nothing is saved.
                RepairFragment fragment = (RepairFragment) getParentFragment();
                if (fragment != null) {
                    fragment.uploadDataFromNet();
                }
            }
        });
    }

    private void startRecord() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        }
        // The timestamp in the name gives each take its own file, so the previous one can be
        // deleted separately.
        File file = new File(getActivity().getCacheDir(), "repair_" + System.currentTimeMillis() + ".amr");
        MediaRecorder recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // Source, format, encoder and output file are set in this order before prepare, as
        // MediaRecorder requires.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            ToastUtil.show(getActivity(), "无法录音...");
            return;
        }
        // The old file is deleted only after the new take has started, so a failed start keeps the
        // previous recording.
        mRecorder = recorder;
        deleteRecord();
        mRecordFile = file;
        mStartTime = SystemClock.elapsedRealtime();
        mStatusTev.setText("正在录音...");
        mRecordBut.setText("停止录音");
    }

    private void stopRecord() {
        boolean ok = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet.
            ok = false;
        }
        // Release runs on both paths, so the recorder is never kept after a stop.
        mRecorder.release();
        mRecorder = null;
        mRecordBut.setText("开始录音");
        if (ok) {
            // Whole seconds, truncated: for example, 4,900 ms shows as 4.
            long seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000;
            mStatusTev.setText("已录音" + seconds + "秒，点击重新录音");
        } else {
            // A failed stop leaves no usable audio, so the file is removed and uploadFileFromNet
            // will find nothing to send.
            deleteRecord();
            mStatusTev.setText("录音时间太短，请重新录音");
        }
    }

    private void deleteRecord() {
        if (mRecordFile != null) {
            // The delete result is not checked; the reference is dropped either way.
            mRecordFile.delete();
            mRecordFile = null;
        }
    }

    /**
     * Uploads the recording against repairId. Without a recording nothing is sent; the photo tab
     * then resets the form.
     */
    public void uploadFileFromNet(String repairId) {
        // exists() also covers the cache file having been removed in the meantime.
        if (mRecordFile == null || !mRecordFile.exists()) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("id", repairId);
        try {
            params.put("file", mRecordFile, "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // A repeatable entity lets the client send the file body again if it retries the request.
        params.setHttpEntityIsRepeatable(true);
        // The body is sent as a plain multipart form, not a JSON stream, since it carries a file.
        params.setUseJsonStreamer(false);
        AsyncHttpHelper.post("api/v1/repairs/upload", params, new ProgressResponseHandler(getActivity(), "正在上传录音...") {
            @Override
            public void onResponseString(String responseString) {
                Log.e("报修上传录音===》", responseString);
                try {
                    JSONObject response = new JSONObject(responseString);
                    int code = response.optInt("code");
                    // Only code 0 counts as success; through optInt, a reply without any code also
                    // reads as 0.
                    if (code == 0) {
                        deleteRecord();
                        mStatusTev.setText("点击开始录音");
                        RepairFragment fragment = (RepairFragment) getParentFragment();
                        if (fragment != null) {
                            fragment.clearData();
                        }
                        ToastUtil.show(getActivity(), "录音上传成功...");
                    } else {
                        ToastUtil.show(getActivity(), response.optString("msg"));
                    }
                } catch (JSONException e) {
                    // An unparseable reply is only logged; the recording is kept, so it can be
                    // sent again.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here frees the microphone when the screen goes away; the finished take stays
        // available for upload.
        if (mRecorder != null) {
            stopRecord();
        }
    }
}
