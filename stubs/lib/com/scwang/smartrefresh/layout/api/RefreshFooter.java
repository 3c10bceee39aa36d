// Stand-in for SmartRefreshLayout 1.x's RefreshFooter: the view shown below the content while pulling up.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    void setNoMoreData(boolean noMoreData);
}
