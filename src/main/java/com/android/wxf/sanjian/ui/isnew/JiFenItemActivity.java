/*
 * Shows one points-redeemable item passed in the launching Intent and lets the user redeem it for
 * a chosen quantity at a chosen pickup address. After the views are bound, onCreate starts three
 * independent requests: getGood for the item details, getAddress for pickup addresses and
 * getUserScore for the points balance. Their callbacks fill the shared fields jiFenGoodInfo,
 * selectDiZhi and diZhiList and the balance saved in the local Owner record, and the plus and
 * redeem handlers read those at click time. A second address path gets the device location through
 * the AMap proxy in init, passes the coordinates to getMenDian, and can send the user to the
 * system location settings, asking for a location again when that screen returns. onDestroy
 * releases the proxy.
 */
package com.android.wxf.sanjian.ui.isnew;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.async.ProgressResponseHandler;
import com.android.wxf.sanjian.data.model.DiZhi;
import com.android.wxf.sanjian.data.model.JiFenGood;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.data.model.ScoreBean;
import com.android.wxf.sanjian.data.model.User;
import com.android.wxf.sanjian.ui.activity.ToolbarActivity;
import com.android.wxf.sanjian.ui.fragment.SettingFragment;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.android.wxf.sanjian.util.Utils;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JiFenItemActivity extends ToolbarActivity {
    public static final String TAG = "JiFenItemActivity";
    @BindView(R.id.imageview)
    ImageView goodImg;
    @BindView(R.id.title)
    TextView goodNameTv;
    @BindView(R.id.remark_tv)
    TextView goodRemarkTv;
    @BindView(R.id.cishu)
    TextView countTv;
    @BindView(R.id.youxiaoqi)
    TextView endTimeTv;
    @BindView(R.id.jifen)
    TextView scoreNumTv;
    @BindView(R.id.count)
    TextView numberTv;
    @BindView(R.id.goodcontent)
    WebView goodContentView;
    @BindView(R.id.gongjijia)
    TextView addressTv;
    @BindView(R.id.quanbumendian)
    RelativeLayout addressLayout;

    /**
     * jiFenGood comes from the Intent, and its id and integral, the points cost of one unit, drive
     * the requests and the balance checks; jiFenGoodInfo holds the server's detail record and is
     * used only for display.
     */
    JiFenGood jiFenGood;
    JiFenGood jiFenGoodInfo;
    /**
     * selectDiZhi stays null until an address list arrives, and the redeem button refuses to
     * submit while it is null.
     */
    DiZhi selectDiZhi;
    List<DiZhi> diZhiList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra under key "good" must be a Serializable JiFenGood.
        jiFenGood = (JiFenGood) getIntent().getSerializableExtra("good");
        if (jiFenGood == null) {
            Toast.makeText(this, "错误！", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Views are bound before any request starts, because every response callback writes into
        // these bound fields.
        setContentView(R.layout.activity_jifenitem);
        ButterKnife.bind(this);
        // The three requests are asynchronous and their callbacks may arrive in any order, so each
        // one only touches its own fields.
        getGood();
        initView();
        getAddress();
        getUserScore();
    }

    /**
     * These address views are looked up by hand in initView rather than bound by ButterKnife, and
     * getMenDian uses them as click targets for its address chooser.
     */
    TextView dizhiTitle;
    TextView dizhiXiangQing;
    TextView dizhiJuLi;
    View dizhiTel;

    TextView goodContent;


    private void initView() {
        dizhiTitle = (TextView) findViewById(R.id.dizhititle);
        dizhiXiangQing = (TextView) findViewById(R.id.dizhixiangqing);
        dizhiJuLi = (TextView) findViewById(R.id.dizhijuli);
        dizhiTel = findViewById(R.id.tel);
        //减
        findViewById(R.id.jian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity text must parse as a decimal integer; the minus button stops at 1,
                // so a text of "1" stays "1".
                int i = Integer.parseInt(numberTv.getText().toString());
                if (i > 1) {
                    i = i - 1;
                }
                numberTv.setText(String.valueOf(i));
            }
        });
        //加
        findViewById(R.id.jia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = Integer.parseInt(numberTv.getText().toString());
                i = i + 1;
                // The check uses the balance stored in the local Owner record. Example: balance
                // "100", cost "30", current quantity 3 gives i = 4 and 120 > 100, so the alert is
                // shown and the quantity stays at 3.
                if (Integer.parseInt(Owner.getOwnerFromDb().integral) < Integer.parseInt(jiFenGood.integral) * i) {
                    Utils.showAlert(JiFenItemActivity.this, "您的积分不足...");
                    return;
                }
                numberTv.setText(String.valueOf(i));
            }
        });
        //兑换
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: first an address must be chosen, then the balance must
                // cover cost times the full quantity.
                if (selectDiZhi == null) {
                    ToastUtil.show(JiFenItemActivity.this, "请选择取货地址..");
                    return;
                }
                if (Integer.parseInt(Owner.getOwnerFromDb().integral) < Integer.parseInt(jiFenGood.integral) * Integer.parseInt(numberTv.getText().toString())) {
                    ToastUtil.show(JiFenItemActivity.this, "您的积分不足...");
                    return;
                }
                // The button is disabled so a second tap cannot submit the same redemption twice;
                // it is re-enabled after the result dialog has been shown.
                findViewById(R.id.btn).setEnabled(false);
                RequestParams requestParams = new RequestParams();
                requestParams.put("goodsId", jiFenGood.id);
                requestParams.put("addressId", selectDiZhi.id);
                requestParams.put("count", numberTv.getText().toString());
                // The server gets the item id, the chosen address id and the quantity as text.
                AsyncHttpHelper.post("api/mall/integral/is_collected", requestParams, new ProgressResponseHandler(JiFenItemActivity.this) {
                    @Override
                    public void onResponseString(String responseString) {
                        if (responseString != null) {
                            Log.e(TAG, "兑换返回数据：" + responseString);
                        }
                        // If the response does not parse as JSON, the exception is caught,
                        // jsonObject stays null and a generic failure toast is shown.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonObject == null) {
                            ToastUtil.show(JiFenItemActivity.this, R.string.failed_to_get_the_data);
                            return;
                        }
                        String message = "兑换成功";
                        // Code 0 means success, and the balance is then fetched again through
                        // getUserScore; any other code replaces the default message with the
                        // server's msg.
                        if (jsonObject.optInt("code") == 0) {
                            getUserScore();
                        } else {
                            message = jsonObject.optString("msg");
                        }
                        new AlertDialog.Builder(JiFenItemActivity.this)
                                .setMessage(message)
                                .setTitle("兑换结果")
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // updateScore reads the Owner record when the dialog is
                                        // dismissed, so it gets whatever balance getUserScore has
                                        // saved by that moment.
                                        SettingFragment.updateScore(Owner.getOwnerFromDb().integral);
                                    }
                                })
                                .setCancelable(false)
                                .show();
                        findViewById(R.id.btn).setEnabled(true);
                    }
                });
            }
        });

    }


    /**
     * Fetches the balance for the stored userId and writes ScoreBean.data into Owner.integral. The
     * plus and redeem checks read that saved value, and no view is updated here.
     */
    private void getUserScore() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", Owner.getOwnerFromDb().userId);
        AsyncHttpHelper.get("api/mall/integral/is_integral", requestParams, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {
                if (responseString != null) {
                    Log.e(TAG, "用户积分：" + responseString);
                }

                // A null parse result gives the generic failure toast; a parsed but invalid result
                // shows the server's msg and leaves the stored balance unchanged.
                ScoreBean scoreBean = GsonUtils.fromJson(responseString, ScoreBean.class);

                if (scoreBean == null) {
                    ToastUtil.show(JiFenItemActivity.this, R.string.failed_to_get_the_data);
                    return;
                }
                if (!scoreBean.isValid()) {
                    ToastUtil.show(JiFenItemActivity.this, scoreBean.msg);
                    return;
                }

                Owner owner = Owner.getOwnerFromDb();
                owner.integral = scoreBean.data;
                owner.save();
            }
        });
    }

    /**
     * Fetches the item detail by id, fills the header views, then loads the item's HTML
     * description into the WebView.
     */
    private void getGood() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", jiFenGood.id);
        AsyncHttpHelper.get("api/mall/integral/find_by_id", requestParams, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {
                if (responseString != null) {
                    Log.e(TAG, "商品详情：" + responseString);
                }

                JiFenGood.JiFenGoodInfoResult result = GsonUtils.fromJson(responseString, JiFenGood.JiFenGoodInfoResult.class);

                if (result == null) {
                    ToastUtil.show(JiFenItemActivity.this, R.string.failed_to_get_the_data);
                    return;
                }
                if (!result.isValid()) {
                    ToastUtil.show(JiFenItemActivity.this, result.msg);
                    return;
                }

                jiFenGoodInfo = result.data;
                // The picture path is appended to a fixed base address, and the image is resized
                // to 200 by 200 and center-cropped.
                Picasso.with(JiFenItemActivity.this).load("http://images.example/" + jiFenGoodInfo.defaultPicPath).resize(200, 200).centerCrop().into(goodImg);
                goodNameTv.setText(jiFenGoodInfo.title);
                goodRemarkTv.setText(jiFenGoodInfo.remark);
                countTv.setText(jiFenGoodInfo.count + "次");
                endTimeTv.setText("截止时间：" + jiFenGoodInfo.downTime);
                // The points price shown here comes from the Intent object, not from the fetched
                // detail.
                scoreNumTv.setText(jiFenGood.integral + "积分");

                // 启用javascript
                goodContentView.getSettings().setJavaScriptEnabled(true);
                // The client is set before any content loads, so links tapped in the description
                // open inside this WebView.
                goodContentView.setWebViewClient(new HelloWebViewClient());
                String goodsContent = jiFenGoodInfo.goodsContentStr;
                // With empty content the WebView is left blank; the other views have already been
                // filled by this point.
                if (TextUtils.isEmpty(goodsContent)) {
                    return;
                }
                // The base URL lets relative references inside the HTML resolve against the same
                // host as the item picture.
                goodContentView.loadDataWithBaseURL("http://images.example/", goodsContent, "text/html", "utf-8", null);
            }
        });
    }

    /**
     * Loads every tapped URL into the same WebView and returns true to mark the navigation as
     * handled there.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Requests the pickup addresses with no parameters. On success it keeps the list, chooses the
     * first entry unless an address is already chosen, shows the count and attaches the chooser
     * dialog to addressLayout.
     */
    private void getAddress() {
        AsyncHttpHelper.get("api/mall/integral/is_conversion_address", null, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {

                if (responseString != null) {
                    Log.e(TAG, "领取地址" + responseString);
                }

                DiZhi.DiZhiResult result = GsonUtils.fromJson(responseString, DiZhi.DiZhiResult.class);
                if (result != null) {
                    if (result.isValid()) {
                        // With an empty list no chooser is attached and selectDiZhi stays null, so
                        // redemption keeps refusing.
                        if (result.list.isEmpty()) {
                            ToastUtil.show(JiFenItemActivity.this, "无领取地址...");
                            return;
                        }
                        if (selectDiZhi == null) {
                            selectDiZhi = result.list.get(0);
                        }
                        diZhiList = result.list;
                        // With three addresses the label reads "共(3)家".
                        addressTv.setText("共(" + diZhiList.size() + ")家");
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Labels are built when the dialog opens, from whatever list
                                // diZhiList holds at that moment.
                                final String[] strings = new String[diZhiList.size()];
                                for (int i = 0; i < diZhiList.size(); i++) {

                                    strings[i] = diZhiList.get(i).address;

                                }
                                new AlertDialog.Builder(JiFenItemActivity.this)
                                        .setSingleChoiceItems(strings, diZhiList.indexOf(selectDiZhi), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The selection changes as soon as a row is tapped.
                                                // The dialog has no cancel button and cannot be
                                                // dismissed, so confirm is the only exit, and it
                                                // writes the chosen address over the count label.
                                                selectDiZhi = diZhiList.get(which);
                                            }
                                        })
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                setDiZhiView();
                                            }
                                        })
                                        .show();
                            }
                        };
                        addressLayout.setOnClickListener(onClickListener);
                    } else {
                        ToastUtil.show(JiFenItemActivity.this, result.msg);
                    }
                } else {
                    ToastUtil.show(JiFenItemActivity.this, R.string.failed_to_get_the_data);
                }

            }
        });
    }


    /**
     * 获取定位到的配货地址
     *
     * @param geoLat
     * @param geoLng
     */
    private void getMenDian(Double geoLat, Double geoLng) {
        // Sends the user's ukey with the coordinates. On success it always chooses the first
        // address, replacing any earlier choice, attaches the chooser to the three detail views
        // and the address layout, and shows the first address at once.
        RequestParams requestParams = new RequestParams();
        requestParams.put("ukey", User.getUserFromDb().uid);
        requestParams.put("lat", geoLat);
        requestParams.put("lon", geoLng);

        AsyncHttpHelper.get("api/get_giftPostAddr.ashx", requestParams, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {
                DiZhi.DiZhiResult result = GsonUtils.fromJson(responseString, DiZhi.DiZhiResult.class);
                if (result != null) {
                    if (result.isValid()) {
                        if (result.list.isEmpty()) {

                            Toast.makeText(JiFenItemActivity.this, "无收货地址...", Toast.LENGTH_SHORT).show();

                            return;
                        }
                        // Unlike getAddress, this overwrites any address the user has already
                        // picked.
                        selectDiZhi = result.list.get(0);
                        diZhiList = result.list;
                        ((TextView) findViewById(R.id.gongjijia)).setText("共" + diZhiList.size() + "家  >");
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each time the chooser opens, the selection is reset to the first
                                // address and row 0 is checked.
                                selectDiZhi = diZhiList.get(0);
                                String[] strings = new String[diZhiList.size()];
                                for (int i = 0; i < diZhiList.size(); i++) {
                                }
                                new AlertDialog.Builder(JiFenItemActivity.this)
                                        .setSingleChoiceItems(strings, 0, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                selectDiZhi = diZhiList.get(which);
                                            }
                                        })
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                setDiZhiView();
                                            }
                                        })
                                        .show();
                            }
                        };
                        dizhiTitle.setOnClickListener(onClickListener);
                        dizhiXiangQing.setOnClickListener(onClickListener);
                        dizhiJuLi.setOnClickListener(onClickListener);
                        findViewById(R.id.quanbumendian).setOnClickListener(onClickListener);
                        // addressTv is the same gongjijia view whose count text was just set, so
                        // that text is replaced at once by the first address.
                        setDiZhiView();
                    } else {
                        Toast.makeText(JiFenItemActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 设置收货地址
     */
    private void setDiZhiView() {
        // Requires selectDiZhi to be non-null and writes into the view that also shows the address
        // count.
        addressTv.setText(selectDiZhi.address);
    }


    /**
     * The location fields are only assigned in init; until then mLocationManagerProxy is null,
     * which onDestroy checks for.
     */
    private LocationManagerProxy mLocationManagerProxy;
    ProgressDialog progressDialog;
    AMapLocationListener aMapLocationListener;
    /**
     * Identifies the return from the system location settings screen in onActivityResult.
     */
    private int GPS_REQUEST_CODE = 0X01;

    /**
     * Builds the location listener, shows the progress dialog and then asks the AMap proxy for
     * network-based location updates delivered to that listener.
     */
    private void init() {
        aMapLocationListener = new AMapLocationListener() {


            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                Log.d(aMapLocation.getLatitude() + "", aMapLocation.getLongitude() + "");
                Log.d(aMapLocation.getAMapException().getErrorCode() + "", aMapLocation.getAMapException().getErrorMessage() + "");
                // Error code 0 closes the progress dialog and passes the coordinates to
                // getMenDian. Code 33, which the code logs as location not turned on, closes the
                // dialog and offers the settings screen. Any other code leaves the dialog open.
                if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {

                    progressDialog.cancel();
                    Log.d("111", "222");

                    //获取位置信息
                    Double geoLat = aMapLocation.getLatitude();
                    Double geoLng = aMapLocation.getLongitude();
                    getMenDian(geoLat, geoLng);
                }else if(aMapLocation.getAMapException().getErrorCode() == 33){
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    Log.e(TAG, "未开启定位");

                    openGPSSEtting();
                }

            }

            // Only the AMapLocation callback acts; the plain Location and provider callbacks are
            // left empty.
            @Override
            public void onLocationChanged(Location location) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        // The dialog is created before location is requested, because the listener cancels or
        // dismisses it and would otherwise find it null.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在定位...");
        progressDialog.show();

        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 15, aMapLocationListener);
        mLocationManagerProxy.setGpsEnable(false);
    }

    /**
     * 去开启定位界面
     */
    private void openGPSSEtting() {
        // The dialog cannot be dismissed without a choice. Settings opens with
        // startActivityForResult so that onActivityResult can ask for a location again.
        new AlertDialog.Builder(this)
                .setTitle("去开启定位")
                .setMessage("当前定位未开启，请开启定位以免影响正常使用")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, GPS_REQUEST_CODE);
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Location is requested again whatever the resultCode; this relies on init having already
        // set the proxy and listener.
        if (requestCode == GPS_REQUEST_CODE) {
            mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 15, aMapLocationListener);
        }

    }

    @Override
    public void onDestroy() {
        // Updates are removed before the proxy is destroyed, and the null check covers the case
        // where init never ran.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(aMapLocationListener);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
        super.onDestroy();
    }
}
