/*
 * Holds one audio item's file path, length, size, upload type and ids, and lets it cross Android
 * component boundaries as a Parcel or through Java serialization. The Parcel form carries only id,
 * file, length and size, in that order. After a parcel round trip, uploadType is 0 and batchId and
 * entityId are null. Java serialization keeps every field.
 */
package com.elneto.mibaby.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AudioInfo implements Parcelable, Serializable {

    public int m_length;

    public String m_file;

    public int m_size;

    public int uploadType;

    public String batchId;

    public String entityId;

    public String id;

    public AudioInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. If one side changes without
     * the other, the values land in the wrong fields.
     */
    public AudioInfo(Parcel p) {
        id = p.readString();
        m_file = p.readString();
        m_length = p.readInt();
        m_size = p.readInt();
    }

    public String getBatchId() {
        return batchId;
    }

    public String getEntityId() {
        return entityId;
    }

    /**
     * getFile/setFile and getM_file/setM_file both read and write the same m_file field.
     */
    public String getFile() {
        return m_file;
    }

    public String getId() {
        return id;
    }

    public int getLength() {
        return m_length;
    }

    public String getM_file() {
        return m_file;
    }

    public int getM_size() {
        return m_size;
    }

    public int getUploadType() {
        return uploadType;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setFile(String m_file) {
        this.m_file = m_file;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLength(int m_length) {
        this.m_length = m_length;
    }

    public void setM_file(String m_file) {
        this.m_file = m_file;
    }

    public void setM_size(int m_size) {
        this.m_size = m_size;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(id);
        p.writeString(m_file);
        p.writeInt(m_length);
        p.writeInt(m_size);
    }

    /**
     * The Android framework calls this to rebuild instances from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
        @Override
        public AudioInfo createFromParcel(Parcel p) {
            return new AudioInfo(p);
        }

        @Override
        public AudioInfo[] newArray(int size) {
            return new AudioInfo[size];
        }
    };

}
