/*
 * Shows the static buy_need_know layout; back just finishes, returning to the screen that opened
 * it.
 */
package com.elneto.mibaby.discover.babycamera.activity;

import android.os.Bundle;
import android.view.View;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

/**
 * What a parent should know before buying the camera membership, opened from BuyVipActivity.
 */
public class BuyNeedKnow extends BabyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_need_know);
	}

	public void back(View view) {
		finish();
	}
}
