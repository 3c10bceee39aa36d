/*
 * Lets a GridView grow to the full height of its rows, so an enclosing scroll container does all
 * the scrolling; only the height measurement changes.
 */
package com.android.wxf.sanjian.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that takes the height of all its rows, for use inside a ScrollView.
 */
public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs keep the size in the low 30 bits, so MAX_VALUE >> 2 is the largest size
        // that fits, and AT_MOST then lets the grid measure every row instead of one screen's
        // worth.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
