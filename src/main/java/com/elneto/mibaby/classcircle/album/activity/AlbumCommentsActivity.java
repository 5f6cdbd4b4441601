/*
 * Shows the comments on one class album, with a bottom bar for replying to the album or to a
 * single comment. The first page loads in GetAlbumCommentTask. Later pages load in
 * GetMoreAlbumCommentTask when a scroll stops at the footer, and they append to the shared
 * comments list that the adapter displays. Replies and deletions run in their own AsyncTasks and
 * then reload or patch that list. The expression pager feeds text into medInput: small faces are
 * inserted, while tapping a large face sends the whole input at once. The replyNumChanged flag
 * goes back to the caller through the result Intent.
 */
package com.elneto.mibaby.classcircle.album.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.chat.adapter.ExpressionAdapter;
import com.elneto.mibaby.chat.adapter.ExpressionAdapter2;
import com.elneto.mibaby.chat.adapter.ExpressionPagerAdapter;
import com.elneto.mibaby.classcircle.album.adapter.AlbumCommentAdapter;
import com.elneto.mibaby.classcircle.album.bean.ClassAlbum;
import com.elneto.mibaby.utils.KeyboardUtils;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.views.ExpandGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

@SuppressLint("NewApi")
public class AlbumCommentsActivity extends BabyActivity {

	/**
	 * Reply bar. The show* helpers make it visible only together with the comment list, so nothing
	 * can be typed while the page is loading or showing an error.
	 */
	public View input;

	public EditText medInput;

	public LinearLayout ll_face_container;

	// 表情
	public List<String> reslist;
	// 大表情
	public List<String> reslistA;
	public ViewPager facePager;
	public InputMethodManager manager;
	public ImageView faceBtn;

	// 底部小圆点
	public RadioButton[] tips;
	// 表情标题
	public ImageView face_child;
	public ImageView face_normal;
	// 底部小圆点
	public RadioGroup indicator1;
	public RadioGroup indicator2;

	/**
	 * Captions for the large expressions, paired by index with reslistA (a_1 to a_21). It needs at
	 * least as many entries as reslistA has, because getGridChildView2 slices both lists with the
	 * same bounds.
	 */
	public String[] expressionNames = { "你好", "坏笑", "害羞", "哦耶", "好开心", "好喜欢",
			"哇哦", "亲亲", "没看到", "哼", "尴尬", "抠鼻", "酱紫", "酷", "伤心", "咆哮", "好棒",
			"吓", "生气", "悲哀", "该吃药了" };

	/**
	 * 正文区显示加载
	 */
	public RelativeLayout rlLoading;

	/**
	 * 正文取数失败
	 */
	public RelativeLayout rlError;

	/**
	 * Read once from the launching Intent and passed to every fetch and reply call; a missing
	 * extra leaves it null.
	 */
	public String albumId;

	public PullToRefreshListView commentList;

	/**
	 * Created on each successful first-page load over the comments list itself, so later changes
	 * to that list only need notifyDataSetChanged.
	 */
	public AlbumCommentAdapter adapter;

	public GetAlbumCommentTask getAlbumCommentTask;

	public GetMoreAlbumCommentTask getMoreAlbumCommentTask;

	public DeletedCommentTask deletedCommentTask;

	public View pullUpfooterView;
	public View finish_load;
	public View upLoading;
	/**
	 * Next page for load-more. refresh always fetches page 1 and resets this to 2, and it grows by
	 * one after each non-empty extra page.
	 */
	public int page = 2;

	/**
	 * Pending reply. A tap on a comment fills in the target; the send paths create an untargeted
	 * one when it is null and clear it after sending, so the next message goes to the album unless
	 * another comment is tapped.
	 */
	public ClassAlbum.AlbumComment mComment;
	public ReplyAlbumTask replyAlbumTask;

	/**
	 * Backing list shared with the adapter. First-page loads replace its contents, load-more
	 * appends to it and delete removes from it.
	 */
	public List<ClassAlbum.AlbumComment> comments = new ArrayList<ClassAlbum.AlbumComment>();

	/**
	 * Gate for the scroll listener. It is set true after the first page loads and false once a
	 * later page comes back empty or not as an array.
	 */
	public boolean canLoadMore = false;

	// 评论回复数改变了
	public boolean replyNumChanged;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_comments);
		// Must be set before refresh below, whose background task reads it.
		albumId = getIntent().getStringExtra("albumId");
		initView();
		// true shows the full-screen loading state; pull-to-refresh and post-reply reloads pass
		// false and keep the list visible.
		refresh(true);
	}

	@Override
	public void onDestroy() {
		// Cancelling stops onPostExecute from running, so these tasks do not touch the views after
		// the Activity has gone.
		if (getAlbumCommentTask != null) {
			getAlbumCommentTask.cancel(true);
		}
		if (getMoreAlbumCommentTask != null) {
			getMoreAlbumCommentTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Routed through back so that the reply-count result is set for the Back key as well
			// as for the on-screen button.
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void back(View view) {
		hideKeyboard();
		Intent in = new Intent();
		// The caller can check this flag to learn whether a reply was added or deleted and update
		// its own count.
		in.putExtra("replyNumChanged", replyNumChanged);
		setResult(Activity.RESULT_OK, in);
		finish();
	}

	/**
	 * Always loads page 1 and sets page to 2, so the next load-more asks for the page after the
	 * first.
	 */
	private void refresh(boolean views) {
		getAlbumCommentTask = new GetAlbumCommentTask(views);
		getAlbumCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		page = 2;
	}

	private void hideKeyboard() {
		// Only asks the input manager to hide the keyboard when a view has focus, since the
		// focused view provides the window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				((InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
		}
	}

	// 页面切换
	private void chooseFace(int value) {
		// 1 highlights the small-face tab and 2 the large-face tab; any other value changes
		// nothing.
		if (value == 1) {
			face_normal
					.setImageResource(R.drawable.icon_expressinon_check);
			face_child
					.setImageResource(R.drawable.icon_expression_normal);

		} else if (value == 2) {
			face_normal
					.setImageResource(R.drawable.icon_expressinon_normal);
			face_child
					.setImageResource(R.drawable.icon_expression_check);
		}
	}

	/**
	 * Builds names as prefix, underscore and index from 1 up to getSum. For example ("a", 3) gives
	 * a_1, a_2, a_3, and a getSum below 1 gives an empty list.
	 */
	private List<String> getExpressionRes(String s, int getSum) {

		List<String> reslist = new ArrayList<String>();

		for (int x = 1; x <= getSum; x++) {

			String filename = s + "_" + x;

			reslist.add(filename);

		}
		return reslist;

	}

	/**
	 * Builds small-face page i of the pager: page 1 holds reslist items 0 to 26 and page 2 holds
	 * the rest (ee_28 to ee_35, eight faces). Both pages end with a delete key.
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view
				.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 27);
			list.addAll(list1);
		} else if (i == 2) {
			List<String> list2 = reslist.subList(27,
					(reslist.size()));
			list.addAll(list2);
		}

		// The delete key is the last cell of each page, and the click handler recognises it by
		// this name.
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(
				this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (!filename.equals("delete_expression")) { // 不是删除键，显示表情
						// Appends a face only while the text has at most 95 characters.
						// Separately, the TextWatcher warns at 100 but does not trim the text.
						if (medInput.getText().length() > 95) {
							Toast.makeText(AlbumCommentsActivity.this,
									"超过最大字数", Toast.LENGTH_SHORT).show();
						} else {

							Spannable smiledText = SmileUtils.getSpannable(
									AlbumCommentsActivity.this, filename);
							medInput.append(smiledText);
						}
					} else { // 删除文字或者表情

						// Backspace deletes a whole face token when the text before the cursor
						// ends with one. For example, if the last "[" is at index 2, the cursor is
						// at 7, SmileUtils knows the five characters from 2 to 7, and the
						// character at 6 is "]", then indices 2 to 7 are removed; otherwise one
						// character is deleted.
						if (!TextUtils.isEmpty(medInput.getText())) {
							int selectionStart = medInput
									.getSelectionStart();// 获取光标的位置

							// A cursor at 0 has nothing before it, so nothing is deleted.
							if (selectionStart > 0) {
								String body = medInput.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置

								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString())
											&& String.valueOf(medInput.getEditableText()
													.charAt(selectionStart - 1)).equals("]"))

										medInput.getEditableText()
										.delete(i, selectionStart);
									else
										medInput.getEditableText()
										.delete(selectionStart - 1,
												selectionStart);
								} else {
									medInput.getEditableText().delete(
											selectionStart - 1,
											selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
					// Editing errors are only logged, so a failed insert or delete leaves the text
					// as it was.
					e.printStackTrace();
				}

			}
		});
		return view;
	}

	/**
	 * Builds large-face page i: page 1 holds items 0 to 7, page 2 holds 8 to 15 and page 3 holds
	 * 16 to the end (five of 21). Each caption comes from expressionNames at the same index. There
	 * is no delete key.
	 */
	private View getGridChildView2(int i) {
		View view = View.inflate(this, R.layout.expression_gridview2, null);
		ExpandGridView gv = (ExpandGridView) view
				.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		List<String> Namelist = Arrays.asList(expressionNames);
		List<String> Namelist1 = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslistA.subList(0, 8);
			list.addAll(list1);
			List<String> Namelist2 = Namelist.subList(0, 8);
			Namelist1.addAll(Namelist2);
		} else if (i == 2) {
			List<String> list2 = reslistA.subList(8, 16);
			list.addAll(list2);
			List<String> Namelist2 = Namelist.subList(8, 16);
			Namelist1.addAll(Namelist2);
		} else if (i == 3) {
			List<String> list3 = reslistA.subList(16,
					(reslistA.size()));
			list.addAll(list3);
			// The end index comes from reslistA.size(), so this relies on expressionNames being at
			// least as long as reslistA.
			List<String> Namelist2 = Namelist.subList(16,
					(reslistA.size()));
			Namelist1.addAll(Namelist2);
		}

		final ExpressionAdapter2 expressionAdapter = new ExpressionAdapter2(
				this, 1, list, Namelist1);

		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A large face is a message of its own: it is appended and then the whole input is
				// sent right away, without pressing send.
				String filename = expressionAdapter.getItem(position);
				Spannable smiledText = SmileUtils.getSpannable2(
						AlbumCommentsActivity.this, filename);
				medInput.append(smiledText);

				// 回复内容
				String content = medInput.getText().toString();
				// With no comment tapped first, this creates an untargeted comment that replies to
				// the album itself.
				if (mComment == null) {
					mComment = new ClassAlbum.AlbumComment();
				}
				if (StringUtils.isEmpty(content)) {
					Toast.makeText(AlbumCommentsActivity.this,
							R.string.comment_null, Toast.LENGTH_SHORT).show();

					return;
				}

				// 发送回复内容
				if (!StringUtils.isEmpty(content)) {
					replyAlbumTask = new ReplyAlbumTask();
					mComment.setContent(content);
					mComment.setmAlbumId(albumId);
					replyAlbumTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, mComment);
				}

				// Sending clears the input, hides the panels and drops the pending target,
				// whatever the result of the task.
				hiddenSendView();
				mComment = null;
			}
		});
		return view;
	}

	/**
	 * Wires up the views in order: state layouts, input watcher, list and footer, list gestures,
	 * then the expression pager and its indicators. The pager listeners call chooseFace and check
	 * indicator dots, so the indicators must be found before the pager is set up.
	 */
	private void initView() {
		rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
		rlError = (RelativeLayout) findViewById(R.id.rlError);
		input = findViewById(R.id.ll_reply);
		ll_face_container = (LinearLayout) this
				.findViewById(R.id.ll_face_container);
		face_child = (ImageView) findViewById(R.id.face_child);
		face_normal = (ImageView) findViewById(R.id.face_normal);
		indicator1 = (RadioGroup) findViewById(R.id.indicator1);
		indicator2 = (RadioGroup) findViewById(R.id.indicator2);
		manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		rlError.findViewById(R.id.btn_reload).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						refresh(true);
					}
				});

		medInput = (EditText) findViewById(R.id.reply_msg);
		medInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only warns; it does not block or trim the extra text.
				if (s.length() >= 100) {
					Toast.makeText(AlbumCommentsActivity.this, "超过最大字数",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		commentList = (PullToRefreshListView) findViewById(R.id.comment_list);
		ListView list = commentList.getRefreshableView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			list.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// Pull-down refresh only. Loading more happens through the footer and the scroll listener
		// below.
		commentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullUpfooterView = LayoutInflater.from(this).inflate(
				R.layout.xlistview_footer, null);
		finish_load = pullUpfooterView.findViewById(R.id.finish_load);
		upLoading = pullUpfooterView
				.findViewById(R.id.xlistview_footer_content);
		// Added as not selectable and kept hidden until a load-more starts, so it does not react
		// to taps.
		list.addFooterView(pullUpfooterView, null, false);
		pullUpfooterView.setVisibility(View.GONE);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is SCROLL_STATE_IDLE. The last position is the footer, so this fires
				// when scrolling stops at the end of the list. canLoadMore is true only while more
				// pages may exist.
				if (scrollState == 0
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (canLoadMore) {
						pullUpfooterView.setVisibility(View.VISIBLE);
						finish_load.setVisibility(View.GONE);
						upLoading.setVisibility(View.VISIBLE);
						// Starts a fetch only when none has run yet or the previous one has
						// stopped running, so a repeated scroll stop cannot fetch the same page
						// twice in parallel.
						if (getMoreAlbumCommentTask == null) {
							getMoreAlbumCommentTask = new GetMoreAlbumCommentTask();
							getMoreAlbumCommentTask
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else if (getMoreAlbumCommentTask.getStatus() != AsyncTask.Status.RUNNING) {
							getMoreAlbumCommentTask = new GetMoreAlbumCommentTask();
							getMoreAlbumCommentTask
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		commentList
		.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Set to 1, but refresh then sets page back to 2 after starting the page-1 fetch.
				page = 1;
				refresh(false);
			}
		});
		commentList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are offset by one from comments, the same shift the long-click handler
				// checks for.
				ClassAlbum.AlbumComment comment = comments
						.get(position - 1);
				// Only the target is set here. showInput adds the current user as sender, and the
				// send button later adds the content and album id.
				mComment = new ClassAlbum.AlbumComment();
				mComment.setTarget(comment.getSender());
				mComment.setTargetName(comment.getSenderName());
				showInput(mComment);
			}
		});
		commentList
		.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				int posi = position - 1;
				// Positions outside comments, such as the header or footer, are consumed without
				// action.
				if (posi < 0 || posi >= comments.size()) {
					return true;
				}
				final ClassAlbum.AlbumComment comment = comments
						.get(position - 1);
				// Teachers may delete any comment; other users only those whose sender name
				// matches their own name.
				if (getApp().getUserInfo().isTeacher()
						|| comment.getSenderName().equals(
								getApp().getUserInfo().getName())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AlbumCommentsActivity.this);
					builder.setMessage("确认删除此条回复吗?");

					builder.setPositiveButton("删除",
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							deletedCommentTask = new DeletedCommentTask(
									AlbumCommentsActivity.this,
									comment);
							deletedCommentTask
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					});

					builder.setNegativeButton("取消", null);

					builder.show();

				}

				return true;
			}
		});

		// -----------表情-----------
		reslist = getExpressionRes("ee", 35);
		// Large faces a_1 to a_21. Together with reslist this gives five pager pages: 0 and 1 for
		// small faces, 2 to 4 for large faces.
		reslistA = getExpressionRes("a", 21);
		// 显示所有的表情
		List<View> views = new ArrayList<View>();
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
		facePager = (ViewPager) findViewById(R.id.viewPager);
		facePager.setAdapter(new ExpressionPagerAdapter(views));
		facePager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Pages 0 and 1 belong to the small-face group, which has two dots; later pages
				// belong to the large-face group, which has three dots. For example, page 4 checks
				// indicator2 with id 2, its third dot.
				if (index <= 1) {
					chooseFace(1);
					indicator1.setVisibility(View.VISIBLE);
					indicator2.setVisibility(View.GONE);
					indicator1.check(index);
				} else {
					chooseFace(2);
					indicator1.setVisibility(View.GONE);
					indicator2.setVisibility(View.VISIBLE);
					indicator2.check(index - 2);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// 设置默认选中第一个选项卡
		chooseFace(1);
		// setUI gives the dots ids from 0 upward, so check(0) right after it selects the first
		// small-face dot.
		setUI(1);
		indicator1.check(0);
		setUI(2);
		indicator1.setVisibility(View.VISIBLE);
		indicator2.setVisibility(View.GONE);
		face_normal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				chooseFace(1);
				facePager.setCurrentItem(0);
			}
		});
		face_child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				chooseFace(2);
				// Jumps to page 2, the first large-face page.
				facePager.setCurrentItem(2);

			}
		});

		faceBtn = (ImageView) findViewById(R.id.smile_face);
		faceBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles the face panel. Opening it hides the keyboard and changes the button
				// icon to a keyboard; closing it restores the smile icon.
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

		medInput.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// On finger lift the face panel closes and the keyboard opens. Returning false
				// lets the EditText still handle the touch, for example to place the cursor.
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

		final Button btnSend = (Button) findViewById(R.id.btn_send_comment);
		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 回复内容
				String content = medInput.getText().toString();
				// Same send flow as a large-face tap: an untargeted comment if none is pending,
				// empty input rejected, then send, reset and clear.
				if (mComment == null) {
					mComment = new ClassAlbum.AlbumComment();
				}
				if (StringUtils.isEmpty(content)) {
					Toast.makeText(AlbumCommentsActivity.this,
							R.string.comment_null, Toast.LENGTH_SHORT).show();

					return;
				}

				// 发送回复内容
				if (!StringUtils.isEmpty(content)) {
					replyAlbumTask = new ReplyAlbumTask();
					mComment.setContent(content);
					mComment.setmAlbumId(albumId);
					replyAlbumTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, mComment);
				}
				hiddenSendView();
				mComment = null;
			}
		});
	}

	/**
	 * When nothing has focus, medInput takes focus first so there is a window token to hide the
	 * keyboard with.
	 */
	private void hideIME() {
		View view = getCurrentFocus();
		if (view == null) {
			view = medInput;
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			view.requestFocus();
		}
		manager.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The view has to be focusable and focused before showSoftInput can attach the keyboard to it.
	 */
	public void ShowIME(View v) {
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		manager.showSoftInput(v, 0);
	}

	// 初始化表情选中背景
	private void setUI(int id) {
		// id 1 builds two dots in indicator1 and id 2 builds three in indicator2. The dots are not
		// clickable and only follow the page changes.
		if (tips != null) {
			tips = null;
		}
		if (id == 1) {
			tips = new RadioButton[2];
		} else if (id == 2) {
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
			// Ids 0 to n-1 let the RadioGroup check calls take a page index directly.
			button.setId(i);
			tips[i] = button;
			tips[i].setButtonDrawable(R.drawable.expression_radiobutton_background);
			if (id == 1) {
				indicator1.addView(tips[i]);
			} else if (id == 2) {
				indicator2.addView(tips[i]);
			}
		}
	}

	/**
	 * The three show helpers switch between mutually exclusive states: loading, content with input
	 * bar, and error with reload button.
	 */
	private void showLoading() {
		rlLoading.setVisibility(View.VISIBLE);
		rlError.setVisibility(View.GONE);
		commentList.setVisibility(View.GONE);
		input.setVisibility(View.GONE);
	}

	private void showContent() {
		rlLoading.setVisibility(View.GONE);
		rlError.setVisibility(View.GONE);
		commentList.setVisibility(View.VISIBLE);
		input.setVisibility(View.VISIBLE);
	}

	private void showError() {
		rlLoading.setVisibility(View.GONE);
		rlError.setVisibility(View.VISIBLE);
		commentList.setVisibility(View.GONE);
		input.setVisibility(View.GONE);
	}

	/**
	 * 获取相册评论
	 */
	public class GetAlbumCommentTask extends
			AsyncTask<String, Object, Result> {

		public boolean showProgress;
		public List<ClassAlbum.AlbumComment> fetchedComments;

		public GetAlbumCommentTask(boolean showProgress) {
			this.showProgress = showProgress;
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				// Always page 1, whatever the page field holds.
				return ApiClient.getAlbumComment(getApp(), albumId, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (showProgress) {
				showLoading();
			}
		}

		@Override
		public void onPostExecute(Result res) {
			super.onPostExecute(res);
			// A null result or a non-array entity shows the error view, even during a
			// pull-to-refresh that had kept the list visible.
			if (res == null || !(res.entity instanceof JSONArray)) {

				showError();

			} else if (res.getCode().equals("20004")) {
				try {
					showContent();
					fetchedComments = ClassAlbum.AlbumComment
							.parse((JSONArray) res.entity);
					comments.clear();
					comments.addAll(fetchedComments);
					// A new adapter on each reload scrolls the list back to the top.
					adapter = new AlbumCommentAdapter(
							AlbumCommentsActivity.this, comments);
					commentList.setAdapter(adapter);
					canLoadMore = true;

				} catch (Exception e) {
					e.printStackTrace();

					showError();

				}
			} else if (res.getCode().equals("20005")) {
			}

			// Runs on every path, so the pull-to-refresh spinner always stops.
			commentList.onRefreshComplete();
		}

	}

	public class GetMoreAlbumCommentTask extends
			AsyncTask<String, Object, Result> {

		public List<ClassAlbum.AlbumComment> newComments;

		@Override
		public Result doInBackground(String... params) {
			try {
				// Reads the shared page field at run time; it only moves forward after a non-empty
				// page arrives.
				return ApiClient.getAlbumComment(getApp(), albumId,
						page);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result res) {
			super.onPostExecute(res);
			if (res == null || !(res.entity instanceof JSONArray)) {
				// A null result replaces the whole screen with the error view, while a non-array
				// entity is treated as the end of the list.
				if (res == null) {
					showError();
				} else {
					canLoadMore = false;
					finish_load.setVisibility(View.VISIBLE);
					upLoading.setVisibility(View.GONE);
					pullUpfooterView.setVisibility(View.VISIBLE);
				}
			} else if (res.getCode().equals("20004")) {
				try {
					showContent();
					newComments = ClassAlbum.AlbumComment
							.parse((JSONArray) res.entity);
					if (newComments.size() > 0) {

						comments.addAll(newComments);
						adapter.notifyDataSetChanged();
						// For example, after a refresh page is 2; a non-empty page 2 makes it 3
						// for the next scroll stop.
						page++;
						canLoadMore = true;
						finish_load.setVisibility(View.GONE);
						upLoading.setVisibility(View.VISIBLE);
						pullUpfooterView.setVisibility(View.GONE);
					} else {
						// An empty page shows the finished footer and stops further load-more
						// until a refresh sets canLoadMore again.
						canLoadMore = false;
						finish_load.setVisibility(View.VISIBLE);
						upLoading.setVisibility(View.GONE);
						pullUpfooterView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();

					showError();
				}

			}
			commentList.onRefreshComplete();
		}

	}

	public class DeletedCommentTask extends
			AsyncTask<String, Object, Result> {

		public ProgressDialog progressDialog;

		public ClassAlbum.AlbumComment comment;

		public Context context;

		public DeletedCommentTask(Context context,
				ClassAlbum.AlbumComment comment) {
			this.comment = comment;
			this.context = context;
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				// Deletes by the comment's id on the server; the local list changes only after a
				// success code.
				return ApiClient.deleteAlbumReply(getApp(),
						comment.getmId());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Shown on the given context and dismissed at the end of onPostExecute on every path.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.isRunning));
			progressDialog.show();
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null && result.entity != null) {
				if (result.getCode().equals("21002")) {
					replyNumChanged = true;
					// Removal uses List.remove(Object), which takes out the first element equal to
					// the same object passed to this task.
					comments.remove(comment);
					adapter.notifyDataSetChanged();
					Toast.makeText(context, "删除成功",
							Toast.LENGTH_SHORT).show();
				} else {

					// Other codes show the server's message. A null result or null entity shows
					// nothing and only closes the dialog.
					Toast.makeText(context, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Resets the reply bar after a send: keyboard and panels hidden, text cleared and the generic
	 * hint restored.
	 */
	public void hiddenSendView() {
		hideIME();
		input.setVisibility(View.VISIBLE);
		facePager.setVisibility(View.GONE);
		ll_face_container.setVisibility(View.GONE);
		medInput.setText("");
		medInput.setHint("回复信息");
	}

	private void showInput(ClassAlbum.AlbumComment comment) {
		// Tags the bar with the pending comment and names the target in the hint, or uses a
		// default label when the target has no name.
		input.setTag(comment);
		input.setVisibility(View.VISIBLE);
		medInput.setText("");
		String name = comment.getTargetName();
		// The sender is the current user, filled in here so the send button only adds content and
		// album id.
		comment.setSender(getUserInfo().getUserId());
		comment.setSenderName(getUserInfo().getName());
		if (name == null) {
			name = "发布者";
		}
		medInput.setHint("回复" + name);
		medInput.setFocusable(true);
		medInput.requestFocus();
		// Toggles rather than shows the keyboard, so it follows the keyboard's current state.
		manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public class ReplyAlbumTask extends
	AsyncTask<ClassAlbum.AlbumComment, Object, Result> {

		/**
		 * Set from onProgressUpdate when the background call throws, so onPostExecute skips its
		 * own messages and no second toast is shown.
		 */
		public boolean failed;
		@Override
		public Result doInBackground(ClassAlbum.AlbumComment... params) {
			try {
				return ApiClient.replyAlbum(getApp(),
						params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				// Sends the exception to the UI thread, because a Toast cannot be shown from
				// doInBackground.
				publishProgress(e);
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (!failed) {
				if (result != null) {
					if (result.getCode().equals("21000")) {
						replyNumChanged = true;
						KeyboardUtils
						.hideKeyboard(AlbumCommentsActivity.this);
						Toast.makeText(AlbumCommentsActivity.this,
								"发送成功", Toast.LENGTH_SHORT).show();
						// A successful reply reloads page 1 without the loading screen, so the new
						// comment appears and the load-more page starts again from 2.
						refresh(false);
					} else {
						Toast.makeText(AlbumCommentsActivity.this,
								"发送失败，请重新尝试", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}

		/**
		 * Runs on the UI thread before onPostExecute, so failed is already set by the time
		 * onPostExecute checks it.
		 */
		@Override
		public void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			if (values != null && values.length > 0) {
				Object obj = values[0];
				if (obj instanceof Exception) {
					failed = true;
					Toast.makeText(AlbumCommentsActivity.this,
							R.string.reply_grow_error, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

}
