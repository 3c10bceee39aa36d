/*
 * Checks the update flow. On start, home asks for both storage permissions. Once they are granted,
 * it compares the app's version with StubServer's edition row and prompts with that row's name and
 * description when the row is newer. The me tab's version row toasts the current version and
 * reports that no update exists. grantStorage answers the permission request as the user would,
 * and message reads a dialog's body.
 */
package com.android.wxf.sanjian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wxf.sanjian.ui.activity.HomeActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The update check: at home start once storage is granted, and from the me tab's version row. */
public class UpdateTest extends AppTest {

    @Test
    public void homeAsksForStorageThenPromptsANewerVersion() {
        Map<String, Object> edition = StubServer.state().table("edition").get(0);
        // Raising the first edition row's versionCode above the app's makes the check find a newer
        // version; the prompt's title and body come from the same row.
        edition.put("versionCode", "12");
        edition.put("versionName", "1.2.0");
        edition.put("appDescription", "新增在线缴费");
        HomeActivity home = startLoggedIn(HomeActivity.class);
        grantStorage(home);
        // The prompt appears after an asynchronous check, so the wait keys on its message text.
        await("prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "新增在线缴费".equals(message((AlertDialog) ShadowDialog.getLatestDialog())));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本 1.2.0", shadowOf(prompt).getTitle().toString());
    }

    @Test
    public void meTabSaysWhenTheAppIsCurrent() {
        HomeActivity home = startLoggedIn(HomeActivity.class);
        grantStorage(home);
        view(home, R.id.home_tab4).performClick();
        await("me tab", () -> home.findViewById(R.id.setting_listview) != null);
        ListView list = view(home, R.id.setting_listview);
        // Row 5 of the list is the version row. It toasts the current version at once, then the
        // server's answer.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        assertEquals("当前版本：1.1.0", lastToast());
        await("current", () -> "已是最新版本".equals(lastToast()));
        // Any AlertDialog shown must not be the new-version prompt.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof AlertDialog)
                || !String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()).startsWith("发现新版本"));
    }

    /** Answers home's storage request as the user granting it. */
    private static void grantStorage(HomeActivity home) {
        // The request must list write storage, then read storage, in that order, and go out as the
        // platform's permission request intent.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                asked.requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shadowOf(home).grantPermissions(asked.requestedPermissions);
        // The grant is set on the shadow, and the result is delivered to home directly with both
        // entries granted.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    private static String message(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
