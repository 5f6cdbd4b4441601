// Stand-in for the Hyphenate (Easemob) chat SDK, which is not served here.
package com.hyphenate;

/**
 * Stand-in for the chat SDK's contact listener interface (app.contact.ContactManager dispatches to it).
 */
public interface EMContactListener {

    void onContactAdded(String username);

    void onContactDeleted(String username);

    void onContactInvited(String username, String reason);

    void onFriendRequestAccepted(String username);

    void onFriendRequestDeclined(String username);
}
