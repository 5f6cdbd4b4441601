/*
 * Shows a list of ChildInfo rows with name, gender icon, age, a portrait loaded by ImageLoader,
 * kindergarten join status and creator-only controls. getView binds one child per call. It keeps
 * view lookups in a ViewHolder stored as the row tag and also in the shared holder field, which
 * every call overwrites.
 */
package com.elneto.mibaby.classcircle.dynamic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DynamicChildAdapter extends BaseAdapter{
	
	public LayoutInflater inflater;
	/**
	 * Every getView call overwrites this, so it only refers to the row bound most recently.
	 */
	public ViewHolder holder;
	public List<String> ImgUrlList;
	public ImageView child_arrow;
	/**
	 * The constructor replaces this empty list with its argument, so a null argument makes
	 * getCount throw.
	 */
	public List<ChildInfo> childlist = new ArrayList<ChildInfo>();

	public Context mContext;
	public DynamicChildAdapter(Context context,List<ChildInfo> childlist){
		// The inflater is created once from the constructor context and reused for every new row.
		inflater = LayoutInflater.from(context);
		mContext = context;
		this.childlist = childlist;
		
		
	}
	@Override
	public int getCount() {
		return childlist.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its views looked up once. A recycled row gets its ViewHolder
		// back from the tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.child_info_item, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.textview_listview_name);
			holder.genderIcon = (ImageView) convertView.findViewById(R.id.textview_listview_gender);
			holder.portraitImage = (ImageView) convertView.findViewById(R.id.imageview_listview_img);
			holder.joinText = (TextView) convertView.findViewById(R.id.childlist_join);
			holder.inviteButton = (Button) convertView.findViewById(R.id.list_invite_button);
			holder.editButton = (ImageView) convertView.findViewById(R.id.child_edit_button);
			holder.checkText = (TextView) convertView.findViewById(R.id.childlist_check);
			holder.ageText = (TextView) convertView.findViewById(R.id.childlist_age);
			holder.arrowIcon = (ImageView) convertView.findViewById(R.id.child_arrow);
			
			convertView.setTag(holder);
		}else{
			holder =  (ViewHolder) convertView.getTag();
		}
		
		final ChildInfo child = childlist.get(position);
		holder.nameText.setText(child.getName());
		String gender = child.getGender();
		// "1" selects the boy icon and "2" the girl icon. getGender must be non-null because
		// equals is called on it.
		if (gender.equals("1")) {
			holder.genderIcon.setImageResource(R.drawable.boy_list);
		} else if (gender.equals("2")) {
			holder.genderIcon.setImageResource(R.drawable.girl_list);
		}
		
		// 邀请按钮
		if (child.getIsCreator() != null && child.getIsCreator().equals("1") && child.getmParentInfo().size() < 2) {
			holder.inviteButton.setVisibility(View.VISIBLE);
			holder.arrowIcon.setVisibility(View.GONE);
			holder.inviteButton.setVisibility(View.GONE);
		}else {
			holder.inviteButton.setVisibility(View.GONE);
		}

		String status = child.getStatus();
		// The literal comes first, so a null status falls to the last branch instead of throwing.
		// "1" shows the school name in gray plus checkText, "2" shows the school name without it,
		// and anything else shows "未加入幼儿园" in orange.
		if ("1".equals(status)) {
			holder.joinText.setVisibility(View.VISIBLE);
			holder.joinText.setText(child.getSchoolName());
			holder.joinText.setTextColor(Color.parseColor("#898989"));
			holder.checkText.setVisibility(View.VISIBLE);
		} else if ("2".equals(status)) {
			holder.joinText.setVisibility(View.VISIBLE);
			holder.joinText.setText(child.getSchoolName());
			holder.joinText.setTextColor(Color.parseColor("#898989"));
			holder.checkText.setVisibility(View.GONE);
		} else {
			holder.joinText.setVisibility(View.VISIBLE);
			holder.joinText.setText("未加入幼儿园");
			holder.joinText.setTextColor(Color.parseColor("#f8b62d"));
			holder.checkText.setVisibility(View.GONE);
		}

		holder.ageText.setText(child.getFormatAge());
		
		// getPortrait must be non-null. ImageLoader loads the URL into portraitImage
		// asynchronously, using the app-wide defaultChildOptions.
		String path =  child.getPortrait().getUrl();//头像地址
		ImageLoader.getInstance().displayImage(path, holder.portraitImage, MibabyApplication.defaultChildOptions);
		
		//编辑按钮
		if(child.getIsCreator() != null&&child.getIsCreator().equals("1")){
			holder.editButton.setVisibility(View.VISIBLE);
		}else{
			holder.editButton.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	
	public class ViewHolder {
		public TextView nameText;
		public ImageView genderIcon;
		public ImageView portraitImage;
		public TextView joinText;
		public Button inviteButton;
		public ImageView editButton;
		public TextView checkText;
		public TextView ageText;
		public ImageView arrowIcon;
	}

}
