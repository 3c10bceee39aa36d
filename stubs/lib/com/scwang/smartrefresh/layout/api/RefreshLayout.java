// Stand-in for SmartRefreshLayout 1.x's RefreshLayout: the refresh/load-more controls the app drives.
package com.scwang.smartrefresh.layout.api;

import android.support.annotation.ColorRes;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public interface RefreshLayout {
    /** Background and text colours (resource ids) of the header and footer. */
    RefreshLayout setPrimaryColorsId(@ColorRes int... primaryColorId);

    /** Header height in dp; pulling this far and letting go starts a refresh. */
    RefreshLayout setHeaderHeight(float dp);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    /** Ends loading and stops further load-more until resetNoMoreData. */
    RefreshLayout finishLoadMoreWithNoMoreData();

    RefreshLayout resetNoMoreData();
}
