package com.elneto.mibaby.childinfo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.activity.MiChildPage;
import com.elneto.mibaby.childinfo.activity.MiChildPageSearch;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.bean.RedUnReadInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per child, showing gender, portrait, school status, age, invite and edit controls, and
 * an unread dot.
 */
public class ChildlistAdapter extends BaseAdapter implements ListAdapter {

	public LayoutInflater inflater;
	/**
	 * Shared by every getView call, so it always holds the holder of the row bound last.
	 */
	public ViewHolder holder;
	public ImageView child_arrow;

	public List<ChildInfo> childlist = new ArrayList<ChildInfo>();
	public Context mContext;
	/**
	 * Never read or assigned in this adapter.
	 */
	public  List<String> ImgUrlList ;

	public ChildlistAdapter(Context context, List<ChildInfo> childlist1) {
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.childlist = childlist1;
	}
	public int getCount() {
		return childlist.size();
	}

	/**
	 * Returns the row index, not the ChildInfo.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ChildInfo childInfo;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.child_info_item, null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.textview_listview_name);
			holder.genderImage = (ImageView) convertView
					.findViewById(R.id.textview_listview_gender);
			holder.portraitImage = (ImageView) convertView
					.findViewById(R.id.imageview_listview_img);
			holder.joinText = (TextView) convertView
					.findViewById(R.id.childlist_join);
			holder.inviteButton = (Button) convertView
					.findViewById(R.id.list_invite_button);
			holder.editButton = (ImageView)convertView.findViewById(R.id.child_edit_button);
			holder.checkText = (TextView)convertView.findViewById(R.id.childlist_check);
			holder.ageText = (TextView)convertView.findViewById(R.id.childlist_age);
			holder.arrowImage = (ImageView)convertView.findViewById(R.id.child_arrow);
			holder.setUnReadImage((ImageView) convertView.findViewById(R.id.ivUnRead));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		childInfo = childlist.get(position);
		
		holder.nameText.setText(childInfo.getName());

		String gender = childInfo.getGender();
		// "1" selects the boy icon and "2" the girl icon.
		if (gender.equals("1")) {
			holder.genderImage.setImageResource(R.drawable.boy_list);
		} else if (gender.equals("2")) {
			holder.genderImage.setImageResource(R.drawable.girl_list);
		}

		// The invite button shows only for the creator, and only while the child has fewer than
		// two parents. The arrow is hidden in its place.
		if ((childInfo.getIsCreator() != null)
				&& (childInfo.getIsCreator().equals("1")) &&(childInfo.getmParentInfo().size() < 2)) {
			holder.inviteButton.setVisibility(View.VISIBLE);
			holder.arrowImage.setVisibility(View.GONE);
			// A new listener is set on every bind, so a recycled row always acts on the child it
			// currently shows.
			holder.inviteButton.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				public void onClick(View v) {
					((BabyActivity)mContext).getApp().setCurrentChild(childInfo);
					Intent intent = new Intent();
					intent.putExtra("isFromChildlist", true);
					intent.putExtra("childname", childInfo.getName());
					intent.putExtra("childId", childInfo.getId());
					intent.putExtra("childimg", childInfo.getPortrait().getUrl());
					intent.putExtra("childgender",childInfo.getGender());
					intent.setClass(mContext, MiChildPageSearch.class);
					mContext.startActivity(intent);
					// Asks a receiver to switch the tab bar, with user type 0.
					Intent brintent = new Intent("mibaby.changetabbar.action" );
					brintent.putExtra("userType", 0);
					mContext.sendBroadcast(brintent);
				}
			});
		} else {
			holder.inviteButton.setVisibility(View.GONE);
		}
		String status = childInfo.getStatus();
		// Status "1" shows the school and the check label, "2" shows only the school, and anything
		// else shows the not-joined text in orange.
		if ("1".equals(status)) {
			holder.joinText.setVisibility(View.VISIBLE);
			holder.joinText.setText(childInfo.getSchoolName());
			holder.joinText.setTextColor(Color.parseColor("#898989"));
			holder.checkText.setVisibility(View.VISIBLE);
		} else if ("2".equals(status)) {
			holder.joinText.setVisibility(View.VISIBLE);
			holder.joinText.setText(childInfo.getSchoolName());
			holder.joinText.setTextColor(Color.parseColor("#898989"));
			holder.checkText.setVisibility(View.GONE);
		} else {
			holder.joinText.setVisibility(View.VISIBLE);
			holder.joinText.setText("未加入幼儿园");
			holder.joinText.setTextColor(Color.parseColor("#f8b62d"));
			holder.checkText.setVisibility(View.GONE);
		}
		
		holder.ageText.setText(childInfo.getFormatAge());
		String url = childInfo.getPortrait().getUrl();

		// Only gender "1" uses the boy placeholder. Every other value uses the girl one.
		ImageLoader.getInstance().displayImage(url, holder.portraitImage, childInfo.getGender().equals("1") ? MibabyApplication.defaultChildOptions
				: MibabyApplication.defaultChildGirlOptions);
		holder.portraitImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MiChildPage.class);
				intent.putExtra("childId", childInfo.getId());
				intent.putExtra("from", "MiChildList");
				mContext.startActivity(intent);
			}

		});
		if(childInfo.getIsCreator() != null && childInfo.getIsCreator().equals("1")){
			holder.editButton.setVisibility(View.VISIBLE);
		}
		else {
			holder.editButton.setVisibility(View.GONE);
		}
		// A child with no entry in the map shows no dot. Otherwise any of the five counters above
		// zero shows it.
		RedUnReadInfo redUnReadInfo =  Main.unReadInfoMap.get(childInfo.getId());
		
		if(redUnReadInfo !=  null){
			if(redUnReadInfo.getAlbumUnRead() > 0 ||redUnReadInfo.getGrowthUnRead() > 0 || redUnReadInfo.getNoticeUnRead() > 0 || redUnReadInfo.getNoPay() > 0 || redUnReadInfo.getDynamic() > 0){
				holder.getUnReadImage().setVisibility(View.VISIBLE);
			}else{
				holder.getUnReadImage().setVisibility(View.GONE);
			}
		}else{
			holder.getUnReadImage().setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public class ViewHolder {	
		public TextView nameText;
		public ImageView genderImage;
		public ImageView portraitImage;
		public TextView joinText;
		public TextView checkText;
		public Button inviteButton;
		public ImageView editButton;
		public TextView ageText;
		public ImageView arrowImage;
		public ImageView unReadImage;
		public ImageView getUnReadImage() {
			return unReadImage;
		}
		public ImageView setUnReadImage(ImageView unReadImage) {
			this.unReadImage = unReadImage;
			return unReadImage;
		}
	}

}
