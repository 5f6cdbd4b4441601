/*
 * Feeds a list view with one row per RedFlowerDetail, inflating redflowers_item only when no row
 * can be reused and keeping a Holder of its views as the row's tag. For each position, getView
 * picks an icon from the entry's type string, shows the title and time, gives positive flower
 * counts a plus sign, and turns the content into spannable text through SmileUtils.getSmiledText.
 * The adapter keeps the list it was given and reads it on every call.
 */
package com.elneto.mibaby.me.micredits.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.me.micredits.bean.RedFlowerDetail;
import com.elneto.mibaby.utils.SmileUtils;

import java.util.List;

public class RedFlowersAdapter extends BaseAdapter {

	public Context mContext;
	public List<RedFlowerDetail> redFlowerDetails;

	public RedFlowersAdapter(Context context,
			List<RedFlowerDetail> redFlowerDetails) {
		this.mContext = context;
		this.redFlowerDetails = redFlowerDetails;
	}

	@Override
	public int getCount() {
		return redFlowerDetails.size();
	}

	@Override
	public Object getItem(int arg0) {
		return redFlowerDetails.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position serves as the id, so ids follow list order and not the entries themselves.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		// New rows look up their five views once. Recycled rows get them back from the tag set
		// below.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.redflowers_item, null);
			holder.setTitle((TextView) convertView.findViewById(R.id.tvTitle));
			holder.setTime((TextView) convertView.findViewById(R.id.tvTime));
			holder.setRedFlowerNums((TextView) convertView
					.findViewById(R.id.tvRedFlowerNums));
			holder.setIcon((ImageView) convertView.findViewById(R.id.ivIcon));
			holder.setContent((TextView) convertView
					.findViewById(R.id.tvContent));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		RedFlowerDetail detail = redFlowerDetails.get(position);
		
		// Only the types album and growth show an icon. Any other type hides it with GONE, so the
		// row leaves no space for it. The type must not be null, because a switch on a String
		// throws NullPointerException when the value is null.
		switch (detail.getType()) {
		case "album": {
			holder.getIcon().setImageResource(R.drawable.xiangce_up);
			// VISIBLE is set again because a recycled row may have had its icon hidden by an
			// earlier entry.
			holder.getIcon().setVisibility(View.VISIBLE);
			break;
		}
		case "growth": {
			holder.getIcon().setImageResource(R.drawable.chengzhang);
			holder.getIcon().setVisibility(View.VISIBLE);
			break;
		}
		default:
			holder.getIcon().setVisibility(View.GONE);
			break;
		}
		
		holder.getTitle().setText(detail.getTitle());
		holder.getTime().setText(detail.getTime());
		// Only positive counts get an explicit plus sign, so 5 shows as +5. Zero shows as 0, and a
		// negative count keeps its own sign, so -2 shows as -2.
		if (detail.getRedFlowerNums() > 0)
			holder.getRedFlowerNums().setText("+" + detail.getRedFlowerNums());
		else
			holder.getRedFlowerNums().setText(
					"" + (detail.getRedFlowerNums()));

		// SmileUtils turns the content into a Spannable. BufferType.SPANNABLE keeps the text
		// view's copy spannable, so its spans stay attached.
		Spannable  span = SmileUtils.getSmiledText(mContext, detail.getContent());
		holder.getContent().setText(span,
				TextView.BufferType.SPANNABLE);
		
		return convertView;
	}

	/**
	 * Cached views of one row. Each setter stores the view it is given and returns it.
	 */
	public class Holder {
		public TextView title;
		public TextView time;
		public TextView redFlowerNums;
		public ImageView icon;
		public TextView content;

		/**
		 * Private, so only RedFlowersAdapter creates holders.
		 */
		private Holder() {}

		public TextView getTitle() {
			return title;
		}

		public TextView setTitle(TextView title) {
			this.title = title;

			return this.title;
		}

		public TextView getTime() {
			return time;
		}

		public TextView setTime(TextView time) {
			this.time = time;

			return this.time;
		}

		public TextView getRedFlowerNums() {
			return redFlowerNums;
		}

		public TextView setRedFlowerNums(TextView redFlowerNums) {
			this.redFlowerNums = redFlowerNums;

			return this.redFlowerNums;
		}

		public ImageView getIcon() {
			return icon;
		}

		public ImageView setIcon(ImageView icon) {
			this.icon = icon;

			return this.icon;
		}

		public TextView getContent() {
			return content;
		}

		public TextView setContent(TextView content) {
			this.content = content;

			return this.content;
		}

	}
}
