/*
 * Binds a list of Advert objects to advert_list_item rows for a list view. getView inflates a row
 * only when no recycled view is passed in and caches its title, content and image views, plus the
 * last image address requested, in a Holder stored as the view's tag. Later calls reuse that
 * holder, show the advert's abstract or else its content, and ask ImageLoader for the picture only
 * when the address differs from the one the row last showed.
 */
package com.elneto.mibaby.discover.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.discover.parentcircle.bean.Advert;
import com.elneto.mibaby.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告列表适配器
 */
public class AdvertListAdapter extends BaseAdapter {
    public Context mContext;
    /**
     * The constructor replaces this with the caller's list, so getCount and getView read that same
     * list.
     */
    public List<Advert> advertList = new ArrayList<Advert>();

    public AdvertListAdapter(Context mContext, List<Advert> advertList) {
        super();
        this.mContext = mContext;
        this.advertList = advertList;
    }

    @Override
    public int getCount() {
        return advertList.size();
    }

    @Override
    public Object getItem(int position) {
        return advertList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the advert.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.advert_list_item, null);
            holder = new Holder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image);
            // Keeping the holder in the tag lets recycled rows skip findViewById.
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }
        Advert advert = advertList.get(position);
        holder.titleView.setText(advert.getTitle());
        // When StringUtils.isEmpty reports the abstract empty, the row falls back to the full
        // content.
        if(!StringUtils.isEmpty(advert.getAbstractStr())){
            holder.contentView.setText(advert.getAbstractStr());
        }else {
            holder.contentView.setText(advert.getContent());
        }
        final String imgeUrl = advert.getImg();
        // 图片地址未变时不重复加载
        if(holder.imageUrl == null || !holder.imageUrl.equals(imgeUrl)){
            ImageLoader.getInstance().displayImage(
                    imgeUrl,
                    holder.imageView,
                    MibabyApplication.defaultAdvertOptions);
            holder.imageUrl = imgeUrl;
        }
        return convertView;
    }


    /**
     * One per inflated row; imageUrl records the address last passed to displayImage for that row.
     */
    public class Holder {
        public TextView titleView;
        public TextView contentView;
        public ImageView imageView;
        public String imageUrl;
    }

}
