/*
 * Shows a child's payment notes in three swipeable pages (pending, paid and paid offline), each a
 * DemandNoteFragment built for one state code. onCreate takes the child, ids and unread info from
 * saved state, the current child or intent extras, then runs findViews, initView and initBadge.
 * The header shows the child's name and portrait over a background image fetched by
 * DownloadImageTask. onClick and onPageSelected keep the tab labels and pages in step. showBadge
 * updates the pending badge and broadcasts count changes, and for parents ShowEMoneyBagTask
 * decides whether the wallet icon shows.
 */
package com.elneto.mibaby.classcircle.payment.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.classcircle.payment.fragment.DemandNoteFragment;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.bean.RedUnReadInfo;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.ImageUtil;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.views.BlurCalculate;
import com.elneto.mibaby.views.CircularImage;
import com.elneto.mibaby.views.MyBadgeView;
import com.elneto.mibaby.webview.ICBCWebView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 缴费单
 *
 */
public class DemandNoteActivity extends BabyActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	public static final String TAG = "DemandNoteActivity";

	public static final int PAY_STATE_WAIT = 1;// 待支付
	public static final int PAY_STATE_SUCCESS = 4;// 支付成功
	public static final int PAY_STATE_OFFLINE = 6;// 线下支付
	/**
	 * The order matters: fragment i is built from types[i], so page 0 is pending, 1 is paid and 2
	 * is offline, matching the indexes used in onClick and onPageSelected.
	 */
	public int[] types = { PAY_STATE_WAIT, PAY_STATE_SUCCESS, PAY_STATE_OFFLINE };

	public ViewPager viewPager;

	public View tab1, tab2, tab3, tab4, tab5;
	public TextView tvPendingPayment;
	public TextView tvPaymentSuccess;
	public TextView tvLinePayment;
	public RelativeLayout rlHeadBack;
	public CircularImage headImg;
	public TextView tvChildName;
	public ChildInfo child;
	/**
	 * Overwritten in onCreate by intent extras or saved state, and for parents again in initView
	 * from the child record.
	 */
	public String childId = "";
	public String childHeadImg = "";
	public String childName = "";
	public RedUnReadInfo redUnReadInfo;

	/**
	 * Filled once in initView and served directly by ViewPagerAdapter, so it is complete before
	 * the adapter is set.
	 */
	public List<Fragment> fragmentList = new ArrayList<Fragment>();
	public ViewPagerAdapter adapter;

	public MyBadgeView noPayBadge;
	/**
	 * Pending count for teachers, read from the "nopay" extra with 0 as default; parents use
	 * redUnReadInfo instead.
	 */
	public int noPay;
	public ImageView ivEbag;//电子钱包

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demand_note);

		childId = getIntent().getStringExtra("childId");
		childHeadImg = getIntent().getStringExtra("childHeadImg");
		childName = getIntent().getStringExtra("childName");
		// A recreated activity takes the child and ids from the bundle written by
		// onSaveInstanceState. Otherwise the app's current child is used, and for parents its
		// unread info is looked up in Main.unReadInfoMap by child id.
		if (savedInstanceState != null) {
			child = (ChildInfo) savedInstanceState.getSerializable("child");
			if (!getUserInfo().isTeacher())
				redUnReadInfo = (RedUnReadInfo) savedInstanceState
						.getSerializable("redUnReadInfo");
			childId = savedInstanceState.getString("childId");
			childName = savedInstanceState.getString("childName");
			childHeadImg = savedInstanceState.getString("childHeadImg");
		} else {
			child = getApp().getCurrentChild();
			if (!getUserInfo().isTeacher())
				redUnReadInfo = Main.unReadInfoMap.get(child.getId());
		}

		if (getUserInfo().isTeacher()) {
			noPay = getIntent().getIntExtra("nopay", 0);
		}

		// findViews runs first because initView and initBadge both use the views it looks up.
		findViews();
		initView();
		initBadge();
		// The wallet-icon query runs only for parents.
		if (!getApp().getUserInfo().isTeacher()) {
			new ShowEMoneyBagTask(childId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void findViews() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tab1 = findViewById(R.id.tab1);
		tab2 = findViewById(R.id.tab2);
		tab3 = findViewById(R.id.tab3);
		tab4 = findViewById(R.id.tab4);
		tab5 = findViewById(R.id.tab5);
		tvPendingPayment = (TextView) findViewById(R.id.tvPendingPayment);
		tvPaymentSuccess = (TextView) findViewById(R.id.tvPaymentSuccess);
		tvLinePayment = (TextView) findViewById(R.id.tvLinePayment);
		rlHeadBack = (RelativeLayout) findViewById(R.id.rlHeadBack);
		headImg = (CircularImage) findViewById(R.id.info_talk_img);
		tvChildName = (TextView) findViewById(R.id.info_talk_name);
        ivEbag = (ImageView) findViewById(R.id.ivEbag);
	}

	private void initBadge() {
		noPayBadge = new MyBadgeView(this, tvPendingPayment);
		noPayBadge.setBadgePosition(2);
		noPayBadge
				.setBadgeMargin(DisplayUtils.Dp2Px(this, 0),
						DisplayUtils.Dp2Px(this, 3));

		// For parents the badge follows redUnReadInfo's pending count and is left untouched when
		// that info is null. For teachers it follows the nopay extra: 3 shows it, 0 hides it.
		if (!getUserInfo().isTeacher()) {
			if (redUnReadInfo != null) {
				if (redUnReadInfo.getNoPay() > 0) {
					noPayBadge.show();
				} else {
					noPayBadge.hide();
				}
			}
		} else {
			if (noPay > 0) {
				noPayBadge.show();
			} else {
				noPayBadge.hide();
			}
		}
	}

	private void initView() {
		// For parents the child record replaces the name and portrait from the intent; any
		// exception while reading the portrait URL leaves the head image as an empty string.
		if (!getUserInfo().isTeacher()) {
			try {
				childHeadImg = child.getPortrait().getUrl();
			} catch (Exception e) {
				childHeadImg = "";
			}
			childName = child.getName();
		}
		tvChildName.setText(childName);
		// A gender of "1" picks the default placeholder options and any other gender picks the
		// girl options; a missing child or gender falls back to the default.
		if (child != null && child.getGender() != null) {
			ImageLoader.getInstance().displayImage(childHeadImg, headImg,
					child.getGender().equals("1") ? MibabyApplication.defaultChildOptions
							: MibabyApplication.defaultChildGirlOptions);
		} else {
			ImageLoader.getInstance().displayImage(childHeadImg, headImg,
					MibabyApplication.defaultChildOptions);
		}
		// Started with execute, not the thread pool used by the other tasks here, and it sets the
		// header background only when the download returns a drawable.
		new DownloadImageTask().execute(childHeadImg);

		if (!getUserInfo().isTeacher())
			childId = child.getId();

		// Builds one fragment per state code, each told whether the user is a teacher and which
		// child to query.
		for (int i = 0; i < types.length; i++) {
			DemandNoteFragment f = DemandNoteFragment.newInstance(types[i],
					getApp().getUserInfo().isTeacher(), childId);
			fragmentList.add(f);
		}

		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(this);

		tvPendingPayment.setOnClickListener(this);
		tvPaymentSuccess.setOnClickListener(this);
		tvLinePayment.setOnClickListener(this);
	}

	public class DownloadImageTask extends AsyncTask<String, Void, Drawable> {

		private DownloadImageTask() {
		}

		@Override
		public Drawable doInBackground(String... urls) {
			return loadImageFromNetwork(urls[0]);
		}

		@Override
		public void onPostExecute(Drawable d) {
			if (d != null) {
				// From API 17 the downloaded drawable is used as it is; on older versions it is
				// first passed through BlurCalculate.doBlur and converted back to a drawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					rlHeadBack.setBackgroundDrawable(d);
				} else {
					Bitmap bitmap = ImageUtil.drawableToBitmap(d);
					
					Bitmap outputBitmap = BlurCalculate.doBlur(bitmap, 5, true);
					Drawable outD = ImageUtil.bitmapToDrawable(outputBitmap);
					rlHeadBack.setBackgroundDrawable(outD);
				}
			}
		}
	}
	
	/**
	 * Opens the URL stream on the calling thread, so it runs inside DownloadImageTask's background
	 * step; an IOException is logged and yields null, which onPostExecute skips.
	 */
	private Drawable loadImageFromNetwork(String url) {
		Drawable drawable = null;
		try {
			drawable = Drawable.createFromStream(new URL(url).openStream(),
					null);
		} catch (IOException e) {
			Loger.d("skythinking", e.getMessage());
		}
		if (drawable == null) {
			Loger.d("skythinking", "null drawable");
		} else {
			Loger.d("skythinking", "not null drawable");
		}

		return drawable;
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Each label jumps to its page, and the onPageSelected call that follows updates the
		// indicators and colors.
		switch (v.getId()) {
		case R.id.tvPendingPayment: // 待支付
			viewPager.setCurrentItem(0);
			break;
		case R.id.tvPaymentSuccess: // 已缴费
			viewPager.setCurrentItem(1);
			break;
		case R.id.tvLinePayment: // 线下缴费
			viewPager.setCurrentItem(2);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Shows the underline (tab1 to tab3) of the selected page, hides the other two, and colors
		// its label green and the others gray; tab4 and tab5 are not touched.
		switch (position) {
		case 0: // 待支付
			tab1.setVisibility(View.VISIBLE);
			tab2.setVisibility(View.INVISIBLE);
			tab3.setVisibility(View.INVISIBLE);
			tvPendingPayment.setTextColor(getResources().getColor(
					R.color.grass_green));
			tvPaymentSuccess.setTextColor(getResources().getColor(
					R.color.attend_gray));
			tvLinePayment.setTextColor(getResources().getColor(
					R.color.attend_gray));
			break;
		case 1: // 已缴费
			tab1.setVisibility(View.INVISIBLE);
			tab2.setVisibility(View.VISIBLE);
			tab3.setVisibility(View.INVISIBLE);
			tvPendingPayment.setTextColor(getResources().getColor(
					R.color.attend_gray));
			tvPaymentSuccess.setTextColor(getResources().getColor(
					R.color.grass_green));
			tvLinePayment.setTextColor(getResources().getColor(
					R.color.attend_gray));
			break;
		case 2: // 线下支付
			tab1.setVisibility(View.INVISIBLE);
			tab2.setVisibility(View.INVISIBLE);
			tab3.setVisibility(View.VISIBLE);
			tvPendingPayment.setTextColor(getResources().getColor(
					R.color.attend_gray));
			tvPaymentSuccess.setTextColor(getResources().getColor(
					R.color.attend_gray));
			tvLinePayment.setTextColor(getResources().getColor(
					R.color.grass_green));
			break;
		}
	}

	public class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Pages come straight from fragmentList, so the count is 3 once initView has run.
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads these keys back when the activity is recreated; redUnReadInfo is saved
		// for every user but restored only for parents.
		outState.putSerializable("child", child);
		outState.putSerializable("redUnReadInfo", redUnReadInfo);
		outState.putString("childId", childId);
		outState.putString("childName", childName);
		outState.putString("childHeadImg", childHeadImg);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Loger.e(TAG, "onNewIntent: ");
		// A new intent can choose the page through the "currentItem" extra, which defaults to the
		// pending page, and the switch happens without animation.
		int currentItem = intent.getIntExtra("currentItem", 0);
		viewPager.setCurrentItem(currentItem, false);
	}
	
	public void showBadge(int noPay) {
		// shouldSendReply is decided before the stored count is replaced, so it compares the new
		// count with the old one.
		boolean shouldSendReply = false;
		if (redUnReadInfo != null) {
			if (noPay != redUnReadInfo.getNoPay()) {
				shouldSendReply = true;
			}
			if (!getUserInfo().isTeacher()) {
				Intent i = new Intent("mibaby.childgetunread.action");
				i.putExtra("type", 1); // 缴费单
				// readNum is the old count minus the new one: with 3 stored and noPay 1, it
				// broadcasts 2 as read and then stores 1.
				i.putExtra("readNum", redUnReadInfo.getNoPay() - noPay);
				redUnReadInfo.setNoPay(noPay);
				sendBroadcast(i);
			}
			if (redUnReadInfo.getNoPay() > 0) {
				noPayBadge.show();
			} else {
				noPayBadge.hide();
			}
			// The tab bar and class circle broadcasts go out only when the count changed.
			if (shouldSendReply) {
				Intent i = new Intent("mibaby.changetabbar.action");
				sendBroadcast(i);
				Intent ii = new Intent("mibaby.classcircle.action");
				sendBroadcast(ii);
			}
		}
		// onCreate does not set redUnReadInfo for teachers, so this is where their badge hides
		// when the count reaches 0; a positive count leaves it as it is.
		if (noPay == 0) {
			if (getUserInfo().isTeacher()) {
				noPayBadge.hide();
			}
		}
	}

	public void toMoneybag(View view) {
		Intent intent = new Intent(DemandNoteActivity.this, ICBCWebView.class);
		intent.putExtra("childId", childId);
		this.startActivity(intent);
	}

	/**
	 * 查询电子钱包显示隐藏任务
	 */
	public class ShowEMoneyBagTask extends AsyncTask<String, Object, Result> {
		/**
		 * Captured at construction, so the query uses the child id as it stands after initView.
		 */
		public String childId;
		public ShowEMoneyBagTask(String childId){
			this.childId = childId;
		}
		@Override
		public Result doInBackground(String... params) {
			Result r = null;
			try {
				// Any exception leaves r null, and onPostExecute then does nothing.
				r = ApiClient.showEMoneyBag(getApp(),childId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return r;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// Only this response code is handled. A view_icon of 0 hides the wallet icon
					// and any other number shows it, while a missing key keeps the layout's
					// visibility. Errors while reading the entity are printed and ignored.
					if (result.getCode().equals("20004")) {
						JSONObject jsonObject = (JSONObject) result.entity;
								if (jsonObject.has("view_icon")) {
									int view_icon = jsonObject.getInt("view_icon");
									if (view_icon == 0) {
										ivEbag.setVisibility(View.GONE);
									} else {
										ivEbag.setVisibility(View.VISIBLE);
									}
								}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
