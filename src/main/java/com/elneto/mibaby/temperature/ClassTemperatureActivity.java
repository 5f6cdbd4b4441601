/*
 * Lists the classes with a warning icon on each class that is flagged, and opens
 * ChildTemperatureActivity for a tapped class, passing that class's id and name as extras.
 * onCreate attaches the adapter and then runs GetClassTask once behind a progress dialog that
 * cannot be cancelled. When the response code is "20004", the task replaces the contents of
 * classList in place; for any other code it shows the server's message. onDestroy cancels the task
 * so it does not report back to a closed screen.
 */
package com.elneto.mibaby.temperature;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.growth.bean.GrowDetail;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ClassTemperatureActivity extends BabyActivity {

    public ListView temperatureClassList;
    public TemperatureClassAdapter adapter;
    /**
     * Read directly by the inner TemperatureClassAdapter, so it must be changed in place and not
     * reassigned.
     */
    public List<ClassTemperatureBean> classList = new ArrayList<ClassTemperatureBean>();
    /**
     * Created before the task starts, because the task's onPreExecute shows it right away.
     */
    public ProgressDialog progressDialog;

    public GetClassTask mGetClass;

    public void back(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_class_temperature);
        temperatureClassList = (ListView) findViewById(R.id.classList);
        adapter = new TemperatureClassAdapter();
        temperatureClassList.setAdapter(adapter);
        temperatureClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ClassTemperatureActivity.this, ChildTemperatureActivity.class);
                // The click position indexes classList directly, which works because this ListView
                // has no header views.
                intent.putExtra("classId", classList.get(i).getClass_id());
                intent.putExtra("className", classList.get(i).getClass_name());
                startActivity(intent);
            }
        });
        progressDialog = new ProgressDialog(ClassTemperatureActivity.this);
        mGetClass = new GetClassTask();
        mGetClass.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGetClass != null) {
            // cancel(true) interrupts the background call, and a cancelled AsyncTask gets
            // onCancelled instead of onPostExecute, so the dialog and toasts are not touched after
            // the activity is gone.
            mGetClass.cancel(true);
        }
    }

    public class TemperatureClassAdapter extends BaseAdapter {

        private TemperatureClassAdapter() {}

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
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ClassTemperatureActivity.this).inflate(R.layout.class_temperature_item, null);
                holder.className = (TextView) convertView.findViewById(R.id.class_name);
                holder.tempWarn = (ImageView) convertView.findViewById(R.id.img_temp_warn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.className.setText(classList.get(position).getClass_name());
            // Any nonzero warning shows the icon and zero hides it. Both branches set the
            // visibility because rows are recycled.
            if(classList.get(position).getWarning() != 0){
                holder.tempWarn.setVisibility(View.VISIBLE);
            }else{
                holder.tempWarn.setVisibility(View.GONE);
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView className;
            public ImageView tempWarn;

            private ViewHolder() {}
        }
    }

    public class GetClassTask extends AsyncTask<GrowDetail, Object, Result> {
        /**
         * Set to true on the UI thread when doInBackground reports an exception through
         * publishProgress.
         */
        public boolean failed;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("正在加载，请稍后...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onProgressUpdate(Object... values) {
            // The exception is passed through publishProgress so that the toast is shown on the UI
            // thread.
            if (null != values && values.length > 0 && values[0] instanceof Exception) {
                failed = true;
                Toast.makeText(ClassTemperatureActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public Result doInBackground(GrowDetail... growDetails) {
            try {
                Result result = ApiClient.getClassTemplist(getApp());
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                // After reporting the exception, execution falls through to return null, so
                // onPostExecute still runs with a null result.
                publishProgress(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // The dialog is dismissed first, so it closes whatever the outcome.
            progressDialog.dismiss();
            try {
                // A null result or a non-array entity throws inside this try, and the catch
                // reports it with the network error message.
                if (result.getCode().equals("20004")) {
                    JSONArray jsonArray = (JSONArray) result.entity;
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<ClassTemperatureBean>>() {}.getType();
                    List<ClassTemperatureBean> list = gson.fromJson(jsonArray.toString(), listType);

                    // Clearing and then refilling keeps the same list object that the adapter
                    // reads.
                    classList.clear();
                    classList.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(ClassTemperatureActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(ClassTemperatureActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
