/*
 * Builds the MiLoading status view, reusing convertView only when it is already a
 * LoadingStatusView and otherwise creating one with the holder's context and retry task. It sets
 * the status on each call and hides the message when the holder data is "no_date".
 */
package com.elneto.mibaby.common.adapter;

import android.view.View;

import com.elneto.mibaby.common.LoadingStatusView;
import com.elneto.mibaby.common.MiLoading;

public class LoadingViewAdapter implements MiLoading.Adapter{

	@Override
	public View getView(MiLoading.Holder holder, View convertView, int status) {
		LoadingStatusView view = (convertView!=null && (convertView instanceof  LoadingStatusView))?(LoadingStatusView)convertView:null;
		if ( null == view ){
			view = new LoadingStatusView(holder.getContext(),holder.getRetryTask());
		}
		view.setStatus(status);
		if("no_date".equals(holder.getData()))
			view.setMsgViewVisibility(false);
		else
			view.setMsgViewVisibility(true);
		return view;
	}

}
