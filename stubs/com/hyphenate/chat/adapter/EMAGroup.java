// Stand-in for the Hyphenate (Easemob) chat SDK, which is not served here.
package com.hyphenate.chat.adapter;

/**
 * Stand-in for the chat SDK's group record (wrapped by app.contact.GroupItem): id, name, description.
 */
public class EMAGroup {

    private final String groupId;
    private final String groupName;
    private final String description;

    public EMAGroup(String groupId, String groupName, String description) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.description = description;
    }

    public String groupId() {
        return groupId;
    }

    public String groupName() {
        return groupName;
    }

    public String description() {
        return description;
    }
}
