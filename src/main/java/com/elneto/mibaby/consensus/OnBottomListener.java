/*
 * Declares one callback method, onBottom, with no arguments and no return value.
 */
package com.elneto.mibaby.consensus;

/**
 * Item滚动到底后的接口
 */
public interface OnBottomListener {
    void onBottom();
}
