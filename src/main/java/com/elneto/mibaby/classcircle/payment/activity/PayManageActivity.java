/*
 * Lists the children of a class for payment management and opens a child's demand notes on tap.
 * The class comes from the intent, or from app state for user type "11". Every onResume starts
 * GetClassChildrenTask, which shows a blocking dialog and fetches the children on a pool thread.
 * It then refills childList in place, so the adapter, which holds the same list, redraws.
 */
package com.elneto.mibaby.classcircle.payment.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.classcircle.payment.adapter.PayManageChildAdapter;
import com.elneto.mibaby.growth.bean.GrowDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PayManageActivity extends BabyActivity {
	public ProgressDialog progressDialog;
	public GetClassChildrenTask mGetClassChildren;
	public ListView mPayManageChildList;
	/**
	 * Shared with the adapter, so it must be changed in place (clear and addAll) rather than
	 * replaced with a new list.
	 */
	public List<ChildInfo> childList = new ArrayList<ChildInfo>();
	public PayManageChildAdapter mPayManageChildAdapter;
	public String classId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_manage);
		classId = getIntent().getStringExtra("classId");
		// For user type "11" the intent's class id is ignored and the app's current class is used
		// instead.
		if (getUserInfo().getUserType().equals("11")) {
			classId = getApp().getClassId();
		}
		mPayManageChildList = (ListView) findViewById(R.id.payManageChildList);
		mPayManageChildAdapter = new PayManageChildAdapter(this, childList);
		mPayManageChildList.setAdapter(mPayManageChildAdapter);
		mPayManageChildList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PayManageActivity.this, DemandNoteActivity.class);
				intent.putExtra("isTeacher", true);
				// position indexes childList directly. This matches the rows because the adapter
				// shares the same list.
				intent.putExtra("childId", childList.get(position).getId());
				intent.putExtra("childHeadImg", childList.get(position).getPortrait().getUrl());
				intent.putExtra("childName", childList.get(position).getName());
				// 教师额外传递未缴费和缴费失败数
				if (getUserInfo().isTeacher()) {
					intent.putExtra("nopay", childList.get(position).getNopay());
					intent.putExtra("failpay", childList.get(position).getFailpay());
				}
				startActivity(intent);
			}
		});
		progressDialog = new ProgressDialog(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh task runs on every resume because an AsyncTask can execute only once. This also
		// reloads the counts after returning from the demand-note screen.
		mGetClassChildren = new GetClassChildrenTask();
		mGetClassChildren.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GrowDetail[] {});
	}

	public void back(View v) {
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
				return ApiClient.getPaymentClassChildren(getApp(), classId);
			} catch (Exception e) {
				e.printStackTrace();
				// Hands the exception to onProgressUpdate so the toast runs on the UI thread. The
				// method still returns null.
				publishProgress(e);
			}
			return null;
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0) {
				if (values[0] instanceof Exception) {
					Toast.makeText(PayManageActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result result) {

			progressDialog.dismiss();
			try {

				// "20004" marks success, with entity holding a JSONArray of children. A null
				// result makes getCode throw, which lands in the catch below and shows the
				// network-error toast.
				if (result.getCode().equals("20004")) {
					ArrayList<ChildInfo> childlists = ChildInfo.parse((JSONArray) result.entity);
					childList.clear();
					childList.addAll(childlists);
					mPayManageChildAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(PayManageActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				Toast.makeText(PayManageActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
