/*
 * Lists a user's lottery wins as rows showing the prize title, the time and a status action, and
 * handles taps on that action. getView binds each LotteryDetail and sets the action's text and
 * visibility from its status. The click listener then either opens ReceiverAddressActivity for a
 * result or opens LotteryDetailActivity. The host context must be a LotteryHistoryActivity,
 * because the address flow calls startActivityForResult on it with REQUEST_CODE and passes the row
 * position so the result can be matched to its row.
 */
package com.elneto.mibaby.me.micredits.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.me.micredits.activity.LotteryDetailActivity;
import com.elneto.mibaby.me.micredits.activity.LotteryHistoryActivity;
import com.elneto.mibaby.me.micredits.activity.ReceiverAddressActivity;
import com.elneto.mibaby.me.micredits.bean.LotteryDetail;

import java.util.List;

public class LotteryHistoryAdapter extends BaseAdapter {
	
	/**
	 * Request code for the address screen, so the host activity's onActivityResult can recognise
	 * that reply.
	 */
	static final public int REQUEST_CODE = 1448;
	public Context mContext;
	/**
	 * Kept by reference and read on every getCount and getView call, so it must be non-null.
	 */
	public List<LotteryDetail> lotteryDetails;
	/**
	 * Holds a row's prize, time and state views so they are looked up only when the row is
	 * inflated.
	 */
	public class Holder{
		public TextView prize;
		public TextView time;
		public TextView state;
		private Holder() {}
		public TextView getPrize() {
			return prize;
		}
		public void setPrize(TextView prize) {
			this.prize = prize;
		}
		public TextView getTime() {
			return time;
		}
		public void setTime(TextView time) {
			this.time = time;
		}
		public TextView getState() {
			return state;
		}
		public void setState(TextView state) {
			this.state = state;
		}
		
	}
	
	public  LotteryHistoryAdapter(Context context, List<LotteryDetail> details) {
		mContext = context;
		lotteryDetails = details;
	}
	
	@Override
	public int getCount() {
		return lotteryDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return lotteryDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever rows are inserted or removed above.
		return position;
	}

	/**
	 * position is final so the click listener below can capture it for the address intent.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		final Holder holder;
		// Inflate and cache views only when there is no recycled row; otherwise the Holder comes
		// back from the tag.
		if (convertView == null) {
			holder = new Holder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.lottery_history_item, null);
			holder.setPrize((TextView) view.findViewById(R.id.tvLottery));
			holder.setTime((TextView) view.findViewById(R.id.tvTime));
			holder.setState((TextView) view.findViewById(R.id.tvState));
			view.setTag(holder);
		}else {
			view = convertView;
			holder = (Holder) view.getTag();
		}
		final LotteryDetail detail = lotteryDetails.get(position);
		// The prize title is prefixed with the label "奖品：" (Prize:).
		holder.getPrize().setText("奖品："+detail.getTitle());
		holder.getTime().setText(detail.getTime());
		// A NOTENTITY prize has no action, so the view is hidden; an ADDRESSALREADY prize shows
		// "view details" and a NOADDRESS prize shows "add shipping address".
		if (detail.getStatus() == LotteryDetail.NOTENTITY) {
			holder.getState().setVisibility(View.GONE);
		}else {
			if (detail.getStatus() == LotteryDetail.ADDRESSALREADY) {
				holder.getState().setText("查看详情");
			}else if (detail.getStatus() == LotteryDetail.NOADDRESS) {
				holder.getState().setText("添加收货地址");
			}
			holder.getState().setVisibility(View.VISIBLE);
		}
		
		// A new listener is set on every bind so it captures this row's detail and position, not
		// those of the row the view was first inflated for.
		holder.getState().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The status is read at click time, so if the same detail object's status changes
				// after binding, the new status decides the action.
				if (detail.getStatus() == LotteryDetail.NOADDRESS) {
					//添加地址
					Intent receiverIntent = new Intent(mContext,ReceiverAddressActivity.class);
					receiverIntent.putExtra("from", "add");
					receiverIntent.putExtra("goodsId", detail.getGoodsUserId());
					// The position travels with the request so the returned result can be matched
					// to this row; the launch then casts mContext, which throws ClassCastException
					// unless the host is a LotteryHistoryActivity.
					receiverIntent.putExtra("position", position);
					((LotteryHistoryActivity)mContext).startActivityForResult(receiverIntent, REQUEST_CODE);
				}else if (detail.getStatus() == LotteryDetail.ADDRESSALREADY) {
					// 查看详情
					Intent lotteryDetailIntent = new Intent(mContext,LotteryDetailActivity.class);
					lotteryDetailIntent.putExtra("goodsId", detail.getGoodsUserId() );
					// "from" tells LotteryDetailActivity which screen opened it.
					lotteryDetailIntent.putExtra("from", "LotteryHistory");
					mContext.startActivity(lotteryDetailIntent);
				}
				
			}
		});
		
		return view;
	}

	

}
