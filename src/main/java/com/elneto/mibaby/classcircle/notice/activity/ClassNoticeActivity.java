/*
 * Shows the current class's notices in a pull-to-refresh list. It lets a user reply to a notice's
 * comments and watches the upload queue. GetNewDataTask reloads page 1 into mNotices,
 * GetMoreDataTask appends the next page, and the adapter renders mNotices, which both tasks share.
 * While resumed, a once-a-second TimerTask asks UploadBatchDao for pending batches and posts
 * message codes to the main-thread handler, which swaps the upload icons. The network receiver and
 * SyncManager call back into disconnectNet/connectNet and finished, which update netState, the
 * icons, or reload the list.
 */
package com.elneto.mibaby.classcircle.notice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.asyncupload.activity.TransmissionActivity;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.notice.adapter.ClassNoticeListViewAdapter;
import com.elneto.mibaby.classcircle.notice.bean.ClassNotice;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.adapter.AudioAdapter;
import com.elneto.mibaby.common.bean.RedUnReadInfo;
import com.elneto.mibaby.db.UploadBatchDao;
import com.elneto.mibaby.receiver.ConnectionChangeReceiver;
import com.elneto.mibaby.utils.FileSizeUtil;
import com.elneto.mibaby.utils.KeyboardUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class ClassNoticeActivity extends BabyActivity implements ConnectionChangeReceiver.OnNetChangeListener,
		SyncManager.OnUpFinished {
	/**
	 * Latest full-reload task; onDestroy cancels it, and each refresh call replaces it without
	 * waiting for the previous one.
	 */
	public GetNewDataTask mGetNewDataTask;
	/**
	 * Becomes true after a publish returns OK or a notice is removed; back() passes it to the
	 * caller as the "needRefresh" extra.
	 */
	public boolean needRefresh;

	public static final int REQUEST_CODE_PUBLISH = 20;
	public static final int REQUEST_CODE_DETAIL = 10001;
	/**
	 * Connectivity as last seen: set in onCreate and by connectNet/disconnectNet, and read by the
	 * timer task to choose the icon messages.
	 */
	public boolean netState;
	public PullToRefreshListView mprlNotice;
	public ListView listView;
	/**
	 * Gate for scroll-triggered paging: refresh sets it to true, and GetMoreDataTask sets it to
	 * false when a page comes back empty or fails.
	 */
	public boolean canLoadMore = false;

	public ClassNoticeListViewAdapter mNoticeAdapter;
	/**
	 * Backing list shared with mNoticeAdapter; every change to it is followed by
	 * notifyDataSetChanged on the main thread.
	 */
	public List<ClassNotice> mNotices;// 存放当前页面的所有公告
	public GetMoreDataTask getMoreDataTask;
	public View ivUpLoad, input, upLoad;
	public ImageView ivUpLoad1;
	public EditText medInput;
	public ReplyTask mReplyTask;
	public View mPublish;
	public String userId;
	public SyncManager sm;
	public LinearLayout llNoNotice;
	public View no_class_notice;
	public View pullUpfooterView;
	public View finish_load;
	public View upLoading;

	public Timer timer;
	public TimerTask uploadTask;
	public UploadBatchDao uploadBatchDao;

	/**
	 * Runs on the main thread so the timer thread never touches views directly: 0/1 hide or show
	 * ivUpLoad, 3 and 5 set the upload_list1 icon, 4 sets upload_list2.
	 */
	public Handler handler = new Handler() {

		@Override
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

	public AlertDialog alert = null;
	public AlertDialog.Builder builder = null;
	public AlertDialog alert2 = null;
	public AlertDialog.Builder builder2 = null;

	/**
	 * Called from each onResume; onPause cancels the task, so at most one polling task runs while
	 * the activity is in front.
	 */
	private void getUploadTimer() {
		uploadTask = new TimerTask() {

			@Override
			public void run() {
				// userId is set in onCreate, so an early tick before that finishes just skips.
				if (userId == null) {
					return;
				}
				int size = uploadBatchDao.getListUpLoadBatchs(userId).size();
				// Online: reset the icon to upload_list1 and show ivUpLoad only when batches are
				// pending. Offline: only the icon changes, upload_list2 when batches are pending
				// and upload_list1 otherwise.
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
		};
		// First tick after one second, then one every second on the Timer's own thread.
		timer.schedule(uploadTask, 1000, 1000);
	}

	@SuppressWarnings("static-access")
	@Override
	public void onCreate(Bundle arg) {
		super.onCreate(arg);
		// The whole setup is wrapped so an Exception or Error while binding views is printed
		// instead of crashing; any field not yet assigned then stays null.
		try{
		setContentView(R.layout.activity_class_notice);
		userId = getUserInfo().getUserId();
		sm = SyncManager.getInstance();
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// netState keeps its default false when there is no active network.
		if (conn.getActiveNetworkInfo() != null) {
			netState = conn.getActiveNetworkInfo().isAvailable();
		}

		timer = new Timer();
		uploadBatchDao = new UploadBatchDao(getApp());
		ivUpLoad = findViewById(R.id.ivUpLoad);
		upLoad = findViewById(R.id.upLoad);
		mPublish = findViewById(R.id.container_publish);
		if (getApp().getUserInfo().isTeacher()) {
			mPublish.setVisibility(View.VISIBLE);
			upLoad.setVisibility(View.VISIBLE);
		}
		input = findViewById(R.id.ll_reply);
		input.setVisibility(View.GONE);
		medInput = (EditText) input.findViewById(R.id.reply_msg);
		ivUpLoad1 = (ImageView) findViewById(R.id.ivUpLoad1);
		mNotices = new ArrayList<ClassNotice>();

		mprlNotice = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_notice);
		no_class_notice = findViewById(R.id.no_class_notice);
		llNoNotice = (LinearLayout) findViewById(R.id.llNoNotice);
		listView = mprlNotice.getRefreshableView();
		if (Build.VERSION.SDK_INT >= 9) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		mprlNotice.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 设置下拉

		LayoutInflater inflater = LayoutInflater.from(this);
		// 用inflater得到listview布局文件中的footer
		pullUpfooterView = inflater.inflate(R.layout.xlistview_footer, null);
		finish_load = pullUpfooterView.findViewById(R.id.finish_load);
		upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
		// Passing false makes the footer row unselectable, but it still counts in getCount, which
		// the scroll check relies on.
		listView.addFooterView(pullUpfooterView, null, false);
		pullUpfooterView.setVisibility(View.GONE);// 初始时先隐藏 要不页面也有footer
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {// scrollState 0: 停止滑动
				// Load-more starts when scrolling stops (state 0) with the last row in view.
				// getCount includes the footer. canLoadMore means more pages may exist.
				if (scrollState == 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
					if (canLoadMore) {
						pullUpfooterView.setVisibility(View.VISIBLE);
						finish_load.setVisibility(View.GONE);
						upLoading.setVisibility(View.VISIBLE);
						// A new task starts only if none exists or the last one is not RUNNING, so
						// repeated scroll stops while a page is loading do not fire duplicate
						// requests.
						if (getMoreDataTask == null) {
							getMoreDataTask = new GetMoreDataTask();
							getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else if (getMoreDataTask.getStatus() != AsyncTask.Status.RUNNING) {
							getMoreDataTask = new GetMoreDataTask();
							getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// 设置下拉刷新文本
		String label = getString(R.string.refresh_more);
		mprlNotice.setRefreshingLabel(label, PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mprlNotice.setPullLabel("", PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		// Pulling down reloads page 1 without the full-screen progress view.
		mprlNotice.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh(false);
			}
		});

		upLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ClassNoticeActivity.this, TransmissionActivity.class);
				startActivityForResult(intent, REQUEST_CODE_PUBLISH);
			}
		});
		mNoticeAdapter = new ClassNoticeListViewAdapter(this, mNotices);
		mprlNotice.setAdapter(mNoticeAdapter);
		// Any touch on the list closes the reply box and keyboard; returning false lets the list
		// still scroll and handle clicks.
		mprlNotice.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hiddenSendView(false);
				KeyboardUtils.hideKeyboard(ClassNoticeActivity.this);
				return false;
			}
		});
		// Initial load shows the loading view in place of the list until the first result arrives.
		refresh(true);

		Button mbtnSend = (Button) input.findViewById(R.id.btn_send_comment);
		mbtnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String msg = medInput.getText().toString();
				if (StringUtils.isEmpty(msg)) {
					Toast.makeText(ClassNoticeActivity.this, R.string.comment_null, Toast.LENGTH_SHORT).show();
					return;
				}
				// The tag is the comment set by showInput; without it the typed text is not sent.
				ClassNotice.NoticeComment comment = (ClassNotice.NoticeComment) input.getTag();
				if (comment != null) {
					mReplyTask = new ReplyTask(ClassNoticeActivity.this);
					comment.setContent(msg);
					mReplyTask.execute(comment);
				}

			}
		});

		// Registers this activity so the app's connectivity receiver calls
		// connectNet/disconnectNet.
		getApp().getMyReceiver().setActivityNetChangeListener(this);
		RedUnReadInfo info = null;
		if (getUserInfo().isTeacher()) {
			// Teachers key the unread map by the current class id, other users by the current
			// child id.
			info = Main.unReadInfoMap.get(getApp().getCurrentClass().getId());
		} else {
			info = Main.unReadInfoMap.get(getApp().getCurrentChild().getId());
		}
		if (info != null) {
			Intent intent = null;
			if (getUserInfo().isTeacher()) {
				intent = new Intent("mibaby.teachergetunread.action");
			} else {
				intent = new Intent("mibaby.childgetunread.action");
			}
			intent.putExtra("type", 1);
			intent.putExtra("readType", 2);
			// The broadcast carries the unread count read before it is zeroed on the next
			// statement, so the receivers learn how many notices were just marked seen.
			intent.putExtra("readNum", info.getNoticeUnRead());
			sendBroadcast(intent);
			info.setNoticeUnRead(0);

			intent = new Intent("mibaby.changetabbar.action");
			if (getUserInfo().isTeacher()) {
				intent.putExtra("userType", 1);
			} else {
				intent.putExtra("userType", 0);
			}
			sendBroadcast(intent);
			// 通知班级圈刷新
			intent = new Intent();
			intent.setAction("mibaby.classcircle.action");
			// These broadcasts are sent on every entry while an info entry exists, even when its
			// notice count is already 0.
			sendBroadcast(intent);
		}

		}catch(Exception e){
			e.printStackTrace();
		}catch(Error e){
			e.printStackTrace();
		}

	}

	/**
	 * Stops both list tasks and the upload timer so none of them posts into views after the
	 * activity is gone.
	 */
	@Override
	public void onDestroy() {
		if (mGetNewDataTask != null)
			mGetNewDataTask.cancel(true);
		if (getMoreDataTask != null)
			getMoreDataTask.cancel(true);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/**
	 * Used by the back key and presumably by the layout's back control; the result always carries
	 * needRefresh with RESULT_OK.
	 */
	public void back(View v) {
		Intent intent = new Intent();
		intent.putExtra("needRefresh", needRefresh);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back(null);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// Pausing stops polling; the Timer thread itself lives until onDestroy.
		if (uploadTask != null) {
			uploadTask.cancel();
			uploadTask = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		getUploadTimer();
		// Registers for SyncManager completion callbacks each time the activity resumes.
		sm.setOnUpFinishedListener(this);
	};

	@Override
	public void onStop() {
		super.onStop();
		AudioAdapter.onPause();
	}

	/**
	 * Starts a page-1 reload; mPage is reset to 1 inside the task, so a later load-more asks for
	 * page 2.
	 */
	public void refresh(boolean showProgress) {
		// Setting canLoadMore re-enables load-more after the end of data was reached.
		canLoadMore = true;
		mGetNewDataTask = new GetNewDataTask(this, showProgress);
		mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);// 这样写就可以多线程执行
	}

	/**
	 * Despite the name, false makes the reply bar INVISIBLE (keeping its space), while onCreate
	 * initially hides it with GONE.
	 */
	public void hiddenSendView(boolean visible) {
		if (visible) {
			input.setVisibility(View.VISIBLE);
		} else {
			input.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_CODE_PUBLISH == requestCode && resultCode == Activity.RESULT_OK) {
			needRefresh = true;
			refresh(true);
		} else if (REQUEST_CODE_DETAIL == requestCode && resultCode == Activity.RESULT_OK) {
			// The detail screen returns the notice "id" plus flags; both flags can apply in one
			// result.
			boolean isRead = data.getBooleanExtra("isRead", false);
			boolean needRemove = data.getBooleanExtra("remove", false);
			if (isRead) {
				// Every notice with a matching id is marked read; the adapter is refreshed once
				// after the loop.
				for (ClassNotice notice : mNotices) {
					if (data.getStringExtra("id").equals(notice.getId())) {
						notice.setRead(true);
					}
				}
				mNoticeAdapter.notifyDataSetChanged();
			}
			if (needRemove) {
				needRefresh = true;
				ClassNotice temp = null;
				// The loop keeps the last matching notice, so only that one is removed even if
				// several share the id.
				for (ClassNotice notice : mNotices) {
					if (data.getStringExtra("id").equals(notice.getId())) {
						temp = notice;
					}
				}
				if (temp != null)
					mNotices.remove(temp);
				mNoticeAdapter.notifyDataSetChanged();
			}
		}
	}

	/** 进入添加公告 */
	public void publish(View v) {

		/** 判断手机存储空间是否充足 */
		long size = FileSizeUtil.getDataDirectorySizeLong();
		// Only when FileSizeUtil reports more than 41943040 does publishing go on; otherwise a
		// storage warning dialog shows instead.
		if (size > 41943040) {
			// Network types 2 and 3 need confirmation before PostNotice opens, type 1 opens it
			// directly, and any other value does nothing.
			if (getApp().getNetworkType() == 2 || getApp().getNetworkType() == 3) {
				alert = null;
				builder = new AlertDialog.Builder(this);
				alert = builder.setIcon(R.drawable.icon_logo).setTitle("网络状态：").setMessage("当前网络为非wifi网络，是否继续？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								alert.dismiss();
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(ClassNoticeActivity.this, PostNotice.class);
								startActivity(intent);
							}
						}).create();
				alert.show();
			} else if (getApp().getNetworkType() == 1) {
				Intent intent = new Intent(ClassNoticeActivity.this, PostNotice.class);
				startActivity(intent);
			}
		} else {
			alert2 = null;
			builder2 = new AlertDialog.Builder(this);
			alert2 = builder2.setIcon(R.drawable.icon_logo).setTitle("警告：").setMessage("手机存储空间不足，上传图片会导致数据丢失，请清理空间后重试")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							alert2.dismiss();
						}
					}).create();
			alert2.show();
		}

	}

	/** 显示回复输入框 */
	public void showInput(ClassNotice.NoticeComment c) {
		// The comment object travels on the input view's tag until the send button reads it back.
		input.setTag(c);// 得到此时作用的comment对象
		input.setVisibility(View.VISIBLE);
		medInput.setText("");// 清空输入框
		String title = c.getTargetName();
		// Sender id and name are filled in now, before the text is typed; the content is set on
		// send.
		c.setSender(getUserInfo().getUserId());
		c.setSenderName(getUserInfo().getName());
		// Falls back to a fixed label when the comment has no target, e.g. when replying to the
		// notice itself.
		if (title == null) {
			title = "发布者";
		}
		medInput.setHint("回复" + title);// 设置输入框的hint
		medInput.setFocusable(true);
		medInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);// 弹出软键盘
		// Toggles the soft keyboard, which opens it in the usual case where it was closed.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * Sends one reply in the background; on success it appends the comment to its notice's local
	 * list so it shows without a reload.
	 */
	public class ReplyTask extends AsyncTask<ClassNotice.NoticeComment, Object, Result> {
		public Context context;
		public ClassNotice.NoticeComment comment;
		/**
		 * Set only in onProgressUpdate; AsyncTask delivers that progress update on the main thread
		 * before onPostExecute, so the check there sees it.
		 */
		public boolean failed;

		public ReplyTask(Context context) {
			this.context = context;
		}

		@Override
		public Result doInBackground(ClassNotice.NoticeComment... params) {
			try {
				comment = params[0];
				return ApiClient.replyNotice(getApp(), comment);
			} catch (Exception e) {
				e.printStackTrace();
				// Reports the failure through the progress channel so the error toast shows on the
				// main thread.
				publishProgress(e);
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			// A null result with no exception still counts as success here.
			if (!failed) {
				Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
				hiddenSendView(false);
				KeyboardUtils.hideKeyboard(ClassNoticeActivity.this);
				// Appends locally to the notice's comment list; nothing is fetched again.
				comment.getNotice().getComments().add(comment);
				mNoticeAdapter.notifyDataSetChanged();
			}

		}

		@Override
		public void onProgressUpdate(Object... arr) {
			if (arr != null && arr.length > 0) {
				if (arr[0] instanceof Exception) {
					failed = true;
					Toast.makeText(ClassNoticeActivity.this, R.string.reply_grow_error, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Fetches the page after mPage and appends it; mPage advances only when a non-empty page is
	 * parsed.
	 */
	public class GetMoreDataTask extends AsyncTask<Integer, Object, Result> {
		private GetMoreDataTask() {
		}

		@Override
		public Result doInBackground(Integer... params) {
			try {
				// Example: after a refresh mPage is 1, so this requests page 2, and on success
				// mPage becomes 2, making the next request page 3.
				return ApiClient.getNotices(getApp(), mPage + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null && result.entity instanceof JSONArray) {
				JSONArray data = (JSONArray) result.entity;
				if (data != null) {
					try {
						// An empty array means there are no more notices: the footer then shows
						// its finished state and paging stops until the next refresh.
						if (data.length() > 0) {
							List<ClassNotice> list = ClassNotice.parse(data);
							mNotices.addAll(list);
							mPage++;
							mNoticeAdapter.notifyDataSetChanged();

							// Keeps paging on and hides the footer until the next scroll to the
							// bottom.
							canLoadMore = true;
							finish_load.setVisibility(View.GONE);
							upLoading.setVisibility(View.VISIBLE);
							pullUpfooterView.setVisibility(View.GONE);

						} else {
							// 可以表明已经加载完了所有公告
							canLoadMore = false;

							finish_load.setVisibility(View.VISIBLE);
							upLoading.setVisibility(View.GONE);
							pullUpfooterView.setVisibility(View.VISIBLE);// 加载完所有的公告后显示页面，表明数据加载完毕；
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			else {// 刷新数据也没获取到
				// A null result, a failed call or a non-array entity also ends paging and shows
				// the finished footer.
				canLoadMore = false;

				finish_load.setVisibility(View.VISIBLE);
				upLoading.setVisibility(View.GONE);
				pullUpfooterView.setVisibility(View.VISIBLE);// 加载完所有的公告后显示页面，表明数据加载完毕；
			}
			// Clears any pull-refresh indicator in every branch.
			mprlNotice.onRefreshComplete();
		}

	}

	/**
	 * Last page loaded into mNotices; written by both tasks.
	 */
	public int mPage = 1; // 公告数据分页用

	/**
	 * Reloads page 1 and replaces mNotices; showProgress picks between the full-screen loading
	 * view and the pull indicator.
	 */
	public class GetNewDataTask extends AsyncTask<Integer, Object, Result> {
		public boolean showProgress;

		public GetNewDataTask(Context context, boolean showProgress) {
			super();
			this.showProgress = showProgress;
		}

		@Override
		public Result doInBackground(Integer... params) {
			try {
				// Resetting here, before the request, means a load-more that finishes afterwards
				// adds one to the reset value.
				mPage = 1;
				return ApiClient.getNotices(getApp(), mPage);

			} catch (Exception e) {
				publishProgress(e);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			// Clearing first means a failed or unrecognized response leaves the list empty.
			mNotices.clear();

			if (result != null && result.entity != null) {
				try {
					// Only code "14000" with an array entity fills the list; other codes, apart
					// from the no-notice case below, leave it empty with no message.
					if (result.getCode().equals("14000") && result.entity instanceof JSONArray) {
						no_class_notice.setVisibility(View.GONE);
						JSONArray data = (JSONArray) result.entity;
						List<ClassNotice> tempNotices = null;
						tempNotices = ClassNotice.parse(data);
						// data is never null after the instanceof check, so the parsed list is
						// always added.
						if (data != null) {
							mNotices.addAll(tempNotices);
						}
					} else if (result.getCode().equals("20005")) { // 还没有公告
						no_class_notice.setVisibility(View.VISIBLE);
						mNoticeAdapter.notifyDataSetChanged();
						// Teachers see the no_notice_t background with llNoNotice hidden; other
						// users see llNoNotice. Both use no_class_notice as the list's empty view.
						if (getApp().getUserInfo().isTeacher()) {
							llNoNotice.setVisibility(View.GONE);
							no_class_notice.setBackgroundResource(R.drawable.no_notice_t);
							mprlNotice.setEmptyView(no_class_notice);
						} else {
							llNoNotice.setVisibility(View.VISIBLE);
							mprlNotice.setEmptyView(no_class_notice);
						}

					}

				} catch (Exception e) {
					showErrorView();
					e.printStackTrace();
				}
			}
			// Runs on every path, so the list is shown again and the loading view hidden even
			// after an error.
			mprlNotice.setVisibility(View.VISIBLE);
			mprlNotice.onRefreshComplete();
			if (findViewById(R.id.is_getting).getVisibility() == View.VISIBLE) {
				findViewById(R.id.is_getting).setVisibility(View.GONE);
			}
			mNoticeAdapter.notifyDataSetChanged();

		}

		/**
		 * Swaps the list and loading view for the error layout; its reload button hides that
		 * layout and starts a new refresh with progress.
		 */
		public final void showErrorView() {
			mprlNotice.setVisibility(View.GONE);
			findViewById(R.id.is_getting).setVisibility(View.GONE);
			findViewById(R.id.webview_error).setVisibility(View.VISIBLE);
			findViewById(R.id.webview_error).findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					findViewById(R.id.webview_error).setVisibility(View.GONE);
					refresh(true);
				}
			});

		}

		/**
		 * Runs on the main thread before the request, so the loading view is up before any result
		 * can arrive.
		 */
		@Override
		public void onPreExecute() {
			if (showProgress) {
				mprlNotice.setVisibility(View.GONE);
				findViewById(R.id.is_getting).setVisibility(View.VISIBLE);

			}

		}

		/**
		 * Receives the exception published by doInBackground and shows the error layout before
		 * onPostExecute runs.
		 */
		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0) {
				if (values[0] instanceof Exception) {
					((Exception) values[0]).printStackTrace();
					showErrorView();
				}
			}
		}

	}

	/**
	 * The offline state is always recorded; the early returns skip only the icon change.
	 */
	@Override
	public void disconnectNet() {
		netState = false;
		// The views may still be null if the receiver fires before onCreate bound them or if setup
		// failed.
		if (ivUpLoad == null || ivUpLoad1 == null) {
			return;
		}
		if (userId == null) {
			return;
		} else if (uploadBatchDao.getListUpLoadBatchs(userId).size() <= 0) {
			return;
		}
		Loger.e("网络连接断开", "网络连接断开");
		ivUpLoad1.setImageResource(R.drawable.upload_list2);
		ivUpLoad.setVisibility(View.GONE);
	}

	/**
	 * Only the icon is reset; ivUpLoad's visibility waits for the next timer tick.
	 */
	@Override
	public void connectNet() {
		netState = true;
		if (ivUpLoad1 != null) {
			ivUpLoad1.setImageResource(R.drawable.upload_list1);
		}

	}

	/**
	 * SyncManager reports a finished upload; only time == 3 triggers a silent reload of the list.
	 */
	@Override
	public void finished(String id, int time) {
		if (time == 3) {
			Loger.e("公告上传完毕", "刷新界面");
			refresh(false);
		}
	}

}
