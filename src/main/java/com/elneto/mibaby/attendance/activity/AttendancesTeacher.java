/*
 * Shows a teacher one class's attendance for a chosen day across three swipeable pages: children
 * who swiped a card, children a teacher signed in or out, and children with no record yet.
 * Whenever the day or the in/out mode changes, a GetAttendList task fetches the records for the
 * current date, classId and CLICK_STATE. It then rebuilds every page's adapter from the parsed
 * Attendances. On the third page a manage mode lets the teacher pick children. Picking a date and
 * then a time sends those ids through RemindTask, which reloads the lists on success. The date
 * popup, the page tabs and the sliding cursor all drive the same shared fields: date,
 * selectedCalendar, currentPage and CLICK_STATE.
 */
package com.elneto.mibaby.attendance.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.attendance.bean.Attendances;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.utils.String2Time;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.utils.sortlistview.SideBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 老师端学生出勤情况
 */
public class AttendancesTeacher extends BabyActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	public ViewPager viewPager;
	public ListView attendListView;
	public ListView attendListView2;
	public GridView unAttendChild;
	public Button btn_all;
	public Button btn_cancle;
	public Button btn_remind;
	public SideBar sidebar;
	public RelativeLayout isGetting;
	public RelativeLayout rlError;
	public RelativeLayout rl_btn;
	/**
	 * Cursor width in pixels, a third of the screen width, set by initCursorPos. The page-change
	 * listener reads it to work out slide distances.
	 */
	public int bmpw = 0;
	public ImageView cursor;
	public TextView tv_log;
	public TextView tv_teacher_log;
	public TextView un_log;
	public TextView clickIn;
	public TextView clickOut;
	public TextView tv_date_today;
	public UnAttendAdapter unAttendAdapter;
	public String classId;
	public String className;
	public int offset = 0;// 动画图片偏移量
	/**
	 * Page index the cursor last animated to. onPageSelected updates it at once, while currentPage
	 * only changes when a scroll settles.
	 */
	public int currIndex = 0;// 当前页卡编号
	/**
	 * Holds the most recent parsed response. Adapters, item clicks and chooseAll all read their
	 * lists from it, so replacing it changes what every page refers to.
	 */
	public Attendances attendances = new Attendances();
	public Date selectedDate = new Date();
	public AttendAdapter attendAdapter;
	public boolean isManager = false;//是否是管理模式
	/**
	 * Ids picked for batch signing, copied by reference from the grid adapter when the batch
	 * button is pressed and read by RemindTask.
	 */
	public List<String> childs = new ArrayList<String>();
	public PopupWindow popupWindow;
	public int currentPage = 0;//当前是哪个 ViewPager
	/**
	 * Checked in onResume to trigger a reload. It is static, so any screen can set it.
	 */
	public static boolean NEED_REFRESH = false;
	public ChildInfo child;
	public boolean showDialog = false;
	/**
	 * Sent with both the list request and the batch request, and forwarded to the detail screen.
	 * It also selects the labels used for the teacher-signed count.
	 */
	public int CLICK_STATE = 1; // 1: 上课打卡, 0: 放学打卡
	
	/**
	 * Always the most recently started list task. onPostExecute compares itself against this field
	 * to drop results from older requests.
	 */
	public GetAttendList getAttendList;
	
	private void initPopupWindow(){
		 // Builds the date menu that drops down under the date label: previous day, next day and
		 // pick a date, all routed to onClick.
		 View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.class_table_popup, null);  
	     TextView selectDate = (TextView) popupWindow_view.findViewById(R.id.select_date);  
	     TextView weekUP = (TextView) popupWindow_view.findViewById(R.id.week_up);
	     TextView weekDown = (TextView) popupWindow_view.findViewById(R.id.week_down); 
	     weekUP.setText("前一天");
	     weekDown.setText("后一天");
	     selectDate.setOnClickListener(this);   	     
	     weekUP.setOnClickListener(this);
	     weekDown.setOnClickListener(this);
	     popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);  		     
	     popupWindow.setOutsideTouchable(true);  
	     popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);		     	        	        	        
	     // A background drawable is set so that touches outside the popup can dismiss it. Setting
	     // it together with focusable lets the popup take touches before the activity does.
	     popupWindow.setBackgroundDrawable(new BitmapDrawable());  
	     popupWindow.update();  
	     popupWindow.setTouchable(true);  
	     popupWindow.setFocusable(true);
	     tv_date_today.setOnClickListener(new View.OnClickListener() {
	                
	            @Override  
	            public void onClick(View v) {
	            	if(!popupWindow.isShowing()){
	            		// The popup is shown only if it is not already visible. It is shifted 10
	            		// px left and 10 px down from the label.
	            		popupWindow.showAsDropDown(tv_date_today,-10,10);
	            	}		                
	            }  
	        });     
	}
	/**
	 * Day that previous/next and the date dialog move. It starts at the current time in onCreate,
	 * and selectedDate and date are always derived from it after each change.
	 */
	public Calendar selectedCalendar;
	/**
	 * nextDay and upDay move selectedCalendar by one day, then refresh date, the label and the
	 * list. The label reads "今日" when the result is today's date.
	 */
	private void nextDay(){
		selectedCalendar.add(Calendar.DATE, +1);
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
	/**
	 * Opens a date picker that always starts on today rather than the selected day. Choosing a
	 * date writes its year, month and day into selectedCalendar, keeping the existing time of day,
	 * and reloads the lists.
	 */
	private void selectDate() {
		Calendar c = Calendar.getInstance();
		// MyDatePickerDialog replaces the base onStop with an empty one, so only the explicit set
		// and negative-button callbacks below change the selection.
		DatePickerDialog dialog = new MyDatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker arg0, int year,
							int monthOfYear, int dayOfMonth) {

						selectedCalendar.set(Calendar.YEAR, year);
						selectedCalendar.set(Calendar.MONTH, monthOfYear);
						selectedCalendar
								.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						selectedDate = selectedCalendar.getTime();
						date = String2Time.getDate(selectedDate);
						// Today is detected by comparing the two formatted day strings rather than
						// Date objects, so any time of day on the same date counts as today.
						if (String2Time.getDate().equals(String2Time.getDate(selectedDate))) {
							tv_date_today.setText("今日");
						} else {
							tv_date_today.setText(String2Time.dayMonth(selectedDate));
						}						
						getAttendList = new GetAttendList(showDialog);
						getAttendList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);							
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		// The negative button is relabelled to jump back to today. It resets selectedCalendar too,
		// so later previous/next steps start from today.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"返回今天",new DialogInterface.OnClickListener() {
        	    @Override
            	    public void onClick(DialogInterface dialog, int which) {
			selectedDate = new Date();
			// 前一天/后一天以 selectedCalendar 为基准
			selectedCalendar.setTime(selectedDate);
			date =  String2Time.getDate();
			tv_date_today.setText("今日");
			getAttendList = new GetAttendList(showDialog);
			getAttendList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			dialog.dismiss();
                }
            });
		dialog.show();
	}
	public String dateStr;   	
    public String timeStr;   
    public String time;
    public String dateTime;
    /**
     * Chains two dialogs for batch signing: a date picker limited to the current year, then a
     * 24-hour time picker. Only after both are set is RemindTask started with the combined
     * dateTime.
     */
    private void showDatePickerDialog(){
    	final Calendar c = Calendar.getInstance();  
    	// The time dialog is built first so the date listener can show it. Cancelling the time
    	// dialog means no request is sent.
    	final TimePickerDialog timeDialog = new TimePickerDialog(this,  new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
				// Only the minute is zero-padded. Hour 8 with minute 5 gives "8:05", and dateTime
				// ends in "8:05:00".
				if (minute < 10) {
					timeStr = hourOfDay + ":" + 0 + minute;
				} else {
					timeStr = hourOfDay + ":" + minute;
				}
				time = dateStr + " " + timeStr;
				dateTime = time + ":00";

				new RemindTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date());
        DatePickerDialog dialog = new DatePickerDialog(AttendancesTeacher.this, DatePickerDialog.THEME_HOLO_LIGHT,new DatePickerDialog.OnDateSetListener(){   
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {   
              // Month is zero-based in the picker, so one is added, and no part is zero-padded.
              // For example, month index 2 and day 7 give a string ending in "-3-7".
              dateStr = year+"-"+(month+1)+"-"+day;   
              timeDialog.show();
            }   
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));   
        
        dialog.setCancelable(true);
        // 隐藏年份
        final DatePicker datePicker = dialog.getDatePicker();
        // Min and max come from the StringUtils current-year bounds, so only days of this year can
        // be picked. That is why hiding the year spinner below loses nothing.
        datePicker.setMinDate(StringUtils.getCurrYearFirst().getTime());
        datePicker.setMaxDate(StringUtils.getCurrYearLast().getTime());
        try {
			// The year spinner is reached by reflection on the private field mYearSpinner. If the
			// picker has no such field or it cannot be read, the exception is printed and the year
			// stays visible.
			Field field = datePicker.getClass().getDeclaredField("mYearSpinner");
			field.setAccessible(true);
			NumberPicker yearPicker = (NumberPicker) field.get(datePicker);
			yearPicker.setVisibility(View.GONE);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}  
        
        dialog.show();       
    }
	/**
	 * Steps back one day with no lower limit, unlike the next-day guard in onClick.
	 */
	private void upDay(){
		selectedCalendar.add(Calendar.DATE, -1);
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
	/**
	 * Day string sent with the list request and passed to the detail and statistics screens. It is
	 * always the formatted form of selectedDate.
	 */
	public String date;
	/**
	 * 返回
	 * @param view
	 */
	public void back(View view){
		finish();
	}
	
	/**
	 * Starts a new list task and makes it the current one. showDialog decides whether the loading
	 * overlay appears.
	 */
	public void getDateTask(boolean showDialog){
		getAttendList = new GetAttendList(showDialog);
		getAttendList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * 设置cursor的位置，随页面滚动而变化
	 */
	public void initCursorPos(){
		WindowManager manager1 = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		manager1.getDefaultDisplay().getSize(size);
		bmpw = size.x/3;
		cursor = (ImageView)findViewById(R.id.cursor);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)cursor.getLayoutParams();
		layoutParams.width = bmpw;
		cursor.setLayoutParams(layoutParams);
		Matrix matrix = new Matrix();
		// offset is 0, so the cursor starts at the left edge under the first tab.
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendances_teacher);
		// classId and className come from the launching intent and are passed unchanged to the
		// server and the statistics screen.
		classId = getIntent().getStringExtra("classId");
		className = getIntent().getStringExtra("className");
		selectedCalendar = Calendar.getInstance();
		date = String2Time.getDate();			
		clickIn = (TextView) findViewById(R.id.clickIn);		
		clickOut = (TextView) findViewById(R.id.clickOut);
		clickIn.setOnClickListener(this);
		// clickOut is looked up a second time. The listener is attached to the view found here.
		clickOut = (TextView) findViewById(R.id.clickOut);
		clickOut.setOnClickListener(this);		
		isGetting = (RelativeLayout)findViewById(R.id.is_getting);
		rlError = (RelativeLayout)findViewById(R.id.rlError);
		viewPager = (ViewPager) findViewById(R.id.viewpager);		
		LayoutInflater inflater = getLayoutInflater();  
		// Each page view is inflated by hand and held for the adapter's lifetime. Page 0 is the
		// card-swipe list, page 1 the teacher-signed list and page 2 the grid of children without
		// a record. These indices must match currentPage and the setCurrentItem calls in onClick.
		View view = inflater.inflate(R.layout.attend_item1, null);
		attendListView=(ListView) view.findViewById(R.id.attendList);	
		View noValue=view.findViewById(R.id.no_attend);			
		attendListView.setEmptyView(noValue);
		attendListView.setOnItemClickListener(this);		
		tv_log = (TextView) findViewById(R.id.tv_log);
		tv_teacher_log = (TextView) findViewById(R.id.tv_teacher_log);
		un_log = (TextView) findViewById(R.id.tv_un_log);
		tv_date_today = (TextView) findViewById(R.id.tv_date_today);
		ImageView imgStatistics = (ImageView) findViewById(R.id.img_statistics);
		imgStatistics.setOnClickListener(this);
		tv_log.setOnClickListener(this);
		tv_teacher_log.setOnClickListener(this);
		un_log.setOnClickListener(this);
		sidebar = (SideBar) findViewById(R.id.sidebar);  
        TextView dialog = (TextView) findViewById(R.id.floating_header);  
        sidebar.setTextView(dialog);		                
        //设置右侧触摸监听
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {  
            @Override  
            public void onTouchingLetterChanged(String s) {             	
            	//该字母首次出现的位置  
            	int position = attendAdapter.getPositionForSection(s.charAt(0));  
            	if(position != -1){  
            		if(currentPage == 0){
            			attendListView.setSelection(position);  
            		}else if(currentPage == 1){
            			attendListView2.setSelection(position);
            		}	            		
            	}               	
            }
			
        });

        final View view2 = inflater.inflate(R.layout.attend_item1, null);  
        attendListView2=(ListView) view2.findViewById(R.id.attendList);
        TextView tvEmpty = (TextView) view2.findViewById(R.id.tvEmpty);
        View noValue2 = view2.findViewById(R.id.no_attend);
        // Same layout as page 0, but with its own empty-state text so the second page reads
        // differently when no teacher signed anyone.
        tvEmpty.setText("暂时无代签");
		attendListView2.setEmptyView(noValue2);
		attendListView2.setOnItemClickListener(this);
		
		View view3 = inflater.inflate(R.layout.attend_item3, null);  
        Button btn_manger = (Button) view3.findViewById(R.id.btn_manger);
        btn_all = (Button) view3.findViewById(R.id.btn_all);
        btn_cancle = (Button) view3.findViewById(R.id.btn_cancle);
        btn_remind = (Button) view3.findViewById(R.id.btn_remind);
        btn_manger.setOnClickListener(this);
        btn_all.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);
        btn_remind.setOnClickListener(this);
        unAttendChild=(GridView) view3.findViewById(R.id.unAttendChild);
        View noValue3 = view3.findViewById(R.id.no_un_attend);
        // Bar holding the manage buttons. onPostExecute shows it only when there are children
        // without a record.
        rl_btn = (RelativeLayout)(view3.findViewById(R.id.rl_btn));
        unAttendChild.setEmptyView(noValue3);
      
		List<View> listViews = new ArrayList<View>();
		listViews.add(view);
		listViews.add(view2);
		listViews.add(view3);

		// Must run before the page-change listener is created, because that listener computes its
		// slide distances from bmpw when it is constructed.
		initCursorPos();
		viewPager.setAdapter(new AttendPagerAdapter(listViews));// 绑定适配器
		viewPager.setCurrentItem(0);// 设置当前显示标签页为第一页
		viewPager.addOnPageChangeListener(new AttendPageChangeListener());// 页面变化时的监听器

		// The first load shows the loading overlay. Later reloads mostly pass showDialog, which
		// stays false.
		getDateTask(true);		
		// 设置PopupWindow
		initPopupWindow();
	}
		
	public class AttendPageChangeListener implements
			ViewPager.OnPageChangeListener {
		/**
		 * Distances are fixed when the listener is built. With offset 0 and bmpw 360, one is 360
		 * and two is 720, the x positions of tabs two and three.
		 */
		public int one = offset * 2 + bmpw;// 页卡1 -> 页卡2 偏移量
		public int two = one * 2;// 页卡1 -> 页卡3 偏移量
		@Override
		public void onPageScrollStateChanged(int state) {
			// 2 is ViewPager.SCROLL_STATE_SETTLING, so the tab colours and adapters switch as the
			// page snaps, before it comes to rest.
			if (state == 2) {
				currentPage = viewPager.getCurrentItem();
				switch (currentPage) {
					case 0:
						tv_log.setTextColor(getResources().getColor(
								R.color.attend_blue));
						tv_teacher_log.setTextColor(getResources().getColor(
								R.color.attend_gray));
						un_log.setTextColor(getResources().getColor(
								R.color.attend_gray));
						sidebar.setVisibility(View.VISIBLE);
						// The page's adapter is rebuilt from the current attendances so the
						// sidebar lookup and item clicks use this page's list.
						List<ChildInfo> logList = attendances.getLogList();
						attendAdapter = new AttendAdapter(AttendancesTeacher.this, logList,0);
						attendListView.setAdapter(attendAdapter);
						break;
					case 1:
						tv_log.setTextColor(getResources().getColor(
								R.color.attend_gray));
						tv_teacher_log.setTextColor(getResources().getColor(
								R.color.attend_blue));
						un_log.setTextColor(getResources().getColor(
								R.color.attend_gray));
						sidebar.setVisibility(View.VISIBLE);
						List<ChildInfo> teaLogList = attendances.getTeaLogList();	
						// A null teacher-signed list leaves page 1's previous adapter in place.
						if(teaLogList != null){
							attendAdapter = new AttendAdapter(AttendancesTeacher.this, teaLogList,1);
							attendListView2.setAdapter(attendAdapter);	
						}
						break;
					case 2:
						tv_log.setTextColor(getResources().getColor(
								R.color.attend_gray));
						tv_teacher_log.setTextColor(getResources().getColor(
								R.color.attend_gray));
						un_log.setTextColor(getResources().getColor(
								R.color.attend_blue));
						sidebar.setVisibility(View.GONE);						
						break;
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		/**
		 * 改变页面切换时，背后的滚动条
		 */
		@Override
		public void onPageSelected(int arg0) {
			// Slides the cursor from the tab it was under to the newly selected one, using the
			// fixed distances. For example, going from page 0 to page 2 animates x from 0 to 720.
			Animation animation = null;
			switch (arg0) {
				case 0:
					if (currIndex == 1) {
						animation = new TranslateAnimation(one, 0, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(two, 0, 0, 0);
					}
					break;
				case 1:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, one, 0, 0);
					} else if (currIndex == 2) {
						animation = new TranslateAnimation(two, one, 0, 0);
					}
					break;
				case 2:
					if (currIndex == 0) {
						animation = new TranslateAnimation(offset, two, 0, 0);
					} else if (currIndex == 1) {
						animation = new TranslateAnimation(one, two, 0, 0);
					}
					break;
			}
			currIndex = arg0;
			// Fill-after keeps the cursor at its end position, because the animation does not move
			// the view itself.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

	}

	/**
	 * Serves the three prebuilt page views. Pages are added and removed as the pager needs them,
	 * but the same view objects are reused each time.
	 */
	public class AttendPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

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
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A page object is its own view, so identity is the right match.
			return arg0 == arg1;
		}
	}
	// 点击事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_un_log:
				viewPager.setCurrentItem(2);
				break;
			// Switching between arrive and leave mode reloads the lists for the same date without
			// the overlay, then returns to the first page.
			case R.id.clickIn:
				CLICK_STATE = 1;
				clickIn.setTextColor(getResources().getColor(R.color.grass_green));
				clickOut.setTextColor(getResources().getColor(R.color.gray));
				getDateTask(false);
				viewPager.setCurrentItem(0);
				break;
			case R.id.clickOut:
				CLICK_STATE= 0;
				clickIn.setTextColor(getResources().getColor(R.color.gray));
				clickOut.setTextColor(getResources().getColor(R.color.grass_green));
				getDateTask(false);
				viewPager.setCurrentItem(0);
				break;
			case R.id.tv_log:
				viewPager.setCurrentItem(0);
				break;
			case R.id.tv_teacher_log:
				viewPager.setCurrentItem(1);
				break;
			// 图标统计
			case R.id.img_statistics:
				attendDetail();
				break;
			// 后一天
			case R.id.week_down:
				popupWindow.dismiss();
				// Next-day is ignored while the label reads "今日", so the date never passes today.
				if(!tv_date_today.getText().toString().equals("今日")){
					nextDay();
				}				
				break;
			case R.id.week_up:	
				popupWindow.dismiss();
				upDay();
				break;
			case R.id.MonthTV:	
				popupWindow.dismiss();
				attendDetail();
				break;
			case R.id.selMonth:	
				popupWindow.dismiss();
				selectDate();				
				break;
			case R.id.select_date:	
				popupWindow.dismiss();
				selectDate();	
				break;
			case R.id.btn_manger:
				// Toggles manage mode. The grid adapter is rebuilt either way, so any earlier
				// selection is dropped, because a new adapter starts with an empty list.
				if(btn_all.getVisibility() == View.VISIBLE && btn_cancle.getVisibility() == View.VISIBLE){
					btn_all.setVisibility(View.INVISIBLE);
					btn_cancle.setVisibility(View.INVISIBLE);
					btn_remind.setVisibility(View.INVISIBLE);
					isManager = false;
					unAttendAdapter = new UnAttendAdapter(this,attendances.getNoLogList(),isManager);
					unAttendChild.setAdapter(unAttendAdapter);												
				}else{
					btn_all.setVisibility(View.VISIBLE);
					btn_cancle.setVisibility(View.VISIBLE);
					btn_remind.setVisibility(View.VISIBLE);
					isManager = true;
					unAttendAdapter = new UnAttendAdapter(this,attendances.getNoLogList(),isManager);
					unAttendChild.setAdapter(unAttendAdapter);						
				}
				break;
			case R.id.btn_all://全选
					// Adds every unrecorded child not already picked and refreshes the grid so all
					// check marks show.
					unAttendAdapter.chooseAll();
					unAttendAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_cancle://隐藏或显示全选按钮和取消按钮
				if(btn_all.getVisibility() == View.VISIBLE && btn_cancle.getVisibility() == View.VISIBLE){
					btn_all.setVisibility(View.INVISIBLE);
					btn_cancle.setVisibility(View.INVISIBLE);
					btn_remind.setVisibility(View.INVISIBLE);
					isManager = false;
					// The old adapter's selection is cleared before it is replaced, and the button
					// label goes back to its plain text.
					unAttendAdapter.selectedChildList.clear();
					unAttendAdapter = new UnAttendAdapter(this,attendances.getNoLogList(),isManager);
					unAttendChild.setAdapter(unAttendAdapter);
					btn_remind.setText("批量代签");											
				}else{
					btn_all.setVisibility(View.VISIBLE);
					btn_cancle.setVisibility(View.VISIBLE);		
				}
				break;
			case R.id.btn_remind://批量代签按钮
				// This takes the adapter's own list, not a copy, so later changes in the grid
				// before RemindTask runs are seen by the request.
				childs =  unAttendAdapter.getSelectedChildList();						
				if(childs.size() > 0 ){					
					showDatePickerDialog();						
				}else{
					Toast.makeText(AttendancesTeacher.this,"请先选择孩子",Toast.LENGTH_SHORT).show();
				}					
				break;
			case R.id.dateText://点击日历--选择日期
				selectDate();
				break;
		}
	}

	/**
	 * 点击考勤统计图标
	 */
	public void attendDetail(){
		// Opens the statistics screen for the currently selected date and class.
		Intent intent = new Intent(this,AttendDetailActivity.class);
		intent.putExtra("date", date);
		intent.putExtra("classId", classId);
		intent.putExtra("className", className);
		startActivity(intent);
	}
	/*
	已刷卡和代签列表的适配器
	 */
	public class AttendAdapter extends BaseAdapter{
		public Context mContext;
		public List<ChildInfo> mAttendList;
		public int mMark = 0;
		public AttendAdapter(Context context, List<ChildInfo> attendList,int mark){
			this.mContext = context;
			this.mAttendList = attendList;
			this.mMark = mark;
		}
		@Override
		public int getCount() {
			return mAttendList.size();
		}
		// 得到首字母为section的item位置
		public int getPositionForSection(char section) {
			// Linear scan returning the first match or -1. On a sorted list, the first match is
			// where that letter's group begins.
			for (int i = 0; i < getCount(); i++) {
				if (mAttendList.get(i).getFirstPinYin() == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public Object getItem(int po) {
			return mAttendList.get(po);
		}

		@Override
		public long getItemId(int po) {
			return po;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.attend_item1_item,null);
				holder.childImg = (ImageView) convertView.findViewById(R.id.child_img);
				holder.childName = (TextView) convertView.findViewById(R.id.child_name);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.stateImg = (ImageView) convertView.findViewById(R.id.state_img);
				holder.stateText = (TextView) convertView.findViewById(R.id.state_text);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (mAttendList != null) {
				if (mAttendList.get(position).getName() != null) {
					holder.childName.setText(mAttendList.get(position).getName());
					//根据position获取首字母.      
		            if(position != 0 && mAttendList.get(position).getFirstPinYin() == mAttendList.get(position -1).getFirstPinYin()){  
		            	holder.title.setVisibility(View.GONE);                      
		            }else{                           
		            	holder.title.setVisibility(View.VISIBLE);  
		            	holder.title.setText(""+mAttendList.get(position).getFirstPinYin());  	                         
		            }                                 
				}else {
					holder.childName.setText("");
				}	
				if(mMark == 0){
					holder.stateImg.setImageResource(R.drawable.c_log_state);
					holder.stateText.setText("已刷卡");
				}else{
					holder.stateImg.setImageResource(R.drawable.t_log_state);
					// Teacher-signed rows fill the allograph string resource with the signing
					// teacher's name from the child's attendance info.
					holder.stateText.setText(String.format(getResources().getString(R.string.allograph),mAttendList.get(position).getAttendanceInfo().getTeacherName()));
				}
				ImageLoader.getInstance().displayImage(mAttendList .get(position).getPortrait().getUrl(),
						holder.childImg, MibabyApplication.defaultChildOptions);
			}
			return convertView;
		}
		public class Holder {
			public ImageView childImg;
			public TextView childName;
			public TextView title;
			public ImageView stateImg;
			public TextView stateText;
		}
	}
	// 将姓名的拼音值进行排序
	private void sort(List<ChildInfo> list) {
		// Names whose first letter is '#' go last. All others are ordered by full pinyin string,
		// so a list of B, #, A sorts to A, B, #.
		Collections.sort(list, new Comparator<ChildInfo>() {

			@Override
			public int compare(ChildInfo lhs, ChildInfo rhs) {
				char lhsFirst = lhs.getFirstPinYin();
				char rhsFirst = rhs.getFirstPinYin();
				if (lhsFirst == '#')
					return 1;
				if (rhsFirst == '#')
					return -1;
				return lhs.getPinYin().compareTo(rhs.getPinYin());
			}
		});
	}
	/**
	   * 根据日期获取学生刷卡情况
	   */
	  public class GetAttendList extends AsyncTask<String, Object, Result> {
		  public boolean showDialog;
								
		public GetAttendList(boolean showDialog){
			super();
			this.showDialog=showDialog;
		}
		@Override
		public Result doInBackground(String... params) {
		    try {				   		
		      return ApiClient.getAttendLog(getApp(), date, classId, CLICK_STATE);
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
		    
		    return null;
		  }

		@Override
		public void onPreExecute() {
		        super.onPreExecute();
		        if(showDialog){
		        	isGetting.setVisibility(View.VISIBLE);
		        }   
		    }
		
		@Override
		public void onPostExecute(Result result) {
			// Results from tasks replaced by a newer request are dropped. For example, tapping
			// previous day twice quickly shows only the second day's data.
			if (getAttendList != this) {
				return;
			}
			if (result != null && result.entity != null) {
				// The lists are parsed only when the code is "20004" and the entity is not an
				// empty string. Any other code shows the error view.
				if ("20004".equals(result.getCode()) && !result.entity.equals("")) {
					rlError.setVisibility(View.GONE);
					try {
						JSONObject jsonObject = (JSONObject) result.entity;
						attendances = Attendances.parse(jsonObject);
						// Only the teacher count label depends on the mode: "代签到" in arrive mode
						// (1) and "代签退" otherwise.
						if(CLICK_STATE == 1){
							tv_log.setText("已刷卡" + "("
									+ attendances.getLogNum() + ")");
							tv_teacher_log.setText("代签到" + "("
									+ attendances.getTeacherLogNum() + ")");
							un_log.setText("未刷卡" + "(" + attendances.getNoLogNum()
									+ ")");	
						}else {
							tv_log.setText("已刷卡" + "("
									+ attendances.getLogNum() + ")");
							tv_teacher_log.setText("代签退" + "("
									+ attendances.getTeacherLogNum() + ")");
							un_log.setText("未刷卡" + "(" + attendances.getNoLogNum()
									+ ")");	
						}

						List<ChildInfo> logList = attendances.getLogList();
						// Both lists are sorted in place before binding, so the letter headers and
						// sidebar jumps follow pinyin order.
						sort(logList);
						List<ChildInfo> teaLogList = attendances.getTeaLogList();
						sort(teaLogList);
						attendAdapter = new AttendAdapter(AttendancesTeacher.this, logList,0);
						attendListView.setAdapter(attendAdapter);
						
						AttendAdapter attendAdapter2 = new AttendAdapter(
								AttendancesTeacher.this, teaLogList,1);
						attendListView2.setAdapter(attendAdapter2);
                       if (attendances.getNoLogList() != null&&attendances.getNoLogList().size() != 0) {
                    	   rl_btn.setVisibility(View.VISIBLE);
                       } else {
                    	   rl_btn.setVisibility(View.INVISIBLE);
                        }
						
						// The grid always comes back out of manage mode after a reload.
						unAttendAdapter = new UnAttendAdapter(AttendancesTeacher.this,
								attendances.getNoLogList(),false);
						unAttendChild.setAdapter(unAttendAdapter);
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
			if (isGetting.getVisibility() == View.VISIBLE) {
				isGetting.setVisibility(View.GONE);
			}
			}
	  }

	/**
	 * Grid of children without a record. Outside manage mode, tapping a portrait opens that
	 * child's detail. In manage mode, tapping it toggles the child's id in selectedChildList and
	 * updates the batch button count.
	 */
	public class UnAttendAdapter extends BaseAdapter{
		public Context mContext;
		public List<ChildInfo> mChildrenList;
		public boolean mIsManager;
		public List<String> selectedChildList = new ArrayList<String>();          
	    public int mSelectChildCount = 0;
	    
		public UnAttendAdapter(Context context, List<ChildInfo> teaLogList,boolean isManager){
			this.mContext = context;
			this.mChildrenList = teaLogList;
			this.mIsManager = isManager;
			// A new adapter always starts with an empty selection. The clear here runs only
			// outside manage mode.
			if(!isManager){
				selectedChildList.clear();
			}
		}
		@Override
		public int getCount() {
			return mChildrenList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mChildrenList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		public boolean contains(String id){
			boolean flag = false; 			
			// An entry matches only when it equals id.
			for(int i = 0;i<selectedChildList.size();i++){
				if(selectedChildList.get(i).equals(id)){
					flag = true;
				}
			}
			return flag;
		}
		
		
		public void remove(String id){
			// Iterates from the end so removing an element does not shift an index still to be
			// visited. Every copy of the id is removed.
			for(int i = selectedChildList.size() - 1;i >= 0;i--){
				if(selectedChildList.get(i).equals(id)){
					selectedChildList.remove(i);
				}
			}
		}
		
		public List<String> getSelectedChildList(){			
			return selectedChildList;
		}
		
		public void chooseAll(){
			List<ChildInfo> teaLogList = attendances.getNoLogList();
			int teaLogSize = teaLogList.size();
			for(int i=0;i<teaLogSize;i++){
				if(!this.contains(teaLogList.get(i).getId())){
					selectedChildList.add(attendances.getNoLogList().get(i).getId());
				}
			}
			mSelectChildCount = attendances.getNoLogList().size();
            // For example, with 2 of 5 children already picked, chooseAll adds the other 3 and the
            // label becomes "批量代签(5/5)".
            btn_remind.setText("批量代签(" + selectedChildList.size() + "/"+mChildrenList.size()+")");
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(
						mContext).inflate(R.layout.un_attend_item, null);
				ImageView ivChild = (ImageView) convertView.findViewById(R.id.iv_child);
				ImageView ivSelected = (ImageView) convertView.findViewById(R.id.is_selected);
				TextView tvChildName = (TextView) convertView.findViewById(R.id.tv_child_name);
				holder.tvChildName = tvChildName;
				holder.ivChild = ivChild;
				holder.ivSelected = ivSelected;				
				// The holder is stored on the portrait view so its click handler can reach the
				// tick image through v.getTag().
				ivChild.setTag(holder);
				ivSelected.setTag(holder);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final ChildInfo childInfo = mChildrenList .get(position);
			ImageLoader.getInstance().displayImage(childInfo.getPortrait().getUrl(),
					holder.ivChild, MibabyApplication.defaultChildOptions);
			holder.tvChildName.setText(StringUtils.ToDBC(childInfo.getName()));
			// This tests the activity's isManager field rather than mIsManager. Listeners are set
			// on every bind because recycled cells would otherwise keep the previous child.
			if(isManager){				
				holder.ivSelected.setVisibility(View.VISIBLE);
				if(contains(childInfo.getId())){
					holder.ivSelected.setImageResource(R.drawable.attend_select);
				}else{
					holder.ivSelected.setImageResource(R.drawable.attend_unselect);
				}
				holder.ivChild.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						 Holder holder = (Holder)v.getTag();
						if (contains( childInfo.getId())) {              		              		
		                    remove(childInfo.getId());
		                    holder.ivSelected.setImageResource(R.drawable.attend_unselect);		                  		                  
		                } else {               	
		                	selectedChildList.add(childInfo.getId());  
		                	holder.ivSelected.setImageResource(R.drawable.attend_select);  
		                }
						if(selectedChildList.size() > 0){
							// The label shows picked/total, for example "批量代签(2/6)", and falls
							// back to plain text when nothing is picked.
							btn_remind.setText("批量代签(" + selectedChildList.size() + "/"+mChildrenList.size()+")");
						}else{
							btn_remind.setText("批量代签");
						}
					}
				});
				
			}else{
				holder.ivSelected.setVisibility(View.INVISIBLE);				
			    holder.ivChild.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						toAttendStateActivity(childInfo);
					}
				});
			}			
            return convertView;
        }

		public class Holder {
			public TextView tvChildName;
			public ImageView ivChild;
			public ImageView ivSelected;

		}
	}
	/*
	 * 批量代签的网络请求
	 */
	public class RemindTask extends AsyncTask<String,Object,Result>{

		@Override
		public Result doInBackground(String... params) {
			Result result = null;
			try {      	  
				// childs is the selected-id list taken from the adapter when the batch button was
				// pressed. dateTime and CLICK_STATE are read at run time.
				result = ApiClient.addBatchTeacherLog(getApp(),childs, CLICK_STATE, dateTime);
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
		    return result;
	  }
		
		@Override
		public void onPostExecute(Result result) {
			if(result != null&&result.entity != null){
				// On code "25001", with the manage buttons showing, the task leaves manage mode
				// and reloads without the overlay. Other codes show the server's message, and a
				// null result does nothing.
				if(result.getCode().equals("25001")){					
					if(btn_all.getVisibility() == View.VISIBLE && btn_cancle.getVisibility() == View.VISIBLE){
						btn_all.setVisibility(View.INVISIBLE);
						btn_cancle.setVisibility(View.INVISIBLE);
						btn_remind.setVisibility(View.INVISIBLE);
						isManager = false;
						getAttendList = new GetAttendList(false);
						getAttendList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);												
					}
				}else {
					Toast.makeText(AttendancesTeacher.this,result.getMessage(), Toast.LENGTH_SHORT).show();
				}			
			}		
		}							
	}
	/**
	 * childId is put straight on the intent and the rest goes in a bundle that is merged with
	 * putExtras. Time, check id, remark, teacher name and image url are sent only when the child
	 * has attendance info.
	 */
	public void toAttendStateActivity(ChildInfo childInfo){
		Intent intent = new Intent(this,AttendStateActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtra("childId", childInfo.getId());
		bundle.putInt("clickState", CLICK_STATE);
		bundle.putString("childImg", childInfo.getPortrait().getUrl());
		bundle.putString("childName", childInfo.getName());
		if(childInfo.getAttendanceInfo()!=null){
			bundle.putString("time", String2Time.longToString(childInfo.getAttendanceInfo().getTime()));
			bundle.putString("checkId", childInfo.getAttendanceInfo().getCheck_id());
			bundle.putString("remark",childInfo.getAttendanceInfo().getRemarks());
			bundle.putString("teacherName", childInfo.getAttendanceInfo().getTeacherName());
			bundle.putString("oss_url", childInfo.getAttendanceInfo().getImgUrl());
		}
		bundle.putInt("state",childInfo.getLogStatus());
		bundle.putString("date", date);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes the list for the page that last settled. On any other page, child keeps
		// its previous value.
		if(currentPage == 0 ){
			 child = attendances.getLogList().get(position);
		}else if(currentPage == 1){
			 child = attendances.getTeaLogList().get(position);
		}
		toAttendStateActivity(child);		
	}

	/**
	 * Plain DatePickerDialog whose onStop does nothing, so the base class's stop handling never
	 * runs when the dialog is closed.
	 */
	public class MyDatePickerDialog extends DatePickerDialog{

		public MyDatePickerDialog(Context context,
				OnDateSetListener callBack, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onStop() {

		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads whenever the static flag is set. This method only reads the flag and never
		// resets it.
		if(NEED_REFRESH){
			getAttendList = new GetAttendList(showDialog);
			getAttendList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	@Override
	public void onDestroy() {		
		if (getAttendList != null) {
			// Cancelling the current list task means its onPostExecute is not called after the
			// views are gone. Older tasks are already ignored by the identity check.
			getAttendList.cancel(true);
		}
		super.onDestroy();
	}
}
