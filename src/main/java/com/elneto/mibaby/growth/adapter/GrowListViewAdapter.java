/*
 * Binds a list of growth records (GrowDetail) to list rows, showing a note with smiley spans,
 * sender, liker names, place, a day-and-weekday header, height and weight, and either a video
 * player or an image grid plus an audio grid. Rows are recycled through a Holder kept as the row
 * tag, and the click listeners read the Holder at click time, so they act on whatever record the
 * row currently shows. Tapping the comment icon builds a shared PopupWindow with like and share
 * buttons. Like runs LikeTask against ApiClient.likeGrows and updates the row, while share runs
 * ShareTask against ApiClient.shareGrow and then opens either the one-key share panel through
 * showShare or EditTemplateActivity. One constructor serves a single child; the other serves a
 * class in teacher mode, which hides the timeline dot, the comment image and the weight.
 */
package com.elneto.mibaby.growth.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayerStandard;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.common.activity.ShowImage2;
import com.elneto.mibaby.common.adapter.AudioAdapter;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.LikeInfo;
import com.elneto.mibaby.common.share.OneKeyShareCallback;
import com.elneto.mibaby.growth.activity.EditTemplateActivity;
import com.elneto.mibaby.growth.activity.ViewGrow;
import com.elneto.mibaby.growth.bean.GrowDetail;
import com.elneto.mibaby.utils.DateUtils;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.GetWeek;
import com.elneto.mibaby.utils.ImageUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.String2Time;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.views.DotView;
import com.elneto.mibaby.views.GridViewEx;
import com.elneto.mibaby.views.ListViewEx;
import com.elneto.mibaby.views.imagesview.MultiImageView;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads records straight from the list reference given to the constructor, so a caller that
 * changes that list must call notifyDataSetChanged to redraw the rows.
 */
public class GrowListViewAdapter extends BaseAdapter {

    /**
     * One popup is shared by every row. initPopuptWindow replaces it on each comment-icon click,
     * and its touch listener sets it back to null after dismissing it.
     */
    public PopupWindow popupWindow;

    public List<GrowDetail> mGrows;
    public Context mContext;
    /**
     * Each of these fields holds only the most recently started task, because every like or share
     * click creates a new one.
     */
    public LikeTask mLikeTask;
    public ShareTask mShareTask;
    /**
     * Measured size of the popup content, set in initPopuptWindow before the comment-icon listener
     * reads it to offset the popup.
     */
    public int mShowMorePopupWindowWidth;
    public int mShowMorePopupWindowHeight;
    /**
     * The record being bound or changed at the moment; getView, refreshLikeCounter and
     * refreshReplyCounter overwrite it, so it means something only during one of those calls.
     * ShareTask declares its own field with the same name, which hides this one inside the task.
     */
    public GrowDetail detail;
    /**
     * Name that refreshLikeCounter appends to a record's liker list.
     */
    public String MyName = "";
    /**
     * Used for the share title, the share text and the template extras when isTeacher is set.
     */
    public String className = "";
    /**
     * Both flags are set only by the teacher constructor and stay false in child mode.
     */
    public boolean hideTimeLine = false;
    public boolean isTeacher = false;
    /**
     * Null in teacher mode; showShare reads its name only on the non-teacher branch.
     */
    public ChildInfo child;

    /**
     * Child mode. The context must be a BabyActivity, because it is cast to reach the
     * application's child list, and child must not be null, because its id is compared against
     * each entry until a match is found.
     */
    public GrowListViewAdapter(Context context, List<GrowDetail> grows, String MyName, ChildInfo child) {
        this.mContext = context;
        mGrows = grows;
        this.MyName = MyName;
        this.child = child;
        for (ChildInfo info : ((BabyActivity)mContext).getApp().getChildren()) {
            if (info.getId().equals(this.child.getId())) {
                break;
            }
        }
    }

    /**
     * Teacher mode for a class: it sets hideTimeLine and isTeacher and leaves child null.
     */
    public GrowListViewAdapter(Context context, List<GrowDetail> grows, String MyName, String className) {
        this.mContext = context;
        mGrows = grows;
        this.MyName = MyName;
        this.className = className;
        hideTimeLine = true;
        isTeacher = true;
    }

    @Override
    public int getCount() {
        // The row count equals the size of the backing list.
        return mGrows.size();
    }

    /**
     * View references for one row, together with the position and record it last bound. The same
     * object is set as the tag of the row, the grow_container view and the comment icon, so every
     * listener can recover the current record from it.
     */
    public class Holder {
        public TextView noteView;
        public TextView senderView;
        public MultiImageView multiImageView;
        public TextView weekView;
        public TextView momentTimeView;
        public TextView heightCmView;
        public TextView weightKgView;
        public TextView growLocationView;
        public TextView growDateView;
        public LinearLayout timeLayout;
        public LinearLayout placeLayout;
        public LinearLayout likeLayout;
        public RelativeLayout commentIconLayout;
        public TextView heightLabelView;
        public TextView weightLabelView;
        public LinearLayout weightHeightLayout;
        public TextView likeNameView;
        /**
         * Stays -1 until the row is first bound.
         */
        public int position = -1;
        public GridView audioGrid;
        public GrowDetail growDetail;
        public RelativeLayout videoLayout;
        public JZVideoPlayerStandard videoView;
        /**
         * Last thumbnail URL sent to the video player's image, so that a recycled row showing the
         * same video does not reload it.
         */
        public String videoThumbUrl;
        public LinearLayout imgAudioLayout;

        private Holder() {}
    }

    /**
     * Inflates and wires a row only when convertView is null, and otherwise takes the Holder from
     * its tag. After that it rebinds every visible part from the record at position, so no state
     * from a recycled row survives in the fields it sets.
     */
    @SuppressLint({"InflateParams", "NewApi"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        boolean isNew = false;
        // Set before the branch because the new-row setup below reads it to build the audio
        // adapter.
        detail = mGrows.get(position); //保存状态

        // Listeners attached in this branch live as long as the view does, so they read Holder
        // fields when clicked instead of capturing this record.
        if (convertView == null) {
            isNew = true;
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_grow, null);
            TextView momentTimeView = (TextView) convertView.findViewById(R.id.moment_time);
            View container = convertView.findViewById(R.id.grow_container);
            GridViewEx gvAudios =  (GridViewEx) convertView.findViewById(R.id.gvAudios);

            TextView senderView = (TextView) convertView.findViewById(R.id.sender);
            TextView noteView = (TextView) convertView.findViewById(R.id.note);
            TextView weekView = (TextView) convertView.findViewById(R.id.week);
            TextView heightCmView = (TextView) convertView.findViewById(R.id.tv_height_cm);
            TextView weightKgView = (TextView) convertView.findViewById(R.id.tv_weight_kg);
            TextView dateView = (TextView) convertView.findViewById(R.id.grow_date);
            TextView locationView = (TextView) convertView.findViewById(R.id.grow_location);
            LinearLayout timeLayout = (LinearLayout) convertView.findViewById(R.id.ll_time);
            LinearLayout placeLayout = (LinearLayout) convertView.findViewById(R.id.ll_place);
            ImageView commentImage = (ImageView) convertView.findViewById(R.id.comment_img);
            RelativeLayout commentIconLayout = (RelativeLayout) convertView.findViewById(R.id.comment_icon);
            TextView tv_height = (TextView) convertView.findViewById(R.id.tv_height);
            TextView tv_weight = (TextView) convertView.findViewById(R.id.tv_weight);
            LinearLayout weightHeightLayout = (LinearLayout) convertView.findViewById(R.id.weight_height);
            TextView likeNameView = (TextView) convertView.findViewById(R.id.like_name);
            LinearLayout likeLayout = (LinearLayout) convertView.findViewById(R.id.ll_like);
            ListViewEx commentListView = (ListViewEx) convertView.findViewById(R.id.comment_list);
            MultiImageView multiImageView = (MultiImageView) convertView.findViewById(R.id.multiImagView);
            LayoutInflater.from(mContext).inflate(R.layout.activity_grow, null);
            holder.imgAudioLayout = (LinearLayout) convertView.findViewById(R.id.llImgAudio);
            holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.rlVideo);
            holder.videoView = (JZVideoPlayerStandard) convertView.findViewById(R.id.videoView);

            // Tagging the container lets its listener find the Holder that getView keeps current,
            // even after the row is recycled.
            container.setTag(holder);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Holder holder = (Holder) v.getTag();
                    // Opens the detail screen for a result with request code 2, passing the bound
                    // position and record id; the context must be an Activity for the cast below.
                    Intent intent = new Intent(mContext, ViewGrow.class);
                    intent.putExtra("com.elneto.mibaby.GROW_POSITION", holder.position);
                    intent.putExtra("com.elneto.mibaby.GROW_ID", holder.growDetail.getId());
                    intent.putExtra("from", "listViewForTeacher");
                    ((Activity) mContext).startActivityForResult(intent, 2);
                }
            });
            DotView dotView = (DotView) convertView.findViewById(R.id.line_track);
            // hideTimeLine is true only in teacher mode, so the timeline dot shows only for a
            // child.
            if (hideTimeLine) {
                dotView.setVisibility(View.GONE);
            } else {
                dotView.setVisibility(View.VISIBLE);
            }
            // 老师身份时隐藏评论图标
            if (isTeacher) {
                commentImage.setVisibility(View.GONE);
            }else {
                commentImage.setVisibility(View.VISIBLE);
            }

            // The audio adapter is created once per row from this first record; later binds of a
            // recycled row swap its data near the end of getView.
            gvAudios.setAdapter(new AudioAdapter(mContext, detail.getAudios()));
            gvAudios.setOnTouchInvalidPositionListener(new GridViewEx.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int motionEvent) {
                    return false;
                }
            });

            holder.noteView = noteView;
            holder.audioGrid = gvAudios;
            holder.senderView = senderView;
            holder.momentTimeView = momentTimeView;
            holder.weekView =weekView;
            holder.heightCmView = heightCmView;
            holder.weightKgView = weightKgView;
            holder.growLocationView = locationView;
            holder.growDateView = dateView;
            holder.placeLayout = placeLayout;
            holder.timeLayout = timeLayout;
            holder.heightLabelView = tv_height;
            holder.weightLabelView = tv_weight;
            holder.weightHeightLayout = weightHeightLayout;
            holder.likeNameView = likeNameView;
            holder.likeLayout = likeLayout;
            holder.position = position;
            holder.commentIconLayout = commentIconLayout;
            holder.growDetail = detail;
            holder.multiImageView = multiImageView;

            // The row tag holds the Holder so that later calls with this convertView can reuse it.
            convertView.setTag(holder);
        }  else {
            holder = (Holder) convertView.getTag();
        }

        // A value of 1 selects the video section; any other value shows the images and audio
        // instead.
        if(detail.getIsVideo() == 1){
            holder.imgAudioLayout.setVisibility(View.GONE);
            holder.videoLayout.setVisibility(View.VISIBLE);

            String thumbUrl = detail.getVideoImg();
            holder.videoView.setUp(detail.getVideoPath(), 1, "");
            holder.videoView.currentTimeTextView.setVisibility(View.GONE);
            holder.videoView.totalTimeTextView.setVisibility(View.GONE);

            final String thumbUrl2 = detail.getVideoImg();
            // The thumbnail is requested only when the URL differs from the one this Holder last
            // used. An invalid URL is still stored, so it is not checked again for the same row
            // until the URL changes.
            if ( null == holder.videoThumbUrl || !holder.videoThumbUrl.equals(thumbUrl)) {
                if (URLUtil.isValidUrl(thumbUrl)) {
                    ImageLoader.getInstance().displayImage(thumbUrl, holder.videoView.thumbImageView, MibabyApplication.defaultVideoOptions);
                }
                holder.videoThumbUrl = thumbUrl;
            }

            // The video box is resized only when its tag does not yet hold this thumbnail URL. The
            // tag is set after Glide delivers the bitmap, so a row that already has the right size
            // skips the download.
            if (null != holder.videoThumbUrl
                    && !holder.videoThumbUrl.equals(holder.videoLayout.getTag())) {
                // A final copy is needed for the anonymous Glide target to reach the Holder.
                final Holder holderCopy = holder;
                Glide.with(mContext)
                        .asBitmap()
                        .load(thumbUrl2)
                        .into(
                                new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(
                                            @NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                        int imageWidth = bitmap.getWidth();
                                        int imageHeight = bitmap.getHeight();
                                        //计算缩放比例
                                        if (imageWidth >= imageHeight) {
                                            ViewGroup.LayoutParams temp = holderCopy.videoLayout.getLayoutParams();
                                            temp.width = DisplayUtils.Dp2Px(mContext, 200.0F);

                                            temp.height = temp.width * imageHeight / imageWidth;
                                            holderCopy.videoLayout.setLayoutParams(temp);
                                        } else {
                                            ViewGroup.LayoutParams temp = holderCopy.videoLayout.getLayoutParams();
                                            temp.height = DisplayUtils.Dp2Px(mContext, 200.0F);
                                            temp.width = temp.height * imageWidth / imageHeight;
                                            holderCopy.videoLayout.setLayoutParams(temp);
                                        }
                                        // Recording the URL as the tag marks the size as applied
                                        // for this thumbnail.
                                        holderCopy.videoLayout.setTag(holderCopy.videoThumbUrl);
                                    }
                                });
            }

        }else{
            // The non-video branch shows the image and audio block and hides the video box.
            holder.imgAudioLayout.setVisibility(View.VISIBLE);
            holder.videoLayout.setVisibility(View.GONE);

        }

        // The tag and the listener are reset on each bind, so the click handler always reads the
        // Holder of the row as it is now.
        holder.commentIconLayout.setTag(holder);
        holder.commentIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Holder holder = (Holder) v.getTag();
                getPopupWindow(holder.commentIconLayout, holder);
                // Despite its name, this holds the icon's height. The popup's right edge is placed
                // at the icon's left edge, and its centre lines up with the icon's centre.
                // Example: an icon height of 40 and a popup height of 60 give a y offset of -50,
                // so the popup spans from 10 px above the icon's top to 10 px below its bottom.
                int width = v.getHeight();
                popupWindow.showAsDropDown(v, -mShowMorePopupWindowWidth, -(width+mShowMorePopupWindowHeight) / 2);
            }
        });
        // Stored again on every bind because a recycled row moves to a new position.
        holder.position = position; //保存状态
        holder.senderView.setText("发自" + detail.getRelationName());

        // getLikeName must not return null. The liker line shows the preformatted string only when
        // at least one name exists.
        if(detail.getLikeName().size() > 0){
            holder.likeLayout.setVisibility(View.VISIBLE);
            String names = detail.getLikeFormatString();
            holder.likeNameView.setText(names);
        }else{
            holder.likeLayout.setVisibility(View.GONE);
        }

        // The place line appears only for a non-null, non-empty position text.
        if (detail.getPosition() != null && !"".equals(detail.getPosition())) {
            holder.growLocationView.setText(detail.getPosition());
            holder.placeLayout.setVisibility(View.VISIBLE);
        } else {
            holder.placeLayout.setVisibility(View.GONE);
        }
        // The time line is always shown, with the text from friendly_time3.
        String time = StringUtils.friendly_time3(detail.getTime());
        holder.growDateView.setText(time);
        holder.timeLayout.setVisibility(View.VISIBLE);
        // The measurement block shows only outside teacher mode, when at least one value is
        // non-empty and the two are not both "0". Example: height "75" and weight "0" show the
        // block with only the height line visible.
        if (!isTeacher && (!"".equals(detail.getHeight()) || !"".equals(detail.getWeight())) && !("0".equals(detail.getHeight()) && "0".equals(detail.getWeight()))) {
            holder.weightHeightLayout.setVisibility(View.VISIBLE);
        } else {
            holder.weightHeightLayout.setVisibility(View.GONE);
        }

        // height
        if (!"".equals(detail.getHeight()) && !detail.getHeight().equals("0")) {
            holder.heightLabelView.setVisibility(View.VISIBLE);
            holder.heightCmView.setVisibility(View.VISIBLE);
            holder.heightCmView.setText(detail.getHeight() + "cm");
        } else {
            holder.heightLabelView.setVisibility(View.GONE);
            holder.heightCmView.setVisibility(View.GONE);
        }
        // The weight also checks isTeacher, unlike the height.
        if (!"".equals(detail.getWeight()) && !detail.getWeight().equals("0") && !isTeacher) {
            holder.weightLabelView.setVisibility(View.VISIBLE);
            holder.weightKgView.setVisibility(View.VISIBLE);
            //weight
            holder.weightKgView.setText(detail.getWeight() + "kg");
        } else {
            holder.weightLabelView.setVisibility(View.GONE);
            holder.weightKgView.setVisibility(View.GONE);
        }

        // The header needs a publish time that is non-null, non-empty and not the literal text
        // "null". time2[0] is the first space-separated token of the formatted timestamp, and it
        // becomes the header text.
        if (detail.getPublicTime() != null && !"null".equals(detail.getPublicTime()) && !"".equals(detail.getPublicTime())) {
            Date stringDate = String2Time.String2Date(detail.getPublicTime());
            String[] time2 = DateUtils.getTimestampString(stringDate).split(" ");

            // The header is hidden when this token matches the previous record's token, so
            // consecutive records share a single header. It is also hidden when the previous token
            // is 下午 and this one is 上午. Any exception here is printed and leaves the visibility
            // unchanged.
            if (position > 0) {
                Date date = String2Time.String2Date(mGrows.get(position - 1).getPublicTime());
                try {
                    String[] time3 = DateUtils.getTimestampString(date).split(" ");
                    if (time2[0].equals(time3[0])) {
                        holder.weekView.setVisibility(View.GONE);
                        holder.momentTimeView.setVisibility(View.GONE);
                    }else if (time3[0].equals("下午") && time2[0].equals("上午")) {
                        holder.weekView.setVisibility(View.GONE);
                        holder.momentTimeView.setVisibility(View.GONE);
                    }else{
                        holder.momentTimeView.setVisibility(View.VISIBLE);
                        holder.weekView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // The first row always shows its header because it has no previous record to compare
            // with.
            if (position == 0) {
                holder.weekView.setVisibility(View.VISIBLE);
                holder.momentTimeView.setVisibility(View.VISIBLE);
            }
            holder.momentTimeView.setText(time2[0]);
            Date date = String2Time.String2Date(detail.getPublicTime());
            // The weekday is computed from the same publish time and shown next to the header
            // token.
            String dayOfTheWeek = GetWeek.getWeek(date);
            holder.weekView.setText(dayOfTheWeek);
        }
        // Refreshed so the listeners act on the record now shown in this row.
        holder.growDetail = detail;
        if ("".equals(detail.getNote())) {
            holder.noteView.setVisibility(View.GONE);
        } else {
            // An empty note hides the text; any other note is turned into a span with smiley
            // images before it is set.
            final String note = detail.getNote();
            Spannable span = SmileUtils.getSmiledText(mContext, note);

            holder.noteView.setVisibility(View.VISIBLE);
            // 设置内容
            holder.noteView.setText(span, TextView.BufferType.SPANNABLE);
        }

        // holderCopy is read at click time, so the viewer opens this row's current image list at
        // the tapped index.
        if (detail.getImgs() != null && detail.getImgs().size() > 0) {
            holder.multiImageView.setVisibility(View.VISIBLE);
            holder.multiImageView.setList(detail.getImgs());
            final Holder holderCopy  = holder;
            holder.multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent imagePagerIntent = new Intent(mContext, ShowImage2.class);
                    imagePagerIntent.putParcelableArrayListExtra(
                            "com.elneto.mibaby.IMAGES",
                            holderCopy.growDetail.getImgs()
                    );
                    imagePagerIntent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
                    mContext.startActivity(imagePagerIntent);
                }
            });
        } else {
            holder.multiImageView.setVisibility(View.GONE);
        }

        // getAudios must not return null; the grid is hidden when the list is empty.
        if(detail.getAudios().size() == 0){
            holder.audioGrid.setVisibility(View.GONE);
        }else{
            holder.audioGrid.setVisibility(View.VISIBLE);
        }

        // A new row already received its audio list through the adapter's constructor, so only a
        // recycled row needs its adapter data replaced and redrawn.
        if (!isNew) {
            AudioAdapter audioAdapter = (AudioAdapter) holder.audioGrid.getAdapter();
            audioAdapter.setDetail(detail.getAudios());
            audioAdapter.notifyDataSetChanged();
        }

        return convertView;
    }

    // 获取PopupWindow实例
    private void getPopupWindow(View commentIcon, Holder holder) {
        // The shared field is cleared and a new popup is built for this holder by
        // initPopuptWindow, which also sets the size fields read right after this call returns.
        popupWindow = null;
        if (null != popupWindow) {
            popupWindow.dismiss();
            commentIcon.setVisibility(View.VISIBLE);
            return;
        }
        holder.growDetail.getId();
        initPopuptWindow(commentIcon, holder);
    }

    /**
     * Inflates the like and share popup for the holder's record, stores it in popupWindow, and
     * measures its content so the caller can place it next to the anchor.
     */
    public void initPopuptWindow(final View anchor, final Holder holder) {
        /**
         * 加载popupWindow的布局文件
         */
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_animation, null);

        LinearLayout btn_like = (LinearLayout) contentView.findViewById(R.id.btn_like);
        LinearLayout btn_share = (LinearLayout) contentView.findViewById(R.id.btn_share);

        // 设置分享按钮 非公开分享 只有自己可见
        if (!holder.growDetail.isPublic() && !holder.growDetail.getSender().equals(((BabyActivity)mContext).getApp().getUserInfo().getUserId())) {
            btn_share.setVisibility(View.GONE);
        }else {
            btn_share.setVisibility(View.VISIBLE);
        }
        /**
         * 创建PopupWidow对象
         */
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Measuring with UNSPECIFIED gives the natural wrap-content size before the popup is
        // shown, and showAsDropDown needs that size for its offsets.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mShowMorePopupWindowWidth = contentView.getMeasuredWidth();
        mShowMorePopupWindowHeight = contentView.getMeasuredHeight();

        // 设置动画
        popupWindow.setAnimationStyle(R.style.AnimationFadeTwo);

        // A touch on the content dismisses and clears the popup and shows the anchor again. It
        // returns false, so the touch is not consumed.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    anchor.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        /**
         * 设置popupWindow里的按钮的事件
         */
        btn_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The id is read from the backing list at the bound position, and "1" is passed as
                // the second like parameter.
                String grow_id = mGrows.get(holder.position).getId();
                mLikeTask = new LikeTask((MibabyApplication) mContext.getApplicationContext(), holder, mContext);
                mLikeTask.execute(grow_id, "1");
                anchor.setVisibility(View.VISIBLE);
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            // A new listener, with a new timestamp, is made for each popup, so the 1000 ms guard
            // only blocks repeat clicks within the same popup. Example: two clicks 600 ms apart
            // start one ShareTask.
            private long lastClickTime = 0;
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the guard check, so a blocked click still closes
                // it.
                popupWindow.dismiss();
                final GrowDetail detail = holder.growDetail;

                if (System.currentTimeMillis() - lastClickTime <= 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                mShareTask = new ShareTask(detail);
                mShareTask.execute();
                anchor.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills in and opens the one-key share panel for url. The title and the default text name the
     * class in teacher mode and the child otherwise, and a non-empty note replaces the text after
     * SmileUtils.addShareSmiles.
     */
    private void showShare(String url,GrowDetail detail,Context context) {

        OnekeyShare oneKeyShare = new OnekeyShare();
        String title;
        String shareText;
        if (isTeacher ) {
            title = className + "的新变化 | 眯宝贝";
            shareText = className + " 新的成长记，点我吧!";
        }else{
            title = child.getName() + "的新变化 | 眯宝贝";
            shareText = child.getName() + " 新的成长记，点我吧!";
        }


        if (detail.getNote() != null && !"".equals(detail.getNote())) {
            shareText = SmileUtils.addShareSmiles(detail.getNote());
            Loger.e("sharetext", shareText);
        }

        String logoPath = "";

        oneKeyShare.disableSSOWhenAuthorize();
        oneKeyShare.setTitle(title);
        oneKeyShare.setTitleUrl(url);
        oneKeyShare.setText(shareText);

        // The share image is the video thumbnail for a video, otherwise the first image's
        // thumbnail; it stays empty when a non-video record has no images.
        String shareImageUrl = "";
        if (detail.getIsVideo() == 1) {
            shareImageUrl = detail.getVideoImg();
        } else {
            if (detail.getImgs().size() > 0) {
                shareImageUrl = detail.getImgs().get(0).getThumbUrl();
            }
        }

        // When the image is already in Universal Image Loader's disk cache, its local file path is
        // passed as the image path.
        DiskCache diskCache = ImageLoader.getInstance().getDiskCache();

        if (diskCache != null && shareImageUrl != null && !shareImageUrl.equals("")) {
            final File file = DiskCacheUtils.findInCache(shareImageUrl, diskCache);
            if(file != null) {
                logoPath = file.getAbsolutePath();
                oneKeyShare.setImagePath(logoPath);
            }
        }

        // A non-empty URL is also passed with setImageUrl. Without one, the logo is copied to
        // IMAGE_DIR and logo.png is used as the image path.
        if(shareImageUrl != null && !shareImageUrl.equals("")){
            logoPath =  shareImageUrl;
            oneKeyShare.setImageUrl(logoPath);
        }else{
            ImageUtils.copySDcardLogo(context);
            logoPath = new File(MibabyApplication.IMAGE_DIR, "logo.png").getAbsolutePath();
            oneKeyShare.setImagePath(logoPath);
        }

        oneKeyShare.setUrl(url);
        // The callback gets both the adapter's context and the application object.
        oneKeyShare.setCallback(new OneKeyShareCallback(mContext, (MibabyApplication) mContext.getApplicationContext()));
        // 启动分享GUI
        oneKeyShare.show(context);
    }

    /**
     * Adds step to the like count, marks the record as liked with "1", appends a LikeInfo that
     * holds only MyName, and redraws. Example: count 3 with step 1 becomes 4. Each call appends
     * another name, even one that is already there.
     */
    public void refreshLikeCounter(int step, int position) {
        detail = mGrows.get(position); //保存状态
        detail.setLikeCount(detail.getLikeCount() + step);
        detail.setmIsZan("1");
        LikeInfo likeInfo = new LikeInfo();
        likeInfo.setName(MyName);
        detail.addLikeName(likeInfo);
        notifyDataSetChanged();
    }


    /**
     * step is added as given, so a negative value lowers the reply count; the list is then
     * redrawn.
     */
    public void refreshReplyCounter(int step, int position) {
        detail = mGrows.get(position); //保存状态
        detail.setReplyCount(detail.getReplyCount() + step);
        notifyDataSetChanged();
    }

    /**
     * Returns the position itself and not the record; getGrows gives access to the records.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds the same viewer intent as the image click listener in getView: the image list plus
     * the index to open.
     */
    private void startImagePagerActivity(int position, ArrayList<ImageInfo> images) {
        Intent intent = new Intent(mContext, ShowImage2.class);
        intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", images);
        intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
        mContext.startActivity(intent);
    }

    /**
     * Grid adapter for one record's images, showing at most nine cells. It declares its own
     * mContext and Holder, which hide the outer adapter's members of the same names inside it.
     */
    public class ImagesGridAdapter extends BaseAdapter {

        public Context mContext;
        public ArrayList<ImageInfo> mImages;
        public GrowDetail mDetail;
        public class Holder {
            public ImageView iconView;
            public String thumbUrl;
        }

        public GrowDetail getDetail() {
            return mDetail;
        }

        /**
         * Replaces the record and takes its image list; the caller must call notifyDataSetChanged
         * to redraw.
         */
        public void setDetail(GrowDetail detail) {
            this.mDetail = detail;
            this.mImages = this.mDetail.getImgs();
        }

        public ArrayList<ImageInfo> getmImages() {
            return mImages;
        }

        public void setmImages(ArrayList<ImageInfo> mImages) {
            this.mImages = mImages;
        }

        public void setImages(ArrayList<ImageInfo> mImages) {
            this.mImages = mImages;
        }

        public ImagesGridAdapter(Context mContext, GrowDetail detail) {
            this.mContext = mContext;
            this.mImages = detail.getImgs();
            this.mDetail = detail;
        }

        @Override
        public int getCount() {
            // Adjust image count
            return mImages.size() <= 9? mImages.size() : 9;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The cell holder is reused from the tag, and the image loads only when the thumbnail
            // URL changes, as in the video thumbnail logic above.
            Holder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_grow_grid_item_img, null);
                holder = new Holder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            }  else {
                holder = (Holder) convertView.getTag();
            }

            String thumbUrl =  mImages.get(position).getThumbUrl();
            if ( null == holder.thumbUrl || !holder.thumbUrl.equals(thumbUrl)) {
                // An invalid URL loads nothing but is still stored, so the same cell does not
                // retry it.
                if (URLUtil.isValidUrl(thumbUrl)) {
                    ImageLoader.getInstance().displayImage(thumbUrl, holder.iconView, MibabyApplication.defaultOptions);
                }
                holder.thumbUrl = thumbUrl;
            }

            return convertView;
        }
    }

    public void showInputIME() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Returns the live backing list, so changes made through it affect the rows.
     */
    public List<GrowDetail> getGrows() {
        return mGrows;
    }

    /**
     * Sends a like for a record in the background and then updates the row held by holder on the
     * UI thread.
     */
    public class LikeTask extends AsyncTask<String, Object, Result> {

        public boolean hasError = false;
        public MibabyApplication app;
        public Holder holder;
        public Context context;

        public LikeTask(MibabyApplication app, Holder holder, Context context) {
            this.app = app;
            this.holder = holder;
            this.context = context;
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                // params[0] is the record id and params[1] the like value. A failure is reported
                // through publishProgress, so the error toast shows on the UI thread, and null is
                // returned.
                return ApiClient.likeGrows(app, params[0], params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {

            // hasError is set in onProgressUpdate when the request failed, which leaves nothing to
            // do here.
            if (!hasError) {
                // Only result code 16004 updates the record and the row; any other code shows the
                // already-liked toast.
                if (result != null && result.getCode().equals("16004")) {
                    try {
                        holder.growDetail.setmIsZan("1");
                        String likeIdName = app.getUserInfo().getUserId();
                        String likeName = app.getUserInfo().getName() ;
                        LikeInfo likeInfo = new LikeInfo();
                        likeInfo.setId(likeIdName);
                        likeInfo.setName(likeName);
                        holder.growDetail.addLikeName(likeInfo);
                        // The liker list is read from the "like" array in the result entity and
                        // joined with commas without spaces. Example: names A, B and C give
                        // "A,B,C". A parse error is caught and printed, leaving the row as it was.
                        ArrayList<LikeInfo> likeInfos = (ArrayList<LikeInfo>) LikeInfo.parse((JSONArray) ((JSONObject) result.entity).get("like"));
                        String text = "";
                        for(int i = 0 ; i<likeInfos.size() ;i++){
                            if(i!=0){
                                text += ",";
                                text += likeInfos.get(i).getName();
                            }else{
                               text =  likeInfos.get(i).getName();
                            }
                          }
                        // The liker line is shown only when the returned list is not empty.
                        if(likeInfos.size()>0){
                             holder.likeLayout.setVisibility(View.VISIBLE);
                             holder.likeNameView.setText(text);
                        }else{
                             holder.likeLayout.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(context, "您已赞过！", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onProgressUpdate(Object... progress) {
            if (progress != null && progress.length > 0) {
                Object result = progress[0];
                if (result instanceof Exception) {
                    hasError = true;
                    Toast.makeText(context, R.string.like_grow_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Asks the server how to share a record, then either opens the share panel or starts the
     * template editor.
     */
    public class ShareTask extends AsyncTask<Integer, Object, Result> {

        public GrowDetail detail;

        public ShareTask(GrowDetail detail) {
            this.detail = detail;
        }

        @Override
        public Result doInBackground(Integer... params) {
            try {
                // A failure is passed to publishProgress and null is returned, which makes
                // onPostExecute return early.
                return ApiClient.shareGrow(getApp3(), detail);
            } catch (Exception e) {
                publishProgress(e);
                return null;
            }
        }

        /**
         * The adapter's context is cast to the application type to pass to ApiClient.
         */
        public final MibabyApplication getApp3() {
            return (MibabyApplication) mContext.getApplicationContext();
        }

        @Override
        public void onPostExecute(Result result) {
            try {
                // Only result code 22001 goes on; a null result or any other code ends the task
                // silently.
                if (result == null || !result.getCode().equals("22001")) {
                    return;
                }

                JSONObject entity = (JSONObject) result.entity;

                // The type defaults to 1 and the url to an empty string when the entity lacks
                // those keys.
                int shareType = 1;
                if (entity.has("type")) shareType = entity.getInt("type");

                String url = "";
                if (entity.has("url")) url = entity.getString("url");

                // Type 1 opens the share panel and type 2 opens the template editor; any other
                // type does nothing.
                if (shareType == 1) {
                    // 分享H5
                    showShare(url,detail,mContext);
                }else if (shareType == 2) {
                    // 分享图片模板
                    Intent intent = new Intent(mContext,EditTemplateActivity.class);
                    intent.putExtra("url",url);
                    intent.putExtra("isTeacher",isTeacher);
                    intent.putExtra("className",className);

                    // The image URL is chosen by the same rule as in showShare.
                    String shareImageUrl = "";
                    if (detail.getIsVideo() ==1 ){
                        shareImageUrl = detail.getVideoImg();
                    }else{
                        if (detail.getImgs().size() > 0) {
                            shareImageUrl = detail.getImgs().get(0).getThumbUrl();
                        }
                    }
                    intent.putExtra("imgUrl",shareImageUrl);
                    // The child name is added only in child mode, and the note only when it is not
                    // null.
                    if (null != child) {
                        intent.putExtra("childName", child.getName());
                    }

                    if (null != detail.getNote()) {
                        intent.putExtra("note", detail.getNote());
                    }

                    mContext.startActivity(intent);
                }


            } catch (Exception e) {
                // Any exception while reading the entity or starting the screen is printed, and no
                // share happens.
                e.printStackTrace();
            }
        }

        @Override
        public void onProgressUpdate(Object... progress) {
            if (progress != null && progress.length > 0) {
                Object result = progress[0];
                if (result instanceof Exception) {
                }
            }
        }


    }
}
