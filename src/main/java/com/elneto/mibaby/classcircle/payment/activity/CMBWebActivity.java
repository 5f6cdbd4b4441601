/*
 * Shows a payment web page whose address comes from the "url" intent extra. initWebView hides the
 * WebView until a page finishes loading. When the page reports a success or failure title, the
 * title callback swaps the back button for the close button. The back key and both buttons end the
 * activity, and onDestroy releases the WebView.
 */
package com.elneto.mibaby.classcircle.payment.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

public class CMBWebActivity extends BabyActivity {
	public WebView abc_webview;
	public LinearLayout back, close;
	public RelativeLayout is_getting;

	public String url, orderNo;
	
	public void back(View v){
		finish();
	}
	
	/**
	 * Has the same effect as the back button: the activity finishes.
	 */
	public void close(View v){
		back(null);
	}
	
	///////////////////////////////////////重写返回事件 ///////////////////////////
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down half of a back press calls back, so one press finishes once; the event
		// is still passed on to the superclass afterwards.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			back(null);
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmbweb);
		url = getIntent().getStringExtra("url");
		abc_webview = (WebView)findViewById(R.id.abc_webview);
		is_getting = (RelativeLayout)findViewById(R.id.is_getting);
		back = (LinearLayout)findViewById(R.id.back);
		close = (LinearLayout)findViewById(R.id.close);
		initWebView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; destroy comes last because a destroyed WebView can no longer
		// be used.
		abc_webview.clearHistory();
		abc_webview.destroy();
	}

	private void initWebView() {
		WebSettings webSettings = abc_webview.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);//设置支持Javascript
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		abc_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page reports the payment outcome through its document title; either of these
				// two exact titles hides back and shows close.
				if(title.equals("abcPaySuccess") || title.equals("abcPayFail")){
					back.setVisibility(View.GONE);
					close.setVisibility(View.VISIBLE);
				}
			}
		});
		abc_webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The view stays hidden from the end of initWebView until a page finishes, and
				// every finished load sets it visible.
				abc_webview.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		// Hidden before loadUrl so that nothing shows until onPageFinished fires.
		abc_webview.setVisibility(View.GONE);
		abc_webview.loadUrl(url);
	}
}
