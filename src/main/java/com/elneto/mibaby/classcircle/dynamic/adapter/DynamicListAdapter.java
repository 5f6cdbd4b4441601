/*
 * Shows a feed of class-circle posts ("Dynamic" objects) in a ListView and turns taps on each row
 * into server calls or screen launches. getView binds one Dynamic into a reused Holder: text,
 * author header, video or image grid, like names, up to ten comments with an expand toggle, and
 * buttons whose visibility follows the Dynamic's flags. Like, share, shield and delete taps start
 * AsyncTasks that call ApiClient off the main thread. Their onPostExecute callbacks find the post
 * again by id in the shared dynamics list, change or remove it, and call notifyDataSetChanged so
 * the next getView pass redraws it. Comment and content expand states live on each Dynamic rather
 * than on the view, so they survive row recycling.
 */
package com.elneto.mibaby.classcircle.dynamic.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import cn.sharesdk.onekeyshare.OnekeyShare;

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.request.transition.Transition;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.classcircle.dynamic.activity.DynamicEditTemplateActivity;
import com.elneto.mibaby.classcircle.dynamic.activity.PersonalDynamicActivity;
import com.elneto.mibaby.classcircle.dynamic.bean.Comment;
import com.elneto.mibaby.classcircle.dynamic.bean.Dynamic;
import com.elneto.mibaby.common.activity.ShowImage2;
import com.elneto.mibaby.common.share.OneKeyShareCallback;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.ImageUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.views.CircularImage;
import com.elneto.mibaby.views.CollapsibleTextView;
import com.elneto.mibaby.views.ListViewEx;
import com.elneto.mibaby.views.imagesview.MultiImageView;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * getCount, getItem and getItemId read straight from dynamics, so every change to that list must
 * be followed by notifyDataSetChanged, as the task callbacks below do.
 */
public class DynamicListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, start activities, build dialogs and show toasts, and cast through
     * getApplicationContext to MibabyApplication, so it must belong to that application and must
     * be able to host an AlertDialog.
     */
    public Context mContext;

    /**
     * Receives comment taps from two places: a comment row tap passes that comment's ids, and the
     * comment button passes empty strings for both comment fields.
     */
    public OnCommentClickListener mListener;

    /**
     * The caller's list, held by reference: DeleteTask removes from it and LikeTask swaps entries
     * in place, so the owner of the list sees those changes too.
     */
    public List<Dynamic> dynamics;

    /**
     * Each holds the most recently started task of its kind; every confirmed tap replaces the
     * reference with a new task.
     */
    public ShareTask mShareTask;

    public ShieldTask mShieldTask;

    public DeleteTask mDeleteTask;

    /**
     * Only LikeTask passes this object to ApiClient; the other tasks take the application from
     * mContext instead.
     */
    public MibabyApplication app;

    /**
     * LikeTask compares it with "relative" to decide whether queryId goes to the server, so it
     * must be non-null by the time a like is tapped.
     */
    public String userType;

    /**
     * Sent with a like only when userType is "relative"; in every other case an empty string is
     * sent instead.
     */
    public String queryId;

    /**
     * Put into the PersonalDynamicActivity intent for every header tap, whatever the post's type
     * is.
     */
    public String name;
    public OnLikeFinishedLisener likeFinishedLisener;

    /**
     * Values kept in a Dynamic's comment state: 0 means ten or fewer comments and no toggle, 1
     * means the first ten are shown under "更多", 2 means all are shown under "收起".
     */
    public final int STATE_NOT_OVERFLOW = 0;
    public final int STATE_COLLAPSED = 1;
    public final int STATE_EXPANDED = 2;
    /**
     * A comment state of -1 means it has not been worked out yet; the first getView for that post
     * replaces it with 0 or 1. A content state of -1 is drawn as expanded instead.
     */
    public final int STATE_UNKNOW = -1;

    public DynamicListAdapter(Context context, MibabyApplication app, List<Dynamic> dynamics,
                              String userType, String queryId,
                              OnCommentClickListener listener,
                              OnLikeFinishedLisener likeFinishedLisener) {
        this.dynamics = dynamics;
        this.mContext = context;
        this.app=app;
        this.userType = userType;
        this.queryId = queryId;
        this.mListener = listener;
        this.likeFinishedLisener = likeFinishedLisener;
    }

    /**
     * The header click listener reads this field when it fires, so a new name applies to the next
     * tap without rebinding rows.
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getCount() {
        return dynamics.size();
    }

    @Override
    public Object getItem(int position) {
        return dynamics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, not the post id, so it changes whenever an earlier post is
        // removed.
        return position;
    }

    /**
     * LikeTask reads queryId on its background thread when it runs, so a change made here also
     * affects likes that were started earlier but have not run yet.
     */
    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Linear scan that returns the first post whose id equals dynamicId, or -1 when none does. The
     * tasks use it because the list may have changed between the tap and the reply. dynamicId must
     * be non-null, since equals is called on it.
     */
    private int indexOfDynamic(String dynamicId) {
        for (int i = 0; i < dynamics.size(); i++) {
            if (dynamicId.equals(dynamics.get(i).getDynamicId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // A new row builds one Holder with all its views, one comment list and one
        // CommentListAdapter over that list. Recycled rows reuse them, so the comment list is
        // cleared and refilled on each bind.
        if (convertView == null) {
            holder = new Holder();
            // Inflated with no parent, so the root layout parameters in the XML are not applied
            // against the ListView.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_list_item_view, null);
            holder.setCommentList((ListViewEx) convertView.findViewById(R.id.lvComments));
            holder.setMoreBtn((TextView) convertView.findViewById(R.id.tvMore));
            holder.setHeaderLayout((RelativeLayout) convertView.findViewById(R.id.rl_header));
            holder.setUserPhoto((CircularImage) convertView.findViewById(R.id.cover_user_photo));
            holder.setIdentityIcon((ImageView) convertView.findViewById(R.id.ivIdentity));
            holder.setNameText((TextView) convertView.findViewById(R.id.tvName));
            holder.setTimeText((TextView) convertView.findViewById(R.id.tvTime));
            holder.setContent((CollapsibleTextView) convertView.findViewById(R.id.ctvContent));
            holder.setImageAudioLayout((LinearLayout) convertView.findViewById(R.id.llImgAudio));
            holder.setVideoLayout((RelativeLayout) convertView.findViewById(R.id.rlVideo));
            holder.setVideoPlayer((JZVideoPlayerStandard) convertView.findViewById(R.id.videoView));
            holder.setMultiImageView((MultiImageView) convertView.findViewById(R.id.multiImagView));
            holder.setBelongClassText((TextView) convertView.findViewById(R.id.tvBelongClass));
            holder.setLikeCountText((TextView) convertView.findViewById(R.id.tvLikeBtn));
            holder.setCommentBtn((TextView) convertView.findViewById(R.id.tvCommentBtn));
            holder.setShareBtn((TextView) convertView.findViewById(R.id.tvShareBtn));
            holder.setDeleteBtn((TextView) convertView.findViewById(R.id.tvDeleteBtn));
            holder.setShieldBtn((TextView) convertView.findViewById(R.id.tvShieldBtn));
            holder.setEmptyBtn((TextView) convertView.findViewById(R.id.tvEmptyBtn));
            holder.setLikeText((TextView) convertView.findViewById(R.id.tvLike));
            holder.setDivider(convertView.findViewById(R.id.view));
            holder.setShieldText((TextView) convertView.findViewById(R.id.tvShield));

            // The CommentListAdapter is created over this same list object, so clearing and
            // refilling it and then calling notifyDataSetChanged updates the nested list without
            // replacing the adapter.
            holder.setComments(new ArrayList<Comment>());
            holder.setCommentAdapter(new CommentListAdapter(mContext, holder.getComments()));

            // Placeholder only; it is replaced on the next line by the post at this position,
            // before any view reads it.
            holder.setDynamic(new Dynamic());
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Every listener below reads holder.getDynamic() when it fires, so it acts on the post
        // bound last, not necessarily the one bound when the listener was made.
        holder.setDynamic(dynamics.get(position));

        // Text that is null or empty hides the collapsible view; otherwise emoji codes are turned
        // into image spans by SmileUtils first.
        if (holder.getDynamic().getContent() == null) {
            holder.getContent().setVisibility(View.GONE);
        } else if (holder.getDynamic().getContent().equals("")) {
            holder.getContent().setVisibility(View.GONE);
        } else {
            holder.getContent().setVisibility(View.VISIBLE);
            Spannable span = SmileUtils.getSmiledText(mContext, holder.getDynamic().getContent());
            holder.getContent().setFlag(false,holder.getDynamic());
            // A content state of -1 is passed on as STATE_EXPANDED; any other stored state is
            // passed through as it is.
            if(holder.getDynamic().getContentState()==-1){
                holder.getContent().setDesc(mContext,span, TextView.BufferType.SPANNABLE,STATE_EXPANDED);
            } else {
                holder.getContent().setDesc(mContext,span, TextView.BufferType.SPANNABLE,holder.getDynamic().getContentState());
            }
        }

        //初始化评论列表
        holder.getCommentList().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1,
                                    long id) {
                // actionId comes from the shown comments and senderName from the post's full list.
                // Both use the same index, and they agree because the shown list is always the
                // first entries of the full list in the same order.
                mListener.onCommentClick(position, holder.getDynamic().getDynamicId(),holder.getComments().get(position1).getActionId(), holder.getDynamic().getComments().get(position1).getSenderName());
            }
        });

        // Set again on each bind, because the holder's adapter is the one tied to this holder's
        // comment list.
        holder.getCommentList().setAdapter(holder.getCommentAdapter());

        // First bind of a post: for example, 15 comments show the first 10 with "更多" and store
        // STATE_COLLAPSED, while exactly 10 show all ten, hide the toggle and store
        // STATE_NOT_OVERFLOW.
        if(holder.getDynamic().getCommentState()== -1){
            //评论大于10条
            if(holder.getDynamic().getComments().size()>10){
                holder.getMoreBtn().setVisibility(View.VISIBLE);
                holder.getMoreBtn().setText("更多");
                holder.getComments().clear();
                for (int i=0;i< 10;i++){
                    holder.getComments().add(holder.getDynamic().getComments().get(i));
                }
                holder.getCommentAdapter().notifyDataSetChanged();
                holder.getDynamic().setCommentState(STATE_COLLAPSED);
            } else {
                holder.getMoreBtn().setVisibility(View.GONE);
                holder.getComments().clear();
                holder.getComments().addAll(holder.getDynamic().getComments());
                holder.getCommentAdapter().notifyDataSetChanged();
                holder.getDynamic().setCommentState(STATE_NOT_OVERFLOW);
            }
        } else {
            // Later binds rebuild the shown list from the stored state, so a recycled row shows
            // what was last chosen for this post. Any other value leaves the list as it was.
            switch(holder.getDynamic().getCommentState()){
                case STATE_NOT_OVERFLOW:
                    holder.getComments().clear();
                    holder.getComments().addAll(holder.getDynamic().getComments());
                    holder.getCommentAdapter().notifyDataSetChanged();
                    holder.getMoreBtn().setVisibility(View.GONE);
                    break;
                // Copies exactly ten entries; this state is only stored when the post had more
                // than ten comments.
                case STATE_COLLAPSED:
                    holder.getComments().clear();
                    for (int i=0;i< 10;i++){
                        holder.getComments().add(holder.getDynamic().getComments().get(i));
                    }
                    holder.getCommentAdapter().notifyDataSetChanged();
                    holder.getMoreBtn().setVisibility(View.VISIBLE);
                    holder.getMoreBtn().setText("更多");
                    break;
                case STATE_EXPANDED:
                    holder.getComments().clear();
                    holder.getComments().addAll(holder.getDynamic().getComments());
                    holder.getCommentAdapter().notifyDataSetChanged();
                    holder.getMoreBtn().setVisibility(View.VISIBLE);
                    holder.getMoreBtn().setText("收起");
                    break;
                default:
                    break;
            }
        }

        // Toggles only between collapsed and expanded. With 15 comments, one tap shows all 15
        // under "收起" and a second tap goes back to the first 10 under "更多". A post in
        // STATE_NOT_OVERFLOW is not changed.
        holder.getMoreBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Loger.e("点击更多","点击更多");
                switch(holder.getDynamic().getCommentState()){
                    case STATE_COLLAPSED:
                        holder.getComments().clear();
                        holder.getComments().addAll(holder.getDynamic().getComments());
                        holder.getCommentAdapter().notifyDataSetChanged();
                        holder.getMoreBtn().setText("收起");
                        holder.getDynamic().setCommentState(STATE_EXPANDED);
                        break;
                    case STATE_EXPANDED:
                        holder.getComments().clear();
                        for (int i = 0; i< 10; i++){
                            holder.getComments().add(holder.getDynamic().getComments().get(i));
                        }
                        holder.getCommentAdapter().notifyDataSetChanged();
                        holder.getMoreBtn().setText("更多");
                        holder.getDynamic().setCommentState(STATE_COLLAPSED);
                        break;
                    default:
                        break;
                }
            }
        });


        // The placeholder and error images come from Dynamic.getImageOptions, which is chosen from
        // the poster's type and gender.
        ImageLoader.getInstance().displayImage(holder.getDynamic().getPortrait(), holder.getUserPhoto(), Dynamic.getImageOptions(holder.getDynamic().getType(),holder.getDynamic().getGender()));

        // A post whose type is "relative" opens the personal feed with query_type "child". Every
        // other type, including null, opens it with "teacher". The post's own query id selects
        // whose feed is shown.
        holder.getHeaderLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PersonalDynamicActivity.class);
                if("relative".equals(holder.getDynamic().getType())){
                    intent.putExtra("query_type", "child");
                    intent.putExtra("name", name);
                }else {
                    intent.putExtra("query_type", "teacher");
                    intent.putExtra("name", name);
                }
                intent.putExtra("query_id",holder.getDynamic().getQueryId() );
                mContext.startActivity(intent);
            }
        });

        // Only "relative", "teacher" and "master" set an icon. Any other value, and null, leaves
        // whatever image the recycled row last held.
        if(holder.getDynamic().getType()!=null) {
            switch (holder.getDynamic().getType()) {
                case "relative":
                    holder.getIdentityIcon().setImageResource(R.drawable.icon_family);
                    break;
                case "teacher":
                    holder.getIdentityIcon().setImageResource(R.drawable.icon_teacher);
                    break;
                case "master":
                    holder.getIdentityIcon().setImageResource(R.drawable.icon_principal);
                    break;
                default:
                    break;
            }
        }

        holder.getNameText().setText(holder.getDynamic().getName());
        // The update time is passed to StringUtils.friendlyTimeDynamic, and its result is shown as
        // it is.
        holder.getTimeText().setText(StringUtils.friendlyTimeDynamic(holder.getDynamic().getUpdateTime()));
        //判断是否含有视频
        if(holder.getDynamic().getMediaType().equals("video")){

            // Video posts hide the image and audio block and show the player. The media type and
            // the video thumbnail must be non-null here, because equals is called on both.
            holder.getImageAudioLayout().setVisibility(View.GONE);
            holder.getVideoLayout().setVisibility(View.VISIBLE);
            String videoImage = holder.getDynamic().getVideoImage();

            // The player gets the video path in list-screen mode with an empty title. The time
            // labels are hidden, and the thumbnail goes through ImageLoader with the app's default
            // video options.
            holder.getVideoPlayer().setUp(holder.getDynamic().getVideoPath(), JZVideoPlayerStandard.SCREEN_WINDOW_LIST,"");
            holder.getVideoPlayer().currentTimeTextView.setVisibility(View.GONE);
            holder.getVideoPlayer().totalTimeTextView.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(videoImage, holder.getVideoPlayer().thumbImageView, MibabyApplication.defaultVideoOptions);

            // The layout's tag keeps the thumbnail URL it was last sized for. A recycled row
            // already sized for this thumbnail skips the Glide request, and a different one is
            // decoded again to size the player.
            if(!videoImage.equals(holder.getVideoLayout().getTag())){
                Glide.with(mContext)
                        .asBitmap()
                        .load(videoImage)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                //计算视频的宽高比
                                int bitmapWidth = resource.getWidth();
                                int bitmapHeight = resource.getHeight();
                                //根据宽高比计算播放器布局的宽高
                                //视频横屏
                                if (bitmapWidth >= bitmapHeight) {
                                    // Landscape thumbnail: width is fixed at 200 dp and height
                                    // keeps the ratio. If Dp2Px gives 600 px, a 1920×1080
                                    // thumbnail gives height 600*1080/1920 = 337 after integer
                                    // division.
                                    int width = DisplayUtils.Dp2Px(mContext, 200.0F);
                                    int height = width * bitmapHeight / bitmapWidth;
                                    ViewGroup.LayoutParams layoutParams = holder.getVideoLayout().getLayoutParams();
                                    layoutParams.width = width;
                                    layoutParams.height = height;
                                    holder.getVideoLayout().setLayoutParams(layoutParams);
                                }
                                //视频竖屏
                                else {
                                    // Portrait thumbnail: height is fixed at 200 dp and width
                                    // keeps the ratio. At 600 px, a 720×1280 thumbnail gives width
                                    // 600*720/1280 = 337.
                                    int height = DisplayUtils.Dp2Px(mContext, 200.0F);
                                    int width = height * bitmapWidth / bitmapHeight;
                                    ViewGroup.LayoutParams layoutParams = holder.getVideoLayout().getLayoutParams();
                                    layoutParams.width = width;
                                    layoutParams.height = height;
                                    holder.getVideoLayout().setLayoutParams(layoutParams);
                                }
                                // The tag is written only after a successful decode, so a failed
                                // load is tried again on the next bind.
                                holder.getVideoLayout().setTag(videoImage);
                            }
                        });
            }

        } else {

            // A null or empty image list hides the grid. Tapping an image opens ShowImage2 with
            // the whole list and the tapped index, so the viewer can start at that picture.
            if(holder.getDynamic().getImageInfos()!=null
                    &&holder.getDynamic().getImageInfos().size()>0) {
                holder.getMultiImageView().setVisibility(View.VISIBLE);
                holder.getMultiImageView().setList(holder.getDynamic().getImageInfos());
                holder.getMultiImageView().setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int pos) {
                        Intent intent = new Intent(mContext, ShowImage2.class);
                        intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES",holder.getDynamic().getImageInfos());
                        intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", pos);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                holder.getMultiImageView().setVisibility(View.GONE);
            }

            // This branch covers every media type other than "video", so images and audio share
            // the same block.
            holder.getImageAudioLayout().setVisibility(View.VISIBLE);
            holder.getVideoLayout().setVisibility(View.GONE);
        }

        // The like button shows the like count instead of the word "赞".
        if(holder.getDynamic().getLikeInfos().size()>0) {
            holder.getLikeCountText().setText(""+holder.getDynamic().getLikeInfos().size());
            holder.getLikeText().setVisibility(View.VISIBLE);
            Spanned span = null;

            String names = "";
            // With more than 7 likers only the first 7 names are joined, with full-width commas,
            // and a grey "等N人" follows. For example, 9 likers give seven names and then "等9人".
            if (holder.getDynamic().getLikeInfos().size() > 7) {
                for(int i=0;i<7;i++){
                    if(i==0){
                        names = holder.getDynamic().getLikeInfos().get(i).getName();
                    } else {
                        names = names + "，"+holder.getDynamic().getLikeInfos().get(i).getName();
                    }
                }
                // The text begins with ". ". That first '.' is the character that the like icon
                // span below covers.
                String str = "<font color=#4DD0C8>. "+names+"</font>";
                str = str + "<font color=#999999> 等"+ holder.getDynamic().getLikeInfos().size() +"人</font>";
                span = Html.fromHtml(str);
            } else {
                for(int i=0;i<holder.getDynamic().getLikeInfos().size();i++){
                    if(i==0) {
                        names = holder.getDynamic().getLikeInfos().get(i).getName();
                    } else {
                        names = names + "，"+holder.getDynamic().getLikeInfos().get(i).getName();
                    }
                }

                String str = "<font color=#4DD0C8>. "+ names+"</font>";
                // With 7 or fewer likers, every name is shown and no count follows the names.
                span = Html.fromHtml(str+"<font color=#999999>");
            }
            SpannableStringBuilder ssb = new SpannableStringBuilder(span);
            // Bounds must be set before the drawable goes into an ImageSpan, or the span has no
            // size to draw with.
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.dynamic_btn_like2);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
            // Covers only index 0, the leading '.' from the HTML, so the icon appears in front of
            // the names.
            ssb.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.getLikeText().setText(ssb);
        } else {
            holder.getLikeText().setVisibility(View.GONE);
            // With no likes, the like button shows the word "赞" and the list of names is hidden.
            holder.getLikeCountText().setText("赞");
        }

        // The divider is hidden only when the post has neither likes nor comments; either one
        // alone keeps it visible.
        if ((holder.getDynamic().getLikeInfos().size() == 0) && (holder.getDynamic().getComments().size() == 0)) {
            holder.getDivider().setVisibility(View.GONE);
        } else {
            holder.getDivider().setVisibility(View.VISIBLE);
        }

        // A null class name is shown as the text "null" after the prefix, since string
        // concatenation is used.
        holder.getBelongClassText().setText("所属班级："+holder.getDynamic().getClassName());

        //更多按钮
        if(holder.getDynamic().isCouldDelete()){
            // Delete and shield each follow their own flag on the Dynamic. ShieldTask clears the
            // shield flag after a successful call.
            holder.getDeleteBtn().setVisibility(View.VISIBLE);
        } else {
            holder.getDeleteBtn().setVisibility(View.GONE);
        }

        if(holder.getDynamic().isCouldShield()){
            holder.getShieldBtn().setVisibility(View.VISIBLE);
        } else {
            holder.getShieldBtn().setVisibility(View.GONE);
        }

        // The empty button fills the space only when neither delete nor shield is allowed.
        if(!holder.getDynamic().isCouldShield()&&!holder.getDynamic().isCouldDelete()){
            holder.getEmptyBtn().setVisibility(View.VISIBLE);
        } else {
            holder.getEmptyBtn().setVisibility(View.GONE);
        }

        // Shield labels are shown to teachers only. AUTO_SHIELD and HAND_SHIELD get a label; NORMAL
        // and any other status hide it.
        if(!((MibabyApplication)mContext.getApplicationContext()).getUserInfo().isTeacher()){
            holder.getShieldText().setVisibility(View.GONE);
        } else {
            if(holder.getDynamic().getStatus()==Dynamic.NORMAL){
                holder.getShieldText().setVisibility(View.GONE);
            } else if(holder.getDynamic().getStatus()==Dynamic.AUTO_SHIELD){
                holder.getShieldText().setText("已自动屏蔽");
                holder.getShieldText().setVisibility(View.VISIBLE);
            }else if(holder.getDynamic().getStatus()==Dynamic.HAND_SHIELD){
                holder.getShieldText().setText("已手动屏蔽");
                holder.getShieldText().setVisibility(View.VISIBLE);
            } else {
                holder.getShieldText().setVisibility(View.GONE);
            }
        }

        //点赞按钮
        holder.getLikeCountText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Every tap starts a new LikeTask on the thread pool, with no check for fast
               // repeated taps. The server reply then replaces the whole post.
               new LikeTask(holder.getDynamic().getDynamicId(),position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        //分享按钮
        holder.getShareBtn().setOnClickListener(new View.OnClickListener() {

            //上次点击的时间
            public long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                Dynamic dynamic = holder.getDynamic();
                //屏蔽快速点击
                long time = System.currentTimeMillis() - lastClickTime;
                // Taps that come within 1000 ms of the last accepted tap are ignored. This
                // listener is created again on every bind, so rebinding the row resets the timer.
                if (time <= 1000) {
                    return;
                }
                // The time is recorded before the task starts, so a second tap during the request
                // is also ignored for the first second.
                lastClickTime = System.currentTimeMillis();

                // The share task captures the post bound at tap time, so a later rebind of the row
                // does not change what gets shared.
                mShareTask = new ShareTask(dynamic);
                mShareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        //屏蔽
        holder.getShieldBtn().setOnClickListener(new View.OnClickListener() {

            //上次点击的时间
            public long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                //屏蔽快速点击
                long time = System.currentTimeMillis() - lastClickTime;
                // Unlike share, the timer only starts once the dialog is confirmed, so opening the
                // dialog again and cancelling it is never blocked.
                if (time <= 1000) {
                    return;
                }

                // Nothing is sent to the server until the positive button is pressed; the negative
                // button only closes the dialog.
                new AlertDialog.Builder(mContext)
                        .setMessage("屏蔽后仅发布者，老师，园长可见，且屏蔽后不可恢复，确认屏蔽此条动态？")
                        .setPositiveButton("屏蔽", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Dynamic dynamic = holder.getDynamic();
                                lastClickTime = System.currentTimeMillis();

                                // The post id is read when "屏蔽" is pressed. The reply is matched
                                // by this id through indexOfDynamic, not by the stored position.
                                mShieldTask = new ShieldTask(dynamic.getDynamicId(),position);
                                mShieldTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

        //删除
        holder.getDeleteBtn().setOnClickListener(new View.OnClickListener() {

            //上次点击的时间
            public long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                //屏蔽快速点击
                long time = System.currentTimeMillis() - lastClickTime;
                // Same 1000 ms guard as shield, which also starts only when the delete is
                // confirmed.
                if (time <= 1000) {
                    return;
                }

                new AlertDialog.Builder(mContext)
                        .setMessage("删除后不可恢复，确认删除本条动态？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Dynamic dynamic = holder.getDynamic();
                                lastClickTime = System.currentTimeMillis();

                                // The reply removes the post by id, so a list that shifted while
                                // the dialog was open still loses the right entry.
                                mDeleteTask = new DeleteTask(dynamic.getDynamicId(),position);
                                mDeleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

        //评论按钮
        holder.getCommentBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty comment id and sender name tell the listener that this is a new top-level
                // comment and not a reply to a comment.
                mListener.onCommentClick(position, holder.getDynamic().getDynamicId(), "", "");
            }
        });

        return convertView;
    }

    /**
     * Builds and shows a OnekeyShare dialog for one post: the title comes from the class name, the
     * text comes from the post body, and the page URL comes from the server's share reply.
     */
    private void showShare(String url,Dynamic dynamic,Context context) {
        // 实例化分享
        OnekeyShare oks = new OnekeyShare();

        String title = dynamic.getClassName() + "的新动态"+" | 眯宝贝";

        String defaultText = dynamic.getClassName()+" 新的班级动态，点我吧!";

        // Null or empty content falls back to the default line. Otherwise
        // SmileUtils.addShareSmiles converts the emoji codes in the body for sharing.
        String text = dynamic.getContent()==null||"".equals(dynamic.getContent())?defaultText:SmileUtils.addShareSmiles(dynamic.getContent());

        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(text);

        //分享图片
        String picPath = "";
        //视频
        if(dynamic.getMediaType().equals("video")){
            // A video post uses its thumbnail; otherwise the first image's thumbnail URL is used.
            // The non-video branch expects getImageInfos to be non-null.
            picPath = dynamic.getVideoImage();
        } else {
            // With no images, picPath stays empty, so the bundled logo is used further down.
            if (dynamic.getImageInfos().size()>0) {
                picPath = dynamic.getImageInfos().get(0).getThumbUrl();
            }
        }

        // If ImageLoader already holds the picture on disk, that local file path is given to the
        // share as well as the URL below.
        DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
        if(diskCache!=null&&picPath!=null&&!picPath.equals("")){
            File file = DiskCacheUtils.findInCache(picPath, diskCache);
            if(file!=null) {
                oks.setImagePath(file.getAbsolutePath());
            }
        }

        // Any non-empty picture also gets its URL set. Only an empty one falls back to copying the
        // logo to IMAGE_DIR and sharing that file.
        if(picPath!=null&&!picPath.equals("")) {
            oks.setImageUrl(picPath);//网络地址
        } else {
            //本地文件
            ImageUtils.copySDcardLogo(context);
            oks.setImagePath(new File(MibabyApplication.IMAGE_DIR, "logo.png").getAbsolutePath());
        }

        oks.setUrl(url);
        // The share result is handled by OneKeyShareCallback, built with this adapter's context
        // and its application.
        oks.setCallback(new OneKeyShareCallback(mContext,(MibabyApplication)mContext.getApplicationContext()));
        oks.show(context);
    }

    /**
     * Holds one row's views plus its own comment list and adapter, so findViewById runs only when
     * a row is first inflated. It also keeps the Dynamic bound last, which the listeners read when
     * they fire.
     */
    public class Holder {

        private CircularImage userPhoto;
        private TextView nameText;
        private TextView timeText;
        private ImageView identityIcon;
        private CollapsibleTextView content;
        private LinearLayout imageAudioLayout;
        private RelativeLayout videoLayout;
        private JZVideoPlayerStandard videoPlayer;
        private MultiImageView multiImageView;

        private ListViewEx commentList;
        private TextView belongClassText;
        private TextView likeCountText;
        private TextView commentBtn;
        private TextView shareBtn;
        private TextView deleteBtn;
        private TextView shieldBtn;
        private TextView emptyBtn;
        private TextView likeText;

        private TextView moreBtn;

        private RelativeLayout headerLayout;

        private Dynamic dynamic;

        private TextView shieldText;
        private View divider;

        private List<Comment> comments;
        private CommentListAdapter commentAdapter;

        /**
         * Private, so only the enclosing adapter creates holders, one for each newly inflated row.
         */
        private Holder(){

        }

        public View getDivider() {
            return divider;
        }

        /**
         * Each setter stores the value and returns it, so a call can be used as an expression;
         * getView ignores the return values.
         */
        public View setDivider(View divider) {
            this.divider = divider;
            return divider;
        }

        public TextView getShieldText() {
            return shieldText;
        }

        public TextView setShieldText(TextView shieldText) {
            this.shieldText = shieldText;
            return shieldText;
        }

        public List<Comment> getComments() {
            return comments;
        }

        public List<Comment> setComments(List<Comment> comments) {
            this.comments = comments;
            return comments;
        }

        public CommentListAdapter getCommentAdapter() {
            return commentAdapter;
        }

        public CommentListAdapter setCommentAdapter(CommentListAdapter commentAdapter) {
            this.commentAdapter = commentAdapter;
            return commentAdapter;
        }

        public Dynamic getDynamic(){
            return dynamic;
        }

        public Dynamic setDynamic(Dynamic dynamic){
            this.dynamic = dynamic;
            return dynamic;
        }

        public RelativeLayout getHeaderLayout(){
            return headerLayout;
        }

        public RelativeLayout setHeaderLayout(RelativeLayout headerLayout){
            this.headerLayout = headerLayout;
            return headerLayout;
        }

        public CircularImage getUserPhoto(){
            return userPhoto;
        }

        public CircularImage setUserPhoto(CircularImage userPhoto){
            this.userPhoto = userPhoto;
            return userPhoto;
        }

        public ImageView getIdentityIcon(){
            return identityIcon;
        }

        public ImageView setIdentityIcon(ImageView identityIcon){
            this.identityIcon = identityIcon;
            return identityIcon;
        }

        public TextView getNameText(){
            return nameText;
        }

        public TextView setNameText(TextView nameText){
            this.nameText = nameText;
            return nameText;
        }

        public TextView getTimeText(){
            return timeText;
        }

        public TextView setTimeText(TextView timeText){
            this.timeText = timeText;
            return timeText;
        }

        public CollapsibleTextView getContent(){
            return content;
        }

        public CollapsibleTextView setContent(CollapsibleTextView content){
            this.content = content;
            return content;
        }

        public LinearLayout getImageAudioLayout() {
            return imageAudioLayout;
        }

        public LinearLayout setImageAudioLayout(LinearLayout imageAudioLayout) {
            this.imageAudioLayout = imageAudioLayout;
            return imageAudioLayout;
        }

        public ListViewEx getCommentList() {
            return commentList;
        }

        public RelativeLayout getVideoLayout() {
            return videoLayout;
        }

        public RelativeLayout setVideoLayout(RelativeLayout videoLayout) {
            this.videoLayout = videoLayout;
            return videoLayout;
        }

        public ListViewEx setCommentList(ListViewEx commentList) {
            this.commentList = commentList;
            return commentList;
        }

        public JZVideoPlayerStandard getVideoPlayer() {
            return videoPlayer;
        }

        public JZVideoPlayerStandard setVideoPlayer(JZVideoPlayerStandard videoPlayer) {
            this.videoPlayer = videoPlayer;
            return videoPlayer;
        }

        public MultiImageView getMultiImageView() {
            return multiImageView;
        }

        public MultiImageView setMultiImageView(MultiImageView multiImageView) {
            this.multiImageView = multiImageView;
            return multiImageView;
        }

        public TextView getBelongClassText() {
            return belongClassText;
        }

        public TextView setBelongClassText(TextView belongClassText) {
            this.belongClassText = belongClassText;
            return belongClassText;
        }

        public TextView getLikeCountText() {
            return likeCountText;
        }

        public TextView setLikeCountText(TextView likeCountText) {
            this.likeCountText = likeCountText;
            return likeCountText;
        }

        public TextView getCommentBtn() {
            return commentBtn;
        }

        public TextView setCommentBtn(TextView commentBtn) {
            this.commentBtn = commentBtn;
            return commentBtn;
        }

        public TextView getShareBtn() {
            return shareBtn;
        }

        public TextView setShareBtn(TextView shareBtn) {
            this.shareBtn = shareBtn;
            return shareBtn;
        }

        public TextView getDeleteBtn() {
            return deleteBtn;
        }

        public TextView setDeleteBtn(TextView deleteBtn) {
            this.deleteBtn = deleteBtn;
            return deleteBtn;
        }

        public TextView getShieldBtn() {
            return shieldBtn;
        }

        public TextView setShieldBtn(TextView shieldBtn) {
            this.shieldBtn = shieldBtn;
            return shieldBtn;
        }

        public TextView getEmptyBtn() {
            return emptyBtn;
        }

        public TextView setEmptyBtn(TextView emptyBtn) {
            this.emptyBtn = emptyBtn;
            return emptyBtn;
        }

        public TextView getMoreBtn() {
            return moreBtn;
        }

        public TextView getLikeText() {
            return likeText;
        }

        public TextView setLikeText(TextView likeText) {
            this.likeText = likeText;
            return likeText;
        }

        public TextView setMoreBtn(TextView moreBtn) {
            this.moreBtn = moreBtn;
            return moreBtn;
        }
    }

    /**
     * Deletes one dynamic on the server. position is the index at click time, and success removes
     * the dynamic with this id from the shared list.
     */
    public class DeleteTask extends AsyncTask<Integer, Object, com.elneto.mibaby.api.Result> {

        /**
         * The id is what onPostExecute uses to find the post again; the list position at tap time
         * is kept as well.
         */
        String dynamicId;
        int position;

        public DeleteTask(String dynamicId, int position) {
            this.dynamicId = dynamicId;
            this.position = position;
        }

        /**
         * Runs on a pool thread. A failure of any kind is published as progress and gives a null
         * result, and a null result makes onPostExecute do nothing, with no toast.
         */
        @Override
        protected com.elneto.mibaby.api.Result doInBackground(Integer... params) {
            try {
                return ApiClient.deleteDynamic(
                        getAppContext(),
                        this.dynamicId);

            } catch (Exception e) {
                publishProgress(e);
                return null;
            }
        }

        private MibabyApplication getAppContext() {
            return (MibabyApplication) mContext.getApplicationContext();
        }

        @Override
        protected void onPostExecute(com.elneto.mibaby.api.Result result) {
            if(result!=null) {
                try {
                    //删除成功
                    int index = indexOfDynamic(dynamicId);
                    // Only code "39100" with the id still in the list removes the post. Other
                    // codes show the server's message and leave the list as it is.
                    if(result.getCode().equals("39100") && index >= 0) {
                        dynamics.remove(index);
                        notifyDataSetChanged();
                    }
                    // The server's message is shown for every non-null reply, whether or not the
                    // post was removed.
                    Toast.makeText(mContext,result.getMessage(),Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (values == null || values.length <= 0) return;
            boolean exception = values[0] instanceof Exception;
        }
    }

    /**
     * Shields one post on the server. A successful reply marks the post hand-shielded in the
     * shared list and hides its shield button, and failures work the same way as in DeleteTask.
     */
    public class ShieldTask extends AsyncTask<Integer, Object, com.elneto.mibaby.api.Result> {

        String dynamicId;
        int position;

        public ShieldTask(String dynamicId, int position) {
            this.dynamicId = dynamicId;
            this.position = position;
        }

        @Override
        protected com.elneto.mibaby.api.Result doInBackground(Integer... params) {
            try {
                return ApiClient.shieldDynamic(
                        getAppContext(),
                        this.dynamicId);

            } catch (Exception e) {
                publishProgress(e);
                return null;
            }
        }

        private MibabyApplication getAppContext() {
            return (MibabyApplication) mContext.getApplicationContext();
        }

        @Override
        protected void onPostExecute(com.elneto.mibaby.api.Result result) {
            if(result!=null) {
                try {
                    //屏蔽成功
                    int index = indexOfDynamic(dynamicId);
                    // Code "39150" counts as success. The post is updated in place rather than
                    // removed, so the teacher-only label shows "已手动屏蔽" on the next bind.
                    if(result.getCode().equals("39150") && index >= 0) {
                        dynamics.get(index).setStatus(Dynamic.HAND_SHIELD);
                        // With the shield flag cleared, the next bind hides the shield button, and
                        // shows the empty button if delete is not allowed either.
                        dynamics.get(index).setCouldShield(false);
                        notifyDataSetChanged();
                    }
                    Toast.makeText(mContext,result.getMessage(),Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (values == null || values.length <= 0) return;
            boolean exception = values[0] instanceof Exception;
        }
    }

    /**
     * Toggles or records a like on the server and replaces the post with the server's updated
     * copy. Unlike the other tasks, it shows a network error toast when the call fails.
     */
    public class LikeTask extends AsyncTask<String, Object, com.elneto.mibaby.api.Result> {

        String dynamicId;
        int position;

        public LikeTask(String dynamicId, int position) {
            this.dynamicId = dynamicId;
            this.position = position;
        }

        @Override
        protected com.elneto.mibaby.api.Result doInBackground(String... params) {
            try {
                // A "relative" user sends queryId with the like; every other user type sends an
                // empty string.
                return userType.equals("relative")?ApiClient.dynamicLike(
                        app,
                        dynamicId,
                        queryId):ApiClient.dynamicLike(
                        app,
                        dynamicId,
                        "");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(com.elneto.mibaby.api.Result result) {
            if (result != null) {
                // The server's copy replaces the row with the same dynamic id. Any comment or content
                // state chosen locally is lost and becomes whatever Dynamic.parse sets. A null
                // result, from an exception, shows the network error toast.
                if (result.getCode().equals("39200")) {
                    // The reply entity must be a JSONObject, because the cast fails for anything
                    // else. Dynamic.parse builds the new post from it before the list is searched.
                    Dynamic dynamic  = Dynamic.parse((JSONObject)result.entity);
                    int index = indexOfDynamic(dynamicId);
                    if (index >= 0) {
                        dynamics.remove(index);
                        dynamics.add(index,dynamic);
                        notifyDataSetChanged();
                    }
                }
                Toast.makeText(mContext,result.getMessage(),Toast.LENGTH_SHORT).show();
            } else {
                // A null result only comes from the exception caught in doInBackground.
                Toast.makeText(mContext,R.string.net_error,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the server how a post should be shared, then either opens the share dialog directly or
     * opens a template editor screen with the share URL.
     */
    public class ShareTask extends AsyncTask<Integer,Object, com.elneto.mibaby.api.Result> {

        Dynamic dynamic;

        public ShareTask(Dynamic dynamic){
            super();
            this.dynamic = dynamic;
        }

        @Override
        protected com.elneto.mibaby.api.Result doInBackground(Integer... integers) {
            try {
                return ApiClient.shareDynamic(
                        getAppContext(),
                        dynamic.getDynamicId());
            } catch (Exception e) {
                publishProgress(e);
                return null;
            }
        }

        private MibabyApplication getAppContext(){
            return (MibabyApplication)mContext.getApplicationContext();
        }

        @Override
        protected void onPostExecute(com.elneto.mibaby.api.Result result) {
            try {
                // Code "39350" counts as success. Any other code or a null result does nothing and
                // shows no message, and exceptions from JSON parsing or casting are only printed.
                if(result!=null&&result.getCode().equals("39350")) {
                    // The defaults apply when the reply omits a key: a missing "type" is treated
                    // as 1 (share directly), and a missing "url" becomes an empty string.
                    int type = 1;
                    String url = "";

                    JSONObject jsonBody = ((JSONObject)result.entity);
                    if(jsonBody.has("type")){
                        type = jsonBody.getInt("type");
                    }

                    if(jsonBody.has("url")){
                        url = jsonBody.getString("url");
                    }
                    //类型1直接分享，类型2展示模板
                    if(type==1){
                        // The share dialog is shown with the post captured at tap time and the URL
                        // from the server.
                        showShare(url,dynamic,mContext);
                    }else if(type==2){
                        // Type 2 passes the post itself as an intent extra, so Dynamic must be
                        // Serializable or Parcelable. Types other than 1 and 2 do nothing.
                        Intent intent = new Intent(mContext, DynamicEditTemplateActivity.class);
                        intent.putExtra("url",url);
                        intent.putExtra("dynamic",dynamic);
                        mContext.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (values == null || values.length <= 0) return;
            boolean exception = values[0] instanceof Exception;
        }
    }

    /**
     * dynamicPositon is the row index at bind time; commentId and senderName are both empty when
     * the comment button is tapped.
     */
    public interface OnCommentClickListener {
        void onCommentClick(int dynamicPositon, String dynamicId,String commentId,String senderName);
    }

    /**
     * Callback type for the listener passed to the constructor and stored in likeFinishedLisener.
     */
    public interface OnLikeFinishedLisener {
        void onLikeFinished();
    }
}
