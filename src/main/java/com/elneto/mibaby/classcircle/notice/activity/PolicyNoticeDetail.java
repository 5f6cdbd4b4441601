/*
 * Shows one policy notice with its comments, and lets the user reply in text or with expression
 * stickers, delete their own replies, confirm reading and turn a local reminder on or off.
 * onCreate builds the header and list views, then refresh starts GetPolicyNoticeTask, whose result
 * is parsed into mDetail and drawn by setView. Later comment pages are appended by
 * GetPolicyCommentTask whenever the list comes to rest with its footer in view. Replies are
 * drafted in the shared mComment field, which a tapped comment or name fills with a target, and
 * both send paths post the draft through ReplyPolicyNotice and then reload. Reminder state lives
 * in a local alarm table keyed by notice id, and every query opens the database and closes it
 * again.
 */
package com.elneto.mibaby.classcircle.notice.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.chat.adapter.ExpressionAdapter;
import com.elneto.mibaby.chat.adapter.ExpressionAdapter2;
import com.elneto.mibaby.chat.adapter.ExpressionPagerAdapter;
import com.elneto.mibaby.classcircle.notice.bean.Alarm;
import com.elneto.mibaby.classcircle.notice.bean.PolicyNotice;
import com.elneto.mibaby.classcircle.notice.bean.PolicyNotice.PolicyNoticeComment;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.activity.ShowImage2;
import com.elneto.mibaby.common.adapter.AudioAdapter;
import com.elneto.mibaby.common.bean.ImageInfo;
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
import org.json.JSONObject;

/**
 * Screen for a single notice; the layout, the header and all tasks are wired to the activity's
 * public fields, so every nested class reads and writes the same state.
 */
@TargetApi(9)
public class PolicyNoticeDetail extends BabyActivity {

    /**
     * Full-screen state panels; each of showContent, showLoading, showError and showDeleted makes
     * one of the four visible and hides the other three.
     */
    public RelativeLayout rlContent, rlError, rlLoading, rlDeleted;

    /**
     * Keyboard service, fetched in onCreate before any listener can call hideIME, showInput or
     * ShowIME.
     */
    public InputMethodManager manager;

    /**
     * Both come from the launching intent: noticeId is the notice to load, and a from value of
     * "push" makes back start Main before finishing.
     */
    public String noticeId, from;

    /**
     * Parsed notice from the latest successful detail load; it is null until GetPolicyNoticeTask
     * succeeds and is replaced, with its comment list, on every refresh.
     */
    public PolicyNotice mDetail;

    public PullToRefreshListView commentList;

    /**
     * ListView inside commentList; initView adds the paging footer and headerView to it.
     */
    public ListView listView;

    public TextView sender, publishTime, tvReplyCount, timeView;

    /**
     * Draft reply being composed: created with a target when a comment or a name is tapped, or
     * lazily on send; it gets its text and notice on send and is then set back to null.
     */
    public PolicyNotice.PolicyNoticeComment mComment;

    public TextPage title, content;

    /**
     * Taken from the application in onCreate and sent with every detail and comment-page request.
     */
    public String schoolId;

    /**
     * feed_comments holds the reply count and is hidden when the count is zero; remindCheckBoxView
     * holds the reminder checkbox and is shown only for a future alarm time.
     */
    public RelativeLayout feed_comments, remindCheckBoxView;


    /**
     * gvImages shows the notice images and opens the full-screen viewer on a tap; gvAudios lists
     * the audio clips through AudioAdapter.
     */
    public GridView gvImages, gvAudios;


    /**
     * Inflated in initHeardView and added to the comment list in initView, so the notice body
     * scrolls together with its comments.
     */
    public View headerView;

    /**
     * Reply text field; the expression pages, the send button and the keyboard helpers all work on
     * it.
     */
    public EditText medInput;

    /**
     * Rebuilt by setView on every detail load; the paging task only notifies it after appending
     * comments.
     */
    public CommentsListAdapter commentsListAdapter;

    // 是否还能加载下一页评论
    public boolean canLoadMore = false;
    // 下一次请求的页数
    public int mPage = 2;
    // 上拉刷新的footerView
    public View pullUpfooterView;
    /**
     * finish_load marks that no pages remain and upLoading shows a fetch in progress; the code
     * shows only one of the two at a time.
     */
    public View finish_load;
    public View upLoading;
    /**
     * Read confirmation button, visible only for notices of reply type 2; a click posts
     * PostNoticeStatTask.
     */
    public Button readBtn;
    /**
     * Mirrors whether the stored alarm for this notice is enabled; its change listener writes the
     * new state back to the alarm table.
     */
    public CheckBox remindBox;

    /**
     * Reply bar that holds medInput; showInput stores the current draft as its tag.
     */
    public View input;

    /**
     * ll_face_container wraps the expression pager; face_normal and face_child are the two group
     * tabs, and faceBtn toggles the panel against the keyboard.
     */
    public LinearLayout ll_face_container;
    public ImageView face_normal, face_child, remindImg, faceBtn;
    /**
     * indicator1 holds two dots for the two normal expression pages and indicator2 three dots for
     * the sticker pages; each dot's id is its page offset inside the group, which is what check
     * receives.
     */
    public RadioGroup indicator1, indicator2;
    /**
     * Normal expression names, "ee_1" to "ee_35" after initView.
     */
    public List<String> reslist;
    /**
     * Sticker names "a_1" to "a_21", index-aligned with expressionNames.
     */
    public List<String> reslistA;
    /**
     * Dots built by the most recent setUI call; after initView it holds indicator2's three.
     */
    public RadioButton[] tips;
    public TextView remindText;
    /**
     * Each task field holds the instance started most recently; back cancels the comment-paging,
     * detail, sticker-reply and delete tasks when they are set.
     */
    public PostNoticeStatTask mPostNoticeStatTask;
    public DeletePolicyReply mDeletePolicyReply;
    /**
     * Set by setAlarm from the stored alarms and set to true at the start of every checkbox
     * change, so checking the box always re-enables the stored alarms.
     */
    public boolean isDelete;
    /**
     * Reassigned each time the alarm database is opened; that database is closed again at the end
     * of the same method.
     */
    public AlarmDao dao;
    public GetPolicyCommentTask mGetPolicyCommentTask;
    public ReplyPolicyNotice mReplyPolicyNotice;
    /**
     * 21 captions shown under the stickers; entry k labels reslistA entry k, so "a_1" gets the
     * first name.
     */
    public String[] expressionNames = {"你好", "坏笑", "害羞", "哦耶", "好开心", "好喜欢",
            "哇哦", "亲亲", "没看到", "哼", "尴尬", "抠鼻", "酱紫", "酷", "伤心", "咆哮", "好棒",
            "吓", "生气", "悲哀", "该吃药了"};
    /**
     * Five pages in this order: 0 and 1 hold normal expressions, 2 to 4 hold stickers.
     */
    public ViewPager facePager;
    /**
     * Latest detail load; refresh replaces it and back cancels it.
     */
    public GetPolicyNoticeTask getPolicyNoticeTask;

    /**
     * Highlights the tab of the active group: 1 for normal expressions, 2 for stickers; any other
     * value changes nothing.
     */
    private void chooseFace(int flag) {
        if (flag == 1) {
            face_normal.setImageResource(R.drawable.icon_expressinon_check);
            face_child.setImageResource(R.drawable.icon_expression_normal);
        } else if (flag == 2) {
            face_normal.setImageResource(R.drawable.icon_expressinon_normal);
            face_child.setImageResource(R.drawable.icon_expression_check);
        }
    }

    /**
     * Builds prefix_1 up to prefix_length in order, e.g. ("a", 3) gives a_1, a_2, a_3; a length of
     * 0 gives an empty list.
     */
    private List<String> getExpressionRes(String prefix, int length) {
        List<String> resList = new ArrayList<String>();
        for (int index = 1; index <= length; index++) {
            resList.add(prefix + "_" + index);
        }
        return resList;
    }

    // 初始化表情第一屏
    private View getGridChildView(int i) {

        // Page 1 takes the first 27 names and page 2 the rest, ee_28 to ee_35 for 35 names; each
        // page ends with a delete key, giving 28 and 9 cells. Any other i gives a page holding
        // only the delete key.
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
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(
                this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // An expression is refused once the field holds more than 95 characters;
                        // the text watcher only warns at 100.
                        if (medInput.getText().length() > 95) {
                            Toast.makeText(PolicyNoticeDetail.this,
                                    "超过最大字数", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // The spannable goes at the end of the text, not at the cursor.
                        Spannable spannable = SmileUtils.getSpannable(
                                PolicyNoticeDetail.this, filename);
                        medInput.append(spannable);
                    } else { // 删除文字或者表情
                        if (!TextUtils.isEmpty(medInput.getText())) {

                            // Delete example: with text "ab[x]" and the cursor at 5, the text
                            // before the cursor is "ab[x]" and its last "[" is at 2; if "[x]" is a
                            // known SmileUtils key, characters 2 to 5 are removed together,
                            // otherwise only the one before the cursor.
                            int selectionStart = medInput
                                    .getSelectionStart();// 获取光标的位置
                            if (selectionStart > 0) {
                                String body = medInput.getText()
                                        .toString().substring(0,
                                                selectionStart);
                                int lastIndex = body.lastIndexOf("[");// 获取最后一个表情的位置
                                if (lastIndex != -1) {
                                    String cs = body.substring(
                                            lastIndex, selectionStart).toString();
                                    if (SmileUtils.containsKey(cs))
                                        medInput.getEditableText().delete(
                                                lastIndex, selectionStart);
                                    else {
                                        medInput.getEditableText().delete(
                                                selectionStart - 1,
                                                selectionStart);
                                    }
                                } else {
                                    medInput.getEditableText().delete(
                                            selectionStart - 1,
                                            selectionStart);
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

    // 初始化表情第二屏
    private View getGridChildView2(int i) {

        // Sticker page 1 takes a_1 to a_8, page 2 a_9 to a_16, page 3 a_17 to a_21, each with the
        // matching captions; these pages have no delete key.
        View view = View.inflate(this, R.layout.expression_gridview2, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        List<String> nameList = Arrays.asList(expressionNames);
        List<String> nameList1 = new ArrayList<String>();
        if (i == 1) {
            list.addAll(reslistA.subList(0, 8));
            nameList1.addAll(nameList.subList(0, 8));
        } else if (i == 2) {
            list.addAll(reslistA.subList(8, 16));
            nameList1.addAll(nameList.subList(8, 16));
        } else if (i == 3) {
            list.addAll(reslistA.subList(16, 21));
            nameList1.addAll(nameList.subList(16, 21));
        }

        final ExpressionAdapter2 expressionAdapter = new ExpressionAdapter2(
                this, 1, list, nameList1);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Picking a sticker sends at once: its text is appended and the whole field is
                // posted as a reply through mReplyPolicyNotice. A target stored in mComment
                // earlier is kept, because only the content and the notice are overwritten; then
                // the input resets and the draft is cleared.
                String filename = expressionAdapter.getItem(position);
                medInput.append(SmileUtils.getSpannable2(
                        PolicyNoticeDetail.this, filename));
                String content = medInput.getText().toString();
                if (mComment == null)
                    mComment = new PolicyNotice.PolicyNoticeComment();
                if (StringUtils.isEmpty(content)) {
                    Toast.makeText(PolicyNoticeDetail.this,
                            R.string.comment_null, Toast.LENGTH_SHORT).show();
                    return;
                } else if (!StringUtils.isEmpty(content)) {
                    mReplyPolicyNotice = new ReplyPolicyNotice(PolicyNoticeDetail.this);
                    mComment.setReplyContent(content);
                    mComment.setPolicNotice(mDetail);
                    mReplyPolicyNotice.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mComment);
                }
                hiddenSendView();
                mComment = null;
            }
        });
        return view;
    }

    private void hideIME() {
        // With nothing focused, medInput is focused first so there is a window token to hide the
        // keyboard from.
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


    private void initHeardView() {

        // Must run before initView, which adds this header to the comment list.
        headerView = View.inflate(this, R.layout.policy_notice_details_headview, null);

        sender = (TextView) headerView.findViewById(R.id.sender);
        publishTime = (TextView) headerView.findViewById(R.id.publish_time);
        title = (TextPage) headerView.findViewById(R.id.tvTitles);
        content = (TextPage) headerView.findViewById(R.id.note);

        gvAudios = (GridView) headerView.findViewById(R.id.gvRadios);
        gvImages = (GridView) headerView.findViewById(R.id.gvImages);
        feed_comments = (RelativeLayout) headerView.findViewById(R.id.feed_comments);
        tvReplyCount = (TextView) headerView.findViewById(R.id.tvReplyCount);

        remindImg = (ImageView) headerView.findViewById(R.id.remindImg);
        remindText = (TextView) headerView.findViewById(R.id.remindText);
        remindCheckBoxView = (RelativeLayout) headerView.findViewById(R.id.remindON);
        readBtn = (Button) headerView.findViewById(R.id.btn_read);
        remindBox = (CheckBox) headerView.findViewById(R.id.remindBox);
        timeView = (TextView) headerView.findViewById(R.id.time);


        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PostNoticeStatTask reads mDetail when it is constructed, so this click relies on
                // a notice having been loaded.
                mPostNoticeStatTask = new PostNoticeStatTask();
                mPostNoticeStatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Below Honeycomb a long press on the title is consumed by returning true, so no default
        // long-press action runs; the content instead shows its cursor and returns false, so its
        // default handling still follows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            title.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            content.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    content.setCursorVisible(true);
                    return false;
                }
            });
        }

        gvImages.setOnItemClickListener(new GridView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The grid's adapter carries the notice it was built from, so the viewer gets that
                // notice's image list and the tapped index.
                ImagesGridAdapter adapter = (ImagesGridAdapter) ((GridView) parent).getAdapter();
                PolicyNotice newsInfo = adapter.getDetail();
                startImagePagerActivity(position,
                        newsInfo.getmImgs());
            }
        });


    }

    private void startImagePagerActivity(int pos, ArrayList<ImageInfo> images) {
        Intent intent = new Intent(this, ShowImage2.class);
        // ShowImage2 reads the image list and the start index from these two extras.
        intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES",
                images);
        intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", pos);
        startActivity(intent);
    }


    private void initView() {
        // Assumes initHeardView has already built headerView and its child views.
        rlLoading = (RelativeLayout) this.findViewById(R.id.rlLoading);
        rlError = (RelativeLayout) this.findViewById(R.id.rlError);
        rlDeleted = (RelativeLayout) this.findViewById(R.id.rlDeleted);
        input =  findViewById(R.id.ll_reply);
        ll_face_container = (LinearLayout) findViewById(R.id.ll_face_container);
        face_child = (ImageView) findViewById(R.id.face_child);
        face_normal = (ImageView) findViewById(R.id.face_normal);
        indicator1 = (RadioGroup) findViewById(R.id.indicator1);
        indicator2 = (RadioGroup) findViewById(R.id.indicator2);
        rlError.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry from the error panel reloads with the full-screen loading panel.
                refresh(true);
            }
        });
        rlContent = (RelativeLayout) this.findViewById(R.id.rlContent);
        medInput = (EditText) findViewById(R.id.reply_msg);
        medInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Only warns at 100 or more characters; the text is not trimmed.
                if (s.length() >= 100) {
                    Toast.makeText(PolicyNoticeDetail.this, "超过最大字数",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        commentList = (PullToRefreshListView) findViewById(R.id.lvNotice_comments);
        listView = commentList.getRefreshableView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // Only pull-from-top refresh is enabled; further pages come from the scroll listener
        // below, not from a pull-up gesture.
        commentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        pullUpfooterView = LayoutInflater.from(PolicyNoticeDetail.this)
                .inflate(R.layout.xlistview_footer, null);

        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);

        // Added as a non-selectable footer and hidden until a page fetch starts.
        listView.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // The next page is fetched only when the list is idle, the footer (the last
                    // item) is in view, and canLoadMore still allows more pages. A new task starts
                    // only if none is running, so repeated flings cannot request the same page
                    // twice.
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && canLoadMore) {
                        pullUpfooterView.setVisibility(View.VISIBLE);
                        finish_load.setVisibility(View.GONE);
                        upLoading.setVisibility(View.VISIBLE);
                        if (mGetPolicyCommentTask == null) {
                            mGetPolicyCommentTask = new GetPolicyCommentTask();
                            mGetPolicyCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else if (mGetPolicyCommentTask.getStatus() != AsyncTask.Status.RUNNING) {
                            mGetPolicyCommentTask = new GetPolicyCommentTask();
                            mGetPolicyCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        // Headers always come before the items, so adding this after the footer does not change
        // row order.
        commentList.getRefreshableView().addHeaderView(headerView);
        commentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reloads without the full-screen loading panel.
                refresh(false);
            }
        });
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // 前两项是下拉头和详情头，不是评论
                int pos = position - 2;
                // The bounds check stops taps on the headers, the footer and the invisible
                // placeholder row; the placeholder lives in its own list, so the notice's empty
                // comment list rejects every position.
                if (pos < 0 || pos >= mDetail.getComments().size()) {
                    return;
                }
                PolicyNoticeComment comment = mDetail.getComments().get(pos);
                // The new draft targets the tapped comment's sender; showInput then sets the same
                // hint again and fills in the current user as the sender.
                medInput.setHint("回复" + comment.getSenderName());
                mComment = new PolicyNotice.PolicyNoticeComment();
                mComment.setReplyerId(comment.getSenderId());
                mComment.setReplyerName(comment.getSenderName());
                mComment.setPolicNotice(comment.getPolicNotice());
                showInput(mComment);

            }
        });
        commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Same offset of 2; only comments whose sender name equals the current user's name
                // get the delete dialog, and returning true consumes the press so no click
                // follows.
                int pos = position - 2;
                if (pos >= 0 && pos < mDetail.getComments().size()) {
                    final PolicyNotice.PolicyNoticeComment comment = mDetail.getComments()
                            .get(pos);
                    if (comment.getSenderName()
                            .equals(getApp().getUserInfo().getName())) {
                        AlertDialog.Builder build = new AlertDialog.Builder(
                                PolicyNoticeDetail.this);
                        build.setMessage("确认删除此条回复吗?")
                                .setPositiveButton("删除", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        mDeletePolicyReply = new DeletePolicyReply(PolicyNoticeDetail.this, comment, true);
                                        mDeletePolicyReply.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                })
                                .setNegativeButton("取消", null).show();
                    }
                }
                return true;
            }
        });

        // The order in which the views are added fixes the pager indices 0 to 4 that
        // onPageSelected and the two tab buttons rely on.
        reslist = getExpressionRes("ee", 35);
        reslistA = getExpressionRes("a", 21);
        List<View> views = new ArrayList<View>();
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        View gv13 = getGridChildView2(1);
        View gv14 = getGridChildView2(2);
        View gv15 = getGridChildView2(3);
        views.add(gv1);
        views.add(gv2);
        views.add(gv13);
        views.add(gv14);
        views.add(gv15);
        facePager = (ViewPager) this.findViewById(R.id.viewPager);
        facePager.setAdapter(new ExpressionPagerAdapter(views));
        facePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Pages 0 and 1 select the normal tab and dot index; pages 2 to 4 select the
                // sticker tab and dot index minus 2, so page 4 checks dot 2.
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
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // setUI(1) builds indicator1's two dots and setUI(2) then builds indicator2's three; dot
        // ids start at 0, so check(0) selects the first page's dot, and the panel opens on the
        // normal tab.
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
                // Each tab jumps to the first page of its group, 0 or 2, and onPageSelected then
                // updates the dots.
                facePager.setCurrentItem(0);
            }
        });
        face_child.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseFace(2);
                facePager.setCurrentItem(2);
            }
        });
        faceBtn = (ImageView) findViewById(R.id.smile_face);
        faceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the panel hides the keyboard and shows the keyboard icon; closing it
                // restores the smile icon but does not reopen the keyboard.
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
                // On finger-up the panel closes and the keyboard opens; returning false lets the
                // EditText still handle the touch and place its cursor.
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
        Button button = (Button) findViewById(R.id.btn_send_comment);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text shows a toast and returns before hiddenSendView, so the draft and its
                // target survive. Otherwise the draft gets the text and the notice and is posted
                // on AsyncTask's serial executor by a local task; clearing mComment afterwards
                // makes the next send without a tapped target start a fresh draft.
                String content = medInput.getText().toString();
                if (mComment == null)
                    mComment = new PolicyNotice.PolicyNoticeComment();
                if (StringUtils.isEmpty(content)) {
                    Toast.makeText(PolicyNoticeDetail.this,
                            R.string.comment_null, Toast.LENGTH_SHORT).show();
                    return;
                } else if (!StringUtils.isEmpty(content)) {
                    ReplyPolicyNotice task = new ReplyPolicyNotice(PolicyNoticeDetail.this);
                    mComment.setReplyContent(content);
                    mComment.setPolicNotice(mDetail);
                    task.execute(mComment);
                }
                hiddenSendView();
                mComment = null;
            }
        });
    }

    /**
     * 刷新
     *
     * @param loading 是否显示加载框
     */
    private void refresh(boolean loading) {
        // Allows paging again; the detail task then resets mPage to 2 in its onPreExecute.
        canLoadMore = true;
        getPolicyNoticeTask = new GetPolicyNoticeTask(this, loading);
        getPolicyNoticeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noticeId);
    }

    /**
     * 复位页数
     */
    private void resetPage() {
        // Page 2 is the first page the scroll listener requests; the comments parsed with the
        // detail fill the list before that.
        mPage = 2;
    }

    /**
     * Shows the alarm time, then looks up stored alarms whose notice id is this id with or without
     * the "_2" suffix. With several matches the last one decides the checkbox and isDelete. With
     * none, the box is checked and an enabled alarm is inserted under noticeId plus "_2", so later
     * loads find it.
     */
    private void setAlarm() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = sdf.format(mDetail.getAlarmTime());
        timeView.setText(time);
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "alarm-db", null);
        // db is closed in finally in every case; both Errors and Exceptions are only printed.
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            DaoMaster master = new DaoMaster(db);
            dao = master.newSession().getAlarmDao();
            QueryBuilder<Alarm> queryBuilder = dao.queryBuilder();
            queryBuilder.whereOr(
                    AlarmDao.Properties.NoticeId.eq(mDetail.getNoticeId() + "_2"),
                    AlarmDao.Properties.NoticeId.eq(mDetail.getNoticeId()));
            List<Alarm> alarms = queryBuilder.list();
            for (Alarm alarm : alarms) {
                if (alarm.getNeedAlarm()) {
                    // On a refresh, the change listener installed by the previous setView is
                    // already attached, so a state change here also runs it.
                    remindBox.setChecked(true);
                    isDelete = false;
                } else {
                    remindBox.setChecked(false);
                    isDelete = true;
                }
            }
            if (alarms.size() == 0) {
                remindBox.setChecked(true);
                isDelete = false;
                Alarm alarm = new Alarm();
                alarm.setTime(time);
                alarm.setNoticeId(noticeId + "_2");
                alarm.setNoticeTitle(mDetail.getTitle());
                alarm.setNeedAlarm(true);
                dao.insert(alarm);
            }
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }

        }
    }

    /**
     * Makes 2 dots for flag 1 or 3 for flag 2, non-clickable, with ids from 0 and a 5-pixel left
     * margin, and adds them to the matching indicator.
     */
    private void setUI(int flag) {
        if (tips != null) {
            tips = null;
        }
        if (flag == 1) {
            tips = new RadioButton[2];
        } else if (flag == 2) {
            tips = new RadioButton[3];
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 0, 0, 0);
        for (int i = 0; i < tips.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setLayoutParams(layoutParams);
            button.setClickable(false);
            button.setId(i);
            tips[i] = button;
            tips[i].setButtonDrawable(R.drawable.expression_radiobutton_background);
            if (flag == 1) {
                indicator1.addView(tips[i]);
            } else if (flag == 2) {
                indicator2.addView(tips[i]);
            }
        }
    }

    /**
     * Loads the detail for the id passed to execute; the context argument is not stored, and
     * showLoading decides whether the loading panel covers the screen.
     */
    public class GetPolicyNoticeTask extends AsyncTask<String, Object, Result> {

        public boolean showLoading;

        public GetPolicyNoticeTask(Context context, boolean loading) {
            this.showLoading = loading;
        }

        @Override
        public Result doInBackground(String... params) {
            // Any exception turns into a null result, which onPostExecute shows as the error
            // panel.
            String noticeId = params[0];
            try {
                return ApiClient.getPolicyNoticeDetail(getApp(), noticeId, schoolId,
                        true);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            // Success needs a non-null result, an entity and code "14000". A failure that still
            // has an entity and carries code "20005" shows the deleted panel; every other failure
            // shows the error panel.
            if (result == null || result.entity == null || !result.getCode().equals("14000")) {
                if (result != null && result.entity != null && result.getCode().equals("20005"))
                    showDeleted();
                else
                    showError();
            } else {
                List<PolicyNoticeComment> list = new ArrayList<PolicyNoticeComment>();
                try {
                    JSONObject json = (JSONObject) result
                            .entity;
                    mDetail = PolicyNotice.parse(json);
                    // Notices whose reply type is not 2 count as read once opened: mDetail is
                    // flagged, and the result intent tells the caller which id was read. Type 2
                    // waits for readBtn.
                    if (mDetail.getReplyType() != 2) {
                        mDetail.setRead(true);
                        Intent i = new Intent();
                        i.putExtra("isRead", true);
                        i.putExtra("id", mDetail.getNoticeId());
                        setResult(RESULT_OK, i);
                    }
                    setView();
                    showContent();
                } catch (Exception e) {
                    // Parse or render exceptions fall back to the error panel.
                    showError();
                    e.printStackTrace();
                }
                commentList.onRefreshComplete();

            }
        }

        @Override
        public void onPreExecute() {
            if (showLoading)
                showLoading();
            // The page number is reset before each load, so a reload never continues paging from
            // an older page.
            resetPage();
        }

    }

    public class ReplyPolicyNotice extends
            AsyncTask<PolicyNotice.PolicyNoticeComment, Object, Result> {

        public Context context;
        public PolicyNotice.PolicyNoticeComment comment;

        public boolean hasError;

        public ReplyPolicyNotice(Context context) {
            this.context = context;
        }

        @Override
        public Result doInBackground(PolicyNotice.PolicyNoticeComment... params) {
            try {
                // Kept on the task; the server call receives the same draft object.
                comment = params[0];
                return ApiClient.replyPolicy(getApp(), comment);
            } catch (Exception e) {
                e.printStackTrace();
                // publishProgress sends the failure to onProgressUpdate on the UI thread for the
                // toast; the method still returns null.
                publishProgress(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // Success needs no reported error and a non-null result; the result code is not
            // checked. The keyboard is hidden, a toast shows, and refresh(false) reloads the whole
            // notice so the new reply appears.
            if (!hasError && result != null) {
                KeyboardUtils.hideKeyboard(PolicyNoticeDetail.this);
                Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
                refresh(false);
            }
        }

        @Override
        public void onProgressUpdate(Object... values) {
            // Only an Exception as the first value marks the send as failed.
            if (values != null && values.length > 0 && values[0] instanceof Exception) {
                hasError = true;
                Toast.makeText(PolicyNoticeDetail.this, R.string.reply_grow_error, Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }

    /**
     * Fetches page mPage of comments for noticeId; execute's parameters are not read. The private
     * constructor is used only by the scroll listener.
     */
    public class GetPolicyCommentTask extends AsyncTask<String, Object, Result> {

        private GetPolicyCommentTask() {
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getPolicyReply(getApp(), noticeId, schoolId, mPage);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            // A null result or a non-array entity stops paging and shows the finished marker in
            // the footer.
            if (result == null || !(result.entity instanceof JSONArray)
                    || ((JSONArray) result.entity == null)) {
                canLoadMore = false;
                finish_load.setVisibility(View.VISIBLE);
                upLoading.setVisibility(View.GONE);
                pullUpfooterView.setVisibility(View.VISIBLE);
            } else {
                JSONArray jsonArray = (JSONArray) result.entity;
                try {
                    // A non-empty page advances mPage, e.g. from 2 to 3, appends the comments, and
                    // hides the footer so the next idle stop at the bottom can fetch again; an
                    // empty page stops paging as above.
                    if (jsonArray.length() > 0) {
                        mPage++;
                        List<PolicyNoticeComment> list = PolicyNoticeComment.parse(jsonArray);
                        // The adapter holds this same list when setView built it from the notice's
                        // comments.
                        mDetail.getComments().addAll(list);
                        commentsListAdapter.notifyDataSetChanged();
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs after every outcome, ending any pull-refresh animation.
            commentList.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * Draws the loaded notice into the header and rebuilds the comment adapter; refresh runs it
     * after every successful load.
     */
    private void setView() {
        if (mDetail != null) {
            // The reminder row is shown only when an alarm time exists and is not already past;
            // setAlarm then loads or creates the stored alarm.
            if (mDetail.getAlarmTime() == null || mDetail.getAlarmTime().before(new Date())
                    || mDetail.getAlarmTime().equals("")
                    || mDetail.getAlarmTime().equals("0")) {
                remindCheckBoxView.setVisibility(View.GONE);
            } else {
                remindCheckBoxView.setVisibility(View.VISIBLE);
                setAlarm();
            }
            sender.setText(mDetail.getSender());
            publishTime.setText(StringUtils.classNoticeTime(mDetail.getTime()));
            Spannable span = SmileUtils.getSmiledText(this, mDetail.getTitle());
            title.setText(span, TextView.BufferType.SPANNABLE);

            Spannable span1 = SmileUtils.getSmiledText(this, mDetail.getContent());
            content.setText(span1, TextView.BufferType.SPANNABLE);
            // With zero replies the count row is hidden.
            if (mDetail.getReplyCount() == 0) {
                feed_comments.setVisibility(View.GONE);
            } else {
                feed_comments.setVisibility(View.VISIBLE);
                tvReplyCount.setText(String.valueOf(mDetail.getReplyCount()));
            }

            // Column width by image count: one image 240 dp, two 80 dp, three or more 64 dp; with
            // none the grid is hidden but still gets the 64 dp width and an empty adapter.
            int width = DisplayUtils.Dp2Px(this, 64);
            int pic_count = mDetail.getmImgs().size();
            if (pic_count == 0) {
                gvImages.setVisibility(View.GONE);
            }
            if (pic_count == 1) {
                width = DisplayUtils.Dp2Px(this, 240);
            }
            if (pic_count == 2) {
                width = DisplayUtils.Dp2Px(this, 80);
            }
            gvImages.setColumnWidth(width);
            ImagesGridAdapter imgAdapter = new ImagesGridAdapter(PolicyNoticeDetail.this,
                    mDetail);
            gvImages.setAdapter(imgAdapter);
            // The audio grid is hidden when there are no clips; its adapter is set in either case.
            if (mDetail.getmAudios().size() == 0) {
                gvAudios.setVisibility(View.GONE);
            }
            AudioAdapter audioAdapter = new AudioAdapter(this, mDetail.getmAudios());
            gvAudios.setAdapter(audioAdapter);
            // With no comments, the adapter gets a separate list holding one blank placeholder and
            // the state "no", which makes its row invisible; the notice's own comment list stays
            // empty.
            if (mDetail.getComments().size() == 0) {
                ArrayList<PolicyNoticeComment> list = new ArrayList<PolicyNoticeComment>();
                PolicyNoticeComment comment = new PolicyNoticeComment();
                comment.setSenderName("");
                comment.setSenderId("");
                comment.setReplyContent("");
                comment.setTime(new Date());
                list.add(comment);
                commentsListAdapter = new CommentsListAdapter(PolicyNoticeDetail.this, list, "no");
            } else {
                commentsListAdapter = new CommentsListAdapter(PolicyNoticeDetail.this, mDetail.getComments(), null);
            }
            commentList.setAdapter(commentsListAdapter);
        }
        // Only reply type 2 shows readBtn; its label, enabled state and the status icon and text
        // follow mDetail.isRead().
        if (mDetail.getReplyType() != 2) {
            readBtn.setVisibility(View.GONE);
            remindImg.setImageResource(R.drawable.notice_unimport_read);
            remindText.setVisibility(View.INVISIBLE);

        } else {
            readBtn.setVisibility(View.VISIBLE);
            if (mDetail.isRead()) {
                remindImg.setImageResource(R.drawable.notice_import_unread);
                remindText.setText("未确认");
                remindText.setTextColor(this.getResources().getColor(R.color.red));
                readBtn.setText("确认已读");
                readBtn.setEnabled(true);
            } else {
                remindImg.setImageResource(R.drawable.notice_import_read);
                remindText.setText("已确认");
                remindText.setTextColor(this.getResources().getColor(R.color.top_bar_normal_bg));
                readBtn.setText("已读");
                readBtn.setEnabled(false);
            }
        }
        // Each change opens the alarm database, loads this notice's alarms under either id, sets
        // needAlarm on each to the new checked state and closes the database; with no stored alarm
        // nothing is written.
        remindBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isDelete = true;
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(PolicyNoticeDetail.this, "alarm-db", null);
                SQLiteDatabase db = helper.getWritableDatabase();
                try {
                    DaoMaster master = new DaoMaster(db);
                    DaoSession session = master.newSession();
                    dao = session.getAlarmDao();
                    QueryBuilder<Alarm> queryBuilder = dao.queryBuilder();
                    queryBuilder.whereOr(AlarmDao.Properties.NoticeId.eq(mDetail.getNoticeId() + "_2"), AlarmDao.Properties.NoticeId.eq(mDetail.getNoticeId()));
                    List<Alarm> alarms = queryBuilder.list();
                    if (isChecked) {
                        if (isDelete) {
                            for (Alarm alarm : alarms) {
                                alarm.setNeedAlarm(true);
                                dao.update(alarm);
                            }
                        }

                    } else {
                        for (Alarm alarm : alarms) {
                            alarm.setNeedAlarm(false);
                            dao.update(alarm);
                        }
                    }
                } catch (Error e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        db.close();
                    }


                }
            }
        });
    }

    public class PostNoticeStatTask extends AsyncTask<Void, Object, Result> {
        /**
         * Captured from mDetail when the task is created, so a notice must already be loaded.
         */
        public String noticeId = mDetail.getNoticeId();

        @Override
        public Result doInBackground(Void... params) {
            Result res = null;
            try {
                res = ApiClient.postPolicyNoticeStat(getApp(), noticeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            try {
                // Code "14100" counts as success; any other result shows the server message in a
                // toast.
                if (result == null || !result.getCode().equals("14100")) {
                    Toast.makeText(PolicyNoticeDetail.this, result.getMessage(),
                            Toast.LENGTH_LONG).show();
                } else {
                    // On success the result intent marks the id as read. Reply types 0 and 1 show
                    // the plain read icon and hide the text; type 2 shows the confirmed text and
                    // colour and disables readBtn; any other type only sets the result.
                    Intent i = new Intent();
                    i.putExtra("isRead", true);
                    i.putExtra("id", mDetail.getNoticeId());
                    PolicyNoticeDetail.this.setResult(RESULT_OK, i);
                    switch (mDetail.getReplyType()) {
                        case 0:
                            remindImg.setImageResource(R.drawable.notice_unimport_read);
                            remindText.setVisibility(View.GONE);
                            break;
                        case 1:
                            remindImg.setImageResource(R.drawable.notice_unimport_read);
                            remindText.setVisibility(View.GONE);
                            break;
                        case 2:
                            remindText.setVisibility(View.VISIBLE);
                            remindText.setText("已确认");
                            remindText.setTextColor(PolicyNoticeDetail.this.getResources().getColor(R.color.top_bar_normal_bg));
                            remindImg.setImageResource(R.drawable.notice_import_read);
                            readBtn.setText("已读");
                            readBtn.setEnabled(false);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws one comment per row; a non-null state marks the placeholder list, whose rows are
     * inflated invisible. Visibility is set only when a row is inflated.
     */
    public class CommentsListAdapter extends BaseAdapter {

        /**
         * Row views plus the comment bound last, which the name click listeners read when tapped.
         */
        public class Holder {
            public TextView sender, replyTarget, content, time, address;
            public ImageView photo;
            public PolicyNotice.PolicyNoticeComment comment;

        }

        public Context mContext;
        public ArrayList<PolicyNotice.PolicyNoticeComment> comments;
        public String mState;

        public CommentsListAdapter(Context context,
                                   ArrayList<PolicyNotice.PolicyNoticeComment> comments, String state) {
            this.mContext = context;
            this.comments = comments;
            this.mState = state;
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the comment.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder = null;
            // Each row is inflated and given its listeners once; the listeners read holder.comment
            // at click time, so a recycled row replies to the comment it currently shows.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.notice_comment,
                        null);
                TextView time = (TextView) view
                        .findViewById(R.id.tvGrow_comment_time);
                TextView sender = (TextView) view
                        .findViewById(R.id.tvReply_sender);
                TextView replyTarget = (TextView) view
                        .findViewById(R.id.tvReplyTarget);
                TextView content = (TextView) view
                        .findViewById(R.id.tvGrow_comment_content);
                TextView address = (TextView) view
                        .findViewById(R.id.tv_adress);
                ImageView photo = (ImageView) view.findViewById(R.id.reply_photo);

                holder = new Holder();
                holder.content = content;
                holder.time = time;
                holder.address = address;
                holder.sender = sender;
                holder.replyTarget = replyTarget;
                holder.photo = photo;
                if (mState != null) {
                    view.setVisibility(View.INVISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
                sender.setTag(holder);
                // Tapping the sender name starts a reply to that comment's sender; tapping the
                // target name starts a reply to whoever that comment answered. Both replace the
                // activity's mComment before showInput.
                sender.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Holder holder = (Holder) v.getTag();
                        PolicyNotice.PolicyNoticeComment comment = holder.comment;
                        PolicyNoticeDetail activity = (PolicyNoticeDetail) mContext;
                        mComment = new PolicyNotice.PolicyNoticeComment();
                        mComment.setReplyerId(comment.getSenderId());
                        mComment.setReplyerName(comment.getSenderName());
                        mComment.setPolicNotice(mDetail);
                        activity.showInput(mComment);

                    }
                });
                replyTarget.setTag(holder);
                replyTarget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Holder holder = (Holder) v.getTag();
                        PolicyNoticeComment comment = holder.comment;
                        PolicyNoticeDetail activity = (PolicyNoticeDetail) mContext;
                        mComment = new PolicyNoticeComment();
                        mComment.setReplyerId(comment.getReplyerId());
                        mComment.setReplyerName(comment.getReplyerName());
                        mComment.setPolicNotice(mDetail);
                        activity.showInput(mComment);
                    }
                });
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            final PolicyNotice.PolicyNoticeComment comment = comments.get(i);
            holder.comment = comment;
            holder.sender.setText(comment.getSenderName());
            holder.time.setText(StringUtils.friendly_time3(comment.getTime()));
            Spannable span1 = SmileUtils.getSmiledText(mContext, comment.getReplyContent());
            holder.content.setText(span1, TextView.BufferType.SPANNABLE);

            // Unless the comment ignores its target, the target name and its label are shown;
            // otherwise both are made invisible, which keeps their space.
            if (!holder.comment.ignoreTarget()) {
                holder.replyTarget.setVisibility(View.VISIBLE);
                holder.replyTarget.setText(comment.getReplyerName());
                holder.address.setVisibility(View.VISIBLE);
            } else {
                holder.replyTarget.setVisibility(View.INVISIBLE);
                holder.address.setVisibility(View.INVISIBLE);
            }
            // The sender's portrait loads asynchronously with the app's default user image
            // options.
            ImageLoader.getInstance().displayImage(comment.getSenderPortrait(), holder.photo, MibabyApplication.defaultUserOptions);
            return view;
        }

    }

    /**
     * Uses one layout for a single image and another for several; getViewTypeCount of 2 lets the
     * grid recycle each kind separately.
     */
    public class ImagesGridAdapter extends BaseAdapter {

        public final int ITEM_TYPE_ONE_ITEM = 0;
        public final int ITEM_TYPE_ITEM = 1;
        public Context mContext;
        public ArrayList<ImageInfo> mImages;
        public PolicyNotice mDetail;

        public class Holder {
            public ImageView icon;
        }

        public ImagesGridAdapter(Context context,
                                 PolicyNotice detail) {
            this.mContext = context;
            this.mImages = detail.getmImgs();
            this.mDetail = detail;

        }

        /**
         * setDetail re-reads the image list from the new notice; setImages replaces only the list
         * and leaves the detail unchanged.
         */
        public void setDetail(PolicyNotice detail) {
            this.mDetail = detail;
            this.mImages = mDetail.getmImgs();
        }

        public void setImages(ArrayList<ImageInfo> images) {
            this.mImages = images;
        }

        public PolicyNotice getDetail() {
            return mDetail;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public int getItemViewType(final int position) {
            // The type depends only on the list size, so every position shares it: one image gives
            // ITEM_TYPE_ONE_ITEM, any other count ITEM_TYPE_ITEM.
            if (mImages.size() == 1) {
                return ITEM_TYPE_ONE_ITEM;
            } else {
                return ITEM_TYPE_ITEM;
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                if (getItemViewType(position) == ITEM_TYPE_ONE_ITEM) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_grow_grid_one_item_img, null);
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_grow_grid_item_img, null);
                }
                holder = new Holder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Each cell loads its image URL asynchronously into the recycled holder's icon.
            final String url = mImages.get(position).getUrl();
            ImageLoader.getInstance().displayImage(url, holder.icon, MibabyApplication.defaultOptions);
            return convertView;
        }
    }

    /**
     * Deletes one reply; execute's parameters are not read, and showProgress decides whether a
     * progress dialog covers the call.
     */
    public class DeletePolicyReply extends AsyncTask<Integer, Object, Result> {
        public Context context;
        public PolicyNoticeComment comment;
        public boolean showProgress;
        public ProgressDialog progressDialog;

        public DeletePolicyReply(Context context, PolicyNoticeComment comment, boolean showProgress) {
            this.context = context;
            this.comment = comment;
            this.showProgress = showProgress;
        }

        @Override
        public Result doInBackground(Integer... params) {
            try {
                return ApiClient.deletePolicyReply(
                        (MibabyApplication) context.getApplicationContext(),
                        comment);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // When the result has an entity and code "21002", the comment is removed locally, the
            // count row is updated and the adapter notified. Any result with an entity then shows
            // the server message and reloads with the loading panel; a null or entity-less result
            // only closes the dialog.
            if (result != null && result.entity != null) {
                try {
                    if ("21002".equals(result.getCode())) {
                        mDetail.getComments().remove(comment);
                        if (mDetail.getComments().size() == 0) {
                            commentList.setVisibility(View.VISIBLE);
                            feed_comments.setVisibility(View.INVISIBLE);
                        } else {
                            commentList.setVisibility(View.VISIBLE);
                            feed_comments.setVisibility(View.VISIBLE);
                        }
                        commentsListAdapter.notifyDataSetChanged();
                    }
                    Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                    refresh(true);
                } catch (Exception e) {
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
            // The dialog is dismissed after every outcome.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onPreExecute() {
            if (showProgress) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getString(R.string.isRunning));
                progressDialog.show();
            }

        }
    }

    /**
     * The keyboard service and the intent extras are read first, the header must be built before
     * initView adds it to the list, and only then does the first load start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_notice_details);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        from = getIntent().getStringExtra("from");
        noticeId = getIntent().getStringExtra("noticeId");
        schoolId = getApp().getSchoolId();
        initHeardView();
        initView();
        refresh(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back so the same cleanup runs as for the on-screen back
        // control.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void back(View v) {
        // A launch marked "push" starts Main before this screen finishes.
        if (from != null) {
            if (from.equals("push")) {
                Intent i = new Intent(PolicyNoticeDetail.this, Main.class);
                startActivity(i);
            }
        }
        // cancel(true) interrupts running background work, and AsyncTask skips onPostExecute for a
        // cancelled task, so no view is touched after finish.
        if (mGetPolicyCommentTask != null) {
            mGetPolicyCommentTask.cancel(true);
        }
        if (getPolicyNoticeTask != null) {
            getPolicyNoticeTask.cancel(true);
        }
        if (mReplyPolicyNotice != null) {
            mReplyPolicyNotice.cancel(true);
        }
        if (mDeletePolicyReply != null) {
            mDeletePolicyReply.cancel(true);
        }
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Calls AudioAdapter's static onPause hook when the screen stops.
        AudioAdapter.onPause();
    }

    /**
     * Opens the reply bar for a draft: the draft is kept as the bar's tag, the field is cleared
     * and the hint names the target, or "发布者" when it has none.
     */
    public void showInput(PolicyNoticeComment detail) {
        input.setTag(detail);
        input.setVisibility(View.VISIBLE);
        medInput.setText("");
        String name = detail.getReplyerName();

        // Whatever its origin, the draft's sender is set to the current user.
        detail.setSenderId(getUserInfo().getUserId());
        detail.setSenderName(getUserInfo().getName());
        if (name == null) {
            name = "发布者";
        }
        medInput.setHint("回复" + name);
        medInput.setFocusable(true);
        medInput.requestFocus();
        // toggleSoftInput flips the keyboard, so it closes the keyboard if it is already open.
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * The view is made focusable and focused first, because showSoftInput acts only on the focused
     * view.
     */
    public void ShowIME(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        manager.showSoftInput(view, 0);
    }

    /**
     * Resets after a send: the keyboard and the expression panel close, the text clears and the
     * default hint returns, while the reply bar stays visible.
     */
    public void hiddenSendView() {
        hideIME();
        input.setVisibility(View.VISIBLE);
        facePager.setVisibility(View.GONE);
        ll_face_container.setVisibility(View.GONE);
        medInput.setText("");
        medInput.setHint("回复信息");
    }

    private void showContent() {
        rlContent.setVisibility(View.VISIBLE);
        rlError.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
        rlDeleted.setVisibility(View.GONE);
    }

    private void showLoading() {
        rlContent.setVisibility(View.GONE);
        rlDeleted.setVisibility(View.GONE);
        rlError.setVisibility(View.GONE);
        rlLoading.setVisibility(View.VISIBLE);
    }

    private void showError() {
        rlContent.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
        rlError.setVisibility(View.VISIBLE);
        rlDeleted.setVisibility(View.GONE);
    }

    private void showDeleted() {
        rlContent.setVisibility(View.GONE);
        rlError.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
        rlDeleted.setVisibility(View.VISIBLE);
    }

}
