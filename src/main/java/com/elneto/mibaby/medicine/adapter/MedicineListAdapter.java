package com.elneto.mibaby.medicine.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.medicine.bean.MedicineBean;
import com.elneto.mibaby.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MedicineListAdapter extends BaseAdapter {
    public Context mContext;
    public List<MedicineBean> medicineBeens = new ArrayList<MedicineBean>();
    public int from;

    /**
     * The list is kept as given, not copied, so the caller's later changes show here after
     * notifyDataSetChanged. The from value picks the row layout: 1 hides the child block and 2
     * shows it.
     */
    public MedicineListAdapter(Context context,
                               List<MedicineBean> medicineBeens,
                               int from) {
        this.mContext = context;
        this.medicineBeens = medicineBeens;
        this.from = from;
    }

    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        // Called through medicineBeens, so the list passed to the constructor must not be null.
        return medicineBeens.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     *
     * @param i Position of the item whose data we want within the adapter's
     *          data set.
     * @return The data at the specified position.
     */
    @Override
    public Object getItem(int i) {
        return medicineBeens.get(i);
    }

    /**
     * Get the row id associated with the specified position in the list.
     *
     * @param position The position of the item within the adapter's data set
     *                 whose row id we want.
     * @return The id of the item at the specified position.
     */
    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids are not stable when items are added, removed or
        // reordered.
        return position;
    }

    /**
     * Get a View that displays the data at the specified position in the data
     * set. You can either create a View manually or inflate it from an XML
     * layout file. When the View is inflated, the parent View (GridView,
     * ListView...) will apply layout parameters using
     * {@link ViewGroup.LayoutParams}
     * {@link ViewGroup.LayoutParams#MATCH_PARENT} or
     * {@link ViewGroup.LayoutParams#WRAP_CONTENT} or as specified by the
     * AdapterView. That
     * is to say, you should <em>not</em> call
     * {@link View#setLayoutParams(ViewGroup.LayoutParams)}
     * on the inflated View.
     *
     * @param position    The position of the item within the adapter's data set
     *                    of the
     *                    item whose view we want.
     * @param convertView The old view to reuse, if possible. Note: You should
     *                    check that this
     *                    view is non-null and of an appropriate type before
     *                    using. If it is not possible to convert this view to
     *                    display the correct data, this method can create a new
     *                    view.
     * @param parent      The parent that this view will eventually be attached
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. Every view set below keeps the previous item's value unless this call
        // writes it again.
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            // With a null root, the item layout's own layout_ size attributes are not applied
            // here. The list supplies its own layout params when it attaches the row.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.medicine_list_item, null);
            Holder.setStatusView(holder, (TextView) convertView.findViewById(R.id.tvStatus));
            Holder.setChildLayout(holder, (RelativeLayout) convertView.findViewById(R.id.rlChild));
            Holder.setHeadImage(holder, (ImageView) convertView.findViewById(R.id.ivHead));
            Holder.setChildNameView(holder, (TextView) convertView.findViewById(R.id.tvChildName));
            Holder.setContentView(holder, (TextView) convertView.findViewById(R.id.tvContent));
            Holder.setGivenTimeView(holder, (TextView) convertView.findViewById(R.id.tvGivenTime));
            Holder.setReplyTimeView(holder, (TextView) convertView.findViewById(R.id.tvReplyTime));
            // The holder rides on the row, so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        MedicineBean medicineBean = medicineBeens.get(position);
        // Only 1 and 2 touch the child block. For any other value it keeps whatever visibility the
        // inflated or recycled row already had.
        if (from == 1) {
            Holder.getChildLayout(holder).setVisibility(View.GONE);
        } else if (from == 2) {
            Holder.getChildLayout(holder).setVisibility(View.VISIBLE);
            Holder.getChildNameView(holder).setText(medicineBean.getChildName());
            // The loader tracks requests per ImageView, so a new request on a recycled row
            // replaces the one made for the earlier item.
            ImageLoader.getInstance().displayImage(medicineBean.getChildHeadImg(), Holder.getHeadImage(holder), MibabyApplication.defaultUserOptions);
        }
        // These codes match the status codes parsed in MedicineBean. Each case sets the text, icon
        // and colour together so a recycled row shows no mix of two states.
        switch (medicineBean.getState()) {
            case 0:
                Holder.getStatusView(holder).setText("已撤销");
                Drawable drawable1 = mContext.getResources().getDrawable(R.drawable.dismiss_medicine);
                // setCompoundDrawables draws nothing for a drawable without bounds. The drawable's
                // minimum size is used as the bounds here.
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                Holder.getStatusView(holder)
                        .setCompoundDrawables(drawable1, null, null, null);
                Holder.getStatusView(holder)
                        .setTextColor(mContext.getResources().getColor(R.color.medicine_red));

                break;
            case 1:
                Holder.getStatusView(holder).setText("等待喂药");
                Drawable drawable2 = mContext.getResources().getDrawable(R.drawable.wait_medicine);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                Holder.getStatusView(holder)
                        .setCompoundDrawables(drawable2, null, null, null);
                Holder.getStatusView(holder)
                        .setTextColor(mContext.getResources().getColor(R.color.medicine_red));

                break;
            case 2:
                Holder.getStatusView(holder).setText("已喂药");
                Drawable drawable3 = mContext.getResources().getDrawable(R.drawable.already_medicine);
                drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
                Holder.getStatusView(holder)
                        .setCompoundDrawables(drawable3, null, null, null);
                Holder.getStatusView(holder)
                        .setTextColor(mContext.getResources().getColor(R.color.medicine_blue));

                break;
            case 3:
                Holder.getStatusView(holder).setText("已过期");
                Drawable drawable4 = mContext.getResources().getDrawable(R.drawable.past_medicine);
                drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
                Holder.getStatusView(holder)
                        .setCompoundDrawables(drawable4, null, null, null);
                Holder.getStatusView(holder)
                        .setTextColor(mContext.getResources().getColor(R.color.medicine_red));

                break;
            case 4:
                Holder.getStatusView(holder).setText("已拒绝");
                // A rejected item reuses the icon for a withdrawn item and differs only in its
                // text.
                Drawable drawable5 = mContext.getResources().getDrawable(R.drawable.dismiss_medicine);
                drawable5.setBounds(0, 0, drawable5.getMinimumWidth(), drawable5.getMinimumHeight());
                Holder.getStatusView(holder)
                        .setCompoundDrawables(drawable5, null, null, null);
                Holder.getStatusView(holder)
                        .setTextColor(mContext.getResources().getColor(R.color.medicine_red));

                break;
            default:
                break;
        }
        // The given time goes through StringUtils.medicineTime, while the apply time below is
        // shown exactly as received.
        Holder.getGivenTimeView(holder).setText("需要喂药时间：" + StringUtils.medicineTime(medicineBean.getGivenTime()));
        Holder.getReplyTimeView(holder).setText("申请时间：" + medicineBean.getApplyTime());
        Holder.getContentView(holder).setText(medicineBean.getContent());

        return convertView;
    }

    /**
     * Plain holder for one row's views. It is filled once when the row is inflated and read on
     * every later bind.
     */
    public static class Holder {
        public TextView statusView;
        public RelativeLayout childLayout;
        public ImageView headImage;
        public TextView childNameView;
        public TextView contentView;
        public TextView givenTimeView;
        public TextView replyTimeView;

        /**
         * The private constructor means only code inside this file can create holders.
         */
        private Holder() {}

        /**
         * The accessors are static and take the holder as an argument. Each setter returns the
         * view it stored.
         */
        public static TextView getStatusView(Holder holder) {
            return holder.statusView;
        }

        public static TextView setStatusView(Holder holder, TextView statusView) {
            holder.statusView = statusView;
            return statusView;
        }

        public static RelativeLayout getChildLayout(Holder holder) {
            return holder.childLayout;
        }

        public static RelativeLayout setChildLayout(Holder holder, RelativeLayout childLayout) {
            holder.childLayout = childLayout;
            return childLayout;
        }

        public static ImageView getHeadImage(Holder holder) {
            return holder.headImage;
        }

        public static ImageView setHeadImage(Holder holder, ImageView headImage) {
            holder.headImage = headImage;
            return headImage;
        }

        public static TextView getChildNameView(Holder holder) {
            return holder.childNameView;
        }

        public static TextView setChildNameView(Holder holder, TextView childNameView) {
            holder.childNameView = childNameView;
            return childNameView;
        }

        public static TextView getContentView(Holder holder) {
            return holder.contentView;
        }

        public static TextView setContentView(Holder holder, TextView contentView) {
            holder.contentView = contentView;
            return contentView;
        }

        public static TextView getGivenTimeView(Holder holder) {
            return holder.givenTimeView;
        }

        public static TextView setGivenTimeView(Holder holder, TextView givenTimeView) {
            holder.givenTimeView = givenTimeView;
            return givenTimeView;
        }

        public static TextView getReplyTimeView(Holder holder) {
            return holder.replyTimeView;
        }

        public static TextView setReplyTimeView(Holder holder, TextView replyTimeView) {
            holder.replyTimeView = replyTimeView;
            return replyTimeView;
        }
    }
}
