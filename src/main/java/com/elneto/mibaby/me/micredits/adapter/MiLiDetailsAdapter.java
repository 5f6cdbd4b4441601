/*
 * Lists MiLiDetail history entries, each with an icon for its type, a title, a friendly-formatted
 * time and a signed points amount. getView recycles rows through a Holder kept in the view tag and
 * picks a drawable from the entry's type string. It parses the entry's time string and passes the
 * Date to StringUtils.friendly_time4. Amounts of zero or more get a leading plus sign.
 */
package com.elneto.mibaby.me.micredits.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.me.micredits.bean.MiLiDetail;
import com.elneto.mibaby.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MiLiDetailsAdapter extends BaseAdapter {
	
	/**
	 * Kept by reference and read on every getCount and getView call, so it must be non-null.
	 */
	public List<MiLiDetail> miLiDetails;
	public Context mContext;
	/**
	 * Holds one row's icon and three TextViews so findViewById runs only for newly inflated rows.
	 */
	public class Holder{
		public ImageView icon;
		public TextView title;
		public TextView time;
		public TextView miLiNums;
		private Holder() {}
		public ImageView getIcon() {
			return icon;
		}
		public void setIcon(ImageView icon) {
			this.icon = icon;
		}
		public TextView getTitle() {
			return title;
		}
		public void setTitle(TextView title) {
			this.title = title;
		}
		public TextView getTime() {
			return time;
		}
		public void setTime(TextView time) {
			this.time = time;
		}
		public TextView getMiLiNums() {
			return miLiNums;
		}
		public void setMiLiNums(TextView miLiNums) {
			this.miLiNums = miLiNums;
		}
		
	}
	/**
	 * The context is used to inflate rows; the list is stored as given, with no copy.
	 */
	public  MiLiDetailsAdapter(Context context, List<MiLiDetail> details) {
		mContext = context;
		miLiDetails = details;
	}
	
	@Override
	public int getCount() {
		return miLiDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return miLiDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not tied to a particular entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		View view = null;
		// A null convertView means a new row is inflated and tagged with its Holder; a recycled
		// row hands its Holder back through getTag.
		if (convertView == null) {
			holder = new Holder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.mili_details_item, null);
			holder.setIcon((ImageView) view.findViewById(R.id.ivIcon));
			holder.setTitle((TextView) view.findViewById(R.id.tvTitle));
			holder.setTime((TextView) view.findViewById(R.id.tvTime));
			holder.setMiLiNums((TextView) view.findViewById(R.id.tvMiLiNums));
			view.setTag(holder);
		}else {
			view = convertView;
			holder = (Holder) view.getTag();
		}
		MiLiDetail miLiDetail = miLiDetails.get(position);
		// A switch on a String calls hashCode on it, so getType must not return null; "task" and
		// any unknown type share the task icon, and "activity" uses the lottery icon.
		switch (miLiDetail.getType()) {
		case "task":
			holder.getIcon().setImageResource(R.drawable.icon_historyrecord_task);
			break;
		case "activity":
			holder.getIcon().setImageResource(R.drawable.icon_historyrecord__lottery);
			break;
		case "prize":
			holder.getIcon().setImageResource(R.drawable.icon_historyrecord_prize);
			break;
		case "exchange_flower":
			holder.getIcon().setImageResource(R.drawable.icon_historyrecord_flower);
			break;
		case "exchange_micoin":
			holder.getIcon().setImageResource(R.drawable.icon_historyrecord_mili);
			break;
		case "exchange_goods":
			holder.getIcon().setImageResource(R.drawable.icon_historyrecord_goods);
			break;
		case "charge":
			holder.getIcon().setImageResource(R.drawable.icon_historyrecord_recharge);
			break;
		default:
			holder.getIcon().setImageResource(R.drawable.icon_historyrecord_task);
			break;
		}
		holder.getTitle().setText(miLiDetail.getTitle());
		Date date = null;
		// The time string must be year-month-day and a 24-hour time to the second, separated by a
		// space; a new formatter is built on every bind.
		SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date = sdfInput.parse(miLiDetail.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The time text is set only when parsing succeeded.
		if (date != null) {
			holder.getTime().setText(StringUtils.friendly_time4(date));
		}
		// Zero and positive amounts get an explicit plus, so 5 becomes "+5  眯粒" and 0 becomes "+0
		// 眯粒"; a negative int already carries its minus, so -3 becomes "-3  眯粒".
		if (miLiDetail.getMiLiNums() >= 0) {
			holder.getMiLiNums().setText("+"+miLiDetail.getMiLiNums() + "  眯粒");
		}else {
			holder.getMiLiNums().setText(miLiDetail.getMiLiNums() + "  眯粒");
		}
		
		
		return view;
	}

	
}
