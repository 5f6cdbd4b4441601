/*
 * Shows an agreement page in a JavaScript-enabled web view. The page address carries the
 * application's session id as the sid query value. Ticking the checkbox enables the next button.
 * Pressing it stores a private preference flag, starts the next activity with this activity's
 * extras passed along, and finishes this one so back does not return to the agreement.
 */
package com.elneto.mibaby.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

public class NotingWebView extends BabyActivity {

    public CheckBox cbAgree;
    public Button btnNext;
    public String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noting_web_view);

        // The sid is appended as given by getApp().getSid().
        url= "http://test.kindergarten.example/BankPay/getIcbcEaccountH5?sid="+getApp().getSid();
        WebView agreeWeb = (WebView) findViewById(R.id.mi_agreement);
        agreeWeb.getSettings().setJavaScriptEnabled(true);
        cbAgree = (CheckBox) findViewById(R.id.cbAgree);
        btnNext = (Button) findViewById(R.id.btnNext);

        agreeWeb.loadUrl(url);
        initView();
    }

    public void back(View v) {
        this.finish();
    }

    public void initView(){

        cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The button's state follows the checkbox; its state before the first change comes
                // from the layout.
                btnNext.setEnabled(isChecked);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() writes the flag in the background, under the key name exactly as it
                // stands.
                getSharedPreferences("mibaby_private", MODE_PRIVATE).edit().putBoolean("isKonwICBC", true).apply();
                Intent it = new Intent(NotingWebView.this,ICBCWebView.class);
                // Copies every extra from the intent that opened this screen, so the next activity
                // receives the same inputs.
                it.putExtras(getIntent());
                startActivity(it);
                NotingWebView.this.finish();
            }
        });
    }
}
