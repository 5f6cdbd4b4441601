/*
 * Reacts to connectivity broadcasts, but only after setLogin(true): it reads whether mobile or
 * Wi-Fi is connected and takes one of two paths. When offline, it stops all sync tasks, posts a
 * notification if any upload batch has state 1, and calls disconnectNet on each live listener.
 * When online, it calls connectNet on each live listener. If no fragment listener is alive, it
 * then resumes the user's upload batches or marks them with state 2, depending on the Wi-Fi-only
 * setting. Listeners are held weakly and are replaced through the two setters.
 */
package com.elneto.mibaby.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RemoteViews;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.asyncupload.activity.TransmissionActivity;
import com.elneto.mibaby.asyncupload.bean.UploadBatch;
import com.elneto.mibaby.db.UploadBatchDao;
import com.elneto.mibaby.utils.Loger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	/**
	 * Weak references let the listening screens be collected while this receiver still exists, so
	 * get() can return null; every call site checks both the reference and get().
	 */
	public WeakReference<OnNetChangeListener> activityListener;
	public WeakReference<OnNetChangeListener> fragmentListener;
	/**
	 * Replaced by a new DAO at the start of every onReceive, whether or not the user is logged in.
	 */
	public UploadBatchDao uploadBatchDao;

	/**
	 * Gates all handling: until setLogin(true) is called, onReceive still builds the DAO and reads
	 * network state but does nothing with them.
	 */
	public boolean loggedIn;

	public interface OnNetChangeListener {
		void connectNet();

		void disconnectNet();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		uploadBatchDao = new UploadBatchDao(context);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean isMobileNet = false;
		boolean isWIFINet = false;

		// getNetworkInfo can return null for a network type the device lacks, so a null is treated
		// as not connected.
		NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		isMobileNet = gprs == null ? false : gprs.isConnected();
		isWIFINet = wifi == null ? false : wifi.isConnected();

		if (loggedIn) {

			// Only both networks down counts as offline; either one connected takes the connected
			// branch.
			if (!isMobileNet && !isWIFINet) {
				// 没有连通网络
				List<UploadBatch> uploadBatches = new ArrayList<>();
				uploadBatches.clear();
				// Batches are read for the application's current user id before all running sync
				// tasks are stopped.
				uploadBatches.addAll(uploadBatchDao
						.getListUpLoadBatchs(((MibabyApplication) context
								.getApplicationContext()).getUserInfo().getUserId()));
				SyncManager.getInstance().stopAllTask();
				int count = 0;
				// The loop only detects whether any batch has upload state 1, leaving count at 1
				// or 0; for example, states [2,1,2] stop at index 1 with count 1.
				for (int i = 0; i < uploadBatches.size(); i++) {
					if (uploadBatches.get(i).getUpLoadState() == 1) {
						count = 0;
						count++;
						break;
					}
				}

				if (count != 0) {

					Notification notification = new Notification();
					RemoteViews contentView;
					// 设置显示图标和自定义View
					notification.icon = R.drawable.icon_logo;
					contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
					contentView.setImageViewResource(R.id.imageView, R.drawable.icon_logo);
					notification.contentView = contentView;
					notification.tickerText = "上传遇到问题";
					// 一些提示信息
					notification.defaults = Notification.DEFAULT_VIBRATE
							| Notification.DEFAULT_SOUND;

						Intent transmissionIntent = new Intent();
						transmissionIntent.addCategory(Intent.CATEGORY_DEFAULT);
						transmissionIntent.setClass(context, TransmissionActivity.class);
						transmissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// Tapping the notification opens TransmissionActivity in a new task, clearing
					// any activities above an existing instance.
					notification.contentIntent = PendingIntent.getActivity(context, 0, transmissionIntent, 0);

					notification.number = 1;
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					// Notification id 0 makes each later post replace this one rather than add
					// another, and FLAG_AUTO_CANCEL removes it once tapped.
					nm.notify(0, notification);
				}

				if (activityListener != null && activityListener.get() != null) {
					activityListener.get().disconnectNet();
				}

				if (fragmentListener != null && fragmentListener.get() != null) {
					fragmentListener.get().disconnectNet();
				}

			} else {
				// 网络已连通
				if (activityListener != null && activityListener.get() != null) {
					activityListener.get().connectNet();
				}

				if (fragmentListener != null && fragmentListener.get() != null) {
					fragmentListener.get().connectNet();
				} else {
					Loger.e("fragmentListener为空", "fragmentChangeListener为空");

					MibabyApplication app = (MibabyApplication) context.getApplicationContext();
					UploadBatchDao uploadBatchDao = new UploadBatchDao(app);
					SyncManager syncManager = SyncManager.getInstance();
					ArrayList<UploadBatch> uploadBatchs = uploadBatchDao.getUpLoadBatchs(app
							.getUserInfo().getUserId());
					// Both the per-user Wi-Fi-only upload setting and a current Wi-Fi network are
					// required to resume; batches of type 9 are skipped, and state 2 is moved to 1
					// before recoverUpLoad.
					if (app.getWifiUpload(app.getUid())
							&& app.getNetworkType() == MibabyApplication.NETTYPE_WIFI) {
						for (int i = 0; i < uploadBatchs.size(); i++) {
							if (uploadBatchs.get(i).getType() != 9) {
								if (uploadBatchs.get(i).getUpLoadState() == 2) {
									uploadBatchDao.changeBatchState(uploadBatchs.get(i).getId(), 1);
								}
								syncManager.recoverUpLoad(uploadBatchs.get(i));
							}
						}
					} else {
						// Example: states [1,2,0] become [2,2,2], with only indexes 0 and 2
						// written to the DAO.
						for (int i = 0; i < uploadBatchs.size(); i++) {
							if (uploadBatchs.get(i).getUpLoadState() != 2) {
								uploadBatchDao.changeBatchState(uploadBatchs.get(i).getId(), 2);
							}
						}
					}

				}
			}

		}

	}

	public void setActivityNetChangeListener(OnNetChangeListener listener) {
		// Replaces any earlier activity listener; only one is held at a time.
		activityListener = new WeakReference<OnNetChangeListener>(listener);
	}

	public void setFragmentNetChangeListener(OnNetChangeListener listener) {
		fragmentListener = new WeakReference<OnNetChangeListener>(listener);
	}

	public void setLogin(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
}
