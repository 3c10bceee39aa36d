/*
 * Drives the complaint screens end to end under Robolectric against the stub server. The tests
 * send a new complaint, show that an incomplete one is refused, page through the records tab and
 * rate a replied complaint. Each test starts at the logged-in home screen through openComplain.
 * After acting on the screen, it reads the stub server's tables to check what the app sent. List,
 * row, pick and photo helpers are reused from RepairTest, and openDetail and tap are shared by the
 * later tests.
 */
package com.android.wxf.sanjian;

import static com.android.wxf.sanjian.RepairTest.pick;
import static com.android.wxf.sanjian.RepairTest.pickPhoto;
import static com.android.wxf.sanjian.RepairTest.row;
import static com.android.wxf.sanjian.RepairTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.wxf.sanjian.ui.activity.ComplainActivity;
import com.android.wxf.sanjian.ui.activity.ComplainDetailActivity;
import com.android.wxf.sanjian.ui.activity.HomeActivity;
import com.idlestar.ratingstar.RatingStarView;

import java.util.LinkedHashMap;
import java.util.Map;

import me.iwf.photopicker.PhotoPagerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

public class ComplainTest extends AppTest {

    @Test
    public void submitComplaintWithPhoto() throws Exception {
        ComplainActivity complain = openComplain();
        // The type chooser must be opened before pick(0) can choose its first entry; the saved
        // row's caaType of "0" below follows from that position.
        view(complain, R.id.type).performClick();
        pick(0);
        ((EditText) view(complain, R.id.title)).setText("电梯异响");
        ((EditText) view(complain, R.id.content)).setText("3号楼电梯运行时有异响。");
        // Attaches one photo through the form's grid, so the upload check further down has a file
        // to find.
        pickPhoto(complain, (GridView) view(complain, R.id.fragment_main_gridview));
        view(complain, R.id.commit).performClick();

        // Sending switches the screen to the records fragment; only after that is the new row
        // looked up in the stub store.
        await("list tab", () -> shown(complain, "Fragment_2"));
        Map<String, Object> saved = StubServer.state().find("caa", "caaTitle", "电梯异响");
        assertEquals("1", saved.get("ownerId"));
        assertEquals("0", saved.get("caaType"));
        // The photo's path is awaited rather than asserted at once, since it can be set on the row
        // after the row itself is found.
        await("photo uploaded", () -> String.valueOf(saved.get("picPath")).startsWith("upload/"));
        await("sent", () -> "发送成功...".equals(lastToast()));
    }

    @Test
    public void emptyContentIsRefused() {
        ComplainActivity complain = openComplain();
        view(complain, R.id.type).performClick();
        pick(1);
        ((EditText) view(complain, R.id.title)).setText("增设长椅");
        // Type and title are set but content is left empty, so the commit is refused on the
        // client: the toast is checked without waiting and no row with this title reaches the
        // store.
        view(complain, R.id.commit).performClick();
        assertEquals("类型、标题或者内容不能为空...", lastToast());
        assertNull(StubServer.state().find("caa", "caaTitle", "增设长椅"));
    }

    @Test
    public void recordsPageAndOpenOne() {
        // Adds ten suggestions for owner 1 on top of the store's seeded rows, enough that the
        // records list needs a second page.
        for (int i = 0; i < 10; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("ownerId", "1");
            row.put("caaType", "1");
            row.put("caaTitle", "旧建议" + i);
            row.put("caaContent", "内容" + i);
            row.put("caaStatus", "0");
            row.put("createTime", "2023-01-" + (10 + i) + " 08:00:00");
            StubServer.state().insert("caa", row);
        }
        ComplainActivity complain = openComplain();
        view(complain, R.id.complain_list).performClick();
        ListView list = RepairTest.await(complain, 10);
        RepairTest.pullUpRefusedThenAgain(complain, list);
        // After the second page the adapter holds 12 rows, the first 10 plus two more; the
        // pull-down reload then brings it back to the 10 of one page.
        await("second page", () -> list.getAdapter().getCount() == 12);
        RepairTest.pullDown(complain, list);
        list.scrollListBy(list.getHeight() / 2);
        await("first page again", () -> list.getAdapter().getCount() == 10);

        // Jumps back to the top, where the seeded replied complaint is expected among the rows.
        list.setSelection(0);
        await("top", () -> row(list, "夜间施工噪音") != null);
        // The list row itself already carries the reply text, with its prefix, before the detail
        // is opened.
        assertTrue(texts(row(list, "夜间施工噪音")).contains("回复：已联系施工方，晚十点后停工。"));
        row(list, "夜间施工噪音").performClick();
        ComplainDetailActivity detail = awaitNext(ComplainDetailActivity.class);
        await("detail", () -> texts(detail.getWindow().getDecorView()).contains("已回复"));
    }

    @Test
    public void rateAComplaint() {
        // Gives the seeded complaint 821 a stored upload as its picture, so the detail screen has
        // one photo cell to tap.
        Map<String, Object> record = StubServer.state().find("caa", "id", "821");
        record.put("picPath", StubServer.state().saveUpload(new byte[]{1, 2, 3}));
        ComplainActivity complain = openComplain();
        view(complain, R.id.complain_list).performClick();
        ComplainDetailActivity detail = openDetail(complain);
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("夜间施工噪音") && shown.contains("已联系施工方，晚十点后停工。"));

        GridView photos = view(detail, R.id.gv_image);
        // Tapping the first photo must start the photo pager; the check reads the next started
        // activity from Robolectric's queue.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        assertEquals(PhotoPagerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        view(detail, R.id.btn_submit).performClick();
        await("refused", () -> "请输入评价内容".equals(lastToast()));
        // Four of five stars are tapped, which the store later holds as rate "4" together with
        // status "2".
        tap(view(detail, R.id.rsv), 4);
        ((EditText) view(detail, R.id.et_comment)).setText("处理很及时");
        view(detail, R.id.btn_submit).performClick();
        // A successful rating closes the detail screen, and the stub record map fetched above
        // shows the change.
        await("rated", () -> detail.isFinishing());
        assertEquals("2", record.get("caaStatus"));
        assertEquals("4", record.get("rate"));
        assertEquals("处理很及时", record.get("rateContent"));

        // Skips what the home screen started meanwhile (its permission request).
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // Opening the same complaint again must show it as rated: the submit button is gone and
        // the stars are disabled and fixed at four.
        ComplainDetailActivity again = openDetail(complain);
        assertTrue(texts(again.getWindow().getDecorView()).contains("已评价"));
        assertEquals(View.GONE, view(again, R.id.btn_submit).getVisibility());
        assertFalse(view(again, R.id.rsv).isEnabled());
        assertEquals(4f, ((RatingStarView) view(again, R.id.rsv)).getRating(), 0f);
    }

    /**
     * Package-visible and static, unlike the other helpers; it returns only once the form's photo
     * grid exists, so the caller can fill the form at once.
     */
    static ComplainActivity openComplain() {
        HomeActivity home = startLoggedIn(HomeActivity.class);
        view(home, R.id.menu_complain).performClick();
        ComplainActivity complain = awaitNext(ComplainActivity.class);
        await("form", () -> complain.findViewById(R.id.fragment_main_gridview) != null);
        return complain;
    }

    /** The detail of complaint 821 (replied), opened from the records tab. */
    private static ComplainDetailActivity openDetail(ComplainActivity complain) {
        // The records tab must already be open; the row is found by title and the detail is
        // returned once that title is on screen.
        ListView list = RepairTest.await(complain, 2);
        await("row", () -> row(list, "夜间施工噪音") != null);
        row(list, "夜间施工噪音").performClick();
        ComplainDetailActivity detail = awaitNext(ComplainDetailActivity.class);
        await("detail", () -> texts(detail.getWindow().getDecorView()).contains("夜间施工噪音"));
        return detail;
    }

    /** Taps the n-th star. */
    private static void tap(View stars, int n) {
        // The width inside the padding is split into five equal slots and x is the centre of slot
        // n: with width 500, no padding and n = 4, x = 100 × 3.5 = 350.
        float x = stars.getPaddingLeft() + (stars.getWidth() - stars.getPaddingLeft() - stars.getPaddingRight()) / 5f * (n - 0.5f);
        float y = stars.getHeight() / 2f;
        // Down and up are sent at the same point and time, which the view receives as a tap; each
        // event is recycled after dispatch because obtain takes it from a shared pool.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            stars.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
