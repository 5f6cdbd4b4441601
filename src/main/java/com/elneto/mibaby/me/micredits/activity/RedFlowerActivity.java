/*
 * Shows the user's red flower count in a list header and pages through red flower detail records,
 * with pull-to-refresh and load-more when scrolling stops at the bottom. The count comes from the
 * "flowerNums" intent extra (0 if absent) and is never updated by the tasks.
 * GetRedFlowersDetailsTask resets page to 1 and fills redFlowerDetails from the "list" array of
 * the response object. GetMoreRedFlowersTask asks for page + 1 and appends the records, advancing
 * page only when some come back. Both tasks share page, canLoadMore and the adapter's list, and
 * neither shows an error view when a load fails.
 */
package com.elneto.mibaby.me.micredits.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.me.micredits.adapter.RedFlowersAdapter;
import com.elneto.mibaby.me.micredits.bean.RedFlowerDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RedFlowerActivity extends BabyActivity
{

	public PullToRefreshListView plRedFlowers;
	public ListView listView;
	public RelativeLayout rlEmpty;

	public View headerView;
	public View pullUpfooterView;
	public View finish_load;
	public View upLoading;
	public RedFlowersAdapter adapter;

	public TextView tvRedFlowersNum;
	public TextView tvDestription;
	public RelativeLayout rlTop;

	/**
	 * The same list instance is given to the adapter and changed in place, so notifyDataSetChanged
	 * is enough to show new rows.
	 */
	public List<RedFlowerDetail> redFlowerDetails = new ArrayList<RedFlowerDetail>();

	/**
	 * Number of the last page merged into redFlowerDetails. It is set to 1 by a full load and
	 * incremented by each non-empty load-more.
	 */
	public int page;

	public int flowerNums;

	/**
	 * Means "more pages may exist". The scroll listener only fetches
	 * while it is true.
	 */
	public boolean canLoadMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_red_flower);
		// This must be read before initView, which displays it in the header.
		flowerNums = getIntent().getIntExtra("flowerNums", 0);
		findViews();
		initView();
	}

	public void back(View view)
	{
		finish();
	}

	public void findViews()
	{
		plRedFlowers = (PullToRefreshListView) findViewById(R.id.plRedFlowers);
		rlEmpty = (RelativeLayout) findViewById(R.id.rlEmpty);

		headerView = LayoutInflater.from(this).inflate(R.layout.flower_head,
				null);
		tvRedFlowersNum = (TextView) headerView.findViewById(R.id.tvFlowerNums);
		tvDestription = (TextView) headerView.findViewById(R.id.tvDestription);
		rlTop = (RelativeLayout) headerView.findViewById(R.id.rlTop);
	}

	public void initView()
	{

		// Appending "" turns the int into text. setText with a bare int would treat the value as a
		// string resource id.
		tvRedFlowersNum.setText(flowerNums + "");

		// The description text depends on whether the current user is a teacher.
		if (getUserInfo().isTeacher())
		{
			tvDestription.setText("红花可以兑换成眯粒哦~");
		}
		else
		{
			tvDestription.setText("红花可以用来送给老师哦~");
		}

		listView = plRedFlowers.getRefreshableView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		plRedFlowers.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		pullUpfooterView = LayoutInflater.from(this).inflate(
				R.layout.xlistview_footer, null);
		finish_load = pullUpfooterView.findViewById(R.id.finish_load);
		upLoading = pullUpfooterView
				.findViewById(R.id.xlistview_footer_content);
		listView.addFooterView(pullUpfooterView, null, false);

		// Both the header and the footer are added before setAdapter below, because older platform
		// versions reject addHeaderView once an adapter is set.
		listView.addHeaderView(headerView);

		pullUpfooterView.setVisibility(View.GONE);

		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState)
			{
				// getCount includes the header and the footer, so this matches only when the
				// footer row is visible.
				if (scrollState == SCROLL_STATE_IDLE
						&& arg0.getLastVisiblePosition() == (arg0.getCount() - 1))
				{
					if (canLoadMore)
					{
						pullUpfooterView.setVisibility(View.VISIBLE);
						finish_load.setVisibility(View.GONE);
						upLoading.setVisibility(View.VISIBLE);
						// A new task starts only if none exists or the previous one has stopped
						// running, so at most one load-more is in flight.
						if (getMoreRedFlowersTask == null)
						{
							getMoreRedFlowersTask = new GetMoreRedFlowersTask();
							getMoreRedFlowersTask.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR);
						}
						else if (getMoreRedFlowersTask.getStatus() != AsyncTask.Status.RUNNING)
						{
							getMoreRedFlowersTask = new GetMoreRedFlowersTask();
							getMoreRedFlowersTask.executeOnExecutor(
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

		plRedFlowers.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				getRedFlowersDetailsTask = new GetRedFlowersDetailsTask(false);
				getRedFlowersDetailsTask
						.executeOnExecutor(GetRedFlowersDetailsTask.THREAD_POOL_EXECUTOR);
			}
		});
		adapter = new RedFlowersAdapter(this, redFlowerDetails);
		plRedFlowers.setAdapter(adapter);

		getRedFlowersDetailsTask = new GetRedFlowersDetailsTask(true);
		getRedFlowersDetailsTask
				.executeOnExecutor(GetRedFlowersDetailsTask.THREAD_POOL_EXECUTOR);
	}

	public GetRedFlowersDetailsTask getRedFlowersDetailsTask;

	public class GetRedFlowersDetailsTask extends AsyncTask<String, Object, Result>
	{

		public GetRedFlowersDetailsTask(boolean showLoading)
		{
		}

		@Override
		public Result doInBackground(String... params)
		{
			try
			{
				return ApiClient.getRedFlowerDetails(getApp(), page);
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
				// Only this code is treated as success. Any other code empties the list without
				// changing which views are visible.
				if (result.getCode().equals("37420"))
				{
					try
					{
						// The list is cleared before parsing. A response without "list" therefore
						// ends up empty and switches to rlEmpty.
						redFlowerDetails.clear();
						JSONObject jsonObject = (JSONObject) result.entity;
						if (jsonObject.has("list"))
						{
							redFlowerDetails
									.addAll(RedFlowerDetail.parse(jsonObject
											.getJSONArray("list")));
						}
						// With no records, the whole pull list, header count included, is hidden
						// and rlEmpty is shown. rlTop inside the header is hidden as well.
						if (redFlowerDetails.size() > 0)
						{
							plRedFlowers.setVisibility(View.VISIBLE);
							rlEmpty.setVisibility(View.GONE);
							rlTop.setVisibility(View.VISIBLE);
						}
						else
						{
							plRedFlowers.setVisibility(View.GONE);
							rlEmpty.setVisibility(View.VISIBLE);
							rlTop.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
					}
					catch (Exception e)
					{
						// On a parse error the list is emptied, but view visibility stays as it
						// was.
						e.printStackTrace();
						redFlowerDetails.clear();
						adapter.notifyDataSetChanged();

					}
				}
				else
				{
					redFlowerDetails.clear();
					adapter.notifyDataSetChanged();
				}
			}
			// A null result or missing entity skips the block above entirely, so the list and
			// views stay unchanged and only the pull indicator stops.
			plRedFlowers.onRefreshComplete();
		}

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			// Resetting both fields before the request starts paging again from page 1, even after
			// an earlier load reached the end.
			canLoadMore = true;
			page = 1;
		}
	}

	public GetMoreRedFlowersTask getMoreRedFlowersTask;

	public class GetMoreRedFlowersTask extends AsyncTask<String, Object, Result>
	{

		@Override
		public Result doInBackground(String... params)
		{
			try
			{
				// page is not changed here. It advances only in onPostExecute when records arrive,
				// so a failed request is retried for the same page.
				return ApiClient.getRedFlowerDetails(getApp(), page + 1);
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
				if (result.getCode().equals("37420"))
				{
					try
					{
						JSONObject jsonObject = (JSONObject) result.entity;
						// Without "list" nothing changes. canLoadMore stays true and the footer
						// keeps its spinner, so the next bottom scroll retries.
						if (jsonObject.has("list"))
						{
							List<RedFlowerDetail> tempList = RedFlowerDetail
									.parse(jsonObject.getJSONArray("list"));
							// An empty "list" marks the end: load-more stops and the footer stays
							// visible showing finish_load.
							if (tempList.size() > 0)
							{
								page++;
								redFlowerDetails.addAll(tempList);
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
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// Any non-success code, and any missing result below, ends paging and shows
					// finish_load. There is no error view, so the loaded rows remain on screen.
					canLoadMore = false;
					finish_load.setVisibility(View.VISIBLE);
					upLoading.setVisibility(View.GONE);
					pullUpfooterView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				canLoadMore = false;
				finish_load.setVisibility(View.VISIBLE);
				upLoading.setVisibility(View.GONE);
				pullUpfooterView.setVisibility(View.VISIBLE);
			}
			plRedFlowers.onRefreshComplete();

		}

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
		}
	}
}
