/*
 * Placeholder for discover entries that are not open yet: it shows the "title" extra on the
 * activity_dev layout, and back closes it. A missing extra leaves the title empty.
 */
package com.elneto.mibaby.discover.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

/**
 * An entry of the discover tabs that is not open yet: shows its name (the "title" extra) and says
 * it is being built.
 */
public class DevActivity extends BabyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
	}

	public void back(View view) {
		finish();
	}
}
