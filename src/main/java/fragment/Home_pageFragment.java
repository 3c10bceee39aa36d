package fragment;

import adapter.Home_Adapter;
import adapter.OrderlHorizontal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.ADInfo;
import bean.GoodsBean;
import bean.HomeGridviewBean;
import bean.Home_AdaptervBean;
import bean.Home_ScenebaiFragmentBean;
import bean.OrderhorizontalBean;
import bean.ResultDataBean;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.jack.jxshequ.ChooseAreaActivity;
import com.example.jack.jxshequ.ClassificationActivity;
import com.example.jack.jxshequ.DetailsActivity;
import com.example.jack.jxshequ.R;
import com.example.jack.jxshequ.WebViewActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import utils.HeaderStringRequest;
import utils.HorizontalListView;
import utils.ImageCycleView;
import utils.MyLog;
import utils.Util;

/**
 * A support Fragment that builds the mall home page: a banner carousel, a horizontal strip of
 * categories, and three goods sections (hot, new, recommended), each in its own ListView. Every
 * list is loaded with an asynchronous Volley GET whose callback fills a shared field and updates
 * the view. Picking an area in ChooseAreaActivity comes back through onActivityResult, which
 * stores the new ids and posts a message to the handler so that the three goods sections are
 * fetched again.
 */
public class Home_pageFragment extends Fragment {
    public static final String TAG = "Home_pageFragment";
    private RelativeLayout titlelongding;
    private TextView title;
    private ImageCycleView imagecycleview_me;
    /**
     * One ListView per goods section: home_listview shows the hot section, home_listview1 the new
     * section and home_listview2 the recommended section.
     */
    private ListView home_listview, home_listview1, home_listview2;
    /**
     * The banner response replaces this list outright, and the banner click handler reads entries
     * from it by position, so it has to match what the carousel shows.
     */
    private List<ADInfo> lAdInfo = new ArrayList<>();
    /**
     * These three lists are handed to the adapters in init and are the same objects the response
     * callbacks add to. Each request method clears its list before it queues the request, and a
     * successful reply then adds at most one section.
     */
    private List<Home_AdaptervBean> dataAdapterHot = new ArrayList<>();
    private List<Home_AdaptervBean> dataadapterNew = new ArrayList<>();
    private List<Home_AdaptervBean> dataadapterRecommend = new ArrayList<>();
    private Home_Adapter home_adapter_hot, home_adapter_new, home_adapter_recommend;
    /**
     * Section titles, read by index: 0 by getHotGoods, 1 by getNewGoods and 2 by
     * getRecommendGoods.
     */
    private String[] strtitile = {"热销", "新品", "推荐"};

    private TextView righttext;
    private ImageView ivLocate;
    /**
     * Both stay null unless initLocation runs, which is why onDestroy checks the proxy before it
     * removes the listener.
     */
    private AMapLocationListener aMapLocationListener;
    private LocationManagerProxy mLocationManagerProxy;

    /**
     * Created and shown in initLocation just before the location request; both branches of the
     * location callback cancel it.
     */
    private ProgressDialog progressDialog;
    DecimalFormat df = new DecimalFormat("#0.00");
    private HorizontalListView home_listview_guessyoulike_horizontallistview;
    /**
     * Entries for the category strip. The list is created in onActivityCreated, filled by the
     * personal_getclass reply, and read by position when a category is clicked.
     */
    private ArrayList<OrderhorizontalBean> data;
    /**
     * A single queue shared by every request in this class, created lazily by whichever request
     * method runs first.
     */
    private RequestQueue newRequestQueue;

    /**
     * Area ids held as strings. They start empty, are replaced by the values ChooseAreaActivity
     * returns, and are passed on to Util so other screens can read them.
     */
    private String pid = "";//默认值
    private String cid = "";

    /**
     * Handles the message that onActivityResult sends after an area is picked. A message with what
     * equal to 1 carries pid in arg1 and cid in arg2 as ints; other values of what are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The ints are turned back into strings, for example arg1 310000 gives "310000".
                // Leading zeros are lost, so a pid of "07" comes back as "7".
                pid = String.valueOf(msg.arg1);
                cid = String.valueOf(msg.arg2);
                // These calls only clear the three lists and queue the requests; the lists are
                // filled later, when the replies arrive.
                getHotGoods();
                getNewGoods();
                getRecommendGoods();
                // Each adapter is given the same list object again and set back on its ListView,
                // so the rows shown come from the lists that the pending replies will fill.
                home_adapter_hot.setData(dataAdapterHot);
                home_adapter_hot.notifyDataSetChanged();
                home_listview.setAdapter(home_adapter_hot);
                home_adapter_new.setData(dataadapterNew);
                home_adapter_new.notifyDataSetChanged();
                home_listview1.setAdapter(home_adapter_new);
                home_adapter_recommend.setData(dataadapterRecommend);
                home_adapter_recommend.notifyDataSetChanged();
                home_listview2.setAdapter(home_adapter_recommend);
            }
        }

        ;
    };

    /**
     * Looks up every view that later methods use. It runs from onViewCreated, which comes before
     * onActivityCreated, so the fields are set before init and the request methods touch them.
     */
    void bindFind(View view) {
        titlelongding = (RelativeLayout) view.findViewById(R.id.titlelongding);
        title = (TextView) view.findViewById(R.id.title);
        righttext = (TextView) view.findViewById(R.id.righttext);
        ivLocate = (ImageView) view.findViewById(R.id.iv_location);
        imagecycleview_me = (ImageCycleView) view.findViewById(R.id.imagecycleview_me);
        home_listview_guessyoulike_horizontallistview = (HorizontalListView) view.findViewById(R.id.home_listview_guessyoulike_horizontallistview);
        home_listview = (ListView) view.findViewById(R.id.home_listview);
        home_listview1 = (ListView) view.findViewById(R.id.home_listview1);
        home_listview2 = (ListView) view.findViewById(R.id.home_listview2);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.home_pagefragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindFind(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be created before init, because init queues the category request whose reply
        // appends to this list.
        data = new ArrayList<OrderhorizontalBean>();
        // Stores the default empty pid and cid each time the activity is created, until an area is
        // chosen again.
        Util.setPid(getActivity(), pid);
        Util.setCid(getActivity(), cid);
        init();
        getregister();
        MyLog.e("重新进入商城首页===>", "  ");
        // The goods lists are loaded here with whatever area id Util currently holds; a later area
        // choice reloads them through the handler.
        getHotGoods();
        getNewGoods();
        getRecommendGoods();
        // Makes the title bar focusable in touch mode and requests focus for it, so focus starts
        // on the title bar at the top of the page.
        titlelongding.setFocusable(true);
        titlelongding.setFocusableInTouchMode(true);
        titlelongding.requestFocus();
    }

    /**
     * Shows the location icon and the city text and makes the text open ChooseAreaActivity. It
     * then starts a network location request whose result, a city name or a failure message, is
     * written into the same text view.
     */
    private void initLocation() {
        ivLocate.setVisibility(View.VISIBLE);
        righttext.setVisibility(View.VISIBLE);
        righttext.setTextSize(14);
        righttext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1001 is the one onActivityResult checks before it reads the chosen
                // area.
                startActivityForResult(new Intent(getActivity(), ChooseAreaActivity.class), 1001);
            }
        });
        // Only the AMapLocation overload does any work; the plain Location and provider status
        // callbacks are left empty.
        aMapLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                Log.d(aMapLocation.getLatitude() + "", aMapLocation.getLongitude() + "");
                Log.d(aMapLocation.getAMapException().getErrorCode() + "", aMapLocation.getAMapException().getErrorMessage() + "");
                // An error code of 0 counts as success. Any other code goes to the failure branch,
                // which still cancels the dialog.
                if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    progressDialog.cancel();
                    Double geoLat = aMapLocation.getLatitude();
                    Double geoLng = aMapLocation.getLongitude();
                    Log.d("经纬度==", geoLat + " " + geoLng);
                    Log.e("省市信息===", aMapLocation.getProvince() + "  " + aMapLocation.getCity());
                    // Only the city name is shown, even though the province is read and logged
                    // above.
                    righttext.setText(aMapLocation.getCity());
                } else {
                    //定位失败
                    progressDialog.cancel();
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getAMapException().getErrorCode() + ", errInfo:"
                            + aMapLocation.getAMapException().getErrorMessage());
                    Toast.makeText(getActivity(), "定位失败...", Toast.LENGTH_SHORT).show();
                    // The failure text replaces the city label, so the area can still be picked by
                    // tapping it.
                    righttext.setText("定位失败");
                }
            }

            @Override
            public void onLocationChanged(Location location) {

            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        };
        // The dialog has to exist and be shown before the request starts, because both callback
        // branches cancel it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("正在定位...");
        progressDialog.show();
        //网络定位
        mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
        // Location comes from the network provider only, and GPS is then turned off on the proxy.
        mLocationManagerProxy.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 15, aMapLocationListener);
        mLocationManagerProxy.setGpsEnable(false);
    }

    private void getregister() {
        // Sets the fixed page title shown in the title bar.
        title.setText("商城");
    }

    /**
     * Queues the banner and category requests, wires up banner clicks, and binds each goods
     * ListView to its own adapter over the shared lists, which may still be empty at this point.
     */
    private void init() {
        personal_home();
        personal_getclass();
        //设置轮播图点击事件
        imagecycleview_me.setOnImageCycleViewListener(new ImageCycleView.ImageCycleViewListener() {
            @Override
            public void onImageClick(ADInfo info, int postion, View imageView) {
                // The entry is read from lAdInfo by position instead of using the info argument,
                // so lAdInfo must hold the same list that was given to the carousel.
                ADInfo adInfo = lAdInfo.get(postion);
                String linkType = adInfo.linkType;
                // Link type "0" means linkUrl is used. Any other type opens WebViewActivity with
                // the ad's content text instead of a URL.
                if ("0".equals(linkType)) {
                    String URL = adInfo.linkUrl;
                    if (URL.contains("ShowProduct")) {
                        int index = URL.indexOf("ShowProduct:");
                        String stringindex = URL.substring(index, URL.length());
                        //得到开始字符串后，截取 除去字符串 得到ID
                        String regEx = "[^0-9]";
                        Pattern p = Pattern.compile(regEx);
                        String URLID = p.matcher(stringindex).replaceAll("").trim();
                        Intent intent = new Intent(getActivity(), DetailsActivity.class);
                        intent.putExtra("id", "" + URLID);
                        getActivity().startActivity(intent);
                        Log.e("截取后的字符串", "" + URLID);
                    } else {
                        // Any other URL is loaded in WebViewActivity, passed under the "URL"
                        // extra.
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("URL", URL);
                        startActivity(intent);
                    }
                } else {
                    // The content is passed under the "content" extra, not "URL", so
                    // WebViewActivity receives text instead of an address to load.
                    String content = adInfo.content;
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("content", content);
                    startActivity(intent);
                }
            }
        });
        // There are three separate Home_Adapter instances, one per section, so each ListView has
        // its own list and the sections can be refreshed independently.
        home_adapter_hot = new Home_Adapter(getActivity());
        home_adapter_new = new Home_Adapter(getActivity());
        home_adapter_recommend = new Home_Adapter(getActivity());
        home_adapter_hot.setData(dataAdapterHot);
        home_adapter_new.setData(dataadapterNew);
        home_adapter_recommend.setData(dataadapterRecommend);
        home_listview.setAdapter(home_adapter_hot);
        home_listview1.setAdapter(home_adapter_new);
        home_listview2.setAdapter(home_adapter_recommend);
        home_adapter_hot.notifyDataSetChanged();
        home_adapter_new.notifyDataSetChanged();
        home_adapter_recommend.notifyDataSetChanged();
    }

    /**
     * Fetches the first page of mall categories, with a limit of 99, and turns each one into a
     * strip entry holding the category name, its id and the full picture URL. It then sets up the
     * horizontal list and its click handler.
     */
    private void personal_getclass() {
        String URL = Util.getUrl(getActivity()) + "/api/v1/mallCategory/find?conditions=&page=1&limit=99";
        // The queue is shared, so whichever request method runs first creates it and the others
        // reuse it.
        if (newRequestQueue == null) newRequestQueue = Volley.newRequestQueue(getActivity());
        HeaderStringRequest stringRequest = new HeaderStringRequest(URL, Util.getToken(getActivity()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    MyLog.e(TAG, "获取商品分类：" + response);
                }
                // A null body shows the no-data toast and stops here, so the strip is left
                // unchanged.
                if (response == null) {
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The body is parsed once only to check that it is a JSON object. If that
                    // parse fails, the method shows the no-data toast and returns before Gson is
                    // used.
                    JSONObject jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type, so Gson can build
                // Home_ScenebaiFragmentBean items inside ResultDataBean.data.
                ResultDataBean<Home_ScenebaiFragmentBean> dataResult = gson.fromJson(response, new TypeToken<ResultDataBean<Home_ScenebaiFragmentBean>>() {
                }.getType());
                // A null result or a null data list shows the no-data toast. A non-zero code shows
                // the server's msg text instead, and nothing is added to the strip.
                if (dataResult == null) {
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                } else if (dataResult.code != 0) {
                    Toast.makeText(getActivity(), dataResult.msg, Toast.LENGTH_SHORT).show();
                } else {
                    List<Home_ScenebaiFragmentBean> list = dataResult.data;
                    if (list == null) {
                        Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The entries are appended to data without clearing it first, so the strip
                    // shows everything added to the list since onActivityCreated created it.
                    for (int i = 0; i < list.size(); i++) {
                        Home_ScenebaiFragmentBean scenebaiBean = list.get(i);
                        OrderhorizontalBean orderhorizontalBean = new OrderhorizontalBean();
                        orderhorizontalBean.setOrderweek(scenebaiBean.category);
                        orderhorizontalBean.setAdat(scenebaiBean.id);
                        // picPath is relative, so the base URL from Util is put in front of it.
                        // For example, "/img/1.png" becomes the base URL followed by "/img/1.png".
                        orderhorizontalBean.setURl(Util.getUrl(getActivity()) + scenebaiBean.picPath);
                        data.add(orderhorizontalBean);
                    }
                    // The adapter is created only after the loop, so it is built over the complete
                    // list.
                    OrderlHorizontal homeadapter = new OrderlHorizontal(getActivity(), data);
                    home_listview_guessyoulike_horizontallistview.setAdapter(homeadapter);
                    home_listview_guessyoulike_horizontallistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(getActivity(), ClassificationActivity.class);
                            // The category id stored with setAdat is passed to
                            // ClassificationActivity under the "homeid" extra.
                            intent.putExtra("homeid", data.get(position).getAdat());
                            startActivity(intent);
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Each attempt times out after 10000 ms, and one retry is allowed. With a backoff
        // multiplier of 1.0, Volley raises the retry's timeout to 10000 + 10000 × 1.0 = 20000 ms.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        // Every request in this class is tagged with this fragment, so onDestroy can find them all
        // by that tag.
        stringRequest.setTag(this);
        newRequestQueue.add(stringRequest);
    }

    /**
     * Fetches the banner ads for the current area, makes each image URL absolute, and starts the
     * carousel looping without an indicator.
     */
    private void personal_home() {
        // The area id comes from Util, so the banners match the area that is stored when the
        // request is built.
        String URL = Util.getUrl(getActivity()) + "/api/v1/rchart/find_mall_rchart?conditions=&page=1&limit=99&areaId=" + Util.getAreaId(getActivity());
        if (newRequestQueue == null) newRequestQueue = Volley.newRequestQueue(getActivity());
        HeaderStringRequest stringRequest = new HeaderStringRequest(Request.Method.GET, URL, Util.getToken(getActivity()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    MyLog.e(TAG, "获取轮播图：" + response);
                }
                if (response == null) {
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                Gson gson = new Gson();
                ResultDataBean<ADInfo> dataResult = gson.fromJson(response, new TypeToken<ResultDataBean<ADInfo>>() {
                }.getType());
                if (dataResult == null) {
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                } else if (dataResult.code != 0) {
                    Toast.makeText(getActivity(), dataResult.msg, Toast.LENGTH_SHORT).show();
                } else {
                    // The reply replaces the field, so the click handler afterwards reads from
                    // this new list.
                    lAdInfo = dataResult.data;
                    // A null or empty list returns without touching the carousel, so it keeps
                    // showing whatever it had before.
                    if (lAdInfo == null || lAdInfo.size() == 0) {
                        return;
                    }
                    for (ADInfo adInfo : lAdInfo) {
                        // Image paths come back relative, so the base URL is put in front of each
                        // one before the list goes to the carousel.
                        adInfo.url = Util.getUrl(getActivity()) + adInfo.url;
                    }
                    // Looping is turned on and the indicator is hidden before start is called, so
                    // the carousel begins with those settings.
                    imagecycleview_me.setCycle(true);
                    imagecycleview_me.setData(lAdInfo);
                    imagecycleview_me.setLlIndicatorShow(false);//指示灯
                    //轮播开始
                    imagecycleview_me.start();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the other requests in this class, banner failures are reported to the
                // user in a toast.
                if (error != null) {
                    Toast.makeText(getActivity(), error.toString() + error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        stringRequest.setTag(this);
        newRequestQueue.add(stringRequest);
    }

    /**
     * Loads the hot goods for the stored area and, if any come back, adds one section titled
     * strtitile[0] to dataAdapterHot. It then resizes home_listview to fit its rows.
     */
    private void getHotGoods() {
        // Clearing before the request means a failed or empty reply leaves this section empty and
        // does not keep stale rows.
        dataAdapterHot.clear();
        //小区ID
        String URL = Util.getUrl(getActivity()) + "/api/v1/mallGoods/find_hot?page=1&limit=99&residentialId=" + Util.getAreaId(getActivity());

        // The queue is reused if it exists; otherwise this call creates it.
        if (newRequestQueue == null) newRequestQueue = Volley.newRequestQueue(getActivity());
        HeaderStringRequest stringRequest = new HeaderStringRequest(Request.Method.GET, URL, Util.getToken(getActivity()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    MyLog.e(TAG, "热销===》" + response);
                }
                if (response == null) {
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                Gson gson = new Gson();
                ResultDataBean<GoodsBean> dataResult = gson.fromJson(response, new TypeToken<ResultDataBean<GoodsBean>>() {
                }.getType());
                if (dataResult == null) {
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                } else if (dataResult.code != 0) {
                    Toast.makeText(getActivity(), dataResult.msg, Toast.LENGTH_SHORT).show();
                } else {
                    List<GoodsBean> goodsBeans = dataResult.data;
                    // A null or empty list adds no section at all, so the ListView shows nothing
                    // for it.
                    if (goodsBeans != null && goodsBeans.size() > 0) {
                        // All goods in the reply go into a single section object, each one passed
                        // in through setBean.
                        Home_AdaptervBean home_adaptervBean = new Home_AdaptervBean();
                        home_adaptervBean.setTitle(strtitile[0]);
                        for (GoodsBean goodsBean : goodsBeans) {
                            HomeGridviewBean homeGridviewBean = new HomeGridviewBean();
                            // An empty or null picture path gives an empty image URL; otherwise
                            // the base URL is put in front of the relative path.
                            if (!TextUtils.isEmpty(goodsBean.defaultPicPath)) {
                                homeGridviewBean.setImurl(Util.getUrl(getActivity()) + goodsBean.defaultPicPath);
                            } else {
                                homeGridviewBean.setImurl("");
                            }
                            // A status of "0" marks the item as not on sale and "1" as on sale;
                            // any other number leaves onselling at its default. A status that is
                            // not a number makes parseInt throw a NumberFormatException.
                            switch (Integer.parseInt(goodsBean.status)) {
                                case 0:
                                    homeGridviewBean.onselling = false;
                                    break;
                                case 1:
                                    homeGridviewBean.onselling = true;
                                    break;
                            }
                            homeGridviewBean.setTitle(goodsBean.title);
                            // Prices arrive as strings and are parsed to doubles, so "12.50"
                            // becomes 12.5. marketPrice goes to setPeice and price goes to
                            // setOricem.
                            homeGridviewBean.setPeice(Double.parseDouble(goodsBean.marketPrice));
                            homeGridviewBean.setOricem(Double.parseDouble(goodsBean.price));
                            homeGridviewBean.setId(goodsBean.id);
                            homeGridviewBean.setAddressURl(goodsBean.goodsContent);
                            homeGridviewBean.setRmarks(goodsBean.remark);
                            homeGridviewBean.setNumber(goodsBean.stockNum);
                            home_adaptervBean.setBean(homeGridviewBean);
                        }
                        // The section is added to the same list the hot adapter holds.
                        dataAdapterHot.add(home_adaptervBean);
                        // The height is recomputed after the section is added, so the ListView can
                        // show every row inside the page.
                        Util.setListViewHeightBasedOnChildren(home_listview);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        stringRequest.setTag(this);
        newRequestQueue.add(stringRequest);
    }

    /**
     * Works the same way as getHotGoods, but uses the find_new endpoint, the title strtitile[1],
     * the dataadapterNew list and home_listview1.
     */
    private void getNewGoods() {
        dataadapterNew.clear();
        //小区ID
        String URL = Util.getUrl(getActivity()) + "/api/v1/mallGoods/find_new?page=1&limit=99&residentialId=" + Util.getAreaId(getActivity());
        if (newRequestQueue == null) newRequestQueue = Volley.newRequestQueue(getActivity());
        HeaderStringRequest stringRequest = new HeaderStringRequest(Request.Method.GET, URL, Util.getToken(getActivity()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    MyLog.e(TAG, "新品===》" + response);
                }
                if (response == null) {
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                Gson gson = new Gson();
                ResultDataBean<GoodsBean> dataResult = gson.fromJson(response, new TypeToken<ResultDataBean<GoodsBean>>() {
                }.getType());
                if (dataResult == null) {
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                } else if (dataResult.code != 0) {
                    Toast.makeText(getActivity(), dataResult.msg, Toast.LENGTH_SHORT).show();
                } else {
                    List<GoodsBean> goodsBeans = dataResult.data;
                    // No section is added for a null or empty reply.
                    if (goodsBeans != null && goodsBeans.size() > 0) {
                        Home_AdaptervBean home_adaptervBean = new Home_AdaptervBean();
                        home_adaptervBean.setTitle(strtitile[1]);
                        for (GoodsBean goodsBean : goodsBeans) {
                            HomeGridviewBean homeGridviewBean = new HomeGridviewBean();
                            if (!TextUtils.isEmpty(goodsBean.defaultPicPath)) {
                                homeGridviewBean.setImurl(Util.getUrl(getActivity()) + goodsBean.defaultPicPath);
                            } else {
                                homeGridviewBean.setImurl("");
                            }
                            switch (Integer.parseInt(goodsBean.status)) {
                                case 0:
                                    homeGridviewBean.onselling = false;
                                    break;
                                case 1:
                                    homeGridviewBean.onselling = true;
                                    break;
                            }
                            homeGridviewBean.setTitle(goodsBean.title);
                            homeGridviewBean.setPeice(Double.parseDouble(goodsBean.marketPrice));
                            homeGridviewBean.setOricem(Double.parseDouble(goodsBean.price));
                            homeGridviewBean.setId(goodsBean.id);
                            homeGridviewBean.setAddressURl(goodsBean.goodsContent);
                            homeGridviewBean.setRmarks(goodsBean.remark);
                            homeGridviewBean.setNumber(goodsBean.stockNum);
                            home_adaptervBean.setBean(homeGridviewBean);
                        }
                        // The section goes into the list that home_adapter_new holds.
                        dataadapterNew.add(home_adaptervBean);
                        Util.setListViewHeightBasedOnChildren(home_listview1);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        stringRequest.setTag(this);
        newRequestQueue.add(stringRequest);
    }

    /**
     * Works the same way as getHotGoods, but uses the find_recommend endpoint, the title
     * strtitile[2], the dataadapterRecommend list and home_listview2.
     */
    private void getRecommendGoods() {
        dataadapterRecommend.clear();
        //小区ID
        String URL = Util.getUrl(getActivity()) + "/api/v1/mallGoods/find_recommend?page=1&limit=99&residentialId=" + Util.getAreaId(getActivity());
        if (newRequestQueue == null) newRequestQueue = Volley.newRequestQueue(getActivity());
        HeaderStringRequest stringRequest = new HeaderStringRequest(Request.Method.GET, URL, Util.getToken(getActivity()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    MyLog.e(TAG, "推荐===》" + response);
                }
                if (response == null) {
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                Gson gson = new Gson();
                ResultDataBean<GoodsBean> dataResult = gson.fromJson(response, new TypeToken<ResultDataBean<GoodsBean>>() {
                }.getType());
                if (dataResult == null) {
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                } else if (dataResult.code != 0) {
                    Toast.makeText(getActivity(), dataResult.msg, Toast.LENGTH_SHORT).show();
                } else {
                    List<GoodsBean> goodsBeans = dataResult.data;
                    // No section is added for a null or empty reply.
                    if (goodsBeans != null && goodsBeans.size() > 0) {
                        Home_AdaptervBean home_adaptervBean = new Home_AdaptervBean();
                        home_adaptervBean.setTitle(strtitile[2]);
                        for (GoodsBean goodsBean : goodsBeans) {
                            HomeGridviewBean homeGridviewBean = new HomeGridviewBean();
                            if (!TextUtils.isEmpty(goodsBean.defaultPicPath)) {
                                homeGridviewBean.setImurl(Util.getUrl(getActivity()) + goodsBean.defaultPicPath);
                            } else {
                                homeGridviewBean.setImurl("");
                            }
                            switch (Integer.parseInt(goodsBean.status)) {
                                case 0:
                                    homeGridviewBean.onselling = false;
                                    break;
                                case 1:
                                    homeGridviewBean.onselling = true;
                                    break;
                            }
                            homeGridviewBean.setTitle(goodsBean.title);
                            homeGridviewBean.setPeice(Double.parseDouble(goodsBean.marketPrice));
                            homeGridviewBean.setOricem(Double.parseDouble(goodsBean.price));
                            homeGridviewBean.setId(goodsBean.id);
                            homeGridviewBean.setAddressURl(goodsBean.goodsContent);
                            homeGridviewBean.setRmarks(goodsBean.remark);
                            homeGridviewBean.setNumber(goodsBean.stockNum);
                            home_adaptervBean.setBean(homeGridviewBean);
                        }
                        // The section goes into the list that home_adapter_recommend holds.
                        dataadapterRecommend.add(home_adaptervBean);
                        Util.setListViewHeightBasedOnChildren(home_listview2);
                    }


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        stringRequest.setTag(this);
        newRequestQueue.add(stringRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //获取地址
        if (resultCode != Activity.RESULT_OK)
            return;
        // 1001 is the request code used when the city text starts ChooseAreaActivity. Results that
        // are not RESULT_OK were already dropped above, before the Intent is read.
        if (requestCode == 1001) {
            String city = data.getStringExtra("city");
            pid = data.getStringExtra("pid");
            cid = data.getStringExtra("cid");
            Log.e("城市名称===》", city + "  " + pid + "  " + cid);
            // The label changes only when a city name came back; pid and cid are stored either
            // way.
            if (city != null) {
                righttext.setText(city);
            }
            //先存储pid，cid
            Util.setPid(getActivity(), pid);
            // The ids are stored before the message is sent, so the reload queued by the handler
            // reads the new area through Util.
            Util.setCid(getActivity(), cid);
            //分别调用查询商城的东东
            Message msg = new Message();
            // what must be 1, because that is the only value the handler acts on.
            msg.what = 1;
            // pid and cid must be integer strings to fit into arg1 and arg2. For example, "310000"
            // becomes 310000; a null or non-numeric value makes parseInt throw before the message
            // is sent.
            msg.arg1 = Integer.parseInt(pid);
            msg.arg2 = Integer.parseInt(cid);
            handler.sendMessage(msg);
        }
    }


    /**
     * The location proxy is only set once location has been requested. The listener is removed
     * and the pending requests are cancelled before destroy, so no location callback or reply
     * reaches a fragment that is going away.
     */
    @Override
    public void onDestroy() {
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(aMapLocationListener);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
        // This fragment is passed as the tag, which is the tag each request here was given with
        // setTag(this).
        Util.releaseRequests(newRequestQueue, this);
        super.onDestroy();
    }
}
