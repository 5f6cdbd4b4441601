// Stand-in for the Hyphenate (Easemob) chat SDK, which is not served here.
package app.contact;

/**
 * The chat SDK's base of its wrapper classes (GroupItem, GroupReadAck, ShareFile here): holds the
 * wrapped low-level record.
 */
public class EntityWrapper<T> {

    public T entity;
}
