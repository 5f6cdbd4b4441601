/*
 * Shows one class's attendance summary for a month from a three-count array passed in by the
 * caller, along with the class id, class name and month label. count is the sum of all three
 * entries. The attended figure is the first two together, shown as a number of people and as a
 * share of count on the ring chart. The detail action opens AttendDetailActivity for the same
 * class and month.
 */
package com.elneto.mibaby.attendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.utils.String2Time;
import com.elneto.mibaby.views.CircleProgressViewTeacher;
import com.elneto.mibaby.views.StatsViewTeacher;

import java.text.NumberFormat;
import java.util.Locale;

public class AttentCountTeacher extends BabyActivity {
	
	public StatsViewTeacher statsView;
	
	public CircleProgressViewTeacher cir;
	
	public TextView titleView;
	public TextView date;
	public TextView day;
	public TextView dateText;
	public int[] attendDay = {};
	public int count;
	public String classId;
	public String className;
	
	public String monthYear = "";

	/**
	 * monthYear is passed under the key date as received, while the labels on this screen show it
	 * through String2String.
	 */
	public void attendDetail(View v) {
		Intent i = new Intent(AttentCountTeacher.this, AttendDetailActivity.class);
		i.putExtra("date", monthYear);
		i.putExtra("classId", classId);
		i.putExtra("className", className);
		startActivity(i);
	}
	
	public void back(View v) {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attend_count_teacher);
		classId=getIntent().getStringExtra("classId");
		className=getIntent().getStringExtra("className");
		attendDay=getIntent().getIntArrayExtra("attendLog");
		monthYear=getIntent().getStringExtra("monthYear");
		count = attendDay[0]+attendDay[1]+attendDay[2];
		titleView=(TextView)findViewById(R.id.textView1);
		dateText=(TextView)findViewById(R.id.dateText);
		titleView.setText(className+"考勤统计");
		cir = (CircleProgressViewTeacher) findViewById(R.id.pie_chart_teacher);
		statsView = (StatsViewTeacher)findViewById(R.id.statsViewTeacher);
		date = (TextView) findViewById(R.id.tv_date);
		day = (TextView) findViewById(R.id.tv_day);
		date.setText(String2Time.String2String(monthYear));
		dateText.setText(String2Time.String2String(monthYear)+"  出勤统计");
		day.setText((attendDay[0]+attendDay[1])+"人");
		NumberFormat format = NumberFormat.getInstance(Locale.US);
		// 保留两位小数
		format.setMaximumFractionDigits(2);
		// For example, counts 25, 3 and 2 give count 30 and 28 / 30 * 100 = 93.33…. The US locale
		// formats this as 93.33 with a dot that Float.valueOf can parse, and the cast below hands
		// 93 to the ring.
		float f = Float.valueOf(format.format((attendDay[0]+attendDay[1]) / (float)count * 100));
		
		cir.setSweepValue((int)f);
		statsView.setAttendDay(attendDay);
		
	}
}
