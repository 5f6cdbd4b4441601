/*
 * Shows DevActivity's not-yet-open layout inside the discover screen, titled 宝妈日记 and without its
 * back button.
 */
package com.elneto.mibaby.discover;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elneto.mibaby.R;

/**
 * The discover screen's second tab, "宝妈日记", which is not open yet: it says so, as the entries
 * that open DevActivity do.
 */
public class BaoMaRJFragment extends Fragment {

	/**
	 * Both parameters are ignored; every call returns a fresh fragment without arguments.
	 */
	public static BaoMaRJFragment newInstance(String param1, String param2) {
		return new BaoMaRJFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_dev, container, false);
		((TextView) view.findViewById(R.id.title)).setText("宝妈日记");
		// Hidden because inside the discover screen there is no screen of its own for the button
		// to close.
		view.findViewById(R.id.back).setVisibility(View.GONE);
		return view;
	}
}
