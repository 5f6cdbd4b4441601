package com.elneto.mibaby.classcircle.payment.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.bean.SchoolClass;
import com.elneto.mibaby.growth.bean.GrowDetail;

import java.util.List;

import org.json.JSONArray;

/**
 * This is the entry screen for payments. The manage text and its surrounding row both open
 * PaymentClassActivity, and the other two open statistics and query.
 */
public class PaymentManage extends BabyActivity implements View.OnClickListener{
    public TextView tvPaymentManage,tvPaymentStatistics,tvPaymentQuery;
    public ImageView ivUnRead;
    public RelativeLayout rlTvPaymentManage;
    public GetClassTask mGetClass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_manage);
        findViews();
        initView();
        mGetClass = new GetClassTask();
        // The class list is fetched only in onCreate, so the marker is not refreshed when the user
        // returns to this screen.
        mGetClass.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void findViews(){
        tvPaymentManage = (TextView)findViewById(R.id.tvPaymentManage);
        tvPaymentStatistics = (TextView)findViewById(R.id.tvPaymentStatistics);
        tvPaymentQuery = (TextView)findViewById(R.id.tvPaymentQuery);
        ivUnRead = (ImageView)findViewById(R.id.ivUnRead);
        rlTvPaymentManage = (RelativeLayout)findViewById(R.id.rlTvPaymentManage);
    }

    private void initView(){
        tvPaymentStatistics.setOnClickListener(this);
        tvPaymentManage.setOnClickListener(this);
        tvPaymentQuery.setOnClickListener(this);
        rlTvPaymentManage.setOnClickListener(this);
    }

    public void back(View v){
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvPaymentManage:
                startActivity(new Intent(PaymentManage.this,PaymentClassActivity.class));
                break;
            case R.id.rlTvPaymentManage:
                startActivity(new Intent(PaymentManage.this,PaymentClassActivity.class));
                break;
            case R.id.tvPaymentStatistics:
                startActivity(new Intent(PaymentManage.this,PaymentStatistical.class));
                break;
            case R.id.tvPaymentQuery:
                startActivity(new Intent(PaymentManage.this,PaymentQueryActivity.class));
                break;
        }
    }

    public class GetClassTask extends AsyncTask<GrowDetail, Object, Result> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The marker stays hidden until a result shows at least one class with a charge.
            ivUnRead.setVisibility(View.GONE);
        }

        @Override
        public Result doInBackground(GrowDetail... params) {
            try {
                return ApiClient.getPaymentClass(getApp(),getApp().getSchoolId());
            } catch (Exception e) {
                e.printStackTrace();
                // The exception is passed to the UI thread so the toast can be shown. Null is
                // returned after that.
                publishProgress(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            try {
                // A null result throws here and is reported by the catch below as a network error.
                if(result.getCode().equals("20004")){
                    JSONArray jsonArray = (JSONArray)result.entity;
                    List<SchoolClass> classList = SchoolClass.parse(jsonArray);
                    // Counts classes whose getCharge() is above zero, and any one of them is
                    // enough to show the marker. For example, charges 0, 3, 0 give a sum of 1, so
                    // the marker is visible.
                    int sum = 0;
                    for (SchoolClass classTemp : classList) {
                        if(classTemp.getCharge()>0){
                            sum++;
                        }
                    }
                    if(sum>0){
                        ivUnRead.setVisibility(View.VISIBLE);
                    }
                    else {
                        ivUnRead.setVisibility(View.GONE);
                    }
                }
                else {
                    Toast.makeText(PaymentManage.this,result.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                Toast.makeText(PaymentManage.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onProgressUpdate(Object... values) {
            if (null != values && values.length > 0 && values[0] instanceof Exception) {
                Toast.makeText(PaymentManage.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
