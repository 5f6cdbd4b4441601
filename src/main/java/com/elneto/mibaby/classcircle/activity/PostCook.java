/*
 * Runs a screen for composing a cook post: up to 80 characters of text with emoji, up to nine
 * images, one or more meal types picked by checkbox, and either one day or a whole week picked on
 * a calendar. The chosen day is kept in y, m and d, and its label is shown in tvMtime. allWeek is
 * 1 for single-day mode and 0 for week mode. Images are held twice, in mDetail.cookImages and in
 * selectedImgs, which the grid adapter reads, and every add or delete path keeps the two in the
 * same order. publish checks the inputs and hands mDetail to SyncManager.post on a worker thread,
 * then closes the screen.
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
import com.elneto.mibaby.classcircle.bean.CookBook2;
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
import java.util.Collections;
import java.util.List;

/**
 * Acts as the click listener for the emoji button through onClick, and as the checked-change
 * listener for the five meal boxes and the whole-week box through onCheckedChanged.
 */
public class PostCook extends BabyActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Caps the number of images, and also decides whether the grid shows an extra add cell: it
	 * does only while fewer than this many are selected.
	 */
	public static final int MAX_PIC_COUNT = 9;
	
	public LinearLayout llCheckTime;
	public RelativeLayout retract;
	public KCalendar2 calendar;
	public ImageView iv_left, iv_right;
	public TextView date_text;
	public TextView tvToday;
	/**
	 * Holds the last clicked calendar cell in yyyyMMdd form, read as year from chars 0-4, month
	 * from 4-6 and day from 6 on. It is null until the first click.
	 */
	public String date = null;
	public ScrollView scrollView;

	// 是否选择了一周
	public int allWeek = 1;
	public CheckBox cb_breakfast, cb_lunch, cb_dinner, cb_morning, cb_noon,
			cbAllWeek;
	public RelativeLayout rlAllWeek;
	public TextView tvMtime;
	public TextView cookContent;
	public RelativeLayout mTime;
	/**
	 * Meal type codes 1 to 5, one per meal checkbox. onCheckedChanged keeps them free of
	 * duplicates, and publish sorts and joins them with commas.
	 */
	public ArrayList<Integer> types = new ArrayList<Integer>();
	public CookBook2 mDetail;
	public GridView mGvGrowImgs;
	public TextView publishButton;
	/**
	 * Mirrors mDetail.cookImages for the grid and for ShowImage. A delete removes the same index
	 * from both lists, so their order must match.
	 */
	public ArrayList<ImageInfo> selectedImgs = new ArrayList<ImageInfo>();
	/**
	 * Handed to calendar.setAllWeek and calendar.cancelAllWeek. This class never reads or changes
	 * it directly.
	 */
	public ArrayList<String> selectDate = new  ArrayList<String>();

	
	public ImageSourceDialogWindow mImageSourcePop;
	public EditText mEditTextContent;
	public LinearLayout emojiIconContainer;
	public View more;
	public ViewPager expressionViewpager;
	public ImageView iv_emoticons_normal;
	
    public SyncManager sm;
	public InputMethodManager manager;
	public View ll_container;

	public ImagesAdapter mImgAdapter;
	
	/**
	 * The chosen date with a 1-based month, as parsed from the calendar string and compared
	 * against Calendar.MONTH + 1. A y of 0 means unset, and initView then fills in today.
	 */
	public int y;
	public int m;
	public int d;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_post_cook);
		findViews();
		// Restoring happens before initView attaches the checkbox listeners, so these setChecked
		// calls do not run onCheckedChanged and do not change types a second time.
		if (savedInstanceState != null) {
			mDetail = savedInstanceState.getParcelable("mDetail");

			selectedImgs.clear();
			selectedImgs.addAll(savedInstanceState
					.getParcelableArrayList("selectedImgs"));

			types.clear();
			types.addAll(savedInstanceState.getIntegerArrayList("types"));
			if (types.contains(1)) {
				cb_breakfast.setChecked(true);
			} else {
				cb_breakfast.setChecked(false);
			}
			if (types.contains(2)) {
				cb_lunch.setChecked(true);
			} else {
				cb_lunch.setChecked(false);
			}
			if (types.contains(3)) {
				cb_dinner.setChecked(true);
			} else {
				cb_dinner.setChecked(false);
			}
			if (types.contains(4)) {
				cb_morning.setChecked(true);
			} else {
				cb_morning.setChecked(false);
			}
			if (types.contains(5)) {
				cb_noon.setChecked(true);
			} else {
				cb_noon.setChecked(false);
			}
			// The restored label is set straight into tvMtime, so it is not recomputed from y, m
			// and d here.
			allWeek = savedInstanceState.getInt("allWeek");
			y = savedInstanceState.getInt("y");
			m = savedInstanceState.getInt("m");
			d = savedInstanceState.getInt("d");
			tvMtime.setText(savedInstanceState.getString("time"));

		} else {
			// On a fresh start, tvMtime shows today as yyyy-MM-dd until a calendar click or the
			// whole-week box replaces it with a day or range label.
			mDetail = new CookBook2();
			java.util.Date date = new java.util.Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			tvMtime.setText(format.format(date));
		}

		sm = SyncManager.getInstance();
		mImageSourcePop = new ImageSourceDialogWindow(this, MAX_PIC_COUNT, "选择图片");
		manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
		setupView();
		// One second later, the saved plain text is turned back into emoji spans by calling the
		// static SmileUtils.getSmiledText through reflection, with a null receiver and the
		// arguments Context and CharSequence. Any Throwable is only printed, which leaves the text
		// box empty.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				try {
					if (savedInstanceState != null) {
						String content = savedInstanceState
								.getString("content");
						Class<?> c = Class
								.forName(SmileUtils.class.getName());
						Method method = c.getMethod("getSmiledText",
								new Class[] { Context.class, CharSequence.class });
						mEditTextContent.setText("");
						mEditTextContent.append((Spannable) method.invoke(null, new Object[] {
								PostCook.this, content }));
					}

				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}, 1000);

	}

	/**
	 * Keys written here must match the ones read in onCreate. y, m and d are saved too, so
	 * initView keeps the chosen date.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("content", mEditTextContent.getText().toString());
		outState.putIntegerArrayList("types", types);
		outState.putParcelable("mDetail", mDetail);
		outState.putParcelableArrayList("selectedImgs", selectedImgs);
		outState.putInt("allWeek",allWeek);
		outState.putString("time",tvMtime.getText().toString());
		outState.putInt("y", y);
		outState.putInt("m", m);
		outState.putInt("d", d);
	}

	/**
	 * Must run before the restore block in onCreate, because that block writes to the checkboxes
	 * and to tvMtime.
	 */
	private void findViews() {
		cookContent = (TextView) findViewById(R.id.text_counter_cook_contain);
		publishButton = (TextView) this.findViewById(R.id.tvName);
		mEditTextContent = (EditText) findViewById(R.id.edNote);
		emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		more = findViewById(R.id.more);
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		iv_emoticons_normal = (ImageView) this
				.findViewById(R.id.iv_emoticons_normal);

		mGvGrowImgs = (GridView) findViewById(R.id.gvGrowPhotos);
		cb_breakfast = (CheckBox) findViewById(R.id.cb_breakfast);
		cb_lunch = (CheckBox) findViewById(R.id.cb_lunch);
		cb_dinner = (CheckBox) findViewById(R.id.cb_dinner);
		cb_morning = (CheckBox) findViewById(R.id.cb_morning);
		cb_noon = (CheckBox) findViewById(R.id.cb_noon);

		ll_container = findViewById(R.id.ll_container);

		mTime = (RelativeLayout) findViewById(R.id.m_time);
		tvMtime = (TextView) findViewById(R.id.tvMtime);

		// 选择日历
		cbAllWeek = (CheckBox) findViewById(R.id.cbAllWeek);
		llCheckTime = (LinearLayout) findViewById(R.id.llCheckTime);
		retract = (RelativeLayout) findViewById(R.id.retract);
		calendar = (KCalendar2) findViewById(R.id.calendar);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		date_text = (TextView) findViewById(R.id.date_text);
		tvToday = (TextView) findViewById(R.id.tvToday);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		rlAllWeek = (RelativeLayout) findViewById(R.id.rlAllWeek);
	}

	private void initView() {
		//设置滑动部分阴影不显示
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		// Starts on today unless a date was restored. d comes from String2Time, not from the calendar.
		calendar.setToday();
		// Only a fresh start has y equal to 0. After a restore, the saved date is kept even though
		// the calendar was reset to today.
		if (y == 0) {
			y = calendar.getCalendarYear();
			m = calendar.getCalendarMonth();
			d = String2Time.dayOfMonth();
		}
		// The header follows the calendar's shown month, which can differ from m after a restore.
		date_text.setText(calendar.getCalendarYear() + "年"
				+ calendar.getCalendarMonth() + "月");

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
		// On the first call from onCreate, date is still null, so this block is skipped.
		if (date != null) {
			int years = Integer.parseInt(date.substring(0, 4));
			int months = Integer.parseInt(date.substring(4, 6));
			date_text.setText(years + "年" + months + "月");
			calendar.showCalendar(years, months);
		}
		calendar.setOnCalendarDateChangedListener(new KCalendar2.OnCalendarDateChangedListener() {

					public void onCalendarDateChanged(int year, int month) {
						date_text.setText(year + "年" + month + "月");

					}
		});

		calendar.setOnCalendarClickListener(new KCalendar2.OnCalendarClickListener() {
					// dateFormat is yyyyMMdd. The calendar grid also shows days from the
					// neighbouring months, and a difference of 1 or -11 between the shown and
					// clicked months marks such a cell. For example, with January shown, a
					// December cell gives 1 - 12 = -11, which turns back a month. With December
					// shown, a January cell gives 1 - 12 = -11 from the inner test, which turns
					// forward a month. Any other difference means a day of the shown month.
					public void onCalendarClick(int row, int col, String dateFormat) {
						// 判断日历上一个月和下个月对应的行列和当前显示月份的差值，这个差值即为移动的月份数
						int month1 = Integer.parseInt(dateFormat.substring(4, 6));
						// date is updated even when the click only turns the month.
						date = dateFormat;

						if (calendar.getCalendarMonth() - month1 != 1
								&& calendar.getCalendarMonth() - month1 != -11) {
							if (month1 - calendar.getCalendarMonth() != 1
									&& month1 - calendar.getCalendarMonth() != -11) {
								// 点击当前月日历

								calendar.removeAllBgColor();
								// Clears every highlight so that only the clicked day stays
								// marked.
								calendar.setCalendarDayBgColor(dateFormat, R.drawable.cook_calendar_choose);
								
								y = Integer.parseInt(date.substring(0, 4));
								m = Integer.parseInt(date.substring(4, 6));
								d = Integer.parseInt(date.substring(6));

								// 选中今天且未选整周时显示“今天”标记

								Calendar cal = Calendar.getInstance();
								
								
								cal.setTime(new java.util.Date());
								// The today marker needs single-day mode and an exact match with
								// the current date. The month gets + 1 because Calendar.MONTH
								// starts at 0.
								if (y == cal.get(Calendar.YEAR)
										&& m == cal.get(Calendar.MONTH) + 1
										&& d == cal.get(Calendar.DAY_OF_MONTH)
										&& allWeek == 1) {
									tvToday.setVisibility(View.VISIBLE);
								} else {
									tvToday.setVisibility(View.GONE);
								}

								int weekDay;
								java.util.Date weekDate = null;
								Calendar calendar_1 = Calendar.getInstance();
								Calendar calendar_2 = Calendar.getInstance();
								// 获得当前日期是一个星期的第几天
								SimpleDateFormat format = new SimpleDateFormat(
										"yyyy-MM-dd");
								// The string is unpadded, for example month 3 and day 5, and
								// SimpleDateFormat still parses it against yyyy-MM-dd. If parsing
								// fails, both calendars keep the current time.
								try {
									calendar_1.setTime(format.parse(y + "-"
											+ m + "-" + d));
									calendar_2.setTime(format.parse(y + "-"
											+ m + "-" + d));
								} catch (ParseException e1) {
									e1.printStackTrace();
								}
								if (allWeek == 1) {
									weekDay = calendar_1
											.get(Calendar.DAY_OF_WEEK);
									String day = "";

									// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The
									// label comes out as the weekday name followed by (m/d).
									switch (weekDay) {
									case 1:
										day = day + "周日";
										break;
									case 2:
										day = day + "周一";
										break;
									case 3:
										day = day + "周二";
										break;
									case 4:
										day = day + "周三";
										break;
									case 5:
										day = day + "周四";
										break;
									case 6:
										day = day + "周五";
										break;
									case 7:
										day = day + "周六";
										break;
									}

									tvMtime.setText(day + "(" + m + "/"
											+ d + ")");

								} else {
									// 判断要计算的日期是否是周日，如果是则减一天计算周六的，否则会出问题，计算到下一周去了
									if (calendar_1.get(Calendar.DAY_OF_WEEK) == 1) {
										calendar_1.set(
												Calendar.DAY_OF_MONTH,
												calendar_1
														.get(Calendar.DAY_OF_MONTH) - 1);
										weekDate = calendar_1.getTime();
										// calendar_2 is moved to the Saturday as well, so the end
										// of the range is worked out for the same week as the
										// start.
										calendar_1.setTime(weekDate);
										calendar_2.setTime(weekDate);
									}
									// 周日设置为一周的第一天
									calendar_1.set(Calendar.DAY_OF_WEEK,
											Calendar.SUNDAY);

									// With a Sunday-first week, setting SUNDAY lands on the Sunday
									// before. Moving one day on makes the shown start the Monday,
									// even across a month end. For example, Wednesday the 10th
									// gives Sunday the 7th, so the start is 8.
									calendar_1.add(Calendar.DAY_OF_MONTH, 1);
									int weekBeginMonth = calendar_1
											.get(Calendar.MONTH) + 1;
									int weekBeginDay = calendar_1
											.get(Calendar.DAY_OF_MONTH);
									// 获取本月的最大天数
									calendar_1.set(
											Calendar.DAY_OF_MONTH,
											calendar_1
													.getActualMaximum(Calendar.DAY_OF_MONTH));
									// 获取当前月的天数
									int day_max = calendar_1
											.get(Calendar.DAY_OF_MONTH);

									String weekBeginText = weekBeginMonth + "/" + weekBeginDay;
									// getActualMaximum(DAY_OF_WEEK) is 7, which is Saturday.
									// Adding 1 to its day number gives the Sunday end without
									// changing the month, and if that number passes day_max it
									// wraps to day 1 of the next month, with December going to
									// January. For example, Saturday the 30th of a 30-day month
									// gives 31, so the end becomes the 1st of the next month.
									calendar_2.set(Calendar.DAY_OF_WEEK,
											calendar_2.getActualMaximum(Calendar.DAY_OF_WEEK));

									int weekEndMonth = calendar_2
											.get(Calendar.MONTH) + 1;
									int weekEndDay = calendar_2
											.get(Calendar.DAY_OF_MONTH) + 1;
									// 判断终止日期是否还在本月的这个周上
									if (weekEndDay > day_max) {
										if (weekEndMonth == 12) {
											weekEndMonth = 1;
										} else {
											weekEndMonth = weekEndMonth + 1;
										}
										weekEndDay = 1;
									}
									String weekEndText = weekEndMonth + "/" + weekEndDay;

									tvMtime.setText(weekBeginText + "~" + weekEndText);
									// Passes the parts of the range to the calendar so that it can
									// mark the week. The order of the arguments is m, d, y, and
									// then start day, month length and start month.
									calendar.setAllWeek(selectDate, m,d,y,weekBeginDay,day_max,weekBeginMonth);
								}

							} else {
								calendar.nextMonth();
							}
						} else {
							calendar.lastMonth();
						}
					}
		});
		// These listeners are attached only after the restore block in onCreate, so later toggles
		// go through onCheckedChanged.
		cb_breakfast.setOnCheckedChangeListener(this);
		cb_lunch.setOnCheckedChangeListener(this);
		cb_dinner.setOnCheckedChangeListener(this);
		cb_morning.setOnCheckedChangeListener(this);
		cb_noon.setOnCheckedChangeListener(this);
		cbAllWeek.setOnCheckedChangeListener(this);
		// 点击整个时间,显示日历

		mTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (llCheckTime.getVisibility() == View.GONE) {
					llCheckTime.setVisibility(View.VISIBLE);

					llCheckTime.clearAnimation();
					Animation animation = AnimationUtils.loadAnimation(PostCook.this,R.anim.calendar_down);

					llCheckTime.startAnimation(animation);
					
					// Posting delays fullScroll until this click has returned, after the calendar
					// panel has been made visible.
					handler.post(new Runnable() {
						@Override
						public void run() {


							scrollView.fullScroll(ScrollView.FOCUS_DOWN);

						}
					});
				}
			}
		});

		retract.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (llCheckTime.getVisibility() == View.VISIBLE) {
					llCheckTime.setVisibility(View.GONE);
				}
			}
		});

		cbAllWeek.setOnCheckedChangeListener(this);
		// In week mode (allWeek 0), setChecked(true) runs after the listener is attached. If the
		// box was unchecked, onCheckedChanged then rebuilds the week range from the restored y, m
		// and d and sets allWeek to 0 again.
		if (allWeek == 1) {
			cbAllWeek.setChecked(false);
			tvToday.setVisibility(View.VISIBLE);
		} else {
			cbAllWeek.setChecked(true);
			tvToday.setVisibility(View.GONE);
		}
		// A tap anywhere on the row flips the box, and that flip runs onCheckedChanged for
		// cbAllWeek.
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

		mImgAdapter = new ImagesAdapter(this);
		mGvGrowImgs.setAdapter(mImgAdapter);
		mGvGrowImgs
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						hideKeyboard();
						// The cell at index selectedImgs.size() is the add cell. The picker is
						// allowed only the remaining count, for example 6 when 3 images are
						// already chosen.
						if (position == selectedImgs.size()) { // 添加图片
							mImageSourcePop
									.setMaxPicCount(MAX_PIC_COUNT
											- selectedImgs.size());
							mImageSourcePop.setSelectedImgs(mDetail.cookImages);
							mImageSourcePop.show();
						} else {
							// Any other cell opens the viewer with the whole list and the tapped
							// index.
							Intent intent = new Intent(PostCook.this,	ShowImage.class);
							intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", selectedImgs);
							intent.putExtra("com.elneto.mibaby.IMAGE_POSITION",position);
							startActivity(intent);

						}
					}
				});

		mGvGrowImgs
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// With no images the only cell is the add cell, so a long press consumes
						// the event and shows nothing. The position check also skips the add cell
						// when images exist.
						if (selectedImgs.size() == 0) {
							return true;
						}
						if (position < selectedImgs.size()) {
							new AlertDialog.Builder(PostCook.this)
									.setMessage(R.string.delete_hint)
									.setPositiveButton( android.R.string.ok,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(	DialogInterface di,	int which) {
															// Removes the same index from both lists, which
															// relies on selectedImgs and mDetail.cookImages
															// being in the same order.
															selectedImgs.remove(position);
															mDetail.cookImages.remove(position);
															mImgAdapter.notifyDataSetChanged();
														}
													})
									.setNegativeButton(android.R.string.cancel, null).setCancelable(false).show();
						}

						return true;
					}
				});
		SmileUtils.initPostSmile(this, expressionViewpager,mEditTextContent,  120);
		// A tap on the text box closes the emoji panel and its container and resets the emoji icon
		// to its closed image.
		mEditTextContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						more.setVisibility(View.GONE);
						iv_emoticons_normal.setVisibility(View.VISIBLE);
						emojiIconContainer.setVisibility(View.GONE);
						iv_emoticons_normal.setImageResource(R.drawable.smill_hollow);
					}
				});
		
		// Past 80 characters the publish button is hidden and the counter turns red, and an empty
		// box hides the counter. afterTextChanged rewrites the counter as (n/80), for example
		// (81/80) when the button has just been hidden.
		mEditTextContent.addTextChangedListener(new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mEditTextContent.getText().toString().length() > 80) {
		publishButton.setVisibility(View.INVISIBLE);
		cookContent.setTextColor(Color.RED);
		} else {
		publishButton.setVisibility(View.VISIBLE);
		cookContent.setTextColor(Color.GRAY);
		}
		if (mEditTextContent.getText().toString().length() == 0) {
		cookContent.setVisibility(View.INVISIBLE);
		}
		else {
		cookContent.setVisibility(View.VISIBLE);
		}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		cookContent.setText("(" + mEditTextContent.getText().toString().length()+ "/80)");	
		}
		});
	}

	/**
	 * The window starts with the soft keyboard hidden. manager is fetched again here, as it
	 * already was in onCreate.
	 */
	private void setupView() {
		iv_emoticons_normal.setOnClickListener(this);
		manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Asks for confirmation and finishes the activity only on OK. Cancel leaves the draft
	 * untouched.
	 */
	public void back(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.exit_edit);
		builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int which) {
						finish();
					}
				}).setNegativeButton(android.R.string.cancel, null)	.show();
	}

	/**
	 * Only the camera path calls this. It rejects the picture when nine images are already held or
	 * the same path is already present, and otherwise adds it to both lists.
	 */
	private void addPicture( String picturePath) {
		if( mDetail.cookImages.size()>=MAX_PIC_COUNT){
			Toast.makeText(this, R.string.img_size_full, Toast.LENGTH_SHORT).show();
			return;
		}

		if(mDetail.existImage(picturePath)){
			Toast.makeText(this, R.string.img_exists, Toast.LENGTH_SHORT).show();;
			return;
		}
		ImageInfo bi = new ImageInfo();
		bi.setLocalPath(picturePath);
		mDetail.cookImages.add(bi);
		addImgs(bi);
		mImgAdapter.notifyDataSetChanged();
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results with any code other than RESULT_OK are ignored, so a cancelled picker or camera
		// adds nothing.
		if (resultCode == RESULT_OK) {
			// The camera shot is copied to a timestamped file and added only if the copy produced
			// the file.
			if (requestCode == ImageSourceDialogWindow.REQUEST_CODE_CAMERA) { // 拍摄图片
				// The file name is the current time in milliseconds, so each shot gets its own
				// file in IMAGE_DIR. A failed copy is only logged, and the exists check below then
				// skips the add.
				String fileLocation = MibabyApplication.IMAGE_DIR + 
						String.valueOf(System.currentTimeMillis())+".jpg";
				try {
					FileUtils.copyFile(MiConfiguration.PHOTO_PATH, fileLocation);
					
				} catch (IOException e) {
					e.printStackTrace();
					Loger.e("照相后复制文件出错", e.toString());
				}
				File f = new File(fileLocation);
				if (f.exists()) {
					addPicture( fileLocation);
				}
			} else if (requestCode == ImageSourceDialogWindow.REQUEST_CODE_LOCAL) { // 从本地选择图片
				// From the local picker, paths that are not files or have size 0 are
				// skipped. Any exception, including a null list, is caught and nothing is
				// refreshed.
				List<String> ls = (List<String>) intent.getSerializableExtra("PHOTOS");
				try {
					for (String str : ls) {
						ImageInfo bi = new ImageInfo();
						File file = new File(str);
						if(file.isFile() && FileSizeUtil.getFileSize(file) != 0){
							bi.setLocalPath(str);
							mDetail.cookImages.add(bi);
						}
					}
					// mDetail.cookImages gains the new entries first, then selectedImgs is
					// replaced with a copy of it, so the two lists match again.
					setSelectedImgs(mDetail.cookImages);
					mImgAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		}
	}

	
	/**
	 * Created on the thread that builds the activity, so handleMessage runs there even though
	 * publish's worker thread sends message 0. Message 0 shows a toast saying the upload has moved
	 * to the background.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Toast.makeText(PostCook.this, "已进入后台上传", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * Checks run in this order, each with a toast and an early return: the text is too long, the
	 * text is empty, no image, then no meal type.
	 */
	@SuppressLint("SimpleDateFormat")
	public void publish(View view) {
		String content = mEditTextContent.getText().toString();
		if ( content.length() > 80){
			Toast.makeText(this, "最多输入80字内容", Toast.LENGTH_SHORT).show();
			return;
		}
			
		if (StringUtils.isEmpty(content)) {
			Toast.makeText(this, R.string.input_content_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(mDetail.getCookImages().size()<=0){
			Toast.makeText(this, "请选择照片", Toast.LENGTH_SHORT).show();
			return;
		}

		mDetail.setWeek(allWeek);
		// The title is always the current date from String2Time.getDate. The chosen date reaches
		// sm.post separately as the unpadded y-m-d string.
		mDetail.setTitle(String2Time.getDate(new java.util.Date()));
		mDetail.setContent(content);
		// Sorting gives a fixed order before joining, so boxes ticked as dinner then breakfast,
		// [3, 1], become "1,3".
		Collections.sort(types);
		if (types.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < types.size(); i++) {
				if (i == 0) {
					sb.append(types.get(i));
				} else {
					sb.append("," + String.valueOf(types.get(i)));
				}
			}
			mDetail.setType(sb.toString());
		} else {
			Toast.makeText(PostCook.this, "请选择类型", Toast.LENGTH_SHORT).show();
			return;
		}

		// The result is set to OK before the image check, so it stays OK even when the
		// missing-image alert is shown.
		setResult(RESULT_OK);
		boolean imgExist = true;
		// Every image's local path must still be a regular file. A single missing one switches to
		// the alert.
		for (int i=0;i< mDetail.getCookImages().size();i++){
			File file = new File(((ImageInfo) mDetail.getCookImages().get(i)).getLocalPath());
			if(!file.isFile()){
				imgExist = false;
			}
		
		}
		if(imgExist){
			final ProgressDialog progressDialog = new ProgressDialog(PostCook.this);
			progressDialog.setMessage("正在处理，请稍后");
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The worker thread blocks on sm.post, then closes the progress dialog, sends message
			// 0 to the handler, and finishes the activity.
			new Thread(new Runnable() {
				@Override
				public void run() {
								sm.post(mDetail, getUserInfo().getUserId(), null,1,null,y+"-"+m+"-"+d);
								progressDialog.dismiss();
								handler.sendEmptyMessage(0);
								finish();
				}
			}).start();
		}else{
			// The dialog is kept in the alert field so that its own button listener can dismiss
			// it.
			builder = new AlertDialog.Builder(PostCook.this);
			alert = builder.setIcon(R.drawable.icon_logo).setTitle("警告：")
					.setMessage("本地图片不存在，请重新选择图片")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						alert.dismiss();
							return;
							}
					}).create();
			alert.show();
		}
		
	}

	/**
	 * Adds only to selectedImgs. The caller must add to mDetail.cookImages itself.
	 */
	public void addImgs(ImageInfo imgs) {
		selectedImgs.add(imgs);
	}
	public AlertDialog alert = null;
	public AlertDialog.Builder builder = null;
	/**
	 * removeAll with the list itself empties it, and then the given list is copied in, so
	 * selectedImgs ends up holding the same entries as imgs.
	 */
	public void setSelectedImgs( ArrayList<ImageInfo> imgs) {
		selectedImgs.removeAll(selectedImgs);
		selectedImgs.addAll(imgs);
	}

	public ArrayList<ImageInfo> getSelectedImgs() {
		return selectedImgs;
	}

	

	/**
	 * Reads the outer selectedImgs directly, so a notifyDataSetChanged after any change to that
	 * list is enough to refresh the grid.
	 */
	public class ImagesAdapter extends BaseAdapter {
		public Context mContext;
		public ImagesAdapter(Context context) {
			mContext = context;

		}
		/**
		 * Adds the add cell while there is room: 4 images give 5 cells, and 9 images give 9 cells
		 * with no add cell.
		 */
		public int getCount() {
			int picCount = selectedImgs.size();
			if (picCount < MAX_PIC_COUNT) {
				picCount += 1;
			} else {
				picCount = MAX_PIC_COUNT;
			}
			return picCount;
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Builds a square cell 75 dp wide, converted to pixels by density. For example,
			// density 2 gives 150 px. The holder is stored in the tag so recycled views can reuse
			// it.
			if (convertView == null) {
				convertView = new ImageView(mContext);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = (int) (75 * dm.density);// 传入尺寸的px
				((ImageView) convertView).setLayoutParams(new AbsListView.LayoutParams( width, width));
				((ImageView) convertView).setAdjustViewBounds(false);
				((ImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
				((ImageView) convertView).setPadding(2, 2, 2, 2);
				holder = new Holder();
				holder.imageView = ((ImageView) convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.position = position;
			// An image or the add icon is set only when the parent's current child count equals
			// this position.
			if(parent.getChildCount() == position){
				if (position < selectedImgs.size()) {
					// The cell uses the prefixed local path as the image URI, together with the
					// app's shared display options.
					ImageLoader.getInstance().displayImage(selectedImgs.get(holder.position).getPrefixLocalPath(),
							holder.imageView,MibabyApplication.defaultOptions);
				} else {
					holder.imageView.setImageResource(R.drawable.pic_add);
				}
			}
			return convertView;
		}

		public class Holder {
			public ImageView imageView;
			public int position;
		}
	}
	/**
	 * Returns early when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN. Otherwise it
	 * hides the keyboard from the focused view's window, and does nothing if no view has focus.
	 */
	private void hideKeyboard() {
		if(this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
			return ;
		}
		if(this.getCurrentFocus() != null){
			manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Toggles the emoji panel and the more area together, swapping the icon between its open and
	 * closed images, and hides the keyboard in both cases.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_emoticons_normal) {
			if (emojiIconContainer.getVisibility() == View.VISIBLE) {
				iv_emoticons_normal.setImageResource(R.drawable.smill_hollow);
				more.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
			} else {
				iv_emoticons_normal.setImageResource(R.drawable.smill_open);
				more.setVisibility(View.VISIBLE);
				emojiIconContainer.setVisibility(View.VISIBLE);
			}
			hideKeyboard();
		}
	}
	/**
	 * Each meal box adds or removes its code in types. remove(Integer.valueOf(n)) removes by
	 * value; a plain int argument would be taken as an index.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int weekDay;
		java.util.Date weekDate = null;
		String weekBeginText = null;
		String weekEndText = null;
		int weekBeginDay;
		switch (buttonView.getId()) {
		case R.id.cb_breakfast:
			if (isChecked) {
				if (!types.contains(1)) {
					types.add(1);
				}
			} else {
				types.remove(Integer.valueOf(1));
			}
			break;
		case R.id.cb_lunch:
			if (isChecked) {
				if (!types.contains(2)) {
					types.add(2);
				}
			} else {
				types.remove(Integer.valueOf(2));
			}
			break;
		case R.id.cb_dinner:
			if (isChecked) {
				if (!types.contains(3)) {
					types.add(3);
				}
			} else {
				types.remove(Integer.valueOf(3));
			}
			break;
		case R.id.cb_morning:
			if (isChecked) {
				if (!types.contains(4)) {
					types.add(4);
				}
			} else {
				types.remove(Integer.valueOf(4));
			}
			break;
		case R.id.cb_noon:
			if (isChecked) {
				if (!types.contains(5)) {
					types.add(5);
				}
			} else {
				types.remove(Integer.valueOf(5));
			}
			break;
		// Repeats the week-range steps of the calendar-click handler using the current y, m and d,
		// but chooses the branch by isChecked instead of allWeek. Checking the box hides the today
		// marker, shows the range and sets allWeek to 0. Unchecking it asks the calendar to cancel
		// the week, shows the single-day label and sets allWeek to 1.
		case R.id.cbAllWeek:
			Calendar calendar_1 = Calendar.getInstance();
			Calendar calendar_2 = Calendar.getInstance();
			// 获得当前日期是一个星期的第几天
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			try {
				calendar_1.setTime(format.parse(y + "-" + m	+ "-" + d));
				calendar_2.setTime(format.parse(y + "-" + m	+ "-" + d));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			if (isChecked) {
				tvToday.setVisibility(View.GONE);
				// 判断要计算的日期是否是周日，如果是则减一天计算周六的，否则会出问题，计算到下一周去了
				if (calendar_1.get(Calendar.DAY_OF_WEEK) == 1) {
					calendar_1
							.set(Calendar.DAY_OF_MONTH, calendar_1.get(Calendar.DAY_OF_MONTH) - 1);
					weekDate = calendar_1.getTime();
					calendar_1.setTime(weekDate);
					calendar_2.setTime(weekDate);
				}
				// 周日设置为一周的第一天
				calendar_1.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
				calendar_1.add(Calendar.DAY_OF_MONTH, 1);

				int weekBeginMonth = calendar_1.get(Calendar.MONTH) + 1;
				weekBeginDay = calendar_1.get(Calendar.DAY_OF_MONTH);
				// 获取本月的最大天数
				calendar_1.set(Calendar.DAY_OF_MONTH, calendar_1.getActualMaximum(Calendar.DAY_OF_MONTH));
				// 获取当前月的天数
				int day_max = calendar_1.get(Calendar.DAY_OF_MONTH);
				weekBeginText = weekBeginMonth + "/" + weekBeginDay;
				calendar_2.set(Calendar.DAY_OF_WEEK,calendar_2.getActualMaximum(Calendar.DAY_OF_WEEK));

				int weekEndMonth = calendar_2.get(Calendar.MONTH) + 1;
				int weekEndDay = calendar_2.get(Calendar.DAY_OF_MONTH) + 1;
				// 判断终止日期是否还在本月的这个周上
				if (weekEndDay > day_max) {
					if (weekEndMonth == 12) {
						weekEndMonth = 1;
					} else {
						weekEndMonth = weekEndMonth + 1;
					}
					weekEndDay = 1;
				}
				weekEndText = weekEndMonth + "/" + weekEndDay;
				tvMtime.setText(weekBeginText + "~" + weekEndText);
				calendar.setAllWeek(selectDate, m,d, y, weekBeginDay, day_max,weekBeginMonth);
				allWeek = 0;
			} else {
				// tvToday is handed to the calendar together with the date, so the calendar can
				// decide whether the today marker shows again.
				calendar.cancelAllWeek(selectDate, y,m, d, tvToday);
			
				String day_1 = "";
				weekDay = calendar_1.get(Calendar.DAY_OF_WEEK);
				switch (weekDay) {
				case 1:
					day_1 = day_1 + "周日";
					break;
				case 2:
					day_1 = day_1 + "周一";
					break;
				case 3:
					day_1 = day_1 + "周二";
					break;
				case 4:
					day_1 = day_1 + "周三";
					break;
				case 5:
					day_1 = day_1 + "周四";
					break;
				case 6:
					day_1 = day_1 + "周五";
					break;
				case 7:
					day_1 = day_1 + "周六";
					break;
				}
				tvMtime.setText(day_1 + "(" + m + "/" + d + ")");
				allWeek = 1;
			}
			break;
		}
	}
	
}
