/*
 * Collects one health report, either for a teacher or for a selected child, and sends it to the
 * server. onCreate binds the views, then initView picks teacher or child mode from the user info,
 * restores the saved teacher name and address from the "health" preferences, and wires each radio
 * group to an int field. initView also starts GetChildren, which fills the grid and preselects the
 * first child. The fields act as shared state: listeners, the date picker and submit write them,
 * and SubmitTask reads them on a pool thread and closes the screen when the reply code is "21000".
 */
package com.elneto.mibaby.epidemicSituation;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.utils.String2Time;
import com.elneto.mibaby.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * @ClassName: CollectInfoActivity
 * @TODO: 疫情采集录入
 */
public class CollectInfoActivity extends BabyActivity {

    /**
     * Views are bound by findView, so they stay null until onCreate has set the layout and called
     * it.
     */
    public GridView mGvChildren;
    public EditText etTemplerature;
    public EditText etAdress;
    public TextView tvDate;
    public EditText etOther;

    public RadioGroup rgJiGuan;
    public RadioGroup rgQuarantine;
    public RadioGroup rgLeaveYT;
    public RadioGroup rgHB;
    public List<ChildInfo> childlist;
    public SharedPreferences sp;
    public ChildrenAdapter mChildrenAdapter;
    public RelativeLayout rlRN;
    public EditText etTeacherName;
    public RadioGroup rgTuiXiu;
    public RelativeLayout rlTuiXiu;
    public TextView tvLog;
    public String name;

    /**
     * Must run after setContentView, because findViewById looks only in the current layout;
     * initView assumes every field here is already bound.
     */
    private void findView() {
        mGvChildren = (GridView) findViewById(R.id.gvChildren);
        etTemplerature = (EditText) findViewById(R.id.etTemplerature);
        etAdress = (EditText) findViewById(R.id.etAdress);
        tvDate = (TextView) findViewById(R.id.tvDate);
        etOther = (EditText) findViewById(R.id.etOther);
        rgJiGuan = (RadioGroup) findViewById(R.id.rgJiGuan);
        rgQuarantine = (RadioGroup) findViewById(R.id.rgQuarantine);
        rgLeaveYT = (RadioGroup) findViewById(R.id.rgLeaveYT);
        rgHB = (RadioGroup) findViewById(R.id.rgHB);
        rlRN = (RelativeLayout) findViewById(R.id.rlRN);
        rlTuiXiu = (RelativeLayout) findViewById(R.id.rlTuiXiu);
        etTeacherName = (EditText) findViewById(R.id.etTeacherName);
        rgTuiXiu = (RadioGroup) findViewById(R.id.rgTuiXiu);
        tvLog = (TextView) findViewById(R.id.tvLog);
    }

    /**
     * 返回按钮
     */
    public void back(View v) {
        this.finish();
    }

    /**
     * Checks run in this order: a child id in child mode, then temperature, then address. The
     * first failing check shows a toast and returns before edit.apply, so nothing staged on the
     * editor is saved. A teacher's name comes from the text box; a child's name was set when the
     * child was selected.
     */
    public void submit(View v) {
        //提交按钮
        templeture = etTemplerature.getText().toString().trim();
        adress = etAdress.getText().toString().trim();
        other = etOther.getText().toString().trim();
        SharedPreferences.Editor edit = sp.edit();
        if (getApp().getUserInfo().isTeacher()) {
            name = etTeacherName.getText().toString().trim();
            edit.putString("teacherName", name);
        } else if (TextUtils.isEmpty(selectedChildId)) {
            Toast.makeText(this, "childID为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(templeture)) {
            Toast.makeText(this, "体温不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(adress)) {
            Toast.makeText(this, "居住地不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The remarks field is optional; when it is blank, "否" is sent instead of an empty string.
        if (TextUtils.isEmpty(other)) {
            other = "否";
        }
        edit.putString("address", adress);
        // Reached only after every check passes, so the address, and for teachers the name, are
        // saved together for initView to prefill next time.
        edit.apply();
        // The thread pool executor lets this run in parallel with other tasks instead of queuing
        // behind them on the default serial executor.
        new SubmitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Reads the activity's fields when doInBackground runs, not when the task is created, so
     * values come from the moment the background work starts.
     */
    public class SubmitTask extends AsyncTask<String, Object, Result> {

        private SubmitTask() {}

        @Override
        public Result doInBackground(String... params) {
            try {
                // type is 1 for a child and 2 for a teacher, as set in initView; name holds either
                // the typed teacher name or the selected child's real name.
                Result result = ApiClient.addHelthInfo(getApp(), type, selectedChildId, name, adress, jiGuan, quarantin, templeture, leaveYT, HB, other, tuiXiu, dateStr);
                return result;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // A missing result or entity gives a generic toast. Otherwise the server's message is
            // shown, and the screen closes only for code "21000"; other codes keep the form open
            // for another try.
            if (result == null || result.entity == null) {
                Toast.makeText(CollectInfoActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CollectInfoActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                if (result.getCode().equals("21000")) {
                    CollectInfoActivity.this.finish();
                }
            }
        }
    }

    /**
     * These are filled by submit, grid taps, GetChildren and the date picker, and read by
     * SubmitTask.
     */
    public String templeture;
    public String selectedChildId;
    public String adress;
    public String dateStr;
    public String other;

    //0 代表一切正常
    public int jiGuan = 1;
    public int type = 1;
    /**
     * These defaults are sent unchanged if the matching group is never touched, because the values
     * change only inside the listeners set up in initView.
     */
    public int quarantin = 0;
    public int leaveYT = 0;
    public int HB = 0;
    public int tuiXiu = 0;

    /**
     * The user info decides the mode. Teacher mode hides the child grid and shows the name row,
     * the extra radio row and the log text; child mode does the opposite. The saved address is
     * restored in both modes.
     */
    private void initView() {
        // This starts from the intent extra. It is forced to true when the user info says teacher,
        // and it is passed on when the list screen opens.
        isTeacher = getIntent().getBooleanExtra("isTeacher", false);
        // This is the same preferences file that submit writes the name and address to.
        sp = getSharedPreferences("health", Context.MODE_PRIVATE);

        //判断是否为老师
        if (getApp().getUserInfo().isTeacher()) {
            type = 2;
            mGvChildren.setVisibility(View.GONE);
            rlRN.setVisibility(View.VISIBLE);
            rlTuiXiu.setVisibility(View.VISIBLE);
            String teacherName = sp.getString("teacherName", "");
            if (!TextUtils.isEmpty(teacherName)) {
                etTeacherName.setText(teacherName);
            }
            tvLog.setVisibility(View.VISIBLE);
            isTeacher = true;
        } else {
            type = 1;
            mGvChildren.setVisibility(View.VISIBLE);
            rlRN.setVisibility(View.GONE);
            rlTuiXiu.setVisibility(View.GONE);
            tvLog.setVisibility(View.GONE);
        }
        String addressTxt = sp.getString("address", "");
        if (!TextUtils.isEmpty(addressTxt)) {
            etAdress.setText(addressTxt);
        }

        // Maps rb1, rb2 and rb3 to 1, 2 and 3. A checked id not listed here leaves the previous
        // value in place.
        rgJiGuan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb1:
                        jiGuan = 1;
                        break;
                    case R.id.rb2:
                        jiGuan = 2;
                        break;
                    case R.id.rb3:
                        jiGuan = 3;
                        break;
                }
            }
        });

        // This group and the next two each map their first button to 1 and their second button to
        // 0.
        rgQuarantine.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb4:
                        quarantin = 1;
                        break;
                    case R.id.rb5:
                        quarantin = 0;
                        break;
                }
            }
        });

        rgLeaveYT.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb6:
                        leaveYT = 1;
                        break;
                    case R.id.rb7:
                        leaveYT = 0;
                        break;
                }
            }
        });

        rgHB.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb8:
                        HB = 1;
                        break;
                    case R.id.rb9:
                        HB = 0;
                        break;
                }
            }
        });

        rgTuiXiu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb10:
                        tuiXiu = 1;
                        break;
                    case R.id.rb9:
                        tuiXiu = 0;
                        break;
                }
            }
        });

        // The adapter keeps this same list instance, so GetChildren refills it in place with clear
        // and addAll; notifyDataSetChanged is then enough to redraw the grid.
        childlist = new ArrayList<>();
        mChildrenAdapter = new ChildrenAdapter(CollectInfoActivity.this, childlist);
        mGvChildren.setAdapter(mChildrenAdapter);
        // Started after the adapter is attached, so the list it fills is already the one the grid
        // shows.
        new GetChildren().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        mGvChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: every flag is cleared first, then only the tapped child is
                // marked, and its id and name go to the fields that submit sends.
                for (int i = 0; i < childlist.size(); i++) {
                    childlist.get(i).setSelected(false);
                }
                selectedChildId = childlist.get(position).getId();
                name = childlist.get(position).getRealName();
                childlist.get(position).setSelected(true);
                mChildrenAdapter.notifyDataSetChanged();
            }
        });

        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });
        // The date shown and sent defaults to the value from String2Time.getCurrentTime2 until the
        // user picks another date.
        dateStr = String2Time.getCurrentTime2();
        tvDate.setText(dateStr);
    }

    /**
     * Opens a date picker set to today and limited to the range from the first day of the current
     * year up to now. It then hides the picker's year spinner by reading its private field
     * "mYearSpinner" through reflection. If that field is missing or cannot be read, the error is
     * only logged, and the dialog still shows with the year visible.
     */
    private void showDatePickerDialog() {
        final Calendar calendar = Calendar.getInstance();
        Calendar calendar1 = Calendar.getInstance();
        Date startDate = new Date();
        calendar1.setTime(startDate);
        DatePickerDialog datePickerDialog = new DatePickerDialog(CollectInfoActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int selectedDay) {
                // DatePicker months start at zero, so month index 2 becomes 3. The parts are
                // joined without zero padding, so day 5 stays "5".
                CollectInfoActivity.this.dateStr = year + "-" + (month + 1) + "-" + selectedDay;
                tvDate.setText(dateStr);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setCancelable(true);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Because the range never leaves the current year, hiding the year spinner takes away no
        // choice the user could make.
        datePicker.setMinDate(StringUtils.getCurrYearFirst().getTime());//获取当前年的第一天
        datePicker.setMaxDate(StringUtils.getCurrent().getTime());//获取当前时间
        try {
            Class<?> dpc = datePicker.getClass();
            Field dayField = dpc.getDeclaredField("mYearSpinner");
            dayField.setAccessible(true);
            NumberPicker dayPicker = (NumberPicker) dayField.get(datePicker);
            dayPicker.setVisibility(View.GONE);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        datePickerDialog.show();
    }

    /**
     * Order matters: the layout must be set before findView, and findView must run before
     * initView, which reads and configures the views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_info);
        findView();
        initView();
    }

    /**
     * Downloads the child list. Only code "12000" is handled: the array is parsed, the shared
     * list's contents are replaced, and the first child is preselected so that child mode can
     * submit without a tap. Any other code leaves the grid unchanged, and a failed request ends in
     * a toast.
     */
    public class GetChildren extends AsyncTask<String, Object, Result> {

        private GetChildren() {}

        @Override
        public Result doInBackground(String... params) {
            try {
                Result result = ApiClient.refreshChildlist(getApp());
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            if (result == null || result.entity == null) {
                Toast.makeText(CollectInfoActivity.this, "返回数据异常", Toast.LENGTH_SHORT).show();

            } else {
                if (result.getCode().equals("12000")) {
                    JSONArray response = (JSONArray) result.entity;
                    try {
                        // The list is cleared only after parsing succeeds, so a parse exception
                        // leaves the earlier children in place.
                        ArrayList<ChildInfo> childs = ChildInfo.parse(response);
                        childlist.clear();//清空原本的数据
                        childlist.addAll(childs);//添加新数据
                        // Preselection and the grid refresh happen only when at least one child
                        // came back.
                        if (childlist.size() > 0) {
                            childlist.get(0).setSelected(true);
                            selectedChildId = childlist.get(0).getId();
                            name = childlist.get(0).getRealName();
                            mChildrenAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Draws the children as grid cells from the list it was given; item ids are simply positions.
     */
    public class ChildrenAdapter extends BaseAdapter {
        public Context mContext;
        public List<ChildInfo> mChildren;

        public ChildrenAdapter(Context context, List<ChildInfo> list) {
            this.mContext = context;
            this.mChildren = list;
        }

        @Override
        public int getCount() {
            return mChildren.size();
        }

        @Override
        public Object getItem(int position) {
            return mChildren.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: a new row is inflated only when there is no view to recycle. The
            // holder is stored on both the row and its image, and later lookups read it back from
            // the row.
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_children,
                        null);
                ImageView image = (ImageView) convertView.findViewById(R.id.iv_child);
                ImageView selected = (ImageView) convertView.findViewById(R.id.isselected);
                TextView childName = (TextView) convertView.findViewById(R.id.tv_child_name);
                holder.image = image;
                holder.selected = selected;
                holder.childName = childName;
                image.setTag(holder);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Rows are recycled, so the holder's child is reset on every bind to the child at this
            // position.
            holder.child = mChildren.get(position);
            ImageLoader.getInstance().displayImage(holder.child.getPortrait().getUrl(), holder.image, MibabyApplication.defaultChildOptions);
            // The real name is passed through StringUtils.ToDBC before it is shown.
            holder.childName.setText(StringUtils.ToDBC(holder.child.getRealName()));
            // Both branches set an image, so a recycled row cannot keep the previous child's
            // selection mark.
            if (holder.child.selected()) {
                holder.selected.setImageResource(R.drawable.icon_data_selected);
            } else {
                holder.selected.setImageResource(R.color.transparent_color);
            }
            return convertView;
        }

        public class Holder {
            public ChildInfo child;
            public ImageView image;
            public ImageView selected;
            public TextView childName;
        }
    }

    /**
     * Passes on the isTeacher value that initView settled, so the list screen can hide its input
     * entry for teachers.
     */
    public void toCollectListActivity(View v) {
        //跳转列表事件
        Intent intent = new Intent(this, CollectListActivity.class);
        intent.putExtra("isTeacher", isTeacher);
        startActivity(intent);
    }

    public boolean isTeacher;
}
