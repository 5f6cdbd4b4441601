/*
 * Stores and reads video upload records in the upload_video SQLite table, mapping VideoInfo fields
 * to the column names declared below. The constructor hands the shared helper to DatabaseManager.
 * Each method then opens the database through DatabaseManager.getInstance() and calls
 * closeDatabase() before returning. addVideo writes one row; the update methods move a batch or
 * set the upload state of one path within a batch; getVideoByBatchId reads a batch back into a
 * single VideoInfo.
 */
package com.elneto.mibaby.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elneto.mibaby.common.bean.VideoInfo;

public class UploadVideoDao {

    public final static String TABLE_NAME = "upload_video";
    public final static String COLUMN_NAME_ID = "video_id";
    public final static String COLUMN_NAME_BATCH_ID = "batch_id";
    public final static String COLUMN_NAME_LOCALPATH = "local_path";
    public final static String COLUMN_NAME_TYPE = "upload_type";
    public final static String COLUMN_NAME_ENTITY_ID = "entity_id";
    public final static String COLUMN_NAME_STATE = "upload_state";
    public final static String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_COMPRESSED_MD5 = "compressed_md5";
    public static final String COLUMN_NAME_SIZE = "size";
    public static final String COLUMN_NAME_IMAGEPATH = "image_path";
    public static final String COLUMN_NAME_LENGTH = "length";
    public MibabyDbOpenHelper dbHelper;

    public UploadVideoDao(Context context) {
        // Registers the helper with DatabaseManager, which the later DatabaseManager.getInstance()
        // calls in this class reach.
        dbHelper = MibabyDbOpenHelper.getInstance(context);
        DatabaseManager.initializeInstance(dbHelper);
    }

    /**
     * 增加视频
     */
    public void addVideo(VideoInfo info) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        if (db.isOpen()) {
            // The entity id column holds the item id and the compressed_md5 column holds the value
            // of getMd5, so the names differ between the table and VideoInfo.
            values.put(COLUMN_NAME_ID, info.getVideoId());
            values.put(COLUMN_NAME_BATCH_ID, info.getBatchId());
            values.put(COLUMN_NAME_LOCALPATH, info.getLocalPath());
            values.put(COLUMN_NAME_TYPE, info.getUploadType());
            values.put(COLUMN_NAME_ENTITY_ID, info.getItemId());
            values.put(COLUMN_NAME_STATE, info.getUpLoadState());
            values.put(COLUMN_NAME_NAME, info.getVideoName());
            values.put(COLUMN_NAME_COMPRESSED_MD5, info.getMd5());
            values.put(COLUMN_NAME_SIZE, info.getSize());
            values.put(COLUMN_NAME_IMAGEPATH, info.getImagePath());
            values.put(COLUMN_NAME_LENGTH, info.getLength());
            db.insert(TABLE_NAME, null, values);
            values.clear();
        }
        DatabaseManager.getInstance().closeDatabase();

    }


    /**
     * 修改临时id
     */
    synchronized public void changeBatchId(String oldBatchId, String newBatchId, String itemId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_BATCH_ID, newBatchId);
            values.put(COLUMN_NAME_ENTITY_ID, itemId);
            // Every row of the old batch moves to the new batch id and takes itemId as its entity
            // id. The method is synchronized on this DAO instance only, so it does not exclude
            // addVideo.
            db.update(TABLE_NAME, values, COLUMN_NAME_BATCH_ID + " = ?", new String[]{oldBatchId});
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * 修改上传状态
     */
    synchronized public void changeUpLoadState(String path, String batchId, int state) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_STATE, state);
            // Only the row whose local path and batch id both match gets the new state.
            db.update(TABLE_NAME, values, COLUMN_NAME_LOCALPATH + " = ? and " + COLUMN_NAME_BATCH_ID + " = ?", new String[]{path, batchId});
        }
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * 获取上传视频信息
     */
    synchronized public VideoInfo getVideoByBatchId(String batchId) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Created before the query and never replaced. A batch with no rows, or a closed database,
        // yields a VideoInfo with its default field values rather than null.
        VideoInfo info = new VideoInfo();
        if (db.isOpen()) {
            Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_BATCH_ID + " = ?", new String[]{batchId},
                    null, null, null);

            if (cursor.moveToFirst()) {
                // All rows write into the same object, so when the batch has several rows the last
                // one read supplies every field. With a single row, the object simply holds that
                // row.
                do {
                    info.setVideoId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
                    info.setBatchId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BATCH_ID)));
                    info.setLocalPath(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LOCALPATH)));
                    info.setUploadType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
                    info.setItemId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ENTITY_ID)));

                    info.setUpLoadState(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATE)));
                    info.setVideoName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME)));
                    info.setMd5(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMPRESSED_MD5)));
                    // Size and length are read back as strings, while addVideo wrote whatever
                    // getSize and getLength return; SQLite converts the stored value to text.
                    info.setSize(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SIZE)));
                    info.setLength(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LENGTH)));
                    info.setImagePath(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IMAGEPATH)));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return info;
    }
}
