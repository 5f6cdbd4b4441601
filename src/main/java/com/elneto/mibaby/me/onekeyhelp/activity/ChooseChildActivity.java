/*
 * Shows the application's children in a list and returns the tapped child to the caller. onCreate
 * takes the list from the application and binds it through ChildrenAdapter. On a tap, it puts the
 * child's name, portrait URL and id into a result Intent with RESULT_OK and then finishes.
 */
package com.elneto.mibaby.me.onekeyhelp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChooseChildActivity extends BabyActivity{
	public ListView childListView;
	public List<ChildInfo> childList;
	public ChildrenAdapter mAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_child);

		childList = new ArrayList<ChildInfo>();
		// The list comes from the application object and replaces the empty list made above; the
		// adapter reads this same field.
		childList = getApp().getChildren();

		childListView = (ListView)findViewById(R.id.childListView);
		mAdapter = new ChildrenAdapter();
		childListView.setAdapter(mAdapter);
		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ChildInfo childInfo = childList.get(position);
				Intent intent = new Intent();
				intent.putExtra("childName", childInfo.getName());
				intent.putExtra("childUrl", childInfo.getPortrait().getUrl());
				intent.putExtra("childId", childInfo.getId());
				childInfo.getmParentInfo().size();
				setResult(RESULT_OK, intent);
				finish();
			}
		});



	}
	/**
	 * Closes without calling setResult, so the caller receives RESULT_CANCELED.
	 */
	public void back(View view) {
		finish();
	}

	public class ChildrenAdapter extends BaseAdapter{
		public class ViewHolder{
			public ImageView childImg;
			public TextView childName;
		}

		private ChildrenAdapter() {}

		@Override
		public int getCount() {
			// The row count follows childList, so the list stays in step with the activity's
			// field.
			return childList.size();
		}

		@Override
		public Object getItem(int position) {
			return childList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is offered; recycled rows reuse the
			// ViewHolder stored as their tag and skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(ChooseChildActivity.this);
				convertView = inflater.inflate(
						R.layout.child_list_item, null);
				holder.childImg = (ImageView)convertView.findViewById(R.id.child_img);
				holder.childName = (TextView)convertView.findViewById(R.id.child_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ChildInfo infoBean = childList.get(position);
			holder.childName.setText(infoBean.getName());
			String headUrl = infoBean.getPortrait().getUrl();
			// Loads the portrait by URL with Universal Image Loader, using the application's
			// default child display options.
			ImageLoader.getInstance().displayImage(headUrl,holder.childImg,MibabyApplication.defaultChildOptions);

			return convertView;
		}


	}
}
