/*
 * Shows an album's pages in a swiping pager with its edition details, and sends the user on to
 * save, pay or order, share, recommend or change the cover color. The "isMade" intent extra picks
 * the mode. The mode decides which button group is visible and whether page URLs come from the
 * intent ("previewUrl", mode 2) or from the preview response. Server calls run as AsyncTasks on
 * the thread pool and write their results into activity fields such as editionId, realPrice, size
 * and info, which later steps (toPay, toCreateOrderActivity, share) read. Before saving or
 * ordering, a once-per-second Timer poll waits until this album has no pending upload batches. The
 * order path then checks for failed batches, runs the server album check, uploads the page list
 * and finally opens the order or recommend step.
 */
package com.elneto.mibaby.albumproduct.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.camera.ui.PhotoProcessActivity;
import com.elneto.mibaby.albumproduct.bean.EditionInfo;
import com.elneto.mibaby.albumproduct.bean.PreviewAllBean;
import com.elneto.mibaby.albumproduct.views.ScreenUtils;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.asyncupload.bean.UploadBatch;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.share.OneKeyShareCallback;
import com.elneto.mibaby.db.UploadBatchDao;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.MapWrapper;
import com.elneto.mibaby.views.ChildAlbumDialog;
import com.elneto.mibaby.views.HackyViewPager;
import com.elneto.mibaby.views.MultiLineRadioGroup;
import com.elneto.mibaby.views.ShadowImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields stay null until GetPreviewImage or GetEditionInfoTask succeeds, so methods that read
 * them (toPay, toCreateOrderActivity, share) depend on those tasks having finished first.
 */
public class PreviewAllActivity extends BabyActivity implements View.OnClickListener {
    public static final String TAG = "PreviewAllActivity";
    public TextView saveToAlbum;
    public TextView payMake;
    public RelativeLayout rlShare;
    public RelativeLayout rlFirstMake;
    public RelativeLayout rlBuyAgain;
    public ProgressDialog progressDialog;
    public TextView tvTitle;
    public TextView tvEdition;
    public TextView tvCoverColor;
    public TextView tvAlreadyUp;
    public TextView tvPrize;
    public TextView tvPemplateSize;
    public TextView tvPhotoNum;
    public ImageView coverImage;
    /**
     * Time in milliseconds of the last share sheet opened; share ignores calls that come within
     * 1000 ms of it.
     */
    public long lastClick;
    public String size;
    public String editionName;
    public String templateId;
    public String editionId;
    public String coverImgUrl;
    public EditionInfo info;
    public String tradeNo;
    public String orderId;
    public String price;
    public String title;
    public String money_paid;
    /**
     * Copy count from the preview data, passed to the payment screen as "buyNums".
     */
    public int num;
    public int imageCount;
    public String realPrice;
    public String postage;
    public HackyViewPager mViewPager;
    public TextView imgStat;
    /**
     * White until the preview response supplies its own background color.
     */
    public int backgroundColor;
    public ScrollView scroll_view;
    public String coverColor;
    public String coverColorId;
    public UploadBatchDao uploadBatchDao;
    /**
     * One Timer shared by every upload-wait poll; it is cancelled and nulled in onDestroy.
     */
    public Timer timer;
    public String albumId;
    public SyncManager sm;
    /**
     * Most recently scheduled poll; it cancels itself once the album has no pending batches.
     */
    public TimerTask uploadTask;
    public ViewPagerAdapter adapter;
    /**
     * Ordered page image URLs. The pager adapter holds this same list object, and
     * SendPreviewImages uploads it, so it is created in the constructor and is never null.
     */
    public ArrayList<String> stringList;
    public SendPreviewImages sendPreviewImagesTask;
    public GetPreviewImage getPreviewImage;
    public GetShareUrl getShareUrl;
    public View emptyView;
    /**
     * Mode selector; onCreate always overwrites it from the intent, with 2 when the extra is
     * absent.
     */
    public int isMade = 10;
    public TextView tvChangeColor;
    /**
     * Created only in mode 2 when the preview lists more than one cover color.
     */
    public AlubmSelectConfirmDialog dialog;
    public LinearLayout llPre;
    public String createOrderTime;
    public int recommended;
    public TextView recommendPatriarch;
    public int recommendType;
    public ImageView recommendImg;

    public PreviewAllActivity() {
        stringList = new ArrayList<String>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_all);
        progressDialog = new ProgressDialog(this);
        timer = new Timer();
        sm = SyncManager.getInstance();
        recommended = getIntent().getIntExtra("recommended",0);
        recommendType = getIntent().getIntExtra("recommendType",0);
        // With no "isMade" extra the screen runs in mode 2, which expects a "previewUrl" extra.
        isMade = getIntent().getIntExtra("isMade", 2);
        templateId = getIntent().getStringExtra("templateId");
        albumId = getIntent().getStringExtra("albumId");
        backgroundColor = Color.parseColor("#ffffff");
        uploadBatchDao = new UploadBatchDao(this);
        // findViews must run before initView, because initView attaches listeners and sets
        // visibility on the views it looks up.
        findViews();
        initView();
    }

    /**
     * Loads the first page as a bitmap and sizes the pager to full screen width with the image's
     * aspect ratio. It requires stringList to hold at least one URL, since it reads index 0.
     */
    private void calculateViewPagerHight(){
        Glide.with(this).asBitmap().load(stringList.get(0)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                int w = resource.getWidth();
                int h = resource.getHeight();
                ViewGroup.LayoutParams params = mViewPager.getLayoutParams();
                params.width = ScreenUtils.getScreenWidth(PreviewAllActivity.this);
                // Multiplying before dividing keeps integer precision: a 1080 px screen and an
                // 800x600 image give 1080*600/800 = 810 px.
                params.height = params.width * h / w;
                mViewPager.setLayoutParams(params);
            }
        });
    }

    private void findViews() {
        saveToAlbum = (TextView) findViewById(R.id.saveToAlbum);
        payMake = (TextView) findViewById(R.id.payMake);
        rlShare = (RelativeLayout) findViewById(R.id.rlShare);
        rlFirstMake = (RelativeLayout) findViewById(R.id.rlFirstMake);
        rlBuyAgain = (RelativeLayout) findViewById(R.id.rlBuyAgain);
        coverImage = (ImageView) findViewById(R.id.ivImage);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvEdition = (TextView) findViewById(R.id.tvEdition);
        tvCoverColor = (TextView) findViewById(R.id.tvCoverColor);
        tvAlreadyUp = (TextView) findViewById(R.id.tvAlreadyUp);
        tvPrize = (TextView) findViewById(R.id.tvPrize);
        tvPemplateSize = (TextView) findViewById(R.id.templateSize);
        tvPhotoNum = (TextView) findViewById(R.id.photoNum);
        emptyView = findViewById(R.id.emptyView);
        llPre = (LinearLayout) findViewById(R.id.llPre);
        recommendPatriarch = (TextView) findViewById(R.id.recommendPatriarch);
        recommendImg = (ImageView) findViewById(R.id.recommendImg);

        tvChangeColor = (TextView) findViewById(R.id.tvChangeColor);

        mViewPager = (HackyViewPager) findViewById(R.id.viewPager);
        imgStat = (TextView) findViewById(R.id.page);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
    }

    /**
     * Every mode starts GetPreviewImage. Mode 4 and any unlisted value show only share, mode 3
     * adds buy-again, and mode 2 shows the first-make group and fills pages from the intent.
     */
    private void initView() {

        saveToAlbum.setOnClickListener(this);
        payMake.setOnClickListener(this);
        rlShare.setOnClickListener(this);
        rlBuyAgain.setOnClickListener(this);
        recommendPatriarch.setOnClickListener(this);

        if (isMade == 4) {
            rlShare.setVisibility(View.VISIBLE);
            rlBuyAgain.setVisibility(View.GONE);
            rlFirstMake.setVisibility(View.GONE);
            getPreviewImage = new GetPreviewImage();
            getPreviewImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else if (isMade == 3) {
            rlShare.setVisibility(View.VISIBLE);
            rlBuyAgain.setVisibility(View.VISIBLE);
            rlFirstMake.setVisibility(View.GONE);
            getPreviewImage = new GetPreviewImage();
            getPreviewImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (isMade == 2) {
            getPreviewImage = new GetPreviewImage();
            getPreviewImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Only mode 2 fetches edition info, which toCreateOrderActivity needs before it can
            // open the order screen.
            new GetEditionInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            rlShare.setVisibility(View.GONE);
            rlBuyAgain.setVisibility(View.GONE);
            rlFirstMake.setVisibility(View.VISIBLE);
            // Keys are sorted with their natural ordering, so page order follows key order.
            // Arrays.sort throws ClassCastException if the keys are not mutually comparable, and a
            // missing extra makes getMap fail with NullPointerException.
            MapWrapper mapWrapper = (MapWrapper) getIntent().getSerializableExtra("previewUrl");
            Set<?> keys = mapWrapper.getMap().keySet();
            Object[] keyss = keys.toArray();
            Arrays.sort(keyss);
            for (Object p : keyss) {
                String url = (String) mapWrapper.getMap().get(p);
                stringList.add(url);
            }
            // The adapter is built here in mode 2 because GetPreviewImage leaves stringList alone
            // in that mode.
            initAdapter();
        } else {
            rlShare.setVisibility(View.VISIBLE);
            rlBuyAgain.setVisibility(View.GONE);
            rlFirstMake.setVisibility(View.GONE);
            getPreviewImage = new GetPreviewImage();
            getPreviewImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Uses the recommendType from the intent; GetPreviewImage later overwrites the field, but
        // initView does not run again. When the recommend button is made visible here, its
        // visibility is what SendPreviewImages and CheckAlbumTask test to choose the recommend
        // path over ordering.
        if(recommendType == 1){
            recommendImg.setVisibility(View.VISIBLE);
            if(recommended == 0 && getUserInfo().getUserType().equals("11")){
                rlBuyAgain.setVisibility(View.GONE);
                rlFirstMake.setVisibility(View.VISIBLE);
                recommendPatriarch.setVisibility(View.VISIBLE);
                payMake.setVisibility(View.GONE);
            }
        }
    }

    public void back(View view) {
        finish();
    }

    /**
     * Sizes the pager, installs a fresh adapter over stringList, and resets the indicator to the
     * first page. It runs again after preview data refills the list, replacing the previous
     * adapter.
     */
    private void initAdapter() {
        calculateViewPagerHight();
        adapter = new ViewPagerAdapter(stringList);
        //设置适配器
        mViewPager.setAdapter(adapter);
        mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @SuppressLint("NewApi")
            @Override
            public void transformPage(View page, float position) {
                // Pages shrink toward the sides: position 0 gives e = 1 and scale 1.0, position
                // 0.5 gives 0.75, and position ±1 gives e = 0 and scale 0.5.
                float e = Math.abs(Math.abs(position) - 1.0f);
                page.setScaleX(e / 2 + 0.5f);
                page.setScaleY(e / 2 + 0.5f);
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Indicator is 1-based: selecting position 2 of 5 shows "3 / 5".
                String str = String.format("%d / %d", position + 1, mViewPager.getAdapter().getCount());
                imgStat.setText(str);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setCurrentItem(0);
        // onPageSelected does not fire for the initial item, so the first indicator text is set by
        // hand.
        String str = String.format("%d / %d", 1, mViewPager.getAdapter().getCount());
        imgStat.setText(str);
    }

    /**
     * Serves one inflated view per URL and holds a reference to the caller's list rather than its
     * own copy.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        public ArrayList<String> mStringList;
        public int color;

        public ViewPagerAdapter(ArrayList<String> imageList) {
            mStringList = imageList;
        }

        @Override
        public int getCount() {
            return mStringList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, final int position) {
            // Inflated without a parent and added to the container explicitly before returning.
            View v = LayoutInflater.from(PreviewAllActivity.this).inflate(R.layout.pre_imageviews, null);
            final ImageView iv = (ImageView) v.findViewById(R.id.imageVeiws);
            TextView tv = (TextView) v.findViewById(R.id.page);
            final ShadowImageView rlBg = (ShadowImageView) v.findViewById(R.id.shadowView);
            // The per-page number is hidden because the activity shows its own indicator in
            // imgStat.
            tv.setVisibility(View.GONE);
            final String imagePath = mStringList.get(position);
            // Sizing waits for the bitmap to arrive. The image gets screen width minus 26dp and
            // the shadow background screen width minus 20dp, both scaled by the aspect ratio. For
            // example, with a 1080 px screen, a density of 3 and an 800x600 image, the image is
            // 1002x751 and the shadow 1020x765.
            Glide.with(PreviewAllActivity.this).asBitmap().load(imagePath).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    int w = resource.getWidth();
                    int h = resource.getHeight();
                    ViewGroup.LayoutParams params = iv.getLayoutParams();
                    params.width = ScreenUtils.getScreenWidth(PreviewAllActivity.this) - DisplayUtils.Dp2Px(PreviewAllActivity.this, 26);
                    params.height = params.width * h / w;
                    iv.setLayoutParams(params);
                    iv.setImageBitmap(resource);

                    ViewGroup.LayoutParams params1 = rlBg.getLayoutParams();
                    params1.width = ScreenUtils.getScreenWidth(PreviewAllActivity.this) - DisplayUtils.Dp2Px(PreviewAllActivity.this, 20);
                    params1.height = params1.width * h / w;
                    rlBg.setLayoutParams(params1);
                }
            });
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);//默认

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only mode 2 allows editing: tapping a page opens the editor at that 0-based
                    // position and closes this screen.
                    if (isMade == 2) {
                        Intent intent = new Intent(PreviewAllActivity.this, PhotoProcessActivity.class);
                        intent.putExtra("currentPage", position);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            viewGroup.addView(v);
            return v;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    /**
     * Pay and recommend share one path, and save has a similar one. If this user and album still
     * have upload batches, a blocking progress dialog appears and the poll takes over; otherwise
     * the next step runs at once.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlShare:
                getShareUrl = new GetShareUrl();
                getShareUrl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case R.id.payMake:
                if (uploadBatchDao.getAlbumUpLoadBatchs(getUserInfo().getUserId(), albumId).size() > 0) {
                    progressDialog.setMessage("图片正在上传，请稍后...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Passing true makes the poll end in checkAlbum; save passes false so the poll
                    // ends in SaveAlbumTask.
                    getUploadTimer(true);
                } else {
                    checkAlbum();
                }
                break;
            case R.id.recommendPatriarch:
                if (uploadBatchDao.getAlbumUpLoadBatchs(getUserInfo().getUserId(), albumId).size() > 0) {
                    progressDialog.setMessage("图片正在上传，请稍后...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    getUploadTimer(true);
                } else {
                    checkAlbum();
                }
                break;
            case R.id.rlBuyAgain:
                // Mode 3 reuses the existing order and goes straight to payment; in other modes
                // the page list is uploaded and the order flow continues.
                if (isMade == 3)
                    toPay();
                else
                    payForAlbum();
                break;
            case R.id.saveToAlbum:
                if (uploadBatchDao.getAlbumUpLoadBatchs(getUserInfo().getUserId(), albumId).size() > 0) {
                    progressDialog.setMessage("图片正在上传，请稍后...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    getUploadTimer(false);
                } else {
                    new SaveAlbumTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
        }
    }

    /**
     * Built during construction on the main thread, so message 0 sent from the Timer thread makes
     * checkAlbum run on the main thread, where it can show dialogs.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0)
                checkAlbum();
        }
    };

    /**
     * Collects the distinct 0-based pages of failed batches and sorts them. Failed pages 2, 0, 2
     * become [0, 2], and the message lists pages 1 and 3. With no failures it hands off to
     * CheckAlbumTask. Otherwise the user can go back to edit, returning the lowest failed page, or
     * retry and wait through the poll again.
     */
    private void checkAlbum() {
        final List<UploadBatch> failedAlbumUpLoadBatchs = uploadBatchDao.getFailedAlbumUpLoadBatchs(getUserInfo().getUserId(), albumId);
        final List<Integer> pages = new ArrayList<>();
        for (int i = 0; i < failedAlbumUpLoadBatchs.size(); i++) {
            if (!pages.contains(failedAlbumUpLoadBatchs.get(i).getPage())) {
                pages.add(failedAlbumUpLoadBatchs.get(i).getPage());
            }
        }
        Collections.sort(pages);
        if (pages.size() > 0) {
            String message = "相册的";
            for (int i = 0; i < pages.size(); i++) {
                // Pages are stored 0-based and shown 1-based; the closing phrase is appended only
                // after the last page.
                message += "第" + (pages.get(i) + 1) + "页";
                if (i == pages.size() - 1) {
                    message += "上传照片遇到问题";
                }
            }
            final String failedString = message;
            new ChildAlbumDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton("编辑查看", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.putExtra("failedString", failedString);
                                    // pages is sorted, so this is the lowest failed page. It is
                                    // handed back to the caller with UPLOAD_FAILED_RESULT_CODE.
                                    intent.putExtra("page", pages.get(0));
                                    setResult(PhotoProcessActivity.UPLOAD_FAILED_RESULT_CODE, intent);
                                    finish();
                                }
                            }
                    )
                    .setNegativeButton("重试上传", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Each failed batch is retried, not just one per page. The
                                    // poll then calls checkAlbum again once no batches remain, so
                                    // batches that fail again bring this dialog back.
                                    for (int i = 0; i < failedAlbumUpLoadBatchs.size(); i++) {
                                        sm.recoverUpLoad(failedAlbumUpLoadBatchs.get(i));
                                    }
                                    progressDialog.setMessage("图片正在上传，请稍后...");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    getUploadTimer(true);
                                    dialog.dismiss();
                                }
                            }
                    )
                    .create(true)
                    .show();
        } else {
            new CheckAlbumTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Polls every 1000 ms, starting after 1000 ms, and skips a run while user info or its id is
     * missing. Once no batches remain, it dismisses the progress dialog, runs the follow-up chosen
     * by b and stops further runs, so the follow-up happens once per poll. Each call makes a new
     * task and stores it in uploadTask.
     */
    private void getUploadTimer(final boolean b) {
        uploadTask = new TimerTask() {
            @Override
            public void run() {
                if (getUserInfo() != null && getUserInfo().getUserId() != null)
                    if (uploadBatchDao.getAlbumUpLoadBatchs(getUserInfo().getUserId(), albumId).size() <= 0) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (b) {
                            handler.sendEmptyMessage(0);
                        } else {
                            new SaveAlbumTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        uploadTask.cancel();

                    }
            }
        };
        timer.schedule(uploadTask, 1000, 1000);
    }

    /**
     * Fetches the album's preview by albumId. On failure it returns null, which the caller reports
     * with the network error toast.
     */
    public class GetPreviewImage extends AsyncTask<String, Object, Result> {

        private GetPreviewImage() {
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getPreviewImage(getApp(), albumId);
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            try {
                if (result != null) {

                    if (result.getCode().equals("40500")) {
                        JSONObject json = (JSONObject) result.entity;
                        Gson gson = new Gson();
                        PreviewAllBean datas = gson.fromJson(json.toString(), PreviewAllBean.class);
                        editionId = datas.getEdition_id();
                        tradeNo = datas.getTrade_no();
                        orderId = datas.getOrder_id();
                        price = datas.getPrice();
                        title = datas.getTemplate_title();
                        coverImgUrl = datas.getThumbUrl();
                        // Built from the cover's real size, for example width 210 and height 285
                        // give "210*285 mm".
                        size = datas.getCover_real_width() + "*" + datas.getCover_real_height() + " mm";
                        num = datas.getNumber();
                        imageCount = datas.getImage_count();
                        realPrice = datas.getReal_price();
                        postage = datas.getPostage();
                        money_paid = datas.getMoney_paid();
                        coverColor = datas.getCover_color_name();
                        coverColorId = datas.getCover_color();
                        createOrderTime = datas.getOrder_create_time();
                        // This overwrites the intent's recommendType after initView has already
                        // used it, so button visibility does not change here.
                        recommendType = datas.getRecommend_type();
                        // A stored paid amount of "0" is replaced by price plus postage as a
                        // float: "98.00" and "10" give "108.0". A missing value for any of these
                        // three throws and ends this step through the catch.
                        if (money_paid.equals("0"))
                            money_paid = String.valueOf(Float.valueOf(realPrice) + Float.valueOf(postage));

                        // Color.parseColor throws IllegalArgumentException on an unrecognized
                        // color string, which skips everything below through the outer catch.
                        backgroundColor = Color.parseColor(datas.getBackground_color());

                        scroll_view.setBackgroundColor(backgroundColor);
                        // Must follow the field assignments above, since viewSetData reads size,
                        // realPrice and imageCount from fields rather than from the bean.
                        viewSetData(datas);

                        if (isMade == 2) {
                            if (datas.getCoverColors().size() > 1) {
                                tvChangeColor.setVisibility(View.VISIBLE);
                                dialog = new AlubmSelectConfirmDialog(PreviewAllActivity.this, datas);
                            } else
                                tvChangeColor.setVisibility(View.GONE);
                            // The listener is attached even with one color, but the button is then
                            // hidden, so the dialog it shows is never needed.
                            tvChangeColor.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.show();
                                }
                            });
                        } else {
                            tvChangeColor.setVisibility(View.GONE);
                            // Cleared before refilling so that repeated responses replace the page
                            // list instead of appending to it.
                            stringList.clear();
                            if (datas.getImage().size() > 0) {
                                for (int i = 0; i < datas.getImage().size(); i++) {
                                    stringList.add(datas.getImage().get(i).getImage_oss());
                                }
                            }
                            // With an empty image list, calculateViewPagerHight's read of index 0
                            // throws, and the outer catch leaves no new adapter installed.
                            initAdapter();
                        }
                    } else {
                        Toast.makeText(PreviewAllActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PreviewAllActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the info labels and loads the cover thumbnail; the price is colored through an HTML
     * font tag.
     */
    private void viewSetData(PreviewAllBean previewAllBean) {
        editionName = previewAllBean.getEdition_name();
        tvTitle.setText(previewAllBean.getTemplate_title());
        tvEdition.setText("款式：" + editionName);
        tvCoverColor.setText("封面颜色：" + previewAllBean.getCover_color_name());
        tvAlreadyUp.setText("已上传：" + previewAllBean.getUpload_image_count() + "张");
        tvPrize.setText(Html.fromHtml("<font color='#FB6F48'>" + realPrice));
        tvPemplateSize.setText("尺寸：" + size);
        tvPhotoNum.setText("照片数：" + imageCount + "张");

        Glide.with(PreviewAllActivity.this).load(previewAllBean.getThumbUrl()).into(coverImage);
    }


    private void payForAlbum() {
        sendPreviewImagesTask = new SendPreviewImages();
        sendPreviewImagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens payment for the existing order with request code 1646. The "edition" extra is copied
     * from the label, so it carries the label's prefix, and the photo count is sent as labelled
     * text rather than a number.
     */
    private void toPay() {
        Intent intent = new Intent(PreviewAllActivity.this, AlbumPaymentActivity.class);
        intent.putExtra("from", "previewAllActivity");
        intent.putExtra("orderId", orderId);
        intent.putExtra("photoNum", "照片数：" + imageCount);
        intent.putExtra("price", money_paid);
        intent.putExtra("tradeNo", tradeNo);
        intent.putExtra("templateName", title);
        intent.putExtra("templateSize", "尺寸：" + size);
        intent.putExtra("edition", tvEdition.getText().toString());
        intent.putExtra("buyNums", num);
        intent.putExtra("coverColor", coverColor);
        intent.putExtra("order_create_time", createOrderTime);
        startActivityForResult(intent, 1646);
    }


    /**
     * Uploads the current page URL list. On code "21000" it recommends when the recommend button
     * is visible and otherwise opens the order screen.
     */
    public class SendPreviewImages extends AsyncTask<String, String, Result> {
        /**
         * This task's own dialog hides the activity's progressDialog field inside the task.
         */
        public ProgressDialog progressDialog = new ProgressDialog(PreviewAllActivity.this);

        private SendPreviewImages() {
        }

        @Override
        public Result doInBackground(String... strings) {
            try {
                return ApiClient.sendPreviewTask(getApp(), albumId,stringList);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            progressDialog.dismiss();
            if (result != null) {
                if (result.getCode().equals("21000")) {
                    if(recommendPatriarch.getVisibility() ==View.VISIBLE){
                        new RecommendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else
                        toCreateOrderActivity();
                } else {
                    Toast.makeText(PreviewAllActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(PreviewAllActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPreExecute() {
            progressDialog.setMessage("正在上传预览图，请稍后...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Cancelling the Timer discards all of its scheduled tasks, so no poll can start work after
     * the activity is gone. A cancelled Timer cannot schedule again, hence the null.
     */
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
    }

    /**
     * Server-side completeness check before paying or recommending. Code "40100" goes straight to
     * the preview upload. Otherwise the "count" of photos still missing decides between an alert
     * and the next step.
     */
    public class CheckAlbumTask extends AsyncTask<String, String, Result> {

        private CheckAlbumTask() {
        }

        @Override
        public Result doInBackground(String... strings) {
            try {
                return ApiClient.checkAlbum(getApp(), albumId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            try {
                if (result != null) {
                    if (result.getCode().equals("40100")) {
                        payForAlbum();
                    } else {
                        JSONObject jsonObject = (JSONObject) result.entity;
                        // Without a "count" key no dialog appears and no step follows, so the tap
                        // has no visible result.
                        if (jsonObject.has("count")) {
                            int restPhotoCount = jsonObject.getInt("count");
                            // A positive count blocks the flow with an alert whose wording depends
                            // on whether the recommend button is showing; zero or below continues
                            // to recommend or preview upload.
                            if (restPhotoCount > 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        PreviewAllActivity.this);
                                if(recommendPatriarch.getVisibility() ==View.VISIBLE)
                                    builder.setMessage("还有" + restPhotoCount + "张图片未添加,请添加完再推荐")
                                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                                else
                                    builder.setMessage("还有" + restPhotoCount + "张图片未添加,请编辑完再制作")
                                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                            } else{
                                if(recommendPatriarch.getVisibility() ==View.VISIBLE)
                                    new RecommendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                else
                                    payForAlbum();
                            }


                        }
                    }
                } else {
                    Toast.makeText(PreviewAllActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires info from GetEditionInfoTask; while it is missing, it is asked for again and no
     * order screen opens. Without a saved address, only an empty "address"
     * extra is sent, and addressId, name and phone are left out.
     */
    private void toCreateOrderActivity() {
        if (info == null) {
            Toast.makeText(PreviewAllActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            new GetEditionInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }
        Intent intent = new Intent(PreviewAllActivity.this, CreateOrderActivity.class);
        if (info.getAddress() != null) {
            // Province, city, district and street are joined with no separator into one address
            // string.
            intent.putExtra("address", info.getAddress().getProvince_name() + info.getAddress().getCity_name() + info.getAddress().getDistrict_name() + info.getAddress().getAddress());
            intent.putExtra("addressId", info.getAddress().getAddress_id());
            intent.putExtra("name", info.getAddress().getName());
            intent.putExtra("phone", info.getAddress().getPhone());

        } else {
            intent.putExtra("address", "");
        }
        intent.putExtra("albumId", albumId);
        intent.putExtra("imageUrl", info.getImage());
        intent.putExtra("editionId", editionId);
        intent.putExtra("type", editionName);
        // Sends the real price and postage separately, not the combined money_paid used by toPay.
        intent.putExtra("price", realPrice);
        intent.putExtra("freight", postage);
        intent.putExtra("title", title);
        // Here the photo count is an int extra, while toPay sends it as labelled text.
        intent.putExtra("photoNum", imageCount);
        intent.putExtra("widthHeight", size);
        intent.putExtra("coverColor", coverColor);
        intent.putExtra("coverColorId", coverColorId);
        intent.putExtra("coverSize",info.getCoverSize());
        startActivity(intent);
    }

    /**
     * Requests share data with type 1 for this album. On code "22001" with a "url" key it also
     * reads "title" and "content"; if either is absent, getString throws and the catch prints it.
     */
    public class GetShareUrl extends AsyncTask<String, Object, Result> {

        private GetShareUrl() {
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getChildAlbumShare(getApp(), 1, albumId);
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            try {
                if (result != null) {
                    if (result.getCode().equals("22001")) {
                        JSONObject jsonObject = (JSONObject) result.entity;
                        if (jsonObject.has("url")) {
                            String shareUrl = jsonObject.getString("url");
                            String title = jsonObject.getString("title");
                            String content = jsonObject.getString("content");
                            share(shareUrl, title, content);
                        }
                    } else {
                        Toast.makeText(PreviewAllActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PreviewAllActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A blank title or text becomes a single space. Calls within 1000 ms of the last opened sheet
     * are ignored, so taps 600 ms apart open only one sheet. The share image is coverImgUrl, which
     * stays null until the preview data has loaded.
     */
    private void share(String url, String c_title, String content) {
        // 分享功能
        c_title = c_title.equals("") ? " " : c_title;
        content = content.equals("") ? " " : content;
        long time = System.currentTimeMillis() - lastClick;
        if (time > 1000) {
            lastClick = System.currentTimeMillis();
            OnekeyShare oks = new OnekeyShare();
            oks.disableSSOWhenAuthorize();
            oks.setDialogMode();
            oks.setTitle(c_title);
            oks.setTitleUrl(url);
            oks.setText(content);
            oks.setImageUrl(coverImgUrl);
            oks.setUrl(url);
            // The link target and title link are the same URL; the callback receives the share
            // outcome.
            oks.setCallback(new OneKeyShareCallback(this, getApp()));
            oks.show(this);
        }
    }

    /**
     * Loads edition info by templateId and albumId. On code "40110" it replaces info; on any other
     * outcome info keeps its previous value, possibly null.
     */
    public class GetEditionInfoTask extends AsyncTask<String, String, Result> {
        private GetEditionInfoTask() {
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.GetEditionInfo(getApp(), templateId, albumId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null) {
                try {
                    if ("40110".equals(result.getCode())) {
                        JSONObject jsonObject = (JSONObject) result.entity;
                        info = EditionInfo.parse(jsonObject);
                    } else {
                        Toast.makeText(PreviewAllActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(PreviewAllActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setHeight(int w, int h) {
        int padding = DisplayUtils.Dp2Px(this, 40);
    }

    /**
     * Sends the chosen cover color. On code "40093" it records the new color, reopens the editor
     * at page 0 with the returned cover URL and closes this screen. cover_url stays null when the
     * response has no such key.
     */
    public class ChangeAlbumColorTask extends AsyncTask<String, String, Result> {
        public String colorCode;
        public String colorName;
        public String coverUrl;

        public ChangeAlbumColorTask(String colorCode, String colorName) {
            this.colorCode = colorCode;
            this.colorName = colorName;
        }

        @Override
        public Result doInBackground(String... strings) {
            try {
                return ApiClient.changeAlbumColorTask(
                        getApp(), albumId, colorCode
                );
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            try {
                if (result != null) {
                    if (result.getCode().equals("40093")) {
                        JSONObject jsonObject = (JSONObject) result.entity;
                        if (jsonObject.has("cover_url")) {
                            coverUrl = jsonObject.getString("cover_url");
                        }
                        int haveCover = 0;
                        if (jsonObject.has("have_cover")) {
                            haveCover = jsonObject.getInt("have_cover");
                        }
                        // The color fields change only after the server accepts the change, so a
                        // failed request leaves the previous color in place.
                        coverColorId = colorCode;
                        coverColor = colorName;
                        tvCoverColor.setText("封面颜色：" + coverColor);
                        Intent intent = new Intent(PreviewAllActivity.this, PhotoProcessActivity.class);
                        intent.putExtra("cover_url", coverUrl);
                        intent.putExtra("currentPage", 0);
                        startActivity(intent);
                        finish();
                        // Flags the app-level saved-album list for refresh, because the album's
                        // cover color changed.
                        getApp().setSaveAlbumNeedRefresh(true);
                    } else {
                        Toast.makeText(PreviewAllActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PreviewAllActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A Dialog that never shows itself: it builds a separate bottom sheet, and show() opens that
     * sheet instead. The color list is built from the preview data. The entry whose code equals
     * coverColorId at construction time is pre-checked; if none matches, colorCode and colorName
     * stay null until the user checks one.
     */
    public class AlubmSelectConfirmDialog extends Dialog {
        public Activity activity;
        public Dialog sheetDialog;
        public TextView sureButton;
        public String colorCode;
        public String colorName;
        public String thumbUrl;
        public ImageView coverImage;
        public TextView titleView;
        public TextView priceView;
        public TextView originalPriceView;
        public ImageView closeImage;
        public MultiLineRadioGroup colorGroup;


        public AlubmSelectConfirmDialog(Activity context, final PreviewAllBean previewAllBean) {
            super(context);
            activity = context;
            thumbUrl = previewAllBean.getThumbUrl();
            sheetDialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
            View sheetView = LayoutInflater.from(activity).inflate(R.layout.album_change_color_dialog, null);

            titleView = (TextView) sheetView.findViewById(R.id.tvTitle);
            priceView = (TextView) sheetView.findViewById(R.id.tvPrice);
            originalPriceView = (TextView) sheetView.findViewById(R.id.originalPrice);
            // The original price is drawn struck through, next to the real price.
            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            coverImage = (ImageView) sheetView.findViewById(R.id.cover_img);
            closeImage = (ImageView) sheetView.findViewById(R.id.close);
            colorGroup = (MultiLineRadioGroup) sheetView.findViewById(R.id.rgCoverColor);
            closeImage = (ImageView) sheetView.findViewById(R.id.close);
            sureButton = (TextView) sheetView.findViewById(R.id.sure);

            sheetDialog.setContentView(sheetView);
            Window dialogWindow = sheetDialog.getWindow();
            // Anchors the sheet to the bottom of the screen; its width is set in show().
            dialogWindow.setGravity(Gravity.BOTTOM);
            Glide.with(activity).load(thumbUrl).into(coverImage);
            titleView.setText(previewAllBean.getTemplate_title());
            priceView.setText("￥" + previewAllBean.getReal_price());
            originalPriceView.setText("原价：￥" + previewAllBean.getPrice());
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the change with whatever color is selected, then closes the sheet at
                    // once, before the request completes.
                    new ChangeAlbumColorTask(colorCode,colorName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    sheetDialog.dismiss();
                }
            });

            // Names are appended in list order, so a radio position equals an index into
            // getCoverColors, which onItemChecked relies on.
            for (int i = 0; i < previewAllBean.getCoverColors().size(); i++) {
                colorGroup.append(previewAllBean.getCoverColors().get(i).getColorName());
                // coverColorId was assigned in GetPreviewImage before this dialog is created, so
                // the current color is pre-checked.
                if (previewAllBean.getCoverColors().get(i).getColorCode().equals(coverColorId)) {
                    colorGroup.setItemChecked(i);
                    colorCode = previewAllBean.getCoverColors().get(i).getColorCode();
                    colorName = previewAllBean.getCoverColors().get(i).getColorName();
                }
            }
            colorGroup.setOnCheckChangedListener(new MultiLineRadioGroup.OnCheckedChangedListener() {
                @Override
                public void onItemChecked(MultiLineRadioGroup view, int position, boolean checked) {
                    colorCode = previewAllBean.getCoverColors().get(position).getColorCode();
                    colorName = previewAllBean.getCoverColors().get(position).getColorName();
                }
            });

            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sheetDialog.dismiss();
                }
            });
        }

        @Override
        public void show() {
            sheetDialog.show();
            // 将对话框宽度设为屏幕宽度
            Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕
            WindowManager.LayoutParams p = sheetDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
            p.width = (int) (d.getWidth());
            sheetDialog.getWindow().setAttributes(p);
        }
    }

    /**
     * Saves the album. Code "40090" reports success and opens the album list with "from" set to
     * true; any other code shows a save-failed toast.
     */
    public class SaveAlbumTask extends AsyncTask<String, String, Result>{

        @Override
        public Result doInBackground(String... strings) {
            try{
                return ApiClient.saveAlbum(getApp(),albumId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            if (result != null) {
                if(result.getCode().equals("40090")){
                    Toast.makeText(PreviewAllActivity.this, "保存到相册成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PreviewAllActivity.this, AlbumListActivity.class);
                    intent.putExtra("from", true);
                    startActivity(intent);
                    finish();
                }else{
                    Toast.makeText(PreviewAllActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(PreviewAllActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Recommends this album to the class id held by the app. Any non-null response shows the
     * server's message and moves to the album list whatever its code; a null result only closes
     * the progress dialog.
     */
    public class RecommendTask extends AsyncTask<String,String,Result>{
        public ProgressDialog progressDialog = new ProgressDialog(PreviewAllActivity.this);

        private RecommendTask() {
        }

        @Override
        public Result doInBackground(String... strings) {
            try{
                return ApiClient.recommendPatriarch(getApp(),getApp().getClassId(),albumId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPreExecute() {
            progressDialog.setMessage("正在推荐，请稍后...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(PreviewAllActivity.this,result.getMessage(),Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(PreviewAllActivity.this, AlbumListActivity.class);
                intent.putExtra("from", true);
                startActivity(intent);
                finish();
            }
        }
    }
}
