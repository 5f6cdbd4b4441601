/*
 * Builds a discovery screen: a pull-to-refresh list of adverts whose header holds a four-entry
 * shortcut grid and a three-tab fragment pager. onCreate loads page 1 through refresh, and the
 * scroll listener appends later pages through GetMoreAdvertTask; the two tasks share advertList,
 * mPage and canLoadMore, and change them only in their main-thread callbacks, apart from the reset
 * of mPage. Four helpers switch among the list, empty, error and progress views. For teacher
 * users, and on each ADbean event, a banner ad is fetched and shown in a full-screen popup while
 * the application's showAd flag is set. The flag is cleared after the first fetch completes. A
 * category request is also sent on create, and its reply is only logged.
 */
package com.elneto.mibaby.discover.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GenericTransitionOptions;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.bean.BannerBean;
import com.elneto.mibaby.common.bean.UserInfo;
import com.elneto.mibaby.discover.BaoMaRJFragment;
import com.elneto.mibaby.discover.MibaoFragment;
import com.elneto.mibaby.discover.SheQuFragment;
import com.elneto.mibaby.discover.adapter.AdvertListAdapter;
import com.elneto.mibaby.discover.babycamera.activity.CameraListActivity;
import com.elneto.mibaby.discover.parentcircle.activity.ParentalCircle;
import com.elneto.mibaby.discover.parentcircle.bean.Advert;
import com.elneto.mibaby.registerlogin.bean.ADbean;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.views.GridViewEx;
import com.elneto.mibaby.webview.ADWebViewActivity;
import com.elneto.mibaby.webview.MiWebView;
import com.elneto.mibaby.webview.WebParentChild;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 探索
 */
public class DiscoveryActivity extends BabyActivity {

	public static final String HOST = "content.example";
	/**
	 * Last advert page merged into the list. GetNewAdvertTask resets it to 1, and
	 * GetMoreAdvertTask raises it only after a non-empty next page arrives.
	 */
	public int mPage = 1;
	public PullToRefreshListView advertListView;
	public LinearLayout errorLayout;
	public View noAdvertImg;
	public RelativeLayout isGettingLayout;
	public TextView reload;
	public View headView;
	public ImageView bt_to_top;
	public View pullUpfooterView;
	public View finish_load;
	public View upLoading;
	public ListView listView;
	public AdvertListAdapter advertListAdapter;
	/**
	 * The backing list handed to AdvertListAdapter. A refresh replaces its contents in place and
	 * paging appends to it, each followed by notifyDataSetChanged on the main thread.
	 */
	public List<Advert> advertList = new ArrayList<>();

	public UserInfo userInfo;
	/**
	 * Parallel to image_line1: the same index pairs a grid label with its icon, and the label is
	 * what jump() matches on.
	 */
	public List<String> names_line1= new ArrayList<String>();
	public List<Integer> image_line1 = new ArrayList<Integer>();
	public GridViewEx mGridView_line1;
	public GridAdapter gridAdapter;

	public GetNewAdvertTask getNewAdvertTask;
	public GetMoreAdvertTask getMoreAdvertTask;

	public ViewPager viewPager;
	public TabLayout tab;

	public MibaoFragment fragment0;
	public BaoMaRJFragment fragment1;
	public SheQuFragment fragment2;

	public boolean showCamera = false;
	/**
	 * Gates scroll-triggered paging. refresh and a non-empty page set it to true; an empty page or
	 * a reply with no entity sets it to false.
	 */
	public boolean canLoadMore = false;

	/**
	 * List order fixes the pager positions, and the tab titles set in onCreate by index 0 to 2
	 * rely on this order.
	 */
	public List<Fragment> fragmentList = new ArrayList<>();

	public View msgPop;
	public PopupWindow popupWindow;
	/**
	 * The type passed to getTypeAD; GetADTask assigns it before each request.
	 */
	public int adType;
	/**
	 * Banners parsed from the latest ad reply; only the first is displayed.
	 */
	public ArrayList<BannerBean> adList= new ArrayList<>();

	/**
	 * 点击跳转
	 */
	private void jump(String name) {
		// Labels are compared exactly, so they must match the strings added to names_line1 in
		// onCreate. Web entries send MiWebView their page through the "url" extra.
		Intent intent = new Intent();
		if (name.equals("国学经典")) {
			intent.setClass(DiscoveryActivity.this, ClassicalCultureListActivity.class);
		} else if (name.equals("国学启蒙")) {
			intent.setClass(DiscoveryActivity.this, MiWebView.class);
			// Appends the application's session id to the query string of the page.
			intent.putExtra("url", "http://lessons.example/Discover/getChinaCultureInitiation?sid" + getApp().getSid());
		} else if (name.equals("宝贝视频")) {
			intent.setClass(DiscoveryActivity.this, CameraListActivity.class);
		} else if (name.equals("经典故事")) {
			intent.setClass(DiscoveryActivity.this, MiWebView.class);
			intent.putExtra("url", "http://content.example/index.php/Home/Discovery/gushi/oneLevel/1");
		} else if (name.equals("经典儿歌")) {
			intent.setClass(DiscoveryActivity.this, MiWebView.class);
			intent.putExtra("url", "http://content.example/index.php/Home/Discovery/erge/oneLevel/1");
		} else if (name.equals("宝贝百科")) {
			intent.setClass(DiscoveryActivity.this, MiWebView.class);
			// Only this entry passes the "backs" flag to MiWebView.
			intent.putExtra("backs", true);
			intent.putExtra("url", "http://content.example/index.php/Home/Discovery/baike/oneLevel/4");
		} else if (name.equals("喵喵儿歌")){
			intent.setClass(DiscoveryActivity.this,MiWebView.class);
			intent.putExtra("url","http://m.4399er.com/");
		} else if (name.equals("宝贝123")){
			intent.setClass(DiscoveryActivity.this,MiWebView.class);
			intent.putExtra("url","http://games.example/");
		} else if (name.equals("亲子乐园")) {
			intent.setClass(DiscoveryActivity.this, MiWebView.class);
			intent.putExtra("url", "http://content.example/index.php/Home/Discovery/leyuan/oneLevel/1");
		} else if (name.equals("亲子圈")) {
			intent.setClass(DiscoveryActivity.this, ParentalCircle.class);
		} else if (name.equals("眯商城")) {
			// Passes this screen's name under "from" along with the mall screen target.
			intent.putExtra("from", "DiscoveryActivity");
			intent.setClass(DiscoveryActivity.this, MallActivity.class);
		}

		startActivity(intent);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// All view setup sits in one block that catches Exception and Error and only prints them,
		// so a failure part-way leaves later views unset, while GetTokenTask and EventBus
		// registration below still run.
		try {
			setContentView(R.layout.mi_find);

			// 如果不为空，则从保存数据中对成员变量进行初始化
			if (savedInstanceState != null) {
				userInfo = savedInstanceState.getParcelable("userInfo");
			} else {
				// 如果为空，从当前用户取出用户信息
				userInfo = getApp().getUserInfo();
			}

			// Teacher status is read from the application's current user, not from the restored
			// userInfo field. Teachers get the back button and, while showAd is set, a popup ad
			// fetch.
			if (getApp().getUserInfo().isTeacher()){
				findViewById(R.id.back).setVisibility(View.VISIBLE);
				if (MibabyApplication.getInstance().showAd) {
					new GetADTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			} else {
				findViewById(R.id.back).setVisibility(View.GONE);
			}

			// Inflated without a parent because it is attached later as a list header, so the grid
			// and the pager scroll together with the adverts.
			headView = LayoutInflater.from(this).inflate(R.layout.head_pager_layout, null);
			// The entries jump() opens in this app's screens, in the header's grid.
			mGridView_line1 = (GridViewEx) headView.findViewById(R.id.grid_line1);
			// Each pair of adds must stay aligned, because GridAdapter reads both lists with the
			// same position.
			names_line1.add("宝贝视频"); image_line1.add(R.drawable.discover_camera);
			names_line1.add("亲子圈"); image_line1.add(R.drawable.discover_circle);
			names_line1.add("国学经典"); image_line1.add(R.drawable.discover_culture);
			names_line1.add("眯商城"); image_line1.add(R.drawable.discover_mall);
			gridAdapter = new GridAdapter(names_line1, image_line1);
			mGridView_line1.setAdapter(gridAdapter);

			viewPager = (ViewPager) headView.findViewById(R.id.viewPager);
			tab = (TabLayout)headView.findViewById(R.id.tab);

			fragment0 = MibaoFragment.newInstance("","");
			fragment1 = BaoMaRJFragment.newInstance("","");
			fragment2 = SheQuFragment.newInstance("","");
			fragmentList.add(fragment0);
			fragmentList.add(fragment1);
			fragmentList.add(fragment2);

			// ViewPagerAdapter reads fragmentList, so the fragments must be in the list before the
			// adapter is set.
			viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));

			// setupWithViewPager creates one tab per adapter page. ViewPagerAdapter supplies no
			// page titles, so titles are assigned below by index, and getTabAt(2) exists only
			// because three fragments were added.
			tab.setupWithViewPager(viewPager);

			tab.getTabAt(0).setText("眯宝");
			tab.getTabAt(1).setText("宝妈日记");
			tab.getTabAt(2).setText("社区");

			tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					// Moves the pager to the selected tab's index with a smooth scroll.
					viewPager.setCurrentItem(tab.getPosition(),true);
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {

				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {

				}
			});

			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			advertListView = (PullToRefreshListView) findViewById(R.id.advert_list);
			errorLayout = (LinearLayout) findViewById(R.id.webview_error);
			noAdvertImg = findViewById(R.id.no_advert);
			isGettingLayout = (RelativeLayout) findViewById(R.id.is_getting);
			reload = (TextView) findViewById(R.id.btn_reload);
			bt_to_top = (ImageView) findViewById(R.id.bt_to_top);
			reload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes true so the progress view replaces the error view while reloading.
					refresh(true);
				}
			});

			// finish_load first holds the footer root, which is kept as pullUpfooterView; then it
			// is reassigned to the footer's end-of-list child, while upLoading is its loading
			// child. Only one of the two children is meant to be visible.
			finish_load = LayoutInflater.from(DiscoveryActivity.this)
					.inflate(R.layout.xlistview_footer, null);
			pullUpfooterView = finish_load;
			finish_load = finish_load.findViewById(R.id.finish_load);
			upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);

			// Pull gestures only refresh from the top; the next page is fetched by the scroll
			// listener instead of pull-up.
			advertListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			// 2 is View.OVER_SCROLL_NEVER, which turns off the platform overscroll glow; the inner
			// list gets the same setting below.
			advertListView.setOverScrollMode(2);
			advertListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
					// Passes false so the list stays visible under the pull indicator;
					// onRefreshComplete in the task's onPostExecute ends the indicator.
					refresh(false);
				}
			});
			advertListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Subtracts 2 to turn the clicked row into an advertList index, so row 2 opens
					// advert 0. The offset has to match the number of rows ahead of the first
					// advert.
					Advert advert = advertList.get(position - 2);
					Intent intent = new Intent(DiscoveryActivity.this, WebParentChild.class);
					intent.putExtra("url", advert.getAdvertUrl());
					intent.putExtra("adv_id", advert.getId());
					intent.putExtra("note", advert.getAbstractStr());
					intent.putExtra("title", advert.getTitle());
					intent.putExtra("img", advert.getImg());
					startActivity(intent);
				}
			});

			advertListAdapter = new AdvertListAdapter(DiscoveryActivity.this, advertList);
			// The header is added before setAdapter, the order older ListView versions require for
			// header views.
			advertListView.getRefreshableView().addHeaderView(headView);
			advertListView.setAdapter(advertListAdapter);
			listView = advertListView.getRefreshableView();
			// The footer is not selectable and stays hidden until a page load starts.
			listView.addFooterView(pullUpfooterView, null, false);
			pullUpfooterView.setVisibility(View.GONE);
			listView.setOverScrollMode(2);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// The jump-to-top button appears only once the first visible row is past
					// position 2, checked on each scroll-state change.
					if (listView.getFirstVisiblePosition() <= 2) {
						bt_to_top.setVisibility(View.GONE);
					} else {
						bt_to_top.setVisibility(View.VISIBLE);
					}
					// Paging starts only when scrolling stops with the last row, footer included,
					// in view and canLoadMore set. With 20 adverts, two rows ahead and a footer,
					// the count is 23 and position 22 must be visible.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == (view.getCount() - 1) && canLoadMore) {
						finish_load.setVisibility(View.GONE);
						upLoading.setVisibility(View.VISIBLE);

						pullUpfooterView.setVisibility(View.VISIBLE);

						// At most one GetMoreAdvertTask runs at a time. An AsyncTask executes only
						// once, so each load after the first needs a new instance, made when the
						// previous one is no longer RUNNING.
						if (getMoreAdvertTask == null) {
							getMoreAdvertTask = new GetMoreAdvertTask();
							getMoreAdvertTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else if (getMoreAdvertTask.getStatus() != AsyncTask.Status.RUNNING) {
							getMoreAdvertTask = new GetMoreAdvertTask();
							getMoreAdvertTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				}
			});

			bt_to_top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With more than 10 adverts, the list first jumps to row 10 and then animates
					// to the top, so the smooth scroll covers at most 10 rows. With 50 adverts it
					// snaps to row 10, then scrolls to 0.
					if (advertList.size() <= 10) {
						listView.smoothScrollToPosition(0);
					} else {
						listView.setSelection(10);
						listView.smoothScrollToPosition(0);
					}
				}
			});

			// 刷新广告
			refresh(true);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

		// Runs on the default serial executor, unlike the other tasks, which use the thread pool.
		new GetTokenTask().execute();

		// Registered after setup so ADbean events reach eventBusReceive; onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventBusReceive(ADbean ad){
		// Once a GetADTask completes, showAd is false, so later events fetch nothing until the
		// flag is set again.
		if (MibabyApplication.getInstance().showAd) {
			new GetADTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * 加载APP广告
	 */
	public class GetADTask extends AsyncTask<String,String,Result>{
		private GetADTask() {
		}

		@Override
		public Result doInBackground(String... strings) {
			try {
				// adType is written from the background thread just before the request.
				adType=5;
				return ApiClient.getTypeAD(getApp(),adType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any failure returns null, which onPostExecute skips without showing anything.
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Cleared whether or not the fetch succeeded, so a failed fetch is not retried by
			// later events while the flag stays false.
			MibabyApplication.getInstance().showAd=false;
			if(result != null && result.entity != null){
				// Only code "20004" leads to a popup; other codes are ignored.
				if(result.getCode().equals("20004")){
					try {
						JSONArray json = (JSONArray) result.entity;
						Gson gson = new Gson();
						// The TypeToken keeps the generic element type so Gson builds BannerBean
						// objects, not maps.
						adList = gson.fromJson(json.toString(),new TypeToken<ArrayList<BannerBean>>(){}.getType());
						// Only the first banner is shown. An empty array throws here and is only
						// logged.
						initPopAd(adList.get(0));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * 加载广告
	 * @param banner
	 */
	private void initPopAd(final BannerBean banner) {
		// Builds a full-screen popup holding one banner image and a close button.
		msgPop = LayoutInflater.from(this).inflate(R.layout.discover_pop_ad, null);
		final ImageView imageView = (ImageView)msgPop.findViewById(R.id.iv_ad_img);
		ImageView close = (ImageView)msgPop.findViewById(R.id.ivClose);
		String url = banner.getImg_url();
		// Glide loads the banner image and plays popupw_in as its transition.
		Glide.with(this).load(url).transition(GenericTransitionOptions.with(R.anim.popupw_in)).into(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(DiscoveryActivity.this, ADWebViewActivity.class);
				// Opening the ad passes its url, title and id to ADWebViewActivity, then closes
				// the popup.
				intent.putExtra("url",banner.getUrl());
				intent.putExtra("title",banner.getTitle());
				intent.putExtra("ADId",banner.getAdv_id());
				startActivity(intent);
				popupWindow.dismiss();
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup is dismissed only when popupw_out ends, so the image leaves with its
				// animation instead of vanishing at once.
				Animation animation= AnimationUtils.loadAnimation(DiscoveryActivity.this, R.anim.popupw_out);
				imageView.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						imageView.setVisibility(View.INVISIBLE);
						popupWindow.dismiss();
					}
				});
			}
		});
		// MATCH_PARENT in both directions lets the dimmed backdrop cover the screen.
		popupWindow = new PopupWindow(msgPop, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		// 0x33000000 is black with alpha 0x33, about 20% opacity.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
		popupWindow.update();
		popupWindow.setTouchable(true);
		// Focusable, so the popup takes touches and key events ahead of the activity.
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(msgPop,Gravity.CENTER,0,0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration made at the end of onCreate.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Serves the fragments held in fragmentList; its page count equals that list's size.
	 */
	public class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	/**
	 * These four helpers each leave exactly one of the list, no-advert image, error layout and
	 * progress layout visible.
	 */
	private void setContent() {
		advertListView.setVisibility(View.VISIBLE);
		noAdvertImg.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		isGettingLayout.setVisibility(View.GONE);
	}

	private void setNoContent() {
		advertListView.setVisibility(View.GONE);
		noAdvertImg.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		isGettingLayout.setVisibility(View.GONE);
	}

	private void setError() {
		advertListView.setVisibility(View.GONE);
		noAdvertImg.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		isGettingLayout.setVisibility(View.GONE);
	}

	private void showProgress() {
		advertListView.setVisibility(View.GONE);
		noAdvertImg.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		isGettingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets canLoadMore first so that scroll-triggered paging is enabled again after an earlier end
	 * of list.
	 */
	private void refresh(boolean showProgress) {
		canLoadMore = true;

		// Each call starts a new GetNewAdvertTask; the field then refers to the newest task, and
		// the previous one is not cancelled.
		getNewAdvertTask = new GetNewAdvertTask(showProgress);
		getNewAdvertTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (userInfo != null) {
			outState.putParcelable("userInfo", userInfo);
		}
	}

	public class GetNewAdvertTask extends AsyncTask<String, Object, Result> {
		/**
		 * When true, onPreExecute swaps in the progress view; pull-to-refresh passes false.
		 */
		public boolean refreshing;

		public GetNewAdvertTask(boolean refreshing) {
			super();
			this.refreshing = refreshing;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (refreshing) {
				showProgress();
			}
		}

		@Override
		public Result doInBackground(String... params) {
			Result result = null;
			try {
				// Resets paging on the background thread before requesting page 1.
				mPage = 1;

				result = ApiClient.getAdvertList(getApp(), mPage);
			} catch (Exception e) {
				// Hands the exception to the main thread, where onProgressUpdate shows the error
				// view. result stays null, so onPostExecute shows it as well.
				this.publishProgress(e);
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Code "27000" with an entity fills the list. Any other reply or a parse failure
			// switches to the error view.
			if (result != null && result.entity != null
					&& result.getCode().equals("27000")) {
				try {
					JSONObject json = (JSONObject) result.entity;
					JSONArray jsonArray = json.getJSONArray("list");

					List<Advert> list = Advert.Parse(jsonArray);

					// Clears and refills the same list object, so the adapter's reference to it
					// stays valid.
					advertList.clear();
					advertList.addAll(list);
					advertListAdapter.notifyDataSetChanged();

					setContent();
				} catch (Exception e) {
					e.printStackTrace();
					setError();
				}
			} else {
				setError();
			}
			// Ends the pull indicator in every branch.
			advertListView.onRefreshComplete();
		}

		@Override
		public void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// Only exceptions are acted on; any other progress value is ignored.
			if (values != null && values.length > 0 && values[0] instanceof Exception) {
				Exception e = (Exception) values[0];
				e.printStackTrace();
				setError();
			}
		}
	}

	public class GetMoreAdvertTask extends AsyncTask<String, Object, Result> {

		@Override
		public Result doInBackground(String... params) {
			Result result = null;
			try {
				// Requests the page after mPage without changing it. After a refresh, mPage is 1,
				// so page 2 is fetched, and mPage becomes 2 only if that page has items.
				result = ApiClient.getAdvertList(getApp(), mPage + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null && result.entity != null) {
				if (result.getCode().equals("27000")) {
					try {
						JSONObject json = (JSONObject) result.entity;
						JSONArray jsonArray = json.getJSONArray("list");
						List<Advert> list = Advert.Parse(jsonArray);
						Loger.e("探索加载更多", list.size() + "");
						// A non-empty page is appended, paging is re-enabled and the footer
						// hidden. An empty page ends paging and shows the end-of-list view in the
						// footer.
						if (list.size() > 0) {
							advertList.addAll(list);
							mPage++;
							advertListAdapter.notifyDataSetChanged();
							canLoadMore = true;

							finish_load.setVisibility(View.GONE);
							upLoading.setVisibility(View.VISIBLE);
							pullUpfooterView.setVisibility(View.GONE);
						} else {
							canLoadMore = false;
							finish_load.setVisibility(View.VISIBLE);
							upLoading.setVisibility(View.GONE);
							pullUpfooterView.setVisibility(View.VISIBLE);
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// A missing reply or entity is treated like the end of the list.
				canLoadMore = false;
				finish_load.setVisibility(View.VISIBLE);
				upLoading.setVisibility(View.GONE);
				pullUpfooterView.setVisibility(View.VISIBLE);
			}
			advertListView.onRefreshComplete();
		}
	}

	public class GridAdapter extends BaseAdapter {

		public List<String> names;
		public List<Integer> imgs;

		public GridAdapter(List<String> names, List<Integer> imgs) {
			this.names = names;
			this.imgs = imgs;
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the label; clicks read labels from names directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(DiscoveryActivity.this).inflate(R.layout.mi_find_item, null);
				viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.pic1);
				viewHolder.txt = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The click listener is rebound on every call, because a recycled row can show a
			// different position.
			viewHolder.img.setImageResource(imgs.get(position));
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jump(names.get(position));
				}
			});

			// An empty label hides the text and leaves only the icon.
			if ("".equals(names.get(position))) {
				viewHolder.txt.setVisibility(View.GONE);
			} else {
				viewHolder.txt.setVisibility(View.VISIBLE);
				viewHolder.txt.setText(names.get(position));
			}
			return convertView;
		}

		public class ViewHolder {
			public LinearLayout layout;
			public ImageView img;
			public TextView txt;

			private ViewHolder() {
			}
		}
	}

	/**
	 * Requests categories through getCatStroy. On code "0" it reads the "cats" array and only logs
	 * it, and nothing else uses the result.
	 */
	public class GetTokenTask extends AsyncTask<String, String, Result> {

		private GetTokenTask() {
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				Result result = ApiClient.getCatStroy(getApp());
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if(result != null){
				try {
					if(result.getCode().equals("0")){
						JSONObject data = (JSONObject) result.entity;
						JSONArray cats = data.getJSONArray("cats");
						Loger.e("GetTokenTask: ", cats.toString());
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Finishes the activity. Its public void signature with a View parameter is the form an XML
	 * onClick handler needs.
	 */
	public void back(View view) {
		finish();
	}

}
