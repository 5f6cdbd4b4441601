/*
 * Shows class album posts in a ListView. Each row carries a sender, a publish time, an optional
 * title and note, and either a video player sized from its cover image or a grid of up to three
 * thumbnails with a total image count. The thumbnail grid has its own inner adapter, created once
 * per inflated row with that row's album. When the row is recycled, the new album reaches it
 * through setDetail. Tapping the row container or a grid thumbnail starts AlbumDetail for a result
 * with the album id and row position, which requires the context to be a ClassAlbumActivity.
 */
package com.elneto.mibaby.classcircle.album.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.album.activity.AlbumDetail;
import com.elneto.mibaby.classcircle.album.activity.ClassAlbumActivity;
import com.elneto.mibaby.classcircle.album.bean.ClassAlbum;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.views.GridViewEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 班级相册列表适配器
 */
public class ClassAlbumListViewAdapter extends BaseAdapter
{

    public Context           mContext;
    /**
     * The LinkedList default is replaced in the constructor by the caller's list, which is then
     * used by reference.
     */
    public List<ClassAlbum> mAlbums = new LinkedList<ClassAlbum>();
    public ImageLoader       imgLoader        = ImageLoader.getInstance();
    /**
     * Points only at the count view of the most recently inflated row. Each row's own count view
     * is kept in its Holder.
     */
    public TextView          imgsCount;
    /**
     * Set from the album being bound at the start of each getView, then written into that row's
     * count text.
     */
    public int               imgsCounter      = 0;

    public ClassAlbumListViewAdapter(Context con, List<ClassAlbum> albums)
    {
        mContext = con;
        mAlbums = albums;
    }

    @Override
    public int getCount() {
        return mAlbums.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<ClassAlbum> getNotices()
    {
        return mAlbums;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // True only when a new row is inflated. In that case the grid adapter below already holds
        // this album, and the refresh at the end is skipped.
        boolean isfirst = false;
        final ClassAlbum detail = mAlbums.get(position);
        imgsCounter = detail.getImgs().size();
        if (convertView == null) {
            isfirst = true;
            holder = new Holder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_album, null);
            holder.line = convertView.findViewById(R.id.line);
            holder.tvSender = (TextView) convertView.findViewById(R.id.sender);
            holder.tvPublishTime = (TextView) convertView.findViewById(R.id.publish_time);

            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvNote = (TextView) convertView.findViewById(R.id.note);
            imgsCount = (TextView) convertView.findViewById(R.id.imgsCounter);
            holder.tvImgsCount = imgsCount;

            holder.gvImages = (GridViewEx) convertView.findViewById(R.id.gvImages);

            holder.container = (RelativeLayout)convertView.findViewById(R.id.grow_container);

            // Built with the album of the row's first binding. Later bindings of this recycled row
            // pass it the new album through setDetail.
            final ImagesGridAdapter adapter = new ImagesGridAdapter(mContext, detail);

            holder.videoPlayer = (JZVideoPlayerStandard) convertView.findViewById(R.id.albumVideoView);
            holder.rlVideo = (RelativeLayout) convertView.findViewById(R.id.rlVideo);

            holder.gvImages.setAdapter(adapter);
            ((GridViewEx) holder.gvImages).setOnTouchInvalidPositionListener(new GridViewEx.OnTouchInvalidPositionListener()
            {
                @Override
                public boolean onTouchInvalidPosition(int motionEvent) {
                    return false;
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // A getIsVideo value of 1 selects the video layout and hides the count and grid. Any other
        // value shows the image grid.
        if (detail.getIsVideo() == 1) {
            holder.tvImgsCount.setVisibility(View.GONE);
            holder.gvImages.setVisibility(View.GONE);
            holder.rlVideo.setVisibility(View.VISIBLE);
            holder.videoPlayer.setVisibility(View.VISIBLE);
            holder.videoPlayer.setUp(detail.getVideoPath()
                    , 1, "");
            holder.videoPlayer.currentTimeTextView.setVisibility(View.GONE);
            holder.videoPlayer.totalTimeTextView.setVisibility(View.GONE);

            // A null cover becomes "", so the tag comparison and the image loads below always
            // receive a non-null string.
            String videoImg = detail.getVideoImg() != null ? detail.getVideoImg() : "";
            // rlVideo's tag holds the cover URL the area was last sized for, so the layout is
            // recomputed only when the cover changes. The tag is set only once the bitmap arrives.
            if (!videoImg.equals(holder.rlVideo.getTag())) {
                final Holder holderRef = holder;
                final String urlRef = videoImg;
                Glide.with(mContext)
                        .asBitmap()
                        .load(videoImg)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                int widthImg = bitmap.getWidth();
                                int heightImg = bitmap.getHeight();
                                // 按图片方向把视频区域的长边定为 200dp
                                if (widthImg >= heightImg) {
                                    ViewGroup.LayoutParams para = holderRef.rlVideo.getLayoutParams();
                                    para.width = DisplayUtils.Dp2Px(mContext, 200);
                                    // Landscape or square: the width is 200dp and the height keeps
                                    // the bitmap's ratio using integer division. For a 1280x720
                                    // bitmap with 200dp at 600px, the height is 600*720/1280 =
                                    // 337px.
                                    para.height = para.width * heightImg / widthImg;
                                    holderRef.rlVideo.setLayoutParams(para);
                                } else {
                                    ViewGroup.LayoutParams para = holderRef.rlVideo.getLayoutParams();
                                    para.height = DisplayUtils.Dp2Px(mContext, 200);
                                    // Portrait: the height is 200dp and the width follows. For a
                                    // 720x1280 bitmap with a 600px height, the width is 337px.
                                    para.width = para.height * widthImg / heightImg;
                                    holderRef.rlVideo.setLayoutParams(para);
                                }
                                holderRef.rlVideo.setTag(urlRef);
                            }
                        });
            }
            // The cover is also loaded into the player's thumbnail on every bind, separately from
            // the sizing above.
            ImageLoader.getInstance().displayImage(videoImg, holder.videoPlayer.thumbImageView, MibabyApplication.defaultVideoOptions);
        } else {
            holder.rlVideo.setVisibility(View.GONE);
            holder.videoPlayer.setVisibility(View.GONE);
            holder.tvImgsCount.setVisibility(View.VISIBLE);
            holder.gvImages.setVisibility(View.VISIBLE);
        }

        // Set on every bind so the captured album and position match the current row. It replaces
        // the listener left from the view's earlier use.
        holder.gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                ClassAlbumActivity activity = (ClassAlbumActivity)mContext;

                Intent intent = new Intent();
                intent.setClass(activity, AlbumDetail.class);
                intent.putExtra("albumId",detail.getId());
                intent.putExtra("position",position);
                // Request code 2016 is the same one the container click uses, so the activity
                // handles both returns alike.
                activity.startActivityForResult(intent, 2016);
            }
        });

        // Shows the full image count, so five images read "共5张" even though the grid shows at most
        // three.
        holder.tvImgsCount.setText("共" + imgsCounter + "张");
        holder.position = position;
        holder.tvSender.setText(detail.getTeacherName());
        ((MibabyApplication) mContext.getApplicationContext()).getUserInfo().getUserId();

        holder.tvPublishTime.setText(StringUtils.classNoticeTime(detail.getTime()));

        holder.album = detail;

        if (TextUtils.isEmpty(detail.getTitle())) {
            holder.tvTitle.setVisibility(View.GONE);
        } else {
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(detail.getTitle());
        }

        if (TextUtils.isEmpty(detail.getNote())) {
            holder.tvNote.setVisibility(View.GONE);
        } else {
            holder.tvNote.setVisibility(View.VISIBLE);
            Spannable span = SmileUtils.getSmiledText(mContext, detail.getNote());
            // 设置内容
            holder.tvNote.setText(span, TextView.BufferType.SPANNABLE);
        }

        // The divider shows only when both the title and the note are present. Otherwise it is set
        // INVISIBLE, which keeps its space.
        if (!TextUtils.isEmpty(detail.getTitle()) && !TextUtils.isEmpty(detail.getNote())) {
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.line.setVisibility(View.INVISIBLE);
        }

        // The container carries this holder, so the click handler reads the album from the tag at
        // click time.
        holder.container.setTag(holder);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Holder tag = (Holder)v.getTag();

                ClassAlbumActivity activity = (ClassAlbumActivity)mContext;

                Intent intent = new Intent();
                intent.setClass(activity, AlbumDetail.class);
                intent.putExtra("albumId",tag.album.getId());
                intent.putExtra("position",position);
                activity.startActivityForResult(intent, 2016);
            }
        });

        // A single image sits alone in one column. Two or more images use three columns.
        if (detail.getImgs().size() == 1) {
            holder.gvImages.setNumColumns(1);
        } else {
            holder.gvImages.setNumColumns(3);
        }

        if (!isfirst) {
            // A recycled row's grid adapter still holds the album it was last bound to, so it is
            // given this row's album and redrawn.
            ImagesGridAdapter imagesadapter = (ImagesGridAdapter)holder.gvImages.getAdapter();
            imagesadapter.setDetail(detail);
            imagesadapter.notifyDataSetChanged();
        }
        return convertView;
    }

    public static class Holder {
        public TextView tvSender;
        public TextView tvNote;
        public TextView tvTitle;
        public TextView tvPublishTime;
        public TextView tvImgsCount;
        public GridView gvImages;
        public ClassAlbum album;
        public RelativeLayout container;
        public int position;
        public JZVideoPlayerStandard videoPlayer;
        public View line;
        public RelativeLayout rlVideo;
    }

    /**
     * Supplies the thumbnail grid of one album post and holds at most the first three images in
     * mImages. The constructor, setDetail and setImages each rebuild that list by the same rule.
     */
    public class ImagesGridAdapter extends BaseAdapter
    {
        public Context mContext;
        public ClassAlbum mDetail;
        public ArrayList<ImageInfo> mImages = new ArrayList<>();

        public ImagesGridAdapter(Context context, ClassAlbum detail) {
            mContext = context;
            // Caps the list at three: 5 images give 3, 2 give 2 and 1 gives 1.
            int imgLen = detail.getImgs().size() > 3 ? 3 : detail.getImgs().size();
            imgLen = detail.getImgs().size() == 1 ? 1 : imgLen;
            if(!this.mImages.isEmpty()){
                // Empties the list before refilling it. In the constructor the list is new, so
                // this branch finds it already empty.
                mImages.removeAll(mImages);
            }
            for (int i = 0; i < imgLen; i++) {
                mImages.add(detail.getImgs().get(i));
            }
            mDetail = detail;
        }

        public ClassAlbum getDetail() {
            return mDetail;
        }
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, unlike the outer adapter, which uses the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_grow_grid_item_img,
                                                                    null);
                holder = new Holder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            String url = mImages.get(position).getThumbUrl();
            // The holder remembers the thumbnail URL it shows, so rebinding the same image skips
            // the reload.
            if (null == holder.url || !holder.url.equals(url)) {
                imgLoader.displayImage(url, holder.icon, MibabyApplication.defaultOptions);
                holder.url = url;
            }

            return convertView;
        }

        public class Holder
        {
            public ImageView icon;
            public String url;
        }

        /**
         * Changes mDetail and the image list together. The grid redraws once notifyDataSetChanged
         * is called, as the outer getView does right after.
         */
        public void setDetail(ClassAlbum pDetail) {
            mDetail=  pDetail;
            int imgLen = pDetail.getImgs().size() > 3 ? 3 : pDetail.getImgs().size();
            imgLen = pDetail.getImgs().size() == 1 ? 1 : imgLen;
            if(!this.mImages.isEmpty()){
                mImages.removeAll(mImages);
            }
            for (int i = 0; i < imgLen; i++) {
                mImages.add(pDetail.getImgs().get(i));
            }
        }

        /**
         * Applies the same three-image cap to a bare list and leaves mDetail as it is. The grid
         * shows the change once notifyDataSetChanged is called.
         */
        public void setImages(ArrayList<ImageInfo> imgs) {
            int imgLen = imgs.size() > 3 ? 3 : imgs.size();
            imgLen = imgs.size() == 1 ? 1 : imgLen;
            if(!this.mImages.isEmpty()){
                mImages.removeAll(mImages);
            }
            for (int i = 0; i < imgLen; i++) {
                mImages.add(imgs.get(i));
            }
        }
    }
}
