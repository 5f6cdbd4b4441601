/*
 * Shows a web page, taken from the intent's "url" extra, in a WebView with a loading overlay, a
 * progress bar, an error panel with a reload button, and a share button. onCreate reads the intent
 * extras, then initView sets up the WebView and starts loading. The WebViewClient and
 * WebChromeClient callbacks then switch the overlay, bar and page visibility. The "from" extra
 * picks the URL form, the top-bar title, the share API and the share text. Full-screen video is
 * put on the window's decor view by showCustomView and taken off by hideCustomView. Sharing
 * fetches a share URL once in a background task and caches it in shareUrl before toShare builds
 * the share dialog.
 */
package com.elneto.mibaby.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.activity.AlbumListActivity;
import com.elneto.mibaby.albumproduct.albumTemplate.customview.FlowLayout;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.share.OneKeyShareCallback;
import com.elneto.mibaby.utils.ImageUtils;
import com.elneto.mibaby.utils.Loger;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

import org.json.JSONObject;

public class WebParentChild extends BabyActivity {

	/**
	 * Holds the page's custom view while it is shown; null otherwise.
	 */
	public FrameLayout fullscreenContainer;
	/**
	 * Non-null exactly while a custom view is on screen; showCustomView uses it to reject a second
	 * view.
	 */
	public View customView;
	public WebView web;
	/**
	 * Set together with customView in showCustomView, so hideCustomView can rely on it when
	 * customView is non-null.
	 */
	public WebChromeClient.CustomViewCallback customViewCallback;
	public String url;
	public String adv_id;
	public String cct_id;
	public RelativeLayout isGetting;
	public ProgressBar pb;
	public Button share;
	/**
	 * Null until GetShareUrl fills it; after that the share button skips the network call.
	 */
	public String shareUrl;
	public String title;
	public String note;
	public String img;
	public String from;
	public GetShareUrl getShareUrl;
	public LinearLayout bottom_btn;
	public TextView topBarTitle;
	public RelativeLayout webLayout;
	public LinearLayout webError;
	public String notes;
	public TextView reloadBtn;

	/**
	 * Used both for the custom view inside its holder and for the holder inside the decor view, so
	 * each fills its parent.
	 */
	public static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Flips the requested orientation: portrait becomes landscape, anything else becomes portrait.
	 * Show and hide each call it once, so the two calls pair up.
	 */
	private void fullScreen() {

		if (getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	private void hideCustomView() {

		// Runs before the null check, so the orientation flips even when no custom view is
		// showing.
		fullScreen();

		if (customView == null) {
			return;
		}

		setStatusBarVisibility(true);
		FrameLayout decor = (FrameLayout) getWindow().getDecorView();
		decor.removeView(fullscreenContainer);

		fullscreenContainer = null;
		customView = null;
		// Fields are cleared before the callback runs, so a re-entrant show call is not rejected.
		customViewCallback.onCustomViewHidden();
		web.setVisibility(View.VISIBLE);
	}

	@SuppressLint("NewApi")
	private void initView() {

		webLayout = (RelativeLayout) findViewById(R.id.web_layout);
		webError = (LinearLayout) findViewById(R.id.webview_error);
		reloadBtn = (TextView) findViewById(R.id.btn_reload);
		reloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		pb = (ProgressBar) findViewById(R.id.webview_pb);
		pb.setMax(100);
		isGetting = (RelativeLayout) findViewById(R.id.is_getting);
		web = (WebView) findViewById(R.id.parent_child_webview);

		WebSettings webSettings = web.getSettings();
		// JavaScript is required for the page to call the bridge registered below as "name_input".
		webSettings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= 14) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		web.setWebViewClient(new MyWebViewClient());
		web.setWebChromeClient(new MyWebChromeClient());

		// Below API 19, images are held back so the text renders first; onPageFinished turns them
		// on again.
		if (Build.VERSION.SDK_INT >= 19) {
			web.getSettings().setLoadsImagesAutomatically(true);
		} else {
			web.getSettings().setLoadsImagesAutomatically(false);
		}

		web.addJavascriptInterface(new JsInterface(), "name_input");

		if (Build.VERSION.SDK_INT >= 21) {
			WebSettings settings = web.getSettings();
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		web.getSettings().setBlockNetworkImage(false);
		// The page stays hidden until onPageFinished or progress 100 reveals it; the isGetting
		// overlay covers it meanwhile.
		web.setVisibility(View.GONE);

		// For "culture" the user id is appended, e.g. url "a/b" with uid 42 loads
		// "a/b/user_no/42".
		if ("culture".equals(from)) {
			web.loadUrl(url + "/user_no/" + getApp().getUid());
		} else {
			web.loadUrl(url);
		}

		// Loading has already been started either way; when offline, only the error panel is left
		// showing.
		if (!isNetworkConnected()) {
			webError.setVisibility(View.VISIBLE);
			isGetting.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
		}

		share = (Button) findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap fetches the share URL in the background, and GetShareUrl then
				// calls toShare. Later taps reuse the cached URL.
				if (shareUrl == null) {
					getShareUrl = new GetShareUrl();
					getShareUrl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					toShare();
				}
			}
		});

		topBarTitle = (TextView) findViewById(R.id.news_title);
		// "secretary" pages get their own title and no share button; any other or missing "from"
		// falls to the last title.
		if ("culture".equals(from)) {
			topBarTitle.setText("国学经典");
		} else if ("secretary".equals(from)) {
			topBarTitle.setText("消息详情");
			share.setVisibility(View.GONE);
		} else
			topBarTitle.setText("亲子小报");
	}

	/**
	 * True only when there is an active network and it reports available; no active network gives
	 * false.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			return ni.isAvailable();
		} else {
			return false;
		}
	}

	/**
	 * clearView blanks the old page and hides it, then shows the overlay while reloading. The page
	 * client callbacks reveal the page again.
	 */
	private void refresh() {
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

	private void setStatusBarVisibility(boolean visible) {
		// With visible true, the value 0 under the FLAG_FULLSCREEN mask clears the flag; with
		// false, it sets it.
		int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		fullScreen();
		// Only one custom view at a time: a second one is refused by reporting it hidden straight
		// away.
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}

		FrameLayout decor = (FrameLayout) getWindow().getDecorView();

		// The holder is black and consumes touches, so input never reaches the page underneath.
		fullscreenContainer = new FullscreenHolder(this);
		fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);

		decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
		customView = view;

		setStatusBarVisibility(false);
		customViewCallback = callback;

	}

	/**
	 * Steps back in page history first. With no history left, it detaches and destroys the
	 * WebView, cancels any share fetch and finishes the activity.
	 */
	public void back(View view) {
		if (web.canGoBack())
			web.goBack();
		else {
			webLayout.removeView(web);
			if (web != null)
				web.destroy();
			// After cancel, AsyncTask skips onPostExecute, so toShare cannot open a dialog after
			// finish.
			if (getShareUrl != null)
				getShareUrl.cancel(true);
			finish();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_parent_child);
		// The extras must be read before initView, which uses url and from.
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		adv_id = intent.getStringExtra("adv_id");
		cct_id = intent.getStringExtra("cct_id");
		title = getIntent().getStringExtra("title");
		note = getIntent().getStringExtra("note");
		img = getIntent().getStringExtra("img");
		from = getIntent().getStringExtra("from");
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count of 0 makes a held key act once; the key is handled through back(null).
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class GetShareUrl extends AsyncTask<Void, Object, Result> {

		private GetShareUrl() {
		}

		@Override
		public Result doInBackground(Void... params) {
			try {
				if ("culture".equals(from)) {
					return ApiClient.getCultureShareUrl(getApp(), cct_id);
				}
				return ApiClient.getShareUrl(getApp(), adv_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.entity != null) {
						// On code "22001", "culture" treats the entity as the URL text. Otherwise
						// the entity is a JSON object whose optional "abstract" replaces note and
						// whose optional "url" sets shareUrl. toShare runs even if "url" was
						// absent.
						if (result.getCode().equals("22001")) {
							if ("culture".equals(from)) {
								shareUrl = result.entity.toString();
							} else {
								JSONObject obj = (JSONObject) result.entity;
								if (obj.has("abstract")) {
									note = obj.getString("abstract");
								}
								if (obj.has("url"))
									shareUrl = obj.getString("url");
							}
							toShare();
						} else if (result.getCode().equals("22002")) {
							Toast.makeText(WebParentChild.this, "获取分享URL失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public class JsInterface {

		@JavascriptInterface
		@SuppressWarnings("unused")
		public void showAdInfoFromJs(final String adv_id, final String title) {
			Loger.e("showAdInfoFromJs: ", adv_id);
			Intent intent = new Intent(WebParentChild.this, AlbumListActivity.class);
			startActivity(intent);

		}
	}

	public void toShare() {
		// The share text gets a prefix chosen by "from", and the title gets a fixed suffix.
		// shareUrl serves as both the title link and the shared link.
		OnekeyShare oks = new OnekeyShare();
		String shareNote = "";
		if ("culture".equals(from)) {
			shareNote = "国学经典: " + note;
		} else {
			shareNote = "亲子小报: " + note;
		}

		String shareTitle = title + " | 眯宝贝";
		oks.disableSSOWhenAuthorize();
		oks.setDialogMode();
		oks.setTitle(shareTitle);
		oks.setTitleUrl(shareUrl);
		oks.setText(shareNote);

		// When img is set, a file already in the image loader's disk cache supplies a local path.
		// The remote URL is set as well, whether or not the cached file was found.
		if (img != null) {
			DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
			if (diskCache != null && img != null) {
				File file = DiskCacheUtils.findInCache(img, diskCache);
				if (file != null) {
					String path = file.getAbsolutePath();
					oks.setImagePath(path);
				}
			}
			oks.setImageUrl(img);
		} else {
			// With no image, the path points at logo.png in MibabyApplication.IMAGE_DIR, after
			// ImageUtils.copySDcardLogo has run.
			ImageUtils.copySDcardLogo(this);
			File logoFile = new File(MibabyApplication.IMAGE_DIR, "logo.png");
			String path = logoFile.getAbsolutePath();
			oks.setImagePath(path);
		}

		oks.setUrl(shareUrl);
		oks.setCallback(new OneKeyShareCallback(this, getApp()));
		oks.show(this);

	}

	public class MyWebViewClient extends WebViewClient {

		private MyWebViewClient() {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Turns back on the images held back in initView once the page is done.
			if (!web.getSettings().getLoadsImagesAutomatically()) {
				web.getSettings().setLoadsImagesAutomatically(true);
			}

			isGetting.setVisibility(View.GONE);
			web.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Only the error panel is shown here; onPageFinished later removes the overlay and
			// shows the page.
			webError.setVisibility(View.VISIBLE);
		}
	}

	public class MyWebChromeClient extends WebChromeClient {

		private MyWebChromeClient() {
		}

		@Override
		public View getVideoLoadingProgressView() {
			// An empty full-size frame serves as the video loading view.
			FrameLayout frameLayout = new FrameLayout(WebParentChild.this);
			frameLayout.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return frameLayout;
		}

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			showCustomView(view, callback);
		}

		@Override
		public void onHideCustomView() {
			hideCustomView();
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			// At 100 the bar hides and the page shows. Below 100 the bar is shown again if an
			// earlier load hid it, as after refresh.
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
				web.setVisibility(View.VISIBLE);
			} else {
				if (pb.getVisibility() == View.GONE)
					pb.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Only "culture" pages let the document title replace the fixed top-bar title.
			if ("culture".equals(from)) {
				topBarTitle.setText(title);
			}
		}
	}

	// can fullscreen
	public static class FullscreenHolder extends FrameLayout {

		/**
		 * Black background behind the full-screen video.
		 */
		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}

	}
}
