/*
 * Drives the shop screens through Robolectric against StubServer. Each test seeds or edits rows in
 * the tables mallGoods, mallCart, mallCollect, mallBanner and mallCategory before opening a
 * screen, and reads them back afterwards. Every test starts logged in from HomeActivity and
 * reaches the shop through its third tab. It then clicks views and waits for a toast, a text or
 * the next started activity, because replies arrive on other threads. The helpers at the end
 * follow that path: openShop, openCategory, openDetail and openFavourites return a screen only
 * once its data is shown. The row-based helpers (row, tapIn, shownNum) allow for the
 * pull-to-refresh indicator that sits at child 0.
 */
package com.example.jack.jxshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.android.wxf.sanjian.AppTest;
import com.android.wxf.sanjian.ui.activity.HomeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import bean.HomeGridviewBean;
import bean.OrderhorizontalBean;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import utils.HorizontalListView;
import utils.ImageCycleView;
import utils.Util;

/** The shop: its home, categories, goods detail, cart, favourites and its "me" tab. */
public class ShopTest extends AppTest {

    // ---- job 37: shop home

    @Test
    public void shopHomeShowsBannerCategoriesAndGoodsAndOpensThem() {
        Home_Page shop = openShop();
        String shown = texts(root(shop));
        assertTrue(shown, shown.contains("生鲜果蔬") && shown.contains("家政服务"));
        assertTrue(shown, shown.contains("东北大米 10kg") && shown.contains("土鸡蛋 30枚") && shown.contains("抽纸 24包"));

        // The first child of home_listview holds the hot goods grid, and its adapter item 1 is
        // goods 3104, whose picture is checked before the click opens its detail.
        GridView hot = (GridView) ((ListView) view(shop, R.id.home_listview)).getChildAt(0).findViewById(R.id.gridview);
        assertPicture(((HomeGridviewBean) hot.getAdapter().getItem(1)).getImurl());
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        assertEquals("3104", awaitNext(DetailsActivity.class).getIntent().getStringExtra("id"));

        // The guess-you-like strip is tapped with real down and up touch events sent through its
        // parent rather than performItemClick, and its item 1 opens the category list with homeid
        // 3002.
        HorizontalListView strip = view(shop, R.id.home_listview_guessyoulike_horizontallistview);
        assertPicture(((OrderhorizontalBean) strip.getAdapter().getItem(1)).getURl());
        touch(strip.getChildAt(1));
        assertEquals("3002", awaitNext(ClassificationActivity.class).getIntent().getStringExtra("homeid"));

        ViewPager banner = (ViewPager) ((ImageCycleView) view(shop, R.id.imagecycleview_me)).getChildAt(0);
        // The expected picture is the app's base URL from Util.getUrl followed by the url column
        // of banner row 3201.
        assertPicture(Util.getUrl(shop) + StubServer.state().find("mallBanner", "id", "3201").get("url"));
        // the other estate's banner, first by its order, is not this estate's
        currentPage(banner).performClick();
        assertEquals("3101", awaitNext(DetailsActivity.class).getIntent().getStringExtra("id"));
        // The page is moved without a smooth scroll. The wait for scrollX above 0 matters because
        // currentPage picks the child whose left edge equals scrollX, and until the move lands
        // that is still the first page.
        banner.setCurrentItem(1, false);
        await("second banner", () -> banner.getScrollX() > 0);
        currentPage(banner).performClick();
        WebViewActivity web = awaitNext(WebViewActivity.class);
        // The second banner carries its page as HTML data, so the check reads what was loaded with
        // a base URL, not a loaded URL.
        assertTrue(shadowOf((WebView) view(web, R.id.webview)).getLastLoadDataWithBaseURL().data.contains("社区团购须知"));
    }

    @Test
    public void leavingTheShopBeforeItsHomeAnswers() throws Exception {
        // Nothing is asserted: the test fails only if something throws while idleFor delivers the
        // late replies to the destroyed shop.
        HomeActivity home = startLoggedIn(HomeActivity.class);
        synchronized (StubServer.class) {   // the server answers only after the shop has gone
            shop(home).pause().stop().destroy();
        }
        idleFor(2000);   // no reply reaches the fragments that are gone
    }

    @Test
    public void homeTabRecommendedGoodsOpenTheirDetail() {
        HomeActivity home = startLoggedIn(HomeActivity.class);
        // gv_goods comes from the com.android.wxf.sanjian R class, not the shop's own R, and its
        // item 1 is the goods whose detail text is awaited.
        GridView goods = view(home, com.android.wxf.sanjian.R.id.gv_goods);
        await("recommended goods", () -> goods.getChildCount() > 1);
        goods.performItemClick(goods.getChildAt(1), 1, 1);
        DetailsActivity detail = awaitNext(DetailsActivity.class);
        await("detail", () -> texts(root(detail)).contains("有机西兰花 500g"));
    }

    // ---- job 38: category goods

    @Test
    public void categoryTabListsTheGoodsOfOneCategoryPaged() {
        // Category position 2 must list 抽纸 and an off-shelf entry, but not 红富士苹果.
        ClassificationActivity list = openCategory(openShop(), 2);
        assertTrue(texts(root(list)).contains("抽纸 24包"));
        assertTrue(texts(root(list)).contains("已下架"));
        assertFalse(texts(root(list)).contains("红富士苹果"));

        PullToRefreshListView goods = view(list, R.id.order_payment);
        // Counting Volley dispatcher threads before and after the pull-up shows whether the next
        // page built a new request queue; each queue starts its own dispatchers, so equal counts
        // mean the screen's existing queue was reused.
        int queues = dispatchers();
        // The pull-up listener is called directly because no drag gesture is simulated.
        goods.mOnRefreshListener2.onPullUpToRefresh(goods);
        await("last page", () -> "数据加载完毕".equals(lastToast()));
        assertEquals("the next page goes through the screen's request queue", queues, dispatchers());
        ListView rows = (ListView) goods.getChildAt(0);
        // Subtracting 2 leaves out the two extra entries the pull-to-refresh list adds, so after
        // the last page the category holds exactly 2 goods.
        assertEquals(2, rows.getAdapter().getCount() - 2);
        // Child 1 is the first goods row, because child 0 is the pull indicator, and it opens
        // goods 3107.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        assertEquals("3107", awaitNext(DetailsActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void aCategoryWithoutAPictureDoesNotShowTheRecycledRowsPicture() {
        // A renamed copy of category 3004, without its id and picPath, is inserted as a fifth
        // category, so exactly one category has no picture.
        Map<String, Object> bare = new LinkedHashMap<>(StubServer.state().find("mallCategory", "id", "3004"));
        bare.remove("id");
        bare.remove("picPath");
        bare.put("category", "便民维修");
        StubServer.state().insert("mallCategory", bare);
        Home_Page shop = openShop();
        view(shop, R.id.shareRes).performClick();
        ListView categories = view(shop, R.id.home_pagecalssification);
        await("categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 5 && categories.getChildCount() > 0);
        View row = categories.getChildAt(0);
        ImageView picture = row.findViewById(R.id.calssification_tu);
        // Waits until row 0 shows a real picture rather than the default mipmap, so the row being
        // recycled starts out holding another category's image.
        await("first picture", () -> picture.getDrawable() != null && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.mipmap.defult_pic);
        categories.getAdapter().getView(4, row, categories);   // the row recycled for the category with no picture
        // The adapter must set the default picture itself when picPath is missing; if it left the
        // ImageView alone, row 0's picture would still be showing.
        assertEquals(R.mipmap.defult_pic, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    // ---- job 39: goods detail

    @Test
    public void detailFavouritesAddsToCartBuysAndGoesToTheCart() {
        DetailsActivity detail = openDetail("3105");
        view(detail, R.id.righttext_id).performClick();
        await("favourite on", () -> "收藏成功！".equals(lastToast()));
        // mine counts owner 1's favourite rows, so the first tap adds one row and the second
        // removes it.
        assertEquals(1, mine("mallCollect").size());
        view(detail, R.id.righttext_id).performClick();
        await("favourite off", () -> "取消成功！".equals(lastToast()));
        assertEquals(0, mine("mallCollect").size());

        view(detail, R.id.add_shoping).performClick();
        await("in the cart", () -> "成功加入购物车！".equals(lastToast()));
        view(detail, R.id.add_shoping).performClick();
        // A second add raises num on the existing cart row to "2" instead of adding another row,
        // and the check reads the first row, the only one for this owner.
        await("twice", () -> !mine("mallCart").isEmpty() && "2".equals(mine("mallCart").get(0).get("num")));

        // price_str is the buy-now path: it starts PriceActivity with the goods id.
        view(detail, R.id.price_str).performClick();
        assertEquals("3105", awaitNext(PriceActivity.class).getIntent().getStringExtra("id"));

        // righttext goes back to Home_Page on its cart page, item 3 of con_viewpager, and cartRows
        // is called only to wait until the cart list, which must show the goods just added, has
        // loaded.
        view(detail, R.id.righttext).performClick();
        Home_Page shop = awaitNext(Home_Page.class);
        assertEquals(3, ((ViewPager) view(shop, R.id.con_viewpager)).getCurrentItem());
        cartRows(shop);
        assertTrue(texts(view(shop, R.id.item_listview)).contains("压榨花生油 5L"));
    }

    @Test
    public void detailRefusesMoreThanTheStockAndOffShelfGoods() {
        // The cart already holds 3 eggs, which is all of the stock, so one more add is refused and
        // num stays 3.
        putInCart("3106", 3);
        DetailsActivity eggs = openDetail("3106");
        view(eggs, R.id.add_shoping).performClick();
        await("refused", () -> "库存不足".equals(lastToast()));
        assertEquals("3", cartNum("3106"));

        view(eggs, R.id.righttext).performClick();
        ClassificationActivity list = openCategory(awaitNext(Home_Page.class), 2);
        ListView rows = (ListView) ((PullToRefreshListView) view(list, R.id.order_payment)).getChildAt(0);
        await("goods", () -> row(rows, 1) != null);
        // Adapter item 1 sits at list position 2 because of the header row, and 1 is passed as its
        // id.
        rows.performItemClick(row(rows, 1), 2, 1);   // 洗衣液, off the shelf
        DetailsActivity soap = awaitNext(DetailsActivity.class);
        await("detail", () -> ((TextView) view(soap, R.id.details_title)).length() > 0);
        view(soap, R.id.add_shoping).performClick();
        assertEquals("此商品已下架...", lastToast());
        view(soap, R.id.price_str).performClick();
        assertEquals("此商品已下架...", lastToast());
        // cartNum gives null because no cart row for 3108 was ever written.
        assertEquals(null, cartNum("3108"));
    }

    @Test
    public void detailOfGoodsWithoutAShippingFeeShowsNoDataAndStaysOpen() {
        // Goods 3103 loses expressFee before the app reads it. The detail must then show the
        // no-data toast without finishing, and buying is refused as for off-shelf goods.
        StubServer.state().find("mallGoods", "id", "3103").remove("expressFee");
        HomeActivity home = startLoggedIn(HomeActivity.class);
        GridView goods = view(home, com.android.wxf.sanjian.R.id.gv_goods);
        await("recommended goods", () -> goods.getChildCount() > 1);
        goods.performItemClick(goods.getChildAt(1), 1, 1);   // 有机西兰花
        DetailsActivity detail = awaitNext(DetailsActivity.class);
        await("no data", () -> "暂无数据".equals(lastToast()));
        assertFalse(detail.isFinishing());
        view(detail, R.id.price_str).performClick();
        assertEquals("此商品已下架...", lastToast());
    }

    // ---- job 40: cart

    @Test
    public void cartSelectsChangesQuantityDeletesAndSettles() {
        // The cart lists newest first, so row 0 is 3104 with num 1 and row 1 is 3101 with num 2.
        putInCart("3101", 2);
        putInCart("3104", 1);
        Home_Page shop = openShop();
        view(shop, R.id.userShopping).performClick();
        ListView rows = cartRows(shop);
        TextView total = view(shop, R.id.per_text);

        tapIn(rows, 0, R.id.home_fr);   // 东北大米 65 (newest first)
        assertEquals("65.00", total.getText().toString());
        // Select all gives 124.80 = 65.00 for 3104 + 2 × 29.90 for 3101, which is 3 pieces. The
        // single-row total and the select-all total are written in different formats.
        view(shop, R.id.shopping_select).performClick();
        assertEquals("总计:¥124.80", total.getText().toString());
        assertEquals("已选3件商品 合计:", ((TextView) view(shop, R.id.home_shopping_total)).getText().toString());

        // Add on row 1 raises 3101 from 2 to 3, both in the server row and in the shown number,
        // and reduce brings it back to 2.
        tapIn(rows, 1, R.id.item_oreder_add);
        await("quantity 3", () -> "3".equals(cartNum("3101")) && "3".equals(shownNum(rows, 1)));
        tapIn(rows, 1, R.id.item_oreder_reduce);
        await("quantity 2", () -> "2".equals(cartNum("3101")) && "2".equals(shownNum(rows, 1)));

        tapIn(rows, 1, R.id.home_fr);
        view(shop, R.id.shopping_settlement).performClick();
        PriceActivity_two checkout = awaitNext(PriceActivity_two.class);
        assertEquals(2, checkout.getIntent().getIntExtra("shoppNum", 0));

        // Deleting row 0 (3104) after confirming the dialog leaves one goods row, so the adapter
        // counts 3 with the two pull-to-refresh extras, the selection drops to 0 pieces and one
        // mallCart row remains.
        tapIn(rows, 0, R.id.home_shopping_dell);
        ShadowDialog.getLatestDialog().findViewById(R.id.ppoin_add_et_ok).performClick();
        await("deleted", () -> "删除成功！".equals(lastToast()) && rows.getAdapter().getCount() == 3);
        assertEquals("已选0件商品 合计：", ((TextView) view(shop, R.id.home_shopping_total)).getText().toString());
        assertEquals(1, mine("mallCart").size());
    }

    @Test
    public void cartRefusesSettlingNothingAndQuantitiesOutsideOneToTheStock() {
        // Row 0 is 3104 at num 1 (the floor), and row 1 is the eggs at 3 of 3 in stock (the
        // ceiling).
        putInCart("3106", 3);   // 土鸡蛋, 3 in stock
        putInCart("3104", 1);
        Home_Page shop = openShop();
        view(shop, R.id.userShopping).performClick();
        ListView rows = cartRows(shop);
        // Nothing is selected yet, so settling is refused.
        view(shop, R.id.shopping_settlement).performClick();
        assertEquals("亲，您还没选择要结算的商品...", lastToast());
        tapIn(rows, 0, R.id.item_oreder_reduce);
        assertEquals("商品数量不能再减少了...", lastToast());
        tapIn(rows, 1, R.id.item_oreder_add);
        assertEquals("已达到最大库存", lastToast());
        // Both refusals leave the server nums as they were.
        assertEquals("1", cartNum("3104"));
        assertEquals("3", cartNum("3106"));
    }

    @Test
    public void cartSelectAllLeavesSoldOutGoodsOutUntilTheyAreTapped() {
        // With stockNum "0", select all skips the eggs, so 29.90 is 3101 alone; tapping the eggs'
        // row adds 38.00, which gives 67.90.
        StubServer.state().find("mallGoods", "id", "3106").put("stockNum", "0");
        putInCart("3106", 1);
        putInCart("3101", 1);
        Home_Page shop = openShop();
        view(shop, R.id.userShopping).performClick();
        ListView rows = cartRows(shop);
        TextView total = view(shop, R.id.per_text);
        view(shop, R.id.shopping_select).performClick();
        assertEquals("总计:¥29.90", total.getText().toString());
        tapIn(rows, 1, R.id.home_fr);   // 土鸡蛋, sold out: selected by this tap
        assertEquals("67.90", total.getText().toString());
    }

    @Test
    public void cartLoadsTheNextPageOnPullUp() {
        // Eleven cart rows, with 3101 to 3103 each put in twice, give a first page of 10 and a
        // second page of 1.
        String[] goods = {"3101", "3102", "3103", "3104", "3105", "3106", "3107", "3109", "3101", "3102", "3103"};
        for (String g : goods) putInCart(g, 1);
        Home_Page shop = openShop();
        view(shop, R.id.userShopping).performClick();
        PullToRefreshListView list = view(shop, R.id.item_listview);
        ListView rows = cartRows(shop);
        assertEquals(10, rows.getAdapter().getCount() - 2);
        // a refused page 2 is asked for again by the next pull-up
        refusedThenAgain(() -> list.mOnRefreshListener2.onPullUpToRefresh(list));
        await("page 2", () -> rows.getAdapter().getCount() - 2 == 11);
        // A further pull-up finds no more rows and shows the all-loaded toast.
        list.mOnRefreshListener2.onPullUpToRefresh(list);
        await("last page", () -> "数据加载完毕".equals(lastToast()));
    }

    @Test
    public void cartShowsNoStaleRowsWhileItReloadsAfterAGoodWasAdded() {
        putInCart("3101", 1);
        // shop() keeps the controller, so the test can pause the shop while the detail is open and
        // resume it afterwards, which makes the cart reload.
        ActivityController<Home_Page> controller = shop(startLoggedIn(HomeActivity.class));
        Home_Page shop = controller.get();
        view(shop, R.id.userShopping).performClick();
        ListView rows = cartRows(shop);
        // Adapter item 0 is at position 1 because of the header, and it opens the detail of 3101.
        rows.performItemClick(row(rows, 0), 1, 0);
        controller.pause();
        DetailsActivity detail = awaitNext(DetailsActivity.class);
        await("detail", () -> ((TextView) view(detail, R.id.details_title)).length() > 0);
        view(detail, R.id.add_shoping).performClick();
        await("in the cart", () -> "成功加入购物车！".equals(lastToast()));

        synchronized (StubServer.class) {   // the reload answers only after this check
            controller.resume();
            // While the lock is held the reload cannot be answered, so the list must already have
            // dropped the rows it showed before the add.
            await("stale rows gone", () -> !texts(rows).contains("红富士苹果"));
        }
        await("reloaded", () -> texts(rows).contains("红富士苹果"));
        // num is 2: one from putInCart and one from the detail's add.
        assertEquals("2", shownNum(rows, 0));
    }

    // ---- job 41: favourites

    @Test
    public void favouritesAddToCartAndRemove() {
        // A favourite of owner 1 for goods 3106 is seeded straight into mallCollect, bypassing the
        // app.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ownerId", "1");
        row.put("goodsId", "3106");
        row.put("collectTime", "2024-06-01 10:00:00");
        StubServer.state().insert("mallCollect", row);
        CollectionActivity favourites = openFavourites();
        ListView rows = (ListView) ((PullToRefreshListView) view(favourites, R.id.item_listview)).getChildAt(0);
        await("favourite row", () -> texts(root(favourites)).contains("土鸡蛋 30枚"));

        // bottom_on puts one piece of the favourite's goods in the cart; bottom_dell, with the
        // dialog confirmed, removes the favourite from the screen and from the server.
        tapIn(rows, 0, R.id.bottom_on);
        await("added", () -> "成功加入购物车！".equals(lastToast()));
        assertEquals("1", cartNum("3106"));

        tapIn(rows, 0, R.id.bottom_dell);
        ShadowDialog.getLatestDialog().findViewById(R.id.ppoin_add_et_ok).performClick();
        await("removed", () -> "取消成功！".equals(lastToast()));
        assertFalse(texts(root(favourites)).contains("土鸡蛋 30枚"));
        assertTrue(mine("mallCollect").isEmpty());
    }

    @Test
    public void favouritesPullUpAfterAFailedPageAsksForThatPageAgain() {
        // Eleven favourites give a first page of 10 and one more on page 2, once the refused
        // request has been asked for again.
        String[] goods = {"3101", "3102", "3103", "3104", "3105", "3106", "3107", "3108", "3109", "3101", "3102"};
        for (String g : goods) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("ownerId", "1");
            row.put("goodsId", g);
            row.put("collectTime", "2024-06-01 10:00:00");
            StubServer.state().insert("mallCollect", row);
        }
        CollectionActivity favourites = openFavourites();
        PullToRefreshListView list = view(favourites, R.id.item_listview);
        ListView rows = (ListView) list.getChildAt(0);
        await("page 1", () -> rows.getAdapter() != null && rows.getAdapter().getCount() - 2 == 10);
        refusedThenAgain(() -> list.mOnRefreshListener2.onPullUpToRefresh(list));
        await("page 2", () -> rows.getAdapter().getCount() - 2 == 11);
    }

    // ---- job 42: the shop's me tab and web pages

    @Test
    public void meTabOpensOrdersAddressesAndFavourites() {
        // All three entries of the me tab are clicked on the same shop instance, each click
        // followed by waiting for its screen.
        Home_Page shop = openShop();
        view(shop, R.id.userCentre).performClick();
        view(shop, R.id.me_order).performClick();
        awaitNext(Activity_Order.class);
        view(shop, R.id.me_address).performClick();
        awaitNext(AddressActivity.class);
        view(shop, R.id.me_collection).performClick();
        awaitNext(CollectionActivity.class);
    }

    @Test
    public void bannerLinkOpensItsPage() {
        // The banner is for residentialId 1 with sortIndex 0 and linkType 0, so it is the page in
        // sight. Its linkUrl must be loaded as a URL, unlike the first test's second banner, whose
        // page is loaded as data.
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("residentialId", "1");
        banner.put("url", "/static/mall/banner3.jpg");
        banner.put("linkType", "0");
        banner.put("linkUrl", "http://shop.example/static/mall/notice.html");
        banner.put("sortIndex", "0");
        StubServer.state().insert("mallBanner", banner);
        Home_Page shop = openShop();
        ViewPager pager = (ViewPager) ((ImageCycleView) view(shop, R.id.imagecycleview_me)).getChildAt(0);
        await("banner", () -> pager.getChildCount() > 0);
        currentPage(pager).performClick();
        WebViewActivity web = awaitNext(WebViewActivity.class);
        assertEquals("http://shop.example/static/mall/notice.html", shadowOf((WebView) view(web, R.id.webview)).getLastLoadedUrl());
    }

    // ---- helpers

    static Home_Page openShop() {
        // Tab 3 of HomeActivity starts the shop. Waiting for both the 推荐 label and a category name
        // means the home and category replies have both arrived.
        HomeActivity home = startLoggedIn(HomeActivity.class);
        view(home, com.android.wxf.sanjian.R.id.home_tab3).performClick();
        Home_Page shop = awaitNext(Home_Page.class);
        await("shop home", () -> texts(root(shop)).contains("推荐") && texts(root(shop)).contains("生鲜果蔬"));
        return shop;
    }

    /** The shop opened from the home tab, with its controller so a test can pause, resume or leave it. */
    static ActivityController<Home_Page> shop(HomeActivity home) {
        // This is the same click as in openShop, but the started intent is taken from the shadow
        // application and built here, so the returned controller owns the shop's lifecycle.
        view(home, com.android.wxf.sanjian.R.id.home_tab3).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent.getComponent() == null) {   // home's permission request
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return Robolectric.buildActivity(Home_Page.class, intent).setup();
    }

    /** Runs the main looper for that long, so replies on their way arrive. */
    static void idleFor(long millis) throws InterruptedException {
        // Each round advances the main looper by 100 ms, then sleeps 20 ms of real time so the
        // server and Volley threads can post their replies. The loop ends by the wall clock, so
        // 2000 ms gives on the order of a hundred rounds.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The category tab, then the category at that position, whose goods are awaited. */
    static ClassificationActivity openCategory(Home_Page shop, int position) {
        // Before the click, the category list must have more than position children. Before
        // returning, the goods list must have more than 2 children, the pull indicator included.
        view(shop, R.id.shareRes).performClick();
        ListView categories = view(shop, R.id.home_pagecalssification);
        await("categories", () -> categories.getChildCount() > position);
        categories.performItemClick(categories.getChildAt(position), position, position);
        ClassificationActivity list = awaitNext(ClassificationActivity.class);
        await("goods", () -> ((PullToRefreshListView) view(list, R.id.order_payment)).getChildCount() > 0
                && ((ListView) ((PullToRefreshListView) view(list, R.id.order_payment)).getChildAt(0)).getChildCount() > 2);
        return list;
    }

    static ListView cartRows(Home_Page shop) {
        // The PullToRefreshListView wraps its ListView as child 0, and the wait ends once adapter
        // item 0 has a row view.
        ListView rows = (ListView) ((PullToRefreshListView) view(shop, R.id.item_listview)).getChildAt(0);
        await("cart rows", () -> rows.getAdapter() != null && row(rows, 0) != null);
        return rows;
    }

    static DetailsActivity openDetail(String id) {
        Home_Page shop = openShop();
        // Searches the grid in the first row of each of the three home lists for the goods id and
        // clicks the match; goods that are not on the home fail the test.
        for (int list : new int[] {R.id.home_listview, R.id.home_listview1, R.id.home_listview2}) {
            GridView grid = (GridView) ((ListView) view(shop, list)).getChildAt(0).findViewById(R.id.gridview);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (id.equals(((HomeGridviewBean) grid.getAdapter().getItem(i)).getId())) {
                    grid.performItemClick(grid.getChildAt(i), i, i);
                    DetailsActivity detail = awaitNext(DetailsActivity.class);
                    await("detail", () -> ((TextView) view(detail, R.id.details_title)).length() > 0);
                    return detail;
                }
            }
        }
        throw new AssertionError("goods " + id + " not on the shop home");
    }

    static CollectionActivity openFavourites() {
        Home_Page shop = openShop();
        view(shop, R.id.userCentre).performClick();
        view(shop, R.id.me_collection).performClick();
        return awaitNext(CollectionActivity.class);
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The row view of adapter item i in a pull-to-refresh list (row 0 is the pull indicator). */
    static View row(ListView list, int i) {
        // Item i is at list position i + 1 because of the header, and subtracting the first
        // visible position gives the child index: item 2 with position 1 first on screen is child
        // 2. Gives null when that row is not laid out.
        return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
    }

    /** Taps the view of that id in the row of adapter item i, once the list shows the row. */
    static void tapIn(ListView list, int i, int id) {
        await("row " + i, () -> row(list, i) != null);
        row(list, i).findViewById(id).performClick();
    }

    static String shownNum(ListView cart, int i) {
        View row = row(cart, i);
        // Gives null when the row is not on screen, so a wait can call it while the list reloads.
        return row == null ? null : ((TextView) row.findViewById(R.id.item_oreder_number)).getText().toString();
    }

    static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scroll offset is the one in sight; while
            // a scroll is under way none matches and the helper fails.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page in sight");
    }

    /** A finger down and up at the middle of the view. */
    static void touch(View v) {
        View parent = (View) v.getParent();
        // x is turned into the parent's visible coordinates by subtracting its scroll offset: left
        // 300, width 200 and scrollX 100 give 300. y is the middle of the view with no scroll
        // correction.
        float x = v.getLeft() + v.getWidth() / 2f - parent.getScrollX(), y = v.getTop() + v.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // Both events go to the parent, as a real touch would, with the up 50 ms after the down.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Live Volley dispatcher threads (each request queue runs five). */
    static int dispatchers() {
        int n = 0;
        // Every live thread in the JVM is counted, threads from earlier queues included, so only
        // the difference between two counts is meaningful.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof NetworkDispatcher || t instanceof CacheDispatcher) n++;
        }
        return n;
    }

    static List<Map<String, Object>> mine(String table) {
        // Owner "1" is the owner that every seeded cart and favourite row uses.
        return StubServer.state().where(table, "ownerId", "1");
    }

    static String cartNum(String goodsId) {
        for (Map<String, Object> c : mine("mallCart")) {
            // num is turned into a string so it compares with the strings putInCart writes; null
            // means the goods is not in the cart.
            if (goodsId.equals(c.get("goodsId"))) return String.valueOf(c.get("num"));
        }
        return null;
    }

    /**
     * Inserts straight into mallCart, bypassing the app, and a row inserted later is listed first
     * in the cart.
     */
    static void putInCart(String goodsId, int num) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ownerId", "1");
        row.put("goodsId", goodsId);
        row.put("num", String.valueOf(num));
        row.put("joinTime", "2024-06-01 10:00:00");
        StubServer.state().insert("mallCart", row);
    }
}
