/*
 * Callback that receives the UploadBatch whose upload has finished.
 */
package com.elneto.mibaby.asyncupload.interfacepackage;

import com.elneto.mibaby.asyncupload.bean.UploadBatch;

public interface OnAlbumFinishedListener {
    void onUploadFinished(UploadBatch batch);
}
