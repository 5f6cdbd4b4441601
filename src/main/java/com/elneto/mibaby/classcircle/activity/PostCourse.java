/*
 * Activity for composing a course post: text of up to 80 characters with emoji, up to nine photos,
 * and either one day or a whole week picked on a KCalendar2, all gathered into a ClassTable and
 * handed to SyncManager.post on a background thread. Photos live in two lists kept in the same
 * order: mDetail.courseImages, which is uploaded, and selectedImgs, which feeds the grid adapter.
 * The fields y, m, d and allWeek drive both the tvMtime label and the date string sent with the
 * upload. onSaveInstanceState writes these fields and onCreate reads the same keys back.
 */
package com.elneto.mibaby.classcircle.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.bean.ClassTable;
import com.elneto.mibaby.common.MiConfiguration;
import com.elneto.mibaby.common.activity.ImageSourceDialogWindow;
import com.elneto.mibaby.common.activity.ShowImage;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.utils.FileSizeUtil;
import com.elneto.mibaby.utils.FileUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.String2Time;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.views.KCalendar2;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 上传课程
 */
public class PostCourse extends BabyActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Upload payload; its courseImages list must stay index-aligned with selectedImgs because
	 * long-press deletion removes the same position from both.
	 */
	public ClassTable mDetail;
	public EditText mEditTextContent;
	public InputMethodManager manager;

	public View more;
	public LinearLayout emojiIconContainer;
	public View ll_container;
	public ViewPager expressionViewpager;
	public ImageView iv_emoticons_normal;
	public GridView mGvGrowImgs;
	public ImagesAdapter mImgAdapter;
	public RelativeLayout retract;

	public TextView cookContent;
	public TextView publishButton;
	public RelativeLayout mTime;
	public TextView tvMtime;
	public LinearLayout llCheckTime;
	public CheckBox cbAllWeek;
	public KCalendar2 calendar;
	public ImageView iv_left;
	public ImageView iv_right;
	public TextView date_text;
	public TextView tvToday;

	public ScrollView scrollView;

	public RelativeLayout rlAllWeek;
	public ImageSourceDialogWindow mImageSourcePop;
	public SyncManager sm;
	/**
	 * Not referenced by any method of this class.
	 */
	public List<String> reslist;

	/**
	 * Grid and picker limit; addPicture enforces the same limit with a literal 9.
	 */
	public static final int MAX_PIC_COUNT = 9;
	public ArrayList<ImageInfo> selectedImgs = new ArrayList<ImageInfo>();
	public ArrayList<String> selectDate = new ArrayList<String>();
	/**
	 * Digits of the last clicked calendar day; substrings 0-4, 4-6 and 6 onward are read as year,
	 * month and day. It is set only by calendar clicks and is not saved with the instance state.
	 */
	public String date = null;
	/**
	 * y, m and d hold the selected day, with m counted from 1 (it is compared with Calendar.MONTH
	 * + 1); y stays 0 until initView or restored state fills it.
	 */
	public int y;
	public int m;
	public int d;
	/**
	 * Selection mode: 1 means a single day with the checkbox unchecked, 0 means the whole week
	 * with the checkbox checked; it is sent with the upload through setWeek.
	 */
	public int allWeek = 1;

	public AlertDialog alert = null;
	public AlertDialog.Builder builder = null;

	/**
	 * Grid adapter over selectedImgs that appends an "add" tile after the photos while fewer than
	 * MAX_PIC_COUNT are chosen.
	 */
	public class ImagesAdapter extends BaseAdapter {
		public Context mContext;

		public ImagesAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			int size = selectedImgs.size();
			// One extra cell for the add tile until the limit is reached: 3 photos give 4 cells,
			// the last being the add tile; 9 photos give 9 cells and no add tile.
			return size < MAX_PIC_COUNT ? size + 1 : MAX_PIC_COUNT;
		}

		public Object getItem(int position) {
			// Returns the position itself; callers work with indexes into selectedImgs, not with
			// item objects.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public class Holder {
			public ImageView imageView;
			public int position;
		}

		/**
		 * Builds square ImageView cells and, only when the cell is being appended as the parent's
		 * next child, shows either the photo or the pic_add drawable for the trailing slot.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				ImageView imageView = new ImageView(mContext);
				convertView = imageView;
				DisplayMetrics dm = new DisplayMetrics();
				PostCourse.this.getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				// 75 dp converted to pixels, so a density of 2.0 gives 150-pixel cells.
				int size = (int) (75 * dm.density);
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(2, 2, 2, 2);
				holder = new Holder();
				holder.imageView = imageView;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.position = position;
			// The image is bound only when position equals the parent's current child count; for
			// any other call the cell keeps whatever image it already holds.
			if (parent.getChildCount() == position) {

				if (position < selectedImgs.size()) {
					ImageLoader.getInstance().displayImage(selectedImgs
							.get(holder.position).getPrefixLocalPath(),
							holder.imageView, MibabyApplication.defaultOptions);
				} else {
					holder.imageView.setImageResource(R.drawable.pic_add);
				}
			}
			return convertView;
		}

	}

	private void findViews() {
		cookContent = (TextView) findViewById(R.id.text_counter_cook_contain); // 字数显示
		publishButton = (TextView) findViewById(R.id.tvName);// 发布按钮
		mEditTextContent = (EditText) findViewById(R.id.edNote); // 编辑框
		emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);// 表情
		more = findViewById(R.id.more);
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);// 表情按钮
		mGvGrowImgs = (GridView) findViewById(R.id.gvGrowPhotos); // 图片
		ll_container = findViewById(R.id.ll_container);
		mTime = (RelativeLayout) findViewById(R.id.m_time); // 选择日历
		tvMtime = (TextView) findViewById(R.id.tvMtime);// 日历显示时间
		llCheckTime = (LinearLayout) findViewById(R.id.llCheckTime);
		retract = (RelativeLayout) findViewById(R.id.retract);// 收回
		cbAllWeek = (CheckBox) findViewById(R.id.cbAllWeek); // 全周日期按钮
		calendar = (KCalendar2) findViewById(R.id.calendar); // 日历
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		date_text = (TextView) findViewById(R.id.date_text);
		tvToday = (TextView) findViewById(R.id.tvToday);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		rlAllWeek = (RelativeLayout) findViewById(R.id.rlAllWeek);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_course);
		findViews();
		// 界面恢复
		if (savedInstanceState != null) {
			mDetail = savedInstanceState.getParcelable("mDetail");
			selectedImgs.clear();
			// selectedImgs is cleared first so the restored list replaces any previous contents
			// instead of being appended to them.
			selectedImgs.addAll(savedInstanceState
					.<ImageInfo>getParcelableArrayList("selectedImgs"));
			allWeek = savedInstanceState.getInt("allWeek");
			y = savedInstanceState.getInt("y");
			m = savedInstanceState.getInt("m");
			d = savedInstanceState.getInt("d");
			tvMtime.setText(savedInstanceState.getString("time"));
		} else {
			mDetail = new ClassTable();
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");

			String weekText = "";
			// The switch assumes Calendar-style numbering where 1 is Sunday and 7 is Saturday; any
			// other value leaves the weekday text empty.
			int week = String2Time.dayOfWeek();
			switch (week) {
			case 1:
				weekText += "周天";
				break;
			case 2:
				weekText += "周一";
				break;
			case 3:
				weekText += "周二";
				break;
			case 4:
				weekText += "周三";
				break;
			case 5:
				weekText += "周四";
				break;
			case 6:
				weekText += "周五";
				break;
			case 7:
				weekText += "周六";
				break;
			}

			// Default label for a fresh screen: today's weekday followed by month/day in MM/dd
			// form.
			tvMtime.setText(weekText + "(" + sdf.format(date) + ")");

		}

		sm = SyncManager.getInstance();
		mImageSourcePop = new ImageSourceDialogWindow(this, MAX_PIC_COUNT,
				"选择图片");
		manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		initView();
		setupView();

		// Restores the text one second later, using reflection to call the static
		// SmileUtils.getSmiledText (null target), so emoji codes become images again; any failure
		// is caught and only printed.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					if (savedInstanceState != null) {
						String content = savedInstanceState
								.getString("content");
						Method method = Class
								.forName(
										"com.elneto.mibaby.utils.SmileUtils")
								.getMethod("getSmiledText", Context.class,
										CharSequence.class);
						mEditTextContent.setText("");
						mEditTextContent.append((Spannable) method.invoke(
								null, PostCourse.this, content));
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}

	private void setupView() {
		iv_emoticons_normal.setOnClickListener(this);
		manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));// 界面隐藏问题
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		calendar.setToday();
		// y is 0 only when nothing was restored, so a fresh screen starts on the calendar's
		// current year and month and today's day of month.
		if (y == 0) {
			y = calendar.getCalendarYear();
			m = calendar.getCalendarMonth();
			d = String2Time.dayOfMonth();
		}
		date_text.setText(calendar.getCalendarYear() + "年"
				+ calendar.getCalendarMonth() + "月");
		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				calendar.lastMonth();

			}
		});

		iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				calendar.nextMonth();
			}
		});

		// Re-shows the month of a previously clicked day, read from the first six digits of date.
		if (date != null) {
			int years = Integer.parseInt(date.substring(0, 4));
			int month = Integer.parseInt(date.substring(4, 6));
			date_text.setText(years + "年" + month + "月");
			calendar.showCalendar(years, month);
		}

		// 监听所选中的日期
		calendar.setOnCalendarDateChangedListener(new KCalendar2.OnCalendarDateChangedListener() {

			@Override
			public void onCalendarDateChanged(int year, int month) {
				date_text.setText(year + "年" + month + "月");
			}
		});

		/*
		 * 日历
		 */
		calendar.setOnCalendarClickListener(new KCalendar2.OnCalendarClickListener() {

			public void onCalendarClick(int year, int month, String dateDetail) {

				// Month of the clicked cell. A cell from the adjacent month only moves the
				// calendar: shown month 1 and clicked month 12 gives 1 - 12 = -11, so lastMonth
				// runs and nothing is selected.
				int i = Integer.parseInt(dateDetail.substring(4, 6));
				date = dateDetail;
				if (calendar.getCalendarMonth() - i == 1 || calendar.getCalendarMonth() - i == -11) {
					calendar.lastMonth();
				} else if (i - calendar.getCalendarMonth() == 1 || i - calendar.getCalendarMonth() == -11) {
					calendar.nextMonth();
				} else {
					// A click inside the shown month selects the day: the background highlight is
					// reset to this cell, and y, m and d are parsed from the clicked digits.
					calendar.removeAllBgColor();
					calendar.setCalendarDayBgColor(dateDetail,
							R.drawable.cook_calendar_choose);
					y = Integer.parseInt(date.substring(0, 4));
					m = Integer.parseInt(date.substring(4, 6));
					d = Integer.parseInt(date.substring(6));

					Calendar cla = Calendar.getInstance();
					cla.setTime(new Date());
					// The "today" marker shows only when the chosen day equals the current date
					// and single-day mode is active.
					if (y == cla.get(Calendar.YEAR)
							&& m == (cla.get(Calendar.MONTH) + 1)
							&& d == cla.get(Calendar.DAY_OF_MONTH)
							&& allWeek == 1) {
						tvToday.setVisibility(View.VISIBLE);
					} else {
						tvToday.setVisibility(View.GONE);
					}

					Calendar start = Calendar.getInstance();
					Calendar end = Calendar.getInstance();
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					try {
						// Both calendars start on the chosen day; on a parse failure they keep the
						// current time.
						start.setTime(format.parse(y + "-"
								+ m + "-" + d));
						end.setTime(format.parse(y + "-"
								+ m + "-" + d));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					String weekText = "";

					if (allWeek == 1) {
						switch (start.get(Calendar.DAY_OF_WEEK)) {
						case 1:
							weekText += "周天";
							break;
						case 2:
							weekText += "周一";
							break;
						case 3:
							weekText += "周二";
							break;
						case 4:
							weekText += "周三";
							break;
						case 5:
							weekText += "周四";
							break;
						case 6:
							weekText += "周五";
							break;
						case 7:
							weekText += "周六";
							break;
						}
						tvMtime.setText(weekText + "(" + m + "/"
								+ d + ")");
					} else {
						Date time = null;

						// A Sunday is moved back to the Saturday before, so the Monday-to-Sunday
						// span that ends on it is used; day 1 minus one becomes 0, which Calendar
						// normalises to the previous month's last day.
						if (start.get(Calendar.DAY_OF_WEEK) == 1) {
							start.set(Calendar.DAY_OF_MONTH,
									start.get(Calendar.DAY_OF_MONTH) - 1);
							time = start.getTime();
							start.setTime(time);
							end.setTime(time);
						}

						// Jumps to the Sunday of the same week and then adds one day, landing on
						// Monday; s_month and s_day are read before the calendar is moved again.
						start.set(Calendar.DAY_OF_WEEK, start.SUNDAY);// 星期天是第一天
						start.add(Calendar.DAY_OF_MONTH, 1);
						int s_month = start.get(Calendar.MONTH) + 1;
						int s_day = start.get(Calendar.DAY_OF_MONTH);

						// s_max is the length of Monday's month and is read after moving to that
						// month's last day.
						start.set(Calendar.DAY_OF_MONTH,
								start.getActualMaximum(Calendar.DAY_OF_MONTH));
						int s_max = start.get(Calendar.DAY_OF_MONTH);
						String first = s_month + "/" + s_day;

						// Week end: the following Sunday is taken as Saturday's day plus one. If
						// Saturday is the 31st of a 31-day month, e_day becomes 32, which exceeds
						// 31, so the label rolls to day 1 of the next month, with 12 wrapping to
						// 1.
						end.set(Calendar.DAY_OF_WEEK, end.SATURDAY);
						int e_month = end.get(Calendar.MONTH) + 1;
						int e_day = end.get(Calendar.DAY_OF_MONTH) + 1;
						end.set(Calendar.DAY_OF_MONTH,
								end.getActualMaximum(Calendar.DAY_OF_MONTH));
						if (e_day > end.get(Calendar.DAY_OF_MONTH)) {
							if (e_month == 12) {
								e_month = 1;
							} else {
								e_month += 1;
							}
							e_day = 1;
						}
						String last = e_month + "/" + e_day;
						tvMtime.setText(first + "~" + last);
						// 设置全周日期显示，放入selectDate
						calendar.setAllWeek(selectDate, m,
								d, y, s_day, s_max,
								s_month);
					}
				}

			}
		});

		// 打开日历
		mTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Shows the calendar panel with its slide-down animation; the scroll is posted so
				// it runs after the newly visible panel has been laid out.
				llCheckTime.setVisibility(View.VISIBLE);
				llCheckTime.clearAnimation();
				Animation startAnimation = AnimationUtils.loadAnimation(
						PostCourse.this, R.anim.calendar_down);
				llCheckTime.startAnimation(startAnimation);
				handler.post(new Runnable() {

					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});

			}
		});

		// 关闭日历
		retract.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				llCheckTime.setVisibility(View.GONE);
			}
		});

		// The listener is attached before setChecked, so restoring allWeek 0 checks the box and
		// fires onCheckedChanged, rebuilding the week range. Setting false on an already unchecked
		// box fires nothing.
		cbAllWeek.setOnCheckedChangeListener(this);
		if (allWeek == 1) {
			cbAllWeek.setChecked(false);
			tvToday.setVisibility(View.VISIBLE);
		} else {
			cbAllWeek.setChecked(true);
			tvToday.setVisibility(View.GONE);
		}

		// Lets a tap anywhere on the row toggle the checkbox, which in turn triggers
		// onCheckedChanged.
		rlAllWeek.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cbAllWeek.isChecked()) {
					cbAllWeek.setChecked(false);
				} else {
					cbAllWeek.setChecked(true);
				}
			}
		});

		// 界面监听
		mImgAdapter = new ImagesAdapter(this);
		mGvGrowImgs.setAdapter(mImgAdapter);
		mGvGrowImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View v,
					final int position, long id) {
				hideKeyboard();
				// The trailing add tile sits at index selectedImgs.size(); the picker is allowed
				// only the remaining slots, for example 9 - 4 = 5 more.
				if (position == selectedImgs.size()) {
					mImageSourcePop.setMaxPicCount(MAX_PIC_COUNT
							- selectedImgs.size());
					mImageSourcePop.setSelectedImgs(mDetail.courseImages);
					mImageSourcePop.show();
				} else {
					// Any other cell opens ShowImage with the whole list and the tapped index.
					Intent i = new Intent(PostCourse.this,
							ShowImage.class);
					i.putParcelableArrayListExtra(
							"com.elneto.mibaby.IMAGES", selectedImgs);
					i.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
					startActivity(i);
				}
			}
		});
		mGvGrowImgs
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					public boolean onItemLongClick(AdapterView<?> parent,
							View v, final int position, long id) {
						// Returning true in every branch consumes the long press, so no item click
						// follows. The add tile, whose position is not below the size, gets no
						// dialog.
						if (selectedImgs.size() == 0) {
							return true;
						} else if (position < selectedImgs.size()) {

							new AlertDialog.Builder(PostCourse.this)
									.setMessage(R.string.delete_hint)
									.setPositiveButton(android.R.string.ok,
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													// Removing the same index from both lists keeps them
													// aligned for later deletions and for the upload.
													selectedImgs
															.remove(position);
													mDetail.courseImages
															.remove(position);
													mImgAdapter
															.notifyDataSetChanged();
												}
											})
									.setNegativeButton(android.R.string.cancel,
											null).setCancelable(false).show();
						}
						return true;
					}
				});

		/*
		 * 表情输入启动
		 */
		SmileUtils.initPostSmile(PostCourse.this, expressionViewpager,
				mEditTextContent, 120);

		/*
		 * 点击输入
		 */
		mEditTextContent.setOnClickListener(new View.OnClickListener() {

			// Tapping the text field closes the emoji panel and resets the emoji icon to its
			// closed state.
			public void onClick(View v) {
				more.setVisibility(View.GONE);
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				emojiIconContainer.setVisibility(View.GONE);
				iv_emoticons_normal
						.setImageResource(R.drawable.smill_hollow);
			}
		});

		/*
		 * 输入框的监听
		 */
		mEditTextContent.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Over 80 characters the publish button is hidden and the counter turns red;
				// publish also rejects such text, so both checks must change together.
				if (mEditTextContent.getText().toString().length() > 80) {
					publishButton.setVisibility(View.INVISIBLE);
					cookContent.setTextColor(Color.RED);
				} else {
					publishButton.setVisibility(View.VISIBLE);
					cookContent.setTextColor(Color.GRAY);
				}
				if (mEditTextContent.getText().toString().length() == 0) {
					cookContent.setVisibility(View.INVISIBLE);
				} else {
					cookContent.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Counter text such as "(12/80)", refreshed after every edit.
				cookContent.setText("("
						+ mEditTextContent.getText().toString().length()
						+ "/80)");
			}
		});
	}

	/**
	 * 调整全周按钮
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Recomputes the label with the same week arithmetic as the calendar click handler, but
		// starting from the stored y, m and d instead of a clicked cell.
		if (buttonView.getId() == R.id.cbAllWeek) {
			Calendar start = Calendar.getInstance();
			Calendar end = Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

			try {
				start.setTime(format.parse(y + "-" + m
						+ "-" + d));
				end.setTime(format.parse(y + "-" + m
						+ "-" + d));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			Date date = null;

			// 全周日历
			if (isChecked) { // 按下显示
				tvToday.setVisibility(View.GONE);

				if (start.get(Calendar.DAY_OF_WEEK) == 1) {
					start.set(Calendar.DAY_OF_MONTH,
							start.get(Calendar.DAY_OF_MONTH) - 1);
					date = start.getTime();
					start.setTime(date);
					end.setTime(date);
				}

				start.set(Calendar.DAY_OF_WEEK, start.SUNDAY);
				start.add(Calendar.DAY_OF_MONTH, 1);
				int s_month = start.get(Calendar.MONTH) + 1;
				int s_day = start.get(Calendar.DAY_OF_MONTH);
				start.set(Calendar.DAY_OF_MONTH,
						start.getActualMaximum(Calendar.DAY_OF_MONTH));
				int s_max = start.get(Calendar.DAY_OF_MONTH);
				String first = s_month + "/" + s_day;

				end.set(Calendar.DAY_OF_WEEK, end.SATURDAY);
				int e_month = end.get(Calendar.MONTH) + 1;
				int e_day = end.get(Calendar.DAY_OF_MONTH) + 1;
				end.set(Calendar.DAY_OF_MONTH,
						end.getActualMaximum(Calendar.DAY_OF_MONTH));
				if (e_day > end.get(Calendar.DAY_OF_MONTH)) {
					if (e_month == 12) {
						e_month = 1;
					} else {
						e_month += 1;
					}
					e_day = 1;
				}
				String last = e_month + "/" + e_day;
				tvMtime.setText(first + "~" + last);
				// Checked means whole-week mode (allWeek 0); unchecked returns to single-day mode
				// (allWeek 1) and restores the weekday label.
				allWeek = 0;
				calendar.setAllWeek(selectDate, m, d,
						y, s_day, s_max, s_month);
			} else { // 弹起显示
				// cancelAllWeek receives tvToday along with the stored day.
				calendar.cancelAllWeek(selectDate, y, m,
						d, tvToday);
				String weekText = "";
				int week = start.get(Calendar.DAY_OF_WEEK);

				switch (week) {
				case 1:
					weekText += "周天";
					break;
				case 2:
					weekText += "周一";
					break;
				case 3:
					weekText += "周二";
					break;
				case 4:
					weekText += "周三";
					break;
				case 5:
					weekText += "周四";
					break;
				case 6:
					weekText += "周五";
					break;
				case 7:
					weekText += "周六";
					break;
				}
				tvMtime.setText(weekText + "(" + m + "/"
						+ d + ")");
				allWeek = 1;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from the image source dialog; anything other than RESULT_OK is ignored.
		if (resultCode == RESULT_OK) {
			// A camera shot copies the file at MiConfiguration.PHOTO_PATH into IMAGE_DIR under a
			// millisecond-timestamp name.
			if (requestCode == ImageSourceDialogWindow.REQUEST_CODE_CAMERA) {
				String mFileName = String.valueOf(System.currentTimeMillis())
						+ ".jpg";
				try {
					FileUtils.copyFile(MiConfiguration.PHOTO_PATH,
							MibabyApplication.IMAGE_DIR + mFileName); // 将拍摄的照片复制到本地目录
				} catch (IOException e) {
					e.printStackTrace();
					Loger.e("照相后复制文件出错", e.toString());
				}
				// The copied file is added only if it exists, so a failed copy adds nothing.
				if (new File(MibabyApplication.IMAGE_DIR + mFileName).exists()) {
					this.addPicture(MibabyApplication.IMAGE_DIR + mFileName);
				}
			} else if (requestCode == ImageSourceDialogWindow.REQUEST_CODE_LOCAL) {
				// A local pick reads a list of paths from the "PHOTOS" extra.
				List<String> list = (List<String>) data
						.getSerializableExtra("PHOTOS");

				// Only regular files whose size is not 0 are appended to courseImages;
				// selectedImgs is then replaced with the whole list so both lists match. The count
				// here relies on the limit passed to the picker in the grid click handler.
				try {
					for (String path : list) {
						ImageInfo info = new ImageInfo();
						File file = new File(path);
						if (file.isFile() && FileSizeUtil.getFileSize(file) != 0) {
							info.setLocalPath(path);
							mDetail.courseImages.add(info);
						}
					}
					setSelectedImgs(mDetail.courseImages);
					mImgAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	private void addPicture(String imagePath) {
		// Rejects the picture when nine are already attached or when mDetail already holds this
		// path; otherwise it is added to both lists and the grid is refreshed.
		if (mDetail.courseImages.size() >= 9) {
			Toast.makeText(this, R.string.img_size_full, Toast.LENGTH_SHORT)
					.show();
		} else if (mDetail.existImage(imagePath)) {
			Toast.makeText(this, R.string.img_exists, Toast.LENGTH_SHORT)
					.show();
		} else {
			ImageInfo im = new ImageInfo();
			im.setLocalPath(imagePath);
			mDetail.courseImages.add(im);
			addImgs(im);
			mImgAdapter.notifyDataSetChanged();
		}
	}

	public void addImgs(ImageInfo path) {
		selectedImgs.add(path);
	}

	/**
	 * Asks for confirmation before closing the screen and discarding the draft.
	 */
	public void back(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(com.elneto.mibaby.R.string.exit_edit);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	public ArrayList<ImageInfo> getSelectedImgs() {
		return selectedImgs;
	}

	// 恢复界面
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("content", mEditTextContent.getText().toString());
		outState.putParcelableArrayList("selectedImgs", selectedImgs);
		outState.putParcelable("mDetail", mDetail);
		outState.putInt("allWeek", allWeek);
		outState.putInt("y", y);
		outState.putInt("m", m);
		outState.putInt("d", d);
		outState.putString("time", tvMtime.getText().toString());
	}

	@SuppressLint("SimpleDateFormat")
	public void publish(View v) {
		String content = mEditTextContent.getText().toString();
		if (content.length() > 80) {
			Toast.makeText(this, "最多输入80字内容", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtils.isEmpty(content)) {
			Toast.makeText(this, R.string.input_content_hint,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 判断是否选择了图片
		if (mDetail.getCourseImages().size() <= 0) {
			Toast.makeText(PostCourse.this, "请选择照片", Toast.LENGTH_SHORT).show();
			return;
		}
		mDetail.setTitle(String2Time.getDate(new Date()));
		mDetail.setContent(content);
		mDetail.setWeek(allWeek);

		// 任务放到后台上传，页面直接返回班级圈
		setResult(RESULT_OK);

		boolean isReal = true;
		// Every attached image must still be a regular file; a single missing file blocks
		// publishing and shows the warning dialog instead.
		for (int i = 0; i < mDetail.getCourseImages().size(); i++) {
			File file = new File(mDetail.getCourseImages().get(i)
					.getLocalPath());
			if (!file.isFile()) {
				isReal = false;
			}
		}
		if (isReal) {
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在处理，请稍后");
			progressDialog.setCancelable(false);
			progressDialog.show();

			new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs off the main thread. The date is sent unpadded, so month 3 and day 5
					// give y + "-3-5"; afterwards the toast is requested through handler and the
					// activity finishes.
					sm.post(mDetail, getUserInfo().getUserId(),
							null, 1, null, y + "-" + m
									+ "-" + d);
					progressDialog.dismiss();
					handler.sendEmptyMessage(0);
					finish();
				}
			}).start();
		} else {
			builder = new AlertDialog.Builder(this);
			alert = builder
					.setIcon(R.drawable.icon_logo)
					.setTitle("警告：")
					.setMessage("本地图片不存在，请重新选择图片")
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									alert.dismiss();
								}
							}).create();
			alert.show();
		}

	}

	/**
	 * Created with the activity's main thread, so message 0 sent from the upload thread shows its
	 * toast on the UI thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Toast.makeText(PostCourse.this, "已进入后台上传", Toast.LENGTH_SHORT)
						.show();
			}
		};
	};

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// Hides the keyboard only when the window's soft input mode is not STATE_HIDDEN and some
		// view holds focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void setSelectedImgs(ArrayList<ImageInfo> selectedImgs) {
		// removeAll on the list itself empties it, after which the given list's items are copied
		// in.
		this.selectedImgs.removeAll(this.selectedImgs);
		this.selectedImgs.addAll(selectedImgs);
	}

	/**
	 * 表情选择
	 */
	@Override
	public void onClick(View v) {
	    // Toggles the emoji panel together with the more area and the icon; the keyboard is hidden
	    // in both branches.
	    if(v.getId()==R.id.iv_emoticons_normal){
		    if(emojiIconContainer.getVisibility()==View.VISIBLE){//如果表情界面显示，则隐藏表情界面
		        iv_emoticons_normal.setImageResource(R.drawable.smill_hollow);
	            more.setVisibility(View.GONE);
		        emojiIconContainer.setVisibility(View.GONE);
	        }else{//否则显示表情界面
	            iv_emoticons_normal.setImageResource(R.drawable.smill_open);
                more.setVisibility(View.VISIBLE);
	            emojiIconContainer.setVisibility(View.VISIBLE);
	        }
	        hideKeyboard();
	    }
	}
	

}
