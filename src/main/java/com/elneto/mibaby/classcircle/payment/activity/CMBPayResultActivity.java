/*
 * Reads "orderNo" and "date" from the query string of the URI that opened this activity and asks
 * the server for the payment result with both, off the main thread. The task toasts the server
 * message, opens DemandNoteActivity with currentItem 1 when the code is "34308" and 0 otherwise,
 * and finishes.
 */
package com.elneto.mibaby.classcircle.payment.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;

/**
 * 招商银行支付结果回调
 */

public class CMBPayResultActivity extends BabyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmbpay);
        Uri uri=getIntent().getData();
        // getQueryParameter decodes the value and returns null for an absent key, and both values
        // go to the query as read.
        orderNo = uri.getQueryParameter("orderNo");
        date=uri.getQueryParameter("date");

        // Both fields are assigned before the task starts because doInBackground reads them.
        new GetCMBPayResultTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static final String TAG = "CMBPayResultActivity";
    public String orderNo;
    public String date;

    public class GetCMBPayResultTask extends AsyncTask<String, String, com.elneto.mibaby.api.Result> {
        private GetCMBPayResultTask() {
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
                result = ApiClient.getCMBPayResult(getApp(), orderNo,date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);
            int currentItem = 0;
            // A null result still navigates, with item 0.
            if (result != null) {
                if (result.getCode().equals("34308")) {
                    currentItem = 1;
                }
                Toast.makeText(CMBPayResultActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
            Intent intent = new Intent(CMBPayResultActivity.this, DemandNoteActivity.class);
            intent.putExtra("currentItem", currentItem);
            startActivity(intent);
            CMBPayResultActivity.this.finish();
        }
    }
}
