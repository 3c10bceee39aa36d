/*
 * Shows one goods item fetched by the "id" intent extra and lets the user favorite it, add it to
 * the cart or go on to PriceActivity. onResume requests the detail each time the screen comes
 * back, and detailCallback fills the price, stock, status, image carousel, HTML description and
 * favorite icon. It also sets the fields (onselling, number, favorited, prices, expressFee) that
 * onClick later reads. Each button sends its own request through startRequestTask, and a separate
 * FutureCallback dismisses the progress dialog and reacts to the JSON "code". Until a detail reply
 * is parsed, onselling stays false and both buy actions are refused.
 */
package com.example.jack.jxshequ;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.ADInfo;
import bean.GoodsBean;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;

import fragment.Home_Shopping;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ImageCycleView;
import utils.MyLog;
import utils.Util;

public class DetailsActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "DetailsActivity";
    private TextView titile, price_str;
    /**
     * 商品ID
     */
    private String goodsId;
    private TextView add_shoping;
    private boolean favorited;  //商品是否被收藏
    private boolean onselling;//是否上架
    private WebView details_webview;
    private String setImageURl;//封面图
    private TextView righttext;//右边购物车按钮
    private ImageView details_image;
    private TextView details_perice;  //现价
    private TextView details_perm;  //原价
    private TextView details_title;   //商品标题
    /**
     * price is filled from the reply's marketPrice and shown as the current price; pricem comes
     * from its price field and is shown struck through.
     */
    private Double price, pricem;//价格
    private String titilest, rmarks;//标题、参数
    private TextView righttext_id;//右按钮收藏
    /**
     * 商品剩余库存数量
     */
    private int number;
    /**
     * Two fixed decimals with at least one integer digit: 12.5 prints as "12.50" and 0.5 as
     * "0.50".
     */
    DecimalFormat df = new DecimalFormat("#0.00");
    /**
     * Parsed from the reply's string fee and passed on to PriceActivity as "carriage".
     */
    private Double expressFee;  //运费
    private GoodsBean goodsBean;
    private ImageCycleView imageCycleView;

    void bindFind() {
        // Only looks up views and sizes them; listeners are attached in onCreate after this
        // returns.
        details_webview = (WebView) findViewById(R.id.details_webview);
        titile = (TextView) findViewById(R.id.title);
        righttext_id = (TextView) findViewById(R.id.righttext_id);
        price_str = (TextView) findViewById(R.id.price_str);
        details_title = (TextView) findViewById(R.id.details_title);
        details_perice = (TextView) findViewById(R.id.details_perice);
        details_perm = (TextView) findViewById(R.id.details_perm);
        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        details_image = (ImageView) findViewById(R.id.details_image);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) details_image.getLayoutParams();
        MyLog.e("宽度", "" + width);
        // Height is set to the screen width, so the cover image area is square.
        params.height = width;
        details_image.setLayoutParams(params);
        add_shoping = (TextView) findViewById(R.id.add_shoping);
        righttext = (TextView) findViewById(R.id.righttext);
        righttext.setBackgroundResource(R.mipmap.home_shoppingf);
        // 自定义 Cycleview
        imageCycleView = (ImageCycleView) findViewById(R.id.imagecycleview_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailsactivity);
        bindFind();
        titile.setText("商品详情");

        righttext_id.setVisibility(View.VISIBLE);
        righttext.setVisibility(View.VISIBLE);
        righttext.setOnClickListener(this);
        // Strike-through marks the original price that details_perm shows.
        details_perm.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        righttext_id.setOnClickListener(this);
        price_str.setOnClickListener(this);
        add_shoping.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, not only on creation, so coming back from another screen reloads
        // stock, status and favorite state.
        super.onResume();
        // The id comes from the launching intent; CollectionActivity puts it under "id".
        goodsId = getIntent().getStringExtra("id");
        MyLog.e(TAG, "商品id:" + goodsId);
        getGoodsGetail(goodsId);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id over the four buttons registered in onCreate.
        int i = v.getId();
        if (i == R.id.price_str) {
            // onselling is only true after a detail reply with status 1, so a tap before the reply
            // arrives is refused.
            if (!onselling) {
                Toast.makeText(context, "此商品已下架...", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(DetailsActivity.this, PriceActivity.class);
            intent.putExtra("homeid", 10);
            intent.putExtra("titile", titilest);
            intent.putExtra("price", price);
            intent.putExtra("pricem", pricem);
            intent.putExtra("subtiele", rmarks);
            intent.putExtra("number", number);
            intent.putExtra("id", goodsId);//商品ID
            intent.putExtra("carriage", expressFee);
            intent.putExtra("img", setImageURl);

            startActivity(intent);

        } else if (i == R.id.righttext_id) {
            // The favorited flag flips at tap time, while the icon changes only when the matching
            // callback sees code 0.
            if (favorited) {
                post_dell_detalis(goodsId);
                favorited = false;
            } else {
                favorited = true;
                post_add_detalis(goodsId);
            }

        } else if (i == R.id.add_shoping) {
            if (!onselling) {
                Toast.makeText(context, "此商品已下架...", Toast.LENGTH_SHORT).show();
                return;
            }
            // Stock of zero is refused here without a request; any other count sends one item.
            if (number == 0) {
                showShortToast("库存不足");
                return;
            }
            post_add_shopping(goodsId);

        } else if (i == R.id.righttext) {
            Intent intent = new Intent(DetailsActivity.this, Home_Page.class);

            // Home_Page is opened with the "number" extra set to "yes".
            intent.putExtra("number", "yes");
            startActivity(intent);

        }

    }

    /**
     * 收藏
     */
    private FutureCallback<String> addCallback = new FutureCallback<String>() {

        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                MyLog.e(TAG, "添加收藏：" + result);
            }
            // Dismissed first so the dialog closes on every path.
            DetailsActivity.this.progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(DetailsActivity.this, "获取数据失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 0) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.collection_get);
                    // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                    // minimum size first; without bounds the icon would not be drawn.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    righttext_id.setCompoundDrawables(null, drawable, null, null);
                    showShortToast("收藏成功！");
                } else {
                    showShortToast(jsonObject.getString("msg"));
                }
            } catch (JSONException e1) {
                // Text that is not JSON, or lacks code or msg, is only logged, with no toast.
                e1.printStackTrace();
            }
        }
    };

    /**
     * 取消收藏
     *
     * @param shoopingdellid
     */
    private void post_dell_detalis(String shoopingdellid) {
        // Sends only the goods id; the reply goes to delCallback.
        Map<String, String> map = new HashMap<>();
        map.put("goodsId", shoopingdellid);
        String url = Util.getUrl(this) + "/api/v1/mallCollect/cancel_collect";
        startRequestTask(url, map, delCallback);

    }

    /**
     * Mirrors addCallback for cancelling: code 0 restores the empty favorite icon, and other codes
     * show the server's msg.
     */
    private FutureCallback<String> delCallback = new FutureCallback<String>() {

        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                MyLog.e(TAG, "取消收藏：" + result);
            }
            DetailsActivity.this.progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(DetailsActivity.this, "获取数据失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 0) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.collection_img);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    righttext_id.setCompoundDrawables(null, drawable, null, null);
                    showShortToast("取消成功！");
                } else {
                    showShortToast(jsonObject.getString("msg"));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    };

    /**
     * 添加至购物车
     *
     * @param shoopingid
     */
    private void post_add_shopping(String shoopingid) {
        // Always adds one item; the "type" value is sent as given.
        Map<String, String> map = new HashMap<>();
        map.put("goodsId", shoopingid);
        map.put("num", "1");
        map.put("type", "1");
        String url = Util.getUrl(context) + "/api/v1/mallCart/add_cart";
        startRequestTask(url, map, carCallback);

    }


    /**
     * Reply handler for adding to the cart: code 0 shows a toast and sets Home_Shopping.isagen;
     * any other code shows msg.
     */
    private FutureCallback<String> carCallback = new FutureCallback<String>() {

        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                MyLog.e(TAG, "加入购物车：" + result);
            }
            DetailsActivity.this.progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(DetailsActivity.this, "获取数据失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 0) {
                    showShortToast("成功加入购物车！");
                    // Only the success branch sets this static flag on Home_Shopping.
                    Home_Shopping.isagen = true;
                } else {
                    showShortToast(jsonObject.getString("msg"));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };


    /**
     * 获取商品详情
     */
    private void getGoodsGetail(String Goodsid) {
        Map<String, String> map = new HashMap<>();
        // The id goes under "id"; the whole screen is filled from the reply in detailCallback.
        map.put("id", Goodsid);
        String url = Util.getUrl(this) + "/api/v1/mallGoods/find_by_id";
        startRequestTask(url, map, detailCallback);
    }

    /**
     * Turns a detail reply into screen state. It checks the request error, a null result and code,
     * then rejects a missing or empty data object before Gson maps it. Favorite and selling flags,
     * stock, fee, images, prices, title and HTML are filled in that order, so a parse failure
     * partway leaves the earlier steps applied.
     */
    private FutureCallback<String> detailCallback = new FutureCallback<String>() {

        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null)
                MyLog.e(TAG, "商品详情数据===" + result);
            DetailsActivity.this.progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(DetailsActivity.this, "获取数据失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            if (result == null) {
                Toast.makeText(DetailsActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A non-zero code shows the server's msg and leaves all fields as they were.
                if (jsonObject.getInt("code") == 0) {
                    // A missing, null or empty "data" is treated as no data.
                    if (jsonObject.isNull("data") || TextUtils.isEmpty(jsonObject.getString("data"))) {
                        Toast.makeText(DetailsActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 商品信息返回
                    GoodsBean goodsBean = new Gson().fromJson(jsonObject.getString("data"), GoodsBean.class);
                    // collectStatus values other than 0 or 1 match no case and leave favorited
                    // unchanged; the same holds for status and onselling below.
                    switch (Integer.parseInt(goodsBean.collectStatus)) {
                        case 0:    //未收藏
                            favorited = false;
                            break;
                        case 1:    //已收藏
                            favorited = true;
                            break;
                    }
                    switch (Integer.parseInt(goodsBean.status)) {
                        case 0:  //未上架
                            onselling = false;
                            break;
                        case 1:  //已上架
                            onselling = true;
                            break;
                    }
                    rmarks = goodsBean.remark;
                    //  库存数量
                    number = goodsBean.stockNum;
                    // A missing or non-numeric fee throws here and skips every later step into the
                    // catch.
                    expressFee = Double.parseDouble(goodsBean.expressFee);
                    if (!TextUtils.isEmpty(goodsBean.picPath)) {
                        // Example: "a.jpg,b.jpg" gives two carousel entries with the cover set to
                        // base URL plus "a.jpg". A string of only commas, such as ",", splits to
                        // zero elements, so the cover is "" and the carousel gets an empty list.
                        String[] picPaths = goodsBean.picPath.split(",");
                        if (picPaths.length > 0) {
                            setImageURl = Util.getUrl(DetailsActivity.this) + picPaths[0];
                        } else {
                            setImageURl = "";
                        }
                        List<ADInfo> adInfoList = new ArrayList<>();
                        for (int i = 0; i < picPaths.length; i++) {
                            ADInfo adInfo = new ADInfo();
                            adInfo.url = Util.getUrl(DetailsActivity.this) + picPaths[i];
                            adInfoList.add(adInfo);
                        }
                        // 自定义 Cycleview
                        imageCycleView.setCycle(true);
                        // Each entry's url is the base URL plus one comma-separated path, in the
                        // order given.
                        imageCycleView.setData(adInfoList);
                        imageCycleView.setLlIndicatorShow(true);
                        imageCycleView.start();
                    } else {
                        setImageURl = "";
                    }
                    // marketPrice fills the current price text and price fills the struck "原价"
                    // text, both formatted through df.
                    price = Double.parseDouble(goodsBean.marketPrice);
                    details_perice.setText("￥" + df.format(price));
                    pricem = Double.parseDouble(goodsBean.price);
                    details_perm.setText("原价：￥" + df.format(pricem));
                    titilest = goodsBean.title;
                    details_title.setText(titilest);
                    // The icon is chosen from the favorited value just parsed, replacing whatever
                    // an earlier tap set.
                    if (favorited) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.collection_get);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        righttext_id.setCompoundDrawables(null, drawable, null, null);
                    } else {
                        Drawable drawable = getResources().getDrawable(R.mipmap.collection_img);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        righttext_id.setCompoundDrawables(null, drawable, null, null);
                    }
                    // JavaScript is enabled before any content loads; an empty goodsContentStr
                    // returns before loading and before the WebViewClient is set.
                    details_webview.getSettings().setJavaScriptEnabled(true);
                    String goodsContent = goodsBean.goodsContentStr;
                    if (TextUtils.isEmpty(goodsContent)) {
                        return;
                    }
                    // Relative links and image paths in the HTML resolve against the server base
                    // URL.
                    details_webview.loadDataWithBaseURL(Util.getUrl(DetailsActivity.this), goodsContent, "text/html", "utf-8", null);
                    //设置webview，以便后续操作
                    details_webview.setWebViewClient(new HelloWebViewClient());
                } else {
                    showShortToast(jsonObject.getString("msg"));
                }
            } catch (JSONException | NumberFormatException | NullPointerException e1) {
                // A missing or non-numeric status, fee or price is handled as a reply with no
                // data, and buying stays refused, as before any data has arrived.
                e1.printStackTrace();
                onselling = false;
                Toast.makeText(DetailsActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /*
    添加收藏
     */
    private void post_add_detalis(String shoopingid) {
        // Sends only the goods id; the reply goes to addCallback.
        Map<String, String> map = new HashMap<>();
        map.put("goodsId", shoopingid);
        String url = Util.getUrl(this) + "/api/v1/mallCollect/add_collect";
        startRequestTask(url, map, addCallback);

    }

    /**
     * Keeps followed links inside this WebView: each URL is loaded in place, and returning true
     * tells the WebView the app has handled it.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

}
