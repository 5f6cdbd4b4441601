/*
 * Shows a fixed help page in a JavaScript-enabled web view with no client or error handling;
 * back(View) just finishes the activity.
 */
package com.elneto.mibaby.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

public class TipsWebView extends BabyActivity {

    public String url = "http://www.kindergarten.example/index.php/Home/help/ICBCWalletHelp";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips_web_view);

        WebView tipsWeb = (WebView) findViewById(R.id.icbc_epay_tips);
        tipsWeb.getSettings().setJavaScriptEnabled(true);

        tipsWeb.loadUrl(url);
    }

    public void back(View v) {
        this.finish();
    }

}
