/*
 * Feeds a list view with one row per RechargeRecord, inflating record_list_item only when there is
 * no row to reuse and caching its text views in a Holder kept as the row's tag. For each position,
 * getView fills in the creation time, a payment-way label, a status text with its colour, the
 * trade number, the title, the time and the amount with a minus sign. The adapter keeps the list
 * it was given, not a copy, so getCount, getItem and getView read that list on every call.
 */
package com.elneto.mibaby.me.micredits.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.me.micredits.bean.RechargeRecord;

import java.util.List;

public class RechargeListAdapter extends BaseAdapter {

	public Context mContext;
	/**
	 * Backing list read by index in getItem and getView; its size is the row count.
	 */
	public List<RechargeRecord> rechargeRecordList;
	
	public RechargeListAdapter(Context context,List<RechargeRecord> rechargeRecordList){
	  this.mContext=context;
	  this.rechargeRecordList=rechargeRecordList;
	}
	@Override
	public int getCount() {
		return rechargeRecordList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return rechargeRecordList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so an id matches a record only while the list order
		// stays the same.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder holder = null;
		// With no view to recycle, inflate a new row and run findViewById once per field; recycled
		// rows skip these lookups and reuse the stored holder.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.record_list_item, null);
			holder.setTitle((TextView)convertView.findViewById(R.id.tvTitle));
			holder.setTime((TextView)convertView.findViewById(R.id.tvTime));
			holder.setPrize((TextView)convertView.findViewById(R.id.tvMiLiNums));
		
			//充值用到的控件
			holder.setCreateTime((TextView) convertView.findViewById(R.id.createTime));
			holder.setStatus((TextView) convertView.findViewById(R.id.tvStatus));
			holder.setPaymentWay((TextView) convertView.findViewById(R.id.tvPaymentWay));
			holder.setTradeNo((TextView) convertView.findViewById(R.id.tvTradeNo));
			// Storing the holder as the tag lets the else branch recover it when this view comes
			// back for another position.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		RechargeRecord record = rechargeRecordList.get(position);
		holder.getCreateTime().setText(record.getCreateTime());
		// Only the codes aliPay and weixinPay get a label; any other value sets empty text, so a
		// recycled row never shows the previous record's payment way.
		if(record.getPaymentWay().equals("aliPay")){holder.getPaymentWay().setText("支付宝");}
		else if(record.getPaymentWay().equals("weixinPay")){holder.getPaymentWay().setText("微信支付");}
		else{holder.getPaymentWay().setText("");}
		// Status 1 is shown as a successful trade in gray; status 2 (in progress) and status 3
		// (failed) are shown in red.
		if(record.getStatus()==1){
			holder.getStatus().setText("交易成功");
			holder.getStatus().setTextColor(mContext.getResources().getColor(R.color.attend_gray));
		}
		else if(record.getStatus()==2){
			holder.getStatus().setText("交易中");
			holder.getStatus().setTextColor(mContext.getResources().getColor(R.color.red));
		}else if(record.getStatus()==3){
			holder.getStatus().setText("交易失败");
			holder.getStatus().setTextColor(mContext.getResources().getColor(R.color.red));
		}
		
		holder.getTradeNo().setText(record.getTradeNo());
		holder.getTitle().setText(record.getContent());
		
		// An in-progress record (status 2) shows no time. Setting the text on both branches keeps
		// a recycled row from showing an older record's time.
		if(record.getStatus()==2) holder.getTime().setText("");
		else holder.getTime().setText(record.getTime());
		// The amount always gets a leading minus, so a prize of 30 is shown as -30.
		holder.getPrize().setText("-"+record.getPrize());
	
		return convertView;
	}
	/**
	 * Cached views of one row. Each setter stores the view it is given and returns that same view.
	 */
	public class Holder {
		public TextView title;
		public TextView time;
		public TextView prize;
		public TextView createTime;
		public TextView status;
		public TextView tradeNo;
		public TextView paymentWay;

		/**
		 * Private, so holders are created only inside RechargeListAdapter, in getView.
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
		
		public TextView getPrize() {
			return prize;
		}

		public TextView setPrize(TextView prize) {
			this.prize = prize;

			return this.prize;
		}
		
		public TextView getCreateTime() {
			return createTime;
		}

		public TextView setCreateTime(TextView createTime) {
			this.createTime = createTime;

			return this.createTime;
		}
		
		public TextView getStatus() {
			return status;
		}

		public TextView setStatus(TextView status) {
			this.status = status;

			return this.status;
		}
		
		public TextView getPaymentWay() {
			return paymentWay;
		}

		public TextView setPaymentWay(TextView paymentWay) {
			this.paymentWay = paymentWay;

			return this.paymentWay;
		}
		
		public TextView getTradeNo() {
			return tradeNo;
		}

		public TextView setTradeNo(TextView tradeNo) {
			this.tradeNo = tradeNo;

			return this.tradeNo;
		}
		
	}
}
