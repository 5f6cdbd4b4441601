/*
 * Shows the current child's medicine applications as a paged list fetched with
 * ApiClient.getMedicineList. onCreate binds the views, then initView fills the child header, wires
 * the list and starts a full load. GetMedicineListTask resets to page 1 and replaces
 * medicineBeens, while GetMoreMedicineListTask, started when an idle scroll reaches the footer,
 * requests the next page and appends it. Both tasks share page, canLoadMore and the medicineBeens
 * list the adapter reads, and they switch between the loading, empty and error layouts. An OK
 * result from the apply screen reloads the list, and one from a detail screen updates the matching
 * item in place.
 */
package com.elneto.mibaby.medicine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.medicine.adapter.MedicineListAdapter;
import com.elneto.mibaby.medicine.bean.MedicineBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MedicineApplyListActivity extends BabyActivity {

	/**
	 * The two request codes let onActivityResult tell a returning detail screen from a returning
	 * apply screen.
	 */
	public static int REQUEST_CODE = 1452;
	public static int REQUEST_APPLY_CODE = 3854;
	public PullToRefreshListView medicine_list;
	public ListView listView;
	public View upLoading;
	public LinearLayout llError, no_medicineList;
	public RelativeLayout rlGetting;
	
	public TextView tvWriteApply, tvChildName, tvSchoolName;
	public ImageView ivHead;
	
	public View finish_load;
	public View pullUpfooterView;

	public boolean canLoadMore = false;
	/**
	 * The last page number merged into medicineBeens, starting at 1. The next load-more request
	 * asks for page + 1.
	 */
	public int page;
	/**
	 * The adapter holds this same list instance and the tasks change it in place, so the field
	 * must not be reassigned.
	 */
	public List<MedicineBean> medicineBeens = new ArrayList<MedicineBean>();
	public MedicineListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine_apply_list);
		
		findViews();
		initView();
	}
	
	
	private void findViews() {
		tvWriteApply = (TextView) findViewById(R.id.tvWriteApply);
		ivHead = (ImageView) findViewById(R.id.ivHead);
		tvChildName= (TextView) findViewById(R.id.tvChildName);
		tvSchoolName = (TextView) findViewById(R.id.tvSchoolName);
		medicine_list = (PullToRefreshListView) findViewById(R.id.medicine_list);
		llError = (LinearLayout) findViewById(R.id.webview_error);
		no_medicineList = (LinearLayout) findViewById(R.id.no_medicineList);
		rlGetting = (RelativeLayout) findViewById(R.id.is_getting);
	}
	
	private void initView() {
		tvWriteApply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MedicineApplyListActivity.this, MedicineApplyActivity.class);
				startActivityForResult(intent, REQUEST_APPLY_CODE);
			}
		});
		
		ImageLoader.getInstance().displayImage(getApp().getCurrentChild()
				.getPortrait().getUrl(), ivHead,
				MibabyApplication.defaultUserOptions);
		tvChildName.setText(getApp().getCurrentChild().getName());
		tvSchoolName.setText(getApp().getCurrentChild().getSchoolName());
		
		listView = medicine_list.getRefreshableView();
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Only pull-down is enabled; paging from the bottom is driven by the scroll listener and
		// the footer instead.
		medicine_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullUpfooterView = LayoutInflater.from(this).inflate(
				R.layout.xlistview_footer, null);
		finish_load = pullUpfooterView.findViewById(R.id.finish_load);
		upLoading = pullUpfooterView
				.findViewById(R.id.xlistview_footer_content);
		// The footer is added as not selectable and before the adapter is set further down, which
		// older ListView versions require. It stays hidden until a load-more starts.
		listView.addFooterView(pullUpfooterView, null, false);
		pullUpfooterView.setVisibility(View.GONE);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once scrolling stops at the last item
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// canLoadMore means more pages may still exist. A
					// full reload sets it true and an empty or failed page sets it false, which
					// stops paging until the next reload.
					if (canLoadMore) {
						pullUpfooterView.setVisibility(View.VISIBLE);
						finish_load.setVisibility(View.GONE);
						upLoading.setVisibility(View.VISIBLE);
						// At most one load-more task runs at a time: a new one starts only when
						// none exists or the previous one is no longer RUNNING.
						if (getMoreMedicineListTask == null) {
							getMoreMedicineListTask = new GetMoreMedicineListTask();
							getMoreMedicineListTask.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR,
									new String[] {});
						} else {
							if (getMoreMedicineListTask.getStatus() != AsyncTask.Status.RUNNING) {
								getMoreMedicineListTask = new GetMoreMedicineListTask();
								getMoreMedicineListTask.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										new String[] {});
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		medicine_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull refresh passes false, so the full-screen loading layout stays hidden
				// while the pull indicator is showing.
				getMedicineListTask = new GetMedicineListTask(false);
				getMedicineListTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
			}
		});
		medicine_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MedicineApplyListActivity.this, GivenMedicineDetailActivity.class);
				// Item positions are one ahead of medicineBeens indexes, so position 1 maps to
				// index 0.
				intent.putExtra("medicineId", medicineBeens.get(position - 1).getMedicineId());
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		adapter = new MedicineListAdapter(this, medicineBeens, 1);
		medicine_list.setAdapter(adapter);
		// The first load passes true, so the loading layout is shown and the error layout is
		// hidden until the response arrives.
		getMedicineListTask = new GetMedicineListTask(true);
		getMedicineListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] {});
	}

	/**
	 * Hides the list and the loading layout and shows the error layout. It is used by both tasks,
	 * and for load-more failures as well.
	 */
	private void setErrorView() {
		listView.setVisibility(View.GONE);
		rlGetting.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
		// The reload button starts a full reload without the loading layout; if the reload
		// succeeds, onPostExecute makes the list visible again.
		llError.findViewById(R.id.btn_reload).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getMedicineListTask = new GetMedicineListTask(false);
						getMedicineListTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
					}
				});
	}
	
	public void back(View v){
		this.finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A detail screen that returns OK is expected to send back a medicineId in the intent.
		// Each matching item gets state 0 in place, without a new fetch.
		if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK){
			String medicineId = data.getStringExtra("medicineId");
			for (int i = 0; i < medicineBeens.size(); i++) {
				if(medicineId.equals(medicineBeens.get(i).getMedicineId())){
					medicineBeens.get(i).setState(0);
				}
			}
			adapter.notifyDataSetChanged();
		}
		if(requestCode == REQUEST_APPLY_CODE && resultCode == Activity.RESULT_OK){
			getMedicineListTask = new GetMedicineListTask(false);
			getMedicineListTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
		}
	}

	
	public GetMedicineListTask getMedicineListTask;
	/**
	 * Full reload: it replaces the whole list with page 1 and re-enables paging.
	 */
	public class GetMedicineListTask extends AsyncTask<String, Object, Result> {
		public boolean showLoading;

		public GetMedicineListTask(boolean showLoading) {
			this.showLoading = showLoading;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// This runs on the UI thread before doInBackground reads page, so the request is
			// always for page 1.
			canLoadMore = true;
			page = 1;
			if (showLoading) {
				rlGetting.setVisibility(View.VISIBLE);
				llError.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public Result doInBackground(String... arg0) {
			// An exception in the API call leaves result null, and onPostExecute then shows the
			// error view.
			Result result = null;
			try {
				result = ApiClient.getMedicineList(getApp(), getApp().getCurrentChild().getId(), page);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null && result.entity != null) {
				// Only a result whose code equals this string is treated as a list. Any other code
				// clears the list and shows the error view.
				if (result.getCode().equals("20004")) {
					try {
						rlGetting.setVisibility(View.GONE);
						llError.setVisibility(View.GONE);
						medicineBeens.clear();

						// A failed cast or parse is caught below, where the list is cleared and
						// the error view is shown.
						JSONArray jsonArray = (JSONArray) result.entity;
						medicineBeens.addAll(MedicineBean.parse(jsonArray));

						// An empty first page hides the list and shows the no-medicine layout
						// rather than the error layout.
						if (medicineBeens.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							no_medicineList.setVisibility(View.GONE);
						} else {
							listView.setVisibility(View.GONE);
							no_medicineList.setVisibility(View.VISIBLE);
						}

						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						medicineBeens.clear();
						adapter.notifyDataSetChanged();
						setErrorView();
					}
				} else {
					medicineBeens.clear();
					adapter.notifyDataSetChanged();
					setErrorView();
				}
			} else {
				setErrorView();
			}
			// This ends the pull indicator on every outcome, including failures.
			medicine_list.onRefreshComplete();
		}
	}

	public GetMoreMedicineListTask getMoreMedicineListTask;
	/**
	 * Appends the page after the current one. It runs only from the scroll listener while
	 * canLoadMore is true.
	 */
	public class GetMoreMedicineListTask extends AsyncTask<String, Object, Result> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Result doInBackground(String... params) {
			Result result = null;
			try {
				// page itself is not changed here, so a failed request leaves it as is. For
				// example, with page 1 loaded, this asks for 2; a non-empty reply sets page to 2,
				// so the next request asks for 3.
				result = ApiClient.getMedicineList(getApp(), getApp()
						.getCurrentChild().getId(), (page + 1));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null && result.entity != null) {
				if (result.getCode().equals("20004")) {
					try {
						JSONArray jsonArray = (JSONArray) result.entity;
						// An empty page marks the end: canLoadMore turns false and the footer
						// shows the finished view until the next full reload.
						if (jsonArray.length() > 0) {
							page = page + 1;
							medicineBeens.addAll(MedicineBean.parse(jsonArray));
							adapter.notifyDataSetChanged();

							canLoadMore = true;
							finish_load.setVisibility(View.GONE);
							upLoading.setVisibility(View.VISIBLE);
							// After a successful append, the footer is hidden again until the next
							// idle scroll reaches the bottom.
							pullUpfooterView.setVisibility(View.GONE);
						} else {
							canLoadMore = false;
							finish_load.setVisibility(View.VISIBLE);
							upLoading.setVisibility(View.GONE);
							pullUpfooterView.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						// A cast or parse failure only logs, leaving page and canLoadMore
						// unchanged, so the next idle scroll at the bottom asks for the same page
						// again.
						e.printStackTrace();

					}
				} else {
					// A non-matching code stops paging, shows the finished footer, and also
					// switches the screen to the error view.
					canLoadMore = false;
					finish_load.setVisibility(View.VISIBLE);
					upLoading.setVisibility(View.GONE);
					pullUpfooterView.setVisibility(View.VISIBLE);
					setErrorView();
				}
			} else {
				canLoadMore = false;
				finish_load.setVisibility(View.VISIBLE);
				upLoading.setVisibility(View.GONE);
				pullUpfooterView.setVisibility(View.VISIBLE);
				setErrorView();
			}
			medicine_list.onRefreshComplete();
		}
	}
}
