/*
 * Holds a lottery ticket's title and builds a list of tickets from a JSON array of objects, in
 * array order.
 */
package com.elneto.mibaby.me.micredits.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽奖券
 */
public class LotteryTicket {

	public String title;

	public static List<LotteryTicket> parse(JSONArray array) throws JSONException {
		List<LotteryTicket> tickets = new ArrayList<LotteryTicket>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			LotteryTicket ticket = new LotteryTicket();
			// optString never gives null, so a ticket's title is never null; an element that isn't
			// an object makes getJSONObject throw JSONException.
			ticket.title = json.optString("title");
			tickets.add(ticket);
		}
		return tickets;
	}
}
