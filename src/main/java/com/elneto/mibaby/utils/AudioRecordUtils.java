/*
 * Manages one MediaRecorder that records from the microphone to filePath/fileName, with pause,
 * resume and stop. It also turns the recorder's peak amplitude into a scaled level, and
 * getAmplitudeEMA smooths that level over successive calls.
 */
package com.elneto.mibaby.utils;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 说明:音频录制工具类
 **/
public class AudioRecordUtils {
    public MediaRecorder recorder = null;
    public double smoothedAmplitude = 0; // 平滑后的振幅

    /**
     * 开始录音
     *
     * @param filePath 文件路径
     * @param fileName 文件名
     */
    public void start(String filePath, String fileName) {
        // start does nothing while a recorder exists; if prepare or start fails, the recorder is
        // released and nulled so a later start can try again.
        if (recorder == null) {
            recorder = new MediaRecorder();
            // 设置音频录入源
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置录音文件的输出格式
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            // 设置音频文件的编码
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            // 录音文件保存这儿
            recorder.setOutputFile(filePath + "/" + fileName);
            // 开始录音
            try {
                /* ②准备 */
                recorder.prepare();
                /* ③开始 */
                recorder.start();
                // Resetting the smoothed value keeps a new recording from starting at the previous
                // session's level.
                smoothedAmplitude=0;
            } catch (IllegalStateException e) {
                System.out.print(e.getMessage());
                recorder.release();
                recorder = null;
            } catch (IOException e) {
                System.out.print(e.getMessage());
                recorder.release();
                recorder = null;
            }
        }
    }

    /*暂停*/
    public void pause() {
        if (recorder != null) {
            recorder.pause();
        }
    }

    /*恢复*/
    public void resume() {
        if (recorder != null) {
            recorder.resume();
        }
    }

    /*停止*/
    public void stop() {
        if (recorder != null) {
            /* ⑤释放 */
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    /*振幅*/
    public double getAmplitude() {
        if (recorder != null) {

            // getMaxAmplitude returns the peak sampled since its last call, so each call covers
            // only the interval since the previous one; e.g. 5400 gives 2.0.
            return (recorder.getMaxAmplitude() / 2700.0);

        } else {
            return 0d;
        }
    }

    /**
     * 计算声音等级
     * @return
     */
    public double getAmplitudeEMA() {
        double amp = getAmplitude();
        // Weights the new reading 0.6 and the previous value 0.4 and stores the result; e.g.
        // previous 1.0 and reading 2.0 give 1.6.
        return smoothedAmplitude = 0.6 * amp + (0.4 * smoothedAmplitude);
    }

}
