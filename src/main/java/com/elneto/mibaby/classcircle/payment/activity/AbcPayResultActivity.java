/*
 * Starts a bank-app payment or handles its return. When the intent extra "type" is 1, it hands the
 * token to the bank app through AbcPayLauncher, or opens AbcPayWebview with the url and token when
 * that app is absent, and then finishes straight away. When the activity resumes with a non-empty
 * "from_bankabc_param" string, onResume pulls the TokenID value out of it, and GetAbcPayResultTask
 * asks ApiClient for the result on a pool thread. onPostExecute then toasts the server message,
 * opens DemandNoteActivity with currentItem 1 or 0, and finishes.
 */
package com.elneto.mibaby.classcircle.payment.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import thirdparty.abcbank.pay.AbcPayLauncher;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.utils.Loger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 农行支付结果回调
 */

public class AbcPayResultActivity extends BabyActivity {

    /**
     * Read from the "type" extra. 1 launches a payment; 0, which is also the value when the extra
     * is missing, only logs and leaves the work to onResume.
     */
    public int type;
    public static final String TAG = "AbcPayResultActivity";


    /**
     * Opens the store listing for packageName through a market: URI with FLAG_ACTIVITY_NEW_TASK.
     * If no app handles the URI, startActivity throws and the catch shows a short toast instead.
     */
    public static void shareAppShop(Activity mActivity, String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mActivity, "您没有安装应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abc_pay_result);

        type = getIntent().getIntExtra("type", 0);

        token = getIntent().getStringExtra("token");
        url = getIntent().getStringExtra("url");
        if (type == 1) {
            if (AbcPayLauncher.isAppInstalled(this)) {
                // Passes this package name, this activity's full class name, the action "pay" and
                // the token, and finish() follows so this screen does not stay behind.
                AbcPayLauncher.startPay(this, "com.elneto.mibaby", "com.elneto.mibaby.classcircle.payment.activity.AbcPayResultActivity", "pay", token);
                finish();
            } else {
                // finish() runs here even when url was empty and only a toast appeared.
                toAbcPayWebView();
                finish();
            }
        }else if (type==0){
            Loger.d(TAG,"onCreate: ");
        }
    }

    public String token;
    public String url;
    public String params;

    /**
     * Returns the text between the first "STT=" and the next "&", or "" when either is missing, so
     * a value at the very end with no trailing "&" is not found. For example, "a=1&STT=07&b=2"
     * gives "07".
     */
    public static String getSTT(String str) {
        Pattern pattern = Pattern
                .compile("STT=(.*?)&");
        Matcher matcher = pattern.matcher(str);

        if (matcher.find()) {
            String strG1 = matcher.group(1);
            return strG1;
        } else {
            return "";
        }
    }

    public String tokenId;

    /**
     * Same lazy match for "TokenID=": "TokenID=ab12&STT=07&" gives "ab12". An empty string comes
     * back when the key or its closing "&" is absent, and onResume still sends that to the server.
     */
    private String getTokenID(String str) {
        Pattern pattern = Pattern
                .compile("TokenID=(.*?)&");
        Matcher matcher = pattern.matcher(str);

        if (matcher.find()) {
            String strG1 = matcher.group(1);
            return strG1;
        } else {
            return "";
        }
    }

    /**
     * Starts the web page only for a non-empty url, passing token under the key "orderNo";
     * otherwise it shows a try-later toast.
     */
    public void toAbcPayWebView() {
        if (!TextUtils.isEmpty(url)&&url!=null) {
            Intent intent = new Intent(this, AbcPayWebview.class);
            intent.putExtra("url", url);
            intent.putExtra("orderNo", token);
            startActivity(intent);
        }else{
            Toast.makeText(this,"请稍后再试",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        params = getIntent().getStringExtra("from_bankabc_param");
        if (params!=null&&!params.equals("")) {
            getSTT(params);
            // tokenId is set before the task starts because doInBackground reads the field from a
            // worker thread.
            tokenId = getTokenID(params);
            new GetAbcPayResultTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public class GetAbcPayResultTask extends AsyncTask<String, String, com.elneto.mibaby.api.Result> {
        private GetAbcPayResultTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... paras) {
            com.elneto.mibaby.api.Result result = null;
            try {
                // Any exception is printed and leaves result null.
                result = ApiClient.getAbcPayResult(getApp(), tokenId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);

            try {
                Intent intent;
                int currentItem=0;
                if (result!=null) {
                    // Only the exact code "34101" selects item 1; other codes and a null result
                    // give 0. A null getCode() would throw into the catch, skipping both
                    // navigation and finish().
                    if(result.getCode().equals("34101")){
                        currentItem=1;
                    }
                    Toast.makeText(AbcPayResultActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
                intent = new Intent(AbcPayResultActivity.this, DemandNoteActivity.class);
                intent.putExtra("currentItem",currentItem);
                startActivity(intent);

                AbcPayResultActivity.this.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
