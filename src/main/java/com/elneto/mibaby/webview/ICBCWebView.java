/*
 * Gates the page behind a saved preference flag. It then builds one URL from the session id plus
 * either payment details or a child id taken from the intent. The URL loads in a
 * JavaScript-enabled WebView whose back handling walks the page history before closing.
 */
package com.elneto.mibaby.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.URLs;
import com.elneto.mibaby.base.BabyActivity;

/**
 * 工行电子钱包页。没看过开户须知（NotingWebView 同意后记下 isKonwICBC）时先去须知页；
 * isEPay 时带上学校、金额和订单号去支付
 */
public class ICBCWebView extends BabyActivity {

    public static final String EACCOUNT_URL = URLs.URL_API_HOST + "BankPay/getIcbcEaccountH5";
    public WebView web;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the flag, the same extras go on to NotingWebView and this activity finishes at
        // once, so back from there does not return here and setContentView is never reached.
        if (!getSharedPreferences("mibaby_private", MODE_PRIVATE).getBoolean("isKonwICBC", false)) {
            startActivity(new Intent(this, NotingWebView.class).putExtras(getIntent()));
            finish();
            return;
        }
        setContentView(R.layout.activity_icbc_webview);
        Intent intent = getIntent();
        String url = EACCOUNT_URL + "?sid=" + getApp().getSid();
        // Payment details take precedence over a child id; sid sid1 and child k1 give
        // EACCOUNT_URL?sid=sid1&child_id=k1. A missing extra is concatenated as the text null.
        if (intent.getBooleanExtra("isEPay", false)) {
            url += "&school_id=" + intent.getStringExtra("schoolId") + "&money=" + intent.getStringExtra("money")
                    + "&order_no=" + intent.getStringExtra("orderNo");
        } else if (intent.getStringExtra("childId") != null) {
            url += "&child_id=" + intent.getStringExtra("childId");
        }
        web = (WebView) findViewById(R.id.wbICBC);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(url);
    }

    public void toTips(View v) {
        startActivity(new Intent(this, TipsWebView.class));
    }

    public void back(View v) {
        if (web.canGoBack()) {
            web.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key takes the same path as the on-screen back button.
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
