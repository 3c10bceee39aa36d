/*
 * Shows the details of one complaint/suggestion or one repair order and lets the user rate it.
 * onCreate reads the "id" and "type" extras and calls getData, which requests the detail endpoint
 * for that type with detailCallback. On success the callback turns the "data" object into either
 * complain or repair and calls initView, which fills the shared views and shows or hides sections
 * by status. The submit button posts a rating and comment to the matching score endpoint, and
 * scoreCallback closes the screen when the server returns code 0. Requests are sent only when type
 * is "complain" or "repair".
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.ComplainBean;
import com.android.wxf.sanjian.data.model.RepairBean;
import com.android.wxf.sanjian.ui.adapter.ImageAdapter;
import com.android.wxf.sanjian.ui.view.NoScrollGridView;
import com.android.wxf.sanjian.util.DateFormat;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.idlestar.ratingstar.RatingStarView;
import com.koushikdutta.async.future.FutureCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.iwf.photopicker.PhotoPreview;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplainDetailActivity extends ToolbarActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.gv_image)
    NoScrollGridView gvImage;
    @BindView(R.id.tv_area)
    TextView tvArea;
    @BindView(R.id.tv_create_time)
    TextView tvCreateTime;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_reply)
    TextView tvReply;
    @BindView(R.id.tv_reply_time)
    TextView tvReplyTime;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.ll_reply)
    LinearLayout llReply;
    @BindView(R.id.et_comment)
    EditText etComment;
    @BindView(R.id.ll_evaluate)
    LinearLayout llEvaluate;
    @BindView(R.id.textView)
    TextView textView;
    @BindView(R.id.rsv)
    RatingStarView rsv;
    /**
     * Holds the repair result fields: remark, fee, completion time and result photos.
     */
    @BindView(R.id.ll_repair_reply)
    LinearLayout repairReplayLayout;//投诉建议直接隐藏，报修隐藏评价


    private String type;
    private String id;

    private RepairBean repair;
    private ComplainBean complain;

    @BindView(R.id.tv_repair_reply)
    TextView repairReplayTv;
    @BindView(R.id.tv_repair_momey)
    TextView repairMoneyTv;
    @BindView(R.id.tv_repair_reply_time)
    TextView repairTimeTv;
    @BindView(R.id.gv_repair_image)
    NoScrollGridView repairImg;

    /**
     * Handles the detail response. The loading dialog is dismissed before any check, so it closes
     * on every path. Checks run in order: network exception, null body, then the JSON "code". A
     * non-zero code shows the server's "msg". A parse failure shows the no-data message.
     */
    private FutureCallback<String> detailCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("详情结果===》", result);
            }
            loadingDialog.dismiss();

            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
                return;
            }

            if (result == null) {
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (code == 0) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Type decides which bean is filled, so only one of complain or repair is ever
                    // set. Any other type leaves both null, and initView draws nothing.
                    if (type.equals("complain")) {
                        complain = GsonUtils.fromJson(data.toString(), ComplainBean.class);
                        initView();
                    } else if (type.equals("repair")) {
                        repair = GsonUtils.fromJson(data.toString(), RepairBean.class);
                        initView();
                    }

                } else {
                    ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
            }
        }
    };


    /**
     * Handles the rating response. It uses the same dismiss-then-check order as detailCallback.
     */
    private FutureCallback<String> scoreCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("评分结果===》", result);
            }
            loadingDialog.dismiss();

            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
                return;
            }

            if (result == null) {
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                if (code == 0) {
                    // finish() does not return, so the server "msg" toast below is shown on
                    // success as well as on failure.
                    finish();
                }
                ToastUtil.show(getActivity(), jsonObject.optString("msg"));

            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_detail);
        ButterKnife.bind(this);

        // This id is sent by getData. initView later replaces it with the id from the loaded bean,
        // and that is the one the score request uses.
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");

        getData();

    }

    /**
     * 填充投诉建议和报修的信息  状态
     */
    private void initView() {
        // complain is checked first. The two beans are never both set, because detailCallback
        // fills only the one that matches type.
        if (complain != null) {
            id = complain.id;

            setImage(gvImage, complain.picPath);

            tvTitle.setText(complain.caaTitle);
            tvContent.setText(complain.caaContent);
            tvArea.setText(complain.areaName);
            tvCreateTime.setText(complain.createTime);
            // "0" hides the reply and rating sections. "1" leaves both visible so the user can
            // rate. "2" keeps them visible but read-only, with the submit button hidden. Any other
            // value leaves the status label as it was.
            switch (complain.caaStatus) {
                case "0":
                    tvStatus.setText("未回复");
                    llReply.setVisibility(View.GONE);
                    llEvaluate.setVisibility(View.GONE);
                    break;
                case "1":
                    tvStatus.setText("已回复");
                    break;
                case "2":
                    tvStatus.setText("已评价");
                    btnSubmit.setVisibility(View.GONE);
                    rsv.setEnabled(false);
                    etComment.setEnabled(false);
                    break;
            }
            // Reply and rating fields are filled whatever the status; for status "0" their
            // sections are already hidden.
            tvReply.setText(complain.caaReply);
            tvReplyTime.setText(complain.replyTime);
            rsv.setRating(complain.rate);
            etComment.setText(complain.rateContent);
            // Complaints never show the repair result section.
            repairReplayLayout.setVisibility(View.GONE);
        } else if (repair != null) {
            // Always prints two decimals, e.g. a price of 5 becomes "5.00" and 0.5 becomes "0.50".
            DecimalFormat df = new DecimalFormat("#0.00");//精确到两位小数

            id = repair.id;

            setImage(gvImage, repair.picPath);

            // Reuses the title row as a repair-type row. repairsType "0" or "1" picks the category
            // text; other values leave tvTitle unchanged.
            textView.setText("报修类型：");
            if (repair.repairsType.equals("0")) {
                tvTitle.setText("公共设施");
            } else if (repair.repairsType.equals("1")) {
                tvTitle.setText("水电维修");
            }

            tvContent.setText(repair.repairsContent);
            tvArea.setText(repair.areaName);
            tvCreateTime.setText(repair.createTime);
            // "0" hides reply, rating and result. "1" shows only the dispatch reply. "2" shows the
            // result and allows rating. "3" shows the result with rating read-only and submit
            // hidden.
            switch (repair.repairsStatus) {
                case "0":
                    tvStatus.setText("处理中");
                    llReply.setVisibility(View.GONE);
                    llEvaluate.setVisibility(View.GONE);
                    repairReplayLayout.setVisibility(View.GONE);
                    break;
                case "1":
                    tvStatus.setText("已派工");
                    llEvaluate.setVisibility(View.GONE);
                    repairReplayLayout.setVisibility(View.GONE);
                    break;
                case "2":
                    tvStatus.setText("已处理");
                    repairReplayTv.setText(repair.remark);
                    repairMoneyTv.setText("维修费用：" + df.format(repair.price) + "元");
                    repairTimeTv.setText("完工时间：" + repair.overTime);
                    setImage(repairImg, repair.resultPic);
                    repairReplayLayout.setVisibility(View.VISIBLE);
                    break;
                case "3":
                    tvStatus.setText("已评价");
                    btnSubmit.setVisibility(View.GONE);
                    rsv.setEnabled(false);
                    etComment.setEnabled(false);
                    repairReplayTv.setText(repair.remark);
                    repairMoneyTv.setText("维修费用：" + df.format(repair.price) + "元");
                    repairTimeTv.setText("完工时间：" + repair.overTime);
                    setImage(repairImg, repair.resultPic);
                    repairReplayLayout.setVisibility(View.VISIBLE);

                    break;
            }

            // For repairs the reply row holds the dispatch reply, and its time gets a
            // dispatch-time prefix.
            tvReply.setText(repair.replyContent);
            tvReplyTime.setText("派工时间：" + repair.replyTime);

            rsv.setRating(repair.rate);
            etComment.setText(repair.rateContent);

        }
    }

    /**
     * 设置图片显示地址
     */
    private void setImage(NoScrollGridView imageView, String pic) {
        // pic is a comma-separated list of relative paths, each prefixed with the server base,
        // e.g. "a.jpg,b.jpg" gives two URLs. A null or empty pic gives an empty list, and the
        // adapter is still set. Tapping cell N opens a preview of the whole list at position N,
        // with deletion turned off.
        ArrayList<String> imagePathList = new ArrayList<>();
        // 可以多个
        if (!TextUtils.isEmpty(pic)) {
            String[] photos = pic.split(",");
            for (String photo : photos) {
                imagePathList.add("http://app.example/" + photo);
            }
        }

        ImageAdapter imageAdapter = new ImageAdapter(ComplainDetailActivity.this, imagePathList);
        imageView.setAdapter(imageAdapter);

        imageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhotoPreview.builder()
                        .setPhotos(imagePathList)
                        .setCurrentItem(position)
                        .setShowDeleteButton(false)
                        .start(ComplainDetailActivity.this.getActivity());
            }
        });
    }


    /**
     * Both types share detailCallback. The endpoint alone tells the server which record kind to
     * look up.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);

        if (type.equals("complain")) {
            startRequestTask("http://app.example/api/v1/caa/find_by_id", map, detailCallback, true);
        } else if (type.equals("repair")) {
            startRequestTask("http://app.example/api/v1/repairs/find_by_id", map, detailCallback, true);
        }
    }

    /**
     * Rejects an empty trimmed comment. rate is the star value as text, e.g. 3.5 becomes "3.5".
     * rateTime is the current time formatted by the DateFormat helper.
     */
    @OnClick(R.id.btn_submit)
    public void onViewClicked() {
        String comment = etComment.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            ToastUtil.show(this, "请输入评价内容");
            return;
        }

        String time = DateFormat.getDateYYYYMMDDhhmmss(System.currentTimeMillis());

        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        //评分
        map.put("rate", String.valueOf(rsv.getRating()));
        map.put("rateContent", comment);
        map.put("rateTime", time);

        if (type.equals("complain")) {
            startRequestTask("http://app.example/api/v1/caa/score", map, scoreCallback, true);
        } else if (type.equals("repair")) {
            startRequestTask("http://app.example/api/v1/repairs/score", map, scoreCallback, true);
        }
    }
}
