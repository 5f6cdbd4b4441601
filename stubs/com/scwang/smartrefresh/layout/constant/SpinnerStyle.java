// Stand-in for SmartRefreshLayout 1.x, which is not served here.
package com.scwang.smartrefresh.layout.constant;

/**
 * Stand-in for SmartRefreshLayout 1.x's header styles: Translate, the header moves in with the content.
 */
public enum SpinnerStyle {
    /**
     * The library also has Scale, FixedBehind, FixedFront and MatchLayout.
     */
    Translate
}
