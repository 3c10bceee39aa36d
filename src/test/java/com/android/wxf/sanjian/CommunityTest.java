/*
 * Covers the community screens end to end under Robolectric against the stub server. Each test
 * seeds or clears stub tables and reaches a screen through home's menu, a steward tile or a direct
 * start. It then drives lists, tabs, dialogs and pulls, and checks both what the screen shows and
 * what the server stored. The private helpers do the shared work: open, login and tile reach
 * screens with storage already granted; row and tap bring list items into view before touching
 * them; pull draws drag gestures for refresh and paging; pick and pickPhoto answer the app's list
 * dialogs and image selector. Calls to answering give one endpoint a different reply while their
 * block runs.
 */
package com.android.wxf.sanjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.data.model.SurveyBean;
import com.android.wxf.sanjian.ui.activity.DefaultWebViewActivity;
import com.android.wxf.sanjian.ui.activity.HealthHousekeeperActivity;
import com.android.wxf.sanjian.ui.activity.HomeActivity;
import com.android.wxf.sanjian.ui.activity.NewServiceStarActivity;
import com.android.wxf.sanjian.ui.activity.NotePadActivity;
import com.android.wxf.sanjian.ui.activity.PraiseActivity;
import com.android.wxf.sanjian.ui.activity.PublishNoteActivity;
import com.android.wxf.sanjian.ui.activity.RepairActivity;
import com.android.wxf.sanjian.ui.activity.SendActivity;
import com.android.wxf.sanjian.ui.activity.ServiceStarActivity;
import com.android.wxf.sanjian.ui.activity.ShowImageActivity;
import com.android.wxf.sanjian.ui.activity.StarDetailActivity;
import com.android.wxf.sanjian.ui.activity.StarHistoryActivity;
import com.android.wxf.sanjian.ui.activity.SurveyActivity;
import com.android.wxf.sanjian.ui.activity.SurveyDetailActivity;
import com.android.wxf.sanjian.ui.fragment.StarListFragment;
import com.android.wxf.sanjian.ui.isnew.GGXXActivity;
import com.android.wxf.sanjian.ui.isnew.GGXXInfoActivity;
import com.android.wxf.sanjian.ui.isnew.Social2Activity;
import com.android.wxf.sanjian.ui.isnew.TZGGActivity;
import com.android.wxf.sanjian.util.PrefManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.Reply;
import stubserver.StubServer;

/** The community screens: notices, culture, service stars, surveys, the neighbour board, notepad, praise, health steward, web pages. */
public class CommunityTest extends AppTest {

    /** Home with a saved login (the update check may use storage), then the menu entry tapped. */
    private static <T extends Activity> T open(int menu, Class<T> screen) {
        // Granted before startLoggedIn, so the permissions are already in place when home opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = startLoggedIn(HomeActivity.class);
        view(home, menu).performClick();
        return awaitNext(screen);
    }

    /** Logs in with storage granted (the update check may use it). */
    private static HomeActivity login() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return logIn();
    }

    /** Logs in, then the steward tab's tile at that position, once home has the default room. */
    private static <T extends Activity> T tile(int position, Class<T> screen) {
        HomeActivity home = login();
        // Tiles are tapped only after Room.getRoomFromDb returns a room, so the screens they open
        // find a saved room.
        await("room", () -> Room.getRoomFromDb() != null);
        stewardTile(home, position).performClick();
        return awaitNext(screen);
    }

    /** A screen that nothing in the app starts, started by its intent. */
    private static <T extends Activity> T start(Class<T> screen, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("title", title);
        // setup runs create, start and resume, so the screen's views exist on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Item i of a list (headers included) as the list shows it, once the list holds it. */
    private static View row(ListView list, int i) {
        // The adapter count includes header views. Once item i exists it is scrolled into view,
        // because a ListView only has child views for the rows on screen.
        await("row " + i, () -> list.getAdapter() != null && list.getAdapter().getCount() > i);
        list.setSelection(i);
        await("row " + i + " shown", () -> list.getFirstVisiblePosition() <= i && i <= list.getLastVisiblePosition());
        // Child indexes count from the first visible row. For example, with rows 5 to 12 on
        // screen, item 9 is child 4.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** A tap on item i: the row's own click listener, else the list's item listener. */
    private static void tap(AdapterView<?> list, int i) {
        // Other adapter views such as GridView are not scrolled, so their item must already be
        // laid out as a child.
        View v = list instanceof ListView ? row((ListView) list, i) : list.getChildAt(i);
        // performClick returns false when the row has no click listener of its own. In that case,
        // or when no view was found, the list's item click is fired with the item's id.
        if (v == null || !v.performClick()) {
            list.performItemClick(v, i, list.getItemIdAtPosition(i));
        }
    }

    /** Rows of the list's own data, headers and footers left out. */
    private static int count(ListView list) {
        // Headers and footers are subtracted so that an empty-list hint footer never counts as a
        // row. For example, ten notices with one header and one footer give an adapter count of 12
        // and a result of 10.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A finger drawn down (dy > 0) or up across a view: a pull to refresh or to load more. */
    private static void pull(View view, int dy) {
        // Every event of the gesture shares down time t, and each move is 10 ms after the last.
        long t = SystemClock.uptimeMillis();
        // Downward pulls start near the top and upward ones low on the view. For example, dy of
        // -1200 moves from y 1500 to 300 in ten steps of 120, ending where the up event lands.
        float y = dy > 0 ? 100 : 1500;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    private static String shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The item of the app's latest list dialog picked. */
    private static void pick(String item) {
        // Items are compared by their string form, and the first exact match is clicked. No button
        // is pressed afterwards, so the app's dialog must act on the item click itself.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    /** The picker started by the tapped "add" tile answers with one new photo. */
    private static void pickPhoto(Activity host, AdapterView<?> grid) {
        // The add tile is the grid's last item, so the click goes to position count minus one,
        // with id 0.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // A real 40 by 30 JPEG is written to the cache directory under a nanoTime name, so two
        // picks in one test do not clash and the upload reads an actual image.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // The selector's answer is delivered as its result: RESULT_OK with the file's absolute
        // path as the only entry of its result list.
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList(photo.getAbsolutePath()))));
    }

    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Keys and values alternate, and the LinkedHashMap keeps them in insertion order. An odd
        // count throws on the missing value, and a key that is not a String throws
        // ClassCastException.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void noticesPageAndOpenOne() {
        // Eleven older notices are added to the stub's own, so the first page is full and a second
        // page has more to load.
        for (int i = 0; i < 11; i++) {
            StubServer.state().insert("notice", row("areaId", "1", "title", "旧通知" + i, "content", "<p>旧</p>",
                    "sendTime", "2023-01-" + (10 + i) + " 08:00:00"));
        }
        TZGGActivity notices = open(R.id.menu_notice, TZGGActivity.class);
        ListView list = view(notices, R.id.listview);
        // Asking for row 9 waits until the first page of ten has arrived.
        row(list, 9);
        assertEquals(10, count(list));
        // An upward drag on the refresh layout asks for the next page, after which the list holds
        // 14 rows.
        pull(view(notices, R.id.refreshLayout), -1200);
        await("second page", () -> count(list) == 14);
        assertTrue(texts(row(list, 0)).contains("关于小区停水的通知"));
        // The newest notice heads the list, and its unread marker xin shows.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.xin).getVisibility());
        // The first tap happens while find_by_id answers ok with no data, and is settled before
        // the real tap. This checks that the list stays usable after an empty detail reply.
        answering("api/v1/notice/find_by_id", r -> Reply.ok(null), () -> {
            tap(list, 0);
            settle();
        });
        tap(list, 0);
        DefaultWebViewActivity page = awaitNext(DefaultWebViewActivity.class);
        assertTrue(shown(page).contains("通知公告"));
        assertTrue(shadowOf((WebView) view(page, R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("停水"));
        // Opening the notice stores exactly one read for notice 601 on the server.
        assertEquals(1, StubServer.state().where("noticeRead", "noticeId", "601").size());
        // A downward pull reloads the first page, and the list is scrolled by half its height
        // before waiting. The top row's marker must now be gone, because the notice has been read.
        pull(view(notices, R.id.refreshLayout), 1200);
        list.scrollListBy(list.getHeight() / 2);
        await("read on refresh", () -> count(list) == 10 && row(list, 0).findViewById(R.id.xin).getVisibility() == View.GONE);
    }

    @Test
    public void cultureTabsAndArticle() {
        GGXXActivity culture = open(R.id.menu_community, GGXXActivity.class);
        ListView list = view(culture, R.id.list_view);
        assertTrue(texts(row(list, 0)).contains("一期篮球赛"));
        // The picture must have been requested from the portal address joined with the indexPic
        // stored on culture row 162.
        assertPicture("http://portal.example/" + StubServer.state().find("culture", "id", "162").get("indexPic"));
        ViewGroup tabs = view(culture, R.id.top_tv_layout);
        int first = count(list);
        // Switching away and back must show the same number of rows as before, not a second copy
        // of the first tab's articles.
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick();
        settle();
        assertEquals(first, count(list));
        tabs.getChildAt(1).performClick();
        await("health articles", () -> count(list) == 1 && texts(row(list, 0)).contains("夏季防暑小贴士"));
        tap(list, 0);
        GGXXInfoActivity info = awaitNext(GGXXInfoActivity.class);
        assertTrue(shown(info).contains("夏季防暑小贴士"));
        // Back on the article screen simply finishes it.
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }

    @Test
    public void serviceStarsVoteOnce() {
        NewServiceStarActivity stars = open(R.id.menu_service_star, NewServiceStarActivity.class);
        ListView list = view(stars, R.id.listview);
        assertTrue(texts(row(list, 0)).contains("进行中"));
        tap(list, 0);
        StarDetailActivity detail = awaitNext(StarDetailActivity.class);
        ListView candidates = view(detail, R.id.listview);
        assertTrue(texts(row(candidates, 0)).contains("给他投票"));
        assertPicture("http://service.example/static/star311.jpg");
        // The vote is sent from the candidate row's own tv_vote control. The row then reads as
        // voted, and the server stores candidate 311 for owner 1.
        row(candidates, 0).findViewById(R.id.tv_vote).performClick();
        await("vote shown", () -> texts(row(candidates, 0)).contains("已投票"));
        assertEquals("311", StubServer.state().find("starVote", "ownerId", "1").get("candidateId"));
        // righttext on the contests screen opens the history, whose first row must name the stored
        // contest.
        view(stars, R.id.righttext).performClick();
        StarHistoryActivity history = awaitNext(StarHistoryActivity.class);
        assertTrue(texts(row((ListView) view(history, R.id.listview), 0)).contains("2023年度服务之星评选"));
    }

    @Test
    public void emptyStarAndSurveyListsOpenNothingFromTheirHint() {
        // With both tables empty, each of the three lists shows only its hint footer.
        StubServer.state().table("star").clear();
        StubServer.state().table("qs").clear();
        NewServiceStarActivity stars = open(R.id.menu_service_star, NewServiceStarActivity.class);
        touchHint(view(stars, R.id.listview));
        view(stars, R.id.righttext).performClick();
        touchHint(view(awaitNext(StarHistoryActivity.class), R.id.listview));
        touchHint(view(open(R.id.menu_questionnaire, SurveyActivity.class), R.id.listview));
    }

    /** A finger down and up on the hint that an empty list shows: no item, so nothing opens. */
    private static void touchHint(ListView list) {
        // An empty list shows its hint as one footer and one child. The touch lands on the hint's
        // centre in the list's coordinates.
        await("hint", () -> list.getFooterViewsCount() == 1 && list.getChildCount() == 1);
        View hint = list.getChildAt(0);
        float x = hint.getWidth() / 2f, y = hint.getTop() + hint.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs any click the touch posted, so a started activity would
        // already be queued when the null check runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void serviceStarTabsAndLegacyList() {
        // Eight extra contests started long ago and end far ahead, so they count as current; after
        // a reload the current list is expected to show nine.
        for (int i = 1; i <= 8; i++) {
            StubServer.state().insert("star", row("title", "旧评选" + i, "startTime", "2000-01-0" + i + " 08:00:00",
                    "endTime", "2099-12-31 00:00:00"));
        }
        login();
        ServiceStarActivity stars = start(ServiceStarActivity.class, "服务明星");
        ListView now = (ListView) stars.findViewById(R.id.listview);
        // The first vote succeeds. The second, made after the list has been reloaded, is refused
        // as already voted.
        row(now, 0).findViewById(R.id.vote_but).performClick();
        await("vote answered", () -> "成功".equals(lastToast()));
        now.setSelection(0);
        // Waiting until the list cannot scroll up puts it at its top before the downward pull.
        await("top", () -> !now.canScrollVertically(-1));
        pull(stars.findViewById(R.id.refreshLayout), 1200);
        now.scrollListBy(now.getHeight() / 2);
        await("reloaded", () -> count(now) == 9);
        row(now, 0).findViewById(R.id.vote_but).performClick();
        await("second vote refused", () -> "已投票".equals(lastToast()));
        view(stars, R.id.star_before).performClick();
        await("past contests", () -> shown(stars).contains("往期评选"));
        // Past contests show in the activity's current fragment, so their list is looked up in
        // that fragment's view. A vote there is refused because the contest has ended.
        ListView past = (ListView) stars.mCurrentFragment.getView().findViewById(R.id.listview);
        row(past, 0).findViewById(R.id.vote_but).performClick();
        await("refused: contest over", () -> "评选已结束".equals(lastToast()));

        // StarListFragment is hosted in a plain FragmentActivity, and commitNow attaches it at
        // once so its views exist. It gets status 0 as its argument.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StarListFragment legacy = new StarListFragment();
        Bundle args = new Bundle();
        args.putInt("status", 0);
        legacy.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, legacy).commitNow();
        ListView list = (ListView) host.findViewById(R.id.list_view);
        assertTrue(texts(row(list, 1)).contains("刘管家"));
        row(list, 1).findViewById(R.id.vote_but).performClick();
        await("refused: voted in this contest", () -> "已投票".equals(lastToast()));
        // Only the vote from the current list is stored for owner 1; neither refusal added one.
        assertEquals(1, StubServer.state().where("starVote", "ownerId", "1").size());

        // No contests, twice (a pull on the empty list): the hint shows once.
        View loading = host.findViewById(R.id.loading);
        StubServer.state().table("star").clear();
        for (int i = 0; i < 2; i++) {
            // Each load is awaited by the toast count growing, so the second load starts only
            // after the first has ended.
            int toasts = ShadowToast.shownToastCount();
            legacy.fillDataFromNet();
            await("empty list", () -> ShadowToast.shownToastCount() > toasts);
        }
        assertEquals(1, list.getFooterViewsCount());
        // An empty answer ends the loading too.
        AtomicBoolean asked = new AtomicBoolean();
        // The reply is an empty body typed as JSON. The flag proves the request was really made
        // before the test checks that the loading view is hidden and the list is shown again.
        answering("api/get_service-star.ashx", r -> {
            asked.set(true);
            return Reply.bytes("application/json", new byte[0]);
        }, () -> {
            legacy.fillDataFromNet();
            await("asked", asked::get);
            await("loading ended", () -> loading.getVisibility() == View.GONE && list.getVisibility() == View.VISIBLE);
        });
    }

    @Test
    public void surveyNeedsEveryAnswerThenShowsCounts() {
        SurveyActivity surveys = open(R.id.menu_questionnaire, SurveyActivity.class);
        ListView list = view(surveys, R.id.listview);
        tap(list, 0);
        SurveyDetailActivity detail = awaitNext(SurveyDetailActivity.class);
        ListView questions = view(detail, R.id.exListView);
        // A positions count every row the expandable list lays out, not only the answers.
        tap(questions, 1); // 满意
        view(detail, R.id.btn_submit).performClick();
        // With only one question answered, submit shows an alert asking for every choice to be
        // completed, and the vote is not sent.
        assertEquals("请完成选项", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tap(questions, 5); // 家政
        tap(questions, 6); // 代收快递
        view(detail, R.id.btn_submit).performClick();
        await("vote sent", () -> detail.isFinishing());
        // The three chosen options are stored as one comma-joined list of option ids on survey
        // 401.
        assertEquals("4111,4121,4122", StubServer.state().find("qsVote", "qsId", "401").get("options"));

        pull(view(surveys, R.id.refreshLayout), 1200);
        // After the reload the first survey's flag reads "1". Its detail screen then shows vote
        // counts, and the submit button reads as voted.
        await("list reloaded", () -> count(list) == 2 && "1".equals(((SurveyBean) list.getItemAtPosition(0)).flag));
        tap(list, 0);
        SurveyDetailActivity voted = awaitNext(SurveyDetailActivity.class);
        ListView counts = view(voted, R.id.exListView);
        assertTrue(texts(row(counts, 1)).contains("4票"));
        assertEquals("已投票", ((TextView) view(voted, R.id.btn_submit)).getText().toString());
    }

    @Test
    public void boardFiltersOpensAndPublishesWithPhoto() throws IOException {
        HomeActivity home = login();
        await("room", () -> Room.getRoomFromDb() != null);
        // A first visit, made while the board-type endpoint gives an empty legacy reply, only has
        // to open and settle. The visit after it uses the normal reply.
        answering("api/get_linqbbstype.ashx", r -> Reply.legacy(null), () -> {
            stewardTile(home, 8).performClick();
            awaitNext(Social2Activity.class);
            settle();
        });
        stewardTile(home, 8).performClick();
        Social2Activity board = awaitNext(Social2Activity.class);
        ListView list = view(board, R.id.listview);
        assertTrue(texts(row(list, 0)).contains("求借梯子"));
        // wode toggles the list: the first tap narrows it to the user's own single post, and the
        // second tap brings both posts back.
        view(board, R.id.wode).performClick();
        await("my posts", () -> count(list) == 1 && texts(row(list, 0)).contains("出闲置婴儿车"));
        view(board, R.id.wode).performClick();
        await("all posts", () -> count(list) == 2);
        // type opens a list dialog of boards, and picking one narrows the list to that board.
        view(board, R.id.type).performClick();
        pick("闲置交换");
        await("one board", () -> count(list) == 1 && texts(row(list, 0)).contains("出闲置婴儿车"));
        tap(list, 0);
        DefaultWebViewActivity page = awaitNext(DefaultWebViewActivity.class);
        String url = shadowOf((WebView) view(page, R.id.web_view)).getLastLoadedUrl();
        // The post page's URL carries an empty ukey and post id 181. Fetching it from the stub
        // server must return a page containing the title, board, author and body.
        assertTrue(url.endsWith("view.aspx?ukey=&id=181"));
        try (InputStream in = new URL(url).openStream()) {
            String post = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(post, post.contains("出闲置婴儿车") && post.contains("闲置交换") && post.contains("张三") && post.contains("九成新婴儿车"));
        }

        view(board, R.id.camera).performClick();
        // The intent is only peeked, so awaitNext can still find the send screen, and the intent
        // can later be used to return the result to the board.
        Intent sendIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        SendActivity send = awaitNext(SendActivity.class);
        await("tags", () -> ((TextView) view(send, R.id.tag_text)).getText().length() > 0);
        ((EditText) view(send, R.id.title)).setText("送花盆");
        ((EditText) view(send, R.id.content)).setText("多余花盆免费送");
        pickPhoto(send, view(send, R.id.fragment_main_gridview));
        view(send, R.id.submit).performClick();
        await("published", () -> send.isFinishing());
        // The board is given a RESULT_CANCELED result, and it must still reload with the new post
        // listed first.
        shadowOf(board).receiveResult(sendIntent, Activity.RESULT_CANCELED, null);
        await("new post listed", () -> count(list) == 2 && texts(row(list, 0)).contains("送花盆"));
        Map<String, Object> post = StubServer.state().find("bbs", "title", "送花盆");
        // An upload path in the stored pic shows that the photo went up with the post.
        assertTrue(String.valueOf(post.get("pic")).contains("upload/"));

        view(board, R.id.camera).performClick();
        SendActivity again = awaitNext(SendActivity.class);
        await("tags", () -> ((TextView) view(again, R.id.tag_text)).getText().length() > 0);
        ((EditText) view(again, R.id.title)).setText("送书架");
        ((EditText) view(again, R.id.content)).setText("旧书架自取");
        GridView grid = view(again, R.id.fragment_main_gridview);
        pickPhoto(again, grid);
        // A fresh view for grid item 0 is built and its delete control clicked. That removes the
        // picked photo, so the stored pic must carry no upload path.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.mis_main_delete).performClick();
        view(again, R.id.submit).performClick();
        await("published without the deleted photo", () -> again.isFinishing());
        assertFalse(String.valueOf(StubServer.state().find("bbs", "title", "送书架").get("pic")).contains("upload/"));
    }

    @Test
    public void notesByTabPlayAudioAndOpenImage() {
        List<Map<String, Object>> attachments = new ArrayList<>();
        attachments.add(row("ftype", "audio/amr", "url", "http://portal.example/upload/note.amr"));
        // The image attachment has both url and url2; the image screen is expected to receive
        // url2.
        attachments.add(row("ftype", "image/jpeg", "url", "http://portal.example/upload/note_s.jpg", "url2", "http://portal.example/upload/note.jpg"));
        StubServer.state().insert("note", row("noteid", "199", "ownerId", "1", "cateid", "2", "catename", "工作",
                "notecontent", "会议录音", "notepubdtstr", "2024-06-05 10:00:00", "attachment", attachments));
        // Robolectric's media player needs info for the audio URL; here it is given a 300 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://portal.example/upload/note.amr"), new ShadowMediaPlayer.MediaInfo(300, 0));
        NotePadActivity notes = tile(9, NotePadActivity.class);
        ListView list = view(notes, R.id.listview);
        await("all notes", () -> count(list) == 3);
        TabLayout tabs = view(notes, R.id.tablayout);
        // Tab 2 narrows the list to the seeded note's category, leaving two notes.
        tabs.getTabAt(2).select();
        await("work notes", () -> count(list) == 2);
        View note = row(list, 1);
        assertTrue(texts(note).contains("会议录音"));
        note.findViewById(R.id.audio).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A dialog shows while the clip plays. Once the 300 ms clip ends, the dialog closes and
        // the audio button is enabled again.
        await("played to the end", () -> !ShadowDialog.getLatestDialog().isShowing() && note.findViewById(R.id.audio).isEnabled());
        GridView images = note.findViewById(R.id.gridview);
        images.getAdapter().getView(0, null, images).performClick();
        ShowImageActivity image = awaitNext(ShowImageActivity.class);
        assertEquals("http://portal.example/upload/note.jpg", image.getIntent().getStringExtra("url"));
    }

    @Test
    public void noteAddedAndDeleted() {
        NotePadActivity notes = tile(9, NotePadActivity.class);
        ListView list = view(notes, R.id.listview);
        await("notes", () -> count(list) == 2);
        view(notes, R.id.righttext).performClick();
        // The add button first asks for a category, and the chosen one is stored as cateid 1 on
        // the new note.
        pick("生活");
        Intent add = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        PublishNoteActivity publish = awaitNext(PublishNoteActivity.class);
        view(publish, R.id.note_publish).performClick();
        assertEquals("请输入内容", lastToast());
        ((EditText) view(publish, R.id.note_content)).setText("取快递");
        view(publish, R.id.note_publish).performClick();
        await("published", () -> publish.isFinishing());
        // The result is handed back by hand with the peeked intent, after which the new note
        // appears at position 1.
        shadowOf(notes).receiveResult(add, Activity.RESULT_OK, null);
        await("new note listed", () -> count(list) == 3 && texts(row(list, 1)).contains("取快递"));
        assertEquals("1", StubServer.state().find("note", "notecontent", "取快递").get("cateid"));

        row(list, 1).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("deleted", () -> count(list) == 2);
        assertTrue(StubServer.state().where("note", "notecontent", "取快递").isEmpty());
    }

    @Test
    public void praisePostedWithPhotos() {
        PraiseActivity praise = tile(10, PraiseActivity.class);
        view(praise, R.id.commit).performClick();
        assertEquals("标题或者内容不能为空...", lastToast());
        ((EditText) view(praise, R.id.title)).setText("表扬保安");
        ((EditText) view(praise, R.id.content)).setText("帮忙搬运重物");
        pickPhoto(praise, view(praise, R.id.fragment_main_gridview));
        // A first send gets an empty legacy reply. The second tap must still post, stored with the
        // bordid asserted below and exactly one attachment tied to the new post's bbsid.
        answering("api/post_linqbbs_add.ashx", r -> Reply.legacy(null), () -> {
            view(praise, R.id.commit).performClick();
            settle();
        });
        view(praise, R.id.commit).performClick();
        await("uploaded", () -> "发送成功...".equals(lastToast()));
        Map<String, Object> post = StubServer.state().find("bbs", "title", "表扬保安");
        assertEquals("2015d357-c7ce-4804-81a1-12967b4147b8", post.get("bordid"));
        assertEquals(1, StubServer.state().where("attachment", "targetid", post.get("bbsid")).size());
    }

    @Test
    public void healthStewardCardAndDial() {
        PrefManager.getInstance(RuntimeEnvironment.getApplication())
                .setRequestAddress(System.getProperty("stub.address", "127.0.0.1"), "80", true);
        HealthHousekeeperActivity health = tile(11, HealthHousekeeperActivity.class);
        await("the server's card", () -> shown(health).contains("健康管理师") && shown(health).contains("13900000000"));
        view(health, R.id.health_call_btn).performClick();
        // The call button starts ACTION_DIAL, which only fills in the dialler, with the card's
        // number as a tel: URI.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000000", dial.getDataString());
    }

    @Test
    public void webPageBackWithinPageThenCloses() {
        RepairActivity repair = open(R.id.menu_repair, RepairActivity.class);
        view(repair, R.id.repair_expense_detail_link_tv).performClick();
        DefaultWebViewActivity page = awaitNext(DefaultWebViewActivity.class);
        WebView web = view(page, R.id.web_view);
        assertEquals("http://api.repair.example/api/v1/compensation", shadowOf(web).getLastLoadedUrl());
        assertTrue(view(page, R.id.web_refresh).isEnabled());
        // the page's history: the page, then a link followed in it
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("http://api.repair.example/api/v1/compensation#water");
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());

        view(repair, R.id.view_img).performClick();
        DefaultWebViewActivity zoomed = awaitNext(DefaultWebViewActivity.class);
        // The image link opens the same web screen with zoom support turned on in its settings.
        assertTrue(((WebView) view(zoomed, R.id.web_view)).getSettings().supportZoom());
    }
}
