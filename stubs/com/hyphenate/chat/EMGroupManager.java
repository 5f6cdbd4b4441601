// Stand-in for the Hyphenate (Easemob) chat SDK, which is not served here.
package com.hyphenate.chat;

import com.hyphenate.chat.adapter.EMAGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.contact.GroupItem;

/**
 * Stand-in for the chat SDK's group manager. With no chat server, a group is known by its id only
 * (its name is the id) and message blocking is kept on this device.
 */
public class EMGroupManager {

    private final Map<String, GroupItem> groups = new ConcurrentHashMap<String, GroupItem>();
    private final Set<String> blocked = Collections.synchronizedSet(new HashSet<String>());

    public GroupItem getGroup(String groupId) {
        if (groupId == null) {
            return null;
        }
        // In this stub an unknown id gets a new group named by that id, unlike the SDK, which
        // gives null for a group it does not hold.
        GroupItem group = groups.get(groupId);
        if (group == null) {
            group = new GroupItem(new EMAGroup(groupId, groupId, ""));
            groups.put(groupId, group);
        }
        return group;
    }

    /**
     * This never throws in this stub. The SDK asks the chat server and throws HyphenateException
     * when that fails.
     */
    public void blockGroupMessage(String groupId) throws HyphenateException {
        blocked.add(groupId);
    }

    public void unblockGroupMessage(String groupId) throws HyphenateException {
        blocked.remove(groupId);
    }
}
