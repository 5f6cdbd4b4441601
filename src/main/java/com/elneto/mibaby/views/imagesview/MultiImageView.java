/*
 * setList rebuilds the grid from scratch on every call. It drops all children, then adds
 * horizontal rows of ImageViews, starting a new row every perRow images. Each image gets a click
 * listener bound to its index and an asynchronous load through the shared ImageLoader. Cell sizes
 * come from two thirds of the screen width, not from this view's measured width.
 */
package com.elneto.mibaby.views.imagesview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elneto.mibaby.R;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 九宫格图片：一张时占大半行，多张时每行三张（四张时每行两张），最多显示九张。点一张回调它的序号。
 */
public class MultiImageView extends LinearLayout {
    public static final int MAX = 9;
    public OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public MultiImageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setList(List<ImageInfo> list) {
        removeAllViews();
        if (list == null || list.isEmpty()) {
            return;
        }
        // Images past the ninth are not shown, and their positions are never reported.
        int count = Math.min(list.size(), MAX);
        int perRow = count == 1 ? 1 : count == 4 ? 2 : 3;
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        int width = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        // Three cells and two gaps fill the two-thirds width: a 1080-pixel screen at density 3
        // gives gap 12, width 720 and size (720-24)/3 = 232. Four images use this same size, two
        // per row.
        int size = count == 1 ? width : (width - gap * 2) / 3;
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            if (i % perRow == 0) {
                row = new LinearLayout(getContext());
                LayoutParams rowLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Only rows after the first get a gap above them.
                rowLp.topMargin = i == 0 ? 0 : gap;
                addView(row, rowLp);
            }
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setBackgroundResource(R.color.multi_image_placeholder);
            // A single image is width wide and three quarters as tall; grid cells are square.
            LayoutParams lp = new LayoutParams(size, count == 1 ? size * 3 / 4 : size);
            // Every cell gets the right gap, including the last one in a row.
            lp.rightMargin = gap;
            row.addView(iv, lp);
            // A final copy of i is needed by the anonymous listener, so each image reports its own
            // index, 0 to 8.
            final int position = i;
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });
            ImageInfo info = list.get(i);
            // The thumbnail is preferred; a null or empty thumbnail URL falls back to the full
            // URL.
            String url = TextUtils.isEmpty(info.getThumbUrl()) ? info.getUrl() : info.getThumbUrl();
            ImageLoader.getInstance().displayImage(url, iv);
        }
    }
}
