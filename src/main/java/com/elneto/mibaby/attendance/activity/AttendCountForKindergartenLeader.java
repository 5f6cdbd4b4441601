/*
 * Shows a kindergarten-wide attendance summary for the day and a list of the school's classes.
 * onCreate binds the views. initView then sets the local date, attaches the adapter and starts two
 * AsyncTasks on the thread pool. GetChildrenAttendancesTask fills the count labels and the circle
 * view, while GetClassTask refills classList, which the adapter shares by reference. Selecting a
 * class opens AttendancesTeacher with its id and name, the detail link opens
 * ChildrenDayAttendanceActivity, and network failures appear as toasts.
 */
package com.elneto.mibaby.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.bean.SchoolClass;
import com.elneto.mibaby.growth.bean.GrowDetail;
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

public class AttendCountForKindergartenLeader extends BabyActivity {
    public TextView tvDate;
    public AttendanceCircleView attendanceCircleView;
    public TextView tvAttendanceRate;
    public TextView tvTotalNum;
    public TextView tvLogNum;
    public TextView tvNoLogNum;
    public TextView tvLookDetail;
    public ListView lvClassName;
    /**
     * The same list instance is handed to AllClassAdapter, so GetClassTask updates it in place and
     * the click handler indexes it by position.
     */
    public List<SchoolClass> classList = new ArrayList<>();
    public AllClassAdapter adapter;
    public GetClassTask mGetClass;
    public String date;
    /**
     * Year and month of the local date, left at 0 if parsing the date fails.
     */
    public int nowYear = 0;
    public int nowMonth = 0;
    public GetChildrenAttendancesTask getChildrenAttendancesTask;

    /**
     * Must run before initView, which sets text, an adapter and listeners on these views.
     */
    private void findViews() {
        tvDate = (TextView) findViewById(R.id.tvDate);
        attendanceCircleView = (AttendanceCircleView) findViewById(R.id.attendanceCircleView);
        tvAttendanceRate = (TextView) findViewById(R.id.tvAttendanceRate);
        tvTotalNum = (TextView) findViewById(R.id.tvTotalNum);
        tvLogNum = (TextView) findViewById(R.id.tvLogNum);
        tvNoLogNum = (TextView) findViewById(R.id.tvNoLogNum);
        tvLookDetail = (TextView) findViewById(R.id.tvLookDetail);
        lvClassName = (ListView) findViewById(R.id.lvClassName);
    }

    private void initView() {
        date = String2Time.getCurrentTime();
        // This first label comes from the device clock; GetChildrenAttendancesTask overwrites it
        // with the server's date when the response has one.
        tvDate.setText("今日（" + date + "）");
        // date is expected in this pattern. Reformatting it as yyyy-M-d lets split("-") put the
        // year at index 0 and the month at index 1.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        try {
            Date date1 = sdf.parse(date);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-M-d");
            String gr1 = sdf1.format(date1);
            String[] strGr1 = gr1.split("-");
            nowYear = Integer.parseInt(strGr1[0]);
            nowMonth = Integer.parseInt(strGr1[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter is attached before the tasks start, so GetClassTask's notifyDataSetChanged
        // always has an adapter to refresh.
        adapter = new AllClassAdapter(this, classList);
        lvClassName.setAdapter(adapter);
        tvLookDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AttendCountForKindergartenLeader.this, ChildrenDayAttendanceActivity.class);
                startActivity(intent);
            }
        });
        // Both tasks run in parallel on the thread pool and may finish in either order. They
        // update separate views, so neither depends on the other.
        getChildrenAttendancesTask = new GetChildrenAttendancesTask("");
        getChildrenAttendancesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mGetClass = new GetClassTask();
        mGetClass.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        lvClassName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AttendCountForKindergartenLeader.this, AttendancesTeacher.class);
                // position matches classList because the adapter renders that same list.
                intent.putExtra("classId", classList.get(position).getId());
                intent.putExtra("className", classList.get(position).getName());
                startActivity(intent);
            }
        });
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attend_count_for_kindergarten_leader);
        findViews();
        initView();
    }

    public class GetClassTask extends AsyncTask<GrowDetail, Object, Result> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public Result doInBackground(GrowDetail... growDetails) {
            try {
                Result result = ApiClient.getPaymentClass(getApp(), getApp().getSchoolId());
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                // The exception goes to onProgressUpdate, which shows a toast on the UI thread.
                // The null return then makes result.getCode() throw in onPostExecute, and its
                // catch shows the same toast.
                publishProgress(e);
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            try {
                // Only code "20004" leads to parsing, and the entity must then be a JSONArray; any
                // other code shows the server's message instead.
                if (result.getCode().equals("20004")) {
                    List<SchoolClass> list = SchoolClass.parse((JSONArray) result.entity);
                    // Clearing and refilling keeps the adapter's reference valid; assigning a new
                    // list here would leave the adapter showing the old one.
                    classList.clear();
                    classList.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(AttendCountForKindergartenLeader.this, result.getMessage(), Toast.LENGTH_SHORT).show();

                }
            } catch (Exception e) {
                Toast.makeText(AttendCountForKindergartenLeader.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onProgressUpdate(Object... values) {
            if (values != null && values.length > 0 && values[0] instanceof Exception) {
                Toast.makeText(AttendCountForKindergartenLeader.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class AllClassAdapter extends BaseAdapter {
        public Context context;
        public List<SchoolClass> classList;

        public AllClassAdapter(Context context, List<SchoolClass> classList) {
            this.context = context;
            this.classList = classList;
        }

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
            // Ids are plain positions, so an id changes whenever classList is reordered or
            // refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v = convertView;
            // A row is inflated only when no recycled view is offered. A recycled row carries its
            // ViewHolder in its tag, so findViewById runs once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                v = LayoutInflater.from(context).inflate(R.layout.pay_manage_class_item, null);
                holder.nameView = (TextView) v.findViewById(R.id.class_name);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            holder.nameView.setText(classList.get(position).getName());
            return v;
        }

        public class ViewHolder {
            public TextView nameView;

            private ViewHolder() {}
        }
    }

    public class GetChildrenAttendancesTask extends AsyncTask<String, String, Result> {
        public String classId;

        public GetChildrenAttendancesTask(String classId) {
            // initView passes an empty string, and the id goes unchanged to the statistics
            // request.
            this.classId = classId;
        }

        @Override
        public Result doInBackground(String... strings) {
            Result result = null;
            try {
                result = ApiClient.getChildrenAtterndancesStatistical(getApp(), classId);
            } catch (Exception e) {
                // Failures are only logged here; the resulting null makes onPostExecute show the
                // network error toast.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Result result) {

            if (result != null) {
                if (result.getCode().equals("20004")) {
                    JSONObject obj = (JSONObject) result.entity;
                    try {
                        if (obj.has("date")) {
                            String date = obj.getString("date");
                            // Replaces the device-clock date set in initView with the server's
                            // value.
                            tvDate.setText("今日(" + date + ")");
                        }
                        String attendRate = "";
                        if (obj.has("attendance_rate")) {
                            attendRate = obj.getString("attendance_rate");
                            // The server's attendance_rate is shown as given and does not feed the
                            // circle view.
                            tvAttendanceRate.setText(attendRate);
                        }
                        // Any missing count key leaves its value at 0.
                        int totalNum = 0;
                        int logNum = 0;
                        int noLogNum = 0;
                        if (obj.has("total_num")) {
                            totalNum = obj.getInt("total_num");
                        }
                        if (obj.has("log_num")) {
                            logNum = obj.getInt("log_num");
                        }
                        if (obj.has("no_log_num")) {
                            noLogNum = obj.getInt("no_log_num");
                        }
                        tvTotalNum.setText("全园：" + totalNum + "人");
                        tvLogNum.setText("出勤：" + logNum + "人");
                        // Html.fromHtml renders the absent count in red while the prefix keeps the
                        // default color.
                        tvNoLogNum.setText(Html.fromHtml("缺勤：<font color='#FF0000'>" + noLogNum + "人</font>"));

                        // The counts are widened to double so the division is not integer
                        // division. With 45 present of 50, int math would give 0, while double
                        // math gives 90.
                        double a = logNum;
                        double b = totalNum;
                        double logRate = 0;
                        String logRateText = "";
                        // Locale.US guarantees a '.' decimal separator, so Float.valueOf can parse
                        // the formatted text back. With at most two fraction digits, 2 present of
                        // 3 becomes "66.67".
                        NumberFormat nf = NumberFormat.getInstance(Locale.US);
                        nf.setMaximumFractionDigits(2);
                        // When totalNum is 0 the quotients come out NaN or infinite rather than
                        // throwing, because the operands are doubles.
                        logRate = (a / b) * 100;
                        logRateText = nf.format(logRate);
                        double c = noLogNum;
                        double noLogRate = 0;
                        String noLogRateText = "";
                        noLogRate = (c / b) * 100;
                        noLogRateText = nf.format(noLogRate);
                        float logPercent = Float.valueOf(logRateText);
                        float noLogPercent = Float.valueOf(noLogRateText);
                        // The absent percentage is passed first and the present percentage second.
                        attendanceCircleView.setSweepValue(noLogPercent, logPercent);
                    } catch (Exception e) {
                        // An exception here leaves in place every label that was already set
                        // before it.
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(AttendCountForKindergartenLeader.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Reached when doInBackground caught an exception and returned null.
                Toast.makeText(AttendCountForKindergartenLeader.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
