/*
 * Renders a list of class notices, one row per ClassNotice, and reuses rows through a Holder
 * stored as the row's tag. Each bind fills in the sender, time, title and emoji-rendered content,
 * shows one type icon and a read marker, and for teachers shows read and unread counts. Taps open
 * a detail screen chosen by notice type, or the statistics screen. A nested grid adapter shows at
 * most one thumbnail. A nested comments adapter opens reply input and can delete a comment through
 * a confirm dialog and a background task. Every click handler casts the context to
 * ClassNoticeActivity, so the adapter must be built with that activity.
 */
package com.elneto.mibaby.classcircle.notice.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.classcircle.notice.activity.ClassNoticeActivity;
import com.elneto.mibaby.classcircle.notice.activity.GroupNoticeDetail;
import com.elneto.mibaby.classcircle.notice.activity.NoticeDetail;
import com.elneto.mibaby.classcircle.notice.activity.NoticeStatisticsActivity;
import com.elneto.mibaby.classcircle.notice.activity.PolicyNoticeDetail;
import com.elneto.mibaby.classcircle.notice.bean.ClassNotice;
import com.elneto.mibaby.common.activity.ShowImage2;
import com.elneto.mibaby.common.adapter.AudioAdapter;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are inflated once and recycled afterwards, so every view state set in getView must be set
 * on each bind; otherwise a recycled row keeps values from the notice it showed before.
 */
public class ClassNoticeListViewAdapter extends BaseAdapter {

    /**
     * Caches one row's views plus the notice and position last bound to it. The same instance is
     * the tag of the row, of readNumLayout and of container, so click listeners always read the
     * notice the row currently shows.
     */
    public static class Holder {
        public TextView sender;
        public TextView content;
        public TextView title;
        public TextView publishTime;
        public GridView imagesGrid;
        public GridView audioGrid;
        public ClassNotice notice;
        public RelativeLayout container;
        public ImageView readFlag;
        public View readNumLayout;
        public TextView unread;
        public TextView read;
        public int position;
        public ImageView typeClass;
        public ImageView typePark;
        public ImageView typePolicy;
        public ImageView typeGroup;
    }

    /**
     * Click handlers cast this to ClassNoticeActivity, and getView uses its application context to
     * reach MibabyApplication.
     */
    public Context mContext;
    /**
     * Held by reference, not copied, so changes made by the caller show up after
     * notifyDataSetChanged, because getCount reads its size on every call.
     */
    public List<ClassNotice> mNotices;
    /**
     * HTML font templates for names. The %s placeholders take a sender name, or a sender and a
     * bold reply target separated by the literal "回复".
     */
    public static final String TEXT_FORMAT_NO_TARGET = "<font color='#1479ad'>%s</font>";
    public static final String TEXT_FORMAT = "<font color='#1479ad'>%s</font> 回复   <font color='#1479ad'><b>%s</b></font>";

    public ClassNoticeListViewAdapter(Context context, List<ClassNotice> notice) {
        mContext = context;
        mNotices = notice;
    }

    /**
     * Returns the same list the adapter renders, not a copy.
     */
    public List<ClassNotice> getNotices() {
        return mNotices;
    }

    @Override
    public int getCount() {
        return mNotices.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the notice, so callers that need the notice
        // should use getNotices().get(position).
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Records whether the row came from the recycle pool. A fresh row's image adapter is
        // already built with this notice, but a recycled row's adapter must be re-pointed further
        // down.
        Holder hh = null;
        boolean recycled = convertView != null;
        final ClassNotice notice = mNotices.get(position);

        if (convertView == null) {
            hh = new Holder();
            // Inflated without a parent, so the row's layout params come from the list when it is
            // attached.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_notice1, null);
            final TextView sender = (TextView) convertView.findViewById(R.id.sender);
            final TextView publishTime = (TextView) convertView.findViewById(R.id.publish_time);
            // 作为title属性
            final TextView title = (TextView) convertView.findViewById(R.id.tvTitle);
            final TextView content = (TextView) convertView.findViewById(R.id.note);
            // 通知类型
            ImageView typeClass = (ImageView) convertView.findViewById(R.id.notice_type_class);
            ImageView typePark = (ImageView) convertView.findViewById(R.id.notice_type_park);
            ImageView typePolicy = (ImageView) convertView.findViewById(R.id.notice_type_policy);
            ImageView typeGroup = (ImageView) convertView.findViewById(R.id.notice_type_group);
            // 图片
            final GridView gvImages = (GridView) convertView.findViewById(R.id.gvImages);
            // 音频
            final GridView gvRadios = (GridView) convertView.findViewById(R.id.gvRadios);
            RelativeLayout gvContainer = (RelativeLayout) convertView.findViewById(R.id.grow_container);
            ImageView readFlag = (ImageView) convertView.findViewById(R.id.read_flag);
            View readNumLayout = convertView.findViewById(R.id.readNumLayout);
            final TextView read = (TextView) convertView.findViewById(R.id.read);
            final TextView unread = (TextView) convertView.findViewById(R.id.unread);
            // Tagged before its fields are filled. This is the same Holder that becomes the row's
            // tag, and hh.notice is rebound on every call, so the tap always opens statistics for
            // the current notice.
            readNumLayout.setTag(hh);
            // 点击"x人未读"
            readNumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Holder hh = (Holder) view.getTag();

                    // Throws ClassCastException if the adapter was built with any context other
                    // than ClassNoticeActivity.
                    Activity act = (ClassNoticeActivity) mContext;
                    Intent intent = new Intent();
                    intent.setClass(act, NoticeStatisticsActivity.class);
                    intent.putExtra("noticeId", hh.notice.getId());
                    act.startActivity(intent);
                }
            });
            // 点击图片跳转通知详情
            gvImages.setAdapter(new ImagesGridAdapter(mContext, notice));
            gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the notice from the grid's adapter instead of the captured notice,
                    // because the captured one is stale once the row is recycled.
                    GridView grid = (GridView) parent;
                    ImagesGridAdapter adapter = (ImagesGridAdapter) grid.getAdapter();
                    ClassNotice detail = adapter.getDetail();
                    FragmentActivity act = (ClassNoticeActivity) mContext;
                    // 通知类型：1班级，2园所,3政策4圈子 ,

                    /**
                     * 通知跳转
                     */
                    if (detail.getNoticeType() == 3) {// 政策
                        Intent intent = new Intent();
                        intent.setClass(act, PolicyNoticeDetail.class);
                        intent.putExtra("noticeId", detail.getId());
                        act.startActivityForResult(intent, 10001);
                    } else if (detail.getNoticeType() == 4) {// 圈子
                        Intent intent = new Intent();
                        intent.setClass(act, GroupNoticeDetail.class);
                        intent.putExtra("noticeId", detail.getId());
                        act.startActivityForResult(intent, 10001);
                    } else {// 班级以及园所
                        Intent intent = new Intent();
                        intent.setClass(act, NoticeDetail.class);
                        intent.putExtra("noticeId", detail.getId());
                        act.startActivityForResult(intent, 10002);
                    }

                }
            });
            // 填充音频
            gvRadios.setAdapter(new AudioAdapter(mContext, notice.getAudios()));

            hh.title = title;
            hh.content = content;
            hh.imagesGrid = gvImages;
            hh.audioGrid = gvRadios;
            hh.publishTime = publishTime;
            hh.sender = sender;
            hh.container = gvContainer;
            hh.readFlag = readFlag;

            hh.readNumLayout = readNumLayout;
            hh.unread = unread;
            hh.read = read;

            hh.typeClass = typeClass;
            hh.typePark = typePark;
            hh.typePolicy = typePolicy;
            hh.typeGroup = typeGroup;

            // Setting the tag ties the Holder to the view, so the recycled branch can fetch it
            // back without any findViewById calls.
            convertView.setTag(hh);
        } else {
            hh = (Holder) convertView.getTag();
        }

        // The application is the source of the current user's role, which decides whether the read
        // counts and read marker are shown.
        final MibabyApplication ac = (MibabyApplication) mContext.getApplicationContext();
        hh.position = position;
        hh.sender.setText(notice.getSenderName());
        hh.publishTime.setText(StringUtils.classNoticeTime(notice.getTime()));
        hh.title.setText(notice.getTitle());

        // Exactly one of the four type icons ends up visible. Any unknown type shows the group
        // icon, the same as type 4. INVISIBLE keeps the layout space, so the icons never shift the
        // row.
        switch (notice.getNoticeType()) {
            case 1:
                hh.typePark.setVisibility(View.INVISIBLE);
                hh.typeClass.setVisibility(View.VISIBLE);
                hh.typePolicy.setVisibility(View.INVISIBLE);
                hh.typeGroup.setVisibility(View.INVISIBLE);
                break;
            case 2:
                hh.typeClass.setVisibility(View.INVISIBLE);
                hh.typePark.setVisibility(View.VISIBLE);
                hh.typePolicy.setVisibility(View.INVISIBLE);
                hh.typeGroup.setVisibility(View.INVISIBLE);
                break;
            case 3:// 政策
                hh.typeClass.setVisibility(View.INVISIBLE);
                hh.typePark.setVisibility(View.INVISIBLE);
                hh.typePolicy.setVisibility(View.VISIBLE);
                hh.typeGroup.setVisibility(View.INVISIBLE);
                break;
            case 4:// 圈子
                hh.typeClass.setVisibility(View.INVISIBLE);
                hh.typePark.setVisibility(View.INVISIBLE);
                hh.typePolicy.setVisibility(View.INVISIBLE);
                hh.typeGroup.setVisibility(View.VISIBLE);
                break;
            default:
                hh.typeClass.setVisibility(View.INVISIBLE);
                hh.typePark.setVisibility(View.INVISIBLE);
                hh.typePolicy.setVisibility(View.INVISIBLE);
                hh.typeGroup.setVisibility(View.VISIBLE);
                break;
        }

        // For teachers, counts appear only on notices that need confirmation and are of type 1 or
        // 2, and the read marker is hidden for types below 3. For example, a teacher viewing a
        // type-2 notice that needs confirmation sees the counts and no marker. The count text is
        // set even while the layout is hidden.
        if (ac.getUserInfo().isTeacher()) {// 老师身份
            if (notice.getReplyType() == ClassNotice.REPLY_TYPE_NEED_CONF) {
                if ((notice.getNoticeType() == 3) || (notice.getNoticeType() == 4)) {// 政策和圈子通知
                    hh.readNumLayout.setVisibility(View.GONE);
                } else {
                    hh.readNumLayout.setVisibility(View.VISIBLE);
                }
                hh.read.setText(notice.getNumRead() + "");// 已读
                hh.unread.setText(notice.getNumUnread() + "");// 未读
            } else {
                hh.readNumLayout.setVisibility(View.GONE);
            }

            if (notice.getNoticeType() < 3) {
                hh.readFlag.setVisibility(View.GONE);
            } else {
                hh.readFlag.setVisibility(View.VISIBLE);
            }
        } else {
            // Non-teachers always see the read marker and never see the counts.
            hh.readFlag.setVisibility(View.VISIBLE);
            hh.readNumLayout.setVisibility(View.GONE);
        }
        // 显示通知的已读/未读状态
        if ((notice.getReplyType() == ClassNotice.REPLY_TYPE_UN_NEED_CONF
                || notice.getReplyType() == ClassNotice.REPLY_TYPE_AUTO_CONF)
                && notice.isRead()) {
            hh.readFlag.setImageResource(R.drawable.notice_unimport_read);
        } else if ((notice.getReplyType() == ClassNotice.REPLY_TYPE_UN_NEED_CONF
                || notice.getReplyType() == ClassNotice.REPLY_TYPE_AUTO_CONF)
                && !notice.isRead()) {
            hh.readFlag.setImageResource(R.drawable.notice_unimport_unread);
        } else if (notice.getReplyType() == ClassNotice.REPLY_TYPE_NEED_CONF
                && notice.isRead()) {
            hh.readFlag.setImageResource(R.drawable.notice_import_read);
        } else if (notice.getReplyType() == ClassNotice.REPLY_TYPE_NEED_CONF
                && !notice.isRead()) {
            hh.readFlag.setImageResource(R.drawable.notice_import_unread);
        }
        // Listeners on the container and the count layout read this field, so it must be updated
        // on every bind.
        hh.notice = notice;
        // Null content clears the text view.
        if (notice.getContent() != null) {
            // 让通告正文显示表情
            Spannable span = SmileUtils.getSmiledText(mContext, notice.getContent());
            hh.content.setText(span);
        } else {
            hh.content.setText("");
        }
        // A new listener is attached on each bind, but it reads the notice from the tag rather
        // than from a captured variable.
        hh.container.setTag(hh);
        hh.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity act = (ClassNoticeActivity) mContext;
                Holder h = (Holder) v.getTag();
                // 通知类型：1班级，2园所,3政策4圈子 ,

                /**
                 * 通知跳转
                 */
                if (h.notice.getNoticeType() == 3) {// 政策
                    Intent intent = new Intent();
                    intent.setClass(act, PolicyNoticeDetail.class);
                    intent.putExtra("noticeId", h.notice.getId());
                    act.startActivityForResult(intent, 10001);
                } else if (h.notice.getNoticeType() == 4) {// 圈子
                    Intent intent = new Intent();
                    intent.setClass(act, GroupNoticeDetail.class);
                    intent.putExtra("noticeId", h.notice.getId());
                    act.startActivityForResult(intent, 10001);
                } else {// 班级以及园所
                    Intent intent = new Intent();
                    intent.setClass(act, NoticeDetail.class);
                    intent.putExtra("noticeId", h.notice.getId());
                    act.startActivityForResult(intent, 10001);
                }

            }
        });

        // Widths are in dp. A notice with 1 image gets 240 and one with 2 images gets 80. Any
        // other count, including 0, gets 64. For example, one image gives a column of Dp2Px(240),
        // so the single grid cell is shown large.
        int default_width = 64;
        int one_image__width = 240;
        int two_image__width = 80;
        int image_size = DisplayUtils.Dp2Px(mContext, default_width);
        int i_image_size = notice.getImgs().size();
        if (i_image_size == 1) {
            image_size = DisplayUtils.Dp2Px(mContext, one_image__width);
        }
        if (i_image_size == 2) {
            image_size = DisplayUtils.Dp2Px(mContext, two_image__width);
        }
        hh.imagesGrid.setColumnWidth(image_size);
        // Only recycled rows need this, because a freshly inflated row's adapter was just built
        // with this same notice.
        if (recycled) {
            ImagesGridAdapter adapter = (ImagesGridAdapter) hh.imagesGrid.getAdapter();
            adapter.setDetail(notice);
            adapter.notifyDataSetChanged();
        }
        AudioAdapter adapter = (AudioAdapter) hh.audioGrid.getAdapter();
        // 填充音频
        if (notice.getAudios().size() > 0) {
            hh.audioGrid.setVisibility(View.VISIBLE);
            adapter.setDetail(notice.getAudios());
            adapter.notifyDataSetChanged();
        } else {
            hh.audioGrid.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * An inner class, so it can reach the outer adapter. Because getCount caps at one, it shows
     * only the first image of a notice.
     */
    public class ImagesGridAdapter extends BaseAdapter {

        public Context mContext;
        /**
         * Taken by reference from the notice, so it reflects the notice's current image list.
         */
        public ArrayList<ImageInfo> mImages;
        public ClassNotice mDetail;

        /**
         * thumbUrl remembers the last URL requested for this cell so that rebinding the same image
         * does not start a new load.
         */
        public class Holder {
            public ImageView icon;
            public String thumbUrl;
        }

        public ImagesGridAdapter(Context context, ClassNotice detail) {
            mContext = context;
            mImages = detail.getImgs();
            mDetail = detail;
        }

        @Override
        public int getCount() {
            // Returns 0 or 1 whatever the image count is; for example, 3 images give a single cell
            // that shows the first one.
            if (mImages.size() == 0)
                return 0;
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
            Holder hh = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_grow_grid_one_item_img, null);
                hh = new Holder();
                final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
                hh.icon = icon;
                convertView.setTag(hh);
            } else {
                hh = (Holder) convertView.getTag();
            }
            // Position can only be 0 here, because the count is at most 1.
            String thumbUrl = mImages.get(position).getThumbUrl();
            if (hh.thumbUrl == null || !hh.thumbUrl.equals(thumbUrl)) {
                // Loaded asynchronously through Universal Image Loader using the application's
                // default display options.
                ImageLoader.getInstance().displayImage(thumbUrl, hh.icon, MibabyApplication.defaultOptions);
                hh.thumbUrl = thumbUrl;
            }
            return convertView;
        }

        /**
         * Replaces the images without touching mDetail, so getDetail can then disagree with the
         * images being shown; setDetail keeps the two in step.
         */
        public void setImages(ArrayList<ImageInfo> images) {
            mImages = images;
        }

        public void setDetail(ClassNotice detail) {
            mDetail = detail;
            mImages = detail.getImgs();
        }

        public ClassNotice getDetail() {
            return mDetail;
        }
    }


    /**
     * Lists the comments of a single notice. Tapping a sender or a target name opens reply input
     * addressed to that person, and delComment removes a comment after the user confirms.
     */
    public class CommentsListAdapter extends BaseAdapter {

        public Context mContext;
        public ArrayList<ImageInfo> mImages;
        public ClassNotice mDetail;
        /**
         * Keeps the outer row Holder that was passed to the constructor.
         */
        public ClassNoticeListViewAdapter.Holder hh;

        public class Holder {
            public TextView commentTime;
            public TextView content;
            public TextView sender;
            public TextView target;
            public ClassNotice.NoticeComment comment;
            public TextView address;
            // 回复头像
            public ImageView replyPhoto;
        }


        public CommentsListAdapter(Context context, ClassNotice detail, ClassNoticeListViewAdapter.Holder hh) {
            mContext = context;
            mImages = detail.getImgs();
            mDetail = detail;
            this.hh = hh;
        }

        @Override
        public int getCount() {
            // Reads the notice's comment list on every call, so a removal in DeleteCommentTask
            // followed by notifyDataSetChanged shrinks the list.
            return mDetail.getComments().size();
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
            Holder hh = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.notice_comment, null);
                TextView commentTime = (TextView) convertView.findViewById(R.id.tvGrow_comment_time);
                TextView sender = (TextView) convertView.findViewById(R.id.tvReply_sender);
                TextView target = (TextView) convertView.findViewById(R.id.tvReplyTarget);
                TextView content = (TextView) convertView.findViewById(R.id.tvGrow_comment_content);
                TextView address = (TextView) convertView.findViewById(R.id.tv_adress);
                // 回复头像
                ImageView replyPhoto = (ImageView) convertView.findViewById(R.id.reply_photo);

                hh = new Holder();
                hh.content = content;
                hh.commentTime = commentTime;
                hh.address = address;
                hh.sender = sender;
                hh.target = target;
                hh.replyPhoto = replyPhoto;

                // The Holder's comment is rebound on every bind, so a tap builds a fresh draft
                // reply addressed to the sender of the comment currently shown and hands it to the
                // activity's input.
                sender.setTag(hh);
                // 点击回复人姓名，弹输入框回复只有此人
                sender.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Holder hh = (Holder) v.getTag();

                        ClassNotice.NoticeComment comment = hh.comment;
                        ClassNoticeActivity act = (ClassNoticeActivity) mContext;
                        ClassNotice.NoticeComment c = new ClassNotice.NoticeComment();
                        c.setTarget(comment.getSender());
                        c.setTargetName(comment.getSenderName());
                        c.setNotice(mDetail);
                        act.showInput(c);
                    }
                });

                // 被回复人
                target.setTag(hh);
                // Does the same as the sender tap, but addresses the draft to the comment's reply
                // target instead of its sender.
                target.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Holder hh = (Holder) v.getTag();

                        ClassNotice.NoticeComment comment = hh.comment;
                        ClassNoticeActivity act = (ClassNoticeActivity) mContext;
                        ClassNotice.NoticeComment c = new ClassNotice.NoticeComment();
                        c.setTarget(comment.getTarget());
                        c.setTargetName(comment.getTargetName());
                        c.setNotice(mDetail);
                        act.showInput(c);
                    }
                });
                convertView.setTag(hh);
            } else {

                hh = (Holder) convertView.getTag();
            }
            // Stored in the Holder so that the name click listeners always act on this comment,
            // even after recycling.
            ClassNotice.NoticeComment comment = mDetail.getComments().get(position);
            hh.comment = comment;
            ((MibabyApplication) mContext.getApplicationContext()).getUserInfo().getUserId();

            hh.sender.setText(comment.getSenderName());
            // The time is formatted by StringUtils.friendly_time3.
            hh.commentTime.setText(StringUtils.friendly_time3(comment.getTime()));

            Spannable span = SmileUtils.getSmiledText(mContext, comment.getContent());
            // BufferType.SPANNABLE keeps the emoji spans editable inside the TextView.
            hh.content.setText(span, TextView.BufferType.SPANNABLE);

            // When the target is ignored, the target name and address text are hidden with
            // INVISIBLE, which keeps their space in the layout.
            if (comment.ignoreTarget()) {
                // hide the certain comment text
                hh.target.setVisibility(View.INVISIBLE);
                hh.address.setVisibility(View.INVISIBLE);
            } else {
                // show the certain comment text
                hh.target.setVisibility(View.VISIBLE);
                hh.target.setText(comment.getTargetName());
                hh.address.setVisibility(View.VISIBLE);
            }

            // 显示回复人头像
            ImageLoader.getInstance().displayImage(comment.getSenderPortrait(), hh.replyPhoto, MibabyApplication.defaultUserOptions);

            return convertView;
        }

        /**
         * Does not call notifyDataSetChanged and does not refresh mImages, so the caller must
         * trigger a redraw itself.
         */
        public void setDetail(ClassNotice detail) {
            mDetail = detail;

        }

        /**
         * The task starts only from the positive button; the negative button just closes the
         * dialog. The me variable captures the adapter so its context can be used inside the
         * listener.
         */
        public void delComment(final Holder hh, final ClassNotice.NoticeComment comment) {
            final CommentsListAdapter me = this;
            new AlertDialog.Builder(this.mContext).setMessage("确认删除回复?")
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new DeleteCommentTask(me.mContext, hh, comment, true).execute();
                        }
                    }).setNegativeButton("取消", null).show();
        }

        /**
         * An inner class of the comments adapter, so onPostExecute changes that adapter's mDetail
         * and calls its notifyDataSetChanged on the UI thread.
         */
        public class DeleteCommentTask extends AsyncTask<Integer, Object, Result> {
            public ClassNotice.NoticeComment comment;
            public Context context;
            public ProgressDialog progressDialog;
            public boolean showProgress;

            public DeleteCommentTask(Context context, Holder h, ClassNotice.NoticeComment comment, boolean showProgress) {
                this.context = context;
                this.comment = comment;
                this.showProgress = showProgress;
            }

            @Override
            public void onPreExecute() {
                if (showProgress) {
                    // Created in onPreExecute on the UI thread and dismissed in onPostExecute.
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(context.getString(com.elneto.mibaby.R.string.isRunning));
                    progressDialog.show();
                }
            }

            @Override
            public Result doInBackground(Integer... arg0) {
                try {
                    // Runs on a worker thread. Any exception is passed to publishProgress and the
                    // method returns null, which onPostExecute treats as nothing to apply.
                    return ApiClient.delNoticeComment((MibabyApplication) context.getApplicationContext(), comment);
                } catch (Exception e) {
                    publishProgress(e);
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(Result res) {
                // A null result or a null entity skips both the list update and the toast, with no
                // message to the user. The comment is removed only when the code equals "21002";
                // any other code shows the server message as a toast.
                if (res != null && res.entity != null) {
                    try {
                        if ("21002".equals(res.getCode())) {
                            // remove matches by equals, so the comment object must be the one held
                            // in mDetail's list for the removal to take effect.
                            mDetail.getComments().remove(comment);
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, "" + res.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // An exception while applying the result shows the net_error string
                        // instead of the server message.
                        Toast.makeText(context, com.elneto.mibaby.R.string.net_error, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                // Runs on every path, so the progress dialog never stays open, whatever the
                // outcome.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onProgressUpdate(Object... values) {
                // Receives the exception that doInBackground published and prints its stack trace
                // on the UI thread.
                if (values != null && values.length > 0 && values[0] instanceof Exception) {
                    ((Exception) values[0]).printStackTrace();
                }
            }

        }
    }

    // 跳转大图页面
    private void startImagePagerActivity(int position, ArrayList<ImageInfo> images) {
        // Opens ShowImage2 at the given position with the full image list, passed as a parcelable
        // extra under the key "com.elneto.mibaby.IMAGES" and the position under
        // "com.elneto.mibaby.IMAGE_POSITION".
        Intent intent = new Intent(mContext, ShowImage2.class);
        intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", images);
        intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
        mContext.startActivity(intent);

    }

}
