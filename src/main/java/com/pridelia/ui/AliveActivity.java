/*
 * Runs a face liveness check: it reads the motion sequence, per-motion timeout, title and
 * recording options from the launching Intent and hands them to the shared DetectController
 * singleton. It also binds the camera preview, the motion pager and the countdown timer to that
 * controller. The controller reports back through the OnDetectListener callbacks, and each
 * callback posts its UI work to the main thread. onCompleted finishes with RESULT_OK, the image
 * bytes and the video string; errors, timeout, the back button and missing permissions finish with
 * RESULT_CANCELED and a toast. privateInit does all setup and runs again after a pause/resume or a
 * display rotation change, each time after doRealease has stopped and released the controller.
 */
package com.pridelia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelia.prompt.MotionPrompt;

import com.pridelia.utils.DetectController;
import com.pridelia.view.CircleTimeView;
import com.pridelia.view.FixedSpeedScroller;
import com.pridelia.view.MotionPagerAdapter;
import com.pridelia.view.TimeViewContoller;
import com.facecore.bh.R;
import com.pelranor.bh.camera.CameraError;
import com.pelranor.bh.camera.PreviewView;
import com.pelranor.bh.library.FaceInfo.FaceDistance;
import com.pelranor.bh.library.FaceInfo.FaceState;
import com.pelranor.bh.library.ResultCode;

import java.lang.reflect.Field;

/**
 * The UI layer of detection: shows the camera preview, the motion animations and the timer,
 * and returns the detection result to the caller.
 */
public class AliveActivity extends Activity implements DetectController.OnDetectListener {

    /**
     * Written to the log once in onCreate.
     */
    public static final String VERSION = "5.1.0.0-bas20190108.01";
    /**
     * Intent key for the int[] motion sequence passed to DetectController.setMotionSequence; its
     * length also sets the default recording duration.
     */
    public static final String EXTRA_SEQUENCES = "extra_sequences";
    public static final String EXTRA_TITLE = "extra_alive_activity_title";
    /**
     * Intent key for the per-motion timeout; it is given to the circular timer and multiplied by
     * the sequence length for the default recording duration.
     */
    public static final String EXTRA_MOTION_TIMEOUT = "extra_motion_timeout";
    public static final String EXTRA_IS_RECODING = "extra_is_recoding";
    public static final String EXTRA_RECODING_DURATION = "extra_recoding_duration";
    public static final String EXTRA_RECODING_SAVE_PATH = "extra_recoding_save_path";
    /**
     * Result Intent key for the byte[] image delivered by onCompleted.
     */
    public static final String EXTRA_RESULT_IMG_DATA = "result_img_data";
    /**
     * Result Intent key for the video String delivered by onCompleted.
     */
    public static final String EXTRA_RESULT_VIDEO_DATA = "result_video_data";
    /**
     * Used when the launching Intent has no EXTRA_MOTION_TIMEOUT.
     */
    public static final int DEFAULT_MOTION_TIMEOUT = 10;
    public TextView mNoteTextView = null;
    /**
     * the timeout of each motion
     */
    public int motionTimeOut = DEFAULT_MOTION_TIMEOUT;
    public View mDetectLayout = null;
    public ViewPager mAnimationView = null;
    public PreviewView mCameraPreviewView = null;
    public TimeViewContoller mTimerViewContoller = null;
    public ImageView mCommonBackground = null;
    /**
     * Set only by checkIfMiMix, and only for models that get the sensor-portrait orientation and
     * the rotation listener.
     */
    public boolean mIsMiMix1or2 = false;
    public OrientationEventListener mOrientationListener;
    /**
     * Display rotation recorded by checkIfMiMix; the orientation listener compares the live
     * rotation against it to decide whether to rebuild the screen.
     */
    public int mCurrentRotation;
    /**
     * Set in onPause so that the next onResume re-runs privateInit. It stays false on the first
     * onResume after onCreate, so setup does not run twice.
     */
    public boolean isForceRetry = false;

    /**
     * Needs both storage-write and camera permission. Below API 23 it returns true, because
     * permissions are granted at install time there.
     */
    @SuppressLint("NewApi")
    private boolean checkPermission() {
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentApiVersion >= 23) {
            String permissionStr = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if (this.checkSelfPermission(permissionStr) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }

            permissionStr = android.Manifest.permission.CAMERA;
            if (this.checkSelfPermission(permissionStr) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * releases resources
     */
    private void doRealease() {
        // Stops the timer, the pager animation, detection and the audio/visual prompt, and
        // releases the controller. The controller must be released here because privateInit
        // initializes it again.
        Log.d("AliveActivity", "doRealease.");

        if (mTimerViewContoller != null) {
            mTimerViewContoller.stop();
        }
        if (mAnimationView != null) {
            ((MotionPagerAdapter) mAnimationView.getAdapter()).stopAnimation();
        }
        DetectController.getInstance().stopDetection();
        DetectController.getInstance().release();
        MotionPrompt.getInstance().stop();
    }

    /**
     * exits current activity
     *
     * @param code reason of exiting
     */
    private void exit(int code) {
        // Detection stops at once on the calling thread, which may be a detection callback thread;
        // the view work and finish() are posted to the UI thread.
        DetectController.getInstance().stopDetection();
        final int messageId = code;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTimerViewContoller != null) {
                    mTimerViewContoller.stop();
                }
                // A messageId of -1, returned by getMessageId for unrecognized errors, finishes
                // without a toast.
                showErrorMessage(messageId);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private int getMessageId(String error) {
        // Matches the error string against enum constant names. Any name not listed, including
        // null, keeps -1, which showErrorMessage ignores.
        int resultId = -1;
        if (ResultCode.ERROR_MODEL_FILE_NOT_FOUND.name().equals(error)) {
            resultId = R.string.txt_error_model_not_found;
        } else if (ResultCode.ERROR_LICENSE_FILE_NOT_FOUND.name().equals(error)) {
            resultId = R.string.txt_error_license_not_found;
        } else if (ResultCode.ERROR_CHECK_CONFIG_FAIL.name().equals(error)) {
            resultId = R.string.txt_error_config;
        } else if (ResultCode.ERROR_CHECK_LICENSE_FAIL.name().equals(error)) {
            resultId = R.string.txt_error_license;
        } else if (ResultCode.ERROR_CHECK_MODEL_FAIL.name().equals(error)) {
            resultId = R.string.txt_error_model;
        } else if (ResultCode.ERROR_LICENSE_EXPIRE.name().equals(error)) {
            resultId = R.string.txt_error_license_expire;
        } else if (ResultCode.ERROR_LICENSE_PACKAGE_NAME_MISMATCH.name().equals(error)) {
            resultId = R.string.txt_error_license_package_name;
        } else if (ResultCode.ERROR_WRONG_STATE.name().equals(error)) {
            resultId = R.string.txt_error_state;
        } else if (FaceState.OUT_OF_BOUND.name().equals(error)) {
            resultId = R.string.txt_error_action_over;
        } else if (CameraError.OPEN_CAMERA.name().equals(error)) {
            resultId = R.string.txt_error_camera;
        }

        return resultId;
    }

    /**
     * initializes views
     */
    private void initDetectLayout() {
        mAnimationView = (ViewPager) this.findViewById(R.id.pager_action);
        // Returning true consumes every touch, so the user cannot swipe pages; only onUpdataMotion
        // changes the page.
        mAnimationView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mAnimationView.setAdapter(new MotionPagerAdapter(DetectController.getInstance()
                .getMotionSequence()));

        // replace the pager's scroller to control the page switching speed
        try {
            Field mScroller;
            // Replaces ViewPager's private scroller by reflection with a FixedSpeedScroller. If
            // the field is missing or not accessible, the exception is printed and the default
            // scroller stays in place.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(mAnimationView.getContext());
            mScroller.set(mAnimationView, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        CircleTimeView timerView = (CircleTimeView) this.findViewById(R.id.time_view);
        // The countdown starts from the per-motion timeout; when it runs out, the callback below
        // cancels with the timeout message.
        timerView.setTime(motionTimeOut);
        mTimerViewContoller = new TimeViewContoller(timerView);
        mTimerViewContoller.setCallBack(new TimeViewContoller.CallBack() {
            @Override
            public void onTimeEnd() {
                exit(R.string.txt_error_timeout);
            }
        });
    }

    private void privateInit() {
        // Keeps the screen on while the user performs the motions.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        boolean hasPermission = checkPermission();
        if (!hasPermission) {
            // Leaves before any layout or controller setup, so the activity finishes with
            // RESULT_CANCELED without binding the camera.
            exit(R.string.txt_error_permission);
            return;
        }

        // Must run before setContentView so the requested orientation and mCurrentRotation are set
        // before the views are built.
        checkIfMiMix();

        this.setContentView(R.layout.activity_alive);

        // The listener must be set before initialize/startDetection at the end, or early callbacks
        // would not reach this activity.
        DetectController.getInstance().setListener(this);

        Intent intent = getIntent();
        int[] sequence = intent.getIntArrayExtra(EXTRA_SEQUENCES);
        // The sequence must be set before it is read for the recording default below and by
        // MotionPagerAdapter in initDetectLayout.
        DetectController.getInstance().setMotionSequence(sequence);
        motionTimeOut = intent.getIntExtra(EXTRA_MOTION_TIMEOUT, DEFAULT_MOTION_TIMEOUT);

        boolean isRecoding = intent.getBooleanExtra(EXTRA_IS_RECODING, false);
        // Default recording length is the timeout times the number of motions, for example 10 × 3
        // motions = 30.
        int recdoingDuration = intent.getIntExtra(EXTRA_RECODING_DURATION, motionTimeOut * DetectController.getInstance().getMotionSequence().length);
        String filePath = intent.getStringExtra(EXTRA_RECODING_SAVE_PATH);
        DetectController.getInstance().startRecording(isRecoding, recdoingDuration, filePath);

        ImageView backImage = (ImageView) this.findViewById(R.id.btn_back);
        if (backImage != null) {
            backImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    exit(R.string.txt_error_canceled);
                }
            });
        }

        TextView titleTextView = (TextView) this.findViewById(R.id.bh_txt_title);
        if (titleTextView != null) {
            String title = getIntent().getStringExtra(EXTRA_TITLE);
            // A null or empty extra falls back to the built-in default title.
            if (title == null || "".equals(title)) {
                title = "刷脸认证";
            }
            titleTextView.setText(title);
        }

        // find views from layout
        mCommonBackground = (ImageView) findViewById(R.id.iv_common_background);
        mNoteTextView = (TextView) findViewById(R.id.txt_note);
        mCameraPreviewView = (PreviewView) this.findViewById(R.id.camera_preview);

        // bind UIs with detection controller
        DetectController.getInstance().bindPreview(mCameraPreviewView);
        // The preview is bound to the controller first, then its views are initialized and sized
        // to a fixed 640×480 detection frame.
        mCameraPreviewView.initViews();
        mCameraPreviewView.setVisibility(View.GONE);
        mCameraPreviewView.setVisibility(View.VISIBLE);
        int detectWidth = 640;
        int detectHeight = 480;
        mCameraPreviewView.updatePreviewSize(detectWidth, detectHeight);

        mDetectLayout = findViewById(R.id.layout_detect);
        initDetectLayout();
        // Initialization and start come last, after every view the callbacks touch (note text,
        // background, pager, timer) has been assigned.
        DetectController.getInstance().initialize(this);
        DetectController.getInstance().startDetection();
    }

    private void retry() {
        privateInit();
    }

    private void setUpOrientationListener() {
        // Disables any earlier listener, because retry runs checkIfMiMix again and would otherwise
        // leave several listeners running.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        mOrientationListener = new OrientationEventListener(this,
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Sensor events arrive for every small tilt. A rebuild happens only when the
                // display rotation differs from the recorded one, and privateInit then records the
                // new rotation.
                if (mCurrentRotation != getScreenRotation()) {
                    doRealease();
                    retry();
                }
            }
        };
        // Devices without an orientation sensor keep the listener disabled, so no
        // rotation-triggered rebuild happens on them.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
    }

    private void showErrorMessage(int messageId) {
        if (messageId != -1) {
            Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * check if current device is MIMix or MIMix 2
     */
    public void checkIfMiMix() {
        // Model names containing "mix" but no "3" get sensor-driven portrait plus the rotation
        // listener. All other devices are locked to plain portrait.
        if (Build.MODEL != null && Build.MODEL.toLowerCase().contains("mix")) {
            if (!Build.MODEL.contains("3")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                setUpOrientationListener();
                mIsMiMix1or2 = true;
                Log.d("AliveActivity", "Device: MI Mix or MI Mix 2.");
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mCurrentRotation = getScreenRotation();

        return;
    }

    public int getScreenRotation() {
        return (getWindowManager().getDefaultDisplay().getRotation());
    }

    @Override
    public void onAlign(final FaceState state, final FaceDistance distance) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Distance takes priority: a too-close or too-far face shows that hint whatever
                // its state.
                if (distance == FaceDistance.CLOSE) {
                    mNoteTextView.setText(R.string.common_face_too_close);
                } else if (distance == FaceDistance.FAR) {
                    mNoteTextView.setText(R.string.common_face_too_far);
                } else {
                    if (state == FaceState.NORMAL) {
                        mNoteTextView.setText(R.string.common_detecting);
                    } else {
                        mNoteTextView.setText(R.string.common_tracking_missed);
                    }
                }
            }
        });
    }

    @Override
    public void onCompleted(final byte[] image, final String video) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops the timer, animation and prompt before finishing, so none of them fires
                // after the result is set.
                mTimerViewContoller.stop();
                ((MotionPagerAdapter) mAnimationView.getAdapter()).stopAnimation();
                MotionPrompt.getInstance().stop();
                Intent intent = new Intent();
                intent.putExtra(EXTRA_RESULT_IMG_DATA, image);
                intent.putExtra(EXTRA_RESULT_VIDEO_DATA, video);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("AliveActivity", VERSION);
        privateInit();
    }

    @Override
    public void onError(String error) {
        // Unrecognized error strings map to -1, so the activity finishes cancelled with no toast.
        exit(getMessageId(error));
    }

    @Override
    public void onPause() {
        // The listener is disabled first so that a rotation event during the release cannot start
        // a rebuild.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        doRealease();
        isForceRetry = true;
        super.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();

        // Only a resume that follows onPause rebuilds, because doRealease released the controller
        // there.
        if (isForceRetry) {
            isForceRetry = false;
            retry();
        }
    }

    @Override
    public void onState(final FaceState state, final FaceDistance distance, final Rect position) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null, missed, unknown or out-of-bound face shows the no-face background; any
                // other state shows the face icon.
                if (state == null || state == FaceState.MISSED
                        || state == FaceState.UNKNOWN || state == FaceState.OUT_OF_BOUND) {
                    mCommonBackground.setImageResource(R.drawable.icon_user_no_face);
                } else {
                    mCommonBackground.setImageResource(R.drawable.icon_user_face);
                }
            }
        });
    }

    @Override
    public void onUpdataMotion(final int motionIndex, final int motionLevel) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On the first motion the note text is hidden, the detection layout is shown, and
                // the pager jumps to page 0 without animation; later indexes scroll with
                // animation.
                if (motionIndex == 0) {
                    mNoteTextView.setVisibility(View.GONE);
                    mDetectLayout.setVisibility(View.VISIBLE);
                    mAnimationView.setCurrentItem(0, false);
                }
                mAnimationView.setCurrentItem(motionIndex, true);
                // Starts the countdown for the current motion and plays the prompt for its level.
                mTimerViewContoller.setTimerRunning(true);
                MotionPrompt.getInstance().prompt(AliveActivity.this, motionLevel);
            }
        });
    }
}
