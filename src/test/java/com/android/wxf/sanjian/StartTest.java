/*
 * Covers the entry flows against StubServer. It checks launch to login, and a saved login that
 * goes straight home or falls back to login when a server path is dropped. It also checks logging
 * in with the right and wrong passwords, registering through the agreements, captcha and SMS code,
 * and home's room choice, tabs and double back press. openLogin and logIn are the shared steps.
 * Owner, User and Room are read back from the app's database to check what a step saved.
 */
package com.android.wxf.sanjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.wxf.sanjian.data.model.Owner;
import com.android.wxf.sanjian.data.model.Room;
import com.android.wxf.sanjian.data.model.User;
import com.android.wxf.sanjian.ui.activity.AgreementActivity;
import com.android.wxf.sanjian.ui.activity.AgreementTwoActivity;
import com.android.wxf.sanjian.ui.activity.HomeActivity;
import com.android.wxf.sanjian.ui.activity.LoginActivity;
import com.android.wxf.sanjian.ui.activity.RegistActivity;
import com.android.wxf.sanjian.ui.fragment.LSServiceFragment;
import com.android.wxf.sanjian.ui.fragment.SettingFragment;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Jobs 1 to 4: start, log in, register, home. */
public class StartTest extends AppTest {

    @Test
    public void firstRunShowsSplashThenLogin() {
        launch();
        LoginActivity login = awaitNext(LoginActivity.class);
        assertTrue(texts(login.getWindow().getDecorView()).contains("登录"));
    }

    @Test
    public void savedLoginLogsInByItselfAndOpensHome() {
        HomeActivity home = startLoggedIn(HomeActivity.class);
        // The saved owner's username is the phone number the session logged in with.
        assertEquals(PHONE, Owner.getOwnerFromDb().username);
        assertNotNull(home);
    }

    @Test
    public void aSavedLoginThatLosesTheServerOpensTheLoginScreen() {
        // First the login path is dropped, then the owner lookup as well; both times startLoggedIn
        // is told to end on LoginActivity.
        StubServer.drop("api/v1/login");
        startLoggedIn(LoginActivity.class);
        StubServer.drop("api/v1/owner/find");
        startLoggedIn(LoginActivity.class);
    }

    @Test
    public void loginWithTheRightPasswordOpensHomeAndSavesTheOwner() {
        LoginActivity login = openLogin();
        logIn(login, PHONE, PASSWORD);
        awaitNext(HomeActivity.class);
        // The saved user's uid is "1", the seeded account's id.
        assertEquals("1", User.getUserFromDb().uid);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = openLogin();
        logIn(login, PHONE, "wrong1");
        await("the server's answer", () -> "密码错误".equals(lastToast()));
        // A wrong password starts no activity, keeps login open and saves no owner.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertNull(Owner.getOwnerFromDb());
    }

    @Test
    public void registerWithCaptchaAndSmsCodeThenLogIn() {
        LoginActivity login = openLogin();
        view(login, R.id.login_regist).performClick();
        // Opening registration shows a notice dialog at once that names both agreements; it is
        // dismissed before the form is used.
        RegistActivity regist = next(RegistActivity.class);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", ((TextView) notice.findViewById(R.id.common_dialog_title)).getText().toString());
        String message = ((TextView) notice.findViewById(R.id.common_dialog_message)).getText().toString();
        assertTrue(message, message.contains("用户注册服务协议") && message.contains("隐私政策"));
        notice.dismiss();

        // Each agreement link opens its own page from the registration screen, and next checks
        // which activity class was started.
        view(regist, R.id.yonghuxieyi2).performClick();
        AgreementActivity agreement = next(AgreementActivity.class);
        assertEquals("用户注册服务协议", ((TextView) view(agreement, R.id.titleText)).getText().toString());
        view(regist, R.id.yonghuxieyi3).performClick();
        next(AgreementTwoActivity.class);

        ImageView captcha = view(regist, R.id.img_code);
        captcha.performClick();
        await("captcha image", () -> captcha.getDrawable() instanceof BitmapDrawable);
        // The captcha answer is read from the first row of StubServer's captcha table after the
        // image has arrived.
        String code = (String) StubServer.state().table("captcha").get(0).get("code");
        ((EditText) view(regist, R.id.edit_phone)).setText("13900000001");
        ((EditText) view(regist, R.id.edit_code)).setText(code);
        view(regist, R.id.btn_yanzheng).performClick();
        await("SMS sent", () -> "短信验证码已发送至您的手机...".equals(lastToast()));

        ((EditText) view(regist, R.id.edit_yanzheng)).setText("123456");
        ((EditText) view(regist, R.id.edit_password)).setText("abc123");
        ((EditText) view(regist, R.id.edit_password2)).setText("abc124");
        ((CheckBox) view(regist, R.id.checkbox)).setChecked(true);
        Button submit = view(regist, R.id.btn_regist);
        submit.performClick();
        assertEquals("输入的密码不一致...", lastToast());

        ((EditText) view(regist, R.id.edit_password2)).setText("abc123");
        submit.performClick();
        // Success shows an AlertDialog whose positive button finishes registration. The new
        // account then logs in on the login screen opened earlier.
        await("registered", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("back to login", regist::isFinishing);

        logIn(login, "13900000001", "abc123");
        awaitNext(HomeActivity.class);
    }

    @Test
    public void homeListsTheRoomsSendsTheChoiceAndSwitchesTabs() {
        // secondRoom adds a room with house id 1002, so the owner has two rooms and home asks
        // which one to use.
        secondRoom("1002");

        HomeActivity home = startLoggedIn(HomeActivity.class);
        await("rooms dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog rooms = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = rooms.getListView();
        assertEquals(2, list.getCount());
        String chosen = (String) list.getItemAtPosition(1);
        // Selects row 1 and confirms; the room saved as default must be house 1002, and its house
        // name must appear in the chosen row's text.
        shadowOf(list).performItemClick(1);
        rooms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("default room saved", () -> Room.getRoomFromDb() != null && "1002".equals(Room.getRoomFromDb().houseId));
        Room room = Room.getRoomFromDb();
        assertTrue(chosen.contains(room.houseName));
        TextView header = view(home, R.id.home_title_area_name);
        // The header joins the area name and the house name with no separator.
        assertEquals(room.areaName + room.houseName, header.getText().toString());

        view(home, R.id.home_tab1).performClick();
        // mCurrentFragment is read directly to check which fragment each tab swaps in.
        assertTrue(home.mCurrentFragment instanceof LSServiceFragment);
        view(home, R.id.home_tab4).performClick();
        assertTrue(home.mCurrentFragment instanceof SettingFragment);
        assertEquals("我的", ((TextView) view(home, R.id.titleText)).getText().toString());
        view(home, R.id.home_tab0).performClick();

        // The first back press only shows the exit toast; a second one finishes home.
        home.onBackPressed();
        assertEquals(home.getString(R.string.exit), lastToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    private static LoginActivity openLogin() {
        launch();
        return awaitNext(LoginActivity.class);
    }

    private static void logIn(LoginActivity login, String phone, String password) {
        ((EditText) view(login, R.id.login_phone)).setText(phone);
        ((EditText) view(login, R.id.login_password)).setText(password);
        view(login, R.id.login_btn).performClick();
    }
}
