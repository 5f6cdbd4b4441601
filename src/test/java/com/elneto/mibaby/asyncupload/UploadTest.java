/*
 * Follows the background upload of growth records. Publishing in PostGrow stores an UploadBatch
 * through UploadBatchDao. The sync queue then sends growth/new (or growth/edit for an edit), then
 * addImage or addVideo per item, then growth/end, and the finished batch is listed in
 * TransmissionActivity. A failed request leaves the batch in state 2, shown as paused. A
 * connectivity broadcast resumes it only on Wi-Fi, and only while the per-account transfer setting
 * is on. Every test logs in as the parent and starts the uploads first. Uploads run off the main
 * thread, so results are awaited with waitFor, and network() switches the device's network and
 * sends the broadcast.
 */
package com.elneto.mibaby.asyncupload;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.asyncupload.activity.ImageTransmissionActivity;
import com.elneto.mibaby.asyncupload.activity.TransmissionActivity;
import com.elneto.mibaby.asyncupload.activity.TransmissionSetting;
import com.elneto.mibaby.asyncupload.bean.UploadBatch;
import com.elneto.mibaby.asyncupload.fragment.UpFinishFragment;
import com.elneto.mibaby.db.UploadBatchDao;
import com.elneto.mibaby.db.UploadImageDao;
import com.elneto.mibaby.growth.bean.GrowDetail;
import com.elneto.mibaby.growth.activity.PostGrow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background upload: a post's pictures are queued in the database, uploaded in batches and listed. */
public class UploadTest extends AppTestCase {

    /**
     * Queried for user u1 in every test.
     */
    UploadBatchDao batches;

    @Before
    public void startUploads() throws Exception {
        // The login must come before the uploads are started.
        loginAs(PARENT);
        Uploads.startAsANewProcess();
        batches = new UploadBatchDao(RuntimeEnvironment.getApplication());
    }

    /**
     * Writes a 40×30 PNG under the given name. The name without its extension is what the picture
     * list shows later ("walk").
     */
    File picture(String name) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF5BB85D);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Writes a record with one picture from the gallery and publishes it. */
    PostGrow postWithPicture(String text) throws Exception {
        PostGrow post = Robolectric.buildActivity(PostGrow.class).setup().get();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(picture("walk.png").getAbsolutePath());
        // The picture is handed over as the gallery returns it: request code 19 with the paths
        // under PHOTOS.
        post.onActivityResult(19, Activity.RESULT_OK, new Intent().putExtra("PHOTOS", picked));
        post.mEditTextContent.setText(text);
        // tvName is the publish action.
        post.findViewById(R.id.tvName).performClick();
        return post;
    }

    @Test
    public void postsPictureIsQueuedUploadedAndListedAsFinished() throws Exception {
        // The answers are registered before publishing, so the whole chain succeeds: growth/new
        // gives the batch id b9 and the record id g9, and an empty exist_image.
        answer("https://l.kinder.example/growth/new", "{\"code\":\"15013\",\"entity\":{\"growth_id\":\"g9\",\"batch_id\":\"b9\",\"exist_image\":[]}}");
        answer("https://api.kidapp.example/growth/addImage", "{\"code\":\"21000\",\"entity\":{}}");
        answer("https://api.kidapp.example/growth/end", "{\"code\":\"15000\",\"entity\":{\"growth_id\":\"g9\"}}");
        postWithPicture("第一次走路");

        waitFor(() -> batches.getFinishedBatchs("u1").size() == 1);
        UploadBatch done = batches.getFinishedBatchs("u1").get(0);
        assertEquals("b9", done.getId());
        assertEquals("g9", done.getEntityId());
        Map<String, String> image = ApiStandIn.fieldsOf("growth/addImage");
        assertEquals("b9", image.get("batch_id"));
        // Each picture is sent under the batch id and record id from growth/new.
        assertEquals("g9", image.get("item_id"));
        // The uploaded picture's state is 3.
        assertEquals(3, new UploadImageDao(RuntimeEnvironment.getApplication()).getImagesByBatchId("b9").get(0).getUpLoadState());

        TransmissionActivity transfers = Robolectric.buildActivity(TransmissionActivity.class).setup().get();
        transfers.findViewById(R.id.tvFinish).performClick();
        UpFinishFragment finished = transfers.upFinishFragment.get();
        ListView list = finished.transmissionList;
        assertEquals(1, list.getAdapter().getCount());
        // getView builds a row without needing the list laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("成长记", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The finished batch no longer appears among the uploads in progress.
        assertTrue(transfers.upLoadingFragment.get().uploadBatches.isEmpty());

        // Opens that batch's pictures.
        row.findViewById(R.id.item).performClick();
        Intent pictures = shadowOf(transfers).getNextStartedActivity();
        ImageTransmissionActivity batchPictures = Robolectric.buildActivity(ImageTransmissionActivity.class, pictures).setup().get();
        ListView images = batchPictures.imageList;
        // One picture gives two adapter entries, and the picture is at position 1.
        assertEquals(2, images.getAdapter().getCount());
        assertEquals("walk", ((TextView) images.getAdapter().getView(1, null, images).findViewById(R.id.tvName)).getText().toString());
    }

    /** A recorded video, handed to the editor as the timeline hands it, goes up with its cover after the record. */
    @Test
    public void recordedVideoIsUploadedWithItsCover() throws Exception {
        File video = new File(tmp.getRoot(), "clip.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The extras the timeline passes: the clip, its cover image and its length, which is sent
        // as length.
        Intent recorded = new Intent(RuntimeEnvironment.getApplication(), PostGrow.class).putExtra("videoPath", video.getAbsolutePath())
                .putExtra("videoImage", picture("clip.png").getAbsolutePath()).putExtra("videoTime", "8");
        answer("https://l.kinder.example/growth/new", "{\"code\":\"15013\",\"entity\":{\"growth_id\":\"g9\",\"batch_id\":\"b9\"}}");
        answer("https://api.kidapp.example/growth/addVideo", "{\"code\":\"21000\",\"entity\":{}}");
        answer("https://api.kidapp.example/growth/end", "{\"code\":\"15000\",\"entity\":{\"growth_id\":\"g9\"}}");
        PostGrow post = Robolectric.buildActivity(PostGrow.class, recorded).setup().get();
        post.mEditTextContent.setText("第一次唱歌");
        post.findViewById(R.id.tvName).performClick();

        waitFor(() -> batches.getFinishedBatchs("u1").size() == 1);
        Map<String, String> sent = ApiStandIn.fieldsOf("growth/addVideo");
        assertEquals("b9", sent.get("batch_id"));
        assertEquals("g9", sent.get("item_id"));
        assertEquals("8", sent.get("length"));
        assertEquals("g9", ApiStandIn.fieldsOf("growth/end").get("item_id"));
    }

    /** The queue hands out higher priorities first and keeps one task per id. */
    @Test
    public void queueOrdersByPriorityAndDropsARepeatedId() {
        // Stops the manager started for the test and drops the singleton, so getInstance builds a
        // fresh, empty queue to inspect.
        SyncManager.instance.stopMonitor();
        SyncManager.instance = null;
        SyncManager queue = SyncManager.getInstance();
        // Tasks are inner classes, so they are created through the queue instance.
        SyncManager.Task<?> normal = queue.new PostEnd(new UploadBatch());
        normal.setTaskId("a");
        SyncManager.Task<?> high = queue.new UpLoadAlbumImageTask(new UploadBatch());
        high.setPriority(SyncManager.Task.High);
        high.setTaskId("b");
        SyncManager.Task<?> again = queue.new PostEnd(new UploadBatch());
        // Same id as the first task.
        again.setTaskId("a");
        queue.addTask(normal);
        queue.addTask(high);
        queue.addTask(again);
        // The high task comes out first although it was added second. The repeat with id a was
        // dropped and the first kept, so nothing follows.
        assertSame(high, queue.taskQueue.poll());
        assertSame(normal, queue.taskQueue.poll());
        assertNull(queue.taskQueue.poll());
    }

    /**
     * A batch that fails stays in the database, paused; when the network comes back it resumes on
     * Wi-Fi only (the transfer setting, on by default), and not on a mobile network.
     */
    @Test
    public void failedBatchIsKeptAndResumesWhenWifiReturns() throws Exception {
        // No answers are registered, so growth/new fails and the batch ends paused in state 2.
        postWithPicture("第一次走路");
        waitFor(() -> ApiStandIn.fieldsOf("growth/new") != null && pausedBatches() == 1);

        // A change of network is only seen as a change after going through having none.
        network(null);
        network(ConnectivityManager.TYPE_MOBILE);
        shadowOf(Looper.getMainLooper()).idle();
        // Gives a resume the chance to run. On a mobile network the batch must stay paused.
        Thread.sleep(1500);
        assertEquals(1, pausedBatches());
        int asked = ApiStandIn.requests().size();
        answer("https://l.kinder.example/growth/new", "{\"code\":\"15013\",\"entity\":{\"growth_id\":\"g9\",\"batch_id\":\"b9\",\"exist_image\":[]}}");
        answer("https://api.kidapp.example/growth/addImage", "{\"code\":\"21000\",\"entity\":{}}");
        answer("https://api.kidapp.example/growth/end", "{\"code\":\"15000\",\"entity\":{\"growth_id\":\"g9\"}}");
        // The count is unchanged: registering answers sends nothing, and nothing was sent on
        // mobile.
        assertEquals(asked, ApiStandIn.requests().size());

        // Only Wi-Fi resumes the batch, and it now succeeds against the answers above.
        network(ConnectivityManager.TYPE_WIFI);
        waitFor(() -> batches.getFinishedBatchs("u1").size() == 1);
        assertEquals("b9", batches.getFinishedBatchs("u1").get(0).getId());
    }

    /** A video record's edit that failed is sent again as that edit when Wi-Fi returns, not as a new record. */
    @Test
    public void failedVideoEditResumesAsTheSameEdit() throws Exception {
        GrowDetail record = new GrowDetail("g9", null, "第一次唱歌");
        record.setIsVideo(1);
        // Opens the editor on an existing video record, with its batch id, as an edit.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), PostGrow.class).putExtra("GrowDetail", (java.io.Serializable) record)
                .putExtra("isEdit", true).putExtra("isVideo", true).putExtra("batchId", "b9");
        PostGrow post = Robolectric.buildActivity(PostGrow.class, edit).setup().get();
        post.mEditTextContent.setText("第一次唱完整首歌");
        post.findViewById(R.id.tvName).performClick();
        // Waits until the edit was tried, failed (there is no answer yet) and left its one batch
        // paused.
        waitFor(() -> ApiStandIn.fieldsOf("growth/edit") != null && batches.getUpLoadBatchs("u1").size() == 1
                && batches.getUpLoadBatchs("u1").get(0).getUpLoadState() == 2);

        network(null);
        answer("http://api.service.example/growth/edit", "{\"code\":\"15009\",\"entity\":{\"growth_id\":\"g9\",\"batch_id\":\"b9\"}}");
        answer("https://api.kidapp.example/growth/end", "{\"code\":\"15000\",\"entity\":{\"growth_id\":\"g9\"}}");
        network(ConnectivityManager.TYPE_WIFI);
        waitFor(() -> ApiStandIn.fieldsOf("growth/end") != null && batches.getUpLoadBatchs("u1").isEmpty());
        assertEquals("g9", ApiStandIn.fieldsOf("growth/edit").get("item_id"));
        assertEquals("g9", ApiStandIn.fieldsOf("growth/end").get("item_id"));
        // The resumed batch sent the edit and the end for g9, and never created a record.
        assertNull(ApiStandIn.fieldsOf("growth/new"));
    }

    /** With the transfer setting off, Wi-Fi does not resume a paused batch. */
    @Test
    public void transferSettingOffKeepsPausedBatches() throws Exception {
        TransmissionSetting setting = Robolectric.buildActivity(TransmissionSetting.class).setup().get();
        // The Wi-Fi-only transfer setting is on by default.
        assertTrue(setting.wifiBtn.isChecked());
        setting.wifiBtn.performClick();
        // Turning it off is stored for the account, keyed by its phone number.
        assertFalse(((MibabyApplication) RuntimeEnvironment.getApplication()).getWifiUpload("13800000000"));

        postWithPicture("第一次走路");
        waitFor(() -> ApiStandIn.fieldsOf("growth/new") != null && pausedBatches() == 1);
        int asked = ApiStandIn.requests().size();
        network(null);
        network(ConnectivityManager.TYPE_WIFI);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1500);
        assertEquals(1, pausedBatches());
        // With the setting off, even Wi-Fi leaves the batch paused and sends nothing.
        assertEquals(asked, ApiStandIn.requests().size());

        TransmissionActivity transfers = Robolectric.buildActivity(TransmissionActivity.class).setup().get();
        ListView list = transfers.upLoadingFragment.get().transmissionList;
        View row = list.getAdapter().getView(0, null, list);
        // The paused batch's row offers ivBegin, so it can be started by hand.
        assertEquals("暂停上传", ((TextView) row.findViewById(R.id.tvState)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivBegin).getVisibility());
    }

    /**
     * Counts the batches of u1 in state 2, the paused state.
     */
    int pausedBatches() {
        int n = 0;
        for (UploadBatch b : batches.getListUpLoadBatchs("u1")) {
            if (b.getUpLoadState() == 2) {
                n++;
            }
        }
        return n;
    }

    /** The device's network becomes this type (null: none), and the system says so. */
    void network(Integer type) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both networks start disconnected. The chosen type is then replaced by a connected one
        // that also becomes the active network, and any type other than Wi-Fi is treated as
        // mobile.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        NetworkInfo active = null;
        if (type != null) {
            active = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                    NetworkInfo.State.CONNECTED);
            if (type == ConnectivityManager.TYPE_WIFI) {
                wifi = active;
            } else {
                mobile = active;
            }
        }
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(active);
        // Receivers learn of the change only through this broadcast, and idling the main looper
        // makes them run before the method returns.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
