/*
 * Shows one class's attendance for a date as a list of children sorted by pinyin, grouped under
 * letter headers, with a side letter bar that jumps to each group. onCreate reads the class and
 * date from the intent and starts GetAttendDetailTask. That task fetches and parses the records,
 * sorts them and binds a new AttendDetailAdapter. Tapping a row opens AttendancesActivity for that
 * child. The month picker from changeMonth rewrites date and starts a fresh task. The task, the
 * adapter, the click listener and the side bar all read the shared date and childlist fields.
 */
package com.elneto.mibaby.attendance.activity;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.views.MyDatePickerDialog;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.attendance.bean.Attendances;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.utils.String2Time;
import com.elneto.mibaby.utils.sortlistview.SideBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class AttendDetailActivity extends BabyActivity {

	public TextView titleView;
	public ListView mListView;
	public SideBar sidebar;
	public AttendDetailAdapter adapter;
	/**
	 * Replaced by the parsed list on each successful load, so the adapter and the row click
	 * listener always index the same sorted list.
	 */
	public List<Attendances> childlist = new ArrayList<Attendances>();
	public String date, classId, className;
	public GetAttendDetailTask getAttendDetailTask;
	public Attendances attend;
	/**
	 * Filled by changeMonth to seed the picker; they stay 0 until changeMonth has parsed a date.
	 */
	public int startYear = 0, startMonth = 0, startDay = 0;
	public RelativeLayout is_getting;

	public void back(View view) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attend_detail);
		classId = getIntent().getStringExtra("classId");
		className = getIntent().getStringExtra("className");
		date = getIntent().getStringExtra("date");
		// With no date extra, the screen loads the date from String2Time.getDate().
		if (date == null) {
			date = String2Time.getDate();
		}

		is_getting = (RelativeLayout) findViewById(R.id.is_getting);
		titleView = (TextView) findViewById(R.id.textView1);
		titleView.setText(className + "考勤详情");

		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the adapter position, which matches childlist because the adapter was
				// built on this exact list.
				attend = childlist.get(arg2);
				Intent in = new Intent(AttendDetailActivity.this,
						AttendancesActivity.class);
				in.putExtra("childId", attend.getChildId());
				in.putExtra("childName", attend.getChildName());
				startActivity(in);
			}

		});
		sidebar = (SideBar) findViewById(R.id.sidebar);
		TextView dialog = (TextView) findViewById(R.id.floating_header);
		sidebar.setTextView(dialog);
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 列表尚未加载时不处理
				if (adapter == null) {
					return;
				}
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mListView.setSelection(position);
				}

			}
		});
		getAttendDetailTask = new GetAttendDetailTask();
		// Runs on the thread pool rather than AsyncTask's default serial executor, so it is not
		// queued behind other tasks.
		getAttendDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onDestroy() {
		// After cancel, AsyncTask does not deliver onPostExecute, so the destroyed activity's
		// views are not touched.
		if (getAttendDetailTask != null) {
			getAttendDetailTask.cancel(true);
		}
		super.onDestroy();
	}

	public class GetAttendDetailTask extends
			AsyncTask<String, Object, Result> {
		@Override
		public Result doInBackground(String... params) {
			// Any exception leaves result null; onPostExecute then only hides the loading view.
			Result result = null;
			try {
				result = ApiClient.getAttendDetail(getApp(), date, classId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null) {
				if (result.entity != null) {
					// Only code "20004" leads to parsing; any other code shows the server message,
					// and a null entity shows nothing.
					if (result.getCode().equals("20004")) {
						JSONArray array = (JSONArray) result.entity;
						try {
							childlist = Attendances.parse1(array);
							sort(childlist);
							adapter = new AttendDetailAdapter(
									AttendDetailActivity.this, childlist);
							mListView.setAdapter(adapter);
						} catch (Exception e) {
							// A parse failure still hides the loading view; the check at the end
							// of onPostExecute does the same for every path.
							if (is_getting.getVisibility() == View.VISIBLE) {
								is_getting.setVisibility(View.GONE);
							}
							e.printStackTrace();
						}

					} else {
						Toast.makeText(AttendDetailActivity.this,
								result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
			if (is_getting.getVisibility() == View.VISIBLE) {
				is_getting.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			is_getting.setVisibility(View.VISIBLE);
		}

	}

	// 调用系统对数组进行排序
	private void sort(List<Attendances> list) {
		// Entries whose first pinyin is '#' go last, and the rest are ordered by full pinyin
		// string, so first letters B, #, A sort to A, B, #.
		Collections.sort(list, new Comparator<Attendances>() {
			@Override
			public int compare(Attendances c1, Attendances c2) {
				if (c1.getFirstPinYin() == '#' && c2.getFirstPinYin() == '#') {
					return 0;
				} else if (c1.getFirstPinYin() == '#'
						&& c2.getFirstPinYin() != '#') {
					return 1;
				} else if (c1.getFirstPinYin() != '#'
						&& c2.getFirstPinYin() == '#') {
					return -1;
				} else {
					return c1.getPinYin().compareTo(c2.getPinYin());
				}
			}
		});

	}

	public class AttendDetailAdapter extends BaseAdapter {
		public Context mContext;
		public List<Attendances> mAttendList;

		@Override
		public int getCount() {
			return mAttendList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAttendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public AttendDetailAdapter(Context ctx, List<Attendances> list) {
			this.mContext = ctx;
			this.mAttendList = list;
		}

		/**
		 * Linear scan returning the first index whose first letter matches, or -1; for letters A,
		 * A, C a touch on 'C' returns 2 and 'B' returns -1.
		 */
		public int getPositionForSection(char title_char) {
			for (int i = 0; i < getCount(); i++) {
				if (mAttendList.get(i).getFirstPinYin() == title_char) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.attend_detail_itme, null);
				holder.childImg = (ImageView) convertView
						.findViewById(R.id._child_img);
				holder.childName = (TextView) convertView
						.findViewById(R.id._child_name);
				holder.title = (TextView) convertView.findViewById(R.id._title);
				holder.stateText = (TextView) convertView.findViewById(R.id._state_text);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (mAttendList.get(position).getChildName() != null) { // 处理每项 按照字母分块
				holder.childName.setText(mAttendList.get(position)
						.getChildName());
				// A header shows on the first row and wherever the first letter changes; letters
				// A, A, B show headers at positions 0 and 2. Rows without a name skip this block,
				// so a recycled view keeps its previous header visibility.
				if (position == 0
						|| mAttendList.get(position).getFirstPinYin() != mAttendList
								.get(position - 1).getFirstPinYin()) {
					holder.title.setVisibility(View.VISIBLE);
					char title_char = mAttendList.get(position)
							.getFirstPinYin();
					holder.title.setText(title_char + "");
				} else {
					holder.title.setVisibility(View.GONE);
				}
			} else {
				holder.childName.setText("");
			}
			int logNum = mAttendList.get(position).getLogNum();
			holder.stateText.setText("本月出勤 "+logNum+" 天");
			ImageLoader.getInstance().displayImage(
					mAttendList.get(position).getImgUrl(), holder.childImg,
					MibabyApplication.defaultChildOptions);
			return convertView;
		}

		public class Holder {
			public ImageView childImg;
			public TextView childName;
			public TextView title;
			public TextView stateText;
		}

	}

	public void selectMonthYear(View button) {
		changeMonth();
	}

	private void changeMonth() {
		// If parsing fails, the exception is printed and the start values keep their earlier
		// contents, 0 on first use.
		date = String2Time.getCurrentTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		try {
			Date d = format.parse(date);
			SimpleDateFormat formats = new SimpleDateFormat("yyyy-M-d");
			String[] ds = (formats.format(d)).split("-");
			startYear = Integer.parseInt(ds[0]);
			startMonth = Integer.parseInt(ds[1]);
			startDay = Integer.parseInt(ds[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MyDatePickerDialog dateTimePicker = new MyDatePickerDialog(this, 2,android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
				new MyDatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker datePicker, int year,
							int month, int day) {
						// Here the month is made 1-based with no zero padding, and no reload is
						// started.
						date = year + "-" + (month + 1) + "-" + day;
					}
				}, new MyDatePickerDialog.OnNodaySetListener() {

					@Override
					public void onNodaySet(DatePicker datePicker, int year,
							int month) {
						// The month index is 0-based, so index 2 becomes "03", and startDay 5
						// becomes "05", giving year + "0305". The day always comes from startDay,
						// not from the picker.
						String month1 = (month + 1) < 10 ? ("0" + (month + 1))
								: ((month + 1) + "");
						String startDay1 = startDay < 10 ? ("0" + startDay)
								: ("" + startDay);
						date = year + month1 + startDay1;
						// AsyncTask instances run only once, so each selection creates a new task.
						// The field is reassigned so onDestroy cancels the latest task.
						getAttendDetailTask = new GetAttendDetailTask();
						getAttendDetailTask
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}

				}, startYear, startMonth - 1, startDay, 1, false);
		dateTimePicker.myShow();
	}
}
