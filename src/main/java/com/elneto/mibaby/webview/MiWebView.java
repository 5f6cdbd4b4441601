/*
 * Shows the page named by the "url" intent extra in a JavaScript-enabled web view, with back,
 * forward and refresh controls, a progress bar, a loading overlay and an error panel. The web view
 * and chrome clients switch these views on and off as loading moves on, and a connectivity check
 * also drives them. The page stays hidden until it finishes or reaches full progress. Full-screen
 * video is attached to the window decor inside a black holder, and the back key or the chrome
 * client's hide callback takes it down again. Page scripts reach a bridge named "name_input" to
 * log an ad click and open the album list, or to open a share dialog.
 */
package com.elneto.mibaby.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.activity.AlbumListActivity;
import com.elneto.mibaby.albumproduct.albumTemplate.customview.FlowLayout;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.share.OneKeyShareCallback;
import com.elneto.mibaby.utils.ImageUtils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

public class MiWebView extends BabyActivity implements android.view.View.OnClickListener {

	public String url;
	public ImageView wv_back,wv_down,wv_up,wv_refresh;
	public Button share;
	public WebView web;
	public LinearLayout webError;
	public TextView reloadBtn;
	public RelativeLayout isGetting;
    public ProgressBar pb;
	/**
	 * Shared match-parent params, used both for the video view inside the holder and for the
	 * holder inside the decor view.
	 */
	public static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * These three are non-null only between showCustomView and hideCustomView, and onKeyUp uses
     * customView to decide whether back leaves full-screen video.
     */
    public FrameLayout fullscreenContainer;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View customView;
	public String from;
	public LinearLayout topbar;
	/**
	 * notes holds the last page title from onReceivedTitle, note is the share text built by
	 * toShare, and toShare falls back to the logo when img is null.
	 */
	public String  notes,img,note;
	
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mi_webview);
		Intent intent = this.getIntent();
		from = intent.getStringExtra("from");
		url = intent.getStringExtra("url");
		topbar = (LinearLayout) this.findViewById(R.id.parent_child_titlebar);
		// The title bar shows only when launched with from set to "school_news". A missing extra
		// hides it like any other value.
		if(from != null && from.equals("school_news")){
			topbar.setVisibility(View.VISIBLE);
		}else{
			topbar.setVisibility(View.GONE);
		}
		wv_back = (ImageView) this.findViewById(R.id.webview_back);
		wv_back.setOnClickListener(this);
		wv_up = (ImageView) this.findViewById(R.id.webview_up);
		wv_up.setOnClickListener(this);
		wv_down = (ImageView) this.findViewById(R.id.webview_down);
		wv_down.setOnClickListener(this);
		// History buttons start disabled, and onPageFinished sets them from canGoBack and
		// canGoForward after every page.
		wv_up.setEnabled(false);
		wv_down.setEnabled(false);
		wv_refresh = (ImageView) this.findViewById(R.id.webview_refresh);
		wv_refresh.setOnClickListener(this);
		share = (Button) this.findViewById(R.id.share);
		webError = (LinearLayout) this.findViewById(R.id.webview_error);
		reloadBtn = (TextView)this.findViewById(R.id.btn_reload);
		pb = (ProgressBar) this.findViewById(R.id.webview_pb);
		pb.setMax(100);
		isGetting = (RelativeLayout) this.findViewById(R.id.is_getting);	
		web = (WebView) findViewById(R.id.mi_webview);
		web.getSettings().setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= 14) {
			getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		web.setWebViewClient(new MyWebViewClient());

		web.setWebChromeClient(new MyWebChromeClient());
		// Before KitKat, images are held back until onPageFinished turns automatic loading on.
		// From KitKat on, they load with the page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			web.getSettings().setLoadsImagesAutomatically(true);
		} else {
			web.getSettings().setLoadsImagesAutomatically(false);
		}

		// Exposes JsInterface's annotated methods to page scripts as the global object name_input.
		web.addJavascriptInterface(new JsInterface(), "name_input");

		// Kept hidden behind the isGetting overlay until onPageFinished or onProgressChanged at
		// 100 shows it.
		web.setVisibility(View.GONE);
		web.loadUrl(url);

		// The load has already been started. When there is no network, the error panel replaces
		// the overlay and the progress bar, and its reload button goes through refresh.
		if(!isNetworkConnected()){
			webError.setVisibility(View.VISIBLE);
			isGetting.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
		}
		reloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				refresh();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toShare();
			}
		});
	}

	/**
	 * Opens a share dialog built from values that a page script passes in. With an image URL, it
	 * uses the Universal Image Loader disk-cache file as the local path when one exists, and also
	 * sets the remote URL. Without one, it shares logo.png from IMAGE_DIR after copySDcardLogo has
	 * run.
	 */
	private void ADShare(String ntitle,String nnotes,String nurl,String nimg){
		OnekeyShare helper = new OnekeyShare();
		helper.setDialogMode();
		helper.disableSSOWhenAuthorize();
		helper.setTitle(ntitle);
		helper.setTitleUrl(nurl);
		helper.setText(nnotes);
		if(nimg!= null) {
			DiskCache discache = ImageLoader.getInstance().getDiskCache();
			if(discache!=null&&nimg!=null){
				File cacheFile = DiskCacheUtils.findInCache(nimg, discache);
				if(cacheFile!=null)
					helper.setImagePath(cacheFile.getAbsolutePath());
			}
			helper.setImageUrl(nimg);
		} else {
			ImageUtils.copySDcardLogo(this);
			File imgFile = new File(MibabyApplication.IMAGE_DIR, "logo.png");
			helper.setImagePath(imgFile.getAbsolutePath());
		}
		helper.setUrl(nurl);
		// The share outcome is handed to OneKeyShareCallback along with this activity and the
		// application.
		helper.setCallback(new OneKeyShareCallback(this, getApp()));
		helper.show(this);
	}

	/**
	 * Its public (View) signature fits a layout android:onClick handler. It closes the screen like
	 * the back icon does.
	 */
	public void back(View v){
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		
		// webview_up steps back in history and webview_down steps forward. Each does nothing at
		// its end of the history.
		switch (v.getId()) {
		case R.id.webview_back:
			finish();
			break;
		case R.id.webview_down:
			if(web.canGoForward()){
				web.goForward();
			}
			
			break;
		case R.id.webview_refresh:	
			refresh();		
			break;
		case R.id.webview_up:
			if(web.canGoBack()){
				web.goBack();
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * When online, the error panel is hidden, the old content is cleared and hidden, and the page
	 * reloads under the overlay. The page shows again through onPageFinished or full progress.
	 * When offline, only the error panel shows.
	 */
	private void refresh(){

		if(isNetworkConnected()){
			webError.setVisibility(View.GONE);
			web.clearView();
			web.setVisibility(View.GONE);
			web.reload();
			isGetting.setVisibility(View.VISIBLE);
		}else{
			webError.setVisibility(View.VISIBLE);
			isGetting.setVisibility(View.GONE);
			pb.setVisibility(View.GONE);
		}	
	}

    /**
     * Returns true only when an active network exists and reports itself available. No active
     * network gives false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network != null)
            return network.isAvailable();
        return false;
    }
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
	
		// Back first leaves full-screen video, then steps back in page history, and only then
		// closes the activity. Returning true consumes the key, so super sees only other keys.
		case KeyEvent.KEYCODE_BACK:	
			if (customView != null) {
                hideCustomView();
            } 
            else if(web.canGoBack()){
                web.goBack();
            }else {
                finish();
            }
            return true;
		default:
			break;
		}	
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// The web view is torn down before super.onDestroy, and clearCache(true) also removes
		// disk-cached files.
		web.clearCache(true);
		web.removeAllViews();
		web.destroy();
		super.onDestroy();
	}

	@Override
    public void onPause() {
        super.onPause();
        // Forwards the pause and resume lifecycle so the web view suspends and restarts its
        // pausable work along with the activity.
        web.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        web.onResume();
    }

	@SuppressWarnings("deprecation")
	public class MyWebViewClient extends WebViewClient {
		private MyWebViewClient() {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);		
			// Turns on the image loading that was held back before KitKat. On newer devices it is
			// already on, so this is skipped.
			if(!web.getSettings().getLoadsImagesAutomatically()){
				web.getSettings().setLoadsImagesAutomatically(true);
			}
			isGetting.setVisibility(View.GONE);
			web.setVisibility(View.VISIBLE);		
			wv_up.setEnabled(web.canGoBack());
			wv_down.setEnabled(web.canGoForward());
		    			
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			webError.setVisibility(View.VISIBLE);
		}
		
	}
		
	public class MyWebChromeClient extends WebChromeClient {
		private MyWebChromeClient() {
		}

        @Override
        public void onHideCustomView() {
            hideCustomView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            pb.setProgress(newProgress);
           if(newProgress == 100){
            	pb.setVisibility(View.GONE);
            	web.setVisibility(View.VISIBLE);		
            }else if(pb.getVisibility() == View.GONE){
            	pb.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);  
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Stored for toShare as the share text. A page that reports no title leaves the
            // previous value in place.
            notes = title;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            showCustomView(view, callback);
        }

        @Override
        public View getVideoLoadingProgressView() {
            FrameLayout frameLayout = new FrameLayout(MiWebView.this);
            frameLayout.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }
    }

    /**
     * Switches orientation before anything else, even when it rejects a second view. With a view
     * already showing, the new one is dismissed at once through its callback. Otherwise the view
     * goes into the black holder on top of the decor, the status bar is hidden, and the view and
     * callback are kept for hideCustomView.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        fullScreen();
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        FrameLayout decov = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decov.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }

    /**
     * Also switches orientation back before the null check. The holder is detached and the fields
     * are cleared before the callback is told, so a second hide call returns early.
     */
    private void hideCustomView() {
        fullScreen();
        if (customView == null) {
            return;
        }
        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        web.setVisibility(View.VISIBLE);
    }

    /**
     * 全屏容器界面，黑色背景，拦截所有触摸事件
     */
    public static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * Each call flips the current orientation. A show followed by a hide therefore goes portrait
     * to landscape, then back to portrait.
     */
    private void fullScreen() {
        int screenOrien = getResources().getConfiguration().orientation;
        if (screenOrien == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void setStatusBarVisibility(boolean visible) {
        // The mask limits the change to FLAG_FULLSCREEN. A flag of 0 clears the bit, which shows
        // the status bar, and FLAG_FULLSCREEN sets it, which hides the bar.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

	/**
	 * Overwrites the url field with the page currently shown, so the share points to wherever the
	 * user navigated. The title is the school name followed by a fixed suffix.
	 */
	public void toShare(){
        OnekeyShare helper = new OnekeyShare();
		
		url = web.getUrl();
		String title;
		
		// Teachers take the name from their school object. Other users take it from the current
		// child's school name.
		if(getApp().getUserInfo().isTeacher()){
			title = getApp().getSchool().getName() + " | 眯宝贝";
		}else{
			title = getApp().getCurrentChild().getSchoolName() + " | 眯宝贝";
		}
		
		// With no page title yet, the text is the prefix, then the built title, then a fixed
		// phrase. Otherwise it is the prefix followed by the page title.
		if(notes == null){
			note = "园区动态： "+title +"的新动态";
		}else{
			note = "园区动态： "+notes;
		}
		
		helper.setDialogMode();
		helper.disableSSOWhenAuthorize();
		helper.setTitle(title);
		helper.setTitleUrl(url);
		
		helper.setText(note);
		
		if(img != null) {
			DiskCache discache = ImageLoader.getInstance().getDiskCache();
			if(discache!=null&&img!=null){
				File cacheFile = DiskCacheUtils.findInCache(img, discache);
				if(cacheFile!=null)
				helper.setImagePath(cacheFile.getAbsolutePath());
			}
			helper.setImageUrl(img);
		} else {
			ImageUtils.copySDcardLogo(this);
			File imgFile = new File(MibabyApplication.IMAGE_DIR, "logo.png");
			helper.setImagePath(imgFile.getAbsolutePath());
		}
		helper.setUrl(url);
		helper.setCallback(new OneKeyShareCallback(this,getApp()));
		helper.show(MiWebView.this);
		
	}
	
	// js通信接口
	public class JsInterface {
		
        /**
         * The click is reported on a background pool thread, and the album list opens at once
         * without waiting for that request.
         */
        @JavascriptInterface
		public void showAdInfoFromJs(String name, String id) {
            // 在这里可以跳转到广告的相关界面。
            new ClickADTask(id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Intent intent = new Intent(MiWebView.this,AlbumListActivity.class);
            startActivity(intent);
        }
        @JavascriptInterface
        public void advertisementInformation(String title, String notes, String url, String img) {
             ADShare(title,notes,url,img);
        }
	}

    /**
     * Reports one ad click for adId to the server through ApiClient.clickAD.
     */
    public class ClickADTask extends AsyncTask<String, String,com.elneto.mibaby.api.Result>{

        public String adId;

        public ClickADTask(String adId){
            this.adId=adId;
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... arg0) {
            com.elneto.mibaby.api.Result result;
            try {
                // Any exception is printed and gives a null result in place of a crash.
                result=ApiClient.clickAD(getApp(), adId);
            } catch (Exception e) {
                e.printStackTrace();
                result=null;
            }
            return result;
        }
        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);
        }
    }
}
