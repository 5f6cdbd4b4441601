/*
 * Connects a school top-up payment to the bank's payment app and reports the result. Started with
 * type 1, it either launches the bank client with the payment token and names this activity as the
 * return target, or opens the web payment page, and it finishes in both cases. On a launch that
 * carries from_bankabc_param, onResume extracts the TokenID and runs GetAbcPayResultTask. That
 * task queries the server off the main thread, shows the returned message, opens the top-up list
 * on code 34101 and finishes.
 */
package com.elneto.mibaby.schooltopup.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.widget.Toast;

import thirdparty.abcbank.pay.AbcPayLauncher;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.payment.activity.AbcPayWebview;
import com.elneto.mibaby.utils.Loger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class AbcTopUpResultActivity extends BabyActivity {

    public static final String TAG = "AbcPayResultActivity";
    public String token;
    public String tokenId;
    public String params;
    public int type;
    public String url;


    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abc_pay_result);

        // A missing type reads as 0, which only logs. Result handling runs in onResume for every
        // type except 1.
        type = getIntent().getIntExtra("type", 0);
        token = getIntent().getStringExtra("token");
        url = getIntent().getStringExtra("url");
        if (type == 1) {
            // 已安装农行客户端时直接调起，否则走网页支付
            if (AbcPayLauncher.isAppInstalled(this)) {
                AbcPayLauncher.startPay(this, "com.elneto.mibaby",
                        "com.elneto.mibaby.schooltopup.activity.AbcTopUpResultActivity", "pay", token);
                // Calling finish in onCreate skips onResume, so a launch that starts the payment
                // never runs the result query.
                finish();
            } else {
                toAbcPayWebView();
                finish();
            }
        } else if (type == 0) {
            Loger.d(TAG, "onCreate: ");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //拿到农行传过来的参数
        params = getIntent().getStringExtra("from_bankabc_param");
        if (params != null && !params.equals("")) {
            getSTT(params);
            tokenId = getTokenID(params);
            // The task reads tokenId from the field, so the field must be assigned first. The task
            // runs on the shared thread pool, not the default serial executor.
            new GetAbcPayResultTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns the text between STT= and the next &, or an empty string when there is no match. For
     * example, "STT=x1&TokenID=t9&" gives "x1".
     */
    public static String getSTT(String content) {
        final Pattern pSTT = Pattern.compile("STT=(.*?)&");
        Matcher mcSTT = pSTT.matcher(content);
        if (mcSTT.find()) {
            return mcSTT.group(1);
        }
        return "";
    }

    /**
     * Uses the same lazy match for TokenID, which needs a trailing &. For example,
     * "STT=x1&TokenID=t9" gives an empty string, while "TokenID=t9&" gives "t9".
     */
    private String getTokenID(String content) {
        final Pattern pTokenID = Pattern.compile("TokenID=(.*?)&");
        Matcher mcSTT = pTokenID.matcher(content);
        if (mcSTT.find()) {
            return mcSTT.group(1);
        }
        return "";
    }

    @SuppressLint("StaticFieldLeak")
    public class GetAbcPayResultTask extends AsyncTask<String, String, Result> {

        private GetAbcPayResultTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                // Runs the network call on the background thread. Any exception becomes a null
                // result, and onPostExecute then finishes without a toast.
                Result ss = ApiClient.getAbcPayResult(getApp(), tokenId);
                return ss;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result s) {
            super.onPostExecute(s);
            try {
                if (s != null) {
                    Toast.makeText(AbcTopUpResultActivity.this, s.getMessage(), Toast.LENGTH_SHORT).show();

                    // Only this code also opens the top-up list. Every non-null result shows its
                    // message and finishes this activity.
                    if (s.getCode().equals("34101")) {
                        Intent intent = new Intent(AbcTopUpResultActivity.this, TopUpListActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void toAbcPayWebView() {
        // Without a URL there is no web payment page to open, so the user is asked to try again.
        // onCreate still finishes this activity afterwards.
        if (TextUtils.isEmpty(url) || url == null) {
            Toast.makeText(this, "请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, AbcPayWebview.class);
        intent.putExtra("url", url);
        // The payment token goes in as the orderNo extra. The fromTopUp extra marks for the web
        // page activity that the request came from a top-up.
        intent.putExtra("orderNo", token);
        intent.putExtra("fromTopUp", "fromTopUp");
        startActivity(intent);
    }
}
