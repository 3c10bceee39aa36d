/*
 * Subclasses supply the fragment for each index through createFragment. addFragment switches the
 * visible one inside content_layout. mCurrentFragment always points at the fragment shown last.
 */
package com.android.wxf.sanjian.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.wxf.sanjian.R;

import java.util.List;

/**
 * Activity whose content_layout shows one of several fragments at a time.
 */
public abstract class CommonFragmentActivity extends ToolbarActivity {

    public Fragment mCurrentFragment;

    public abstract Fragment createFragment(int index);

    /**
     * Hides every fragment, then shows the one tagged "Fragment_" + (index + 1), creating it the
     * first time, so a hidden tab keeps its state.
     */
    public void addFragment(int index) {
        // Index 0 maps to tag "Fragment_1" and index 2 to "Fragment_3".
        String tag = String.format("Fragment_%s", index + 1);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        List<Fragment> fragments = manager.getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                // Also hides the target if it already exists; the show call below then makes it
                // visible again in the same transaction.
                transaction.hide(f);
            }
        }
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            // Called only when no fragment has this tag, so each index is created once while its
            // fragment stays in the manager.
            fragment = createFragment(index);
            transaction.add(R.id.content_layout, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
        // Run now, so a second call finds this fragment by its tag.
        manager.executePendingTransactions();
        // Set after the transaction has run, so it never points at a fragment that has not been
        // added yet.
        mCurrentFragment = fragment;
    }
}
