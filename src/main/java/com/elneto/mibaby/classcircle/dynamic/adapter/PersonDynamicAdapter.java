/*
 * Lists one person's Dynamic posts as timeline rows. Each row has content with smileys, either a
 * video thumbnail or the first image with a count, a date header and, for teacher users, a shield
 * label. The date header compares each post's formatted time with the previous post's, so
 * consecutive posts with the same label share one visible header. Each row's Holder stores the
 * bound Dynamic and is set as the tag of the clickable views. The click listeners read the post
 * from that tag to open the image viewer or the video preview.
 */
package com.elneto.mibaby.classcircle.dynamic.adapter;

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
import com.elneto.mibaby.classcircle.dynamic.bean.Dynamic;
import com.elneto.mibaby.common.activity.ShowImage3;
import com.elneto.mibaby.growth.activity.PreviewViewActivity;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersonDynamicAdapter extends BaseAdapter{
	public List<Dynamic> dynamics;
	public Context mContext;
	
	public PersonDynamicAdapter(Context mContext, List<Dynamic> dynamics) {
		this.mContext = mContext;
		this.dynamics = dynamics;
	}
	
	@Override
	public int getCount() {
		return dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A formatter is created on every call. It parses getUpdateTime values in the "yyyy-MM-dd
		// HH:mm:ss" pattern for this row and the previous one.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.personal_dynamic_item, null);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			holder.dateLayout = (RelativeLayout) convertView.findViewById(R.id.ll_date);
			holder.dayText = (TextView) convertView.findViewById(R.id.day);
			holder.yearText = (TextView) convertView.findViewById(R.id.year);
			holder.photoImage = (ImageView) convertView.findViewById(R.id.photo);
			holder.contentText = (TextView) convertView.findViewById(R.id.content);
			holder.photoCountText = (TextView) convertView.findViewById(R.id.photoCount);
			holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_video_img);
			holder.videoImage = (ImageView) convertView.findViewById(R.id.video_img);
			holder.emptyView = convertView.findViewById(R.id.emptyView);
			holder.shieldText = (TextView) convertView.findViewById(R.id.tvShield);
			holder.dynamic = new Dynamic();
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// The Dynamic is replaced on every bind, so listeners that read holder.dynamic through the
		// tag see the post now at this position, not one from before recycling.
		holder.dynamic = dynamics.get(position);
		
		/********设置内容*********/
		Spannable span = SmileUtils.getSmiledText(mContext, holder.dynamic.getContent());
		holder.contentText.setText(span, TextView.BufferType.SPANNABLE);
		
		// getMediaType must be non-null. Every value except "video" takes the image path.
		if (holder.dynamic.getMediaType().equals("video")) {
			ImageLoader.getInstance().displayImage(holder.dynamic.getVideoImage(), holder.videoImage, MibabyApplication.defaultVideoOptions);
			// INVISIBLE keeps the photo's space in the layout while the video thumbnail shows.
			holder.photoImage.setVisibility(View.INVISIBLE);
			holder.videoLayout.setVisibility(View.VISIBLE);
			holder.photoCountText.setVisibility(View.GONE);
			holder.emptyView.setVisibility(View.VISIBLE);
		} else {
			holder.photoCountText.setVisibility(View.VISIBLE);
			holder.videoLayout.setVisibility(View.GONE);
			// getImageInfos sets the count label, so 3 infos show "3张". The thumbnail comes from
			// getImages().get(0), so getImages must have an entry whenever getImageInfos is
			// non-empty.
			if (holder.dynamic.getImageInfos().size() > 0) {
				holder.photoImage.setVisibility(View.VISIBLE);
				holder.photoCountText.setVisibility(View.VISIBLE);
				holder.emptyView.setVisibility(View.VISIBLE);
				
				if (holder.dynamic.getImageInfos() != null) {
					holder.photoCountText.setText(holder.dynamic.getImageInfos().size() + "张");
				}
				ImageLoader.getInstance().displayImage(holder.dynamic.getImages().get(0), holder.photoImage, MibabyApplication.defaultVideoOptions);
			} else {
				holder.photoImage.setVisibility(View.GONE);
				holder.photoCountText.setVisibility(View.GONE);
				holder.emptyView.setVisibility(View.GONE);
			}
		}
		
		// Text-only image posts (mediaType "image" with no image infos) get the dynamic_item_back
		// background, and every other post gets white1.
		if (holder.dynamic.getMediaType().equals("image") && holder.dynamic.getImageInfos().size() == 0) {
			holder.contentText.setBackgroundColor(mContext.getResources().getColor(R.color.dynamic_item_back));
		} else {
			holder.contentText.setBackgroundColor(mContext.getResources().getColor(R.color.white1));
		}
		
		
		Date date = null;
        try {
        	// If parsing fails, the trace is printed and date stays null when passed to
        	// StringUtils.friendlyTime2.
        	date = sdf.parse(holder.dynamic.getUpdateTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
        String time = StringUtils.friendlyTime2(date);
        String day = time;
        String year = "";
        // A label containing "月" is split at index 8. For a 12-character label, year gets
        // characters 0–7 and day gets 8–11. A label without "月" becomes day as a whole, with an
        // empty year.
        if (time.contains("月")) {
        	day = time.substring(8);
        	year = time.substring(0, 8);
        }
        
        // After the first row, the header becomes INVISIBLE, keeping its height so rows stay
        // aligned, when the previous post's StringUtils.friendlyTime label equals this row's
        // label. Otherwise it shows, with the year line only when the label contains "年".
        if (position > 0) {
        	Date preDate = null;
        	Dynamic preDynamic = dynamics.get(position - 1);
        	try {
        		preDate = sdf.parse(preDynamic.getUpdateTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
        	try {
        		if (time.equals(StringUtils.friendlyTime(preDate))) {
        			holder.dateLayout.setVisibility(View.INVISIBLE);
            	} else {
            		holder.dateLayout.setVisibility(View.VISIBLE);
            		if (time.contains("年")) {
            			holder.dayText.setText(day);
            			holder.yearText.setVisibility(View.VISIBLE);
            			holder.yearText.setText(year);
            		} else {
            			holder.dayText.setText(time);
            			holder.yearText.setVisibility(View.GONE);
            			holder.dayText.setGravity(Gravity.CENTER);
            		}
            	}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
        // The first row has no predecessor, so its header always shows.
        if (position == 0) {
        	holder.dateLayout.setVisibility(View.VISIBLE);
		}
		
		// These lines run for every row after the branches above, so the texts always end as day
		// and year. For a label without "月", day is the whole label, the same text the branch set.
		holder.dayText.setText(day);
		holder.yearText.setText(year);
		
		/*********************点击事件*****************/
		holder.itemLayout.setTag(holder);
		
		holder.photoImage.setTag(holder);
		// Listeners are attached again on every bind and take the holder from the clicked view
		// rather than capturing position. ShowImage3 opens at index 0 with the post's full image
		// list.
		holder.photoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Holder holder = (Holder) v.getTag();
				Intent intent = new Intent(mContext, ShowImage3.class);
				intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", 0);
				// The cast requires getImages to return an ArrayList; otherwise the click throws
				// ClassCastException.
				intent.putStringArrayListExtra("imglist", (ArrayList<String>) holder.dynamic.getImages());
				intent.putExtra("circle", true);
				mContext.startActivity(intent);
			}
		});
		
		holder.videoImage.setTag(holder);
		holder.videoImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Holder holder = (Holder) v.getTag();
				// The preview activity receives only the video path.
				Intent intent = new Intent(mContext, PreviewViewActivity.class);
				intent.putExtra("videoPath", holder.dynamic.getVideoPath());
				mContext.startActivity(intent);
			}
		});
		
		/***********只有当前用户是老师的，才显示被屏蔽的情况*************/
		if (((MibabyApplication) mContext.getApplicationContext()).getUserInfo().isTeacher()) {
			if (holder.dynamic.getStatus() == Dynamic.NORMAL) {
				holder.shieldText.setVisibility(View.GONE);
			} else if (holder.dynamic.getStatus() == Dynamic.AUTO_SHIELD) {
				holder.shieldText.setText("已自动屏蔽");
				holder.shieldText.setVisibility(View.VISIBLE);
			} else if (holder.dynamic.getStatus() == Dynamic.HAND_SHIELD) {
				holder.shieldText.setText("已手动屏蔽");
				holder.shieldText.setVisibility(View.VISIBLE);
			}
		} else {
			// Non-teachers never see the shield label, whatever the post's status.
			holder.shieldText.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	public class Holder {
		public RelativeLayout itemLayout;
		public Dynamic dynamic;
		public RelativeLayout dateLayout;
		public TextView dayText;
		public TextView yearText;
		public ImageView photoImage;
		public TextView contentText;
		public TextView photoCountText;
		public RelativeLayout videoLayout;
		public ImageView videoImage;
		public View emptyView;
		public TextView shieldText;
	}

}
