/*
 * Shows the user service and privacy agreement in a web view filled from a page bundled with the
 * app.
 */
package com.elneto.mibaby.registerlogin.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

/**
 * 眯宝贝用户服务及隐私保护协议
 */
public class Agreement extends BabyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        WebView web = (WebView) findViewById(R.id.mi_agreement);
        web.loadUrl("file:///android_asset/agreement.html");
    }

    /**
     * Takes a View so a layout can bind it as a click handler; finishing returns to whichever
     * screen opened this one.
     */
    public void back(View v) {
        finish();
    }
}
