/*
 * Lets the user pick a region by drilling down a hierarchy fetched from the server one level at a
 * time. getArea starts a background request for the children of a parent id, and on success the
 * list shown is swapped for that level. Tapping an item with children records its name as province
 * or city, based on its depth, and loads the next level. Tapping a leaf returns the joined names
 * and its id to the caller and closes the screen.
 */
package com.elneto.mibaby.childinfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.Area;
import com.elneto.mibaby.childinfo.bean.AreaInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AreaActivity extends BabyActivity implements AdapterView.OnItemClickListener {
	public List<Area> areaList = new ArrayList<Area>();
	public AreaAdapter adapter = null;
	public ListView listView;
	public String areaDeep;
	public AreaInfo areaInfo;
	/**
	 * province and city are set as the user goes down through depths "1" and "2"; county holds the
	 * name of the leaf that was finally picked.
	 */
	public String province, city, county;
	public String areaId;
	public void back(View v) {
		this.finish();
	}

	/**
	 * Passed to setResult in place of RESULT_OK, so the caller must check for 123.
	 */
	public final int RESULT_CODE = 123;
	public String town;
	public GetAreaTask mGetAreaTask;

	/**
	 * Each call overwrites mGetAreaTask, so onDestroy can cancel only the latest request.
	 */
	public void getArea(String parentid) {
		mGetAreaTask = new GetAreaTask();
		// Uses the thread pool, so requests from quick taps can run at the same time.
		mGetAreaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				parentid);
	}

	public class GetAreaTask extends
			AsyncTask<String, Object, com.elneto.mibaby.api.Result> {
		public Context context;
		public boolean hasError;

		@Override
		public com.elneto.mibaby.api.Result doInBackground(String... pararm) {
			try {
				return ApiClient.getArea(getApp(), pararm[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(
				com.elneto.mibaby.api.Result reusltEntity) {
			// hasError is set only in onProgressUpdate, when an Exception arrives as the progress
			// value.
			if (hasError) {
				return;
			}
			try {
				// Only the code "20004" counts as success; its entity is cast to JSONArray.
				if (reusltEntity != null
						&& reusltEntity.getCode().equals("20004")) {

					areaInfo = AreaInfo
							.parse((JSONArray) reusltEntity.entity);
					// Replaces the activity's list so that onItemClick indexes the level now on
					// screen.
					areaList = areaInfo.getArea();
					adapter = new AreaAdapter(AreaActivity.this, areaList);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(AreaActivity.this, R.string.net_error,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0
					&& values[0] instanceof Exception) {
				hasError = true;
				Toast.makeText(AreaActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class AreaAdapter extends BaseAdapter {
		public Context mContext;
		public List<Area> areaList = new ArrayList<Area>();

		public AreaAdapter(Context context, List<Area> areaList) {
			mContext = context;
			this.areaList = areaList;
		}

		@Override
		public int getCount() {
			return areaList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Reuses recycled rows and caches the TextView in a Holder, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.arealist_item, null);
				TextView areaText = (TextView) convertView
						.findViewById(R.id.tv_area);
				holder = new Holder();
				holder.areaText = areaText;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String area = this.areaList.get(position).getAreaName();
			holder.areaText.setText(area);
			return convertView;
		}

		public class Holder {
			public TextView areaText;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mi_area);
		// The request starts before listView is assigned; this works because onPostExecute runs on
		// the main thread only after onCreate has returned.
		getArea(" ");
		listView = (ListView) this.findViewById(R.id.area_list);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A positive isLast means the item has children. Example: tapping a depth-"1" item records
		// it as province and then fetches its children.
		if (areaList.get(position).getIsLast() > 0) {
			String areaId = areaList.get(position).getId();
			areaDeep = areaList.get(position).getAreaDeep();
			if (areaDeep.equals("1")) {
				province = areaList.get(position).getAreaName();
			}
			if (areaDeep.equals("2")) {
				city = areaList.get(position).getAreaName();
			}
			getArea(areaId);
		} else {
			Intent i = new Intent();
			areaDeep = areaList.get(position).getAreaDeep();
			// A leaf at depth "2" gives "province county" with no city; a leaf at depth "3" gives
			// "province city county". Any other depth adds no "area" extra.
			if (areaDeep.equals("2")) {
				areaId = areaList.get(position).getId();
				county = areaList.get(position).getAreaName();
				i.putExtra("area", province + " " + county);
			}
			if (areaDeep.equals("3")) {
				areaId = areaList.get(position).getId();
				county = areaList.get(position).getAreaName();
				i.putExtra("area", province + " " + city + " " + county);
			}
			// Any other depth sends areaId unchanged from its earlier value.
			i.putExtra("areaId", areaId);
			this.setResult(RESULT_CODE, i);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// Stops the pending request so its result does not touch a destroyed activity.
		if (mGetAreaTask != null) {
			mGetAreaTask.cancel(true);
		}
		super.onDestroy();
	}

}
