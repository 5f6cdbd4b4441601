/*
 * Parses recharge history JSON into RechargeRecord objects, one per array element, copying the
 * seven fields whose keys are present. Several keys are renamed: "money" goes to prize,
 * "description" to content and "complete_time" to time. title has no key in parse and stays null
 * unless it is set afterwards.
 */
package com.elneto.mibaby.me.micredits.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类名：RechargeRecord
 * @描述：充值记录
 */
public class RechargeRecord {
	/**
	 * parse stores "payment_way" verbatim in paymentWay, so matching it against these strings must
	 * be exact and case-sensitive.
	 */
	public static final String ALIPAY = "aliPay";
	public static final String WXPAY = "weixinPay";
	public String title;		// 记录的标题
	public String createTime;	// 充值时间
	public String time;			// 完成时间
	public int status;			// 充值的状态
	public String prize;		// 充值的金额
	public String content;		// 充值的描述
	public String paymentWay;	// 充值的方式
	public String tradeNo;		// 支付宝或者微信的流水单号
	
	
	public RechargeRecord() {
		
	}
	
	/**
	 * Keys are checked in a fixed order. An exception, such as a null jobj or a "status" that
	 * getInt cannot read, is printed and ends parsing. Fields after that key stay null or 0, and
	 * the object is still returned.
	 */
	public static RechargeRecord parse(JSONObject jobj) {
		RechargeRecord microredits = new RechargeRecord();
		try {
			if (jobj.has("money")) {
				microredits.setPrize(jobj.getString("money"));
			}
			if (jobj.has("complete_time")) {
				microredits.setTime(jobj.getString("complete_time"));
			}
			if (jobj.has("description")) {
				microredits.setContent(jobj.getString("description"));
			}
			if (jobj.has("payment_way")) {
				microredits.setPaymentWay(jobj.getString("payment_way"));
			}
			if (jobj.has("create_time")) {
				microredits.setCreateTime(jobj.getString("create_time"));
			}
			if (jobj.has("status")) {
				microredits.setStatus(jobj.getInt("status"));
			}
			if (jobj.has("trade_no")) {
				microredits.setTradeNo(jobj.getString("trade_no"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return microredits;
	}
	
	/**
	 * A null array yields an empty list, and an element that is not an object truncates the list
	 * before its index.
	 */
	public static List<RechargeRecord> parse(JSONArray jarray) {
		List<RechargeRecord> microreditses = new ArrayList<RechargeRecord>();
		
		
		try {
			for (int i = 0; i < jarray.length(); i++) {
				microreditses.add(RechargeRecord.parse(jarray.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return microreditses;
	}
	
	public String getCreateTime() {
		return createTime;
	}

	public String getPaymentWay() {
		return paymentWay;
	}

	public void setPaymentWay(String paymentWay) {
		this.paymentWay = paymentWay;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getTitle() {
		return title;
	}
	
	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public int getStatus() {
		return status;
	}

	public String getPrize() {
		return prize;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setContent(String content) {
		this.content = content;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setPrize(String prize) {
		this.prize = prize;
	}
}
