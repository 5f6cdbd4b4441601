/*
 * Checks GrideViewSelect, which lists the pictures passed in the com.elneto.mibaby.IMAGES extra
 * and toggles each picture's selection on a tap. On id_download it fetches the selected pictures
 * into a MibabyImages folder on external storage. selectedImgs is the list the taps fill and the
 * download reads, kept in tap order.
 */
package com.elneto.mibaby.common;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.common.activity.GrideViewSelect;
import com.elneto.mibaby.common.bean.ImageInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The picture grid (GrideViewSelect; nothing in the code opens it) saves the pictures tapped, a second tap unselects. */
public class GrideViewSelectTest extends AppTestCase {

    @Test
    public void tappedPicturesAreSavedToTheGallery() throws Exception {
        answer("http://content.example/album/p1.jpg", "first-picture");
        answer("http://content.example/album/p2.jpg", "second-picture");
        ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
        for (String name : new String[] {"p1", "p2"}) {
            ImageInfo image = new ImageInfo();
            image.setUrl("http://content.example/album/" + name + ".jpg");
            images.add(image);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrideViewSelect.class)
                .putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", images);
        GrideViewSelect screen = Robolectric.buildActivity(GrideViewSelect.class, intent).setup().get();
        // The count label reflects the two images passed in.
        assertEquals("2张图片", screen.id_total_count.getText().toString());
        View first = screen.imgGridAdapter.getView(0, null, screen.mAlbum);
        View second = screen.imgGridAdapter.getView(1, null, screen.mAlbum);
        // The first picture is tapped once and the second twice, so only the first stays selected.
        // One file is saved, holding the first picture's bytes.
        first.findViewById(R.id.id_image).performClick();
        second.findViewById(R.id.id_image).performClick();
        second.findViewById(R.id.id_image).performClick();
        screen.findViewById(R.id.id_download).performClick();
        // Waits for the completion toast, which is shown once the download finishes.
        waitFor(() -> "下载完成,图片已保存到图库".equals(ShadowToast.getTextOfLatestToast()));

        File[] saved = new File(Environment.getExternalStorageDirectory(), "MibabyImages").listFiles();
        assertEquals(1, saved.length);
        assertEquals("first-picture", new String(Files.readAllBytes(saved[0].toPath()), "UTF-8"));
    }

    /** A scrolled grid shows another picture in a cell it made before. */
    @Test
    public void aReusedCellShowsAndSelectsThePictureItNowHolds() throws Exception {
        ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
        for (String name : new String[] {"p1", "p2"}) {
            ImageInfo image = new ImageInfo();
            image.setUrl("http://content.example/album/" + name + ".jpg");
            images.add(image);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrideViewSelect.class)
                .putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", images);
        GrideViewSelect screen = Robolectric.buildActivity(GrideViewSelect.class, intent).setup().get();
        // The cell is made for position 0 and its picture is selected; the same view is then
        // passed back as convertView for position 1.
        View cell = screen.imgGridAdapter.getView(0, null, screen.mAlbum);
        ImageView picture = (ImageView) cell.findViewById(R.id.id_image);
        picture.performClick();
        screen.imgGridAdapter.getView(1, cell, screen.mAlbum);
        assertNull(picture.getColorFilter()); // p2 is not selected
        // Tapping the reused cell now selects the picture at position 1, so that picture is added
        // after p1.
        picture.performClick();
        assertEquals(2, screen.selectedImgs.size());
        assertEquals("http://content.example/album/p2.jpg", screen.selectedImgs.get(1).getUrl());
    }
}
