// Stand-in for the face-liveness library, which is not served here.
package com.pelranor.bh.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the liveness library's camera preview view. It opens the camera through
 * CameraHandle when its views are set up and closes it when it leaves the window; the frames go
 * to detection, the view itself stays dark.
 */
public class PreviewView extends FrameLayout {

    public PreviewView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void initViews() {
        CameraHandle.INSTANCE.open();
    }

    public void updatePreviewSize(int width, int height) {
        CameraHandle.INSTANCE.setPreviewSize(width, height);
    }

    @Override
    protected void onDetachedFromWindow() {
        CameraHandle.INSTANCE.close();
        super.onDetachedFromWindow();
    }
}
