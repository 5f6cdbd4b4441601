/*
 * Builds class notices, with their images, audio clips and reply comments, from server JSON, and
 * carries them between Android components as a Parcelable. The static parse methods read most keys
 * only when present, turning second-based timestamps into Dates and filling the nested lists. The
 * keys title, notice and notice_id are required and throw if absent. writeToParcel and the Parcel
 * constructor must keep exactly the same field order, because the parcel stores no field names.
 * Nested NoticeComment objects travel as Serializable inside that parcel, and their back-reference
 * to the owning notice is transient, so it is restored after reading.
 */
package com.elneto.mibaby.classcircle.notice.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.elneto.mibaby.common.bean.AudioInfo;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.utils.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassNotice implements Parcelable {

	public String mId;
	public String mSender;
	public String mSenderName;
	/**
	 * Carried through the parcel but never filled by parse.
	 */
	public String mUserid;
	public String mTitle;
	public String mContent;
	public int replyType;
	public Date alarmTime;
	public int numRead;
	public int numUnread;
	public boolean isRead;
	public int noticeType;
	public int needApply;
	public int replyCount;
	public String target;
	public String location;
	public String circleNoticeType;

	public Date mTime;
	/**
	 * Set only by the three-argument constructor or from a parcel; parse leaves it null.
	 */
	public String mNote;
	/**
	 * Created empty so parse can add to it through getImgs without a null check; the Parcel
	 * constructor replaces it with the list read from the parcel.
	 */
	public ArrayList<ImageInfo> mImgs = new ArrayList<ImageInfo>();
	public ArrayList<AudioInfo> mAudios = new ArrayList<AudioInfo>();
	/**
	 * Unlike the image and audio lists this starts null; parse never fills it, so it stays null
	 * unless setVideos or the Parcel constructor assigns it.
	 */
	public List<String> mVideos;
	/**
	 * Each comment added by parse points back to this notice through its mNotice field.
	 */
	public ArrayList<NoticeComment> comments = new ArrayList<ClassNotice.NoticeComment>();
	public ImageInfo mPortrait;

	/**
	 * 设置需要确认
	 */
	public static final int REPLY_TYPE_NEED_CONF = 2;

	/**
	 * 设置自动确认
	 */
	public static final int REPLY_TYPE_AUTO_CONF = 1;

	/**
	 * 设置不需要确认
	 */
	public static final int REPLY_TYPE_UN_NEED_CONF = 0;

	public ClassNotice() {
	}

	public ClassNotice(String id, Date time, String note) {
		mId = id;
		mTime = time;
		mNote = note;
	}

	/**
	 * Parses the elements in order with the single-object parse; any element that throws aborts
	 * the whole call, so no partial list is returned.
	 */
	public static ArrayList<ClassNotice> parse(JSONArray notices) throws Exception {
		ArrayList<ClassNotice> noticeList = new ArrayList<ClassNotice>();
		for (int i = 0; i < notices.length(); i++) {
			ClassNotice notice = parse(notices.getJSONObject(i));
			noticeList.add(notice);
		}
		return noticeList;
	}

	@SuppressLint("SimpleDateFormat")
	public static ClassNotice parse(JSONObject object) throws Exception {

		ClassNotice notice = new ClassNotice();

		// An absent time key, or one StringUtils.isEmpty reports as empty, leaves mTime null.
		if (object.has("time")) {
			if (!StringUtils.isEmpty(object.getString("time"))) {
				SimpleDateFormat sdf;
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String time = object.getString("time");
				// The value is read as seconds, and appending "000" multiplies it by 1000 as text,
				// so "1500000000" becomes 1500000000000 ms. It is then formatted and parsed back
				// with the same second-precision pattern. A non-numeric value makes Long.parseLong
				// throw, which fails the whole parse.
				long time1 = Long.parseLong(time + "000");
				String dateString = sdf.format(time1);
				Date date = sdf.parse(dateString);
				notice.setTime(date);
			}
		}
		// These three keys are read unconditionally, so getString throws when any is missing; the
		// body text comes from the key notice.
		notice.setTitle(object.getString("title"));
		notice.setContent(object.getString("notice"));
		notice.setId(object.getString("notice_id"));

		if (object.has("replyType")) {
			// A JSON null comes back from getString as the text "null", which falls back to
			// REPLY_TYPE_UN_NEED_CONF. When the key is absent, replyType keeps its default 0, the
			// same value.
			if (object.getString("replyType") != null && !object.getString("replyType").equals("null")) {
				notice.setReplyType(object.getInt("replyType"));
			} else {
				notice.setReplyType(ClassNotice.REPLY_TYPE_UN_NEED_CONF);
			}
		}

		if (object.has("notice_type")) {
			notice.setNoticeType(object.getInt("notice_type"));
		}

		if (object.has("reply_count")) {
			notice.setReplyCount(object.getInt("reply_count"));
		}

		if (object.has("ntype")) {
			notice.setCircleNoticeType(object.getString("ntype"));
		}

		if (object.has("alarmTime")) {
			try {
				String alarmTimeFromNet = object.getString("alarmTime");
				// An empty value, the text "null" or "0" clears the alarm. Otherwise the text must
				// match yyyy-MM-dd HH:mm. A mismatch is caught and printed, so the notice still
				// parses with alarmTime left null.
				if ((alarmTimeFromNet != null) && (!StringUtils.isEmpty(alarmTimeFromNet)) && !alarmTimeFromNet.equals("null") && !alarmTimeFromNet.trim().equals("0")) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
					Date date = sdf.parse(alarmTimeFromNet);
					notice.setAlarmTime(date);
				} else {
					notice.setAlarmTime(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (object.has("numRead")) {
			notice.setNumRead(object.getInt("numRead"));
		}

		if (object.has("numUnread")) {
			notice.setNumUnread(object.getInt("numUnread"));
		}

		if (object.has("replyStatus")) {
			try {
				// Any nonzero status counts as read; a value getInt cannot read as a number is
				// caught and treated as unread.
				int isRead = object.getInt("replyStatus");
				notice.setRead(isRead == 0 ? false : true);
			} catch (Exception e) {
				e.printStackTrace();
				notice.setRead(false);
			}

		}

		if (object.has("need_apply")) {
			notice.setNeedApply(object.getInt("need_apply"));
		}

		if (object.has("teacher_id")) {
			notice.setSender(object.getString("teacher_id"));
		}

		if (object.has("teacher_name")) {
			notice.mSenderName = object.getString("teacher_name");
		}

		// Only the URL is kept; the portrait becomes an ImageInfo with no other field set here.
		if (object.has("portrait")) {
			ImageInfo pentrait = new ImageInfo();
			pentrait.setUrl(object.getString("portrait"));

			notice.mPortrait = pentrait;
		}

		if (object.has("img")) {
			JSONArray imgs = object.getJSONArray("img");
			for (int j = 0; j < imgs.length(); j++) {
				JSONObject jsonObject3 = imgs.getJSONObject(j);
				// Entries without img_url are skipped, so the image list can be shorter than the
				// JSON array.
				if (jsonObject3.has("img_url")) {
					ImageInfo imgInfo = new ImageInfo();
					imgInfo.setUrl(jsonObject3.getString("img_url"));
					notice.getImgs().add(imgInfo);
				}
			}
		}

		if (object.has("audio")) {
			JSONArray audios = object.getJSONArray("audio");

			// Unlike images, every audio entry is added even when it has no audio_url; a missing
			// url, length or size keeps AudioInfo's own default.
			for (int j = 0; j < audios.length(); j++) {
				AudioInfo audioInfo = new AudioInfo();
				JSONObject jsonObject4 = audios.getJSONObject(j);
				if (jsonObject4.has("audio_url")) {
					audioInfo.m_file = jsonObject4.getString("audio_url");
				}
				if (jsonObject4.has("length")) {
					audioInfo.m_length = jsonObject4.getInt("length");
				}
				if (jsonObject4.has("size")) {
					audioInfo.m_size = jsonObject4.getInt("size");
				}
				notice.getAudios().add(audioInfo);
			}
		}

		// Replies use the same keys as NoticeComment.parse, but here each comment also gets its
		// back-reference to this notice; neither path sets mNoticeId.
		if (object.has("reply")) {
			JSONArray replies = object.getJSONArray("reply");
			for (int i = 0; i < replies.length(); i++) {
				JSONObject jsonObject3 = replies.getJSONObject(i);
				NoticeComment comment = new NoticeComment();
				if (jsonObject3.has("reply_id")) {
					comment.setId(jsonObject3.getString("reply_id"));
				}
				if (jsonObject3.has("notice")) {
					comment.setContent(jsonObject3.getString("notice"));
				}

				if (jsonObject3.has("user_id_send")) {
					comment.setSender(jsonObject3.getString("user_id_send"));
				}

				if (jsonObject3.has("user_name_send")) {
					comment.setSenderName(jsonObject3.getString("user_name_send"));
				}

				if (jsonObject3.has("user_id_reply")) {
					comment.setTarget(jsonObject3.getString("user_id_reply"));
				}

				if (jsonObject3.has("user_name_reply")) {
					comment.setTargetName(jsonObject3.getString("user_name_reply"));
				}

				if (jsonObject3.has("send_portrait")) {
					comment.setSenderPortrait(jsonObject3.getString("send_portrait"));
				}

				if (jsonObject3.has("time")) {
					SimpleDateFormat sdf;
					sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String time = jsonObject3.getString("time");
					// Same seconds-to-milliseconds conversion as the notice time; a reply without
					// a time key keeps the Date made when the comment was constructed.
					long time1 = Long.parseLong(time + "000");
					String dateString = sdf.format(time1);
					Date date = sdf.parse(dateString);
					comment.setTime(date);
				}
				comment.setNotice(notice);
				notice.comments.add(comment);
			}

		}

		return notice;
	}

	/**
	 * A reply to a notice. It is Serializable rather than Parcelable, so the enclosing notice's
	 * writeList stores it by Java serialization. mNotice is transient and comes back null unless
	 * the reader sets it again.
	 */
	public static class NoticeComment implements Serializable {
		public String mId;
		public String mNoticeId;
		public String senderName;
		public String content;
		public String target;
		public String targetName;
		public String sender;
		public String mSenderPortrait;
		/**
		 * Defaults to the moment of construction, so a comment parsed without a time key shows
		 * when it was built.
		 */
		public Date time = new Date();
		public transient ClassNotice mNotice;

		public NoticeComment() {

		}

		public String getContent() {
			return content;
		}

		public String getId() {
			return mId;
		}

		public ClassNotice getNotice() {
			return mNotice;
		}

		public String getNoticeId() {
			return mNoticeId;
		}

		public String getSender() {
			return sender;
		}

		public String getSenderName() {
			return senderName;
		}

		public String getSenderPortrait() {
			return mSenderPortrait;
		}

		public String getTarget() {
			return target;
		}

		public String getTargetName() {
			return targetName;
		}

		public Date getTime() {
			return time;
		}

		/**
		 * 回复对象为空、为0、为"null"或是发送者本人时忽略回复对象
		 */
		public boolean ignoreTarget() {
			// The blank and "0" checks trim the target first. The "null" check ignores case but
			// not surrounding spaces, and the sender match is exact and case-sensitive.
			return target == null || target.trim().equals("") || target.trim().equalsIgnoreCase("0") || target.equalsIgnoreCase("null") || target.equals(sender);
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setId(String id) {
			this.mId = id;
		}

		public void setNotice(ClassNotice notice) {
			this.mNotice = notice;
		}

		public void setSender(String sender) {
			this.sender = sender;
		}

		public void setSenderName(String senderName) {
			this.senderName = senderName;
		}

		public void setSenderPortrait(String SenderPortrait) {
			this.mSenderPortrait = SenderPortrait;
		}

		public void setTarget(String target) {
			this.target = target;
		}

		public void setTargetName(String targetName) {
			this.targetName = targetName;
		}

		public void setTime(Date time) {
			this.time = time;
		}

		/**
		 * Builds standalone comments with the same key handling as the notice parser, except that
		 * mNotice stays null. A non-numeric time throws and discards the whole list.
		 */
		public static ArrayList<NoticeComment> parse(JSONArray notices) throws Exception {
			ArrayList<NoticeComment> comments = new ArrayList<NoticeComment>();
			for (int i = 0; i < notices.length(); i++) {
				JSONObject object = notices.getJSONObject(i);
				NoticeComment noticeComment = new NoticeComment();
				if (object.has("reply_id")) {
					noticeComment.setId(object.getString("reply_id"));
				}
				if (object.has("notice")) {
					noticeComment.setContent(object.getString("notice"));
				}

				if (object.has("user_id_send")) {
					noticeComment.setSender(object.getString("user_id_send"));
				}

				if (object.has("user_name_send")) {
					noticeComment.setSenderName(object.getString("user_name_send"));
				}

				if (object.has("user_id_reply")) {
					noticeComment.setTarget(object.getString("user_id_reply"));
				}

				if (object.has("user_name_reply")) {
					noticeComment.setTargetName(object.getString("user_name_reply"));
				}

				if (object.has("send_portrait")) {
					noticeComment.setSenderPortrait(object.getString("send_portrait"));
				}

				if (object.has("time")) {
					SimpleDateFormat sdf;
					sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String time = object.getString("time");
					long time1 = Long.parseLong(time + "000");
					String dateString = sdf.format(time1);
					Date date = sdf.parse(dateString);
					noticeComment.setTime(date);
				}
				comments.add(noticeComment);
			}
			return comments;
		}

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
	 * a field on only one side shifts every later read.
	 */
	public ClassNotice(Parcel in) {
		mId = in.readString();
		mUserid = in.readString();
		mTitle = in.readString();
		mContent = in.readString();
		replyType = in.readInt();
		long tmpAlarmTime = in.readLong();
		// -1 is the marker writeToParcel uses for a null Date.
		alarmTime = tmpAlarmTime == -1 ? null : new Date(tmpAlarmTime);
		numRead = in.readInt();
		numUnread = in.readInt();
		isRead = in.readByte() != 0;
		noticeType = in.readInt();
		needApply = in.readInt();
		replyCount = in.readInt();
		long tmpMTime = in.readLong();
		mTime = tmpMTime == -1 ? null : new Date(tmpMTime);
		mNote = in.readString();
		mImgs = in.createTypedArrayList(ImageInfo.CREATOR);
		mAudios = in.createTypedArrayList(AudioInfo.CREATOR);
		mVideos = in.createStringArrayList();
		circleNoticeType = in.readString();
		mSender = in.readString();
		target = in.readString();
		location = in.readString();
		comments = new ArrayList<ClassNotice.NoticeComment>();
		// Comments come back from Java deserialization with the transient mNotice empty, so the
		// loop below points each one at this new notice.
		in.readList(comments, NoticeComment.class.getClassLoader());
		for (NoticeComment comment : comments) {
			comment.setNotice(this);
		}
		mSenderName = in.readString();
		// The ImageInfo class loader lets the parcel rebuild the portrait; a null written by
		// writeParcelable reads back as null.
		mPortrait = in.readParcelable(ImageInfo.class.getClassLoader());
	}

	/**
	 * Required by Parcelable; createFromParcel delegates to the Parcel constructor, and newArray
	 * only allocates an empty array of the given size.
	 */
	public static final Creator<ClassNotice> CREATOR = new Creator<ClassNotice>() {
		@Override
		public ClassNotice createFromParcel(Parcel in) {
			return new ClassNotice(in);
		}

		@Override
		public ClassNotice[] newArray(int size) {
			return new ClassNotice[size];
		}
	};

	/**
	 * Compares each image's mLocalPath with path, ignoring case, and returns at the first match;
	 * an empty image list gives false.
	 */
	public boolean existImage(String path) {
		for (int i = 0; i < mImgs.size(); i++) {
			if (mImgs.get(i).mLocalPath.equalsIgnoreCase(path)) {
				return true;
			}
		}
		return false;
	}

	public Date getAlarmTime() {
		return alarmTime;
	}

	public ArrayList<AudioInfo> getAudios() {
		return mAudios;
	}

	public String getCircleNoticeType() {
		return circleNoticeType;
	}

	public ArrayList<NoticeComment> getComments() {
		return comments;
	}

	public String getContent() {
		return mContent;
	}

	public String getId() {
		return mId;
	}

	public ArrayList<ImageInfo> getImgs() {
		return mImgs;
	}

	public String getLocation() {
		return location;
	}

	public int getNeedApply() {
		return needApply;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public int getNumRead() {
		return numRead;
	}

	public int getNumUnread() {
		return numUnread;
	}

	public ImageInfo getPortrait() {
		return mPortrait;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public int getReplyType() {
		return replyType;
	}

	public String getSender() {
		return mSender;
	}

	public String getSenderName() {
		return mSenderName;
	}

	public String getTarget() {
		return target;
	}

	public Date getTime() {
		return mTime;
	}

	public String getTitle() {
		return mTitle;
	}

	public List<String> getVideos() {
		return mVideos;
	}

	public boolean isRead() {
		return isRead;
	}

	public boolean needApply() {
		// Only the value 1 means an apply is needed; 0 or any other number gives false.
		return needApply == 1 ? true : false;
	}

	public void setAlarmTime(Date alarmTime) {
		this.alarmTime = alarmTime;
	}

	public void setCircleNoticeType(String circleNoticeType) {
		this.circleNoticeType = circleNoticeType;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public void setImgs(ArrayList<ImageInfo> imgs) {
		this.mImgs = imgs;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setNeedApply(int needApply) {
		this.needApply = needApply;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public void setNumRead(int numRead) {
		this.numRead = numRead;
	}

	public void setNumUnread(int numUnread) {
		this.numUnread = numUnread;
	}

	/**
	 * Replaces the audio list, the same one getAudios returns.
	 */
	public void setRadios(ArrayList<AudioInfo> radios) {
		this.mAudios = radios;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public void setReplyType(int replyType) {
		this.replyType = replyType;
	}

	public void setSender(String sender) {
		this.mSender = sender;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setTime(Date time) {
		this.mTime = time;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void setVideos(List<String> videos) {
		this.mVideos = videos;
	}

	/**
	 * No file descriptors are written into the parcel, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Dates are written as epoch milliseconds, with -1 standing for null. This order is the format
	 * the Parcel constructor reads, so both must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mUserid);
		dest.writeString(mTitle);
		dest.writeString(mContent);
		dest.writeInt(replyType);
		dest.writeLong(alarmTime != null ? alarmTime.getTime() : -1);
		dest.writeInt(numRead);
		dest.writeInt(numUnread);
		dest.writeByte((byte) (isRead ? 1 : 0));
		dest.writeInt(noticeType);
		dest.writeInt(needApply);
		dest.writeInt(replyCount);
		dest.writeLong(mTime != null ? mTime.getTime() : -1);
		dest.writeString(mNote);
		dest.writeTypedList(mImgs);
		dest.writeTypedList(mAudios);
		dest.writeStringList(mVideos);
		dest.writeString(circleNoticeType);
		dest.writeString(mSender);
		dest.writeString(target);
		dest.writeString(location);
		// writeList stores each NoticeComment by Java serialization, which drops the transient
		// back-reference to this notice.
		dest.writeList(comments);
		dest.writeString(mSenderName);
		dest.writeParcelable(mPortrait, flags);
	}
}
