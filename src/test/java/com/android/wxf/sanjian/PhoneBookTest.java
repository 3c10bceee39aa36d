/*
 * Opens the phone book from home's call entry and checks its paging against the stub server. The
 * first page holds ten rows; then a failed load shows a toast, and the next load brings the count
 * to twelve. pullUp produces the drag on the refresh layout that asks for more rows. Dialling a
 * row first asks for CALL_PHONE, and the call intent follows the permission result.
 */
package com.android.wxf.sanjian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.ui.activity.AddressBookActivity;
import com.android.wxf.sanjian.ui.activity.HomeActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** The estate's phone book opened from the home tab: pages of ten, load more, call. */
public class PhoneBookTest extends AppTest {

    @Test
    public void listsTheEstatesNumbersTenAPageAndDials() {
        HomeActivity home = unanswered(startLoggedIn(HomeActivity.class));
        await("room", () -> Room.getRoomFromDb() != null);
        view(home, R.id.menu_call).performClick();
        AddressBookActivity book = awaitNext(AddressBookActivity.class);
        ListView list = view(book, R.id.listview);
        await("first page", () -> list.getAdapter().getCount() == 10);
        // Each row shows its name and number on separate lines.
        assertTrue(texts(row(list, 0)).contains("物业服务中心\n0531-88000001"));

        // With the route dropped, the first pull fails with a toast and leaves ten rows; the
        // second pull loads the last two.
        StubServer.drop("api/v1/phone-book/find");
        pullUp(book, list);
        await("failed page", () -> "获取数据失败".equals(lastToast()));
        pullUp(book, list);
        await("second page", () -> list.getAdapter().getCount() == 12);
        assertTrue(texts(row(list, 11)).contains("供电所"));

        row(list, 0).findViewById(R.id.iv_call).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(book).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        // Robolectric records the permission request as a started activity; it is popped here so
        // that the next one read is the call.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shadowOf(book).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is set on the shadow and the callback is called by hand, as the system does
        // once the user answers.
        book.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:0531-88000001", dial.getDataString());
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Scrolls the list to its end and drags the refresh layout up past its footer, as a finger does. */
    private static void pullUp(AddressBookActivity book, ListView list) {
        // The list is first scrolled to its last row, since the drag is meant as a pull past the
        // end of the list.
        list.setSelection(list.getAdapter().getCount() - 1);
        await("scrolled to the end", () -> !list.canScrollVertically(1));
        SmartRefreshLayout layout = view(book, R.id.refreshLayout);
        // Touches start at the layout's centre, 10 px above its bottom: a down, then moves of 30
        // px and 400 px, 10 ms apart, and an up at t+40 at the final point.
        float x = layout.getWidth() / 2f, y = layout.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        float[] ys = {y, y - 30, y - 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], x, ys[i], 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y - 400, 0));
    }

}
