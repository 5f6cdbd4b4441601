/*
 * Renders each comment of a post as one text row, built from the sender, an optional reply target
 * and the content, then censored with the current keyword list and passed through SmileUtils. The
 * comment list is the caller's own instance, so rows change when the caller edits it and calls
 * notifyDataSetChanged. setKeywords swaps in the keyword list used on the next redraw.
 */
package com.elneto.mibaby.consensus;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.dynamic.bean.Comment;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.WordCensorUtil;

import java.util.ArrayList;
import java.util.List;

public class DetailCommentAdapter2 extends BaseAdapter {

	public List<Comment> comments;
	public Context mContext;
	public List<String> keywords = new ArrayList<>();

	public DetailCommentAdapter2(Context context, List<Comment> comments) {
		this.mContext = context;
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
		// The row position also serves as the item id.
		return position;
	}

	/**
	 * Rows are recycled: a new row inflates the layout and stores a Holder in its tag, and a
	 * reused row reads that Holder back.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		View view = null;
		if (convertView == null) {
			holder = new Holder();
			view = LayoutInflater.from(mContext).inflate(R.layout.dynamic_detail_item, null);
			holder.tvComment = (TextView) view.findViewById(R.id.tvComment);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Holder) view.getTag();
		}

		Comment comment = comments.get(position);
		Spannable sp = null;
		// "reply_dynamic" renders "Sender：content" with the sender tinted, "reply_user" renders
		// "Sender回复Reply：content" with both names tinted, and any other type shows only the
		// censored content.
		if (comment.getType().equals("reply_dynamic")) {

			String data = comment.getSenderName() + "：" + comment.getContent();

			sp = WordCensorUtil.wordCensor(keywords,data);
			sp.setSpan(new ForegroundColorSpan(Color.parseColor("#4DD0C8")), 0,
					comment.getSenderName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		} else if (comment.getType().equals("reply_user")) {
			String data = comment.getSenderName() + "回复" + comment.getReplyName() + "：" + comment.getContent();

			sp = WordCensorUtil.wordCensor(keywords,data);
			sp.setSpan(new ForegroundColorSpan(Color.parseColor("#4DD0C8")), 0,
					comment.getSenderName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The reply name's range is found with indexOf, the first match in data; e.g. sender
			// "Li", reply "Wang" and content "ok" give "Li回复Wang：ok" with a tint over offsets 4 to
			// 8.
			sp.setSpan(new ForegroundColorSpan(Color.parseColor("#4DD0C8")), data.indexOf(comment
							.getReplyName()), data.indexOf(comment.getReplyName()) + comment.getReplyName().length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		} else {
			sp = WordCensorUtil.wordCensor(keywords,comment.getContent());
		}

		Spannable smiledText = SmileUtils.getSmiledText(mContext, sp);
		// 设置内容
		holder.tvComment.setText(smiledText, TextView.BufferType.SPANNABLE);

		return view;
	}

	public class Holder {
		public TextView tvComment;

		private Holder() {}
	}

	public void setKeywords(List<String> keywords){
		this.keywords = keywords;
	}
}
