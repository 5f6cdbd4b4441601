/*
 * Shows album image thumbnails in a RecyclerView, built on BaseRecyclerAdapter, which handles the
 * optional header and item clicks. Each data row is a PhotoViewHolder whose image width is set to
 * half the screen width before the thumbnail loads.
 */
package com.elneto.mibaby.classcircle.album.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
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
    public Context mContext;
    public int width;

    public RecyclerAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Half the display width in pixels, computed once here: a 1080px-wide display gives 540.
        width = display.getWidth()/2;
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the item's layout params fit the
        // RecyclerView.
        View view = mInflater.inflate(R.layout.item_image,parent,false);
        PhotoViewHolder holder = new PhotoViewHolder(view);
        return holder;
    }

    @Override
    public void onBind(RecyclerView.ViewHolder hodler, int realPosition, final ImageInfo data) {
        final String url = data.getThumbUrl();
        // The base adapter calls onBind only for data rows, and those holders come from onCreate,
        // so they arrive here as PhotoViewHolder.
        if(hodler instanceof PhotoViewHolder){
            final PhotoViewHolder photoHolder = (PhotoViewHolder) hodler;
            // Only the width is changed, on the existing layout params and before the load. The
            // height is left as the item layout defines it.
            photoHolder.mImageView.getLayoutParams().width= width;
            ImageLoader.getInstance().displayImage(url, photoHolder.mImageView, MibabyApplication.defaultOptions);
        }
    }

    public class PhotoViewHolder extends BaseRecyclerAdapter<ImageInfo>.Holder{
        public ImageView mImageView;
        public CardView mCardView;
        public PhotoViewHolder(View view){
            super(view);
            mImageView= (ImageView)view.findViewById(R.id.imageView);
        }
    }

}
