/*
 * Backs the "me" screen. It shows the signed-in user's name, avatar and cache size, and shows or
 * hides feature rows by role, school type and the album and help flags. Four AsyncTasks call
 * ApiClient on the thread pool and update the views in onPostExecute: the point counts, daily
 * sign-in, the share URL and the update check. An in-app upgrade downloads the package on a plain
 * Thread, which reports through mHandler. The package is installed only when its package name and
 * signatures match this app's.
 */
package com.elneto.mibaby.me.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import cn.jpush.android.api.JPushInterface;

import com.google.zxing.activity.CaptureActivity;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.asyncupload.activity.TransmissionActivity;
import com.elneto.mibaby.asyncupload.activity.TransmissionSetting;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.activity.MiChildList;
import com.elneto.mibaby.common.bean.UserInfo;
import com.elneto.mibaby.common.share.OneKeyShareCallback;
import com.elneto.mibaby.me.meset.activity.UserInfoActivity;
import com.elneto.mibaby.me.micredits.activity.LotteryTicketActivity;
import com.elneto.mibaby.me.micredits.activity.MiLiMainActivity;
import com.elneto.mibaby.me.micredits.activity.ReceiverAddressActivity;
import com.elneto.mibaby.me.micredits.activity.RedFlowerActivity;
import com.elneto.mibaby.me.onekeyhelp.activity.OnekeyHelpActivity;
import com.elneto.mibaby.registerlogin.bean.AppInfo;
import com.elneto.mibaby.registerlogin.update.Config;
import com.elneto.mibaby.registerlogin.update.UpdateService;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.FileUtils;
import com.elneto.mibaby.utils.ImageUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.views.MyToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Also registered as the click listener for ivSign. The other entry points are public methods
 * taking a View, which are called by name from the layout.
 */
public class MeActivity extends BabyActivity  implements
View.OnClickListener {
	/**
	 * Time in milliseconds of the last accepted share. share() reads it to drop repeats.
	 */
	public long		lastClick;
	public ImageLoader imageLoader;
	public RelativeLayout me_baby;
	public AlertDialog ad;
	public ProgressDialog progressdialog;
	public static final int DOWN_UPDATE = 1;
	public static final int DOWN_OVER = 2;
	public static final int DOWN_ERROR = 3;
	public ProgressBar mProgress;
	public static final int REQUST_CODE_LOGOUT = 1234;
	public Dialog downloadDialog;
	public int gender;
	public TextView userName;
	public String name;
	public ImageView userImg;
	public View view;
	public UserInfo userInfo;
	public LinearLayout ll_MFP;
	public RelativeLayout rlOneKeyHep;
	public RelativeLayout myOrder;
	public RelativeLayout myAddress;
	public ImageView ivSign;
	public TextView tvMiLiNums;
	public TextView tvFlowerNums;
	public GetMiLiFlowerNums getMiLiFlowerNums;
	public GetAppInfoTask mGetAppInfoTask;
	public SignTask signTask;
	public GetShareUrl getShareUrl;
	public ImageView ivQR;
	/**
	 * Starts at 1, so tapping ivSign does nothing until GetMiLiFlowerNums reports a signin value
	 * of 0 or less.
	 */
	public int sign = 1;
	public ProgressDialog mProgressDialog;
	public View line1;
	public View line2;
	public View line3;
	public int schoolType;
	public String uType;
	
	public boolean showOneKeyHelp;
	
	public boolean showMyOrder;
	
	public boolean showMyAddress;
	
	public boolean showMFP;
	
	public boolean showSign;
	
	public boolean showQR;
	
	public boolean showMakeAlbum;
	
	
	public TextView tvCache;
	/**
	 * Created on the main thread, so DownloadTask can post messages from its own thread and the
	 * dialog and progress bar are still touched only on the UI thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// DOWN_UPDATE, DOWN_OVER and DOWN_ERROR are posted from DownloadTask. The shared progress field is
			// read here on the main thread.
			switch (msg.what) {
				case DOWN_UPDATE:
					mProgress.setProgress(progress);
					break;

				case DOWN_OVER:
					downloadDialog.dismiss();
					installApk();
					break;

				case DOWN_ERROR:
					downloadDialog.dismiss();
					Toast.makeText(MeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
			}
		};
	};
	/**
	 * Written by DownloadTask before each DOWN_UPDATE is sent, then read by mHandler. The value is
	 * a percentage from 0 to 100.
	 */
	public int progress;
	public RelativeLayout rlMiLi;
	public ImageView ivLotteryRemind;
	
	public int[] meDate = { R.string.me_system, R.string.me_mine, R.string.me_new_version,};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me);
		// Restoring the user saved by onSaveInstanceState keeps the screen filled after recreation
		// without asking the application object again. onResume still replaces it with the
		// application's current user.
		if(savedInstanceState!=null){
			userInfo = savedInstanceState.getParcelable("userInfo");
		}else{
			userInfo = getApp().getUserInfo();
		}
		
		tvCache = (TextView) findViewById(R.id.tvCache);
		ivSign = (ImageView) findViewById(R.id.ivSign);
		tvMiLiNums = (TextView) findViewById(R.id.tvMiLiNums);
		tvFlowerNums = (TextView) findViewById(R.id.tvFlowerNums);
		rlMiLi = (RelativeLayout) findViewById(R.id.rlMiLi);
		ivLotteryRemind = (ImageView) findViewById(R.id.ivLotteryRemind);
		ivQR = (ImageView)findViewById(R.id.ivQR);
		
		ivSign.setOnClickListener(this);
		// This update_dialog view is inflated once and passed to setView in both branches of
		// checkVersion, so the message and version TextViews are found inside it.
		view = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("加载中...");
		
		getIntent().getStringExtra("isFrom");
		me_baby = (RelativeLayout) findViewById(R.id.me_baby);
		// Teachers get no baby row and a QR-code icon. Everyone else gets a scan icon, which
		// matches qrCode() opening the scanner for non-teachers.
		if(userInfo.isTeacher()){
			me_baby.setVisibility(View.GONE);
			ivQR.setImageResource(R.drawable.btn_code);
		}else{
			me_baby.setVisibility(View.VISIBLE);
			ivQR.setImageResource(R.drawable.btn_scanning);
		}
		userName = (TextView) findViewById(R.id.me_user_name);
		userImg = (ImageView) findViewById(R.id.me_user_img);
		imageLoader = ImageLoader.getInstance();
		// The displayed cache is the ImageLoader disk cache plus the app's external files
		// directory. toClean empties both of these.
		long size = FileUtils.getDirSize(imageLoader.getDiskCache().getDirectory());
		long other = FileUtils.getDirSize(getExternalFilesDir(""));
		tvCache.setText(FileUtils.formatFileSize(size+other));
		// initAvatar dereferences getPortrait(), so the name and avatar are set inside this try
		// block and any exception is only printed.
		try {
			name = userInfo.getName();
			userName.setText(name);
			initAvatar();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ll_MFP = (LinearLayout) findViewById(R.id.ll_MFP);
		rlOneKeyHep = (RelativeLayout) findViewById(R.id.rlOneKeyHep);
		myOrder = (RelativeLayout) findViewById(R.id.myOrder);
		myAddress = (RelativeLayout) findViewById(R.id.myAddress);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
	}
	
	/**
	 * 刷新用户信息、缓存大小及各入口的显示
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so that changes made on the user-info screen show up when the
		// user returns here.
		userInfo = getApp().getUserInfo();
		imageLoader = ImageLoader.getInstance();
		if(userInfo.getDrawPrize()==1 && userInfo.getActivity()==1){
			ivLotteryRemind.setVisibility(View.GONE);
		}else{
			ivLotteryRemind.setVisibility(View.GONE);
		}
		String name = userInfo.getName();
		userName.setText(name);
		if(userInfo.getPortrait()!=null){
			initAvatar();
		}
		long dirSize = FileUtils.getDirSize(imageLoader.getDiskCache().getDirectory());
		long other = FileUtils.getDirSize(getExternalFilesDir(""));
		tvCache.setText(FileUtils.formatFileSize(dirSize+other));
		tvCache.setVisibility(View.VISIBLE);
		

		// Teachers read schoolType and the help flag from the "mibaby_config" preferences, with
		// defaults of 0 and false. Parents read both from the current child. The album flag comes
		// from the user in both cases.
		if(getApp().getUserInfo().isTeacher()){
			SharedPreferences myPreferences = getSharedPreferences("mibaby_config",Context.MODE_PRIVATE);
			schoolType = myPreferences.getInt("schoolType", 0);
			showOneKeyHelp = myPreferences.getBoolean("showOneKeyHelp", false);
			
			showMakeAlbum = getApp().getUserInfo().isShowMakeAlbum();
		}else{
			schoolType = getApp().getCurrentChild().getSchoolType();
			showOneKeyHelp = getApp().getCurrentChild().isShowOneKeyHelp();
			
			showMakeAlbum = getApp().getUserInfo().isShowMakeAlbum();
		}
		
		// A schoolType of 2 or more hides the points row, the sign button and the QR button, and
		// skips the counts request. For example, 0 or 1 shows them and starts GetMiLiFlowerNums.
		if(schoolType>1){
			ll_MFP.setVisibility(View.GONE);
			ivSign.setVisibility(View.GONE);
			ivQR.setVisibility(View.GONE);
		}else{
			ll_MFP.setVisibility(View.VISIBLE);
			ivSign.setVisibility(View.VISIBLE);
			ivQR.setVisibility(View.VISIBLE);
			
			getMiLiFlowerNums = new GetMiLiFlowerNums();
			getMiLiFlowerNums.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		if(!showOneKeyHelp){
			rlOneKeyHep.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
		}else{
			rlOneKeyHep.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
		}
		
		if(!showMakeAlbum){
			myAddress.setVisibility(View.GONE);
			myOrder.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
		}else{
			myAddress.setVisibility(View.VISIBLE);
			myOrder.setVisibility(View.VISIBLE);
			line3.setVisibility(View.VISIBLE);
		}
		
		// line2 is the divider next to the help and album rows. It is hidden only when both of
		// those groups are hidden.
		if(!showOneKeyHelp && !showMakeAlbum){
			line2.setVisibility(View.GONE);
		}else{
			line2.setVisibility(View.VISIBLE);
		}
		
	}

	@SuppressWarnings("deprecation")
	private void initAvatar(){
		gender = userInfo.getGender();
		// Chooses the ImageLoader display options from role and gender, where 0 and 1 are the two
		// genders these branches handle. Any other gender, or a user who is neither teacher nor
		// parent, falls through to defaultUserOptions.
		if (userInfo.isTeacher() && gender == 0) {// 男老师
			imageLoader.displayImage(userInfo.getPortrait().getUrl(), userImg,
					MibabyApplication.defaultTeacherMaleOptions);
		} else if (userInfo.isTeacher() && gender == 1) {// 女老师
			imageLoader.displayImage(userInfo.getPortrait().getUrl(), userImg,
					MibabyApplication.defaultTeacherOptions);
		} else if (userInfo.isParent() && gender == 0) {// 爸爸
			imageLoader.displayImage(userInfo.getPortrait().getUrl(), userImg,
					MibabyApplication.defaultDadOptions);
		} else if (userInfo.isParent() && gender == 1) {// 妈妈
			imageLoader.displayImage(userInfo.getPortrait().getUrl(), userImg,
					MibabyApplication.defaultMomOptions);
		} else {
			imageLoader.displayImage(userInfo.getPortrait().getUrl(), userImg,
					MibabyApplication.defaultUserOptions);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this null check, putParcelable would store a null user and onCreate would
		// restore it as null.
		if(userInfo!=null)
		outState.putParcelable("userInfo", userInfo);
	}
	
	/*
	 * 我的信息
	 */
	public void myInfo(View v) {
		Intent intent = new Intent();
		intent.setClass(MeActivity.this, UserInfoActivity.class);
		startActivity(intent);
	}
	
	
	/*
	 * 孩子列表查看
	 */
	public void toChildList(View v) {
		Intent intent = new Intent();
		intent.setClass(MeActivity.this, MiChildList.class);
		intent.putExtra("MeActivity", "MeActivity");
		startActivity(intent);
	}

	/*
	 * 关于
	 */
	public void toAbout(View v) {
		Intent intent = new Intent();
		intent.setClass(MeActivity.this, com.elneto.mibaby.me.activity.AboutActivity.class);
		startActivity(intent);
	}

	/*
	 * 意见反馈
	 */
	public void toFeedBack(View v) {
		Intent intent = new Intent(MeActivity.this, FeedBackActivity.class);
		startActivity(intent);
	}
	

	/**
	 * 检测版本更新
	 * 
	 * @param info
	 */
	public void checkVersion(final AppInfo info) {
		// If getPackageInfo or info throws, the error is only printed, and the comparison below
		// uses whatever values Config already held.
		try {
			Config.localVersion = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
			Config.serverVersion = info.getVersionCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When the server version is higher, remark picks the flow: "0" hands the download to
		// UpdateService, and "1" downloads inside this activity through showDownloadDialog. Any
		// other remark shows nothing.
		if (Config.localVersion < Config.serverVersion) {
			// ad is built only on the first call and then reused. Later checks show that first
			// dialog, with its original buttons and listeners, and then refill the message and
			// version texts.
			if (info.getRemark().equals("0")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("版本升级").setIcon(R.drawable.dialog_icon)
						.setCancelable(false).setView(view)
						.setPositiveButton("稍后", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setNegativeButton("升级", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent updateIntent = new Intent(MeActivity.this,
										UpdateService.class);
								updateIntent.putExtra("titleId", R.string.app_name);
								updateIntent.putExtra("download",
										info.getDownload());
								startService(updateIntent);
							}

						});
				if(ad == null){
					ad = builder.create();
				}
				ad.show();
				TextView message = (TextView) ad.findViewById(R.id.message);
				TextView updateVersion = (TextView) ad
						.findViewById(R.id.update_version);

				message.setMovementMethod(ScrollingMovementMethod.getInstance());
				message.setText(Html.fromHtml(info.getInfo()));

				String version = info.getVersion();

				// The size is converted from bytes to megabytes with one decimal place. For
				// example, 5242880 bytes gives "5.0", and 524288 bytes gives ".5" because the
				// pattern has no forced leading digit.
				DecimalFormat df = new DecimalFormat("#.0");
				updateVersion.setText("发现新版本" + version + ",安装包大小"
						+ df.format((double) info.getSize() / (1024 * 1024)) + "M" + ",是否现在升级?");
			} else if (info.getRemark().equals("1")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("版本升级").setIcon(R.drawable.dialog_icon)
						.setCancelable(false).setView(view).setCancelable(false)
						.setPositiveButton("关闭", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).setNegativeButton("升级", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								showDownloadDialog(info);
							}

						});
				if(ad == null){
					ad = builder.create();
				}
				ad.show();

				TextView message = (TextView) ad.findViewById(R.id.message);
				TextView updateVersion = (TextView) ad
						.findViewById(R.id.update_version);

				message.setMovementMethod(ScrollingMovementMethod.getInstance());
				message.setText(Html.fromHtml(info.getInfo()));

				String version = info.getVersion();

				DecimalFormat df = new DecimalFormat("#.0");
				updateVersion.setText("发现新版本" + version + ",安装包大小"
						+ df.format((double) info.getSize() / (1024 * 1024)) + "M" + ",是否现在升级?");

			}
		} else if (Config.localVersion > Config.serverVersion) {
			Toast.makeText(this, "服务器版本小于当前版本,无需更新", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "已经是最新版本", Toast.LENGTH_SHORT).show();

		}
	}


	/*
	 * 设置含有进度条的下载对话框
	 */
	public void showDownloadDialog(AppInfo info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_small);
		builder.setMessage("版本更新...");
		// 设置点击对话框外部和按返回键，都不会销毁对话框
		builder.setCancelable(false);
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View view = mLayoutInflater.inflate(R.layout.update_progress, null);
		// 注意这里要用findViewById方法。否则mProgress是空的。
		mProgress = (ProgressBar) view.findViewById(R.id.progress);
		builder.setView(view);
		// Cancelable is false, so the dialog stays up until mHandler dismisses it on DOWN_OVER or
		// DOWN_ERROR.
		downloadDialog = builder.create();
		downloadDialog.show();
		// The dialog and mProgress must exist before the download starts, because the first
		// DOWN_UPDATE handled on the main thread uses mProgress.
		downloadApk(info);
	}

	public void onUpDate(View v) {
		progressdialog = new ProgressDialog(this);
		progressdialog.setMessage("检查中...");
		progressdialog.show();
		// progressdialog stays open while the request runs. onProgressUpdate or onPostExecute
		// dismisses it.
		mGetAppInfoTask = new GetAppInfoTask();
		mGetAppInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * 查看是否更新 异步版本
	 */
	public class GetAppInfoTask extends AsyncTask<String, Object, Result> {

		@Override
		public Result doInBackground(String... params) {
			Result resp = null;
			try {
				resp = ApiClient.updateApp(getApp());
			} catch (Exception e) {
				e.printStackTrace();
				// Publishing the exception moves the dismissal of progressdialog to the UI thread
				// in onProgressUpdate.
				this.publishProgress(e);
				return null;
			}
			return resp;
		}

		@Override
		public void onPostExecute(Result result) {
			try {
				if (result != null) {
					// Only this result code leads to parsing the entity as AppInfo and comparing
					// versions.
					if (result.getCode().equals("10000")) {
						if (progressdialog != null) {
							progressdialog.dismiss();
						}
						AppInfo info = AppInfo.parse((JSONObject) result.entity);
						info.getDownload();
						checkVersion(info);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				if (progressdialog != null) {
					progressdialog.dismiss();
				}
			}
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0) {
				Object msg = values[0];
				if (msg instanceof Exception && progressdialog != null) {
					progressdialog.dismiss();
				}
			}
		}
	}
	
	/*
	 * 下载应用
	 */
	private void downloadApk(final AppInfo info) {

		// A Thread is used here, not an AsyncTask, and results come back only through mHandler
		// messages.
		DownloadTask task = new DownloadTask(info);
		task.start();
	}

	/**
	 * 
	 * 利用Thread开启线程
	 * 
	 */
	public class DownloadTask extends Thread {
		public AppInfo appInfo;
		
		public DownloadTask(AppInfo info) {
			this.appInfo = info;
		}
		@Override
		public void run() {
			try {
				URL url = new URL(appInfo.getDownload());
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// HttpURLConnection returns the Content-Length header here, or -1 when the server
				// does not send one.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(Config.savePath);
				// mkdir creates only the last directory in Config.savePath, so its parent must
				// already exist.
				if (!file.exists()) {
					file.mkdir();
				}
				String apkFile = Config.saveFileName;
				File ApkFile = new File(apkFile);
				FileOutputStream fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				// Reads 1024 bytes at a time until read returns 0 or less, or until interceptFlag
				// becomes true. Each pass first publishes progress and then writes the bytes it
				// read.
				do {
					int numread = is.read(buf);
					count += numread;
					// For example, after 512000 of 1024000 bytes the progress is
					// (512000/1024000)*100 = 50.
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					// End of stream: DOWN_OVER makes the handler dismiss the dialog and call
					// installApk on the main thread.
					if (numread <= 0) {
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, numread);
				} while (!interceptFlag);
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_ERROR);
			}
		}

	}

	/**
	 * Checked after each buffer written in DownloadTask. Once it is true, the loop stops without
	 * sending DOWN_OVER.
	 */
	public boolean interceptFlag = false;

	private void installApk() {
		File apkfile = new File(Config.saveFileName);
		Loger.e("OpenFile", apkfile.getName());
		// A package whose name or signatures differ from this app's is deleted and never handed to
		// the installer.
		if (!isSignedLikeThisApp(apkfile)) {
			apkfile.delete();
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent();
		// NEW_TASK lets the system installer open as its own task. The file URI points at
		// Config.saveFileName.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(android.content.Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(apkfile.toString())),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	/**
	 * 校验安装包的包名和签名与当前应用一致
	 */
	@SuppressWarnings("deprecation")
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			// getPackageArchiveInfo returns null for a file it cannot parse. Such a file, or one
			// with a different package name, is rejected.
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Needs at least one signature in the archive. Arrays.equals then compares the two
			// arrays element by element, in the same order and with the same length. Any exception
			// gives false.
			return archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/*
	 * 一键求助
	 */
	public void getOneKeyHelp(View v) {
		Intent intent = new Intent(MeActivity.this, OnekeyHelpActivity.class);
		startActivity(intent);
	}

	/*
	 * 退出登录
	 */
	public void logout(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MeActivity.this);
		builder.setMessage("确定退出此账号?");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The confirm button signs out through the application object and then clears and
				// stops JPush notifications for it.
				getApp().logout();
				JPushInterface.clearAllNotifications(getApp());
				JPushInterface.stopPush(getApp());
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

	/*
	 * 查看二维码
	 */
	public void qrCode(View v) {
		// Teachers open their class QR code. Other users go to the scanner in CaptureActivity.
		if(userInfo.isTeacher()){
			Intent intent = new Intent();
			intent.setClass(MeActivity.this, ClassQRCodeActivity.class);
			startActivity(intent);
		}else{
			toCaptureAcitvity();
		}
	}
	
	
	/**
	 * check用户是否允许使用摄像头
	 * @return
	 */
	private boolean isCameraCanUse() {
	    // Tries to open the camera: a thrown exception means it can't be used. A camera that opens
	    // is released at once so it stays free for other users.
	    boolean canUse = true;
	    Camera mCamera = null;
	    try {
	        mCamera = Camera.open();
	    } catch (Exception e) {
	        canUse = false;
	    }
	    if (canUse) {
	        if (mCamera != null) {
	           
	            mCamera.release();
	           
	           
	        }
	    }
	    return canUse;
	}

	/**
	 * 好友推荐
	 * @param v
	 */
	public void toShare(View v) {
		// Sharing waits for the URL from the server. share() runs only after GetShareUrl succeeds.
		getShareUrl = new GetShareUrl();
		getShareUrl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/*
	 * 进入上传页
	 */
	public void startUpLoadActivity(View v) {
		Intent intent = new Intent(MeActivity.this, TransmissionActivity.class);
		startActivity(intent);
	}
	
	/*
	 * 进入上传设置页
	 */
	public void uploadSet(View v) {
		Intent intent = new Intent(MeActivity.this, TransmissionSetting.class);
		startActivity(intent);
	}
	
	/*
	 * 眯粒点击事件
	 */
	public void clickMiLi(View v){
		Intent intent = new Intent(MeActivity.this, MiLiMainActivity.class);
		startActivity(intent);
	}
	
	/*
	 * 小红花点击事件
	 */
	public void clickRedFlower(View v){
		Intent intent = new Intent(MeActivity.this, RedFlowerActivity.class);
		// Passes the last flower count from GetMiLiFlowerNums, or 0 if that count has not been
		// loaded yet.
		intent.putExtra("flowerNums", miflower);
		startActivity(intent);
	}
	
	/*
	 * 我的订单
	 */
	public void toMyOrder(View v){
		Intent intent = new Intent(MeActivity.this, MyOrderActivity.class);
		startActivity(intent);
	}
	
	/*
	 * 我的地址
	 */
	public void toReceiverAddress(View v){
		Intent intent = new Intent();
		intent.setClass(MeActivity.this, ReceiverAddressActivity.class);
		intent.putExtra("from", "MeActivity");
		startActivity(intent);
	}
	
	/*
	 * 点击领取抽奖券
	 */
	public void clickLotteryTicket(View v){
		Intent intent = new Intent(MeActivity.this, LotteryTicketActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * Both hold the last counts read by GetMiLiFlowerNums and start at 0. SignTask adds to micoin
	 * only on screen.
	 */
	public int micoin = 0;
	public int miflower = 0;
	
	public class GetMiLiFlowerNums extends
	AsyncTask<String, Object, Result> {
		
		private GetMiLiFlowerNums() {}
		
		@Override
		public Result doInBackground(String... params) {
			Result resp = null;
			try {
				resp = ApiClient.getMiLiFlowerNums(getApp());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return resp;
		}
		
		@Override
		public void onPostExecute(Result result) {
			try {
				// Only this result code updates the counts. Any other code shows the server's
				// message as a toast.
				if (result != null && result.getCode().equals("37001") ) {
						JSONObject json = (JSONObject)result.entity;
						// Each key is optional, and a missing key leaves the earlier value. For
						// example, a reply without "signin" keeps sign at 1 and the signed icon.
						if(json.has("micoin")){
							micoin = json.getInt("micoin");
						}
						if(json.has("flower")){
							miflower = json.getInt("flower");
						}
						if(json.has("signin")){
							sign = json.getInt("signin");
						}
						tvMiLiNums.setText("眯粒："+micoin);
						tvFlowerNums.setText("小红花："+miflower);
						// A signin value above 0 means today's sign-in is done. Then the signed
						// icon shows, and onClick will not start SignTask.
						if(sign>0){
							ivSign.setImageResource(R.drawable.btn_signed);
						}else{
							ivSign.setImageResource(R.drawable.btn_sign);
						}
					}else{
						Toast.makeText(MeActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 将应用分享出去的url
	 */
	public class GetShareUrl extends AsyncTask<String, Object, Result> {
		
		private GetShareUrl() {}
		
		@Override
		public Result doInBackground(String... params) {
			Result resp = null;
			try {
				resp = ApiClient.getDownloadShare(getApp());
			} catch (Exception e) {
				e.printStackTrace();
				this.publishProgress(e);
				return null;
			}
			return resp;
		}
		
		@Override
		public void onPostExecute(Result result) {
			try {
				// On this result code the entity's string form is used as the share URL. Any other
				// code shows the server's message.
				if (result != null  && result.getCode().equals("20041")) {
						String shareUrl = result.entity.toString();
						share(shareUrl);
					}else{
						Toast.makeText(MeActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 签到
	 */
	public class SignTask extends AsyncTask<String, Object, Result> {
		
		private SignTask() {}
		
		@Override
		public Result doInBackground(String... params) {
			Result resp = null;
			try {
				resp = ApiClient.userSignin(getApp());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return resp;
		}
		
		@Override
		public void onPostExecute(Result result) {
			try {
				// On this result code the reward is read from "micoin", defaulting to 0, and shown
				// added to the stored total.
				if (result != null && result.getCode().equals("37007") ) {
						JSONObject json = (JSONObject)result.entity;
						int miCoin = 0;
						if(json.has("micoin")){
							miCoin = json.getInt("micoin");
						}
						if(json.has("signin")){
							sign = json.getInt("signin");
						}
						// sign is forced to 1 whatever "signin" held, so the button stays in the
						// signed state for this screen.
						sign = 1;
						ivSign.setImageResource(R.drawable.btn_signed);
						// The micoin field itself is not changed. For example, 120 stored plus a
						// reward of 5 shows "眯粒：125", and the next GetMiLiFlowerNums run in
						// onResume reloads the real total.
						tvMiLiNums.setText("眯粒："+(micoin+miCoin));
						signToast("+"+miCoin,2000);
					}else{
						Toast.makeText(MeActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	/*
	 * 模拟Toast提示
	 */
	private void signToast(String text,int time){
		MyToast mToast = MyToast.makeText(MeActivity.this, text, time);
		// Places the custom toast at the top-left, shifted 65dp right and 170dp down. Dp2Px
		// converts these to pixels for the screen's density.
		mToast.setGravity(Gravity.LEFT|Gravity.TOP, DisplayUtils.Dp2Px(MeActivity.this, 65), DisplayUtils.Dp2Px(MeActivity.this, 170));
        mToast.show();
	}

	/**
	 * 清空缓存
	 * 
	 * @param v
	 */
	public void toClean(View v) {
		// Clears the same two places that onCreate and onResume measure. The label is hidden
		// instead of reset, and onResume shows it again with the new size.
		imageLoader.clearDiskCache();
		FileUtils.getDirSize(imageLoader.getDiskCache().getDirectory());
		FileUtils.deleteAllFiles(getExternalFilesDir(""));
		tvCache.setVisibility(View.GONE);
		Toast.makeText(this, "缓存已清空", Toast.LENGTH_SHORT).show();
	}

	public void toNoDisturb(View v) {
		Intent intent = new Intent(this, QuietHoursActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Builds a OnekeyShare dialog with this app's title, the server's URL as both title link and
	 * link, and a logo copied to IMAGE_DIR first. For example, a second call 800 ms after the
	 * first returns at once.
	 */
	private void share(String shareUrl) {
		// 一秒内的重复点击不处理
		if(System.currentTimeMillis() - lastClick <= 1000) {
		    return;
		}
		lastClick = System.currentTimeMillis();
		// lastClick is updated before the dialog is built, so another call within 1000 ms is
		// dropped even while this dialog is still opening.
		OnekeyShare oneKeyShare = new OnekeyShare();
		//关闭sso授权
		oneKeyShare.disableSSOWhenAuthorize();
		
		oneKeyShare.setDialogMode();
		oneKeyShare.setTitle("眯宝贝");
		oneKeyShare.setTitleUrl(shareUrl);
		// 分享文本
		oneKeyShare.setText("最专业的幼教交流平台.下载地址：http://download.example");
		
		// 图片的本地路径
		ImageUtils.copySDcardLogo(this);
		oneKeyShare.setImagePath(new File(MibabyApplication.IMAGE_DIR,"logo.png").getAbsolutePath());
		oneKeyShare.setUrl(shareUrl);
		
		// 启动分享GUI
		oneKeyShare.setCallback(new OneKeyShareCallback(this, getApp()));
		oneKeyShare.show(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivSign:
				// SignTask starts only while sign is 0 or less. A finished sign-in sets sign to 1,
				// so repeated taps send no more requests.
				if(sign <= 0){
					signTask = new SignTask();
					signTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				break;
			default:
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the counts and sign-in tasks if they were started, and their onPostExecute does
		// not run after cancel.
		if (getMiLiFlowerNums != null) {
			getMiLiFlowerNums.cancel(true);
		}
		if(signTask != null){
			signTask.cancel(true);
		}
	}
	
	private void toCaptureAcitvity(){
		Intent intent = new Intent();
		intent.setClass(MeActivity.this, CaptureActivity.class);
		startActivity(intent);
	}

}
