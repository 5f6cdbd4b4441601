// Stand-in for the Hyphenate (Easemob) chat SDK, which is not served here.
package com.hyphenate.chat.adapter;

/**
 * Stand-in for the chat SDK's group shared-file record (wrapped by app.contact.ShareFile). No
 * chat server shares files here, so a copy holds nothing.
 */
public class EMAMucShareFile {

    public EMAMucShareFile(EMAMucShareFile other) {
    }
}
