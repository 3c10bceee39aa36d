/*
 * Lets the user rate one order on three star scales, write a text evaluation and attach images
 * from the inherited image selector, then submits these in two stages. After the inputs pass their
 * checks and the user confirms, one request carries the text, stars and order data. Its callback
 * takes an id from the answer and, if images were chosen, uploads each image as a multipart
 * request tagged with that id. photoCount and threadCount let whichever upload answers last open
 * Activity_Order and close this screen. With no images, the first answer does that directly.
 */
package fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import bean.MyOrderBean;

import com.example.jack.jxshequ.Activity_Order;
import com.example.jack.jxshequ.EvaluateActivity;
import com.example.jack.jxshequ.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.nio.charset.Charset;

import me.nereo.multi_image_selector.MainFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ImageCompressUtils;
import utils.Util;

public class EvaluateFragment extends MainFragment {
    private ImageView ivImage;
    private TextView tvTitle;
    private EditText etEvaluate;
    private Button btnCommit;
    /**
     * Set in onAttach from the host activity, so hosting this fragment in any other activity type
     * fails with a ClassCastException there.
     */
    EvaluateActivity evaluateActivity;
    private MyOrderBean orderBean;
    private int threadCount = 0;
    /**
     * photoCount is the index of the last image to upload. threadCount counts the uploads that
     * have answered, failed ones too, and starts again at 0 with each submission.
     */
    private int photoCount;
    /**
     * A new dialog is made for each confirmed submission, and commitCallback dismisses it first
     * thing, which relies on this field having been set before the request went out.
     */
    public ProgressDialog progressDialog;//提交评论时调用
    private RatingBar rbDescribe, rbLogistics, rbService;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_evaluate, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast happens before super.onAttach, so a wrong host type throws before the fragment
        // is attached.
        evaluateActivity=(EvaluateActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here because initView runs next and stops early when no order came under the key
        // "OrderBean".
        orderBean = (MyOrderBean) getArguments().getSerializable("OrderBean");
        initView();
    }

    private void initView() {
        ivImage = (ImageView) getView().findViewById(R.id.iv_image);
        tvTitle = (TextView) getView().findViewById(R.id.tv_title);
        etEvaluate = (EditText) getView().findViewById(R.id.et_evaluate);
        btnCommit = (Button) getView().findViewById(R.id.btn_commit);
        rbDescribe = (RatingBar) getView().findViewById(R.id.rb_describe);
        rbLogistics = (RatingBar) getView().findViewById(R.id.rb_logistics);
        rbService = (RatingBar) getView().findViewById(R.id.rb_service);

        // Returning here also leaves btnCommit without a listener, so nothing can be submitted
        // without an order.
        if (orderBean == null) {
            Toast.makeText(getActivity(), "暂无订单信息...", Toast.LENGTH_SHORT).show();
            return;
        }

        // get(0) needs at least one entry in orderItems. Both the header and the ProductId sent
        // later use only this first entry.
        if (orderBean.orderItems.get(0) != null) {
            // Only the part of picPath before the first comma is used, appended to the base URL,
            // so an item with several pictures shows its first one.
            Util.setImage(getActivity(), Util.getUrl(getActivity()) + orderBean.orderItems.get(0).picPath.split(",")[0], ivImage);
            tvTitle.setText(orderBean.orderItems.get(0).title);
        }

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The int cast drops the fraction, so a rating below 1, such as 0.5, becomes "0"
                // and is treated as not rated. The same holds for the two checks below.
                final String DetStar = String.valueOf((int) rbDescribe.getRating());
                if (DetStar.equals("0")){
                    Toast.makeText(getActivity(), "描述相符还没有打分哦~", Toast.LENGTH_SHORT).show();
                    return;
                }
                final String LogisticsStar = String.valueOf((int)rbLogistics.getRating());
                if (LogisticsStar.equals("0")){
                    Toast.makeText(getActivity(), "物流服务还没有打分哦~", Toast.LENGTH_SHORT).show();
                    return;
                }
                final String ServiceStar = String.valueOf((int) rbService.getRating());
                if (ServiceStar.equals("0")){
                    Toast.makeText(getActivity(), "服务态度还没有打分哦~", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Trimming makes text made only of spaces count as empty in the check below.
                final String evaluate = etEvaluate.getText().toString().trim();

                if (TextUtils.isEmpty(evaluate)) {
                    Toast.makeText(getActivity(), "请输入您的评价内容", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Connectivity is checked after the inputs pass and before the dialog, so the user
                // is only asked to confirm when a request can go out.
                if (!Util.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "请检查网络链接...", Toast.LENGTH_SHORT).show();
                    return;
                }

                new AlertDialog.Builder(getActivity()).setTitle(R.string.hint).setMessage("确定提交评价？").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog cannot be cancelled, so it blocks the screen until
                        // commitCallback answers.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage("数据提交中...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // Every field travels as a URL query parameter, and the answer is decoded
                        // as UTF-8 text before it reaches commitCallback.
                        Ion.with(getActivity())
                                .load(Util.getUrl(getActivity()) + "/api/v1/mallOrder/evaluation_order")
                                .addQuery("ukey", Util.getUid(getActivity()))
                                .addQuery("Contents", evaluate)
                                .addQuery("OrderID", orderBean.getId())
                                .addQuery("ProductId", String.valueOf(orderBean.orderItems.get(0).goodsId))
                                .addQuery("DetStar",DetStar)
                                .addQuery("LogisticsStar",LogisticsStar)
                                .addQuery("ServiceStar",ServiceStar)
                                .asString(Charset.forName("utf-8"))
                                .setCallback(commitCallback);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
            }
        });
    }

    private FutureCallback<String> commitCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("提交评价返回数据=====》", result);
            }
            // Dismissed before e or result is checked, so the dialog closes on every answer,
            // including failures.
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.failed_to_get_the_data, Toast.LENGTH_SHORT).show();
                return;
            }

            if (result == null) {
                Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject response;
            String targetid = "";
            try {
                response = new JSONObject(result);
                // code is compared as a string, so any other value, or a missing one, shows the
                // server's message and keeps the screen open.
                if (response.optString("code").equals("1")) {
                    JSONArray jsonArray = response.optJSONArray("result");
                    // The loop overwrites targetid on each pass, so it ends as the id of the
                    // array's last element.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        targetid = jsonArray.getJSONObject(i).optString("id");
                    }
                    // mSelectPath holds the chosen image paths. An empty selection ends the flow
                    // here with the success toast and the order screen.
                    int size = mSelectPath.size();
                    if (size == 0) {
                        Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getActivity(), Activity_Order.class));
                        getActivity().finish();
                        return;
                    }
                    // E.g. 3 images give photoCount 2. Answers raise threadCount to 1 and then
                    // 2, and the third answer sees 2 == 2 and finishes.
                    photoCount = size - 1;
                    threadCount = 0;
                    // When isYuantu is true the selected files are sent as they are. Otherwise
                    // each one first goes through ImageCompressUtils.getFile, and the returned
                    // file's path is uploaded.
                    if (isYuantu) {
                        for (int i = 0; i < mSelectPath.size(); i++) {
                            String filePath = mSelectPath.get(i);
                            uploadFiles(targetid, filePath);
                        }
                    } else {
                        for (int i = 0; i < mSelectPath.size(); i++) {
                            String filePath = mSelectPath.get(i);
                            String path = ImageCompressUtils.getFile(getActivity(), filePath).getAbsolutePath();
                            uploadFiles(targetid, path);
                        }
                    }
                } else {
                    String message = response.optString("message");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * Starts one upload with ukey and targetid as multipart fields. Several uploads run at once
     * and their answers may arrive in any order, so completion is counted rather than tied to a
     * particular file.
     */
    private void uploadFiles(String targetid, String filePath) {
        ProgressBar progressBar = new ProgressBar(getActivity());
        // Each upload gets its own 30000 ms timeout and its own ProgressBar for upload progress.
        Builders.Any.M m = Ion.with(this)
                .load(Util.getUrl(getActivity()) + "Account/UserUpload.ashx")
                .setTimeout(30000)
                .uploadProgressBar(progressBar)
                .setMultipartParameter("ukey", Util.getUid(getActivity()))
                .setMultipartParameter("targetid", targetid);
        // An empty path still sends the request with only the two fields, and its answer still
        // counts toward threadCount.
        if (!TextUtils.isEmpty(filePath)) {
            m.setMultipartFile("OrderEvaluateImg", "application/octet-stream", new File(filePath));
        }
        m.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result != null) {
                            Log.e("图片上传数据=======》", result);
                        }
                        // Every answer counts, failed ones too, so the last upload to answer
                        // finishes the screen; the evaluation itself is saved already.
                        if (threadCount++ == photoCount) {
                            startActivity(new Intent(getActivity(), Activity_Order.class));
                            getActivity().finish();
                        }
                        // These checks run after the counting above, so a failing upload can show
                        // its toast after the last answer has already started Activity_Order.
                        if (e != null) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), R.string.failed_to_get_the_data, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (result == null) {
                            Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONObject response;
                        try {
                            response = new JSONObject(result);
                            if (response.optString("code").equals("1")) {
                                // This compares counts, not files: the last answer has been
                                // counted past photoCount.
                                if (threadCount > photoCount) {
                                    Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_SHORT).show();
                                }
                                // Logs the running count after each successful upload, which shows
                                // how many answers have been counted so far.
                                Log.d("图片数量==", "count=" + threadCount);
                            } else {
                                String message = response.optString("message");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }
}
