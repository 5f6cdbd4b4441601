/*
 * Lists class names for picking one. The row whose name equals currentName gets a visible check
 * icon, the highlighted belong icon and green text, and every other row gets gray. A second rule
 * decides whether the belong icon shows at all: for a president only the "全园" row shows it, and
 * for a teacher only names found in teacherClasses do. Row views are recycled through a Holder
 * kept as the view tag, so getView resets every property it sets on each call.
 */
package com.elneto.mibaby.classcircle.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.common.bean.SchoolClass;

import java.util.List;

public class ChooseClassAdapter extends BaseAdapter {
	public List<String> classNames;
	public Context mContext;
	/**
	 * getView calls equals on this, so it must be non-null before the list first draws. A new
	 * value from setCurrentName shows only when rows are redrawn, for example after
	 * notifyDataSetChanged.
	 */
	public String currentName;
	public List<SchoolClass> teacherClasses;
	/**
	 * Chooses which of the two belong-icon rules getView applies.
	 */
	public boolean isPresdient;
	
	public void setCurrentName(String currentName) {
		this.currentName = currentName;
	}

	public ChooseClassAdapter(Context mContext, List<String> classNames, List<SchoolClass> teacherClasses, boolean isPresdient) {
		this.mContext = mContext;
		this.classNames = classNames;
		this.teacherClasses = teacherClasses;
		this.isPresdient = isPresdient;
	}
	
	@Override
	public int getCount() {
		return classNames.size();
	}

	@Override
	public Object getItem(int position) {
		return classNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Inflation and findViewById run only for a new row; a recycled row reuses the Holder from
		// its tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_choose_class_item, null);
			holder.belongIcon = (ImageView) convertView.findViewById(R.id.ivBelong); 
			holder.className = (TextView) convertView.findViewById(R.id.tvClassName);
			holder.chooseIcon = (ImageView) convertView.findViewById(R.id.ivChoose);
			convertView.setTag(holder);	
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		holder.className.setText(classNames.get(position));
		// Matching uses exact string equality, so if two rows carry the same name as currentName,
		// both show as chosen.
		if (currentName.equals(classNames.get(position))) {
			holder.chooseIcon.setVisibility(View.VISIBLE);
			holder.belongIcon.setImageResource(R.drawable.icon_myclass2);
			holder.className.setTextColor(mContext.getResources().getColor(R.color.grass_green));
		} else {
			holder.chooseIcon.setVisibility(View.GONE);
			holder.belongIcon.setImageResource(R.drawable.icon_myclass1);
			holder.className.setTextColor(mContext.getResources().getColor(R.color.attend_gray));
		}
		
		if (isPresdient) {
			// 为园长
			if (classNames.get(position).equals("全园")) {
				holder.belongIcon.setVisibility(View.VISIBLE);
			} else {
				holder.belongIcon.setVisibility(View.GONE);
			}
		} else {
			// 为老师
			boolean belongTo = false;
			// Classes match by name only, and the loop scans the whole list. For example, rows
			// ["A","B"] with a single teacher class named "B" show belongIcon only on row 1.
			for (int i = 0; i < teacherClasses.size(); i++) {
				if (teacherClasses.get(i).getName().equals(classNames.get(position))) {
					belongTo = true;
				}
			}
			if (belongTo) {
				holder.belongIcon.setVisibility(View.VISIBLE);
			} else {
				holder.belongIcon.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	public class Holder {
		public ImageView belongIcon;
		public TextView className;
		public ImageView chooseIcon;
	}

}
