// Stand-in for the face-liveness library, which is not served here.
package com.facecore.bh;

/**
 * Stand-in for the face-liveness library's resource class: the names its screen
 * (com.pridelia.ui.AliveActivity) uses, pointing at this app's stubs_ resources.
 */
public final class R {

    public static final class layout {
        public static final int activity_alive = com.elneto.mibaby.R.layout.stubs_activity_alive;
    }

    public static final class id {
        public static final int pager_action = com.elneto.mibaby.R.id.stubs_pager_action;
        public static final int time_view = com.elneto.mibaby.R.id.stubs_time_view;
        public static final int btn_back = com.elneto.mibaby.R.id.stubs_btn_back;
        public static final int bh_txt_title = com.elneto.mibaby.R.id.stubs_bh_txt_title;
        public static final int iv_common_background = com.elneto.mibaby.R.id.stubs_iv_common_background;
        public static final int txt_note = com.elneto.mibaby.R.id.stubs_txt_note;
        public static final int camera_preview = com.elneto.mibaby.R.id.stubs_camera_preview;
        public static final int layout_detect = com.elneto.mibaby.R.id.stubs_layout_detect;
    }

    public static final class string {
        public static final int txt_error_model_not_found = com.elneto.mibaby.R.string.stubs_txt_error_model_not_found;
        public static final int txt_error_license_not_found = com.elneto.mibaby.R.string.stubs_txt_error_license_not_found;
        public static final int txt_error_config = com.elneto.mibaby.R.string.stubs_txt_error_config;
        public static final int txt_error_license = com.elneto.mibaby.R.string.stubs_txt_error_license;
        public static final int txt_error_model = com.elneto.mibaby.R.string.stubs_txt_error_model;
        public static final int txt_error_license_expire = com.elneto.mibaby.R.string.stubs_txt_error_license_expire;
        public static final int txt_error_license_package_name = com.elneto.mibaby.R.string.stubs_txt_error_license_package_name;
        public static final int txt_error_state = com.elneto.mibaby.R.string.stubs_txt_error_state;
        public static final int txt_error_action_over = com.elneto.mibaby.R.string.stubs_txt_error_action_over;
        public static final int txt_error_camera = com.elneto.mibaby.R.string.stubs_txt_error_camera;
        public static final int txt_error_timeout = com.elneto.mibaby.R.string.stubs_txt_error_timeout;
        public static final int txt_error_permission = com.elneto.mibaby.R.string.stubs_txt_error_permission;
        public static final int txt_error_canceled = com.elneto.mibaby.R.string.stubs_txt_error_canceled;
        public static final int common_face_too_close = com.elneto.mibaby.R.string.stubs_common_face_too_close;
        public static final int common_face_too_far = com.elneto.mibaby.R.string.stubs_common_face_too_far;
        public static final int common_detecting = com.elneto.mibaby.R.string.stubs_common_detecting;
        public static final int common_tracking_missed = com.elneto.mibaby.R.string.stubs_common_tracking_missed;
    }

    public static final class drawable {
        public static final int icon_user_face = com.elneto.mibaby.R.drawable.stubs_icon_user_face;
        public static final int icon_user_no_face = com.elneto.mibaby.R.drawable.stubs_icon_user_no_face;
    }
}
