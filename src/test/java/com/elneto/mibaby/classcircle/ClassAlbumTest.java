/*
 * Tests the class album list, an album's detail, posting, and sending a flower. ALBUM is shared
 * with AlbumEditTest, which relies on its two images. The list is loaded for the logged-in user's
 * class; a row opens the detail with albumId, and the detail opens the comments. Posting needs at
 * least one picture. Pictures arrive through onActivityResult, and the post goes through
 * SyncManager's upload queue, which the test drains before it ends.
 */
package com.elneto.mibaby.classcircle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.album.activity.AlbumCommentsActivity;
import com.elneto.mibaby.classcircle.album.activity.AlbumDetail;
import com.elneto.mibaby.classcircle.album.activity.ClassAlbumActivity;
import com.elneto.mibaby.classcircle.album.activity.PostAlbum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Class albums: the paged list, an album's detail, and posting. */
public class ClassAlbumTest extends AppTestCase {

    /**
     * Holds two images, i1 and i2, so a deletion in AlbumEditTest leaves exactly one.
     */
    static final String ALBUM = "{\"album_id\":\"a1\",\"title\":\"春游\",\"content\":\"公园\",\"time\":\"1600000000\",\"is_video\":0,"
            + "\"teacher_name\":\"王老师\",\"teacher_id\":\"u1\",\"total\":\"1\",\"read\":\"3\",\"image\":["
            + "{\"image_id\":\"i1\",\"url\":\"http://img.example/1.jpg\",\"thumb_url\":\"http://img.example/1s.jpg\"},"
            + "{\"image_id\":\"i2\",\"url\":\"http://img.example/2.jpg\",\"thumb_url\":\"http://img.example/2s.jpg\"}]}";

    @Test
    public void albumListDetailAndComment() throws Exception {
        loginAs(PARENT);
        answer("http://api.example/album/get", "{\"code\":\"18000\",\"entity\":[" + ALBUM + "]}");
        ClassAlbumActivity albums = Robolectric.buildActivity(ClassAlbumActivity.class).setup().get();
        waitFor(() -> albums.mAlbums.size() == 1);
        assertEquals("c1", ApiStandIn.fieldsOf("album/get").get("class_id"));
        // A parent cannot publish, so the publish control is hidden.
        assertEquals(View.GONE, albums.mPublish.getVisibility());
        ListView list = albums.listView;
        View row = albums.mAlbumAdapter.getView(0, null, list);
        // Clicking the row container starts the detail, with the album id as the albumId extra.
        row.findViewById(R.id.grow_container).performClick();
        Intent open = shadowOf(albums).getNextStartedActivity();
        assertEquals(AlbumDetail.class.getName(), open.getComponent().getClassName());
        assertEquals("a1", open.getStringExtra("albumId"));

        answer("http://api.service.example/album/getOne", "{\"code\":\"18000\",\"entity\":" + ALBUM + "}");
        AlbumDetail detail = Robolectric.buildActivity(AlbumDetail.class, open).setup().get();
        waitFor(() -> detail.rlContent.getVisibility() == View.VISIBLE);
        // imageUrls is filled from the image array, so it holds two entries.
        assertEquals(2, detail.imageUrls.size());
        assertEquals("春游", detail.title.getText().toString());
        detail.findViewById(R.id.albumComment).performClick();
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(AlbumCommentsActivity.class.getName(), comments.getComponent().getClassName());

        assertEquals("a1", comments.getStringExtra("albumId"));
    }

    @Test
    public void teacherPostsAlbumWithPicturesOnly() throws Exception {
        loginAs(TEACHER);
        PostAlbum post = Robolectric.buildActivity(PostAlbum.class).setup().get();
        ((EditText) post.findViewById(R.id.et_album_title)).setText("运动会");
        // On this screen tvName acts as the publish action. Without a picture it only shows the
        // pick_image_hint toast and the screen stays open.
        post.findViewById(R.id.tvName).performClick();
        assertEquals(post.getString(R.string.pick_image_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());

        File photo = tmp.newFile();
        // The three bytes only give the file some content; the test passes nothing but its path.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(photo.getPath());
        // Delivers the picked paths the way the picker would, with request code 19 and the PHOTOS
        // extra.
        post.onActivityResult(19, Activity.RESULT_OK, new Intent().putExtra("PHOTOS", photos));
        post.findViewById(R.id.tvName).performClick();
        waitFor(post::isFinishing);
        assertEquals("运动会", post.mDetail.getTitle());
        assertEquals(1, post.mDetail.getImgs().size());
        com.elneto.mibaby.asyncupload.SyncManager uploads = com.elneto.mibaby.asyncupload.SyncManager.getInstance();
        // Waits until the task queue, the executor's active count and the executor's own queue are
        // all empty, so no upload is still running once this test ends.
        waitFor(() -> uploads.taskQueue.isEmpty() && uploads.executor.getActiveCount() == 0 && uploads.executor.getQueue().isEmpty()); // the upload ends in this test
    }

    @Test
    public void parentGivesTheAlbumAFlowerOnce() throws Exception {
        loginAs(PARENT);
        // The replace adds show_flower 1, flower 2 and send 0. After one flower the count reads "
        // 3", with a leading space, and the send state stops a second send.
        answer("http://api.service.example/album/getOne", "{\"code\":\"18000\",\"entity\":"
                + ALBUM.replace("\"is_video\":0,", "\"is_video\":0,\"show_flower\":1,\"flower\":2,\"send\":0,") + "}");
        AlbumDetail detail = Robolectric.buildActivity(AlbumDetail.class, new Intent().putExtra("albumId", "a1")).setup().get();
        waitFor(() -> detail.rlContent.getVisibility() == View.VISIBLE);
        answer("https://l.kinder.example/Micoin/sendFlower", "{\"code\":\"37340\",\"entity\":{}}");
        detail.rlFlower.performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> " 3".equals(detail.redFlower.getText().toString()));
        assertEquals("send_album", ApiStandIn.fieldsOf("Micoin/sendFlower").get("action_name"));
        assertEquals("a1", ApiStandIn.fieldsOf("Micoin/sendFlower").get("target_id"));
        detail.rlFlower.performClick();
        assertEquals("您已送过", ShadowToast.getTextOfLatestToast());
    }
}
