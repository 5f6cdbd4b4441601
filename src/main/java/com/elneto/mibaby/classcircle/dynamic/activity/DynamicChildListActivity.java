/*
 * Shows the user's children in a pull-to-refresh list and returns the tapped child to the caller.
 * The list is first filled from the cached user info. A background task then fetches the child
 * list from the server; on result code "12000" it refills the same list in place, keeping only
 * children whose status is "2". A pull-down gesture starts the same refresh. Tapping a row stores
 * the child on the application object and finishes with RESULT_OK and a "childId" extra.
 */
package com.elneto.mibaby.classcircle.dynamic.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.classcircle.dynamic.adapter.DynamicChildAdapter;
import com.elneto.mibaby.common.activity.Main;

import java.util.List;

import org.json.JSONArray;

public class DynamicChildListActivity extends BabyActivity implements AdapterView.OnItemClickListener {
	/**
	 * The refresh task clears and refills whichever list this field holds, then notifies the
	 * adapter.
	 */
	public List<ChildInfo> childlist;
	public PullToRefreshListView lv;
	public DynamicChildAdapter adapter = null;
	public NewDataTask mNewDataTask;
	
	public void back(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_child_list);

		lv = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_child);
		// Only pull-down is enabled, so onPullUpToRefresh stays empty.
		lv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		try {
			childlist = getUserInfo().getChildren();

			adapter = new DynamicChildAdapter(DynamicChildListActivity.this, childlist);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);
			lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					NewDataTask mTask = new NewDataTask();
					mTask.execute();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				}
			});

			mNewDataTask = new NewDataTask();
			// The initial load runs on the thread pool. Pull-down refreshes use execute() and are
			// not kept in mNewDataTask, so onDestroy cancels only this first task.
			mNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			childlist = getUserInfo().getChildren();
			// With no cached children, the screen opens Main and closes instead of showing an
			// empty list.
			if (childlist != null && childlist.size() != 0) {
				lv.setVisibility(View.VISIBLE);
			} else {
				Intent intent = new Intent(this, Main.class);
				startActivity(intent);
				finish();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	
	@Override
	public void onDestroy() {
		if (mNewDataTask != null) {
			mNewDataTask.cancel(true);
		}
		super.onDestroy();
	}

	public class NewDataTask extends AsyncTask<String, Object, com.elneto.mibaby.api.Result> {
		private NewDataTask() {}

		@Override
		public com.elneto.mibaby.api.Result doInBackground(String... params) {

			try {
				return ApiClient.refreshChildlist(getApp());
			} catch (Exception e) {
				e.printStackTrace();
				// The exception goes to onProgressUpdate, which this task does not override, so a
				// failure ends with a null result.
				publishProgress(e);
			}
			return null;
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result result) {
			try {
				/* 处理返回数据 */
				if (result != null && result.entity != null && result.getCode().equals("12000")) {
					JSONArray arr = (JSONArray) result.entity;
					try {
						List<ChildInfo> allLst = ChildInfo.parse(arr);

						childlist.clear();
						for (int i = 0; i < allLst.size(); i++) {
							// Keeps only children with status "2"; e.g. statuses [2, 1, 2] keep
							// the first and third.
							if ("2".equals(allLst.get(i).getStatus())) {
								childlist.add(allLst.get(i));
							}
						}

						adapter.notifyDataSetChanged();
						lv.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs on every outcome so the pull-to-refresh spinner always stops.
			lv.onRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count the pull-to-refresh header row, so position 1 maps to the first child at
		// index 0.
		ChildInfo child = childlist.get(position - 1);
		// The child is stored on the application object as well as sent in the childId extra.
		getApp().setDynamicChild(child);
		Intent intent=new Intent(this,DynamicListActivity.class);
		intent.putExtra("childId", child.getId());
		setResult(RESULT_OK, intent);
		finish();
	}

}
