/*
 * Binds a room to the current owner in four steps that must happen in order: pick an area, then a
 * building in it, then a room in that building, then send the bind request with a phone number.
 * Each of the first three clicks sends a request, and its callback turns the returned list into
 * names for an option picker. The picker's listener shows the picked name and stores the matching
 * id in a field. The next click reads that field as its request parameter. All requests share one
 * parameter map, and a successful bind returns RESULT_OK to the caller and closes the screen.
 */
package com.android.wxf.sanjian.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.qqtheme.framework.picker.OptionPicker;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.AreaBean;
import com.android.wxf.sanjian.data.model.BuildingBean;
import com.android.wxf.sanjian.data.model.HouseBean;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.android.wxf.sanjian.util.Utils;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定房间
 */

public class BindRoomActivity extends ToolbarActivity {
    /**
     * Ids of the current area, building and room picks. They are written only by the picker
     * listeners and read when the building, room and bind requests are built.
     */
    private String areaId;
    private String buildingId;
    private String roomId;
    /**
     * Parameter map reused by every request. The building, room and bind branches clear it before
     * adding their own keys.
     */
    private Map<String, String> map = new HashMap<>();
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.tv_area)
    TextView tvArea;
    @BindView(R.id.tv_building)
    TextView tvBuilding;
    @BindView(R.id.tv_room)
    TextView tvRoom;

    // 获取小区信息回调
    private FutureCallback<String> areaCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            // The raw reply is logged before any check, so even an error reply appears in the log.
            if (result != null)
                Log.e("获取小区信息==》", result);
            // The dialog is dismissed before any branch, so it closes on a request error, a null
            // body, a non-zero code and a JSON failure alike.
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
                // optInt yields 0 when "code" is missing or not a number, so such a reply also
                // takes the success branch.
                int code = jsonObject.optInt("code");
                if (code == 0) {
                    // The whole reply is parsed a second time with Gson into the typed result, and
                    // its list holds the area entries.
                    AreaBean.AreaResult areaResult = GsonUtils.fromJson(result, AreaBean.AreaResult.class);
                    // Names are added in the same order as areaResult.list, so a picker index
                    // addresses both lists. For example, picking index 2 shows list.get(2) and
                    // stores areaResult.list.get(2).id.
                    final List<String> list = new ArrayList<>();
                    if (areaResult.list != null && areaResult.list.size() > 0) {
                        for (int i = 0; i < areaResult.list.size(); i++) {

                            list.add(areaResult.list.get(i).residentialName);
                        }
                        OptionPicker picker = new OptionPicker(BindRoomActivity.this, list);
                        OptionPicker(picker,"选择小区");
                        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                            @Override
                            public void onOptionPicked(int index, String item) {
                                // The label and areaId are set together, so a non-empty area label
                                // is what the later clicks check in place of areaId; the building
                                // and room picked in another area are cleared.
                                tvArea.setText(list.get(index));
                                areaId = areaResult.list.get(index).id;
                                tvBuilding.setText("");
                                tvRoom.setText("");
                            }
                        });
                    } else {
                        // An empty or missing list shows an alert instead of opening an empty
                        // picker.
                        Utils.showAlert(BindRoomActivity.this, "没有小区信息");
                    }

                } else {
                    // A non-zero code shows the server's own message as a toast.
                    ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
            }
        }
    };

    // 获取楼栋信息回调
    private FutureCallback<String> buildingCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            // Same flow as the area callback, but it lists building names under the area picked
            // earlier.
            if (result != null)
                Log.e("获取楼栋信息==》", result);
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
                    BuildingBean.BuildingResult buildingResult = GsonUtils.fromJson(result, BuildingBean.BuildingResult.class);
                    final List<String> list = new ArrayList<>();
                    if (buildingResult.list != null && buildingResult.list.size() > 0) {
                        for (int i = 0; i < buildingResult.list.size(); i++) {

                            list.add(buildingResult.list.get(i).floorName);
                        }
                        OptionPicker picker = new OptionPicker(BindRoomActivity.this, list);
                        OptionPicker(picker,"选择楼栋");
                        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                            @Override
                            public void onOptionPicked(int index, String item) {
                                tvBuilding.setText(list.get(index));
                                // Picking a building clears only the room label, so the room and
                                // bind clicks make the user pick a room again. The area label is
                                // kept.
                                buildingId = buildingResult.list.get(index).id;
                                tvRoom.setText("");
                            }
                        });
                    } else {
                        Utils.showAlert(BindRoomActivity.this, "没有楼栋信息");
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

    // 获取房间信息回调
    private FutureCallback<String> roomCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            // Same flow again, for the rooms of the picked building. The stored roomId is what the
            // bind request sends.
            if (result != null)
                Log.e("获取房间信息==》", result);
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
                    HouseBean.HouseResult houseResult = GsonUtils.fromJson(result, HouseBean.HouseResult.class);
                    final List<String> list = new ArrayList<>();
                    if (houseResult.list != null && houseResult.list.size() > 0) {
                        for (int i = 0; i < houseResult.list.size(); i++) {

                            list.add(houseResult.list.get(i).houseName);
                        }
                        OptionPicker picker = new OptionPicker(BindRoomActivity.this, list);
                        OptionPicker(picker,"选择房间");
                        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
                            @Override
                            public void onOptionPicked(int index, String item) {
                                tvRoom.setText(list.get(index));
                                roomId = houseResult.list.get(index).id;
                            }
                        });
                    } else {
                        Utils.showAlert(BindRoomActivity.this, "没有房间信息");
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

    // 绑定房间回调
    private FutureCallback<String> bindCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            // Unlike the list callbacks, this one reads "msg" for both outcomes. Success shows it
            // briefly, and failure shows it in an alert.
            if (result != null)
                Log.e("绑定房间结果==》", result);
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
                String msg = jsonObject.optString("msg");
                if (code == 0) {
                    ToastUtil.show(BindRoomActivity.this, msg);
                   // RESULT_OK lets the activity that started this screen know a room was bound,
                   // and finish() then closes this screen.
                   setResult(RESULT_OK);
                    finish();
                } else {
                    Utils.showAlert(BindRoomActivity.this, msg);
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.show(getActivity(), R.string.temporarily_no_data);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_room);
        // ButterKnife.bind must run after setContentView, because it looks up the annotated views
        // in the layout just set.
        ButterKnife.bind(this);
    }

    /**
     * Each step checks the labels of the steps before it rather than the stored ids. A label is
     * only filled in together with its id, so a non-empty label means its id was set.
     */
    @OnClick({R.id.tv_area, R.id.tv_building, R.id.tv_room, R.id.btn_bind})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_area: // 小区
                // The area list is requested with the areaId stored on the owner record in the
                // local database, not with the areaId field of this screen.
                map.put("id", Owner.getOwnerFromDb().areaId);
                startRequestTask("http://server.example/api/v1/area/find_residentia", map, areaCallback, true);
                break;
            case R.id.tv_building:
                if (TextUtils.isEmpty(tvArea.getText().toString())) {
                    ToastUtil.show(this, "请选择小区");
                    return;
                }
                map.clear();
                // The id stored when an area was picked is the parameter for the building list.
                map.put("id", areaId);
                startRequestTask("http://server.example/api/v1/area/find_floor", map, buildingCallback, true);
                break;
            case R.id.tv_room:
                if (TextUtils.isEmpty(tvArea.getText().toString())) {
                    ToastUtil.show(this, "请选择小区");
                    return;
                }
                if (TextUtils.isEmpty(tvBuilding.getText().toString())) {
                    ToastUtil.show(this, "请选择楼栋");
                    return;
                }
                map.clear();
                // The room list is keyed by "floorId", holding the id of the picked building.
                map.put("floorId", buildingId);
                startRequestTask("http://server.example/api/v1/area/find_house", map, roomCallback, true);
                break;
            case R.id.btn_bind:
                if (TextUtils.isEmpty(tvArea.getText().toString())) {
                    ToastUtil.show(this, "请选择小区");
                    return;
                }
                if (TextUtils.isEmpty(tvBuilding.getText().toString())) {
                    ToastUtil.show(this, "请选择楼栋");
                    return;
                }
                if (TextUtils.isEmpty(tvRoom.getText().toString())) {
                    ToastUtil.show(this, "请选择房间");
                    return;
                }
                // The phone is trimmed first, so input made only of spaces counts as empty and is
                // rejected.
                String phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(this, "请输入手机号");
                    return;
                }
                map.clear();
                // The owner comes from the local database again, and its userId is sent together
                // with the picked room and the phone.
                map.put("ownerId", Owner.getOwnerFromDb().userId);
                map.put("roomId", roomId);
                map.put("tel", phone);
                startRequestTask("http://server.example/api/v1/area/binding", map, bindCallback, true);
                break;
        }
    }

    /**
     * Shared setup for the three pickers: it sets the title, the cancel and confirm labels,
     * selection starting at the first item, no wrap-around and the animation style, then shows the
     * picker. Callers attach their listener afterwards.
     */
    private void OptionPicker(OptionPicker picker,String text) {

        picker.setOffset(2);
        picker.setSelectedIndex(0);
        picker.setTextSize(18);
        picker.setTitleText(text);
        picker.setCancelText(R.string.cancel);
        picker.setSubmitText(R.string.confirm);
        picker.setCycleDisable(true);
        picker.setAnimationStyle(R.style.take_photo_anim);
        picker.show();
    }
}
