/*
 * Lists the people of a school and lets the user clock one of them in. The school comes from the
 * schoolId extra and the sn extra is sent along with each request. On creation,
 * GetHasCardChildTask fills personList, which PAdapter shares, so a reload followed by
 * notifyDataSetChanged redraws the list. Tapping a row's clock-in button starts a ClockInTask for
 * that row's position. On code "20004" the task marks that person as clicked, and the row then
 * shows the clocked button instead. The tapped person's id goes into userId when the current user
 * is a teacher and into childId otherwise.
 */
package com.elneto.mibaby.attendance.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.attendance.Person;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.utils.ClickUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ScanQRClockInActivity extends BabyActivity {

	public ListView mListView;
	public PAdapter mAdapter;
	public View emptyView;
	public GetHasCardChildTask mGetHasCardChildTask;
	/**
	 * Filled from the intent extras in onCreate; getStringExtra gives null when an extra is
	 * absent.
	 */
	public String schoolId = "";
	public String sn = "";
	public List<Person> personList = new ArrayList<Person>();
	public ProgressDialog mProgress;
	/**
	 * userId and childId keep their last values across clicks, and each click overwrites only one
	 * of them, chosen by the user's teacher flag.
	 */
	public String childId = "";
	public String userId = "";
	public String time = "";

	/**
	 * 判断是否有网络链接
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	public void back(View v) {

		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_qrclock_in);
		schoolId = getIntent().getStringExtra("schoolId");
		sn = getIntent().getStringExtra("sn");

		mListView = (ListView) findViewById(R.id.personListView);
		emptyView = findViewById(R.id.emptyView);
		// The adapter holds this same list instance, so clear and addAll in the load task show up
		// after notifyDataSetChanged.
		mAdapter = new PAdapter(this, personList);
		mListView.setAdapter(mAdapter);
		mGetHasCardChildTask = new GetHasCardChildTask();
		mGetHasCardChildTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * 被扫码生成考勤记录，或代签一条考勤记录
	 */
	public class ClockInTask extends AsyncTask<String, String, Result> {
		public String schoolId;
		public String userId;
		public String childId;
		public String sn;
		public int position;

		/**
		 * Expects at least four args in the order schoolId, userId, childId, sn; fewer throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public ClockInTask(int position, String... args) {
			this.position = position;
			this.schoolId = args[0];
			this.userId = args[1];
			this.childId = args[2];
			this.sn = args[3];
		}

		@Override
		public Result doInBackground(String... arg0) {
			try {
				// A thrown exception is logged and becomes null, which onPostExecute reports with
				// the net_error toast.
				Result r = ApiClient.ClickIn(getApp(), schoolId, userId, childId, sn);
				return r;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// A non-cancelable dialog blocks further taps until onPostExecute dismisses it. It is
			// kept in a field, so a second task would replace the reference.
			mProgress = new ProgressDialog(ScanQRClockInActivity.this);
			mProgress.setMessage("正在刷卡...");
			mProgress.setCancelable(false);
			mProgress.show();

		}

		@Override
		public void onPostExecute(Result result) {
			try {

				if (result != null && result.entity != null) {
					if (result.getCode().equals("20004")) {
						// position was taken when the button was tapped and indexes the current
						// personList.
						personList.get(position).setClicked(true);
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(ScanQRClockInActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ScanQRClockInActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				if (mProgress != null) {
					mProgress.dismiss();
				}
				e.printStackTrace();
			}
			// Runs after the try block on every path, so the dialog is always closed.
			if (mProgress != null) {
				mProgress.dismiss();
			}

		}

	}

	/**
	 * 获取当前学校所有宝宝或老师
	 */
	public class GetHasCardChildTask extends AsyncTask<String, String, Result> {

		/**
		 * Private, so only the enclosing activity creates it.
		 */
		private GetHasCardChildTask() {
		}

		@Override
		public Result doInBackground(String... arg0) {
			try {
				Result r = ApiClient.getPersonList(getApp(), schoolId);
				return r;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onPostExecute(Result result) {
			try {
				// A null result or entity means the request failed, so the screen closes. A reply
				// with a code other than "20004" keeps the screen open with the empty view and the
				// server's message.
				if (result != null && result.entity != null) {
					if (result.getCode().equals("20004")) {
						JSONArray json = (JSONArray) result.entity;
						personList.clear();
						personList.addAll(Person.parse(json));
						mAdapter.notifyDataSetChanged();
					} else {
						// The empty view is attached only here, so a successful reply with no
						// people shows a blank list.
						mListView.setEmptyView(emptyView);
						mAdapter.notifyDataSetChanged();
						Toast.makeText(ScanQRClockInActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ScanQRClockInActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					finish();
				}

			} catch (Exception e) {
				// Parse or cast failures also close the screen with the net_error toast.
				Toast.makeText(ScanQRClockInActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				finish();
				e.printStackTrace();
			}

		}

	}

	public class PAdapter extends BaseAdapter {
		public List<Person> personList;
		public Context mContext;

		public PAdapter(Context mContext, List<Person> personList) {

			this.personList = personList;
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return personList.size();
		}

		@Override
		public Object getItem(int position) {
			return personList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			View view = convertView;
			if (convertView == null) {
				holder = new Holder();
				view = LayoutInflater.from(mContext).inflate(R.layout.person_item, null);
				holder.nameText = (TextView) view.findViewById(R.id.personName);
				holder.headImage = (ImageView) view.findViewById(R.id.head_img);
				holder.clockInButton = (TextView) view.findViewById(R.id.clockInBtn);
				holder.clockedButton = (TextView) view.findViewById(R.id.clockedBtn);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			final Person person = personList.get(position);
			// Updated on every bind so that the click handler on a reused row clocks in the row it
			// currently shows.
			holder.position = position;
			holder.nameText.setText(person.getPname());
			ImageLoader.getInstance().displayImage(person.getPimage(), holder.headImage,
					MibabyApplication.defaultChildOptions);
			// Exactly one of the two buttons is visible, chosen by the person's clicked flag.
			if (person.isClicked()) {
				holder.clockedButton.setVisibility(View.VISIBLE);
				holder.clockInButton.setVisibility(View.GONE);
			} else {
				holder.clockedButton.setVisibility(View.GONE);
				holder.clockInButton.setVisibility(View.VISIBLE);
			}

			final Holder clickHolder = holder;
			holder.clockInButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Taps that ClickUtils reports as a fast repeat within 1000 are dropped, which
					// prevents duplicate clock-ins.
					if (!ClickUtils.isFastDoubleClick(1000)) {
						if (getApp().getUserInfo().isTeacher()) {
							userId = person.getPid();
						} else {
							childId = person.getPid();
						}

						// The holder's position is read through clickHolder so that the current
						// row index is used.
						new ClockInTask(clickHolder.position, schoolId, userId, childId, sn)
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			});

			return view;
		}

		public class Holder {
			public int position;
			public TextView nameText;
			public ImageView headImage;
			public TextView clockInButton;
			public TextView clockedButton;
		}

	}

	@Override
	public void onDestroy() {
		// Only the list-loading task is cancelled here; with cancel(true), AsyncTask calls
		// onCancelled instead of onPostExecute, so it will not finish the activity.
		super.onDestroy();
		if (mGetHasCardChildTask != null) {
			mGetHasCardChildTask.cancel(true);
		}
	}
}
