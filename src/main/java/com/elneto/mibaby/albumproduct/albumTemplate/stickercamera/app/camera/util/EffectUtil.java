/*
 * Static helpers that place stickers, photos and text boxes (MyHighlightView) on a
 * MyImageViewDrawableOverlay and draw them back onto a canvas for saving. Each add method builds a
 * StickerDrawable, wraps it in a view, positions it with the overlay's image matrix and appends it
 * to the shared static highlightViews list. applyOnSave later walks that list and paints every
 * registered view onto the output canvas, so the list must hold exactly the views of the current
 * page; clear() empties it. The change methods load a new photo from disk, correct its EXIF
 * rotation, refit it into its element and swap the old view for a new one. The last helpers bind
 * label touches and convert distances to and from a 1242-unit reference width.
 */
package com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.camera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.albumTemplate.customview.LabelView;
import com.elneto.mibaby.albumproduct.albumTemplate.customview.MyHighlightView;
import com.elneto.mibaby.albumproduct.albumTemplate.customview.MyImageViewDrawableOverlay;
import com.elneto.mibaby.albumproduct.albumTemplate.customview.drawable.StickerDrawable;
import com.elneto.mibaby.albumproduct.bean.ElementTemplateBean;
import com.elneto.mibaby.albumproduct.bean.PageBean;
import com.elneto.mibaby.utils.DisplayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds no instance state; all shared state lives in the static highlightViews list, so calls from
 * different screens see and change the same set of views.
 */
public class EffectUtil {

    /**
     * Callback that receives the element bean of a sticker being removed; the add methods accept
     * it as a parameter.
     */
    public interface StickerCallback {
        void onRemoveSticker(ElementTemplateBean bean);
    }

    /**
     * Registry of every highlight view added through this class, in insertion order, which is also
     * the order applyOnSave draws them. Being a CopyOnWriteArrayList, a for-each loop walks a
     * snapshot taken when it starts, so views added or removed during the loop do not change what
     * that loop visits.
     */
    public static List<MyHighlightView> highlightViews;

    static {
        highlightViews = new CopyOnWriteArrayList<MyHighlightView>();
    }

    /**
     * Draws each registered view onto the canvas, with later entries painted over earlier ones;
     * destWidth is the pixel width of the output, used to scale from the overlay image's intrinsic
     * width.
     */
    public static void applyOnSave(int destWidth, Canvas canvas, ImageViewTouch imageViewTouch){
        for(MyHighlightView hl : highlightViews){
            drawStickerOnCanvas(destWidth, canvas, imageViewTouch, hl);
        }
    }

    /**
     * Delegates to LabelView.addTo, which places the label in the group at x, y.
     */
    public static void addLabelToGroup(ViewGroup group, LabelView v, int x, int y){
        v.addTo(group, x, y);
    }

    /**
     * Builds a view for a bitmap element (photo or background), places it and registers it.
     * Returns null without side effects when bit is null. The element's box is taken from
     * unitSize/unitYray as left/top and realWidth/realnHeight as size, in the overlay drawable's
     * coordinate space; rotate is passed through to setup. When needCenter is true the new view
     * becomes the overlay's selected view.
     */
    public static MyHighlightView addBGStickerImage(final MyImageViewDrawableOverlay overlay, final Context context, final ElementTemplateBean mElementBean, final MyHighlightView.OnDpiChangeListener dpiChangeListener, Bitmap bit, float unitSize, float unitYray, float rotate, int realWidth, int realnHeight, boolean needCenter){

        if (bit == null)
            return null;
        int padColor = mElementBean.getRadius();
        // Minimum size of 30 by 30 keeps the drawable from being shrunk below that while it is
        // resized.
        StickerDrawable drawable = new StickerDrawable(context.getResources(), bit);
        drawable.setAntiAlias(true);
        drawable.setMinSize(30f, 30f);

        MyHighlightView hv = null;
        hv = new MyHighlightView(context, overlay, R.style.AppTheme, drawable, mElementBean);

        // 1.5 dp of padding is converted to pixels for the current screen density.
        hv.setPadding(DisplayUtils.Dp2Px(context, 1.5f));

        // Only elements whose template name is "image" get the DPI listener; other bitmap elements
        // are placed without it.
        if(mElementBean.getTemplate_name().equals("image")){
            hv.setOnDpiChangeListener(dpiChangeListener);
        }


        // The overlay's current image matrix is what setup uses, so the box below is given in
        // drawable coordinates, not screen coordinates.
        Matrix mImageMatrix = overlay.getImageViewMatrix();

        // Intrinsic size of the drawable shown by the overlay; this throws if the overlay has no
        // drawable yet, so an image must be set before any sticker is added.
        int x = overlay.getDrawable().getIntrinsicWidth();
        int y = overlay.getDrawable().getIntrinsicHeight();
        int targetX = realWidth;
        int targetY = realnHeight;
        // Calculate the scale to display
        float xscale = 1F;
        int tp = Math.max(targetX, targetY);
        int tl = Math.min(x, y);
        float xRatio = (float) x / targetX;
        float yRatio = (float) y / targetY;
        int compare = xRatio < yRatio ? -1 : xRatio == yRatio ? 0 : 1;

        xscale = (float) tl / (float) (tp);

        RectF mCrop = new RectF(x / 2 - targetX /
                2, y / 2 - targetY / 2, x
                / 2 + targetX / 2, y / 2
                + targetY / 2);
        // Grow the crop area to include the padding and the
        // border
        mCrop.inset(
                (mCrop.width() - (float) targetX) / 2F,
                (mCrop.height() - (float) targetY) / 2F);

        // Integer halves of the spare room: with x = 1000 and realWidth = 101, cropWidth is 449,
        // giving a realWidth-wide box centred in the drawable.
        int cropWidth =  (x - realWidth)/2;
        int cropHeight =  (y - realnHeight)/2;
        // Compose the display matrix (direct crop coordinate to
        // display coordinate space)

        Matrix mDisplayMatrix = new Matrix(mImageMatrix);
        mDisplayMatrix.invert(mDisplayMatrix);

        // Corners of that centred box, mapped in place through the inverted image matrix.
        float mCropCoord[] = new float[] { cropWidth,
                cropHeight, cropWidth + realWidth,
                cropHeight + realnHeight };

        MatrixUtils.mapPoints(mDisplayMatrix,
                mCropCoord);
        RectF cuttingBorder = new RectF(mCropCoord[0],
                mCropCoord[1], mCropCoord[2],
                mCropCoord[3]);
        Rect imgRect = new Rect(0, 0, x, y);

        // Example: unitSize 12.5, unitYray 20, realWidth 100, realnHeight 75 gives the box (12.5,
        // 20, 112.5, 95).
        hv.setup(mImageMatrix, new RectF(unitSize,
                unitYray, unitSize + targetX, unitYray
                + targetY), rotate);
        // The view is added to the overlay before the loop below; it is not yet in highlightViews,
        // so the loop cannot match and remove the new view itself.
        overlay.addHighlightView(hv);

        // drop older views of the same element from the overlay
        for(int i=0; i< highlightViews.size(); i++){

            // Matching is by element id, so one element keeps a single view on the overlay; the
            // older entries stay in highlightViews here, and the change methods remove the
            // replaced view from the list after this call returns.
            if(highlightViews.get(i).mAddon.getElement_id().equals(mElementBean.getElement_id())){
                overlay.removeHightlightView(highlightViews.get(i));
            }
        }
        // Added only after the element-id sweep, so it is drawn last by applyOnSave.
        highlightViews.add(hv);
        if(needCenter){
            overlay.setSelectedHighlightView(hv);

        }
        return hv;
    }
    /**
     * Builds a placeholder view for an element with no content yet: it shows the "add.png" asset
     * while bit is kept as the view's add bitmap. Returns null when bit is null. Unlike
     * addBGStickerImage it sets no padding, never removes views with the same element id and never
     * selects the new view.
     */
    public static MyHighlightView addEmptyStickerImage(final MyImageViewDrawableOverlay overlay, final Context context, final ElementTemplateBean addon, final StickerCallback callback, Bitmap bit, float unitSize, float unitYray, float rotate, int realWidth, int realnHeight){

        if (bit == null)
            return null;

        Bitmap bitmap = null;
        int padColor = addon.getRadius();
        try {
            // If the asset cannot be opened the stack trace is printed and bitmap stays null, so
            // the StickerDrawable below is built with a null bitmap.
            InputStream is = context.getResources().getAssets().open("add.png");
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        StickerDrawable drawable = new StickerDrawable(context.getResources(), bitmap);
        drawable.setAntiAlias(true);
        drawable.setMinSize(30f, 30f);

        MyHighlightView hv = null;

        // The placeholder gets a fixed add size of 400 and has its anchors hidden, unlike the
        // other view kinds.
        hv = new MyHighlightView(context, overlay, R.style.AppTheme, drawable, addon);

        ((MyHighlightView)hv).setAddBitmap(bit);

        ((MyHighlightView)hv).setAddSize(400f);
        ((MyHighlightView)hv).showAnchors(false);

        Matrix mImageMatrix = overlay.getImageViewMatrix();

        int x = overlay.getDrawable().getIntrinsicWidth();
        int y = overlay.getDrawable().getIntrinsicHeight();
        int targetX = realWidth;
        int targetY = realnHeight;
        // Calculate the scale to display
        float xscale = 1F;
        int tp = Math.max(targetX, targetY);
        int tl = Math.min(x, y);
        float xRatio = (float) x / targetX;
        float yRatio = (float) y / targetY;
        int compare = xRatio < yRatio ? -1 : xRatio == yRatio ? 0 : 1;

        xscale = (float) tl / (float) (tp);



        RectF mCrop = new RectF(x / 2 - targetX /
                2, y / 2 - targetY / 2, x
                / 2 + targetX / 2, y / 2
                + targetY / 2);
        // Grow the crop area to include the padding and the
        // border
        mCrop.inset(
                (mCrop.width() - (float) targetX) / 2F,
                (mCrop.height() - (float) targetY) / 2F);
        int cropWidth =  (x - realWidth)/2;
        int cropHeight =  (y - realnHeight)/2;
        // Compose the display matrix (direct crop coordinate to
        // display coordinate space)

        Matrix mDisplayMatrix = new Matrix(mImageMatrix);
        mDisplayMatrix.invert(mDisplayMatrix);

        float mCropCoord[] = new float[] { cropWidth,
                cropHeight, cropWidth + realWidth,
                cropHeight + realnHeight };

        MatrixUtils.mapPoints(mDisplayMatrix,
                mCropCoord);
        RectF cuttingBorder = new RectF(mCropCoord[0],
                mCropCoord[1], mCropCoord[2],
                mCropCoord[3]);
        Rect imgRect = new Rect(0, 0, x, y);
        // Same box rule as addBGStickerImage: left/top from unitSize/unitYray, size from
        // realWidth/realnHeight.
        hv.setup(mImageMatrix, new RectF(unitSize,
                unitYray, unitSize + targetX, unitYray
                + targetY), rotate);
        overlay.addHighlightView(hv);
        // Registered with no element-id check, so repeated calls for one element leave several
        // views on the overlay and in the list.
        highlightViews.add(hv);
        return hv;
    }

    /**
     * Label must be in the group before the touch binding, which also registers it with the
     * overlay.
     */
    public static void addLabelEditable(final MyImageViewDrawableOverlay overlay, final ViewGroup rl, final LabelView v, int x, int y){
        addLabelToGroup(rl, v, x, y);
        bindLabelTouch(overlay, v);

    }
    /**
     * Text-box variant that shows bit as its icon; returns null when bit is null. The drawable is
     * created with no bitmap, so the view's own text and icon handling supplies the visible
     * content. The text-change listener is set with an empty body, so clicks on the text do
     * nothing here.
     */
    public static MyHighlightView addStickerText(final PageBean pageBean, final MyImageViewDrawableOverlay overlay, final Context context, final ElementTemplateBean addon, final StickerCallback callback, final ChangeTextCallback tcallback,Bitmap bit, float unitSize, float unitYray, float rotate, int realWidth, int realnHeight, float scale){

        if (bit == null)
            return null;
        StickerDrawable drawable = new StickerDrawable(context.getResources(), null);
        drawable.setAntiAlias(true);
        drawable.setMinSize(30f, 30f);

        // Placement below repeats the addBGStickerImage steps: the box starts at unitSize/unitYray
        // and is realWidth by realnHeight in drawable coordinates.
        MyHighlightView hv =new MyHighlightView(context, overlay, R.style.AppTheme, drawable, addon);
        ((MyHighlightView)hv).setTextIconBitmap(bit);
        hv.setPadding(DisplayUtils.Dp2Px(context, 1.5f));
        ((MyHighlightView) hv).setOnTextChangeListener(new MyHighlightView.OnTextChangeClickListener() {

            @Override
            public void onTextChangeClick() {
            }
        });
        Matrix mImageMatrix = overlay.getImageViewMatrix();

        int x = overlay.getDrawable().getIntrinsicWidth();
        int y = overlay.getDrawable().getIntrinsicHeight();
        int targetX = realWidth;
        int targetY = realnHeight;
        // Calculate the scale to display
        float xscale = 1F;
        int tp = Math.max(targetX, targetY);
        int tl = Math.min(x, y);
        float xRatio = (float) x / targetX;
        float yRatio = (float) y / targetY;
        int compare = xRatio < yRatio ? -1 : xRatio == yRatio ? 0 : 1;

        xscale = (float) tl / (float) (tp);



        RectF mCrop = new RectF(x / 2 - targetX /
                2, y / 2 - targetY / 2, x
                / 2 + targetX / 2, y / 2
                + targetY / 2);
        // Grow the crop area to include the padding and the
        // border
        mCrop.inset(
                (mCrop.width() - (float) targetX) / 2F,
                (mCrop.height() - (float) targetY) / 2F);

        int cropWidth =  (x - realWidth)/2;
        int cropHeight =  (y - realnHeight)/2;
        // Compose the display matrix (direct crop coordinate to
        // display coordinate space)

        Matrix mDisplayMatrix = new Matrix(mImageMatrix);
        mDisplayMatrix.invert(mDisplayMatrix);

        float mCropCoord[] = new float[] { cropWidth,
                cropHeight, cropWidth + realWidth,
                cropHeight + realnHeight };

        MatrixUtils.mapPoints(mDisplayMatrix,
                mCropCoord);
        RectF cuttingBorder = new RectF(mCropCoord[0],
                mCropCoord[1], mCropCoord[2],
                mCropCoord[3]);
        Rect imgRect = new Rect(0, 0, x, y);

        hv.setup(mImageMatrix, new RectF(unitSize,
                unitYray, unitSize + targetX, unitYray
                + targetY), rotate);
        overlay.addHighlightView(hv);
        // Appended without removing earlier views of the same element.
        highlightViews.add(hv);
        return hv;
    }

    /**
     * Same as the other addStickerText, but with no icon bitmap and no null check, so it always
     * creates and registers a view.
     */
    public static MyHighlightView addStickerText(final PageBean pageBean, final MyImageViewDrawableOverlay overlay, final Context context, final ElementTemplateBean addon, final StickerCallback callback, final ChangeTextCallback tcallback, float unitSize, float unitYray, float rotate, int realWidth, int realnHeight, float scale){

        StickerDrawable drawable = new StickerDrawable(context.getResources(), null);
        drawable.setAntiAlias(true);
        drawable.setMinSize(30f, 30f);

        // Padding of 1.5 dp is applied as in the other variants; no icon is set on this view.
        MyHighlightView hv =new MyHighlightView(context, overlay, R.style.AppTheme, drawable, addon);
        hv.setPadding(DisplayUtils.Dp2Px(context, 1.5f));
        hv.setOnTextChangeListener(new MyHighlightView.OnTextChangeClickListener() {

            @Override
            public void onTextChangeClick() {
            }
        });
        Matrix mImageMatrix = overlay.getImageViewMatrix();

        int x = overlay.getDrawable().getIntrinsicWidth();
        int y = overlay.getDrawable().getIntrinsicHeight();
        int targetX = realWidth;
        int targetY = realnHeight;
        // Calculate the scale to display
        float xscale = 1F;
        int tp = Math.max(targetX, targetY);
        int tl = Math.min(x, y);
        float xRatio = (float) x / targetX;
        float yRatio = (float) y / targetY;
        int compare = xRatio < yRatio ? -1 : xRatio == yRatio ? 0 : 1;

        xscale = (float) tl / (float) (tp);

        RectF mCrop = new RectF(x / 2 - targetX /
                2, y / 2 - targetY / 2, x
                / 2 + targetX / 2, y / 2
                + targetY / 2);
        // Grow the crop area to include the padding and the
        // border
        mCrop.inset(
                (mCrop.width() - (float) targetX) / 2F,
                (mCrop.height() - (float) targetY) / 2F);

        int cropWidth =  (x - realWidth)/2;
        int cropHeight =  (y - realnHeight)/2;
        // Compose the display matrix (direct crop coordinate to
        // display coordinate space)

        Matrix mDisplayMatrix = new Matrix(mImageMatrix);
        mDisplayMatrix.invert(mDisplayMatrix);

        float mCropCoord[] = new float[] { cropWidth,
                cropHeight, cropWidth + realWidth,
                cropHeight + realnHeight };

        MatrixUtils.mapPoints(mDisplayMatrix,
                mCropCoord);
        RectF cuttingBorder = new RectF(mCropCoord[0],
                mCropCoord[1], mCropCoord[2],
                mCropCoord[3]);
        Rect imgRect = new Rect(0, 0, x, y);

        // Rotation is passed straight to setup; the box uses the same left/top/size rule as the
        // other add methods.
        hv.setup(mImageMatrix, new RectF(unitSize,
                unitYray, unitSize + targetX, unitYray
                + targetY), rotate);
        overlay.addHighlightView(hv);
        highlightViews.add(hv);
        return hv;
    }



    /**
     * Registers the label with the overlay and makes a press on it select it as the overlay's
     * current label.
     */
    public static void bindLabelTouch(final MyImageViewDrawableOverlay overlay, final LabelView label){
        overlay.addLabel(label);
        label.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is handled, passing raw screen coordinates so the overlay can
                // track the drag from the first touch point.
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        overlay.setCurrentLabel(label, event.getRawX(), event.getRawY());
                    }
                }
                // Returning false leaves the event unconsumed, so the label's other touch handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * Paints one sticker onto the save canvas; nothing is drawn when the view is null or its
     * content is not a StickerDrawable.
     */
    public static void drawStickerOnCanvas(int destWidth, Canvas canvas, ImageViewTouch mImageView, MyHighlightView sticker){
        if(sticker == null || !(sticker.getContent() instanceof StickerDrawable))
            return;
        StickerDrawable hvd = (StickerDrawable) sticker.getContent();

        // The crop rectangle is truncated to whole pixels to form the drawable bounds, e.g. (10.7,
        // 5.2, 90.9, 60.4) becomes (10, 5, 90, 60).
        RectF orignalDisplay = sticker.getCropRectF();
        // Set the bounds to draw with the drawer
        Rect bounds = new Rect((int) orignalDisplay.left, (int)orignalDisplay.top, (int)orignalDisplay.right, (int)orignalDisplay.bottom);

        // Rotation matrix of the crop area, scaled below and then applied to the canvas.
        Matrix mCropRotate = sticker.getCropRotationMatrix();

        Matrix mDisplayMatrix = new Matrix(mImageView
                .getImageMatrix());

        // Scales from the overlay drawable's pixels to the output: intrinsic width 1000 and
        // destWidth 2000 give a uniform factor of 2 on both axes, so height follows the same ratio
        // as width.
        mCropRotate.postScale(destWidth
                / (float) mImageView.getDrawable()
                .getIntrinsicWidth(), destWidth
                / (float) mImageView.getDrawable()
                .getIntrinsicWidth());

        mDisplayMatrix.invert(mDisplayMatrix);

        // Saving and restoring the matrix keeps this sticker's transform from leaking into the
        // next sticker drawn on the same canvas.
        int sc = canvas
                .save(Canvas.MATRIX_SAVE_FLAG);
        canvas.concat(mCropRotate);
        // The drop shadow is turned off before drawing, so the saved output has no shadow.
        hvd.setDropShadow(false);
        sticker.getContent().setBounds(bounds);
        sticker.getContent().draw(canvas);
        canvas.restoreToCount(sc);
    }
    /**
     * Replaces the photo of each selected "image" view with the file at imagePath: reads EXIF
     * rotation, stores the oriented full-size pixel size, decodes an eighth-size bitmap, fits it
     * to the element, saves a thumbnail, and swaps in a new view built by addBGStickerImage.
     * Returns at once for a null path.
     */
    public static void changeStickerImage(final MyImageViewDrawableOverlay overlay, final Context context, final MyHighlightView.OnDpiChangeListener dpiChangeListener, String imagePath  ){
        if(imagePath ==null){
            return;
        }
        for(int i =0; i< highlightViews.size(); i++){
            MyHighlightView hv = highlightViews.get(i);
            ElementTemplateBean mElementBean = hv.mAddon;
            // Only views that are both selected and of the "image" template are changed.
            if(hv.isSelected()&&mElementBean.getTemplate_name().equals("image") ){
                try {

                    // The path is stored on the bean before the file is read, so an IOException
                    // from the EXIF read leaves the new path set while the view stays unchanged.
                    mElementBean.setImage(imagePath);
                    ExifInterface mExif = new ExifInterface(imagePath);
                    // Only the three pure-rotation orientation values map to an angle; any other
                    // value, including flips, leaves rotate at 0.
                    final int angle = mExif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
                    int rotate = 0;
                    switch (angle) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // A bounds-only decode fills outWidth/outHeight without allocating pixels.
                    BitmapFactory.decodeFile(imagePath, options);
                    // swap width and height for 90 and 270 degree rotation
                    final int bitmapWidth;
                    final int bitmapHeight;
                    // For 90 and 270 degrees the raw sizes are swapped: a raw 4000 by 3000 file
                    // tagged 90 degrees gives bitmapWidth 3000 and bitmapHeight 4000.
                    if(rotate==90||rotate==270){
                        bitmapWidth=options.outHeight;
                        bitmapHeight=options.outWidth ;

                    }else{
                        bitmapWidth=options.outWidth;
                        bitmapHeight=options.outHeight ;
                    }
                    mElementBean.setRealWidthPx(bitmapWidth);
                    mElementBean.setRealHeightPx(bitmapHeight);

                    options.inJustDecodeBounds = false;
                    // A sample size of 8 decodes about one eighth of each side, which matches the
                    // 0.125 factor used for the thumbnail and positions below.
                    options.inSampleSize = 8;
                    Bitmap bit  = BitmapFactory.decodeFile(imagePath, options);

                    Bitmap returnBm = null;
                    if (rotate > 0 && bit != null) {
                        // rotate the image to its correct orientation
                        Matrix matrix = new Matrix();
                        matrix.setRotate(rotate);
                        // After the sampled decode, outWidth/outHeight hold the decoded size, so
                        // the whole sampled bitmap is rotated; the unrotated copy is recycled only
                        // when a new bitmap came back.
                        returnBm = Bitmap.createBitmap(bit, 0, 0, options.outWidth, options.outHeight, matrix, true);
                        if (returnBm != null) {
                            bit.recycle();
                            bit = returnBm;
                        }
                    }

                    // This return leaves the whole method, so later views in the list are not
                    // processed when a decode fails.
                    if(bit==null){
                        return;
                    }


                    float f = 0.125f;

                    // The thumbnail is one eighth of the oriented full size, e.g. 3000 by 4000
                    // becomes 375 by 500.
                    Bitmap thumbnail = Bitmap.createScaledBitmap(bit, (int)(bitmapWidth * f), (int)(bitmapHeight * f), true);
                    float bitmapAspect = (float) bitmapWidth / bitmapHeight;
                    int imgWidth;
                    int imgHeight;

                    float img_x_ray;
                    float img_y_ray;


                        // Fits the image to cover the element box, centred on the overflowing
                        // axis. Example: image 4000 by 3000, element 600 by 600: 6.67 >= 5, so
                        // height is 600, width 800, and x is moved 100 left of the element's x.
                        if(((float)bitmapWidth / mElementBean.getElementWidth()) >= ((float)bitmapHeight / mElementBean.getElementHeight())){
                            imgHeight = mElementBean.getElementHeight();
                            imgWidth = (int) (imgHeight * bitmapAspect);
                            img_x_ray = mElementBean.getElementXray() + (mElementBean.getElementWidth() - imgWidth) / 2f;
                            img_y_ray = mElementBean.getElementYray();
                        }else{
                            imgWidth = mElementBean.getElementWidth();
                            imgHeight = (int) (imgWidth / bitmapAspect);
                            img_x_ray = mElementBean.getElementXray();
                            img_y_ray = mElementBean.getElementYray() + (mElementBean.getElementHeight() - imgHeight) / 2f;
                        }

                    // The thumbnail's saved path is stored on the bean along with the new
                    // full-size box.
                    String saveScaleBitmap = FileUtil.saveBitmapThumbnail(thumbnail);
                    mElementBean.setScaleImage(saveScaleBitmap);
                    mElementBean.setWidth(imgWidth);
                    mElementBean.setHeight(imgHeight);
                    mElementBean.setX_ray(img_x_ray);
                    mElementBean.setY_ray(img_y_ray);

                    // reset the angle
                    mElementBean.setRotate(0);
                    // Both flags mark the element as edited and its image as replaced.
                    mElementBean.setHasChange(true);
                    mElementBean.setImageChanged(true);
                    // Positions and size are multiplied by 0.125 to match the thumbnail's scale;
                    // rotation is the 0 just set, and the new view is selected.
                    addBGStickerImage(overlay, context,mElementBean,dpiChangeListener,thumbnail, mElementBean.getX_ray() * f, mElementBean.getY_ray() * f, mElementBean.getRotate(), (int) (mElementBean.getWidth() * f), (int) (mElementBean.getHeight() * f),true);

                    // The old view is removed only after its replacement is on the overlay, then
                    // dropped from the list and the overlay redrawn.
                    overlay.removeHightlightView(hv);
                    highlightViews.remove(hv);
                    overlay.invalidate();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }
    /**
     * Same replacement as changeStickerImage, applied to every "image" view whose element is a
     * one-size photo in group index, whether or not it is selected, so one call fills the whole
     * group with the same picture.
     */
    public static void changeInchPhotoes(final MyImageViewDrawableOverlay overlay, final Context context, final MyHighlightView.OnDpiChangeListener dpiChangeListener, String imagePath, int index   ){
        if(imagePath ==null){
            return;
        }
        // The for-each walks a snapshot of the list, so the views that addBGStickerImage adds
        // during the loop are not visited again.
        for(MyHighlightView hv : highlightViews){
            ElementTemplateBean mElementBean = hv.mAddon;
            // Elements must have isOneSizePhoto equal to 1 and a matching group index; all others
            // are left alone.
            if(mElementBean.getTemplate_name().equals("image") && mElementBean.getIsOneSizePhoto()==1 && mElementBean.getGroupIndex()==index){
                try {

                    mElementBean.setImage(imagePath);
                    ExifInterface mExif = new ExifInterface(imagePath);
                    final int angle = mExif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
                    int rotate = 0;
                    switch (angle) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imagePath, options);
                    // swap width and height for 90 and 270 degree rotation
                    final int bitmapWidth;
                    final int bitmapHeight;
                    if(rotate==90||rotate==270){
                        bitmapWidth=options.outHeight;
                        bitmapHeight=options.outWidth ;

                    }else{
                        bitmapWidth=options.outWidth;
                        bitmapHeight=options.outHeight ;
                    }
                    mElementBean.setRealWidthPx(bitmapWidth);
                    mElementBean.setRealHeightPx(bitmapHeight);

                    options.inJustDecodeBounds = false;
                    options.inSampleSize = 8;
                    // Decoded at one eighth size, then rotated to the EXIF orientation as in
                    // changeStickerImage.
                    Bitmap bit  = BitmapFactory.decodeFile(imagePath, options);

                    Bitmap returnBm = null;
                    if (rotate > 0 && bit != null) {
                        // rotate the image to its correct orientation
                        Matrix matrix = new Matrix();
                        matrix.setRotate(rotate);
                        returnBm = Bitmap.createBitmap(bit, 0, 0, options.outWidth, options.outHeight, matrix, true);
                        if (returnBm != null) {
                            bit.recycle();
                            bit = returnBm;
                        }
                    }

                    // A failed decode ends the method, so group members after this one keep their
                    // old image.
                    if(bit==null){
                        return;
                    }


                    float f = 0.125f;

                    Bitmap thumbnail = Bitmap.createScaledBitmap(bit, (int)(bitmapWidth * f), (int)(bitmapHeight * f), true);
                    float bitmapAspect = (float) bitmapWidth / bitmapHeight;
                    int imgWidth;
                    int imgHeight;

                    float img_x_ray;
                    float img_y_ray;

                    // Cover-fit as above: the axis with the smaller ratio of image to element
                    // fills the element, and the other overflows and is centred.
                    if(((float)bitmapWidth / mElementBean.getElementWidth()) >= ((float)bitmapHeight / mElementBean.getElementHeight())){
                        imgHeight = mElementBean.getElementHeight();
                        imgWidth = (int) (imgHeight * bitmapAspect);
                        img_x_ray = mElementBean.getElementXray() + (mElementBean.getElementWidth() - imgWidth) / 2f;
                        img_y_ray = mElementBean.getElementYray();
                    }else{
                        imgWidth = mElementBean.getElementWidth();
                        imgHeight = (int) (imgWidth / bitmapAspect);
                        img_x_ray = mElementBean.getElementXray();
                        img_y_ray = mElementBean.getElementYray() + (mElementBean.getElementHeight() - imgHeight) / 2f;
                    }

                    String saveScaleBitmap = FileUtil.saveBitmapThumbnail(thumbnail);
                    mElementBean.setScaleImage(saveScaleBitmap);
                    mElementBean.setWidth(imgWidth);
                    mElementBean.setHeight(imgHeight);
                    mElementBean.setX_ray(img_x_ray);
                    mElementBean.setY_ray(img_y_ray);

                    // reset the angle
                    mElementBean.setRotate(0);
                    mElementBean.setHasChange(true);
                    mElementBean.setImageChanged(true);
                    // Coordinates and size are scaled by 0.125 into thumbnail space before the new
                    // view is built and selected.
                    addBGStickerImage(overlay, context,mElementBean,dpiChangeListener,thumbnail, mElementBean.getX_ray() * f, mElementBean.getY_ray() * f, mElementBean.getRotate(), (int) (mElementBean.getWidth() * f), (int) (mElementBean.getHeight() * f),true);

                    overlay.removeHightlightView(hv);
                    highlightViews.remove(hv);
                    overlay.invalidate();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Converts a distance given against a 1242-unit width into pixels for the given width: width
     * 621 and dp 100 give 50. A width of zero or less falls back to the application's screen
     * width; the result is truncated to an int.
     */
    public static int getRealDis(float dp, float width){
        int dis = 0;
        if(width <= 0){
            width = (float) MibabyApplication.getInstance().getScreenWidth();
        }

        dis = (int) (width/1242f * dp);
        return dis;
    }

    /**
     * Inverse of getRealDis: windowWidth 621 and px 50 give 100 in 1242-unit terms. A non-positive
     * width falls back to the screen width, and the result is truncated.
     */
    public static int getStandDis(float px, float windowWidth){
        int dis = 0;
        if(windowWidth <= 0){
            windowWidth = (float) MibabyApplication.getInstance().getScreenWidth();
        }

        dis = (int) (1242f / windowWidth * px);
        return dis;
    }

    /**
     * Empties only the static list; views already added to an overlay are not removed from it.
     */
    public static void clear(){
        highlightViews.clear();
    }

    /**
     * Removes the label from both its parent group and the overlay's label registry, undoing
     * addLabelEditable.
     */
    public static void removeLabelEditable(MyImageViewDrawableOverlay overlay, ViewGroup rl, final LabelView v){
        rl.removeView(v);
        overlay.removeLabel(v);
    }

    /**
     * Returns a new bitmap rotated by angle with filtering; the source bitmap is neither changed
     * nor recycled. A 200 by 100 bitmap turned 90 degrees comes back 100 by 200.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // create the rotated image
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }
    /**
     * Opens the file's EXIF data, reads its orientation and sets the orientation tag to 0 on that
     * ExifInterface instance; read errors print a stack trace and are otherwise ignored.
     */
    public static void readPictureDegree(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(0));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Callback that receives the bean of a text element when its dialog should be shown; the
     * addStickerText methods accept it as a parameter.
     */
    public interface ChangeTextCallback {
        void onShowDialog(ElementTemplateBean bean);
    }

}
