/*
 * Binds a list of DeviceInfo camera entries to list rows and starts live playback when a row is
 * tapped. Each row shows the device name, a cover image read from a locally stored file path, a
 * buy button, a private or public flag and an open or closed notice. Recycled rows keep their
 * looked-up views in a ViewHolder stored as the view tag. A tap opens AliLiveActivity when
 * liveType is 1 and RealPlayActivity otherwise, passing the DeviceInfo as a Parcelable in a
 * Bundle. The context must be an Activity, because the tap handler casts it to Activity to call
 * startActivityForResult.
 */
package com.elneto.mibaby.discover.babycamera.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.common.bean.ClassInfo;
import com.elneto.mibaby.db.SystemCameraCoverDao;
import com.elneto.mibaby.discover.babycamera.activity.BuyVipActivity;
import com.elneto.mibaby.discover.babycamera.bean.DeviceInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.ui.realplay.AliLiveActivity;
import com.videogo.ui.realplay.RealPlayActivity;

import java.util.List;

public class CameraListAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference and not copied, so getCount and getView always read
	 * its current contents.
	 */
	public List<DeviceInfo> deviceInfos;
	/**
	 * Used to inflate rows, load resources, open the DAO and start activities; the row tap casts
	 * it to Activity.
	 */
	public Context context;
	
	
	public CameraListAdapter(Context context,List<DeviceInfo> deviceInfos) {
		this.context=context;
		this.deviceInfos=deviceInfos;
	}
	
	@Override
	public int getCount() {
		return deviceInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an item's id changes when items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View  view;
		ViewHolder holder;
		// A new row is inflated and its child views looked up only once; recycled rows reuse the
		// holder saved in the tag.
		if(convertView==null){
			holder=new ViewHolder();
			view=LayoutInflater.from(context).inflate(R.layout.cameralist_small_item, null);
			holder.deviceNameView=(TextView)view.findViewById(R.id.class_name);
			holder.coverImage=(ImageView)view.findViewById(R.id.camera_img);
			holder.buyButton=(Button)view.findViewById(R.id.go_buy);
			holder.typeFlagImage=(ImageView)view.findViewById(R.id.camera_type_flag);
			holder.openTimeView=(TextView)view.findViewById(R.id.open_time);
			view.setTag(holder);
		}else{
			view=convertView;
			holder=(ViewHolder)view.getTag();
		}
		final DeviceInfo info=deviceInfos.get(position);
		EZCameraInfo cameraInfo=info.getCameraInfo();
		final ClassInfo classInfo=info.getClassInfo();
		// The name is shown only when cameraInfo is non-null; the default DeviceInfo constructor
		// always creates one, so the blank case arises only when it was set or unparceled as null.
		if(cameraInfo!=null){
			holder.deviceNameView.setText(info.getDeviceName());
		}else{
			holder.deviceNameView.setText("");
		}
		// A new DAO is created on every bind; its lookup key is cameraId followed directly by
		// deviceId, so "12" and "34" give "1234".
		SystemCameraCoverDao dao=new SystemCameraCoverDao(context);
		String coverPath=dao.queryCameraCoverPath(info.getCameraId()+info.getDeviceId());
		if(coverPath!=null){
			ImageLoader.getInstance().displayImage("file://"+coverPath, holder.coverImage, MibabyApplication.defaultCameraCoverOptions);
		}else{
			holder.coverImage.setImageDrawable(context.getResources().getDrawable(R.drawable.camera_cover));
		}
		// The buy button shows only when authority is not exactly "1" and buying online is
		// allowed; every recycled row has its visibility reset here.
		if(!"1".equals(info.getAuthority()) && info.isBuyOnline()){
			holder.buyButton.setVisibility(View.VISIBLE);
			holder.buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, BuyVipActivity.class);
					intent.putExtra("classId", classInfo.getClassId());
					intent.putExtra("className", classInfo.getClassName());
					context.startActivity(intent);
				}
			});
		}else{
			holder.buyButton.setVisibility(View.GONE);
		}
		// Only type 1 gets the private flag; every other value, including the default 0, shows the
		// public flag.
		if(info.getType()==1){
			holder.typeFlagImage.setImageResource(R.drawable.camera_list_flag_private);
		}else{
			holder.typeFlagImage.setImageResource(R.drawable.camera_list_flag_public);
		}
		// Open or closed depends only on whether openInfo is present; its start and end times are
		// not compared with the current time.
		if(info.getOpenInfo()!=null){
			Drawable open=context.getResources().getDrawable(R.drawable.camera_opening);
			open.setBounds(0, 0, open.getMinimumWidth(), open.getMinimumHeight());
			holder.openTimeView.setText("当前为开放时间段");
			holder.openTimeView.setCompoundDrawables(open, null, null, null);
			holder.openTimeView.setTextColor(Color.parseColor("#4DD0C8"));
		}else{
			Drawable open=context.getResources().getDrawable(R.drawable.camera_unopen);
			open.setBounds(0, 0, open.getMinimumWidth(), open.getMinimumHeight());
			holder.openTimeView.setText("当前为不开放时间段");
			holder.openTimeView.setCompoundDrawables(open, null, null, null);
			holder.openTimeView.setTextColor(Color.parseColor("#B4B4B4"));
		}
		// A fresh listener is set on every bind, replacing the one from the row's previous
		// position, so it always acts on this bind's info.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The liveType 1 path refuses playback with a toast unless authority is "1" and
				// openInfo is present.
				if(info.getLiveType()==1){
					//阿里云播播放
					if(!("1".equals(info.getAuthority()))){
						Toast.makeText(context, "您尚未开通该服务,请先购买", Toast.LENGTH_SHORT).show();
						return;
					}
					if(info.getOpenInfo()==null){
						Toast.makeText(context, "当前时间段不开放", Toast.LENGTH_SHORT).show();
						return;
					}
					// This path sends device_id as a separate extra as well as the Bundle, and
					// uses request code 10000 so the host activity can tell its result apart from
					// 20000.
					Intent intent = new Intent(context, AliLiveActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtra("device_id", info.getDeviceId());
					bundle.putParcelable("deviceInfo", info);
					intent.putExtra("deviceBundle", bundle);
					((Activity)context).startActivityForResult(intent, 10000);
				}else{
					//萤石播放播放
					if(deviceInfos.get(position).getCameraInfo()!=null){
						Intent intent = new Intent(context, RealPlayActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("deviceInfo", info);
						intent.putExtra("deviceBundle", bundle);
						((Activity)context).startActivityForResult(intent, 20000);
					}
				}
				
			}
		});
		return view;
	}
	
	
	/**
	 * Caches the five child views of one row so a recycled row needs no findViewById calls.
	 */
	public class ViewHolder{
		public TextView deviceNameView;
		public ImageView coverImage;
		public Button buyButton;
		public ImageView typeFlagImage;
		public TextView openTimeView;
	}

}
