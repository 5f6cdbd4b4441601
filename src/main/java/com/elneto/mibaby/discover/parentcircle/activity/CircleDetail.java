/*
 * Shows one circle post, fetched by the pz_id extra, as a header above a pull-to-refresh list of
 * replies, with a composer for text and two emoji panels. Every network call is an AsyncTask whose
 * results land on the UI thread in shared fields: mDetail, comments, mPage, canLoadMore and
 * dataForResult. GetDetailTask loads the post and the first replies, and GetCommentTask appends
 * further pages as the list hits bottom. Like, unlike, reply and delete tasks update the screen in
 * place and write extras into dataForResult for setResult. onCreate must call initHeaderView
 * before initView, and initView before initPopupWindow, because each uses views found by the one
 * before.
 */
package com.elneto.mibaby.discover.parentcircle.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.chat.adapter.ExpressionAdapter;
import com.elneto.mibaby.chat.adapter.ExpressionAdapter2;
import com.elneto.mibaby.chat.adapter.ExpressionPagerAdapter;
import com.elneto.mibaby.common.activity.ShowImage3;
import com.elneto.mibaby.common.bean.LikeInfo;
import com.elneto.mibaby.discover.parentcircle.bean.CircleModel;
import com.elneto.mibaby.discover.parentcircle.bean.CircleModel.CircleComment;
import com.elneto.mibaby.discover.parentcircle.bean.CircleModel.PzlistBean;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.KeyboardUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.views.CircularImage;
import com.elneto.mibaby.views.ExpandGridView;
import com.elneto.mibaby.views.GridViewEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleDetail extends BabyActivity implements OnClickListener {

	public View headerView, upLoading, finish_load;
	public ProgressDialog progressdialog;
	public RelativeLayout rlContent, rlLoading, rlError, rl_like;
	public PullToRefreshListView mLvReply;
	public TextView mSenderName, time, mNote, grow_tv_like_name, growview_location;
	public ImageView sender_img, img_only;
	public RelativeLayout container_publish;
	public LinearLayout gv_place, ll_like;
	public GridView mGvImage;
	/**
	 * pz_id comes from the launching intent and keys every post-level request. mUserId is compared
	 * with the post owner before the delete option acts.
	 */
	public String pz_id, mUserId, from;
	public InputMethodManager manager;
	public ReplysAdapter mReplyAdapter;
	public ImagesAdapter mImgAdapter;
	public LinearLayout vg_more;
	public TextView comment_count, textViewLike, likeCount;
	public ImageView vg_like, option_pop;
	public Button btnReply;
	public ImageView btnMore;
	/**
	 * One Intent gathers extras from every task that changes the post, and each task passes it to
	 * setResult again. Later keys overwrite earlier ones, so the caller receives the last value
	 * written for each key.
	 */
	public Intent dataForResult;
	public TextView vg_delete;
	public View mGrowPopup, comment_line;
	/**
	 * Set only by setView from mDetail.getReplyCount(), so it holds the count from the most recent
	 * completed detail load.
	 */
	public int replyCount;
	/**
	 * When this holds 2, initView focuses the reply box and opens the keyboard after a delay; any
	 * other value skips that.
	 */
	public int fromWhere;
	public RelativeLayout mPopupDelete, mPopupShare;
	public View pullUpfooterView, mPopupBelowLine, input;
	public ImageView face_normal, face_child;
	public PopupWindow popupWindow;
	public ViewPager expressionViewpager;
	public ImageView smile_face;
	/**
	 * Kept so refresh() can tell whether a detail load is still running before it starts another.
	 */
	public GetDetailTask mGetDetailTask;
	public GetCommentTask getCommentTask;
	public RadioGroup indicator1, indicator2;
	public RadioButton[] tips;
	public TextView childName;
	/**
	 * etInput and mEditTextContent are both looked up by R.id.reply_msg, so they are the same
	 * EditText. The emoji handlers and the send handler read and write one shared text.
	 */
	public EditText etInput, mEditTextContent;
	public ReplyTask mReplyTask;
	public LikeTask mLikeTask;
	public UnLikeTask mUnLikeTask;
	public List<LikeInfo> likeInfo;
	public List<String> reslist, reslistA;
	public GridViewEx likeUserGrid;
	/**
	 * Reply being composed. A tap on a reply row fills in its target, a send sets its content, and
	 * the field is then reset to null so the next reply starts without a target.
	 */
	public CircleComment mComment;
	public JZVideoPlayerStandard jcVideoView;
	public DeleteReplyTask mDeleteReplyTask;
	public ImageView mIvReply;
	public ListView listView;
	/**
	 * Starts as an empty bean so handlers that read it before the first load completes have an
	 * object to work with; GetDetailTask replaces it with the parsed post.
	 */
	public PzlistBean mDetail = new PzlistBean();
	/**
	 * Backing list for the first reply adapter. GetDetailTask clears and refills it, and
	 * GetCommentTask appends each new page to it.
	 */
	public List<CircleComment> comments = new ArrayList<CircleComment>();
	public CircleDetail() {
	}

	/**
	 * Holds 21 labels, one for each of the 21 "a_" expressions in reslistA; getGridChildView2
	 * slices both lists with the same bounds so label and icon stay paired.
	 */
	public String[] expressionNames = { "你好", "坏笑", "害羞", "哦耶", "好开心", "好喜欢", "哇哦",
			"亲亲", "没看到", "哼", "尴尬", "抠鼻", "酱紫", "酷", "伤心", "咆哮", "好棒", "吓", "生气",
			"悲哀", "该吃药了" };

	public DeleteTask mDeleteTask;
	/**
	 * True while more reply pages may exist. Detail loads and non-empty pages set it, and an empty
	 * or failed page clears it, which stops the bottom-of-list trigger from fetching.
	 */
	public boolean canLoadMore = false;
	/**
	 * Next reply page to request. It starts at 2 because the detail response already carries the
	 * first replies, and every full reload resets it to 2.
	 */
	public int mPage = 2;
	public ArrayList<String> imageList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_detail);
		Intent intent = getIntent();
		pz_id = intent.getStringExtra("pz_id");
		Loger.e("pz_id", pz_id);
		// initView registers a click listener on vg_like, which initHeaderView finds, so the
		// header must be inflated first. initPopupWindow in turn uses container_publish and
		// option_pop from initView.
		initHeaderView();
		initView();
		initPopupWindow();
		dataForResult = new Intent();
		mUserId = getUserInfo().getUserId();
		// The first load shows the loading layout because showLoading is true.
		refresh(true, true);

	}

	public void initHeaderView() {

		headerView = View.inflate(this, R.layout.view_circle_headview, null);
		sender_img = (ImageView) headerView.findViewById(R.id.sender_img);
		mSenderName = (TextView) headerView.findViewById(R.id.tvSenderName);
		time = (TextView) headerView.findViewById(R.id.time);
		mNote = (TextView) headerView.findViewById(R.id.tvNote);
		img_only = (ImageView) headerView.findViewById(R.id.img_only);
		mGvImage = (GridView) headerView.findViewById(R.id.gvGrowPhotos);

		gv_place = (LinearLayout) headerView.findViewById(R.id.gv_place);
		growview_location = (TextView) headerView.findViewById(R.id.growview_location);
		ll_like = (LinearLayout) headerView.findViewById(R.id.ll_like);
		grow_tv_like_name = (TextView) headerView.findViewById(R.id.grow_tv_like_name);
		vg_like = (ImageView) headerView.findViewById(R.id.vg_like);
		comment_line = headerView.findViewById(R.id.comment_line);
		comment_count = (TextView) headerView.findViewById(R.id.comment_count);
		likeUserGrid = (GridViewEx) headerView.findViewById(R.id.like_user_grid);

		jcVideoView = (JZVideoPlayerStandard) headerView.findViewById(R.id.jcVideoView);
		rl_like = (RelativeLayout) headerView.findViewById(R.id.rl_like);
		textViewLike = (TextView) headerView.findViewById(R.id.textViewLike);
		btnMore = (ImageView) headerView.findViewById(R.id.btnMore);
		btnMore.setVisibility(View.VISIBLE);
		// Opens the full list of likers for this post; setView and the like tasks show this button
		// only when there are five or more likes.
		btnMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CircleDetail.this, GrideActivity.class);
				intent.putExtra("pz_id", pz_id);
				startActivity(intent);
			}
		});
		likeCount = (TextView) headerView.findViewById(R.id.likeCount);
	}

	/**
	 * Starts a detail load only when none exists or the previous one has finished, so repeated
	 * calls while a load runs are ignored. canLoadMore is reopened at the same time.
	 */
	private void refresh(boolean showLoading, boolean fromOnCreate) {

		if (mGetDetailTask == null || mGetDetailTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			canLoadMore = true;
			mGetDetailTask = new GetDetailTask(pz_id, showLoading, fromOnCreate);
			mGetDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void initView() {
		progressdialog = new ProgressDialog(this);
		rlContent = (RelativeLayout) findViewById(R.id.rlContent);
		rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
		rlError = (RelativeLayout) findViewById(R.id.rlError);
		container_publish = (RelativeLayout) findViewById(R.id.container_publish);
		option_pop = (ImageView) findViewById(R.id.option_pop);
		face_child = (ImageView) findViewById(R.id.face_child);
		face_normal = (ImageView) findViewById(R.id.face_normal);
		indicator1 = (RadioGroup) findViewById(R.id.indicator1);
		indicator2 = (RadioGroup) findViewById(R.id.indicator2);
		input = findViewById(R.id.ll_reply);
		etInput = (EditText) findViewById(R.id.reply_msg);

		btnReply = (Button) findViewById(R.id.btn_send_comment);
		// vg_like belongs to headerView, which initHeaderView has already inflated, so this call
		// depends on that earlier step.
		vg_like.setOnClickListener(this);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		rlError.findViewById(R.id.btn_reload).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the error layout and reloads the post with the loading screen, then resets
				// paging so the next bottom fetch asks for page 2 again.
				rlError.setVisibility(View.GONE);
					refresh(true, true);
				mPage = 2;
			}
		});

		mLvReply = (PullToRefreshListView) findViewById(R.id.circle_comments);

		// The post header becomes a header row of the inner ListView, so reply rows sit after it;
		// the click handlers below depend on that offset.
		mLvReply.getRefreshableView().addHeaderView(headerView);

		if (fromWhere == 2) {
			etInput.setFocusable(true);
			etInput.setFocusableInTouchMode(true);
			etInput.requestFocus();
			final Timer timer = new Timer();

			// The keyboard request runs on a Timer thread about one second later, after the focus
			// request has had time to settle.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) etInput.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(etInput, 0);
				}
			}, 998);
		}

		pullUpfooterView = LayoutInflater.from(CircleDetail.this).inflate(R.layout.xlistview_footer, null);
		upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
		finish_load = pullUpfooterView.findViewById(R.id.finish_load);

		// Builds the page dots for both emoji groups: two for the system set and three for the
		// custom set.
		setUI(1);
		setUI(2);

		smile_face = (ImageView) this.findViewById(R.id.smile_face);
		this.smile_face.setOnClickListener(this);
		vg_more = (LinearLayout) findViewById(R.id.vg_more);

		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		mEditTextContent = (EditText) findViewById(R.id.reply_msg);
		// 初始化表情列表
		reslist = getExpressionRes("ee", 35);
		reslistA = getExpressionRes("a", 21);
		// 初始化表情viewpager
		List<View> views = new ArrayList<View>();

		// Adding pages in this order gives ViewPager indices 0 and 1 to the system set and 2 to 4
		// to the custom set. The page listener and the two tab buttons rely on these indices.
		View gridChildView = getGridChildView(1);
		View gridChildView2 = getGridChildView(2);
		View itemA = getGridChildView2(1);
		View itemB = getGridChildView2(2);
		View itemC = getGridChildView2(3);

		views.add(gridChildView);
		views.add(gridChildView2);
		views.add(itemA);
		views.add(itemB);
		views.add(itemC);

		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
		expressionViewpager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Maps the page index onto a dot in the right group. For example, page 3 is a
				// custom page, so indicator2 is shown and dot 1 (3 - 2) is checked, matching the
				// ids 0 to 2 that setUI gave those buttons.
				if (arg0 <= 1) { // 系统表情选中
					chooseFace(1);
					indicator1.setVisibility(View.VISIBLE);
					indicator2.setVisibility(View.GONE);
					indicator1.check(arg0);
				} else { // 自定义表情
					chooseFace(2);
					indicator1.setVisibility(View.GONE);
					indicator2.setVisibility(View.VISIBLE);
					indicator2.check(arg0 - 2);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Puts the panel in its starting state, with the system tab highlighted and the first dot
		// of indicator1 checked, because no page-change event fires for the first page.
		chooseFace(1);
		indicator1.check(0);
		indicator1.setVisibility(View.VISIBLE);
		indicator2.setVisibility(View.GONE);
		face_normal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseFace(1);
				expressionViewpager.setCurrentItem(0);
			}
		});
		face_child.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseFace(2);
				// Jumps to index 2, the first custom page; the page listener then switches the dot
				// group.
				expressionViewpager.setCurrentItem(2);
			}
		});

		mEditTextContent.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		mEditTextContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the text box closes the emoji panel and restores the smile icon, so the
				// keyboard and the panel do not show together.
				vg_more.setVisibility(View.GONE);
				smile_face.setVisibility(View.VISIBLE);
				smile_face.setImageResource(R.drawable.reply_smile);

			}
		});

		mEditTextContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Loger.e("输入框中输入的内容", SmileUtils.getSmiledText(CircleDetail.this, s).toString());
				// Only warns once the text passes 100 characters; input is not trimmed or blocked
				// here.
				if (s.length() > 100) {
					Toast.makeText(CircleDetail.this, "超过最大字数", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Ui载入内容
		mReplyAdapter = new ReplysAdapter(CircleDetail.this, comments, null);
		mLvReply.setAdapter(mReplyAdapter);
		listView = mLvReply.getRefreshableView();

		// 关闭越界滚动效果
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
		// Only pull-down refresh is enabled on the wrapper; loading more at the bottom comes from
		// the scroll listener below instead.
		mLvReply.setMode(Mode.PULL_FROM_START);
		// The footer is added only when exactly one footer is already present, and it starts
		// hidden until a page fetch begins.
		if (listView.getFooterViewsCount() == 1) {
			listView.addFooterView(pullUpfooterView, null, false);
			pullUpfooterView.setVisibility(View.GONE);
		}
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// canLoadMore tells whether more pages may exist. A detail load or a
				// non-empty page sets it to true; an empty page or a failed request sets it to
				// false. While it is false, reaching the bottom fetches nothing.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					Loger.e("是否可以加载更多", canLoadMore + "");
					if (canLoadMore == true) {
						pullUpfooterView.setVisibility(View.VISIBLE);
						finish_load.setVisibility(View.GONE);
						upLoading.setVisibility(View.VISIBLE);
							getCommentTask = new GetCommentTask();
							getCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});

		mLvReply.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first two list positions are treated as non-reply rows, so position 2 maps
				// to comment index 0. Tapping a reply sets it as the target of the next reply and
				// opens the keyboard.
				if (position < 2)
					return;
				CircleComment comment = (CircleComment) mDetail.getComments().get(position - 2);
				mEditTextContent.setHint("回复" + comment.getSenderName());
				mComment = new CircleComment();
				mComment.setTarget(comment.getSender());
				mComment.setTargetName(comment.getSenderName());
				mComment.setReplyId(comment.getReplyId());
				setInputView();
			}
		});

		mLvReply.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < 2)
					return false;
				final CircleComment comment = (CircleComment) mDetail.getComments().get(position - 2);
				// Only the current user's own replies offer deletion; for others the long press is
				// still consumed because the method returns true.
				if (comment.getSender().equals(getApp().getUserInfo().getUserId())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(CircleDetail.this);
					builder.setMessage("确定要删除吗?").setCancelable(false)
							.setPositiveButton("删除", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									progressdialog.setMessage("正在删除回复...");
									progressdialog.show();

									mDeleteReplyTask = new DeleteReplyTask(comment);
									mDeleteReplyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
				return true;
			}
		});

		mLvReply.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> arg0) {
				// Pull-down reload starts a detail task directly, without the running-task check
				// that refresh() applies, and resets paging to page 2.
				canLoadMore = true;
				mGetDetailTask = new GetDetailTask(pz_id, false, false);
				mGetDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				mPage = 2;
			}

		});

		// Sends only non-empty text, but always clears the input and drops mComment, so a reply
		// target chosen by tapping a row is forgotten after one send attempt.
		btnReply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vg_more.setVisibility(View.GONE);
				hideKeyboard();
				mReplyTask = new ReplyTask(CircleDetail.this, mDetail);
				if (mComment == null)
					mComment = new CircleComment();
				String msg = etInput.getText().toString();
				if (!"".equals(msg)) {
					progressdialog.setMessage("正在回复...");
					progressdialog.show();
					mComment.setContent(msg);
					// This task runs through execute(), while the other tasks in this screen use
					// the thread-pool executor.
					mReplyTask.execute(mComment);
				}
				hiddenSendView();
				mComment = null;
			}
		});

	}

	/**
	 * Rebuilds tips with two buttons for branch 1 or three for branch 2 and attaches each to the
	 * matching RadioGroup. Any other branch leaves tips null and the loop would fail.
	 */
	private void setUI(int branch) {
		if (this.tips != null) {
			tips = null;
		}
		if (branch == 1) {
			this.tips = new RadioButton[2];
		} else if (branch == 2) {
			this.tips = new RadioButton[3];
		}

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		layoutParams.setMargins(5, 0, 0, 0);

		for (int i = 0; i < tips.length; i++) {
			RadioButton rbTemp = new RadioButton(this);
			rbTemp.setLayoutParams(layoutParams);
			rbTemp.setClickable(false);
			// Button ids run from 0, so RadioGroup.check(index) can select a dot by its page
			// offset.
			rbTemp.setId(i);
			tips[i] = rbTemp;
			tips[i].setButtonDrawable(R.drawable.expression_radiobutton_background);
			if (branch == 1) {
				indicator1.addView(tips[i]);
			} else if (branch == 2) {
				indicator2.addView(tips[i]);
			}

		}
	}

	@SuppressLint("NewApi")
	private void initPopupWindow() {
		mGrowPopup = LayoutInflater.from(this).inflate(R.layout.view_grow_popup, null);
		View below_line0 = mGrowPopup.findViewById(R.id.below_line0);
		View edit = mGrowPopup.findViewById(R.id.edit);
		below_line0.setVisibility(View.GONE);
		edit.setVisibility(View.GONE);
		mPopupDelete = (RelativeLayout) mGrowPopup.findViewById(R.id.delete);
		mPopupDelete.setOnClickListener(this);
		mPopupShare = (RelativeLayout) mGrowPopup.findViewById(R.id.share);
		mPopupShare.setOnClickListener(this);
		mPopupBelowLine = mGrowPopup.findViewById(R.id.below_line);
		popupWindow = new PopupWindow(mGrowPopup, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		container_publish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check stops a second tap from showing the popup again while it is already
				// open.
				if (!popupWindow.isShowing()) {
					popupWindow.showAsDropDown(option_pop, -10, 10);
				}
			}
		});
	}

	/**
	 * Fills the header from mDetail and rebuilds the reply adapter. It runs only after
	 * GetDetailTask has parsed the post, because it reads the owner id, the like list, the
	 * comments and the images without null checks.
	 */
	private void setView() {
		// Owners see option_pop with only the delete entry; everyone else has option_pop hidden.
		if (mDetail.getUser_id().equals(getUserInfo().getUserId())) {
			mPopupDelete.setVisibility(View.VISIBLE);
			mPopupBelowLine.setVisibility(View.GONE);
			mPopupShare.setVisibility(View.GONE);
			option_pop.setVisibility(View.VISIBLE);
		} else {
			mPopupDelete.setVisibility(View.GONE);
			mPopupBelowLine.setVisibility(View.GONE);
			mPopupShare.setVisibility(View.GONE);
			option_pop.setVisibility(View.GONE);
		}
		mSenderName.setText(mDetail.getSend_name());
		time.setText(StringUtils.friendlyTime(new Date(mDetail.getPublic_time())));

		ImageLoader.getInstance().displayImage(mDetail.getUser_portrait(), sender_img, MibabyApplication.defaultUserOptions);
		Spannable span = SmileUtils.getSmiledText(this, mDetail.getTitle());
		mNote.setText(span, BufferType.SPANNABLE);

		if (mDetail.getIs_video() == 1) {
			jcVideoView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(mDetail.getVideoImg(), jcVideoView.thumbImageView, MibabyApplication.defaultVideoOptions);
			String url = mDetail.getVideoPath() == null ? "null" : mDetail.getVideoPath();
			Loger.e("videoURL", url);
		}

		if (mDetail.getPosition() != null && !mDetail.getPosition().equals("")) {

			gv_place.setVisibility(View.VISIBLE);
			growview_location.setText(mDetail.getPosition());
		} else {
			gv_place.setVisibility(View.GONE);
		}
		try {
			if (mDetail.getIsZan() == 1) {
				vg_like.setImageResource(R.drawable.like_detail);
			} else {
				vg_like.setImageResource(R.drawable.like_no_detail);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The like count text changes only when the like list is non-empty, so an empty list
		// leaves whatever text was there.
		if (mDetail.getLikeInfo().size() > 0) {
			likeCount.setText(mDetail.getCount_like() + "");
		}
		if (mDetail.getLikeInfo().size() > 0) {
			rl_like.setVisibility(View.VISIBLE);
			// Both branches bind the same avatar grid; they differ only in the button to the full
			// liker list. Three likes hide it, while seven likes show five avatars, since
			// ChildAdapter stops at five, plus the button.
			if (mDetail.getLikeInfo().size() < 5) {
				headerView.findViewById(R.id.below_line).setVisibility(View.VISIBLE);

				ChildAdapter mChildAdapter = new ChildAdapter(mDetail.getLikeInfo(), CircleDetail.this);
				likeUserGrid.setAdapter(mChildAdapter);
				btnMore.setVisibility(View.GONE);
			} else {
				headerView.findViewById(R.id.below_line).setVisibility(View.VISIBLE);

				ChildAdapter mChildAdapter = new ChildAdapter(mDetail.getLikeInfo(), CircleDetail.this);
				likeUserGrid.setAdapter(mChildAdapter);
				btnMore.setVisibility(View.VISIBLE);
			}
		}

		// With no replies, the adapter gets a one-item list holding a blank comment and the "no"
		// tag, which makes ReplysAdapter hide that row, so the list shows no visible reply.
		if (mDetail.getComments().size() == 0) {
			List<CircleComment> cm = new ArrayList<CircleComment>();
			CircleComment tempComment = new CircleComment();
			tempComment.setSenderName("");
			tempComment.setSender("");
			tempComment.setReplyId("");
			tempComment.setContent("");
			Date date = new Date();
			tempComment.setTime(date);
			cm.add(tempComment);
			mReplyAdapter = new ReplysAdapter(CircleDetail.this, cm, "no");

		} else {
			mReplyAdapter = new ReplysAdapter(CircleDetail.this, mDetail.getComments(), null);
		}
		mLvReply.setAdapter(mReplyAdapter);
		replyCount = mDetail.getReplyCount();
		// Shows or hides the "N replies" line from the server count, not from the size of the
		// loaded list.
		if (replyCount > 0) {
			comment_line.setVisibility(View.VISIBLE);
			comment_count.setVisibility(View.VISIBLE);
			mLvReply.setVisibility(View.VISIBLE);
			comment_count.setText(replyCount + "条回复");
		} else {
			comment_line.setVisibility(View.GONE);
			comment_count.setVisibility(View.GONE);
		}
		int imgSize = mDetail.getImage().size();
		DisplayUtils.Dp2Px(CircleDetail.this, 100);
		// A single image is shown large, with the grid hidden, and opens the viewer at index 0.
		// For any other count the grid and ImagesAdapter handle display.
		if (imgSize == 1) {
			img_only.setVisibility(View.VISIBLE);
			mGvImage.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(mDetail.getImage().get(0), img_only, MibabyApplication.defaultOptions);
			img_only.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(CircleDetail.this, ShowImage3.class);
					intent1.putExtra("com.elneto.mibaby.IMAGE_POSITION", 0);
					intent1.putStringArrayListExtra("imglist", (ArrayList<String>) mDetail.getImage());
					intent1.putExtra("circle", true);
					startActivity(intent1);
				}
			});
		}

	}

	/**
	 * Needs mImgAdapter and mReplyAdapter to exist, so it runs only after the detail load has
	 * created both.
	 */
	private void setData() {
		mImgAdapter.notifyDataSetChanged();
		mReplyAdapter.notifyDataSetChanged();
		mReplyAdapter.notifyDataSetInvalidated();
	}

	public void showInputIME() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown, so
		// calling this while it is open closes it.
		inputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);

	}

	private void setInputView() {
		etInput.setFocusable(true);
		etInput.requestFocus();
		showInputIME();
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Resets the shared reply box: it keeps the input row visible, clears the text and puts back
	 * the default hint that a reply-to-row tap had replaced.
	 */
	public void hiddenSendView() {
		input.setVisibility(View.VISIBLE);
		EditText msg = (EditText) findViewById(R.id.reply_msg);
		msg.setText("");
		msg.setHint("回复信息");
	}

	private void showContent() {
		mLvReply.setVisibility(View.VISIBLE);
		rlContent.setVisibility(View.VISIBLE);
		rlError.setVisibility(View.GONE);
		rlLoading.setVisibility(View.GONE);
	}

	/**
	 * Also hides the publish/options entry, so a post that failed to load cannot be deleted from
	 * this screen.
	 */
	private void showError() {
		mLvReply.setVisibility(View.GONE);
		rlContent.setVisibility(View.GONE);
		rlLoading.setVisibility(View.GONE);
		rlError.setVisibility(View.VISIBLE);
		container_publish.setVisibility(View.GONE);
	}

	private void showLoading() {
		rlContent.setVisibility(View.GONE);
		rlError.setVisibility(View.GONE);
		rlLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * Loads the post detail. It shows the loading layout first when asked, then on success
	 * rebuilds the header, lists and result extras, and switches to the content view.
	 */
	@SuppressLint("HandlerLeak")
	public class GetDetailTask extends AsyncTask<String, Object, Result> {

		public String pzId;
		public boolean showLoading;
		public boolean cancelled;

		public GetDetailTask(String pzId, boolean showLoading, boolean backLastView) {
			this.pzId = pzId;
			this.showLoading = showLoading;
		}

		@Override
		public void onPreExecute() {
			if (showLoading) {
				showLoading();
			}
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				Result result = ApiClient.getCircleDetail(getApp(), pzId);
				// canLoadMore is set here on the worker thread as soon as the request returns.
				canLoadMore = true;
				return result;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {

			if (!cancelled) {
				// Only a non-null result with an entity and code "20004" counts as success; every
				// other outcome ends in showError.
				if (result != null && result.entity != null && result.getCode().equals("20004")) {
					canLoadMore = true;
					Loger.e("CircleDetail--->", result.toString());
					container_publish.setVisibility(View.VISIBLE);
					try {
						JSONObject detailJson = (JSONObject) result.entity;
						mDetail = PzlistBean.parse(detailJson);
						// This visibility is set here and set again inside setView, which runs a
						// few lines later.
						if (mDetail.getUser_id().equals(getUserInfo().getUserId())) {
							container_publish.setVisibility(View.VISIBLE);
						} else {
							container_publish.setVisibility(View.GONE);
						}

						// The image list is passed to ImagesAdapter as is, so the grid and the
						// viewer intent work from the same list that mDetail holds.
						imageList = (ArrayList<String>) mDetail.getImage();

						mImgAdapter = new ImagesAdapter(CircleDetail.this, imageList);
						mGvImage.setAdapter(mImgAdapter);
						try {
							if (mDetail.getIsZan() == 1) {
								vg_like.setImageResource(R.drawable.like_detail);
							} else {
								vg_like.setImageResource(R.drawable.like_no_detail);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (mDetail.getLikeInfo().size() > 0) {
							likeCount.setText(mDetail.getCount_like() + "");
						} else {
							likeCount.setText("");
						}

						// This block judges by the count_like number, while setView, which runs
						// later in this method, judges by the size of the like list and sets the
						// same views again.
						if (mDetail.getCount_like() > 0) {
							rl_like.setVisibility(View.VISIBLE);
							if (mDetail.getCount_like() < 5) {
								headerView.findViewById(R.id.below_line).setVisibility(View.VISIBLE);

								ChildAdapter mChildAdapter = new ChildAdapter(mDetail.getLikeInfo(), CircleDetail.this);
								likeUserGrid.setAdapter(mChildAdapter);
								btnMore.setVisibility(View.GONE);
							} else {
								headerView.findViewById(R.id.below_line).setVisibility(View.VISIBLE);

								ChildAdapter mChildAdapter = new ChildAdapter(mDetail.getLikeInfo(), CircleDetail.this);
								likeUserGrid.setAdapter(mChildAdapter);
								btnMore.setVisibility(View.VISIBLE);
							}
						}

						// Extras for the caller: current likers, post id and reply count, posted
						// at once so the caller sees them even if the user leaves before acting.
						dataForResult.putExtra("likeInfo", (Serializable) mDetail.getLikeInfo());
						dataForResult.putExtra("pz_id", mDetail.getPz_id());
						dataForResult.putExtra("replyCount", mDetail.getCount_reply());
						setResult(Activity.RESULT_OK, dataForResult);
						if (mDetail.getReplyCount() > 0) {
							comment_line.setVisibility(View.VISIBLE);
							comment_count.setVisibility(View.VISIBLE);
							mLvReply.setVisibility(View.VISIBLE);
							comment_count.setText(mDetail.getReplyCount() + "条回复");
						} else {
							comment_line.setVisibility(View.GONE);
							comment_count.setVisibility(View.GONE);
						}
						// is_zan is read again from the raw JSON and overrides whatever the parsed
						// bean holds, and it decides whether the like button likes or unlikes.
						mDetail.setIsZan(detailJson.getInt("is_zan"));
						// The shared list is refilled, not replaced, so any adapter still holding
						// a reference to it keeps a valid list.
						comments.clear();
						comments.addAll(mDetail.getComments());
						// setView must come first because it creates the new reply adapter that
						// setData notifies; showContent then swaps the loading layout out and
						// onRefreshComplete ends any pull-down.
						setView();
						setData();
						showContent();
						mLvReply.onRefreshComplete();
					} catch (Exception e) {
						e.printStackTrace();
						Loger.e("解析异常", e.toString());
						showError();
					}
				} else {
					// Code "16020" shows an extra toast before the same error view as other
					// failures.
					if(result != null && result.entity != null && result.getCode().equals("16020")){
						Toast.makeText(CircleDetail.this, "没有获取到数据，该内容可能已被删除", Toast.LENGTH_SHORT).show();
						showError();
					}else{
						showError();
					}
				}
			}
		}

	}

	/**
	 * Likes the post. An exception in the worker thread is reported through publishProgress, which
	 * sets failed before onPostExecute so that nothing more is applied.
	 */
	public class LikeTask extends AsyncTask<String, Object, Result> {

		public CircleModel.PzlistBean detail;
		public boolean failed;
		public Context context;

		public LikeTask(Context context, PzlistBean detail) {
			this.context = context;
			this.detail = detail;
		}

		@Override
		public Result doInBackground(String... params) {
			Result result = null;
			try {
				result = ApiClient.likeCircle(getApp(), detail.getPz_id(), 1);
			} catch (Exception e) {
				e.printStackTrace();
				// publishProgress posts to the UI thread before the result does, so
				// onProgressUpdate has set failed by the time onPostExecute checks it.
				publishProgress(e);
			}
			return result;
		}

		@Override
		public void onPostExecute(Result result) {
			// The progress dialog closes first, for success, failure and a null result alike.
			progressdialog.dismiss();
			if (!failed && result != null) {
				try {
					// Only code "16004" applies the like: the like list and count come from the
					// response, the detail bean is marked as liked, and the result extras are
					// refreshed.
					if (result.getCode().equals("16004")) {
						try {
							JSONObject jsonObject = (JSONObject) result.entity;
							likeInfo = LikeInfo.parse((JSONArray) jsonObject.get("like"));
							detail.setIsZan(1);
							detail.setCount_like(jsonObject.getInt("count_like"));
							vg_like.setImageResource(R.drawable.like_detail);
							dataForResult.putExtra("pz_id", detail.getPz_id());
							dataForResult.putExtra("likeInfo", (Serializable) likeInfo);
							dataForResult.putExtra("isZan", true);
							dataForResult.putExtra("count_like", jsonObject.getInt("count_like"));
							setResult(Activity.RESULT_OK, dataForResult);
							if (likeInfo.size() > 0) {
								likeCount.setText(jsonObject.getInt("count_like") + "");
								likeCount.setVisibility(View.VISIBLE);
							} else {
								likeCount.setVisibility(View.INVISIBLE);
							}

							if (likeInfo.size() > 0) {
								rl_like.setVisibility(View.VISIBLE);
								if (likeInfo.size() < 5) {
									headerView.findViewById(R.id.below_line).setVisibility(View.VISIBLE);

									ChildAdapter mChildAdapter = new ChildAdapter(likeInfo, CircleDetail.this);
									likeUserGrid.setAdapter(mChildAdapter);
									btnMore.setVisibility(View.GONE);
								} else {
									headerView.findViewById(R.id.below_line).setVisibility(View.VISIBLE);

									ChildAdapter mChildAdapter = new ChildAdapter(likeInfo, CircleDetail.this);
									likeUserGrid.setAdapter(mChildAdapter);
									btnMore.setVisibility(View.VISIBLE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The animation runs only for a recognised success code, after the view
						// updates, even if one of those updates threw.
						Animation shake = AnimationUtils.loadAnimation(context, R.anim.scale_img);
						vg_like.startAnimation(shake);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0 && values[0] instanceof Exception) {
				failed = true;
				Toast.makeText(context, "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Mirror of LikeTask for removing a like. It succeeds on code "16011", marks the bean as not
	 * liked, and hides the like row when no likers remain.
	 */
	public class UnLikeTask extends AsyncTask<String, Object, Result> {

		public CircleModel.PzlistBean detail;
		public boolean failed;
		public Context context;

		public UnLikeTask(Context context, PzlistBean detail) {
			this.context = context;
			this.detail = detail;
		}

		@Override
		public Result doInBackground(String... params) {
			Result result = null;
			try {
				result = ApiClient.unLikeCircle(getApp(), detail.getPz_id(), 0);
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e);
			}
			return result;
		}

		@Override
		public void onPostExecute(Result result) {
			progressdialog.dismiss();
			if (!failed && result != null) {
				try {
					if (result.getCode().equals("16011")) {
						try {
							JSONObject jsonObject = (JSONObject) result.entity;
							likeInfo = LikeInfo.parse((JSONArray) jsonObject.get("like"));
							detail.setIsZan(0);
							detail.setCount_like(jsonObject.getInt("count_like"));
							vg_like.setImageResource(R.drawable.like_no_detail);
							dataForResult.putExtra("pz_id", detail.getPz_id());
							dataForResult.putExtra("likeInfo", (Serializable) likeInfo);
							dataForResult.putExtra("isZan", true);
							dataForResult.putExtra("count_like", jsonObject.getInt("count_like"));
							setResult(Activity.RESULT_OK, dataForResult);
							// With likers left, the count and row stay visible and the grid is
							// rebuilt; with none, the count is blanked and the whole row hides.
							if (likeInfo.size() > 0) {
								likeCount.setText(jsonObject.getInt("count_like") + "");
								rl_like.setVisibility(View.VISIBLE);
							} else {
								likeCount.setText("");
								rl_like.setVisibility(View.GONE);
							}
							if (likeInfo.size() > 0) {
								if (likeInfo.size() < 5) {
									headerView.findViewById(R.id.below_line).setVisibility(View.VISIBLE);

									ChildAdapter mChildAdapter = new ChildAdapter(likeInfo, CircleDetail.this);
									likeUserGrid.setAdapter(mChildAdapter);
									btnMore.setVisibility(View.GONE);
								} else {
									headerView.findViewById(R.id.below_line).setVisibility(View.VISIBLE);

									ChildAdapter mChildAdapter = new ChildAdapter(likeInfo, CircleDetail.this);
									likeUserGrid.setAdapter(mChildAdapter);
									btnMore.setVisibility(View.VISIBLE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0 && values[0] instanceof Exception) {
				failed = true;
				Toast.makeText(context, "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Posts one reply, passed as the execute argument, for the given post. On code "14001" it
	 * reloads the post and resets the composer.
	 */
	public class ReplyTask extends AsyncTask<CircleComment, Object, Result> {

		public CircleComment comment;
		public Context context;
		public boolean failed;
		public CircleModel.PzlistBean detail;

		public ReplyTask(Context context, PzlistBean detail) {
			this.detail = detail;
			this.context = context;
		}

		@Override
		public Result doInBackground(CircleComment... arg0) {
			Result result = null;
			try {
				this.comment = arg0[0];
				result = ApiClient.replyCircle(getApp(), this.comment, detail);
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e);
			}
			return result;
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if ((values != null) && (values.length > 0) && (values[0] instanceof Exception)) {
				failed = true;
				Toast.makeText(CircleDetail.this, "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onPostExecute(Result result) {
			progressdialog.dismiss();
			if (!failed && result != null) {
				if (result.getCode().equals("14001")) {
					String info = (String) result.entity;
					Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
					// Reloads the whole post instead of inserting the new reply locally; this is
					// skipped if a detail load is already running.
					refresh(false, false);
					mPage = 2;
					mLvReply.getRefreshableView().smoothScrollToPosition(0);
					hiddenSendView();
					KeyboardUtils.hideKeyboard(CircleDetail.this);
					mLvReply.setVisibility(View.VISIBLE);
					dataForResult.putExtra("newComment", true);
					dataForResult.putExtra("pz_id", detail.getPz_id());
					dataForResult.putExtra("comments", detail.getComments());
					// replyCount still holds the count from the last setView, because the reload
					// started above has not finished yet.
					dataForResult.putExtra("replyCount", replyCount);
					setResult(Activity.RESULT_OK, dataForResult);
					mReplyAdapter.notifyDataSetChanged();

				}
			}
		}
	}

	/**
	 * 图片适配器
	 */
	public class ImagesAdapter extends BaseAdapter {
		public ArrayList<String> imageList = new ArrayList<String>();
		public Context mContext;

		/**
		 * Grid of post images. Each cell shows a thumbnail address, but a tap opens the viewer
		 * with the full address list and that cell's index.
		 */
		public ImagesAdapter(Context cxt, ArrayList<String> list) {
			mContext = cxt;
			this.imageList = list;
		}

		@Override
		public int getCount() {

			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the image address; callers must index imageList
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_grow_grid_item_img, null);
				holder = new Holder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
				// The listener is attached once, when the cell is inflated, and reads the holder's
				// position, so a recycled cell opens the image it now shows.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Holder holder = (Holder) v.getTag();
						Intent intent = new Intent(mContext, ShowImage3.class);
						intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", holder.position);
						intent.putStringArrayListExtra("imglist", imageList);
						intent.putExtra("circle", true);
						mContext.startActivity(intent);
					}
				});

			} else {
				holder = (Holder) convertView.getTag();
			}
			// The position is stored on every bind, which keeps the click handler right after
			// recycling.
			holder.position = position;
			String imgUrl = imageList.get(position);
			if (imgUrl != null) {
				// Inserts "_t" before the last dot to get the thumbnail address, so "photo.jpg"
				// becomes "photo_t.jpg"; an address without a dot is used unchanged.
				int dot = imgUrl.lastIndexOf(".");
				if (dot != -1) {
					imgUrl = imgUrl.substring(0, dot) + "_t" + imgUrl.substring(dot);
				}
			}
			ImageLoader.getInstance().displayImage(imgUrl, holder.icon, MibabyApplication.defaultOptions);
			return convertView;
		}

		public class Holder {
			public ImageView icon;
			public int position;
		}
	}

	/**
	 * 回复内容适配器
	 */
	@SuppressLint("SimpleDateFormat")
	public class ReplysAdapter extends BaseAdapter {

		public Context mContext;
		public List<CircleComment> commentList;
		public CircleComment currentComment;
		public String mState;

		/**
		 * A non-null tag marks the placeholder list that setView builds when there are no replies;
		 * rows created under it are hidden.
		 */
		public ReplysAdapter(Context cxt, List<CircleComment> list, String tag) {
			this.mContext = cxt;
			this.mState = tag;
			this.commentList = list;
		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.circle_comment, null);
				TextView tvTmie = (TextView) convertView.findViewById(R.id.tvGrow_comment_time);
				TextView tvSender = (TextView) convertView.findViewById(R.id.tvReply_sender);
				TextView tvTarget = (TextView) convertView.findViewById(R.id.tvReplyTarget);
				TextView tAddress = (TextView) convertView.findViewById(R.id.tv_adress);
				TextView tvContent = (TextView) convertView.findViewById(R.id.tvGrow_comment_content);
				ImageView replyPhoto = (ImageView) convertView.findViewById(R.id.reply_photo);
				holder = new Holder();
				holder.content = tvContent;
				holder.time = tvTmie;
				holder.senderName = tvSender;
				holder.targetName = tvTarget;
				holder.address = tAddress;
				holder.replyPhoto = replyPhoto;

				tvSender.setTag(holder);
				tvTarget.setTag(holder);
				convertView.setTag(holder);
				// Visibility is set only when a row view is first inflated; a recycled row keeps
				// whatever visibility it had.
				if (mState != null) {
					convertView.setVisibility(View.GONE);
				} else {
					convertView.setVisibility(View.VISIBLE);
				}
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Each bind sets the content, with emoji spans, plus time, sender and target, and
			// keeps the comment on the holder for the avatar tap.
			currentComment = commentList.get(position);
			Spannable span = SmileUtils.getSmiledText(mContext, currentComment.getContent());
			holder.content.setText(span, BufferType.SPANNABLE);
			holder.time.setText(StringUtils.friendly_time(currentComment.getTime()));
			holder.senderName.setText(currentComment.getSenderName());
			holder.targetName.setText(currentComment.getTargetName());
			holder.comment = currentComment;

			if (currentComment != null && currentComment.getReplyImg() != null) {
				String replyUrl = currentComment.getReplyImg().getUrl();
				ImageLoader.getInstance().displayImage(replyUrl, holder.replyPhoto, MibabyApplication.defaultUserOptions);
				currentComment.getTarget();
				String senderName = currentComment.getSenderName();
				String replyName = currentComment.getTargetName();

				// Only runs when the reply has an image. The target label and its separator are
				// hidden when there is no real target (null, "0" or empty) or when it equals the
				// sender, which means a reply to oneself.
				if (replyName == null || replyName.equals("0") || replyName.equals("")) {
					holder.address.setVisibility(View.GONE);
					holder.targetName.setVisibility(View.GONE);
				} else {
					if (senderName.equals(replyName)) {
						holder.address.setVisibility(View.GONE);
						holder.targetName.setVisibility(View.GONE);
					} else {
						holder.targetName.setVisibility(View.VISIBLE);
						holder.address.setVisibility(View.VISIBLE);
					}
				}
			}
			// The holder is tagged on the avatar so its click opens the profile of the comment
			// bound most recently, not the one bound at inflation.
			holder.replyPhoto.setTag(holder);
			holder.replyPhoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Holder holder = (Holder) v.getTag();
					Intent in = new Intent(mContext, CirclePersonal.class);
					in.putExtra("user_id", holder.comment.getSender());
					Loger.e("userid", holder.comment.getSender());
					mContext.startActivity(in);
				}
			});
			return convertView;
		}

		public class Holder {
			public TextView senderName;
			public TextView targetName;
			public TextView content;
			public TextView time;
			public TextView address;
			public ImageView replyPhoto;
			public CircleComment comment;
		}
	}

	/**
	 * Shared handler for the popup entries, the smile button and the like button, dispatched by
	 * view id.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.delete :

				// Checks ownership again before deleting. The confirm dialog starts DeleteTask,
				// and the popup closes either way.
				if (mDetail.getUser_id().equals(mUserId)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(CircleDetail.this);
					builder.setMessage("确定要删除吗?").setCancelable(false)
							.setPositiveButton("删除", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									progressdialog.setMessage("正在删除...");
									progressdialog.show();

									mDeleteTask = new DeleteTask();
									mDeleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
					popupWindow.dismiss();
				} else {
					popupWindow.dismiss();
					Toast.makeText(CircleDetail.this, "无权删除", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.share :
				if (System.currentTimeMillis() - 0 > 1000) {
					System.currentTimeMillis();
					popupWindow.dismiss();
				}
				break;

			case R.id.smile_face :

				// Toggles the emoji panel. Opening it hides the keyboard and swaps the icon to a
				// keyboard glyph, and closing it restores the smile icon.
				if (vg_more.getVisibility() == View.GONE) {
					vg_more.setVisibility(View.VISIBLE);
					hideKeyboard();
					smile_face.setImageResource(R.drawable.chatting_setmode_keyboard_btn_normal);

				} else {

					vg_more.setVisibility(View.GONE);
					smile_face.setImageResource(R.drawable.reply_smile);

				}
				break;
			case R.id.vg_like :
				// Chooses by the current isZan flag: 0 sends a like and any other value sends an
				// unlike. Each path shows the progress dialog, which the task closes.
				if (mDetail.getIsZan() == 0) {
					progressdialog.setMessage("正在点赞...");
					progressdialog.show();
					mLikeTask = new LikeTask(CircleDetail.this, mDetail);
					mLikeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				} else {
					progressdialog.setMessage("取消点赞...");
					progressdialog.show();
					mUnLikeTask = new UnLikeTask(CircleDetail.this, mDetail);
					mUnLikeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				}
			default :
				break;
		}
	}

	/**
	 * Deletes the whole post. On code "29020" it marks the result with "remove" and the post id,
	 * then finishes the screen.
	 */
	public class DeleteTask extends AsyncTask<String, Object, Result> {

		public boolean failed;

		@Override
		public Result doInBackground(String... params) {
			Result result = null;
			try {
				result = ApiClient.delCircle(getApp(), pz_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onProgressUpdate(Object... values) {

			if ((values != null) && (values.length > 0) && (values[0] instanceof Exception)) {
				failed = true;
				Toast.makeText(CircleDetail.this, "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onPostExecute(Result result) {
			if (!failed) {
				progressdialog.dismiss();
				try {

					// Any other code shows the server message and keeps the screen open.
					if (result.getCode().equals("29020")) {
						Toast.makeText(CircleDetail.this, result.getMessage(), Toast.LENGTH_SHORT).show();
						dataForResult.putExtra("remove", true);
						dataForResult.putExtra("pz_id", mDetail.getPz_id());
						setResult(Activity.RESULT_OK, dataForResult);
						finish();
					} else {
						Toast.makeText(CircleDetail.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Deletes one of the user's replies by its reply id, then updates the list locally and reloads
	 * the post.
	 */
	public class DeleteReplyTask extends AsyncTask<String, Object, Result> {
		public CircleComment comment;
		public boolean failed;

		public DeleteReplyTask(CircleComment comment) {
			this.comment = comment;
		}

		@Override
		public Result doInBackground(String... params) {
			Result result = null;
			try {
				result = ApiClient.delCircleReply(getApp(), comment.getReplyId());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onProgressUpdate(Object... values) {

			if ((values != null) && (values.length > 0) && (values[0] instanceof Exception)) {
				failed = true;
				Toast.makeText(CircleDetail.this, "", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onPostExecute(Result result) {
			if (!failed) {
				progressdialog.dismiss();
				try {
					if (result != null && result.getCode().equals("21002")) {
						Toast.makeText(CircleDetail.this, result.getMessage(), Toast.LENGTH_SHORT).show();

						// The reply is removed from the list at once so the count label and the
						// list update before the reload returns. The count shown is the size of
						// the loaded list.
						mDetail.getComments().remove(comment);
						if (mDetail.getComments().size() > 0) {
							comment_line.setVisibility(View.VISIBLE);
							comment_count.setVisibility(View.VISIBLE);
							mLvReply.setVisibility(View.VISIBLE);
							comment_count.setText(mDetail.getComments().size() + "条回复");
						} else {
							comment_line.setVisibility(View.GONE);
							comment_count.setVisibility(View.GONE);
						}

						mReplyAdapter.notifyDataSetChanged();

						// The follow-up reload is skipped if a detail load is already running, and
						// paging restarts at page 2.
						refresh(false, false);
						mPage = 2;

						dataForResult.putExtra("newComment", true);
						dataForResult.putExtra("pz_id", mDetail.getPz_id());
						dataForResult.putExtra("replyCount", replyCount);
						setResult(Activity.RESULT_OK, dataForResult);

					} else {
						Toast.makeText(CircleDetail.this, result.getMessage(), Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Fetches reply page mPage for the post and appends it, or closes paging when the page is
	 * empty or the request fails.
	 */
	public class GetCommentTask extends AsyncTask<String, Object, Result> {

		private GetCommentTask() {
		}

		@Override
		public Result doInBackground(String... params) {
			Result result = null;
			try {
				result = ApiClient.getCircleReply(getApp(), pz_id, mPage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null && result.getCode().equals("20004")) {
				try {
					JSONObject jsonObj = (JSONObject) result.entity;
					JSONArray replyArr = jsonObj.getJSONArray("replylist");
					if (replyArr != null) {
						// A non-empty page advances mPage and is appended to both mDetail's list
						// and the shared list, so whichever one the current adapter wraps shows
						// the new rows. For example, after fetching page 2 with rows, the next
						// bottom reach asks for page 3.
						if (replyArr.length() > 0) {
							mPage++;
							List<CircleComment> jsonComments = CircleComment.parse(replyArr);
							mDetail.getComments().addAll(jsonComments);
							comments.addAll(jsonComments);
							mReplyAdapter.notifyDataSetChanged();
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
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A null result or another code is handled like an empty page: paging closes until
				// a reload sets canLoadMore again.
				canLoadMore = false;
				finish_load.setVisibility(View.VISIBLE);
				upLoading.setVisibility(View.GONE);
				pullUpfooterView.setVisibility(View.VISIBLE);
			}
			// Ends any pull-down indicator too, in case a refresh gesture overlapped this fetch.
			mLvReply.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * 表情页改变时，dot图片随之改变
	 * 
	 * @param i
	 */

	private void chooseFace(int i) {
		// Only 1 and 2 change the tab icons; any other value leaves them as they are.
		if (i == 1) {
			face_normal.setImageResource(R.drawable.icon_expressinon_check);
			face_child.setImageResource(R.drawable.icon_expression_normal);
		} else if (i == 2) {
			face_normal.setImageResource(R.drawable.icon_expressinon_normal);
			face_child.setImageResource(R.drawable.icon_expression_check);
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// Hides the keyboard only when the window is not already set to a hidden soft-input state
		// and some view holds focus, since the hide call needs that view's window token.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (this.getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
			}

		}
	}

	/**
	 * 获取表情
	 * 
	 * @param png
	 * @return
	 */
	private List<String> getExpressionRes(String png, int length) {
		List<String> reslist = new ArrayList<String>();
		// Builds names from 1 to length inclusive; for example ("ee", 3) gives ee_1, ee_2 and
		// ee_3.
		for (int i = 1; i <= length; i++) {
			String filename = png + "_" + i;
			reslist.add(filename);
		}
		return reslist;
	}

	/**
	 * 获取表情的gridview的子view
	 * 
	 * @param i
	 * @return
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(CircleDetail.this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);

		List<String> list = new ArrayList<String>();
		if (i == 1) {
			// Page 1 gets names 0 to 26 and page 2 gets the rest (27 to 34 for 35 names). Both end
			// with the delete entry added below.
			List<String> list1 = reslist.subList(0, 27);
			list.addAll(list1);
		} else if (i == 2) {
			List<String> list2 = reslist.subList(27, reslist.size());
			list.addAll(list2);
		}
		// A delete key takes the last cell of every system page and is handled separately from
		// expressions in the click handler.
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(CircleDetail.this, 1, list);
		gv.setAdapter(expressionAdapter);

		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {

					if (filename != "delete_expression") {
						// Appends an expression only while the text has 95 characters or fewer,
						// leaving room for the spannable text before the 100-character warning.
						if (mEditTextContent.getText().length() <= 95) {
							mEditTextContent.append(SmileUtils.getSpannable(CircleDetail.this, filename));
						} else {

							Toast.makeText(CircleDetail.this, "超过最大字数", Toast.LENGTH_SHORT).show();
						}
					} else {
						// Deletes before the cursor. If the text from the last "[" to the cursor
						// is a known expression key and ends in "]", that whole token goes;
						// otherwise one character goes. With "ab[k]" and the cursor at 5, a
						// recognised "[k]" is cut from 2 to 5.
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {
							int selectionStart = mEditTextContent.getSelectionStart();
							if (selectionStart > 0) {
								String body = mEditTextContent.getText().toString().substring(0, selectionStart);
								int lastIndexOf = body.lastIndexOf("[");
								if (lastIndexOf != -1) {
									CharSequence tempText = body.subSequence(lastIndexOf, selectionStart);
									if (SmileUtils.containsKey(tempText.toString())
											&& String.valueOf(mEditTextContent.getEditableText().charAt(selectionStart - 1)).equals("]")) {
										mEditTextContent.getEditableText().delete(lastIndexOf, selectionStart);
									} else {
										mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
									}
								} else {
									mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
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
	 * 获取表情的gridview的子view
	 * 
	 * @param i
	 * @return
	 */
	private View getGridChildView2(int i) {
		// Custom expression pages pair each icon name with a label. Tapping one appends it and
		// sends the reply at once, instead of waiting for the send button.
		View view = View.inflate(CircleDetail.this,
				R.layout.expression_gridview2, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);

		List<String> list = new ArrayList<String>();
		List<String> nameList = new ArrayList<String>();
		List<String> list1 = Arrays.asList(expressionNames);
		// Pages 1 to 3 take indices 0 to 7, 8 to 15 and 16 to 20 from both reslistA and
		// expressionNames; any other page number leaves both lists empty.
		if (i == 1) {
			List<String> list1_1 = reslistA.subList(0, 8);
			list.addAll(list1_1);

			List<String> list2_1 = list1.subList(0, 8);
			nameList.addAll(list2_1);
		} else if (i == 2) {
			List<String> list1_2 = reslistA.subList(8, 16);
			list.addAll(list1_2);

			List<String> list2_2 = list1.subList(8, 16);
			nameList.addAll(list2_2);
		} else if (i == 3) {
			List<String> list1_3 = reslistA.subList(16, 21);
			list.addAll(list1_3);

			List<String> list2_3 = list1.subList(16, 21);
			nameList.addAll(list2_3);

		}

		final ExpressionAdapter2 expressionAdapter = new ExpressionAdapter2(CircleDetail.this, 1, list, nameList);
		gv.setAdapter(expressionAdapter);

		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// After the expression is appended, the whole input text is sent the same way as
				// the send button, which clears the box and the reply target.
				String filename = expressionAdapter.getItem(position);

				mEditTextContent.append(SmileUtils.getSpannable2(CircleDetail.this, filename));
				mEditTextContent.getText().toString();
				vg_more.setVisibility(View.GONE);
				hideKeyboard();
				mReplyTask = new ReplyTask(CircleDetail.this, mDetail);
				if (mComment == null)
					mComment = new CircleComment();
				String msg = etInput.getText().toString();
				if (!"".equals(msg)) {
					progressdialog.setMessage("正在回复...");
					progressdialog.show();
					mComment.setContent(msg);
					mReplyTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, mComment);
				}
				hiddenSendView();
				mComment = null;

			}
		});
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back simply finishes the activity; the result set by earlier tasks is what the caller
		// receives.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any playing video in the header whenever the activity leaves the foreground.
		JZVideoPlayer.releaseAllVideos();
	}

	/**
	 * Avatar strip for likers. It shows at most the first five; a tap opens that liker's profile
	 * by like id.
	 */
	public class ChildAdapter extends BaseAdapter {
		public Context mContext;
		public List<LikeInfo> likeInfo;

		public ChildAdapter(List<LikeInfo> likes, Context cxt) {
			this.likeInfo = likes;
			this.mContext = cxt;
		}

		@Override
		public int getCount() {
			// Caps the cell count at five, so with seven likers only indices 0 to 4 are bound and
			// the rest are reached through btnMore.
			if (likeInfo.size() <= 5) {
				return likeInfo.size();
			} else {
				return 5;
			}
		}

		@Override
		public Object getItem(int position) {
			return likeInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_avatar2, null);
				mHolder = new Holder();
				mHolder.avatar = (CircularImage) convertView.findViewById(R.id.image);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}

			ImageLoader.getInstance().displayImage(likeInfo.get(position).getImgUrl(), mHolder.avatar, MibabyApplication.defaultUserOptions);
			mHolder.avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, CirclePersonal.class);
					// position is final and captured by this listener, so a recycled avatar gets a
					// new listener on every bind and always opens the liker it now shows.
					intent.putExtra("user_id", likeInfo.get(position).getLikeId());
					mContext.startActivity(intent);
				}
			});

			return convertView;
		}

		public class Holder {
			public CircularImage avatar;
		}
	}

}
