// Stand-in for the Hyphenate (Easemob) chat SDK, which is not served here.
package com.hyphenate.chat.adapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chat SDK's low-level contact manager. With no chat server, the contacts and
 * their status live on this device and no contact event arrives; a copy shares the contacts of
 * the manager it was made from.
 */
public class EMAContactManager {

    private final Map<String, Boolean> contacts;
    private final List<EMAContactListener> listeners = new ArrayList<EMAContactListener>();

    public EMAContactManager(EMAContactManager other) {
        contacts = other != null ? other.contacts : new LinkedHashMap<String, Boolean>();
    }

    public void registerContactListener(EMAContactListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** Sets the contact's status, adding the contact on this device if it is new. */
    public void setContactStatus(String contact, boolean status, EMAError error) {
        if (contact == null || contact.length() == 0) {
            error.set(1, "empty contact name");
            return;
        }
        synchronized (contacts) {
            contacts.put(contact, status);
        }
    }

    public List<String> getContacts(EMAError error) {
        synchronized (contacts) {
            return new ArrayList<String>(contacts.keySet());
        }
    }
}
