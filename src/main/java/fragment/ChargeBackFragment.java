/*
 * Refund request screen for one order, hosted by ChargeBackActivity. It shows the first item of
 * the order passed in the "OrderBean" argument and asks for a reason. After confirmation it sends
 * the refund query with the user key, the reason, the order id and the two-decimal total. When the
 * reply's code is "1", it takes the returned id and uploads every selected image path from
 * MainFragment's mSelectPath against it. Uploads are either the originals or compressed copies,
 * depending on isYuantu. threadCount and photoCount, shared by all upload callbacks, decide when
 * the order list opens and the screen finishes.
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
import android.widget.TextView;
import android.widget.Toast;

import bean.MyOrderBean;

import com.example.jack.jxshequ.Activity_Order;
import com.example.jack.jxshequ.ChargeBackActivity;
import com.example.jack.jxshequ.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.nio.charset.Charset;
import java.text.DecimalFormat;

import me.nereo.multi_image_selector.MainFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ImageCompressUtils;
import utils.Util;

/**
 * 申请退款
 */
public class ChargeBackFragment extends MainFragment {

    private ImageView ivImage;
    private TextView tvTitle;
    private EditText etReason;
    private Button btnCommit;
    private MyOrderBean orderBean;
    ChargeBackActivity chargeBackActivity;
    /**
     * Both counters are reset in commitCallback before each batch of uploads.
     */
    private int threadCount = 0;
    private int photoCount;
    public ProgressDialog progressDialog;
    /**
     * Renders the total with exactly two decimals, for example 3 becomes "3.00" and 12.5 becomes
     * "12.50".
     */
    DecimalFormat df = new DecimalFormat("#0.00");
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_charge_back, container, false);
    }

    /**
     * The cast requires the host to be a ChargeBackActivity; any other activity throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(Activity activity) {
        chargeBackActivity = (ChargeBackActivity) activity;
        super.onAttach(activity);
    }

    /**
     * The arguments must carry the "OrderBean" entry. initView runs here because getView() is
     * available by now.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        orderBean = (MyOrderBean) getArguments().getSerializable("OrderBean");
        initView();
    }

    private void initView() {
        ivImage = (ImageView) getView().findViewById(R.id.iv_image);
        tvTitle = (TextView) getView().findViewById(R.id.tv_title);
        etReason = (EditText) getView().findViewById(R.id.et_reason);
        btnCommit = (Button) getView().findViewById(R.id.btn_commit);

        // With no order, the views are bound but no click listener is attached, so the commit
        // button does nothing.
        if (orderBean==null){
            Toast.makeText(getActivity(),"暂无订单信息...",Toast.LENGTH_SHORT).show();
            return;
        }

        // orderItems must hold at least one entry. picPath may list several comma-separated paths,
        // and only the first is appended to the server base URL.
        if (orderBean.orderItems.get(0) != null) {
            Util.setImage(getActivity(), Util.getUrl(getActivity()) + orderBean.orderItems.get(0).picPath.split(",")[0], ivImage);
            tvTitle.setText(orderBean.orderItems.get(0).title);
        }

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String reason = etReason.getText().toString().trim();
                if (TextUtils.isEmpty(reason)) {
                    Toast.makeText(getActivity(), "请输入退款原因", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The reason and the network are checked first; the request itself is sent only
                // from the dialog's positive button.
                if (!Util.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "请检查网络链接...", Toast.LENGTH_SHORT).show();
                    return;
                }
                new AlertDialog.Builder(getActivity()).setTitle(R.string.hint).setMessage("确定提交退款？")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Non-cancelable so the user cannot dismiss it while the request
                                // is pending; commitCallback closes it.
                                progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setMessage("数据提交中...");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                // All values, including the amount formatted by df, travel as
                                // query parameters, and the reply is decoded as UTF-8.
                                Ion.with(getActivity())
                                        .load(Util.getUrl(getActivity()) + "api/mall/post_OrderRefund.ashx")
                                        .addQuery("ukey", Util.getUid(getActivity()))
                                        .addQuery("Contents", reason)
                                        .addQuery("OrderID", orderBean.getId())
                                        .addQuery("amount",String.valueOf(df.format(orderBean.totalPrice)))
                                        .asString(Charset.forName("utf-8"))
                                        .setCallback(commitCallback);
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
            }
        });
    }

    /**
     * 退款提交回调
     */
    private FutureCallback<String> commitCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("提交退款返回数据=====》", result);
            }
            // Dismissed before any checks, so the dialog closes on errors, empty replies and parse
            // failures alike.
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.failed_to_get_the_data, Toast.LENGTH_SHORT).show();
            } else {
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject response = new JSONObject(result);
                        String code = response.optString("code");
                        // optString returns "" when "code" is absent, which falls to the message
                        // branch.
                        if (code.equals("1")) {
                            JSONArray arr = response.optJSONArray("result");
                            String targetid = "";
                            // Only the last entry's id survives the loop; with ids "7" and "9",
                            // the uploads are linked to "9".
                            for (int i = 0; i < arr.length(); i++) {
                                targetid = arr.getJSONObject(i).optString("id");
                            }
                            int size = mSelectPath.size();
                            // With no selected images, success is reported immediately and the
                            // order list replaces this screen.
                            if (size == 0) {
                                Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(getActivity(), Activity_Order.class));
                                getActivity().finish();
                            } else {
                                // Index of the last image, used as the finish target. With 3
                                // images photoCount is 2. The first two answered uploads raise
                                // threadCount to 1 and 2, and the third sees 2 == 2 and opens the
                                // order list.
                                photoCount = size - 1;
                                threadCount = 0;
                                // Originals are uploaded as they are. Otherwise each file is
                                // compressed by ImageCompressUtils.getFile before its own upload
                                // starts, and the returned file's path is sent.
                                if (isYuantu) {
                                    for (int i = 0; i < mSelectPath.size(); i++) {
                                        final String filePath = mSelectPath.get(i);
                                        uploadFiles(targetid, filePath);
                                    }
                                } else {
                                    for (int i = 0; i < mSelectPath.size(); i++) {
                                        final String filePath = mSelectPath.get(i);
                                        String path = ImageCompressUtils.getFile(getActivity(), filePath).getAbsolutePath();
                                        uploadFiles(targetid, path);
                                    }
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
            }
        }
    };

    /**
     * Sends one multipart upload with a 30-second timeout, tagged with the user key and the refund
     * target id. An empty path sends the request without a file part, and its answer is still
     * counted toward photoCount. Uploads start back to back and may answer in any order, so
     * completion is tracked by counting answers, not by index.
     */
    private void uploadFiles(String targetid, String filePath) {
        ProgressBar progressBar = new ProgressBar(getActivity());
        Builders.Any.M m = Ion.with(this)
                .load(Util.getUrl(getActivity()) + "Account/UserUpload.ashx")
                .setTimeout(30000)
                .uploadProgressBar(progressBar)
                .setMultipartParameter("ukey", Util.getUid(getActivity()))
                .setMultipartParameter("targetid", targetid);
        if (!TextUtils.isEmpty(filePath)) {
            m.setMultipartFile("OrderRefundImg", "application/octet-stream", new File(filePath));
        }

        m.asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result != null) {
                            Log.e("退款图片上传=======》", result);
                        }
                        // Every answer counts, failed ones too, so the last upload to answer
                        // finishes the screen; the refund request itself is saved already.
                        if (threadCount++ == photoCount) {
                            startActivity(new Intent(getActivity(), Activity_Order.class));
                            getActivity().finish();
                        }
                        if (e != null) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), R.string.failed_to_get_the_data, Toast.LENGTH_SHORT).show();
                        } else {
                            if (result == null) {
                                Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    JSONObject response = new JSONObject(result);
                                    String code = response.optString("code");
                                    if (code.equals("1")) {
                                        // The last answer has been counted past photoCount.
                                        if (threadCount > photoCount) {
                                            Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_SHORT).show();
                                        }
                                        Log.d("图片数量==", "count=" + threadCount);
                                    } else {
                                        String message = response.optString("message");
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }
}
