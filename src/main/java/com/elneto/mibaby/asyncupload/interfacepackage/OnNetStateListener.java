/*
 * Callback pair: one method takes a batch hit by a bad network, the other takes an upload id to
 * resume.
 */
package com.elneto.mibaby.asyncupload.interfacepackage;

import com.elneto.mibaby.asyncupload.bean.UploadBatch;

public interface OnNetStateListener {
    void onBadNetState(UploadBatch batch);
    void recoverUpLoad(String upLoadId);
}
