/*
 * Binds TeacherAttendance entries to rows showing the portrait, name and class name. When isDetail
 * is false, each row also shows an attendance day count. The list reference is supplied by the
 * caller and read directly on each bind.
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
import com.elneto.mibaby.attendance.bean.TeacherAttendance;
import com.elneto.mibaby.views.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TeacherAttendancesAdapter extends BaseAdapter{
	
	/**
	 * The constructor replaces this empty list with the caller's list.
	 */
	public List<TeacherAttendance> teacherAttendances = new ArrayList<TeacherAttendance>();
	public Context mContext;
	/**
	 * When true, rows hide the day count. When false, rows show it as text.
	 */
	public boolean isDetail;
	
	public TeacherAttendancesAdapter(Context mContext, List<TeacherAttendance> teacherAttendances, boolean isDetail) {
		this.mContext = mContext;
		this.teacherAttendances = teacherAttendances;
		this.isDetail = isDetail;
	}
	
	@Override
	public int getCount() {
		return teacherAttendances.size();
	}

	@Override
	public Object getItem(int index) {
		return teacherAttendances.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		Holder holder;
		View rowView = view;
		// A row is inflated only when none is recycled. Otherwise the Holder is fetched from the
		// tag.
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
		
		// The portrait loads asynchronously through ImageLoader with the app-wide default user
		// options.
		ImageLoader.getInstance().displayImage(teacherAttendances.get(position).getTeacherPortrait(), holder.head, MibabyApplication.defaultUserOptions);
		holder.teacherName.setText(teacherAttendances.get(position).getTeacherName());
		holder.className.setText(teacherAttendances.get(position).getTeacherClassName());
		
		// isDetail is read on every bind. A row hidden here has no code path that makes it visible
		// again.
		if (isDetail) {
			holder.logDay.setVisibility(View.GONE);
		} else {
			// A log day value of 22 yields "出勤天数：22天".
			holder.logDay.setText("出勤天数：" + teacherAttendances.get(position).getTeacherLogDay()
					+ "天");
		}

		return rowView;
	}
	
	public class Holder {
		CircularImage head;
		TextView teacherName;
		TextView className;
		TextView logDay;
	}
}
