/*
 * Shows a paged message list with pull-to-refresh, and lets some users approve or reject
 * application messages in place. onResume and the pull-down gesture run GetNewDataTask, which
 * reloads page 1 into mMessages. Scrolling to the last row runs GetMoreDataTask, which appends the
 * next page and advances mPage. MessageAdapter draws each Message by its type code and sends taps
 * to other screens. Its AuditListener starts AuditTask to post a pass or reject decision. onCreate
 * must build the views, footer and adapter before onResume starts the first load, because the
 * tasks write to those fields.
 */
package com.elneto.mibaby.me.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.chiefMailBox.activity.MailDetailActivity;
import com.elneto.mibaby.childinfo.activity.MiChildPageInfo;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.bean.RedUnReadInfo;
import com.elneto.mibaby.epidemicSituation.CollectInfoActivity;
import com.elneto.mibaby.me.bean.Message;
import com.elneto.mibaby.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class MessageActivity extends BabyActivity {

	/**
	 * Hidden while a full reload with a spinner runs, and while the error view is shown.
	 */
	public PullToRefreshListView mPlvMessage;
	/**
	 * Kept so back() can cancel a reload still in flight.
	 */
	public GetNewDataTask mGetNewDataTask;
	public MessageAdapter mAdapter;
	/**
	 * Holds the list returned by getApp().getMessages() and is the same list handed to
	 * MessageAdapter. Clearing or appending here changes what the adapter shows once
	 * notifyDataSetChanged is called.
	 */
	public List<Message> mMessages;
	/**
	 * Gate for scroll-triggered paging. getData sets it to true, and GetMoreDataTask clears it
	 * when a page comes back empty or the entity is "".
	 */
	public boolean canLoadMore = false;
	/**
	 * Checked by the scroll listener so a page load still running is not started again.
	 */
	public GetMoreDataTask getMoreDataTask;
	public ListView listView;
	public View pullUpfooterView;
	/**
	 * Last page merged into the list. For example, after a reload mPage is 1, so a scroll requests
	 * page 2; if page 2 has rows, mPage becomes 2. If page 2 is empty or fails, mPage stays 1.
	 */
	public int mPage = 1;
	public View tvEmpty;
	/**
	 * Intent extra; the value "push" makes back() open Main before finishing.
	 */
	public String from;
	/**
	 * Footer child shown once paging has ended; upLoading is the spinner shown while a page loads.
	 */
	public View finish_load;
	public View upLoading;

	@Override
	public void onResume() {
		// Runs on every resume, so returning from another screen reloads page 1 behind the
		// full-screen spinner.
		getData(true);
		super.onResume();
	}

	/**
	 * 获取最新的消息
	 */
	private void getData(boolean withRefresh) {
		// Reset so paging works again after an earlier empty page ended it.
		canLoadMore = true;
		// Pull-to-refresh passes false, which keeps the list visible during the gesture instead of
		// swapping in the is_getting view.
		if (withRefresh) {
			mPlvMessage.setVisibility(View.GONE);
			findViewById(R.id.is_getting).setVisibility(View.VISIBLE);

		}

		// A fresh task each time, because an AsyncTask instance can execute only once. The
		// thread-pool executor lets it run beside a page load.
		mGetNewDataTask = new GetNewDataTask();
		mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
	}

	public class GetNewDataTask extends AsyncTask<Integer, Object, Result> {

		private GetNewDataTask() {
		}

		@Override
		public Result doInBackground(Integer... params) {
			try {
				// 下拉刷新第page始终为1
				mPage = 1;
				// Resetting mPage here means the next scroll asks for page 2 again.
				return ApiClient.getMessages(getApp(), mPage);

			} catch (Exception e) {
				// The exception is passed to the main thread so showNetworkError can change views;
				// returning null makes onPostExecute skip parsing.
				publishProgress(e);
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0) {
				if (values[0] instanceof Exception) {
					((Exception) values[0]).printStackTrace();
					showNetworkError();
				}
			}
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null) {
				if (result.entity != null) {
					if (result.getCode().equals("20005")) {
						mPlvMessage.setEmptyView(tvEmpty);
						tvEmpty.setVisibility(View.VISIBLE);
						mAdapter.notifyDataSetChanged();
					}
					try {
						if (result.getCode().equals("20004")) {
							// A non-array entity throws ClassCastException here, which the outer
							// catch turns into the error view.
							JSONArray array = (JSONArray) result.entity;
							tvEmpty.setVisibility(View.GONE);

							try {
								// Clear then add, so older appended pages are dropped and the list
								// holds only page 1.
								mMessages.clear();
								mMessages.addAll(Message.parse(array));
								mAdapter.notifyDataSetChanged();

							} catch (Exception e) {
								e.printStackTrace();
								showNetworkError();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						showNetworkError();
					}

				}
			}
			// Runs for every outcome: the list is shown, the spinner hidden and the pull indicator
			// reset.
			mPlvMessage.setVisibility(View.VISIBLE);
			if (findViewById(R.id.is_getting).getVisibility() == View.VISIBLE) {
				findViewById(R.id.is_getting).setVisibility(View.GONE);
			}
			mPlvMessage.onRefreshComplete();

		}

		/**
		 * Replaces the list and spinner with the error view. Its reload button hides that view and
		 * calls getData(true). The click listener is set again on every call.
		 */
		public final void showNetworkError() {
			mPlvMessage.setVisibility(View.GONE);
			findViewById(R.id.is_getting).setVisibility(View.GONE);
			findViewById(R.id.webview_error).setVisibility(View.VISIBLE);
			findViewById(R.id.webview_error).findViewById(R.id.btn_reload)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							findViewById(R.id.webview_error).setVisibility(
									View.GONE);
							getData(true);

						}
					});

		}
	}

	public class GetMoreDataTask extends
			AsyncTask<Integer, Object, Result> {

		private GetMoreDataTask() {
		}

		@Override
		public Result doInBackground(Integer... params) {
			try {
				// Asks for the page after mPage without changing mPage; the counter moves only
				// when rows arrive.
				return ApiClient.getMessages(getApp(), mPage + 1);
			} catch (Exception e) {
				publishProgress(e);
				return null;
			}
		}

		@Override
		public void onProgressUpdate(Object... values) {
			// Shows nothing on failure. The null result leaves mPage and canLoadMore unchanged, so
			// the next scroll to the end retries the same page.
			if (values != null && values.length > 0) {
				if (values[0] instanceof Exception) {
					Exception e = (Exception) values[0];
				}
			}
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null) {
				// The instanceof test also rejects a null entity, so code-only results fall
				// through to the footer block below.
				if (result.entity instanceof JSONArray) {
					JSONArray array = (JSONArray) result.entity;
					if (array != null) {
						try {
							// A non-empty page is appended and mPage advanced. An empty array
							// means there are no more pages, so paging stops and the footer shows
							// finish_load.
							if (array.length() > 0) {
								mMessages.addAll(Message.parse(array));
								mPage++;
								mAdapter.notifyDataSetChanged();
							} else {
								canLoadMore = false;
								finish_load.setVisibility(View.VISIBLE);
								upLoading.setVisibility(View.GONE);
								pullUpfooterView.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {

							e.printStackTrace();
						}
					}

				}

			}
			mPlvMessage.onRefreshComplete();
			// This block runs after the array branch above for every result. Only an entity equal
			// to "" ends paging here; any other result, including null, keeps canLoadMore true and
			// shows the loading spinner again, unless an empty page has already ended paging.
			if (result != null && "".equals(result.entity)) {
				canLoadMore = false;
				finish_load.setVisibility(View.VISIBLE);
				upLoading.setVisibility(View.GONE);
				pullUpfooterView.setVisibility(View.VISIBLE);
			} else if (canLoadMore) {
				canLoadMore = true;
				finish_load.setVisibility(View.GONE);
				upLoading.setVisibility(View.VISIBLE);
				pullUpfooterView.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Reads the list passed to its constructor; item ids are simply positions.
	 */
	public class MessageAdapter extends BaseAdapter {
		public List<Message> mMessages;
		public Context mContext;
		public AuditListener mAuditListener = new AuditListener();

		public MessageAdapter(Context context, List<Message> messages) {
			this.mContext = context;
			this.mMessages = messages;

		}

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the Holder stored as the view tag. Child views are looked up
		 * only when a row is first inflated, and every later bind reuses them.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView != null) {
				holder = (Holder) convertView.getTag();
			} else {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_message, null);
				ImageView peoplePhoto = (ImageView) convertView
						.findViewById(R.id.people_photo);
				TextView desc = (TextView) convertView
						.findViewById(R.id.tvContent);
				TextView senderName = (TextView) convertView
						.findViewById(R.id.senderName);
				TextView childName = (TextView) convertView
						.findViewById(R.id.childName);
				TextView sendTime = (TextView) convertView
						.findViewById(R.id.send_time);
				View passButton = convertView.findViewById(R.id.ivPass);
				View failButton = convertView.findViewById(R.id.ivFail);
				TextView content = (TextView) convertView
						.findViewById(R.id.msgContent);
				RelativeLayout senderLayout = (RelativeLayout) convertView
						.findViewById(R.id.rl_sender);
				LinearLayout buttonLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_btn);
				TextView replyButton = (TextView) convertView
						.findViewById(R.id.seeMailReply);
				holder.replyButton = replyButton;
				holder.senderName = senderName;
				holder.photo = peoplePhoto;
				holder.desc = desc;
				holder.sendTime = sendTime;
				holder.passButton = passButton;
				holder.failButton = failButton;
				holder.childName = childName;
				holder.content = content;
				holder.buttonLayout = buttonLayout;
				holder.senderLayout = senderLayout;

				// The pass and fail buttons carry the Holder as their tag, so the one shared
				// AuditListener can find the message of the row that was clicked.
				peoplePhoto.setTag(holder);
				passButton.setTag(holder);
				passButton.setOnClickListener(mAuditListener);
				failButton.setTag(holder);
				failButton.setOnClickListener(mAuditListener);
				convertView.setTag(holder);

			}
			final Message message = mMessages.get(position);
			// Updated on every bind, so listeners on a recycled row act on the message now shown
			// rather than the one the row was inflated for.
			holder.message = message;
			final Holder finalHolder = holder;
			// Rebound on each bind. Only type 10076 reacts, opening CollectInfoActivity with
			// isTeacher taken from the current user.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (finalHolder.message.getmType().equals("10076")) {
						if (getApp().getUserInfo().isTeacher()) {
							Intent intent = new Intent(mContext,
									CollectInfoActivity.class);
							intent.putExtra("isTeacher", true);
							startActivity(intent);
						} else {
							Intent intent = new Intent(mContext,
									CollectInfoActivity.class);
							intent.putExtra("isTeacher", false);
							startActivity(intent);
						}

					}
				}
			});
			// Type 10050 opens MailDetailActivity with the relation as mailId; type 10060 opens
			// MiChildPageInfo with the relation as childId. The button is visible only for those
			// two types.
			holder.replyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (finalHolder.message.getmType().equals("10050")) {
						Intent intent = new Intent(mContext,
								MailDetailActivity.class);
						intent.putExtra("mailId", finalHolder.message
								.getRelation());
						intent.putExtra("from", "systemMsg");
						startActivity(intent);
					} else if (finalHolder.message.getmType()
							.equals("10060")) {
						Intent intent = new Intent(mContext,
								MiChildPageInfo.class);
						intent.putExtra("childId", finalHolder.message
								.getRelation());
						startActivity(intent);
					}
				}
			});
			// Loads the sender portrait asynchronously into the reused ImageView with the
			// application's default user options.
			ImageLoader.getInstance().displayImage(
					message.getSenderPortrait().getUrl(), holder.photo,
					MibabyApplication.defaultUserOptions);
			holder.senderName.setText("申请人：" + message.getSenderName());
			Spanned spanned = Html.fromHtml(message.getDesc());

			holder.desc.setText(spanned);
			holder.childName.setText(message.getRelationName());
			holder.sendTime
					.setText(StringUtils.friendly_time3(message.getTime()));
			holder.content.setText(message.getContent());
			// Each branch sets the visibility of every toggled view, because a recycled row still
			// carries the previous message's state. Class-message types show the sender and audit
			// area and hide the content; 10050 and 10060 add the reply button; all other types
			// show only the content.
			if (message.isClassMsgType()) {
				holder.content.setVisibility(View.GONE);
				holder.senderLayout.setVisibility(View.VISIBLE);
				holder.senderName.setVisibility(View.VISIBLE);
				holder.senderLayout.setVisibility(View.VISIBLE);
				holder.buttonLayout.setVisibility(View.VISIBLE);
				holder.replyButton.setVisibility(View.GONE);
				// Audit buttons appear only while the action is unfinished and the current user
				// canAudit this message.
				if (message.getActionFinished()) {
					holder.failButton.setVisibility(View.GONE);
					holder.passButton.setVisibility(View.GONE);
				} else if (getUserInfo().canAudit(message)) {
					holder.failButton.setVisibility(View.VISIBLE);
					holder.passButton.setVisibility(View.VISIBLE);
				} else {
					holder.failButton.setVisibility(View.GONE);
					holder.passButton.setVisibility(View.GONE);
				}
			} else if (message.getmType().equals("10050")) {
				holder.content.setVisibility(View.VISIBLE);
				holder.senderLayout.setVisibility(View.GONE);
				holder.buttonLayout.setVisibility(View.GONE);
				holder.senderLayout.setVisibility(View.GONE);
				holder.senderName.setVisibility(View.INVISIBLE);
				holder.replyButton.setVisibility(View.VISIBLE);
				holder.content.setText(message.getContent());
			} else if (message.getmType().equals("10060")) {
				holder.content.setVisibility(View.VISIBLE);
				holder.senderLayout.setVisibility(View.GONE);
				holder.buttonLayout.setVisibility(View.GONE);
				holder.senderLayout.setVisibility(View.GONE);
				holder.senderName.setVisibility(View.INVISIBLE);
				holder.replyButton.setVisibility(View.VISIBLE);
				holder.content.setText(message.getContent());
			} else if (message.getmType().equals("10076")) {
				holder.content.setVisibility(View.VISIBLE);
				holder.senderLayout.setVisibility(View.GONE);
				holder.buttonLayout.setVisibility(View.GONE);
				holder.senderLayout.setVisibility(View.GONE);
				holder.senderName.setVisibility(View.INVISIBLE);
				holder.content.setText(message.getContent());
				holder.replyButton.setVisibility(View.GONE);
			} else {
				holder.content.setVisibility(View.VISIBLE);
				holder.senderLayout.setVisibility(View.GONE);
				holder.buttonLayout.setVisibility(View.GONE);
				holder.senderLayout.setVisibility(View.GONE);
				holder.senderName.setVisibility(View.INVISIBLE);
				holder.content.setText(message.getContent());
				holder.replyButton.setVisibility(View.GONE);
			}

			return convertView;
		}

		public class Holder {
			public TextView senderName;
			public ImageView photo;
			public TextView desc;
			public TextView childName;
			public TextView sendTime;
			public View passButton;
			public View failButton;
			public TextView content;
			public RelativeLayout senderLayout;
			public LinearLayout buttonLayout;
			public TextView replyButton;
			public Message message;

		}

		/**
		 * Acts only on type 10010. isPass is true when the clicked view is the holder's pass
		 * button. A pass sets type 10011 and submits at once, while a reject first asks for
		 * confirmation and then sets 10012.
		 */
		public class AuditListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				Holder tags = (Holder) v.getTag();
				final Message message = tags.message;

				final boolean isPass = v == tags.passButton;
				if (message.getmType().equals("10010")) {
					if (!isPass) {
						new AlertDialog.Builder(MessageActivity.this)
								.setMessage("您确认拒绝吗?")
								.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The message is changed in memory before the
												// request is sent, and the server sees the new type
												// and audit flag.
												message.setAudit(isPass);
												message.setmType("10012");

												mAuditTask = new AuditTask(
														message);
												mAuditTask.execute(new Void[0]);
											}
										})
								.setNegativeButton("取消", null)
								.setCancelable(false).show();
					} else {
						message.setmType("10011");
						message.setAudit(isPass);
						mAuditTask = new AuditTask(message);
						mAuditTask.execute(new Void[0]);
					}
				}
			}
		}
	}

	/**
	 * Most recent audit task; a new click replaces it without cancelling the earlier one.
	 */
	public AuditTask mAuditTask;

	public class AuditTask extends AsyncTask<Void, Object, Result> {
		public ProgressDialog progressDialog;
		public Message message;

		public AuditTask(Message message) {
			this.message = message;
			// Built in the constructor, which runs on the main thread because the click handlers
			// create it.
			progressDialog = new ProgressDialog(MessageActivity.this);
			progressDialog.setMessage(getString(R.string.isRunning));
		}

		@Override
		public Result doInBackground(Void... params) {
			try {
				return ApiClient.auditApply(getApp(), message);
			} catch (Exception e) {
				e.printStackTrace();
				// onProgressUpdate sets failed on the main thread, where it runs before
				// onPostExecute since both are posted there in that order.
				publishProgress(e);
			}
			return null;
		}

		@Override
		public void onPreExecute() {
			progressDialog.show();
		}

		/**
		 * Once set, onPostExecute skips the result and only dismisses the dialog.
		 */
		public boolean failed;

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0) {
				if (values[0] instanceof Exception) {
					failed = true;
					Toast.makeText(MessageActivity.this, R.string.net_error, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		@Override
		public void onPostExecute(Result result) {
			if (!failed) {
				try {
					// Code 13007 marks the message as actioned and redraws, which hides its audit
					// buttons. Other codes show the server's message. A null result without an
					// exception lands in the catch and shows the network-error toast.
					if (result.getCode().equals("13007")) {
						message.action();
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(MessageActivity.this,
								result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(MessageActivity.this, R.string.net_error, Toast.LENGTH_SHORT)
							.show();
				}
			}
			// Dismissed on every path so the dialog never outlives the task.
			progressDialog.dismiss();
		}
	}

	/**
	 * Also called with null from the back key. It opens Main first when the screen came from a
	 * push, and cancels pending loads before finishing.
	 */
	public void back(View v) {
		if (from != null && from.equals("push")) {
			Intent intent = new Intent(this, Main.class);
			startActivity(intent);
		}

		if (mGetNewDataTask != null) {
			mGetNewDataTask.cancel(true);
		}
		if (getMoreDataTask != null) {
			getMoreDataTask.cancel(true);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so it always goes through back() rather than the default
		// finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		try {
			Intent intent = getIntent();
			// Any failure reading the intent leaves from null, so back() behaves as a normal exit.
			from = intent.getStringExtra("from");
		} catch (Exception e) {
			e.printStackTrace();
			from = null;
		}

		mPlvMessage = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_message);
		tvEmpty = findViewById(R.id.tv_empty);

		// 监听滚动实现上拉刷新
		pullUpfooterView = LayoutInflater.from(this).inflate(
				R.layout.xlistview_footer, null);
		finish_load = pullUpfooterView
				.findViewById(R.id.finish_load);
		upLoading = pullUpfooterView
				.findViewById(R.id.xlistview_footer_content);

		// 设置下拉刷新
		mPlvMessage.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView = mPlvMessage.getRefreshableView();
		// The footer is added as non-selectable and then hidden until a scroll reaches the end or
		// paging ends.
		listView.addFooterView(pullUpfooterView, null, false);
		pullUpfooterView.setVisibility(View.GONE);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView lv, int state) {
				// Loads the next page only when scrolling has stopped on the last row and
				// canLoadMore is set. A task that is still running is never started a second time.
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lv.getLastVisiblePosition() == lv.getCount() - 1
						&& canLoadMore) {

					// 当滚动到最后一行且最后一行能够完全显示的时候，加载下一页
					pullUpfooterView.setVisibility(View.VISIBLE);
					finish_load.setVisibility(View.GONE);
					upLoading.setVisibility(View.VISIBLE);
					// A new instance is needed for each load, because an AsyncTask that has
					// finished cannot be executed again.
					if (getMoreDataTask == null) {
						getMoreDataTask = new GetMoreDataTask();
						getMoreDataTask
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);

					} else if (getMoreDataTask.getStatus() != AsyncTask.Status.RUNNING) {

						getMoreDataTask = new GetMoreDataTask();
						getMoreDataTask
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// Adapter and refresh listener are attached before onResume's first getData call writes to
		// them.
		mMessages = getApp().getMessages();
		mAdapter = new MessageAdapter(this, mMessages);
		mPlvMessage.setAdapter(mAdapter);
		mPlvMessage.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(false);
			}
		});
		// Unread counts are keyed by the current class id for teachers and by the current child id
		// for other users.
		RedUnReadInfo redUnReadInfo = null;
		if (getUserInfo().isTeacher()) {
			redUnReadInfo = Main.unReadInfoMap.get(getApp().getCurrentClass()
					.getId());
		} else {
			redUnReadInfo = Main.unReadInfoMap.get(getApp().getCurrentChild()
					.getId());
		}

		// Zeroes the system-message unread count in the shared map and broadcasts the tab-bar
		// action with the user type, but only when an entry exists for the key.
		if (redUnReadInfo != null) {
			redUnReadInfo.setSysMessageUnread(0);
			Intent intent = new Intent("mibaby.changetabbar.action");
			if (getUserInfo().isTeacher()) {
				intent.putExtra("userType", 1);// 0代表是家长,1代表是教师
			} else {
				intent.putExtra("userType", 0);// 0代表是家长,1代表是教师

			}
			sendBroadcast(intent);
		}

	}
}
