/*
 * Shows one child's attendance record for a date and lets the teacher cancel an existing record or
 * submit a new one with a reason, time and optional photo. The launching Intent's extras drive
 * everything: initData copies them into fields, then initViews runs three state methods, each of
 * which changes views only when the "state" extra equals its value (1, 2 or 3). The radio group,
 * the date/time pickers and the photo result update the shared fields reason, date and filePath,
 * which TeacherLogTask reads when submit is tapped. Each task sets AttendancesTeacher.NEED_REFRESH
 * and finishes only on its own result code.
 */
package com.elneto.mibaby.attendance.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.attendance.adapter.ChildLogTimeAdapter;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.common.MiConfiguration;
import com.elneto.mibaby.common.activity.ImageSourceDialogWindow;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.utils.FileSizeUtil;
import com.elneto.mibaby.utils.FileUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.String2Time;
import com.elneto.mibaby.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AttendStateActivity extends BabyActivity implements
		RadioGroup.OnCheckedChangeListener {

	public RadioButton rb1;

	public RadioButton rb2;

	public RadioButton rb3;

	public RadioButton rb4;

	public TextView className;

	public TextView tv_reason;

	public ImageView childImg;

	public TextView childName;

	public ImageView state_img;

	public TextView state_text;

	public TextView btn_attend_in;

	public TextView father_name_tel;

	public TextView mother_name_tel;

	public RelativeLayout rl_reason;
	public LinearLayout reason_detail;
	public Button btn_submit;
	public RadioGroup rg;
	public ListView lvLogTime;

	public TextView checkInTimeTV;

	public ImageView leaveImg;
	public ImageView leaveIV;

	public Bundle bundle = new Bundle();

	public String remark = "请选择原因";
	/**
	 * Default reason, the same text as the first radio option; the "remark" extra replaces it, and
	 * so does onCheckedChanged.
	 */
	public String reason = "家长忘带考勤卡";
	/**
	 * Value sent as the record time: it starts as the "date" extra, daiQianDao appends a time to
	 * it, and the pickers replace it with "dateStr timeStr:00".
	 */
	public String date;

	public ChildLogTimeAdapter adapter;

	public ChildInfo child;
	public String imgUrl;

	public String time;
	public String dateStr;
	public String timeStr;
	public String checkId;
	/**
	 * Stays null until a photo is picked, and is then passed unchanged to ApiClient.teacherLog.
	 */
	public String filePath;
	/**
	 * 1 selects the sign-in texts and the 08:00:00 default; any other value selects the sign-out
	 * texts and the current time.
	 */
	public int clickState;
	public ImageSourceDialogWindow mImageSourcePop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: initData fills bundle and the fields, findViews binds the widgets, and
		// only then can initViews read both.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attend_state_layout);
		initData();
		findViews();
		initViews();
	}

	private void initData() {
		// Replaces the empty Bundle the field starts with, so the Intent must carry extras or
		// every later bundle call fails.
		bundle = getIntent().getExtras();
		date = bundle.getString("date");
		checkId = bundle.getString("checkId");
		clickState = bundle.getInt("clickState");
		// A remark from the caller overrides the default reason, so state 2 shows the recorded
		// reason.
		if(bundle.getString("remark")!=null) {
			reason = bundle.getString("remark");
		}
		if(bundle.getString("oss_url")!=null) {
			imgUrl = bundle.getString("oss_url");
		}
	}

	private void findViews() {
		className = (TextView) findViewById(R.id.textView1);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		childImg = (ImageView) findViewById(R.id.child_img);
		childName = (TextView) findViewById(R.id.child_name);
		state_img = (ImageView) findViewById(R.id.state_img);
		state_text = (TextView) findViewById(R.id.state_text);
		btn_attend_in = (TextView) findViewById(R.id.btn_attend_in);
		rl_reason = (RelativeLayout) findViewById(R.id.rl_reason);
		reason_detail = (LinearLayout) findViewById(R.id.reason_detail);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		rg = (RadioGroup) findViewById(R.id.attend_raidoGroup);
		lvLogTime = (ListView) findViewById(R.id.lvLogTime);
		checkInTimeTV = (TextView) findViewById(R.id.checkInTime);
		leaveImg = (ImageView) findViewById(R.id.leaveImg);
		leaveIV = (ImageView) findViewById(R.id.leaveIV);
	}

	private void initViews() {
		className.setText(getApp().getClassName());
		rg.setOnCheckedChangeListener(this);
		childName.setText(bundle.getString("childName"));
		// All three calls run, and each returns early unless the state matches; daiQianDao must
		// still run once in every state because it appends the default time to date before its own
		// check.
		shuaKa();
		daiQianDao();
		weiShuaKa();
		ImageLoader.getInstance().displayImage(bundle.getString("childImg"),
				childImg, MibabyApplication.defaultChildOptions);

		// Pictures chosen through this popup come back through onActivityResult.
		mImageSourcePop = new ImageSourceDialogWindow(this, 1, "选择图片");
		leaveImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mImageSourcePop.setMaxPicCount(1);
				mImageSourcePop.show();
			}
		});

		checkInTimeTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a state-3 record lets the teacher pick a time; in other states the tap does
				// nothing.
				if (bundle.getInt("state") != 3)
					return;
				showDatePickerDialog();
			}
		});

		btn_attend_in.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new CancelTeacherLogTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new TeacherLogTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			}
		});
	}

	private void showDatePickerDialog() {
		final Calendar c = Calendar.getInstance();
		// Built first but shown only after a date is set, so the time choice always follows the
		// date choice.
		final TimePickerDialog timePickerDialog = new TimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// Only minutes are zero-padded: 9:05 gives "9:05" and 14:30 gives "14:30",
						// while the hour stays unpadded.
						if (minute < 10) {
							timeStr = hourOfDay + ":" + 0 + minute;
						} else {
							timeStr = hourOfDay + ":" + minute;
						}

						// The label shows "dateStr timeStr", and date gets ":00" seconds appended
						// for the server.
						time = dateStr + " " + timeStr;
						date = time + ":00";
						checkInTimeTV.setText(time);
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		final Calendar currentDate = Calendar.getInstance();
		currentDate.setTime(new Date());
		// 先选日期，选定后再弹出时间选择
		DatePickerDialog dialog = new DatePickerDialog(this,
				DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, hence +1; no padding is added, so the ninth
						// day of March gives "-3-9".
						dateStr = year + "-" + (monthOfYear + 1) + "-"
								+ dayOfMonth;

						timePickerDialog.show();

					}
				}, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.setCancelable(true);
		DatePicker datePicker = dialog.getDatePicker();
		// Limits selection to the current year as returned by StringUtils, which is why the year
		// spinner can be hidden.
		datePicker.setMinDate(StringUtils.getCurrYearFirst().getTime());
		datePicker.setMaxDate(StringUtils.getCurrYearLast().getTime());
		Field mYear;
		// 通过反射隐藏年份选择
		try {
			// Reads the platform DatePicker's private "mYearSpinner" field; if it is missing, the
			// caught exception leaves the year spinner visible and the dialog still opens.
			mYear = datePicker.getClass().getDeclaredField("mYearSpinner");
			mYear.setAccessible(true);
			NumberPicker mYearPicker = (NumberPicker) mYear.get(datePicker);
			mYearPicker.setVisibility(View.GONE);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		dialog.show();
	}

	private void shuaKa() {
		// State 1 shows the time read from the "time" extra and the cancel button, and hides the
		// reason form.
		if (bundle.getInt("state") != 1) {
			return;
		}
		rl_reason.setVisibility(View.GONE);
		state_text.setText(bundle.getString("time") + " 已刷卡");
		reason_detail.setVisibility(View.GONE);
		if (clickState == 1) {
			btn_attend_in.setText("取消签到");
		} else {
			btn_attend_in.setText("取消签退");
		}
	}

	private void daiQianDao() {
		// Runs before the state check so every state gets a default time: a "date" extra D becomes
		// "D 08:00:00" for clickState 1, or D plus the current time otherwise, matching the hints
		// shown in weiShuaKa.
		if (clickState == 1) {
			date = date + " " + "08:00:00";
		} else {
			date = date + " " + String2Time.long2StringTime();
		}
		if (bundle.getInt("state") != 2) {
			return;
		}
		// State 2 shows the stored reason read-only; the radio group and submit button are hidden
		// so only cancelling is possible.
		rl_reason.setVisibility(View.VISIBLE);
		rg.setVisibility(View.GONE);
		btn_submit.setVisibility(View.GONE);
		tv_reason.setText(reason);

		state_img.setImageResource(R.drawable.c_log_state);
		state_text.setText(bundle.getString("teacherName") + " 代签");
		checkInTimeTV.setText(bundle.getString("time"));
		if (clickState == 1) {
			btn_attend_in.setText("取消签到");
		} else {
			btn_attend_in.setText("取消签退");
		}

		findViewById(R.id.rl_clickPhoto).setVisibility(View.GONE);
		// The stored photo is loaded only when clickState is 0 and the URL is neither empty nor
		// the literal text "null".
		if (clickState == 0) {
			if (!TextUtils.isEmpty(imgUrl) && !imgUrl.equals("null")) {
				leaveIV.setVisibility(View.VISIBLE);
				RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.default_image)
						.error(R.drawable.default_image);
				Glide.with(this).load(imgUrl).apply(requestOptions).into(leaveIV);
			}
		}
	}

	private void weiShuaKa() {
		// State 3 has no record to cancel, so the cancel button is hidden and the reason form and
		// submit button stay as laid out.
		if (bundle.getInt("state") != 3) {
			return;
		}
		btn_attend_in.setVisibility(View.GONE);
		state_img.setImageResource(R.drawable.un_log_state);
		if (clickState == 1) {
			state_text.setText("未签到");
			checkInTimeTV.setText("请选择 (默认为8:00)");
			findViewById(R.id.rl_clickPhoto).setVisibility(View.INVISIBLE);
		} else {
			state_text.setText("未签退");
			checkInTimeTV.setText("请选择 (默认为当前时间)");
		}
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed picks are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == ImageSourceDialogWindow.REQUEST_CODE_CAMERA) {// 拍照返回

				// The camera always writes to the same PHOTO_PATH, so the shot is copied to a
				// timestamp-named file; if the copy fails, the file check below skips addPicture.
				String photoName = String.valueOf(System.currentTimeMillis())
						+ ".jpg";

				try {
					FileUtils.copyFile(MiConfiguration.PHOTO_PATH,
							MibabyApplication.IMAGE_DIR + photoName);
				} catch (IOException e) {
					e.printStackTrace();
					Loger.e("照相后复制文件出错", e.toString());
				}

				File copy = new File(MibabyApplication.IMAGE_DIR + photoName);
				if (copy.exists()) {
					addPicture(MibabyApplication.IMAGE_DIR + photoName);
				}

			} else if (requestCode == ImageSourceDialogWindow.REQUEST_CODE_LOCAL) {// 是否选择本地相册的图片
				@SuppressWarnings("unchecked")
				List<String> paths = (List<String>) data
						.getSerializableExtra("PHOTOS");
				// Each existing, non-empty file is passed to addPicture in turn; because filePath
				// holds one path, the last one in the list is what gets uploaded.
				if (paths == null)
					return;

				try {
					for (String path : paths) {
						ImageInfo photo = new ImageInfo();
						File file = new File(path);
						if (file.isFile()) {
							long size = FileSizeUtil.getFileSize(file);
							if (size != 0L) {
								photo.setLocalPath(path);
								addPicture(path);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void addPicture(String path) {
		// Only the most recent path is kept for upload, and leaveImg previews it.
		this.filePath = path;
		ImageInfo info = new ImageInfo();
		info.setLocalPath(path);
		Glide.with((AttendStateActivity.this)).load(path)
						.into(leaveImg);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id not matched by a case gets the same text as btn_radio4.
		switch (checkedId) {
		case R.id.btn_radio1:
			reason = "家长忘带考勤卡";
			break;
		case R.id.btn_radio3:
			reason = "卡丢失或损坏(需及时补卡)";
			break;
		case R.id.btn_radio4:
			reason = "其他原因";
			break;

		default:
			reason = "其他原因";
			break;
		}
	}

	/**
	 * Runs on the thread pool and reads the activity's fields at execution time, so the picked
	 * time, reason and photo must be set before submit is tapped.
	 */
	public class TeacherLogTask extends AsyncTask<String, Object, Result> {

		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.teacherLog(getApp(),
						bundle.getString("childId"), reason, date, clickState, filePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception yields null, which onPostExecute reports as a network error.
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null && result.entity != null) {
				// Only code "25001" flags the list for refresh and closes the screen; other codes
				// just show the server message and leave the form open for another try.
				if (result.getCode().equals("25001")) {
					AttendancesTeacher.NEED_REFRESH = true;
					finish();
				}
				Toast.makeText(AttendStateActivity.this, result.getMessage(),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AttendStateActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Cancels the record identified by the "checkId" extra passed in by the caller.
	 */
	public class CancelTeacherLogTask extends AsyncTask<String, Object, Result> {

		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.cancelTeacherLog(getApp(), checkId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null && result.entity != null) {
				// Same handling as TeacherLogTask, but success is code "25004".
				if (result.getCode().equals("25004")) {
					AttendancesTeacher.NEED_REFRESH = true;
					finish();
				}
				Toast.makeText(AttendStateActivity.this, result.getMessage(),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AttendStateActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

}
