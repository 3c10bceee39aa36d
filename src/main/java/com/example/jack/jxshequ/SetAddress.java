/*
 * Collects a delivery contact's name, mobile number, second phone and street address, then saves
 * it to the server as either a new address or an edit of an existing one. The intent extras
 * prefill the fields and pick the mode. A tap on the post button runs the checks in setaddress.
 * That method then calls post_add_address or post_updat_address, which pass a parameter map and a
 * callback to the inherited startRequestTask. The matching callback reads the JSON reply and
 * closes the screen when the reply's code is 0.
 */
package com.example.jack.jxshequ;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bean.AddressBean;

import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.MyLog;
import utils.Util;

/**
 * 个人中心设置地址
 *
 */
public class SetAddress extends BaseActivity {
    public static final String TAG = "SetAddress";
    private TextView title;
    private EditText address_consignee;
    private EditText address_address;
    private EditText address_phone;
    private EditText address_editphone;
    private String stringaddress_consignee;
    private String stringaddress_address;
    private String stringaddress_phone = "";
    private String stringaddress_editphone;
    private TextView setaddress_post;
    private int susse = 0;
    /*
     * 是否为修改地址
     */
    private boolean isUpdate = false;
    private int moren = 0;
    private String addressid;

    /**
     * Must run after setContentView, because findViewById searches the inflated layout; called
     * earlier, every view field would stay null.
     */
    void bindFind() {
        title = (TextView) findViewById(R.id.title);
        address_consignee = (EditText) findViewById(R.id.address_consignee);
        address_address = (EditText) findViewById(R.id.address_address);
        address_phone = (EditText) findViewById(R.id.address_phone);
        address_editphone = (EditText) findViewById(R.id.address_editphone);
        setaddress_post = (TextView) findViewById(R.id.setaddress_post);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setaddress);
        bindFind();
        title.setText("添加地址");

        // The "bool" extra chooses between edit and add and defaults to true, so a caller that
        // wants a new address must pass false explicitly. The addressid extra is read only by the
        // edit request.
        isUpdate = getIntent().getBooleanExtra("bool", true);
        moren = getIntent().getIntExtra("moren", 0);
        addressid = getIntent().getStringExtra("addressid");
        address_consignee.setText(getIntent().getStringExtra("name"));
        address_address.setText(getIntent().getStringExtra("address"));
        address_phone.setText(getIntent().getStringExtra("phone"));
        address_editphone.setText(getIntent().getStringExtra("telephone"));

        setaddress_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setaddress();
            }
        });
    }

    /**
     * The checks run in this order: consignee, mobile not empty, mobile length, address. The first
     * failure shows a toast and returns without sending anything. Only a lower length bound is
     * applied, so a 10-character mobile such as "1381234567" is rejected, while a 12-character one
     * passes. The second phone field is optional.
     */
    private void setaddress() {

        stringaddress_consignee = address_consignee.getText().toString().trim();
        stringaddress_address = address_address.getText().toString().trim();
        stringaddress_phone = address_phone.getText().toString().trim();
        stringaddress_editphone = address_editphone.getText().toString().trim();

        if (TextUtils.isEmpty(stringaddress_consignee)) {
            showShortToast("请输入收货人");
            return;
        }
        if (TextUtils.isEmpty(stringaddress_phone)) {
            showShortToast("请输入手机号码");
            return;
        }
        if (stringaddress_phone.length() < 11) {
            showShortToast("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(stringaddress_address)) {
            showShortToast("请输入详细地址");
            return;
        }

        AddressBean addressBean = new AddressBean();
        addressBean.setName(stringaddress_consignee);
        addressBean.id = "0";
        addressBean.setAddress(stringaddress_address);
        addressBean.setMoren(moren);
        addressBean.setPhone(stringaddress_phone);
        addressBean.setSname("山东省");
        addressBean.setTelephone(stringaddress_editphone);
        addressBean.setSsname("济南市");
        addressBean.setXname("历城区");
        addressBean.setUserid(Util.getUid(context));
        addressBean.setZipcode("0");

        try {
            // Both requests send only the consignee, the mobile number and the address; isUpdate
            // selects the endpoint and the callback that reads the reply.
            if (isUpdate) {
                post_updat_address(stringaddress_consignee, stringaddress_phone, stringaddress_address);
            }else {
                post_add_address(stringaddress_consignee, stringaddress_phone, stringaddress_address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * A new address is sent with addrType "0" and the user id from Util.getUid to the save
     * endpoint; addCallback handles the reply.
     */
    private void post_add_address(String name,String tel,String address) {
        Map<String,String> map = new HashMap<>();
        map.put("addrType","0");
        map.put("userId", Util.getUid(context));
        map.put("deliveryName",name);
        map.put("tel",tel);
        map.put("userAddr",address);
        String url = Util.getUrl(this)+"/api/v1/mallOwnerDelivery/save";

        startRequestTask(url, map, addCallback);
    }

    /**
     * An edit is identified by the addressid extra rather than by the user id, and it goes to the
     * edit endpoint with modCallback.
     */
    private void post_updat_address(String name,String tel,String address) {
        Map<String,String> map = new HashMap<>();
        map.put("id",addressid);
        map.put("deliveryName",name);
        map.put("tel",tel);
        map.put("userAddr",address);
        String url = Util.getUrl(this)+"/api/v1/mallOwnerDelivery/edit";

        startRequestTask(url, map, modCallback);
    }
    /**
     * The progress dialog is dismissed first, so it closes on every outcome. A transport error
     * shows a generic failure toast. Otherwise the body is parsed, and code 0 finishes the
     * activity, while any other code shows the server's "msg". A body that is not JSON or has no
     * integer "code" only prints the JSONException, which leaves the screen open with no message.
     */
    private FutureCallback<String> addCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            progressDialog.dismiss();
            if (result != null) {
                MyLog.e(TAG, "添加地址：" + result);
            }
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(SetAddress.this, "获取数据失败...", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        showShortToast("添加成功！");
                        finish();
                    }else {
                        showShortToast(jsonObject.getString("msg"));
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    };

    /**
     * Mirrors addCallback apart from the log and success text, so any change to reply handling has
     * to be made in both.
     */
    private FutureCallback<String> modCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            progressDialog.dismiss();
            if (result != null) {
                MyLog.e(TAG, "修改地址：" + result);
            }
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(SetAddress.this, "获取数据失败...", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        showShortToast("修改成功！");
                        finish();
                    }else {
                        showShortToast(jsonObject.getString("msg"));
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    };
}
