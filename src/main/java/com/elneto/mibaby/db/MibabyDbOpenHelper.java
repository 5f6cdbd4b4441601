package com.elneto.mibaby.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elneto.mibaby.utils.Loger;

import java.util.ArrayList;

public class MibabyDbOpenHelper extends SQLiteOpenHelper {
	/**
	 * Handed to SQLiteOpenHelper. onUpgrade has no body, so raising this number changes no schema
	 * by itself; new columns reach existing files only through addMissingColumns.
	 */
	private static final int DATABASE_VERSION = 5;
	/**
	 * Set lazily by getInstance and cleared by closeDB. inspect and closeDB both act on this
	 * field, not on the object they are called on.
	 */
	public static MibabyDbOpenHelper instance;
	/**
	 * Names addMissingColumns checks on baby_sys_user, each added as TEXT default '' when missing.
	 * _id, user_name, user_phone and portrait_url are not listed, so only createTables ever makes
	 * them.
	 */
	public static final ArrayList<String> userColumns=new ArrayList<String>();
	/**
	 * When missing, every name here is added as TEXT default ''. This includes school_type and the
	 * open_ flags, which createTables declares INTEGER.
	 */
	public static final ArrayList<String> childColumns=new ArrayList<String>();
	public static final ArrayList<String> classColumns=new ArrayList<String>();
	public static final ArrayList<String> cameraColumns=new ArrayList<String>();
	/**
	 * addMissingColumns adds the seven numeric names here as INTEGER default 0: upload_type,
	 * upload_state, uoload_number, compressed, size, height and width. The rest are added as TEXT.
	 */
	public static final ArrayList<String> imageColumns=new ArrayList<String>();
	/**
	 * addMissingColumns adds upload_type, upload_state, postType, replyType, post_state,
	 * notice_type, is_show and album_page as INTEGER default 0. Every other name is added as TEXT.
	 */
	public static final ArrayList<String> batchColumns=new ArrayList<String>();
	public static final ArrayList<String> audioColumns=new ArrayList<String>();
	public static final ArrayList<String> deleteColumns=new ArrayList<String>();
	public static final ArrayList<String> videoColumns=new ArrayList<String>();
	static{
		 // Each list's order is the order in which addMissingColumns appends missing columns, so
		 // on an older table new columns land at the end in this order.
		 userColumns.add("portrait_thumb_url");
		 userColumns.add("active");
		 userColumns.add("user_type");
		 userColumns.add("current_child_id");
		 userColumns.add("current_class_id");
		 userColumns.add("shool_id");
		 userColumns.add("school_hx_id");
		 userColumns.add("session_id");
		 userColumns.add("school_show_camera");
		 userColumns.add("school_show_voice");
		 userColumns.add("school_show_temp");
		 userColumns.add("school_show_consensus");
		 userColumns.add("school_show_make_album");

		 childColumns.add("_id");
		 childColumns.add("child_name");
		 childColumns.add("parent_id");
		 childColumns.add("portrait_url");
		 childColumns.add("portrait_thumb_url");
		 childColumns.add("birthday");
		 childColumns.add("status");
		 childColumns.add("class_id");
		 childColumns.add("class_name");
		 childColumns.add("bg_url");
		 childColumns.add("user_is_creator");
		 childColumns.add("hx_class_group_id");
		 childColumns.add("school_id");
		 childColumns.add("school_name");
		 childColumns.add("teacher_name");
		 childColumns.add("teacher_phone");
		 childColumns.add("teacher_portrait");
		 childColumns.add("gender");
		 childColumns.add("show_camera");
		 childColumns.add("school_type");
		 childColumns.add("open_school_dynamic");
		 childColumns.add("open_class_dynamic");
		 childColumns.add("open_class_album");
		 childColumns.add("open_class_member");
		 childColumns.add("open_course");
		 childColumns.add("open_recipe");
		 childColumns.add("open_growth");
		 childColumns.add("open_private_chat");
		 childColumns.add("open_medicine");
		 childColumns.add("open_oneKeyHelp");
		 childColumns.add("open_child_attendance");
		 childColumns.add("open_teacher_attendance");
		 childColumns.add("open_icbc_epay");


		 classColumns.add("_id");
		 classColumns.add("user_id");
		 classColumns.add("class_name");
		 classColumns.add("school_id");

		 cameraColumns.add("camera_id");
		 cameraColumns.add("path");
		 
		 imageColumns.add("image_id");
		 imageColumns.add("batch_id");
		 imageColumns.add("url");
		 imageColumns.add("local_path");
		 imageColumns.add("compressed_path");
		 imageColumns.add("upload_type");
		 imageColumns.add("entity_id");
		 imageColumns.add("upload_state");
		 imageColumns.add("time");
		 imageColumns.add("uoload_number");
		 imageColumns.add("name");
		 imageColumns.add("original_md5");
		 imageColumns.add("compressed_md5");
		 imageColumns.add("compressed");
		 imageColumns.add("size");
		 imageColumns.add("height");
		 imageColumns.add("width");
		 
		 
		 batchColumns.add("batch_id");
		 batchColumns.add("upload_type");
		 batchColumns.add("entity_id");
		 batchColumns.add("upload_state");
		 batchColumns.add("class_id");
		 batchColumns.add("user");
		 batchColumns.add("title");
		 batchColumns.add("postType");
		 batchColumns.add("content");
		 batchColumns.add("alarmTime");
		 batchColumns.add("replyType");
		 batchColumns.add("task_id");
		 batchColumns.add("children_ids");
		 batchColumns.add("height");
		 batchColumns.add("weight");
		 batchColumns.add("position");
		 batchColumns.add("is_video");
		 batchColumns.add("public_time");
		 batchColumns.add("is_open");
		 batchColumns.add("eat_type");
		 batchColumns.add("post_state");
		 batchColumns.add("notice_type");
		 batchColumns.add("is_show");

		 batchColumns.add("time");
		 batchColumns.add("m_time");

		 batchColumns.add("contact_phone_1");
		 batchColumns.add("contact_phone_2");
		 batchColumns.add("contact_1");
		 batchColumns.add("contact_2");
		 batchColumns.add("child_name");
		 batchColumns.add("lost_time");
		 batchColumns.add("child_id");
		 batchColumns.add("use_portrait");

		 batchColumns.add("element_type");
		 batchColumns.add("element_id");

		 batchColumns.add("album_page");



		 
		 audioColumns.add("audio_id");
		 audioColumns.add("upload_type");
		 audioColumns.add("entity_id");
		 audioColumns.add("batch_id");
		 audioColumns.add("size");
		 audioColumns.add("length");
		 audioColumns.add("file");
		 //delete
		 deleteColumns.add("batch_id");
		 deleteColumns.add("delete_id");
		 deleteColumns.add("delete_type");
		 //video
		 videoColumns.add("batch_id");
		 videoColumns.add("entity_id");
		 videoColumns.add("compressed_md5");
		 videoColumns.add("video_id");
		 videoColumns.add("image_path");
		 videoColumns.add("name");
		 videoColumns.add("local_path");
		 videoColumns.add("size");
		 videoColumns.add("upload_state");
		 videoColumns.add("length");
		 videoColumns.add("upload_type");
		 
		 
	}

	/**
	 * Uses the fixed name from getDbName and a null cursor factory, so SQLite's default cursor is
	 * used.
	 */
	public MibabyDbOpenHelper(Context context) {
		super(context, getDbName(), null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only logs. Tables come from createTables via inspect, so a fresh file holds no tables
		// until inspect runs.
		Loger.d("MibabyDbOpenHelper","create db table,execSQL!");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public static String getDbName() {
		return "mibaby.db";
	}

	/**
	 * Builds the helper from the application context, so the shared instance keeps the
	 * application-wide context instead of the caller's. Later calls return the same object until
	 * closeDB clears it.
	 */
	public static MibabyDbOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MibabyDbOpenHelper(context.getApplicationContext());
		}
		return instance;

	}

    /**
     * Counts sqlite_master rows of type 'table' with the trimmed name; for example, " upload_image
     * " is looked up as "upload_image". Returns false for a null name, and also when the query
     * throws, because the catch swallows the exception.
     */
    public static boolean tableExist(SQLiteDatabase db,String tableName)
    {
          if (tableName == null)
          {
              return false;
          }
          boolean result = false;  
          try
          {
              String sql = "select count(*) from sqlite_master where type ='table' and name = ? ";  
              Cursor cursor = db.rawQuery(sql, new String[]{tableName.trim()});  
              // count(*) yields exactly one row, so one moveToNext reaches the count.
              if(cursor.moveToNext()){  
                  int count = cursor.getInt(0);  
                  if(count>0){  
                      result = true;  
                  }  
              }  
              if(cursor!=null){
            	  cursor.close();
              }
          }catch (Exception e)
          {
          }
          return result; 
    }
    /**
     * Creates each table only when tableExist reports it absent, so repeated calls leave an
     * existing schema untouched. Tables that already exist are never altered here, which is why
     * inspect runs addMissingColumns afterwards.
     */
    public static void createTables(SQLiteDatabase db){
        if (!tableExist(db,"baby_sys_user")) {
        	db.execSQL("CREATE TABLE baby_sys_user (_id TEXT ,user_name TEXT, user_phone TEXT, portrait_url TEXT, portrait_thumb_url TEXT, active TEXT, user_type TEXT, current_child_id TEXT, current_class_id TEXT, shool_id TEXT, school_hx_id TEXT, session_id TEXT, school_show_camera TEXT,school_show_voice TEXT, school_show_temp TEXT, school_show_make_album TEXT, school_show_consensus TEXT)");
			Loger.e("baby_sys_user","不存在并构建");
		}
		
	
		if (!tableExist(db,"baby_sys_user_child")) {
        	db.execSQL("CREATE TABLE baby_sys_user_child (_id TEXT , child_name TEXT , parent_id TEXT , portrait_url TEXT, portrait_thumb_url TEXT, birthday TEXT, status TEXT, class_id TEXT, class_name TEXT, bg_url TEXT, user_is_creator TEXT, " +
        			"hx_class_group_id TEXT, school_id TEXT, school_name TEXT, teacher_name TEXT, teacher_phone TEXT, teacher_portrait TEXT, gender TEXT, school_type INTEGER, " +
					"open_school_dynamic  INTEGER, open_class_dynamic INTEGER, open_class_album INTEGER, open_class_member INTEGER, open_course INTEGER, open_recipe INTEGER, open_growth INTEGER, open_private_chat INTEGER, open_medicine INTEGER, " +
					"open_oneKeyHelp INTEGER, open_child_attendance INTEGER, open_teacher_attendance INTEGER, open_icbc_epay INTEGER, show_camera TEXT);");
			Loger.e("baby_sys_user_child","不存在并构建");
		}
		
		if (!tableExist(db,"baby_sys_user_classes")) {
        	db.execSQL("CREATE TABLE baby_sys_user_classes (_id TEXT , user_id TEXT , class_name TEXT, school_id TEXT);");
			Loger.e("baby_sys_user_classes","不存在并构建");
		}
		
		if (!tableExist(db,"camera_list_cover")) {
        	db.execSQL("CREATE TABLE camera_list_cover (camera_id TEXT , path TEXT);");
			Loger.e("camera_list_cover","不存在并构建");
		}
		
		if (!tableExist(db,"upload_image")) {
        	db.execSQL("CREATE TABLE upload_image(image_id TEXT , batch_id TEXT , url TEXT , local_path TEXT , compressed_path TEXT , upload_type INTEGER , entity_id TEXT , "
        			+ "upload_state INTEGER , time TEXT , uoload_number INTEGER , name TEXT ,original_md5 TEXT , compressed_md5 TEXT , compressed INTEGER , size INTEGER , height INTEGER , width INTEGER);");
			Loger.e("upload_image","不存在并构建");
		}
		
		if (!tableExist(db,"upload_batch")) {
        	// time and m_time are declared here as TEXT. album_page is the only INTEGER in the
        	// last group.
        	db.execSQL("CREATE TABLE upload_batch(batch_id TEXT , upload_type INTEGER , entity_id TEXT , upload_state INTEGER , class_id TEXT , "
        			+ "user TEXT , title TEXT , postType INTEGER , content TEXT , alarmTime TEXT , replyType INTEGER , "
        			+ "task_id TEXT , children_ids TEXT , height TEXT , weight TEXT , position TEXT , "
        			+ "is_video TEXT , public_time TEXT , is_open TEXT"
        			+ " , eat_type TEXT"
        			+ " , post_state INTEGER"
        			+ " , notice_type INTEGER"
        			+ " , is_show INTEGER"
        			+ " , time TEXT"
					+ ", contact_phone_1 TEXT, contact_phone_2 TEXT, contact_1 TEXT, contact_2 TEXT, child_name TEXT, lost_time TEXT, child_id TEXT, use_portrait TEXT"
					+ ", element_type TEXT, element_id TEXT, album_page INTEGER , m_time TEXT);");
			Loger.e("upload_batch","不存在并构建");
		}
		
		if (!tableExist(db,"upload_audio")) {
        	db.execSQL("CREATE TABLE upload_audio(audio_id TEXT , upload_type INTEGER , entity_id TEXT , batch_id TEXT , size INTEGER , length INTEGER , file TEXT);");
			Loger.e("upload_audio","不存在并构建");
		}
		
		if (!tableExist(db,"upload_delete")) {
        	db.execSQL("CREATE TABLE upload_delete(batch_id TEXT , delete_id TEXT , delete_type TEXT);");
			Loger.e("upload_delete","不存在并构建");
		}
		
		if (!tableExist(db,"upload_video")) {
        	db.execSQL("CREATE TABLE upload_video(batch_id TEXT , entity_id TEXT , compressed_md5 TEXT , video_id TEXT , image_path TEXT , name TEXT , local_path TEXT , size TEXT , upload_state INTEGER , length TEXT , " +
					"upload_type INTEGER);");
        	Loger.e("upload_video","不存在并构建");
        }
    }
    public static boolean columnExist(SQLiteDatabase db,String tableName, String columnName)
    {
    	boolean result = false;  
        Cursor cursor = null;
        if (db.isOpen())
        {
            String sql = String.format("PRAGMA table_info(%s)", tableName);
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext())
            {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                if (columnName.equalsIgnoreCase(name))
                {
                    result = true;
                    break;
                }
            }
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;

    }
    /**
     * Call this after createTables, because ALTER TABLE ADD needs the table to exist. For each
     * table it tries every name in that table's list. For example, an upload_batch table lacking
     * album_page gets it as INTEGER default 0, while a missing m_time gets TEXT default ''.
     */
    public static void addMissingColumns(SQLiteDatabase db){
    	for(int i=0;i<userColumns.size();i++){
    		if(!columnExist(db,"baby_sys_user",userColumns.get(i))){
    			db.execSQL("ALTER TABLE baby_sys_user ADD '" + userColumns.get(i) + "' TEXT default ''");
    		}
    	}
    	
    	// Every child column is added as TEXT, whatever type the CREATE statement gives it.
    	for(int i=0;i<childColumns.size();i++){
    		if(!columnExist(db,"baby_sys_user_child",childColumns.get(i))){
    			db.execSQL("ALTER TABLE baby_sys_user_child ADD '" + childColumns.get(i) + "' TEXT default ''");
    		}
    	}
    	for(int i=0;i<classColumns.size();i++){
    		if(!columnExist(db,"baby_sys_user_classes",classColumns.get(i))){
    			db.execSQL("ALTER TABLE baby_sys_user_classes ADD '" + classColumns.get(i) + "' TEXT default ''");
    		}
    	}
    	for(int i=0;i<cameraColumns.size();i++){
    		if(!columnExist(db,"camera_list_cover",cameraColumns.get(i))){
    			db.execSQL("ALTER TABLE camera_list_cover ADD '" + cameraColumns.get(i) + "' TEXT default ''");
    		}
    	}
    	for(int i=0;i<imageColumns.size();i++){
    		if(!columnExist(db,"upload_image",imageColumns.get(i))){
    			// Numeric names get INTEGER default 0, so rows that already exist read 0 rather
    			// than null. The names tested here are the INTEGER columns of the upload_image
    			// CREATE statement.
    			if(imageColumns.get(i).equals("upload_type")
    					||imageColumns.get(i).equals("upload_state")
    					||imageColumns.get(i).equals("uoload_number")
    					||imageColumns.get(i).equals("compressed") 
    					||imageColumns.get(i).equals("size")
    					||imageColumns.get(i).equals("height")
    					||imageColumns.get(i).equals("width")){
    				db.execSQL("ALTER TABLE upload_image ADD '" + imageColumns.get(i) + "' INTEGER default 0");
    			} else {
    				db.execSQL("ALTER TABLE upload_image ADD '" + imageColumns.get(i) + "' TEXT default ''");
    			}
    		}
    	}
    	for(int i=0;i<batchColumns.size();i++){
    		if(!columnExist(db,"upload_batch",batchColumns.get(i))){
    			// These eight names are the INTEGER columns of the upload_batch CREATE statement.
    			if(batchColumns.get(i).equals("upload_type")
    					||batchColumns.get(i).equals("upload_state")
    					||batchColumns.get(i).equals("postType")
    					||batchColumns.get(i).equals("replyType")
    					||batchColumns.get(i).equals("post_state")
    					||batchColumns.get(i).equals("notice_type")
    					||batchColumns.get(i).equals("is_show")
    					||batchColumns.get(i).equals("album_page")){
    				db.execSQL("ALTER TABLE upload_batch ADD '" + batchColumns.get(i) + "' INTEGER default 0");
    			} else {
    				db.execSQL("ALTER TABLE upload_batch ADD '" + batchColumns.get(i) + "' TEXT default ''");
    			}
    		}
    	}
    	for(int i=0;i<audioColumns.size();i++){
    		if(!columnExist(db,"upload_audio",audioColumns.get(i))){
    			// Matches the CREATE statement, where upload_type, size and length are INTEGER.
    			if(audioColumns.get(i).equals("upload_type")||
    					audioColumns.get(i).equals("size")||
    					audioColumns.get(i).equals("length")){
    				db.execSQL("ALTER TABLE upload_audio ADD '" + audioColumns.get(i) + "' INTEGER default 0");
    			} else {
    				db.execSQL("ALTER TABLE upload_audio ADD '" + audioColumns.get(i) + "' TEXT default ''");
    			}
    		}
    	}
    	for(int i=0;i<deleteColumns.size();i++){
    		if(!columnExist(db,"upload_delete",deleteColumns.get(i))){
    			db.execSQL("ALTER TABLE upload_delete ADD '" + deleteColumns.get(i) + "' TEXT default ''");
    		}
    	}
    	for(int i=0;i<videoColumns.size();i++){
    		if(!columnExist(db,"upload_video",videoColumns.get(i))){
    			// Only the two state and type columns are numeric. size and length stay TEXT, as
    			// in the CREATE statement.
    			if(videoColumns.get(i).equals("upload_state")||videoColumns.get(i).equals("upload_type")){
    				db.execSQL("ALTER TABLE upload_video ADD '" + videoColumns.get(i) + "' INTEGER default 0");
    			} else {
    				db.execSQL("ALTER TABLE upload_video ADD '" + videoColumns.get(i) + "' TEXT default ''");
    			}
    		}
    	}

    }
    
    
	/**
	 * Works on the shared instance rather than this object, so getInstance must have run and
	 * closeDB must not have cleared it. getWritableDatabase opens the file, or creates it if
	 * needed; tables are created before columns are checked.
	 */
	public void inspect(){
		SQLiteDatabase db=instance.getWritableDatabase();
		createTables(db);
		addMissingColumns(db);
	}
	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		
		// getWritableDatabase may open the database only for it to be closed here. Exceptions are
		// printed and swallowed, and instance is cleared either way.
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
		}
	}
}
