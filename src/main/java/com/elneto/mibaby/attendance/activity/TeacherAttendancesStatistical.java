/*
 * Shows a kindergarten-wide teacher attendance summary for one month: a date header, an attendance
 * rate, total/present/absent counts, a circle chart and a per-teacher list. onCreate binds the
 * views and then runs initView, which reads today's month and starts a GetTeacherAttendancesTask
 * for it. The task fetches the statistics off the main thread and fills every widget in
 * onPostExecute. Picking a month in changeMonth rewrites the shared date field and the month
 * label, cancels a still-running task and starts a new one for the chosen year and month.
 */
package com.elneto.mibaby.attendance.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.views.MyDatePickerDialog;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.attendance.adapter.TeacherAttendancesAdapter;
import com.elneto.mibaby.attendance.bean.TeacherAttendance;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.utils.String2Time;
import com.elneto.mibaby.views.AttendanceCircleView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherAttendancesStatistical extends BabyActivity {

    public TextView tvDate;
    public AttendanceCircleView attendanceCircleView;
    public TextView tvAttendanceRate;
    public TextView tvTotalNum;
    public TextView tvLogNum;
    public TextView tvNoLogNum;
    public TextView tvLookDetail;
    public TextView tvMonth;
    public ListView lvTeacherAttendances;

    public List<TeacherAttendance> teacherAttendances = new ArrayList<>();
    public TeacherAttendancesAdapter adapter;
    /**
     * Current year and month, set once in initView; the pickers compare a chosen month against
     * these to decide whether the label gets the 本月 prefix.
     */
    public int nowYear = 0;
    public int nowMonth = 0;
    /**
     * Initial year, month (1-based) and day for the picker, parsed from date each time changeMonth
     * runs.
     */
    public int startYear = 0;
    public int startMonth = 0;
    public int startDay = 0;
    public GetTeacherAttendancesTask getTeacherAttendancesTask;
    /**
     * Starts as today's date text; after a pick it holds the chosen year and month, plus the day
     * when the full-date dialog sets it.
     */
    public String date;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_attendances_statistical);
        findViews();
        initView();
    }

    private void findViews() {
        tvDate = (TextView) findViewById(R.id.tvDate);
        attendanceCircleView = (AttendanceCircleView) findViewById(R.id.attendanceCircleView);
        tvAttendanceRate = (TextView) findViewById(R.id.tvAttendanceRate);
        tvTotalNum = (TextView) findViewById(R.id.tvTotalNum);
        tvLogNum = (TextView) findViewById(R.id.tvLogNum);
        tvNoLogNum = (TextView) findViewById(R.id.tvNoLogNum);
        tvLookDetail = (TextView) findViewById(R.id.tvLookDetail);
        tvMonth = (TextView) findViewById(R.id.tvMonth);
        lvTeacherAttendances = (ListView) findViewById(R.id.lvTeacherAttendances);
    }

    private void initView() {
        // The parse below expects this string in the yyyy年MM月dd日 form; if it does not match, the
        // catch leaves nowYear and nowMonth at 0 and the first request is sent for those values.
        date = String2Time.getCurrentTime();
        tvDate.setText("今日（" + date + "）");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
        try {
            Date date = sdf1.parse(this.date);
            // Reformatting with unpadded M and d and splitting on '-' turns, for example,
            // 2024年03月05日 into ["2024","3","5"].
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
            String date1 = sdf.format(date);
            String[] params = date1.split("-");
            nowYear = Integer.parseInt(params[0]);
            nowMonth = Integer.parseInt(params[1]);
        } catch (Exception e) {
        }
        tvMonth.setText("本月（"+nowYear + "年" + nowMonth+"月）");
        tvMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth();
            }
        });
        // The adapter is given the same list instance that onPostExecute later clears and refills,
        // so later updates only need notifyDataSetChanged.
        adapter = new TeacherAttendancesAdapter(TeacherAttendancesStatistical.this, teacherAttendances, false);
        lvTeacherAttendances.setAdapter(adapter);
        tvLookDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent=new Intent(TeacherAttendancesStatistical.this,TeacherDayAttendanceActivity.class);
                startActivity(intent);
            }
        });
        // The first load always covers the current month; later loads are started only from the
        // picker callbacks.
        getTeacherAttendancesTask = new GetTeacherAttendancesTask(nowYear,nowMonth);
        getTeacherAttendancesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public void back(View v) {
        finish();
    }

    /**
     * Fetches one month's statistics; year and month are 1-based calendar values fixed when the
     * task is built.
     */
    public class GetTeacherAttendancesTask extends AsyncTask<String, String, Result> {
        public int year;
        public int month;
        public GetTeacherAttendancesTask(int year, int month) {
            this.year = year;
            this.month = month;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Result doInBackground(String... strings) {
            try {
                // Any exception is printed and turned into a null result, which onPostExecute
                // reports with the network error toast.
                return ApiClient.getTeacherAtterndancesStatistical(getApp(),year,month);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null) {
                // Only this code counts as success; any other code shows the server's message and
                // leaves the widgets as they were.
                if (result.getCode().equals("20004")) {
                    // The entity is cast to a JSONObject; if the cast or any lookup throws, the
                    // catch below stops the update partway, so widgets set before the failure keep
                    // their new values.
                    JSONObject obj = (JSONObject) result.entity;
                    try {
                        if (obj.has("date")) {
                            tvDate.setText("今日("+obj.getString("date")+")");
                        }
                        if (obj.has("attendance_rate")) {
                            String attendanceRate = obj.getString("attendance_rate");
                            tvAttendanceRate.setText(attendanceRate);
                          }
                        // Counts missing from the response stay 0.
                        int totalNum = 0;
                        if (obj.has("total_num")) {
                            totalNum = obj.getInt("total_num");
                        }
                        int logNum = 0;
                        if (obj.has("log_num")) {
                            logNum = obj.getInt("log_num");
                        }
                        int noLogNum = 0;
                        if (obj.has("no_log_num")) {
                            noLogNum = obj.getInt("no_log_num");
                        }
                        //老师考勤列表
                        if (obj.has("teacher_list")) {
                            JSONArray teacherList = obj.getJSONArray("teacher_list");
                            teacherAttendances.clear();
                            teacherAttendances.addAll(TeacherAttendance.parse(teacherList));
                            adapter.notifyDataSetChanged();
                        }
                        tvTotalNum.setText("全园："+totalNum + "人");
                        tvLogNum.setText("出勤："+logNum + "人");
                        tvNoLogNum.setText(Html.fromHtml("缺勤："+"<font color='#FF0000'>"+noLogNum+"人"+"</font>"));
                        //显示圆形图
                        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
                        numberFormat.setMaximumFractionDigits(2);
                        String percent = numberFormat.format((double)logNum/(double)totalNum*100.0);
                        String percent1 = numberFormat.format((double)noLogNum/(double)totalNum*100.0);
                        float workPercent = Float.valueOf(percent);
                        float abPercent = Float.valueOf(percent1);
                        // The absent share is passed first and the present share second.
                        attendanceCircleView.setSweepValue(abPercent, workPercent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(TeacherAttendancesStatistical.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(TeacherAttendancesStatistical.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void changeMonth() {
        // Once a month has been picked, date holds only year and month, so this parse throws and
        // the start fields keep the values from the previous successful parse.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
        try {
            Date date = sdf1.parse(this.date);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
            String date1 = sdf.format(date);
            String[] params = date1.split("-");
            startYear = Integer.parseInt(params[0]);
            startMonth = Integer.parseInt(params[1]);
            startDay = Integer.parseInt(params[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //根据传递的日期来设置选择的日期的初始日期，年、月、日
        final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(TeacherAttendancesStatistical.this, 2, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, new MyDatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) { }
        }, new MyDatePickerDialog.OnNodaySetListener() {
            @Override
            public void onNodaySet(DatePicker view, int year, int month) {
                // month is 0-based, so choosing March 2024 arrives as month 2, sets date to
                // 2024年3月 and loads (2024, 3).
                date = year + "年" + (month +1) + "月";
                String show_date = year + "年" + (month+1) + "月";
                if( year==nowYear&&(month+1)==nowMonth)
                {
                    tvMonth.setText("本月（"+ show_date +"）");
                }  else{
                    tvMonth.setText( show_date);
                }
                // Cancelling with true means AsyncTask skips onPostExecute for the old task, so
                // its stale result cannot overwrite the newly chosen month. Both branches then
                // start the same new task.
                if(getTeacherAttendancesTask != null && getTeacherAttendancesTask.getStatus() == AsyncTask.Status.RUNNING){
                    getTeacherAttendancesTask.cancel(true);
                    getTeacherAttendancesTask = new GetTeacherAttendancesTask(year,month+1);
                    getTeacherAttendancesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }  else{
                    getTeacherAttendancesTask = new GetTeacherAttendancesTask(year,month+1);
                    getTeacherAttendancesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }, startYear, startMonth - 1, startDay, 1, false);
        datePickerDialog.myShow();
    }
    /**
     * 按日期筛选
     */
    private void dateDialog(boolean isStartDate) {
        //根据传递的日期来设置选择的日期的初始日期，年、月、日
        final MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(TeacherAttendancesStatistical.this, 2, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, new MyDatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Unlike changeMonth, the day is kept in date, while the label and the request
                // still use only year and month.
                date = year + "年" + (month +1) + "月"+day+"日";
                String show_date = year + "年" + (month+1) + "月";
                if( year==nowYear&&(month+1)==nowMonth)
                {
                    tvMonth.setText("本月（"+ show_date +"）");
                }  else{
                    tvMonth.setText( show_date);
                }
                // The running task is cancelled before its replacement starts, so only the result
                // of the latest pick reaches the widgets.
                if(getTeacherAttendancesTask != null && getTeacherAttendancesTask.getStatus() == AsyncTask.Status.RUNNING){
                    getTeacherAttendancesTask.cancel(true);
                    getTeacherAttendancesTask = new GetTeacherAttendancesTask(year,month+1);
                    getTeacherAttendancesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }  else{
                    getTeacherAttendancesTask = new GetTeacherAttendancesTask(year,month+1);
                    getTeacherAttendancesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }, new MyDatePickerDialog.OnNodaySetListener() {
            @Override
            public void onNodaySet(DatePicker view, int year, int month) {

            }
        }, startYear, startMonth - 1, startDay, 1,isStartDate);
        datePickerDialog.myShow();
    }
    /**
     * A standard DatePickerDialog that keeps its title as year and month and hides one column of
     * the picker.
     */
    public class YearMonthDatePickerDialog extends DatePickerDialog {

        public YearMonthDatePickerDialog(Context context, int theme,
                                         OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
            super(context, theme, listener, year, monthOfYear, dayOfMonth);
            setTitle(year+"年"+(monthOfYear+1)+"月");
            // 隐藏日期选择器中的“日”列
            ViewGroup rootView = (ViewGroup) ((ViewGroup) this.getDatePicker().getChildAt(0)).getChildAt(0);
            View dayPickerView = rootView.getChildAt(2);
            dayPickerView.setVisibility(View.GONE);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            // The title is rebuilt on each change with the 0-based month shifted by one, matching
            // the constructor's format.
            super.onDateChanged(view, year, month, day);
            setTitle(year+"年"+(month+1)+"月");
        }
    }
}
