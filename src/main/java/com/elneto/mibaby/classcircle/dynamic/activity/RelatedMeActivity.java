/*
 * Shows a paged, pull-to-refresh list of DynamicMe entries fetched from ApiClient and opens a
 * detail screen when one is tapped. Three AsyncTask subclasses do the network work: GetNewDataTask
 * reloads page 1 and replaces the list, GetMoreDataTask appends the next page when the list is
 * scrolled to the bottom, and GetDetailTask fetches one entry before starting
 * DynamicDetailActivity. All three share the dynamicMes list behind the adapter, the mPage counter
 * and the canLoadMore flag, and they change them only in onPostExecute on the UI thread, apart
 * from mPage being reset in the background. initView must run after findViews, because it wires
 * listeners onto the views that findViews looks up.
 */
package com.elneto.mibaby.classcircle.dynamic.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.dynamic.adapter.RelatedMeAdapter;
import com.elneto.mibaby.classcircle.dynamic.bean.Dynamic;
import com.elneto.mibaby.classcircle.dynamic.bean.DynamicMe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的关联
 *
 */
public class RelatedMeActivity extends BabyActivity{
	
	/**
	 * Kept as a field so the reload button can check whether a refresh is still running before
	 * starting another.
	 */
	public GetNewDataTask mGetNewDataTask;
	public GetDetailTask mGetDetailTask;
	public PullToRefreshListView plDynamicList;
	public RelatedMeAdapter adapter;
	/**
	 * Backs the adapter. A refresh replaces its contents, load-more appends to it, and item clicks
	 * index into it, so it must stay in step with what the adapter shows.
	 */
	public List<DynamicMe> dynamicMes = new ArrayList<DynamicMe>();
	public GetMoreDataTask getMoreDataTask;
	/**
	 * Footer views: the footer itself, a "no more data" state and a loading state, toggled
	 * together by the scroll listener and GetMoreDataTask.
	 */
	public View pullUpfooterView,finish_load,upLoading;
	/**
	 * This flag gates load-more: true means more pages may exist. Every refresh
	 * sets it, and an empty or failed page clears it.
	 */
	public boolean canLoadMore = false;
	/**
	 * Number of the last page that loaded successfully. A refresh resets it to 1, and each
	 * non-empty load-more page raises it by one.
	 */
	public int mPage = 1;
	
	public RelativeLayout rlLoading,rlError,rlEmpty;
	public TextView btn_reload;
	
	public String name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_related_me);

		// Not used for loading here; it is only passed on to DynamicDetailActivity.
		name = getIntent().getStringExtra("name");
		findViews();
		initView();
	}

	private void findViews() {
		
		plDynamicList = (PullToRefreshListView) findViewById(R.id.plDynamicList);
		
		rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
		rlError = (RelativeLayout) findViewById(R.id.rlError);
		btn_reload = (TextView) findViewById(R.id.btn_reload);
	    rlEmpty = (RelativeLayout) findViewById(R.id.rlEmpty);
	}
	
	private void initView() {
		
		btn_reload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task is created because an AsyncTask instance can execute only once.
				// Nothing starts while a refresh is pending or running.
				if (mGetNewDataTask == null
						|| mGetNewDataTask.getStatus() == AsyncTask.Status.FINISHED) {
					mGetNewDataTask = new GetNewDataTask(true);
					mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		
		ListView lvDynamicList = plDynamicList.getRefreshableView();
		lvDynamicList.setOverScrollMode(AbsListView.OVER_SCROLL_NEVER);
		plDynamicList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Added as a non-selectable footer and hidden until the user reaches the bottom of the
		// list.
		pullUpfooterView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
		finish_load = pullUpfooterView.findViewById(R.id.finish_load);
		upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
		lvDynamicList.addFooterView(pullUpfooterView, null, false);
		pullUpfooterView.setVisibility(View.GONE);
		
		// 滑到底部时加载更多
		lvDynamicList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// getCount includes the footer row, so this matches only when the footer's
					// position is visible.
					if(view.getLastVisiblePosition() == (view.getCount() - 1)){//滑到底部了
						if(canLoadMore){
							pullUpfooterView.setVisibility(View.VISIBLE);
							finish_load.setVisibility(View.GONE);
							upLoading.setVisibility(View.VISIBLE);
							// A second request is never started while one is RUNNING. A finished
							// task is replaced, since it cannot be executed again.
							if (getMoreDataTask == null) {
								getMoreDataTask = new GetMoreDataTask();
								getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else if(getMoreDataTask.getStatus() != AsyncTask.Status.RUNNING){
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
		
		adapter = new RelatedMeAdapter(this, dynamicMes);
		plDynamicList.setRefreshingLabel(getString(R.string.refresh_more),PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		plDynamicList.setPullLabel("",PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		plDynamicList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-to-refresh shows its own spinner, so the full-screen loading overlay is
				// skipped.
				mGetNewDataTask = new GetNewDataTask(false);
				mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		
		plDynamicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(position >= 1){//多加1个listview头：header
					// A pending detail request is cancelled so that only the latest tap opens a
					// detail screen.
					if (mGetDetailTask != null && mGetDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
						mGetDetailTask.cancel(true);
						// Item positions are shifted by one, so tapping position 3 opens
						// dynamicMes.get(2).
						mGetDetailTask = new GetDetailTask(dynamicMes.get(position-1).getDynamicId());
						mGetDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						mGetDetailTask = new GetDetailTask(dynamicMes.get(position-1).getDynamicId());
						mGetDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}
		});

		plDynamicList.setAdapter(adapter);
		
		// The first load shows the loading overlay.
		mGetNewDataTask = new GetNewDataTask(true);
		mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public void back(View view) {
		finish();
	}
	
	/**
	 * Reloads page 1 and replaces the list. showLoading chooses between the full-screen overlay
	 * and the pull spinner alone.
	 */
	public class GetNewDataTask extends AsyncTask<Integer, Object, Result> {
		public boolean showLoading;
		public GetNewDataTask(boolean showLoading) {
			this.showLoading = showLoading;
		}
		@Override
		public void onPreExecute() {
			// Load-more is re-enabled on every refresh, even after an earlier page came back
			// empty.
			canLoadMore = true;
			if (showLoading) {
				rlError.setVisibility(View.GONE);
				rlLoading.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0) {
				if (values[0] instanceof Exception) {
					((Exception) values[0]).printStackTrace();
				}
			}
		}
		@Override
		public Result doInBackground(Integer... params) {
			try {
				// Resetting the page here lets a later load-more ask for page 2.
				mPage = 1;
				return ApiClient.getDynamicMeList(getApp(), mPage);
			} catch (Exception e) {
				publishProgress(e);
				e.printStackTrace();
				return null;
			}
		}
		
		@Override
		public void onPostExecute(Result result) {
			rlLoading.setVisibility(View.GONE);
			// A null result shows the error view. A non-null result with any other code leaves the
			// current list unchanged.
			if (result != null && result.entity != null) {//有数据
				if (result != null && result.getCode().equals("39400")) {
					try {
						JSONArray jsonArray = (JSONArray) result.entity;
						// An empty array still clears the list, so old items are not left under
						// the empty view.
						if (jsonArray.length() > 0) {// 有数据
							rlEmpty.setVisibility(View.GONE);
							dynamicMes.clear();
							dynamicMes.addAll(DynamicMe.parse(jsonArray));
						}else {// 没数据
							dynamicMes.clear();
							rlEmpty.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						dynamicMes.clear();
						adapter.notifyDataSetChanged();
					}
				}
			}else {//没数据
				rlError.setVisibility(View.VISIBLE);
			}
			// Runs on every branch so the pull spinner always stops.
			plDynamicList.onRefreshComplete();
		}
	}

	/**
	 * Requests page mPage + 1 and appends it. An empty page or a failure stops further load-more
	 * until the next refresh.
	 */
	public class GetMoreDataTask extends AsyncTask<Integer, Object, Result> {
		private GetMoreDataTask() {
		}
		@Override
		public Result doInBackground(Integer... params) {
			try {
				// mPage is not changed here, so a failed request asks for the same page again the
				// next time.
				return ApiClient.getDynamicMeList(getApp(), mPage + 1);
			} catch (Exception e) {
				publishProgress(e);
				return null;
			}
		}
		@Override
		public void onPostExecute(Result result) {
			if (result != null && result.entity instanceof JSONArray) {//有数据
				try {
					JSONArray jsonArray = (JSONArray) result.entity;
					if (jsonArray.length() > 0) {// 往adapter中添加数据

						dynamicMes.addAll(DynamicMe.parse(jsonArray));
						// Raised only after a non-empty page: with mPage at 1, page 2 is
						// requested, appended, and mPage becomes 2, so the next request is page 3.
						mPage++;
						adapter.notifyDataSetChanged();

						canLoadMore = true;
						finish_load.setVisibility(View.GONE);
						upLoading.setVisibility(View.VISIBLE);
						pullUpfooterView.setVisibility(View.GONE);
					} else {
						// 全部加载完成后......
						canLoadMore = false;
						// The footer stays visible in its finished state to show that nothing more
						// will load.
						finish_load.setVisibility(View.VISIBLE);
						upLoading.setVisibility(View.GONE);
						pullUpfooterView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {//没数据
				canLoadMore = false;
				finish_load.setVisibility(View.VISIBLE);
				upLoading.setVisibility(View.GONE);
				pullUpfooterView.setVisibility(View.VISIBLE);
				Toast.makeText(RelatedMeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
			plDynamicList.onRefreshComplete();
		}
	}
	
	/**
	 * Fetches a single entry by id and, depending on the result code, opens the detail screen,
	 * shows a dialog, or shows a toast.
	 */
	public class GetDetailTask extends AsyncTask<Integer, Object, Result> {
		public String dynamicId;

		public GetDetailTask(String dynamicId) {
			this.dynamicId = dynamicId;
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0) {
				if (values[0] instanceof Exception) {
					((Exception) values[0]).printStackTrace();
				}
			}
		}

		@Override
		public Result doInBackground(Integer... params) {
			try {
				// Exceptions are swallowed here, so a failed call reaches onPostExecute as null
				// and shows the network-error toast.
				return ApiClient.getDynamicDetail(getApp(), dynamicId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null && result.entity != null) {// 有数据
				// On this code the entity is parsed into a Dynamic and passed to
				// DynamicDetailActivity together with the id and the name. A parse failure is only
				// logged, so nothing opens.
				if (result.getCode().equals("39050")) {// 获取成功
					try {
						JSONObject jsonObject = (JSONObject) result.entity;
						Dynamic dynamic = Dynamic.parse(jsonObject);
						
						Intent intent = new Intent(RelatedMeActivity.this, DynamicDetailActivity.class);
						intent.putExtra("dynamic_id", dynamicId);
						intent.putExtra("dynamic", dynamic);
						intent.putExtra("name",name);
						startActivity(intent);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if (result.getCode().equals("39052")) {//已删除
					// The dialog needs a live window, so it is skipped if the activity is already
					// closing.
					if (isFinishing()) {
						return;
					}
					new AlertDialog.Builder(RelatedMeActivity.this)
							.setMessage("该条动态已删除,无法查看")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(final DialogInterface dialog,final int which) {
											dialog.dismiss();
										}
									}).create().show();
				}else {//获取失败
					// Any other code shows the message returned by the server.
					Toast.makeText(RelatedMeActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {// 没数据
				Toast.makeText(RelatedMeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
