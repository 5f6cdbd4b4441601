/*
 * Shows upload tasks on two swipeable pages, in-progress uploads at position 0 and finished ones
 * at position 1, with tab labels and an underline that follow the selected page. onCreate binds
 * views and then builds the pager, registering both fragments with the SyncManager singleton
 * through weak references. A popup menu switches the current page into select mode (checkOnClick),
 * and Cancel, Delete and Pause return to normal mode (cancelOnClick). Delete is routed through
 * DeleteInterface to the fragment that was current when select mode began. Selection counts come
 * back through setChooseCount.
 */
package com.elneto.mibaby.asyncupload.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.asyncupload.fragment.UpFinishFragment;
import com.elneto.mibaby.asyncupload.fragment.UpLoadingFragment;
import com.elneto.mibaby.asyncupload.interfacepackage.OnChooseCountListener;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.views.UploadViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 传输任务列表页面
 */
public class TransmissionActivity extends BabyActivity implements ViewPager.OnPageChangeListener, OnChooseCountListener {
	
	/** 删除回调接口 */
	public DeleteInterface deleteInterface;

	/**titlebar部分控件*/
	public View top_bar;
	/**
	 * Title text, hidden in select mode, where choose_count takes its place.
	 */
	public TextView name;
	public TextView choose_count;
	public View container_publish;
	
	/**正在上传和上传完成显示*/
	public TextView tvLoading;
	public TextView tvFinish;
	
	/**
	 * Underline bars under the two tab labels; onPageSelected shows exactly one of them.
	 */
	public View tab1;
	public View tab2;
	
	/** 监听指示条图片左右滑动的viewPager **/
	public UploadViewPager pager;

	//删除部分控件
	public Button btCancel;
	public Button btCheckAll;
	public View back;
	public View flDelete;
	public Button btDelete;
	
	public Button btNoCheck;
	
	/**
	 * Pause and its divider are only made visible when select mode starts on page 0.
	 */
	public Button btPause;
	public View btline;
	
	/**
	 * Recreated on every publish call; the tvCheck handler dismisses the latest one.
	 */
	public PopupWindow popupWindow;
	public PopupWindow popupWindow2;
	
	// tab页面列表
	public List<Fragment> fragmentList = new ArrayList<Fragment>();

	// 用来保存fragment
	public WeakReference<UpLoadingFragment> upLoadingFragment;
	public WeakReference<UpFinishFragment> upFinishFragment;

	/**
	 * Page count comes from fragmentList, so the pager has 0 to 2 pages, depending on which
	 * fragments were created.
	 */
	public ViewPagerAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transmission);

		// 初始化View
		findViews();
		
		// 初始化ViewPager
		initView();
	}

	private void findViews() {
		name = (TextView) findViewById(R.id.name);
		choose_count = (TextView) findViewById(R.id.choose_count);
		tvLoading = (TextView) findViewById(R.id.tvLoading);
		tvFinish = (TextView) findViewById(R.id.tvFinish);
		pager = (UploadViewPager) findViewById(R.id.viewPager);
		
		tvLoading = (TextView) findViewById(R.id.tvLoading);
		tvFinish = (TextView) findViewById(R.id.tvFinish);
		
		tab1 = findViewById(R.id.tab1);
		tab2 = findViewById(R.id.tab2);

		container_publish = findViewById(R.id.container_publish);
		
		btCancel = (Button) findViewById(R.id.btCancel);
		btCheckAll = (Button) findViewById(R.id.btCheckAll);
		back = findViewById(R.id.back);
		
		flDelete = findViewById(R.id.flDelete);
		btDelete = (Button) findViewById(R.id.btDelete);
		
		btNoCheck = (Button) findViewById(R.id.btNoCheck);
		
		btPause = (Button) findViewById(R.id.btPause);
		btline = findViewById(R.id.btline);

		top_bar = findViewById(R.id.top_bar);
		
		// Each underline bar gets half the display width and a fixed 5 px height, e.g. a 1080 px
		// wide display gives 540 px bars.
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		width =(int)width/2;
		ViewGroup.LayoutParams  para = tab1.getLayoutParams();
		para.width = width;
		para.height = 5;
		tab1.setLayoutParams(para);
		
		para = tab2.getLayoutParams();
		para.width = width;
		para.height = 5;
		tab2.setLayoutParams(para);
	}

	/**
	 * 初始化ViewPager各种监听
	 */
	private void initView() {
		SyncManager instance = SyncManager.getInstance();
		try {
			// If creating the fragments throws, the field stays null and that page is left out of
			// fragmentList, so the pager has fewer pages.
			// 重建时复用FragmentManager已恢复的fragment
			FragmentManager fm = getSupportFragmentManager();
			// FragmentPagerAdapter tags the fragments it adds as "android:switcher:<pager
			// id>:<position>". Looking them up keeps the references held here pointing at the
			// fragments the adapter will actually show after recreation. Otherwise it would reuse
			// the restored fragments and never call getItem on the new ones.
			Fragment restored0 = fm.findFragmentByTag("android:switcher:" + pager.getId() + ":0");
			Fragment restored1 = fm.findFragmentByTag("android:switcher:" + pager.getId() + ":1");
			upLoadingFragment = new WeakReference<UpLoadingFragment>(restored0 instanceof UpLoadingFragment ? (UpLoadingFragment) restored0 : UpLoadingFragment.newInstance());
			upFinishFragment = new WeakReference<UpFinishFragment>(restored1 instanceof UpFinishFragment ? (UpFinishFragment) restored1 : UpFinishFragment.newInstance());
		} catch (Exception e) {
			Loger.e("初始化fragment", e.toString());
		}
		//给上传界面设置监听回调
		instance.setListener(upLoadingFragment,upFinishFragment);
		
		// 添加参与viewpager左右滑动的fragment（就是tab标签对应的fragment）
		if(upLoadingFragment!=null){
			if(upLoadingFragment.get()!=null){
				fragmentList.add(upLoadingFragment.get());
			}
		}
		if(upFinishFragment!=null){
			if(upFinishFragment.get()!=null){
				fragmentList.add(upFinishFragment.get());
			}
		}
		
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		
		tvLoading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(0);
			}
		});
		
		tvFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(1);
			}
		});
		
		// Leaves select mode on whichever page is current.
		btCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(pager.getCurrentItem()==0){
					if(upLoadingFragment!=null && upLoadingFragment.get()!=null){
						upLoadingFragment.get().setShowCheck(false);
					}
					cancelOnClick(0);
				}else if(pager.getCurrentItem()==1){
					if(upFinishFragment!=null && upFinishFragment.get()!=null){
						upFinishFragment.get().setShowCheck(false);
					}
					cancelOnClick(1);
				}
			}
		});
		
		btDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The delete callback runs before cancelOnClick clears the page's check-all state.
				if (deleteInterface != null) {
					deleteInterface.setDeleteListener();
				}
				
				if(pager.getCurrentItem()==0){
					if(upLoadingFragment!=null && upLoadingFragment.get()!=null){
						upLoadingFragment.get().setShowCheck(false);
					}
					cancelOnClick(0);
				}else if(pager.getCurrentItem()==1){
					if(upFinishFragment!=null && upFinishFragment.get()!=null){
						upFinishFragment.get().setShowCheck(false);
					}
					cancelOnClick(1);
				}
			}
		});
		
		// Swaps to the "uncheck all" button and selects every item on the current page. btNoCheck
		// below does the reverse.
		btCheckAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btNoCheck.setVisibility(View.VISIBLE);
				btCheckAll.setVisibility(View.GONE);
				if(pager.getCurrentItem()==0){
					if(upLoadingFragment!=null && upLoadingFragment.get()!=null){
						upLoadingFragment.get().setCheckAll(true);
					}
				}else if(pager.getCurrentItem()==1){
					if(upFinishFragment!=null && upFinishFragment.get()!=null){
						upFinishFragment.get().setCheckAll(true);
					}
				}
			}
		});
		
		btNoCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btNoCheck.setVisibility(View.GONE);
				btCheckAll.setVisibility(View.VISIBLE);
				if(pager.getCurrentItem()==0){
					if(upLoadingFragment!=null && upLoadingFragment.get()!=null){
						upLoadingFragment.get().setCheckAll(false);
					}
				}else if(pager.getCurrentItem()==1){
					if(upFinishFragment!=null && upFinishFragment.get()!=null){
						upFinishFragment.get().setCheckAll(false);
					}
				}
			}
		});
		
		// Acts on the uploading fragment regardless of the current page. The button is only shown
		// when select mode began on page 0.
		btPause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(upLoadingFragment!=null && upLoadingFragment.get()!=null){
					upLoadingFragment.get().stop();
					upLoadingFragment.get().setShowCheck(false);
				}
				cancelOnClick(0);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	// 重写ViewPagerAdapter
	public class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// 获取每个fragment
		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		// 获取fragment的数目
		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}
	
	/**
	 * Opens the action menu anchored below the clicked view. The background drawable together with
	 * setFocusable(true) lets the popup take focus and close when touched outside.
	 */
	public void publish(View v){
		final View view = LayoutInflater.from(this).inflate(R.layout.popu_menu2, null);
		popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(v);
		
		view.findViewById(R.id.tvCheck).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Registers the current page's fragment as the delete target. The call compiles
				// only because both fragment types implement DeleteInterface.
				if(pager.getCurrentItem()==0){
					setDeleteInterfaceListener(upLoadingFragment.get());
					if(upLoadingFragment!=null && upLoadingFragment.get()!=null){
						upLoadingFragment.get().setShowCheck(true);
					}
					checkOnClick(0);
				}else if(pager.getCurrentItem()==1){
					setDeleteInterfaceListener(upFinishFragment.get());
					if(upFinishFragment!=null && upFinishFragment.get()!=null){
						upFinishFragment.get().setShowCheck(true);
					}
					checkOnClick(1);
				}
				
				// Locks tab switching while selecting: the tab labels become unclickable, and
				// setScanScroll(false) is undone by setScanScroll(true) in cancelOnClick.
				pager.setScanScroll(false);
				tvLoading.setClickable(false);
				tvFinish.setClickable(false);
				popupWindow.dismiss();
			}
		});
	}
	
	public void publish2(View v){
	}
	
	public void back(View v){
		finish();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		// Positions other than 0 and 1 leave the tabs unchanged.
		if(pos==0){
			tab1.setVisibility(View.VISIBLE);
			tab2.setVisibility(View.GONE);
			tvLoading.setTextColor(getResources().getColor(R.color.grass_green));
			tvFinish.setTextColor(getResources().getColor(R.color.black));
		}else if(pos==1){
			tab1.setVisibility(View.GONE);
			tab2.setVisibility(View.VISIBLE);
			tvLoading.setTextColor(getResources().getColor(R.color.black));
			tvFinish.setTextColor(getResources().getColor(R.color.grass_green));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	
	/**
	 * Restores normal mode: title, back and publish shown, selection controls and delete bar
	 * hidden, green title bar. The pager gets a 90 dp top margin and no bottom margin. It then
	 * clears check-all on the given page, so the next select mode starts with nothing selected.
	 */
	private void cancelOnClick(int position){
		name.setVisibility(View.VISIBLE);
		choose_count.setVisibility(View.GONE);
		pager.setScanScroll(true);
		tvLoading.setClickable(true);
		tvFinish.setClickable(true);
		
		back.setVisibility(View.VISIBLE);
		container_publish.setVisibility(View.VISIBLE);
		btCancel.setVisibility(View.GONE);
		btCheckAll.setVisibility(View.GONE);
		
		flDelete.setVisibility(View.GONE);
		btNoCheck.setVisibility(View.GONE);
		top_bar.setBackgroundResource(R.color.grass_green);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, DisplayUtils.Dp2Px(getApp(), 90), 0, 0);
		pager.setLayoutParams(lp);
		if(position==0){
			if(upLoadingFragment!=null && upLoadingFragment.get()!=null){
				upLoadingFragment.get().setCheckAll(false);
			}
		}else if(position==1){
			if(upFinishFragment!=null && upFinishFragment.get()!=null){
				upFinishFragment.get().setCheckAll(false);
			}
		}
	}
	
	/**
	 * Enters select mode: shows the count, Cancel, Check All and the delete bar (flDelete), and
	 * recolours the title bar. Compared with normal mode, the pager gets an extra 50 dp bottom
	 * margin while flDelete is shown. Uncheck starts hidden, so Check All is always the first
	 * toggle offered.
	 */
	private void checkOnClick(int position){
		name.setVisibility(View.GONE);
		choose_count.setVisibility(View.VISIBLE);
		
		back.setVisibility(View.GONE);
		container_publish.setVisibility(View.GONE);
		btCancel.setVisibility(View.VISIBLE);
		btCheckAll.setVisibility(View.VISIBLE);

		flDelete.setVisibility(View.VISIBLE);
		btNoCheck.setVisibility(View.GONE);
		top_bar.setBackgroundResource(R.color.common_text);
		
		if(position==0){
			btPause.setVisibility(View.VISIBLE);
			btline.setVisibility(View.VISIBLE);
		}else if(position==1){
			btPause.setVisibility(View.GONE);
			btline.setVisibility(View.GONE);
		}
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, DisplayUtils.Dp2Px(getApp(), 90), 0, DisplayUtils.Dp2Px(getApp(), 50));
		pager.setLayoutParams(lp);
	}

	@Override
	public void setChooseCount(int count) {
		choose_count.setText("已选中"+count+"个");
	}
	

	/**
	 * 删除
	 */
	public interface DeleteInterface {
		// 定义一个接口方法
		public abstract void setDeleteListener();
	}

	public void setDeleteInterfaceListener(DeleteInterface listener) {
		this.deleteInterface = listener;
	}
}
