/*
 * Wraps an EMAContactManager and registers an inner listener on it during construction. That
 * listener passes each low-level contact event to every EMContactListener in contactListeners.
 * Agreed and refused events reach the listeners as onFriendRequestAccepted and
 * onFriendRequestDeclined. Each dispatch holds the list's lock, so adding or removing listeners
 * waits until the dispatch finishes. setContactStatus turns a nonzero error code into a
 * HyphenateException.
 */
package app.contact;

import com.hyphenate.EMContactListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.adapter.EMAContactListener;
import com.hyphenate.chat.adapter.EMAContactManager;
import com.hyphenate.chat.adapter.EMAError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联系人管理器实现，负责联系人相关操作
 */
public class ContactManager {
    
    /**
     * Each dispatch loop also locks this list explicitly, because iterating a synchronized list is
     * not atomic without holding its lock.
     */
    public List<EMContactListener> contactListeners = Collections.synchronizedList(new ArrayList<EMContactListener>());
    public ContactEventListener listener = new ContactEventListener();
    public EMAContactManager manager;

    public ContactManager(EMClient client, EMAContactManager contactManager) {
        this.manager = new EMAContactManager(contactManager);
        // Callbacks can arrive as soon as the constructor returns, before initialize is called.
        this.manager.registerContactListener(listener);
    }

    public void initialize() {
        // 空实现
    }

    /**
     * 联系人事件转发类，桥接底层回调
     */
    public class ContactEventListener extends EMAContactListener {
        
        @Override
        public void onContactAdded(String username) {
            synchronized (contactListeners) {
                // The try surrounds the whole loop, so a listener that throws stops dispatch to
                // the listeners after it for this event only.
                try {
                    for (EMContactListener cl : contactListeners) {
                        cl.onContactAdded(username);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onContactAgreed(String username) {
            synchronized (contactListeners) {
                try {
                    for (EMContactListener cl : contactListeners) {
                        // A contact agreeing is reported to listeners as an accepted friend
                        // request.
                        cl.onFriendRequestAccepted(username);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onContactDeleted(String username) {
            // Removed from the chat manager's conversations before any listener
            // runs.
            EMClient.getInstance().chatManager().conversations.remove(username);
            synchronized (contactListeners) {
                try {
                    for (EMContactListener cl : contactListeners) {
                        cl.onContactDeleted(username);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onContactInvited(String username, String reason) {
            synchronized (contactListeners) {
                try {
                    for (EMContactListener cl : contactListeners) {
                        cl.onContactInvited(username, reason);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onContactRefused(String username) {
            synchronized (contactListeners) {
                try {
                    for (EMContactListener cl : contactListeners) {
                        // A contact refusing is reported to listeners as a declined friend
                        // request.
                        cl.onFriendRequestDeclined(username);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 检查错误并抛出异常
     */
    public final void checkError(EMAError error) throws HyphenateException {
        // Zero means success; any other code is wrapped with the full error object.
        if (error.errCode() != 0) {
            throw new HyphenateException(error);
        }
    }

    public void setContactStatus(String contact, boolean status) throws HyphenateException {
        // The manager call fills in this new error object, and checkError then reads it.
        EMAError e = new EMAError();
        manager.setContactStatus(contact, status, e);
        checkError(e);
    }

    public List<String> getContacts() {
        EMAError error = new EMAError();
        // Unlike setContactStatus, this never passes the error to checkError, so it throws no
        // HyphenateException and returns whatever the manager returns.
        return manager.getContacts(error);
    }
}
