/*
 * Mirrors a user's list of children between the in-memory UserInfo and the baby_sys_user_child
 * table, where each child row is tied to its user through parent_id. Reading selects every row for
 * the user's id, turns each row into a ChildInfo, and stores the resulting list back on the
 * UserInfo as well as returning it. Saving deletes all of that user's rows and then writes one row
 * per child in the list, so the table ends up holding exactly the current list. Each operation
 * exists as a static method that takes a database, so SystemUserDao can run it inside its own
 * transaction, and as an instance method that opens a database from the shared helper.
 */
package com.elneto.mibaby.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class SystemUserChildrenDao {
	public static final String TABLE_NAME = "baby_sys_user_child";
	public static final String COLUMN_NAME_ID = "_id";
	public static final String COLUMN_NAME_NAME = "child_name";
	public static final String COLUMN_NAME_GENDER = "gender";
	public static final String COLUMN_NAME_BIRTHDAY = "birthday";
	public static final String COLUMN_NAME_CLASS_ID = "class_id";
	public static final String COLUMN_NAME_PORTRAIT_URL = "portrait_url";
	public static final String COLUMN_NAME_PORTRAIT_THUMB = "portrait_thumb_url";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_PARENT_ID = "parent_id";
	public static final String COLUMN_NAME_BG_URL = "bg_url";
	public static final String COLUMN_NAME_IS_CREATOR = "user_is_creator";
	public static final String COLUMN_NAME_HX_CLASS_GROUP_ID = "hx_class_group_id";
	public static final String COLUMN_NAME_CLASS_NAME = "class_name";
	public static final String COLUMN_NAME_SCHOOL_NAME = "school_name";
	public static final String COLUMN_NAME_SCHOOL_ID = "school_id";
	public static final String COLUMN_NAME_TEACHER_NAME = "teacher_name";
	public static final String COLUMN_NAME_TEACHER_PHONE = "teacher_phone";
	public static final String COLUMN_NAME_TEACHER_PORTRAIT = "teacher_portrait";
	public static final String COLUMN_NAME_SHOWCAMREA = "show_camera";
	public static final String COLUMN_NAME_SCHOOL_TYPE = "school_type";
	public static final String COLUMN_NAME_OPEN_RECIPE = "open_recipe";
	public static final String COLUMN_NAME_OPEN_GROWTH = "open_growth";
	public static final String COLUMN_NAME_OPEN_SCHOOL_DYNAMIC = "open_school_dynamic";
	public static final String COLUMN_NAME_OPEN_CLASS_DYNAMIC = "open_class_dynamic";
	public static final String COLUMN_NAME_OPEN_CLASS_ALBUM = "open_class_album";
	public static final String COLUMN_NAME_OPEN_CLASS_MEMBER = "open_class_member";
	public static final String COLUMN_NAME_OPEN_COURSE = "open_course";
	public static final String COLUMN_NAME_OPEN_PRIVATE_CHAT = "open_private_chat";
	public static final String COLUMN_NAME_OPEN_MEDICINE = "open_medicine";
	public static final String COLUMN_NAME_OPEN_ONEKEYHELP = "open_oneKeyHelp";
	public static final String COLUMN_NAME_OPEN_CHILD_ATTENDANCE = "open_child_attendance";
	public static final String COLUMN_NAME_OPEN_OPEN_TEACHER_ATTENDANCE = "open_teacher_attendance";
	public static final String COLUMN_NAME_OPEN_ICBC_EPAY = "open_icbc_epay";

	/**
	 * Helper obtained from MibabyDbOpenHelper.getInstance, which each DAO in this package also
	 * uses to open its databases.
	 */
	public MibabyDbOpenHelper dbOpenHelper;

	public SystemUserChildrenDao(Context context) {
		dbOpenHelper = MibabyDbOpenHelper.getInstance(context);
	}

	/**
	 * Opens a readable database and delegates to the static reader, which also replaces the
	 * children list on userInfo.
	 */
	public List<ChildInfo> getSystemUserChild(UserInfo userInfo) {
		return getSystemUserChild(dbOpenHelper.getReadableDatabase(), userInfo);
	}

	/**
	 * Opens a writable database and delegates to the static writer; no transaction is started
	 * here, so the delete and the inserts are not grouped unless the caller's database already has
	 * one open.
	 */
	public void saveSystemUserChild(UserInfo userInfo) {
		saveSystemUserChild(dbOpenHelper.getWritableDatabase(), userInfo);
	}

	/**
	 * Loads every child row whose parent_id equals userInfo.getUserId(). The list is always
	 * assigned to userInfo, even when it is empty, so any children already held in memory are
	 * dropped.
	 */
	public static List<ChildInfo> getSystemUserChild(SQLiteDatabase db, UserInfo userInfo) {
		List<ChildInfo> list = new ArrayList<ChildInfo>();

		// If the database is closed, no query runs and an empty list is returned and set on
		// userInfo.
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_PARENT_ID + " = ?",
					new String[] { userInfo.getUserId() });
			while (cursor.moveToNext()) {
				ChildInfo child = new ChildInfo();
				// Columns are looked up by name on every row, so the order of columns in the table
				// does not matter.
				String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
				String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
				String gender = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GENDER));
				String birthday = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BIRTHDAY));
				String portraitUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PORTRAIT_URL));
				String status = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STATUS));
				String classId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLASS_ID));
				String className = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CLASS_NAME));
				String isCreator = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IS_CREATOR));
				String hxGroupId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HX_CLASS_GROUP_ID));
				String schoolId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SCHOOL_ID));
				String bgUrl = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BG_URL));
				String schoolName=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SCHOOL_NAME));
				String teacherPortrait=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TEACHER_PORTRAIT));
				String teacherName=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TEACHER_NAME));
				String teacherPhone=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TEACHER_PHONE));
				String showCamrea=cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SHOWCAMREA));
				// school_type is stored as an integer and is passed to setSchoolType unchanged.
				int openType=cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SCHOOL_TYPE));
				
				
				// Each feature flag is an integer column that the writer below fills with 1 or 0.
				int showClassDynamic=cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_OPEN_CLASS_DYNAMIC));
				int showClassAlbum=cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_OPEN_CLASS_ALBUM));
				int showTimeTable=cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_OPEN_COURSE));
				int openCookMenu=cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_OPEN_RECIPE));
				int showSchoolDynamic=cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_OPEN_SCHOOL_DYNAMIC));
				int showGrow=cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_OPEN_GROWTH));
				int showClassMember=cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_OPEN_CLASS_MEMBER));
				int showPrivateChat=cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_OPEN_PRIVATE_CHAT));
				int showMedicine=cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_OPEN_MEDICINE));
				int onekeyhelp=cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_OPEN_ONEKEYHELP));
				int showChildAttendance=cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_OPEN_CHILD_ATTENDANCE));
				int showTeacherAttendance=cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_OPEN_OPEN_TEACHER_ATTENDANCE));
				int showIcbcEpay=cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_OPEN_ICBC_EPAY));
				
				
				child.setId(id);
				child.setName(name);
				child.setStatus(status);
				child.setClassName(className);
				child.setIsCreator(isCreator);
				child.setHXGroupId(hxGroupId);
				child.setSchoolId(schoolId);
				child.setClassId(classId);
				child.setSchoolName(schoolName);
				child.setTeacherName(teacherName);
				child.setTeacherPhone(teacherPhone);
				child.setTeacherPortrait(teacherPortrait);
				
				
				// A portrait and a background ImageInfo are always created, even when the stored
				// URL is null, so callers never get a null image object from this method.
				ImageInfo portrait = new ImageInfo();
				portrait.setUrl(portraitUrl);
				child.setPortrait(portrait);

				ImageInfo bg = new ImageInfo();
				bg.setUrl(bgUrl);
				child.setBG(bg);

				child.setGender(gender);

				child.setBirthday(birthday);
				
				// The writer stores this column as the text "1" or "0"; only "1" turns the camera
				// on.
				child.setHaveCamera(showCamrea.equals("1")?true:false);
				
				
				child.setSchoolType(openType);
				
				
				// A flag is on only when the stored value is exactly 1; for example, a stored 0 or
				// 2 both give false.
				child.setShowClassDynamic(showClassDynamic==1);               
				child.setShowClassAlbum(showClassAlbum==1);
				child.setShowTimeTable(showTimeTable==1);
				child.setShowCookMenu(openCookMenu==1);
				child.setShowSchoolDynamic(showSchoolDynamic==1);
				child.setShowGrow(showGrow==1);
				child.setShowClassMember(showClassMember==1);
				child.setShowPrivateChat(showPrivateChat==1);
				child.setShowMecicine(showMedicine==1);
				child.setShowOneKeyHelp(onekeyhelp==1);                
				child.setShowChildAttendance(showChildAttendance==1);
				child.setShowTeacherAttendance(showTeacherAttendance==1);
				child.setShowIcbcEpay(showIcbcEpay==1);
				
				list.add(child);
			}
			cursor.close();
		}

		// Replaces the user's children in memory with what was just read.
		userInfo.setChildren(list);
		return list;
	}

	/**
	 * Rewrites all child rows for userInfo.getUserId() from userInfo.getChildren(). Deleting first
	 * means that a child dropped from the list also loses its row; with an empty list the call
	 * only deletes.
	 */
	public static void saveSystemUserChild(SQLiteDatabase db, UserInfo userInfo) {
		if (db.isOpen()) {
			db.delete(TABLE_NAME, COLUMN_NAME_PARENT_ID + " = ?", new String[] { userInfo.getUserId() });
			List<ChildInfo> list = userInfo.getChildren();
			for (ChildInfo child : list) {
				ContentValues values = new ContentValues();
				// The child's own id is written into _id, and the parent id is written further
				// down, so reading back by parent_id finds these rows.
				values.put(COLUMN_NAME_ID, child.getId());
				values.put(COLUMN_NAME_NAME, child.getName());
				values.put(COLUMN_NAME_BIRTHDAY, child.getmBirthday());
				// The camera flag is written as text rather than an integer, matching the string
				// comparison in the reader.
				values.put(COLUMN_NAME_SHOWCAMREA, child.getHaveCamera() ? "1" : "0");
				// The portrait and background URLs are put only when the image object exists;
				// otherwise the column is left out of the row and takes the table's default.
				if (child.getPortrait() != null)
					values.put(COLUMN_NAME_PORTRAIT_URL, child.getPortrait().getUrl());
				values.put(COLUMN_NAME_GENDER, child.getGender());
				values.put(COLUMN_NAME_CLASS_ID, child.getClassId());
				values.put(COLUMN_NAME_CLASS_NAME, child.getClassName());
				values.put(COLUMN_NAME_STATUS, child.getStatus());
				values.put(COLUMN_NAME_PARENT_ID, userInfo.getUserId());
				if (child.getBGImage() != null)
					values.put(COLUMN_NAME_BG_URL, child.getBGImage().getUrl());
				values.put(COLUMN_NAME_IS_CREATOR, child.getIsCreator());
				values.put(COLUMN_NAME_HX_CLASS_GROUP_ID, child.getHXClassGroupId());
				values.put(COLUMN_NAME_SCHOOL_ID, child.getSchoolId());
				
				values.put(COLUMN_NAME_SCHOOL_NAME, child.getSchoolName());
				values.put(COLUMN_NAME_TEACHER_NAME, child.getTeacherName());
				values.put(COLUMN_NAME_TEACHER_PHONE, child.getTeacherPhone());
				values.put(COLUMN_NAME_TEACHER_PORTRAIT, child.getTeacherPortrait());
				// School type and all the flags below are written as integers; every boolean
				// becomes 1 for true and 0 for false.
				values.put(COLUMN_NAME_SCHOOL_TYPE, child.getSchoolType());
				
				values.put(COLUMN_NAME_OPEN_SCHOOL_DYNAMIC, child.isShowSchoolDynamic()?1:0);
				values.put(COLUMN_NAME_OPEN_CLASS_DYNAMIC, child.isShowClassDynamic()?1:0);
				values.put(COLUMN_NAME_OPEN_CLASS_ALBUM, child.isShowClassAlbum()?1:0);
				values.put(COLUMN_NAME_OPEN_CLASS_MEMBER, child.isShowClassMember()?1:0);
				values.put(COLUMN_NAME_OPEN_COURSE, child.isShowTimeTable()?1:0);
				values.put(COLUMN_NAME_OPEN_RECIPE, child.isShowCookMenu()?1:0);
				values.put(COLUMN_NAME_OPEN_GROWTH, child.isShowGrow()?1:0);
				
				values.put(COLUMN_NAME_OPEN_PRIVATE_CHAT, child.isShowPrivateChat()?1:0);
				values.put(COLUMN_NAME_OPEN_MEDICINE, child.isShowMecicine()?1:0);
				values.put(COLUMN_NAME_OPEN_ONEKEYHELP, child.isShowOneKeyHelp()?1:0);
				values.put(COLUMN_NAME_OPEN_CHILD_ATTENDANCE, child.isShowChildAttendance()?1:0);
				values.put(COLUMN_NAME_OPEN_OPEN_TEACHER_ATTENDANCE, child.isShowTeacherAttendance()?1:0);
				values.put(COLUMN_NAME_OPEN_ICBC_EPAY, child.isShowIcbcEpay()?1:0);
				
				
				// replace inserts the row, or, if it collides with an existing row on a unique
				// key, removes that row and inserts this one.
				db.replace(TABLE_NAME, null, values);
			}
		}
	}
}
