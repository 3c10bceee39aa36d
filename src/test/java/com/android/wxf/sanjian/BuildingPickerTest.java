/*
 * Exercises EditListActivity as a building or unit picker against the stub server. Each test
 * starts the screen directly, waits until its list has the expected number of rows, taps one and
 * confirms, then checks owner 1's row on the server. With no extras the screen lists buildings and
 * updates ldbh. With a unit title and an ldbh extra it lists that building's units and updates
 * dybh. A reply that lacks a code only shows its message as a toast.
 */
package com.android.wxf.sanjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.android.wxf.sanjian.data.model.User;
import com.android.wxf.sanjian.ui.activity.EditListActivity;
import com.android.wxf.sanjian.ui.activity.LoginActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Reply;
import stubserver.StubServer;

/** The legacy building and unit picker: lists the estate's buildings (or a building's units) and updates the user. */
public class BuildingPickerTest extends AppTest {

    @Before
    public void loggedIn() {
        // The loop below drains every queued activity start, so a later awaitNext never picks up a
        // screen started during login or by home.
        logIn();
        // Home asks for its permissions as it opens.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    @Test
    public void pickingABuildingUpdatesTheUserAndAsksForANewLogin() {
        EditListActivity picker = start(new Intent());
        ListView list = shown(picker, 3);
        // The back label is removed from the text dump, so only the title and the three building
        // rows are compared.
        assertEquals("选择楼栋\n1号楼\n2号楼\n5号楼\n", texts(list.getRootView()).replace("返回\n", ""));

        // Row 1 is the second building; the dialog that opens on the tap is confirmed with its
        // negative button.
        pick(list, 1);
        await("update", () -> "修改成功".equals(lastToast()));
        assertEquals("102", owner().get("ldbh"));
        // After a building change the locally saved user is gone and the login screen follows, so
        // the user must log in again.
        assertNull(User.getUserFromDb());
        awaitNext(LoginActivity.class);
    }

    @Test
    public void titledUnitNumberItListsTheUnitsOfTheGivenBuildingAndSetsTheUnit() {
        EditListActivity picker = start(new Intent().putExtra("title", "单元号").putExtra("ldbh", "121"));
        ListView list = shown(picker, 2);
        assertEquals("单元号\n1单元\n2单元\n", texts(list.getRootView()).replace("返回\n", ""));

        pick(list, 1);
        await("update", () -> "修改成功".equals(lastToast()));
        assertEquals("2", owner().get("dybh"));
    }

    @Test
    public void anAnswerWithoutACodeShowsItsMessage() {
        // The reply carries only a message field and no code, and the screen is expected to show
        // that message as a toast.
        answering("api/get_ldbh.ashx", r -> Reply.json(Collections.singletonMap("message", "系统维护中")), () -> {
            start(new Intent());
            await("message", () -> "系统维护中".equals(lastToast()));
        });
    }

    private static EditListActivity start(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditListActivity.class).putExtras(extras);
        // setup runs create, start and resume, so the list exists and its first request has been
        // sent when the activity is returned.
        return Robolectric.buildActivity(EditListActivity.class, intent).setup().get();
    }

    private static ListView shown(EditListActivity picker, int rows) {
        ListView list = view(picker, R.id.list);
        // Waiting on getChildCount, not only on the adapter, makes sure the rows are laid out,
        // because pick passes getChildAt(position) to the click.
        await("list", () -> list.getAdapter() != null && list.getChildCount() == rows);
        return list;
    }

    /** Taps a row and confirms the dialog (its confirm is the negative button). */
    private static void pick(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    private static java.util.Map<String, Object> owner() {
        return StubServer.state().find("owner", "id", "1");
    }
}
