// Stand-in for the face-liveness library, which is not served here.
package com.pelranor.bh.camera;

/**
 * Stand-in for the liveness library's camera errors.
 */
public enum CameraError {
    OPEN_CAMERA
}
