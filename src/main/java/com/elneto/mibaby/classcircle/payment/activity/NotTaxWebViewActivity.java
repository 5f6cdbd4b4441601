/*
 * Shows a payment page whose URL and order number come from the launching intent. When the user
 * leaves through back(), it opens the demand-note screen on a tab chosen from the order's payment
 * result. The WebView setup mirrors the account-opening screen: MyWebChromeClient moves the
 * progress bar, and MyWebViewClient reveals the page, restores image loading and hands WeChat and
 * Alipay scheme links to outside apps. back() starts GetNotTaxPayResultTask, which queries the
 * server with orderNo on a pool thread and then picks the tab on the UI thread. The hardware back
 * key instead finishes the activity directly, without that query.
 */
package com.elneto.mibaby.classcircle.payment.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;

public class NotTaxWebViewActivity extends BabyActivity implements OnClickListener{
	
	public String url;
	/**
	 * The order whose payment status GetNotTaxPayResultTask asks about after the user leaves the
	 * page.
	 */
	public String orderNo;
	public WebView web;
	public ProgressBar pb;
	public RelativeLayout isGetting;
	public LinearLayout webError;
	public TextView reloadBtn;
	public LinearLayout llClose;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_not_tax_web_view);
		url = getIntent().getStringExtra("url");
		orderNo = getIntent().getStringExtra("orderNo");
		web = (WebView) findViewById(R.id.webview);
		webError = (LinearLayout) findViewById(R.id.webview_error);
		reloadBtn = (TextView) findViewById(R.id.btn_reload);
		pb = (ProgressBar) findViewById(R.id.webview_pb);
		pb.setMax(100);
		isGetting = (RelativeLayout) findViewById(R.id.is_getting);
		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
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

		// 先判断网络
		if (!isNetworkConnected()) {
			webError.setVisibility(View.VISIBLE);
			isGetting.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
		}

		reloadBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		/* 加载地址 */
		web.loadUrl(url);
	}
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			return ni.isAvailable();
		}
		return false;
	}
	
	private void refresh() {
		// Same flow as the account-opening screen: hide and blank the page, reload, and show the
		// loading panel. Without a network only the error panel is left visible.
		if (isNetworkConnected()) {
			webError.setVisibility(View.GONE);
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
	
	public class MyWebChromeClient extends WebChromeClient {
		private MyWebChromeClient() {}

		/**
		 * 通过此方法获得当前web页面加载的进度，调整进度条的显示百分比
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			// At 100 the WebView is shown and the bar hidden. Any lower value re-shows a bar left
			// hidden by a previous load.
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

		/**
		 * 微信、支付宝链接交给外部应用打开
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The last test has no colon, so any scheme starting with "alipays" is caught too.
			// Returning true stops the WebView from loading the scheme itself. When no app can
			// take the intent, the exception is only logged and the page stays where it was.
			if (url.startsWith("weixin:") || url.startsWith("alipay:")
					|| url.startsWith("alipays")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		// 页面加载结束
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Turns image loading back on after the first finished page on devices below 4.4,
			// where onCreate switched it off.
			if (!web.getSettings().getLoadsImagesAutomatically()) {
				web.getSettings().setLoadsImagesAutomatically(true);
			}
			isGetting.setVisibility(View.GONE);
			web.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * Bound from the layout's back control. The screen closes in onPostExecute once the result
	 * arrives, not here.
	 */
	public void back(View v){
		new GetNotTaxPayResultTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	

	
	
	public class GetNotTaxPayResultTask extends AsyncTask<String,String ,com.elneto.mibaby.api.Result>{

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public com.elneto.mibaby.api.Result doInBackground(String... params) {
			try {
				// Any failure, network errors included, becomes null, which onPostExecute treats
				// as an unknown result.
				return ApiClient.getNotTaxPayResult(getApp(), orderNo);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
		}
		
		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result result) {
			super.onPostExecute(result);
			try {
				int currentItem=0;
				if(result!=null){ 
					// Codes "34403" and "34400" count as paid and select item 1 of the demand-note
					// screen. Any other code, or a null result, keeps item 0. For example, code
					// "34400" gives currentItem 1 and shows the server message as a toast.
					boolean paid = result.getCode().equals("34403")||result.getCode().equals("34400");
					currentItem=paid?1:0;
					Toast.makeText(NotTaxWebViewActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
				
				Intent intent = new Intent(NotTaxWebViewActivity.this, DemandNoteActivity.class);
				intent.putExtra("currentItem", currentItem); 
				startActivity(intent);
				// Finishing here means the demand-note screen replaces this page instead of
				// stacking on top of it.
				finish(); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onClick(View v) {
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on key down by finishing at once, which skips back()'s payment query
		// and DemandNoteActivity. Other keys go through the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
