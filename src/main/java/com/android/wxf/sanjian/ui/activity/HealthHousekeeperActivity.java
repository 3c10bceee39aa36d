/*
 * Loads one health manager's profile over HTTP with Ion and fills the avatar, name, phone,
 * specialty, description and star rating from the JSON reply. The host comes from PrefManager's
 * test address when test mode is on and an IP is stored; otherwise a built-in host is used. The
 * call button dials whatever phone number the last successful reply gave.
 */
package com.android.wxf.sanjian.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.HealthKeeperBean;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.LoadingDialogUtils;
import com.android.wxf.sanjian.util.PrefManager;
import com.android.wxf.sanjian.util.Utils;
import com.idlestar.ratingstar.RatingStarView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class HealthHousekeeperActivity extends ToolbarActivity implements View.OnClickListener {

    public static final String TAG = "HealthHousekeeper";

    ImageView mAvatar;
    TextView nameTv;
    TextView phoneTv;
    TextView goodatTv;
    TextView descriptionTv;
    RatingStarView starView;
    Button   callBtn;

    /**
     * Sent as the "code" query parameter of the profile request.
     */
    String phoneNum = "10000000000";
    /**
     * Set only when a reply has resultCode "200"; the call button reads it.
     */
    String healthPhone;

    String resultStr = "{    \n" +
            "\t\"description\": \"毕业于川北医学院 临床医学系从事内科临床工作20余年。 曾在二甲医院从事内科临床工作及担任门诊部主任十余年，" +
            " 并监管急诊。 具有扎实的专业基础知识和丰富的临床实践经验。 多次参加全国临床理论实践培训。 能够熟练处理内科常见病、" +
            " 多发病， 尤其擅长心脑血管、 糖尿病、 消化系溃疡等疾病的诊治。 \",    \n" +
            "\t\"goodat\": \"心脑血管、 糖尿病、 消化系溃疡等疾病的诊治\",\n" +
            "\t    \"hmimg\": \"\",\n" +
            "\t    \"name\": \"管理师1\",\n" +
            "\t    \"phone\": \"1232324234\",\n" +
            "\t    \"resultCode\": \"200\",\n" +
            "\t    \"resultMsg\": \"success\",\n" +
            "\t    \"score\": \"75\"\n" +
            "}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_housekeeper);
        initView();
        initDate();
    }

    private void initView() {
        mAvatar = (ImageView) findViewById(R.id.health_avatar);
        nameTv = (TextView) findViewById(R.id.health_name_tv);
        phoneTv = (TextView) findViewById(R.id.health_phone_tv);
        goodatTv = (TextView) findViewById(R.id.health_goodat_tv);
        descriptionTv = (TextView) findViewById(R.id.health_description_tv);
        starView = (RatingStarView) findViewById(R.id.health_star_view);
        callBtn = (Button) findViewById(R.id.health_call_btn);
        callBtn.setOnClickListener(this);
    }

    private void initDate() {

        getHealthKeeper();

    }

    private void getHealthKeeper() {

        // The dialog is kept in the inherited field so the callback can close it.
        loadingDialog = LoadingDialogUtils.createLoadingDialog(this, "加载中...");

        PrefManager pref = PrefManager.getInstance(this);
        // The test IP and port are used only if test mode is on and the IP is non-null; otherwise
        // the request goes to the default host.
        Ion.with(this)
                .load("http://" + (pref.isUseTestAddress() && pref.getRequestAddressIP() != null ? pref.getRequestAddressIP() + ":" + pref.getRequestAddressPort() : "203.0.113.10:8083") + "/service/questionnaire/querymem")
                .addQuery("code", phoneNum)
                .addQuery("reserveField1", "")
                .addQuery("reserveField2", "")
                .addQuery("reserveField3", "")
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Closed first so it goes away whatever the reply holds.
                LoadingDialogUtils.closeDialog(loadingDialog);
                if(result != null){
                    Log.e(TAG,"健康管理师===》"+result);
                }

                final HealthKeeperBean healthKeeperBean = GsonUtils.fromJson(result, HealthKeeperBean.class);

                // "200" is treated as success; any other code shows resultMsg as a toast.
                if(healthKeeperBean.resultCode.equals("200")){
                    // hmimg is a Base64 image; if it is blank after trimming, decoding is skipped
                    // and the layout's default avatar stays.
                    if (!TextUtils.isEmpty(healthKeeperBean.hmimg.trim())) {
                        mAvatar.setImageBitmap(Utils.getBitmapFromBase64(healthKeeperBean.hmimg));
                    }


                    healthPhone = healthKeeperBean.phone;

                    nameTv.setText(healthKeeperBean.name);

                    phoneTv.setText("T："+healthKeeperBean.phone);

                    goodatTv.setText(healthKeeperBean.goodat);

                    descriptionTv.setText("简介："+healthKeeperBean.description);

                    // The cast to float comes before dividing, so a score of "75" gives 3.75 stars
                    // rather than the 3 that integer division would give; a score of 100 fills 5
                    // stars.
                    float rate = (float) Integer.parseInt(healthKeeperBean.score) / 20;
                    starView.setRating(rate);


                }else{
                    Toast.makeText(HealthHousekeeperActivity.this, healthKeeperBean.resultMsg, Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.health_call_btn){
            // ACTION_DIAL only opens the dialer with the number filled in, so the user still has
            // to place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+healthPhone));
            startActivity(intent);
        }
    }


}
