/*
 * Runs the album comment screen, the album text edit screen, photo removal started from the album
 * detail, and the request that ApiClient.editAlbum builds from an upload batch. Each screen gets
 * the album id a1. The tests check the fields recorded for the screen's request and, where a
 * caller waits on it, the result Intent the screen leaves behind.
 */
package com.elneto.mibaby.classcircle;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.URLs;
import com.elneto.mibaby.asyncupload.bean.UploadBatch;
import com.elneto.mibaby.classcircle.album.activity.AlbumCommentsActivity;
import com.elneto.mibaby.classcircle.album.activity.AlbumDetail;
import com.elneto.mibaby.classcircle.album.activity.EidtPhotoAlbum;
import com.elneto.mibaby.classcircle.album.activity.EidtTextActivity;
import com.elneto.mibaby.common.bean.ImageInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import java.util.ArrayList;
import java.util.Arrays;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An album's comments, and editing its text; both are opened from the album detail with the album id. */
public class AlbumEditTest extends AppTestCase {

    /**
     * An empty comment only brings up the comment_null toast. Once text is typed, the send goes to
     * album/reply and sets replyNumChanged, which back hands to the caller in the result Intent.
     */
    @Test
    public void commentOnAlbum() throws Exception {
        loginAs(PARENT);
        answer("http://api.service.example/album/getReply", "{\"code\":\"20004\",\"entity\":[{\"reply_id\":\"r1\",\"content\":\"真好\","
                + "\"user_id_send\":\"p2\",\"user_name_send\":\"红妈\",\"utype\":\"3\",\"gender\":\"0\",\"time\":\"1600000000\"}]}");
        AlbumCommentsActivity reply = Robolectric.buildActivity(AlbumCommentsActivity.class,
                new Intent().putExtra("albumId", "a1")).setup().get();
        waitFor(() -> reply.comments.size() == 1);
        assertEquals("a1", ApiStandIn.fieldsOf("album/getReply").get("album_id"));

        reply.findViewById(R.id.btn_send_comment).performClick();
        assertEquals(reply.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());

        ((EditText) reply.findViewById(R.id.reply_msg)).setText("好看");
        answer("https://l.kinder.example/album/reply", "{\"code\":\"21000\"}");
        reply.findViewById(R.id.btn_send_comment).performClick();
        // replyNumChanged turning true shows that the reply request has been answered.
        waitFor(() -> reply.replyNumChanged);
        assertEquals("好看", ApiStandIn.fieldsOf("album/reply").get("content"));
        assertEquals("a1", ApiStandIn.fieldsOf("album/reply").get("album_id"));
        reply.back(null);
        assertTrue(org.robolectric.Shadows.shadowOf(reply).getResultIntent().getBooleanExtra("replyNumChanged", false));
    }

    @Test
    public void editAlbumText() throws Exception {
        loginAs(TEACHER);
        // The title and note arrive as extras. Only the title is changed, so the note goes out
        // unchanged as content.
        Intent edit = new Intent().putExtra("albumId", "a1").putExtra("title", "春游").putExtra("note", "公园");
        EidtTextActivity text = Robolectric.buildActivity(EidtTextActivity.class, edit).setup().get();
        assertEquals("春游", text.editTitle.getText().toString());
        text.editTitle.setText("秋游");
        answer("http://api.service.example/album/editText", "{\"code\":\"18000\",\"message\":\"已修改\"}");
        text.findViewById(R.id.edit_publish).performClick();
        waitFor(text::isFinishing);
        assertEquals("秋游", ApiStandIn.fieldsOf("album/editText").get("title"));
        assertEquals("公园", ApiStandIn.fieldsOf("album/editText").get("content"));
    }

    /**
     * The position 3 given to the detail screen comes back in the management screen's result along
     * with needRefresh true, so the caller knows which album to refresh.
     */
    @Test
    public void removeChosenPicturesFromAlbum() throws Exception {
        loginAs(TEACHER);
        answer("http://api.service.example/album/getOne", "{\"code\":\"18000\",\"entity\":" + ClassAlbumTest.ALBUM + "}");
        AlbumDetail detail = Robolectric.buildActivity(AlbumDetail.class,
                new Intent().putExtra("albumId", "a1").putExtra("position", 3)).setup().get();
        waitFor(() -> detail.rlContent.getVisibility() == View.VISIBLE);
        // The begin-edit reply gives batch_id b1, which the delete request later carries.
        answer(URLs.BEGIN_EDIT_ALBUM, "{\"code\":\"18018\",\"entity\":{\"batch_id\":\"b1\"}}");
        // popupWindow(null) opens the menu; its managerPhoto item starts EidtPhotoAlbum for a
        // result after the begin-edit request, which is why the next line waits.
        detail.popupWindow(null);
        detail.managerPhoto.performClick(); // "管理照片"
        waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(EidtPhotoAlbum.class.getName(), edit.getComponent().getClassName());

        EidtPhotoAlbum photos = Robolectric.buildActivity(EidtPhotoAlbum.class, edit).setup().get();
        // Cell 1 of the grid is picture i2. Selecting it and deleting sends delImages as the JSON
        // array ["i2"], and one cell is left afterwards.
        View cell = photos.albumGridView.getAdapter().getView(1, null, photos.albumGridView);
        photos.albumGridView.performItemClick(cell, 1, 0);
        answer("http://api.kindergarten.example/album/editDelImage", "{\"code\":\"21002\",\"message\":\"ok\",\"entity\":\"a1\"}");
        photos.delete(null); // the "删除" button
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> photos.needRefresh);
        assertEquals("[\"i2\"]", ApiStandIn.fieldsOf("album/editDelImage").get("delImages"));
        assertEquals("b1", ApiStandIn.fieldsOf("album/editDelImage").get("batch_id"));
        assertEquals(1, photos.albumGridView.getAdapter().getCount());
        photos.back(null);
        Intent back = shadowOf(photos).getResultIntent();
        assertTrue(back.getBooleanExtra("needRefresh", false));
        assertEquals(3, back.getIntExtra("position", 0));
    }

    /**
     * Builds an edit batch by hand with one picture and one video and calls editAlbum directly;
     * addVideos is a JSON array whose first object carries the video's name and its id as
     * client_video_id.
     */
    @Test
    public void albumEditSendsTheAddedVideosOwnData() throws Exception {
        MibabyApplication app = loginAs(TEACHER);
        answer("http://api.service.example/album/editMedia", "{\"code\":\"18012\",\"entity\":\"a1\"}");
        UploadBatch edit = new UploadBatch("b1", UploadBatch.ALBUM, "a1", "0", "u1", "", UploadBatch.UPLOAD_EDIT, "t1");
        edit.setIsVideo("1");
        ImageInfo picture = new ImageInfo();
        picture.setId("i1");
        picture.setName("p1.jpg");
        ImageInfo video = new ImageInfo();
        video.setId("v1");
        video.setName("v1.mp4");
        edit.setNeedUploadImgs(new ArrayList<>(Arrays.asList(picture)));
        edit.setNeedUploadVideos(new ArrayList<>(Arrays.asList(video)));
        ApiClient.editAlbum(app, edit);
        JSONObject added = new JSONArray(ApiStandIn.fieldsOf("album/editMedia").get("addVideos")).getJSONObject(0);
        assertEquals("v1.mp4", added.getString("name"));
        assertEquals("v1", added.getString("client_video_id"));
    }
}
