/*
 * Lists one school's classes for a chosen date, marking each class whose fever or no-commit count
 * is above zero, with a teacher row added last. onCreate sets dateStr, lets the date field open a
 * picker, and starts GetClassTask. The task fetches the list off the UI thread. On success it
 * replaces classList, appends the teacher entry and refreshes ClassAdapter. Picking a date writes
 * dateStr and runs a new task. Tapping a row opens the student screen for that class, or the
 * teacher screen for the last row, and both get the current dateStr.
 */
package com.elneto.mibaby.epidemicSituation;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.growth.bean.GrowDetail;
import com.elneto.mibaby.utils.String2Time;
import com.elneto.mibaby.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class ClassYiQingManagerActivity extends BabyActivity {
    /**
     * 日期选择
     */
    public TextView etDate;
    /**
     * Shared by the picker, the background fetch and the row clicks. The picker writes it without
     * zero padding, so month index 2 and day 5 become "<year>-3-5".
     */
    public String dateStr;
    public ListView classListView;
    public ProgressDialog progressDialog;
    /**
     * Only the most recently started task is kept here, so onDestroy can cancel just that one.
     */
    public GetClassTask mGetClass;
    public ClassAdapter adapter;
    /**
     * Backs ClassAdapter. After a successful load its last element is the teacher placeholder,
     * which the click handler relies on.
     */
    public List<ClassInfoBean> classList = new ArrayList<>();


    /**
     * The picker opens on today and is limited to the range from StringUtils.getCurrYearFirst up
     * to StringUtils.getCurrent. Only a confirmed date triggers a reload.
     */
    private void showDatePickerDialog() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        //new一个对象
        DatePickerDialog dialog = new DatePickerDialog(this,
                DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        //监听器，来设置年月日并显示在TextView控件上
                        dateStr = year + "-" + (month + 1) + "-" + dayOfMonth;

                        etDate.setText(dateStr);
                        // A new task is created because an AsyncTask instance can be executed only
                        // once.
                        mGetClass = new GetClassTask();
                        mGetClass.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setCancelable(true);
        DatePicker datePicker = dialog.getDatePicker();
        datePicker.setMinDate(StringUtils.getCurrYearFirst().getTime());
        datePicker.setMaxDate(StringUtils.getCurrent().getTime());
        // Reads the picker's private mYearSpinner field by reflection to hide the year column. If
        // the field is absent, the exception is printed and the year column stays visible.
        try {
            //DatePicker的mYearPicker
            Field field = datePicker.getClass().getDeclaredField("mYearSpinner");

            field.setAccessible(true);
            Object yearPicker = field.get(datePicker);
            ((NumberPicker) yearPicker).setVisibility(View.GONE);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_yi_qing_manager);
        dateStr = String2Time.getCurrentTime2();
        etDate = this.findViewById(R.id.etDate);
        etDate.setText(dateStr);
        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        classListView = this.findViewById(R.id.yiQingClassList);
        adapter=new ClassAdapter();
        classListView.setAdapter(adapter);
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position holds the teacher entry appended in onPostExecute, so it goes
                // to the teacher screen instead of a class.
                if(position+1==classList.size()){
                    Intent intent=new Intent(ClassYiQingManagerActivity.this,TeacherYiQingManagerActivity.class);
                    intent.putExtra("dateStr",dateStr);

                    startActivity(intent);
                }else{
                    // Class rows pass their id and name, read from the same position in classList
                    // that the adapter draws.
                    Intent intent=new Intent(ClassYiQingManagerActivity.this,StudentYiQingManagerActivity.class);
                    intent.putExtra("classId",classList.get(position).getClass_id());
                    intent.putExtra("className",classList.get(position).getClass_name());
                    intent.putExtra("dateStr",dateStr);
                    startActivity(intent);
                }
            }
        });

        // Created before the first task starts, because onPreExecute shows this dialog.
        progressDialog = new ProgressDialog(this);

        mGetClass=new GetClassTask();
        mGetClass.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mGetClass != null) {
            mGetClass.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Opens the info collection screen in teacher mode through the isTeacher extra.
     */
    public void toAddInfo(View view) {
        Intent intent = new Intent(this, CollectInfoActivity.class);
        intent.putExtra("isTeacher",true);
        startActivity(intent);
    }

    public class GetClassTask extends AsyncTask<GrowDetail, Object, Result> {
        public boolean failed;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("正在加载，请稍后...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Result doInBackground(GrowDetail... args) {
            try {
                // Reads dateStr when the task runs, so the fetch uses whatever date was last
                // picked. Any exception makes this method return null.
                return ApiClient.getClassNoCommitList(getApp(), getApp().getSchoolId(), dateStr);
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
            }

            return null;
        }

        @Override
        public void onPostExecute(Result result) {

            // The dialog is dismissed first so it closes on every outcome. A null result then
            // fails on getCode and falls into the catch, which shows the network error toast.
            progressDialog.dismiss();

            try {
                // Only code "20004" leads to parsing. Any other code shows the server's message
                // and leaves the list unchanged.
                if (result.getCode().equals("20004")) {
                    JSONArray json = (JSONArray) result.entity;
                    Gson gson = new Gson();
                    ArrayList<ClassInfoBean> data = gson.fromJson(json.toString(),
                            new TypeToken<ArrayList<ClassInfoBean>>() {
                            }.getType());
                    // The placeholder gets zero counts so its marker stays hidden. It has no class
                    // id, which is why its click goes to the teacher screen.
                    ClassInfoBean teacher=new ClassInfoBean();
                    teacher.setClass_name("老师");
                    teacher.setFever(0);
                    teacher.setNo_commit(0);
                    // An empty array keeps the previous contents, so the classes from the prior
                    // date stay on screen.
                    if (data.size() > 0) {
                        classList.clear();
                        classList.addAll(data);
                        classList.add(teacher);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(ClassYiQingManagerActivity.this, result.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(ClassYiQingManagerActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class ClassAdapter extends BaseAdapter{

        private ClassAdapter() {}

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

            ViewHolder viewHolder;
            // Row views are recycled. A new view is inflated and its children looked up once, then
            // the ViewHolder in its tag is reused.
            if (convertView == null) {
                viewHolder=new ViewHolder();
                convertView= LayoutInflater.from(ClassYiQingManagerActivity.this).inflate(R.layout.health_school_class_item,null);
                viewHolder.className=(TextView)convertView.findViewById(R.id.class_name);
                viewHolder.ivUnRead=(ImageView)convertView.findViewById(R.id.ivUnRead);
                convertView.setTag(viewHolder);
            }else {
                viewHolder=(ViewHolder)convertView.getTag();
            }
            ClassInfoBean classInfo=classList.get(position);
            viewHolder.className.setText(classInfo.getClass_name());

            // The marker shows when either count is positive. For example, fever 0 and no_commit 2
            // still shows it.
            if(classInfo.getFever()>0||classInfo.getNo_commit()>0){
                viewHolder.ivUnRead.setVisibility(View.VISIBLE);

            }else{
                viewHolder.ivUnRead.setVisibility(View.GONE);
            }

            return convertView;
        }

        public  class ViewHolder{
            public ImageView ivUnRead;
            public TextView className;

            private ViewHolder() {}
        }
    }
}
