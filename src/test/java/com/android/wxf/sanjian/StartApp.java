/*
 * Launches the app, waits for the login screen, logs in with PHONE and PASSWORD, and prints the
 * texts of each screen it reaches: the launched one, login and home.
 */
package com.android.wxf.sanjian;

import android.app.Activity;
import android.widget.EditText;

import com.android.wxf.sanjian.ui.activity.HomeActivity;
import com.android.wxf.sanjian.ui.activity.LoginActivity;

import org.junit.Test;

/**
 * The start command (see README): runs the app from its launcher against the server stand-in,
 * logs in with the stand-in's seeded account and prints each screen it reaches.
 */
public class StartApp extends AppTest {

    @Test
    public void run() {
        print(launch());
        LoginActivity login = awaitNext(LoginActivity.class);
        print(login);
        ((EditText) view(login, R.id.login_phone)).setText(PHONE);
        ((EditText) view(login, R.id.login_password)).setText(PASSWORD);
        view(login, R.id.login_btn).performClick();
        print(awaitNext(HomeActivity.class));
    }

    private static void print(Activity activity) {
        await("screen drawn", () -> true);
        // Each screen's output starts with a "===" line naming its class, followed by all of its
        // texts.
        System.out.println("=== " + activity.getClass().getSimpleName());
        System.out.print(texts(activity.getWindow().getDecorView()));
    }
}
