/*
 * Shows the signed-in owner's profile and lets them edit fields and replace the avatar.
 * onActivityCreated binds the views before setupUserData fills them from the stored Owner and
 * Room, and it creates AvatarUtils last. Tapping an editable row opens EditInfoActivity for a
 * result, or EditPwdActivity for the password. The avatar row goes through the permission
 * dispatcher to pickPhotoDialog, and AvatarUtils hands a cropped file to uploadAvatarFile. A
 * successful edit and a successful upload both end in updateUser, which fetches the owner from the
 * server, replaces the stored Owner and repaints the rows through setupUserData.
 */
package com.android.wxf.sanjian.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.async.ProgressResponseHandler;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.ui.activity.EditInfoActivity;
import com.android.wxf.sanjian.ui.activity.EditPwdActivity;
import com.android.wxf.sanjian.ui.view.EditInfoView;
import com.android.wxf.sanjian.util.AvatarUtils;
import com.android.wxf.sanjian.util.ToastUtil;
import com.android.wxf.sanjian.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * RuntimePermissions pairs this class with UserProfileFragmentPermissionsDispatcher, which calls
 * the annotated methods below from the same package, so those methods cannot be private.
 */
@RuntimePermissions
public class UserProfileFragment extends BaseFragment implements View.OnClickListener {
    private View mAvatarView;
    private ImageView mAvatar;
    private EditInfoView mNameView;
    private EditInfoView mHouseNameView;
    private EditInfoView mAccountView;
    private EditInfoView mScoreView;
    private EditInfoView mAddressView;
    private EditInfoView mPwdView;
    private EditInfoView mContactView;
    private EditInfoView mEmailView;
    private EditInfoView mLdmctView;
    private EditInfoView mUnitcountView;
    private EditInfoView mRoomidView;
    /**
     * Request code given to EditInfoActivity; onActivityResult calls updateUser only for this code
     * together with RESULT_OK.
     */
    private static final int EDIT_INFO = 111;
    /**
     * Assigned in onActivityCreated and used by the photo dialog and by onActivityResult, both of
     * which assume it is already set.
     */
    private AvatarUtils mAvatarUtils;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupUserData writes into the fields that initViews assigns, so swapping these two calls
        // would dereference null views.
        initViews();
        setupUserData();
        mAvatarUtils = new AvatarUtils(this);
    }

    private void initViews() {
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        mAvatarView = getView().findViewById(R.id.avatar_layout);
        mAvatar = (ImageView) getView().findViewById(R.id.avatar);
        mNameView = (EditInfoView) getView().findViewById(R.id.name_layout);
        mHouseNameView = (EditInfoView) getView().findViewById(R.id.house_name_layout);
        mAccountView = (EditInfoView) getView().findViewById(R.id.account_layout);
        mScoreView = (EditInfoView) getView().findViewById(R.id.score_layout);
        mAddressView = (EditInfoView) getView().findViewById(R.id.address_layout);
        mPwdView = (EditInfoView) getView().findViewById(R.id.password_layout);
        mContactView = (EditInfoView) getView().findViewById(R.id.contact_layout);
        mEmailView = (EditInfoView) getView().findViewById(R.id.email_layout);
        mLdmctView = (EditInfoView) getView().findViewById(R.id.ldmc_layout);
        mUnitcountView = (EditInfoView) getView().findViewById(R.id.unitcount_layout);
        mRoomidView = (EditInfoView) getView().findViewById(R.id.roomid_layout);

        mNameView.setName("昵        称");
        mNameView.setImage(R.drawable.nicheng);
        mHouseNameView.setName("房产姓名");
        mHouseNameView.setImage(R.drawable.fangchanxingming);
        mAccountView.setName("帐        号");
        mAccountView.setImage(R.drawable.xingming);
        mScoreView.setName("积分");
        mScoreView.setImage(R.drawable.jifen);
        mAddressView.setName("楼栋信息");
        mAddressView.setImage(R.drawable.loudongguanli);
        mPwdView.setName("密        码");
        mPwdView.setImage(R.drawable.mima);
        mEmailView.setName("邮        箱");
        mEmailView.setImage(R.drawable.youxiang);
        mContactView.setName("联系方式");
        mContactView.setImage(R.drawable.lianxifangshi);

        mAvatarView.setOnClickListener(this);
        mNameView.setOnClickListener(this);
        mScoreView.setOnClickListener(this);
        mAddressView.setOnClickListener(this);
        mPwdView.setOnClickListener(this);
        mContactView.setOnClickListener(this);
        mEmailView.setOnClickListener(this);
        mLdmctView.setOnClickListener(this);
        mUnitcountView.setOnClickListener(this);
        mRoomidView.setOnClickListener(this);

        // The score row is hidden whatever the stored data holds.
        mScoreView.setVisibility(View.GONE);
    }

    /**
     * Copies the stored Owner and Room into the rows; it runs once at start and again from
     * updateUser after the stored Owner is replaced.
     */
    private void setupUserData() {
        final Owner ownerFromDb = Owner.getOwnerFromDb();
        final Room roomFromDb = Room.getRoomFromDb();
        // If either record is missing, the method returns with no error and the rows keep whatever
        // they showed before.
        if (ownerFromDb == null)
            return;
        if (roomFromDb == null)
            return;

        // A null or empty avatar path skips the load and leaves the layout's default image;
        // otherwise the stored relative path is appended to the server base address.
        if (!TextUtils.isEmpty(ownerFromDb.avatar)) {
            Utils.setImage(getActivity(), "http://app.example/" + ownerFromDb.avatar, mAvatar);
        }
        mNameView.setContent(ownerFromDb.realname);
        mHouseNameView.setContent(roomFromDb.ownerName);
        mAccountView.setContent(ownerFromDb.username);
        // The address parts are joined with no separator, so "A", "3", "2", "5" and "501" display
        // as "A325501".
        mAddressView.setContent(roomFromDb.areaName + roomFromDb.floorName + roomFromDb.unitName + roomFromDb.floorNumName + roomFromDb.houseName);
        // Only a masked form of the locally kept password is displayed.
        mPwdView.setContent(Utils.strToStar(ownerFromDb.localPwd));
        mEmailView.setContent(ownerFromDb.email);
        mContactView.setContent(ownerFromDb.tel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_layout:
                // Going through the dispatcher makes sure the camera and storage permissions are
                // checked or requested before pickPhotoDialog runs.
                UserProfileFragmentPermissionsDispatcher.pickPhotoDialogWithPermissionCheck(this);
                break;
            case R.id.name_layout:
                // The third argument reaches EditInfoActivity under "key" and names the Owner
                // field being edited, here realname.
                intentToEditInfo(mNameView.getName(), mNameView.getContent(), "realname");
                break;
            case R.id.contact_layout:
                intentToEditInfo(mContactView.getName(), mContactView.getContent(), "tel");
                break;
            case R.id.email_layout:
                intentToEditInfo(mEmailView.getName(), mEmailView.getContent(), "email");
                break;
            case R.id.password_layout:
                Bundle bundle = new Bundle();
                bundle.putString("title", "修改密码");
                goToWithData(EditPwdActivity.class, bundle);
                break;
        }
    }

    /**
     * Packs the row label, its current value and the field key into a bundle and starts
     * EditInfoActivity with EDIT_INFO, so the result returns to onActivityResult.
     */
    private void intentToEditInfo(String title, String content, String key) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("key", key);
        goToWithDataForResult(EditInfoActivity.class, bundle, EDIT_INFO);
    }

    /**
     * Runs only once all three permissions are held, either directly or after the dispatcher's
     * request succeeds.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void pickPhotoDialog() {
        new android.support.v7.app.AlertDialog.Builder(getActivity()).setTitle("提示:").setItems(new String[]{"相机", "图库"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The check runs after a choice is made, so both camera and gallery are refused
                // when no storage card is detected.
                if (!Utils.isHasSDCard()) {
                    ToastUtil.show(getActivity(), "未检测到存储卡...");
                    return;
                }
                // which is the index into the items array: 0 for the camera, 1 for the gallery.
                if (which == 0) {
                    mAvatarUtils.intentToCapture();
                } else if (which == 1) {
                    mAvatarUtils.intentToGallery();
                }
            }
        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to AvatarUtils first, so capture, gallery and crop results share this
        // callback with EDIT_INFO.
        mAvatarUtils.handleActivityResult(requestCode, resultCode, data);
        // The crop callback passes the cropped file straight to uploadAvatarFile.
        mAvatarUtils.setCropImageCallback(new AvatarUtils.CropImageCallback() {
            @Override
            public void onCropImage(File file, Intent data) {
                uploadAvatarFile(file);
            }
        });
        // A cancelled edit comes back without RESULT_OK and leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == EDIT_INFO) {
            updateUser();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the owner id and the image as a multipart form; a response with code 0 triggers
     * updateUser so the new avatar path is stored and shown.
     */
    private void uploadAvatarFile(File file) {
        // A missing file aborts quietly, with no request and no toast.
        if (!file.exists()) {
            return;
        }
        RequestParams params = new RequestParams();
        String userId = Owner.getOwnerFromDb().userId;
        params.put("id", userId);
        try {
            params.put("file", file, "application/octet-stream");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // A repeatable entity lets the client resend the body if the request is retried; turning
        // off the JSON streamer keeps the body a multipart form rather than JSON.
        params.setHttpEntityIsRepeatable(true);
        params.setUseJsonStreamer(false);

        AsyncHttpHelper.post("api/v1/owner/upload_avatar", params, new ProgressResponseHandler(getActivity(), "正在上传...") {
            @Override
            public void onResponseString(String responseString) {
                if (responseString != null)
                    Log.e("上传头像返回===》", responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int code = jsonObject.optInt("code");
                    // Code 0 counts as success; any other code shows the server's msg text and
                    // leaves stored data untouched.
                    if (code == 0) {
                        ToastUtil.show(getActivity(), "上传成功");
                        updateUser();
                    } else {
                        ToastUtil.show(getActivity(), jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    public void updateUser() {
        // The stored token goes in the Authorization header, and the reply is read as a raw string
        // and parsed in the callback.
        Ion.with(this).load("http://app.example/api/v1/owner/find")
                .setHeader("Authorization", Owner.getOwnerFromDb().token)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result != null)
                            Log.e("获取业主信息===》", result);
                        // On a network failure a no-data toast is shown and the stored Owner stays
                        // as it was.
                        if (e != null) {
                            ToastUtil.show(getActivity(), R.string.temporarily_no_data);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            // A non-zero code leaves the stored Owner and the screen unchanged,
                            // with no message.
                            if (code == 0) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // With org.json, keys missing from data become "" through
                                // optString and NaN through optDouble.
                                Owner owner = new Owner();
                                owner.userId = data.optString("id");
                                owner.integral = data.optString("integral");
                                owner.areaId = data.optString("areaId");
                                owner.avatar = data.optString("avatar");
                                owner.email = data.optString("email");
                                owner.gender = data.optString("gender");
                                owner.realname = data.optString("realname");
                                owner.tel = data.optString("tel");
                                owner.username = data.optString("username");
                                owner.advMoney = data.optDouble("advMoney");
                                owner.doorCard = data.optString("doorCard");
                                owner.identityCard = data.optString("identityCard");
                                // The token and local password are not read from the response, so
                                // they are copied from the current stored Owner before deleteOwner
                                // removes it.
                                owner.token = Owner.getOwnerFromDb().token;
                                owner.localPwd = Owner.getOwnerFromDb().localPwd;
                                // Deleting before saving leaves the refreshed Owner as the only
                                // stored record that later getOwnerFromDb calls return.
                                Owner.deleteOwner();
                                owner.save();
                                // Repaints every row from the newly saved Owner, including the
                                // avatar after an upload.
                                setupUserData();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher acts only on its own request code and ignores the rest.
        UserProfileFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    // 无此权限将导致无法选择图片
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void denied() {
        // Reached when the user refuses but may still be asked again, and when a rationale request
        // is cancelled.
        ToastUtil.show(getActivity(), "无此权限将导致无法选择图片");
    }

    // 因拒绝提供此权限，所以将无法选择图片
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void notAsk() {
        // Reached when the system will no longer show the prompt, so a static alert is all that
        // can be offered.
        Utils.showAlert(getActivity(), "因您拒绝提供此权限，所以将无法选择图片");
    }

    //需要提供此权限才可选择图片
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showWhy(final PermissionRequest request) {
        // Shown when the system reports that an explanation is due; the only button calls proceed,
        // which makes the actual permission request.
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage("需要提供此权限才可选择图片")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .show();
    }
}
