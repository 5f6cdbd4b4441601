// Stand-in for the face-liveness library, which is not served here.
package com.pelranor.bh.camera;

/**
 * Stand-in for the liveness library's camera callbacks: each preview frame, or an error.
 */
public interface OnCameraListener {

    void onCameraDataFetched(byte[] data);

    void onError(CameraError error);
}
