/*
 * Shows a list of image paths or URLs in a RecyclerView through a base adapter typed on String.
 * Each row is inflated from the pre_imageviews layout into a PhotoViewHolder, and Glide loads the
 * row's string into that holder's image view.
 */
package com.elneto.mibaby.albumproduct.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.album.adapter.BaseRecyclerAdapter;

public class LinearRecyclerAdapter extends BaseRecyclerAdapter<String> {
    public Context mContext;

    public LayoutInflater mInflater;

    public LinearRecyclerAdapter(Context mContext) {
        this.mContext = mContext;
        // The inflater is built once from the context and reused for every row this adapter
        // creates.
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.pre_imageviews, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBind(final RecyclerView.ViewHolder holder, int position, final String item) {
        // Holders of any other type are left untouched. The holder's text view is looked up but
        // never filled by this adapter.
        if (holder instanceof PhotoViewHolder) {
            Glide.with(mContext)
                    .load(item)
                    .into(((PhotoViewHolder) holder).mImageView);
        }
    }

    public class PhotoViewHolder extends Holder {

        public ImageView mImageView;
        public TextView mTextView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            // Both views are found once per inflated row, so binding never repeats the lookup.
            mImageView = (ImageView) itemView.findViewById(R.id.imageVeiws);
            mTextView =(TextView) itemView.findViewById(R.id.textView);
        }
    }
}
