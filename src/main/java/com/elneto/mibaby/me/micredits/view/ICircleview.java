/*
 * Callback that PointView invokes when its spinning pointer comes to rest.
 */
package com.elneto.mibaby.me.micredits.view;

public interface ICircleview {
    public void StopCircleList();
}
