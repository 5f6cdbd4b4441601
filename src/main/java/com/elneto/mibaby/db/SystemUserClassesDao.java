/*
 * Mirrors a user's list of school classes between UserInfo and the baby_sys_user_classes table,
 * where rows are keyed to the user by user_id. Reading collects each row into a SchoolClass and
 * stores the list on the UserInfo as well as returning it. Saving deletes the user's rows and then
 * writes one row per class. Static forms take a caller's database so they can run inside another
 * transaction, and instance forms open one from the shared helper.
 */
package com.elneto.mibaby.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elneto.mibaby.common.bean.SchoolClass;
import com.elneto.mibaby.common.bean.UserInfo;
import com.elneto.mibaby.utils.Loger;

import java.util.ArrayList;
import java.util.List;

public class SystemUserClassesDao {
	public static final String TABLE_NAME = "baby_sys_user_classes";
	public static final String COLUMN_NAME_ID = "_id";
	public static final String COLUMN_NAME_NAME = "class_name";
	public static final String COLUMN_NAME_USER_ID = "user_id";
	public static final String COLUMN_NAME_SCHOOL_ID = "school_id";

	public MibabyDbOpenHelper dbOpenHelper;

	public SystemUserClassesDao(Context context) {
		dbOpenHelper = MibabyDbOpenHelper.getInstance(context);
		// Registers the helper with DatabaseManager, so that code calling
		// DatabaseManager.getInstance() afterwards has a manager to use.
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

	public List<SchoolClass> getSystemUserClasses(UserInfo userInfo) {
		return getSystemUserClasses(dbOpenHelper.getReadableDatabase(), userInfo);
	}

	public void saveSystemUserClasses(UserInfo userInfo) {
		saveSystemUserClasses(dbOpenHelper.getWritableDatabase(), userInfo);
	}

	/**
	 * Reads the classes whose user_id matches, and always sets the list on userInfo; the list is
	 * empty when the database is closed or the user has no rows.
	 */
	public static List<SchoolClass> getSystemUserClasses(SQLiteDatabase db, UserInfo userInfo) {
		List<SchoolClass> list = new ArrayList<SchoolClass>();

		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_USER_ID + " = ?",
					new String[] { userInfo.getUserId() });
			while (cursor.moveToNext()) {
				SchoolClass schoolClass = new SchoolClass();
				String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
				String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
				String schoolId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SCHOOL_ID));
				schoolClass.setId(id);
				schoolClass.setName(name);
				schoolClass.setSchoolId(schoolId);
				list.add(schoolClass);

			}
			cursor.close();

		}
		userInfo.setClasses(list);
		return list;
	}

	public static void saveSystemUserClasses(SQLiteDatabase db, UserInfo userInfo) {

		if (db.isOpen()) {
			// Deleting first makes the stored rows match userInfo.getClasses() exactly, so a class
			// removed from the list disappears from the table.
			db.delete(TABLE_NAME, COLUMN_NAME_USER_ID + " = ?", new String[] { userInfo.getUserId() });
			List<SchoolClass> list = userInfo.getClasses();
			for (SchoolClass schoolClass : list) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_USER_ID, userInfo.getUserId());
				values.put(COLUMN_NAME_ID, schoolClass.getId());
				values.put(COLUMN_NAME_NAME, schoolClass.getName());
				values.put(COLUMN_NAME_SCHOOL_ID, schoolClass.getSchoolId());
				// Logs the value returned by replace, which is the new row id, or -1 when the
				// write fails.
				Loger.d("system classes", db.replace(TABLE_NAME, null, values)+"");
			}
		}
	}
}
