/*
 * Binds ChildAttendance entries to the teacher attendance row layout, reusing its teacher-named
 * views for the child's portrait, name and class. The day-count view in that layout is hidden on
 * every bind.
 */
package com.elneto.mibaby.attendance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.attendance.bean.ChildAttendance;
import com.elneto.mibaby.views.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChildrenAttendancesAdapter extends BaseAdapter{
	
	public Context mContext;
	/**
	 * The adapter keeps the caller's list reference, so changes to that list appear after
	 * notifyDataSetChanged.
	 */
	public List<ChildAttendance> childAttendances;
	
	public ChildrenAttendancesAdapter(Context mContext, List<ChildAttendance> childAttendances) {
		this.mContext = mContext;
		this.childAttendances = childAttendances;
	}
	
	@Override
	public int getCount() {
		return childAttendances.size();
	}

	@Override
	public Object getItem(int index) {
		return childAttendances.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		Holder holder;
		View rowView = view;
		// Only a missing row is inflated. Recycled rows reuse the Holder stored in their tag.
		if (rowView == null) {
			holder = new Holder();
			rowView = LayoutInflater.from(mContext).inflate(
					R.layout.teacher_attendances_list_item, null);
			
			holder.head = (CircularImage) rowView.findViewById(R.id.ivHead);
			holder.teacherName = (TextView) rowView.findViewById(R.id.tvTeacherName);
			holder.className = (TextView) rowView.findViewById(R.id.tvClassName);
			holder.logDay = (TextView) rowView.findViewById(R.id.tvLogDay);
			
			rowView.setTag(holder);
		} else {
			holder = (Holder) rowView.getTag();
		}		
		// ImageLoader loads the portrait asynchronously into the recycled CircularImage, using the
		// app-wide default user options.
		ImageLoader.getInstance().displayImage(childAttendances.get(position).getChildPortrait(), holder.head, MibabyApplication.defaultUserOptions);
		holder.teacherName.setText(childAttendances.get(position).getChildName());
		holder.className.setText(childAttendances.get(position).getChildClassName());
		// The shared layout's day-count view has no use for children, so it is hidden each time a
		// row is bound.
		holder.logDay.setVisibility(View.GONE);
		
		return rowView;
	}
	
	public class Holder {
		CircularImage head;
		TextView teacherName;
		TextView className;
		TextView logDay;
	}
}
