/*
 * Shows a paged list of TeacherRegisterUserBean rows in a pull-to-refresh list filled from
 * ApiClient.getTeacherRegList. GetUsersTask loads page 1 and replaces the whole list. It runs on
 * start, on pull-to-refresh, from the error view's reload button, and when CreateUserActivity
 * returns RESULT_CODE. GetMoreUsersTask appends page+1 when scrolling stops at the last row. Both
 * tasks share page, canLoadMore and the list backing the adapter. The menu button sets every row's
 * type to collapse or expand all rows, and showAll carries that choice into rows parsed later.
 */
package com.elneto.mibaby.registerlogin.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.registerlogin.adapter.TeacherRegisterListAdapter;
import com.elneto.mibaby.registerlogin.bean.TeacherRegisterUserBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TeacherRegisterListActivity extends BabyActivity{
	
	public PullToRefreshListView plRegisterUserList;
	public ListView listView;
	public LinearLayout llError;
	public LinearLayout no_userlist;
	public RelativeLayout rlGetting;
	
	public ImageView ivMenuImage;
	public TextView tvMenuButton;
	public RelativeLayout rlAddUser;
	public TeacherRegisterListAdapter adapter;
	public List<TeacherRegisterUserBean> teacherRegisterUserBeanList;
	
	public GetUsersTask getUsersTask;
	public GetMoreUsersTask getMoreUsersTask;
	
	/**
	 * page is the last page loaded. A refresh resets it to 1, and a load-more asks for page+1 and
	 * advances it only when that page has items. canLoadMore stays true while more pages may exist.
	 * An empty page or a failure sets it false, which stops further load-more requests.
	 */
	public int page;
	// 判断加载更多数据是否要继续加载
	public boolean canLoadMore = false;
	// 底部到达底部试图
	public View pullUpfooterView;
	// 加载更多数据完成
	public View finish_load;
	// 加载更多数据
	public View upLoading;
	
	//是全部展开还是全部收起
	public boolean showAll = false;
	
	/**
	 * REQUESTCODE tags the CreateUserActivity launch; only a result equal to RESULT_CODE for that
	 * request triggers a reload in onActivityResult.
	 */
	public static final int REQUESTCODE = 1609;
	public static final int RESULT_CODE = 1610;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_register_list);
		
		findViews();
		
		initView();
	}

	private void findViews() {
		plRegisterUserList = (PullToRefreshListView) findViewById(R.id.plRegisterUserList);
		llError = (LinearLayout) findViewById(R.id.webview_error);
		no_userlist = (LinearLayout) findViewById(R.id.no_userlist);
		rlGetting = (RelativeLayout) findViewById(R.id.is_getting);
		
		ivMenuImage = (ImageView) findViewById(R.id.ivMenuImage);
		tvMenuButton = (TextView) findViewById(R.id.tvMenuButton);
		rlAddUser = (RelativeLayout) findViewById(R.id.rlAddUser);
	}

	private void initView() {
		tvMenuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (showAll) {
					showAll = false;
					ivMenuImage.setImageResource(R.drawable.btn_menuopen);
					tvMenuButton.setText("全部展开");
					// Rewrites the type of every loaded row (0 when collapsing, 1 when expanding)
					// so the whole list switches at once, then redraws it through the adapter.
					for (int i = 0; i < teacherRegisterUserBeanList.size(); i++) {
						teacherRegisterUserBeanList.get(i).setType(0);
					}
					adapter.notifyDataSetChanged();
				}else {
					showAll = true;
					ivMenuImage.setImageResource(R.drawable.btn_menuclose);
					tvMenuButton.setText("全部收起");
					for (int i = 0; i < teacherRegisterUserBeanList.size(); i++) {
						teacherRegisterUserBeanList.get(i).setType(1);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		rlAddUser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeacherRegisterListActivity.this, CreateUserActivity.class);
				startActivityForResult(intent, REQUESTCODE);
			}
		});

		teacherRegisterUserBeanList = new ArrayList<>();
		// The pull-to-refresh widget wraps a ListView; the footer and the scroll listener attach
		// to that inner list.
		listView = plRegisterUserList.getRefreshableView();
		if (Build.VERSION.SDK_INT >= 9) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// Only pull-down from the top triggers a refresh; loading more is driven by the scroll
		// listener instead of a pull-up gesture.
		plRegisterUserList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		pullUpfooterView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
		finish_load = pullUpfooterView.findViewById(R.id.finish_load);
		upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
		// The footer is added as non-selectable and hidden until a load-more starts. It holds the
		// loading view (upLoading) and the end-of-data view (finish_load).
		listView.addFooterView(pullUpfooterView, null, false);
		pullUpfooterView.setVisibility(View.GONE);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// Acts only when scrolling stops with the last adapter position visible. That
					// count includes the added footer, so the footer row must be reached.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// 判断是否已全部加载完毕
						if (canLoadMore) {
							pullUpfooterView.setVisibility(View.VISIBLE);
							finish_load.setVisibility(View.GONE);
							upLoading.setVisibility(View.VISIBLE);
							// A new task starts only if none exists or the previous one is not
							// RUNNING, so repeated idle events at the bottom do not send
							// overlapping page requests. A fresh instance is needed each time
							// because an AsyncTask executes once.
							if (getMoreUsersTask == null) {
								getMoreUsersTask = new GetMoreUsersTask();
								getMoreUsersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
							}else if (getMoreUsersTask.getStatus() != AsyncTask.Status.RUNNING) {
								getMoreUsersTask = new GetMoreUsersTask();
								getMoreUsersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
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
		
		plRegisterUserList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Passing false keeps the full-screen loading view hidden; the list's pull header
				// shows progress until onRefreshComplete.
				getUsersTask = new GetUsersTask(false);
				getUsersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
			}
		});
		adapter = new TeacherRegisterListAdapter(this, getApp(), teacherRegisterUserBeanList);
		plRegisterUserList.setAdapter(adapter);
		// The first load passes true, so rlGetting is shown over the list while page 1 is fetched.
		getUsersTask = new GetUsersTask(true);
		getUsersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
	}

	/**
	 * Hides both the list and the loading view; the reload listener is set again on each call,
	 * replacing the earlier one.
	 */
	private void setErrorView() {
		listView.setVisibility(View.GONE);
		rlGetting.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
		View viewById = llError.findViewById(R.id.btn_reload);
		viewById.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With showLoading false, onPreExecute leaves the error view up. A successful
				// result then hides it and shows either the list or the empty view.
				getUsersTask = new GetUsersTask(false);
				getUsersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
			}
		});
	}

	public void back(View view) {
		TeacherRegisterListActivity.this.finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other request or result code, such as a cancelled return, leaves the current list
		// unchanged.
		if (requestCode == REQUESTCODE && resultCode == RESULT_CODE) {
			getUsersTask = new GetUsersTask(true);
			getUsersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
		}
	}

	public class GetUsersTask extends AsyncTask<String, Object, Result>{

		public boolean showLoading;
		
		public GetUsersTask(boolean showLoading) {
			super();
			this.showLoading = showLoading;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Resetting here, before the request, makes every full load restart paging at 1 and
			// re-enable load-more, even after an earlier load-more reached the end.
			canLoadMore = true;
			page = 1;
			if (showLoading) {
				rlGetting.setVisibility(View.VISIBLE);
				llError.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				Result result = ApiClient.getTeacherRegList(getApp(),page);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			
			// A null result, or one without an entity, keeps the current rows and only switches to
			// the error view.
			if (result != null && result.entity != null) {
				// Only the code "20004" is treated as a usable list; any other code clears the
				// rows and shows the error view.
				if (result.getCode().equals("20004")) {
					try {
						rlGetting.setVisibility(View.GONE);
						llError.setVisibility(View.GONE);
						teacherRegisterUserBeanList.clear();
				    	JSONArray jsonArray = ((JSONArray)result.entity);
				    	// showAll is passed so newly parsed rows start in the current expanded or
				    	// collapsed state.
				    	teacherRegisterUserBeanList.addAll(TeacherRegisterUserBean.parse(jsonArray,showAll));
				    	if (teacherRegisterUserBeanList.size() > 0) {
				    		listView.setVisibility(View.VISIBLE);
				    		no_userlist.setVisibility(View.GONE);
						}else {
							listView.setVisibility(View.GONE);
					    	no_userlist.setVisibility(View.VISIBLE);
						}
			    		adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						teacherRegisterUserBeanList.clear();
						adapter.notifyDataSetChanged();
						setErrorView();
					}
				}else {
					teacherRegisterUserBeanList.clear();
					adapter.notifyDataSetChanged();
					setErrorView();
				}
			}else {
				setErrorView();
			}
			// Called on every path so the pull header stops its progress indicator even after an
			// error.
			plRegisterUserList.onRefreshComplete();
		}
		
	}
	
	public class GetMoreUsersTask extends AsyncTask<String, Object, Result>{

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				// Asks for the page after the last loaded one without changing page yet. With page
				// 2, page 3 is requested; if it returns rows, onPostExecute sets page to 3, and if
				// it is empty, page stays 2.
				Result result = ApiClient.getTeacherRegList(getApp(),page+1);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null && result.entity != null) {
				if (result.getCode().equals("20004")) {
					try {
						JSONArray jsonArray = ((JSONArray)result.entity);
				    	// An empty array marks the end: canLoadMore turns false, so the scroll
				    	// listener stops starting tasks, and the footer stays visible with
				    	// finish_load shown.
				    	if (jsonArray.length() > 0) {
				    		page++;
				    		teacherRegisterUserBeanList.addAll(TeacherRegisterUserBean.parse(jsonArray,showAll));
				    		adapter.notifyDataSetChanged();
				    		canLoadMore = true;
							finish_load.setVisibility(View.GONE);
							upLoading.setVisibility(View.VISIBLE);
							// After rows are appended, the footer is hidden again until the list
							// is next scrolled to the bottom.
							pullUpfooterView.setVisibility(View.GONE);
						}else {
							canLoadMore = false;
							finish_load.setVisibility(View.VISIBLE);
							upLoading.setVisibility(View.GONE);
							pullUpfooterView.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						// A parse failure here changes neither page nor canLoadMore.
						e.printStackTrace();
					}
				}else {
					// A non-matching code is treated like the end of data; load-more stays off
					// until the next GetUsersTask sets canLoadMore back to true.
					canLoadMore = false;
					finish_load.setVisibility(View.VISIBLE);
					upLoading.setVisibility(View.GONE);
					pullUpfooterView.setVisibility(View.VISIBLE);
				}
			}else {
				canLoadMore = false;
				finish_load.setVisibility(View.VISIBLE);
				upLoading.setVisibility(View.GONE);
				pullUpfooterView.setVisibility(View.VISIBLE);
			}
			plRegisterUserList.onRefreshComplete();
		}
		
	}

}
