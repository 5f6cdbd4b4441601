/*
 * Holds the update details for an app release and builds them from a JSON object. parse reads each
 * known key only when it is present, so a missing key leaves its string null or its int 0. A
 * JSONException from a value of the wrong type is printed, and the partly filled object is still
 * returned.
 */
package com.elneto.mibaby.registerlogin.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    /**
     * version: 版本号
     * date: 日期
     * info: 更新信息
     * download: 下载地址
     * remark: 备注
     * version_code: 版本号（整数）
     * size: 安装包大小
     */

    public String version;
    public String date;
    public String info;
    public String download;
    public String remark;
    /**
     * Filled from the JSON key version_code. It is the only key whose spelling differs from the
     * field name.
     */
    public int versionCode;
    public int size;

    /**
     * All keys are read in a fixed order inside one try block, so a bad value stops the later keys
     * from being read. For example, a non-numeric version_code throws, and size stays 0 even when
     * the JSON has it.
     */
    public static AppInfo parse(JSONObject jsonObject) {
        AppInfo appInfo = new AppInfo();
        try {
            if (jsonObject.has("version")) {
                appInfo.setVersion(jsonObject.getString("version"));
            }
            if (jsonObject.has("date")) {
                appInfo.setDate(jsonObject.getString("date"));
            }
            if (jsonObject.has("info")) {
                appInfo.setInfo(jsonObject.getString("info"));
            }
            if (jsonObject.has("download")) {
                appInfo.setDownload(jsonObject.getString("download"));
            }
            if (jsonObject.has("remark")) {
                appInfo.setRemark(jsonObject.getString("remark"));
            }
            if (jsonObject.has("version_code")) {
                appInfo.setVersionCode(jsonObject.getInt("version_code"));
            }
            if (jsonObject.has("size")) {
                appInfo.setSize(jsonObject.getInt("size"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return appInfo;
    }

    public String getDate() {
        return date;
    }

    public String getDownload() {
        return download;
    }

    public String getInfo() {
        return info;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Returns the int size widened to double. The value is always a whole number because setSize
     * only takes an int.
     */
    public double getSize() {
        return size;
    }

    public String getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
