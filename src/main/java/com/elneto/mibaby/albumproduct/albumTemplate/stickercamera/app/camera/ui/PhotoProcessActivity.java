/*
 * Drives the page-by-page album editor. GetTemplateDetailTask fetches one page of the template
 * into albumTemplateBean, and drawAlbum rebuilds mImageView's overlays from that page's elements,
 * with Glide bitmaps placed only if the element still belongs to currentPage. The dialogs and
 * activity results rewrite element content and set hasChange, which toSave hands to the
 * SyncManager when the page is left. Page snapshots from createBitmap are saved through
 * SavePicToFileTask into previewUrl; the last page opens PreviewAllActivity. Leaving either
 * finishes at once or polls the upload DAO on a Timer until the album's batches are gone.
 */
package com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.camera.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.activity.AddInchPhotoActivity;
import com.elneto.mibaby.albumproduct.activity.AlbumListActivity;
import com.elneto.mibaby.albumproduct.activity.PreviewAllActivity;
import com.elneto.mibaby.albumproduct.activity.PreviewTemplateActivity;
import com.elneto.mibaby.classcircle.album.adapter.BaseRecyclerAdapter;
import com.elneto.mibaby.albumproduct.adapter.RecyclerAdapter;
import com.elneto.mibaby.albumproduct.albumTemplate.customview.LabelView;
import com.elneto.mibaby.albumproduct.albumTemplate.customview.MyHighlightView;
import com.elneto.mibaby.albumproduct.albumTemplate.customview.MyImageViewDrawableOverlay;
import com.elneto.mibaby.albumproduct.albumTemplate.customview.drawable.SimpleDrawable;
import com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.camera.util.EffectUtil;
import com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.camera.util.FileUtil;
import com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.model.TagItem;
import com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.base.BaseActivity;
import com.elneto.mibaby.albumproduct.albumTemplate.util.StringUtils;
import com.elneto.mibaby.albumproduct.bean.AlbumTemplateBean;
import com.elneto.mibaby.albumproduct.bean.ElementTemplateBean;
import com.elneto.mibaby.albumproduct.bean.ImageBean;
import com.elneto.mibaby.albumproduct.bean.PageBean;
import com.elneto.mibaby.albumproduct.views.MyDatePickerDialog;
import com.elneto.mibaby.albumproduct.views.PicCursorUtil;
import com.elneto.mibaby.albumproduct.views.ScreenUtils;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.asyncupload.bean.UploadBatch;
import com.elneto.mibaby.asyncupload.interfacepackage.OnAlbumUpLoadFailedListener;
import com.elneto.mibaby.db.UploadBatchDao;
import com.elneto.mibaby.utils.ClickUtils;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.FileSizeUtil;
import com.elneto.mibaby.utils.ImageUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.MapWrapper;
import com.elneto.mibaby.utils.String2Time;
import com.tangxiaolv.telegramgallery.GalleryActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoProcessActivity extends BaseActivity {
    /**
     * Container from the layout. initView adds the inflated overlay to it, and the template's
     * background color is painted on it after every template load.
     */
    public ViewGroup drawArea;

    /**
     * The sticker surface for the current page. Every page switch calls clearOverlays on it and
     * EffectUtil.clear before drawAlbum adds the new page's elements.
     */
    public MyImageViewDrawableOverlay mImageView;

    /**
     * Inflated wrapper around mImageView. createBitmap draws it into the preview bitmap, and its
     * Handler runs the delayed snapshot runnables.
     */
    public View overlay;
    /**
     * Caller tag. When it equals "TemplateDetailActivity", back asks whether to save the album
     * instead of only waiting for uploads.
     */
    public String from;
    /**
     * Only the label-delete confirmation in wpEditListener modifies this list.
     */
    public List<LabelView> labels = new ArrayList<>();

    public AlbumTemplateBean albumTemplateBean;
    public String templateId;
    public String editionName;
    public String albumId;
    public RecyclerView mRecyclerView;
    public RecyclerAdapter rAdapter;
    /**
     * Device photos shown in the bottom strip. The same list object is handed to rAdapter in
     * initView and refilled in place by getCurrentGrop.
     */
    public ArrayList<ImageBean> urlList = new ArrayList<>();
    /**
     * Zero-based page index. Every pageShow label prints currentPage + 1, so page 0 reads "1/N".
     */
    public int currentPage = 0;
    /**
     * Stays 1 until a template response or restored bean supplies the real count. downPageClick
     * compares currentPage against pageCount - 1 to detect the last page.
     */
    public int pageCount = 1;
    public TextView pageShow;
    public TextView previewImage;
    public TextView tvOneSizePhoto;
    public TextView tvCreateCertificate;
    public TextView tvEditChildInfo;
    public TextView tvImageInfo;
    public TextView selectDate;
    /**
     * When true, page 0 is a cover. Date rules then start at page 1 instead of page 0, and
     * editWords on page 0 opens wordsDialog.
     */
    public boolean hasCover;
    /**
     * Maps a zero-based page index to the saved preview file path. Saving a page again replaces
     * its entry. The whole map goes to PreviewAllActivity, and onDestroy clears it.
     */
    public Map<Integer, String> previewUrl = new HashMap<>();

    /**
     * Request code for AddInchPhotoActivity. Its data is read in onActivityResult only together
     * with RESULT_CODE.
     */
    public static final int PHOTO_REQUEST_CODE = 9843;
    /**
     * Request code used when PreviewAllActivity is started. Its answer can come back with
     * UPLOAD_FAILED_RESULT_CODE.
     */
    public static final int UPLOAD_FAILED_REQUEST_CODE = 9919;
    /**
     * Result code that AddInchPhotoActivity must return for the one-size photo lists to be
     * applied.
     */
    public static final int RESULT_CODE = 9854;

    /**
     * The page drawAlbum last rendered. The dialogs, toSave's callers and the PHOTO_REQUEST_CODE
     * result read it, so they depend on drawAlbum having run at least once.
     */
    public PageBean pageBean;

    /**
     * Created in onCreate. getUploadTimer schedules polling tasks on it, and onDestroy cancels it
     * and sets it to null.
     */
    public Timer timer;
    public TimerTask uploadTask;
    public SaveAlbumTask saveAlbumTask;
    public SyncManager sm;
    public ProgressDialog progressDialog;
    public TextView textView2;
    public RelativeLayout editToast;
    public RelativeLayout dpiWarning;
    public RelativeLayout errorLayoutPage;
    public RelativeLayout errorLayoutPage2;
    public RelativeLayout errorLayoutImage;
    public ImageView ivClosePageError;
    public ImageView ivCloseImageError;
    public TextView imageErrorText;
    public TextView pageErrorText;
    public TextView tvReUpload;
    public GetTemplateDetailTask getTemplateDetailTask;
    public UploadBatchDao uploadBatchDao;
    /**
     * Set by the SyncManager failure listener. Read by the handler to name the failing page and by
     * tvReUpload to retry the batch.
     */
    public UploadBatch failedUpLoadBatch;
    public TextView editWords;
    public String placeName = "";
    /**
     * Passed to MyDatePickerDialog. It comes from the intent (default 1) or the saved state, then
     * is replaced by the template's value after each successful template load.
     */
    public int dateType;
    public String price;
    public String express;
    public String failedStr;
    public String coverUrl;
    public TextView warningText2;
    public int w;
    public int h;
    /**
     * This no-argument Handler binds to the looper of the thread that builds the activity. The
     * upload-failed callback therefore sends message 0 here instead of changing views itself.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Adds one to the batch's page, as pageShow does with currentPage, and shows the
                // failure banner for that page.
                int page = failedUpLoadBatch.getPage() + 1;
                String text = "第" + page + "页有图片上传失败";
                imageErrorText.setText(text);
                errorLayoutImage.setVisibility(View.VISIBLE);
            }
        }
    };


    public MyImageViewDrawableOverlay.OnDrawableEventListener wpEditListener =
            new MyImageViewDrawableOverlay.OnDrawableEventListener() {

                @Override
                public void onFocusChange(MyHighlightView newFocus, MyHighlightView oldFocus) {

                }

                @Override
                public void onDown(MyHighlightView view) {

                }

                @Override
                public void onMove(MyHighlightView view) {
                }

                @Override
                public void onClick(final MyHighlightView view) {

                }

                // The only event that acts. A tap on a label asks for confirmation, then removes
                // the label from the overlay and from labels.
                @Override
                public void onClick(final LabelView label) {
                    PhotoProcessActivity.this.alert("温馨提示", "是否需要删除该标签！", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EffectUtil.removeLabelEditable(mImageView, drawArea, label);
                            labels.remove(label);
                        }
                    }, "取消", null);
                }

            };
    /**
     * date holds the current page's chosen or stored date string, and date2 holds the previous
     * page's. Both are fields shared by dateCompare, dateDialog and dialogDateCompare, so a value
     * left from an earlier call still counts when a page has no date element.
     */
    public String date, date2;
    /**
     * Year, month and day pieces of the picked date, each with its unit suffix. dialogDateCompare
     * writes them into date elements whose other content is "year", "month" or "day".
     */
    public String yearShow = "", monthShow = "", dayShow = "";
    /**
     * The previous page's pieces, read from its date elements. They are never reset, so a page
     * without a given piece reuses the last one seen.
     */
    public String yearShow2 = "", monthShow2 = "", dayShow2 = "";
    /**
     * The place TextView inside the info dialog. Only infoDialog assigns it, and a RESULT_OK
     * activity result writes placeName into it.
     */
    public TextView position;
    /**
     * One-size photo paths and the matching name texts for the current page. drawAlbum refills
     * both for teachers, they are sent to AddInchPhotoActivity, and that activity's result
     * replaces them.
     */
    public ArrayList<String> photoes = new ArrayList<>();
    public ArrayList<String> names = new ArrayList<>();

    /**
     * Restores or reads the album parameters, builds the views, starts the gallery scan, then
     * either draws the restored bean directly or fetches the current page from the server.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_process);

        // The same dialog serves the "uploading" wait in back and showNeedSaveDialgo.
        progressDialog = new ProgressDialog(this);
        timer = new Timer();
        sm = SyncManager.getInstance();
        // The failure callback only stores the batch and sends message 0, so the view work happens
        // in handler.
        sm.setAlbumFailedListener(new OnAlbumUpLoadFailedListener() {
            @Override
            public void onUpLoadFailed(UploadBatch batch) {

                PhotoProcessActivity.this.failedUpLoadBatch = batch;
                handler.sendEmptyMessage(0);
            }
        });

        uploadBatchDao = new UploadBatchDao(this);
        // After process recreation, the parcelled bean already holds the fetched pages, so no
        // template request is made below.
        if (savedInstanceState != null) {
            albumTemplateBean = savedInstanceState.getParcelable("albumTemplateBean");
            templateId = savedInstanceState.getString("templateId");
            editionName = savedInstanceState.getString("editionName");
            albumId = savedInstanceState.getString("albumId");
            from = savedInstanceState.getString("from");
            currentPage = savedInstanceState.getInt("currentPage");
            hasCover = savedInstanceState.getBoolean("hasCover");
            dateType = savedInstanceState.getInt("dateType");
            price = savedInstanceState.getString("price");
            express = savedInstanceState.getString("express");
            coverUrl = savedInstanceState.getString("cover_url");
        } else {
            // A fresh, empty bean. GetTemplateDetailTask fills it in place through
            // AlbumTemplateBean.parse.
            albumTemplateBean = new AlbumTemplateBean();

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // The font scale is derived from the display width in pixels, and every addStickerText
            // call passes it back.
            albumTemplateBean.setFontScale(width);

            templateId = getIntent().getStringExtra("templateId");
            editionName = getIntent().getStringExtra("editionName");
            albumId = getIntent().getStringExtra("albumId");
            from = getIntent().getStringExtra("from");
            currentPage = getIntent().getIntExtra("page", 0);
            hasCover = getIntent().getBooleanExtra("hasCover", false);
            // Defaults to 1 when the caller gives no date type. The template's own value replaces
            // it once a page loads.
            dateType = getIntent().getIntExtra("dateType", 1);
            price = getIntent().getStringExtra("price");
            express = getIntent().getStringExtra("express");
        }

        // Clears EffectUtil's sticker state before any overlay exists. The same clear accompanies
        // each clearOverlays call in this class.
        EffectUtil.clear();
        // Screen width and height must be set before initView, which sizes the overlay to w by h.
        this.w = ScreenUtils.getScreenWidth(this);
        this.h = ScreenUtils.getScreenHeight(this);
        // The order matters: findViews assigns drawArea and the banner views that initView uses,
        // and initView assigns mImageView, which initEvent needs.
        findViews();
        initView();
        initEvent();
        // Loads the device photo list off the main thread. Its onPostExecute refills urlList.
        new getCurrentGrop().execute();
        // Restored state: the cover and the current page are redrawn from the bean without a
        // network call.
        if (savedInstanceState != null) {
            //如果是封面页，在这里设置封面
            if (coverUrl != null) {
                // Only page 0's "background" elements take the cover. Each one gets coverUrl with
                // "_s" inserted before the extension, so "img/a.jpg" becomes "img/a_s.jpg".
                // coverUrl must contain a dot, because lastIndexOf returns -1 otherwise and
                // substring(0, -1) throws.
                for (int d = 0; d < albumTemplateBean.getPageBean(0).getElementTemplateBeens().size(); d++) {

                    if (albumTemplateBean.getPageBean(0).getElementTemplateBeens().get(d).getTemplate_name().equals("background")) {
                        int index = coverUrl.lastIndexOf(".");
                        albumTemplateBean.getPageBean(0).getElementTemplateBeens().get(d).setElement(coverUrl.substring(0, index) + "_s" + coverUrl.substring(index));
                    }
                }
            }
            drawArea.setBackgroundColor(albumTemplateBean.getBackgroundColor());
            pageCount = albumTemplateBean.getPage_count();
            pageShow.setText((currentPage + 1) + "/" + pageCount);
            mImageView.clearOverlays();
            EffectUtil.clear();
            Loger.e("111111111","1111111111");
            drawAlbum();
        } else {
            // A fresh start always fetches the current page. The task's onPostExecute sets
            // pageCount and draws.
            getTemplateDetailTask = new GetTemplateDetailTask();
            getTemplateDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * Redraws the already-loaded album at the page given by the new intent's "currentPage" extra,
     * and applies a new cover to page 0's background when "cover_url" is present.
     * albumTemplateBean must already hold page 0 here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        currentPage = getIntent().getIntExtra("currentPage", 0);
        coverUrl = getIntent().getStringExtra("cover_url");
        if (coverUrl != null) {
            for (int d = 0; d < albumTemplateBean.getPageBean(0).getElementTemplateBeens().size(); d++) {

                if (albumTemplateBean.getPageBean(0).getElementTemplateBeens().get(d).getTemplate_name().equals("background")) {
                    int index = coverUrl.lastIndexOf(".");
                    albumTemplateBean.getPageBean(0).getElementTemplateBeens().get(d).setElement(coverUrl.substring(0, index) + "_s" + coverUrl.substring(index));
                }
            }
        }
        pageShow.setText((currentPage + 1) + "/" + pageCount);
        mImageView.clearOverlays();
        EffectUtil.clear();
        drawAlbum();
    }

    /**
     * Leaves the editor. A page that has not loaded yet finishes at once. Otherwise toSave first
     * queues the current page's edits, then the caller decides between the save prompt, waiting
     * for uploads, or finishing.
     */
    public void back(View v) {
        if (albumTemplateBean.getPageBean(currentPage) == null) {
            finish();
            return;
        }
        // Must run before the upload count is checked, because it can add this page's changed
        // elements to the sync queue.
        toSave();
        if (from != null && from.equals("TemplateDetailActivity")) {
            showNeedSaveDialgo();
        } else {
            // Pending album batches in the DAO keep the activity open behind a non-cancelable
            // dialog. getUploadTimer polls every second until none remain.
            if (uploadBatchDao.getAlbumUpLoadBatchs(getUserInfo().getUserId(), albumId).size() > 0) {
                progressDialog.setMessage("图片正在上传，请稍后...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                getUploadTimer();
            } else {
                finish();
            }
        }
    }

    /**
     * The hardware back key goes through back(null) and is consumed, so the default finish never
     * bypasses toSave.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            back(null);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds the banners and buttons from the layout. It must run before initView, which uses
     * drawArea and the error views.
     */
    private void findViews() {
        drawArea = (RelativeLayout) findViewById(R.id.drawing_view_container);
        errorLayoutPage2 = (RelativeLayout) findViewById(R.id.errorLayoutPage2);
        errorLayoutPage = (RelativeLayout) findViewById(R.id.errorLayoutPage);
        errorLayoutImage = (RelativeLayout) findViewById(R.id.errorLayoutImage);
        ivClosePageError = (ImageView) findViewById(R.id.ivClosePageError);
        ivCloseImageError = (ImageView) findViewById(R.id.ivCloseImageError);
        imageErrorText = (TextView) findViewById(R.id.imageErrorText);
        pageErrorText = (TextView) findViewById(R.id.pageErrorText);
        tvReUpload = (TextView) findViewById(R.id.tvReUpload);
        dpiWarning = (RelativeLayout) findViewById(R.id.dpiWarning);
        textView2 = (TextView) findViewById(R.id.textView2);
        selectDate = (TextView) findViewById(R.id.selectDate);
        editWords = (TextView) findViewById(R.id.editWords);
        tvOneSizePhoto = (TextView) findViewById(R.id.tvOneSizePhoto);
        tvCreateCertificate = (TextView) findViewById(R.id.tvCreateCertificate);
        tvEditChildInfo = (TextView) findViewById(R.id.tvEditChildInfo);
        editToast = (RelativeLayout) findViewById(R.id.editToast);
        warningText2 = (TextView) findViewById(R.id.warningText2);
    }

    /**
     * Wires taps on the overlay and the edit buttons. It runs after initView because mImageView is
     * only assigned there.
     */
    private void initEvent() {
        mImageView.setOnDrawableEventListener(wpEditListener);
        // A confirmed single tap just invalidates drawArea from any thread via postInvalidate.
        mImageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                drawArea.postInvalidate();
            }
        });
        selectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateDialog(false);
            }
        });
        editWords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is chosen by page type: recommendType 1 edits wishes, the cover page
                // edits words, and any other page edits the info fields.
                if (albumTemplateBean.getRecommendType() == 1) {
                    wishesDialog();
                } else if (hasCover && currentPage == 0) {
                    wordsDialog();
                } else {
                    infoDialog();
                }
            }
        });
        tvOneSizePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both lists go out as ArrayList extras. The edited lists come back to
                // onActivityResult under PHOTO_REQUEST_CODE with RESULT_CODE.
                Intent intent = new Intent(PhotoProcessActivity.this, AddInchPhotoActivity.class);
                intent.putStringArrayListExtra("names", names);
                intent.putStringArrayListExtra("inchPhotoes", photoes);
                startActivityForResult(intent, PHOTO_REQUEST_CODE);
            }
        });
        tvCreateCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                certificateDialog();
            }
        });
        tvEditChildInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editChildInfoDialog();
            }
        });
    }


    /**
     * Sets up the banners, the retry button, the overlay inside drawArea, the horizontal photo
     * strip and the DPI warning.
     */
    private void initView() {

        ivCloseImageError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorLayoutImage.setVisibility(View.GONE);
            }
        });
        // Closing the page banner plays the slide-out animation and, when it ends, swaps in the
        // collapsed errorLayoutPage2. Tapping errorLayoutPage2 below reverses this.
        ivClosePageError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Animation animation = AnimationUtils.loadAnimation(PhotoProcessActivity.this, R.anim.out_righttoleft_like);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        errorLayoutPage.setVisibility(View.GONE);
                        errorLayoutPage2.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                errorLayoutPage.startAnimation(animation);
            }
        });
        errorLayoutPage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Animation animation = AnimationUtils.loadAnimation(PhotoProcessActivity.this, R.anim.in_lefttoright_like);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        errorLayoutPage2.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        errorLayoutPage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                errorLayoutPage.startAnimation(animation);

            }
        });

        // Retries the batch stored by the failure listener and hides the image banner. It assumes
        // a failure has been reported first.
        tvReUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sm.recoverUpLoad(failedUpLoadBatch);
                errorLayoutImage.setVisibility(View.GONE);

            }
        });
        pageShow = (TextView) findViewById(R.id.pageShow);
        previewImage = (TextView) findViewById(R.id.previewImage);

        tvImageInfo = (TextView) findViewById(R.id.imageInfo);

        // Inflated without a parent, so the overlay has no LayoutParams until they are set below
        // before addView.
        overlay = LayoutInflater.from(this).inflate(R.layout.view_drawable_overlay, null);

        mImageView = (MyImageViewDrawableOverlay) overlay.findViewById(R.id.drawable_overlay);
        mImageView.setScaleWithContent(true);
        // The overlay draws in a software layer.
        mImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        // Both the overlay and the image view take the full screen size measured in onCreate.
        // createBitmap later cuts the page band out of this area.
        ViewGroup.LayoutParams params0 = new ViewGroup.LayoutParams(w, h);
        mImageView.setLayoutParams(params0);
        overlay.setLayoutParams(params0);
        drawArea.addView(overlay);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                MibabyApplication.getInstance().getScreenWidth(), MibabyApplication.getInstance().getScreenWidth());

        // Horizontal strip of device photos backed by urlList.
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        rAdapter = new RecyclerAdapter(this);
        // Shares the urlList object. getCurrentGrop later clears and refills this same list.
        rAdapter.addDatas(urlList);
        mRecyclerView.setAdapter(rAdapter);
        // A tapped thumbnail's path goes to EffectUtil.changeStickerImage, then its pixel size and
        // file size appear in tvImageInfo.
        rAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object item) {
                ImageBean imageBean = (ImageBean) item;
                final String url = imageBean.getPath();
                EffectUtil.changeStickerImage(mImageView, PhotoProcessActivity.this, new MyHighlightView.OnDpiChangeListener() {
                    @Override
                    public void onInsufficientDpi(int dpi) {

                        // A DPI code of 2 shows the low-resolution warning and 0 hides it. Any
                        // other code leaves the warning as it is. The same switch is repeated in
                        // every DPI listener in this class.
                        switch (dpi) {
                            case 2:
                                dpiWarning.setVisibility(View.VISIBLE);
                                break;
                            case 0:
                                dpiWarning.setVisibility(View.GONE);
                                break;

                        }
                    }
                }, url);
                ShowImageInfo(url);

            }
        });
        // The overlay's own DPI reports use the same show/hide rule as the strip selection.
        mImageView.setOnDpiChangeListener(new MyImageViewDrawableOverlay.OnDpiChangeListener() {
            @Override
            public void onInsufficientDpi(int dpi) {
                switch (dpi) {
                    case 2:
                        dpiWarning.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        dpiWarning.setVisibility(View.GONE);
                        break;

                }
            }
        });

    }

    /**
     * Reads the image header through ImageUtils.getBitmapOptions for outWidth and outHeight, and
     * the file size through FileSizeUtil. A 4000 by 3000 photo shows "尺寸 4000*3000px  大小" followed
     * by the size text.
     */
    private void ShowImageInfo(String url) {
        BitmapFactory.Options options = ImageUtils.getBitmapOptions(url);
        String size = FileSizeUtil.getAutoFileOrFilesSize(url);
        StringBuilder sb = new StringBuilder();
        sb.append("尺寸" + " " + options.outWidth + "*" + options.outHeight + "px" + "  大小" + " " + size);
        tvImageInfo.setText(sb);

    }

    /**
     * Builds a custom toast whose content spans the full display width and sits horizontally
     * centered, 150 dp above the bottom edge.
     */
    private void dpiToast(String text, int duration) {
        View toastRoot = getLayoutInflater().inflate(R.layout.album_dpi_toast_back, null);
        LinearLayout layout = (LinearLayout) toastRoot.findViewById(R.id.layout2);
        layout.getLayoutParams().width = getWindowManager().getDefaultDisplay().getWidth();
        layout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        ((TextView) toastRoot.findViewById(R.id.tvText)).setText(text);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, DisplayUtils.Dp2Px(this, 150f));
        toast.setDuration(duration);
        toast.setView(toastRoot);
        toast.show();
    }

    /**
     * 把带透明通道的bitmap的透明部分替换为白色
     */
    private void replaceTransparent2White(Bitmap bitmap) {
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        // DST_OVER paints white only behind the existing pixels: fully transparent pixels become
        // white, opaque ones are unchanged, and partly transparent ones are blended over white.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);
        paint.setXfermode(null);
    }

    /**
     * ORs hasChange over every element without stopping early. An empty list returns false, which
     * makes toSave skip the batch upload.
     */
    public boolean wordsChange(List<ElementTemplateBean> mDatas) {
        boolean b = false;
        for (int i = 0; i < mDatas.size(); i++) {
            b = b | mDatas.get(i).hasChange();
        }

        return b;
    }


    /**
     * Snapshots the current page of the overlay and saves it in the background under toPage. Any
     * exception while rendering is printed and swallowed, so that page then gets no previewUrl
     * entry.
     */
    private void savePicture(int toPage, Boolean previewAll, Boolean showProgress) {
        try {

            Bitmap bit = createBitmap();

            Matrix m = new Matrix();

            // Shrinks the snapshot to 80 percent, so an 1080 by 1440 page band becomes 864 by 1152
            // before it is saved.
            m.setScale(0.8f, 0.8f);
            Bitmap bitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), m, true);
            // Called before saving, so areas the page left transparent come out white in the
            // preview file.
            replaceTransparent2White(bitmap);
            new SavePicToFileTask(toPage, previewAll, showProgress).execute(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one snapshot to a file off the main thread, records the path under its page index,
     * and, when showProgress is set, opens the matching preview screen.
     */
    public class SavePicToFileTask extends AsyncTask<Bitmap, Void, String> {
        public boolean previewAll;
        public boolean showProgress;
        public int pageIndex;

        /**
         * toPage is captured at construction, so the entry keeps the page that was rendered even
         * if currentPage changes before the task finishes.
         */
        public SavePicToFileTask(int toPage, boolean previewAll, boolean showProgress) {
            this.previewAll = previewAll;
            this.showProgress = showProgress;
            pageIndex = toPage;
        }

        @Override
        public String doInBackground(Bitmap... params) {
            String filePath = null;
            try {
                // FileUtil.saveBitmap runs on the background thread. A thrown exception leaves
                // filePath null, which onPostExecute treats as "nothing saved".
                filePath = FileUtil.saveBitmap(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return filePath;
        }

        @Override
        public void onPostExecute(String path) {
            super.onPostExecute(path);
            // An empty or null path stops here without touching previewUrl or opening any preview.
            if (StringUtils.isEmpty(path)) {
                return;
            }
            // Stored before any preview opens, so PreviewAllActivity receives this page's latest
            // file.
            previewUrl.put(pageIndex, path);
            if (showProgress) {
                dismissProgressDialog();
                // Full preview. The map is wrapped in MapWrapper so it can travel as a
                // Serializable, and the activity is started for a result so an upload-failure
                // answer can return with a page number.
                if (previewAll) {
                    Intent intent = new Intent(PhotoProcessActivity.this, PreviewAllActivity.class);
                    Bundle data = new Bundle();
                    data.putSerializable("previewUrl", new MapWrapper<Integer, String>(previewUrl));
                    data.putInt("isMade", 2);
                    data.putString("templateId", templateId);
                    data.putString("albumId", albumId);
                    data.putString("editionName", editionName);
                    data.putString("price", price);
                    data.putInt("backgroundColor", albumTemplateBean.getBackgroundColor());
                    data.putInt("recommendType", albumTemplateBean.getRecommendType());
                    intent.putExtras(data);
                    startActivityForResult(intent, UPLOAD_FAILED_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(PhotoProcessActivity.this, PreviewTemplateActivity.class);
                    intent.putExtra("url", path);
                    intent.putExtra("backgroundColor", albumTemplateBean.getBackgroundColor());
                    PhotoProcessActivity.this.startActivity(intent);
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Only user-started previews show the progress dialog. The silent snapshot taken when
            // turning a page does not.
            if (showProgress) {
                showProgressDialog("正在生成预览图", false, null);
            }
        }
    }


    /**
     * Advances to the next page, or on the last page builds the full preview. Each step checks
     * that the page is loaded, its dates are valid and its edits are queued before anything moves.
     */
    public void downPageClick(View v) {
        // Taps less than 600 ms apart are dropped, so a double tap cannot skip two pages.
        if (ClickUtils.isFastDoubleClick(600)) {
            return;
        }
        // Without a network connection nothing is saved and the page stays put.
        if (!getApp().isNetworkConnected()) {
            Toast.makeText(this, "网络状态不佳，请检查网络设置", Toast.LENGTH_SHORT).show();
            return;
        }
        if (albumTemplateBean.getPageBean(currentPage) != null) {
            // drawAlbum sets isCompareDate on any page with a date element. checkDate returning
            // true means it already showed a dialog or toast, so navigation stops.
            if (albumTemplateBean.getPageBean(currentPage).isCompareDate()) {
                if (checkDate()) {
                    return;
                }
            }
        } else {
            return;
        }
        // Queues this page's edited elements before leaving it.
        toSave();

        if (currentPage < pageCount - 1) {

            // The overlay returns to its first zoom, and the runnable below snapshots it 400 ms
            // later.
            mImageView.zoomFirst();
            overlay.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The snapshot is taken before currentPage increments, so the preview is
                    // stored under the page being left.
                    savePicture(currentPage, false, false);
                    mImageView.clearOverlays();
                    EffectUtil.clear();
                    // The index changes only after the old page's overlays are cleared, so late
                    // Glide callbacks for the old page fail their currentPage check.
                    currentPage++;
                    pageShow.setText((currentPage + 1) + "/" + pageCount);
                    // The next page is not fetched yet. A new GetTemplateDetailTask starts only
                    // when none exists or the last one has finished, and its onPostExecute draws
                    // the page.
                    if (albumTemplateBean.getPageBean(currentPage) == null) {
                        if (getTemplateDetailTask == null || getTemplateDetailTask.getStatus() == AsyncTask.Status.FINISHED) {
                            getTemplateDetailTask = new GetTemplateDetailTask();
                            getTemplateDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        drawAlbum();
                    }

                }
            }, 400);

        } else {

            // Last page: the error banners are hidden and the snapshot runs with previewAll and
            // showProgress, so SavePicToFileTask opens PreviewAllActivity once the file exists.
            mImageView.zoomFirst();
            errorLayoutPage.setVisibility(View.GONE);
            errorLayoutImage.setVisibility(View.GONE);
            overlay.getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    savePicture(pageCount - 1, true, true);
                }
            }, 400);


        }

        // Runs at once, before the delayed runnable increments currentPage, so the label changes
        // again inside that runnable.
        pageShow.setText((currentPage + 1) + "/" + pageCount);
    }

    /**
     * Returns true when the current page must not be left because of its dates. recommendType 1
     * never blocks. With a cover, page 0 is free, page 1 only needs a filled date, and later pages
     * must not be earlier than the previous page. Without a cover, only page 0 is free.
     */
    private boolean checkDate() {
        if (albumTemplateBean.getRecommendType() == 1) {
            return false;
        } else if (hasCover) {
            if (currentPage > 1) {
                if (dateCompare()) {
                    return true;
                }
            } else if (currentPage == 1) {
                // The scan starts at index 1, so the page's first element is never examined. The
                // same starting index is used in every date loop in this class.
                for (int t = 1; t < albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().size(); t++) {
                    if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getTemplate_name().equals("date")) {
                        if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getContent().equals("")) {
                            dateDialog(true);
                            return true;

                        }
                    }
                }
            }
        } else {
            // Without a cover, every page after the first is compared with the page before it.
            if (currentPage > 0) {
                if (dateCompare()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true, after opening the picker or showing a toast, when the current page's date is
     * missing or earlier than the previous page's date. Otherwise it returns false.
     */
    private boolean dateCompare() {
        // Any empty date element opens the picker at once. Otherwise date takes the content of the
        // last date element found.
        for (int t = 1; t < albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().size(); t++) {
            if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getTemplate_name().equals("date")) {
                if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getContent().equals("")) {
                    dateDialog(true);
                    return true;

                } else {
                    date = albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getContent();
                }
            }
        }
        // date2 takes the previous page's last date element. That page must already be loaded,
        // since getPageBean(currentPage - 1) is dereferenced.
        for (int t = 1; t < albumTemplateBean.getPageBean(currentPage - 1).getElementTemplateBeens().size(); t++) {
            if (albumTemplateBean.getPageBean(currentPage - 1).getElementTemplateBeens().get(t).getTemplate_name().equals("date")) {
                date2 = albumTemplateBean.getPageBean(currentPage - 1).getElementTemplateBeens().get(t).getContent();
            }
        }
        if (date != null && date2 != null) {
            // compareDate returns true when date is not earlier than date2, or when either string
            // is empty or fails to parse.
            if (compareDate(date, date2)) {
                for (int t = 1; t < albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().size(); t++) {
                    if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getTemplate_name().equals("date")) {
                        if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getContent().equals("")) {
                            dateDialog(true);
                            return true;
                        }
                    }
                }
            } else {
                // The current date is earlier than the previous page's date. The toast blocks
                // navigation until the user picks again.
                toast("所选时间不能小于上一页时间");
                return true;
            }
        } else {
            // A missing date on either page opens the picker and blocks navigation.
            dateDialog(true);
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the overlay for currentPage: it updates the button label and edit banner, installs
     * a placeholder sized to the page, then adds each element. Bitmap elements load through Glide
     * and are only added if their page still equals currentPage when they arrive.
     */
    private void drawAlbum() {

        // The last page shows the finish label, and every other page shows the next-page label.
        if (currentPage >= pageCount - 1) {
            textView2.setText("完成制作");
        } else {
            textView2.setText("下一页");
        }
        // Only recommendType 1 pages show the banner saying who may edit the page, based on the
        // page's certificate and teacher-edit flags.
        if (albumTemplateBean.getRecommendType() == 1) {
            if (albumTemplateBean.getPageBean(currentPage).getIsCertificate() == 1) {
                warningText2.setText("此页面为老师/家长共同编辑页面");
            } else {

                if (albumTemplateBean.getPageBean(currentPage).getTeacherEdit() == 1) {
                    warningText2.setText("此页面为老师编辑页面，家长不可编辑");
                } else {
                    warningText2.setText("此页面为家长编辑页面，老师不可编辑");
                }
            }
            editToast.setVisibility(View.VISIBLE);
        } else {
            editToast.setVisibility(View.GONE);
        }
        // All four edit buttons start hidden. The element switch below shows only those this page
        // and this user need.
        editWords.setVisibility(View.GONE);
        selectDate.setVisibility(View.GONE);
        tvCreateCertificate.setVisibility(View.GONE);
        tvEditChildInfo.setVisibility(View.GONE);

        SimpleDrawable imgPlaceHolder = new SimpleDrawable();

        // Every element on the page uses one eighth of its template pixel size. A 2400 by 3200
        // page gives a 300 by 400 placeholder, and an element at x = 800 lands at 100 on it.
        imgPlaceHolder.setBounds(0, 0, (int) (0.125f * albumTemplateBean.getPageBean(currentPage).getPage_pixel_width()), (int) (0.125f * albumTemplateBean.getPageBean(currentPage).getPage_pixel_height()));

        mImageView.setImageDrawable(imgPlaceHolder, new Matrix(), 1, 4);
        // Cached for the dialogs and activity results, which edit this page's elements through it.
        pageBean = albumTemplateBean.getPageBean(currentPage);


        for (int j = 0; j < pageBean.getElementTemplateBeens().size(); j++) {
            ElementTemplateBean elementTemplateBean = pageBean.getElementTemplateBeens().get(j);

            if (elementTemplateBean.getTemplate_name().equals("image") && !elementTemplateBean.getImage().equals("")) {
                float scale = elementTemplateBean.getRealWidthPx() / elementTemplateBean.getWidth();

                if (scale < 1) {

                } else if (scale == 1) {

                } else {

                }
            }
        }
        // The one-size photo button is for teachers on pages flagged as one-size photo pages.
        if (getUserInfo().isTeacher() && pageBean.getIsOneSizePhoto() == 1) {
            tvOneSizePhoto.setVisibility(View.VISIBLE);
        } else {
            tvOneSizePhoto.setVisibility(View.GONE);
        }
        // Cleared so the loop below rebuilds the lists for this page only.
        photoes.clear();
        names.clear();
        for (int i = 0; i < pageBean.getElementTemplateBeens().size(); i++) {
            final ElementTemplateBean element = pageBean.getElementTemplateBeens().get(i);
            switch (pageBean.getElementTemplateBeens().get(i).getTemplate_name()) {

                case "date":
                    // Marks the page so downPageClick runs checkDate before it is left.
                    pageBean.setCompareDate(true);
                    showIcon(element);
                    // Visibility rule shared by date and wishes: a teacher may edit when
                    // teacherEdit is 1, a parent when it is 0.
                    if (getUserInfo().isTeacher() && element.getTeacherEdit() == 1) {
                        selectDate.setVisibility(View.VISIBLE);
                    } else if (!getUserInfo().isTeacher() && element.getTeacherEdit() == 0) {
                        selectDate.setVisibility(View.VISIBLE);
                    } else {
                        selectDate.setVisibility(View.GONE);
                    }
                    break;
                case "wishes":
                    showIcon(element);
                    if (getUserInfo().isTeacher() && element.getTeacherEdit() == 1) {
                        editWords.setVisibility(View.VISIBLE);
                    } else if (!getUserInfo().isTeacher() && element.getTeacherEdit() == 0) {
                        editWords.setVisibility(View.VISIBLE);
                    } else {
                        editWords.setVisibility(View.GONE);
                    }
                    break;
                // Word and info-style texts are always editable through editWords, whoever the
                // user is.
                case "words":
                    showIcon(element);
                    editWords.setVisibility(View.VISIBLE);
                    break;
                case "title":
                case "area":
                case "from":
                case "info":
                    showIcon(element);
                    editWords.setVisibility(View.VISIBLE);
                    break;
                case "background":

                    // The background loads asynchronously and is placed at the origin without
                    // rotation, sized to one eighth of the element.
                    Glide.with(this)
                            .asBitmap()
                            .load(pageBean.getElementTemplateBeens().get(i).getElement())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // Skips the bitmap if the user changed page while it loaded,
                                    // so it never lands on another page's overlay.
                                    if (element.getCurrentPage() == currentPage) {
                                        EffectUtil.addBGStickerImage(mImageView, PhotoProcessActivity.this, element, new MyHighlightView.OnDpiChangeListener() {
                                            @Override
                                            public void onInsufficientDpi(int dpi) {

                                            }
                                        }, resource, 0, 0, 0, (int) (0.125f * element.getElementWidth()), (int) (0.125f * element.getElementHeight()), false);
                                    }
                                }
                            });
                    break;
                case "image":
                    // Image editing rights: recommendType 0 is always editable. For recommendType
                    // 1, a teacher may edit when teacherEdit is 1 and a parent when it is 0. Every
                    // other case is locked.
                    if (getUserInfo().isTeacher() && element.getTeacherEdit() == 1 && albumTemplateBean.getRecommendType() == 1) {
                        element.setCanEdit(true);
                    } else if (!getUserInfo().isTeacher() && element.getTeacherEdit() == 0 && albumTemplateBean.getRecommendType() == 1) {
                        element.setCanEdit(true);
                    } else if (albumTemplateBean.getRecommendType() == 0) {
                        element.setCanEdit(true);
                    } else {
                        element.setCanEdit(false);
                    }
                    if (element.getIsOneSizePhoto() == 1) {
                        if (getUserInfo().isTeacher()) {
                            // Only teachers collect the paths, empty ones included, so the list
                            // sent to AddInchPhotoActivity keeps one entry per one-size slot in
                            // element order.
                            photoes.add(element.getImage());
                        }

                        // An empty slot shows the default inch photo at the template geometry
                        // (getElementXray and related values). A filled slot shows the scaled user
                        // image at the user geometry (getX_ray, getRotate, getWidth).
                        if (element.getImage().equals("")) {
                            Glide.with(this)
                                    .asBitmap()
                                    .load(element.getInchphotodefalt())
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            if (element.getCurrentPage() == currentPage) {
                                                EffectUtil.addBGStickerImage(mImageView, PhotoProcessActivity.this, element, new MyHighlightView.OnDpiChangeListener() {
                                                    @Override
                                                    public void onInsufficientDpi(int dpi) {
                                                        switch (dpi) {
                                                            case 2:
                                                                dpiWarning.setVisibility(View.VISIBLE);
                                                                break;
                                                            case 0:
                                                                dpiWarning.setVisibility(View.GONE);
                                                                break;
                                                        }
                                                    }
                                                }, resource, element.getElementXray() * 0.125f, element.getElementYray() * 0.125f, element.getElementRotate(), (int) (0.125f * element.getElementWidth()), (int) (0.125f * element.getElementHeight()), false);
                                            }
                                        }
                                    });
                        } else {
                            Glide.with(this)
                                    .asBitmap()
                                    .load(element.getScaleImage())
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            if (element.getCurrentPage() == currentPage) {
                                                EffectUtil.addBGStickerImage(mImageView, PhotoProcessActivity.this, element, new MyHighlightView.OnDpiChangeListener() {
                                                    @Override
                                                    public void onInsufficientDpi(int dpi) {
                                                        switch (dpi) {
                                                            case 2:
                                                                dpiWarning.setVisibility(View.VISIBLE);
                                                                break;
                                                            case 0:
                                                                dpiWarning.setVisibility(View.GONE);
                                                                break;
                                                        }
                                                    }
                                                }, resource, element.getX_ray() * 0.125f, element.getY_ray() * 0.125f, element.getRotate(), (int) (0.125f * element.getWidth()), (int) (0.125f * element.getHeight()), false);
                                            }
                                        }
                                    });
                        }

                    } else if (element.getIsOneSizePhoto() == 0) {
                        if (element.getRadius() > 0) {
                            // An empty slot is filled with the bundled add2.png placeholder,
                            // decoded synchronously. An IOException is printed and the slot then
                            // gets no sticker.
                            if (element.getImage().equals("")) {
                                InputStream is = null;
                                try {
                                    is = getResources().getAssets().open("add2.png");
                                    // Decoded on the calling main thread. The stream is closed
                                    // right after decoding, so an exception thrown inside the
                                    // decode skips the close.
                                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                                    is.close();

                                    EffectUtil.addEmptyStickerImage(mImageView, PhotoProcessActivity.this, element, new EffectUtil.StickerCallback() {
                                        @Override
                                        public void onRemoveSticker(ElementTemplateBean sticker) {

                                        }
                                    }, bitmap, element.getElementXray() * 0.125f, element.getElementYray() * 0.125f, element.getElementRotate(), (int) (0.125f * element.getElementWidth()), (int) (0.125f * element.getElementHeight()));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }


                            } else {
                                Glide.with(this)
                                        .asBitmap()
                                        .load(element.getScaleImage())
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                if (element.getCurrentPage() == currentPage) {
                                                    EffectUtil.addBGStickerImage(mImageView, PhotoProcessActivity.this, element, new MyHighlightView.OnDpiChangeListener() {
                                                        @Override
                                                        public void onInsufficientDpi(int dpi) {
                                                            switch (dpi) {
                                                                case 2:
                                                                    dpiWarning.setVisibility(View.VISIBLE);
                                                                    break;
                                                                case 0:
                                                                    dpiWarning.setVisibility(View.GONE);
                                                                    break;
                                                            }
                                                        }
                                                    }, resource, element.getX_ray() * 0.125f, element.getY_ray() * 0.125f, element.getRotate(), (int) (0.125f * element.getWidth()), (int) (0.125f * element.getHeight()), false);
                                                }
                                            }
                                        });
                            }


                        } else {

                            // Same pattern as above: add2.png for an empty slot, otherwise the
                            // scaled image at the user's position, rotation and size.
                            if (element.getImage().equals("")) {
                                InputStream is = null;
                                try {
                                    is = getResources().getAssets().open("add2.png");
                                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                                    is.close();

                                    EffectUtil.addEmptyStickerImage(mImageView, PhotoProcessActivity.this, element, new EffectUtil.StickerCallback() {
                                        @Override
                                        public void onRemoveSticker(ElementTemplateBean sticker) {

                                        }
                                    }, bitmap, element.getElementXray() * 0.125f, element.getElementYray() * 0.125f, element.getElementRotate(), (int) (0.125f * element.getElementWidth()), (int) (0.125f * element.getElementHeight()));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }


                            } else {
                                Glide.with(this)
                                        .asBitmap()
                                        .load(element.getScaleImage())
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                if (element.getCurrentPage() == currentPage) {
                                                    EffectUtil.addBGStickerImage(mImageView, PhotoProcessActivity.this, element, new MyHighlightView.OnDpiChangeListener() {
                                                        @Override
                                                        public void onInsufficientDpi(int dpi) {

                                                            switch (dpi) {
                                                                case 2:
                                                                    dpiWarning.setVisibility(View.VISIBLE);
                                                                    break;
                                                                case 0:
                                                                    dpiWarning.setVisibility(View.GONE);
                                                                    break;
                                                            }
                                                        }
                                                    }, resource, element.getX_ray() * 0.125f, element.getY_ray() * 0.125f, element.getRotate(), (int) (0.125f * element.getWidth()), (int) (0.125f * element.getHeight()), false);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                    break;
                // The seal image comes from getInchphotodefalt and is placed at the template
                // geometry without DPI feedback.
                case "seal":
                    Glide.with(this)
                            .asBitmap()
                            .load(element.getInchphotodefalt())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    if (element.getCurrentPage() == currentPage) {
                                        EffectUtil.addBGStickerImage(mImageView, PhotoProcessActivity.this, element, new MyHighlightView.OnDpiChangeListener() {
                                            @Override
                                            public void onInsufficientDpi(int dpi) {

                                            }
                                        }, resource, element.getElementXray() * 0.125f, element.getElementYray() * 0.125f, element.getElementRotate(), (int) (0.125f * element.getElementWidth()), (int) (0.125f * element.getElementHeight()), false);
                                    }
                                }
                            });
                    break;
                // Teachers collect the name texts in element order to match photoes.
                case "inchphotowords":
                    showIcon(element);
                    if (getUserInfo().isTeacher()) {
                        names.add(element.getContent());
                    }
                    break;
                case "certificate":
                    // A certificate date that is still empty is filled with the current time and
                    // flagged, so the next toSave uploads it.
                    if (element.getOtherContent().equals("childdate")) {
                        if (element.getContent().equals("")) {
                            element.setContent(String2Time.getCurrentTime());
                            element.setHasChange(true);
                        }
                    }
                    // An empty principal name takes the element's default value and is flagged in
                    // the same way.
                    if (element.getOtherContent().equals("principalname")) {
                        if (element.getContent().equals("")) {
                            element.setContent(element.getElement());
                            element.setHasChange(true);
                        }
                    }
                    showIcon(element);
                    // Teachers get the certificate dialog and parents get the child-info dialog. A
                    // page never shows both.
                    if (getUserInfo().isTeacher()) {
                        tvCreateCertificate.setVisibility(View.VISIBLE);
                        tvEditChildInfo.setVisibility(View.GONE);
                    } else {
                        tvCreateCertificate.setVisibility(View.GONE);
                        tvEditChildInfo.setVisibility(View.VISIBLE);
                    }
                    break;


            }
        }

    }

    /**
     * Adds a text element to the overlay. With an icon (hasIcon 1), the icon loads first and is
     * passed to addStickerText along with the text. Without one, the text is added at once.
     * Position and size come from the element geometry scaled by one eighth, and rotation from
     * getRotate.
     */
    private void showIcon(final ElementTemplateBean element) {
        if (element.getHasIcon() == 1) {
            Glide.with(this)
                    .asBitmap()
                    .load(element.getElement())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Late icon loads for another page are dropped, like the bitmap loads
                            // in drawAlbum.
                            if (element.getCurrentPage() == currentPage) {

                                EffectUtil.addStickerText(pageBean, mImageView, PhotoProcessActivity.this, element, null, null, resource, 0.125f * element.getElementXray(), 0.125f * element.getElementYray(), element.getRotate(), (int) (0.125f * element.getElementWidth()), (int) (0.125f * element.getElementHeight()), albumTemplateBean.getFontScale());
                            }
                        }
                    });

        } else {
            EffectUtil.addStickerText(pageBean, mImageView, PhotoProcessActivity.this, element, null, null, 0.125f * element.getElementXray(), 0.125f * element.getElementYray(), element.getRotate(), (int) (0.125f * element.getElementWidth()), (int) (0.125f * element.getElementHeight()), albumTemplateBean.getFontScale());
        }
    }

    /**
     * Resets zoom, then 400 ms later snapshots the current page with the progress dialog, which
     * opens PreviewTemplateActivity once the file is saved.
     */
    public void previewClick(View v) {
        mImageView.zoomFirst();
        overlay.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                savePicture(currentPage, false, true);
            }
        }, 400);

    }

    public void tagClick(View v) {
        TextView textView = (TextView) v;
        TagItem tag = new TagItem(0, textView.getText().toString());

    }

    /**
     * Opens the gallery with request code 2. onActivityResult uses only the first path of the
     * returned PHOTOS list.
     */
    public void moreClick(View v) {

        int SELECT_RESULT_FOLDER = 2;
        GalleryActivity.openActivity(this, new String[]{"image/gif", "image/webP"}, true, 1, SELECT_RESULT_FOLDER);


    }


    /**
     * Goes back one page. Unlike downPageClick, it neither checks dates nor the network nor takes
     * a snapshot, and it does nothing beyond a toast on the first page.
     */
    public void upPageClick(View v) {
        if (ClickUtils.isFastDoubleClick(600)) {
            return;
        }
        // An unloaded current page blocks the move, so toSave never reads a missing page.
        if (albumTemplateBean.getPageBean(currentPage) == null) {
            return;
        }
        if (currentPage > 0) {
            // The overlays are cleared before toSave. That is possible because toSave reads the
            // model elements, not the overlay.
            mImageView.clearOverlays();
            EffectUtil.clear();
            toSave();
            --currentPage;
            // Pages are fetched lazily. A missing one is requested unless a fetch is still
            // running, and that fetch draws the page when it returns.
            if (albumTemplateBean.getPageBean(currentPage) == null) {
                if (getTemplateDetailTask == null || getTemplateDetailTask.getStatus() == AsyncTask.Status.FINISHED) {
                    getTemplateDetailTask = new GetTemplateDetailTask();
                    // Uses execute(), the default serial executor, while the other fetches use the
                    // thread pool.
                    getTemplateDetailTask.execute();
                }
            } else {
                drawAlbum();
            }
        } else {
            Toast.makeText(PhotoProcessActivity.this, "当前为第一页", Toast.LENGTH_SHORT).show();
        }
        // Resets the preview button label.
        previewImage.setText("预览");
        pageShow.setText((currentPage + 1) + "/" + pageCount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (8080 == requestCode && null != data) {
            String result = data.getStringExtra("PARAM_EDIT_TEXT");
            if (StringUtils.isNotEmpty(result)) {
                TagItem tag = new TagItem(0, result);

            }
        } else if (9090 == requestCode && null != data) {
            String result = data.getStringExtra("PARAM_EDIT_TEXT");
            if (StringUtils.isNotEmpty(result)) {
                TagItem tag = new TagItem(1, result);

            }
        } else if (requestCode == 2 && data != null) {
            // The gallery result is a serializable list of paths, and only the first path replaces
            // the sticker image.
            @SuppressWarnings("unchecked")
            List<String> photos = (List<String>) data.getSerializableExtra("PHOTOS");

            final String url = photos.get(0);
            EffectUtil.changeStickerImage(mImageView, PhotoProcessActivity.this, new MyHighlightView.OnDpiChangeListener() {
                @Override
                public void onInsufficientDpi(int dpi) {

                    switch (dpi) {
                        case 2:
                            dpiWarning.setVisibility(View.VISIBLE);
                            break;
                        case 0:
                            dpiWarning.setVisibility(View.GONE);
                            break;

                    }
                }
            }, url);
            ShowImageInfo(url);
        } else {
            // Every other request lands here. data is read without a null check in this branch.
            if (resultCode == RESULT_OK) {
                placeName = data.getStringExtra("placeName");
                if (placeName != null) {
                    // position is only assigned by infoDialog, so this write assumes that dialog
                    // has been opened.
                    position.setText(placeName);
                }
            } else {
                // PreviewAllActivity reports a failed upload: the editor jumps to the reported
                // page, shows the failure text in the page banner, and redraws.
                if (resultCode == UPLOAD_FAILED_RESULT_CODE) {
                    // The jump uses the already-loaded bean. A page that was never fetched is not
                    // requested here.
                    currentPage = data.getIntExtra("page", 0);
                    failedStr = data.getStringExtra("failedString");
                    pageErrorText.setText(failedStr);
                    errorLayoutPage.setVisibility(View.VISIBLE);
                    mImageView.clearOverlays();
                    EffectUtil.clear();
                    Loger.e("222222222","2222222222");
                    drawAlbum();
                    pageShow.setText((currentPage + 1) + "/" + pageCount);

                }
            }
        }
        // PHOTO_REQUEST_CODE results also go through the else branch above. RESULT_CODE matches
        // neither RESULT_OK nor UPLOAD_FAILED_RESULT_CODE, so only this block acts on them.
        if (resultCode == RESULT_CODE && requestCode == PHOTO_REQUEST_CODE) {

            // The returned lists replace the fields and are indexed by each element's group index
            // below.
            photoes = data.getStringArrayListExtra("inchPhotoes");
            names = data.getStringArrayListExtra("names");

            ArrayList<ElementTemplateBean> elements = new ArrayList<>();
            // Walks the page drawAlbum last drew, as held in pageBean.
            for (int i = 0; i < pageBean.getElementTemplateBeens().size(); i++) {
                final ElementTemplateBean elementTemplateBean = pageBean.getElementTemplateBeens().get(i);
                if (elementTemplateBean.getTemplate_name().equals("image") && elementTemplateBean.getIsOneSizePhoto() == 1) {
                    // An empty path for a slot that had an image clears it, marks imageChanged so
                    // toSave uploads the change, and reloads the default inch photo. A slot
                    // already empty is left alone.
                    if (photoes.get(elementTemplateBean.getGroupIndex()).equals("")) {
                        if (!elementTemplateBean.getImage().equals("")) {
                            elementTemplateBean.setImage("");
                            elementTemplateBean.setImageChanged(true);
                            Glide.with(this)
                                    .asBitmap()
                                    .load(elementTemplateBean.getInchphotodefalt())
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            if (elementTemplateBean.getCurrentPage() == currentPage) {
                                                EffectUtil.addBGStickerImage(mImageView, PhotoProcessActivity.this, elementTemplateBean, new MyHighlightView.OnDpiChangeListener() {
                                                    @Override
                                                    public void onInsufficientDpi(int dpi) {

                                                        switch (dpi) {
                                                            case 2:
                                                                dpiWarning.setVisibility(View.VISIBLE);
                                                                break;
                                                            case 0:
                                                                dpiWarning.setVisibility(View.GONE);
                                                                break;

                                                        }
                                                    }
                                                }, resource, elementTemplateBean.getElementXray() * 0.125f, elementTemplateBean.getElementYray() * 0.125f, elementTemplateBean.getElementRotate(), (int) (0.125f * elementTemplateBean.getElementWidth()), (int) (0.125f * elementTemplateBean.getElementHeight()), false);
                                            }
                                        }
                                    });
                        }
                    } else {
                        // A non-empty path is applied through EffectUtil.changeInchPhotoes with
                        // the slot's group index.
                        EffectUtil.changeInchPhotoes(mImageView, PhotoProcessActivity.this, new MyHighlightView.OnDpiChangeListener() {
                            @Override
                            public void onInsufficientDpi(int dpi) {

                                switch (dpi) {
                                    case 2:
                                        dpiWarning.setVisibility(View.VISIBLE);
                                        break;
                                    case 0:
                                        dpiWarning.setVisibility(View.GONE);
                                        break;

                                }
                            }
                        }, photoes.get(elementTemplateBean.getGroupIndex()), elementTemplateBean.getGroupIndex());

                    }

                } else if (elementTemplateBean.getTemplate_name().equals("inchphotowords")) {
                    // Name texts are matched to their photos by group index and flagged for
                    // upload.
                    elementTemplateBean.setContent(names.get(elementTemplateBean.getGroupIndex()));
                    elementTemplateBean.setHasChange(true);
                }
            }
            mImageView.postInvalidate();

        }
    }

    /**
     * Saves what onCreate's restore branch reads back. The bean is stored as a Parcelable, so all
     * loaded pages and their edits survive recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("albumTemplateBean", albumTemplateBean);
        outState.putString("templateId", templateId);
        outState.putString("editionName", editionName);
        outState.putString("albumId", albumId);
        outState.putString("from", from);
        outState.putInt("currentPage", currentPage);
        outState.putBoolean("hasCover", hasCover);
        outState.putInt("dateType", dateType);
        outState.putInt("dateType", dateType);
        outState.putString("price", price);
        outState.putString("express", express);
    }

    /**
     * Opens the date picker preset to today. updataPages and currentPage go to MyDatePickerDialog.
     * Either callback fills the shared date fields and then dialogDateCompare validates and writes
     * them.
     */
    private void dateDialog(final boolean updataPages) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        MyDatePickerDialog dialog = new MyDatePickerDialog(PhotoProcessActivity.this, dateType, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, new MyDatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The month from the picker is zero-based, so index 4 is stored as "5月". The full
                // string follows the pattern year年month月day日, which compareDate parses.
                PhotoProcessActivity.this.date = year + "年" + (month + 1) + "月" + day + "日";
                yearShow = year + "年";
                monthShow = (month + 1) + "月";
                dayShow = day + "日";

                dialogDateCompare();
            }
        }, new MyDatePickerDialog.OnNodaySetListener() {

            @Override
            public void onNodaySet(DatePicker arg0, int year, int month) {
                // Month-only selection: date gets no day part, and dayShow keeps whatever an
                // earlier pick left in it.
                yearShow = year + "年";
                monthShow = (month + 1) + "月";
                PhotoProcessActivity.this.date = year + "年" + (month + 1) + "月";

                dialogDateCompare();
            }

        }, year, month, day, currentPage, updataPages);
        dialog.myShow();
    }

    /**
     * Checks the picked date against the previous page and, if it is not earlier, writes yearShow,
     * monthShow and dayShow into the current page's date elements by their other content. With a
     * cover, pages 0 and 1 are written without comparison. Without a cover, only page 0 is.
     */
    private void dialogDateCompare() {
        if (hasCover) {
            // The previous page must already be loaded, because getPageBean(currentPage - 1) is
            // dereferenced.
            if (currentPage > 1) {
                for (int t = 1; t < albumTemplateBean.getPageBean(currentPage - 1).getElementTemplateBeens().size(); t++) {
                    if (albumTemplateBean.getPageBean(currentPage - 1).getElementTemplateBeens().get(t).getTemplate_name().equals("date")) {
                        if (albumTemplateBean.getPageBean(currentPage - 1).getElementTemplateBeens().get(t).getOtherContent().equals("year")) {
                            yearShow2 = albumTemplateBean.getPageBean(currentPage - 1).getElementTemplateBeens().get(t).getContent();
                        }
                        if (albumTemplateBean.getPageBean(currentPage - 1).getElementTemplateBeens().get(t).getOtherContent().equals("month")) {
                            monthShow2 = albumTemplateBean.getPageBean(currentPage - 1).getElementTemplateBeens().get(t).getContent();
                        }
                        if (albumTemplateBean.getPageBean(currentPage - 1).getElementTemplateBeens().get(t).getOtherContent().equals("day")) {
                            dayShow2 = albumTemplateBean.getPageBean(currentPage - 1).getElementTemplateBeens().get(t).getContent();
                        }
                        // Rebuilt after each date element by joining the three pieces. When that
                        // page has no date element, date2 keeps its earlier value.
                        date2 = yearShow2 + monthShow2 + dayShow2;
                    }
                }

                // compareDate accepts an empty date2 and an equal date as well as a later current
                // date.
                if (date2 == null || compareDate(date, date2)) {

                    for (int t = 1; t < albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().size(); t++) {
                        if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getTemplate_name().equals("date")) {

                            if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getOtherContent().equals("year")) {
                                albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setContent(yearShow);
                                albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setHasChange(true);
                            }
                            if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getOtherContent().equals("month")) {
                                albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setContent(monthShow);
                                albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setHasChange(true);
                            }
                            if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getOtherContent().equals("day")) {
                                albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setContent(dayShow);
                                albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setHasChange(true);
                            }
                            mImageView.postInvalidate();

                        }
                    }
                } else {
                    toast("所选时间不能小于上一页时间");
                }

            } else {
                // Cover page or first content page: the picked pieces are written directly and the
                // overlay is redrawn.
                for (int t = 1; t < albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().size(); t++) {
                    if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getTemplate_name().equals("date")) {

                        if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getOtherContent().equals("year")) {
                            albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setContent(yearShow);
                            albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setHasChange(true);
                        }
                        if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getOtherContent().equals("month")) {
                            albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setContent(monthShow);
                            albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setHasChange(true);
                        }
                        if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getOtherContent().equals("day")) {
                            albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setContent(dayShow);
                            albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setHasChange(true);
                        }
                        mImageView.postInvalidate();

                    }
                }
            }
        } else {
            // Without a cover, every page after page 0 must not be earlier than the page before
            // it.
            if (currentPage > 0) {
                for (int t = 1; t < albumTemplateBean.getPageBean(currentPage - 1).getElementTemplateBeens().size(); t++) {
                    if (albumTemplateBean.getPageBean(currentPage - 1).getElementTemplateBeens().get(t).getTemplate_name().equals("date")) {
                        if (albumTemplateBean.getPageBean(currentPage - 1).getElementTemplateBeens().get(t).getOtherContent().equals("year")) {
                            yearShow2 = albumTemplateBean.getPageBean(currentPage - 1).getElementTemplateBeens().get(t).getContent();
                        }
                        if (albumTemplateBean.getPageBean(currentPage - 1).getElementTemplateBeens().get(t).getOtherContent().equals("month")) {
                            monthShow2 = albumTemplateBean.getPageBean(currentPage - 1).getElementTemplateBeens().get(t).getContent();
                        }
                        if (albumTemplateBean.getPageBean(currentPage - 1).getElementTemplateBeens().get(t).getOtherContent().equals("day")) {
                            dayShow2 = albumTemplateBean.getPageBean(currentPage - 1).getElementTemplateBeens().get(t).getContent();
                        }
                        date2 = yearShow2 + monthShow2 + dayShow2;
                    }
                }

                // Same rule and same writes as the cover branch, one page earlier.
                if (date2 == null || compareDate(date, date2)) {
                    for (int t = 1; t < albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().size(); t++) {
                        if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getTemplate_name().equals("date")) {
                            if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getOtherContent().equals("year")) {
                                albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setContent(yearShow);
                                albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setHasChange(true);
                            }
                            if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getOtherContent().equals("month")) {
                                albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setContent(monthShow);
                                albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setHasChange(true);
                            }
                            if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getOtherContent().equals("day")) {
                                albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setContent(dayShow);
                                albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setHasChange(true);
                            }
                            mImageView.postInvalidate();

                        }
                    }
                } else {
                    toast("所选时间不能小于上一页时间");
                }

            } else {
                // Page 0 without a cover is written directly.
                for (int t = 1; t < albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().size(); t++) {
                    if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getTemplate_name().equals("date")) {

                        if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getOtherContent().equals("year")) {
                            albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setContent(yearShow);
                            albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setHasChange(true);

                        }
                        if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getOtherContent().equals("month")) {
                            albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setContent(monthShow);
                            albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setHasChange(true);
                        }
                        if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).getOtherContent().equals("day")) {
                            albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setContent(dayShow);
                            albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setHasChange(true);
                        }
                        mImageView.postInvalidate();

                    }
                }
            }
        }

    }


    /**
     * Returns false only when a parses to an earlier instant than b. Empty strings, equal instants
     * and parse failures all return true. A month-only value parses to the first of its month, so
     * it counts as earlier than the 15th of that month.
     */
    public boolean compareDate(String a, String b) {
        if (a.equals("") || b.equals("")) {
            return true;
        }
        try {
            SimpleDateFormat sdf;
            SimpleDateFormat sdf1;
            String stra = "";
            String strb = "";
            // The pattern is picked separately for each string by whether it contains 日, so a full
            // date can be compared with a month-only one.
            if (a.contains("日")) {
                stra = "yyyy年MM月dd日";
            } else {
                stra = "yyyy年MM月";
            }
            if (b.contains("日")) {
                strb = "yyyy年MM月dd日";
            } else {
                strb = "yyyy年MM月";
            }
            sdf = new SimpleDateFormat(stra);
            sdf1 = new SimpleDateFormat(strb);

            try {
                Date d1 = sdf.parse(a);
                Date d2 = sdf1.parse(b);
                // Comparing epoch milliseconds puts equal dates in the accepting branch.
                if (d1.getTime() > d2.getTime()) {
                    return true;
                } else if (d1.getTime() < d2.getTime()) {
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after a parse exception, so unparseable input never blocks navigation.
        return true;
    }


    /**
     * Shows msg in the custom toast_layout with the default duration.
     */
    public void toast(String msg) {
        View toastRoot = LayoutInflater.from(PhotoProcessActivity.this).inflate(R.layout.toast_layout, null);
        Toast toast = new Toast(PhotoProcessActivity.this);
        toast.setView(toastRoot);
        TextView message = (TextView) toastRoot.findViewById(R.id.toast_notice);
        message.setText(msg);
        toast.show();
    }

    /**
     * Schedules a task that checks once per second, after one second, whether the album still has
     * upload batches. When none remain it dismisses the wait dialog, then either saves the album
     * or finishes, and cancels itself.
     */
    private void getUploadTimer() {
        uploadTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread. A missing user or user id skips the check for this
                // tick, and the next tick retries.
                if (getUserInfo() != null && getUserInfo().getUserId() != null) {

                    // Zero or fewer pending batches means the uploads have drained.
                    if (uploadBatchDao.getAlbumUpLoadBatchs(getUserInfo().getUserId(), albumId).size() <= 0) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A caller from the template detail screen gets the album saved first, and
                        // SaveAlbumTask finishes the activity on success.
                        if (from != null && from.equals("TemplateDetailActivity")) {
                            saveAlbumTask = new SaveAlbumTask();
                            saveAlbumTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            finish();
                        }
                        // Stops further ticks. The Timer itself stays alive until onDestroy.
                        uploadTask.cancel();
                    }
                }
            }
        };
        // Each call schedules a new task and overwrites uploadTask, so onDestroy can only cancel
        // the latest one.
        timer.schedule(uploadTask, 1000, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // FileUtil.deleteAllFiles runs on every destroy, and the path map is cleared with it.
        FileUtil.deleteAllFiles(this, getApp());
        previewUrl.clear();
    }

    public static final int UPLOAD_FAILED_RESULT_CODE = 7419;

    /**
     * Renders the current page's band of the overlay into an ARGB_4444 bitmap. The band is as wide
     * as the overlay, and its height follows the page's aspect ratio.
     */
    public Bitmap createBitmap() {
        // For a 2400 by 3200 page on an overlay 1080 wide, the height is 3200 / 2400 × 1080 =
        // 1440.
        Float previewHeight = Float.valueOf((float) albumTemplateBean.getPageBean(currentPage).getPage_pixel_height() / (float) albumTemplateBean.getPageBean(currentPage).getPage_pixel_width() * (float) overlay.getWidth());

        Bitmap pageBitmap = Bitmap.createBitmap(overlay.getWidth(), previewHeight.intValue(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(pageBitmap);
        // Shifts the drawing up by half the spare height, so the vertically centered page band is
        // captured. With an overlay 1920 high and a band of 1440, it shifts by -240.
        c.translate(0, -(overlay.getHeight() - previewHeight.intValue()) / 2);
        overlay.draw(c);
        return pageBitmap;
    }

    /**
     * Queues the current page's edits with the SyncManager. It posts a copy of the whole element
     * list when any element has hasChange, then posts each image element whose imageChanged is set
     * on its own.
     */
    private void toSave() {
        // One changed text is enough to send every element of the page.
        if (wordsChange(albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens())) {

            ArrayList<ElementTemplateBean> elements = new ArrayList<>();
            // Copied into a new list before posting, so the sync receives its own list object
            // while the page keeps the original.
            elements.addAll(albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens());
            sm.postAlbumElement(elements, getUserInfo().getUserId());
        } else {
            Loger.e("元素属性没有改变", "元素属性没有改变");
        }

        for (int i = 0; i < albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().size(); i++) {

            if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(i).getTemplate_name().equals("image")) {
                // imageChanged is cleared before the post, so the same image is not sent again on
                // the next page change. hasChange is not touched here.
                if (albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(i).isImageChanged()) {
                    albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(i).setImageChanged(false);
                    sm.postAlbumElement(albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(i), getUserInfo().getUserId());
                }
            }
        }
    }

    /**
     * Child-info dialog for parents on certificate pages. It prefills the name (stored content, or
     * the element default when empty) and the gender, and on OK writes back only the values that
     * differ, each flagged for upload.
     */
    private void editChildInfoDialog() {
        View toastRoot = LayoutInflater.from(PhotoProcessActivity.this).inflate(R.layout.edit_child_info_dialog, null);

        final EditText etChildName = (EditText) toastRoot.findViewById(R.id.etChildName);

        final EditText etChildGender = (EditText) toastRoot.findViewById(R.id.etChildGender);

        TextView cancel = (TextView) toastRoot.findViewById(R.id.cancel);
        TextView ok = (TextView) toastRoot.findViewById(R.id.ok);


        etChildName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // Consuming the Enter key keeps the field on one line. The same listener appears
                // in every dialog below.
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)//修改回车键功能
                {
                    return true;

                }
                return false;

            }
        });
        etChildGender.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)//修改回车键功能
                {
                    return true;

                }
                return false;

            }
        });


        // Only certificate elements with other content "childname" or "childsex" feed this dialog.
        // The other sub-types are read nowhere here.
        for (int i = 0; i < pageBean.getElementTemplateBeens().size(); i++) {
            ElementTemplateBean element = pageBean.getElementTemplateBeens().get(i);

            switch (element.getTemplate_name()) {
                case "certificate":
                    switch (element.getOtherContent()) {
                        case "childgarden":
                            break;
                        case "childname":
                            if (element.getContent().equals("")) {
                                etChildName.setText(element.getElement());

                            } else {
                                etChildName.setText(element.getContent());

                            }
                            break;
                        case "childdate":
                            break;
                        case "childsex":
                            etChildGender.setText(element.getContent());

                            break;
                        case "principalname":
                            break;
                    }
                    break;
            }
        }
        // show() returns the dialog so the custom OK and cancel views can dismiss it.
        final AlertDialog builder = new AlertDialog.Builder(PhotoProcessActivity.this)
                .setView(toastRoot).show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String childname = etChildName.getText().toString();
                // The gender is trimmed but the name is not, so spaces around a name are kept.
                String childgender = etChildGender.getText().toString().trim();

                for (int i = 0; i < pageBean.getElementTemplateBeens().size(); i++) {
                    ElementTemplateBean element = pageBean.getElementTemplateBeens().get(i);

                    switch (element.getTemplate_name()) {
                        case "certificate":
                            switch (element.getOtherContent()) {
                                case "childgarden":
                                    break;
                                case "childname":
                                    // Unchanged values are not flagged, which keeps wordsChange
                                    // false when nothing was edited.
                                    if (!element.getContent().equals(childname)) {
                                        element.setContent(childname);
                                        element.setHasChange(true);
                                    }
                                    break;
                                case "childdate":
                                    break;
                                case "childsex":
                                    if (!element.getContent().equals(childgender)) {

                                        element.setContent(childgender);
                                        element.setHasChange(true);
                                    }
                                    break;
                                case "principalname":
                                    break;
                            }
                            break;
                    }
                }
                mImageView.postInvalidate();
                builder.dismiss();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });


    }

    /**
     * Asks the server to save the album. Only result code 40090 shows the success toast, opens
     * AlbumListActivity with from set to true, and finishes. Any other code shows the failure
     * toast, and a null result shows the network error.
     */
    public class SaveAlbumTask extends AsyncTask<String, String, Result> {

        private SaveAlbumTask() {
        }

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                // Any exception becomes a null result, which onPostExecute reports as a network
                // error.
                result = ApiClient.saveAlbum(getApp(), albumId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null) {
                if (result.getCode().equals("40090")) {
                    Toast.makeText(PhotoProcessActivity.this, "保存相册成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PhotoProcessActivity.this, AlbumListActivity.class);
                    intent.putExtra("from", true);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(PhotoProcessActivity.this, "保存相册失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(PhotoProcessActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Fetches the template data for the page currentPage holds when the task runs, merges it into
     * albumTemplateBean, refreshes the date type, background color and page count, then redraws.
     */
    public class GetTemplateDetailTask extends AsyncTask<String, String, Result> {

        private GetTemplateDetailTask() {
        }

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                // currentPage is read on the background thread at run time, not when the task is
                // created.
                result = ApiClient.getTemplateDetail(getApp(), albumId, currentPage);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            try {
                // The loading dialog closes on every outcome. Only code 40060 parses and draws,
                // and other codes leave the page undrawn without a message.
                dismissProgressDialog();
                JSONObject entity = null;
                if (null != result) {
                    if (result.getCode().equals("40060")) {
                        entity = (JSONObject) result.entity;
                        // Parses into the existing bean, so pages fetched earlier and their edits
                        // stay in it.
                        AlbumTemplateBean.parse(albumTemplateBean, entity, albumId);
                        //模板详情
                        dateType = albumTemplateBean.getDateType();
                        drawArea.setBackgroundColor(albumTemplateBean.getBackgroundColor());
                        pageCount = albumTemplateBean.getPage_count();
                        pageShow.setText((currentPage + 1) + "/" + pageCount);

                        mImageView.clearOverlays();
                        EffectUtil.clear();
                        drawAlbum();

                    }
                } else {
                    Toast.makeText(PhotoProcessActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows the loading dialog that onPostExecute dismisses.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("正在加载...");
        }
    }

    /**
     * Asks whether to keep the album. Saving waits for pending uploads or starts SaveAlbumTask.
     * Discarding stops every pending task, deletes its batch record and finishes.
     */
    private void showNeedSaveDialgo() {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage("退出后数据将丢失，是否先保存到我的相册？").setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Pending batches mean the save is postponed. The timer starts SaveAlbumTask once
                // they drain, because from is "TemplateDetailActivity" on this path.
                if (uploadBatchDao.getAlbumUpLoadBatchs(getUserInfo().getUserId(), albumId).size() > 0) {
                    progressDialog.setMessage("图片正在上传，请稍后...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    getUploadTimer();

                } else {
                    // A running save is not started twice. A finished or never-run task is
                    // replaced, since an AsyncTask can only execute once.
                    if (saveAlbumTask == null) {
                        saveAlbumTask = new SaveAlbumTask();
                        saveAlbumTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (saveAlbumTask.getStatus() == AsyncTask.Status.RUNNING) {

                    } else {
                        saveAlbumTask = new SaveAlbumTask();
                        saveAlbumTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }

            }
        }).setNegativeButton("不保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each batch's sync task is stopped before its database record is deleted.
                List<UploadBatch> list = uploadBatchDao.getAlbumUpLoadBatchs(getUserInfo().getUserId(), albumId);
                for (int i = 0; i < list.size(); i++) {
                    sm.stopTask(list.get(i).getTaskId());
                    uploadBatchDao.deleteBatch(list.get(i).getId());
                }
                finish();
            }
        }).show();
    }

    /**
     * Edits the cover's "words" text. It prefills from the element's content and uses its other
     * content as the hint, then writes the text into every "words" element on OK and redraws.
     */
    private void wordsDialog() {
        View toastRoot = LayoutInflater.from(PhotoProcessActivity.this).inflate(R.layout.words_dialog, null);
        final EditText etTitle = (EditText) toastRoot.findViewById(R.id.title);
        etTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)//修改回车键功能
                {
                    return true;

                }
                return false;

            }
        });
        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String first = s.toString();
                // A text that consists of only one space is cleared. A leading space before other
                // characters is kept.
                if (s.toString().length() == 1) {
                    if (first.equals(" ")) {
                        s.clear();
                    }
                }
            }
        });
        // When several "words" elements exist, the last one decides the prefill.
        for (int i = 0; i < pageBean.getElementTemplateBeens().size(); i++) {
            ElementTemplateBean element = pageBean.getElementTemplateBeens().get(i);
            switch (element.getTemplate_name()) {
                case "words":
                    etTitle.setText(element.getContent());
                    etTitle.setHint(element.getOtherContent());
                    break;
            }
        }
        new AlertDialog.Builder(PhotoProcessActivity.this)
                .setView(toastRoot)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String msg = etTitle.getText().toString();
                        for (int t = 1; t < albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().size(); t++) {
                            // editWords opens this dialog only when currentPage is 0, so checking
                            // the names on page 0 matches the page being written.
                            if (albumTemplateBean.getPages().get(0).getElementTemplateBeens().get(t).getTemplate_name().equals("words")) {

                                albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setContent(msg);
                                albumTemplateBean.getPageBean(currentPage).getElementTemplateBeens().get(t).setHasChange(true);
                                mImageView.postInvalidate();
                            }
                        }
                        mImageView.postInvalidate();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Edits the "wishes" element. It prefills content and hint, strips leading spaces while
     * typing, and on OK writes back only a changed text with hasChange set.
     */
    private void wishesDialog() {
        View toastRoot = LayoutInflater.from(PhotoProcessActivity.this).inflate(R.layout.wishes_dialog, null);
        final EditText etTitle = (EditText) toastRoot.findViewById(R.id.title);
        final TextView cancel = (TextView) toastRoot.findViewById(R.id.cancel);
        TextView ok = (TextView) toastRoot.findViewById(R.id.ok);


        etTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)//修改回车键功能
                {
                    return true;

                }
                return false;

            }
        });
        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String first = s.toString();
                // Deleting the first character changes the Editable and calls this watcher again,
                // so a pasted run of leading spaces is removed one per call until none is left.
                if (s.toString().length() >= 1) {
                    if (String.valueOf(first.charAt(0)).equals(" ")) {
                        s.delete(0, 1);
                    }
                }
            }
        });
        for (int i = 0; i < pageBean.getElementTemplateBeens().size(); i++) {
            ElementTemplateBean element = pageBean.getElementTemplateBeens().get(i);
            switch (element.getTemplate_name()) {
                case "wishes":
                    etTitle.setText(element.getContent());
                    etTitle.setHint(element.getOtherContent());
                    break;
            }
        }
        final AlertDialog builder = new AlertDialog.Builder(PhotoProcessActivity.this)
                .setView(toastRoot).show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String wishes = etTitle.getText().toString();
                for (int i = 0; i < pageBean.getElementTemplateBeens().size(); i++) {
                    ElementTemplateBean element = pageBean.getElementTemplateBeens().get(i);
                    switch (element.getTemplate_name()) {
                        case "wishes":
                            // Unchanged text is not flagged, so reopening and confirming without
                            // edits triggers no upload.
                            if (!element.getContent().equals(wishes)) {
                                element.setContent(wishes);
                                element.setHasChange(true);
                            }
                            break;
                    }
                    mImageView.postInvalidate();
                }
                builder.dismiss();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
    }

    /**
     * Certificate dialog for teachers. The school name is shown read-only, the date defaults to
     * the current time and the principal name to the element default, and on OK the two editable
     * values are written back when they differ.
     */
    private void certificateDialog() {
        View toastRoot = LayoutInflater.from(PhotoProcessActivity.this).inflate(R.layout.certificate_dialog, null);
        final TextView tvSchoolName = (TextView) toastRoot.findViewById(R.id.tvSchoolName);
        final EditText etTime = (EditText) toastRoot.findViewById(R.id.etTime);
        final EditText etPrincipalName = (EditText) toastRoot.findViewById(R.id.etPrincipalName);
        TextView cancel = (TextView) toastRoot.findViewById(R.id.cancel);
        TextView ok = (TextView) toastRoot.findViewById(R.id.ok);


        etTime.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)//修改回车键功能
                {
                    return true;

                }
                return false;

            }
        });
        etPrincipalName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)//修改回车键功能
                {
                    return true;

                }
                return false;

            }
        });


        for (int i = 0; i < pageBean.getElementTemplateBeens().size(); i++) {
            ElementTemplateBean element = pageBean.getElementTemplateBeens().get(i);

            switch (element.getTemplate_name()) {
                case "certificate":
                    switch (element.getOtherContent()) {
                        case "childgarden":
                            // Display only. The OK handler below never writes "childgarden" back.
                            tvSchoolName.setText(element.getElement());

                            break;
                        case "childname":

                            break;
                        case "childdate":
                            // An empty stored date shows the current time. That value is saved on
                            // OK only if it differs from the stored empty content.
                            if (element.getContent().equals("")) {
                                etTime.setText(String2Time.getCurrentTime());

                            } else {
                                etTime.setText(element.getContent());

                            }
                            break;
                        case "childsex":
                            break;
                        case "principalname":
                            if (element.getContent().equals("")) {
                                etPrincipalName.setText(element.getElement());

                            } else {
                                etPrincipalName.setText(element.getContent());

                            }
                            break;
                    }
                    break;
            }
        }
        final AlertDialog builder = new AlertDialog.Builder(PhotoProcessActivity.this)
                .setView(toastRoot).show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String childTime = etTime.getText().toString();

                // The principal name is trimmed before comparison, but the date text is not.
                String principalname = etPrincipalName.getText().toString().trim();
                for (int i = 0; i < pageBean.getElementTemplateBeens().size(); i++) {
                    ElementTemplateBean element = pageBean.getElementTemplateBeens().get(i);

                    switch (element.getTemplate_name()) {
                        case "certificate":
                            switch (element.getOtherContent()) {
                                case "childgarden":
                                    break;
                                case "childname":

                                    break;
                                case "childdate":
                                    if (!element.getContent().equals(childTime)) {
                                        element.setContent(childTime);
                                        element.setHasChange(true);
                                    }
                                    break;
                                case "childsex":
                                    break;
                                case "principalname":
                                    if (!element.getContent().equals(principalname)) {
                                        element.setContent(principalname);
                                        element.setHasChange(true);
                                    }
                                    break;
                            }
                            break;
                    }
                }
                mImageView.postInvalidate();
                builder.dismiss();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });


    }

    /**
     * Info dialog for ordinary pages. Title, height and weight (from the JSON content of "info"),
     * the relation (the "from" text after its prefix) and the place ("area") are edited together
     * and written back on OK, with hasChange set on each element that differs.
     */
    private void infoDialog() {
        View toastRoot = LayoutInflater.from(PhotoProcessActivity.this).inflate(R.layout.info_dialog, null);
        final EditText etTitle = (EditText) toastRoot.findViewById(R.id.title);
        final EditText etHeight = (EditText) toastRoot.findViewById(R.id.height);
        final EditText etWeight = (EditText) toastRoot.findViewById(R.id.weight);
        final EditText etRelation = (EditText) toastRoot.findViewById(R.id.relation);


        TextView cancel = (TextView) toastRoot.findViewById(R.id.cancel);
        TextView ok = (TextView) toastRoot.findViewById(R.id.ok);
        // Stored in the field, so a location result arriving through onActivityResult can update
        // this dialog's place text.
        position = (TextView) toastRoot.findViewById(R.id.position);

        etTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)//修改回车键功能
                {
                    return true;

                }
                return false;

            }
        });
        etRelation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)//修改回车键功能
                {
                    return true;

                }
                return false;

            }
        });
        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String first = s.toString();
                if (s.toString().length() >= 1) {
                    if (String.valueOf(first.charAt(0)).equals(" ")) {
                        s.delete(0, 1);
                    }
                }
            }
        });
        etRelation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String first = s.toString();
                if (s.toString().length() >= 1) {
                    if (String.valueOf(first.charAt(0)).equals(" ")) {
                        s.delete(0, 1);
                    }
                }
            }
        });
        etHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String first = s.toString();
                if (s.toString().length() >= 1) {
                    // A leading zero is removed while typing, and because the deletion calls the
                    // watcher again, "007" becomes "7". Weight follows the same rule below.
                    if (String.valueOf(first.charAt(0)).equals("0")) {
                        s.delete(0, 1);
                    }
                }
            }
        });
        etWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String first = s.toString();
                if (s.toString().length() >= 1) {
                    if (String.valueOf(first.charAt(0)).equals("0")) {
                        s.delete(0, 1);
                    }
                }
            }
        });
        for (int i = 0; i < pageBean.getElementTemplateBeens().size(); i++) {
            ElementTemplateBean element = pageBean.getElementTemplateBeens().get(i);
            switch (element.getTemplate_name()) {
                case "title":

                    etTitle.setText(element.getContent());
                    etTitle.setHint(element.getOtherContent());
                    break;
                // "info" content is JSON with optional "height" and "weight". A missing key clears
                // its field, and content that is not JSON is printed and leaves both fields as
                // they were.
                case "info":
                    String infoContent = element.getContent();
                    try {

                        JSONObject json = new JSONObject(infoContent);
                        if (json.has("height")) {
                            etHeight.setText(json.getString("height"));
                        } else {
                            etHeight.setText("");
                        }

                        if (json.has("weight")) {
                            etWeight.setText(json.getString("weight"));
                        } else {
                            etWeight.setText("");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case "from":
                    String fromContent = element.getContent();

                    // Stored text is the 3-character prefix "发自:" followed by the relation, so
                    // substring(3) recovers it: "发自:Mom" shows "Mom". Content of three characters
                    // or fewer leaves the field empty.
                    if (!TextUtils.isEmpty(fromContent) && fromContent.length() > 3) {
                        String relation = fromContent.substring(3, fromContent.length());
                        etRelation.setText(relation);
                    }
                    break;
                // An empty area keeps the layout's default place text.
                case "area":
                    if (!element.getContent().equals("")) {
                        position.setText(element.getContent());

                    }
                    break;
            }
        }
        position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        final AlertDialog builder = new AlertDialog.Builder(PhotoProcessActivity.this)
                .setView(toastRoot).show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titleStr = etTitle.getText().toString();

                String height = etHeight.getText().toString().trim();
                String weight = etWeight.getText().toString().trim();
                String relation = etRelation.getText().toString().trim();

                // The place is read from position, which a RESULT_OK activity result may have
                // replaced while the dialog was open.
                String placeNameStr = position.getText().toString().trim();
                for (int i = 0; i < pageBean.getElementTemplateBeens().size(); i++) {
                    ElementTemplateBean element = pageBean.getElementTemplateBeens().get(i);
                    switch (element.getTemplate_name()) {
                        case "title":
                            if (!element.getContent().equals(titleStr)) {
                                element.setContent(titleStr);
                                element.setHasChange(true);
                            }
                            break;

                        // Rebuilds the JSON with only the non-empty values. When both are empty
                        // the content becomes "{}", and it counts as changed whenever that string
                        // differs from the stored text.
                        case "info":


                            try {

                                JSONObject json = new JSONObject();

                                if (!TextUtils.isEmpty(weight)) {

                                    json.put("weight", weight);

                                }
                                if (!TextUtils.isEmpty(height)) {

                                    json.put("height", height);

                                }


                                String string = json.toString();

                                if (!element.getContent().equals(string)) {

                                    element.setContent(string);

                                    element.setHasChange(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "from":
                            if (!element.getContent().equals(relation)) {
                                if (TextUtils.isEmpty(relation)) {
                                    element.setContent("");
                                    element.setHasChange(true);
                                } else {

                                    // Stored with the same 3-character prefix that the prefill
                                    // strips, so the next edit shows only the relation. An emptied
                                    // relation clears the content instead.
                                    element.setContent("发自:" + relation);
                                    element.setHasChange(true);
                                }
                            }
                            break;
                        case "area":

                            if (!element.getContent().equals(placeNameStr)) {
                                // The placeholder text "选择位置" counts as no selection and is never
                                // stored.
                                if (!placeNameStr.equals("选择位置")) {
                                    element.setContent(placeNameStr);
                                    element.setHasChange(true);
                                }


                            }
                            break;
                    }
                    mImageView.postInvalidate();
                }
                builder.dismiss();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });


    }

    /**
     * Loads all device photos through PicCursorUtil on a background thread and refills the strip's
     * list in place on the main thread.
     */
    public class getCurrentGrop extends AsyncTask<String, Void, ArrayList<ImageBean>> {

        private getCurrentGrop() {
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public ArrayList<ImageBean> doInBackground(String... params) {
            // This local list shadows the field. Only onPostExecute copies its items into the
            // shared urlList.
            ArrayList<ImageBean> urlList = PicCursorUtil.getAllPhotos(PhotoProcessActivity.this);
            return urlList;
        }

        @Override
        public void onPostExecute(ArrayList<ImageBean> result) {
            // Cleared and refilled in place, because rAdapter was given this same list object in
            // initView.
            urlList.clear();
            urlList.addAll(result);
            // Hands the refilled list to the adapter again, then notifies it so the strip redraws.
            rAdapter.addDatas(urlList);
            rAdapter.notifyDataSetChanged();

        }
    }

}
