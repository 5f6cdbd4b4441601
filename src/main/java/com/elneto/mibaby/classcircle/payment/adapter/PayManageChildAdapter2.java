/*
 * Binds a list of ChildPayBean records to the same row layout as the ChildInfo child list, showing
 * each child's name and round portrait loaded by Universal Image Loader with the application's
 * default child display options. The name and portrait URL come straight from fields of the
 * payment bean rather than from a child profile. Each row view is inflated once and recycled, with
 * its child views cached in a ViewHolder kept as the view's tag.
 */
package com.elneto.mibaby.classcircle.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.payment.bean.ChildPayBean;
import com.elneto.mibaby.views.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PayManageChildAdapter2 extends BaseAdapter {
	public LayoutInflater inflater;

	public Context mContext;
	public List<ChildPayBean> childlist;

	public PayManageChildAdapter2(Context context, List<ChildPayBean> childlist) {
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
		return childlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One shared field reassigned on every getView call, so it only refers to the holder of the
	 * row bound most recently.
	 */
	public ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pay_manage_child_item, null);
			holder.setChildImage((CircularImage) convertView.findViewById(R.id.child_img));
			holder.setChildName((TextView) convertView.findViewById(R.id.child_name));
			holder.setUnReadIcon(((ImageView) convertView.findViewById(R.id.ivUnRead)));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ChildPayBean cp = childlist.get(position);
		holder.getChildName().setText(cp.getChild_name());

		// The portrait URL is a plain string field of the bean, read without any nested object.
		String portraitUrl = cp.getChild_protrait();
		// The image loads asynchronously into the recycled image view, using the application's
		// default child options for placeholder and display settings.
		ImageLoader.getInstance().displayImage(portraitUrl, holder.getChildImage(),
				MibabyApplication.defaultChildOptions);
		return convertView;
	}

	/**
	 * Caches the row's child views; each setter stores its view and returns it.
	 */
	public class ViewHolder {
		public CircularImage getChildImage() {
			return childImage;
		}

		public CircularImage setChildImage(CircularImage childImage) {
			this.childImage = childImage;
			return childImage;
		}

		public TextView getChildName() {
			return childName;
		}

		public TextView setChildName(TextView childName) {
			this.childName = childName;
			return childName;
		}

		public ImageView setUnReadIcon(ImageView unReadIcon) {
			this.unReadIcon = unReadIcon;
			return unReadIcon;
		}

		public CircularImage childImage;

		public TextView childName;

		public ImageView unReadIcon;// 未读图片标示

	}

}
