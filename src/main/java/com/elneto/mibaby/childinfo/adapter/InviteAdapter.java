/*
 * Lists user search results, each row showing a name, an avatar and an invite button. Tapping the
 * button opens MiInviteActivity and passes that row's user id, name and portrait URL, plus the
 * child id given to the constructor. Rows are recycled through ViewHolder tags, and the button is
 * shown only for users that have a portrait.
 */
package com.elneto.mibaby.childinfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.childinfo.activity.MiInviteActivity;
import com.elneto.mibaby.common.bean.UserInfo;
import com.elneto.mibaby.utils.AvatarUtil;

import java.util.ArrayList;
import java.util.List;

public class InviteAdapter extends BaseAdapter implements ListAdapter {
	/**
	 * Replaced in the constructor by the caller's list, which is the same object and not a copy.
	 */
	public List<UserInfo> userlist = new ArrayList<UserInfo>();
	public LayoutInflater inflater;
	public Context searchcontext;
	public ViewHolder holder;
	public String childid;

	public InviteAdapter(Context context, List<UserInfo> searchInfo,
			String child_id) {
		searchcontext = context;
		inflater = LayoutInflater.from(searchcontext);
		userlist = searchInfo;
		this.childid = child_id;
	}

	public int getCount() {
		return userlist.size();
	}

	/**
	 * Returns the position, not the UserInfo.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Empties the shared list without notifying the list view.
	 */
	public void removeAll() {
		userlist.removeAll(userlist);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// 根据View组件当前item的position找到被改变的 View组件 并更新值，这样就可以避免每次都刷新全部item

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.user_info_item_search, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textview_listview_name);
			holder.userButton = (TextView) convertView
					.findViewById(R.id.userlist_button);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.imageview_listview_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebuilt on each bind, so a recycled row uses its current position; the user is read from
		// userlist at click time, so the list must still hold that index.
		holder.userButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("UserId", userlist.get(position).getUserId());
				intent.putExtra("Name", userlist.get(position).getName());
				// The button is visible only when getPortrait() is non-null, so in practice this
				// read only happens for rows that have a portrait.
				intent.putExtra("Portrait", userlist.get(position)
						.getPortrait().getUrl());
				intent.putExtra("childid", childid);
				intent.setClass(searchcontext, MiInviteActivity.class);
				searchcontext.startActivity(intent);
			}
		});
		final UserInfo info = userlist.get(position);
		holder.nameView.setText(info.getName());
		AvatarUtil.setUserAvatar(info, holder.avatarView);
		// 绑定按钮数据
		if (info.getPortrait() != null) {
			holder.userButton = (TextView) convertView
					.findViewById(R.id.userlist_button);
			holder.userButton.setVisibility(View.VISIBLE);
		} else {
			holder.userButton = (TextView) convertView
					.findViewById(R.id.userlist_button);
			holder.userButton.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	// 每个View组件
	public class ViewHolder {
		public TextView nameView;
		public ImageView avatarView;
		public TextView userButton;
	}
}
