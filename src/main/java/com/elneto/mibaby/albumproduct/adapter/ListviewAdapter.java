/*
 * Renders a vertical list of page images. Each row has a page counter, a coloured background and a
 * shadow view sized to match the picture. getView binds the row and asks Glide for the bitmap
 * asynchronously. When the bitmap arrives, the image and its shadow are stretched to the screen
 * width less a margin, keeping the bitmap's aspect ratio. For the first row the callback also
 * works out the height of the next page and reports both heights through ItemHeight. That
 * next-page size comes either from the sizes given to setFromWeb or from the bounds of the file at
 * index 1. The path tag on each image view lets a late load tell whether its row was recycled.
 */
package com.elneto.mibaby.albumproduct.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;
import com.elneto.mibaby.R;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.views.ShadowImageView;

import java.util.ArrayList;

public class ListviewAdapter extends BaseAdapter {
    public ArrayList<String> mList;
    public Context mContext;
    /**
     * Screen size in pixels, set by the constructor; only screenWidth is read when rows are sized.
     */
    public int screenHeigh, screenWidth;
    public int itemHeight;
    /**
     * When true, the first row's callback uses w and h instead of decoding the second file;
     * setFromWeb sets all three together.
     */
    public boolean fromWeb = false;
    public int w, h;
    public ItemHeight mItemHeight;
    public int color;


    /**
     * Takes effect on rows bound after the call, because getView reads color each time it binds.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void setFromWeb(boolean fromWeb, int w, int h) {
        this.fromWeb = fromWeb;
        this.w = w;
        this.h = h;
    }


    /**
     * The list is kept by reference, so getCount and getView see later changes to it once the list
     * view refreshes.
     */
    public ListviewAdapter(Context context, ItemHeight height, ArrayList<String> list, int color, int screenWidth, int screenHeight) {
        mItemHeight = height;
        mContext = context;
        mList = list;
        this.color = color;
        this.screenHeigh = screenHeight;
        this.screenWidth = screenWidth;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        View view;
        // A fresh row inflates the layout and caches its four views in a ViewHolder stored as the
        // view's tag; a recycled row reuses that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.pre_imageviews, null);
            ViewHolder.setImageView(viewHolder, (ImageView) view.findViewById(R.id.imageVeiws));
            ViewHolder.setLayout(viewHolder, (LinearLayout) view.findViewById(R.id.llBack));
            ViewHolder.setPage(viewHolder, (TextView) view.findViewById(R.id.page));
            ViewHolder.setShadowView(viewHolder, (ShadowImageView) view.findViewById(R.id.shadowView));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // The counter is 1-based: the third of five paths shows 3/5.
        ViewHolder.getPage(viewHolder).setText(position + 1 + "/" + mList.size());
        ViewHolder.getLayout(viewHolder).setBackgroundColor(color);
        final String path = mList.get(position);
        // Tagging the image view with this row's path lets the async callback detect that the view
        // has since been rebound to another path.
        ViewHolder.getImageView(viewHolder).setTag(R.id.mi_find_item, path);

        //加载图片
        Glide.with(mContext).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // Example: a 1000x1500 bitmap on a 1080px-wide screen where 26dp converts to
                    // 78px gives a width of 1002 and a height of 1002*1500/1000 = 1503.
                    int w = resource.getWidth();
                    int h = resource.getHeight();
                    ViewGroup.LayoutParams layoutParams = ViewHolder.getImageView(viewHolder).getLayoutParams();
                    int divider = 26;//分隔栏的宽度
                    layoutParams.width = screenWidth - DisplayUtils.Dp2Px(mContext, divider);
                    layoutParams.height = layoutParams.width * h / w;
                    Loger.e("getView: ", layoutParams.width + "  " + layoutParams.height);
                    // The test compares references with the tagged String, so it passes only while
                    // the view still holds this binding's path object; otherwise the bitmap
                    // belongs to a stale binding and is not applied.
                    if (ViewHolder.getImageView(viewHolder).getTag(R.id.mi_find_item) != null && path == ViewHolder.getImageView(viewHolder).getTag(R.id.mi_find_item)) {
                        ViewHolder.getImageView(viewHolder).setLayoutParams(layoutParams);
                        ViewHolder.getImageView(viewHolder).setImageBitmap(resource);
                        ViewGroup.LayoutParams shadowParams = ViewHolder.getShadowView(viewHolder).getLayoutParams();
                        int dividerShadow = 20;//阴影的宽度
                        // The shadow subtracts a smaller margin than the image, so it comes out
                        // slightly wider and, at the same ratio, slightly taller.
                        shadowParams.width = screenWidth - DisplayUtils.Dp2Px(mContext, dividerShadow);
                        shadowParams.height = shadowParams.width * h / w;
                        ViewHolder.getShadowView(viewHolder).setLayoutParams(shadowParams);
                    }
                    // Only the first row reports heights, and it does so on every load for
                    // position 0, including after the list scrolls back to it.
                    if (position == 0) {
                        int itemWidth;
                        int itemHeight;
                        if (fromWeb) {
                            itemWidth = ListviewAdapter.this.w;
                            itemHeight = ListviewAdapter.this.h;

                        } else {
                            //解析图片宽高
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            // With inJustDecodeBounds only the header is read, which fills
                            // outWidth and outHeight without allocating pixels.
                            opt.inJustDecodeBounds = true;
                            opt.inSampleSize = 1;
                            String secondPath = mList.get(1);
                            BitmapFactory.decodeFile(secondPath, opt);//此处返回bitmap为null
                            itemWidth = opt.outWidth;
                            itemHeight = opt.outHeight;
                        }
                        //适配背景
                        int base = DisplayUtils.Dp2Px(mContext, 6);//取6dp作为H的适配依据
                        // The back height uses the same content width as the image but the second
                        // page's aspect ratio; both heights then get the same base added before
                        // the callback.
                        int backHeight = (screenWidth - DisplayUtils.Dp2Px(mContext, divider)) * itemHeight / itemWidth;
                        mItemHeight.setListViewHeight(layoutParams.height + base, backHeight + base);
                    }
                }
        });

            return view;
    }


/**
 * Implemented by the owner to size the list. frontHeight is the first image's height and
 * backHeight the next page's, both in pixels with the 6dp base included.
 */
public interface ItemHeight {
    void setListViewHeight(int frontHeight, int backHeight);
}

/**
 * Holds one row's views, reached through static getters and setters that take the holder; the
 * private constructor leaves creation to this adapter.
 */
public static class ViewHolder {
    public LinearLayout layout;
    public ImageView imageView;
    public TextView page;
    public ShadowImageView shadowView;

    private ViewHolder() {
    }

    public static ImageView getImageView(ViewHolder parentLearningCoursesViewHolder) {
        return parentLearningCoursesViewHolder.imageView;
    }

    public static ImageView setImageView(ViewHolder parentLearningCoursesViewHolder, ImageView imageView) {
        parentLearningCoursesViewHolder.imageView = imageView;
        return imageView;
    }

    public static LinearLayout getLayout(ViewHolder parentLearningCoursesViewHolder) {
        return parentLearningCoursesViewHolder.layout;
    }

    public static LinearLayout setLayout(ViewHolder parentLearningCoursesViewHolder, LinearLayout linearLayout) {
        parentLearningCoursesViewHolder.layout = linearLayout;
        return linearLayout;
    }

    public static TextView getPage(ViewHolder parentLearningCoursesViewHolder) {
        return parentLearningCoursesViewHolder.page;
    }

    public static TextView setPage(ViewHolder parentLearningCoursesViewHolder, TextView page) {
        parentLearningCoursesViewHolder.page = page;
        return page;
    }

    public static ShadowImageView getShadowView(ViewHolder parentLearningCoursesViewHolder) {
        return parentLearningCoursesViewHolder.shadowView;
    }

    public static ShadowImageView setShadowView(ViewHolder parentLearningCoursesViewHolder, ShadowImageView shadowImageView) {
        parentLearningCoursesViewHolder.shadowView = shadowImageView;
        return shadowImageView;
    }
}
}
