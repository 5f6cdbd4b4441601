/*
 * Holds the layout data of one album template page, parsed from JSON and passed between Android
 * components as a Parcelable. The static parse fills a bean in place from optional keys. When the
 * JSON has a "page" array, parse builds one PageBean and appends it to pages. That PageBean copies
 * the size, page number and edit flags that parse has already read, so those keys are read first.
 * writeToParcel and the Parcel constructor move the same fields in the same order. getPageBean
 * later finds a page in pages by its number.
 */
package com.elneto.mibaby.albumproduct.bean;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class AlbumTemplateBean implements Parcelable {

    public static final String HARDCOVER = "hardcover", LUXURY = "luxury";
    public static final String SIMPLE = "simple";
    public static final float SCALE = 0.125f;
    public static final float BACK_MAX_ZOOM = 4f;
    public static final float BACK_MIN_ZOOM = 1f;
    public static final float FONT_SCALE = 1f;
    /**
     * Not read from JSON; it is only set through setFontScale, and it is carried through the
     * Parcel.
     */
    public float fontScale;
    public String album_title;
    public String template_title;
    public int page_number, page_count, page_pixel_width, page_pixel_height;
    public int backgroundColor;
    public String price, realPrice;//模板价格和打折后的价格
    public int dateType;
    public String editionName;//版型名称
    /**
     * Starts as an empty list, so parse can append without a null check; setPages replaces the
     * list object itself.
     */
    public ArrayList<PageBean> pages = new ArrayList<PageBean>();
    public int teacherEdit;
    public int isCertificate;
    public int isOneSizePhoto;
    public int recommendType;

    public float getFontScale() {
        return fontScale;
    }

    /**
     * Stores the size as a fraction of 1080. The float multiply comes first so the division is not
     * integer division, which would give 0 for any size under 1080; for example, 54 gives 0.05f.
     */
    public void setFontScale(int FontSize) {
        this.fontScale = FontSize * 1.0f / 1080;
    }

    public String getAlbum_title() {
        return album_title;
    }

    public String getTemplate_title() {
        return template_title;
    }

    public int getPage_number() {
        return page_number;
    }

    public int getPage_count() {
        return page_count;
    }

    public int getPage_pixel_width() {
        return page_pixel_width;
    }

    public int getPage_pixel_height() {
        return page_pixel_height;
    }

    public int getTeacherEdit() {
        return teacherEdit;
    }

    public void setTeacherEdit(int teacherEdit) {
        this.teacherEdit = teacherEdit;
    }

    public int getIsCertificate() {
        return isCertificate;
    }

    public void setIsCertificate(int isCertificate) {
        this.isCertificate = isCertificate;
    }

    public int getIsOneSizePhoto() {
        return isOneSizePhoto;
    }

    public void setIsOneSizePhoto(int isOneSizePhoto) {
        this.isOneSizePhoto = isOneSizePhoto;
    }

    public int getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    /**
     * Scans every page with no early exit. If two pages share a number, the last one in the list
     * wins. It returns null when the list is empty or no page number matches.
     */
    public PageBean getPageBean(int pagePosition) {
        PageBean pageBean = null;
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getPage() == pagePosition) {
                pageBean = pages.get(i);
            }
        }
        return pageBean;
    }

    public ArrayList<PageBean> getPages() {
        return pages;
    }

    public void setPage_number(int page_number) {
        this.page_number = page_number;
    }

    public void setPage_count(int page_count) {
        this.page_count = page_count;
    }

    public void setPage_pixel_width(int page_pixel_width) {
        this.page_pixel_width = page_pixel_width;
    }

    public void setPage_pixel_height(int page_pixel_height) {
        this.page_pixel_height = page_pixel_height;
    }

    public void setPages(ArrayList<PageBean> pages) {
        this.pages = pages;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setAlbum_title(String album_title) {
        this.album_title = album_title;
    }

    public void setTemplate_title(String template_title) {
        this.template_title = template_title;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Leaves every field at its default and pages empty; callers can then hand the bean to parse.
     */
    public AlbumTemplateBean() {

    }

    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(String realPrice) {
        this.realPrice = realPrice;
    }

    public String getEditionName() {
        return editionName;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }

    /**
     * Writes into the given bean rather than creating one. A key that is absent leaves the current
     * value untouched. Any failure is thrown to the caller, for example a key holding a value that
     * is not an int, or a colour string that Color.parseColor rejects. Each call whose JSON has
     * "page" appends another PageBean, so parsing the same bean twice adds two pages.
     */
    public static void parse(AlbumTemplateBean test, JSONObject object,
                             String dir) throws Exception {
        if (object.has("album_title")) // 相册名称
            test.album_title = object.getString("album_title");
        if (object.has("template_title")) // 模板名字
            test.template_title = object.getString("template_title");
        if (object.has("page_number")) // 相册页码
            test.page_number = object.getInt("page_number");
        if (object.has("page_count")) // 相册页数
            test.page_count = object.getInt("page_count");
        if (object.has("page_pixel_width")) // 宽
            test.page_pixel_width = object.getInt("page_pixel_width");
        if (object.has("page_pixel_height")) // 高
            test.page_pixel_height = object.getInt("page_pixel_height");
        if (object.has("background_color")) // 相册背景颜色
            test.backgroundColor = Color.parseColor(object
                    .getString("background_color"));
        if (object.has("teacher_edit")) // 是否编辑
            test.teacherEdit = object.getInt("teacher_edit");
        if (object.has("is_certificate")) // 是否证书
            test.isCertificate = object.getInt("is_certificate");
        if (object.has("is_one_size_photo"))
            test.isOneSizePhoto = object.getInt("is_one_size_photo");
        // This block must stay after the width, height, page number, teacher_edit, is_certificate
        // and is_one_size_photo reads above. The PageBean copies those fields now, so moving the
        // block earlier would give the page zeros, or values left from an earlier parse.
        if (object.has("page")) {
            PageBean pageBean = new PageBean();
            pageBean.setPage_pixel_width(test.getPage_pixel_width());
            pageBean.setPage_pixel_height(test.getPage_pixel_height());
            pageBean.setPage(test.getPage_number());
            pageBean.setTeacherEdit(test.getTeacherEdit());
            pageBean.setIsCertificate(test.getIsCertificate());
            pageBean.setIsOneSizePhoto(test.getIsOneSizePhoto());
            // Receives the raw "page" array together with dir and this template's page number.
            pageBean.setElementTemplateBeens(ElementTemplateBean.parse(
                    object.getJSONArray("page"), dir, test.page_number));
            test.pages.add(pageBean);
        }
        // The price, edition and type fields below are read after the page is built, so they are
        // not copied into the PageBean.
        if (object.has("price")) // 模板价格
            test.price = object.getString("price");
        if (object.has("real_price"))// 打折后的价格
            test.realPrice = object.getString("real_price");
        if (object.has("edition_name"))// 版型名称
            test.editionName = object.getString("edition_name");
        if (object.has("date_type"))
            test.dateType = object.getInt("date_type");
        if (object.has("recommend_type"))
            test.recommendType = object.getInt("recommend_type");
    }

    /**
     * Parcel data is positional, so this order must match the Parcel constructor field for field.
     * Adding, removing or reordering a write here without the same change there shifts every later
     * read.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeFloat(fontScale);
        out.writeString(album_title);
        out.writeString(template_title);
        out.writeInt(page_number);
        out.writeInt(page_count);
        out.writeInt(page_pixel_width);
        out.writeInt(page_pixel_height);
        out.writeInt(backgroundColor);
        out.writeString(price);
        out.writeString(realPrice);
        out.writeInt(dateType);
        out.writeString(editionName);
        // Written as a generic list, so reading it back needs a class loader that can find
        // PageBean; the constructor supplies one.
        out.writeList(pages);
        out.writeInt(teacherEdit);
        out.writeInt(isCertificate);
        out.writeInt(isOneSizePhoto);
        out.writeInt(recommendType);
    }

    /**
     * Android uses this to rebuild beans from a Parcel, and newArray to allocate typed arrays of
     * them.
     */
    public static final Parcelable.Creator<AlbumTemplateBean> CREATOR = new Parcelable.Creator<AlbumTemplateBean>() {

        @Override
        public AlbumTemplateBean createFromParcel(Parcel source) {
            return new AlbumTemplateBean(source);
        }

        @Override
        public AlbumTemplateBean[] newArray(int size) {
            return new AlbumTemplateBean[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    public AlbumTemplateBean(Parcel in) {
        this.fontScale = in.readFloat();
        this.album_title = in.readString();
        this.template_title = in.readString();
        this.page_number = in.readInt();
        this.page_count = in.readInt();
        this.page_pixel_width = in.readInt();
        this.page_pixel_height = in.readInt();
        this.backgroundColor = in.readInt();
        this.price = in.readString();
        this.realPrice = in.readString();
        this.dateType = in.readInt();
        this.editionName = in.readString();
        // readList appends into the list it is given, so a fresh list is made first.
        this.pages = new ArrayList<PageBean>();
        in.readList(this.pages, PageBean.class.getClassLoader());
        this.teacherEdit = in.readInt();
        this.isCertificate = in.readInt();
        this.isOneSizePhoto = in.readInt();
        this.recommendType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
