/*
 * Wraps a group read acknowledgement in its own readAck field, which both getters read. The field
 * gets either a new empty EMAGroupReadAck or one built from the acknowledgement passed in.
 */
package app.contact;

import com.hyphenate.chat.adapter.EMAGroupReadAck;

public class GroupReadAck extends EntityWrapper<EMAGroupReadAck>{

    public EMAGroupReadAck readAck;

    public GroupReadAck() {
        readAck = new EMAGroupReadAck();
    }

    public GroupReadAck(EMAGroupReadAck ack) {
        readAck = new EMAGroupReadAck(ack);
    }

    public String getMessageId() {
        return readAck.messageId();
    }
    
    public String getReaderId() {
        return readAck.readerId();
    }
}
