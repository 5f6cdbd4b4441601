/*
 * Shows local images from ImageBean items in a RecyclerView. Each row is inflated from the
 * imageviews layout into a PhotoViewHolder. Glide loads the bean's path as a file URI, showing a
 * loading drawable while it waits and the same drawable if the load fails.
 */
package com.elneto.mibaby.albumproduct.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.album.adapter.BaseRecyclerAdapter;
import com.elneto.mibaby.albumproduct.bean.ImageBean;

public class RecyclerAdapter extends BaseRecyclerAdapter<ImageBean> {
    public Context mContext;

    public LayoutInflater mInflater;

    public RecyclerAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.imageviews, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBind(final RecyclerView.ViewHolder holder, int position, final ImageBean item) {

        String url = "file://" + item.getPath();
        if (holder instanceof PhotoViewHolder) {
            // The options are built on each bind. Placeholder and error share one drawable, so a
            // failed load looks like one still in progress.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ic_photo_loading)
                    .error(R.drawable.ic_photo_loading);
            Glide.with(mContext)
                    .load(url)
                    .apply(options)
                    .into(((PhotoViewHolder) holder).mImageView);
        }
    }

    public class PhotoViewHolder extends Holder {

        public ImageView mImageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            // Only the image view is looked up; the imageviews layout's id differs from the
            // imageVeiws id used by the other adapters.
            mImageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }
}
