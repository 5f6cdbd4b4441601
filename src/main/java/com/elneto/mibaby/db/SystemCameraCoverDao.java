/*
 * Stores and looks up one cover image path per camera id in camera_list_cover. The constructor
 * passes the shared MibabyDbOpenHelper to DatabaseManager.initializeInstance, and each method then
 * takes its database from DatabaseManager, so the constructor must run first.
 */
package com.elneto.mibaby.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elneto.mibaby.discover.babycamera.bean.CameraCover;

public class SystemCameraCoverDao {
    public static final String TABLE_NAME = "camera_list_cover";
    public static final String COLUMN_NAME_ID = "camera_id";
    public static final String COLUMN_NAME_PATH = "path";
    public MibabyDbOpenHelper dbHelper;
    public SystemCameraCoverDao(Context context) {
		dbHelper=MibabyDbOpenHelper.getInstance(context);
		DatabaseManager.initializeInstance(dbHelper);
	}
    /**
     * Inserts without looking for an existing row, and the table has no key, so two calls for the
     * same camera id leave two rows.
     */
    public void addCameraCover(CameraCover coverInfo) {
		SQLiteDatabase db=DatabaseManager.getInstance().openDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_ID, coverInfo.getmId());
			values.put(COLUMN_NAME_PATH, coverInfo.getPath());
			db.insert(TABLE_NAME, null, values);
		}
		
	}

    /**
     * Returns null when the database is closed or no row matches. If several rows share the id,
     * the loop keeps the last path read.
     */
    public String queryCameraCoverPath(String cameraId){
    	SQLiteDatabase db=DatabaseManager.getInstance().openDatabase();
        String path = null;
		if (db.isOpen()) {
            
			String sql = "select * from " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?";
	        Cursor cursor = db.rawQuery(sql,new String[]{cameraId});
	        while(cursor.moveToNext()){
	        	path = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PATH));
	        }
	        cursor.close();
		}
        return path;
    }
    
    /**
     * Rewrites the path of every row whose camera_id matches. If none matches, nothing is written
     * and no row is inserted.
     */
    public void updateCameraCoverPath(CameraCover coverInfo) {
		SQLiteDatabase db=DatabaseManager.getInstance().openDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_PATH, coverInfo.getPath());
			db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{coverInfo.getmId()});
		}
		
	}
}
