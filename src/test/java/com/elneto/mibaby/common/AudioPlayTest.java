/*
 * Checks AudioAdapter's row for one clip: its length label, the clip's download to a local file on
 * tap, playback through the shadowed MediaPlayer, and stopping on a second tap.
 * AudioAdapter.isPlaying is static, so the adapter and the test read the same flag.
 */
package com.elneto.mibaby.common;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.common.adapter.AudioAdapter;
import com.elneto.mibaby.common.bean.AudioInfo;
import com.elneto.mibaby.utils.ImageCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A voice clip of a notice or growth record (AudioAdapter) is fetched on a tap and played; a second tap stops it. */
public class AudioPlayTest extends AppTestCase {

    @Test
    public void tappedClipIsFetchedAndPlayedUntilTappedAgain() throws Exception {
        String url = "http://content.example/voice/a1.amr";
        answer(url, "voice-bytes");
        AudioInfo clip = new AudioInfo();
        clip.setFile(url);
        // A length of 65 seconds shows as 01:05, one minute and five seconds.
        clip.setLength(65);
        ArrayList<AudioInfo> clips = new ArrayList<AudioInfo>();
        clips.add(clip);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AudioAdapter adapter = new AudioAdapter(screen, clips);
        View row = adapter.getView(0, null, new FrameLayout(screen));
        TextView length = (TextView) row.findViewById(R.id.time_txt);
        assertEquals("01:05", length.getText().toString());

        // The local copy is named by ImageCache.hashKeyForDisk of the url, inside AUDIO_DIR.
        // ShadowMediaPlayer needs media info registered for that exact path, here 65000 ms, before
        // the player can prepare it.
        File local = new File(MibabyApplication.AUDIO_DIR, ImageCache.hashKeyForDisk(url));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        row.findViewById(R.id.frame).performClick();
        waitFor(() -> AudioAdapter.isPlaying);
        // The file holds the answered bytes, so the clip was downloaded before it played.
        assertEquals("voice-bytes", new String(Files.readAllBytes(local.toPath()), "UTF-8"));

        row.findViewById(R.id.frame).performClick();
        // After the stop, the label shows the full length again.
        assertFalse(AudioAdapter.isPlaying);
        assertEquals("01:05", length.getText().toString());
    }
}
