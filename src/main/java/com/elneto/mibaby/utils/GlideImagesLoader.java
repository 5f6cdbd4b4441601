/*
 * Connects the banner library to Glide, loading each page's picture into the view the banner
 * supplies.
 */
package com.elneto.mibaby.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * The banner's image loader: Glide loads each page's picture (an address or a resource) into its
 * ImageView.
 */
public class GlideImagesLoader extends ImageLoader {

	@Override
	public void displayImage(Context context, Object path, ImageView imageView) {
		// path is passed on as it is, so it can be any model Glide accepts; Glide.with ties the
		// request to the context's lifecycle.
		Glide.with(context).load(path).into(imageView);
	}
}
