/*
 * Feeds a ListView of album comments. Each row shows the sender's avatar and name, a friendly
 * timestamp, the comment text with emoticon spans, a floor number taken from the list position,
 * and the reply target when the comment has one. Rows are recycled through a Holder stored as the
 * view's tag, so findViewById runs only when a row is first inflated. The list passed in is kept
 * by reference, so changes to it show once the owner calls notifyDataSetChanged.
 */
package com.elneto.mibaby.classcircle.album.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.album.bean.ClassAlbum;
import com.elneto.mibaby.utils.AvatarUtil;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;

import java.util.List;

/**
 * 班级相册评论适配器
 */
public class AlbumCommentAdapter extends BaseAdapter
{
    public Context                      mContext;
    /**
     * Held by reference, not copied. getCount and getView both read it directly, so it must not be
     * null.
     */
    public List<ClassAlbum.AlbumComment> comments;

    public AlbumCommentAdapter(Context con, List<ClassAlbum.AlbumComment> comments)
    {
        mContext = con;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the comment. Callers that need the data read
        // comments.get(position).
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            // Inflated with a null parent, so the row's root layout params from XML are not
            // resolved against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.album_comments_item, null);
            holder = new Holder();
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvGrow_comment_time);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvGrow_comment_content);
            holder.tvSender = (TextView) convertView.findViewById(R.id.tvReply_sender);
            holder.tvTarget = (TextView) convertView.findViewById(R.id.tvReplyTarget);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_adress);
            holder.ivPhoto = (ImageView)convertView.findViewById(R.id.reply_photo);
            holder.tvFloor = (TextView)convertView.findViewById(R.id.floor);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The holder may come from a recycled row, so every field below is reset from this comment
        // on each bind.
        ClassAlbum.AlbumComment item = comments.get(position);
        holder.comment = item;
        holder.tvSender.setText(item.getSenderName());
        holder.tvTime.setText(StringUtils.friendly_time3(item.getTime()));

        Spannable span = SmileUtils.getSmiledText(mContext, item.getContent());
        // 设置内容
        holder.tvContent.setText(span, TextView.BufferType.SPANNABLE);
        // The floor label is one-based: position 0 reads "1楼" and position 4 reads "5楼".
        holder.tvFloor.setText((position + 1) + "楼");

        if (holder.comment.ignoreTarget()) {
            // INVISIBLE rather than GONE keeps the space of the target and address views, so rows
            // with and without a reply target keep the same layout.
            holder.tvTarget.setVisibility(View.INVISIBLE);
            holder.tvAddress.setVisibility(View.INVISIBLE);
        } else {
            holder.tvTarget.setVisibility(View.VISIBLE);
            holder.tvTarget.setText(item.getTargetName());
            holder.tvAddress.setVisibility(View.VISIBLE);
        }
        // The avatar is chosen from portrait, sender type and gender together.
        AvatarUtil.setUserAvatar(item.getSenderPortrait(), item.getSenderType(), item.getGender(), holder.ivPhoto);
        return convertView;
    }

    public class Holder {
        public TextView tvTime;
        public TextView tvContent;
        public TextView tvSender;
        public TextView tvTarget;
        public TextView tvAddress;
        public ClassAlbum.AlbumComment comment;
        public ImageView ivPhoto;
        public TextView tvFloor;
    }
}
