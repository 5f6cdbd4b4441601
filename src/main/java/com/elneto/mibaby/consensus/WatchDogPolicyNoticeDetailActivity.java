/*
 * Shows one notice, fetched by the id passed in the launch intent, with its sender, title, text,
 * image grid, audio grid and a paged comment list below. onCreate builds the header and list, then
 * refresh runs GetPolicyNoticeTask. Its result fills mDetail, and setView uses it to fill the
 * header and create the comment adapter. When the list comes to rest at its last row,
 * GetPolicyCommentTask fetches the next comment page and appends it to mDetail's comments. The
 * shared fields canLoadMore and mPage gate and number those loads, and four overlay layouts switch
 * between loading, error, deleted and content.
 */
package com.elneto.mibaby.consensus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.elneto.mibaby.classcircle.notice.bean.PolicyNotice;
import com.elneto.mibaby.common.activity.ShowImage3;
import com.elneto.mibaby.common.adapter.AudioAdapter;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.utils.WordCensorUtil;
import com.elneto.mibaby.views.CircularImage;
import com.elneto.mibaby.views.TextPage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视察组发布公告详情
 */
public class WatchDogPolicyNoticeDetailActivity extends BabyActivity {

    public PullToRefreshListView commentList;
    public View headerView;
    public TextView timeView;
    public ImageView remindImg;
    public TextView remindText;
    public GetPolicyCommentTask mGetPolicyCommentTask;

    public RelativeLayout rlLoading;
    public RelativeLayout rlError;
    public RelativeLayout rlContent;
    public RelativeLayout rlDeleted;
    public GetPolicyNoticeTask getPolicyNoticeTask;

    public CircularImage sender_img;
    public TextView sender;
    public TextView publishTime;
    public TextPage title;
    public TextPage content;
    public TextView tvReplyCount;
    public GridView gvImages;
    public GridView gvAudios;
    public RelativeLayout feed_comments;

    public View pullUpfooterView;

    public ListView listView;

    public View upLoading;

    public View finish_load;

    public String noticeId;
    /**
     * Starts false, so no page is requested before the first detail load. refresh sets it true,
     * and GetPolicyCommentTask sets it false once a page comes back empty or the request fails.
     */
    public boolean canLoadMore = false;
    /**
     * Next comment page to request. It starts at 2 because the first comments shown come inside
     * the notice detail itself. Each non-empty page moves it on by one, and every notice reload
     * puts it back to 2 through resetPage.
     */
    public int mPage = 2;
    public PolicyNotice mDetail;
    public CommentsListAdapter commentsListAdapter;
    public PolicyNotice.PolicyNoticeComment mComment;

    /**
     * Inflates the header that sits above the comments and keeps its views for setView to fill.
     * The image click reads the notice from the grid's own adapter, so it gets the notice that
     * adapter was built with.
     */
    private void initHeardView() {
        headerView = View.inflate(this, R.layout.policy_notice_details_headview, null);
        sender_img = (CircularImage) headerView.findViewById(R.id.sender_img);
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
        timeView = (TextView) headerView.findViewById(R.id.time);
        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                GridView gridView = (GridView) parent;
                ImagesGridAdapter adapter = (ImagesGridAdapter) gridView.getAdapter();
                PolicyNotice notice = adapter.getDetail();
                // The grid position is used directly as the start index into the same image list
                // the adapter displays.
                startImagePagerActivity(position, notice.getmImgs());
            }
        });
    }

    private void initView() {

        this.rlLoading = ((RelativeLayout) findViewById(R.id.rlLoading));
        this.rlError = ((RelativeLayout) findViewById(R.id.rlError));
        this.rlDeleted = ((RelativeLayout) findViewById(R.id.rlDeleted));
        // The reload button passes true, so the loading overlay covers the error screen while the
        // notice is fetched again.
        this.rlError.findViewById(R.id.btn_reload).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View paramAnonymousView) {
                        WatchDogPolicyNoticeDetailActivity.this.refresh(true);
                    }
                });
        this.rlContent = ((RelativeLayout) findViewById(R.id.rlContent));
        commentList = (PullToRefreshListView) findViewById(R.id.lvNotice_comments);
        listView = commentList.getRefreshableView();
        // setOverScrollMode exists only from API level 9, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= 9) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Only pull-from-top is enabled; loading at the bottom is driven by the scroll listener
        // and the footer view instead.
        commentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullUpfooterView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
        // The footer is added as non-selectable with no data. It counts in getCount() even while
        // GONE, so it is always the last position the scroll check compares against.
        listView.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount() includes the header and footer rows. With one header, 10 comments
                    // and the footer, the count is 12, so a page is requested once position 11
                    // (the footer) is on screen after scrolling stops.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (canLoadMore) {
                            pullUpfooterView.setVisibility(View.VISIBLE);
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            // A new task is built each time because an AsyncTask can execute only
                            // once. A request is skipped while one is still RUNNING, so repeated
                            // stops at the bottom don't fetch the same mPage twice at once.
                            if (mGetPolicyCommentTask == null) {
                                mGetPolicyCommentTask = new GetPolicyCommentTask();
                                mGetPolicyCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                if (mGetPolicyCommentTask.getStatus() != AsyncTask.Status.RUNNING) {
                                    mGetPolicyCommentTask = new GetPolicyCommentTask();
                                    mGetPolicyCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

        });

        // The header is added here, before setView ever calls setAdapter on the list.
        commentList.getRefreshableView().addHeaderView(headerView);

        commentList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // A pull reload passes false, so the content stays visible and only the
                        // pull indicator shows progress.
                        refresh(false);
                    }
                });
    }

    /**
     * Re-enables paging and starts a fresh notice fetch for noticeId. isShowLoadView controls
     * whether the full loading overlay replaces the content during the fetch.
     */
    private void refresh(boolean isShowLoadView) {
        canLoadMore = true;
        getPolicyNoticeTask = new GetPolicyNoticeTask(this, isShowLoadView);
        getPolicyNoticeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noticeId);
    }

    private void resetPage() {
        mPage = 2;
    }

    /**
     * Does nothing while mDetail is null. Otherwise it refills every header view and replaces both
     * grid adapters and the comment adapter. It runs on the main thread from the notice task's
     * result.
     */
    private void setView() {
        if (mDetail != null) {
            sender.setText(mDetail.getSender());
            ImageLoader.getInstance().displayImage(mDetail.getmPortrait(), sender_img,
                    MibabyApplication.defaultOptions);
            publishTime.setText(StringUtils.classNoticeTime(mDetail.getTime()));
            Spannable span = SmileUtils.getSmiledText(this, mDetail.getTitle());
            title.setText(span, TextView.BufferType.SPANNABLE);
            Spannable span1 = SmileUtils.getSmiledText(this, mDetail.getContent());
            content.setText(span1, TextView.BufferType.SPANNABLE);
            // With zero replies the whole comment-count area is hidden rather than showing 0.
            if (mDetail.getReplyCount() == 0) {
                feed_comments.setVisibility(View.GONE);
            } else {
                feed_comments.setVisibility(View.VISIBLE);
                tvReplyCount.setText(String.valueOf(mDetail.getReplyCount()));
            }

            // Column width depends on the image count. One image gets 240dp, two get 80dp, and
            // three or more keep 64dp. With zero the grid is hidden, but it is still given an
            // empty adapter.
            int column = DisplayUtils.Dp2Px(this, 64);
            int publishLength = mDetail.getmImgs().size();
            if (publishLength == 0) {
                gvImages.setVisibility(View.GONE);
            }
            if (publishLength == 1) {
                column = DisplayUtils.Dp2Px(this, 240);
            }
            if (publishLength == 2) {
                column = DisplayUtils.Dp2Px(this, 80);
            }
            gvImages.setColumnWidth(column);
            ImagesGridAdapter imgAdapter = new ImagesGridAdapter(this, mDetail);
            gvImages.setAdapter(imgAdapter);

            if (mDetail.getmAudios().size() == 0) {
                gvAudios.setVisibility(View.GONE);
            }
            AudioAdapter audioAdapter = new AudioAdapter(this,
                    mDetail.getmAudios());
            gvAudios.setAdapter(audioAdapter);


            // With no comments, one blank placeholder comment is listed and the state "no" is
            // passed. The adapter then inflates that row invisible, so the list holds one hidden
            // row instead of none.
            if (mDetail.getComments().size() == 0) {
                ArrayList<PolicyNotice.PolicyNoticeComment> arrayList = new ArrayList<>();
                PolicyNotice.PolicyNoticeComment comment = new PolicyNotice.PolicyNoticeComment();
                comment.setSenderName("");
                comment.setSenderId("");
                comment.setReplyContent("");
                comment.setTime(new Date());
                arrayList.add(comment);
                commentsListAdapter = new CommentsListAdapter(this, arrayList, "no");
            } else {
                // Here the adapter wraps mDetail's own list, the same list GetPolicyCommentTask
                // appends to before calling notifyDataSetChanged.
                commentsListAdapter = new CommentsListAdapter(this, mDetail.getComments(), null);
            }
            commentList.setAdapter(commentsListAdapter);
        }
    }

    /**
     * Each of the four show methods makes exactly one overlay layout visible and hides the other
     * three.
     */
    private void showContent() {
        this.rlContent.setVisibility(View.VISIBLE);
        this.rlError.setVisibility(View.GONE);
        this.rlLoading.setVisibility(View.GONE);
        this.rlDeleted.setVisibility(View.GONE);
    }

    private void showError() {

        this.rlContent.setVisibility(View.GONE);
        this.rlLoading.setVisibility(View.GONE);
        this.rlError.setVisibility(View.VISIBLE);
        this.rlDeleted.setVisibility(View.GONE);

    }

    private void showLoading() {
        this.rlContent.setVisibility(View.GONE);
        this.rlDeleted.setVisibility(View.GONE);
        this.rlError.setVisibility(View.GONE);
        this.rlLoading.setVisibility(View.VISIBLE);

    }

    private void showDeleted() {
        this.rlContent.setVisibility(View.GONE);
        this.rlError.setVisibility(View.GONE);
        this.rlLoading.setVisibility(View.GONE);
        this.rlDeleted.setVisibility(View.VISIBLE);
    }

    private void startImagePagerActivity(int position,
                                         ArrayList<ImageInfo> arrayList) {

        // The images and the start index travel as intent extras under these two keys.
        Intent intent = new Intent(this, ShowImage3.class);
        intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", arrayList);
        intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
        startActivity(intent);
    }

    /**
     * Also reached from the back key with a null view. cancel makes AsyncTask call onCancelled
     * instead of onPostExecute, so a result arriving after finish is not applied to the views.
     */
    public void back(View view) {
        if (null != mGetPolicyCommentTask) {
            mGetPolicyCommentTask.cancel(true);
        }
        if (null != getPolicyNoticeTask) {
            getPolicyNoticeTask.cancel(true);
        }
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // noticeId must be read before refresh runs. initHeardView must run before initView,
        // because initView adds headerView to the list.
        setContentView(R.layout.activity_watch_dog_policy_notice_detail);
        noticeId = getIntent().getStringExtra("noticeId");
        initHeardView();
        initView();
        refresh(true);
    }

    /**
     * Fetches the notice whose id is its single parameter. The Context argument is not kept.
     */
    public class GetPolicyNoticeTask extends AsyncTask<String, Object, Result> {

        public boolean showLoading;

        public GetPolicyNoticeTask(Context context, boolean showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        public Result doInBackground(String... params) {

            String noticeId = params[0];
            Result result = null;
            // Any exception leaves the result null, which onPostExecute sends to the error
            // overlay.
            try {
                result = ApiClient.getWatchDogNotice(getApp(), noticeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            // Success needs a non-null entity and code "14000". The entity is cast to JSONObject,
            // so any other type throws inside the try and shows the error overlay.
            if (result != null && result.entity != null && result.getCode().equals("14000")) {
                ArrayList<PolicyNotice> noticeList = new ArrayList<>();
                try {
                    JSONObject entity = (JSONObject) result.entity;
                    PolicyNotice notice = PolicyNotice.parse(entity);
                    mDetail = notice;

                    setView();
                    showContent();
                    // Must follow setView, which replaces commentsListAdapter. Calling it earlier
                    // would set keywords on the previous adapter, or on a null one at first load.
                    commentsListAdapter.setKeywords(mDetail.getKeywords());
                } catch (Exception e) {
                    showError();
                    e.printStackTrace();
                }

                // Ends the pull indicator on success and also after a parse failure.
                commentList.onRefreshComplete();
            } else if ((result != null && result.entity != null && result.getCode().equals("20005"))) {
                Toast.makeText(WatchDogPolicyNoticeDetailActivity.this, "此公告已删除", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                showError();
            }

        }

        @Override
        public void onPreExecute() {

            if (showLoading) {
                showLoading();
            }
            // The page is reset on every reload, so the next bottom load after a refresh asks for
            // page 2 again.
            resetPage();
        }
    }

    /**
     * Binds comments to rows. A non-null mState marks the placeholder list. keywords is empty
     * until setKeywords supplies the censor list.
     */
    public class CommentsListAdapter extends BaseAdapter {

        public Context mContext;
        public ArrayList<PolicyNotice.PolicyNoticeComment> comments;
        public List<String> keywords = new ArrayList<>();
        public String mState;

        public CommentsListAdapter(Context context, ArrayList<PolicyNotice.PolicyNoticeComment> comments, String state) {
            mContext = context;
            this.comments = comments;
            mState = state;
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the comment; rows read the comment straight from
            // comments.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.notice_comment, null);
                TextView time = (TextView) convertView.findViewById(R.id.tvGrow_comment_time);
                TextView sender = (TextView) convertView.findViewById(R.id.tvReply_sender);
                TextView replyTarget = (TextView) convertView.findViewById(R.id.tvReplyTarget);
                TextView content = (TextView) convertView.findViewById(R.id.tvGrow_comment_content);
                TextView address = (TextView) convertView.findViewById(R.id.tv_adress);
                ImageView replyPhoto = (ImageView) convertView.findViewById(R.id.reply_photo);
                holder = new Holder();
                holder.content = content;
                holder.time = time;
                holder.address = address;
                holder.sender = sender;
                holder.replyTarget = replyTarget;
                holder.replyPhoto = replyPhoto;
                // Visibility is set only when a row view is first inflated. A recycled row keeps
                // whatever visibility it was created with.
                if (mState != null) {
                    convertView.setVisibility(View.INVISIBLE);
                } else {
                    convertView.setVisibility(View.VISIBLE);
                }
                // The same holder is tagged on the row and on two of its text views, so it can be
                // fetched from any of them.
                sender.setTag(holder);
                replyTarget.setTag(holder);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            PolicyNotice.PolicyNoticeComment comment = comments.get(position);
            holder.comment = comment;
            holder.sender.setText(comment.getSenderName());
            holder.time.setText(StringUtils.friendly_time3(comment.getTime()));
            // The reply text is censored with the current keywords first, then SmileUtils turns it
            // into a spannable for the text view.
            Spannable span = SmileUtils.getSmiledText(mContext, WordCensorUtil.wordCensor(keywords, comment.getReplyContent()));
            holder.content.setText(span, TextView.BufferType.SPANNABLE);
            // INVISIBLE rather than GONE keeps the space of the reply target and address views, so
            // rows line up whether or not there is a target.
            if (holder.comment.ignoreTarget()) {
                holder.replyTarget.setVisibility(View.INVISIBLE);
                holder.address.setVisibility(View.INVISIBLE);
            } else {
                holder.replyTarget.setVisibility(View.VISIBLE);
                holder.replyTarget.setText(comment.getReplyerName());
                holder.address.setVisibility(View.VISIBLE);
            }
            ImageLoader.getInstance().displayImage(comment.getSenderPortrait(), holder.replyPhoto, MibabyApplication.defaultUserOptions);
            return convertView;
        }

        public void setKeywords(List<String> keywords) {
            this.keywords = keywords;
        }

        public class Holder {
            public TextView time;
            public TextView content;
            public TextView address;
            public PolicyNotice.PolicyNoticeComment comment;
            public TextView sender;
            public TextView replyTarget;
            public ImageView replyPhoto;
        }
    }

    /**
     * Uses a larger single-cell layout when the notice has exactly one image, and the normal cell
     * layout otherwise.
     */
    public class ImagesGridAdapter extends BaseAdapter {

        public Context mContext;
        public ArrayList<ImageInfo> mImages;

        public class Holder {
            public ImageView icon;
        }

        /**
         * These two type ids match getViewTypeCount returning 2, so the grid recycles views only
         * between cells of the same type.
         */
        public final int ITEM_TYPE_ONE_ITEM = 0;
        public final int ITEM_TYPE_ITEM = 1;
        public PolicyNotice mDetail;

        public ImagesGridAdapter(Context context, PolicyNotice detail) {
            mContext = context;
            mImages = detail.getmImgs();
            mDetail = detail;
        }

        public void setImages(ArrayList<ImageInfo> images) {
            this.mImages = images;
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public PolicyNotice getDetail() {
            return mDetail;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends on the total image count, not the position, so every cell in one
            // grid shares one type.
            if (mImages.size() == 1) {
                return ITEM_TYPE_ONE_ITEM;
            }
            return ITEM_TYPE_ITEM;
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

            Holder holder;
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

            ImageInfo info = mImages.get(position);
            String url = info.getUrl();
            ImageLoader.getInstance().displayImage(url, holder.icon, MibabyApplication.defaultOptions);
            return convertView;
        }

        /**
         * Replaces the notice and its image list together, so getCount and getDetail stay in step.
         */
        public void setDetail(PolicyNotice detail) {
            this.mDetail = detail;
            this.mImages = mDetail.getmImgs();
        }
    }

    /**
     * The back key goes through back(null), so pending tasks are cancelled; returning true
     * consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        super.onStop();
        // AudioAdapter.onPause is a static call made each time this screen stops.
        AudioAdapter.onPause();
    }


    /**
     * Takes no parameters. It reads noticeId and mPage from the activity at run time, so it
     * requests whatever page is current when it starts.
     */
    public class GetPolicyCommentTask extends AsyncTask<String, Object, Result> {

        private GetPolicyCommentTask() {
        }

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                result = ApiClient.getPolicyReply(getApp(), noticeId, mPage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            // Only a JSONArray entity counts as a page. A null result or any other entity ends
            // paging, the same as an empty page.
            if (result != null && result.entity instanceof JSONArray) {
                JSONArray array = (JSONArray) result.entity;
                if (array != null) {
                    try {
                        if (array.length() > 0) {
                            // The page number moves forward before parsing. For example, page 2
                            // returning 10 comments makes mPage 3 for the next load.
                            mPage++;
                            ArrayList<PolicyNotice.PolicyNoticeComment> comments = PolicyNotice.PolicyNoticeComment.parse(array);
                            mDetail.getComments().addAll(comments);
                            commentsListAdapter.notifyDataSetChanged();
                            canLoadMore = true;
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            // The footer is hidden again until the next stop at the bottom shows
                            // it with the loading view.
                            pullUpfooterView.setVisibility(View.GONE);
                        } else {
                            // An empty page ends paging and shows the finished footer. It stays
                            // until a refresh sets canLoadMore back to true.
                            canLoadMore = false;
                            finish_load.setVisibility(View.VISIBLE);
                            upLoading.setVisibility(View.GONE);
                            pullUpfooterView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                canLoadMore = false;
                finish_load.setVisibility(View.VISIBLE);
                upLoading.setVisibility(View.GONE);
                pullUpfooterView.setVisibility(View.VISIBLE);
            }
            // Stops any pull indicator, whichever branch ran.
            commentList.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
}
