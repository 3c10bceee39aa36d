/*
 * Exercises the fee hub and the screens it opens: water and electricity prepayment, paying through
 * the pay SDK's test switch, and the bill and record histories. Each test reaches the hub from the
 * home screen through hub. prepay also waits for the water unit price, because the totals checked
 * later are worked out from it. Orders are checked in the stub server's prepayOrder table, with
 * newestOrder reading its last row. PayTestSwitch decides whether a payment succeeds and is reset
 * after every test, and notifyPaid posts to the server in place of the payment provider.
 */
package com.android.wxf.sanjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.wxf.sanjian.ui.activity.HomeActivity;
import com.android.wxf.sanjian.ui.activity.PayHistoryActivity;
import com.android.wxf.sanjian.ui.activity.PayMethodActivity;
import com.android.wxf.sanjian.ui.activity.PayRecordActivity;
import com.android.wxf.sanjian.ui.activity.PaymentTwoActivity;
import com.android.wxf.sanjian.ui.activity.PrepayActivity;
import com.android.wxf.sanjian.ui.activity.PrepayHistoryActivity;
import com.android.wxf.sanjian.ui.activity.ZhiFuChengGongActivity;
import com.android.wxf.sanjian.ui.isnew.JiaoFeiTypeActivity;
import com.android.wxf.sanjian.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.PayTestSwitch;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class FeeTest extends AppTest {

    @After
    public void unpaid() {
        // Resets the switch so a test that paid does not make the next test's payment succeed.
        PayTestSwitch.setPaid(false);
    }

    @Test
    public void feeHubOpensEachFeeScreen() {
        JiaoFeiTypeActivity hub = hub(startLoggedIn(HomeActivity.class));
        // The hub's texts must start with its title and the four entries in this order, the same
        // order as targets below.
        assertTrue(texts(hub.getWindow().getDecorView()).startsWith("返回\n费用缴纳\n水电费预存\n物业缴费\n已缴账单\n缴费记录\n"));
        List<Class<?>> targets = Arrays.asList(PrepayActivity.class, PaymentTwoActivity.class, PayHistoryActivity.class, PayRecordActivity.class);
        for (int i = 0; i < targets.size(); i++) {
            // Each pick starts one activity, and getNextStartedActivity takes it off Robolectric's
            // queue, so each loop turn checks exactly one entry.
            pick(hub, i);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(targets.get(i).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void prepayWaterOrdersTheAmountAndOpensPay() {
        PrepayActivity prepay = prepay(startLoggedIn(HomeActivity.class));
        view(prepay, R.id.prepay_button).performClick();
        // With no quantity typed, the order button is refused with a toast.
        assertEquals("请输入购买数量", lastToast());
        ((EditText) view(prepay, R.id.prepay_num_edt)).setText("10");
        // Typing the quantity updates the total at once: 10 × 3.5 water price = 35.0.
        assertEquals("35.0", ((TextView) view(prepay, R.id.prepay_money)).getText().toString());
        view(prepay, R.id.prepay_button).performClick();
        PayMethodActivity pay = awaitNext(PayMethodActivity.class);
        assertTrue(texts(pay.getWindow().getDecorView()).contains("￥35.0"));
        // The button both creates the order and opens the pay screen; the new order is the last
        // row, with money stored as "35" and state "0" while unpaid.
        Map<String, Object> order = newestOrder();
        assertEquals("水费", order.get("priceTypeName"));
        assertEquals("35", order.get("money"));
        assertEquals("0", order.get("state"));
    }

    @Test
    public void electricityIsPickedFromThePopup() {
        PrepayActivity prepay = prepay(startLoggedIn(HomeActivity.class));
        ((EditText) view(prepay, R.id.prepay_num_edt)).setText("100");
        view(prepay, R.id.prepay_type_layout).performClick();
        // The type popup is found as Robolectric's latest popup window; item 1 of its list is
        // electricity.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.list);
        list.performItemClick(null, 1, 1);
        TextView type = view(prepay, R.id.prepay_type);
        await("electricity price", () -> type.getText().toString().equals("电费(0.55/度)"));
        // The total follows the new unit price: 100 × 0.55 = 55.0.
        assertEquals("55.0", ((TextView) view(prepay, R.id.prepay_money)).getText().toString());
        view(prepay, R.id.prepay_button).performClick();
        awaitNext(PayMethodActivity.class);
        assertEquals("55", newestOrder().get("money"));
    }

    @Test
    public void withoutAUnitPriceNoOrderIsMade() {
        // Clearing the price table makes the server answer with its no-price message, so the
        // screen never gets a unit price.
        StubServer.state().table("prepayPrice").clear();
        HomeActivity home = startLoggedIn(HomeActivity.class);
        pick(hub(home), 0);
        PrepayActivity prepay = awaitNext(PrepayActivity.class);
        await("the server's message", () -> "未设置水费单价".equals(lastToast()));
        ((EditText) view(prepay, R.id.prepay_num_edt)).setText("10");
        view(prepay, R.id.prepay_button).performClick();
        // With no total the order is refused, and the table keeps only the one order it already
        // held.
        assertEquals("未获取总金额...", lastToast());
        assertEquals(1, StubServer.state().table("prepayOrder").size());
    }

    @Test
    public void payAnswersUnpaidThenPaid() throws Exception {
        PrepayActivity prepay = prepay(startLoggedIn(HomeActivity.class));
        ((EditText) view(prepay, R.id.prepay_num_edt)).setText("2");
        view(prepay, R.id.prepay_button).performClick();
        PayMethodActivity pay = awaitNext(PayMethodActivity.class);

        // With the switch off the SDK reports a user cancel; the app shows the cancel toast and
        // the order stays unpaid.
        view(pay, R.id.pay_button).performClick();
        assertEquals("微信支付结果：用户取消", payResult());
        assertEquals("支付已取消", lastToast());
        assertEquals("0", newestOrder().get("state"));

        // With the switch on, the same button leads to the success result and the success screen.
        PayTestSwitch.setPaid(true);
        view(pay, R.id.pay_button).performClick();
        assertEquals("微信支付结果：支付成功", payResult());
        assertTrue(texts(awaitNext(ZhiFuChengGongActivity.class).getWindow().getDecorView()).contains("支付成功"));

        // The payment provider, not the app, tells the server the order is paid.
        assertEquals("1", newestOrder().get("state"));
        view(prepay, R.id.righttext).performClick();
        PrepayHistoryActivity history = awaitNext(PrepayHistoryActivity.class);
        // 2 × 3.5 = 7.00 appears as the history total; the date part matches any two space-free
        // tokens, date and time, separated by one space.
        Pattern paid = Pattern.compile("总计：7\\.00\n水费\n缴费日期：\\S+ \\S+   支付方式:微信支付\n");
        await("the paid order", () -> paid.matcher(texts(history.getWindow().getDecorView())).find());
    }

    @Test
    public void payInfoOfAPaidOrderIsRefused() throws Exception {
        PrepayActivity prepay = prepay(startLoggedIn(HomeActivity.class));
        ((EditText) view(prepay, R.id.prepay_num_edt)).setText("2");
        view(prepay, R.id.prepay_button).performClick();
        PayMethodActivity pay = awaitNext(PayMethodActivity.class);
        // The order is marked paid on the server before pay is pressed, so the server's refusal is
        // awaited instead of a pay result.
        notifyPaid(String.valueOf(newestOrder().get("id")));
        view(pay, R.id.pay_button).performClick();
        await("refusal", () -> "订单已支付".equals(lastToast()));
    }

    @Test
    public void historiesShowWhatWasOrderedAndPaid() {
        JiaoFeiTypeActivity hub = hub(logIn());

        pick(hub, 1);
        // Entry 1 opens a screen that only shows a not-yet-open notice.
        assertTrue(texts(awaitNext(PaymentTwoActivity.class).getWindow().getDecorView()).contains("此功能暂未开放"));

        pick(hub, 2);
        PayHistoryActivity bills = awaitNext(PayHistoryActivity.class);
        // Paid bills must include April's property fee while May does not appear.
        await("paid bills", () -> texts(bills.getWindow().getDecorView()).contains("120.00\n物业费\n缴费月份：2024-04\n阳光花园一期1号楼1单元-101\n"));
        assertFalse(texts(bills.getWindow().getDecorView()).contains("2024-05"));

        pick(hub, 3);
        PayRecordActivity records = awaitNext(PayRecordActivity.class);
        await("records by year", () -> texts(records.getWindow().getDecorView()).contains("2024年\n"));
        String shown = texts(records.getWindow().getDecorView());
        // Records are grouped under a year heading, each showing date, paying account, amount and
        // the fee line.
        assertTrue(shown, shown.contains("2024年\n05.03\n支付账号：[13800000000]\n￥120.00\n物业费  阳光花园一期1号楼1单元-101  2024-03\n"));
    }

    private static JiaoFeiTypeActivity hub(HomeActivity home) {
        view(home, R.id.menu_payment).performClick();
        return awaitNext(JiaoFeiTypeActivity.class);
    }

    private static PrepayActivity prepay(HomeActivity home) {
        pick(hub(home), 0);
        PrepayActivity prepay = awaitNext(PrepayActivity.class);
        TextView type = view(prepay, R.id.prepay_type);
        // The water price must be shown in the type field before the screen is returned, so typing
        // a quantity yields a total.
        await("water price", () -> type.getText().toString().equals("水费(3.5/立方)"));
        return prepay;
    }

    private static void pick(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.jiaofei_list);
        // A row view freshly built by the adapter is passed as the clicked view, and the position
        // is used as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Waits for the pay screen's request, opens the result screen the SDK starts and confirms its dialog. */
    private static String payResult() {
        // The result screen is started by the pay SDK; its dialog's message is read before the
        // positive button is pressed, and the screen must then finish.
        WXPayEntryActivity entry = awaitNext(WXPayEntryActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("pay result handled", entry::isFinishing);
        return message;
    }

    private static Map<String, Object> newestOrder() {
        // Orders are appended, so the last row is the newest; an empty table makes get(-1) throw.
        List<Map<String, Object>> orders = StubServer.state().table("prepayOrder");
        return orders.get(orders.size() - 1);
    }

    /** What the payment provider sends the server once the money has arrived. */
    private static void notifyPaid(String ids) throws Exception {
        // Setting doOutput makes HttpURLConnection send a POST; the form body carries the order
        // ids, and the server must answer 200.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.property.example/api/order/pay_notify").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("ids=" + ids).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
