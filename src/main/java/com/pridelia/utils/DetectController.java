/*
 * Runs a camera-based liveness check as one shared instance. The camera callback copies each frame
 * into a shared buffer under a lock and raises a flag. A single background worker polls that flag,
 * copies the frame into its own buffer, runs face detection and passes the result to a
 * LivenessState. That state first waits for a steady, well-placed face and then walks through a
 * sequence of motions, reporting progress, errors and the final image to the listener. The
 * expected order is setListener and initialize, then bindPreview, startDetection, and finally
 * stopDetection or release.
 */
package com.pridelia.utils;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;

import com.pelranor.bh.camera.CameraError;
import com.pelranor.bh.camera.CameraHandle;
import com.pelranor.bh.camera.OnCameraListener;
import com.pelranor.bh.camera.PreviewView;
import com.pelranor.bh.library.BoundaryInfo;
import com.pelranor.bh.library.FaceInfo;
import com.pelranor.bh.library.LibLiveDetect;
import com.pelranor.bh.library.ResultCode;
import com.pelranor.bh.library.Size;
import com.sensetime.library.finance.liveness.MotionLivenessApi;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DetectController {
    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call.
     */
    public static class SingletonHolder {
        public static final DetectController INSTANCE = new DetectController();

        public static DetectController get() {
            return INSTANCE;
        }
    }
    public static DetectController getInstance() {
        return SingletonHolder.get();
    }
    /**
     * Controls the worker loop. It is true until startDetection runs, and is set back to true by
     * stopDetection and when the last motion passes.
     */
    public boolean stopped = true;
    /**
     * Set by the camera callback and cleared by the worker after each detection. It is also
     * cleared while the camera is not ready.
     */
    public boolean frameReady = false;
    public boolean motionStarted = false;
    /**
     * Each value is passed to setMotion in turn, and motionIndex points into it.
     */
    public int[] motionSequence = new int[]{0, 1, 2, 3};
    /**
     * Stays -1 until resetMotion sets it to 0, and is only read once motionStarted is true.
     */
    public int motionIndex = -1;
    /**
     * Wall-clock time in milliseconds when the current motion began, used by the 800 ms filter in
     * checkResult.
     */
    public long motionStartTime = -1l;
    public int previewHeight, previewWidth;
    public LivenessState livenessState;
    /**
     * The worker's private copy of the frame, so detection runs outside frameLock. It is sized
     * from the first frame and then reused.
     */
    public byte[] detectBuffer = null;
    public OnDetectListener listener;
    public ExecutorService executor = null;
    /**
     * Latest camera frame, written by the callback and read by the worker, both under frameLock.
     */
    public byte[] frameData;
    private final Object frameLock = new Object();
    /**
     * One counter per FaceDistance ordinal, accumulated over a five-frame window while aligning.
     */
    public int[] distanceStat = new int[]{0, 0, 0, 0};
    public int statCount = 0;
    /**
     * Cycles 0 to 4, and the window is reported each time it wraps to 0.
     */
    public int sampleIndex = 0;


    public int prepareSize = 256;


    /**
     *  初始化
     * @param activity activity
     */
    public void initialize(Context activity) {
        // On failure the code name is reported and livenessState keeps its old value, which is
        // null after a release, so the worker skips every frame.
        ResultCode resultCode = LibLiveDetect.init(activity);
        if (resultCode != ResultCode.OK) {
            if (listener != null) {
                listener.onError(resultCode.name());
            }
            return;
        }
        // A new state object resets the stable-face timer and the motion flags for this session.
        livenessState = new DefaultLivenessState();
        motionStarted = false;
    }

    /**
     * 检测完成或者异常 释放资源
     */
    public synchronized void release() {
        // Cleared first, so detection callbacks during and after teardown produce no events.
        listener=null;
        CameraHandle.INSTANCE.stopVideoRecoder();
        LibLiveDetect.getInstance().release();
        // Waits at most 100 ms for the worker. The worker only leaves its loop once stopped is
        // true.
        shutdownExecutor();
        livenessState = null;
        motionStarted = false;
    }

    public byte[] getLastDetectImage() {
        List<byte[]> imgs = MotionLivenessApi.getInstance().getLastDetectImages();
        if (imgs == null) {
            return null;
        }
        byte[] img = null;
        // Prefers the second image when there are at least two. For example, with three images,
        // index 1 is returned.
        if (imgs.size() > 1) {
            img = imgs.get(1);
        } else {
            img = imgs.get(0);
        }
        return img;
    }


    /**
     *  开始录像
     */
    public void startRecording(boolean needRecording, int duration, String savePath) {
        // When needRecording is false, recording is not set up and duration and savePath are
        // ignored.
        if (needRecording) {
            CameraHandle.INSTANCE.initRecording(duration, savePath);
        }
    }


    /**
     *  预览绑定
     */
    public void bindPreview(PreviewView previewView) {
        this.bindPreviewWithSize(previewView, previewView.getWidth(), previewView.getHeight());
    }
    /**
     *  预览绑定
     */
    public void bindPreviewWithSize(PreviewView previewView, int wid, int heig) {
        // Stored as the display size for detect. The detection boundary is centred at half of each
        // dimension, with a radius of half the width.
        this.previewWidth = wid;
        this.previewHeight = heig;
        CameraHandle.INSTANCE.setOnCameraListener(new OnCameraListener() {
            @Override
            public void onCameraDataFetched(byte[] data) {
                if (data != null) {
                    // The buffer is allocated once, from the length of the first non-empty frame.
                    synchronized (frameLock) {
                        if (data.length < 1) {
                            return;
                        }
                        if (frameData == null) {
                            frameData = new byte[data.length];
                        }
                        // Zeroing before the copy means that if a later frame is shorter, the tail
                        // holds zeros rather than bytes from the previous frame.
                        Arrays.fill(frameData, (byte) 0);
                        System.arraycopy(data,0,frameData,0,data.length);
                        frameReady = true;
                    }
                }

            }

            @Override
            public void onError(CameraError error) {
                if (listener != null) {
                    listener.onError(error.name());
                }
            }
        });

    }


    /**
     *  设置检测动作顺序
     */
    public void setMotionSequence(int[] seq) {
        // A null or empty sequence keeps the previous one. Otherwise the caller's array is stored
        // as is, not copied.
        if (seq == null) {
            return;
        }
        if (seq.length != 0) {
            motionSequence = seq;
        }
    }
    /**
     *  设置检测监听器
     */
    public synchronized void setListener(OnDetectListener listener) {
        this.listener = listener;
    }


    /**
     *  开始检测
     */
    public void startDetection() {
        // Each call creates a new single-thread executor whose one task runs the whole detection
        // loop.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // If prepare fails, the detector is stopped and prepared once more. A second
                // failure is reported and ends the task.
                ResultCode result = LibLiveDetect.getInstance().prepare(prepareSize);
                if (result != ResultCode.OK) {
                    LibLiveDetect.getInstance().stopDetect(false, false);
                    result = LibLiveDetect.getInstance().prepare(prepareSize);
                    if (result != ResultCode.OK) {
                        if (listener != null) {
                            listener.onError(result.name());
                        }
                        return;
                    }
                }
                while (!stopped) {
                    // While the camera is not ready, the loop drops the pending-frame flag and
                    // spins without sleeping.
                    if (!CameraHandle.INSTANCE.isCameraReady()) {
                        frameReady = false;
                        continue;
                    }
                    // Polls for a new frame every 10 ms.
                    if (!frameReady) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    // Set only by a successful initialize, so frames are skipped until then and
                    // after release.
                    if (livenessState == null) {
                        continue;
                    }
                    // The motion is set before each detection so the detector matches against the
                    // current step.
                    livenessState.beforeDetect();
                    // The copy is made under the lock so the camera callback can overwrite
                    // frameData while detect runs on detectBuffer.
                    synchronized (frameLock) {
                        if (detectBuffer == null) {
                            detectBuffer = new byte[frameData.length];
                        }
                        System.arraycopy(frameData, 0, detectBuffer, 0, frameData.length);
                    }
                    FaceInfo faceInfo = LibLiveDetect.getInstance().detect(detectBuffer, new Size(CameraHandle.INSTANCE.getCameraPreviewWidth(), CameraHandle.INSTANCE.getCameraPreviewHeight()), new Size(previewWidth, previewHeight), CameraHandle.INSTANCE.getPreviewOrientation(), new BoundaryInfo(previewWidth / 2, previewHeight / 2, previewWidth / 2));
                    // A frame that arrives during detect has its flag cleared here, so the worker
                    // waits for the next callback.
                    frameReady = false;
                    // Results obtained after a stop are not judged.
                    if (stopped) {
                        break;
                    }
                    livenessState.checkResult(faceInfo);
                }

            }
        });
        stopped = false;
    }

    /**
     *  停止检测
     */
    public synchronized void stopDetection() {
        // The loop ends on its next check. The executor itself is only shut down by release.
        stopped = true;
        LibLiveDetect.getInstance().stopDetect(false, false);
    }



    public interface OnDetectListener {
        void onError(String error);

        void onState(FaceInfo.FaceState state, FaceInfo.FaceDistance distance, Rect rect);

        void onAlign(FaceInfo.FaceState status, FaceInfo.FaceDistance distance);

        void onUpdataMotion(int index, int motion);

        void onCompleted(byte[] imageData, String videoName);
    }


    /**
     * Both methods run on the worker thread: beforeDetect before each detect call and checkResult
     * with its result.
     */
    public interface LivenessState {
        void beforeDetect();

        void checkResult(FaceInfo faceInfo);
    }

    public class DefaultLivenessState implements LivenessState {
        /**
         * Uptime in milliseconds when the face first became well placed, or -1 when no timer is
         * running.
         */
        public long faceStableStartTime = -1;
        public boolean motionPrepared = false;
        /**
         * True right after a motion switch, which holds back matching until the 800 ms filter
         * clears it.
         */
        public boolean motionReady = true;
        /**
         * Counts bad frames across the whole alignment phase. It is not reset by good frames.
         */
        public int abnormalCount = 0;

        public DefaultLivenessState() {
        }

        @Override
        public void beforeDetect() {
            // In the motion phase the current motion is set on every frame. While aligning, only
            // the first motion is set, retried until setMotion returns true.
            if (motionStarted) {
                motionPrepared = LibLiveDetect.getInstance().setMotion(motionSequence[motionIndex]);
            } else {
                if (!motionPrepared) {
                    motionPrepared = LibLiveDetect.getInstance().setMotion(motionSequence[0]);
                }
            }
        }

        @Override
        public void checkResult(FaceInfo faceInfo) {
            if (faceInfo == null) {
                return;
            }
            synchronized (this) {
                FaceInfo.FaceState faceState = faceInfo.getFaceState();
                if (motionStarted) {
                    //活体
                    boolean isLiving = faceInfo.isPass();
                    FaceInfo.FaceDistance dist = faceInfo.getFaceDistance();
                    // Such frames are reported as an OUT_OF_BOUND error and skipped, but detection
                    // continues.
                    if (faceState == null || faceState == FaceInfo.FaceState.UNKNOWN || faceState == FaceInfo.FaceState.OUT_OF_BOUND) {
                        if (listener != null) {
                            listener.onError(FaceInfo.FaceState.OUT_OF_BOUND.name());
                        }
                        return;
                    }
                    Log.d("DetectController", String.format("onState -> State: %s, Distance: %s, isPass: %s.", faceState, dist, isLiving));
                    if (listener != null) {
                        listener.onState(faceState, dist, faceInfo.getFaceRect());
                    }
                    // A pass is only evaluated when the distance is NORMAL.
                    if (dist != FaceInfo.FaceDistance.NORMAL) {
                        return;
                    }

                    // With a switch at t=0, a pass at 500 ms is ignored. The first frame at or
                    // after 800 ms clears motionReady and still returns, so only a later passing
                    // frame advances.
                    if (!isLiving || motionReady) {
                        if (System.currentTimeMillis() - motionStartTime >= 800l) {
                            //  过滤掉切换动作后前800ms的动作匹配结果。
                            motionReady = false;
                        }
                        return;
                    }
                    // The last motion has passed. The result is reported before release, because
                    // release clears the listener.
                    if (motionIndex == motionSequence.length - 1) {//检测完成
                        stopped = true;
                        LibLiveDetect.getInstance().stopDetect(true, true);
                        if (listener != null) {
                            listener.onCompleted(getLastDetectImage(), CameraHandle.INSTANCE.getVideoName());
                        }
                        release();
                    } else {//切换到下一个动作
                        // For a four-motion sequence, indexes 0 to 2 advance here and a pass at
                        // index 3 completes the check.
                        motionIndex++;
                        motionReady = true;
                        motionStartTime = System.currentTimeMillis();
                        if (listener != null) {
                            listener.onUpdataMotion(motionIndex, motionSequence[motionIndex]);
                        }
                    }
                } else {
                    FaceInfo.FaceDistance dist = faceInfo.getFaceDistance();
                    faceInfo.isPass();


                    // The face must stay NORMAL in state and distance for over 1000 ms of uptime.
                    // For example, a timer started at 5000 triggers the motion phase on a frame at
                    // 6001, which returns without updating the statistics.
                    if (faceState == FaceInfo.FaceState.NORMAL && dist == FaceInfo.FaceDistance.NORMAL) {
                        if (faceStableStartTime < 0) {
                            faceStableStartTime = SystemClock.uptimeMillis();
                        } else if (SystemClock.uptimeMillis() - faceStableStartTime > 1000) {
                            faceStableStartTime = -1;
                            LibLiveDetect.getInstance().getDetectImageData();
                            resetMotion();
                            return;
                        }
                    } else {//累计超过3帧异常则重新计时。
                        // The fourth abnormal frame (count above 3) restarts the stable timer and
                        // resets the count.
                        if (++abnormalCount > 3) {
                            abnormalCount = 0;
                            faceStableStartTime = -1;
                        }
                    }

                    distanceStat[dist.ordinal()]++;
                    sampleIndex++;
                    sampleIndex = sampleIndex % 5;

                    statCount += faceState == FaceInfo.FaceState.NORMAL ? 1 : 0;
                    if (listener != null && sampleIndex == 0) {
                        // The state is NORMAL if more than two of the five frames were NORMAL. The
                        // distance is the most frequent one, with ties going to the lower ordinal
                        // because the comparison is strict. The counters are zeroed in the same
                        // loop.
                        FaceInfo.FaceState finalState = statCount > 2 ? FaceInfo.FaceState.NORMAL : FaceInfo.FaceState.MISSED;
                        FaceInfo.FaceDistance finalDistance = FaceInfo.FaceDistance.UNKNOWN;
                        int maxStat = -1;
                        for (int i = 0; i < distanceStat.length; i++) {
                            if (distanceStat[i] > maxStat) {
                                finalDistance = FaceInfo.FaceDistance.values()[i];
                                maxStat = distanceStat[i];
                            }
                            distanceStat[i] = 0;
                        }
                        if (listener != null) {
                            listener.onAlign(finalState, finalDistance);
                        }
                        statCount = 0;
                    }
                }
            }
        }
    }

    /**
     * Enters the motion phase at index 0 and stamps the start time, so the first 800 ms of matches
     * are filtered.
     */
    public final void resetMotion() {
        motionStartTime = System.currentTimeMillis();
        motionStarted = true;
        motionIndex = 0;
        if (listener != null) {
            listener.onUpdataMotion(0, motionSequence[0]);
        }
    }

    public int[] getMotionSequence() {
        // Returns the live array, not a copy.
        return motionSequence;
    }


    public synchronized void shutdownExecutor() {
        if (executor == null) {
            return;
        } else {
            // shutdown does not interrupt the running task. The executor reference is cleared even
            // if the wait times out.
            executor.shutdown();
        }
        try {
            executor.awaitTermination(100L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        executor = null;

    }
}
