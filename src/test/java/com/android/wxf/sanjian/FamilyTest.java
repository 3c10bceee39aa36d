/*
 * Checks the family-member screens of the default room against the stub server. openFamily walks
 * from the home screen's me tab to the member list, which starts with one member. The tests open
 * the add/edit screen from that list, then read both the list rows and the stub server's owner
 * table. Robolectric does not pass the add/edit screen's result back, so returnResult hands it to
 * the list screen before the list is expected to change.
 */
package com.android.wxf.sanjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.ui.activity.AddFamilyMemberActivity;
import com.android.wxf.sanjian.ui.activity.FamilyManageActivity;
import com.android.wxf.sanjian.ui.activity.HomeActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The family of the default room: list, add, edit, delete. */
public class FamilyTest extends AppTest {

    @Test
    public void listsAddsEditsAndDeletesMembers() {
        FamilyManageActivity family = openFamily();
        // row flattens one row's texts into a single line of name, member type and phone.
        assertEquals("李四 家属 tel：13800000001", row(family, 0));

        view(family, R.id.righttext).performClick();
        AddFamilyMemberActivity add = awaitNext(AddFamilyMemberActivity.class);
        assertEquals("添加家庭成员", ((TextView) view(add, R.id.titleText)).getText().toString());
        // Opens the type dialog and picks its first entry, which the server stores as ownerType
        // "1" and the list later shows as 租户.
        tap(view(add, R.id.tv_type));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ((EditText) view(add, R.id.et_name)).setText("王五");
        ((RadioButton) view(add, R.id.rb_male)).setChecked(true);
        ((EditText) view(add, R.id.et_phone)).setText("13800000009");
        ((EditText) view(add, R.id.et_password)).setText("111111");
        tap(view(add, R.id.btn_add));
        // Adding closes the screen; the new owner row is tied to room 1001.
        await("added", add::isFinishing);
        Map<String, Object> member = StubServer.state().find("owner", "tel", "13800000009");
        assertEquals("1", member.get("ownerType"));
        assertEquals("1001", member.get("roomId"));
        returnResult(family, add);
        await("list follows", () -> count(family) == 2);
        assertEquals("王五 租户 tel：13800000009", row(family, 1));

        // The edit and delete icons are reached on a row view freshly built by the adapter, not on
        // the one laid out in the list.
        rowView(family, 1).findViewById(R.id.iv_edit).performClick();
        AddFamilyMemberActivity edit = awaitNext(AddFamilyMemberActivity.class);
        assertEquals("王五", ((EditText) view(edit, R.id.et_name)).getText().toString());
        // When editing, the password block is hidden, so only the name changes; the check reuses
        // the store map fetched after adding, which shows the new name.
        assertEquals(View.GONE, view(edit, R.id.ll_password).getVisibility());
        ((EditText) view(edit, R.id.et_name)).setText("王小五");
        tap(view(edit, R.id.btn_add));
        await("edited", edit::isFinishing);
        assertEquals("王小五", member.get("realname"));
        returnResult(family, edit);
        await("list follows", () -> count(family) == 2 && row(family, 1).startsWith("王小五"));

        // Deleting the first member asks for confirmation; its positive button removes owner 2
        // from the store and leaves the edited member as the only row.
        rowView(family, 0).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("deleted", () -> count(family) == 1);
        assertTrue(row(family, 0).startsWith("王小五"));
        assertNull(StubServer.state().find("owner", "id", "2"));
    }

    @Test
    public void addRefusesAMissingTypeAndAPhoneAlreadyRegistered() {
        FamilyManageActivity family = openFamily();
        view(family, R.id.righttext).performClick();
        AddFamilyMemberActivity add = awaitNext(AddFamilyMemberActivity.class);
        ((EditText) view(add, R.id.et_name)).setText("赵六");
        ((RadioButton) view(add, R.id.rb_female)).setChecked(true);
        ((EditText) view(add, R.id.et_phone)).setText("13800000001");
        // No type is chosen yet, so the refusal happens on the client and its toast is read
        // without waiting.
        tap(view(add, R.id.btn_add));
        assertEquals("请选择业主类型", lastToast());

        tap(view(add, R.id.tv_type));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("家属", ((TextView) view(add, R.id.tv_type)).getText().toString());
        // This phone already belongs to the listed member, so this time the server refuses; its
        // toast is awaited and the screen must stay open.
        tap(view(add, R.id.btn_add));
        await("server refuses", () -> "该手机号已注册".equals(lastToast()));
        assertTrue(!add.isFinishing());
    }

    private static FamilyManageActivity openFamily() {
        // The room must be in the local database before the me tab is opened and the member list
        // is read.
        HomeActivity home = unanswered(startLoggedIn(HomeActivity.class));
        await("room", () -> Room.getRoomFromDb() != null);
        view(home, R.id.home_tab4).performClick();
        await("me tab", () -> home.findViewById(R.id.setting_listview) != null);
        ListView list = view(home, R.id.setting_listview);
        // Item 1 of the settings list opens the member list; a row view freshly built by the
        // adapter is passed as the clicked view.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        FamilyManageActivity family = awaitNext(FamilyManageActivity.class);
        assertEquals("家庭列表", ((TextView) view(family, R.id.titleText)).getText().toString());
        await("members", () -> count(family) == 1);
        return family;
    }

    private static void returnResult(Activity caller, Activity finished) {
        // The finished screen's starting intent and result code are delivered to the caller
        // directly, with no result data.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), null);
    }

    private static int count(FamilyManageActivity family) {
        return ((ListView) view(family, R.id.listview)).getAdapter().getCount();
    }

    private static View rowView(FamilyManageActivity family, int position) {
        ListView list = view(family, R.id.listview);
        return list.getAdapter().getView(position, null, list);
    }

    private static String row(FamilyManageActivity family, int position) {
        // Row texts are trimmed and newlines turned into spaces, giving one-line strings such as
        // "李四 家属 tel：13800000001".
        return texts(rowView(family, position)).trim().replace('\n', ' ');
    }

}
