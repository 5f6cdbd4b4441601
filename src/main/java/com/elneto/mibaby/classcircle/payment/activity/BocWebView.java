/*
 * Loads a payment page in a WebView and hands any "bocpay:" link to an installed app with a fixed
 * package name instead of loading it. initWebView enables JavaScript, bypasses the cache and makes
 * the view visible after each finished page. When the package is found, the link goes out through
 * ACTION_VIEW and this screen finishes; otherwise the link is consumed and the page stays. The
 * back key, back and close simply finish, with no result query.
 */
package com.elneto.mibaby.classcircle.payment.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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

import java.util.List;

/**
 * 中国银行app支付
 */

public class BocWebView extends BabyActivity {

    public String url;
    public WebView abc_webview;
    public RelativeLayout is_getting;
    public LinearLayout back;
    public LinearLayout close;
    public String orderNo;
    public int into=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmbweb);
        url = getIntent().getStringExtra("url");
        abc_webview = (WebView) findViewById(R.id.abc_webview);
        is_getting = (RelativeLayout) findViewById(R.id.is_getting);
        back = (LinearLayout) findViewById(R.id.back);
        close = (LinearLayout) findViewById(R.id.close);
        initWebView();
    }

    private void initWebView(){
        //获取WebSettings对象
        WebSettings webSettings = abc_webview.getSettings();
        //支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        //是网页适应手机屏幕大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //设置排版自适应屏幕大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //不显示放大缩小按钮
        webSettings.setBuiltInZoomControls(false);
        // Every load skips the cache and goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        abc_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        abc_webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                abc_webview.setVisibility(View.VISIBLE);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("onPageStarted: ", url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 中行支付链接交给中国银行app处理，其余链接仍在当前webview里加载
                if (url.startsWith("bocpay:")) {// 判断接口
                    // Returning true in both cases keeps the WebView from loading the scheme
                    // itself, so when the app is absent the tap has no effect at all.
                    if (isApplicationAvailable(BocWebView.this, "com.chinamworld.bocmbci")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        // Finishing after the hand-off means this page is gone when the user
                        // returns from the other app.
                        finish();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        abc_webview.loadUrl(url);
    }

    /**
     * Walks the full installed-package list fetched with flags 0, compares names exactly and
     * returns on the first match; a null list gives false. CCBPayActivity makes the same kind of
     * check with getLaunchIntentForPackage instead.
     */
    public boolean isApplicationAvailable(Context appContext, String packageName) {
        final PackageManager packageManager = appContext.getPackageManager();
        List<PackageInfo> pInfo = packageManager.getInstalledPackages(0);
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                String pn = pInfo.get(i).packageName;
                if (packageName.equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only finishes. Unlike AbcPayWebview, no result query runs on leaving.
     */
    public void back(View view) {
        //退出界面
        finish();
    }

    public void close(View view) {
        //退出界面
        back(null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back-key ACTION_DOWN finishes through back(), and the event still goes to super
        // afterwards.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    back(null);
                }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // History is cleared before destroy(), after which the view cannot be used.
        abc_webview.clearHistory();
        abc_webview.destroy();
    }
}
