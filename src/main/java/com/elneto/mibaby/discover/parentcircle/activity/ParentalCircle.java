/*
 * Shows the parent-circle feed in a pull-to-refresh list whose header holds the user's portrait,
 * name and a changeable background image. GetNewDataTask reloads page one and GetMoreDataTask
 * appends the next page when the list is scrolled to its end; both share mPage, canLoadMore and
 * mCircleModels, which CircleAdapter renders. While the activity is resumed, a Timer task polls
 * the upload queue every second and posts codes to handler, which switches the upload indicator;
 * network callbacks and SyncManager completion feed into the same state. A background picked
 * through the image-source dialog goes from onActivityResult to uploadImage and
 * UploadChildBgImageTask, which reloads the feed when the server accepts it. The invite button
 * fetches a link and opens a share dialog.
 */
package com.elneto.mibaby.discover.parentcircle.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import cn.jzvd.JZVideoPlayer;
import cn.sharesdk.framework.ShareSDK;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.asyncupload.activity.TransmissionActivity;
import com.elneto.mibaby.asyncupload.bean.UploadBatch;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.common.MiConfiguration;
import com.elneto.mibaby.common.activity.ImageSourceDialogWindow;
import com.elneto.mibaby.common.qupai.Contant;
import com.elneto.mibaby.common.share.OneKeyShareCallback;
import com.elneto.mibaby.db.UploadBatchDao;
import com.elneto.mibaby.discover.parentcircle.adapter.CircleAdapter;
import com.elneto.mibaby.discover.parentcircle.bean.CircleModel;
import com.elneto.mibaby.growth.activity.PostGrow;
import com.elneto.mibaby.receiver.ConnectionChangeReceiver;
import com.elneto.mibaby.utils.ClickUtils;
import com.elneto.mibaby.utils.FileUtils;
import com.elneto.mibaby.utils.ImageUtils;
import com.elneto.mibaby.utils.Loger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ParentalCircle extends BabyActivity implements ConnectionChangeReceiver.OnNetChangeListener, SyncManager.OnUpFinished {
	public int[] imgAdd;
	public List<Map<String, Object>> listItems;
	/**
	 * Placeholder adapter built in init with one row showing the no_grows_bg drawable;
	 * GetNewDataTask swaps it in for the 20005 response instead of the feed adapter.
	 */
	public SimpleAdapter simpleAdapter;
	public static final int UPLOAD_BACKGROUND = 1;
	/**
	 * uploadImage and the image branches of onActivityResult start an upload only while this
	 * equals UPLOAD_BACKGROUND.
	 */
	public int uploadType = UPLOAD_BACKGROUND;
	public TextView userName;
	public ImageView avatar;
	public ImageView cover;
	public ImageSourceDialogWindow mImageSourcePop;//设置背景对话框
	public GetNewDataTask mGetNewDataTask;//最新的
	public View headerView;
	public View mIvPublish;
	public PullToRefreshListView pullToRefreshCircle;
	public TextView growview_title_name;
	public List<CircleModel.PzlistBean> mCircleModels;
	public CircleAdapter mCircleAdapter;
	public PopImageListener mPopImageListener;
	public static final int REQUEST_CODE_PUBLISH_CIRCLE = 1;                // 发布主题
	public static final int REQUEST_CODE_DETAIL_CIRCLE = 2;                // 跟踪详情
	public UploadChildBgImageTask mUploadChildBgImageTask;//修改背景网络请求
	public PopupWindow popupWindow;
	public RelativeLayout rl_header;
	//添加时显示旋转进度条提示
	public ProgressDialog progressdialog;
	public View upLoad;
	public View ivUpLoad;
	public ImageView ivUpLoad1;
	public UploadBatchDao uploadBatchDao;
	/**
	 * timer lives for the whole activity and is cancelled only in onDestroy; uploadTask is the
	 * polling task that is replaced on every resume and cancelled on every pause.
	 */
	public Timer timer;
	public TimerTask uploadTask;
	public SyncManager sm;
	/**
	 * True while the network is reachable: set in onCreate from ConnectivityManager, then by
	 * connectNet and disconnectNet, and read by the polling task on the timer thread.
	 */
	public boolean netState;
	public GetShareUrlTask getShareUrlTask;
	public ImageView ivGrowAge;
	public int likeCount, replyCount;
	public LinearLayout ll_replys;
	public Button btn_send_comment;
	public EditText medInput;
	public boolean FINISH = false;
	public RelativeLayout name_age;
	public RelativeLayout error_layout;
	public RelativeLayout refresh_bar;
	/**
	 * Set only on the mHandler reload path so that GetNewDataTask shows refresh_bar while it runs;
	 * cleared again in its onPostExecute.
	 */
	public boolean refreshBar;
	public ChildInfo child;
	public View upLoading, finish_load;
	public View pullUpfooterView;
	public ListView listView;
	public boolean canLoadMore = false;
	public GetMoreDataTask getMoreDataTask;
	/**
	 * Created on the main thread, so messages sent from the timer thread are handled there and may
	 * touch views; codes 0 and 1 only toggle ivUpLoad's visibility, while 3, 4 and 5 only change
	 * ivUpLoad1's icon.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0://无需上传

					ivUpLoad.setVisibility(View.GONE);
					break;
				case 1://上传图片


					ivUpLoad.setVisibility(View.VISIBLE);
					break;
				case 3://网络连接正常

					ivUpLoad1.setImageResource(R.drawable.upload_list1);
					break;
				case 4://网络断开，有需要上传的

					ivUpLoad1.setImageResource(R.drawable.upload_list2);
					break;
				case 5://网络断开，无需上传

					ivUpLoad1.setImageResource(R.drawable.upload_list1);
					break;

			}
		}

	};
	/**
	 * Code 0 starts a feed reload with the refresh bar shown; finished posts it here so the
	 * AsyncTask is created and executed on the main thread, which AsyncTask requires.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							refreshBar = true;
							mGetNewDataTask = new GetNewDataTask();
							mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


						}
					});
					break;
				default:
					break;
			}

		}

	};

	/**
	 * 上传
	 */
	private void getUploadTimer() {
		// Each tick runs on the Timer thread, counts the user's pending upload batches and only
		// posts message codes, leaving view changes to handler. Example: online with two pending
		// batches posts 3 then 1 (normal icon, indicator shown); offline with two posts only 4, so
		// the icon changes but visibility stays as it was.
		uploadTask = new TimerTask() {
			@Override
			public void run() {
				// Ticks are skipped while there is no user or user id, because the DAO lookup is
				// keyed by user id.
				if (getUserInfo() != null && getUserInfo().getUserId() != null) {
					int uploadSize = uploadBatchDao.getListUpLoadBatchs(getUserInfo().getUserId()).size();
					if (netState) {//网络可以
						handler.sendEmptyMessage(3);
						if (uploadSize > 0) {
							//需要上传
							handler.sendEmptyMessage(1);
						} else {
							//无需上传
							handler.sendEmptyMessage(0);
						}
					} else {
						if (uploadSize > 0) {
							//网络中断
							handler.sendEmptyMessage(4);
						} else {
							//无需上传网络中断
							handler.sendEmptyMessage(5);
						}
					}
				}

			}
		};
		// First run after one second, then every second; onPause cancels this task and onResume
		// schedules a new one on the same timer.
		timer.schedule(uploadTask, 1000, 1000);
	}

	private void init() {
		ivUpLoad = findViewById(R.id.ivUpLoad);
		upLoad = findViewById(R.id.upLoad);
		ivUpLoad1 = (ImageView) findViewById(R.id.ivUpLoad1);
		upLoad.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ParentalCircle.this, TransmissionActivity.class);
				startActivityForResult(intent, REQUEST_CODE_PUBLISH_CIRCLE);
			}
		});
		progressdialog = new ProgressDialog(this);
		// mPopImageListener must exist before initCircleListView runs, because that method
		// attaches it to the header's background image view.
		mPopImageListener = new PopImageListener();
		initCircleListView();
		mImageSourcePop = new ImageSourceDialogWindow(this, 0, "设置背景");
		refresh_bar = (RelativeLayout) findViewById(R.id.refresh_bar);
		growview_title_name = (TextView) findViewById(R.id.growview_title_name);
		mIvPublish = findViewById(R.id.publish_grow);
		imgAdd = new int[]{
				R.drawable.no_grows_bg
		};
		listItems = new ArrayList<Map<String, Object>>();
		// One row per drawable in imgAdd, each map keyed by imgAdd so SimpleAdapter binds it to
		// grow_imgadd; with one drawable the placeholder list has exactly one row.
		for (int i = 0; i < imgAdd.length; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("imgAdd", imgAdd[i]);
			listItems.add(listItem);
		}
		simpleAdapter = new SimpleAdapter(this, listItems, R.layout.list_item_grow_img, new String[]{"imgAdd"}, new int[]{R.id.grow_imgadd});


	}

	/**
	 * 初始化发布成长记录的PopupWindow
	 */
	private void initPopupWindow() {
		// The popup offers a photo-and-text post, opened as PostGrow with isCircle set, or a video
		// recording capped by Contant.PARENT_DURATION_MAX_LIMIT; either choice dismisses the popup
		// first.
		View v = LayoutInflater.from(this).inflate(R.layout.post_grow_popup, null);
		TextView textView_izhuanlan = (TextView) v.findViewById(R.id.photo);
		TextView textView_bibiale = (TextView) v.findViewById(R.id.video);
		//图文
		textView_izhuanlan.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View arg0) {

				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Intent intent = new Intent(ParentalCircle.this, PostGrow.class);
				intent.putExtra("isCircle", true);
				startActivity(intent);
			}
		});
		//视频
		textView_bibiale.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View arg0) {

				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				//发布随手拍
				Contant.startRecordActivity(ParentalCircle.this, Contant.PARENT_DURATION_MAX_LIMIT);

			}
		});

		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		mIvPublish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The check keeps a second tap from showing the popup again while it is showing;
				// it drops below the publish button, offset 20 px left and 5 px down.
				if (!popupWindow.isShowing()) {
					popupWindow.showAsDropDown(mIvPublish, -20, 5);
				}

			}
		});
	}


	private void refresh(boolean isRefresh) {
		// Paging is re-enabled before page one is reloaded, so a list that had reached its last
		// page can load more again after the reload.
		canLoadMore = true;
		mGetNewDataTask = new GetNewDataTask();
		mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Last page loaded: reset to 1 by GetNewDataTask and raised by GetMoreDataTask only when a
	 * page holds items. Example: after a reload it is 1, a scroll requests page 2, five items
	 * there make it 2, and the next scroll asks for page 3.
	 */
	public int mPage = 1;

	public class GetNewDataTask extends AsyncTask<Integer, Object, Result> {

		public ProgressDialog progressDialog;

		private GetNewDataTask() {
		}

		@Override
		public Result doInBackground(Integer... params) {
			try {
				// Reset before the request so that a reload always restarts paging from page one.
				mPage = 1;
				return ApiClient.circleGet(getApp(), mPage);
			} catch (Exception e) {
				// The error goes out as progress for logging and the task returns null, which
				// onPostExecute treats like an unknown code: the list is left unchanged.
				publishProgress(e);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			refresh_bar.setVisibility(View.GONE);
			refreshBar = false;
			if (result != null && result.entity != null) {
				// For 20005 the portrait goes into cover and the background into avatar, the feed
				// is emptied, and the list switches to the one-row placeholder adapter.
				if (result.getCode().equals("20005")) {
					try {
						CircleModel circleModel = CircleModel.parse((JSONObject) result.entity);
						ImageLoader.getInstance().displayImage(circleModel.getUserPortrait(), cover, MibabyApplication.defaultUserOptions);
						ImageLoader.getInstance().displayImage(circleModel.getBackground(), avatar, MibabyApplication.defaultCircleBgOptions);
						mCircleModels.clear();
						mCircleAdapter.notifyDataSetChanged();
						pullToRefreshCircle.setAdapter(simpleAdapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (result != null && result.getCode().equals("29002")) {
					canLoadMore = true;
					try {
						CircleModel circleModel = CircleModel.parse((JSONObject) result.entity);
						ImageLoader.getInstance().displayImage(circleModel.getBackground(), avatar, MibabyApplication.defaultCircleBgOptions);
						mCircleModels.clear();
						mCircleModels.addAll(circleModel.getPzlist());
						// Setting mCircleAdapter again undoes any earlier switch to the
						// placeholder adapter.
						pullToRefreshCircle.setAdapter(mCircleAdapter);
					} catch (Exception e) {
						e.printStackTrace();
						mCircleModels.clear();
						mCircleAdapter.notifyDataSetChanged();
					}
				}
			}
			// Reached for every outcome, so the pull-to-refresh spinner always stops.
			pullToRefreshCircle.onRefreshComplete();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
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
		public void onPreExecute() {
			// refresh_bar appears only for reloads started through mHandler after an upload
			// finishes; the first load and pull reloads leave it hidden.
			if (refreshBar) {
				refresh_bar.setVisibility(View.VISIBLE);
			}
		}

	}


	/**
	 * 滚动到底部加载
	 */
	public class GetMoreDataTask extends AsyncTask<Integer, Object, Result> {

		private GetMoreDataTask() {
		}

		@Override
		public Result doInBackground(Integer... params) {
			try {
				// Asks for the page after mPage without changing it; mPage moves only once that
				// page proves non-empty in onPostExecute.
				return ApiClient.circleGet(getApp(), (mPage + 1));
			} catch (Exception e) {
				publishProgress(e);
			}
			return null;

		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null && result.getCode().equals("29002")) {
				try {
					CircleModel circleModel = CircleModel.parse((JSONObject) result.entity);
					if (circleModel != null) {
						// A non-empty page is appended, paging stays on and the footer is hidden;
						// an empty page turns paging off and shows the finish_load footer.
						if (circleModel.getPzlist().size() > 0) {
							mCircleModels.addAll(circleModel.getPzlist());
							mPage++;
							mCircleAdapter.notifyDataSetChanged();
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
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Null results and any code other than 29002 also land here and show the
				// finish_load footer.
				canLoadMore = false;
				finish_load.setVisibility(View.VISIBLE);
				upLoading.setVisibility(View.GONE);
				pullUpfooterView.setVisibility(View.VISIBLE);
			}
			pullToRefreshCircle.onRefreshComplete();
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0) {
				if (values[0] instanceof Exception) {

				}
			}
		}

	}

	/**
	 * 分享
	 *
	 * @param url
	 */
	private void toShare(String url) {
		// Builds a one-key share dialog whose text carries the current user's name and whose title
		// link and target URL are both the invite link; copySDcardLogo runs before setImagePath
		// points at logo.png in IMAGE_DIR.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		String mContent = "将宝贝成长的荏苒时光，记录在眯宝贝\n--您的朋友" + getUserInfo().getName() + "邀请您加入";
		oks.disableSSOWhenAuthorize();
		oks.setDialogMode();
		// 分享标题
		oks.setTitle("眯宝贝");
		oks.setTitleUrl(url);
		oks.setText(mContent);
		// 复制logo图片
		ImageUtils.copySDcardLogo(ParentalCircle.this);
		oks.setImagePath(new File(MibabyApplication.IMAGE_DIR, "logo.png").getAbsolutePath());
		// 分享地址
		oks.setUrl(url);
		oks.setCallback(new OneKeyShareCallback(ParentalCircle.this, getApp()));
		oks.show(ParentalCircle.this);
	}

	/**
	 * 邀请
	 * @param target
	 */
	public void invate(View target) {
		// Taps within 1000 ms of the last one are ignored, and no request starts while one is
		// running; a finished AsyncTask cannot be executed again, so each request uses a new
		// instance.
		if (!ClickUtils.isFastDoubleClick(1000)) {

			if (getShareUrlTask == null) {
				getShareUrlTask = new GetShareUrlTask();
				getShareUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (getShareUrlTask.getStatus() != GetShareUrlTask.Status.RUNNING) {
				getShareUrlTask = new GetShareUrlTask();
				getShareUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	public class GetShareUrlTask extends AsyncTask<Integer, Object, Result> {

		private GetShareUrlTask() {
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public Result doInBackground(Integer... arg0) {
			try {
				return ApiClient.getInviteRegister(getApp());
			} catch (Exception e) {
				publishProgress(e);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null && result.entity != null) {
				// Only code 37320 with a url field opens the share dialog; other codes toast the
				// server's message, and a null result toasts a generic server error.
				if (result.getCode().equals("37320")) {
					//解析结果
					try {
						JSONObject json = (JSONObject) result.entity;
						if (json.has("url")) {
							String url = json.getString("url");
							toShare(url);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(ParentalCircle.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ParentalCircle.this, "服务器异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 上传亲戚圈背景图片
	 */
	public class UploadChildBgImageTask extends AsyncTask<String, Object, Result> {

		public ProgressDialog progressDialog;
		public Context context;
		public boolean hasError;
		public String scaledImagePath;

		public UploadChildBgImageTask(Context context) {
			this.context = context;
		}

		@Override
		public Result doInBackground(String... params) {
			try {

				// The image is scaled first, and the scaled file's path is what circleChangeBg
				// sends.
				scaledImagePath = ImageUtils.getScaledImage(getApp(), params[0]);

				return ApiClient.circleChangeBg(getApp(), scaledImagePath);

			} catch (Exception e) {
				e.printStackTrace();
				// publishProgress is delivered before the null result, so onProgressUpdate has set
				// hasError by the time onPostExecute reads it.
				publishProgress(e);
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {

			// With hasError set, the result, which is null after a failure, is not read; the
			// progress dialog is dismissed either way.
			if (!hasError) {
				if (result.getCode().equals("21000")) {
					//解析结果
					try {
						JSONObject json = (JSONObject) result.entity;
						// On success the new background URL is shown at once, then the whole feed
						// is reloaded through refresh.
						if (json.has("oss_url")) {

							String bg_url = json.getString("oss_url");

							ImageLoader.getInstance().displayImage(bg_url, avatar, MibabyApplication.defaultCircleBgOptions);
							Toast toast = Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();

							refresh(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onPreExecute() {
			// A new blocking dialog is created for each task and shown on the main thread before
			// the upload starts.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(getString(R.string.isRunning));
			progressDialog.show();
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0) {
				if (values[0] instanceof Exception) {
					hasError = true;
					Toast.makeText(ParentalCircle.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 成长圈点击头像事件处理
	 */
	public class PopImageListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Only a tap on avatar, the view this listener is attached to in initCircleListView,
			// sets uploadType and the title; the dialog is always put in single-image mode.
			if (v == avatar) {//封面
				uploadType = UPLOAD_BACKGROUND;
				mImageSourcePop.setTitle("设置背景");
			}
			mImageSourcePop.setIS_SINGLE_IMG(true);
			mImageSourcePop.show();
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Detail results carry pz_id plus flags: isZan with count_like, newComment with
		// replyCount, and remove; each flag updates the matching beans in mCircleModels and
		// redraws the list.
		if (requestCode == REQUEST_CODE_DETAIL_CIRCLE && resultCode == RESULT_OK) {
			if (data.getBooleanExtra("isZan", false)) {

				int currentLikeCount = data.getIntExtra("count_like", 0);//点赞数
				// Every bean with that pz_id gets the new count, not just the first.
				for (CircleModel.PzlistBean bean : mCircleModels) {
					if (data.getStringExtra("pz_id").equals(bean.getPz_id())) {
						bean.setCount_like(currentLikeCount);
					}

				}
				mCircleAdapter.notifyDataSetChanged();

			}
			if (data.getBooleanExtra("newComment", false)) {
				int currentReplyCount = data.getIntExtra("replyCount", 0);//评论数
				for (CircleModel.PzlistBean bean : mCircleModels) {
					if (data.getStringExtra("pz_id").equals(bean.getPz_id())) {
						bean.setCount_reply(currentReplyCount);
					}

				}
				mCircleAdapter.notifyDataSetChanged();

			}
			if (data.getBooleanExtra("remove", false)) {
				CircleModel.PzlistBean currentPz = null;
				// The match is remembered and removed after the loop, since removing inside a
				// for-each over the list throws ConcurrentModificationException; if several beans
				// match, only the last is removed.
				for (CircleModel.PzlistBean bean : mCircleModels) {

					if (data.getStringExtra("pz_id").equals(bean.getPz_id())) {
						currentPz = bean;

					}

				}
				if (currentPz != null) {
					mCircleModels.remove(currentPz);
					mCircleAdapter.notifyDataSetChanged();
				}
			}
		}

		// The branches below apply only when uploadType is
		// UPLOAD_BACKGROUND, and that is the only value this class ever assigns.
		if (resultCode == RESULT_OK) {
			if (requestCode == ImageSourceDialogWindow.REQUEST_CODE_CAMERA) {
				// The camera output at MiConfiguration.PHOTO_PATH is copied under IMAGE_DIR with a
				// millisecond name such as <millis>.jpg, so each capture keeps its own file.
				String newFileName = System.currentTimeMillis() + ".jpg";
				try {
					FileUtils.copyFile(MiConfiguration.PHOTO_PATH, MibabyApplication.IMAGE_DIR + newFileName);
				} catch (IOException e) {
					e.printStackTrace();
					Loger.e("照相后复制文件出错", e.toString());
				}
				// If the copy failed the file does not exist and no upload starts.
				File originFile = new File(MibabyApplication.IMAGE_DIR + newFileName);
				if (originFile.exists() && uploadType == UPLOAD_BACKGROUND) {
					uploadImage(originFile.getAbsolutePath());
				}
			} else if (requestCode == ImageSourceDialogWindow.REQUEST_CODE_LOCAL) {
				if (data != null) {

					Uri imgUri = data.getData();
					if (uploadType == UPLOAD_BACKGROUND) {
						if (imgUri != null) {
							// sendPicByUri uploads by itself and returns null when the media store
							// gives a path; only a URI with no cursor yields a path to upload
							// here, so each picked image is uploaded once.
							String imgPath = sendPicByUri(imgUri);
							if (imgPath != null) {

								uploadImage(imgPath);
							}
						}
					}
				}
			} else if (requestCode == 3) {
				if (data != null) {
					Bundle extras = data.getExtras();
					Bitmap photo = extras.getParcelable("data");
					String newFileName = saveBitmap(photo);
					if (newFileName != null) {
						uploadImage(newFileName);
					}
				}
			}


		}

	}

	/**
	 * 从图库返回的图片：能查到路径时直接上传并返回 null，否则返回文件路径
	 */
	private String sendPicByUri(Uri selectedImage) {
		// The media store is queried for the DATA column; a missing column, an empty cursor or the
		// literal text null all end in a not-found toast.
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();

			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return null;
			}
			uploadImage(picturePath);
			return null;
		} else {
			// With no cursor the URI's path is treated directly as a file path.
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return null;
			}
			return file.getAbsolutePath();
		}
	}

	public void back(View target) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parental_circle);
		sm = SyncManager.getInstance();
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// netState starts false and is set only when an active network exists.
		if (connectivityManager.getActiveNetworkInfo() != null) {
			netState = connectivityManager.getActiveNetworkInfo().isAvailable();
		}
		// timer and uploadBatchDao must exist before onResume schedules polling, and init must run
		// before initPopupWindow and refresh, which use views it looks up.
		timer = new Timer();
		uploadBatchDao = new UploadBatchDao(getApp());
		init();
		initPopupWindow();
		refresh(true);
		// Network callbacks are registered after the views exist, so connectNet and disconnectNet
		// find ivUpLoad and ivUpLoad1 set.
		getApp().getMyReceiver().setActivityNetChangeListener(this);
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			// Cancelling the timer stops any scheduled polling task for good; it is not recreated.
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	public void connectNet() {
		netState = true;
		// Only the icon is reset; the indicator's visibility is left to the polling task's next
		// tick.
		if (ivUpLoad1 != null)
			ivUpLoad1.setImageResource(R.drawable.upload_list1);
	}

	@Override
	public void disconnectNet() {
		netState = false;
		if (ivUpLoad != null && ivUpLoad1 != null) {
			// With pending batches the warning icon is shown and the indicator hidden; with none
			// nothing changes until the next tick.
			int uploadSize = uploadBatchDao.getListUpLoadBatchs(getUserInfo().getUserId()).size();
			if (uploadSize > 0) {
				Loger.e("网络连接断开", "网络连接断开");
				ivUpLoad1.setImageResource(R.drawable.upload_list2);
				ivUpLoad.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void finished(String entityId, int type) {
		// Only circle uploads trigger a reload; other upload types are ignored.
		if (type == UploadBatch.CIRCLE) {
			//亲戚圈
			Loger.e("亲戚圈上传完毕", "刷新界面");
			mHandler.sendEmptyMessage(0);
		}

	}

	/**
	 * 初始化成长圈布局内容
	 *
	 */
	public void initCircleListView() {
		pullToRefreshCircle = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_circle);
		listView = pullToRefreshCircle.getRefreshableView();
		//解除顶部拉出的黑色背景
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		pullToRefreshCircle.setMode(Mode.PULL_FROM_START);
		// The footer is added as a non-selectable item and stays hidden until a load-more starts;
		// upLoading shows progress and finish_load the end-of-list state.
		pullUpfooterView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
		finish_load = pullUpfooterView.findViewById(R.id.finish_load);
		upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
		listView.addFooterView(pullUpfooterView, null, false);
		pullUpfooterView.setVisibility(View.GONE);
		listView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires once scrolling stops with the last item visible; getCount includes the
				// header and footer, so this is the footer's position.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// canLoadMore means "more pages may exist". It is cleared when a page comes back
					// empty or the request fails, so further scrolling does nothing until the next
					// refresh sets it again.
					if (canLoadMore) {
						pullUpfooterView.setVisibility(View.VISIBLE);
						finish_load.setVisibility(View.GONE);
						upLoading.setVisibility(View.VISIBLE);
						// A new task starts only when none is running, so scrolling to the bottom
						// again during a load does not request the same page twice.
						if (getMoreDataTask == null) {
							getMoreDataTask = new GetMoreDataTask();
							getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else if (getMoreDataTask.getStatus() != GetMoreDataTask.Status.RUNNING) {
							getMoreDataTask = new GetMoreDataTask();
							getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// mCircleModels is shared with CircleAdapter; the tasks and onActivityResult change it in
		// place and then notify the adapter.
		mCircleModels = new ArrayList<>();
		mCircleAdapter = new CircleAdapter(this, mCircleModels);

		headerView = View.inflate(this, R.layout.list_item_header_circle, null);
		cover = (ImageView) headerView.findViewById(R.id.cover_user_photo);
		//加载亲戚圈的头像
		ImageLoader.getInstance().displayImage(getApp().getUserInfo().getPortrait().getUrl(), cover, MibabyApplication.defaultUserOptions);
		cover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ParentalCircle.this, CirclePersonal.class);
				intent.putExtra("user_id", getApp().getUserInfo().getUserId());
				startActivity(intent);
			}
		});

		userName = (TextView) headerView.findViewById(R.id.user_name);
		userName.setText(getApp().getUserInfo().getName());
		avatar = (ImageView) headerView.findViewById(R.id.cover_img);
		avatar.setOnClickListener(mPopImageListener);


		// The header is added before setAdapter, which ListView needs on older platform versions.
		pullToRefreshCircle.getRefreshableView().addHeaderView(headerView);
		String pullLabel = getString(R.string.refresh_more);
		pullToRefreshCircle.setRefreshingLabel(pullLabel, Mode.PULL_UP_TO_REFRESH);
		pullToRefreshCircle.setPullLabel("", Mode.PULL_UP_TO_REFRESH);
		pullToRefreshCircle.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull reloads page one without setting canLoadMore, unlike refresh.
				mGetNewDataTask = new GetNewDataTask();
				mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		});
		pullToRefreshCircle.setAdapter(mCircleAdapter);

	}

	@Override
	public void onPause() {
		// Stops polling while the activity is not in front; onResume schedules a fresh task.
		if (uploadTask != null) {
			uploadTask.cancel();
			uploadTask = null;
		}
		super.onPause();
		// The popup is dismissed on pause unless the activity is finishing.
		if (popupWindow != null && !isFinishing()) {
			popupWindow.dismiss();
		}
		// Releases any video playing in the feed.
		JZVideoPlayer.releaseAllVideos();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts polling and re-registers with SyncManager on each resume, and re-reads portrait
		// and name so the header matches the current user info.
		getUploadTimer();
		sm.setOnUpFinishedListener(this);
		//通知轮训器继续通知改activity
		ImageLoader.getInstance().displayImage(getApp().getUserInfo().getPortrait().getUrl(), cover, MibabyApplication.defaultUserOptions);
		userName.setText(getApp().getUserInfo().getName());
	}


	public String saveBitmap(Bitmap bm) {
		String newFileName = null;
		//随机生成一个名字
		String name = null;
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		// The name comes from the current time to the second, giving IMG_yyyyMMddHHmmss.jpg at the
		// external storage root; two saves in the same second write the same file.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
		name = dateFormat.format(date);

		newFileName = Environment.getExternalStorageDirectory().getPath() + "/" + name + ".jpg";
		File f = new File(newFileName);
		FileOutputStream fOut = null;

		try {
			// If the file cannot be created or opened, null is returned and the caller uploads
			// nothing.
			f.createNewFile();
			fOut = new FileOutputStream(f);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Written as JPEG at quality 100; a flush or close failure is only logged and the path is
		// still returned.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return newFileName;
	}

	public void uploadImage(String path) {
		// The path becomes params[0] of UploadChildBgImageTask; for any other uploadType nothing
		// happens.
		if (uploadType == UPLOAD_BACKGROUND) {
			mUploadChildBgImageTask = new UploadChildBgImageTask(ParentalCircle.this);
			mUploadChildBgImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
		}
	}
}
