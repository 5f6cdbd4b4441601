package com.elneto.mibaby.attendance.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A child's attendance card: its id ("card_id") and number ("card_no"). */
public class AttendanceCard {

	public String cardId;
	public String cardNo;

	/**
	 * Reads a JSON array of card objects into AttendanceCard records, in order.
	 */
	public static List<AttendanceCard> parse(JSONArray array) throws JSONException {
		List<AttendanceCard> list = new ArrayList<AttendanceCard>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			AttendanceCard card = new AttendanceCard();
			// The null fallback leaves a missing key as null rather than ""; an entry that is not
			// an object makes the whole parse throw.
			card.cardId = o.optString("card_id", null);
			card.cardNo = o.optString("card_no", null);
			list.add(card);
		}
		return list;
	}

	public String getCardId() {
		return cardId;
	}

	public String getCardNo() {
		return cardNo;
	}
}
