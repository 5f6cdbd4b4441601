/*
 * Shows a list of time strings, each rendered as the string followed by a fixed sign-in label.
 */
package com.elneto.mibaby.attendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneto.mibaby.R;

import java.util.ArrayList;
import java.util.List;

public class ChildLogTimeAdapter extends BaseAdapter {
	
	/**
	 * The constructor replaces this empty list with the caller's own list, which the adapter reads
	 * from directly.
	 */
	public List<String> times = new ArrayList<String>();
	public Context mContext;

	public ChildLogTimeAdapter(Context mContext, List<String> times) {
		this.mContext = mContext;
		this.times = times;
	}

	@Override
	public int getCount() {
		return times.size();
	}

	@Override
	public Object getItem(int arg0) {
		return times.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		Holder holder;
		View rowView = view;
		if (rowView == null) {
			holder = new Holder();
			rowView = LayoutInflater.from(mContext).inflate(
					R.layout.child_log_time_list_item, null);

			holder.stateText = (TextView) rowView.findViewById(R.id.state_text);
			rowView.setTag(holder);
		} else {
			holder = (Holder) rowView.getTag();
		}

		// For example, "08:15" is shown as "08:15 签到".
		holder.stateText.setText(times.get(position) + " 签到");
		return rowView;
	}

	public class Holder {
		TextView stateText;
	}
}
