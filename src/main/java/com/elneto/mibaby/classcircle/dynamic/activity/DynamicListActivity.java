/*
 * Shows a class-circle feed of posts ("dynamics") as a pull-to-refresh list with a profile header,
 * page-by-page loading, an inline comment bar with two expression panels, a class switcher for
 * teachers and a shortcut popup for posting photos or videos. onCreate runs findViews, then
 * initView, which picks queryId and queryType by the user's role and then calls initListView to
 * start the first load. Every list fetch reads queryId and queryType. The AsyncTask subclasses
 * call ApiClient in the background and, on the UI thread, update the shared dynamics list, mPage,
 * canLoadMore and the adapter. A comment click stores the target ids in activity fields, and
 * CommentTask reads them later.
 */
package com.elneto.mibaby.classcircle.dynamic.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.camera.util.FileUtil;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.asyncupload.SyncManager.OnUpFinished;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.chat.adapter.ExpressionAdapter;
import com.elneto.mibaby.chat.adapter.ExpressionAdapter2;
import com.elneto.mibaby.chat.adapter.ExpressionPagerAdapter;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.classcircle.dynamic.adapter.ChooseClassAdapter;
import com.elneto.mibaby.classcircle.dynamic.adapter.DynamicListAdapter;
import com.elneto.mibaby.classcircle.dynamic.adapter.DynamicListAdapter.OnCommentClickListener;
import com.elneto.mibaby.classcircle.dynamic.adapter.DynamicListAdapter.OnLikeFinishedLisener;
import com.elneto.mibaby.classcircle.dynamic.bean.Dynamic;
import com.elneto.mibaby.common.MiConfiguration;
import com.elneto.mibaby.common.activity.ImageSourceDialogWindow;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.bean.ClassInfo;
import com.elneto.mibaby.common.bean.RedUnReadInfo;
import com.elneto.mibaby.common.qupai.Contant;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.FileUtils;
import com.elneto.mibaby.utils.ImageUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.views.ExpandGridView;
import com.elneto.mibaby.views.MaxHightListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicListActivity extends BabyActivity implements OnClickListener, OnUpFinished {

    public PullToRefreshListView plDynamicList;
    public View pullUpfooterView;
    public LinearLayout vg_more;
    public GetMoreDataTask getMoreDataTask;
    public GetNewDataTask mGetNewDataTask;
    public View finish_load;
    public View upLoading;
    /**
     * Backs both the DynamicListAdapter and the click handlers. It is changed only in
     * onPostExecute methods and onActivityResult, all of which run on the UI thread. List row
     * positions are offset from it by the two header rows.
     */
    public List<Dynamic> dynamics = new ArrayList<>();
    public DynamicListAdapter adapter;
    public LinearLayout back;
    public TextView className;
    public View popupView;
    public MaxHightListView popuplist;
    public PopupWindow popupWindow;
    public List<ClassInfo> classList = new ArrayList<>();
    /**
     * Horizontal offset for showing the class popup below the title bar, computed once by
     * getOffset in initView.
     */
    public int xPos;
    public ChooseClassAdapter chooseClassAdapter;
    public GetClassTask mGetClassTask;
    public static final int CHILD_REQUEST_CODE = 1435;
    public ImageView pullDownImg;
    public View input;
    public EditText etInput;
    public Button btnReply;
    /**
     * Position of the last comment target reported by the adapter callback, stored together with
     * dynamicId and actionId.
     */
    public int position;
    public TextView btn_reload;
    public InputMethodManager manager;
    public RelativeLayout title;
    public RelativeLayout rlError;
    public RelativeLayout rlLoading;
    public TextView tvChildAge;
    public View popView;
    /**
     * Set by the comment callback. CommentTask reads this field at send time rather than taking it
     * as a constructor argument, so a later comment click changes what an unsent task will use.
     */
    public String actionId = "";
    public String dynamicId = "";
    public TextView shurtCutChild;
    public TextView shurtCutPhoto;
    public TextView shurtCutVideo;
    public FrameLayout flMessage;
    public ImageView ivRed;
    public GetDetailTask mGetDetailTask;
    public static final int DETAIL_BACK_REQUEST_CODE = 7849;
    public String gender;
    public String name;
    public String url;
    public ImageView cover;
    public ImageView avatar;
    public String userType;
    public ImageView ivIdentity;
    public ImageView ivAge;
    public TextView tvName;
    public String birthday;
    public String background;
    public ImageView childGender;
    public PopupWindow popupWindow3;
    /**
     * Chooses between the expand and collapse animations in toggleComposerButtons; flipped at the
     * end of every call.
     */
    public boolean composerButtonIsShow;
    public boolean canLoadMore = false;
    public ViewPager expressionViewpager;
    public EditText mEditTextContent;
    public ImageView smile_face;
    public ImageView face_child;
    public ImageView face_normal;
    public List<String> reslist;
    public RadioButton[] tips;
    public RadioGroup indicator1;
    public RadioGroup indicator2;
    public List<String> reslistA;
    /**
     * True while the one-row placeholder simpleAdapter is attached in place of the real adapter
     * after an empty first page. GetNewDataTask uses it to reattach the real adapter once rows
     * arrive.
     */
    public boolean isSimpleAdapter = false;
    public SyncManager sm;
    public LinearLayout llAge;
    public OnCommentIsClickLisener mIsClickLisener;
    public UploadChildBgImageTask mUploadChildBgImageTask;
    public PopImageListener mPopImageListener;
    /**
     * Set only when a teacher opens this screen; getInstance hands it out and returns null before
     * that.
     */
    public static DynamicListActivity instance;
    public GetUnReadTask getUnReadTask;
    /**
     * Remembers that the slide-out animation of bt_to_top1 already ran for the current scroll.
     * Without it, every non-idle state change, such as touch scroll followed by fling, would
     * restart the animation.
     */
    public boolean isStart;
    public ImageView bt_to_top1;

    /**
     * Captions for the 21 names in reslistA, in the same order; getGridChildView2 slices both
     * lists with the same bounds so each icon keeps its caption.
     */
    public String[] expressionNames = {"你好", "坏笑", "害羞", "哦耶", "好开心", "好喜欢", "哇哦", "亲亲",
            "没看到", "哼", "尴尬", "抠鼻", "酱紫", "酷", "伤心", "咆哮", "好棒", "吓", "生气", "悲哀", "该吃药了"};
    public String queryId;
    public String queryType;
    /**
     * Last page loaded. GetNewDataTask resets it to 1, GetMoreDataTask asks for mPage + 1 and
     * increments it only when that page has rows.
     */
    public int mPage = 1;
    public SimpleAdapter simpleAdapter;
    public ImageSourceDialogWindow mImageSourcePop;


    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_list);
        sm = SyncManager.getInstance();
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mPopImageListener = new PopImageListener();
        mImageSourcePop = new ImageSourceDialogWindow(DynamicListActivity.this, 0, "设置背景");

        // Order matters: findViews binds the views that initView dereferences, and initView sets
        // className and queryId, which readDynamic reads next.
        findViews();
        initView();
        readDynamic();

        // Only teachers publish the static instance and send the dynamiclist broadcast; for other
        // users getInstance stays null.
        if (getUserInfo().isTeacher()) {
            instance = this;
            Intent intent2 = new Intent();
            intent2.setAction("com.elneto.mibaby.dynamiclist");
            sendBroadcast(intent2);
        }
    }

    /**
     * Returns the static instance, which is null until a teacher has opened this screen.
     */
    public static DynamicListActivity getInstance() {
        if (instance == null) {
            return null;
        }
        return instance;
    }

    /**
     * Does nothing without a window token, because hideSoftInputFromWindow needs one to target a
     * window.
     */
    private void HideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Marks the current class or child feed as read. It looks up the unread entry for queryId in
     * Main.unReadInfoMap and, if one exists, broadcasts its dynamic count to the teacher or child
     * unread receiver. It then zeroes the count and sends the tab-bar and class-circle broadcasts.
     * Selections labelled "全园" are skipped entirely. Any exception is printed and ignored, so a
     * missing map or user object does not stop onCreate.
     */
    private void readDynamic() {
        try {
            if (!className.getText().equals("全园")) {
                RedUnReadInfo unReadCount = Main.unReadInfoMap.get(queryId);
                if (unReadCount != null) {
                    Intent intent = null;
                    if (getUserInfo().isTeacher()) {
                        intent = new Intent("mibaby.teachergetunread.action");
                    }else {
                        intent = new Intent("mibaby.childgetunread.action");
                    }
                    // The extras type 1 and readType 6 are fixed values, and readNum carries the
                    // count being cleared.
                    intent.putExtra("type", 1);
                    intent.putExtra("readType", 6);
                    intent.putExtra("readNum", unReadCount.getDynamic());
                    sendBroadcast(intent);
                    // Zeroed after the broadcast. A repeat call for the same queryId still finds
                    // the entry and broadcasts again, but with a count of 0.
                    unReadCount.setDynamic(0);
                    Intent changeIntent = new Intent("mibaby.changetabbar.action");
                    if (getUserInfo().isTeacher()){
                        // userType 1 is sent for teachers and 0 for everyone else.
                        changeIntent.putExtra("userType", 1);
                    }else {
                        changeIntent.putExtra("userType", 0);
                    }
                    sendBroadcast(changeIntent);
                    Intent intent2 = new Intent("mibaby.classcircle.action");
                    sendBroadcast(intent2);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void findViews() {
        bt_to_top1 = (ImageView) findViewById(R.id.bt_to_topo);
        flMessage = (FrameLayout) findViewById(R.id.flMessage);
        ivRed = (ImageView) findViewById(R.id.ivRed);
        pullDownImg = (ImageView) findViewById(R.id.pullDownImg);
        className = (TextView) findViewById(R.id.className);
        plDynamicList = (PullToRefreshListView) findViewById(R.id.plDynamicList);
        title = (RelativeLayout) findViewById(R.id.title);
        btn_reload = (TextView) findViewById(R.id.btn_reload);
        input = findViewById(R.id.ll_reply);
        etInput = (EditText) findViewById(R.id.reply_msg);
        btnReply = (Button) findViewById(R.id.btn_send_comment);
        smile_face = (ImageView) findViewById(R.id.smile_face);
        // Handled by the activity's own onClick, which toggles the expression panel.
        smile_face.setOnClickListener(this);
        vg_more = (LinearLayout) findViewById(R.id.vg_more);
        expressionViewpager = (ViewPager) findViewById(R.id.vPager);
        // mEditTextContent and etInput are bound to the same R.id.reply_msg view. Expressions
        // appended through one are therefore part of the text the send button reads through the
        // other.
        mEditTextContent = (EditText) findViewById(R.id.reply_msg);
        face_child = (ImageView) findViewById(R.id.face_child);
        face_normal = (ImageView) findViewById(R.id.face_normal);
        indicator1 = (RadioGroup) findViewById(R.id.indicator1);
        indicator2 = (RadioGroup) findViewById(R.id.indicator2);
        rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
        rlError = (RelativeLayout) findViewById(R.id.rlError);
        back = (LinearLayout) findViewById(R.id.back);
    }


    /**
     * Builds the list, its footer and header, the expression pager and every input listener, then
     * attaches the adapter and starts the first load. The one-row simpleAdapter built first shows
     * the no_dynamic image and is swapped in only when a load returns no posts.
     */
    private void initListView() {

        int[] icon = { R.drawable.no_dynamic};
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < icon.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("imgAdd", icon[i]);// 添加图片资源ID
            data.add(map);
        }
        simpleAdapter = new SimpleAdapter(this, data, R.layout.list_item_dynamic_img, new String[]{"imgAdd"}, new int[]{R.id.dynamic_imgadd});
        ListView lstv = plDynamicList.getRefreshableView();
        lstv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Only pull-down refresh is enabled. Older pages are loaded by the scroll listener below,
        // not by pulling up.
        plDynamicList.setMode(Mode.PULL_FROM_START);

        pullUpfooterView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
        // Added as a non-selectable footer before setAdapter is called at the end of this method,
        // which older Android releases require. It stays hidden until a page load starts.
        lstv.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);
        lstv.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, bt_to_top1 slides back from 80 dp off to the right. When
                // scrolling starts, it slides out once, guarded by isStart.
                if (scrollState == SCROLL_STATE_IDLE) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(bt_to_top1, "translationX", DisplayUtils.Dp2Px(getApplicationContext(), 80), 0);
                    animator.setDuration(400);  //调节时间，就可以调节移动速度，
                    animator.start();
                    isStart = false;
                } else {
                    if (!isStart) {

                        ObjectAnimator animator = ObjectAnimator.ofFloat(bt_to_top1, "translationX", 0,DisplayUtils.Dp2Px(getApplicationContext(), 80));
                        animator.setDuration(400);  //调节时间，就可以调节移动速度，
                        animator.start();
                        isStart = true;
                    }
                }
                  // Loading more starts only when scrolling has stopped on the last row and
                  // canLoadMore is true. canLoadMore is set on each refresh and cleared once a page
                  // comes back empty or fails, so it means "more pages may exist".
                  if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1 && canLoadMore) {
                    pullUpfooterView.setVisibility(View.VISIBLE);
                    finish_load.setVisibility(View.GONE);
                    upLoading.setVisibility(View.VISIBLE);
                    // A new page request starts only if none is running. Two concurrent tasks
                    // would both request mPage + 1 and append the same page twice.
                    if (getMoreDataTask == null) {
                        getMoreDataTask = new GetMoreDataTask();
                        getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (getMoreDataTask != null
                            && getMoreDataTask.getStatus() != GetMoreDataTask.Status.RUNNING) {
                        getMoreDataTask = new GetMoreDataTask();
                        getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
       // Clicking bt_to_top1 opens the full-screen shortcut popup and plays the expand animation
       // of the photo, video and child buttons.
       bt_to_top1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow3.showAtLocation(plDynamicList, Gravity.BOTTOM, 0, 0);
                toggleComposerButtons();
            }
        });
        // The first callback opens the comment bar for the tapped post or reply. The second
        // refreshes the unread badge after a like completes.
        adapter = new DynamicListAdapter(this, getApp(), dynamics, userType, queryId, new OnCommentClickListener() {

            @Override
            public void onCommentClick(int position, String dynamicId, String actionId, String who) {
                DynamicListActivity.this.position = position;
                DynamicListActivity.this.dynamicId = dynamicId;
                DynamicListActivity.this.actionId = actionId;
                input.setVisibility(View.VISIBLE);
                // The external listener is told that the comment bar opened, but only for teacher
                // users; hiddenSendView and dispatchTouchEvent send the matching false.
                if (mIsClickLisener != null && getUserInfo().isTeacher()){
                    mIsClickLisener.isCommentClick(true);
                }
                // An empty who means a comment on the post itself and shows a generic hint.
                // Otherwise the hint names the person being replied to.
                if (who.equals("")) {
                    etInput.setHint("说点什么吧");
                } else {
                    etInput.setHint("回复" + who);
                }
                // Focus is requested so the user can type immediately into the reply field just
                // made visible.
                etInput.setFocusable(true);
                etInput.setFocusableInTouchMode(true);
                etInput.requestFocus();
            }
        }, new OnLikeFinishedLisener() {

            @Override
            public void onLikeFinished() {
                getUnReadTask = new GetUnReadTask();
                getUnReadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        // Profile header added as a list header. Its views stay empty until initHeadView fills
        // them after a successful load. Tapping the cover opens the image-source dialog for a new
        // background.
        final View header = View.inflate(this, R.layout.dynamic_list_header, null);
        cover = (ImageView) header.findViewById(R.id.cover_image);
        cover.setOnClickListener(mPopImageListener);
        avatar = (ImageView) header.findViewById(R.id.cover_user_photo);
        childGender = (ImageView) header.findViewById(R.id.tvBabyGender);
        ivIdentity = (ImageView) header.findViewById(R.id.ivIdentity);
        ivAge = (ImageView) header.findViewById(R.id.ivAge);
        tvName = (TextView) header.findViewById(R.id.tvName);
        tvChildAge = (TextView) header.findViewById(R.id.tvBabyAge);
        llAge = (LinearLayout) header.findViewById(R.id.llAge);
        lstv.addHeaderView(header);
        plDynamicList.setRefreshingLabel(getString(R.string.refresh_more),Mode.PULL_UP_TO_REFRESH  );
        plDynamicList.setPullLabel("",Mode.PULL_UP_TO_REFRESH  );
        // Pull-down refresh reloads page 1 without the full-screen loading view and refreshes the
        // unread badge alongside it.
        plDynamicList.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mGetNewDataTask = new GetNewDataTask(false);
                mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                getUnReadTask = new GetUnReadTask();
                getUnReadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });

        // Builds the dot indicators: group 1 gets 2 dots for pager pages 0 and 1, and group 2 gets
        // 3 dots for pages 2 to 4.
        setUI(1);//指示器
        setUI(2);//指示器

        // Builds "ee_1" to "ee_35" and "a_1" to "a_21". This must happen before the grid builders
        // below, which slice these lists.
        reslist = getExpressionRes("ee", 35);
        reslistA = getExpressionRes("a", 21);
        List<View> views = new ArrayList<View>();

        // The pager has five pages: two plain grids (27 icons, then the remaining 8, each plus a
        // delete key) and three captioned grids (8, 8 and 5 icons).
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
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));

        expressionViewpager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                // Pages 0 and 1 belong to the plain set and pages 2 to 4 to the captioned set. The
                // dot index is the page minus the set's first page, so page 4 checks dot 2 of
                // indicator2. check works by index because setUI gives each dot the id of its
                // index.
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
            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        chooseFace(1);
        indicator1.check(0);
        indicator1.setVisibility(View.VISIBLE);
        indicator2.setVisibility(View.GONE);

        // Each tab jumps to the first page of its set: page 0 for the plain set and page 2 for the
        // captioned set.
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
        // Tapping the text field closes the expression panel and restores the smile icon, so the
        // keyboard and the panel are not shown together.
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Past 100 characters it only shows a toast; the text itself is left as typed.
                if (s.length() > 100) {
                    Toast.makeText(DynamicListActivity.this, R.string.max_size, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The comment is sent only if the text is non-empty. The keyboard and bar are closed
        // either way. hiddenSendView clears the field, so CommentTask keeps its own copy of the
        // text and restores it if the request returns nothing.
        btnReply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                vg_more.setVisibility(View.GONE);
                smile_face.setImageResource(R.drawable.reply_smile);

                String comment = etInput.getText().toString();
                if (!"".equals(comment)) {
                    mCommentTask = new CommentTask(dynamicId, comment);
                    mCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                hideKeyboard();
                hiddenSendView();
            }
        });
        // The first two list positions are treated as headers, so a row maps to dynamics[position
        // - 2]; position 5 opens dynamics[3]. The size check skips the footer row. If a detail
        // request is still running, it is cancelled and replaced, so the last tap is the one that
        // opens.
        plDynamicList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 2) {
                    if (mGetDetailTask == null || mGetDetailTask.getStatus() != GetDetailTask.Status.RUNNING) {
                        int tempPos = position - 2;
                        if (tempPos < dynamics.size()){
                            mGetDetailTask = new GetDetailTask(dynamics.get(tempPos).getDynamicId(), tempPos);
                            mGetDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    } else if (mGetDetailTask != null) {
                        mGetDetailTask.cancel(true);
                        int tempPos = position - 2;
                        if (tempPos < dynamics.size()) {
                            mGetDetailTask = new GetDetailTask(dynamics.get(tempPos).getDynamicId(), tempPos);
                            mGetDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }
        });
        plDynamicList.setAdapter(adapter);
        // The first load shows the full-screen loading view, unlike later refreshes, which pass
        // false.
        mGetNewDataTask = new GetNewDataTask(true);
        mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the class picker once GetClassTask has filled classList. For presidents, row 0 is
     * "全园" and class rows are shifted by one, so tapping row 3 selects classList[2]. For other
     * teachers, rows map straight onto classList.
     */
    private void initPopupWindow() {
        popupView = LayoutInflater.from(this).inflate(R.layout.dynamic_change_class_popup_white, null);
        popuplist = (MaxHightListView) popupView.findViewById(R.id.popup_class_list);
        popuplist.setListViewHeight(DisplayUtils.Dp2Px(this, 260));
        popuplist.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the whole school switches to the school id and skips readDynamic, which
                // would skip that label anyway.
                if (getUserInfo().isPresident() && position == 0) {
                    className.setText("全园");
                    queryId = getUserInfo().getSchoolId();
                    queryType = "school";

                } else if (getUserInfo().isPresident()){
                    className.setText(classList.get(position - 1).getClassName());
                    queryId = classList.get(position - 1).getClassId();
                    queryType = "teacher_class";
                    readDynamic();
                }else {
                    className.setText(classList.get(position).getClassName());
                    queryId = classList.get(position).getClassId();
                    queryType = "teacher_class";
                    readDynamic();
                }
                // A running load is cancelled before the new one starts. A cancelled AsyncTask
                // runs onCancelled instead of onPostExecute, so the older class's rows cannot
                // overwrite the new selection.
                if (mGetNewDataTask != null && mGetNewDataTask.getStatus() == GetNewDataTask.Status.RUNNING) {
                    mGetNewDataTask.cancel(true);
                    mGetNewDataTask = new GetNewDataTask(false);
                    mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    mGetNewDataTask = new GetNewDataTask(false);
                    mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                // The adapter is given the new label so the picker can mark the current choice the
                // next time it opens.
                chooseClassAdapter.setCurrentName((String) className.getText());
                chooseClassAdapter.notifyDataSetChanged();
                className.setSingleLine();
                popupWindow.dismiss();
            }
        });
        List<String> classNames = new ArrayList<String>();
        if (getUserInfo().isPresident()) {
            for (int i = 0; i < classList.size() + 1; i++) {
                if (i == 0) {
                    classNames.add("全园");
                } else {
                    classNames.add(classList.get(i - 1).getClassName());
                }
            }
        } else {
            for (int i = 0; i < classList.size(); i++) {
                classNames.add(classList.get(i).getClassName());
            }
        }
        chooseClassAdapter = new ChooseClassAdapter(this, classNames, getApp().getClasses(), getUserInfo().isPresident());
        chooseClassAdapter.setCurrentName((String) className.getText());
        popuplist.setAdapter(chooseClassAdapter);
        // Wraps its content and is focusable and outside-touchable with a background drawable set,
        // so a tap outside dismisses it.
        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);// 创建一个PopuWidow对象
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);// 设置动画
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
    }

    /**
     * Left offset that centres a 200 dp popup on the display: with popWidth at 600 px and a 1080
     * px wide display, the offset is 540 − 300 = 240.
     */
    private int getOffset() {
        int popWidth = DisplayUtils.Dp2Px(this, 200);
        int winWidth = getWindowManager().getDefaultDisplay().getWidth();
        int offset = winWidth / 2 - popWidth / 2;
        return offset;
    }

    /**
     * Places bt_to_top1 at the bottom right, 80 dp up for teachers and 130 dp for others. It then
     * chooses the feed: presidents get the school id with "school", other teachers their current
     * class with "teacher_class", and everyone else the current child with "child_class". For the
     * last group it also stores that child as the one CommentTask sends. Teachers additionally
     * fetch the class list for the picker.
     */
    @SuppressLint("InflateParams")
    private void initView() {
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(bt_to_top1.getLayoutParams());
        mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (getUserInfo().isTeacher()) {
            mParams.setMargins(0, 0, DisplayUtils.Dp2Px(this, 15), DisplayUtils.Dp2Px(this, 80));
        }else {
            mParams.setMargins(0, 0, DisplayUtils.Dp2Px(this, 15), DisplayUtils.Dp2Px(this, 130));
        }
        bt_to_top1.setLayoutParams(mParams);
        xPos = getOffset();
        if (getUserInfo().isTeacher()) {
            back.setVisibility(View.GONE);
            if (getUserInfo().isPresident()) {
                className.setText("全园");
                queryId = getUserInfo().getSchoolId();
                queryType = "school";
            } else {
                className.setText(getUserInfo().getCurrentClass().getName());
                queryId = getUserInfo().getCurrentClass().getId();
                queryType = "teacher_class";
            }
            mGetClassTask = new GetClassTask();
            mGetClassTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getUserInfo().getSchoolId());
            pullDownImg.setVisibility(View.VISIBLE);
        } else {
            back.setVisibility(View.VISIBLE);
            pullDownImg.setVisibility(View.GONE);
            className.setText("班级动态");
            queryId = getApp().getCurrentChild().getId();
            // The dynamic child stored here supplies the id that CommentTask sends for non-teacher
            // users.
            getApp().setDynamicChild(getApp().getCurrentChild());
            queryType = "child_class";
        }
        flMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DynamicListActivity.this, RelatedMeActivity.class);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });
        btn_reload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGetNewDataTask == null || mGetNewDataTask.getStatus() == GetNewDataTask.Status.FINISHED) {
                    mGetNewDataTask = new GetNewDataTask(true);
                    mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    getUnReadTask = new GetUnReadTask();
                    getUnReadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        // Runs after queryId and queryType are set, because initListView starts the first
        // GetNewDataTask, which reads them.
        initListView();
        initPopupWindowShortCut();
    }

    public void back(View v) {
        finish();
    }

    /**
     * 根据选择的视频文件获取信息
     */
    private void getVideoInfo(Intent data) {
        //裁剪后视频的路径
        String cropPath = data.getStringExtra("crop_path");
        int time = (int) (data.getLongExtra("duration", 0) / 1000);
        if (cropPath == null) {
            cropPath = data.getStringExtra("output_path");
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(cropPath);
                player.prepare();
                long duration = player.getDuration();
                time = (int) (duration / 1000);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //视频缩略图的路径
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(cropPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
        String imagePath = "";
        try {
            imagePath = FileUtil.saveBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(DynamicListActivity.this, PostDynamicActivity.class);
        intent.putExtra("videoPath", cropPath);
        intent.putExtra("videoImage", imagePath);
        intent.putExtra("videoTime", String.valueOf(time));
        // Only non-president teachers pass their current class id; presidents and other users post
        // without one.
        if (getUserInfo().isTeacher() && !getUserInfo().isPresident()) {
            intent.putExtra("classId", queryId);
        }
        startActivity(intent);
    }

    /**
     * Builds the full-screen shortcut popup. Children whose status is "2" are counted, and the
     * child-switch shortcut is hidden for teachers or when exactly one such child exists.
     * toggleComposerButtons repeats the same count to choose matching animation offsets.
     */
    private void initPopupWindowShortCut() {

        popView = LayoutInflater.from(this).inflate(R.layout.grow_shortcut_key_layout, null);
        shurtCutChild = (TextView) popView.findViewById(R.id.shurtCutChild);
        shurtCutPhoto = (TextView) popView.findViewById(R.id.shurtCutPhoto);
        shurtCutVideo = (TextView) popView.findViewById(R.id.shurtCutVideo);
        ImageView bt_to_top = (ImageView) popView.findViewById(R.id.bt_to_top);

        List<ChildInfo> mChildInfos = new ArrayList<>();
        for (int i = 0; i < getUserInfo().getChildren().size(); i++) {
            if ("2".equals(getUserInfo().getChildren().get(i).getStatus())) {
                mChildInfos.add(getUserInfo().getChildren().get(i));
            }
        }
        if (getUserInfo().isTeacher() || mChildInfos.size() == 1) {
            shurtCutChild.setVisibility(View.GONE);
        } else {
            shurtCutChild.setVisibility(View.VISIBLE);
        }
        // Taps on the dimmed background or on the popup's close button collapse the buttons. The
        // collapse animation's end listener dismisses the popup.
        popView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow3 != null && popupWindow3.isShowing()) {
                    toggleComposerButtons();
                }
            }
        });
        bt_to_top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow3 != null && popupWindow3.isShowing()) {
                    toggleComposerButtons();
                }
            }
        });
        // Opens the child list for a result. onActivityResult handles CHILD_REQUEST_CODE by
        // switching queryId to the chosen child and reloading.
        shurtCutChild.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow3 != null && popupWindow3.isShowing()) {
                    toggleComposerButtons();
                }
                Intent intent = new Intent(DynamicListActivity.this, DynamicChildListActivity.class);
                startActivityForResult(intent, CHILD_REQUEST_CODE);
            }
        });
        shurtCutPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow3 != null && popupWindow3.isShowing()) {
                    toggleComposerButtons();
                }
                Intent intent = new Intent(DynamicListActivity.this, PostDynamicActivity.class);
                if (getUserInfo().isTeacher() && !getUserInfo().isPresident()) {
                    intent.putExtra("classId", queryId);
                }
                startActivity(intent);
            }
        });
        // Teachers go through PermissionActivity with the current class id. Other users run the
        // inherited permission check, and hasPermission with request code 19 starts the recorder.
        shurtCutVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow3 != null && popupWindow3.isShowing()) {
                    toggleComposerButtons();
                }
                if (getApp().getUserInfo().isTeacher()) {
                    Intent intent = new Intent(DynamicListActivity.this, PermissionActivity.class);
                    intent.putExtra("classId", queryId);
                    startActivity(intent);
                } else {
                    checkCameraAndRecordAudioPermissions();
                }
            }
        });
        //生成PopuWindow
        popupWindow3 = new PopupWindow(popView, -1, -1);
        popupWindow3.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow3.setBackgroundDrawable(new ColorDrawable(0x88000000));
        popupWindow3.setTouchable(true);
        popupWindow3.setFocusable(false);
        popupWindow3.setOutsideTouchable(true);
    }

    /**
     * Resets the comment bar: it is hidden, the panel is closed, the text is cleared and the
     * default hint is restored. For teachers, the registered listener is told that commenting
     * ended.
     */
    public void hiddenSendView() {
        input.setVisibility(View.GONE);
        vg_more.setVisibility(View.GONE);
        smile_face.setImageResource(R.drawable.reply_smile);

        EditText et = (EditText) findViewById(R.id.reply_msg);
        et.setText("");
        et.setHint("回复信息");
        if (mIsClickLisener != null && getUserInfo().isTeacher()){
            mIsClickLisener.isCommentClick(false);
        }
    }

    /**
     * Toggles between the expression panel and the keyboard. Opening the panel hides the keyboard
     * and shows a keyboard icon in place of the smile icon.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.smile_face) {
            if (vg_more.getVisibility() == View.GONE) {
                vg_more.setVisibility(View.VISIBLE);
                hideKeyboard();
                smile_face.setImageResource(R.drawable.chatting_setmode_keyboard_btn_normal);
            } else {
                vg_more.setVisibility(View.GONE);
                smile_face.setImageResource(R.drawable.reply_smile);
            }
        }
    }

    /**
     * 根据表情position设置对应界面
     */
    private View getGridChildView(int id) {
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        if (id == 1) {
            List<String> list1 = reslist.subList(0, 27);
            list.addAll(list1);
        } else if (id == 2) {
            List<String> list2 = reslist.subList(27, reslist.size());
            list.addAll(list2);
        }
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                try {
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // Stops at 95 characters rather than 100, leaving room for the appended
                        // expression token under the 100-character warning.
                        if (mEditTextContent.getText().length() > 95) {
                            Toast.makeText(DynamicListActivity.this, "超过最大字数", Toast.LENGTH_SHORT).show();
                        } else {
                            mEditTextContent.append(SmileUtils.getSpannable(DynamicListActivity.this, filename));
                        }
                    } else { // 删除文字或者表情
                        if (!TextUtils.isEmpty(mEditTextContent.getText())) {
                            int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
                            if (selectionStart > 0) {
                                String body = mEditTextContent.getText().toString().substring(0, selectionStart);
                                int tempSelectStart = body.lastIndexOf("[");// 获取最后一个表情的位置
                                if (tempSelectStart != -1) {
                                    String cs = mEditTextContent.getText().toString().substring(tempSelectStart, selectionStart).toString();
                                    if (SmileUtils.containsKey(cs) && String.valueOf(mEditTextContent.getEditableText().charAt(selectionStart - 1)).equals("]")) {// 删除的为一个表情
                                        mEditTextContent.getEditableText().delete(tempSelectStart, selectionStart);
                                    } else {// 删除的为单个文字
                                        mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                    }
                                } else {
                                    mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return view;
    }

    /**
     * Builds 1-based names, so prefix "ee" with getSum 3 gives ee_1, ee_2, ee_3.
     */
    private List<String> getExpressionRes(String prefix, int getSum) {
        List<String> reslist = new ArrayList<String>();
        for (int i = 1; i <= getSum; i++) {
            reslist.add(prefix + "_" + i);
        }
        return reslist;
    }

    /**
     * Builds one captioned page from matching slices of reslistA and expressionNames: page 1 is
     * indexes 0 to 7, page 2 is 8 to 15 and page 3 is 16 to 20. There is no delete key. A tap
     * appends the expression and sends the whole field as a comment at once, because
     * mEditTextContent and etInput are the same view.
     */
    private View getGridChildView2(int id) {
        final int page = id;
        View view = View.inflate(this, R.layout.expression_gridview2, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        List<String> list_text2 = new ArrayList<String>();
        List<String> list_text2a = Arrays.asList(expressionNames);

        if (page == 1) {
            List<String> list1 = reslistA.subList(0, 8);
            list.addAll(list1);
            List<String> list_text = list_text2a.subList(0, 8);
            list_text2.addAll(list_text);
        } else if (page == 2) {
            List<String> list2 = reslistA.subList(8, 16);
            list.addAll(list2);
            List<String> list_text = list_text2a.subList(8, 16);
            list_text2.addAll(list_text);
        } else if (page == 3) {
            List<String> list2 = reslistA.subList(16, 21);
            list.addAll(list2);
            List<String> list_text = list_text2a.subList(16, 21);
            list_text2.addAll(list_text);
        }


        final ExpressionAdapter2 expressionAdapter = new ExpressionAdapter2(this, 1, list, list_text2);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String filename = expressionAdapter.getItem(position);
                mEditTextContent.append(SmileUtils.getSpannable2(DynamicListActivity.this, filename));
                hideKeyboard();
                input.setVisibility(View.GONE);
                vg_more.setVisibility(View.GONE);
                smile_face.setImageResource(R.drawable.reply_smile);
                String comment = etInput.getText().toString();
                if (!"".equals(comment)) {
                    mCommentTask = new CommentTask(dynamicId, comment);
                    mCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                hiddenSendView();
            }
        });
        return view;
    }

    /**
     * 1 marks the plain tab as selected and 2 the captioned tab; any other value leaves both icons
     * unchanged.
     */
    private void chooseFace(int id) {
        if (id == 1) {
            face_normal.setImageResource(R.drawable.icon_expressinon_check);
            face_child.setImageResource(R.drawable.icon_expression_normal);
        } else if (id == 2) {
            face_normal.setImageResource(R.drawable.icon_expressinon_normal);
            face_child.setImageResource(R.drawable.icon_expression_check);
        }
    }

    /**
     * Adds 2 dots to indicator1 for id 1 and 3 dots to indicator2 for id 2. Each dot is a
     * non-clickable RadioButton whose view id equals its index, so indicator.check(index) selects
     * it. tips is reassigned on each call and keeps only the last group's buttons.
     */
    private void setUI(int id) {


        if (tips != null) {
            tips = null;
        }

        if (id == 1) {
            tips = new RadioButton[2];
        } else if (id == 2) {
            tips = new RadioButton[3];
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 0, 0, 0);
        for (int i = 0; i < tips.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setLayoutParams(layoutParams);
            button.setClickable(false);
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
     * showLoading, showError and showContent each make exactly one of the list, the error view and
     * the loading view visible.
     */
    private void showLoading() {
        plDynamicList.setVisibility(View.GONE);
        rlError.setVisibility(View.GONE);
        rlLoading.setVisibility(View.VISIBLE);
    }

    private void showError() {
        plDynamicList.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
        rlError.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        plDynamicList.setVisibility(View.VISIBLE);
        rlError.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
    }

    /**
     * Loads page 1 for the current queryId and queryType. A result with code "39000" fills the
     * user fields, redraws the header and replaces dynamics. An empty array swaps in the
     * placeholder adapter, and the next non-empty load restores the real one. A null result, null
     * entity or any other code shows the error view. onRefreshComplete runs on every path so the
     * pull indicator always stops.
     */
    public class GetNewDataTask extends AsyncTask<Integer, Object, Result> {
        public ProgressDialog dialog;
        public boolean showloading;

        public GetNewDataTask(boolean loading) {
            this.showloading = loading;
        }

        @Override
        public void onPreExecute() {
            canLoadMore = true;
            // 展现Loading界面
            if (showloading) {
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
        public Result doInBackground(Integer... params) {
            try {
                // Resetting the page here means the next GetMoreDataTask asks for page 2.
                mPage = 1;
                return ApiClient.getDynamicList(getApp(), queryId, queryType, mPage);
            } catch (Exception e) {
                publishProgress(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null && result.entity != null) {
                if (null != result && result.getCode().equals("39000")) {
                    try {
                        showContent();
                        JSONObject obj = (JSONObject) result.entity;
                        if (obj.has("user")) {
                            JSONObject userObj = obj.getJSONObject("user");
                            if (userObj.has("gender")) {
                                gender = userObj.getString("gender");
                            }
                            if (userObj.has("portrait")) {
                                url = userObj.getString("portrait");
                            }
                            if (userObj.has("user_type")) {
                                userType = userObj.getString("user_type");
                                if (userType != null) {
                                    // relative shows the age badge; teacher and master set their
                                    // identity icon and hide it. Any other value leaves both views
                                    // as they were.
                                    switch (userType) {
                                        case "relative":
                                            ivAge.setVisibility(View.VISIBLE);
                                            break;
                                        case "teacher":
                                            ivIdentity.setImageResource(R.drawable.icon_teacher);
                                            ivAge.setVisibility(View.INVISIBLE);
                                            break;
                                        case "master":
                                            ivIdentity.setImageResource(R.drawable.icon_principal);
                                            ivAge.setVisibility(View.INVISIBLE);
                                            break;
                                    }
                                }
                                adapter.setUserType(userType);
                            }
                            if (userObj.has("name")) {
                                name = userObj.getString("name");
                                adapter.setName(name);
                            }
                            if (userObj.has("background")) {
                                background = userObj.getString("background");
                            }
                            if (userObj.has("birthday")) {
                                birthday = userObj.getString("birthday");
                            }
                            // initHeadView reads the fields set above. A key missing from this
                            // response leaves the value from an earlier load in place.
                            initHeadView();
                        }

                        if (obj.has("dynamic")) {
                            JSONArray infoArray = obj.getJSONArray("dynamic");
                            if (infoArray != null) {
                                if (infoArray.length() > 0){
                                    // The list is cleared and refilled in place rather than
                                    // replaced, because the adapter holds this same list object.
                                    dynamics.clear();
                                    dynamics.addAll(Dynamic.parse(infoArray));
                                    if (isSimpleAdapter){
                                        plDynamicList.setAdapter(adapter);
                                        isSimpleAdapter = false;
                                    }
                                    adapter.notifyDataSetChanged();
                                }else {
                                    dynamics.clear();
                                    adapter.notifyDataSetChanged();
                                    plDynamicList.setAdapter(simpleAdapter);
                                    isSimpleAdapter = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dynamics.clear();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showError();
                }
            } else {
                showError();
            }
            plDynamicList.onRefreshComplete();
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }

        }

    }

    /**
     * Fills the profile header. For relative it shows the child's gender icon, a gender-specific
     * default avatar and the age formatted from birthday. For other types it shows teacher avatar
     * defaults and hides the age row. Tapping the avatar opens the personal feed: the child feed
     * for queryId for relatives, otherwise the teacher feed for the user's own id.
     */
    private void initHeadView() {
        tvName.setText(name);
        ImageLoader.getInstance().displayImage(background, cover, MibabyApplication.defaultDynamicBgOptions);
        if (userType.equals("relative")) {

            if (gender.equals("male")) {
                childGender.setImageResource(R.drawable.boy_grow);
                ImageLoader.getInstance().displayImage(url, avatar, MibabyApplication.defaultChildOptions);
            } else {
                childGender.setImageResource(R.drawable.girl_grow);
                ImageLoader.getInstance().displayImage(url, avatar, MibabyApplication.defaultChildGirlOptions);
            }
            llAge.setVisibility(View.VISIBLE);
            tvChildAge.setText(ChildInfo.getFormatAge(birthday));
        } else {
            if (gender.equals("male")) {
                ImageLoader.getInstance().displayImage(url, avatar, MibabyApplication.defaultTeacherMaleOptions);
            } else {
                ImageLoader.getInstance().displayImage(url, avatar, MibabyApplication.defaultTeacherOptions);
            }
            llAge.setVisibility(View.GONE);
        }
        avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DynamicListActivity.this, PersonalDynamicActivity.class);
                if (userType.equals("relative")) {
                    intent.putExtra("query_type", "child");
                    intent.putExtra("query_id", queryId);
                    intent.putExtra("name", name);
                } else {
                    intent.putExtra("query_type", "teacher");
                    intent.putExtra("query_id", getUserInfo().getUserId());
                    intent.putExtra("name", name);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Appends the next page. After a refresh mPage is 1, so it requests page 2; if rows come back,
     * mPage becomes 2 and the next request is page 3. A null result ends paging in the same way as
     * an empty page does.
     */
    public class GetMoreDataTask extends AsyncTask<Integer, Object, Result> {

        private GetMoreDataTask() {
        }

        @Override
        public Result doInBackground(Integer... params) {

            try {

                return ApiClient.getDynamicList(getApp(), queryId, queryType, mPage + 1);
            } catch (Exception e) {
                publishProgress(e);

            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null) {
                try {
                    JSONObject mObject = (JSONObject) result.entity;
                    if (mObject.has("dynamic")) {
                        JSONArray array = mObject.getJSONArray("dynamic");
                        if (array.length() > 0) {
                            dynamics.addAll(Dynamic.parse(array));
                            // mPage advances only after rows arrive, so a failed or empty page
                            // does not skip a page number.
                            mPage++;
                            adapter.notifyDataSetChanged();
                            canLoadMore = true;
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            pullUpfooterView.setVisibility(View.GONE);
                        } else {
                            // An empty page ends paging. The footer switches to its "finished"
                            // view, and the scroll listener stops asking until the next refresh
                            // sets canLoadMore again.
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
                canLoadMore = false;
                finish_load.setVisibility(View.VISIBLE);
                upLoading.setVisibility(View.GONE);
                pullUpfooterView.setVisibility(View.VISIBLE);
            }
            plDynamicList.onRefreshComplete();
        }
    }

    /**
     * Fetches the school's classes for teachers. On code "20004" it parses classList, builds the
     * picker and makes the class name open it below the title bar. On code "20005" it shows the
     * server's message. When failed is set, onPostExecute does nothing.
     */
    public class GetClassTask extends AsyncTask<String, Object, Result> {

        public Context mContext;
        public boolean failed;

        @Override
        public void onProgressUpdate(Object... values) {
            if (values != null && values.length > 0) {
                if (values[0] instanceof Exception) {
                    failed = true;
                    Toast.makeText(DynamicListActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getSchoolClasses(getApp(), params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            if (!failed) {
                try {
                    if (null != result && result.getCode().equals("20004")) {
                        classList = ClassInfo.parse((JSONArray) result.entity);
                        initPopupWindow();
                        className.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A tap while the popup is already showing is ignored instead of
                                // showing it twice.
                                if (!popupWindow.isShowing()) {
                                    popupWindow.showAsDropDown(title, xPos, 0);
                                }
                            }
                        });
                    } else if (null != result && result.getCode().equals("20005")) {
                        Toast.makeText(DynamicListActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The first switch handles the child picker and the detail screen. The second block handles
     * image and video results by request code: 18 copies the file at MiConfiguration.PHOTO_PATH
     * and uploads the copy, 19 resolves a picked URI, 3 saves the returned "data" bitmap and
     * uploads it, and 123 hands the intent to getVideoInfo. Everything here requires RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case CHILD_REQUEST_CODE:
                    // Switches the feed to the chosen child, tells the adapter the new query id,
                    // replaces any running load and then clears that child's unread count.
                    queryId = data.getStringExtra("childId");
                    adapter.setQueryId(queryId);
                    if (mGetNewDataTask != null && mGetNewDataTask.getStatus() == GetNewDataTask.Status.RUNNING) {
                        mGetNewDataTask.cancel(true);
                        mGetNewDataTask = new GetNewDataTask(false);
                        mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        mGetNewDataTask = new GetNewDataTask(false);
                        mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    readDynamic();
                    break;
                case DETAIL_BACK_REQUEST_CODE:
                    // position is the index that GetDetailTask placed in the intent, so the edited
                    // post replaces the row that was tapped. Without a returned dynamic the list
                    // is only redrawn.
                    int commentPosition = data.getIntExtra("position", 0);
                    Dynamic dynamic = data.getParcelableExtra("dynamic");
                    if (dynamic != null){
                        // Removing and then inserting at the same index keeps the row in place
                        // with the rest of the order unchanged.
                        dynamics.remove(commentPosition);
                        dynamics.add(commentPosition, dynamic);
                    }
                    adapter.notifyDataSetChanged();

                    break;
                default:
                    break;
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 18) {
                // A millisecond timestamp name keeps each copy in IMAGE_DIR separate from earlier
                // ones.
                String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                try {
                    FileUtils.copyFile(MiConfiguration.PHOTO_PATH, MibabyApplication.IMAGE_DIR + fileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                File file = new File(MibabyApplication.IMAGE_DIR + fileName);
                if (file.exists()) {
                    String filePath = file.getAbsolutePath();
                    uploadImage(filePath);
                }
            } else if (requestCode == 19) {
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                if (uri != null) {
                    // sendPicByUri uploads by itself on the content-query path and returns null
                    // there. This call uploads only when it returns a file path from the
                    // plain-file branch.
                    String picPath = sendPicByUri(uri);
                    if (picPath != null) {
                        uploadImage(picPath);
                    }
                }
            } else if (requestCode == 3) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    Bitmap bitmap = extras.getParcelable("data");
                    String path = saveBitmap(bitmap);
                    uploadImage(path);
                }
            } else if (requestCode == 123) {
                getVideoInfo(data);
            }
        }
    }

    /**
     * On every ACTION_DOWN the keyboard is hidden. If the touch is outside the comment bar and
     * outside the focused EditText, the bar and panel are also closed and teachers' listeners are
     * told. The event is then passed on so normal touch handling continues.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();

            hideKeyboard();
            if (!inRangeOfView(input, ev) && isHideInput(v, ev)) {
                if (mIsClickLisener != null && getUserInfo().isTeacher()){
                    mIsClickLisener.isCommentClick(false);
                }
                input.setVisibility(View.GONE);
                vg_more.setVisibility(View.GONE);
                smile_face.setImageResource(R.drawable.reply_smile);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Skipped when the window's soft input mode equals STATE_HIDDEN. It needs a focused view,
     * because its window token is what identifies the window to hide the keyboard from.
     */
    private void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Bounds are inclusive: a view at (0, 1700) that is 1080 by 120 px contains a touch at y =
     * 1820 but not at y = 1821.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        int x;
        int y;
        view.getLocationOnScreen(location);
        x = location[0];
        y = location[1];
        if (ev.getX() < x || ev.getX() > (x + view.getWidth()) || ev.getY() < y || ev.getY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }


    /**
     * Returns true only when the focused view is an EditText and the touch falls strictly outside
     * its bounds. The bounds come from window coordinates.
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);

        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
        return false;
    }

    public CommentTask mCommentTask;

    /**
     * Posts a comment or reply. Non-teachers send the stored dynamic child's id and teachers an
     * empty one; actionId is read from the activity field. On code "39250" the returned post
     * replaces the matching row and the unread badge is refreshed. The server message is toasted
     * for any non-null result. A null result puts the text back into the already cleared field and
     * shows a network error.
     */
    public class CommentTask extends AsyncTask<Integer, Object, Result> {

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
        public Result doInBackground(Integer... params) {
            try {
                if (!getUserInfo().isTeacher()) {
                    return ApiClient.commentDynamic(getApp(), dynamicId, actionId, getApp().getDynamicChild().getId(), content);
                } else {
                    return ApiClient.commentDynamic(getApp(), dynamicId, actionId, "", content);
                }
            } catch (Exception e) {
                publishProgress(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null) {
                try {
                    if (null != result && result.getCode().equals("39250")) {
                        try {
                            Dynamic mDynamic = Dynamic.parse((JSONObject) result.entity);
                            // Replaces the commented row, found by its id, with the returned copy.
                            for (int i = 0; i < dynamics.size(); i++) {
                                if (dynamicId.equals(dynamics.get(i).getDynamicId())) {
                                    dynamics.set(i, mDynamic);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            getUnReadTask = new GetUnReadTask();
                            getUnReadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Toast.makeText(DynamicListActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                etInput.setText(content);
                Toast.makeText(DynamicListActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes the file only if it exists and logs whether the delete succeeded.
     */
    public static void deleteTempFile(String filePath) {
        File fileName = new File(filePath);
        if (fileName.exists()) {
            boolean isDeleted = fileName.delete();
            Loger.d("deleteTempFile: ", isDeleted + "");
        }
    }

    /**
     * Upload callback from SyncManager, registered in onResume. Type 8 reloads the first page
     * without the loading view; other types are ignored.
     */
    @Override
    public void finished(String msg, int type) {
        if (type == 8) {
            mGetNewDataTask = new GetNewDataTask(false);
            mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Uploads a new cover image after scaling it with ImageUtils, using the child endpoint for
     * non-teachers and the teacher endpoint otherwise. Success needs both the right code and the
     * right role: "21000" with child_background for parents, "39450" with background for teachers.
     * On success the scaled temp file is deleted and the new cover is shown. Anything else shows a
     * network error. The progress dialog is dismissed on every path.
     */
    public class UploadChildBgImageTask extends AsyncTask<String, Object, Result> {
        public Context mContext;
        public ProgressDialog dialog;
        public boolean failed;
        public String filePath;

        public UploadChildBgImageTask(Context context) {
            this.mContext = context;
        }

        @Override
        public void onPreExecute() {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(getString(R.string.isRunning));
            dialog.show();
        }

        @Override
        public void onProgressUpdate(Object... values) {
            if (values != null && values.length > 0) {
                // publishProgress is posted ahead of the result, so failed is already true when
                // onPostExecute runs. That keeps the null result from being read.
                if (values[0] instanceof Exception) {
                    failed = true;
                    Toast.makeText(DynamicListActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                filePath = ImageUtils.getScaledImage(getApp(), params[0]);
                if (!getUserInfo().isTeacher()) {
                    return ApiClient.updateDynamicChildBgImage(getApp(), filePath);
                } else {
                    return ApiClient.upDateDynamicBgImage(getApp(), filePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            if (!failed) {
                if (result.getCode().equals("21000") && !getUserInfo().isTeacher()) {
                    deleteTempFile(filePath);
                    final JSONObject entity = (JSONObject) result.entity;
                    try {
                        if (entity.has("child_background")) {
                            String path = entity.getString("child_background");
                            ImageLoader.getInstance().displayImage(path, cover);
                            Toast mToast = Toast.makeText(mContext, "更新成功", Toast.LENGTH_SHORT);
                            mToast.setGravity(Gravity.CENTER, 0, 0);
                            mToast.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (result.getCode().equals("39450") && getUserInfo().isTeacher()) {
                    deleteTempFile(filePath);
                    final JSONObject entity = (JSONObject) result.entity;
                    try {
                        if (entity.has("background")) {
                            String path = entity.getString("background");
                            ImageLoader.getInstance().displayImage(path, cover);
                            Toast mToast = Toast.makeText(mContext, "更新成功", Toast.LENGTH_SHORT);
                            mToast.setGravity(Gravity.CENTER, 0, 0);
                            mToast.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            }
            if (dialog != null){
                dialog.dismiss();
            }
        }

    }

    /**
     * 获得有关的主动消息数量
     */
    public class GetUnReadTask extends AsyncTask<Integer, Object, Result> {
        @Override
        public Result doInBackground(Integer... params) {
            Result mResult = null;
            try {
                mResult = ApiClient.getDynamicRelatedUnReadNumber((MibabyApplication) getApplication(), "", "");
            } catch (Exception e) {
                publishProgress(e);
                e.printStackTrace();
            }
            return mResult;
        }

        @Override
        public void onPostExecute(Result result) {
            if (result == null || result.entity == null) {
                return;
            }
            try {
                if (null != result && result.getCode().equals("33001")) {
                    JSONObject obj = (JSONObject) result.entity;
                    int mDynamic = 0;
                    if (obj.has("dynamic_related")) {
                        mDynamic = obj.getInt("dynamic_related");
                    }
                    if (mDynamic > 0) {
                        ivRed.setVisibility(View.VISIBLE);
                    } else {
                        ivRed.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches a post's full detail before opening it. Code "39050" opens DynamicDetailActivity for
     * a result with the row position, id, parsed post and user name. Code "39052" shows a dialog
     * saying the post was deleted. Other codes toast the server message, and a null result toasts
     * a network error.
     */
    public class GetDetailTask extends AsyncTask<Integer, Object, Result> {

        public String dynamicId;
        public int position;

        public GetDetailTask(String dynamicId, int position) {
            this.dynamicId = dynamicId;
            this.position = position;
        }

        @Override
        public void onPreExecute() {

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
        public Result doInBackground(Integer... params) {
            try {
                return ApiClient.getDynamicDetail(getApp(), dynamicId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null && result.entity != null) {
                if (result.getCode().equals("39050")) {
                    try {
                        Dynamic mDynamic = Dynamic.parse((JSONObject) result.entity);
                        Intent intent = new Intent(DynamicListActivity.this, DynamicDetailActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("dynamic_id", dynamicId);
                        intent.putExtra("dynamic", mDynamic);
                        intent.putExtra("name", name);
                        startActivityForResult(intent, DETAIL_BACK_REQUEST_CODE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (result.getCode().equals("39052")) {
                    // The dialog is skipped when the activity is finishing, since a dialog cannot
                    // be attached to a window that is going away.
                    if (isFinishing()) {
                        return;
                    }
                    new AlertDialog.Builder(DynamicListActivity.this)
                            .setMessage("该条动态已删除,无法查看")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create().show();
                } else {
                    Toast.makeText(DynamicListActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(DynamicListActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Animates the shortcut buttons out or back. Parents with a number of active children other
     * than one get three buttons: photo to (-50, -85) dp, video to (-100, 0) and child switch to
     * (-50, 66). Everyone else gets photo to (-80, -65) and video to (-80, 75). Collapsing clears
     * the labels and runs the reverse offsets, and its end listener dismisses the popup.
     */
    public void toggleComposerButtons() {

        List<ChildInfo> mChildInfos = new ArrayList<>();
        for (int i = 0; i < getUserInfo().getChildren().size(); i++) {
            if ("2".equals(getUserInfo().getChildren().get(i).getStatus())) {
                mChildInfos.add(getUserInfo().getChildren().get(i));
            }
        }
        if (!composerButtonIsShow) {
            if (!getUserInfo().isTeacher() && mChildInfos.size() != 1) {
                shurtCutPhoto.setText("照片");
                shurtCutVideo.setText("小视频");
                shurtCutChild.setText("切换宝贝");

                tran(shurtCutPhoto, 0, -50, 0, -85, 500);
                tran(shurtCutVideo, 0, -100, 0, 0, 500);
                tran(shurtCutChild, 0, -50, 0, 66, 500);
            } else {
                shurtCutPhoto.setText("照片");
                shurtCutVideo.setText("小视频");
                tran(shurtCutPhoto, 0, -80, 0, -65, 500);
                tran(shurtCutVideo, 0, -80, 0, 75, 500);
            }
        } else {
            shurtCutPhoto.setText("");
            shurtCutVideo.setText("");
            shurtCutChild.setText("");
            if (!getUserInfo().isTeacher() && mChildInfos.size() != 1) {
                retran(shurtCutPhoto, -50, 0, -85, 0, 500);
                retran(shurtCutVideo, -100, 0, 0, 0, 500);
                retran(shurtCutChild, -50, 0, 66, 0, 500);
            } else {
                retran(shurtCutPhoto, -80, 0, -65, 0, 500);
                retran(shurtCutVideo, -80, 0, 75, 0, 500);
            }
        }
        composerButtonIsShow = !composerButtonIsShow;
    }

    /**
     * Collapse animation, moving from (x, y) back to (x2, y2) in dp, with an anticipating ease.
     * Clicks on the view and the backdrop are disabled while it runs so a tap cannot toggle
     * mid-animation. When it ends, clicks are restored, the popup is dismissed if still showing
     * and bt_to_top1 is shown.
     */
    private void retran(final View view, float x, float x2, float y, float y2, int duration) {
        int toX = DisplayUtils.Dp2Px(getApplicationContext(), x);
        int toX2 = DisplayUtils.Dp2Px(getApplicationContext(), x2);
        int toY = DisplayUtils.Dp2Px(getApplicationContext(), y);
        int toY2 = DisplayUtils.Dp2Px(getApplicationContext(), y2);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", toX, toX2);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "translationY", toY, toY2);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(duration);
        set.playTogether(animator, animator2);
        set.setInterpolator(new AnticipateInterpolator(2f));
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                popView.setClickable(false);
                view.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setClickable(true);
                popView.setClickable(true);
                if (popupWindow3 != null && popupWindow3.isShowing()) {
                    popupWindow3.dismiss();
                }
                bt_to_top1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        set.start();

    }

    /**
     * Receives true when the comment bar opens and false when it closes; it is called only for
     * teacher users.
     */
    public interface OnCommentIsClickLisener {
        void isCommentClick(boolean isClick);
    }


    public void setCommentClickListener(OnCommentIsClickLisener listener) {
        this.mIsClickLisener = listener;
    }

    /**
     * Expand animation, moving translation from (x, y) to (x2, y2) in dp with a bounce ease; it
     * has no end listener and leaves the popup open.
     */
    private void tran(View view, float x, float x2, float y, float y2, int duration) {
        int toX = DisplayUtils.Dp2Px(getApplicationContext(), x);
        int toX2 = DisplayUtils.Dp2Px(getApplicationContext(), x2);
        int toY = DisplayUtils.Dp2Px(getApplicationContext(), y);
        int toY2 = DisplayUtils.Dp2Px(getApplicationContext(), y2);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", toX, toX2);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "translationY", toY, toY2);
        AnimatorSet set = new AnimatorSet();

        set.setDuration(duration);
        set.playTogether(animator, animator2);
        set.setInterpolator(new BounceInterpolator());
        set.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases any playing list videos when the screen is left.
        JZVideoPlayer.releaseAllVideos();//视频记得释放资源
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity is registered as SyncManager's upload listener on each resume, and the
        // unread badge is refreshed each time the screen returns.
        sm.setOnUpFinishedListener(this);
        getUnReadTask = new GetUnReadTask();
        getUnReadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class PopImageListener implements OnClickListener {

        private PopImageListener() {
        }

        @Override
        public void onClick(View v) {
                // Only the cover uses this listener; it sets single-image mode and shows the
                // image-source dialog.
                if (v == cover) {
                    mImageSourcePop.setTitle("设置背景");
                }
                mImageSourcePop.setIS_SINGLE_IMG(true);
                mImageSourcePop.show();

        }
    }

    /**
     * Starts a new upload task for each call, without checking for one already running.
     */
    public void uploadImage(String filePath) {
        mUploadChildBgImageTask = new UploadChildBgImageTask(this);
        mUploadChildBgImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to the external storage root. The file is named IMG_
     * followed by a 14-digit second-resolution timestamp and .jpg, so two saves within the same
     * second use the same path.
     */
    public String saveBitmap(Bitmap bitmap) {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
        String time = format.format(date);
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/" + time + ".jpg";
        File file = new File(filePath);
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Request code 19 starts the video recorder with the parent duration limit; other codes do
     * nothing.
     */
    @Override
    public void hasPermission(int requestCode) {
        switch (requestCode) {
            case 19:
                Contant.startRecordActivity(this, Contant.PARENT_DURATION_MAX_LIMIT);
                break;
        }
    }

    /**
     * Resolves a picked image to a file path. With a content cursor it reads the DATA column,
     * uploads the path itself and returns null; if there is no row or column it shows a not-found
     * toast. Without a cursor it treats the URI path as a file and returns it only if that file
     * exists.
     */
    private String sendPicByUri(Uri selectedImage) {
        String srcPath = "";
        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
        if (null != cursor) {
            boolean hasRow = cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // Both a missing row and a missing DATA column yield null, which the check below turns
            // into the not-found toast.
            srcPath = (hasRow && columnIndex != -1) ? cursor.getString(columnIndex) : null;
            cursor.close();
            if (srcPath == null || srcPath.equals("null")) {
                Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return null;
            }
            uploadImage(srcPath);
            return null;
        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return null;
            }
            srcPath = file.getAbsolutePath();
        }
        return srcPath;
    }
}
