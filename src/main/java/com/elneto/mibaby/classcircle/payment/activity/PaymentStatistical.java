package com.elneto.mibaby.classcircle.payment.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.views.PaymentCircleView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Shows the total together with the unpaid, online and offline amounts. Each share of the total
 * appears as text, as a progress bar and as a segment of the circle.
 */
public class PaymentStatistical extends BabyActivity{
    public GetPaymentStatistical getPaymentStatistical;
    public TextView tvPendingPaymentRatio,tvPaymentInRatio,tvPaymentSuccessRatio,tvLinePaymentRatio,tvPaymentFailedRatio;
    public TextView tvPendingPaymentNum,tvPaymentInNum,tvPaymentSuccessNum,tvLinePaymentNum,tvPaymentFailed;
    public ProgressBar pdPendingPayment,pdPaymentIn,pdPaymentSuccess,pdLinePayment,pdPaymentFailed;
    public TextView tvTotal;
    public PaymentCircleView paymentCircleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_statistical);
        findViews();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != getPaymentStatistical) {
            getPaymentStatistical.cancel(true);
        }
    }

    private void findViews(){
        paymentCircleView = (PaymentCircleView)findViewById(R.id.paymentCircleView);
        tvTotal = (TextView)findViewById(R.id.tvTotal);
        tvPendingPaymentRatio = (TextView)findViewById(R.id.tvPendingPaymentRatio);
        tvPaymentInRatio = (TextView)findViewById(R.id.tvPaymentInRatio);
        tvPaymentSuccessRatio = (TextView)findViewById(R.id.tvPaymentSuccessRatio);
        tvLinePaymentRatio = (TextView)findViewById(R.id.tvLinePaymentRatio);
        tvPaymentFailedRatio = (TextView)findViewById(R.id.tvPaymentFailedRatio);
        pdPendingPayment = (ProgressBar)findViewById(R.id.pdPendingPayment);
        pdPaymentIn = (ProgressBar)findViewById(R.id.pdPaymentIn);
        pdPaymentSuccess = (ProgressBar)findViewById(R.id.pdPaymentSuccess);
        pdLinePayment = (ProgressBar)findViewById(R.id.pdLinePayment);
        pdPaymentFailed = (ProgressBar)findViewById(R.id.pdPaymentFailed);
        tvPendingPaymentNum = (TextView)findViewById(R.id.tvPendingPaymentNum);
        tvPaymentInNum = (TextView)findViewById(R.id.tvPaymentInNum);
        tvPaymentSuccessNum = (TextView)findViewById(R.id.tvPaymentSuccessNum);
        tvLinePaymentNum = (TextView)findViewById(R.id.tvLinePaymentNum);
        tvPaymentFailed = (TextView)findViewById(R.id.tvPaymentFailed);
    }

    private void initView(){
        getPaymentStatistical = new GetPaymentStatistical();
        getPaymentStatistical.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void back(View v){
        finish();
    }

    /**
     * 四舍五入保留一位小数
     */
    public double changeDouble(Double value){
        // Rounds the exact binary value of the double, for example 33.333… to 33.3. Halfway cases
        // follow the stored value: 0.15 is stored just below 0.15, so it gives 0.1. A null
        // argument throws while unboxing.
        BigDecimal bg = new BigDecimal(value);
        return bg.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public class GetPaymentStatistical extends AsyncTask<String,String, Result> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getPaymentStatistical(getApp());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // Null here means the background call threw. Any other code than "20004" shows the
            // server's message instead.
            if(null != result){
                if(result.getCode().equals("20004")){
                    JSONObject jsonObject = (JSONObject)result.entity;
                    try {
                        // A missing key leaves null. Unboxing in total==0 or in the divisions then
                        // throws, and the catch only prints it, so the views keep their layout
                        // values.
                        Double total = jsonObject.has("totalmoney")?jsonObject.getDouble("totalmoney"):null;
                        Double noPayMoney = jsonObject.has("nopaymoney")?jsonObject.getDouble("nopaymoney"):null;
                        Double onlineMoney = jsonObject.has("onlinemoney")?jsonObject.getDouble("onlinemoney"):null;
                        Double offlineMoney = jsonObject.has("offlinemoney")?jsonObject.getDouble("offlinemoney"):null;
                        // A zero total would make every ratio a division by zero, so fixed zero
                        // texts are shown instead.
                        if(total==0) {
                            tvTotal.setText("¥0.00");
                            tvPendingPaymentNum.setText("¥0.00");
                            tvLinePaymentNum.setText("¥0.00");
                            tvPaymentSuccessNum.setText("¥0.00");
                            tvPendingPaymentRatio.setText("0.0%");
                            tvPaymentSuccessRatio.setText("0.0%");
                            tvLinePaymentRatio.setText("0.0%");

                            pdPendingPayment.setMax(100);
                            // Each bar is given at least 2 out of 100, so an empty share still
                            // shows a sliver.
                            pdPendingPayment.setProgress(2);
                            pdPaymentSuccess.setMax(100);
                            pdPaymentSuccess.setProgress(2);
                            pdLinePayment.setMax(100);
                            pdLinePayment.setProgress(2);
                            paymentCircleView.setSweepValue(0,0,0);
                        }
                        else{
                            DecimalFormat df = new DecimalFormat();
                            // Always two decimals with thousands grouping, for example 1234567.5
                            // gives "1,234,567.50".
                            String style = "###,##0.00";//###,###意思是每三位用逗号隔开
                            df.applyPattern(style);
                            tvTotal.setText("¥"+df.format(total));
                            tvPendingPaymentNum.setText("¥"+df.format(noPayMoney));
                            tvLinePaymentNum.setText("¥"+df.format(offlineMoney));
                            tvPaymentSuccessNum.setText("¥"+df.format(onlineMoney));
                            // Float.valueOf below parses these strings. The US format always uses
                            // a dot as decimal separator, and it accepts them only when the value
                            // stays under 1000, where no grouping comma is added. Otherwise it
                            // throws into the catch. Example: 1/3 gives "33.33" and then 33.33f.
                            NumberFormat nf = NumberFormat.getInstance(Locale.US);
                            nf.setMaximumFractionDigits( 2 );
                            String strnoPayMoney = nf.format((noPayMoney/total)*100);
                            String stronlineMoney = nf.format((onlineMoney/total)*100);
                            String strofflineMoney = nf.format((offlineMoney/total)*100);
                            //绘图显示比率
                            float sweep1 = Float.valueOf(strnoPayMoney);
                            float sweep2 = Float.valueOf(stronlineMoney);
                            float sweep3 = Float.valueOf(strofflineMoney);
                            //保留一位小数，四舍五入
                            double dNoPayMoney = changeDouble(noPayMoney/total*100);
                            double donlineMoney = changeDouble(onlineMoney/total*100);
                            double dofflineMoney = changeDouble(offlineMoney/total*100);
                            tvPendingPaymentRatio.setText(dNoPayMoney +"%");
                            tvPaymentSuccessRatio.setText(donlineMoney+"%");
                            tvLinePaymentRatio.setText(dofflineMoney+"%");

                            pdPendingPayment.setMax(100);
                            if(dNoPayMoney>2.0){   //进度条至少显示2
                                // DecimalFormat("0") rounds half-even, so 42.5 gives 42 and 43.5
                                // gives 44. Shares of 2.0 or less use the minimum of 2.
                                pdPendingPayment.setProgress(Integer.parseInt(new DecimalFormat("0").format(dNoPayMoney)));
                            }else {
                                pdPendingPayment.setProgress(2);
                            }
                            pdPaymentSuccess.setMax(100);
                            if(donlineMoney>2.0){
                                pdPaymentSuccess.setProgress(Integer.parseInt(new DecimalFormat("0").format(donlineMoney)));
                            }else {
                                pdPaymentSuccess.setProgress(2);
                            }
                            pdLinePayment.setMax(100);
                            if(dofflineMoney>2.0){
                                pdLinePayment.setProgress(Integer.parseInt(new DecimalFormat("0").format(dofflineMoney)));
                            }else {
                                pdLinePayment.setProgress(2);
                            }

                            pdPaymentFailed.setMax(100);
                            paymentCircleView.setSweepValue(sweep1,sweep2,sweep3);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(PaymentStatistical.this,result.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(PaymentStatistical.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
