/*
 * Draws one page element on the album editor and answers the overlay's hit tests and drags. The
 * overlay passes its content matrix to draw and contains, which map the element's edit-area
 * rectangle to the screen. An image element is clipped to its template frame, a text sticker is
 * laid out beside its icon, and anything else draws its Drawable. moveBy writes a dragged position
 * back into the element bean, and setup reports the resolution level through a listener.
 */
package com.elneto.mibaby.albumproduct.albumTemplate.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.bean.AlbumTemplateBean;
import com.elneto.mibaby.albumproduct.bean.ElementTemplateBean;

/**
 * 页面上的一个元素（背景、照片框、文字）。位置以编辑区图片的坐标（模板尺寸的 1/8）记，
 * 画的时候按编辑区当前的缩放映射到屏幕。照片只画在自己的相框里，拖动时把新位置写回元素（原尺寸）。
 */
public class MyHighlightView {

    public interface OnDpiChangeListener {
        void onInsufficientDpi(int dpi);
    }

    public interface OnTextChangeClickListener {
        void onTextChangeClick();
    }

    public ElementTemplateBean mAddon;
    private final Drawable mContent;
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCropRect = new RectF();
    private float mRotation;
    private boolean mSelected;
    private boolean mShowAnchors = true;
    private int mPadding;
    private Bitmap mAddBitmap;
    private float mAddSize;
    private Bitmap mTextIcon;
    private OnDpiChangeListener mDpiListener;
    private OnTextChangeClickListener mTextListener;

    public MyHighlightView(Context context, MyImageViewDrawableOverlay overlay, int styleId, Drawable content,
                           ElementTemplateBean addon) {
        mContent = content;
        mAddon = addon;
        // Reads colorAccent from the given style for the selection border, falling back to red.
        // The TypedArray is recycled right after.
        TypedArray a = context.obtainStyledAttributes(styleId, new int[]{R.attr.colorAccent});
        mFramePaint.setColor(a.getColor(0, Color.RED));
        a.recycle();
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2);
    }

    /** 放在 rect（编辑区图片坐标）处，转 rotate 度 */
    public void setup(Matrix imageMatrix, RectF rect, float rotate) {
        mCropRect.set(rect);
        mRotation = rotate;
        // The resolution level is reported whenever the element is placed, not only when it is
        // selected.
        if (mDpiListener != null) {
            mDpiListener.onInsufficientDpi(getDpiLevel());
        }
    }

    /** 2：照片像素少于印刷所需；0：够用 */
    int getDpiLevel() {
        // Example: a frame 1200 wide holding a photo 800 pixels wide gives 2. A real width of 0
        // counts as unknown and gives 0.
        if (ElementTemplateBean.IMAGE.equals(mAddon.getTemplate_name()) && mAddon.getWidth() > 0
                && mAddon.getRealWidthPx() > 0 && mAddon.getRealWidthPx() < mAddon.getWidth()) {
            return 2;
        }
        return 0;
    }

    /** 照片框：照片元素是模板给的相框，其余是自己的位置 */
    RectF getFrameRect() {
        if (ElementTemplateBean.IMAGE.equals(mAddon.getTemplate_name())) {
            float s = AlbumTemplateBean.SCALE;
            // Template coordinates are multiplied by SCALE to match the edit-area coordinates of
            // mCropRect.
            return new RectF(mAddon.getElementXray() * s, mAddon.getElementYray() * s,
                    (mAddon.getElementXray() + mAddon.getElementWidth()) * s,
                    (mAddon.getElementYray() + mAddon.getElementHeight()) * s);
        }
        // A new rectangle every time, so callers such as contains and draw can map it in place.
        return new RectF(mCropRect);
    }

    /** 屏幕上的 (x, y) 是否落在这个元素里 */
    boolean contains(Matrix matrix, float x, float y) {
        RectF r = getFrameRect();
        // Maps the frame to the screen. For a rotated matrix the test uses the bounding box of the
        // result.
        matrix.mapRect(r);
        return r.contains(x, y);
    }

    /** 拖动照片（编辑区图片坐标），新位置按原尺寸写回元素 */
    void moveBy(float dx, float dy) {
        // dx and dy are already in edit-area units. The overlay divides the screen movement by its
        // scale before calling this.
        mCropRect.offset(dx, dy);
        // Only the left and top are written back, divided by SCALE into template units. The size
        // stays unchanged.
        mAddon.setX_ray(mCropRect.left / AlbumTemplateBean.SCALE);
        mAddon.setY_ray(mCropRect.top / AlbumTemplateBean.SCALE);
        mAddon.setHasChange(true);
    }

    public void draw(Canvas canvas, Matrix matrix) {
        int save = canvas.save();
        canvas.concat(matrix);
        // Rotate, clip, rotate back: the clip becomes the frame turned by the element's rotation
        // about its centre, while the photo itself is not turned by that angle.
        if (ElementTemplateBean.IMAGE.equals(mAddon.getTemplate_name())) {
            RectF frame = getFrameRect();
            float frameRotate = mAddon.getElementRotate();
            canvas.rotate(frameRotate, frame.centerX(), frame.centerY());
            canvas.clipRect(frame);
            canvas.rotate(-frameRotate, frame.centerX(), frame.centerY());
        }
        // The content's own rotation, about the centre of its rectangle, happens inside the clip.
        canvas.rotate(mRotation, mCropRect.centerX(), mCropRect.centerY());
        if (mAddon.isTextSticker()) {
            drawText(canvas);
        } else {
            mContent.setBounds(new Rect(Math.round(mCropRect.left), Math.round(mCropRect.top),
                    Math.round(mCropRect.right), Math.round(mCropRect.bottom)));
            mContent.draw(canvas);
        }
        if (mAddBitmap != null) {
            // The add icon is centred, as large as mAddSize in edit-area units but never more than
            // half the shorter side. For example, a 200 by 100 rectangle caps it at 50.
            float size = Math.min(mAddSize * AlbumTemplateBean.SCALE, Math.min(mCropRect.width(), mCropRect.height()) / 2);
            RectF icon = new RectF(mCropRect.centerX() - size / 2, mCropRect.centerY() - size / 2,
                    mCropRect.centerX() + size / 2, mCropRect.centerY() + size / 2);
            canvas.drawBitmap(mAddBitmap, null, icon, null);
        }
        // The border is drawn after the restore, in screen coordinates, so the page zoom does not
        // thicken its 2-pixel stroke. It follows the frame's bounding box and ignores rotation.
        canvas.restoreToCount(save);
        if (mSelected && mShowAnchors) {
            RectF border = getFrameRect();
            matrix.mapRect(border);
            border.inset(-mPadding, -mPadding);
            canvas.drawRect(border, mFramePaint);
        }
    }

    private void drawText(Canvas canvas) {
        float left = mCropRect.left;
        if (mTextIcon != null) {
            // The icon takes the full height and keeps its aspect ratio. For example, height 40
            // and a 64 by 32 icon give width 80. The text starts after it.
            float iconWidth = mCropRect.height() * mTextIcon.getWidth() / mTextIcon.getHeight();
            canvas.drawBitmap(mTextIcon, null, new RectF(left, mCropRect.top, left + iconWidth, mCropRect.bottom), null);
            left += iconWidth;
        }
        String text = mAddon.getContent();
        int width = (int) (mCropRect.right - left);
        // Nothing is drawn when there is no text or when the icon leaves no width for it.
        if (text == null || text.length() == 0 || width <= 0) {
            return;
        }
        // A colour of 0 counts as unset and becomes black. Size is scaled like positions, with a
        // floor of 1.
        mTextPaint.setColor(mAddon.getFont_color() != 0 ? mAddon.getFont_color() : Color.BLACK);
        mTextPaint.setTextSize(Math.max(1f, mAddon.getFont_size() * AlbumTemplateBean.SCALE));
        // The text wraps at the remaining width of the rectangle. It is not cut off at the bottom,
        // so long text can run below the rectangle.
        StaticLayout layout = new StaticLayout(text, mTextPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        canvas.save();
        canvas.translate(left, mCropRect.top);
        layout.draw(canvas);
        canvas.restore();
    }

    public boolean isSelected() {
        return mSelected;
    }

    void setSelected(boolean selected) {
        mSelected = selected;
    }

    public Drawable getContent() {
        return mContent;
    }

    public RectF getCropRectF() {
        return mCropRect;
    }

    /** 绕自身中心转 mRotation 度的矩阵（调用方会再叠加缩放，所以每次给新的） */
    public Matrix getCropRotationMatrix() {
        Matrix m = new Matrix();
        m.postRotate(mRotation, mCropRect.centerX(), mCropRect.centerY());
        return m;
    }

    public void setPadding(int padding) {
        mPadding = padding;
    }

    public void showAnchors(boolean show) {
        mShowAnchors = show;
    }

    public void setAddBitmap(Bitmap bitmap) {
        mAddBitmap = bitmap;
    }

    public void setAddSize(float size) {
        mAddSize = size;
    }

    public void setTextIconBitmap(Bitmap bitmap) {
        mTextIcon = bitmap;
    }

    public void setOnDpiChangeListener(OnDpiChangeListener listener) {
        mDpiListener = listener;
    }

    public void setOnTextChangeListener(OnTextChangeClickListener listener) {
        mTextListener = listener;
    }
}
