/*
 * Drives the album editor, the all-pages preview and the inch-photo naming screen under
 * Robolectric, giving each server call a canned JSON answer by URL before the screen that makes
 * the call is built. Each test logs in as a parent or a teacher, builds an activity from an intent
 * like the one the product page sends, and waits on fields that the background loads fill in. It
 * then checks views, the fields sent with each request and the intents started. Intents captured
 * from one activity are handed to the next: the editor's preview intent builds the preview screen,
 * and the inch-photo screen's result goes back into the editor.
 */
package com.elneto.mibaby.albumproduct;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.activity.AddInchPhotoActivity;
import com.elneto.mibaby.albumproduct.activity.CreateOrderActivity;
import com.elneto.mibaby.albumproduct.activity.PreviewAllActivity;
import com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.camera.ui.PhotoProcessActivity;
import com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.camera.util.EffectUtil;
import com.elneto.mibaby.albumproduct.bean.ElementTemplateBean;
import com.elneto.mibaby.asyncupload.Uploads;
import com.elneto.mibaby.utils.MapWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Making an album: a photo into a page's frame, the pages turned, all pages previewed and ordered; inch photos. */
public class AlbumEditorTest extends AppTestCase {
    /**
     * Every editor page is fetched from this one address, so a test answers it again before each
     * page turn to make the next fetch return the next page.
     */
    private static final String DETAIL = "http://api.example/ChildAlbum/getDetail";

    /**
     * Wraps the given elements in a page answer that always reports two pages of 2400x3200 pixels,
     * so page 0 is the first and page 1 the last; reaching the last page is what changes the
     * button's label in the first test.
     */
    private static String page(int number, String elements) {
        return "{\"code\":\"40060\",\"message\":\"\",\"entity\":{\"page_number\":" + number + ",\"page_count\":2,"
                + "\"page_pixel_width\":2400,\"page_pixel_height\":3200,\"background_color\":\"#FFF8E0\",\"page\":[" + elements + "]}}";
    }

    /**
     * An image frame at the page's top-left corner, 1200x1600 pixels, which is half the page's
     * width and height; its element id is swapped to make the second page's frame.
     */
    private static final String FRAME = "{\"element_id\":\"e1\",\"element\":{\"name\":\"image\",\"x_ray\":0,\"y_ray\":0,"
            + "\"z_ray\":1,\"width\":1200,\"height\":1600}}";
    /**
     * A title text element that already has content, placed to the right of the frame and drawn
     * above it by its larger z_ray.
     */
    private static final String TITLE = "{\"element_id\":\"e2\",\"content_exists\":1,\"element\":{\"name\":\"title\","
            + "\"x_ray\":1300,\"y_ray\":100,\"z_ray\":2,\"width\":1000,\"height\":200,\"font_size\":\"120\"},"
            + "\"content\":{\"content\":\"第一天\"}}";

    /**
     * Builds the editor's starting intent as the product page would send it, for album a9 with no
     * cover; the same album id is expected back in the preview intent.
     */
    private static Intent fromTheProductPage() {
        return new Intent(RuntimeEnvironment.getApplication(), PhotoProcessActivity.class).putExtra("from", "TemplateDetailActivity")
                .putExtra("templateId", "t2").putExtra("albumId", "a9").putExtra("editionName", "精装")
                .putExtra("price", "80").putExtra("express", "8").putExtra("dateType", 1).putExtra("hasCover", false);
    }

    @Test
    public void aPhotoGoesIntoAFrameAndAllPagesArePreviewedAndOrdered() throws Exception {
        loginAs(PARENT);
        // the background upload of the placed photo and of the page's elements
        Uploads.startAsANewProcess();
        answer("http://api.example/ChildAlbum/createElementImage", "{\"code\":\"40080\",\"message\":\"\",\"entity\":{}}");
        answer("https://l.service.example/ChildAlbum/createElementContent", "{\"code\":\"40080\",\"message\":\"\",\"entity\":{}}");
        // The first page holds both the frame and the title, so the editor ends up with two
        // elements to highlight.
        answer(DETAIL, page(0, FRAME + "," + TITLE));
        final PhotoProcessActivity editor = Robolectric.buildActivity(PhotoProcessActivity.class, fromTheProductPage()).setup().get();
        // The page loads off the main thread and pageBean stays null until it is parsed, so none
        // of the checks below may run before it is set.
        waitFor(() -> editor.pageBean != null);
        assertEquals("0", ApiStandIn.fieldsOf("ChildAlbum/getDetail").get("page"));
        // page_number 0 of page_count 2 is shown one-based as 1/2, and because another page
        // follows, the button offers the next page.
        assertEquals("1/2", editor.pageShow.getText().toString());
        assertEquals("下一页", editor.textView2.getText().toString());
        assertEquals(View.VISIBLE, editor.editWords.getVisibility());
        assertEquals(2, EffectUtil.highlightViews.size());

        // a tap on the frame selects it, and the photo picked from the gallery goes into it
        ElementTemplateBean frame = editor.pageBean.getElementTemplateBeens().get(0);
        // The frame is 1200x1600 page pixels; this rectangle is the same frame at one sixteenth of
        // that size, the scale the test takes the shown page to have. Mapping it through the image
        // matrix gives its place on screen, so the tap lands on the frame's centre.
        RectF onScreen = new RectF(0, 0, 150, 200);
        editor.mImageView.getImageViewMatrix().mapRect(onScreen);
        tap(editor.mImageView, onScreen.centerX(), onScreen.centerY());
        // With a frame selected, this opens the photo picker; its intent is then answered with one
        // picked path under PHOTOS, the way the gallery returns it.
        editor.moreClick(null);
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("PHOTOS", new ArrayList<String>(Arrays.asList(photo(1600, 1200)))));
        assertTrue(frame.getImage().endsWith("1600x1200.png"));
        assertTrue(frame.isImageChanged());
        // A 1600x1200 photo keeps its 4:3 shape at the frame's height of 1600, so its width
        // becomes 1600 × 1600 / 1200 ≈ 2133, wider than the 1200-wide frame; this is why the width
        // check has a one-pixel tolerance and the height check has none.
        assertEquals(2133f, frame.getWidth(), 1f);
        assertEquals(1600f, frame.getHeight(), 0f);
        // The info line reports the picked photo's own pixel size, not the size it was scaled to
        // inside the frame.
        assertTrue(editor.tvImageInfo.getText().toString().startsWith("尺寸 1600*1200px"));

        // the next page is fetched; on the last one the button finishes into the preview of all pages
        answer(DETAIL, page(1, FRAME.replace("e1", "e3")));
        editor.downPageClick(null);
        // Advances the paused main looper by half a second so that work the turn posted with a
        // delay can run; the wait below then covers the fetch itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Waits for the new page index and the stored second page together, since the fetch
        // finishes off the main thread.
        waitFor(() -> editor.currentPage == 1 && editor.albumTemplateBean.getPageBean(1) != null);
        assertEquals("1", ApiStandIn.fieldsOf("ChildAlbum/getDetail").get("page"));
        // Page 1 of 2 is the last page, so the button now finishes the album instead of offering
        // another page.
        assertEquals("完成制作", editor.textView2.getText().toString());
        Thread.sleep(700);
        editor.downPageClick(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewAllActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives one entry per page, two here, wrapped in MapWrapper so the map can
        // travel as a serializable extra.
        assertEquals(2, ((MapWrapper<?, ?>) preview.getSerializableExtra("previewUrl")).getMap().size());
        assertEquals("a9", preview.getStringExtra("albumId"));

        // The order is built from two answers: real_price and cover_color come from viewAlbum, and
        // the address and cover size come from getEditionInfo; the order intent is checked for
        // exactly these four values.
        answer("http://api.example/ChildAlbum/viewAlbum", "{\"code\":\"40500\",\"message\":\"\",\"entity\":{\"template_title\":\"毕业册\","
                + "\"edition_name\":\"精装\",\"edition_id\":\"ed1\",\"real_price\":\"69\",\"postage\":\"8\",\"money_paid\":\"0\","
                + "\"background_color\":\"#FFF8E0\",\"cover_color\":\"blue\",\"cover_color_name\":\"蓝色\",\"image_count\":2,"
                + "\"cover_colors\":[],\"image\":[]}}");
        answer("http://api.kindergarten.example/ChildAlbum/getEditionInfo", "{\"code\":\"40110\",\"message\":\"\",\"entity\":"
                + "{\"image\":\"http://content.example/a9.jpg\",\"size\":\"A5\",\"address\":{\"address_id\":\"ad1\",\"name\":\"张三\"}}}");
        answer("http://api.kindergarten.example/ChildAlbum/checkAlbum", "{\"code\":\"40100\",\"message\":\"\",\"entity\":{}}");
        answer("https://l.kinder.example/ChildAlbum/createPreviewImages", "{\"code\":\"21000\",\"message\":\"\",\"entity\":{}}");
        // The preview screen is built from the very intent the editor started, so it sees the
        // editor's album id and page map.
        final PreviewAllActivity all = Robolectric.buildActivity(PreviewAllActivity.class, preview).setup().get();
        // The album view and the edition info both load in the background, and the order below
        // reads from both.
        waitFor(() -> all.info != null && all.editionName != null);
        assertEquals(2, all.mViewPager.getAdapter().getCount());
        // Two pages in the pager, shown one-based with the first one selected, as 1 / 2.
        assertEquals("1 / 2", all.imgStat.getText().toString());
        all.payMake.performClick();
        waitFor(() -> shadowOf(all).peekNextStartedActivity() != null);
        Intent order = shadowOf(all).getNextStartedActivity();
        assertEquals(CreateOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("ad1", order.getStringExtra("addressId"));
        assertEquals("69", order.getStringExtra("price"));
        assertEquals("blue", order.getStringExtra("coverColorId"));
        assertEquals("A5", order.getStringExtra("coverSize"));
    }

    @Test
    public void aPageThatFailedToLoadIsNotTurned() throws Exception {
        loginAs(PARENT);
        // The page fetch answers with a different code and a message, which this test treats as a
        // failed load.
        answer(DETAIL, "{\"code\":\"40061\",\"message\":\"稍后再试\",\"entity\":{}}");
        final PhotoProcessActivity editor = Robolectric.buildActivity(PhotoProcessActivity.class, fromTheProductPage()).setup().get();
        // Waits for the fetch task to finish, whatever its result, because no page field will be
        // filled in to wait on.
        waitFor(() -> editor.getTemplateDetailTask.getStatus() == AsyncTask.Status.FINISHED);
        editor.downPageClick(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // With no page loaded, the turn neither advances the index nor starts the preview the way
        // a last page would.
        assertEquals(0, editor.currentPage);
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void anOrderWaitsForTheEditionInfoThatFailed() throws Exception {
        loginAs(PARENT);
        // The preview is opened directly, with one page and isMade 2, as it would be for an album
        // that was already made, rather than from the editor.
        answer("http://api.example/ChildAlbum/viewAlbum", "{\"code\":\"40500\",\"message\":\"\",\"entity\":{\"template_title\":\"毕业册\","
                + "\"edition_name\":\"精装\",\"edition_id\":\"ed1\",\"real_price\":\"69\",\"postage\":\"8\",\"money_paid\":\"0\","
                + "\"background_color\":\"#FFF8E0\",\"cover_color\":\"blue\",\"cover_color_name\":\"蓝色\",\"image_count\":1,"
                + "\"cover_colors\":[],\"image\":[]}}");
        // The first edition-info fetch fails, and its message is expected to appear as a toast.
        answer("http://api.kindergarten.example/ChildAlbum/getEditionInfo", "{\"code\":\"40111\",\"message\":\"稍后再试\",\"entity\":{}}");
        answer("http://api.kindergarten.example/ChildAlbum/checkAlbum", "{\"code\":\"40100\",\"message\":\"\",\"entity\":{}}");
        answer("https://l.kinder.example/ChildAlbum/createPreviewImages", "{\"code\":\"21000\",\"message\":\"\",\"entity\":{}}");
        Map<Integer, String> pages = new HashMap<>();
        pages.put(0, photo(800, 1200));
        Intent preview = new Intent(RuntimeEnvironment.getApplication(), PreviewAllActivity.class).putExtra("isMade", 2)
                .putExtra("previewUrl", new MapWrapper<>(pages)).putExtra("templateId", "t2").putExtra("albumId", "a9");
        final PreviewAllActivity all = Robolectric.buildActivity(PreviewAllActivity.class, preview).setup().get();
        // The answer is replaced only after the toast appears, which ensures that the screen's own
        // first fetch got the failure.
        waitFor(() -> all.editionName != null && "稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // the order asks again for the edition info it lacks, and the next tap goes on
        answer("http://api.kindergarten.example/ChildAlbum/getEditionInfo", "{\"code\":\"40110\",\"message\":\"\",\"entity\":"
                + "{\"image\":\"http://content.example/a9.jpg\",\"size\":\"A5\"}}");
        assertTrue(all.payMake.isShown());
        // This tap fetches the missing edition info again instead of ordering; the next tap, made
        // once the info is set, starts the order.
        all.payMake.performClick();
        waitFor(() -> all.info != null);
        assertEquals(null, shadowOf(all).getNextStartedActivity());
        all.payMake.performClick();
        waitFor(() -> shadowOf(all).peekNextStartedActivity() != null);
        assertEquals(CreateOrderActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTeacherFillsTheInchPhotoNames() throws Exception {
        loginAs(TEACHER);
        // An inch-photo page: an image element and an inchphotowords element share group_index 0,
        // and the name typed for that group later lands in the words element.
        answer(DETAIL, "{\"code\":\"40060\",\"message\":\"\",\"entity\":{\"page_number\":0,\"page_count\":1,\"page_pixel_width\":2400,"
                + "\"page_pixel_height\":3200,\"is_one_size_photo\":1,\"page\":[{\"element_id\":\"e1\",\"element\":{\"name\":\"image\","
                + "\"element\":\"http://content.example/inch.png\",\"is_one_size_photo\":1,\"group_index\":0,\"width\":400,\"height\":560}},{\"element_id\":\"e2\",\"element\":"
                + "{\"name\":\"inchphotowords\",\"group_index\":0,\"width\":400,\"height\":100}}]}}");
        final PhotoProcessActivity editor = Robolectric.buildActivity(PhotoProcessActivity.class, fromTheProductPage()).setup().get();
        waitFor(() -> editor.pageBean != null);
        assertEquals(View.VISIBLE, editor.tvOneSizePhoto.getVisibility());
        editor.tvOneSizePhoto.performClick();
        Intent inch = shadowOf(editor).getNextStartedActivity();
        assertEquals(AddInchPhotoActivity.class.getName(), inch.getComponent().getClassName());
        // One entry per inch-photo group, and there is one group here; the entry is an empty
        // string even though the image element has a URL.
        assertEquals(Arrays.asList(""), inch.getStringArrayListExtra("inchPhotoes"));

        AddInchPhotoActivity photos = Robolectric.buildActivity(AddInchPhotoActivity.class, inch).setup().get();
        GridView grid = (GridView) photos.findViewById(R.id.gvInchPhoto);
        // The grid shows one cell for each entry handed over.
        assertEquals(1, grid.getAdapter().getCount());
        // Names are typed into the screen's text array, indexed like the entries; saving returns
        // them with RESULT_CODE.
        photos.text[0] = "小明";
        photos.tvSave.performClick();
        assertEquals(AddInchPhotoActivity.RESULT_CODE, shadowOf(photos).getResultCode());

        // The saved result goes back to the editor as the answer to the very intent the editor
        // started.
        shadowOf(editor).receiveResult(inch, AddInchPhotoActivity.RESULT_CODE, shadowOf(photos).getResultIntent());
        ElementTemplateBean words = editor.pageBean.getElementTemplateBeens().get(1);
        // The name lands in the words element at index 1, the one that shares group 0 with the
        // photo, and marks that element changed.
        assertEquals("小明", words.getContent());
        assertTrue(words.hasChange());
    }

    @Test
    public void inchPhotoNamesOutliveARecreatedScreen() throws Exception {
        loginAs(TEACHER);
        // Names start as one empty entry next to one empty photo entry, so the screen has one cell
        // to fill.
        Intent inch = new Intent(RuntimeEnvironment.getApplication(), AddInchPhotoActivity.class)
                .putStringArrayListExtra("inchPhotoes", new ArrayList<String>(Arrays.asList("")))
                .putStringArrayListExtra("names", new ArrayList<String>(Arrays.asList("")));
        ActivityController<AddInchPhotoActivity> screen = Robolectric.buildActivity(AddInchPhotoActivity.class, inch).setup();
        screen.get().text[0] = "小明";
        // recreate() tears the activity down and builds a new one from its saved state; a name
        // typed into the old instance must still appear in the new instance's result.
        AddInchPhotoActivity photos = screen.recreate().get();
        photos.tvSave.performClick();
        assertEquals(Arrays.asList("小明"), shadowOf(photos).getResultIntent().getStringArrayListExtra("names"));
    }

    /**
     * Sends a down event and an up event at the same point, 50 ms apart, straight to the view
     * rather than through the window, so the view sees a short tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Writes a blank image of the given size as a PNG into the test's temporary folder and returns
     * its path. The file name carries the size, which the editor test checks through the placed
     * image's path. PNG is lossless, so the quality of 100 is ignored.
     */
    private String photo(int width, int height) throws Exception {
        File file = tmp.newFile(width + "x" + height + ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }
}
