/*
 * Opens ShowImage5 for an album (type 1) and for a growth record (type 2), and checks what each
 * loads. For the album, the screen fetches album/getOne by entityId. From that answer it fills the
 * caption, the comment count, and the links to the album's detail and comments. The growth record
 * gets no answer, so its load ends in failure, and the like button must then send nothing.
 */
package com.elneto.mibaby.common;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.album.activity.AlbumCommentsActivity;
import com.elneto.mibaby.classcircle.album.activity.AlbumDetail;
import com.elneto.mibaby.common.activity.ShowImage5;
import com.elneto.mibaby.common.bean.ImageInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Uploaded pictures full screen (ShowImage5, opened from the upload list): an album's text, comments and pages. */
public class ShowImage5Test extends AppTestCase {

    @Test
    public void albumPicturesShowItsTextAndOpenItsPages() throws Exception {
        loginAs(PARENT);
        answer("http://api.service.example/album/getOne", "{\"code\":\"18000\",\"entity\":{\"album_id\":\"a1\","
                + "\"content\":\"春游照片\",\"total\":\"5\"}}");
        ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
        // Blank ImageInfo objects suffice, because only their count and the start position affect
        // the counter.
        images.add(new ImageInfo());
        images.add(new ImageInfo());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImage5.class).putExtra("type", 1)
                .putExtra("entityId", "a1").putExtra("classId", "c1")
                .putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", images).putExtra("com.elneto.mibaby.IMAGE_POSITION", 1);
        ShowImage5 screen = Robolectric.buildActivity(ShowImage5.class, intent).setup().get();
        TextView content = (TextView) screen.findViewById(R.id.tvContent);
        // The caption is filled only after the getOne answer is handled, so every check below
        // waits on it.
        waitFor(() -> "春游照片".equals(content.getText().toString()));

        assertEquals("2 / 2", ((TextView) screen.findViewById(R.id.imgStat)).getText().toString());
        // The comment count is the answer's total with a leading space, so 5 becomes " 5".
        assertEquals(" 5", ((TextView) screen.findViewById(R.id.tvComment)).getText().toString());
        screen.findViewById(R.id.ivIcon).performClick();
        Intent album = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlbumDetail.class.getName(), album.getComponent().getClassName());
        // The intent's entityId and the answer's album_id are both a1, so this check does not tell
        // which one the screen forwards.
        assertEquals("a1", album.getStringExtra("albumId"));
        screen.findViewById(R.id.llComment).performClick();
        assertEquals(AlbumCommentsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void likeBeforeTheGrowthRecordLoadsSendsNothing() throws Exception {
        loginAs(PARENT);
        ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
        images.add(new ImageInfo());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImage5.class).putExtra("type", 2)
                .putExtra("entityId", "g1").putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", images);
        ShowImage5 screen = Robolectric.buildActivity(ShowImage5.class, intent).setup().get();
        // Waiting for growDetailTask to reach FINISHED, rather than a fixed time, ensures the
        // failed load has fully run before the button is pressed.
        waitFor(() -> screen.growDetailTask.getStatus() == AsyncTask.Status.FINISHED); // no answer: the load fails
        assertTrue(screen.collect.isShown());
        screen.collect.performClick();
        // fieldsOf gives null for a path never requested, so this proves no like request went out.
        assertEquals(null, ApiStandIn.fieldsOf("growth/like"));
    }
}
