/*
 * Binds a list of DynamicMe records to rows of the related_me_item layout for an Android list
 * view. getView inflates a row only when no recycled view is passed. It caches that row's child
 * views in a Holder stored as the view tag, then refills every field from the record at the given
 * position. The sender's portrait and the media preview load asynchronously through the shared
 * ImageLoader, with portrait options chosen by Dynamic.getImageOptions from user type and gender.
 * The list is kept by reference, so changes the caller makes to it are seen by later getCount and
 * getView calls.
 */
package com.elneto.mibaby.classcircle.dynamic.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.dynamic.bean.Dynamic;
import com.elneto.mibaby.classcircle.dynamic.bean.DynamicMe;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.views.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RelatedMeAdapter extends BaseAdapter {

	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups; one Holder
	 * lives in the tag of each inflated row.
	 */
	public class Holder{
		public CircularImage userPhoto;
		public ImageView identityIcon;
		public TextView nameView;
		public TextView contentView;
		public TextView timeView;
		public ImageView imageView;
		public TextView textView;
		public ImageView playIcon;
		/**
		 * Points at the record last bound to this row; getView replaces it on every call.
		 */
		public DynamicMe dynamicMe;
		public Drawable likeDrawable;

		private Holder() {}
	}

	public Context mContext;
	/**
	 * Backing list; getCount, getItem and getView all index straight into it, so positions must
	 * stay below its size.
	 */
	public List<DynamicMe> dynamicMes;
	
	public RelatedMeAdapter(Context context, List<DynamicMe> dynamicMes){
		this.mContext = context;
		this.dynamicMes = dynamicMes;
	}

	@Override
	public int getCount() {
		return dynamicMes.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamicMes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position itself as the id, so an item's id changes when entries before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means no row is available for reuse, so a new one is inflated and its
		// Holder built; otherwise the Holder saved in the tag is reused.
		if(convertView == null){			
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.related_me_item, null);
			holder.userPhoto = (CircularImage) convertView.findViewById(R.id.cover_user_photo);
			holder.identityIcon = (ImageView) convertView.findViewById(R.id.ivIdentity);
			holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
			holder.contentView = (TextView) convertView.findViewById(R.id.tvContent);
			holder.timeView = (TextView)convertView.findViewById(R.id.tvTime);
			holder.imageView = (ImageView)convertView.findViewById(R.id.ivImage);
			holder.textView = (TextView)convertView.findViewById(R.id.tvText);
			holder.playIcon = (ImageView)convertView.findViewById(R.id.ivPlay);
			holder.dynamicMe = new DynamicMe();
			holder.likeDrawable = mContext.getResources().getDrawable(R.drawable.dynamic_btn_like2);
			// Bounds are set once here because setCompoundDrawables draws a drawable using its own
			// bounds, which start empty.
			holder.likeDrawable.setBounds(0, 0, holder.likeDrawable.getMinimumWidth(), holder.likeDrawable.getMinimumHeight());
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		
		holder.dynamicMe = dynamicMes.get(position);
		ImageLoader.getInstance().displayImage(holder.dynamicMe.getProtrait(), holder.userPhoto, 
				Dynamic.getImageOptions(holder.dynamicMe.getUserType(), holder.dynamicMe.getGender()));
		
		// Picks the identity badge from the user type string, for example "teacher" shows
		// icon_teacher and "relative" shows icon_family.
		switch (holder.dynamicMe.getUserType()) {
		case Dynamic.PARENT:
			holder.identityIcon.setImageResource(R.drawable.icon_family);
			break;
		case Dynamic.TEACHER:
			holder.identityIcon.setImageResource(R.drawable.icon_teacher);
			break;
		case Dynamic.PRESIDENT:
			holder.identityIcon.setImageResource(R.drawable.icon_principal);
			break;
		}
		
		holder.nameView.setText(holder.dynamicMe.getName());
		holder.timeView.setText(StringUtils.friendlyTimeDynamic(holder.dynamicMe.getActionTime()));

		// A like action clears the text and shows the like icon at its left; any other action
		// shows its content, with SmileUtils turning emoticon markup into spans.
		if(holder.dynamicMe.getActionName().equals("add_like")){
			holder.contentView.setText("");
			holder.contentView.setCompoundDrawables(holder.likeDrawable, null, null, null);
		}else{
			Spannable spannable = SmileUtils.getSmiledText(mContext, holder.dynamicMe.getContent());  
			holder.contentView.setText(spannable, TextView.BufferType.SPANNABLE);
			// Clearing the drawable matters because a recycled row may still carry the like icon
			// from an earlier like entry.
			holder.contentView.setCompoundDrawables(null, null, null, null);
		}
		
		// Each media branch sets the visibility of all three preview views, so a recycled row does
		// not keep the previous entry's layout. The title is the image URL for video and image
		// entries and the text for "words" entries.
		switch (holder.dynamicMe.getMediaType()) {
		case Dynamic.VIDEO:
			holder.textView.setVisibility(View.GONE);
			holder.playIcon.setVisibility(View.VISIBLE);					
			holder.imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(holder.dynamicMe.getTitle(), holder.imageView, 
					MibabyApplication.photoLoading);
			break;
		case "words":
			holder.textView.setVisibility(View.VISIBLE);
			holder.playIcon.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.GONE);
			Spannable spannable = SmileUtils.getSmiledText(mContext, holder.dynamicMe.getTitle());  
			holder.textView.setText(spannable, TextView.BufferType.SPANNABLE);
			break;
		case Dynamic.IMAGE:
			holder.textView.setVisibility(View.GONE);
			holder.playIcon.setVisibility(View.GONE);					
			holder.imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(holder.dynamicMe.getTitle(), holder.imageView, 
					MibabyApplication.photoLoading);
			break;
		}
		
		return convertView;
	}

}
