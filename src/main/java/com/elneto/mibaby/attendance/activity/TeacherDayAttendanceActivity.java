/*
 * Shows one day's teacher attendance for the selected date on two swipeable pages: attended
 * teachers (log_list) and absent ones (nolog_list), with a sliding underline under the two tab
 * titles. The date is changed from a popup under the date label: previous day, next day (only
 * while the label is not "今日"), or a date picker limited to 1 January 2017 through today. Each
 * change updates selectedCalendar, selectedDate, the date string and the label, then starts a new
 * GetAttendList and stores it in getAttendList. The task fetches the day through ApiClient off the
 * UI thread, refills the two shared lists and rebuilds both list adapters. Results from any task
 * that is no longer the stored one are dropped.
 */
package com.elneto.mibaby.attendance.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.attendance.adapter.TeacherAttendancesAdapter;
import com.elneto.mibaby.attendance.bean.TeacherAttendance;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.utils.String2Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师日出勤
 */
public class TeacherDayAttendanceActivity extends BabyActivity implements View.OnClickListener {

    /**
     * Day string built by String2Time.getDate and sent to the API; doInBackground reads it when
     * the task runs, so it must be set before a task is started.
     */
    public String date;
    /**
     * Set to half the screen width by initCursorPos, so the underline spans one of the two tabs.
     */
    public int bmpw = 0;// 横线图片宽度
    /**
     * Starting x of the underline; it is used by the image matrix and by the slide animation.
     */
    public int offset = 0;// 图片移动的偏移量
    /**
     * Last selected page, read by onPageSelected to pick the slide direction.
     */
    public int currIndex = 0;// 当前页卡编号
    /**
     * Page the pager is settling on, set in onPageScrollStateChanged.
     */
    public int currentPage = 0;// 当前页卡编号
    public TextView tv_date_today;
    public TextView tv_log;
    public TextView tv_un_log;
    public ViewPager viewPager;// 页卡内容
    public ListView attendListView;
    public TeacherAttendancesAdapter attendAdapter;
    public ListView attendListView2;
    /**
     * Both lists are cleared and refilled in place by onPostExecute, and the adapters are rebuilt
     * over these same list objects.
     */
    public List<TeacherAttendance> logList = new ArrayList<TeacherAttendance>();
    public List<TeacherAttendance> unLogList = new ArrayList<TeacherAttendance>();
    /**
     * Created in onCreate and moved by upDay, nextDay and the picker; selectedDate mirrors its
     * time after each move.
     */
    public Calendar selectedCalendar;
    public Date selectedDate = new Date();
    public ImageView cursor;// 滑动的横线图片
    public PopupWindow popupWindow;
    public RelativeLayout rlError;
    public RelativeLayout isGetting;
    /**
     * Passed to every reload after the first; only the load in onCreate passes true, so whether
     * later reloads show the is_getting layout depends on this flag.
     */
    public boolean showDialog = false;
    /**
     * Latest started task. onPostExecute compares itself to this field, so a slower older request
     * cannot overwrite the lists after a newer date was chosen.
     */
    public GetAttendList getAttendList;

    /**
     * The picker opens on the current date, not on selectedCalendar, and its max is today at
     * 23:59:59 so future days cannot be picked.
     */
    private void selectDate() {
        Calendar c = Calendar.getInstance();
        MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {
                        // Only year, month and day are set, so selectedCalendar keeps its time of
                        // day.
                        selectedCalendar.set(Calendar.YEAR, year);
                        selectedCalendar.set(Calendar.MONTH, monthOfYear);
                        selectedCalendar.set(Calendar.DATE, dayOfMonth);
                        selectedDate = selectedCalendar.getTime();
                        date = String2Time.getDate(selectedDate);
                        // Comparing formatted day strings decides the label; onClick relies on the
                        // exact text "今日" to block moving past today.
                        if (String2Time.getDate().equals(String2Time.getDate(selectedDate)))
                            tv_date_today.setText("今日");
                        else
                            tv_date_today.setText(String2Time
                                    .dayMonth(selectedDate));
                        // A thread-pool executor lets the new request run alongside an unfinished
                        // older one; the identity check in onPostExecute keeps only this one's
                        // result.
                        getAttendList = new GetAttendList(showDialog);
                        getAttendList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new String[0]);
                    }

                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);
        int month = ca.get(Calendar.MONTH);
        int day = ca.get(Calendar.DAY_OF_MONTH);
        ca.set(year, month, day, 23, 59, 59);
        long selectTime = ca.getTimeInMillis();
        // Calendar months are zero-based, so (2017, 0, 1) is 1 January 2017, the earliest
        // selectable day.
        ca.set(2017, 0, 1, 0, 0, 0);
        long minTime = ca.getTimeInMillis();
        DatePicker dp = datePickerDialog.getDatePicker();
        // setMaxDate and setMinDate exist only from Honeycomb, so older devices get an unbounded
        // picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dp.setMaxDate(selectTime);
            dp.setMinDate(minTime);
        }
        // The negative button is repurposed to reset to the current date and reload instead of
        // only cancelling.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                "返回今天", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        tv_date_today.setText("今日");
                        selectedDate = new Date();
                        selectedCalendar.setTime(selectedDate);
                        date = String2Time.getDate();
                        getAttendList = new GetAttendList(showDialog);
                        getAttendList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        new String[0]);
                        dialog.dismiss();
                    }
                });

        datePickerDialog.show();
    }

    /**
     * Steps selectedCalendar back one day, then relabels and reloads exactly as the picker does.
     */
    private void upDay(){
        selectedCalendar.add(Calendar.DATE, -1);
        selectedDate = selectedCalendar.getTime();
        if (String2Time.getDate().equals(String2Time.getDate(selectedDate)))
            tv_date_today.setText("今日");
        else
            tv_date_today.setText(String2Time.dayMonth(selectedDate));
        date = String2Time.getDate(selectedDate);
        getAttendList = new GetAttendList(showDialog);
        getAttendList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[0]);
    }

    /**
     * Only called from onClick when the label is not "今日". Example: viewing yesterday, one call
     * moves to today and the label becomes "今日", so later next-day taps are ignored.
     */
    private void nextDay(){
        selectedCalendar.add(Calendar.DATE, 1);
        selectedDate = selectedCalendar.getTime();
        date = String2Time.getDate(selectedDate);
        if (String2Time.getDate().equals(String2Time.getDate(selectedDate)))
            tv_date_today.setText("今日");
        else
            tv_date_today.setText(String2Time.dayMonth(selectedDate));
        getAttendList = new GetAttendList(showDialog);
        getAttendList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new String[0]);
    }

    public class MyDatePickerDialog extends DatePickerDialog {

        public MyDatePickerDialog(Context context,
                OnDateSetListener callBack, int year, int monthOfYear,
                int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        /**
         * Empty override replaces DatePickerDialog's own onStop, so none of the superclass stop
         * handling runs when the dialog closes.
         */
        @Override
        public void onStop() {
        }

    }

    /**
     * Must run after setContentView; initView, initViewPager and initPopupWindow all use these
     * views.
     */
    private void findViews() {
        tv_date_today = (TextView) findViewById(R.id.tv_date_today);
        tv_log = (TextView) findViewById(R.id.tv_log);
        tv_un_log = (TextView) findViewById(R.id.tv_un_log);
        cursor = (ImageView) findViewById(R.id.cursor);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        rlError = (RelativeLayout) findViewById(R.id.rlError);
        isGetting = (RelativeLayout) findViewById(R.id.is_getting);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: selectedCalendar and date must exist before any listener or task, and
        // views must be found before the init methods touch them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_day_attendance);
        selectedCalendar = Calendar.getInstance();
        date = String2Time.getDate();
        findViews();
        initView();
        initViewPager();
        initPopupWindow();
        // The first load passes true so the loading layout shows while the initial day is fetched.
        getAttendList = new GetAttendList(true);
        getAttendList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Reuses the class_table_popup layout and relabels its week buttons as previous and next day;
     * their clicks reach this activity's onClick by id.
     */
    private void initPopupWindow() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // 引用pop布局
        View layout = inflater.inflate(R.layout.class_table_popup, null);
        // pop按钮
        TextView tv_select_date = (TextView) layout.findViewById(R.id.select_date);
        tv_select_date.setOnClickListener(this);

        TextView tv_week_up = (TextView) layout.findViewById(R.id.week_up);
        tv_week_up.setOnClickListener(this);
        TextView tv_week_down = (TextView) layout.findViewById(R.id.week_down);
        tv_week_down.setOnClickListener(this);
        
        tv_week_up.setText("前一天");
        tv_week_down.setText("后一天");

        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // 当点击popwindow以外区域时，popwindow消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // A non-null background is set so the popup reacts to outside touches and can be dismissed
        // by them.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // Tapping the date label opens the popup just below it, offset by -10 and 10 pixels; the
        // isShowing check avoids showing it twice.
        tv_date_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!popupWindow.isShowing()) {
                    popupWindow
                            .showAsDropDown(tv_date_today, -10, 10);
                }
            }
        });

    }

    public class AttendPageChangeListener implements
            ViewPager.OnPageChangeListener {
        /**
         * Computed once when the listener is constructed, so initCursorPos must have set bmpw
         * first. Example: a 1080-pixel-wide screen gives bmpw 540 and offset 0, so one = 540, the
         * underline's x under the second tab.
         */
        public int one = offset * 2 + bmpw;
        public int two = one * 2;

        @Override
        public void onPageScrollStateChanged(int state) {

            // State 2 is the settling state; once the pager settles, the tab colours follow the
            // target page and that page's adapter is rebuilt over its list.
            if (state == 2) {
                currentPage = viewPager.getCurrentItem();
                switch (currentPage) {
                case 0:
                    tv_log.setTextColor(getResources().getColor(
                            R.color.attend_blue));
                    tv_un_log.setTextColor(getResources().getColor(
                            R.color.attend_gray));
                    attendAdapter = new TeacherAttendancesAdapter(
                   			TeacherDayAttendanceActivity.this, logList, true);
                    attendListView.setAdapter(attendAdapter);
                    break;
                case 1:
                    tv_log.setTextColor(getResources().getColor(
                            R.color.attend_gray));
                    tv_un_log.setTextColor(getResources().getColor(
                            R.color.attend_blue));
                    attendAdapter = new TeacherAttendancesAdapter(
                			TeacherDayAttendanceActivity.this, unLogList, true);
                    attendListView2.setAdapter(attendAdapter);
                    break;
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            Animation animation = null;

            // Moving to page 0 from page 1 slides the underline from one back to 0; moving to page
            // 1 from page 0 slides it from offset to one.
            switch (position) {
            case 0:
                if (currIndex == 1) {
                    animation = new TranslateAnimation(one, 0, 0, 0);
                }
                break;
            case 1:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, one, 0, 0);
                }
                break;
            }

            // Updated before the animation starts so the next page change knows where the
            // underline now is.
            currIndex = position;
            animation.setFillAfter(true); // true:图片停在动画结束位置
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }
    }

    /**
     * Serves a fixed list of views that were inflated in advance; each page's view is also its key
     * object, which is why isViewFromObject compares by identity.
     */
    public class AttendPagerAdapter extends PagerAdapter {

        public List<View> mListViews;

        public AttendPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position));
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Both pages come from the same attend_item1 layout, each with its own list and no_attend
     * empty view, so an empty day shows that view instead of a blank list.
     */
    private void initViewPager() {
        LayoutInflater mInflater = getLayoutInflater();
        View viewItem1 = mInflater.inflate(R.layout.attend_item1, null);
        attendListView = (ListView) viewItem1
                .findViewById(R.id.attendList);
        ((TextView)viewItem1.findViewById(R.id.tvEmpty)).setText("");
        final View noAttendView1 = viewItem1.findViewById(R.id.no_attend);
        attendListView.setEmptyView(noAttendView1);
        
        View viewItem2 = mInflater.inflate(R.layout.attend_item1, null);
        attendListView2 = (ListView) viewItem2
            .findViewById(R.id.attendList);
        final View noAttendView2 = viewItem2.findViewById(R.id.no_attend);
        ((TextView)viewItem2.findViewById(R.id.tvEmpty)).setText("");
        attendListView2.setEmptyView(noAttendView2);
        
        List<View> views = new ArrayList<View>();
        views.add(viewItem1);
        views.add(viewItem2);
        // Must run before AttendPageChangeListener is constructed, because the listener reads bmpw
        // and offset in its field initialisers.
        initCursorPos();
        viewPager.setAdapter(new AttendPagerAdapter(views));
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new AttendPageChangeListener());
    }

    /**
     * Tapping a tab title switches the pager page through onClick.
     */
    private void initView() {		
		tv_log.setOnClickListener(this);
		tv_un_log.setOnClickListener(this);
	}

    /**
     * Reads the display width, sizes the cursor to half of it and translates its image by offset.
     */
    public void initCursorPos() {
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        bmpw = point.x / 2;
        cursor = (ImageView) findViewById(R.id.cursor);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
        lp.width = bmpw;
        cursor.setLayoutParams(lp);
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);
    }

    /**
     * Closes the screen; the View parameter gives it the signature of a click handler.
     */
    public void back(View view) {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_log:
            viewPager.setCurrentItem(0);
            break;
        case R.id.tv_un_log:
            viewPager.setCurrentItem(1);
            break;
        // Each popup action dismisses the popup before changing the date.
        case R.id.week_up:
            popupWindow.dismiss();
            upDay();
            break;
        case R.id.select_date:
            popupWindow.dismiss();
            selectDate();
            break;
        case R.id.week_down:
            popupWindow.dismiss();
            // The "今日" label check keeps next-day navigation from going past today.
            if(!tv_date_today.getText().toString().equals("今日"))
                nextDay();
            break;
        default:
            break;
        }
        
    }

    /**
     * Fetches the day's attendance off the UI thread and applies it on the UI thread; a null
     * result means the request failed.
     */
    public class GetAttendList extends AsyncTask<String, Object, Result> {
        public boolean showLoading;

        public GetAttendList(boolean showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getTeachersAttendanceDayInfo(getApp(), date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // Drops the result of any task that has been replaced by a newer reload.
            if (this != getAttendList)
                return;
            if (result != null && result.entity != null) {
                // Data is applied only when the code is "20004" and the entity is not an empty
                // string; the cast below throws if the entity is not a JSONObject, and that is
                // caught as an error.
                if ("20004".equals(result.getCode()) && !result.entity.equals("")) {
                    rlError.setVisibility(View.GONE);
                    try {
                        JSONObject json = (JSONObject) result.entity;
                        // Each list and its tab count are replaced only when the key is present;
                        // if a key is missing, that list keeps its previous contents.
                        if (json.has("log_list")) {
                            logList.clear();
                            JSONArray jsonArray = json.getJSONArray("log_list");
                            logList.addAll(TeacherAttendance.parse(jsonArray));
                            // The tab title shows the count, for example three entries give
                            // "出勤(3)".
                            tv_log.setText("出勤("+logList.size()+")");
                        }
                        if (json.has("nolog_list")) {
                            unLogList.clear();
                            JSONArray jsonArray = json.getJSONArray("nolog_list");
                            unLogList.addAll(TeacherAttendance.parse(jsonArray));
                            tv_un_log.setText("缺勤("+unLogList.size()+")");
                        }

                        // Both adapters are rebuilt so both pages show the new day, whichever page
                        // is visible.
                        attendAdapter = new TeacherAttendancesAdapter(
                        			TeacherDayAttendanceActivity.this, logList, true);
                        attendListView.setAdapter(attendAdapter);
                        
                        TeacherAttendancesAdapter unLogAdapter = new TeacherAttendancesAdapter(
                      			TeacherDayAttendanceActivity.this, unLogList, true);
                        attendListView2.setAdapter(unLogAdapter);
                       
                    } catch (Exception e) {
                        // A parse failure shows the error layout and hides the loading layout.
                        rlError.setVisibility(View.VISIBLE);
                        if (isGetting.getVisibility() == View.VISIBLE)
                            isGetting.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                } else {
                    rlError.setVisibility(View.VISIBLE);
                }
            } else {
                rlError.setVisibility(View.VISIBLE);
            }

            // Runs on every path, so the loading layout never stays visible after a task finishes.
            if (isGetting.getVisibility() == View.VISIBLE)
                isGetting.setVisibility(View.GONE);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (showLoading)
                isGetting.setVisibility(View.VISIBLE);
        }

    }

   
    @Override
    public void onDestroy() {
        // Cancelling the latest task means its onPostExecute will not run against views of a
        // destroyed activity.
        if (getAttendList != null) {
            getAttendList.cancel(true);
        }
        super.onDestroy();
    }
}
