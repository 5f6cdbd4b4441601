/*
 * Lists photo folders as rows showing a thumbnail of each folder's first photo, its name, its
 * photo count with the suffix 张, and a mark when the folder is selected. getView reuses row views
 * through ViewHolder and loads the thumbnail from local storage with Universal Image Loader, using
 * MibabyApplication.galleryOptions.
 */
package com.elneto.mibaby.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.PhotoFloder;
import com.elneto.mibaby.utils.OtherUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FloderAdapter extends BaseAdapter{

	public Context mContext;

	public List<PhotoFloder> mDatas;

	public int mWidth ;

	public FloderAdapter(Context context, List<PhotoFloder> mDatas) {
		this.mDatas = mDatas;
		this.mContext = context ;

		mWidth = OtherUtils.dip2px(context,90);
	}

	@Override
	public int getCount() {

		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null ;
		// The four views are found once per inflated row and kept in the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_floder_layout, null);
			holder.setImage((ImageView)convertView.findViewById(R.id.imageview_floder_img));
			holder.setName((TextView)convertView.findViewById(R.id.textview_floder_name));
			holder.setCount((TextView)convertView.findViewById(R.id.textview_photo_num));
			holder.setSelect((ImageView)convertView.findViewById(R.id.imageview_floder_select));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// 图片设置
		holder.getSelect().setVisibility(View.GONE);
		holder.getImage().setImageResource(R.drawable.ic_photo_loading);
		// 获取文件夹下的所有图片
		PhotoFloder photos = mDatas.get(position);
		if(photos.isSelected()) holder.getSelect().setVisibility(View.VISIBLE);
		holder.getName().setText(photos.getName());
		// A folder of 12 photos reads "12张".
		holder.getCount2().setText(photos.getPhotoList().size() + "张");
		ImageLoader.getInstance().displayImage("file://" + ((ImageInfo) photos.getPhotoList().get(0)).getLocalPath(),
				holder.getImage(),MibabyApplication.galleryOptions);
		return convertView;
	}

	public class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView count;
		public ImageView select;

		/**
		 * Private constructor, so only code inside FloderAdapter creates holders.
		 */
		private ViewHolder() {}

		public ImageView getImage() {
			return image;
		}
		/**
		 * Each setter stores the view and returns it unchanged.
		 */
		public ImageView setImage(ImageView image) {
			this.image = image;
			return image ;
		}
		public TextView getName() {
			return name;
		}
		public TextView setName(TextView name) {
			this.name = name;
			return name ;
		}
		public TextView getCount2() {
			return count;
		}
		public TextView setCount(TextView count) {
			this.count = count;
			return count ;
		}
		public ImageView getSelect() {
			return select;
		}
		public ImageView setSelect(ImageView select) {
			this.select = select;
			return select ;
		}
	}

}
