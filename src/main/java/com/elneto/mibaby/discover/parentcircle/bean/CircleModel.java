/*
 * Turns a JSON response into an in-memory model of a circle page: header fields for the owner plus
 * a list of posts (PzlistBean), each with media URLs, counters, likes and replies (CircleComment).
 * CircleModel.parse builds its posts inline from "pzlist", while PzlistBean.parse is a separate,
 * fuller parser for one post object that also fills likeInfo, imageInfoList and comments. Posts
 * are Parcelable so they can be passed between Android components, and replies are Serializable so
 * they can travel inside a post's parcel. Timestamps arrive in seconds and are stored as
 * milliseconds, and missing keys leave Java defaults (null or 0).
 */
package com.elneto.mibaby.discover.parentcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.LikeInfo;
import com.elneto.mibaby.common.bean.VideoInfo;
import com.elneto.mibaby.utils.Loger;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the owner header and the post list. Fields are public and also exposed through getters and
 * setters, so both routes change the same state.
 */
public class CircleModel {

    public String background;
    public String userPortrait;
    public String userName;
    public String userId;

    /**
     * Null unless the JSON had a "pzlist" key; an empty array gives an empty list rather than
     * null.
     */
    public List<PzlistBean> pzlist;

    /**
     * Header keys are copied only when present. Each element of "pzlist" is turned into a
     * PzlistBean inline, not through PzlistBean.parse, so posts built here never get likeInfo,
     * imageInfoList or comments filled, and the reply count lands only in count_reply while
     * replyCount stays 0. A wrong value type or a non-object array element throws and aborts the
     * whole parse.
     */
    public static CircleModel parse(JSONObject json) throws Exception{
        CircleModel model = new CircleModel();

        if(json.has("background"))
            model.background =  json.getString("background");
        if(json.has("user_name"))
            model.userName = json.getString("user_name");
        if(json.has("user_id"))
            model.userId = json.getString("user_id");
        if(json.has("user_portrait"))
            model.userPortrait = json.getString("user_portrait");
        if(json.has("pzlist")){
            List<PzlistBean> list = new ArrayList<>();
            JSONArray array = json.getJSONArray("pzlist");
            for(int i =0 ;i<array.length();i++){
                PzlistBean circle = new PzlistBean();
                JSONObject p_json = array.getJSONObject(i);
                if(p_json.has("id"))
                    circle.id = p_json.getInt("id");
                if(p_json.has("pz_id"))
                    circle.pz_id = p_json.getString("pz_id");
                if(p_json.has("title"))
                    circle.title = p_json.getString("title");
                if(p_json.has("height"))
                    circle.height = p_json.getString("height");
                if(p_json.has("weight"))
                    circle.weight = p_json.getString("weight");
                if(p_json.has("is_open"))
                    circle.is_open = p_json.getInt("is_open");
                if(p_json.has("user_id"))
                    circle.user_id = p_json.getString("user_id");
                if(p_json.has("position"))
                    circle.position = p_json.getString("position");
                // optInt gives 0 when the value can't be read as a number, whereas the getInt
                // calls around it throw.
                if(p_json.has("status"))
                    circle.status = p_json.optInt("status");
                // Seconds to milliseconds: 1500000000 becomes 1500000000000. The product is a
                // long, so it does not wrap the way an int would.
                if(p_json.has("public_time"))
                    circle.public_time = p_json.getLong("public_time")*1000;
                if(p_json.has("is_zan"))
                    circle.isZan = p_json.getInt("is_zan");
                if(p_json.has("is_video"))
                    circle.is_video = p_json.getInt("is_video");
                if(p_json.has("count_like"))
                    circle.count_like = p_json.getInt("count_like");
                if(p_json.has("count_reply"))
                    circle.count_reply = p_json.getInt("count_reply");
                if(p_json.has("count_vistor"))
                    circle.count_vistor = p_json.getInt("count_vistor");
                if(p_json.has("pz_type"))
                    circle.pz_type = p_json.getInt("pz_type");
                if(p_json.has("send_name"))
                    circle.send_name = p_json.getString("send_name");
                // A gender value that isn't numeric, such as an empty string, falls back to 0
                // instead of failing the whole parse; none of the other getInt calls here has this
                // guard.
                if(p_json.has("send_gender")) {
                    try {
                        circle.send_gender = p_json.getInt("send_gender");
                    }catch (Exception e){
                        circle.send_gender = 0;
                    }
                }
                if(p_json.has("user_portrait"))
                    circle.user_portrait = p_json.getString("user_portrait");
                if(p_json.has("image_count"))
                    circle.image_count = p_json.getInt("image_count");

                // Only the first video object is read and any further ones are ignored; an empty
                // array leaves videoPath and videoImg null. This path looks only at "oss" for the
                // video URL, while PzlistBean.parse also accepts "oss_url".
                if(p_json.has("video")){
                    JSONArray v_array = p_json.getJSONArray("video");
                    if(v_array.length()>0){
                        JSONObject object = (JSONObject) v_array.get(0);
                        if(object.has("oss"))
                            circle.videoPath = object.getString("oss");
                        if(object.has("img_oss_url"))
                            circle.videoImg = object.getString("img_oss_url");
                    }

                }


                // Each image element must be an object with an "oss" key, otherwise the cast or
                // getString throws and the whole parse ends. A present but empty array still gives
                // an empty, non-null image list.
                if(p_json.has("image")){
                    circle.image = new ArrayList<>();
                    JSONArray image_array = p_json.getJSONArray("image");
                    for(int j = 0;j<image_array.length();j++){
                        JSONObject o = (JSONObject) image_array.get(j);
                        String oss = o.getString("oss");
                        circle.image.add(oss);
                    }

                }

                list.add(circle);

            }
            // Assigned only after every element parsed, so a failure partway never leaves the
            // model holding a half-built list.
            model.pzlist = list;

        }

        return model;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getUserPortrait() {
        return userPortrait;
    }

    public void setUserPortrait(String user_portrait) {
        this.userPortrait = user_portrait;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String user_name) {
        this.userName = user_name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String user_id) {
        this.userId = user_id;
    }

    public List<PzlistBean> getPzlist() {
        return pzlist;
    }

    public void setPzlist(List<PzlistBean> pzlist) {
        this.pzlist = pzlist;
    }



    /**
     * One post. Its fields are filled by CircleModel.parse or PzlistBean.parse and carried between
     * components through Parcel. Any field added here has to be written in writeToParcel and read
     * in the Parcel constructor at the same position.
     */
    public static class PzlistBean implements Parcelable{
        public  int id;
        public  String pz_id;
        public  String title;
        public  String height;
        public  String weight;
        public  int is_open;
        public  String user_id;
        public  String position;
        public  int status;
        public  long public_time;
        public  int is_video;
        public  int count_like;
        public  int count_reply;
        public  int count_vistor;
        public  int pz_type;
        public  String send_name;
        public  int send_gender;
        public  String user_portrait;
        public  int image_count;
        /**
         * Neither parser in this file fills videoInfo or video; video data from JSON goes into
         * videoPath and videoImg, so these two carry values only through setters or a parcel.
         */
        public VideoInfo videoInfo;
        public List<VideoInfo> video;


        /**
         * Plain URL strings in JSON order; null when the post JSON had no "image" key.
         */
        public List<String> image;

        /**
         * URL of the first video, from "oss" (or "oss_url" in PzlistBean.parse); null for posts
         * without a video.
         */
        public String videoPath;

        /**
         * Cover image of the first video, from "img_oss_url".
         */
        public String videoImg;

        /**
         * Read from "is_zan"; 0 when the key is absent.
         */
        public int isZan ;


        /**
         * Created empty up front so PzlistBean.parse can append without a null check; the Parcel
         * constructor replaces it with a fresh list.
         */
        public List<LikeInfo> likeInfo = new ArrayList<>();

        /**
         * Not filled by either parser here; PzlistBean.parse puts replies into comments instead.
         */
        public List<CircleComment> mComment;

        /**
         * The same image URLs as image, but wrapped in ImageInfo; filled only by PzlistBean.parse
         * and otherwise left empty.
         */
        public ArrayList<ImageInfo> imageInfoList = new ArrayList<>();

        /**
         * PzlistBean.parse sets this from "count_reply" together with count_reply, so both hold
         * the same number after that parse; CircleModel.parse leaves it 0.
         */
        public int replyCount;


        /**
         * Parsed replies from the "reply" array; created empty so it is never null on a freshly
         * built post.
         */
        public ArrayList<CircleComment> comments = new ArrayList<>();

        /**
         * Parses one post object. Compared with the inline loop in CircleModel.parse, it accepts
         * "oss_url" as well as "oss" for media, skips image elements that have neither key, and
         * also fills likeInfo, imageInfoList and comments. Any type mismatch, including a
         * non-numeric send_gender, throws and no post is returned.
         */
        public static PzlistBean parse(JSONObject p_json) throws Exception{
            PzlistBean circle = new PzlistBean();
            if(p_json.has("id"))
                circle.id = p_json.getInt("id");
            if(p_json.has("pz_id"))
                circle.pz_id = p_json.getString("pz_id");
            if(p_json.has("title"))
                circle.title = p_json.getString("title");
            if(p_json.has("height"))
                circle.height = p_json.getString("height");
            if(p_json.has("weight"))
                circle.weight = p_json.getString("weight");
            if(p_json.has("is_open"))
                circle.is_open = p_json.getInt("is_open");
            if(p_json.has("user_id"))
                circle.user_id = p_json.getString("user_id");
            if(p_json.has("position"))
                circle.position = p_json.getString("position");
            if(p_json.has("status"))
                circle.status = p_json.optInt("status");
            if(p_json.has("public_time")) {

                Loger.e("time",String.valueOf(p_json.getLong("public_time")));

                // Stored in milliseconds, the same seconds-times-1000 conversion as in
                // CircleModel.parse.
                circle.public_time = p_json.getLong("public_time")*1000;

                Loger.e("time",String.valueOf(circle.public_time));
            }

            if(p_json.has("is_zan"))
                circle.isZan = p_json.getInt("is_zan");
            // "count_reply" is read twice, here into replyCount and again below into count_reply,
            // so both fields end up equal.
            if(p_json.has("count_reply"))
                circle.replyCount = p_json.getInt("count_reply");
            if(p_json.has("is_video"))
                circle.is_video = p_json.getInt("is_video");
            if(p_json.has("count_like"))
                circle.count_like = p_json.getInt("count_like");
            if(p_json.has("count_reply"))
                circle.count_reply = p_json.getInt("count_reply");
            if(p_json.has("count_vistor"))
                circle.count_vistor = p_json.getInt("count_vistor");
            if(p_json.has("pz_type"))
                circle.pz_type = p_json.getInt("pz_type");
            if(p_json.has("send_name"))
                circle.send_name = p_json.getString("send_name");
            if(p_json.has("send_gender")) {
                circle.send_gender = p_json.getInt("send_gender");
            }
            if(p_json.has("user_portrait"))
                circle.user_portrait = p_json.getString("user_portrait");
            if(p_json.has("image_count"))
                circle.image_count = p_json.getInt("image_count");

            // When the first video object has both "oss_url" and "oss", "oss" is read second and
            // overwrites the other. Further video objects are ignored.
            if(p_json.has("video")){
                JSONArray v_array = p_json.getJSONArray("video");
                if(v_array.length()>0){
                    JSONObject object = (JSONObject) v_array.get(0);
                    if(object.has("oss_url"))
                        circle.videoPath = object.getString("oss_url");
                    if(object.has("oss"))
                        circle.videoPath = object.getString("oss");
                    if(object.has("img_oss_url"))
                        circle.videoImg = object.getString("img_oss_url");

                }

            }

            // An element with both keys adds two URLs and an element with neither adds none, so
            // the list length can differ from image_count and from the size of the JSON array.
            if(p_json.has("image")){
                circle.image = new ArrayList<>();
                JSONArray image_array = p_json.getJSONArray("image");
                for(int j = 0;j<image_array.length();j++){
                    JSONObject o = (JSONObject) image_array.get(j);
                    if(o.has("oss")){
                        String oss = o.getString("oss");
                        circle.image.add(oss);
                    }

                    if(o.has("oss_url")){
                        String oss = o.getString("oss_url");
                        circle.image.add(oss);
                    }

                }

            }

            // A second pass over the same array applies the same key rules in the same order, so
            // imageInfoList stays aligned entry by entry with image. Entries are appended to the
            // list created at construction.
            if(p_json.has("image")){
                JSONArray image_array = p_json.getJSONArray("image");
                for(int j = 0;j<image_array.length();j++){
                    JSONObject o = (JSONObject) image_array.get(j);
                    if(o.has("oss")){
                        String oss = o.getString("oss");
                        ImageInfo info = new ImageInfo();
                        info.setUrl(oss);
                        circle.imageInfoList.add(info);
                    }

                    if(o.has("oss_url")){
                        String oss = o.getString("oss_url");
                        ImageInfo info = new ImageInfo();
                        info.setUrl(oss);
                        circle.imageInfoList.add(info);
                    }

                }

            }


            // Each like becomes a LikeInfo; missing keys leave that field of the LikeInfo unset,
            // and an element that is not an object throws.
            if(p_json.has("like")){
                JSONArray like_array = p_json.getJSONArray("like");
                for(int j = 0;j<like_array.length();j++){

                    LikeInfo info = new LikeInfo();
                    JSONObject o = like_array.getJSONObject(j);

                    if(o.has("user_id")){
                        info.likeId = o.getString("user_id");
                    }

                    if(o.has("name")){
                        info.mName = o.getString("name");
                    }

                    if(o.has("user_portrait")){
                        info.imgUrl = o.getString("user_portrait");
                    }

                    circle.likeInfo.add(info);
                }

            }


            // clear() empties the newly created list. A present but empty "reply" array leaves
            // comments empty, and a reply missing any required key throws in CircleComment.parse
            // and aborts this whole post.
            if(p_json.has("reply")){
                circle.comments.clear();
                JSONArray a = p_json.getJSONArray("reply");
                if(a.length()>0) {
                    List<CircleComment> comments1 = CircleComment.parse(a);
                    circle.comments.addAll(comments1);
                }
            }


            return circle;
        }


        /**
         * No-argument constructor used by the parsers; the list fields keep their field
         * initializers.
         */
        public PzlistBean() {
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPz_id() {
            return pz_id;
        }

        public void setPz_id(String pz_id) {
            this.pz_id = pz_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public int getIs_open() {
            return is_open;
        }

        public void setIs_open(int is_open) {
            this.is_open = is_open;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public long getPublic_time() {
            return public_time;
        }

        public void setPublic_time(long public_time) {
            this.public_time = public_time;
        }

        public int getIs_video() {
            return is_video;
        }

        public void setIs_video(int is_video) {
            this.is_video = is_video;
        }

        public int getCount_like() {
            return count_like;
        }

        public void setCount_like(int count_like) {
            this.count_like = count_like;
        }

        public int getCount_reply() {
            return count_reply;
        }

        public void setCount_reply(int count_reply) {
            this.count_reply = count_reply;
        }

        public int getCount_vistor() {
            return count_vistor;
        }

        public void setCount_vistor(int count_vistor) {
            this.count_vistor = count_vistor;
        }

        public int getPz_type() {
            return pz_type;
        }

        public void setPz_type(int pz_type) {
            this.pz_type = pz_type;
        }

        public String getSend_name() {
            return send_name;
        }

        public void setSend_name(String send_name) {
            this.send_name = send_name;
        }

        public int getSend_gender() {
            return send_gender;
        }

        public void setSend_gender(int send_gender) {
            this.send_gender = send_gender;
        }

        public String getUser_portrait() {
            return user_portrait;
        }

        public void setUser_portrait(String user_portrait) {
            this.user_portrait = user_portrait;
        }

        public int getImage_count() {
            return image_count;
        }

        public void setImage_count(int image_count) {
            this.image_count = image_count;
        }

        public VideoInfo getVideoInfo() {
            return videoInfo;
        }

        public void setVideoInfo(VideoInfo videoInfo) {
            this.videoInfo = videoInfo;
        }

        public List<String> getImage() {
            return image;
        }

        public void setImage(List<String> image) {
            this.image = image;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public String getVideoImg() {
            return videoImg;
        }

        public void setVideoImg(String videoImg) {
            this.videoImg = videoImg;
        }



        public int getIsZan() {
            return isZan;
        }

        public void setIsZan(int isZan) {
            this.isZan = isZan;
        }

        public List<LikeInfo> getLikeInfo() {
            return likeInfo;
        }

        public void setLikeInfo(List<LikeInfo> likeInfo) {
            this.likeInfo = likeInfo;
        }

        public List<VideoInfo> getVideo() {
            return video;
        }

        public void setVideo(List<VideoInfo> video) {
            this.video = video;
        }

        public List<CircleComment> getmComment() {
            return mComment;
        }

        public void setmComment(List<CircleComment> mComment) {
            this.mComment = mComment;
        }


        public ArrayList<ImageInfo> getImageInfoList() {
            return imageInfoList;
        }

        public void setImageInfoList(ArrayList<ImageInfo> imageInfoList) {
            this.imageInfoList = imageInfoList;
        }

        /**
         * Scans imageInfoList linearly and returns true at the first entry whose mLocalPath equals
         * path ignoring case; an empty list gives false. equalsIgnoreCase is called on mLocalPath,
         * so each entry checked must have a non-null local path.
         */
        public boolean existImage(String path){

            for(int i=0;i<imageInfoList.size();i++){
                if(imageInfoList.get(i).mLocalPath.equalsIgnoreCase(path))
                    return true;
            }

            return false;
        }

        public int getReplyCount() {
            return replyCount;
        }

        public void setReplyCount(int replyCount) {
            this.replyCount = replyCount;
        }


        public ArrayList<CircleComment> getComments() {
            return comments;
        }

        public void setComments(ArrayList<CircleComment> comments) {
            this.comments = comments;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the fields in a fixed order that the Parcel constructor reads back one for one.
         * Adding, removing or reordering on only one side shifts every later read. Lists written
         * with writeList need elements the parcel can store, such as the Serializable
         * CircleComment.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.pz_id);
            dest.writeString(this.title);
            dest.writeString(this.height);
            dest.writeString(this.weight);
            dest.writeInt(this.is_open);
            dest.writeString(this.user_id);
            dest.writeString(this.position);
            dest.writeInt(this.status);
            dest.writeLong(this.public_time);
            dest.writeInt(this.is_video);
            dest.writeInt(this.count_like);
            dest.writeInt(this.count_reply);
            dest.writeInt(this.count_vistor);
            dest.writeInt(this.pz_type);
            dest.writeString(this.send_name);
            dest.writeInt(this.send_gender);
            dest.writeString(this.user_portrait);
            dest.writeInt(this.image_count);
            dest.writeSerializable(this.videoInfo);
            dest.writeList(this.video);
            dest.writeStringList(this.image);
            dest.writeString(this.videoPath);
            dest.writeString(this.videoImg);
            dest.writeInt(this.isZan);
            dest.writeList(this.likeInfo);
            dest.writeList(this.mComment);
            // Pairs with createTypedArrayList(ImageInfo.CREATOR) in the constructor, so ImageInfo
            // has to be Parcelable.
            dest.writeTypedList(this.imageInfoList);
            dest.writeInt(this.replyCount);
            dest.writeList(this.comments);
        }

        /**
         * Rebuilds a post in exactly the order writeToParcel used. Each list read with readList is
         * created first and then filled, so video, likeInfo, mComment and comments are non-null
         * afterwards; image and imageInfoList instead come from the create calls.
         */
        public PzlistBean(Parcel in) {
            this.id = in.readInt();
            this.pz_id = in.readString();
            this.title = in.readString();
            this.height = in.readString();
            this.weight = in.readString();
            this.is_open = in.readInt();
            this.user_id = in.readString();
            this.position = in.readString();
            this.status = in.readInt();
            this.public_time = in.readLong();
            this.is_video = in.readInt();
            this.count_like = in.readInt();
            this.count_reply = in.readInt();
            this.count_vistor = in.readInt();
            this.pz_type = in.readInt();
            this.send_name = in.readString();
            this.send_gender = in.readInt();
            this.user_portrait = in.readString();
            this.image_count = in.readInt();
            this.videoInfo = (VideoInfo) in.readSerializable();
            this.video = new ArrayList<VideoInfo>();
            in.readList(this.video, VideoInfo.class.getClassLoader());
            this.image = in.createStringArrayList();
            this.videoPath = in.readString();
            this.videoImg = in.readString();
            this.isZan = in.readInt();
            this.likeInfo = new ArrayList<LikeInfo>();
            in.readList(this.likeInfo, LikeInfo.class.getClassLoader());
            this.mComment = new ArrayList<CircleComment>();
            in.readList(this.mComment, CircleComment.class.getClassLoader());
            this.imageInfoList = in.createTypedArrayList(ImageInfo.CREATOR);
            this.replyCount = in.readInt();
            this.comments = new ArrayList<CircleComment>();
            in.readList(this.comments, CircleComment.class.getClassLoader());
        }

        /**
         * Required by the Parcelable contract: Android calls createFromParcel to rebuild a post
         * and newArray to allocate arrays of posts.
         */
        public static final Creator<PzlistBean> CREATOR = new Creator<PzlistBean>() {
            @Override
            public PzlistBean createFromParcel(Parcel source) {
                return new PzlistBean(source);
            }

            @Override
            public PzlistBean[] newArray(int size) {
                return new PzlistBean[size];
            }
        };
    }

    /**
     * One reply on a post. It is Serializable so a post's reply lists can go into a Parcel through
     * writeList; when replyImg is set, ImageInfo must also be serializable for that write to
     * succeed.
     */
    public static class CircleComment implements Serializable{

        public ImageInfo replyImg;

        public Date getTime() {

            return time;
        }

        public void setTime(Date time) {
            this.time = time;
        }

        /**
         * Set by parse from a timestamp given in seconds.
         */
        public Date time;

        public String mId;

        public String mCircleId;

        public String content;
        public String sender;
        public String senderName;
        public String targetName;
        public String target;

        /**
         * Read from the required "reply_id" key.
         */
        public String replyId;

        /**
         * Reads six required keys with getString, so a missing one throws, and through the array
         * overload that fails every reply of the post. The sender portrait is optional and is
         * wrapped in an ImageInfo only when present.
         */
        public static CircleComment parse(JSONObject p_json) throws Exception{

            CircleComment comment = new CircleComment();

            comment.setContent(p_json.getString("content"));
            comment.setSender(p_json.getString("user_id_send"));
            comment.setSenderName(p_json.getString("user_name_send"));
            comment.setTargetName(p_json.getString("user_name_reply"));
            comment.setTarget(p_json.getString("user_id_reply"));
            comment.setReplyId(p_json.getString("reply_id"));

            if(p_json.has("send_portrait")){

                ImageInfo info = new ImageInfo();
                info.setUrl(p_json.getString("send_portrait"));

                comment.setReplyImg(info);
            }




            // "time" is in seconds; appending "000" turns it into milliseconds
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Example: "1500000000" becomes 1500000000000 ms. The value is formatted to a local
            // date-time string and parsed back in the device's default time zone, which keeps
            // whole seconds. A non-numeric time throws NumberFormatException.
            String dateStr = formatDate.format(Long.parseLong(p_json.getString("time")+"000"));
            Date date = formatDate.parse(dateStr);
            comment.setTime(date);


            return comment;

        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getSender() {
            return sender;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }

        public String getSenderName() {
            return senderName;
        }

        public void setSenderName(String senderName) {
            this.senderName = senderName;
        }

        public String getTargetName() {
            return targetName;
        }

        public void setTargetName(String targetName) {
            this.targetName = targetName;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public String getReplyId() {
            return replyId;
        }

        public void setReplyId(String replyId) {
            this.replyId = replyId;
        }


        /**
         * Parses the elements in order; the first one that fails throws, so callers get all
         * replies or none. An empty array gives an empty list.
         */
        public static List<CircleComment> parse(JSONArray array) throws Exception{

            List<CircleComment> comments = new ArrayList<>();

            for(int i = 0;i<array.length();i++){

                comments.add(CircleComment.parse(array.getJSONObject(i)));

            }


            return comments;

        }

        public ImageInfo getReplyImg() {
            return replyImg;
        }

        public void setReplyImg(ImageInfo replyImg) {
            this.replyImg = replyImg;
        }
    }
}
