/*
 * Receives the payment SDK's result for a fee payment and sends the user back to
 * DemandNoteActivity. onCreate and onNewIntent both pass the incoming Intent to the SDK client,
 * which calls back onResp or onErr on this activity. onResp starts GetIcbcPayResultTask with the
 * order token. That task asks the server for the final result off the main thread and then picks
 * which DemandNoteActivity page to open. onErr skips the server check and opens page 0 directly.
 */
package com.elneto.mibaby.icbcPay;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import pay.service.PayServiceClient;
import pay.model.PayRequest;
import pay.model.PayCallback;

import com.icbc.paysdk.ICBCAPI;
import com.icbc.paysdk.IPayEventHandler;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.payment.activity.DemandNoteActivity;
import com.elneto.mibaby.utils.Loger;

/**
 * 支付结果回调
 */
public class PayResultHandler extends BabyActivity implements IPayEventHandler {
    /**
     * Bound to this activity in onCreate and reused by onNewIntent, so it must be set before a
     * later Intent arrives.
     */
    public ICBCAPI api;
    public TextView result_text;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pay_result_handler_layout);
        api = new PayServiceClient().bind(this);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(PayRequest payRequest) {
        Loger.i("paySDK", "onResp() ...... ");
        payRequest.getBankCode();
        payRequest.getAppId();
        // The SDK's token serves as the order id for the server lookup, so the server's answer
        // decides the outcome shown to the user.
        String payOrderId = payRequest.getToken();
        new GetIcbcPayResultTask(payOrderId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery before the SDK parses it
        // again.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onErr(PayCallback payCallback) {
        Intent intent = new Intent(PayResultHandler.this, DemandNoteActivity.class);
        // Page 0 is the same default the result task uses when the server does not report the
        // confirming code.
        intent.putExtra("currentItem", 0);
        startActivity(intent);
        finish();
    }

    //根据订单号获取工行支付结果
    public class GetIcbcPayResultTask extends AsyncTask<String, String, com.elneto.mibaby.api.Result> {

        public String payOrderId = "";

        public GetIcbcPayResultTask(String payOrderId) {
            this.payOrderId = payOrderId;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);
            try {
                // index stays 0 unless the server code is exactly "34208", which opens page 1. A
                // null result from a failed request also falls through with 0 and shows no toast.
                int index = 0;
                if (result != null) {
                    String resultCode = result.getCode();
                    if (resultCode.equals("34208")) {
                        index = 1;
                    }
                    Toast.makeText(PayResultHandler.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(PayResultHandler.this, DemandNoteActivity.class);
                intent.putExtra("currentItem", index);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... sStr) {
            try {
                // Runs on a pool thread. Any exception is logged and becomes a null result for
                // onPostExecute.
                return ApiClient.getIcbcPayResult(getApp(), payOrderId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

    }
}
