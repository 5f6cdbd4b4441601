/*
 * Hosts a web template editor in a WebView and offers sharing once the template's main page has
 * loaded. Each page title is stored in title_map under the page URL when it arrives. When a page
 * finishes, its stored title decides the header: the FIRST_TITLE page shows close and share,
 * records its URL, enables canShare and starts the page's audioAutoPlay script. Any other page
 * shows its own title and a back button. Sharing builds the title and text from the class or child
 * name and the note, attaches an image, and closes the activity.
 */
package com.elneto.mibaby.growth.activity;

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
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.share.OneKeyShareCallback;
import com.elneto.mibaby.utils.ImageUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.SmileUtils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取模板
 */
public class EditTemplateActivity extends BabyActivity {

	public WebView wbDiscover;
	public RelativeLayout share;
	public TextView titleName;
	public LinearLayout llBack, llClose;
	/**
	 * Maps a page URL to the title received for it. onPageFinished reads it to pick the header,
	 * because the title may arrive before or after the page finishes.
	 */
	public Map<String, Object> title_map = new HashMap<String, Object>();
	public String url;
	/**
	 * Set to true only after the FIRST_TITLE page finishes and reset to false by onPageStarted, so
	 * share taps during any load are ignored.
	 */
	public boolean canShare = false;
	public boolean isTeacher;
	public String childName, className, note, imgUrl;

	public final String FIRST_TITLE = "宝贝的成长点滴";
	public final String DEFAULT_TITLE = "编辑模板";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_template);
		url = getIntent().getStringExtra("url");
		isTeacher = getIntent().getBooleanExtra("isTeacher", false);
		childName = getIntent().getStringExtra("childName");
		className = getIntent().getStringExtra("className");
		note = getIntent().getStringExtra("note");
		imgUrl = getIntent().getStringExtra("imgUrl");
		wbDiscover = (WebView) findViewById(R.id.wbDiscover);
		share = (RelativeLayout) findViewById(R.id.share);
		titleName = (TextView) findViewById(R.id.name);
		llBack = (LinearLayout) findViewById(R.id.back);
		llClose = (LinearLayout) findViewById(R.id.close);
		initWebView();
	}

	private void initWebView() {
		WebSettings webSettings = wbDiscover.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		wbDiscover.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		wbDiscover.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The header switches here as soon as the title arrives; onPageFinished applies
				// the same choice again from title_map.
				if (title.equals(FIRST_TITLE)) {
					titleName.setText(DEFAULT_TITLE);
					llBack.setVisibility(View.GONE);
					llClose.setVisibility(View.VISIBLE);
					share.setVisibility(View.VISIBLE);
				} else {
					titleName.setText(title);
					llBack.setVisibility(View.VISIBLE);
					llClose.setVisibility(View.GONE);
					share.setVisibility(View.GONE);
				}
				// The title is stored only when the WebView reports a URL; a null URL would leave
				// onPageFinished with no entry, and the header would stay unchanged.
				if (wbDiscover.getUrl() != null)
					title_map.put(wbDiscover.getUrl(), title);
			}

			@Override
			public void onShowCustomView(View view, int requestedOrientation,
					CustomViewCallback callback) {
				super.onShowCustomView(view, requestedOrientation, callback);
			}

		});
		wbDiscover.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (title_map.get(url) != null) {
					if (title_map.get(url).equals(FIRST_TITLE)) {
						titleName.setText(DEFAULT_TITLE);
						llBack.setVisibility(View.GONE);
						llClose.setVisibility(View.VISIBLE);
						share.setVisibility(View.VISIBLE);
						// Replaces the intent URL with this page's URL, so the share link below is
						// built from the template page that actually loaded.
						EditTemplateActivity.this.url = url;
						canShare = true;
						wbDiscover.post(new Runnable() {

							@Override
							public void run() {
								// Posted to the WebView's queue so the page's audioAutoPlay
								// function runs after this callback returns.
								wbDiscover.loadUrl("javascript: audioAutoPlay()");
							}
						});
					} else {
						titleName.setText(title_map.get(url).toString());
						llBack.setVisibility(View.VISIBLE);
						llClose.setVisibility(View.GONE);
						share.setVisibility(View.GONE);
					}
				}
				Loger.e("onPageFinished", url);
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Clears canShare so a share tap cannot use the old URL while a new page is
				// loading.
				canShare = false;
			}
		});

		wbDiscover.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Back goes one page back in history unless the header shows DEFAULT_TITLE; on the
				// template page it closes the activity instead.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& wbDiscover.canGoBack()
							&& !titleName.getText().equals(DEFAULT_TITLE)) {
						wbDiscover.goBack(); // goBack()表示返回wbDiscover的上一页面
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_BACK
							&& titleName.getText().equals(DEFAULT_TITLE)) {
						finish();
						return true;
					}

					return false;
				}

				// Non-down events return true, so every back key-up is consumed here.
				return true;
			}
		});

		wbDiscover.loadUrl(url);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canShare) {
					// The share link is the recorded template URL with "/sharestatus/1" appended.
					String ShareUrl = url + "/sharestatus/1";
					toShare(ShareUrl);
					Loger.e("ShareUrl", ShareUrl);
				} else {
					Loger.e("页面没加载完", "页面没加载完");
				}
			}
		});

	}

	public void back(View view) {
		if (wbDiscover.canGoBack()) {
			wbDiscover.goBack();
		} else {
			finish();
		}
	}

	public void close(View view) {
		finish();
	}

	// 分享链接
	public void toShare(String shareUrl) {
		OnekeyShare oks = new OnekeyShare();
		String title, first = "";
		// Teachers share under the class name and parents under the child name; the note, with
		// smileys added, replaces the default text only when it is non-empty.
		if (isTeacher) {
			title = className + "的新变化 | 眯宝贝";
			first = className + " 新的成长记，点我吧!";
		} else {
			title = childName + "的新变化 | 眯宝贝";
			first = childName + " 新的成长记，点我吧!";
		}
		String last = "";
		if (note == null || "".equals(note)) {
			last = first;
		} else {
			last = SmileUtils.addShareSmiles(note);
		}

		oks.disableSSOWhenAuthorize();
		// 分享标题
		oks.setTitle(title);
		// 分享标题网址
		oks.setTitleUrl(shareUrl);
		// 分享内容
		oks.setText(last);
		// A cached local copy of imgUrl is used as the image path when present. setImageUrl is
		// still set as well, so both may be passed to OnekeyShare.
		DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
		if (diskCache != null && imgUrl != null) {
			File file = DiskCacheUtils.findInCache(imgUrl, diskCache);
			if (file != null) {
			String path = file.getAbsolutePath();
				oks.setImagePath(path);
			}
		}
		// Without imgUrl, the app logo is copied to IMAGE_DIR and shared as logo.png.
		if (imgUrl != null) {
			// 分享网络图片
			oks.setImageUrl(imgUrl);
		} else {
			ImageUtils.copySDcardLogo(this);
			File f = new File(MibabyApplication.IMAGE_DIR, "logo.png");
			oks.setImagePath(f.getAbsolutePath());
		}
		oks.setUrl(shareUrl);
		// 将快捷分享的操作结果将通过OneKeyShareCallback回调
		oks.setCallback(new OneKeyShareCallback(EditTemplateActivity.this, getApp()));
		// 开启分享
		oks.show(this);
		// The activity finishes right after the share UI is shown, so the user returns to the
		// previous screen, not to the template.
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroyed after super.onDestroy() to release the WebView's resources once the activity
		// is gone.
		wbDiscover.destroy();
	}
}
