// Stand-in for the face-liveness library, which is not served here.
package com.pelranor.bh.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

/**
 * Stand-in for the liveness library's camera owner. It opens the device's front camera (or the
 * first one) with Android's Camera and hands each preview frame to the listener; with no camera it
 * reports OPEN_CAMERA. It records no video.
 */
@SuppressWarnings("deprecation")
public enum CameraHandle {
    INSTANCE;

    private OnCameraListener listener;
    private Camera camera;
    private SurfaceTexture texture;
    private int previewWidth = 640;
    private int previewHeight = 480;
    private int orientation;

    public void setOnCameraListener(OnCameraListener listener) {
        this.listener = listener;
    }

    /** Asks for this preview size; the camera's nearest one is used once it is open. */
    void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    synchronized void open() {
        close();
        int count = Camera.getNumberOfCameras();
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (id < 0 || info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
                orientation = info.orientation;
            }
        }
        try {
            if (id < 0) {
                throw new RuntimeException("no camera");
            }
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = null;
            for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
                if (best == null || Math.abs(s.width - previewWidth) + Math.abs(s.height - previewHeight)
                        < Math.abs(best.width - previewWidth) + Math.abs(best.height - previewHeight)) {
                    best = s;
                }
            }
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
                camera.setParameters(parameters);
                previewWidth = best.width;
                previewHeight = best.height;
            }
            texture = new SurfaceTexture(0);
            camera.setPreviewTexture(texture);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera c) {
                    OnCameraListener l = listener;
                    if (l != null) {
                        l.onCameraDataFetched(data);
                    }
                }
            });
            camera.startPreview();
        } catch (Exception e) {
            close();
            OnCameraListener l = listener;
            if (l != null) {
                l.onError(CameraError.OPEN_CAMERA);
            }
        }
    }

    synchronized void close() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }

    public synchronized boolean isCameraReady() {
        return camera != null;
    }

    public int getCameraPreviewWidth() {
        return previewWidth;
    }

    public int getCameraPreviewHeight() {
        return previewHeight;
    }

    public int getPreviewOrientation() {
        return orientation;
    }

    /** Recording is not done by this stand-in. */
    public void initRecording(int duration, String savePath) {
    }

    public void stopVideoRecoder() {
    }

    /** The name of the recorded video: none, as nothing is recorded. */
    public String getVideoName() {
        return null;
    }
}
