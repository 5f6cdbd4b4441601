/*
 * Shows a list of PolicyNotice items, each row with sender, formatted time, title, read flag,
 * emoticon-converted content, an image grid and an audio grid. Rows are recycled through a Holder
 * tag. The nested grid adapters are created when a row is inflated and, when the row is reused,
 * repointed to the new notice and refreshed. Tapping the row container or an image opens
 * PolicyNoticeDetail for that notice's id through startActivityForResult, which requires mContext
 * to be a PolicyNoticeList. The image grid's column width is chosen from the notice's image count,
 * while its adapter shows at most the first image.
 */
package com.elneto.mibaby.classcircle.notice.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.notice.activity.PolicyNoticeDetail;
import com.elneto.mibaby.classcircle.notice.activity.PolicyNoticeList;
import com.elneto.mibaby.classcircle.notice.bean.PolicyNotice;
import com.elneto.mibaby.common.activity.ShowImage2;
import com.elneto.mibaby.common.adapter.AudioAdapter;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PolicyNoticeListAdapter extends BaseAdapter {

    public Context mContext;
    public List<PolicyNotice> policyNoticeList;
    /**
     * Shared ImageLoader singleton; the nested grid adapter calls getInstance directly instead of
     * using this field.
     */
    public ImageLoader imgageLoader;

    public PolicyNoticeListAdapter(Context context, List<PolicyNotice> policyNoticeList) {
        imgageLoader = ImageLoader.getInstance();
        this.mContext = context;
        this.policyNoticeList = policyNoticeList;
    }

    @Override
    public int getCount() {
        return policyNoticeList.size();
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
        Holder holder = null;
        // True only for a freshly inflated row, whose grid adapters were just built for this
        // notice; it decides below whether the existing adapters must be repointed.
        boolean isBindData = false;
        final PolicyNotice detail = policyNoticeList.get(position);
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.policy_notice_list_item, null);
            TextView sender = (TextView) convertView.findViewById(R.id.sender);
            TextView publishTime = (TextView) convertView.findViewById(R.id.publish_time);
            TextView title = (TextView) convertView.findViewById(R.id.tvTitle);
            TextView content = (TextView) convertView.findViewById(R.id.note);
            GridView gvImages = (GridView) convertView.findViewById(R.id.gvImages);
            GridView gvRadios = (GridView) convertView.findViewById(R.id.gvRadios);
            RelativeLayout layout_l = (RelativeLayout) convertView.findViewById(R.id.grow_container);
            ImageView read_flag = (ImageView) convertView.findViewById(R.id.read_flag);
            convertView.findViewById(R.id.readNumLayout);
            TextView num_of_read = (TextView) convertView.findViewById(R.id.read);
            TextView num_of_unread = (TextView) convertView.findViewById(R.id.unread);

            // The image adapter starts on this row's first notice and is later swapped through
            // setDetail. The click handler reads the notice back from the adapter, not from the
            // position, so it follows that rebinding.
            gvImages.setAdapter(new ImagesGridAdapter(mContext, detail));
            gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    PolicyNotice mDetail = ((ImagesGridAdapter) parent
                            .getAdapter()).getDetail();
                    // The cast throws ClassCastException if the adapter was built with any Context
                    // other than a PolicyNoticeList.
                    FragmentActivity activity = (PolicyNoticeList) mContext;
                    Intent intent = new Intent();
                    intent.setClass(activity, PolicyNoticeDetail.class);
                    intent.putExtra("noticeId", mDetail.getNoticeId());
                    // Request code 10002 marks an image tap, while the container click uses 10001.
                    activity.startActivityForResult(intent, 10002);
                }
            });

            // Built from the first notice's audio list; on reuse the adapter is repointed below
            // instead of being recreated.
            gvRadios.setAdapter(new AudioAdapter(mContext, detail.getmAudios()));

            holder.title = title;
            holder.content = content;
            holder.imagesGrid = gvImages;
            holder.audiosGrid = gvRadios;
            holder.publishTime = publishTime;
            holder.sender = sender;
            holder.container = layout_l;
            holder.readFlag = read_flag;
            convertView.setTag(holder);
            isBindData = true;
        } else {
            holder = (Holder) convertView.getTag();
        }
        MibabyApplication mApp = ((MibabyApplication) mContext.getApplicationContext());
        String mUserId = mApp.getUserInfo().getUserId();
        holder.position = position;
        holder.sender.setText(detail.getSender());
        holder.publishTime.setText(StringUtils.classNoticeTime(detail.getTime()));
        holder.title.setText(detail.getTitle());
        if (detail.isRead()) {
            holder.readFlag.setImageResource(R.drawable.notice_unimport_read);
        } else if (!detail.isRead()) {
            holder.readFlag.setImageResource(R.drawable.notice_unimport_unread);
        }

        holder.notice = detail;

        // A null body clears the text, so a recycled row does not keep the previous notice's
        // content; non-null content goes through SmileUtils to become a Spannable.
        if (detail.getContent() != null) {
            Spannable span = SmileUtils.getSmiledText(mContext, detail.getContent());
            holder.content.setText(span);
        } else {
            holder.content.setText("");
        }

        // The container's tag is the Holder, whose notice field is updated on every bind, so the
        // listener reads the notice shown at click time. A new listener is attached on each bind,
        // replacing the previous one.
        holder.container.setTag(holder);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Holder hold = (Holder) v.getTag();
                FragmentActivity activity = (PolicyNoticeList) mContext;
                Intent intent = new Intent();

                intent.setClass(activity, PolicyNoticeDetail.class);
                intent.putExtra("noticeId", hold.notice.getNoticeId());
                activity.startActivityForResult(intent, 10001);
            }
        });

        //不同图片数量设定（不同单图最高宽度；多图宽度）
        int columnWidthDp = 64;
        int columnWidthDpOne = 240;
        int columnWidthDpTwo = 80;
        // Widths in dp by image count: one image gives 240, two give 80, and any other count,
        // including zero, gives 64. For example, 3 images leave columnWidth at Dp2Px(64). The
        // result is converted to pixels before setColumnWidth.
        int imgcount = detail.getmImgs().size();
        int columnWidth = DisplayUtils.Dp2Px(mContext, columnWidthDp);
        if (imgcount == 1) {
            columnWidth = DisplayUtils.Dp2Px(mContext, columnWidthDpOne);
        }
        if (imgcount == 2) {
            columnWidth = DisplayUtils.Dp2Px(mContext, columnWidthDpTwo);
        }
        holder.imagesGrid.setColumnWidth(columnWidth);

        // Recycled rows still hold the previous notice's adapters, so rebind them
        if (!isBindData) {
            ImagesGridAdapter adapter = (ImagesGridAdapter) holder.imagesGrid
                    .getAdapter();
            // setDetail also replaces the adapter's image list with the new notice's list, so
            // getCount reflects it after notifyDataSetChanged.
            adapter.setDetail(detail);
            adapter.notifyDataSetChanged();

            AudioAdapter audioAdapter = (AudioAdapter) holder.audiosGrid.getAdapter();
            // An empty audio list hides the grid; otherwise the grid is shown and its adapter
            // repointed to this notice's audios.
            if (detail.getmAudios().size() > 0) {
                holder.audiosGrid.setVisibility(View.VISIBLE);
                audioAdapter.setDetail(detail.getmAudios());
                audioAdapter.notifyDataSetChanged();
            } else {
                holder.audiosGrid.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private void resetUI() {
    }

    /**
     * Opens ShowImage2 with the whole image list as a parcelable extra and pos as the index to
     * start from.
     */
    private void startImagePagerActivity(int pos, ArrayList<ImageInfo> images) {
        Intent intent = new Intent(mContext, ShowImage2.class);

        intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", images);
        intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", pos);
        mContext.startActivity(intent);
    }

    /**
     * Row cache; notice is the bound PolicyNotice that the container click reads through the tag.
     */
    public static class Holder {
        public TextView sender;
        public TextView content;
        public TextView title;
        public TextView publishTime;
        public GridView imagesGrid;
        public GridView audiosGrid;
        public PolicyNotice notice;
        public RelativeLayout container;
        public ImageView readFlag;
        public int position;
    }

    /**
     * Grid adapter tied to one PolicyNotice at a time. mImages is that notice's image list and
     * setDetail replaces it, while getDetail lets click handlers recover the notice from the grid.
     */
    public class ImagesGridAdapter extends BaseAdapter {

        public Context mContext;
        public ArrayList<ImageInfo> mImages;
        public PolicyNotice mDetail;

        public ImagesGridAdapter(Context context, PolicyNotice detail) {
            this.mContext = context;
            this.mImages = detail.getmImgs();
            this.mDetail = detail;
        }

        /**
         * Replaces only the images, leaving mDetail pointing at the previous notice.
         */
        public void setImages(ArrayList<ImageInfo> images) {
            mImages = images;
        }

        public PolicyNotice getDetail() {
            return mDetail;
        }

        public void setDetail(PolicyNotice detail) {
            this.mDetail = detail;
            mImages = detail.getmImgs();
        }

        // Only the first image is shown
        @Override
        public int getCount() {
            // An empty list gives 0 cells and any non-empty list gives exactly 1, so getView is
            // only asked for position 0; e.g. a notice with 4 images still yields one thumbnail.
            if (mImages.size() == 0)
                return 0;
            else
                return 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.list_item_grow_grid_one_item_img, null);
                holder = new Holder();
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.icon);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // holder.url remembers the thumbnail last requested for this cell view. displayImage
            // runs only when the URL differs, so rebinding the same notice does not reload the
            // image, while a recycled cell that showed another URL does.
            String url = mImages.get(position).getThumbUrl();
            if (holder.url == null || !holder.url.equals(url)) {
                ImageLoader.getInstance()
                        .displayImage(url, holder.icon, MibabyApplication.defaultOptions);
                holder.url = url;
            }
            return convertView;
        }

        /**
         * Cell cache holding the icon view and the URL last loaded into it.
         */
        public class Holder {
            public ImageView icon;
            public String url;
        }

    }
}
