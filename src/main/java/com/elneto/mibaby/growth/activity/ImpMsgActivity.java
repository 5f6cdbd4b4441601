/*
 * Shows a pull-to-refresh list of important messages loaded page by page through
 * ApiClient.getImportantMsg. On create and on pull-down, ImportantMsgTask loads page 1, replaces
 * impList and installs a new adapter over it. On pull-up, MoreTask requests the page after its
 * pageIndex and appends the results to that same impList, so the adapter shows them after
 * notifyDataSetChanged. Both tasks end the refresh indicator in onPostExecute whether or not
 * parsing worked. Tapping a row saves that message's child as the default and opens ImpMsgDetail
 * with the child id, a formatted time and the content.
 */
package com.elneto.mibaby.growth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.growth.bean.ImportanceInfo;
import com.elneto.mibaby.growth.bean.ImportanceMsg;
import com.elneto.mibaby.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ImpMsgActivity extends BabyActivity {

	public PullToRefreshListView imp_msg_list;

	/**
	 * Shared list: ImportantMsgTask replaces it and hands it to a new adapter, while MoreTask
	 * appends to it in place. It stays null until the first load succeeds.
	 */
	public ArrayList<ImportanceMsg> impList;

	public ImportantMsgTask mImportantMsgTask;
	/**
	 * Holds the latest pull-up task, and its pageIndex carries the last page loaded over to the
	 * next pull-up task.
	 */
	public MoreTask moreTask;

	public ImpMsgAdapter impMsgAdapter;

	public void back(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.important_msg_list);

		imp_msg_list = (PullToRefreshListView) findViewById(R.id.imp_msg_list);

		mImportantMsgTask = new ImportantMsgTask();
		mImportantMsgTask
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		imp_msg_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the list view has a header row, so positions start at 1
				ImportanceMsg importanceMsg = impList.get(arg2 - 1);
				Date da = importanceMsg.getPublicTime();
				// The time is formatted here and passed as a string, so the detail screen shows it
				// as given.
				String time = StringUtils.friendly_time3(da);
				String childId = importanceMsg.getChildId();
				// The message's child is stored as the default before the detail screen opens.
				getApp().saveDefaultChild(childId);
				Intent intent = new Intent(ImpMsgActivity.this,
						ImpMsgDetail.class);
				intent.putExtra("childId", importanceMsg.getChildId());
				intent.putExtra("time", time);
				intent.putExtra("content", importanceMsg.getContent());
				startActivity(intent);
			}
		});

		// BOTH turns on pull-down (reload from page 1) and pull-up (load next page).
		imp_msg_list.setMode(PullToRefreshBase.Mode.BOTH);

		// Set a listener to be invoked when the list should be refreshed.
		imp_msg_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				mImportantMsgTask = new ImportantMsgTask();
				mImportantMsgTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// On the first pull-up a fresh task starts with pageIndex 1, so it requests page
				// 2.
				if (moreTask == null) {
					moreTask = new MoreTask();
					moreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else if (moreTask.getStatus() != AsyncTask.Status.RUNNING) {
					Integer lastPageIndex = moreTask.pageIndex;
					moreTask = new MoreTask();
					moreTask.pageIndex = lastPageIndex;
					moreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}

			}

		});
	}
	
	@Override
	public void onDestroy() {
		// cancel(true) stops pending tasks, so their onPostExecute does not touch this activity's
		// views after it is destroyed.
		if (mImportantMsgTask != null) {
			mImportantMsgTask.cancel(true);
		}
		if (moreTask != null) {
			moreTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * 重要消息
	 *
	 */
	public class ImportantMsgTask extends
			AsyncTask<Integer, Object, Result> {
		/**
		 * The request uses this field, not the varargs argument; as shown it is always 1.
		 */
		public Integer page = 1;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Result doInBackground(Integer... page) {
			try {
				
				return ApiClient.getImportantMsg(getApp(), this.page);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		@Override
		public void onPostExecute(Result result) {
			try {
				// A null result means the request threw. A result with a null code is also
				// skipped, which leaves the current list in place.
				if (result != null && result.getCode() != null) {
					JSONObject json = (JSONObject) (result.entity);
					ImportanceInfo importanceInfo = ImportanceInfo
							.parse(json);
					// The cast holds because parse fills the ArrayList that ImportanceInfo creates
					// for its data field.
					impList = (ArrayList<ImportanceMsg>) importanceInfo
							.getData();
					impMsgAdapter = new ImpMsgAdapter(ImpMsgActivity.this,
							impList);
					imp_msg_list.setAdapter(impMsgAdapter);
					// After a reload the list holds only page 1, so the next pull-up is reset to
					// request page 2.
					if (moreTask != null) {
						moreTask.pageIndex = 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Kept outside the try so the refresh indicator stops even when parsing fails.
			imp_msg_list.onRefreshComplete();
		}
	}

	/**
	 * 获取更多数据
	 *
	 */
	public class MoreTask extends AsyncTask<Integer, Object, Result> {
		/**
		 * Last page already shown; doInBackground requests pageIndex + 1.
		 */
		public Integer pageIndex = 1;

		@Override
		public Result doInBackground(Integer... params) {
			try {
				
				return ApiClient.getImportantMsg(getApp(),
						this.pageIndex + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		@Override
		public void onPostExecute(Result result) {
			try {
				if (result != null && result.getCode() != null) {
					JSONObject json = (JSONObject) (result.entity);
					ImportanceInfo importanceInfo = ImportanceInfo
							.parse(json);
					// An empty page shows the no-more-data toast and leaves pageIndex unchanged,
					// so the next pull-up asks for the same page again.
					if (importanceInfo.getData().size() > 0) {
						impList.addAll(importanceInfo.getData());
						// Advanced only after a non-empty page has been appended.
						pageIndex = pageIndex + 1;
						impMsgAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(ImpMsgActivity.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			imp_msg_list.onRefreshComplete();
		}
	}
	/**
	 * Wraps the list by reference, so rows that MoreTask appends to impList appear after
	 * notifyDataSetChanged.
	 */
	public class ImpMsgAdapter extends BaseAdapter {

		/**
		 * The context.
		 */
		public Context mContext;

		public List<ImportanceMsg> mMessages;

		public ImpMsgAdapter(Context context, List<ImportanceMsg> messages) {
			mContext = context;
			mMessages = messages;
		}

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the message; callers look up impList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			Holder holder = null;
			// Only a new row inflates the layout and looks up its views; recycled rows reuse the
			// Holder stored in the view's tag.
			if (null == convertView) {
				holder = new Holder();

				view = LayoutInflater.from(mContext).inflate(
						R.layout.imp_msg_detail_list, null);
				TextView contentView = (TextView) view
						.findViewById(R.id.imp_msg_content);
				TextView dateView = (TextView) view
						.findViewById(R.id.imp_msg_date);

				holder.contentView = contentView;
				holder.dateView = dateView;
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}

			ImportanceMsg msg = mMessages.get(position);

			holder.contentView.setText(msg.getContent());

			holder.dateView.setText(StringUtils.friendly_time3(msg
					.getPublicTime()));

			return view;
		}

		public class Holder {

			public TextView contentView;

			public TextView dateView;
		}

	}
}
