/*
 * Shows one month's attendance summary for the current child from the counts AttendancesActivity
 * passes in: index 0 is own sign-ins, 1 proxy sign-ins and 2 missed days. The attended total is
 * the sum of the first two, and the ring chart shows it as a share of a fixed 30-day month.
 */
package com.elneto.mibaby.attendance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.views.CircleProgressView;
import com.elneto.mibaby.views.StatsView;

import java.text.NumberFormat;
import java.util.Locale;

public class AttentCountActivity extends BabyActivity {
	
	public StatsView statsView;
	
	public CircleProgressView cir;
	
	public TextView titleView;
	public TextView date;
	public TextView day;
	public TextView date_tv;
	public int[] attendCount = {};
	
	public String monthYear="";

	public void back(View v) {
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attend_count);
		attendCount=getIntent().getIntArrayExtra("attendLog");
		monthYear=getIntent().getStringExtra("monthYear");
		titleView=(TextView)findViewById(R.id.textView1);
		titleView.setText(getApp().getCurrentChild().getRealName()+"出勤统计");
		cir = (CircleProgressView) findViewById(R.id.pie_chart);
		statsView = (StatsView)findViewById(R.id.statsView);
		date = (TextView) findViewById(R.id.tv_date);
		day = (TextView) findViewById(R.id.tv_day);
		date_tv = (TextView) findViewById(R.id.date_tv);
		date.setText(monthYear);
		date_tv.setText(monthYear+"  出勤统计");
		day.setText((attendCount[0]+attendCount[1])+"天");
		NumberFormat format = NumberFormat.getInstance(Locale.US);
		// 保留两位小数
		format.setMaximumFractionDigits(2);
		// The US locale keeps a dot as the decimal separator, so Float.valueOf can parse the
		// formatted text. For example, 20 + 0 days gives 66.666…, formatted as 66.67, and the cast
		// below hands 66 to the ring.
		float f = Float.valueOf(format.format((attendCount[0]+attendCount[1]) / (float)30 * 100));
		
		cir.setSweepValue((int)f);
		statsView.setAttendDay(attendCount);
	}
}
