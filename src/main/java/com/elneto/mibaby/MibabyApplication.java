/*
 * Holds the app-wide state behind one shared instance, set up in onCreate. onCreate prepares the
 * folders, the image loader, the upload sync, the network receiver and the reminder database, then
 * restores the stored active user. login and logout run their server calls on background threads.
 * On the main thread they fill or wipe mUser, the session id, the current child and the saved
 * preferences. The children, classes and school mostly pass through to mUser, and the private
 * preferences keep the default child, the default class and the account between runs.
 */
package com.elneto.mibaby;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import cn.jpush.android.api.JPushInterface;
import com.hyphenate.chat.EMClient;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.classcircle.album.bean.ClassAlbum;
import com.elneto.mibaby.classcircle.notice.bean.Alarm;
import com.elneto.mibaby.common.bean.School;
import com.elneto.mibaby.common.bean.SchoolClass;
import com.elneto.mibaby.common.bean.Session;
import com.elneto.mibaby.common.bean.UserInfo;
import com.elneto.mibaby.dao.AlarmDao;
import com.elneto.mibaby.dao.DaoMaster;
import com.elneto.mibaby.dao.DaoSession;
import com.elneto.mibaby.db.MibabyDbOpenHelper;
import com.elneto.mibaby.db.SystemUserDao;
import com.elneto.mibaby.growth.bean.GrowDetail;
import com.elneto.mibaby.me.bean.Message;
import com.elneto.mibaby.receiver.ConnectionChangeReceiver;
import com.elneto.mibaby.temperature.SendInterface;
import com.elneto.mibaby.utils.CryptoUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The application: the logged-in user and session, the current child and class, the saved
 * account and settings, the image loader's options, the app's folders, the network state and
 * the notice reminders.
 */
public class MibabyApplication extends Application {

	/** Preferences of the login: "uid" (the account), "pwd" (encoded), "realname", "idcardnum", ... */
	public static final String PREFS_PRIVATE = "mibaby_private";
	/** Preferences of the user's school set-up, as the screens read them. */
	public static final String PREFS_CONFIG = "mibaby_config";
	/**
	 * Preferences of free string properties read and written by getProperty and setProperty, such
	 * as the cookie and this installation's id.
	 */
	public static final String PREFS_PROPERTY = "mibaby_property";
	/** Preferences file: per account, whether uploads wait for WiFi. */
	public static final String WIFI_UPLOAD = "wifi_upload";
	/** The key the saved password is encoded with. */
	public static final String CRYPTO_KEY = "CRYPTO_KEY_PLACEHOLDER";
	/** The answer code of a successful login. */
	public static final String LOGIN_OK = "10018";

	/**
	 * The kinds of network getNetworkType tells apart.
	 */
	public static final int NETTYPE_NONE = 0;
	public static final int NETTYPE_WIFI = 1;
	public static final int NETTYPE_CMWAP = 2;
	public static final int NETTYPE_CMNET = 3;

	/** Folders for the app's images and recordings; each ends with a separator. */
	public static String IMAGE_DIR;
	/**
	 * Set once in onCreate. Null before then.
	 */
	public static String AUDIO_DIR;

	/**
	 * Display options for the image loader, built in onCreate. Several names share one instance
	 * per placeholder, and all are null until onCreate has run.
	 */
	public static DisplayImageOptions defaultOptions, photoLoading, galleryOptions, albumPlaceHolder,
			defaultHomeworkImg, defaultEventOptions, defaultAdvertOptions, defaultCameraCoverOptions,
			defaultVideoOptions, defaultCircleBgOptions, defaultChildBgOptions, defaultDynamicBgOptions,
			defaulClassCircleTopImg, defaultUserOptions, defaultChildOptions, defaultChildGirlOptions,
			defaultDadOptions, defaultMomOptions, defaultTeacherOptions, defaultTeacherMaleOptions,
			defaultBureauOptions, defaultDadOptions_gray, defaultMomOptions_gray, defaultTeacherOptions_gray,
			defaultTeacherMaleOptions_gray, defaultRegisterUserDadOptions, defaultRegisterUserMomOptions,
			defaultRegisterUserBoyOptions, defaultRegisterUserGirlOptions;

	/**
	 * Set at the start of onCreate. getInstance returns null before that.
	 */
	private static MibabyApplication instance;

	/** Whether the discover page still shows its advert this run. */
	public boolean showAd = true;

	/**
	 * Never null: an empty UserInfo stands for no user, and clear puts a new empty one back.
	 */
	private UserInfo mUser = new UserInfo();
	/**
	 * Never null. An empty string means no session, which is what isLogined checks.
	 */
	private String mSid = "";
	/**
	 * Null means not chosen yet. getCurrentChild then takes the user's default child and keeps it.
	 */
	private ChildInfo mCurrentChild;
	/**
	 * Null means dynamics follow the current child (see getDynamicChild).
	 */
	private ChildInfo mDynamicChild;
	private boolean saveAlbumNeedRefresh;
	private SendInterface sendListener;
	private DaoSession daoSession;
	/**
	 * Replaced in onCreate by the reminders loaded from the database.
	 */
	private List<Alarm> alarms = new ArrayList<Alarm>();
	/**
	 * Shared lists that screens fill and read in place. Because they are final, the same objects
	 * live as long as the app.
	 */
	private final List<ChildInfo> classmates = new ArrayList<ChildInfo>();
	private final List<Message> messages = new ArrayList<Message>();
	private final List<ClassAlbum> albums = new ArrayList<ClassAlbum>();
	private final List<GrowDetail> grows = new ArrayList<GrowDetail>();

	/** What a login ends with; called on the main thread. */
	public static abstract class LoginCompletedListener {
		/** Logged in; the id to push messages to this user. */
		public void onLoginSuccess(String alias) {
		}

		/** The server refused the login: its code and message. */
		public void onLoginAppServerFailed(String code, String msg, String detailMsg) {
		}

		/** Logged in for the first time: the password is to be changed. */
		public void onFirstLogin() {
		}

		/** No answer could be had (no network, an error). */
		public void onFailed(String code, String msg, String detailMsg) {
		}
	}

	/**
	 * Registered in onCreate for connectivity changes, and told through setLogin whether a user is
	 * logged in.
	 */
	private final ConnectionChangeReceiver myReceiver = new ConnectionChangeReceiver();

	public static MibabyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so that the steps below and other components can reach the
		// application through getInstance.
		instance = this;
		File dir = getAppDir();
		// Both folders are created, or already exist, before any image or recording is written
		// there.
		IMAGE_DIR = mkdirs(new File(dir, "images"));
		AUDIO_DIR = mkdirs(new File(dir, "audio"));
		// The loader must be initialised before any screen displays an image through it.
		initImageLoader();
		SyncManager.init(this, this);
		SyncManager.getInstance().start();
		// Registered on the application, so it keeps listening for as long as the process lives.
		registerReceiver(myReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// Opens or creates the "alarm-db" database. Its session stays open and serves getAlarmDao.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "alarm-db", null);
		daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
		alarms = daoSession.getAlarmDao().loadAll();

		MibabyDbOpenHelper.getInstance(this).inspect();
		// Restores the user stored as active at the last login. mSid stays empty here, so
		// isLogined remains false until setSid is called.
		UserInfo saved = new SystemUserDao(this).getActiveSystemUser(this);
		if (saved != null) {
			mUser = saved;
			myReceiver.setLogin(true);
			// Makes the saved default child current. An empty saved id falls back to the user's
			// first child.
			setMyChild(mCurrentChild == null ? getDefaultChild() : mCurrentChild.getId());
		}
	}

	/** The app's own folder on external storage, or its private files folder when there is none. */
	public File getAppDir() {
		File dir = getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is not available, so the internal
		// folder is used instead.
		return dir != null ? dir : getFilesDir();
	}

	private static String mkdirs(File dir) {
		// The result of mkdirs is not checked. An existing folder is fine.
		dir.mkdirs();
		// Ends with the separator so callers can append a file name directly.
		return dir.getAbsolutePath() + File.separator;
	}

	private void initImageLoader() {
		// Every display without its own options shows the general placeholder.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options(R.drawable.img_placeholder)).build());
		defaultOptions = photoLoading = galleryOptions = albumPlaceHolder = defaultHomeworkImg = defaultEventOptions =
				defaultAdvertOptions = defaultCameraCoverOptions = defaultVideoOptions = options(R.drawable.img_placeholder);
		defaultCircleBgOptions = defaultChildBgOptions = defaultDynamicBgOptions = defaulClassCircleTopImg =
				options(R.drawable.img_cover_placeholder);
		defaultUserOptions = options(R.drawable.avatar_user);
		defaultChildOptions = defaultRegisterUserBoyOptions = options(R.drawable.avatar_boy);
		defaultChildGirlOptions = defaultRegisterUserGirlOptions = options(R.drawable.avatar_girl);
		defaultDadOptions = defaultRegisterUserDadOptions = options(R.drawable.avatar_dad);
		defaultMomOptions = defaultRegisterUserMomOptions = options(R.drawable.avatar_mom);
		defaultTeacherOptions = options(R.drawable.avatar_teacher);
		defaultTeacherMaleOptions = options(R.drawable.avatar_teacher_male);
		defaultBureauOptions = options(R.drawable.avatar_bureau);
		defaultDadOptions_gray = defaultMomOptions_gray = defaultTeacherOptions_gray = defaultTeacherMaleOptions_gray =
				options(R.drawable.avatar_gray);
	}

	/** Shows the placeholder while loading, on failure and without an address. */
	private static DisplayImageOptions options(int placeholder) {
		// RGB_565 has no alpha channel and takes half the memory of ARGB_8888. Images are cached
		// in memory and on disk, and EXIF orientation is applied.
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	// ----- the user and the session

	/** The logged-in user (empty when none). Not getUser(): Context has a getUser() of its own. */
	public UserInfo getUserInfo() {
		return mUser;
	}

	/** Takes the user from a login answer's entity; a family's current child is its default one. */
	public UserInfo setUser(JSONObject json) throws Exception {
		mCurrentChild = null;
		mDynamicChild = null;
		mUser = UserInfo.parse(this, json);
		myReceiver.setLogin(true);
		return mUser;
	}

	public String getSid() {
		return mSid;
	}

	public void setSid(String sid) {
		// Null is stored as an empty string, so mSid is never null.
		mSid = sid == null ? "" : sid;
	}

	public boolean isLogined() {
		// Both a valid user and a non-empty session id are needed.
		return mUser.valid() && !StringUtils.isEmpty(mSid);
	}

	/** The account the user logs in with. */
	public String getUid() {
		return mUser.getId();
	}

	public boolean couldJumpMainPage() {
		return mUser.couldJumpMainPage();
	}

	/**
	 * Logs in on a background thread. On success the user, the account (password encoded) and the
	 * settings are saved before the listener hears of it.
	 */
	public void login(final String uid, final String pwd, final String einfo, final LoginCompletedListener listener) {
		// Runs on the thread pool executor, so the login does not queue behind other AsyncTasks on
		// the default serial executor.
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					// The exception is returned as the result so that onPostExecute, on the main
					// thread, can tell a failure from an answer.
					return ApiClient.login(MibabyApplication.this, uid, pwd, einfo);
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object answer) {
				// Anything other than a Result, meaning a caught exception or a null answer,
				// reaches onFailed with its text, for example "null".
				if (!(answer instanceof Result)) {
					listener.onFailed("", "", String.valueOf(answer));
					return;
				}
				Result result = (Result) answer;
				// Any code other than LOGIN_OK is a refusal. The server's message is passed as
				// both the message and the detail.
				if (!LOGIN_OK.equals(result.getCode())) {
					listener.onLoginAppServerFailed(result.getCode(), result.getMessage(), result.getMessage());
					return;
				}
				UserInfo info;
				try {
					// setUser first drops the current and dynamic child. If parsing throws,
					// nothing is saved and the listener hears onFailed.
					info = setUser((JSONObject) result.entity);
				} catch (Exception e) {
					listener.onFailed(result.getCode(), result.getMessage(), e.toString());
					return;
				}
				// The account, the stored user and the school set-up are written before the
				// listener is called, so the next screen can read them.
				saveUserPerferences(uid, pwd, info.getRealName(), info.getIdCardNum(), info.isOssKey(), info.isSequelKey());
				saveSysData(info);
				saveConfig(info);
				// A first-login flag of 1 sends the user to onFirstLogin instead of
				// onLoginSuccess. Both paths have already saved everything.
				if (info.getDayFirstLogin() == 1) {
					listener.onFirstLogin();
				} else {
					listener.onLoginSuccess(info.getId());
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Keeps the account for the next start and for logging in again when the session ends. */
	public void saveUserPerferences(String uid, String pwd, String realName, String idCardNum, boolean ossKey,
			boolean sequelKey) {
		// apply() updates the preferences in memory at once and writes the file in the background.
		// The password is stored only in encoded form.
		getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE).edit().putString("uid", uid)
				.putString("pwd", CryptoUtils.encode(CRYPTO_KEY, pwd)).putString("realname", realName)
				.putString("idcardnum", idCardNum).putBoolean("oss_key", ossKey).putBoolean("sequel_key", sequelKey)
				.apply();
	}

	/** Stores the user, its children and classes and the session as the active user. */
	public void saveSysData(UserInfo info) {
		SystemUserDao dao = new SystemUserDao(this);
		// Deleting before adding replaces an earlier record of the same user instead of keeping
		// two.
		dao.deleteSystemUser(info.getUserId());
		dao.addSystemUser(info);
		// The session stored is built from mSid at the moment of the call, so the session id
		// should be set before this runs.
		dao.setCurrentSystemUser(this, info, new Session(mSid));
	}

	public void saveSysData() {
		saveSysData(mUser);
	}

	/** The school set-up the screens read from "mibaby_config". */
	public void saveConfig(UserInfo info) {
		getSharedPreferences(PREFS_CONFIG, MODE_PRIVATE).edit().putInt("schoolType", info.getSchoolType())
				.putBoolean("showOneKeyHelp", info.isShowOneKeyHelp())
				.putBoolean("showTeacherSetOffLine", info.isShowTeacherSetOffLinePay()).apply();
	}

	/**
	 * Forgets the login: the session, the user (also as the stored active user) and the saved
	 * password. A non-empty uid becomes the saved account.
	 */
	public void clear(String uid) {
		// The stored record is deleted before mUser is replaced, because only the old user carries
		// its id.
		if (mUser.getUserId() != null) {
			new SystemUserDao(this).deleteSystemUser(mUser.getUserId());
		}
		mUser = new UserInfo();
		myReceiver.setLogin(false);
		mSid = "";
		mCurrentChild = null;
		mDynamicChild = null;
		ApiClient.cleanCookie();
		// The cookie is emptied both in ApiClient and in the properties, so neither memory nor
		// storage keeps the old session.
		setProperty("cookie", "");
		// Only the password is removed. clear(null) leaves the saved uid as it was.
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE).edit().remove("pwd");
		if (!StringUtils.isEmpty(uid)) {
			editor.putString("uid", uid);
		}
		editor.apply();
	}

	public void logout() {
		logout(null);
	}

	/** The network watcher: screens and the upload page listen to it. */
	public ConnectionChangeReceiver getMyReceiver() {
		return myReceiver;
	}

	/** The chat session of this device, which the write-off screen logs out. */
	public EMClient manager() {
		return EMClient.getInstance();
	}

	/** Leaves the push service: no more messages reach this device for the old account. */
	public void SDKLogout() {
		JPushInterface.stopPush(this);
		JPushInterface.clearAllNotifications(this);
	}

	/** Tells the server, forgets the login and opens the login screen (with the new phone, if one is given). */
	public void logout(final String newPhone) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// A failed server call is only logged. The local login is cleared regardless.
					ApiClient.logout(MibabyApplication.this);
				} catch (Exception e) {
					Loger.e("logout", e.toString());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void nothing) {
				// clear runs only after the server call has returned or failed, so the call still
				// sees the current user and session.
				clear(newPhone);
				Intent intent = new Intent().setClassName(MibabyApplication.this,
						"com.elneto.mibaby.registerlogin.activity.MiLoginActivity");
				// NEW_TASK is needed to start an activity from the application context. CLEAR_TASK
				// drops every screen below the login screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				if (newPhone != null) {
					intent.putExtra("newPhone", newPhone);
				}
				startActivity(intent);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// ----- children and classes

	public ChildInfo getCurrentChild() {
		if (mCurrentChild == null) {
			// Filled lazily, so after setUser or clear the next call takes the new user's default
			// child.
			mCurrentChild = mUser.getMyDefaultChild();
		}
		return mCurrentChild;
	}

	public void setCurrentChild(ChildInfo child) {
		mCurrentChild = child;
	}

	public List<ChildInfo> getChildren() {
		return mUser.getChildren();
	}

	public boolean hasChild() {
		return mUser.hasChild();
	}

	public ChildInfo getMyDefaultChild() {
		return mUser.getMyDefaultChild();
	}

	/** Whether the current child is one of the user's own. */
	public boolean isMyChild() {
		// False when no child is current, even if the user has children.
		return mCurrentChild != null && mUser.isMyChild(mCurrentChild.getId());
	}

	/** The user's child at this place becomes the current one. */
	public void setMyChild(int i) {
		// Whatever mUser.setMyChild returns, possibly null, becomes the current child.
		mCurrentChild = mUser.setMyChild(i);
	}

	/** The user's child of this id (else the first) becomes the current one. */
	public void setMyChild(String childId) {
		// The default is chosen in mUser first, and the current child is then read back from it.
		mUser.setDefaultChild(childId);
		mCurrentChild = mUser.getMyDefaultChild();
	}

	/** The saved default child becomes the current one again. */
	public void setMyDefaultChild() {
		setMyChild(getDefaultChild());
	}

	public String getDefaultChild() {
		// An empty string when no default has been saved.
		return getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE).getString("default_child", "");
	}

	public void saveDefaultChild(String childId) {
		getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE).edit().putString("default_child", childId).apply();
	}

	public void updateBaby(ChildInfo child) {
		mUser.updateBaby(child);
	}

	/** The child that dynamics are posted and commented as; the current child unless one was chosen. */
	public ChildInfo getDynamicChild() {
		// The fallback goes through getCurrentChild, so it can itself fill the current child from
		// the user's default.
		return mDynamicChild != null ? mDynamicChild : getCurrentChild();
	}

	public void setDynamicChild(ChildInfo child) {
		mDynamicChild = child;
	}

	public List<ChildInfo> getClassmates() {
		return classmates;
	}

	public SchoolClass getCurrentClass() {
		return mUser.getCurrentClass();
	}

	/** The class at this place becomes the current one, and the default for the next login. */
	public void setCurrentClass(int i) {
		mUser.setCurrentClass(i);
		SchoolClass current = mUser.getCurrentClass();
		// Only a class that resolved is saved as the default. Otherwise the previous default
		// stays.
		if (current != null) {
			getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE).edit().putString("default_class", current.getId()).apply();
		}
	}

	public String getDefaultClass() {
		return getSharedPreferences(PREFS_PRIVATE, MODE_PRIVATE).getString("default_class", "");
	}

	public List<SchoolClass> getClasses() {
		return mUser.getClasses();
	}

	public School getSchool() {
		return mUser.getSchool();
	}

	/** A teacher's current class, or the class of a family's current child. */
	public String getClassId() {
		if (mUser.isTeacher()) {
			// Null when the teacher has no current class. A family with no current child also gets
			// null.
			return getCurrentClass() == null ? null : getCurrentClass().getId();
		}
		return getCurrentChild() == null ? null : getCurrentChild().getClassId();
	}

	public String getClassName() {
		if (mUser.isTeacher()) {
			return getCurrentClass() == null ? null : getCurrentClass().getName();
		}
		return getCurrentChild() == null ? null : getCurrentChild().getClassName();
	}

	/** A teacher's school, or the school of a family's current child. */
	public String getSchoolId() {
		// Every user who is not a family, a teacher for example, gets the user's own school. Only
		// families use the child's school.
		if (!mUser.isFamily()) {
			return getSchool() == null ? null : getSchool().getId();
		}
		return getCurrentChild() == null ? null : getCurrentChild().getSchoolId();
	}

	public List<Message> getMessages() {
		return messages;
	}

	/** The class albums last loaded, kept while the app runs. */
	public List<ClassAlbum> getAlbums() {
		return albums;
	}

	/** The growth records last loaded, kept while the app runs. */
	public List<GrowDetail> getGrows() {
		return grows;
	}

	/** A record loaded anew replaces the kept one of the same id. */
	public void setGrow(GrowDetail grow) {
		// Every kept record with the same id is replaced. A record whose id is not kept is not
		// added.
		for (int i = 0; i < grows.size(); i++) {
			if (grows.get(i).getId().equals(grow.getId())) {
				grows.set(i, grow);
			}
		}
	}

	// ----- properties, settings and the device

	public String getProperty(String key) {
		// Null for a key never set.
		return getSharedPreferences(PREFS_PROPERTY, MODE_PRIVATE).getString(key, null);
	}

	public void setProperty(String key, String value) {
		getSharedPreferences(PREFS_PROPERTY, MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/** This installation's own id, made once. */
	public String getAppId() {
		String id = getProperty("app_unique_id");
		// A missing or empty id is replaced by a new random UUID and stored, so later calls return
		// the same value until the preferences are cleared.
		if (StringUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			setProperty("app_unique_id", id);
		}
		return id;
	}

	public PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// An empty PackageInfo has null and zero fields, so callers get no version instead of
			// an exception.
			return new PackageInfo();
		}
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public boolean getWifiUpload(String uid) {
		// An account with no stored choice counts as waiting for WiFi.
		return getSharedPreferences(WIFI_UPLOAD, MODE_PRIVATE).getBoolean(uid, true);
	}

	public void setWifiUpload(boolean wifiOnly) {
		// Stored under the current user's account, so each account keeps its own choice.
		getSharedPreferences(WIFI_UPLOAD, MODE_PRIVATE).edit().putBoolean(getUid(), wifiOnly).apply();
	}

	public boolean isSaveAlbumNeedRefresh() {
		return saveAlbumNeedRefresh;
	}

	public void setSaveAlbumNeedRefresh(boolean refresh) {
		saveAlbumNeedRefresh = refresh;
	}

	public boolean isNetworkConnected() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A network that is still connecting counts as connected here.
		return info != null && info.isConnectedOrConnecting();
	}

	/** NETTYPE_NONE, NETTYPE_WIFI, or a mobile network: NETTYPE_CMNET for "cmnet", else NETTYPE_CMWAP. */
	public int getNetworkType() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Unlike isNetworkConnected, a network that is only connecting counts as NETTYPE_NONE
		// here.
		if (info == null || !info.isConnected()) {
			return NETTYPE_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETTYPE_WIFI;
		}
		// Mobile extra info "CMNET", in any case, gives NETTYPE_CMNET. Any other value, including
		// null, gives NETTYPE_CMWAP.
		return "cmnet".equalsIgnoreCase(info.getExtraInfo()) ? NETTYPE_CMNET : NETTYPE_CMWAP;
	}

	/** The thermometer screen that measured temperatures go to. */
	public SendInterface getSendListener() {
		return sendListener;
	}

	public void setSendListener(SendInterface listener) {
		sendListener = listener;
	}

	// ----- notice reminders

	public AlarmDao getAlarmDao() {
		// daoSession is created in onCreate. Calling this earlier fails on null.
		return daoSession.getAlarmDao();
	}

	/** The stored reminders, loaded at start; who stores one adds it here too. */
	public List<Alarm> getAlarms() {
		return alarms;
	}

	public void addAlarm(Alarm alarm) {
		// Changes only the in-memory list. Storing the reminder in the database is left to the
		// caller.
		alarms.add(alarm);
	}
}
