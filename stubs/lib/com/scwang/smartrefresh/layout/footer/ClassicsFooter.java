// Stand-in for SmartRefreshLayout 1.x's ClassicsFooter: a spinner and a line of text telling the load-more state.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

public class ClassicsFooter extends InternalClassics implements RefreshFooter {
    private static final String PULL = "上拉加载更多";
    private static final String NO_MORE = "没有更多数据了";
    private boolean mNoMoreData;

    public ClassicsFooter(Context context) {
        super(context, PULL);
    }

    /** Size of the spinner, in dp. */
    public ClassicsFooter setDrawableSize(float dp) {
        // Only the spinner is resized here; the library's ClassicsFooter also resizes its pull
        // arrow, which this stub does not draw at all.
        ViewGroup.LayoutParams params = mProgress.getLayoutParams();
        params.width = dp(dp);
        params.height = dp(dp);
        mProgress.setLayoutParams(params);
        return this;
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        show(noMoreData ? NO_MORE : PULL, false);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState,
                               @NonNull RefreshState newState) {
        if (mNoMoreData) {
            show(NO_MORE, false);
            return;
        }
        switch (newState) {
            case PullUpToLoad:
                show(PULL, false);
                break;
            case ReleaseToLoad:
                show("释放立即加载", false);
                break;
            case Loading:
                show("正在加载...", true);
                break;
            case None:
                show(oldState == RefreshState.Loading ? "加载完成" : PULL, false);
                break;
            default:
                break;
        }
    }
}
