// Stand-in for Android-PullToRefresh's PullToRefreshBase: a LinearLayout around a refreshable view; pulling past its start or end calls the listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only two modes here; the library's Mode also has DISABLED, PULL_FROM_END and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        /** Pull down at the start only (the default). */
        PULL_FROM_START,
        /** Pull down at the start and pull up at the end. */
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public OnRefreshListener2<T> mOnRefreshListener2;

    /** Indicators shown while pulling; createRefreshableView places them, their height follows the pull. */
    protected final TextView mHeaderIndicator;
    protected final TextView mFooterIndicator;
    protected final T mRefreshableView;

    private final int mTouchSlop;
    private final int mThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private boolean mPullEnabled = true;
    private boolean mRefreshing;
    private boolean mDragging;
    private boolean mPullingDown;
    private float mDownY;
    private int mDistance;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = Math.round(56 * getResources().getDisplayMetrics().density);
        mHeaderIndicator = newIndicator(context);
        mFooterIndicator = newIndicator(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds the wrapped view; runs inside the constructor, after the indicators exist. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Called while the end indicator grows, so a subclass can keep it in sight. */
    protected void onFooterIndicatorResized() {
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        mPullEnabled = enabled;
    }

    /** Ends a refresh started by a pull and hides the indicators. */
    public void onRefreshComplete() {
        // Snaps the indicators shut at once here, where the library scrolls the header back
        // smoothly.
        mRefreshing = false;
        setIndicator(mHeaderIndicator, 0, null);
        setIndicator(mFooterIndicator, 0, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                if (mDragging) {
                    drag(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startDragIfPulled(float y) {
        if (mDragging || mRefreshing || !mPullEnabled || mOnRefreshListener2 == null) {
            return;
        }
        float dy = y - mDownY;
        if (dy > mTouchSlop && isReadyForPullStart()) {
            mPullingDown = true;
        } else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
            mPullingDown = false;
        } else {
            return;
        }
        mDragging = true;
        mDownY = y;
        mDistance = 0;
    }

    private void drag(float y) {
        mDistance = (int) Math.max(0, (mPullingDown ? y - mDownY : mDownY - y) / 2);
        boolean ready = mDistance >= mThreshold;
        if (mPullingDown) {
            setIndicator(mHeaderIndicator, mDistance, ready ? "松开刷新" : "下拉刷新");
        } else {
            setIndicator(mFooterIndicator, mDistance, ready ? "松开加载更多" : "上拉加载更多");
            onFooterIndicatorResized();
        }
    }

    private void release() {
        TextView indicator = mPullingDown ? mHeaderIndicator : mFooterIndicator;
        if (mDistance < mThreshold) {
            setIndicator(indicator, 0, null);
            return;
        }
        mRefreshing = true;
        setIndicator(indicator, mThreshold, "正在加载...");
        if (mPullingDown) {
            mOnRefreshListener2.onPullDownToRefresh(this);
        } else {
            onFooterIndicatorResized();
            mOnRefreshListener2.onPullUpToRefresh(this);
        }
    }

    private static TextView newIndicator(Context context) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        return indicator;
    }

    private static void setIndicator(TextView indicator, int height, String text) {
        if (text != null) {
            indicator.setText(text);
        }
        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        params.height = height;
        indicator.setLayoutParams(params);
    }
}
