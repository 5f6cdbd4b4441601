/*
 * Exercises the story music screens and MusicService. The list screens load the collected ids and
 * the works in separate requests, and mark a work collected when its id is among them. For that
 * reason the tests wait in loaded() for both requests and an idle executor before reading the
 * marks. Playback starts from a row tap, which starts MusicService with the album's tracks, and is
 * then steered by commands sent as local broadcasts. Robolectric only records started services, so
 * the tests build the service from the started intent themselves.
 */
package com.elneto.mibaby.discover;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.URLs;
import com.elneto.mibaby.discover.activity.ChildMusicActivity;
import com.elneto.mibaby.discover.activity.CollectActivity;
import com.elneto.mibaby.discover.activity.SleepStoryActivity;
import com.elneto.mibaby.discover.bean.StoryMusic;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Story music: the song list with collect marks, playing an album through MusicService, search, the collection. */
public class StoryMusicTest extends AppTestCase {

    /**
     * Two works: w1 with two 60-second tracks and w2 with none; w2 serves both as a collected id
     * and as the album that cannot play.
     */
    static final String WORKS = "{\"code\":\"0\",\"entity\":{\"works\":["
            + "{\"id\":\"w1\",\"name\":\"小星星\",\"author\":\"童声合唱\",\"audios\":["
            + "{\"name\":\"小星星 第一段\",\"play_url\":\"http://content.example/a1.mp3\",\"duration\":60},"
            + "{\"name\":\"小星星 第二段\",\"play_url\":\"http://content.example/a2.mp3\",\"duration\":60}]},"
            + "{\"id\":\"w2\",\"name\":\"两只老虎\",\"author\":\"童声合唱\",\"audios\":[]}]}}";

    @Before
    public void media() {
        // Without registered media info the shadow player cannot prepare these sources;
        // MediaInfo(60000, 0) gives each a length of 60 000 ms and no preparation delay.
        for (String url : new String[]{"http://content.example/a1.mp3", "http://content.example/a2.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @Test
    public void songsAreListedCollectedAndPlayed() throws Exception {
        loginAs(PARENT);
        // Marks w2 as collected, while the collect reply lets the later tap on w1 succeed.
        answer(URLs.GET_COLLECT, "{\"code\":\"20004\",\"entity\":[{\"resource_id\":\"w2\"}]}");
        answer(URLs.IDADDY_URL_GET_STORY, WORKS);
        answer(URLs.COLLECT_STORY, "{\"code\":\"21000\",\"message\":\"收藏成功\"}");
        ChildMusicActivity screen = Robolectric.buildActivity(ChildMusicActivity.class).setup().get();
        // Two work/list requests: the screen's own first page and the one made once the collected
        // ids are in.
        loaded("work/list", 2);
        assertTrue(screen.storyMusicList.get(1).isCollect());
        // cat_ids is sent as a JSON array string, and its first entry is checked as sent.
        assertEquals("6707", new JSONArray(ApiStandIn.fieldsOf("work/list").get("cat_ids")).getString(0));
        ListView list = screen.storyListView.getRefreshableView();
        View row = screen.storyListAdapter.getView(0, null, list);
        assertEquals("小星星", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertFalse(screen.storyMusicList.get(0).isCollect());

        // Collecting sends the work's id, name and author, and the row's mark flips once the reply
        // arrives.
        row.findViewById(R.id.ivCollectBtn).performClick();
        waitFor(() -> screen.storyMusicList.get(0).isCollect());
        Map<String, String> sent = ApiStandIn.fieldsOf("Discover/addCollect");
        assertEquals("w1", sent.get("id"));
        assertEquals("小星星", sent.get("name"));
        assertEquals("童声合唱", sent.get("author"));

        // The header row of the pull-to-refresh list is position 0.
        list.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, screen.llPlayControl.getVisibility());
        // The row tap only records a start request; the test builds the service from it and
        // delivers one start command.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MusicService.class, service).create().startCommand(0, 1);
        // Playback begins with the first track of the tapped album.
        waitFor(() -> screen.isPlay && "小星星 第一段".equals(screen.tvTitle.getText().toString()));

        // Next moves to the second track, then play/pause stops playback, which the screen
        // reflects in isPlay.
        screen.ivNext.performClick();
        waitFor(() -> "小星星 第二段".equals(screen.tvTitle.getText().toString()));
        screen.ivPlayOrPause.performClick();
        waitFor(() -> !screen.isPlay);
    }

    @Test
    public void anAlbumWithoutTracksIsNotPlayed() throws Exception {
        loginAs(PARENT);
        answer(URLs.IDADDY_URL_GET_STORY, WORKS);
        ChildMusicActivity screen = Robolectric.buildActivity(ChildMusicActivity.class).setup().get();
        waitFor(() -> screen.storyMusicList.size() == 2);
        // Position 2 is w2, which has no audios, so a toast is shown and the play bar stays
        // hidden.
        screen.storyListView.getRefreshableView().performItemClick(null, 2, 2);
        assertEquals("暂无资源", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.llPlayControl.getVisibility());
    }

    @Test
    public void sleepStoriesAreSearchedByTheTypedWords() throws Exception {
        loginAs(PARENT);
        answer(URLs.IDADDY_URL_GET_STORY, WORKS);
        answer(URLs.IDADDY_URL_GET_STORY_QUERY, "{\"code\":\"0\",\"entity\":{\"works\":[]}}");
        SleepStoryActivity screen = Robolectric.buildActivity(SleepStoryActivity.class).setup().get();
        loaded("work/list", 2);
        assertEquals(2, screen.storyMusicList.size());
        shadowOf(screen).setCurrentFocus(screen.etSearch); // the box the user types in
        screen.etSearch.setText("狼");
        screen.searchBtn.performClick();
        // An empty works reply brings up the no-search view.
        waitFor(() -> screen.no_search.getVisibility() == View.VISIBLE);
        Map<String, String> sent = ApiStandIn.fieldsOf("work/query");
        assertEquals("狼", sent.get("content"));
        // The query carries the typed text and five category ids, and the list is cleared to match
        // the empty result.
        assertEquals(5, new JSONArray(sent.get("cat_ids")).length());
        assertEquals(0, screen.storyMusicList.size());
    }

    @Test
    public void theCollectionListsTheCollectedWorks() throws Exception {
        loginAs(PARENT);
        answer(URLs.GET_COLLECT, "{\"code\":\"20004\",\"entity\":[{\"resource_id\":\"w1\"},{\"resource_id\":\"w2\"}]}");
        answer(URLs.IDADDY_URL_GET_WORKINFO, WORKS);
        CollectActivity screen = Robolectric.buildActivity(CollectActivity.class).setup().get();
        // One work/info request, sent after the collection reply.
        loaded("work/info", 1);
        // The works are asked for only by the collected ids, after these are in.
        assertEquals("[\"w1\",\"w2\"]", ApiStandIn.fieldsOf("work/info").get("work_ids"));
        // Every work loaded here came from the collection, so each is marked collected and the
        // empty view stays hidden.
        assertTrue(screen.storyMusicList.get(0).isCollect());
        assertEquals(View.GONE, screen.rlempty.getVisibility());
    }

    @Test
    public void anEmptyCollectionSaysSo() throws Exception {
        loginAs(PARENT);
        // With no collected ids, no work/info reply is registered; the empty view must still show
        // and the list must stay empty.
        answer(URLs.GET_COLLECT, "{\"code\":\"20004\",\"entity\":[]}");
        CollectActivity screen = Robolectric.buildActivity(CollectActivity.class).setup().get();
        waitFor(() -> screen.rlempty.getVisibility() == View.VISIBLE);
        List<StoryMusic> none = screen.storyMusicList;
        assertEquals(0, none.size());
    }

    /** As the screens start it: the album's tracks in PARAM_MUSIC_LIST, then commands by local broadcast. */
    @Test
    public void playListControlsNextPreviousAndSeek() throws Exception {
        // Parsed with Gson so the tracks have StoryMusic's own audio type, then passed as the
        // Serializable list the service reads from PARAM_MUSIC_LIST.
        StoryMusic album = new Gson().fromJson("{\"audios\":["
                + "{\"name\":\"一\",\"play_url\":\"http://content.example/a1.mp3\"},"
                + "{\"name\":\"二\",\"play_url\":\"http://content.example/a2.mp3\"}]}", StoryMusic.class);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MusicService.class)
                .putExtra("PARAM_MUSIC_LIST", (Serializable) album.getAudios());
        // startCommand(0, 1) delivers the intent with no flags and start id 1, after which the
        // service prepares and plays track 0.
        MusicService service = Robolectric.buildService(MusicService.class, start).create().startCommand(0, 1).get();
        waitFor(() -> service.mMediaPlayer.isPlaying() && service.mCurrentMusicIndex == 0);

        // Previous at index 0 stays at 0 and replays the track.
        command(MusicService.ACTION_OPT_MUSIC_LAST);
        waitFor(() -> service.mMediaPlayer.isPlaying());
        assertEquals(0, service.mCurrentMusicIndex); // previous at the first track plays it again
        command(MusicService.ACTION_OPT_MUSIC_NEXT);
        waitFor(() -> service.mCurrentMusicIndex == 1 && service.mMediaPlayer.isPlaying());
        // Next from the last index, 1, wraps around to 0.
        command(MusicService.ACTION_OPT_MUSIC_NEXT);
        waitFor(() -> service.mCurrentMusicIndex == 0 && service.mMediaPlayer.isPlaying()); // past the last: the first

        LocalBroadcastManager.getInstance(service).sendBroadcast(
                new Intent(MusicService.ACTION_OPT_MUSIC_SEEK_TO).putExtra(MusicService.PARAM_MUSIC_SEEK_TO, 30000));
        // Seeks to 30 000 ms, inside the 60 000 ms track.
        waitFor(() -> service.mMediaPlayer.getCurrentPosition() == 30000);
        command(MusicService.ACTION_OPT_MUSIC_PAUSE);
        waitFor(() -> service.mIsMusicPause);
        LocalBroadcastManager.getInstance(service).sendBroadcast(
                new Intent(MusicService.ACTION_OPT_MUSIC_SEEK_TO).putExtra(MusicService.PARAM_MUSIC_SEEK_TO, 5000));
        // Draining the main looper makes sure the seek sent while paused has been handled before
        // the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, service.mMediaPlayer.getCurrentPosition()); // no seeking while paused
    }

    /** A track without a play address is not prepared; the next one still plays. */
    @Test
    public void aTrackWithoutAddressLeavesTheServiceRunning() throws Exception {
        StoryMusic album = new Gson().fromJson("{\"audios\":["
                + "{\"name\":\"一\",\"play_url\":\"\"},"
                + "{\"name\":\"二\",\"play_url\":\"http://content.example/a2.mp3\"}]}", StoryMusic.class);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MusicService.class)
                .putExtra("PARAM_MUSIC_LIST", (Serializable) album.getAudios());
        // Track 0 has an empty play_url, so it is never prepared; the next command must still play
        // track 1 on a working player.
        MusicService service = Robolectric.buildService(MusicService.class, start).create().startCommand(0, 1).get();
        command(MusicService.ACTION_OPT_MUSIC_NEXT);
        waitFor(() -> service.mCurrentMusicIndex == 1 && service.mMediaPlayer.isPlaying());
    }

    /** The first-page requests (the screen's own and the one after the collected ids) have come back. */
    private static void loaded(String path, int requests) throws Exception {
        // Polled until two things hold: the number of recorded requests whose path ends with the
        // given suffix equals requests, and no AsyncTask is still running, so their results have
        // been parsed.
        waitFor(() -> {
            int asked = 0;
            // Request threads add to the recorded list, so it is iterated under its own lock to
            // avoid concurrent modification.
            synchronized (ApiStandIn.requests()) {
                for (Map<String, Object> request : ApiStandIn.requests()) {
                    asked += ((String) request.get("path")).endsWith(path) ? 1 : 0;
                }
            }
            // The count must be equal, not merely at least, so an extra request also fails the
            // wait.
            return asked == requests && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
        });
        // Results posted back to the main thread are delivered before the caller checks the lists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void command(String action) {
        // LocalBroadcastManager.getInstance returns one manager per process, so commands sent
        // through the application context reach receivers registered from the service.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent(action));
    }
}
