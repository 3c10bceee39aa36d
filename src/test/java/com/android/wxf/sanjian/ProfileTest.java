/*
 * Covers the profile screen reached from the me tab. It shows the owner's data and edits the name
 * and phone in a shared edit screen whose saves land in the stub's owner row. It also uploads an
 * avatar from the camera or the gallery and changes the password. Robolectric does not deliver
 * activity results on its own, so returnResult passes a finished screen's result to its caller
 * before the caller is checked for a redraw. openProfile reaches the profile through the me tab,
 * and uploaded fetches a stored image so its bytes can be compared with those written.
 */
package com.android.wxf.sanjian;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.ui.activity.EditInfoActivity;
import com.android.wxf.sanjian.ui.activity.EditPwdActivity;
import com.android.wxf.sanjian.ui.activity.HomeActivity;
import com.android.wxf.sanjian.ui.activity.UserProfileActivity;
import com.tumblr.remember.Remember;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.Reply;
import stubserver.StubServer;

/** The profile screen reached from the me tab: owner data, avatar, name, phone and email, password. */
public class ProfileTest extends AppTest {

    @Test
    public void profileShowsTheOwnerAndEditsTheName() {
        HomeActivity home = unanswered(startLoggedIn(HomeActivity.class));
        UserProfileActivity profile = openProfile(home);
        String shown = texts(profile.getWindow().getDecorView());
        // The password row is checked as masked asterisks.
        for (String s : new String[]{"张三", PHONE, "zhangsan@example.com", "阳光花园一期1号楼1单元1层101", "******"}) {
            assertTrue(s + " not in " + shown, shown.contains(s));
        }

        view(profile, R.id.name_layout).performClick();
        EditInfoActivity edit = awaitNext(EditInfoActivity.class);
        assertEquals("张三", ((EditText) view(edit, R.id.edit_info)).getText().toString());
        ((EditText) view(edit, R.id.edit_info)).setText("张小三");
        view(edit, R.id.commit_but).performClick();
        await("saved", edit::isFinishing);
        // The save finishes the edit screen and writes the new name to the stub's owner row.
        assertEquals("张小三", StubServer.state().find("owner", "id", "1").get("realname"));
        // The owner's reload answers without the owner first: the profile stays, and a second save redraws it.
        answering("api/v1/owner/find", r -> Reply.ok(null), () -> {
            // The result is handed back while owner/find answers empty; settle lets that reload
            // run under the changed answer.
            returnResult(profile, edit);
            settle();
        });
        view(profile, R.id.name_layout).performClick();
        EditInfoActivity again = awaitNext(EditInfoActivity.class);
        ((EditText) view(again, R.id.edit_info)).setText("张小三");
        view(again, R.id.commit_but).performClick();
        await("saved again", again::isFinishing);
        // This time the reload answers normally, and the profile shows the new name.
        returnResult(profile, again);
        await("profile redrawn", () -> texts(profile.getWindow().getDecorView()).contains("张小三"));

        // Going back hands the profile's result to home, whose me tab then shows the name.
        view(profile, R.id.backkk).performClick();
        returnResult(home, profile);
        await("me tab redrawn", () -> texts(view(home, R.id.user_name)).contains("张小三"));
    }

    @Test
    public void editsAreRefusedWhenEmptyOrRejected() {
        UserProfileActivity profile = openProfile(unanswered(startLoggedIn(HomeActivity.class)));
        view(profile, R.id.contact_layout).performClick();
        EditInfoActivity edit = awaitNext(EditInfoActivity.class);
        EditText field = view(edit, R.id.edit_info);
        // Blank input is refused at once with a toast. A five-digit phone reaches the server,
        // whose refusal is toasted, while the screen stays open and the stored tel is unchanged.
        field.setText("  ");
        view(edit, R.id.commit_but).performClick();
        assertEquals("您还没有输入任何内容...", lastToast());
        field.setText("12345");
        view(edit, R.id.commit_but).performClick();
        await("server refuses", () -> "请输入11位手机号".equals(lastToast()));
        assertTrue(!edit.isFinishing());
        assertEquals(PHONE, StubServer.state().find("owner", "id", "1").get("tel"));
    }

    @Test
    public void avatarFromTheCameraOrTheGalleryIsUploadedAndKept() throws IOException {
        UserProfileActivity profile = openProfile(unanswered(startLoggedIn(HomeActivity.class)));
        // Mounted storage, the three permissions and a resolvable camera activity let the camera
        // choice go on to a capture intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(profile).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // Registers a camera activity so that an ACTION_IMAGE_CAPTURE intent resolves.
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        chooseAvatarFrom(profile, 0, "相机");
        ShadowActivity.IntentForResult capture = shadowOf(profile).getNextStartedActivityForResult();
        // The capture output is a content Uri with write access granted. The test writes a few
        // bytes to it, as a camera would, then returns RESULT_OK with no data.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertTrue((capture.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        byte[] shot = {(byte) 0xFF, (byte) 0xD8, 9, 8, 7, (byte) 0xFF, (byte) 0xD9};
        try (OutputStream out = profile.getContentResolver().openOutputStream(output)) {
            out.write(shot);
        }
        shadowOf(profile).receiveResult(capture.intent, Activity.RESULT_OK, null);
        await("taken photo uploaded", () -> "上传成功".equals(lastToast()));
        Map<String, Object> owner = StubServer.state().find("owner", "id", "1");
        String taken = String.valueOf(owner.get("avatar"));
        // The stub's avatar field names the stored file, and the bytes fetched from it must match
        // those written.
        assertArrayEquals(shot, uploaded(taken));

        chooseAvatarFrom(profile, 1, "图库");
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(photo);
        }
        // The gallery answers with a file Uri in the result data.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The wait is on the avatar changing away from the camera upload, since both uploads write
        // the same field.
        await("uploaded", () -> !taken.equals(String.valueOf(owner.get("avatar"))));
        String avatar = String.valueOf(owner.get("avatar"));
        assertTrue(avatar.startsWith("upload/"));
        // The new path must also reach the locally stored owner.
        await("owner reloaded", () -> avatar.equals(Owner.getOwnerFromDb().avatar));
        assertArrayEquals(photo, uploaded(avatar));
    }

    @Test
    public void changePasswordChecksTheOldOne() {
        UserProfileActivity profile = openProfile(unanswered(startLoggedIn(HomeActivity.class)));
        view(profile, R.id.password_layout).performClick();
        EditPwdActivity pwd = awaitNext(EditPwdActivity.class);
        assertEquals("修改密码", pwd.getIntent().getStringExtra("title"));
        ((EditText) view(pwd, R.id.old_pwd)).setText("000000");
        ((EditText) view(pwd, R.id.new_pwd)).setText("654321");
        ((EditText) view(pwd, R.id.new_pwd2)).setText("654321");
        view(pwd, R.id.edit_pwd_commit).performClick();
        await("wrong old password", () -> "原密码错误".equals(lastToast()));

        ((EditText) view(pwd, R.id.old_pwd)).setText(PASSWORD);
        view(pwd, R.id.edit_pwd_commit).performClick();
        await("changed", pwd::isFinishing);
        assertEquals("密码修改成功", lastToast());
        assertEquals("654321", StubServer.state().find("owner", "id", "1").get("password"));
        assertEquals("654321", Remember.getString("password", ""));
    }

    private static void chooseAvatarFrom(UserProfileActivity profile, int item, String label) {
        view(profile, R.id.avatar_layout).performClick();
        // The choice comes from a support AlertDialog list; the label check makes sure the index
        // picks the expected source.
        ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(label, items.getAdapter().getItem(item));
        items.performItemClick(null, item, item);
    }

    private static UserProfileActivity openProfile(HomeActivity home) {
        view(home, R.id.home_tab4).performClick();
        // Waits for the me tab's layout before clicking it, and for the profile's name row before
        // returning.
        await("me tab", () -> home.findViewById(R.id.linearLayout) != null);
        view(home, R.id.linearLayout).performClick();
        UserProfileActivity profile = awaitNext(UserProfileActivity.class);
        await("profile", () -> profile.findViewById(R.id.name_layout) != null);
        return profile;
    }

    /** Hands the finished screen's result back to the one that started it, as the system does. */
    private static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // Robolectric matches the finished screen's intent against the caller's started-for-result
        // requests and delivers the code and data it set.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The image at the address the profile loads it from. */
    private static byte[] uploaded(String path) throws IOException {
        // Fetches, from the stub's host, the path the profile loads its image from; readAllBytes
        // needs Java 9 or later.
        try (InputStream in = new URL("http://app.example/" + path).openStream()) {
            return in.readAllBytes();
        }
    }

}
