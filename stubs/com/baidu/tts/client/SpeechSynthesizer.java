// Stand-in for the Baidu TTS SDK, which is not served here.
package com.baidu.tts.client;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Baidu TTS's speech synthesizer. Its licence check stays in force: online mode needs
 * Baidu's authorisation server, which can't be reached here, and an offline licence file can't be
 * verified without the engine, so auth refuses, initTts fails and speak says nothing (error codes
 * are returned, as the library does when unauthorised).
 */
public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "spk";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_TTS_LICENCE_FILE = "tts_licence_file";

    static final int ERROR_NOT_AUTHORIZED = -100;
    static final int ERROR_NOT_INITIALIZED = -101;

    private static SpeechSynthesizer instance;

    private final Map<String, String> params = new HashMap<String, String>();
    private Context context;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setApiKey(String apiKey, String secretKey) {
        params.put("api_key", apiKey);
        params.put("secret_key", secretKey);
    }

    public void setAppId(String appId) {
        params.put("app_id", appId);
    }

    /**
     * Parameters, keys, app id and context are only stored here; nothing in this stub reads them,
     * whereas Baidu's engine configures itself from them.
     */
    public void setParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * Online authorisation can't reach Baidu's server here, and a licence file can't be verified
     * without the engine: it refuses.
     */
    public boolean auth(TtsMode mode) {
        return false;
    }

    /** Unauthorised, the engine doesn't start. */
    public int initTts(TtsMode mode) {
        return ERROR_NOT_AUTHORIZED;
    }

    /** With no started engine, nothing is spoken. */
    public int speak(String text) {
        return ERROR_NOT_INITIALIZED;
    }

    public int release() {
        return 0;
    }
}
