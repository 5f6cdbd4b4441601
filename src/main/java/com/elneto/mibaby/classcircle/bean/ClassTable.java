/*
 * Maps one course entry between JSON and an Android Parcel; besides the course fields it carries
 * the publisher's name, gender, portraits, images and likes. parse turns a JSON array into a list
 * of entries, skipping any element that fails. existImage searches the attached images by local
 * path. writeToParcel and the Parcel constructor must read and write the same fields in the same
 * order, and CREATOR is how Parcel rebuilds instances from that stream.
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

public class ClassTable implements Parcelable{
    public String courseId;
    public String title;
    public String content;
    public String publishId;
    public String schoolId;
    public int week;
    public String mTime;
    public String ctime;
    public String name;
    public int gender;
    public String portrait;
    public String portrait_oss;
    public int imageCount;
    public int likeCount;
    /**
     * Starts true and parse never sets it, so every parsed or newly built entry is true until
     * setState is called; it travels through the Parcel as one byte.
     */
    public boolean state = true;
    /**
     * Non-null by default and replaced only when the JSON has "image"; existImage scans whatever
     * list is held here.
     */
    public ArrayList<ImageInfo> courseImages = new ArrayList<>();
    public List<LikeInfo> likeInfos = new ArrayList<LikeInfo>();

    public ClassTable() {
    }

    /**
     * Builds a new list and leaves the input array unchanged; an empty array gives an empty list.
     */
    public static List<ClassTable> parse(JSONArray jsonArray) {
        List<ClassTable> classNoticeList = new ArrayList<ClassTable>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // The try sits inside the loop, so one bad element is logged and skipped while the
            // rest are still parsed; output positions can therefore shift against input positions.
            try {
                // Throws when element i is not a JSON object, which drops only that element.
                JSONObject albumObject = jsonArray.getJSONObject(i);
                ClassTable classTable = new ClassTable();
                if (albumObject.has("course_id")) {
                    classTable.setCourseId(albumObject.getString("course_id"));
                }
                if (albumObject.has("title")) {
                    classTable.setTitle(albumObject.getString("title"));
                }
                if (albumObject.has("content")) {
                    classTable.setContent(albumObject.getString("content"));
                }
                if (albumObject.has("publisher_id")) {
                    classTable.setPublishId(albumObject.getString("publisher_id"));
                }
                if (albumObject.has("school_id")) {
                    classTable.setSchoolId(albumObject.getString("school_id"));
                }
                if (albumObject.has("week")) {
                    classTable.setWeek(albumObject.getInt("week"));
                }
                // "ctime" and "mtime" are kept as strings exactly as received; no parsing or
                // scaling happens here.
                if (albumObject.has("ctime")) {
                    classTable.setCtime(albumObject.getString("ctime"));
                }
                if (albumObject.has("name")) {
                    classTable.setName(albumObject.getString("name"));
                }
                if (albumObject.has("gender")) {
                    classTable.setGender(albumObject.getInt("gender"));
                }
                if (albumObject.has("portrait")) {
                    classTable.setPortrait(albumObject.getString("portrait"));
                }
                if (albumObject.has("mtime")) {
                    classTable.setmTime(albumObject.getString("mtime"));
                }
                if (albumObject.has("portrait_oss")) {
                    classTable.setPortrait_oss(albumObject.getString("portrait_oss"));
                }
                if (albumObject.has("imageCount")) {
                    classTable.setImageCount(albumObject.getInt("imageCount"));
                }
                if (albumObject.has("likeCount")) {
                    classTable.setLikeCount(albumObject.getInt("likeCount"));
                }
                if (albumObject.has("image")) {
                    // A present "image" key that is not an array throws and drops the whole entry,
                    // even though its earlier fields were already set.
                    classTable.setCourseImages(ImageInfo.parseCookClassTable(albumObject.getJSONArray("image")));
                }
                if (albumObject.has("like")) {
                    classTable.setLikeInfos(LikeInfo.parse(albumObject.getJSONArray("like")));
                }
                // Reached only after every field was read, so no partly filled entry is ever
                // added.
                classNoticeList.add(classTable);
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return classNoticeList;
    }


    /**
     * Linear scan that returns true at the first image whose mLocalPath matches the path
     * case-insensitively; "/a/B.jpg" matches "/A/b.JPG". An empty list gives false.
     */
    public boolean existImage(String path) {
        for (int i = 0; i < courseImages.size(); i++) {
            if (courseImages.get(i).mLocalPath.equalsIgnoreCase(path)) {
                return true;
            }
        }
        return false;
    }

    public String getContent() {
        return content;
    }

    public String getCourseId() {
        return courseId;
    }

    /**
     * Returns the held list itself, not a copy, so adding to it changes this entry.
     */
    public ArrayList<ImageInfo> getCourseImages() {
        return courseImages;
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

    public int getWeek() {
        return week;
    }

    public String getmTime() {
        return mTime;
    }

    public boolean isState() {
        return state;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * Replacing the list changes what existImage and writeToParcel see.
     */
    public void setCourseImages(ArrayList<ImageInfo> courseImages) {
        this.courseImages = courseImages;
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
     * Replaces the list reference; later parcel writes use the new list.
     */
    public void setLikeInfos(List<LikeInfo> likeInfos) {
        this.likeInfos = likeInfos;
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

    public void setWeek(int week) {
        this.week = week;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    /**
     * 0 means no special objects such as file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.courseId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.publishId);
        dest.writeString(this.schoolId);
        dest.writeInt(this.week);
        dest.writeString(this.ctime);
        dest.writeString(this.mTime);
        dest.writeString(this.name);
        dest.writeInt(this.gender);
        dest.writeString(this.portrait);
        dest.writeString(this.portrait_oss);
        dest.writeInt(this.imageCount);
        dest.writeInt(this.likeCount);
        // A boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.state ? (byte) 1 : (byte) 0);
        // Typed lists are written as a length followed by each element's own writeToParcel, with
        // no class names, so reading needs the matching CREATOR.
        dest.writeTypedList(this.courseImages);
        dest.writeTypedList(this.likeInfos);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them.
     */
    public ClassTable(Parcel in) {
        this.courseId = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.publishId = in.readString();
        this.schoolId = in.readString();
        this.week = in.readInt();
        this.ctime = in.readString();
        this.mTime = in.readString();
        this.name = in.readString();
        this.gender = in.readInt();
        this.portrait = in.readString();
        this.portrait_oss = in.readString();
        this.imageCount = in.readInt();
        this.likeCount = in.readInt();
        // Any nonzero byte reads back as true.
        this.state = in.readByte() != 0;
        // createTypedArrayList rebuilds each element through ImageInfo.CREATOR.
        this.courseImages = in.createTypedArrayList(ImageInfo.CREATOR);
        this.likeInfos = in.createTypedArrayList(LikeInfo.CREATOR);
    }

    /**
     * Parcel uses this to rebuild entries; newArray returns an array of the requested size filled
     * with nulls.
     */
    public static final Creator<ClassTable> CREATOR = new Creator<ClassTable>() {
        @Override
        public ClassTable createFromParcel(Parcel source) {
            return new ClassTable(source);
        }

        @Override
        public ClassTable[] newArray(int size) {
            return new ClassTable[size];
        }
    };
}
