/*
 * Stores and reads back the ids of images and recordings removed from a post, one row per id in
 * upload_delete with its batch and type. Every call opens the shared database through
 * DatabaseManager and closes it again. The constructor therefore runs first, to set
 * DatabaseManager up with MibabyDbOpenHelper. Reads return bare ImageInfo or AudioInfo objects
 * carrying only the id and batch id.
 */
package com.elneto.mibaby.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elneto.mibaby.common.bean.AudioInfo;
import com.elneto.mibaby.common.bean.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The images and recordings that an edit removes from a post (table upload_delete), kept by
 * batch until the edit is sent.
 */
public class DeleteDao {

	public final static String TABLE_NAME = "upload_delete";
	public final static String COLUMN_NAME_BATCH_ID = "batch_id";
	public final static String COLUMN_NAME_DELETE_ID = "delete_id";
	public final static String COLUMN_NAME_DELETE_TYPE = "delete_type";
	public final static String TYPE_IMAGE = "image";
	public final static String TYPE_AUDIO = "audio";

	public DeleteDao(Context context) {
		// Setting up here lets callers use DeleteDao alone. Later constructions with the same
		// helper keep the existing manager.
		DatabaseManager.initializeInstance(MibabyDbOpenHelper.getInstance(context));
	}

	public void addImgs(List<ImageInfo> infos) {
		for (ImageInfo info : infos) {
			// Each item is its own insert, so the database is opened and closed once per id.
			add(info.getBatchId(), info.getId(), TYPE_IMAGE);
		}
	}

	public void addAudios(List<AudioInfo> infos) {
		for (AudioInfo info : infos) {
			add(info.getBatchId(), info.getId(), TYPE_AUDIO);
		}
	}

	private void add(String batchId, String id, String type) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_BATCH_ID, batchId);
		values.put(COLUMN_NAME_DELETE_ID, id);
		values.put(COLUMN_NAME_DELETE_TYPE, type);
		db.insert(TABLE_NAME, null, values);
		DatabaseManager.getInstance().closeDatabase();
	}

	public List<ImageInfo> getImgsByBatchId(String batchId) {
		List<ImageInfo> infos = new ArrayList<ImageInfo>();
		// Only id and batch id are filled; the other ImageInfo fields keep their defaults.
		for (String id : getIds(batchId, TYPE_IMAGE)) {
			ImageInfo info = new ImageInfo();
			info.setId(id);
			info.setBatchId(batchId);
			infos.add(info);
		}
		return infos;
	}

	public List<AudioInfo> getAudiosByBatchId(String batchId) {
		List<AudioInfo> infos = new ArrayList<AudioInfo>();
		for (String id : getIds(batchId, TYPE_AUDIO)) {
			AudioInfo info = new AudioInfo();
			info.setId(id);
			info.setBatchId(batchId);
			infos.add(info);
		}
		return infos;
	}

	private List<String> getIds(String batchId, String type) {
		List<String> ids = new ArrayList<String>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Both filters are bound as arguments, and no order is requested for the rows.
		Cursor cursor = db.query(TABLE_NAME, new String[] { COLUMN_NAME_DELETE_ID },
				COLUMN_NAME_BATCH_ID + " = ? and " + COLUMN_NAME_DELETE_TYPE + " = ?", new String[] { batchId, type },
				null, null, null);
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		// The cursor is closed before the database, so the shared counter drops only after the
		// read is done.
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return ids;
	}
}
