/*
 * A FrameLayout holding a ViewPager, with a row of indicator dots over its bottom edge. setData
 * builds one dot per item and a fresh adapter that makes an ImageView per page, and selecting a
 * page recolours the dots. After start(), cycleTask is posted on this view to step the pager.
 * Dragging, detaching and reattaching cancel or repost it, so at most one copy is pending. Call
 * setData before start(); otherwise the task finds no pages and only reposts itself.
 */
package utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bean.ADInfo;

import com.example.jack.jxshequ.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：每张图片显示 ADInfo.url（完整地址），底部为指示点，start() 后自动翻页
 */
public class ImageCycleView extends FrameLayout {

    /**
     * In milliseconds, as passed to postDelayed.
     */
    private static final long CYCLE_DELAY = 3000; // 自动翻页间隔

    private ViewPager viewPager;
    private LinearLayout llIndicator;
    private List<ADInfo> infos = new ArrayList<>();
    private List<ImageView> indicators = new ArrayList<>();
    private boolean cycle;   // 到最后一张后是否回到第一张
    /**
     * Also decides whether the task is posted again when a drag ends or the view is attached
     * again.
     */
    private boolean started; // 是否已开始自动翻页
    private ImageCycleViewListener listener;

    private Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            // With zero or one page there is nothing to step to, so the task only reschedules
            // itself.
            if (infos.size() > 1) {
                int next = viewPager.getCurrentItem() + 1;
                // With three pages and page 2 showing, next is 3. That wraps to 0 when cycle is
                // set; otherwise auto-paging stops and the task is not reposted.
                if (next >= infos.size()) {
                    if (!cycle) {
                        started = false;
                        return;
                    }
                    next = 0;
                }
                viewPager.setCurrentItem(next);
            }
            postDelayed(this, CYCLE_DELAY);
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        llIndicator = new LinearLayout(context);
        llIndicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        addView(llIndicator, params);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 手指拖动时暂停自动翻页，松开后重新计时
                removeCallbacks(cycleTask);
                // The task's own setCurrentItem also passes through settling to idle, so each
                // delay is counted from when the page comes to rest.
                if (state == ViewPager.SCROLL_STATE_IDLE && started) {
                    postDelayed(cycleTask, CYCLE_DELAY);
                }
            }
        });
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    /**
     * 是否显示指示点
     */
    public void setLlIndicatorShow(boolean show) {
        llIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setData(List<ADInfo> list) {
        // A null list becomes empty; any other list is kept by reference, not copied.
        infos = list == null ? new ArrayList<ADInfo>() : list;
        llIndicator.removeAllViews();
        indicators.clear();
        for (int i = 0; i < infos.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
            params.leftMargin = dp(3);
            params.rightMargin = dp(3);
            llIndicator.addView(dot, params);
            indicators.add(dot);
        }
        // A new adapter each time makes the pager rebuild its pages from the new list.
        viewPager.setAdapter(new CycleAdapter());
        showIndicator(0);
    }

    /**
     * 开始自动翻页
     */
    public void start() {
        started = true;
        // Removing first keeps repeated start() calls from stacking several pending tasks.
        removeCallbacks(cycleTask);
        postDelayed(cycleTask, CYCLE_DELAY);
    }

    public void setOnImageCycleViewListener(ImageCycleViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the pending task, so it is posted again here when paging was running.
        if (started) {
            removeCallbacks(cycleTask);
            postDelayed(cycleTask, CYCLE_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(cycleTask);
        super.onDetachedFromWindow();
    }

    private void showIndicator(int position) {
        for (int i = 0; i < indicators.size(); i++) {
            // The dot at position gets xiaodian_hongse and every other dot gets xiaodian_huise. A
            // position with no dot leaves all dots in the second state.
            indicators.get(i).setImageResource(i == position ? R.drawable.xiaodian_hongse : R.drawable.xiaodian_huise);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5, which gives 5.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class CycleAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final ADInfo info = infos.get(position);
            Util.setImage(getContext(), info.url, imageView);
            // The listener field is read at click time, so a listener set after setData still
            // receives clicks.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(info, position, imageView);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view is dropped when the pager lets the page go, and a new one is built if
            // the page comes back.
            container.removeView((View) object);
        }
    }

    /**
     * 轮播图点击回调
     */
    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int postion, View imageView);
    }
}
