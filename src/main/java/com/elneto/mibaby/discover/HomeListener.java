/*
 * Registers a receiver on the application context as soon as it is built. It turns each
 * ACTION_CLOSE_SYSTEM_DIALOGS broadcast into a KeyFun call according to its reason. Set the KeyFun
 * with setInterface and call unregister when done, because the receiver stays registered until
 * then.
 */
package com.elneto.mibaby.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells when the user presses home, long-presses it or opens the recent apps: the system closes its
 * dialogs then (ACTION_CLOSE_SYSTEM_DIALOGS) and names the key in the "reason" extra.
 */
public class HomeListener {

	public interface KeyFun {
		void home();

		void longHome();

		void recent();
	}

	private KeyFun keyFun;

	/**
	 * The application context is used, so the registered receiver does not hold on to an Activity.
	 */
	private Context appContext;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			// Broadcasts before setInterface or after unregister are ignored, as are ones without
			// a reason; reasons other than the three below do nothing.
			if (keyFun == null || reason == null) {
				return;
			}
			if (reason.equals("homekey")) {
				keyFun.home();
			} else if (reason.equals("recentapps")) {
				keyFun.recent();
			} else if (reason.equals("assist")) {
				keyFun.longHome();
			}
		}
	};

	public HomeListener(Context context) {
		appContext = context.getApplicationContext();
		appContext.registerReceiver(receiver,
				new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void unregister() {
		// Clearing keyFun stops callbacks at once, and the null context makes a second unregister
		// do nothing.
		keyFun = null;
		if (appContext != null) {
			appContext.unregisterReceiver(receiver);
			appContext = null;
		}
	}

	public void setInterface(KeyFun keyFun) {
		this.keyFun = keyFun;
	}
}
