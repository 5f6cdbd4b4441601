/*
 * Builds an album screen with a ViewPager of up to three fragments: templates, saved albums and,
 * for teacher users only, a stats page. The header labels switch pages, and onPageSelected moves
 * the underline views, recolours the labels and shows the publish button only on page 0. The
 * publish button opens a popup menu. Its entries open KefuDialog, open AlbumHelpActivity, or run
 * GetShareUrl, which fetches share data off the main thread and hands it to share() for the
 * OnekeyShare dialog. A new intent with the boolean extra "from" set to true jumps to page 1 and
 * refreshes the saved-album fragment.
 */
package com.elneto.mibaby.albumproduct.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.fragment.AlbumTemplateFragment;
import com.elneto.mibaby.albumproduct.fragment.ReferralStatsFragment;
import com.elneto.mibaby.albumproduct.fragment.SavedAlbumFragment;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.share.OneKeyShareCallback;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.views.KefuDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 一键作册列表页面
 */
public class AlbumListActivity extends BabyActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shown only when getUserInfo().isTeacher() is true, so other users never see the header
     * labels or reach page 2 through them.
     */
    public RelativeLayout rlTop3;                // 老师的类别选择，顶部3个分类
    public TextView tvTemplate;                //    作册模版
    public TextView tvSavedAlbum;                //    我的作册
    public TextView tvReferralStats;            //    推荐统计

    public ViewPager viewPager;

    /**
     * The position in this list is the pager index: 0 is templates, 1 is saved albums, 2 is stats.
     * The tab click handlers and onPageSelected rely on that order.
     */
    public List<Fragment> fragmentList = new ArrayList<Fragment>();
    public ViewPagerAdapter adapter;

    public View container_publish;

    public View tab1;
    public View tab2;
    public View tab3;

    public PopupWindow popupWindow;

    public String shareImageUrl;

    public int dateType;

    public boolean from;

    public String templateId;

    /**
     * Time in milliseconds of the last share() call that went through. It starts at 0, so the
     * first share is never dropped.
     */
    public long lastClick;

    public RefreshListener mRefreshListener;

    /**
     * fragmentList holds strong references to the same instances, so these references stay set
     * while the list keeps them.
     */
    public WeakReference<AlbumTemplateFragment> albumTemplateFragment;

    public WeakReference<SavedAlbumFragment> savedAlbumFragment;

    public WeakReference<ReferralStatsFragment> referralStatsFragment;

    public interface RefreshListener {
        void refresh(boolean refresh);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // findViews must run before initPopupWindow, which attaches a listener to
        // container_publish. initView needs the pager and header views that findViews looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        findViews();
        initPopupWindow();
        initView();
    }

    private void findViews() {
        rlTop3 = (RelativeLayout) findViewById(R.id.rlTop3);
        tvTemplate = (TextView) findViewById(R.id.tvTemplate);
        tvSavedAlbum = (TextView) findViewById(R.id.tvSavedAlbum);
        tvReferralStats = (TextView) findViewById(R.id.tvReferralStats);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        container_publish = findViewById(R.id.container_publish);
        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);
        tab3 = findViewById(R.id.tab3);
    }

    private void initPopupWindow() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.make_album_popup, null);
        TextView tvService = (TextView) popupView.findViewById(R.id.tvService);
        TextView tvShare = (TextView) popupView.findViewById(R.id.tvShare);
        TextView tvHelp = (TextView) popupView.findViewById(R.id.tvHelp);
        // Its width is passed to KefuDialog when the service entry is tapped.
        final Display display = getWindowManager().getDefaultDisplay();
        tvService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each popup entry acts only while the popup is showing, and dismisses it before
                // opening the next screen or dialog.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    KefuDialog dialog = new KefuDialog(AlbumListActivity.this, display.getWidth());
                    dialog.show();
                }
            }
        });

        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Helper
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(AlbumListActivity.this, AlbumHelpActivity.class);
                    startActivity(intent);
                }
            }
        });

        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    // An AsyncTask instance can run only once, so each tap creates a new one.
                    // THREAD_POOL_EXECUTOR lets it run alongside other tasks instead of waiting in
                    // the default serial queue.
                    GetShareUrl task = new GetShareUrl();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        // The popup takes the size of its content, not a fixed size.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setOutsideTouchable(true);
        // 设置动画效果

        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        // 0x33000000 is black with alpha 0x33 (51 of 255, about 20%), which gives a faint dark
        // backdrop.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        //>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 删除 PopupWindow<<<<<<<<<<<<<<<<<<<<<<<<<<<<

        View popupViewDelete = inflater.inflate(R.layout.album_product_popup, null);
        TextView tvDelete = (TextView) popupViewDelete.findViewById(R.id.tvDelete);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        container_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps a second tap from showing the popup again while it is open. The
                // offsets place it 20 px left of the button and 5 px below it.
                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(container_publish, -20, 5);
                }
            }
        });
    }

    /**
     * 初始化
     */
    private void initView() {
        if (getUserInfo().isTeacher()) {
            rlTop3.setVisibility(View.VISIBLE);
        } else {
            rlTop3.setVisibility(View.GONE);
        }
        // If newInstance throws, the error is only logged. The failed fragment and any after it in
        // this block are left out, so the pager has fewer pages.
        try {
            albumTemplateFragment = new WeakReference<AlbumTemplateFragment>(AlbumTemplateFragment.newInstance());
            savedAlbumFragment = new WeakReference<SavedAlbumFragment>(SavedAlbumFragment.newInstance());
            if (getUserInfo().isTeacher()) {
                referralStatsFragment = new WeakReference<ReferralStatsFragment>(ReferralStatsFragment.newInstance());
            }
        } catch (Exception e) {
            Loger.e("初始化fragment", e.toString());
        }
        if (null != albumTemplateFragment && null != albumTemplateFragment.get()) {
            fragmentList.add(albumTemplateFragment.get());
        }
        if (null != savedAlbumFragment && null != savedAlbumFragment.get()) {
            fragmentList.add(savedAlbumFragment.get());
        }
        // The stats page is added only for teachers, so their pager has three pages and everyone
        // else's has two.
        if (null != referralStatsFragment && null != referralStatsFragment.get() && getUserInfo().isTeacher()) {
            fragmentList.add(referralStatsFragment.get());
        }
        // The adapter reads fragmentList on every call, so the list must be complete before it is
        // set here.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        tvTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These indexes match the order in which the fragments were added above. ViewPager
                // clamps an index past the last page to the last page.
                viewPager.setCurrentItem(0);
            }
        });
        tvSavedAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        tvReferralStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });
    }


    // <<<<<<<<<<<<<<<<<<<<<< post方法 >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    //分享作品
    public class GetShareUrl extends AsyncTask<String, Object, Result> {

        /**
         * Private, so only code in this activity can create the task.
         */
        private GetShareUrl() {
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                /**
                 *
                 * 发起网络请求，返回Result，最后根据这个Result类
                 * 的状态码(Result.getCode())，来进行相应的操作。
                 *
                 */

                Result result = ApiClient.getChildAlbumShare(getApp(), 3, "");
                return result;

            } catch (Exception e) {
                e.printStackTrace();
                this.publishProgress(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            try {
                if (result != null) { // 如果服务器端返回数据不为空、解析赋值数据
                    if (result.getCode().equals("22001")) {
                        JSONObject jsonObject = (JSONObject) result.entity;
                        String url = "";
                        if (jsonObject.has("url"))
                            url = jsonObject.getString("url");
                        String title = "";
                        if (jsonObject.has("title"))
                            title = jsonObject.getString("title");
                        String content = "";
                        if (jsonObject.has("content"))
                            content = jsonObject.getString("content");
                        String pic_url = "";
                        if (jsonObject.has("pic_url"))
                            pic_url = jsonObject.getString("pic_url");
                        share(title, content, pic_url, url);
                    } else {
                        Toast.makeText(AlbumListActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AlbumListActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void share(String title, String text, String imgurl, String shareUrl) {
        // Drops a call that comes within 1000 ms of the last accepted one. For example, with
        // lastClick at 5000, a call at 5800 gives 800, which is not over 1000, so it returns. A
        // call at 6100 gives 1100, so it shares and sets lastClick to 6100.
        if (System.currentTimeMillis() - lastClick <= 1000) {
            return;
        }
        lastClick = System.currentTimeMillis();

        OnekeyShare oneKeyShare = new OnekeyShare();
        oneKeyShare.disableSSOWhenAuthorize();
        oneKeyShare.setDialogMode();
        oneKeyShare.setTitle(title);
        // The same link is used for both the title link and the content link.
        oneKeyShare.setTitleUrl(shareUrl);
        oneKeyShare.setText(text);
        oneKeyShare.setImageUrl(imgurl);
        oneKeyShare.setUrl(shareUrl);

        // 启动分享
        oneKeyShare.setCallback(new OneKeyShareCallback(this, getApp()));
        oneKeyShare.show(this);
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for a
     * position. After the activity is recreated, the restored fragments are shown instead of the
     * entries in fragmentList.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each branch shows one underline, makes its label white, gives the other labels
        // create_album_title, and shows the publish button only on the templates page. The first
        // page's look comes from the layout, because this callback fires only when the page
        // changes. Positions above 2 change nothing.
        if (position == 0) {
            tab1.setVisibility(View.VISIBLE);
            tab2.setVisibility(View.INVISIBLE);
            tab3.setVisibility(View.INVISIBLE);
            tvTemplate.setTextColor(getResources().getColor(R.color.white));
            tvSavedAlbum.setTextColor(getResources().getColor(R.color.create_album_title));
            tvReferralStats.setTextColor(getResources().getColor(R.color.create_album_title));
            container_publish.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            tab1.setVisibility(View.INVISIBLE);
            tab2.setVisibility(View.VISIBLE);
            tab3.setVisibility(View.INVISIBLE);
            tvTemplate.setTextColor(getResources().getColor(R.color.create_album_title));
            tvSavedAlbum.setTextColor(getResources().getColor(R.color.white));
            tvReferralStats.setTextColor(getResources().getColor(R.color.create_album_title));
            container_publish.setVisibility(View.GONE);
        } else if (position == 2) {
            tab1.setVisibility(View.INVISIBLE);
            tab2.setVisibility(View.INVISIBLE);
            tab3.setVisibility(View.VISIBLE);
            tvTemplate.setTextColor(getResources().getColor(R.color.create_album_title));
            tvSavedAlbum.setTextColor(getResources().getColor(R.color.create_album_title));
            tvReferralStats.setTextColor(getResources().getColor(R.color.white));
            container_publish.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent, so the extra below is read
        // from it rather than from the intent that started the activity.
        setIntent(intent);
        from = getIntent().getBooleanExtra("from", false);
        if (from) {
            // The page is switched before the refresh, so the saved-album page is on screen while
            // it reloads.
            viewPager.setCurrentItem(1);
            // After a configuration change the pager shows the fragment restored by the
            // FragmentManager, so the attached instance is looked up there.
            SavedAlbumFragment target = savedAlbumFragment.get();
            // The loop keeps the last attached SavedAlbumFragment it finds. If none is attached,
            // target stays as the instance from the weak reference.
            List<Fragment> attached = getSupportFragmentManager().getFragments();
            if (attached != null) {
                for (Fragment f : attached) {
                    if (f instanceof SavedAlbumFragment && f.isAdded()) {
                        target = (SavedAlbumFragment) f;
                    }
                }
            }
            target.refresh(from);
        }
    }

    /**
     * The View parameter matches the click-handler signature and is not read.
     */
    public void back(View v) {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The menu is closed whenever the screen leaves the foreground, but not while the activity
        // is finishing.
        if (popupWindow != null && !isFinishing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
