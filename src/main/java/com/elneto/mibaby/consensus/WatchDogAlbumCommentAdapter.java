/*
 * Binds album comments to rows showing the sender, time, content, a floor number and the reply
 * target. The content is censored with the adapter's keyword list, which is empty until
 * setKeywords replaces it, and then turned into smiley spans. A comment whose ignoreTarget() is
 * true hides its target and address views; otherwise the target name is shown. The avatar is
 * chosen by AvatarUtil from the portrait, sender type and gender.
 */
package com.elneto.mibaby.consensus;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.album.bean.ClassAlbum;
import com.elneto.mibaby.utils.AvatarUtil;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.utils.WordCensorUtil;

import java.util.ArrayList;
import java.util.List;

public class WatchDogAlbumCommentAdapter extends BaseAdapter {

	public List<ClassAlbum.AlbumComment> comments;
	/**
	 * Starts empty, so nothing is censored until setKeywords is called; replacing it does not
	 * redraw rows, so the caller must notify the adapter.
	 */
	public List<String> keywords = new ArrayList<String>();
	public Context mContext;

	public WatchDogAlbumCommentAdapter(Context context, List<ClassAlbum.AlbumComment> imgs) {
		this.mContext = context;
		this.comments = imgs;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the comment.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
		Holder holder = null;
		// The child views are looked up once per inflated row and kept in the Holder tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.watchdog_album_comments_item, null);
			TextView tvGrow_comment_time = (TextView) convertView.findViewById(R.id.tvGrow_comment_time);
			TextView tvReplySender = (TextView) convertView.findViewById(R.id.tvReply_sender);
			TextView tvReplyTarget = (TextView) convertView.findViewById(R.id.tvReplyTarget);
			TextView tvGrow_comment_content = (TextView) convertView.findViewById(R.id.tvGrow_comment_content);
			TextView tv_adress = (TextView) convertView.findViewById(R.id.tv_adress);
			ImageView reply_photo = (ImageView) convertView.findViewById(R.id.reply_photo);
			TextView tvFloor = (TextView) convertView.findViewById(R.id.floor);
			holder = new Holder();
			holder.contentView = tvGrow_comment_content;
			holder.timeView = tvGrow_comment_time;
			holder.addressView = tv_adress;
			holder.senderView = tvReplySender;
			holder.targetView = tvReplyTarget;
			holder.photoView = reply_photo;
			holder.floorView = tvFloor;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ClassAlbum.AlbumComment comment = comments.get(position);
		holder.comment = comment;
		// 设置姓名
		holder.senderView.setText(comment.getSenderName());
		// 设置时间
		holder.timeView.setText(StringUtils.friendly_time3(comment.getTime()));
		Spannable span;
		// Censoring uses the current keyword list, and smiley conversion then runs on the censored
		// text.
		span = SmileUtils.getSmiledText(mContext, WordCensorUtil.wordCensor(keywords, comment.getContent()));
		// 设置内容
		holder.contentView.setText(span, TextView.BufferType.SPANNABLE);
		// The floor number is the position plus one, so the first comment (position 0) shows 1.
		holder.floorView.setText((position+1)+"楼");
		// INVISIBLE keeps the space of the hidden views, so every row keeps the same layout; the
		// address view's text is not set here.
		if (holder.comment.ignoreTarget()) {
			holder.targetView.setVisibility(View.INVISIBLE);
			holder.addressView.setVisibility(View.INVISIBLE);
		}else{
			holder.targetView.setVisibility(View.VISIBLE);
			holder.targetView.setText(comment.getTargetName());
			holder.addressView.setVisibility(View.VISIBLE);
		}
		AvatarUtil.setUserAvatar(comment.getSenderPortrait(),  comment.getSenderType(), comment.getGender(),holder.photoView);
		return convertView;
	}
	

	
	public class Holder{
		public TextView timeView;
		public TextView contentView;
		public TextView addressView;
		public TextView senderView;
		public TextView targetView;
		public ImageView photoView;
		public TextView floorView;
		public ClassAlbum.AlbumComment comment;
		
	} 

	/**
	 * Replaces the list reference used at 609; rows already shown change only after a later
	 * rebind.
	 */
	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}

}
