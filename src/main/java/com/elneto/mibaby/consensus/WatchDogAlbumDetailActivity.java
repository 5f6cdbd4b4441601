/*
 * Shows one album's detail screen for the id passed in the "consensus_id" intent extra.
 * GetAlbumTask loads the album and, on success, calls refresh(false) to start GetAlbumCommentTask
 * for comment page 1, then fills the header views, the video player and the two-column image grid.
 * Comments appear in a list inside the grid's footer, backed by the shared comments list.
 * Scrolling to the bottom runs GetMoreAlbumCommentTask, which fetches the page held in page;
 * canLoadMore and page tie the three tasks together. showLoading, showContent and showError switch
 * between the loading, content and error panels.
 */
package com.elneto.mibaby.consensus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.album.bean.ClassAlbum;
import com.elneto.mibaby.common.activity.ShowImage3;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.views.ListViewEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类介绍：相册详情
 */
@SuppressLint("NewApi")
public class WatchDogAlbumDetailActivity extends BabyActivity {

    /**
     * Set by GetAlbumTask on a successful load; the image click listener reads its id when opening
     * the pager.
     */
    public ClassAlbum album;

    public WatchDogAlbumCommentAdapter adapter;

    /**
     * Chooses between attaching the grid adapter (false) and only notifying it (true) after a
     * detail load.
     */
    public boolean needRefresh = false;
    public ImageView ivTeacherFlower;
    public ListViewEx commentList;
    public LinearLayout rlContent;
    public RelativeLayout rlError, rlLoading;
    /**
     * Holds the album images; the grid is filled from it, and the same list is passed to the image
     * pager when an item is tapped.
     */
    public ArrayList<ImageInfo> imageUrls;
    /**
     * The list handed to WatchDogAlbumCommentAdapter in initFooterView; the tasks change it in
     * place and never reassign it.
     */
    public List<ClassAlbum.AlbumComment> comments = new ArrayList<>();
    public RecyclerView mRecyclerView;
    public RecyclerAdapter mRecyclerAdapter;
    public StaggeredGridLayoutManager mLayoutManager;

    public String albumId;
    /**
     * Next comment page for GetMoreAlbumCommentTask; it starts at 2 because page 1 always comes
     * from GetAlbumCommentTask, and refresh resets it.
     */
    public int page = 2;
    public TextView readNum, tvCommentNum, fromName, time, note, title, tvTeacherFlowerNums;
    public ImageView sender_img;
    public View line, footerView;
    public boolean canLoadMore = false;
    public GetAlbumTask getAlbumTask;
    public JZVideoPlayerStandard albumVideoView;
    public GetAlbumCommentTask getAlbumCommentTask;
    public GetMoreAlbumCommentTask getMoreAlbumCommentTask;

    public void back(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_watch_dog_album_detail);
        // Every task sends this id to the server, so a missing extra leaves it null for all
        // requests.
        this.albumId = getIntent().getStringExtra("consensus_id");

        rlContent = (LinearLayout) findViewById(R.id.rlContent);
        rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
        rlError = (RelativeLayout) findViewById(R.id.rlError);
        View view = rlError.findViewById(R.id.btn_reload);
        // The error panel's reload button repeats the initial load and shows the loading panel
        // again.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is created each time because an AsyncTask instance can only be
                // executed once.
                getAlbumTask = new GetAlbumTask(true);
                getAlbumTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        });

        imageUrls = new ArrayList<>();

        // Header with sender, title, note, counters and video player; it is attached to the grid
        // adapter below.
        View header = View.inflate(this, R.layout.album_header_view, null);
        line = header.findViewById(R.id.line);
        readNum = ((TextView) header.findViewById(R.id.albumRead));
        sender_img = (ImageView) header.findViewById(R.id.sender_img);
        fromName = ((TextView) header.findViewById(R.id.tvSenderName));
        time = ((TextView) header.findViewById(R.id.tvTime));
        note = ((TextView) header.findViewById(R.id.note));
        title = ((TextView) header.findViewById(R.id.title));
        ivTeacherFlower = ((ImageView) header.findViewById(R.id.ivFlower));
        tvTeacherFlowerNums = ((TextView) header.findViewById(R.id.tvFlowerNums));
        ivTeacherFlower.setVisibility(View.VISIBLE);
        tvTeacherFlowerNums.setVisibility(View.VISIBLE);
        albumVideoView = ((JZVideoPlayerStandard)header.findViewById(R.id.albumVideoView));

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerAdapter = new RecyclerAdapter(this);
        // Images are laid out in two vertical staggered columns.
        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerAdapter.setHeaderView(header);
        initFooterView();
        mRecyclerAdapter.setFooterView(footerView);
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // canLoadMore gates paging. It becomes true only after a page of comments has been
                // parsed, so scrolling before the first page arrives fetches nothing.
                if (canLoadMore) {
                    // Starts a new page only when no load-more task exists or the last one is no
                    // longer RUNNING, so at most one page request is in flight.
                    if (getMoreAlbumCommentTask == null) {
                        getMoreAlbumCommentTask = new GetMoreAlbumCommentTask();
                        getMoreAlbumCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    } else if (getMoreAlbumCommentTask.getStatus() != AsyncTask.Status.RUNNING) {
                        getMoreAlbumCommentTask = new GetMoreAlbumCommentTask();
                        getMoreAlbumCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                }
            }
        });

        // The first load shows the loading panel until GetAlbumTask decides between content and
        // error.
        getAlbumTask = new GetAlbumTask(true);
        getAlbumTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    public void onDestroy() {
        // Cancelling makes AsyncTask skip onPostExecute, so the detail result never touches views
        // after destroy; the comment tasks are not cancelled here.
        if (getAlbumTask != null)
            getAlbumTask.cancel(true);
        super.onDestroy();

    }

    /**
     * 加载评论列表是异步线程
     */
    public class GetAlbumCommentTask extends AsyncTask<String, Object, com.elneto.mibaby.api.Result> {

        public boolean showProgress;
        public List<ClassAlbum.AlbumComment> fetchedComments;

        public GetAlbumCommentTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        /**
         * Always asks for page 1; runs on a pool thread, and any exception becomes a null result,
         * which onPostExecute ignores.
         */
        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... params) {
            try {
                return ApiClient.getAlbumComment(getApp(), albumId, 1);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity instanceof JSONArray) {
                // Only code "20004" with a JSONArray entity updates the list; any other result
                // leaves the comments and canLoadMore as they were.
                if (result.getCode().equals("20004")) {
                    try {
                        fetchedComments = ClassAlbum.AlbumComment.parse((JSONArray) result.entity);
                        // Clearing and refilling in place keeps the adapter's list instance; a
                        // second refresh replaces page 1 rather than appending it again.
                        comments.clear();
                        comments.addAll(fetchedComments);
                        adapter.notifyDataSetChanged();
                        canLoadMore = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    result.getCode().equals("20005");
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                showLoading();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any playing video when the screen leaves the foreground, including one
        // auto-started after the detail load.
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Appends the next comment page to the shared list; run only from the scroll listener, one at
     * a time.
     */
    public class GetMoreAlbumCommentTask extends AsyncTask<String, Object, com.elneto.mibaby.api.Result> {

        public List<ClassAlbum.AlbumComment> moreComments;

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... params) {
            try {
                return ApiClient.getAlbumComment(getApp(), albumId, page);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);
            // A JSONArray result with code "20004" appends a page; a non-null result whose entity
            // is not a JSONArray ends paging; a null result (request threw) changes nothing, so a
            // later scroll retries the same page.
            if (result != null && result.entity instanceof JSONArray) {
                if (result.getCode().equals("20004")) {
                    try {
                        moreComments = ClassAlbum.AlbumComment.parse((JSONArray) result.entity);
                        comments.addAll(moreComments);
                        adapter.notifyDataSetChanged();
                        // Advances only after a successful parse, e.g. page 2 loads and page
                        // becomes 3; a parse failure keeps page at 2 for the next try.
                        page++;
                        canLoadMore = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (result != null) {
                // Stops further bottom-of-list loads until a successful comment load sets
                // canLoadMore again.
                canLoadMore = false;
            }
        }
    }

    /**
     * Builds the footer holding the comment count and comment list, and binds the adapter to the
     * shared comments list; onCreate calls it before the footer is attached.
     */
    private void initFooterView() {
        footerView = View.inflate(this, R.layout.album_footer_view, null);
        commentList = (ListViewEx) footerView.findViewById(R.id.comment_list);
        tvCommentNum = (TextView) footerView.findViewById(R.id.tvCommentNum);
        adapter = new WatchDogAlbumCommentAdapter(this, comments );
        commentList.setAdapter(adapter);
    }

    /**
     * 获取当前详情的异步数据
     */
    public class GetAlbumTask extends AsyncTask<String, Object, com.elneto.mibaby.api.Result> {
        public boolean showProgress;

        public GetAlbumTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        /**
         * Fetches the album detail; exceptions are swallowed and turned into a null result, which
         * onPostExecute treats as an error.
         */
        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... strings) {
            try {
                return ApiClient.getWatchDogAlbumDetail(getApp(), albumId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result result) {
            super.onPostExecute(result);
            // A null result or entity shows the error panel, from which the user can reload.
            if (result != null && result.entity != null) {
                try {
                    // Code "18000" fills the screen, "20005" means the album is gone, and any
                    // other code leaves the current panel, normally loading, unchanged.
                    if (result.getCode().equals("18000")) {
                        // Comments are requested before the header is filled, so they load in
                        // parallel; refresh also resets page to 2.
                        refresh(false);
                        JSONObject jsonAlbum = (JSONObject) result.entity;
                        album = ClassAlbum.parse(jsonAlbum);
                        adapter.setKeywords(album.getKeywords());
                                    // An album with isVideo 1 shows the player with its thumbnail;
                                    // otherwise the player keeps its layout visibility.
                                    if (album.getIsVideo()==1){
                            albumVideoView.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(album.getVideoImg(), albumVideoView.thumbImageView, MibabyApplication.defaultVideoOptions);
                            albumVideoView.setUp(album.getVideoPath(),0,"");
                            // Simulating a tap on the start button begins playback as soon as the
                            // detail arrives.
                            albumVideoView.startButton.callOnClick();
                        }

                        int gender = album.getTeacherGender();
                        // Gender 1 picks defaultTeacherOptions_gray; any other value picks
                        // defaultTeacherMaleOptions.
                        ImageLoader.getInstance().displayImage(album.gettPortrait(),sender_img,(gender==1?MibabyApplication.defaultTeacherOptions_gray:MibabyApplication.defaultTeacherMaleOptions));
                        // Cleared first so a reload replaces the image list instead of doubling
                        // it.
                        imageUrls.clear();
                        imageUrls.addAll(album.getImgs());
                        fromName.setText(album.getSenderName());
                        time.setText(StringUtils.friendly_time3(album.getTime()));
                        if (TextUtils.isEmpty(album.getTitle())) {
                            title.setVisibility(View.GONE);
                        } else {
                            title.setVisibility(View.VISIBLE);
                            title.setText(album.getTitle());
                        }
                        if (TextUtils.isEmpty(album.getNote())) {
                            note.setVisibility(View.GONE);
                        } else {
                            note.setVisibility(View.VISIBLE);
                            Spannable span = SmileUtils.getSmiledText(WatchDogAlbumDetailActivity.this, album.getNote());
                            note.setText(span, TextView.BufferType.SPANNABLE);
                        }
                        // The separator shows only when both title and note are non-empty;
                        // INVISIBLE keeps its space in the layout.
                        if (TextUtils.isEmpty(album.getTitle())
                                || TextUtils.isEmpty(album.getNote())) {
                            line.setVisibility(View.INVISIBLE);
                        } else {
                            line.setVisibility(View.VISIBLE);
                        }
                        readNum.setText("阅读量：" + album.getRead());
                        tvCommentNum.setText(album.getTotal() + "条评论");
                        tvTeacherFlowerNums.setText(" " + album.getFlowerNums());
                        // A count above zero switches to the btn_sendflower2 icon; zero or
                        // negative uses btn_sendflower.
                        if (album.getFlowerNums() > 0) {
                            ivTeacherFlower.setImageResource(R.drawable.btn_sendflower2);
                        } else {
                            ivTeacherFlower.setImageResource(R.drawable.btn_sendflower);
                        }
                        mRecyclerAdapter.addDatas(imageUrls);
                        // With needRefresh false the adapter is attached to the grid on every
                        // successful load; with true the grid is only notified.
                        if (!needRefresh)
                            mRecyclerView.setAdapter(mRecyclerAdapter);
                        else
                            mRecyclerAdapter.notifyDataSetChanged();
                        mRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ImageInfo>() {
                            @Override
                            public void onItemClick(int i, ImageInfo imageInfo) {
                                startImagePagerActivity(i, imageUrls, album.getId());
                            }
                        });

                        // Shown last, so an exception thrown anywhere above skips it and the catch
                        // shows the error panel instead.
                        showContent();
                    } else if (result.getCode().equals("20005")) {
                        // The album no longer exists, so the user is told and the screen closes.
                        Toast.makeText(WatchDogAlbumDetailActivity.this, "此相册已删除", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    showError();
                    e.printStackTrace();
                }
            } else {
                showError();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (showProgress) {
                showLoading();
            }
        }
    }


      /**
       * Returns the largest height in the array, e.g. {120, 300, 80} gives 300; an empty array
       * throws ArrayIndexOutOfBoundsException at the first read.
       */
      private int findMax(int[] imageHeightArr){
            int maxHeight=imageHeightArr[0];
            for (int h: imageHeightArr) {
                if (h>maxHeight)
                    maxHeight=h;
            }
            return maxHeight;
        }

    /**
     * Starts the page-1 comment load, showing the loading panel only when showProgress is true.
     */
    private void refresh(boolean showProgress) {
        getAlbumCommentTask = new GetAlbumCommentTask(showProgress);
        getAlbumCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        // Setting page here is safe even though the task was started first, because its result is
        // delivered later on the main thread.
        page = 2;
    }

    /**
     * Opens ShowImage3 at the tapped position with the full image list, the album id and the
     * source tag "album".
     */
    private void startImagePagerActivity(int position, ArrayList<ImageInfo> imageUrls, String albumId) {
        Intent intent = new Intent(this, ShowImage3.class);
        intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", imageUrls);
        intent.putExtra("albumId",albumId);
        intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
        intent.putExtra("from","album");
        startActivity(intent);
    }

    /**
     * 显示内容
     */
    private void showContent() {
        // Each of the three show methods leaves exactly one panel visible and hides the other two.
        rlContent.setVisibility(View.VISIBLE);
        rlError.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
    }

    /**
     * 显示加载错误
     */
    private void showError() {
        // Error panel; its reload button restarts GetAlbumTask.
        rlContent.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
        rlError.setVisibility(View.VISIBLE);
    }

    /**
     * 显示正在加载界面
     */
    private void showLoading() {
        // Loading panel, shown from onPreExecute only when a task was created with showProgress
        // true.
        rlContent.setVisibility(View.GONE);
        rlError.setVisibility(View.GONE);
        rlLoading.setVisibility(View.VISIBLE);
    }
}
