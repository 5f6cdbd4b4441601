/*
 * Holds the recording limits in seconds for each screen and starts VideoRecordActivity for a
 * result. The caller passes one of the limits and gets the recorded path back under request code
 * 123.
 */
package com.elneto.mibaby.common.qupai;

import android.app.Activity;
import android.content.Intent;

/**
 * 录小视频：各处的最长时长（秒）和打开录制页。录好后调用方在 onActivityResult(123) 里读 "output_path"。
 */
public class Contant {
    /** 家长发动态、成长记录、亲子圈最长 10 秒。 */
    public static final int PARENT_DURATION_MAX_LIMIT = 10;
    /** 老师发成长记录最长 60 秒。 */
    public static final int TEACHER_DURATION_MAX_LIMIT = 60;
    /** 班级相册最长 60 秒。 */
    public static final int ALBUM_DURATION_MAX_LIMIT = 60;
    /**
     * The caller's onActivityResult must match this code before it reads the "output_path" extra.
     */
    public static final int REQUEST_CODE_RECORD = 123;

    public static void startRecordActivity(Activity activity, int maxDuration) {
        Intent intent = new Intent(activity, VideoRecordActivity.class);
        intent.putExtra(VideoRecordActivity.EXTRA_MAX_DURATION, maxDuration);
        activity.startActivityForResult(intent, REQUEST_CODE_RECORD);
    }
}
