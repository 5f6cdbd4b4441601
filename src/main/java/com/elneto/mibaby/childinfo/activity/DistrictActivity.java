/*
 * Shows the districts passed in by the caller as a parcelable list and asks for confirmation when
 * one is tapped. On confirm, the name and id of the chosen district go back with RESULT_OK and the
 * screen closes; cancel only closes the dialog.
 */
package com.elneto.mibaby.childinfo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.District;

import java.util.ArrayList;
import java.util.List;

public class DistrictActivity extends BabyActivity {
	public ListView district_list;
	public List<District> districts = new ArrayList<District>();
	public DistrictAdapter adapter;

	private void findViews() {
		district_list = (ListView) findViewById(R.id.district_list);
	}

	/**
	 * The adapter keeps a reference to districts, so onCreate must load the intent extra before
	 * this runs.
	 */
	private void initView() {
		adapter = new DistrictAdapter(this, districts);
		district_list.setAdapter(adapter);
		district_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(DistrictActivity.this);
				builder.setMessage("确定选择此区域？");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				     @Override
				     public void onClick(DialogInterface dialog, int which) {
				    	 Intent intent = new Intent();
				    	 // Reads from the activity's districts list, which is the same list object
				    	 // the adapter shows.
				    	 intent.putExtra("districtName", districts.get(position).getDistrictName());
				    	 intent.putExtra("districtId" , districts.get(position).getDistrictId());
				    	 // RESULT_OK together with these two extras is all the caller receives;
				    	 // the dialog itself is never dismissed on this path because finish closes
				    	 // the screen.
				    	 setResult(RESULT_OK, intent);
				    	 finish();
				     }
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				     @Override
				     public void onClick(DialogInterface dialog, int which) {
				    	 dialog.dismiss();
				     }
				});
				builder.show();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_district);
		// Replaces the empty default list with the caller's list, before findViews and initView
		// build the adapter on it.
		districts = getIntent().getParcelableArrayListExtra("districts");
		findViews();
		initView();
	}

	public void back(View view) {
		finish();
	}

	public class DistrictAdapter extends BaseAdapter {
		public Context mContext;
		/**
		 * Holds the list it is given, not a copy, so later changes to that list show up after
		 * notifyDataSetChanged.
		 */
		public List<District> districts = new ArrayList<District>();

		public class Holder {
			public TextView districtText;

			private Holder() {}
		}

		public DistrictAdapter(Context mContext, List<District> districts) {
			this.mContext = mContext;
			this.districts = districts;
		}

		@Override
		public int getCount() {
			return districts.size();
		}

		@Override
		public Object getItem(int position) {
			return districts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DistrictAdapter.Holder holder;
			// Inflates a row only when none is recycled; a reused row's Holder comes back from its
			// tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.district_list_item, null);
				holder.districtText = (TextView) convertView
						.findViewById(R.id.tvDistrict);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.districtText.setText(districts.get(position)
					.getDistrictName());
			return convertView;
		}

	}

}
