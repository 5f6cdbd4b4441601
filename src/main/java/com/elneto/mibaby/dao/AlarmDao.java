/*
 * Maps Alarm entities to the ALARM table for greenDAO. Properties give each field its column index
 * and name, bindValues writes an entity into an insert or update statement, and the readEntity
 * methods turn a cursor row back into an entity. The column order 0 to 4 is shared by createTable,
 * the Property ordinals, the bind indexes (one higher, since statement parameters start at 1) and
 * the cursor offsets. Adding or moving a column therefore means changing all of them together.
 * Null fields become SQL NULL by leaving their parameter unbound.
 */
package com.elneto.mibaby.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elneto.mibaby.classcircle.notice.bean.Alarm;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ALARM": the reminders of notices, in greenDAO's generated form.
 */
public class AlarmDao extends AbstractDao<Alarm, Long> {

    public static final String TABLENAME = "ALARM";

    /**
     * Properties of entity Alarm.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the _id INTEGER PRIMARY KEY. Inserted as null, it gets SQLite's row id, which
         * updateKeyAfterInsert writes back.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Time = new Property(1, String.class, "time", false, "TIME");
        public final static Property NoticeId = new Property(2, String.class, "noticeId", false, "NOTICE_ID");
        public final static Property NoticeTitle = new Property(3, String.class, "noticeTitle", false, "NOTICE_TITLE");
        /**
         * Stored as INTEGER 1 or 0, or NULL when the field is null.
         */
        public final static Property NeedAlarm = new Property(4, Boolean.class, "needAlarm", false, "NEED_ALARM");
    }

    public AlarmDao(DaoConfig config) {
        super(config);
    }

    /**
     * DaoSession builds its AlarmDao with this constructor, passing itself.
     */
    public AlarmDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, the call is harmless on a database that already has the table;
        // DaoMaster.OpenHelper passes false because its onCreate runs only on a new database.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ALARM\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TIME\" TEXT," + // 1: time
                "\"NOTICE_ID\" TEXT," + // 2: noticeId
                "\"NOTICE_TITLE\" TEXT," + // 3: noticeTitle
                "\"NEED_ALARM\" INTEGER);"); // 4: needAlarm
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALARM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Alarm entity) {
        // Clearing matters because statements are reused: a null field must leave its parameter
        // NULL, not the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(2, time);
        }
        String noticeId = entity.getNoticeId();
        if (noticeId != null) {
            stmt.bindString(3, noticeId);
        }
        String noticeTitle = entity.getNoticeTitle();
        if (noticeTitle != null) {
            stmt.bindString(4, noticeTitle);
        }
        Boolean needAlarm = entity.getNeedAlarm();
        if (needAlarm != null) {
            // For example, true binds 1 and false binds 0.
            stmt.bindLong(5, needAlarm ? 1L : 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Alarm entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(2, time);
        }
        String noticeId = entity.getNoticeId();
        if (noticeId != null) {
            stmt.bindString(3, noticeId);
        }
        String noticeTitle = entity.getNoticeTitle();
        if (noticeTitle != null) {
            stmt.bindString(4, noticeTitle);
        }
        Boolean needAlarm = entity.getNeedAlarm();
        if (needAlarm != null) {
            stmt.bindLong(5, needAlarm ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so column i is read at
        // offset + i.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Alarm readEntity(Cursor cursor, int offset) {
        // Passes the five columns to Alarm's constructor in column order, each NULL becoming null.
        Alarm entity = new Alarm( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // time
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // noticeId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // noticeTitle
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // needAlarm
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Alarm entity, int offset) {
        // Fills an existing entity instead of creating one, with the same column order and null
        // handling.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNoticeId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNoticeTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Any nonzero stored value reads as true, 0 as false, NULL as null.
        entity.setNeedAlarm(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(Alarm entity, long rowId) {
        // Writes SQLite's row id into the entity, so an Alarm inserted with a null id holds its
        // key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Alarm entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Alarm entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows rows to be updated in place by key.
        return true;
    }

}
