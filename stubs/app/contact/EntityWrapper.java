package app.contact;

/**
 * The chat SDK's base of its wrapper classes (GroupItem, GroupReadAck, ShareFile here): holds the
 * wrapped low-level record.
 */
public class EntityWrapper<T> {

    public T entity;
}
