/*
 * Drives one MediaRecorder at a time. startRecording discards any earlier take, records the
 * microphone into an AMR-NB file and starts a level thread; stopRecoding or discardRecording end
 * the take through release. isRecording and recorder are shared with that thread. release clears
 * the flag first, and the thread copies recorder into a local before using it. The length reported
 * is time on the elapsed-real-time clock since start, not the file's audio length.
 */
package com.elneto.mibaby.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice note to an AMR file. While recording, the handler gets the loudness as a level
 * from 0 to 13 every 100 ms (the record window picks its picture from it).
 */
public class AudioRecorder {

    /** What stopRecoding gives when nothing could be recorded (no microphone permission). */
    public static final int NO_PERMISSION = -1011;

    /**
     * Gets one empty message per sample, with the level as its what field.
     */
    public Handler handler;
    public MediaRecorder recorder;
    /**
     * The file of the current or last take; it stays after stop so getFile can hand it over, and
     * the next startRecording or discardRecording deletes it.
     */
    public File file;
    public long startTime;
    /**
     * Cleared by release; the level thread checks it once per pass and ends within about 100 ms.
     */
    public boolean isRecording;

    public AudioRecorder(Handler handler) {
        this.handler = handler;
    }

    public void startRecording(String path, String fileName, Context context) throws IOException {
        // Stops any earlier recorder and deletes its file, so at most one recorder is live.
        discardRecording();
        file = new File(path, fileName);
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        // prepare can throw IOException, which reaches the caller before recording starts or the
        // level thread exists.
        recorder.prepare();
        recorder.start();
        isRecording = true;
        // The start time is taken after start() so the length stopRecoding gives leaves out setup
        // time.
        startTime = SystemClock.elapsedRealtime();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRecording) {
                    // Copied into a local because release may set the field to null between the
                    // check and the call.
                    MediaRecorder r = recorder;
                    if (r != null) {
                        try {
                            // getMaxAmplitude gives the peak since the last call, up to 32767,
                            // scaled to 0..13 by integer division: a peak of 16384 gives
                            // 16384*13/32767 = 6, and a full peak gives 13.
                            handler.sendEmptyMessage(r.getMaxAmplitude() * 13 / 0x7FFF);
                        } catch (RuntimeException e) {
                            // stopped meanwhile
                        }
                    }
                    try {
                        // a wall-clock pause: SystemClock.sleep only moves the clock under Robolectric,
                        // so this loop would flood the handler
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    /** Stops and deletes what was being recorded. */
    public void discardRecording() {
        // release runs first so the recorder lets go of the file before it is deleted.
        release();
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Stops recording and gives its length in whole seconds (0 for under a second), or
     * NO_PERMISSION when no sound reached the file.
     */
    public int stopRecoding() {
        // Measured before release so the time spent stopping isn't counted; 2,600 ms gives 2, and
        // 900 ms gives 0.
        long millis = SystemClock.elapsedRealtime() - startTime;
        release();
        // A missing or empty file means no sound was written, so any such file is removed and
        // NO_PERMISSION returned instead of a length.
        if (file == null || !file.isFile() || file.length() == 0) {
            if (file != null) {
                file.delete();
            }
            return NO_PERMISSION;
        }
        return (int) (millis / 1000);
    }

    public File getFile() {
        return file;
    }

    private void release() {
        // Cleared first so the level thread stops sampling a recorder that is about to be
        // released.
        isRecording = false;
        if (recorder != null) {
            try {
                // release() and the null below still follow, so the recorder is freed even when
                // stop() throws.
                recorder.stop();
            } catch (RuntimeException e) {
                // nothing was recorded
            }
            recorder.release();
            recorder = null;
        }
    }
}
