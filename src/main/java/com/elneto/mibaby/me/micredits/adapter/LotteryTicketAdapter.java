/*
 * Shows LotteryTicket entries in a list view, one lottery_history_item row per ticket, each row
 * showing only the ticket's title.
 */
package com.elneto.mibaby.me.micredits.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.me.micredits.bean.LotteryTicket;

import java.util.List;

/**
 * 抽奖券列表
 */
public class LotteryTicketAdapter extends BaseAdapter {

	public Context mContext;
	/**
	 * Shared with the caller and never changed here; a changed list shows after
	 * notifyDataSetChanged.
	 */
	public List<LotteryTicket> tickets;

	public LotteryTicketAdapter(Context context, List<LotteryTicket> tickets) {
		mContext = context;
		this.tickets = tickets;
	}

	@Override
	public int getCount() {
		return tickets.size();
	}

	@Override
	public Object getItem(int position) {
		return tickets.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only its tvLottery text is replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lottery_history_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvLottery)).setText(tickets.get(position).title);
		return convertView;
	}
}
