/*
 * Shows top-up records in a RecyclerView. onCreate inflates one row layout and wraps it in a
 * TopUpViewHolder that caches the row's three text views. onBind then fills those views from a
 * TopupBean with the payment id, the price after a yuan sign, and the creation time.
 */
package com.elneto.mibaby.schooltopup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.album.adapter.BaseRecyclerAdapter;
import com.elneto.mibaby.schooltopup.model.TopupBean;

public class SchoolTopUpAdapter extends BaseRecyclerAdapter<TopupBean> {

    public Context mContext;
    public LayoutInflater mInflater;

    public SchoolTopUpAdapter(Context context){
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void onBind(RecyclerView.ViewHolder viewHolder, int i, TopupBean bean) {
        if(viewHolder instanceof TopUpViewHolder){
            TopUpViewHolder holder = (TopUpViewHolder) viewHolder;
            holder.tvOrder.setText(bean.getPayment_id());
            holder.tvPrice.setText("¥ "+bean.getPrice());
            holder.tvTime.setText(bean.getCreate_time());
        }
    }

    @Override
    public TopUpViewHolder onCreate(ViewGroup viewGroup, int i) {
        // attachToRoot is false, so the row takes its layout params from the parent but is not
        // added to it; the RecyclerView adds the row itself.
        View view = mInflater.inflate(R.layout.top_up_item, viewGroup, false);
        return new TopUpViewHolder(view);
    }

    public class TopUpViewHolder extends BaseRecyclerAdapter<TopupBean>.Holder{

        public TextView tvOrder;
        public TextView tvPrice;
        public TextView tvTime;

        /**
         * Each view is looked up once when the row is created, so binding does not repeat
         * findViewById.
         */
        public TopUpViewHolder(View itemView) {
            super(itemView);
            tvOrder = (TextView) itemView.findViewById(R.id.tvOrderNO);
            tvPrice = (TextView) itemView.findViewById(R.id.payCost);
            tvTime = (TextView) itemView.findViewById(R.id.tvTopUpTime);
        }
    }
}
