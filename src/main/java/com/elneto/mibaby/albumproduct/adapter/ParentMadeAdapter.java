/*
 * Lists parent users in a ListView, one row per user with a round portrait, the name and a status
 * label. The first time a row is needed, getView inflates it and caches its views and a
 * placeholder user in a Holder tag. A recycled row reuses that Holder. Each bind then stores the
 * current user in the holder and fills the views from it. Portraits are loaded through Universal
 * Image Loader with the application's default user display options.
 */
package com.elneto.mibaby.albumproduct.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.bean.ParentUser;
import com.elneto.mibaby.views.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ParentMadeAdapter extends BaseAdapter {

    public List<ParentUser> parentUsers;
    public Context mContext;

    /**
     * The list is held by reference, and getCount and getItem read it directly, so it must not be
     * null when the list asks for rows.
     */
    public ParentMadeAdapter(Context mContext, List<ParentUser> parentUsers) {
        this.mContext = mContext;
        this.parentUsers = parentUsers;
    }

    @Override
    public int getCount() {
        return parentUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return parentUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            view = LayoutInflater.from(mContext).inflate(R.layout.parent_made_list_item, null);
            Holder.setPortrait(holder, (CircularImage) view.findViewById(R.id.portrait));
            Holder.setName(holder, (TextView) view.findViewById(R.id.tvName));
            Holder.setStatus(holder, (TextView) view.findViewById(R.id.tvStatus));
            // This placeholder user is replaced a few steps later, before any of its fields are
            // read.
            Holder.setUser(holder, new ParentUser());
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) convertView.getTag();
        }
        // Storing the user on the holder first means the name, status and portrait below all come
        // from this position's user.
        Holder.setUser(holder, parentUsers.get(position));
        Holder.getName2(holder).setText(Holder.getUser(holder).getName());
        // Only status values 2, 3 and 4 set a label. For any other value the status text keeps
        // what a recycled row last showed, or the layout's default on a new row.
        switch (Holder.getUser(holder).getStatus()) {
            case 2:
                Holder.getStatus2(holder).setText("未制作");
                break;
            case 3:
                Holder.getStatus2(holder).setText("已下单");
                break;
            case 4:
                Holder.getStatus2(holder).setText("已制作");
                break;
        }
        // Called on every bind so that a recycled portrait view is given the current user's image.
        ImageLoader.getInstance().displayImage(Holder.getUser(holder).getPortrait(), Holder.getPortrait2(holder), MibabyApplication.defaultUserOptions);
        return view;
    }


    /**
     * Per-row cache of the three views plus the bound user. The private constructor leaves
     * creation to ParentMadeAdapter, and all access goes through static accessors that take the
     * holder.
     */
    public static class Holder {

        public CircularImage portrait;
        public TextView name;
        public TextView status;
        public ParentUser user;

        private Holder() {
        }

        /**
         * The getters carry a 2 suffix while the setters do not; both kinds read or write the same
         * fields.
         */
        public static CircularImage getPortrait2(Holder parentMadeAdapterHolder) {
            return parentMadeAdapterHolder.portrait;
        }

        public static CircularImage setPortrait(Holder parentMadeAdapterHolder, CircularImage circularImage) {
            parentMadeAdapterHolder.portrait = circularImage;
            return circularImage;
        }

        public static TextView getName2(Holder parentMadeAdapterHolder) {
            return parentMadeAdapterHolder.name;
        }

        public static TextView setName(Holder parentMadeAdapterHolder, TextView textView) {
            parentMadeAdapterHolder.name = textView;
            return textView;
        }

        public static TextView getStatus2(Holder parentMadeAdapterHolder) {
            return parentMadeAdapterHolder.status;
        }

        public static TextView setStatus(Holder parentMadeAdapterHolder, TextView textView) {
            parentMadeAdapterHolder.status = textView;
            return textView;
        }

        public static ParentUser getUser(Holder parentMadeAdapterHolder) {
            return parentMadeAdapterHolder.user;
        }

        public static ParentUser setUser(Holder parentMadeAdapterHolder, ParentUser parentUser) {
            parentMadeAdapterHolder.user = parentUser;
            return parentUser;
        }
    }
}
