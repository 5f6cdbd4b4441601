// Stand-in for the face-liveness library, which is not served here.
package com.pelranor.bh.library;

import android.graphics.Rect;

/**
 * Stand-in for the liveness library's result for one frame: the face's state, its distance, its
 * place in the preview and whether the asked motion passed.
 */
public final class FaceInfo {

    public enum FaceState {
        NORMAL, MISSED, UNKNOWN, OUT_OF_BOUND
    }

    public enum FaceDistance {
        UNKNOWN, NORMAL, CLOSE, FAR
    }

    private final FaceState faceState;
    private final FaceDistance faceDistance;
    private final Rect faceRect;
    private final boolean pass;

    FaceInfo(FaceState faceState, FaceDistance faceDistance, Rect faceRect, boolean pass) {
        this.faceState = faceState;
        this.faceDistance = faceDistance;
        this.faceRect = faceRect;
        this.pass = pass;
    }

    public FaceState getFaceState() {
        return faceState;
    }

    public FaceDistance getFaceDistance() {
        return faceDistance;
    }

    public Rect getFaceRect() {
        return faceRect;
    }

    public boolean isPass() {
        return pass;
    }
}
