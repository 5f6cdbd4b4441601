// Stand-in for the Hyphenate (Easemob) chat SDK, which is not served here.
package com.hyphenate.chat.adapter;

/**
 * Stand-in for the chat SDK's group read receipt (wrapped by app.contact.GroupReadAck): which
 * message was read, and by whom.
 */
public class EMAGroupReadAck {

    private String messageId;
    private String readerId;

    public EMAGroupReadAck() {
    }

    public EMAGroupReadAck(EMAGroupReadAck other) {
        if (other != null) {
            messageId = other.messageId;
            readerId = other.readerId;
        }
    }

    public String messageId() {
        return messageId;
    }

    public String readerId() {
        return readerId;
    }
}
