/*
 * Binds a list of PaymentBean records to read-only query rows showing creation time, status,
 * title, price and the class and child each payment belongs to. The status label shows the bean's
 * status title text as given instead of mapping the numeric status code, and the rows have no
 * selection or bill actions. Each row view is inflated once and recycled through a Holder kept as
 * its tag.
 */
package com.elneto.mibaby.classcircle.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.payment.bean.PaymentBean;

import java.util.List;

public class PayQueryAdapter extends BaseAdapter {
	public Context mContext;

	public List<String> selectedList;

	public List<PaymentBean> paymentBeanList;

	/**
	 * Leaves paymentBeanList null; it must be set before the adapter is used because getCount
	 * reads its size.
	 */
	public PayQueryAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public PayQueryAdapter(Context mContext,
			List<PaymentBean> paymentBeanList) {
		this.mContext = mContext;
		this.paymentBeanList = paymentBeanList;
	}

	@Override
	public int getCount() {
		return paymentBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return paymentBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.payment_query_item, null);
			holder.createTime = (TextView) convertView.findViewById(R.id.payTime);
			holder.stateText = (TextView) convertView.findViewById(R.id.payState);
			holder.projectText = (TextView) convertView.findViewById(R.id.payProject);
			holder.costText = (TextView) convertView.findViewById(R.id.payCost);
			holder.classAndChildText= (TextView) convertView.findViewById(R.id.classNameAndChildName);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		PaymentBean paymentBean = paymentBeanList.get(position);
		holder.createTime.setText(paymentBean.getCreate_time());
		holder.stateText.setText(paymentBean.getStatus_title());
		// Every status gets the same green colour, so the colour does not vary with the status.
		holder.stateText.setTextColor(mContext.getResources().getColor(R.color.grass_green));
		holder.projectText.setText(paymentBean.getTitle());
		// The price is appended as is, so 120 shows as ￥120.
		holder.costText.setText("￥" + paymentBean.getPrice());
		// Joins with a slash and a space, e.g. ClassA and ChildB show as ClassA/ ChildB.
		holder.classAndChildText.setText(paymentBean.getClass_name()+"/ "+paymentBean.getChild_name());
		return convertView;
	}

	public class Holder {
		public TextView createTime;
		public TextView stateText;
		public TextView projectText;
		public TextView costText;
		public TextView classAndChildText;
	}
}
