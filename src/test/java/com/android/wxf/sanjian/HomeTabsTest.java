/*
 * Exercises the logged-in home screen against a stub server whose tables (rchart, room, owner)
 * both feed the screen and record its writes. The home tab covers slides, the latest notice, the
 * unread badge and the goods grid; the menu and steward tiles start screens that carry a title
 * extra; the me tab covers sign-in, the default-room dialog, the cache size and logout. Each test
 * starts home through startLoggedIn or logIn wrapped in unanswered, and waits on loaded data with
 * await or awaitValue. nextStarted pops one intent per click, so the queue must hold started
 * screens in click order.
 */
package com.android.wxf.sanjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.ui.activity.AddressBookActivity;
import com.android.wxf.sanjian.ui.activity.ComplainActivity;
import com.android.wxf.sanjian.ui.activity.DefaultWebViewActivity;
import com.android.wxf.sanjian.ui.activity.FamilyManageActivity;
import com.android.wxf.sanjian.ui.activity.HealthHousekeeperActivity;
import com.android.wxf.sanjian.ui.activity.HomeActivity;
import com.android.wxf.sanjian.ui.activity.LoginActivity;
import com.android.wxf.sanjian.ui.activity.NewServiceStarActivity;
import com.android.wxf.sanjian.ui.activity.NotePadActivity;
import com.android.wxf.sanjian.ui.activity.PraiseActivity;
import com.android.wxf.sanjian.ui.activity.RepairActivity;
import com.android.wxf.sanjian.ui.activity.SettingTwoActivity;
import com.android.wxf.sanjian.ui.activity.SurveyActivity;
import com.android.wxf.sanjian.ui.activity.UserProfileActivity;
import com.android.wxf.sanjian.ui.isnew.GGXXActivity;
import com.android.wxf.sanjian.ui.isnew.JiFenActivity;
import com.android.wxf.sanjian.ui.isnew.JiaoFeiTypeActivity;
import com.android.wxf.sanjian.ui.isnew.Social2Activity;
import com.android.wxf.sanjian.ui.isnew.TZGGActivity;
import com.example.jack.jxshequ.DetailsActivity;
import com.tumblr.remember.Remember;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Reply;
import stubserver.StubServer;

/** The three tabs of the home screen: home, steward and me. */
public class HomeTabsTest extends AppTest {

    @Test
    public void homeTabShowsSlidesLatestNoticeUnreadCountAndGoods() {
        HomeActivity home = unanswered(startLoggedIn(HomeActivity.class));
        TextView badge = view(home, R.id.notice);
        // Both the notice title and the badge count are checked in one await, so the test neither
        // passes on one alone nor reads the other too early.
        await("notice and unread count", () -> "关于小区停水的通知".equals(text(home, R.id.push_notice_text))
                && badge.getVisibility() == View.VISIBLE && "3".equals(badge.getText().toString()));

        // awaitValue keeps searching the slider until a clickable view with the slide's title
        // appears, because the slides arrive after the screen opens.
        View slide = awaitValue("slide", () -> clickable(view(home, R.id.slider), "社区文化节"));
        slide.performClick();
        DefaultWebViewActivity page = awaitNext(DefaultWebViewActivity.class);
        assertEquals("社区文化节", page.getIntent().getStringExtra("title"));
        assertTrue(page.getIntent().getStringExtra("data").contains("会所广场"));
        // Row 701 of the stub's rchart table counts the click; the picture loaded is the one named
        // by that row's url.
        await("click counted", () -> "1".equals(StubServer.state().find("rchart", "id", "701").get("clicks")));
        assertPicture("http://app.example/" + StubServer.state().find("rchart", "id", "701").get("url"));

        AdapterView<?> goods = view(home, R.id.gv_goods);
        await("goods", () -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0);
        // getView with a null convertView builds a fresh row just to read its text, whether or not
        // the grid has laid it out.
        assertTrue(texts(goods.getAdapter().getView(0, null, goods)).contains("红富士苹果 5斤装"));
        // The click carries a null view and id 0; the listener passes the item's id 3101 to the
        // details screen.
        goods.performItemClick(null, 0, 0);
        Intent detail = nextStarted(DetailsActivity.class);
        assertEquals("3101", detail.getStringExtra("id"));
    }

    @Test
    public void homeMenuEntriesOpenTheirScreensWithTitles() {
        HomeActivity home = unanswered(startLoggedIn(HomeActivity.class));
        // Entries are clicked only after a room is stored locally, since
        // stewardTellsAUserWithNoRoomToChooseOne shows that some entries raise an alert without
        // one.
        await("room", () -> Room.getRoomFromDb() != null);
        // The three arrays are parallel: entry i must show titles[i] and start screens[i] with
        // that text as its title extra.
        int[] ids = {R.id.menu_notice, R.id.menu_community, R.id.menu_complain, R.id.menu_repair, R.id.menu_call,
                R.id.menu_service_star, R.id.menu_payment, R.id.menu_questionnaire, R.id.menu_industry};
        Class<?>[] screens = {TZGGActivity.class, GGXXActivity.class, ComplainActivity.class, RepairActivity.class,
                AddressBookActivity.class, NewServiceStarActivity.class, JiaoFeiTypeActivity.class, SurveyActivity.class,
                JiFenActivity.class};
        String[] titles = {"通知公告", "社区文化", "投诉建议", "报修服务", "一键拨号", "服务明星", "费用缴纳", "问卷调查", "积分商城"};
        for (int i = 0; i < ids.length; i++) {
            View entry = view(home, ids[i]);
            assertTrue(texts(entry).contains(titles[i]));
            entry.performClick();
            assertEquals(titles[i], nextStarted(screens[i]).getStringExtra("title"));
        }
    }

    @Test
    public void stewardTilesOpenTheirScreens() {
        HomeActivity home = unanswered(startLoggedIn(HomeActivity.class));
        await("room", () -> Room.getRoomFromDb() != null);
        // The steward tab's recycler must hold exactly the twelve tiles listed below.
        RecyclerView tiles = tab(home, R.id.home_tab1, R.id.recycler_view);
        Class<?>[] screens = {TZGGActivity.class, RepairActivity.class, ComplainActivity.class, NewServiceStarActivity.class,
                AddressBookActivity.class, JiaoFeiTypeActivity.class, SurveyActivity.class, GGXXActivity.class,
                Social2Activity.class, NotePadActivity.class, PraiseActivity.class, HealthHousekeeperActivity.class};
        assertEquals(screens.length, tiles.getAdapter().getItemCount());
        for (int i = 0; i < screens.length; i++) {
            View tile = stewardTile(home, i);
            // The tile's own text is the expected title extra, so no separate title list is needed
            // here.
            String title = texts(tile).trim();
            tile.performClick();
            assertEquals(title, nextStarted(screens[i]).getStringExtra("title"));
        }

        // The steward tab's slider sits under the same parent as the tiles; its slide opens the
        // page by url, not by data.
        View slider = ((View) tiles.getParent()).findViewById(R.id.slider);
        awaitValue("steward slide", () -> clickable(slider, "社区文化节")).performClick();
        Intent page = nextStarted(DefaultWebViewActivity.class);
        assertEquals("社区文化节", page.getStringExtra("title"));
        assertEquals("http://portal.example/static/festival.html", page.getStringExtra("url"));
    }

    @Test
    public void stewardTellsAUserWithNoRoomToChooseOne() {
        // Emptying the stub's room table before start leaves the user with no room, which the
        // title shows with its placeholder area name.
        StubServer.state().table("room").clear();
        HomeActivity home = unanswered(startLoggedIn(HomeActivity.class));
        await("rooms fetched", () -> "无社区名称".equals(text(home, R.id.home_title_area_name)));
        // Tile 1 needs a room, so it shows an alert and starts nothing, while tile 0 still opens
        // its screen.
        stewardTile(home, 1).performClick();
        assertEquals("请先在‘我的’界面选择默认房间", alertMessage());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        stewardTile(home, 0).performClick();
        assertEquals("通知公告", nextStarted(TZGGActivity.class).getStringExtra("title"));
    }

    @Test
    public void slidesThatFailOrComeWithoutDataLeaveBothTabsWorking() {
        HomeActivity home = unanswered(startLoggedIn(HomeActivity.class));
        await("room", () -> Room.getRoomFromDb() != null);
        // Start-up loads are let finish first, so the changed answers below meet only the requests
        // the test triggers.
        settle();
        SwipeRefreshLayout swipe = view(home, R.id.swly);
        // Three bad answers in turn: the slide list throws, one slide's detail comes back empty,
        // and the slide list comes back empty. The test passes if no step throws and the spinner
        // stops each time.
        answering("api/v1/rchart/find", r -> {
            throw new IOException("down");
        }, () -> {
            refresh(swipe);
            // The spinner must stop even when the request fails; a spinner left on would time out
            // this await.
            await("spinner stopped", () -> !swipe.isRefreshing());
        });
        answering("api/v1/rchart/find_by_id", r -> Reply.ok(null), () -> {
            awaitValue("slide", () -> clickable(view(home, R.id.slider), "社区文化节")).performClick();
            settle();
        });
        answering("api/v1/rchart/find", r -> Reply.ok(null), () -> {
            refresh(swipe);
            await("spinner stopped", () -> !swipe.isRefreshing());
            // Switching to the steward tab after an empty slide list checks that this tab still
            // builds.
            tab(home, R.id.home_tab1, R.id.recycler_view);
            settle();
        });
    }

    @Test
    public void meTabShowsOwnerSignsInAndOpensItsScreens() {
        HomeActivity home = unanswered(logIn());
        ListView list = tab(home, R.id.home_tab4, R.id.setting_listview);
        assertEquals("张三", text(home, R.id.user_name));
        assertEquals("100", text(home, R.id.have_score_tv));
        await("default room", () -> "阳光花园一期1号楼-1单元-101".equals(text(home, R.id.user_add)));

        // Signing in adds five points, so 100 becomes 105 both on screen and in the stub's owner
        // row; a second tap the same day is refused with a toast.
        view(home, R.id.user_signin).performClick();
        await("points", () -> "105".equals(text(home, R.id.have_score_tv)));
        assertEquals("105", StubServer.state().find("owner", "id", "1").get("integral"));
        view(home, R.id.user_signin).performClick();
        await("second sign-in refused", () -> "今天已签到".equals(lastToast()));

        // Rows 0, 1 and 4 open screens; row 2 (default room) and row 3 (cache) are tested below,
        // and row 5 only shows the version.
        row(list, 0);
        assertEquals("个人设置", nextStarted(UserProfileActivity.class).getStringExtra("title"));
        row(list, 1);
        assertEquals("家庭列表", nextStarted(FamilyManageActivity.class).getStringExtra("title"));
        row(list, 4);
        assertEquals("设置", nextStarted(SettingTwoActivity.class).getStringExtra("title"));
        assertEquals("当前版本：1.1.0", rowText(list, 5));
    }

    @Test
    public void meTabChangesTheDefaultRoom() {
        // second is the stub row of a second room, house 1005, through which the test reads the
        // flag the app writes.
        Map<String, Object> second = secondRoom("1005");
        HomeActivity home = unanswered(startLoggedIn(HomeActivity.class));
        ListView list = tab(home, R.id.home_tab4, R.id.setting_listview);
        await("rooms", () -> "默认房间：阳光花园一期1号楼-1单元-101".equals(rowText(list, 2)));

        row(list, 2);
        // The dialog lists both rooms. Checking item 1 and confirming makes the second room the
        // default: its acquiescence becomes 1 and the locally stored room is house 1005.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getCount());
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("new default", () -> "默认房间：阳光花园一期2号楼-1单元-101".equals(rowText(list, 2)));
        assertEquals("1", second.get("acquiescence"));
        assertEquals("1005", Room.getRoomFromDb().houseId);
    }

    @Test
    public void meTabWithNoDefaultRoomSubmitsTheCheckedOne() {
        Map<String, Object> first = StubServer.state().find("room", "id", "501");
        // Clearing the only default flag leaves no default room, so row 2 asks for one to be set.
        first.put("acquiescence", "0");
        Map<String, Object> second = secondRoom("1005");
        HomeActivity home = unanswered(startLoggedIn(HomeActivity.class));
        ListView list = tab(home, R.id.home_tab4, R.id.setting_listview);
        await("rooms", () -> "请设置默认房间".equals(rowText(list, 2)));

        row(list, 2);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A choice followed by cancel is not kept. When reopened, the dialog checks item 0, and
        // confirming makes the first room default while the second stays 0.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.cancel();
        row(list, 2);
        dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("first room default", () -> "1".equals(first.get("acquiescence")));
        assertEquals("0", second.get("acquiescence"));
    }

    @Test
    public void meTabClearsTheCacheAndShowsItsSize() throws IOException {
        // A 2048-byte file makes the row read 2KB; the pattern allows decimals for anything else
        // already in the cache dir.
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[2048]);
        }
        HomeActivity home = unanswered(startLoggedIn(HomeActivity.class));
        ListView list = tab(home, R.id.home_tab4, R.id.setting_listview);
        assertTrue(rowText(list, 3), rowText(list, 3).matches("清除缓存：2(\\.\\d+)?KB"));
        // Clicking the row deletes the file, and the label drops to 0B.
        row(list, 3);
        await("cache cleared", () -> "清除缓存：0B".equals(rowText(list, 3)));
        assertTrue(!junk.exists());
    }

    @Test
    public void logoutReturnsToTheLoginScreen() {
        HomeActivity home = unanswered(startLoggedIn(HomeActivity.class));
        tab(home, R.id.home_tab4, R.id.setting_listview);
        // Logout finishes home, opens login and clears the stored owner. The read of isLogin
        // defaults to true, so a key that was removed rather than set false fails the check.
        view(home, R.id.setting_exit).performClick();
        awaitNext(LoginActivity.class);
        assertTrue(home.isFinishing());
        assertEquals(null, Owner.getOwnerFromDb());
        assertEquals(false, Remember.getBoolean("isLogin", true));
    }

    /** A pull on the home tab: the spinner shows and the tab's listener runs, as a drag releases it. */
    private static void refresh(SwipeRefreshLayout swipe) {
        // setRefreshing(true) alone does not call the listener, so the private mListener field is
        // read by reflection and called directly. A missing field becomes an AssertionError.
        swipe.setRefreshing(true);
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void row(ListView list, int position) {
        // The row view is built fresh from the adapter, and its position doubles as its id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String rowText(ListView list, int position) {
        // A fresh adapter view reflects the adapter's current data even when the list has not
        // redrawn.
        return texts(list.getAdapter().getView(position, null, list)).trim();
    }

    private static Intent nextStarted(Class<?> screen) {
        // Pops the next started intent from the application's queue; it fails with the expected
        // class name when nothing was started or another screen was.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), intent);
        assertEquals(String.valueOf(intent), screen.getName(), String.valueOf(intent.getComponent().getClassName()));
        return intent;
    }

    private static String alertMessage() {
        // Reads the message text of the latest alert through the framework's android.R.id.message
        // view.
        return ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The first clickable view under root that shows the text, or null. */
    private static View clickable(View root, String text) {
        // A view is checked before its children, so the outermost clickable view showing the text
        // wins over any clickable view inside it.
        if (root.hasOnClickListeners() && texts(root).contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = clickable(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T awaitValue(String what, java.util.function.Supplier<T> value) {
        // The one-slot array carries the value out of the lambda, which may capture only
        // effectively final locals. It holds the first non-null value, the one that ended the
        // wait.
        Object[] found = new Object[1];
        await(what, () -> (found[0] = value.get()) != null);
        @SuppressWarnings("unchecked")
        T t = (T) found[0];
        return t;
    }

}
