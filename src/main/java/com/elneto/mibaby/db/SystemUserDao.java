/*
 * Stores the app's signed-in users in baby_sys_user and tracks which of them is current through
 * the active column, where "1" marks the active user and "0" an inactive one. setCurrentSystemUser
 * writes or updates the given user as active, marks every other user inactive with an empty
 * session, and saves that user's children and classes, all in one transaction. getActiveSystemUser
 * reads the first active row back into a UserInfo, pushes its session id and current child into
 * the application, and then loads children and classes through the other two DAOs on the same
 * database. Both of these methods get their database from DatabaseManager, which the constructor
 * initializes.
 */
package com.elneto.mibaby.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.School;
import com.elneto.mibaby.common.bean.Session;
import com.elneto.mibaby.common.bean.UserInfo;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.StringUtils;

public class SystemUserDao {
	public static final String TABLE_NAME = "baby_sys_user";
	public static final String COLUMN_NAME_ID = "_id";
	public static final String COLUMN_NAME_PHONE = "user_phone";
	public static final String COLUMN_NAME_USER_NAME = "user_name";
	public static final String COLUMN_NAME_USER_PORTRAIT_URL = "portrait_url";
	public static final String COLUMN_NAME_USER_PORTRAIT_THUMB = "portrait_thumb_url";
	public static final String COLUMN_NAME_USER_ACTIVE = "active";
	/**
	 * Values stored in the active column; the reader matches rows against USER_ACTIVE.
	 */
	public static final String USER_ACTIVE = "1";
	public static final String USER_INACTIVE = "0";
	public static final String COLUMN_NAME_SESSION_ID = "session_id";
	public static final String COLUMN_NAME_USER_TYPE = "user_type";
	public static final String COLUMN_NAME_CURRENT_SCHOOL_ID = "shool_id";
	public static final String COLUMN_NAME_CURRENT_SCHOOL_HX_ID = "school_hx_id";
	public static final String COLUMN_NAME_CURRENT_CHILD_ID = "current_child_id";
	public static final String COLUMN_NAME_CURRENT_CLASS_ID = "current_class_id";
	public static final String COLUMN_SHOW_CAMERA = "school_show_camera";
	public static final String COLUMN_SHOW_VOICE = "school_show_voice";
	public static final String COLUMN_SHOW_TEMP = "school_show_temp";
	public static final String COLUMN_SHOW_CONSENSUS = "school_show_consensus";
	public static final String COLUMN_SHOW_MAKE_ALBUM = "school_show_make_album";

	public MibabyDbOpenHelper dbOpenHelper;

	public SystemUserDao(Context context) {
		dbOpenHelper = MibabyDbOpenHelper.getInstance(context);
		// Initializing DatabaseManager here lets getActiveSystemUser and setCurrentSystemUser call
		// DatabaseManager.getInstance() later.
		DatabaseManager.initializeInstance(dbOpenHelper);
	}

	/**
	 * Writes only id, phone and name. replace swaps out any row that collides on a unique key, so
	 * stored columns not set here are not carried over from the old row.
	 */
	public void addSystemUser(UserInfo userInfo) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, userInfo.getUserId());
		// The phone column is filled from userInfo.getId(), and getActiveSystemUser reads it back
		// into setId.
		values.put(COLUMN_NAME_PHONE, userInfo.getId());
		values.put(COLUMN_NAME_USER_NAME, userInfo.getName());
		if (db.isOpen()) {
			db.replace(TABLE_NAME, null, values);
		}
	}

	/**
	 * Removes only the user row; rows for that user in the children and classes tables are left in
	 * place.
	 */
	public void deleteSystemUser(String userId) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[] { userId });
			
		}
	}

	/**
	 * Returns the active user rebuilt from the database, or null when no row is active or the
	 * database is closed. Side effect: the application's session id and current child are
	 * overwritten whenever an active row is found.
	 */
	public UserInfo getActiveSystemUser(MibabyApplication application) {
		UserInfo mUserInfo = null;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_USER_ACTIVE + " = ?",
					new String[] { USER_ACTIVE });
			String defaultClassId = "";
			// Only the first active row is used, even if several rows match.
			if (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
				String phone = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PHONE));
				String userName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_NAME));
				String portraitUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_PORTRAIT_URL));
				String sessionId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SESSION_ID));
				String currentChildId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CURRENT_CHILD_ID));
				String userType = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_TYPE));
				String schoolId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CURRENT_SCHOOL_ID));
				String schoolHXId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CURRENT_SCHOOL_HX_ID));

				String showCamera = cursor.getString(cursor.getColumnIndex(COLUMN_SHOW_CAMERA));
				String showVoice = cursor.getString(cursor.getColumnIndex(COLUMN_SHOW_VOICE));
				String showTemp = cursor.getString(cursor.getColumnIndex(COLUMN_SHOW_TEMP));
				String showConsensus = cursor.getString(cursor.getColumnIndex(COLUMN_SHOW_CONSENSUS));
				String currClassId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CURRENT_CLASS_ID));
				String showMakeAlbum = cursor.getString(cursor.getColumnIndex(COLUMN_SHOW_MAKE_ALBUM));
				mUserInfo = new UserInfo();
				mUserInfo.setUserId(id);
				mUserInfo.setName(userName);
				mUserInfo.setId(phone);
				mUserInfo.setUserType(userType);
				// Null or empty gives false, "0" gives false, and any other text such as "1" gives
				// true.
				if (!TextUtils.isEmpty(showMakeAlbum))
					mUserInfo.setShowMakeAlbum(showMakeAlbum.equals("0") ? false : true);
				else
					mUserInfo.setShowMakeAlbum(false);
				ImageInfo portraitInfo = new ImageInfo();
				portraitInfo.setUrl(portraitUrl);
				mUserInfo.setPortrait(portraitInfo);
				application.setSid(sessionId);

				// The current child carries only its id here; the full child records are loaded
				// below into mUserInfo.
				ChildInfo currentChild = new ChildInfo();
				currentChild.setId(currentChildId);
				application.setCurrentChild(currentChild);
				School school = new School();
				school.setHXSchoolGroupId(schoolHXId);
				school.setId(schoolId);

				// When a stored flag is null, that School setter is not called and the School
				// keeps its own default; otherwise only "1" counts as true.
				if (null != showCamera) {
					if (showCamera.equals("1")) {
						school.setHaveCamera(true);
					} else {
						school.setHaveCamera(false);
					}
				}
				;
				if (null != showVoice) {
					if (showVoice.equals("1")) {
						school.setShowVoice(true);
					} else {
						school.setShowVoice(false);
					}
				}
				;
				if (null != showTemp) {
					if (showTemp.equals("1")) {
						school.setShowTemp(true);
					} else {
						school.setShowTemp(false);
					}
				}
				;
				if (null != showConsensus) {
					if (showConsensus.equals("1")) {
						school.setShowConsensus(true);
					} else {
						school.setShowConsensus(false);
					}
				}
				;

				mUserInfo.setSchool(school);
				// Kept outside the row block so that the default class can be applied after the
				// classes list has been loaded.
				defaultClassId = currClassId;
			}
			cursor.close();

			if (null != mUserInfo) {
				// Runs on the same database, filling mUserInfo's children and classes lists before
				// the default class is chosen from them.
				SystemUserChildrenDao.getSystemUserChild(db, mUserInfo);
				SystemUserClassesDao.getSystemUserClasses(db, mUserInfo);
				// The default class is set only when a class id was stored, so a null or empty
				// column leaves it unset.
				if (!StringUtils.isEmpty(defaultClassId)) {
					mUserInfo.setDefaultClass(defaultClassId);
				}
			}
		} else {
			Loger.e("*****dbisnotopen", "db is not open");
		}

		return mUserInfo;
	}

	/**
	 * Makes userInfo the only active user, stores its session id from session, and rewrites its
	 * children and classes. When getSchool(), getCurrentClass() or getPortrait() is null, those
	 * columns are left out, so an update keeps their old values and an insert leaves them at the
	 * table's defaults.
	 */
	public void setCurrentSystemUser(MibabyApplication application, UserInfo userInfo, Session session) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_USER_ACTIVE, USER_ACTIVE);
		values.put(COLUMN_NAME_PHONE, userInfo.getId());
		values.put(COLUMN_NAME_USER_NAME, userInfo.getName());
		values.put(COLUMN_NAME_SESSION_ID, session.getSid());
		values.put(COLUMN_NAME_USER_TYPE, userInfo.getUserType());
		if (userInfo.getSchool() != null) {
			values.put(COLUMN_NAME_CURRENT_SCHOOL_ID, userInfo.getSchool().getId());
			values.put(COLUMN_NAME_CURRENT_SCHOOL_HX_ID, userInfo.getSchool().getHXSchoolGroupId());
			values.put(COLUMN_SHOW_CAMERA, userInfo.getSchool().isHaveCamera() ? "1" : "0");
			values.put(COLUMN_SHOW_VOICE, userInfo.getSchool().isShowVoice() ? "1" : "0");
			values.put(COLUMN_SHOW_TEMP, userInfo.getSchool().isShowTemp() ? "1" : "0");
			values.put(COLUMN_SHOW_CONSENSUS, userInfo.getSchool().isShowConsensus() ? "1" : "0");
		}
		values.put(COLUMN_SHOW_MAKE_ALBUM, userInfo.isShowMakeAlbum() ? "1" : "0");
		values.put(COLUMN_NAME_USER_TYPE, userInfo.getUserType());
		if (userInfo.getCurrentClass() != null)
			values.put(COLUMN_NAME_CURRENT_CLASS_ID, userInfo.getCurrentClass().getId());
		if (userInfo.getPortrait() != null) {
			values.put(COLUMN_NAME_USER_PORTRAIT_THUMB, userInfo.getPortrait().getThumbUrl());
			values.put(COLUMN_NAME_USER_PORTRAIT_URL, userInfo.getPortrait().getUrl());
		}

		if (db.isOpen()) {
			// Checks whether a row already exists for this user id, which decides between update
			// and insert below.
			Cursor cursor = db.rawQuery("select 1 from " + TABLE_NAME + " where " + COLUMN_NAME_ID + " = ?",
					new String[] { userInfo.getUserId() });
			boolean isExist = cursor.moveToNext();
			cursor.close();

			// Everything below runs in one transaction: if any step throws, endTransaction rolls
			// back all of them, including the child and class rewrites.
			db.beginTransaction();
			try {
				if (isExist) {
					// Only this update branch records the application's current child id; the
					// insert branch below does not put that column.
					if (application.getCurrentChild() != null)
						values.put(COLUMN_NAME_CURRENT_CHILD_ID, application.getCurrentChild().getId());

					db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] { userInfo.getUserId() });
					// every other stored user becomes inactive and loses its session
					values.clear();
					values.put(COLUMN_NAME_USER_ACTIVE, USER_INACTIVE);
					values.put(COLUMN_NAME_SESSION_ID, "");
					db.update(TABLE_NAME, values, COLUMN_NAME_ID + " != ?", new String[] { userInfo.getUserId() });
				} else {
					// The insert needs the id column, which the update branch instead uses in its
					// where clause.
					values.put(COLUMN_NAME_ID, userInfo.getUserId());

					db.insert(TABLE_NAME, null, values);
					// every other stored user becomes inactive and loses its session
					values.clear();
					values.put(COLUMN_NAME_USER_ACTIVE, USER_INACTIVE);
					values.put(COLUMN_NAME_SESSION_ID, "");
					db.update(TABLE_NAME, values, COLUMN_NAME_ID + " != ?", new String[] { userInfo.getUserId() });
				}
				// Both save helpers take this db, so their delete-and-reinsert steps join the same
				// transaction.
				SystemUserChildrenDao.saveSystemUserChild(db, userInfo);
				SystemUserClassesDao.saveSystemUserClasses(db, userInfo);
				// Marks the transaction for commit; endTransaction in finally commits it only if
				// this line was reached.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
}
