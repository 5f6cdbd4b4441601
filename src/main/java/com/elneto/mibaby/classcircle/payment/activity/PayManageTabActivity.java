/*
 * Splits a class's children into two pager tabs, those with unpaid items and those without, with
 * tappable headers showing each count. onCreate resolves the class id and builds the pager. Each
 * onResume runs GetClassChildrenTask, whose result goes through filter(); that relabels the
 * headers and hands each list to its fragment. The adapter's instantiateItem keeps needPayFragment
 * and noNeedPayfragment pointing at the fragments actually attached to the pager, which filter()
 * relies on.
 */
package com.elneto.mibaby.classcircle.payment.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.classcircle.payment.fragment.NeedPayFragment;
import com.elneto.mibaby.classcircle.payment.fragment.NoNeedPayFragment;
import com.elneto.mibaby.growth.bean.GrowDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PayManageTabActivity extends BabyActivity {
	
	public ProgressDialog progressDialog;
	public GetClassChildrenTask mGetClassChildren;
	public String classId;
	
	public TextView needPay;
	public TextView noNeedPay;
	public ViewPager payManagerViewPager;
	public List<Fragment> fragmentList = new ArrayList<Fragment>();
	public NeedPayFragment needPayFragment;
	public NoNeedPayFragment noNeedPayfragment;
	public ViewPagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_manage_tab);
		classId = getIntent().getStringExtra("classId");
		// For user type "11" the app's current class replaces the intent's class id.
		if (getUserInfo().getUserType().equals("11")) {
			classId = getApp().getClassId();
		}
		progressDialog = new ProgressDialog(this);
		initView();
	}
	
	private void initView(){
		needPay = (TextView) findViewById(R.id.needPay);
		noNeedPay = (TextView) findViewById(R.id.noNeedPay);
		payManagerViewPager = (ViewPager) findViewById(R.id.payManagerViewPager);
		needPayFragment = NeedPayFragment.newInstance();
		noNeedPayfragment = NoNeedPayFragment.newInstance();
		// Order matters here. Index 0 is the unpaid tab and index 1 the no-payment tab, matching
		// the header clicks and the colours set in onPageSelected.
		fragmentList.add(needPayFragment);
		fragmentList.add(noNeedPayfragment);
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		payManagerViewPager.setAdapter(adapter);
		needPay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				payManagerViewPager.setCurrentItem(0);
			}
		});
		noNeedPay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				payManagerViewPager.setCurrentItem(1);
			}
		});
		payManagerViewPager.addOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Highlights the header of the selected page and greys out the other. Only pages 0
				// and 1 exist.
				if (arg0 == 0) {// 未缴费
					needPay.setTextColor(getResources().getColor(R.color.grass_green));
					noNeedPay.setTextColor(getResources().getColor(R.color.gray));
				} else if (arg0 == 1) {// 无需缴费
					needPay.setTextColor(getResources().getColor(R.color.gray));
					noNeedPay.setTextColor(getResources().getColor(R.color.grass_green));
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A new task runs on each resume because an AsyncTask executes only once. This refreshes
		// the split after returning from another screen.
		mGetClassChildren = new GetClassChildrenTask();
		mGetClassChildren.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GrowDetail[] {});
	}
	
	public void back(View v){
		finish();
	}
	
	
	public class GetClassChildrenTask extends AsyncTask<GrowDetail, Object, com.elneto.mibaby.api.Result> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			progressDialog.setMessage("正在加载，请稍后...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		public com.elneto.mibaby.api.Result doInBackground(GrowDetail... params) {
			try {
				// Errors are only logged here. The null result then fails in onPostExecute and
				// shows the network-error toast from its catch.
				return ApiClient.getPaymentClassChildren(getApp(), classId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result result) {

			progressDialog.dismiss();
			try {

				// "20004" is the success code, with entity holding the JSONArray of children. Any
				// other code shows the server message instead.
				if (result.getCode().equals("20004")) {
					ArrayList<ChildInfo> childlists = ChildInfo.parse((JSONArray) result.entity);
					filter(childlists);
				} else {
					Toast.makeText(PayManageTabActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				Toast.makeText(PayManageTabActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void filter(List<ChildInfo> childList){
		List<ChildInfo> needPayList = new ArrayList<ChildInfo>();
		List<ChildInfo> noNeedPayList = new ArrayList<ChildInfo>();
		for (ChildInfo childInfo : childList) {
			// A child with a positive nopay count goes to the unpaid tab; zero or less goes to the
			// other. For example, counts 2, 0 and 1 give "未缴费(2人)" and "无需缴费(1人)".
			if (childInfo.getNopay()>0) {
				needPayList.add(childInfo);
			}else {
				noNeedPayList.add(childInfo);
			}
		}
		needPay.setText("未缴费("+needPayList.size()+"人)");
		noNeedPay.setText("无需缴费("+noNeedPayList.size()+"人)");
		// Each load hands new lists to the fragments. These fields may already have been replaced
		// in instantiateItem by the attached instances.
		needPayFragment.setChildList(needPayList);
		noNeedPayfragment.setChildList(noNeedPayList);
	}
	public class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Always 2, the size of fragmentList as filled in initView.
			return fragmentList.size();

		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter may return a fragment the FragmentManager already holds, for
			// example after the activity is recreated, instead of calling getItem. Storing it here
			// makes filter() update the visible fragment rather than the unattached one created in
			// initView.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (position == 0) {
				needPayFragment = (NeedPayFragment) fragment;
			} else if (position == 1) {
				noNeedPayfragment = (NoNeedPayFragment) fragment;
			}
			return fragment;
		}


	}

}
