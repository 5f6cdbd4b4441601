/*
 * Shows the class circle screen: class title, a background image that teachers can replace, pages
 * of module icons, an attendance summary, recent notices and recent albums. onCreate resolves the
 * user, role and display flags, builds views, the class popup and badges, then registers the
 * unread broadcast receiver. Each onResume refreshes the class and child ids, starts
 * GetClassCircleTask and rebuilds the icon pager, and the task's onPostExecute binds the parsed
 * model into the attendance views and both lists. Unread state comes from Main.unReadInfoMap,
 * keyed by class id for teachers and child id for parents, and is reapplied on broadcasts, class
 * switches and pager rebuilds. A picked or captured photo flows through onActivityResult into
 * UploadBgImageTask.
 */
package com.elneto.mibaby.classcircle.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.attendance.activity.AttendancesActivity;
import com.elneto.mibaby.attendance.activity.AttendancesTeacher;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.album.activity.AlbumDetail;
import com.elneto.mibaby.classcircle.album.activity.ClassAlbumActivity;
import com.elneto.mibaby.classcircle.album.bean.ClassAlbum;
import com.elneto.mibaby.classcircle.bean.ClassCircleModel;
import com.elneto.mibaby.classcircle.bean.ClassCircleModel.Attend.Absence;
import com.elneto.mibaby.classcircle.fragment.IconModuleFragment;
import com.elneto.mibaby.classcircle.notice.activity.ClassNoticeActivity;
import com.elneto.mibaby.classcircle.notice.activity.NoticeDetail;
import com.elneto.mibaby.classcircle.notice.activity.PolicyNoticeDetail;
import com.elneto.mibaby.classcircle.notice.bean.ClassNotice;
import com.elneto.mibaby.common.MiConfiguration;
import com.elneto.mibaby.common.activity.ImageSourceDialogWindow;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.RedUnReadInfo;
import com.elneto.mibaby.common.bean.SchoolClass;
import com.elneto.mibaby.common.bean.UserInfo;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.FileUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.String2Time;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.views.GridViewEx;
import com.elneto.mibaby.views.ListViewEx;
import com.elneto.mibaby.views.MaxHightListView;
import com.elneto.mibaby.views.MyBadgeView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ClassCircle extends BabyActivity implements OnClickListener {

	public static final String TAG = "ClassCircle";

	/**
	 * Pages of module icons, at most four per page, filled by initViewPager on every resume.
	 */
	public ViewPager iconViewPager;
	

	public LinearLayout ll_attendance;
	public TextView attendWeek;
	public TextView attendDate;
	public TextView attendTotle;
	public TextView attendPercentage;

	/**
	 * Starts empty and is handed to the adapter, so the pager shows no pages until initViewPager
	 * swaps in real fragments during onResume.
	 */
	public ArrayList<Fragment> mFragmentList;
	/**
	 * One indicator per icon page; onPageSelected checks the entry at the selected page index, so
	 * its length must equal the number of fragments.
	 */
	public RadioButton[] arrRadioButton;
	public IconViewPageAdapter mViewPageAdapter;
	/**
	 * The first icon page is the only one given unread info, so every badge refresh path calls
	 * setPaymentUnRead on it; it is replaced on each initViewPager call and is null until the
	 * first onResume.
	 */
	public IconModuleFragment iconModuleFragment1;

	public TextView childNames;
	public TextView childNum;
	public View llAttendTop;
	public RelativeLayout getting;
	/**
	 * Holds only the most recently started load; onDestroy cancels this one and no earlier task.
	 */
	public GetClassCircleTask getClassCircleTask;

	public NoticeListViewAdapter noticeListViewAdapter;

	public String classname;
	public TextView tvClassName;
	public RelativeLayout title;
	public View popupView;
	public MaxHightListView popuplist;
	public PopupWindow popupWindow;
	/**
	 * Horizontal offset for the class popup, computed once in onCreate by getOffset.
	 */
	public int xPos;
	public RadioGroup currsorRG;

	/**
	 * Broadcast action the unread receiver is registered for in onCreate.
	 */
	public static final String action = "mibaby.classcircle.action";

	/**
	 * Decides which ids drive the screen: teachers work from the current class, parents from the
	 * current child and that child's class.
	 */
	public boolean isTeacher;

	public UserInfo userInfo;
	public RelativeLayout rlNotice;
	public TextView noticeMore;
	public ListViewEx noticeListView;
	public RelativeLayout rlAlbum;
	public ListViewEx albumListView;
	public TextView emptyAlbum;
	public TextView albumMore;
	public TextView emptyNotice;
	/**
	 * Both ids are sent to getClassCircle; childId is only assigned in parent branches, so for
	 * teachers it stays empty.
	 */
	public String classId = "";
	public String childId = "";
	public UploadBgImageTask mUploadBgImageTask;
	public ScrollView scrollView;

	public ImageView imgTopBg;

	/**
	 * The %s receives the absence count and is rendered through Html.fromHtml, so a count of 3
	 * appears in the orange font followed by the suffix text.
	 */
	public static final String TEXT_FORMAT = "<font color='#ff5e00'>%s</font> 人未到 ";
	public ImageSourceDialogWindow mImageSourcePop;
	public RelativeLayout rlParent;
	/**
	 * Parallel to imgs: names[i] is shown with imgs[i], and initViewPager removes entries from
	 * both lists in step to keep them aligned.
	 */
	public String names[] = new String[] { "缴费单", "政策公告", "班级动态", "私聊空间", "班级群", "老师群", "课程表", "营养食谱",
			"园区简介" };

	public int imgs[] = new int[] { R.drawable.icon_ayment_management, R.drawable.policynotice, R.drawable.btn_dynamic2, R.drawable.one_chat, R.drawable.class_group, R.drawable.teacher_group, R.drawable.curriculum, R.drawable.cookbook, R.drawable.nursery_trends };
	/**
	 * Null when Main.unReadInfoMap has no entry for the current key; every reader checks for null
	 * before touching badges.
	 */
	public RedUnReadInfo redUnReadInfo;

	public MyBadgeView noticeBadge;
	public MyBadgeView albumBadge;

	/**
	 * For teachers this comes from the school, for parents from the current child; it is
	 * recomputed on each resume and kept across state saves.
	 */
	public boolean displayClassGroup;

	public boolean displayShowPay;
	/**
	 * 缴费单未读红点的回调
	 */
	public interface getPaymentUnReadLinstener {
		/**
		 * 设置缴费单的未读红点
		 * 
		 * @param redUnReadInfo
		 *            未读信息
		 */
		void setPaymentUnRead(RedUnReadInfo redUnReadInfo);
	}

	/**
	 * 接收未读消息广播，刷新相册、公告和缴费单的红点
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Same key choice as onCreate, onResume and the class popup: current class id for
			// teachers, current child id for parents.
			if (getApp().getUserInfo().isTeacher()) {
				redUnReadInfo = Main.unReadInfoMap.get(getApp().getCurrentClass()
						.getId());
			} else {
				redUnReadInfo = Main.unReadInfoMap.get(getApp().getCurrentChild()
						.getId());
			}
			// With no map entry the badges keep their previous state; otherwise each badge shows
			// only for a count above zero, so album 0 and notice 2 hides the album badge and shows
			// the notice badge.
			if (null != redUnReadInfo) {
				Loger.e("班级圈", "album:"+redUnReadInfo.getAlbumUnRead()+" notice:"+redUnReadInfo.getNoticeUnRead());
				if(redUnReadInfo.getAlbumUnRead()>0){
					albumBadge.show();
				}else{
					albumBadge.hide();
				}
				if(redUnReadInfo.getNoticeUnRead()>0){
					noticeBadge.show();
				}else{
					noticeBadge.hide();
				}
				// Depends on iconModuleFragment1 having been built by initViewPager in onResume.
				iconModuleFragment1.setPaymentUnRead(redUnReadInfo);
			}
		}
	};

	/**
	 * Centers the 160dp popup on the screen; if Dp2Px gives 480px on a 1080px-wide display, center
	 * is 540 and the offset is -240 + 540 = 300.
	 */
	private int getOffset() {
		int popupWidth = DisplayUtils.Dp2Px(this, 160);
		int displayWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth();
		int center = displayWidth / 2;
		int xPos = -popupWidth / 2 + center;
		return xPos;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_circle);

		xPos = getOffset();
		// On re-creation the unread info and display flags come from the bundle instead of being
		// recomputed, and userInfo falls back to the application copy when the bundle lacks one.
		if (savedInstanceState != null) {
			redUnReadInfo = (RedUnReadInfo) savedInstanceState
					.getSerializable("redUnReadInfo");
			displayShowPay = savedInstanceState.getBoolean("displayShowPay", false);
			displayClassGroup = savedInstanceState.getBoolean("displayClassGroup", false);
			
			if(savedInstanceState.getParcelable("userInfo")!=null){
				userInfo = savedInstanceState.getParcelable("userInfo");
			}else{
				userInfo = getApp().getUserInfo();
			}
			isTeacher = userInfo.isTeacher();

		} else {
			// Fresh start: role, unread info and both display flags are read from the application
			// state.
			userInfo = getApp().getUserInfo();
			isTeacher = userInfo.isTeacher();

			if (isTeacher) {
				redUnReadInfo = Main.unReadInfoMap.get(getApp().getCurrentClass()
					.getId());
			} else {
				redUnReadInfo = Main.unReadInfoMap.get(getApp().getCurrentChild()
					.getId());
			}
			if(isTeacher){
				displayClassGroup = getApp().getSchool().isCanGroupChat();
				displayShowPay = getApp().getSchool().isCanShowPay();
			}else{
				displayClassGroup = getApp().getCurrentChild().isCanGroupChat();
				displayShowPay = getApp().getCurrentChild().isCanShowPay();
			}
		}
		
		// initView must run first because initBadge anchors badges to noticeMore and albumMore,
		// and the receiver is registered last because its callback touches those badges. The icon
		// pager is not built here; onResume does that.
		initView();
		initPopupWindow();
		initBadge();
		// 注册广播
		IntentFilter filter = new IntentFilter(action);
		registerReceiver(broadcastReceiver, filter);

	}

	/**
	 * Badges hang off the two "more" text views, so they sit on the notice and album section
	 * headers.
	 */
	private void initBadge() {
		noticeBadge = new MyBadgeView(this,noticeMore);
		noticeBadge.setBadgePosition(2);
		albumBadge = new MyBadgeView(this,albumMore);
		albumBadge.setBadgePosition(2);
	}

	/**
	 * The popup lists the classes in the order returned by getApp().getClasses(), which is what
	 * lets the clicked row position select the class directly.
	 */
	private void initPopupWindow() {
		popupView = LayoutInflater.from(this).inflate(
				R.layout.mi_teacher_change_class_popup_white, null);
		popuplist = (MaxHightListView) popupView
				.findViewById(R.id.popup_class_list);
		popuplist.setListViewHeight(DisplayUtils.Dp2Px(this, 260));
		popuplist
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row position is passed straight to setCurrentClass, which relies on
						// the row order built below matching getClasses.
						getApp().setCurrentClass(position);
						tvClassName.setText(getApp().getCurrentClass()
								.getName());
						tvClassName.setSingleLine();
						popupWindow.dismiss();
						// Switching class updates classId and restarts the load; the pager is only
						// moved back to its first page, not rebuilt.
						classId = getApp().getCurrentClass().getId();
						iconViewPager.setCurrentItem(0);
						getClassCircleTask = new GetClassCircleTask();
						getClassCircleTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								new String[] {});
						Intent intent = new Intent();
						intent.setAction("mibaby.changetabbar.action");
						intent.putExtra("userType", 1);
						sendBroadcast(intent);
						
						// Badge refresh for the new class, the same steps as the broadcast
						// receiver.
						if (getApp().getUserInfo().isTeacher()) {
							redUnReadInfo = Main.unReadInfoMap.get(getApp().getCurrentClass()
									.getId());
						} else {
							redUnReadInfo = Main.unReadInfoMap.get(getApp().getCurrentChild()
									.getId());
						}
						if (null != redUnReadInfo) {
							Loger.e("班级圈", "album:"+redUnReadInfo.getAlbumUnRead()+" notice:"+redUnReadInfo.getNoticeUnRead());
							if(redUnReadInfo.getAlbumUnRead()>0){
								albumBadge.show();
							}else{
								albumBadge.hide();
							}
							if(redUnReadInfo.getNoticeUnRead()>0){
								noticeBadge.show();
							}else{
								noticeBadge.hide();
							}
							iconModuleFragment1.setPaymentUnRead(redUnReadInfo);
						}
						
					}
				});

		// Each row map holds one "class" key bound to R.id.popup_t_item; the list is built once
		// during onCreate.
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<SchoolClass> classes = getApp().getClasses();
		for (int i = 0; i < classes.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("class", classes.get(i).getName());
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.mi_teacher_popup_item_white, new String[] {"class" },
				new int[] {R.id.popup_t_item});
		popuplist.setAdapter(adapter);

		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);

	}

	/**
	 * Finds every view and sets role-dependent visibility and ids; it reads isTeacher, so onCreate
	 * must set that first.
	 */
	private void initView() {
		title = (RelativeLayout) findViewById(R.id.title);
		tvClassName = (TextView) findViewById(R.id.className);
		ImageView pullDownImg = (ImageView) findViewById(R.id.pullDownImg);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
		getting = (RelativeLayout) findViewById(R.id.getting);
		attendTotle = (TextView) findViewById(R.id.attendTotle);
		// Only teachers get the dropdown arrow and a clickable title, so the className case in
		// onClick is reached only for teachers.
		if (isTeacher) {
			classname = getApp().getCurrentClass().getName();
			pullDownImg.setVisibility(View.VISIBLE);
			tvClassName.setOnClickListener(this);
		} else {
			classname = getApp().getCurrentChild().getClassName();
			pullDownImg.setVisibility(View.GONE);
		}
		tvClassName.setText(classname);
		TextView classMember = (TextView) findViewById(R.id.classMember);
		classMember.setOnClickListener(this);
		
		imgTopBg = (ImageView) findViewById(R.id.imgTopBg);
		imgTopBg.setOnClickListener(this);

		iconViewPager = (ViewPager) findViewById(R.id.iconViewPager);

		currsorRG = (RadioGroup) findViewById(R.id.currsorRG);

		llAttendTop = findViewById(R.id.llAttendTop);
		ll_attendance = (LinearLayout) findViewById(R.id.ll_attendance);
		ll_attendance.setOnClickListener(this);
		attendDate = (TextView) findViewById(R.id.circleAttendDate);
		attendWeek = (TextView) findViewById(R.id.circleAttendWeek);
		attendPercentage = (TextView) findViewById(R.id.attendPercentage);
		
		RelativeLayout rlTeacher = (RelativeLayout) findViewById(R.id.rlTeacher);
		rlParent = (RelativeLayout) findViewById(R.id.rlParent);
		childNames = (TextView) findViewById(R.id.childNames);
		childNum = (TextView) findViewById(R.id.childNum);
		
		rlNotice  = (RelativeLayout) findViewById(R.id.rlNotice);
		rlNotice.setOnClickListener(this);
		noticeMore = (TextView) findViewById(R.id.noticeMore);
		noticeMore.setOnClickListener(this);
		emptyNotice = (TextView) findViewById(R.id.emptyNotice);
		noticeListView = (ListViewEx) findViewById(R.id.noticeListView);
		noticeListView.setEmptyView(emptyNotice);
		
		rlAlbum  = (RelativeLayout) findViewById(R.id.rlAlbum);
		rlAlbum.setOnClickListener(this);
		albumListView = (ListViewEx) findViewById(R.id.albumListView);
		emptyAlbum = (TextView) findViewById(R.id.emptyAlbum);
		albumListView.setEmptyView(emptyAlbum);
		albumMore = (TextView) findViewById(R.id.albumMore);
		albumMore.setOnClickListener(this);

		// The adapter shares this empty list until setFragments replaces it.
		mFragmentList = new ArrayList<Fragment>();
		mViewPageAdapter = new IconViewPageAdapter(getSupportFragmentManager(),
				mFragmentList);
		
		iconViewPager.setAdapter(mViewPageAdapter);
		
		// Teachers see the percentage layout and parents the day-total layout; bindAttend fills
		// whichever one is visible.
		if (isTeacher) {
			classId = getApp().getCurrentClass().getId();
			rlTeacher.setVisibility(View.VISIBLE);
			rlParent.setVisibility(View.GONE);
		} else {
			classId = getApp().getCurrentChild().getClassId();
			childId = getApp().getCurrentChild().getId();
			rlTeacher.setVisibility(View.GONE);
			rlParent.setVisibility(View.VISIBLE);
		}
		
		// Created once here and shown from onClick, where only teachers reach it.
		mImageSourcePop = new ImageSourceDialogWindow(this, 0, "设置背景");
	}

	/**
	 * Rebuilds the icon pages from the full names and imgs arrays on each call, dropping entries
	 * that the current role or flags hide.
	 */
	private void initViewPager() {
		List<String> allList = new ArrayList<String>();
		for (int i = 0; i < names.length; i++) {
			allList.add(names[i]);
		}
		List<Integer> imgAllList = new ArrayList<Integer>();
		for (int i = 0; i < imgs.length; i++) {
			imgAllList.add(imgs[i]);
		}
		// Index 0 is the payment entry, so it is removed by position when payment is hidden.
		if(!displayShowPay){
			allList.remove(0);
			imgAllList.remove(0);
		}
		
		// Parents lose the teacher group entry, removed by label and by drawable id so both lists
		// stay aligned.
		if (!getUserInfo().isTeacher()) {
			allList.remove("老师群");
			imgAllList.remove(Integer.valueOf(R.drawable.teacher_group));
		}
		if(!displayClassGroup){
			allList.remove("班级群");
			imgAllList.remove(Integer.valueOf(R.drawable.class_group));
		}

		// Nine entries minus at most three removals leaves 6 to 9, so there are 2 or 3 pages; for
		// a parent without payment, 9 - 1 - 1 = 7 and ceil(7 / 4) = 2.
		int countPage = (int) Math.ceil((double) allList.size() / 4d);
		arrRadioButton = new RadioButton[countPage];
		// Old indicators are cleared because onResume calls this method each time.
		currsorRG.removeAllViews();
		for (int i = 0; i < countPage; i++) {
			RadioButton radioBtnLine = new RadioButton(this);
			radioBtnLine.setGravity(Gravity.CENTER);
			radioBtnLine.setButtonDrawable(R.drawable.icon_module_fragment_cursor);
			LayoutParams layoutParam = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					DisplayUtils.Dp2Px(this, 3.0F));

			radioBtnLine.setLayoutParams(layoutParam);

			radioBtnLine.setPadding(
					DisplayUtils.Dp2Px(this, 2.0F),
					0,
					DisplayUtils.Dp2Px(this, 2.0F),
					0);
			radioBtnLine.setClickable(false);
			currsorRG.addView(radioBtnLine);
			arrRadioButton[i] = radioBtnLine;
		}
		arrRadioButton[0].setChecked(true);
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// The first page always takes four entries, which the 6-to-9 range allows; it alone
		// receives redUnReadInfo.
		iconModuleFragment1 = new IconModuleFragment(allList.subList(0, 4)
				.toArray(new String[4]), imgAllList.subList(0, 4).toArray(
				new Integer[4]), redUnReadInfo, displayShowPay);
		fragments.add(iconModuleFragment1);
		// With 6 to 8 entries the second page takes the remaining 2 to 4; with 9 the next branch
		// splits them into four and one, giving three fragments that match the three indicators.
		if (allList.size() <= 8) {
			fragments.add(new IconModuleFragment(allList.subList(4,
					allList.size()).toArray(
					new String[allList.size() - 4]), imgAllList.subList(4,
					allList.size()).toArray(
					new Integer[allList.size() - 4]), displayShowPay));
		} else if (allList.size() > 8) {
			fragments.add(new IconModuleFragment(allList.subList(4, 8).toArray(
					new String[4]), imgAllList.subList(4, 8).toArray(
					new Integer[4]), displayShowPay));
			fragments.add(new IconModuleFragment(allList.subList(8,
					allList.size()).toArray(
					new String[allList.size() - 8]), imgAllList.subList(8,
					allList.size()).toArray(
					new Integer[allList.size() - 8]), displayShowPay));
		}
		// The old fragments are detached inside setFragments before the new list is shown.
		mViewPageAdapter.setFragments(fragments);
		iconViewPager.setCurrentItem(0);
		iconViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int position) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageSelected(int position) {
						arrRadioButton[position].setChecked(true);
					}
				});
		// Applies the current unread state to the freshly built first page and both badges.
		if(redUnReadInfo!=null){
			if(redUnReadInfo.getAlbumUnRead()>0){
				albumBadge.show();
			}else{
				albumBadge.hide();
			}
			if(redUnReadInfo.getNoticeUnRead()>0){
				noticeBadge.show();
			}else{
				noticeBadge.hide();
			}
			iconModuleFragment1.setPaymentUnRead(redUnReadInfo);
		}
	}

	/**
	 * Keys match those read in onCreate; null values are skipped, and onCreate then falls back to
	 * the application state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(userInfo!=null){
			outState.putParcelable("userInfo",userInfo);
		}
		if(redUnReadInfo!=null){
			outState.putSerializable("redUnReadInfo", redUnReadInfo);
		}
		outState.putBoolean("displayShowPay", displayShowPay);
		outState.putBoolean("displayClassGroup", displayClassGroup);
	}

	/**
	 * Cancels the pending load and unregisters the receiver that onCreate registered, before the
	 * base class tears down.
	 */
	@Override
	public void onDestroy() {
		if (getClassCircleTask != null)
			getClassCircleTask.cancel(true);
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Each resume reloads content and rebuilds the icon pages, so returning from a detail screen
	 * or a class change refreshes everything.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (isTeacher) {
			classId = getApp().getCurrentClass().getId();
			classname = getApp().getCurrentClass().getName();
		} else {
			classId = getApp().getCurrentChild().getClassId();
			childId = getApp().getCurrentChild().getId();
			classname = getApp().getCurrentChild().getClassName();
		}
		tvClassName.setText(classname);
		// The load starts before the flags are recomputed; it only touches views later, in
		// onPostExecute on the main thread.
		getClassCircleTask = new GetClassCircleTask();
		getClassCircleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] {});

		if (isTeacher) {
			redUnReadInfo = Main.unReadInfoMap.get(getApp().getCurrentClass()
					.getId());
		} else {
			redUnReadInfo = Main.unReadInfoMap
					.get(getApp().getCurrentChild().getId());
		}

		if(isTeacher){
			displayClassGroup = getApp().getSchool().isCanGroupChat();
			displayShowPay = getApp().getSchool().isCanShowPay();
		}else{
			displayClassGroup = getApp().getCurrentChild().isCanGroupChat();
			displayShowPay = getApp().getCurrentChild().isCanShowPay();
		}
		// Runs last because it reads the display flags and unread info computed just above.
		initViewPager();
	}

	@Override
	public void onClick(View v) {
		// The album header and its "more" link open the same screen with the same request code,
		// and the notice pair does the same.
		switch (v.getId()) {
        case R.id.albumMore:
        	startActivityForResult(new Intent(this, ClassAlbumActivity.class), 2016);
            break;
		case R.id.rlAlbum:
			startActivityForResult(new Intent(this, ClassAlbumActivity.class), 2016);
			break;
		case R.id.noticeMore:
			startActivityForResult(new Intent(this, ClassNoticeActivity.class), 711);
			break;
		case R.id.rlNotice:
			startActivityForResult(new Intent(this, ClassNoticeActivity.class), 711);
			break;
		case R.id.ll_attendance:
			// 考勤相关跳转
			Intent intentAttendance;
			// Teachers get class id and name extras for their attendance screen; parents open
			// their own screen without extras.
			if (getUserInfo().isTeacher()) {
				intentAttendance = new Intent(this, AttendancesTeacher.class);
				intentAttendance.putExtra("classId", classId);
				intentAttendance.putExtra("className", classname);
			} else {
				intentAttendance = new Intent(this, AttendancesActivity.class);
			}
			startActivityForResult(intentAttendance, 0);
			break;
		case R.id.className:
			// Shows the class list under the title bar, shifted by xPos so it is centered.
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(title, xPos, 0);
			}
			break;
		case R.id.classMember:
			startActivity(new Intent(this, ClassmateActivity.class));
			break;
		case R.id.imgTopBg:
			// Only teachers can replace the background image; for parents the tap does nothing.
			if(isTeacher){
				mImageSourcePop.setTitle("设置背景");
				mImageSourcePop.setIS_SINGLE_IMG(true);
				mImageSourcePop.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the class circle for classId and, for parents, childId. An exception in the background
	 * yields a null result, and a null result shows the error view.
	 */
	public class GetClassCircleTask extends
			AsyncTask<String, Object, com.elneto.mibaby.api.Result> {
		@Override
		public com.elneto.mibaby.api.Result doInBackground(String... params) {
			com.elneto.mibaby.api.Result result = null;
			try {
				result = ApiClient.getClassCircle(getApp(), classId, childId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Only code "26000" counts as success. The content is made visible before parsing, so a
		 * parse or binding exception switches back to the error view.
		 */
		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result result) {
			Loger.e(TAG, "onPostExecute: "+System.currentTimeMillis());
			ClassCircleModel model;
			if (result != null) {
				if (result.getCode().equals("26000")) {
					getting.setVisibility(View.GONE);
					findViewById(R.id.webview_error).setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
					try {
						JSONObject json = (JSONObject) result.entity;
						model = ClassCircleModel.parse(json);
						bindContent(model);
					} catch (Exception e) {
						e.printStackTrace();
						showError();
					}
				} else {
					// Any other code shows the error view and the server message.
					showError();
					Toast.makeText(ClassCircle.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				showError();
			}
		}

		/**
		 * Hides the loading and content views and wires the reload button to start a fresh task,
		 * which replaces getClassCircleTask so onDestroy cancels the newest load.
		 */
		public final void showError() {
			getting.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			findViewById(R.id.webview_error).setVisibility(View.VISIBLE);
			findViewById(R.id.webview_error).findViewById(R.id.btn_reload)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							findViewById(R.id.webview_error).setVisibility(
									View.GONE);
							getClassCircleTask = new GetClassCircleTask();
							getClassCircleTask
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
											new String[] {});
						}
					});
		}

		/**
		 * New adapters are created on each load, replacing the previous lists rather than updating
		 * them.
		 */
		public final void bindContent(ClassCircleModel model) {
			// A showAttend of 0 hides both attendance views; any other value shows them.
			if(model.getAttend().getShowAttend()==0){
				ll_attendance.setVisibility(View.GONE);
				llAttendTop.setVisibility(View.GONE);
			}else{
				ll_attendance.setVisibility(View.VISIBLE);
				llAttendTop.setVisibility(View.VISIBLE);
			}

			ImageLoader.getInstance().displayImage(model.getTopImgBg(), imgTopBg,MibabyApplication.defaulClassCircleTopImg);

			bindAttend(model);
			List<ClassNotice> noticeList = model.getNoticeList();
			noticeListViewAdapter = new NoticeListViewAdapter(ClassCircle.this,noticeList);
			noticeListView.setAdapter(noticeListViewAdapter);
			
			List<ClassAlbum> albumlist = model.getAlbumList();
			AlbumListViewAdapter albumListViewAdapter = new AlbumListViewAdapter(ClassCircle.this,albumlist);
			albumListView.setAdapter(albumListViewAdapter);
		}

		/**
		 * Teachers get a percentage and absence list, parents a day total; both get the weekday
		 * and date from attend.getTime().
		 */
		public final void bindAttend(ClassCircleModel model) {
			ClassCircleModel.Attend attend = model.getAttend();
			if (getApp().getUserInfo().isTeacher()) {
				int percent = attend.getPercent();
				attendPercentage.setText(percent + "%");
				List<Absence> absenceList = attend.getAbsenceList();
				// Absences are hidden only when the list is empty and the percentage is 100, so 0
				// absences at 95% still show a count of 0.
				if (absenceList.size() == 0 && percent == 100) {
					childNum.setVisibility(View.GONE);
					childNames.setVisibility(View.GONE);
				} else {
					childNum.setVisibility(View.VISIBLE);
					childNames.setVisibility(View.VISIBLE);

					String teaTxt = String.format(TEXT_FORMAT,
							absenceList.size());
					childNum.setText(Html.fromHtml(teaTxt));
					String childnames = "";
					// Each name is padded by a space on both sides, so names A and B become " A  B
					// ".
					for (Absence absence : absenceList) {
						childnames = childnames + " " + absence.getChildName()
								+ " ";
					}
					childNames.setText(childnames);
				}
			} else {
				attendTotle.setText(attend.getSum() + "天");
			}
			attendWeek.setText(String2Time.Weekday(attend.getTime()));
			attendDate.setText(String2Time.monthDay(attend.getTime()));

		}
	}

	/**
	 * Only RESULT_OK results for the camera or local-pick request codes do anything; other request
	 * codes returning OK are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == ImageSourceDialogWindow.REQUEST_CODE_CAMERA) {
				// The camera photo at MiConfiguration.PHOTO_PATH is copied to a new
				// timestamp-named file in IMAGE_DIR. A failed copy is only logged, and the exists
				// check below then skips the upload.
				String photoName = String.valueOf(System.currentTimeMillis())
						+ ".jpg";
				try {
					FileUtils.copyFile(MiConfiguration.PHOTO_PATH, MibabyApplication.IMAGE_DIR
							+ photoName);
				} catch (IOException e) {
					e.printStackTrace();
					Loger.e("照相后复制文件出错", e.toString());
				}
				File file = new File(MibabyApplication.IMAGE_DIR + photoName);
				if (file.exists()) {
					uploadImage(file.getAbsolutePath());
				}
			} else {
				if (requestCode == ImageSourceDialogWindow.REQUEST_CODE_LOCAL) {
					// A local pick without a data intent is dropped.
					if (null == data)
						return;
					Uri uri = data.getData();
					if (null != uri) {
						String path = sendPicByUri(uri);
						if (path != null)
							uploadImage(path);
					}
				}
			}
		}
	}

	/**
	 * Resolves a picked image to a file path. Returns null when the image is missing, and also
	 * after it has already started the upload itself in the cursor branch.
	 */
	private String sendPicByUri(Uri selectedImage) {
		Cursor cursor = getContentResolver().query(selectedImage, null, null,
				null, null);
		if (cursor != null) {
			// The "_data" column holds the file path of a media store row; a missing column or an
			// empty cursor leaves imagePath null.
			int columnIndex = cursor.getColumnIndex("_data");
			String imagePath = null;
			if (cursor.moveToFirst() && columnIndex >= 0) {
				imagePath = cursor.getString(columnIndex);
			}
			cursor.close();

			if (imagePath == null || imagePath.equals("null")) {
				Toast toast = Toast.makeText(this, "找不到图片",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return null;
			}
			// The upload starts here and the method falls through to return null, so the caller's
			// null check keeps it from uploading a second time.
			uploadImage(imagePath);
		} else {
			// Without a cursor the URI path is treated as a plain file path and returned for the
			// caller to upload.
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, "找不到图片",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return null;
			}
			return file.getAbsolutePath();
		}
		return null;
	}
	
	/**
	 * Starts a new upload task for each call on the thread pool, so several uploads can run in
	 * parallel.
	 */
	public void uploadImage(String path){
		mUploadBgImageTask = new UploadBgImageTask(this);
		mUploadBgImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {path});
	}
	
	
	/**
	 * Shows a progress dialog in onPreExecute, uploads the file at params[0] in the background,
	 * then reports the outcome and dismisses the dialog in onPostExecute.
	 */
	public class UploadBgImageTask extends AsyncTask<String, Object, com.elneto.mibaby.api.Result>{
		public Context context;

		public ProgressDialog progressDialog;
		
		public UploadBgImageTask(Context context) {
			this.context = context;
		}
		
		@Override
		public com.elneto.mibaby.api.Result doInBackground(String... params) {
			try {
				return ApiClient.classCircleChangeBgImage(getApp(), params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed call leaves the result null, which onPostExecute reports with the
				// net_error message.
				publishProgress(e);
			}
			return null;
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result result) {
			if (null != result) {
				// Only code "26100" counts as success; its entity is the new image URL, and the
				// view scrolls to the top so the updated header is visible.
				if (result.getCode().equals("26100")) {
					try {
						scrollView.smoothScrollTo(0, 0);
						String url = (String) result.entity;
						ImageLoader.getInstance().displayImage(url, imgTopBg,MibabyApplication.defaultChildBgOptions);
						Toast toast = Toast.makeText(context, "更新成功",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
			// The dialog is dismissed on every branch, including failure.
			if(null!=progressDialog){
				progressDialog.dismiss();
			}
		}
		
		@Override
		public void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(getString(R.string.isRunning));
			progressDialog.show();
		}
	}
	
	
	/**
	 * Binds the notice list with a view holder so each row's child views are looked up only when
	 * the row is first inflated.
	 */
	public class NoticeListViewAdapter extends BaseAdapter {
		public Context mContext;
		public List<ClassNotice> noticeList;

		public NoticeListViewAdapter(Context context, List<ClassNotice> noticeList) {
			this.noticeList = noticeList;
			mContext = context;
		}

		@Override
		public int getCount() {
			return this.noticeList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return this.noticeList.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.class_circle_notice_item, null);
				holder.noticeItem = (RelativeLayout) convertView.findViewById(R.id.noticeItem);
				holder.noticeTag = (ImageView) convertView.findViewById(R.id.noticeTag);
				holder.noticeTitle = (TextView) convertView.findViewById(R.id.noticeTitle);
				holder.noticeContent = (TextView) convertView.findViewById(R.id.noticeContent);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final ClassNotice notice =noticeList.get(position);
			// The tag depends on the type string: ntype1 and ntype2 have their own tags, and any
			// other value gets the policy tag.
			if(notice.getCircleNoticeType().equals("ntype1")){
				holder.noticeTag.setImageResource(R.drawable.class_notice_tag);
			}else if(notice.getCircleNoticeType().equals("ntype2")){
				holder.noticeTag.setImageResource(R.drawable.nursery_notice_tagpng);
			}else{
				holder.noticeTag.setImageResource(R.drawable.policy_notice_tag);
			}

			holder.noticeTitle.setText(notice.getTitle());
			Spannable span = SmileUtils.getSmiledText(ClassCircle.this, notice.getContent());  
			holder.noticeContent.setText(span, BufferType.SPANNABLE);
			
			// The listener is set again on every bind, so a recycled row opens the notice now at
			// this position.
			holder.noticeItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// ntype3 notices open the policy detail screen and all others open the regular
					// detail screen, each with its own request code.
					if(notice.getCircleNoticeType().equals("ntype3")){
						Intent intent = new Intent(ClassCircle.this, PolicyNoticeDetail.class);
						intent.putExtra("noticeId",notice.getId());
						startActivityForResult(intent, 7110);
					}else{
						Intent intent = new Intent(ClassCircle.this, NoticeDetail.class);
						intent.putExtra("noticeId",notice.getId());
						startActivityForResult(intent, 7111);
					}
				}
			});

			return convertView;
		}
		
		public class Holder {
			public RelativeLayout noticeItem;
			public ImageView noticeTag;
			public TextView noticeTitle;
			public TextView noticeContent;

			private Holder() {}
		}
	}
	
	/**
	 * Binds album rows: video albums show a cover image, photo albums show a thumbnail grid, and
	 * every row shows the sender, time, read count and avatar.
	 */
	public class AlbumListViewAdapter extends BaseAdapter {
		public Context mContext;
		public List<ClassAlbum> mAlbumlist = new ArrayList<ClassAlbum>();

		public AlbumListViewAdapter(Context context, List<ClassAlbum> albumlist) {
			mContext = context;
			mAlbumlist = albumlist;
		}

		@Override
		public int getCount() {
			return mAlbumlist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mAlbumlist.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.class_circle_album_item, null);
				holder.albumItem = (RelativeLayout) convertView.findViewById(R.id.rlAlbumItem);
				holder.senderImage = (ImageView) convertView.findViewById(R.id.senderImg);
				holder.senderName = (TextView) convertView.findViewById(R.id.senderName);
				holder.sendTime=(TextView)convertView.findViewById(R.id.sendTime);
				holder.albumTitle=(TextView)convertView.findViewById(R.id.albumTitle);
				holder.readNum=(TextView) convertView.findViewById(R.id.readNum);
				holder.imageGrid=(GridView) convertView.findViewById(R.id.gvImages);
				holder.albumNum=(TextView) convertView.findViewById(R.id.albumNum);
				holder.emptyPhoto = (TextView) convertView.findViewById(R.id.emptyPhoto);
				holder.videoImageLayout=(RelativeLayout) convertView.findViewById(R.id.rlVideoImage);
				holder.videoImage=(ImageView) convertView.findViewById(R.id.videoImage);
				holder.videoText=(TextView) convertView.findViewById(R.id.videoText);
				
				FrameLayout flAlbum = (FrameLayout) convertView.findViewById(R.id.flAlbum);
				
				holder.albumTitleLayout = (RelativeLayout) convertView.findViewById(R.id.rlAlbumTitle);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final ClassAlbum album =mAlbumlist.get(position);
			// A video album hides the grid and title row; any other isVideo value shows them and
			// the photo count.
			if(album.getIsVideo()==1){
				holder.videoImageLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(album.getVideoImg(), holder.videoImage,MibabyApplication.defaultAdvertOptions);
				
				holder.videoText.setText(album.getTitle());
				
				holder.imageGrid.setVisibility(View.GONE);
				holder.albumTitleLayout.setVisibility(View.GONE);
			}else{
				holder.videoImageLayout.setVisibility(View.GONE);
				holder.imageGrid.setVisibility(View.VISIBLE);
				holder.albumTitleLayout.setVisibility(View.VISIBLE);
				holder.albumTitle.setText(album.getTitle());
				holder.albumNum.setText(album.getAlbumNum()+"张");
				//设置GridView没有图片时的空视图
				holder.imageGrid.setEmptyView(holder.emptyPhoto);
				//查看班级相册
				((GridViewEx)holder.imageGrid).setOnTouchInvalidPositionListener(new GridViewEx.OnTouchInvalidPositionListener() {
					@Override
					public boolean onTouchInvalidPosition(int motionEvent) {
						return false;
					}
				});
				// Tapping any thumbnail opens the album with the row position, not the index of
				// the tapped image.
				holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position1, long id) {
						Intent intent = new Intent();
						intent.setClass(ClassCircle.this, AlbumDetail.class);
						intent.putExtra("albumId",album.getId());
						intent.putExtra("position",position);
						startActivityForResult(intent,30);
					}
				});
				// A fresh grid adapter is built on each bind, so a recycled row never shows
				// thumbnails from an earlier album.
				ImgGridAdapter adapter = new ImgGridAdapter(mContext, album.getImgs());

				holder.imageGrid.setAdapter(adapter);
			}

			holder.senderName.setText(album.getSenderName());
			holder.sendTime.setText(StringUtils.friendly_time(album.getTime()));
			String readCount = album.getRead();
			holder.readNum.setText(readCount);
			String portraitUrl = album.gettPortrait();
			// A teacher gender of 0 selects the male placeholder options; any other value selects
			// the other set.
			ImageLoader.getInstance().displayImage(portraitUrl, holder.senderImage, album.getTeacherGender()==0?MibabyApplication.defaultTeacherMaleOptions_gray:MibabyApplication.defaultTeacherOptions_gray);
			holder.albumItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClassCircle.this, AlbumDetail.class);
					intent.putExtra("albumId",album.getId());
					intent.putExtra("position",position);
					startActivityForResult(intent, 30);
				}
			});

			return convertView;
		}
		
		public class Holder {
			public RelativeLayout albumItem;
			public ImageView senderImage;
			public TextView senderName;
			public TextView sendTime;
			public TextView albumTitle;
			public TextView readNum;
			public GridView imageGrid;
			public TextView albumNum;
			public TextView emptyPhoto;
			public RelativeLayout albumTitleLayout;
			
			public RelativeLayout videoImageLayout;
			public ImageView videoImage;
			public TextView videoText;

			private Holder() {}
		}
	}
	
	/**
	 * Binds the thumbnail URLs of one album's images into its grid cells.
	 */
	public class ImgGridAdapter extends BaseAdapter {
		public Context mContext;
		public List<ImageInfo> ImageList;
		public ImgGridAdapter(Context context, List<ImageInfo> imglist) {
			mContext = context;
			ImageList = imglist;
		}
		@Override
		public int getCount() {
			return ImageList.size();
		}
		@Override
		public Object getItem(int position) {
			return ImageList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_grow_grid_item_img, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String thumbUrl = ImageList.get(position).getThumbUrl();
			ImageLoader.getInstance().displayImage(thumbUrl, holder.imageView, MibabyApplication.defaultOptions);
			return convertView;
		}
		
		public class Holder {
			public ImageView imageView;

			private Holder() {}
		}
	}
	
	/**
	 * Pager adapter whose fragment list can be swapped wholesale through setFragments.
	 */
	public class IconViewPageAdapter extends FragmentPagerAdapter {
		public ArrayList<Fragment> fragmentList;
		public FragmentManager fm;

		public IconViewPageAdapter(FragmentManager fm,
				ArrayList<Fragment> fragmentList) {
			super(fm);
			this.fm = fm;
			this.fragmentList = fragmentList;
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		/**
		 * FragmentPagerAdapter finds existing fragments by a tag built from the item id, which
		 * here is the position. Removing the old ones first, and running the transaction
		 * immediately, keeps stale pages from being reattached at the same positions.
		 */
		public void setFragments(ArrayList<Fragment> fragments) {
			if (this.fragmentList != null) {
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : this.fragmentList) {
					ft.remove(f);
				}
				ft.commitAllowingStateLoss();
				fm.executePendingTransactions();
			}
			this.fragmentList = fragments;
			notifyDataSetChanged();
		}

		/**
		 * POSITION_NONE makes the ViewPager discard and re-request every page after
		 * notifyDataSetChanged, which setFragments relies on.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
