/*
 * Binds image entries to RecyclerView cells through the onCreate and onBind hooks of
 * BaseRecyclerAdapter. One image cell is inflated per item, and its thumbnail URL is loaded with
 * the shared default ImageLoader options. Every cell is set to half the screen width, which is
 * computed once when the adapter is created.
 */
package com.elneto.mibaby.consensus;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RecyclerAdapter extends BaseRecyclerAdapter<ImageInfo> {
    public LayoutInflater mInflater;

    public int width;

    public Context mContext;

    public RecyclerAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Half of the default display's width in pixels; e.g. a width of 1080 gives 540.
        width = wm.getDefaultDisplay().getWidth() / 2;
    }

    // 创建新View
    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup viewGroup, int type) {
        // Inflated against the parent without attaching it, so that the RecyclerView adds the view
        // itself and the layout params from the item layout apply.
        View view = mInflater.inflate(R.layout.item_image, viewGroup, false);
        return new PhotoViewHolder(view);
    }

    // 将数据与界面进行绑定的操作
    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, int RealPosition, final ImageInfo data) {
        String thumbUrl = data.getThumbUrl();

        if (viewHolder instanceof PhotoViewHolder) {
            PhotoViewHolder mHolder = (PhotoViewHolder) viewHolder;
            // The width is written into the cell's existing layout params before the image
            // request, and only PhotoViewHolder instances are bound.
            mHolder.mImageView.getLayoutParams().width = width;
            ImageLoader.getInstance().displayImage(thumbUrl, mHolder.mImageView, MibabyApplication
                    .defaultOptions);
        }
    }

    // 自定义的ViewHolder，持有每个Item的的所有界面元素
    public class PhotoViewHolder extends BaseRecyclerAdapter<ImageInfo>.Holder {
        public ImageView mImageView;
        public CardView mCardView;

        /**
         * Only the ImageView is looked up here; everything else comes from the base Holder
         * constructor.
         */
        public PhotoViewHolder(View view) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.imageView);
        }
    }
}
