/*
 * Shows a paged, pull-to-refresh list of dated menu entries, each with its weekday badge, meal
 * slots, text, photo grid and likes, and lets users like, unlike, delete and publish them.
 * onCreate wires the views and initView starts the first GetCooksTask. Pull-to-refresh, the error
 * reload button and a finished upload rerun GetCooksTask, while scrolling to the bottom runs
 * GetMoreCooksTask. The tasks, the row popup and the adapter all share the cooks list, the page
 * counter and the canLoadMore flag; LikeTask and DeleteCookTask edit cooks in place and then
 * notify the adapter. While the screen is resumed, a timer polls the pending upload batches once a
 * second and updates the upload icon through the handler.
 */
package com.elneto.mibaby.classcircle.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.asyncupload.activity.TransmissionActivity;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.bean.CookBook2;
import com.elneto.mibaby.common.activity.ShowImage3;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.LikeInfo;
import com.elneto.mibaby.db.UploadBatchDao;
import com.elneto.mibaby.receiver.ConnectionChangeReceiver;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.SmileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class CookbookActivity extends BabyActivity implements ConnectionChangeReceiver.OnNetChangeListener,SyncManager.OnUpFinished {
	/**
	 * Gates the scroll-triggered page fetch. GetCooksTask sets it to true before each full reload,
	 * and GetMoreCooksTask sets it to false when a page comes back empty or fails.
	 */
	public boolean canLoadMore = false;
	public PullToRefreshListView cook_list;
	public ListView listView;
	public CookAdapter adapter;
	public List<CookBook2> cooks;
	/**
	 * Last page number merged into cooks. GetCooksTask resets it to 1, and GetMoreCooksTask
	 * requests page + 1 and increments it only when that page has entries.
	 */
	public int page;
	/**
	 * The latest full-reload and next-page tasks, kept so that paging can check whether one is
	 * still running and onDestroy can cancel both.
	 */
	public GetCooksTask getCooksTask;
	public GetMoreCooksTask getMoreCooksTask;
	public LinearLayout llError;
	public RelativeLayout rlPublish;
	public LinearLayout no_cooklist;
	public RelativeLayout rlGetting;
	
	/**
	 * Used both for opening the publish screen and for opening the transmission screen.
	 */
	public static final int REQUEST_CODE_PUBLISH = 1;
	/**
	 * Starts from the active network at onCreate; connectNet and disconnectNet update it, and the
	 * upload timer reads it each tick.
	 */
	public boolean netState;
	public UploadBatchDao uploadBatchDao;
	/**
	 * Recreated in every onResume and cancelled in onPause, so polling runs only while the screen
	 * is in the foreground.
	 */
	public TimerTask uploadTask = null;
	public Timer timer;
	/**
	 * upLoad is the clickable entry to the transmission screen, ivUpLoad is shown while batches
	 * are pending, and ivUpLoad1 is the icon whose image reflects the network state.
	 */
	public View upLoad;
	public View ivUpLoad;
	public ImageView ivUpLoad1;
	/**
	 * The TimerTask runs on the Timer's own thread, so it posts message codes here to change views
	 * on the UI thread. This handler is created while the activity is constructed, so it is bound
	 * to the main looper. Codes 0 and 1 hide and show the pending marker, 3 and 5 set the first
	 * upload icon, and 4 sets the second; code 2 is never sent.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ivUpLoad.setVisibility(View.GONE);
				break;
			case 1:
				ivUpLoad.setVisibility(View.VISIBLE);
				break;
			case 3:
				ivUpLoad1.setImageResource(R.drawable.upload_list1);
				break;
			case 4:
				ivUpLoad1.setImageResource(R.drawable.upload_list2);
				break;
			case 5:
				ivUpLoad1.setImageResource(R.drawable.upload_list1);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Footer row under the list. upLoading is its spinner state and finish_load is its end-of-list
	 * state; the two are toggled so that only one is visible at a time.
	 */
	public View pullUpfooterView;
	public View upLoading;
	public View finish_load;
	/**
	 * Upload sync singleton. This activity registers itself in onResume to be told when a batch
	 * finishes.
	 */
	public SyncManager sm;
	/**
	 * Built in publish for the non-wifi prompt; the negative button dismisses it through this
	 * field.
	 */
	public AlertDialog alert = null;
	public android.app.AlertDialog.Builder builder = null;

	public void back(View view) {
		finish();
	}

	/**
	 * Must run after setContentView and before initView, which uses every field looked up here.
	 */
	private void findViews() {
		cook_list = (PullToRefreshListView) findViewById(R.id.cook_list);
		llError = (LinearLayout) findViewById(R.id.webview_error);
		no_cooklist = (LinearLayout) findViewById(R.id.no_cooklist);
		rlGetting = (RelativeLayout)findViewById(R.id.is_getting);
		rlPublish = (RelativeLayout)findViewById(R.id.container_publish);
		ivUpLoad = findViewById(R.id.ivUpLoad);
		upLoad = findViewById(R.id.upLoad);
		ivUpLoad1 = (ImageView) findViewById(R.id.ivUpLoad1);
	}

	/**
	 * Schedules a new poll on the shared timer. onPause cancels the previous task, so each resume
	 * starts a single fresh poll.
	 */
	private void getUploadTimer() {
		uploadTask = new TimerTask() {
			@Override
			public void run() {
				// Nothing is posted while there is no user or user id, so the icons keep their
				// last state.
				if (getUserInfo() != null && getUserInfo().getUserId() != null) {
					// Number of upload batches still stored for this user; this is read from the
					// DAO on the timer thread.
					int size = uploadBatchDao.getListUpLoadBatchs(getUserInfo().getUserId()).size();
					if (netState) {
						// 有网络的上传状态
						handler.sendEmptyMessage(3);
						if (size > 0) {
							handler.sendEmptyMessage(1);
						}else {
							handler.sendEmptyMessage(0);
						}
					} else if (size > 0) {
						handler.sendEmptyMessage(4);
					} else {
						handler.sendEmptyMessage(5);
					}
				}
			}
		};
		// The first run is after one second, then it repeats every second until the task or the
		// timer is cancelled.
		timer.schedule(uploadTask, 1000, 1000);
	}

	/**
	 * Shows the teacher-only controls, builds the list, its footer and its listeners, and then
	 * starts the first load with the loading overlay.
	 */
	private void initView() {
		// Only teachers get the publish and upload entries; for anyone else they keep the
		// visibility set in the layout.
		if (getUserInfo() != null) {
			if (getUserInfo().isTeacher()) {
				rlPublish.setVisibility(View.VISIBLE);
				upLoad.setVisibility(View.VISIBLE);
			}
		}
		
		
		rlPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});

		upLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the upload transmission screen, reusing the same request code as
				// publishing.
				Intent intent = new Intent(CookbookActivity.this,
						TransmissionActivity.class);
				startActivityForResult(intent, REQUEST_CODE_PUBLISH);
			}
		});

		// The same list instance is handed to CookAdapter below. Every later clear, addAll and
		// remove on cooks is what the adapter renders after notifyDataSetChanged.
		cooks = new ArrayList<CookBook2>();
		listView = cook_list.getRefreshableView();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// Only pulling down from the top refreshes; paging is driven by the scroll listener
		// instead.
		cook_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		this.pullUpfooterView = LayoutInflater.from(this).inflate(
				R.layout.xlistview_footer, null);
		this.finish_load = pullUpfooterView.findViewById(R.id.finish_load);
		this.upLoading = pullUpfooterView
				.findViewById(R.id.xlistview_footer_content);
		// The footer is added before setAdapter below, which older ListView versions require.
		// Passing false makes the footer row not selectable.
		listView.addFooterView(pullUpfooterView, null, false);
		// Stays hidden until a page fetch starts.
		pullUpfooterView.setVisibility(View.GONE);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging starts only after a fling or drag settles.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 最后一条可见
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// Both the last visible position and the count include the footer row, so
						// this triggers once the footer scrolls into view.
						if (canLoadMore) {
							pullUpfooterView.setVisibility(View.VISIBLE);
							finish_load.setVisibility(View.GONE);
							upLoading.setVisibility(View.VISIBLE);
							// A new task is made each time because an AsyncTask instance can run
							// only once. The RUNNING check keeps a second page request from
							// starting while one is still in flight.
							if (getMoreCooksTask == null) {
								getMoreCooksTask = new GetMoreCooksTask();
								getMoreCooksTask
										.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												new String[0]);
							} else {
								if (getMoreCooksTask.getStatus() != AsyncTask.Status.RUNNING) {
									getMoreCooksTask = new GetMoreCooksTask();
									getMoreCooksTask
											.executeOnExecutor(
													AsyncTask.THREAD_POOL_EXECUTOR,
													new String[0]);
								}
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

		// 下拉刷新
		cook_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A refresh skips the loading overlay, because the pull header already
						// shows progress.
						getCooksTask = new GetCooksTask(false);
						getCooksTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					}
				});
		adapter = new CookAdapter(this, cooks);
		cook_list.setAdapter(adapter);
		// The first load shows the loading overlay.
		getCooksTask = new GetCooksTask(true);
		getCooksTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	/**
	 * Sends a like (flag 1) or an unlike (any other flag) for one entry. On the expected result
	 * code it updates the local like list and count so the row changes without reloading.
	 */
	public class LikeTask extends AsyncTask<String, Object, Result> {
		public String cookId;
		public int likeFlag;
		public int position;

		public LikeTask(String cookId, int likeFlag, int position) {
			this.cookId = cookId;
			this.likeFlag = likeFlag;
			this.position = position;
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				Result rt = ApiClient.likeCook(getApp(), cookId, likeFlag);
				return rt;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			// A null result, or any other result code, only shows the network-error toast, so the
			// local data stays as it was.
			if (result != null && result.getCode().equals("16004")) {
				// The entry is found again by its id, as the list may have changed since the tap.
				position = -1;
				for (int i = 0; i < cooks.size(); i++) {
					if (cooks.get(i).getCookId().equals(cookId)) {
						position = i;
					}
				}
				if (position < 0) {
					return;
				}
				int num = cooks.get(position).getLikeCount();
				// Liking appends the current user's id and name and raises the count by one.
				// Unliking removes the entries whose like id matches the user and lowers the count
				// by one.
				if (likeFlag == 1) {
					LikeInfo li = new LikeInfo();
					li.setId(getUserInfo().getUserId());
					li.setName(getUserInfo().getName());
					cooks.get(position).getLikeInfos().add(li);
					cooks.get(position).setLikeCount(num + 1);
				} else {
					for (int i = 0; i < cooks.get(position).getLikeInfos()
							.size(); i++) {
						if (cooks.get(position).getLikeInfos().get(i)
								.getLikeId().equals(getUserInfo().getUserId())) {
							cooks.get(position).getLikeInfos().remove(i);
						}
					}
					cooks.get(position).setLikeCount(num - 1);
				}
				adapter.notifyDataSetChanged();

				// Ends any pull-refresh animation that is still showing while the like request
				// ran.
				cook_list.onRefreshComplete();
			} else {
				Toast.makeText(CookbookActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Deletes one entry on the server. On the matching result code it drops every local entry with
	 * that id and refreshes the list; otherwise it only shows the network-error toast.
	 */
	public class DeleteCookTask extends AsyncTask<String, Object, Result> {
		public String cookId;

		public DeleteCookTask(String cookId) {
			this.cookId = cookId;
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				Result rt = ApiClient.deleteCook(getApp(), cookId);
				return rt;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			if (null != result && result.getCode().equals("38005")) {
				Toast.makeText(CookbookActivity.this, "删除成功", Toast.LENGTH_SHORT)
						.show();
				for (int i = 0; i < cooks.size(); i++) {
					if (cooks.get(i).getCookId().equals(cookId)) {
						cooks.remove(i);
					}
				}
				adapter.notifyDataSetChanged();
				cook_list.onRefreshComplete();
			} else {
				Toast.makeText(CookbookActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 删除菜谱
	 */
	private void deleteCook(final String cookId) {
		// This local builder shadows the builder field. The delete request starts only from the
		// positive button; the negative button just closes the dialog.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				CookbookActivity.this);
		builder.setMessage("确认删除本条食谱?");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DeleteCookTask deleteCookTask = new DeleteCookTask(cookId);
						deleteCookTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Binds each entry to a recycled row. It also owns the per-row action popup, which is rebuilt
	 * on every tap of the row's more button.
	 */
	public class CookAdapter extends BaseAdapter {
		public Context mContext;
		public List<CookBook2> mCooks;
		/**
		 * Reassigned on every getView call, so it refers to the grid adapter of the row bound most
		 * recently.
		 */
		public ImagesGridAdapter imgAdapter;
		/**
		 * The popup most recently built by initPopupWindow; the more-button handler shows it right
		 * after building it.
		 */
		public PopupWindow popupWindow;
		public int mShowMorePopupWindowWidth;
		public int mShowMorePopupWindowHeight;

		public CookAdapter(Context context, List<CookBook2> cooks) {
			this.mContext = context;
			this.mCooks = cooks;
		}

		/**
		 * The field is cleared first, so every call goes on to initPopupWindow, which replaces the
		 * previous popup.
		 */
		private void getPopupWindow(View v, CookBook2 cook, int position) {
			popupWindow = null;
			if (null != popupWindow) {
				popupWindow.dismiss();
				return;
			} else {
				initPopupWindow(v, cook, position);
			}
		}

		/**
		 * Builds the action popup for one entry. The popup sizes itself to its content and is
		 * measured up front, so that getView can place it to the left of the button.
		 */
		public void initPopupWindow(View v, final CookBook2 cook,
				final int position) {
			LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
			View popupWindow_view = mLayoutInflater.inflate(
					R.layout.pop_cooks, null);
			LinearLayout ivLike = (LinearLayout) popupWindow_view
					.findViewById(R.id.ivLike);
			LinearLayout ivDelete = (LinearLayout) popupWindow_view
					.findViewById(R.id.ivDelete);
			LinearLayout ivParentLike = (LinearLayout) popupWindow_view
					.findViewById(R.id.ivParentLike);
			LinearLayout ivCancel = (LinearLayout) popupWindow_view
					.findViewById(R.id.ivCancel);
			LinearLayout ivParentCancel = (LinearLayout) popupWindow_view
					.findViewById(R.id.ivParentCancel);
			LinearLayout llParent = (LinearLayout) popupWindow_view
					.findViewById(R.id.llParent);
			LinearLayout llTeacher = (LinearLayout) popupWindow_view
					.findViewById(R.id.llTeacher);
			popupWindow = new PopupWindow(popupWindow_view,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// The publisher of the entry gets the teacher layout, which holds delete; everyone
			// else gets the parent layout. Both layouts carry their own like and cancel buttons.
			if (getUserInfo().getUserId().equals(cook.getPublishId())) {
				llTeacher.setVisibility(View.VISIBLE);
				llParent.setVisibility(View.GONE);
			} else {
				llTeacher.setVisibility(View.GONE);
				llParent.setVisibility(View.VISIBLE);
			}

			// All popup views are fresh, but the like button is made visible explicitly before the
			// loop below may switch to cancel.
			ivLike.setVisibility(View.VISIBLE);
			ivCancel.setVisibility(View.GONE);
			ivParentLike.setVisibility(View.VISIBLE);
			ivParentCancel.setVisibility(View.GONE);

			// If any like on the entry has the current user's id, the cancel buttons replace the
			// like buttons in both layouts.
			for (int i = 0; i < cook.getLikeInfos().size(); i++) {
				if (cook.getLikeInfos().get(i).getLikeId()
						.equals(getUserInfo().getUserId())) {
					ivLike.setVisibility(View.GONE);
					ivCancel.setVisibility(View.VISIBLE);
					ivParentLike.setVisibility(View.GONE);
					ivParentCancel.setVisibility(View.VISIBLE);
				}
			}

			// Measuring with UNSPECIFIED gives the natural content size before the popup is shown;
			// getView uses this size to place the popup.
			popupWindow_view.measure(View.MeasureSpec.UNSPECIFIED,
					View.MeasureSpec.UNSPECIFIED);
			mShowMorePopupWindowWidth = popupWindow_view.getMeasuredWidth();
			mShowMorePopupWindowHeight = popupWindow_view.getMeasuredHeight();
			popupWindow.setAnimationStyle(R.style.AnimationFadeTwo);
			// Any touch that reaches the popup's root dismisses it. Returning false leaves the
			// event unconsumed.
			popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					return false;
				}
			});

			// Both like buttons send flag 1 and both cancel buttons send flag 0. The position is
			// passed along, but LikeTask looks the entry up again by id.
			ivLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popupWindow.dismiss();
					LikeTask likeTask = new LikeTask(cook.getCookId(), 1,
							position);
					likeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[0]);
				}
			});

			ivParentLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popupWindow.dismiss();
					LikeTask likeTask = new LikeTask(cook.getCookId(), 1,
							position);
					likeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[0]);
				}
			});

			ivCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popupWindow.dismiss();
					LikeTask likeTask = new LikeTask(cook.getCookId(), 0,
							position);
					likeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[0]);
				}
			});

			ivParentCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popupWindow.dismiss();
					LikeTask likeTask = new LikeTask(cook.getCookId(), 0,
							position);
					likeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[0]);
				}
			});

			// Shows the confirmation dialog and then closes the popup; the actual deletion waits
			// for the dialog's positive button.
			ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					deleteCook(cook.getCookId());
					popupWindow.dismiss();
				}
			});
		}

		@Override
		public int getCount() {
			return mCooks.size();
		}

		@Override
		public Object getItem(int position) {
			return mCooks.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just the positions, so they change whenever an entry is removed or
			// inserted above.
			return position;
		}

		@Override
		@SuppressLint("SimpleDateFormat")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A row is inflated and its views are looked up only when no recycled view is offered;
			// otherwise the Holder stored in the tag is reused.
			Holder holder = null;
			View view = null;
			if (convertView == null) {
				holder = new Holder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.grid_item_cook, null);
				Holder.setWeekDayLayout(holder, (RelativeLayout) view
						.findViewById(R.id.rlWeekDay));
				Holder.setDateText(holder, (TextView) view.findViewById(R.id.tvDate));
				Holder.setWeekText(holder, (TextView) view.findViewById(R.id.tvWeek));
				Holder.setBreakfastText(holder, (TextView) view
						.findViewById(R.id.ivBreakfast));
				Holder.setMorningText(holder, (TextView) view
						.findViewById(R.id.ivMorning));
				Holder.setLunchText(holder, (TextView) view.findViewById(R.id.ivLunch));
				Holder.setNoonText(holder, (TextView) view.findViewById(R.id.ivNoon));
				Holder.setDinnerText(holder, (TextView) view.findViewById(R.id.ivDinner));
				Holder.setContentText(holder, (TextView) view
						.findViewById(R.id.tvContent));
				Holder.setPublishTimeText(holder, (TextView) view
						.findViewById(R.id.tvPublishTime));
				Holder.setMoreButton(holder, (ImageView) view.findViewById(R.id.ivButton));
				Holder.setPhotosGrid(holder, (GridView) view
						.findViewById(R.id.gvCookPhotos));
				Holder.setLikeLayout(holder, (LinearLayout) view
						.findViewById(R.id.ll_like));
				Holder.setLikeNameText(holder, (TextView) view
						.findViewById(R.id.like_name));
				Holder.setWeekDayText(holder, (TextView) view.findViewById(R.id.tvWeekDay));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (Holder) view.getTag();
			}

			// Every field below is rewritten on each bind, because a recycled row still carries
			// the previous entry's state.
			final CookBook2 cook = mCooks.get(position);
			String timeStr = cook.getCtime();
			// ctime is expected as "yyyy-MM-dd HH:mm:ss". If parsing fails, cDate stays null, and
			// later the calendar keeps the current time and the publish date is left blank.
			SimpleDateFormat formatter3 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date cDate = null;
			try {
				cDate = formatter3.parse(timeStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			String week_of_year = "";
			Calendar calendar = Calendar.getInstance();
			if (cDate != null) {
				calendar.setTime(cDate);
			}
			// WEEK_OF_MONTH is 1 to 6 depending on the date and the locale's first day of the
			// week. Any other value leaves the label empty.
			int week = calendar.get(Calendar.WEEK_OF_MONTH);
			switch (week) {
			case 1:
				week_of_year = "第一周";
				break;
			case 2:
				week_of_year = "第二周";
				break;
			case 3:
				week_of_year = "第三周";
				break;
			case 4:
				week_of_year = "第四周";
				break;
			case 5:
				week_of_year = "第五周";
				break;
			case 6:
				week_of_year = "第六周";
				break;
			}
			
			// The week field picks the badge drawables, the text color and the label: 0 is the
			// whole week, and 1 to 7 are Monday to Sunday. Any other value keeps whatever the
			// recycled row showed before.
			if(cook.getWeek()==0){
				Holder.getWeekDayLayout(holder).setBackgroundResource(R.drawable.icon_week);
				Holder.getWeekDayText(holder).setBackgroundResource(R.drawable.icon_week3);
				Holder.getWeekText(holder).setTextColor(getResources().getColor(R.color.week));
				Holder.getDateText(holder).setTextColor(getResources().getColor(R.color.week));
				Holder.getWeekDayText(holder).setText("全周");
			}else if(cook.getWeek()==1){
				Holder.getWeekDayLayout(holder).setBackgroundResource(R.drawable.icon_mon);
				Holder.getWeekDayText(holder).setBackgroundResource(R.drawable.icon_mon3);
				Holder.getWeekText(holder).setTextColor(getResources().getColor(R.color.mon));
				Holder.getDateText(holder).setTextColor(getResources().getColor(R.color.mon));
				Holder.getWeekDayText(holder).setText("周一");
			}else if(cook.getWeek()==2){
				Holder.getWeekDayLayout(holder).setBackgroundResource(R.drawable.icon_tue);
				Holder.getWeekDayText(holder).setBackgroundResource(R.drawable.icon_tue3);
				Holder.getWeekText(holder).setTextColor(getResources().getColor(R.color.tue));
				Holder.getDateText(holder).setTextColor(getResources().getColor(R.color.tue));
				Holder.getWeekDayText(holder).setText("周二");
			}else if(cook.getWeek()==3){
				Holder.getWeekDayLayout(holder).setBackgroundResource(R.drawable.icon_wed);
				Holder.getWeekDayText(holder).setBackgroundResource(R.drawable.icon_wed3);
				Holder.getWeekText(holder).setTextColor(getResources().getColor(R.color.wed));
				Holder.getDateText(holder).setTextColor(getResources().getColor(R.color.wed));
				Holder.getWeekDayText(holder).setText("周三");
			}else if(cook.getWeek()==4){
				Holder.getWeekDayLayout(holder).setBackgroundResource(R.drawable.icon_thu);
				Holder.getWeekDayText(holder).setBackgroundResource(R.drawable.icon_thu3);
				Holder.getWeekText(holder).setTextColor(getResources().getColor(R.color.thu));
				Holder.getDateText(holder).setTextColor(getResources().getColor(R.color.thu));
				Holder.getWeekDayText(holder).setText("周四");
			}else if(cook.getWeek()==5){
				Holder.getWeekDayLayout(holder).setBackgroundResource(R.drawable.icon_fri);
				Holder.getWeekDayText(holder).setBackgroundResource(R.drawable.icon_fri3);
				Holder.getWeekText(holder).setTextColor(getResources().getColor(R.color.fri));
				Holder.getDateText(holder).setTextColor(getResources().getColor(R.color.fri));
				Holder.getWeekDayText(holder).setText("周五");
			}else if(cook.getWeek()==6){
				Holder.getWeekDayLayout(holder).setBackgroundResource(R.drawable.icon_sat);
				Holder.getWeekDayText(holder).setBackgroundResource(R.drawable.icon_sat3);
				Holder.getWeekText(holder).setTextColor(getResources().getColor(R.color.sat));
				Holder.getDateText(holder).setTextColor(getResources().getColor(R.color.sat));
				Holder.getWeekDayText(holder).setText("周六");
			}else if(cook.getWeek()==7){
				Holder.getWeekDayLayout(holder).setBackgroundResource(R.drawable.icon_sun);
				Holder.getWeekDayText(holder).setBackgroundResource(R.drawable.icon_sun3);
				Holder.getWeekText(holder).setTextColor(getResources().getColor(R.color.sun));
				Holder.getDateText(holder).setTextColor(getResources().getColor(R.color.sun));
				Holder.getWeekDayText(holder).setText("周日");
			}
			
			Holder.getWeekText(holder).setText(week_of_year);
			
			// An mtime without "~" is shown as it is. With "A~B" it is shown as A, a "~" line,
			// then B on three lines; any text after a second "~" is not shown.
			String[] mtime = cook.getMtime().split("~");
			if(mtime.length==1){
				// 设置日期、时间
				Holder.getDateText(holder).setText(cook.getMtime());
			}else{
				// 设置日期、时间
				Holder.getDateText(holder).setText(mtime[0]+"\n~\n"+mtime[1]);
			}
			// Each meal slot is shown when its digit appears anywhere in the type string. For
			// example, "1,3" shows breakfast and dinner and hides morning, lunch and noon snack.
			String type = cook.getType();

			if (type.contains("1")) {
				Holder.getBreakfastText(holder).setVisibility(View.VISIBLE);
			} else {
				Holder.getBreakfastText(holder).setVisibility(View.GONE);
			}
			if (type.contains("2")) {
				Holder.getLunchText(holder).setVisibility(View.VISIBLE);
			} else {
				Holder.getLunchText(holder).setVisibility(View.GONE);
			}
			if (type.contains("3")) {
				Holder.getDinnerText(holder).setVisibility(View.VISIBLE);
			} else {
				Holder.getDinnerText(holder).setVisibility(View.GONE);
			}
			if (type.contains("4")) {
				Holder.getMorningText(holder).setVisibility(View.VISIBLE);
			} else {
				Holder.getMorningText(holder).setVisibility(View.GONE);
			}
			if (type.contains("5")) {
				Holder.getNoonText(holder).setVisibility(View.VISIBLE);
			} else {
				Holder.getNoonText(holder).setVisibility(View.GONE);
			}

			if (null != cook.getContent()) {
				Spannable span = SmileUtils.getSmiledText(mContext,
						cook.getContent());
				Holder.getContentText(holder).setText(span);
			}

			// The publish label uses the parsed ctime in "yyyy.MM.dd" form, followed by the
			// publish suffix.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
			String publishDate = cDate != null ? formatter.format(cDate) : "";
			Holder.getPublishTimeText(holder).setText(publishDate + " 发布");
			// A new grid adapter is created for each bind, so recycled rows never keep the image
			// list of an earlier entry.
			imgAdapter = new ImagesGridAdapter(mContext, cook.getCookImages());
			Holder.getPhotosGrid(holder).setAdapter(imgAdapter);
			// Opens the full-screen viewer at the tapped image's index within this entry's images.
			Holder.getPhotosGrid(holder).setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							startImagePagerActivity(position,
									cook.getCookImages());
						}
					});
			
			final Holder viewHolder = holder;
			// The expanded or collapsed state of the liker names is kept on the entry itself, so
			// each tap alternates between unlimited lines and three lines.
			Holder.getLikeNameText(holder).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(cook.isState()){
						Holder.getLikeNameText(viewHolder).setMaxLines(Integer.MAX_VALUE);
						cook.setState(false);
					}else{
						Holder.getLikeNameText(viewHolder).setMaxLines(3);
						cook.setState(true);
					}
				}
			});
			// 设置用户赞
			if (cook.getLikeCount() > 0) {
				Holder.getLikeLayout(holder).setVisibility(View.VISIBLE);
				// Liker names are joined with commas and no trailing comma. For example, names A
				// and B with a count of 2 give "A,B" in the accent color, followed by "2" and the
				// liked suffix.
				StringBuffer like = new StringBuffer();
				for (int i = 0; i < cook.getLikeInfos().size(); i++) {
					if (i == cook.getLikeInfos().size() - 1) {
						like.append(cook.getLikeInfos().get(i).getName());
					} else {
						like.append(cook.getLikeInfos().get(i).getName() + ",");
					}
				}
				// Names are inserted into HTML unescaped, and the count comes from likeCount, not
				// from the size of the list.
				String sHtml = String.format("<font color='#4DD0C8'>%s</font> "
						+ cook.getLikeCount() + "人点赞", like.toString());
				Holder.getLikeNameText(holder).setText(Html.fromHtml(sHtml));
			} else {
				Holder.getLikeLayout(holder).setVisibility(View.GONE);
			}
			// The popup is built first so that its measured size is known before showAsDropDown.
			Holder.getMoreButton(holder).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getPopupWindow(v, cook, position);
							// The x offset shifts the popup left by its own width, and the y
							// offset centres it vertically on the button. For example, a 200x60
							// popup on a 40-pixel button gets x = -200 and y = -(60 + 40) / 2 =
							// -50.
							int height = v.getHeight();
							popupWindow
									.showAsDropDown(v,
											-mShowMorePopupWindowWidth,
											-(mShowMorePopupWindowHeight + height) / 2);
						}
					});
			return view;
		}

		private void startImagePagerActivity(int position,
				ArrayList<ImageInfo> cookImages) {
			// Passes the image list, the tapped index and a "cook" source tag to ShowImage3 under
			// the keys it reads.
			Intent intent = new Intent(mContext, ShowImage3.class);
			intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES",
					cookImages);
			intent.putExtra("from", "cook");
			intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
			mContext.startActivity(intent);
		}


	}

	/**
	 * Caches the row views found once per inflated row. The static setters store a view into a
	 * holder and return it, and the getters read it back.
	 */
	public static class Holder {
		
		public RelativeLayout weekDayLayout;
		public TextView dateText;
		public TextView weekText;
		public TextView breakfastText;
		public TextView morningText;
		public TextView lunchText;
		public TextView noonText;
		public TextView dinnerText;
		public TextView contentText;
		public TextView publishTimeText;
		public ImageView moreButton;
		public GridView photosGrid;
		public LinearLayout likeLayout;
		public TextView likeNameText;
		public TextView weekDayText;
		
		public static TextView getLikeNameText(Holder holder) {
			return holder.likeNameText;
		}
		public static TextView setLikeNameText(Holder holder, TextView likeNameText) {
			holder.likeNameText = likeNameText;
			return likeNameText;
		}
		
		public static TextView getWeekDayText(Holder holder) {
			return holder.weekDayText;
		}
		public static TextView setWeekDayText(Holder holder, TextView weekDayText) {
			holder.weekDayText = weekDayText;
			return weekDayText;
		}
		
		public static RelativeLayout getWeekDayLayout(Holder holder) {
			return holder.weekDayLayout;
		}
		public static RelativeLayout setWeekDayLayout(Holder holder, RelativeLayout weekDayLayout) {
			holder.weekDayLayout = weekDayLayout;
			return weekDayLayout;
		}
		public static TextView getDateText(Holder holder) {
			return holder.dateText;
		}
		public static TextView setDateText(Holder holder, TextView dateText) {
			holder.dateText = dateText;
			return dateText;
		}
		public static TextView getWeekText(Holder holder) {
			return holder.weekText;
		}
		public static TextView setWeekText(Holder holder, TextView weekText) {
			holder.weekText = weekText;
			return weekText;
		}
		public static TextView getBreakfastText(Holder holder) {
			return holder.breakfastText;
		}
		public static TextView setBreakfastText(Holder holder, TextView breakfastText) {
			holder.breakfastText = breakfastText;
			return breakfastText;
		}
		public static TextView getMorningText(Holder holder) {
			return holder.morningText;
		}
		public static TextView setMorningText(Holder holder, TextView morningText) {
			holder.morningText = morningText;
			return morningText;
		}
		public static TextView getLunchText(Holder holder) {
			return holder.lunchText;
		}
		public static TextView setLunchText(Holder holder, TextView lunchText) {
			holder.lunchText = lunchText;
			return lunchText;
		}
		public static TextView getNoonText(Holder holder) {
			return holder.noonText;
		}
		public static TextView setNoonText(Holder holder, TextView noonText) {
			holder.noonText = noonText;
			return noonText;
		}
		public static TextView getDinnerText(Holder holder) {
			return holder.dinnerText;
		}
		public static TextView setDinnerText(Holder holder, TextView dinnerText) {
			holder.dinnerText = dinnerText;
			return dinnerText;
		}
		public static TextView getContentText(Holder holder) {
			return holder.contentText;
		}
		public static TextView setContentText(Holder holder, TextView contentText) {
			holder.contentText = contentText;
			return contentText;
		}
		public static TextView getPublishTimeText(Holder holder) {
			return holder.publishTimeText;
		}
		public static TextView setPublishTimeText(Holder holder, TextView publishTimeText) {
			holder.publishTimeText = publishTimeText;
			return publishTimeText;
		}
		public static ImageView getMoreButton(Holder holder) {
			return holder.moreButton;
		}
		public static ImageView setMoreButton(Holder holder, ImageView moreButton) {
			holder.moreButton = moreButton;
			return moreButton;
		}
		public static GridView getPhotosGrid(Holder holder) {
			return holder.photosGrid;
		}
		public static GridView setPhotosGrid(Holder holder, GridView photosGrid) {
			holder.photosGrid = photosGrid;
			return photosGrid;
		}
		public static LinearLayout getLikeLayout(Holder holder) {
			return holder.likeLayout;
		}
		public static LinearLayout setLikeLayout(Holder holder, LinearLayout likeLayout) {
			holder.likeLayout = likeLayout;
			return likeLayout;
		}
	}

	/**
	 * Grid of thumbnails for one entry's images. It reloads an image only when a recycled cell is
	 * bound to a different URL.
	 */
	public class ImagesGridAdapter extends BaseAdapter {
		public Context mContext;
		public List<ImageInfo> mImages;

		public ImagesGridAdapter(Context context, List<ImageInfo> images) {
			this.mContext = context;
			this.mImages = images;
		}

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			// This returns the position itself, not the ImageInfo, and every item id is 0.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inside this adapter, Holder means the nested class below, not the row holder of
			// CookAdapter.
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_grow_grid_item_img, null);
				holder = new Holder();
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			String url = mImages.get(position).getThumbUrl();
			// 地址变化时才重新加载图片
			if (holder.loadedUrl == null || !holder.loadedUrl.equals(url)) {
				// URLs that fail isValidUrl are never passed to ImageLoader, but they are still
				// recorded, so the same invalid URL is not checked again on later binds of this
				// cell.
				if (URLUtil.isValidUrl(url)) {
					ImageLoader.getInstance().displayImage(url,
							holder.iconView, MibabyApplication.defaultOptions);
				}
				holder.loadedUrl = url;
			}

			return convertView;
		}

		/**
		 * This only swaps the backing list; the grid shows the new images after
		 * notifyDataSetChanged is called.
		 */
		public void setImages(ArrayList<ImageInfo> images) {
			mImages = images;
		}

		/**
		 * loadedUrl remembers which URL this cell last handled; null means the cell has not been
		 * bound yet.
		 */
		public class Holder {
			public ImageView iconView;
			public String loadedUrl;
		}
	}

	/**
	 * Reloads page 1 and replaces cooks with it. showLoading decides whether the full-screen
	 * loading overlay appears while the request runs.
	 */
	public class GetCooksTask extends AsyncTask<String, Object, Result> {
		public boolean showLoading;

		public GetCooksTask(boolean isShowLoading) {
			this.showLoading = isShowLoading;
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				// page is always 1 here, because onPreExecute resets it on the UI thread before
				// this background work starts.
				Result rt = ApiClient.getCookList(getApp(), page);
				return rt;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Three outcomes: the expected code with a parseable array replaces the list; a parse
			// failure or any other code clears the list and shows the error view; a null result or
			// null entity shows the error view and leaves the current list in place.
			if (null != result&&null != result.entity) {
				if (result.getCode().equals("38006")) {
					try {
						rlGetting.setVisibility(View.GONE);
						llError.setVisibility(View.GONE);
						cooks.clear();
						JSONArray array = (JSONArray) result.entity;
						cooks.addAll(CookBook2.parse(array));
						// An empty first page hides the list and shows the empty-state layout.
						if(cooks.size()>0){
							listView.setVisibility(View.VISIBLE);
							no_cooklist.setVisibility(View.GONE);
						}else{
							listView.setVisibility(View.GONE);
							no_cooklist.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						cooks.clear();
						adapter.notifyDataSetChanged();
						setErrorView();
					}
				} else {
					cooks.clear();
					adapter.notifyDataSetChanged();
					setErrorView();
				}
			} else {
				setErrorView();
			}

			// Runs on every outcome, so the pull-to-refresh header never stays stuck open.
			cook_list.onRefreshComplete();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// A full reload re-enables paging from page 1 before the request starts.
			canLoadMore = true;
			page = 1;
			// Pull refresh, the reload button and upload completion pass false, so only the first
			// load covers the list with the overlay.
			if (showLoading) {
				rlGetting.setVisibility(View.VISIBLE);
				llError.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Hides the list and the overlay and shows the error panel. Its reload button starts a full
	 * reload without the overlay and is rebound each time this runs.
	 */
	private void setErrorView() {
		listView.setVisibility(View.GONE);
		rlGetting.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
		llError.findViewById(R.id.btn_reload).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getCooksTask = new GetCooksTask(false);
						getCooksTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					}
				});
	}

	/**
	 * Fetches the page after the current one and appends it to cooks. An empty or failed page
	 * turns paging off and switches the footer to its end-of-list state.
	 */
	public class GetMoreCooksTask extends AsyncTask<String, Object, Result> {

		@Override
		public Result doInBackground(String... params) {
			try {
				// This reads page without changing it; page is advanced only in onPostExecute,
				// after a non-empty result.
				Result rt = ApiClient.getCookList(getApp(), page + 1);
				return rt;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (null != result&&null != result.entity) {
				if (result.getCode().equals("38006")) {
					try {
						JSONArray array = (JSONArray) result.entity;
						if (array.length() > 0) {
							// For example, after the first load page is 1, this request asks for
							// 2, and page becomes 2 only if entries came back.
							page++;
							cooks.addAll(CookBook2.parse(array));
							adapter.notifyDataSetChanged();
							canLoadMore = true;
							finish_load.setVisibility(View.GONE);
							upLoading.setVisibility(View.VISIBLE);
							// The footer is hidden again after a successful append, until the next
							// scroll to the bottom.
							pullUpfooterView.setVisibility(View.GONE);
						} else {
							// An empty page marks the end: paging stops and the footer shows its
							// finished state.
							canLoadMore = false;
							finish_load.setVisibility(View.VISIBLE);
							upLoading.setVisibility(View.GONE);
							pullUpfooterView.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						// A parse failure is only logged, so canLoadMore and the footer stay as
						// they were set when paging began.
						e.printStackTrace();
					}
				} else {
					// A failed page also replaces the whole list with the error view, not just the
					// footer.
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
			cook_list.onRefreshComplete();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Opens the screen: sets the layout, reads the current network state, and creates the timer
	 * and the upload DAO before findViews and initView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cookbook);

		// With no active network, netState keeps its default of false.
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager.getActiveNetworkInfo() != null) {
			netState = manager.getActiveNetworkInfo().isAvailable();
		}
		// The timer must exist before onResume calls getUploadTimer, which schedules on it.
		timer = new Timer();
		uploadBatchDao = new UploadBatchDao(getApp());
		sm = SyncManager.getInstance();
		findViews();
		initView();
	}

	/**
	 * Opens the publish screen, asking for confirmation first on network types 2 and 3. Any
	 * network type other than 1, 2 or 3 does nothing.
	 */
	public void publish() {

		// 网络类型为2、3（非wifi）时提示用户是否继续，为1（wifi）时直接发布
		if (getApp().getNetworkType() == 2
				|| getApp().getNetworkType() == 3) {
			// The dialog is kept in the alert field so that the negative button can dismiss it.
			alert = null;
			builder = new AlertDialog.Builder(CookbookActivity.this);
			alert = builder
					.setIcon(R.drawable.icon_logo)
					.setTitle("网络状态：")
					.setMessage("当前网络为非wifi网络，是否继续？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									alert.dismiss();
								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											CookbookActivity.this,
											PostCook.class);
									startActivityForResult(intent,
											REQUEST_CODE_PUBLISH);
								}
							}).create();
			alert.show();
		} else if (getApp().getNetworkType() == 1) {
			// On network type 1 the publish screen opens without a prompt.
			Intent intent = new Intent(CookbookActivity.this, PostCook.class);
			startActivityForResult(intent, REQUEST_CODE_PUBLISH);
		}
	}

	/**
	 * Called when connectivity returns. It switches the icon at once instead of waiting for the
	 * next timer tick; the null check covers calls made before findViews.
	 */
	@Override
	public void connectNet() {
		netState = true;
		if (ivUpLoad1 != null) {
			// 连接上网络
			ivUpLoad1.setImageResource(R.drawable.upload_list1);
		}
	}

	/**
	 * Called when connectivity drops. Only when batches are pending for the user does it show the
	 * second icon and hide the pending marker at once.
	 */
	@Override
	public void disconnectNet() {
		netState = false;

		if (ivUpLoad != null && ivUpLoad1 != null) {
			if (uploadBatchDao.getListUpLoadBatchs(getUserInfo().getUserId()).size() > 0) {
				Loger.e("网络连接断开", "网络连接断开");
				// 网络连接断开
				ivUpLoad1.setImageResource(R.drawable.upload_list2);
				ivUpLoad.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Cancelled tasks do not run onPostExecute, so neither task touches views after the activity
	 * is gone. Cancelling the timer stops all of its scheduled tasks.
	 */
	@Override
	public void onDestroy() {
		if (getCooksTask != null) {
			getCooksTask.cancel(true);
		}
		if (getMoreCooksTask != null) {
			getMoreCooksTask.cancel(true);
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	/**
	 * The Timer itself keeps running; only this task is cancelled, and onResume schedules a new
	 * one.
	 */
	@Override
	public void onPause() {
		if(uploadTask!=null){
			uploadTask.cancel();
			uploadTask = null;
		}
		super.onPause();
	}
	/**
	 * Restarts upload polling each time the screen returns to the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getUploadTimer();
		// 注册更新列表事件
		sm.setOnUpFinishedListener(this);
	}
	/**
	 * Upload completion only triggers a full reload without the overlay; all other batch states
	 * are ignored.
	 */
	@Override
	public void finished(String batchId, int batchStatus) {
		// 状态4：上传完成后刷新列表
		if (batchStatus == 4) {
			getCooksTask = new GetCooksTask(false);
			getCooksTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}
	}
}
