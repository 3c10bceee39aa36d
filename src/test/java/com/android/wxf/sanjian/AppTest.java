/*
 * Abstract base for Robolectric tests of the app. Before each test it starts the stub server,
 * clears its state, hands the app the NoticeService binder and resets static singletons left by
 * earlier tests. The static helpers then drive the app. launch, logIn and startLoggedIn start it;
 * await and settle run the main looper until a condition holds; next and awaitNext take started
 * activities in order. answering and refusedThenAgain change how the server replies during a block
 * of steps.
 */
package com.android.wxf.sanjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.wxf.sanjian.polling.NoticeService;
import com.android.wxf.sanjian.ui.activity.HomeActivity;
import com.android.wxf.sanjian.ui.activity.LoginActivity;
import com.tumblr.remember.Remember;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Handler;
import stubserver.StubServer;

/** Runs the app in Robolectric against the server stand-in, whose state starts anew for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Entered on the login screen by logIn, saved to Remember by startLoggedIn, and used as the
     * owner mobile in secondRoom.
     */
    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";

    @Before
    public void startServer() {
        // reset comes after start so every test begins from fresh server data.
        StubServer.start();
        StubServer.reset();
        // Robolectric binds no real service: hand HomeActivity the binder the system would.
        Application app = RuntimeEnvironment.getApplication();
        // The service goes through create before onBind. Its binder is registered for that exact
        // component, so bindService calls for it succeed.
        NoticeService service = Robolectric.buildService(NoticeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NoticeService.class), service.onBind(new Intent(app, NoticeService.class)));
        // A process starts with no local receivers; the support library keeps them in a static.
        try {
            Field local = LocalBroadcastManager.class.getDeclaredField("mInstance");
            local.setAccessible(true);
            // Clearing the instance makes the next getInstance call build a fresh manager with no
            // receivers.
            local.set(null, null);
            // ButterKnife keeps "taps enabled" in a static flag; a test that ended right after a tap leaves it off.
            Field taps = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            taps.setAccessible(true);
            taps.setBoolean(null, true);
            // FileProvider keeps each authority's roots in a static; each test has its own storage dirs.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field or class fails setup as an assertion error instead of letting a test
            // run on stale statics.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, moving its clock on, until the condition holds (requests finish on other threads). */
    public static void await(String what, BooleanSupplier condition) {
        // The deadline is 30 s of real time. Each round advances the looper clock by 100 ms and
        // runs what became due, then checks the condition. It then sleeps 20 ms so background
        // threads can post their results.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A condition that is met in the third round returns after 300 ms of looper time.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // fail throws, so callers never continue past a timeout.
        fail("timed out waiting for " + what);
    }

    /** The next activity the app started, checked against the expected class and then created. */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Intents with no component are skipped, and each call consumes the intents it reads.
        while (intent != null && intent.getComponent() == null) {
            // a runtime permission request, which Robolectric records as a started activity
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no activity started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits for the app to start the given activity, then creates it. */
    public static <T extends Activity> T awaitNext(Class<T> expected) {
        await(expected.getSimpleName(), () -> {
            // peek leaves the intent in place for next. Componentless intents are consumed here so
            // the one behind them can be seen.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return false;
            }
            return intent != null;
        });
        return next(expected);
    }

    /** Starts the app from its launcher with a saved login, as a returning user does, and waits for home. */
    public static <T extends Activity> T startLoggedIn(Class<T> home) {
        // The saved login goes in before launch, so the launcher finds it on its first read.
        Remember.putString("username", PHONE);
        Remember.putString("password", PASSWORD);
        Remember.putBoolean("isLogin", true);
        launch();
        return awaitNext(home);
    }

    /** Logs in on the login screen, as a first run does (it also keeps the User row that the legacy calls read). */
    public static HomeActivity logIn() {
        launch();
        LoginActivity login = awaitNext(LoginActivity.class);
        ((EditText) view(login, R.id.login_phone)).setText(PHONE);
        ((EditText) view(login, R.id.login_password)).setText(PASSWORD);
        // The click alone does not open home; awaitNext runs the looper until HomeActivity is
        // started.
        view(login, R.id.login_btn).performClick();
        return awaitNext(HomeActivity.class);
    }

    /** Starts the launcher activity that the manifest names. */
    public static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("the manifest names no launcher", launcher);
        try {
            // The class name comes from the manifest's launcher entry, so it is loaded
            // reflectively and must be an Activity subclass.
            Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, launcher).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Home asks for storage as it starts (for the update check); the request stays unanswered. */
    public static HomeActivity unanswered(HomeActivity home) {
        // Consumes one started intent and checks that it is the permission request, which is left
        // unanswered.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        return home;
    }

    /** A tap, then the main looper runs what it posted (ButterKnife takes taps again only after that). */
    public static void tap(View view) {
        view.performClick();
        // idle runs only tasks that are already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text the view tree shows, one line each, for checks and for the start command's print-out. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is invisible or gone hides its whole subtree, so nothing below it is
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass counts, buttons and edit fields included, and empty texts are
        // skipped. A visible layout holding a TextView "A" and a gone TextView "B" yields "A\n".
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Taps a bottom tab and waits for its fragment's view. */
    public static <V extends View> V tab(HomeActivity home, int tab, int id) {
        view(home, tab).performClick();
        // isShown also requires every ancestor to be visible, so a view in a hidden tab does not
        // count.
        await("tab", () -> home.findViewById(id) != null && home.findViewById(id).isShown());
        return view(home, id);
    }

    /** The steward tab's tile at that position, scrolled into sight. */
    public static View stewardTile(HomeActivity home, int position) {
        RecyclerView tiles = tab(home, R.id.home_tab1, R.id.recycler_view);
        // scrollToPosition only takes effect at the next layout, which the looper runs inside
        // await.
        tiles.scrollToPosition(position);
        await("tile " + position, () -> tiles.findViewHolderForAdapterPosition(position) != null);
        return tiles.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the steps while the stand-in answers the path with the handler, then gives the path its own route back. */
    public static void answering(String path, Handler handler, Runnable steps) {
        // route returns the handler it replaced, and the finally puts that handler back even when
        // a step throws.
        Handler own = StubServer.route(path, handler);
        try {
            steps.run();
        } finally {
            StubServer.route(path, own);
        }
    }

    /** Lets the main looper run for a second, so answers still on their way arrive. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // The condition turns true only after about a second of real time; await idles the looper
        // in 100 ms steps meanwhile.
        await("answers in", () -> System.currentTimeMillis() > end);
    }

    /** The pull is refused while the server no longer takes the owner's login, then made again once it does. */
    public static void refusedThenAgain(Runnable pull) {
        Map<String, Object> owner = StubServer.state().find("owner", "id", "1");
        // put returns the old token so it can be restored. With "expired" in place, the pull must
        // show the 请先登录 toast before the second pull runs.
        Object token = owner.put("token", "expired");
        pull.run();
        await("refused", () -> "请先登录".equals(lastToast()));
        owner.put("token", token);
        pull.run();
    }

    /** A second room of the owner's, not the default, added to the stand-in. */
    public static Map<String, Object> secondRoom(String houseId) {
        // LinkedHashMap keeps the columns in insertion order, and the row that insert returns is
        // handed back.
        Map<String, Object> second = new LinkedHashMap<>();
        second.put("ownerUserId", "1");
        second.put("houseId", houseId);
        second.put("acquiescence", "0");
        second.put("ownerName", "张三");
        second.put("ownerMobile", PHONE);
        return StubServer.state().insert("room", second);
    }

    /** Fails unless the address answers with a picture, as an image view loading it needs. */
    public static void assertPicture(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // ImageIO.read returns null for data it cannot decode as an image, which fails the
            // assertion. A network error fails with the URL as the message.
            assertNotNull(url + " is no picture", ImageIO.read(in));
        } catch (IOException e) {
            throw new AssertionError(url, e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V view(Activity activity, int id) {
        // The cast is unchecked, so a view of another type fails only where the caller uses it as
        // V. A missing id fails with the resource's entry name.
        V view = (V) activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        return view;
    }
}
