/*
 * Lets a user compose a class-album post with a title, an emoji-capable note, and either photos
 * (up to 100) or a video, then hands it to SyncManager to upload. onCreate takes the video details
 * from the launching Intent or restores a saved draft, copies the video thumbnail, then runs
 * findViews, initView and setupView in that order, because the later steps use the views found
 * earlier. Photos arrive through onActivityResult and are kept in both mDetail.mImgs and
 * selectedImgs, which the grid adapter, the delete dialog and onResume treat as parallel lists in
 * the same order. publish checks the lengths, fills mDetail, posts it on a worker thread and
 * closes the screen.
 */
package com.elneto.mibaby.classcircle.album.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.album.bean.ClassAlbum;
import com.elneto.mibaby.common.MiConfiguration;
import com.elneto.mibaby.common.activity.ImageSourceDialogWindow;
import com.elneto.mibaby.common.activity.ShowImage;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.VideoInfo;
import com.elneto.mibaby.growth.activity.PreviewViewActivity;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.FileSizeUtil;
import com.elneto.mibaby.utils.FileUtils;
import com.elneto.mibaby.utils.ImageUtil;
import com.elneto.mibaby.utils.SmileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PostAlbum extends BabyActivity implements View.OnClickListener, TextWatcher {

    /**
     * Upper bound on photos per post; addPicture refuses to go past it, and the picker is given
     * MAX_PIC_COUNT minus the current count as its remaining allowance.
     */
    public static final int MAX_PIC_COUNT = 100;

    /**
     * The album being composed; its mImgs list is what gets posted, and the whole object is saved
     * and restored as a Parcelable when the activity is recreated.
     */
    public ClassAlbum mDetail;
    public EditText mEditTextContent;
    public EditText mEtTitle;
    public TextView textCounterAlbumTitle;
    public TextView textCounterAlbumContain;
    public GridView mGvGrowImgs;
    public ImagesAdapter mImgAdapter;
    public InputMethodManager manager;
    public List<String> reslist;
    public View more;//表情以及照片上传的父容器
    public View ll_container;
    public LinearLayout emojiIconContainer;
    public ViewPager expressionViewpager;
    public TextView publishButton;//发表

    /**
     * A non-null videoPath switches the screen into video mode: the grid is hidden, the preview is
     * shown, and publish sends "1" as its last argument.
     */
    public String videoPath;
    public String videoImage;
    public String videoTime;
    public ImageView videoImageView;
    public TextView videoText;
    /**
     * Caption template: %1$s takes videoTime and %2$s takes the formatted file size.
     */
    public String videoTimeSize = "时长:%1$ss  大小:%2$s";
    public VideoInfo videoInfo;

    public ImageSourceDialogWindow mImageSourcePop;

    public SyncManager sm;
    public String editPath;
    public String albumId;
    public int imgPostNum = 0;

    /**
     * Backing list of the grid; it mirrors mDetail.mImgs item for item, and the grid adds one add
     * tile after its last entry.
     */
    public ArrayList<ImageInfo> selectedImgs = new ArrayList<ImageInfo>();

    public ProgressDialog pd;

    public ImageView iv_emoticons_normal;
    public String playMsgId;
    public ImageView micImage;
    public Drawable[] micImages;
    /**
     * Shows micImages[msg.what] on micImage, so msg.what must be a valid index into micImages.
     */
    public Handler micImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            micImage.setImageDrawable(micImages[msg.what]);
        }
    };





    /**
     * Adds one local file as a new photo, with a toast and no change when 100 photos are already
     * present or existImage reports the path is already in the album. Sets RESULT_OK so the caller
     * receives it when this screen finishes.
     */
    private void addPicture(String filePath) {
        if (mDetail.mImgs.size() >= MAX_PIC_COUNT) {
            Toast.makeText(this, R.string.img_size_full, Toast.LENGTH_SHORT).show();
            return;
        }

        if (mDetail.existImage(filePath)) {
            Toast.makeText(this, R.string.img_exists, Toast.LENGTH_SHORT).show();
            return;
        }

        ImageInfo img = new ImageInfo();
        img.setLocalPath(filePath);
        // The same object is appended to both lists, which keeps index-based deletion in the
        // adapter aligned.
        mDetail.mImgs.add(img);
        addImgs(img);

        mImgAdapter.notifyDataSetChanged();

        setResult(Activity.RESULT_OK);
    }

    /**
     * Must run before initView and setupView, which dereference these fields; more is the shared
     * parent of the emoji and attachment panels.
     */
    private void findViews() {
        mEditTextContent = (EditText) findViewById(R.id.edNote);
        mEtTitle = (EditText) findViewById(R.id.et_album_title);
        publishButton = (TextView) findViewById(R.id.tvName);
        textCounterAlbumTitle = (TextView) findViewById(R.id.text_counter_album);
        textCounterAlbumContain = (TextView) findViewById(R.id.text_counter_album_contain);
        micImage = (ImageView) findViewById(R.id.mic_image);
        expressionViewpager = (ViewPager) findViewById(R.id.vPager);
        emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        mGvGrowImgs = (GridView) findViewById(R.id.gvGrowPhotos);
        more = findViewById(R.id.more);
    }

    public ArrayList<ImageInfo> getSelectedImgs() {
        return selectedImgs;
    }

    /**
     * Asks for confirmation before leaving, and cancel keeps editing. It is also reached from the
     * hardware back key through onKeyDown with a null view.
     */
    public void back(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.exit_edit);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Created as a field initializer on the main thread; the publish worker sends it message 0 so
     * the background-upload toast is shown on the main thread.
     */
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    Toast.makeText(PostAlbum.this, "已进入后台上传", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Wires the text watchers, counters, image grid, emoji pager and video preview. It relies on
     * findViews having run and on onCreate having already set videoPath and videoImage.
     */
    public void initView() {
        pd = new ProgressDialog(this);
        mEditTextContent.addTextChangedListener(this);
        mEtTitle.addTextChangedListener(this);

        // Each counter stays hidden while its field is empty; onTextChanged keeps this rule as the
        // user types.
        if (mEtTitle.getText().toString().length() == 0) {
            textCounterAlbumTitle.setVisibility(View.INVISIBLE);
        } else {
            textCounterAlbumTitle.setVisibility(View.VISIBLE);
        }
        if (mEditTextContent.getText().toString().length() == 0) {
            textCounterAlbumContain.setVisibility(View.INVISIBLE);
        } else {
            textCounterAlbumContain.setVisibility(View.VISIBLE);
        }

        LayoutInflater inflasteService = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        iv_emoticons_normal.setVisibility(View.VISIBLE);
        mImgAdapter = new ImagesAdapter(this);
        mGvGrowImgs.setAdapter(mImgAdapter);
        mGvGrowImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //随时打开页面时都应该隐藏键盘
                hideKeyboard();
                // The cell at index selectedImgs.size() is the add tile. With 37 photos the picker
                // is allowed 100 − 37 = 63 more and is given the current album list. Any other
                // cell opens the full-screen viewer at that photo.
                if (position == selectedImgs.size()) {
                    mImageSourcePop.setMaxPicCount(MAX_PIC_COUNT - selectedImgs.size());
                    mImageSourcePop.setSelectedImgs(mDetail.mImgs);
                    mImageSourcePop.show();
                } else {
                    Intent intent = new Intent(PostAlbum.this, ShowImage.class);
                    intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES",
                            selectedImgs);
                    intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
                    startActivity(intent);
                }
            }
        });

        // Connects the emoji pager to the note field, so chosen emoji are inserted into it.
        SmileUtils.initPostSmile(this, expressionViewpager, mEditTextContent, 120);

        // Tapping the note field closes the emoji and attachment panels and shows the emoji toggle
        // again.
        mEditTextContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                more.setVisibility(View.GONE);
                iv_emoticons_normal.setVisibility(View.VISIBLE);
                emojiIconContainer.setVisibility(View.GONE);
            }
        });

        videoImageView = (ImageView) findViewById(R.id.videoImage);
        RelativeLayout rlVideoImage = (RelativeLayout) findViewById(R.id.rlVideoImage);
        rlVideoImage.setOnClickListener(this);
        videoText = (TextView) findViewById(R.id.videoText);
        // Video mode shows the thumbnail and caption and hides the photo grid, so photos cannot be
        // managed while a video is attached.
        if (videoPath != null) {
            rlVideoImage.setVisibility(View.VISIBLE);
            videoImageView.setImageURI(null);
            // Once Glide decodes the thumbnail, the view is resized so that its longer side is 240
            // dp and the other side keeps the aspect ratio.
            Glide.with(this).asBitmap().load(videoImage).into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    int w = resource.getWidth();
                    int h = resource.getHeight();
                    // If 240 dp converts to 480 px, a 1920×1080 frame gives width 480 and height
                    // 480*1080/1920 = 270, and a portrait 1080×1920 frame gives height 480 and
                    // width 270. Integer division truncates.
                    if (w >= h) {
                        ViewGroup.LayoutParams params = videoImageView.getLayoutParams();
                        params.width = DisplayUtils.Dp2Px(PostAlbum.this, 240);
                        params.height = params.width * h / w;
                        videoImageView.setLayoutParams(params);
                    } else {
                        ViewGroup.LayoutParams params = videoImageView.getLayoutParams();
                        params.height = DisplayUtils.Dp2Px(PostAlbum.this, 240);
                        params.width = params.height * w / h;
                        videoImageView.setLayoutParams(params);
                    }
                }

            });
            // The image itself is set straight from the URI; the Glide callback only adjusts the
            // layout size.
            videoImageView.setImageURI(Uri.parse(videoImage));
            mGvGrowImgs.setVisibility(View.GONE);
            // For example, videoTime "12" and a size text of "3.2MB" fill the template with 12 and
            // 3.2MB.
            String size = FileSizeUtil.getAutoFileOrFilesSize(videoPath);
            String videoTimes = String.format(videoTimeSize, videoTime, size);
            videoText.setText(videoTimes);
        } else {
            rlVideoImage.setVisibility(View.GONE);
            mGvGrowImgs.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the screen with the soft keyboard hidden and caches the InputMethodManager that
     * hideKeyboard needs.
     */
    private void setupView() {
        iv_emoticons_normal.setOnClickListener(this);
        manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled, so a cancelled pick leaves both lists unchanged.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                //点击拍照处理
                case 18:

                    // The camera output at PHOTO_PATH is copied to a timestamp-named file in
                    // IMAGE_DIR, giving each shot its own file. If the copy throws, the existence
                    // check below fails and nothing is added.
                    String photoName = System.currentTimeMillis() + ".jpg";
                    try {

                        FileUtils.copyFile(MiConfiguration.PHOTO_PATH, MibabyApplication.IMAGE_DIR + photoName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    File dialogImain = new File(MibabyApplication.IMAGE_DIR + photoName);

                    if (dialogImain.exists()) {
                        this.addPicture(MibabyApplication.IMAGE_DIR + photoName);
                    }
                    break;
                case 19:
                    // Reads the picked paths from the "PHOTOS" extra; when the list is null, only
                    // a toast is shown.
                    List<String> images = (List<String>) data.getSerializableExtra("PHOTOS");
                    if (images == null) {
                        Toast.makeText(this, "未开放此功能", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            for (String path : images) {
                                ImageInfo imgInfo = new ImageInfo();
                                File file = new File(path);
                                // Only regular files with a non-zero size are added. This path
                                // applies neither MAX_PIC_COUNT nor the duplicate check that
                                // addPicture uses.
                                if (file.isFile()) {
                                    long size = FileSizeUtil.getFileSize(file);
                                    if (size != 0) {
                                        imgInfo.setLocalPath(path);
                                        mDetail.mImgs.add(imgInfo);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // selectedImgs is rebuilt from mDetail.mImgs rather than appended to,
                        // which restores the one-to-one match between the two lists.
                        setSelectedImgs(mDetail.mImgs);
                        mImgAdapter.notifyDataSetChanged();

                    }

                    break;
            }
    }

    /**
     * The emoji button opens or closes the emoji panel and its parent container together and swaps
     * the icon to match. The video preview opens the player with videoPath.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.iv_emoticons_normal) {
            if (emojiIconContainer.getVisibility() == View.GONE) {
                iv_emoticons_normal.setImageResource(R.drawable.smill_open);
                more.setVisibility(View.VISIBLE);
                emojiIconContainer.setVisibility(View.VISIBLE);
            } else {
                iv_emoticons_normal.setImageResource(R.drawable.smill_hollow);
                more.setVisibility(View.GONE);
                emojiIconContainer.setVisibility(View.GONE);
            }
            hideKeyboard();
        }else if (id == R.id.rlVideoImage) {
            Intent intent = new Intent(this, PreviewViewActivity.class);
            intent.putExtra("videoPath", videoPath);
            startActivity(intent);
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_album2);
        findViews();
        //Bundle为程序暂停后的状态保存，放入onCreate中恢复好
        if (savedInstanceState != null) {
            this.videoPath = savedInstanceState.getString("videoPath");
            this.videoImage = savedInstanceState.getString("videoImage");
            this.videoTime = savedInstanceState.getString("videoTime");
            this.mDetail = savedInstanceState.getParcelable("mDetail");
            this.mEtTitle.setText(savedInstanceState.getString("title"));
            selectedImgs.clear();
            selectedImgs.addAll(savedInstanceState.getParcelableArrayList("selectedImgs"));
        } else {
            Intent intent = getIntent();
            this.videoPath = intent.getStringExtra("videoPath");
            this.videoImage = intent.getStringExtra("videoImage");
            this.videoTime = intent.getStringExtra("videoTime");
            mDetail = new ClassAlbum();
        }
        //视频转存为图片
        try {
            // videoInfo is created before anything here can throw, so it is non-null afterwards
            // even without a video. For a photo-only post, publish therefore attaches an empty
            // VideoInfo.
            videoInfo = new VideoInfo();
            if (videoPath != null) {
                // videoImage is replaced by the value copyFile returns for a timestamped .png in
                // the app's external files area, and a workspace directory there is then emptied.
                // This also runs on recreation, so each restore copies the thumbnail to another
                // timestamped file.
                String videoImageFile = String.valueOf(getExternalFilesDir(Environment.MEDIA_MOUNTED));
                videoImage = FileUtils.copyFile(videoImage,videoImageFile+
                        "/"+System.currentTimeMillis()+".png");
                FileUtils.deleteAllFiles(getExternalFilesDir("qupai_simple_workspace"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Fills the video record from the copied thumbnail, the length string and the file size,
        // and gives it a generated temporary file name as its id.
        if (videoPath != null) {
            videoInfo.setImagePath(videoImage);
            videoInfo.setLocalPath(videoPath);
            videoInfo.setLength(videoTime);
            videoInfo.setSize(String.valueOf(FileUtils.getFileSize(videoPath)));
            videoInfo.setVideoId(ImageUtil.getTempFileName());
        }

        sm = SyncManager.getInstance();
        mImageSourcePop = new ImageSourceDialogWindow(this, MAX_PIC_COUNT, "选择图片");
        ll_container = findViewById(R.id.ll_container);
        initView();
        setupView();
        // One second later, the saved note text is turned back into emoji spans by calling
        // SmileUtils.getSmiledText through reflection and appended to the cleared field. Any
        // failure is only printed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (savedInstanceState != null) {
                        String content = savedInstanceState.getString("content");
                        Method m = Class.forName("com.elneto.mibaby.utils.SmileUtils").getMethod(
                                "getSmiledText", Context.class, CharSequence.class);
                        mEditTextContent.setText("");
                        mEditTextContent.append((Spannable) m.invoke(null, PostAlbum.this, content));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * The back key is consumed and sent to the confirmation dialog, so it never finishes the
     * activity directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removes photos whose local file no longer exists from both lists, then shows a notice that
     * cannot be cancelled. The grid refreshes only when the notice is dismissed. Entries with a
     * null path are kept.
     */
    @Override
    public void onResume() {
        super.onResume();
        List<ImageInfo> removeList = new ArrayList<ImageInfo>();
        boolean ischanged = false;
        for (ImageInfo imageInfo : selectedImgs) {
            String filePath = imageInfo.getLocalPath();
            if (filePath != null) {
                File file = new File(filePath);
                if (!file.isFile()) {//当图片被删除时,则把图片从图片集合的主要数据中移除
                    ischanged = true;
                    removeList.add(imageInfo);
                }
            }
        }
        // Removals are collected first and applied after the loop, because removing inside the
        // for-each would throw ConcurrentModificationException.
        selectedImgs.removeAll(removeList);
        mDetail.getImgs().removeAll(removeList);
        if (ischanged) {
            builder = new AlertDialog.Builder(this);
            alert = builder.setIcon(R.drawable.icon_logo).setTitle(
                    "提示：").setMessage("无效图片将被删除").setCancelable(false).setNegativeButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            alert.dismiss();
                            mImgAdapter.notifyDataSetChanged();
                        }
                    }).create();
            alert.show();
        }
    }

    /**
     * Saves the draft. The note is stored as plain text, which drops its emoji spans; onCreate
     * rebuilds them after its delay.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("videoPath", videoPath);
        outState.putString("videoImage", videoImage);
        outState.putString("videoTime", videoTime);
        outState.putString("title", mEtTitle.getText().toString());
        outState.putString("content", mEditTextContent.getText().toString());
        outState.putParcelable("mDetail", mDetail);
        outState.putParcelableArrayList("selectedImgs", selectedImgs);
    }

    /**
     * Both fields share this watcher, so a keystroke in either field re-checks both. The publish
     * button stays visible while the title has at most 120 characters and the note at most 300.
     * The counters turn red past 20 and 300. A 25-character title keeps the button visible but
     * turns its counter red, and publish then rejects it.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mEtTitle.getText().toString().length() <= 120 && mEditTextContent.getText().toString().length()
                <= 300) {
            publishButton.setVisibility(View.VISIBLE);
        } else {
            publishButton.setVisibility(View.INVISIBLE);
        }
        if (mEtTitle.getText().toString().length() > 20) {
            textCounterAlbumTitle.setTextColor(Color.RED);
        } else {
            textCounterAlbumTitle.setTextColor(Color.GRAY);
        }
        if (mEditTextContent.getText().toString().length() > 300) {
            textCounterAlbumContain.setTextColor(Color.RED);
        } else {
            textCounterAlbumContain.setTextColor(Color.GRAY);
        }
        if (mEtTitle.getText().toString().length() == 0) {
            textCounterAlbumTitle.setVisibility(View.INVISIBLE);
        } else {
            textCounterAlbumTitle.setVisibility(View.VISIBLE);
        }
        if (mEditTextContent.getText().toString().length() == 0) {
            textCounterAlbumContain.setVisibility(View.INVISIBLE);
        } else {
            textCounterAlbumContain.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Refreshes both counter labels; a 7-character title shows "(7/20)".
     */
    @Override
    public void afterTextChanged(Editable s) {
        textCounterAlbumTitle.setText("(" + mEtTitle.getText().toString().length() + "/" + "20)");
        textCounterAlbumContain.setText("(" + mEditTextContent.getText().toString().length() + "/" + "300)");
    }

    /**
     * Used by the dialog in onResume, whose button listener dismisses it through this field.
     */
    public AlertDialog alert = null;
    public AlertDialog.Builder builder = null;

    /**
     * Checks run in this order: title over 20 characters, note over 300, then no photos and no
     * video. Each failure shows a toast and returns before mDetail is changed.
     */
    public void publish(View v) {
        final String content = mEditTextContent.getText().toString();//相册的内容
        String title = mEtTitle.getText().toString();//相册的标题
        if (title.length() > 20) {
            Toast.makeText(this, "最多输入20字标题", Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.length() > 300) {
            Toast.makeText(this, "最多输入300字内容", Toast.LENGTH_SHORT).show();
            return;
        }
        //如果没有添加照片，那么就提醒他添加照片
        if (mDetail.mImgs.size() == 0&&videoPath==null) {
            Toast.makeText(this, R.string.pick_image_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        mDetail.setTitle(title);
        mDetail.setNote(content);
        if(videoInfo!=null){
            mDetail.setVideoInfo(videoInfo);
        }

        setResult(Activity.RESULT_OK);

        // A local dialog, separate from the pd field, that cannot be cancelled, so the user cannot
        // interact while the post is handed off.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("正在处理，请稍后");
        pd.setCancelable(false);
        pd.show();

        // postAlbum runs off the main thread, with "1" as the last argument for a video post and
        // "0" for photos. The toast goes through handler, while the dialog is dismissed and the
        // activity finished from this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //发表并且通知服务器后
                if (videoPath != null)
                    sm.postAlbum(mDetail, getUserInfo().getUserId(),
                            getApp().getClassId(), null, 1, "1");
                else
                    sm.postAlbum(mDetail, getUserInfo().getUserId(),
                            getApp().getClassId(), null, 1, "0");
                handler.sendEmptyMessage(0);
                pd.dismiss();
                finish();
            }
        }).start();
    }

    /**
     * Grid adapter over selectedImgs plus a trailing add tile.
     */
    public class ImagesAdapter extends BaseAdapter {

        public Context mContext;

        public ImagesAdapter(Context context) {
            mContext = context;
        }

        /**
         * Both branches return size + 1: with no photos the count is 1, just the add tile, and
         * with 3 photos it is 4.
         */
        @Override
        public int getCount() {
            //当图片的总数不为零时
            if (selectedImgs.size() != 0) {
                return selectedImgs.size() + 1;
            }
            //当不存在图片时
            else {
                return 1;
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder caches the two image views. Its position is rewritten on every call, so a
            // recycled view's delete button refers to the index it currently shows.
            Holder viewHolder;
            if (convertView == null) {
                viewHolder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_img_beatuy, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageVeiw);
                viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.photoDel);
                viewHolder.position = position;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Holder) convertView.getTag();
            }
            viewHolder.position = position;
            //仅当position等于parent当前子视图数量时才绑定数据
            if (parent.getChildCount() == position) {
                // Positions below the list size show a photo with a delete button; the position
                // equal to the size is the add tile, with no delete button.
                if (position < selectedImgs.size()) {
                    viewHolder.deleteView.setVisibility(View.VISIBLE);
                    String uri=selectedImgs.get(viewHolder.position).getPrefixLocalPath();
                    ImageLoader.getInstance().displayImage(uri,viewHolder.imageView,
                            MibabyApplication.defaultOptions);
                    // The holder is stored on the delete button, so the click handler reads the
                    // index current at click time rather than at bind time.
                    viewHolder.deleteView.setTag(viewHolder);
                    viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Holder holder = (Holder) v.getTag();
                            new AlertDialog.Builder(PostAlbum.this).setMessage(R.string.delete_hint)
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // The same index is removed from both lists, which
                                                    // depends on them holding the same photos in the
                                                    // same order.
                                                    selectedImgs.remove(holder.position);
                                                    mDetail.mImgs.remove(holder.position);
                                                    mImgAdapter.notifyDataSetChanged();
                                                }
                                            })
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .setCancelable(false).show();

                        }
                    });
                } else {
                    viewHolder.imageView.setImageResource(R.drawable.pic_add);
                    viewHolder.deleteView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        public class Holder {
            public ImageView imageView;
            public ImageView deleteView;
            public int position;
        }


    }

    /**
     * Appends to the grid list only; callers add to mDetail.mImgs themselves.
     */
    public void addImgs(ImageInfo img) {
        selectedImgs.add(img);
    }

    /**
     * Replaces the grid list's contents with imgs, using removeAll with itself to empty it first.
     * The list object stays the same one, so the adapter keeps reading it.
     */
    public void setSelectedImgs(ArrayList<ImageInfo> imgs) {
        selectedImgs.removeAll(selectedImgs);
        selectedImgs.addAll(imgs);
    }

    /**
     * Hides the keyboard for the focused view. It does nothing when no view has focus or the
     * window's soft input mode equals SOFT_INPUT_STATE_HIDDEN, and it needs manager from
     * setupView.
     */
    private void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


}
