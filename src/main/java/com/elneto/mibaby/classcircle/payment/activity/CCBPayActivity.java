/*
 * Loads the payment page from the "url" extra in a WebView with JavaScript enabled. It hands
 * "mbspay:" links to an installed app instead of loading them, and closes itself when a load
 * starts on one fixed success URL.
 */
package com.elneto.mibaby.classcircle.payment.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elneto.mibaby.R;

/**
 * 建设银行支付
 */

public class CCBPayActivity extends AppCompatActivity {
    public WebView webView;
    public String url;
    public String orderNo;
    public String schoolId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccbpay);
        url = getIntent().getStringExtra("url");
        schoolId = getIntent().getStringExtra("schoolId");
        // The key here is "OrderNo" with a capital O, unlike the "orderNo" key that AbcPayWebview
        // reads.
        orderNo = getIntent().getStringExtra("OrderNo");
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The whole URL is compared exactly, and this activity finishes as soon as a load
                // of that address starts.
                if (url.equals("comccbpay12345678mibaby://success")){
                   finish();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mbspay:")) {// 判断接口

                    // A non-null launch intent shows that an app with this package is installed
                    // and launchable. It serves only as that check; the link itself goes out
                    // through ACTION_VIEW.
                    Intent packageInfo = getPackageManager().getLaunchIntentForPackage("com.chinamworld.main");
                    if (packageInfo != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        finish();
                    }
                    // true in both cases stops the WebView from trying the scheme, so without the
                    // app the tap does nothing.
                    return true;
                } else {
                    return false;
                }
            }

        });
        // A missing url leaves the WebView empty rather than loading anything.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
