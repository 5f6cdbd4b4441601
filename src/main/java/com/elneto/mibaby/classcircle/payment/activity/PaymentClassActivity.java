package com.elneto.mibaby.classcircle.payment.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.bean.SchoolClass;
import com.elneto.mibaby.growth.bean.GrowDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Lists the school's classes for payment management. Tapping a row opens PayManageTabActivity with
 * that class's id as the "classId" extra.
 */
public class PaymentClassActivity extends BabyActivity {

    public ListView payManageClassList;
    public List<SchoolClass> classList = new ArrayList<SchoolClass>();
    public ProgressDialog progressDialog;
    public GetClassTask mGetClass;
    public PayManageClassAdapter adapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_class);
        payManageClassList = (ListView)findViewById(R.id.payManageClassList);
        adapter = new PayManageClassAdapter();
        payManageClassList.setAdapter(adapter);
        payManageClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(PaymentClassActivity.this,PayManageTabActivity.class);
                // The position indexes classList directly. This matches the rows because the
                // adapter's getCount and getItem read the same list.
                intent.putExtra("classId", classList.get(position).getId());
                startActivity(intent);
            }
        });
        // This dialog is created once and reused by every fetch. The task shows it before loading
        // and dismisses it when the result arrives.
        progressDialog = new ProgressDialog(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mGetClass) {
            mGetClass.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again on every resume, so coming back from a class screen refreshes
        // it. Only the latest task is kept, and onDestroy cancels that one.
        mGetClass = new GetClassTask();
        mGetClass.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class GetClassTask extends AsyncTask<GrowDetail, Object, Result> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("正在加载，请稍后...");
            // The dialog cannot be dismissed by the user, so it stays up until onPostExecute runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Result doInBackground(GrowDetail... params) {
            try {
                return ApiClient.getPaymentClass(getApp(),getApp().getSchoolId());
            } catch (Exception e) {
                e.printStackTrace();
                // The toast has to be shown on the UI thread, so the exception is handed over
                // through onProgressUpdate. Null is returned afterwards.
                publishProgress(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // A failed request arrives here as null. Then result.getCode() throws, and the catch
            // below shows the network error toast.
            progressDialog.dismiss();
            try {
                // Only code "20004" carries the class array. Any other code shows the server's
                // message and leaves the current list as it was.
                if(result.getCode().equals("20004")){
                    JSONArray jsonArray = (JSONArray)result.entity;
                    List<SchoolClass> classes = SchoolClass.parse(jsonArray);
                    // Clearing and refilling keeps the same list instance that the adapter and the
                    // click listener read.
                    classList.clear();
                    classList.addAll(classes);
                    adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(PaymentClassActivity.this,result.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                Toast.makeText(PaymentClassActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onProgressUpdate(Object... values) {
            if (null != values && values.length > 0 && values[0] instanceof Exception) {
                Toast.makeText(PaymentClassActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class PayManageClassAdapter extends BaseAdapter{

        private PayManageClassAdapter() {}

        @Override
        public int getCount() {
            return classList.size();
        }

        @Override
        public Object getItem(int position) {
            return classList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled. The holder built on first inflate is stored in the view's tag and
            // reused after that.
            if (null == convertView) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(PaymentClassActivity.this).inflate(
                        R.layout.pay_manage_class_item, null);
                holder.setTvClassName((TextView)convertView.findViewById(R.id.class_name));
                holder.setIvUnRead((ImageView)convertView.findViewById(R.id.ivUnRead));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.getTvClassName().setText(classList.get(position).getName());
            // Both branches set the visibility, because a recycled row may still show the marker
            // from another class. The marker appears only when getCharge() is above zero.
            if(classList.get(position).getCharge()>0){
                holder.getIvUnRead().setVisibility(View.VISIBLE);
            }
            else {
                holder.getIvUnRead().setVisibility(View.GONE);
            }
            return convertView;
        }

        public class ViewHolder{
            public TextView tvClassName;
            public ImageView ivUnRead;

            private ViewHolder() {}

            public TextView getTvClassName() {
                return tvClassName;
            }

            public void setTvClassName(TextView tvClassName) {
                this.tvClassName = tvClassName;
            }

            public ImageView getIvUnRead() {
                return ivUnRead;
            }

            public void setIvUnRead(ImageView ivUnRead) {
                this.ivUnRead = ivUnRead;
            }
        }
    }
    public void back(View v){
        finish();
    }
}
