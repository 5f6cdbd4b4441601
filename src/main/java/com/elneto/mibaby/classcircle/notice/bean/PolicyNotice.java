/*
 * Holds one notice with its counters, image and audio attachments and replies, built from a server
 * JSON object. The static parse(JSONObject) reads the required title, notice and notice_id keys,
 * then reads optional counters, two dates, the img and audio arrays and the reply array, and links
 * each reply back to the new notice. parse(JSONArray) runs that method on each element in order.
 * The nested comment class has its own array parser for reply lists that have no owning notice. A
 * missing required key, or a malformed number in most fields, throws out of parse and no object is
 * returned.
 */
package com.elneto.mibaby.classcircle.notice.bean;

import android.annotation.SuppressLint;

import com.elneto.mibaby.common.bean.AudioInfo;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A plain bean whose fields are public, so callers may read them directly or through the getters;
 * numeric fields stay 0 and objects stay null when parse finds no key for them.
 */
public class PolicyNotice {
	public String noticeId;
	public String title;
	public String content;
	public Date time;
	/**
	 * Starts as an empty list so callers can add to it without a null check; setKeywords replaces
	 * the whole list, and parse never fills it.
	 */
	public List<String> keywords = new ArrayList<String>();

	public String sender;
	public int noticeType;
	public int replyCount;
	public int numRead;
	public int numUnread;
	public boolean isRead;


	public String mPortrait;

	public int replyStatus;
	public int replyType;

	public int getReplyType() {
		return replyType;
	}

	public void setReplyType(int replyType) {
		this.replyType = replyType;
	}

	public int getReplyStatus() {
		return replyStatus;
	}

	public void setReplyStatus(int replyStatus) {
		this.replyStatus = replyStatus;
	}

	/**
	 * The three lists start empty because parse appends to them directly; the single imageInfo and
	 * audioInfo fields below are separate from these lists and parse never sets them.
	 */
	public ArrayList<ImageInfo> mImgs = new ArrayList<ImageInfo>();
	public ArrayList<AudioInfo> mAudios = new ArrayList<AudioInfo>();
	public ArrayList<PolicyNoticeComment> comments = new ArrayList<PolicyNoticeComment>();
	public ImageInfo imageInfo;
	public AudioInfo audioInfo;

	public ImageInfo getImageInfo() {
		return imageInfo;
	}

	public void setImageInfo(ImageInfo imageInfo) {
		this.imageInfo = imageInfo;
	}

	public AudioInfo getAudioInfo() {
		return audioInfo;
	}

	public void setAudioInfo(AudioInfo audioInfo) {
		this.audioInfo = audioInfo;
	}

	public Date alarmTime;

	public Date getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(Date alarmTime) {
		this.alarmTime = alarmTime;
	}

	/**
	 * Replaces the list reference itself, so later parse-style appends would go into the caller's
	 * list.
	 */
	public void setmImgs(ArrayList<ImageInfo> mImgs) {
		this.mImgs = mImgs;
	}

	public void setmAudios(ArrayList<AudioInfo> mAudios) {
		this.mAudios = mAudios;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public int getNumRead() {
		return numRead;
	}

	public void setNumRead(int numRead) {
		this.numRead = numRead;
	}

	public int getNumUnread() {
		return numUnread;
	}

	public void setNumUnread(int numUnread) {
		this.numUnread = numUnread;
	}

	/**
	 * Returns the live list, so changes made by the caller alter this notice's replies.
	 */
	public ArrayList<PolicyNoticeComment> getComments() {
		return comments;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public List<String> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public ArrayList<ImageInfo> getmImgs() {
		return mImgs;
	}

	public ArrayList<AudioInfo> getmAudios() {
		return mAudios;
	}

	public String getmPortrait() {
		return mPortrait;
	}

	public void setmPortrait(String mPortrait) {
		this.mPortrait = mPortrait;
	}

	
	/**
	 * Builds a notice from one JSON object; the format and parse round trip on "time" gives a Date
	 * at whole-second precision in the device's default time zone, for example "1500" seconds
	 * becomes 1500000 ms.
	 */
	@SuppressLint("SimpleDateFormat")
	public static PolicyNotice parse(JSONObject jObj) throws Exception {
		PolicyNotice policyNotice = new PolicyNotice();

		// "time" is in seconds; append "000" to get milliseconds
		if (jObj.has("time")
				&& !StringUtils.isEmpty(jObj.getString("time"))) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			policyNotice
					.setTime(sdf.parse(sdf.format(Long.parseLong(jObj
							.getString("time") + "000"))));
		}

		// getString throws JSONException when a key is absent, so these three keys are required
		// and a missing one aborts the whole parse.
		policyNotice.setTitle(jObj.getString("title"));
		policyNotice.setContent(jObj.getString("notice"));
		policyNotice.setNoticeId(jObj.getString("notice_id"));

		// org.json returns the text "null" for a JSON null, so that case and a true null both give
		// type 0; any other non-numeric text makes getInt throw.
		if (jObj.has("replyType")) {
			String type=jObj.getString("replyType");
			if (type!=null && !type.equals("null")) 
				policyNotice.setReplyType(jObj.getInt("replyType"));
			else
				policyNotice.setReplyType(0);
		}

		if (jObj.has("sender")) {
			policyNotice.setSender(jObj.getString("sender"));
		}
		if (jObj.has("notice_type")) {
			policyNotice.setNoticeType(jObj.getInt("notice_type"));
		}
		if (jObj.has("reply_count")) {
			policyNotice.setReplyCount(jObj.getInt("reply_count"));
		}
		if (jObj.has("numRead")) {
			policyNotice.setNumRead(jObj.getInt("numRead"));
		}
		if (jObj.has("numUnread")) {
			policyNotice.setNumUnread(jObj.getInt("numUnread"));
		}

		// Only isRead is derived here: it is true when replyStatus is 0, and false when the value
		// is not numeric, in which case the error is logged instead of thrown.
		if (jObj.has("replyStatus")) {
			try {
				policyNotice.setRead(jObj.getInt("replyStatus") == 0);
			} catch (Exception e) {
				e.printStackTrace();
				policyNotice.setRead(false);
			}
		}
		// Empty, "null" or "0" clears the alarm; otherwise the text must match "yyyy-MM-dd HH:mm",
		// and a parse error is logged and leaves alarmTime unchanged.
		if (jObj.has("alarm_time")) {
			try {
				String da = jObj.getString("alarm_time");
				if(da != null && !StringUtils.isEmpty(da) && !da.equals("null") && !da.trim().equals("0")) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
					policyNotice.setAlarmTime(sdf.parse(da));
				} else {
					policyNotice.setAlarmTime(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Entries without img_url are skipped, so the image list can be shorter than the JSON
		// array; an element that is not an object makes getJSONObject throw.
		if (jObj.has("img")) {
			JSONArray imgsJA = jObj.getJSONArray("img");
			for (int j = 0; j < imgsJA.length(); j++) {
				JSONObject imageJO = imgsJA.getJSONObject(j);
				if ( imageJO.has("img_url")) {
					ImageInfo imageInfo = new ImageInfo();
					imageInfo.setUrl(imageJO.getString("img_url"));
					policyNotice.mImgs.add(imageInfo);
				}
			}
		}

		// Unlike images, every audio entry is added even without audio_url; missing length or size
		// leave those fields at their defaults.
		if (jObj.has("audio")) {
			JSONArray audiosArray = jObj.getJSONArray("audio");
			for (int m = 0; m < audiosArray.length(); m++) {
				AudioInfo audioInfo = new AudioInfo();
				JSONObject audiosJO = audiosArray.getJSONObject(m);
				if (audiosJO.has("audio_url"))
					audioInfo.m_file = audiosJO
							.getString("audio_url");
				if (audiosJO.has("length"))
					audioInfo.m_length = audiosJO.getInt("length");
				if (audiosJO.has("size"))
					audioInfo.m_size = audiosJO.getInt("size");
 
				policyNotice.mAudios.add(audioInfo);
			}
		}

		if (jObj.has("reply")) {
			// 回复
			JSONArray replyJA = jObj.getJSONArray("reply");
			for (int i = 0; i < replyJA.length(); i++) {
				JSONObject replyJO = replyJA.getJSONObject(i);

				PolicyNoticeComment comment = new PolicyNoticeComment();
				if (replyJO.has("reply_id"))
					comment.setReplyId(replyJO.getString("reply_id"));
				if (replyJO.has("notice"))
					comment.setReplyContent(replyJO.getString("notice"));
				if (replyJO.has("user_id_send"))
					comment.setSenderId(replyJO.getString("user_id_send"));
				if (replyJO
						.has("user_name_send"))
					comment.setSenderName(replyJO
							.getString("user_name_send"));
				if (replyJO.has("user_id_reply"))
					comment.setReplyerId(replyJO.getString("user_id_reply"));
				if (replyJO
						.has("user_name_reply"))
					comment.setReplyerName(replyJO
							.getString("user_name_reply"));
				if (replyJO
						.has("send_portrait"))
					comment.setSenderPortrait(replyJO
							.getString("send_portrait"));

				// A reply's time must be numeric seconds, or parseLong throws and the whole notice
				// fails to parse.
				if (replyJO.has("time")) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					comment.setTime(sdf.parse(sdf.format(Long
							.parseLong(replyJO.getString("time")
									+ "000"))));
				}

				// Each parsed reply keeps a back reference to the notice that owns it.
				comment.setPolicNotice(policyNotice);
				policyNotice.comments.add(comment);
			}
		}

		return policyNotice;
	}

	/**
	 * Keeps the JSON order; one bad element throws and discards the whole result list.
	 */
	public static ArrayList<PolicyNotice> parse(JSONArray jArray)
			throws Exception {
		ArrayList<PolicyNotice> policyNotices = new ArrayList<PolicyNotice>();
		for (int i = 0; i < jArray.length(); i++)
			policyNotices.add(parse(jArray.getJSONObject(i)));

		return policyNotices;
	}

	/**
	 * One reply on a notice, naming the sender and the user being replied to.
	 */
	public static class PolicyNoticeComment {
		public PolicyNotice policNotice;
		public String replyId;
		public String replyContent;
		public String senderId;
		public String senderName;
		public String replyerId;
		public String replyerName;
		public Date time;
		public String senderPortrait;
		/**
		 * gender and uType are not filled by either parser in this class; only their setters
		 * change them.
		 */
		public int gender;

		public int uType;

		public int getGender() {
			return gender;
		}

		public void setGender(int gender) {
			this.gender = gender;
		}

		public int getuType() {
			return uType;
		}

		public void setuType(int uType) {
			this.uType = uType;
		}

		public String getReplyId() {
			return replyId;
		}

		public void setReplyId(String replyId) {
			this.replyId = replyId;
		}

		public String getReplyContent() {
			return replyContent;
		}

		public void setReplyContent(String replyContent) {
			this.replyContent = replyContent;
		}

		public String getSenderId() {
			return senderId;
		}

		public void setSenderId(String senderId) {
			this.senderId = senderId;
		}

		public String getSenderName() {
			return senderName;
		}

		public void setSenderName(String senderName) {
			this.senderName = senderName;
		}

		public String getReplyerId() {
			return replyerId;
		}

		public void setReplyerId(String replyerId) {
			this.replyerId = replyerId;
		}

		public String getReplyerName() {
			return replyerName;
		}

		public void setReplyerName(String replyerName) {
			this.replyerName = replyerName;
		}

		public Date getTime() {
			return time;
		}

		public void setTime(Date time) {
			this.time = time;
		}

		public PolicyNotice getPolicNotice() {
			return policNotice;
		}

		public void setPolicNotice(PolicyNotice policNotice) {
			this.policNotice = policNotice;
		}

		public String getSenderPortrait() {
			return senderPortrait;
		}

		public void setSenderPortrait(String senderPortrait) {
			this.senderPortrait = senderPortrait;
		}

		/**
		 * True when the replyer name is null, blank, "0" after trimming, "null" in any case
		 * without trimming, or equal to the sender name. For example " 0 " gives true, while "
		 * null" gives false unless the sender name is also " null".
		 */
		public boolean ignoreTarget() {
			return (replyerName == null || 
					replyerName.trim().equals("") ||
					replyerName.trim().equalsIgnoreCase("0") ||
					replyerName.equalsIgnoreCase("null") || 
					replyerName.equals(senderName));
		}

		/**
		 * Same field mapping as the reply loop in PolicyNotice.parse, but policNotice is left null
		 * because no owning notice is known here.
		 */
		public static ArrayList<PolicyNoticeComment> parse(JSONArray replyJA)
				throws Exception {
			ArrayList<PolicyNoticeComment> comments = new ArrayList<PolicyNoticeComment>();
			for (int i = 0; i < replyJA.length(); i++) {
				JSONObject replyJO = replyJA.getJSONObject(i);

				PolicyNoticeComment comment = new PolicyNoticeComment();
				if (replyJO.has("reply_id"))
					comment.setReplyId(replyJO.getString("reply_id"));
				if (replyJO.has("notice"))
					comment.setReplyContent(replyJO.getString("notice"));
				if (replyJO.has("user_id_send"))
					comment.setSenderId(replyJO.getString("user_id_send"));
				if (replyJO
						.has("user_name_send"))
					comment.setSenderName(replyJO.getString("user_name_send"));
				if (replyJO.has("user_id_reply"))
					comment.setReplyerId(replyJO.getString("user_id_reply"));
				if (replyJO
						.has("user_name_reply"))
					comment.setReplyerName(replyJO
							.getString("user_name_reply"));
				if (replyJO
						.has("send_portrait"))
					comment.setSenderPortrait(replyJO
							.getString("send_portrait"));

				// As in the notice parser, "time" is read as seconds, so a non-numeric value
				// throws out of this method and no list is returned.
				if (replyJO.has("time")) {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					comment.setTime(sdf.parse(sdf.format(Long
							.parseLong(replyJO.getString("time")
									+ "000"))));
				}

				comments.add(comment);
			}

			return comments;
		}
	}
}
