/*
 * Describes one album page: its page number, pixel size, three integer flags and the list of
 * ElementTemplateBean items placed on it. writeToParcel and the Parcel constructor carry these
 * values in one shared order, with the element list written last as a nested list. compareDate is
 * not written, so a page rebuilt from a parcel starts with it false.
 */
package com.elneto.mibaby.albumproduct.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PageBean implements Parcelable {

    public int page;

    public PageBean() {
    }

    public ArrayList<ElementTemplateBean> getElementTemplateBeens() {
        return elementTemplateBeens;
    }

    public void setElementTemplateBeens(ArrayList<ElementTemplateBean> elementTemplateBeens) {
        this.elementTemplateBeens = elementTemplateBeens;
    }

    /**
     * Starts as an empty list rather than null, so elements can be added at once; the setter
     * replaces the whole list.
     */
    public ArrayList<ElementTemplateBean> elementTemplateBeens = new ArrayList<>();
    public boolean compareDate = false;

    public boolean isCompareDate() {
        return compareDate;
    }

    public void setCompareDate(boolean compareDate) {
        this.compareDate = compareDate;
    }

    public int getPage_pixel_width() {
        return page_pixel_width;
    }

    public void setPage_pixel_width(int page_pixel_width) {
        this.page_pixel_width = page_pixel_width;
    }

    public int getPage_pixel_height() {
        return page_pixel_height;
    }

    public void setPage_pixel_height(int page_pixel_height) {
        this.page_pixel_height = page_pixel_height;
    }

    public int page_pixel_width;
    public int page_pixel_height;

    public int getPage() {
        return page;
    }
    public void setPage(int page) {
        this.page = page;
    }

    public int getTeacherEdit() {
        return teacherEdit;
    }

    public void setTeacherEdit(int teacherEdit) {
        this.teacherEdit = teacherEdit;
    }

    public int teacherEdit;//教师端是否编辑. 1是,0否

    public int getIsCertificate() {
        return isCertificate;
    }

    public void setIsCertificate(int isCertificate) {
        this.isCertificate = isCertificate;
    }

    public int isCertificate;//是否证书

    public int getIsOneSizePhoto() {
        return isOneSizePhoto;
    }

    public void setIsOneSizePhoto(int isOneSizePhoto) {
        this.isOneSizePhoto = isOneSizePhoto;
    }

    public int isOneSizePhoto;//是否一寸照

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.page);
        dest.writeInt(this.page_pixel_width);
        dest.writeInt(this.page_pixel_height);
        dest.writeInt(this.teacherEdit);
        dest.writeInt(this.isCertificate);
        dest.writeInt(this.isOneSizePhoto);
        // writeList writes each element with its own writeToParcel, so the list goes last and must
        // be read last.
        dest.writeList(this.elementTemplateBeens);
    }

    public PageBean(Parcel in) {
        this.page = in.readInt();
        this.page_pixel_width = in.readInt();
        this.page_pixel_height = in.readInt();
        this.teacherEdit = in.readInt();
        this.isCertificate = in.readInt();
        this.isOneSizePhoto = in.readInt();
        // A fresh list is created for readList to fill, and the ElementTemplateBean class loader
        // lets each entry's class be loaded and rebuilt through its CREATOR.
        this.elementTemplateBeens = new ArrayList<ElementTemplateBean>();
        in.readList(this.elementTemplateBeens, ElementTemplateBean.class.getClassLoader());
    }

    public static final Creator<PageBean> CREATOR = new Creator<PageBean>() {
        @Override
        public PageBean createFromParcel(Parcel source) {
            return new PageBean(source);
        }

        @Override
        public PageBean[] newArray(int size) {
            return new PageBean[size];
        }
    };
}
