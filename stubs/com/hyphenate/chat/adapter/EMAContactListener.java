// Stand-in for the Hyphenate (Easemob) chat SDK, which is not served here.
package com.hyphenate.chat.adapter;

/**
 * Stand-in for the chat SDK's low-level contact callbacks (app.contact.ContactManager bridges them
 * to com.hyphenate.EMContactListener).
 */
public class EMAContactListener {

    public void onContactAdded(String username) {
    }

    public void onContactAgreed(String username) {
    }

    public void onContactDeleted(String username) {
    }

    public void onContactInvited(String username, String reason) {
    }

    public void onContactRefused(String username) {
    }
}
