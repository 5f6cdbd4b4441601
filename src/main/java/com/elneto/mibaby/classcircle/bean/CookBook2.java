/*
 * Maps one meal entry between JSON and an Android Parcel. Besides the meal's id, title, content,
 * type and week, it carries the publisher's name, gender, portraits, images and likes. parse turns
 * a JSON array into a list of entries, skipping elements that fail. existImage searches the images
 * by local path. writeToParcel and the Parcel constructor must keep one field order. Likes cross
 * the Parcel through writeList and readList, and images use a typed list.
 */
package com.elneto.mibaby.classcircle.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.LikeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookBook2  implements Parcelable{
    public String cookId;
    public String content;
    public String type;
    public String title;
    public String publishId;
    public String schoolId;
    public int week;
    public String mtime;
    public String ctime;
    public String name;
    public int gender;
    public String portrait;
    public String portrait_oss;
    public int imageCount;
    public int likeCount;
    /**
     * Starts true and parse never changes it; setState is the only writer besides the Parcel
     * constructor.
     */
    public boolean state = true;
    /**
     * Non-null by default and replaced only when "image" is present; existImage scans this list.
     */
    public ArrayList<ImageInfo> cookImages = new ArrayList<>();
    public List<LikeInfo> likeInfos = new ArrayList<LikeInfo>();

    public CookBook2() {
    }

    /**
     * Empty input gives an empty list; output keeps input order minus skipped elements.
     */
    public static List<CookBook2> parse(JSONArray jsonArray) {
        List<CookBook2> classNoticeList = new ArrayList<CookBook2>();
        // Each element has its own try, so a failure logs and skips that element and parsing goes
        // on with the next index.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // A non-object element throws here and only that element is dropped.
                JSONObject albumObject = jsonArray.getJSONObject(i);
                CookBook2 classCircle = new CookBook2();
                // The JSON key "meal_id" fills cookId.
                if (albumObject.has("meal_id")) {
                    classCircle.setCookId(albumObject.getString("meal_id"));
                }
                if (albumObject.has("title")) {
                    classCircle.setTitle(albumObject.getString("title"));
                }
                if (albumObject.has("content")) {
                    classCircle.setContent(albumObject.getString("content"));
                }
                // "type" is stored as the raw string; no set of allowed values is checked here.
                if (albumObject.has("type")) {
                    classCircle.setType(albumObject.getString("type"));
                }
                if (albumObject.has("publisher_id")) {
                    classCircle.setPublishId(albumObject.getString("publisher_id"));
                }
                if (albumObject.has("school_id")) {
                    classCircle.setSchoolId(albumObject.getString("school_id"));
                }
                if (albumObject.has("week")) {
                    classCircle.setWeek(albumObject.getInt("week"));
                }
                if (albumObject.has("mtime")) {
                    classCircle.setMtime(albumObject.getString("mtime"));
                }
                if (albumObject.has("ctime")) {
                    classCircle.setCtime(albumObject.getString("ctime"));
                }
                if (albumObject.has("name")) {
                    classCircle.setName(albumObject.getString("name"));
                }
                if (albumObject.has("gender")) {
                    classCircle.setGender(albumObject.getInt("gender"));
                }
                if (albumObject.has("portrait")) {
                    classCircle.setPortrait(albumObject.getString("portrait"));
                }
                if (albumObject.has("portrait_oss")) {
                    classCircle.setPortrait_oss(albumObject.getString("portrait_oss"));
                }
                if (albumObject.has("imageCount")) {
                    classCircle.setImageCount(albumObject.getInt("imageCount"));
                }
                if (albumObject.has("likeCount")) {
                    classCircle.setLikeCount(albumObject.getInt("likeCount"));
                }
                if (albumObject.has("image")) {
                    // A present "image" value that is not an array throws and the whole entry is
                    // dropped despite fields already set.
                    classCircle.setCookImages(ImageInfo.parseCookClassTable(albumObject.getJSONArray("image")));
                }
                if (albumObject.has("like")) {
                    classCircle.setLikeInfos(LikeInfo.parse(albumObject.getJSONArray("like")));
                }
                // Added only after all keys were read, so the list never holds a partly parsed
                // entry.
                classNoticeList.add(classCircle);
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return classNoticeList;
    }


    /**
     * Returns true at the first image whose mLocalPath equals the path ignoring case;
     * "/x/Meal.PNG" matches "/X/meal.png". An empty list gives false.
     */
    public boolean existImage(String path) {
        for (int i = 0; i < cookImages.size(); i++) {
            if (cookImages.get(i).mLocalPath.equalsIgnoreCase(path)) {
                return true;
            }
        }
        return false;
    }

    public String getContent() {
        return content;
    }

    public String getCookId() {
        return cookId;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ImageInfo> getCookImages() {
        return cookImages;
    }

    public String getCtime() {
        return ctime;
    }

    public int getGender() {
        return gender;
    }

    public int getImageCount() {
        return imageCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public List<LikeInfo> getLikeInfos() {
        return likeInfos;
    }

    public String getMtime() {
        return mtime;
    }

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getPortrait_oss() {
        return portrait_oss;
    }

    public String getPublishId() {
        return publishId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public int getWeek() {
        return week;
    }

    public boolean isState() {
        return state;
    }


    public void setContent(String content) {
        this.content = content;
    }

    public void setCookId(String cookId) {
        this.cookId = cookId;
    }

    /**
     * Swapping the list changes what existImage scans and what gets parceled.
     */
    public void setCookImages(ArrayList<ImageInfo> cookImages) {
        this.cookImages = cookImages;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * Replaces the reference; later parcel writes use the new list.
     */
    public void setLikeInfos(List<LikeInfo> likeInfos) {
        this.likeInfos = likeInfos;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setPortrait_oss(String portrait_oss) {
        this.portrait_oss = portrait_oss;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cookId);
        dest.writeString(this.content);
        dest.writeString(this.type);
        dest.writeString(this.title);
        dest.writeString(this.publishId);
        dest.writeString(this.schoolId);
        dest.writeInt(this.week);
        dest.writeString(this.mtime);
        dest.writeString(this.ctime);
        dest.writeString(this.name);
        dest.writeInt(this.gender);
        dest.writeString(this.portrait);
        dest.writeString(this.portrait_oss);
        dest.writeInt(this.imageCount);
        dest.writeInt(this.likeCount);
        // Stored as a single byte: 1 for true, 0 for false.
        dest.writeByte(this.state ? (byte) 1 : (byte) 0);
        // Writes a length, then each image through its own writeToParcel; reading it back needs
        // ImageInfo.CREATOR.
        dest.writeTypedList(this.cookImages);
        // writeList tags each element with its type, so the read side must use readList rather
        // than createTypedArrayList.
        dest.writeList(this.likeInfos);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; inserting a field on one side
     * only corrupts every later value.
     */
    public CookBook2(Parcel in) {
        this.cookId = in.readString();
        this.content = in.readString();
        this.type = in.readString();
        this.title = in.readString();
        this.publishId = in.readString();
        this.schoolId = in.readString();
        this.week = in.readInt();
        this.mtime = in.readString();
        this.ctime = in.readString();
        this.name = in.readString();
        this.gender = in.readInt();
        this.portrait = in.readString();
        this.portrait_oss = in.readString();
        this.imageCount = in.readInt();
        this.likeCount = in.readInt();
        // Any nonzero byte becomes true.
        this.state = in.readByte() != 0;
        this.cookImages = in.createTypedArrayList(ImageInfo.CREATOR);
        // readList appends into an existing list, so a fresh ArrayList is made first; LikeInfo's
        // class loader is passed so the element type can be found.
        this.likeInfos = new ArrayList<LikeInfo>();
        in.readList(this.likeInfos, LikeInfo.class.getClassLoader());
    }

    /**
     * Parcel uses this to rebuild entries; newArray returns a null-filled array of the given size.
     */
    public static final Creator<CookBook2> CREATOR = new Creator<CookBook2>() {
        @Override
        public CookBook2 createFromParcel(Parcel source) {
            return new CookBook2(source);
        }

        @Override
        public CookBook2[] newArray(int size) {
            return new CookBook2[size];
        }
    };
}
