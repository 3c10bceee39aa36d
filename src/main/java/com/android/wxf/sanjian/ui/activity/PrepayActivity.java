/*
 * Lets the owner prepay water or electricity fees. onCreate fetches the water unit price through
 * initType, which stores it in price and labels the type; typing a quantity recomputes the amount
 * from that price, and the popup from popTypeSelect lets the user switch type, which refetches the
 * price through selectType. The submit button checks isSelect, the quantity and the amount, then
 * doUpload posts the order and, on success, opens PayMethodActivity with the returned order ids.
 * The fields isSelect, price and types are shared by all these callbacks on the UI thread.
 */
package com.android.wxf.sanjian.ui.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.BaseModel;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.util.ToastUtil;
import com.google.gson.annotations.SerializedName;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 各项费用预存
 */
public class PrepayActivity extends ToolbarActivity {
    public static final String TAG = "PrepayActivity";

    @BindView(R.id.prepay_type_layout)
    RelativeLayout typeLayout;// 预存费类型选项
    @BindView(R.id.prepay_type)
    TextView typeTv;// 预存费类型
    @BindView(R.id.prepay_num_edt)
    EditText numberEdt;// 数量
    @BindView(R.id.prepay_money)
    TextView moneyTv;// 金额
    @BindView(R.id.prepay_remark_content)
    EditText remarkEdt;// 备注
    @BindView(R.id.prepay_button)
    Button button;
    @BindView(R.id.righttext)
    TextView righttext;

    /**
     * Starts null, but onCreate immediately sets a water Type, so the button's null check only
     * catches a state that onCreate has not set up.
     */
    Type isSelect = null;// 当前预存费类型
    /**
     * Built lazily on the first popup open, holding water then electricity; list positions in the
     * popup index straight into it.
     */
    List<Type> types;// 预存费类型的列表
    /**
     * Boxed so that null means "no price fetched yet"; initType sets it to 0.0 when the server
     * rejects the lookup, and the amount is recomputed only when it is neither null nor 0.
     */
    private Double price;// 预存费单价

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepay);
        ButterKnife.bind(this);

        righttext.setText("预缴历史记录"); // 预缴费历史记录订单
        initView(); // 按钮事件
        typeLayout.requestFocus(); // 获取焦点
        // Requests the water price; the default selection set just below is also water, so the
        // label, price and isSelect agree once the response arrives.
        initType("水费");   // 获取当前小区水费或电费的单价

        Type mType = new Type();
        mType.typename = "水费";
        isSelect = mType;

    }

    /**
     * 预缴费事件 点击事件
     */
    private void initView() {
        // 预缴费历史记录
        righttext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击预缴历史记录按钮 跳转到预缴费历史记录界面
                Bundle bundle = new Bundle();
                bundle.putString("title", "预缴历史账单");
                // The history screen receives its toolbar title under the key "title".
                goToWithData(PrepayHistoryActivity.class, bundle);
            }
        });

        // 点击 按钮事件
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 金额
                String moneyF = moneyTv.getText().toString();
                // 备注信息
                String contentS = remarkEdt.getText().toString();
                // 输入的数量
                String number = numberEdt.getText().toString().trim();
                // 预缴费的类型 水费或电费
                if (isSelect == null) {
                    ToastUtil.show(mContext, "请选择预缴费类型");
                    return;
                }
                if (TextUtils.isEmpty(number)) {
                    ToastUtil.show(mContext, "请输入购买数量");
                    return;
                }
                // The amount is empty whenever no usable price has been applied, because
                // onTextChanged skips the recompute for a null or 0 price and initType clears it
                // on a rejected lookup.
                if (TextUtils.isEmpty(moneyF) || moneyF.equals("0")) {
                    ToastUtil.show(mContext, "未获取总金额...");
                    return;
                }

                // 上传
                doUpload(moneyF, contentS, number, isSelect.typename);
            }
        });

        // 点击 类型
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 从底部弹出类型选择
                popTypeSelect();
            }
        });
        // 数量 编辑改变
        numberEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 数量的字符长度
                if (s.length() > 0) {
                    button.setEnabled(true);
                    // 输入的数量
                    int num = Integer.parseInt(s.toString());
                    // 单价不为0 改变金额
                    if (price != null && price != 0) {
                        // The total is rounded to two decimals: quantity 3 at price 1.234 gives
                        // 3.702, times 100 is 370.2, Math.round gives 370, and dividing by 100.0
                        // shows 3.7.
                        moneyTv.setText(String.valueOf(Math.round(num * price * 100) / 100.0));
                    }

                } else {
                    // Clearing the quantity disables submission and blanks the amount so no stale
                    // total remains.
                    button.setEnabled(false);
                    moneyTv.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 提交预缴费订单
     *
     * @param moneyF   此次预缴费总金额
     * @param contentS 此次预缴费备注
     * @param number   此次预缴费数量
     * @param typeName 此次预缴费类型
     */
    private void doUpload(final String moneyF, final String contentS, final String number, final String typeName) {
        // Water maps to code "0" and every other type name to "1"; the code is sent as
        // priceTypeName.
        String typeCode;
        if ("水费".equals(typeName)) {
            typeCode = "0";
        } else {
            typeCode = "1";
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // The button stays disabled while the request is in flight so repeated taps cannot post
        // duplicate orders; the callback re-enables it on every path.
        button.setEnabled(false);
        progressDialog.setMessage("正在提交...");
        progressDialog.show();

        // Posts a form body authorized with the stored owner's token; the unit price goes as
        // String.valueOf(price), for example "2.5", next to the quantity and the displayed total.
        Ion.with(this)
                .load("https://api.property.example/api/admin/v1/order/addOrder")
                .setHeader("Authorization", Owner.getOwnerFromDb().token)
                .setBodyParameter("price", String.valueOf(price))
                .setBodyParameter("num", number)
                .setBodyParameter("money", moneyF)
                .setBodyParameter("ownerId", Owner.getOwnerFromDb().userId)
                .setBodyParameter("priceTypeName", typeCode)
                .setBodyParameter("houseId", Room.getRoomFromDb().houseId)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result != null) {
                            Log.e("预存：", result);
                        }
                        // The button and dialog are restored before any error check, so failures
                        // and successes both leave the screen usable.
                        button.setEnabled(true);
                        progressDialog.dismiss();
                        if (e != null) {
                            e.printStackTrace();
                            Toast.makeText(PrepayActivity.this, "错误...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            // Any nonzero code counts as a rejected order.
                            if (code != 0) {
                                ToastUtil.show(PrepayActivity.this, "订单提交失败...");
                                return;
                            }
                            // The "data" string holds the order ids; PayMethodActivity gets them
                            // with the amount, a payment-info endpoint and the origin tag
                            // "PrepayActivity".
                            String ids = jsonObject.getString("data");
                            Bundle bd = new Bundle();
                            bd.putString("title", "选择支付");
                            bd.putString("amount", moneyF);
                            bd.putString("ids", ids);
                            bd.putString("url", "http://api.property.example//api/order/ali/get_pay_info");
                            bd.putString("from", "PrepayActivity");
                            goToWithData(PayMethodActivity.class, bd);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });

    }

    /**
     * 获取各项费用单价
     *
     * @param typeName 费用类型名称 水费、电费
     */
    private void initType(final String typeName) {
        // The server is queried by house id and the readable type name itself, unlike doUpload,
        // which sends a numeric code.
        Map<String, String> map = new HashMap<>();
        map.put("houseId", Room.getRoomFromDb().houseId); // 小区id
        map.put("priceName", typeName);                   // 费用名称
        startRequestTask("http://api.property.example/api/admin/v1/order/find", map, new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (result != null) {
                    Log.e("水电费单价", result);
                }
                // The callback dismisses the base class's loadingDialog before any check, so the
                // dialog closes on every outcome.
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

                        // getDouble throws JSONException when "data" is missing or not numeric,
                        // which skips the label update and leaves price at its previous value.
                        price = jsonObject.getDouble("data");
                        // Water is priced per cubic metre and electricity per kilowatt-hour, for
                        // example a water price of 3.5 is labelled 水费(3.5/立方).
                        if ("水费".equals(typeName)) {
                            typeTv.setText(typeName + "(" + String.valueOf(price) + "/立方)");
                        } else {
                            typeTv.setText(typeName + "(" + String.valueOf(price) + "/度)");
                        }
                        // 已输入数量时按新单价重算金额
                        String num = numberEdt.getText().toString();
                        // After a type switch, an existing quantity is repriced at once, so
                        // quantity 4 at 0.6 shows 2.4; an empty quantity leaves the amount blank.
                        moneyTv.setText(num.isEmpty() ? "" : String.valueOf(Math.round(Integer.parseInt(num) * price * 100) / 100.0));
                    } else {
                        // On a rejected lookup, price becomes 0.0, which stops onTextChanged from
                        // recomputing, and the amount is cleared so the submit check fails until a
                        // price arrives.
                        typeTv.setText(typeName);
                        price = 0.0;
                        moneyTv.setText("");
                        ToastUtil.show(getActivity(), jsonObject.getString("msg"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    ToastUtil.show(getActivity(), "未获取水电费单价，请联系管理员设置");
                }
            }
        }, true);

    }


    /**
     * 初始化预缴费项目列表 现在是水电，然后弹出选择框
     */
    private void popTypeSelect() {
        // The list is built once and reused, so later opens keep the same water-then-electricity
        // order.
        if (types == null) {
            types = new ArrayList<Type>();
            Type t = new Type();
            t.typename = "水费";
            types.add(t);
            Type t1 = new Type();
            t1.typename = "电费";
            types.add(t1);
        } else if (types.isEmpty()) {
            Toast.makeText(mContext, "无项目...", Toast.LENGTH_SHORT).show();
            return;
        }

        final View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_prepay, null);
        final PopupWindow popupWindow = new PopupWindow();
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        ColorDrawable cd = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(cd);


        // Touch handling covers the whole popup content: a release above the top of the list, in
        // the area outside the menu, dismisses it, and returning true consumes every touch.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // For example, with the list's top at 600 px, a release at y = 200 dismisses the
                // popup and a release at y = 700 does not.
                int height = contentView.findViewById(R.id.list).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });

        // 列表自己项目的列表
        ListView listView = (ListView) contentView.findViewById(R.id.list);
        // The names array runs parallel to types, so the clicked position is also the index into
        // types.
        String[] name = new String[types.size()];
        for (int i = 0; i < types.size(); i++) {
            name[i] = types.get(i).typename;
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, name);
        listView.setAdapter(arrayAdapter);

        // 子项目点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // Selecting an item closes the popup and then fetches that type's price.
                selectType(position);
            }
        });
        // 从下面弹出
        popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * 选择预缴费项目 水费或电费
     *
     * @param selectTypeId 预缴费序号
     */
    private void selectType(int selectTypeId) {
        // isSelect switches at once, while price, the label and the amount keep their old values
        // until the initType response arrives.
        isSelect = types.get(selectTypeId);
        // 切换项目，获取其单价
        initType(isSelect.typename);
    }

    //子项目信息
    class Type {
        public int typeid;
        public String typename;
        public String opt;
        public String mark;
        public Object optint;

        /**
         * Gson model whose "result" array maps to list.
         */
        public class TypeResult extends BaseModel {
            @SerializedName("result")
            public List<Type> list;
        }
    }

}
