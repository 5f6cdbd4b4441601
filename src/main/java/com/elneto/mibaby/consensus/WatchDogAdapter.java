/*
 * Binds each WatchDogBean to a row: an avatar loaded by ImageLoader, the sender name and time, a
 * label chosen from the type code, and the content text. The content is keyword-censored and
 * turned into smiley spans, then its links are replaced with CustomUrlSpan and their underline is
 * removed. The adapter reads the caller's list directly, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package com.elneto.mibaby.consensus;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.utils.CustomUrlSpan;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.NoUnderLineSpan;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.WordCensorUtil;
import com.elneto.mibaby.views.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WatchDogAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list reference as given.
	 */
	public List<WatchDogBean> watchDogBeens;
	public Context mContext;

	public WatchDogAdapter(Context context, List<WatchDogBean> imgs) {
		this.mContext = context;
		this.watchDogBeens = imgs;
	}

	@Override
	public int getCount() {
		return watchDogBeens.size();
	}

	@Override
	public Object getItem(int position) {
		return watchDogBeens.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids change when rows are added or removed.
		return position;
	}

	/**
	 * Sets LinkMovementMethod so the spans get touch events, then replaces each URLSpan with a
	 * CustomUrlSpan over the same range. It does nothing unless the text is already Spannable, so
	 * it must run after the SPANNABLE setText in getView.
	 */
	private void interceptHyperLink(TextView tv, Context mContext) {
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) tv.getText();
			URLSpan[] urlspans = sp.getSpans(0, end, URLSpan.class);
			// With no links the text is left as it is, though the movement method has already been
			// set.
			if (urlspans.length == 0) {
				return;
			}
			// The builder copies the existing spans, so each URLSpan is removed from it once its
			// new span is set.
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			for (URLSpan uSpan : urlspans) {
				String url = uSpan.getURL();
				CustomUrlSpan customUrlSpan = new CustomUrlSpan(mContext, url);
				style.setSpan(customUrlSpan, sp.getSpanStart(uSpan),
						sp.getSpanEnd(uSpan), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				style.removeSpan(uSpan);
			}
			tv.setText(style);
		}
	}

	/**
	 * Adds one NoUnderLineSpan across the whole text. It runs after interceptHyperLink, so it
	 * covers the text that method set.
	 */
	private void removeHyperLinkUnderline(TextView tv) {
		CharSequence text = tv.getText();
		if (text instanceof Spannable) {
			Loger.i("test", "true");
			Spannable sp = (Spannable) tv.getText();
			NoUnderLineSpan noUnderLineSpan = new NoUnderLineSpan();
			sp.setSpan(noUnderLineSpan, 0, text.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A new row inflates its views once and keeps them in a Holder tag; a recycled row reuses
		// that Holder.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.watch_dog_item_layout, null);
			holder.userPhoto = (CircularImage) convertView.findViewById(R.id.cover_user_photo);
			holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
			holder.typeView = (TextView) convertView.findViewById(R.id.tvType);
			holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
			holder.contentView = (TextView) convertView.findViewById(R.id.tvContent);
			// This placeholder bean is replaced by the real bean at 474 on every bind.
			holder.bean = new WatchDogBean();
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.bean = watchDogBeens.get(position);
		ImageLoader.getInstance().displayImage(holder.bean.getSenderImg(), holder.userPhoto,
				MibabyApplication.defaultUserOptions);
		holder.nameView.setText(holder.bean.getSenderName());
		holder.timeView.setText(holder.bean.getTime());
		// Types "3" and "7" get the same label; any other type leaves the label as it was.
		switch (holder.bean.getType()) {
		case "1":
			holder.typeView.setText("班级动态");
			break;
		case "2":
			holder.typeView.setText("动态评论");
			break;
		case "3":
			holder.typeView.setText("公告评论");
			break;
		case "4":
			holder.typeView.setText("相册评论");
			break;
		case "5":
			holder.typeView.setText("私聊");
			break;
		case "6":
			holder.typeView.setText("群聊");
			break;
		case "7":
			holder.typeView.setText("公告评论");
			break;
		default:
			break;
		}
		Spannable span;
		// Censoring runs first on the raw content with the bean's keyword, and smiley conversion
		// then turns the result into a Spannable.
		span = SmileUtils.getSmiledText(
				mContext,
				WordCensorUtil.wordCensor(holder.bean.getKeyword(),
						holder.bean.getContent()));
		// 设置内容
		holder.contentView.setText(span, TextView.BufferType.SPANNABLE);
		// The order matters: the links are rewritten first, and then the underline span is added
		// over the final text.
		interceptHyperLink(holder.contentView, mContext);
		removeHyperLinkUnderline(holder.contentView);
		return convertView;
	}
	
	public class Holder{
		public CircularImage userPhoto;
		public TextView nameView;
		public TextView typeView;
		public TextView timeView;
		public TextView contentView;
		public WatchDogBean bean;

		private Holder() {
		}
	}

}
