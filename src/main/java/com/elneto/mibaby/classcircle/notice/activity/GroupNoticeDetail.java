/*
 * Shows one group notice with its title, body, images, audio clips, reply list and a reply box
 * with two emoji sets. onCreate reads the notice id from the intent and builds the header and
 * list, then refresh starts GetPolicyNoticeTask, whose result fills mDetail before setView draws
 * the header, the alarm checkbox and the first comments. GetPolicyCommentTask adds more reply
 * pages when the list is scrolled to its footer, appending them to mDetail's comment list, which
 * the comment adapter holds. Replying, deleting and marking as read are separate AsyncTasks that
 * then call refresh or update the header, and mComment carries the reply target from a tap to the
 * send button. Alarm state for the notice is kept in a local greenDAO database keyed by notice id.
 */
package com.elneto.mibaby.classcircle.notice.activity;

import static android.os.AsyncTask.THREAD_POOL_EXECUTOR;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import org.greenrobot.greendao.query.QueryBuilder;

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
 * 群通知详情
 */

public class GroupNoticeDetail extends BabyActivity {

    /**
     * Names "ee_1" to "ee_35" built by getExpressionRes. getGridChildView splits them over the
     * first two emoji pages at index 27.
     */
    public List<String> reslist;
    /**
     * Names "a_1" to "a_21". They are paired by index with expressionNames on the three pages
     * built by getGridChildView2.
     */
    public List<String> reslistA;
    public ViewPager facePager;
    public ImageView face_normal, face_child;
    public LinearLayout ll_face_container;
    public RadioGroup indicator1, indicator2;
    /**
     * Scratch array reused by setUI. After onCreate it holds only the three dots of indicator2;
     * the dots of indicator1 live on in that group.
     */
    public RadioButton[] tips;
    public InputMethodManager manager;

    public DeletePolicyReply mDeletePolicyReply;
    /**
     * Reply draft shared by the row tap, the sender and target taps, the send button and the
     * second emoji set. It is set to null after each send. When the send button finds it null, it
     * creates an empty draft with no reply target.
     */
    public PolicyNotice.PolicyNoticeComment mComment;
    /**
     * Notice parsed by the last successful GetPolicyNoticeTask; every successful refresh replaces
     * it. When it has comments, its comment list is the same object the comment adapter shows, so
     * appended pages and removed replies appear after notifyDataSetChanged.
     */
    public PolicyNotice mDetail;
    public TextPage title;
    public TextPage content;
    public TextView publishTime;
    public TextView sender;
    public GridView gvAudios;
    public GridView gvImages;

    public PullToRefreshListView commentList;
    public GetPolicyCommentTask mGetPolicyCommentTask;
    public GetPolicyNoticeTask getPolicyNoticeTask;
    public CommentsListAdapter commentsListAdapter;
    /**
     * Next reply page GetPolicyCommentTask asks for. It starts at 2 because the detail response
     * already supplies the first comments, and resetPage returns it to 2 on every reload.
     */
    public int mPage = 2;
    public RelativeLayout rlContent;
    public RelativeLayout rlDeleted;
    public RelativeLayout rlError;
    public RelativeLayout rlLoading;

    public View headerView;

    public View input;

    public EditText medInput;

    public ReplyPolicyNotice mReplyPolicyNotice;
    public ImageView faceBtn;

    public ListView listView;
    /**
     * The footer row appended to the list. finish_load and upLoading are its two states, "no more"
     * and "loading"; the scroll listener and GetPolicyCommentTask switch between them.
     */
    public View pullUpfooterView;
    public View finish_load;
    public View upLoading;
    /**
     * True means more reply pages may exist. refresh sets it and
     * it is cleared when a page comes back empty or fails.
     */
    public boolean canLoadMore = false;

    public RelativeLayout feed_comments;
    public TextView tvReplyCount;

    public String noticeId;
    public String schoolId;
    public String from;
    public PostNoticeStatTask mPostNoticeStatTask;
    public ImageView remindImg;
    public TextView remindText;
    public Button readBtn;
    public TextView timeView;
    public RelativeLayout remindCheckBoxView;
    public CheckBox remindBox;
    public AlarmDao dao;
    /**
     * setAlarm sets it from the stored alarm: true when the stored alarm has needAlarm off, false
     * otherwise. The checkbox listener reads it when the box is checked.
     */
    public boolean isDelete;


    /**
     * Labels for the 21 "a_" emojis, matched by index in getGridChildView2. The subList bounds
     * there (0, 8, 16, 21) assume exactly 21 entries here and in reslistA.
     */
    public String[] expressionNames = {
            "你好", "坏笑", "害羞", "哦耶", "好开心", "好喜欢",
            "哇哦", "亲亲", "没看到", "哼", "尴尬", "抠鼻",
            "酱紫", "酷", "伤心", "咆哮", "好棒", "吓",
            "生气", "悲哀", "该吃药了"};

    /**
     * Order matters: initHeardView must create headerView before initView adds it to the list, and
     * refresh runs last because its result writes into views from both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_notice_details);
        manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        from = getIntent().getStringExtra("from");
        noticeId = getIntent().getStringExtra("noticeId");
        schoolId = getApp().getSchoolId();
        initHeardView();
        initView();
        refresh(true);
    }

    /**
     * Inflates the notice header, which is added as a list header row above the replies, and wires
     * its read button and image grid.
     */
    private void initHeardView() {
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
        // The task's constructor reads mDetail.getNoticeId(), so this click relies on a notice
        // having been loaded already.
        readBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //群通知统计已读未读
                mPostNoticeStatTask = new PostNoticeStatTask();
                mPostNoticeStatTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
            }
        });

        // On API levels below 11 a long press on the title is consumed by returning true, so no
        // default long-click action runs. The body's handler instead shows the cursor and returns
        // false, so default handling still follows.
        if (Build.VERSION.SDK_INT < 11) {
            title.setOnLongClickListener(
                    new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    }
            );
        }
        if (Build.VERSION.SDK_INT < 11) {
            content.setOnLongClickListener(
                    new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            content.setCursorVisible(true);
                            return false;
                        }
                    }
            );
        }
        // The notice comes from the grid's own adapter, so the viewer opens the images of the
        // notice the grid was built with. pos becomes the starting index in ShowImage2.
        gvImages.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                ImagesGridAdapter imagesAdapter = (ImagesGridAdapter) ((GridView) parent).getAdapter();
                PolicyNotice detail = imagesAdapter.getDetail();
                startImagePagerActivity(pos, detail.getmImgs());
            }
        });
    }

    private void initView() {
        rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
        rlError = (RelativeLayout) findViewById(R.id.rlError);
        rlDeleted = (RelativeLayout) findViewById(R.id.rlDeleted);
        input = findViewById(R.id.ll_reply);
        ll_face_container = (LinearLayout) findViewById(R.id.ll_face_container);
        face_child = (ImageView) findViewById(R.id.face_child);
        face_normal = (ImageView) findViewById(R.id.face_normal);
        indicator1 = (RadioGroup) findViewById(R.id.indicator1);
        indicator2 = (RadioGroup) findViewById(R.id.indicator2);
        // The reload button on the error panel uses refresh(true), which shows the loading panel
        // while the notice is fetched again.
        rlError.findViewById(R.id.btn_reload).setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                refresh(true);
            }
        });
        rlContent = (RelativeLayout) findViewById(R.id.rlContent);
        medInput = (EditText) findViewById(R.id.reply_msg);
        // Only warns: a toast appears whenever the text reaches 100 characters. Nothing in this
        // watcher removes or blocks input.
        medInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() >= 100) {
                    Toast.makeText(GroupNoticeDetail.this, "超过最大字数", Toast.LENGTH_SHORT).show();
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
        listView = commentList.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Only pull-down refresh is enabled on the widget. Loading older replies is done by the
        // scroll listener below, not by a pull-up gesture.
        commentList.setMode(Mode.PULL_FROM_START);
        LayoutInflater inflater = LayoutInflater.from(GroupNoticeDetail.this);
        pullUpfooterView = inflater.inflate(
                R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView
                .findViewById(R.id.xlistview_footer_content);
        // Added with isSelectable false so taps on the footer do nothing. It stays hidden until a
        // page load begins.
        listView.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);
        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // Paging starts only when the last row, the footer, is visible and canLoadMore
                    // still says more pages may exist. A second task is never started while one is
                    // RUNNING, so one scroll cannot request the same mPage twice and append the
                    // same replies twice.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1) && canLoadMore) {
                        pullUpfooterView.setVisibility(View.VISIBLE);
                        finish_load.setVisibility(View.GONE);
                        upLoading.setVisibility(View.VISIBLE);
                        if (null == mGetPolicyCommentTask) {
                            mGetPolicyCommentTask = new GetPolicyCommentTask();
                            mGetPolicyCommentTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
                        } else if (mGetPolicyCommentTask.getStatus() != AsyncTask.Status.RUNNING) {
                            mGetPolicyCommentTask = new GetPolicyCommentTask();
                            mGetPolicyCommentTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }

        });
        // The header is added here, before setView calls setAdapter. Older ListView versions
        // accept header views only before an adapter is set.
        commentList.getRefreshableView().addHeaderView(headerView);
        // A pull uses refresh(false), so the current content stays on screen instead of being
        // swapped for the loading panel.
        commentList.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh(false);
            }
        });
        commentList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first two list positions are treated as header rows, so position 2 is
                // comment 0 and position 5 is comment 3. Positions outside the comment list, such
                // as the footer, are ignored. When the list shows the placeholder row, the comment
                // list is empty and every tap returns here.
                if (position - 2 < 0 || position - 2 >= mDetail.getComments().size()) {
                    return;
                }
                PolicyNoticeComment commet = mDetail.getComments().get(position - 2);
                medInput.setHint("回复" + commet.getSenderName());
                // A fresh draft addressed to the tapped comment's sender. showInput then stamps
                // the current user as its sender and opens the keyboard.
                mComment = new PolicyNoticeComment();
                mComment.setReplyerId(commet.getSenderId());
                mComment.setReplyerName(commet.getSenderName());
                mComment.setPolicNotice(commet.getPolicNotice());
                showInput(mComment);

            }

        });
        commentList.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int pos, long arg3) {
                // Uses the same two-row offset as the tap handler. A long press on the footer or a
                // header returns true and does nothing.
                final int ps = pos - 2;
                if (ps < 0 || ps >= mDetail.getComments().size()) {
                    return true;
                }
                final PolicyNoticeComment selected = mDetail.getComments().get(ps);
                String sname = selected.getSenderName();
                String name = getApp().getUserInfo().getName();
                // Only replies whose sender name equals the current user's display name get the
                // delete dialog. The match is by name, not by id, and other long presses are
                // consumed silently.
                if (sname.equals(name)) {
                    new AlertDialog.Builder(GroupNoticeDetail.this).setMessage("确认删除此条回复吗?").setPositiveButton("删除",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mDeletePolicyReply = new DeletePolicyReply(GroupNoticeDetail.this, selected, true);
                                    mDeletePolicyReply.executeOnExecutor(THREAD_POOL_EXECUTOR);
                                }
                            }).setNegativeButton("取消", null).show();
                }
                return true;
            }
        });

        // Builds 35 "ee" names and 21 "a" names and lays them out on five pages. Pages 0–1 hold
        // the first set (27 and 8 emojis, each page plus a delete key); pages 2–4 hold the second
        // set (8, 8 and 5).
        reslist = getExpressionRes("ee", 35);
        reslistA = getExpressionRes("a", 21);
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
        // Pages 0–1 belong to the first set and 2–4 to the second. Only the matching indicator
        // group is shown, and the dot index is the page number minus the set's first page.
        // Example: page 3 checks dot 1 of indicator2.
        facePager.setOnPageChangeListener(new OnPageChangeListener() {
            public void onPageSelected(int page) {
                if (page <= 1) {
                    chooseFace(1);
                    indicator1.setVisibility(View.VISIBLE);
                    indicator2.setVisibility(View.GONE);
                    // check(page) works because setUI gives each dot an id equal to its page index
                    // within its group.
                    indicator1.check(page);
                } else {
                    chooseFace(2);
                    indicator1.setVisibility(View.GONE);
                    indicator2.setVisibility(View.VISIBLE);
                    indicator2.check(page - 2);
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // setUI(1) must run before indicator1.check(0), since the dot with id 0 has to exist
        // first. setUI(2) runs afterwards and reuses tips.
        chooseFace(1);
        setUI(1);
        indicator1.check(0);//默认首先选中第一个
        setUI(2);
        indicator1.setVisibility(View.VISIBLE);
        indicator2.setVisibility(View.GONE);

        // The two tab icons jump to the first page of each set, page 0 and page 2. The page
        // listener then updates the indicators.
        face_normal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFace(1);
                facePager.setCurrentItem(0);
            }
        });
        face_child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFace(2);
                facePager.setCurrentItem(2);
            }
        });
        faceBtn = (ImageView) findViewById(R.id.smile_face);
        // Toggles the emoji panel. Opening it hides the keyboard and shows a keyboard icon;
        // closing it restores the smile icon but does not bring the keyboard back.
        faceBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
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
        // On finger up this closes the emoji panel and shows the keyboard. It returns false so the
        // EditText still handles the touch itself, for example to place the cursor.
        medInput.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
        // Empty text only shows a toast and keeps the draft. Otherwise the draft gets the text and
        // the current notice and is sent. The input and the draft are then cleared so the next
        // reply starts with no target. A draft never opened through showInput has no replyer
        // fields.
        Button btnSendComment = (Button) findViewById(R.id.btn_send_comment);
        btnSendComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = medInput.getText().toString();
                if (null == mComment) {
                    mComment = new PolicyNoticeComment();
                }
                if (StringUtils.isEmpty(content)) {
                    Toast.makeText(GroupNoticeDetail.this, R.string.comment_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!StringUtils.isEmpty(content)) {
                    ReplyPolicyNotice replyTask = new ReplyPolicyNotice(GroupNoticeDetail.this);
                    mComment.setReplyContent(content);
                    mComment.setPolicNotice(mDetail);
                    replyTask.execute(mComment);
                }
                hiddenSendView();
                mComment = null;
            }
        });


    }

    /**
     * Page 1 takes reslist[0, 27), 27 names; page 2 takes reslist[27, 35), 8 names. Each page ends
     * with the "delete_expression" key, and any other i yields a page with only that key.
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
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A normal emoji is appended only while the text is at most 95 characters long,
                // leaving room before the 100-character warning. The delete key works like
                // backspace. Any exception from these edits is swallowed.
                String filename = expressionAdapter.getItem(position);
                try {
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        if (medInput.getText().length() > 95) {
                            Toast.makeText(GroupNoticeDetail.this, "超过最大字数", Toast.LENGTH_SHORT).show();
                        } else {
                            medInput.append(SmileUtils.getSpannable(GroupNoticeDetail.this, filename));
                        }
                    } else { // 删除文字或者表情
                        if (!TextUtils.isEmpty(medInput.getText())) {
                            // Backspace logic: look at the text before the cursor and find its
                            // last "[". If the text from there to the cursor is a key SmileUtils
                            // knows, the whole key is removed in one press; otherwise only the one
                            // character before the cursor goes. With the cursor at 0, nothing
                            // happens.
                            int selectionStart = medInput.getSelectionStart();// 获取光标的位置
                            if (selectionStart > 0) {
                                String body = medInput.getText().toString().substring(0, selectionStart);
                                int lastIndexOf = body.lastIndexOf("[");// 获取最后一个表情的位置
                                if (lastIndexOf != -1) {
                                    CharSequence cs = body.substring(lastIndexOf, selectionStart);
                                    if (SmileUtils.containsKey(cs.toString())) {
                                        medInput.getEditableText().delete(lastIndexOf, selectionStart);
                                    } else {
                                        medInput.getEditableText().delete(selectionStart - 1, selectionStart);
                                    }
                                } else {
                                    medInput.getEditableText().delete(selectionStart - 1, selectionStart);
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
     * Pages 1, 2 and 3 take reslistA ranges [0, 8), [8, 16) and [16, 21), each with the labels at
     * the same indices of expressionNames. These pages have no delete key.
     */
    private View getGridChildView2(int i) {
        View view = View.inflate(this, R.layout.expression_gridview2, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        List<String> list2 = Arrays.asList(expressionNames);
        List<String> list3 = new ArrayList<String>();
        if (i == 1) {
            List<String> list1 = reslistA.subList(0, 8);
            list.addAll(list1);
            List<String> list4 = list2.subList(0, 8);
            list3.addAll(list4);
        } else if (i == 2) {
            List<String> list1 = reslistA.subList(8, 16);
            list.addAll(list1);
            List<String> list4 = list2.subList(8, 16);
            list3.addAll(list4);
        } else if (i == 3) {
            List<String> list1 = reslistA.subList(16, 21);
            list.addAll(list1);
            List<String> list4 = list2.subList(16, 21);
            list3.addAll(list4);
        }

        final ExpressionAdapter2 expressionAdapter = new ExpressionAdapter2(this, 1, list, list3);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap sends at once: the emoji is appended to whatever is already typed, and the
                // combined text goes out as one reply. The task is stored in mReplyPolicyNotice so
                // back can cancel it, unlike the send button's local task.
                String filename = expressionAdapter.getItem(position);

                // 选中的表情直接作为回复发送
                medInput.append(SmileUtils.getSpannable2(GroupNoticeDetail.this, filename));

                String content = medInput.getText().toString();
                if (null == mComment) {
                    mComment = new PolicyNoticeComment();
                }
                if (StringUtils.isEmpty(content)) {
                    Toast.makeText(GroupNoticeDetail.this, R.string.comment_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!StringUtils.isEmpty(content)) {
                    mReplyPolicyNotice = new ReplyPolicyNotice(GroupNoticeDetail.this);
                    mComment.setReplyContent(content);
                    mComment.setPolicNotice(mDetail);
                    mReplyPolicyNotice.executeOnExecutor(THREAD_POOL_EXECUTOR, mComment);
                }
                hiddenSendView();
                mComment = null;
            }
        });
        return view;
    }

    /**
     * 1 highlights the first set's tab and 2 the second's. Any other value leaves both icons
     * unchanged.
     */
    private void chooseFace(int chooseNum) {
        switch (chooseNum) {
            case 1:
                face_normal.setImageResource(R.drawable.icon_expressinon_check);
                face_child.setImageResource(R.drawable.icon_expression_normal);
                break;
            case 2:
                face_normal.setImageResource(R.drawable.icon_expressinon_normal);
                face_child.setImageResource(R.drawable.icon_expression_check);
                break;
            default:
                break;
        }
    }

    /**
     * Builds prefix_1 through prefix_x in order. Example: ("ee", 3) gives ee_1, ee_2, ee_3. An x
     * of zero or less gives an empty list.
     */
    private List<String> getExpressionRes(String getSum, int x) {
        List<String> reslist = new ArrayList<String>();
        for (int i = 1; i <= x; i++) {
            String filename = getSum + "_" + i;
            reslist.add(filename);

        }
        return reslist;

    }

    /**
     * Creates 2 dots for group 1 or 3 for group 2, matching that set's page count. Dot ids are
     * 0..n-1 so RadioGroup.check(index) can select by page offset. The dots are not clickable, so
     * they only follow the pager.
     */
    private void setUI(int i) {
        if (tips != null) {
            tips = null;
        }

        if (i == 1) {
            tips = new RadioButton[2];
        } else if (i == 2) {
            tips = new RadioButton[3];
        }

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 0, 0, 0);
        for (int j = 0; j < tips.length; j++) {
            RadioButton button = new RadioButton(this);
            button.setLayoutParams(layoutParams);
            button.setClickable(false);
            button.setId(j);
            tips[j] = button;

            tips[j].setButtonDrawable(R.drawable.expression_radiobutton_background);
            if (i == 1) {
                indicator1.addView(tips[j]);
            } else if (i == 2) {
                indicator2.addView(tips[j]);
            }
        }
    }

    /**
     * If nothing has focus, medInput is focused first so there is a window token to pass to
     * hideSoftInputFromWindow.
     */
    private void hideIME() {
        // 隐藏键盘
        View view;
        if (((view = getCurrentFocus()) == null)) {
            view = medInput;
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
        manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Makes the view focusable in touch mode and focuses it before asking for the keyboard,
     * because showSoftInput acts on the focused view.
     */
    public void ShowIME(View view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        manager.showSoftInput(view, 0);
    }

    /**
     * When the screen was opened with from="push", Main is started first so closing this screen
     * lands inside the app. Each of the four task fields is then cancelled; a cancelled AsyncTask
     * skips onPostExecute, so no UI update reaches the finished screen.
     */
    public void back(View view) {
        if (from != null && from.equals("push")) {
            startActivity(new Intent(this,Main.class));
        }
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

    /**
     * Binds reply rows from the list it is given, keeping that reference rather than a copy. A
     * non-null mState marks placeholder mode, in which newly inflated rows are made invisible.
     */
    public class CommentsListAdapter extends BaseAdapter {

        public Context mContext;
        public ArrayList<PolicyNoticeComment> comments;
        public String mState;

        public CommentsListAdapter(Context pContext, ArrayList<PolicyNoticeComment> pComments, String mState) {
            mContext = pContext;
            comments = pComments;
            this.mState = mState;
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the comment. Callers look comments up in mDetail
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent) {
            Holder holder;
            if (v == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.notice_comment, null);
                TextView timeView = (TextView) v.findViewById(R.id.tvGrow_comment_time);
                TextView senderView = (TextView) v.findViewById(R.id.tvReply_sender);
                TextView replyTargetView = (TextView) v.findViewById(R.id.tvReplyTarget);
                TextView contentView = (TextView) v.findViewById(R.id.tvGrow_comment_content);
                TextView addressView = (TextView) v.findViewById(R.id.tv_adress);
                ImageView photoView = (ImageView) v.findViewById(R.id.reply_photo);
                holder = new Holder();
                holder.contentView = contentView;
                holder.timeView = timeView;
                holder.addressView = addressView;
                holder.senderView = senderView;
                holder.replyTargetView = replyTargetView;
                holder.photoView = photoView;
                if (mState != null) {
                    v.setVisibility(View.INVISIBLE);
                } else {
                    v.setVisibility(View.VISIBLE);
                }

                senderView.setTag(holder);
                // Listeners are attached once, when a row is inflated, and read holder.comment.
                // getView updates holder.comment on every bind, so a recycled row acts on the
                // comment it currently shows. Tapping the sender starts a reply to that sender.
                senderView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Holder holder = (Holder) v.getTag();
                        PolicyNoticeComment comment = holder.comment;
                        mComment = new PolicyNoticeComment();
                        mComment.setReplyerId(comment.getSenderId());
                        mComment.setReplyerName(comment.getSenderName());
                        mComment.setPolicNotice(mDetail);
                        showInput(mComment);
                    }
                });


                replyTargetView.setTag(holder);
                // Tapping the reply target starts a reply to the person that comment answered,
                // taken from its replyer fields.
                replyTargetView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Holder holder = (Holder) v.getTag();
                        PolicyNoticeComment comment = holder.comment;
                        mComment = new PolicyNoticeComment();
                        mComment.setReplyerId(comment.getReplyerId());
                        mComment.setReplyerName(comment.getReplyerName());
                        mComment.setPolicNotice(mDetail);
                        showInput(mComment);
                    }
                });
                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }
            PolicyNoticeComment comment = comments.get(pos);
            holder.comment = comment;
            holder.senderView.setText(comment.getSenderName());
            holder.timeView.setText(StringUtils.friendly_time3(comment.getTime()));
            Spannable span = SmileUtils.getSmiledText(mContext, comment.getReplyContent());
            holder.contentView.setText(span, BufferType.SPANNABLE);

            // When ignoreTarget() is true the target name and the view next to it are hidden with
            // INVISIBLE, so the row keeps its layout space.
            if (holder.comment.ignoreTarget()) {
                holder.replyTargetView.setVisibility(View.INVISIBLE);
                holder.addressView.setVisibility(View.INVISIBLE);
            } else {
                holder.replyTargetView.setVisibility(View.VISIBLE);
                holder.replyTargetView.setText(comment.getReplyerName());
                holder.addressView.setVisibility(View.VISIBLE);

            }
            ImageLoader.getInstance().displayImage(comment.getSenderPortrait(), holder.photoView, MibabyApplication.defaultUserOptions);
            return v;
        }

        public class Holder {
            public TextView timeView;
            public TextView senderView;
            public TextView replyTargetView;
            public TextView contentView;
            public PolicyNoticeComment comment;
            public TextView addressView;
            public ImageView photoView;


        }

    }

    /**
     * ShowImage2 gets the whole image list plus the tapped index under the two extras keys used
     * here.
     */
    private void startImagePagerActivity(int position, ArrayList<ImageInfo> imageUrls) {
        Intent intent = new Intent(this, ShowImage2.class);
        intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", imageUrls);
        intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
        startActivity(intent);
    }

    /**
     * Loads the notice with its first comments. params[0] is the notice id. onPreExecute resets
     * mPage so reply paging restarts after any reload.
     */
    public class GetPolicyNoticeTask extends AsyncTask<String, Object, com.elneto.mibaby.api.Result> {
        public boolean showLoading;

        public GetPolicyNoticeTask(Context pContext, boolean pShowLoading) {
            showLoading = pShowLoading;
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... params) {
            String noticeId = params[0];
            com.elneto.mibaby.api.Result result = null;
            try {
                result = ApiClient.getGroupNoticeDetail(getApp(), noticeId, schoolId, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);
            // A result code of 14000 with an entity means success: the notice is parsed and drawn.
            // Code 20005 shows the deleted panel, and anything else, including a null result,
            // shows the error panel. A parse or drawing exception also ends on the error panel.
            if (result != null && result.entity != null&&result.getCode().equals("14000")) {
                ArrayList<PolicyNoticeComment> retCommet = new ArrayList<PolicyNoticeComment>();
                try {
                    JSONObject json = (JSONObject) result.entity;
                    mDetail = PolicyNotice.parse(json);
                    // For notices whose reply type is not 2 the notice counts as read on opening.
                    // The result intent with isRead and the notice id lets the caller update its
                    // list.
                    if (mDetail.getReplyType() != 2) {
                        mDetail.setRead(true);
                        Intent intent = new Intent();
                        intent.putExtra("isRead", true);
                        intent.putExtra("id", mDetail.getNoticeId());
                        setResult(Activity.RESULT_OK, intent);
                    }
                    setView();
                    showContent();
                } catch (Exception e) {
                    showError();
                    e.printStackTrace();
                }
                commentList.onRefreshComplete();
            } else if (result != null && result.entity != null&&result.getCode().equals("20005")) {
                showDeleted();
            } else {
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
     * Reopens paging and starts a new detail load. The task field is replaced each time, so back
     * cancels only the newest load.
     */
    private void refresh(boolean pShowLoading) {
        canLoadMore = true;
        getPolicyNoticeTask = new GetPolicyNoticeTask(GroupNoticeDetail.this, pShowLoading);
        getPolicyNoticeTask.executeOnExecutor(THREAD_POOL_EXECUTOR, noticeId);

    }

    private void resetPage() {
        mPage = 2;
    }

    /**
     * Shows the alarm time to the minute and syncs remindBox with the alarm database. Rows whose
     * NoticeId is the notice id or the id plus "_2" match; for id "42" that is "42" or "42_2".
     * With several matches the last one sets the box. With none, a new enabled alarm is inserted.
     * The database is closed in finally, and Errors are caught as well.
     */
    private void setAlarm() {
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = dataFormat.format(mDetail.getAlarmTime());
        timeView.setText(time);
        DaoMaster.DevOpenHelper openHelper = new DaoMaster.DevOpenHelper(this, "alarm-db", null);
        SQLiteDatabase db = openHelper.getWritableDatabase();
        try {
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession newSession = daoMaster.newSession();
            dao = newSession.getAlarmDao();
            QueryBuilder<Alarm> builder = dao.queryBuilder();
            builder.whereOr(AlarmDao.Properties.NoticeId.eq(mDetail.getNoticeId() + "_2"),
                    AlarmDao.Properties.NoticeId.eq(mDetail.getNoticeId()));
            List<Alarm> alarmList = builder.list();

            for (Alarm alarm : alarmList) {
                if (alarm.getNeedAlarm()) {
                    remindBox.setChecked(true);
                    isDelete = false;
                } else {
                    remindBox.setChecked(false);
                    isDelete = true;
                }
            }
            // The listener is installed at the end of setView, after this call, so on the first
            // load these setChecked calls write nothing back. On later refreshes the listener from
            // the previous setView is still attached and runs.
            if (alarmList.size() == 0) {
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
     * Fills the header and reply list from mDetail. The alarm row is shown only when an alarm time
     * exists and is not in the past.
     */
    private void setView() {

        if (mDetail != null) {
            if (mDetail.getAlarmTime() != null && !mDetail.getAlarmTime().before(new Date()) &&
                    !(mDetail.getAlarmTime().equals("")) && !(mDetail.getAlarmTime().equals("0"))) {
                //显示出来
                remindCheckBoxView.setVisibility(View.VISIBLE);
                setAlarm();
            } else {
                remindCheckBoxView.setVisibility(View.GONE);
            }
            sender.setText(mDetail.getSender());
            publishTime.setText(StringUtils.classNoticeTime(mDetail.getTime()));
            Spannable content_span = SmileUtils.getSmiledText(this, mDetail.getTitle());
            title.setText(content_span, BufferType.SPANNABLE);
            Spannable content_span2 = SmileUtils.getSmiledText(this, mDetail.getContent());
            content.setText(content_span2, BufferType.SPANNABLE);
            if (mDetail.getReplyCount() == 0) {
                feed_comments.setVisibility(View.GONE);
            } else {
                feed_comments.setVisibility(View.VISIBLE);
                tvReplyCount.setText(String.valueOf(mDetail.getReplyCount()));
            }
            // Column width depends on the image count: one image gets 240dp, two get 80dp, three
            // or more get 64dp. With zero images the grid is hidden.
            int width = DisplayUtils.Dp2Px(this, 64);
            int count = mDetail.getmImgs().size();
            if (count == 0) {
                gvImages.setVisibility(View.GONE);
            }
            if (count == 1) {
                width = DisplayUtils.Dp2Px(this, 240);
            }
            if (count == 2) {
                width = DisplayUtils.Dp2Px(this, 80);
            }

            gvImages.setColumnWidth(width);
            ImagesGridAdapter imagesAdapter = new ImagesGridAdapter(this, mDetail);
            gvImages.setAdapter(imagesAdapter);
            if (mDetail.getmAudios().size() == 0) {
                gvAudios.setVisibility(View.GONE);
            }
            AudioAdapter audioAdapter = new AudioAdapter(this, mDetail.getmAudios());
            gvAudios.setAdapter(audioAdapter);
            // With no comments, the adapter gets a single blank comment in placeholder mode
            // ("no"), so the list has one invisible row. Otherwise the adapter shares mDetail's
            // own list, which later page loads append to.
            if (mDetail.getComments().size() == 0) {
                ArrayList<PolicyNoticeComment> retCommet = new ArrayList<PolicyNoticeComment>();
                PolicyNoticeComment comment = new PolicyNoticeComment();
                comment.setSenderName("");
                comment.setSenderId("");
                comment.setReplyContent("");
                comment.setTime(new Date());
                retCommet.add(comment);
                commentsListAdapter = new CommentsListAdapter(
                        GroupNoticeDetail.this, retCommet, "no");
            } else {
                commentsListAdapter = new CommentsListAdapter(
                        GroupNoticeDetail.this, mDetail.getComments(), null);
            }

            commentList.setAdapter(commentsListAdapter);
        }
        // Reply type 2 is the type with a read button. For it, readBtn stays enabled with the
        // confirm label when isRead() is true and is disabled otherwise. Types other than 2 hide
        // the button.
        if (mDetail.getReplyType() != 2) { //不需要阅读
            readBtn.setVisibility(View.GONE);
            remindImg.setImageResource(R.drawable.notice_unimport_read);
            remindText.setVisibility(View.INVISIBLE);
        } else {
            readBtn.setVisibility(View.VISIBLE);
            if (mDetail.isRead()) {//未读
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
        }
        // Every change opens the alarm database and updates all rows matching the notice id or the
        // id plus "_2". Unchecking sets needAlarm false on each row, and checking sets it true.
        // Existing rows are only updated; no new row is inserted here.
        remindBox.setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        isDelete = true;
                        DaoMaster.DevOpenHelper openHelper = new DaoMaster.DevOpenHelper(GroupNoticeDetail.this, "alarm-db", null);
                        SQLiteDatabase db = openHelper.getWritableDatabase();
                        try {
                            DaoMaster daoMaster = new DaoMaster(db);
                            DaoSession newSession = daoMaster.newSession();
                            dao = newSession.getAlarmDao();
                            QueryBuilder<Alarm> builder = dao.queryBuilder();
                            builder.whereOr(AlarmDao.Properties.NoticeId.eq(mDetail.getNoticeId() + "_2"),
                                    AlarmDao.Properties.NoticeId.eq(mDetail.getNoticeId()));
                            List<Alarm> alarmList = builder.list();
                            if (isChecked == false) {
                                for (Alarm alarm : alarmList) {
                                    alarm.setNeedAlarm(false);
                                    dao.update(alarm);
                                }
                            } else if (isDelete) {
                                for (Alarm alarm : alarmList) {
                                    alarm.setNeedAlarm(true);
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
    /**
     * Each of these four methods makes exactly one of the content, error, loading and deleted
     * panels visible and hides the other three.
     */
    private void showContent() {
        rlContent.setVisibility(View.VISIBLE);
        rlError.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
        rlDeleted.setVisibility(View.GONE);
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

    private void showLoading() {
        rlContent.setVisibility(View.GONE);
        rlDeleted.setVisibility(View.GONE);
        rlError.setVisibility(View.GONE);
        rlLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches reply page mPage for noticeId and appends it. Example: the first scroll to the
     * footer asks for page 2; if it returns 10 replies, mPage becomes 3 and paging stays open.
     */
    public class GetPolicyCommentTask extends AsyncTask<String, Object, com.elneto.mibaby.api.Result> {
        private GetPolicyCommentTask() {
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... params) {
            com.elneto.mibaby.api.Result result = null;
            try {
                result = ApiClient.getGroupReply(getApp(), noticeId, schoolId, mPage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            // An empty array stops paging and shows the "no more" footer. A null result or one
            // that is not a JSONArray is treated the same way, so the scroll listener starts no
            // further loads until the next refresh.
            if (result != null && result.entity != null && result.entity instanceof JSONArray) {
                JSONArray comments = (JSONArray) result.entity;
                if (comments != null)
                    try {
                        if (comments.length() > 0) {
                            mPage++;
                            ArrayList<PolicyNoticeComment> replies = PolicyNoticeComment.parse(comments);
                            // The replies go into mDetail's list, which the adapter holds when the
                            // notice had comments, so notifyDataSetChanged is enough to show them.
                            mDetail.getComments().addAll(replies);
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
            } else {
                canLoadMore = false;
                finish_load.setVisibility(View.VISIBLE);
                upLoading.setVisibility(View.GONE);
                pullUpfooterView.setVisibility(View.VISIBLE);
            }
            commentList.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * Deletes one reply, with a progress dialog when showDialog is set. The Integer parameters are
     * not used; the comment comes through the constructor.
     */
    public class DeletePolicyReply extends AsyncTask<Integer, Object, com.elneto.mibaby.api.Result> {
        public Context context;
        public ProgressDialog progressDialog;
        public PolicyNoticeComment comment;
        public boolean showDialog;

        public DeletePolicyReply(Context pContext, PolicyNoticeComment pComment, boolean pShowDialog) {
            this.context = pContext;
            this.comment = pComment;
            this.showDialog = pShowDialog;
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(Integer... pParams) {
            com.elneto.mibaby.api.Result result = null;
            try {
                result = ApiClient.deleteGroupReply((MibabyApplication) context.getApplicationContext(), comment);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            if (result != null && result.entity != null) {
                try {
                    // Code 21002 removes the reply from the local list at once. For any result
                    // with an entity, the server's message is toasted and refresh(true) reloads
                    // the whole notice. The dialog is dismissed whether or not a result came back.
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
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onPreExecute() {
            if (showDialog) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getString(R.string.isRunning));
                progressDialog.show();
            }
        }
    }

    /**
     * Posts the reply held in params[0]. An exception in the background is passed through
     * publishProgress, so the error toast runs on the main thread and hasError suppresses the
     * success path.
     */
    public class ReplyPolicyNotice extends AsyncTask<PolicyNoticeComment, Object, com.elneto.mibaby.api.Result> {

        public Context context;
        public PolicyNoticeComment comment;
        public boolean hasError;

        public ReplyPolicyNotice(Context pContext) {
            this.context = pContext;
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(PolicyNoticeComment... params) {
            com.elneto.mibaby.api.Result result = null;
            try {
                comment = params[0];
                result = ApiClient.replyGroup(getApp(), comment);
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
            }
            return result;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            // Any non-null result without an earlier exception counts as sent. The keyboard is
            // hidden and refresh(false) reloads the replies without the loading panel.
            if (!hasError && result != null) {
                KeyboardUtils.hideKeyboard(GroupNoticeDetail.this);
                Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
                refresh(false);
            }
        }

        @Override
        public void onProgressUpdate(Object... values) {
            if (values != null && values.length > 0 && values[0] instanceof Exception) {
                hasError = true;
                Toast.makeText(GroupNoticeDetail.this, R.string.reply_grow_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Grid adapter for the notice images. It keeps the notice itself so the tap handler can get
     * the full image list from it.
     */
    public class ImagesGridAdapter extends BaseAdapter {
        public PolicyNotice mDetail;
        public Context mContext;
        public ArrayList<ImageInfo> mImages;
        public final int ITEM_TYPE_ONE_ITEM = 0;
        public final int ITEM_TYPE_ITEM = 1;

        public ImagesGridAdapter(Context mContext, PolicyNotice pDetail) {
            this.mContext = mContext;
            mImages = pDetail.getmImgs();
            this.mDetail = pDetail;
        }

        public void setDetail(PolicyNotice detail) {
            this.mDetail = detail;
            mImages = detail.getmImgs();
        }

        public PolicyNotice getDetail() {
            return mDetail;
        }

        @Override
        public int getCount() {
            return mImages.size();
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
         * Every position gets the same type, so a notice with exactly one image uses the one-image
         * layout for that item and all others use the grid layout. Two view types let recycled
         * views match their layout.
         */
        @Override// 只有一张图片时使用单独的布局
        public int getItemViewType(int position) {
            if (mImages.size() == 1)
                return ITEM_TYPE_ONE_ITEM;
            else
                return ITEM_TYPE_ITEM;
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
                holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            String url;
            url = mImages.get(position).getUrl();

            ImageLoader.getInstance().displayImage(url, holder.imageView, MibabyApplication.defaultOptions);
            return convertView;
        }

        public class Holder {
            public ImageView imageView;
        }

        /**
         * Replaces only the image list; the notice returned by getDetail stays the same.
         */
        public void setImages(ArrayList<ImageInfo> pImages) {
            this.mImages = pImages;

        }
    }

    /**
     * Marks the notice as read on the server. The id is read from mDetail when the task is built,
     * on the main thread.
     */
    public class PostNoticeStatTask extends AsyncTask<Void, Object, com.elneto.mibaby.api.Result> {
        public String noticeId;

        public PostNoticeStatTask() {
            noticeId = mDetail.getNoticeId();
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(Void... params) {
            com.elneto.mibaby.api.Result result = null;
            try {
                result = ApiClient.postGroupNoticeStat(getApp(), noticeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;

        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);
            try {
                // Code 14100 means success here: the caller gets the isRead result intent, types 0
                // and 1 hide the label, and type 2 shows the confirmed state and disables readBtn.
                // Other codes toast the server's message, and any exception in this block is
                // swallowed.
                if (result != null&&result.getCode().equals("14100")) {
                    Intent intent = new Intent();
                    intent.putExtra("isRead", true);
                    intent.putExtra("id", mDetail.getNoticeId());
                    setResult(Activity.RESULT_OK, intent);
                    switch (mDetail.getReplyType()) {
                        case 0:
                            remindImg.setImageResource(R.drawable.notice_unimport_read);
                            remindText.setVisibility(View.GONE);
                            break;
                        case 1:
                            remindImg.setImageResource(R.drawable.notice_unimport_read);
                            remindText.setVisibility(View.GONE);
                            break;
                        case 2://需要阅读
                            remindText.setVisibility(View.VISIBLE);
                            remindText.setText("已确认");
                            remindText.setTextColor(getResources().getColor(R.color.top_bar_normal_bg));
                            remindImg.setImageResource(R.drawable.notice_import_read);
                            readBtn.setText("已读");
                            readBtn.setEnabled(false);
                            break;
                    }
                }else {
                    Toast.makeText(GroupNoticeDetail.this, result.getMessage(), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Routes the hardware back key through back(null), so tasks are cancelled and push launches
     * open Main the same way as the on-screen back button. Returning true stops the default
     * finish.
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
     * Closes the keyboard and emoji panel, clears the text and restores the default hint. The
     * input row itself stays visible.
     */
    public void hiddenSendView(){
        hideIME();
        input.setVisibility(View.VISIBLE);
        facePager.setVisibility(View.GONE);
        ll_face_container.setVisibility(View.GONE);
        medInput.setText("");
        medInput.setHint("回复信息");
    }
    /**
     * Tags the input row with the draft and stamps the current user as its sender, so the draft
     * carries both ends of the reply. A draft with no replyer name gets the publisher as its hint
     * target. toggleSoftInput flips the keyboard's current state.
     */
    public void showInput(PolicyNotice.PolicyNoticeComment comment) {
        input.setTag(comment);
        input.setVisibility(View.VISIBLE);
        medInput.setText("");
        String target = comment.getReplyerName();
        comment.setSenderId(getUserInfo().getUserId());
        comment.setSenderName(getUserInfo().getName());
        if (target == null)
            target = "发布者";
        medInput.setHint("回复" + target);
        medInput.setFocusable(true);
        medInput.requestFocus();
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * Calls the static AudioAdapter.onPause whenever the activity stops, including when it is
     * covered by another screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        AudioAdapter.onPause();
    }
}
