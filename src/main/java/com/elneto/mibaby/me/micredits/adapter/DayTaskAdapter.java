/*
 * Feeds a list of daily tasks into an AdapterView, one row per DayTask, showing its title,
 * description, info and status text, and colouring the status text by the task's numeric status.
 * Rows are inflated once and then recycled. getView keeps the four TextViews in a Holder stored as
 * the row's tag, so a reused row only needs its text and colour set again.
 */
package com.elneto.mibaby.me.micredits.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.me.micredits.bean.DayTask;

import java.util.List;

public class DayTaskAdapter extends BaseAdapter {
	
	/**
	 * Kept by reference as passed in, and getCount and getView read it live, so it must stay
	 * non-null and reflect what the list should show.
	 */
	public List<DayTask> dayTasks;
	public Context mContext;
	
	/**
	 * Holds the row's TextViews so findViewById runs only when a row is first inflated, not on
	 * every scroll.
	 */
	public class Holder{
		public TextView title;
		public TextView description;
		public TextView info;
		public TextView statusInfo;
		private Holder() {}
		public TextView getTitle() {
			return title;
		}
		public void setTitle(TextView title) {
			this.title = title;
		}
		public TextView getDescription() {
			return description;
		}
		public void setDescription(TextView description) {
			this.description = description;
		}
		public TextView getInfo() {
			return info;
		}
		public void setInfo(TextView info) {
			this.info = info;
		}
		public TextView getStatusInfo() {
			return statusInfo;
		}
		public void setStatusInfo(TextView statusInfo) {
			this.statusInfo = statusInfo;
		}
		
	}
	
	public DayTaskAdapter(List<DayTask> dayTasks, Context context) {
		this. dayTasks = dayTasks;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return this.dayTasks.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dayTasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row's place in the list rather than
		// the task itself.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		Holder holder = null;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// Holder attached with setTag; otherwise the Holder comes back from getTag.
		if (convertView == null) {
			holder = new Holder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.day_task_item, null);
			holder.setTitle((TextView)view.findViewById(R.id.tvTitle));
			holder.setDescription((TextView)view.findViewById(R.id.tvContent));
			holder.setInfo((TextView)view.findViewById(R.id.tvMiLiNums));
			holder.setStatusInfo((TextView)view.findViewById(R.id.textView));
			view.setTag(holder);
		}else {
			view = convertView;
			holder = (Holder) view.getTag();
		}
		DayTask dayTask = this.dayTasks.get(position);
		holder.getTitle().setText(dayTask.getTitle());
		holder.getDescription().setText(dayTask.getDescription());
		holder.getInfo().setText(dayTask.getInfo());
		holder.getStatusInfo().setText(dayTask.getStatusInfo());
		// Status 1, 2 and 3 each pick a colour resource; any other value leaves the text colour as
		// it already is.
		switch (dayTask.getStatus()) {
		case 1:
			holder.getStatusInfo().setTextColor(mContext.getResources().getColor(R.color.mili_already_get));
			break;
		case 2:
			holder.getStatusInfo().setTextColor(mContext.getResources().getColor(R.color.mili_get));
			break;
		case 3:
			holder.getStatusInfo().setTextColor(mContext.getResources().getColor(R.color.donot_finish));
			break;
		default:
			break;
		}
		
		return view;
	}

}
