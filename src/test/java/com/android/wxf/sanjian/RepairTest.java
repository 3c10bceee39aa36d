/*
 * Exercises the repair screen opened from home's menu. It submits a report with a type, text,
 * photo and voice recording that StubServer stores, opens the price chart and the service page,
 * refuses a report without a type, pages and refreshes the records list, and leaves before the
 * price chart reply arrives. The static helpers are the shared moves: openRepair reaches the form,
 * pick and pickPhoto answer a dialog and the image selector, and pullUp, pullDown and drag send
 * touch events to the refresh layout. The other await overload and row read the list back. Tests
 * rely on StubServer's seeded rows, such as the record with id 813.
 */
package com.android.wxf.sanjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.wxf.sanjian.ui.activity.ComplainDetailActivity;
import com.android.wxf.sanjian.ui.activity.DefaultWebViewActivity;
import com.android.wxf.sanjian.ui.activity.HomeActivity;
import com.android.wxf.sanjian.ui.activity.RepairActivity;
import com.android.wxf.sanjian.ui.fragment.RepairRecorderFragment;
import com.android.wxf.sanjian.ui.isnew.RepairListFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Reply;
import stubserver.StubServer;

public class RepairTest extends AppTest {

    @Test
    public void reportRepairWithPhotoAndRecording() throws Exception {
        RepairActivity repair = openRepair();
        view(repair, R.id.type).performClick();
        // pick(1) taps the second item of the type dialog opened by the click above; the saved
        // row's repairsType of "1" is checked against this choice later.
        pick(1);
        ((EditText) view(repair, R.id.content)).setText("厨房水管漏水");
        // Adds one photo through the grid's last tile; see pickPhoto.
        pickPhoto(repair, (GridView) view(repair, R.id.fragment_main_gridview));

        view(repair, R.id.recorder_but).performClick();
        await("recorder tab", () -> repair.findViewById(R.id.recorder_btn) != null);
        // RECORD_AUDIO is granted on the shadow application before the record button is tapped, so
        // the recorder finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The first tap starts recording and the second tap below stops it; mRecordFile is read
        // and filled between the two.
        view(repair, R.id.recorder_btn).performClick();
        // The recorder is a child fragment tagged "Fragment_2" inside the activity's "Fragment_1";
        // see child.
        Fragment recorder = child(repair, "Fragment_2");
        // Robolectric's MediaRecorder writes nothing: put the recording where the recorder aimed it.
        Field output = RepairRecorderFragment.class.getDeclaredField("mRecordFile");
        output.setAccessible(true);
        write((File) output.get(recorder), new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
        view(repair, R.id.recorder_btn).performClick();
        // Committing from the recorder fragment submits the form; the test then waits for the
        // activity-level fragment tagged "Fragment_2" to become visible.
        recorder.getView().findViewById(R.id.commit).performClick();

        await("records tab", () -> shown(repair, "Fragment_2"));
        // The submitted report is looked up in StubServer's repairs table by its content; ownerId
        // "1" is the logged-in account's id.
        Map<String, Object> saved = StubServer.state().find("repairs", "repairsContent", "厨房水管漏水");
        assertEquals("1", saved.get("ownerId"));
        assertEquals("1", saved.get("repairsType"));
        // Both uploads finish asynchronously and in no fixed order, so the two toasts are awaited
        // together rather than one after the other.
        await("both uploads", () -> ShadowToast.showedToast("录音上传成功...") && ShadowToast.showedToast("发送成功..."));
        // the recording is kept off the photos
        assertTrue(String.valueOf(saved.get("picPath")).matches("upload/\\d+\\.jpg"));
        await("form cleared", () -> ((EditText) view(repair, R.id.content)).getText().length() == 0);
        // Exactly one RepairListFragment is attached once the records tab is shown.
        assertEquals(1, repair.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RepairListFragment).count());
    }

    @Test
    public void priceChartAndServiceLinkOpen() throws IOException {
        RepairActivity repair = openRepair();
        // The chart URL comes from a server reply, so the click is repeated inside await until the
        // started intent's data carries it.
        await("price chart", () -> {
            view(repair, R.id.view_img).performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return opened.getStringExtra("data").contains("http://api.repair.example/static/repair-price.jpg");
        });
        view(repair, R.id.repair_expense_detail_link_tv).performClick();
        DefaultWebViewActivity page = awaitNext(DefaultWebViewActivity.class);
        assertEquals("http://api.repair.example/api/v1/compensation", page.getIntent().getStringExtra("url"));
        assertTrue(texts(page.getWindow().getDecorView()).contains("物业公司有偿服务明细及标准"));
        // Fetches the service page from its URL directly and checks that it embeds the same price
        // image the chart button opens.
        try (InputStream in = new URL(page.getIntent().getStringExtra("url")).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<img src='/static/repair-price.jpg'"));
        }
        assertPicture("http://api.repair.example/static/repair-price.jpg");
    }

    @Test
    public void emptyRepairIsRefused() {
        RepairActivity repair = openRepair();
        ((EditText) view(repair, R.id.content)).setText("门禁坏了");
        // The content is filled but no type was picked, so commit shows the refusal toast and
        // nothing reaches the repairs table.
        view(repair, R.id.commit).performClick();
        assertEquals("报修类型或内容不能为空...", lastToast());
        assertNull(StubServer.state().find("repairs", "repairsContent", "门禁坏了"));
    }

    @Test
    public void recordsPageAndOpenOne() {
        // These twelve rows join the owner's seeded ones. The list asserts 10 rows on the first
        // page and 15 after the second, so the owner has 15 rows in all.
        for (int i = 0; i < 12; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("ownerId", "1");
            row.put("repairsType", "0");
            row.put("repairsContent", "旧报修" + i);
            row.put("repairsStatus", "0");
            row.put("createTime", "2023-01-" + (10 + i) + " 08:00:00");
            StubServer.state().insert("repairs", row);
        }
        RepairActivity repair = openRepair();
        view(repair, R.id.jilu).performClick();
        // This is the overload below, which waits until the list holds exactly 10 rows.
        ListView list = await(repair, 10);
        assertTrue(texts(list).contains("客厅插座没电"));
        // The first pull-up is refused and then repeated; see pullUpRefusedThenAgain.
        pullUpRefusedThenAgain(repair, list);
        await("second page", () -> list.getAdapter().getCount() == 15);
        // Changing row 813's status in StubServer before the pull-down shows that the reload
        // refetches: the first page returns to 10 rows and now carries the new status label.
        StubServer.state().find("repairs", "id", "813").put("repairsStatus", "1");
        pullDown(repair, list);
        list.scrollListBy(list.getHeight() / 2);
        await("first page again", () -> list.getAdapter().getCount() == 10 && texts(list).contains("已派工"));

        // row searches only children that are laid out, so the test waits until the wanted record
        // is among them before clicking it.
        await("top", () -> row(list, "卫生间水龙头漏水") != null);
        row(list, "卫生间水龙头漏水").performClick();
        ComplainDetailActivity detail = awaitNext(ComplainDetailActivity.class);
        // The detail fields arrive from the server, so the wait keys on the status label before
        // the other texts are read.
        await("detail", () -> texts(detail.getWindow().getDecorView()).contains("已处理"));
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("水电维修") && shown.contains("维修费用：50.00元") && shown.contains("更换水龙头阀芯"));
    }

    @Test
    public void leavingBeforeThePriceChartComes() {
        CountDownLatch left = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // The handler for the price-chart request blocks on the latch for up to 10 seconds, until
        // the activity is destroyed, then answers with the first repairPrice row. The test passes
        // if the late reply is handled without throwing.
        answering("api/v1/rchart/find_by_rchart", r -> {
            left.await(10, TimeUnit.SECONDS);
            answered.set(true);
            return Reply.ok(StubServer.state().table("repairPrice").get(0));
        }, () -> {
            HomeActivity home = startLoggedIn(HomeActivity.class);
            view(home, R.id.menu_repair).performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The menu click may start intents without a component first; the loop skips to the
            // first intent that names one, and that intent is used to build RepairActivity.
            while (intent.getComponent() == null) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // Built directly so that the whole lifecycle, through destroy, completes before the
            // held reply is released.
            Robolectric.buildActivity(RepairActivity.class, intent).setup().pause().stop().destroy();
            left.countDown();
            // Waits until the handler has returned, then settle lets the app handle the late reply
            // inside the test.
            await("answered", answered::get);
            settle();
        });
    }

    /**
     * Starts logged in at home, taps the repair menu and waits until the form's photo grid exists,
     * which shows the form's views are in place.
     */
    static RepairActivity openRepair() {
        HomeActivity home = startLoggedIn(HomeActivity.class);
        view(home, R.id.menu_repair).performClick();
        RepairActivity repair = awaitNext(RepairActivity.class);
        await("form", () -> repair.findViewById(R.id.fragment_main_gridview) != null);
        return repair;
    }

    /**
     * Looks the tag up among the child fragments of the activity's "Fragment_1"; throws
     * NullPointerException if "Fragment_1" is absent.
     */
    static Fragment child(RepairActivity repair, String tag) {
        return repair.getSupportFragmentManager().findFragmentByTag("Fragment_1").getChildFragmentManager().findFragmentByTag(tag);
    }

    /**
     * True only when a fragment with the tag is attached to the activity's own fragment manager
     * and is visible; false when there is none.
     */
    static boolean shown(android.support.v4.app.FragmentActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible();
    }

    /** Taps an item of the latest list dialog. */
    static void pick(int which) {
        // Waits, since the dialog may appear after the click returns. The index is passed as both
        // position and id.
        await("dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
    }

    /** Taps the grid's add tile and hands one picture back from the image selector. */
    static void pickPhoto(Activity activity, GridView grid) throws IOException {
        // The add tile is the grid's last item. The await below expects two items after one pick,
        // so the grid holds only the add tile beforehand.
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The tile must open MultiImageSelectorActivity for a result; that result is fed back with
        // receiveResult as if the user chose one picture.
        assertEquals(MultiImageSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        // A real 40 by 30 JPEG is written, so any code that decodes the photo gets valid data.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, paths));
        await("picked", () -> grid.getAdapter().getCount() == 2);
    }

    /**
     * Overwrites the file; try-with-resources closes the stream even if the write fails.
     */
    static void write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** The records list once it shows the given number of rows. */
    static ListView await(Activity activity, int rows) {
        // Polls until the listview exists, has an adapter and shows exactly the given count; any
        // other count, including more rows, keeps waiting.
        await(rows + " rows", () -> {
            ListView list = activity.findViewById(R.id.listview);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == rows;
        });
        // The view is looked up again because the lambda's local is not visible here.
        return activity.findViewById(R.id.listview);
    }

    /** Scrolls the list to its end and drags the refresh layout up, as a user loads the next page. */
    static void pullUp(Activity activity, ListView list) {
        // Selecting the last item and waiting until the list can scroll no further down makes the
        // drag start from the list's end.
        list.setSelection(list.getAdapter().getCount() - 1);
        await("end of list", () -> !list.canScrollVertically(1));
        ViewGroup layout = activity.findViewById(R.id.refreshLayout);
        // Starts 10 pixels above the layout's bottom and moves 400 pixels up.
        drag(layout, layout.getHeight() - 10, -400);
    }

    /** Loads the next page while the server no longer takes the login (refused), then again once it does. */
    static void pullUpRefusedThenAgain(Activity activity, ListView list) {
        refusedThenAgain(() -> pullUp(activity, list));
    }

    /** Scrolls the list to its top and drags the refresh layout down, as a user reloads it. */
    static void pullDown(Activity activity, ListView list) {
        list.setSelection(0);
        await("top of list", () -> !list.canScrollVertically(-1));
        // Starts 10 pixels below the layout's top and moves 400 pixels down.
        drag(activity.findViewById(R.id.refreshLayout), 10, 400);
    }

    /**
     * Sends DOWN, a 40-pixel MOVE in the drag's direction, a MOVE to y plus by, and UP at the same
     * point, 20 ms apart, all at the horizontal centre. For y 10 and by 400 the points are 10, 50,
     * 410 and 410.
     */
    private static void drag(View layout, float y, float by) {
        float x = layout.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        float[] ys = {y, y + Math.signum(by) * 40, y + by, y + by};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Each event is recycled after dispatch because MotionEvent.obtain draws it from a
            // pool.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The shown row whose texts include the given one, or null. */
    static View row(ListView list, String text) {
        // Only laid-out children are searched, so a row scrolled out of view yields null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
