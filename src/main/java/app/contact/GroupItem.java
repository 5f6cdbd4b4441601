/*
 * Wraps an EMAGroup and exposes its id, name and description; toString shows the name and falls
 * back to the id when the name is null.
 */
package app.contact;

import com.hyphenate.chat.adapter.EMAGroup;

public class GroupItem extends EntityWrapper<EMAGroup> {
    
    public GroupItem(EMAGroup group) {
        this.entity = group;
    }

    public String getId() {
        return entity.groupId();
    }

    public String getName() {
        return entity.groupName();
    }

    public String getDescription() {
        return entity.description();
    }

    /**
     * Returns the same full group name as getName; nothing is shortened.
     */
    public String getShortName() {
        return entity.groupName();
    }

    @Override
    public String toString() {
        String name = getName();
        return name == null ? getId() : name;
    }
}
