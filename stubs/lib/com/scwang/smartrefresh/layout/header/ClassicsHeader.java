// Stand-in for SmartRefreshLayout 1.x's ClassicsHeader: a spinner and a line of text telling the pull-to-refresh state.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

public class ClassicsHeader extends InternalClassics implements RefreshHeader {
    private static final String PULL = "下拉可以刷新";

    public ClassicsHeader(Context context) {
        super(context, PULL);
    }

    /** Translate is the only style there is: the header always slides in with the content. */
    public ClassicsHeader setSpinnerStyle(SpinnerStyle style) {
        // The style is ignored here, while the library's ClassicsHeader stores it and lays out and
        // moves the header by it.
        return this;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState,
                               @NonNull RefreshState newState) {
        switch (newState) {
            case PullDownToRefresh:
                show(PULL, false);
                break;
            case ReleaseToRefresh:
                show("释放立即刷新", false);
                break;
            case Refreshing:
                show("正在刷新...", true);
                break;
            case None:
                show(oldState == RefreshState.Refreshing ? "刷新完成" : PULL, false);
                break;
            default:
                break;
        }
    }
}
