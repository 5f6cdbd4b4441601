/*
 * Wraps one view; setRound installs an outline provider on it and turns on clipping to that
 * outline.
 */
package com.elneto.mibaby.views;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds a view's corners: its outline becomes a rounded rectangle and the view is clipped to it.
 */
public class ViewStyleSetter {

	private final View view;

	public ViewStyleSetter(View view) {
		this.view = view;
	}

	public void setRound(final float radius) {
		view.setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View v, Outline outline) {
				// The outline is read from the view's size each time it is requested, so it
				// follows later resizes, while the radius stays as given to setRound.
				outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
			}
		});
		view.setClipToOutline(true);
	}
}
