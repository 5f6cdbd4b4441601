/*
 * Exercises AudioPopupWindow in FROM_RECORD mode: the cordAudio button toggles recording on and
 * off, and complete adds the clip to the list and sets the host activity's result. The audios list
 * is handed both to the window and to its LocalAudioAdapter, so the test reads the added clips
 * from it directly.
 */
package com.elneto.mibaby.common;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.common.activity.AudioPopupWindow;
import com.elneto.mibaby.common.adapter.LocalAudioAdapter;
import com.elneto.mibaby.common.bean.AudioInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Recording a voice clip in the audio sheet (AudioPopupWindow, opened by the growth and notice posts). */
public class AudioPopupTest extends AppTestCase {

    @Test
    public void recordedClipIsAddedWithItsLength() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<AudioInfo> audios = new ArrayList<AudioInfo>();
        AudioPopupWindow sheet = new AudioPopupWindow(screen, audios, new LocalAudioAdapter(screen, audios),
                AudioPopupWindow.FROM_RECORD, 0, new ImageView(screen));
        TextView hint = (TextView) sheet.contentView.findViewById(R.id.isRecording);

        // The first tap starts recording and shows the recording hint.
        sheet.contentView.findViewById(R.id.cordAudio).performClick();
        assertEquals("录制中,点击停止", hint.getText().toString());
        // the microphone of the host writes nothing: the clip's file gets its sound here
        Files.write(sheet.audioRecorder.getFile().toPath(), new byte[] {1, 2, 3});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // 3 s of recording
        sheet.contentView.findViewById(R.id.cordAudio).performClick();
        // complete adds one clip whose length, 3, comes from the 3 s that passed, and it sets
        // RESULT_OK on the host activity.
        sheet.contentView.findViewById(R.id.complete).performClick();

        assertEquals(1, audios.size());
        assertEquals(3, audios.get(0).getLength());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void emptyRecordingMeansNoMicrophonePermission() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<AudioInfo> audios = new ArrayList<AudioInfo>();
        AudioPopupWindow sheet = new AudioPopupWindow(screen, audios, new LocalAudioAdapter(screen, audios),
                AudioPopupWindow.FROM_RECORD, 0, new ImageView(screen));
        // Two taps with nothing written to the file leave the recording empty. The window reports
        // this as missing microphone permission, resets flag to FLAG_START and adds no clip.
        sheet.contentView.findViewById(R.id.cordAudio).performClick();
        sheet.contentView.findViewById(R.id.cordAudio).performClick();

        assertEquals("无录音权限", ShadowToast.getTextOfLatestToast());
        assertEquals(AudioPopupWindow.FLAG_START, sheet.flag);
        assertEquals(0, audios.size());
    }
}
