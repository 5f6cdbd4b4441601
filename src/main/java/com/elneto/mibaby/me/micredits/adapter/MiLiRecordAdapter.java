/*
 * Lists exchange records, each with an icon for its action, a title, an update time, a signed
 * points amount and an optional status action. getView recycles rows through a Holder in the view
 * tag and binds each MiLiRecord. The status decides whether the action view shows "view details",
 * shows "add shipping address" or is hidden. Tapping the action either starts
 * ReceiverAddressActivity for a result through the host MiLiRecordActivity, using REQUEST_CODE and
 * the row position, or opens LotteryDetailActivity. The host context must therefore be a
 * MiLiRecordActivity.
 */
package com.elneto.mibaby.me.micredits.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.me.micredits.activity.LotteryDetailActivity;
import com.elneto.mibaby.me.micredits.activity.MiLiRecordActivity;
import com.elneto.mibaby.me.micredits.activity.ReceiverAddressActivity;
import com.elneto.mibaby.me.micredits.bean.MiLiRecord;

import java.util.List;

public class MiLiRecordAdapter extends BaseAdapter {
	/**
	 * Request code for the address screen, for the host activity to pick out its reply in
	 * onActivityResult.
	 */
	static final public int REQUEST_CODE = 1256;
	public Context mContext;
	/**
	 * Kept by reference and read on every getCount and getView call, so it must be non-null.
	 */
	public List<MiLiRecord> miLiRecords;
	/**
	 * Holds one row's views: icon, title, time, points amount and the action label.
	 */
	public class Holder{
		public ImageView icon;
		public TextView title;
		public TextView time;
		public TextView micoin;
		public TextView action;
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
		public TextView getAction() {
			return action;
		}
		public void setAction(TextView action) {
			this.action = action;
		}
		public TextView getMicoin() {
			return micoin;
		}
		public void setMicoin(TextView micoin) {
			this.micoin = micoin;
		}
		
	}
	
	public  MiLiRecordAdapter(Context context, List<MiLiRecord> records) {
		mContext = context;
		miLiRecords = records;
	}
	
	@Override
	public int getCount() {
		return miLiRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return miLiRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id is not stable when the list changes.
		return position;
	}

	/**
	 * position is final so the click listener can put it into the address intent.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		final Holder holder;
		// Views are looked up only when a row is newly inflated; a recycled row hands back its
		// Holder through getTag.
		if (convertView == null) {
			holder = new Holder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.exchange_list_item, null);
			holder.setIcon((ImageView) view.findViewById(R.id.ivIcon));
			holder.setTitle((TextView) view.findViewById(R.id.tvTitle));
			holder.setTime((TextView) view.findViewById(R.id.tvTime));
			holder.setAction((TextView) view.findViewById(R.id.tvState));
			holder.setMicoin((TextView) view.findViewById(R.id.tvMiLiNums));
			view.setTag(holder);
		}else {
			view = convertView;
			holder = (Holder) view.getTag();
		}
		final MiLiRecord record = miLiRecords.get(position);
		// The action name picks the icon, and getActionName must not be null for this String
		// switch; only the two exchange actions have their own icons, and every other name gets
		// the tickets icon.
		switch (record.getActionName()) {
		case "exchange_flower":
			holder.getIcon().setImageResource(R.drawable.icon_historyrecord_flower);
			break;
		case "exchange_micoin":
			holder.getIcon().setImageResource(R.drawable.icon_historyrecord_mili);
			break;
		default:
			holder.getIcon().setImageResource(R.drawable.icon_historyrecord_tickets);
			break;
		}
		holder.getTitle().setText(record.getTitle());
		// The update time is shown exactly as stored, without parsing or formatting.
		holder.getTime().setText(record.getUpdateTime());
		// Zero and positive amounts get a leading plus, so 20 becomes "+20  眯粒"; a negative amount
		// such as -20 keeps its own minus and becomes "-20  眯粒".
		if (record.getMicoin() >= 0) {
			holder.getMicoin().setText("+"+record.getMicoin() + "  眯粒");
		}else {
			holder.getMicoin().setText(record.getMicoin() + "  眯粒");
		}
		// NOTENTITY records have no action, so the label is hidden; the other two known statuses
		// set the label's text and make it visible.
		if (record.getStatus() == MiLiRecord.NOTENTITY) {
			holder.getAction().setVisibility(View.GONE);
		}else {
			if (record.getStatus() == MiLiRecord.ADDRESSALREADY) {
				holder.getAction().setText("查看详情");
			}else if (record.getStatus() == MiLiRecord.NOADDRESS) {
				holder.getAction().setText("添加收货地址");
			}
			holder.getAction().setVisibility(View.VISIBLE);
		}
		
		// The listener is replaced on every bind so a recycled row acts on its current record and
		// position.
		holder.getAction().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The status is checked when tapped; any status other than NOADDRESS or
				// ADDRESSALREADY makes the tap do nothing.
				if (record.getStatus() == MiLiRecord.NOADDRESS) {
					//添加地址
					Intent receiverIntent = new Intent(mContext,ReceiverAddressActivity.class);
					receiverIntent.putExtra("from", "add");
					receiverIntent.putExtra("goodsId", record.getGoodsUserId());
					// The position lets the host match the address result to this row; the launch
					// then casts mContext, which throws ClassCastException unless the host is a
					// MiLiRecordActivity.
					receiverIntent.putExtra("position", position);
					((MiLiRecordActivity)mContext).startActivityForResult(receiverIntent, REQUEST_CODE);
				}else if (record.getStatus() == MiLiRecord.ADDRESSALREADY) {
					// 查看详情
					Intent lotteryDetailIntent = new Intent(mContext,LotteryDetailActivity.class);
					// "from" tells LotteryDetailActivity that the request came from the record
					// list.
					lotteryDetailIntent.putExtra("from", "MiLiRecord");
					lotteryDetailIntent.putExtra("goodsId", record.getGoodsUserId());
					mContext.startActivity(lotteryDetailIntent);
				}
				
			}
		});
		
		return view;
	}

	
}
