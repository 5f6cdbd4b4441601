/*
 * Takes the "CCBPARAM" string from the launching intent, pulls the ORDERID value out of it, and
 * queries the server for that order's payment result on a pool thread; with no parameter string it
 * finishes at once. The task then toasts the server message, opens DemandNoteActivity with
 * currentItem 1 for code "34108" and 0 otherwise, and finishes.
 */
package com.elneto.mibaby.classcircle.payment.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 建设银行支付结果回调
 */

public class CCBPayResultActivity extends BabyActivity {
    public String orderNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccbpay_result);
        String params = getIntent().getStringExtra("CCBPARAM");
        if (params != null && !params.equals("")) {
            // orderNo is set before the task starts because doInBackground reads the field.
            orderNo = getTokenID(params);
            new GetCCBPayResultTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            finish();
        }
    }

    /**
     * Extracts the ORDERID value up to the first following "&", so "ORDERID=A17&POSID=9" gives
     * "A17". With no trailing "&" it returns "", and that empty id is still queried.
     */
    private String getTokenID(String str) {
        Pattern pattern = Pattern
                .compile("ORDERID=(.*?)&");
        Matcher matcher = pattern.matcher(str);

        if (matcher.find()) {
            String strG1 = matcher.group(1);
            return strG1;
        } else {
            return "";
        }
    }

    public class GetCCBPayResultTask extends AsyncTask<String, String, com.elneto.mibaby.api.Result> {
        private GetCCBPayResultTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... paras) {
            com.elneto.mibaby.api.Result result = null;
            try {
                // Exceptions are printed and leave result null.
                result = ApiClient.getCCBPayResult(getApp(), orderNo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);
            // A null result still leads to DemandNoteActivity, with item 0.
            int currentItem = 0;
            if (result != null) {
                // Only "34108" selects item 1 here; the other result screens test their own codes.
                if (result.getCode().equals("34108")) {
                    currentItem = 1;
                }
                Toast.makeText(CCBPayResultActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
            Intent intent = new Intent(CCBPayResultActivity.this, DemandNoteActivity.class);
            intent.putExtra("currentItem", currentItem);
            startActivity(intent);
            CCBPayResultActivity.this.finish();
        }
    }
}
