/*
 * Callback that receives the UploadBatch whose album upload failed.
 */
package com.elneto.mibaby.asyncupload.interfacepackage;

import com.elneto.mibaby.asyncupload.bean.UploadBatch;

/**
 * 相册上传失败的接口
 */

public interface OnAlbumUpLoadFailedListener {
    void onUpLoadFailed(UploadBatch batch);
}
