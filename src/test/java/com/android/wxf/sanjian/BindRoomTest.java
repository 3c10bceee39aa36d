/*
 * Drives home's rooms dialog into the bind-room screen and checks the stub server's room table
 * afterwards. Estate, building and room are each chosen through their own list dialog. The first
 * test follows a successful bind back to home: it hands home the bind screen's result and expects
 * a fresh rooms dialog with one more row. The second walks through each validation toast in turn
 * and ends with the server refusing a room that is already bound. Every wait compares
 * ShadowDialog.getLatestDialog against the dialog seen before the action, so a stale dialog is
 * never read as the new one.
 */
package com.android.wxf.sanjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wxf.sanjian.ui.activity.BindRoomActivity;
import com.android.wxf.sanjian.ui.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Binding a room from the home screen's rooms dialog. */
public class BindRoomTest extends AppTest {

    @Test
    public void bindsAPickedRoomThatTheRoomsDialogThenLists() {
        HomeActivity home = unanswered(startLoggedIn(HomeActivity.class));
        // No previous dialog is passed, so the first rooms dialog to appear is taken; before the
        // bind it lists a single row.
        AlertDialog rooms = awaitRoomsDialog(null);
        assertEquals(1, rooms.getListView().getCount());
        // The negative button is the bind entry. awaitRoomsDialog only accepts a dialog whose
        // negative button carries the bind screen's title, so this click leads to
        // BindRoomActivity.
        rooms.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        BindRoomActivity bind = awaitNext(BindRoomActivity.class);
        assertEquals("绑定房间", ((TextView) view(bind, R.id.titleText)).getText().toString());

        // Picks go estate, building, room in that order. The second test shows that a building tap
        // before any estate is picked only toasts, so the order matters.
        pick(bind, R.id.tv_area, "选择小区", "阳光花园二期");
        pick(bind, R.id.tv_building, "选择楼栋", "5号楼");
        pick(bind, R.id.tv_room, "选择房间", "201");
        ((EditText) view(bind, R.id.et_phone)).setText(PHONE);
        tap(view(bind, R.id.btn_bind));
        await("bound", bind::isFinishing);
        // String.valueOf evens out whether the stored ownerUserId is a number or a string before
        // it is compared with "1".
        assertEquals("1", String.valueOf(StubServer.state().where("room", "houseId", "1010").get(0).get("ownerUserId")));

        // Robolectric does not deliver the finished screen's result by itself, so it is handed to
        // home by hand with the bind screen's own intent and result code.
        shadowOf(home).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), null);
        // Passing the first dialog makes the wait skip it and accept only the new one. The second
        // row's label joins estate, building, unit 1 and the room.
        AlertDialog again = awaitRoomsDialog(rooms);
        assertEquals(2, again.getListView().getCount());
        assertTrue(String.valueOf(again.getListView().getAdapter().getItem(1)).startsWith("阳光花园二期5号楼-1单元-201"));
    }

    @Test
    public void bindRefusesMissingPicksAndARoomAlreadyBound() {
        unanswered(startLoggedIn(HomeActivity.class));
        awaitRoomsDialog(null).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        BindRoomActivity bind = awaitNext(BindRoomActivity.class);
        // With nothing picked, both the bind button and the building field answer with the same
        // toast, which asks for the estate first.
        tap(view(bind, R.id.btn_bind));
        assertEquals("请选择小区", lastToast());
        tap(view(bind, R.id.tv_building));
        assertEquals("请选择小区", lastToast());

        pick(bind, R.id.tv_area, "选择小区", "阳光花园二期");
        pick(bind, R.id.tv_building, "选择楼栋", "5号楼");
        pick(bind, R.id.tv_room, "选择房间", "201");
        // Choosing a different estate after a full selection clears the building, so the bind
        // button now asks for that. After a building is picked it asks for the room, so the room
        // was cleared too.
        pick(bind, R.id.tv_area, "选择小区", "阳光花园一期");
        tap(view(bind, R.id.btn_bind));
        assertEquals("请选择楼栋", lastToast());
        pick(bind, R.id.tv_building, "选择楼栋", "1号楼");
        tap(view(bind, R.id.btn_bind));
        assertEquals("请选择房间", lastToast());
        pick(bind, R.id.tv_room, "选择房间", "101");
        tap(view(bind, R.id.btn_bind));
        // The phone number is checked last: its toast only shows once all three picks are set.
        assertEquals("请输入手机号", lastToast());
        ((EditText) view(bind, R.id.et_phone)).setText(PHONE);
        tap(view(bind, R.id.btn_bind));
        // The server refuses this room with an alert whose message is compared exactly. Unlike in
        // the first test, the screen must stay open.
        await("server refuses", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "已绑定该房间".equals(message((AlertDialog) ShadowDialog.getLatestDialog())));
        assertTrue(!bind.isFinishing());
    }

    /** Taps the field, waits for its picker, picks the named row and confirms. */
    private static void pick(Activity bind, int field, String title, String item) {
        // The dialog showing before the tap is remembered, so the wait below only ends on a new,
        // showing AlertDialog and not on the previous picker.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        tap(view(bind, field));
        await(title, () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = picker.getListView();
        List<String> items = new ArrayList<>();
        // Rows are read as the adapter items' string forms, so the lookup needs an exact label,
        // and a missing label fails with the whole list in its message.
        for (int i = 0; i < list.getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        int index = items.indexOf(item);
        assertTrue(item + " not in " + items, index >= 0);
        // The row click makes the choice and the positive button confirms it; afterwards the
        // tapped field must show exactly the picked label.
        list.performItemClick(null, index, index);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(item, ((TextView) view(bind, field)).getText().toString());
    }

    private static AlertDialog awaitRoomsDialog(AlertDialog previous) {
        // Each condition guards the cast and call after it. The latest dialog must differ from
        // previous (null on the first wait), be an AlertDialog, have a list, and have a negative
        // button whose text equals the bind screen's title. That title is what tells the rooms
        // dialog apart from the pickers.
        await("rooms dialog", () -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE) != null
                && "绑定房间".contentEquals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getText()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the standard AlertDialog message view. Returning null when it is
        // absent lets a polling wait keep going instead of throwing.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

}
