/*
 * Reads the page URL, the title, whether the splash screen opened it, and an optional ad id from
 * the launching intent. When the ad id is present, it is reported once on a background thread as
 * soon as the page opens. Both the back key and back() walk the page history first, and only then
 * call close(), which decides where the user goes next.
 */
package com.elneto.mibaby.webview;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.activity.GuideCreateChild;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.registerlogin.activity.MiLoginActivity;

/**
 * 广告页：打开即上报一次点击；从启动页进来时，离开后进入首页（已登录）或登录页
 */
public class ADWebViewActivity extends BabyActivity {

    public WebView web;
    public boolean fromSplash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_webview);
        Intent intent = getIntent();
        fromSplash = intent.getBooleanExtra("isfromSplashActivity", false);
        ((TextView) findViewById(R.id.tvTitle)).setText(intent.getStringExtra("title"));
        web = (WebView) findViewById(R.id.wbAD);
        web.getSettings().setJavaScriptEnabled(true);
        // Setting any WebViewClient keeps followed links inside this WebView instead of handing
        // them to a browser app.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(intent.getStringExtra("url"));
        String adId = intent.getStringExtra("ADId");
        if (adId != null) {
            // THREAD_POOL_EXECUTOR lets the report run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            new ClickADTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adId);
        }
    }

    public void back(View v) {
        if (web.canGoBack()) {
            web.goBack();
        } else {
            close(v);
        }
    }

    public void close(View v) {
        // Closing starts a next screen only when the page was opened from the splash screen:
        // MiLoginActivity when not logged in, Main when couldJumpMainPage allows it, and
        // GuideCreateChild otherwise.
        if (fromSplash) {
            Intent intent = new Intent();
            if (!getApp().isLogined()) {
                intent.setClass(this, MiLoginActivity.class);
            } else if (getApp().couldJumpMainPage()) {
                intent.setClass(this, Main.class);
            } else {
                intent.setClass(this, GuideCreateChild.class);
            }
            startActivity(intent);
        }
        // The page always finishes, with or without a next screen.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key takes the same path as the on-screen back button; it passes no view,
            // which back and close never read.
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class ClickADTask extends AsyncTask<String, Object, Result> {
        @Override
        public Result doInBackground(String... params) {
            try {
                // Any failure is printed, and the task yields null.
                return ApiClient.clickAD(getApp(), params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
