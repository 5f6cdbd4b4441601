/*
 * Shows a feed of growth records in a pull-down-to-refresh list, appends further pages when the
 * list is scrolled to its end, and opens screens for posting photos or recorded short videos.
 * AsyncTasks fetch pages and parse them into the shared mGrows list behind one adapter, with page
 * and canLoadMore coordinating refresh and load-more. A one-second Timer, scheduled in onResume
 * and cancelled in onPause, counts pending upload batches off the main thread and posts codes that
 * GtHandler turns into upload-icon changes. Upload completions and child-screen results patch,
 * remove or reload records, while network callbacks update netState and the icon.
 */
package com.elneto.mibaby.growth.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.camera.util.FileUtil;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.asyncupload.activity.TransmissionActivity;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.qupai.Contant;
import com.elneto.mibaby.db.UploadBatchDao;
import com.elneto.mibaby.growth.adapter.GrowListViewAdapter;
import com.elneto.mibaby.growth.bean.GrowDetail;
import com.elneto.mibaby.receiver.ConnectionChangeReceiver;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.FileSizeUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: GrowListForTeacherActivity
 * @Description: 老师成长记录主界面
 */
@SuppressLint("NewApi")
public class GrowListForTeacherActivity extends BabyActivity implements ConnectionChangeReceiver.OnNetChangeListener,
		SyncManager.OnUpFinished {
	/**
	 * The footer holds two alternate children, finish_load for the end-of-list message and
	 * upLoading for the loading indicator; the footer itself stays hidden until a load-more starts
	 * or the data runs out.
	 */
	public View pullUpfooterView, finish_load, upLoading;// 加载更多footer，提示已到底部
	public ImageView ivUpLoad1;
	public View ivUpLoad, upLoad;
	/**
	 * popupWindow is the small photo/video menu anchored under rlPublish; popupWindow3 is the
	 * full-screen shortcut overlay whose buttons are animated by toggleComposerButtons.
	 */
	public PopupWindow popupWindow, popupWindow3;// 小键盘
	public RelativeLayout rlPublish;// 点击-小键盘
	public ImageView bt_to_top;// 出现小键盘的按钮
	public TextView shurtCutChild;// 批量录取小键盘－点击1-相机
	public TextView shurtCutPhoto;// 批量录取小键盘－点击2-照片
	public TextView shurtCutVideo;// 批量录取小键盘－点击3-视频
	/**
	 * composerButtonIsShow flips on every toggleComposerButtons call and selects fly-out or
	 * fly-back; isStart records that the floating button has already slid away during the current
	 * scroll, so it is animated out once per gesture.
	 */
	public boolean composerButtonIsShow, isStart;// 判断小键盘是否显示
	/**
	 * timer lives from onCreate until onDestroy, while uploadTask is recreated in each onResume
	 * and cancelled in onPause.
	 */
	public Timer timer;
	public TimerTask uploadTask;
	public AlertDialog alert = null;
	public AlertDialog alert2 = null;
	public AlertDialog.Builder builder2 = null;
	/**
	 * Seeded from the active network in onCreate, then overwritten by connectNet and
	 * disconnectNet; the upload timer reads it from its own thread.
	 */
	public boolean netState;// 网络状态监测
	public String userId;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public final static int REQUEST_CODE_PUBLISH = 1;
	public final static int REQUEST_CODE_DETAIL = 2;
	/**
	 * Backing list for mGrowAdapter: a refresh clears and refills it, load-more appends to it, and
	 * child results update or remove entries by id.
	 */
	public List<GrowDetail> mGrows;
	public PullToRefreshListView growListView;
	public ListView listView;
	public GrowListViewAdapter mGrowAdapter;
	public GetGrowsTask getGrowsTask;
	public GetMoreGrowsTask getMoreGrowsTask;
	/**
	 * Number of the last page merged into mGrows; a refresh resets it to 1 and each non-empty
	 * load-more increments it.
	 */
	public int page;
	/**
	 * True means more pages may still be fetched. A refresh sets it, and an
	 * empty page or any failed load-more clears it, which stops paging until the next refresh.
	 */
	public boolean canLoadMore = false;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * timer messages are handled there.
	 */
	public GtHandler handler = new GtHandler(this);
	public SyncManager sm;
	public UploadBatchDao uploadBatchDao;

	// 数据加载完成和开始上传内容View
	public View progressView, errorView;
	public TextView tvNone_grow;

	/**
	 * Translates the timer's codes into upload-icon changes: 0 hides ivUpLoad, 1 shows it, 3 and 5
	 * set the first icon and 4 the second. The activity is held through a WeakReference so queued
	 * messages do not keep it reachable.
	 */
	public static class GtHandler extends Handler {
		public WeakReference<GrowListForTeacherActivity> activityRef;

		public GtHandler(GrowListForTeacherActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				activityRef.get().ivUpLoad.setVisibility(View.GONE);
				break;
			case 1:
				activityRef.get().ivUpLoad.setVisibility(View.VISIBLE);
				break;
			case 3:
				activityRef.get().ivUpLoad1.setImageResource(R.drawable.upload_list1);
				break;
			case 4:
				activityRef.get().ivUpLoad1.setImageResource(R.drawable.upload_list2);
				break;
			case 5:
				activityRef.get().ivUpLoad1.setImageResource(R.drawable.upload_list1);
			}
		}
	}

	/**
	 * Click handler wired from the layout; closes the screen.
	 */
	public void back(View v) {
		this.finish();
	}

	/**
	 * @Description: 初始化展示view
	 */
	private void initView() {
		bt_to_top = (ImageView) findViewById(R.id.bt_to_topo);
		// 点击发布小键盘
		rlPublish = (RelativeLayout) findViewById(R.id.container_publish);

		ivUpLoad = findViewById(R.id.ivUpLoad);
		upLoad = findViewById(R.id.upLoad);
		ivUpLoad1 = (ImageView) findViewById(R.id.ivUpLoad1);
		// 跳转上传图片界面
		upLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses REQUEST_CODE_PUBLISH, so returning from the transfer screen with RESULT_OK
				// refreshes the feed just as a new post does.
				Intent intent = new Intent(GrowListForTeacherActivity.this, TransmissionActivity.class);
				startActivityForResult(intent, REQUEST_CODE_PUBLISH);
			}
		});
		// 成长记录列表
		mGrows = new ArrayList<>();

		growListView = (PullToRefreshListView) findViewById(R.id.grow_list);
		// listView is the inner ListView that carries the footer and the scroll listener.
		listView = growListView.getRefreshableView();
		// 设置滑动到底部不显示阴影
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Pull-up is not enabled; further pages are loaded by the scroll listener below together
		// with the footer.
		growListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 仅允许下拉刷新
		// 加载更多底部内容
		pullUpfooterView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
		finish_load = pullUpfooterView.findViewById(R.id.finish_load);// 没有更多
		upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);// 加载中
		// Added as a non-selectable footer, so view.getCount() includes it and the bottom check
		// compares the last visible position against that extra row.
		listView.addFooterView(pullUpfooterView, null, false);
		pullUpfooterView.setVisibility(View.GONE);

		// Slides the floating button 80dp to the right when scrolling starts and back when the
		// list settles; isStart stops the outward slide from repeating when the state passes from
		// touch scroll to fling.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					ObjectAnimator translation = ObjectAnimator.ofFloat(bt_to_top, "translationX",
							DisplayUtils.Dp2Px(getApplicationContext(), 80), 0);
					translation.setDuration(400);
					translation.start();
					isStart = false;
				} else if (!isStart) {
					ObjectAnimator translation = ObjectAnimator.ofFloat(bt_to_top, "translationX", 0,
							DisplayUtils.Dp2Px(getApplicationContext(), 80));
					translation.setDuration(400);
					translation.start();
					isStart = true;
				}
				// 判断是否滚动到底部
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1 && canLoadMore) {
					// Load-more fires only when scrolling stops with the last row, the footer,
					// visible and canLoadMore set; with 10 records plus the footer the count is
					// 11, so position 10 must be visible.
					pullUpfooterView.setVisibility(View.VISIBLE);
					finish_load.setVisibility(View.GONE);
					upLoading.setVisibility(View.VISIBLE);
					// A new task starts only when none exists or the previous one is no longer
					// running, so repeated idle events at the bottom do not request the same page
					// twice in parallel.
					if (getMoreGrowsTask == null) {
						getMoreGrowsTask = new GetMoreGrowsTask();
						getMoreGrowsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else if (getMoreGrowsTask.getStatus() != AsyncTask.Status.RUNNING) {
						getMoreGrowsTask = new GetMoreGrowsTask();
						getMoreGrowsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// Pulling down reloads page 1 without the full-screen progress view, keeping the list
		// visible during the refresh.
		growListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 获取成长记录
				getNewGrows(false);
			}
		});
		// Opens the full-screen shortcut overlay and immediately starts the fly-out animation of
		// its buttons.
		bt_to_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 展示小键盘和监听事件
				popupWindow3.showAtLocation(growListView, Gravity.BOTTOM, 0, 0);

				toggleComposerButtons();
			}
		});
		// 列表adapter
		mGrowAdapter = new GrowListViewAdapter(this, mGrows, getApp().getUserInfo().getName(),
				getApp().getCurrentClass().getName());
		// 数据加载完成和开始上传内容View
		progressView = findViewById(R.id.is_getting);
		errorView = findViewById(R.id.webview_error);
		tvNone_grow = (TextView) findViewById(R.id.tvNone_grow);

		// Registers for network change callbacks, which arrive in connectNet and disconnectNet.
		getApp().getMyReceiver().setActivityNetChangeListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grow_list_for_teacher);
		// The timer and disconnectNet skip the batch count while userId is null.
		userId = getUserInfo().getUserId();
		// 网络状态
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// With no active network netState keeps its default false, so the upload icon starts in
		// the offline state until connectNet fires.
		if (connectivityManager.getActiveNetworkInfo() != null) {
			netState = connectivityManager.getActiveNetworkInfo().isAvailable();
		}
		// The timer and DAO are created before onResume runs, because getUploadTimer schedules on
		// timer and its task queries uploadBatchDao.
		timer = new Timer();
		uploadBatchDao = new UploadBatchDao(getApp());
		sm = SyncManager.getInstance();
		// initPopupWindow must follow initView because it attaches a listener to rlPublish, which
		// initView looks up; the first load runs last so the list, adapter and status views
		// already exist.
		initView();// 初始化界面
		initPopupWindow();// 发照片、小视频
		initPopupWindowShortCut();// 小键盘初始化
		getNewGrows(true);// 刷新成长数据列表
	}

	/**
	 * @Description: 刷新成长数据列表
	 * @param canContinue
	 *            是否显示加载进度
	 */
	private void getNewGrows(boolean canContinue) {
		// Set before the refresh result arrives, so paging is re-enabled even if the refresh later
		// fails.
		canLoadMore = true;
		getGrowsTask = new GetGrowsTask(canContinue);
		getGrowsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onDestroy() {
		// cancel(true) keeps onPostExecute from being delivered, so these results do not reach the
		// views of a destroyed activity.
		if (getGrowsTask != null) {
			getGrowsTask.cancel(true);
		}
		if (getMoreGrowsTask != null) {
			getMoreGrowsTask.cancel(true);
		}
		// 定时关闭
		if (timer != null) {
			// Cancelling the Timer also discards any uploadTask still scheduled on it.
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/**
	 * Loads page 1 and replaces the whole list; showProgress decides whether the full-screen
	 * progress view is shown while it runs.
	 */
	public class GetGrowsTask extends AsyncTask<String, Object, Result> {
		public boolean showProgress;

		public GetGrowsTask(boolean showProgress) {
			this.showProgress = showProgress;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// page is reset here on the main thread before doInBackground reads it, so a refresh
			// always requests page 1.
			page = 1;
			if (showProgress) {
				showProgressView();
			}
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				// Runs on a pool thread; any exception becomes a null result, handled in
				// onPostExecute.
				return ApiClient.getTeacherGrowList(getApp(), page);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Code "16000" carries a JSONArray of records and "20005" marks an empty list; any
			// other code, a null result or a null entity leaves the current views as they are and
			// only ends the refresh indicator.
			if (result != null) {
				if (result.entity != null) {
					if (result.getCode().equals("16000")) {
						try {
							mGrows.clear();
							JSONArray array = (JSONArray) result.entity;
							mGrows.addAll(GrowDetail.parse(array));
							// The adapter is attached here rather than in initView, so the list
							// has no adapter until the first result arrives; a parse failure after
							// clear() leaves mGrows empty and shows the error view.
							growListView.setAdapter(mGrowAdapter);
							showContentView();
						} catch (Exception e) {
							e.printStackTrace();
							showErrorView();
						}
					} else if (result.getCode().equals("20005")) {
						growListView.setAdapter(mGrowAdapter);
						showTvNone_grow();
					}
				}
			}
			// Called in every outcome so the pull-down header collapses.
			growListView.onRefreshComplete();
		}
	}

	/**
	 * Fetches the page after page and appends it. After a refresh page is 1, so this requests 2;
	 * if that returns records, page becomes 2 and the next call requests 3.
	 */
	public class GetMoreGrowsTask extends AsyncTask<String, Object, Result> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				// page is read but not changed here; it advances only in onPostExecute once a
				// non-empty page has been merged.
				return ApiClient.getTeacherGrowList(getApp(), page + 1);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.entity != null) {
					if (result.getCode().equals("16000")) {
						try {
							JSONArray array = (JSONArray) result.entity;
							// An empty array means the end of the data: paging stops and the
							// footer switches to the finished message. A non-empty page hides the
							// footer again, ready for the next bottom hit.
							if (array.length() > 0) {
								page++;
								mGrows.addAll(GrowDetail.parse(array));
								mGrowAdapter.notifyDataSetChanged();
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
							e.printStackTrace();
						}
					} else {
						// Any other code, a null entity or a null result also ends paging with the
						// finished footer until a refresh sets canLoadMore again.
						canLoadMore = false;
						finish_load.setVisibility(View.VISIBLE);
						upLoading.setVisibility(View.GONE);
						pullUpfooterView.setVisibility(View.VISIBLE);
					}
				} else {
					canLoadMore = false;
					finish_load.setVisibility(View.VISIBLE);
					upLoading.setVisibility(View.GONE);
					pullUpfooterView.setVisibility(View.VISIBLE);
				}
			} else {
				canLoadMore = false;
				finish_load.setVisibility(View.VISIBLE);
				upLoading.setVisibility(View.GONE);
				pullUpfooterView.setVisibility(View.VISIBLE);
			}
			growListView.onRefreshComplete();
		}
	}

	@Override
	public void onPause() {
		// Stops the per-second upload polling while the screen is in the background; onResume
		// schedules a fresh task because a cancelled TimerTask cannot be scheduled again.
		if (uploadTask != null) {
			uploadTask.cancel();
			uploadTask = null;
		}
		super.onPause();
		// Releases any video playing in the list when leaving the screen.
		JZVideoPlayer.releaseAllVideos();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering on every resume lets upload completions reported while this screen is in
		// front reach finished().
		getUploadTimer();
		sm.setOnUpFinishedListener(this);
	}

	@Override
	public void finished(String batchId, int finishedState) {
		// 2: 批次上传完成
		if (finishedState == 2) {
			// State 2 is the batch-finished case; a missing batch id triggers a silent full
			// refresh, otherwise only the record with that id is refetched and merged, which also
			// shows a toast.
			if (batchId == null || batchId.equals("")) {
				getNewGrows(false);
			} else {
				new GetGrowDetailTask(batchId, false, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PUBLISH && resultCode == RESULT_OK) {
			// A completed publish reloads page 1 without the progress view.
			getNewGrows(false);
		} else if (requestCode == REQUEST_CODE_DETAIL && resultCode == RESULT_OK) {
			// The detail screen returns its edited record under "mDetail"; every entry with the
			// same id gets its media, measurements, visibility, time and note copied over.
			GrowDetail gd = (GrowDetail) data.getSerializableExtra("mDetail");
			if (gd != null) {
				for (GrowDetail d : mGrows) {
					if (gd.getId().equals(d.getId())) {
						d.setImgs(gd.getImgs());
						d.setVideoInfo(gd.getVideoInfo());
						d.setmAudios(gd.getAudios());
						d.setHeight(gd.getHeight());
						d.setWeight(gd.getWeight());
						d.setPosition(gd.getPosition());
						d.setIsVideo(gd.getIsVideo());
						d.setmIsPublic(gd.ismIsPublic());
						d.setPublicTime(gd.getPublicTime());
						d.setmNote(gd.getNote());
					}
				}
				mGrowAdapter.notifyDataSetChanged();
			}
			// A "remove" flag deletes the record whose id is in the "id" extra; if several entries
			// share that id, the last one found is removed. When the list becomes empty the
			// no-records message replaces it.
			if (data.getBooleanExtra("remove", false)) {
				GrowDetail detail = null;
				for (GrowDetail gdd : mGrows) {
					if (data.getStringExtra("id").equals(gdd.getId())) {
						detail = gdd;
					}
				}
				if (detail != null) {
					mGrows.remove(detail);
					mGrowAdapter.notifyDataSetChanged();
					if (mGrows.size() == 0) {
						showTvNone_grow();
					}
				}
			}
		} else if (requestCode == Contant.REQUEST_CODE_RECORD) {
			// Recordings started from either popup come back here and are prepared for PostGrow.
			if (resultCode == RESULT_OK) {
				getVideoInfo(data);
			}
		}
	}

	/**
	 * @Description: 开启定时器，每1s查询是否可上传并发送handler消息控制UI
	 */
	private void getUploadTimer() {
		// Each tick runs on the Timer thread, counts the user's pending upload batches and posts
		// codes instead of touching views. Online it posts 3 and then 1 when batches are pending
		// or 0 when none are; offline it posts 4 or 5 and leaves ivUpLoad's visibility alone.
		uploadTask = new TimerTask() {
			@Override
			public void run() {
				if (userId != null) {
					int tip = uploadBatchDao.getListUpLoadBatchs(userId).size();
					if (netState) {
						handler.sendEmptyMessage(3);
						if (tip > 0) {
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(0);
						}
					} else {
						if (tip > 0) {
							handler.sendEmptyMessage(4);
						} else {
							handler.sendEmptyMessage(5);
						}
					}
				}
			}
		};
		// First run after 1000 ms, then every 1000 ms until onPause cancels the task.
		timer.schedule(uploadTask, 1000, 1000);
	}

	/**
	 * @Description: 小视频处理结果做初步预处理并跳转下一个界面
	 * @param data
	 *            录制结果
	 */
	private void getVideoInfo(Intent data) {
		// A cropped path, when present, is used with the duration extra converted from
		// milliseconds to whole seconds, so 12500 becomes 12.
		String outputPath = data.getStringExtra("crop_path");
		String videoImage;
		int videoTime = (int) (data.getLongExtra("duration", 0) / 1000);

		// Without a cropped path the raw output file is opened with MediaPlayer to read its
		// length; if that throws, videoTime keeps the value from the extra, or 0 when it was
		// missing.
		if (outputPath == null) {
			outputPath = data.getStringExtra("output_path");
			MediaPlayer mp = new MediaPlayer();
			try {
				mp.setDataSource(outputPath);
				mp.prepare();
				int duration = mp.getDuration();
				videoTime = duration / 1000;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Bitmap bitmap;
		bitmap = ThumbnailUtils.createVideoThumbnail(outputPath, 2);
		try {
			// If saving the thumbnail fails, an empty image path is still passed on to PostGrow.
			videoImage = FileUtil.saveBitmap(bitmap);
		} catch (IOException e) {
			videoImage = "";
			e.printStackTrace();
		}
		// 跳转PostGrow上传录制的视频
		Intent intent = new Intent(GrowListForTeacherActivity.this, PostGrow.class);
		intent.putExtra("videoPath", outputPath);
		intent.putExtra("videoImage", videoImage);
		// videoTime is sent as a string, not an int extra.
		intent.putExtra("videoTime", String.valueOf(videoTime));
		startActivity(intent);
	}

	/**
	 * @Description: 初始化 加号的成长记录 浮动按钮 发照片--跳转发照片界面 发小视频--跳转小视频录制界面
	 */
	private void initPopupWindow() {
		// Both menu entries dismiss the menu before starting their screen.
		View contentView = LayoutInflater.from(this).inflate(R.layout.post_grow_popup, null);
		TextView photoTextView = (TextView) contentView.findViewById(R.id.photo);// 发照片-跳转发照片界面
		TextView videoTextView = (TextView) contentView.findViewById(R.id.video);// 发小视频-跳转小视频录制界面
		popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);

		photoTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// publish() may first ask for confirmation depending on the network type.
				publish();
			}
		});
		videoTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// 跳转小视频录制界面
				Contant.startRecordActivity(GrowListForTeacherActivity.this, Contant.TEACHER_DURATION_MAX_LIMIT);
			}
		});

		// 发布
		rlPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 剩余空间超过40M才允许发布，否则提示空间不足
				if (FileSizeUtil.getDataDirectorySizeLong() > 40 * 1024 * 1024) {
					// The menu is opened only when it is not already visible.
					if (!popupWindow.isShowing()) {
						popupWindow.showAsDropDown(rlPublish, -20, 5);
					}
				} else {
					alert2 = null;
					builder2 = new AlertDialog.Builder(GrowListForTeacherActivity.this);
					alert2 = builder2.setIcon(R.drawable.icon_logo).setTitle(R.string.warning)
							.setMessage(R.string.warn_detail)
							.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									alert2.dismiss();
								}
							}).create();
					alert2.show();
				}
			}
		});

	}

	/**
	 * @Description: 小键盘初始化 发照片--跳转发照片界面 发小视频--跳转小视频录制界面
	 */
	private void initPopupWindowShortCut() {
		// Taps on the overlay background, on its own round button or on either shortcut button run
		// the fly-back animation, and that animation dismisses the overlay when it ends.
		View contentView = LayoutInflater.from(this).inflate(R.layout.grow_shortcut_key_layout, null);
		shurtCutChild = (TextView) contentView.findViewById(R.id.shurtCutChild);// 点击1-相机
		shurtCutPhoto = (TextView) contentView.findViewById(R.id.shurtCutPhoto);// 点击2-照片
		shurtCutVideo = (TextView) contentView.findViewById(R.id.shurtCutVideo);// 点击3-视频

		// 不显示相机入口
		shurtCutChild.setVisibility(View.GONE);

		// This local shadows the activity's bt_to_top field; it is the button inside the overlay,
		// while retran later reveals the field's button.
		ImageView bt_to_top = (ImageView) contentView.findViewById(R.id.bt_to_top);// 出现小键盘的按钮

		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow3 != null && popupWindow3.isShowing()) {
					toggleComposerButtons();
				}
			}
		});
		bt_to_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow3 != null && popupWindow3.isShowing()) {
					toggleComposerButtons();
				}
			}
		});
		// 点击-照片
		shurtCutPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow3 != null && popupWindow3.isShowing()) {
					toggleComposerButtons();
				}
				// 跳转发照片界面
				Intent createIntent = new Intent(GrowListForTeacherActivity.this, PostGrow.class);
				startActivity(createIntent);
			}
		});
		// 点击-视频
		shurtCutVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow3 != null && popupWindow3.isShowing()) {
					toggleComposerButtons();
				}
				// 跳转小视频录制界面
				Contant.startRecordActivity(GrowListForTeacherActivity.this, Contant.TEACHER_DURATION_MAX_LIMIT);
			}
		});

		// Filling the window lets the translucent black background dim the whole screen and catch
		// the taps that close it.
		popupWindow3 = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow3.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow3.setBackgroundDrawable(new ColorDrawable(0x88000000));
		popupWindow3.setTouchable(true);
		popupWindow3.setFocusable(true);
		popupWindow3.setOutsideTouchable(true);
	}

	public void publish() {
		// Network types 2 and 3 first show a confirmation dialog, type 1 opens PostGrow directly,
		// and any other value does nothing. Both paths use REQUEST_CODE_PUBLISH, so a successful
		// post triggers a refresh.
		if (getApp().getNetworkType() == 2 || getApp().getNetworkType() == 3) {
			alert = null;
			alert = new AlertDialog.Builder(this).setIcon(R.drawable.icon_logo).setTitle(R.string.net_state)
					.setMessage(R.string.current_net_not_wifi_continue)
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alert.dismiss();
						}
					}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(GrowListForTeacherActivity.this, PostGrow.class);
							startActivityForResult(intent, REQUEST_CODE_PUBLISH);
						}
					}).create();
			alert.show();
		} else if (getApp().getNetworkType() == 1) {
			Intent intent = new Intent(this, PostGrow.class);
			startActivityForResult(intent, REQUEST_CODE_PUBLISH);
		}
	}

	/**
	 * @Description: 展示小键盘和监听事件
	 */
	public void toggleComposerButtons() {
		// Fly-out sets the labels and moves the photo button to (-80, -65) dp and the video button
		// to (-80, 75) dp from rest; fly-back clears the labels and reverses the same offsets.
		if (!composerButtonIsShow) {
			shurtCutPhoto.setText("照片");
			shurtCutVideo.setText("小视频");
			tran(shurtCutPhoto, 0, -80, 0, -65, 500);
			tran(shurtCutVideo, 0, -80, 0, 75, 500);
		} else {
			shurtCutPhoto.setText("");
			shurtCutVideo.setText("");
			retran(shurtCutPhoto, -80, 0, -65, 0, 500);
			retran(shurtCutVideo, -80, 0, 75, 0, 500);
		}
		// The flag flips at once, before the animations end, so a second tap mid-animation runs
		// the opposite direction.
		composerButtonIsShow = !composerButtonIsShow;
	}

	/**
	 * @Description: 点击动画
	 */
	private void tran(View view, float from, float to, float fromY, float toY, int duration) {
		// All four offsets are converted from dp to pixels first; x and y then animate together
		// over the given duration with a bounce at the end.
		int f = DisplayUtils.Dp2Px(getApplicationContext(), from);
		int t = DisplayUtils.Dp2Px(getApplicationContext(), to);
		int fy = DisplayUtils.Dp2Px(getApplicationContext(), fromY);
		int ty = DisplayUtils.Dp2Px(getApplicationContext(), toY);

		ObjectAnimator translation = ObjectAnimator.ofFloat(view, "translationX", f, t);
		ObjectAnimator translation2 = ObjectAnimator.ofFloat(view, "translationY", fy, ty);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(duration);
		animatorSet.playTogether(translation, translation2);
		animatorSet.setInterpolator(new BounceInterpolator());
		animatorSet.start();

	}

	/**
	 * @Description: 返回动画
	 */
	private void retran(View view, float from, float to, float fromY, float toY, int duration) {
		// Same conversion as tran, but with an anticipate curve that pulls back before moving.
		int f = DisplayUtils.Dp2Px(getApplicationContext(), from);
		int t = DisplayUtils.Dp2Px(getApplicationContext(), to);
		int fy = DisplayUtils.Dp2Px(getApplicationContext(), fromY);
		int ty = DisplayUtils.Dp2Px(getApplicationContext(), toY);

		ObjectAnimator translation = ObjectAnimator.ofFloat(view, "translationX", f, t);
		ObjectAnimator translation2 = ObjectAnimator.ofFloat(view, "translationY", fy, ty);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(duration);
		animatorSet.playTogether(translation, translation2);
		animatorSet.setInterpolator(new AnticipateInterpolator(2));
		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Each retran call registers its own listener, so the overlay dismissal and the
				// button reveal run once per animated button as it finishes.
				popupWindow3.dismiss();
				bt_to_top.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		animatorSet.start();
	}

	/**
	 * @Description: 获取当前成长记录数据
	 */
	public class GetGrowDetailTask extends AsyncTask<String, Object, Result> {
		/**
		 * The constructor stores only growId; showResult is not set by it and stays false, so
		 * onPostExecute takes the merge-and-toast path, and showProgress is not kept.
		 */
		public boolean showResult;
		public String growId;

		public GetGrowDetailTask(String growId, boolean showResult, boolean showProgress) {
			this.growId = growId;
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				Result result = ApiClient.getGrow(getApp(), growId);
				// canLoadMore is set on the pool thread once the request returns without an
				// exception, re-enabling paging.
				canLoadMore = true;
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onPostExecute(Result datas) {
			if (!showResult) {
				if (datas != null) {
					if (datas.entity != null) {
						// "20004" carries a single record as a JSONObject; entries with a matching
						// id get its fields copied, and then the success toast is shown.
						if (datas.getCode().equals("20004")) {
							try {
								JSONObject jsonObject = (JSONObject) datas.entity;
								GrowDetail d = GrowDetail.parse(jsonObject);
								if (d != null) {
									for (GrowDetail gd : mGrows) {
										if (d.getId().equals(gd.getId())) {
											gd.setImgs(d.getImgs());
											gd.setVideoInfo(d.getVideoInfo());
											gd.setmAudios(d.getAudios());
											gd.setHeight(d.getHeight());
											gd.setWeight(d.getWeight());
											gd.setPosition(d.getPosition());
											gd.setIsVideo(d.getIsVideo());
											gd.setmIsPublic(d.ismIsPublic());
											gd.setPublicTime(d.getPublicTime());
											gd.setmNote(d.getNote());
										}
									}
									mGrowAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							Toast.makeText(GrowListForTeacherActivity.this, R.string.edit_success, Toast.LENGTH_SHORT)
									.show();
						} else {
							// Any other code, a null entity or a null result shows the network
							// error toast.
							Toast.makeText(GrowListForTeacherActivity.this, R.string.net_error, Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(GrowListForTeacherActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(GrowListForTeacherActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	@Override
	public void disconnectNet() {
		// When batches are pending, the offline icon is shown and ivUpLoad hidden at once instead
		// of waiting for the next timer tick; with none pending the views are left to the timer.
		netState = false;
		if (ivUpLoad != null && ivUpLoad1 != null) {
			// 检测上传个数，上传个数>0切换上传图标、隐藏上传按钮
			int tip = 0;
			if (userId != null) {
				tip = uploadBatchDao.getListUpLoadBatchs(userId).size();
			}
			if (tip > 0) {
				ivUpLoad1.setImageResource(R.drawable.upload_list2);
				ivUpLoad.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void connectNet() {
		// Restores the online icon; the next timer tick decides ivUpLoad's visibility from the
		// batch count.
		netState = true;
		if (ivUpLoad1 != null) {
			ivUpLoad1.setImageResource(R.drawable.upload_list1);
		}
	}

	/**
	 * @Description: 数据加载完成
	 */
	private void showContentView() {
		// Each of the four show methods leaves exactly one of the list, progress, error and
		// empty-message views visible.
		growListView.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		tvNone_grow.setVisibility(View.GONE);
	}

	/**
	 * @Description: 数据加载失败
	 */
	private void showErrorView() {
		growListView.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		tvNone_grow.setVisibility(View.GONE);
	}

	/**
	 * @Description: 开始加载数据
	 */
	private void showProgressView() {
		growListView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		tvNone_grow.setVisibility(View.GONE);
	}

	/**
	 * @Description: 当前列表无内容
	 */
	private void showTvNone_grow() {
		growListView.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		tvNone_grow.setVisibility(View.VISIBLE);
	}

}
