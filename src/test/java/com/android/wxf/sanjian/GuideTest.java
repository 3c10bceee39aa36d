/*
 * Drives the welcome screen under Robolectric in two cases. With two image paths stored in the
 * share_data preferences, it checks the pager, its dot indicator, and that leaving takes a click
 * on the skip text. With nothing stored, it checks that the single page moves on to login by
 * itself. Both tests build the screen through start(), so the preferences must be written before
 * that call. dot() reads which drawable resource an indicator shows, and find() walks the view
 * tree for a text so that skip() can click it.
 */
package com.android.wxf.sanjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.wxf.sanjian.ui.activity.HomeActivity;
import com.android.wxf.sanjian.ui.activity.LoginActivity;
import com.android.wxf.sanjian.ui.activity.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The guide screen: a pager of the images stored in share_data, left by skip or, for one page, by a timer. */
public class GuideTest extends AppTest {

    @Test
    public void guidePagesThroughStoredImagesAndSkipsToHome() {
        // A logged-in start makes the guide's exit go to home; the second test, started logged
        // out, ends at login instead.
        startLoggedIn(HomeActivity.class);
        // Home asks for its permissions as it opens.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        Context app = RuntimeEnvironment.getApplication();
        // The keys are written before start() because the screen reads them as it opens. bagsize 2
        // with bagurl0 and bagurl1 gives two pages and two dots, and commit() writes them
        // synchronously.
        app.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit()
                .putInt("bagsize", 2).putString("bagurl0", "/guide/1.png").putString("bagurl1", "/guide/2.png").commit();
        WelcomeActivity welcome = start();
        ViewPager pager = view(welcome, R.id.load_viewPager);
        ViewGroup dots = view(welcome, R.id.ll);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        // Page 0 is selected when the screen opens, so its dot carries load_round.
        assertEquals(R.drawable.load_round, dot(dots, 0));

        // Moving to page 1 swaps the markers: dot 1 takes load_round, dot 0 falls back to
        // load_round_2, and the login view must be visible.
        pager.setCurrentItem(1);
        assertEquals(R.drawable.load_round, dot(dots, 1));
        assertEquals(R.drawable.load_round_2, dot(dots, 0));
        assertEquals(View.VISIBLE, view(welcome, R.id.login).getVisibility());

        // Three seconds of main-looper time is longer than the two seconds the single-page case
        // waits, yet nothing is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull("a guide of several pages waits for the user", shadowOf(welcome).peekNextStartedActivity());
        // skip() has already asserted that the text is shown before it is clicked.
        skip(welcome).performClick();
        awaitNext(HomeActivity.class);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void withNothingStoredTheSinglePageLeavesForLoginAfterTwoSeconds() {
        WelcomeActivity welcome = start();
        // With no bagsize stored the dot row is gone and the entry text is shown.
        assertEquals(View.GONE, view(welcome, R.id.ll).getVisibility());
        assertTrue(texts(welcome.getWindow().getDecorView()).contains("立即进入"));
        // Nothing is started during setup; awaitNext then lets time run until login opens.
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        awaitNext(LoginActivity.class);
        assertTrue(welcome.isFinishing());
    }

    private static WelcomeActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        // setup() runs create, start, resume and visible, so the views are laid out before any
        // check reads them.
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    private static int dot(ViewGroup dots, int i) {
        // Reads, through the drawable's Robolectric shadow, the resource id it was created from; a
        // child that is not an ImageView throws ClassCastException.
        return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
    }

    private static View skip(Activity activity) {
        View found = find(activity.getWindow().getDecorView(), "跳过");
        assertTrue("no skip text shown", found != null && found.isShown());
        return found;
    }

    private static View find(View view, String text) {
        // Depth-first search that returns the first TextView whose characters equal the text
        // exactly, whatever CharSequence type it holds, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
