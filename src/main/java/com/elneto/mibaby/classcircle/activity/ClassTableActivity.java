/*
 * Shows a paged list of class-table posts loaded through ApiClient, with pull-down refresh of the
 * first page and a footer that loads the next page when scrolling stops at the end. classTables is
 * the one list that the fetch tasks fill and CourseAdapter draws. page and canLoadMore are shared
 * by GetCourseTask and GetMoreCourseTask, so a full reload resets both before any more-page
 * request. Each row has a popup for like, cancel-like and delete, whose tasks change the local
 * list in place instead of reloading it. A one-second TimerTask, started in onResume and cancelled
 * in onPause, counts pending upload batches off the main thread and posts codes to handler, which
 * switches the upload icons.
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
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.asyncupload.activity.TransmissionActivity;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.bean.ClassTable;
import com.elneto.mibaby.common.activity.ShowImage3;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.LikeInfo;
import com.elneto.mibaby.db.UploadBatchDao;
import com.elneto.mibaby.receiver.ConnectionChangeReceiver;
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

/**
 * Listens for network changes through connectNet/disconnectNet and for finished uploads through
 * finished(batchId, type), which can trigger a list reload.
 */
public class ClassTableActivity extends BabyActivity implements
		ConnectionChangeReceiver.OnNetChangeListener, SyncManager.OnUpFinished {

	/**
	 * The same request code is used to launch both the publish screen and the transmission screen.
	 */
	public static final int REQUEST_CODE_PUBLISH = 1;
	public PullToRefreshListView cook_list;
	/**
	 * The same instance is handed to CourseAdapter, so the tasks clear it or add to it and then
	 * call notifyDataSetChanged to redraw; all such changes happen in onPostExecute on the main
	 * thread.
	 */
	public List<ClassTable> classTables;
	public CourseAdapter adapter;
	public GetCourseTask getCourseTask;
	public GetMoreCourseTask getMoreCourseTask;
	public RelativeLayout rlGetting; // 正在获取课程表
	public LinearLayout llError; // 获取失败
	public LinearLayout no_cooklist; // 没有课程表

	public boolean canLoadMore = false; // 是否还能加载更多
	/**
	 * Number of the last page loaded. GetCourseTask resets it to 1, and GetMoreCourseTask raises
	 * it only when a non-empty page arrives.
	 */
	public int page;
	public ListView listView;

	public View finish_load;
	public View pullUpfooterView;
	public View upLoading;
	public RelativeLayout rlPublish;
	public View ivUpLoad;
	public View upLoad;
	/**
	 * Created once in onCreate and cancelled in onDestroy. onPause cancels only uploadTask, so the
	 * same Timer can accept a fresh task on the next onResume.
	 */
	public Timer timer;
	public TimerTask uploadTask;
	public UploadBatchDao uploadBatchDao;
	public SyncManager sm;
	public ImageView ivUpLoad1; // 上传状态图标

	/**
	 * Starts false and stays false when there is no active network at creation. After that it is
	 * written by the network callbacks and read from the timer thread.
	 */
	public boolean netState;
	/**
	 * Runs on the thread that builds the activity, which lets the timer thread change views by
	 * posting message codes instead of touching them directly.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 0 hides and 1 shows the pending-upload marker. 3 and 5 set the first upload icon and
			// 4 sets the second. Other codes are ignored.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_table);
		// getActiveNetworkInfo is checked for null before reading availability, because with no
		// network at all there is nothing to query.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (connectivityManager.getActiveNetworkInfo() != null) {
			netState = connectivityManager.getActiveNetworkInfo().isAvailable();
		}
		timer = new Timer();
		uploadBatchDao = new UploadBatchDao(getApp());
		sm = SyncManager.getInstance();
		// findViews must run before initView, because initView reads the view fields that
		// findViews assigns.
		findViews();
		initView();
	}

	private void findViews() {
		cook_list = (PullToRefreshListView) findViewById(R.id.cook_list);
		llError = (LinearLayout) findViewById(R.id.webview_error);
		no_cooklist = (LinearLayout) findViewById(R.id.no_cooklist);
		rlGetting = (RelativeLayout) findViewById(R.id.is_getting);
		rlPublish = (RelativeLayout) findViewById(R.id.container_publish);
		ivUpLoad = findViewById(R.id.ivUpLoad);
		upLoad = findViewById(R.id.upLoad);
		ivUpLoad1 = (ImageView) findViewById(R.id.ivUpLoad1);
	}

	/**
	 * Polls once per second. Online, it sends code 3 and then 1 or 0 depending on whether batches
	 * are pending, so two pending batches give messages 3 and 1. Offline, it sends 4 if any are
	 * pending and 5 otherwise, and leaves the marker's visibility as it was.
	 */
	private void getUploadTimer() {
		uploadTask = new TimerTask() {

			@Override
			public void run() {
				// No poll happens until a user with an id is available, so every message is
				// skipped while logged out.
				if (null != getUserInfo() && getUserInfo().getUserId() != null) {
					int size = uploadBatchDao.getListUpLoadBatchs(
							getUserInfo().getUserId()).size();
					if (netState) {
						handler.sendEmptyMessage(3);
						if (size > 0) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(0);
						}
					} else {
						if (size > 0) {
							handler.sendEmptyMessage(4);
						} else {
							handler.sendEmptyMessage(5);
						}
					}
				}
			}
		};
		// The first run is 1000 ms after scheduling and it repeats every 1000 ms until onPause
		// cancels the task.
		timer.schedule(uploadTask, 1000, 1000);
	}

	// 初始化控件
	@SuppressLint("InflateParams")
	private void initView() {
		// getUserInfo may be null. The publish and upload entries keep their layout visibility
		// unless the user is a teacher.
		if (getUserInfo() != null && getUserInfo().isTeacher()) {
			rlPublish.setVisibility(View.VISIBLE);
			upLoad.setVisibility(View.VISIBLE);
		}
		rlPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});

		// Opens the upload transmission list, for which initView shows the upLoad entry only to
		// teachers.
		upLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClassTableActivity.this,
						TransmissionActivity.class);
				startActivityForResult(intent, REQUEST_CODE_PUBLISH);
			}
		});

		// The list must exist before the adapter below is built on it.
		classTables = new ArrayList<ClassTable>();
		listView = cook_list.getRefreshableView();
		// Over-scroll is turned off only on API levels that support the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		// 设置下拉刷新
		cook_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullUpfooterView = LayoutInflater.from(ClassTableActivity.this)
				.inflate(R.layout.xlistview_footer, null);
		finish_load = pullUpfooterView.findViewById(R.id.finish_load);
		upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
		// The footer is added as non-selectable and starts hidden. It holds two children, the
		// finished view and the loading view, which the paging code toggles.
		listView.addFooterView(pullUpfooterView, null, false);
		pullUpfooterView.setVisibility(View.GONE);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// This fires only when scrolling stops with the last row visible. getCount
				// includes the footer view, so the last position is the footer even while it is
				// hidden. canLoadMore is true while more pages may still exist.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& canLoadMore) {
					pullUpfooterView.setVisibility(View.VISIBLE);
					finish_load.setVisibility(View.GONE);
					upLoading.setVisibility(View.VISIBLE);
					// An AsyncTask instance can run only once, so a new one is made each time. No
					// new one starts while the previous task is still RUNNING, which keeps the
					// same page from being requested twice.
					if (getMoreCourseTask == null) {
						getMoreCourseTask = new GetMoreCourseTask();
						getMoreCourseTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					} else {
						if (!(getMoreCourseTask.getStatus() == AsyncTask.Status.RUNNING)) {
							getMoreCourseTask = new GetMoreCourseTask();
							getMoreCourseTask.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		cook_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-to-refresh reloads page 1 without the full-screen loading overlay;
						// onRefreshComplete in onPostExecute ends the indicator.
						getCourseTask = new GetCourseTask(false);
						getCourseTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					}
				});

		adapter = new CourseAdapter(ClassTableActivity.this, classTables);
		cook_list.setAdapter(adapter);
		// 第一次进入
		getCourseTask = new GetCourseTask(true);
		getCourseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	/**
	 * 获取失败
	 */
	private void setErrorView() {
		// Hides the list and the overlay and shows the error panel. Each call sets a new reload
		// listener that refetches page 1 without the overlay.
		listView.setVisibility(View.GONE);
		rlGetting.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
		llError.findViewById(R.id.btn_reload).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getCourseTask = new GetCourseTask(false);
						getCourseTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					}
				});
	}

	/**
	 * Builds one row per ClassTable from the shared list. It also holds the popup and its measured
	 * size for the row whose button was tapped last.
	 */
	@SuppressLint("InflateParams")
	public class CourseAdapter extends BaseAdapter {
		public Context mContext;
		public List<ClassTable> mClassTables;

		/**
		 * Caches a row's subviews in the row's tag so a recycled row skips the findViewById calls.
		 */
		public class Holder {
			public RelativeLayout weekDayLayout;
			public TextView date;
			public TextView week;
			public TextView content;
			public TextView publishTime;
			public ImageView button;
			public GridView photoGrid;
			public LinearLayout likeLayout;
			public TextView likeName;
			public TextView weekDay;

			public RelativeLayout getWeekDayLayout() {
				return weekDayLayout;
			}

			public void setWeekDayLayout(RelativeLayout weekDayLayout) {
				this.weekDayLayout = weekDayLayout;
			}

			public TextView getDate() {
				return date;
			}

			public void setDate(TextView date) {
				this.date = date;
			}

			public TextView getWeek() {
				return week;
			}

			public void setWeek(TextView week) {
				this.week = week;
			}

			public TextView getContent() {
				return content;
			}

			public void setContent(TextView content) {
				this.content = content;
			}

			public TextView getPublishTime() {
				return publishTime;
			}

			public void setPublishTime(TextView publishTime) {
				this.publishTime = publishTime;
			}

			public ImageView getButton() {
				return button;
			}

			public void setButton(ImageView button) {
				this.button = button;
			}

			public GridView getPhotoGrid() {
				return photoGrid;
			}

			public void setPhotoGrid(GridView photoGrid) {
				this.photoGrid = photoGrid;
			}

			public LinearLayout getLikeLayout() {
				return likeLayout;
			}

			public void setLikeLayout(LinearLayout likeLayout) {
				this.likeLayout = likeLayout;
			}

			public TextView getLikeName() {
				return likeName;
			}

			public void setLikeName(TextView likeName) {
				this.likeName = likeName;
			}

			public TextView getWeekDay() {
				return weekDay;
			}

			public void setWeekDay(TextView weekDay) {
				this.weekDay = weekDay;
			}

		}

		public CourseAdapter(Context context, List<ClassTable> classTables) {
			mContext = context;
			mClassTables = classTables;
		}

		@Override
		public int getCount() {
			return mClassTables.size();
		}

		@Override
		public Object getItem(int position) {
			return mClassTables.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, so ids change when items are removed.
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			View view;
			// A null convertView means a fresh row is inflated and its holder filled. Otherwise
			// the holder is read back from the recycled view's tag.
			if (convertView == null) {
				holder = new Holder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.grid_item_course, null);
				holder.setWeekDayLayout((RelativeLayout) view
						.findViewById(R.id.rlWeekDay));
				holder.setDate((TextView) view.findViewById(R.id.tvDate));
				holder.setWeek((TextView) view.findViewById(R.id.tvWeek));
				holder.setContent((TextView) view.findViewById(R.id.tvContent));
				holder.setPublishTime((TextView) view
						.findViewById(R.id.tvPublishTime));
				holder.setButton((ImageView) view.findViewById(R.id.ivButton));
				holder.setPhotoGrid((GridView) view
						.findViewById(R.id.gvCookPhotos));
				holder.setLikeLayout((LinearLayout) view
						.findViewById(R.id.ll_like));
				holder.setLikeName((TextView) view.findViewById(R.id.like_name));
				holder.setWeekDay((TextView) view.findViewById(R.id.tvWeekDay));
				view.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
				view = convertView;
			}
			final ClassTable classTable = mClassTables.get(position);

			// ctime is parsed as yyyy-MM-dd HH:mm:ss. If parsing fails, date stays null and the
			// calendar keeps the current time, so the week label uses today while the publish date
			// text becomes empty.
			String time = classTable.getCtime();
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = null;
			try {
				date = format.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar calendar = Calendar.getInstance();
			if (date != null) {
				calendar.setTime(date);
			}
			String week = "";
			// WEEK_OF_MONTH values 1 to 6 pick the matching label, for example 3 gives the
			// third-week label. Any other value leaves the label empty.
			int weekmm = calendar.get(Calendar.WEEK_OF_MONTH);
			switch (weekmm) {
			case 1:
				week = "第一周";
				break;
			case 2:
				week = "第二周";
				break;
			case 3:
				week = "第三周";
				break;
			case 4:
				week = "第四周";
				break;
			case 5:
				week = "第五周";
				break;
			case 6:
				week = "第六周";
				break;
			}
			// getWeek 0 picks the whole-week style and 1 to 7 pick Monday to Sunday, each with its
			// own backgrounds, text colours and label. No other value sets any of these, so a
			// reused row keeps its earlier styling.
			if (classTable.getWeek() == 0) {
				holder.getWeekDayLayout().setBackgroundResource(
						R.drawable.icon_week);
				holder.getWeekDay().setBackgroundResource(R.drawable.icon_week4);
				holder.getWeek().setTextColor(getResources().getColor(R.color.week));
				holder.getDate().setTextColor(getResources().getColor(R.color.week));
				holder.getWeekDay().setText("全周");
			} else if (classTable.getWeek() == 1) {
				holder.getWeekDayLayout().setBackgroundResource(
						R.drawable.icon_mon);
				holder.getWeekDay().setBackgroundResource(R.drawable.icon_mon4);
				holder.getWeek().setTextColor(getResources().getColor(R.color.mon));
				holder.getDate().setTextColor(getResources().getColor(R.color.mon));
				holder.getWeekDay().setText("周一");
			} else if (classTable.getWeek() == 2) {
				holder.getWeekDayLayout().setBackgroundResource(
						R.drawable.icon_tue);
				holder.getWeekDay().setBackgroundResource(R.drawable.icon_tue4);
				holder.getWeek().setTextColor(getResources().getColor(R.color.tue));
				holder.getDate().setTextColor(getResources().getColor(R.color.tue));
				holder.getWeekDay().setText("周二");
			} else if (classTable.getWeek() == 3) {
				holder.getWeekDayLayout().setBackgroundResource(
						R.drawable.icon_wed);
				holder.getWeekDay().setBackgroundResource(R.drawable.icon_wed4);
				holder.getWeek().setTextColor(getResources().getColor(R.color.wed));
				holder.getDate().setTextColor(getResources().getColor(R.color.wed));
				holder.getWeekDay().setText("周三");
			} else if (classTable.getWeek() == 4) {
				holder.getWeekDayLayout().setBackgroundResource(
						R.drawable.icon_thu);
				holder.getWeekDay().setBackgroundResource(R.drawable.icon_thu4);
				holder.getWeek().setTextColor(getResources().getColor(R.color.thu));
				holder.getDate().setTextColor(getResources().getColor(R.color.thu));
				holder.getWeekDay().setText("周四");
			} else if (classTable.getWeek() == 5) {
				holder.getWeekDayLayout().setBackgroundResource(
						R.drawable.icon_fri);
				holder.getWeekDay().setBackgroundResource(R.drawable.icon_fri4);
				holder.getWeek().setTextColor(getResources().getColor(R.color.fri));
				holder.getDate().setTextColor(getResources().getColor(R.color.fri));
				holder.getWeekDay().setText("周五");
			} else if (classTable.getWeek() == 6) {
				holder.getWeekDayLayout().setBackgroundResource(
						R.drawable.icon_sat);
				holder.getWeekDay().setBackgroundResource(R.drawable.icon_sat4);
				holder.getWeek().setTextColor(getResources().getColor(R.color.sat));
				holder.getDate().setTextColor(getResources().getColor(R.color.sat));
				holder.getWeekDay().setText("周六");
			} else if (classTable.getWeek() == 7) {
				holder.getWeekDayLayout().setBackgroundResource(
						R.drawable.icon_sun);
				holder.getWeekDay().setBackgroundResource(R.drawable.icon_sun4);
				holder.getWeek().setTextColor(getResources().getColor(R.color.sun));
				holder.getDate().setTextColor(getResources().getColor(R.color.sun));
				holder.getWeekDay().setText("周日");
			}
			holder.getWeek().setText(week);

			// mTime is split on "~". A single part is shown as it is; otherwise the first two
			// parts are stacked, so "08:00~09:00" becomes "08:00", "~" and "09:00" on three lines.
			String[] dt = classTable.getmTime().split("~");
			if (dt.length == 1) {
				holder.getDate().setText(classTable.getmTime());
			} else {
				holder.getDate().setText(dt[0] + "\n~\n" + dt[1]);
			}
			// The text is converted to a Spannable by SmileUtils before display. A null content
			// sets nothing, so a reused row keeps its previous text.
			if (classTable.getContent() != null) {
				Spannable content = SmileUtils.getSmiledText(mContext,
						classTable.getContent());
				holder.getContent().setText(content);
			}
			// Shows only the parsed date as yyyy.MM.dd followed by the publish suffix.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			String dateText = date != null ? sdf.format(date) : "";
			holder.getPublishTime().setText(dateText + " 发布");
			// A new grid adapter is built on every bind. The field keeps only the one for the row
			// bound last.
			imgAdapter = new ImagesGridAdapter(mContext,
					classTable.getCourseImages());
			holder.getPhotoGrid().setAdapter(imgAdapter);
			holder.getPhotoGrid().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Here position is the tapped thumbnail's index in the grid, not the
							// row's, and it becomes the starting image in the viewer.
							startImagePagerActivity(position,
									classTable.getCourseImages());
						}
					});
			// Each tap alternates the liker text between unlimited lines and 3 lines. The item's
			// state flag records which was set last: true after collapsing to 3 lines, false after
			// expanding.
			holder.getLikeName().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (classTable.isState()) {
								holder.getLikeName().setMaxLines(Integer.MAX_VALUE);
								classTable.setState(false);
							} else {
								holder.getLikeName().setMaxLines(3);
								classTable.setState(true);
							}
						}
					});
			// Liker names are joined with commas, with no comma after the last one, and coloured,
			// then the count is appended. With names A and B and a count of 2, the result is A,B
			// in colour followed by "2人点赞".
			if (classTable.getLikeCount() > 0) {
				holder.getLikeLayout().setVisibility(View.VISIBLE);
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < classTable.getLikeInfos().size(); i++) {
					if (i == classTable.getLikeInfos().size() - 1) {
						sb.append(classTable.getLikeInfos().get(i).getName());
					} else {
						sb.append(classTable.getLikeInfos().get(i).getName()
								+ ",");
					}
				}
				String htmlName = String.format(
						"<font color='#4DD0C8'>%s</font> "
								+ classTable.getLikeCount() + "人点赞", sb.toString());
				holder.getLikeName().setText(Html.fromHtml(htmlName));
			} else {
				holder.getLikeLayout().setVisibility(View.GONE);
			}

			// Example: with a popup 200 px tall and a 40 px button, the y offset is -(200+40)/2 =
			// -120. That centres the popup vertically on the button, and the -width x offset
			// places it to the button's left.
			holder.getButton().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getPopupWindow(v, classTable, position);
							int popupHeight = v.getHeight();
							popupWindow.showAsDropDown(v,
									-mShowMorePopupWindowWidth,
									-(mShowMorePopupWindowHeight + popupHeight) / 2);
						}
					});
			return view;
		}

		/**
		 * Shared by all rows. Each button tap replaces the popup and its measured width and
		 * height.
		 */
		public PopupWindow popupWindow;
		public int mShowMorePopupWindowWidth;
		public int mShowMorePopupWindowHeight;
		public ImagesGridAdapter imgAdapter;

		/**
		 * Clears the field and then reaches initPopupWindow, so every tap builds a new popup for
		 * the given item.
		 */
		private void getPopupWindow(View view, ClassTable classTable,
				int position) {
			popupWindow = null;
			if (null != popupWindow) {
				popupWindow.dismiss();
				return;
			}
			initPopupWindow(view, classTable, position);
		}

		/**
		 * Publishers get the teacher controls, which include delete, and other users get the
		 * parent controls. Each set shows like or cancel depending on whether the user already
		 * appears among the likers. getUserInfo must be non-null here, because its id is read
		 * directly.
		 */
		public void initPopupWindow(View view, final ClassTable classTable,
				final int position) {

			// 获取自定义布局文件pop_cooks.xml的视图
			View popupWindow_view = LayoutInflater.from(mContext).inflate(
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
			// 创建PopupWindow实例，宽高自适应内容
			popupWindow = new PopupWindow(popupWindow_view,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// The current user counts as the publisher only when their id equals the item's
			// publishId.
			if (getUserInfo().getUserId().equals(classTable.getPublishId())) {
				llTeacher.setVisibility(View.VISIBLE);
				llParent.setVisibility(View.GONE);
			} else {
				llTeacher.setVisibility(View.GONE);
				llParent.setVisibility(View.VISIBLE);
			}
			ivLike.setVisibility(View.VISIBLE);
			ivCancel.setVisibility(View.GONE);
			ivParentLike.setVisibility(View.VISIBLE);
			ivParentCancel.setVisibility(View.GONE);
			// Like is shown by default. It switches to cancel if any liker's id matches the
			// current user's.
			for (int i = 0; i < classTable.getLikeInfos().size(); i++) {
				if (classTable.getLikeInfos().get(i).getLikeId()
						.equals(getUserInfo().getUserId())) {
					ivLike.setVisibility(View.GONE);
					ivCancel.setVisibility(View.VISIBLE);
					ivParentLike.setVisibility(View.GONE);
					ivParentCancel.setVisibility(View.VISIBLE);
				}
			}
			// 计算PopupWindow的height和width
			popupWindow_view.measure(0, 0);
			// measure(0, 0) passes unspecified specs, so these are the content's natural size,
			// which is available before the popup is shown and is used for the offsets.
			mShowMorePopupWindowWidth = popupWindow_view.getMeasuredWidth();
			mShowMorePopupWindowHeight = popupWindow_view.getMeasuredHeight();

			// 设置弹出窗体显示时的动画
			popupWindow.setAnimationStyle(R.style.AnimationFadeTwo);
			// Any touch on the popup content dismisses it and clears the field. It returns false,
			// so the event is not consumed here.
			popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 触摸弹窗时将其关闭
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					return false;
				}
			});
			ivLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					// 1 asks to like and 0 to cancel. The position passed in is only a hint,
					// because LikeTask finds the item again by course id.
					new LikeTask(classTable.getCourseId(), 1, position)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									new String[0]);
				}
			});
			ivParentLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					new LikeTask(classTable.getCourseId(), 1, position)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									new String[0]);
				}
			});
			ivCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					new LikeTask(classTable.getCourseId(), 0, position)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									new String[0]);
				}
			});
			ivParentCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					new LikeTask(classTable.getCourseId(), 0, position)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									new String[0]);
				}
			});
			ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delete goes through a confirmation dialog first, and the popup is dismissed
					// right away.
					deleteCook(classTable.getCourseId());
					popupWindow.dismiss();
				}
			});
		}

		/**
		 * Opens ShowImage3 with the whole image list, the tapped index and a "from" marker of
		 * "cook".
		 */
		private void startImagePagerActivity(int position,
				ArrayList<ImageInfo> images) {
			Intent intent = new Intent(mContext, ShowImage3.class);
			intent.putParcelableArrayListExtra(
					"com.elneto.mibaby.IMAGES", images);
			intent.putExtra("from", "cook");
			intent.putExtra(
					"com.elneto.mibaby.IMAGE_POSITION", position);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Shows a post's thumbnails. The holder remembers the URL it last loaded so that rebinding the
	 * same image does not start a second load.
	 */
	public class ImagesGridAdapter extends BaseAdapter {
		public Context mContext;
		public List<ImageInfo> mImages;

		public void setImages(ArrayList<ImageInfo> images) {
			this.mImages = images;
		}

		public ImagesGridAdapter(Context context, List<ImageInfo> images) {
			mContext = context;
			mImages = images;
		}

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position rather than the ImageInfo, and every id is 0, so
			// callers must read mImages themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater
						.from(mContext)
						.inflate(
								R.layout.list_item_grow_grid_item_img,
								null);
				holder = new Holder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else
				holder = (Holder) convertView.getTag();

			String thumbUrl = mImages.get(position).getThumbUrl();
			// Loading starts only when the URL differs from the one this view holds. An invalid
			// URL is recorded without loading, so the view keeps whatever image it showed before.
			if (holder.thumbUrl == null || !holder.thumbUrl.equals(thumbUrl)) {
				if (URLUtil.isValidUrl(thumbUrl)) {
					ImageLoader.getInstance().displayImage(thumbUrl,
							holder.icon, MibabyApplication.defaultOptions);
				}
				holder.thumbUrl = thumbUrl;
			}
			return convertView;
		}

		public class Holder {

			public ImageView icon;

			public String thumbUrl;
		}
	}

	// 获取课程表列表
	public class GetCourseTask extends
			AsyncTask<String, Object, com.elneto.mibaby.api.Result> {

		/**
		 * When true, onPreExecute shows the full-screen loading overlay before the request.
		 */
		public boolean showLoading;

		public GetCourseTask(boolean showLoading) {
			this.showLoading = showLoading;
		}

		@Override
		public com.elneto.mibaby.api.Result doInBackground(String... args) {
			try {
				// onPreExecute has already set page to 1 on the main thread, so this always asks
				// for the first page.
				return ApiClient.getCourseList(getApp(), page);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result result) {
			super.onPostExecute(result);
			// A null result or entity shows the error view and keeps the current list. Code 31006
			// replaces the list with the parsed array. Any other code, or a parse failure, clears
			// the list and shows the error view.
			if (result != null && result.entity != null) {
				if (result.getCode().equals("31006")) {
					try {
						rlGetting.setVisibility(View.GONE);
						llError.setVisibility(View.GONE);
						classTables.clear();
						// If the entity is not a JSONArray, the cast throws and is handled by the
						// catch below like a parse error.
						JSONArray jArr = (JSONArray) result.entity;
						List<ClassTable> classtbales = ClassTable.parse(jArr);
						classTables.addAll(classtbales);

						// An empty first page shows the no-course placeholder instead of an empty
						// list.
						if (classTables.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							no_cooklist.setVisibility(View.GONE);
						} else {
							listView.setVisibility(View.GONE);
							no_cooklist.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						classTables.clear();
						adapter.notifyDataSetChanged();
						setErrorView();
					}
				} else {
					classTables.clear();
					adapter.notifyDataSetChanged();
					setErrorView();
				}
			} else {
				setErrorView();
			}
			// Runs on every path, so the pull-to-refresh indicator always stops.
			cook_list.onRefreshComplete();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Paging is reset before the request, so a reload re-enables loading more even after
			// an earlier empty page.
			canLoadMore = true;
			page = 1;
			if (showLoading) {
				rlGetting.setVisibility(View.VISIBLE);
				llError.setVisibility(View.GONE);
				// The list is made visible beneath the overlay in case an earlier error had hidden
				// it.
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Requests page + 1 and advances page only when that page comes back non-empty.
	 */
	public class GetMoreCourseTask extends
			AsyncTask<String, Object, com.elneto.mibaby.api.Result> {
		@Override
		public com.elneto.mibaby.api.Result doInBackground(String... args) {
			try {
				return ApiClient.getCourseList(getApp(), page + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result result) {
			super.onPostExecute(result);
			if (result != null && result.entity != null) {
				if (result.getCode().equals("31006")) {
					try {
						JSONArray jArr = (JSONArray) result.entity;
						// An empty array ends paging. canLoadMore turns false and the footer shows
						// the finished view, so further scroll stops do nothing until a full
						// reload sets canLoadMore again.
						if (jArr.length() > 0) {
							page++;
							List<ClassTable> classtbales = ClassTable
									.parse(jArr);
							classTables.addAll(classtbales);
							adapter.notifyDataSetChanged();
							// After appending, the footer is hidden again until the next scroll
							// stop at the end.
							canLoadMore = true;
							finish_load.setVisibility(View.GONE);
							upLoading.setVisibility(View.VISIBLE);
							pullUpfooterView.setVisibility(View.GONE);
						} else {
							canLoadMore = false;
							finish_load.setVisibility(View.VISIBLE);
							upLoading.setVisibility(View.GONE);
							pullUpfooterView.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						// A parse failure leaves the footer and canLoadMore as the scroll listener
						// set them, so the loading view stays visible.
						e.printStackTrace();
					}
				} else {
					// A code other than 31006 stops paging and shows the finished footer, then
					// setErrorView hides the whole list.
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
	 * Closes the activity.
	 */
	public void back(View v) {
		finish();
	}

	/* 点赞和取消点赞 */
	public class LikeTask extends
			AsyncTask<String, Object, com.elneto.mibaby.api.Result> {
		public String courseId;
		public int like;
		public int position;

		public LikeTask(String courseId, int like, int position) {
			this.courseId = courseId;
			this.like = like;
			this.position = position;
		}

		@Override
		public com.elneto.mibaby.api.Result doInBackground(String... params) {
			try {
				return ApiClient.likeCourse(getApp(), courseId, like);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result result) {
			// On success the local item is changed directly instead of reloading. A like appends
			// the user and adds one to the count; a cancel removes the user's entries and
			// subtracts one. The course is found again by its id, as the list may have changed
			// since the popup opened.
			if (result != null && result.getCode().equals("16004")) {
				// Any earlier position is discarded. If several items share the id, the last match
				// is the one used, and no match ends the method without a redraw.
				position = -1;
				for (int i = 0; i < classTables.size(); i++) {
					if (classTables.get(i).getCourseId().equals(courseId)) {
						position = i;
					}
				}
				if (position < 0) {
					return;
				}
				int count = classTables.get(position).getLikeCount();
				// The added LikeInfo carries the current user's id and name, so the row's liker
				// line shows the user at once.
				if (like == 1) {
					LikeInfo likeInfo = new LikeInfo();
					likeInfo.setId(getUserInfo().getUserId());
					likeInfo.setName(getUserInfo().getName());
					classTables.get(position).getLikeInfos().add(likeInfo);
					classTables.get(position).setLikeCount(count + 1);
				} else {
					for (int i = 0; i < classTables.get(position)
							.getLikeInfos().size(); i++) {
						if (classTables.get(position).getLikeInfos().get(i)
								.getLikeId().equals(getUserInfo().getUserId())) {
							classTables.get(position).getLikeInfos()
									.remove(i);
						}
					}
					classTables.get(position).setLikeCount(count - 1);
				}
				adapter.notifyDataSetChanged();
				cook_list.onRefreshComplete();
			} else {
				// A null result or any other code only shows the network error toast and leaves
				// the item unchanged.
				Toast.makeText(ClassTableActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The dialog is kept in a field because the negative button's listener dismisses it through
	 * this reference.
	 */
	public AlertDialog alert = null;
	public AlertDialog.Builder builder = null;

	/**
	 * Network type 2 or 3 opens a confirmation dialog before the publish screen, type 1 opens it
	 * directly, and any other value does nothing.
	 */
	public void publish() {
		if (getApp().getNetworkType() == 2
				|| getApp().getNetworkType() == 3) {
			alert = null;
			builder = new AlertDialog.Builder(ClassTableActivity.this);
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
											ClassTableActivity.this,
											PostCourse.class);
									startActivityForResult(intent,
											REQUEST_CODE_PUBLISH);
								}
							}).create();
			alert.show();
		} else if (getApp().getNetworkType() == 1) {
			Intent intent = new Intent(ClassTableActivity.this,
					PostCourse.class);
			startActivityForResult(intent, REQUEST_CODE_PUBLISH);
		}
	}

	/* 删除课程表 */
	private void deleteCook(final String courseId) {
		// The publish screen is not involved here. Confirming runs DeleteCourseTask, and
		// cancelling only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认删除本条课程表?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new DeleteCourseTask(courseId).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				return;
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				return;
			}
		});
		builder.show();
	}

	/* 删除课程表 */
	public class DeleteCourseTask extends
			AsyncTask<String, Object, com.elneto.mibaby.api.Result> {
		public String courseId;

		public DeleteCourseTask(String courseId) {
			this.courseId = courseId;
		}

		@Override
		public com.elneto.mibaby.api.Result doInBackground(String... params) {
			try {
				return ApiClient.deleteCourse(getApp(), courseId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result result) {
			// On code 31005, every item with this course id is removed locally and the list
			// redraws without a server reload. Any other result only shows the network error
			// toast.
			if (result != null && result.getCode().equals("31005")) {
				Toast.makeText(ClassTableActivity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
				for (int i = 0; i < classTables.size(); i++) {
					if (classTables.get(i).getCourseId().equals(courseId)) {
						classTables.remove(i);
					}
				}
				adapter.notifyDataSetChanged();
				cook_list.onRefreshComplete();
			} else {
				Toast.makeText(ClassTableActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void connectNet() {
		// Only the icon is reset here. Whether the pending marker shows is left to the next timer
		// poll.
		netState = true;
		if (null != ivUpLoad1) {
			ivUpLoad1.setImageResource(R.drawable.upload_list1);
		}
	}

	@Override
	public void disconnectNet() {
		// Runs the database count on the calling thread, and getUserInfo must be non-null. The
		// icon switches and the marker hides only when pending batches exist.
		netState = false;
		if (null != ivUpLoad && null != ivUpLoad1
				&& uploadBatchDao.getListUpLoadBatchs(getUserInfo().getUserId())
						.size() > 0) {
			ivUpLoad1.setImageResource(R.drawable.upload_list2);
			ivUpLoad.setVisibility(View.GONE);
		}

	}

	@Override
	public void onDestroy() {
		// Cancelling the list tasks keeps their onPostExecute, which touches views, from running
		// after destruction. Cancelled AsyncTasks call onCancelled instead.
		if (getCourseTask != null) {
			getCourseTask.cancel(true);
		}
		if (getMoreCourseTask != null) {
			getMoreCourseTask.cancel(true);
		}
		if (timer != null) {
			// Cancelling the Timer stops its thread. It is nulled because a cancelled Timer cannot
			// schedule again.
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Stops polling while the screen is not in front. The Timer itself stays usable for the
		// next onResume.
		if (null != uploadTask) {
			uploadTask.cancel();
			uploadTask = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume schedules a new polling task to match the one onPause cancelled, and
		// registers this activity for upload-finished callbacks.
		getUploadTimer();
		sm.setOnUpFinishedListener(this);
	}

	@Override
	public void finished(String batchId, int type) {
		// Type 5 reloads page 1 without the overlay. All other types are ignored.
		if (type == 5) {
			getCourseTask = new GetCourseTask(false);
			getCourseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}
	}

}
