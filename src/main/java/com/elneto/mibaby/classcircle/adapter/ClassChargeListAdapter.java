/*
 * Shows a list of charges in a RecyclerView. onCreate inflates one item row per holder and caches
 * its three text views, and onBind writes each ChargeBean's name, paid-versus-total count and
 * creation time into them.
 */
package com.elneto.mibaby.classcircle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.album.adapter.BaseRecyclerAdapter;
import com.elneto.mibaby.classcircle.payment.bean.ChargeBean;

public class ClassChargeListAdapter extends BaseRecyclerAdapter<ChargeBean> {
    public Context mContext;
    public LayoutInflater mInflater;

    public ClassChargeListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void onBind(final RecyclerView.ViewHolder holder, int position, final ChargeBean bean) {
        // Holders of any other type are left untouched, so only rows built by onCreate get their
        // text filled.
        if (holder instanceof ClassChargeHolder) {
            ((ClassChargeHolder) holder).tvChargeName.setText(bean.getOrder_name());
            ((ClassChargeHolder) holder).tvCount.setText(bean.getPay_count() + "/" + bean.getCount());
            ((ClassChargeHolder) holder).tvTime.setText(bean.getCreate_time());
        }
    }

    @Override
    public ClassChargeHolder onCreate(ViewGroup parent, int viewType) {
        // The row takes layout params from the parent but is not attached to it, because the
        // RecyclerView attaches it itself. viewType is ignored, so every row uses the same layout.
        View view = mInflater.inflate(R.layout.class_charge_item, parent, false);
        return new ClassChargeHolder(view);
    }

    public class ClassChargeHolder extends Holder {
        public TextView tvChargeName;
        public TextView tvCount;
        public TextView tvTime;

        public ClassChargeHolder(View view) {
            super(view);
            tvChargeName = (TextView) view.findViewById(R.id.chargeName);
            tvCount = ((TextView) view.findViewById(R.id.payNum));
            tvTime = (TextView) view.findViewById(R.id.tvTime);
        }
    }
}
