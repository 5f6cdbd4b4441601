// Stand-in for SmartRefreshLayout 1.x, which is not served here.
package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x's layout interface, as its listeners and headers see it.
 */
public interface RefreshLayout {

    /**
     * The library's versions return the layout, for chaining.
     */
    void finishRefresh();

    void finishLoadMore();
}
