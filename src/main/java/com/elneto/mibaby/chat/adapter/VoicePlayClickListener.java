/*
 * Plays a voice file when its view is tapped, with at most one playback at a time across all
 * listeners. The static isPlaying and currentPlayListener record the active player. A tap first
 * stops whatever is playing, and a second tap on the same listener only stops it. stopPlayVoice
 * releases the MediaPlayer and clears both statics. It also runs when playback completes.
 */
package com.elneto.mibaby.chat.adapter;

import android.media.MediaPlayer;
import android.view.View;

/**
 * 点击播放一段语音；同一时间只放一段，其他地方录音前用 currentPlayListener 停掉它
 */
public class VoicePlayClickListener implements View.OnClickListener {

    public static boolean isPlaying = false;
    public static VoicePlayClickListener currentPlayListener = null;

    public String voicePath;
    public MediaPlayer mediaPlayer;

    public VoicePlayClickListener(String voicePath) {
        this.voicePath = voicePath;
    }

    @Override
    public void onClick(View v) {
        if (isPlaying) {
            // Saved before stopping, because stopPlayVoice clears currentPlayListener.
            boolean same = currentPlayListener == this;
            currentPlayListener.stopPlayVoice();
            if (same) {
                return;
            }
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(voicePath);
            // prepare() reads the file synchronously on the calling thread. A failure here or in
            // setDataSource is only logged and leaves the statics unset.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayVoice();
                }
            });
            // The statics are set only after a successful prepare, just before playback starts.
            isPlaying = true;
            currentPlayListener = this;
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPlayVoice() {
        // A second call finds mediaPlayer null and only resets the statics.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
        currentPlayListener = null;
    }
}
