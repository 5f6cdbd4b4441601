/*
 * Checks two image viewers, ShowImage and its subclass ShowImage2, on the same two pictures opened
 * at index 1. Both must show the second picture, count 2 / 2, and update the counter when the
 * pager moves. They differ in urlOf, which picks the address each picture is loaded from.
 */
package com.elneto.mibaby.common.activity;

import android.content.Intent;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.common.bean.ImageInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** The image viewers open on the picture their callers name and page between the pictures. */
public class ShowImageTest extends AppTestCase {

    private static ImageInfo image(String url, String localPath) {
        ImageInfo info = new ImageInfo();
        // The fields are set directly. The first picture has both a URL and a local file, the
        // second only a URL.
        info.mUrl = url;
        info.mLocalPath = localPath;
        return info;
    }

    /**
     * The bound to ShowImage lets one helper build either viewer with the same extras.
     */
    private static <T extends ShowImage> T open(Class<T> screen) {
        ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
        images.add(image("http://img.example/1.jpg", "/sdcard/DCIM/1.jpg"));
        images.add(image("http://img.example/2.jpg", null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", images);
        intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", 1);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void pagesBetweenTwoPictures(ShowImage screen) {
        TextView stat = (TextView) screen.findViewById(R.id.imgStat);
        assertEquals(2, screen.pager.getAdapter().getCount());
        assertEquals(1, screen.pager.getCurrentItem());
        assertEquals("2 / 2", stat.getText().toString());
        // The counter is read right after setCurrentItem with no waiting, so the update must
        // happen during the page change itself.
        screen.pager.setCurrentItem(0);
        assertEquals("1 / 2", stat.getText().toString());
    }

    @Test
    public void showImageShowsPickedPicturesFromTheirFiles() {
        ShowImage screen = open(ShowImage.class);
        pagesBetweenTwoPictures(screen);
        assertEquals("file:///sdcard/DCIM/1.jpg", screen.urlOf(screen.images.get(0)));
        assertEquals("http://img.example/2.jpg", screen.urlOf(screen.images.get(1)));
    }

    @Test
    public void showImage2ShowsTheServersPictures() {
        ShowImage2 screen = open(ShowImage2.class);
        pagesBetweenTwoPictures(screen);
        // ShowImage2 uses the URL even though this picture has a local path.
        assertEquals("http://img.example/1.jpg", screen.urlOf(screen.images.get(0)));
    }
}
