/*
 * Shows a web page, whose URL arrives in the launching intent, in a WebView with a loading
 * spinner, error panels, a reload button and in-page back navigation. onCreate reads the extras
 * and finds the views, then initWebView configures and loads the page. The page title is saved in
 * notes and drives the header, and toShare later uses it for the school-news share text. While a
 * page plays fullscreen video, showCustomView and hideCustomView share customView,
 * fullscreenContainer and customViewCallback. Leaving an ad page through isAdTo opens the login,
 * main or child-setup screen.
 */
package com.elneto.mibaby.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.activity.AlbumListActivity;
import com.elneto.mibaby.albumproduct.albumTemplate.customview.FlowLayout;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.activity.GuideCreateChild;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.share.OneKeyShareCallback;
import com.elneto.mibaby.registerlogin.activity.MiLoginActivity;
import com.elneto.mibaby.utils.ImageUtils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

public class MiNewWebViewActivity extends BabyActivity {
    /**
     * One match-parent parameter set, used both for the video view inside the holder and for the
     * holder inside the decor view, so fullscreen video fills the whole window.
     */
    public static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Hidden at first and shown once the user has stepped back through the page history, so they
     * can leave in one tap instead of unwinding every page.
     */
    public LinearLayout llClose;
    public WebView wbDiscover;
    public TextView titleView;
    public TextView reloadBtn;
    public RelativeLayout is_getting;
    public LinearLayout webError;
    /**
     * Error panel used in place of webError for ad pages; the reload button only hides webError.
     */
    public LinearLayout AD_webError;
    public Button share;

    /* 全屏时的布局 */
    public FrameLayout fullscreenContainer;

    /* 全屏时视频加载view */
    public View customView;

    /* WebChromeClient的onShowCustomView()中得到的回调，它用于在停止播放时关闭视频并隐藏自定义视图 */
    public WebChromeClient.CustomViewCallback customViewCallback;

    /*  源H5的url   */
    public String url;

    /*  园区动态的 标题  */
    public String notes;

    /*  园区动态分享的 配图  */
    public String img;

    /*  园区动态分享的 简介  */
    public String note;

    /*  是不是广告或者园区动态  */
    public String from;

    /*  是否表述web时广告  */
    public boolean isAD = false;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before initWebView, because loading needs url and the web clients
        // read isAD and from.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_new_web_view);
        //展示WebView
        Intent it = getIntent();
        from = it.getStringExtra("from");
        url = it.getStringExtra("url");
        isAD = getIntent().getBooleanExtra("isAD",false);

        llClose = (LinearLayout) findViewById(R.id.close);
        titleView = (TextView) findViewById(R.id.textView1);
        wbDiscover = (WebView) findViewById(R.id.wbDiscover);
        is_getting = (RelativeLayout) findViewById(R.id.is_getting);
        webError = (LinearLayout) findViewById(R.id.webview_error);
        AD_webError = (LinearLayout) findViewById(R.id.AD_webview_error);
        reloadBtn = (TextView) findViewById(R.id.btn_reload);
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the error panel, clears the stale content and shows the spinner again;
                // onPageFinished hides the spinner when the reload ends.
                webError.setVisibility(View.GONE);
                wbDiscover.clearView();
                wbDiscover.reload();
                is_getting.setVisibility(View.VISIBLE);
            }
        });
        share = (Button)findViewById(R.id.share);
        // Only "school_news" gets the fixed header text and a visible share button; ads and every
        // other source hide sharing.
        if(from != null && from.equals("school_news")) {
            titleView.setText("园区动态");
            share.setVisibility(View.VISIBLE);
        } else if (isAD){
            share.setVisibility(View.GONE);
        } else {
            share.setVisibility(View.GONE);
        }
        initWebView();
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShare();
            }
        });
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only Back key-down is handled here; all other keys, and Back key-up, go to the default
        // dispatch. With history, Back moves to the previous page and shows the close control.
        // Without history, the activity finishes, isAdTo may start the next screen, and the event
        // is reported as unhandled.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (wbDiscover.canGoBack()) {
                    wbDiscover.goBack();
                    llClose.setVisibility(View.VISIBLE);
                    return true;
                } else {
                    finish();
                    isAdTo();
                    return false;
                }
            }
        }
        return super.dispatchKeyEvent(event);

    }

    public void back(View view) {
        // Follows the same history-first rule as the Back key: step back inside the WebView while
        // possible, otherwise leave.
        if (wbDiscover.canGoBack()) {
            wbDiscover.goBack();
            llClose.setVisibility(View.VISIBLE);
        } else{
            isAdTo();
            finish();
        }
    }

    public void backTo(View v) {
        // Leaves at once, whatever the web history holds.
        isAdTo();
        finish();
    }

    public void close(View view) {
        isAdTo();
        finish();
    }

    private void isAdTo(){
        // Acts only for ad pages. Logged in with a non-empty stored "pwd" goes to Main when
        // couldJumpMainPage allows it, else to GuideCreateChild; anything else goes to login.
        // Example: isAD true, logged in, pwd "" opens the login screen.
        if (isAD) {
            SharedPreferences settings = getSharedPreferences("mibaby_private", Context.MODE_PRIVATE);
            String password = settings.getString("pwd", "");
            if (getApp().isLogined() && !"".equals(password)) {
                Intent intent = new Intent();
                if(getApp().couldJumpMainPage()) {
                    intent.setClass(this, Main.class);
                } else {
                    intent.setClass(this, GuideCreateChild.class);
                }
                startActivity(intent);
            } else {
                startActivity(new Intent(this, MiLoginActivity.class));
            }
        }
    }

    private void initWebView() {

        // Must run after the views are found, since the clients touch is_getting, webError,
        // AD_webError and titleView. With the cache off, every load fetches fresh content.
        WebSettings settings = wbDiscover.getSettings();
        settings.setBuiltInZoomControls(false); // 关闭内建的缩放工具
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); //设置页面布局,仅适应单列
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true); //设置让html和js支持的自适应布局
        settings.setLoadWithOverviewMode(true); //设置让页面支持的自适应布局
        settings.setSaveFormData(true);      //保存表单数据
        settings.setJavaScriptEnabled(true); //允许js
        // Mixed-content modes exist only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setDomStorageEnabled(true);
        wbDiscover.setOverScrollMode(WebView.OVER_SCROLL_NEVER);   // 不显示越界滚动效果
        // Page scripts reach this object as window.name_input, and only its @JavascriptInterface
        // methods are callable.
        wbDiscover.addJavascriptInterface(new JsInterface(), "name_input");   // 供js调用的接口

        /*
        * 设置打开H5的方式
        * */
        wbDiscover.setWebChromeClient(new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                // An empty full-size frame shown while a video is preparing.
                FrameLayout frameLayout = new FrameLayout(MiNewWebViewActivity.this);
                frameLayout.setLayoutParams(new FlowLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            @Override
            public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
                super.onShowCustomView(view, requestedOrientation, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title is always stored for sharing, but it replaces the header only for ads
                // and non-school-news pages, so school news keeps its fixed header.
                notes = title;
                if(isAD) {
                    titleView.setText(title);
                } else if(!"school_news".equals(from)){
                    titleView.setText(notes);
                }

            }
        });

        wbDiscover.setWebViewClient(new WebViewClient() {
            // Per-load flag: reset when a page starts and set on error, so onPageFinished will not
            // hide the panel of a failed load.
            private boolean loadError = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished also fires after a failed load, so the spinner always goes away,
                // and the error panel stays only when loadError is set.
                wbDiscover.setVisibility(View.VISIBLE);
                is_getting.setVisibility(View.GONE);
                if (!loadError) {
                    webError.setVisibility(View.GONE);
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError = true;
                // Ads get their own error panel; all other pages get the reloadable one.
                if(isAD){
                    AD_webError.setVisibility(View.VISIBLE);
                }else{
                    webError.setVisibility(View.VISIBLE);

                }
            }

            // 链接在当前WebView中加载
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView rather than handing it to
                // another app.
                return false;
            }
        });

        wbDiscover.setLayerType(View.LAYER_TYPE_HARDWARE , null);

        webError.setVisibility(View.GONE);
        // Spinner on, error panel off before the load starts; the client callbacks settle both
        // afterwards.
        is_getting.setVisibility(View.VISIBLE);
        wbDiscover.loadUrl(url);

    }

    public class JsInterface {

        @JavascriptInterface
        public void showAdInfoFromJs(final String title, final String id) {
            // The click is reported on the thread pool so it runs in parallel, not queued behind
            // serial AsyncTasks, while the album list opens at once.
            new ClickADTask(id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Intent intent = new Intent(MiNewWebViewActivity.this, AlbumListActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Reports an ad click off the main thread; any exception is printed and yields a null result,
     * and onPostExecute adds nothing to the default.
     */
    public class ClickADTask extends AsyncTask<String, String, Result> {

        public String adId;

        public ClickADTask(String adId) {
            this.adId = adId;
        }

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                result = ApiClient.clickAD(getApp(), adId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
        }
    }


    private void setStatusBarVisibility(boolean visible) {
        // Masking with FLAG_FULLSCREEN changes only that bit: visible passes 0 to clear it, hidden
        // passes the flag to set it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 视频播放全屏
     **/
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        // The orientation flips on every call, including the early-return case below.
        fullScreen();                // 切换横竖屏
        // 已有全屏视图时直接结束
        if (customView != null) {
            // While a view is already shown, the new one is refused by reporting it hidden at
            // once.
            callback.onCustomViewHidden();
            return;
        }
        // The video goes into a black, touch-consuming holder on top of the decor view, covering
        // the WebView; view and callback are kept for hideCustomView.
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();//获取DecorView
        fullscreenContainer = new MiNewWebViewActivity.FullscreenHolder(this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }

    /**
     * 退出全屏播放
     **/
    private void hideCustomView() {
        fullScreen();
        // A hide with nothing shown only flips orientation; otherwise the status bar returns, the
        // holder is removed, the state is cleared, and the saved callback tells the WebView the
        // view is gone.
        if (customView == null) {
            return;
        }
        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        wbDiscover.setVisibility(View.VISIBLE);
    }

    private void fullScreen() {
        // Toggles from the current orientation, not from video state. Example: portrait becomes
        // landscape on show, then back to portrait on hide; any non-portrait state becomes
        // portrait.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Also pauses the WebView's own processing while the activity is in the background.
        wbDiscover.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources; it must not be used after this.
        wbDiscover.destroy();
    }

    public static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            // Black backdrop behind the video, and onTouchEvent returning true consumes touches so
            // they never reach views beneath.
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {

            return true;


        }

    }

    public void toShare() {
        OnekeyShare oks = new OnekeyShare();
        // Shares the page the user navigated to, not the starting one, and overwrites url with it.
        url = wbDiscover.getUrl();
        String title = null;
        // Teachers share under their school's name and parents under the current child's school.
        if(getApp().getUserInfo().isTeacher()) {
            title = getApp().getSchool().getName() + " | 小树苗";
        } else {
            title = getApp().getCurrentChild().getSchoolName() + " | 小树苗";
        }
        // Example: with no title received and school "A", the text becomes "园区动态： A | 小树苗的新动态".
        if(notes == null) {  // 未获取到园区动态标题
            note = "园区动态：" + " " + title + "的新动态";
        } else {  // 获取到了标题，那么分享标题
            note = "园区动态：" + " " + notes;
        }
        oks.disableSSOWhenAuthorize();
        oks.setDialogMode();
        // 标题
        oks.setTitle(title);
        // 标题链接
        oks.setTitleUrl(url);
        // 分享文本
        oks.setText(note);
        // 分享图片
        if(img!=null){
            // A cached copy of the image is attached as a local file alongside its URL, so the
            // sharer need not download it.
            final DiskCache cache = ImageLoader.getInstance().getDiskCache();
            File f = null;
            if(cache!=null && img!=null) {
                f = DiskCacheUtils.findInCache(img, cache);
                if(f != null){
                    oks.setImagePath(f.getAbsolutePath());
                }
            }
            oks.setImageUrl(img);
        }else {
            // With no image, the app logo is copied to IMAGE_DIR and shared from there as
            // logo.png.
            ImageUtils.copySDcardLogo(this);
            oks.setImagePath(new File(MibabyApplication.IMAGE_DIR, "logo.png").getAbsolutePath());
        }
        oks.setUrl(url);
        oks.setCallback(new OneKeyShareCallback(this, getApp()));
        // 启动分享GUI
        oks.show(this);

    }


}
