/*
 * Shows an album page zoomable and fitted to width, draws its elements over it in z order, and
 * turns touches into element selection and drags. In onTouchEvent, a press on an editable image
 * frame is taken away from the zoom handling. It selects that element and follows it through the
 * moves; release counts as a click if the finger never passed the touch slop. Every other gesture
 * goes to ImageViewTouch. Drawing and hit testing both use getContentMatrix, so what is hit is
 * what is drawn.
 */
package com.elneto.mibaby.albumproduct.albumTemplate.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.elneto.mibaby.albumproduct.bean.ElementTemplateBean;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 作册编辑区：页面按宽度铺满，可缩放；页面上的元素（MyHighlightView）按层次（z_ray）叠着画。
 * 点一个可编辑的照片框选中它（换照片换的就是选中的框），按住拖动移动框里的照片；点在别处照常缩放页面。
 */
public class MyImageViewDrawableOverlay extends ImageViewTouch {

    public interface OnDrawableEventListener {
        void onFocusChange(MyHighlightView newFocus, MyHighlightView oldFocus);

        void onDown(MyHighlightView view);

        void onMove(MyHighlightView view);

        void onClick(MyHighlightView view);

        void onClick(LabelView label);
    }

    public interface OnDpiChangeListener {
        void onInsufficientDpi(int dpi);
    }

    /**
     * A copy-on-write list: drawing and hit testing iterate over a snapshot, so adding or removing
     * elements during a callback cannot break the loop.
     */
    private final List<MyHighlightView> mOverlayViews = new CopyOnWriteArrayList<MyHighlightView>();
    private final List<LabelView> mLabels = new ArrayList<LabelView>();
    /**
     * The selected element stays selected between gestures. mTouchedView is set only from a press
     * to its release.
     */
    private MyHighlightView mSelectedView;
    private MyHighlightView mTouchedView;
    private float mLastX, mLastY;
    private boolean mMoved;
    private boolean mScaleWithContent;
    private OnDrawableEventListener mDrawableListener;
    private OnDpiChangeListener mDpiListener;

    public MyImageViewDrawableOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyImageViewDrawableOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDisplayType(DisplayType.FIT_WIDTH);
    }

    /** true：元素随页面一起缩放；false：元素按页面初始的大小画 */
    public void setScaleWithContent(boolean value) {
        mScaleWithContent = value;
    }

    public void setOnDrawableEventListener(OnDrawableEventListener listener) {
        mDrawableListener = listener;
    }

    public void setOnDpiChangeListener(OnDpiChangeListener listener) {
        mDpiListener = listener;
    }

    public void addHighlightView(MyHighlightView view) {
        mOverlayViews.add(view);
        invalidate();
    }

    public void removeHightlightView(MyHighlightView view) {
        mOverlayViews.remove(view);
        // Dropping the selection keeps a removed element from receiving later selection changes.
        if (mSelectedView == view) {
            mSelectedView = null;
        }
        invalidate();
    }

    public void clearOverlays() {
        mOverlayViews.clear();
        mSelectedView = null;
        mTouchedView = null;
        invalidate();
    }

    public void setSelectedHighlightView(MyHighlightView view) {
        MyHighlightView old = mSelectedView;
        // The old element is deselected first, so at most one element ever draws its border.
        if (old != null) {
            old.setSelected(false);
        }
        mSelectedView = view;
        if (view != null) {
            view.setSelected(true);
            // The resolution level is reported on every selection, including a repeat of the same
            // element.
            if (mDpiListener != null) {
                mDpiListener.onInsufficientDpi(view.getDpiLevel());
            }
        }
        // onFocusChange fires only when the selection actually changes. Passing null clears the
        // selection and reports the old element.
        if (mDrawableListener != null && old != view) {
            mDrawableListener.onFocusChange(view, old);
        }
        invalidate();
    }

    public void addLabel(LabelView label) {
        mLabels.add(label);
    }

    public void removeLabel(LabelView label) {
        mLabels.remove(label);
    }

    public void setCurrentLabel(LabelView label, float rawX, float rawY) {
        // Labels that were never added, or were removed, do not reach the listener.
        if (mLabels.contains(label) && mDrawableListener != null) {
            mDrawableListener.onClick(label);
        }
    }

    /** 回到页面最初的缩放 */
    public void zoomFirst() {
        resetMatrix();
    }

    private Matrix getContentMatrix() {
        // The base matrix is the page's initial fit. It is copied so that mapping with it cannot
        // change it.
        return mScaleWithContent ? getImageViewMatrix() : new Matrix(mBaseMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no page image there is no matrix to place elements by, so only the view itself is
        // drawn.
        if (getDrawable() == null) {
            return;
        }
        List<MyHighlightView> views = new ArrayList<MyHighlightView>(mOverlayViews);
        // Sorted by z from low to high so higher layers are drawn last, on top. The sort is
        // stable, so elements of equal z keep the order they were added in.
        Collections.sort(views, new Comparator<MyHighlightView>() {
            @Override
            public int compare(MyHighlightView a, MyHighlightView b) {
                return a.mAddon.getElementZray() - b.mAddon.getElementZray();
            }
        });
        Matrix matrix = getContentMatrix();
        for (MyHighlightView view : views) {
            view.draw(canvas, matrix);
        }
    }

    /** 从上往下找 (x, y) 处可以编辑的照片框 */
    private MyHighlightView findEditableView(float x, float y) {
        Matrix matrix = getContentMatrix();
        MyHighlightView found = null;
        // Every element is checked, and the highest z under the point wins. With >=, a tie goes to
        // the later element in the list, which is also the one drawn on top.
        for (MyHighlightView view : mOverlayViews) {
            ElementTemplateBean bean = view.mAddon;
            if (ElementTemplateBean.IMAGE.equals(bean.getTemplate_name()) && bean.isCanEdit()
                    && view.contains(matrix, x, y)
                    && (found == null || bean.getElementZray() >= found.mAddon.getElementZray())) {
                found = view;
            }
        }
        return found;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only an editable image frame under the finger takes over the gesture. Otherwise
                // the event goes to ImageViewTouch for zoom and pan.
                mTouchedView = findEditableView(event.getX(), event.getY());
                if (mTouchedView == null) {
                    break;
                }
                mLastX = event.getX();
                mLastY = event.getY();
                mMoved = false;
                setSelectedHighlightView(mTouchedView);
                if (mDrawableListener != null) {
                    mDrawableListener.onDown(mTouchedView);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTouchedView == null) {
                    break;
                }
                float dx = event.getX() - mLastX;
                float dy = event.getY() - mLastY;
                // Until the finger passes the touch slop nothing moves and the last point is not
                // updated. The first real move therefore carries the whole distance since the
                // press.
                if (!mMoved && Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    return true;
                }
                mMoved = true;
                // mapRadius(1) gives the matrix's scale. At scale 2, a 30-pixel drag moves the
                // photo 15 edit-area units.
                float scale = getContentMatrix().mapRadius(1f);
                mTouchedView.moveBy(dx / scale, dy / scale);
                mLastX = event.getX();
                mLastY = event.getY();
                if (mDrawableListener != null) {
                    mDrawableListener.onMove(mTouchedView);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchedView == null) {
                    break;
                }
                MyHighlightView view = mTouchedView;
                // Cleared before the callback, so the gesture is over even if the listener starts
                // another action.
                mTouchedView = null;
                // A cancel or any drag past the slop does not count as a click.
                if (!mMoved && event.getActionMasked() == MotionEvent.ACTION_UP && mDrawableListener != null) {
                    mDrawableListener.onClick(view);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
