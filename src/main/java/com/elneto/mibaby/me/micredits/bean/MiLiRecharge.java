/*
 * Turns recharge-package JSON into MiLiRecharge objects, one per element of an array. Each of the
 * five fields is copied only when its key is present, with snake_case keys such as "charge_id"
 * mapped to camelCase fields.
 */
package com.elneto.mibaby.me.micredits.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类名：MiLiRecharge
 * @描述：米粒充值
 */
public class MiLiRecharge {
	public String money;		// 充值的金额
	public int micoin;			// 对应的米粒个数
	public int extra;			// 额外赠送的米粒
	public int isDefault;		// 是否为默认值
	public String chargeId;		// 充值套餐的ID
	
	public MiLiRecharge() {
		
	}
	
	/**
	 * Absent keys leave money and chargeId null and the ints 0, so a package without "is_default"
	 * reads as isDefault 0. An exception, such as a non-numeric "micoin", is printed and stops
	 * parsing there. The partly filled object is still returned.
	 */
	public static MiLiRecharge parse(JSONObject jobj) {
		MiLiRecharge microredits = new MiLiRecharge();
		try {
			if (jobj.has("money")) {
				microredits.setMoney(jobj.getString("money"));
			}
			if (jobj.has("micoin")) {
				microredits.setMicoin(jobj.getInt("micoin"));
			}
			if (jobj.has("extra")) {
				microredits.setExtra(jobj.getInt("extra"));
			}
			if (jobj.has("is_default")) {
				microredits.setIsDefault(jobj.getInt("is_default"));
			}
			if (jobj.has("charge_id")) {
				microredits.setChargeId(jobj.getString("charge_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return microredits;
	}
	
	/**
	 * Keeps array order. A null array gives an empty list, and a non-object element ends the list
	 * just before its index.
	 */
	public static List<MiLiRecharge> parse(JSONArray jarray) {
		List<MiLiRecharge> microreditses = new ArrayList<MiLiRecharge>();
		
		try {
			for (int i = 0; i < jarray.length(); i++) {
				microreditses.add(MiLiRecharge.parse(jarray.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return microreditses;
	}

	public String getChargeId() {
		return chargeId;
	}

	public int getExtra() {
		return extra;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public int getMicoin() {
		return micoin;
	}

	public String getMoney() {
		return money;
	}

	public void setChargeId(String chargeId) {
		this.chargeId = chargeId;
	}

	public void setExtra(int extra) {
		this.extra = extra;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public void setMicoin(int micoin) {
		this.micoin = micoin;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
