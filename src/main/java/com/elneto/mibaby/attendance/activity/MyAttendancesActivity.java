/*
 * Shows the logged-in user's attendance for one month on a calendar and lists the records of one
 * chosen day. Each new month request (at start, from the today label, or from the calendar's
 * date-changed listener) builds a GetMonthAttend task and stores it in getAttendTask, and only
 * that latest task may apply its result. An applied result updates the signed and unsigned counts,
 * the calendar marks and attendMap. Day clicks read attendMap to bind a fresh AttendAdapter. The
 * fields date, y and m hold the selected day and are shared by the listeners and the task.
 */
package com.elneto.mibaby.attendance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.attendance.bean.Attendances;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.activity.ShowImage4;
import com.elneto.mibaby.utils.String2Time;
import com.elneto.mibaby.views.KCalendar;
import com.elneto.mibaby.views.ListViewEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAttendancesActivity extends BabyActivity {

	public KCalendar calendar;
	/**
	 * Selected day as the string from String2Time.getDate or a calendar click; the code reads its
	 * first four characters as the year, the next two as the month and the rest as the day.
	 */
	public String date = null;
	public int y;
	public int m;
	public TextView date_text;
	public TextView detailDate;
	public ListViewEx listViewEx;
	public TextView childNum;
	public TextView unNum;
	/**
	 * Most recently started month task; onPostExecute compares itself against this field so that
	 * slower, older requests cannot overwrite a newer month's data.
	 */
	public GetMonthAttend getAttendTask;
	public Attendances attend;
	public AttendAdapter adapter;
	/**
	 * Day records keyed by the keys of the response's logInfo object; day lookups use the date
	 * string, so both must share one format. It holds only the last accepted month.
	 */
	public HashMap<String, List<Attendances.AttendInfo>> attendMap = new HashMap<String, List<Attendances.AttendInfo>>();
	/**
	 * Label such as year + "年" + month + "月", kept in step with the displayed month and passed to
	 * the count screen.
	 */
	public String monthYear = "";

	public void back(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_attendances);

		date = String2Time.getDate();
		TextView textV = (TextView) findViewById(R.id.textView1);
		textV.setText(getApp().getUserInfo().getName() + "出勤记录");
		calendar = (KCalendar) findViewById(R.id.calendar);// 日历控件
		ImageView left = (ImageView) findViewById(R.id.iv_left);
		ImageView right = (ImageView) findViewById(R.id.iv_right);
		date_text = (TextView) findViewById(R.id.date_text);// 显示当前的 年 月
		childNum = (TextView) findViewById(R.id.child_log_num);
		unNum = (TextView) findViewById(R.id.un_log_num);
		detailDate = (TextView) findViewById(R.id.attend_detail_date);
		listViewEx = (ListViewEx) findViewById(R.id.attend_detail_list);
		TextView emptyView = (TextView) findViewById(R.id.emptyView);
		listViewEx.setEmptyView(emptyView);
		TextView todayTextview = (TextView) findViewById(R.id.tv_today);
		// y and m start at the month the calendar first shows and are later replaced by the
		// selected day's year and month.
		monthYear = calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月";
		y = calendar.getCalendarYear();
		m = calendar.getCalendarMonth();
		date_text.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
		detailDate.setText(String2Time.dayMonth() + "  " + String2Time.Weekday());
		getAttendTask = new GetMonthAttend(calendar.getCalendarYear(), calendar.getCalendarMonth());
		// Tasks run on the thread pool, so several months can load at once; the getAttendTask
		// check in onPostExecute keeps only the newest.
		getAttendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		todayTextview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				calendar.removeAllBgColor();
				calendar.setToday();
				date = String2Time.getDate();
				y = calendar.getCalendarYear();
				m = calendar.getCalendarMonth();
				calendar.setCalendarDayBgColor(String2Time.getDate(), R.drawable.calendar_date_focuse);
				date_text.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
				monthYear = calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月";
				detailDate.setText(String2Time.dayMonth() + "  " + String2Time.Weekday());
				getAttendTask = new GetMonthAttend(calendar.getCalendarYear(), calendar.getCalendarMonth());
				getAttendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				// Bound at once from whatever attendMap holds now, before the new task returns;
				// onPostExecute binds today's records again once the data arrives, because date is
				// now today.
				adapter = new AttendAdapter(MyAttendancesActivity.this, attendMap.get(String2Time.getDate()));
				listViewEx.setAdapter(adapter);
			}
		});

		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
			@Override
			public void onCalendarDateChanged(int year, int month) {
				MyAttendancesActivity.this.y = year;
				MyAttendancesActivity.this.m = month;
				date_text.setText(year + "年" + month + "月");
				monthYear = year + "年" + month + "月";
				// Replacing getAttendTask here turns any request still running for the previous
				// month into a stale one.
				getAttendTask = new GetMonthAttend(year, month);
				getAttendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.lastMonth();

			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.nextMonth();

			}
		});

		// The calendar jumps to the month of the selected date; for example, characters 4 to 5
		// reading "03" give month 3.
		if (date != null) {
			int years = Integer.parseInt(date.substring(0, 4));
			int month = Integer.parseInt(date.substring(4, 6));
			date_text.setText(years + "年" + month + "月");
			calendar.showCalendar(years, month);
		}

		// 监听所选中的日期
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

			public void onCalendarClick(int row, int col, String dateFormat) {
				int month = Integer.parseInt(dateFormat.substring(4, 6));
				date = dateFormat;// 最后返回给全局 date
				y = Integer.parseInt(date.substring(0, 4));
				m = Integer.parseInt(date.substring(4, 6));
				// 点击到上个月
				if ((calendar.getCalendarMonth() - month == 1) || (calendar.getCalendarMonth() - month == -11)) {
					calendar.lastMonth();

				}
				// 点击到下个月
				else if (month - calendar.getCalendarMonth() == 1 || month - calendar.getCalendarMonth() == -11) {
					calendar.nextMonth();

				} else

				{
					calendar.removeAllBgColor();
					calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focuse);
					int day = Integer.parseInt(date.substring(6));
					detailDate.setText(m + "月 " + day + "日"
							+ "  " + String2Time.weekDay(y, m, day));
					// attendMap.get returns null for a day without records; AttendAdapter treats
					// null as an empty list, so the list's empty view appears.
					adapter = new AttendAdapter(MyAttendancesActivity.this, attendMap.get(date));
					listViewEx.setAdapter(adapter);
				}

			}

		});

	}

	/**
	 * 考勤统计显示 用户统计某月出勤数据
	 */
	public void attendCount() {

		// attend stays null until a month response with code "20004" has been parsed, so the count
		// screen opens only after data has loaded.
		if (attend != null) {
			// The receiving screen reads this array by index: signed days, teacher-signed days,
			// unsigned days.
			int[] attendLog = { attend.getLogNum(), attend.getTeacherLogNum(), attend.getNoLogNum() };
			Intent count = new Intent(this, AttentCountActivity.class);
			count.putExtra("attendLog", attendLog);
			count.putExtra("monthYear", monthYear);
			startActivity(count);
		} else {
			Toast.makeText(this, "暂时无考勤数据", Toast.LENGTH_SHORT).show();
		}

	}

	// 获取完用户的考勤数据，删除没更新的数据
	public class GetMonthAttend extends AsyncTask<String, Object, Result> {
		public int year;
		public int month;

		/**
		 * The month is fixed when the task is built; a later month change needs a new task.
		 */
		public GetMonthAttend(int year, int month) {
			this.year = year;
			this.month = month;
		}

		@Override
		public Result doInBackground(String... arg0) {
			try {
				// Any exception is logged and null is returned, and onPostExecute then applies
				// nothing, so the previous display stays.
				Result r = ApiClient.getMonthTeacherAttend(getApp(), year, month);
				return r;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Stale result: a newer task has been started since this one, so its data is dropped.
			if (this != getAttendTask) {
				return;
			}
			// Only code "20004" is applied; any other code leaves the counts, marks and list
			// unchanged.
			if (result != null && result.getCode().equals("20004")) {
				try {
					JSONObject json = (JSONObject) result.entity;
					attend = Attendances.parse(json);
					childNum.setText("已签" + attend.getLogNum() + "天");
					unNum.setText("未签" + attend.getNoLogNum() + "天");

					calendar.addMarks((JSONObject) json.get("dayStatus"));
					Iterator<String> iterator = ((JSONObject) json.get("logInfo")).keys();
					// The map is cleared only after dayStatus and logInfo have been read, so a
					// response missing either field throws first and keeps the old map.
					attendMap.clear();
					while (iterator.hasNext()) {
						// Each day is parsed in its own try, so one malformed day is skipped
						// without losing the others.
						try {
							String str = String.valueOf(iterator.next());
							// 获取日期为str时的考勤数据
							List<Attendances.AttendInfo> logs = Attendances.AttendInfo
									.parse((JSONArray) ((JSONObject) json.get("logInfo")).get(str));
							attendMap.put(str, logs);
							// While today is selected, the list is rebound on every pass through
							// the loop, so the last binding sees every day parsed so far.
							if (date.equals(String2Time.getDate())) {
								adapter = new AttendAdapter(MyAttendancesActivity.this, attendMap.get(String2Time
										.getDate()));
								listViewEx.setAdapter(adapter);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	public class AttendAdapter extends BaseAdapter {
		/**
		 * The adapter keeps its own copy of the records, so later changes to the source list do
		 * not change what it shows.
		 */
		public List<Attendances.AttendInfo> attendList = new ArrayList<Attendances.AttendInfo>();
		public Context mContext;

		public AttendAdapter(Context mContext, List<Attendances.AttendInfo> list) {
			this.mContext = mContext;
			attendList.clear();
			if (list != null) {
				attendList.addAll(list);
			}
		}

		@Override
		public int getCount() {
			return attendList.size();
		}

		@Override
		public Object getItem(int position) {

			return attendList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			View view = convertView;
			// Row views are reused: a new view gets a Holder stored as its tag, and a recycled one
			// takes the Holder back from getTag.
			if (convertView == null) {
				holder = new Holder();
				view = LayoutInflater.from(mContext).inflate(R.layout.attend_detail_list_itme, null);
				holder.attendTime = (TextView) view.findViewById(R.id.attend_time);
				holder.stateImage = (ImageView) view.findViewById(R.id.img_log_state);
				holder.stateText = (TextView) view.findViewById(R.id.text_state);
				holder.userImage = (ImageView) view.findViewById(R.id.user_img);
				holder.remarkText = (TextView) view.findViewById(R.id.text_remark);
				holder.cardName = (TextView) view.findViewById(R.id.card_name);
				holder.cardNum = (TextView) view.findViewById(R.id.card_num);
				holder.cardLayout = (RelativeLayout) view.findViewById(R.id.rl_name_num);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}

			final Attendances.AttendInfo atInfo = attendList.get(position);
			holder.attendTime.setText(String2Time.longToString(atInfo.getTime()));
			// Status 1 is a card sign-in that shows the card name and number, 2 is a proxy sign-in
			// that shows any remarks and hides the card row, and 3 is unsigned. Any other value
			// leaves the state image, text and remarks as the reused view last had them.
			switch (atInfo.getStatus()) {
			case 1:
				holder.stateImage.setImageResource(R.drawable.c_log_state);
				holder.stateText.setText("签到");
				holder.remarkText.setText("");
				holder.cardName.setText(atInfo.getCardName());
				holder.cardNum.setText("卡号:" + atInfo.getCardNum());
				holder.cardLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.stateImage.setImageResource(R.drawable.t_log_state);
				holder.stateText.setText("代签");
				if (atInfo.getRemarks() != null && !atInfo.getRemarks().equals("")) {
					holder.remarkText.setText(atInfo.getRemarks());
				} else {
					holder.remarkText.setText("");
				}

				holder.cardLayout.setVisibility(View.GONE);
				break;
			case 3:
				holder.stateImage.setImageResource(R.drawable.un_log_state);
				holder.stateText.setText("未签");
				holder.remarkText.setText("");
				holder.cardLayout.setVisibility(View.GONE);
				break;

			}
			ImageLoader.getInstance().displayImage(atInfo.getImgUrl(), holder.userImage,
					MibabyApplication.defaultChildOptions);
			// The listener is set again on every bind so that a reused view opens the image of its
			// current record. Nothing opens when the URL is null or empty.
			holder.userImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (atInfo.getImgUrl() != null && !atInfo.getImgUrl().equals("")) {
						Intent showImg = new Intent(MyAttendancesActivity.this, ShowImage4.class);
						showImg.putExtra("imgUrl", atInfo.getImgUrl());
						startActivity(showImg);
					}
				}
			});

			return view;
		}

		public class Holder {

			public TextView attendTime;
			public TextView stateText;
			public ImageView stateImage;
			public ImageView userImage;
			public TextView remarkText;
			public TextView cardName;
			public TextView cardNum;
			public RelativeLayout cardLayout;

		}

	}

	@Override
	public void onDestroy() {
		// Only the task held in getAttendTask is cancelled; with cancel(true), AsyncTask calls
		// onCancelled instead of onPostExecute.
		if (getAttendTask != null) {
			getAttendTask.cancel(true);
		}
		super.onDestroy();
	}

}
