/*
 * Runs a screen that fetches consensus records for the user's school page by page and opens a
 * matching detail screen when a row is tapped. onCreate reads the school id, then initView wires
 * the scroll, refresh and click listeners, sets the adapter and calls refresh(true).
 * GetNewDataTask reloads page 1 and replaces the list. GetMoreDataTask requests mPage + 1 and
 * appends it. Both tasks share watchDogBeans with the adapter, together with mPage, canLoadMore
 * and the footer views. Any null result from the first-page load leads to setErrorView, whose
 * reload button starts refresh(true) again.
 */
package com.elneto.mibaby.consensus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists consensus records for the user's school with pull-down refresh and page-by-page loading
 * when the list is scrolled to its end. canLoadMore means another page may still be fetched.
 */
public class WatchDogActivity extends BabyActivity{
	/**
	 * The same list instance is handed to the adapter at construction, so the tasks change it in
	 * place and then call notifyDataSetChanged to redraw.
	 */
	public List<WatchDogBean> watchDogBeans = new ArrayList<WatchDogBean>();
	public ListView listView;
	public WatchDogAdapter adapter;
	public PullToRefreshListView plWatchDogList;
	public View pullUpfooterView;
	public View upLoading; 
	public View finish_load; 
	public  boolean canLoadMore = false ;
	/**
	 * Last page loaded so far. For example, after a refresh mPage is 1, the next scroll fetch asks
	 * for page 2, and only a non-empty reply raises mPage to 2.
	 */
	public int mPage = 1;
	public GetNewDataTask mGetNewDataTask;
	public GetMoreDataTask getMoreDataTask;
	public int num;
	public String schoolId ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_dog);
		Intent i = getIntent();
		num = i.getIntExtra("num", 0);
		// Read once here and sent by both tasks; a first-page load that returns code 20004 with a
		// non-null entity also posts it on EventBus.
		schoolId = getUserInfo().getSchoolId();
		findViews();
		initView();
	}
	
	private void findViews() {
		plWatchDogList = (PullToRefreshListView) findViewById(R.id.plWatchDogList);
	}
	
	private void initView() {
		// The scroll listener and footer go on the inner ListView, not on the pull-to-refresh
		// wrapper.
		listView = plWatchDogList.getRefreshableView();
		// setOverScrollMode exists only from API 9, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
		// Only pull-down refresh is enabled; further pages are requested by the scroll listener
		// instead of a pull-up gesture.
		plWatchDogList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullUpfooterView = LayoutInflater.from(this).inflate(
				R.layout.xlistview_footer, null);
		finish_load = pullUpfooterView.findViewById(R.id.finish_load);
		upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
		// The footer is added before the adapter is set at 186, which older ListView versions
		// require, and it stays hidden until a page fetch starts.
		listView.addFooterView(pullUpfooterView);
		pullUpfooterView.setVisibility(View.GONE);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// A page fetch starts only when the list rests on its last position and more
					// pages are still allowed. A failed or empty page clears canLoadMore, which
					// stops further fetches until the next refresh.
					if (view.getLastVisiblePosition() == (view.getCount() - 1) && canLoadMore) {
						pullUpfooterView.setVisibility(View.VISIBLE);
						finish_load.setVisibility(View.GONE);
						upLoading.setVisibility(View.VISIBLE);
						// An AsyncTask instance can run only once, so each fetch needs a new task;
						// while one is still RUNNING, further scroll stops start nothing.
						if (getMoreDataTask == null) {
							getMoreDataTask = new GetMoreDataTask();
							getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}else {
							if (getMoreDataTask.getStatus() != AsyncTask.Status.RUNNING) {
								getMoreDataTask = new GetMoreDataTask();
								getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
		String pullUp = getString(R.string.refresh_more);
		plWatchDogList.setRefreshingLabel(pullUp, PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		plWatchDogList.setPullLabel("",PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		plWatchDogList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull refresh passes false, so the list stays on screen instead of being
				// swapped for the loading view.
				refresh(false);
			}
		});
		plWatchDogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				int index = 0 ;
				Intent intent = new Intent();
				// Row positions are shifted by one, so position 1 maps to the first bean;
				// positions outside 1..size are ignored.
				if (arg2 - 1 < 0 || arg2 - 1 >= watchDogBeans.size()) {
					return;
				}
				// A record with status 0 only shows a toast and opens nothing.
				if(watchDogBeans.get(arg2 - 1).getStatus() == 0){
					Toast.makeText(WatchDogActivity.this, "此记录已删除", Toast.LENGTH_SHORT).show();
					return;
				}
				// map the record type to the detail screen to open; -1 opens nothing
				switch (watchDogBeans.get(arg2 - 1).getType()) {
				case "1":
					index = 0;
					break;
				case "2":
					index = 1;
					break;
				case "3":
					index = 3;
					break;
				case "4":
					index = 2;
					break;
				case "5":
					index = 5;
					break;
				case "6":
					index = 6;
					break;
				case "7":
					index = 4;
					break;
				default:
					index = -1;
					break;
				}
				// Worked example: type "4" gives index 2 and opens WatchDogAlbumDetailActivity,
				// while type "7" gives index 4 and opens WatchDogPolicyNoticeDetailActivity with
				// the id passed as noticeId.
				switch (index) {
				case 0:
					intent.setClass(WatchDogActivity.this, ConsensusDynamicDetailActivity.class);
					intent.putExtra("consensus_id", watchDogBeans.get(arg2-1).getConsensusId());
					startActivity(intent);
					break;
				case 1:
					intent.setClass(WatchDogActivity.this, ConsensusDynamicDetailActivity.class);
					intent.putExtra("consensus_id", watchDogBeans.get(arg2-1).getConsensusId());
					startActivity(intent);
					break;
				case 3:
					intent.setClass(WatchDogActivity.this, SchoolNoticeDetail.class);
					intent.putExtra("noticeId", watchDogBeans.get(arg2-1).getConsensusId());
					intent.putExtra("from", 1);//1:来自舆情
					startActivity(intent);
					break;
				case 4:
					intent.setClass(WatchDogActivity.this, WatchDogPolicyNoticeDetailActivity.class);
					intent.putExtra("noticeId", watchDogBeans.get(arg2-1).getConsensusId());
					startActivity(intent);
					break;
				case 2:
					intent.setClass(WatchDogActivity.this, WatchDogAlbumDetailActivity.class);
					intent.putExtra("consensus_id", watchDogBeans.get(arg2-1).getConsensusId());
					startActivity(intent);
					break;
					
				}
			}
		});
		
		adapter = new WatchDogAdapter(this, watchDogBeans);
		plWatchDogList.setAdapter(adapter);
		// The first load shows the full-screen loading view.
		refresh(true);
	}
	
	/**
	 * Setting canLoadMore back to true re-enables paging after a failed or empty page; a new task
	 * is built on each call because task instances cannot be reused.
	 */
	public void refresh(boolean showLoading){
		canLoadMore = true;
		mGetNewDataTask = new GetNewDataTask(showLoading);
		mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public class GetMoreDataTask extends
			AsyncTask<Integer, Object, Result> {
		private GetMoreDataTask() {
		}

		@Override
		public Result doInBackground(Integer... params) {
			Result result = null;
			try {
				// A thrown exception is only logged, so doInBackground returns null and
				// onPostExecute takes its end-of-paging branch.
				result = ApiClient.getConsensusList(getApp(), schoolId,  mPage + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null) {
				if(result.getCode().equals("20004")){
					JSONObject entity = (JSONObject) result.entity;
					try {
						if (entity != null) {
							if (entity.has("consensus")) {
								JSONArray consensus = null;
								consensus = entity.getJSONArray("consensus");
								// A non-empty page is appended, the page counter is raised and the
								// footer is hidden again, ready for the next scroll.
								if (consensus.length() > 0) {
									watchDogBeans.addAll(WatchDogBean.parse(consensus));
									mPage ++;
									adapter.notifyDataSetChanged();
									canLoadMore = true;
									finish_load.setVisibility(View.GONE);
									upLoading.setVisibility(View.VISIBLE);
									pullUpfooterView.setVisibility(View.GONE);
								} else {
									// An empty page switches the footer to its finished state and
									// stops further page requests.
									canLoadMore = false;
									finish_load.setVisibility(View.VISIBLE);
									upLoading.setVisibility(View.GONE);
									pullUpfooterView.setVisibility(View.VISIBLE);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					canLoadMore = false;
					finish_load.setVisibility(View.VISIBLE);
					upLoading.setVisibility(View.GONE);
					pullUpfooterView.setVisibility(View.VISIBLE);
				}
			}else{
				canLoadMore = false;
				finish_load.setVisibility(View.VISIBLE);
				upLoading.setVisibility(View.GONE);
				pullUpfooterView.setVisibility(View.VISIBLE);
			}
			// Called on every branch, so the pull-to-refresh header always stops spinning.
			plWatchDogList.onRefreshComplete();
		}
	}
	
	public class GetNewDataTask extends AsyncTask<Integer, Object, Result> {
		public ProgressDialog progressDialog;
		public boolean showLoading;
		
		public GetNewDataTask(boolean showLoading) {
			this.showLoading = showLoading;
		}
		
		@Override
		public void onPreExecute() {
			// With showLoading true, the list is hidden and the is_getting view shown until
			// onPostExecute picks the final view.
			if (showLoading) {
				plWatchDogList.setVisibility(View.GONE);
				findViewById(R.id.is_getting).setVisibility(View.VISIBLE);
			}
		}

		@Override
		public Result doInBackground(Integer... params) {
			Result result = null;
			try {
				// The page counter is reset before the request, so a later scroll fetch continues
				// from page 2.
				mPage = 1;			
				result = ApiClient.getConsensusList(getApp(), schoolId,mPage);
			} catch (Exception e) {
				// the error view is shown on the UI thread in onProgressUpdate
				publishProgress(e);
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(Result result) {
			// A null result, or one without an entity, is treated like a network failure and shows
			// the error panel.
			if (result != null &&  result.entity != null ) {
				if (result.getCode().equals("20004")) {
					try {
						JSONObject entity = (JSONObject) result.entity;
						if (entity != null) {
							if (entity.has("consensus")) {
								canLoadMore = true;
								// The old rows are cleared only when the reply carries a consensus
								// array, so the new page replaces the list instead of being added
								// to it.
								watchDogBeans.clear();
								JSONArray consensus = entity.getJSONArray("consensus");
								if (consensus.length() > 0) {
									watchDogBeans.addAll(WatchDogBean
											.parse(consensus));
									plWatchDogList.setVisibility(View.VISIBLE);
									if (findViewById(R.id.is_getting).getVisibility() == View.VISIBLE) {
										findViewById(R.id.is_getting).setVisibility(View.GONE);
									}
								} else {
									// An empty first page hides the list and shows the noWatchDog
									// view in its place.
									plWatchDogList.setVisibility(View.GONE);
									if (findViewById(R.id.is_getting).getVisibility() == View.VISIBLE) {
										findViewById(R.id.is_getting).setVisibility(View.GONE);
									}
									findViewById(R.id.noWatchDog).setVisibility(View.VISIBLE);
								}
							}
							adapter.notifyDataSetChanged();
							EventBus.getDefault().post(schoolId);
						}
					} catch (Exception e) {
						e.printStackTrace();
						watchDogBeans.clear();
						adapter.notifyDataSetChanged();
					}
				}else if (result.getCode().equals("20005")){
					plWatchDogList.setVisibility(View.GONE);
					if (findViewById(R.id.is_getting).getVisibility() == View.VISIBLE) {
						findViewById(R.id.is_getting).setVisibility(View.GONE);
					}
					findViewById(R.id.noWatchDog).setVisibility(View.VISIBLE);
				} else {
					// Any other code shows the server message and puts the list back on screen
					// with whatever rows it already held.
					Toast.makeText(WatchDogActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
					plWatchDogList.setVisibility(View.VISIBLE);
					findViewById(R.id.is_getting).setVisibility(View.GONE);
				}
			} else {
				setErrorView();
			}
			plWatchDogList.onRefreshComplete();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		
		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0 && values[0] instanceof Exception) {
				((Exception)values[0]).printStackTrace();
				setErrorView();
			}
			
		}
	}
	
	/**
	 * Hides the list and the loader and shows the error panel; its reload button hides the panel
	 * again and starts a full refresh(true). Each call sets a new listener, replacing the old one.
	 */
	private void setErrorView() {
		plWatchDogList.setVisibility(View.GONE);
		findViewById(R.id.is_getting).setVisibility(View.GONE);
		findViewById(R.id.webview_error).setVisibility(View.VISIBLE);
		findViewById(R.id.webview_error).findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				findViewById(R.id.webview_error).setVisibility(View.GONE);
				refresh(true);
			}
		});
	}

	/**
	 * Takes a View so it can serve as a click handler; it closes the activity.
	 */
	public void back(View view){
		finish();
	}
}
