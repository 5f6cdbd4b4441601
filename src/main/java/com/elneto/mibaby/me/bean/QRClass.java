/*
 * Pairs a class name with its QR code URL and builds these pairs from server JSON, one per array
 * element.
 */
package com.elneto.mibaby.me.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QRClass {
	public String className;
	public String qrCode;

	public String getClassName() {
		return className;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	/**
	 * Errors are logged and swallowed: parsing stops at the first element that fails and the items
	 * built so far are returned, so the list can be shorter than the array.
	 */
	public static List<QRClass> parse(JSONArray ary) {
		List<QRClass> msgs = new ArrayList<QRClass>();
		try {
			for (int i = 0; i < ary.length(); i++) {
				msgs.add(parse(ary.getJSONObject(i)));
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	
		return msgs;
	}

	/**
	 * An absent key leaves its field null; on a read error the partly filled object is still
	 * returned, so the result is never null.
	 */
	public static QRClass parse(JSONObject obj) {
		QRClass qrc = new QRClass();
		try {
			if (obj.has("name")) {
				qrc.className = obj.getString("name");
			}

			if (obj.has("qr_code_url")) {
				qrc.qrCode = obj.getString("qr_code_url");
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}

		return qrc;
	}
}
