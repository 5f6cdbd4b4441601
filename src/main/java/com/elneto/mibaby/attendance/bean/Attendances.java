/*
 * Parses the server's attendance objects. parse reads the three counts and fills the three child
 * lists, tagging each ChildInfo with its group number. parse1 runs parse on every entry of an
 * array and also reads the same entry as the child it belongs to. AttendInfo holds one sign record
 * and can be parsed alone or from an array.
 */
package com.elneto.mibaby.attendance.bean;

import com.elneto.mibaby.childinfo.bean.ChildInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attendance counts: days (a child's month) or children (a class's day) signed by card
 * ("log_num"), signed by a teacher ("teacher_log_num") and not signed ("no_log_num"). A class's day
 * also lists its children in these three groups ("log_list", "teacher_log_list", "nolog_list"),
 * each child with its record under "attend_info"; a child's log status is its group, 1 to 3. In a
 * class's month (parse1) each entry is one child and its days of attendance.
 */
public class Attendances {

	/**
	 * The counts are taken as the server sends them; missing keys read 0, and nothing checks them
	 * against the list sizes.
	 */
	public int logNum;
	public int teacherLogNum;
	public int noLogNum;
	/**
	 * The lists start empty, so an object without a list key still gives an empty list rather than
	 * null.
	 */
	public List<ChildInfo> logList = new ArrayList<ChildInfo>();
	public List<ChildInfo> teaLogList = new ArrayList<ChildInfo>();
	public List<ChildInfo> noLogList = new ArrayList<ChildInfo>();
	/**
	 * Set only by parse1; the child getters below read it, so they are meant for entries built by
	 * parse1.
	 */
	public ChildInfo child;

	public static Attendances parse(JSONObject json) throws JSONException {
		Attendances a = new Attendances();
		a.logNum = json.optInt("log_num");
		a.teacherLogNum = json.optInt("teacher_log_num");
		a.noLogNum = json.optInt("no_log_num");
		// Groups 1, 2 and 3 go with card, teacher and not signed, and each becomes the logStatus
		// of the children in that list.
		children(json.optJSONArray("log_list"), 1, a.logList);
		children(json.optJSONArray("teacher_log_list"), 2, a.teaLogList);
		children(json.optJSONArray("nolog_list"), 3, a.noLogList);
		return a;
	}

	private static void children(JSONArray array, int logStatus, List<ChildInfo> list) throws JSONException {
		// A missing or non-array key gives a null array, which the loop condition turns into no
		// entries.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			ChildInfo c = ChildInfo.parse(o);
			// Assigned after ChildInfo.parse, so the group decides logStatus.
			c.logStatus = logStatus;
			// Without "attend_info", no record is attached here.
			if (o.has("attend_info")) {
				c.attendanceInfo = AttendInfo.parse(o.getJSONObject("attend_info"));
			}
			list.add(c);
		}
	}

	/** A class's month: one entry a child ("child_id", "name", "portrait", "log_num"). */
	public static List<Attendances> parse1(JSONArray array) throws JSONException {
		List<Attendances> list = new ArrayList<Attendances>();
		for (int i = 0; i < array.length(); i++) {
			// The same object is read twice. parse takes the counts (in a month entry only log_num
			// is present, so the other two read 0 and the lists stay empty), and ChildInfo.parse
			// takes the child's own keys.
			Attendances a = parse(array.getJSONObject(i));
			a.child = ChildInfo.parse(array.getJSONObject(i));
			list.add(a);
		}
		return list;
	}

	public int getLogNum() {
		return logNum;
	}

	public int getTeacherLogNum() {
		return teacherLogNum;
	}

	public int getNoLogNum() {
		return noLogNum;
	}

	public List<ChildInfo> getLogList() {
		return logList;
	}

	public List<ChildInfo> getTeaLogList() {
		return teaLogList;
	}

	public List<ChildInfo> getNoLogList() {
		return noLogList;
	}

	public String getChildId() {
		return child.getId();
	}

	public String getChildName() {
		return child.getName();
	}

	public String getImgUrl() {
		return child.getPortrait().getUrl();
	}

	public String getPinYin() {
		return child.getPinYin();
	}

	public char getFirstPinYin() {
		return child.getFirstPinYin();
	}

	/**
	 * One sign-in or sign-out: "status" 1 by card ("card_name", "card_no"), 2 by a teacher
	 * ("teacher_name", "remarks"), 3 not signed, 9 no sign-in today; "time" in milliseconds, the
	 * photo taken ("oss_url"), the temperature taken, and the record's id ("check_id").
	 */
	public static class AttendInfo implements Serializable {
		/**
		 * A fixed id, so serialized records keep matching this class as long as its fields stay
		 * compatible.
		 */
		private static final long serialVersionUID = 1L;

		public long time;
		public int status;
		public String cardName;
		public String cardNum;
		public String teacherName;
		public String imgUrl;
		public String temperature;
		public String remarks;
		public String check_id;

		/**
		 * Parses in order; a single entry that is not an object makes the whole array throw.
		 */
		public static List<AttendInfo> parse(JSONArray array) throws JSONException {
			List<AttendInfo> list = new ArrayList<AttendInfo>();
			for (int i = 0; i < array.length(); i++) {
				list.add(parse(array.getJSONObject(i)));
			}
			return list;
		}

		public static AttendInfo parse(JSONObject json) {
			AttendInfo info = new AttendInfo();
			// A missing time or status reads 0, which is none of the documented statuses; missing
			// text fields stay null.
			info.time = json.optLong("time");
			info.status = json.optInt("status");
			info.cardName = json.optString("card_name", null);
			info.cardNum = json.optString("card_no", null);
			info.teacherName = json.optString("teacher_name", null);
			info.imgUrl = json.optString("oss_url", null);
			info.temperature = json.optString("temperature", null);
			info.remarks = json.optString("remarks", null);
			info.check_id = json.optString("check_id", null);
			return info;
		}

		public long getTime() {
			return time;
		}

		public int getStatus() {
			return status;
		}

		public String getCardName() {
			return cardName;
		}

		public String getCardNum() {
			return cardNum;
		}

		public String getTeacherName() {
			return teacherName;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public String getTemperature() {
			return temperature;
		}

		public String getRemarks() {
			return remarks;
		}

		public String getCheck_id() {
			return check_id;
		}
	}
}
