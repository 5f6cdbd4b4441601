/*
 * Shows the drawable through three matrices. base fits the picture, centered, into the view; supp
 * holds the user's zoom and pan; and draw, which is base followed by supp, is what ImageView
 * paints. Gestures change only supp, and every change ends in apply(), which rebuilds base from
 * the current sizes and shifts supp so the picture never leaves the view. getScale reads supp's
 * horizontal scale, so 1 means the fitted size whatever the picture's pixel size.
 */
package com.elneto.mibaby.views.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先居中适应视图，双指在 minScale 到 maxScale 之间缩放，放大后可拖动，双击放大/还原，单击算点击。
 */
public class PhotoView extends ImageView {
    public float minScale = 1.0f;
    public float maxScale = 3.0f;
    private final Matrix base = new Matrix();
    private final Matrix supp = new Matrix();
    private final Matrix draw = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super is called because this class's own setScaleType ignores every call; MATRIX is what
        // makes setImageMatrix take effect.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The new zoom is clamped to minScale..maxScale, and only the remaining ratio is
                // applied, around the fingers' midpoint.
                float target = Math.max(minScale, Math.min(maxScale, getScale() * d.getScaleFactor()));
                float f = target / getScale();
                supp.postScale(f, f, d.getFocusX(), d.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the distances scrolled since the last event, which run opposite to
                // the finger, so they are negated.
                supp.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // With the defaults 1 and 3, a double tap at scale 1 zooms to 2 around the tapped
                // point, and any scale above 1 goes back to 1.
                float target = getScale() > minScale ? minScale : Math.min(maxScale, minScale * 2);
                float f = target / getScale();
                supp.postScale(f, f, e.getX(), e.getY());
                apply();
                return true;
            }
        });
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /** 图片总是先居中适应视图，缩放由手势决定。 */
    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (supp != null) { // null while ImageView's constructor sets android:src
            // A new picture starts fitted, without the previous zoom or pan.
            supp.reset();
            apply();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // base depends on the view size, so it has to be rebuilt.
        apply();
    }

    public float getScale() {
        supp.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While a pinch is under way, the gesture detector gets no events, so the pinch does not
        // also pan or count as a tap.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // 放大时拖动的是图片，不让外层（ViewPager）翻页
        if (getParent() != null) {
            // The 1.01 margin lets a scale that has drifted only slightly above 1 still leave
            // swipes to the parent.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f || event.getPointerCount() > 1);
        }
        // Returning true keeps this view receiving the rest of each gesture.
        return true;
    }

    private void apply() {
        Drawable d = getDrawable();
        // Nothing can be fitted before layout, or for a drawable with no intrinsic size, such as a
        // plain color, whose intrinsic width is -1.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        RectF view = new RectF(0, 0, getWidth(), getHeight());
        base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()), view, Matrix.ScaleToFit.CENTER);
        // 图片不离开视图：比视图小的方向居中，比视图大的方向贴住边
        draw.set(base);
        draw.postConcat(supp);
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        draw.mapRect(r);
        // Example: with a view 1000 wide and a picture mapped 2000 wide with its left edge at 100,
        // dx is -100, which puts the left edges together; a picture 800 wide is centered instead.
        float dx = r.width() <= view.width() ? view.centerX() - r.centerX()
                : r.left > 0 ? -r.left : r.right < view.right ? view.right - r.right : 0;
        float dy = r.height() <= view.height() ? view.centerY() - r.centerY()
                : r.top > 0 ? -r.top : r.bottom < view.bottom ? view.bottom - r.bottom : 0;
        // The same shift goes into supp, so the next gesture starts from the corrected position,
        // and into draw, which avoids rebuilding it.
        supp.postTranslate(dx, dy);
        draw.postTranslate(dx, dy);
        setImageMatrix(draw);
    }
}
