/*
 * Binds AddressDetail entries to address_list_item rows, one row per entry in list order. Each row
 * joins the four address parts into one line. Its edit link starts AddAddressActivity for a result
 * on the hosting activity, so the reply comes back through that activity's onActivityResult.
 */
package com.elneto.mibaby.me.micredits.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.me.micredits.activity.AddAddressActivity;
import com.elneto.mibaby.me.micredits.activity.ReceiverAddressActivity;
import com.elneto.mibaby.me.micredits.bean.AddressDetail;

import java.util.List;

/**
 * 收货地址列表：姓名、电话、完整地址、默认标记；选择地址时（showCheck）显示勾选标记。
 * “编辑”打开编辑地址页，保存后地址页重新加载。
 */
public class AddressAdapter extends BaseAdapter {

	/**
	 * The activity that inflates rows and receives the edit screen's result; it has to be an
	 * Activity because startActivityForResult is called on it.
	 */
	public Activity mContext;
	/**
	 * Held by reference, not copied, so changes to this list show only after notifyDataSetChanged
	 * is called on the adapter.
	 */
	public List<AddressDetail> addressDetails;
	/**
	 * Fixed for the adapter's life: when true every row shows ivCheck, when false none does.
	 */
	public boolean showCheck;

	public AddressAdapter(Activity context, List<AddressDetail> details, boolean showCheck) {
		mContext = context;
		addressDetails = details;
		this.showCheck = showCheck;
	}

	@Override
	public int getCount() {
		return addressDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return addressDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and a passed-in view still holds the previous row's texts and
		// listener, so every view below is set again on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.address_list_item, parent, false);
		}
		// The address line joins province, city, district and street with no separator, e.g. "A省",
		// "B市", "C区", "D路1号" give "A省B市C区D路1号".
		final AddressDetail detail = addressDetails.get(position);
		((TextView) convertView.findViewById(R.id.tvName)).setText(detail.getName());
		((TextView) convertView.findViewById(R.id.tvPhone)).setText(detail.getPhone());
		((TextView) convertView.findViewById(R.id.tvAddress)).setText(detail.getProvoiceName()
				+ detail.getCityName() + detail.getDistrictName() + detail.getAddress());
		// Only isDefault equal to 1 shows the default tag; any other value, 0 included, hides it.
		convertView.findViewById(R.id.tvDefault).setVisibility(detail.getIsDefault() == 1 ? View.VISIBLE : View.GONE);
		((ImageView) convertView.findViewById(R.id.ivCheck)).setVisibility(showCheck ? View.VISIBLE : View.GONE);
		// A new listener is attached on every bind so that the final detail it captures is this
		// row's entry, not the one the recycled view showed before.
		convertView.findViewById(R.id.tvEdit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddAddressActivity.class);
				intent.putExtra("from", "edit");
				intent.putExtra("address", detail);
				// Started for a result from mContext with ReceiverAddressActivity.REQUEST_CODE, so
				// the reply lands in mContext's onActivityResult under that code.
				mContext.startActivityForResult(intent, ReceiverAddressActivity.REQUEST_CODE);
			}
		});
		return convertView;
	}
}
