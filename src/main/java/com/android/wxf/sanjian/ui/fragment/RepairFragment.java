/*
 * Shows a repair-request form whose lower area switches between two child fragments, one for
 * camera input and one for recorder input, and sends the filled form to the server. Once the host
 * activity exists, it shows the child chosen by the "position" argument, wires the form's click
 * handlers and fetches a fee picture. On submit, uploadDataFromNet posts the type, text, owner and
 * room fields. An answer code of 0 returns an id, which is handed to every child of those two
 * kinds so they can upload their files against that record. The fields mCurrentPosition and
 * mCurrentFragment track the shown child, and activity results are forwarded to it.
 */
package com.android.wxf.sanjian.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.async.ProgressResponseHandler;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.ui.activity.DefaultWebViewActivity;
import com.android.wxf.sanjian.ui.activity.RepairActivity;
import com.android.wxf.sanjian.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to a RepairActivity, since onAttach casts the host to it and clearData reaches
 * into that activity's fields.
 */
public class RepairFragment  extends BaseFragment {
    private EditText mTitleEdit, mContentEdit;
    private TextView mTypeTev, mCameraBut, mRecorderBut;
    private RepairActivity repairActivity;
    /**
     * Index of the shown child: 0 is the camera fragment and 1 the recorder fragment. It stays 0
     * when no arguments are passed.
     */
    private int mCurrentPosition;
    /**
     * Last child passed to addFragment; onActivityResult forwards results to it.
     */
    public Fragment mCurrentFragment;
    private Owner owner;
    private Room room;
    /**
     * Stays null until the user picks an item in the type dialog.
     */
    private String repairsType;
    private TextView detailTv;
    /**
     * Image markup built only after the picture request succeeds; until then this empty value is
     * what a tap on the image passes to the web view.
     */
    String urlData = "";
    String imgUrl = "";
    private ImageView imgView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rapair, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The two tab buttons are looked up here because initViews, run later from
        // onActivityCreated, sets their listeners and colors them.
        mCameraBut = (TextView) view.findViewById(R.id.camera_but);
        mRecorderBut = (TextView) view.findViewById(R.id.recorder_but);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            mCurrentPosition = getArguments().getInt("position");
        }
        // Runs after onViewCreated, so getView() is non-null in initViews and initRepairImg.
        addFragment(mCurrentPosition);
        initViews();
        initRepairImg();
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is any other activity.
        this.repairActivity = (RepairActivity) activity;
        super.onAttach(activity);
    }

    private void initViews() {
        // Owner and room are read once from the local store and later copied into the submit
        // params.
        owner = Owner.getOwnerFromDb();
        room = Room.getRoomFromDb();
        mTypeTev = (TextView) getView().findViewById(R.id.type);
        mTitleEdit = (EditText) getView().findViewById(R.id.title);
        mContentEdit = (EditText) getView().findViewById(R.id.content);
        detailTv=(TextView)getView().findViewById(R.id.repair_expense_detail_link_tv);
        imgView=(ImageView)getView().findViewById(R.id.view_img);

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, DefaultWebViewActivity.class)
                        .putExtra("title", "有偿服务项目及收费价格")
                        .putExtra("data", urlData)
                        .putExtra("isZoom", true));
            }
        });
        detailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url="http://api.repair.example/api/v1/compensation";

                startActivity(new Intent(mContext, DefaultWebViewActivity.class)
                        .putExtra("title", "物业公司有偿服务明细及标准")
                        .putExtra("url", url));
            }
        });
        mCameraBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already active tab returns early, so no fragment transaction is
                // repeated.
                if (mCurrentPosition == 0) {
                    return;
                }
                mCurrentPosition = 0;
                // The active tab gets gray3 text on the login button color, and the inactive tab
                // gets white text on gray5; the recorder handler mirrors this.
                mCameraBut.setTextColor(getResources().getColor(R.color.gray3));
                mRecorderBut.setTextColor(getResources().getColor(R.color.white));
                mCameraBut.setBackgroundColor(getActivity().getResources().getColor(R.color.login_btn_normal_color));
                mRecorderBut.setBackgroundColor(getActivity().getResources().getColor(R.color.gray5));
                addFragment(0);

            }
        });
        mRecorderBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentPosition == 1) {
                    return;
                }
                mCurrentPosition = 1;
                mCameraBut.setTextColor(getResources().getColor(R.color.white));
                mRecorderBut.setTextColor(getResources().getColor(R.color.gray3));
                mCameraBut.setBackgroundColor(getActivity().getResources().getColor(R.color.gray5));
                mRecorderBut.setBackgroundColor(getActivity().getResources().getColor(R.color.login_btn_normal_color));
                addFragment(1);

            }
        });
        mTypeTev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] arr = new String[]{"公共设施", "水电维修"};
                new AlertDialog.Builder(getActivity()).setTitle("选择类型:").setItems(arr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mTypeTev.setText(arr[which]);
                        // the repair type is sent as the index of the chosen item
                        repairsType = String.valueOf(which);

                        // The hint is chosen by the label text: the first item gets
                        // repair_hint_txt and the other gets repair_shuidian_hint_txt.
                        if (arr[which].equals("公共设施")) {
                            mContentEdit.setHint(R.string.repair_hint_txt);
                        } else {
                            mContentEdit.setHint(R.string.repair_shuidian_hint_txt);
                        }
                    }
                }).create().show();
            }
        });
    }

    public void addFragment(int index) {
        // Tags are one-based, so index 0 gives "Fragment_1" and index 1 gives "Fragment_2". A
        // child created once is found again by tag instead of being recreated.
        String tag = String.format("Fragment_%s", index + 1);
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        List<Fragment> fragments = manager.getFragments();
        // All existing children are hidden first, then only the target is added or shown in the
        // same transaction. Switching tabs therefore keeps each child's state.
        if (fragments != null) {
            for (Fragment f : fragments) {
                transaction.hide(f);
            }
        }
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = createFragment(index);
            transaction.add(R.id.content_layout, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        // commit is asynchronous, so a newly added child may not yet appear in getFragments() when
        // this method returns.
        transaction.commit();
        mCurrentFragment = fragment;

    }

    /**
     * Maps 0 to the camera fragment and 1 to the recorder fragment; any other index yields null.
     */
    public Fragment createFragment(int index) {
        switch (index) {
            case 0:
                return new RepairCameraFragment2();

            case 1:
                return new RepairRecorderFragment();

            default:
                return null;
        }
    }

    private boolean canCommit() {
        // Checks the shown type label rather than repairsType, plus the content text; the title
        // field is not checked.
        if (TextUtils.isEmpty(mTypeTev.getText().toString()) || TextUtils.isEmpty(mContentEdit.getText().toString())) {
            Toast.makeText(getActivity(), "报修类型或内容不能为空...", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * If canCommit fails, the toast is the only effect and nothing is posted.
     */
    public void uploadDataFromNet() {
        if (canCommit()) {
            String mContent = mContentEdit.getText().toString();
            RequestParams params = new RequestParams();
            params.put("repairsType", repairsType);
            params.put("repairsContent", mContent);
            // Every new request is sent with status "0".
            params.put("repairsStatus", "0");
            params.put("ownerId", owner.userId);
            params.put("ownerName", owner.realname);
            params.put("ownerTel", owner.tel);
            // The area, floor and unit names are joined with no separator, then a dash and the
            // house name. For example, A, 3, 2 and 101 give "A32-101".
            params.put("ownerAddr", room.areaName + room.floorName + room.unitName + "-" + room.houseName);
            params.put("areaId", room.areaId);
            params.put("areaName", room.areaName);
            AsyncHttpHelper.post("api/v1/repairs/save", params, new ProgressResponseHandler(getActivity(), "正在提交..") {

                @Override
                public void onResponseString(String responseString) {
                    // An empty answer shows the no-data toast and stops before any JSON parsing.
                    if(TextUtils.isEmpty(responseString)){
                        ToastUtil.show(getActivity(),R.string.temporarily_no_data);
                        return;
                    }
                    Log.e("提交报修服务===》",responseString);
                    try {
                        JSONObject response=new JSONObject(responseString);
                        // optInt yields 0 when "code" is absent, so an answer without a code takes
                        // the success branch.
                        int code=response.optInt("code");

                        if(code==0){
                            // The "data" value is used as the new record id. Every child of either
                            // kind gets it, whether hidden or shown, so files from both tabs are
                            // uploaded.
                            String id=response.optString("data");
                            List<Fragment> fragmentList=getChildFragmentManager().getFragments();
                            for(Fragment fragment: fragmentList){
                                if(fragment instanceof  RepairCameraFragment2){
                                    ((RepairCameraFragment2) fragment).startUploadFiles(id);
                                }else if(fragment instanceof  RepairRecorderFragment){
                                    ((RepairRecorderFragment) fragment).uploadFileFromNet(id);
                                }
                            }
                        }else{
                            ToastUtil.show(getActivity(), response.optString("msg"));
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only printed; the user gets no message.
                        e.printStackTrace();
                    }

                }


            });

        }


    }

    /**
     * Resets the text fields, recolors the host's two tabs and asks the host to show its page at
     * index 1; repairsType is left as it was.
     */
    public void clearData() {
        mTypeTev.setText("");
        mTitleEdit.setText("");
        mContentEdit.setText("");
        repairActivity.woyao.setTextColor(getResources().getColor(R.color.gray4));
        repairActivity.jilu.setTextColor(getResources().getColor(R.color.gray3));
        repairActivity.addFragment(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The shown child gets the result before the base class sees it.
        mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initRepairImg() {
        // Posted with no params. On code 0, the answer's "data" field is parsed as a JSON object
        // whose "url" is appended to a fixed host.
        AsyncHttpHelper.post("api/v1/rchart/find_by_rchart", null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                // Failure is only logged, so urlData stays empty and the image view keeps its
                // current content.
                Log.d("AdsInfo", "onFailure" + responseString);

            }

            @Override
            public void onSuccess(int i, Header[] headers, String responseString) {
                if (responseString != null) {
                    Log.e("维修明细图片===》",responseString);
                }
                // The screen may be gone by the time the answer comes.
                if (getContext() == null) {
                    return;
                }
                try {
                    JSONObject response = new JSONObject(responseString);
                    int code = response.optInt("code");
                    if (code == 0) {
                        String data = response.optString("data");
                        if (data != null) {
                            JSONObject object = new JSONObject(data);
                            // For example, a "url" of "img/a.png" yields the fixed host followed
                            // by "img/a.png".
                            imgUrl = "http://api.repair.example/" + object.optString("url");

                            // The address is HTML-escaped before going into the src attribute, and
                            // the image is styled to 1080px wide using its own orientation data.
                            urlData = "<img src='" + TextUtils.htmlEncode(imgUrl) + "'" + " style='width:1080px;image-orientation:from-image;'" + ">";

                            // The default picture shows while loading, the placeholder picture
                            // shows if loading fails, and the request is given high priority.
                            RequestOptions options=new RequestOptions()
                                    .placeholder(R.mipmap.defult_pic)
                                    .error(R.mipmap.placeholder)
                                    .priority(Priority.HIGH);
                            // Glide is bound to the current context, which the earlier null check
                            // guarantees exists.
                            Glide.with(getContext()).load(imgUrl).apply(options).into(imgView);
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
}
