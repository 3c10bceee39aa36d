/*
 * Lays out adapter items in one row and scrolls them sideways. A change from the adapter observer
 * or from setAdapter sets mDataChanged and asks for layout. The next onLayout throws away all
 * children and builds one view per item, with no recycling, then places them left to right and
 * works out mMaxScrollX. Drags and flings move scrollX, and computeScroll advances a running
 * fling; every offset is clamped to 0..mMaxScrollX.
 */
package utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * 横向列表：子项从左到右排列，可左右滑动，点击子项回调 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Widest scroll offset, never negative. Children 100, 150 and 200 px wide in a 300 px view
     * give 450 - 300 = 150; content narrower than the view gives 0.
     */
    private int mMaxScrollX;
    /**
     * Starts true so the first layout builds the children.
     */
    private boolean mDataChanged = true;
    private OverScroller mScroller;
    private GestureDetector mGesture;

    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any running fling the moment a finger lands. Returning true is what makes
                // the detector deliver the rest of the gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // 横向滑动时不让外层的纵向滚动控件拦截
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the previous x minus the current x. A finger moving left therefore
                // gives a positive value and moves the content toward later items.
                scrollTo(clamp(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because the content moves opposite to the finger; the fling
                // is bounded by the same 0..mMaxScrollX range.
                mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts the tap into content coordinates. Child index i equals the adapter
                // position because onLayout adds one child per item in adapter order.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter stops its changes from marking this view dirty.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mDataChanged = true;
        scrollTo(0, 0);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int height = bottom - top;
        if (mDataChanged) {
            mDataChanged = false;
            removeAllViewsInLayout();
            if (mAdapter != null) {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    View child = mAdapter.getView(i, null, this);
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    if (params == null) {
                        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    // preventRequestLayout keeps the adding of children during layout from asking
                    // for another layout pass.
                    addViewInLayout(child, -1, params, true);
                }
            }
        }
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The width is unspecified, so each child takes its natural width; the height is
            // forced to the view's own height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        mMaxScrollX = Math.max(0, x - (right - left));
        // Re-clamping keeps the offset valid after the content shrinks: scrollX 150 with a new
        // maximum of 40 becomes 40.
        scrollTo(clamp(getScrollX()), 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGesture.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(clamp(mScroller.getCurrX()), 0);
            // Keeps requesting frames until the scroller reports that the fling is done.
            postInvalidateOnAnimation();
        }
    }

    /**
     * Limits x to 0..mMaxScrollX; with a maximum of 150, -20 gives 0 and 200 gives 150.
     */
    private int clamp(int x) {
        return Math.max(0, Math.min(x, mMaxScrollX));
    }
}
