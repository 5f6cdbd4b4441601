/*
 * Displays one growth-record post and lets the viewer reply, like, send a flower, share, edit or
 * delete it; the post shows its sender, text, photos, audio, video, place, height and weight,
 * likes, flowers and paged comments. onCreate builds the header view, then the list, input and
 * expression panel, then the options popup, because each step reads views the earlier one created;
 * only then does refresh start GetGrowDetailTask. That task parses the server reply into mDetail
 * and calls setView and setData, which fill every view from it. The other AsyncTask subclasses
 * call ApiClient off the main thread and, back on it, update mDetail and the views or start
 * another reload, collecting what the calling screen needs in the shared dataForResult intent.
 */
package com.elneto.mibaby.growth.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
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
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.activity.ShowImage2;
import com.elneto.mibaby.common.activity.ShowImage3;
import com.elneto.mibaby.common.adapter.AudioAdapter;
import com.elneto.mibaby.common.bean.AudioInfo;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.LikeInfo;
import com.elneto.mibaby.common.bean.RedUnReadInfo;
import com.elneto.mibaby.common.share.OneKeyShareCallback;
import com.elneto.mibaby.growth.bean.GrowDetail;
import com.elneto.mibaby.me.micredits.activity.ExchangeActivity;
import com.elneto.mibaby.me.micredits.activity.FlowerSenderActivity;
import com.elneto.mibaby.utils.AvatarUtil;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.ImageUtils;
import com.elneto.mibaby.utils.KeyboardUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.views.CircularImage;
import com.elneto.mibaby.views.ExpandGridView;
import com.elneto.mibaby.views.GridViewEx;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成长记信息
 */
@SuppressLint("NewApi")
public class ViewGrow extends BabyActivity implements OnClickListener {

    /**
     * Static reference to the open screen. Only the edit option in onClick assigns it, and
     * onDestroy sets it back to null, so it stays null unless an edit was started from a live
     * instance.
     */
    public static ViewGrow instance;
    public static final String TAG = "ViewGrow";
    public PullToRefreshListView mLvReply;
    /**
     * growId comes from the launching intent in onCreate and is the id sent by the detail,
     * comment-page and delete requests; mUserId holds the signed-in user's id and is compared with
     * the post sender before deletion is offered.
     */
    public String mUserId, growId;
    public ProgressDialog progressdialog;
    public ReplysAdapter mReplyAdapter;
    public GetGrowDetailTask mGetGrowTask;
    public DeleteTask mDeleteTask;
    public DeleteReplyTask mDeleteReplyTask;
    public ImagesAdapter mImgAdapter;
    public GridViewEx childGrid;
    public AudioAdapter mAudioAdapter;
    /**
     * comments and audioInfos mirror mDetail's lists: each successful detail load clears and
     * refills them, and GetCommentTask appends every further page to comments as well as to
     * mDetail's own list.
     */
    public List<GrowDetail.GrowComment> comments;
    public List<AudioInfo> audioInfos;
    /**
     * Reply being composed. Tapping a comment row fills it with that comment's sender, sender name
     * and reply id, so the next send answers that comment; when it is null at send time a blank
     * comment is created, which replies to the post. Both send paths set it back to null
     * afterwards.
     */
    public GrowDetail.GrowComment mComment;
    public ImageView smile_face, img_only, sender_img, vg_like, comment_line, vg_gender;
    public EditText mEditTextContent;
    public LinearLayout ll_like, weight_height, gv_place, vg_more;
    public ViewPager expressionViewpager;
    public InputMethodManager manager;
    public ShareTask mShareTask;
    public TextView grow_tv_like_name;
    public PopupWindow popupWindow;
    public RelativeLayout container_publish, mPopupDelete, mPopupEdit, mPopupShare;
    public ImageView option_pop;
    public ReplyTask mReplyTask;
    public LikeTask mLikeTask;
    public RadioButton[] tips;
    public RadioGroup indicator1, indicator2;
    public ImageView face_normal, face_child;
    /**
     * Comment count taken in setView after each load; ReplyTask hands it back to the caller as
     * "replyCount".
     */
    public int replyCount;
    public TextView mSenderName, childName, mTime, mNote, comment_count,
            growview_height, growview_weight, growview_location, tv_height, tv_weight;
    public EditBeginTask mEditBeginTask;
    /**
     * One result intent shared by the detail, reply, like and delete tasks. Each adds extras and
     * calls setResult again, so extras from earlier actions stay in it. onCreate creates it before
     * the first refresh because the detail task writes to it.
     */
    public Intent dataForResult;
    public View headerView, pullUpfooterView, upLoading, finish_load, below_line0,
            mPopupBelowLine;
    /**
     * The value "push" makes back() open Main before finishing. It is an empty string when
     * fromWhere is 1 or 2, and null if reading the intent throws.
     */
    public String from;
    public GetCommentTask getCommentTask;
    /**
     * Gate for loading another comment page on scroll. refresh and pull-to-refresh set it true;
     * GetCommentTask sets it false after an empty or failed page.
     */
    public boolean canLoadMore = false;
    public EditText etInput;
    public Button btnReply;
    public View input;
    public GridView mGvImage, mGvAudio;
    public RelativeLayout rlContent, rlLoading, rlError, rlFlower;
    public ImageView ivFlower;
    public TextView tvFlowerNums;
    /**
     * Starts as an empty GrowDetail and is replaced by each successful detail load. ImagesAdapter
     * and the click handlers read this field when they run, so they see the latest load.
     */
    public GrowDetail mDetail = new GrowDetail();
    /**
     * Set by the edit option; the next successful detail load sees it, starts EditBeginTask once
     * and clears it.
     */
    public boolean clickEdit = false;
    /**
     * Launch source read in onCreate. Values 1 and 2 take the id from the "growthId" extra; 2 also
     * focuses the reply box and asks for the keyboard after 998 ms.
     */
    public int fromWhere;
    public JZVideoPlayerStandard jcVideoView;
    /**
     * Next comment page GetCommentTask requests. The reload button, pull-to-refresh, a posted
     * reply and a deleted comment reset it to 2, and each non-empty page adds one: 2 becomes 3
     * after the first extra page loads.
     */
    public int mPage = 2;

    /**
     * Builds resource names prefix_1 through prefix_count; getExpressionRes("a", 21) gives "a_1"
     * to "a_21". A count below 1 yields an empty list.
     */
    private List<String> getExpressionRes(String prefix, int count) {
        List names = new ArrayList();
        for (int i = 1; i <= count; i++) {
            names.add(prefix + "_" + i);
        }
        return names;
    }

    /**
     * Highlights one of the two expression-set tabs: 1 marks the first set checked, 2 the second;
     * any other value changes nothing.
     */
    private void chooseFace(int i) {
        if (i == 1) {
            face_normal.setImageResource(R.drawable.icon_expressinon_check);
            face_child.setImageResource(R.drawable.icon_expression_normal);
        } else if (i == 2) {
            face_normal.setImageResource(R.drawable.icon_expressinon_normal);
            face_child.setImageResource(R.drawable.icon_expression_check);
        }
    }

    /**
     * Expression names for the two sets, filled in initView: reslist holds the 35 "ee" names shown
     * on pager pages 0 and 1, reslistA the 21 "a" names shown on pages 2 to 4.
     */
    public List<String> reslist;
    public List<String> reslistA;

    /**
     * Leaves the screen. When the screen was opened with from set to "push", Main is started
     * first. The detail, comment-page, share, reply-delete and like tasks are then cancelled
     * before finish().
     */
    public void back(View view) {
        if (from != null && from.equals("push")) {
            startActivity(new Intent(this, Main.class));
        }
        if (mGetGrowTask != null) {
            mGetGrowTask.cancel(true);
        }
        if (getCommentTask != null) {
            getCommentTask.cancel(true);
        }
        if (mShareTask != null) {
            mShareTask.cancel(true);
        }
        if (mDeleteReplyTask != null) {
            mDeleteReplyTask.cancel(true);
        }
        if (mLikeTask != null) {
            mLikeTask.cancel(true);
        }
        finish();
    }

    /**
     * Builds one page of the first expression set. Page 1 takes the first 27 of reslist's 35 names
     * and page 2 the remaining 8; each page then gets a "delete_expression" entry at its end,
     * giving 28 and 9 cells.
     */
    private View getGridChildView(int page) {
        final View inflate = View.inflate(this, R.layout.expression_gridview, null);
        GridView gridView = (ExpandGridView) inflate.findViewById(R.id.gridview);
        List pageRes = new ArrayList();
        if (page == 1) {
            pageRes.addAll(this.reslist.subList(0, 27));
        } else if (page == 2) {
            pageRes.addAll(this.reslist.subList(27, this.reslist.size()));
        }
        pageRes.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, pageRes);

        gridView.setAdapter(expressionAdapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String filename = (String) expressionAdapter.getItem(position);
                try {
                    if (filename != "delete_expression") {
                        // Appending is refused once the box holds more than 95 characters: at 96 a
                        // toast appears instead, while at 95 one more expression is still added.
                        if (mEditTextContent.getText().length() > 95) {
                            Toast.makeText(ViewGrow.this, "超过最大字数", Toast.LENGTH_SHORT).show();
                        } else {
                            mEditTextContent
                                    .append(SmileUtils.getSpannable(ViewGrow.this, filename));
                        }
                    } else if (!TextUtils.isEmpty(mEditTextContent.getText())) {
                        // Deletion works back from the cursor. If the text before it has a '[',
                        // the span from the last '[' to the cursor is a known expression key and
                        // the character just before the cursor is ']', the whole tag is removed;
                        // otherwise only the one character before the cursor goes. With text
                        // "ab[x]" and the cursor at 5 the span checked is "[x]" from index 2. A
                        // cursor at 0 removes nothing.
                        int selectionStart = mEditTextContent.getSelectionStart();
                        if (selectionStart > 0) {
                            String substring = mEditTextContent.getText().toString()
                                    .substring(0, selectionStart);
                            int lastIndexOf = substring.lastIndexOf("[");
                            if (lastIndexOf != -1) {
                                CharSequence substring2 = substring
                                        .substring(lastIndexOf, selectionStart);
                                if (!SmileUtils.containsKey(substring2.toString())
                                        || !String.valueOf(mEditTextContent.getEditableText()
                                        .charAt(selectionStart - 1)).equals("]")) {
                                    mEditTextContent.getEditableText().delete(
                                            selectionStart - 1, selectionStart);
                                } else {
                                    mEditTextContent.getEditableText().delete(lastIndexOf,
                                            selectionStart);
                                }
                            } else {
                                mEditTextContent.getEditableText().delete(selectionStart - 1,
                                        selectionStart);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return inflate;
    }

    /**
     * Display labels for the second expression set, index-aligned with reslistA: label k belongs
     * to "a_(k+1)", and getGridChildView2 slices both lists with the same bounds.
     */
    public String[] expressionNames = {"你好", "坏笑", "害羞", "哦耶", "好开心", "好喜欢", "哇哦", "亲亲",
            "没看到", "哼", "尴尬", "抠鼻",
            "酱紫", "酷", "伤心", "咆哮", "好棒", "吓", "生气", "悲哀", "该吃药了"};

    /**
     * Builds one page of the second expression set, whose cells carry a label as well as an image.
     */
    private View getGridChildView2(int page) {
        View inflate = View.inflate(this, R.layout.expression_gridview2, null);
        GridView gridView = (ExpandGridView) inflate.findViewById(R.id.gridview);
        final List<String> pageRes = new ArrayList();
        List asList = Arrays.asList(this.expressionNames);
        List names = new ArrayList();
        // Pages 1 to 3 take entries 0-7, 8-15 and 16-20 of both reslistA and expressionNames, so
        // they hold 8, 8 and 5 cells; unlike the first set there is no delete cell.
        if (page == 1) {
            pageRes.addAll(this.reslistA.subList(0, 8));
            names.addAll(asList.subList(0, 8));

        } else if (page == 2) {
            pageRes.addAll(this.reslistA.subList(8, 16));
            names.addAll(asList.subList(8, 16));
        } else if (page == 3) {
            pageRes.addAll(this.reslistA.subList(16, 21));
            names.addAll(asList.subList(16, 21));
        }

        final ExpressionAdapter2 expressionAdapter2 = new ExpressionAdapter2(this, 1, pageRes, names);
        gridView.setAdapter(expressionAdapter2);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String str = (String) expressionAdapter2.getItem(position);

                // Tapping an expression here appends it to the reply box and at once sends the
                // whole box content as a reply, closing the panel and keyboard, much like the send
                // button but on the thread-pool executor.
                mEditTextContent.append(SmileUtils.getSpannable2(ViewGrow.this, str));
                vg_more.setVisibility(View.GONE);
                hideKeyboard();
                mReplyTask = new ReplyTask(ViewGrow.this, mDetail);
                if (mComment == null) {
                    mComment = new GrowDetail.GrowComment();
                }

                // etInput and mEditTextContent are found by the same id, reply_msg, so this reads
                // the text that now ends with the appended expression; an empty box sends nothing.
                String commentContent = etInput.getText().toString();
                if (!"".equals(commentContent)) {
                    progressdialog.setMessage("正在回复...");
                    progressdialog.show();
                    mComment.setContent(commentContent);
                    mReplyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mComment);
                }
                // Runs whether or not a reply was sent: the box is cleared, its hint reset and the
                // reply target dropped.
                hiddenSendView();
                mComment = null;
            }
        });
        return inflate;
    }

    // 隐藏软键盘
    private void hideKeyboard() {

        // Skips hiding when the window's soft-input mode is already the hidden state; without a
        // focused view there is no window token to pass, so nothing is hidden.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * On each finger-down, the keyboard is hidden when a focused EditText exists and the touch
     * lands outside it. The event is always passed on to super, so the touch still reaches its
     * target.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, event)) {
                HideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Decides whether a touch is outside the focused field. The field's window position plus its
     * size gives its box; for a field at (20, 1500) sized 800 by 120 only points with 20 < x < 820
     * and 1500 < y < 1620 count as inside. Points on the edge count as outside, and a null or
     * non-EditText view never triggers hiding.
     */
    private boolean isHideInput(View v, MotionEvent ev) {

        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                // 保留点击EditText的事件

                return false;
            } else {

                return true;
            }
        }

        return false;
    }

    /**
     * Hides the keyboard for the given window token with HIDE_NOT_ALWAYS; a null token is ignored.
     */
    private void HideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }

    /**
     * Builds the options popup whose delete, share and edit rows all route to this activity's
     * onClick. setView later shows or hides these rows by permission, so it relies on this having
     * run first.
     */
    private void initPopupWindow() {

        View view = LayoutInflater.from(this).inflate(R.layout.view_grow_popup, null);

        below_line0 = view.findViewById(R.id.below_line0);

        mPopupDelete = (RelativeLayout) view.findViewById(R.id.delete);
        mPopupDelete.setOnClickListener(this);

        mPopupShare = (RelativeLayout) view.findViewById(R.id.share);
        mPopupShare.setOnClickListener(this);

        mPopupEdit = (RelativeLayout) view.findViewById(R.id.edit);
        mPopupEdit.setOnClickListener(this);

        mPopupBelowLine = view.findViewById(R.id.below_line);

        popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // A background drawable is set so that, together with outside-touchable and focusable, a
        // touch outside the popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        // Tapping the options area drops the popup below option_pop, shifted 10 px left and 10 px
        // down, and does nothing if it is already open.
        container_publish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(option_pop, -10, 10);
                }
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Wires up the content, input, list and expression panel. It reads vg_like, headerView and
        // rlFlower, which initHeaderView creates, so that method must run first.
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


        vg_like.setOnClickListener(this);

        manager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // The reload button on the error view restarts a full load with the loading view and
        // resets paging to page 2.
        rlError.findViewById(R.id.btn_reload).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rlError.setVisibility(View.GONE);
                refresh(true, true);
                mPage = 2;
            }
        });

        mLvReply = (PullToRefreshListView) findViewById(R.id.lvNotice_comments);
        final ListView listView = mLvReply.getRefreshableView();
        // headerView becomes a list header, so the post itself scrolls together with its comments.
        listView.addHeaderView(headerView);
        // When opened with fromWhere 2 the reply box takes focus at once and a Timer asks for the
        // keyboard after 998 ms.
        if (fromWhere == 2) {
            etInput.setFocusable(true);
            etInput.setFocusableInTouchMode(true);
            etInput.requestFocus();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) etInput
                            .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(etInput, 0);
                }
            }, 998);
        }

        // Footer shown while more comments load: upLoading is the in-progress state, finish_load
        // the end-of-list state.
        pullUpfooterView = LayoutInflater.from(this).inflate(
                R.layout.xlistview_footer, null);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);

        // Builds the page dots: two in indicator1 for the first expression set and three in
        // indicator2 for the second.
        setUI(1);
        setUI(2);
        smile_face = (ImageView) findViewById(R.id.smile_face);
        smile_face.setOnClickListener(this);
        vg_more = (LinearLayout) findViewById(R.id.vg_more);
        expressionViewpager = (ViewPager) findViewById(R.id.vPager);
        mEditTextContent = (EditText) findViewById(R.id.reply_msg);

        // 35 names feed the two pages of the first set and 21 the three pages of the second, which
        // is what the subList bounds in getGridChildView and getGridChildView2 need; fewer names
        // would make those subList calls throw.
        reslist = getExpressionRes("ee", 35);
        reslistA = getExpressionRes("a", 21);
        List<View> list = new ArrayList<View>();
        View gl1 = getGridChildView(1);
        View gl2 = getGridChildView(2);
        View gl3 = getGridChildView2(1);
        View gl4 = getGridChildView2(2);
        View gl5 = getGridChildView2(3);
        list.add(gl1);
        list.add(gl2);
        list.add(gl3);
        list.add(gl4);
        list.add(gl5);
        expressionViewpager = (ViewPager) findViewById(R.id.vPager);
        // The pager holds five pages in this order: indexes 0 and 1 are the first set, 2 to 4 the
        // second.
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(list));
        expressionViewpager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                // Maps a pager index to its set and dot. Index 1 checks dot id 1 in indicator1;
                // index 3 shows indicator2 and checks id 3 - 2 = 1. This works because setUI gives
                // each group's dots ids starting at 0.
                if (i <= 1) {
                    chooseFace(1);
                    indicator1.setVisibility(View.VISIBLE);
                    indicator2.setVisibility(View.GONE);
                    indicator1.check(i);
                } else {
                    chooseFace(2);
                    indicator1.setVisibility(View.GONE);
                    indicator2.setVisibility(View.VISIBLE);
                    indicator2.check(i - 2);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Starts on the first set with its first dot checked and the second set's dots hidden.
        chooseFace(1);
        indicator1.check(0);
        indicator1.setVisibility(View.VISIBLE);
        indicator2.setVisibility(View.GONE);
        face_normal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFace(1);
                // Each tab jumps to the first page of its set: index 0 for the first, index 2 for
                // the second.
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

        // Tapping the reply box closes the expression panel and resets the smiley button's icon.
        mEditTextContent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                vg_more.setVisibility(View.GONE);
                smile_face.setVisibility(View.VISIBLE);
                smile_face.setImageResource(R.drawable.reply_smile);
            }
        });
        // 设置edittext内容改变监听
        mEditTextContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only warns past 100 characters; the text itself is not cut.
                if (s.length() > 100) {
                    Toast.makeText(ViewGrow.this, R.string.max_size, Toast.LENGTH_SHORT).show();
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
        mLvReply.setAdapter(mReplyAdapter);

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mLvReply.setMode(Mode.PULL_FROM_START);
        // The footer is added as a non-selectable row and stays hidden until a load starts; it is
        // added only when the list reports exactly one footer.
        if (listView.getFooterViewsCount() == 1) {
            listView.addFooterView(pullUpfooterView, null, false);
            pullUpfooterView.setVisibility(View.GONE);
        }

        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next comment page loads only when scrolling has stopped, the last visible
                // row is the final row and canLoadMore is true. canLoadMore turns false after an empty
                // or failed page, so further scrolls do nothing until a refresh sets it back to
                // true.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == (view.getCount() - 1)
                        && canLoadMore) {
                    pullUpfooterView.setVisibility(View.VISIBLE);
                    finish_load.setVisibility(View.GONE);
                    upLoading.setVisibility(View.VISIBLE);
                    // A new GetCommentTask starts only when none exists or the previous one is no
                    // longer running, so one page is not fetched twice at once.
                    if (getCommentTask == null) {
                        getCommentTask = new GetCommentTask();
                        getCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (getCommentTask.getStatus() != Status.RUNNING) {
                        getCommentTask = new GetCommentTask();
                        getCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        mLvReply.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {
                // List rows 0 and 1 are headers, so row i maps to comment i - 2; tapping row 5
                // targets comment 3. Positions outside the comment list are ignored.
                final int position = i - 2;
                if (mDetail.getComments().size() > 0
                        && mDetail.getComments().size() > position && position >= 0) {
                    GrowDetail.GrowComment comment = mDetail.getComments()
                            .get(position);
                    // The hint names the person being answered, and mComment records their id,
                    // name and reply id so the next send is a reply to this comment.
                    mEditTextContent.setHint(ViewGrow.this.getString(R.string.reply_title)
                            + comment.getSenderName());
                    mComment = new GrowDetail.GrowComment();
                    mComment.setTarget(comment.getSender());
                    mComment.setTargetName(comment.getSenderName());
                    mComment.setReplyId(comment.getReplyId());
                    setInputView();
                }
            }
        });

        mLvReply.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           final int i, long arg3) {
                if (i < 2) {// i==0 或1为头部，无回复需要返回
                    return true;
                } else {// 回复
                    // Only comments the current user sent offer deletion; any other long press is
                    // consumed without effect. Returning true in every branch stops the press from
                    // also being handled as a normal click.
                    final GrowDetail.GrowComment comment = mDetail.getComments().get(i - 2);
                    if (comment.getSender().equals(getApp().getUserInfo().getUserId())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ViewGrow.this);
                        builder.setMessage(R.string.delete_sure)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.delete),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                progressdialog.setMessage("正在删除回复...");
                                                progressdialog.show();
                                                // DeleteReplyTask keeps this comment object so it
                                                // can remove it from mDetail's list once the server
                                                // confirms.
                                                mDeleteReplyTask = new DeleteReplyTask(comment);
                                                mDeleteReplyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            }
                                        })
                                .setNegativeButton(getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                dialog.dismiss();
                                            }
                                        });

                        builder.create().show();
                        return true;
                    } else {
                        return true;
                    }
                }
            }

        });
        mLvReply.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh reloads the detail without the full-screen loading view. Unlike
                // refresh(), it starts a new GetGrowDetailTask even while one is running.
                canLoadMore = true;
                mGetGrowTask = new GetGrowDetailTask(growId, false, false);
                mGetGrowTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                mPage = 2;
            }
        });

        btnReply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vg_more.setVisibility(View.GONE);
                hideKeyboard();
                // Send button: closes the panel and keyboard, then posts the box text as a reply
                // to mComment's target, or to the post when no comment was tapped. This path uses
                // execute rather than the thread-pool executor used elsewhere.
                mReplyTask = new ReplyTask(ViewGrow.this, mDetail);
                if (mComment == null) {
                    mComment = new GrowDetail.GrowComment();
                }

                String commentContent = etInput.getText().toString();
                // An empty box sends nothing, but the clean-up below still runs.
                if (!"".equals(commentContent)) {
                    progressdialog.setMessage(getString(R.string.commenting));
                    progressdialog.show();
                    mComment.setContent(commentContent);
                    mReplyTask.execute(mComment);
                }
                hiddenSendView();
                mComment = null;
            }
        });


        rlFlower.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flower tap. When the viewer is not a teacher, the post's action is 1 and its
                // isTeacher flag is 1, the viewer may send a flower: with send 0 a confirmation
                // starts SendFlowerTask, otherwise a toast says one was already sent. In every
                // other case only the post's own sender, with action 2 and isTeacher 1, gets a
                // response: FlowerSenderActivity opens for this post with type 2.
                if (getUserInfo().isTeacher() || mDetail.getAction() != 1 || mDetail.getIsTeacher() != 1) {
                    if (mDetail.getSender() != null && mDetail.getSender().equals(getUserInfo().getUserId()) && mDetail.getAction() == 2
                            && mDetail.getIsTeacher() == 1) {
                        Intent intent = new Intent(ViewGrow.this, FlowerSenderActivity.class);
                        intent.putExtra("id", mDetail.getId());
                        intent.putExtra("type", 2);
                        startActivity(intent);
                    }
                } else {
                    if (mDetail.getSend() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ViewGrow.this);
                        builder.setMessage("确认送老师一朵小红花")
                                .setNegativeButton(ViewGrow.this.getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        })
                                .setPositiveButton(ViewGrow.this.getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                SendFlowerTask task = new SendFlowerTask();
                                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                dialog.dismiss();
                                            }
                                        });

                        builder.create().show();
                    } else {
                        Toast.makeText(ViewGrow.this, "您已送过", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    /**
     * Starts a detail load unless one is queued or running, in which case the call is ignored.
     * Each started load first re-enables paging through canLoadMore.
     */
    private void refresh(boolean withLoading, boolean scrollToTop) {

        if (mGetGrowTask == null
                || mGetGrowTask.getStatus() == Status.FINISHED) {

            canLoadMore = true;

            mGetGrowTask = new GetGrowDetailTask(growId, withLoading, scrollToTop);
            mGetGrowTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 设置数据
     */
    private void setData() {
        // Tells the adapters the data changed. mImgAdapter exists only when the post has other
        // than exactly one image, hence the null check; on the success path the detail load sets
        // mAudioAdapter and setView sets mReplyAdapter before this runs.
        if (mImgAdapter != null) {
            mImgAdapter.notifyDataSetChanged();
        }
        mAudioAdapter.notifyDataSetChanged();
        mReplyAdapter.notifyDataSetChanged();
        mReplyAdapter.notifyDataSetInvalidated();
    }

    /**
     * Keeps the reply bar visible, empties the reply box and restores the default hint, replacing
     * any reply-to hint set by tapping a comment.
     */
    public void hiddenSendView() {
        input.setVisibility(View.VISIBLE);
        EditText editText = (EditText) findViewById(R.id.reply_msg);
        editText.setText("");
        editText.setHint("回复信息");
    }

    /**
     * Inflates the post header and looks up every view inside it. The child avatar grid is shown
     * only to teachers.
     */
    public void initHeaderView() {
        headerView = View.inflate(ViewGrow.this, R.layout.view_grow_headview, null);
        sender_img = (ImageView) headerView.findViewById(R.id.sender_img);
        mSenderName = (TextView) headerView.findViewById(R.id.tvSenderName);
        vg_gender = (ImageView) headerView.findViewById(R.id.vg_gender);
        childName = (TextView) headerView.findViewById(R.id.child_name);
        mTime = (TextView) headerView.findViewById(R.id.tvTime);
        mNote = (TextView) headerView.findViewById(R.id.tvNote);
        img_only = (ImageView) headerView.findViewById(R.id.img_only);
        mGvImage = (GridView) headerView.findViewById(R.id.gvGrowPhotos);
        mGvAudio = (GridView) headerView.findViewById(R.id.gvGrowAudios);
        weight_height = (LinearLayout) headerView.findViewById(R.id.weight_height);
        tv_height = (TextView) headerView.findViewById(R.id.tv_height);
        growview_height = (TextView) headerView.findViewById(R.id.growview_height);
        tv_weight = (TextView) headerView.findViewById(R.id.tv_weight);
        growview_weight = (TextView) headerView.findViewById(R.id.growview_weight);
        gv_place = (LinearLayout) headerView.findViewById(R.id.gv_place);
        growview_location = (TextView) headerView.findViewById(R.id.growview_location);
        ll_like = (LinearLayout) headerView.findViewById(R.id.ll_like);
        grow_tv_like_name = (TextView) headerView.findViewById(R.id.grow_tv_like_name);
        vg_like = (ImageView) headerView.findViewById(R.id.vg_like);
        comment_line = (ImageView) headerView.findViewById(R.id.comment_line);
        comment_count = (TextView) headerView.findViewById(R.id.comment_count);
        childGrid = (GridViewEx) headerView.findViewById(R.id.child_grid);
        rlFlower = (RelativeLayout) headerView.findViewById(R.id.rlFlower);
        ivFlower = (ImageView) headerView.findViewById(R.id.ivFlower);
        tvFlowerNums = (TextView) headerView.findViewById(R.id.tvFlowerNums);
        if (getApp().getUserInfo().isTeacher()) {
            childGrid.setVisibility(View.VISIBLE);
        } else {
            childGrid.setVisibility(View.GONE);
        }
        jcVideoView = (JZVideoPlayerStandard) headerView.findViewById(R.id.jcVideoView);
    }

    /**
     * 获取成长记详情
     */
    public class GetGrowDetailTask extends AsyncTask<String, Object, Result> {
        /**
         * growId is copied here so each task keeps the id it was created with.
         */
        public String growId;
        public boolean withLoading;
        public boolean hasError;

        /**
         * withLoading decides whether onPreExecute swaps in the loading view.
         */
        public GetGrowDetailTask(String growId, boolean withLoading, boolean scrollToTop) {
            super();
            this.growId = growId;
            this.withLoading = withLoading;
        }

        @Override
        public void onPreExecute() {
            if (withLoading) {
                showLoading();
            }
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                // Runs on a worker thread; any exception becomes a null result, which
                // onPostExecute shows as the error view.
                Result result = ApiClient.getGrow(getApp(), growId);
                canLoadMore = true;
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            hideKeyboard();
            if (!hasError) {
                // Only code "20004" with a non-null entity is parsed. Code "16020" with an entity
                // also shows a toast before the error view; every other reply, including null,
                // goes straight to the error view.
                if (result == null || result.entity == null || !result.getCode().equals("20004")) {
                    if (result == null || result.entity == null || !result.getCode().equals("16020")) {
                        showError();
                    } else {
                        Toast.makeText(ViewGrow.this, "没有获取到数据，该成长记可能已被删除", Toast.LENGTH_SHORT).show();
                        showError();
                    }
                } else {
                    // The options area is revealed only once a load succeeds; showError hides it
                    // again.
                    container_publish.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jObj = (JSONObject) result.entity;

                        // mDetail is replaced by a fresh object here, while tasks created earlier
                        // still hold the previous one.
                        mDetail = GrowDetail.parse(jObj);

                        // An edit requested from the popup waits for this fresh copy, then
                        // EditBeginTask asks the server to begin editing; clearing the flag stops
                        // later reloads from reopening the editor.
                        if (clickEdit) {
                            mEditBeginTask = new EditBeginTask();
                            mEditBeginTask.execute();
                            clickEdit = false;
                        }

                        // A single image is shown large in img_only; any other count uses the grid
                        // through a new ImagesAdapter. setView repeats this layout and replaces
                        // this click listener with one that opens ShowImage2.
                        if (mDetail.getImgs().size() == 1) {
                            img_only.setVisibility(View.VISIBLE);
                            mGvImage.setVisibility(View.GONE);
                            ImageLoader.getInstance().displayImage(mDetail.getImgs().get(0).getUrl(), img_only,
                                    MibabyApplication.defaultOptions);
                            img_only.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(ViewGrow.this, ShowImage3.class);
                                    intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", mDetail.getImgs());
                                    startActivity(intent);

                                }
                            });
                        } else {
                            img_only.setVisibility(View.GONE);
                            mGvImage.setVisibility(View.VISIBLE);
                            mImgAdapter = new ImagesAdapter(ViewGrow.this);
                            mGvImage.setAdapter(mImgAdapter);
                        }
                        mAudioAdapter = new AudioAdapter(ViewGrow.this, mDetail.getAudios());
                        mGvAudio.setAdapter(mAudioAdapter);

                        // isTeacher 0 hides the flower area. Otherwise a teacher viewer sees green
                        // when the post has at least one flower, and any other viewer sees green
                        // only after having sent one; grey in the remaining cases.
                        if (mDetail.getIsTeacher() == 0) {
                            rlFlower.setVisibility(View.GONE);
                        } else {
                            rlFlower.setVisibility(View.VISIBLE);
                            tvFlowerNums.setText(" " + mDetail.getFlower());
                            if (getUserInfo().isTeacher()) {
                                if (mDetail.getFlower() > 0) {
                                    tvFlowerNums.setTextColor(getResources().getColor(R.color.grass_green));
                                    ivFlower.setImageResource(R.drawable.btn_chengzhangjiflower2);
                                } else {
                                    tvFlowerNums.setTextColor(getResources().getColor(R.color.color_grey_999999));
                                    ivFlower.setImageResource(R.drawable.btn_chengzhangjiflower1);
                                }
                            } else {
                                if (mDetail.getSend() > 0) {
                                    tvFlowerNums.setTextColor(getResources().getColor(R.color.grass_green));
                                    ivFlower.setImageResource(R.drawable.btn_chengzhangjiflower2);
                                } else {
                                    tvFlowerNums.setTextColor(getResources().getColor(R.color.color_grey_999999));
                                    ivFlower.setImageResource(R.drawable.btn_chengzhangjiflower1);
                                }
                            }

                        }

                        // A failure reading the like flag only leaves the icon as it was; the rest
                        // of the load continues.
                        try {
                            if (mDetail.getmIsZan().equals("1")) {
                                vg_like.setImageResource(R.drawable.like_detail);

                            } else {
                                vg_like.setImageResource(R.drawable.like_no_detail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The like text set here is overwritten by setView, which adds a suffix.
                        if (mDetail.getLikeName().size() > 0) {
                            String likeInfo = mDetail.getLikeFormatString();
                            ll_like.setVisibility(View.VISIBLE);
                            grow_tv_like_name.setText(likeInfo);
                        } else {
                            ll_like.setVisibility(View.GONE);
                        }

                        // The caller receives the whole detail plus its like list, id and visitor
                        // count; later actions add further extras to this same intent.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("mDetail", mDetail);
                        dataForResult.putExtras(bundle);
                        dataForResult.putExtra("likeInfo", (Serializable) mDetail.getLikeName());
                        dataForResult.putExtra("id", mDetail.getId());
                        dataForResult.putExtra("vistorNumber", mDetail.getCountVistor());
                        setResult(RESULT_OK, dataForResult);

                        if (mDetail.getComments().size() > 0) {
                            comment_line.setVisibility(View.VISIBLE);
                            comment_count.setVisibility(View.VISIBLE);
                            mLvReply.setVisibility(View.VISIBLE);
                            comment_count.setText("评论" + mDetail.getComments().size() + "条");
                        } else {
                            comment_line.setVisibility(View.GONE);
                            comment_count.setVisibility(View.GONE);
                        }
                        // The raw "is_zan" value from the reply is stored on mDetail before
                        // setView reads it for the like icon.
                        String is_zan = jObj.getString("is_zan");
                        //获取时初次的点赞状态
                        mDetail.setmIsZan(is_zan);
                        // Refills the mirror lists from the new detail.
                        comments.clear();
                        audioInfos.clear();
                        comments.addAll(mDetail.getComments());
                        audioInfos.addAll(mDetail.getAudios());
                        // Hands the current detail to the application object through setGrow.
                        getApp().setGrow(mDetail);
                        // setView must come before setData: it creates the new mReplyAdapter that
                        // setData notifies.
                        setView();
                        setData();
                        showContent();
                        mLvReply.onRefreshComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Loger.e("解析异常", e.toString());
                        showError();
                    }
                }

            }
        }
    }

    //赠送小红花
    public class SendFlowerTask extends AsyncTask<String, Object, Result> {
        /**
         * Sends one flower for the current post; created only from the flower confirmation dialog.
         */
        private SendFlowerTask() {
        }

        @Override
        public Result doInBackground(String... strings) {
            try {
                return ApiClient.sendFlower(getApp(), "send_growth", mDetail.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // On the success code the count is shown as flower + 1 and colored green without
            // reloading, and send becomes 1 so a second tap only shows the already-sent toast.
            // Code "37292" offers a jump to ExchangeActivity with the goods id from the reply,
            // empty when absent; other codes show the server message and a null result the
            // network-error text.
            if (result != null) {
                try {
                    if (result.getCode().equals("37340")) {//success
                        Toast.makeText(ViewGrow.this, "赠送成功", Toast.LENGTH_SHORT).show();
                        mDetail.setSend(1);
                        tvFlowerNums.setText(" " + (mDetail.getFlower() + 1));
                        tvFlowerNums.setTextColor(getResources().getColor(R.color.grass_green));
                        ivFlower.setImageResource(R.drawable.btn_chengzhangjiflower2);
                    } else if (result.getCode().equals("37292")) {//小红花数量不足
                        JSONObject entity = (JSONObject) result.entity;
                        final String goodsId = entity.has("goods_id") ? entity.getString("goods_id") : "";
                        AlertDialog.Builder builder = new AlertDialog.Builder(ViewGrow.this);
                        builder.setMessage("红花数量不足")
                                .setPositiveButton(ViewGrow.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("去兑换", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        //转入商品兑换界面
                                        Intent intent = new Intent(ViewGrow.this, ExchangeActivity.class);
                                        intent.putExtra("goodsId", goodsId);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });

                        builder.create().show();
                    } else {
                        Toast.makeText(ViewGrow.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(ViewGrow.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 显示数据

    private void setView() {
        // Sets which popup rows appear. A teacher viewer sees edit and delete only on their own
        // posts. Any other viewer sees them when they sent the post or the current child's
        // isCreator is "1", except that edit is hidden when the post's relation name is "老师";
        // share is always shown.
        if (getApp().getUserInfo().isTeacher()) {
            if (mDetail.getSender().equals(getUserInfo().getUserId())) {
                below_line0.setVisibility(View.VISIBLE);
                mPopupEdit.setVisibility(View.VISIBLE);
                mPopupDelete.setVisibility(View.VISIBLE);
                mPopupBelowLine.setVisibility(View.VISIBLE);
            } else {
                below_line0.setVisibility(View.GONE);
                mPopupEdit.setVisibility(View.GONE);
                mPopupDelete.setVisibility(View.GONE);
                mPopupBelowLine.setVisibility(View.GONE);
            }
            mPopupShare.setVisibility(View.VISIBLE);
        } else {
            if (!mDetail.getSender().equals(getUserInfo().getUserId())
                    && (getApp().getCurrentChild() == null || getApp()
                    .getCurrentChild().getIsCreator() == null || !getApp()
                    .getCurrentChild().getIsCreator().equals("1"))) {
                below_line0.setVisibility(View.GONE);
                mPopupEdit.setVisibility(View.GONE);
                mPopupDelete.setVisibility(View.GONE);
                mPopupBelowLine.setVisibility(View.GONE);
                mPopupShare.setVisibility(View.VISIBLE);
            } else {
                if (mDetail.getRelationName().equals("老师")) {
                    below_line0.setVisibility(View.GONE);
                    mPopupEdit.setVisibility(View.GONE);
                } else {
                    below_line0.setVisibility(View.VISIBLE);
                    mPopupEdit.setVisibility(View.VISIBLE);
                }
                mPopupDelete.setVisibility(View.VISIBLE);
                mPopupBelowLine.setVisibility(View.VISIBLE);
                mPopupShare.setVisibility(View.VISIBLE);
            }
        }

        // 头像设置
        setSenderImage();

        // The relation name is preferred as the sender label; the sender name is used only when it
        // is null.
        if (mDetail.getRelationName() != null) {
            String name = mDetail.getRelationName();
            mSenderName.setText("发自 " + name);

        } else {
            String senderName = mDetail.getSenderName();
            mSenderName.setText("发自 " + senderName);

        }

        mTime.setText(StringUtils.friendly_time3(mDetail.getTime()));

        Spannable span = SmileUtils.getSmiledText(this, mDetail.getNote());

        if (mDetail.getChildName() != null) {
            childName.setText("宝宝 " + mDetail.getChildName());
        }
        // The gender icon follows the app's current child, not the child on the post. Any value
        // other than "1" shows the girl icon, as does a teacher, who has no current child.
        if (getApp().getCurrentChild() != null && "1".equals(getApp().getCurrentChild().getGender())) {
            vg_gender.setImageResource(R.drawable.boy_grow_blue);
        } else {
            vg_gender.setImageResource(R.drawable.girl_grow_blue);
        }

        // For a video post the thumbnail goes into the player, the player is sized from the
        // thumbnail once, and playback is started by pressing the start button in code.
        if (mDetail.getIsVideo() == 1) {
            jcVideoView.setVisibility(View.VISIBLE);
            final String imgUrl = mDetail.getVideoImg();
            ImageLoader.getInstance().displayImage(imgUrl,
                    jcVideoView.thumbImageView, MibabyApplication.defaultVideoOptions);
            // The tag is set to the image URL after sizing, so later setView calls on the same
            // player skip the resize.
            if (jcVideoView.getTag() == null) {
                Glide.with(this)
                        .asBitmap()
                        .load(imgUrl)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap,
                                                        @Nullable Transition<? super Bitmap> transition) {
                                int w = bitmap.getWidth();
                                int h = bitmap.getHeight();
                                // Landscape or square thumbnails get a width of 260 dp and a
                                // height that keeps the ratio; portrait ones get a height of 260
                                // dp. If 260 dp is 780 px, a 1280x720 thumbnail gives 780 x 438,
                                // since 780 * 720 / 1280 = 438.75 is cut by integer division; a
                                // 720x1280 one gives 438 x 780.
                                if (w >= h) {//横图
                                    ViewGroup.LayoutParams linearParams = jcVideoView
                                            .getLayoutParams();
                                    linearParams.width = DisplayUtils
                                            .Dp2Px(ViewGrow.this, 260);
                                    linearParams.height = linearParams.width * h / w;

                                    jcVideoView.setLayoutParams(linearParams);
                                } else {//竖图
                                    ViewGroup.LayoutParams linearParams = jcVideoView
                                            .getLayoutParams();
                                    linearParams.height = DisplayUtils
                                            .Dp2Px(ViewGrow.this, 260);
                                    linearParams.width = linearParams.height * w / h;
                                    jcVideoView.setLayoutParams(linearParams);
                                }
                                jcVideoView.setTag(imgUrl);
                            }
                        });
            }
            // setUp loads the video path in normal window mode with an empty title; callOnClick on
            // the start button begins playback as soon as the view is filled.
            jcVideoView.setUp(mDetail.getVideoPath(), JZVideoPlayer.SCREEN_WINDOW_NORMAL, "");
            jcVideoView.startButton.callOnClick();
        }

        // The place row appears only for a non-null, non-empty position.
        if (mDetail.getPosition() != null
                && !mDetail.getPosition().equals("")) {
            gv_place.setVisibility(View.VISIBLE);
            growview_location.setText(mDetail.getPosition());
        } else {
            gv_place.setVisibility(View.GONE);
        }

        // The height-and-weight row hides only when both values are empty or both are "0"; height
        // "" with weight "0" still shows the row, with each value then hidden by the checks below.
        if (("".equals(mDetail.getHeight()) && "".equals(mDetail.getWeight()))
                || ("0".equals(mDetail.getHeight()) && "0".equals(mDetail.getWeight()))) {
            weight_height.setVisibility(View.GONE);
        } else {
            weight_height.setVisibility(View.VISIBLE);
        }

        if ("".equals(mDetail.getHeight()) || "0".equals(mDetail.getHeight())) {
            tv_height.setVisibility(View.GONE);
            growview_height.setVisibility(View.GONE);
        } else {
            tv_height.setVisibility(View.VISIBLE);
            growview_height.setVisibility(View.VISIBLE);
            growview_height.setText(mDetail.getHeight() + "cm");
        }

        if ("".equals(mDetail.getWeight()) || "0".equals(mDetail.getWeight())) {
            tv_weight.setVisibility(View.GONE);
            growview_weight.setVisibility(View.GONE);
        } else {
            tv_weight.setVisibility(View.VISIBLE);
            growview_weight.setVisibility(View.VISIBLE);
            growview_weight.setText(mDetail.getWeight() + "kg");
        }

        // These replace the text set above: a height of "75" ends up as "75(cm)", not "75cm". A
        // value of "0" also gets the suffix but its view is already hidden.
        if (!mDetail.getHeight().equals("")) {
            growview_height.setText(mDetail.getHeight() + "(cm)");
        }

        if (!mDetail.getWeight().equals("")) {
            growview_weight.setText(mDetail.getWeight() + "(kg)");
        }

        try {
            if (mDetail.getmIsZan().equals("1")) {
                vg_like.setImageResource(R.drawable.like_detail);
            } else {
                vg_like.setImageResource(R.drawable.like_no_detail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Here the like text carries the "点赞" suffix, replacing what GetGrowDetailTask set.
        if (mDetail.getLikeName().size() > 0) {
            String likeInfo = mDetail.getLikeFormatString();
            ll_like.setVisibility(View.VISIBLE);
            grow_tv_like_name.setText(likeInfo + "点赞");
        } else {
            ll_like.setVisibility(View.GONE);
        }

        // With no comments a single blank placeholder is passed with state "no", which
        // ReplysAdapter renders as a hidden row. Otherwise mDetail's own list is used, so later
        // additions and removals on it show after notifyDataSetChanged.
        if (mDetail.getComments().size() == 0) {
            List<GrowDetail.GrowComment> list = new ArrayList<GrowDetail.GrowComment>();
            GrowDetail.GrowComment g = new GrowDetail.GrowComment();
            g.setSenderName("");
            g.setSender("");
            g.setReplyId("");
            g.setContent("");
            g.setTime(new Date());
            list.add(g);
            mReplyAdapter = new ReplysAdapter(ViewGrow.this, list, "no");
        } else {
            mReplyAdapter = new ReplysAdapter(ViewGrow.this, mDetail.getComments(), null);
        }

        mLvReply.setAdapter(mReplyAdapter);
        // replyCount is taken from mDetail, not from the placeholder list, so it is 0 for a post
        // with no comments.
        replyCount = mDetail.getComments().size();
        if (replyCount > 0) {
            comment_line.setVisibility(View.VISIBLE);
            comment_count.setVisibility(View.VISIBLE);
            mLvReply.setVisibility(View.VISIBLE);
            comment_count.setText("评论" + replyCount + "条");
        } else {
            comment_line.setVisibility(View.GONE);
            comment_count.setVisibility(View.GONE);
        }


        mNote.setText(span, TextView.BufferType.SPANNABLE);

        // width is 100 dp in pixels. One image uses img_only and opens ShowImage2; exactly four
        // switch the grid to two fixed 100 dp columns so they form a 2x2 square; other counts keep
        // the layout's grid settings.
        int imgsize = mDetail.getImgs().size();
        int width = DisplayUtils.Dp2Px(this, 100);
        if (imgsize == 1) {
            img_only.setVisibility(View.VISIBLE);
            mGvImage.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(mDetail.getImgs().get(0).getUrl(),
                    img_only, MibabyApplication.defaultOptions);
            img_only.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ViewGrow.this, ShowImage2.class);
                    intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", mDetail.getImgs());
                    startActivity(intent);
                }
            });
        } else if (imgsize == 4) {
            mGvImage.setVisibility(View.VISIBLE);
            mGvImage.setNumColumns(2);
            mGvImage.setColumnWidth(width);
            mGvImage.setStretchMode(GridView.NO_STRETCH);
        }

        // The child row and its divider appear only when the post has children; otherwise
        // childGrid keeps the visibility initHeaderView gave it.
        if (mDetail.hasChild()) {
            headerView.findViewById(R.id.below_line).setVisibility(View.VISIBLE);
            childGrid.setAdapter(new ChildAdapter(mDetail.getChildren(), this));
        }
    }

    /**
     * Lists the children attached to the post as avatar-and-name cells, reusing recycled cells
     * through Holder.
     */
    public class ChildAdapter extends BaseAdapter {
        public List<ChildInfo> childs;
        public Context mContext;

        public ChildAdapter(List<ChildInfo> childs, Context context) {
            super();
            this.childs = childs;
            mContext = context;
        }

        @Override
        public int getCount() {
            return childs.size();
        }

        @Override
        public Object getItem(int position) {
            return childs.get(position);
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
                        R.layout.item_avatar, null);
                holder = new Holder();
                holder.avatar = (CircularImage) convertView.findViewById(R.id.image);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Each bind sets both the name and the avatar, so a recycled cell never keeps the
            // previous child's data.
            holder.nameView.setText(childs.get(position).getName());
            AvatarUtil.setChildAvatar(childs.get(position), holder.avatar);
            return convertView;
        }

        public class Holder {
            public CircularImage avatar;
            public TextView nameView;
        }
    }

    /**
     * Grid adapter over mDetail's images. It reads mDetail on every call, so after a reload it
     * reflects the new post once notified.
     */
    public class ImagesAdapter extends BaseAdapter {

        public Context mContext;

        public ImagesAdapter(Context context) {
            super();
            this.mContext = context;

        }

        @Override
        public int getCount() {
            return mDetail.getImgs().size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.list_item_grow_grid_item_img, null);
                holder = new Holder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.icon);

                convertView.setTag(holder);

                // The click listener is attached once per inflated cell and reads the holder's
                // position at click time, which is why position is updated on every bind: a
                // recycled cell rebound to position 3 passes 3 as the image position to
                // ShowImage2.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Holder holder = (Holder) v.getTag();
                        Intent intent = new Intent(mContext, ShowImage2.class);
                        intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", mDetail.getImgs());
                        intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", holder.position);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.position = position;
            ImageInfo img = mDetail.getImgs().get(position);
            String url = img.getThumbUrl();
            ImageLoader.getInstance().displayImage(url, holder.imageView,
                    MibabyApplication.defaultOptions);

            return convertView;
        }

        public class Holder {
            public ImageView imageView;
            public int position;
        }
    }

    /**
     * 设置头像
     */
    private void setSenderImage() {
        // Picks the image options by relation: "11" uses a teacher style chosen by sender gender
        // (1 gives defaultTeacherOptions, anything else defaultTeacherMaleOptions), "1" and "2"
        // use the dad and mom styles, anything else the default user style. A portrait that cannot
        // be read leaves the path empty.
        String relation = mDetail.getRelation();
        DisplayImageOptions options = MibabyApplication.defaultUserOptions;
        String picPath = "";
        try {
            picPath = mDetail.getSenderPortrait().getUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("11".equals(relation)) {
            options = mDetail.getSenderGender() == 1 ? MibabyApplication.defaultTeacherOptions : MibabyApplication.defaultTeacherMaleOptions;
        } else if ("1".equals(relation)) {
            options = MibabyApplication.defaultDadOptions;
        } else if ("2".equals(relation)) {
            options = MibabyApplication.defaultMomOptions;
        }
        ImageLoader.getInstance().displayImage(picPath, sender_img,
                options);
    }

    /**
     * 回复成长记
     */
    public class ReplyTask extends
            AsyncTask<GrowDetail.GrowComment, Object, Result> {

        /**
         * Posts one comment for the detail it was created with. An exception is reported through
         * publishProgress so the toast appears on the main thread, and onPostExecute then only
         * closes the dialog.
         */
        public GrowDetail detail;
        public Context context;
        public GrowDetail.GrowComment comment;
        public boolean hasError;

        public ReplyTask(Context ctx, GrowDetail detail) {
            this.detail = detail;
            this.context = ctx;
        }

        @Override
        public Result doInBackground(GrowDetail.GrowComment... params) {
            Result result = null;
            try {
                comment = params[0];
                result = ApiClient.replyGrow(getApp(), comment, detail);
            } catch (Exception e) {
                e.printStackTrace();
                this.publishProgress(e);
            }
            return result;
        }

        @Override
        public void onProgressUpdate(Object... values) {
            if (values != null && values.length > 0 && values[0] instanceof Exception) {
                hasError = true;
                Toast.makeText(ViewGrow.this, R.string.reply_grow_error, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onPostExecute(Result result) {
            progressdialog.dismiss();
            if (hasError) {
                return;
            }
            if (result == null || !result.getCode().equals("14001")) {

            } else {
                Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT)
                        .show();
                // After a posted reply the detail reloads without the loading view, paging
                // restarts at 2 and the list scrolls to the top. The reload is skipped if a detail
                // load is already queued or running.
                refresh(false, false);
                mPage = 2;
                mLvReply.getRefreshableView().smoothScrollToPosition(0);
                hiddenSendView();
                KeyboardUtils.hideKeyboard(ViewGrow.this);
                mLvReply.setVisibility(View.VISIBLE);
                // The caller is told a new comment exists. These extras are written immediately,
                // from this task's detail and the current replyCount, while the reload above is
                // still pending.
                dataForResult.putExtra("newComment", true);
                dataForResult.putExtra("id", detail.getId());
                dataForResult.putExtra("comments", detail.getComments());
                dataForResult.putExtra("replyCount", replyCount);
                setResult(RESULT_OK, dataForResult);

                mReplyAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * 分享成长记
     */
    public class ShareTask extends AsyncTask<Integer, Object, Result> {

        /**
         * Asks the server to share the detail it was created with, then opens either the share
         * sheet or the template editor.
         */
        public GrowDetail detail;

        public ShareTask(GrowDetail detail) {
            super();
            this.detail = detail;
        }

        @Override
        public Result doInBackground(Integer... params) {
            Result result = null;
            try {
                result = ApiClient.shareGrow(getMibabyApplication(), detail);
                return result;
            } catch (Exception e) {
                // A failure returns null, which onPostExecute shows as the network-error toast.
                this.publishProgress(e);
                return null;
            }
        }

        /**
         * Casts the application context to reach the user, class and child data.
         */
        public final MibabyApplication getMibabyApplication() {
            return (MibabyApplication) getApplicationContext();
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null) {
                try {
                    if (result.getCode().equals("22001")) {

                        JSONObject entity = (JSONObject) result.entity;
                        // With code "22001", type defaults to 1 and url to "" when the entity
                        // lacks them. Type 1 opens the share sheet for url, type 2 the template
                        // editor with class name, child name, note and a cover image; any other
                        // type does nothing.
                        int type = 1;
                        if (entity.has("type")) {
                            type = entity.getInt("type");
                        }
                        String url = "";
                        if (entity.has("url")) {
                            url = entity.getString("url");
                        }

                        if (type == 1) {
                            showShare(url, detail, ViewGrow.this);
                        } else if (type == 2) {//自定义分享模板
                            Intent intent = new Intent(ViewGrow.this, EditTemplateActivity.class);
                            intent.putExtra("url", url);
                            intent.putExtra("isTeacher", getMibabyApplication().getUserInfo().isTeacher());
                            if (getMibabyApplication().getCurrentClass() != null && getMibabyApplication().getCurrentClass().getName() != null) {
                                intent.putExtra("className", getMibabyApplication().getCurrentClass().getName());
                            }
                            String imgUrl = "";
                            // The cover is the video thumbnail for video posts, else the first
                            // image's thumbnail, else empty.
                            if (detail.getIsVideo() == 1) {
                                imgUrl = detail.getVideoImg();
                            } else {
                                if (detail.getImgs().size() > 0) {
                                    imgUrl = detail.getImgs().get(0).getThumbUrl();
                                }
                            }
                            intent.putExtra("imgUrl", imgUrl);
                            if (getMibabyApplication().getCurrentChild() != null && getMibabyApplication().getCurrentChild().getName() != null) {
                                intent.putExtra("childName", getMibabyApplication().getCurrentChild().getName());
                            }
                            if (detail.getNote() != null) {
                                intent.putExtra("note", detail.getNote());
                            }
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(ViewGrow.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(ViewGrow.this, R.string.net_error, Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }

    /**
     * Fills and shows the share sheet. The title and fallback text use the current class name for
     * teachers and the current child's name otherwise; a non-empty post note replaces that
     * fallback text after SmileUtils.addShareSmiles.
     */
    private void showShare(String url, GrowDetail detail, Context context) {
        OnekeyShare oks = new OnekeyShare();
        String childName;
        String title;
        if (getApp().getUserInfo().isTeacher()) {
            childName = getApp().getCurrentClass().getName();
        } else {
            childName = getApp().getCurrentChild().getName();
        }

        title = childName + "的新变化" + " | 小芽园";

        String notes = childName + " " + "新的成长记，点我吧!";
        if (detail.getNote() != null
                && !"".equals(detail.getNote())) {
            notes = SmileUtils.addShareSmiles(detail.getNote());
        }

        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(notes);
        String shareImgUrl = "";
        if (detail.getIsVideo() == 1) {
            shareImgUrl = detail.getVideoImg();
        } else {
            if (detail.getImgs().size() > 0) {
                shareImgUrl = detail.getImgs().get(0).getThumbUrl();
            }
        }

        //获取网络图片的磁盘缓存
        DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
        // When the chosen image is already in the image loader's disk cache its file path is set
        // as well; the URL is still set below.
        if (diskCache != null && shareImgUrl != null && !shareImgUrl.equals("")) {
            //获取缓存图片文件
            File diskFile = DiskCacheUtils.findInCache(shareImgUrl, diskCache);
            if (diskFile != null) {
                oks.setImagePath(diskFile.getAbsolutePath());
            }
        }

        // Without any image URL the bundled logo is copied out and shared by its path instead.
        if (shareImgUrl == null || shareImgUrl.equals("")) {
            // 没有网络图片时使用本地logo
            ImageUtils.copySDcardLogo(this);
            String imagePath = (new File(MibabyApplication.IMAGE_DIR, "logo.png")).getAbsolutePath();
            oks.setImagePath(imagePath);
        } else {
            oks.setImageUrl(shareImgUrl);
        }

        oks.setUrl(url);

        oks.setCallback(new OneKeyShareCallback(ViewGrow.this, getApp()));
        oks.show(context);
    }

    /**
     * 点赞成长记
     */
    public class LikeTask extends AsyncTask<String, Object, Result> {

        /**
         * Likes the detail it was created with, sending the status string chosen in onClick.
         */
        public Context context;
        public GrowDetail detail;
        public boolean hasError;

        public LikeTask(Context context, GrowDetail detail) {
            super();
            this.context = context;
            this.detail = detail;

        }

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                result = ApiClient.likeGrows(getApp(), detail.getId(), params[0]);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                this.publishProgress(e);
                return null;
            }
        }

        @Override
        public void onProgressUpdate(Object... values) {
            if (values != null && values.length > 0 && values[0] instanceof Exception) {
                hasError = true;
                Toast.makeText(context, R.string.like_grow_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPostExecute(Result result) {
            if (!hasError) {
                try {
                    // On code "16004" the detail is marked liked, its count and the caller's
                    // result are updated and the like line is rebuilt from the returned list, then
                    // the icon plays its scale animation. Any other outcome that is not an
                    // exception, a null result included, shows the already-liked toast.
                    if (result != null && result.getCode().equals("16004")) {
                        try {
                            JSONObject jsonObject = (JSONObject) result.entity;
                            List<LikeInfo> likeInfos = LikeInfo
                                    .parse((JSONArray) jsonObject.get("like"));
                            // 存储已经点赞
                            detail.setmIsZan("1");
                            detail.setLike(jsonObject.getInt("count"));
                            // 点赞图标
                            vg_like.setImageResource(R.drawable.like_detail);
                            dataForResult.putExtra("id", detail.getId());
                            dataForResult.putExtra("likeInfo", (Serializable) likeInfos);
                            dataForResult.putExtra("isZan", true);
                            setResult(RESULT_OK, dataForResult);
                            // 扔到点赞列表
                            String info = "";
                            // Only the first four names are shown, comma-joined: six likers A to F
                            // give "A,B,C,D". An empty list hides the like line.
                            for (int index = 0; index < likeInfos.size(); index++) {
                                if (index == 0) {
                                    info = likeInfos.get(index).getName();
                                }
                                if (index != 0 && index < 4) {
                                    info += ",";
                                    info += likeInfos.get(index).getName();
                                }
                            }

                            if (!"".equals(info)) {
                                ll_like.setVisibility(View.VISIBLE);
                                grow_tv_like_name.setText(info);
                            } else {
                                ll_like.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // 点赞动画
                        try {
                            Animation animation = AnimationUtils.loadAnimation(
                                    context, R.anim.scale_img);
                            vg_like.startAnimation(animation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(context, "您已赞过！", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_grow);

        // Registering here lets onRefresh receive posted events; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // Opened with fromWhere 1 or 2 the id is in "growthId" and from is empty; otherwise the id
        // and origin come from the package-prefixed GROW_ID extra and "from".
        try {
            Intent intent = getIntent();
            fromWhere = intent.getIntExtra("fromWhere", 0);
            if (fromWhere == 2 || fromWhere == 1) {
                from = "";
                growId = getIntent().getStringExtra("growthId");
            } else {
                growId = getIntent().getStringExtra("com.elneto.mibaby.GROW_ID");
                from = getIntent().getStringExtra("from");
            }
        } catch (Exception e) {
            e.printStackTrace();
            from = null;
        }

        comments = new ArrayList<GrowDetail.GrowComment>();
        audioInfos = new ArrayList<AudioInfo>();

        // Order matters: the header must exist before initView adds it to the list and wires its
        // views, and initPopupWindow uses container_publish and option_pop from initView.
        // dataForResult must exist before refresh because the detail task writes to it.
        initHeaderView();
        initView();
        initPopupWindow();

        dataForResult = new Intent();

        mUserId = getUserInfo().getUserId();
        refresh(true, true);

        // A teacher has no current child, and so no child's unread count to clear.
        RedUnReadInfo info = getApp().getCurrentChild() == null ? null
                : Main.unReadInfoMap.get(getApp().getCurrentChild().getId());
        // The stored count goes into the broadcast before it is set to 0; reversing these would
        // always send 0. A tab bar update follows.
        if (info != null) {
            Intent intent = new Intent("mibaby.childgetunread.action");
            intent.putExtra("type", 1);
            intent.putExtra("readType", 1);
            intent.putExtra("readNum", info.getGrowthUnRead());
            sendBroadcast(intent);

            info.setGrowthUnRead(0);

            Intent tabBarIntent = new Intent("mibaby.changetabbar.action");
            tabBarIntent.putExtra("userType", 0);
            sendBroadcast(tabBarIntent);
        }
    }

    /**
     * Dispatches taps from the popup rows, the smiley button and the like button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                // Delete is offered to the post's sender or when the current child's isCreator is
                // "1"; others get a no-permission toast. The popup closes in both cases.
                if (mDetail.getSender().equals(mUserId)
                        || (getApp().getCurrentChild() != null && getApp()
                        .getCurrentChild().getIsCreator().equals("1"))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("确定要删除吗?")
                            .setCancelable(false)
                            .setPositiveButton("删除",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            progressdialog.setMessage("正在删除成长记...");
                                            progressdialog.show();
                                            mDeleteTask = new DeleteTask();
                                            mDeleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });

                    builder.create().show();
                    popupWindow.dismiss();
                } else {
                    popupWindow.dismiss();
                    Toast.makeText(ViewGrow.this, "无权删除", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.share:
                // 处理分享
                mShareTask = new ShareTask(mDetail);
                mShareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                popupWindow.dismiss();
                break;

            case R.id.edit:
                // 编辑成长记
                instance = this;
                clickEdit = true;
                new GetGrowDetailTask(growId, false, false)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                popupWindow.dismiss();
                break;
            case R.id.smile_face:
                // The smiley button toggles the expression panel: opening it hides the keyboard
                // and switches the icon to the keyboard image, closing it restores the smiley.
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
            case R.id.vg_like:
                mLikeTask = new LikeTask(ViewGrow.this, mDetail);
                // The status sent is "1" when the like flag is "0", otherwise the flag's own
                // value: "0" and "1" both send "1".
                String status = "1";
                String isZan = mDetail.getmIsZan();
                if (!isZan.equals("0")) {
                    status = isZan;
                }
                mLikeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, status);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing instance and unregistering here match the assignment in onClick and the
        // registration in onCreate; without unregistering, EventBus would keep a reference to this
        // finished activity.
        instance = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back(), so push launches return to Main and the running tasks
        // listed there are cancelled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 删除成长记
     */
    public class DeleteTask extends AsyncTask<String, Object, Result> {

        /**
         * Deletes the post with the teacher or the parent endpoint, picked by the viewer's role.
         */
        public boolean hasError;

        @Override
        public Result doInBackground(String... params) {
            try {
                if (getUserInfo().isTeacher()) {
                    return ApiClient.deleteTeacherGrowth(getApp(), growId);
                }
                return ApiClient.delGrow(getApp(), growId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onProgressUpdate(Object... values) {
            if (values != null && values.length > 0 && values[0] instanceof Exception) {
                hasError = true;
                Toast.makeText(ViewGrow.this, R.string.like_grow_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPostExecute(Result result) {
            if (!hasError) {
                progressdialog.dismiss();
                try {
                    // On code "16001" the caller receives "remove" and the post id, then the
                    // screen closes; other codes show the server's message.
                    if (result.getCode().equals("16001")) {
                        Toast.makeText(ViewGrow.this, "成长记删除成功", Toast.LENGTH_SHORT)
                                .show();
                        dataForResult.putExtra("remove", true);
                        dataForResult.putExtra("id", mDetail.getId());
                        setResult(RESULT_OK, dataForResult);
                        finish();
                    } else {
                        Toast.makeText(ViewGrow.this, result.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 删除评论
     */
    public class DeleteReplyTask extends AsyncTask<String, Object, Result> {

        /**
         * Deletes one comment by its reply id.
         */
        public boolean hasError;
        public GrowDetail.GrowComment comment;

        public DeleteReplyTask(GrowDetail.GrowComment comment) {
            super();
            this.comment = comment;
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.delGrowReply(getApp(), comment.getReplyId());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onProgressUpdate(Object... values) {
            if (values != null && values.length > 0 && values[0] instanceof Exception) {
                hasError = true;
                Toast.makeText(ViewGrow.this, R.string.like_grow_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPostExecute(Result result) {
            if (!hasError) {
                progressdialog.dismiss();
                try {
                    if (result == null) {
                        Toast.makeText(ViewGrow.this, R.string.net_error, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (result.getCode().equals("21002")) {
                            Toast.makeText(ViewGrow.this, result.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                            // On code "21002" the comment is taken out of mDetail's list, which
                            // the reply adapter shows directly, and the count label is updated at
                            // once; a background reload then brings the full state back, with
                            // paging reset to 2.
                            mDetail.getComments().remove(comment);
                            if (mDetail.getComments().size() > 0) {
                                comment_line.setVisibility(View.VISIBLE);
                                comment_count.setVisibility(View.VISIBLE);
                                mLvReply.setVisibility(View.VISIBLE);
                                comment_count.setText("评论"
                                        + mDetail.getComments().size() + "条");
                            } else {
                                comment_line.setVisibility(View.GONE);
                                comment_count.setVisibility(View.GONE);
                            }
                            mReplyAdapter.notifyDataSetChanged();
                            refresh(false, false);
                            mPage = 2;
                        } else {
                            Toast.makeText(ViewGrow.this, result.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Renders comments. A non-null state marks the placeholder mode used for posts without
     * comments, in which each newly inflated row is hidden.
     */
    public class ReplysAdapter extends BaseAdapter {

        public String mState;
        public List<GrowDetail.GrowComment> commentList;
        public GrowDetail.GrowComment currentComment;
        public Context mContext;

        public ReplysAdapter(Context ctx,
                             List<GrowDetail.GrowComment> commentList, String state) {
            mContext = ctx;
            mState = state;
            this.commentList = commentList;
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
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.grow_comment, null);

                TextView timeView = (TextView) convertView
                        .findViewById(R.id.tvGrow_comment_time);
                TextView senderView = (TextView) convertView
                        .findViewById(R.id.tvReply_sender);
                TextView targetView = (TextView) convertView
                        .findViewById(R.id.tvReplyTarget);
                TextView addressView = (TextView) convertView.findViewById(R.id.tv_adress);
                TextView contentView = (TextView) convertView
                        .findViewById(R.id.tvGrow_comment_content);
                ImageView photoView = (ImageView) convertView.findViewById(R.id.reply_photo);

                holder = new Holder();
                holder.contentView = contentView;
                holder.timeView = timeView;
                holder.senderView = senderView;
                holder.targetView = targetView;
                holder.addressView = addressView;
                holder.photoView = photoView;

                senderView.setTag(holder);
                targetView.setTag(holder);
                convertView.setTag(holder);

                // Visibility is set only when a row is first inflated; a recycled row keeps the
                // visibility it had.
                if (mState != null) {
                    convertView.setVisibility(View.GONE);
                } else {
                    convertView.setVisibility(View.VISIBLE);
                }
            } else {
                holder = (Holder) convertView.getTag();
            }

            // currentComment holds the last comment bound, and each holder keeps the comment its
            // row shows.
            currentComment = commentList.get(position);
            Spannable span = SmileUtils.getSmiledText(mContext,
                    currentComment.getContent());
            holder.contentView.setText(span, TextView.BufferType.SPANNABLE);
            holder.timeView.setText(StringUtils.friendly_time(currentComment
                    .getTime()));
            holder.senderView.setText(currentComment.getSenderName());
            holder.targetView.setText(currentComment.getTargetName());
            holder.comment = currentComment;
            // The target and address views are adjusted only for comments with a reply image. They
            // are hidden when the target name is null, "0", empty or equal to the sender's name,
            // and shown otherwise.
            if (currentComment != null && currentComment.getReplyImg() != null) {
                String url = currentComment.getReplyImg().getUrl();
                ImageLoader.getInstance().displayImage(url, holder.photoView, MibabyApplication.defaultUserOptions);

                String sender = currentComment.getSenderName();
                String target = currentComment.getTargetName();
                if (target == null || target.equals("0") || target.equals("")) {
                    holder.addressView.setVisibility(View.GONE);
                    holder.targetView.setVisibility(View.GONE);
                } else {
                    if (sender.equals(target)) {
                        holder.addressView.setVisibility(View.GONE);
                        holder.targetView.setVisibility(View.GONE);
                    } else {
                        holder.targetView.setVisibility(View.VISIBLE);
                        holder.addressView.setVisibility(View.VISIBLE);
                    }
                }
            }

            return convertView;
        }

        public class Holder {
            public TextView timeView;
            public TextView senderView;
            public TextView targetView;
            public TextView contentView;
            public TextView addressView;
            public ImageView photoView;

            public GrowDetail.GrowComment comment;
        }

    }

    /**
     * Focuses the reply box for an answer to a tapped comment. toggleSoftInput flips the
     * keyboard's current state rather than always opening it.
     */
    private void setInputView() {
        // 把键盘显示在屏幕上方
        etInput.setFocusable(true);
        etInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Video playback is released whenever the screen pauses; onStop also calls
     * AudioAdapter.onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onStop() {
        super.onStop();
        AudioAdapter.onPause();
    }

    /**
     * The loading, content and error views are kept mutually exclusive by these three methods.
     */
    private void showLoading() {
        rlContent.setVisibility(View.GONE);
        rlError.setVisibility(View.GONE);
        rlLoading.setVisibility(View.VISIBLE);
    }

    /**
     * The error state also hides the comment list and the options area, which a successful load
     * reveals again.
     */
    private void showError() {
        mLvReply.setVisibility(View.GONE);
        rlContent.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
        rlError.setVisibility(View.VISIBLE);
        container_publish.setVisibility(View.GONE);
    }

    private void showContent() {
        mLvReply.setVisibility(View.VISIBLE);
        rlContent.setVisibility(View.VISIBLE);
        rlError.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
    }

    //编辑次成长记
    public class EditBeginTask extends AsyncTask<String, String, Result> {
        /**
         * Asks the server to begin an edit of the current post. A null result or entity ends
         * silently; code "15018" yields a batch id that is passed with the detail, an edit flag
         * and a video flag to PostGrow, while other codes show the server message.
         */
        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.editGrowthBegin(getApp(), mDetail.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            if (result == null || result.entity == null) {
                return;
            }
            if (result.getCode().equals("15018")) {//获取batchId成功
                try {
                    JSONObject jsonObject = (JSONObject) result.entity;
                    String batchId = jsonObject.getString("batch_id");
                    Intent intent = new Intent(ViewGrow.this, PostGrow.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("GrowDetail", mDetail);
                    bundle.putBoolean("isEdit", true);
                    bundle.putBoolean("isVideo", mDetail.getIsVideo() == 1);
                    bundle.putString("batchId", batchId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(ViewGrow.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads comment page mPage and appends it to the existing list.
     */
    public class GetCommentTask extends AsyncTask<String, Object, Result> {

        private GetCommentTask() {
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                // Runs on a worker thread; an exception becomes null, which onPostExecute treats
                // as a failed page.
                return ApiClient.growthGetReply(getApp(), growId, mPage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null && result.entity instanceof JSONArray) {
                JSONArray array = (JSONArray) result.entity;

                try {
                    // A non-empty page advances mPage, appends to both mDetail's list and the
                    // mirror list and hides the footer; with mPage 2 a ten-comment page leaves
                    // mPage at 3. An empty page or a failed request stops paging and leaves the
                    // end-of-list footer showing.
                    if (array.length() > 0) {
                        mPage++;
                        List<GrowDetail.GrowComment> comments = GrowDetail.GrowComment.parse(array);
                        mDetail.getComments().addAll(comments);
                        ViewGrow.this.comments.addAll(comments);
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                canLoadMore = false;
                finish_load.setVisibility(View.VISIBLE);
                upLoading.setVisibility(View.GONE);
                pullUpfooterView.setVisibility(View.VISIBLE);
            }
            // The pull-to-refresh state is closed in every case.
            mLvReply.onRefreshComplete();
            super.onPostExecute(result);
        }

    }

    /**
     * Rebuilds tips with 2 dots for set 1 or 3 for set 2 and adds them to the matching indicator.
     * Each dot's id is its index, which is what onPageSelected passes to check; dots are not
     * clickable, so only page changes move them. The left margin of 5 is in pixels.
     */
    private void setUI(int setNumber) {
        if (tips != null) {
            tips = null;
        }
        if (setNumber == 1) {
            tips = new RadioButton[2];
        } else if (setNumber == 2) {
            tips = new RadioButton[3];
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 0, 0, 0);
        for (int i = 0; i < tips.length; i++) {
            RadioButton tip = new RadioButton(this);
            tip.setLayoutParams(layoutParams);
            tip.setClickable(false);
            tip.setId(i);
            tips[i] = tip;
            tips[i].setButtonDrawable(R.drawable.expression_radiobutton_background);

            if (setNumber == 1) {
                indicator1.addView(tips[i]);
            } else if (setNumber == 2) {
                indicator2.addView(tips[i]);
            }

        }
    }

    /**
     * Any String posted on EventBus triggers a logged full reload on the main thread; as with
     * refresh, it is ignored while a load is queued or running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(String value) {
        Loger.e(TAG, value);
        refresh(true, true);
    }
}
