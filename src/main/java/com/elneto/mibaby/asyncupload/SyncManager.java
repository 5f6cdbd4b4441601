/*
 * Queues and runs background uploads of posts with images, audio and video for several content
 * types, keeping each upload as a batch stored through DAOs so it can resume later. A post method
 * fills an UploadBatch and its media rows, then adds an AlterAlbumTask; that task compresses
 * images, makes the first API call, adopts the server's ids and enqueues one UpLoadTask per image
 * or one UpLoadVideoTask, and the task that completes the batch enqueues PostEnd for the final
 * call. Tasks wait in taskQueue ordered by priority, and a monitor thread started by start() hands
 * one per second to a three-thread pool, recording its Future under the task id. taskMap and
 * futureMap, both keyed by task id, are shared by addTask, the monitor and the cancel and stop
 * methods. recoverUpLoad restarts a stored batch at the stage its saved post state records. init
 * must store the application before the first getInstance, since the constructor hands it to every
 * DAO.
 */
package com.elneto.mibaby.asyncupload;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteFullException;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.albumproduct.bean.ElementTemplateBean;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.URLs;
import com.elneto.mibaby.asyncupload.bean.UploadBatch;
import com.elneto.mibaby.asyncupload.fragment.UpFinishFragment;
import com.elneto.mibaby.asyncupload.fragment.UpLoadingFragment;
import com.elneto.mibaby.asyncupload.interfacepackage.OnAlbumFinishedListener;
import com.elneto.mibaby.asyncupload.interfacepackage.OnAlbumUpLoadFailedListener;
import com.elneto.mibaby.asyncupload.interfacepackage.OnNetStateListener;
import com.elneto.mibaby.asyncupload.interfacepackage.OnUploadListener;
import com.elneto.mibaby.classcircle.album.bean.ClassAlbum;
import com.elneto.mibaby.classcircle.bean.ClassTable;
import com.elneto.mibaby.classcircle.bean.CookBook2;
import com.elneto.mibaby.classcircle.dynamic.bean.Dynamic;
import com.elneto.mibaby.classcircle.notice.bean.ClassNotice;
import com.elneto.mibaby.common.bean.AudioInfo;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.VideoInfo;
import com.elneto.mibaby.db.DeleteDao;
import com.elneto.mibaby.db.UploadAudioDao;
import com.elneto.mibaby.db.UploadBatchDao;
import com.elneto.mibaby.db.UploadImageDao;
import com.elneto.mibaby.db.UploadVideoDao;
import com.elneto.mibaby.discover.parentcircle.bean.CircleModel;
import com.elneto.mibaby.growth.bean.GrowDetail;
import com.elneto.mibaby.me.onekeyhelp.bean.OneKeyHelpBean;
import com.elneto.mibaby.utils.FileUtils;
import com.elneto.mibaby.utils.ImageUtil;
import com.elneto.mibaby.utils.ImageUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.PinYinUtil;
import com.elneto.mibaby.wxapi.MD5;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager {
	/**
	 * Singleton created by the first getInstance call; this class never replaces it afterwards.
	 */
	public static SyncManager instance;
	/**
	 * Context stored by init; getContext hands it out, and the first-stage tasks open shared
	 * preferences through it.
	 */
	public static Context appContext;
	/**
	 * Application stored by init; the constructor passes it to each DAO, and tasks use it for API
	 * calls, the session id sent as "sid", toasts and the MediaStore content resolver.
	 */
	public static MibabyApplication application;
	public static Context getContext() {
	    return appContext;
	}
	public static MibabyApplication getApplication() {
		return application;
	}
	/**
	 * Thread running monitorRunnable; startMonitor asks an earlier one to stop before starting a
	 * new one.
	 */
	public Thread monitorThread;
	/**
	 * Held as a plain reference, unlike the weak listeners below; only the album-making tasks call
	 * it, from the worker thread.
	 */
	public OnAlbumFinishedListener albumFinishedListener;
	/**
	 * Called by the album-making tasks on every failure path, just before they drop their own id
	 * with cancelTask.
	 */
	public OnAlbumUpLoadFailedListener albumFailedListener;
	/**
	 * Receives onProgress for each batch: 0 or -1 at stage changes, the uploaded image count after
	 * each image, and a percentage during a video upload. Calls come from worker threads, not the
	 * main thread.
	 */
	public WeakReference<OnUploadListener> listener;
	/**
	 * Told finished(batchId) by PostEnd when the end call returns one of the codes it checks.
	 */
	public WeakReference<OnUploadListener> finishListener;
	/**
	 * Told finished(entityId, type) by PostEnd; the entity id is the returned growth id on a
	 * growth edit and an empty string otherwise.
	 */
	public WeakReference<OnUpFinished> upFinished;
	/**
	 * setListener points this at the same object as listener; most failure paths that pause a
	 * batch call onBadNetState through it while it is still alive.
	 */
	public WeakReference<OnNetStateListener> netStateListener;
	public UploadImageDao imageDao;
	public UploadBatchDao batchDao;
	public UploadAudioDao audioDao;
	public UploadVideoDao videoDao;
	public DeleteDao deleteDao;
	public MonitorRunnable monitorRunnable;
	/**
	 * Futures of tasks the monitor has submitted, keyed by task id; stopTask and stopAllTask use
	 * them to interrupt a running task. Nothing here removes an entry when its task ends.
	 */
	public Map<String,Future<?>> futureMap = new HashMap<String,Future<?>>();
	/**
	 * Tasks accepted by addTask, keyed by id. Entries stay after the monitor takes the task and
	 * are removed only by cancelTask, stopTask and stopAllTask, so the id of a task that already
	 * ran still blocks a new task with the same id until one of those runs.
	 */
	public Map<String,Task<?>> taskMap = new HashMap<String,Task<?>>();
	/**
	 * Ordered by Task.compareTo, so poll returns the highest priority first; the monitor thread is
	 * its only reader.
	 */
	public PriorityBlockingQueue<Task<?>> taskQueue = new PriorityBlockingQueue<Task<?>>();
	/**
	 * Exactly three worker threads with an unbounded wait queue, so at most three tasks run at
	 * once and extra submissions wait instead of being rejected.
	 */
	public ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>());
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs SyncManager, so
	 * every toast posted through it runs on that thread, and that thread must have a Looper.
	 */
	public Handler handler = new Handler();

	/**
	 * Each DAO is built from the static application, so init has to run before the first
	 * getInstance.
	 */
	public SyncManager() {
		imageDao = new UploadImageDao(application);
		batchDao = new UploadBatchDao(application);
		audioDao = new UploadAudioDao(application);
		videoDao = new UploadVideoDao(application);
		deleteDao = new DeleteDao(application);
	}

	/**
	 * Adds a task only when its id is not yet in taskMap; offer on the unbounded queue always
	 * succeeds, so an accepted task lands in both collections and a duplicate id is dropped
	 * silently. Ids used here are a UUID for a new post, image id plus batch id for an image, the
	 * video id for a video, the batch id for PostEnd and the batch's task id for album-making
	 * work.
	 */
	public void addTask(Task<?> task) {
		if (taskMap.get(task.mId) == null ? taskQueue.offer(task) : false) {
			taskMap.put(task.mId, task);
		}
		Loger.e("线程池中的任务id", task.mId);
	}

	/**
	 * Returns true when the compressed file was deleted or was already absent. Returns false when
	 * the image has no compress path, when that path is the original file, or when the delete
	 * fails. After a delete, the MediaStore row whose _data equals the path is removed too, so the
	 * gallery does not list a missing file. An error there is printed and does not change the
	 * result.
	 */
	public boolean deleteCopmressPath(ImageInfo image){
		// UpLoadTask calls this from its finally block after every attempt, successful or not, so
		// a retried image has no compressed file and is compressed again before sending.
		String compress = image.getCompressPath();

		if (compress != null && !compress.equals(image.getLocalPath())) {
			Loger.e("压缩路径地址：",compress);
			File file = new File(image.getCompressPath());
			if (file.exists()) {
				if (file.delete()){
					Loger.e("比较：",file.toString()+":"+file.getPath());
					try{
						Loger.e("ExternalStorage", "delete rows = " +
								application.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"_data=?",
										new String[]{file.toString()}));
					} catch (Throwable e) {
						e.printStackTrace();
					}
					Loger.e("删除压缩图成功", compress + "删除压缩图成功");
					return true;
				}else {
					return false;
				}
			}else {
				return true;
			}
		}
		return false;
	}

	// 压缩单张图片并记录压缩后的MD5、宽高和大小
	public final ImageInfo compressImage(ImageInfo image){
		String compressedPath;
		String originPath = image.getLocalPath();
		// getScaledImage returns the path to send, which can be the original path. Unlike
		// compressImageList, nothing here sets the compressed flag or changes the name or id, so
		// the image keeps the id UpLoadTask sends as client_image_id.
		compressedPath = ImageUtils.getScaledImage(application, originPath);
		image.setCompressPath(compressedPath);
		image.setCompressedMd5(MD5.getFileMD5(compressedPath));
		image.setWidth(ImageUtil.getImageWidth(compressedPath));
		image.setHeight(ImageUtil.getImageHigh(compressedPath));
		image.setSize(FileUtils.getFileSizeK(compressedPath));
		Loger.d("thp","压缩完成");
		return image;
	}

	/**
	 * Works in place on the given list and returns that same list. Each image processed gets a
	 * pinyin name from its file name, a fresh temporary id, its compress path, compressed MD5,
	 * width, height and size. The loop stops when the worker thread is interrupted, leaving later
	 * images untouched.
	 */
	public final ArrayList<ImageInfo> compressImageList(ArrayList<ImageInfo> images){
		String compressedPath;
		String originPath;
		Loger.d("thp","共" + images.size());
		for (int i = 0; i < images.size() && !Thread.currentThread().isInterrupted(); i++) {
			ImageInfo imageInfo = images.get(i);
			Loger.d("thp","开始压缩图片" + imageInfo.getOriginalMd5());
			// Only images flagged as compressed are skipped. The flag is set only when
			// getScaledImage returned a different path, so an image left at its original path is
			// processed again, with a new id, on every call.
			if (!imageInfo.isCompressed()) {
				imageInfo.setName(PinYinUtil.converterToSpell(FileUtils
						.getFileNameNoFormat(imageInfo.getLocalPath())));
				// The new id replaces any earlier one, which is why both first-stage tasks write
				// the images back with imageDao.addImages after calling this.
				imageInfo.setId(ImageUtil.getTempFileName());
				originPath = imageInfo.getLocalPath();
				compressedPath = ImageUtils.getScaledImage(application, originPath);
				imageInfo.setCompressPath(compressedPath);
				if (!originPath.equals(compressedPath)) {
					imageInfo.setCompressed(true);
					Loger.d("thp",imageInfo.getOriginalMd5() + "压缩成功");
				}
				imageInfo.setCompressedMd5(MD5.getFileMD5(compressedPath));
				imageInfo.setWidth(ImageUtil.getImageWidth(compressedPath));
				imageInfo.setHeight(ImageUtil.getImageHigh(compressedPath));
				imageInfo.setSize(FileUtils.getFileSizeK(compressedPath));
			} else {
				Loger.d("thp",imageInfo.getOriginalMd5() + "已经压缩过");
			}
		}
		Loger.d("thp","所有压缩完成");
		return images;
	}

	/**
	 * Pauses a task and forgets it without interrupting its thread: the exit flag stops loops that
	 * test it and subclasses abort their open request, but any Future stays running and stays in
	 * futureMap. Removing the id from taskMap lets a later task with the same id be accepted. The
	 * album-making tasks call this on themselves after a failure.
	 */
	public final synchronized void cancelTask(String taskId) {
		if (taskId != null) {
			if(taskMap.get(taskId) != null) {
				taskMap.get(taskId).setPause();
			}
			// When no task has this id, remove receives null and the queue is left as it is.
			taskQueue.remove(taskMap.get(taskId));
			taskMap.remove(taskId);
		}
	}

	/**
	 * Does what cancelTask does, then cancels the submitted Future with interruption, so the
	 * worker sees isInterrupted or an InterruptedException. The Future's entry is removed before
	 * it is cancelled.
	 */
	public synchronized void stopTask(String taskId) {
		if (taskId != null) {
			Loger.e("需要停止的任务id",taskId);
			if(taskMap.get(taskId) != null) {
				taskMap.get(taskId).setPause();
			}
			taskQueue.remove(taskMap.get(taskId));
			taskMap.remove(taskId);
			if(futureMap.get(taskId) != null){
				Future<?> futrue = futureMap.get(taskId);
				futureMap.remove(taskId);
				if (futrue != null) {
					futrue.cancel(true);
					// cancel(true) on a task that has already completed returns false, so
					// isCancelled stays false and the failure line is logged even though nothing
					// was left to stop.
					if (futrue.isCancelled()) {
						Loger.e(taskId+"任务","取消成功");
					}else {
						Loger.e(taskId+"任务","取消失败");
					}
				}
			}
		}
	}

	/**
	 * Visits each id in futureMap, the tasks the monitor has submitted: the task is paused, its
	 * Future cancelled with interruption, and the id dropped from both maps. Removing through the
	 * iterator lets the key set shrink during the walk without a ConcurrentModificationException.
	 */
	public synchronized void stopAllTask(){
		Iterator<String> iterator = futureMap.keySet().iterator();
		while(iterator.hasNext()){
			String taskid = iterator.next();
			Future<?> future = futureMap.get(taskid);
			if(taskMap.get(taskid) != null){
				taskMap.get(taskid).setPause();
			}
			taskQueue.remove(taskid);
			if(future != null){
				future.cancel(true);
				if (future.isCancelled()){
					Loger.e(taskid+"任务","取消成功");
				}else {
					Loger.e(taskid+"任务","取消失败");
				}
			}
			iterator.remove();
			futureMap.remove(taskid);
			taskMap.remove(taskid);
		}
	}

	/**
	 * Creates the shared instance on the first call, after init has run; because the Handler field
	 * binds to the caller's Looper, that first call belongs on the thread that should show toasts.
	 */
	public static SyncManager getInstance() {
		if (instance == null) {
			instance = new SyncManager();
		}
		return instance;
	}

	/**
	 * Must run before the first getInstance: the constructor reads application, and getContext
	 * returns the context stored here.
	 */
	public static void init(Context context, MibabyApplication application){
		SyncManager.appContext = context;
		SyncManager.application = application;
	}

	/**
	 * Records a growth post or edit and queues its first-stage task. Images first get the upload
	 * type and the MD5 of their original file; the batch gets a random UUID as task id. Media
	 * rows, then the batch row, then an AlterAlbumTask at Normal priority are written in that
	 * order, so the task finds its rows already stored.
	 */
	public synchronized void postGrow(GrowDetail growDetailSend, String ownerId, String entityId, String batchId, int postType, List<AudioInfo> deleteAudios, List<ImageInfo> deleteImgs, String isVideo){
		for (int i = 0; i < growDetailSend.getImgs().size(); i++) {
			growDetailSend.getImgs().get(i).setUploadType(UploadBatch.GROWTH);
			growDetailSend.getImgs().get(i).setOriginalMd5(MD5.getFileMD5(growDetailSend.getImgs().get(i).getLocalPath()));
		}
		UploadBatch uploadBatch = null;
		String id = System.currentTimeMillis() + "";
		String taskId = UUID.randomUUID().toString();
		// A new post uses the current time in milliseconds, as a string, for both its temporary
		// batch id and entity id; AlterAlbumTask replaces both with the server's ids after the
		// first call.
		if (postType == UploadBatch.UPLOAD_POST) {
			uploadBatch = new UploadBatch(id+"",UploadBatch.GROWTH,id+"",System.currentTimeMillis()+"",ownerId,entityId,postType,taskId);
		}else if (postType == UploadBatch.UPLOAD_EDIT) {
			// An edit keeps the caller's batchId and the growth's own id. Deleted audios and
			// images are tagged with that batch id and stored through deleteDao, where
			// AlterAlbumTask reads them back for editGrowth; a video edit skips this, and
			// AlterAlbumTask sends it to editGrowth with no deletion lists.
			uploadBatch = new UploadBatch(batchId,UploadBatch.GROWTH,growDetailSend.getId(),System.currentTimeMillis()+"",ownerId,entityId,postType,taskId);
			if (!isVideo.equals("1")) {
				for (int i = 0; i < deleteAudios.size(); i++) {
					deleteAudios.get(i).setBatchId(uploadBatch.getId());
				}
				for (int i = 0; i < deleteImgs.size(); i++) {
					deleteImgs.get(i).setBatchId(uploadBatch.getId());
				}
				deleteDao.addAudios(deleteAudios);
				deleteDao.addImgs(deleteImgs);
			}
		}
		uploadBatch.setTitle(growDetailSend.getNote());
		JSONArray arr = new JSONArray();
		// Builds a JSON array of child ids in list order, rewriting childrenIds after each put so
		// it always holds every id so far; two children give one array of both ids, first child
		// first. With no children childrenIds is not set here.
		for (int i = 0; i < growDetailSend.getChildren().size(); i++) {
			try {
				arr.put(i, growDetailSend.getChildren().get(i).getId());
				uploadBatch.setChildrenIds(arr.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		uploadBatch.setHeight(growDetailSend.getHeight());
		uploadBatch.setWeight(growDetailSend.getWeight());
		uploadBatch.setPublicTime(growDetailSend.getPublicTime());
		uploadBatch.setPosition(growDetailSend.getPosition());
		// Stored as the string flag "1" for a public post and "0" otherwise.
		if (growDetailSend.isPublic()) {
			uploadBatch.setIsOpen("1");
		}else {
			uploadBatch.setIsOpen("0");
		}
		uploadBatch.setIsVideo(isVideo);
		// isVideo must not be null here. The batch is NOTSHOW when it has no images and no video,
		// or for a video edit; otherwise SHOW. A new post with two images and isVideo "0" is SHOW,
		// while an edit with isVideo "1" is NOTSHOW whatever its images.
		if (growDetailSend.getImgs().size() == 0 && isVideo.equals("0")) {
			uploadBatch.setIsShow(UploadBatch.UPLOAD_NOTSHOW);
		}else if (isVideo.equals("1") && postType == UploadBatch.UPLOAD_EDIT){
			uploadBatch.setIsShow(UploadBatch.UPLOAD_NOTSHOW);
		}else {
			uploadBatch.setIsShow(UploadBatch.UPLOAD_SHOW);
		}
		// NOTREADY records that the first API call has not happened yet; RecoverAlterAlbumTask
		// uses this state to decide whether to repeat that call or only resume uploads.
		uploadBatch.setPostState(UploadBatch.UPLOAD_POST_STATE_NOTREADY);
		// The DAO lookup receives the images after their original MD5 is set, and its result
		// becomes the batch's full image list; the input list itself becomes needUploadImgs below.
		ArrayList<ImageInfo> imgByMd5 = imageDao.getImgByMd5(growDetailSend.getImgs(),UploadBatch.GROWTH);
		uploadBatch.setImages(imgByMd5);
		if (id != null) {
			// Each image is tied to the timestamp entity id, to the edited batch's id or the new
			// timestamp id, and starts at upload state 0, the state RecoverAlterAlbumTask treats
			// as not yet uploaded.
			for (int i = 0; i < growDetailSend.getImgs().size(); i++) {
				growDetailSend.getImgs().get(i).setEntityId(id);
				if (postType == UploadBatch.UPLOAD_EDIT) {
					growDetailSend.getImgs().get(i).setBatchId(batchId);
				}else {
					growDetailSend.getImgs().get(i).setBatchId(id);
				}

				growDetailSend.getImgs().get(i).setUploadType(UploadBatch.GROWTH);
				growDetailSend.getImgs().get(i).setUpLoadState(0);
			}
		}
		uploadBatch.setNeedUploadImgs(growDetailSend.getImgs());
		imageDao.addImages(uploadBatch.getNeedUploadImgs());
		if (id != null) {
			for (int i = 0; i < growDetailSend.getAudios().size(); i++) {
				if (postType == UploadBatch.UPLOAD_EDIT) {
					growDetailSend.getAudios().get(i).setBatchId(batchId);
				}else {
					growDetailSend.getAudios().get(i).setBatchId(id);
				}
				growDetailSend.getAudios().get(i).setEntityId(id);
				growDetailSend.getAudios().get(i).setUploadType(UploadBatch.GROWTH);
			}
		}
		audioDao.addAudios(growDetailSend.getAudios());
		uploadBatch.setAudioInfos(growDetailSend.getAudios());
		// A video, when present, is stored with the timestamp id as its batch id and attached to
		// the batch.
		if (growDetailSend.getVideoInfo() != null) {
			growDetailSend.getVideoInfo().setBatchId(id);
			videoDao.addVideo(growDetailSend.getVideoInfo());
			uploadBatch.setVideoInfo(growDetailSend.getVideoInfo());
		}
		// The batch row is written after all its media rows, and the task is queued only after
		// that.
		batchDao.addBatch(uploadBatch);

		// The task id is the UUID chosen above, so each call queues its own new task instead of
		// being dropped as a duplicate.
		Task<?> task = new AlterAlbumTask(uploadBatch);
		task.setPriority(Task.Normal);
		task.setTaskId(taskId);
		addTask(task);
	}

	/**
	 * Same sequence as postGrow for a class notice, except that an edit always stores the deleted
	 * images and audios for editNotice, isVideo is always "0", the alarm time is kept as text, the
	 * notice type is stored, and every image and audio takes the timestamp id as its batch id even
	 * on an edit.
	 */
	public synchronized void post(ClassNotice classNoticeSend, String ownerId, String entityId, String batchId, int postType, List<AudioInfo> deleteAudios, List<ImageInfo> deleteImgs, int type) {
		for (int i = 0; i < classNoticeSend.getImgs().size(); i++) {
			classNoticeSend.getImgs().get(i).setUploadType(UploadBatch.NOTICE);
			classNoticeSend.getImgs().get(i).setOriginalMd5(MD5.getFileMD5(classNoticeSend.getImgs().get(i).getLocalPath()));
		}
		UploadBatch uploadBatch = null;
		String id = System.currentTimeMillis() + "";
		String taskId = UUID.randomUUID().toString();
		if (postType == UploadBatch.UPLOAD_POST) {
			uploadBatch = new UploadBatch(id + "", UploadBatch.NOTICE, id + "", System.currentTimeMillis() + "", ownerId, entityId, postType,taskId);
		} else if (postType == UploadBatch.UPLOAD_EDIT) {
			uploadBatch = new UploadBatch(batchId,UploadBatch.NOTICE, classNoticeSend.getId(), System.currentTimeMillis() + "", ownerId,entityId,postType,taskId);
			for (int i = 0; i < deleteAudios.size(); i++) {
				deleteAudios.get(i).setBatchId(uploadBatch.getId());
			}
			for (int i = 0; i < deleteImgs.size(); i++) {
				deleteImgs.get(i).setBatchId(uploadBatch.getId());
			}
			deleteDao.addAudios(deleteAudios);
			deleteDao.addImgs(deleteImgs);
		}
		uploadBatch.setTitle(classNoticeSend.getTitle());

		uploadBatch.setContent(classNoticeSend.getContent());
		uploadBatch.setReplyType(classNoticeSend.getReplyType());
		uploadBatch.setIsVideo("0");
		// With no images the batch is NOTSHOW, since a notice never carries a video.
		if (classNoticeSend.getImgs().size() == 0) {
			uploadBatch.setIsShow(UploadBatch.UPLOAD_NOTSHOW);
		} else {
			uploadBatch.setIsShow(UploadBatch.UPLOAD_SHOW);
		}
		// Formatted with the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone; a
		// missing alarm time is stored as null.
		if(classNoticeSend.getAlarmTime()!= null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			uploadBatch.setAlarmTime(sdf.format(classNoticeSend.getAlarmTime()));
		}else
		{
			uploadBatch.setAlarmTime(null);
		}

		uploadBatch.setPostState(UploadBatch.UPLOAD_POST_STATE_NOTREADY);
		ArrayList<ImageInfo> imgByMd5 = imageDao.getImgByMd5(classNoticeSend.getImgs(),UploadBatch.NOTICE);
		uploadBatch.setImages(imgByMd5);
		if (id != null) {
			for (int i = 0; i < classNoticeSend.getImgs().size(); i++) {
				classNoticeSend.getImgs().get(i).setEntityId(id);
				classNoticeSend.getImgs().get(i).setBatchId(id);
				classNoticeSend.getImgs().get(i).setUploadType(uploadBatch.getType());
				classNoticeSend.getImgs().get(i).setUpLoadState(0);
			}
		}
		uploadBatch.setNeedUploadImgs(classNoticeSend.getImgs());
		imageDao.addImages(uploadBatch.getNeedUploadImgs());
		if (id != null) {
			for (int i = 0; i < classNoticeSend.getAudios().size(); i++) {
				classNoticeSend.getAudios().get(i).setBatchId(id);
				classNoticeSend.getAudios().get(i).setEntityId(id);
				classNoticeSend.getAudios().get(i).setUploadType(uploadBatch.getType());
			}
		}
		audioDao.addAudios(classNoticeSend.getAudios());
		uploadBatch.setAudioInfos(classNoticeSend.getAudios());
		uploadBatch.setNoticeType(type);
		batchDao.addBatch(uploadBatch);
		Task<?> task = new AlterAlbumTask(uploadBatch);
		task.setPriority(Task.Normal);
		task.setTaskId(taskId);
		addTask(task);
	}

	/**
	 * Records a class album post or edit. Title, child ids and note are copied only for a new
	 * post, while an edit keeps just the ids, and albums record no audio. Images and an optional
	 * video follow the same steps as postGrow, with the timestamp id as their batch id in both
	 * cases.
	 */
	public synchronized void postAlbum(ClassAlbum classAlbumSend, String ownerId, String entityId, String batchId, int postType,String isVideo) {
		for (int i = 0; i < classAlbumSend.getImgs().size(); i++) {
			classAlbumSend.getImgs().get(i).setUploadType(UploadBatch.ALBUM);
			classAlbumSend.getImgs().get(i).setOriginalMd5(MD5.getFileMD5(classAlbumSend.getImgs().get(i).getLocalPath()));
		}
		UploadBatch uploadBatch = null;
		String id = System.currentTimeMillis() + "";
		String taskId = UUID.randomUUID().toString();
		if (postType == UploadBatch.UPLOAD_POST) {
			uploadBatch = new UploadBatch(id + "", UploadBatch.ALBUM, id + "", System.currentTimeMillis() + "", ownerId, entityId,postType,taskId);
			uploadBatch.setTitle(classAlbumSend.getTitle());
			JSONArray arr = new JSONArray();
			for (int i = 0; i < classAlbumSend.getChildren().size(); i++) {
				try {
					arr.put(i, classAlbumSend.getChildren().get(i).getId());
					uploadBatch.setChildrenIds(arr.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			uploadBatch.setContent(classAlbumSend.getNote());
		} else if (postType == UploadBatch.UPLOAD_EDIT) {
			uploadBatch = new UploadBatch(batchId,UploadBatch.ALBUM, classAlbumSend.getId(), System.currentTimeMillis() + "", ownerId,entityId,postType,taskId);
		}
		uploadBatch.setIsVideo(isVideo);
		// NOTSHOW only when there are no images and isVideo is "0"; an album video edit is still
		// SHOW.
		if (classAlbumSend.getImgs().size() == 0 && isVideo.equals("0")) {
			uploadBatch.setIsShow(UploadBatch.UPLOAD_NOTSHOW);
		} else {
			uploadBatch.setIsShow(UploadBatch.UPLOAD_SHOW);
		}
		uploadBatch.setPostState(UploadBatch.UPLOAD_POST_STATE_NOTREADY);
		ArrayList<ImageInfo> imgByMd5 = imageDao.getImgByMd5(classAlbumSend.getImgs(),UploadBatch.ALBUM);
		uploadBatch.setImages(imgByMd5);
		if (id != null) {
			for (int i = 0; i < classAlbumSend.getImgs().size(); i++) {
				classAlbumSend.getImgs().get(i).setEntityId(id);
				classAlbumSend.getImgs().get(i).setBatchId(id);
				classAlbumSend.getImgs().get(i).setUploadType(UploadBatch.ALBUM);
				classAlbumSend.getImgs().get(i).setUpLoadState(0);
			}
		}
		uploadBatch.setNeedUploadImgs(classAlbumSend.getImgs());
		imageDao.addImages(uploadBatch.getNeedUploadImgs());
		if (classAlbumSend.getVideoInfo() != null) {
			classAlbumSend.getVideoInfo().setBatchId(id);
			videoDao.addVideo(classAlbumSend.getVideoInfo());
			uploadBatch.setVideoInfo(classAlbumSend.getVideoInfo());
		}
		batchDao.addBatch(uploadBatch);
		Task<?> task = new AlterAlbumTask(uploadBatch);
		task.setPriority(Task.Normal);
		task.setTaskId(taskId);
		addTask(task);
	}


	/**
	 * Queues the upload of one album-making image element. The batch is built with element id plus
	 * album id as its key, so posting the same element again replaces its earlier task: stopTask
	 * pauses and interrupts it and frees the id, since addTask would otherwise drop the new task
	 * as a duplicate. High priority lets it overtake queued Normal tasks.
	 */
	public synchronized void postAlbumElement(ElementTemplateBean elementTemplateBeans,String createTime) {
		UploadBatch uploadBatch = new UploadBatch(elementTemplateBeans.getElement_id()+elementTemplateBeans.getAlbum_id(), elementTemplateBeans.getAlbum_id(), "image", createTime, elementTemplateBeans.getElement_id()+elementTemplateBeans.getAlbum_id(),
				elementTemplateBeans.getImage(),elementTemplateBeans.getElement_id(),elementTemplateBeans.getCurrentPage());

		if(taskMap.get(uploadBatch.getTaskId()) != null){
			stopTask(uploadBatch.getTaskId());
		}

		batchDao.addUploadBatch(uploadBatch);

		Task<?> task = new UpLoadAlbumImageTask(uploadBatch);
		task.setPriority(Task.High);
		task.setTaskId(uploadBatch.getTaskId());
		addTask(task);
	}

	/**
	 * Queues one upload of an album page's elements as a JSON array. Each element becomes an
	 * object with its id, album id, template name, position, size, rotation, opacity and content.
	 * The list must not be empty, because the batch key, album id plus current page, comes from
	 * item 0.
	 */
	public synchronized void postAlbumElement(List<ElementTemplateBean> itemList,String createTime) {
		JSONArray dataArray = new JSONArray();
		try {
			for (int i = 0; i < itemList.size(); i++) {
				JSONObject dataObject = new JSONObject();
				dataObject.put("element_id", itemList.get(i).getElement_id());
				dataObject.put("album_id", itemList.get(i).getAlbum_id());
				dataObject.put("template_name", itemList.get(i).getTemplate_name());
				dataObject.put("x_ray", itemList.get(i).getX_ray());
				dataObject.put("y_ray", itemList.get(i).getY_ray());
				dataObject.put("width", itemList.get(i).getWidth());
				dataObject.put("height", itemList.get(i).getHeight());
				dataObject.put("rotate", itemList.get(i).getRotate());
				dataObject.put("opacity", itemList.get(i).getOpacity());
				dataObject.put("content", itemList.get(i).getContent());
				// other_content is added only for the certificate template, and the template name
				// must not be null, since equals is called on it.
				if(itemList.get(i).getTemplate_name().equals("certificate")) {
					dataObject.put("other_content",itemList.get(i).getOtherContent());
				}
				dataArray.put(i,dataObject);
				// Each element is marked unchanged as soon as it is serialized, before the upload
				// runs; a JSONException ends the loop, leaving later elements out of the array and
				// still marked changed.
				itemList.get(i).setHasChange(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// One batch per album page: a newer save of the same page finds the older task's id in
		// taskMap and stops it first.
		UploadBatch uploadBatch = new UploadBatch(itemList.get(0).getAlbum_id()+itemList.get(0).getCurrentPage(), itemList.get(0).getAlbum_id(), "others", createTime, itemList.get(0).getAlbum_id()+itemList.get(0).getCurrentPage(),
				dataArray.toString(),"",itemList.get(0).getCurrentPage());
		if(taskMap.get(uploadBatch.getTaskId()) != null){
			stopTask(uploadBatch.getTaskId());
		}
		batchDao.addUploadBatch(uploadBatch);
		Task<?> task = new UpLoadAlbumElements(uploadBatch);
		task.setPriority(Task.High);
		task.setTaskId(uploadBatch.getTaskId());
		addTask(task);
	}

	/**
	 * Records a new cook-book post; only UPLOAD_POST builds a batch. The week is stored as the
	 * public time, the meal type as eat type and mTime as given, isVideo is "0", and there is no
	 * audio or video. Images follow the same steps as postGrow, with the timestamp id as batch and
	 * entity id.
	 */
	public synchronized void post(CookBook2 cookBookSend, String ownerId, String childId, int postType, List<ImageInfo> deleteImgs, String mTime) {
		for (int i = 0; i < cookBookSend.getCookImages().size(); i++) {
			cookBookSend.getCookImages().get(i).setUploadType(UploadBatch.COOK);
			cookBookSend.getCookImages().get(i).setOriginalMd5(MD5.getFileMD5(cookBookSend.getCookImages().get(i).getLocalPath()));
		}
		UploadBatch uploadBatch = null;
		String id = System.currentTimeMillis() + "";
		String taskId = UUID.randomUUID().toString();
		if (postType == UploadBatch.UPLOAD_POST) {
			uploadBatch = new UploadBatch(id + "", UploadBatch.COOK, id + "", System.currentTimeMillis() + "", ownerId, "",postType,taskId);
		}
		uploadBatch.setTitle(cookBookSend.getTitle());
		uploadBatch.setContent(cookBookSend.getContent());
		uploadBatch.setEatType(cookBookSend.getType());
		uploadBatch.setPublicTime(cookBookSend.getWeek()+"");
		uploadBatch.setmTime(mTime);
		uploadBatch.setIsVideo("0");
		if (cookBookSend.getCookImages().size() == 0) {
			uploadBatch.setIsShow(UploadBatch.UPLOAD_NOTSHOW);
		} else {
			uploadBatch.setIsShow(UploadBatch.UPLOAD_SHOW);
		}
		uploadBatch.setPostState(UploadBatch.UPLOAD_POST_STATE_NOTREADY);
		ArrayList<ImageInfo> imgByMd5 = imageDao.getImgByMd5(cookBookSend.getCookImages(),UploadBatch.COOK);
		uploadBatch.setImages(imgByMd5);
		if (id != null) {
			for (int i = 0; i < cookBookSend.getCookImages().size(); i++) {
				cookBookSend.getCookImages().get(i).setEntityId(id);
				cookBookSend.getCookImages().get(i).setBatchId(id);
				cookBookSend.getCookImages().get(i).setUploadType(uploadBatch.getType());
				cookBookSend.getCookImages().get(i).setUpLoadState(0);
			}
		}
		uploadBatch.setNeedUploadImgs(cookBookSend.getCookImages());
		imageDao.addImages(uploadBatch.getNeedUploadImgs());
		batchDao.addBatch(uploadBatch);
		Task<?> task = new AlterAlbumTask(uploadBatch);
		task.setPriority(Task.Normal);
		task.setTaskId(taskId);
		addTask(task);
	}

	/**
	 * Records a new class timetable post, following the same steps as the cook-book post with
	 * COURSE as the type and the timetable's title, content and week.
	 */
	public synchronized void post(ClassTable classTableSend, String ownerId, String childId, int postType, List<ImageInfo> deleteImgs, String mtime) {
		for (int i = 0; i < classTableSend.getCourseImages().size(); i++) {
			classTableSend.getCourseImages().get(i).setUploadType(UploadBatch.COURSE);
			classTableSend.getCourseImages().get(i).setOriginalMd5(MD5.getFileMD5(classTableSend.getCourseImages().get(i).getLocalPath()));
		}
		UploadBatch uploadBatch = null;
		String id = System.currentTimeMillis() + "";
		String taskId = UUID.randomUUID().toString();
		if (postType == UploadBatch.UPLOAD_POST) {
			uploadBatch = new UploadBatch(id + "", UploadBatch.COURSE, id + "", System.currentTimeMillis() + "", ownerId, "",postType,taskId);
		}
		uploadBatch.setTitle(classTableSend.getTitle());
		uploadBatch.setPublicTime(classTableSend.getWeek()+"");
		uploadBatch.setContent(classTableSend.getContent());
		uploadBatch.setmTime(mtime);
		uploadBatch.setIsVideo("0");
		if (classTableSend.getCourseImages().size() == 0) {
			uploadBatch.setIsShow(UploadBatch.UPLOAD_NOTSHOW);
		} else {
			uploadBatch.setIsShow(UploadBatch.UPLOAD_SHOW);
		}
		uploadBatch.setPostState(UploadBatch.UPLOAD_POST_STATE_NOTREADY);
		ArrayList<ImageInfo> imgByMd5 = imageDao.getImgByMd5(classTableSend.getCourseImages(),UploadBatch.COURSE);
		uploadBatch.setImages(imgByMd5);
		if (id != null) {
			for (int i = 0; i < classTableSend.getCourseImages().size(); i++) {
				classTableSend.getCourseImages().get(i).setEntityId(id);
				classTableSend.getCourseImages().get(i).setBatchId(id);
				classTableSend.getCourseImages().get(i).setUploadType(uploadBatch.getType());
				classTableSend.getCourseImages().get(i).setUpLoadState(0);
			}
		}
		uploadBatch.setNeedUploadImgs(classTableSend.getCourseImages());
		imageDao.addImages(uploadBatch.getNeedUploadImgs());
		batchDao.addBatch(uploadBatch);
		Task<?> task = new AlterAlbumTask(uploadBatch);
		task.setPriority(Task.Normal);
		task.setTaskId(taskId);
		addTask(task);
	}

	/**
	 * Records a new class dynamic; only UPLOAD_POST builds a batch. The content becomes its title
	 * and childId is stored on it, while isShow, image tagging and the optional video follow
	 * postGrow.
	 */
	public synchronized void postDynamic(Dynamic classDynamicSend, String ownerId, String childId, String entityId, String batchId, int postType,String isVideo) {
		for (int i = 0; i < classDynamicSend.getImageInfos().size(); i++) {
			classDynamicSend.getImageInfos().get(i).setUploadType(UploadBatch.DYNAMIC);
			classDynamicSend.getImageInfos().get(i).setOriginalMd5(MD5.getFileMD5(classDynamicSend.getImageInfos().get(i).getLocalPath()));
		}
		UploadBatch uploadBatch = null;
		String id = System.currentTimeMillis() + "";
		String taskId = UUID.randomUUID().toString();
		if (postType == UploadBatch.UPLOAD_POST) {
			uploadBatch = new UploadBatch(id + "", UploadBatch.DYNAMIC, id + "", System.currentTimeMillis() + "", ownerId,entityId,postType,taskId);
		}
		uploadBatch.setTitle(classDynamicSend.getContent());
		uploadBatch.setChild_id(childId);
		uploadBatch.setIsVideo(isVideo);
		if (classDynamicSend.getImageInfos().size() == 0 && isVideo.equals("0")) {
			uploadBatch.setIsShow(UploadBatch.UPLOAD_NOTSHOW);
		} else if (isVideo.equals("1") && postType == UploadBatch.UPLOAD_EDIT){
			uploadBatch.setIsShow(UploadBatch.UPLOAD_NOTSHOW);
		} else{
			uploadBatch.setIsShow(UploadBatch.UPLOAD_SHOW);
		}
		uploadBatch.setPostState(UploadBatch.UPLOAD_POST_STATE_NOTREADY);
		ArrayList<ImageInfo> imgByMd5 = imageDao.getImgByMd5(classDynamicSend.getImageInfos(),UploadBatch.DYNAMIC);
		uploadBatch.setImages(imgByMd5);
		if (id != null) {
			for (int i = 0; i < classDynamicSend.getImageInfos().size(); i++) {
				classDynamicSend.getImageInfos().get(i).setEntityId(id);
				if (postType == UploadBatch.UPLOAD_EDIT) {
					classDynamicSend.getImageInfos().get(i).setBatchId(batchId);
				}else {
					classDynamicSend.getImageInfos().get(i).setBatchId(id);
				}
				classDynamicSend.getImageInfos().get(i).setUploadType(UploadBatch.DYNAMIC);
				classDynamicSend.getImageInfos().get(i).setUpLoadState(0);
			}
		}
		uploadBatch.setNeedUploadImgs(classDynamicSend.getImageInfos());
		imageDao.addImages(uploadBatch.getNeedUploadImgs());
		if (classDynamicSend.getVideoInfo() != null) {
			classDynamicSend.getVideoInfo().setBatchId(id);
			videoDao.addVideo(classDynamicSend.getVideoInfo());
			uploadBatch.setVideoInfo(classDynamicSend.getVideoInfo());
		}
		batchDao.addBatch(uploadBatch);
		Task<?> task = new AlterAlbumTask(uploadBatch);
		task.setPriority(Task.Normal);
		task.setTaskId(taskId);
		addTask(task);
	}

	/**
	 * Records a new parent-circle post; a batch is built only when postType equals 4. The batch is
	 * always marked open, and the stored images end up with the CIRCLE upload type and the
	 * timestamp id as batch and entity id.
	 */
	public synchronized void postCircle(CircleModel.PzlistBean classCircleSend, String ownerId, String entityId, String batchId, int postType, List<AudioInfo> deleteAudios, List<ImageInfo> deleteImgs, String isVideo) {
		for (int i = 0; i < classCircleSend.getImageInfoList().size(); i++) {
			classCircleSend.getImageInfoList().get(i).setUploadType(2);
			classCircleSend.getImageInfoList().get(i).setOriginalMd5(MD5.getFileMD5(classCircleSend.getImageInfoList().get(i).getLocalPath()));
		}
		UploadBatch uploadBatch = null;
		String id = System.currentTimeMillis() + "";
		String taskId = UUID.randomUUID().toString();
		if (postType == 4) {
			uploadBatch = new UploadBatch(id + "", UploadBatch.CIRCLE, id + "", System.currentTimeMillis() + "", ownerId, entityId,postType,taskId);
		}
		uploadBatch.setTitle(classCircleSend.getTitle());
		uploadBatch.setPosition(classCircleSend.getPosition());
		uploadBatch.setIsOpen("1");
		uploadBatch.setIsVideo(isVideo);
		if (classCircleSend.getImageInfoList().size() == 0 && isVideo.equals("0")) {
			uploadBatch.setIsShow(UploadBatch.UPLOAD_NOTSHOW);
		} else {
			uploadBatch.setIsShow(UploadBatch.UPLOAD_SHOW);
		}
		uploadBatch.setPostState(UploadBatch.UPLOAD_POST_STATE_NOTREADY);
		ArrayList<ImageInfo> imgByMd5 = imageDao.getImgByMd5(classCircleSend.getImageInfoList(),2);
		uploadBatch.setImages(imgByMd5);
		if (id != null) {
			for (int i = 0; i < classCircleSend.getImageInfoList().size(); i++) {
				classCircleSend.getImageInfoList().get(i).setEntityId(id);
				classCircleSend.getImageInfoList().get(i).setBatchId(id);
				classCircleSend.getImageInfoList().get(i).setUploadType(UploadBatch.CIRCLE);
				classCircleSend.getImageInfoList().get(i).setUpLoadState(0);
			}
		}
		uploadBatch.setNeedUploadImgs(classCircleSend.getImageInfoList());
		imageDao.addImages(uploadBatch.getNeedUploadImgs());
		if (classCircleSend.getVideoInfo() != null) {
			classCircleSend.getVideoInfo().setBatchId(id);
			videoDao.addVideo(classCircleSend.getVideoInfo());
			uploadBatch.setVideoInfo(classCircleSend.getVideoInfo());
		}
		batchDao.addBatch(uploadBatch);
		Task<?> task = new AlterAlbumTask(uploadBatch);
		task.setPriority(Task.Normal);
		task.setTaskId(taskId);
		addTask(task);
	}

	/**
	 * Records a new one-key-help request, copying the child, contact and loss details onto the
	 * batch and using startTime as its public time. getImage must return an ArrayList, because it
	 * is cast to one for the DAO calls; any other list type throws a ClassCastException before
	 * anything is stored.
	 */
	public synchronized void post(OneKeyHelpBean.SelfBean mSelf, int postType, String ownerId, String startTime, String usePortrait) {
		for (int i = 0; i < mSelf.getImage().size(); i++) {
			mSelf.getImage().get(i).setUploadType(UploadBatch.ONEKEYHELP);
			mSelf.getImage().get(i).setOriginalMd5(MD5.getFileMD5(mSelf.getImage().get(i).getLocalPath()));
		}
		UploadBatch uploadBatch = null;
		String id = System.currentTimeMillis() + "";
		String taskId = UUID.randomUUID().toString();
		if (postType == UploadBatch.UPLOAD_POST) {
			uploadBatch = new UploadBatch(id + "", UploadBatch.ONEKEYHELP, id + "", System.currentTimeMillis() + "", ownerId, "",postType,taskId);
		}
		uploadBatch.setChild_id(mSelf.getChild_id());
		uploadBatch.setContent(mSelf.getContent());
		uploadBatch.setChild_name(mSelf.getChild_name());
		uploadBatch.setUse_portrait(usePortrait);
		uploadBatch.setLost_time(mSelf.getLost_time());
		uploadBatch.setPosition(mSelf.getLocation());
		uploadBatch.setContact_1(mSelf.getContact_1());
		uploadBatch.setContact_2(mSelf.getContact_2());
		uploadBatch.setContact_phone_1(mSelf.getContact_phone_1());
		uploadBatch.setContact_phone_2(mSelf.getContact_phone_2());
		uploadBatch.setPublicTime(startTime);
		uploadBatch.setIsVideo("0");
		if (mSelf.getImage().size() == 0) {
			uploadBatch.setIsShow(UploadBatch.UPLOAD_NOTSHOW);
		} else {
			uploadBatch.setIsShow(UploadBatch.UPLOAD_SHOW);
		}
		uploadBatch.setPostState(UploadBatch.UPLOAD_POST_STATE_NOTREADY);
		ArrayList<ImageInfo> imgByMd5 = imageDao.getImgByMd5((ArrayList<ImageInfo>) mSelf.getImage(),4);
		uploadBatch.setImages(imgByMd5);
		if (id != null) {
			for (int i = 0; i < mSelf.getImage().size(); i++) {
				mSelf.getImage().get(i).setEntityId(id);
				mSelf.getImage().get(i).setBatchId(id);
				mSelf.getImage().get(i).setUploadType(uploadBatch.getType());
				mSelf.getImage().get(i).setUpLoadState(0);
			}
		}
		uploadBatch.setNeedUploadImgs((ArrayList<ImageInfo>) mSelf.getImage());
		imageDao.addImages(uploadBatch.getNeedUploadImgs());
		batchDao.addBatch(uploadBatch);
		Task<?> task = new AlterAlbumTask(uploadBatch);
		task.setPriority(Task.Normal);
		task.setTaskId(taskId);
		addTask(task);
	}

	/**
	 * Restarts a batch read back from storage. An album-making batch gets a High priority task
	 * chosen by its element type, "image" or "others", under its stored task id, and is marked
	 * WAIT even when neither matches. Any other batch gets a RecoverAlterAlbumTask. A stored task
	 * id still present in taskMap makes addTask ignore the new task.
	 */
	public synchronized void recoverUpLoad(UploadBatch uploadBatch) {
		if (uploadBatch.getType() == UploadBatch.MAKE_ALBUM) {
			if (uploadBatch.getElementType().equals("image")) {
				Task<?> task = new UpLoadAlbumImageTask(uploadBatch);
				task.setPriority(Task.High);
				task.setTaskId(uploadBatch.getTaskId());
				addTask(task);
			} else if (uploadBatch.getElementType().equals("others")) {
				Task<?> task = new UpLoadAlbumElements(uploadBatch);
				task.setPriority(Task.High);
				task.setTaskId(uploadBatch.getTaskId());
				addTask(task);
			}
			batchDao.changeBatchState(uploadBatch.getId(), UploadBatch.UPLOAD_STATE_WAIT);
		} else {
			Task<?> task = new RecoverAlterAlbumTask(uploadBatch);
			task.setPriority(Task.Normal);
			task.setTaskId(uploadBatch.getTaskId());
			addTask(task);
		}
	}

	/**
	 * Nothing queued runs until this is called, because only the monitor thread takes tasks from
	 * taskQueue.
	 */
	public void start() {
		startMonitor();
	}

	/**
	 * Both fragments are wrapped in new weak references, so this manager never keeps them alive.
	 * listener and netStateListener wrap the same UpLoadingFragment, which therefore receives both
	 * progress and bad-network calls.
	 */
	public void setListener(WeakReference<UpLoadingFragment> listener,WeakReference<UpFinishFragment> finishListener) {
		this.listener = new WeakReference<OnUploadListener>(listener.get());
		this.finishListener = new WeakReference<OnUploadListener>(finishListener.get());
		this.netStateListener = new WeakReference<OnNetStateListener>(listener.get());
	}

	public void setOnAlbumFinishedListener(OnAlbumFinishedListener listener){
		this.albumFinishedListener = listener;
	}

	public void setAlbumFailedListener(OnAlbumUpLoadFailedListener listener){
		this.albumFailedListener = listener;
	}

	/**
	 * Kept only weakly, so the listener must be held elsewhere to keep receiving calls.
	 */
	public void setOnUpFinishedListener(OnUpFinished listener){
		this.upFinished = new WeakReference<OnUpFinished>(listener);
	}

	/**
	 * A previous monitor is only asked to stop; it leaves its loop at its next check, up to about
	 * a second later, so for that moment two monitors may poll the same queue.
	 */
	public void startMonitor() {
		if (monitorThread != null) {
			stopMonitor();
		}
		monitorRunnable = new MonitorRunnable();
		monitorThread = new Thread(monitorRunnable);
		monitorThread.start();
	}

	/**
	 * monitorRunnable is null until startMonitor has run, so calling this first throws a
	 * NullPointerException.
	 */
	public void stopMonitor() {
		monitorRunnable.stopRequested = true;
	}

	/**
	 * Called by PostEnd with the growth id returned by a growth edit, or an empty string for the
	 * other completions, together with the batch type.
	 */
	public interface OnUpFinished {
		void finished(String entityId, int type);
	}

	// 监控线程：每秒从任务队列取出一个任务提交到线程池
	public class MonitorRunnable implements Runnable {
		public boolean stopRequested;

		/**
		 * Each pass polls without blocking, submits the task if there was one, then sleeps one
		 * second, so at most one task reaches the pool per second; ten queued image tasks take
		 * about ten seconds to hand over. The Future is stored under the task id for stopTask and
		 * stopAllTask.
		 */
		@Override
		public void run() {
			while (!stopRequested) {
				Task<?> task = taskQueue.poll();
				if (task != null && canSubmit(task) && isReady()) {
					try {
						// An exception from submit, such as a rejection from a shut-down pool, is
						// printed; the polled task is not put back into the queue.
						Future<?> future = executor.submit(task);
						Loger.e("添加任务时的taskiID",task.mId);
						futureMap.put(task.mId, future);
						Loger.e("futureMap中有几个task",""+futureMap.size());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				logQueue();
				// Interrupting this thread only cuts one sleep short; the loop ends only through
				// stopRequested.
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Logs runnables the pool has accepted but not yet started, which happens while all three
		 * workers are busy.
		 */
		public final void logQueue() {
			for (Runnable runnable : executor.getQueue()) {
				Loger.d("exes runnables", runnable.toString());
			}
		}

		/**
		 * Returns true unconditionally, as does canSubmit, so every polled task is submitted.
		 */
		public final boolean isReady() {
			return true;
		}

		public final boolean canSubmit(Task<?> newTask) {
			return true;
		}
	}


	/**
	 * Base of every upload step: a Callable run by the pool and Comparable for taskQueue's
	 * ordering. exit is set by setPause from a cancelling thread and read by the worker, and the
	 * HTTP fields are kept on the task so a subclass's setPause can abort a request the worker is
	 * blocked in.
	 */
	public abstract class Task<T> implements Callable<T>, Comparable<Task<?>> {
		public static final int Low = 1;
		public static final int Normal = 2;
		public static final int High = 3;
		public static final int Highest = 4;
		public int allCount;
		public int doneCount;
		/**
		 * A higher value is polled first; see compareTo.
		 */
		public int priority;
		public String mId;
		/**
		 * volatile so a value written by cancelTask or stopTask on another thread is seen by the
		 * worker loops that test it.
		 */
		public volatile boolean exit = false;
		public HttpClient httpClient;
		public PostMethod postMethod;
		public HttpPost httpPost;

		/**
		 * Every task starts at Normal priority until its creator calls setPriority.
		 */
		public Task() {
			this.toString();
			this.getClass().getName();
			setPriority(Normal);
			new Date();
		}

		public void setPause() {
			exit = true;
		}

		/**
		 * Runs prepare then finish and returns null; each task class here overrides call, so none
		 * of them uses this default.
		 */
		@Override
		public T call() throws Exception {
			prepare();
			finish();
			return null;
		}

		public abstract int prepare();

		public abstract int finish();

		public void setPriority(int priority) {
			this.priority = priority;
		}

		public void setTaskId(String taskId) {
			this.mId = taskId;
		}

		/**
		 * Gives descending priority order in the min-first PriorityBlockingQueue: a High task
		 * compared with a Normal one gives 2 - 3 = -1, so the High task is polled first. Equal
		 * priorities give 0, and the queue keeps no insertion order among them. A null argument
		 * makes this task compare as greater.
		 */
		@Override
		public int compareTo(Task<?> o) {
			if (o == null) {
				return 1;
			}
			return o.priority - priority;
		}
	}

	/**
	 * First stage of a batch: makes the type's first API call, adopts the server's batch and
	 * entity ids and queues the next tasks. A video batch continues with UpLoadVideoTask, or
	 * PostEnd for an edit; an image batch is compressed first and continues with one UpLoadTask
	 * per image left to send, or with PostEnd directly when the response group needs no image
	 * uploads.
	 */
	public class AlterAlbumTask extends Task<ClassNotice> {
		public UploadBatch batch;
		public AlterAlbumTask(UploadBatch batch) {
			this.batch = batch;
		}

		@Override
		public ClassNotice call() throws Exception{
			Loger.e("开始异步任务","开始异步任务");
			// isVideo "1" selects the video path; null or any other value takes the image path.
			if (batch.getIsVideo() != null && batch.getIsVideo().equals("1")) {
				Loger.e("上传小视频","上传小视频");
				try {
					com.elneto.mibaby.api.Result result = null;
					// The first call is chosen by type and post type: new growth, album, circle,
					// growth edit or new dynamic. The interrupt checks skip a call when stopTask
					// has already interrupted this worker.
					if ((batch.getType() == UploadBatch.GROWTH && batch.getPostType() != UploadBatch.UPLOAD_EDIT && !Thread.currentThread().isInterrupted())) {
						result = ApiClient.postGrowNew(application, batch);
					}else if ((batch.getType() == UploadBatch.ALBUM && !Thread.currentThread().isInterrupted())){
						result = ApiClient.postAlbumNew(application, batch);
					}else if ((batch.getType() == UploadBatch.CIRCLE && !Thread.currentThread().isInterrupted())){
						result = ApiClient.postCircleNew(application, batch);
					}else if (batch.getType() == UploadBatch.GROWTH && batch.getPostType() == UploadBatch.UPLOAD_EDIT ) {
						result = ApiClient.editGrowth(application, batch, null, null);
					}else if (batch.getType() == UploadBatch.DYNAMIC && batch.getPostType() == UploadBatch.UPLOAD_POST) {
						result = ApiClient.postDynamic(application, batch);
					}
					// Continues only when the code is one of those listed and the worker has not
					// been interrupted; any other code shows a toast and leaves the batch state as
					// stored.
					if ((result.getCode().equals("15013") && !Thread.currentThread().isInterrupted())
							|| (result.getCode().equals("18013")&& !Thread.currentThread().isInterrupted())
							|| (result.getCode().equals("15012")&& !Thread.currentThread().isInterrupted())
							|| (result.getCode().equals("29013")&& !Thread.currentThread().isInterrupted())
							|| (result.getCode().equals("15009")&& !Thread.currentThread().isInterrupted())
							|| (result.getCode().equals("39007")&& !Thread.currentThread().isInterrupted())) {
						Loger.e("上传小视频第一个接口成功","上传小视频第一个接口成功");
						JSONObject entity = (JSONObject) result.entity;
						String batchId = null;
						String newEntityId = null;
						// Later keys override earlier ones, so a response carrying both album_id
						// and dynamic_id yields the dynamic id.
						if (entity.has("growth_id")) {
							newEntityId = entity.getString("growth_id");
						}
						if (entity.has("album_id")) {
							newEntityId = entity.getString("album_id");
						}
						if (entity.has("pz_id")) {
							newEntityId = entity.getString("pz_id");
						}
						if (entity.has("dynamic_id")) {
							newEntityId = entity.getString("dynamic_id");
						}

						if(entity.has("batch_id")) {
							batchId = entity.getString("batch_id");
						}

						SharedPreferences prefs = SyncManager.getContext().getSharedPreferences("mibaby_private", Context.MODE_PRIVATE);
						prefs.getBoolean("oss_key", false);
						prefs.getBoolean("sequel_key", false);
						// Server ids replace the timestamp id in the batch row, the video row and
						// the in-memory batch, so later tasks and DAO calls use the server's batch
						// id.
						if (newEntityId != null && batchId != null && !Thread.currentThread().isInterrupted()) {
							batchDao.changeBatchId(batch.getId(), batchId, newEntityId);
							videoDao.changeBatchId(batch.getId(), batchId, newEntityId);
							batch.setId(batchId);
							batch.setEntityId(newEntityId);
						}

						// Keyed by the batch id read from the response, the id the rows carry
						// after changeBatchId.
						batchDao.changeBatchState(batchId, UploadBatch.UPLOAD_STATE_UPLOADING);
						batchDao.changePostState(batchId, UploadBatch.UPLOAD_POST_STATE_READY);
						if (listener != null && listener.get() != null) {
							listener.get().onProgress(batch, 0);
						}

						// A new video continues with UpLoadVideoTask under the video's id; an edit
						// goes straight to PostEnd under the batch id without sending the video.
						if (batch.getPostType() != UploadBatch.UPLOAD_EDIT) {
							Task<?> task = new UpLoadVideoTask(batch);
							task.setTaskId(batch.getVideoInfo().getVideoId());
							addTask(task);
						}else {
							if (!Thread.currentThread().isInterrupted()){
								Task<?> task = new PostEnd(batch);
								task.setTaskId(batch.getId());
								addTask(task);
							}
						}

					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplication().getApplicationContext(), "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}catch (InterruptedException e) {
					// An interrupt on this path is only logged and the batch state stays as it
					// was, unlike the image path below, which pauses it.
					Loger.e("点击暂停", "捕获InterruptedException");
					e.printStackTrace();
				}catch (Exception e) {
					// Any other failure pauses the batch, tells the network listener and shows a
					// toast.
					batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);

					if (netStateListener != null && netStateListener.get() != null) {
						netStateListener.get().onBadNetState(batch);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplication().getApplicationContext(), "上传异常，请重试", Toast.LENGTH_SHORT).show();

						}
					});

					Loger.e("网络太慢图片上传异常", "网络太慢图片上传异常" + e.toString());
				}
			}
			else {
				Loger.e("上传图片","上传图片");
				// needUploadImgs is given a copy of the list compressImageList returns, which is
				// getImages() itself. Both therefore hold the same items in the same order.
				batch.setNeedUploadImgs(new ArrayList<ImageInfo>(compressImageList(batch.getImages())));
				// compressImageList gave each newly processed image a fresh id, so rows matched by
				// this batch's temporary id are deleted here and the surviving images are written
				// back further down with addImages.
				imageDao.deleteByTemporaryId(batch.getId());
				if (batch.getId() != null) {
					// Walks backwards so removing index i leaves the indexes still to visit
					// unchanged. An image with no compressed MD5 is dropped from both lists, its
					// row deleted and a toast naming it posted. With three images where only index
					// 1 lacks an MD5, index 2 is kept, index 1 removed from both lists, and index
					// 0 kept.
					for (int i = batch.getNeedUploadImgs().size()-1; i >= 0 && !Thread.currentThread().isInterrupted(); i--) {
						if (batch.getNeedUploadImgs().get(i).getCompressedMd5() != null) {
							Loger.e("压缩的MD5", batch.getNeedUploadImgs().get(i).getCompressedMd5());
						} else {
							final String imageName = batch.getNeedUploadImgs().get(i).getName();
							imageDao.deleteImageById(batch.getNeedUploadImgs().get(i).getId(), batch.getId());
							batch.getNeedUploadImgs().remove(i);
							batch.getImages().remove(i);
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplication().getApplicationContext(), imageName + "图片异常，已移出上传", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}


				if (batch.getId() != null) {
					// Survivors take the current batch id as both entity and batch id, and the
					// batch's type, before being stored.
					for (int i = 0; i < batch.getNeedUploadImgs().size() && !Thread.currentThread().isInterrupted(); i++) {
						batch.getNeedUploadImgs().get(i).setEntityId(batch.getId());
						batch.getNeedUploadImgs().get(i).setBatchId(batch.getId());
						batch.getNeedUploadImgs().get(i).setUploadType(batch.getType());
					}
				}
				imageDao.addImages(batch.getNeedUploadImgs());
				// If the worker was interrupted, the first call is skipped and the batch state is
				// left as stored.
				if (!Thread.currentThread().isInterrupted()){
					Loger.e("发布的任务类型", batch.getType() + " ");
					com.elneto.mibaby.api.Result result = null;
					try {
						// One first call per type and post type. Notice and growth edits also send
						// the images and audios that post and postGrow stored in deleteDao for
						// this batch.
						if ((batch.getType() == UploadBatch.NOTICE && batch.getPostType() == UploadBatch.UPLOAD_POST)) {
							result = ApiClient.postNoticeNew(application, batch);
						} else if (batch.getType() == UploadBatch.NOTICE && batch.getPostType() == UploadBatch.UPLOAD_EDIT) {
							result = ApiClient.editNotice(application, batch, deleteDao.getImgsByBatchId(batch.getId()), deleteDao.getAudiosByBatchId(batch.getId()));
						} else if ((batch.getType() == UploadBatch.GROWTH && batch.getPostType() == UploadBatch.UPLOAD_POST)) {
							result = ApiClient.postGrowNew(application, batch);
						} else if (batch.getType() == UploadBatch.GROWTH && batch.getPostType() == UploadBatch.UPLOAD_EDIT) {
							result = ApiClient.editGrowth(application, batch, deleteDao.getImgsByBatchId(batch.getId()), deleteDao.getAudiosByBatchId(batch.getId()));
						} else if (batch.getType() == UploadBatch.ALBUM && batch.getPostType() == UploadBatch.UPLOAD_POST) {
							result = ApiClient.postAlbumNew(application, batch);
						} else if (batch.getType() == UploadBatch.ALBUM && batch.getPostType() == UploadBatch.UPLOAD_EDIT) {
							result = ApiClient.editAlbum(application, batch);
						} else if (batch.getType() == UploadBatch.COOK && batch.getPostType() == UploadBatch.UPLOAD_POST) {
							result = ApiClient.postCook(application, batch);
						} else if (batch.getType() == UploadBatch.COURSE && batch.getPostType() == UploadBatch.UPLOAD_POST) {
							result = ApiClient.postCourse(application, batch);
						} else if (batch.getType() == UploadBatch.CIRCLE) {
							result = ApiClient.postCircleNew(application, batch);
						}else if (batch.getType() == UploadBatch.ONEKEYHELP) {
							result = ApiClient.oneKeyHelpPostStart(application, batch);
						}else if (batch.getType() == UploadBatch.DYNAMIC) {
							result = ApiClient.postDynamic(application, batch);
						}
						Loger.e("发布result", result.toString());
						if (result != null && result.entity != null ) {
							// First group of codes: the entity exists and images may still need
							// sending. For a dynamic this group applies only when at least one
							// image remains; a dynamic with none falls to the second group.
							if ((batch.getType() == UploadBatch.NOTICE && (result.getCode().equals("14004") || result.getCode().equals("14009")))
									|| ((batch.getType() == UploadBatch.GROWTH) && (result.getCode().equals("15013") || result.getCode().equals("15012")))
									|| ((batch.getType() == UploadBatch.ALBUM) && (result.getCode().equals("18013") || result.getCode().equals("18012")))
									|| (batch.getType() == UploadBatch.COOK) && result.getCode().equals("38002")
									|| (batch.getType() == UploadBatch.COURSE) && result.getCode().equals("31002")
									|| (batch.getType() == UploadBatch.CIRCLE) && result.getCode().equals("29013")
									|| (batch.getType() == UploadBatch.ONEKEYHELP) && result.getCode().equals("35000")
									|| (batch.getType() == UploadBatch.DYNAMIC) && result.getCode().equals("39007") && batch.getNeedUploadImgs().size() > 0
									) {

								JSONObject entity = (JSONObject) result.entity;
								try {
									String batchId = null;
									String newEntityId = null;
									// The entity id comes from whichever type-specific key is
									// present, the last one checked winning if several are.
									if (entity.has("notice_id")) {
										newEntityId = entity.getString("notice_id");
									}
									if (entity.has("growth_id")) {
										newEntityId = entity.getString("growth_id");
									}
									if (entity.has("album_id")) {
										newEntityId = entity.getString("album_id");
									}
									if (entity.has("meal_id")) {
										newEntityId = entity.getString("meal_id");
									}
									if (entity.has("course_id")) {
										newEntityId = entity.getString("course_id");
									}
									if (entity.has("pz_id")) {
										newEntityId = entity.getString("pz_id");
									}
									if(entity.has("help_id")) {
										newEntityId = entity.getString("help_id");
										Loger.e("call:1 ",newEntityId);
									}
									if (entity.has("dynamic_id")) {
										newEntityId = entity.getString("dynamic_id");
									}
									if(entity.has("batch_id")) {
										batchId = entity.getString("batch_id");
									}
									// Only when both ids came back are the batch and image rows
									// and the in-memory batch switched to them; the state becomes
									// UPLOADING, the listener gets progress 0, and the images take
									// the new ids.
									if (newEntityId != null && batchId != null) {
										batchDao.changeBatchId(batch.getId(), batchId, newEntityId);
										imageDao.changeBatchId(batch.getId(), batchId, newEntityId);
										batch.setId(batchId);
										batch.setEntityId(newEntityId);
										batchDao.changeBatchState(batchId, UploadBatch.UPLOAD_STATE_UPLOADING);
										if (listener != null && listener.get() != null) {
											listener.get().onProgress(batch, 0);
										}
										if (newEntityId != null && batchId != null) {
											for (int i = 0; i < batch.getNeedUploadImgs().size() && !Thread.currentThread().isInterrupted() && !exit; i++) {
												batch.getNeedUploadImgs().get(i).setEntityId(newEntityId);
												batch.getNeedUploadImgs().get(i).setBatchId(batchId);
												batch.getNeedUploadImgs().get(i).setUploadType(batch.getType());
											}
										}
									}
									Loger.e("执行完setProgress", "执行完setProgress回到PostNotice");
									// Cook, course and one-key-help responses carry an image list
									// pairing a local id (getId) with a replacement id (getName);
									// the other types carry exist_image, a list of compressed MD5s
									// to skip.
									if ((batch.getType() == UploadBatch.COOK) || (batch.getType() == UploadBatch.COURSE) || (batch.getType() == UploadBatch.ONEKEYHELP)) {
										if (entity.has("image")) {
											Loger.e("进入if判断", "没进if判断");
											JSONArray jsonArray = entity.getJSONArray("image");
											if (jsonArray != null && jsonArray.length() > 0) {
												List<ImageInfo> imageInfos = ImageInfo.parseUpload(jsonArray);
												// 服务端返回的图片用新的ID替换本地ID，未返回的视为已上传
												for (int i = batch.getNeedUploadImgs().size() - 1; i >= 0 && !Thread.currentThread().isInterrupted() && !exit; i--) {
													// With local images A and B and a response holding
													// only A paired with X, A becomes X in the list and
													// in its row, while B, matched by no entry, is
													// marked state 3 in storage and removed.
													ImageInfo imageInfo = batch.getNeedUploadImgs().get(i);
													for (int j = 0; j < imageInfos.size() && !Thread.currentThread().isInterrupted()
															&& !exit; j++) {
														String name = imageInfos.get(j).getId();
														String id = imageInfos.get(j).getName();
														if (imageInfo.getId().equals(name)) {
															batch.getNeedUploadImgs().get(i).setId(id);
															imageDao.changeId(name, id);

															break;
														}
														if (j == imageInfos.size() - 1 && !imageInfo.getId().equals(name)) {
															imageDao.changeUpLoadState(imageInfo.getLocalPath(), batchId, 3);
															batch.getNeedUploadImgs().remove(i);
														}
													}
												}
											}
										}
									} else {
										if (entity.has("exist_image")) {
											Loger.e("进入if判断", "没进if判断");
											JSONArray jsonArray = entity.getJSONArray("exist_image");
											if (jsonArray != null && jsonArray.length() > 0) {
												List<ImageInfo> imageInfos = ImageInfo.parseExist(jsonArray);
												// 服务端已存在的图片不再上传
												for (int i = 0; i < imageInfos.size() && !Thread.currentThread().isInterrupted() && !exit; i++) {
													// Matching is by compressed MD5, so every local
													// image with that content is skipped, not just the
													// first; matches in needUploadImgs are marked state
													// 3 in storage and removed, and matches in the full
													// image list are marked 3 in memory.
													String md5 = imageInfos.get(i).getCompressedMd5();
													Iterator<ImageInfo> iterator = batch.getNeedUploadImgs().iterator();
													while (iterator.hasNext() && !Thread.currentThread().isInterrupted() && !exit) {
														ImageInfo j = iterator.next();
														if (j.getCompressedMd5().equals(md5)) {
															imageDao.changeUpLoadState(j.getLocalPath(), batchId, 3);
															iterator.remove();
														}
													}
													Iterator<ImageInfo> iterator1 = batch.getImages().iterator();
													while (iterator1.hasNext() && !Thread.currentThread().isInterrupted() && !exit) {
														ImageInfo j = iterator1.next();
														if (j.getCompressedMd5().equals(md5)) {
															j.setUpLoadState(3);
														}
													}
												}
											}
										}
									}
									// The post state becomes READY only after the lists are
									// settled, so a restore from here on skips the first call and
									// uploads only images still at state 0.
									batchDao.changePostState(batchId, UploadBatch.UPLOAD_POST_STATE_READY);

									// needUpload is the number of images left; UpLoadTask checks
									// batch.done() after each image to decide when PostEnd is due.
									batch.setNeedUpload(batch.getNeedUploadImgs().size());

									Loger.e("是否关闭线程", String.valueOf(exit));
									// One UpLoadTask per remaining image, with id image id plus
									// batch id. The loop stops at an interrupt or pause, so only
									// some images may be queued, and when none remain no task is
									// queued here.
									for (int i = 0; i < batch.getNeedUploadImgs().size() && !Thread.currentThread().isInterrupted()
											&& !exit; i++) {
										Task<?> task = new UpLoadTask(batch.getNeedUploadImgs().get(i), batch);
										task.setTaskId(batch.getNeedUploadImgs().get(i).getId() + batch.getId());
										addTask(task);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Loger.e("catch===========", e.toString());
								}
							} else if ((batch.getType() == UploadBatch.NOTICE && (result.getCode().equals("14016") || result.getCode().equals("14017"))
									|| ((batch.getType() == UploadBatch.GROWTH) && (result.getCode().equals("15000") || result.getCode().equals("15009")))
									|| (batch.getType() == UploadBatch.ALBUM) && (result.getCode().equals("18004") || result.getCode().equals("18020"))
									|| (batch.getType() == UploadBatch.CIRCLE) && result.getCode().equals("29000")
									|| (batch.getType() == UploadBatch.COOK) && result.getCode().equals("38008")
									|| (batch.getType() == UploadBatch.COURSE) && result.getCode().equals("38008")
									|| (batch.getType() == UploadBatch.ONEKEYHELP) && result.getCode().equals("35099")
									|| (batch.getType() == UploadBatch.DYNAMIC) && (batch.getNeedUploadImgs().size() == 0)
							)) {

								// Second group of codes: no image is sent on its own. The state is
								// set on the old id here and again after the ids are switched,
								// because changeBatchId moves the row to the new id.
								batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_UPLOADING);
								JSONObject entity = (JSONObject) result.entity;
								try {
									String batchId = null;
									String newEntityId = null;
									if (entity.has("notice_id")) {
										newEntityId = entity.getString("notice_id");
									}
									if (entity.has("growth_id")) {
										newEntityId = entity.getString("growth_id");
									}
									if (entity.has("album_id")) {
										newEntityId = entity.getString("album_id");
									}
									if (entity.has("meal_id")) {
										newEntityId = entity.getString("meal_id");
									}
									if (entity.has("course_id")) {
										newEntityId = entity.getString("course_id");
									}
									if (entity.has("pz_id")) {
										newEntityId = entity.getString("pz_id");
									}
									if (entity.has("dynamic_id")) {
										newEntityId = entity.getString("dynamic_id");
									}
									if(entity.has("help_id")) {
										newEntityId = entity.getString("help_id");
										Loger.e("call:1 ",newEntityId);
									}
									if(entity.has("batch_id")) {
										batchId = entity.getString("batch_id");
									}
									if (newEntityId != null && batchId != null) {
										batchDao.changeBatchId(batch.getId(), batchId, newEntityId);
										imageDao.changeBatchId(batch.getId(), batchId, newEntityId);
										batch.setId(batchId);
										batch.setEntityId(newEntityId);
										if (listener != null && listener.get() != null) {
											listener.get().onProgress(batch, 0);
										}
										if (newEntityId != null && batchId != null) {
											for (int i = 0; i < batch.getNeedUploadImgs().size() && !Thread.currentThread().isInterrupted()
													&& !exit; i++) {
												batch.getNeedUploadImgs().get(i).setEntityId(newEntityId);
												batch.getNeedUploadImgs().get(i).setBatchId(batchId);
												batch.getNeedUploadImgs().get(i).setUploadType(batch.getType());
											}
										}
									}
									// Each remaining image is marked state 3 in storage since no
									// image upload follows, and PostEnd is queued at once under
									// the batch id.
									for (int i = 0; i < batch.getNeedUploadImgs().size() && !Thread.currentThread().isInterrupted()
											&& !exit; i++) {
										ImageInfo imageInfo = batch.getNeedUploadImgs().get(i);
										imageDao.changeUpLoadState(imageInfo.getLocalPath(), batchId, 3);

									}
									batchDao.changePostState(batchId, UploadBatch.UPLOAD_POST_STATE_READY);
									batchDao.changeBatchState(batchId, UploadBatch.UPLOAD_STATE_UPLOADING);
									Loger.e("是否退出线程exit", String.valueOf(exit));
									Task<?> task = new PostEnd(batch);
									task.setTaskId(batch.getId());

									addTask(task);
								} catch (JSONException e) {

									e.printStackTrace();
								}
							} else {
								// Any other code shows a toast, pauses the batch and tells the
								// network listener.
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplication().getApplicationContext(), "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();

									}
								});
								batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);
								if (netStateListener != null && netStateListener.get() != null) {
									netStateListener.get().onBadNetState(batch);
								}
							}
						}
					} catch (InterruptedException e) {
						// An interrupt, as sent by stopTask, pauses the batch on this path.
						Loger.e("点击暂停", "捕获InterruptedException");
						batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);
						e.printStackTrace();
					}catch (SQLiteFullException e){
						// A full database or disk shows a long toast and pauses the batch; this
						// catch comes before the general one, which would otherwise take it.
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplication().getApplicationContext(), "内存空间已满，请清理空间后重试", Toast.LENGTH_LONG).show();
							}
						});
						Loger.e("磁盘空间已满","磁盘空间已满"+e.toString());
						batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);
						if (netStateListener != null && netStateListener.get() != null) {
							netStateListener.get().onBadNetState(batch);
						}
					}catch (Exception e) {
						batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);

						if (netStateListener != null && netStateListener.get() != null) {
							netStateListener.get().onBadNetState(batch);
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplication().getApplicationContext(), "上传异常，请重试", Toast.LENGTH_SHORT).show();

							}
						});
						Loger.e("网络太慢图片上传异常", "网络太慢图片上传异常" + e.toString());
					}
				}
			}
			Loger.e("结束开始接口任务", "结束开始接口任务");
			return null;
		}

		@Override
		public int prepare() {
			return 0;
		}

		@Override
		public int finish() {
			return 0;
		}
	}

	// 从数据库恢复未完成的上传批次并继续上传
	public class RecoverAlterAlbumTask extends Task<ClassNotice> {
		public UploadBatch batch;

		public RecoverAlterAlbumTask(UploadBatch batch) {
			this.batch = batch;
		}

		@Override
		public ClassNotice call() throws Exception {
			// Media lists are reloaded from storage by the stored batch id, replacing whatever the
			// batch object held, before the post state picks the path.
			Loger.e("进入恢复任务", "进入恢复任务");
			batch.setImages(imageDao.getImagesByBatchId(batch.getId()));
			batch.setAudioInfos(audioDao.getAudiosByBatchId(batch.getId()));
			batch.setVideoInfo(videoDao.getVideoByBatchId(batch.getId()));
			Loger.e("uploadBatch中的图片数量", "" + batch.getImages().size());
			Loger.e("公告发布状态$$$", "" + batch.getPostState());
			// NOTREADY means the first call never completed, so it is made again as in
			// AlterAlbumTask; READY, further down, only queues the remaining uploads.
			if (batch.getPostState() == UploadBatch.UPLOAD_POST_STATE_NOTREADY) {
				if (batch.getIsVideo() != null && batch.getIsVideo().equals("1")) {
					Loger.e("上传小视频", "上传小视频");
					try {
						com.elneto.mibaby.api.Result result = null;
						if (batch.getType() == UploadBatch.GROWTH && batch.getPostType() != UploadBatch.UPLOAD_EDIT && !Thread.currentThread().isInterrupted()) {
							result = ApiClient.postGrowNew(application, batch);
						} else if (batch.getType() == UploadBatch.ALBUM && !Thread.currentThread().isInterrupted()) {
							result = ApiClient.postAlbumNew(application, batch);
						} else if (batch.getType() == UploadBatch.GROWTH && batch.getPostType() == UploadBatch.UPLOAD_EDIT) {
							result = ApiClient.editGrowth(application, batch, null, null);
						} else if (batch.getType() == UploadBatch.CIRCLE && !Thread.currentThread().isInterrupted()) {
							result = ApiClient.postCircleNew(application, batch);
						} else if (batch.getType() == UploadBatch.DYNAMIC && batch.getPostType() == UploadBatch.UPLOAD_POST) {
							result = ApiClient.postDynamic(application, batch);
						}
						if ((result.getCode().equals("15013") && !Thread.currentThread().isInterrupted())
								|| (result.getCode().equals("18013") && !Thread.currentThread().isInterrupted())
								|| (result.getCode().equals("15012") && !Thread.currentThread().isInterrupted())
								|| (result.getCode().equals("29013") && !Thread.currentThread().isInterrupted())
								|| (result.getCode().equals("15009") && !Thread.currentThread().isInterrupted())
								|| (result.getCode().equals("39007") && !Thread.currentThread().isInterrupted())) {
							Loger.e("上传小视频第一个接口成功", "上传小视频第一个接口成功");
							JSONObject entity = (JSONObject) result.entity;
							String batchId = null;
							String newEntityId = null;
							if (entity.has("notice_id")) {
								newEntityId = entity.getString("notice_id");
							}
							if (entity.has("growth_id")) {
								newEntityId = entity.getString("growth_id");
							}
							if (entity.has("album_id")) {
								newEntityId = entity.getString("album_id");
							}
							if (entity.has("pz_id")) {
								newEntityId = entity.getString("pz_id");
							}
							if (entity.has("dynamic_id")) {
								newEntityId = entity.getString("dynamic_id");
							}
							if (entity.has("batch_id")) {
								batchId = entity.getString("batch_id");
								Loger.e("上传视频返回的batch_id", batchId);
							}
							SharedPreferences prefs = SyncManager.getContext().getSharedPreferences("mibaby_private", Context.MODE_PRIVATE);
							prefs.getBoolean("oss_key", false);
							prefs.getBoolean("sequel_key", false);
							if (newEntityId != null && batchId != null && !Thread.currentThread().isInterrupted()) {
								batchDao.changeBatchId(batch.getId(), batchId, newEntityId);
								videoDao.changeBatchId(batch.getId(), batchId, newEntityId);
								batch.setId(batchId);
								batch.setEntityId(newEntityId);
							}
							batchDao.changeBatchState(batchId, UploadBatch.UPLOAD_STATE_UPLOADING);
							batchDao.changePostState(batchId, UploadBatch.UPLOAD_POST_STATE_READY);
							if (listener != null && listener.get() != null) {
								// Progress -1 is sent here where AlterAlbumTask sends 0 at the
								// same point.
								listener.get().onProgress(batch, -1);
							}
							// As in AlterAlbumTask, an edit skips the video upload and goes to the end call.
							if (batch.getPostType() != UploadBatch.UPLOAD_EDIT) {
								Task<?> task = new UpLoadVideoTask(batch);
								task.setTaskId(batch.getVideoInfo().getVideoId());
								addTask(task);
							} else {
								Task<?> task = new PostEnd(batch);
								task.setTaskId(batch.getId());
								addTask(task);
							}
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplication().getApplicationContext(), "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (InterruptedException e) {
						Loger.e("点击暂停", "捕获InterruptedException");
						e.printStackTrace();
					} catch (Exception e) {
						Loger.e("网络太慢图片上传异常", "网络太慢图片上传异常" + e.toString());
						batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);
						if (netStateListener != null && netStateListener.get() != null) {
							netStateListener.get().onBadNetState(batch);
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplication().getApplicationContext(), "上传异常，请重试", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} else {
					Loger.e("上传图片", "上传图片");
					Loger.e("未调用发布公告接口", "未调用发布公告接口");
					Loger.e("恢复后压缩前", "" + batch.getImages().size());
					// Same compression, removal and re-tagging as AlterAlbumTask's image path,
					// applied to the images reloaded from storage.
					batch.setNeedUploadImgs(new ArrayList<ImageInfo>(compressImageList(batch.getImages())));
					Loger.e("恢复后压缩后", "" + batch.getNeedUploadImgs().size());
					imageDao.deleteByTemporaryId(batch.getId());
					if (batch.getId() != null) {
						for (int i = batch.getNeedUploadImgs().size() - 1; i >= 0 && !Thread.currentThread().isInterrupted(); i--) {
							if (batch.getNeedUploadImgs().get(i).getCompressedMd5() != null) {
								Loger.e("压缩的MD5", "ID:" + String.valueOf(batch.getNeedUploadImgs().get(i)) + "   MD5:"
										+ batch.getNeedUploadImgs().get(i).getCompressedMd5());
							} else {
								final String imageName = batch.getNeedUploadImgs().get(i).getName();
								imageDao.deleteImageById(batch.getNeedUploadImgs().get(i).getId(), batch.getId());
								batch.getNeedUploadImgs().remove(i);
								batch.getImages().remove(i);
								handler.post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplication().getApplicationContext(), imageName + "图片异常，已移出上传", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}
					if (batch.getId() != null) {
						for (int i = 0; i < batch.getNeedUploadImgs().size() && !Thread.currentThread().isInterrupted(); i++) {
							batch.getNeedUploadImgs().get(i).setEntityId(batch.getId());
							batch.getNeedUploadImgs().get(i).setBatchId(batch.getId());
							batch.getNeedUploadImgs().get(i).setUploadType(batch.getType());
						}
					}
					imageDao.addImages(batch.getNeedUploadImgs());
					try {
						com.elneto.mibaby.api.Result result = null;
						if (batch.getType() == UploadBatch.NOTICE && batch.getPostType() == UploadBatch.UPLOAD_POST) {
							result = ApiClient.postNoticeNew(application, batch);
						} else if (batch.getType() == UploadBatch.NOTICE && batch.getPostType() == UploadBatch.UPLOAD_EDIT) {
							result = ApiClient.editNotice(application, batch, deleteDao.getImgsByBatchId(batch.getId()), deleteDao.getAudiosByBatchId(batch.getId()));
						} else if (batch.getType() == UploadBatch.GROWTH && batch.getPostType() == UploadBatch.UPLOAD_POST) {
							result = ApiClient.postGrowNew(application, batch);
						} else if (batch.getType() == UploadBatch.GROWTH && batch.getPostType() == UploadBatch.UPLOAD_EDIT) {
							result = ApiClient.editGrowth(application, batch, deleteDao.getImgsByBatchId(batch.getId()), deleteDao.getAudiosByBatchId(batch.getId()));
						} else if (batch.getType() == UploadBatch.CIRCLE) {
							result = ApiClient.postCircleNew(application, batch);
						} else if (batch.getType() == UploadBatch.ALBUM && batch.getPostType() == UploadBatch.UPLOAD_POST) {
							result = ApiClient.postAlbumNew(application, batch);
						} else if (batch.getType() == UploadBatch.ALBUM && batch.getPostType() == UploadBatch.UPLOAD_EDIT) {
							result = ApiClient.editAlbum(application, batch);
						} else if (batch.getType() == UploadBatch.COOK && batch.getPostType() == UploadBatch.UPLOAD_POST) {
							result = ApiClient.postCook(application, batch);
						} else if (batch.getType() == UploadBatch.COURSE && batch.getPostType() == UploadBatch.UPLOAD_POST) {
							result = ApiClient.postCourse(application, batch);
						} else if (batch.getType() == UploadBatch.ONEKEYHELP && batch.getPostType() == UploadBatch.UPLOAD_POST) {
							result = ApiClient.oneKeyHelpPostStart(application, batch);
						} else if (batch.getType() == UploadBatch.DYNAMIC && batch.getPostType() == UploadBatch.UPLOAD_POST) {
							result = ApiClient.postDynamic(application, batch);
						}
						Loger.e("发布公告和编辑公告result", result.toString());
						// Without a result or entity the task returns with the batch state
						// unchanged.
						if (result == null || result.entity == null) {
							return null;
						}
						// Same code groups as AlterAlbumTask, plus 15018 in this group and 15007
						// in the second for growth; a dynamic here needs only its code, with no
						// image count check.
						if ((batch.getType() == UploadBatch.NOTICE && (result.getCode().equals("14004") || result.getCode().equals("14009")))
								|| (batch.getType() == UploadBatch.GROWTH && (result.getCode().equals("15013") || result.getCode().equals("15012")
								|| result.getCode().equals("15018")))
								|| (batch.getType() == UploadBatch.ALBUM && (result.getCode().equals("18013") || result.getCode().equals("18012")))
								|| (batch.getType() == UploadBatch.COOK && result.getCode().equals("38002"))
								|| (batch.getType() == UploadBatch.COURSE && result.getCode().equals("31002"))
								|| (batch.getType() == UploadBatch.CIRCLE && result.getCode().equals("29013"))
								|| (batch.getType() == UploadBatch.ONEKEYHELP && result.getCode().equals("35000"))
								|| (batch.getType() == UploadBatch.DYNAMIC && result.getCode().equals("39007"))) {
							JSONObject entity = (JSONObject) result.entity;
							try {
								String batchId = null;
								String newEntityId = null;
								if (entity.has("notice_id")) {
									newEntityId = entity.getString("notice_id");
								}
								if (entity.has("growth_id")) {
									newEntityId = entity.getString("growth_id");
								}
								if (entity.has("album_id")) {
									newEntityId = entity.getString("album_id");
								}
								if (entity.has("meal_id")) {
									newEntityId = entity.getString("meal_id");
								}
								if (entity.has("course_id")) {
									newEntityId = entity.getString("course_id");
								}
								if (entity.has("pz_id")) {
									newEntityId = entity.getString("pz_id");
								}
								if (entity.has("batch_id")) {
									batchId = entity.getString("batch_id");
								}
								if (entity.has("help_id")) {
									newEntityId = entity.getString("help_id");
								}
								if (entity.has("dynamic_id")) {
									newEntityId = entity.getString("dynamic_id");
								}
								if (newEntityId != null && batchId != null) {
									batchDao.changeBatchId(batch.getId(), batchId, newEntityId);
									imageDao.changeBatchId(batch.getId(), batchId, newEntityId);
									batch.setId(batchId);
									batch.setEntityId(newEntityId);
									batchDao.changeBatchState(batchId, UploadBatch.UPLOAD_STATE_UPLOADING);
									if (listener != null && listener.get() != null) {
										listener.get().onProgress(batch, -1);
									}
									if (newEntityId != null && batchId != null) {
										for (int i = 0; i < batch.getNeedUploadImgs().size() && !Thread.currentThread().isInterrupted(); i++) {
											batch.getNeedUploadImgs().get(i).setEntityId(newEntityId);
											batch.getNeedUploadImgs().get(i).setBatchId(batchId);
											batch.getNeedUploadImgs().get(i).setUploadType(batch.getType());
										}
									}
								}
								Loger.e("执行完setProgress", "执行完setProgress回到PostNotice");
								// Only cook and course use the id pairing here; every other type,
								// one-key help included, goes through exist_image.
								if (batch.getType() != UploadBatch.COOK && batch.getType() != UploadBatch.COURSE) {
									if (entity.has("exist_image")) {
										Loger.e("进入if判断", "没进if判断");
										JSONArray jsonArray = entity.getJSONArray("exist_image");
										if (jsonArray != null && jsonArray.length() > 0) {
											List<ImageInfo> imageInfos = ImageInfo.parseExist(jsonArray);
											for (int i = 0; i < imageInfos.size() && !Thread.currentThread().isInterrupted(); i++) {
												String md5 = imageInfos.get(i).getCompressedMd5();
												Iterator<ImageInfo> iterator = batch.getNeedUploadImgs().iterator();
												while (iterator.hasNext() && !Thread.currentThread().isInterrupted()) {
													ImageInfo j = iterator.next();
													if (j.getCompressedMd5().equals(md5)) {
														imageDao.changeUpLoadState(j.getLocalPath(), batchId, 3);
														iterator.remove();
													}
												}
												Iterator<ImageInfo> iterator1 = batch.getImages().iterator();
												while (iterator1.hasNext() && !Thread.currentThread().isInterrupted()) {
													ImageInfo j = iterator1.next();
													if (j.getCompressedMd5().equals(md5)) {
														j.setUpLoadState(3);
													}
												}
											}
										}
									}
								} else if (entity.has("image")) {
									Loger.e("进入if判断", "没进if判断");
									JSONArray jsonArray = entity.getJSONArray("image");
									if (jsonArray != null && jsonArray.length() > 0) {
										List<ImageInfo> imageInfos = ImageInfo.parseUpload(jsonArray);
										// Same pairing as in AlterAlbumTask: an image whose id
										// matches an entry's getId takes that entry's getName, and
										// an image matched by no entry is marked state 3 and
										// dropped.
										for (int i = batch.getNeedUploadImgs().size() - 1; i >= 0 && !Thread.currentThread().isInterrupted() && !exit; i--) {
											ImageInfo imageInfo = batch.getNeedUploadImgs().get(i);
											for (int j = 0; j < imageInfos.size() && !Thread.currentThread().isInterrupted() && !exit; j++) {
												String id = imageInfos.get(j).getId();
												String name = imageInfos.get(j).getName();
												if (imageInfo.getId().equals(id)) {
													batch.getNeedUploadImgs().get(i).setId(name);
													imageDao.changeId(id, name);
													break;
												}
												if (j == imageInfos.size() - 1 && !imageInfo.getId().equals(id)) {
													imageDao.changeUpLoadState(imageInfo.getLocalPath(), batchId, 3);
													batch.getNeedUploadImgs().remove(i);
												}
											}
										}
									}
								}
								// READY is stored before the image tasks are queued, so a second
								// restore queues only images still at state 0.
								batchDao.changePostState(batchId, UploadBatch.UPLOAD_POST_STATE_READY);
								batch.setNeedUpload(batch.getNeedUploadImgs().size());
								for (int i = 0; i < batch.getNeedUploadImgs().size() && !Thread.currentThread().isInterrupted(); i++) {
									Task<?> task = new UpLoadTask(batch.getNeedUploadImgs().get(i), batch);
									task.setTaskId(batch.getNeedUploadImgs().get(i).getId() + batch.getId());
									addTask(task);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Loger.e("catch===========", e.toString());
							}
						} else if ((batch.getType() == UploadBatch.NOTICE && (result.getCode().equals("14016") || result.getCode().equals("14017")))
								|| (batch.getType() == UploadBatch.GROWTH && (result.getCode().equals("15000") || result.getCode().equals("15009")
								|| result.getCode().equals("15007")))
								|| (batch.getType() == UploadBatch.ALBUM && (result.getCode().equals("18004") || result.getCode().equals("18020")))
								|| (batch.getType() == UploadBatch.CIRCLE && result.getCode().equals("29000"))
								|| (batch.getType() == UploadBatch.COOK && result.getCode().equals("38008"))
								|| (batch.getType() == UploadBatch.COURSE && result.getCode().equals("38008"))
								|| (batch.getType() == UploadBatch.ONEKEYHELP && result.getCode().equals("35099"))
								|| (batch.getType() == UploadBatch.DYNAMIC && batch.getNeedUploadImgs().size() == 0)) {
							// Second group: every remaining image is marked state 3 in storage and
							// PostEnd follows directly.
							JSONObject entity = (JSONObject) result.entity;
							try {
								String batchId = null;
								String newEntityId = null;
								if (entity.has("notice_id")) {
									newEntityId = entity.getString("notice_id");
								}
								if (entity.has("growth_id")) {
									newEntityId = entity.getString("growth_id");
								}
								if (entity.has("album_id")) {
									newEntityId = entity.getString("album_id");
								}
								if (entity.has("meal_id")) {
									newEntityId = entity.getString("meal_id");
								}
								if (entity.has("course_id")) {
									newEntityId = entity.getString("course_id");
								}
								if (entity.has("pz_id")) {
									newEntityId = entity.getString("pz_id");
								}
								if (entity.has("help_id")) {
									newEntityId = entity.getString("help_id");
									Loger.e("call:1 ", newEntityId);
								}
								if (entity.has("batch_id")) {
									batchId = entity.getString("batch_id");
								}
								if (newEntityId != null && batchId != null) {
									batchDao.changeBatchId(batch.getId(), batchId, newEntityId);
									imageDao.changeBatchId(batch.getId(), batchId, newEntityId);
									batch.setId(batchId);
									batch.setEntityId(newEntityId);
									batchDao.changeBatchState(batchId, UploadBatch.UPLOAD_STATE_UPLOADING);
									if (listener != null && listener.get() != null) {
										listener.get().onProgress(batch, 0);
									}
									if (newEntityId != null && batchId != null) {
										for (int i = 0; i < batch.getNeedUploadImgs().size() && !Thread.currentThread().isInterrupted(); i++) {
											batch.getNeedUploadImgs().get(i).setEntityId(newEntityId);
											batch.getNeedUploadImgs().get(i).setBatchId(batchId);
											batch.getNeedUploadImgs().get(i).setUploadType(batch.getType());
										}
									}
								}
								for (int i = 0; i < batch.getNeedUploadImgs().size() && !Thread.currentThread().isInterrupted(); i++) {
									ImageInfo imageInfo = batch.getNeedUploadImgs().get(i);
									imageDao.changeUpLoadState(imageInfo.getLocalPath(), batchId, 3);
								}
								batchDao.changePostState(batchId, UploadBatch.UPLOAD_POST_STATE_READY);
								Task<?> task = new PostEnd(batch);
								task.setTaskId(batch.getId());
								addTask(task);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplication().getApplicationContext(), "服务器异常，请稍后重试", Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (InterruptedException e) {
						Loger.e("点击暂停", "捕获InterruptedException");
						e.printStackTrace();
					} catch (SQLiteFullException e) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplication().getApplicationContext(), "内存空间已满，请清理空间后重试", Toast.LENGTH_LONG).show();
							}
						});
						Loger.e("磁盘空间已满", "磁盘空间已满" + e.toString());
						batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);
						if (netStateListener != null && netStateListener.get() != null) {
							netStateListener.get().onBadNetState(batch);
						}
					} catch (Exception e) {
						batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);
						if (netStateListener != null && netStateListener.get() != null) {
							netStateListener.get().onBadNetState(batch);
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplication().getApplicationContext(), "上传异常，请重试", Toast.LENGTH_SHORT).show();
							}
						});
						Loger.e("网络太慢图片上传异常", "网络太慢图片上传异常" + e.toString());
					}
				}
			} else if (batch.getPostState() == UploadBatch.UPLOAD_POST_STATE_READY && !Thread.currentThread().isInterrupted()) {
				// READY means the first call already completed. A video batch goes to PostEnd when
				// its video is at state 3 and otherwise sends the video again; isVideo must be set
				// for this branch.
				Loger.e("已调用发布接口", "已调用发布接口");
				if (batch.getIsVideo().equals("1") && !Thread.currentThread().isInterrupted()) {
					if (batch.getVideoInfo().getUpLoadState() == 3) {
						Task<?> task = new PostEnd(batch);
						task.setTaskId(batch.getId());
						addTask(task);
					} else {
						Task<?> task = new UpLoadVideoTask(batch);
						task.setTaskId(batch.getVideoInfo().getVideoId());
						addTask(task);
					}
				} else {
					// Images still at state 0 are the ones to send. Five stored images with three
					// at state 3 give needUpload 2 and two UpLoadTasks; with all five at 3,
					// PostEnd is queued at once.
					ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
					for (int i = 0; i < batch.getImages().size() && !Thread.currentThread().isInterrupted(); i++) {
						if (batch.getImages().get(i).getUpLoadState() == 0) {
							list.add(batch.getImages().get(i));
						}
					}
					batch.setNeedUploadImgs(list);
					batch.setNeedUpload(batch.getNeedUploadImgs().size());
					Loger.e("恢复后需要上传几张图片", "" + batch.getNeedUpload());
					if (batch.getNeedUpload() == 0 && !Thread.currentThread().isInterrupted()) {
						Task<?> task = new PostEnd(batch);
						task.setTaskId(batch.getId());
						addTask(task);
					} else {
						for (int i = 0; i < batch.getNeedUploadImgs().size() && !Thread.currentThread().isInterrupted(); i++) {
							Task<?> task = new UpLoadTask(batch.getNeedUploadImgs().get(i), batch);
							task.setTaskId(batch.getNeedUploadImgs().get(i).getId() + batch.getId());
							addTask(task);
						}
					}
					// A batch waiting to resume is shown as uploading once its tasks are queued.
					if (batch.getUpLoadState() == UploadBatch.UPLOAD_STATE_WAIT) {
						batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_UPLOADING);
					}
				}
			}
			return null;
		}

		@Override
		public int prepare() {
			return 0;
		}

		@Override
		public int finish() {
			return 0;
		}
	}

	/**
	 * Sends one compressed image of a batch to the type's image endpoint and counts it on the
	 * batch. Every UpLoadTask of a batch holds the same UploadBatch, so uploaded counts add up
	 * across them and the task that makes done() true queues PostEnd.
	 */
	public class UpLoadTask extends Task<com.elneto.mibaby.api.Result> {
		public ImageInfo image;
		public UploadBatch batch;
		public UpLoadTask(ImageInfo image, UploadBatch batch) {
			this.image = image;
			this.batch = batch;
		}

		@Override
		public void setPause() {
			// Also aborts and releases the open request and drops the client, so a worker blocked
			// in the upload call can return; the exit flag alone does not reach a blocking call.
			super.setPause();
			if(httpPost != null) {
				httpPost.abort();
			}
			if(postMethod != null) {
				postMethod.abort();
				postMethod.releaseConnection();
				httpClient = null;
				postMethod = null;
			}
		}

		@Override
		public com.elneto.mibaby.api.Result call() throws Exception {
			Loger.e("图片压缩路径",image.getCompressPath()==null?"图片压缩路径为空":image.getCompressPath().toString());
			try{
				File file = new File(image.getCompressPath());
				// The finally block of an earlier attempt deletes the compressed file, so a retry
				// compresses again; compressImage keeps the image id sent as client_image_id.
				if (!file.exists() || file.length() <= 0) {
					compressImage(image);
					Loger.e("上传前重新压缩了","上传前重新压缩了");
				}
				// State 1 is set only on the in-memory image; the stored state becomes 3 after a
				// send whose code is listed below.
				image.setUpLoadState(1);
				com.elneto.mibaby.api.Result result = null;
				String url = "";
				// The endpoint depends only on the batch type.
				if(batch.getType() == UploadBatch.NOTICE && !Thread.currentThread().isInterrupted()){
					url = URLs.POST_NOTICE_ADD;
				}else if (batch.getType() == UploadBatch.GROWTH && !Thread.currentThread().isInterrupted()) {
					url = URLs.POST_GROW_ADD;
				}else if ((batch.getType() == UploadBatch.ALBUM && !Thread.currentThread().isInterrupted())) {
					url = URLs.POST_ALBUM_ADD;
				}else if ((batch.getType() == UploadBatch.COOK && !Thread.currentThread().isInterrupted())) {
					url = URLs.POST_COOK_ADD;
				}else if ((batch.getType() == UploadBatch.COURSE && !Thread.currentThread().isInterrupted())) {
					url = URLs.POST_COURSE_ADD;
				}else if ((batch.getType() == UploadBatch.CIRCLE && !Thread.currentThread().isInterrupted())) {
					url  = "https://l.service.example/parentingZone/addImage";
				} else if (batch.getType() == UploadBatch.ONEKEYHELP && !Thread.currentThread().isInterrupted()) {
					url = "https://l.service.example/OneKeyHelp/uploadImage";
				} else if (batch.getType() == UploadBatch.DYNAMIC && !Thread.currentThread().isInterrupted()) {
					url = "https://l.service.example/Dynamic/addImage";
				}
				Map<String, Object> params = new HashMap<String, Object>();
				Map<String, File> files = new HashMap<String, File>();
				// Cook, course and one-key help send a type key with the entity id (none for
				// one-key help), the image id and the file under the part name "image"; the other
				// types send batch id, name, client image id, size, compressed MD5, width and
				// height, with the file under the image's name.
				if ((batch.getType() == UploadBatch.COOK) || (batch.getType() == UploadBatch.COURSE) || (batch.getType() == UploadBatch.ONEKEYHELP)) {
					if (batch.getType() == UploadBatch.COOK){
						params.put("meal_id", image.getEntityId());
						params.put("name", "image");
					}else if (batch.getType() == UploadBatch.COURSE) {
						params.put("course_id", image.getEntityId());
						params.put("name", "image");
					}

					params.put("image_id", image.getId());
					File upLoadFile = new File(image.getCompressPath());
					// A missing or empty file is not attached, and the request is still sent
					// without it.
					if (upLoadFile.exists() && upLoadFile.length() > 0) {
						files.put("image", upLoadFile);
					}
				} else {
					if (batch.getType() == UploadBatch.GROWTH && !Thread.currentThread().isInterrupted()) {
						params.put("children_ids", batch.getChildrenIds());
						params.put("item_id", image.getEntityId());
					}else if ((batch.getType() == UploadBatch.ALBUM && !Thread.currentThread().isInterrupted())){
						params.put("album_id", image.getEntityId());
					}else if (batch.getType() == UploadBatch.NOTICE && !Thread.currentThread().isInterrupted()) {
						params.put("notice_id", image.getEntityId());
					}else if (batch.getType() == UploadBatch.CIRCLE && !Thread.currentThread().isInterrupted()) {
						params.put("pz_id", image.getEntityId());
					} else if (batch.getType() == UploadBatch.ONEKEYHELP && !Thread.currentThread().isInterrupted()) {
						params.put("pz_id", image.getEntityId());
					}else if (batch.getType() == UploadBatch.DYNAMIC && !Thread.currentThread().isInterrupted()) {
						params.put("dynamic_id",image.getEntityId());
					}
					params.put("batch_id", batch.getId());
					params.put("name", image.getName());
					params.put("client_image_id", image.getId());
					params.put("size", image.getSize());
					Loger.e("上传前压缩图片"," ID:" + image.getId() + "\tMD5:"
							+ image.getCompressedMd5() + "\tPath:" + image.getCompressPath());
					params.put("md5", image.getCompressedMd5());
					params.put("image_width", image.getWidth());
					params.put("image_height", image.getHeight());
					File upLoadFile = new File(image.getCompressPath());
					if (upLoadFile.exists() && upLoadFile.length() > 0) {
						files.put(image.getName(), upLoadFile);
					}
				}

				String mCookie = ApiClient.getCookie(application);
				String mUserAgent = ApiClient.getUserAgent(application);

				// Client and method are kept in the task's fields so setPause on another thread
				// can abort them.
				httpClient = ApiClient.getUpLoadHttpClient();
				postMethod = ApiClient.getHttpPost(url,mCookie,mUserAgent);
				result = com.elneto.mibaby.api.Result.parse(ApiClient.uploadImage_post_string(application,
						params, files,postMethod,httpClient));
				Loger.e("上传图片返回的信息",result.getCode() + ":" + result.getMessage().toString());
				// On one of the codes listed for the batch's type, the image row goes to state 3,
				// the shared uploaded count rises and the listener gets the new count; any other
				// code pauses the batch and tells the network listener.
				if ((batch.getType() == UploadBatch.NOTICE && (result.getCode().equals("21000") || result.getCode().equals("14015")))
						|| (batch.getType() == UploadBatch.GROWTH && (result.getCode().equals("21000") || result.getCode().equals("15017")))
						|| (batch.getType() == UploadBatch.ALBUM && (result.getCode().equals("21000") || result.getCode().equals("18017")))
						|| (batch.getType() == UploadBatch.CIRCLE && (result.getCode().equals("29017") || result.getCode().equals("21000")))
						|| (batch.getType() == UploadBatch.COOK && result.getCode().equals("38003"))
						|| (batch.getType() == UploadBatch.COURSE && result.getCode().equals("31003"))
						|| (batch.getType() == UploadBatch.ONEKEYHELP && (result.getCode().equals("35100") || result.getCode().equals("35199")))
						|| (batch.getType() == UploadBatch.DYNAMIC && (result.getCode().equals("21000") || result.getCode().equals("39012")))
						) {
					imageDao.changeUpLoadState(image.getLocalPath(), batch.getId(), 3);
					batch.changeUploadedNum();
					Loger.e("已上传图片数量",String.valueOf(batch.getUploadedNum()));
					if (listener != null && listener.get() != null) {
						listener.get().onProgress(batch, batch.getUploadedNum());
					}
				} else {
					Loger.d("thp",result.getCode() +""+ result.getMessage());
					batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);
					if (netStateListener != null && netStateListener.get() != null) {
						netStateListener.get().onBadNetState(batch);
					}
				}

				// Checked after every image whatever its outcome. If two tasks both see done(),
				// addTask drops the second PostEnd, since both use the batch id, while the first
				// is still in taskMap.
				if (batch.done() && !Thread.currentThread().isInterrupted()) {
					PostEnd postEnd = new PostEnd(batch);
					postEnd.setTaskId(batch.getId());
					if (!Thread.currentThread().isInterrupted()){
						addTask(postEnd);
					}
				}
				Loger.e("结束图片接口任务","结束图片接口任务");
				return result;
			}catch (ConnectTimeoutException e) {
				// Catch order matters: both connect-timeout types and SocketTimeoutException are
				// IOException subclasses, so they must precede the IOException catch or the code
				// would not compile. Each of them pauses the batch, notifies the network listener
				// and shows a toast with its own number.
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplication().getApplicationContext(), "网络异常(100)，请重试", Toast.LENGTH_SHORT).show();
					}
				});

			} catch (org.apache.commons.httpclient.ConnectTimeoutException e) {
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplication().getApplicationContext(), "网络异常(101)，请重试", Toast.LENGTH_SHORT).show();
					}
				});
			}catch (SocketTimeoutException e) {
				Loger.e("网络太慢图片上传异常", "网络太慢图片上传异常" + e.toString());
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplication().getApplicationContext(), "网络异常(200)，请重试", Toast.LENGTH_SHORT).show();
					}
				});
			} catch (IOException e) {
				// A plain IOException only pauses the batch, with no toast or listener call.
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				Loger.e("点击暂停","捕获IOException"+e.toString());

			}catch (InterruptedException e) {
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				Loger.e("点击暂停","捕获InterruptedException");
				e.printStackTrace();
			}
			catch (SQLiteFullException e){
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplication().getApplicationContext(), "内存空间已满，请清理空间后重试", Toast.LENGTH_LONG).show();
					}
				});
				Loger.e("磁盘空间已满","磁盘空间已满"+e.toString());
				batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
			}catch (Exception e) {
				e.printStackTrace();

				Loger.e("上传异常",e.toString());
				batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplication().getApplicationContext(), "上传异常，请重试", Toast.LENGTH_SHORT).show();
					}
				});
			}finally {
				// Runs after every attempt: the compressed copy is deleted and the connection
				// released.
				deleteCopmressPath(image);
				postMethod.releaseConnection();
				httpClient = null;
			}
			Loger.e("结束图片接口任务","结束图片接口任务");
			return null;
		}

		@Override
		public int prepare() {
			return 0;
		}

		@Override
		public int finish() {
			return 0;
		}
	}

	/**
	 * AsyncTask that sends a video's id, title, description and cover path through
	 * ApiClient.uploadQupaiVideoInfo. doInBackground ignores its arguments and uses the
	 * constructor's fields; an exception is printed and yields null, and onPostExecute only logs a
	 * result whose code is 15007.
	 */
	public class UploadQupaiInfoTask extends AsyncTask<String,Object,com.elneto.mibaby.api.Result>{
		public String videoId;
		public String title;
		public String description;
		public String coverPath;
		public UploadQupaiInfoTask(String videoId ,String title, String description , String coverPath){
			this.videoId = videoId;
			this.title = title;
			this.description = description;
			this.coverPath = coverPath;
		}
		@Override
		public com.elneto.mibaby.api.Result doInBackground( String... params) {
			com.elneto.mibaby.api.Result result = null;
			try {
				result = ApiClient.uploadQupaiVideoInfo(application,videoId, title, description,coverPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result result) {
			if (result !=null && result.getCode().equals("15007")){
				Loger.e("result",result.toString());
			}
		}
	}

	public class UpLoadVideoTask extends Task<com.elneto.mibaby.api.Result> {
		public UploadBatch batch;
		/**
		 * The listener that received the first progress call; a listener replaced through
		 * setListener gets one immediate update.
		 */
		public WeakReference<OnUploadListener> lastListener;
		/**
		 * Byte length of the whole multipart body, set just before the request so the progress
		 * callback can divide by it.
		 */
		public long totalBytes = 0;
		/**
		 * Highest multiple of 5 already reported, so each 5 percent step is sent once.
		 */
		public int lastPercent = 0;

		public UpLoadVideoTask(UploadBatch batch) {
			this.batch = batch;
		}

		@Override
		public void setPause() {
			// Aborting httpPost makes a blocked client.execute end with an exception, handled by
			// the catches below.
			super.setPause();
			if(httpPost != null) {
				httpPost.abort();
			}
			if(postMethod != null) {
				postMethod.abort();
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public com.elneto.mibaby.api.Result call() {
			Loger.e("开始小视频上传","开始小视频上传");
			// The state is set to UPLOADING before connecting, so each failure below turns it into
			// PAUSE.
			batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_UPLOADING);
			if (listener != null && listener.get() != null) {
				listener.get().onProgress(batch, 0);
			}
			// A fresh client per upload, allowing 5 s to connect and 50 s without data before a
			// read times out.
			org.apache.http.client.HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					50 * 1000);
			HttpContext context = new BasicHttpContext();

			com.elneto.mibaby.api.Result result = null;
			VideoInfo videoInfo = batch.getVideoInfo();
			// The endpoint depends on the type: growth, album, circle or dynamic.
			if (batch.getType() == UploadBatch.GROWTH && !Thread.currentThread().isInterrupted()) {
			    httpPost= new HttpPost(URLs.POST_GROW_ADD_VIDEO);
			}else if ((batch.getType() == UploadBatch.ALBUM && !Thread.currentThread().isInterrupted())) {
			    httpPost = new HttpPost(URLs.POST_ALBUM_ADD_VIDEO);
			}else if ((batch.getType() == UploadBatch.CIRCLE && !Thread.currentThread().isInterrupted()) ){
			    httpPost= new HttpPost("https://l.service.example/parentingZone/addVideo");
			} else if (batch.getType() == UploadBatch.DYNAMIC && !Thread.currentThread().isInterrupted()){
				httpPost = new HttpPost("https://l.service.example/Dynamic/addVideo");
			}

			try {
				// 回调函数 获取上传进度
				CustomMultipartEntity entity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						if (!Thread.currentThread().isInterrupted()) {
							// The division is done in float and truncated to int. With a
							// 5,000,000-byte body, 1,250,000 bytes written gives 1,250,000 /
							// 5,000,000 × 100 = 25, reported because 25 is a multiple of 5 above
							// lastPercent; 1,300,000 gives 26 and is not reported.
							int progress = (int) ((float) (int) num / (int) totalBytes * 100.0F);
							if (listener != null && listener.get() != null) {
								// The first callback, and the first after the listener changes,
								// reports progress whatever its value.
								if (lastListener != listener) {
									listener.get().onProgress(batch, progress);
									lastListener = listener;
								}
							}
							// 每增加5%更新一次进度
							if (progress % 5 == 0 &&progress != 0) {
								if (lastPercent < progress) {
									lastPercent = progress;
									Loger.e("更新进度", progress + "");
									if (listener != null && listener.get() != null) {
										listener.get().onProgress(batch, progress);
									}
								}
							}
						}
					}
				});
				// Parts go in this order: session id, the type's entity id key, batch id, fixed
				// image and name parts, client video id, size, the video file's MD5, its length,
				// the video file and its cover image.
				entity.addPart("sid",
						new StringBody(application.getSid(), Charset
								.forName("UTF-8")));
				if (batch.getType() == UploadBatch.GROWTH && !Thread.currentThread().isInterrupted()) {
					entity.addPart("children_ids",
							new StringBody(batch.getChildrenIds(), Charset
									.forName("UTF-8")));
					entity.addPart("item_id",
							new StringBody(batch.getEntityId(), Charset
									.forName("UTF-8")));
				}else if (batch.getType() == UploadBatch.CIRCLE && !Thread.currentThread().isInterrupted()) {
					entity.addPart("pz_id",
							new StringBody(batch.getEntityId(), Charset
									.forName("UTF-8")));
				}else if ((batch.getType() == UploadBatch.ALBUM && !Thread.currentThread().isInterrupted())) {
					entity.addPart("album_id",
							new StringBody(batch.getEntityId(), Charset
									.forName("UTF-8")));
				}else if (batch.getType() == UploadBatch.DYNAMIC && !Thread.currentThread().isInterrupted()) {
					entity.addPart("dynamic_id",new StringBody(batch.getEntityId(),Charset.forName("UTF-8")));
				}
				entity.addPart("batch_id",
						new StringBody(batch.getId(), Charset
								.forName("UTF-8")));
				entity.addPart("images",
						new StringBody("image" + 1, Charset
								.forName("UTF-8")));
				entity.addPart("name",
						new StringBody("video" + 1, Charset.forName("UTF-8")));
				entity.addPart("client_video_id",new StringBody(videoInfo.getVideoId(), Charset.forName("UTF-8")));
				entity.addPart("size", new StringBody(videoInfo.getSize(),
						Charset.forName("UTF-8")));
				// The MD5 is computed over the whole video file here, on the worker thread, before
				// any byte is sent.
				entity.addPart("md5", new StringBody(MD5.getFileMD5(videoInfo.getLocalPath()),
								Charset.forName("UTF-8")));
				entity.addPart("length", new StringBody(videoInfo.getLength(),
								Charset.forName("UTF-8")));
				entity.addPart("video1", new FileBody(new File(videoInfo.getLocalPath())));
				entity.addPart("image1", new FileBody(new File(videoInfo.getImagePath())));
				// Must be read before execute: writing starts inside execute, and the callback
				// divides by this value.
				totalBytes = entity.getContentLength();
                Loger.e("上传video大小",totalBytes+"");
                httpPost.setEntity(entity);
				HttpResponse response;
				response = client.execute(httpPost, context);
				String resp = EntityUtils.toString(response.getEntity());

				result = com.elneto.mibaby.api.Result.parse(resp);
				// On a listed code the video is marked state 3 in memory and storage, the mark
				// RecoverAlterAlbumTask checks to avoid sending it again, and PostEnd is queued;
				// any other code pauses the batch and tells the network listener.
				if ((result.getCode().equals("21000") && !Thread.currentThread().isInterrupted()) || (result.getCode().equals("15019") && !Thread.currentThread().isInterrupted())
						|| (result.getCode().equals("29019") && !Thread.currentThread().isInterrupted()) || (result.getCode().equals("18017") && !Thread.currentThread().isInterrupted())) {
					Loger.e("视频上传第二个接口成功","视频上传第二个接口成功");
					batch.getVideoInfo().setUpLoadState(3);
					videoDao.changeUpLoadState(batch.getVideoInfo().getLocalPath(), batch.getId(), 3);
					if (!Thread.currentThread().isInterrupted()){
						Task<?> task = new PostEnd(batch);
						task.setTaskId(batch.getId());
						addTask(task);
					}
				} else {
					batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);
					if (netStateListener != null && netStateListener.get() != null) {
						netStateListener.get().onBadNetState(batch);
					}
					Loger.e("上传小视频失败返回数据", result.getCode() + ":"
							+ result.getMessage());
				}
			}  catch (ConnectTimeoutException e) {
				// UnknownHostException and the timeout types are IOException subclasses and must
				// come before its catch. Every path pauses the batch; all but the plain
				// IOException and the interrupt also notify the network listener.
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SyncManager.getApplication().getApplicationContext(), "网络异常(100)，请重试", Toast.LENGTH_SHORT).show();
					}
				});
			} catch (org.apache.commons.httpclient.ConnectTimeoutException e) {
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SyncManager.getApplication().getApplicationContext(), "网络异常(101)，请重试", Toast.LENGTH_SHORT).show();
					}
				});
			}catch (SocketTimeoutException e) {
				Loger.e("网络太慢图片上传异常", "网络太慢图片上传异常" + e.toString());
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SyncManager.getApplication().getApplicationContext(), "网络异常(200)，请重试", Toast.LENGTH_SHORT).show();
					}
				});
			} catch (UnknownHostException e) {
				batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SyncManager.getApplication().getApplicationContext(), "上传异常(102)，请重试", Toast.LENGTH_SHORT).show();
					}
				});
				Loger.e("切换网络", "捕获异常" + e.toString());
			}catch (IOException e) {
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				Loger.e("点击暂停","捕获IOException"+e.toString());
			}
			catch (InterruptedException e) {
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				Loger.e("点击暂停","捕获InterruptedException"+e.toString());
				e.printStackTrace();
			}catch (SQLiteFullException e){
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SyncManager.getApplication().getApplicationContext(), "内存空间已满，请清理空间后重试", Toast.LENGTH_LONG).show();
					}
				});
				Loger.e("磁盘空间已满","磁盘空间已满"+e.toString());
				batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
			}catch (Exception e) {
				batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);

				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SyncManager.getApplication().getApplicationContext(), "上传异常，请重试", Toast.LENGTH_SHORT).show();

					}
				});
				System.out.println(e);
			}
			return null;
		}

		@Override
		public int prepare() {
			return 0;
		}

		@Override
		public int finish() {
			return 0;
		}
	}

	// 写出数据时回调已传输字节数的MultipartEntity
	public static class CustomMultipartEntity extends MultipartEntity
	{
		/**
		 * Receives the running byte total from CountingOutputStream while the entity is written.
		 */
		private final ProgressListener mProgressListener;
		public CustomMultipartEntity( final ProgressListener listener)
		{
			super();
			mProgressListener = listener;
		}

		public CustomMultipartEntity( final HttpMultipartMode mode, final ProgressListener listener)
		{
			super( mode );
			mProgressListener = listener;
		}

		public CustomMultipartEntity( HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener)
		{
			super( mode, boundary, charset );
			mProgressListener = listener;
		}

		@Override
		public void writeTo( final OutputStream outstream ) throws IOException
		{
			// Everything the parent writes passes through a counting wrapper around the real
			// stream, so progress follows the actual write to the connection.
			super.writeTo( new CountingOutputStream( outstream, mProgressListener ) );
		}

		/**
		 * Counts bytes as they pass to the wrapped stream and reports the running total after each
		 * write.
		 */
		public static class CountingOutputStream extends FilterOutputStream
		{
			private final ProgressListener mProgressListener;
			private long transferred;

			public CountingOutputStream( final OutputStream out, final ProgressListener listener )
			{
				super( out );
				mProgressListener = listener;
				transferred = 0;

			}
			@Override
			public void write( byte[] b, int off, int len ) throws IOException
			{
				// Writes straight to the wrapped stream instead of calling super, whose version
				// sends each byte through write(int) and would count it a second time.
				out.write( b, off, len );
				transferred += len;
				// The total is cumulative: a 4096-byte write after 8192 bytes reports 12288.
				mProgressListener.transferred( transferred );

			}
			@Override
			public void write( int b ) throws IOException
			{
				out.write( b );
				transferred++;
				mProgressListener.transferred( transferred );
			}
		}

		/**
		 * transferred receives the cumulative byte count and is called on the thread writing the
		 * request.
		 */
		public static interface ProgressListener
		{
			void transferred( long num );
		}
	}

	/**
	 * Final stage: makes the type's end call with the server ids the first stage stored on the
	 * batch, then on a listed code marks the batch FINISH and notifies the listeners. It has no
	 * setPause override, so only an interrupt from stopTask can stop it.
	 */
	public class PostEnd extends Task<com.elneto.mibaby.api.Result> {
		public UploadBatch batch;
		public PostEnd(UploadBatch batch) {
			this.batch = batch;
		}

		@Override
		public com.elneto.mibaby.api.Result call() throws Exception {
			com.elneto.mibaby.api.Result result = null;
			Loger.e("开始调用end接口","开始调用end接口");
			try {
				if (!Thread.currentThread().isInterrupted()) {
					// Each type has its own end call; growth and circle also send the batch's
					// child ids.
					if ((batch.getType() == UploadBatch.NOTICE) && !Thread.currentThread().isInterrupted()) {
						result = ApiClient.postNoticeEnd(application, batch.getEntityId(), batch.getId());
					} else if ((batch.getType() == UploadBatch.GROWTH) && !Thread.currentThread().isInterrupted()) {
						result = ApiClient.postGrowEnd(application, batch.getChildrenIds(), batch.getId(), batch.getEntityId());
					} else if ((batch.getType() == UploadBatch.ALBUM) && !Thread.currentThread().isInterrupted()) {
						result = ApiClient.postAlbumEndNew(application, batch.getId(), batch.getEntityId());
					} else if ((batch.getType() == UploadBatch.COOK) && !Thread.currentThread().isInterrupted()) {
						result = ApiClient.postCookEnd(application, batch.getEntityId());
					} else if ((batch.getType() == UploadBatch.CIRCLE) && !Thread.currentThread().isInterrupted()) {
						result = ApiClient.postCircleEnd(application, batch.getChildrenIds(), batch.getId(), batch.getEntityId());
					} else if ((batch.getType() == UploadBatch.COURSE) && !Thread.currentThread().isInterrupted()) {
						result = ApiClient.postCourseEnd(application, batch.getEntityId());
					} else if ((batch.getType() == UploadBatch.ONEKEYHELP) && !Thread.currentThread().isInterrupted()) {
						result = ApiClient.oneKeyHelpPostEnd(application, batch.getEntityId());
					} else if ((batch.getType() == UploadBatch.DYNAMIC) && !Thread.currentThread().isInterrupted()) {
						result = ApiClient.postDynamicEnd(application, batch.getEntityId(), batch.getId());
					}
					Loger.e("调用end返回",result.getCode() + "");
					if (result != null && result.entity != null) {
						// A growth edit returning 15000 is handled here first, even though 15000
						// also appears in the next group, so it takes the growth id from the
						// response instead of showing the completion toast.
						if (batch.getPostType() == UploadBatch.UPLOAD_EDIT && result.getCode().equals("15000")) {
							JSONObject entity = (JSONObject) result.entity;
							String entityId = "";
							if (entity.has("growth_id")) {
								entityId = entity.getString("growth_id");
							}
							Loger.e("已调用end接口1", "已调用end接口1");
							batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_FINISH);
							if (listener != null && listener.get() != null) {
								listener.get().onProgress(batch, -1);
							}
							if (finishListener != null && finishListener.get() != null) {
								finishListener.get().finished(batch.getId());
							}
							if (upFinished !=null && upFinished.get() != null){
								upFinished.get().finished(entityId,batch.getType());
								// The growth id is posted on EventBus only when an upFinished
								// listener is alive.
								EventBus.getDefault().post(entityId);
							}
							Loger.e("成长记编辑成功", "成长记编辑成功");
						}else if (((batch.getType() == UploadBatch.NOTICE) && result.getCode().equals("14004"))
								|| ((batch.getType() == UploadBatch.GROWTH) && result.getCode().equals("15000"))
								|| ((batch.getType() == UploadBatch.ALBUM) && result.getCode().equals("21000"))
								|| ((batch.getType() == UploadBatch.CIRCLE) && result.getCode().equals("29000"))
								|| ((batch.getType() == UploadBatch.COOK) && result.getCode().equals("38002"))
								|| ((batch.getType() == UploadBatch.COURSE) && result.getCode().equals("31002"))
								|| ((batch.getType() == UploadBatch.GROWTH) && result.getCode().equals("15007"))
								|| ((batch.getType() == UploadBatch.ONEKEYHELP) && result.getCode().equals("35200"))
								|| ((batch.getType() == UploadBatch.DYNAMIC) && result.getCode().equals("39007"))
								) {
							// Completion: state FINISH, progress -1 to the upload listener,
							// finished(batchId) to the finish listener, and a toast for the type
							// on the handler thread.
							batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_FINISH);
							if (listener != null && listener.get() != null) {
								listener.get().onProgress(batch, -1);
							}
							if (finishListener != null && finishListener.get() != null) {
								finishListener.get().finished(batch.getId());
							}
							if (upFinished !=null && upFinished.get() != null){
								upFinished.get().finished("",batch.getType());
							}
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (batch.getType() == UploadBatch.NOTICE) {
										Toast.makeText(getApplication().getApplicationContext(),"公告发布完成",Toast.LENGTH_SHORT).show();
									}else if (batch.getType() == UploadBatch.ALBUM){
										Toast.makeText(getApplication().getApplicationContext(),"相册发布完成",Toast.LENGTH_SHORT).show();
									}else if (batch.getType() == UploadBatch.GROWTH){
										Toast.makeText(getApplication().getApplicationContext(),"成长记发布完成",Toast.LENGTH_SHORT).show();
									}else if (batch.getType() == UploadBatch.CIRCLE){
										Toast.makeText(getApplication().getApplicationContext(),"亲子圈发布完成",Toast.LENGTH_SHORT).show();
									}else if (batch.getType() == UploadBatch.COOK){
										Toast.makeText(getApplication().getApplicationContext(),"食谱发布完成",Toast.LENGTH_SHORT).show();
									}else if (batch.getType() == UploadBatch.COURSE){
										Toast.makeText(getApplication().getApplicationContext(),"课程表发布完成",Toast.LENGTH_SHORT).show();
									}else if (batch.getType() == UploadBatch.ONEKEYHELP){
										// For one-key help, true is posted on EventBus from the
										// handler's thread before the toast.
										EventBus.getDefault().post(true);
										Toast.makeText(getApplication().getApplicationContext(),"发布求助成功，等待审核",Toast.LENGTH_SHORT).show();
									}else if (batch.getType() == UploadBatch.DYNAMIC){
										Toast.makeText(getApplication().getApplicationContext(),"班级动态发布完成",Toast.LENGTH_SHORT).show();
									}
								}
							});
							Loger.e("发布成功", "发布成功");
						} else {
							// Any other code only logs and shows a toast; the batch keeps its
							// state.
							Loger.e("调用end接口的返回值", result.getMessage());
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplication().getApplicationContext(),"服务器异常，请稍后重试",Toast.LENGTH_SHORT).show();

								}
							});
						}
					}
				}
			}   catch (InterruptedException e) {
				// An interrupt pauses the batch; SQLiteFullException is caught before the general
				// catch, which pauses the batch and shows its own toast.
				batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);
				Loger.e("点击暂停","捕获InterruptedException"+e.toString());
				e.printStackTrace();
			} catch (SQLiteFullException e){
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplication().getApplicationContext(), "内存空间已满，请清理空间后重试", Toast.LENGTH_LONG).show();
					}
				});
				Loger.e("磁盘空间已满","磁盘空间已满"+e.toString());
				batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
			} catch (Exception e) {
				batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);

				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplication().getApplicationContext(), "上传异常(E100)，请重试", Toast.LENGTH_SHORT).show();

					}
				});
				Loger.e("异步上传调用END异常", "异步上传调用END异常" + e.toString());
			}


			Loger.e("结束end接口任务", "结束end接口任务");
			return null;
		}

		@Override
		public int prepare() {
			return 0;
		}

		@Override
		public int finish() {
			return 0;
		}
	}

	/**
	 * Uploads one album-making image, whose file path is the batch content, through
	 * ApiClient.postAlbumImage. The code 40080 finishes the batch and calls albumFinishedListener;
	 * any other code and every caught exception pause the batch, call albumFailedListener and
	 * cancel this task's id.
	 */
	public class UpLoadAlbumImageTask extends Task<com.elneto.mibaby.api.Result> {
		public UploadBatch batch;
		public UpLoadAlbumImageTask(UploadBatch batch){
			this.batch = batch;
		}

		@Override
		public void setPause() {
			super.setPause();
			if(httpPost != null) {
				httpPost.abort();
			}
			if(postMethod != null) {
				postMethod.abort();
			}
		}

		@Override
		public com.elneto.mibaby.api.Result call() throws Exception {
			com.elneto.mibaby.api.Result result = null;
			Loger.e("UpLoadAlbumImageTask路径",batch.getContent()==null?"制作相册图片路径为空":batch.getContent().toString());
			try {
				File file = new File(batch.getContent());
				// A missing file is only logged; the upload is still attempted.
				if (!file.exists()) {
					Loger.e("UpLoadAlbumImageTask","上传照片不存在");
				}

				// Set on the in-memory batch only; the stored state changes when the outcome is
				// known.
				batch.setUpLoadState(UploadBatch.UPLOAD_STATE_UPLOADING);
				if ((batch.getType() == UploadBatch.MAKE_ALBUM) && !Thread.currentThread().isInterrupted()) {
					result = ApiClient.postAlbumImage(application, batch.getElementId(), batch.getEntityId(), batch.getContent());

				}
				Loger.e("UpLoadAlbumImageTask返回", result.getCode() + ":" + result.getMessage().toString());
				if (((batch.getType() == UploadBatch.MAKE_ALBUM) && (result.getCode().equals("40080")))) {
					batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_FINISH);
					if (albumFinishedListener != null) {
						albumFinishedListener.onUploadFinished(batch);
					}
					Loger.e("上传图片名称", batch.getContent());
				} else {
					Loger.d("thp", result.getCode() + "" + result.getMessage());
					batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);
					if (albumFailedListener != null) {
						albumFailedListener.onUpLoadFailed(batch);
					}
					// cancelTask frees this task's id in taskMap so the same element can be queued
					// again; after a finish the id stays, and postAlbumElement's stopTask clears
					// it before the next upload.
					cancelTask(batch.getTaskId());
				}
				return result;
			}  catch (ConnectTimeoutException e) {
				// Same catch order as the other upload tasks. Every failure path calls
				// albumFailedListener and cancelTask; besides the SQLiteFullException one, only
				// the timeout paths show a toast.
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
				if (albumFailedListener != null) {
					albumFailedListener.onUpLoadFailed(batch);
				}
				cancelTask(batch.getTaskId());
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplication().getApplicationContext(), "网络异常(100)，请重试", Toast.LENGTH_SHORT).show();
					}
				});

			} catch (org.apache.commons.httpclient.ConnectTimeoutException e) {
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
				if (albumFailedListener != null) {
					albumFailedListener.onUpLoadFailed(batch);
				}
				cancelTask(batch.getTaskId());
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplication().getApplicationContext(), "网络异常(101)，请重试", Toast.LENGTH_SHORT).show();
					}
				});
			}catch (SocketTimeoutException e) {
				Loger.e("UpLoadAlbumImageTask", "网络太慢图片上传异常" + e.toString());
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
				if (albumFailedListener != null) {
					albumFailedListener.onUpLoadFailed(batch);
				}
				cancelTask(batch.getTaskId());
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplication().getApplicationContext(), "网络异常(200)，请重试", Toast.LENGTH_SHORT).show();
					}
				});
			}catch (IOException e) {
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				if (albumFailedListener != null) {
					albumFailedListener.onUpLoadFailed(batch);
				}
				cancelTask(batch.getTaskId());
				Loger.e("UpLoadAlbumImageTask","捕获IOException"+e.toString());
			}catch (InterruptedException e) {
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				if (albumFailedListener != null) {
					albumFailedListener.onUpLoadFailed(batch);
				}
				cancelTask(batch.getTaskId());
				Loger.e("UpLoadAlbumImageTask","捕获InterruptedException");
				e.printStackTrace();
			}  catch (SQLiteFullException e){
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplication().getApplicationContext(), "内存空间已满，请清理空间后重试", Toast.LENGTH_LONG).show();
					}
				});
				Loger.e("UpLoadAlbumImageTask","磁盘空间已满"+e.toString());
				batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
				if (albumFailedListener != null) {
					albumFailedListener.onUpLoadFailed(batch);
				}
				cancelTask(batch.getTaskId());
			}catch (Exception e) {
				e.printStackTrace();
				Loger.e("UpLoadAlbumImageTask异常",e.toString());
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
				if (albumFailedListener != null) {
					albumFailedListener.onUpLoadFailed(batch);
				}
				cancelTask(batch.getTaskId());
			}
			Loger.e("UpLoadAlbumImageTask","结束图片接口任务");
			return null;
		}

		@Override
		public int prepare() {
			return 0;
		}

		@Override
		public int finish() {
			return 0;
		}
	}

	/**
	 * Sends a page's element JSON as the contents part, with the session id, in one request.
	 * Outcome handling matches UpLoadAlbumImageTask: 40080 finishes the batch, and anything else
	 * pauses it, calls albumFailedListener and cancels the task id.
	 */
	public class UpLoadAlbumElements extends Task<com.elneto.mibaby.api.Result> {
		public UploadBatch batch;

		public UpLoadAlbumElements(UploadBatch batch){
			this.batch = batch;
		}

		@Override
		public void setPause() {
			super.setPause();
			if(httpPost != null) {
				httpPost.abort();
			}
			if(postMethod != null) {
				postMethod.abort();
			}
		}

		@Override
		public com.elneto.mibaby.api.Result call() throws Exception {
			com.elneto.mibaby.api.Result result = null;
			HttpResponse response = null;
			Loger.e("制作相册元素属性",batch.getContent()==null?"制作相册相册元素属性为空":batch.getContent().toString());
			try {
				batch.setUpLoadState(UploadBatch.UPLOAD_STATE_UPLOADING);
				// A fresh client per request, with a 5 s connect and 50 s read timeout.
				org.apache.http.client.HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
						50 * 1000);
				HttpContext context = new BasicHttpContext();

				if ((batch.getType() == UploadBatch.MAKE_ALBUM) && !Thread.currentThread().isInterrupted()) {
					httpPost = new HttpPost("https://l.service.example/ChildAlbum/createElementContent");
				}

				// The progress callback is empty; the counting entity serves only as the multipart
				// body.
				CustomMultipartEntity entity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {

					}
				});

				entity.addPart("sid", new StringBody(application.getSid(), Charset.forName("UTF-8")));
				if (batch.getType() == UploadBatch.MAKE_ALBUM) {
					entity.addPart("contents", new StringBody(batch.getContent(), Charset
							.forName("UTF-8")));
				}
				// httpPost is assigned only for a MAKE_ALBUM batch, and it is kept on the task so
				// setPause can abort it.
				httpPost.setEntity(entity);
				response = client.execute(httpPost, context);

				String resp = EntityUtils.toString(response.getEntity());
				result = com.elneto.mibaby.api.Result.parse(resp);
				Loger.e("元素", result.getCode() + ":" + result.getMessage().toString());
				if (((batch.getType() == UploadBatch.MAKE_ALBUM) && result.getCode().equals("40080"))) {
					batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_FINISH);
					if (albumFinishedListener != null) {
						albumFinishedListener.onUploadFinished(batch);
					}
				} else {
					Loger.d("thp", result.getCode() + "" + result.getMessage());
					batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);
					if (albumFailedListener != null) {
						albumFailedListener.onUpLoadFailed(batch);
					}
					cancelTask(batch.getTaskId());
				}
				return result;
			}  catch (ConnectTimeoutException e) {
				// Unlike UpLoadAlbumImageTask, no path here shows a toast except the
				// SQLiteFullException one.
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
				if (albumFailedListener != null) {
					albumFailedListener.onUpLoadFailed(batch);
				}
				cancelTask(batch.getTaskId());
			} catch (org.apache.commons.httpclient.ConnectTimeoutException e) {
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
				if (albumFailedListener != null) {
					albumFailedListener.onUpLoadFailed(batch);
				}
				cancelTask(batch.getTaskId());
			}catch (SocketTimeoutException e) {
				Loger.e("UpLoadAlbumElements", "网络太慢" + e.toString());
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
				if (albumFailedListener != null) {
					albumFailedListener.onUpLoadFailed(batch);
				}
				cancelTask(batch.getTaskId());
			}catch (IOException e) {
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				Loger.e("UpLoadAlbumElements","捕获IOException"+e.toString());
				if (albumFailedListener != null) {
					albumFailedListener.onUpLoadFailed(batch);
				}
				cancelTask(batch.getTaskId());
			}catch (InterruptedException e) {
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				Loger.e("UpLoadAlbumElements","捕获InterruptedException");
				if (albumFailedListener != null) {
					albumFailedListener.onUpLoadFailed(batch);
				}
				cancelTask(batch.getTaskId());
				e.printStackTrace();
			}  catch (SQLiteFullException e){
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplication().getApplicationContext(), "内存空间已满，请清理空间后重试", Toast.LENGTH_LONG).show();
					}
				});
				Loger.e("UpLoadAlbumElements","磁盘空间已满"+e.toString());
				batchDao.changeBatchState(batch.getId(), UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
				if (albumFailedListener != null) {
					albumFailedListener.onUpLoadFailed(batch);
				}
				cancelTask(batch.getTaskId());
			}catch (Exception e) {
				e.printStackTrace();
				Loger.e("UpLoadAlbumElements上传异常",e.toString());
				batchDao.changeBatchState(batch.getId(),UploadBatch.UPLOAD_STATE_PAUSE);
				if (netStateListener != null && netStateListener.get() != null) {
					netStateListener.get().onBadNetState(batch);
				}
				if (albumFailedListener != null) {
					albumFailedListener.onUpLoadFailed(batch);
				}
				cancelTask(batch.getTaskId());
			}
			Loger.e("UpLoadAlbumElements","结束任务");
			return null;
		}

		@Override
		public int prepare() {
			return 0;
		}

		@Override
		public int finish() {
			return 0;
		}
	}

}
