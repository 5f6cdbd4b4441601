/*
 * Models a child as received from the server and passed between screens. parse builds one from
 * JSON, reading each feature switch as true only when its value is 1. writeToParcel and readFrom
 * move the fields through a Parcel in one fixed order, and both CREATOR and assign rely on that
 * order. assign copies another child into this same object through a parcel round trip, so
 * anything already holding this instance sees the newer values. getFormatAge and the pinyin
 * helpers derive display text from the birthday and the name.
 */
package com.elneto.mibaby.childinfo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elneto.mibaby.attendance.bean.Attendances;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.utils.PinYinUtil;
import com.elneto.mibaby.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A child: name, birthday and portrait, the class and school it is in, the features its school
 * has switched on, and the family members linked to it. Gender "1" is a boy.
 */
public class ChildInfo implements Parcelable, Serializable {

	/**
	 * A fixed version number for Java serialization, since the class is also Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public String mId;
	public String mName;
	public String realName;
	public String gender;
	public String mBirthday;
	/**
	 * These start non-null so parse can set URLs on them directly. readFrom replaces them with the
	 * objects read from the parcel.
	 */
	public ImageInfo mPortrait = new ImageInfo();
	public ImageInfo mBG = new ImageInfo();
	public String status;
	public String isCreator;
	public String classId;
	public String className;
	public String schoolId;
	public String schoolName;
	/**
	 * 0 when "school_type" is absent.
	 */
	public int schoolType;
	public String hxGroupId;
	public boolean haveCamera;
	public String teacherName;
	public String teacherPhone;
	public String teacherPortrait;
	public boolean showSchoolDynamic;
	public boolean showClassDynamic;
	public boolean showClassAlbum;
	public boolean showClassMember;
	public boolean showTimeTable;
	public boolean showCookMenu;
	public boolean showGrow;
	public boolean showPrivateChat;
	public boolean showMecicine;
	public boolean showOneKeyHelp;
	public boolean showChildAttendance;
	public boolean showTeacherAttendance;
	public boolean showIcbcEpay;
	public boolean canGroupChat;
	public boolean canShowPay;
	/**
	 * Filled by parse from "parent". It is written to the parcel as a Serializable, so its
	 * elements must be serializable too.
	 */
	public ArrayList<ParentInfo> mParentInfo = new ArrayList<ParentInfo>();
	/**
	 * Defaults to the number of parsed parents when "relation_count" is absent.
	 */
	public int relationCount;
	public int nopay;
	public int failpay;
	public boolean read;
	/**
	 * Local selection state; parse does not set it.
	 */
	public boolean selected;
	/** In a class's day of attendance (Attendances): the child's record and group, 1 to 3. */
	public Attendances.AttendInfo attendanceInfo;
	public int logStatus;

	public ChildInfo() {
	}

	/**
	 * Parses every element in order. An element that is not an object throws JSONException.
	 */
	public static ArrayList<ChildInfo> parse(JSONArray array) throws JSONException {
		ArrayList<ChildInfo> children = new ArrayList<ChildInfo>();
		for (int i = 0; i < array.length(); i++) {
			children.add(parse(array.getJSONObject(i)));
		}
		return children;
	}

	/**
	 * Keys: "child_id" (or "id"), "name", "real_name", "gender", "birthday", "portrait", "bg_url",
	 * "status", "is_creator", "class_id", "class_name", "school_id", "school_name", "school_type",
	 * "group_id", "show_camera", "teacher_name", "teacher_phone", "teacher_portrait", the school's
	 * "open_*" switches (on when 1, "open_group_chat" and "open_pay" too), "parent" (the family members), "relation_count", "nopay",
	 * "failpay", "is_read". An absent key leaves the default.
	 */
	public static ChildInfo parse(JSONObject json) {
		ChildInfo c = new ChildInfo();
		// "child_id" wins whenever it is present, even if empty. Otherwise "id" is used, else
		// null.
		c.mId = json.has("child_id") ? json.optString("child_id") : json.optString("id", null);
		c.mName = json.optString("name", null);
		// realName defaults to an empty string, while the other strings default to null.
		c.realName = json.optString("real_name", "");
		c.gender = json.optString("gender", null);
		c.mBirthday = json.optString("birthday", null);
		c.mPortrait.setUrl(json.optString("portrait", null));
		c.mBG.setUrl(json.optString("bg_url", null));
		c.status = json.optString("status", null);
		c.isCreator = json.optString("is_creator", null);
		c.classId = json.optString("class_id", null);
		c.className = json.optString("class_name", null);
		c.schoolId = json.optString("school_id", null);
		c.schoolName = json.optString("school_name", null);
		// optInt gives 0 for absent or non-numeric values, so each switch below is off unless it
		// reads as 1, whether given as 1 or "1".
		c.schoolType = json.optInt("school_type");
		c.hxGroupId = json.optString("group_id", null);
		c.haveCamera = json.optInt("show_camera") == 1;
		c.teacherName = json.optString("teacher_name", null);
		c.teacherPhone = json.optString("teacher_phone", null);
		c.teacherPortrait = json.optString("teacher_portrait", null);
		c.showSchoolDynamic = json.optInt("open_school_dynamic") == 1;
		c.showClassDynamic = json.optInt("open_class_dynamic") == 1;
		c.showClassAlbum = json.optInt("open_class_album") == 1;
		c.showClassMember = json.optInt("open_class_member") == 1;
		c.showTimeTable = json.optInt("open_course") == 1;
		c.showCookMenu = json.optInt("open_recipe") == 1;
		c.showGrow = json.optInt("open_growth") == 1;
		c.showPrivateChat = json.optInt("open_private_chat") == 1;
		c.showMecicine = json.optInt("open_medicine") == 1;
		c.showOneKeyHelp = json.optInt("open_oneKeyHelp") == 1;
		c.showChildAttendance = json.optInt("open_child_attendance") == 1;
		c.showTeacherAttendance = json.optInt("open_teacher_attendance") == 1;
		c.showIcbcEpay = json.optInt("open_icbc_epay") == 1;
		c.canGroupChat = json.optInt("open_group_chat") == 1;
		c.canShowPay = json.optInt("open_pay") == 1;
		JSONArray parents = json.optJSONArray("parent");
		// A missing "parent" array leaves the list empty, and non-object entries are skipped.
		for (int i = 0; parents != null && i < parents.length(); i++) {
			JSONObject p = parents.optJSONObject(i);
			if (p == null) {
				continue;
			}
			ParentInfo parent = new ParentInfo();
			parent.mId = p.optString("user_id", null);
			parent.url = p.optString("portrait", null);
			parent.parentName = p.optString("name", null);
			// Gender, relation and friend_apply_status default to 0 when absent.
			parent.gender = p.optInt("gender");
			parent.parentPhone = p.optString("phone", null);
			parent.mtype = p.optString("utype", null);
			parent.mRelation = p.optInt("relation");
			parent.mRelationName = p.optString("relation_name", null);
			parent.mUserStatus = p.optString("status", null);
			parent.friend_apply_status = p.optInt("friend_apply_status");
			c.mParentInfo.add(parent);
		}
		// For example, three parsed parents and no "relation_count" give 3.
		c.relationCount = json.optInt("relation_count", c.mParentInfo.size());
		c.nopay = json.optInt("nopay");
		c.failpay = json.optInt("failpay");
		c.read = json.optInt("is_read") == 1;
		return c;
	}

	/** Takes over every value of the other child (the same child, newer data). */
	public void assign(ChildInfo o) {
		// The parcel round trip copies by value: strings, flags and numbers are overwritten, and
		// the portrait, background and parent list come back as new objects. attendanceInfo and
		// logStatus are not written, so they keep this object's values.
		Parcel parcel = Parcel.obtain();
		o.writeToParcel(parcel, 0);
		// Rewinding to 0 is needed so readFrom starts at the beginning of what was just written.
		parcel.setDataPosition(0);
		readFrom(parcel);
		// recycle returns the parcel to the pool, so it must not be used afterwards.
		parcel.recycle();
	}

	public boolean boy() {
		// A missing gender counts as a boy.
		return gender == null || "1".equals(gender);
	}

	/** The age of a child born on the day ("yyyyMMdd" or "yyyy-MM-dd"): "n岁m个月", "m个月" or "d天". */
	public static String getFormatAge(String birthday) {
		// A null date from StringUtils.toDate gives an empty string.
		Date born = StringUtils.toDate(birthday);
		if (born == null) {
			return "";
		}
		Calendar from = Calendar.getInstance();
		from.setTime(born);
		Calendar now = Calendar.getInstance();
		// Counts whole calendar months between the birth month and now. For example, a child born
		// on the 20th and checked on the 10th of the same month a year later gets 12. The day
		// check drops that to 11, giving "11个月".
		int months = (now.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - from.get(Calendar.MONTH);
		if (now.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH)) {
			months--;
		}
		// Under one month, the age is the elapsed milliseconds divided by a day's length, rounded
		// down. max(0, …) turns a future birthday into "0天".
		if (months <= 0) {
			return Math.max(0, (now.getTimeInMillis() - from.getTimeInMillis()) / 86400000L) + "天";
		}
		if (months < 12) {
			return months + "个月";
		}
		// For example, 26 months gives "2岁2个月", and 24 gives "2岁" with no month part.
		return months / 12 + "岁" + (months % 12 == 0 ? "" : months % 12 + "个月");
	}

	public String getFormatAge() {
		return getFormatAge(mBirthday);
	}

	/** The name in pinyin, for sorting by name. */
	public String getPinYin() {
		// Lower-cases with the English locale so the result does not depend on the device's
		// locale.
		return PinYinUtil.converterToSpell(mName).toLowerCase(Locale.ENGLISH);
	}

	/** The upper-case first letter of the name's pinyin, or '#' when it is no letter. */
	public char getFirstPinYin() {
		String pinyin = getPinYin();
		// A pinyin starting with "z" gives 'Z'. An empty pinyin or one starting with a digit gives
		// '#'.
		char first = pinyin.length() == 0 ? '#' : Character.toUpperCase(pinyin.charAt(0));
		return first >= 'A' && first <= 'Z' ? first : '#';
	}

	public boolean selected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isRead() {
		return read;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getmBirthday() {
		return mBirthday;
	}

	public void setmBirthday(String birthday) {
		mBirthday = birthday;
	}

	public void setBirthday(String birthday) {
		mBirthday = birthday;
	}

	public ImageInfo getPortrait() {
		return mPortrait;
	}

	public void setPortrait(ImageInfo portrait) {
		mPortrait = portrait;
	}

	public ImageInfo getBGImage() {
		return mBG;
	}

	public void setBG(ImageInfo bg) {
		mBG = bg;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIsCreator() {
		return isCreator;
	}

	public void setIsCreator(String isCreator) {
		this.isCreator = isCreator;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getSchoolType() {
		return schoolType;
	}

	public void setSchoolType(int schoolType) {
		this.schoolType = schoolType;
	}

	/**
	 * Returns the id read from "group_id".
	 */
	public String getHXClassGroupId() {
		return hxGroupId;
	}

	public void setHXGroupId(String hxGroupId) {
		this.hxGroupId = hxGroupId;
	}

	public boolean getHaveCamera() {
		return haveCamera;
	}

	public void setHaveCamera(boolean haveCamera) {
		this.haveCamera = haveCamera;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getTeacherPhone() {
		return teacherPhone;
	}

	public void setTeacherPhone(String teacherPhone) {
		this.teacherPhone = teacherPhone;
	}

	public String getTeacherPortrait() {
		return teacherPortrait;
	}

	public void setTeacherPortrait(String teacherPortrait) {
		this.teacherPortrait = teacherPortrait;
	}

	public List<ParentInfo> getmParentInfo() {
		return mParentInfo;
	}

	public int getRelationCount() {
		return relationCount;
	}

	public int getNopay() {
		return nopay;
	}

	public int getFailpay() {
		return failpay;
	}

	public boolean isShowSchoolDynamic() {
		return showSchoolDynamic;
	}

	public void setShowSchoolDynamic(boolean show) {
		showSchoolDynamic = show;
	}

	public boolean isShowClassDynamic() {
		return showClassDynamic;
	}

	public void setShowClassDynamic(boolean show) {
		showClassDynamic = show;
	}

	public boolean isShowClassAlbum() {
		return showClassAlbum;
	}

	public void setShowClassAlbum(boolean show) {
		showClassAlbum = show;
	}

	public boolean isShowClassMember() {
		return showClassMember;
	}

	public void setShowClassMember(boolean show) {
		showClassMember = show;
	}

	public boolean isShowTimeTable() {
		return showTimeTable;
	}

	public void setShowTimeTable(boolean show) {
		showTimeTable = show;
	}

	public boolean isShowCookMenu() {
		return showCookMenu;
	}

	public void setShowCookMenu(boolean show) {
		showCookMenu = show;
	}

	public boolean isShowGrow() {
		return showGrow;
	}

	public void setShowGrow(boolean show) {
		showGrow = show;
	}

	public boolean isShowPrivateChat() {
		return showPrivateChat;
	}

	public void setShowPrivateChat(boolean show) {
		showPrivateChat = show;
	}

	public boolean isShowMecicine() {
		return showMecicine;
	}

	public void setShowMecicine(boolean show) {
		showMecicine = show;
	}

	public boolean isShowOneKeyHelp() {
		return showOneKeyHelp;
	}

	public void setShowOneKeyHelp(boolean show) {
		showOneKeyHelp = show;
	}

	public Attendances.AttendInfo getAttendanceInfo() {
		return attendanceInfo;
	}

	public int getLogStatus() {
		return logStatus;
	}

	public boolean isShowChildAttendance() {
		return showChildAttendance;
	}

	public void setShowChildAttendance(boolean show) {
		showChildAttendance = show;
	}

	public boolean isShowTeacherAttendance() {
		return showTeacherAttendance;
	}

	public void setShowTeacherAttendance(boolean show) {
		showTeacherAttendance = show;
	}

	public boolean isCanGroupChat() {
		return canGroupChat;
	}

	public boolean isCanShowPay() {
		return canShowPay;
	}

	public boolean isShowIcbcEpay() {
		return showIcbcEpay;
	}

	public void setShowIcbcEpay(boolean show) {
		showIcbcEpay = show;
	}

	/**
	 * Unparcels through readFrom, the same reader that assign uses.
	 */
	public static final Creator<ChildInfo> CREATOR = new Creator<ChildInfo>() {
		@Override
		public ChildInfo createFromParcel(Parcel in) {
			ChildInfo child = new ChildInfo();
			child.readFrom(in);
			return child;
		}

		@Override
		public ChildInfo[] newArray(int size) {
			return new ChildInfo[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/** read() takes the fields back in this order. */
	public void writeToParcel(Parcel dest, int flags) {
		// The strings go as one array of 15, and readFrom reads them back by index. Adding a field
		// means adding it at the same index in both places.
		dest.writeStringArray(new String[] { mId, mName, realName, gender, mBirthday, status, isCreator, classId,
				className, schoolId, schoolName, hxGroupId, teacherName, teacherPhone, teacherPortrait });
		// The portrait is written first, then the background. readFrom reads them in that order
		// with ImageInfo's class loader.
		dest.writeParcelable(mPortrait, flags);
		dest.writeParcelable(mBG, flags);
		// The 18 flags are written in a fixed order, and readFrom maps b[0] through b[17] back to
		// the same fields.
		dest.writeBooleanArray(new boolean[] { haveCamera, showSchoolDynamic, showClassDynamic, showClassAlbum,
				showClassMember, showTimeTable, showCookMenu, showGrow, showPrivateChat, showMecicine, showOneKeyHelp,
				showChildAttendance, showTeacherAttendance, showIcbcEpay, read, selected, canGroupChat, canShowPay });
		// schoolType, relationCount, nopay and failpay go in as n[0] to n[3].
		dest.writeIntArray(new int[] { schoolType, relationCount, nopay, failpay });
		// Written last, so it is read last.
		dest.writeSerializable(mParentInfo);
	}

	@SuppressWarnings("unchecked")
	private void readFrom(Parcel in) {
		// Reading must follow writeToParcel exactly: string array, portrait, background, booleans,
		// ints, then the serialized parent list. Any mismatch shifts every later value.
		String[] s = in.createStringArray();
		mId = s[0];
		mName = s[1];
		realName = s[2];
		gender = s[3];
		mBirthday = s[4];
		status = s[5];
		isCreator = s[6];
		classId = s[7];
		className = s[8];
		schoolId = s[9];
		schoolName = s[10];
		hxGroupId = s[11];
		teacherName = s[12];
		teacherPhone = s[13];
		teacherPortrait = s[14];
		mPortrait = in.readParcelable(ImageInfo.class.getClassLoader());
		mBG = in.readParcelable(ImageInfo.class.getClassLoader());
		boolean[] b = in.createBooleanArray();
		haveCamera = b[0];
		showSchoolDynamic = b[1];
		showClassDynamic = b[2];
		showClassAlbum = b[3];
		showClassMember = b[4];
		showTimeTable = b[5];
		showCookMenu = b[6];
		showGrow = b[7];
		showPrivateChat = b[8];
		showMecicine = b[9];
		showOneKeyHelp = b[10];
		showChildAttendance = b[11];
		showTeacherAttendance = b[12];
		showIcbcEpay = b[13];
		read = b[14];
		selected = b[15];
		canGroupChat = b[16];
		canShowPay = b[17];
		int[] n = in.createIntArray();
		schoolType = n[0];
		relationCount = n[1];
		nopay = n[2];
		failpay = n[3];
		// This cast is unchecked, which the method's annotation suppresses. The parcel holds the
		// ArrayList that writeToParcel wrote.
		mParentInfo = (ArrayList<ParentInfo>) in.readSerializable();
	}
}
