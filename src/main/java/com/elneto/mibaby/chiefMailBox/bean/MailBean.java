/*
 * Turns mail JSON from the server into MailBean objects, one per object, including their reply
 * lists and image URLs. The array form of parse calls the object form for each element, and that
 * calls ReplyBean.parse for the "reply" array. Each key is copied only when it is present, so a
 * missing key leaves the Java default (null or 0) or the empty list set up at declaration.
 */
package com.elneto.mibaby.chiefMailBox.bean;

import com.elneto.mibaby.common.bean.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailBean {
	/**
	 * mail_id : 信件ID state : 信件状态
	 *
	 * address : 地址
	 *
	 * school : 学校名称
	 *
	 * sender : 发件人姓名
	 *
	 * phone : 发件人电话
	 *
	 * date : 发送日期
	 *
	 * head_img : 头像
	 *
	 * content : 信件内容
	 *
	 * reply : [{ reply_date : 回复日期 reply_name : 回复人姓名 head_img : 回复人头像
	 * content : 回复内容 }]
	 */
	public String mail_id;
	/**
	 * Filled from either "state" or "is_reply"; because "is_reply" is read second, it wins when
	 * both keys are present.
	 */
	public int is_reply;

	public String address;
	public String school;
	public String sender;
	public String phone;
	public String date;
	public String head_img;
	public String content;

	/**
	 * Read from "reply_num" and kept apart from the reply list, so it need not match reply.size().
	 */
	public int replyNum;

	/**
	 * Starts empty so callers can iterate it when the JSON has no "reply" key; parse swaps in a
	 * new list when the key is present.
	 */
	public List<ReplyBean> reply = new ArrayList<ReplyBean>();
	/**
	 * Keeps the order of the array; getJSONObject throws JSONException if an element is not an
	 * object, and the whole call then fails with no partial list returned.
	 */
	public static List<MailBean> parse(JSONArray array) throws Exception{
		List<MailBean> beans = new ArrayList<MailBean>();
		for(int i = 0; i < array.length();i++){
			JSONObject jsonObject = array.getJSONObject(i);
			MailBean bean = MailBean.parse(jsonObject);
			beans.add(bean);
		}
		return beans;
	}
	public String getAddress() {
		return address;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getHead_img() {
		return head_img;
	}

	public List<ImageInfo> getImgage() {
		return imgage;
	}

	public int getIs_reply() {
		return is_reply;
	}

	public String getMail_id() {
		return mail_id;
	}

	public String getPhone() {
		return phone;
	}

	public List<ReplyBean> getReply() {
		return reply;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public String getSchool() {
		return school;
	}

	public String getSender() {
		return sender;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public void setImgage(List<ImageInfo> imgage) {
		this.imgage = imgage;
	}

	public void setIs_reply(int is_reply) {
		this.is_reply = is_reply;
	}

	public void setMail_id(String mail_id) {
		this.mail_id = mail_id;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setReply(List<ReplyBean> reply) {
		this.reply = reply;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	/**
	 * Filled by parse, which adds one ImageInfo for each "image" entry that has an "oss_url" key;
	 * entries without that key are skipped, so the list can be shorter than the JSON array.
	 */
	public List<ImageInfo> imgage = new ArrayList<ImageInfo>();
	public static MailBean parse(JSONObject object) throws Exception{
		MailBean bean = new MailBean();
		if(object.has("mail_id"))
			bean.mail_id = object.getString("mail_id");
		// Example: {"state":1,"is_reply":0} gives is_reply 0, because the second check overwrites
		// the first.
		if(object.has("state"))
			bean.is_reply = object.getInt("state");
		if(object.has("is_reply"))
			bean.is_reply = object.getInt("is_reply");
		if(object.has("content"))
			bean.content = object.getString("content");
		if(object.has("address"))
			bean.address =object.getString("address");
		if(object.has("school"))
			bean.school = object.getString("school");
		if(object.has("sender"))
			bean.sender = object.getString("sender");
		if(object.has("phone"))
			bean.phone = object.getString("phone");
		if(object.has("date"))
			bean.date = object.getString("date");
		if(object.has("head_img"))
			bean.head_img = object.getString("head_img");
		if(object.has("reply_num"))
			bean.replyNum = object.getInt("reply_num");
		// Only the "oss_url" value becomes the ImageInfo URL; any other keys in the entry are
		// ignored.
		if(object.has("image")){
			JSONArray jsonArray = object.getJSONArray("image");
			for(int i = 0 ; i < jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if(jsonObject.has("oss_url")){
					ImageInfo info = new ImageInfo();
					info.setUrl(jsonObject.getString("oss_url"));
					bean.imgage.add(info);
				}

			}
		}
		// Replaces the default empty list outright instead of appending to it.
		if(object.has("reply")){
			bean.reply = ReplyBean.parse(object.getJSONArray("reply"));
		}
		return bean;
	}

	/**
	 * One reply to a mail; the fields are filled by parse only when their keys are present.
	 */
	public static class ReplyBean {
		public String reply_date;
		public String reply_name;
		public String head_img;
		public String content;
		/**
		 * Builds one ReplyBean per array element in array order, so a reply with none of the four
		 * keys still appears, with all fields null.
		 */
		public static List<ReplyBean> parse(JSONArray array) throws JSONException {
			List<ReplyBean> beans = new ArrayList<ReplyBean>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				ReplyBean bean = new ReplyBean();
				if(object.has("reply_name"))
					bean.reply_name = object.getString("reply_name");
				if(object.has("reply_date"))
					bean.reply_date = object.getString("reply_date");
				if(object.has("head_img"))
					bean.head_img = object.getString("head_img");
				if(object.has("content"))
					bean.content = object.getString("content");
				beans.add(bean);
			}
			return beans;
		}
		public String getContent() {
			return content;
		}

		public String getHead_img() {
			return head_img;
		}

		public String getReply_date() {
			return reply_date;
		}

		public String getReply_name() {
			return reply_name;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setHead_img(String head_img) {
			this.head_img = head_img;
		}

		public void setReply_date(String reply_date) {
			this.reply_date = reply_date;
		}

		public void setReply_name(String reply_name) {
			this.reply_name = reply_name;
		}
	}
}
