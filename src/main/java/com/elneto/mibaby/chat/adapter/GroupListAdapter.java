/*
 * Shows one chat group per row by name, reading straight from the given list. Row views are
 * inflated once and reused through convertView.
 */
package com.elneto.mibaby.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.chat.bean.Group;

import java.util.List;

/**
 * 一组聊天群，每行显示群名
 */
public class GroupListAdapter extends BaseAdapter {

	public Context context;
	/**
	 * Held by reference, so callers that change it must call notifyDataSetChanged.
	 */
	public List<Group> groups;

	public GroupListAdapter(Context context, List<Group> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and false gives the row the list's layout params without
			// attaching it. The ListView attaches the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.row_chat_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvGroupName)).setText(groups.get(position).getName());
		return convertView;
	}
}
