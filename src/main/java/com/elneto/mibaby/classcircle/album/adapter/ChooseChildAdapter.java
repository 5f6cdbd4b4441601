/*
 * Lists children with a portrait, a name and a checkbox for picking some of them. Checked state
 * lives in a map keyed by child id rather than in the views, and each row's checkbox is set from
 * that map on every bind. This keeps recycled rows consistent. The map is static, so every
 * instance shares it, and constructing a new adapter replaces it with one where all ids are false.
 */
package com.elneto.mibaby.classcircle.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class ChooseChildAdapter extends BaseAdapter{
    public Context mContext;
    public List<ChildInfo> childInfos;
    /**
     * Static: it is shared by all instances and outlives any one adapter. Both the constructor and
     * setIsSelected swap it out.
     */
    public static HashMap<String,Boolean> isSelected;

    public ChooseChildAdapter(Context mContext, List<ChildInfo> childInfos) {
        this.mContext = mContext;
        this.childInfos = childInfos;
        isSelected = new HashMap<>();
        //初始化数据
        for (int i=0;i<childInfos.size();i++){
            // Each child id needs an entry before getView runs, because the stored Boolean is
            // unboxed when the checkbox is set.
            getIsSelected().put(childInfos.get(i).getId(),false);
        }
    }

    @Override
    public int getCount() {
        // A null list is treated as empty here and in getItem.
        if (null != childInfos)
            return childInfos.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (null != childInfos)
            return childInfos.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_child_item, null);
            holder = new Holder();
            holder.childImage = (ImageView) convertView.findViewById(R.id.child_img);
            holder.childName = (TextView) convertView.findViewById(R.id.child_name);
            holder.chooseChild = (CheckBox)convertView.findViewById(R.id.choose_child);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ChildInfo item = childInfos.get(position);
        String icon = item.getPortrait().getUrl();
        // The holder keeps the last URL it loaded, so a recycled row showing the same portrait
        // skips the reload.
        if (null == holder.imageUrl || !holder.imageUrl.equals(icon)) {
            ImageLoader.getInstance().displayImage(icon, holder.childImage, MibabyApplication.defaultAdvertOptions);
            holder.imageUrl = icon;
        }

        holder.childName.setText(item.getName());
        // The value comes from the map by child id, so a recycled row shows the box state of its
        // own child, not of the row it last held.
        holder.chooseChild.setChecked(getIsSelected().get(item.getId()));

        return convertView;
    }

    public class Holder {
        public ImageView childImage;
        public TextView childName;
        public CheckBox chooseChild;
        public String imageUrl;
    }

    public HashMap<String, Boolean> getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(HashMap<String, Boolean> isSelected) {
        ChooseChildAdapter.isSelected = isSelected;
    }
}
