/*
 * Handles JPush callbacks, each driven by a JSON extras string whose "type" field picks the
 * action. Custom messages post events on EventBus or delete stored alarms. Arriving notifications
 * start AsyncTasks that fetch details and store alarms, refresh child data, or send a broadcast.
 * Opened notifications are reported back to JPush and then open the screen for their type, or go
 * through SplashActivity when the user is not logged in. The inner tasks share the
 * MibabyApplication state: its alarm DAO and alarm list, its children and its user info.
 */
package com.elneto.mibaby.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.elneto.mibaby.dao.AlarmDao;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.attendance.activity.AttendNotice;
import com.elneto.mibaby.attendance.bean.LogListBean;
import com.elneto.mibaby.childinfo.activity.MiChildPage;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.classcircle.album.activity.ClassAlbumActivity;
import com.elneto.mibaby.classcircle.notice.activity.NoticeDetail;
import com.elneto.mibaby.classcircle.notice.activity.PolicyNoticeDetail;
import com.elneto.mibaby.classcircle.notice.bean.Alarm;
import com.elneto.mibaby.classcircle.notice.bean.ClassNotice;
import com.elneto.mibaby.classcircle.notice.bean.PolicyNotice;
import com.elneto.mibaby.classcircle.payment.activity.DemandNoteActivity;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.epidemicSituation.CollectInfoActivity;
import com.elneto.mibaby.growth.activity.ViewGrow;
import com.elneto.mibaby.me.activity.MessageActivity;
import com.elneto.mibaby.me.onekeyhelp.activity.OneKyeHelpDetail;
import com.elneto.mibaby.registerlogin.activity.SplashActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends JPushMessageReceiver {
	
	/**
	 * Values of the extras "type" field, compared as strings; type "7" has no constant and is
	 * matched literally in handleCustomMessage.
	 */
	public static final String APPLY_CLASS	= "1";
	public static final String CLASS_GROW_PUBLISH			= "2";
	public static final String PARENT_GROW_PUBLISH		= "3";
	public static final String NOTICE_PUBLISH	= "4";
	public static final String ALBUM_PUBLISH	= "5";
	public static final String INVITE_FRIEND	= "6";
	public static final String POLICY_NOTICE			= "8";
	public static final String ATTEND_NOTICE 			="9";
	public static final String LOG_NOTICE				="10";
	public static final String SCHOOL_NOTICE			="11";
	public static final String ONE_KEY_HELP 	="13";
	public static final String YI_QING_FANG_KONG="18";
	

	public static final String PAYMENT_TYPE = "14";
	
	/**
	 * 接送记录
	 */
	public static final String ATTEND_TEACHER_RECEIVE = "15";

	/** 喂药*/
	public static final String MEDICINE_RECEIVE = "16";
	
	/**
	 * Handled the same way as MEDICINE_RECEIVE: either type posts the MEDICINE_RECEIVE string on
	 * EventBus.
	 */
	public static final String _RECEIVE = "17";

	@Override
	public void onMessage(Context context, CustomMessage customMessage) {
		handleCustomMessage(context, customMessage);

	}

	@Override
	public void onCommandResult(Context context, CmdMessage cmdMessage) {
		Log.d("PushMessageReceiver", "[onCommandResult] " + cmdMessage);
		
	}

	@Override
	public void onConnected(Context context, boolean connected) {
		Log.d("PushMessageReceiver", "[onConnected] " + connected);
	}

	@Override
	public void onNotifyMessageArrived(Context context, NotificationMessage message) {
		handleNotificationArrived(context, message);
	}

	@Override
	public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
		Log.d("PushMessageReceiver", "[onNotifyMessageDismiss] " + message);
	}

	@Override
	public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
		// Any Throwable from reporting or routing is printed and not passed back to the JPush
		// caller.
		try{
			handleNotificationOpened(context, notificationMessage);
		} catch(Throwable e){
			e.printStackTrace();
		}    	
	}

	@Override
	public void onRegister(Context context, String registrationId) {
		Log.d("PushMessageReceiver", "[onRegister] " + registrationId);
		
	}

	public final void handleNotificationOpened(Context context, NotificationMessage message) {
        // The open is reported to JPush by message id before any screen is started.
        JPushInterface.reportNotificationOpened(context, message.msgId);
        MibabyApplication app = MibabyApplication.getInstance();
        if(app.isLogined()){
        	startTargetActivity(context, message);
        }else{
        	// SplashActivity logs in first, then opens the screen of the extras' type.
        	Bundle b = new Bundle();
        	b.putBoolean("fromJPush", true);
        	b.putString("cn.jpush.android.EXTRA", message.notificationExtras);
        	Intent intent = new Intent(context, SplashActivity.class);
        	
        	intent.putExtras(b);
        	// NEW_TASK is required because the receiver's context is not an activity.
        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    		context.startActivity(intent);
        }
       
	}
	
	public final void handleCustomMessage(Context context, CustomMessage message) {
		String extras = message.extra;
		String customMessage = message.message;
		try{
			// Null or malformed extras, or a missing "type" key, throw here; the catch below
			// prints the error and the message is dropped.
			JSONObject json = new JSONObject(extras);
			if (json.getString("type").equals(ATTEND_TEACHER_RECEIVE)) {
				// 如果是接送记录
				LogListBean log = new LogListBean();
				if (json.has("card_no")) {
					log.setCard_no(json.getString("card_no"));
				}
				if (json.has("name")) {
					log.setChild_name(json.getString("name"));
				}
				if (json.has("class_id")) {
					log.setClass_id(json.getString("class_id"));
				}
				if (json.has("portrait_oss")) {
					log.setOss_url(json.getString("portrait_oss"));
				}
				if (json.has("date")) {
					log.setTime(json.getString("date"));
				}
				// The message body becomes the reader field, and the bean goes to EventBus
				// subscribers of LogListBean.
				log.setReader(customMessage);
				EventBus.getDefault().post(log);
			} else if (json.getString("type").equals("7")){
				/**
				 * 这里根据id删除提醒表中的数据,并且更新application中的alarms数据
				 */
				String id = json.getString("id");
				MibabyApplication application = (MibabyApplication) context.getApplicationContext();
				AlarmDao dao = application.getAlarmDao();
				List<Alarm> alarms = application.getAlarms();
				List<Alarm> neededDelete = new ArrayList<Alarm>();
				// Alarm notice ids can carry a suffix after "_" (the tasks below append "_1" or
				// "_2"), so only the part before the first underscore is compared; for example,
				// "42_1" matches id "42".
				for (Alarm alarm : alarms) {
					String target = alarm.getNoticeId();
					if (target.contains("_")) {
						target = target.split("_")[0];
					}
					if (id.equals(target)) {
						dao.delete(alarm);
						// Matches are gathered and removed after the loop, because removing inside
						// a for-each would throw ConcurrentModificationException.
						neededDelete.add(alarm);
					}
				}
				alarms.removeAll(neededDelete);
			} else if (json.getString("type").equals(MEDICINE_RECEIVE) || json.getString("type").equals(_RECEIVE)) {
				EventBus.getDefault().post(MEDICINE_RECEIVE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public final void handleNotificationArrived(Context context, NotificationMessage message) {
		Log.d("PushMessageReceiver", "[JPushReceiver] 接收到推送下来的通知的ID: " + message.notificationId);
 		String extras = message.notificationExtras;
 		// Only JSONException is caught here, so other runtime exceptions from these branches
 		// propagate.
 		try{
 			JSONObject json = new JSONObject(extras);
 			String type = json.getString("type");
 			/**
 			 * 4:班级通知
 			 *11:校园通知
 			 */
 			if(NOTICE_PUBLISH.equals(type) || SCHOOL_NOTICE.equals(type)){
 				String classNoticeId = json.getString("id");
 				new GetNoticeDetailTask(context).execute(classNoticeId);
 			}
 			
 			/**
 			 * 8:政策通知
 			 */
 			if(POLICY_NOTICE.equals(type)){
				String policyNoticeId = json.getString("id");
				MibabyApplication application = (MibabyApplication) context.getApplicationContext();
				// executeOnExecutor runs this task on the thread pool, while the plain execute()
				// calls here run on AsyncTask's serial default executor.
				new GetPolicyNoticeTask(application).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, policyNoticeId);
			}
 			if(APPLY_CLASS.equals(type)){
 				String id = json.getString("id");
 				MibabyApplication application = (MibabyApplication) context.getApplicationContext();
 				new UpdateChildInfoTask(application,id).execute();
 			}
 			//6:邀请入群
 			if(INVITE_FRIEND.equals(type)){
 				MibabyApplication application = (MibabyApplication) context.getApplicationContext();
 				new NewDataTask(application).execute();
 			}
 			// Types 3, 5 and 4 each send this action as a broadcast.
 			if(PARENT_GROW_PUBLISH.equals(type)||ALBUM_PUBLISH.equals(type)||NOTICE_PUBLISH.equals(type)){
 				Intent intent = new Intent("mibaby.getUnRead.action");
 				context.sendBroadcast(intent);
 			}
 			
 		}catch(JSONException e){
 			e.printStackTrace();
 		}
	}

    public final void startTargetActivity(Context context, NotificationMessage message) {
    	Intent shortCut = null;
    	String extras = message.notificationExtras;
    	Log.d("JPush", String.valueOf(extras));
    	// Null, blank or "{}" extras open Main without parsing.
    	if(extras == null || extras.trim().equals("") || extras.trim().equals("{}")){
    		shortCut = new Intent(context, Main.class);
    		shortCut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);  
    		context.startActivity(shortCut);
    	}else{
    		try {
				JSONObject json = new JSONObject(extras);
				String type = json.getString("type");
				// Every branch sets NEW_TASK and CLEAR_TOP. Most pass "from" as the string "push",
				// but types 9, 10 and 13 pass boolean true, and types 14 and 18 pass no "from" at
				// all.
				if(APPLY_CLASS.equals(type)){
					shortCut = new Intent(context, MessageActivity.class);
					shortCut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					shortCut.putExtra("from", "push");
					context.startActivity(shortCut);
				}else if(CLASS_GROW_PUBLISH.equals(type)){
					String id = json.getString("id");
					shortCut = new Intent(context, ViewGrow.class);
					shortCut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					shortCut.putExtra("com.elneto.mibaby.GROW_ID", id);
					shortCut.putExtra("grow", "grow");
					shortCut.putExtra("from", "push");
					context.startActivity(shortCut);
				}else if(PARENT_GROW_PUBLISH.equals(type)){
					String id = json.getString("id");
					shortCut = new Intent(context, ViewGrow.class);
					shortCut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					shortCut.putExtra("com.elneto.mibaby.GROW_ID", id);
					shortCut.putExtra("grow", "grow");
					shortCut.putExtra("from", "push");
					context.startActivity(shortCut);
				}else if(NOTICE_PUBLISH.equals(type)||SCHOOL_NOTICE.equals(type)){
					String noticeId = json.getString("id");
					shortCut = new Intent(context, NoticeDetail.class);
					shortCut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					shortCut.putExtra("from", "push");
					shortCut.putExtra("noticeId", noticeId);
					context.startActivity(shortCut);
					
				}else if(ALBUM_PUBLISH.equals(type)){
					String classId = json.getString("id");
					shortCut = new Intent(context, ClassAlbumActivity.class);
					shortCut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					shortCut.putExtra("from", "push");
					shortCut.putExtra("classId", classId);
					context.startActivity(shortCut);
				}else if(INVITE_FRIEND.equals(type)){
					String childId = json.getString("id");
					shortCut = new Intent(context, MiChildPage.class);
					shortCut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					shortCut.putExtra("from", "push");
					shortCut.putExtra("childId", childId);
					shortCut.putExtra("position", 1);
					context.startActivity(shortCut);
				}else if(POLICY_NOTICE.equals(type)){
					String noticeId = json.getString("id");
					shortCut = new Intent(context, PolicyNoticeDetail.class);
					shortCut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					shortCut.putExtra("from", "push");
					shortCut.putExtra("noticeId", noticeId);
					context.startActivity(shortCut);
					
				}else if (type.equals(ATTEND_NOTICE)) {
					String childId = json.getString("id");
					shortCut = new Intent(context, AttendNotice.class);
					shortCut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					shortCut.putExtra("from", true);
					shortCut.putExtra("childId", childId);
					context.startActivity(shortCut);
				} else if (type.equals(LOG_NOTICE)) {
					String childId = json.getString("id");
					shortCut = new Intent(context, AttendNotice.class);
					shortCut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					shortCut.putExtra("from", true);
					shortCut.putExtra("childId", childId);
					context.startActivity(shortCut);
				} else if (type.equals(ONE_KEY_HELP)) {
					String helpId = json.getString("id");
					shortCut = new Intent(context,OneKyeHelpDetail.class);
					shortCut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					shortCut.putExtra("from", true);
					shortCut.putExtra("helpId", helpId);
					context.startActivity(shortCut);
				}else if(type.equals(PAYMENT_TYPE)){
					shortCut = new Intent(context, DemandNoteActivity.class);
					shortCut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(shortCut);
				} else if (type.equals(YI_QING_FANG_KONG)) {
					shortCut = new Intent(context, CollectInfoActivity.class);
					shortCut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(shortCut);
				} else {
					shortCut = new Intent(context, Main.class);
					shortCut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					context.startActivity(shortCut);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Fetches a notice by id for the application's current class off the main thread. On the main
     * thread, if the first parsed notice has an alarm time, it stores an Alarm with id
     * "<noticeId>_1" in both the DAO and the application's list.
     */
    public class GetNoticeDetailTask extends AsyncTask<String, Object, Result>{
    	public MibabyApplication application;
    	public Context context;
    	public GetNoticeDetailTask(Context context){
    		this.application = (MibabyApplication) context.getApplicationContext();
    		this.context = context;
    	}
		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.getNotice(application, params[0], application.getClassId(), false, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A null result makes result.entity throw in onPostExecute, and the catch there
			// absorbs it.
			return null;
		}
		
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			try{
				if(result.entity instanceof JSONArray){
					JSONArray array = (JSONArray) result.entity;
					List<ClassNotice> list = new ArrayList<ClassNotice>();
					list.addAll(ClassNotice.parse(array));
					// An empty array makes get(0) throw, which the catch below absorbs, so no
					// alarm is added.
					ClassNotice target = list.get(0);
					if(target.getAlarmTime() != null){
						MibabyApplication app = (MibabyApplication) context.getApplicationContext();
						AlarmDao dao = app.getAlarmDao();
						Alarm alarm = new Alarm();
						// Alarm time is stored as minute-precision text in the yyyy-MM-dd HH:mm
						// pattern.
						alarm.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(target.getAlarmTime()));
						alarm.setNoticeId(target.getId() + "_1");
						alarm.setNoticeTitle(target.getTitle());
						alarm.setNeedAlarm(true);
						dao.insert(alarm);
						app.addAlarm(alarm);
					}
				}
			}catch(Error e){
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
    }
    
    /**
     * Policy counterpart of GetNoticeDetailTask: it fetches by school id and stores alarms
     * suffixed "_2".
     */
    public class GetPolicyNoticeTask extends AsyncTask<String, Object, Result>{
    	
    	public MibabyApplication application;
    	public GetPolicyNoticeTask(MibabyApplication application) {
			super();
			this.application = application;
		}
		@Override
		public Result doInBackground(String... params) {
			try {
				String id = params[0];
				return ApiClient.getPolicyNoticeDetail(application, id, application.getSchoolId(), false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Alarms are stored only when a non-null result has an entity and the code "14000".
			if(result != null && result.entity != null && result.getCode().equals("14000")){
				try{
					PolicyNotice policyNotice = PolicyNotice.parse((JSONObject) result.entity);
					if(policyNotice.getAlarmTime() != null){
						AlarmDao dao = application.getAlarmDao();
						Alarm alarm = new Alarm();
						alarm.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(policyNotice.getAlarmTime()));
						alarm.setNoticeId(policyNotice.getNoticeId() + "_2");
						alarm.setNoticeTitle(policyNotice.getTitle());
						alarm.setNeedAlarm(true);
						dao.insert(alarm);
						application.addAlarm(alarm);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		}
    	
    }
    /**
     * All work, including application.updateBaby, runs in doInBackground off the main thread; it
     * always returns null, and no onPostExecute is overridden.
     */
    public class UpdateChildInfoTask extends AsyncTask <String, Object, Result>{
    	public MibabyApplication application;
    	public String childId;
    	public UpdateChildInfoTask(MibabyApplication application,String childId){
    		this.application = application;
    		this.childId = childId;
    	}
    	@Override
    	public Result doInBackground(String... params) {
    		try {
				Result result = ApiClient.getChild(application, childId);
				if( result != null && result.entity != null){
					try{
						// The child is updated only for a JSONObject entity with the code "20004".
						if(result.entity instanceof JSONObject && result.getCode().equals("20004")){
							JSONObject json = (JSONObject) result.entity;
							ChildInfo childInfo= ChildInfo.parse(json);
							application.updateBaby(childInfo);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    		return null;
    	}
    }
    
    /**
     * Reloads the full child list after an invite and swaps it into the user info on the main
     * thread.
     */
    public class NewDataTask extends AsyncTask<String, Object, Result> {

		public MibabyApplication application;

		public NewDataTask(MibabyApplication application) {
			this.application = application;
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.refreshChildlist(application);
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e);
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			try {
				if (result == null || result.entity == null) {
					return;
				}
				// A non-array entity throws ClassCastException here, which the outer catch
				// absorbs.
				JSONArray jArray = (JSONArray) result.entity;
				ArrayList<ChildInfo> child;
				try {
					child = ChildInfo.parse(jArray);
					// Parsing runs before the clear, so a parse failure leaves the existing
					// children untouched.
					application.getUserInfo().getChildren().clear();
					application.getUserInfo().setChildren(child);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
