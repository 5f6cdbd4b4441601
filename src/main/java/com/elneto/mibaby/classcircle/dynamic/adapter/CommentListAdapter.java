/*
 * Turns each Comment into one styled line. The sender name is teal, followed by the content, or by
 * "回复", the replied-to name and then the content. The line is built from HTML font tags, parsed by
 * Html.fromHtml, passed through SmileUtils.getSmiledText and set as spannable text. Rows are
 * recycled through a Holder kept in the view tag.
 */
package com.elneto.mibaby.classcircle.dynamic.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.dynamic.bean.Comment;
import com.elneto.mibaby.utils.SmileUtils;

import java.util.List;

public class CommentListAdapter extends BaseAdapter{
	public List<Comment> comments;
	public Context mContext;
	
	public CommentListAdapter(Context mContext, List<Comment> comments) {
		this.mContext = mContext;
		this.comments = comments;
	}
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView =  LayoutInflater.from(mContext).inflate(R.layout.dynamic_comment_item, null);
			holder.contentView = (TextView) convertView.findViewById(R.id.tvComment);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		Comment comment = comments.get(position);
		Spanned span = null;
		// Any type other than "reply_user", unknown ones included, gets the plain "sender：content"
		// form. getType must be non-null because equals is called on it.
		if (!comment.getType().equals("reply_user")) {
			// 这是一条回复动态的评论
			span = Html.fromHtml("<font color=#4DD0C8>" + TextUtils.htmlEncode(comment.getSenderName()) + "</font><font color=#333333>：" + TextUtils.htmlEncode(comment.getContent()) + "</font>");
		} else {
			// 这是一条回复用户的评论
			if (comment.getSenderName().equals(comment.getReplyName())) {
				// A reply to oneself drops the reply target and reads like a direct comment.
				span = Html.fromHtml("<font color=#4DD0C8>" + TextUtils.htmlEncode(comment.getSenderName()) + "</font><font color=#333333>：" + TextUtils.htmlEncode(comment.getContent()) + "</font>");
			} else {
				// TextUtils.htmlEncode escapes names and content, so characters such as < or & in
				// user text show literally instead of being parsed as tags.
				span = Html.fromHtml("<font color=#4DD0C8>" + TextUtils.htmlEncode(comment.getSenderName()) + "</font><font color=#333333>回复</font><font color=#4DD0C8>" + TextUtils.htmlEncode(comment.getReplyName()) + "</font><font color=#333333>：" + TextUtils.htmlEncode(comment.getContent()) + "</font>");
			}
		}
		Spannable span2 = SmileUtils.getSmiledText(mContext, span);
		// BufferType.SPANNABLE keeps the spans of the returned Spannable on the TextView.
		holder.contentView.setText(span2, TextView.BufferType.SPANNABLE);
		
		return convertView;
	}
	
	public class Holder {
		public TextView contentView;
	}

}
