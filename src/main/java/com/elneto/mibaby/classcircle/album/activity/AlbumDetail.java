/*
 * Shows one class album's detail screen. On create it loads the album through GetAlbumTask and
 * fills a header view and a two-column staggered image grid, or a video player for video albums,
 * while switching between loading, error and content panels. Teachers get an options popup whose
 * entries first open an edit batch with BeginEditTask, then launch the gallery picker or an
 * editing screen. Their results come back through onActivityResult, which either reloads the album
 * or hands picked images to SyncManager for background upload. Parents can send a flower or add a
 * video to children's growth records, and anyone can share or open comments; needRefresh and
 * replyChange collect changes and are returned to the caller by back.
 */
package com.elneto.mibaby.classcircle.album.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.classcircle.album.adapter.BaseRecyclerAdapter;
import com.elneto.mibaby.classcircle.album.adapter.ChooseChildAdapter;
import com.elneto.mibaby.classcircle.album.adapter.RecyclerAdapter;
import com.elneto.mibaby.classcircle.album.bean.ClassAlbum;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.activity.ShowImage3;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.RedUnReadInfo;
import com.elneto.mibaby.common.share.OneKeyShareCallback;
import com.elneto.mibaby.me.micredits.activity.ExchangeActivity;
import com.elneto.mibaby.me.micredits.activity.FlowerSenderActivity;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.FileSizeUtil;
import com.elneto.mibaby.utils.ImageUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.tangxiaolv.telegramgallery.GalleryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AlbumDetail extends BabyActivity implements View.OnClickListener {
    public TextView title, note, fromName, time, readNum, comment, redFlower, tvTeacherFlowerNums;
    public ImageView collect, sender_img, option_more, ivTeacherFlower;
    /**
     * Album key from the launching intent, later replaced by the id the edit screens return.
     * DeleteAlbumTask, SendFlowerTask and the upload thread read this field directly, while
     * AddVideoToGrowthTask and BeginEditTask keep their own copies taken at construction.
     */
    public String albumId;
    public RecyclerView mRecyclerView;
    public GetAlbumTask getAlbumTask;
    public GetAlbumReplyTask getAlbumReplyTask;
    public DeleteAlbumTask deleteAlbumTask;
    public RecyclerAdapter mRecyclerAdapter;
    public PopupWindow mPopupWindow;
    /**
     * Images of the last loaded album, cleared and refilled on each successful GetAlbumTask. The
     * same list goes to the image pager and is checked against the 100-image limit before photos
     * can be added.
     */
    public ArrayList<ImageInfo> imageUrls;
    public LinearLayout rlContent;
    public RelativeLayout rlLoading, rlError, bottomBar, editText,
            managerPhoto, rlView;
    public View line, lin1, lin2, flowerView;
    public JZVideoPlayerStandard albumVideoView;
    public RelativeLayout rlFlower;
    /**
     * Edit batch id set by BeginEditTask from the response's batch_id, or null when absent. It is
     * forwarded to the edit screens and to the background upload, so it must be set before either
     * runs.
     */
    public String batchId;
    /**
     * The launching list's position extra, default 0, passed unchanged to the edit screens.
     */
    public int mPosition;
    /**
     * Null until the first successful GetAlbumTask. The flower, collect, share, edit and growth
     * handlers all read it, so they assume a load has finished.
     */
    public ClassAlbum album;
    public String shareUrl;
    public List<ChildInfo> childInfos;
    public PopupWindow popupWindowGrow;
    public ChooseChildAdapter chooseChildAdapter;
    public EditText editT;
    public Button confirm, cancel;
    public AddVideoToGrowthTask addVideoToGrowthTask;
    /**
     * Title typed in the growth popup, captured in addToGrowth on the UI thread and read later by
     * AddVideoToGrowthTask in the background.
     */
    public String titles;
    /**
     * Reused across picks: cleared on every gallery result, then handed to the upload thread as
     * the album's image list.
     */
    public ArrayList<ImageInfo> selectedImgs = new ArrayList<>();
    /**
     * Set when comments or edits changed the album and returned to the caller by back.
     * GetAlbumTask also reads it to choose between attaching the adapter and only notifying it.
     */
    public boolean needRefresh = false;
    public boolean replyChange = false;
    public SyncManager sm;
    /**
     * Created without a looper argument, so it binds to the thread that builds the activity, the
     * main thread. The upload thread can therefore send message 0 to finish the screen and show
     * the toast safely on the UI thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                finish();
                Toast.makeText(AlbumDetail.this, "已进入后台上传", Toast.LENGTH_SHORT)
                        .show();
            }
        }

    };

    /**
     * Returns RESULT_OK with both change flags so the calling list can decide whether to reload.
     * The back key also routes here through onKeyDown.
     */
    public void back(View view) {
        Intent intent = new Intent();
        intent.putExtra("needRefresh", needRefresh);
        intent.putExtra("replyChange", replyChange);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds a comma-separated id list from the static ChooseChildAdapter.isSelected map, which is
     * keyed by child id and filled by the popup's item clicks. With children a, b and c where a
     * and c are checked, sb becomes "a,c," and the trimmed value is "a,c". Without any children
     * nothing happens at all.
     */
    private void addToGrowth() {
        // 添加到成长
        if (childInfos != null && childInfos.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < childInfos.size(); i++) {
                String id = childInfos.get(i).getId();
                if (ChooseChildAdapter.isSelected.get(id)) {
                    sb.append(id + ",");
                }
            }
            // An empty builder means no child was checked, so the request is not sent and the
            // popup stays open.
            if (sb.toString().equals("")) {
                Toast.makeText(AlbumDetail.this, "请至少选择一个孩子",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Drops the trailing comma that the loop appends after every id; this is only reached
            // once at least one id was added.
            String childrenIds = sb.substring(0, sb.length() - 1);
            titles = editT.getText().toString();
            addVideoToGrowthTask = new AddVideoToGrowthTask(albumId,
                    childrenIds);
            addVideoToGrowthTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Handles four kinds of returns, told apart by request code: 20 from comments, 21 to 23 from
     * editing screens, and 19 from the gallery picker. Any return without data is ignored before
     * the request code is looked at.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // Coming back from comments refetches only the reply count, not the whole album, and
            // marks both flags so the caller sees the change.
            if (requestCode == 20) {
                boolean replyNumChanged = data.getBooleanExtra(
                        "replyNumChanged", false);
                if (replyNumChanged && albumId != null) {
                    //评论数有所变化，则重新请求网络 ,并且需要置刷新标志
                    getAlbumReplyTask = new GetAlbumReplyTask();
                    getAlbumReplyTask.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, albumId);
                    needRefresh = true;
                    replyChange = true;
                }
            }
        }

        // For the editing screens, needRefresh is overwritten by the screen's own flag and albumId
        // by the id it returns. The full reload runs only when both are present; GetAlbumTask then
        // sees needRefresh true and notifies the existing adapter.
        if (resultCode == RESULT_OK && (requestCode == 21 || requestCode == 22 || requestCode == 23)) {
            //从编辑页面回来，再次从网络获取相册详情
            needRefresh = data.getBooleanExtra("needRefresh", false);
            albumId = data.getStringExtra("albumId");
            if (needRefresh && albumId != null) {
                getAlbumTask = new GetAlbumTask(true);
                getAlbumTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, albumId);
            }
        }
        // Gallery result for the picker opened by BeginEditTask with request code 19. The chosen
        // paths arrive as a serializable list under "PHOTOS", and a null list only shows a toast.
        if (requestCode == 19) {
            // 选图完毕回调
            List<String> paths = (List<String>) data.getSerializableExtra("PHOTOS");
            if (paths == null) {
                Toast.makeText(this, "未开放此功能", Toast.LENGTH_SHORT).show();
                return;
            }
            selectedImgs.clear();
            try {
                for (String path : paths) {
                    ImageInfo i = new ImageInfo();
                    File file = new File(path);
                    // Paths that are not regular files, or that report size 0, are skipped, so
                    // only readable non-empty images reach the upload.
                    if (!file.isFile()) {
                        continue;
                    }
                    long fileSize = FileSizeUtil.getFileSize(file);
                    if (fileSize == 0) {
                        continue;
                    }
                    i.setLocalPath(path);
                    selectedImgs.add(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Uploading is handed to SyncManager on a plain thread. It gets a throwaway ClassAlbum
            // that carries only the id and the picked images, plus the current user id and the
            // batchId from BeginEditTask. Message 0 then finishes this screen while the upload
            // continues in the background.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ClassAlbum myAlbum = new ClassAlbum();
                    myAlbum.setId(albumId);
                    myAlbum.setmImgs(selectedImgs);
                    sm.postAlbum(myAlbum, getUserInfo().getUserId(), "", batchId, 2, "0");
                    handler.sendEmptyMessage(0);
                }
            }).start();
        }
    }

    /**
     * One listener serves the options popup rows, the bottom bar buttons, the collect icon and the
     * flower bar; each case is chosen by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The popup is dismissed first, and DeleteAlbumTask runs only after the user confirms;
            // the cancel button just closes the dialog.
            case R.id.delete:
                mPopupWindow.dismiss();
                new AlertDialog.Builder(AlbumDetail.this)
                        .setMessage(R.string.delete_hint)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                         int which) {
                                        deleteAlbumTask = new DeleteAlbumTask();
                                        deleteAlbumTask
                                                .executeOnExecutor(
                                                        AsyncTask.THREAD_POOL_EXECUTOR);

                                    }
                                }).setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;
            // Adding photos is blocked once the loaded album holds 100 or more images. Below that,
            // BeginEditTask with type 1 opens a batch and then the picker, limited to the
            // remaining count.
            case R.id.addPhoto:
                mPopupWindow.dismiss();
                if (imageUrls.size() >= 100) {
                    Toast.makeText(this, "相册最多添加100张图片", Toast.LENGTH_SHORT).show();
                    break;
                }
                BeginEditTask beginEditTaskAdd = new BeginEditTask(albumId, 1);
                beginEditTaskAdd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            // Type 2 opens the title and note editor after the batch is opened; its result returns
            // with request code 21.
            case R.id.editPhoto:
                mPopupWindow.dismiss();
                BeginEditTask beginEditTaskEdit = new BeginEditTask(albumId, 2);
                beginEditTaskEdit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            // Type 3 opens the photo management screen after the batch is opened; its result
            // returns with request code 22.
            case R.id.managerPhoto:
                mPopupWindow.dismiss();
                BeginEditTask beginEditTaskMan = new BeginEditTask(albumId, 3);
                beginEditTaskMan.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;

            // The collect icon is only made visible for parents on video albums, in GetAlbumTask.
            // It opens the choose-child popup centred over the outer layout, unless that popup is
            // already showing.
            case R.id.collect:
                //收藏视频
                if (!popupWindowGrow.isShowing()) {
                    popupWindowGrow.showAtLocation(rlView, Gravity.CENTER, 0, 0);
                }
                break;

            // The confirmation appears only when album.getSend() is 0 and album.getShowFlower() is
            // 1. A nonzero send value shows the already-sent toast instead, and a showFlower other
            // than 1 shows the teachers-only toast.
            case R.id.rlFlower:
                //赠送小红花
                if (album.getSend() == 0) {
                    if (album.getShowFlower() == 1) {
                        new AlertDialog.Builder(this).setMessage("确认送老师一朵小红花")
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("确认", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new SendFlowerTask()
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                dialog.dismiss();
                            }
                        }).create().show();
                    } else {
                        Toast.makeText(this, "小红花只能送给老师和园长哦", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(this, "您已送过", Toast.LENGTH_SHORT).show();
                }
                break;

            // Sharing needs a server-generated link first, so this only starts getShareUrL; the
            // share sheet opens from its onPostExecute through toShare.
            case R.id.albumShare:
                getShareUrL getShareUrl = new getShareUrL();
                getShareUrl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, albumId);
                break;
            // Request code 20 routes the comment screen's reply-count result back to
            // onActivityResult.
            case R.id.albumComment:
                Intent intent = new Intent(this, AlbumCommentsActivity.class);
                intent.putExtra("albumId", albumId);
                startActivityForResult(intent, 20);
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: the header views are found and attached to the adapter, and both popups
     * are built, before GetAlbumTask starts. Its onPostExecute hides rows inside the options popup
     * and writes into the header. The unread bookkeeping at the end runs on every open,
     * independent of the load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // layout settings
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_detail);
        // 初始化SyncManager
        sm = SyncManager.getInstance();
        rlFlower = (RelativeLayout) findViewById(R.id.rlFlower);
        rlFlower.setOnClickListener(this);
        flowerView = findViewById(R.id.flowerView);
        redFlower = (TextView) findViewById(R.id.redFlower);

        // The bottom flower bar is only for parents; teachers see a flower count in the header
        // instead.
        if (getUserInfo().isTeacher()) {
            rlFlower.setVisibility(View.GONE);
            flowerView.setVisibility(View.GONE);
        } else {
            rlFlower.setVisibility(View.VISIBLE);
            flowerView.setVisibility(View.VISIBLE);
        }

        rlContent = (LinearLayout) findViewById(R.id.rlContent);
        rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
        rlError = (RelativeLayout) findViewById(R.id.rlError);
        // The reload button on the error panel repeats the initial load with the loading panel
        // shown.
        rlError.findViewById(R.id.btn_reload).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getAlbumTask = new GetAlbumTask(true);
                        getAlbumTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, albumId);
                    }
                });
        bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);

        // Children are read once here; the growth popup's adapter and its item clicks index into
        // this same list.
        childInfos = getApp().getChildren();
        imageUrls = new ArrayList<ImageInfo>();
        albumId = getIntent().getStringExtra("albumId");
        mPosition = getIntent().getIntExtra("position", 0);
        //PopupWindow外部布局
        rlView = (RelativeLayout) findViewById(R.id.rlView);
        //三个点
        option_more = (ImageView) findViewById(R.id.option_more);
        //头布局
        View view = View.inflate(this, R.layout.album_header_view, null);
        line = view.findViewById(R.id.line);
        readNum = (TextView) view.findViewById(R.id.albumRead);
        sender_img = (ImageView) view.findViewById(R.id.sender_img);
        fromName = (TextView) view.findViewById(R.id.tvSenderName);
        time = (TextView) view.findViewById(R.id.tvTime);
        note = (TextView) view.findViewById(R.id.note);
        title = (TextView) view.findViewById(R.id.title);
        //小红花
        ivTeacherFlower = (ImageView) view.findViewById(R.id.ivFlower);
        tvTeacherFlowerNums = (TextView) view.findViewById(R.id.tvFlowerNums);
        ivTeacherFlower.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the album's own sender can open the list of flower senders, with type 1
                // marking an album rather than another kind of item.
                if (album.getSender() != null && getUserInfo().getUserId().equals(album.getSender())) {
                    Intent intent2 = new Intent(AlbumDetail.this, FlowerSenderActivity.class);
                    intent2.putExtra("id", album.getId());
                    intent2.putExtra("type", 1);
                    startActivity(intent2);
                }
            }
        });
        if (getUserInfo().isTeacher()) {
            ivTeacherFlower.setVisibility(View.VISIBLE);
            tvTeacherFlowerNums.setVisibility(View.VISIBLE);
        } else {
            ivTeacherFlower.setVisibility(View.GONE);
            tvTeacherFlowerNums.setVisibility(View.GONE);
        }
        collect = (ImageView) findViewById(R.id.collect);
        collect.setOnClickListener(this);
        collect.setVisibility(View.GONE);
        //视频播放控件
        albumVideoView = (JZVideoPlayerStandard) view.findViewById(R.id.albumVideoView);
        // Hidden for everyone but teachers; showContent shows it again for teachers once content
        // is loaded.
        if (!getApp().getUserInfo().isTeacher()) {
            option_more.setVisibility(View.GONE);
        }
        findViewById(R.id.albumComment).setOnClickListener(this);
        findViewById(R.id.albumShare).setOnClickListener(this);
        comment = (TextView) findViewById(R.id.commentNum);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerAdapter = new RecyclerAdapter(this);
        // Two vertical columns; the header view inflated above is set on the adapter, not added to
        // the RecyclerView itself.
        StaggeredGridLayoutManager layoutManager1 = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager1);
        mRecyclerAdapter.setHeaderView(view);
        initPopupWindow();
        //PopupWindow加载到小孩收藏
        initPopupwindowToGrow();
        getAlbumTask = new GetAlbumTask(true);
        getAlbumTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, albumId);

        // 从mainActivity发来的未读消息传递
        RedUnReadInfo redUnReadInfo = null;
        // Unread counts are kept per class for teachers and per current child for parents, in the
        // static map filled by Main.
        if (this.getUserInfo().isTeacher())
            redUnReadInfo = Main.unReadInfoMap.get(getApp().getCurrentClass()
                    .getId());
        else
            redUnReadInfo = Main.unReadInfoMap.get(getApp().getCurrentChild()
                    .getId());
        // The album unread count is broadcast before it is reset to 0, so listeners receive the
        // old count. The tab bar and class circle broadcasts follow so they redraw with the
        // cleared value; userType 1 marks a teacher and 0 a parent.
        if (redUnReadInfo != null) {
            Intent unReadIntent;
            if (this.getUserInfo().isTeacher())
                unReadIntent = new Intent("mibaby.teachergetunread.action");
            else
                unReadIntent = new Intent("mibaby.childgetunread.action");
            unReadIntent.putExtra("type", 1);
            unReadIntent.putExtra("readType", 3);
            unReadIntent.putExtra("readNum", redUnReadInfo.getAlbumUnRead());
            sendBroadcast(unReadIntent);
            // 清除未读数目
            redUnReadInfo.setAlbumUnRead(0);
            // 改变tab标签
            Intent tabIntent = new Intent("mibaby.changetabbar.action");
            if (this.getUserInfo().isTeacher())
                tabIntent.putExtra("userType", 1);
            else
                tabIntent.putExtra("userType", 0);
            sendBroadcast(tabIntent);
            // 通知班级圈刷新
            Intent classIntent = new Intent("mibaby.classcircle.action");
            sendBroadcast(classIntent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases every video player when the screen leaves the foreground, so playback does not
        // continue behind other screens.
        JZVideoPlayer.releaseAllVideos();
    }

    //添加到收藏线程
    public class AddVideoToGrowthTask extends AsyncTask<String, Object, Result> {

        /**
         * Album and child ids are fixed at construction, but titles and album.getVideoId() are
         * read from the activity when the request runs.
         */
        public String albumId;
        public String childIds;

        public AddVideoToGrowthTask(String albumId, String childIds) {
            this.albumId = albumId;
            this.childIds = childIds;
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.addVideoToGrowth(getApp(), albumId, "", childIds, titles, 1, album.getVideoId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            // A null result or entity shows nothing. Code 21000 confirms and closes the popup; any
            // other code shows the server's message and leaves the popup open for another try.
            if (result != null && result.entity != null) {
                if (result.getCode().equals("21000")) {
                    Toast.makeText(AlbumDetail.this, "添加收藏成功", Toast.LENGTH_SHORT).show();
                    popupWindowGrow.dismiss();
                } else {
                    Toast.makeText(AlbumDetail.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fetches the full album detail but applies only the comment total. Its local album variable
     * shadows the field, so the loaded album and its images stay as they were.
     */
    public class GetAlbumReplyTask extends AsyncTask<String, Object, Result> {

        private GetAlbumReplyTask() {
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getAlbumDetail(getApp(), params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity != null
                    && result.getCode().equals("18000")) {
                try {
                    ClassAlbum album = ClassAlbum.parse((JSONObject) result.entity);
                    comment.setText(album.getTotal());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (result != null && result.entity != null && result.getCode().equals("18001")) {
                Loger.d(result.getMessage(), result.getMessage());
            }
        }
    }

    /**
     * Keeps references to both divider lines, the add-photo row (held in editText) and the manage
     * row, so GetAlbumTask can hide them for video albums. A background drawable is set because
     * PopupWindow needs one for outside touches to dismiss it on older platform versions.
     */
    private void initPopupWindow() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.popup_window_album, null);
        lin1 = view.findViewById(R.id.below_line);
        lin2 = view.findViewById(R.id.below_line2);
        RelativeLayout delete = (RelativeLayout) view
                .findViewById(R.id.delete);
        delete.setOnClickListener(this);
        editText = (RelativeLayout) view.findViewById(R.id.addPhoto);
        editText.setOnClickListener(this);
        RelativeLayout editPhoto = (RelativeLayout) view.findViewById(R.id.editPhoto);
        editPhoto.setOnClickListener(this);
        managerPhoto = (RelativeLayout) view.findViewById(R.id.managerPhoto);
        managerPhoto.setOnClickListener(this);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
    }

    //添加到成长收藏布局
    private void initPopupwindowToGrow() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.show_image_choose_child_popup, null);
        ListView choose_child_list = (ListView) view
                .findViewById(R.id.choose_child_list);
        chooseChildAdapter = new ChooseChildAdapter(this, childInfos);
        choose_child_list.setAdapter(chooseChildAdapter);
        choose_child_list
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                             int position, long id) {
                        ChooseChildAdapter.Holder holder = (ChooseChildAdapter.Holder) view
                                .getTag();
                        holder.chooseChild.toggle();
                        ChooseChildAdapter.isSelected.put(childInfos.get(position).getId(),
                                holder.chooseChild.isChecked());
                    }
                });
        //标题
        editT = (EditText) view.findViewById(R.id.edit_content);
        //确定
        confirm = (Button) view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addToGrowth();

            }
        });
        //取消 关闭popupWindow
        cancel = (Button) view.findViewById(R.id.cancle);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindowGrow.dismiss();
            }
        });
        //布局
        popupWindowGrow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindowGrow.setOutsideTouchable(true);
        popupWindowGrow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindowGrow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindowGrow.setTouchable(true);
        popupWindowGrow.setFocusable(true);
        popupWindowGrow.update();
    }

    /**
     * Bound from the layout; drops the options popup under the three-dot icon, shifted 10 px left
     * and 10 px down.
     */
    public void popupWindow(View view) {
        mPopupWindow.showAsDropDown(option_more, -10, 10);
    }

    @Override
    public void onDestroy() {
        // Cancels the two load tasks with interruption so their callbacks do not run after the
        // activity is gone.
        if (getAlbumTask != null)
            getAlbumTask.cancel(true);
        if (getAlbumReplyTask != null)
            getAlbumReplyTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Loads and binds the whole album. onPreExecute shows the loading panel when showProgress is
     * set. A result with code 18000 is parsed and bound; any other result, or any exception thrown
     * while binding, switches to the error panel.
     */
    public class GetAlbumTask extends AsyncTask<String, Object, Result> {
        public boolean showProgress;

        public GetAlbumTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getAlbumDetail(getApp(), params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity != null
                    && result.getCode().equals("18000")) {
                try {
                    JSONObject object = (JSONObject) result.entity;
                    album = ClassAlbum.parse(object);
                    //判断是否是视频
                    if (album.getIsVideo() == 1) {
                        if (getApp().getUserInfo().isTeacher()) {
                            //PopupWindow收藏在老师端不显示

                        } else {
                            //PopupWindow收藏在小孩端显示
                            collect.setVisibility(View.VISIBLE);
                        }
                        lin1.setVisibility(View.GONE);
                        lin2.setVisibility(View.GONE);
                        editText.setVisibility(View.GONE);
                        managerPhoto.setVisibility(View.GONE);
                        albumVideoView.setVisibility(View.VISIBLE);
                        final String thumb = album.getVideoImg();
                        ImageLoader.getInstance().displayImage(thumb,
                                albumVideoView.thumbImageView,
                                MibabyApplication.defaultVideoOptions);
                        //判断是否已经加载过
                        if (albumVideoView.getTag() == null) {
                            //加载图片获取视频宽高
                            Glide.with(AlbumDetail.this)
                                    .asBitmap()
                                    .load(thumb)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource,
                                                                     @Nullable Transition<? super Bitmap> transition) {
                                            int bW = resource.getWidth();
                                            int bH = resource.getHeight();
                                            // The longer side is fixed at 260 dp and the other
                                            // side follows the thumbnail's ratio with integer
                                            // division. For example, if Dp2Px returns 520 for a
                                            // 1280x720 thumbnail, the height is 520*720/1280 =
                                            // 292; a 720x1280 portrait thumbnail gives height 520
                                            // and width 292.
                                            if (bW >= bH) {
                                                ViewGroup.LayoutParams layoutParams = albumVideoView.getLayoutParams();
                                                layoutParams.width = DisplayUtils.Dp2Px(AlbumDetail.this, 260.0F);
                                                layoutParams.height = layoutParams.width * bH / bW;
                                                albumVideoView.setLayoutParams(layoutParams);
                                            } else {
                                                ViewGroup.LayoutParams layoutParams = albumVideoView.getLayoutParams();
                                                layoutParams.height = DisplayUtils.Dp2Px(AlbumDetail.this, 260.0F);
                                                layoutParams.width = layoutParams.height * bW / bH;
                                                albumVideoView.setLayoutParams(layoutParams);
                                            }
                                            albumVideoView.setTag(thumb);//标记视频已经加载过
                                        }
                                    });
                        }
                        // Sets the stream URL, then clicks the start button through code so
                        // playback begins right after the album loads.
                        albumVideoView.setUp(album.getVideoPath(), 0, "");
                        albumVideoView.startButton.callOnClick();
                    }
                    // 加载头像
                    int sex = album.getTeacherGender();
                    ImageLoader.getInstance().displayImage(album.gettPortrait(), sender_img,
                            sex == 1 ? MibabyApplication.defaultTeacherOptions_gray : MibabyApplication.defaultTeacherMaleOptions);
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
                        Spannable span = SmileUtils.getSmiledText(AlbumDetail.this, album.getNote());
                        note.setText(span, TextView.BufferType.SPANNABLE);
                    }
                    // The divider shows only when both title and note exist; otherwise it is made
                    // INVISIBLE, which keeps its space in the layout.
                    if (!TextUtils.isEmpty(album.getTitle())
                            && !TextUtils.isEmpty(album.getNote())) {
                        line.setVisibility(View.VISIBLE);
                    } else {
                        line.setVisibility(View.INVISIBLE);
                    }
                    readNum.setText("阅读量：" + album.getRead());
                    //小红花
                    if (AlbumDetail.this.getUserInfo().isTeacher()) {
                        tvTeacherFlowerNums.setText(" " + album.getFlowerNums());
                        if (album.getFlowerNums() > 0) {
                            ivTeacherFlower.setImageResource(R.drawable.btn_sendflower2);
                        } else {
                            ivTeacherFlower.setImageResource(R.drawable.btn_sendflower);
                        }
                    } else {
                        redFlower.setText(" " + album.getFlowerNums());
                        if (album.getSend() > 0) {
                            redFlower.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_sendflower2), null, null, null);
                        } else {
                            redFlower.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_sendflower), null, null, null);
                        }
                    }
                    comment.setText(album.getTotal());
                    mRecyclerAdapter.addDatas(imageUrls);
                    // The adapter is attached on a normal load. After a refresh requested by
                    // comments or edits, it is already attached, so only notifyDataSetChanged is
                    // called.
                    if (!needRefresh) {
                        mRecyclerView.setAdapter(mRecyclerAdapter);
                    } else {
                        mRecyclerAdapter.notifyDataSetChanged();
                    }
                    // Re-registered on every load; taps open the pager at the tapped index over
                    // the same imageUrls list.
                    mRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ImageInfo>() {
                        @Override
                        public void onItemClick(int position, ImageInfo imageInfo) {
                            startImagePagerActivity(position, imageUrls, album.getId());
                        }
                    });
                    showContent();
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
     * Opens the full-screen pager with the image list, the start index and the album id, tagged as
     * coming from an album.
     */
    private void startImagePagerActivity(int index, ArrayList<ImageInfo> imageList, String albumId) {
        Intent intent = new Intent(this, ShowImage3.class);
        intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", imageList);
        intent.putExtra("albumId", albumId);
        intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", index);
        intent.putExtra("from", "album");
        startActivity(intent);
    }


    /**
     * The three panel helpers keep loading, error and content exclusive; the bottom bar and the
     * teacher's options icon appear only with content.
     */
    private void showContent() {
        bottomBar.setVisibility(View.VISIBLE);
        rlContent.setVisibility(View.VISIBLE);
        rlError.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
        if (getApp().getUserInfo().isTeacher()) {
            option_more.setVisibility(View.VISIBLE);
        }
    }

    private void showError() {
        bottomBar.setVisibility(View.GONE);
        rlContent.setVisibility(View.GONE);
        rlLoading.setVisibility(View.GONE);
        rlError.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        bottomBar.setVisibility(View.GONE);
        rlContent.setVisibility(View.GONE);
        rlError.setVisibility(View.GONE);
        rlLoading.setVisibility(View.VISIBLE);
    }

    /**
     * 删除
     */
    public class DeleteAlbumTask extends AsyncTask<String, Object, Result> {
        public DeleteAlbumTask() {
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.delAlbum(getApp(), albumId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity != null) {
                if (result.getCode().equals("21002")) {
                    Toast.makeText(AlbumDetail.this, "删除成功", Toast.LENGTH_SHORT)
                            .show();
                    Intent intent = new Intent();
                    intent.putExtra("needRefresh", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(AlbumDetail.this, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 发送红花
     */
    public class SendFlowerTask extends AsyncTask<String, Object, Result> {
        public SendFlowerTask() {
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.sendFlower(getApp(), "send_album", albumId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            try {
                if (result != null && result.getCode().equals("37340")) {
                    Toast.makeText(AlbumDetail.this, "赠送成功", Toast.LENGTH_SHORT)
                            .show();
                    album.setSend(1);
                    redFlower.setText(" " + (album.getFlowerNums() + 1));
                    redFlower.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_sendflower2), null, null, null);
                } else if (result != null && result.getCode().equals("37292")) {
                    JSONObject object = (JSONObject) result.entity;
                    final String id = object.has("goods_id") ? object.getString("goods_id") : "";
                    new AlertDialog.Builder(AlbumDetail.this).setMessage("红花数量不足")
                            .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("去兑换", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(AlbumDetail.this, ExchangeActivity.class);
                            intent.putExtra("goodsId", id);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }).create().show();
                } else {
                    if (result != null) {
                        Toast.makeText(AlbumDetail.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AlbumDetail.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a server-side edit batch before any change to the album. The progress dialog is
     * created with the task, shown in onPreExecute and dismissed at the end of onPostExecute on
     * every path.
     */
    public class BeginEditTask extends AsyncTask<String, Object, Result> {
        public String albumId;
        public int editType;
        public ProgressDialog progressDialog = new ProgressDialog(AlbumDetail.this);

        public BeginEditTask(String albumId, int editType) {
            this.albumId = albumId;
            this.editType = editType;
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.beginAlbumEdit(getApp(), albumId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null && result.entity != null) {
                // Code 18018 starts the edit. batchId is reset to null first so an id left over
                // from an earlier batch is never forwarded.
                if (result.getCode().equals("18018")) {
                    JSONObject object = (JSONObject) result.entity;
                    try {
                        batchId = null;
                        if (object.has("batch_id")) {
                            batchId = object.getString("batch_id");
                        }
                        Intent intent = new Intent();
                        if (editType == 1) {
                            // 跳转选照片界面
                            int more = 100 - album.getImgs().size();
                            GalleryActivity.openActivity(AlbumDetail.this,new String[]{"image/gif", "image/webP"},false,more,19 );
                        } else if (editType == 2) {
                            intent.setClass(AlbumDetail.this,
                                    EidtTextActivity.class);
                            intent.putExtra("batchId", batchId);
                            intent.putExtra("albumId", albumId);
                            intent.putExtra("title", album.getTitle());
                            intent.putExtra("note", album.getNote());
                            intent.putExtra("position", mPosition);
                            startActivityForResult(intent, 21);
                        } else if (editType == 3) {
                            intent.setClass(AlbumDetail.this,
                                    EidtPhotoAlbum.class);
                            intent.putExtra("albumId", albumId);
                            intent.putExtra("batchId", batchId);
                            intent.putParcelableArrayListExtra("imgs", album.getImgs());
                            intent.putExtra("position", mPosition);
                            startActivityForResult(intent, 22);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (result.getCode().equals("18201")) {
                    Toast.makeText(getApp(), result.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApp(), "服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApp(), "服务器异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }

        @Override
        public void onPreExecute() {
            progressDialog.setMessage(AlbumDetail.this.getString(R.string.isRunning));
            progressDialog.show();
            super.onPreExecute();
        }

    }

    /**
     * Routing the back key through back(null) makes sure the change flags are set as the result
     * before the activity closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back(null);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches the share link for the album id given as the parameter. On code 18000 the entity's
     * string form becomes shareUrl and the share sheet opens; any other result does nothing.
     */
    public class getShareUrL extends AsyncTask<String, Object, Result> {

        private getShareUrL() {
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getAlbumShareUrl(getApp(), params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null && result.entity != null
                    && result.getCode().equals("18000")) {
                shareUrl = result.entity.toString();
                toShare();
            }
        }
    }

    /**
     * Builds the share sheet from the loaded album and shareUrl. Teachers share under the class
     * name, parents under the child's name plus the class name. A non-empty note replaces the
     * default text, and the same link is used as both title link and page link.
     */
    public void toShare() {

        OnekeyShare oks = new OnekeyShare();

        String shareTitle = null;
        String shareText = null;
        String shareSiteUrl = null;
        String imageUrl = null;
        String url = null;

        shareSiteUrl = this.shareUrl;

        String cName = getApp().getCurrentChild().getName();
        String kName = getApp().getClassName();

        String title = album.getTitle();
        String note = album.getNote();

        if (album.getIsVideo() == 1) {
            imageUrl = album.getVideoImg();
        } else {
            // Image albums use the first image's URL, so this expects at least one image in the
            // list.
            imageUrl = ((ImageInfo) album.getImgs().get(0)).getUrl();
        }


        if (getApp().getUserInfo().isTeacher()) {
            shareTitle = kName + "的相册-" + title + " 有更新了 | 眯宝贝";
            shareText = kName + "的相册" + title + "有更新了，点我吧！";
        } else {
            shareTitle = cName + " " + kName + "的相册-" + title + " 有更新了 | 眯宝贝";
            shareText = cName + " " + kName + "的相册-" + title + "有更新了，点我吧！";
        }

        if (note != null && !"".equals(note)) {
            shareText = SmileUtils.addShareSmiles(note);
        }

        oks.disableSSOWhenAuthorize();
        oks.setDialogMode();
        oks.setTitle(shareTitle);
        oks.setTitleUrl(shareSiteUrl);
        oks.setText(shareText);

        // With no image URL, the bundled logo is copied to the app's image directory and shared
        // from there.
        if (imageUrl == null || "".equals(imageUrl)) {
            // 重新保存logo
            ImageUtils.copySDcardLogo(this);

            oks.setImagePath(new File(MibabyApplication.IMAGE_DIR, "logo.png").getAbsolutePath());
        } else {
            // 优先级:缓存图> url > logo
            DiskCache cache = ImageLoader.getInstance().getDiskCache();
            if (cache != null && imageUrl != null) {
                File urlFile = DiskCacheUtils.findInCache(imageUrl, cache);
                if (urlFile != null) {
                    oks.setImagePath(urlFile.getAbsolutePath());
                }
            }

            if (imageUrl != null && !"".equals(imageUrl)) {
                oks.setImageUrl(imageUrl);
            }
        }

        url = shareSiteUrl;
        oks.setUrl(url);
        oks.setCallback(new OneKeyShareCallback(AlbumDetail.this, getApp()));

        oks.show(AlbumDetail.this);

    }
}
