/*
 * Shows one school notice with its sender, title, text, images, audio clips and a paged list of
 * comments. On create it reads the notice id and a "from" switch from the intent, builds a list
 * with the notice header above it and a load-more footer below, and starts one of two loader
 * tasks. Either loader, on success, swaps the loading panel for the content and fills the header
 * and the comment adapter through setView. Reaching the list bottom fetches further comment pages
 * with GetCommentTask, which appends them to the notice's own comment list. Pulling down or
 * tapping reload resets paging and fetches the notice again. The loaders, the comment task and the
 * listeners all share mDetail, mPage, canLoadMore and commentsListAdapter.
 */
package com.elneto.mibaby.consensus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.classcircle.notice.bean.ClassNotice;
import com.elneto.mibaby.common.activity.ShowImage3;
import com.elneto.mibaby.common.adapter.AudioAdapter;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.utils.WordCensorUtil;
import com.elneto.mibaby.views.TextPage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolNoticeDetail extends BabyActivity {
    public String noticeId;
    public ChildInfo child;
    /**
     * Reply target built when a comment's sender name is tapped: it points at that comment's
     * sender and carries the current notice.
     */
    public ClassNotice.NoticeComment mComment;
    /**
     * Notice shown on screen; each successful load replaces it, and setView returns early while it
     * is null.
     */
    public ClassNotice mDetail;
    public Intent dataForResult;
    public boolean isDelete, isTeacher;
    /**
     * Chooses the loader in refresh: 0 runs GetNoticeTask, 1 runs GetWatchDogNoticeTask, and any
     * other value starts no load.
     */
    public int from;
    public RelativeLayout feed_comments;
    public PullToRefreshListView commentList;
    public View headerView;
    /**
     * Load-more footer and its two states: finish_load is the end-of-list view and upLoading the
     * in-progress view, and only one of them is visible at a time.
     */
    public View pullUpfooterView, finish_load, upLoading;
    public ListView listView;
    public RelativeLayout noticedetail_pop, rlContent, rlError, rlLoading;
    public View input;
    public EditText medInput;
    public ImageView ivSenderImg;
    public InputMethodManager manager;
    public CheckBox remindBox;
    public RelativeLayout remindCheckBoxView;
    public List<String> reslistA;
    public List<String> reslist;
    public Button readBtn;
    public CommentsListAdapter commentsListAdapter;
    public GetNoticeTask mGetNoticeTask;
    public GetCommentTask mGetCommentTask;
    /**
     * Gate for the bottom-of-list loader; refresh sets it to true, and GetCommentTask clears it on
     * an empty or unusable reply.
     */
    public boolean canLoadMore = false;
    public String name;
    /**
     * Words read from the "keyword" array of the watchdog reply and passed to the comment adapter
     * for censoring comment text.
     */
    public List<String> keywords = new ArrayList<>();
    /**
     * Next comment page to request. The comments parsed with the notice fill the list first, so
     * further pages start at 2; each non-empty page adds one.
     */
    public int mPage = 2;
    public GetWatchDogNoticeTask mGetWatchDogNoticeTask;
    public GridView gvImages;
    public GridView gvAudios;
    public View readNumView;
    public TextPage tvTitle;
    public TextView tvSenderName;
    public TextPage tvContent;
    public TextView tvTime;
    public TextView tvReplyCount;
    public TextView isRead, unRead;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_notice_detail);
        // initView must run before refresh, because the loader callbacks write into the views it
        // looks up.
        noticeId = getIntent().getStringExtra("noticeId");
        name = getIntent().getStringExtra("name");
        from = getIntent().getIntExtra("from", 0);
        initView();
        dataForResult = new Intent();
        refresh(true);
    }

    private void initView() {
        rlContent = (RelativeLayout) findViewById(R.id.rlContent);
        rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
        rlError = (RelativeLayout) findViewById(R.id.rlError);
        // Reload shows the full loading panel again, unlike pull-to-refresh, which keeps its own
        // indicator.
        rlError.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                refresh(true);
            }
        });

        initHeaderView();
        commentList = (PullToRefreshListView) findViewById(R.id.lvNotice_comments);

        // Only the pull-down gesture is enabled; loading more at the bottom is done by the scroll
        // listener instead.
        commentList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView = commentList.getRefreshableView();
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        pullUpfooterView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
        // Footer is added as not selectable and starts hidden, so it shows only while loading more
        // or after the last page.
        listView.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // The list count includes the header and footer rows, so the last visible
                        // position reaches count - 1 only when the footer row is on screen.
                        if (canLoadMore) {
                            pullUpfooterView.setVisibility(View.VISIBLE);
                            finish_load.setVisibility(View.GONE);
                            upLoading.setVisibility(View.VISIBLE);
                            // An AsyncTask instance can run only once, so a new task is made each
                            // time; a task that is still RUNNING is left alone, which keeps two
                            // requests for the same page from overlapping.
                            if (mGetCommentTask == null) {
                                mGetCommentTask = new GetCommentTask();
                                mGetCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else if (mGetCommentTask.getStatus() != AsyncTask.Status.RUNNING) {
                                mGetCommentTask = new GetCommentTask();
                                mGetCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The notice header becomes the first list row, so it scrolls together with the comments.
        commentList.getRefreshableView().addHeaderView(headerView);
        commentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Passes false so the full-screen loading panel stays hidden and only the pull
                // indicator shows.
                refresh(false);
            }
        });
    }


    /**
     * Inflates the notice header and keeps references to its views, which setView fills once a
     * notice has loaded.
     */
    private void initHeaderView() {
        headerView = View.inflate(this, R.layout.notice_details_headview, null);
        readBtn = (Button) headerView.findViewById(R.id.btn_read);
        gvImages = (GridView) headerView.findViewById(R.id.gvImages);
        gvAudios = (GridView) headerView.findViewById(R.id.gvRadios);

        feed_comments = (RelativeLayout) headerView.findViewById(R.id.feed_comments1);
        tvReplyCount = (TextView) headerView.findViewById(R.id.tvReplyCount);
        readNumView = headerView.findViewById(R.id.readNumView);
        ivSenderImg = (ImageView) headerView.findViewById(R.id.people_photo);
        tvSenderName = (TextView) headerView.findViewById(R.id.sender);
        tvTime = (TextView) headerView.findViewById(R.id.publish_time);
        tvTitle = (TextPage) headerView.findViewById(R.id.tvTitles);
        tvContent = (TextPage) headerView.findViewById(R.id.note);
        isRead = (TextView) headerView.findViewById(R.id.read_txt);
        unRead = (TextView) headerView.findViewById(R.id.unread_txt);
        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is the image index, because the grid has no header rows; the
                // images are read from the adapter's notice, not from mDetail.
                ClassNotice detail = ((ImagesGridAdapter) ((GridView) parent).getAdapter()).getDetail();
                startImagePagerActivity(position, detail.getImgs());
            }

        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Routes the back key through back so the pending comment and notice tasks are
            // cancelled before the activity finishes.
            back(null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Opens the full-screen image viewer with the whole image list and the index to start from,
     * both passed as intent extras.
     */
    private void startImagePagerActivity(int position, ArrayList<ImageInfo> images) {
        Intent intent = new Intent(this, ShowImage3.class);
        intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", images);
        intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
        startActivity(intent);
    }

    /**
     * Binds comments to list rows, running each text through keyword censoring and smiley
     * conversion. The state argument flags the one-row placeholder list.
     */
    public class CommentsListAdapter extends BaseAdapter {
        public ArrayList<ClassNotice.NoticeComment> comments;
        public Context mContext;
        public String mState;
        public List<String> keywords = new ArrayList<>();

        public void setKeywords(List<String> keywords) {
            // Replaces the list reference instead of copying it; the watchdog loader calls this
            // after setView has created the adapter.
            this.keywords = keywords;
        }

        public CommentsListAdapter(Context context, ArrayList<ClassNotice.NoticeComment> comments, String state) {
            mContext = context;
            this.comments = comments;
            mState = state;
        }

        public int getCount() {
            return comments.size();
        }

        public Object getItem(int position) {
            // Returns the position itself rather than the comment; rows read their comment from
            // the list in getView.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row and its holder only when no recycled view is given; the recycled branch
         * reuses the holder stored in the view's tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.notice_comment, null);
                TextView time = (TextView) convertView.findViewById(R.id.tvGrow_comment_time);
                TextView senderName = (TextView) convertView.findViewById(R.id.tvReply_sender);
                TextView targetName = (TextView) convertView.findViewById(R.id.tvReplyTarget);
                TextView content = (TextView) convertView.findViewById(R.id.tvGrow_comment_content);
                TextView address = (TextView) convertView.findViewById(R.id.tv_adress);

                ImageView portrait = (ImageView) convertView.findViewById(R.id.reply_photo);
                holder = new Holder();
                holder.content = content;

                holder.time = time;
                holder.address = address;
                holder.senderName = senderName;
                holder.targetName = targetName;
                holder.portrait = portrait;
                // a non-null state marks the placeholder row shown when there are no comments
                if (mState != null) {
                    convertView.setVisibility(View.INVISIBLE);
                } else {
                    convertView.setVisibility(View.VISIBLE);
                }
                // The click listener is bound once per inflated row, so it reads the comment from
                // the holder, which getView updates on every bind, rather than capturing one
                // comment.
                holder.senderName.setTag(holder);
                holder.senderName.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Holder holder = (Holder) v.getTag();
                        ClassNotice.NoticeComment comment = holder.comment;
                        SchoolNoticeDetail mContext = ((SchoolNoticeDetail) CommentsListAdapter.this.mContext);
                        // Each tap replaces mComment, so only the latest tapped sender is kept as
                        // the reply target.
                        mComment = new ClassNotice.NoticeComment();
                        mComment.setTarget(comment.getSender());
                        mComment.setTargetName(comment.getSenderName());
                        mComment.setNotice(mDetail);
                    }
                });
                targetName.setTag(holder);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            ClassNotice.NoticeComment comment = comments.get(position);
            // Storing the bound comment here keeps the sender-name click pointed at the row's
            // current comment after the view is recycled.
            holder.comment = comment;
            holder.senderName.setText(comment.getSenderName());
            holder.time.setText(StringUtils.friendly_time3(comment.getTime()));
            String content = comment.getContent();
            // Censoring runs first, on the raw text, and the smiley spans are built from its
            // result; with an empty keyword list the text is passed to the censor unchanged in
            // content.
            Spannable span = SmileUtils.getSmiledText2(mContext, WordCensorUtil.wordCensor(keywords, content));
            holder.content.setText(span, TextView.BufferType.SPANNABLE);

            // INVISIBLE rather than GONE keeps the row layout the same size whether or not a reply
            // target is shown.
            if (holder.comment.ignoreTarget()) {
                holder.targetName.setVisibility(View.INVISIBLE);
                holder.address.setVisibility(View.INVISIBLE);
            } else {
                holder.targetName.setVisibility(View.VISIBLE);
                holder.targetName.setText(comment.getTargetName());
                holder.address.setVisibility(View.VISIBLE);
            }

            // Portrait loads asynchronously through the shared image loader with the app's default
            // user-image options.
            ImageLoader.getInstance().displayImage(comment.getSenderPortrait(), holder.portrait, MibabyApplication.defaultUserOptions);
            return convertView;
        }

        public class Holder {
            public ClassNotice.NoticeComment comment;
            public TextView content;
            public TextView time;
            public TextView senderName;
            public TextView targetName;
            public ImageView portrait;
            public TextView address;
        }
    }

    private void resetPage() {
        // Page 1 of comments comes with the notice itself, so paging restarts at 2.
        mPage = 2;
    }

    /**
     * Both loaders re-enable paging by setting canLoadMore before the request starts.
     */
    public void refresh(boolean showLoading) {
        canLoadMore = true;
        resetPage();
        // Both loaders receive the same notice id; their replies are handled differently after the
        // fetch.
        if (from == 0) {
            mGetNoticeTask = new GetNoticeTask(this, showLoading);
            mGetNoticeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noticeId);
        } else if (from == 1) {
            mGetWatchDogNoticeTask = new GetWatchDogNoticeTask(this, showLoading);
            mGetWatchDogNoticeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, noticeId);
        }
    }

    @Override
    public void onStop() {

        super.onStop();
        // Calls the static AudioAdapter hook whenever the screen stops.
        AudioAdapter.onPause();
    }

    public void back(View view) {
        if (mGetCommentTask != null) {
            // Cancelling with interruption lets a running request stop before its callback writes
            // into a finished activity.
            mGetCommentTask.cancel(true);
        }
        if (mGetNoticeTask != null) {
            mGetNoticeTask.cancel(true);
        }
        finish();
    }

    /**
     * Fills the header and comment list from mDetail; the loaders call it after showContent, and
     * it rebuilds the comment adapter every time.
     */
    private void setView() {
        if (mDetail == null) {
            return;
        }
        // Reply type 2 is the only case that shows the read and unread counts.
        if (mDetail.getReplyType() == 2) {
            readNumView.setVisibility(View.VISIBLE);
            // Concatenating with an empty string turns the count into text; passing the int
            // directly to setText would be read as a string resource id.
            isRead.setText("" + mDetail.getNumRead());
            unRead.setText("" + mDetail.getNumUnread());
        } else {
            readNumView.setVisibility(View.GONE);
        }

        if (mDetail.getComments().size() != 0) {
            commentsListAdapter = new CommentsListAdapter(this, mDetail.getComments(), null);
        } else {
            // With no comments, one blank comment stands in; blank names, an empty id and the
            // current time give getView valid values to bind.
            ArrayList<ClassNotice.NoticeComment> array = new ArrayList<ClassNotice.NoticeComment>();
            ClassNotice.NoticeComment comment = new ClassNotice.NoticeComment();
            comment.setSenderName("");
            comment.setSender("");
            comment.setId("");
            comment.setContent("");
            comment.setTime(new Date());
            array.add(comment);
            // The "no" state makes the adapter hide this row, so the list shows only the header.
            commentsListAdapter = new CommentsListAdapter(this, array, "no");
        }

        commentList.setAdapter(commentsListAdapter);
        if (mDetail.getReplyCount() == 0) {
            commentList.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the reply-count bar's space while hiding it when there are no
            // replies.
            feed_comments.setVisibility(View.INVISIBLE);
        } else {
            commentList.setVisibility(View.VISIBLE);
            feed_comments.setVisibility(View.VISIBLE);
            // String.valueOf is needed for the same reason as above: an int passed to setText
            // would be taken as a resource id.
            tvReplyCount.setText(String.valueOf(mDetail.getReplyCount()));
        }

        String url = mDetail.getPortrait().getUrl();
        ImageLoader.getInstance().displayImage(url, ivSenderImg, MibabyApplication.defaultUserOptions);
        tvSenderName.setText(mDetail.getSenderName());
        tvTime.setText(StringUtils.classNoticeTime(mDetail.getTime()));
        Spannable span2 = SmileUtils.getSmiledText2(this, mDetail.getContent());
        tvContent.setText(span2, TextView.BufferType.SPANNABLE);
        Spannable title = SmileUtils.getSmiledText2(this, mDetail.getTitle());
        tvTitle.setText(title, TextView.BufferType.SPANNABLE);

        // Column width depends on the image count: 1 image gives 240, 2 give 80, 0 hides the grid,
        // and 3 or more keep 64, each passed through DisplayUtils.Dp2Px.
        int width = DisplayUtils.Dp2Px(this, 64);
        int size = mDetail.getImgs().size();
        if (size == 0) {
            gvImages.setVisibility(View.GONE);
        }

        if (size == 1) {
            width = DisplayUtils.Dp2Px(this, 240);
        }

        if (size == 2) {
            width = DisplayUtils.Dp2Px(this, 80);
        }

        gvImages.setColumnWidth(width);
        ImagesGridAdapter imagesGridAdapter = new ImagesGridAdapter(this, mDetail);
        gvImages.setAdapter(imagesGridAdapter);

        if (mDetail.getAudios().size() == 0) {
            gvAudios.setVisibility(View.GONE);
        }
        // The audio adapter is set even when the list is empty; the grid is then GONE, so nothing
        // shows.
        AudioAdapter audioAdapter = new AudioAdapter(this, mDetail.getAudios());
        gvAudios.setAdapter(audioAdapter);

    }

    /**
     * Grid adapter for the notice images. It uses a larger single-image layout when there is
     * exactly one image and a regular cell otherwise.
     */
    public class ImagesGridAdapter extends BaseAdapter {

        public Context mContext;
        public ArrayList<ImageInfo> mImages;

        public final int ITEM_TYPE_ONE_ITEM = 0;
        public final int ITEM_TYPE_ITEM = 1;

        public ClassNotice mDetail;

        public ImagesGridAdapter(Context context, ClassNotice detail) {
            mContext = context;
            mImages = detail.getImgs();
            mDetail = detail;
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

            // Every item has id 0; nothing shown here reads item ids.
            return 0;
        }

        public ClassNotice getDetail() {
            return mDetail;
        }

        @Override
        public int getViewTypeCount() {

            // Two view types keep the single-image and regular layouts in separate recycle pools,
            // so one layout is never reused for the other.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends on the total count, not on the position, so all cells share one
            // layout: one image gives type 0, and two or more give type 1 for every cell.
            if (mImages.size() == 1) {
                return ITEM_TYPE_ONE_ITEM;
            } else {
                return ITEM_TYPE_ITEM;
            }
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

            String thumbUrl = mImages.get(position).getThumbUrl();

            if (thumbUrl != null) {

                // Holder caches the last loaded URL, so rebinding the same image into a recycled
                // cell skips a new load; a null URL leaves the cell's previous image in place.
                if (!thumbUrl.equals(holder.thumbUrl)) {
                    ImageLoader.getInstance().displayImage(thumbUrl, holder.icon, MibabyApplication.defaultOptions);
                    holder.thumbUrl = thumbUrl;
                }

            }

            return convertView;
        }

        public class Holder {
            public ImageView icon;
            public String thumbUrl;

        }

        public void setDetail(ClassNotice detail) {
            // Images are reread from the new notice so the count and the cells match it.
            mDetail = detail;
            mImages = mDetail.getImgs();

        }

        public void setImages(ArrayList<ImageInfo> images) {
            mImages = images;
        }

    }

    public class GetCommentTask extends AsyncTask<String, Object, Result> {

        private GetCommentTask() {
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                // The notice id and page come from the activity fields, not from params, so the
                // request always uses the current mPage.
                return ApiClient.schoolNoticeGetReply(getApp(), noticeId, mPage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {

            Object entity;
            if (result != null && (entity = result.entity) instanceof JSONArray) {

                JSONArray array = (JSONArray) entity;
                if (array != null) {
                    try {
                        // A non-empty page advances mPage and is appended. For example, page 2
                        // with 10 comments makes mPage 3; a later empty array ends paging and
                        // shows the finish footer.
                        if (array.length() > 0) {
                            mPage++;
                            ArrayList<ClassNotice.NoticeComment> append = ClassNotice.NoticeComment.parse(array);
                            // Appends to the notice's own comment list, which is the list the
                            // adapter holds whenever the notice arrived with comments.
                            mDetail.getComments().addAll(append);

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

            } else {
                // A null result, failed request or non-array entity is treated like the end of the
                // list, so scrolling stops asking for more until the next refresh.
                canLoadMore = false;
                finish_load.setVisibility(View.VISIBLE);
                upLoading.setVisibility(View.GONE);
                pullUpfooterView.setVisibility(View.VISIBLE);
            }

            // Ends any pull-down indicator that is still showing.
            commentList.onRefreshComplete();
            super.onPostExecute(result);

        }

    }

    /**
     * Loader used when from is 0. It fetches the notice detail and shows it, without reading
     * censor keywords.
     */
    public class GetNoticeTask extends AsyncTask<String, Object, Result> {

        /**
         * True only for the first load and reload button; pull-to-refresh passes false.
         */
        public boolean showLoading;

        public GetNoticeTask(Context context, boolean loading) {

            this.showLoading = loading;
        }

        @Override
        public void onPreExecute() {
            if (showLoading) {
                showLoading();
            }

        }

        @Override
        public Result doInBackground(String... params) {
            String noticeId = params[0];
            try {
                return ApiClient.getWatchDogSchoolNoticeDetail(getApp(), noticeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            // A null result or entity means the request failed, and leads to the error panel. A
            // reply with any code other than 14000 or 20005 leaves the views as they are.
            if (result != null && result.entity != null) {
                if (result.getCode().equals("14000")) {
                    try {
                        // The reply holds the notice as one object, as the watchdog loader reads it.
                        if (result.entity instanceof JSONObject) {
                            mDetail = ClassNotice.parse((JSONObject) result.entity);
                            // The notice is marked read locally as soon as it is shown.
                            mDetail.setRead(true);
                        }
                        showContent();
                        // If the entity was not an object, mDetail keeps its previous value, and
                        // setView returns early when that value is null.
                        setView();
                    } catch (Exception e) {
                        showError();
                        e.printStackTrace();
                    }

                    commentList.onRefreshComplete();
                } else if (result.getCode().equals("20005")) {
                    Toast.makeText(SchoolNoticeDetail.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    // Code 20005 shows the server's message and closes the screen.
                    finish();
                }
            } else {
                Toast.makeText(SchoolNoticeDetail.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                showError();
            }

        }

    }

    /**
     * Loader used when from is 1. It also reads the "keyword" array from the reply and hands it to
     * the comment adapter for censoring.
     */
    public class GetWatchDogNoticeTask extends AsyncTask<String, Object, Result> {

        public boolean showLoading;

        public GetWatchDogNoticeTask(Context context, boolean loading) {

            this.showLoading = loading;
        }

        @Override
        public void onPreExecute() {
            if (showLoading) {
                showLoading();
            }

        }

        @Override
        public Result doInBackground(String... params) {
            String noticeId = params[0];
            try {
                return ApiClient.getWatchDogSchoolNoticeDetail(getApp(), noticeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity != null && result.getCode().equals("14000")) {
                ArrayList<ClassNotice> list = new ArrayList<ClassNotice>();
                try {
                    // The entity is cast directly, so a non-object reply throws, is caught below
                    // and shows the error panel.
                    JSONObject array = (JSONObject) result.entity;
                    mDetail = ClassNotice.parse(array);
                    mDetail.setRead(true);
                    if (array.has("keyword")) {
                        JSONArray keyWords = array.getJSONArray("keyword");
                        for (int i = 0; i < keyWords.length(); i++) {
                            // Keywords are appended to the existing list, which is not cleared
                            // between loads.
                            keywords.add(keyWords.get(i).toString());
                        }
                    }
                    showContent();
                    setView();
                    // Must follow setView, which creates commentsListAdapter; called before the
                    // first setView, it would act on a null adapter.
                    commentsListAdapter.setKeywords(keywords);
                } catch (Exception e) {
                    showError();
                    e.printStackTrace();
                }

                commentList.onRefreshComplete();
            } else if (result != null && result.entity != null && result.getCode().equals("20005")) {
                // Uses a fixed message stating that the notice is deleted, then closes the screen.
                Toast.makeText(SchoolNoticeDetail.this, "此公告已删除", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Any other outcome, including a reply with an unknown code, is shown as a network
                // error.
                Toast.makeText(SchoolNoticeDetail.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                showError();
            }

        }

    }


    /**
     * The three panel methods each make exactly one of content, error and loading visible and hide
     * the other two.
     */
    private void showContent() {

        rlContent.setVisibility(View.VISIBLE);
        rlError.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);

    }

    private void showError() {
        rlContent.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
        rlError.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        rlContent.setVisibility(View.GONE);
        rlError.setVisibility(View.GONE);
        rlLoading.setVisibility(View.VISIBLE);
    }

}
