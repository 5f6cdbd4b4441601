/*
 * Shows one child's attendance for a month: a calendar with marked days, the month's signed,
 * proxy-signed and unsigned day counts, and a list of the records for the selected day. The today
 * button and the calendar's month-change listener each start a GetMonthAttend task. Its result
 * fills the counters, the calendar marks, attend and attendMap, which is keyed by date string. Day
 * clicks and the today button read attendMap to build a fresh AttendAdapter, so a day's list has
 * data only once its month's task has finished. The date field holds the selected day as a string
 * whose first four characters are the year, the next two the month and the rest the day.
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

public class AttendancesActivity extends BabyActivity{
	public String date = null;//通过日历控件传递过来的日期
	public KCalendar calendar;
	public TextView date_text;
	public TextView detailDate;
	public TextView childNum;
	public TextView teacherNum;
	public TextView unNum;
	public ListViewEx listViewEx;
	public AttendAdapter adapter;
	public GetMonthAttend getAttendTask;
	public Attendances attend;
	public int y;
	public int m;
	/**
	 * Per-day records of the last successfully loaded month, keyed by the logInfo keys from the
	 * server. GetMonthAttend rebuilds it, and it is read whenever a day or today is shown. A date
	 * with no key gives a null list, which AttendAdapter turns into zero rows.
	 */
	public HashMap<String, List<Attendances.AttendInfo>> attendMap=new HashMap<String, List<Attendances.AttendInfo>>();
	public String monthYear="";
	public String childId="";

	/**
	 * Sends the loaded month's counts in the order own sign-ins, proxy sign-ins, missed days, and
	 * AttentCountActivity reads them by index. attend stays null until a month load succeeds, so
	 * before then only a toast is shown.
	 */
	public void attendCount() {
		if(attend!=null){
			int[] attendLog={attend.getLogNum(),attend.getTeacherLogNum(),attend.getNoLogNum()};
			Intent intent=new Intent(this,AttentCountActivity.class);
			intent.putExtra("attendLog", attendLog);
			intent.putExtra("monthYear", monthYear);
			startActivity(intent);
		}else{
			Toast.makeText(AttendancesActivity.this, "暂时无考勤数据", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void back(View v){
		finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendances_layout);
		// The year and month parsing further down and the today check in onPostExecute rely on
		// this year-month-day string layout.
		date = String2Time.getDate();
		ImageView attend_notice=(ImageView)findViewById(R.id.attend_notice);
		ImageView img_statistics=(ImageView)findViewById(R.id.img_statistics);
		String name;
		// Teachers reach this screen for a child passed in the intent and cannot open notices or
		// statistics. For parents childId stays empty and the name comes from the current child.
		if (getApp().getUserInfo().isTeacher()) {
			childId=getIntent().getStringExtra("childId");
			name=getIntent().getStringExtra("childName");
			attend_notice.setVisibility(View.GONE);
			img_statistics.setVisibility(View.GONE);
		} else {
			name=getApp().getCurrentChild().getRealName();
		}
		TextView title=(TextView)findViewById(R.id.textView1);
		title.setText(name+"出勤记录");
		calendar = (KCalendar)findViewById(R.id.calendar);
		ImageView iv_left = (ImageView)findViewById(R.id.iv_left);
		ImageView iv_right = (ImageView)findViewById(R.id.iv_right);
		date_text=(TextView) findViewById(R.id.date_text);
		childNum=(TextView)findViewById(R.id.child_log_num);
		teacherNum=(TextView)findViewById(R.id.teacher_log_num);
		unNum=(TextView)findViewById(R.id.un_log_num);
		detailDate=(TextView)findViewById(R.id.attend_detail_date);
		listViewEx=(ListViewEx)findViewById(R.id.attend_detail_list);
		TextView emptyView=(TextView)findViewById(R.id.emptyView);
		listViewEx.setEmptyView(emptyView);
		
		TextView tv_today=(TextView)findViewById(R.id.tv_today);
		// y and m track the month on screen and are handed to AttendNotice. monthYear is the label
		// handed to the statistics screen.
		monthYear=calendar.getCalendarYear()+"年"+calendar.getCalendarMonth()+"月";
		y = calendar.getCalendarYear();
		m = calendar.getCalendarMonth();
		date_text.setText(calendar.getCalendarYear()+"年"+calendar.getCalendarMonth()+"月");
		detailDate.setText(String2Time.dayMonth()+"  "+String2Time.Weekday());
		getAttendTask=new GetMonthAttend(calendar.getCalendarYear(), calendar.getCalendarMonth());
		// Runs on the thread pool instead of the default serial executor. Earlier tasks are not
		// cancelled, but only the most recently started one clears and refills attendMap.
		getAttendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		img_statistics.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				attendCount();
			}
		});
		attend_notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AttendancesActivity.this,AttendNotice.class);
				intent.putExtra("year", y);
				intent.putExtra("month", m);
				startActivity(intent);
			}
		});
		tv_today.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Jumps back to the current day and reloads its month. The adapter built below
				// reads attendMap before the new task has finished, so it may show the previous
				// month's data for that key. Once the load completes, onPostExecute rebinds
				// today's records because date now equals today.
				calendar.removeAllBgColor();
				calendar.setToday();
				AttendancesActivity.this.date = String2Time.getDate();
				y = calendar.getCalendarYear();
				m = calendar.getCalendarMonth();
				calendar.setCalendarDayBgColor(String2Time.getDate(), R.drawable.calendar_date_focuse);
				date_text.setText(calendar.getCalendarYear()+"年"+calendar.getCalendarMonth()+"月");
				monthYear=calendar.getCalendarYear()+"年"+calendar.getCalendarMonth()+"月";
				detailDate.setText(String2Time.dayMonth()+"  "+String2Time.Weekday());
				getAttendTask=new GetMonthAttend(calendar.getCalendarYear(), calendar.getCalendarMonth());
				getAttendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				adapter=new AttendAdapter(AttendancesActivity.this, attendMap.get(String2Time.getDate()));
				listViewEx.setAdapter(adapter);
			}
		});
		
		//监听当前月份
		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
			// The new task replaces getAttendTask, so any older task still running is ignored when
			// it finishes.
			public void onCalendarDateChanged(int year,int month) {
				y = year;
				m = month;
				date_text.setText(year+"年"+month+"月");
				monthYear=year+"年"+month+"月";
				getAttendTask=new GetMonthAttend(year,month);
				getAttendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		iv_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calendar.lastMonth();

			}
		});
		iv_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				calendar.nextMonth();
			}
		});


		// Opens the calendar on date's year and month. A month part of "03" gives 3, because
		// parseInt drops the leading zero.
		if(date != null){
			int years = Integer.parseInt(date.substring(0, 4));
			int month = Integer.parseInt(date.substring(4, 6));
			date_text.setText(years+"年"+month+"月");
			calendar.showCalendar(years,month);
		}
		//监听所选中的日期
		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
			// date, y and m are updated even when the clicked day belongs to a neighbouring month
			// shown in the grid.
			public void onCalendarClick(int year, int month, String date) {
				int clickedMonth=Integer.parseInt(date.substring(4,6));
				AttendancesActivity.this.date=date;
				y = Integer.parseInt(AttendancesActivity.this.date.substring(0, 4));
				m = Integer.parseInt(AttendancesActivity.this.date.substring(4, 6));
				//点击不同月份上一月下一月
				if(calendar.getCalendarMonth() - clickedMonth ==1 || calendar.getCalendarMonth() - clickedMonth == -11){
					calendar.lastMonth();
				}else if(clickedMonth - calendar.getCalendarMonth() == 1 || clickedMonth - calendar.getCalendarMonth() == -11){
					calendar.nextMonth();
				}else{
					// For a click in the shown month, the old highlight is cleared before this day
					// is marked. The day's records then come from attendMap, and a day with no key
					// gets an empty list and the empty view.
					calendar.removeAllBgColor();
					calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focuse);
					int day = Integer.parseInt(AttendancesActivity.this.date.substring(6));
					detailDate.setText( m+"月 "+day+"日  "+String2Time.weekDay(y, m, day));
					adapter=new AttendAdapter(AttendancesActivity.this, attendMap.get(AttendancesActivity.this.date));
					listViewEx.setAdapter(adapter);
				}

			}
		});
	}
	@Override
	public void onDestroy() {
		// Only the newest task is cancelled. Older tasks already drop their results through the
		// check in onPostExecute.
		if(getAttendTask!=null)
			getAttendTask.cancel(true);
		super.onDestroy();
	}
	
	
	/**
	 * Loads one month's attendance for childId on a background thread. The year and month are
	 * fixed at construction, and params passed to execute are not used.
	 */
	public class GetMonthAttend extends AsyncTask<String,Object,Result>{
		public int year;
		public int month;
		
		public GetMonthAttend(int year,int month) {
			this.year=year;
			this.month=month;
		}

		@Override
		public Result doInBackground(String... params) {
			// Any exception from the request is logged and becomes a null result, which
			// onPostExecute handles like a non-success code.
			try {
				return ApiClient.getMonthAttend(getApp(), childId, year, month);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Drops the result of a task that a later month change has superseded, so a slow
			// earlier response cannot overwrite the month now shown.
			if (getAttendTask != this)
				return;
			// Only code 20004 is handled. For any other code or a null result, the counters,
			// marks, attend and attendMap keep the previous month's values.
			if(result!=null&&result.getCode().equals("20004")){
				try {
					JSONObject o = (JSONObject) result.entity;
					attend=Attendances.parse(o);
					childNum.setText("已签"+attend.getLogNum()+"天");
					teacherNum.setText("代签"+attend.getTeacherLogNum()+"天");
					unNum.setText("未签"+attend.getNoLogNum()+"天");
					// If dayStatus is missing or not an object, the exception skips everything
					// below, including the map rebuild.
					calendar.addMarks((JSONObject)o.get("dayStatus"));
					List<Attendances.AttendInfo> list;
					Iterator<String> it_logInfo = ((JSONObject)o.get("logInfo")).keys();
					// The map is cleared only after dayStatus and the logInfo keys were read
					// without error, so a failure before this point leaves the old map in place.
					attendMap.clear();
					while (it_logInfo.hasNext()) {
						// Each date key is parsed on its own; a bad entry is logged and skipped
						// while the others still load.
						try {
							String key = String.valueOf(it_logInfo.next());
							list=Attendances.AttendInfo.parse((JSONArray)((JSONObject)o.get("logInfo")).get(key));
							attendMap.put(key, list);
							// When the selected day is today, the list is rebound on each loop
							// pass and ends up showing today's records. For any other selected
							// day, the list keeps its current adapter until the user clicks a day.
							if (date.equals(String2Time.getDate())) {
								adapter=new AttendAdapter(AttendancesActivity.this, attendMap.get(String2Time.getDate()));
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
	
	/**
	 * Adapter over its own copy of one day's records, so later changes to attendMap do not reach a
	 * list already on screen.
	 */
	public class AttendAdapter extends BaseAdapter {
		
		public Context mContext;
		public List<Attendances.AttendInfo> attendList=new ArrayList<Attendances.AttendInfo>();
		
		/**
		 * A null list yields zero rows, which lets the list view show its empty view.
		 */
		public AttendAdapter(Context context,List<Attendances.AttendInfo> list) {
			mContext=context;
			attendList.clear();
			if(list!=null)
				attendList.addAll(list);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Row views are inflated once and cached in a Holder on the tag, and recycled rows
			// reuse them. For this reason each status branch sets the remark text and the card
			// layout visibility itself.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.attend_detail_list_itme, null);
				holder.timeText = (TextView) convertView.findViewById(R.id.attend_time);
				holder.stateImage=(ImageView)convertView.findViewById(R.id.img_log_state);
				holder.stateText=(TextView)convertView.findViewById(R.id.text_state);
				holder.userImage=(ImageView)convertView.findViewById(R.id.user_img);
				holder.remarkText=(TextView)convertView.findViewById(R.id.text_remark);
				holder.cardNameText=(TextView)convertView.findViewById(R.id.card_name);
				holder.cardNumText=(TextView)convertView.findViewById(R.id.card_num);
				holder.nameNumLayout=(RelativeLayout)convertView.findViewById(R.id.rl_name_num);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final Attendances.AttendInfo info = attendList.get(position);
			holder.timeText.setText(String2Time.longToString(info.getTime()));
			// Status 1 is a card swipe with card name and number, 2 a proxy sign-in with its
			// optional remark, and 3 a missed swipe. A recycled row whose status is none of these
			// keeps the image and texts of its previous item.
			switch (info.getStatus()) {
			case 1:
				holder.stateImage.setImageResource(R.drawable.c_log_state);
				holder.stateText.setText("刷卡");
				holder.remarkText.setText("");
				holder.cardNameText.setText(info.getCardName());
				holder.cardNumText.setText("卡号:"+info.getCardNum());
				holder.nameNumLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.stateImage.setImageResource(R.drawable.t_log_state);
				holder.stateText.setText("代签");
				if (info.getRemarks()==null||info.getRemarks().equals("")) {
					holder.remarkText.setText("");
				}else {
					holder.remarkText.setText(info.getRemarks());
				}
				holder.nameNumLayout.setVisibility(View.GONE);
				break;
			case 3:
				holder.stateImage.setImageResource(R.drawable.un_log_state);
				holder.stateText.setText("未刷卡");
				holder.remarkText.setText("");
				holder.nameNumLayout.setVisibility(View.GONE);
				break;
			}
			ImageLoader.getInstance().displayImage(info.getImgUrl(), holder.userImage, MibabyApplication.defaultChildOptions);
			// A new listener is set on every bind, so a click uses this row's info rather than the
			// item a recycled view showed first. Rows without an image URL ignore the click.
			holder.userImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String url=info.getImgUrl();
					if (url!=null&&!url.equals("")) {
						Intent intent=new Intent(AttendancesActivity.this,ShowImage4.class);
						intent.putExtra("imgUrl",info.getImgUrl());
						startActivity(intent);
					}
					
				}
			});
			return convertView;
		}
	
		/**
		 * View cache for one list row, stored as that row view's tag.
		 */
		public class Holder {
			public TextView timeText;
			public ImageView stateImage;
			public TextView stateText;
			public ImageView userImage;
			public TextView remarkText;
			public TextView cardNameText;
			public TextView cardNumText;
			public RelativeLayout nameNumLayout;
		}
	}
}
