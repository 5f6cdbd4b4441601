/*
 * Shows one class notice and its comment thread. From this screen the user can reply, delete their
 * own comments, delete a notice they sent, confirm reading it, and switch a local alarm reminder
 * on or off. onCreate builds the views and calls refresh(), which runs GetNoticeTask; setView
 * renders the parsed notice held in mDetail into a list header and gives mDetail's comment list to
 * CommentsListAdapter. When the list is scrolled to the bottom, GetCommentTask fetches more
 * comment pages and appends them to that same list, with mPage and canLoadMore tracking the
 * paging. The reply, delete and read-confirm tasks run on the thread pool and end by reloading or
 * updating the header, while dataForResult collects the extras returned to the caller through
 * setResult.
 */
package com.elneto.mibaby.classcircle.notice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.greendao.query.QueryBuilder;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.chat.adapter.ExpressionAdapter;
import com.elneto.mibaby.chat.adapter.ExpressionAdapter2;
import com.elneto.mibaby.chat.adapter.ExpressionPagerAdapter;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.classcircle.notice.bean.Alarm;
import com.elneto.mibaby.classcircle.notice.bean.ClassNotice;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.activity.ShowImage2;
import com.elneto.mibaby.common.adapter.AudioAdapter;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.RedUnReadInfo;
import com.elneto.mibaby.dao.AlarmDao;
import com.elneto.mibaby.dao.DaoMaster;
import com.elneto.mibaby.dao.DaoSession;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.KeyboardUtils;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.views.ExpandGridView;
import com.elneto.mibaby.views.TextPage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * initView and initHeaderView bind the view fields. The tasks and adapters below read those
 * fields, so both setup methods must finish before refresh() delivers its first result.
 */
@SuppressLint("NewApi")
public class NoticeDetail extends BabyActivity {

	public PopupWindow popupWindow;
	public View headerView;
	public RelativeLayout feed_comments;
	/**
	 * indicator1 holds the page dots for the two normal-face pages and indicator2 the dots for the
	 * three sticker pages; onPageSelected keeps only one of the two visible.
	 */
	public RadioGroup indicator1, indicator2;
	/**
	 * getExpressionRes builds these names: reslist holds ee_1 to ee_35 and reslistA holds a_1 to
	 * a_21.
	 */
	public List<String> reslist, reslistA;
	public TextPage tvContent;
	public ImageView ivSenderImg;
	public PullToRefreshListView commentList;
	public TextView tvSenderName, tvTime, tvReplyCount,
			isRead, unRead,timeView;
	public View readNumView;
	public RelativeLayout rlContent, rlLoading,rlError,remindCheckBoxView;
	public ListView listView;
	public Button readBtn;
	public CheckBox remindBox;
	/**
	 * Set only for non-teachers. setView uses it to decide whether a child who is the creator sees
	 * the confirm button.
	 */
	public ChildInfo child;
	public AlarmDao dao;
	public ProgressDialog progressdialog;
	/**
	 * Remembers whether the last matching alarm row was disabled. The checkbox listener sets it to
	 * true before it branches.
	 */
	public boolean isDelete;
	/**
	 * GetNoticeTask reads from from the launching intent. The value "push" makes the notice
	 * request go out with an empty class id and makes back() start Main.
	 */
	public String noticeId, from;
	public View upLoading;
	/**
	 * True while more comments may exist. refresh() sets it, and an empty or failed page clears it,
	 * which stops the scroll listener from loading more.
	 */
	public boolean canLoadMore = false;
	/**
	 * Null until the first successful load. Item clicks, the read button and the tasks all
	 * dereference it, so they assume a notice has been shown.
	 */
	public ClassNotice mDetail;
	public RelativeLayout noticedetail_pop;
	public ImageView notice_option_pop, remindImg;
	public TextView remindText;
	public GridView gvImages, gvAudios;
	public CommentsListAdapter commentsListAdapter;
	/**
	 * The reply being composed. Tapping a comment or a name fills its target, the send button
	 * creates it empty if needed, and it is cleared once a send starts.
	 */
	public ClassNotice.NoticeComment mComment;
	public TextPage tvTitle;
	public View input, finish_load, pullUpfooterView;
	public EditText medInput;
	public InputMethodManager manager;
	public boolean isTeacher;
	/**
	 * Next comment page for GetCommentTask. resetPage sets it to 2 before every notice load, and
	 * it grows by one only after a non-empty page arrives.
	 */
	public int mPage = 2;
	public GetCommentTask mGetCommentTask;
	public GetNoticeTask mGetNoticeTask;
	public DeleteCommentTask mDeleteCommentTask;
	public DeleteNoticeTask deleteNoticeTask;
	public ReplyTask mReplyTask;
	public PostNoticeStatTask mPostNoticeStatTask;
	/**
	 * Collects extras such as isRead, id, remove and needRefresh. Each setResult call hands back
	 * the whole accumulated intent.
	 */
	public Intent dataForResult;
	// 表情相关
	public RadioButton[] tips;
	public ViewPager facePager;
	// 表情
	public ImageView face_child, face_normal, faceBtn;
	public LinearLayout ll_face_container;

	/**
	 * 显示内容
	 */
	private void showContent() {
		rlContent.setVisibility(View.VISIBLE);
		rlError.setVisibility(View.GONE);
		rlLoading.setVisibility(View.GONE);
	}

	/**
	 * 显示错误
	 */
	private void showError() {
		rlContent.setVisibility(View.GONE);
		rlLoading.setVisibility(View.GONE);
		rlError.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示loading
	 */
	private void showLoading() {
		rlContent.setVisibility(View.GONE);
		rlError.setVisibility(View.GONE);
		rlLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * Reloads the notice together with its first comments. showLoading picks between the
	 * full-screen loading view and only the pull-to-refresh indicator. It also re-enables paging
	 * so the next scroll to the bottom can fetch more.
	 */
	public void refresh(boolean showLoading) {
		canLoadMore = true;
		mGetNoticeTask = new GetNoticeTask(NoticeDetail.this, showLoading);
		mGetNoticeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				noticeId);
	}

	/**
	 * GetNoticeTask.onPreExecute calls this, so every reload restarts comment paging at page 2.
	 */
	private void resetPage() {
		mPage = 2;
	}


	/**
	 * Closes the keyboard and the emoji panel, empties the input and restores the generic reply
	 * hint. Both send paths call it right after starting a ReplyTask.
	 */
	public void hiddenSendView() {
		hideIME();
		input.setVisibility(View.VISIBLE);
		facePager.setVisibility(View.GONE);
		ll_face_container.setVisibility(View.GONE);
		medInput.setText("");
		medInput.setHint("回复信息");
	}

	/**
	 * Makes the view focusable in touch mode and focuses it before asking for the keyboard,
	 * because showSoftInput only acts on a focused view.
	 */
	public void ShowIME(View v) {
		// 获取焦点
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		manager.showSoftInput(v, 0);
	}

	/**
	 * Cancels every task that was created. AsyncTask skips onPostExecute for a cancelled task, so
	 * no callback updates this screen after finish(). The hardware back key also comes here
	 * through onKeyDown.
	 */
	public void back(View v) {
		// A notice opened from a push has no list behind it, so Main is started before this screen
		// finishes.
		if (from != null && from.equals("push")) {
			Intent i = new Intent(this, Main.class);
			startActivity(i);
		}
		if (mGetCommentTask != null) {
			mGetCommentTask.cancel(true);
		}
		if (mGetNoticeTask != null) {
			mGetNoticeTask.cancel(true);
		}
		if (mDeleteCommentTask != null) {
			mDeleteCommentTask.cancel(true);
		}
		if (deleteNoticeTask != null) {
			deleteNoticeTask.cancel(true);
		}
		if (mReplyTask != null) {
			mReplyTask.cancel(true);
		}
		if (mPostNoticeStatTask != null) {
			mPostNoticeStatTask.cancel(true);
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup failures, including Errors, are only printed. The activity stays open in whatever
		// state was reached, and the unread clearing below still runs.
		try {
			setContentView(R.layout.notice_details);

			manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			isTeacher = getUserInfo().isTeacher();
			if (!isTeacher) {
				child = getApp().getMyDefaultChild();
			}
			noticeId = getIntent().getStringExtra("noticeId");

			initView();
			initPopupWindow();
			dataForResult = new Intent();
			// dataForResult has to exist before refresh(), because GetNoticeTask.onPostExecute
			// writes to it.
			refresh(true);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

		// Looks up the unread counters under the current class id for teachers and the current
		// child id for parents. When an entry exists, it broadcasts the notice unread count,
		// zeroes it, and then asks the tab bar and the class-circle list to refresh.
		RedUnReadInfo info = null;
		//清除班级圈推送
		if(getUserInfo().isTeacher()){
			info = Main.unReadInfoMap
					.get(getApp().getCurrentClass().getId());
		}else{
			info = Main.unReadInfoMap
					.get(getApp().getCurrentChild().getId());
		}
		if(info != null){
			Intent intent = null;
			if(getUserInfo().isTeacher()){
				intent = new Intent("mibaby.teachergetunread.action");
			}else{
				intent = new Intent("mibaby.childgetunread.action");
			}
			int type = 1;
			int readType = 2;
			intent.putExtra("type", type);
			intent.putExtra("readType", readType);
			// The count is read before setNoticeUnRead(0), so receivers get the number that is
			// being cleared.
			int readNum = info.getNoticeUnRead();
			intent.putExtra("readNum", readNum);
			sendBroadcast(intent);
			info.setNoticeUnRead(0);
			//修改底部tab状态
			Intent tab = new Intent("mibaby.changetabbar.action");
			if(getUserInfo().isTeacher()){
				tab.putExtra("userType", 1);
			}else{
				tab.putExtra("userType", 0);
			}
			sendBroadcast(tab);
			//刷新班级圈列表
			Intent refreshList= new Intent("mibaby.classcircle.action");
			sendBroadcast(refreshList);		
		}
	}

	private void initView() {
		rlContent = (RelativeLayout) findViewById(R.id.rlContent);
		rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
		rlError = (RelativeLayout) findViewById(R.id.rlError);
		ll_face_container = (LinearLayout) findViewById(R.id.ll_face_container);
		face_child = (ImageView) findViewById(R.id.face_child);
		face_normal = (ImageView) findViewById(R.id.face_normal);
		indicator1 = (RadioGroup) findViewById(R.id.indicator1);
		indicator2 = (RadioGroup) findViewById(R.id.indicator2);
		rlError.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh(true);
			}
		});
		initHeaderView();
	
		input = findViewById(R.id.ll_reply);
		medInput = (EditText) findViewById(R.id.reply_msg);
		medInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Only warns once the text reaches 100 characters; the text is not cut.
				if (s.length() >= 100) {
					Toast.makeText(NoticeDetail.this, "超过最大字数",
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		commentList = (PullToRefreshListView) findViewById(R.id.lvNotice_comments);
		
		// listView
		listView = commentList.getRefreshableView();
		// setOverScrollMode exists from API level 9, so the call is guarded by the version check.
		int currVersion = android.os.Build.VERSION.SDK_INT;
		if (currVersion >= android.os.Build.VERSION_CODES.GINGERBREAD) {// 2.3（Api level 9）以上版本支持OverScrollMode
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		commentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullUpfooterView = LayoutInflater.from(NoticeDetail.this).inflate(
				R.layout.xlistview_footer, null);
		// finish_load是加载完毕的footview
		finish_load = pullUpfooterView.findViewById(R.id.finish_load);
		// upload_load是显示加载中的footview
		upLoading = pullUpfooterView
				.findViewById(R.id.xlistview_footer_content);
		// The footer is added as a non-selectable row and kept hidden until a page load starts. It
		// holds both the loading and the finished views.
		listView.addFooterView(pullUpfooterView, null, false);
		pullUpfooterView.setVisibility(View.GONE);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page when scrolling stops with the last row visible, which is the
				// footer, and paging is still allowed. getCount includes the header and footer
				// rows.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& canLoadMore) {
					pullUpfooterView.setVisibility(View.VISIBLE);
					finish_load.setVisibility(View.GONE);
					upLoading.setVisibility(View.VISIBLE);
					// A new GetCommentTask starts only if none exists or the previous one is no
					// longer RUNNING. This keeps one page request in flight, so mPage is never
					// requested twice at once.
					if (mGetCommentTask == null) {
						mGetCommentTask = new GetCommentTask();
						mGetCommentTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						if (mGetCommentTask.getStatus() != AsyncTask.Status.RUNNING) {
							mGetCommentTask = new GetCommentTask();
							mGetCommentTask.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// headerView is added here, before setView sets an adapter, because older ListView
		// versions only accept header views added before setAdapter.
		commentList.getRefreshableView().addHeaderView(headerView);
		commentList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down reloads the notice without the full-screen loading view.
						refresh(false);
					}
				});
		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Two list rows come before the first comment, one of them headerView, so position
				// 2 maps to comment 0. Anything outside the comment range is ignored.
				int commentPosition = position - 2;
				if (commentPosition < 0
						|| commentPosition >= mDetail.getComments().size())
					return;
				ClassNotice.NoticeComment comment = (ClassNotice.NoticeComment) mDetail
						.getComments().get(commentPosition);
				medInput.setHint("回复" + comment.getSenderName());
				// A fresh draft aimed at the tapped comment's sender. showInput then fills in the
				// current user as sender.
				mComment = new ClassNotice.NoticeComment();
				mComment.setTarget(comment.getSender());
				mComment.setTargetName(comment.getSenderName());
				mComment.setNotice(comment.getNotice());
				showInput(mComment);
			}
				});
		commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the same minus-two offset. The delete dialog is offered only when the
				// comment's sender name equals the current user's name. Returning true consumes
				// the long press, so no item click follows it.
				final int commentPosition = position - 2;
				try {
					if (commentPosition >= 0
							&& commentPosition < mDetail.getComments().size()) {
						final ClassNotice.NoticeComment comment = (ClassNotice.NoticeComment) mDetail
								.getComments().get(commentPosition);
						if (comment.getSenderName().equals(
								((MibabyApplication) getApp()).getUserInfo()
										.getName())) {
							new android.app.AlertDialog.Builder(
									NoticeDetail.this)
									.setMessage("确认删除此条回复吗?")
									.setPositiveButton(
											"删除",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													mDeleteCommentTask = new DeleteCommentTask(
															NoticeDetail.this,
															comment, true);
													mDeleteCommentTask
															.executeOnExecutor(
																	AsyncTask.THREAD_POOL_EXECUTOR);
												}
											}).setNegativeButton("取消", null)
									.show();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return true;

			}

		});

		// Builds 35 face names and 21 sticker names. The pager below splits them into pages of 27
		// and 8 faces, then 8, 8 and 5 stickers.
		reslist = getExpressionRes("ee", 35);
		reslistA = getExpressionRes("a", 21);
		List<View> views = new ArrayList<View>();
		// The five pager pages in order. Pages 0 and 1 are faces that each end with a delete key,
		// and pages 2 to 4 are labelled stickers.
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		View gv3 = getGridChildView2(1);
		View gv4 = getGridChildView2(2);
		View gv5 = getGridChildView2(3);
		views.add(gv1);
		views.add(gv2);
		views.add(gv3);
		views.add(gv4);
		views.add(gv5);

		facePager = ((ViewPager) findViewById(R.id.viewPager));

		facePager.setAdapter(new ExpressionPagerAdapter(views));

		facePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Pages 0 and 1 belong to the face tab and pages 2 to 4 to the sticker tab. The
				// dot to check uses the ids 0..n-1 that setUI assigned, so page 3 checks id 1 in
				// indicator2.
				if (position <= 1) {
					chooseFace(1);
					indicator1.setVisibility(View.VISIBLE);
					indicator2.setVisibility(View.GONE);
					indicator1.check(position);
				} else {
					chooseFace(2);
					indicator1.setVisibility(View.GONE);
					indicator2.setVisibility(View.VISIBLE);
					indicator2.check(position - 2);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
		// 初始化默认选中
		chooseFace(1);
		setUI(1);
		indicator1.check(0);
		setUI(2);
		indicator1.setVisibility(View.VISIBLE);
		indicator2.setVisibility(View.GONE);

		face_normal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseFace(1);
				facePager.setCurrentItem(0);
			}
		});

		face_child.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseFace(2);
				// Jumps to page 2, the first sticker page.
				facePager.setCurrentItem(2);
			}
		});

		faceBtn = (ImageView) findViewById(R.id.smile_face);
		faceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the panel hides the keyboard and turns the button into a keyboard icon.
				// Closing it restores the smile icon but does not bring the keyboard back; that
				// happens when the input is touched.
				if (facePager.getVisibility() == View.GONE) {
					facePager.setVisibility(View.VISIBLE);
					ll_face_container.setVisibility(View.VISIBLE);
					hideIME();
					faceBtn.setImageResource(R.drawable.chatting_setmode_keyboard_btn_normal);
				} else {
					facePager.setVisibility(View.GONE);
					ll_face_container.setVisibility(View.GONE);
					faceBtn.setImageResource(R.drawable.reply_smile);
				}
			}
		});
		medInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On touch-up the emoji panel closes and the keyboard opens. Returning false lets
				// the EditText still handle the touch, for example to place the cursor.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					facePager.setVisibility(View.GONE);
					ll_face_container.setVisibility(View.GONE);
					faceBtn.setImageResource(R.drawable.reply_smile);
					ShowIME(medInput);
					v.performClick();
				}
				return false;
			}
		});
		Button btn_send_comment = (Button) findViewById(R.id.btn_send_comment);
		btn_send_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = medInput.getText().toString();
				// mComment is null when no comment or name was tapped. The reply is then sent
				// without a target, and showInput was never called to set a sender.
				if (mComment == null) {
					mComment = new ClassNotice.NoticeComment();
				}
				if (StringUtils.isEmpty(text)) {
					Toast.makeText(NoticeDetail.this, R.string.comment_null,
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (!StringUtils.isEmpty(text)) {
					mReplyTask = new ReplyTask(NoticeDetail.this);
					mComment.setContent(text);
					// The whole input text, emoji included, becomes the content, and the reply is
					// attached to the loaded notice.
					mComment.setNotice(mDetail);
					mReplyTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, mComment);
				}
				// The draft is cleared right after the task starts. The task keeps its own
				// reference through its execute parameter.
				hiddenSendView();
				mComment = null;

			}
		});

		noticedetail_pop = (RelativeLayout) findViewById(R.id.noticedetail_pop); // 删除弹框
		notice_option_pop = (ImageView) findViewById(R.id.notice_option_pop);

		// Shows the delete menu under the option icon, offset by -10 and 20 pixels. A tap while it
		// is showing does nothing.
		noticedetail_pop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (popupWindow.isShowing()) {
				} else {
					popupWindow.showAsDropDown(notice_option_pop, -10, 20);
				}
			}
		});
	}

	/** 初始化顶部滚动条 **/
	private void setUI(int tab) {
		if (tips != null) {
			tips = null;
		}
		if (tab == 1) {
			tips = new RadioButton[2];
		} else if (tab == 2) {
			tips = new RadioButton[3];
		}
		// 配置小圆点LayoutParams,设置外边距
		LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		margin.setMargins(5, 0, 0, 0);
		for (int i = 0; i < tips.length; i++) {
			RadioButton radioBtn = new RadioButton(this);
			radioBtn.setLayoutParams(margin);
			radioBtn.setClickable(false);
			radioBtn.setId(i);
			tips[i] = radioBtn;
			tips[i].setButtonDrawable(R.drawable.expression_radiobutton_background);
			if (tab == 1) {
				indicator1.addView(radioBtn);
			} else if (tab == 2) {
				indicator2.addView(radioBtn);
			}

		}
	}

	/**
	 * 初始化表情资源 数量不同
	 */
	private List<String> getExpressionRes(String filename_, int numbers) {
		List<String> files1 = new ArrayList<String>();
		for (int i = 1; i <= numbers; i++) {
			files1.add(filename_ + "_" + i);
		}
		return files1;
	}

	/**
	 * Display labels for the 21 stickers, paired by index with reslistA, so a_1 gets the first
	 * label. getGridChildView2 slices both lists with the same bounds to keep the pairs together.
	 */
	public String[] expressionNames = { "你好", "坏笑", "害羞", "哦耶", "好开心",
			"好喜欢", "哇哦", "亲亲", "没看到", "哼", "尴尬", "抠鼻", "酱紫", "酷", "伤心", "咆哮",
			"好棒", "吓", "生气", "悲哀", "该吃药了" };

	/**
	 * Page 1 takes faces 0 to 26 (27 items) and page 2 the remaining 8. Each page gets a
	 * delete_expression cell at the end.
	 */
	private View getGridChildView(int i) {

		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 27);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(reslist.subList(27, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,
				1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// No face is appended once the text is over 95 characters, which leaves
						// room below the 100-character warning.
						if (medInput.getText().length() > 95) {
							Toast.makeText(NoticeDetail.this, "超过最大字数",
									Toast.LENGTH_SHORT).show();
						} else {
							// 这里直接添加到edittext
							medInput.append(SmileUtils.getSpannable2(
									NoticeDetail.this, filename));
						}
					} else {
						// Deletes backwards from the cursor. If the text before the cursor
						// contains "[" and the span from the last "[" to the cursor is a
						// SmileUtils key, the whole span is removed. For "ok[xy" where "[xy" is a
						// key, three characters go; if it is not a key, only the last character
						// goes.
						if (!TextUtils.isEmpty(medInput.getText())) {

							int selectionStart = medInput.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = medInput.getText().toString();
								String tempStr = body.substring(0,
										selectionStart);
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										medInput.getEditableText().delete(i,
												selectionStart);
									else
										medInput.getEditableText().delete(
												selectionStart - 1,
												selectionStart);
								} else {
									medInput.getEditableText().delete(
											selectionStart - 1, selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}

		});
		return view;
	}

	/**
	 * Sticker pages have no delete key. Tapping a sticker appends it and at once sends the whole
	 * input as a reply, through the same steps as the send button.
	 */
	private View getGridChildView2(int i) {
		View view = View.inflate(this, R.layout.expression_gridview2, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		List<String> stringArr = Arrays.asList(expressionNames);
		List<String> names = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslistA.subList(0, 8);
			list.addAll(list1);
			names.addAll(stringArr.subList(0, 8));
		} else if (i == 2) {
			list.addAll(reslistA.subList(8, 16));
			names.addAll(stringArr.subList(8, 16));
		} else if (i == 3) {
			list.addAll(reslistA.subList(16, 21));
			names.addAll(stringArr.subList(16, 21));
		}
		final ExpressionAdapter2 expressionAdapter = new ExpressionAdapter2(
				this, 1, list, names);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				medInput.append(SmileUtils.getSpannable2(NoticeDetail.this,
						filename));
				String text = medInput.getText().toString();
				if (mComment == null) {
					mComment = new ClassNotice.NoticeComment();
				}
				if (StringUtils.isEmpty(text)) {
					Toast.makeText(NoticeDetail.this, R.string.comment_null,
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (!StringUtils.isEmpty(text)) {
					mReplyTask = new ReplyTask(NoticeDetail.this);
					mComment.setContent(text);
					mComment.setNotice(mDetail);
					mReplyTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, mComment);
				}
				hiddenSendView();
				mComment = null;
			}
		});
		return view;
	}

	/**
	 * 导航菜单项
	 */
	private void chooseFace(int i) {
		if (i == 1) {
			face_normal
					.setImageResource(R.drawable.icon_expressinon_check);
			face_child
					.setImageResource(R.drawable.icon_expression_normal);
		} else if (i == 2) {
			face_normal
					.setImageResource(R.drawable.icon_expressinon_normal);
			face_child
					.setImageResource(R.drawable.icon_expression_check);
		}
	}

	/**
	 * Loads the notice for the id passed to execute and renders it on the UI thread. onPreExecute
	 * shows the loading view on request and restarts paging.
	 */
	public class GetNoticeTask extends
			AsyncTask<String, Object, com.elneto.mibaby.api.Result> {
		public boolean showLoading;

		public GetNoticeTask(Context context, boolean showLoading) {
			this.showLoading = showLoading;
		}

		@Override
		public com.elneto.mibaby.api.Result doInBackground(String... params) {
			com.elneto.mibaby.api.Result result = null;
			// params[0] is the noticeId that refresh passes in.
			String noticeId = params[0];
			try {
				from = getIntent().getStringExtra("from");
			} catch (Exception e) {
				e.printStackTrace();
				from = null;
			}
			try {
				// A push-opened notice is requested with an empty class id; otherwise the
				// application's current class id is sent.
				if (from != null && from.equals("push")) {
					return ApiClient.getNotice(((MibabyApplication) getApp()),
							noticeId, "", true, 1);
				} else {
					return ApiClient.getNotice(((MibabyApplication) getApp()),
							noticeId, ((MibabyApplication) getApp()).getClassId(),
							true, 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result re) {
			super.onPostExecute(re);
			// Only code 14000 with a non-null entity leads to parsing. Code 20005 and any other
			// result, including null, show the error view with different toasts.
			if (re != null && re.entity != null
					&& re.getCode().equals("14000")) {
				List<ClassNotice> classNotices = new ArrayList<ClassNotice>();
				try {
					if (re.entity instanceof JSONArray) {
						classNotices.addAll(ClassNotice.parse((JSONArray) re
								.entity));
						// Only the first parsed notice is used. It is marked read locally so
						// setView draws the read state.
						mDetail = classNotices.get(0);
						mDetail.setRead(true);
						if (mDetail.getReplyType() == ClassNotice.REPLY_TYPE_AUTO_CONF) {
							remindImg.setImageResource(R.drawable.notice_unimport_read);
						}
						// When needApply is 0 the caller is told at once that this notice is read;
						// confirmation notices wait for PostNoticeStatTask.
						if (mDetail.getNeedApply() == 0) {
							dataForResult.putExtra("isRead", true);
							dataForResult.putExtra("id", mDetail.getId());
							setResult(Activity.RESULT_OK, dataForResult);
						}
					}
					// The content is shown before setView runs. Any exception from parsing or
					// setView switches to the error view instead.
					showContent();
					setView();
				} catch (Exception e) {
					showError();
					e.printStackTrace();
				}
				commentList.onRefreshComplete();
			} else if (re != null && re.entity != null
					&& re.getCode().equals("20005")) {
				Toast.makeText(NoticeDetail.this, "没有获取到数据，该公告可能已被删除",
						Toast.LENGTH_SHORT).show();
				showError();
			} else {
				Toast.makeText(NoticeDetail.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
				showError();
			}
		}

		@Override
		public void onPreExecute() {
			if (showLoading) {
				showLoading();
			}
			resetPage();
		}

	}

	/**
	 * ShowImage2 receives the full image list and the index of the tapped image.
	 */
	private void startImagePagerActivity(int position,
			ArrayList<ImageInfo> images) {
		Intent intent = new Intent(this, ShowImage2.class);
		intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", images);
		intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
		startActivity(intent);
	}

	/**
	 * When nothing has focus, medInput is focused so there is a window token to hide the keyboard
	 * with.
	 */
	private void hideIME() {
		View v = getCurrentFocus();
		if (v == null) {
			v = medInput;
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			v.requestFocus();
		}
		manager.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 初始化弹框
	 */
	private void initPopupWindow() {
		View content = LayoutInflater.from(this).inflate(
				R.layout.notice_popup, null);
		popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);

		RelativeLayout delete  = (RelativeLayout) content.findViewById(R.id.delete);

		View.OnClickListener deli = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
				AlertDialog.Builder builder = new AlertDialog.Builder(NoticeDetail.this);
				builder.setMessage("确定删除此条公告吗?").setCancelable(false)
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {			               
					@Override
					public void onClick(DialogInterface dialog,int id) {
						progressdialog = new ProgressDialog(NoticeDetail.this);
						progressdialog.setMessage("正在删除...");
						progressdialog.show();
						deleteNoticeTask = new DeleteNoticeTask();
						deleteNoticeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {			               
					@Override
					public void onClick(DialogInterface dialog,
							int id) {
						dialog.dismiss();
					}
				});
				android.app.AlertDialog alert = builder.create();
				//显示对话框
				alert.show();				
				popupWindow.dismiss();
			}
		};

		delete.setOnClickListener(deli);
	}
	
	/**
	 * Inflates the notice header that sits above the comments and binds its views. Click handlers
	 * are wired here, but content is filled later by setView.
	 */
	private void initHeaderView(){
		headerView = View.inflate(this,
				R.layout.notice_details_headview, null);
		remindCheckBoxView = (RelativeLayout) headerView.findViewById(R.id.remindON);
		remindBox = (CheckBox) headerView.findViewById(R.id.remindBox);
		timeView = (TextView)headerView.findViewById(R.id.time);
		remindImg = (ImageView) headerView.findViewById(R.id.remindImg);
		remindText = (TextView) headerView.findViewById(R.id.remindText);
		readBtn = (Button) headerView.findViewById(R.id.btn_read);
		gvImages = (GridView) headerView.findViewById(R.id.gvImages);
		gvAudios = (GridView) headerView.findViewById(R.id.gvRadios);
		feed_comments = (RelativeLayout) headerView
				.findViewById(R.id.feed_comments1);
		tvReplyCount = (TextView) headerView.findViewById(R.id.tvReplyCount);
		readNumView = headerView.findViewById(R.id.readNumView);
		ivSenderImg = (ImageView) headerView.findViewById(R.id.people_photo);
		tvSenderName = (TextView) headerView.findViewById(R.id.sender);
		tvTime = (TextView) headerView.findViewById(R.id.publish_time);
		tvTitle = (TextPage) headerView.findViewById(R.id.tvTitles);
		tvContent = (TextPage) headerView.findViewById(R.id.note);
		isRead = (TextView) headerView.findViewById(R.id.read_txt);
		unRead = (TextView) headerView.findViewById(R.id.unread_txt);
		
		// Below Honeycomb, a long press on the title is consumed and does nothing. A long press on
		// the content shows the cursor and returns false so the default long-press handling still
		// runs.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			tvTitle.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
		}
		
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			tvContent.setOnLongClickListener(new View.OnLongClickListener() {
		
				@Override
				public boolean onLongClick(View v) {
					tvContent.setCursorVisible(true);
					return false;
				}
			});
		}

		readBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The task is created at click time, and its constructor reads mDetail's id.
				mPostNoticeStatTask = new PostNoticeStatTask();
				mPostNoticeStatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		
		readNumView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(NoticeDetail.this, NoticeStatisticsActivity.class);
				intent.putExtra("noticeId", mDetail.getId());
				startActivity(intent);
			}
		});
		

		gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				// The adapter holds the notice it was built with, so the viewer gets that notice's
				// images and the tapped position.
				ImagesGridAdapter adapter = (ImagesGridAdapter) ((GridView) parent)
						.getAdapter();
				ClassNotice detail = adapter.getDetail();
				startImagePagerActivity(position, detail.getImgs());
			}
		});

	
	}

	/**
	 * Renders mDetail into the header, the alarm controls and the comment list. It runs after
	 * every successful load, so each call replaces the adapters.
	 */
	private void setView() {
		if (mDetail == null)
			return;
		// The reminder row is hidden for teachers and for notices with no alarm time or with one
		// already past.
		if ((getUserInfo() != null && getUserInfo().isTeacher())
				|| mDetail.getAlarmTime() == null || mDetail.getAlarmTime().before((new Date()))) {
			remindCheckBoxView.setVisibility(View.GONE);
		} else {
			// Example: an alarm time of 9:05 shows as yyyy-MM-dd 09:05. The same string is stored
			// when a new alarm row is inserted.
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(mDetail.getAlarmTime());
			timeView.setText(time);
			remindCheckBoxView.setVisibility(View.VISIBLE);
			// Opens the local alarm-db through the generated DevOpenHelper, and the finally block
			// closes it. The checkbox listener reopens it for every change.
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(NoticeDetail.this, "alarm-db" , null); 
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				DaoMaster daoMaster = new DaoMaster(db);
				DaoSession daoSession = daoMaster.newSession();
				dao = daoSession.getAlarmDao();
				
				QueryBuilder<Alarm> queryBuilder = dao.queryBuilder();
				// Matches alarm rows keyed either by the notice id with _1 appended or by the bare
				// id.
				queryBuilder.whereOr(AlarmDao.Properties.NoticeId.eq(mDetail.getId()+"_1"), AlarmDao.Properties.NoticeId.eq(mDetail.getId()));
				List<Alarm> alarms = queryBuilder.list();
				// When several rows match, the last one in the list decides the checkbox and
				// isDelete.
				for(Alarm alarm: alarms){
					if(alarm.getNeedAlarm()){
						remindBox.setChecked(true);
						isDelete = false;
					}else {
						remindBox.setChecked(false);
						isDelete = true;
					}
				}
				// With no stored alarm, the reminder starts switched on and a row is inserted
				// under the intent's noticeId plus _1, using the formatted time and the title.
				if(alarms.size() == 0){
					remindBox.setChecked(true);
					isDelete = false;
					Alarm alarm = new Alarm();
					alarm.setTime(time);
					alarm.setNoticeId(noticeId+"_1");
					alarm.setNoticeTitle(mDetail.getTitle());
					alarm.setNeedAlarm(true);
					dao.insert(alarm);
				}
			} catch (Error e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}  finally {
				if(db != null){
					db.close();
				}
			} 
			// isDelete is set to true first, so unchecking disables every matching row and
			// checking enables every matching row. Rows are updated but never deleted here.
			remindBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isDelete = true;
					DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(NoticeDetail.this, "alarm-db" , null); 
					SQLiteDatabase db = helper.getWritableDatabase();
					try {
						DaoMaster daoMaster = new DaoMaster(db);
						DaoSession daoSession = daoMaster.newSession();
						dao = daoSession.getAlarmDao();
						QueryBuilder<Alarm> queryBuilder = dao.queryBuilder();
						queryBuilder.whereOr(AlarmDao.Properties.NoticeId.eq(mDetail.getId()+"_1"), AlarmDao.Properties.NoticeId.eq(mDetail.getId()));
						List<Alarm> alarms = queryBuilder.list();
						if(!isChecked){
							for(Alarm alarm: alarms){
								alarm.setNeedAlarm(false);
								dao.update(alarm);
							}
						}else if (isDelete) {
							for(Alarm alarm: alarms){
								alarm.setNeedAlarm(true);
								dao.update(alarm);
							}
						}
					} catch (Error e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if(db != null){
							db.close();
						}
					}
				}
			});
		}
		
		// needApply 1 shows the read button and the status text. The teacher and reply-type
		// branches below can hide them again.
		if(mDetail.getNeedApply() == 1){
			readBtn.setVisibility(View.VISIBLE);
			remindText.setVisibility(View.VISIBLE);
		}

		// Teachers see read and unread counts only for notices of type REPLY_TYPE_NEED_CONF, and
		// tapping the counts opens NoticeStatisticsActivity.
		if (getUserInfo().isTeacher() && mDetail.getReplyType() == ClassNotice.REPLY_TYPE_NEED_CONF) {
			readNumView.setVisibility(View.VISIBLE);
			isRead.setText(mDetail.getNumRead() + "");
			unRead.setText(mDetail.getNumUnread() + "");
		} else {
			readNumView.setVisibility(View.GONE);
		}

		if (getUserInfo().isTeacher()) { // 如果是老师
			remindCheckBoxView.setVisibility(View.GONE);
			readBtn.setVisibility(View.GONE);
			remindImg.setVisibility(View.INVISIBLE);
			remindText.setVisibility(View.INVISIBLE);
		} else {
			remindImg.setVisibility(View.VISIBLE);
			switch (mDetail.getReplyType()) {
			case ClassNotice.REPLY_TYPE_UN_NEED_CONF:
				break;
			case ClassNotice.REPLY_TYPE_AUTO_CONF:
				readBtn.setVisibility(View.GONE);
				if (mDetail.isRead()) {
					remindImg.setImageResource(R.drawable.notice_unimport_read);
				} else {
					remindImg
							.setImageResource(R.drawable.notice_unimport_unread);
				}
				break;
			case ClassNotice.REPLY_TYPE_NEED_CONF:
				// The confirm button appears for this type only when the default child's isCreator
				// is "1".
				if (child != null && child.getIsCreator().equals("1")) {
					readBtn.setVisibility(View.VISIBLE);
					remindText.setVisibility(View.VISIBLE);
				}
				if (mDetail.needApply()) {
					remindImg.setImageResource(R.drawable.notice_import_unread);
					remindText.setText("未确认");
					remindText.setTextColor(getResources().getColor(R.color.red));
					readBtn.setText("确认已读");
					readBtn.setEnabled(true);
				} else {
					remindImg.setImageResource(R.drawable.notice_import_read);
					remindText.setText("已确认");
					remindText.setTextColor(getResources().getColor(R.color.top_bar_normal_bg));
					readBtn.setText("已读");
					readBtn.setEnabled(false);
				}
				break;
			}
			// Runs after the switch, so an un-needed-confirmation notice never shows the read
			// button, even when needApply was 1.
			if (mDetail.getReplyType() == ClassNotice.REPLY_TYPE_UN_NEED_CONF) {
				readBtn.setVisibility(View.GONE);
			}
		}
		ArrayList<ClassNotice.NoticeComment> comments;
		// With no comments, the adapter gets one blank comment and state "no". That makes the list
		// hold a single row, which CommentsListAdapter draws invisible.
		if(mDetail.getComments().size() == 0){
			comments = new ArrayList<ClassNotice.NoticeComment>();
			ClassNotice.NoticeComment blank = new ClassNotice.NoticeComment();
			blank.setSenderName("");
			blank.setSender("");
			blank.setId("");
			blank.setContent("");
			blank.setTime(new Date());
			comments.add(blank);
			commentsListAdapter = new CommentsListAdapter(
					NoticeDetail.this, comments,"no");
		}else{
			commentsListAdapter = new CommentsListAdapter(
					NoticeDetail.this, mDetail.getComments(),null);
		}
		commentList.setAdapter(commentsListAdapter);
		// A reply count of zero hides the reply-count strip. The list stays visible because it
		// carries the notice header.
		if (mDetail.getReplyCount() == 0) {
			commentList.setVisibility(View.VISIBLE);
			feed_comments.setVisibility(View.INVISIBLE);
		} else {
			commentList.setVisibility(View.VISIBLE);
			feed_comments.setVisibility(View.VISIBLE);
			tvReplyCount.setText(String.valueOf(mDetail.getReplyCount()));
		}
		String childPortrait = mDetail.getPortrait().getUrl();
		ImageLoader.getInstance().displayImage(childPortrait, ivSenderImg,
				MibabyApplication.defaultUserOptions);
		tvSenderName.setText(mDetail.getSenderName());
		tvTime.setText(StringUtils.classNoticeTime(mDetail.getTime()));
		Spannable span = SmileUtils.getSmiledText2(this, mDetail.getContent());
		// 设置内容
		tvContent.setText(span, TextView.BufferType.SPANNABLE);

		Spannable span2 = SmileUtils.getSmiledText2(this, mDetail.getTitle());
		tvTitle.setText(span2, TextView.BufferType.SPANNABLE);
		// Column width depends on the image count: one image gets 240dp, two get 80dp, and any
		// other count gets 64dp.
		int defaultImageWidth = DisplayUtils.Dp2Px(this, 64);
		int imageCount = mDetail.getImgs().size();
		if (imageCount == 0){
			gvImages.setVisibility(View.GONE);
		}
		
		if (imageCount == 1)
			defaultImageWidth = DisplayUtils.Dp2Px(this, 240);
		if (imageCount == 2)
			defaultImageWidth = DisplayUtils.Dp2Px(this, 80);
		gvImages.setColumnWidth(defaultImageWidth);
		ImagesGridAdapter imagesGridAdapter = new ImagesGridAdapter(this, mDetail);
		gvImages.setAdapter(imagesGridAdapter);
		if (mDetail.getAudios().size() == 0){
			gvAudios.setVisibility(View.GONE);
		}
		AudioAdapter audiosGridAdapter = new AudioAdapter(this, mDetail.getAudios());
		gvAudios.setAdapter(audiosGridAdapter);
		// The delete option is shown only when the current user sent the notice.
		if(getUserInfo().getUserId().equals(mDetail.getSender())){
			noticedetail_pop.setVisibility(View.VISIBLE);
		}else{
			noticedetail_pop.setVisibility(View.GONE);
		}
	}

	/**
	 * Grid of notice image thumbnails. Taps on it are handled by the gvImages listener in
	 * initHeaderView, which reads the notice back through getDetail.
	 */
	public class ImagesGridAdapter extends BaseAdapter {
		public ClassNotice mDetail;
		public Context mContext;
		public ArrayList<ImageInfo> mImages;
		public final int ITEM_TYPE_ONE_ITEM = 0;
		public final int ITEM_TYPE_ITEM = 1;

		public ImagesGridAdapter(Context context, ClassNotice detail) {
			this.mContext = context;
			this.mImages = detail.getImgs();
			this.mDetail = detail;
		}

		@Override
		public int getCount() {
			return mImages.size();
		}

		public ClassNotice getDetail() {
			return mDetail;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Exactly one image uses the single-image layout; any other count uses the grid item
		 * layout for every cell.
		 */
		@Override
		public int getItemViewType(int position) {
			if (mImages.size() == 1) {
				return ITEM_TYPE_ONE_ITEM;
			} else {
				return ITEM_TYPE_ITEM;
			}
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				if (getItemViewType(position) == ITEM_TYPE_ONE_ITEM) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.list_item_grow_grid_one_item_img, null);
				} else {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.list_item_grow_grid_item_img, null);
				}
				holder = new Holder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			String thumbUrl = mImages.get(position).getThumbUrl();
			if (thumbUrl == null)
				return convertView;
			// The holder remembers the URL last loaded into its image view, so a recycled cell
			// showing the same thumbnail skips a new load.
			if (!thumbUrl.equals(holder.thumbUrl)) {
				ImageLoader.getInstance().displayImage(thumbUrl,
						holder.imageView, MibabyApplication.defaultOptions);
				holder.thumbUrl = thumbUrl;
			}
			return convertView;
		}

		/**
		 * Switches both the notice and its image list together; setImages changes only the list.
		 */
		public void setDetail(ClassNotice detail) {
			this.mDetail = detail;
			mImages = detail.getImgs();
		}

		public void setImages(ArrayList<ImageInfo> image) {
			this.mImages = image;
		}

		public class Holder {
			public ImageView imageView;
			public String thumbUrl;
		}

	}

	/**
	 * Renders comment rows. When comments exist, the list is mDetail's own comment list, so
	 * GetCommentTask's addAll followed by notifyDataSetChanged shows new pages without a new
	 * adapter.
	 */
	public class CommentsListAdapter extends BaseAdapter {

		public Context mContext;
		public ArrayList<ClassNotice.NoticeComment> comments;
		public String mState;

		public CommentsListAdapter(Context context,
				ArrayList<ClassNotice.NoticeComment> comments,String state) {
			this.mContext = context;
			this.comments = comments;
			this.mState = state;
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.notice_comment, null);
				TextView timeText = (TextView) convertView
						.findViewById(R.id.tvGrow_comment_time);
				TextView senderName = (TextView) convertView
						.findViewById(R.id.tvReply_sender);
				TextView targetName = (TextView) convertView
						.findViewById(R.id.tvReplyTarget);
				TextView contentText = (TextView) convertView
						.findViewById(R.id.tvGrow_comment_content);
				TextView tv_adress = (TextView)convertView.findViewById(R.id.tv_adress);
				ImageView reply_photo = (ImageView)convertView.findViewById(R.id.reply_photo);
				holder = new Holder();
				holder.contentText = contentText;
				holder.timeText = timeText;
				holder.addressText = tv_adress;
				holder.senderName =senderName;
				holder.targetName = targetName;
				holder.photoView = reply_photo;
				// Visibility is set only when a row is inflated, so the placeholder adapter's rows
				// stay invisible while normal rows are visible.
				if(mState != null){
					convertView.setVisibility(View.INVISIBLE);
				}else{
					convertView.setVisibility(View.VISIBLE);
				}
				// Both name views carry the holder, and getView updates holder.comment on every
				// bind, so a click acts on the comment currently shown in a recycled row.
				senderName.setTag(holder);
				senderName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Holder holder = (Holder) v.getTag();
						final ClassNotice.NoticeComment comment = holder.comment;
						// A tap on the sender name starts a reply to that sender.
						mComment = new ClassNotice.NoticeComment();
						mComment.setTarget(comment
								.getSender());
						mComment
								.setTargetName(comment.getSenderName());
						mComment.setNotice(mDetail);
						((NoticeDetail) mContext).showInput(mComment);
					}

				});
				targetName.setTag(holder);
				targetName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Holder holder = (Holder) v.getTag();
						final ClassNotice.NoticeComment comment = holder.comment;
						// A tap on the target name starts a reply to the person the comment was
						// addressed to.
						mComment = new ClassNotice.NoticeComment();
						mComment.setTarget(comment
								.getTarget());
						mComment
								.setTargetName(comment.getTargetName());
						mComment.setNotice(mDetail);
						((NoticeDetail) mContext).showInput(mComment);
					}

				});
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ClassNotice.NoticeComment comment = comments.get(position);
			holder.comment = comment;
			holder.senderName.setText(comment.getSenderName());
			holder.timeText.setText(StringUtils
					.friendly_time3(comment.getTime()));
			Spannable span = SmileUtils.getSmiledText2(mContext,
					comment.getContent());
			// 设置内容
			holder.contentText.setText(span, TextView.BufferType.SPANNABLE);
			
			// 回复某某，标示消失
			if (holder.comment.ignoreTarget()) {
				holder.targetName.setVisibility(View.INVISIBLE);
				holder.addressText.setVisibility(View.INVISIBLE);
			} else {
				holder.targetName.setVisibility(View.VISIBLE);
				holder.targetName.setText(comment.getTargetName());
				holder.addressText.setVisibility(View.VISIBLE);
			}
			ImageLoader.getInstance().displayImage(comment.getSenderPortrait(),holder.photoView, MibabyApplication.defaultUserOptions);
			return convertView;
		}

		public class Holder {
			public ClassNotice.NoticeComment comment;
			//头像照片
			public ImageView photoView;
			public TextView contentText, timeText, senderName, targetName,addressText;
		}
	}

	/**
	 * Deletes the loaded notice. On success it returns remove, id and needRefresh to the caller
	 * and closes the screen.
	 */
	public class DeleteNoticeTask extends
			AsyncTask<Integer, Object, com.elneto.mibaby.api.Result> {

		public boolean hasError;

		private DeleteNoticeTask() {
		}

		@Override
		public com.elneto.mibaby.api.Result doInBackground(Integer... params) {
			com.elneto.mibaby.api.Result result = null;
			try {
				result = ApiClient.delNotice(((MibabyApplication) getApp()),
						mDetail);
			} catch (Exception e) {
				// onProgressUpdate receives the exception, sets hasError and shows the error
				// toast. onPostExecute then returns at once.
				publishProgress(e);
				e.printStackTrace();
			}

			return result;
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result re) {
			if (hasError)
				return;
			progressdialog.dismiss();
			try {
				// Code 21002 ends the screen with the removal extras. The server message is shown
				// as a toast in either case.
				if ("21002".equals(re.getCode())) {
					dataForResult.putExtra("remove", true);
					dataForResult.putExtra("id",mDetail.getId());
					dataForResult.putExtra("needRefresh", true);
					setResult(Activity.RESULT_OK, dataForResult);
					NoticeDetail.this.finish();
				}
				Toast.makeText(NoticeDetail.this, re.getMessage(),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(NoticeDetail.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if ((values != null) && ((values.length > 0))
					&& (values[0] instanceof Exception)) {
				hasError = true;
				Toast.makeText(NoticeDetail.this, R.string.publish_error,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

	}

	/**
	 * Sends the read confirmation for the loaded notice and, on success, switches the header to
	 * the read state.
	 */
	public class PostNoticeStatTask extends
			AsyncTask<Void, Object, com.elneto.mibaby.api.Result> {

		public String noticeId;

		public PostNoticeStatTask() {
			// Runs on the UI thread when the button is clicked and takes the id from mDetail.
			this.noticeId = mDetail.getId();
		}

		@Override
		public com.elneto.mibaby.api.Result doInBackground(Void... params) {
			try {
				return ApiClient.postNoticeStat(((MibabyApplication) getApp()),
						noticeId, 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result re) {
			super.onPostExecute(re);
			try {
				// On code 14100 the caller is told the notice is read and the header is updated
				// per reply type. Any other result shows the server's message.
				if (re != null && re.getCode().equals("14100")) {
					dataForResult.putExtra("isRead", true);
					dataForResult.putExtra("id",mDetail.getId());
					setResult(Activity.RESULT_OK, dataForResult);
					switch (mDetail.getReplyType()) {
					case ClassNotice.REPLY_TYPE_UN_NEED_CONF:
						break;
					case ClassNotice.REPLY_TYPE_AUTO_CONF:
						remindImg
								.setImageResource(R.drawable.notice_unimport_read);
						break;
					case ClassNotice.REPLY_TYPE_NEED_CONF:
						remindText.setText("已确认");
						remindText.setTextColor(getResources().getColor(R.color.top_bar_normal_bg));
						remindImg.setImageResource(R.drawable.notice_import_read);
						readBtn.setText("已读");
						readBtn.setEnabled(false);
						break;
					}
				} else {
					Toast.makeText(NoticeDetail.this, re.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches comment page mPage for noticeId and appends it to the loaded notice.
	 */
	public class GetCommentTask extends
			AsyncTask<String, Object, com.elneto.mibaby.api.Result> {

		private GetCommentTask() {
		}

		@Override
		public com.elneto.mibaby.api.Result doInBackground(String... params) {
			com.elneto.mibaby.api.Result result = null;
			try {
				return ApiClient.noticeGetReply((MibabyApplication) getApp(),
						noticeId, mPage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result re) {
			// A null result or a non-array entity stops paging and shows the finished footer until
			// refresh() allows paging again.
			if (re == null || !(re.entity instanceof JSONArray) ) {
				canLoadMore = false;
				finish_load.setVisibility(View.VISIBLE);
				upLoading.setVisibility(View.GONE);
				pullUpfooterView.setVisibility(View.VISIBLE);
			} else {
				JSONArray arr = (JSONArray) re.entity;
				try {
					if (null != arr && arr.length() > 0) {
						// The page counter moves only after a non-empty page. The first scroll
						// asks for page 2, and after it succeeds mPage is 3.
						mPage += 1;
						ArrayList<ClassNotice.NoticeComment> comments = ClassNotice.NoticeComment.parse(arr);
						mDetail.getComments().addAll(comments);
						commentsListAdapter.notifyDataSetChanged();
						canLoadMore = true;
						finish_load.setVisibility(View.GONE);
						upLoading.setVisibility(View.VISIBLE);
						// The footer is hidden again so the next scroll to the bottom shows it
						// while loading.
						pullUpfooterView.setVisibility(View.GONE);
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
			commentList.onRefreshComplete();
			super.onPostExecute(re);
		}
	}

	/**
	 * Deletes one comment. When showProgress is true, a progress dialog covers the request.
	 */
	public class DeleteCommentTask extends
			AsyncTask<Integer, Object, com.elneto.mibaby.api.Result> {

		public Context context;
		public ProgressDialog progressDialog;
		public boolean showProgress;
		public ClassNotice.NoticeComment comment;

		public DeleteCommentTask(Context context,
				ClassNotice.NoticeComment comment, boolean showProgress) {
			this.context = context;
			this.comment = comment;
			this.showProgress = showProgress;
		}

		@Override
		public com.elneto.mibaby.api.Result doInBackground(Integer... params) {
			com.elneto.mibaby.api.Result result = null;
			try {
				// Passes the application context to the API call, not the activity.
				result = ApiClient.delNoticeComment(
						(MibabyApplication) context.getApplicationContext(),
						comment);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result re) {
			if (re != null && re.entity != null) {
				try {
					if ("21002".equals(re.getCode())) {

						// Removes the comment from the shared list the adapter shows, then reveals
						// or hides the reply-count strip depending on whether comments remain.
						mDetail.getComments().remove(comment);
						if(mDetail.getComments().size() == 0){
							commentList.setVisibility(View.VISIBLE);
							feed_comments.setVisibility(View.INVISIBLE);
						}else{
							commentList.setVisibility(View.VISIBLE);
							feed_comments.setVisibility(View.VISIBLE);
						}
						commentsListAdapter.notifyDataSetChanged();
					}

					Toast.makeText(context, re.getMessage(), Toast.LENGTH_SHORT)
							.show();
					// Reloads the whole notice after any response that has an entity, whether or
					// not the delete succeeded.
					refresh(true);
				} catch (Exception e) {
					Toast.makeText(context, R.string.net_error,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			// The progress dialog is dismissed on every path, including a null result.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onPreExecute() {
			if (showProgress) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(context
						.getString(R.string.isRunning));
				progressDialog.show();
			}
		}

	}

	/**
	 * Posts one reply, passed as the execute parameter, and reloads the notice when a result comes
	 * back.
	 */
	public class ReplyTask extends
			AsyncTask<ClassNotice.NoticeComment, Object, com.elneto.mibaby.api.Result> {

		public Context context;
		public boolean hasError;
		public ClassNotice.NoticeComment comment;

		public ReplyTask(Context context) {
			this.context = context;

		}

		@Override
		public com.elneto.mibaby.api.Result doInBackground(
				ClassNotice.NoticeComment... params) {
			try {
				comment = (ClassNotice.NoticeComment) params[0];
				return ApiClient.replyNotice(
						((MibabyApplication) getApp()), comment);
			} catch (Exception e) {
				e.printStackTrace();
				// onProgressUpdate records the failure in hasError and shows the error toast, and
				// onPostExecute then stops early.
				publishProgress(e);
			}
			return null;
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result re) {
			if (hasError)
				return;
			if (re != null) {
				KeyboardUtils.hideKeyboard(NoticeDetail.this);
				Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
				// Any non-null result counts as sent. The silent reload brings the new comment
				// into the list.
				refresh(false);
			}
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if ((values != null) && ((values.length > 0))
					&& (values[0] instanceof Exception)) {
				hasError = true;
				Toast.makeText(NoticeDetail.this, R.string.reply_grow_error,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	/**
	 * Prepares the input for a reply: tags the input view with the draft, fills in the current
	 * user as sender, and shows the target in the hint, or the word for publisher when there is
	 * none. toggleSoftInput then brings up the keyboard.
	 */
	public void showInput(ClassNotice.NoticeComment comment) {

		input.setTag(comment);
		input.setVisibility(View.VISIBLE);
		medInput.setText("");

		String targetName = comment.getTargetName();
		comment.setSender(getUserInfo().getUserId());
		comment.setSenderName(getUserInfo().getName());
		if (targetName == null) {
			targetName = "发布者";
		}

		medInput.setHint("回复" + targetName);
		medInput.setFocusable(true);
		medInput.requestFocus();
		manager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * Routes the back key through back(), so tasks are cancelled and push launches return to Main.
	 * Returning true stops the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Calls the static AudioAdapter.onPause whenever the screen stops.
	 */
	@Override
	public void onStop() {
		super.onStop();
		AudioAdapter.onPause();
	}
}
