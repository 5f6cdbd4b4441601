// Stand-in for the Hyphenate (Easemob) chat SDK, which is not served here.
package com.hyphenate.chat.adapter;

/**
 * Stand-in for the chat SDK's error holder, filled by a call: code 0 means no error.
 */
public class EMAError {

    int code;
    String description = "";

    public int errCode() {
        return code;
    }

    void set(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return code + ": " + description;
    }
}
