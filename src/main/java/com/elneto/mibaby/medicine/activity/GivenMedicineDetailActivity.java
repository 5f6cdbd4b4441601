/*
 * Shows one medicine-giving request loaded from the server by id. A teacher can confirm it with a
 * chosen time and optional photos, or reject it with a reason, and the applicant can revoke it.
 * onCreate reads the "medicineId" extra, binds the views and starts GetMedicineDetailTask. That
 * task's onPostExecute sets the status text, icon and which buttons and panels are visible, based
 * on the bean's state and on whether the user is a teacher. Confirm, revoke and reject each run
 * their own AsyncTask and, on that call's success code, set RESULT_OK with the id. Photos picked
 * for confirmation are kept in both selectedImgs and mDetail.medicineImages, and mDetail is what
 * ConfirmMedicineTask sends.
 */
package com.elneto.mibaby.medicine.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.MiConfiguration;
import com.elneto.mibaby.common.activity.ImageSourceDialogWindow;
import com.elneto.mibaby.common.activity.ShowImage;
import com.elneto.mibaby.common.activity.ShowImage3;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.medicine.bean.MedicineBean;
import com.elneto.mibaby.utils.FileSizeUtil;
import com.elneto.mibaby.utils.FileUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class GivenMedicineDetailActivity extends BabyActivity {
	/**
	 * Id taken from the launching intent; all four server tasks send it.
	 */
	public String medicineId;
	public TextView tvStatus;
	public ImageView ivHead;
	public TextView tvChildName;
	public TextView tvContent;
	public TextView tvGivenTime;
	public TextView tvReplyPerson;
	public TextView tvSureButton;
	public TextView tvPastButton;
	public GridView gvMedicinePhotos;
	public GridView teacherMedicinePhotos;
	/**
	 * Bean parsed from the most recent detail response; each reload replaces it, and the image
	 * click handlers read it.
	 */
	public MedicineBean medicineBean;
	public ImagesGridAdapter imagesGridAdapter;
	public ImagesGridAdapter teacherImagesGridAdapter;
	/**
	 * timeStr, dateStr, time and givenMedicinetime are filled only by the date-then-time pickers;
	 * they stay null until the user picks both.
	 */
	public String timeStr;
	public String dateStr;
	public String time;
	public String givenMedicinetime;
	public TextView tvStatusString;
	public RelativeLayout rlChild;
	public TextView tvRealSureTime;
	public TextView tvRejctButton;
	public ImagesAdapter imagesAdapter;
	/**
	 * Created empty in onCreate; here only its medicineImages list is used, holding the teacher's
	 * photos that are sent with the confirmation.
	 */
	public MedicineBean mDetail;
	/**
	 * Backing list for ImagesAdapter; every add and delete path also changes
	 * mDetail.medicineImages so the two lists stay index-aligned.
	 */
	public ArrayList<ImageInfo> selectedImgs = new ArrayList<ImageInfo>();
	public LinearLayout ll_btn;
	public RelativeLayout rl_postPhoto;
	public TextView tvPhotoTitle;
	public RelativeLayout rlReject;
	public RelativeLayout rlTimePhotoes;
	public TextView tvRejctContent;
	public RelativeLayout rlMedicineRecord;
	public InputMethodManager manager;
	/**
	 * Upper limit on teacher photos; ImagesAdapter shows an add tile only while fewer than this
	 * many are selected.
	 */
	public static final int MAX_PIC_COUNT = 3;
	public ImageSourceDialogWindow mImageSourcePop;

	/**
	 * Empties the list in place and then copies every element of imgs, so adapters that hold this
	 * list object keep seeing the same instance.
	 */
	public void setSelectedImgs(ArrayList<ImageInfo> imgs) {
		selectedImgs.removeAll(selectedImgs);
		selectedImgs.addAll(imgs);
	}

	/**
	 * Appends only to selectedImgs; callers add the same object to mDetail.medicineImages
	 * themselves, as addPicture does.
	 */
	public void addImgs(ImageInfo img) {
		selectedImgs.add(img);
	}

	public ArrayList<ImageInfo> getSelectedImgs() {
		return selectedImgs;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_given_medicine_detail);
		// If the extra is missing, medicineId is null and that null is what every request sends.
		medicineId = getIntent().getStringExtra("medicineId");
		mDetail = new MedicineBean();
		findViews();
		initView();

	}

	private void findViews() {
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		ivHead = (ImageView) findViewById(R.id.ivHead);
		tvChildName = (TextView) findViewById(R.id.tvChildName);
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvGivenTime = (TextView) findViewById(R.id.tvGivenTime);
		tvReplyPerson = (TextView) findViewById(R.id.tvReplyPerson);
		tvSureButton = (TextView) findViewById(R.id.tvSureButton);
		tvPastButton = (TextView) findViewById(R.id.tvPastButton);
		gvMedicinePhotos = (GridView) findViewById(R.id.gvMedicinePhotos);
		teacherMedicinePhotos = (GridView) findViewById(R.id.teacherMedicinePhotos);
		tvStatusString = (TextView) findViewById(R.id.tvStatusString);
		rlChild = (RelativeLayout) findViewById(R.id.rlChild);
		tvRealSureTime = (TextView) findViewById(R.id.tvRealGivenTime);
		tvRejctButton = (TextView) findViewById(R.id.tvRejctButton);
		ll_btn = (LinearLayout) findViewById(R.id.ll_btn);
		rl_postPhoto = (RelativeLayout) findViewById(R.id.rl_postPhoto);
		tvPhotoTitle = (TextView) findViewById(R.id.tvPhotoTitle);
		rlReject = (RelativeLayout) findViewById(R.id.rlReject);
		rlTimePhotoes = (RelativeLayout) findViewById(R.id.rlTimePhotoes);
		tvRejctContent = (TextView) findViewById(R.id.tvRejctContent);
		rlMedicineRecord = (RelativeLayout) findViewById(R.id.rlMedicineRecord);

	}

	private void initView() {
		// The dialog is built once and reused; before each show, its limit is set to the number of
		// free photo slots.
		mImageSourcePop = new ImageSourceDialogWindow(this, MAX_PIC_COUNT, "选择图片");

		tvSureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmMedicine();
			}
		});
		tvPastButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelMedicine();
			}
		});
		tvRejctButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputRejectReason();
			}
		});
		tvRealSureTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePickerDialog();
			}
		});
		// A first guess at visibility; onPostExecute hides or shows this field again once the
		// state is known.
		if (getApp().getUserInfo().isTeacher()) {
			tvRealSureTime.setVisibility(View.VISIBLE);
		} else {
			tvRealSureTime.setVisibility(View.GONE);
		}
		// This grid has two roles. When it holds teacherImagesGridAdapter (state is not waiting),
		// a tap opens the photo viewer. Otherwise it is the picker grid, where the index equal to
		// selectedImgs.size() is the add tile.
		teacherMedicinePhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (teacherImagesGridAdapter != null && parent.getAdapter() == teacherImagesGridAdapter) {
					startImagePagerActivity(position, new ArrayList<ImageInfo>(teacherImagesGridAdapter.mImages));
				} else if (position == selectedImgs.size()) {
					mImageSourcePop.setSelectedImgs(mDetail.medicineImages);
					mImageSourcePop.setMaxPicCount(MAX_PIC_COUNT - selectedImgs.size());
					mImageSourcePop.show();
				} else {
					Intent intent = new Intent(GivenMedicineDetailActivity.this, ShowImage.class);
					intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", selectedImgs);
					intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
					startActivity(intent);
				}
			}
		});

		// Runs on the thread pool, so the load does not wait in the default serial AsyncTask
		// queue.
		new GetMedicineDetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Fetches the detail and redraws the whole screen from it; it is run again after a successful
	 * confirm or reject so the page shows the new state.
	 */
	public class GetMedicineDetailTask extends AsyncTask<String, Object, Result> {
		public GetMedicineDetailTask() {

		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				// Any exception here returns null, and onPostExecute turns null into the net_error
				// toast.
				return ApiClient.getMedicineDetail(getApp(), medicineId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null && result.entity != null) {
				// "20004" is the success code checked for this call; any other code shows the
				// server's message and leaves the views unchanged.
				if (result.getCode().equals("20004")) {

					JSONObject entity;
					try {

						entity = (JSONObject) result.entity;

						medicineBean = MedicineBean.parse(entity);
						// Observed states: 1 waiting, 2 given, 3 expired, 0 revoked, 4 rejected.
						// Any other value skips the switch but still fills the common fields
						// below.
						switch (medicineBean.getState()) {
						case 1:
							tvStatus.setText("等待喂药");
							Drawable drawable1 = getResources().getDrawable(R.drawable.wait_medicine);
							drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
							tvStatus.setCompoundDrawables(drawable1, null, null, null);
							tvStatus.setTextColor(getResources().getColor(R.color.medicine_red));
							// In the waiting state, only teachers get the reject button and the
							// confirm button row; the applicant gets the revoke button and no time
							// field.
							if (getApp().getUserInfo().isTeacher()) {
								tvRejctButton.setVisibility(View.VISIBLE);
							} else {
								tvRejctButton.setVisibility(View.GONE);
							}
							tvStatusString.setVisibility(View.GONE);
							if (getApp().getUserInfo().isTeacher()) {
								ll_btn.setVisibility(View.VISIBLE);
							} else {
								ll_btn.setVisibility(View.GONE);
								tvPastButton.setVisibility(View.VISIBLE);
								tvRealSureTime.setVisibility(View.GONE);
							}

							break;
						case 2:
							tvStatus.setText("已喂药");
							Drawable drawable = getResources().getDrawable(R.drawable.already_medicine);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							tvStatus.setCompoundDrawables(drawable, null, null, null);
							tvStatus.setTextColor(getResources().getColor(R.color.medicine_blue));
							// 更新时间
							tvRealSureTime.setText(StringUtils.medicineTime(medicineBean.getExecuteTime()));
							tvStatusString.setVisibility(View.VISIBLE);
							tvStatusString.setText(medicineBean.getStateString());
							tvRealSureTime.setVisibility(View.VISIBLE);
							// Once the medicine has been given, the time field only shows the
							// execution time and no longer opens the picker.
							tvRealSureTime.setClickable(false);
							ll_btn.setVisibility(View.GONE);
							tvRejctButton.setVisibility(View.GONE);
							break;
						case 3:
						// Expired and revoked share the icon, colour and hidden panels; only the
						// status text differs.
						case 0:
							if (medicineBean.getState() == 0) {
								tvStatus.setText("已撤销");
							} else if (medicineBean.getState() == 3) {
								tvStatus.setText("已过期");
							}

							Drawable drawable3 = getResources().getDrawable(R.drawable.past_medicine);
							drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
							tvStatus.setCompoundDrawables(drawable3, null, null, null);
							tvStatus.setTextColor(getResources().getColor(R.color.medicine_red));
							tvStatusString.setVisibility(View.VISIBLE);
							tvStatusString.setText(medicineBean.getStateString());
							ll_btn.setVisibility(View.GONE);
							rlMedicineRecord.setVisibility(View.GONE);
							tvRejctButton.setVisibility(View.GONE);

							break;
						case 4:
							tvStatus.setText("已拒绝");
							Drawable drawable4 = getResources().getDrawable(R.drawable.dismiss_medicine);
							drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
							tvStatus.setCompoundDrawables(drawable4, null, null, null);
							tvStatus.setTextColor(getResources().getColor(R.color.medicine_red));
							tvStatusString.setVisibility(View.VISIBLE);
							tvStatusString.setText(medicineBean.getStateString());
							// The rejected state shows the reject reason panel and hides the time,
							// photo and button areas.
							tvRejctContent.setText(medicineBean.getRejectReason());
							ll_btn.setVisibility(View.GONE);
							tvRealSureTime.setVisibility(View.GONE);
							rl_postPhoto.setVisibility(View.GONE);
							rlReject.setVisibility(View.VISIBLE);
							rlTimePhotoes.setVisibility(View.GONE);
							tvRejctButton.setVisibility(View.GONE);
							break;

						}

						// The child's name and avatar matter only to teachers; for the applicant
						// the whole child row is hidden.
						if (getApp().getUserInfo().isTeacher()) {
							rlChild.setVisibility(View.VISIBLE);
							tvChildName.setText(medicineBean.getChildName());
							ImageLoader.getInstance().displayImage(medicineBean.getChildHeadImg(), ivHead,
									MibabyApplication.defaultUserOptions);
						} else {
							rlChild.setVisibility(View.GONE);
						}

						tvReplyPerson.setText(medicineBean.getApplyName());
						tvContent.setText(medicineBean.getContent());
						tvGivenTime.setText(StringUtils.medicineTime(medicineBean.getGivenTime()));
						// The applicant's own photos, shown read-only; with an empty list the grid
						// is hidden.
						if (medicineBean.getMedicineImages().size() > 0) {
							gvMedicinePhotos.setVisibility(View.VISIBLE);
							imagesGridAdapter = new ImagesGridAdapter(GivenMedicineDetailActivity.this,
									medicineBean.getMedicineImages());
							gvMedicinePhotos.setAdapter(imagesGridAdapter);

						} else {
							gvMedicinePhotos.setVisibility(View.GONE);
						}

						// Only the waiting state seen by a teacher gets the editable picker grid.
						// Every other case shows the teacher's uploaded photos read-only, or hides
						// the section when there are none.
						if (medicineBean.getState() == 1) {
							if (getApp().getUserInfo().isTeacher()) {
								tvPhotoTitle.setText("喂药照片(可选)");
								rl_postPhoto.setVisibility(View.VISIBLE);
								// ImagesAdapter reads the activity's selectedImgs directly, so
								// nothing is passed in.
								imagesAdapter = new ImagesAdapter(GivenMedicineDetailActivity.this);
								teacherMedicinePhotos.setAdapter(imagesAdapter);
							} else {
								rl_postPhoto.setVisibility(View.GONE);
							}

						} else {

							if (medicineBean.getTeachermedicineImages().size() > 0) {
								tvPhotoTitle.setText("喂药照片");
								rl_postPhoto.setVisibility(View.VISIBLE);
								teacherImagesGridAdapter = new ImagesGridAdapter(GivenMedicineDetailActivity.this,
										medicineBean.getTeachermedicineImages());
								teacherMedicinePhotos.setAdapter(teacherImagesGridAdapter);
							} else {
								rl_postPhoto.setVisibility(View.GONE);
							}

						}

						// Set on every successful load so the listener always reads the current
						// medicineBean.
						gvMedicinePhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								startImagePagerActivity(position, medicineBean.getMedicineImages());
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(GivenMedicineDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(GivenMedicineDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Opens a date dialog whose selection then opens a time dialog. Only after both are picked are
	 * time (sent to the server) and givenMedicinetime (shown and checked by confirmMedicine) set.
	 */
	private void showDatePickerDialog() {
		Calendar timeCalendar = Calendar.getInstance();

		TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Only the minute is zero-padded, so hour 9 and minute 5 give "9:05"; the hour is
				// left unpadded.
				if (minute < 10) {
					timeStr = hourOfDay + ":" + "0" + minute;
				} else {
					timeStr = hourOfDay + ":" + minute;
				}
				// Unpadded date plus time; confirmMedicine later appends ":00" for the seconds.
				time = dateStr + " " + timeStr;
				try {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// SimpleDateFormat reads numeric fields such as single-digit months, days or
					// hours even with the two-letter patterns, so the unpadded strings still
					// parse. A parse failure is only logged and leaves the label unchanged.
					Date date = df.parse(dateStr + " " + timeStr + ":" + "00");
					DateFormat dft = new SimpleDateFormat("M月d日");
					DateFormat dftDate = new SimpleDateFormat("HH:mm");

					// Display form: month and day, the weekday from StringUtils.getWeekDate, then
					// the 24-hour time.
					givenMedicinetime = dft.format(date) + " " + StringUtils.getWeekDate(date) + " "
							+ dftDate.format(date);
					tvRealSureTime.setText(givenMedicinetime);
					// Switches the label from its hint colour to normal text colour once a time is
					// chosen.
					tvRealSureTime.setTextColor(getResources().getColor(R.color.common_text));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}, timeCalendar.get(Calendar.HOUR_OF_DAY), timeCalendar.get(Calendar.MINUTE),
				// 24h制,true :表示24小时制,false：表示12小时制
				true);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		final DatePickerDialog datePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						dateStr = "2018" + "-" + monthOfYear + "-" + dayOfMonth;
						// monthOfYear is 0-based, so the stored month is shifted up by one and not
						// padded; a picked monthOfYear of 2 is stored as "3".
						dateStr = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
						// Chaining here means the time dialog appears only after a date is set;
						// cancelling the date dialog leaves all time fields as they were.
						timePickerDialog.show();
					}
				}, timeCalendar.get(Calendar.YEAR), timeCalendar.get(Calendar.MONTH), // month
																						// is
																						// 0-based.
																						// January
																						// =
																						// 0
				timeCalendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.setCancelable(true);
		DatePicker datePicker = datePickerDialog.getDatePicker();
		// Limits selection to the range returned by StringUtils.getCurrYearFirst and
		// getCurrYearLast.
		datePicker.setMinDate(StringUtils.getCurrYearFirst().getTime());
		datePicker.setMaxDate(StringUtils.getCurrYearLast().getTime());
		try {
			// hide the year spinner so only month and day can be chosen
			Field field = datePicker.getClass().getDeclaredField("mYearSpinner");
			field.setAccessible(true);
			NumberPicker yearSpinner = (NumberPicker) field.get(datePicker);
			yearSpinner.setVisibility(View.GONE);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		datePickerDialog.show();

	}

	/**
	 * Its fields shadow the activity's medicineId and time, so the values captured when the task
	 * was created are the ones sent.
	 */
	public class ConfirmMedicineTask extends AsyncTask<String, Object, Result> {
		public String medicineId;
		public String time;

		public ConfirmMedicineTask(String medicineId, String time) {
			this.medicineId = medicineId;
			this.time = time;
		}

		@Override
		public Result doInBackground(String... params) {

			try {

				// Passes mDetail so the photos picked in the grid go with the confirmation.
				return ApiClient.confirmMedicineTask(getApp(), medicineId, time, mDetail);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null && result.entity != null) {
				// "21004" is the success code checked here. The detail is reloaded so the screen
				// moves to the new state, and the result tells the caller which request changed.
				if (result.getCode().equals("21004")) {
					new GetMedicineDetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					Toast.makeText(GivenMedicineDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("medicineId", medicineId);
					setResult(Activity.RESULT_OK, intent);
				} else {
					Toast.makeText(GivenMedicineDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();

				}

			} else {
				Toast.makeText(GivenMedicineDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Asks for confirmation of the chosen time before sending; without a picked time it stops with
	 * a toast.
	 */
	private void confirmMedicine() {
		if (TextUtils.isEmpty(givenMedicinetime)) {
			Toast.makeText(GivenMedicineDetailActivity.this, "请选择喂药时间", Toast.LENGTH_SHORT).show();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("喂药时间为" + givenMedicinetime + "，是否确认喂药");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Adds seconds to the picked time, so "…9:05" is sent as "…9:05:00".
				new ConfirmMedicineTask(medicineId, time + ":00").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();

	}

	// ---------------------------------撤销-----------------------------------

	public class CancelMedicineTask extends AsyncTask<String, Object, Result> {
		public String medicineId;

		/**
		 * Sends only the id; the server call needs no time or photos.
		 */
		public CancelMedicineTask(String medicineId) {
			this.medicineId = medicineId;
		}

		@Override
		public Result doInBackground(String... params) {

			try {

				return ApiClient.cancelMedicineTask(getApp(), medicineId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null && result.entity != null) {
				// On success the status is updated in place instead of reloaded, and the revoke
				// button is hidden. The server message toast below shows in both branches.
				if (result.getCode().equals("21004")) {
					tvStatus.setText("已撤销");
					Drawable drawable3 = getResources().getDrawable(R.drawable.dismiss_medicine);
					drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
					tvStatus.setCompoundDrawables(drawable3, null, null, null);
					tvStatus.setTextColor(getResources().getColor(R.color.medicine_red));
					tvPastButton.setVisibility(View.GONE);
					tvStatusString.setVisibility(View.VISIBLE);
					tvStatusString.setText("申请人已撤销");
					Intent intent = new Intent();
					intent.putExtra("medicineId", medicineId);
					setResult(Activity.RESULT_OK, intent);

				}
				Toast.makeText(GivenMedicineDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(GivenMedicineDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * A confirm dialog; the request starts only from the positive button.
	 */
	private void cancelMedicine() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否撤销该喂药申请?");

		builder.setPositiveButton("撤销", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				new CancelMedicineTask(medicineId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();

	}

	/**
	 * Opens ShowImage3 at the tapped index over the given list, with the extra "from" set to
	 * "cook".
	 */
	private void startImagePagerActivity(int position, ArrayList<ImageInfo> getAttrs) {
		Intent intent = new Intent(this, ShowImage3.class);
		intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", getAttrs);
		intent.putExtra("from", "cook");
		intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
		startActivity(intent);
	}

	/**
	 * Has the View-parameter signature that android:onClick layout attributes call; it just closes
	 * the screen.
	 */
	public void back(View view) {
		finish();
	}

	/**
	 * Read-only grid over a list of ImageInfo; it keeps the list reference it was given instead of
	 * copying it.
	 */
	public class ImagesGridAdapter extends BaseAdapter {
		public Context mContext;
		public List<ImageInfo> mImages;

		public ImagesGridAdapter(Context context, List<ImageInfo> imageList) {
			mContext = context;
			mImages = imageList;
		}

		public void setImages(ArrayList<ImageInfo> body_img) {
			mImages = body_img;
		}

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the ImageInfo; click handlers index the lists
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public class Holder {
			public ImageView icon;
			public String url;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.list_item_medicine_grid_item_img, null);

				holder = new Holder();
				holder.icon = (ImageView) view.findViewById(R.id.icon);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			String url = mImages.get(position).getUrl();
			// A recycled cell that already shows this URL is not reloaded. A URL failing
			// URLUtil.isValidUrl is not loaded but is still recorded, so it is not checked again
			// for that cell.
			if (holder.url == null || !holder.url.equals(url)) {
				if (URLUtil.isValidUrl(url)) {
					ImageLoader.getInstance().displayImage(url, holder.icon, MibabyApplication.defaultOptions);
				}
				holder.url = url;
			}
			return view;
		}
	}

	/**
	 * Editable grid over selectedImgs with a trailing add tile and a delete badge on each photo.
	 */
	public class ImagesAdapter extends BaseAdapter {
		public Context mContext;

		public ImagesAdapter(Context context) {

			mContext = context;
		}

		@Override
		public int getCount() {
			// Example: 0, 1 or 2 photos give 1, 2 or 3 cells (the last is the add tile); at 3
			// photos the count stays 3 and the add tile disappears.
			int count = selectedImgs.size();
			if (count < MAX_PIC_COUNT) {
				count++;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return selectedImgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class Holder {
			public ImageView imageView;
			public int position;
			public ImageView deleteView;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			View view = convertView;
			if (view == null) {
				holder = new Holder();
				view = LayoutInflater.from(mContext).inflate(R.layout.item_img_beatuy, null);
				holder.imageView = (ImageView) view.findViewById(R.id.imageVeiw);
				holder.deleteView = (ImageView) view.findViewById(R.id.photoDel);
				holder.position = position;
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			holder.position = position;
			// Cell content is set only when position equals the grid's current child count, that
			// is, while the grid is adding this cell; other calls return the view as it was last
			// bound.
			if (parent.getChildCount() == position) {
				if (position < selectedImgs.size()) {
					holder.deleteView.setVisibility(View.VISIBLE);
					// A picked local file is shown from its prefixed local path; otherwise the
					// server thumbnail URL is used.
					if (selectedImgs.get(holder.position).getLocalPath() != null) {
						ImageLoader.getInstance().displayImage(
								selectedImgs.get(holder.position).getPrefixLocalPath(), holder.imageView,
								MibabyApplication.defaultOptions);
					} else {
						ImageLoader.getInstance().displayImage(selectedImgs.get(holder.position).getThumbUrl(),
								holder.imageView, MibabyApplication.defaultOptions);
					}

					// The holder is stored on the badge so the click reads the position the cell
					// holds at click time, not at bind time.
					holder.deleteView.setTag(holder);
					holder.deleteView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							final Holder temp = (Holder) v.getTag();
							new android.app.AlertDialog.Builder(GivenMedicineDetailActivity.this)
									.setMessage(R.string.delete_hint)
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Removes the same index from both lists, which works
											// because every add path keeps them in the same order.
											selectedImgs.remove(temp.position);
											mDetail.medicineImages.remove(temp.position);
											imagesAdapter.notifyDataSetChanged();

										}
									}).setNegativeButton(android.R.string.cancel, null).setCancelable(false).show();

						}

					});
				} else {
					// The slot past the last photo is the add tile, with its delete badge hidden.
					holder.imageView.setImageResource(R.drawable.medicine_pic_add);
					holder.deleteView.setVisibility(View.GONE);
				}
			}
			return view;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == ImageSourceDialogWindow.REQUEST_CODE_CAMERA) {

				// A timestamp file name gives each capture its own copy, so a later photo does not
				// overwrite one already selected.
				String imageName = String.valueOf(System.currentTimeMillis()) + ".jpg";
				try {
					FileUtils.copyFile(MiConfiguration.PHOTO_PATH, MibabyApplication.IMAGE_DIR + imageName);
				} catch (IOException e1) {
					e1.printStackTrace();
					Loger.e("照相后复制文件出错", e1.toString());
				}

				File sPhotoFile = new File(MibabyApplication.IMAGE_DIR + imageName);
				// The photo is added only if the copy produced the file; a failed copy is logged
				// and the grid is left unchanged.
				if (sPhotoFile.exists()) {
					addPicture(MibabyApplication.IMAGE_DIR + imageName);
				}
			} else if (requestCode == ImageSourceDialogWindow.REQUEST_CODE_LOCAL) {
				// The local picker returns its paths under "PHOTOS"; if there is no list, a
				// "feature not available" toast is shown and nothing changes.
				List<String> paths = (List<String>) data.getSerializableExtra("PHOTOS");
				if (paths == null) {
					Toast.makeText(GivenMedicineDetailActivity.this, "未开放此功能", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					for (String path : paths) {
						ImageInfo img = new ImageInfo();
						File file = new File(path);

						// Skips paths that are not regular files and files whose size is reported
						// as zero.
						if (file.isFile()) {
							if (FileSizeUtil.getFileSize(file) != 0) {
								img.setLocalPath(path);
								mDetail.medicineImages.add(img);
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Rebuilds selectedImgs from mDetail.medicineImages so both lists match before the
				// grid redraws.
				setSelectedImgs(mDetail.medicineImages);
				imagesAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Adds one file to both photo lists, unless the limit is reached (with 3 already present it
	 * only toasts) or existTeacherImage reports the path as already present.
	 */
	private void addPicture(String sfileName) {
		if (mDetail.medicineImages.size() >= MAX_PIC_COUNT) {
			Toast.makeText(GivenMedicineDetailActivity.this, R.string.img_size_full, Toast.LENGTH_SHORT).show();
			return;
		} else if (mDetail.existTeacherImage(sfileName)) {
			Toast.makeText(GivenMedicineDetailActivity.this, R.string.img_exists, Toast.LENGTH_SHORT).show();
			return;
		}
		ImageInfo img = new ImageInfo();

		img.setLocalPath(sfileName);
		mDetail.medicineImages.add(img);

		addImgs(img);
		imagesAdapter.notifyDataSetChanged();
	}

	/**
	 * Sends the reject reason; on success the detail is reloaded and RESULT_OK is set, with no
	 * success toast.
	 */
	public class RejectMedicine extends AsyncTask<String, Object, Result> {
		public String medicineId, reason;

		public RejectMedicine(String medicineId, String reason) {
			this.medicineId = medicineId;
			this.reason = reason;
		}

		@Override
		public Result doInBackground(String... params) {

			try {
				return ApiClient.rejectMedicineTask(getApp(), medicineId, reason);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null && result.entity != null) {
				// "41014" is the success code checked for rejection; any other code shows the
				// server's message.
				if (result.getCode().equals("41014")) {
					new GetMedicineDetailTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					Intent intent = new Intent();
					intent.putExtra("medicineId", medicineId);
					setResult(Activity.RESULT_OK, intent);
				} else {
					Toast.makeText(GivenMedicineDetailActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();

				}
			} else {
				Toast.makeText(GivenMedicineDetailActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Shows a custom input dialog for the reject reason and sends it only when the text is
	 * non-blank.
	 */
	private void inputRejectReason() {
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();

		EditText editText = new EditText(this);

		// Giving AlertDialog an EditText view keeps it from blocking the soft keyboard for the
		// window. show() must come before setContentView, because the dialog installs its own
		// content when first shown, and the custom layout then replaces it.
		dialog.setView(editText);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_input_area);

		TextView title = (TextView) window.findViewById(R.id.tvTitle);
		title.setText("填写拒绝原因");

		final EditText content = (EditText) window.findViewById(R.id.etContent);
		window.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so a reason of only spaces is refused and the dialog stays
				// open.
				String tit = content.getText().toString().trim();
				if (TextUtils.isEmpty(tit)) {
					Toast.makeText(GivenMedicineDetailActivity.this, "请填写拒绝原因", Toast.LENGTH_SHORT).show();
					return;
				}
				// The dialog closes as soon as the request is queued; the outcome is reported by
				// RejectMedicine.
				new RejectMedicine(medicineId, tit).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				dialog.dismiss();
			}
		});
		window.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

}
