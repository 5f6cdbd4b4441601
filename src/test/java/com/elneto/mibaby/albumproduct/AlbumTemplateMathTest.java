/*
 * Exercises the template model and the photo-sticker maths. AlbumTemplateBean.parse is called once
 * per page of JSON and collects pages and elements. ElementTemplateBean and EditionInfo turn raw
 * JSON fields into typed values with their own defaults, and the whole album must survive a Parcel
 * round trip. The sticker tests share one setup: a 300×400 overlay with a page drawable of the
 * same size, and EffectUtil.clear() resetting the static highlightViews list. EffectUtil then
 * places a photo into a frame and writes its size and position, in print pixels, back onto the
 * ElementTemplateBean. Each test therefore starts with no stickers.
 */
package com.elneto.mibaby.albumproduct;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Parcel;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.albumproduct.albumTemplate.customview.MyHighlightView;
import com.elneto.mibaby.albumproduct.albumTemplate.customview.MyImageViewDrawableOverlay;
import com.elneto.mibaby.albumproduct.albumTemplate.customview.drawable.SimpleDrawable;
import com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.camera.util.EffectUtil;
import com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.camera.util.MatrixUtils;
import com.elneto.mibaby.albumproduct.bean.AlbumTemplateBean;
import com.elneto.mibaby.albumproduct.bean.EditionInfo;
import com.elneto.mibaby.albumproduct.bean.ElementTemplateBean;
import com.elneto.mibaby.albumproduct.bean.PageBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The page and element layout maths of the templates, and the sticker maths of the editor. */
public class AlbumTemplateMathTest extends AppTestCase {

    /**
     * One page of three: a background, a photo frame with content, and a title whose
     * content_exists is 0.
     */
    private static final String PAGE1 = "{\"page_number\":1,\"page_count\":3,\"page_pixel_width\":2400,"
            + "\"page_pixel_height\":3200,\"background_color\":\"#FFEEDD\",\"teacher_edit\":1,\"page\":["
            + "{\"element_id\":\"e1\",\"element\":{\"name\":\"background\",\"element\":\"bg/p1.jpg\",\"z_ray\":0}},"
            + "{\"element_id\":\"e2\",\"content_exists\":1,\"element\":{\"name\":\"image\",\"x_ray\":10.8,\"width\":600,"
            + "\"height\":400,\"rotate\":12.5},\"content\":{\"content\":\"u/photo.jpg\",\"x_ray\":5,\"width\":800,"
            + "\"content_real_width\":1600}},"
            + "{\"element_id\":\"e3\",\"content_exists\":0,\"element\":{\"name\":\"title\",\"font_size\":\"14.6\","
            + "\"font_color\":\"#FF0000\"},\"content\":{\"content\":\"ignored\",\"x_ray\":7}}]}";

    @Test
    public void elementsAndPagesParseWithTheirThumbnailRules() throws Exception {
        AlbumTemplateBean album = new AlbumTemplateBean();
        AlbumTemplateBean.parse(album, new JSONObject(PAGE1), "a1");
        // The page is parsed into the same album as PAGE1. The next line parses page 1 a second
        // time.
        AlbumTemplateBean.parse(album, new JSONObject("{\"page_number\":2,\"page\":[]}"), "a1");
        AlbumTemplateBean.parse(album, new JSONObject("{\"page_number\":1,\"page\":[]}"), "a1");

        // getPages() keeps every parsed page in parse order, both copies of page 1 included.
        // page_count is taken from the JSON field, not counted.
        assertEquals(3, album.getPages().size());
        assertEquals(3, album.getPage_count());
        // No page is numbered 0, so lookup by number gives null.
        assertNull(album.getPageBean(0));
        // the last page parsed under a number wins
        assertEquals(0, album.getPageBean(1).getElementTemplateBeens().size());
        // Index 0 is the first parse of page 1, so it still holds the three elements of PAGE1.
        PageBean page = album.getPages().get(0);
        assertEquals(2400, page.getPage_pixel_width());
        assertEquals(3200, page.getPage_pixel_height());
        assertEquals(1, page.getTeacherEdit());

        ElementTemplateBean bg = page.getElementTemplateBeens().get(0);
        ElementTemplateBean image = page.getElementTemplateBeens().get(1);
        ElementTemplateBean title = page.getElementTemplateBeens().get(2);
        // Image paths get _s inserted before the extension: bg/p1.jpg becomes bg/p1_s.jpg.
        assertEquals("bg/p1_s.jpg", bg.getElement());
        assertEquals("a1", image.getAlbum_id());
        assertEquals(1, image.getCurrentPage());
        // The frame's x_ray of 10.8 is kept as an int, 10, while rotate stays a float, 12.5.
        assertEquals(10, image.getElementXray());
        assertEquals(12.5f, image.getElementRotate(), 0f);
        // The content path gets the same _s rewrite and fills both image and scaleImage, leaving
        // content empty for an image element.
        assertEquals("u/photo_s.jpg", image.getImage());
        assertEquals("u/photo_s.jpg", image.getScaleImage());
        assertEquals("", image.getContent());
        assertEquals(5f, image.getX_ray(), 0f);
        // The real width comes from content_real_width (1600), not the content's width (800).
        assertEquals(1600f, image.getRealWidthPx(), 0f);
        // font_size arrives as the string 14.6 and is truncated to 14.
        assertEquals(14, title.getFont_size());
        // #FF0000 is read as an opaque colour, 0xFFFF0000.
        assertEquals(0xFFFF0000, title.getFont_color());
        // content is only read when content_exists is 1
        assertEquals("", title.getContent());
        // The skipped content's x_ray of 7 is not read either, so it stays 0.
        assertEquals(0f, title.getX_ray(), 0f);
        assertTrue(title.isTextSticker());
        assertFalse(image.isTextSticker());

        // the editor keeps the whole album across a restart as a parcel
        image.setHasChange(true);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(album, 0);
        parcel.setDataPosition(0);
        AlbumTemplateBean back = parcel.readParcelable(AlbumTemplateBean.class.getClassLoader());
        parcel.recycle();
        ElementTemplateBean image2 = back.getPages().get(0).getElementTemplateBeens().get(1);
        // background_color #FFEEDD comes back as the opaque int 0xFFFFEEDD.
        assertEquals(0xFFFFEEDD, back.getBackgroundColor());
        assertEquals("u/photo_s.jpg", image2.getImage());
        assertEquals(12.5f, image2.getElementRotate(), 0f);
        // The change flag set just before writing survives the parcel, along with the element's
        // name and rotation.
        assertTrue(image2.hasChange());
        assertEquals("title", back.getPages().get(0).getElementTemplateBeens().get(2).getTemplate_name());
    }

    @Test
    public void editionInfoTakesAnAddressOnlyFromAnObject() throws Exception {
        // Address fields missing from the object default to empty strings, while missing edition
        // fields such as postage stay null.
        EditionInfo info = EditionInfo.parse(new JSONObject("{\"template_id\":\"t1\",\"cover_real_width\":\"210\","
                + "\"cover_real_height\":\"285\",\"size\":\"A4\",\"address\":{\"address_id\":\"ad1\",\"province_name\":\"广东\","
                + "\"city_name\":\"深圳\",\"address\":\"一路1号\"},\"edition\":[{\"edition_id\":\"ed1\",\"edition_name\":\"精装\","
                + "\"real_price\":\"99\",\"postage\":\"10\"},{\"edition_id\":\"ed2\"}]}"));
        assertEquals("210", info.getWidth());
        assertEquals("285", info.getHeight());
        assertEquals("A4", info.getCoverSize());
        assertEquals("ad1", info.getAddress().getAddress_id());
        assertEquals("", info.getAddress().getDistrict_name());
        assertEquals(2, info.getEdition().size());
        assertEquals("精装", info.getEdition().get(0).getEdition_name());
        assertNull(info.getEdition().get(1).getPostage());

        // An address given as a string instead of an object is ignored, and with no edition array
        // the list stays null.
        EditionInfo bare = EditionInfo.parse(new JSONObject("{\"address\":\"\"}"));
        assertNull(bare.getAddress());
        assertNull(bare.getEdition());
    }

    @Test
    public void lengthsConvertBetweenTheReferenceWidthAndTheScreen() {
        // With these arguments getRealDis halves the length and getStandDis doubles it, so each
        // undoes the other.
        assertEquals(50, EffectUtil.getRealDis(100, 621));
        assertEquals(100, EffectUtil.getStandDis(50, 621));
        Matrix m = new Matrix();
        m.setScale(2, 3);
        m.postTranslate(10, 20);
        float[] points = {5, 5, 1, 1};
        // The scale is applied before the translation: (5, 5) maps to (5·2+10, 5·3+20) = (20, 35),
        // and (1, 1) maps to (12, 23).
        MatrixUtils.mapPoints(m, points);
        assertEquals(20f, points[0], 0f);
        assertEquals(35f, points[1], 0f);
        assertEquals(12f, points[2], 0f);
        assertEquals(23f, points[3], 0f);
    }

    @Test
    public void aPickedPhotoCoversItsFrameAndWarnsWhenItIsTooSmall() throws Exception {
        MyImageViewDrawableOverlay overlay = new MyImageViewDrawableOverlay(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        overlay.layout(0, 0, 300, 400);
        SimpleDrawable page = new SimpleDrawable();
        page.setBounds(0, 0, 300, 400);
        overlay.setImageDrawable(page, new Matrix(), 1, 4);
        // Resets the static sticker list, so indexes into highlightViews start from 0 in this
        // test.
        EffectUtil.clear();

        // A 600×400 frame at (100, 200) in print pixels.
        ElementTemplateBean frame = ElementTemplateBean.parse(new JSONObject("{\"element_id\":\"e2\",\"element\":"
                + "{\"name\":\"image\",\"x_ray\":100,\"y_ray\":200,\"width\":600,\"height\":400}}"));
        final List<Integer> levels = new ArrayList<Integer>();
        MyHighlightView.OnDpiChangeListener listener = new MyHighlightView.OnDpiChangeListener() {
            @Override
            public void onInsufficientDpi(int dpi) {
                levels.add(dpi);
            }
        };
        // Fills the frame until a photo is picked.
        Bitmap placeholder = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The screen-side values 12.5, 25, 75 and 50 are the frame's 100, 200, 600 and 400 divided
        // by 8.
        EffectUtil.addBGStickerImage(overlay, overlay.getContext(), frame, listener, placeholder,
                12.5f, 25f, 0, 75, 50, true);

        // wider than the frame: the height fits and the width overflows evenly on both sides
        EffectUtil.changeStickerImage(overlay, overlay.getContext(), listener, photo(800, 400));
        // Covering a 600×400 frame with an 800×400 photo scales by max(600/800, 400/400) = 1. The
        // 200-pixel overflow is split 100 per side, so x is 100 − 100 = 0 and y stays 200.
        assertEquals(800f, frame.getWidth(), 0f);
        assertEquals(400f, frame.getHeight(), 0f);
        assertEquals(0f, frame.getX_ray(), 0f);
        assertEquals(200f, frame.getY_ray(), 0f);
        assertEquals(800f, frame.getRealWidthPx(), 0f);
        assertTrue(frame.hasChange());
        assertTrue(frame.isImageChanged());
        // Changing the photo refreshes the existing sticker instead of adding another.
        assertEquals(1, EffectUtil.highlightViews.size());
        // An 800-pixel-wide photo for an 800-pixel width reports level 0 to the listener.
        assertEquals(Integer.valueOf(0), levels.get(levels.size() - 1));

        // taller than the frame: the width fits; 300 photo pixels for 600 print pixels is too few
        EffectUtil.changeStickerImage(overlay, overlay.getContext(), listener, photo(300, 600));
        // Covering with 300×600 scales by max(600/300, 400/600) = 2 to 600×1200. The 800-pixel
        // overflow is split 400 per side, so y is 200 − 400 = −200 and x stays 100.
        assertEquals(600f, frame.getWidth(), 0f);
        assertEquals(1200f, frame.getHeight(), 0f);
        assertEquals(100f, frame.getX_ray(), 0f);
        assertEquals(-200f, frame.getY_ray(), 0f);
        assertEquals(Integer.valueOf(2), levels.get(levels.size() - 1));
        // The sticker whose photo was just changed is left selected.
        assertTrue(EffectUtil.highlightViews.get(0).isSelected());
    }

    @Test
    public void dragsMoveOnlyAnEditablePhotoAndRecordItsPlace() throws Exception {
        MyImageViewDrawableOverlay overlay = new MyImageViewDrawableOverlay(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        overlay.layout(0, 0, 300, 400);
        SimpleDrawable page = new SimpleDrawable();
        page.setBounds(0, 0, 300, 400);
        overlay.setImageDrawable(page, new Matrix(), 1, 4);
        EffectUtil.clear();
        // Two 800×800 frames side by side. With the values passed below they sit at 0 to 100 and
        // 200 to 300 on screen, the same factor of 8.
        ElementTemplateBean photo = ElementTemplateBean.parse(new JSONObject("{\"element_id\":\"e1\",\"element\":"
                + "{\"name\":\"image\",\"x_ray\":0,\"y_ray\":0,\"width\":800,\"height\":800}}"));
        ElementTemplateBean locked = ElementTemplateBean.parse(new JSONObject("{\"element_id\":\"e2\",\"element\":"
                + "{\"name\":\"image\",\"x_ray\":1600,\"y_ray\":0,\"width\":800,\"height\":800}}"));
        // The second frame is locked before it is added, so its sticker ignores touches.
        locked.setCanEdit(false);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        EffectUtil.addBGStickerImage(overlay, overlay.getContext(), photo, null, bitmap, 0, 0, 0, 100, 100, false);
        EffectUtil.addBGStickerImage(overlay, overlay.getContext(), locked, null, bitmap, 200, 0, 0, 100, 100, false);

        drag(overlay, 50, 50, 80, 60);
        // A 30 × 10 screen-pixel drag times 8 moves the photo by 240 × 80 print pixels from (0,
        // 0).
        assertEquals(240f, photo.getX_ray(), 0f);
        assertEquals(80f, photo.getY_ray(), 0f);
        assertTrue(photo.hasChange());
        assertTrue(EffectUtil.highlightViews.get(0).isSelected());

        // The drag starts inside the locked sticker, so neither its element nor its selection
        // changes.
        drag(overlay, 250, 50, 280, 60);
        assertFalse(locked.hasChange());
        assertFalse(EffectUtil.highlightViews.get(1).isSelected());
    }

    /**
     * A down, one move carrying the whole offset, then an up, spaced 50 ms apart.
     */
    private static void drag(android.view.View view, float x0, float y0, float x1, float y1) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Writes a blank PNG of the given size to the test's temporary folder and returns its path;
     * only the dimensions matter to the sticker maths.
     */
    private String photo(int width, int height) throws Exception {
        File file = tmp.newFile(width + "x" + height + ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }
}
