/*
 * Shows one user's circle page: a header with their name, portrait and cover above a list of their
 * posts, fetched through ApiClient.circlePersonalGet for the user_id passed in the intent.
 * GetNewDataTask loads page 1 on create and on each pull-down, replacing the list. GetMoreDataTask
 * runs when the list is scrolled to its end and appends the next page. Both tasks change
 * mCircleModels, which the adapter reads, and share mPage and canLoadMore to decide whether to
 * fetch next and which page. invate opens a share dialog with an invite link built from
 * getUserInfo.
 */
package com.elneto.mibaby.discover.parentcircle.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.discover.parentcircle.adapter.CirclePersonalAdapter;
import com.elneto.mibaby.discover.parentcircle.bean.CircleModel;
import com.elneto.mibaby.utils.ClickUtils;
import com.elneto.mibaby.utils.ImageUtils;
import com.elneto.mibaby.utils.Loger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CirclePersonal extends BabyActivity {
	public ListView listView;

	public String user_id;

	public View pullUpfooterView;

	public View finish_load;

	public View upLoading;

	/**
	 * Backing list handed to the adapter in initView; the tasks change it in place and then
	 * refresh the adapter rather than assigning a new list.
	 */
	public List<CircleModel.PzlistBean> mCircleModels;

	public CirclePersonalAdapter mCircleAdapter;

	public View headerView;

	public ImageView avatar;

	public ImageView cover;

	public TextView userName;

	public TextView title_name;

	public TextView empty;

	/**
	 * Last page loaded. Each refresh resets it to 1, and a more-load raises it only when it
	 * returns posts. For example, with mPage 2 the next request is for page 3.
	 */
	public int mPage = 1;

	public PullToRefreshListView pullToRefreshView;

	public ImageView ivUpLoad1;

	public GetNewDataTask mGetNewDataTask;

	/**
	 * Starts false, so no more-load can run before the first page arrives. Each successful
	 * response sets it true, and a failed more-load sets it false.
	 */
	public boolean canLoadMore = false;

	public GetMoreDataTask getMoreDataTask;

	public RelativeLayout error_layout;

	public RelativeLayout refresh_bar;

	public ProgressBar progressBar_top;

	/**
	 * When true, the next GetNewDataTask shows refresh_bar before it runs; every finished
	 * first-page load sets it back to false.
	 */
	public boolean refreshBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_personal);
		initGetIntent();
		initView();
		mGetNewDataTask = new GetNewDataTask();
		// Runs on the thread pool executor, so it can overlap other AsyncTasks instead of queueing
		// behind them.
		mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		refresh_bar = (RelativeLayout) findViewById(R.id.refresh_bar);

		pullToRefreshView = (PullToRefreshListView) findViewById(R.id.circle_personal_list);
		listView = pullToRefreshView.getRefreshableView();
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The pull gesture only refreshes from the top; paging further down is driven by the
		// scroll listener below.
		pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 可以拉动的方向
		title_name = (TextView) findViewById(R.id.title_name);
		empty = (TextView) findViewById(R.id.empty);
		headerView = View
				.inflate(this, R.layout.list_item_header_circle, null);
		avatar = (ImageView) headerView.findViewById(R.id.cover_user_photo);
		cover = (ImageView) headerView.findViewById(R.id.cover_img);
		userName = (TextView) headerView.findViewById(R.id.user_name);
		listView.addHeaderView(headerView);

		pullUpfooterView = LayoutInflater.from(this).inflate(
				R.layout.xlistview_footer, null);
		finish_load = pullUpfooterView.findViewById(R.id.finish_load);
		upLoading = pullUpfooterView
				.findViewById(R.id.xlistview_footer_content);
		// The footer is added as not selectable and kept hidden until a more-load starts or the
		// end is reached.
		listView.addFooterView(pullUpfooterView, null, false);
		pullUpfooterView.setVisibility(View.GONE);

		pullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						mGetNewDataTask = new GetNewDataTask();
						mGetNewDataTask
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires once scrolling stops with the last row on screen; the count includes the
				// header and footer rows.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					Loger.e("是否可以加载更多", String.valueOf(canLoadMore));
					if (canLoadMore) {
						pullUpfooterView.setVisibility(View.VISIBLE);
						finish_load.setVisibility(View.GONE);
						upLoading.setVisibility(View.VISIBLE);
						// A new task starts only when none exists or the previous one is no longer
						// running. An AsyncTask can execute only once, and two overlapping loads
						// would request the same page twice.
						if (getMoreDataTask == null) {
							getMoreDataTask = new GetMoreDataTask();
							getMoreDataTask
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							if (getMoreDataTask.getStatus() != AsyncTask.Status.RUNNING) {
								getMoreDataTask = new GetMoreDataTask();
								getMoreDataTask
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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

		mCircleModels = new ArrayList<CircleModel.PzlistBean>();
		mCircleAdapter = new CirclePersonalAdapter(this, mCircleModels);
		pullToRefreshView.setAdapter(mCircleAdapter);
	}

	public void initGetIntent() {
		Intent intent = getIntent();
		user_id = intent.getStringExtra("user_id");
	}

	public class GetMoreDataTask extends AsyncTask<Integer, Object, Result> {

		private GetMoreDataTask() {
		}

		@Override
		public void onPostExecute(Result result) {
			// Only code "29002" counts as success here, as for the first page. A non-empty pzlist
			// adds its posts and advances mPage; an empty one leaves the footer showing.
			if (result != null && result.getCode().equals("29002")) {
				canLoadMore = true;
				JSONObject resultB = (JSONObject) result.entity;
				if (resultB != null) {
					try {
						List<CircleModel.PzlistBean> posts = CircleModel.parse(resultB).getPzlist();
						if (posts.size() > 0) {
							mCircleModels.addAll(posts);
							mPage++;
							mCircleAdapter.notifyDataSetChanged();
							pullUpfooterView.setVisibility(View.GONE);
						} else {
							pullUpfooterView.setVisibility(View.VISIBLE);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// Any failure, including a null result after an exception, stops further loads and
				// swaps the spinner for the finished label.
				canLoadMore = false;
				finish_load.setVisibility(View.VISIBLE);
				upLoading.setVisibility(View.GONE);
				pullUpfooterView.setVisibility(View.VISIBLE);
			}
			pullToRefreshView.onRefreshComplete();
		}

		@Override
		public Result doInBackground(Integer... params) {
			try {
				// Asks for the page after the last one loaded. mPage itself moves only in
				// onPostExecute when posts arrive, so a failed or empty load repeats the same page
				// next time.
				return ApiClient.circlePersonalGet(getApp(), user_id,
						mPage + 1);
			} catch (Exception e) {
				publishProgress(new Object[] { e });
				return null;
			}
		}

		@Override
		public void onProgressUpdate(Object... params) {
			if (params != null && params.length > 0) {
				boolean isError = params[0] instanceof Exception;
			}
		}
	}

	public class GetNewDataTask extends
			AsyncTask<Integer, Object, Result> {

		public ProgressDialog progressDialog;

		private GetNewDataTask() {
		}

		@Override
		public Result doInBackground(Integer... params) {
			try {
				// Resets paging before the request, so a pull-down always restarts from page 1
				// even after several more-loads.
				mPage = 1;
				return ApiClient.circlePersonalGet(getApp(), user_id, mPage);
			} catch (Exception e) {

				publishProgress(new Object[] { e });
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void onPostExecute(Result result) {
			refreshBar = false;
			refresh_bar.setVisibility(View.GONE);
			if (result != null) {
				try {
					if (result.entity != null) {
						// On success the header and list are filled from the parsed model. Code
						// 20005 instead reads user_portrait, background and user_name straight
						// from the entity and shows the empty label, leaving the list as it was.
						if (result.getCode().equals("29002")) {
							canLoadMore = true;
							CircleModel circleModel = CircleModel.parse((JSONObject) result.entity);
							title_name.setText(circleModel.getUserName());
							userName.setText(circleModel.getUserName());
							ImageLoader.getInstance().displayImage(circleModel.getUserPortrait(), avatar,
									MibabyApplication.defaultUserOptions);
							ImageLoader.getInstance().displayImage(circleModel.getBackground(), cover,
									MibabyApplication.defaultCircleBgOptions);
							// The old posts are dropped before the new page is added, so a refresh
							// does not duplicate entries.
							mCircleModels
									.clear();

							if (circleModel.getPzlist().size() > 0) {
								empty.setVisibility(View.GONE);
								mCircleModels.addAll(circleModel.getPzlist());
								// Reattaching the adapter makes the list redraw all rows from the
								// new contents.
								pullToRefreshView.setAdapter(mCircleAdapter);
							} else {
								empty.setVisibility(View.VISIBLE);
								mCircleAdapter.notifyDataSetChanged();
							}
						}else if (result.getCode().equals("20005")){
							JSONObject jb = (JSONObject)result.entity;
							ImageLoader.getInstance().displayImage(jb.getString("user_portrait"), avatar,
									MibabyApplication.defaultUserOptions);
							ImageLoader.getInstance().displayImage(jb.getString("background"), cover,
									MibabyApplication.defaultCircleBgOptions);
							title_name.setText(jb.getString("user_name"));
							userName.setText(jb.getString("user_name"));
							empty.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					// A parse or cast failure leaves an empty list rather than a half-filled one.
					e.printStackTrace();
					mCircleModels.clear();
					mCircleAdapter.notifyDataSetChanged();
				}
			}
			// Called on every outcome, so the pull-down indicator does not keep spinning.
			pullToRefreshView.onRefreshComplete();
			// progressDialog is dismissed only if something has assigned it and it is showing.
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}

		@Override
		public void onPreExecute() {
			if (refreshBar == true) {
				refresh_bar.setVisibility(View.VISIBLE);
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
	}

	public void invate(View v) {
		// Taps that ClickUtils judges a fast double click, given the argument 1000, are ignored,
		// so a burst of taps opens one share dialog.
		if (!ClickUtils.isFastDoubleClick(1000)) {
			OnekeyShare share = new OnekeyShare();
			// The invite link ends with the current user's id from getUserInfo. The same link is
			// used as both the title link and the share link.
			String url = "http://share.example/index.php/Home/BabyInvite/index/inviteUser/"
					+ getUserInfo().getId();
			String info = "将宝贝成长的荏苒时光，记录在成长记\n--您的朋友" + getUserInfo().getName()
					+ "邀请您加入";
			share.disableSSOWhenAuthorize();
			share.setDialogMode();
			share.setTitle("成长记");
			share.setTitleUrl(url);
			share.setText(info);
			// Called before the image path is set; that path points to logo.png in
			// MibabyApplication.IMAGE_DIR.
			ImageUtils.copySDcardLogo(this);
			share.setImagePath(new File(MibabyApplication.IMAGE_DIR,
					"logo.png").getAbsolutePath());
			share.setUrl(url);
			share.show(this);
		}

	}
}
