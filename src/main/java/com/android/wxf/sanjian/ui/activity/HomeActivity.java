/*
 * Hosts the main tabbed screen for a signed-in owner. It starts and binds a polling notice service
 * and sets up push. It checks storage permission before an update check, then loads the owner's
 * rooms and lets the user pick a default one. Tab taps go through setupHomeBar to addFragment,
 * which builds pages through createFragment. Back presses step down the tabs and need a double
 * press on the first page to exit. getRoomInfo, selectRoom and editRoom form a loop: the fetch
 * stores the default room, the dialog posts a choice, and a successful post fetches again without
 * the dialog.
 */
package com.android.wxf.sanjian.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.UserBean;

import cn.jpush.android.api.JPushInterface;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.polling.NoticeService;
import com.android.wxf.sanjian.polling.NoticeUtils;
import com.android.wxf.sanjian.ui.fragment.AtHomeFragment;
import com.android.wxf.sanjian.ui.fragment.GDMapWebViewFragment;
import com.android.wxf.sanjian.ui.fragment.LSServiceFragment;
import com.android.wxf.sanjian.ui.fragment.SettingFragment;
import com.android.wxf.sanjian.ui.view.HomeBarView;
import com.android.wxf.sanjian.update.HandyUpdate;
import com.android.wxf.sanjian.util.ToastUtil;
import com.android.wxf.sanjian.util.Utils;
import com.example.jack.jxshequ.Home_Page;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tumblr.remember.Remember;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class HomeActivity extends CommonFragmentActivity {


    /**
     * Index of the shown page, only ever 0, 1 or 4 after a change; onBackPressed steps down from
     * it.
     */
    private int mCurrentIndex;
    public HomeBarView mHomeBarView;

    Toolbar toolbar;
    TextView titleTextView;
    ImageView rightImg;
    LinearLayout titleLeftLayout;
    TextView areaNameTv;


    private AtHomeFragment atHomeFragment;
    /**
     * Used as both request code and result code; onActivityResult sends the user to login only
     * when both equal it.
     */
    public static final int WANSHAN = 2018;


    /**
     * Set once the notice service is bound, so onDestroy calls unbindService at most once.
     */
    private boolean mIsBind = false;
    @Override
    protected void onDestroy() {
        if (mIsBind) {
            unbindService(mConnection);
            mIsBind = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Runs goUpdate at once only if both storage permissions are held; otherwise the
        // dispatcher shows the rationale or asks the system, and the answer comes back through
        // onRequestPermissionsResult.
        HomeActivityPermissionsDispatcher.goUpdateWithPermissionCheck(this);

        // The service is both started and bound, so mConnection can attach a listener that writes
        // the notice count into the home page.
        NoticeUtils.startPollingService(this, 0, NoticeService.class, "application.my.android.com.myapplication.polling.PollingService");
        bindService(new Intent(this, NoticeService.class), mConnection, Context.BIND_AUTO_CREATE);

        initJPush();
        // Loads rooms and shows the choice dialog; the request is asynchronous, so the lines below
        // run before any reply arrives.
        getRoomInfo(true);
        mIsBind = true;
        // The tab listener is attached before page 0 is added, and mCurrentIndex is set to match
        // that page.
        setupHomeBar();
        addFragment(0);
        mCurrentIndex = 0;
        // Marks the session as logged in and clears the password-change flag in Remember storage.
        Remember.putBoolean("isLogin", true);
        Remember.putBoolean("ChangePwd", false);

        // Tapping the area name in the toolbar reloads rooms and reopens the choice dialog.
        titleLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRoomInfo(true);
            }
        });

        // Filled from the stored Owner row here and from the stored Room row in setUserRoomInfo;
        // tab 3 later serializes it with Gson into shared preferences.
        userBean = new UserBean();
        userBean.setName( Owner.getOwnerFromDb().realname);
        userBean.setLXDH( Owner.getOwnerFromDb().tel);
        userBean.setTel( Owner.getOwnerFromDb().tel);
        userBean.token = Owner.getOwnerFromDb().token;

        setUserRoomInfo();



    }


    private UserBean userBean;
    /**
     * Copies the stored default room into userBean; with no stored room the fields keep their old
     * values. areaName fills both setXmadd and setXmmc, houseId goes to setRoomid and houseName to
     * setLdbh.
     */
    private void setUserRoomInfo(){
        if (Room.getRoomFromDb() != null){
            userBean.setXmadd( Room.getRoomFromDb().areaName);
            userBean.setXmmc( Room.getRoomFromDb().areaName);
            userBean.setLdmc( Room.getRoomFromDb().floorName);
            userBean.setUnitid( Room.getRoomFromDb().unitName);
            userBean.setRoomid( Room.getRoomFromDb().houseId);
            userBean.setLdbh( Room.getRoomFromDb().houseName);
        }
    }

    /**
     * Resumes push if it was stopped, then sets the owner's username as alias with sequence 0
     * unless the Remember flag setAlias is already true; nothing in this class sets that flag.
     */
    private void initJPush() {
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }
        if (!Remember.getBoolean("setAlias", false)) {
            JPushInterface.setAlias(HomeActivity.this, 0, Owner.getOwnerFromDb().username);

        }
    }

    /**
     * 轮询
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        // The cast assumes an in-process bind to NoticeService; the listener then writes into the
        // fragment tagged Fragment_1 only while it is an added AtHomeFragment.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            NoticeService.PollingBinder binder = (NoticeService.PollingBinder) service;
            NoticeService noticeService = binder.getService();
            noticeService.setPollingListener(new NoticeService.PollingListener() {
                @Override
                public void onPollingFinish(String notice) {
                    String tag = String.format("Fragment_%s", 1);
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    if (fragment instanceof AtHomeFragment && fragment.isAdded()) {
                        AtHomeFragment homeFragment = (AtHomeFragment) fragment;
                        String preNum = homeFragment.getMessageNumTev().getText().toString();
                        // Writes only when the poll returned a non-empty value that differs from
                        // the label's current text.
                        if (!TextUtils.isEmpty(notice) && !notice.equals(preNum)) {
                            ((AtHomeFragment) fragment).getMessageNumTev().setText("通知公告:" + notice + "+");
                        }

                    }
                }
            });
        }
    };

    /**
     * Checks the edition endpoint for an app update; in this code it runs only from the
     * dispatcher, after both storage permissions are granted.
     */
    @NeedsPermission({
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    })
    void goUpdate() {
        //升级
        HandyUpdate.update(mContext, "https://api.property.example/api/v1/edition/find");
    }


    @Override
    public void setupToolbar() {
        // mToolbar is a base-class field that setSupportActionBar below registers as the action
        // bar.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // A view's findViewById checks the view's own id first, so toolbar ends up as the same
        // view as mToolbar.
        toolbar = (Toolbar) mToolbar.findViewById(R.id.toolbar);
        titleTextView = (TextView) mToolbar.findViewById(R.id.titleText);
        rightImg = (ImageView) mToolbar.findViewById(R.id.rightImg);
        titleLeftLayout = (LinearLayout) mToolbar.findViewById(R.id.title_left_layout);
        areaNameTv = (TextView) mToolbar.findViewById(R.id.home_title_area_name);
        mToolbar.findViewById(R.id.backkk).setVisibility(View.GONE);
        titleLeftLayout.setVisibility(View.VISIBLE);
        titleTextView.setText("三箭物业");

        setSupportActionBar(mToolbar);
        // Blanks the action bar title so only the custom titleText view shows.
        getSupportActionBar().setTitle("");
    }


    /**
     * Rebuilt by each getRoomInfo reply; the same list object is posted on EventBus and handed to
     * selectRoom.
     */
    private List<Room> roomList = new ArrayList<>();


    /**
     * Clears the list before the request, then on a code 0 reply rebuilds it from data. Each room
     * with acquiescence "1" replaces the single stored Room row, so the store ends with the last
     * flagged room, or keeps the old row if none is flagged. Network failures are ignored and bad
     * JSON only prints a stack trace.
     */
    public void getRoomInfo(final boolean isShowDialog) {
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
                JSONObject response;


                try {
                    response = new JSONObject(responseString);
                    int code = response.optInt("code");
                    if (code == 0) {
                        JSONArray jsonArray = response.optJSONArray("data");
                        // A missing data array leaves the list empty, and the empty list is still
                        // posted and shown.
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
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
                            // Unlike the optString calls, getString throws when ownerName or
                            // ownerMobile is absent; the JSONException stops the loop and skips
                            // the post, the display update and the dialog.
                            room.ownerName = object.getString("ownerName");
                            room.ownerMobile = object.getString("ownerMobile");
                            roomList.add(room);
                            // Example: with three rooms where only the second is flagged, the
                            // store is cleared and the second saved, and selectRoom later
                            // preselects index 1.
                            if (room.acquiescence.equals("1")) {
                                Room.deleteRoom();
                                room.save();
                            }
                        }

                        // Sticky, so a subscriber that registers later still receives this latest
                        // list.
                        EventBus.getDefault().postSticky(roomList);

                        setShowRoom();
                        // editRoom refetches with false, so a confirmed choice does not reopen the
                        // dialog.
                        if (isShowDialog){
                            selectRoom(roomList);
                        }
                    } else {
                        ToastUtil.show(getActivity(), response.optString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Shows the stored room's area name plus house name, refreshes userBean and reloads the home
     * page if it was created; with no stored room it shows a placeholder.
     */
    private void setShowRoom() {
        if (  Room.getRoomFromDb() != null){
            Room room =  Room.getRoomFromDb();
            String areaHouName = room.areaName + room.houseName;
            areaNameTv.setText(areaHouName);
            setUserRoomInfo();
            if (atHomeFragment != null){
                atHomeFragment.refresh();
            }

        }else {
            areaNameTv.setText("无社区名称");
        }
    }

    /**
     * Dialog labels and chosen index; kept as fields because the click listeners read and write
     * them after selectRoom returns.
     */
    private String[] rooms;
    private int Number = 0;

    /**
     * Preselects the last room flagged "1", or index 0 if none is flagged. The dialog cannot be
     * dismissed by back or outside taps, so the user leaves it only by confirming or by choosing
     * to bind a room.
     */
    private void selectRoom(final List<Room> list) {
        int selectNum = 0;
        Number = 0;
        rooms = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Example: area A, floor 3, unit 2, house 101 gives "A3-2-101" followed by five spaces
            // and the owner name.
            String num = list.get(i).areaName + list.get(i).floorName + "-" +
                    list.get(i).unitName + "-" +
                    list.get(i).houseName + "     " +
                    list.get(i).ownerName;
            rooms[i] = num;
            if (list.get(i).acquiescence.equals("1")){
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
                // Only records the pick; nothing is sent until the confirm button.
                Number = which;
            }
        });
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // the list may be empty or shorter than a previous selection
                if (Number >= 0 && Number < list.size()) {
                    editRoom(list.get(Number).houseId);
                }
            }
        });
        // Opens room binding with request code 1080; onActivityResult then refetches and shows
        // this dialog again.
        builder.setNegativeButton("绑定房间", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Bundle bundle = new Bundle();
                bundle.putString("title","绑定房间");
                goToWithDataForResult(BindRoomActivity.class,bundle,1080);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Sends the given id as roomId; selectRoom passes the room's houseId. On code 0 it refetches
     * without the dialog so the new default is stored and shown. The server message is toasted for
     * any code, while network failures are only logged.
     */
    private void editRoom(String id) {
        RequestParams params = new RequestParams();
        params.put("roomId", id);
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
                JSONObject response;

                try {
                    response = new JSONObject(responseString);
                    int code = response.optInt("code");
                    if (code == 0) {
                        getRoomInfo(false);
                    }
                    ToastUtil.show(getActivity(), response.optString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Maps tab ids to pages 0, 1 and 4 and restyles the toolbar for each. Tab 2 does nothing, and
     * tab 3 opens a separate activity instead of a page.
     */
    private void setupHomeBar() {
        mHomeBarView = (HomeBarView) findViewById(R.id.homeBar);
        mHomeBarView.setOnTabSelectedListener(new HomeBarView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int id) {
                int position = 0;
                switch (id) {
                    case R.id.home_tab0:
                        titleTextView.setText("三箭物业");
                        position = 0;
                        toolbar.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        titleTextView.setTextColor(getActivity().getResources().getColor(R.color.black));
                        titleLeftLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.home_tab1:
                        titleTextView.setText("管家");
                        position = 1;
                        toolbar.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        titleTextView.setTextColor(getActivity().getResources().getColor(R.color.black));
                        titleLeftLayout.setVisibility(View.GONE);
                        break;
                    case R.id.home_tab2:
                        // Returns before mCurrentIndex and addFragment, so the current page stays.
                        return;
                    case R.id.home_tab3:

                        // When checkRoom returns false the tap returns without changing pages.
                        if (Utils.checkRoom(getActivity())){
                            Intent intent = new Intent(getActivity(), Home_Page.class);

                            // Each value goes into its own shared-preference file with commit, so
                            // it is written before Home_Page starts.
                            getSharedPreferences("uid", Context.MODE_PRIVATE).edit().putString("uid", Owner.getOwnerFromDb().userId).commit();
                            getSharedPreferences("url", Context.MODE_PRIVATE).edit().putString("url", "http://api.property.example/").commit();
                            getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("user", new Gson().toJson(userBean)).commit();
                            getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("token", Owner.getOwnerFromDb().token).commit();
                            getSharedPreferences("areaId", Context.MODE_PRIVATE).edit().putString("areaId", Room.getRoomFromDb().areaId).commit();

                            // Request code 1002 makes onActivityResult reset the bar to tab 0 on
                            // return.
                            startActivityForResult(intent,1002);
                            overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
                            titleLeftLayout.setVisibility(View.GONE);
                        }else {
                            //没有房屋
                            return;
                        }



                        // position is still 0 here, so page 0 is shown beneath the launched
                        // activity.
                        break;
                    case R.id.home_tab4:
                        titleTextView.setText("我的");
                        position = 4;
                        toolbar.setBackgroundColor(getActivity().getResources().getColor(R.color.green_title_bg));
                        titleTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
                        titleLeftLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                // Only tabs 0, 1, 3 and 4 reach this point; tab 3 passes position 0.
                mCurrentIndex = position;
                addFragment(position);
            }
        });
    }

    /**
     * Only positions 0, 1 and 4 build a page; any other position returns null. Page 0 is also kept
     * in atHomeFragment so setShowRoom can refresh it.
     */
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                atHomeFragment = new AtHomeFragment();
                fragment = atHomeFragment;
                break;
            case 1:
                fragment = new LSServiceFragment();
                break;
            case 4:
                fragment = new SettingFragment();
                break;
        }
        return fragment;
    }

    /**
     * A map web page with history goes back first. On page 0 the press goes to the exit check, and
     * otherwise the screen steps to a lower page.
     */
    @Override
    public void onBackPressed() {
        if (mCurrentFragment instanceof GDMapWebViewFragment) {
            WebView webView = ((GDMapWebViewFragment) mCurrentFragment).getWebView();
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }
        if (mCurrentIndex == 0) {
            exitApp();
            return;
        }
        if (mCurrentIndex == 4) {
            // Page 4 drops straight to 0; page 1 also ends at 0 through the decrement.
            mCurrentIndex = mCurrentIndex - 4;
        } else {
            mCurrentIndex--;
        }
        // Updates the bar, the page and the title; toolbar colors and the area button stay as they
        // were.
        mHomeBarView.setActiveBar(mCurrentIndex);
        addFragment(mCurrentIndex);
        switch (mCurrentIndex) {
            case 0:
                titleTextView.setText("三箭物业");
                break;
            case 1:
                titleTextView.setText("管家");
                break;
            case 4:
                titleTextView.setText("我的");
                break;
        }
    }

    /**
     * Time of the last warning press; starting at 0 makes the first press only warn.
     */
    private long exitTime = 0;

    /**
     * Two presses within 2000 ms exit. A press at 10,000 ms warns and is stored; one at 11,500 ms
     * is 1,500 ms later and calls finish(false); one at 12,500 ms would warn again.
     */
    private void exitApp() {
        if (System.currentTimeMillis() - exitTime > 2 * 1000) {
            Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish(false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must equal WANSHAN to send the user to login and close this screen.
        if (resultCode == WANSHAN && requestCode == WANSHAN){

            Toast.makeText(mContext,"请重新登录...",Toast.LENGTH_LONG).show();
            startActivity(new Intent(HomeActivity.this,LoginActivity.class));
            finish();
        }

        // Back from the tab-3 screen: selects tab 0 and restores its title and area button.
        if (requestCode ==1002){
            mHomeBarView.setActiveBar(0);
            titleTextView.setText("三箭物业");
            titleLeftLayout.setVisibility(View.VISIBLE);

        }

        // Back from room binding, whatever the result: reloads rooms and shows the dialog.
        if (requestCode == 1080){
            getRoomInfo(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher acts only on its own request code.
        HomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Only the positive button resumes the request; the dialog stays cancelable, and closing it
     * that way asks nothing.
     */
    @OnShowRationale({
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    })
    void showWhy2(final PermissionRequest permissionRequest) {

        new android.app.AlertDialog.Builder(HomeActivity.this)
                .setMessage("需要提供存储权限才可更新APP")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionRequest.proceed();   //请求权限
                    }
                })
                .show();

    }

    /**
     * Called when the user declines and the system can still ask again later.
     */
    @OnPermissionDenied({
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    })
    void denied2() {
        ToastUtil.show(this,"无此权限将导致无法更新APP");
    }

    /**
     * Called when the user declines and the system will no longer show the prompt.
     */
    @OnNeverAskAgain({
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    })
    void notAsk2() {
        Utils.showAlert(this,"因您拒绝了提供存储权限，所以将无法更新APP");
    }
}
