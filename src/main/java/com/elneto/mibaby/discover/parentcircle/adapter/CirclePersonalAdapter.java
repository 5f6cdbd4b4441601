/*
 * Shows one user's own circle posts as a timeline. Each row holds a date column, the post text,
 * and either the first image with a photo count or a video thumbnail. getView reuses a cached
 * Holder per row and formats each post's time with StringUtils.friendlyTime. It compares that
 * result with the previous post's to hide the date column for consecutive posts that share the
 * same display time. The row, the photo and the video thumbnail each open a different screen,
 * reading the bound post from the Holder stored as the view's tag.
 */
package com.elneto.mibaby.discover.parentcircle.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.common.activity.ShowImage3;
import com.elneto.mibaby.discover.parentcircle.activity.CircleDetail;
import com.elneto.mibaby.discover.parentcircle.bean.CircleModel;
import com.elneto.mibaby.growth.activity.PreviewViewActivity;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 圈子个人界面
 *
 */

public class CirclePersonalAdapter extends BaseAdapter {
	public Context mContext;
	public List<CircleModel.PzlistBean> circleModels;
	/**
	 * Overwritten with the row being bound on each getView call; click handlers read the post from
	 * the Holder rather than this field.
	 */
	public CircleModel.PzlistBean pb;

	public CirclePersonalAdapter(Context context,List<CircleModel.PzlistBean> circleModels) {
		this.circleModels=circleModels;
		mContext = context;

	}

	@Override
	public int getCount() {
		return circleModels.size();
	}

	@Override
	public Object getItem(int position) {
		return circleModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		pb = circleModels.get(position);
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.circle_personal_item, null);
			holder.itemLayout= (RelativeLayout) convertView.findViewById(R.id.rl_item);
			holder.dateLayout = (RelativeLayout) convertView.findViewById(R.id.ll_date);
			holder.day = (TextView) convertView.findViewById(R.id.day);
			holder.year = (TextView) convertView.findViewById(R.id.year);


			holder.photo= (ImageView) convertView.findViewById(R.id.photo);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.photoCount= (TextView) convertView.findViewById(R.id.photoCount);
			holder.videoLayout= (RelativeLayout) convertView.findViewById(R.id.rl_video_img);
			holder.videoImage= (ImageView) convertView.findViewById(R.id.video_img);
			holder.emptyView= convertView.findViewById(R.id.emptyView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();

		}

		// The count text is set for every post, but the visibility rules below hide it for videos
		// and for posts without images.
		holder.photoCount.setText(pb.getImage_count()+"张");
		Spannable span= SmileUtils.getSmiledText(mContext, pb.getTitle());

		holder.content.setText(span, TextView.BufferType.SPANNABLE);
		// For videos the photo is made INVISIBLE rather than GONE, so it still takes its space in
		// the layout while the video thumbnail is shown.
		if (pb.getIs_video()==1) {

			ImageLoader.getInstance().displayImage(pb.getVideoImg(),  holder.videoImage, MibabyApplication.defaultVideoOptions);
			holder.photo.setVisibility(View.INVISIBLE);
			holder.videoLayout.setVisibility(View.VISIBLE);
			holder.photoCount.setVisibility(View.GONE);
			holder.emptyView.setVisibility(View.VISIBLE);
		}else {
			holder.photoCount.setVisibility(View.VISIBLE);
			holder.videoLayout.setVisibility(View.GONE);
			// A positive image_count is treated as a guarantee that element 0 of the image list
			// exists, since the first image is loaded unchecked.
			if (pb.getImage_count()> 0) {
				holder.photo.setVisibility(View.VISIBLE);
				holder.photoCount.setVisibility(View.VISIBLE);
				holder.emptyView.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(pb.getImage().get(0),  holder.photo, MibabyApplication.defaultVideoOptions);
			}else{
				holder.photo.setVisibility(View.GONE);
				holder.photoCount.setVisibility(View.GONE);
				holder.emptyView.setVisibility(View.GONE);
			}
		}

		String timeString =
				StringUtils.friendlyTime(new Date(pb
						.getPublic_time()));
		String dayString = timeString;
		String yearString = "";
		// When the formatted time contains "月", the first eight characters go to the year line and
		// the rest to the day line; otherwise the whole string is the day and the year line is
		// empty.
		if(dayString.contains("月")){
			dayString = timeString.substring(8);
			yearString = timeString.substring(0, 8);
		}
		
		// Each row after the first compares its formatted time with the previous post's. The date
		// column is made INVISIBLE on a match, which keeps the column's width so rows stay
		// aligned.
		if (position>0) {
			CircleModel.PzlistBean detail = circleModels.get(position-1);
			Date publish2 = new Date(detail
					.getPublic_time());
			try {
			
				String time2 = StringUtils.friendlyTime(
						   publish2);
				if (timeString.equals(time2)) {
					holder.dateLayout.setVisibility(View.INVISIBLE);
				}else {
					holder.dateLayout.setVisibility(View.VISIBLE);
				// Whether the year line is shown depends on the time containing "年"; when it does
				// not, the year line is GONE and the day text is centred.
				if (timeString.contains("年")) {
					holder.day.setText(dayString);
					holder.year.setVisibility(View.VISIBLE);
					holder.year.setText(yearString);
				}else {
					holder.day.setText(timeString);
					holder.year.setVisibility(View.GONE);
					holder.day.setGravity(Gravity.CENTER);
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The first row has no predecessor to compare with, so its date column is always shown.
		if (position==0) {
			holder.dateLayout.setVisibility(View.VISIBLE);
		}
		// These unconditional assignments replace whatever text the branches above set, so the day
		// and year lines always end up with the split from the "月" check.
		holder.day.setText(dayString);
		holder.year.setText(yearString);
		
		holder.itemLayout.setTag(holder);
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Holder holder2 = (Holder) view.getTag();
//              跳转到详细界面
				Intent toCircleDetailActivitiy =
						new Intent(mContext, CircleDetail.class);
				toCircleDetailActivitiy.putExtra("pz_id",holder2.bean.getPz_id());
				mContext.startActivity(toCircleDetailActivitiy);
			}
		});
			// The photo opens the image viewer at index 0 over the post's whole image list; the
			// cast needs that list to be an ArrayList at runtime.
			holder.photo.setTag(holder);
		holder.photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Holder holder2 = (Holder) view.getTag();
				Intent intent = new Intent(mContext, ShowImage3.class);
				intent.putExtra("com.elneto.mibaby.IMAGE_POSITION",0);
				intent.putStringArrayListExtra("imglist",
						(ArrayList<String>) holder2.bean.getImage());
				intent.putExtra("circle", true);
				mContext.startActivity(intent);
				
			}
		});
		// Assigned after the listeners are attached, which still works because each listener reads
		// holder.bean only when tapped.
		holder.bean=pb;
		holder.videoImage.setTag(holder);
		// The video thumbnail opens the preview screen with the post's videoPath as an extra.
		holder.videoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Holder holder2 = (Holder) view.getTag();
//	跳转到播放界面
				Intent intent = new Intent(mContext, PreviewViewActivity.class);
				intent.putExtra("videoPath",holder2.bean.getVideoPath());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public class Holder {
		public RelativeLayout dateLayout;
		public TextView day;
		public TextView year;
		public RelativeLayout itemLayout;
		public TextView content,photoCount;
		public ImageView photo,videoImage;
		public View emptyView;
		public RelativeLayout videoLayout;
		public CircleModel.PzlistBean bean;


	}


}
