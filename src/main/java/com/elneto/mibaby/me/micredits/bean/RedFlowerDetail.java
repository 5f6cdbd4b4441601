/*
 * Parses red-flower history JSON into RedFlowerDetail entries, one per array element. "action"
 * supplies type, "update_time" supplies time and "flower" supplies the count. The other two keys
 * match their field names.
 */
package com.elneto.mibaby.me.micredits.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类名：RedFlowerDetail
 * @描述：小红花明细
 */
public class RedFlowerDetail {
	/**
	 * type holds the "action" string verbatim, so checks against these strings must match exactly.
	 */
	public final static String TYPE_GROWTH = "growth";
	public final static String TYPE_ALBUM = "album";
	public final static String TYPE_EXCHANGE_MICOIN = "exchange_micoin";
	public final static String TYPE_EXCHANGE_FLOWER = "exchange_flower";
	public String title;		// 记录的标题
	public String time;			// 记录的时间
	public String content; 		// 描述
	public int redFlowerNums;	// 小红花的数量
	public String type;			// 记录的类型
	
	public RedFlowerDetail() {
		
	}
	
	/**
	 * Missing keys leave strings null and redFlowerNums 0. The count is assigned directly instead
	 * of through setRedFlowerNums, which has the same effect. An exception is printed and the
	 * partly filled entry is returned.
	 */
	public static RedFlowerDetail parse(JSONObject jobj) {
		RedFlowerDetail redirFlowerDetail = new RedFlowerDetail();
		try {
			if (jobj.has("title")) {
				redirFlowerDetail.setTitle(jobj.getString("title"));
			}
			if (jobj.has("content")) {
				redirFlowerDetail.setContent(jobj.getString("content"));
			}
			if (jobj.has("update_time")) {
				redirFlowerDetail.setTime(jobj.getString("update_time"));
			}
			if (jobj.has("flower")) {
				redirFlowerDetail.redFlowerNums = jobj.getInt("flower");
			}
			if (jobj.has("action")) {
				redirFlowerDetail.setType(jobj.getString("action"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return redirFlowerDetail;
	}
	
	/**
	 * Keeps array order. A null array gives an empty list, and a non-object element ends the loop
	 * with the entries parsed so far.
	 */
	public static List<RedFlowerDetail> parse(JSONArray jarray) {
		List<RedFlowerDetail> flowers = new ArrayList<RedFlowerDetail>();
		try {
			
			for (int i = 0; i < jarray.length(); i++) {
				flowers.add(RedFlowerDetail.parse(jarray.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return flowers;
	}

	public String getContent() {
		return content;
	}

	public int getRedFlowerNums() {
		return redFlowerNums;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setRedFlowerNums(int redFlowerNums) {
		this.redFlowerNums = redFlowerNums;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}
}
