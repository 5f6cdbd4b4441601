/*
 * A list of teachers with name, portrait, class name and days present, read from a JSON array in
 * order.
 */
package com.elneto.mibaby.attendance.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A teacher's attendance: "name", "portrait", "class_name" and days present ("log_day"). */
public class TeacherAttendance {

	public String teacherName;
	public String teacherPortrait;
	public String teacherClassName;
	public int teacherLogDay;

	public static List<TeacherAttendance> parse(JSONArray array) throws JSONException {
		List<TeacherAttendance> list = new ArrayList<TeacherAttendance>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			TeacherAttendance t = new TeacherAttendance();
			// A missing text key stays null through the null fallback; an entry that is not an
			// object makes the whole parse throw.
			t.teacherName = o.optString("name", null);
			t.teacherPortrait = o.optString("portrait", null);
			t.teacherClassName = o.optString("class_name", null);
			// optInt gives 0 for a missing or non-numeric log_day, so a teacher with no days
			// present and one without the key look the same; a numeric string such as "5" reads as
			// 5.
			t.teacherLogDay = o.optInt("log_day");
			list.add(t);
		}
		return list;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getTeacherPortrait() {
		return teacherPortrait;
	}

	public String getTeacherClassName() {
		return teacherClassName;
	}

	public int getTeacherLogDay() {
		return teacherLogDay;
	}
}
