/*
 * Holds one user's profile, role code, feature switches and the children or school classes tied to
 * that user, built from server JSON and passed between Android components as a Parcelable. The
 * static parse(app, root) reads each known key only when it is present, then reads the "data"
 * payload as a child list or as a school with classes, depending on the role. When an application
 * object is given, parse also hands it the sid and restores the remembered current child or class.
 * The role checks compare the mUserType string and decide what haveCamera, getSchoolId, canAudit
 * and couldJumpMainPage consult. The getters for the current child and class fill an empty
 * selection lazily with the first list entry, and writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.elneto.mibaby.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.growth.bean.ImportanceMsg;
import com.elneto.mibaby.me.bean.Message;
import com.elneto.mibaby.utils.HanziToPinyin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The static parse methods and the Parcel constructor fill an instance. The no-argument
 * constructor leaves the lists empty, mPortrait as an empty ImageInfo and every other reference
 * null, and a null mUserType counts as family.
 */
public class UserInfo implements Parcelable {

	/**
	 * These are role codes compared against mUserType with equals. isTeacher accepts 11 and 13,
	 * isPresident accepts only 13, and isFamily also accepts null, 0 and the codes 3 to 7, which
	 * have no constants here. A user with code 12 passes neither isFamily nor isTeacher.
	 */
	public final static String USER_TYPE_MOTHER = "2";
	
	public final static String USER_TYPE_FATHER = "1";
	
	public final static String USER_TYPE_UNKNOWN = "0";
	
	public final static String USER_TYPE_TEACHER = "11";
	
	public final static String USER_TYPE_MANAGER = "12";	

	public final static String USER_TYPE_SCHOOL_MANAGER_STRING = "13";
	
    
	/**
	 * parse copies this field and the next two straight from draw_prize, activity and first_login,
	 * and each stays 0 when its key is absent.
	 */
	public int drawPrize; //是否领取红包    0 -- 没领   1-- 领了
	
	public int activity;   //是否开启了领取红包的提示
	
	public int dayFirstLogin; //用户是否为第一次登录  0-- 不是    1--第一次登录
	
	/**
	 * valid requires this to be non-null, and UserList.getIds and getUserById work on it. In
	 * parse(JSONObject) it can come from uid or phone, and the later read wins.
	 */
	public String mId;
	
	public String mUserId;
	
	public String mName;
	
	public int gender;
	
	public int teacherGender;
	
	/**
	 * parse copies the raw int from the bureau_chat key. parse also sets showBureauChat from the
	 * same key, to true only when the value equals 1.
	 */
	public int bureau_chat;
		
	/**
	 * Only parse(JSONArray) fills unitId and unitName, from unit_id and unit_name. The single-user
	 * parse never sets them.
	 */
	public String unitId; //家长绑定的教委id
	
	public String unitName;//家长绑定的教委名
	
	/**
	 * This field and sequelKey are read with getBoolean. The open_* switches are instead ints that
	 * must equal 1.
	 */
	public boolean ossKey; //是否开启了加密图片
	
	public boolean sequelKey; //是否开启了历史家园本
	
	public boolean canShowMailBox; //是否开启了校长信箱
	
	public boolean showEnroll ;//是否开启了招生信息
	
	public boolean showMakeAlbum;//是否开启了成长时光
	
	public int schoolType; //幼儿园type
	
	/**
	 * Each show flag below is set in parse from an int key. The flag is true only when the value
	 * is exactly 1, so 0, 2 or any other value gives false, and an absent key leaves false.
	 */
	public boolean showSchoolDynamic ;//是否开启了园所动态
	
	public boolean showClassDynamic ;//是否开启了班级动态
	
	public boolean showClassAlbum ;//是否开启了班级相册 
	
	public boolean showClassMember ;//是否开启了班级成员
	
	public boolean showTimeTable ;//是否开启了课程表
	
	public boolean showCookMenu ;//是否开启了点餐/食谱
	
	public boolean showGrow ;//是否开启了成长记录
	
	public boolean showPrivateChat ;//是否开启了私聊
	
	public boolean showMecicine ; //是否开启了喂药单
	
	public boolean showOneKeyHelp;//是否开启了一键报修
	
	public boolean showChildAttendance ;//是否开启了幼儿考勤
	
	public boolean showTeacherAttendance ;//是否开启了教工考勤
	
	public boolean showBureauChat ; //是否开启了教育局消息
	
	public boolean showHealthCheck ;//是否开启了健康体检
	
	public boolean showVideo110;//是否开启了视频110
	
	public boolean showTeacherSetOffLinePay;//是否开启了老师权限  ：线下收费
	
	public String realName;
	
	public String idCardNum;
	
	/**
	 * getChildren returns this list itself, so callers change the live list. setChildren and the
	 * Parcel constructor replace the list outright, so an earlier reference stops seeing later
	 * changes.
	 */
	public List<ChildInfo> mChildren = new ArrayList<ChildInfo>();
	
	public String mHXPwd;

	/**
	 * The portrait starts as an empty ImageInfo, so it is non-null by default. parse replaces it
	 * only when the portrait key exists.
	 */
	public ImageInfo mPortrait = new ImageInfo();
	
	public ArrayList<ImportanceMsg> import_msg = new ArrayList<ImportanceMsg>();
	
	/**
	 * This is null after the no-argument constructor and "0" after clear, and isFamily treats both
	 * as family.
	 */
	public String mUserType;

	/**
	 * parse sets the school only for teacher-type users. haveCamera and getSchoolId call methods
	 * on it for teachers and for any user that is not family, so it must be set before they are
	 * used.
	 */
	public School mSchool;
	
	public List<SchoolClass> mClasses = new ArrayList<SchoolClass>();

	/**
	 * The selected class is one of mClasses. It is set by setDefaultClass, setCurrentClass or
	 * lazily by getCurrentClass, and clear sets it back to null.
	 */
	public SchoolClass mCurrentClass;
	
	/**
	 * The selected child is one of mChildren. It is set by setDefaultChild, setMyChild, addChild
	 * or lazily by getMyDefaultChild, and clear sets it back to null. removeChild leaves it
	 * unchanged.
	 */
	public ChildInfo mCurrentChild;
	
	public ChildInfo mLastViewAppliedChild;
	
	public ChildInfo getLastViewAppliedChild() {
		return mLastViewAppliedChild;
	}

	public void setLastViewAppliedChild(ChildInfo lastViewAppliedChild) {
		mLastViewAppliedChild = lastViewAppliedChild;
	}
	
	
	// CJK ideographs plus CJK and full-width punctuation
	public static boolean isChinese(char a) {
		// This tests a single UTF-16 char. A character outside the basic plane arrives as a
		// surrogate half, whose block is none of these, so it yields false. For example, '张' is in
		// CJK_UNIFIED_IDEOGRAPHS and gives true, while 'A' is in BASIC_LATIN and gives false.
		Character.UnicodeBlock block = Character.UnicodeBlock.of(a);
		return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| block == Character.UnicodeBlock.GENERAL_PUNCTUATION
				|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
	}

	/**
	 * Builds an index key from the name. A name with a non-Chinese first char yields that char
	 * upper-cased, so "tom" gives "T". A name with a Chinese first char is converted whole with
	 * HanziToPinyin. The result is an empty string when mName is null or no usable token is found.
	 * A non-null name must have at least one char, because subSequence(0,1) needs it.
	 */
	public String getHeader() {
		String header = "";
		if (mName != null) {
			CharSequence c = mName.subSequence(0,1);
			if (! isChinese(c.charAt(0))) {
				return c.toString().toUpperCase(Locale.CHINESE);
				
			} else {
				ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(mName);
				if (tokens != null & tokens.size() > 0) {
					// Only the first token is inspected. If its type is not 2, its whole source
					// text is returned without upper-casing. Otherwise the first char of its
					// target is returned, or an empty string if the target is null or empty.
					HanziToPinyin.Token lastToken = tokens.get(0);
					if (lastToken.type != 2) {
						header = lastToken.source;
					} else {
						if (lastToken.target != null && lastToken.target.length() >= 1) {
							header = lastToken.target.substring(0,1);
						}
					}
				}
			}
		}
		return header;
	}
	
	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	/**
	 * Matches by id with equals, so the argument must be non-null and every stored child must have
	 * a non-null id.
	 */
	public boolean isMyChild(ChildInfo child) {
		for (int i = 0; i < mChildren.size(); ++i) {
			if (mChildren.get(i).getId().equals(child.getId())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The loop does not stop at a match, so with duplicate ids the last match is selected. When
	 * nothing matches, including a null childId, it falls back to index 0. With an empty list that
	 * fallback does nothing, and mCurrentChild keeps its previous value.
	 */
	public void setDefaultChild(String childId) {
		boolean haveDefaultChild = false;
		for(ChildInfo info : mChildren) {
			if (info.getId().equals(childId)) {
				haveDefaultChild = true;
				mCurrentChild = info;
			}
		}
		if (! haveDefaultChild) {
			setMyChild(0);
		}
	}
	
	/**
	 * Works like setDefaultChild for classes. The last class whose id matches is selected,
	 * otherwise index 0, and an empty list leaves mCurrentClass unchanged.
	 */
	public void setDefaultClass(String classId) {
		boolean haveDefaultClass = false;
		for (SchoolClass aClass : mClasses) {
			if (aClass.getId().equals(classId)) {
				mCurrentClass = aClass;
				haveDefaultClass = true;
			}
		}
		if (! haveDefaultClass) {
			setCurrentClass(0);
		}
	}
	
	
	/**
	 * Requires both identifiers. A freshly constructed instance, or one after clear, is not valid.
	 */
	public boolean valid() {
		return mId != null && mUserId != null;
	}
	
	public UserInfo() {}
	
	/**
	 * Resets only identity and selection. The children, classes, school, portrait, messages and
	 * feature flags are kept. mUserType becomes "0", which isFamily still treats as family.
	 */
	public void clear() {
		mId = null;
		mName = null;
		mUserType = USER_TYPE_UNKNOWN;
		mUserId = null;
		
		mCurrentChild = null;
		mCurrentClass = null;
	}

    /**
     * An out-of-range index is ignored, so with 2 children setMyChild(5) changes nothing. The
     * method returns whatever is selected afterwards, which may be null.
     */
    public ChildInfo setMyChild(int i) {
    	if (i >= 0 && i < mChildren.size()) {
    		mCurrentChild = mChildren.get(i);
    	}
    	return mCurrentChild;
    }

	/**
	 * Like setMyChild, it ignores an index outside 0 to size-1, but it returns nothing.
	 */
	public void setCurrentClass(int i) {
		if (i >= 0 && i < mClasses.size()) { 
			mCurrentClass =  mClasses.get(i);
		}
	}

	public boolean hasChild() {
		return mChildren.size() > 0;
	}

	/**
	 * For teacher-type users the answer comes only from the school. Otherwise it is true if any
	 * child reports a camera. A user with no children who is not a teacher gets false.
	 */
	public boolean haveCamera() {
		if (isTeacher()) {
			return getSchool().isHaveCamera();
		}
		if (hasChild()) {
			for (int i = 0; i < mChildren.size(); ++i) {
				if (mChildren.get(i).getHaveCamera()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This is narrower than isFamily: it covers only codes 1 and 2, not null, 0 or 3 to 7.
	 */
	public boolean isParent() {
		return isFather() || isMother();
	}

	/**
	 * Code 13 counts as a teacher too, so every isPresident user also passes isTeacher.
	 */
	public boolean isTeacher() {
		return USER_TYPE_TEACHER.equals(mUserType) || USER_TYPE_SCHOOL_MANAGER_STRING.equals(mUserType);
	}
	
	
	public boolean isPresident() {
		return USER_TYPE_SCHOOL_MANAGER_STRING.equals(mUserType);
	}

	public boolean hasClass(String classId) {
		for (SchoolClass aClass : mClasses) {
			if (aClass.getId().equals(classId)) {
				return true;
			}
		}
		return false;
	}

    public School getSchool() {
        return mSchool;
    }

    public List<SchoolClass> getClasses() {
        return mClasses;
    }
    
    public void setClasses(List<SchoolClass> classes) {
    	mClasses = classes;
    }
    
    /**
     * This getter can change state. When nothing is selected it selects and returns the first
     * child. It returns null only when the list is empty.
     */
    public ChildInfo getMyDefaultChild() {
        if (mCurrentChild == null && mChildren.size() > 0) {
        	mCurrentChild = mChildren.get(0);
        }
        return mCurrentChild;
    }

	/**
	 * Like getMyDefaultChild, it selects the first class when none is selected. It returns null
	 * only when there are no classes.
	 */
	public SchoolClass getCurrentClass() {
		if (mCurrentClass == null && mClasses.size() > 0) {
			mCurrentClass = mClasses.get(0);
		}
		return mCurrentClass;
	}

	public List<ChildInfo> getChildren() {
		return mChildren;
	}

	public String getHXPwd() {
		return mHXPwd;
	}

	public ImageInfo getPortrait() {
		return mPortrait;
	}

	public void setPortrait(ImageInfo portrait) {
		mPortrait = portrait;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getUserType() {
		return mUserType;
	}

	/**
	 * The text covers only the name, the ids and each child's name and id, with tabs and line
	 * breaks, and is meant for logging.
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("user : " + getName() + "\n ");
		buffer.append("\t id : " + getId() + "\n ");
		buffer.append("\t userid: " + getUserId() + "\n ");
		buffer.append("\t children (" + mChildren.size() + "): \n ");
		for (ChildInfo c : mChildren) {
			buffer.append("\t\t child : " + c.getName() + "\n ");
			buffer.append("\t\t \t \tid : " + c.getId() + "\n ");
			buffer.append("\n");
		}
		return buffer.toString();
	}

	public void setSchool(School school) {
		mSchool = school;
	}

	/**
	 * The child is appended and becomes the current child at once. No check is made for a child
	 * already in the list with the same id.
	 */
	public void addChild(ChildInfo child) {
		mChildren.add(child);
		mCurrentChild = child;
	}

	/**
	 * Deletes by index each entry it meets whose id equals childId while scanning forward.
	 * mCurrentChild is not touched, so it may still refer to a removed child until something
	 * reselects.
	 */
	public void removeChild(String childId) {
		for (int i = 0; i < mChildren.size(); ++i) {
			if (mChildren.get(i).getId().equals(childId)) {
				mChildren.remove(i);
			}
		}
	}

	/**
	 * The stored child with the same id receives childInfo through its assign method. The list
	 * keeps the same object instance, and references to it, such as mCurrentChild, still point at
	 * it. A null argument or an unmatched id does nothing.
	 */
	public void updateBaby(ChildInfo childInfo) {
		if (childInfo != null) {
			for (ChildInfo c : mChildren) {
				if (c.getId().equals(childInfo.getId())) {
					c.assign(childInfo);
					break;
				}
			}
		}
		
	}

	/**
	 * The list is stored as given. It must not be null, because hasChild, isMyChild and the
	 * getters call size on it.
	 */
	public void setChildren(List<ChildInfo> children) {
		mChildren = children;
	}

	public void setUserId(String userId) {
        mUserId = userId;
	}

	public void setName(String name) {
        mName = name;
	}

	public void setId(String id) {
        mId = id;
	}

	public void setUserType(String userType) {
         mUserType = userType;
	}
	
	public boolean isFather() {
		return USER_TYPE_FATHER.equals(mUserType);
	}
	
	public boolean isMother() {
		return USER_TYPE_MOTHER.equals(mUserType);
	}

	/**
	 * Family means a null code, 0, 1, 2 or any of the codes 3 to 7. For example, "11" gives false
	 * and null gives true. The null test comes first, so the equals calls never run on a null
	 * code.
	 */
	public boolean isFamily() {
		return mUserType == null || isFather() || isMother() || mUserType.equals(USER_TYPE_UNKNOWN)
				|| mUserType.equals("3") || mUserType.equals("4") || mUserType.equals("5") || mUserType.equals("6") || mUserType.equals("7");
	}

	public boolean isMyChild(String childId) {
		for (int i = 0; i < mChildren.size(); ++i) {
			if (mChildren.get(i).getId().equals(childId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Without an application object, the sid is dropped and no remembered child or class is
	 * restored. The selection is then made lazily by the getters.
	 */
	public static UserInfo parse(JSONObject root) throws Exception {
		return parse(null, root);
	}
	
	/**
	 * Each key is read only when present, so absent keys keep the defaults. Typed getters such as
	 * getInt or getJSONArray throw when a value has the wrong type, and the exception ends the
	 * whole parse.
	 */
	public static UserInfo parse(MibabyApplication app, JSONObject root) throws Exception {
		UserInfo userInfo = new UserInfo();
		
		if(root.has("real_name")) {
			userInfo.realName = root.getString("real_name");
		}
		
		if(root.has("idcard_no")) {
			userInfo.idCardNum = root.getString("idcard_no");
		}
		
		if (root.has("draw_prize")) {
			userInfo.drawPrize = root.getInt("draw_prize");
		}
		
		if (root.has("activity")) {
			userInfo.activity = root.getInt("activity");
		}
		
		if (root.has("first_login")) {
			userInfo.dayFirstLogin = root.getInt("first_login");
		}
		
		if (root.has("user_name")) {
			userInfo.mName = root.getString("user_name");
		}
		
		if (root.has("uid")) {
			userInfo.mId = root.getString("uid");
		}
		
		if (root.has("user_id")) {
			userInfo.mUserId = root.getString("user_id");
		}
		
		if (root.has("portrait")) {
			ImageInfo img = new ImageInfo();
			img.setUrl(root.getString("portrait"));
			userInfo.mPortrait = img;
		}

		// utype must be read before the data block below, because isFamily and isTeacher decide
		// how that block is interpreted.
		if (root.has("utype")) {
			userInfo.mUserType = root.getString("utype");
		}
		
		if (root.has("hx_password")) {
			userInfo.mHXPwd = root.getString("hx_password");
		}
		
		if (root.has("oss_key")) {
			userInfo.ossKey = root.getBoolean("oss_key");
		}
		
		if (root.has("sequel_key")) {
			userInfo.sequelKey = root.getBoolean("sequel_key");
		}
		
		// The sid is passed only to the application object and is not stored on this instance.
		if (root.has("sid")) {
			String sid = root.getString("sid");
			if (app != null) {
				app.setSid(sid);
			}
		}
		
		// This runs after the uid read, so when both keys are present mId ends up holding phone.
		if (root.has("phone")) {
			userInfo.mId = root.getString("phone");
		}
		
		if (root.has("gender")) {
			userInfo.gender = root.getInt("gender");
		}
		
		if (root.has("open_mail")) {
			userInfo.canShowMailBox = root.getInt("open_mail") == 1 ? true : false;
		}
		
		if (root.has("open_recruit")) {
			userInfo.setShowEnroll(root.getInt("open_recruit") == 1 ? true : false);
		}
		
		if( root.has("open_album")) {
			userInfo.setShowMakeAlbum(root.getInt("open_album") == 1 ? true : false);
		}
		
		if( root.has("bureau_chat")) {
			userInfo.bureau_chat = root.getInt("bureau_chat");
		}
		
		if( root.has("teacher_gender")) {
			userInfo.teacherGender = root.getInt("teacher_gender");
		}
		
		// Each array element must be an object. It becomes one ImportanceMsg with only the keys it
		// contains, and the messages are appended in array order.
		if (root.has("important_msg")) {
			JSONArray important_msg = root.getJSONArray("important_msg");
			for (int i = 0; i < important_msg.length(); ++i) {
				ImportanceMsg msg = new ImportanceMsg();
				JSONObject obj = important_msg.getJSONObject(i);
				
				if (obj.has("msg_id")) {
					msg.msgId = obj.getString("msg_id");
				}
				
				if (obj.has("user_id")) {
					msg.userId = obj.getString("user_id");
				}
				
				if (obj.has("msg_type")) {
					msg.msgType = obj.getInt("msg_type");
				}
				
				if (obj.has("content")) {
					msg.content = obj.getString("content");
				}
				
				// The value is read as seconds. Appending "000" turns it into milliseconds, so
				// "12" becomes 12000. The date is formatted to whole seconds in the default time
				// zone and parsed back. A non-numeric value makes Long.parseLong throw, which
				// aborts the parse.
				if (obj.has("public_time")) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String time = sdf.format(Long.parseLong(obj.getString("public_time") + "000"));
					msg.publicTime = sdf.parse(time);
				}
				
				if (obj.has("child_id")) {
					msg.childId = obj.getString("child_id");
				}
				
				if (obj.has("name")) {
					msg.childName = obj.getString("name");
				}
				
				if (obj.has("child_portrait")) {
					msg.childPortrait = obj.getString("child_portrait");
				}
				
				userInfo.import_msg.add(msg);
			}
			
		}
		
		// The shape of "data" depends on the role: an array of children for family, or an object
		// with "school" and "class" for teachers. The family codes and the teacher codes do not
		// overlap, so at most one branch runs, and code 12 skips both.
		if (root.has("data")) {
			if (userInfo.isFamily()) {
				userInfo.setChildren(ChildInfo.parse(root.getJSONArray("data")));
				if (app != null) {
					// The application's remembered child id picks the selection, and the result is
					// handed back to the application. With no children, mCurrentChild stays null,
					// and that null is what gets passed.
					userInfo.setDefaultChild(app.getDefaultChild());
					app.setCurrentChild(userInfo.mCurrentChild);
				}
			}
			if (userInfo.isTeacher()) {
				// For teachers, both "school" and "class" are required. getJSONObject and
				// getJSONArray throw when either is missing.
				JSONObject data = root.getJSONObject("data");
				JSONObject school = data.getJSONObject("school");
				JSONArray classes = data.getJSONArray("class");
				userInfo.setSchool(School.parse(school));
				userInfo.setClasses(SchoolClass.parse(classes));
				if (app != null) {
					userInfo.setDefaultClass(app.getDefaultClass());
				}
			}
		}
		
		// The school type and the remaining open_* switches do not depend on the role or on data,
		// so their position after the data block does not change the result.
		if (root.has("school_type")) {
			userInfo.setSchoolType(root.getInt("school_type"));
		}
		if (root.has("open_school_dynamic")) {
			userInfo.setShowSchoolDynamic(root.getInt("open_school_dynamic") == 1 ? true : false);
		}
		
		if (root.has("open_class_dynamic")){
			userInfo.setShowClassDynamic(root.getInt("open_class_dynamic") == 1 ? true : false);
		}
		
		if (root.has("open_class_album")) {
			userInfo.setShowClassAlbum( root.getInt("open_class_album") == 1 ? true : false);
		}
		if (root.has("open_class_member")) {
			userInfo.setShowClassMember(root.getInt("open_class_member") == 1 ? true : false);
		}
		
		if (root.has("open_course")) {
			userInfo.setShowTimeTable(root.getInt("open_course") == 1 ? true : false);
		}
		
		if (root.has("open_recipe")) {
			userInfo.setShowCookMenu(root.getInt("open_recipe") == 1 ? true : false);
		}
		
		if (root.has("open_growth")) {
			userInfo.setShowGrow(root.getInt("open_growth") == 1 ? true : false);
		}
		
		if(root.has("open_private_chat")) {
			userInfo.setShowPrivateChat(root.getInt("open_private_chat") == 1 ? true : false);
		}
		
		if(root.has("open_medicine")) {
			userInfo.setShowMecicine(root.getInt("open_medicine") == 1 ? true : false);
		}

		if(root.has("open_oneKeyHelp")) {
			userInfo.setShowOneKeyHelp(root.getInt("open_oneKeyHelp") == 1 ? true : false);
		}
		
		if(root.has("open_child_attendance")) {
			userInfo.setShowChildAttendance(root.getInt("open_child_attendance") ==  1 ? true : false);
		}
		
		if(root.has("open_teacher_attendance")) {
			userInfo.setShowTeacherAttendance(root.getInt("open_teacher_attendance") ==  1 ? true : false);
		}
		
		// This second read of bureau_chat turns the same raw int into the boolean switch. The int
		// itself was stored earlier in the bureau_chat field.
		if(root.has("bureau_chat")) {
			userInfo.setShowBureauChat( root.getInt("bureau_chat") ==  1 ? true : false);
		}
		
		
		if(root.has("open_health_check")) {
			userInfo.setShowHealthCheck( root.getInt("open_health_check") ==  1 ? true : false);
		}
		
		if(root.has("open_alarm")) {
			userInfo.setShowVideo110( root.getInt("open_alarm") ==  1 ? true : false);
		}
		
		if(root.has("teacher_operat_charge")) {
			userInfo.setShowTeacherSetOffLinePay( root.getInt("teacher_operat_charge") ==  1 ? true : false);
		}
		
		return userInfo;
	}
	
	public void setSchoolType(int schoolType) {
		this.schoolType = schoolType;
	}

	public int getActivity() {
		return activity;
	}

	public void setActivity(int activity) {
		this.activity = activity;
	}

	/**
	 * The check is true for a family user with at least one child, or for any teacher-type user.
	 * For example, a parent with no children gets false, and a user with code 12 gets false.
	 */
	public boolean couldJumpMainPage() {
		
		return (isFamily() && hasChild()) || isTeacher();
	}
	
	/**
	 * This is a plain list of users built by parse(JSONArray), with id lookups on mId.
	 */
	public static class UserList extends ArrayList<UserInfo> {
		
		public static final long serialVersionUID = 1L;

		/**
		 * Ids are returned in list order. Null ids are included as null entries.
		 */
		public List<String> getIds() {
			List<String> ids = new ArrayList<String>();
			for (int i = 0; i < size(); ++i) {
				ids.add(get(i).mId);
			}
			return ids;
		}
		
		/**
		 * Returns the first user whose mId equals id, or null. Every entry must have a non-null
		 * mId, because getId().equals is called on each one.
		 */
		public UserInfo getUserById(String id) {
			for (int i = 0; i < size(); ++i) {
				if (get(i).getId().equals(id)) {
					return get(i);
				}
			}
			return null;
		}
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getIdCardNum() {
		return idCardNum;
	}

	public void setIdCardNum(String idCardNum) {
		this.idCardNum = idCardNum;
	}

	/**
	 * Only teacher-type users, including code 13, can audit. The message receiver is treated as a
	 * class id and must name one of this user's classes, and the message must be in the apply
	 * state. Anyone else gets false.
	 */
	public boolean canAudit(Message msg) {

		if (isTeacher()) {
			String classId = msg.getReceiver();
			
			if (classId == null) return false;
			
			if (hasClass(classId) && msg.isApplyState()) {
				return true;
			}
		}
		return false;
	}
	
	
	
    /**
     * Rebuilds instances through the Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
    
    

    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must stay identical to the Parcel constructor, because the parcel
     * carries values without names. Each boolean is written as one byte, 1 or 0. The children and
     * classes go through writeTypedList, while import_msg uses writeList.
     */
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(drawPrize);
    	dest.writeInt(activity);
    	dest.writeInt(dayFirstLogin);
        dest.writeString(mId);
        dest.writeString(mUserId);
        dest.writeString(mName);
        dest.writeInt(gender);
        dest.writeInt(teacherGender);
        dest.writeInt(bureau_chat);
        dest.writeString(unitId);
        dest.writeString(unitName);
        dest.writeByte(ossKey ? (byte) 0x01 : 0x00);
        dest.writeByte(sequelKey ? (byte) 0x01 : 0x00);
        dest.writeByte(canShowMailBox ? (byte) 0x01 : 0x00);
        dest.writeByte(showEnroll ? (byte) 0x01 : 0x00);
        dest.writeByte(showMakeAlbum ? (byte) 0x01 : 0x00);
        dest.writeInt(schoolType);
        
        dest.writeByte(showSchoolDynamic ? (byte) 0x01 : 0x00);
        dest.writeByte(showClassDynamic ? (byte) 0x01 : 0x00);
        dest.writeByte(showClassAlbum ? (byte) 0x01 : 0x00);
        dest.writeByte(showClassMember ? (byte) 0x01 : 0x00);
        dest.writeByte(showTimeTable ? (byte) 0x01 : 0x00);
        dest.writeByte(showCookMenu ? (byte) 0x01 : 0x00);
        dest.writeByte(showGrow ? (byte) 0x01 : 0x00);
        dest.writeByte(showPrivateChat ? (byte) 0x01 : 0x00);
        dest.writeByte(showMecicine ? (byte) 0x01 : 0x00);
        dest.writeByte(showOneKeyHelp ? (byte) 0x01 : 0x00);
        dest.writeByte(showChildAttendance ? (byte) 0x01 : 0x00);
        dest.writeByte(showTeacherAttendance ? (byte) 0x01 : 0x00);
        dest.writeByte(showBureauChat ? (byte) 0x01 : 0x00);
        dest.writeByte(showHealthCheck ? (byte) 0x01 : 0x00);
        dest.writeByte(showVideo110 ? (byte) 0x01 : 0x00);
        dest.writeByte(showTeacherSetOffLinePay ? (byte) 0x01 : 0x00);
        dest.writeString(realName);
        dest.writeString(idCardNum);
        dest.writeTypedList(mChildren);
        dest.writeString(mHXPwd);
        dest.writeParcelable(mPortrait, flags);
        dest.writeList(import_msg);
        dest.writeString(mUserType);
        dest.writeParcelable(mSchool, flags);
        dest.writeTypedList(mClasses);
        dest.writeParcelable(mCurrentClass, flags);
        dest.writeParcelable(mCurrentChild, flags);
        dest.writeParcelable(mLastViewAppliedChild, flags);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or moving a
     * field on one side shifts every later read on the other.
     */
    public UserInfo(Parcel in) {
    	drawPrize = in.readInt();
    	activity = in.readInt();
    	dayFirstLogin = in.readInt();
        mId = in.readString();
        mUserId = in.readString();
        mName = in.readString();
        gender = in.readInt();
        teacherGender = in.readInt();
        bureau_chat = in.readInt();
        unitId = in.readString();
        unitName = in.readString();
        ossKey = in.readByte() != 0x00;
        sequelKey = in.readByte() != 0x00;
        canShowMailBox = in.readByte() != 0x00;
        showEnroll = in.readByte() != 0x00;
        showMakeAlbum = in.readByte() != 0x00;
        schoolType = in.readInt();
        
        showSchoolDynamic = in.readByte() != 0x00;
        showClassDynamic = in.readByte() != 0x00;
        showClassAlbum = in.readByte() != 0x00;
        showClassMember = in.readByte() != 0x00;
        showTimeTable = in.readByte() != 0x00;
        showCookMenu = in.readByte() !=0x00;
        showGrow = in.readByte() != 0x00;
        showPrivateChat = in.readByte() != 0x00;
        showMecicine = in.readByte() != 0x00;
        showOneKeyHelp = in.readByte() != 0x00;
        showChildAttendance = in.readByte() != 0x00;
        showTeacherAttendance = in.readByte() != 0x00;
        showBureauChat = in.readByte() != 0x00;
        showHealthCheck = in.readByte() != 0x00;
        showVideo110 = in.readByte() != 0x00;
        showTeacherSetOffLinePay = in.readByte() != 0x00;
        
        realName = in.readString();
        idCardNum = in.readString();
        mChildren = in.createTypedArrayList(ChildInfo.CREATOR);
        mHXPwd = in.readString();
        mPortrait = in.readParcelable(ImageInfo.class.getClassLoader());
        // readList fills an existing list, so a fresh one is created first.
        import_msg = new ArrayList<ImportanceMsg>();
        in.readList(import_msg, ImportanceMsg.class.getClassLoader());
        mUserType = in.readString();
        mSchool = in.readParcelable(School.class.getClassLoader());
        mClasses = in.createTypedArrayList(SchoolClass.CREATOR);
        mCurrentClass = in.readParcelable(SchoolClass.class.getClassLoader());
        mCurrentChild = in.readParcelable(ChildInfo.class.getClassLoader());
        mLastViewAppliedChild = in.readParcelable(ChildInfo.class.getClassLoader());
    }
    
    /**
     * Builds lighter entries with only identity, name, type, gender, portrait and unit. Each
     * element must be an object. No children, classes or feature flags are read.
     */
    public static UserList parse(JSONArray array) throws Exception {
    	UserList users = new UserList();

    	for (int i = 0; i < array.length(); ++i) {
    		UserInfo info = new UserInfo();

    		JSONObject obj = array.getJSONObject(i);

    		if (obj.has("phone")) {
    			info.mId = obj.getString("phone");
    		}

    		// This runs after the phone read, so here uid wins when both keys exist.
    		if (obj.has("uid")) {
    			info.mId = obj.getString("uid");
    		}

    		if (obj.has("name")) {
    			info.mName = obj.getString("name");
    		}

    		if (obj.has("utype")) {
    			info.mUserType = obj.getString("utype");
    		}

    		if (obj.has("user_id")) {
    			info.mUserId = obj.getString("user_id");
    		}

    		if (obj.has("gender")) {
    			info.gender = obj.getInt("gender");
    		}
    		
    		if (obj.has("portrait")) {
    			ImageInfo imageInfo = new ImageInfo();
    			imageInfo.setUrl(obj.getString("portrait"));

				info.mPortrait = imageInfo;
    		}
    		
    		// This runs after the name read, so user_name wins when both keys are present.
    		if (obj.has("user_name")) {
    			info.mName = obj.getString("user_name");
    		}
    		
    		if (obj.has("unit_id")) {
    			info.unitId = obj.getString("unit_id");
    		}
    		
    		if (obj.has("unit_name")) {
    			info.unitName = obj.getString("unit_name");
    		}

    		users.add(info);		
    	}
    	return users;
    }
	
	public boolean isShowEnroll() {
		return showEnroll;
	}

	public void setShowEnroll(boolean showEnroll) {
		this.showEnroll = showEnroll;
	}

	public boolean isShowMakeAlbum() {
		return showMakeAlbum;
	}

	public void setShowMakeAlbum(boolean showMakeAlbum) {
		this.showMakeAlbum = showMakeAlbum;
	}

	public int getSchoolType() {
		return schoolType;
	}


	public boolean isShowSchoolDynamic() {
		return showSchoolDynamic;
	}

	public void setShowSchoolDynamic(boolean showSchoolDynamic) {
		this.showSchoolDynamic = showSchoolDynamic;
	}

	public boolean isShowClassDynamic() {
		return showClassDynamic;
	}

	public void setShowClassDynamic(boolean showClassDynamic) {
		this.showClassDynamic = showClassDynamic;
	}

	public boolean isShowClassAlbum() {
		return showClassAlbum;
	}

	public void setShowClassAlbum(boolean showClassAlbum) {
		this.showClassAlbum = showClassAlbum;
	}

	public boolean isShowClassMember() {
		return showClassMember;
	}

	public void setShowClassMember(boolean showClassMember) {
		this.showClassMember = showClassMember;
	}

	public boolean isShowTimeTable() {
		return showTimeTable;
	}

	public void setShowTimeTable(boolean showTimeTable) {
		this.showTimeTable = showTimeTable;
	}

	public boolean isShowCookMenu() {
		return showCookMenu;
	}

	public void setShowCookMenu(boolean showCookMenu) {
		this.showCookMenu = showCookMenu;
	}

	public boolean isShowGrow() {
		return showGrow;
	}

	public void setShowGrow(boolean showGrow) {
		this.showGrow = showGrow;
	}

	public boolean isShowPrivateChat() {
		return showPrivateChat;
	}

	public void setShowPrivateChat(boolean showPrivateChat) {
		this.showPrivateChat = showPrivateChat;
	}

	public boolean isShowTeacherAttendance() {
		return showTeacherAttendance;
	}

	public void setShowTeacherAttendance(boolean showTeacherAttendance) {
		this.showTeacherAttendance = showTeacherAttendance;
	}

	public boolean isShowMecicine() {
		return showMecicine;
	}

	public void setShowMecicine(boolean showMecicine) {
		this.showMecicine = showMecicine;
	}

	public boolean isShowOneKeyHelp() {
		return showOneKeyHelp;
	}

	public void setShowOneKeyHelp(boolean showOneKeyHelp) {
		this.showOneKeyHelp = showOneKeyHelp;
	}

	public boolean isShowChildAttendance() {
		return showChildAttendance;
	}

	public void setShowChildAttendance(boolean showChildAttendance) {
		this.showChildAttendance = showChildAttendance;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public boolean isShowBureauChat() {
		return showBureauChat;
	}

	public void setShowBureauChat(boolean showBureauChat) {
		this.showBureauChat = showBureauChat;
	}

	public int getBureau_chat() {
		return bureau_chat;
	}

	public void setBureau_chat(int bureau_chat) {
		this.bureau_chat = bureau_chat;
	}

	public boolean isCanShowMailBox() {
		return canShowMailBox;
	}

	public void setCanShowMailBox(boolean canShowMailBox) {
		this.canShowMailBox = canShowMailBox;
	}

	public boolean isOssKey() {
		return ossKey;
	}

	public void setOssKey(boolean ossKey) {
		this.ossKey = ossKey;
	}

	public boolean isSequelKey() {
		return sequelKey;
	}

	public void setSequelKey(boolean sequelKey) {
		this.sequelKey = sequelKey;
	}

	public boolean isShowHealthCheck() {
		return showHealthCheck;
	}

	public void setShowHealthCheck(boolean showHealthCheck) {
		this.showHealthCheck = showHealthCheck;
	}

	public int getDrawPrize() {
		return drawPrize;
	}

	public void setDrawPrize(int drawPrize) {
		this.drawPrize = drawPrize;
	}

	public boolean isShowVideo110() {
		return showVideo110;
	}

	public void setShowVideo110(boolean showVideo110) {
		this.showVideo110 = showVideo110;
	}

	public boolean isShowTeacherSetOffLinePay() {
		return showTeacherSetOffLinePay;
	}

	public void setShowTeacherSetOffLinePay(boolean showTeacherSetOffLinePay) {
		this.showTeacherSetOffLinePay = showTeacherSetOffLinePay;
	}

	public int getTeacherGender() {
		return teacherGender;
	}

	public void setTeacherGender(int teacherGender) {
		this.teacherGender = teacherGender;
	}

	public int getDayFirstLogin() {
		return dayFirstLogin;
	}

	public void setDayFirstLogin(int dayFirstLogin) {
		this.dayFirstLogin = dayFirstLogin;
	}

	public ArrayList<ImportanceMsg> getImport_msg() {
		return import_msg;
	}

	public void setImport_msg(ArrayList<ImportanceMsg> import_msg) {
		this.import_msg = import_msg;
	}
    
    
	/**
	 * Family users take the school id from the current child, which getMyDefaultChild selects if
	 * needed, so they need at least one child. Every other user takes it from mSchool, which must
	 * be set.
	 */
	public String getSchoolId() {
		if(isFamily()){
			return getMyDefaultChild().getSchoolId();
		}else{
			return getSchool().getId();
		}
	}

	
}
