/*
 * Callback pair reporting integer progress for a batch, and a finished upload by its id.
 */
package com.elneto.mibaby.asyncupload.interfacepackage;

import com.elneto.mibaby.asyncupload.bean.UploadBatch;

public interface OnUploadListener {
    void onProgress(UploadBatch book, int progress);
    void finished(String id);
}
