// Stand-in for the SenseTime face-liveness library, which is not served here.
package com.sensetime.library.finance.liveness;

import java.util.List;

/**
 * Stand-in for the liveness library's native motion-liveness engine. The engine and its licence
 * can't be had here (com.pelranor.bh.library.LibLiveDetect refuses to start without a licence), so
 * no detection has run and there are no images of one.
 */
public class MotionLivenessApi {

    private static final MotionLivenessApi INSTANCE = new MotionLivenessApi();

    public static MotionLivenessApi getInstance() {
        return INSTANCE;
    }

    /** The images of the last passed detection: null, as none has run. */
    public List<byte[]> getLastDetectImages() {
        return null;
    }
}
