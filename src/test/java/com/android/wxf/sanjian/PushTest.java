/*
 * Drives JPush through one logged-in session. Starting home must store the phone number as the
 * alias in the "jpush" preferences and leave push running. Logging out from the me tab must stop
 * push, and logging back in must resume it.
 */
package com.android.wxf.sanjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.android.wxf.sanjian.ui.activity.HomeActivity;
import com.android.wxf.sanjian.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Push: the alias set by home, a push stopped at logout and resumed at the next login. */
public class PushTest extends AppTest {

    @Test
    public void homeSetsTheAliasAndResumesAStoppedPush() {
        Context app = RuntimeEnvironment.getApplication();
        HomeActivity home = unanswered(startLoggedIn(HomeActivity.class));
        assertEquals(PHONE, app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null));
        assertFalse(JPushInterface.isPushStopped(app));

        view(home, R.id.home_tab4).performClick();
        // The exit button exists only once the me tab's fragment is shown, so the test waits for
        // it before clicking.
        await("me tab", () -> home.findViewById(R.id.setting_exit) != null);
        view(home, R.id.setting_exit).performClick();
        // Push is already stopped when the exit click returns, because this is asserted before the
        // login screen is awaited.
        assertTrue(JPushInterface.isPushStopped(app));

        LoginActivity login = awaitNext(LoginActivity.class);
        ((EditText) view(login, R.id.login_phone)).setText(PHONE);
        ((EditText) view(login, R.id.login_password)).setText(PASSWORD);
        view(login, R.id.login_btn).performClick();
        unanswered(awaitNext(HomeActivity.class));
        assertFalse(JPushInterface.isPushStopped(app));
    }

}
