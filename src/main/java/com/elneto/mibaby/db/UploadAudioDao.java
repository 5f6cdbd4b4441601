/*
 * Stores and reads audio upload records in the upload_audio SQLite table, mapping AudioInfo fields
 * to the column names declared below. The constructor hands the shared open helper to
 * DatabaseManager. Each method then takes its database from
 * DatabaseManager.getInstance().openDatabase() and calls closeDatabase() before returning, even
 * when the database reports it is not open. Rows are grouped by batch id: addAudios writes them,
 * changeBatchId moves a whole batch to a new id and entity, and getAudiosByBatchId reads a batch
 * back.
 */
package com.elneto.mibaby.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elneto.mibaby.common.bean.AudioInfo;

import java.util.ArrayList;
import java.util.List;

public class UploadAudioDao {

    public final static String TABLE_NAME = "upload_audio";
    public final static String COLUMN_NAME_ID = "audio_id";
    public final static String COLUMN_NAME_BATCH_ID = "batch_id";
    public final static String COLUMN_NAME_TYPE = "upload_type";
    public final static String COLUMN_NAME_ENTITY_ID = "entity_id";
    public final static String COLUMN_NAME_SIZE = "size";
    public final static String COLUMN_NAME_LENGTH = "length";
    public final static String COLUMN_NAME_FILE = "file";
    public MibabyDbOpenHelper dbHelper;

    public UploadAudioDao(Context context) {
        // Registers the helper with DatabaseManager, which the later DatabaseManager.getInstance()
        // calls in this class reach.
        dbHelper = MibabyDbOpenHelper.getInstance(context);
        DatabaseManager.initializeInstance(dbHelper);
    }

    public void addAudios(List<AudioInfo> infos) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // One ContentValues serves every row and is cleared after each insert, so no column
        // carries over to the next item. An empty list inserts nothing but still opens and closes
        // the database.
        ContentValues values = new ContentValues();
        if (db.isOpen()) {

            for (int i = 0; i < infos.size(); i++) {
                AudioInfo info = infos.get(i);
                values.put(COLUMN_NAME_ID, info.getId());
                values.put(COLUMN_NAME_BATCH_ID, info.getBatchId());
                values.put(COLUMN_NAME_TYPE, info.getUploadType());
                values.put(COLUMN_NAME_ENTITY_ID, info.getEntityId());
                values.put(COLUMN_NAME_SIZE, info.getM_size());
                values.put(COLUMN_NAME_LENGTH, info.getLength());
                values.put(COLUMN_NAME_FILE, info.getFile());
                db.insert(TABLE_NAME, null, values);
                values.clear();
            }

        }
        DatabaseManager.getInstance().closeDatabase();

    }

    public void changeBatchId(String oldBatchId, String newBatchId, String itemId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_BATCH_ID, newBatchId);
            values.put(COLUMN_NAME_ENTITY_ID, itemId);
            // Every row filed under oldBatchId gets the new batch id and the same entity id; if no
            // row matches, nothing changes.
            db.update(TABLE_NAME, values, COLUMN_NAME_BATCH_ID + " = ?", new String[]{oldBatchId});
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    public ArrayList<AudioInfo> getAudiosByBatchId(String batchId) {
        ArrayList<AudioInfo> infos = new ArrayList<AudioInfo>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (db.isOpen()) {
            // A null column list selects all columns, so each value is looked up by name below
            // rather than by position. Returns an empty list when no row matches or the database
            // is not open.
            Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_BATCH_ID + " = ?", new String[]{batchId}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    AudioInfo info = new AudioInfo();
                    info.setId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
                    info.setBatchId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BATCH_ID)));
                    info.setUploadType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
                    info.setEntityId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ENTITY_ID)));
                    info.setM_size(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SIZE)));
                    info.setLength(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_LENGTH)));
                    info.setFile(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FILE)));
                    infos.add(info);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return infos;
    }
}
