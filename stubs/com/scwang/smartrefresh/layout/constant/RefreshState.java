// Stand-in for SmartRefreshLayout 1.x, which is not served here.
package com.scwang.smartrefresh.layout.constant;

/**
 * Stand-in for SmartRefreshLayout 1.x's states, as the stand-in layout goes through them.
 */
public enum RefreshState {
    /**
     * The library has more states, for loading and finishing.
     */
    None, PullDownToRefresh, ReleaseToRefresh, RefreshReleased, Refreshing, Loading
}
