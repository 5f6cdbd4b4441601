/*
 * Hosts a web-based template editor for a class post and lets the user share the finished page.
 * The page from the "url" extra loads in a JavaScript-enabled WebView, and each received title is
 * remembered per URL in title_map. When a title equals FIRST_TITLE, the toolbar switches to its
 * home state: it shows DEFAULT_TITLE, offers close instead of back, and shows share. When such a
 * page finishes loading, its URL is recorded, sharing is enabled and the page's audioAutoPlay
 * script is called. The share button builds a one-key share from the "dynamic" extra and appends
 * "/sharestatus/1" to the recorded URL.
 */
package com.elneto.mibaby.classcircle.dynamic.activity;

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
import com.elneto.mibaby.classcircle.dynamic.bean.Dynamic;
import com.elneto.mibaby.common.bean.ImageInfo;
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

public class DynamicEditTemplateActivity extends BabyActivity {

    public WebView wbDiscover;
    public String url;
    /**
     * Maps each page URL to its last received title. onPageFinished uses it to restore the toolbar
     * for a page seen earlier, for example after going back in history.
     */
    public Map<String, Object> title_map = new HashMap<String, Object>();
    public Dynamic dynamic;
    /**
     * True only between a finished home page and the next page start; the share button does
     * nothing at other times.
     */
    public boolean canShare = false;

    /**
     * Page title that marks the template's home page; when it matches, the toolbar shows
     * DEFAULT_TITLE instead.
     */
    public final String FIRST_TITLE = "宝贝班级动态";
    public final String DEFAULT_TITLE = "编辑模板";

    public RelativeLayout share;
    public LinearLayout llBack;
    public LinearLayout llClose;
    public TextView titleName;


    private void initWebView() {
        WebSettings webSettings = wbDiscover.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webview中缓存
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        // JavaScript is needed for the audioAutoPlay call injected after the home page loads.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        wbDiscover.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        wbDiscover.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // Switches the toolbar between the home-page state (close and share) and the
                // inner-page state (back only).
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

                // getUrl can be null before any page is committed; no entry is stored then.
                if (wbDiscover.getUrl() != null) {
                    title_map.put(wbDiscover.getUrl(), title);
                }

            }

            @Override
            public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
                super.onShowCustomView(view, requestedOrientation, callback);
            }
        });

        wbDiscover.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Sharing is blocked as soon as any page starts loading, so the share button
                // cannot act on a page that is still loading.
                canShare = false;
            }

            @Override
            public void onPageFinished(WebView view, final String url) {

                // If no title has been received for this URL yet, the toolbar stays as
                // onReceivedTitle left it.
                if (title_map.get(url) != null) {
                    if (title_map.get(url).equals(FIRST_TITLE)) {
                        titleName.setText(DEFAULT_TITLE);
                        llBack.setVisibility(View.GONE);
                        llClose.setVisibility(View.VISIBLE);
                        share.setVisibility(View.VISIBLE);
                        // Only the home page's URL is kept for sharing; finishing other pages
                        // leaves it unchanged.
                        DynamicEditTemplateActivity.this.url = url;
                        canShare = true;
                        // Posted to the view's queue so the script runs after this callback
                        // returns.
                        wbDiscover.post(new Runnable() {
                            @Override
                            public void run() {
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
        });


        wbDiscover.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Every key event other than a key-down is consumed, so key-up events never reach
                // default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // On inner pages, back steps through history. On the home page, recognised by
                    // its shown title, back closes the activity even if history remains.
                    if (keyCode == KeyEvent.KEYCODE_BACK && wbDiscover.canGoBack() && !titleName.getText().equals(DEFAULT_TITLE)) {
                        wbDiscover.goBack();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_BACK && titleName.getText().equals(DEFAULT_TITLE)) {
                        finish();
                        return true;
                    }
                } else {
                    return true;
                }
                return false;
            }
        });

        wbDiscover.loadUrl(url);

        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (canShare) {
                    // The share link is the recorded home URL with "/sharestatus/1" appended; e.g.
                    // U becomes U/sharestatus/1.
                    String url = DynamicEditTemplateActivity.this.url + "/sharestatus/1";
                    toShare(url);
                } else {
                    Loger.e("页面没加载完", "页面没加载完");
                }
            }
        });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_edit_template);
        // Read before initWebView, which loads this URL.
        url = this.getIntent().getStringExtra("url");
        dynamic = getIntent().getParcelableExtra("dynamic");
        wbDiscover = (WebView) findViewById(R.id.wbDiscover);
        share = (RelativeLayout) findViewById(R.id.share);
        titleName = (TextView) findViewById(R.id.name);
        llBack = (LinearLayout) findViewById(R.id.back);
        llClose = (LinearLayout) findViewById(R.id.close);
        initWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wbDiscover.destroy();
    }

    private void toShare(String url) {
        OnekeyShare oks = new OnekeyShare();

        String share_content = "";
        String content = "";

        // The title is the class name plus "的新动态" and the app suffix; e.g. a class named A gives
        // "A的新动态 | 眯宝贝".
        String content_title = dynamic.getClassName() + "的新动态";

        content_title = content_title + " | 眯宝贝";

        // Non-empty post text is run through SmileUtils.addShareSmiles for the share text. An
        // empty post falls back to a generic line built from the class name.
        if (dynamic.getContent() != null && !"".equals(dynamic.getContent())) {
            share_content = dynamic.getContent();
            content = SmileUtils.addShareSmiles(dynamic.getContent());
        } else {
            share_content = dynamic.getClassName() + " 新的班级动态，点我吧!";
            content = share_content;
        }

        oks.disableSSOWhenAuthorize();
        oks.setTitle(content_title);
        oks.setTitleUrl(url);
        oks.setText(content);

        String smallImage;
        // Thumbnail source: the video cover for videos, otherwise the first image's thumbnail,
        // otherwise none.
        if (dynamic.getMediaType().equals("video")) {
            smallImage = dynamic.getVideoImage();
        } else if (dynamic.getImageInfos().size() > 0) {
            smallImage = ((ImageInfo) dynamic.getImageInfos().get(0)).getThumbUrl();
        } else {
            smallImage = "";
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        DiskCache mDiskCache = imageLoader.getDiskCache();

        // If Universal Image Loader has the thumbnail in its disk cache, the local file path is
        // set as the image.
        if (mDiskCache != null && smallImage != null && !smallImage.equals("")) {
            File image_file = DiskCacheUtils.findInCache(smallImage, mDiskCache);
            if (image_file != null) {
                oks.setImagePath(image_file.getAbsolutePath());
            }
        }

        // With a thumbnail, the remote URL is set as well. Without one, the app logo is copied to
        // storage and its file path is used as the image.
        if (smallImage != null && !smallImage.equals("")) {
            oks.setImageUrl(smallImage);
        } else {
            ImageUtils.copySDcardLogo(this);
            String logo_url = new File(MibabyApplication.IMAGE_DIR, "logo.png").getAbsolutePath();
            oks.setImagePath(logo_url);
        }

        oks.setUrl(url);
        // OneKeyShareCallback handles the share result.
        oks.setCallback(new OneKeyShareCallback(this, getApp()));
        oks.show(this);
    }


    public void back(View view) {
        // The toolbar back mirrors the key handler's inner-page case: it goes back in history when
        // possible and otherwise closes.
        if (wbDiscover.canGoBack()) {
            wbDiscover.goBack();
        } else {
            finish();
        }
    }

    public void close(View view) {
        finish();
    }
}
