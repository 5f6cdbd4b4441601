/*
 * Shows a rules page in a WebView whose address comes from ApiClient.getMiLiRulesURL. initWebView
 * configures the view, hides it behind the loading panel and starts GetMiLiRulesTask. That task's
 * onPostExecute loads whatever url holds on every path, and url changes only when a success reply
 * carries a "url" field. onPageFinished then reveals the WebView. Back, from the button handler or
 * the hardware key, steps through the WebView history before closing and shows llClose after each
 * step back. onDestroy cancels the task and destroys the WebView.
 */
package com.elneto.mibaby.me.micredits.activity;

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

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;

import org.json.JSONObject;

public class MiLiRulesActivity extends BabyActivity {
    public LinearLayout llClose;
    public WebView wbDiscover;
    public RelativeLayout is_getting;

    /**
     * Holds its initial value unless a success reply supplies a "url" field, and is loaded in
     * every outcome of the fetch.
     */
    public String url = "";
    public GetMiLiRulesTask getMiLiRulesTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_li_rules);
        llClose = findViewById(R.id.close);
        wbDiscover = findViewById(R.id.wbDiscover);
        is_getting = findViewById(R.id.is_getting);
        initWebView();
    }

    private void initWebView() {
        WebSettings mWebSettings = wbDiscover.getSettings();
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // No cache is used, so each visit fetches the page again from the network.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Together with overview mode, this lays the page out at its own width, scaled to fit the
        // screen.
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSaveFormData(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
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
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs for every finished page, including later navigations, and only reveals
                // the view.
                wbDiscover.setVisibility(View.VISIBLE);
                is_getting.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link navigation inside this WebView rather than handing it
                // to another app.
                return false;
            }
        });

        // Stays hidden behind the loading panel until the first page finishes.
        wbDiscover.setVisibility(View.GONE);
        is_getting.setVisibility(View.VISIBLE);
        getMiLiRulesTask = new GetMiLiRulesTask();
        getMiLiRulesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class GetMiLiRulesTask extends AsyncTask<String, Object, Result> {
        @Override
        public void onPreExecute() {

        }

        @Override
        public Result doInBackground(String... strings) {
            try {
                Result r = ApiClient.getMiLiRulesURL(getApp());
                return r;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result r) {
            super.onPostExecute(r);
            // Only the code "37640" counts as success. A null result, null entity or any other
            // code loads the current url unchanged.
            if (r != null && r.entity != null && r.getCode().equals("37640")) {
                try {
                    // An entity that is not a JSONObject, or has no "url" key, leaves url as it
                    // was.
                    if (r.entity instanceof JSONObject) {
                        JSONObject json = (JSONObject) r.entity;
                        if (json.has("url")) {
                            url = json.getString("url");
                        }
                    }
                    wbDiscover.loadUrl(url);
                } catch (Exception e) {
                    // If reading the field throws, url keeps its earlier value and is loaded
                    // anyway.
                    wbDiscover.loadUrl(url);
                    e.printStackTrace();
                }
            } else {
                wbDiscover.loadUrl(url);
            }
        }
    }

    public void back(View view) {
        // Same behaviour as the hardware Back key: a history step when one exists, otherwise the
        // screen closes.
        if (wbDiscover.canGoBack()) {
            wbDiscover.goBack();
            llClose.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    public void close(View view) {
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A Back key-down steps back or closes, and its key-up is consumed. Other keys pass through.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (wbDiscover.canGoBack()) {
                wbDiscover.goBack();
                llClose.setVisibility(View.VISIBLE);
                return true;
            } else {
                finish();
                // After finish(), this key-down is reported as not handled.
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling means onPostExecute is not called, so loadUrl cannot reach the WebView
        // destroyed below.
        if (getMiLiRulesTask != null)
            getMiLiRulesTask.cancel(true);
        wbDiscover.destroy();
    }
}
