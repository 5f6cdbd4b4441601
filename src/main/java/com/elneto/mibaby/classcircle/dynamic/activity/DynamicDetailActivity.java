/*
 * Shows one class-circle post with its comments and lets the user like, comment or reply, share,
 * shield or delete it. onCreate reads the post from the intent, binds views and calls initView,
 * which builds the list header (post body, media, like line, action buttons), the comment list and
 * the two-kind emoji panel. Each server action runs in its own AsyncTask on the thread pool. The
 * like, comment and detail tasks replace the shared dynamic field with the parsed reply, re-run
 * initHeadView and refill the comments list that backs the adapter. The reply target is held in
 * actionId, and back() hands the current dynamic and its list position to the caller.
 */
package com.elneto.mibaby.classcircle.dynamic.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import cn.sharesdk.onekeyshare.OnekeyShare;

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.request.transition.Transition;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.chat.adapter.ExpressionAdapter;
import com.elneto.mibaby.chat.adapter.ExpressionAdapter2;
import com.elneto.mibaby.chat.adapter.ExpressionPagerAdapter;
import com.elneto.mibaby.classcircle.dynamic.adapter.DetailCommentAdapter;
import com.elneto.mibaby.classcircle.dynamic.bean.Comment;
import com.elneto.mibaby.classcircle.dynamic.bean.Dynamic;
import com.elneto.mibaby.common.activity.ShowImage2;
import com.elneto.mibaby.common.share.OneKeyShareCallback;
import com.elneto.mibaby.utils.CustomUrlSpan;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.ImageUtils;
import com.elneto.mibaby.utils.NoUnderLineSpan;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.views.CircularImage;
import com.elneto.mibaby.views.ExpandGridView;
import com.elneto.mibaby.views.imagesview.MultiImageView;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class DynamicDetailActivity extends BabyActivity implements OnClickListener {

	public TextView tvName;
	public TextView tvTime;
	public TextView tvContent;
	public TextView tvBelongClass;
	public TextView tvLike;
	public TextView tvShield;
	public CircularImage headImage;
	public ImageView ivIdentity;
	public LinearLayout llImgAudio;
	public RelativeLayout rlVideo;

	public JZVideoPlayerStandard videoView;
	public MultiImageView multiImageView;

	public GetDetailTask mGetDetailTask;
	public ShieldTask mShieldTask;
	public CommentTask mCommentTask;
	public DeleteTask mDeleteTask;
	public TextView tvLikeBtn;

	/**
	 * Index of this post in the caller's list; read from the intent (default 0) and only passed
	 * back in back().
	 */
	public int position;
	/**
	 * The post being shown. It arrives as a Parcelable in the intent and is replaced by a freshly
	 * parsed object after each detail, like or comment reply; onClick and the list's item clicks
	 * read its comments rather than the adapter list.
	 */
	public Dynamic dynamic;
	/**
	 * Id used by the detail reload and comment tasks; the like, share, shield and delete buttons
	 * take the id from dynamic instead.
	 */
	public String dynamicId;
	public String name;

	public DetailCommentAdapter adapter;
	/**
	 * Backing list handed to DetailCommentAdapter; it is cleared and refilled in place so the
	 * adapter keeps the same reference, and notifyDataSetChanged has to follow each change.
	 */
	public List<Comment> comments = new ArrayList<Comment>();


	/**
	 * Footer row holding tvMore; shown only while the post has more than 10 comments.
	 */
	public View moreComment;

	public PullToRefreshListView plCommentList;
	public RelativeLayout rlLoading;
	public RelativeLayout rlError;
	public TextView btn_reload;
	public TextView tvMore;
	public ImageView smile_face;
	public EditText mEditTextContent;

	/**
	 * Same numbers as the commentState values: 0 when all comments fit, 1 when the list shows the
	 * first 10, 2 when it is expanded to all.
	 */
	public final int STATE_NOT_OVERFLOW = 0;
	public final int STATE_COLLAPSED = 1;
	public final int STATE_EXPANDED = 2;
	public View input;
	public EditText etInput;
	public Button btnReply;
	public LinearLayout vg_more;
	public ViewPager expressionViewpager;
	public InputMethodManager manager;
	public ImageView face_child;
	public ImageView face_normal;
	public RadioGroup indicator1;
	public RadioGroup indicator2;
	/**
	 * Keys ee_1 to ee_35 for the normal emoji pages, filled by getExpressionRes in initView before
	 * the grid pages are built.
	 */
	public List<String> reslist;
	/**
	 * Keys a_1 to a_21 for the cartoon pages, paired by index with expressionNames.
	 */
	public List<String> reslistA;

	/**
	 * 切换表情时的表情view数组
	 */
	public RadioButton[] tips;
	public ShareTask mShareTask;
	public TextView tvShareBtn;
	public TextView tvCommentBtn;
	public TextView tvDeleteBtn;
	public TextView tvShieldBtn;

	public TextView tvEmptyBtn;

	/**
	 * Target of the next comment: empty means a comment on the post itself, otherwise the actionId
	 * of the comment being replied to. CommentTask reads this field when its background work runs,
	 * not when the task is created.
	 */
	public String actionId = "";

	/**
	 * Hides the keyboard for the window owning token; a null token (no focused view) does nothing.
	 * It looks up the InputMethodManager itself, so unlike hideKeyboard it does not depend on
	 * onCreate having set manager.
	 */
	private void HideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager manager = (InputMethodManager)
					getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 选择表情类型
	 * 
	 * @param position
	 *            1：普通表情 2：卡通表情
	 */
	private void chooseFace(int position) {
		if (position == 1) {// 普通表情
			face_normal.setImageResource(R.drawable.icon_expressinon_check);
			face_child.setImageResource(R.drawable.icon_expression_normal);
		} else if (position == 2) {// 卡通表情
			face_normal.setImageResource(R.drawable.icon_expressinon_normal);
			face_child.setImageResource(R.drawable.icon_expression_check);
		}
	}

	// 触摸点是否在view范围内
	private boolean inRangeOfView(View view, MotionEvent ev) {
		// Compares raw event coordinates with the view's on-screen rectangle, edges included; e.g.
		// a view at (0, 1500) sized 1080x150 counts a touch at y = 1650 as inside and y = 1651 as
		// outside.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		if (ev.getX() < x || ev.getX() > (x + view.getWidth())
				|| ev.getY() < y || ev.getY() > (y + view.getHeight())) {
			return false;
		}
		return true;
	}

	/**
	 * 点击输入框外侧隐藏输入框
	 * 
	 * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only the first touch of a gesture is checked. If the focused view is an EditText and the
		// touch lands outside it, the keyboard is hidden; when the touch is also outside the reply
		// bar, the bar and emoji panel close and the smile icon resets. The event is always passed
		// on, so taps still reach their targets.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, event)) {
				HideSoftInput(v.getWindowToken());
			}
			if (!inRangeOfView(input, event)) {
				if (isHideInput(v, event)) {
					input.setVisibility(View.GONE);
					vg_more.setVisibility(View.GONE);
					smile_face.setImageResource(R.drawable.reply_smile);
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	private boolean isHideInput(View v, MotionEvent event) {
		// True only when the focused view is an EditText and the touch falls strictly outside its
		// window rectangle; edges count as inside, and a null or non-EditText focus returns false
		// so nothing gets hidden.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/* 清空（隐藏）编辑框 并把状态还原 */
	public void hiddenSendView() {
		// Closes the reply bar and emoji panel and empties the field. actionId is left as is; the
		// comment button and list item clicks set it again before the bar reopens.
		input.setVisibility(View.GONE);
		vg_more.setVisibility(View.GONE);
		smile_face.setImageResource(R.drawable.reply_smile);

		EditText et = (EditText) findViewById(R.id.reply_msg);
		et.setText("");
		et.setHint("回复信息");
		
	}

	/**
	 * etInput and mEditTextContent are looked up with the same id, so both names refer to the one
	 * reply field; emoji taps write through one name and sends read through the other.
	 */
	private void findViews() {

		plCommentList = (PullToRefreshListView) findViewById(R.id.plCommentList);
		rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
		rlError = (RelativeLayout) findViewById(R.id.rlError);
		btn_reload = (TextView) findViewById(R.id.btn_reload);
		input = findViewById(R.id.ll_reply);

		etInput = (EditText) findViewById(R.id.reply_msg);
		btnReply = (Button) findViewById(R.id.btn_send_comment);
		smile_face = (ImageView) findViewById(R.id.smile_face);
		smile_face.setOnClickListener(this);
		vg_more = (LinearLayout) findViewById(R.id.vg_more);
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		mEditTextContent = (EditText) findViewById(R.id.reply_msg);
		face_child = (ImageView) findViewById(R.id.face_child);
		face_normal = (ImageView) findViewById(R.id.face_normal);

		indicator1 = (RadioGroup) findViewById(R.id.indicator1);
		indicator2 = (RadioGroup) findViewById(R.id.indicator2);
	}

	private void findHeadViews() {
		// The head layout is inflated without a parent and added as a list header at the end of
		// this method, so it scrolls with the comments.
		View head = View.inflate(this, R.layout.dynamic_detail_head, null);

		tvContent = (TextView) head.findViewById(R.id.tvContent);
		headImage = (CircularImage) head.findViewById(R.id.cover_user_photo);
		ivIdentity = (ImageView) head.findViewById(R.id.ivIdentity);
		tvName = (TextView) head.findViewById(R.id.tvName);
		tvTime = (TextView) head.findViewById(R.id.tvTime);
		llImgAudio = (LinearLayout) head.findViewById(R.id.llImgAudio);
		rlVideo = (RelativeLayout) head.findViewById(R.id.rlVideo);
		videoView = (JZVideoPlayerStandard) head.findViewById(R.id.videoView);
		multiImageView = (MultiImageView) head.findViewById(R.id.multiImagView);
		tvBelongClass = (TextView) head.findViewById(R.id.tvBelongClass);
		tvLikeBtn = (TextView) head.findViewById(R.id.tvLikeBtn);
		tvCommentBtn = (TextView) head.findViewById(R.id.tvCommentBtn);
		tvShareBtn = (TextView) head.findViewById(R.id.tvShareBtn);
		tvDeleteBtn = (TextView) head.findViewById(R.id.tvDeleteBtn);
		tvShieldBtn = (TextView) head.findViewById(R.id.tvShieldBtn);
		tvEmptyBtn = (TextView) head.findViewById(R.id.tvEmptyBtn);
		tvLike = (TextView) head.findViewById(R.id.tvLike);

		tvShield = (TextView) head.findViewById(R.id.tvShield);

		// Maps the touch-up point to a character offset, after removing padding and adding scroll,
		// and fires the first ClickableSpan there. The listener returns true for every event, so
		// the TextView's own touch handling does not run; links react only through this path and
		// only when the text is a SpannableString.
		tvContent.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				TextView widget = (TextView) v;
				Object text = widget.getText();
				if (text instanceof SpannableString) {
					if (action == MotionEvent.ACTION_UP) {
						int x = (int) event.getX();
						int y = (int) event.getY();
						x -= widget.getTotalPaddingLeft();
						y -= widget.getTotalPaddingTop();
						x += widget.getScrollX();
						y += widget.getScrollY();

						Layout layout = widget.getLayout();
						int line = layout.getLineForVertical(y);
						int off = layout.getOffsetForHorizontal(line, x);
						ClickableSpan[] link = ((Spannable) text)
								.getSpans(off, off, ClickableSpan.class);
						if (link.length != 0) {
							link[0].onClick(widget);
						}
					}
				}

				return true;
			}
		});
		tvLikeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap starts a new LikeTask; the header is redrawn in its onPostExecute from
				// the post the server returns.
				new LikeTask(dynamic.getDynamicId())
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		tvShareBtn.setOnClickListener(new OnClickListener() {

			// Per-listener timestamp: a tap within 1000 ms of the last accepted one is ignored,
			// e.g. taps at 0 ms and 900 ms start one task, and a tap at 1200 ms starts another.
			long lastClick = 0;

			@Override
			public void onClick(View v) {

				if (System.currentTimeMillis() - lastClick <= 1000) {
					return;
				}

				lastClick = System.currentTimeMillis();
				// 接口获取type
				mShareTask = new ShareTask(dynamic);
				mShareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		tvShieldBtn.setOnClickListener(new OnClickListener() {

			long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick <= 1000) {
					return;
				}
				// lastClick is stamped only in the confirm handler, so cancelling the dialog
				// starts no lockout, while a confirm keeps the dialog from reopening for a second.
				new AlertDialog.Builder(DynamicDetailActivity.this)
						.setMessage("屏蔽后仅发布者，老师，园长可见，且屏蔽后不可恢复，确认屏蔽此条动态？")
						.setPositiveButton("屏蔽",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										lastClick = System.currentTimeMillis();
										mShieldTask = new ShieldTask(dynamic
												.getDynamicId());
										mShieldTask
												.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

										dialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
			}
		});
		tvDeleteBtn.setOnClickListener(new OnClickListener() {

			long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick <= 1000) {
					return;
				}
				// Same throttle as shielding: the 1000 ms window starts only when deletion is
				// confirmed.
				new AlertDialog.Builder(DynamicDetailActivity.this)
						.setMessage("删除后不可恢复，确认删除本条动态？")
						.setPositiveButton("删除",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										lastClick = System.currentTimeMillis();
										mDeleteTask = new DeleteTask(dynamic
												.getDynamicId());
										mDeleteTask
												.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										dialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
			}
		});
		tvCommentBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing actionId makes the next send a comment on the post rather than a reply
				// to a comment.
				actionId = "";
				input.setVisibility(View.VISIBLE);
				etInput.setHint("说点什么吧");
				etInput.setFocusable(true);
				etInput.setFocusableInTouchMode(true);
				etInput.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) etInput
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etInput, 0);
			}
		});

		// initView calls this before setAdapter, so the head is already a header row when the
		// adapter is attached.
		plCommentList.getRefreshableView().addHeaderView(head);
	}

	private void initView() {
		// Starts a detail fetch with the loading screen only when no fetch exists or the last one
		// finished, so repeated taps on the error screen do not stack requests.
		btn_reload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mGetDetailTask == null
						|| mGetDetailTask.getStatus() == Status.FINISHED) {
					mGetDetailTask = new GetDetailTask(dynamicId, true);
					mGetDetailTask
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		ListView listView = plCommentList.getRefreshableView();
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// Only pulling down from the top triggers onRefresh.
		plCommentList.setMode(Mode.PULL_FROM_START);
		moreComment = LayoutInflater.from(this).inflate(
				R.layout.dynamic_detail_footview, null);
		tvMore = (TextView) moreComment.findViewById(R.id.tvMore);
		tvMore.setOnClickListener(this);
		// Added as a non-selectable footer before setAdapter, then hidden until a post has more
		// than 10 comments.
		listView.addFooterView(moreComment, null, false);
		moreComment.setVisibility(View.GONE);
		adapter = new DetailCommentAdapter(DynamicDetailActivity.this, comments);

		findHeadViews();

		plCommentList.setRefreshingLabel(getString(R.string.refresh_more),
				Mode.PULL_UP_TO_REFRESH);
		plCommentList.setPullLabel("", Mode.PULL_UP_TO_REFRESH);
		plCommentList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull refresh fetches without the loading screen; GetDetailTask calls
				// onRefreshComplete on every path, which ends the pull animation.
				mGetDetailTask = new GetDetailTask(dynamicId, false);
				mGetDetailTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		// Fills indicator1 with 2 dots and indicator2 with 3, matching the 2 normal and 3 cartoon
		// emoji pages added to the pager below.
		setUI(1);
		setUI(2);

		// Must run before the grid builders, which slice these lists: 35 normal keys make pages of
		// 27 and 8, and 21 cartoon keys make pages of 8, 8 and 5.
		reslist = getExpressionRes("ee", 35);
		reslistA = getExpressionRes("a", 21);

		// Pager order is fixed: pages 0 and 1 are normal emoji, pages 2 to 4 cartoon;
		// onPageSelected and the two face tabs rely on this order.
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		View gv_1 = getGridChildView2(1);
		View gv_2 = getGridChildView2(2);
		View gv_3 = getGridChildView2(3);
		views.add(gv1);
		views.add(gv2);
		views.add(gv_1);
		views.add(gv_2);
		views.add(gv_3);
		expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
		expressionViewpager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				// Maps a pager page to its indicator dot, e.g. page 3 shows indicator2 and checks
				// dot id 1, since setUI gives each dot its index as id.
				if (page <= 1) {
					chooseFace(1);
					indicator1.setVisibility(View.VISIBLE);
					indicator2.setVisibility(View.GONE);
					indicator1.check(page);
				} else {
					chooseFace(2);
					indicator1.setVisibility(View.GONE);
					indicator2.setVisibility(View.VISIBLE);
					indicator2.check(page - 2);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// 默认普通表情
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
				expressionViewpager.setCurrentItem(2);
			}
		});

		mEditTextContent.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		// Tapping the field closes the emoji panel and resets the smile icon so the keyboard can
		// take the panel's place.
		mEditTextContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vg_more.setVisibility(View.GONE);
				smile_face.setVisibility(View.VISIBLE);
				smile_face.setImageResource(R.drawable.reply_smile);
			}
		});

		mEditTextContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count)
			{
				// Only warns once the text passes 100 characters; nothing trims it, and each
				// further change past that length shows the toast again.
				if( s.length()>100 )
				{
					Toast.makeText(DynamicDetailActivity.this, R.string.max_size, Toast.LENGTH_SHORT).show();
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

		// 回复
		btnReply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vg_more.setVisibility(View.GONE);
				smile_face.setImageResource(R.drawable.reply_smile);
				hideKeyboard();
				// The text is read before hiddenSendView empties it; an empty field sends nothing,
				// but the bar still closes and clears.
				String content = etInput.getText().toString();//点击回复按钮
				if (!"".equals(content)) {
					mCommentTask = new CommentTask(dynamicId, content);
					mCommentTask
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				hiddenSendView();
			}
		});

		plCommentList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							AdapterView<?> adapterView,
							View view, int i, long l) {
					    // Positions 0 and 1 are not comment rows here, so position i maps to
					    // comment i - 2 of dynamic's full comment list, e.g. tapping position 2
					    // replies to the first comment.
					    if (i < 2) {
							return;
						}
					    // With zero comments the only row is the blank placeholder, so a tap opens
					    // no reply.
					    if (dynamic.getComments().size() <= 0) {
							return;
						}
						actionId = dynamic.getComments().get(i - 2).getActionId();
						input.setVisibility(View.VISIBLE);
						etInput.setHint("回复" + dynamic.getComments().get(i - 2).getSenderName());
						etInput.setFocusable(true);
						etInput.setFocusableInTouchMode(true);
						etInput.requestFocus();
						InputMethodManager inputManager = (InputMethodManager) etInput
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(etInput, 0);
					}
				});

		plCommentList.setAdapter(adapter);

		initHeadView();

		// The first fill comes from the intent's dynamic: 1 to 10 comments are all shown (state 0,
		// no footer); none puts one blank Comment in so the list has a row; more than 10 shows the
		// first 10, reveals the footer and sets state 1 for tvMore. LikeTask and GetDetailTask
		// repeat this same split.
		comments.clear();

		if (dynamic.getComments().size() > 0
				&& dynamic.getComments().size() <= 10) {
			comments.addAll(dynamic.getComments());
			dynamic.setCommentState(0);
			moreComment.setVisibility(View.GONE);
		} else if (dynamic.getComments().size() == 0) {
			Comment comment = new Comment();
			comment.setType("");
			comment.setContent("");
			comment.setSenderName("");
			comments.add(comment);
		} else {
			for (int i = 0; i < 10; i++) {
				comments.add(dynamic.getComments().get(i));
			}
			moreComment.setVisibility(View.VISIBLE);
			dynamic.setCommentState(1);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取表情的gridview的子view
	 * 
	 * @param i
	 * @return
	 */
	private View getGridChildView(int i) {
		// Builds one normal emoji page: i = 1 takes keys 0 to 26, i = 2 the remaining 8 of 35, and
		// every page ends with a delete key. Any other i gives a page holding only the delete key.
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
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// Emoji are refused once the text is over 95 characters.
						if (mEditTextContent.getText().length() > 95) {
							Toast.makeText(DynamicDetailActivity.this, "超过最大字数", Toast.LENGTH_SHORT).show();
						} else {
							Spannable spannable = SmileUtils.getSpannable(
									DynamicDetailActivity.this, filename);
							mEditTextContent.append(spannable);
						}
					} else { // 删除文字或者表情
						// Deletes back from the cursor: if the text before it has a "[" and the
						// run from the last "[" to the cursor is a SmileUtils key ending in "]",
						// the whole run goes; otherwise one character. E.g. "ab[x]" with the
						// cursor at 5 gives i = 2 and cs "[x]", removing chars 2 to 4 when "[x]"
						// is a key, else only the "]". Cursor 0 removes nothing.
						if (!TextUtils.isEmpty(mEditTextContent.getText())) {

							int selectionStart = mEditTextContent
									.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = mEditTextContent.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()) && mEditTextContent.getEditableText().charAt(selectionStart-1) == (']')){
										mEditTextContent.getEditableText()
												.delete(i, selectionStart);
									} else {
										mEditTextContent.getEditableText()
												.delete(selectionStart - 1,
														selectionStart);
									}
								} else {
									mEditTextContent.getEditableText().delete(
											selectionStart - 1, selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception from the edit is printed and that tap is dropped.
					e.printStackTrace();
				}
			}
		});
		return view;
	}

	private View getGridChildView2(int i) {
		// Builds one cartoon page: i = 1, 2, 3 take keys 0-7, 8-15, 16-20 of reslistA together
		// with the labels at the same indexes of expressionNames, so keys and labels stay aligned.
		// No delete key is added.
		View view = View.inflate(this, R.layout.expression_gridview2, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		List<String> alist = Arrays.asList(expressionNames);

		List<String> rlist = new ArrayList<String>();
		if (i == 1) {
			list.addAll(reslistA.subList(0, 8));
			rlist.addAll(alist.subList(0, 8));
		} else if (i == 2) {
			list.addAll(reslistA.subList(8, 16));
			rlist.addAll(alist.subList(8, 16));
		} else if (i == 3) {
			list.addAll(reslistA.subList(16, 21));
			rlist.addAll(alist.subList(16, 21));
		}
		final ExpressionAdapter2 expressionAdapter = new ExpressionAdapter2(
				this, 1, list, rlist);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A cartoon tap sends at once: the sticker is appended to whatever is typed, the
				// combined text goes out as one comment with the current actionId, and the bar is
				// closed and cleared.
				String filename = expressionAdapter.getItem(position);
				Spannable spannable = SmileUtils.getSpannable2(
						DynamicDetailActivity.this, filename);
				mEditTextContent.append(spannable);
				hideKeyboard();
				input.setVisibility(View.GONE);
				vg_more.setVisibility(View.GONE);
				smile_face.setImageResource(R.drawable.reply_smile);
				
				String content = etInput.getText().toString();//点击表情
				if (!"".equals(content)) {
					mCommentTask = new CommentTask(dynamicId, content);
					mCommentTask
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				hiddenSendView();
			}
		});
		return view;
	}

	/**
	 * 获取表情
	 * 
	 * @param preName
	 * @param count
	 * @return
	 */
	private List<String> getExpressionRes(String preName, int count) {
		// Builds count names numbered from 1, e.g. ("a", 3) gives a_1, a_2, a_3; count 0 gives an
		// empty list.
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= count; x++) {
			reslist.add(preName + '_' + x);
		}
		return reslist;
	}
	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// Uses the manager field set in onCreate, so it works only after that. It does nothing
		// when the window's soft input mode is exactly SOFT_INPUT_STATE_HIDDEN or when no view has
		// focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
	}

	/**
	 * The three screen states exclude each other: each helper shows one of list, loading and error
	 * and hides the other two.
	 */
	private void showLoading() {
		plCommentList.setVisibility(View.GONE);
		rlError.setVisibility(View.GONE);
		rlLoading.setVisibility(View.VISIBLE);
	}

	private void showContent() {
		plCommentList.setVisibility(View.VISIBLE);
		rlError.setVisibility(View.GONE);
		rlLoading.setVisibility(View.GONE);
	}

	private void showError() {
		plCommentList.setVisibility(View.GONE);
		rlLoading.setVisibility(View.GONE);
		rlError.setVisibility(View.VISIBLE);
	}

	private void initHeadView() {

		// Fills the header from the current dynamic: avatar, text, role icon, name, time, video or
		// images, likes, class and buttons. It runs at start and again after each parsed server
		// reply.
		ImageLoader.getInstance().displayImage(dynamic.getPortrait(), headImage,
				Dynamic.getImageOptions(dynamic.getType(), dynamic.getGender()));

		// Blank text only hides the view; the text is still passed through SmileUtils below.
		if (dynamic.getContent() == null) {
			tvContent.setVisibility(View.GONE);
		} else if (dynamic.getContent().equals("")) {
			tvContent.setVisibility(View.GONE);
		}

		String content = dynamic.getContent();
		Spannable spannable = SmileUtils.getSmiledText(DynamicDetailActivity.this, content);
		tvContent.setText(spannable, BufferType.SPANNABLE);

		// Order matters: URL spans are swapped for CustomUrlSpan first, and the underline span is
		// then laid on the text that call set.
		interceptHyperLink(tvContent);
		removeHyperLinkUnderline(tvContent);

		// Only these three roles set an icon; any other type leaves ivIdentity as it was.
		switch (dynamic.getType()) {
		case "relative":
			ivIdentity.setImageResource(R.drawable.icon_family);
			break;
		case "master":
			ivIdentity.setImageResource(R.drawable.icon_principal);
			break;
		case "teacher":
			ivIdentity.setImageResource(R.drawable.icon_teacher);
			break;
		}
		tvName.setText(dynamic.getName());
		tvTime.setText(StringUtils.friendlyTimeDynamic(dynamic.getUpdateTime()));

		// A video post hides the image area and sizes the player box from the thumbnail's aspect
		// ratio once Glide has the bitmap; the same thumbnail is also loaded into the player's own
		// thumb view through ImageLoader.
		if (dynamic.getMediaType().equals("video")) {
			llImgAudio.setVisibility(View.GONE);
			rlVideo.setVisibility(View.VISIBLE);
			String pic = dynamic.getVideoImage();
			videoView.setUp(dynamic.getVideoPath(), 0,
					"");
			Glide.with(this).asBitmap().load(pic)
					.into(new SimpleTarget<Bitmap>() {

						@Override
						public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
							int width = resource.getWidth();
							int height = resource.getHeight();

							// The longer side is pinned to 220 dp and the other scaled with
							// integer math; e.g. if 220 dp comes to 660 px, a 1280x720 frame gives
							// 660x371 and a 720x1280 frame gives 371x660.
							if (width >= height) {
								ViewGroup.LayoutParams lp = rlVideo.getLayoutParams();
								lp.width = DisplayUtils.Dp2Px(DynamicDetailActivity.this, 220);

								lp.height = lp.width * height / width;
								rlVideo.setLayoutParams(lp);
							} else {
								ViewGroup.LayoutParams lp = rlVideo.getLayoutParams();
								lp.height = DisplayUtils.Dp2Px(DynamicDetailActivity.this, 220);

								lp.width = lp.height * width / height;
								rlVideo.setLayoutParams(lp);
							}
						}
					});

			ImageLoader.getInstance().displayImage(pic,
					videoView.thumbImageView,
					MibabyApplication.defaultVideoOptions);
		} else {
			// Image posts show the grid only when there are images; a tap opens ShowImage2 with
			// the full list and the tapped index.
			if (dynamic.getImageInfos() != null
					&& dynamic.getImageInfos().size() > 0) {
				multiImageView.setVisibility(View.VISIBLE);
				multiImageView.setList(dynamic.getImageInfos());

				multiImageView
						.setOnItemClickListener(new MultiImageView.OnItemClickListener() {

							@Override
							public void onItemClick(View view, int position) {
								Intent intent = new Intent(
										DynamicDetailActivity.this,
										ShowImage2.class);
								intent.putParcelableArrayListExtra(
										"com.elneto.mibaby.IMAGES",
										dynamic.getImageInfos());
								intent.putExtra("com.elneto.mibaby.IMAGE_POSITION",
										position);
								startActivity(intent);
							}
						});
			} else {
				multiImageView.setVisibility(View.GONE);
			}
			llImgAudio.setVisibility(View.VISIBLE);
			rlVideo.setVisibility(View.GONE);
		}

		// With likes, the button shows the count and tvLike shows the names joined by a full-width
		// comma. The HTML starts with ". ", and the ImageSpan over index 0 draws the like icon in
		// place of that dot.
		if (dynamic.getLikeInfos().size() > 0) {
			tvLikeBtn.setText(dynamic.getLikeInfos().size() + "");
			tvLike.setVisibility(View.VISIBLE);
			String string = "";
			for (int i = 0; i < dynamic.getLikeInfos().size(); i++) {
				if (i == 0) {
					string = dynamic.getLikeInfos().get(i).getName();
				} else {
					String name = dynamic.getLikeInfos().get(i).getName();
					string = string + "，" + name;
				}
			}
			Spanned str = Html.fromHtml("<font color=#4DD0C8>. " + string
					+ "</font><font color=#999999>");

			SpannableStringBuilder sb = new SpannableStringBuilder(str);
			Drawable d = getResources().getDrawable(
					R.drawable.dynamic_btn_like2);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			ImageSpan imgSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
			sb.setSpan(imgSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tvLike.setText(sb);
		} else {
			tvLike.setVisibility(View.GONE);
			tvLikeBtn.setText("赞");
		}
		tvBelongClass.setText("所属班级：" + dynamic.getClassName());

		// Delete and shield buttons follow the server flags; the empty placeholder shows only when
		// neither is allowed.
		if (dynamic.isCouldDelete() == true) {
			tvDeleteBtn.setVisibility(View.VISIBLE);
		} else {
			tvDeleteBtn.setVisibility(View.GONE);
		}
		if (dynamic.isCouldShield() == true) {
			tvShieldBtn.setVisibility(View.VISIBLE);
		} else {
			tvShieldBtn.setVisibility(View.GONE);
		}
		if (dynamic.isCouldShield() == false && dynamic.isCouldDelete() == false) {
			tvEmptyBtn.setVisibility(View.VISIBLE);
		} else {
			tvEmptyBtn.setVisibility(View.GONE);
		}
		// Only teachers see the shield label. Status values other than NORMAL, AUTO_SHIELD and
		// HAND_SHIELD leave the label as it already was.
		if (getUserInfo().isTeacher()) {
			if (dynamic.getStatus() == Dynamic.NORMAL) {
				tvShield.setVisibility(View.GONE);
			} else if (dynamic.getStatus() == Dynamic.AUTO_SHIELD) {
				tvShield.setText("已自动屏蔽");
				tvShield.setVisibility(View.VISIBLE);
			} else if (dynamic.getStatus() == Dynamic.HAND_SHIELD) {
				tvShield.setText("已手动屏蔽");
				tvShield.setVisibility(View.VISIBLE);
			}
		} else {
			tvShield.setVisibility(View.GONE);
		}
	}

    /**
     * Sends a like for the given post. A parent account passes the id of the current dynamic
     * child; a teacher passes an empty string. On the matching result code the returned post
     * replaces dynamic and the header and comment list are rebuilt; the server message is toasted
     * whatever the code, and a null result toasts the network error.
     */
    public class LikeTask extends
            AsyncTask<String, Object, com.elneto.mibaby.api.Result> {
        public String dynamicId;

        public LikeTask(String dynamicId) {
            this.dynamicId = dynamicId;
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... params) {
            com.elneto.mibaby.api.Result result = null;
            try {
            	if (getUserInfo().isTeacher() == false) {
            		result = ApiClient.dynamicLike(getApp(),
							dynamicId, getApp().getDynamicChild().getId());
            	} else {
            		result = ApiClient.dynamicLike(getApp(),
							dynamicId, "");
            	}
            } catch (Exception e) {
                // Any failure becomes a null result, which onPostExecute reports as a network
                // error.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            if (result != null) {
                if (result.getCode().equals("39200")) {
                    JSONObject jo = (JSONObject) result.entity;
                    dynamic = Dynamic.parse(jo);

                    initHeadView();

                    comments.clear();

                    if (dynamic.getComments().size() > 0
                            && dynamic.getComments().size() <= 10) {
                        comments.addAll(dynamic.getComments());
                        dynamic.setCommentState(0);
                        moreComment.setVisibility(View.GONE);
                    } else if (dynamic.getComments().size() == 0) {
                        Comment comment = new Comment();
                        comment.setType("");
                        comment.setContent("");
                        comment.setSenderName("");
                        comments.add(comment);
                    } else {
                        for (int i = 0; i < 10; i++) {
                            comments.add(dynamic.getComments().get(i));
                        }
                        moreComment.setVisibility(View.VISIBLE);
                        dynamic.setCommentState(1);
                    }
                    adapter.notifyDataSetChanged();
                }
                Toast.makeText(DynamicDetailActivity.this, result.getMessage(),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(DynamicDetailActivity.this,
                        R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

	/**
	 * Fills the share sheet: the title is the class name plus a fixed suffix, the text is the post
	 * text through SmileUtils.addShareSmiles or a fixed line when the post has none, and both the
	 * title link and page link are shareUrl.
	 */
	private void showShare(String shareUrl, Dynamic dynamic) {
		OnekeyShare oks = new OnekeyShare();

		String title = dynamic.getClassName() + "的新动态 | 眯宝贝";
		String content;

		if (dynamic.getContent() == null || "".equals(dynamic.getContent())) {
			content = dynamic.getClassName() + " " + "新的班级动态，点我吧!";
		} else {
			content = SmileUtils.addShareSmiles(dynamic.getContent());
		}

		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setTitleUrl(shareUrl);
		oks.setText(content);

		// Picture source: the video thumbnail, else the first image's thumbnail, else empty.
		String picUrl;
		if (dynamic.getMediaType().equals("video")) {
			picUrl = dynamic.getVideoImage();
		} else {
			if (dynamic.getImageInfos().size() > 0) {
				picUrl = dynamic.getImageInfos().get(0).getThumbUrl();
			} else {
				picUrl = "";
			}
		}

		// If ImageLoader already holds the picture in its disk cache, that local path is given as
		// well as the URL set below.
		DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
		if (diskCache != null) {
			if (picUrl != null && !picUrl.equals("")) {
				File f = DiskCacheUtils.findInCache(picUrl, diskCache);
				if (f != null) {
					oks.setImagePath(f.getAbsolutePath());
				}
			}
		}

		if (picUrl != null && !picUrl.equals("")) {
			oks.setImageUrl(picUrl);
		} else {
			// With no picture, the share uses the file logo.png in IMAGE_DIR, after
			// ImageUtils.copySDcardLogo runs.
			ImageUtils.copySDcardLogo(DynamicDetailActivity.this);

			oks.setImagePath(new File(MibabyApplication.IMAGE_DIR, "logo.png").getAbsolutePath());
		}

		oks.setUrl(shareUrl);

		oks.setCallback(new OneKeyShareCallback(DynamicDetailActivity.this, getApp()));

		oks.show(this);
	}

	/**
	 * Asks the server how to share the post. On the matching code, type 1 (also the default when
	 * the reply has no type) opens the share sheet with the returned url, type 2 opens
	 * DynamicEditTemplateActivity with the url and post, and any other type does nothing. A thrown
	 * call yields null, and then no message is shown.
	 */
	public class ShareTask extends
			AsyncTask<Integer, Object, com.elneto.mibaby.api.Result> {
		public Dynamic dynamic;

		public ShareTask(Dynamic dy) {
			this.dynamic = dy;
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0) {
				if (values[0] instanceof Exception) {

				}
			}
		}

		@Override
		public com.elneto.mibaby.api.Result doInBackground(Integer... params) {
			try {
				return ApiClient.shareDynamic(getApp(), dynamic.getDynamicId());
			} catch (Exception e) {
				publishProgress(e);

				return null;
			}
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result result) {
			try {
				if (result != null && result.getCode().equals("39350")) {
					JSONObject jo = (JSONObject) result.entity;
					int type = 1;
					if (jo.has("type")) {
						type = jo.getInt("type");
					}
					String url = "";
					if (jo.has("url")) {
						url = jo.getString("url");
					}

					if (type == 1) {
						showShare(url, dynamic);
					} else if (type == 2) {
						Intent intent = new Intent(
								DynamicDetailActivity.this,
								DynamicEditTemplateActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("dynamic", dynamic);
						startActivity(intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shields the post on the server. On the matching code it marks the local copy and shows the
	 * label right away; the server message is toasted for any code, and a null result shows
	 * nothing.
	 */
	public class ShieldTask extends
			AsyncTask<Integer, Object, com.elneto.mibaby.api.Result> {
		public String dynamicId;

		public ShieldTask(String dynamicId) {
			this.dynamicId = dynamicId;
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0) {
				if (values[0] instanceof Exception) {
					
				}
			}
		}

		@Override
		public com.elneto.mibaby.api.Result doInBackground(Integer... params) {
			com.elneto.mibaby.api.Result result = null;
			try {
				result = ApiClient.shieldDynamic(getApp(), dynamicId);
			} catch (Exception e) {
				publishProgress(e);
			}
			
			return result;
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result result) {
			if (result != null) {
				try {
					if (result.getCode().equals("39150")) {
						// HAND_SHIELD is the status initHeadView labels as manually shielded. Setting
						// it here keeps a later initHeadView call showing the same label.
						// couldShield is cleared, but the shield button stays visible until the
						// head is rebuilt.
						dynamic.setStatus(Dynamic.HAND_SHIELD);
						dynamic.setCouldShield(false);
						tvShield.setText("已手动屏蔽");
						tvShield.setVisibility(View.VISIBLE);
					}
					Toast.makeText(DynamicDetailActivity.this,
							result.getMessage(), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes the post; on the matching code the activity finishes without calling setResult, so
	 * the caller gets no updated dynamic from this path. The message is toasted after finish is
	 * requested.
	 */
	public class DeleteTask extends
			AsyncTask<Integer, Object, com.elneto.mibaby.api.Result> {
		public String dynamicId;

		public DeleteTask(String dynamicId) {
			this.dynamicId = dynamicId;
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0) {
				if (values[0] instanceof Exception) {
					
				}
			}
		}

		@Override
		public com.elneto.mibaby.api.Result doInBackground(Integer... params) {
			com.elneto.mibaby.api.Result result = null;
			try {
				result = ApiClient.deleteDynamic(getApp(), dynamicId);
			} catch (Exception e) {
				publishProgress(e);
			}
			
			return result;
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result result) {
			if (result != null) {
				try {
					if (result.getCode().equals("39100")) {
						finish();
					}
					Toast.makeText(DynamicDetailActivity.this,
							result.getMessage(), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts content as a comment on dynamicId, or as a reply when actionId is set; a parent
	 * account also sends the current dynamic child id. On the matching code the list is rebuilt
	 * from the returned post. A null result puts the text back in the field, since hiddenSendView
	 * already cleared it, and toasts the network error.
	 */
	public class CommentTask extends
			AsyncTask<Integer, Object, com.elneto.mibaby.api.Result> {
		public String dynamicId;
		public String content;

		public CommentTask(String dynamicId, String content) {
			this.dynamicId = dynamicId;
			this.content = content;
		}

		
		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0) {
				if (values[0] instanceof Exception) {

				}
			}
		}

		@Override
		public com.elneto.mibaby.api.Result doInBackground(Integer... params) {
			com.elneto.mibaby.api.Result result = null;
			try {
				if (getUserInfo().isTeacher() == false) {
					result = ApiClient.commentDynamic(getApp(), dynamicId, actionId,
							getApp().getDynamicChild().getId(), content);
				} else {
					result = ApiClient.commentDynamic(getApp(), dynamicId, actionId,
							"", content);
				}
			} catch (Exception e) {
				publishProgress(e);
			}
			
			return result;
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result result) {
			if (result != null) {
				try {
					if (result.getCode().equals("39250")) {
						try {
							showContent();

							JSONObject jo = (JSONObject) result.entity;
							dynamic = Dynamic.parse(jo);

							initHeadView();

							comments.clear();

							// Here zero comments leave the list empty with no blank placeholder
							// row, and 10 or fewer set state 0.
							if (dynamic.getComments().size() <= 10) {
								comments.addAll(dynamic.getComments());
								dynamic.setCommentState(0);
								moreComment.setVisibility(View.GONE);
							} else {
								for (int i = 0; i < 10; i++) {
									comments.add(dynamic.getComments().get(i));
								}
								moreComment.setVisibility(View.VISIBLE);
								dynamic.setCommentState(1);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
							comments.clear();
							adapter.notifyDataSetChanged();
						}
					}
					Toast.makeText(DynamicDetailActivity.this,
							result.getMessage(), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				etInput.setText(content);
				Toast.makeText(DynamicDetailActivity.this,
						R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fetches the post by id. showProgress swaps in the loading screen before the call. A null
	 * result or entity shows the error screen; the matching code redraws the header and comment
	 * list, and any other code shows the error screen. onRefreshComplete runs on every path,
	 * ending a pull refresh.
	 */
	public class GetDetailTask extends
			AsyncTask<Integer, Object, com.elneto.mibaby.api.Result> {

		public String dynamicId;
		public boolean showProgress;

		public GetDetailTask(String dynamicId, boolean showProgress) {
			this.dynamicId = dynamicId;
			this.showProgress = showProgress;
		}

		@Override
		public void onPreExecute() {

			if (showProgress) {
				showLoading();
			}
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0) {
				if (values[0] instanceof Exception) {
					((Exception) values[0]).printStackTrace();
				}
			}
		}

		@Override
		public com.elneto.mibaby.api.Result doInBackground(Integer... params) {
			com.elneto.mibaby.api.Result result = null;
			try {
				result = ApiClient.getDynamicDetail(getApp(), dynamicId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result result) {
			if (result == null || result.entity == null) {

				showError();
			} else {
				if (result != null && result.getCode().equals("39050")) {

					try {
						showContent();

						JSONObject jo = (JSONObject) result.entity;
						dynamic = Dynamic.parse(jo);

						initHeadView();

						comments.clear();

						if (dynamic.getComments().size() > 0
								&& dynamic.getComments().size() <= 10) {
							comments.addAll(dynamic.getComments());
							dynamic.setCommentState(0);
							moreComment.setVisibility(View.GONE);
						} else if (dynamic.getComments().size() == 0) {
							Comment comment = new Comment();
							comment.setType("");
							comment.setContent("");
							comment.setSenderName("");
							comments.add(comment);
						} else {
							for (int i = 0; i < 10; i++) {
								comments.add(dynamic.getComments().get(i));
							}
							moreComment.setVisibility(View.VISIBLE);
							dynamic.setCommentState(1);
						}
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						comments.clear();
						adapter.notifyDataSetChanged();
					}
				} else {
					showError();
				}
			}
			plCommentList.onRefreshComplete();
		}
	}

	/**
	 * Handles the smile icon and the footer link. The smile icon toggles the emoji panel, hiding
	 * the keyboard when it opens and swapping its own icon for a keyboard one. tvMore flips
	 * between state 1 (first 10 shown) and state 2 (all shown), e.g. with 14 comments it goes from
	 * 10 rows to 14 and back; state 0 does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.smile_face:
			if (vg_more.getVisibility() == View.GONE) {
				vg_more.setVisibility(View.VISIBLE);
				hideKeyboard();
				smile_face
						.setImageResource(R.drawable.chatting_setmode_keyboard_btn_normal);
			} else {
				vg_more.setVisibility(View.GONE);
				smile_face.setImageResource(R.drawable.reply_smile);
			}
			break;
		case R.id.tvMore:
			int commentState = dynamic.getCommentState();

			if (commentState == 1) {
				comments.clear();
				comments.addAll(dynamic.getComments());
				adapter.notifyDataSetChanged();
				tvMore.setText("收起");
				dynamic.setCommentState(2);
			} else if (commentState == 2) {
				comments.clear();

				for (int i = 0; i < 10; i++) {
					comments.add(dynamic.getComments().get(i));
				}
				adapter.notifyDataSetChanged();
				tvMore.setText("更多");
				dynamic.setCommentState(1);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * The intent must carry the Parcelable "dynamic": initView reads it at once to draw the header
	 * and comments, and no server fetch runs on start. dynamic_id feeds the reload and comment
	 * tasks. manager is set before findViews and initView because hideKeyboard uses it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dynamic_detail);

		dynamic = getIntent().getParcelableExtra("dynamic");
		dynamicId = getIntent().getStringExtra("dynamic_id");
		name = getIntent().getStringExtra("name");
		position = getIntent().getIntExtra("position", 0);

		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

		findViews();
		initView();
	}

	/**
	 * Returns the current, possibly re-parsed dynamic and its list position to the caller as
	 * RESULT_OK, then closes.
	 */
	public void back(View v) {
		Intent intent = new Intent(this, DynamicListActivity.class);
		intent.putExtra("dynamic", dynamic);
		intent.putExtra("position", position);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Cancels the detail and share tasks if started; cancel(true) also interrupts their background
	 * thread, and a cancelled AsyncTask skips onPostExecute.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mGetDetailTask != null) {
			mGetDetailTask.cancel(true);
		}

		if (mShareTask != null) {
			mShareTask.cancel(true);
		}
	}

	/**
	 * Labels for the 21 cartoon stickers; index k labels a_(k+1), and getGridChildView2 slices
	 * this array with the same bounds as reslistA.
	 */
	public String[] expressionNames = { "你好", "坏笑", "害羞", "哦耶", "好开心", "好喜欢", "哇哦",
			"亲亲", "没看到", "哼", "尴尬", "抠鼻", "酱紫", "酷", "伤心", "咆哮", "好棒", "吓", "生气",
			"悲哀", "该吃药了"

	};

	/**
	 * Creates the indicator dots: type 1 adds 2 to indicator1, type 2 adds 3 to indicator2, each
	 * with an id equal to its index and not clickable, so only page changes move the check. tips
	 * holds only the buttons from the latest call.
	 */
	private void setUI(int type) {
		if (tips != null) {
			tips = null;
		}
		if (type == 1) {
			tips = new RadioButton[2];
		} else if (type == 2) {
			tips = new RadioButton[3];
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(5, 0, 0, 0);
		for (int i = 0; i < tips.length; i++) {
			RadioButton button = new RadioButton(this);
			button.setLayoutParams(layoutParams);
			button.setClickable(false);
			button.setId(i);
			tips[i] = button;
			tips[i].setButtonDrawable(R.drawable.expression_radiobutton_background);
			if (type == 1) {
				indicator1.addView(tips[i]);
			} else if (type == 2) {
				indicator2.addView(tips[i]);
			}
		}
	}

	/**
	 * Swaps every URLSpan in the text for a CustomUrlSpan over the same range, so link taps go
	 * through CustomUrlSpan; text without URL spans is left untouched. Span positions are read
	 * from the original text, and the edited copy is set back on the view.
	 */
	private void interceptHyperLink(TextView textView){
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = textView.getText();
		if(text instanceof Spannable){
			int end = text.length();
			Spannable spannable = (Spannable)textView.getText();
			URLSpan urlSpans[] = spannable.getSpans(0, end, URLSpan.class);
			if(urlSpans.length==0){
				return;
			}
			//需要截获UrlSpan
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			for(URLSpan urlSpan : urlSpans){
				CustomUrlSpan customUrlSpan = new CustomUrlSpan(this, urlSpan.getURL());
				int spanStart = spannable.getSpanStart(urlSpan);
				int spanEnd = spannable.getSpanEnd(urlSpan);
				builder.setSpan(customUrlSpan, spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				builder.removeSpan(urlSpan);
			}
			textView.setText(builder);
		}
	}

	/**
	 * Lays one NoUnderLineSpan over the whole current text in place, so it has to run after
	 * interceptHyperLink has set its copy.
	 */
	private void removeHyperLinkUnderline(TextView textView){
		CharSequence text = textView.getText();
		if( text instanceof Spannable ) {
			Spannable spannable = (Spannable)textView.getText();
			NoUnderLineSpan custom = new NoUnderLineSpan();
			spannable.setSpan(custom, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}
}
