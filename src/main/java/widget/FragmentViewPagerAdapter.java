/*
 * Fragment objects are the pager's page keys. instantiateItem attaches a fragment once and returns
 * it, and isViewFromObject matches a fragment by its view. setPrimaryItem moves the visible and
 * menu flags to whichever fragment is in front.
 */
package widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager 的页面为 Fragment。页面第一次出现时把 Fragment 加入 FragmentManager（不指定容器，
 * 所以 onCreateView 收到的 container 为 null），再把它的 View 放进 ViewPager。页面移出时只移除
 * View，Fragment 和其中的数据保留。当前页的 Fragment 设为可见，其余设为不可见。
 */
public class FragmentViewPagerAdapter extends PagerAdapter {

    private FragmentManager fragmentManager;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    /**
     * The fragment last made visible by setPrimaryItem; null until the first call.
     */
    private Fragment currentFragment;

    public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, ArrayList<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.viewPager = viewPager;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (!fragment.isAdded()) {
            // commitNow runs the transaction before returning, so the fragment's view exists on
            // the next line. The tag is the class name plus the position, e.g. "Home_Me2".
            fragmentManager.beginTransaction()
                    .add(fragment, fragment.getClass().getSimpleName() + position)
                    .commitNowAllowingStateLoss();
        }
        View view = fragment.getView();
        // A view that still has a parent is already in the pager and is not added twice. A
        // fragment with no view contributes nothing to the page.
        if (view != null && view.getParent() == null) {
            container.addView(view);
        }
        // Pages built off screen start hidden; only setPrimaryItem makes one visible.
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = ((Fragment) object).getView();
        if (view != null) {
            container.removeView(view);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Flags change only when the front page changes, hiding the old fragment before showing
        // the new one.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentFragment = fragment;
        }
    }
}
