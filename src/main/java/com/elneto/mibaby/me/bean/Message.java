/*
 * Models an in-app notice about class membership or relation invitations, filled field by field
 * from a server JSON object by the static parse methods. The type code in mType drives the rest:
 * the is* checks compare it with the constants, getDesc turns the matching type into a colored
 * HTML snippet, and canAudit lets only the receiver act on a join request. action and setAudit
 * record the user's response locally.
 */
package com.elneto.mibaby.me.bean;

import com.elneto.mibaby.common.bean.ImageInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Message {
	public static final String APPLY_TYPE = "10010";// 加入新班级
	public static final String APPLY_PASS = "10011";// 同意加入班级
	public static final String APPLY_FAIL = "10012";// 拒绝加入班级
	public static final String APPLY_CANCLE = "10013";// 取消加入班级
	public static final String INVITE_CANCLE = "10023";// 取消邀请
	public static final String CLASS_DISSOLVE = "10031";// 班级被解散
	/**
	 * Values that setAudit writes to mAudit; getAudit treats anything other than the pass value,
	 * including null, as not passed.
	 */
	public static final String AUDIT_PASS = "1";
	public static final String AUDIT_FAIL = "2";
	public String imageUrl;
	public String parent;
	public boolean mActionFinished;
	public Date mActionTime;
	public String mAudit;
	public String mClassName;
	public String mContent;
	public String mFriendId;
	public String mFriendName;
	public String mId;
	public String mReceiver;
	public String mReceiverName;
	public String mRelation;
	public String mRelationCode;
	public String mRelationInvateName;
	public String mRelationName;
	public String mSender;
	public String mSenderName;
	public String mSenderPhone;// 发送者电话号码
	public ImageInfo mSenderPortrait;
	public Date mTime;
	public String mTitle;
	public String mType;// 消息类型 10010 申请加入新班级 10011 同意加入班级 10012
							// 拒绝加入班级 10013 取消加入班级

	public void action() {
		// Marks the message as handled and stamps the current device time; no method shown here
		// clears these two fields again.
		mActionTime = new Date();
		mActionFinished = true;
	}

	/**
	 * True only for a join-request message whose receiver id equals the given user; a null user or
	 * any other type gives false.
	 */
	public boolean canAudit(String user) {
		if (user != null && user.equals(mReceiver) && isApplyState()) {
			return true;
		}
		return false;
	}

	public boolean getActionFinished() {
		return mActionFinished;
	}

	public Date getActionTime() {
		return mActionTime;
	}

	public boolean getAudit() {
		return AUDIT_PASS.equals(mAudit);
	}

	public String getAuditString() {
		return mAudit;
	}

	public String getContent() {
		return mContent;
	}

	/**
	 * Checks run in a fixed order and the first matching type wins; the result is HTML with inline
	 * font colors, so the colors appear only where it is rendered as HTML, and an unmatched type
	 * gives an empty string.
	 */
	public String getDesc() {
		if (isApplyState()) {
			return String.format("<font color='#333333'>申请加入%s</font>",
					mClassName);
		}

		if (isApplyPassState()) {
			return String.format("<font color='#333333'>已加入%s</font>",
					mClassName);
		}

		if (isApplyFailState()) {
			return String.format("<font color='#FE3B22'>被拒绝加入%s</font>",
					mClassName);
		}

		if (isApplyCancle()) {
			return String.format("<font color='#333333'>加入%s的请求已取消</font>", mClassName);
		}

		if (isClassDissolve()) {
			return String.format("<font color='#333333'>%s已被解散</font>",
					mClassName);
		}

		// Fills three placeholders in order: the friend name, the relation name read from
		// child_name and the invited relation name read from friend_relation_name.
		if (isInviteCancle()) {
			return String
					.format("已取消将<font color='#1479ad'>%s</font>关联为<font color='#147550'>%s</font>的<font color='#147500'>%s</font>",
							mFriendName, mRelationName, mRelationInvateName);
		}

		return "";
	}

	public String getId() {
		return mId;
	}

	public String getImageUrl() {

		return imageUrl;
	}

	public String getParent() {
		return parent;
	}

	public String getReceiver() {
		return mReceiver;
	}

	public String getRelation() {
		return mRelation;
	}

	public String getRelationName() {
		return mRelationName;
	}

	public String getSender() {
		return mSender;
	}

	public String getSenderName() {
		return mSenderName;
	}

	public ImageInfo getSenderPortrait() {
		return mSenderPortrait;
	}

	public Date getTime() {
		return mTime;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getmFriendId() {
		return mFriendId;
	}

	public String getmFriendName() {
		return mFriendName;
	}

	public String getmRelationCode() {
		return mRelationCode;
	}

	public String getmRelationInvateName() {
		return mRelationInvateName;
	}

	public String getmSenderPhone() {
		return mSenderPhone;
	}

	public String getmType() {
		return mType;
	}

	public boolean isApplyCancle() {
		return APPLY_CANCLE.equals(mType);
	}

	public boolean isApplyFailState() {
		return APPLY_FAIL.equals(mType);
	}

	public boolean isApplyPassState() {
		return APPLY_PASS.equals(mType);
	}

	public boolean isApplyState() {
		return APPLY_TYPE.equals(mType);
	}

	public boolean isClassDissolve() {
		return CLASS_DISSOLVE.equals(mType);
	}

	/**
	 * Matches the same literals as the join and dissolve constants, but calls equals on mType
	 * itself, so mType must be set first.
	 */
	public boolean isClassMsgType() {
		return mType.equals("10010") || mType.equals("10011")
				|| mType.equals("10012") || mType.equals("10013")
				|| mType.equals("10031");
	}

	public boolean isInviteCancle() {
		return INVITE_CANCLE.equals(mType);
	}

	/**
	 * Parses the elements in order; the first element that is not an object, or that fails inside
	 * parse, throws, and no list is returned.
	 */
	public static List<Message> parse(JSONArray ary) throws Exception {
		List<Message> msgs = new ArrayList<Message>();
		for (int i = 0; i < ary.length(); i++) {
			msgs.add(parse(ary.getJSONObject(i)));
		}
		return msgs;
	}

	/**
	 * Each field is copied only when its key is present, so an absent key leaves that field at its
	 * default of null.
	 */
	public static Message parse(JSONObject obj) throws Exception {
		Message msg = new Message();
		if (obj.has("msg_id")) {
			msg.mId = obj.getString("msg_id");
		}

		// When both id keys are present, msgId is read second and overrides msg_id.
		if (obj.has("msgId")) {
			msg.mId = obj.getString("msgId");
		}

		if (obj.has("msg_type")) {
			msg.mType = obj.getString("msg_type");
		}

		if (obj.has("class_name")) {
			msg.mClassName = obj.getString("class_name");
		}

		if (obj.has("send_id")) {
			msg.mSender = obj.getString("send_id");
		}

		if (obj.has("user_name")) {
			msg.mSenderName = obj.getString("user_name");
		}

		if (obj.has("receive_id")) {
			msg.mReceiver = obj.getString("receive_id");
		}
		if (obj.has("time")) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
				// The server sends seconds; appending "000" turns them into milliseconds, e.g.
				// "1700" becomes 1700000. Formatting and reparsing with one pattern gives a Date
				// at whole-second precision, and a non-numeric value is caught and leaves mTime
				// null.
				msg.mTime = sdf.parse(sdf.format(Long.parseLong(obj
						.getString("time") + "000")));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (obj.has("child_name")) {
			msg.mRelationName = obj.getString("child_name");
		}

		if (obj.has("relation_id")) {
			msg.mRelation = obj.getString("relation_id");
		}

		if (obj.has("portrait")) {
			// Only the URL is set on the new ImageInfo that holds the sender's portrait.
			ImageInfo sender = new ImageInfo();
			sender.setUrl(obj.getString("portrait"));
			msg.mSenderPortrait = sender;
		}

		if (obj.has("content")) {
			msg.mContent = obj.getString("content");
		}

		if (obj.has("friend_id")) {
			msg.mFriendId = obj.getString("friend_id");
		}
		if (obj.has("friend_name")) {
			msg.mFriendName = obj.getString("friend_name");
		}

		if (obj.has("relation_code")) {
			msg.mRelationCode = obj.getString("relation_code");
		}

		if (obj.has("friend_relation_name")) {
			msg.mRelationInvateName = obj.getString("friend_relation_name");
		}

		if (obj.has("phone")) {
			msg.mSenderPhone = obj.getString("phone");
		}
		if (obj.has("relation_name")) {
			// relation_name fills parent, while child_name above fills mRelationName.
			msg.parent = obj.getString("relation_name");
		}
		if (obj.has("imgUrl")) {
			msg.imageUrl = obj.getString("imgUrl");
		}
		if (obj.has("title")) {
			msg.mTitle = obj.getString("title");
		}

		return msg;
	}

	public void setAudit(boolean audit) {
		// Stores the outcome as one of the two audit codes, the form that getAudit and
		// getAuditString read back.
		if (audit) {
			mAudit = AUDIT_PASS;
		} else {
			mAudit = AUDIT_FAIL;
		}
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public boolean selected() {
		return false;
	}

	public void setSelected(boolean ifSelected) {
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public void setmFriendId(String mFriendId) {
		this.mFriendId = mFriendId;
	}

	public void setmFriendName(String mFriendName) {
		this.mFriendName = mFriendName;
	}

	public void setmRelationCode(String mRelationCode) {
		this.mRelationCode = mRelationCode;
	}

	public void setmRelationInvateName(String mRelationInvateName) {
		this.mRelationInvateName = mRelationInvateName;
	}

	public void setmSenderPhone(String mSenderPhone) {
		this.mSenderPhone = mSenderPhone;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}
}
