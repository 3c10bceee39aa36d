/*
 * Robolectric tests that walk the shop's screens from checkout to after-sale, asserting both what
 * the screens show and what the server state holds, read and written through db(). Each test
 * reaches its screen through chained helpers (shop, then orders, addressScreen or settleCart),
 * clicks real views and waits with await or awaitNext for replies to be applied. Order tabs are
 * found by their fragment tags and rows by their texts, scrolling a list until the row is laid
 * out. PayTestSwitch decides whether the pay SDK reports success; it is static state shared by all
 * tests, so the @After method sets it back to unpaid after each one.
 */
package com.example.jack.jxshequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.android.wxf.sanjian.AppTest;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.ui.activity.HomeActivity;
import com.android.wxf.sanjian.wxapi.WXPayEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.PayTestSwitch;

import adapter.AddressAdapter;

import bean.AddressBean;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;
import stubserver.StubServer;

/** Checkout, delivery addresses, paying, the order lists, evaluation and refund, from the home screen's mall tab. */
public class ShopOrderTest extends AppTest {

    /**
     * These are the fragment tags of the five order tabs; list() looks pages up by them, so a tag
     * that no fragment carries makes list() wait until await gives up.
     */
    private static final String WHOLE = "Whole_Order_Fragment0", UNPAID = "Payment_Order_Fargment1",
            TO_SHIP = "Delivery_Order_Fragment2", TO_RECEIVE = "Take_delivery_Fragment3", DONE = "YIWANCHENG_Fragment4";

    @After
    public void payUnpaidAgain() {
        // Runs after every test, so a test that sets paid to true cannot leave later tests paying
        // successfully.
        PayTestSwitch.setPaid(false);
    }

    @Test
    public void buyNowSubmitsTheOrderThenAnUnpaidPaymentLeadsToTheOrders() {
        HomeActivity home = startLoggedIn(HomeActivity.class);
        GridView goods = view(home, com.android.wxf.sanjian.R.id.gv_goods);
        await("recommended goods", () -> goods.getChildCount() > 0);
        // Opens the first recommended goods; its id is read back later from the details intent to
        // find the same goods in the server state.
        goods.performItemClick(goods.getChildAt(0), 0, 0);
        DetailsActivity details = awaitNext(DetailsActivity.class);
        TextView detailsTitle = view(details, R.id.details_title);
        await("goods detail", () -> detailsTitle.getText().length() > 0);
        view(details, R.id.price_str).performClick();

        PriceActivity price = awaitNext(PriceActivity.class);
        TextView name = view(price, R.id.priceactivity_name);
        // The default address is loaded by a reply, so it is awaited before the form is touched.
        await("default address", () -> name.getText().toString().contains("张三"));
        // item_oreder_add raises the quantity from 1 to 2, which the order's num and totals below
        // check.
        view(price, R.id.item_oreder_add).performClick();
        view(price, R.id.post_shooping).performClick();

        PayActivity pay = awaitNext(PayActivity.class);
        // newestOrder takes the last mallOrder row, which is the order just submitted.
        Map<String, Object> order = newestOrder();
        Map<String, Object> good = db().find("mallGoods", "id", details.getIntent().getStringExtra("id"));
        assertEquals("0", order.get("status"));
        assertEquals("2", item(order, 0).get("num"));
        // The stored total is goods only, marketPrice × 2, and the pay screen adds expressFee at
        // two decimals; for instance, a price of 29.9 and a fee of 8 would show ￥67.80.
        assertAmount(dec(good.get("marketPrice")).multiply(BigDecimal.valueOf(2)), order.get("totalPrice"));
        assertEquals("￥" + dec(good.get("marketPrice")).multiply(BigDecimal.valueOf(2)).add(dec(good.get("expressFee"))).setScale(2),
                text(pay, R.id.pay_amount));
        assertEquals("商品名称：" + good.get("title"), text(pay, R.id.pay_product_name));

        view(pay, R.id.pay_button).performClick();
        answerWeChat();
        // Because PayTestSwitch is unpaid here, the pay screen finishes with RESULT_CANCELED and
        // the order stays at status 0.
        await("pay screen closed", pay::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertEquals("0", order.get("status"));

        // The finished screen's result is handed to the price screen by hand; it then opens the
        // order list and finishes itself.
        shadowOf(price).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Activity_Order orders = awaitNext(Activity_Order.class);
        assertTrue(price.isFinishing());
        assertTrue(texts(row(list(orders, WHOLE), (String) order.get("id"))).contains("待付款"));
    }

    @Test
    public void settlingTheCartOrdersTheSelectedGoodsWithOneDeliveryFee() {
        // Two cart rows for owner 1: goods 3101 twice and goods 3104 once.
        cart("3101", 2);
        cart("3104", 1);
        PriceActivity_two settle = settleCart();
        TextView name = view(settle, R.id.priceactivity_name);
        await("default address", () -> name.getText().toString().contains("张三"));
        // 29.9 x 2 + 65, and the higher of the two fees (8)
        assertEquals("￥132.80", text(settle, R.id.price_money));
        view(settle, R.id.priceactivity_postmoney).performClick();

        PayActivity pay = awaitNext(PayActivity.class);
        Map<String, Object> order = newestOrder();
        // The order keeps the goods total of 124.8 and the single fee of 8 apart; only the pay
        // screen shows their sum of 132.80.
        assertEquals("124.8", order.get("totalPrice"));
        assertEquals("8", order.get("expressFee"));
        assertEquals(2, ((List<?>) order.get("orderItems")).size());
        assertEquals("￥132.80", text(pay, R.id.pay_amount));
        // Settling empties the owner's cart on the server.
        assertTrue(db().where("mallCart", "ownerId", "1").isEmpty());
    }

    @Test
    public void checkoutWithoutADefaultAddressIsRefused() {
        // Clearing every delivery row leaves the owner with no default address.
        db().table("mallDelivery").clear();
        cart("3101", 1);
        PriceActivity_two settle = settleCart();
        TextView name = view(settle, R.id.priceactivity_name);
        await("no address", () -> name.getText().toString().equals("没有地址信息，请先添加地址信息！"));
        int before = db().table("mallOrder").size();
        view(settle, R.id.priceactivity_postmoney).performClick();
        assertEquals("请填写收货地址...", lastToast());
        await("no order", () -> true);
        // A refused submit must not add a mallOrder row.
        assertEquals(before, db().table("mallOrder").size());
    }

    @Test
    public void addressesAreAddedEditedMadeDefaultAndDeleted() {
        Home_Page shop = shop();
        view(shop, R.id.userCentre).performClick();
        await("me tab", () -> shop.findViewById(R.id.me_address) != null);
        view(shop, R.id.me_address).performClick();
        ActivityController<AddressActivity> controller = nextController(AddressActivity.class);
        AddressActivity addresses = controller.get();
        // The pull-to-refresh view holds the ListView as its first child.
        ListView list = (ListView) ((ViewGroup) view(addresses, R.id.pull_listview)).getChildAt(0);
        // The seeded default address must be shown before the add button is pressed.
        row(list, "张三");

        view(addresses, R.id.add_address).performClick();
        // the list to reload on return is emptied, and the list view shows no row of it
        await("list emptied", () -> find(list, "张三") == null);
        SetAddress add = awaitNext(SetAddress.class);
        ((EditText) view(add, R.id.address_consignee)).setText("李四");
        ((EditText) view(add, R.id.address_phone)).setText("1390000");
        ((EditText) view(add, R.id.address_address)).setText("阳光花园二期2号楼-202");
        view(add, R.id.setaddress_post).performClick();
        // A seven-digit phone is refused with a toast and the screen stays open, so the same
        // SetAddress screen is reused with a valid number.
        assertEquals("请输入正确的手机号", lastToast());
        ((EditText) view(add, R.id.address_phone)).setText("13900000000");
        view(add, R.id.setaddress_post).performClick();
        await("address saved", add::isFinishing);
        Map<String, Object> li = db().find("mallDelivery", "deliveryName", "李四");
        // A newly added address is not the default: addrType is 0.
        assertEquals("0", li.get("addrType"));

        // Pausing and resuming the kept controller makes the address screen reload, as it does on
        // return from SetAddress.
        controller.pause().resume();
        row(list, "李四").findViewById(R.id.address_choice).performClick();
        // address_choice makes the row the default: the server gives it addrType 1 and sets the
        // former default back to 0.
        await("default moved", () -> "1".equals(li.get("addrType")));
        assertEquals("0", db().find("mallDelivery", "deliveryName", "张三").get("addrType"));

        row(list, "李四").findViewById(R.id.address_item_enit).performClick();
        SetAddress edit = awaitNext(SetAddress.class);
        // The edit screen opens with the row's saved address already filled in.
        assertEquals("阳光花园二期2号楼-202", text(edit, R.id.address_address));
        ((EditText) view(edit, R.id.address_address)).setText("阳光花园二期3号楼-303");
        view(edit, R.id.setaddress_post).performClick();
        await("address edited", edit::isFinishing);
        assertEquals("阳光花园二期3号楼-303", li.get("userAddr"));

        row(list, "张三").findViewById(R.id.address_dell).performClick();
        // Delete asks through a custom dialog whose confirm view is ppoin_add_et_ok.
        ShadowDialog.getLatestDialog().findViewById(R.id.ppoin_add_et_ok).performClick();
        await("address deleted", () -> db().find("mallDelivery", "deliveryName", "张三") == null);
        // Both the server row and the list row have to disappear.
        await("row gone", () -> find(list, "张三") == null);
    }

    @Test
    public void addressListTakesALongerListWithTheDefaultMarksOfItsRows() {
        ListView list = addressList(addressScreen().get());
        row(list, "张三");
        // The list has header views, so its adapter is a HeaderViewListAdapter wrapping the
        // AddressAdapter.
        AddressAdapter adapter = (AddressAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        AddressBean li = new AddressBean();
        li.id = "99";
        li.deliveryName = "李四";
        li.tel = "13900000000";
        li.userAddr = "阳光花园二期2号楼-202";
        li.addrType = "0";
        ArrayList<AddressBean> rows = new ArrayList<>();
        // The longer list keeps the existing default row first and adds a non-default one.
        rows.add((AddressBean) adapter.getItem(0));
        rows.add(li);
        adapter.add(rows);
        // After the list grows, each row's mark must follow its own addrType: empty for the
        // default row, and an offer to make the other row the default.
        assertEquals("", ((TextView) row(list, "张三").findViewById(R.id.address_choice)).getText().toString());
        assertEquals("设置默认", ((TextView) row(list, "李四").findViewById(R.id.address_choice)).getText().toString());
    }

    @Test
    public void addressScreenReloadsThroughOneRequestQueueAndReleasesItWhenClosed() {
        ActivityController<AddressActivity> controller = addressScreen();
        ListView list = addressList(controller.get());
        row(list, "张三");
        // ShopTest.dispatchers counts running request-queue dispatchers; two reloads must not
        // raise that count.
        int queues = ShopTest.dispatchers();
        controller.pause().resume();
        controller.pause().resume();
        row(list, "张三");
        assertEquals(queues, ShopTest.dispatchers());
        // Destroying the screen must stop its queue and remove the activity from
        // MyApplication.pool.
        controller.pause().stop().destroy();
        await("queue stopped", () -> ShopTest.dispatchers() < queues);
        assertFalse(MyApplication.pool.contains(controller.get()));
    }

    @Test
    public void payingAnOrderFromTheListHandsThePaidResultBackAndTheListReloads() {
        Map<String, Object> order = unpaidOrder();
        // For this test the pay SDK reports success; the @After method resets it.
        PayTestSwitch.setPaid(true);
        Activity_Order orders = orders();
        view(orders, R.id.payment).performClick();
        ListView unpaid = list(orders, UNPAID);
        row(unpaid, (String) order.get("id")).findViewById(R.id.bottom_immediately).performClick();

        PayActivity pay = awaitNext(PayActivity.class);
        // The unpaid copy of 3401 costs 141 + 8, shown as ￥149.00.
        assertEquals("￥149.00", text(pay, R.id.pay_amount));
        assertEquals("订单编号：" + order.get("id"), text(pay, R.id.pay_order_id));
        view(pay, R.id.pay_button).performClick();
        answerWeChat();
        await("pay screen closed", pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        // the payment provider has told the shop's server, then the app hears back
        assertEquals("1", order.get("status"));
        // The paid result is handed back by hand, and the unpaid tab must then reload without the
        // order.
        shadowOf(orders).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        await("paid order leaves the unpaid tab", () -> find(unpaid, (String) order.get("id")) == null);
    }

    @Test
    public void ordersByStatusRemindConfirmAndDetails() {
        Activity_Order orders = orders();
        ListView whole = list(orders, WHOLE);
        // Seeded order 3401 is waiting to be shipped and 3402 waiting to be received.
        assertTrue(texts(row(whole, "3401")).contains("待发货"));
        assertTrue(texts(row(whole, "3402")).contains("待收货"));

        view(orders, R.id.Delivergoods).performClick();
        ListView toShip = list(orders, TO_SHIP);
        // bottom_fahuo sends a reminder, after which the server sets canRemind to false.
        row(toShip, "3401").findViewById(R.id.bottom_fahuo).performClick();
        Map<String, Object> shipped = db().find("mallOrder", "id", "3401");
        await("reminded", () -> "false".equals(shipped.get("canRemind")));
        // The to-ship tab lists only orders waiting to be shipped, so 3402 is absent.
        assertNull(find(toShip, "3402"));

        view(orders, R.id.Goodsreceipt).performClick();
        ListView toReceive = list(orders, TO_RECEIVE);
        row(toReceive, "3402").findViewById(R.id.whole_determine).performClick();
        // Receipt is confirmed through the custom dialog; status 3 moves the order out of the
        // to-receive tab.
        ShadowDialog.getLatestDialog().findViewById(R.id.ppoin_add_et_ok).performClick();
        await("received", () -> "3".equals(db().find("mallOrder", "id", "3402").get("status")));
        await("list reloaded", () -> find(toReceive, "3402") == null);

        view(orders, R.id.whole_tv).performClick();
        // bottom_on opens the order's details, which are checked by order id, goods title and
        // amount.
        row(whole, "3402").findViewById(R.id.bottom_on).performClick();
        Goods_ReceiptActivity detail = awaitNext(Goods_ReceiptActivity.class);
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("订单编号：3402"));
        assertTrue(shown, shown.contains("红富士苹果 5斤装"));
        assertTrue(shown, shown.contains("￥64.80"));
    }

    @Test
    public void cancellingAnUnpaidOrderAndASecondReminderIsRefused() {
        Map<String, Object> order = unpaidOrder();
        // Goods 3104's stock is read before cancelling, because cancelling the copied order must
        // put one of it back.
        String stock = (String) db().find("mallGoods", "id", "3104").get("stockNum");
        Activity_Order orders = orders();
        view(orders, R.id.payment).performClick();
        ListView unpaid = list(orders, UNPAID);
        row(unpaid, (String) order.get("id")).findViewById(R.id.bottom_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ppoin_add_et_ok).performClick();
        // A cancelled order has status 5 and leaves the unpaid tab.
        await("cancelled", () -> "5".equals(order.get("status")));
        assertEquals(Integer.parseInt(stock) + 1, Integer.parseInt((String) db().find("mallGoods", "id", "3104").get("stockNum")));
        await("list reloaded", () -> find(unpaid, (String) order.get("id")) == null);

        // Marking 3401 as already reminded makes the reminder be refused with a toast.
        db().find("mallOrder", "id", "3401").put("canRemind", "false");
        view(orders, R.id.Delivergoods).performClick();
        row(list(orders, TO_SHIP), "3401").findViewById(R.id.bottom_fahuo).performClick();
        await("refused", () -> "已提醒商家发货，请耐心等待".equals(lastToast()));
    }

    @Test
    public void evaluatingAReceivedOrderWithRatingsTextAndAPhoto() throws Exception {
        Map<String, Object> order = db().find("mallOrder", "id", "3402");
        // Status 3 puts 3402 in the done tab, where the evaluate button is shown.
        order.put("status", "3");
        Activity_Order orders = orders();
        view(orders, R.id.yiwancheng).performClick();
        row(list(orders, DONE), "3402").findViewById(R.id.bottom_evaluate).performClick();

        EvaluateActivity evaluate = awaitNext(EvaluateActivity.class);
        assertEquals("红富士苹果 5斤装", text(evaluate, R.id.tv_title));
        view(evaluate, R.id.btn_commit).performClick();
        // A submit with no rating is refused, and the toast names the first rating bar.
        assertEquals("描述相符还没有打分哦~", lastToast());

        ((RatingBar) view(evaluate, R.id.rb_describe)).setRating(5);
        ((RatingBar) view(evaluate, R.id.rb_logistics)).setRating(4);
        ((RatingBar) view(evaluate, R.id.rb_service)).setRating(5);
        ((EditText) view(evaluate, R.id.et_evaluate)).setText("苹果很新鲜");
        pickPhoto(evaluate);
        view(evaluate, R.id.btn_commit).performClick();
        // The submit asks for confirmation in a support-library AlertDialog.
        confirm();

        // Status 4 marks the order as evaluated.
        await("evaluated", () -> "4".equals(order.get("status")));
        Map<String, Object> rating = db().find("mallEvaluation", "orderId", "3402");
        assertEquals("苹果很新鲜", rating.get("content"));
        assertEquals("3101", rating.get("goodsId"));
        assertEquals("4", rating.get("logisticsStar"));
        // The photo is uploaded after the rating and is attached to the new evaluation's id with
        // kind OrderEvaluateImg.
        await("photo uploaded", () -> db().find("attachment", "targetid", rating.get("id")) != null);
        assertEquals("OrderEvaluateImg", db().find("attachment", "targetid", rating.get("id")).get("kind"));
        // After submitting, the screen returns to the order list.
        awaitNext(Activity_Order.class);
    }

    @Test
    public void askingForARefundFromTheOrderDetailsNeedsAReason() {
        Activity_Order orders = orders();
        row(list(orders, WHOLE), "3401").findViewById(R.id.bottom_on).performClick();
        Goods_ReceiptActivity detail = awaitNext(Goods_ReceiptActivity.class);
        // tv_cancel on the order details opens the refund screen for that order.
        view(detail, R.id.tv_cancel).performClick();

        ChargeBackActivity refund = awaitNext(ChargeBackActivity.class);
        assertEquals("东北大米 10kg", text(refund, R.id.tv_title));
        view(refund, R.id.btn_commit).performClick();
        assertEquals("请输入退款原因", lastToast());
        ((EditText) view(refund, R.id.et_reason)).setText("买多了");
        view(refund, R.id.btn_commit).performClick();
        confirm();

        await("refund asked", () -> db().find("mallRefund", "orderId", "3401") != null);
        Map<String, Object> asked = db().find("mallRefund", "orderId", "3401");
        assertEquals("买多了", asked.get("content"));
        // The refund amount is the goods total of 141.00, without the delivery fee of 8.
        assertEquals("141.00", asked.get("amount"));
        // Asking for a refund moves the order to status 6.
        assertEquals("6", db().find("mallOrder", "id", "3401").get("status"));
        awaitNext(Activity_Order.class);
    }

    @Test
    public void orderListsReloadOnOneRequestQueueAndDropTheirRepliesOnceLeft() throws Exception {
        Home_Page shop = shop();
        view(shop, R.id.userCentre).performClick();
        await("me tab", () -> shop.findViewById(R.id.me_order) != null);
        synchronized (StubServer.class) {   // the server answers only after the screen has gone
            view(shop, R.id.me_order).performClick();
            // The order screen is started and destroyed inside the lock, so its replies can only
            // come after it is gone.
            nextController(Activity_Order.class).pause().stop().destroy();
        }
        // Two seconds are allowed for the held-back replies to arrive at the destroyed screen.
        ShopTest.idleFor(2000);

        view(shop, R.id.me_order).performClick();
        ListView whole = list(awaitNext(Activity_Order.class), WHOLE);
        row(whole, "3401");
        // This is the number of Volley network threads with the order list open.
        long threads = volleyThreads();
        PullToRefreshListView pull = (PullToRefreshListView) whole.getParent();
        for (int i = 0; i < 3; i++) {
            // Three pull-down refreshes must reuse the list's queue, so no network thread is
            // added.
            pull.mOnRefreshListener2.onPullDownToRefresh(pull);
        }
        row(whole, "3401");
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void orderListAsksAgainForAPageThatFailedToLoad() {
        for (int i = 0; i < 10; i++) unpaidOrder();   // copies of 3401, newest first; 3402 is on page 2
        ListView whole = list(orders(), WHOLE);
        row(whole, "东北大米");
        PullToRefreshListView pull = (PullToRefreshListView) whole.getParent();
        // The pull-up load of page 2 is refused once, and the list asking again must still bring
        // in order 3402's row.
        refusedThenAgain(() -> pull.mOnRefreshListener2.onPullUpToRefresh(pull));
        row(whole, "红富士苹果");
    }

    // ---- helpers

    private static State db() {
        // Every test reads and changes this same server state.
        return StubServer.state();
    }

    /** Home screen, mall tab: the shop as HomeActivity prepares it. */
    private static Home_Page shop() {
        HomeActivity home = startLoggedIn(HomeActivity.class);
        // The default room is awaited before the mall tab is clicked.
        await("default room", () -> Room.getRoomFromDb() != null);
        // The tab id comes from the app module's R because the home screen belongs to that module.
        view(home, com.android.wxf.sanjian.R.id.home_tab3).performClick();
        return awaitNext(Home_Page.class);
    }

    /** The shop's me tab, delivery addresses. */
    private static ActivityController<AddressActivity> addressScreen() {
        Home_Page shop = shop();
        view(shop, R.id.userCentre).performClick();
        await("me tab", () -> shop.findViewById(R.id.me_address) != null);
        view(shop, R.id.me_address).performClick();
        return nextController(AddressActivity.class);
    }

    private static ListView addressList(AddressActivity addresses) {
        // The ListView sits as the first child of the pull_listview view.
        return (ListView) ((ViewGroup) view(addresses, R.id.pull_listview)).getChildAt(0);
    }

    /** The shop's me tab, my orders. */
    private static Activity_Order orders() {
        Home_Page shop = shop();
        view(shop, R.id.userCentre).performClick();
        await("me tab", () -> shop.findViewById(R.id.me_order) != null);
        view(shop, R.id.me_order).performClick();
        return awaitNext(Activity_Order.class);
    }

    /** The cart tab with every row selected, settled. */
    private static PriceActivity_two settleCart() {
        Home_Page shop = shop();
        view(shop, R.id.userShopping).performClick();
        await("cart tab", () -> shop.findViewById(R.id.item_listview) != null);
        // The cart's ListView is the first child of item_listview.
        ListView cart = (ListView) ((ViewGroup) view(shop, R.id.item_listview)).getChildAt(0);
        await("cart rows", () -> cart.getAdapter() != null && cart.getAdapter().getCount() > 2);
        // Selecting all rows and then settling opens the settlement screen.
        view(shop, R.id.shopping_select).performClick();
        view(shop, R.id.shopping_settlement).performClick();
        return awaitNext(PriceActivity_two.class);
    }

    /** The list of an order tab's page (pages are tagged with their class name and index). */
    private static ListView list(Activity_Order orders, String tag) {
        // A fragment and its view are created only after the tab is shown, so both are awaited.
        await(tag, () -> orders.getSupportFragmentManager().findFragmentByTag(tag) != null
                && orders.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        ViewGroup page = (ViewGroup) orders.getSupportFragmentManager().findFragmentByTag(tag).getView();
        // The page's first child holds the ListView as its own first child.
        return (ListView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
    }

    /** The shown row of the list whose texts hold the given text, once it is there; scrolls down the list to find it. */
    private static View row(ListView list, String text) {
        // The counter lives in an array so the lambda can change it between checks.
        int[] next = {0};
        await("row " + text, () -> {
            if (find(list, text) != null) {
                return true;
            }
            // Each failed check selects the next position, wrapping with modulo; Math.max keeps
            // the divisor at least 1, so an empty list selects 0 each time instead of dividing by
            // zero.
            list.setSelection(next[0]++ % Math.max(1, list.getCount()));
            return false;
        });
        // This searches again after the wait, so the view returned is the one laid out at that
        // moment.
        return find(list, text);
    }

    private static View find(ListView list, String text) {
        // Only rows that are currently laid out are searched, so a row scrolled out of sight gives
        // null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Volley's network threads that are running; each request queue starts its own. */
    private static long volleyThreads() {
        // Counts live NetworkDispatcher threads across the whole JVM, so tests compare the count
        // before and after within one test.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    /** Confirms the question dialog a submit opens. */
    private static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The pay SDK answers through WXPayEntryActivity, whose dialog the user closes. */
    private static void answerWeChat() {
        // The pay SDK's answer arrives as WXPayEntryActivity; its dialog is the platform
        // AlertDialog, not the support one that confirm closes.
        awaitNext(WXPayEntryActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The image picker the add cell of the photo grid opens, answering with one photo. */
    private static void pickPhoto(Activity activity) throws Exception {
        GridView grid = view(activity, R.id.fragment_main_gridview);
        // The add cell is the grid's first child.
        await("add cell", () -> grid.getChildCount() > 0);
        View add = grid.getChildAt(0);
        // scrolled into sight as a finger would; it must then be on the screen
        add.requestRectangleOnScreen(new Rect(0, 0, add.getWidth(), add.getHeight()), true);
        assertTrue("the add cell can't be reached", add.getGlobalVisibleRect(new Rect()));
        grid.performItemClick(add, 0, 0);
        // The picker itself is not run: its start intent is taken and checked, and a result
        // holding one temp file is handed back.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        // A RESULT_OK with the file's path in EXTRA_RESULT is what the evaluate screen reads as
        // the chosen photo.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));
    }

    /** Like awaitNext, keeping the controller so the screen can be paused and resumed. */
    private static <T extends Activity> ActivityController<T> nextController(Class<T> cls) {
        // Peeking leaves the started intent in place while waiting; getNextStartedActivity then
        // removes it.
        await(cls.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the returned controller can pause and resume the
        // screen later.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static void cart(String goodsId, int num) {
        // Builds the cart row for owner 1 with the given goods and quantity, then inserts it into
        // mallCart.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("ownerId", "1");
        row.put("goodsId", goodsId);
        row.put("num", String.valueOf(num));
        row.put("joinTime", "2024-05-21 10:00:00");
        db().insert("mallCart", row);
    }

    /** A copy of the seeded order 3401 (one rice, two eggs: 141 + 8) not paid yet. */
    private static Map<String, Object> unpaidOrder() {
        // The copy goes into a new map so that the seeded 3401 row itself is not changed.
        Map<String, Object> order = new LinkedHashMap<>(db().find("mallOrder", "id", "3401"));
        // The id is removed, and the row insert returns is then the one whose id the tests read.
        order.remove("id");
        order.put("status", "0");
        order.put("canRemind", "false");
        order.put("payTime", "");
        return db().insert("mallOrder", order);
    }

    private static Map<String, Object> newestOrder() {
        // This relies on insert appending rows, so the last row is the newest order.
        List<Map<String, Object>> all = db().table("mallOrder");
        return all.get(all.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> item(Map<String, Object> order, int i) {
        // Order items are stored as a list of maps under orderItems.
        return (Map<String, Object>) ((List<?>) order.get("orderItems")).get(i);
    }

    private static BigDecimal dec(Object v) {
        // Going through String.valueOf keeps a value as written; a Double 124.8 becomes 124.8 and
        // not the long binary value that new BigDecimal(double) would give.
        return new BigDecimal(String.valueOf(v));
    }

    private static void assertAmount(BigDecimal expected, Object actual) {
        // compareTo ignores scale, so 59.8 and 59.80 count as equal where equals would fail.
        assertEquals(expected + " vs " + actual, 0, expected.compareTo(dec(actual)));
    }
}
