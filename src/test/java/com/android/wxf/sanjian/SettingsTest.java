/*
 * Exercises the settings screen opened from the me tab's list. The push toggle must stop and
 * resume JPush and be read back by a newly built screen. The privacy and about rows must open
 * their pages. Cancelling the account must delete owner 1 from StubServer and return to login.
 * openSettings is the shared entry, reopen builds a fresh screen to check what was stored, and
 * text reads a dialog's TextView.
 */
package com.android.wxf.sanjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.android.wxf.sanjian.ui.activity.AboutUsActivity;
import com.android.wxf.sanjian.ui.activity.AgreementTwoActivity;
import com.android.wxf.sanjian.ui.activity.HomeActivity;
import com.android.wxf.sanjian.ui.activity.LoginActivity;
import com.android.wxf.sanjian.ui.activity.SettingTwoActivity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The settings screen reached from the me tab: push, privacy page, about page, cancel account. */
public class SettingsTest extends AppTest {

    @Test
    public void pushIsTurnedOffAndOnAgainAndTheChoiceIsKept() {
        SettingTwoActivity settings = openSettings(unanswered(startLoggedIn(HomeActivity.class)));
        assertEquals("设置", text(settings, R.id.titleText));
        ToggleButton push = view(settings, R.id.setting_push_tb);
        // The toggle starts unchecked when settings opens, so the first tap checks it and push
        // keeps running.
        push.performClick();
        assertTrue(push.isChecked());
        assertFalse(JPushInterface.isPushStopped(settings));
        push.performClick();
        assertFalse(push.isChecked());
        assertTrue(JPushInterface.isPushStopped(settings));
        // A new SettingTwoActivity built from the same intent must show the toggle off, so the
        // choice outlives the first instance.
        assertFalse(((ToggleButton) view(reopen(settings), R.id.setting_push_tb)).isChecked());
        // Taps on the first instance still take effect after a second one was built; the third
        // instance must then show the toggle on.
        push.performClick();
        assertFalse(JPushInterface.isPushStopped(settings));
        assertTrue(((ToggleButton) view(reopen(settings), R.id.setting_push_tb)).isChecked());
    }

    @Test
    public void privacyAndAboutPagesOpen() throws IOException {
        SettingTwoActivity settings = openSettings(unanswered(startLoggedIn(HomeActivity.class)));
        tap(view(settings, R.id.setting_ysxy_layout));
        AgreementTwoActivity privacy = awaitNext(AgreementTwoActivity.class);
        assertEquals("隐私协议", text(privacy, R.id.titleText));
        String url = shadowOf((WebView) view(privacy, R.id.agteement_webview)).getLastLoadedUrl();
        // The privacy page loads a bundled asset, and the asset is then read directly to check
        // that it carries the policy heading.
        assertEquals("file:///android_asset/web/privacypolicy.html", url);
        try (InputStream page = privacy.getAssets().open("web/privacypolicy.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>隐私政策</h3>"));
        }

        tap(view(settings, R.id.setting_about_layout));
        AboutUsActivity about = awaitNext(AboutUsActivity.class);
        String shown = texts(about.getWindow().getDecorView());
        assertTrue(shown, shown.contains("关于我们") && shown.contains("社区管家"));
    }

    @Test
    public void cancelAccountRemovesItAndShowsTheLoginScreen() {
        SettingTwoActivity settings = openSettings(unanswered(logIn()));
        // Cancelling asks first in the common dialog; only its positive button triggers the server
        // call.
        tap(view(settings, R.id.setting_cancel_layout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("注销账户", text(confirm, R.id.common_dialog_title));
        confirm.findViewById(R.id.common_dialog_positive).performClick();
        await("cancelled", () -> "账号注销".equals(lastToast()));
        // After the toast, owner 1 is gone from StubServer, then the login screen opens and
        // settings is finishing.
        assertNull(StubServer.state().find("owner", "id", "1"));
        awaitNext(LoginActivity.class);
        assertTrue(settings.isFinishing());
    }

    private static SettingTwoActivity openSettings(HomeActivity home) {
        view(home, R.id.home_tab4).performClick();
        await("me tab", () -> home.findViewById(R.id.setting_listview) != null);
        ListView list = view(home, R.id.setting_listview);
        // Row 4 of the me tab's list opens settings; the index is passed as both position and id,
        // so a reordered list breaks this step.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        return awaitNext(SettingTwoActivity.class);
    }

    private static SettingTwoActivity reopen(SettingTwoActivity settings) {
        // setup runs create, start and resume on a new instance, so its toggle state comes from
        // what was stored, not from the first instance's views.
        return Robolectric.buildActivity(SettingTwoActivity.class, settings.getIntent()).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        // Throws ClassCastException if the id names something other than a TextView, and
        // NullPointerException if the dialog lacks it.
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

}
