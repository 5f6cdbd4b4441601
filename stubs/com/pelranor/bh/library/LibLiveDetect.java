// Stand-in for the face-liveness library, which is not served here.
package com.pelranor.bh.library;

import android.content.Context;

import com.pelranor.bh.utils.FileUtil;

import java.io.File;

/**
 * Stand-in for the liveness library's detector. Its licence check stays in force: init copies the
 * licence from the app's assets as the library does and refuses without one
 * (ERROR_LICENSE_FILE_NOT_FOUND); a licence that is there can't be verified without the native
 * engine, so it refuses that too (ERROR_CHECK_LICENSE_FAIL). Detection never starts.
 */
public final class LibLiveDetect {

    static final String LICENSE_FILE = "motion_liveness.lic";

    private static final LibLiveDetect INSTANCE = new LibLiveDetect();

    private static ResultCode refusal = ResultCode.ERROR_WRONG_STATE;

    public static LibLiveDetect getInstance() {
        return INSTANCE;
    }

    public static ResultCode init(Context context) {
        String dir = new File(context.getFilesDir(), "liveness").getPath();
        FileUtil.copyAssets(context, new String[]{LICENSE_FILE}, dir);
        File license = new File(dir, LICENSE_FILE);
        refusal = !license.isFile() || license.length() == 0
                ? ResultCode.ERROR_LICENSE_FILE_NOT_FOUND : ResultCode.ERROR_CHECK_LICENSE_FAIL;
        return refusal;
    }

    /** init never succeeds here, so the detector refuses to prepare, for init's reason. */
    public ResultCode prepare(int size) {
        return refusal;
    }

    public boolean setMotion(int motion) {
        return false;
    }

    /** No face can be found before the detector has started. */
    public FaceInfo detect(byte[] image, Size imageSize, Size previewSize, int orientation, BoundaryInfo boundary) {
        return null;
    }

    public byte[] getDetectImageData() {
        return null;
    }

    public void stopDetect(boolean keepImages, boolean keepVideo) {
    }

    public void release() {
    }
}
