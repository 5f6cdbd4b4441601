/*
 * Shows a list of images in a full-screen pager that can be swiped and zoomed. onCreate reads the
 * ImageInfo list and the start index from the intent; after recreation the saved index replaces
 * the intent's. Each page is a PhotoView filled by the image loader from whatever urlOf returns.
 * Both the first setup and every page change call showStat to refresh the "current / total" label,
 * and onSaveInstanceState stores the current page. Subclasses change only where each image comes
 * from, by overriding urlOf.
 */
package com.elneto.mibaby.common.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.views.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 全屏看图：extras "com.elneto.mibaby.IMAGES"（ImageInfo 列表）从 "com.elneto.mibaby.IMAGE_POSITION" 那张起，
 * 左右翻页，可缩放，上方显示 "第几张 / 共几张"。本机的图片（发布前选的）看本机文件。
 */
public class ShowImage extends BabyActivity {
    public static final String EXTRA_IMAGES = "com.elneto.mibaby.IMAGES";
    public static final String EXTRA_POSITION = "com.elneto.mibaby.IMAGE_POSITION";
    public static final String STATE_POSITION = "STATE_POSITION";

    public ViewPager pager;
    public TextView imgStat;
    public ArrayList<ImageInfo> images;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_image_pager);
        images = getIntent().getParcelableArrayListExtra(EXTRA_IMAGES);
        // A missing extra becomes an empty list, so getCount returns 0 and showStat can still read
        // size(). The label then gets the arguments 1 and 0.
        if (images == null) {
            images = new ArrayList<ImageInfo>();
        }
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        if (savedInstanceState != null) {
            // After a rotation or other recreation, the page saved by onSaveInstanceState wins. If
            // the key is absent, the intent's position is kept as the fallback.
            position = savedInstanceState.getInt(STATE_POSITION, position);
        }
        imgStat = (TextView) findViewById(R.id.imgStat);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(ShowImage.this);
                // Pinch zoom is limited to between 1x and 4x.
                photoView.setMinScale(1.0f);
                photoView.setMaxScale(4.0f);
                // A tap anywhere on the image closes the whole screen, not just the page.
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The address goes through urlOf, so ShowImage2 changes the source here and
                // nowhere else.
                ImageLoader.getInstance().displayImage(urlOf(images.get(position)), photoView);
                // The view is both added and returned as the page key, because isViewFromObject
                // matches pages by identity.
                container.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page view the pager has released, so only the pages it keeps alive
                // stay in the container.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showStat(position);
            }
        });
        // ViewPager clamps an index outside the list to a valid one. The label below therefore
        // reads getCurrentItem rather than the raw position.
        pager.setCurrentItem(position);
        // Set explicitly, because selecting page 0 when 0 is already current may not fire
        // onPageSelected.
        showStat(pager.getCurrentItem());
    }

    /** 有本机文件时看本机文件，否则看网上的原图。 */
    public String urlOf(ImageInfo info) {
        return TextUtils.isEmpty(info.getLocalPath()) ? info.getUrl() : info.getPrefixLocalPath();
    }

    public void showStat(int position) {
        // position starts at 0 but is shown from 1, so the third of five images passes 3 and 5 to
        // the string.
        imgStat.setText(getString(R.string.show_image_stat, position + 1, images.size()));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }
}
