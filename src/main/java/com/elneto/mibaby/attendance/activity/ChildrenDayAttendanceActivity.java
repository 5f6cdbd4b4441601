/*
 * Shows one day's child attendance as two pages, attended and absent, in a ViewPager with an
 * underline cursor that slides between the two tab labels. onCreate builds the views and starts a
 * GetAttendList fetch for today. The date popup and the date picker change selectedCalendar,
 * selectedDate and date, then each starts a new fetch. The background task reads the shared date
 * field, so it must be set before the task starts. Each new task replaces getAttendList, and a
 * finished task whose result is no longer current throws it away.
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
import com.elneto.mibaby.attendance.adapter.ChildrenAttendancesAdapter;
import com.elneto.mibaby.attendance.bean.ChildAttendance;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.utils.String2Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 考勤
 */
public class ChildrenDayAttendanceActivity extends BabyActivity implements
		View.OnClickListener {

	/**
	 * tv_log and tv_un_log act as the tab labels; onPostExecute rewrites them with the count of
	 * each list.
	 */
	public TextView tv_date_today, tv_log, tv_un_log;

	public ImageView cursor;

	public ViewPager viewPager;

	/**
	 * bmpw is set by initCursorPos to half the screen width. offset stays 0 in this code.
	 * currIndex is the page the cursor was last moved to.
	 */
	public int bmpw = 0, offset = 0, currIndex = 0, currentPage = 0;

	/**
	 * Both lists are cleared and refilled in place by onPostExecute, and the page adapters are
	 * built over these same instances.
	 */
	public List<ChildAttendance> logList = new ArrayList<ChildAttendance>();
	public List<ChildAttendance> unLogList = new ArrayList<ChildAttendance>();
	public ListView attendListView;
	public ListView attendListView2;
	public RelativeLayout rlError, isGetting;

	public PopupWindow popupWindow;
	/**
	 * selectedCalendar is the date that upDay and nextDay step from; selectedDate and the
	 * formatted date string are recomputed from it after each change.
	 */
	public Calendar selectedCalendar;
	public Date selectedDate = new Date();
	public String date;
	public ChildrenAttendancesAdapter attendAdapter;

	/**
	 * Holds the most recently started fetch; onPostExecute compares itself against it to drop
	 * stale results.
	 */
	public GetAttendList getAttendList;
	/**
	 * Passed to every fetch after the first; nothing here sets it, so those fetches do not show
	 * the isGetting overlay.
	 */
	public boolean showDialog = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_children_day_attendance);

		// selectedCalendar and date must exist before the fetch below, because doInBackground
		// reads date.
		selectedCalendar = Calendar.getInstance();
		date = String2Time.getDate();

		findViews();
		initView();
		// The pages must be built before the fetch, since onPostExecute sets adapters on
		// attendListView and attendListView2.
		initViewPager();
		initPopupWindow();
		// Only this first load passes true, so the loading overlay appears on entry only.
		getAttendList = new GetAttendList(true);
		getAttendList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void findViews() {
		tv_date_today = (TextView) findViewById(R.id.tv_date_today);
		tv_log = (TextView) findViewById(R.id.tv_log);
		tv_un_log = (TextView) findViewById(R.id.tv_un_log);

		cursor = (ImageView) findViewById(R.id.cursor);

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		rlError = (RelativeLayout) findViewById(R.id.rlError);
		isGetting = (RelativeLayout) findViewById(R.id.is_getting);
	}

	/**
	 * Builds the popup under the date label, offering previous day, pick a date and next day. It
	 * reuses class_table_popup and relabels its week buttons as days.
	 */
	private void initPopupWindow() {
		View parent = LayoutInflater.from(this).inflate(
				R.layout.class_table_popup, null);
		TextView select_date = (TextView) parent
				.findViewById(R.id.select_date);
		select_date.setOnClickListener(this);
		TextView week_up = (TextView) parent.findViewById(R.id.week_up);
		week_up.setOnClickListener(this);
		TextView week_down = (TextView) parent.findViewById(R.id.week_down);
		week_down.setOnClickListener(this);
		week_up.setText("前一天");
		week_down.setText("后一天");

		popupWindow = new PopupWindow(parent, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// A background drawable is set because PopupWindow needs one for outside touches to
		// dismiss it on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);

		tv_date_today.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!popupWindow.isShowing()) {
					// Drops the popup 10 px left of and 10 px below the date label, and only if it
					// is not already open.
					popupWindow.showAsDropDown(tv_date_today, -10, 10);
				}
			}
		});
	}

	private void initView() {
		tv_log.setOnClickListener(this);
		tv_un_log.setOnClickListener(this);
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {

		LayoutInflater lf = this.getLayoutInflater();
		View ll = lf.inflate(R.layout.attend_item1, null);

		attendListView = (ListView) ll.findViewById(R.id.attendList);
		TextView tvNoEmpty = (TextView) ll.findViewById(R.id.tvEmpty);
		// Both pages use the same layout, so each gets its own empty view and its placeholder text
		// is cleared.
		tvNoEmpty.setText("");
		View no_attend = ll.findViewById(R.id.no_attend);
		attendListView.setEmptyView(no_attend);

		View ll2 = lf.inflate(R.layout.attend_item1, null);

		attendListView2 = (ListView) ll2.findViewById(R.id.attendList);
		View no_attend2 = ll2.findViewById(R.id.no_attend);
		TextView tvNoEmpty2 = (TextView) ll2.findViewById(R.id.tvEmpty);
		tvNoEmpty2.setText("");
		attendListView2.setEmptyView(no_attend2);

		List<View> listViews = new ArrayList<View>();
		listViews.add(ll);
		listViews.add(ll2);

		// This must run before AttendPageChangeListener is constructed, because that listener's
		// field initializers read offset and bmpw once at creation.
		initCursorPos();

		// 给ViewPager设置适配器
		viewPager.setAdapter(new AttendPagerAdapter(listViews));
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(new AttendPageChangeListener());

	}

	/**
	 * ViewPager适配器
	 */
	public class AttendPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		/**
		 * Keeps a fixed list of two page views; instantiateItem returns the view itself as the
		 * key, so isViewFromObject reduces to an identity check.
		 */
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
	 * ViewPager监听器
	 */
	public class AttendPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * one is the distance the cursor moves between tabs. For example, with a 1080 px wide
		 * screen, bmpw is 540 and offset is 0, so one is 540 and two is 1080.
		 */
		public int one = offset * 2 + bmpw;
		public int two = one * 2;

		@Override
		public void onPageScrollStateChanged(int state) {
			// State 2 is ViewPager.SCROLL_STATE_SETTLING. As the pager settles, this recolors the
			// tabs and rebuilds the adapter of the target page from its list.
			if (state == 2) {
				currentPage = viewPager.getCurrentItem();
				switch (currentPage) {
				case 0:
					tv_log.setTextColor(getResources().getColor(
							R.color.attend_blue));
					tv_un_log.setTextColor(getResources().getColor(
							R.color.attend_gray));

					attendAdapter = new ChildrenAttendancesAdapter(
							ChildrenDayAttendanceActivity.this, logList);
					attendListView.setAdapter(attendAdapter);
					break;
				case 1:

					tv_log.setTextColor(getResources().getColor(
							R.color.attend_gray));
					tv_un_log.setTextColor(getResources().getColor(
							R.color.attend_blue));
					attendAdapter = new ChildrenAttendancesAdapter(
							ChildrenDayAttendanceActivity.this, unLogList);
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
			// Builds a horizontal slide for the cursor, with no vertical movement. Going from page
			// 0 to page 1 with bmpw 540 moves it from 0 to 540 px; going back moves it from 540 to
			// 0.
			Animation animation = null;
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
			// currIndex is updated here so the next selection knows which direction the cursor
			// came from.
			currIndex = position;
			// setFillAfter keeps the cursor at the end of the slide instead of snapping back when
			// the 300 ms animation finishes.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	/**
	 * 初始化下划线
	 */
	public void initCursorPos() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Point localPoint = new Point();
		wm.getDefaultDisplay().getSize(localPoint);
		// Two tabs share the width, so the cursor is half the display width, for example 540 px on
		// a 1080 px screen.
		bmpw = localPoint.x / 2;

		cursor = (ImageView) findViewById(R.id.cursor);
		RelativeLayout.LayoutParams attend_cursor_lp = (RelativeLayout.LayoutParams) cursor
				.getLayoutParams();
		attend_cursor_lp.width = bmpw;
		cursor.setLayoutParams(attend_cursor_lp);
		// 让下划线初始位置为0
		Matrix matrix = new Matrix();
		// Translating the image matrix by offset, which is 0 here, places the underline under the
		// first tab.
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}

	public void back(View v) {
		this.finish();
	}

	/**
	 * 头部按钮点击事件
	 */
	@Override
	public void onClick(View v) {

		// Tab clicks switch pages, and the page listener then moves the cursor. Each popup button
		// dismisses the popup before acting.
		switch (v.getId()) {

		case R.id.tv_log:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_un_log:
			viewPager.setCurrentItem(1);
			break;

		case R.id.week_down:
			popupWindow.dismiss();
			// Next day is ignored while the label reads 今日, so the view never moves past today.
			if (!tv_date_today.getText().toString().equals("今日")) {
				nextDay();
			}
			break;
		case R.id.week_up:
			popupWindow.dismiss();
			upDay();
			break;
		case R.id.select_date:
			popupWindow.dismiss();
			selectDate();
			break;
		}

	}

	/**
	 * Opens a date picker that starts on the current date rather than on the selected one. Picking
	 * a date updates all three date fields and the label, then starts a new fetch.
	 */
	private void selectDate() {
		Calendar c = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new MyDatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year,
										  int month, int day) {
						selectedCalendar.set(Calendar.YEAR, year);
						selectedCalendar.set(Calendar.MONTH, month);
						selectedCalendar.set(Calendar.DAY_OF_MONTH, day);
						selectedDate = selectedCalendar.getTime();
						date = String2Time.getDate(selectedDate);
						if (String2Time.getDate().equals(
								String2Time.getDate(selectedDate))) {
							tv_date_today.setText("今日");
						} else {
							tv_date_today.setText(String2Time
									.dayMonth(selectedDate));
						}
						getAttendList = new GetAttendList(showDialog);
						getAttendList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		Calendar maxCalendar = Calendar.getInstance();
		// The upper bound is 23:59:59 today, so today itself can still be picked.
		maxCalendar
				.set(maxCalendar.get(Calendar.YEAR), maxCalendar.get(Calendar.MONTH),
						maxCalendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		long maxTime = maxCalendar.getTimeInMillis();

		Calendar minCalendar = Calendar.getInstance();
		minCalendar.set(2017, 0, 1, 0, 0, 0);
		long minTime = minCalendar.getTimeInMillis();

		DatePicker datePicker = datePickerDialog.getDatePicker();

		// setMaxDate and setMinDate only exist from API level 11.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			datePicker.setMaxDate(maxTime);
			datePicker.setMinDate(minTime);
		}

		// Replaces the negative button with one that resets the selection to now, labels it 今日 and
		// fetches today's lists.
		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "返回今天",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_date_today.setText("今日");
						selectedCalendar = Calendar.getInstance();
						selectedDate = new Date();
						date = String2Time.getDate();
						getAttendList = new GetAttendList(showDialog);
						getAttendList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						dialog.dismiss();
					}

				});
		datePickerDialog.show();
	}

	// 空实现 onStop，不调用父类的 onStop
	public class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context, OnDateSetListener callBack,
								  int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		/**
		 * With an empty body, none of DatePickerDialog's own onStop behaviour runs when the dialog
		 * stops.
		 */
		@Override
		public void onStop() {
		}
	}

	private void nextDay() {
		// Calendar.add carries over month and year boundaries; for example, the 31st of January
		// plus one day gives the 1st of February.
		selectedCalendar.add(Calendar.DAY_OF_MONTH, 1);// 加一天
		selectedDate = selectedCalendar.getTime();
		date = String2Time.getDate(selectedDate);
		if (String2Time.getDate().equals(String2Time.getDate(selectedDate))) {
			tv_date_today.setText("今日");
		} else {
			tv_date_today.setText(String2Time.dayMonth(selectedDate));
		}
		getAttendList = new GetAttendList(showDialog);
		getAttendList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void upDay() {
		// Unlike the date picker, stepping back here has no lower bound.
		selectedCalendar.add(Calendar.DAY_OF_MONTH, -1);// 减一天
		selectedDate = selectedCalendar.getTime();
		if (String2Time.getDate().equals(String2Time.getDate(selectedDate))) {
			tv_date_today.setText("今日");
		} else {
			tv_date_today.setText(String2Time.dayMonth(selectedDate));
		}
		date = String2Time.getDate(selectedDate);
		getAttendList = new GetAttendList(showDialog);
		getAttendList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// 获取当日出勤、缺勤列表
	public class GetAttendList extends AsyncTask<String, Object, Result> {

		public boolean showDialog;

		public GetAttendList(boolean showDialog) {
			this.showDialog = showDialog;
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.getChildrenAttendanceDayInfo(getApp(), date);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

		@Override
		public void onPostExecute(Result result) {
			// A later fetch has replaced this one, so its possibly older date's result is dropped
			// and the overlay is left to the current task.
			if (getAttendList != this) {
				return;
			}
			if (result != null && result.entity != null) {
				// The call counts as a success only for code 20004 with a non-empty entity. The
				// entity is then cast to JSONObject, and a failed cast is caught below.
				if ("20004".equals(result.getCode())
						&& !result.entity.equals("")) {
					rlError.setVisibility(View.GONE);
					try {
						JSONObject obj = (JSONObject) result.entity;
						// Each list is replaced only when its key is present; otherwise it keeps
						// the previous contents and label.
						if (obj.has("log_list")) {
							logList.clear();
							logList.addAll(ChildAttendance.parse(obj
									.getJSONArray("log_list")));
							tv_log.setText("出勤(" + logList.size() + ")");
						}

						if (obj.has("nolog_list")) {
							unLogList.clear();
							unLogList.addAll(ChildAttendance.parse(obj
									.getJSONArray("nolog_list")));
							tv_un_log.setText("缺勤(" + unLogList.size() + ")");
						}

						// Both pages get fresh adapters over the updated lists so that each page
						// shows the new counts immediately.
						attendAdapter = new ChildrenAttendancesAdapter(
								ChildrenDayAttendanceActivity.this, logList);
						attendListView.setAdapter(attendAdapter);

						ChildrenAttendancesAdapter attendAdapter2 = new ChildrenAttendancesAdapter(
								ChildrenDayAttendanceActivity.this, unLogList);
						attendListView2.setAdapter(attendAdapter2);
					} catch (Exception e) {
						rlError.setVisibility(View.VISIBLE);
						if (isGetting.getVisibility() == View.VISIBLE) {
							isGetting.setVisibility(View.GONE);
						}
						e.printStackTrace();
					}
				} else {
					rlError.setVisibility(View.VISIBLE);
				}

			} else {
				rlError.setVisibility(View.VISIBLE);
			}

			// The loading overlay is hidden whatever the outcome, including the error branches
			// above.
			if (isGetting.getVisibility() == View.VISIBLE) {
				isGetting.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (showDialog) {
				isGetting.setVisibility(View.VISIBLE);
			}
		}
	}


	@Override
	public void onDestroy() {
		// cancel(true) may interrupt the request thread; a cancelled AsyncTask does not reach
		// onPostExecute, so no view is touched after destruction.
		if (null != getAttendList) {
			getAttendList.cancel(true);
		}
		super.onDestroy();
	}
}
