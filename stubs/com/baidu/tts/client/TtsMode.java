// Stand-in for the Baidu TTS SDK, which is not served here.
package com.baidu.tts.client;

/**
 * Stand-in for Baidu TTS's synthesis modes.
 */
public enum TtsMode {
    /**
     * Only ONLINE here; Baidu's enum also has MIX.
     */
    ONLINE
}
