/*
 * Reads and writes UploadBatch records in the SQLite table upload_batch, one row per batch keyed
 * by batch_id. The constructor gets the shared MibabyDbOpenHelper and hands it to DatabaseManager;
 * every method then wraps its work in DatabaseManager.getInstance().openDatabase() and
 * closeDatabase(), so each open is matched by a close in the same method. Five query methods
 * select rows by user, upload_state and sometimes entity_id or is_show, and copy columns into new
 * UploadBatch objects. The write methods change single rows by batch_id: addBatch and
 * updateUploadBatch store upload_state 0, and changeBatchState stores any value. All methods
 * except deleteBatch are synchronized on the DAO instance.
 */
package com.elneto.mibaby.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elneto.mibaby.asyncupload.bean.UploadBatch;
import com.elneto.mibaby.utils.Loger;

import java.util.ArrayList;

public class UploadBatchDao {
    /**
     * Table name used by every statement here; the column constants below are the keys used both
     * when writing ContentValues and when reading cursor columns, so renaming one changes what is
     * written and read in all methods.
     */
    public static final String TABLE_NAME = "upload_batch";

    /**
     * Primary lookup key: every update, delete and find matches rows on this column alone.
     */
    public static final String COLUMN_NAME_ID = "batch_id";
    public static final String COLUMN_NAME_ENTITY_ID = "entity_id";
    public static final String COLUMN_NAME_TYPE = "upload_type";
    public static final String COLUMN_NAME_TIME = "time";
    /**
     * Holds the integer upload state; the queries split rows into states 0, 1 and 2 versus state
     * 3.
     */
    public static final String COLUMN_NAME_STATE = "upload_state";
    /**
     * Integer read into setPostState and written only by addBatch and changePostState.
     */
    public static final String COLUMN_NAME_POST_STATE = "post_state";
    public static final String COLUMN_NAME_USER = "user";
    public static final String COLUMN_NAME_CLASS_ID= "class_id";
    public static final String COLUMN_NAME_TASK_ID= "task_id";
    public static final String COLUMN_NAME_DETAIL_TITLE = "title";
    public static final String COLUMN_NAME_DETAIL_CONTENT = "content";
    public static final String COLUMN_NAME_DETAIL_REPLYTYPE = "replyType";
    public static final String COLUMN_NAME_DETAIL_ALARMTIME = "alarmTime";
    public static final String COLUMN_NAME_POST_TYPE = "postType";
    public static final String COLUMN_NAME_CHILDRENIDS = "children_ids";

    public static final String COLUMN_NAME_NOTICE_TYPE = "notice_type";
    /**
     * Written by addBatch from getIsShow and used only as a filter (value "1") in
     * getListUpLoadBatchs and getFinishedBatchs; no query copies it back into the bean.
     */
    public static final String COLUMN_NAME_IS_SHOW = "is_show";

    public static final String COLUMN_NAME_HEIGHT = "height";
    public static final String COLUMN_NAME_WEIGHT = "weight";
    public static final String COLUMN_NAME_POSITION = "position";

    public static final String COLUMN_NAME_ISVIDEO = "is_video";
    /**
     * Despite the constant's name, this maps to the eat_type column and to the bean's EatType
     * property.
     */
    public static final String COLUMN_COOK_TYPE = "eat_type";

    public static final String COLUMN_NAME_PUBLIC_TIME = "public_time";
    public static final String COLUMN_NAME_ISOPEN = "is_open";
    public static final String COLUMN_M_TIME = "m_time";

    public static final String COLUMN_NAME_TEL_1 = "contact_phone_1";
    public static final String COLUMN_NAME_TEL_2 = "contact_phone_2";
    public static final String COLUMN_NAME_USER_NAME_1 = "contact_1";
    public static final String COLUMN_NAME_USER_NAME_2 = "contact_2";

    public static final String COLUMN_NAME_CHILD_NAME = "child_name";
    public static final String COLUMN_NAME_LOST_TIME = "lost_time";
    public static final String COLUMN_NAME_CHILD_ID= "child_id";
    public static final String COLUMN_NAME_USE_PORTRAIT = "use_portrait";

    public static final String COLUMN_NAME_ELEMENT_TYPE = "element_type";
    public static final String COLUMN_NAME_ELEMENT_ID = "element_id";

    public static final String COLUMN_NAME_ALBUM_PAGE = "album_page";

    /**
     * Shared helper from MibabyDbOpenHelper.getInstance; the methods here don't use it directly
     * but reach the database through DatabaseManager, which is initialized with it.
     */
    public MibabyDbOpenHelper dbHelper;

    /**
     * Must run before any other method, because it is what passes the helper to
     * DatabaseManager.initializeInstance, which the getInstance() calls below depend on.
     */
    public UploadBatchDao(Context context) {
        this.dbHelper = MibabyDbOpenHelper.getInstance(context);
        DatabaseManager.initializeInstance(dbHelper);
    }

    /**
     * 获取该用户上传状态为 0、1、2 的批次
     */
    public synchronized ArrayList<UploadBatch> getUpLoadBatchs(String user) {
        // Opened through the manager rather than the helper so that open and close calls are
        // paired; the matching closeDatabase runs after the isOpen block, whether or not the query
        // ran.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<UploadBatch> uploadBatchs = new ArrayList<>();
        if (db.isOpen()) {
            // The three state values and the user are bound as text arguments in the same order as
            // the placeholders, so a user value can never change the SQL; no ordering is
            // requested, so rows come back in whatever order SQLite returns them.
            Cursor cursor = db.query(
                    TABLE_NAME,
                    null,
                    "(" + COLUMN_NAME_STATE + " = ? or " + COLUMN_NAME_STATE + " = ? or " + COLUMN_NAME_STATE + " = ?) and " +
                            COLUMN_NAME_USER + " = ?",
                    new String[]{
                            "0",
                            "1",
                            "2",
                            user
                    },
                    null,
                    null,
                    null);

            // moveToFirst returns false on an empty result, so no user rows or no matching states
            // gives an empty list rather than null.
            if (cursor.moveToFirst()) {
                do {
                    UploadBatch batch = new UploadBatch();
                    // Each column index is looked up again for every row; any column added to the
                    // table must also be read here and in the three other full-mapping query
                    // methods to reach the bean.
                    batch.setId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
                    batch.setEntityId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ENTITY_ID)));
                    // Integer columns (type, state, reply type, post type, post state, notice
                    // type, album page) use getInt; all other columns are read as strings, even
                    // numeric-looking ones such as height and weight.
                    batch.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
                    batch.setTime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TIME)));
                    batch.setUpLoadState(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATE)));
                    batch.setClassId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLASS_ID)));
                    batch.setUser(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER)));
                    batch.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DETAIL_TITLE)));
                    batch.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DETAIL_CONTENT)));
                    batch.setReplyType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_DETAIL_REPLYTYPE)));
                    batch.setAlarmTime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DETAIL_ALARMTIME)));
                    batch.setPostType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_POST_TYPE)));
                    batch.setTaskId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TASK_ID)));
                    batch.setPostState(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_POST_STATE)));

                    batch.setNoticeType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_NOTICE_TYPE)));

                    batch.setChildrenIds(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CHILDRENIDS)));

                    batch.setHeight(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEIGHT)));
                    batch.setWeight(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_WEIGHT)));
                    batch.setPosition(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_POSITION)));

                    batch.setIsVideo(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ISVIDEO)));

                    batch.setPublicTime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PUBLIC_TIME)));
                    batch.setIsOpen(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ISOPEN)));

                    batch.setEatType(cursor.getString(cursor.getColumnIndex(COLUMN_COOK_TYPE)));

                    batch.setmTime(cursor.getString(cursor.getColumnIndex(COLUMN_M_TIME)));

                    batch.setChild_id(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CHILD_ID)));
                    batch.setChild_name(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CHILD_NAME)));
                    batch.setUse_portrait(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USE_PORTRAIT)));
                    batch.setLost_time(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LOST_TIME)));

                    batch.setContact_1(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_NAME_1)));
                    batch.setContact_2(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_NAME_2)));
                    batch.setContact_phone_1(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TEL_1)));
                    batch.setContact_phone_2(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TEL_2)));

                    batch.setElementType(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ELEMENT_TYPE)));
                    batch.setElementId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ELEMENT_ID)));

                    batch.setPage(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ALBUM_PAGE)));

                    uploadBatchs.add(batch);
                } while (cursor.moveToNext());
            }
            // The cursor is closed before closeDatabase so the database is not released while a
            // cursor on it is still open.
            cursor.close();
        }
        // Runs even when isOpen was false, keeping it paired with the openDatabase call above.
        DatabaseManager.getInstance().closeDatabase();
        return uploadBatchs;
    }

    /**
     * 获取该用户上传状态为 0、1、2 且 is_show 为 1 的批次
     */
    public synchronized ArrayList<UploadBatch> getListUpLoadBatchs(String user) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<UploadBatch> uploadBatchs = new ArrayList<>();
        if (db.isOpen()) {
            // Same state and user filter as getUpLoadBatchs plus is_show = "1", so batches saved
            // with any other is_show value are left out of this list.
            Cursor cursor = db.query(
                    TABLE_NAME,
                    null,
                    "(" + COLUMN_NAME_STATE + " = ? or " + COLUMN_NAME_STATE + " = ? or " + COLUMN_NAME_STATE + " = ?) and " +
                            COLUMN_NAME_USER + " = ? and " + COLUMN_NAME_IS_SHOW + " = ?",
                    new String[]{
                            "0",
                            "1",
                            "2",
                            user,
                            "1"
                    },
                    null,
                    null,
                    null);

            // An empty result skips the loop and returns the empty list created above.
            if (cursor.moveToFirst()) {
                do {
                    UploadBatch batch = new UploadBatch();
                    // Row-to-bean mapping identical to getUpLoadBatchs; the two must be kept in
                    // step when columns change.
                    batch.setId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
                    batch.setEntityId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ENTITY_ID)));
                    batch.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
                    batch.setTime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TIME)));
                    batch.setUpLoadState(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATE)));
                    batch.setClassId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLASS_ID)));
                    batch.setUser(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER)));
                    batch.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DETAIL_TITLE)));
                    batch.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DETAIL_CONTENT)));
                    batch.setReplyType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_DETAIL_REPLYTYPE)));
                    batch.setAlarmTime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DETAIL_ALARMTIME)));
                    batch.setPostType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_POST_TYPE)));
                    batch.setTaskId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TASK_ID)));
                    batch.setPostState(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_POST_STATE)));

                    batch.setNoticeType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_NOTICE_TYPE)));

                    batch.setChildrenIds(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CHILDRENIDS)));

                    batch.setHeight(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEIGHT)));
                    batch.setWeight(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_WEIGHT)));
                    batch.setPosition(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_POSITION)));

                    batch.setIsVideo(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ISVIDEO)));

                    batch.setPublicTime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PUBLIC_TIME)));
                    batch.setIsOpen(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ISOPEN)));

                    batch.setEatType(cursor.getString(cursor.getColumnIndex(COLUMN_COOK_TYPE)));

                    batch.setmTime(cursor.getString(cursor.getColumnIndex(COLUMN_M_TIME)));

                    batch.setChild_id(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CHILD_ID)));
                    batch.setChild_name(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CHILD_NAME)));
                    batch.setUse_portrait(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USE_PORTRAIT)));
                    batch.setLost_time(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LOST_TIME)));

                    batch.setContact_1(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_NAME_1)));
                    batch.setContact_2(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_NAME_2)));
                    batch.setContact_phone_1(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TEL_1)));
                    batch.setContact_phone_2(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TEL_2)));

                    batch.setElementType(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ELEMENT_TYPE)));
                    batch.setElementId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ELEMENT_ID)));

                    batch.setPage(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ALBUM_PAGE)));

                    uploadBatchs.add(batch);
                } while (cursor.moveToNext());
            }
            // Closed before releasing the database, as in the other query methods.
            cursor.close();
        }
        // Paired with the openDatabase call at the start of the method.
        DatabaseManager.getInstance().closeDatabase();
        return uploadBatchs;
    }

    /**
     * 获取该用户在指定 entity_id 下上传状态为 0、1、2 的批次
     */
    public synchronized ArrayList<UploadBatch> getFailedAlbumUpLoadBatchs(String user, String postType) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<UploadBatch> uploadBatchs = new ArrayList<>();
        if (db.isOpen()) {
            // The second argument, named postType, is bound to the entity_id placeholder, not to
            // the postType column; with user it narrows the states 0, 1 and 2 to one entity, e.g.
            // ("u1", "42") returns u1's rows whose entity_id is "42".
            Cursor cursor = db.query(
                    TABLE_NAME,
                    null,
                    "(" + COLUMN_NAME_STATE + " = ? or " + COLUMN_NAME_STATE + " = ? or " + COLUMN_NAME_STATE + " = ?) and " +
                            COLUMN_NAME_ENTITY_ID + " = ? and " + COLUMN_NAME_USER + " = ?",
                    new String[]{
                            "0",
                            "1",
                            "2",
                            postType,
                            user
                    },
                    null,
                    null,
                    null);

            // No matching rows leaves the returned list empty.
            if (cursor.moveToFirst()) {
                do {
                    UploadBatch batch = new UploadBatch();
                    // Same full mapping as the other state 0/1/2 queries.
                    batch.setId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
                    batch.setEntityId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ENTITY_ID)));
                    batch.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
                    batch.setTime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TIME)));
                    batch.setUpLoadState(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATE)));
                    batch.setClassId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLASS_ID)));
                    batch.setUser(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER)));
                    batch.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DETAIL_TITLE)));
                    batch.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DETAIL_CONTENT)));
                    batch.setReplyType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_DETAIL_REPLYTYPE)));
                    batch.setAlarmTime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DETAIL_ALARMTIME)));
                    batch.setPostType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_POST_TYPE)));
                    batch.setTaskId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TASK_ID)));
                    batch.setPostState(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_POST_STATE)));

                    batch.setNoticeType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_NOTICE_TYPE)));

                    batch.setChildrenIds(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CHILDRENIDS)));

                    batch.setHeight(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEIGHT)));
                    batch.setWeight(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_WEIGHT)));
                    batch.setPosition(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_POSITION)));

                    batch.setIsVideo(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ISVIDEO)));

                    batch.setPublicTime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PUBLIC_TIME)));
                    batch.setIsOpen(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ISOPEN)));

                    batch.setEatType(cursor.getString(cursor.getColumnIndex(COLUMN_COOK_TYPE)));

                    batch.setmTime(cursor.getString(cursor.getColumnIndex(COLUMN_M_TIME)));

                    batch.setChild_id(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CHILD_ID)));
                    batch.setChild_name(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CHILD_NAME)));
                    batch.setUse_portrait(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USE_PORTRAIT)));
                    batch.setLost_time(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LOST_TIME)));

                    batch.setContact_1(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_NAME_1)));
                    batch.setContact_2(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_NAME_2)));
                    batch.setContact_phone_1(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TEL_1)));
                    batch.setContact_phone_2(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TEL_2)));

                    batch.setElementType(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ELEMENT_TYPE)));
                    batch.setElementId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ELEMENT_ID)));

                    batch.setPage(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ALBUM_PAGE)));

                    uploadBatchs.add(batch);
                } while (cursor.moveToNext());
            }
            // Released before closeDatabase so the manager's close does not race an open cursor.
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return uploadBatchs;
    }

    /**
     * 获取该用户在指定 entity_id 下上传状态为 0、1 的批次
     */
    public synchronized ArrayList<UploadBatch> getAlbumUpLoadBatchs(String user, String postType) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<UploadBatch> uploadBatchs = new ArrayList<>();
        if (db.isOpen()) {
            // Differs from getFailedAlbumUpLoadBatchs only by dropping state 2: a row in state 2
            // for the same entity and user appears there but not here.
            Cursor cursor = db.query(
                    TABLE_NAME,
                    null,
                    "(" + COLUMN_NAME_STATE + " = ? or " + COLUMN_NAME_STATE + " = ?) and " +
                            COLUMN_NAME_ENTITY_ID + " = ? and " + COLUMN_NAME_USER + " = ?",
                    new String[]{
                            "0",
                            "1",
                            postType,
                            user
                    },
                    null,
                    null,
                    null);

            // An empty result returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    UploadBatch batch = new UploadBatch();
                    // Full mapping, the same as the other query methods.
                    batch.setId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
                    batch.setEntityId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ENTITY_ID)));
                    batch.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
                    batch.setTime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TIME)));
                    batch.setUpLoadState(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATE)));
                    batch.setClassId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLASS_ID)));
                    batch.setUser(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER)));
                    batch.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DETAIL_TITLE)));
                    batch.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DETAIL_CONTENT)));
                    batch.setReplyType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_DETAIL_REPLYTYPE)));
                    batch.setAlarmTime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DETAIL_ALARMTIME)));
                    batch.setPostType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_POST_TYPE)));
                    batch.setTaskId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TASK_ID)));
                    batch.setPostState(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_POST_STATE)));

                    batch.setNoticeType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_NOTICE_TYPE)));

                    batch.setChildrenIds(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CHILDRENIDS)));

                    batch.setHeight(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEIGHT)));
                    batch.setWeight(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_WEIGHT)));
                    batch.setPosition(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_POSITION)));

                    batch.setIsVideo(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ISVIDEO)));

                    batch.setPublicTime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PUBLIC_TIME)));
                    batch.setIsOpen(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ISOPEN)));

                    batch.setEatType(cursor.getString(cursor.getColumnIndex(COLUMN_COOK_TYPE)));

                    batch.setmTime(cursor.getString(cursor.getColumnIndex(COLUMN_M_TIME)));

                    batch.setChild_id(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CHILD_ID)));
                    batch.setChild_name(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CHILD_NAME)));
                    batch.setUse_portrait(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USE_PORTRAIT)));
                    batch.setLost_time(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LOST_TIME)));

                    batch.setContact_1(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_NAME_1)));
                    batch.setContact_2(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_NAME_2)));
                    batch.setContact_phone_1(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TEL_1)));
                    batch.setContact_phone_2(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TEL_2)));

                    batch.setElementType(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ELEMENT_TYPE)));
                    batch.setElementId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ELEMENT_ID)));

                    batch.setPage(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ALBUM_PAGE)));

                    uploadBatchs.add(batch);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // Paired with the openDatabase call at the top.
        DatabaseManager.getInstance().closeDatabase();
        return uploadBatchs;
    }

    /**
     * 获取该用户上传状态为 3 且 is_show 为 1 的批次
     */
    public synchronized ArrayList<UploadBatch> getFinishedBatchs(String user) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<UploadBatch> uploadBatchs = new ArrayList<>();
        if (db.isOpen()) {
            // Selects only state 3 rows with is_show = "1"; because addBatch and updateUploadBatch
            // store state 0, a row reaches this list only after changeBatchState sets it to 3.
            Cursor cursor = db.query(
                    TABLE_NAME,
                    null,
                    COLUMN_NAME_STATE + " = ? and " + COLUMN_NAME_USER + " = ? and " + COLUMN_NAME_IS_SHOW + " = ?",
                    new String[]{
                            "3",
                            user,
                            "1"
                    },
                    null,
                    null,
                    null);

            if (cursor.moveToFirst()) {
                do {
                    UploadBatch batch = new UploadBatch();
                    // Only identity, type, time, state, class, user, post type, video flag,
                    // element and page columns are copied; title, content, child and contact
                    // fields stay at whatever UploadBatch's defaults are.
                    batch.setId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
                    batch.setEntityId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ENTITY_ID)));
                    batch.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
                    batch.setTime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TIME)));
                    batch.setUpLoadState(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATE)));
                    batch.setClassId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLASS_ID)));
                    batch.setUser(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER)));

                    batch.setPostType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_POST_TYPE)));
                    batch.setIsVideo(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ISVIDEO)));
                    batch.setElementType(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ELEMENT_TYPE)));
                    batch.setElementId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ELEMENT_ID)));
                    batch.setPage(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ALBUM_PAGE)));

                    uploadBatchs.add(batch);
                } while (cursor.moveToNext());
            }
            // Cursor released before the database, as above.
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return uploadBatchs;
    }

    /**
     * 批次已存在则更新，否则插入新记录
     */
    public synchronized void addUploadBatch(UploadBatch uploadBatch) {
        // find, updateUploadBatch and addBatch are all synchronized on this same instance; Java
        // monitors are reentrant, so calling them from here does not deadlock, and other
        // synchronized calls on this DAO cannot run between the check and the write.
        if (find(uploadBatch.getId())) {
            // For an existing id only content and upload_state (reset to 0) change; every other
            // stored column keeps its earlier value.
            updateUploadBatch(uploadBatch);
        } else {
            // A new id is inserted with all bean fields and upload_state 0, whatever state the
            // bean carries.
            addBatch(uploadBatch);
        }
    }

    /**
     * 使用新的批次id和实体id替换旧批次id对应的记录
     */
    public synchronized void changeBatchId(String oldBatchId, String batchId, String noticeId) {
        // Used to re-key a row: both batch_id and entity_id are overwritten on the rows matching
        // oldBatchId, so afterwards the batch can be found only under the new id.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_ID, batchId);
            values.put(COLUMN_NAME_ENTITY_ID, noticeId);
            // If no row has oldBatchId, update affects zero rows and nothing changes.
            db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?",
                    new String[]{
                            oldBatchId
                    });
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * 改变批次状态
     */
    public synchronized void changeBatchState(String batchId, int state) {
        // The stored state decides which query returns the row: 0, 1 or 2 for the first four
        // queries (getAlbumUpLoadBatchs takes only 0 and 1), and 3 for getFinishedBatchs.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_STATE, state);
            // Matches on batch_id only; an unknown id updates zero rows silently.
            db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?",
                    new String[]{
                            batchId
                    });
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * 改变批次 post_state
     */
    public synchronized void changePostState(String batchId, int postState) {
        // Changes only the post_state column; upload_state and which queries return the row are
        // unaffected.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_POST_STATE, postState);
            db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?",
                    new String[]{
                            batchId
                    });
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * 删除批次
     */
    public void deleteBatch(String batchId) {
        // Uses execSQL with a bound argument instead of db.delete; a batchId with no matching row
        // deletes nothing.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (db.isOpen()) {
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_ID + " = ?",
                    new String[]{
                            batchId
                    });
        }
        // Paired with the openDatabase call above, like every other method here.
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Reports whether any row has this batch_id; addUploadBatch uses it to choose between update
     * and insert.
     */
    public synchronized boolean find(String batchId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Unlike the other methods, this query runs without first checking db.isOpen.
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_ID + "=?", new String[]{batchId});
        // A new cursor sits before the first row, so moveToNext returns true exactly when at least
        // one row matched, e.g. false for an id never inserted.
        boolean isFind = cursor.moveToNext();
        // Closed before closeDatabase so the database is released only after the cursor.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return isFind;
    }

    /**
     * Inserts a full row from the bean; callers that may pass an existing id should go through
     * addUploadBatch, which checks with find first.
     */
    public synchronized void addBatch(UploadBatch uploadBatch) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        if (db.isOpen()) {
            values.put(COLUMN_NAME_ID, uploadBatch.getId());
            values.put(COLUMN_NAME_TYPE, uploadBatch.getType());
            values.put(COLUMN_NAME_ENTITY_ID, uploadBatch.getEntityId());
            values.put(COLUMN_NAME_TIME, uploadBatch.getTime());
            values.put(COLUMN_NAME_CLASS_ID, uploadBatch.getClassId());
            // Every new batch starts in upload_state 0, so it appears in the state 0/1/2 queries
            // until changeBatchState moves it.
            values.put(COLUMN_NAME_STATE, 0);
            values.put(COLUMN_NAME_USER, uploadBatch.getUser());
            values.put(COLUMN_NAME_TASK_ID, uploadBatch.getTaskId());
            values.put(COLUMN_NAME_POST_STATE, uploadBatch.getPostState());
            values.put(COLUMN_NAME_POST_TYPE, uploadBatch.getPostType());
            values.put(COLUMN_NAME_DETAIL_TITLE,uploadBatch.getTitle());
            values.put(COLUMN_NAME_DETAIL_CONTENT,uploadBatch.getContent());
            values.put(COLUMN_NAME_DETAIL_REPLYTYPE,uploadBatch.getReplyType());
            values.put(COLUMN_NAME_DETAIL_ALARMTIME,uploadBatch.getAlarmTime());
            values.put(COLUMN_NAME_NOTICE_TYPE,uploadBatch.getNoticeType());
            // Stored here only; the queries filter on it but never read it back into a bean.
            values.put(COLUMN_NAME_IS_SHOW,uploadBatch.getIsShow());

            values.put(COLUMN_NAME_CHILDRENIDS, uploadBatch.getChildrenIds());

            values.put(COLUMN_NAME_HEIGHT, uploadBatch.getHeight());
            values.put(COLUMN_NAME_WEIGHT, uploadBatch.getWeight());
            values.put(COLUMN_NAME_POSITION, uploadBatch.getPosition());

            values.put(COLUMN_NAME_ISVIDEO, uploadBatch.getIsVideo());

            values.put(COLUMN_NAME_PUBLIC_TIME, uploadBatch.getPublicTime());
            values.put(COLUMN_NAME_ISOPEN, uploadBatch.getIsOpen());

            values.put(COLUMN_COOK_TYPE, uploadBatch.getEatType());

            values.put(COLUMN_M_TIME, uploadBatch.getmTime());

            values.put(COLUMN_NAME_TEL_1, uploadBatch.getContact_phone_1());
            values.put(COLUMN_NAME_TEL_2, uploadBatch.getContact_phone_2());
            values.put(COLUMN_NAME_USER_NAME_1, uploadBatch.getContact_1());
            values.put(COLUMN_NAME_USER_NAME_2, uploadBatch.getContact_2());

            values.put(COLUMN_NAME_CHILD_NAME, uploadBatch.getChild_name());
            values.put(COLUMN_NAME_LOST_TIME, uploadBatch.getLost_time());
            values.put(COLUMN_NAME_CHILD_ID, uploadBatch.getChild_id());
            values.put(COLUMN_NAME_USE_PORTRAIT, uploadBatch.getUse_portrait());

            values.put(COLUMN_NAME_ELEMENT_TYPE, uploadBatch.getElementType());
            values.put(COLUMN_NAME_ELEMENT_ID, uploadBatch.getElementId());

            values.put(COLUMN_NAME_ALBUM_PAGE, uploadBatch.getPage());

            // Logs the id and type of each insert through the project's Loger at error level.
            Loger.e("addBatch", uploadBatch.getId() + " " + uploadBatch.getType());
            // The row id returned by insert is not used.
            db.insert(TABLE_NAME, null, values);
            // Clears the values after the insert; the object is local and is not used again.
            values.clear();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Re-saves an existing batch: only content is taken from the bean, and upload_state goes back
     * to 0 so the batch is returned again by the state 0/1/2 queries.
     */
    public synchronized void updateUploadBatch(UploadBatch uploadBatch) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        if (db.isOpen()) {
            values.put(COLUMN_NAME_DETAIL_CONTENT, uploadBatch.getContent());
            values.put(COLUMN_NAME_STATE, 0);
            // Matches on the bean's id; if the row was deleted meanwhile, zero rows change and no
            // insert follows.
            db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?",
                    new String[]{
                            uploadBatch.getId()
                    });
        }
        DatabaseManager.getInstance().closeDatabase();
    }
}
