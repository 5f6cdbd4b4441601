/*
 * Full-screen pager over local images passed in the intent, with a header showing the text,
 * comment count and, for growth records, like count of the entity the images belong to. The int
 * extra "type" selects the entity kind: for 1 (album), 2 (growth record) and 3 (notice), onResume
 * starts a matching AsyncTask whose onPostExecute fills tvContent and tvComment and, for 2 and 3,
 * stores growDetail or noticeDetail. Those fields stay null until a fetch succeeds, so the like,
 * icon and comment handlers depend on that fetch finishing first. Other types get only an icon and
 * visibility settings, with no fetch.
 */
package com.elneto.mibaby.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.album.activity.AlbumCommentsActivity;
import com.elneto.mibaby.classcircle.album.activity.AlbumDetail;
import com.elneto.mibaby.classcircle.album.bean.ClassAlbum;
import com.elneto.mibaby.classcircle.notice.activity.NoticeDetail;
import com.elneto.mibaby.classcircle.notice.bean.ClassNotice;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.growth.activity.ViewGrow;
import com.elneto.mibaby.growth.bean.GrowDetail;
import com.elneto.mibaby.views.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowImage5 extends BabyActivity {

    public ViewPager viewPager;
    public GrowDetail growDetail;
    public ClassNotice noticeDetail;
    public ImageView[] imageViews;
    public ImageView imageView;
    public ViewGroup group;
    public ArrayList<ImageInfo> imageUrls;
    public String classId;
    public String entityId;//公告、成长记或相册的id
    /**
     * Entity kind from the intent: 1 album, 2 growth record, 3 notice, 4 diet, 5 schedule; 8 only
     * selects an icon.
     */
    public int type;
    public TextView tvContent, tvCollect, tvComment, imgStat;
    public ImageView ivIcon;
    public GetAlbumReplyTask getAlbumReplyTask;
    public LikeTask mLikeTask;
    public GetNoticeTask mGetNoticeTask;
    public GetGrowDetailTask growDetailTask;
    public LinearLayout collect, llComment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are looked up before initView because initView writes to them right away.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image5);
        group = (ViewGroup) findViewById(R.id.viewGroup);
        viewPager = (ViewPager) findViewById(R.id.guidePages);
        tvContent = (TextView) findViewById(R.id.tvContent);
        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        tvCollect = (TextView) findViewById(R.id.tvCollect);
        collect = (LinearLayout) findViewById(R.id.collect);
        tvComment = (TextView) findViewById(R.id.tvComment);
        imgStat = (TextView) findViewById(R.id.imgStat);
        llComment = (LinearLayout) findViewById(R.id.llComment);

        initView();
    }

    @Override
    public void onDestroy() {
        // cancel(true) makes AsyncTask skip onPostExecute, so a late result does not touch views
        // of a destroyed activity.
        if (getAlbumReplyTask != null) {
            getAlbumReplyTask.cancel(true);
        }
        if (mLikeTask != null) {
            mLikeTask.cancel(true);
        }
        if (mGetNoticeTask != null) {
            mGetNoticeTask.cancel(true);
        }
        if (mGetNoticeTask != null) {
            mGetNoticeTask.cancel(true);
        }
        super.onDestroy();
    }

    private void initView() {
        Bundle extras = getIntent().getExtras();
        classId = extras.getString("classId");
        entityId = extras.getString("entityId");
        type = extras.getInt("type");
        // Only growth records show the like button; albums, notices and growth records show the
        // comment row; diet and schedule hide both.
        if (type == 2) {
            // 成长记
            collect.setVisibility(View.VISIBLE);
            llComment.setVisibility(View.VISIBLE);

        } else if (type == 3) {
            // 公告
            collect.setVisibility(View.GONE);
            llComment.setVisibility(View.VISIBLE);

        } else if (type == 1) {
            // 相册
            collect.setVisibility(View.GONE);
            llComment.setVisibility(View.VISIBLE);

        } else if (type == 4) {
            // 饮食
            collect.setVisibility(View.GONE);
            llComment.setVisibility(View.GONE);

        } else if (type == 5) {
            // 日程
            collect.setVisibility(View.GONE);
            llComment.setVisibility(View.GONE);
        }

        // Each ImageInfo supplies a local file path that the pager adapter loads.
        imageUrls = extras.getParcelableArrayList("com.elneto.mibaby.IMAGES");
        int position = extras.getInt("com.elneto.mibaby.IMAGE_POSITION", 0);


        if (type == 3) {
            ivIcon.setImageResource(R.drawable.gonggao3);
        } else if (type == 1) {
            ivIcon.setImageResource(R.drawable.xiangce3);
        } else if (type == 2) {
            ivIcon.setImageResource(R.drawable.chengzhang3);
        } else if (type == 4) {
            ivIcon.setImageResource(R.drawable.btn_diet4);
        } else if (type == 5) {
            ivIcon.setImageResource(R.drawable.btn_schedule4);
        } else if (type == 8) {
            ivIcon.setImageResource(R.drawable.dynamic_up3);
        }


        ImagePagerAdapter adapter = new ImagePagerAdapter(imageUrls);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        // If position is nonzero, this selection fires onPageSelected, which sets the counter,
        // e.g. position 2 of 5 shows "3 / 5". ViewPager already starts on page 0, so position 0
        // fires nothing and the counter is set by hand below.
        viewPager.setCurrentItem(position);
        if (position == 0) {
            String st = String.format("%d / %d", new Object[]{1, viewPager.getAdapter().getCount()});
            imgStat.setText(st);
        }

        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Likes are ignored until GetGrowDetailTask has loaded the growth record.
                if (growDetail == null) {
                    return;
                }
                mLikeTask = new LikeTask(ShowImage5.this, growDetail);
                // A "0" flag is sent as "1"; any other value is passed on unchanged to LikeTask as
                // its only parameter.
                String hasLike = growDetail.getmIsZan();
                if (hasLike.equals("0")) {
                    hasLike = "1";
                }
                mLikeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hasLike);
            }
        });

        ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Opens the entity's detail screen with fromWhere 1. Notices and growth records
                // need the loaded detail's id, so before loading getId throws on null, the
                // exception is caught, and the tap has no effect. Albums use entityId directly.
                try {
                    Intent i = new Intent();
                    if (type == 3) {
                        i.setClass(ShowImage5.this, NoticeDetail.class);
                        i.putExtra("noticeId", noticeDetail.getId());
                        i.putExtra("fromWhere", 1);
                        i.putExtra("classId", classId);

                    } else if (type == 2) {
                        i.setClass(ShowImage5.this, ViewGrow.class);
                        i.putExtra("growthId", growDetail.getId());
                        i.putExtra("fromWhere", 1);
                    } else if (type == 1) {
                        i.setClass(ShowImage5.this, AlbumDetail.class);
                        i.putExtra("albumId", entityId);
                    }
                    startActivity(i);
                } catch (
                        Exception e) {

                }
            }
        });


    }


    public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // position is zero-based, so the second page shows "2 / N", with N the number of
            // images.
            String st = String.format("%d / %d", new Object[]{position + 1, viewPager.getAdapter().getCount()});
            imgStat.setText(st);
        }

    }


    public void back(View v) {
        this.finish();
    }


    /**
     * Routes like the icon click but with fromWhere 2, and for albums opens the comments screen
     * instead of the album detail; failures are caught the same way.
     */
    public void comment(View v) {

        try {
            Intent i = new Intent();
            if (type == 3) {
                i.setClass(ShowImage5.this, NoticeDetail.class);
                i.putExtra("noticeId", noticeDetail.getId());
                i.putExtra("fromWhere", 2);
                i.putExtra("classId", classId);

            } else if (type == 2) {
                i.setClass(ShowImage5.this, ViewGrow.class);
                i.putExtra("growthId", growDetail.getId());
                i.putExtra("fromWhere", 2);
            } else if (type == 1) {
                i.setClass(ShowImage5.this, AlbumCommentsActivity.class);
                i.putExtra("albumId", entityId);
            }
            startActivity(i);
        } catch (
                Exception e) {

        }

    }

    /**
     * Builds one zoomable page per ImageInfo. The inflated page root is the key object returned by
     * instantiateItem, so isViewFromObject compares views and destroyItem removes that same root
     * from the container.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        public ArrayList<ImageInfo> images;
        public LayoutInflater inflater;

        public ImagePagerAdapter(ArrayList<ImageInfo> images) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);

            final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);

            // Zoom is limited to between 1x and 5x.
            imageView.setMinScale(1.0f);

            imageView.setMaxScale(5.0f);
            String localPath = images.get(position).getLocalPath();
            ImageLoader.getInstance().displayImage("file://" + localPath, imageView, MibabyApplication.defaultOptions);
            view.addView(imageLayout, 0);
            return imageLayout;

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No adapter state is saved, and restoreState is empty to match.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * Sends a like for entityId with the flag passed to execute. An exception in the background is
     * published as progress, so its toast runs on the main thread and hasError makes onPostExecute
     * skip its own handling.
     */
    public class LikeTask extends AsyncTask<String, Object, Result> {

        public Context context;
        public boolean hasError;

        public LikeTask(Context context, GrowDetail diary) {
            this.context = context;
        }

        @Override
        public void onProgressUpdate(Object... values) {
            if (values != null && values.length > 0) {
                if (values[0] instanceof Exception) {
                    hasError = true;
                    Toast.makeText(context, R.string.like_grow_error, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.likeGrows(getApp(), entityId, params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {

            if (hasError) {

            } else {

                try {
                    //赞 16004
                    if (result != null
                            && result.getCode().equals("16004")) {
                        try {
                            JSONObject data = (JSONObject) result.entity;
                            // The "count" field of the response becomes the new like count, and
                            // the label is rebuilt from it.
                            growDetail.setmIsZan("1");
                            growDetail.setLike(data.getInt("count"));
                            tvCollect.setText("赞 " + growDetail.getLikeCount());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(context, "您已赞过！", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Loads the album given as the first execute parameter. On code "18000" it parses the album
     * and shows its note and total, which is used as the comment count; code "18001" and every
     * other result leave the views unchanged.
     */
    public class GetAlbumReplyTask extends AsyncTask<String, Object, Result> {

        private GetAlbumReplyTask() {
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null
                    && result.entity != null
                    && result.getCode().equals("18000")) {
                try {
                    JSONObject data = (JSONObject) result.entity;
                    ClassAlbum album = ClassAlbum.parse(data);
                    tvComment.setText(" " + album.getTotal());
                    tvContent.setText(album.getNote());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (result != null
                    && result.entity != null
                    && result.getCode().equals("18001")) {

            }
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getAlbumDetail(getApp(), params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the header refreshes after returning from the detail or comment
        // screens opened here. Each resume creates a new task and overwrites the field, so
        // onDestroy can cancel only the latest one.
        if (type == 2) {
            collect.setVisibility(View.VISIBLE);
            growDetailTask = new GetGrowDetailTask(entityId);
            growDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (type == 3) {
            // 公告
            collect.setVisibility(View.GONE);
            mGetNoticeTask = new GetNoticeTask(getApp(), false);
            mGetNoticeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entityId);
        } else if (type == 1) {
            // 相册
            collect.setVisibility(View.GONE);
            getAlbumReplyTask = new GetAlbumReplyTask();
            getAlbumReplyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entityId);
        }
    }

    /**
     * Fetches the notice whose id is the first execute parameter, using classId; the constructor
     * arguments are not kept.
     */
    public class GetNoticeTask extends AsyncTask<String, Object, Result> {
        public GetNoticeTask(Context con, boolean isUpdate) {

        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Result doInBackground(String... params) {
            String noticeId = params[0];
            try {
                return ApiClient.getNotice(getApp(), noticeId, classId, true, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            // 14000
            if (result != null
                    && result.entity != null
                    && result.getCode().equals("14000")) {
                List<ClassNotice> parseNoticeGson = new ArrayList<ClassNotice>();
                try {
                    // Only an array entity updates noticeDetail, and its first element is used. An
                    // empty list makes get(0) throw, and the catch leaves the labels unchanged.
                    if (result.entity instanceof JSONArray) {
                        parseNoticeGson.addAll(ClassNotice.parse((JSONArray) result.entity));
                        noticeDetail = parseNoticeGson.get(0);
                    }
                    tvContent.setText(noticeDetail.getContent());
                    tvComment.setText(" " + noticeDetail.getReplyCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (result != null && result.entity != null
                    && result.getCode().equals("20005")) {
                Toast.makeText(ShowImage5.this, "没有获取到数据，该公告可能已被删除", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(ShowImage5.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The growth record id comes from the constructor, not from execute parameters. When
     * ignoreResult is true, onPostExecute returns without touching any view.
     */
    public class GetGrowDetailTask extends AsyncTask<String, Object, Result> {
        public boolean ignoreResult;
        public String growthId;

        public GetGrowDetailTask(String growthId) {
            super();
            this.growthId = growthId;
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getGrow(getApp(), growthId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute(Result result) {
            if (ignoreResult)
                return;
            // Code "20004" is success: the parsed growDetail enables the like, icon and comment
            // handlers, and the comment count is the size of its comments list. Code "16020" shows
            // the deleted-record toast, and any other result is ignored.
            if (result != null && result.entity != null
                    && result.getCode().equals("20004")) {
                try {
                    JSONObject data = (JSONObject) result.entity;
                    growDetail = GrowDetail.parse(data);
                    tvContent.setText(growDetail.getNote());
                    tvComment.setText(" " + growDetail.getComments().size());
                    tvCollect.setText("赞 " + growDetail.getLikeCount());
                    try {
                        growDetail.getmIsZan();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (result != null && result.entity != null
                    && result.getCode().equals("16020")) {
                Toast.makeText(ShowImage5.this, "没有获取到数据，该成长记可能已被删除",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }


}
