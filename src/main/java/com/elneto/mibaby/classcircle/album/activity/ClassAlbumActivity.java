/*
 * Shows the current class's photo albums as a paged list that can be reloaded by pulling down and
 * that loads the next page when scrolled to the bottom. A full reload fetches page 1 into the
 * shared album list and resets paging; load-more requests the page after mPage and appends it.
 * Teachers also get a publish popup for photos or recorded video and an upload-queue button. A
 * one-second timer polls pending upload batches and drives the upload icon through the handler,
 * using netState, which the network callbacks keep current. On creation the screen clears the
 * album unread count through broadcasts.
 */
package com.elneto.mibaby.classcircle.album.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.camera.util.FileUtil;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.asyncupload.activity.TransmissionActivity;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.album.adapter.ClassAlbumListViewAdapter;
import com.elneto.mibaby.classcircle.album.bean.ClassAlbum;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.bean.RedUnReadInfo;
import com.elneto.mibaby.common.qupai.Contant;
import com.elneto.mibaby.db.UploadBatchDao;
import com.elneto.mibaby.receiver.ConnectionChangeReceiver;
import com.elneto.mibaby.registerlogin.activity.MiLoginActivity;
import com.elneto.mibaby.utils.FileSizeUtil;
import com.elneto.mibaby.utils.Loger;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Registered as the app receiver's network-change listener in onCreate and as the sync manager's
 * upload-finished listener on every onResume.
 */
@SuppressLint("NewApi")
public class ClassAlbumActivity extends BabyActivity implements ConnectionChangeReceiver.OnNetChangeListener,
        SyncManager.OnUpFinished {

    /**
     * Read from the launch intent in GetNewDataTask. When it is "push", queries use the intent's
     * classId, back() opens Main first, and a load failure sends the user to login.
     */
    public String from = null;// 启动来源，如 "push"
    public PullToRefreshListView mprlAlbum;
    public ClassAlbumListViewAdapter mAlbumAdapter;
    /**
     * Taken from the app object and handed to the adapter, so both see the same list; every clear
     * or append here must be followed by notifyDataSetChanged.
     */
    public List<ClassAlbum> mAlbums;
    /**
     * When true, each onResume starts a reload with the progress view.
     */
    public boolean needRefresh = false;
    /**
     * Passed back to the caller as the "replyChange" extra in back().
     */
    public boolean replyChange = false;
    /**
     * Gates the scroll-to-bottom load; set true by every refresh and false once a page comes back
     * empty or not as a JSON array.
     */
    public boolean canLoadMore = false;
    /**
     * Created on the main thread, so timer messages are handled there. 0 and 1 hide or show
     * ivUpLoad; 3 and 5 set the upload_list1 icon; 4 sets upload_list2.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ivUpLoad.setVisibility(View.GONE);
                    break;
                case 1:
                    ivUpLoad.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    ivUpLoad1.setImageResource(R.drawable.upload_list1);
                    break;
                case 4:
                    ivUpLoad1.setImageResource(R.drawable.upload_list2);
                    break;
                case 5:
                    ivUpLoad1.setImageResource(R.drawable.upload_list1);
                default:
                    break;
            }
        }

    };
    // 查询批次
    public SyncManager sm;
    /**
     * Recreated in onResume and cancelled in onPause, so polling only runs while the screen is in
     * the foreground.
     */
    public TimerTask uploadTask;
    public UploadBatchDao uploadBatchDao;
    /**
     * Made once in onCreate and shared by every uploadTask; cancelled only in onDestroy.
     */
    public Timer timer;
    public String userId;
    public View ivUpLoad;
    public View upLoad;
    public ImageView ivUpLoad1;
    // 网络状态
    public boolean netState;

    /**
     * Kept so onDestroy can cancel it.
     */
    public GetNewDataTask mGetNewDataTask;

    /**
     * Also checked before starting a load-more, so two page requests never run at once.
     */
    public GetMoreDataTask getMoreDataTask;

    /**
     * Number of the last page loaded. Refresh resets it to 1; load-more asks for mPage + 1 and
     * increments only on a non-empty page. For example, after refresh, a scroll to the bottom
     * requests page 2, and if it has rows mPage becomes 2.
     */
    public int mPage = 1;

    // 自动加载数据的view
    public View pullUpfooterView;

    public ListView listView;

    public View finish_load;

    public View upLoading;

    /**
     * Used for both TransmissionActivity and PostAlbum; an OK result from either reloads the list.
     */
    public static final int REQUEST_CODE_PUBLISH = 20;

    public View no_class_album;

    /**
     * Held in a field so the dialog's own button listener can dismiss it.
     */
    public AlertDialog alert = null;
    public AlertDialog.Builder builder = null;

    public View mPublish;
    public PopupWindow popupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_album);
        userId = getUserInfo().getUserId();
        sm = SyncManager.getInstance();
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // With no active network the info is null and netState keeps its default false until
        // connectNet is called.
        if (connectivityManager.getActiveNetworkInfo() != null) {
            netState = connectivityManager.getActiveNetworkInfo().isAvailable();
        }
        timer = new Timer();
        uploadBatchDao = new UploadBatchDao(getApp());
        ivUpLoad = findViewById(R.id.ivUpLoad);
        ivUpLoad1 = (ImageView) findViewById(R.id.ivUpLoad1);
        mAlbums = getApp().getAlbums();
        mprlAlbum = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_album);
        mPublish = findViewById(R.id.container_publish);
        upLoad = findViewById(R.id.upLoad);
        no_class_album = findViewById(R.id.no_class_album);
        pullUpfooterView = LayoutInflater.from(this).inflate(R.layout.xlistview_footer, null);
        finish_load = pullUpfooterView.findViewById(R.id.finish_load);
        upLoading = pullUpfooterView.findViewById(R.id.xlistview_footer_content);
        mprlAlbum.setMode(Mode.PULL_FROM_START);
        listView = mprlAlbum.getRefreshableView();
        // The footer is added before setAdapter and is not selectable; it stays hidden until a
        // load-more starts.
        listView.addFooterView(pullUpfooterView, null, false);
        pullUpfooterView.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Fires only when scrolling stops with the final row of the list on screen.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {

                    if (canLoadMore) {
                        pullUpfooterView.setVisibility(View.VISIBLE);
                        finish_load.setVisibility(View.GONE);
                        upLoading.setVisibility(View.VISIBLE);
                        // A new task is created each time because an AsyncTask instance can
                        // execute only once. None is started while the previous one is still
                        // running.
                        if (getMoreDataTask == null) {
                            getMoreDataTask = new GetMoreDataTask();
                            getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else if (getMoreDataTask.getStatus() != Status.RUNNING) {
                            getMoreDataTask = new GetMoreDataTask();
                            getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }


                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
        // Publishing and the upload queue are only shown to teachers.
        if (getUserInfo() != null && getUserInfo().isTeacher()) {
            mPublish.setVisibility(View.VISIBLE);
            upLoad.setVisibility(View.VISIBLE);
        }
        String refresh = getString(R.string.refresh_more);
        mprlAlbum.setRefreshingLabel(refresh, Mode.PULL_UP_TO_REFRESH);
        mprlAlbum.setPullLabel("", Mode.PULL_UP_TO_REFRESH);
        mprlAlbum.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // A pull reload skips the full-screen progress view, since the pull indicator is
                // already showing.
                refresh(false);
            }
        });
        mAlbumAdapter = new ClassAlbumListViewAdapter(ClassAlbumActivity.this, mAlbums);
        mprlAlbum.setAdapter(mAlbumAdapter);
        upLoad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClassAlbumActivity.this, TransmissionActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PUBLISH);
            }
        });
        // The first load hides the list and shows the loading view until page 1 arrives.
        refresh(true);
        // After this, connectNet and disconnectNet keep netState current.
        getApp().getMyReceiver().setActivityNetChangeListener(this);

        initPopupWindow();
        // 红点处理
        RedUnReadInfo redUnReadInfo = null;
        // Unread counts are keyed by class id for teachers and by child id otherwise, in the
        // static map held by Main.
        if (getUserInfo().isTeacher()) {
            redUnReadInfo = Main.unReadInfoMap.get(getApp().getCurrentClass().getId());
        } else {
            redUnReadInfo = Main.unReadInfoMap.get(getApp().getCurrentChild().getId());
        }
        if (redUnReadInfo != null) {
            Intent countIntent = null;
            if (getUserInfo().isTeacher())
                countIntent = new Intent("mibaby.teachergetunread.action");
            else
                countIntent = new Intent("mibaby.childgetunread.action");
            // The album unread count is broadcast before being zeroed locally, so receivers get
            // the old number.
            countIntent.putExtra("type", 1);
            countIntent.putExtra("readType", 3);
            countIntent.putExtra("readNum", redUnReadInfo.getAlbumUnRead());// 未读消息数量
            sendBroadcast(countIntent);
            redUnReadInfo.setAlbumUnRead(0);

            // 设置底部未读消息
            Intent redIntent = new Intent("mibaby.changetabbar.action");
            // The tab bar broadcast carries userType 1 for teachers and 0 for everyone else.
            if (getUserInfo().isTeacher()) {

                redIntent.putExtra("userType", 1);
            } else {

                redIntent.putExtra("userType", 0);
            }
            sendBroadcast(redIntent);
        }
    }

    /**
     * Builds the photo/video popup once; the publish button shows it below itself.
     */
    private void initPopupWindow() {

        View popView = LayoutInflater.from(this).inflate(R.layout.post_grow_popup, null);
        TextView photo = (TextView) popView.findViewById(R.id.photo);
        TextView video = (TextView) popView.findViewById(R.id.video);

        popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // A background drawable is set so touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        //发布
        mPublish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //内存空间是否大于 40M 小于等于40M 提示
                if (FileSizeUtil.getDataDirectorySizeLong() > 41943040) {
                    // 图片和视频
                    if (!popupWindow.isShowing()) {
                        // Shifted 20 px left and 5 px down from the button's lower-left corner,
                        // and only if not already open.
                        popupWindow.showAsDropDown(mPublish, -20, 5);
                    }

                } else {
                    // A new dialog is built on every tap that fails the space check.
                    alert = null;
                    builder = new AlertDialog.Builder(ClassAlbumActivity.this);
                    alert = builder.setIcon(R.drawable.icon_logo).setTitle("警告：")
                            .setMessage("手机存储空间不足，上传图片会导致数据丢失，请清理空间后重试")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alert.dismiss();

                                }
                            }).create();

                    alert.show();
                }

            }
        });
        //拍摄
        video.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording continues in hasPermission when request code 19 comes back.
                checkCameraAndRecordAudioPermissions();
            }
        });
        //照片
        photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(ClassAlbumActivity.this, PostAlbum.class);
                startActivityForResult(intent, REQUEST_CODE_PUBLISH);
            }
        });
    }


    /**
     * Only request code 19 is acted on, by opening the recorder; other codes are ignored.
     */
    @Override
    public void hasPermission(int requestCode) {
        switch (requestCode) {
            case 19:
                toRecordActivity();
                break;
        }

    }

    /**
     * 录制
     */
    private void toRecordActivity() {
        // The popup is dismissed first so it is not left open when the recorder returns.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        Contant.startRecordActivity(this, Contant.ALBUM_DURATION_MAX_LIMIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The adapter is reattached and page 1 is reloaded. The flags make later onResume calls
        // reload too, and make back() report the change.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PUBLISH) {
            mprlAlbum.setAdapter(mAlbumAdapter);
            refresh(true);
            needRefresh = true;
            replyChange = true;
        }

        // For this request code the caller's flags are copied from the returned intent, which must
        // not be null on RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 2016) {
            needRefresh = data.getBooleanExtra("needRefresh", false);
            replyChange = data.getBooleanExtra("replyChange", false);
        }

        // Code 123 results carry a recorded video, which getVideoInfo passes on to the publish
        // screen.
        if (resultCode == RESULT_OK && requestCode == 123) {
            getVideoInfo(data);
        }
    }
    /**
     * 获取趣拍录制的信息，然后在发布页默认选中展示该视频
     */
    private void getVideoInfo(Intent data) {
        String video_path = data.getStringExtra("crop_path");

        int durationInt = (int) (data.getLongExtra("duration", 0) / 1000);
        if (video_path == null) {
            //当未使用剪辑页时，使用录制页中的视频地址
            video_path = data.getStringExtra("output_path");
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(video_path);
                player.prepare();
                durationInt = (player.getDuration() / 1000);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //获取视频缩略图
        Bitmap bt = ThumbnailUtils.createVideoThumbnail(video_path, 2);
        // If saving the thumbnail throws, an empty path is still passed to PostAlbum.
        String imagePath = "";
        try {
            imagePath = FileUtil.saveBitmap(bt);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, PostAlbum.class);
        intent.putExtra("videoPath", video_path);
        intent.putExtra("videoImage", imagePath);
        intent.putExtra("videoTime", String.valueOf(durationInt));
        // Started without a request code, so PostAlbum's result does not reach onActivityResult
        // here.
        startActivity(intent);

    }

    /**
     * Reloads page 1 and replaces the whole album list. Any background exception is sent through
     * publishProgress, so failure handling runs on the main thread.
     */
    public class GetNewDataTask extends AsyncTask<Integer, Object, Result> {
        /**
         * 是否显示“正在加载”
         */
        public boolean showProgress;

        public GetNewDataTask(Context context, boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        public Result doInBackground(Integer... params) {
            try {
                // Resetting mPage here makes the next load-more ask for page 2.
                mPage = 1;
                try {
                    from = getIntent().getStringExtra("from");
                } catch (Exception e) {
                    e.printStackTrace();
                    from = null;
                }
                // A push launch loads the class named by the intent's classId; otherwise the app's
                // default album query is used.
                if (from != null && from.equals("push")) {

                    String classId = getIntent().getStringExtra("classId");
                    return ApiClient.getAlbums(getApp(), classId, mPage);
                } else {
                    return ApiClient.getAlbums(getApp(), mPage);
                }
            } catch (Exception e) {
                this.publishProgress(e);
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            // The list is cleared before the result is checked, so a null or failed result leaves
            // it empty.
            mAlbums.clear();
            if (result != null && result.entity != null) {
                try {
                    // Result code "18001" switches the list to the no-album view.
                    if (result.getCode().equals("18001")) {
                        mAlbumAdapter.notifyDataSetChanged();
                        no_class_album.setVisibility(View.VISIBLE);
                        mprlAlbum.setEmptyView(no_class_album);
                    }
                    // Only a JSON array entity fills the list. A parse exception goes to
                    // handleLoadFailure.
                    if (result.entity instanceof JSONArray) {
                        no_class_album.setVisibility(View.GONE);
                        JSONArray array = (JSONArray) result.entity;

                        List<ClassAlbum> ca = ClassAlbum.parse(array);
                        if (array != null) {
                            mAlbums.addAll(ca);
                        }
                    }
                } catch (Exception e) {
                    handleLoadFailure();
                    e.printStackTrace();
                }
            }
            // Whatever the outcome, the pull indicator is stopped and the loading view is hidden.
            mprlAlbum.setVisibility(View.VISIBLE);
            mprlAlbum.onRefreshComplete();
            if (findViewById(R.id.is_getting).getVisibility() == View.VISIBLE) {
                findViewById(R.id.is_getting).setVisibility(View.GONE);
            }
            mAlbumAdapter.notifyDataSetChanged();
        }

        /**
         * A push launch whose load fails opens the login screen and closes this one. Otherwise the
         * error view is shown, with a reload button that calls refresh(true).
         */
        public final void handleLoadFailure() {
            if ("push".equals(from)) {
                startActivity(new Intent(ClassAlbumActivity.this, MiLoginActivity.class).putExtra("from",
                        "ClassAlbumActivity"));
                finish();
            } else {
                mprlAlbum.setVisibility(View.GONE);
                findViewById(R.id.is_getting).setVisibility(View.GONE);
                findViewById(R.id.webview_error).setVisibility(View.VISIBLE);
                findViewById(R.id.webview_error).findViewById(R.id.btn_reload)
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                findViewById(R.id.webview_error).setVisibility(View.GONE);
                                refresh(true);
                            }
                        });
            }
        }

        @Override
        public void onPreExecute() {
            if (showProgress) {
                mprlAlbum.setVisibility(View.GONE);
                findViewById(R.id.is_getting).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgressUpdate(Object... values) {
            if (values != null && values.length > 0 && values[0] instanceof Exception) {
                Exception e = (Exception) values[0];
                e.printStackTrace();
                handleLoadFailure();
            }
        }
    }

    /**
     * Fetches the page after mPage, using the same push/classId choice as GetNewDataTask. Its
     * progress callback only receives the exception; failure shows up as a null result.
     */
    public class GetMoreDataTask extends AsyncTask<Integer, Object, Result> {
        private GetMoreDataTask() {
        }

        @Override
        public Result doInBackground(Integer... params) {
            try {
                if (from != null && from.equals("push")) {
                    return ApiClient.getAlbums(getApp(), getIntent().getStringExtra("classId"), mPage + 1);
                }
                return ApiClient.getAlbums(getApp(), mPage + 1);
            } catch (Exception e) {
                this.publishProgress(e);
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {

            // A null or non-array result ends paging and shows the footer's finished state.
            if (result == null || !(result.entity instanceof JSONArray)) {
                canLoadMore = false;
                finish_load.setVisibility(View.VISIBLE);
                upLoading.setVisibility(View.GONE);
                pullUpfooterView.setVisibility(View.VISIBLE);
            } else {
                JSONArray array = (JSONArray) result.entity;
                try {
                    // A non-empty page is appended and counted, and the footer is hidden until the
                    // next bottom scroll. An empty page ends paging. A parse exception changes
                    // nothing.
                    if (array != null && array.length() > 0) {
                        List<ClassAlbum> ca = ClassAlbum.parse(array);
                        mAlbums.addAll(ca);
                        mPage++;
                        mAlbumAdapter.notifyDataSetChanged();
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
            mprlAlbum.onRefreshComplete();
        }

        @Override
        public void onProgressUpdate(Object... values) {
            if (values != null && values.length > 0 && values[0] instanceof Exception) {
                Exception e = (Exception) values[0];
            }
        }

    }

    /**
     * Always returns RESULT_OK with replyChange. A push launch starts Main first, so there is a
     * screen to return to.
     */
    public void back(View v) {
        if (from != null && from.equals("push")) {
            startActivity(new Intent(this, Main.class));
        }

        Intent data = new Intent();
        data.putExtra("replyChange", replyChange);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through back() so the result is always set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检查是否有未上传的图片
     */
    private void getUploadTimer() {
        uploadTask = new TimerTask() {
            @Override
            public void run() {
                if (userId != null) {
                    int uploadCount = uploadBatchDao.getListUpLoadBatchs(userId).size();
                    if (netState) {
                        // 有网络的情况
                        handler.sendEmptyMessage(3);
                        if (uploadCount > 0) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        // 无网络的情况
                        if (uploadCount > 0) {
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(5);
                        }
                    }

                }
            }
        };
        timer.schedule(uploadTask, 1000, 1000);
    }

    @Override
    public void onPause() {
        // Only the task is cancelled; the timer survives so onResume can schedule a new task.
        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onResume() {
        // Re-registers for upload-finished callbacks each time the screen resumes.
        super.onResume();
        getUploadTimer();
        sm.setOnUpFinishedListener(this);
        if (needRefresh) {
            this.refresh(true);
        }
    }

    @Override
    public void connectNet() {
        // The next timer tick reads this flag.
        netState = true;
        if (ivUpLoad1 != null)
            ivUpLoad1.setImageResource(R.drawable.upload_list1);

    }

    @Override
    public void disconnectNet() {
        // Unlike the timer, this queries pending batches on the thread that delivers the callback.
        netState = false;
        if (ivUpLoad != null && ivUpLoad1 != null) {
            if (userId != null && uploadBatchDao.getListUpLoadBatchs(userId).size() > 0) {
                Loger.e("网络连接断开", "网络连接断开");
                ivUpLoad1.setImageResource(R.drawable.upload_list2);
                ivUpLoad.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 上传完毕后做的事情
     */
    @Override
    public void finished(String type, int size) {
        // Only a size of exactly 1 triggers a reload, without the progress view; type is not used.
        if (size == 1) {
            Loger.e("相册上传完毕", "刷新界面");
            this.refresh(false);
        }
    }

    @Override
    public void onDestroy() {
        // cancel(true) may interrupt requests still running, so no callbacks touch views after
        // destruction.
        if (null != mGetNewDataTask) {
            mGetNewDataTask.cancel(true);
        }
        if (null != getMoreDataTask) {
            getMoreDataTask.cancel(true);
        }
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Each call re-enables paging and starts a new page-1 task, since an AsyncTask instance can
     * run only once.
     */
    private void refresh(boolean show) {
        canLoadMore = true;
        mGetNewDataTask = new GetNewDataTask(ClassAlbumActivity.this, show);
        mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
