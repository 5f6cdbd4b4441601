/*
 * Opens ShowImage3 on the second of two album pictures and keeps that picture in a child's growth
 * record through the collect popup. The screen first fetches the album's growth title, which
 * becomes the popup's default text. The confirm button then sends album, picture and child to
 * album/addToGrowth, and the test checks those form fields once the success toast appears.
 */
package com.elneto.mibaby.common;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.common.activity.ShowImage3;
import com.elneto.mibaby.common.bean.ImageInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;

/** Album pictures full screen (ShowImage3, opened from an album): one is kept in a child's growth record. */
public class ShowImage3Test extends AppTestCase {

    @Test
    public void pictureIsAddedToTheChosenChildsGrowth() throws Exception {
        loginAs(PARENT);
        answer("http://api.service.example/album/getAlbumGrowthTitle", "{\"code\":\"210022\",\"entity\":{\"title\":\"春游\"}}");
        answer("http://api.kindergarten.example/album/addToGrowth", "{\"code\":\"21000\",\"entity\":\"\"}");
        ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
        // Only id and URL are set. The picture's id is what reaches the growth request.
        for (String id : new String[] {"i1", "i2"}) {
            ImageInfo image = new ImageInfo();
            image.setId(id);
            image.setUrl("http://content.example/" + id + ".jpg");
            images.add(image);
        }
        // Position 1 opens the second picture, so the counter reads index plus one over the count,
        // 2 / 2, and the picture sent is i2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImage3.class).putExtra("albumId", "a1")
                .putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", images).putExtra("com.elneto.mibaby.IMAGE_POSITION", 1);
        ShowImage3 screen = Robolectric.buildActivity(ShowImage3.class, intent).setup().get();
        // Waiting for the title first means the popup opened below already holds it in its text
        // field.
        waitFor(() -> "春游".equals(screen.title));
        assertEquals("2 / 2", ((TextView) screen.findViewById(R.id.imgStat)).getText().toString());

        screen.findViewById(R.id.collect).performClick();
        assertEquals("春游", ((EditText) screen.popView.findViewById(R.id.edit_content)).getText().toString());
        ListView children = (ListView) screen.popView.findViewById(R.id.choose_child_list);
        // The first row of the child list is clicked through its adapter view. The child id k1
        // asserted below appears in neither answer here; it comes with the parent login.
        children.performItemClick(children.getAdapter().getView(0, null, children), 0, 0);
        screen.popView.findViewById(R.id.confirm).performClick();
        waitFor(() -> "添加收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, String> fields = ApiStandIn.fieldsOf("album/addToGrowth");
        assertEquals("a1", fields.get("album_id"));
        assertEquals("i2", fields.get("image_id"));
        assertEquals("k1", fields.get("child_id"));
    }
}
