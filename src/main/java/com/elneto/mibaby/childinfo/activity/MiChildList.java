/*
 * Lists the user's children, starting from the cached user info, and refreshes them from the
 * server on create and on pull-down. A result code of "12001" means the server has no children: a
 * full-screen welcome dialog appears the first time only, and both the screen list and the cached
 * list are cleared. Any other result with an entity replaces the list in place, or goes to Main
 * when it parses to nothing. Tapping a child makes it the saved default and current child,
 * broadcasts the change and opens Main.
 */
package com.elneto.mibaby.childinfo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.adapter.ChildlistAdapter;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.common.activity.Main;

import java.util.List;

import org.json.JSONArray;

public class MiChildList extends BabyActivity implements  View.OnClickListener,AdapterView.OnItemClickListener{

	public PullToRefreshListView lv;

	public List<ChildInfo> childlist;

	/**
	 * When true, onPause cancels backToast and resets this flag to false.
	 */
	public static boolean FINISH;

	public ChildlistAdapter adapter = null;

	public ImageView emptyImage;
	public RelativeLayout add;
	public Toast backToast;
	public NewDataTask mNewDataTask;
	public SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mi_childlist);

		lv = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_child);
		// Only pull-down is enabled, so onPullUpToRefresh is never triggered.
		lv.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		emptyImage = (ImageView) findViewById(R.id.textview_childlist);

		add = (RelativeLayout) findViewById(R.id.childlist_add);

		try {
			childlist = getUserInfo().getChildren();

			add.setOnClickListener(this);

			adapter = new ChildlistAdapter(this, childlist);

			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);
			lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView) {
					// This task is not stored in mNewDataTask, so onDestroy does not cancel it.
					new NewDataTask().execute();
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView) {

				}
			});

			mNewDataTask = new NewDataTask();
			// The first refresh runs in the background while the cached list is checked below.
			mNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			childlist = getUserInfo().getChildren();

			// An empty cache goes straight to Main; onDestroy then cancels the refresh that was
			// just started.
			if (childlist == null || childlist.size() == 0) {// 说明没有小孩信息
				this.startActivity(new Intent(MiChildList.this, Main.class));
				finish();

			} else {
				emptyImage.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		if (mNewDataTask != null) {
			mNewDataTask.cancel(true);
		}
		super.onDestroy();
	}

	public class NewDataTask extends
			AsyncTask<String, Object, com.elneto.mibaby.api.Result> {

		private NewDataTask() {}

		@Override
		public com.elneto.mibaby.api.Result doInBackground(String... pararms) {
			try {
				return ApiClient.refreshChildlist(getApp());
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e);
			}
			return null;
		}

		@Override
		public void onPostExecute(
				com.elneto.mibaby.api.Result reusltEntity) {

			try {
				// "12001" is handled as the server reporting no children for this user.
				if (reusltEntity != null
						&& reusltEntity.getCode().equals("12001")) {

					preferences = getSharedPreferences("isFirst",
							MODE_PRIVATE);
					// Defaults to true, so the dialog appears only until the flag is written false
					// just below.
					if (preferences.getBoolean("isFirst", true)) {

						final Dialog dialog = new Dialog(MiChildList.this,
								R.style.Dialog_Fullscreen);
						dialog.setContentView(R.layout.full_screen_dialog);
						ImageView full_dialog_button = (ImageView) dialog
								.findViewById(R.id.full_dialog_button);

						full_dialog_button
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										toCreateChildinfo();
									}
								});

						dialog.show();
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("isFirst", false);
						editor.commit();
					}
					adapter.notifyDataSetChanged();
					emptyImage.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
					// Clears both the list on screen and the app's cached children, so both report
					// empty afterward.
					childlist.clear();
					getApp().getUserInfo().getChildren().clear();
				} else if (reusltEntity != null && reusltEntity.entity != null) {
					JSONArray jsonarray = (JSONArray) reusltEntity.entity;
					try {
						List<ChildInfo> newChildList = ChildInfo
								.parse(jsonarray);
						// An empty parsed array also sends the user to Main and closes this
						// screen.
						if (newChildList.size() == 0) {// 说明没有小孩信息
							Intent intent = new Intent(MiChildList.this,
									Main.class);
							MiChildList.this.startActivity(intent);
							MiChildList.this.finish();
						} else {
							// Refills in place so the adapter's reference to the list stays valid.
							childlist.clear();
							childlist.addAll(newChildList);
							adapter.notifyDataSetChanged();
							emptyImage.setVisibility(View.GONE);
							lv.setVisibility(View.VISIBLE);
							// Only when started with the "deleteChild" extra does the first child
							// returned become the current child.
							if ("deleteChild".equals(getIntent()
									.getStringExtra("deleteChild"))) {
								if (newChildList.size() > 0) {
									// 如果有孩子，则放回一个孩子，设置为当前小孩
									getApp().setCurrentChild(newChildList.get(0));
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs on every path, including a null result, so the pull-to-refresh indicator always
			// stops.
			lv.onRefreshComplete();
		}

	}

	/**自定义函数，进入mi_createchildinfo页面*/
	private void toCreateChildinfo() {
		Intent intent = new Intent();
		intent.setClass(this, MiCreateChildInfo.class);
		startActivity(intent);
		finish();
	}

	public void back(View view) {
		// Main is reopened only when Main.ISJOIN is set; finish follows either way.
		if (Main.ISJOIN) {
			startActivity(new Intent(MiChildList.this, Main.class));
		}
		finish();

	}

	@Override
	public void onBackPressed() {
		back(null);
	}

	@Override
	// 反应back键
	public void onPause() {
		if (FINISH == true) {

			backToast.cancel();
			FINISH = false;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.childlist_add) {
			toCreateChildinfo();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// position - 1 skips the header row the pull-to-refresh list puts at position 0; tapping
		// the first child gives position 1, which is index 0. The index goes into the app's
		// children list, not childlist.
		ChildInfo cinfo = (ChildInfo) getApp().getChildren().get(position-1);
		getApp().setMyChild(position-1);
		getApp().saveDefaultChild(cinfo.getId());
		Intent intent = new Intent();

		intent.putExtra("click", "click");
		intent.setClass(this, Main.class);
		startActivity(intent);
		// 切换小孩
		// 发送广播修改判断用户类型
		Intent tabBarIntent = new Intent("mibaby.changetabbar.action");
		// Sends userType 0 so that receivers of the tab-bar action redraw for the new child; the
		// class-circle broadcast follows.
		tabBarIntent.putExtra("userType", 0);
		sendBroadcast(tabBarIntent);
		sendBroadcast(new Intent("mibaby.classcircle.action"));
		finish();
	}
}
