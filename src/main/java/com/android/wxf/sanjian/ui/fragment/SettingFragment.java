/*
 * Drives the settings tab of the home screen. It shows the owner's name, avatar and points, a
 * fixed six-row menu, and actions for sign-in, logout, cache clearing, update checks and picking a
 * default room. Room data arrives as a sticky EventBus list while the fragment is started, and
 * that list backs both the default-room row and the single-choice dialog built by selectRoom.
 * Confirming a room posts it through editRoom, after which the hosting HomeActivity is asked to
 * reload rooms. Row positions come from the order in which initListView adds them, and the click
 * handler and event handler index mlist by those positions.
 */
package com.android.wxf.sanjian.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.data.PreferenceManager;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.data.model.User;
import com.android.wxf.sanjian.ui.activity.BindRoomActivity;
import com.android.wxf.sanjian.ui.activity.FamilyManageActivity;
import com.android.wxf.sanjian.ui.activity.HomeActivity;
import com.android.wxf.sanjian.ui.activity.LoginActivity;
import com.android.wxf.sanjian.ui.activity.SettingTwoActivity;
import com.android.wxf.sanjian.ui.activity.UserProfileActivity;
import com.android.wxf.sanjian.update.HandyUpdate;
import com.android.wxf.sanjian.update.UpdateParam;
import com.android.wxf.sanjian.util.ActivityManager;
import com.android.wxf.sanjian.util.AndroidUtils;
import com.android.wxf.sanjian.util.DataCleanManager;
import com.android.wxf.sanjian.util.ToastUtil;
import com.android.wxf.sanjian.util.Utils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tumblr.remember.Remember;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a HomeActivity, because onAttach casts the activity to it and any other host
 * throws ClassCastException there.
 */
public class SettingFragment extends BaseFragment {
    ListView mListView;
    Button signIn;
    TextView mName;
    TextView mAdd;
    Button exit;
    SettingAdapter settingAdapter;
    /**
     * Menu rows in display order. Index 2 holds the default-room row and index 3 normally holds
     * the cache row; both are relabelled in place later.
     */
    List<Setting> mlist = new ArrayList<Setting>();
    /**
     * Static so updateScore can reach it without an instance. It points at the view bound by the
     * most recent initView call.
     */
    static TextView scoreTv;
    ImageView mAvatar;
    /**
     * Labels for the room dialog, one per entry of roomList. The array is reallocated to the list
     * size each time a new room list arrives.
     */
    private String[] rooms;
    private List<Room> roomList = new ArrayList<>();
    /**
     * Index in the dialog's list of the room to submit. It is reset to the current default on each
     * dialog build and then moved by each tap.
     */
    private int Number = 0;
    /**
     * Captured in onAttach so that, after a room change or binding, the host can be asked to
     * reload rooms.
     */
    private HomeActivity homeActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initListView();
        // This footer sits after the six menu rows, so a tap on it reports position 6, which
        // matches no branch in the click handler.
        TextView textView = new TextView(getActivity());//空白的列表底部视图
        mListView.addFooterView(textView);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled profile or binding screen leaves the header as
        // it is. Code 1000 comes from the profile screen and reloads name and avatar from the
        // stored owner. Code 1080 comes from the binding screen and asks the host to reload rooms.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 1000) {
                    Utils.setImage(getActivity(), "http://app-host.example/" + Owner.getOwnerFromDb().avatar, mAvatar);
                    mName.setText(Owner.getOwnerFromDb().realname);
                }
                if (requestCode == 1080) {
                    homeActivity.getRoomInfo(false);
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        homeActivity = (HomeActivity) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here means a sticky room list posted earlier is delivered immediately on
        // registration.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        // This drops every sticky event on the default bus, not only the room list. The next start
        // therefore sees only lists posted after this point.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for each posted room list, including the last sticky one at
     * registration. The header and row 2 show the room stored as default in the database rather
     * than an item from the list. Here the list only sizes the label array; selectRoom fills the
     * labels in.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(List<Room> data) {
        roomList = data;
        rooms = new String[roomList.size()];
        if (Room.getRoomFromDb() != null) {
            Room room = Room.getRoomFromDb();
            // For example, areaName A, floorName 3, unitName 2 and houseName 101 give A3-2-101.
            String address = room.areaName + room.floorName + "-" + room.unitName + "-" + room.houseName;
            mAdd.setText(address);
            mlist.get(2).content = "默认房间：" + address;
            settingAdapter.notifyDataSetChanged();
        } else {
            mAdd.setText("未设置默认房间");
            mlist.get(2).content = "请设置默认房间";
            settingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs the inflated view, which is why it runs from onActivityCreated rather than
     * onCreateView. Name, avatar and points are all read from the stored owner record.
     */
    private void initView() {
        scoreTv = (TextView) getView().findViewById(R.id.have_score_tv);
        mListView = (ListView) getView().findViewById(R.id.setting_listview);
        signIn = (Button) getView().findViewById(R.id.user_signin);
        mName = (TextView) getView().findViewById(R.id.user_name);
        mAdd = (TextView) getView().findViewById(R.id.user_add);
        mAvatar = (ImageView) getView().findViewById(R.id.avatar);
        exit = (Button) getView().findViewById(R.id.setting_exit);

        mName.setText(Owner.getOwnerFromDb().realname);
        Utils.setImage(getActivity(), "http://app-host.example/" + Owner.getOwnerFromDb().avatar, mAvatar);
        // The header starts from the owner's integral field. A later sign-in overwrites it with
        // the server's score through updateScore.
        SettingFragment.scoreTv.setText(Owner.getOwnerFromDb().integral);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIn();
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears the stored room and owner and the login flag, then stops push
                // delivery. It then opens the login screen and finishes the activities tracked by
                // ActivityManager.
                Room.deleteRoom();
                Owner.deleteOwner();
                Remember.putBoolean("isLogin", false);
                JPushInterface.stopPush(getActivity().getApplicationContext());
                startActivity(new Intent(getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                ActivityManager.finishAll();
            }
        });
        // The header block opens the same profile screen as row 0 with request code 1000, so
        // onActivityResult refreshes the name and avatar afterwards.
        getView().findViewById(R.id.linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "个人设置");
                goToWithDataForResult(UserProfileActivity.class, bundle, 1000);
            }
        });
    }

    private void initListView() {
        // The order of the adds below sets the positions the click listener tests. The cache size
        // is computed on the main thread; if computing it throws, that row is not added and the
        // exception is only printed.
        String currentVersion = AndroidUtils.getVersion(getActivity());
        mlist.add(new Setting(R.drawable.shezhi, "个人设置"));
        mlist.add(new Setting(R.drawable.family, "家属管理"));
        mlist.add(new Setting(R.drawable.room, "默认房间"));
        try {
            mlist.add(new Setting(R.drawable.qingchu, "清除缓存：" + DataCleanManager.getTotalCacheSize(getActivity())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mlist.add(new Setting(R.drawable.setting_icon, "通用设置"));
        mlist.add(new Setting(R.drawable.guanyu, "当前版本：" + currentVersion));
        settingAdapter = new SettingAdapter(getActivity(), mlist);
        mListView.setAdapter(settingAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each branch tests position separately, and the positions match the adds above.
                if (position == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "个人设置");
                    goToWithDataForResult(UserProfileActivity.class, bundle, 1000);
                }

                if (position == 1) {
                    // Family management requires a stored default room. Otherwise checkRoom shows
                    // an alert and nothing opens.
                    if (!checkRoom()) {
                        return;
                    }
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("title", "家庭列表");
                    goToWithData(FamilyManageActivity.class, bundle2);
                }
                if (position == 2) {
                    // Uses the list last received through onMessageEvent; until one arrives,
                    // roomList is the empty list set at construction.
                    selectRoom(roomList);
                }
                if (position == 3) {
                    // Clearing runs off the main thread. onPostExecute then recomputes the size on
                    // the main thread, rewrites row 3 in place and notifies the adapter so the new
                    // size shows.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            DataCleanManager.clearAllCache(getActivity());
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            try {
                                mlist.get(3).content = "清除缓存：" + DataCleanManager.getTotalCacheSize(getActivity());
                                settingAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.execute();
                }
                if (position == 4) {
                    Bundle bundle5 = new Bundle();
                    bundle5.putString("title", "设置");
                    goToWithData(SettingTwoActivity.class, bundle5);
                }
                if (position == 5) {
                    // Hands the update check to HandyUpdate with prompting enabled. The toast with
                    // the current version is shown at once, without waiting for the check.
                    HandyUpdate.update(getActivity(), "https://app-host.example/" + "api/v1/edition/find", new UpdateParam.Builder(getActivity()).setUpdatePrompt(true).build());
                    String currentVersion = AndroidUtils.getVersion(getActivity());
                    Toast.makeText(getActivity(), "当前版本：" + currentVersion, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * One menu row: a drawable resource id and its text. content is mutable so rows 2 and 3 can be
     * relabelled without rebuilding the list.
     */
    private class Setting {
        int icon;
        String content;

        Setting(int icon, String content) {
            this.icon = icon;
            this.content = content;
        }
    }


    /**
     * Holds the same list object as mlist, so in-place edits to mlist show after
     * notifyDataSetChanged.
     */
    private class SettingAdapter extends BaseAdapter {

        protected Context mContext;
        protected LayoutInflater mInflater;
        protected List<Setting> mList;

        private SettingAdapter(Context context, List<Setting> list) {
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mList = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, giving zero rows.
            if (mList == null)
                return 0;
            return mList.size();
        }

        @Override
        public Object getItem(int position) {

            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles row views. A new row is inflated once and its HoldView stored as the tag;
         * recycled rows reuse that tag instead of calling findViewById again. Inflating with a
         * null parent drops the layout params of item_setting's root.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HoldView holdView = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_setting, null);
                holdView = new HoldView(convertView);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }
            holdView.icon.setImageResource(mList.get(position).icon);
            holdView.content.setText(mList.get(position).content);
            return convertView;
        }

        class HoldView {
            ImageView icon;
            TextView content;

            public HoldView(View v) {
                this.icon = (ImageView) v.findViewById(R.id.item_icon);
                this.content = (TextView) v.findViewById(R.id.content);
            }
        }
    }

    /**
     * Fetches the owner's rooms and rebuilds roomList, then opens the room dialog when the code is
     * 0; any other code shows the server message. The failure handler is empty. The list is
     * cleared before the request is sent, so it stays empty while the request is in flight.
     */
    public void getRoomInfo() {
        roomList.clear();
        AsyncHttpHelper.get("api/v1/owner/find_room", null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseString != null) {
                    Log.e("获取业主房间信息===》", responseString);
                }
                try {
                    JSONObject response = new JSONObject(responseString);
                    int code = response.optInt("code");
                    if (code == 0) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            Room room = new Room();
                            room.roomId = object.optString("id");
                            room.ownerUserId = object.optString("ownerUserId");
                            room.areaId = object.optString("areaId");
                            room.areaName = object.optString("areaName");
                            room.floorId = object.optString("floorId");
                            room.floorName = object.optString("floorName");
                            room.floorNumId = object.optString("floorNumId");
                            room.floorNumName = object.optString("floorNumName");
                            room.houseId = object.optString("houseId");
                            room.houseName = object.optString("houseName");
                            room.unitId = object.optString("unitId");
                            room.unitName = object.optString("unitName");
                            room.acquiescence = object.optString("acquiescence");
                            // Unlike the optString calls above, getString throws JSONException
                            // when ownerName or ownerMobile is missing. That ends the loop and
                            // skips the dialog, but rooms already added stay in roomList.
                            room.ownerName = object.getString("ownerName");
                            room.ownerMobile = object.getString("ownerMobile");
                            roomList.add(room);
                            // Every room flagged 1 replaces the stored room, so if several rooms
                            // are flagged, the last one stays saved.
                            if (room.acquiescence.equals("1")) {
                                Room.deleteRoom();
                                room.save();
                            }
                        }
                        // The labels are sized here and then filled by selectRoom.
                        rooms = new String[roomList.size()];
                        selectRoom(roomList);
                    }else {
                        ToastUtil.show(getActivity(),response.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Fills rooms from list and builds a single-choice dialog with the room flagged acquiescence 1
     * preselected. Confirming submits the room at Number. rooms must be at least list.size() long,
     * which holds when it was sized from the same list. Each label looks like A3-2-101 followed by
     * five spaces and the owner's name.
     */
    private void selectRoom(final List<Room> list) {
        int selectNum = 0;
        Number = 0;
        for (int i = 0; i < list.size(); i++) {
            String roomNum = list.get(i).areaName + list.get(i).floorName + "-" + list.get(i).unitName + "-" + list.get(i).houseName + "     " + list.get(i).ownerName;
            rooms[i] = roomNum;
            // If no room is flagged, the selection stays at 0; if several are flagged, the last
            // one wins. For example, flags 0, 1, 1 preselect index 2.
            if (list.get(i).acquiescence.equals("1")) {
                selectNum = i;
                Number = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("请选择默认房间");
        builder.setSingleChoiceItems(rooms, selectNum, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtil.show(getActivity(), "您选择的房间是：" + rooms[which]);
                // A tap only moves Number; nothing is sent until the confirm button is pressed.
                Number = which;
            }
        });
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 没有可选房间时不提交
                if (Number < list.size()) {
                    // The room's houseId is what gets sent as the roomId parameter.
                    editRoom(list.get(Number).houseId);
                }
            }
        });
        // The negative button opens room binding with code 1080, so a successful bind makes
        // onActivityResult ask the host to reload rooms.
        builder.setNegativeButton("绑定房间", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Bundle bundle3 = new Bundle();
                bundle3.putString("title", "绑定房间");
                goToWithDataForResult(BindRoomActivity.class, bundle3,1080);
            }
        });
        builder.show();
    }

    /**
     * On code 0 the host is asked to reload rooms. The server message is shown whatever the code,
     * and a network failure is only logged.
     */
    private void editRoom(String houseId) {
        RequestParams params = new RequestParams();
        params.put("roomId", houseId);
        AsyncHttpHelper.post("api/v1/owner/edit_room", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("room", "onFailure" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseString != null) {
                    Log.e("更新业主默认房间===》", responseString);
                }
                try {
                    JSONObject response = new JSONObject(responseString);
                    int code = response.optInt("code");
                    if (code == 0) {
                        homeActivity.getRoomInfo(false);
                    }
                    ToastUtil.show(getActivity(), response.optString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the stored user's uid and the stored XMID. The code is compared as a string, and only
     * "1" counts as success; an empty or missing code shows nothing.
     */
    private void checkIn() {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));

        AsyncHttpHelper.post("api/post_sign.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_LONG).show();
                    Log.d("SettingFragment", "statusCode" + statusCode + "\t\t" + "responseString" + responseString);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.d("SettingFragment", "onSuccess=" + responseString);
                    JSONObject response = new JSONObject(responseString);
                    String code = response.optString("code");
                    if (!TextUtils.isEmpty(code)) {
                        if (code.equals("1")) {
                            Toast.makeText(getActivity(), "签到成功...", Toast.LENGTH_SHORT).show();
                            String score = "";
                            JSONArray result = response.optJSONArray("result");
                            // If several results come back, the score of the last one is kept. An
                            // empty array leaves score empty, so nothing is saved or shown.
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject json = result.optJSONObject(i);
                                score = json.optString("score");
                            }
                            if (!TextUtils.isEmpty(score)) {
                                User user = User.getUserFromDb();
                                user.Score = score;
                                // The new score is saved on the stored user first and then pushed
                                // to the header.
                                user.save();
                                updateScore(score);
                            }
                        } else {
                            String message = response.optString("message");
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static so it can be called without a fragment instance. It does nothing while no view has
     * been bound yet.
     */
    public static void updateScore(String str) {
        if (scoreTv != null) {
            scoreTv.setText(str);
        }
    }

    /**
     * Returns true when a default room is stored; otherwise it shows an alert and returns false.
     */
    private boolean checkRoom() {
        if (Room.getRoomFromDb() != null) {
            return true;
        } else {
            Utils.showAlert(getActivity(), "请先选择默认房间");
            return false;
        }
    }

}
