/*
 * Shows exchangeable MiLiEvent items as grid cells, loading each icon from its URL with Universal
 * Image Loader and showing the title, the cost and an optional description. A new cell gets a
 * Holder for its views and a one-shot layout listener that makes the icon square. A recycled cell
 * reuses the Holder from its view tag. The cost text joins getUseNum and getUse, and the
 * description line appears only when it is non-empty.
 */
package com.elneto.mibaby.me.micredits.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.me.micredits.bean.MiLiEvent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ExchangeAdapter extends BaseAdapter {
	
	public Context mContext;
	/**
	 * Kept by reference and read on every getCount and getView call, so it must be non-null.
	 */
	public List<MiLiEvent> miLiEvents;
	
	/**
	 * Holds a cell's views; miLiNums has a setter but no getter, so getView reads that field
	 * directly.
	 */
	public class Holder{
		public ImageView icon;
		public TextView title;
		public TextView description;
		public TextView miLiNums;
		private Holder() {}
		public ImageView getIcon() {
			return icon;
		}
		public void setIcon(ImageView icon) {
			this.icon = icon;
		}
		public TextView getTitle() {
			return title;
		}
		public void setTitle(TextView title) {
			this.title = title;
		}
		public TextView getDescription() {
			return description;
		}
		public void setDescription(TextView description) {
			this.description = description;
		}
		public void setMiLiNums(TextView miLiNums) {
			this.miLiNums = miLiNums;
		}
		
	}
	
	public  ExchangeAdapter(Context context, List<MiLiEvent> events) {
		mContext = context;
		miLiEvents = events;
	}
	
	@Override
	public int getCount() {
		return miLiEvents.size();
	}

	@Override
	public Object getItem(int position) {
		return miLiEvents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			view = inflater.inflate(R.layout.exchage_gridview_item, null);
			holder.setIcon((ImageView)view.findViewById(R.id.ivIcon));
			holder.setTitle((TextView)view.findViewById(R.id.tvTitle));
			holder.setDescription((TextView)view.findViewById(R.id.tvContent));
			holder.setMiLiNums((TextView)view.findViewById(R.id.tvMiLiNums));
			ViewTreeObserver vto = holder.getIcon().getViewTreeObserver(); 
		    // The icon's width is known only after layout, so this listener waits for the first
		    // global layout pass and then sets the height to match the width.
		    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		        @Override 
		        public void onGlobalLayout() { 
		        	// Removing the listener before resizing makes it run once per inflated cell
		        	// rather than on every later layout pass, including the one the resize itself
		        	// triggers.
		        	holder.getIcon().getViewTreeObserver().removeGlobalOnLayoutListener(this); 
		            int width = holder.getIcon().getWidth(); // 获取imgView的宽 
		            ViewGroup.LayoutParams lp = holder.getIcon().getLayoutParams();
		            // Example: if the icon is laid out 180 px wide, its LayoutParams become 180 by
		            // 180, which gives a square image.
		            lp.width = width;
		            lp.height = width; // 使图片高度等于宽度
		            holder.getIcon().setLayoutParams(lp);
		        } 
		    });
			view.setTag(holder);
		}else {
			view = convertView;
			holder = (Holder) view.getTag();
		}
		MiLiEvent miLiEvent = miLiEvents.get(position);
		// Runs on every bind, recycled cells included, so the icon switches to the current item's
		// image; the application's defaultEventOptions supplies the display options.
		ImageLoader.getInstance().displayImage(miLiEvent.getImgUrl(), holder.getIcon(), MibabyApplication.defaultEventOptions);
		holder.getTitle().setText(miLiEvent.getTitle());
		// For a useNum of 50 and a use of "x" the text reads "50 x".
		holder.miLiNums.setText(miLiEvent.getUseNum() + " " + miLiEvent.getUse());
		// Visibility is set in both branches because a recycled cell may have hidden the
		// description for an earlier item; getDescription must not return null here.
		if (!(miLiEvent.getDescription().equals(""))) {
			holder.getDescription().setText(miLiEvent.getDescription());
			holder.getDescription().setVisibility(View.VISIBLE);
		}else {
			holder.getDescription().setVisibility(View.GONE);
		}
		return view;
	}

	

}
