/*
 * Shows one consensus post in detail: a header with author, text, media, likes, class and
 * moderation state, above a pull-to-refresh list of its comments. onCreate reads the post id from
 * the intent, wires the views and starts a GetDetailTask on the thread pool. Its onPostExecute
 * parses the response into dynamic, fills the header through initHeadView and refills the comments
 * list shared with DetailCommentAdapter2. Every change to that list is followed by
 * notifyDataSetChanged. The tvMore footer switches between the first ten comments and all of them,
 * and keeps the current state on dynamic, while showContent, showLoading and showError choose
 * which of list, loading or error panel is visible.
 */
package com.elneto.mibaby.consensus;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayerStandard;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.dynamic.bean.Comment;
import com.elneto.mibaby.classcircle.dynamic.bean.Dynamic;
import com.elneto.mibaby.common.activity.ShowImage3;
import com.elneto.mibaby.common.bean.LikeInfo;
import com.elneto.mibaby.utils.CustomUrlSpan;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.NoUnderLineSpan;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.utils.WordCensorUtil;
import com.elneto.mibaby.views.CircularImage;
import com.elneto.mibaby.views.imagesview.MultiImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 观点详情
 */
public class ConsensusDynamicDetailActivity extends BabyActivity implements View.OnClickListener {
    /**
     * Pull-to-refresh wrapper whose inner ListView carries the post header, the comment rows and
     * the footer with tvMore.
     */
    public PullToRefreshListView plCommentList;
    public RelativeLayout rlLoading;
    public RelativeLayout rlError;
    /**
     * Footer row holding tvMore; it stays hidden unless a load finds more than ten comments.
     */
    public View moreComment;

    public TextView tvContent, tvName, tvTime, tvBelongClass, tvLike, tvShield;
    public TextView tvMore, btn_reload;

    public ImageView ivIdentity;
    public CircularImage headImage;
    /**
     * Post id taken from the "consensus_id" intent extra and handed to every GetDetailTask.
     */
    public String dynamicId;
    public DetailCommentAdapter2 adapter;
    public Dynamic dynamic; // 观点
    /**
     * The same list instance is given to DetailCommentAdapter2, so the activity edits it in place
     * and the adapter reads it on each redraw.
     */
    public List<Comment> comments = new ArrayList<>();
    /**
     * Latest detail request, kept so the reload button can skip starting another while one runs
     * and onDestroy can cancel it.
     */
    public GetDetailTask mGetDetailTask;

    public RelativeLayout rlVideo;
    public JZVideoPlayerStandard videoView;

    public LinearLayout llImgAudio;
    public MultiImageView multiImageView;

    /**
     * Comment display states stored on dynamic through setCommentState: NOT_OVERFLOW for one to
     * ten comments, COLLAPSED when only the first ten of more are shown, EXPANDED when all are
     * shown.
     */
    public final int STATE_NOT_OVERFLOW = 0;
    public final int STATE_COLLAPSED = 1;
    public final int STATE_EXPANDED = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_detail);
        dynamicId = getIntent().getStringExtra("consensus_id");
        // findViews must run first, because initView attaches listeners to btn_reload and to the
        // list it looks up.
        findViews();
        initView();
    }

    private void findViews() {
        plCommentList = (PullToRefreshListView) findViewById(R.id.plCommentList);
        rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
        rlError = (RelativeLayout) findViewById(R.id.rlError);
        btn_reload = (TextView) findViewById(R.id.btn_reload);
    }

    private void initView() {
        // 监听错误
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload starts a request only when none exists or the previous one has finished,
                // so repeated taps do not stack requests.
                if (mGetDetailTask == null
                        || mGetDetailTask.getStatus() == AsyncTask.Status.FINISHED) {
                    // true makes onPreExecute show the loading panel in place of the list while
                    // the request runs.
                    mGetDetailTask = new GetDetailTask(dynamicId, true);
                    mGetDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new Integer[0]);
                }
            }
        });
        // 查看更多
        ListView actualListView = plCommentList.getRefreshableView();
        actualListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        plCommentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Inflated without a parent, then added as a non-selectable footer and hidden until
        // onPostExecute sees more than ten comments.
        moreComment = LayoutInflater.from(this).inflate(R.layout.dynamic_detail_footview,
                null);
        tvMore = (TextView) moreComment.findViewById(R.id.tvMore);
        tvMore.setOnClickListener(this);
        actualListView.addFooterView(moreComment, null, false);
        moreComment.setVisibility(View.GONE);
        // 评论列表
        adapter = new DetailCommentAdapter2(this, comments);
        // 添加头部title
        findHeadViews();
        // 加载更多
        plCommentList.setRefreshingLabel(getString(R.string.refresh_more),
                PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        plCommentList.setPullLabel("", PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        plCommentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(
                    com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> refreshView) {
                // A pull refresh always starts a fresh request without the loading panel, so the
                // list stays visible until onPostExecute ends the refresh.
                mGetDetailTask = new GetDetailTask(dynamicId, false);
                mGetDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new Integer[0]);
            }
        });
        // The adapter is set after the header and footer were added, as older ListView versions
        // require for extra views.
        plCommentList.setAdapter(adapter);
        // 加载评论
        mGetDetailTask = new GetDetailTask(dynamicId, true);
        // Initial load, shown with the loading panel.
        mGetDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[0]);
    }

    private void findHeadViews() {
        // Header inflated once; initHeadView fills its views again after each successful load.
        View header = View.inflate(this, R.layout.dynamic_detail_head, null);

        tvContent = (TextView) header.findViewById(R.id.tvContent);
        headImage = (CircularImage) header.findViewById(R.id.cover_user_photo);
        ivIdentity = (ImageView) header.findViewById(R.id.ivIdentity);
        tvName = (TextView) header.findViewById(R.id.tvName);
        tvTime = (TextView) header.findViewById(R.id.tvTime);
        llImgAudio = (LinearLayout) header.findViewById(R.id.llImgAudio);
        rlVideo = (RelativeLayout) header.findViewById(R.id.rlVideo);
        videoView = (JZVideoPlayerStandard) header.findViewById(R.id.videoView);
        multiImageView = (MultiImageView) header.findViewById(R.id.multiImagView);
        tvBelongClass = (TextView) header.findViewById(R.id.tvBelongClass);
        tvLike = (TextView) header.findViewById(R.id.tvLike);
        tvShield = (TextView) header.findViewById(R.id.tvShield);

        // 防止链接跳转覆盖事件。
        tvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View widget, MotionEvent event) {

                int action = event.getAction();

                TextView textView = (TextView) widget;
                CharSequence text = textView.getText();
                // Only a finger lift on span-bearing text is handled: the touch point becomes a
                // character offset, and the first ClickableSpan at that offset is clicked.
                if (text instanceof SpannableString && action == MotionEvent.ACTION_UP) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Converts view coordinates to layout coordinates by removing padding and
                    // adding scroll; e.g. a tap at x=50 with 10 px total left padding and no
                    // scroll lands at x=40.
                    x -= textView.getTotalPaddingLeft();
                    y -= textView.getTotalPaddingTop();

                    x += textView.getScrollX();
                    y += textView.getScrollY();

                    Layout layout = textView.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    SpannableString buffer = (SpannableString) text;
                    // A zero-length query returns the spans that touch that offset, so a tap
                    // anywhere inside a link's text finds it.
                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                    if (link.length != 0) {
                        ClickableSpan span = link[0];
                        span.onClick(textView);
                    }
                }
                // Every event is consumed, so the TextView's own touch handling never runs for
                // this view.
                return true;
            }
        });
        // Added as a ListView header so that it scrolls together with the comments below it.
        plCommentList.getRefreshableView().addHeaderView(header);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) keeps onPostExecute from running on the views of a destroyed activity.
        if (mGetDetailTask != null) {
            mGetDetailTask.cancel(true);
        }
    }

    /**
     * 初始化内部view
     */
    private void initHeadView() {
        // 头像
        ImageLoader.getInstance().displayImage(dynamic.getPortrait(),
                headImage, Dynamic.getImageOptions(dynamic.getType(), dynamic.getGender()));

        // Null or empty content hides the text view, but the text is still set below.
        if (dynamic.getContent() == null) {
            tvContent.setVisibility(View.GONE);
        } else {
            if (dynamic.getContent().equals("")) {
                tvContent.setVisibility(View.GONE);
            }
        }
        // The content is run through WordCensorUtil with the post's own keyword list before
        // SmileUtils builds the Spannable that is shown.
        Spannable span = SmileUtils.getSmiledText(ConsensusDynamicDetailActivity.this,
                WordCensorUtil.wordCensor(dynamic.getKeywords(), dynamic.getContent()));

        tvContent.setText(span, TextView.BufferType.SPANNABLE);

        // 识别链接,实现跳转
        interceptHyperLink(tvContent);
        // Must run after interceptHyperLink, because that method calls setText with a new builder
        // and would drop a span set earlier.
        removeHyperLinkUnderline(tvContent);

        // Any other type value leaves ivIdentity with the image from its layout.
        switch (dynamic.getType()) {
            case "relative":
                ivIdentity.setImageResource(R.drawable.icon_family);
                break;
            case "teacher":
                ivIdentity.setImageResource(R.drawable.icon_teacher);
                break;
            case "master":
                ivIdentity.setImageResource(R.drawable.icon_principal);
                break;
        }

        tvName.setText(dynamic.getName());
        tvTime.setText(StringUtils.friendlyTimeDynamic(dynamic.getUpdateTime()));

        // Video posts hide the image area, load the video path into the player and show a
        // thumbnail; any other media type shows the image grid instead.
        if (dynamic.getMediaType().equals("video")) {
            llImgAudio.setVisibility(View.GONE);
            rlVideo.setVisibility(View.VISIBLE);
            String videoImage = dynamic.getVideoImage();
            videoView.setUp(dynamic.getVideoPath(), 0, "");
            ImageLoader.getInstance().displayImage(videoImage, videoView.thumbImageView, MibabyApplication.defaultVideoOptions);

        } else {
            if (dynamic.getImageInfos() != null && dynamic.getImageInfos().size() > 0) {
                multiImageView.setVisibility(View.VISIBLE);
                multiImageView.setList(dynamic.getImageInfos());
                multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Opens the viewer with the full image list and the index that was tapped.
                        Intent intent = new Intent(ConsensusDynamicDetailActivity.this, ShowImage3.class);
                        intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", dynamic.getImageInfos());
                        intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
                        startActivity(intent);
                    }
                });
            } else {
                multiImageView.setVisibility(View.GONE);
            }

            llImgAudio.setVisibility(View.VISIBLE);
            rlVideo.setVisibility(View.GONE);
        }

        // Liker names are joined with a full-width comma; e.g. likers A and B give ". A，B", and
        // the ImageSpan over index 0 draws the like icon in place of the leading ".".
        if (dynamic.getLikeInfos().size() > 0) {
            tvLike.setVisibility(View.VISIBLE);
            String mString = "";

            for (int i = 0; i < dynamic.getLikeInfos().size(); i++) {
                if (i == 0) {
                    mString = ((LikeInfo) dynamic.getLikeInfos().get(i)).getName();
                } else {
                    mString = mString + "，" + ((LikeInfo) dynamic.getLikeInfos().get(i)).getName();
                }
            }

            Spanned html = Html.fromHtml("<font color=#4DD0C8>" + ". " + mString + "</font>" +
                    "<font color=#999999>");
            SpannableStringBuilder sb = new SpannableStringBuilder(html);

            Drawable drawable = getResources().getDrawable(R.drawable.dynamic_btn_like2);
            // Bounds must be set before the drawable goes into an ImageSpan, because a drawable
            // with zero bounds draws nothing.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());// 设置边界

            sb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable
                    .SPAN_INCLUSIVE_EXCLUSIVE);

            tvLike.setText(sb);
        } else {
            tvLike.setVisibility(View.GONE);
        }
        tvBelongClass.setText("所属班级：" + dynamic.getClassName());

        // Status 1 hides the moderation label, while 3 and 4 show the auto-block and manual-block
        // texts; any other value leaves the label as it was.
        if (dynamic.getStatus() == 1) {
            tvShield.setVisibility(View.GONE);
        } else if (dynamic.getStatus() == 3) {
            tvShield.setText("已自动屏蔽");
            tvShield.setVisibility(View.VISIBLE);
        } else if (dynamic.getStatus() == 4) {
            tvShield.setText("已手动屏蔽");
            tvShield.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the post detail off the main thread and updates the whole screen in onPostExecute;
     * showProgress decides whether the loading panel first replaces the list.
     */
    public class GetDetailTask extends AsyncTask<Integer, Object, Result> {

        public String dynamicId;
        public boolean showProgress;

        public GetDetailTask(String dynamicId, boolean showProgress) {
            this.dynamicId = dynamicId;
            this.showProgress = showProgress;
        }

        @Override
        public Result doInBackground(Integer... params) {
            // Any exception from the API call leaves result null, which onPostExecute handles as
            // an error.
            Result result = null;
            try {
                result = ApiClient
                        .getWatchDogDynamicDetail(getApp(), dynamicId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            // Outcome by response: a missing result or entity shows the error panel; code 39050
            // renders the post; 20005 shows a deleted notice and closes the screen; any other code
            // shows the error panel.
            if (result == null || result.entity == null) {
                showError();
            } else {


                if (result != null && result.getCode().equals("39050")) {
                    try {
                        showContent();

                        JSONObject data = (JSONObject) result.entity;
                        dynamic = Dynamic.parse(data);

                        initHeadView();

                        comments.clear();

                        // Comment rules: one to ten comments are all shown. Zero comments add one
                        // placeholder with empty strings, which the adapter renders through its
                        // content-only branch. More than ten show the first ten plus the footer;
                        // e.g. 15 comments give 10 rows, a visible footer and STATE_COLLAPSED.
                        if (dynamic.getComments().size() > 0 && dynamic.getComments().size() <= 10) {
                            comments.addAll(dynamic.getComments());
                            dynamic.setCommentState(STATE_NOT_OVERFLOW); // 设置未超过10条评论状态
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
                            dynamic.setCommentState(STATE_COLLAPSED); // 设置超过10条评论状态
                        }
                        // Keywords are passed before notifyDataSetChanged so that the redrawn rows
                        // are censored with this post's list.
                        adapter.setKeywords(dynamic.getKeywords());
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // A parse or render failure leaves an empty comment list rather than the
                        // rows from the previous load.
                        e.printStackTrace();
                        comments.clear();
                        adapter.notifyDataSetChanged();
                    }
                } else if (result.getCode().equals("20005")) { // 此记录已删除
                    Toast.makeText(ConsensusDynamicDetailActivity.this, "此记录已删除", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    showError();

                }
            }
            // Runs on every outcome, including the deleted-record branch, so a pull refresh always
            // ends.
            plCommentList.onRefreshComplete();
        }

        @Override
        public void onPreExecute() {
            if (showProgress)
                showLoading();
        }

        @Override
        public void onProgressUpdate(Object... values) {
            if (values != null && values.length > 0 && values[0] instanceof Exception) {
                ((Exception) values[0]).printStackTrace();
            }
        }

    }

    /**
     * Each of these three helpers leaves exactly one of the list, the error panel and the loading
     * panel visible.
     */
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

    private void showLoading() {
        plCommentList.setVisibility(View.GONE);
        rlError.setVisibility(View.GONE);
        rlLoading.setVisibility(View.VISIBLE);
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvMore:
                // Only the tvMore footer is handled. COLLAPSED is set only when there are more
                // than ten comments, so indexes 0 to 9 exist when collapsing again.
                int state = dynamic.getCommentState(); // 获取状态
                if (state == STATE_COLLAPSED) { // 当评论更多时
                    comments.clear();
                    comments.addAll(dynamic.getComments());
                    adapter.notifyDataSetChanged();
                    // E.g. with 15 comments, the first tap shows all 15 and the label reads "收起";
                    // a second tap returns to 10 rows and "更多".
                    tvMore.setText("收起");
                    dynamic.setCommentState(STATE_EXPANDED);
                } else if (state == STATE_EXPANDED) { // 当评论已展开时
                    comments.clear();
                    for (int i = 0; i < 10; i++) {
                        comments.add(dynamic.getComments().get(i));
                    }
                    adapter.notifyDataSetChanged();
                    tvMore.setText("更多");
                    dynamic.setCommentState(STATE_COLLAPSED);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 将文本中的超链接替换为自定义点击处理
     */
    private void interceptHyperLink(TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        URLSpan[] spans;

        if (text instanceof Spannable) {
            int end = text.length();
            Spannable spannable = (Spannable) textView.getText();
            // Each URLSpan in the current text is replaced by a CustomUrlSpan over the same range,
            // and the result becomes the TextView's new text.
            spans = spannable.getSpans(0, end, URLSpan.class);

            // Text without links is left as it is, and no copy is made.
            if (spans.length == 0)
                return;

            // The builder copies the existing spans, so each URLSpan is removed from it once its
            // CustomUrlSpan is set.
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            URLSpan span = null;
            for (int i = 0; i < spans.length; i++) {
                span = spans[i];
                String url = span.getURL();

                int start = spannable.getSpanStart(span);
                int end1 = spannable.getSpanEnd(span);
                CustomUrlSpan clickSpan = new CustomUrlSpan(ConsensusDynamicDetailActivity.this, url);
                // Start and end come from the original spannable, and the builder's copy has the
                // same offsets character for character.
                ssb.setSpan(clickSpan, start, end1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.removeSpan(span);
            }

            textView.setText(ssb);
        }
    }

    /**
     * 去除字符串下划线（超链接会带下划线）
     */
    private void removeHyperLinkUnderline(TextView textView) {
        CharSequence text = textView.getText();

        if (text instanceof Spannable) {
            Loger.i("test", "true");

            Spannable spannable = (Spannable) textView.getText();
            // A single NoUnderLineSpan is laid over the whole text, from 0 to its length, rather
            // than over each link.
            spannable.setSpan(new NoUnderLineSpan(), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }
}
