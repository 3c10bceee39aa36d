/*
 * Builds the home screen of a residential-community app: a banner carousel, a line showing the
 * latest notice with an unread-count badge, a grid of recommended goods, and a menu of shortcuts
 * to other screens. Four independent asynchronous requests fill it (banners, goods, latest notice,
 * unread count). They run once in onActivityCreated when a room or an owner area is stored, and
 * again on each pull-to-refresh or refresh() call. The Owner and Room records read from the local
 * database set the area each request is scoped to; for banners and goods, the room's area is used
 * ahead of the owner's. Tapping a banner fetches its detail, records a click and opens a web view,
 * while tapping a goods item first stores the user's data in shared preferences and then opens the
 * goods details.
 */
package com.android.wxf.sanjian.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import bean.UserBean;

import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.async.AsyncHttpHelper;
import com.android.wxf.sanjian.data.model.HomeGoodBean;
import com.android.wxf.sanjian.data.model.NoticeBean;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.ui.activity.AddressBookActivity;
import com.android.wxf.sanjian.ui.activity.ComplainActivity;
import com.android.wxf.sanjian.ui.activity.DefaultWebViewActivity;
import com.android.wxf.sanjian.ui.activity.NewServiceStarActivity;
import com.android.wxf.sanjian.ui.activity.RepairActivity;
import com.android.wxf.sanjian.ui.activity.SurveyActivity;
import com.android.wxf.sanjian.ui.adapter.HomeGoodAdapter;
import com.android.wxf.sanjian.ui.isnew.GGXXActivity;
import com.android.wxf.sanjian.ui.isnew.JiFenActivity;
import com.android.wxf.sanjian.ui.isnew.JiaoFeiTypeActivity;
import com.android.wxf.sanjian.ui.isnew.TZGGActivity;
import com.android.wxf.sanjian.ui.view.NoScrollGridView;
import com.android.wxf.sanjian.util.GsonUtils;
import com.android.wxf.sanjian.util.Utils;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.example.jack.jxshequ.DetailsActivity;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 *
 */

public class AtHomeFragment extends BaseFragment implements BaseSliderView.OnSliderClickListener,
        View.OnClickListener{
    private SliderLayout mSliderLayout;
    private ScrollView scrollView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView news;
    private TextView pay;
    private TextView notice;
    private TextView textView;
    private NoScrollGridView gvGoods;
    private HomeGoodAdapter homeGoodAdapter;
    /**
     * Backs the goods grid. It is replaced as a whole on each successful goods response, and the
     * item click handler reads it by position, so it has to match what the adapter shows.
     */
    private List<HomeGoodBean> gList = new ArrayList<>();
    /**
     * Loaded once in onViewCreated. getNotice and unreadNotice read userId and areaId from this
     * cached copy, while the other methods query the database again on every call.
     */
    private Owner owner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_at_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // In the fragment lifecycle onViewCreated runs before onActivityCreated, so owner is
        // already set when the first getNotice and unreadNotice calls read it.
        owner = Owner.getOwnerFromDb();
        mSliderLayout = (SliderLayout) view.findViewById(R.id.slider);
        scrollView = (ScrollView) view.findViewById(R.id.scview);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swly);
        textView = (TextView) view.findViewById(R.id.push_notice_text);
        notice = (TextView) view.findViewById(R.id.notice);
        news = (TextView) view.findViewById(R.id.news);
        pay = (TextView) view.findViewById(R.id.pay);
        // The badges start hidden. Only unreadNotice changes notice again; nothing in this class
        // makes news or pay visible.
        notice.setVisibility(View.GONE);
        news.setVisibility(View.GONE);
        pay.setVisibility(View.GONE);
        gvGoods = (NoScrollGridView) view.findViewById(R.id.gv_goods);
        // initScrollView also sets the listener on gvGoods, so the grid has to be looked up first,
        // as on the line above; otherwise that call would hit a null field.
        initScrollView();
        initSwipe();
        // Every menu tile and icon registered here goes to onClick, which picks a target screen by
        // view id.
        view.findViewById(R.id.menu_notice).setOnClickListener(this);
        view.findViewById(R.id.menu_community).setOnClickListener(this);
        view.findViewById(R.id.menu_complain).setOnClickListener(this);
        view.findViewById(R.id.menu_repair).setOnClickListener(this);
        view.findViewById(R.id.menu_call).setOnClickListener(this);
        view.findViewById(R.id.menu_service_star).setOnClickListener(this);

        view.findViewById(R.id.menu_payment).setOnClickListener(this);
        view.findViewById(R.id.menu_questionnaire).setOnClickListener(this);
        view.findViewById(R.id.menu_industry).setOnClickListener(this);

        view.findViewById(R.id.push_notice).setOnClickListener(this);
        view.findViewById(R.id.iv_notice).setOnClickListener(this);
        view.findViewById(R.id.iv_complain).setOnClickListener(this);
        view.findViewById(R.id.iv_repair).setOnClickListener(this);
        view.findViewById(R.id.iv_call).setOnClickListener(this);
        view.findViewById(R.id.iv_pay).setOnClickListener(this);
        view.findViewById(R.id.iv_bill).setOnClickListener(this);
        view.findViewById(R.id.iv_star).setOnClickListener(this);
        view.findViewById(R.id.iv_survey).setOnClickListener(this);
        view.findViewById(R.id.iv_ggxx).setOnClickListener(this);
    }

    /**
     * Public entry point for callers outside the fragment. It starts the same four requests as
     * onActivityCreated but skips its area check, and because each response is handled on its own
     * the call order does not matter.
     */
    public final void refresh() {
        initAdsInfo();
        getGoods();
        getNotice();
        unreadNotice();
    }

    /**
     *  获取小区推荐列表 接口
     */
    private void getGoods(){
        // A new adapter is created on each call, so the grid stays empty until goodCallback passes
        // the new list to setData; gList itself is kept until then.
        homeGoodAdapter = new HomeGoodAdapter(getActivity());
        gvGoods.setAdapter(homeGoodAdapter);
        homeGoodAdapter.notifyDataSetChanged();
        // With no stored area, residentialId is left empty. The room's areaId is used first, then
        // the owner's; for example, a room with areaId "12" gives a URL ending in
        // residentialId=12.
        String URL = "http://app.example//api/v1/mallGoods/find_recommend?page=1&limit=99&residentialId=";
        if (Room.getRoomFromDb() != null) {

            URL = "http://app.example//api/v1/mallGoods/find_recommend?page=1&limit=99&residentialId="
                   +Room.getRoomFromDb().areaId;
        }else if (Owner.getOwnerFromDb().areaId != null){
            URL = "http://app.example//api/v1/mallGoods/find_recommend?page=1&limit=99&residentialId="
                    +Owner.getOwnerFromDb().areaId;
        }

        // startRequestTask comes from BaseFragment, and goodCallback receives its result.
        startRequestTask(URL, null, goodCallback, false);
    }

    /**
     * Checks run in order: a request exception shows a failure toast; a null result, a body that
     * is not a JSON object, or a failed Gson parse shows "no data"; code 0 replaces the list; any
     * other code shows the server's msg.
     */
    private FutureCallback<String> goodCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null){
                Log.e("推荐商品结果===》",result);
            }
            // The loading dialog is closed before any outcome is checked, so it closes on errors
            // as well as on success.
            if(null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            if (null != e) {
                e.printStackTrace();
                ToastUtil.showToast(getActivity(), getString(R.string.failed_to_get_the_data));
                return;
            }
            if (null == result) {
                ToastUtil.showToast(getActivity(), getString(R.string.temporarily_no_data));
                return;
            }
            try {
                // This parse only confirms the body is a JSON object and its result is thrown
                // away; GsonUtils does the real mapping below.
                new JSONObject(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.showToast(getActivity(), getString(R.string.temporarily_no_data));
                return;
            }

            HomeGoodBean.HomeGoodBeanResult goodResult = GsonUtils.
                    fromJson(result, HomeGoodBean.HomeGoodBeanResult.class);
            if(null == goodResult) {
                ToastUtil.showToast(getActivity(), getString(R.string.temporarily_no_data));
            } else if (goodResult.code == 0){

                // Clearing before addAll replaces the items rather than appending, so repeated
                // refreshes do not show the same goods twice.
                gList.clear();
                gList.addAll(goodResult.list);
                homeGoodAdapter.setData(gList);

            } else {
                ToastUtil.showToast(getActivity(), goodResult.msg);
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load happens only when some area is known; otherwise the screen stays empty
        // until a swipe or refresh() triggers the requests.
        if (Room.getRoomFromDb() != null || Owner.getOwnerFromDb().areaId != null) {
            initAdsInfo();
            getGoods();
            getNotice();
            unreadNotice();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A pull gesture starts the same four requests as the first load, each request built with the
     * area values stored at that moment.
     */
    private void initSwipe() {
        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner is turned off only in initAdsInfo's handlers. The other
                        // three requests never stop it.
                        initAdsInfo();
                        getNotice();
                        unreadNotice();
                        getGoods();
                    }
                });
    }

    private void initScrollView() {
        // Making the scroll view focusable and letting it take focus before its children, together
        // with the touch listener below, keeps focus on the scroll view rather than on a child
        // such as the goods grid.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                // Returning false leaves the touch event unconsumed, so normal scrolling still
                // handles it after focus is requested.
                return false;
            }
        });
        gvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Owner fields are always copied; the room fields (area, building, unit, house)
                // are set only when a room is stored and stay unset otherwise.
                UserBean userBean = new UserBean();
                userBean.setName(Owner.getOwnerFromDb().realname);
                if (Room.getRoomFromDb() != null) {
                    userBean.setXmadd(Room.getRoomFromDb().areaName);
                    userBean.setXmmc(Room.getRoomFromDb().areaName);
                    userBean.setLdmc(Room.getRoomFromDb().floorName);
                    userBean.setUnitid(Room.getRoomFromDb().unitName);
                    userBean.setRoomid(Room.getRoomFromDb().houseId);
                }

                userBean.setLXDH(Owner.getOwnerFromDb().tel);
                userBean.setTel(Owner.getOwnerFromDb().tel);
                userBean.token = Owner.getOwnerFromDb().token;
                // commit() writes synchronously, so each of these values is already stored when
                // goToWithData starts the next screen.
                getActivity().getSharedPreferences("uid", Context.MODE_PRIVATE).edit()
                        .putString("uid", Owner.getOwnerFromDb().userId).commit();
                // 保存当前域名
                getActivity().getSharedPreferences("url", Context.MODE_PRIVATE).edit()
                        .putString("url","http://app.example/" ).commit();
                getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                        .putString("user", new Gson().toJson(userBean)).commit();
                getActivity().getSharedPreferences("token", Context.MODE_PRIVATE).edit()
                        .putString("token",Owner.getOwnerFromDb().token ).commit();
                // The areaId preference is written only when a room exists; otherwise any value
                // saved earlier stays in place.
                if (Room.getRoomFromDb() != null) {
                    getActivity().getSharedPreferences("areaId", Context.MODE_PRIVATE).edit()
                            .putString("areaId",Room.getRoomFromDb().areaId ).commit();
                }

                Bundle b = new Bundle();
                // The goods id is read from gList at the tapped position and passed as a string,
                // for example id 57 becomes "57".
                b.putString("id", String.valueOf(gList.get(position).id));
                goToWithData(DetailsActivity.class, b);
            }
        });
    }

    @Override
    public void onSliderClick(BaseSliderView baseSliderView) {
        // Reads the keys that initAdsInfo puts on each slider's bundle. An empty link URL means
        // the banner has no detail, so the tap does nothing; otherwise the banner id goes to
        // slideDetail.
        String id = baseSliderView.getBundle().getString("id");
        String url = baseSliderView.getBundle().getString("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String title = baseSliderView.getBundle().getString("title");
        slideDetail(id);

    }

    /**
     * 通知公告接口
     */
    private void getNotice() {
        // Asks for the first page of up to 10 notices with an empty title filter, but only the
        // first entry is shown.
        RequestParams params = new RequestParams();
        params.put("title", "");
        params.put("page", "1");
        params.put("limit", "10");
        // Uses the owner cached in onViewCreated, not a fresh database read.
        params.put("userId", owner.userId);
        params.put("areaId", owner.areaId);
        AsyncHttpHelper.post("api/v1/notice/find", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("notice", "onFailure" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseString != null){
                    Log.e("通知公告===》",responseString);
                }
                Log.d("notice", "onSuccess" + responseString);
                NoticeBean.NoticeResult noticeResult = GsonUtils.fromJson(responseString,
                        NoticeBean.NoticeResult.class);
                // A response that cannot be parsed is ignored without a message. When isValid() is
                // false, the server's msg is shown as a toast.
                if (null != noticeResult) {
                    if (noticeResult.isValid()) {
                        int size = noticeResult.list.size();
                        // An empty list returns early, so the previously shown notice title stays
                        // on screen.
                        if (size ==0){
                            return;
                        }
                        NoticeBean bean = noticeResult.list.get(0);
                        textView.setText(bean.title);
                    } else {
                        com.android.wxf.sanjian.util.ToastUtil.show(getActivity(), noticeResult.msg);
                    }
                }
            }
        });
    }


    /**
     * 首页轮播列表
     */
    private void initAdsInfo() {
        // Banner list request: page 1, limit 10, with areaId taken from the room, else from the
        // owner; if neither is known, no areaId is sent.
        RequestParams params = new RequestParams();
        params.put("title", "");
        params.put("page", "1");
        params.put("limit", "10");
        if (Room.getRoomFromDb() != null) {
            params.put("areaId", Room.getRoomFromDb().areaId);
        } else if(Owner.getOwnerFromDb().areaId != null){
            params.put("areaId", Owner.getOwnerFromDb().areaId);
        }
        AsyncHttpHelper.post("api/v1/rchart/find", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        Log.d("AdsInfo", "onFailure" + responseString);
                        // A failed banner request also stops the pull-to-refresh spinner, so a
                        // network error does not leave it spinning.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        // This and onFailure are the only places that stop the refresh spinner.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if (responseString != null){
                            Log.e("首页轮播图===》",responseString);
                        }
                        // Old banners are removed before parsing, so a non-zero code or malformed
                        // JSON leaves the carousel empty rather than showing stale slides.
                        mSliderLayout.removeAllSliders();
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            int code = jsonObject.optInt("code");
                            if (code == 0) {
                                // getJSONArray throws when "data" is missing or is not an array;
                                // the catch below then leaves the carousel empty.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // Each image URL is the server host plus the item's "url"
                                    // field; banner2 is shown while loading and when the image
                                    // fails to load.
                                    TextSliderView textSliderView = new TextSliderView(getActivity());
                                    textSliderView
                                            .image("http://app.example/" + object.optString("url"))
                                            .error(R.drawable.banner2)
                                            .empty(R.drawable.banner2)
                                            .description(object.optString("title"))
                                            .setScaleType(BaseSliderView.ScaleType.Fit)
                                            .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                                @Override
                                                public void onSliderClick(BaseSliderView slider) {
                                                    String id = slider.getBundle().getString("id");
                                                    String url = slider.getBundle().getString("url");
                                                    if (TextUtils.isEmpty(url)) {
                                                        return;
                                                    }
                                                    String title = slider.getBundle().getString("title");
                                                    slideDetail(id);
                                                }
                                            }).bundle(new Bundle());
                                    // The bundle carries id, the item's linkUrl under the key
                                    // "url", and title; the click handler needs a non-empty "url"
                                    // before it does anything.
                                    textSliderView.getBundle().putString("id", object.optString("id"));
                                    textSliderView.getBundle().putString("url", object.optString("linkUrl"));
                                    textSliderView.getBundle().putString("title", object.optString("title"));
                                    mSliderLayout.addSlider(textSliderView);

                                }
                                mSliderLayout
                                        .setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                                mSliderLayout.setCustomAnimation(new DescriptionAnimation());
                                // With zero or one banner, automatic cycling is stopped; for
                                // example, 1 item stops it, while 3 items keep it cycling.
                                if (jsonArray.length() <= 1) {
                                    mSliderLayout.stopAutoCycle();
                                }
                            } else {
                                com.android.wxf.sanjian.util.ToastUtil
                                        .show(getActivity(), jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 首页轮播列表 详情 接口
     */
    private void slideDetail(String id) {
        // Banner detail request by id. On success it also records a click and opens the content in
        // a web view.
        RequestParams params = new RequestParams();
        params.put("id", id);
        AsyncHttpHelper.post("api/v1/rchart/find_by_id",
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        Log.d("detail", "onFailure" + responseString);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (responseString != null){
                            Log.e("轮播图详情===》",responseString);
                        }
                        // The click is recorded on every successful HTTP response, before the body
                        // is parsed, so it counts even when code is non-zero or the JSON is
                        // invalid.
                        clickSave(id);
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            int code = jsonObject.optInt("code");
                            if (code == 0) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                Bundle b = new Bundle();
                                b.putString("title", object.optString("title"));
                                // The banner's content is passed under the key "data" and its
                                // title under "title" to DefaultWebViewActivity.
                                b.putString("data", object.optString("content"));
                                goToWithData(DefaultWebViewActivity.class, b);
                            } else {
                                com.android.wxf.sanjian.util.ToastUtil
                                        .show(getActivity(), jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 点击轮播图  保存浏览次数 接口
     */
    private void clickSave(String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        // Sends a count of 1 for each detail view, so each banner tap that reaches a successful
        // detail response adds one click.
        params.put("clicks", 1);
        AsyncHttpHelper.post("api/v1/rchart/click-save",
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        Log.d("click", "onFailure" + responseString);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (responseString != null){
                            Log.e("点击轮播图===》",responseString);
                        }
                    }
                });
    }

    /**
     * 未读公告统计
     */
    private void unreadNotice() {
        // Unread-notice count for the cached owner's user and area; the result drives the notice
        // badge.
        RequestParams params = new RequestParams();
        params.put("userId", owner.userId);
        params.put("areaId", owner.areaId);

        AsyncHttpHelper.post("api/v1/notice/find_unread_sum", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        Log.d("unread", "onFailure" + responseString);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (responseString != null){
                            Log.e("未读公告数===》",responseString);
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            int code = jsonObject.optInt("code");
                            if (code == 0) {
                                int num = jsonObject.optInt("data");
                                // optInt gives 0 when "data" is missing or not a number. For
                                // example, data 3 shows a badge reading "3", while 0 hides the
                                // badge.
                                if (num > 0) {
                                    notice.setVisibility(View.VISIBLE);
                                    notice.setText(String.valueOf(num));
                                } else {
                                    notice.setVisibility(View.GONE);
                                }
                            } else {
                                com.android.wxf.sanjian.util.ToastUtil
                                        .show(getActivity(), jsonObject.optString("msg"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    @Override
    public void onClick(View v) {
        // Entries other than the notice ones call checkRoom first and return without navigating
        // when no room is stored, after the alert is shown.
        switch (v.getId()) {
            case R.id.menu_notice:
            // The notice tile and the pushed-notice line open the same screen and need no stored
            // room.
            case R.id.push_notice:
                intentTo(TZGGActivity.class, "通知公告");
                break;
            case R.id.menu_community:
                if (!checkRoom()) return;
                intentTo(GGXXActivity.class, "社区文化");
                break;
            case R.id.menu_complain:
                if (!checkRoom()) return;
                intentTo(ComplainActivity.class, "投诉建议");
                break;
            case R.id.menu_repair:
                if (!checkRoom()) return;
                intentTo(RepairActivity.class, "报修服务");
                break;
            case R.id.menu_call:
                if (!checkRoom()) return;
                intentTo(AddressBookActivity.class, "一键拨号");
                break;

            case R.id.menu_service_star:
                if (!checkRoom()) return;
                intentTo(NewServiceStarActivity.class, "服务明星");
                break;
            case R.id.menu_payment:
                if (!checkRoom()) return;
                intentTo(JiaoFeiTypeActivity.class, "费用缴纳");
                break;
            case R.id.menu_questionnaire:
                if (!checkRoom()) return;
                intentTo(SurveyActivity.class, "问卷调查");
                break;
            case R.id.menu_industry:
                if (!checkRoom()) return;
                intentTo(JiFenActivity.class, getString(R.string.score_store_label_txt));
                break;

        }
    }

    /**
     * The title is always put in the bundle; url is added only when non-empty, and
     * TextUtils.isEmpty treats null as empty, so the two-argument form never adds it.
     */
    private void intentTo(Class<?> classes, String title, String url) {
        Bundle b = new Bundle();
        b.putString("title", title);
        if (!TextUtils.isEmpty(url)) {
            b.putString("url", url);
        }
        goToWithData(
                classes, b);
    }

    private void intentTo(Class<?> classes, String title) {
        intentTo(classes, title, null);
    }

    /**
     * Looks up the same view that onViewCreated stores in textView, by searching the fragment's
     * current view each time.
     */
    public TextView getMessageNumTev(){

        return (TextView) this.getView().findViewById(R.id.push_notice_text);
    }

    /**
     * When no room is stored, shows an alert asking the user to choose a default room on the
     * "Mine" screen and returns false.
     */
    private boolean checkRoom() {
        if (Room.getRoomFromDb() == null) {
            Utils.showAlert(getActivity(), "请先在‘我的’界面选择默认房间");
            return false;
        }
        return true;
    }




}
