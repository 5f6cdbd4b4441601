// Stand-in for SmartRefreshLayout 1.x, which is not served here.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Stand-in for SmartRefreshLayout 1.x's header interface: a view told of the layout's states.
 */
public interface RefreshHeader {

    SpinnerStyle getSpinnerStyle();

    void onStartAnimator(RefreshLayout refreshLayout, int height, int extendHeight);

    /** Called when refreshing ends; returns how long (ms) the header stays before it hides. */
    int onFinish(RefreshLayout refreshLayout, boolean success);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
