/*
 * Binds a list of parent-circle posts to rows that show the poster's avatar and name,
 * emoji-rendered text, a relative time, like and reply counts, and either a video thumbnail or
 * images. getView inflates a row only when none is recycled, caches its views in a Holder stored
 * as the view tag, and reuses that Holder on later binds. Each row owns an inner ImagesGridAdapter
 * that shows up to three images. When a recycled row is rebound, that adapter's list is swapped
 * and refreshed. Tapping a row opens the post detail screen, and tapping an image opens a viewer
 * over the post's image list.
 */
package com.elneto.mibaby.discover.parentcircle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.common.activity.ShowImage3;
import com.elneto.mibaby.discover.parentcircle.activity.CircleDetail;
import com.elneto.mibaby.discover.parentcircle.bean.CircleModel;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.views.GridViewEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class CircleAdapter extends BaseAdapter{
	/**
	 * Points at the grid adapter created for the most recently inflated row only; each row keeps
	 * its own adapter on its grid view, which is where rebinding reads it back from.
	 */
	public ImagesGridAdapter imgAdapter;
	public List<CircleModel.PzlistBean> mPzlistBeans;
	public Context mContext;
	/**
	 * Overwritten with the row being bound on every getView call, so it only reflects the last
	 * bound row; the click handler reads the bean from the row's Holder instead.
	 */
	public CircleModel.PzlistBean pb;


	public CircleAdapter(Context context, List<CircleModel.PzlistBean> beans) {
		this.mPzlistBeans = beans;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mPzlistBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mPzlistBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// True only when this call inflated the row, in which case the grid adapter was just built
		// with the right images and the list swap near the end is skipped.
		boolean fillData = false;
		pb = mPzlistBeans.get(position);

		if (convertView == null) {
			fillData = true;
			holder = new Holder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_circle, null);
			holder.container = (LinearLayout) convertView.findViewById(R.id.ll_container);

			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.content = (TextView) convertView.findViewById(R.id.circle_content);
			holder.imageCount = (TextView) convertView.findViewById(R.id.imageCount);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.likeCount = (TextView) convertView.findViewById(R.id.like);
			holder.replyCount = (TextView) convertView.findViewById(R.id.reply);
			holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.rlVideo);
			holder.videoPlayer = (JZVideoPlayerStandard) convertView.findViewById(R.id.videoView);
			holder.gridLayout = (RelativeLayout) convertView.findViewById(R.id.rlGridView);
			GridViewEx gridView = (GridViewEx) convertView.findViewById(R.id.gvImages);
			holder.singleImage = (ImageView) convertView.findViewById(R.id.img_only);
			// The grid adapter is built once per inflated row from the current bean's images; for
			// recycled rows the list is replaced further down rather than creating a new adapter.
			imgAdapter = new ImagesGridAdapter(mContext, pb.getImage());
			gridView.setAdapter(imgAdapter);
			holder.gridView = gridView;
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();

		}
		// An is_video value of 0 means an image post, so the grid area is shown; any other value
		// hides the grid and shows the video area with its thumbnail.
		if (pb.getIs_video()==0) {
			holder.videoLayout.setVisibility(View.GONE);
			holder.gridLayout.setVisibility(View.VISIBLE);
		}else {
			holder.videoLayout.setVisibility(View.VISIBLE);
			holder.gridLayout.setVisibility(View.GONE);
			Loger.e("videoURL",pb.getVideoPath()==null?"null":pb.getVideoPath());
			ImageLoader.getInstance().displayImage(pb.getVideoImg(), holder.videoPlayer.thumbImageView,
					MibabyApplication.defaultVideoOptions);

		}
		ImageLoader.getInstance().displayImage(pb.getUser_portrait(), holder.avatar, MibabyApplication.defaultUserOptions);
		holder.userName.setText(pb.getSend_name());
		Spannable span= SmileUtils.getSmiledText(mContext, pb.getTitle());

		holder.content.setText(span, TextView.BufferType.SPANNABLE);
		 // With exactly one image, the larger single image view replaces the grid and loads
		 // element 0, so the image list must not be empty when the count is 1.
		 if (pb.getImage_count()==1) {
			holder.singleImage.setVisibility(View.VISIBLE);
			holder.gridView.setVisibility(View.GONE);

			ImageLoader.getInstance().displayImage(pb.getImage().get(0),  holder.singleImage, MibabyApplication.defaultOptions);
		}else {
			holder.singleImage.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.VISIBLE);
		}
		 // The count label appears only past three images because the grid caps at three; for
		 // example, 5 images show three thumbnails plus "5张".
		 if (pb.getImage_count()>3) {
			holder.imageCount.setVisibility(View.VISIBLE);
			holder.imageCount.setText(pb.getImage_count()+"张");
			
		}else {
			holder.imageCount.setVisibility(View.GONE);
		}
		// public_time is passed straight to the Date constructor, so it is taken as milliseconds
		// since the epoch.
		holder.time.setText(StringUtils
				.friendlyTime(new Date(pb.getPublic_time())));
		// Counts of zero or below show as empty text rather than "0".
		if (pb.getCount_like()>0) {
			holder.likeCount.setText(String.valueOf(pb.getCount_like()));
		}else {
			holder.likeCount.setText("");
		}
		if (pb.getCount_reply()>0) {
			holder.replyCount.setText(String.valueOf(pb.getCount_reply()));
		}else {
			holder.replyCount.setText("");
		}

		// A recycled row still holds the previous post's images in its grid adapter, so the list
		// is swapped for this post's and the grid is told to redraw.
		if (!fillData) {
			ImagesGridAdapter imagesGridAdapter = (ImagesGridAdapter) holder.gridView.getAdapter();
			imagesGridAdapter.setmImages(pb.getImage());
			imagesGridAdapter.notifyDataSetChanged();
		}
		holder.gridView.setOnTouchInvalidPositionListener(new GridViewEx.OnTouchInvalidPositionListener() {
			@Override
			public boolean onTouchInvalidPosition(int motionEvent) {
				return false;
			}
		});

		// Stored on every bind so that a tap on a recycled row reads the post currently shown, not
		// the one it was inflated for.
		holder.bean=pb;

		holder.container.setTag(holder);
		// The context is cast to Activity, so the adapter must be created with an Activity. The
		// detail screen is started for a result with request code 2 and receives the post's pz_id.
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Holder holder2 = (Holder) view.getTag();
			//	跳转详细界面
				Intent toCircleDetailActivitiy =
						new Intent(mContext, CircleDetail.class);
				toCircleDetailActivitiy.putExtra("pz_id",holder2.bean.getPz_id());
				((Activity)mContext).startActivityForResult(toCircleDetailActivitiy, 2);

			}
		});
		return convertView;
	}

	public class Holder {
		public LinearLayout container;
		public GridViewEx gridView;
		public ImageView avatar;
		public TextView userName;
		public TextView content, imageCount;
		public TextView time;
		public TextView likeCount;
		public TextView replyCount;
		public RelativeLayout videoLayout;
		public JZVideoPlayerStandard videoPlayer;
		public ImageView singleImage;
		public RelativeLayout gridLayout;
		public CircleModel.PzlistBean bean;

		private Holder() {}
	}



	/**
	 * Supplies the thumbnails for one row's grid. Its image list can be replaced with setmImages,
	 * after which the caller must call notifyDataSetChanged.
	 */
	public class ImagesGridAdapter extends BaseAdapter {

		public Context mContext;
		public List<String> mImages;
		public CircleModel.PzlistBean mDetail;

		public ImagesGridAdapter(Context context, List<String> images) {
			this.mContext = context;
			this.mImages = images;
			Loger.e("imagessize--->",mImages.size()+" ");
		}

		@Override
		public int getCount() {
			// Limits the grid to three cells whatever the list size; for example, 5 images give a
			// count of 3 and 2 images give 2.
			return mImages.size()<=3?mImages.size():3;
		}

		public CircleModel.PzlistBean getDetail() {
			return mDetail;
		}

		@Override
		public Object getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext)
						.inflate(R.layout.list_item_grow_grid_item_img, null);
				holder = new Holder();
				holder.icon=(ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();

			}
			String url = mImages.get(position);
			ImageLoader.getInstance().displayImage(url, holder.icon, MibabyApplication.defaultOptions);
			// Each tap opens the image viewer at the tapped position over the full image list,
			// including images beyond the three shown. The cast needs the list to be an ArrayList
			// at runtime, otherwise it throws ClassCastException.
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Holder holder2 = (Holder) view.getTag();
					Intent intent = new Intent(mContext, ShowImage3.class);
					intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
					intent.putStringArrayListExtra("imglist", (ArrayList<String>) mImages);
					intent.putExtra("circle", true);
					mContext.startActivity(intent);
				}
			});

			return convertView;
		}

		public List<String> getmImages() {
			return mImages;
		}

		public void setmImages(List<String> mImages) {
			this.mImages = mImages;
		}

		public class Holder {
			public ImageView icon;
		}

	}

}
