/*
 * Shows the children of one class with their health-report status for a chosen date, and lets the
 * user open a child's submitted report or send a reminder. The class id, title and date come from
 * the launching Intent, or from the application and the current time when those extras are absent.
 * GetClassChildrenTask loads the list on create and again after each date pick, filling the shared
 * childList that HealthStudentAdapter renders. The shared dateStr field is the date used for the
 * load, for opening the detail screen and for RemindTask, so each of these acts on whatever date
 * is currently selected.
 */
package com.elneto.mibaby.epidemicSituation;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.growth.bean.GrowDetail;
import com.elneto.mibaby.utils.String2Time;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.views.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class StudentYiQingManagerActivity extends BabyActivity {
    public String classId;
    /**
     * dateStr is written by onCreate and by the date picker, and is read in the background by both
     * tasks.
     */
    public String dateStr,title;
    public HealthStudentAdapter adapter;
    public ListView listView;
    /**
     * The adapter holds this same list object, and the load task clears and refills it in place,
     * so assigning a new list here would leave the adapter showing stale rows.
     */
    public List<ClassHelthBean> childList=new ArrayList<ClassHelthBean>();
    public ProgressDialog progressDialog;
    public TextView tvInput,etDate, titleName;
    /**
     * Opens a light holo date picker set to today, limited to the range between the two
     * StringUtils dates, with the year spinner hidden.
     */
    private void showDatePickerDialog() {
        Calendar c = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c2.setTime(new Date());
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener()
                {
                    public void onDateSet(DatePicker dp, int year, int month,
                                          int dayOfMonth)
                    {
                        // The picker's month is zero-based, so month 2 with day 5 becomes "-3-5".
                        // Values are not zero-padded, so this string can differ in shape from the
                        // one String2Time produces in onCreate.
                        dateStr = year+"-" + (month + 1) + "-"+ dayOfMonth;
                        etDate.setText(dateStr);
                        // An AsyncTask instance can run only once, so every pick needs a fresh
                        // task. The empty GrowDetail array is passed only to satisfy the varargs
                        // signature.
                        mGetClassChildren=new GetClassChildrenTask();
                        mGetClassChildren.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GrowDetail[0]);
                    }
                },c.get(Calendar.YEAR),c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setCancelable(true);
        DatePicker findViewById = datePickerDialog.getDatePicker();
        findViewById.setMinDate(StringUtils.getCurrYearFirst().getTime());
        findViewById.setMaxDate(StringUtils.getCurrent().getTime());
        // 通过反射隐藏年份选择器
        try {
            // "mYearSpinner" is a private field of the platform DatePicker implementation. If it
            // is missing or cannot be accessed, the exception is caught and the picker still opens
            // with its year selector visible.
            Field field = findViewById.getClass().getDeclaredField("mYearSpinner");
            field.setAccessible(true);
            NumberPicker yearPicker = (NumberPicker) field.get(findViewById);
            yearPicker.setVisibility(View.GONE);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        datePickerDialog.show();
    }
    public void back(View view) {
        this.finish();
    }
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_yi_qing_manager);
        // Each of the three extras is optional, and an empty or missing value falls back to the
        // application's current class or to the current time.
        classId=getIntent().getStringExtra("classId");
        title=getIntent().getStringExtra("className");
        dateStr=getIntent().getStringExtra("dateStr");

        if(TextUtils.isEmpty(classId)){
            classId=getApp().getClassId();
        }
        if(TextUtils.isEmpty(title)){
            title = getApp().getCurrentClass().getName();
        }

        if(TextUtils.isEmpty(dateStr)){
            dateStr= String2Time.getCurrentTime2();
        }
        etDate=(TextView)this.findViewById(R.id.etDate);
        etDate.setText(dateStr);
        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
        tvInput = (TextView) this.findViewById(R.id.tvInput);
        // Only user type "13" hides tvInput. Every other type keeps it visible.
        if(getApp().getUserInfo().getUserType().equals("13")){
            tvInput.setVisibility(View.GONE);
        }

        titleName = (TextView) this.findViewById(R.id.titleName);
        titleName.setText(title);
        listView=(ListView)this.findViewById(R.id.yiQingClassList);
        adapter=new HealthStudentAdapter(this,childList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(StudentYiQingManagerActivity.this, CollectDetailActivity.class);
                // Rows with is_submit equal to 0 have no report to show, so the click is ignored.
                // This matches the adapter, which shows the remind button for those rows instead.
                if (childList.get(position).getIs_submit() == 0){
                    return;
                }
                // Opens the detail screen in non-teacher mode with the child id and the currently
                // selected date. toAddInfo, by contrast, opens the input screen with isTeacher set
                // to true.
                intent.putExtra("isTeacher",false);
                intent.putExtra("childId",childList.get(position).getChild_id());
                intent.putExtra("date",dateStr);
                startActivity(intent);
            }
        });
        // Must be created before the first task runs, because onPreExecute calls show on it.
        progressDialog=new ProgressDialog(this);
        mGetClassChildren=new GetClassChildrenTask();
        mGetClassChildren.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GrowDetail[0]);
    }
    public GetClassChildrenTask mGetClassChildren;
    /**
     * Shows a modal progress dialog, fetches the class's health list for classId and dateStr off
     * the UI thread, then replaces childList on success.
     */
    public class GetClassChildrenTask extends AsyncTask<GrowDetail, Object, Result> {
        public boolean failed;
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("正在加载，请稍后...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Result doInBackground(GrowDetail... params) {
            Result result = null;
            try {
                // Any exception makes the task return null, and onPostExecute turns that into the
                // net_error toast.
                result = ApiClient.getClassHelthInfo(getApp(), classId,dateStr);
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
                return null;
            }

            return result;
        }


        @Override
        public void onPostExecute(Result result) {
            // The dialog is dismissed before parsing, so it closes even when parsing fails.
            progressDialog.dismiss();
            // A null result throws a NullPointerException at getCode, and the exception is caught
            // below, so network failures and parse failures show the same net_error toast.
            try {
                // Only code "20004" is treated as a list response. Any other code shows the
                // server's message and leaves the current rows unchanged.
                if (result.getCode().equals("20004")) {
                    // The entity is cast to org.json's JSONArray and turned back into a string so
                    // that Gson can map it into ClassHelthBean objects.
                    JSONArray entity =  (JSONArray) result.entity;
                    Gson gson = new Gson();
                    List<ClassHelthBean> articleList = gson.fromJson(entity.toString(), new TypeToken<ArrayList<ClassHelthBean>>(){}.getType());
                    // An empty array does not clear the list, so the rows from the previous date
                    // stay on screen.
                    if (articleList.size() > 0) {
                        childList.clear();
                        childList.addAll(articleList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(StudentYiQingManagerActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(StudentYiQingManagerActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Nothing reloads here, so the list refreshes only in onCreate and after a date pick, not when
     * returning from the detail or input screens.
     */
    @Override public void onResume() {
        super.onResume();
    }
    /**
     * Sends a submit reminder for one child for the selected dateStr and reports the outcome with
     * a toast.
     */
    public class RemindTask extends AsyncTask<GrowDetail, Object, Result> {

        public String childId;
        public RemindTask(String childId) {
            this.childId=childId;
        }
        @Override
        public Result doInBackground(GrowDetail... params) {
            Result result = null;

            try {

                result = ApiClient.remindSubmit(getApp(), childId,dateStr);
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
                return null;
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            try {
                // Code "21000" means success. A null result goes to the else branch, where
                // getMessage throws and the catch shows net_error.
                if (result != null && result.getCode().equals("21000")) {
                    Toast.makeText(
                            StudentYiQingManagerActivity.this, "提醒发送成功",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            StudentYiQingManagerActivity.this,
                            result.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(
                        StudentYiQingManagerActivity.this,
                        R.string.net_error,
                        Toast.LENGTH_SHORT).show();

            }
        }
    }
    /**
     * Renders childList rows and wires each row's remind button to remind for that row's child.
     */
    public class HealthStudentAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public Context mContext;
        public List<ClassHelthBean> childlist;
        public HealthStudentAdapter(Context context,
                                  List<ClassHelthBean> childlist) {
            this.inflater = LayoutInflater.from(context);
            this.mContext = context;
            this.childlist = childlist;
        }

        @Override
        public int getCount() {
            return childlist.size();
        }

        @Override
        public Object getItem(int position) {
            return childlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable when the list is refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row inflates the layout once and caches its views in a ViewHolder tag, and
            // recycled rows reuse that holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.health_child_item, null);
                viewHolder.img = (CircularImage) convertView
                        .findViewById(R.id.child_img);
                viewHolder.name = (TextView) convertView
                        .findViewById(R.id.child_name);
                viewHolder.myBadgeView =(ImageView)convertView.findViewById(R.id.ivUnRead);
                viewHolder.remind = (TextView) convertView
                        .findViewById(R.id.remind);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ClassHelthBean userInfo = childlist.get(position);
            // An empty real name falls back to the fixed default label.
            if (userInfo.getReal_name().equals("")) {
                viewHolder.name.setText("眯宝贝");
            } else {
                viewHolder.name.setText(userInfo.getReal_name());
            }
            String picsUrl = userInfo.getPortrait_oss();
            ImageLoader.getInstance().displayImage(picsUrl, viewHolder.img,
                    MibabyApplication.defaultChildOptions);
            // The unread badge shows only when the temperature value is above zero. Visibility is
            // set in both branches because recycled rows keep their previous state.
            if (userInfo.getTemplerature() > 0) {
                viewHolder.myBadgeView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.myBadgeView.setVisibility(View.GONE);
            }
            // The remind button appears only when is_submit is 0 or less, the same rows that the
            // item click ignores.
            if(userInfo.getIs_submit()>0){
                viewHolder.remind.setVisibility(View.GONE);
            }else {
                viewHolder.remind.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on every bind so that a recycled row reminds the child now
            // at this position, captured through the final userInfo.
            viewHolder.remind.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    remind(userInfo.getChild_id());
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public CircularImage img;
            public TextView name, remind;
            public ImageView myBadgeView;
        }
    }

    /**
     * A Gson adapter that writes a null String as an empty JSON string and reads any JSON
     * primitive back as its string form.
     */
    public class StringConverter implements JsonSerializer<String>,
            JsonDeserializer<String> {
        public JsonElement serialize(String src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            if (src == null) {
                return new JsonPrimitive("");
            } else {
                return new JsonPrimitive(src.toString());
            }
        }

        public String deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {
            // getAsJsonPrimitive throws for JSON null, objects and arrays, so this reads only
            // primitive values. Numbers and booleans come back as their text.
            String src = json.getAsJsonPrimitive().getAsString();
            return src;
        }
    }

    /**
     * Each click starts its own RemindTask on the thread pool, so repeated clicks send repeated
     * requests in parallel.
     */
    public void remind(String childId){
        new RemindTask(childId).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new GrowDetail[0]);
    }
    public void toAddInfo(View v){
       Intent intent =new Intent(this,CollectInfoActivity.class);
        intent.putExtra("isTeacher",true);
        startActivity(intent);
    }
}
