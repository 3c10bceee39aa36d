/*
 * Adds a household member to the locally stored room, or edits an existing one when the intent
 * carries a FamilyBean under "family". initData fills the form in edit mode. onViewClicked
 * validates the form, lets the user pick the type from a dialog and posts to the add or edit
 * endpoint. addCallback reads the reply and closes the screen with RESULT_OK when the server
 * accepts it.
 */
package com.android.wxf.sanjian.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.FamilyBean;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.util.ToastUtil;
import com.koushikdutta.async.future.FutureCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFamilyMemberActivity extends ToolbarActivity {

    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.rb_male)
    RadioButton rbMale;
    @BindView(R.id.rb_female)
    RadioButton rbFemale;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.line5)
    View line5;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.ll_password)
    LinearLayout llPassword;
    @BindView(R.id.btn_add)
    Button btnAdd;

    /**
     * Server code for the member type: "1" for tenant, "2" for family member. It comes from the
     * loaded FamilyBean or from the type dialog.
     */
    private String ownerType;
    /**
     * Non-null only in edit mode; it switches the form, the endpoint and the request fields.
     */
    private FamilyBean family;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_family_member);
        ButterKnife.bind(this);
        family = (FamilyBean) getIntent().getSerializableExtra("family");
        initData();
    }

    private void initData() {
        if (family != null) {
            // Editing sends no password, so the password row and its divider are hidden.
            llPassword.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);
            btnAdd.setText("确定");
            ownerType = family.ownerType;
            // Any other ownerType leaves the type label empty, which blocks saving until a type is
            // picked.
            if(ownerType.equals("1")){
                tvType.setText("租户");
            }else if(ownerType.equals("2")){
                tvType.setText("家属");
            }
            etName.setText(family.realname);
            // Gender uses "1" for male and "0" for female, the same codes that are sent back on
            // save.
            if (family.gender.equals("1")) {
                rbMale.setChecked(true);
            } else if (family.gender.equals("0")) {
                rbFemale.setChecked(true);
            }
            etPhone.setText(family.tel);
        }
    }

    @OnClick({R.id.btn_add, R.id.tv_type})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                // Checks run in screen order and stop at the first empty field with a toast, so no
                // request is sent until type, name, gender and phone are all set.
                String type = tvType.getText().toString().trim();
                if (TextUtils.isEmpty(type)) {
                    ToastUtil.show(getActivity(), "请选择业主类型");
                    return;
                }
                String name = etName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(getActivity(), "请输入姓名");
                    return;
                }
                String gender;
                //性别  0=女,1=男
                if (rbMale.isChecked()) {
                    gender = "1";
                } else if (rbFemale.isChecked()) {
                    gender = "0";
                } else {
                    ToastUtil.show(this, "请选择性别");
                    return;
                }
                String phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(getActivity(), "请输入手机号");
                    return;
                }

                // The password is not checked; in add mode it is sent even when empty.
                String psw = etPassword.getText().toString().trim();

                Map<String, String> map = new HashMap<>();
                map.put("ownerType", ownerType);
                map.put("realname", name);
                map.put("gender", gender);
                map.put("tel", phone);
                if (family != null) {
                    // Edit sends the member Id; add instead sends the password and the houseId of
                    // the locally stored room.
                    map.put("Id", family.id);
                    startRequestTask("https://community.example/api/v1/owner/edit", map, addCallback, true);
                } else {
                    map.put("password", psw);
                    map.put("roomId", Room.getRoomFromDb().houseId);
                    startRequestTask("https://community.example/api/v1/owner/add", map, addCallback, true);
                }
                break;
            case R.id.tv_type:
                final String arr[] = {"租户", "家属"};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle("选择类型:")
                        .setItems(arr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tvType.setText(arr[which]);
                                // The dialog index maps to the server code: the first item (index
                                // 0) gives "1", the second (index 1) gives "2".
                                ownerType = String.valueOf(which + 1);
                            }
                        });
                builder.create().show();
                break;
        }
    }

    private FutureCallback<String> addCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("新增或修改结果===》", result);
            }
            // The loading dialog is dismissed before any outcome is handled, so it also closes on
            // errors.
            loadingDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.show(getActivity(), R.string.failed_to_get_the_data);
            } else {
                if (result == null) {
                    ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // Only code 0 counts as success: the caller gets RESULT_OK and the screen
                        // closes. The server's msg is shown as a toast in either case.
                        if (code == 0) {
                            setResult(RESULT_OK);
                            finish();
                        }
                        ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                    }
                }
            }
        }
    };

}
