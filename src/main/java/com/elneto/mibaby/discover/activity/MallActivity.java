/*
 * Shows a mall web page inside a WebView whose screen title and shop address both depend on the
 * "from" intent extra. onCreate binds the views, sets the title and calls initWebView. initWebView
 * configures the WebView, hides it behind a loading layout and starts GetMallTask. That task asks
 * one of two ApiClient calls for a shop_url, then loads either that address or the default url
 * field. When a page finishes, the loading layout is swapped for the WebView; back actions walk
 * the WebView history before finishing, and onDestroy cancels the task and destroys the WebView.
 */
package com.elneto.mibaby.discover.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;

import org.json.JSONObject;

public class MallActivity extends BabyActivity {
    public WebView wbDiscover;
    public LinearLayout llClose;
    /**
     * Default address, loaded when the request returns null, a failing code, a non-JSONObject
     * entity or no shop_url key, or throws while reading it.
     */
    public String url = "http://mall.example";
    /**
     * Read once in onCreate; it picks both the title text and the ApiClient call, and a value
     * matching neither branch leaves the title unchanged and makes doInBackground return null, so
     * the default url is loaded.
     */
    public String from;
    public TextView textView1;
    public RelativeLayout is_getting;
    public GetMallTask getMallTask;

    private void initWebView() {
        WebSettings ws = wbDiscover.getSettings();
        ws.setBuiltInZoomControls(false);// 隐藏缩放按钮
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 排版适应屏幕
        // Each page load goes to the network instead of reusing cached copies.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setUseWideViewPort(true);// 可任意比例缩放
        ws.setLoadWithOverviewMode(true);// setUseWideViewPort方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式。
        ws.setSaveFormData(true);// 保存表单数据
        ws.setJavaScriptEnabled(true);// 启用JavaScript
        ws.setDomStorageEnabled(true);
        wbDiscover.setOverScrollMode(View.OVER_SCROLL_NEVER);
        wbDiscover.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
            @Override
            public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
                super.onShowCustomView(view, requestedOrientation, callback);
            }
        });
        wbDiscover.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself, so navigation stays on
                // this screen and builds the history that back() and the back key walk through.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every finished page, including later navigations, where it only repeats
                // the same visibility.
                wbDiscover.setVisibility(View.VISIBLE);
                is_getting.setVisibility(View.GONE);
            }
        });
        // The page stays hidden until the first onPageFinished, while the loading layout is shown.
        wbDiscover.setVisibility(View.GONE);
        is_getting.setVisibility(View.VISIBLE);
        getMallTask = new GetMallTask(this);
        // The thread pool lets this request run alongside other AsyncTasks instead of queueing
        // behind them on the serial default executor; the empty params array is ignored by
        // doInBackground.
        getMallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    public void back(View view) {
        if (wbDiscover.canGoBack()) {
            wbDiscover.goBack();
            // The close control appears once the user has stepped back at least once; close()
            // finishes at once without walking the rest of the history.
            llClose.setVisibility(View.VISIBLE);
        }else {
            finish();
        }
    }

    public void close(View view) {
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled, so one press of the back key steps back one page instead of
        // two.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (wbDiscover.canGoBack()) {
                        wbDiscover.goBack();
                        llClose.setVisibility(View.VISIBLE);
                        // Consuming the key stops the default back handling from also closing the
                        // activity.
                        return true;
                    }else {
                        finish();
                        return false;
                    }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
        from = this.getIntent().getStringExtra("from");
        llClose = (LinearLayout) findViewById(R.id.close);
        textView1 = (TextView) findViewById(R.id.textView1);
        wbDiscover = (WebView) findViewById(R.id.wbDiscover);
        is_getting = (RelativeLayout) findViewById(R.id.is_getting);
        if(from.equals("DiscoveryActivity")){
            textView1.setText("眯商城");
        }else if(from.equals("MiLiMainActivity")){
            textView1.setText("眯粒商城");
        }

        // Must run after the views are bound, because it uses wbDiscover and is_getting.
        initWebView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getMallTask != null) {
            // A cancelled AsyncTask does not get onPostExecute, so no loadUrl reaches the WebView
            // destroyed below.
            getMallTask.cancel(true);
        }
        wbDiscover.destroy();
    }

    /**
     * Inner class, so it reads the activity's from field and calls its getApp().
     */
    public class GetMallTask extends AsyncTask<String, Object, Result> {

        public GetMallTask(Context context) {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                if(from.equals("DiscoveryActivity")){
                    return ApiClient.getMallURL(getApp());
                }else if(from.equals("MiLiMainActivity")){
                    return ApiClient.getMiLiMallURL(getApp());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            // Each branch ends in loadUrl, so a page always loads; for example an entity
            // {"shop_url": "X"} with code "10000" loads X, while a missing key loads the default
            // url.
            if (result != null && null != result.entity && result.getCode().equals("10000")) {
                try {
                    if (result.entity instanceof JSONObject) {
                        JSONObject shopUrlObj = (JSONObject) result.entity;
                        if (shopUrlObj.has("shop_url")) {
                            url = shopUrlObj.getString("shop_url");
                        }
                    }
                    wbDiscover.loadUrl(url);
                } catch (Exception e) {
                    // If getString threw, the assignment never ran, so url still holds the
                    // default.
                    wbDiscover.loadUrl(url);
                    e.printStackTrace();
                }
            } else {
                wbDiscover.loadUrl(url);
            }
        }
    }
}
