/*
 * Holds one class-album post: text, images, audio, a video, teacher details, flower counts and
 * comments. The post is built from server JSON and carried between Android components in a Parcel.
 * parse(JSONObject) fills a fresh instance from optional keys, and parse(JSONArray) applies it to
 * each array element. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, and CREATOR joins them for the platform. The nested AlbumComment uses the same
 * JSON-and-Parcel pattern for reply entries.
 */
package com.elneto.mibaby.classcircle.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.common.bean.AudioInfo;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.VideoInfo;
import com.elneto.mibaby.growth.bean.GrowDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级相册
 */
public class ClassAlbum implements Parcelable {
    public String mId;
    public String mUserid;
    public String mBabyid;
    public String mTitle; // 标题
    public int teacherGender; // 老师的性别
    /**
     * May be null: parse sets it only when "time" is present, and the Parcel code stores null as
     * -1.
     */
    public Date mTime;// 发送时间

    public String mNote; // 日志内容
    /**
     * Starts as an empty list, so parse can append images without a null check, and existImage
     * works on an album that has no images.
     */
    public ArrayList<ImageInfo> mImgs = new ArrayList<ImageInfo>(); // 图片地址列表
    public ArrayList<AudioInfo> mAudios = new ArrayList<AudioInfo>(); // 语音文件列表
    /**
     * Unlike the other lists, this one is not initialised, so it stays null until setVideos or
     * Parcel reading assigns it.
     */
    public List<String> mVideos; // 视频文件列表
    public String mSenderName; // 发送者name, 老师或家长名字
    public List<ChildInfo> mChildren = new ArrayList<ChildInfo>();

    public String mClassId; // 班级id
    public String total; // 评论数
    /**
     * parse fills this from "read", but a "replyNum" key overwrites it with that integer as a
     * string.
     */
    public String read; // 已读
    public String teacherName; // 老师名字
    public int flowerNums; // 点赞数
    public int send; // 是否已赞
    public int showFlower; // 是否显示鲜花
    public String tPortrait; // 老师头像
    public int albumNum;
    public int isVideo; // 是否视频
    public String videoPath;
    public String videoImg;
    public String videoId;
    public String qupaiVideoPath;
    public String qupaiVideoImage;
    public String className;
    public VideoInfo videoInfo;

    public List<String> keywords = new ArrayList<String>();
    public ArrayList<GrowDetail.GrowComment> comments = new ArrayList<GrowDetail.GrowComment>();
    /**
     * Filled from "teacher_portrait" as an ImageInfo holding only a URL; tPortrait holds the
     * separate "portrait" key as a plain string.
     */
    public ImageInfo mPortrait;

    public ImageInfo getPortrait() {
        return mPortrait;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void settPortrait(String tPortrait) {
        this.tPortrait = tPortrait;
    }

    public String gettPortrait() {
        return tPortrait;
    }

    public String getSenderName() {
        return mSenderName;
    }

    public int getShowFlower() {
        return showFlower;
    }

    public void setShowFlower(int showFlower) {
        this.showFlower = showFlower;
    }

    public int getFlowerNums() {
        return flowerNums;
    }

    public void setFlowerNums(int flowerNums) {
        this.flowerNums = flowerNums;
    }

    /**
     * Sets only the id, time and note. The lists keep their empty defaults, and mVideos stays
     * null.
     */
    public ClassAlbum(String albumId, Date date, String content) {
        this.mId = albumId;
        this.mTime = date;
        this.mNote = content;
    }

    /**
     * Parses each element in order with parse(JSONObject). If any element throws, the exception
     * escapes and no partial list is returned. An empty array gives an empty list.
     */
    public static ArrayList<ClassAlbum> parse(JSONArray jsonArray)
            throws Exception {
        ArrayList<ClassAlbum> classAlbums = new ArrayList<ClassAlbum>();
        for (int i = 0; i < jsonArray.length(); i++) {
            classAlbums.add(ClassAlbum.parse(jsonArray.getJSONObject(i)));
        }
        return classAlbums;
    }

    /**
     * Returns true at the first image whose mLocalPath equals the argument ignoring case, so
     * "/a/B.jpg" matches "/a/b.JPG". Returns false when no image matches, and also when the list
     * is empty.
     */
    public boolean existImage(String mLocalPath) {
        boolean b = false;
        for (int i = 0; i < mImgs.size(); i++) {
            if (mImgs.get(i).mLocalPath.equalsIgnoreCase(mLocalPath)) {
                return true;
            }
        }
        return b;
    }

    public int getAlbumNum() {
        return albumNum;
    }

    public ArrayList<AudioInfo> getAudios() {
        return mAudios;
    }

    public List<ChildInfo> getChildren() {
        return mChildren;
    }

    public String getClassId() {
        return mClassId;
    }

    public ArrayList<GrowDetail.GrowComment> getComments() {
        return comments;
    }

    public String getId() {
        return mId;
    }

    /**
     * Returns the album's own list rather than a copy, so callers that add or remove images change
     * this album.
     */
    public ArrayList<ImageInfo> getImgs() {
        return mImgs;
    }

    public int getIsVideo() {
        return isVideo;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public String getNote() {
        return mNote;
    }

    public String getQupaiVideoImage() {
        return qupaiVideoImage;
    }

    public String getQupaiVideoPath() {
        return qupaiVideoPath;
    }

    public String getRead() {
        return read;
    }

    public int getSend() {
        return send;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public int getTeacherGender() {
        return teacherGender;
    }

    public Date getTime() {
        return mTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTotal() {
        return total;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public List<String> getVideos() {
        return mVideos;
    }

    public void setAlbumNum(int albumNum) {
        this.albumNum = albumNum;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setIsVideo(int isVideo) {
        this.isVideo = isVideo;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public void setNote(String note) {
        this.mNote = note;
    }

    public void setQupaiVideoImage(String qupaiVideoImage) {
        this.qupaiVideoImage = qupaiVideoImage;
    }

    public void setQupaiVideoPath(String qupaiVideoPath) {
        this.qupaiVideoPath = qupaiVideoPath;
    }

    /**
     * Replaces the audio list, which getAudios and the Parcel code use.
     */
    public void setRadios(ArrayList<AudioInfo> radios) {
        this.mAudios = radios;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public void setSend(int send) {
        this.send = send;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setTeacherGender(int teacherGender) {
        this.teacherGender = teacherGender;
    }

    public void setTime(Date date) {
        this.mTime = date;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideos(List<String> videos) {
        this.mVideos = videos;
    }

    /**
     * Replaces the image list that existImage searches and the Parcel code writes.
     */
    public void setmImgs(ArrayList<ImageInfo> mImgs) {
        this.mImgs = mImgs;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public void setSender(String mSender) {
        this.mSender = mSender;
    }

    public String getSender() {
        return mSender;
    }

    public String target;
    public String mSender;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String location;

    /**
     * Returns 0 because the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract with ClassAlbum(Parcel). Adding, removing or reordering
     * a field in only one of the two shifts every later read, and the object comes back with wrong
     * values.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mId);
        parcel.writeString(mUserid);
        parcel.writeString(mBabyid);
        parcel.writeString(mTitle);
        parcel.writeInt(teacherGender);
        // A null time is written as -1 and the reader turns -1 back into null, so a Date of
        // exactly -1 ms would also come back as null.
        parcel.writeLong(mTime != null ? mTime.getTime() : -1);
        parcel.writeString(mNote);
        parcel.writeTypedList(mImgs);
        parcel.writeTypedList(mAudios);
        // A null mVideos is written as a null list, and createStringArrayList on the reading side
        // returns null again.
        parcel.writeStringList(mVideos);
        parcel.writeString(mSenderName);
        parcel.writeTypedList(mChildren);
        parcel.writeString(mClassId);
        parcel.writeString(total);
        parcel.writeString(read);
        parcel.writeString(teacherName);
        parcel.writeInt(flowerNums);
        parcel.writeInt(send);
        parcel.writeInt(showFlower);
        parcel.writeString(tPortrait);
        parcel.writeInt(albumNum);
        parcel.writeInt(isVideo);
        parcel.writeString(videoPath);
        parcel.writeString(videoImg);
        // Written between videoImg and videoId; the reader must read videoInfo at the same point.
        // A null value is written as null and reads back as null.
        parcel.writeParcelable(videoInfo, i);
        parcel.writeString(videoId);
        parcel.writeString(qupaiVideoPath);
        parcel.writeString(qupaiVideoImage);
        parcel.writeString(className);
        parcel.writeStringList(keywords);
        parcel.writeParcelable(mPortrait, i);
        parcel.writeString(mSender);
        parcel.writeString(target);
        parcel.writeString(location);
        // Comments go last and are read last with the GrowComment creator.
        parcel.writeTypedList(comments);
    }

    /**
     * The platform calls this to rebuild albums from a Parcel, for example from Intent extras, and
     * to make typed arrays.
     */
    public static final Parcelable.Creator<ClassAlbum> CREATOR = new Parcelable.Creator<ClassAlbum>() {
        public ClassAlbum createFromParcel(Parcel in) {
            return new ClassAlbum(in);
        }

        public ClassAlbum[] newArray(int size) {
            return new ClassAlbum[size];
        }
    };

    /**
     * Used by parse, which fills fields one key at a time and leaves missing keys at their
     * defaults.
     */
    public ClassAlbum() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    public ClassAlbum(Parcel parcel) {
        mId = parcel.readString();
        mUserid = parcel.readString();
        mBabyid = parcel.readString();
        mTitle = parcel.readString();
        teacherGender = parcel.readInt();
        long tmpT = parcel.readLong();
        mTime = tmpT == -1 ? null : new Date(tmpT);
        mNote = parcel.readString();
        mImgs = parcel.createTypedArrayList(ImageInfo.CREATOR);
        mAudios = parcel.createTypedArrayList(AudioInfo.CREATOR);
        mVideos = parcel.createStringArrayList();
        mSenderName = parcel.readString();
        mChildren = parcel.createTypedArrayList(ChildInfo.CREATOR);
        mClassId = parcel.readString();
        total = parcel.readString();
        read = parcel.readString();
        teacherName = parcel.readString();
        flowerNums = parcel.readInt();
        send = parcel.readInt();
        showFlower = parcel.readInt();
        tPortrait = parcel.readString();
        albumNum = parcel.readInt();
        isVideo = parcel.readInt();
        videoPath = parcel.readString();
        videoImg = parcel.readString();
        // Uses VideoInfo's class loader so the stored Parcelable class can be found when the
        // Parcel is read in another component.
        videoInfo = parcel.readParcelable(VideoInfo.class.getClassLoader());
        videoId = parcel.readString();
        qupaiVideoPath = parcel.readString();
        qupaiVideoImage = parcel.readString();
        className = parcel.readString();
        keywords = parcel.createStringArrayList();
        mPortrait = parcel.readParcelable(ImageInfo.class.getClassLoader());
        mSender = parcel.readString();
        target = parcel.readString();
        location = parcel.readString();
        comments = parcel.createTypedArrayList(GrowDetail.GrowComment.CREATOR);
    }

    /**
     * Each field is set only when its key is present, so a missing key leaves the Java default
     * (null, 0 or the empty list). Where two keys feed one field, the key checked later wins. Most
     * lookups are not guarded, so a wrongly typed value throws and the exception leaves the
     * method.
     */
    public static ClassAlbum parse(JSONObject jsonObject) throws Exception {
        ClassAlbum classAlbum = new ClassAlbum();
        // Adds each element's toString() to the existing keywords list, so numbers in the array
        // become their text form.
        if (jsonObject.has("keyword")) {
            JSONArray keywords = jsonObject.getJSONArray("keyword");
            for (int i = 0; i < keywords.length(); i++) {
                classAlbum.keywords.add(keywords.get(i).toString());
            }
        }
        if (jsonObject.has("show_flower")) {
            classAlbum.showFlower = jsonObject.getInt("show_flower");
        }
        if (jsonObject.has("flower")) {
            classAlbum.flowerNums = jsonObject.getInt("flower");
        }
        if (jsonObject.has("send")) {
            classAlbum.send = jsonObject.getInt("send");
        }
        // The server sends seconds, and appending "000" turns them into milliseconds: "1500000000"
        // becomes 1500000000000. A non-numeric value makes Long.parseLong throw. Formatting and
        // then parsing with the pattern keeps whole seconds in the default time zone.
        if (jsonObject.has("time")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long millis = Long.parseLong(jsonObject.getString("time") + "000");
            String formatted = format.format(millis);
            classAlbum.mTime = format.parse(formatted);
        }
        if (jsonObject.has("content")) {
            classAlbum.mNote = jsonObject.getString("content");
        }
        if (jsonObject.has("title")) {
            classAlbum.mTitle = jsonObject.getString("title");
        }
        if (jsonObject.has("class_id")) {
            classAlbum.mClassId = jsonObject.getString("class_id");
        }
        if (jsonObject.has("album_id")) {
            classAlbum.mId = jsonObject.getString("album_id");
        }
        if (jsonObject.has("teacher_id")) {
            classAlbum.mSender = jsonObject.getString("teacher_id");
        }
        // Any failure reading "name" sets the sender name to an empty string instead of aborting
        // the parse.
        try {
            if (jsonObject.has("name")) {
                classAlbum.mSenderName = jsonObject.getString("name");
            }
        } catch (Exception e) {
            classAlbum.mSenderName = "";
        }
        if (jsonObject.has("teacher_portrait")) {
            ImageInfo info = new ImageInfo();
            info.setUrl(jsonObject.getString("teacher_portrait"));
            classAlbum.mPortrait = info;
        }
        if (jsonObject.has("portrait")) {
            classAlbum.tPortrait = jsonObject.getString("portrait");
        }
        // "teacher_gender" is read first and then "gender" overwrites it. If "gender" is present
        // but is not an int, the field is reset to 0 even when "teacher_gender" had set it.
        if (jsonObject.has("teacher_gender")) {
            classAlbum.teacherGender = jsonObject.getInt("teacher_gender");
        }
        try {
            if (jsonObject.has("gender")) {
                classAlbum.teacherGender = jsonObject.getInt("gender");
            }
        } catch (Exception e) {
            classAlbum.teacherGender = 0;
            e.printStackTrace();
        }
        if (jsonObject.has("total")) {
            classAlbum.total = jsonObject.getString("total");
        }
        if (jsonObject.has("read")) {
            classAlbum.read = jsonObject.getString("read");
        }
        // Checked after "read", so when both keys are present the reply count replaces the read
        // value.
        if (jsonObject.has("replyNum")) {
            classAlbum.read = String.valueOf(jsonObject.getInt("replyNum"));
        }
        if (jsonObject.has("teacher_name")) {
            classAlbum.teacherName = jsonObject.getString("teacher_name");
        }
        if (jsonObject.has("imageNum")) {
            classAlbum.albumNum = jsonObject.getInt("imageNum");
        }
        // Each element is first treated as an object for ImageInfo.parse. If the cast or parse
        // throws, imgUrl is still the fresh ImageInfo, and the element's string form becomes its
        // URL. So the array may hold objects, plain URL strings, or both.
        if (jsonObject.has("image")) {
            JSONArray jsonArray = jsonObject.getJSONArray("image");
            for (int i = 0; i < jsonArray.length(); i++) {
                ImageInfo imgUrl = new ImageInfo();
                try {
                    imgUrl = ImageInfo.parse((JSONObject) jsonArray.get(i));
                    classAlbum.mImgs.add(imgUrl);
                } catch (Exception e) {
                    imgUrl.setUrl(jsonArray.getString(i));
                    classAlbum.mImgs.add(imgUrl);
                }

            }
        }
        // A non-integer "is_video" falls back to 0 instead of failing the whole album.
        if (jsonObject.has("is_video")) {
            try {
                classAlbum.isVideo = jsonObject.getInt("is_video");
            } catch (Exception e) {
                classAlbum.isVideo = 0;
            }
        }
        // Only the first video entry is read, and it must be a JSON object or the cast throws.
        // Later checks overwrite earlier ones: img_url replaces img_oss_url, and video_url
        // replaces oss_url. A non-empty sequel_url replaces both path keys; an empty one leaves
        // the earlier path in place.
        if (jsonObject.has("video")) {
            JSONArray jsonArray = jsonObject.getJSONArray("video");
            if (jsonArray.length() > 0) {
                JSONObject video = (JSONObject) jsonArray.get(0);
                if (video.has("video_id")) {
                    classAlbum.videoId = video.getString("video_id");
                }
                if (video.has("oss_url")) {
                    classAlbum.videoPath = video.getString("oss_url");
                }
                if (video.has("img_oss_url")) {
                    classAlbum.videoImg = video.getString("img_oss_url");
                }
                if (video.has("img_url")) {
                    classAlbum.videoImg = video.getString("img_url");
                }
                if (video.has("video_url")) {
                    classAlbum.videoPath = video.getString("video_url");
                }
                if (video.has("sequel_url") && video.getString("sequel_url") != null && !"".equals(video.getString("sequel_url"))) {
                    classAlbum.videoPath = video.getString("sequel_url");
                }
            }
        }
        return classAlbum;

    }

    /**
     * A single reply on an album, built from server JSON by parse(JSONArray) and passed through
     * Parcels like the outer class.
     */
    public static class AlbumComment implements Parcelable {
        public String mAlbumId; // 相册id
        public String mId;  // 评论id
        public String sender; // 评论发送者
        public String target; // 评论接受者
        public Date time; // 评论时间
        public String content; // 评论内容
        /**
         * Not set by parse(JSONArray); only setCommentCount or Parcel reading fills it.
         */
        public int commentCount;
        public String targetName, senderName;// 评论接收者名称, 评论发送者名称
        public String mSenderPortrait; // 评论人头像
        public String gender; // 发送人性别
        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        public String senderType;  // 发送者类型

        public String getSenderType() {
            return senderType;
        }

        public void setSenderType(String senderType) {
            this.senderType = senderType;
        }

        /**
         * Returns true when the reply has no real recipient: target is null, blank, "0" after
         * trimming, the text "null" in any case (without trimming), or equal to sender. For
         * example, " 0 " gives true, and "5" with sender "5" gives true.
         */
        public boolean ignoreTarget() {
            return target == null || target.trim().equals("") || target.trim().equalsIgnoreCase("0") || target.equalsIgnoreCase("null") || target.equals(sender);
        }

        public AlbumComment() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order must match AlbumComment(Parcel); commentCount comes after senderType on
         * both sides.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(mAlbumId);
            parcel.writeString(mId);
            parcel.writeString(sender);
            parcel.writeString(target);
            // Null time is stored as -1 and restored as null, as in the outer class.
            parcel.writeLong(time != null ? time.getTime() : -1);
            parcel.writeString(content);
            parcel.writeString(targetName);
            parcel.writeString(senderName);
            parcel.writeString(mSenderPortrait);
            parcel.writeString(senderType);
            parcel.writeInt(commentCount);
            parcel.writeString(gender);
        }

        /**
         * Reads in writeToParcel's order; changing one side alone shifts every later field.
         */
        public AlbumComment(Parcel parcel) {
            mAlbumId = parcel.readString();
            mId = parcel.readString();
            sender = parcel.readString();
            target = parcel.readString();
            long tmpT = parcel.readLong();
            time = tmpT == -1 ? null : new Date(tmpT);
            content = parcel.readString();
            targetName = parcel.readString();
            senderName = parcel.readString();
            mSenderPortrait = parcel.readString();
            senderType = parcel.readString();
            commentCount = parcel.readInt();
            gender = parcel.readString();
        }


        /**
         * Used by the platform to rebuild comments from a Parcel.
         */
        public static final Parcelable.Creator<AlbumComment> CREATOR = new Parcelable.Creator<AlbumComment>() {
            public AlbumComment createFromParcel(Parcel in) {
                return new AlbumComment(in);
            }

            @Override
            public AlbumComment[] newArray(int i) {
                return new AlbumComment[i];
            }
        };

        public String getSenderPortrait() {
            return mSenderPortrait;
        }

        /**
         * Each element must be a JSON object or getJSONObject throws, which aborts the whole list.
         * Fields are set only for keys that are present. mAlbumId and commentCount are never set
         * here, so callers must assign them if needed.
         */
        public static ArrayList<AlbumComment> parse(JSONArray jsonArray) throws Exception {
            ArrayList<AlbumComment> comments = new ArrayList<AlbumComment>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                AlbumComment comment = new AlbumComment();
                if (obj.has("reply_id")) {
                    comment.mId = obj.getString("reply_id");
                }
                if (obj.has("content")) {
                    comment.content = obj.getString("content");
                }
                if (obj.has("user_id_send")) {
                    comment.sender = obj.getString("user_id_send");
                }
                if (obj.has("user_name_send")) {
                    comment.senderName = obj.getString("user_name_send");
                }
                if (obj.has("user_id_reply")) {
                    comment.target = obj.getString("user_id_reply");
                }
                if (obj.has("user_name_reply")) {
                    comment.targetName = obj.getString("user_name_reply");
                }
                if (obj.has("send_portrait")) {
                    comment.mSenderPortrait = obj.getString("send_portrait");
                }
                // Same seconds-to-milliseconds conversion as the album time: appending "000"
                // multiplies by 1000, and the format round trip keeps whole seconds.
                if (obj.has("time")) {
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    long millis = Long.parseLong(obj.getString("time") + "000");
                    String formatted = format.format(millis);
                    comment.time = format.parse(formatted);
                }
                if (obj.has("utype")) {
                    comment.senderType = obj.getString("utype");
                }
                // Stored as a string here, while the album's teacherGender is an int.
                if (obj.has("gender")) {
                    comment.gender = obj.getString("gender");
                }
                comments.add(comment);
            }
            return comments;
        }


        public static ArrayList<AlbumComment> parse(JSONObject jsonObject) throws Exception {
            AlbumComment comment = new AlbumComment();
            if (jsonObject.has("commentCount")) {

            }
            return null;
        }


        public String getContent() {
            return content;
        }

        public Date getTime() {
            return time;
        }

        public String getSender() {
            return sender;
        }

        public String getTargetName() {
            return targetName;
        }

        public String getTarget() {
            return target;
        }

        public String getmAlbumId() {
            return mAlbumId;
        }

        public String getmId() {
            return mId;
        }

        public String getSenderName() {
            return senderName;
        }

        public void setTime(Date time) {
            this.time = time;
        }

        public void setSenderName(String senderName) {
            this.senderName = senderName;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setTargetName(String targetName) {
            this.targetName = targetName;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }

        public void setSenderPortrait(String senderPortrait) {
            this.mSenderPortrait = senderPortrait;
        }

        public void setmAlbumId(String mAlbumId) {
            this.mAlbumId = mAlbumId;
        }

        public void setmId(String mId) {
            this.mId = mId;
        }
    }

}
