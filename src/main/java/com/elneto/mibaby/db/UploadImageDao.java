/*
 * Keeps image upload records in the upload_image SQLite table, mapping ImageInfo fields to the
 * column names declared below. Each method takes its database through
 * DatabaseManager.getInstance().openDatabase() and calls closeDatabase() before returning; the
 * constructor hands the helper to DatabaseManager. addImages writes the records. Later updates
 * work per batch (batch id and entity), per local path within a batch (compressed path, upload
 * state) or per image id, and deletes remove a whole batch or one id within a batch. getImgByMd5
 * looks for earlier rows with the same original MD5 and name so that already-compressed images can
 * take over their stored compression data.
 */
package com.elneto.mibaby.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.utils.FileUtils;
import com.elneto.mibaby.utils.PinYinUtil;

import java.util.ArrayList;
import java.util.List;

public class UploadImageDao {

    public final static String TABLE_NAME = "upload_image";
    public final static String COLUMN_NAME_ID = "image_id";
    public final static String COLUMN_NAME_BATCH_ID = "batch_id";
    public final static String COLUMN_NAME_URL = "url";
    public final static String COLUMN_NAME_LOCALPATH = "local_path";
    public final static String COLUMN_NAME_TYPE = "upload_type";
    public final static String COLUMN_NAME_ENTITY_ID = "entity_id";
    public final static String COLUMN_NAME_STATE = "upload_state";
    /**
     * The column name is used as spelled, uoload_number. addImages writes 0 into it, and no method
     * here reads it back.
     */
    public final static String COLUMN_NAME_NUMBER = "uoload_number";
    public final static String COLUMN_NAME_TIME = "time";
    public final static String COLUMN_NAME_NAME = "name";
    public static final String COLUMN_NAME_ORIGINAL_MD5 = "original_md5";
    public static final String COLUMN_NAME_COMPRESSED_MD5 = "compressed_md5";
    public static final String COLUMN_NAME_SIZE = "size";
    public static final String COLUMN_NAME_COMPRESSED = "compressed";
    public static final String COLUMN_NAME_WIDTH = "width";
    public static final String COLUMN_NAME_HEIGHT = "height";
    public static final String COLUMN_NAME_COMPRESSED_PATH = "compressed_path";
    public MibabyDbOpenHelper dbHelper;

    public UploadImageDao(Context context) {
        // Registers the helper with DatabaseManager, which the later DatabaseManager.getInstance()
        // calls in this class reach.
        dbHelper = MibabyDbOpenHelper.getInstance(context);
        DatabaseManager.initializeInstance(dbHelper);
    }

    /**
     * 增加图片
     */
    public void addImages(List<ImageInfo> infos) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        if (db.isOpen()) {
            for (int i = 0; i < infos.size(); i++) {
                ImageInfo info = infos.get(i);
                values.put(COLUMN_NAME_ID, info.getId());
                values.put(COLUMN_NAME_BATCH_ID, info.getBatchId());
                values.put(COLUMN_NAME_URL, info.getUrl());
                values.put(COLUMN_NAME_LOCALPATH, info.getLocalPath());
                values.put(COLUMN_NAME_TYPE, info.getUploadType());
                values.put(COLUMN_NAME_ENTITY_ID, info.getEntityId());
                values.put(COLUMN_NAME_STATE, info.getUpLoadState());
                values.put(COLUMN_NAME_TIME, info.getTime());
                // Every new row starts its uoload_number count at 0, whatever the ImageInfo holds.
                values.put(COLUMN_NAME_NUMBER, 0);
                values.put(COLUMN_NAME_NAME, info.getName());
                values.put(COLUMN_NAME_ORIGINAL_MD5, info.getOriginalMd5());
                values.put(COLUMN_NAME_COMPRESSED_MD5, info.getCompressedMd5());
                values.put(COLUMN_NAME_SIZE, info.getSize());
                // SQLite has no boolean type, so the flag is stored as 1 or 0. The readers below
                // treat only 1 as compressed.
                values.put(COLUMN_NAME_COMPRESSED, info.isCompressed() ? 1 : 0);
                values.put(COLUMN_NAME_WIDTH, info.getWidth());
                values.put(COLUMN_NAME_HEIGHT, info.getHeight());
                values.put(COLUMN_NAME_COMPRESSED_PATH, info.getCompressPath());
                db.insert(TABLE_NAME, null, values);
                values.clear();
            }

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
            // Rewrites every row of the old batch, including its entity id, so the whole batch
            // moves at once. The method is synchronized on this DAO instance, as are changeId,
            // changeUpLoadState and the two readers; the insert, delete and compressed-path
            // methods are not.
            db.update(TABLE_NAME, values, COLUMN_NAME_BATCH_ID + " = ?", new String[]{oldBatchId});
        }
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * 修改压缩文件路径
     */
    public void changeCompressPath(String localPath, String batchId, String compressedPath) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_COMPRESSED_PATH, compressedPath);
            // The match needs both the local path and the batch id, so the same file listed in two
            // batches is updated only in the batch given.
            db.update(TABLE_NAME, values, COLUMN_NAME_LOCALPATH + " = ? and " + COLUMN_NAME_BATCH_ID + " = ?", new String[]{localPath, batchId});
        }
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * 修改id
     */
    synchronized public void changeId(String oldId, String newId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME_ID, newId);
            // Matches on image id alone, so rows holding oldId in any batch receive newId.
            db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{oldId});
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
            // Uses the same two-key match as changeCompressPath: only the row for this path inside
            // this batch gets the new state.
            db.update(TABLE_NAME, values, COLUMN_NAME_LOCALPATH + " = ? and " + COLUMN_NAME_BATCH_ID + " = ?", new String[]{path, batchId});
        }
        DatabaseManager.getInstance().closeDatabase();
    }


    /***
     * 通过临时id 删除图片
     * @param id 临时id
     */
    public void deleteByTemporaryId(String id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (db.isOpen()) {
            // Removes every image row whose batch id equals the given id. The id is compared with
            // the batch column, not the image id column.
            db.delete(TABLE_NAME, COLUMN_NAME_BATCH_ID + " = ?", new String[]{id});
        }
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * 通过id 删除图片
     */
    public void deleteImageById(String id, String batchId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (db.isOpen()) {
            // Both keys must match, so a row with the same image id in another batch is kept.
            db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ? and " + COLUMN_NAME_BATCH_ID + " = ?", new String[]{id, batchId});
        }
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     *  获取所有上传数据
     */
    synchronized public ArrayList<ImageInfo> getImagesByBatchId(String batchId) {
        ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (db.isOpen()) {

            // Returns an empty list when no row matches or the database is not open. Otherwise it
            // builds one new ImageInfo per row, in the order the cursor yields them.
            Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_BATCH_ID + " = ?", new String[]{batchId},
                    null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    ImageInfo info = new ImageInfo();
                    info.setId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
                    info.setBatchId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BATCH_ID)));
                    info.setLocalPath(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LOCALPATH)));
                    info.setUploadType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
                    info.setEntityId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ENTITY_ID)));
                    info.setUpLoadState(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATE)));
                    info.setTime(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TIME)));
                    info.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME)));
                    info.setOriginalMd5(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ORIGINAL_MD5)));
                    info.setCompressedMd5(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMPRESSED_MD5)));
                    info.setSize(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SIZE)));
                    // Any stored value other than 1 reads back as not compressed.
                    info.setCompressed(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_COMPRESSED)) == 1);
                    info.setWidth(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_WIDTH)));
                    info.setHeight(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_HEIGHT)));
                    info.setCompressPath(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMPRESSED_PATH)));

                    infos.add(info);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return infos;
    }


    /**
     * 图片数据查重
     */
    synchronized public ArrayList<ImageInfo> getImgByMd5(ArrayList<ImageInfo> list, int uploadType) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        if (db.isOpen()) {
            for (int i = 0; i < list.size(); i++) {
                ImageInfo imageInfo = list.get(i);
                // The name compared against stored rows is PinYinUtil.converterToSpell applied to
                // the local file name without its extension. It is written onto the item whether
                // or not a match is found.
                String name = PinYinUtil.converterToSpell(FileUtils.getFileNameNoFormat(imageInfo.getLocalPath()));
                imageInfo.setName(name);
                // Only the first matching row is examined. If two rows share the MD5 and name and
                // the first has compressed 0, the item gets nothing even if the second has
                // compressed 1.
                Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_ORIGINAL_MD5 + " = ? and " + COLUMN_NAME_NAME + " = ?", new String[]{imageInfo.getOriginalMd5(), name});
                if (cursor.moveToFirst()) {
                    int complete = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_COMPRESSED));
                    int type = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE));
                    // Reuse needs a finished compression (flag 1) made for the same upload type.
                    // For example, a row with compressed 1 and type 2 is ignored when uploadType
                    // is 1.
                    if (complete == 1 && type == uploadType) {
                        // Copies the stored id, name, compressed MD5, size, dimensions and
                        // compressed path onto the item and marks it compressed.
                        imageInfo.setId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
                        imageInfo.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME)));
                        imageInfo.setCompressed(true);
                        imageInfo.setCompressedMd5(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMPRESSED_MD5)));
                        imageInfo.setSize(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SIZE)));
                        imageInfo.setWidth(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_WIDTH)));
                        imageInfo.setHeight(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_HEIGHT)));
                        imageInfo.setCompressPath(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMPRESSED_PATH)));
                    }

                }
                cursor.close();
            }

        }
        DatabaseManager.getInstance().closeDatabase();
        // Returns the same list it was given, with its items changed in place. Items with no
        // usable match keep their fields, apart from the new name.
        return list;
    }


}
