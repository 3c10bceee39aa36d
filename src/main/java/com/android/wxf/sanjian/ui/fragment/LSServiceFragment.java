/*
 * Builds the service home screen: an image slider filled from a paged server query, and a
 * four-column grid of twelve fixed service tiles that open other activities. onActivityCreated
 * sets up the slider first, which only starts the asynchronous slide request, and then the grid,
 * so the tiles can show before the slides arrive. Tile clicks go through intentTo, which packs a
 * title, and optionally a url, into a Bundle for goToWithData. Every tile except the first calls
 * checkRoom first, which blocks navigation and shows an alert while no room is stored. Check1
 * sends a user whose STATE is -1 to a web page for completing their profile.
 */
package com.android.wxf.sanjian.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.async.HandyResponseHandler;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.data.model.User;
import com.android.wxf.sanjian.ui.activity.AddressBookActivity;
import com.android.wxf.sanjian.ui.activity.ComplainActivity;
import com.android.wxf.sanjian.ui.activity.DefaultWebViewActivity;
import com.android.wxf.sanjian.ui.activity.HealthHousekeeperActivity;
import com.android.wxf.sanjian.ui.activity.HomeActivity;
import com.android.wxf.sanjian.ui.activity.NewServiceStarActivity;
import com.android.wxf.sanjian.ui.activity.NotePadActivity;
import com.android.wxf.sanjian.ui.activity.PraiseActivity;
import com.android.wxf.sanjian.ui.activity.RepairActivity;
import com.android.wxf.sanjian.ui.activity.SurveyActivity;
import com.android.wxf.sanjian.ui.isnew.GGXXActivity;
import com.android.wxf.sanjian.ui.isnew.JiaoFeiTypeActivity;
import com.android.wxf.sanjian.ui.isnew.Social2Activity;
import com.android.wxf.sanjian.ui.isnew.TZGGActivity;
import com.android.wxf.sanjian.util.Utils;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LSServiceFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SliderLayout mSliderLayout;
    private TextView mTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ls_service, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initSliderView();
        initRecyclerView();

    }

    private void initSliderView() {
        mSliderLayout = (SliderLayout) getView().findViewById(R.id.slider);
        initAdsInfo();
    }

    /**
     * Requests the first page of at most ten slide entries with an empty title filter and adds one
     * TextSliderView per returned item.
     */
    private void initAdsInfo() {
        RequestParams params = new RequestParams();
        params.put("title", "");
        params.put("page", "1");
        params.put("limit", "10");

        AsyncHttpHelper.post("api/v1/rchart/find", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                // The null check guards only the log call; parsing is still attempted on the same
                // string.
                if (responseString != null) {
                    Log.e("管家轮播图===》", responseString);
                }

                try {
                    JSONObject response = new JSONObject(responseString);
                    int code = response.optInt("code");
                    if (code == 0) {
                        // getJSONArray throws a JSONException when "data" is absent, which is
                        // caught below, so no slides are added.
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            TextSliderView textSliderView = new TextSliderView(getActivity());
                            // The image address is a fixed host followed by the item's "url"
                            // field, with banner2 shown while empty or on a load error.
                            textSliderView.image( "http://portal.example/" + object.optString("url"))
                                    .error(R.drawable.banner2)
                                    .empty(R.drawable.banner2)
                                    .description(object.optString("title"))
                                    .setScaleType(BaseSliderView.ScaleType.Fit)
                                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                        @Override
                                        public void onSliderClick(BaseSliderView slider) {
                                            // Reads the link stored in the slide's bundle rather
                                            // than the JSON item; the bundle is filled right after
                                            // the view is built, before any click can happen.
                                            String url = slider.getBundle().getString("url");

                                            // A slide with an empty link does nothing when tapped.
                                            if (TextUtils.isEmpty(url)) {
                                                return;
                                            } else {
                                                String title = slider.getBundle().getString("title");
                                                Bundle bundle = new Bundle();
                                                bundle.putString("url", url);
                                                bundle.putString("title", title);
                                                goToWithData(DefaultWebViewActivity.class, bundle);
                                            }
                                        }
                                    })
                            ;
                            //add your extra information
                            textSliderView.bundle(new Bundle());
                            // The click target comes from "linkUrl", a different field from "url",
                            // which only supplies the image.
                            textSliderView.getBundle().putString("url", object.optString("linkUrl"));
                            textSliderView.getBundle().putString("title", object.optString("title"));

                            mSliderLayout.addSlider(textSliderView);
                        }
                        // Indicator and animation are applied once per response, after every slide
                        // has been added.
                        mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                        mSliderLayout.setCustomAnimation(new DescriptionAnimation());

                        // With zero or one slide there is nothing to cycle through, so
                        // auto-cycling is stopped.
                        if (jsonArray.length() <= 1) {
                            mSliderLayout.stopAutoCycle();
                        }
                    } else {
                        // A non-zero code shows the server's "msg" and adds no slides.
                        ToastUtil.showToast(getActivity(), response.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Caches the tile's icon, label and clickable container so binding does not look them up
     * again.
     */
    public class LSServiceViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView text;
        public LinearLayout ll;

        public LSServiceViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            text = (TextView) itemView.findViewById(R.id.text);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
        }
    }

    private class LSServiceAdapter extends RecyclerView.Adapter<LSServiceViewHolder> {

        /**
         * Parallel arrays indexed by position: tile i shows items[i] with icon resIds[i] and is
         * routed by case i in onBindViewHolder, so adding or reordering a tile means changing all
         * three together.
         */
        private String[] items = new String[]{"通知公告", "报修服务", "投诉建议", "服务明星", "一键拨号", "费用缴纳", "问卷调查", "社区文化", "邻里互动", "记事本", "表扬", "健康管家"};
        private int[] resIds = new int[]{R.drawable.h1, R.drawable.h4, R.drawable.h3, R.drawable.h6, R.drawable.h5, R.drawable.h9, R.drawable.h10, R.drawable.h11, R.drawable.h2, R.drawable.h7, R.drawable.h8, R.drawable.h12};

        private final LayoutInflater mLayoutInflater;

        public LSServiceAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public LSServiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View inflate = mLayoutInflater.inflate(R.layout.item_ls_service, viewGroup, false);
            return new LSServiceViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(LSServiceViewHolder lsServiceViewHolder, final int i) {
            // The position is captured as a final value for the click listener; the list never
            // changes, so the bound index stays correct.
            lsServiceViewHolder.icon.setImageResource(resIds[i]);
            lsServiceViewHolder.text.setText(items[i]);
            lsServiceViewHolder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // For example position 2 runs checkRoom and, if a room is stored, opens
                    // ComplainActivity titled "投诉建议"; positions above 11 would fall through with
                    // no action.
                    switch (i) {
                        case 0:
                            // The notice tile is the only one reachable without a stored room.
                            intentTo(TZGGActivity.class, "通知公告");
                            break;
                        case 1:

                            // Returning here skips navigation; checkRoom has already shown the
                            // alert.
                            if (!checkRoom()) {
                                return;
                            }

                            intentTo(RepairActivity.class, "报修服务");
                            break;
                        case 2:

                            if (!checkRoom()) {
                                return;
                            }

                            intentTo(ComplainActivity.class, "投诉建议");
                            break;
                        case 3:

                            if (!checkRoom()) {
                                return;
                            }

                            intentTo(NewServiceStarActivity.class, "服务明星");
                            break;
                        case 4:

                            if (!checkRoom()) {
                                return;
                            }

                            intentTo(AddressBookActivity.class, "一键拨号");
                            break;
                        case 5:

                            if (!checkRoom()) {
                                return;
                            }

                            intentTo(JiaoFeiTypeActivity.class, "费用缴纳");
                            break;
                        case 6:

                            if (!checkRoom()) {
                                return;
                            }

                            intentTo(SurveyActivity.class, "问卷调查");
                            break;
                        case 7:

                            if (!checkRoom()) {
                                return;
                            }

                            intentTo(GGXXActivity.class, "社区文化");
                            break;
                        case 8:

                            if (!checkRoom()) {
                                return;
                            }

                            intentTo(Social2Activity.class, "邻里互动");
                            break;
                        case 9:

                            if (!checkRoom()) {
                                return;
                            }

                            intentTo(NotePadActivity.class, "记事本");
                            break;
                        case 10:

                            if (!checkRoom()) {
                                return;
                            }

                            intentTo(PraiseActivity.class, "表扬");
                            break;
                        case 11:

                            if (!checkRoom()) {
                                return;
                            }

                            intentTo(HealthHousekeeperActivity.class, "健康管家");
                            break;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from items, so resIds must hold at least as many entries or binding
            // throws an ArrayIndexOutOfBoundsException.
            return items.length;
        }
    }

    /**
     * Binds the tile grid to a fresh adapter using the activity as context for inflation.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        // Four spans with twelve items lay the tiles out as three rows of four.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new LSServiceAdapter(getActivity()));
    }

    /**
     * Shortcut that passes a null url, so the bundle gets only a "title" key.
     */
    private void intentTo(Class<?> cls, String title) {
        intentTo(cls, title, null);
    }

    private void intentTo(Class<?> cls, String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        // Both null and empty urls are left out of the bundle, so the target sees no "url" key at
        // all.
        if (!TextUtils.isEmpty(url)) {
            bundle.putString("url", url);
        }
        goToWithData(cls, bundle);
    }

    /**
     *  检查是否选择地址
     */
    private boolean checkRoom() {
        // The room is reread on every call, so a room chosen on another screen takes effect at the
        // next tile click.
        Room room = Room.getRoomFromDb();
        if (room != null) {
            return true;
        } else {
            Utils.showAlert(getActivity(), "请先在‘我的’界面选择默认房间");
        }
        return false;
    }

    /**
     * Returns true when it has started the profile-completion page for a user whose STATE is -1,
     * and false when no redirect was needed.
     */
    boolean Check1(){
        if(User.getUserFromDb().STATE==-1) {

            Bundle bundle = new Bundle();
            bundle.putString("title", "完善个人信息");
            // The stored user's uid and xmid are passed as query parameters to the completion
            // page.
            bundle.putString("url", "http://portal.example/Account/Complete.aspx?ukey=" + User.getUserFromDb().uid + "&xmid=" + User.getUserFromDb().xmid);

            // Started for a result with the request code HomeActivity.WANSHAN.
            goToWithDataForResult(DefaultWebViewActivity.class, bundle, HomeActivity.WANSHAN);
            return true;
        }

        return false;
    }

}
