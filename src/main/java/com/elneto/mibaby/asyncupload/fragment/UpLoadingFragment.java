/*
 * Shows the logged-in user's upload batches as a list and lets the user start, pause, select, stop
 * and delete them. Rows come from UploadBatchDao, reversed, and are drawn by the inner adapter
 * with thumbnails, a progress bar and error text. Upload callbacks (onProgress, onBadNetState,
 * finished) and network callbacks (connectNet, disconnectNet) update shared fields such as
 * progress, batchId, progressMap, lostBatchIds and connection. Most of them then post a code to
 * handler, which reloads the list and redraws it. Each time the adapter's getCount runs, it
 * reports the row count through getCountListener to mhandler, which switches between the list and
 * the empty view. onCreate must run before onCreateView, because initView uses the adapter and
 * DAOs that onCreate builds.
 */
package com.elneto.mibaby.asyncupload.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.asyncupload.activity.TransmissionActivity;
import com.elneto.mibaby.asyncupload.bean.UploadBatch;
import com.elneto.mibaby.asyncupload.interfacepackage.ListViewCountListener;
import com.elneto.mibaby.asyncupload.interfacepackage.OnNetStateListener;
import com.elneto.mibaby.asyncupload.interfacepackage.OnUploadListener;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.db.UploadBatchDao;
import com.elneto.mibaby.db.UploadImageDao;
import com.elneto.mibaby.db.UploadVideoDao;
import com.elneto.mibaby.receiver.ConnectionChangeReceiver;
import com.elneto.mibaby.utils.FileUtils;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpLoadingFragment extends Fragment implements
		TransmissionActivity.DeleteInterface, OnUploadListener,ConnectionChangeReceiver.OnNetChangeListener,ListViewCountListener,OnNetStateListener {

	/**
	 * Cached instance handed out by newInstance; onDestroy sets it back to null, so the next
	 * newInstance call builds a fresh fragment.
	 */
	public static UpLoadingFragment fragment;// 构建缓存的fragment
	public UpLoadAdapter upLoadAdapter;
	/**
	 * Rows shown by the adapter, in reverse DAO order. Most paths refill this same list, but the
	 * start and pause click handlers replace it with the list the DAO returns.
	 */
	public List<UploadBatch> uploadBatches = new ArrayList<>();
	public ListView transmissionList;
	public UploadImageDao upLoadImageDao;// 对数据库进行操作的类
	public UploadBatchDao uploadBatchDao;// 文件夹数据库类
	public UploadVideoDao uploadVideoDao;//视频数据库类
	public SyncManager sm;// 上传任务管理类
	public String userId;// 登录用户的id
	public MibabyApplication mApp;
	/**
	 * The adapter's getCount reaches getCountListener through this reference.
	 */
	public WeakReference<UpLoadingFragment> thisWeakReference;
	/**
	 * Holding activity; the selected-row count is reported to it through setChooseCount.
	 */
	public WeakReference<TransmissionActivity> parentWeakReference;
	public View tv_empty;
	/**
	 * Id of the batch named in the last onProgress call; getView compares it with each row to
	 * apply the one-shot full-bar rule below.
	 */
	public String batchId = "";
	/**
	 * Last progress value from onProgress. In getView, -1 on the matching batch fills the bar to
	 * the image count once, then this field is reset to 0, so later redraws show the counted
	 * progress.
	 */
	public int progress = -1;
	/**
	 * Toggles the empty view. what 0 hides the list and shows tv_empty, what 1 does the reverse;
	 * the messages come from getCountListener.
	 */
	public Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					//当上传文件夹没有或者已经上传完成时
					transmissionList.setVisibility(View.GONE);
					tv_empty.setVisibility(View.VISIBLE);
					break;
				case 1:
					transmissionList.setVisibility(View.VISIBLE);
					tv_empty.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Set to false by disconnectNet and true by connectNet; while it is false, every row shows its
	 * error layout.
	 */
	public boolean connection = true;
	/**
	 * Reload codes: 0 reloads, reverses and removes duplicates; 1 reloads and redraws only when
	 * batches exist; 2 reloads and marks uploading batches as paused in the database; 3 reloads
	 * and reverses; 4 only redraws, for video progress kept in progressMap.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					uploadBatches.clear();
					uploadBatches.addAll(uploadBatchDao
							.getListUpLoadBatchs(userId));
					// The DAO's order is flipped, so the DAO's last batch becomes the first row.
					Collections.reverse(uploadBatches);
					removeDuplicate(uploadBatches);
					upLoadAdapter.notifyDataSetChanged();
					break;
				case 1:
					uploadBatches.clear();
					uploadBatches.addAll(uploadBatchDao
							.getListUpLoadBatchs(userId));
					// When the DAO returns nothing, the list stays cleared and the adapter is not
					// notified. The loop that follows only logs the images of the DAO's first
					// batch, before reversing.
					if (uploadBatches.size() > 0) {
						ArrayList<ImageInfo> images = upLoadImageDao
								.getImagesByBatchId(uploadBatches.get(0).getId());
						for (int i = 0; i < images.size(); i++) {
							Loger.e("第" + i + "张", images.get(i).getLocalPath()+images.get(i).getUpLoadState());
						}
						Collections.reverse(uploadBatches);
						upLoadAdapter.notifyDataSetChanged();
					}
					break;
				case 2:
					try{
						uploadBatches.clear();
						uploadBatches.addAll(uploadBatchDao
								.getListUpLoadBatchs(userId));
						Collections.reverse(uploadBatches);
						for(int i=0;i<uploadBatches.size();i++){
							if (uploadBatches.get(i).getUpLoadState() == UploadBatch.UPLOAD_STATE_UPLOADING) {
								// Only the database row is set to 2, the value the pause paths
								// also write. The in-memory entry keeps its uploading state until
								// the next reload.
								uploadBatchDao.changeBatchState(uploadBatches.get(i).getId(), 2);
							}
						}
						removeDuplicate(uploadBatches);
						upLoadAdapter.notifyDataSetChanged();
					}catch(Exception e){
						Loger.e("请求超时将暂停按钮转换为开始按钮时捕获异常",e.toString());
					}
					break;
				case 3:
					uploadBatches.clear();
					uploadBatches.addAll(uploadBatchDao
							.getListUpLoadBatchs(userId));
					Collections.reverse(uploadBatches);
					upLoadAdapter.notifyDataSetChanged();
					break;
				case 4:
					upLoadAdapter.notifyDataSetChanged();
					break;

				default:
					break;
			}
		};
	};
	/**
	 * Ids of checked rows. The checkbox listener adds an id only when it is absent, and
	 * setCheckAll clears the list before filling it, so the list holds no duplicates.
	 * setDeleteListener and stop read it.
	 */
	public List<String> batchIds = new ArrayList<>();
	/**
	 * Batches that failed in onBadNetState. recoverUpLoad and finished remove them, and the Wi-Fi
	 * path of connectNet clears the whole list; getView shows the error layout for each id listed
	 * here.
	 */
	public List<String> lostBatchIds = new ArrayList<>();
	public boolean showCheck = false;
	public boolean checkAll = false;
	/**
	 * Video task id mapped to upload percent; onProgress stores -1 when the video is done.
	 */
	public Map<String,Integer> progressMap = new HashMap<>();
	/**
	 * Confirmation dialog for pausing a video row; it is kept in a field so its own buttons can
	 * dismiss it.
	 */
	public AlertDialog alert = null;
	public AlertDialog.Builder builder = null;

	/**
	 * Builds the adapter and the three DAOs on the application context, reads the user id and
	 * registers this fragment for network changes. It casts the activity to TransmissionActivity
	 * and the application to MibabyApplication, so any other host throws ClassCastException.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		upLoadAdapter = new UpLoadAdapter();
		upLoadImageDao = new UploadImageDao(getActivity()
				.getApplicationContext());
		uploadBatchDao = new UploadBatchDao(getActivity()
				.getApplicationContext());
		uploadVideoDao = new UploadVideoDao(getActivity()
				.getApplicationContext());
		thisWeakReference = new WeakReference<>(this);
		parentWeakReference = new WeakReference<>((TransmissionActivity) getActivity());
		userId = ((MibabyApplication) getActivity().getApplication())
				.getUserInfo().getUserId();
		mApp = (MibabyApplication)getActivity().getApplicationContext();
		sm = SyncManager.getInstance();
		mApp.getMyReceiver().setFragmentNetChangeListener(this);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView needs the list view found here and the DAOs built in onCreate.
		View view = inflater.inflate(R.layout.fragment_up_loading, container, false);
		transmissionList = (ListView) view.findViewById(R.id.transmissionList);
		tv_empty = view.findViewById(R.id.tv_empty);
		initView();
		return view;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Loads the batches straight from the DAO, so the list is filled the first time the view
		// is created.
		transmissionList.setAdapter(upLoadAdapter);
		uploadBatches.clear();
		uploadBatches.addAll(uploadBatchDao.getListUpLoadBatchs(userId));
		Collections.reverse(uploadBatches);
		upLoadAdapter.notifyDataSetChanged();
	}

	/**
	 * Reuses the cached fragment while it exists. Wrapping it in a WeakReference and calling get
	 * at once returns the same strong object.
	 */
	public static UpLoadingFragment newInstance() {
		if (fragment == null) {
			fragment = new UpLoadingFragment();
			Loger.e("进入构建fragment", "进入构建fragment");
		}
		return new WeakReference<>(fragment).get();
	}

	/**
	 * Adapter over uploadBatches; each row's views are cached in a Holder stored as the row view's
	 * tag.
	 */
	public class UpLoadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Calling getCount also reports the size. For example, after the last batch is
			// deleted, the redraw calls getCount, which returns 0, so mhandler hides the list and
			// shows tv_empty.
			if(thisWeakReference!=null&&thisWeakReference.get()!=null){
				thisWeakReference.get().getCountListener(uploadBatches.size());
			}
			return uploadBatches.size();
		}

		@Override
		public Object getItem(int position) {
			return uploadBatches.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position serves as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			final Holder itemHolder;
			// A new row is inflated only when no recycled view is given; otherwise the Holder is
			// taken back from the view's tag.
			if (convertView == null) {
				view = LayoutInflater.from((getActivity())).inflate(
						R.layout.item_upload, null);
				itemHolder = new Holder();
				itemHolder.setImage1((ImageView) view.findViewById(R.id.ivImage1));
				itemHolder.setImage2((ImageView) view.findViewById(R.id.ivImage2));
				itemHolder.setImage3((ImageView) view.findViewById(R.id.ivImage3));
				itemHolder.setImage4((ImageView) view.findViewById(R.id.ivImage4));
				itemHolder.setProgressBar((ProgressBar) view.findViewById(R.id.progressBar2));
				itemHolder.setBeginButton((ImageView) view.findViewById(R.id.ivBegin));
				itemHolder.setPauseButton((ImageView) view.findViewById(R.id.ivPause));
				itemHolder.setDateTime1((TextView) view.findViewById(R.id.tv_date_time1));
				itemHolder.setDateTime2((TextView) view.findViewById(R.id.tv_date_time2));
				itemHolder.setDay((TextView) view.findViewById(R.id.tvDay));
				itemHolder.setPicToRight((ImageView) view.findViewById(R.id.tvPicToRight));
				itemHolder.setPicNums((TextView) view.findViewById(R.id.tvPicNums));
				itemHolder.setProgressText((TextView) view.findViewById(R.id.tvProgress));
				itemHolder.setIcon((ImageView) view.findViewById(R.id.ivIcon));
				itemHolder.setErrorLayout((LinearLayout) view.findViewById(R.id.llError));
				itemHolder.setErrorText((TextView) view.findViewById(R.id.tvError));
				itemHolder.setStateText((TextView) view.findViewById(R.id.tvState));
				itemHolder.setChooseBox((CheckBox) view.findViewById(R.id.cbChoose));
				itemHolder.setNameText((TextView) view.findViewById(R.id.name));
				itemHolder.setPlayIcon((ImageView) view.findViewById(R.id.ivPlay));
				view.setTag(itemHolder);
			} else {
				view = convertView;
				itemHolder = (Holder)view.getTag();
			}

			// Picks the label and icon by batch type. A type outside these eight keeps whatever
			// name and icon the recycled row last had.
			final UploadBatch uploadBatch = uploadBatches.get(position);//获取上传任务
			if(uploadBatch.getType()==UploadBatch.NOTICE){
				itemHolder.getNameText().setText("班级公告");
				itemHolder.getIcon().setImageResource(R.drawable.gonggao_up);
			}else if(uploadBatch.getType()==UploadBatch.ALBUM){
				itemHolder.getNameText().setText("班级相册");
				itemHolder.getIcon().setImageResource(R.drawable.xiangce_up);
			}else if(uploadBatch.getType()==UploadBatch.GROWTH){
				itemHolder.getNameText().setText("成长记");
				itemHolder.getIcon().setImageResource(R.drawable.chengzhang);
			}else if(uploadBatch.getType()==UploadBatch.CIRCLE){
				itemHolder.getNameText().setText("亲子圈");
				itemHolder.getIcon().setImageResource(R.drawable.chengzhang);
			}else if(uploadBatch.getType()==UploadBatch.COOK){
				itemHolder.getNameText().setText("食谱");
				itemHolder.getIcon().setImageResource(R.drawable.btn_diet5);
			}else if(uploadBatch.getType()==UploadBatch.COURSE){
				itemHolder.getNameText().setText("课程表");
				itemHolder.getIcon().setImageResource(R.drawable.btn_schedule5);
			}else if(uploadBatch.getType()==UploadBatch.ONEKEYHELP){
				itemHolder.getNameText().setText("求助");
				itemHolder.getIcon().setImageResource(R.drawable.icon_help_small);
			}else if(uploadBatch.getType()==UploadBatch.DYNAMIC){
				itemHolder.getNameText().setText("班级动态");
				itemHolder.getIcon().setImageResource(R.drawable.dynamic_up2);
			}
			// Checkboxes appear only in selection mode, which setShowCheck turns on and
			// setDeleteListener turns off.
			if(showCheck){
				itemHolder.getChooseBox().setVisibility(View.VISIBLE);
			}else{
				itemHolder.getChooseBox().setVisibility(View.GONE);
			}
			// The listener is attached before setChecked below. Otherwise restoring the checked
			// state would fire the listener a recycled row kept from its old batch, and change
			// that batch's membership. With this batch's own listener, the contains checks make
			// the restore a no-op.
			itemHolder.getChooseBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						if(!batchIds.contains(uploadBatch.getId())){
							batchIds.add(uploadBatch.getId());
							if(parentWeakReference!=null&&parentWeakReference.get()!=null){
								parentWeakReference.get().setChooseCount(batchIds.size());
							}
						}
						Loger.e("选中的position",batchIds.toString());
					}else{
						if(batchIds.contains(uploadBatch.getId())){
							batchIds.remove(uploadBatch.getId());
							if(parentWeakReference!=null&&parentWeakReference.get()!=null){
								parentWeakReference.get().setChooseCount(batchIds.size());
							}
						}
						Loger.e("选中的position",batchIds.toString());
					}
				}
			});
			if(batchIds.contains(uploadBatch.getId())){
				itemHolder.getChooseBox().setChecked(true);
			}else{
				itemHolder.getChooseBox().setChecked(false);
			}
			// The batch time is a millisecond string parsed with Long.parseLong, which throws on
			// non-numeric text. The formatted date is split at spaces, and its first two parts
			// fill the two date fields, so it must contain a space.
			itemHolder.getDay().setText(
					StringUtils.getWeekDate(Long.parseLong(uploadBatch.getTime())));
			String[] s = StringUtils.getDateToString2(Long.parseLong(uploadBatch.getTime())).split(" ");
			itemHolder.getDateTime1().setText(s[0]);
			itemHolder.getDateTime2().setText(s[1]);
			// Images are read from the database on every bind of a row.
			ArrayList<ImageInfo> images = upLoadImageDao
					.getImagesByBatchId(uploadBatch.getId());
			// isVideo is compared as the string "0" or "1". A batch with no images that is not a
			// video shows no thumbnails, count or play icon.
			if((images.size()==0)&&(uploadBatch.getIsVideo().equals("0"))){
				itemHolder.getImage1().setVisibility(View.GONE);
				itemHolder.getImage2().setVisibility(View.GONE);
				itemHolder.getImage3().setVisibility(View.GONE);
				itemHolder.getImage4().setVisibility(View.GONE);
				itemHolder.getPicNums().setVisibility(View.GONE);
				itemHolder.getPicToRight().setVisibility(View.GONE);
				itemHolder.getPlayIcon().setVisibility(View.GONE);
			}else{
				if((images.size() == 1)||uploadBatch.getIsVideo().equals("1")){
					itemHolder.getImage1().setVisibility(View.VISIBLE);
					itemHolder.getImage2().setVisibility(View.GONE);
					itemHolder.getImage3().setVisibility(View.GONE);
					itemHolder.getImage4().setVisibility(View.GONE);
					itemHolder.getPicNums().setVisibility(View.GONE);
					itemHolder.getPicToRight().setVisibility(View.GONE);
					if(uploadBatch.getIsVideo().equals("1")){
						itemHolder.getPlayIcon().setVisibility(View.VISIBLE);
						String url = uploadVideoDao.getVideoByBatchId(uploadBatch.getId()).getImagePath();
						ImageLoader.getInstance().displayImage("file://"+url,itemHolder.getImage1(),MibabyApplication.defaultOptions);
					}else{
						// Only this branch makes the progress bar visible; the other branches
						// leave its visibility as the recycled row had it.
						itemHolder.getProgressBar().setVisibility(View.VISIBLE);
						itemHolder.getPlayIcon().setVisibility(View.GONE);
						String url = images.get(0).getLocalPath();
						ImageLoader.getInstance().displayImage("file://"+url,itemHolder.getImage1(),MibabyApplication.defaultOptions);
					}
				}else if(images.size() == 2){
					itemHolder.getImage1().setVisibility(View.VISIBLE);
					itemHolder.getImage2().setVisibility(View.VISIBLE);
					itemHolder.getImage3().setVisibility(View.GONE);
					itemHolder.getImage4().setVisibility(View.GONE);
					itemHolder.getPicNums().setVisibility(View.GONE);
					itemHolder.getPicToRight().setVisibility(View.GONE);
					itemHolder.getPlayIcon().setVisibility(View.GONE);
					String url = images.get(0).getLocalPath();
					ImageLoader.getInstance().displayImage("file://"+url,itemHolder.getImage1(),MibabyApplication.defaultOptions);
					url = images.get(1).getLocalPath();
					ImageLoader.getInstance().displayImage("file://"+url,itemHolder.getImage2(),MibabyApplication.defaultOptions);
				}else if(images.size() == 3){
					itemHolder.getImage1().setVisibility(View.VISIBLE);
					itemHolder.getImage2().setVisibility(View.VISIBLE);
					itemHolder.getImage3().setVisibility(View.VISIBLE);
					itemHolder.getImage4().setVisibility(View.GONE);
					itemHolder.getPicNums().setVisibility(View.GONE);
					itemHolder.getPicToRight().setVisibility(View.GONE);
					itemHolder.getPlayIcon().setVisibility(View.GONE);
					String url = images.get(0).getLocalPath();
					ImageLoader.getInstance().displayImage("file://"+url,itemHolder.getImage1(),MibabyApplication.defaultOptions);
					url = images.get(1).getLocalPath();
					ImageLoader.getInstance().displayImage("file://"+url,itemHolder.getImage2(),MibabyApplication.defaultOptions);
					url = images.get(2).getLocalPath();
					ImageLoader.getInstance().displayImage("file://"+url,itemHolder.getImage3(),MibabyApplication.defaultOptions);
				}else if(images.size() >= 4){
					itemHolder.getImage1().setVisibility(View.VISIBLE);
					itemHolder.getImage2().setVisibility(View.VISIBLE);
					itemHolder.getImage3().setVisibility(View.VISIBLE);
					itemHolder.getImage4().setVisibility(View.VISIBLE);
					itemHolder.getPlayIcon().setVisibility(View.GONE);
					String url = images.get(0).getLocalPath();
					ImageLoader.getInstance().displayImage("file://"+url,itemHolder.getImage1(),MibabyApplication.defaultOptions);
					url = images.get(1).getLocalPath();
					ImageLoader.getInstance().displayImage("file://"+url,itemHolder.getImage2(),MibabyApplication.defaultOptions);
					url = images.get(2).getLocalPath();
					ImageLoader.getInstance().displayImage("file://"+url,itemHolder.getImage3(),MibabyApplication.defaultOptions);
					url = images.get(3).getLocalPath();
					ImageLoader.getInstance().displayImage("file://"+url,itemHolder.getImage4(),MibabyApplication.defaultOptions);
					if (images.size() > 4) {
						itemHolder.getPicNums().setVisibility(View.VISIBLE);
						itemHolder.getPicToRight().setVisibility(View.VISIBLE);
						itemHolder.getPicNums().setText(images.size() + " 张");
					}else{
						itemHolder.getPicNums().setVisibility(View.GONE);
						itemHolder.getPicToRight().setVisibility(View.GONE);
					}
				}
			}

			// Image batches count images whose upload state is 3. For example, 5 images with 2 in
			// state 3 give a bar of max 5 at 2, the text " 已上传2/5", and "3 张上传失败，请重试" if the error
			// layout shows.
			if(uploadBatch.getIsVideo().equals("0")){
				itemHolder.getProgressBar().setMax(images.size());
				int progress = 0;
				for(int i=0; i<images.size();i++){
					if(images.get(i).getUpLoadState()==3){
						Loger.e("第几张图片"+i,"上传状态"+images.get(i).getUpLoadState());
						progress++;
					}
				}
				Loger.e("上传进度",""+progress);
				itemHolder.getProgressText().setText(" 已上传"+progress+"/"+images.size());
				// One-shot rule for the batch named by onProgress: a -1 report fills the bar to
				// the image count and resets the field to 0.
				if(batchId.equals(uploadBatch.getId())){
					if(UpLoadingFragment.this.progress==-1){
						itemHolder.getProgressBar().setProgress(images.size());
						UpLoadingFragment.this.progress=0;
					}else{
						itemHolder.getProgressBar().setProgress(progress);
					}
				}else{
					itemHolder.getProgressBar().setProgress(progress);
				}
				Loger.e("上传失败的id数组", lostBatchIds.size()+":"+lostBatchIds.toString()+ "connection:"+String.valueOf(connection));
				// Disconnection takes precedence: every row shows the error. Otherwise only
				// batches in lostBatchIds show it.
				if(!(connection)){
					itemHolder.getErrorText().setText(images.size() - progress + " 张上传失败，请重试");
					itemHolder.getErrorLayout().setVisibility(View.VISIBLE);
				}else if(lostBatchIds.contains(uploadBatch.getId())){
					itemHolder.getErrorText().setText(images.size() - progress + " 张上传失败，请重试");
					itemHolder.getErrorLayout().setVisibility(View.VISIBLE);
				}else{
					Loger.e("隐藏上传失败","隐藏上传失败");
					itemHolder.getErrorLayout().setVisibility(View.GONE);
				}
			}else if(uploadBatch.getIsVideo().equals("1")){
				// Video rows use a 0 to 100 bar read from progressMap by task id, defaulting to 0
				// when there is no entry. The value -1 marks completion and fills the bar.
				Loger.e("开始进度条更新",uploadBatch.getTaskId());
				int pro = 0;
				itemHolder.getProgressBar().setMax(100);
				if(progressMap.get(uploadBatch.getTaskId())!=null){
					pro = progressMap.get(uploadBatch.getTaskId());
				}
				Loger.e("视频进度条更新时的progress",uploadBatch.getTaskId()+":"+pro);
				if(pro==-1){
					Loger.e("小视频上传完成","百分之百进度条");
					itemHolder.getProgressBar().setProgress(100);
				}else{
					itemHolder.getProgressBar().setProgress(pro);
				}
				itemHolder.getProgressText().setText("已上传"+pro+"%");

				if(!(connection)){
					itemHolder.getErrorText().setText("小视频上传失败，请重试");
					itemHolder.getErrorLayout().setVisibility(View.VISIBLE);
				}else if(lostBatchIds.contains(uploadBatch.getId())){
					itemHolder.getErrorText().setText("小视频上传失败，请重试");
					itemHolder.getErrorLayout().setVisibility(View.VISIBLE);
				}else{
					Loger.e("隐藏上传失败","隐藏上传失败");
					itemHolder.getErrorLayout().setVisibility(View.GONE);
				}
			}
			Loger.e("任务状态",""+uploadBatch.getUpLoadState());
			// Selection mode hides the state text and both buttons. Outside it, a state other than
			// wait, uploading or pause leaves these three views as the recycled row had them.
			if(showCheck){
				itemHolder.getStateText().setVisibility(View.GONE);
				itemHolder.getBeginButton().setVisibility(View.GONE);
				itemHolder.getPauseButton().setVisibility(View.GONE);
			}else{
				if(uploadBatch.getUpLoadState()==UploadBatch.UPLOAD_STATE_WAIT){
					itemHolder.getStateText().setText("处理中");
					itemHolder.getStateText().setVisibility(View.VISIBLE);
					itemHolder.getBeginButton().setVisibility(View.GONE);
					itemHolder.getPauseButton().setVisibility(View.VISIBLE);
				}else if (uploadBatch.getUpLoadState() == UploadBatch.UPLOAD_STATE_UPLOADING) {
					itemHolder.getStateText().setText("正在上传");
					itemHolder.getStateText().setVisibility(View.VISIBLE);
					itemHolder.getBeginButton().setVisibility(View.GONE);
					itemHolder.getPauseButton().setVisibility(View.VISIBLE);
				} else if (uploadBatch.getUpLoadState() == UploadBatch.UPLOAD_STATE_PAUSE) {
					itemHolder.getStateText().setVisibility(View.VISIBLE);
					itemHolder.getBeginButton().setVisibility(View.VISIBLE);
					itemHolder.getPauseButton().setVisibility(View.GONE);
					itemHolder.getStateText().setText("暂停上传");
				}
			}

			//开启上传任务
			itemHolder.getBeginButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Network type 0 is treated as offline. Otherwise the list is reloaded and
					// reversed, so the row's position maps to a fresh batch, and the click is
					// dropped if the list has become shorter than the position.
					if(mApp.getNetworkType()==0){
						Toast.makeText(getActivity(), "网络错误，请链接网络", Toast.LENGTH_SHORT).show();
					}else{
						uploadBatches = uploadBatchDao.getListUpLoadBatchs(userId);
						Collections.reverse(uploadBatches);
						if(uploadBatches.size()<=position){
							return;
						}
						UploadBatch upLoadBatch = uploadBatches.get(position);
						// recoverUpLoad clears the batch's failure mark and queues a reload. The
						// batch is then set to wait, written as 0 in the database, and handed to
						// SyncManager, and the row's buttons are switched at once without waiting
						// for the redraw.
						recoverUpLoad(upLoadBatch.getId());
						upLoadBatch.setUpLoadState(UploadBatch.UPLOAD_STATE_WAIT);
						uploadBatchDao.changeBatchState(upLoadBatch.getId(),
								0);
						sm.recoverUpLoad(upLoadBatch);
						itemHolder.getBeginButton().setVisibility(View.GONE);
						itemHolder.getPauseButton().setVisibility(View.VISIBLE);
						itemHolder.getStateText().setText("处理图片中");
					}
				}
			});

			// 停止上传任务
			itemHolder.getPauseButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pausing an image batch writes state 2 and stops every task keyed to the
					// batch. Per-image tasks are keyed by image id followed by batch id, the same
					// scheme used by onBadNetState, setDeleteListener and stop; the video id, the
					// batch id and the task id are also stopped.
					if (uploadBatch.getIsVideo().equals("0")) {
						uploadBatches = uploadBatchDao.getListUpLoadBatchs(userId);
						Collections.reverse(uploadBatches);
						if(uploadBatches.size()<=position){
							return;
						}
						UploadBatch upLoadBatch = uploadBatches.get(position);
						upLoadBatch.setUpLoadState(UploadBatch.UPLOAD_STATE_PAUSE);
						uploadBatchDao.changeBatchState(upLoadBatch.getId(),
								2);
						List<ImageInfo> images = upLoadImageDao.getImagesByBatchId(upLoadBatch.getId());
						for (int i=0;i<images.size();i++){
							Loger.e("移出图片任务id",""+images.get(i).getId());
							sm.stopTask(images.get(i).getId()+upLoadBatch.getId());
						}
						sm.stopTask(uploadVideoDao.getVideoByBatchId(upLoadBatch.getId()).getVideoId());
						sm.stopTask(upLoadBatch.getId());
						sm.stopTask(upLoadBatch.getTaskId());
						itemHolder.getBeginButton().setVisibility(View.VISIBLE);
						itemHolder.getPauseButton().setVisibility(View.GONE);
						itemHolder.getStateText().setText("暂停上传");
					}else if(uploadBatch.getIsVideo().equals("1")){
						// Video rows ask for confirmation first, because the dialog warns that a
						// paused video restarts from the beginning next time.
						alert = null;
						builder = new AlertDialog.Builder(getActivity());
						alert = builder.setIcon(R.drawable.icon_logo).setTitle("提示：")
								.setMessage("暂停后下次上传视频需从头上传，是否继续？")
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										alert.dismiss();
									}
								}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								alert.dismiss();
								// Same reload and pause steps as the image branch, run only after
								// the user confirms.
								uploadBatches = uploadBatchDao.getListUpLoadBatchs(userId);
								Collections.reverse(uploadBatches);
								if(uploadBatches.size()<=position){
									return;
								}
								UploadBatch upLoadBatch = uploadBatches.get(position);
								upLoadBatch.setUpLoadState(UploadBatch.UPLOAD_STATE_PAUSE);
								uploadBatchDao.changeBatchState(upLoadBatch.getId(),
										2);
								List<ImageInfo> images = upLoadImageDao.getImagesByBatchId(upLoadBatch.getId());
								for (int i=0;i<images.size();i++){
									Loger.e("移出图片任务id",""+images.get(i).getId());
									sm.stopTask(images.get(i).getId()+upLoadBatch.getId());
								}
								sm.stopTask(uploadVideoDao.getVideoByBatchId(upLoadBatch.getId()).getVideoId());
								sm.stopTask(upLoadBatch.getId());
								sm.stopTask(upLoadBatch.getTaskId());
								itemHolder.getBeginButton().setVisibility(View.VISIBLE);
								itemHolder.getPauseButton().setVisibility(View.GONE);
								itemHolder.getStateText().setText("暂停上传");
							}
						}).create();
						alert.show();
					}
				}
			});
			return view;
		}

		/**
		 * Caches one row's child views so getView skips findViewById on recycled rows; setImage1
		 * returns the holder itself.
		 */
		public class Holder{
			public ImageView image1;//第一个上传图片
			public ImageView image2;//第二个上传图片
			public ImageView image3;//第三个上传图片
			public ImageView image4;//第四个上传图片
			public ProgressBar progressBar;//图片上传进度条
			public ImageView beginButton;
			public ImageView pauseButton;
			public TextView dateTime1;//上传文件夹的时间
			public TextView dateTime2;//上传文件夹的时间
			public TextView day;//上传文件夹的日期
			public ImageView picToRight;//展示查看图标
			public TextView picNums;//上传图片数量
			public TextView progressText;//进度条文字
			public ImageView icon;//文件夹类型图标
			public LinearLayout errorLayout;//上传失败
			public TextView errorText;//上传失败文字
			public TextView stateText;//文件状态
			public CheckBox chooseBox;
			public TextView nameText;
			public ImageView playIcon;

			public LinearLayout getErrorLayout() {
				return errorLayout;
			}

			public void setErrorLayout(LinearLayout errorLayout) {
				this.errorLayout = errorLayout;
			}

			public TextView getErrorText() {
				return errorText;
			}

			public void setErrorText(TextView errorText) {
				this.errorText = errorText;
			}

			public TextView getStateText() {
				return stateText;
			}

			public void setStateText(TextView stateText) {
				this.stateText = stateText;
			}

			public CheckBox getChooseBox() {
				return chooseBox;
			}

			public void setChooseBox(CheckBox chooseBox) {
				this.chooseBox = chooseBox;
			}

			public TextView getNameText() {
				return nameText;
			}

			public void setNameText(TextView nameText) {
				this.nameText = nameText;
			}

			public ImageView getPlayIcon() {
				return playIcon;
			}

			public void setPlayIcon(ImageView playIcon) {
				this.playIcon = playIcon;
			}

			public ImageView getImage1() {
				return image1;
			}

			public Holder setImage1(ImageView image1) {
				this.image1 = image1;
				return this;
			}

			public ImageView getImage2() {
				return image2;
			}

			public void setImage2(ImageView image2) {
				this.image2 = image2;
			}

			public ImageView getImage3() {
				return image3;
			}

			public void setImage3(ImageView image3) {
				this.image3 = image3;
			}

			public ImageView getImage4() {
				return image4;
			}

			public void setImage4(ImageView image4) {
				this.image4 = image4;
			}

			public ProgressBar getProgressBar() {
				return progressBar;
			}

			public void setProgressBar(ProgressBar progressBar) {
				this.progressBar = progressBar;
			}

			public ImageView getBeginButton() {
				return beginButton;
			}

			public void setBeginButton(ImageView beginButton) {
				this.beginButton = beginButton;
			}

			public ImageView getPauseButton() {
				return pauseButton;
			}

			public void setPauseButton(ImageView pauseButton) {
				this.pauseButton = pauseButton;
			}

			public TextView getDateTime1() {
				return dateTime1;
			}

			public void setDateTime1(TextView dateTime1) {
				this.dateTime1 = dateTime1;
			}

			public TextView getDateTime2() {
				return dateTime2;
			}

			public void setDateTime2(TextView dateTime2) {
				this.dateTime2 = dateTime2;
			}

			public TextView getDay() {
				return day;
			}

			public void setDay(TextView day) {
				this.day = day;
			}

			public ImageView getPicToRight() {
				return picToRight;
			}

			public void setPicToRight(ImageView picToRight) {
				this.picToRight = picToRight;
			}

			public TextView getPicNums() {
				return picNums;
			}

			public void setPicNums(TextView picNums) {
				this.picNums = picNums;
			}

			public TextView getProgressText() {
				return progressText;
			}

			public void setProgressText(TextView progressText) {
				this.progressText = progressText;
			}

			public ImageView getIcon() {
				return icon;
			}

			public void setIcon(ImageView icon) {
				this.icon = icon;
			}
		}
	}
	@Override
	public void onDestroy() {
		// Clearing the cache here makes the next newInstance build a new fragment.
		fragment = null;
		super.onDestroy();
	}

	@Override
	public void onProgress(UploadBatch batch,int progress) {
		Loger.e("进入setProgress","进入setProgress"+progress);
		if(upLoadAdapter == null||upLoadImageDao == null || uploadBatchDao == null){
			return;
		}
		this.progress = progress;
		batchId = batch.getId();
		try{
			Thread.sleep(1000);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		// Videos store the percent under their task id. A value of -1 posts a full reload (what
		// 0), and any other value only redraws (what 4). For image batches, -1 posts what 0 and
		// other values post what 1.
		if(batch.getIsVideo().equals("1")){
			progressMap.put(batch.getTaskId(),progress);
			Loger.e("进入小视频setProgress",batch.getTaskId()+":"+String.valueOf(progress));
			if(progress==-1){
				handler.sendEmptyMessage(0);
			}else{
				handler.sendEmptyMessage(4);
			}
		}else{
			if(progress==-1){
				handler.sendEmptyMessage(0);
			}else {
				handler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void recoverUpLoad(String batchId) {
		Loger.e("重新上传","重新上传");
		lostBatchIds.remove(batchId);
		handler.sendEmptyMessage(3);
	}

	/**
	 * Switches selection mode and reloads, so every row redraws with or without its checkbox and
	 * buttons.
	 */
	public void setShowCheck(boolean showCheck) {
		this.showCheck = showCheck;
		uploadBatches.clear();
		uploadBatches.addAll(uploadBatchDao.getListUpLoadBatchs(userId));
		Collections.reverse(uploadBatches);
		upLoadAdapter.notifyDataSetChanged();
	}

	/**
	 * A LinkedHashSet keeps the first copy of each batch in list order, with duplicates judged by
	 * UploadBatch's equals and hashCode. The list passed in is changed in place and returned.
	 */
	private List<UploadBatch> removeDuplicate(List<UploadBatch> uploadBatches) {
		Set<UploadBatch> set = new LinkedHashSet<>();
		set.addAll(uploadBatches);
		uploadBatches.clear();
		uploadBatches.addAll(set);
		return uploadBatches;
	}

	@Override
	public void connectNet() {
		Loger.e("重新连上网络","重新连上网络开始异步上传");
		connection = true;
		if(mApp.getWifiUpload(mApp.getUid())&&mApp.getNetworkType() == 1){
			lostBatchIds.clear();
			uploadBatches.clear();
			uploadBatches.addAll(uploadBatchDao.getUpLoadBatchs(userId));
			Collections.reverse(uploadBatches);
			for(int i=0;i<uploadBatches.size();i++){

				if(uploadBatches.get(i).getType()==UploadBatch.MAKE_ALBUM){
					continue;
				}

				if(uploadBatches.get(i).getUpLoadState()==UploadBatch.UPLOAD_STATE_PAUSE){
					uploadBatchDao.changeBatchState(uploadBatches.get(i).getId(), 1);
					uploadBatches.get(i).setUpLoadState(UploadBatch.UPLOAD_STATE_UPLOADING);
				}
				sm.recoverUpLoad(uploadBatches.get(i));
				// Hidden batches are still resumed above, but they are dropped from the shown
				// list. i is stepped back because the next batch moves into the removed slot; for
				// example, removing index 2 of 5 brings the old index 3 to index 2.
				if(uploadBatches.get(i).getIsShow()==UploadBatch.UPLOAD_NOTSHOW){
					uploadBatches.remove(i);
					// 移除后下一个任务移到了当前位置
					i--;
				}else{
					Loger.e("重新连上网络恢复上传任务","重新连上网络恢复上传任务"+uploadBatches.get(i).getId());
					recoverUpLoad(uploadBatches.get(i).getId());
				}
			}
		}
		Loger.e("重新连上网络", String.valueOf(connection));
		upLoadAdapter.notifyDataSetChanged();
	}

	@Override
	public void disconnectNet() {
		Loger.e("进入传输列表网络断开","进入传输列表网络断开");
		handler.sendEmptyMessage(2);
		sm.stopAllTask();
		connection = false;
		uploadBatches.clear();
		uploadBatches.addAll(uploadBatchDao.getUpLoadBatchs(userId));
		Collections.reverse(uploadBatches);
		for(int i=0;i<uploadBatches.size();i++){
			if(uploadBatches.get(i).getUpLoadState()==UploadBatch.UPLOAD_STATE_UPLOADING){
				uploadBatchDao.changeBatchState(uploadBatches.get(i).getId(), 2);
			}
			if(uploadBatches.get(i).getIsShow()==UploadBatch.UPLOAD_NOTSHOW){
				uploadBatches.remove(i);
				// 移除后下一个任务移到了当前位置
				i--;
			}
		}
		removeDuplicate(uploadBatches);
		upLoadAdapter.notifyDataSetChanged();
	}

	@Override
	public void getCountListener(int count) {
		if(count == 0){
			mhandler.sendEmptyMessage(0);
		}else{
			mhandler.sendEmptyMessage(1);
		}
	}

	@Override
	public synchronized void onBadNetState(UploadBatch batch) {
		Loger.e("进入传输列表界面请求超时","进入传输列表界面请求超时");
		sm.stopTask(batch.getTaskId());
		List<ImageInfo> images = upLoadImageDao.getImagesByBatchId(batch.getId());
		for (int i=0;i<images.size();i++){
			Loger.e("移出图片任务id",""+images.get(i).getId());
			sm.stopTask(images.get(i).getId()+batch.getId());
		}
		lostBatchIds.add(batch.getId());
		uploadBatchDao.changeBatchState(batch.getId(), 2);
		handler.sendEmptyMessage(0);
	}

	@Override
	public void finished(String batchId) {
		lostBatchIds.remove(batchId);
	}

	/**
	 * Check-all selects every shown batch and reports the count after each addition, so for three
	 * rows the activity sees 1, 2 and then 3. With an empty list, nothing is reported on this
	 * path; unchecking clears the selection and reports 0.
	 */
	public void setCheckAll(boolean checkAll) {
		this.checkAll = checkAll;
		if(checkAll){
			batchIds.clear();
			for(int i=0;i<uploadBatches.size();i++){
				batchIds.add(uploadBatches.get(i).getId());
				if(parentWeakReference!=null&&parentWeakReference.get()!=null){
					parentWeakReference.get().setChooseCount(batchIds.size());
				}
			}
		}else{
			batchIds.clear();
			if(parentWeakReference!=null&&parentWeakReference.get()!=null){
				parentWeakReference.get().setChooseCount(batchIds.size());
			}
		}
		upLoadAdapter.notifyDataSetChanged();
	}

	@Override
	public void setDeleteListener() {
		if(batchIds.size()>0){
			for(int j=0;j<batchIds.size();j++){
				for(int i=0;i<uploadBatches.size();i++){
					if(uploadBatches.get(i).getId().equals(batchIds.get(j))){
						ArrayList<ImageInfo> images = upLoadImageDao.getImagesByBatchId(uploadBatches.get(i).getId());
						// 停止上传任务
						for (int m = 0; m < images.size(); m++) {
							sm.stopTask(images.get(m).getId() + uploadBatches.get(i).getId());
							sm.deleteCopmressPath(images.get(m));
						}
						sm.stopTask(uploadVideoDao.getVideoByBatchId(uploadBatches.get(i).getId()).getVideoId());
						sm.stopTask(uploadBatches.get(i).getId());
						sm.stopTask(uploadBatches.get(i).getTaskId());
						//发送PostEnd请求
						if(!uploadBatches.get(i).getIsVideo().equals("1")) {
							SyncManager.Task task = sm.new PostEnd(uploadBatches.get(i));
							task.setTaskId(uploadBatches.get(i).getId());
							sm.addTask(task);
						}
					}
				}
				uploadBatchDao.deleteBatch(batchIds.get(j));
			}
			uploadBatches.clear();
			uploadBatches.addAll(uploadBatchDao.getListUpLoadBatchs(userId));
			Collections.reverse(uploadBatches);
			// When no batches remain, the temporary directory under IMAGE_DIR is removed.
			if(uploadBatches.size()==0){
				FileUtils.deleteAllFiles(new File(MibabyApplication.IMAGE_DIR+".tmp"));
			}
			// Leaves selection mode, so the redraw hides the checkboxes and shows the buttons
			// again.
			showCheck = false;
			checkAll = false;
			upLoadAdapter.notifyDataSetChanged();
		}


	}

	/**
	 * Pauses the selected batches: it stops their tasks with the same keys as the pause button,
	 * sets pause in memory and 2 in the database, then redraws without reloading from the DAO.
	 */
	public void stop(){
		if(batchIds.size()>0){
			for(int j=0;j<batchIds.size();j++){
				for(int i=0;i<uploadBatches.size();i++){
					if(uploadBatches.get(i).getId().equals(batchIds.get(j))){
						List<ImageInfo> images = upLoadImageDao.getImagesByBatchId(batchIds.get(j));
						Loger.e("移出图片任务数量",images.size()+"张");
						for (int m=0;m<images.size();m++){
							Loger.e("移出图片任务id",""+images.get(m).getId());
							sm.stopTask(images.get(m).getId()+batchIds.get(j));
						}
						sm.stopTask(uploadVideoDao.getVideoByBatchId(uploadBatches.get(i).getId()).getVideoId());
						sm.stopTask(uploadBatches.get(i).getTaskId());
						sm.stopTask(uploadBatches.get(i).getId());
						uploadBatches.get(i).setUpLoadState(UploadBatch.UPLOAD_STATE_PAUSE);
						uploadBatchDao.changeBatchState(uploadBatches.get(i).getId(),2);
					}
				}
			}
		}
		upLoadAdapter.notifyDataSetChanged();
	}
}
