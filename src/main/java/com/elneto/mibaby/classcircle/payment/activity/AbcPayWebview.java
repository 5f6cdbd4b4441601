/*
 * Shows the bank's payment page in a WebView and, when the user leaves, asks the server for the
 * order's result before closing. onCreate takes orderNo and fromTopUp from saved state when
 * present, so they survive recreation, and url from the intent. initWebView keeps the view hidden
 * until a page finishes, shows a blocking dialog while pages load, and swaps the back control for
 * close on two page titles. The back key, back and close all run GetAbcPayResultTask, whose
 * onPostExecute opens the top-up list or DemandNoteActivity depending on fromTopUp, and then
 * finishes.
 */
package com.elneto.mibaby.classcircle.payment.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.schooltopup.activity.TopUpListActivity;
import com.elneto.mibaby.utils.Loger;

/**
 * 农行支付
 */

public class AbcPayWebview extends BabyActivity {

    public String url;
    public WebView abc_webview;
    public static final String TAG = "AbcPayWebview";
    public RelativeLayout is_getting;
    public LinearLayout back;
    public LinearLayout close;
    /**
     * Shown on each page start and dismissed when a page finishes or fails. It is not cancelable,
     * so only those callbacks remove it.
     */
    public ProgressDialog progressDialog;
    public String orderNo;
    /**
     * Any non-empty value routes the result to the top-up branch in onPostExecute.
     */
    public String fromTopUp;//标识从充值界面进入网页

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abc_pay_webview);
        url = getIntent().getStringExtra("url");
        fromTopUp = getIntent().getStringExtra("fromTopUp");

        abc_webview = (WebView) findViewById(R.id.abc_webview);
        is_getting = (RelativeLayout) findViewById(R.id.is_getting);
        back = (LinearLayout) findViewById(R.id.back);
        close = (LinearLayout) findViewById(R.id.close);

        progressDialog = new ProgressDialog(this);

        // Saved state wins over the intent for these two values; url is read from the intent in
        // both cases, and Android keeps that intent across recreation.
        if (savedInstanceState!=null){
            orderNo=savedInstanceState.getString("orderNo");
            fromTopUp= savedInstanceState.getString("fromTopUp");
        }else {
            orderNo = getIntent().getStringExtra("orderNo");
            fromTopUp = getIntent().getStringExtra("fromTopUp");
        }
        initWebView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These are the two values the result query and its routing depend on, so they must
        // survive recreation.
        outState.putString("orderNo", orderNo);
        outState.putString("fromTopUp", fromTopUp);

    }

    private void initWebView(){

        //获取WebSettings对象
        WebSettings webSettings = abc_webview.getSettings();
        //支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        //是网页适应手机屏幕大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //自动存储表单数据
        webSettings.setSaveFormData(true);
        //不显示放大缩小按钮
        webSettings.setBuiltInZoomControls(false);
        //设置排版自适应屏幕大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // LOAD_DEFAULT uses valid cached resources, whereas BocWebView turns caching off.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        abc_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles are compared exactly. After either one appears only close is visible,
                // though close and back run the same query.
                if (title.equals("abcPaySuccess") || (title.equals("abcPayFail"))) {
                    back.setVisibility(View.GONE);
                    close.setVisibility(View.VISIBLE);
                }
            }
        });
        abc_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The view starts hidden, so the first finished page is what makes it appear.
                abc_webview.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Loger.e(TAG,"onPageStarted: "+url);
                progressDialog.setMessage("正在加载，请稍后...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Dismissing here keeps the non-cancelable dialog from blocking the screen after a
                // failed load.
                progressDialog.dismiss();
            }
        });
        // Hidden before loadUrl so onPageFinished is the first point where it shows.
        abc_webview.setVisibility(View.GONE);
        abc_webview.loadUrl(url);
    }

    /**
     * Leaving always goes through the result query; the activity finishes only in onPostExecute.
     */
    public void back(View view) {
        //查询支付结果后退出界面
        new GetAbcPayResultTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void close(View view) {
        //退出界面
        back(null);
    }

    public class GetAbcPayResultTask extends AsyncTask<String, String, com.elneto.mibaby.api.Result> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... paras) {
            com.elneto.mibaby.api.Result result = null;
            try {
                // Queries by orderNo, the id the launching screen passed in; exceptions are
                // printed and leave result null.
                result = ApiClient.getAbcPayResult(getApp(), orderNo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);

            try {
                // On the top-up branch only "34101" shows a fixed toast and opens
                // TopUpListActivity; other codes just finish. A null result throws on getCode(),
                // and the catch below finishes.
                if (!TextUtils.isEmpty(fromTopUp)) {
                    if(result.getCode().equals("34101")){
                        Toast.makeText(AbcPayWebview.this,"充值成功",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(AbcPayWebview.this, TopUpListActivity.class);
                        startActivity(intent);
                    }
                }else{
                    Intent intent;
                    int currentItem=0;
                    if (result!=null) {
                        // "34101" selects item 1, any other code gives 0, and the server message
                        // is toasted only when a result came back.
                        if(result.getCode().equals("34101")){
                            currentItem=1;
                        }
                        Toast.makeText(AbcPayWebview.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    intent = new Intent(AbcPayWebview.this, DemandNoteActivity.class);
                    intent.putExtra("currentItem",currentItem);
                    startActivity(intent);
                }
                AbcPayWebview.this.finish();
            } catch (Exception e) {
                e.printStackTrace();
                // Finishing in the catch as well means a failed lookup still closes the screen.
                AbcPayWebview.this.finish();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each back-key ACTION_DOWN starts a new query task, and the event is still passed on to
        // super afterwards.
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
        // History is cleared before destroy(), after which the WebView cannot be used.
        abc_webview.clearHistory();
        abc_webview.destroy();
    }
}
