/*
 * Shows a paged list of recharge records that reloads on a pull from the top and loads more when
 * scrolling stops at the bottom. GetRecordListTask resets page to 1 and replaces
 * rechargeRecordList with the first page. GetMoreRecordListTask asks for page + 1, appends the
 * result, and advances page only when records come back. Both tasks share page, canLoadMore and
 * the list the adapter shows; onPreExecute and onPostExecute change them on the UI thread, while
 * doInBackground reads page. Failed loads switch to an error view whose reload button starts a
 * fresh first-page load.
 */
package com.elneto.mibaby.me.micredits.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.me.micredits.adapter.RechargeListAdapter;
import com.elneto.mibaby.me.micredits.bean.RechargeRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RechargeRecordActivity extends BabyActivity
{

	public PullToRefreshListView plRecordList;
	public LinearLayout llError;
	public LinearLayout no_list;
	public RelativeLayout rlGetting;
	public ListView listView;

	public View pullUpfooterView;
	public View finish_load;
	public View upLoading;
	public RechargeListAdapter adapter;
	public List<RechargeRecord> rechargeRecordList = new ArrayList<RechargeRecord>();

	/**
	 * Number of the last page merged into the list. For example, after pages 1 and 2 have loaded,
	 * page is 2 and the next load-more requests 3.
	 */
	public int page;

	/**
	 * This means "more pages may exist". The scroll listener only fetches while
	 * it is true. It is cleared when a later page comes back empty or fails.
	 */
	public boolean canLoadMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_recharge_record);
		// findViews must run first, because initView uses plRecordList, and the first load it
		// starts touches rlGetting and llError.
		findViews();
		initView();
	}

	public void back(View view)
	{
		finish();
	}

	private void findViews()
	{
		plRecordList = (PullToRefreshListView) findViewById(R.id.plRecordList);
		llError = (LinearLayout) findViewById(R.id.webview_error);
		no_list = (LinearLayout) findViewById(R.id.no_list);
		rlGetting = (RelativeLayout) findViewById(R.id.is_getting);
	}

	private void initView()
	{
		listView = plRecordList.getRefreshableView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		plRecordList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		pullUpfooterView = LayoutInflater.from(this).inflate(
				R.layout.xlistview_footer, null);
		finish_load = pullUpfooterView.findViewById(R.id.finish_load);
		upLoading = pullUpfooterView
				.findViewById(R.id.xlistview_footer_content);
		// The footer is added as a non-selectable row, so it counts in getCount and becomes the
		// last row that the scroll listener checks.
		listView.addFooterView(pullUpfooterView, null, false);
		pullUpfooterView.setVisibility(View.GONE);

		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState)
			{
				// This fires only when scrolling stops with the final row in view, which is the
				// footer added above.
				if (scrollState == SCROLL_STATE_IDLE
						&& arg0.getLastVisiblePosition() == (arg0.getCount() - 1))
				{
					if (canLoadMore)
					{
						pullUpfooterView.setVisibility(View.VISIBLE);
						finish_load.setVisibility(View.GONE);
						upLoading.setVisibility(View.VISIBLE);
						// Only one load-more runs at a time. A new instance is needed each time
						// because an AsyncTask can execute only once.
						if (getMoreRecordListTask == null)
						{
							getMoreRecordListTask = new GetMoreRecordListTask();
							getMoreRecordListTask.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR);
						}
						else if (getMoreRecordListTask.getStatus() != AsyncTask.Status.RUNNING)
						{
							getMoreRecordListTask = new GetMoreRecordListTask();
							getMoreRecordListTask.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
			{

			}
		});

		plRecordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Passing false keeps the full-screen loading view hidden during a pull, since the
				// pull indicator already shows progress.
				getRecordListTask = new GetRecordListTask(false);
				getRecordListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		adapter = new RechargeListAdapter(this, rechargeRecordList);
		plRecordList.setAdapter(adapter);

		// The first load passes true so rlGetting is visible until the first response arrives.
		getRecordListTask = new GetRecordListTask(true);
		getRecordListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public GetRecordListTask getRecordListTask;

	public class GetRecordListTask extends AsyncTask<String, Object, Result>
	{

		public boolean showLoading;

		public GetRecordListTask(boolean showLoading)
		{
			this.showLoading = showLoading;
		}

		@Override
		public Result doInBackground(String... params)
		{
			try
			{
				// page was set to 1 in onPreExecute before this runs, so this always fetches the
				// first page.
				return ApiClient.getRecordList(getApp(), page);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result)
		{
			super.onPostExecute(result);
			// A null result covers an exception in doInBackground. Both that case and a missing
			// entity show the error view and leave the list contents in place.
			if (result != null && result.entity != null)
			{
				// Only this code is treated as success. Any other code clears the list and shows
				// the error view.
				if (result.getCode().equals("37520"))
				{
					try
					{
						rlGetting.setVisibility(View.GONE);
						llError.setVisibility(View.GONE);
						// Clearing first makes this task replace the list rather than append to
						// it, so a refresh after several load-mores drops back to one page.
						rechargeRecordList.clear();
						JSONArray jsonArray = (JSONArray) result.entity;
						rechargeRecordList.addAll(RechargeRecord.parse(jsonArray));
						// An empty first page shows no_list in place of the list.
						if (rechargeRecordList.size() > 0)
						{
							listView.setVisibility(View.VISIBLE);
							no_list.setVisibility(View.GONE);
						}
						else
						{
							listView.setVisibility(View.GONE);
							no_list.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						rechargeRecordList.clear();
						adapter.notifyDataSetChanged();
						setErrorView();
					}
					
				}
				else
				{
					rechargeRecordList.clear();
					adapter.notifyDataSetChanged();
					setErrorView();
				}
			}
			else
			{
				setErrorView();
			}
			// This runs on every path so the pull-to-refresh indicator always stops.
			plRecordList.onRefreshComplete();
		}

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			// Resetting both fields before the request re-enables load-more even after the end was
			// reached. page must be 1 before doInBackground reads it.
			canLoadMore = true;
			page = 1;
			if (showLoading)
			{
				rlGetting.setVisibility(View.VISIBLE);
				llError.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	public GetMoreRecordListTask getMoreRecordListTask;

	public class GetMoreRecordListTask extends AsyncTask<String, Object, Result>
	{

		private GetMoreRecordListTask()
		{
		}

		@Override
		public Result doInBackground(String... params)
		{
			try
			{
				// page itself is not changed here. An empty or failed response therefore leaves
				// page as it is, and the same next page is requested again.
				return ApiClient.getRecordList(getApp(), page + 1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result)
		{
			super.onPostExecute(result);
			if (result != null && result.entity != null)
			{
				if (result.getCode().equals("37520"))
				{
					try
					{
						JSONArray jsonArray = (JSONArray) result.entity;
						// An empty array marks the end: load-more stops and the footer stays
						// visible showing finish_load.
						if (jsonArray.length() > 0)
						{
							page++;
							rechargeRecordList.addAll(RechargeRecord
									.parse(jsonArray));
							adapter.notifyDataSetChanged();
							canLoadMore = true;
							finish_load.setVisibility(View.GONE);
							upLoading.setVisibility(View.VISIBLE);
							pullUpfooterView.setVisibility(View.GONE);
						}
						else
						{
							canLoadMore = false;
							finish_load.setVisibility(View.VISIBLE);
							upLoading.setVisibility(View.GONE);
							pullUpfooterView.setVisibility(View.VISIBLE);
						}
					}
					catch (Exception e)
					{
						// On a parse failure the footer keeps its spinner and canLoadMore is
						// unchanged, so the next idle scroll at the bottom tries again.
						e.printStackTrace();
					}
				}
				else
				{
					// Any non-success code ends paging and also replaces the whole list with the
					// error view.
					canLoadMore = false;
					finish_load.setVisibility(View.VISIBLE);
					upLoading.setVisibility(View.GONE);
					pullUpfooterView.setVisibility(View.VISIBLE);
					setErrorView();
				}
			}
			else
			{
				canLoadMore = false;
				finish_load.setVisibility(View.VISIBLE);
				upLoading.setVisibility(View.GONE);
				pullUpfooterView.setVisibility(View.VISIBLE);
				setErrorView();
			}
			// Only the pull indicator is affected; this has no effect on the footer state set
			// above.
			plRecordList.onRefreshComplete();

		}

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
		}
	}

	/**
	 * Each call registers a new click listener on btn_reload, replacing the previous one. The
	 * reload passes false, so rlGetting stays hidden while the request runs.
	 */
	private void setErrorView()
	{
		listView.setVisibility(View.GONE);
		rlGetting.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
		llError.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				getRecordListTask = new GetRecordListTask(false);
				getRecordListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}
}
