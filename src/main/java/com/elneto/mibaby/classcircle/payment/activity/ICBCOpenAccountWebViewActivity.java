/*
 * Shows an account-opening web page inside the app. Its URL is built from a configurable server
 * base plus the app session id, and back, history and refresh buttons sit around a WebView.
 * onCreate wires the views and two inner clients: MyWebChromeClient drives the progress bar, and
 * MyWebViewClient hides the loading panel, restores image loading and updates the history buttons
 * when a page finishes. The WebView stays hidden until one of these callbacks reveals it, and
 * refresh() reuses the same reveal path after hiding it again. The error panel appears on load
 * errors or when no active network is found.
 */
package com.elneto.mibaby.classcircle.payment.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

public class ICBCOpenAccountWebViewActivity extends BabyActivity implements OnClickListener {
	
	/**
	 * Set once in onCreate. refresh() reloads whatever page is current rather than this value.
	 */
	public String url;
	public ImageView wv_back;
	/**
	 * The up and down buttons step backward and forward through the WebView history. They start
	 * disabled, and onPageFinished enables them from canGoBack and canGoForward.
	 */
	public ImageView wv_up;
	public ImageView wv_down;
	public ImageView wv_refresh;
	public WebView web;
	public ProgressBar pb;
	public RelativeLayout isGetting;
	public LinearLayout webError;
	public TextView reloadBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_icbcopen_account_web_view);
		// 开户页的服务器地址可由设置 mibaby.icbc.account 改指(测试与本机运行指向本机的替身)
		url = System.getProperty("mibaby.icbc.account", "http://10.158.41.76:8080") + "/icbc/account/h5?sid="+getApp().getSid();
		wv_back = (ImageView) findViewById(R.id.webview_back);
		wv_back.setOnClickListener(this);
		wv_up = (ImageView) findViewById(R.id.webview_up);
		wv_up.setOnClickListener(this);
		wv_down = (ImageView) findViewById(R.id.webview_down);
		wv_down.setOnClickListener(this);
		// Nothing has loaded yet, so there is no history to move through until the first
		// onPageFinished.
		wv_up.setEnabled(false);
		wv_down.setEnabled(false);
		wv_refresh = (ImageView) findViewById(R.id.webview_refresh);
		wv_refresh.setOnClickListener(this);
		webError = (LinearLayout) findViewById(R.id.webview_error);
		reloadBtn = (TextView) findViewById(R.id.btn_reload);
		pb = (ProgressBar) findViewById(R.id.webview_pb);
		pb.setMax(100);
		isGetting = (RelativeLayout) findViewById(R.id.is_getting);
		web = (WebView) findViewById(R.id.mi_webview);
		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		/* 开启硬件加速 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// 允许javascript打开新窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		/* WebViewClient就是帮助WebView处理各种通知、请求事件的 */
		web.setWebViewClient(new MyWebViewClient());
		web.setWebChromeClient(new MyWebChromeClient());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			web.getSettings().setLoadsImagesAutomatically(true); // 4.4以上加载图片
		} else {
			// 先让 webview 不加载图片资源，等页面都载入完成后，再设置一次，让它加载图片资源
			web.getSettings().setLoadsImagesAutomatically(false); // 4.4以下不加载图片
		}

		/* 加载完成前隐藏WebView */
		web.setVisibility(View.GONE);
		/* 加载地址 */
		web.loadUrl(url);

		// 先判断网络
		if (!isNetworkConnected()) {
			webError.setVisibility(View.VISIBLE);
			isGetting.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
		}

		reloadBtn.setOnClickListener(this);
	}
	
	public class MyWebChromeClient extends WebChromeClient {
		private MyWebChromeClient() {}

		/**
		 * 通过此方法获得当前web页面加载的进度，调整进度条的显示百分比
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			// At 100 the page counts as done, and the WebView is shown even if onPageFinished has
			// not run yet. Any lower value re-shows a bar hidden by an earlier page; for example,
			// progress 30 arriving after a finished load makes the bar visible again.
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
				web.setVisibility(View.VISIBLE);
			} else if (pb.getVisibility() == View.GONE) {
				pb.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {/* 标题 */
			super.onReceivedTitle(view, title);
		}
	}

	public class MyWebViewClient extends WebViewClient {
		private MyWebViewClient() {}

		/**
		 * 连接错误时显示错误提示
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			webError.setVisibility(View.VISIBLE);
		}

		// 页面加载结束
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// On devices below 4.4 this undoes the setting from onCreate when the first page
			// finishes. On newer devices the flag is already true and nothing changes.
			if (!web.getSettings().getLoadsImagesAutomatically()) {
				web.getSettings().setLoadsImagesAutomatically(true);
			}
			isGetting.setVisibility(View.GONE);
			web.setVisibility(View.VISIBLE);

			// History only changes through navigation, so the buttons are resynced on every
			// finished page.
			wv_up.setEnabled(web.canGoBack());
			wv_down.setEnabled(web.canGoForward());
		}

	}
	@Override
	public void onPause() {
		super.onPause();
		web.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		web.onResume();
	}

	@Override
	public void onDestroy() {
		// Clears the cache including disk files, detaches child views, then destroys the WebView,
		// all before the activity's own destroy. The WebView must not be used after this.
		web.clearCache(true);
		web.removeAllViews();
		web.destroy();
		super.onDestroy();
	}

	/**
	 * check the network is connected or not
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as disconnected. Otherwise the active
		// network's availability decides.
		if (ni != null) {
			return ni.isAvailable();
		}
		return false;
	}

	private void refresh() {
		if (isNetworkConnected()) {
			webError.setVisibility(View.GONE);
			// Blanks and hides the old page so stale content is not seen during the reload. The
			// WebView reappears through onProgressChanged at 100 or through onPageFinished.
			web.clearView();
			web.setVisibility(View.GONE);
			web.reload();
			isGetting.setVisibility(View.VISIBLE);
		} else {
			webError.setVisibility(View.VISIBLE);
			isGetting.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Bound from the layout's back control. It steps back in page history when possible and closes
	 * the screen only when there is nothing to go back to.
	 */
	public void back(View v) {
		if (web.canGoBack()) {
			web.goBack();
		} else {
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webview_refresh:
			refresh();
			break;
		case R.id.btn_reload:
			refresh();
			break;
		case R.id.webview_back:
			back(v);
			break;
		// Unlike back(), this never closes the activity when the history is empty.
		case R.id.webview_up:
			if (web.canGoBack()) {
				web.goBack();
			}
			break;
		case R.id.webview_down:
			if (web.canGoForward()) {
				web.goForward();
			}
			break;
		}
	}


}
