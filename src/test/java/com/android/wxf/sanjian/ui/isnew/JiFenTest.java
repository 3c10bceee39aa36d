/*
 * Robolectric tests of the points mall reached from the home screen's menu. They cover listing
 * goods, filtering by category, opening an item, redeeming it at a chosen pick-up address and the
 * redemption history, and also how the screens behave when a request is refused or answered with
 * an HTML page. Each test clicks real views, waits with await and awaitNext from AppTest, and then
 * checks both the shown texts and the rows in StubServer.state(). The helpers build on each other:
 * openMall gives a loaded JiFenActivity, tapItem and openItem open a row's JiFenItemActivity, and
 * dialog and choose work the alerts those screens open. Server rows are read and changed in place,
 * so a test can alter them mid-flow (the owner's integral, removing a goods row) to steer the next
 * reply.
 */
package com.android.wxf.sanjian.ui.isnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wxf.sanjian.AppTest;
import com.android.wxf.sanjian.R;
import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.ui.activity.HomeActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Reply;
import stubserver.StubServer;

public class JiFenTest extends AppTest {

    /** Home's points entry: the points goods screen once its goods and categories have come. */
    private static JiFenActivity openMall() {
        HomeActivity home = startLoggedIn(HomeActivity.class);
        // The menu view is awaited before it is clicked, because findViewById returns null until
        // the home screen has built it.
        await("home menu", () -> home.findViewById(R.id.menu_industry) != null);
        home.findViewById(R.id.menu_industry).performClick();
        JiFenActivity mall = awaitNext(JiFenActivity.class);
        ListView list = view(mall, R.id.listview);
        await("goods", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The category list is checked separately from the goods adapter, so a test that opens the
        // category dialog right away finds its entries there.
        await("categories", () -> !mall.jiFenTypeList.isEmpty());
        return mall;
    }

    /** Taps the goods row with the given name and waits for the item's detail and pick-up addresses. */
    private static JiFenItemActivity openItem(JiFenActivity mall, String name) {
        JiFenItemActivity item = tapItem(mall, name);
        // tapItem has already waited for the addresses; a title equal to the tapped name also
        // confirms that the detail reply was applied.
        await("detail", () -> name.equals(((TextView) view(item, R.id.title)).getText().toString()));
        return item;
    }

    /** Taps the goods row with the given name and waits for the item's pick-up addresses. */
    private static JiFenItemActivity tapItem(JiFenActivity mall, String name) {
        ListView list = view(mall, R.id.listview);
        // populateItems makes the shadow ListView create its row views, so getChildCount and
        // getChildAt see rows that a real layout pass would otherwise have to produce.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching is by substring of the row's texts, so the first laid-out row whose texts
            // contain the name is clicked.
            if (texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).performClick();
                JiFenItemActivity item = awaitNext(JiFenItemActivity.class);
                // Any text in gongjijia is the only readiness check here, so a screen whose detail
                // request was refused is still returned, as
                // mallWorksOnWhenItsCategoriesOrAnItemsDetailFail needs.
                await("addresses", () -> text(item, R.id.gongjijia).length() > 0);
                return item;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The newest alert still showing (the requests' progress dialogs are left out), or null. */
    private static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back and skips non-AlertDialog ones and any that are
        // already dismissed, so an older alert that is still open is found once a newer one
        // closes.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Picks an entry of the showing choice dialog and confirms it. */
    private static void choose(int which) {
        AlertDialog choice = dialog();
        // The entry is selected in the list first and then confirmed with the positive button, as
        // a user would; idling the main looper runs the work the click posted before the test
        // reads the screen.
        shadowOf(choice.getListView()).performItemClick(which);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        // Reads the platform message view of the alert; a dialog without one makes this throw
        // NullPointerException.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Map<String, Object> owner() {
        // The owner row with id 1 is the one whose integralLog rows the tests check by ownerId
        // "1".
        return StubServer.state().find("owner", "id", "1");
    }

    @Test
    public void goodsOfTheChosenCategoryOpenTheItemAndTheHistory() {
        JiFenActivity mall = openMall();
        // Before any category is chosen, all six goods are listed.
        assertEquals(6, ((ListView) view(mall, R.id.listview)).getAdapter().getCount());

        view(mall, R.id.fenlei1).performClick();
        // Index 2 of the category dialog is the category checked here, so choose(2) selects it.
        assertEquals("粮油食品", dialog().getListView().getAdapter().getItem(2));
        choose(2);
        ListView list = view(mall, R.id.listview);
        // The filtered goods arrive in a new reply, so the count of 2 is awaited instead of read
        // at once.
        await("category goods", () -> list.getAdapter().getCount() == 2);
        // The filter button's label becomes the chosen category followed by a down arrow.
        assertEquals("粮油食品  ▼", text(mall, R.id.fenlei1));

        // The expected picture URL is the mall base joined with goods 3604's defaultPicPath as the
        // server state holds it.
        assertPicture("http://mall.example/" + StubServer.state().find("integralGoods", "id", "3604").get("defaultPicPath"));
        JiFenItemActivity item = openItem(mall, "挂面 1kg");
        assertEquals("20积分", text(item, R.id.jifen));

        // The toolbar's right text opens the redemption history.
        mall.mToolbar.findViewById(R.id.righttext).performClick();
        awaitNext(JiFenHistoryActivity.class);
    }

    @Test
    public void redeemTakesThePointsOffAtTheChosenAddress() {
        HomeActivity home = startLoggedIn(HomeActivity.class);
        // The my tab builds its views only when shown, so the score view is awaited after
        // switching to it.
        home.findViewById(R.id.home_tab4).performClick();
        await("my tab", () -> home.findViewById(R.id.have_score_tv) != null);
        TextView score = view(home, R.id.have_score_tv);
        assertEquals("100", score.getText().toString());
        // The menu entry lives on tab 0, so the test returns there before opening the mall.
        home.findViewById(R.id.home_tab0).performClick();
        home.findViewById(R.id.menu_industry).performClick();
        JiFenActivity mall = awaitNext(JiFenActivity.class);
        ListView list = view(mall, R.id.listview);
        await("goods", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        JiFenItemActivity item = openItem(mall, "洗洁精 1.5kg");
        // Before an address is chosen, the field shows how many pick-up places there are, here 2.
        assertEquals("共(2)家", text(item, R.id.gongjijia));
        // jia raises the count from 1 to 2; the points then fall from 100 to 40, so 60 are taken
        // for two items.
        view(item, R.id.jia).performClick();
        assertEquals("2", text(item, R.id.count));
        view(item, R.id.quanbumendian).performClick();
        // Index 1 picks the second pick-up address, the one the log must record as 3702.
        choose(1);
        assertEquals("阳光花园二期会所前台", text(item, R.id.gongjijia));

        view(item, R.id.btn).performClick();
        await("result", () -> dialog() != null);
        AlertDialog result = dialog();
        assertEquals("兑换成功", message(result));
        // The local Owner row changes after the reply is handled, so it is awaited before the
        // result dialog is closed.
        await("points", () -> "40".equals(Owner.getOwnerFromDb().integral));
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The score view kept from the my tab shows the new figure once the dialog is closed.
        assertEquals("40", score.getText().toString());

        assertEquals("40", owner().get("integral"));
        // The owner's newest log row must carry the goods, count and address chosen above.
        List<Map<String, Object>> log = StubServer.state().where("integralLog", "ownerId", "1");
        Map<String, Object> last = log.get(log.size() - 1);
        assertEquals("3601", last.get("goodsId"));
        assertEquals("2", last.get("number"));
        assertEquals("3702", last.get("addressId"));
    }

    @Test
    public void mallWorksOnWhenItsCategoriesOrAnItemsDetailFail() {
        JiFenActivity[] opened = new JiFenActivity[1];
        // An HTML body is served in place of the expected data for the category request.
        byte[] page = "<html>维护中</html>".getBytes(StandardCharsets.UTF_8);
        // The override holds only while the block runs; the activity is passed out through the
        // array because a lambda cannot assign a local.
        answering("api/mall/integral/find", r -> Reply.bytes("text/html", page), () -> {
            HomeActivity home = startLoggedIn(HomeActivity.class);
            await("home menu", () -> home.findViewById(R.id.menu_industry) != null);
            home.findViewById(R.id.menu_industry).performClick();
            opened[0] = awaitNext(JiFenActivity.class);
            // settle lets the failed category reply be handled while the override still applies.
            settle();
        });
        JiFenActivity mall = opened[0];
        view(mall, R.id.fenlei1).performClick();
        // With the categories failed, the dialog holds a single entry.
        assertEquals(1, dialog().getListView().getCount());
        choose(0);

        // Removing goods 3601 from the server makes its detail and its redemption refused, while
        // the row already listed stays clickable.
        StubServer.state().table("integralGoods").removeIf(g -> "3601".equals(g.get("id")));
        JiFenItemActivity item = tapItem(mall, "洗洁精 1.5kg");
        await("detail refused", () -> "商品不存在".equals(lastToast()));
        // The count, the address choice and the redeem button still work without the detail, and
        // the refusal reply's message is shown in the result dialog.
        view(item, R.id.jia).performClick();
        assertEquals("2", text(item, R.id.count));
        view(item, R.id.quanbumendian).performClick();
        choose(1);
        view(item, R.id.btn).performClick();
        await("result", () -> dialog() != null);
        assertEquals("商品不存在", message(dialog()));
    }

    @Test
    public void historyListsTheOwnersRedemptions() {
        JiFenActivity mall = openMall();
        mall.mToolbar.findViewById(R.id.righttext).performClick();
        JiFenHistoryActivity history = awaitNext(JiFenHistoryActivity.class);
        // Unlike the mall, the history screen shows no category filter.
        assertFalse(texts(history.getWindow().getDecorView()).contains("全部分类"));
        ListView list = view(history, R.id.listview);
        await("history", () -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        // One redemption is seeded for the owner, so the list has one row with its goods, points
        // and state.
        assertEquals(1, list.getAdapter().getCount());
        String row = texts(list.getChildAt(0));
        assertTrue(row, row.contains("精制食盐 500g") && row.contains("10积分") && row.contains("已兑换"));
    }

    @Test
    public void redeemRefusedWhenThePointsNoLongerCoverIt() {
        JiFenItemActivity item = openItem(openMall(), "洗洁精 1.5kg");
        // The local points are awaited at 100 before the server's figure is lowered to 20, so the
        // app still sees enough points and only the server refuses.
        await("points", () -> "100".equals(Owner.getOwnerFromDb().integral));
        owner().put("integral", "20");

        view(item, R.id.btn).performClick();
        await("result", () -> dialog() != null);
        assertEquals("积分不足", message(dialog()));
        assertEquals("20", owner().get("integral"));
        // A refusal leaves the server's points at 20 and no new log row beside the one seeded.
        assertEquals(1, StubServer.state().where("integralLog", "ownerId", "1").size());
    }
}
