// Stand-in for the EZVIZ camera cloud SDK, which is not served here.
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the EZVIZ camera cloud SDK's camera record: serial, name, channel number and cover.
 */
public class EZCameraInfo implements Parcelable {

    private String deviceSerial;
    private String cameraName;
    private int cameraNo;
    private String cameraCover;

    public EZCameraInfo() {
    }

    EZCameraInfo(Parcel in) {
        deviceSerial = in.readString();
        cameraName = in.readString();
        cameraNo = in.readInt();
        cameraCover = in.readString();
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setCameraNo(int cameraNo) {
        this.cameraNo = cameraNo;
    }

    public void setCameraCover(String cameraCover) {
        this.cameraCover = cameraCover;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceSerial);
        dest.writeString(cameraName);
        dest.writeInt(cameraNo);
        dest.writeString(cameraCover);
    }

    public static final Creator<EZCameraInfo> CREATOR = new Creator<EZCameraInfo>() {
        @Override
        public EZCameraInfo createFromParcel(Parcel in) {
            return new EZCameraInfo(in);
        }

        @Override
        public EZCameraInfo[] newArray(int size) {
            return new EZCameraInfo[size];
        }
    };
}
