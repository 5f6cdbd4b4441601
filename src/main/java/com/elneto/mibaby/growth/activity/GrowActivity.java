/*
 * Shows the current child's growth timeline as a pull-to-refresh list under a profile header, and
 * runs the actions around it: paging, background-image upload, video recording, invite sharing and
 * an animated shortcut menu. onCreate builds the views and starts GetNewDataTask to load page one.
 * Scrolling to the bottom runs GetMoreDataTask, and pull-to-refresh calls fetchChild, which
 * reloads page one and the child profile side by side. mGrows is the one list shared by both
 * tasks, the adapter and onActivityResult, which patches entries returned from the detail screen.
 * While the screen is resumed, a Timer checks the upload queue every second and reports through
 * GrowHandler; onDestroy cancels the timer and unregisters the unread-count receiver.
 */
package com.elneto.mibaby.growth.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import cn.jzvd.JZVideoPlayer;
import cn.sharesdk.framework.ShareSDK;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.camera.util.FileUtil;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.asyncupload.activity.TransmissionActivity;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.activity.MiChildList;
import com.elneto.mibaby.childinfo.activity.MiChildPage;
import com.elneto.mibaby.childinfo.activity.PerfectChildActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.common.MiConfiguration;
import com.elneto.mibaby.common.activity.ImageSourceDialogWindow;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.adapter.AudioAdapter;
import com.elneto.mibaby.common.bean.RedUnReadInfo;
import com.elneto.mibaby.common.qupai.Contant;
import com.elneto.mibaby.common.share.OneKeyShareCallback;
import com.elneto.mibaby.db.UploadBatchDao;
import com.elneto.mibaby.growth.adapter.GrowListViewAdapter;
import com.elneto.mibaby.growth.bean.GrowDetail;
import com.elneto.mibaby.receiver.ConnectionChangeReceiver;
import com.elneto.mibaby.utils.ClickUtils;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.FileUtils;
import com.elneto.mibaby.utils.ImageUtils;
import com.elneto.mibaby.utils.Loger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GrowActivity extends BabyActivity implements ConnectionChangeReceiver.OnNetChangeListener,SyncManager.OnUpFinished{

	/**
	 * 是否从同班同学跳过来的
	 */
	public static boolean ISFROMCLASSMATE = false;
	/**
	 * Used when opening TransmissionActivity from the upload entry; an OK result makes
	 * onActivityResult refetch the timeline through fetchChild.
	 */
	public static final int REQUEST_CODE_PUBLISH = 1;
	/**
	 * An OK result for this code carries edits, likes, visit counts, comments or a removal for one
	 * record, which onActivityResult applies to the matching entries in mGrows.
	 */
	public static final int REQUEST_CODE_DETAIL = 2;
	public static final int UPLOAD_BACKGROUND = 1;
	/**
	 * uploadImage and the camera and gallery branches of onActivityResult start an upload only
	 * while this holds UPLOAD_BACKGROUND; clicking the cover sets it again.
	 */
	public int uploadType = UPLOAD_BACKGROUND;
	public boolean composerButtonIsShow;//快捷选项按钮是否显示
	public ImageView bt_to_top1;//快捷选项的按钮
	/**
	 * Last page merged into mGrows. GetNewDataTask resets it to 1, and GetMoreDataTask advances it
	 * only when a page arrives with items.
	 */
	public int mPage=1;
	public LinearLayout grow_back;
	public TextView growview_title_name;
	public static final String  action ="mibaby.childgetunread.action";
	public int likeCount = 0;
	/**
	 * Gates the load-more request in the scroll listener. GetNewDataTask and fetchChild set it to
	 * true, and GetMoreDataTask sets it to false when a page is empty or fails.
	 */
	public boolean canLoadMore = false;
	public ChildInfo child;
	public GrowListViewAdapter mGrowAdapter;
	public ArrayList<GrowDetail> mGrows;
	public PullToRefreshListView mprlGrow;
	public View pullUpfooterView;
	public View finish_load;
	public View upLoading;
	public View popView;//快捷选项按钮的popopwindow
	public TextView shurtCutPhoto;//快捷选项拍照
	public TextView shurtCutVideo;//快捷选项录制视频
	public TextView shurtCutChild;//快捷选项切换宝贝
	public ImageView avatar;
	public ImageView cover;
	public ImageView childGender;
	public TextView tvChildName;
	public TextView tvChildAge;
	public SimpleAdapter simpleAdapter;
	public ImageSourceDialogWindow mImageSourcePop;
	public PopImageListener mPopImageListener;
	public LinearLayout linear;
	public boolean netState=false;
	public SyncManager sm;
	public View upLoad;
	public View ivUpLoad;//显示是否有没上传成功的
	public ImageView ivUpLoad1;//显示是否有没上传成功的
	public PopupWindow popupWindow;
	public PopupWindow popupWindow2;
	public PopupWindow popupWindow3;


	public Timer timer;
	public TimerTask uploadTask;

	public UploadBatchDao uploadBatchDao;
	public boolean isStart;
	public RedUnReadInfo redUnReadInfo;
	/**
	 * Sum of all unread counters across every child in Main.unReadInfoMap. A type-0 broadcast
	 * rebuilds it from scratch, and any other type lowers it by readNum.
	 */
	public int total =0;
	/**
	 * Registered in onCreate for the action string above and unregistered in onDestroy. It returns
	 * at once while Main.unReadInfoMap is still null.
	 */
	public BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Main.unReadInfoMap==null) {
				return;
			}
			// Type 0, which is also the default when the extra is missing, means a full recount.
			// Six counters are added for each child, so two children with 2 and 3 unread in total
			// give total = 5.
			if (intent.getIntExtra("type",0)==0) {
				total = 0;
				for (Map.Entry<String, RedUnReadInfo> item : Main.unReadInfoMap
						.entrySet()) {
					String key = item.getKey();
					RedUnReadInfo val = item.getValue();
					total+=item.getValue().getGrowthUnRead()+item.getValue().getNoticeUnRead()+item.getValue().getAlbumUnRead()
							+item.getValue().getNoPay()+item.getValue().getFailPay()+item.getValue().getDynamic();
				}
				// With needRefresh set, the recount also reloads the timeline and child profile
				// through refresh.
				if (intent.getBooleanExtra("needRefresh", false)) {
					refresh();
				}
			}else {
				// Incremental update. For example, total 5 and readNum 2 leave 3. The value is not
				// clamped, so it can go below zero.
				int readNum = intent.getIntExtra("readNum",0);
				total-=readNum;
			}
		}
	};
	/**
	 * Tapping the floating button first shows the full-screen shortcut popup and then expands the
	 * three shortcut buttons inside it. popupWindow3 must already be built by
	 * initPopupWindowShortCut before this runs.
	 */
	private View.OnClickListener toTop = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popupWindow3.showAtLocation(mprlGrow,Gravity.BOTTOM, 0, 0);
			toggleComposerButtons();
		}
	};

	/**
	 * Created while the activity is constructed, so its messages are handled on that same thread.
	 * The timer thread uses it to change views.
	 */
	public GrowHandler handler = new GrowHandler(this);
	/**
	 * The receiver is registered before any task can broadcast, and init runs before
	 * initPopupWindowShortCut. A saved state replaces both the list and the child taken from the
	 * application. The first page load always starts at the end, whether or not classmate mode
	 * already called refresh.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grow);
        child = getApp().getCurrentChild();
		mGrows = new ArrayList<GrowDetail>();

		if (savedInstanceState != null) {
			mGrows = savedInstanceState.getParcelableArrayList("mGrows");
			child  = savedInstanceState.getParcelable("child");
		}

		// Guards against a saved bundle that lacks the "mGrows" key. The adapter needs a non-null
		// list to wrap.
		if (mGrows == null) {
			mGrows = new ArrayList<GrowDetail>();
		}

		sm = SyncManager.getInstance();
		IntentFilter intentFilter =  new IntentFilter(action);
		registerReceiver(broadcastReceiver, intentFilter);

		// Seeds netState from the current connection. With no active network it stays false until
		// connectNet is called.
		ConnectivityManager conMan=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan.getActiveNetworkInfo()!=null) {
			netState=conMan.getActiveNetworkInfo().isAvailable();
		}
		// The timer lives until onDestroy. Each onResume schedules a new TimerTask on it, and each
		// onPause cancels that task.
		timer = new Timer();

		uploadBatchDao=new UploadBatchDao(getApp());
		init();
		if (ISFROMCLASSMATE) {
			refresh();
		}
		initPopupWindowShortCut();//初始化快捷选项的popwindow
		// Registers for connectNet and disconnectNet callbacks, which keep netState and the upload
		// icons up to date.
		getApp().getMyReceiver().setActivityNetChangeListener(this);
		mGetNewDataTask = new GetNewDataTask();
		mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The task body runs on the Timer thread, so the database query stays off the main thread and
	 * view changes go through handler messages. Online, it sends 3 and then 1 or 0 depending on
	 * pending batches; offline, it sends 4 or 5. The whole check is skipped when there is no user
	 * or user id.
	 */
	private void getUploadTimer(){
		uploadTask = new TimerTask() {
			@Override
			public void run() {
				if (getUserInfo()!=null&&getUserInfo().getUserId()!=null) {
						int uploadUpdateSize=uploadBatchDao.getListUpLoadBatchs(getUserInfo().getUserId()).size();
						if (netState) {
							handler.sendEmptyMessage(3);
							if (uploadUpdateSize>0) {
								handler.sendEmptyMessage(1);
							}else {
								handler.sendEmptyMessage(0);
							}
						}else {
							if (uploadUpdateSize>0) {
								handler.sendEmptyMessage(4);
							}else {
								handler.sendEmptyMessage(5);
							}
						}
					}
					}
			 
		};
		// First run after one second, then once every second until onPause cancels this task.
		timer.schedule(uploadTask, 1000, 1000);
	}
	public UploadChildBgImageTask mUploadChildBgImageTask;
    
	/**
	 * Static, with only a weak reference to the activity, so queued messages do not keep a
	 * destroyed activity reachable.
	 */
	public static class GrowHandler extends Handler{

        //弱引用
        public WeakReference<GrowActivity > activityRef;
        public GrowHandler(GrowActivity activity) {
            activityRef = new WeakReference<GrowActivity >(activity);
        }

 
 

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            // 1 and 0 show or hide the pending-upload marker. 4 sets the second upload icon, while
            // 3 and 5 set the first. These codes match the ones sent by getUploadTimer.
            switch (msg.what) {
			case 1:
				activityRef.get().ivUpLoad.setVisibility(View.VISIBLE);
				break;
			case 0:
				activityRef.get().ivUpLoad.setVisibility(View.GONE);
				break;	
			case 3:
				activityRef.get().ivUpLoad1.setImageResource(R.drawable.upload_list1);
				break;	
			case 4:
				activityRef.get().ivUpLoad1.setImageResource(R.drawable.upload_list2);
				break;	
			case 5:
				activityRef.get().ivUpLoad1.setImageResource(R.drawable.upload_list1);
				break;	

			default:
                break;
            }
		}
    
	}
	
	@Override
	public void onDestroy() {
		// Cancelling the timer discards any scheduled task and ends its thread. Unregistering
		// pairs with the registerReceiver call in onCreate.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

    /**
     * Inflates the shortcut layout and wires its buttons, then wraps it in popupWindow3. The toTop
     * listener shows that window and toggleComposerButtons animates the buttons. Each handler
     * collapses the menu first if the window is showing, and the collapse animation dismisses the
     * window when it ends.
     */
    private void initPopupWindowShortCut(){//快捷选项的初始化
    	//加载快捷选项的布局
		popView = LayoutInflater.from(this).inflate(R.layout.grow_shortcut_key_layout, null);
		shurtCutChild=(TextView) popView.findViewById(R.id.shurtCutChild);
		shurtCutPhoto=(TextView) popView.findViewById(R.id.shurtCutPhoto);
		shurtCutVideo=(TextView) popView.findViewById(R.id.shurtCutVideo);
		ImageView bt_to_to=(ImageView) popView.findViewById(R.id.bt_to_top);
		bt_to_to.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow3!=null&&popupWindow3.isShowing()) {
					toggleComposerButtons();
				}
			}
		});
		// Tapping anywhere on the translucent backdrop collapses the menu in the same way as the
		// close button.
		popView.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow3!=null&&popupWindow3.isShowing()) {
					toggleComposerButtons();
				}
			}
		});
		shurtCutChild.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow3!=null&&popupWindow3.isShowing()) {
					toggleComposerButtons();
				}
				Intent intent = new Intent(GrowActivity.this, MiChildList.class);
				startActivity(intent);
			}
		});
		shurtCutPhoto.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow3!=null&&popupWindow3.isShowing()) {
					toggleComposerButtons();
				}
				Intent intent = new Intent(GrowActivity.this, PostGrow.class);
				startActivity(intent);		
			}
		});
		shurtCutVideo.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow3!=null&&popupWindow3.isShowing()) {
					toggleComposerButtons();
				}
				// Recording needs the camera and microphone, so this only asks for permission. The
				// recorder is launched later from hasPermission.
				checkCameraAndRecordAudioPermissions();
			}
		});
		// Full-screen, with a semi-transparent black backdrop. It is not focusable, so the
		// activity keeps key focus while the popup is open.
		popupWindow3 = new PopupWindow(popView,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow3.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow3.setBackgroundDrawable(new ColorDrawable(0x88000000));
		popupWindow3.setTouchable(true);
		popupWindow3.setFocusable(false);
		popupWindow3.setOutsideTouchable(true);// 可触摸弹窗以外的区域
    }
    /**
     * Shows a full-screen popup with a link to PerfectChildActivity for adding a child. Following
     * the link opens that screen and dismisses the popup.
     */
    private void initShowNoChild(){
		View view = LayoutInflater.from(this).inflate(R.layout.no_child_name_pop, null);
		TextView toAdd=(TextView)view.findViewById(R.id.toAdd);
		toAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GrowActivity.this,PerfectChildActivity.class);
				startActivity(intent);
				popupWindow.dismiss();
			}
		});
		popupWindow=new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(view,Gravity.CENTER, 0, 0);
	}


	/**
	 * Binds the top bar, upload entry and list, and builds simpleAdapter. GetNewDataTask and
	 * ChildTask install simpleAdapter as the list adapter in place of the timeline when there are
	 * no records.
	 */
	public void init() {
		bt_to_top1=(ImageView) findViewById(R.id.bt_to_topo);
		ivUpLoad=findViewById(R.id.ivUpLoad);
		upLoad=findViewById(R.id.upLoad);
		ivUpLoad1=(ImageView) findViewById(R.id.ivUpLoad1);
		upLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(GrowActivity.this,TransmissionActivity.class);
				startActivityForResult(intent, REQUEST_CODE_PUBLISH);
			}
		});
		// In classmate mode the shortcut button is hidden, so the posting and child-switching
		// shortcuts can't be reached.
		if (ISFROMCLASSMATE) {
			bt_to_top1.setVisibility(View.GONE);
		}
		bt_to_top1.setOnClickListener(toTop);    
		mPopImageListener = new PopImageListener();
		initGrowListView();

		mImageSourcePop = new ImageSourceDialogWindow(this, 0,"设置背景");
		grow_back=(LinearLayout) findViewById(R.id.grow_back);
		growview_title_name=(TextView) findViewById(R.id.growview_title_name);

		linear = (LinearLayout) findViewById(R.id.linear);
		linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				intent.setClass(GrowActivity.this, MiChildList.class);
				startActivity(intent);
			}
		});
		// Only a child whose creator flag equals "1" gets the no_grows_bg placeholder. A
		// non-creator, a null child or a null flag gets the not_creator image.
		int[] i ;
		if (child!=null&&child.getIsCreator()!=null) {
			if (child.getIsCreator().equals("1")) {
				i = new int[] { R.drawable.no_grows_bg };
			}else {
				i = new int[] { R.drawable.not_creator_grow_imgadd };
			}
		}else {
			i = new int[] { R.drawable.not_creator_grow_imgadd };
		}
		List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();

		for (int j = 0; j < i.length; j++) {
			Map<String, Object> showItem = new HashMap<String, Object>();
			showItem.put("imgAdd", i[j]);
			listitem.add(showItem);
		}
		simpleAdapter = new SimpleAdapter(this, listitem,R.layout.list_item_grow_img, new String[] {"imgAdd" },
				new int[] { R.id.grow_imgadd});

	}


	public void back(View v) {
		finish();
	}

	/**
	 * If the current child is not one of the user's own, the application's default child is
	 * selected and also stored in the child field here. The optional refresh then reloads list and
	 * header.
	 */
	public void getUserDefaultChild(boolean needRefresh) {
		if (!getApp().isMyChild()) {
			getApp().setMyDefaultChild();
			child = getUserInfo().getMyDefaultChild();
		}
		if (needRefresh) {
			refresh();
		}
	}

    /**
     * Loads page one. onPostExecute runs on the main thread and replaces mGrows with the result.
     * It also ends the pull-to-refresh spinner on every outcome, including a null result.
     */
    public GetNewDataTask mGetNewDataTask;
    /**
	 * 网络刷新单向任务
	 */
	public class GetNewDataTask extends AsyncTask<Integer, Object, Result> {
		public ProgressDialog progressDialog;

		private GetNewDataTask() {
		}

		@Override
		public void onPreExecute() {
			// Re-enables paging before the request, because a fresh first page means older pages
			// can be fetched again.
			canLoadMore = true;
			// Clears the current child's growth unread count and broadcasts so the tab bar can
			// update its badge.
			RedUnReadInfo redUnReadInfo = Main.unReadInfoMap.get(getApp().getCurrentChild().getId());
			if (redUnReadInfo != null) {
				redUnReadInfo.setGrowthUnRead(0);
				Intent intent = new Intent("mibaby.changetabbar.action");
				intent.putExtra("userType", 0);
				sendBroadcast(intent);
			}
		}

		@Override
		public Result doInBackground(Integer... Net) {
			try {
				// Set on the worker thread before the request, so GetMoreDataTask counts from page
				// one again after any refresh.
				mPage=1;
				return ApiClient.getGrows(getApp(), mPage);
			} catch (Exception e) {
			  publishProgress(e);
			  e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values!= null && values.length > 0 && values[0] instanceof Exception) {
				((Exception) values[0]).printStackTrace();
			}
		}

		@Override
		public void onPostExecute(Result result) {
			if (result!= null&&result.entity!=null) {
				// "20005" is handled as no records: the list is emptied and the single-image
				// placeholder adapter takes over the ListView.
				if (result.getCode().equals("20005")) {
					mGrows.clear();
					mGrowAdapter.notifyDataSetChanged();
					mprlGrow.setAdapter(simpleAdapter);
				}else if(result!=null&&result.getCode().equals("16000")){
					try {
						JSONArray array = (JSONArray) result.entity;
						if (array != null) {
							mGrows.clear();
							mGrows.addAll(GrowDetail.parse(array));
							// The timeline adapter is set again because an earlier empty result or
							// ChildTask may have left simpleAdapter in place.
							mprlGrow.setAdapter(mGrowAdapter);
							mGrowAdapter.notifyDataSetChanged();
							
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						// A parse failure leaves an empty timeline rather than stale rows.
						mGrows.clear();
						mGrowAdapter.notifyDataSetChanged();
					}
				}
			}
			mprlGrow.onRefreshComplete();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

		}

	}
    
    /**
     * Appends the next page. The request asks for mPage + 1 and only advances mPage once the page
     * holds items, so a failed request is retried for the same page. After a refresh sets mPage to
     * 1, the next load asks for page 2; five rows arrive, so mPage becomes 2 and the next load
     * asks for page 3.
     */
    public GetMoreDataTask getMoreDataTask;
    /**
	 * 加载更多成长记录
	 */
	public class GetMoreDataTask extends AsyncTask<Integer, Object, Result> {
		private GetMoreDataTask() {
		}

		@Override
		public Result doInBackground(Integer... Net) {
			try {
				return ApiClient.getGrows(getApp(), mPage+1);
			} catch (Exception e) {

				publishProgress(e);
			}
			return null;
		}
		@Override
		public void onPostExecute(Result result) {
			if (result!= null&&result.entity instanceof JSONArray) {
				try {
                       JSONArray array =(JSONArray) result.entity;
					// An empty page ends paging. canLoadMore becomes false and the footer shows the
					// finished state until a pull-to-refresh sets canLoadMore back to true.
					if (array.length()>0) {
						mGrows.addAll(GrowDetail.parse(array));
						mPage++;
						mGrowAdapter.notifyDataSetChanged();
						canLoadMore = true;
						finish_load.setVisibility(View.GONE);
						upLoading.setVisibility(View.VISIBLE);
						pullUpfooterView.setVisibility(View.GONE);
					}else {
						canLoadMore = false;
						finish_load.setVisibility(View.VISIBLE);
						upLoading.setVisibility(View.GONE);
						pullUpfooterView.setVisibility(View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				// A null result or a non-array entity also stops paging and shows the finished
				// footer, so scrolling to the bottom again sends no request until the next
				// refresh.
				canLoadMore = false;
				finish_load.setVisibility(View.VISIBLE);
				upLoading.setVisibility(View.GONE);
				pullUpfooterView.setVisibility(View.VISIBLE);
			}
			mprlGrow.onRefreshComplete();

		}

	}
	/**
	 * Sets up the list, header and footer, and the two listeners that drive paging and refreshing.
	 * Only pulling from the top is enabled. Loading more comes from reaching the bottom while the
	 * list is idle.
	 */
	public void initGrowListView() {
		mprlGrow = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_notice);
		ListView mListView = mprlGrow.getRefreshableView();
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mprlGrow.setMode(PullToRefreshBase.Mode.PULL_FROM_START);	
		pullUpfooterView = LayoutInflater.from(this).inflate(
				R.layout.xlistview_footer, null);
		finish_load=pullUpfooterView.findViewById(R.id.finish_load);
		upLoading=pullUpfooterView.findViewById(R.id.xlistview_footer_content);
		// The footer is added as not selectable and stays hidden until a load starts. It also
		// counts in getCount, which the bottom check below relies on.
		mListView.addFooterView(pullUpfooterView,null,false);
		pullUpfooterView.setVisibility(View.GONE);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The floating button slides 80 dp to the right when scrolling starts and slides
				// back when scrolling stops. isStart makes sure each scroll gesture starts the
				// hide animation only once.
				if (scrollState == SCROLL_STATE_IDLE) {
					ObjectAnimator animator = ObjectAnimator.ofFloat(bt_to_top1,"translationX", 
							new float[]{DisplayUtils.Dp2Px(getApplicationContext(), 80), 0}); //执行动画
					animator.setDuration(400);
					animator.start();
					isStart = false;
				}else {
					if (!isStart) {
				    	ObjectAnimator animator = ObjectAnimator.ofFloat(bt_to_top1,"translationX", 
								new float[]{0, DisplayUtils.Dp2Px(getApplicationContext(), 80)}); //执行动画
						animator.setDuration(400);
						animator.start();
						isStart = true;
					}
				}
				// getCount includes the header and footer. With a header, 10 records and a footer,
				// getCount is 12, so the footer's index 11 must be visible.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					//判断是否到达最底部
					if (canLoadMore) {
						pullUpfooterView.setVisibility(View.VISIBLE);
						finish_load.setVisibility(View.GONE);
						upLoading.setVisibility(View.VISIBLE);
						// At most one load-more task runs at a time. While one is running, further
						// bottom hits are ignored.
						if (getMoreDataTask == null) {
							getMoreDataTask = new GetMoreDataTask();
							getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else if (getMoreDataTask.getStatus() == AsyncTask.Status.RUNNING) {
						} else {
							getMoreDataTask = new GetMoreDataTask();
							getMoreDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}
		});
		mprlGrow.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//刷新代码写在这里
				fetchChild();
				
					// Like GetNewDataTask, a manual refresh clears the growth unread badge for the
					// current child and tells the tab bar.
					RedUnReadInfo redUnReadInfo=Main.unReadInfoMap.get(getApp().getCurrentChild().getId());
					if (redUnReadInfo!=null) {
						redUnReadInfo.setGrowthUnRead(0);
						Intent intent =new Intent("mibaby.changetabbar.action");
				    	intent.putExtra("userType", 0);
				    	sendBroadcast(intent);
					}
				
			}
		});
		// Built with the child known at creation. ChildTask later builds a new adapter when the
		// child is refetched, because the child is passed through the constructor.
		mGrowAdapter = new GrowListViewAdapter(this, mGrows, 
				getApp().getUserInfo().getName(),child);
		View header = View.inflate(this, R.layout.list_item_header_grow, null);

		cover = (ImageView) header.findViewById(R.id.cover_image);
		cover.setOnClickListener(mPopImageListener);
		avatar = (ImageView) header.findViewById(R.id.cover_user_photo);
		childGender = (ImageView) header.findViewById(R.id.tvBabyGender);
		if (child!=null) {
			if (child.boy()) {
				avatar.setImageResource(R.drawable.default_child);
				childGender.setImageResource(R.drawable.boy_grow);
			} else {
				avatar.setImageResource(R.drawable.default_child_girl);
				childGender.setImageResource(R.drawable.girl_grow);
			}
		}
		RelativeLayout relativeLayout = (RelativeLayout) header.findViewById(R.id.rl_header);//绑定点击跳转到宝贝详情页
		RelativeLayout name_age= (RelativeLayout) header.findViewById(R.id.name_age);
		name_age.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GrowActivity.this, MiChildPage.class);
				startActivity(intent);
			}
		});
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GrowActivity.this, MiChildPage.class);
				startActivity(intent);
			}
		});
		tvChildName = (TextView) header.findViewById(R.id.tvBabyName);//绑定宝贝名字
		tvChildAge = (TextView) header.findViewById(R.id.tvBabyAge);
		// Teacher accounts skip filling in the header from the child.
		if (!getApp().getUserInfo().isTeacher()) {
			setChildView();			
		}
		
		// The header is added before setAdapter, which older ListView versions require.
		mprlGrow.getRefreshableView().addHeaderView(header);
		mprlGrow.setRefreshingLabel(getString(R.string.refresh_more), PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mprlGrow.setPullLabel("",PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mprlGrow.setAdapter(mGrowAdapter);

	}

	/**
	 * Fills the header's name, age, portrait, gender icon and cover from the child. Girls get the
	 * girl placeholder options for the portrait. The cover is reloaded only when its URL differs
	 * from the one stored in the view's tag, so repeated calls in onResume do not restart the same
	 * image load.
	 */
	public void setChildView() {
		DisplayImageOptions options = MibabyApplication.defaultChildOptions;
		if (child!=null) {
			tvChildName.setText(child.getName());
			tvChildAge.setText(child.getFormatAge());
			if (child.getPortrait() != null) {
				if (!child.boy()) {
					options = MibabyApplication.defaultChildGirlOptions;
				}
				ImageLoader.getInstance().displayImage(child.getPortrait().getUrl(), avatar, options);
			}
			String url = child.getBGImage().getUrl();
			if (url != null && !url.equals(cover.getTag())) {
				ImageLoader.getInstance().displayImage(url, cover, MibabyApplication.defaultChildBgOptions);
				cover.setTag(url);
			}
			if (child.boy()) {
				childGender.setImageResource(R.drawable.boy_grow);
			} else {
				childGender.setImageResource(R.drawable.girl_grow);
			}
		}

	}

	/**
	 * Uploads a new cover image. The image is first scaled to a temporary file, then sent. On
	 * success the temporary file is deleted and the new URL is stored on the application's current
	 * child, so later setChildView calls keep showing it.
	 */
	public class UploadChildBgImageTask extends AsyncTask<String, Object, Result> {
		public boolean hasError;
		public ProgressDialog progressDialog;
        public Context context;
		public String scaledImagePath;
		public UploadChildBgImageTask(Context context) {
			this.context=context;
		}
		@Override
		public void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(getString(R.string.isRunning));
			progressDialog.show();
		}

		@Override
		public Result doInBackground(String... imagePath) {
			try {
				scaledImagePath = ImageUtils.getScaledImage(getApp(), imagePath[0]);
				return ApiClient.updateChildBgImage(getApp(), scaledImagePath);
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e);
			}
			return null;
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0 && values[0] instanceof Exception) {
				// Set on the main thread through publishProgress. It makes onPostExecute skip all
				// result handling, so the user sees only the network-error toast.
				hasError = true;
				Toast.makeText(GrowActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onPostExecute(Result result) {
			if (!hasError) {
				// Only "21000" counts as success. Any other code shows the network-error toast.
				if (result.getCode().equals("21000")) {
					deleteTempFile(scaledImagePath);
					JSONObject json = (JSONObject) result.entity;
					try {
						if (json.has("child_background")) {
							String childbgUrl = json.getString("child_background");
							getApp().getCurrentChild().getBGImage().setUrl(childbgUrl);
							ImageLoader.getInstance().displayImage(childbgUrl, cover, MibabyApplication.defaultChildBgOptions);
							Toast toast = Toast.makeText(context, "更新成功",Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
				}
			}
			// The progress dialog is closed on every path, including after an error.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * @param path 删除保存到本地的临时文件
	 */
	public static void deleteTempFile(String path) {
		// The result of delete is only logged, and a missing file is skipped without error.
		File file = new File(path);
		if (file.exists()) {
			boolean isSuccess = file.delete();
		Loger.d("deleteTempFile: ", "" + isSuccess);
		}
	}

	/**
	 * Opens the image-source dialog in single-image mode. A click on the cover first sets the
	 * upload type and the dialog title. The dialog opens only when the current child's creator
	 * flag equals "1".
	 */
	public class PopImageListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
      if(v==cover)
      {
			uploadType = UPLOAD_BACKGROUND;
			mImageSourcePop.setTitle("设置背景");
      }
			String isCreator = getApp().getCurrentChild().getIsCreator();
			if (isCreator!=null&&isCreator.equals("1")) {
				mImageSourcePop.setIS_SINGLE_IMG(true);
				mImageSourcePop.show();
			}

		}
	}

	/**
	 * Debounced so that taps within 1000 ms of each other count once. A new share-link request
	 * starts only when none is running.
	 */
	public void invate(View v) {
		if (!ClickUtils.isFastDoubleClick(1000)) {
			if(getShareUrlTask == null){
				getShareUrlTask = new GetShareUrlTask();
		    	getShareUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else if(getShareUrlTask.getStatus() == AsyncTask.Status.RUNNING){
			}else{
				getShareUrlTask = new GetShareUrlTask();
		    	getShareUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

	}

	/**
	 * Refetches the child profile. On "20004" it parses the child, re-creates the timeline adapter
	 * with it when records exist or shows the placeholder otherwise, and refreshes the header.
	 * Network errors set hasError, which skips all of this.
	 */
	public class ChildTask extends AsyncTask<Void, Object, Result> {
		public boolean hasError;

		private ChildTask() {
		}

		@Override
		public Result doInBackground(Void... params) {
			try {
				return ApiClient.getChild(getApp());
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e);
			}

			return null;
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0 && values[0] instanceof Exception) {
				hasError = true;
				Toast.makeText(GrowActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onPostExecute(Result result) {
			if (!hasError) {
				if (result != null && result.entity != null && result.getCode().equals("20004")) {
					//解析服务器返回的宝贝信息
					try {
						child = ChildInfo.parse((JSONObject) result.entity);
						if (mGrows!=null&&mGrows.size()>0) {
							mGrowAdapter = new GrowListViewAdapter(GrowActivity.this, mGrows, getApp().getUserInfo().getName(),child);
							mprlGrow.setAdapter(mGrowAdapter);
						}else {
							mprlGrow.setAdapter(simpleAdapter);
						}

						if (child!=null) {
							setChildView();
						}


					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (result != null && result.entity != null && result.getCode().equals("20005")) {

				}
			}
		}
	}


	/**
	 * Header refresh, page-one reload and profile fetch start together on the thread pool. Their
	 * completion order is not fixed, and ChildTask may swap adapters after GetNewDataTask has set
	 * one.
	 */
	private void fetchChild() {
		canLoadMore = true;
		if (child!= null && !getApp().getUserInfo().isTeacher()) {
			setChildView();
		}
		mGetNewDataTask = new GetNewDataTask();
		mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		new ChildTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Same reload as fetchChild, then applies classmate-mode layout changes if the flag is set.
	 */
	public void refresh() {
		fetchChild();
		setUI();
	}

	/**
	 * In classmate mode it hides the child switcher and upload entry and shows the back button,
	 * then clears the static flag so later calls leave the layout as it is.
	 */
	public void setUI(){
		try {
			if (ISFROMCLASSMATE) {
				linear.setVisibility(View.GONE);
				grow_back.setVisibility(View.VISIBLE);
				upLoad.setVisibility(View.GONE);
				ISFROMCLASSMATE = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The list and child are put in the bundle that onCreate reads back, so a recreated screen
	 * shows the same records before the first reload finishes.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save list state
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("mGrows", mGrows);
		outState.putParcelable("child",child);
	}

	/**
	 * Cancelling only this TimerTask stops the once-per-second upload checks while the screen is
	 * hidden. The Timer itself stays alive for the next onResume.
	 */
	@Override
	public void onPause() {
		if (uploadTask != null) {
			uploadTask.cancel();
			uploadTask = null;
		}
		super.onPause();
		  AudioAdapter.onPause();
		//关闭popop
		if (popupWindow2!=null&&!isFinishing()) {
			popupWindow2.dismiss();
		}
		//取消视频播放
		JZVideoPlayer.releaseAllVideos();
	}

	/**
	 * The child is reloaded from the application each time, so a choice made in MiChildList shows
	 * up in the title and header on return. A new upload-check task is scheduled here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getUploadTimer();
		sm.setOnUpFinishedListener(this);
        child=getApp().getCurrentChild();
		growview_title_name.setText(child.getName());
		setChildView();
	}

	/**
	 * Records that the network is back and switches to the first upload icon. The next timer run
	 * then updates the pending marker.
	 */
	@Override
	public void connectNet() {

		netState=true;
		if (ivUpLoad1!=null) {
			ivUpLoad1.setImageResource(R.drawable.upload_list1);
		}


	}

	/**
	 * When batches are still queued for this user, the second upload icon is shown and the pending
	 * marker is hidden.
	 */
	@Override
	public void disconnectNet() {
		netState=false;

		if (ivUpLoad!=null&&ivUpLoad1!=null) {
			if (uploadBatchDao.getListUpLoadBatchs(getUserInfo().getUserId()).size()>0) {
				ivUpLoad1.setImageResource(R.drawable.upload_list2);
				ivUpLoad.setVisibility(View.GONE);
			}

		}


	}



	/**
	 * The publish branch refetches everything. The detail branch patches mGrows in place by record
	 * id and notifies the adapter after each kind of change. The image and video branches apply to
	 * any OK result, whatever request code it has.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_PUBLISH && resultCode == RESULT_OK) {
			fetchChild();
		}else if( requestCode == REQUEST_CODE_DETAIL && resultCode == RESULT_OK ){
			boolean isZan = data.getBooleanExtra("isZan", false);
			// Defaults to 1, so the visit-count branch below always runs and sets the count to 1
			// if the extra is missing.
			int vistorNumber = data.getIntExtra("vistorNumber", 1);
			GrowDetail mDetail = (GrowDetail) data.getSerializableExtra("mDetail");
			ArrayList likeInfo = (ArrayList) data.getSerializableExtra("likeInfo");

			// Content fields are copied onto every entry whose id matches, so the row shows the
			// edited version without a reload.
			if(mDetail.getId() != null){
				for(GrowDetail mGrowDetail : mGrows){
					Loger.e("id------>",mGrowDetail.getId() + " " + mDetail.getId());
					if(mDetail.getId().equals(mGrowDetail.getId())){
						mGrowDetail.setImgs(mDetail.getImgs());
						mGrowDetail.setVideoInfo(mDetail.getVideoInfo());
						mGrowDetail.setmAudios(mDetail.getAudios());
						mGrowDetail.setHeight(mDetail.getHeight());
						mGrowDetail.setWeight(mDetail.getWeight());
						mGrowDetail.setPosition(mDetail.getPosition());
						mGrowDetail.setIsVideo(mDetail.getIsVideo());
						mGrowDetail.setmIsPublic(mDetail.ismIsPublic());
						mGrowDetail.setPublicTime(mDetail.getPublicTime());
						mGrowDetail.setmNote(mDetail.getNote());
					}
				}
				mGrowAdapter.notifyDataSetChanged();
			}

			if(isZan){
				for(GrowDetail mGrowDetail : mGrows){
					if(data.getStringExtra("id") != null && data.getStringExtra("id").equals(mGrowDetail.getId())){
						mGrowDetail.setmIsZan("1");
					}
				}
				likeCount++;
				mGrowAdapter.notifyDataSetChanged();
			}

			if(likeInfo != null && likeInfo.size() > 0){
				for(GrowDetail mGrowDetail : mGrows){
					if(data.getStringExtra("id") != null && data.getStringExtra("id").equals(mGrowDetail.getId())){
						mGrowDetail.setmLikeName(likeInfo);
					}
				}
				mGrowAdapter.notifyDataSetChanged();
			}

			if(vistorNumber > 0){
				for(GrowDetail mGrowDetail : mGrows){
					if(data.getStringExtra("id") != null && data.getStringExtra("id").equals(mGrowDetail.getId())){
						mGrowDetail.setVisitCount(vistorNumber);
					}
				}
				mGrowAdapter.notifyDataSetChanged();
			}

			boolean isComment = data.getBooleanExtra("newComment", false);
			if(isComment){
				for(GrowDetail mGrowDetail : mGrows){
					if(data.getStringExtra("id") != null && data.getStringExtra("id").equals(mGrowDetail.getId())){
						ArrayList comments = (ArrayList) data.getSerializableExtra("comments");
						if(comments != null){
							mGrowDetail.setComments(comments);
						}
					}
				}
				mGrowAdapter.notifyDataSetChanged();
			}

			boolean isRemove = data.getBooleanExtra("remove", false);
			if(isRemove){
				// The matching entry is only noted during the loop and removed afterwards, because
				// removing from mGrows inside its own for-each loop would throw
				// ConcurrentModificationException.
				GrowDetail mGrowDetail = null;
				for(GrowDetail detail : mGrows){
					if(data.getStringExtra("id").equals(detail.getId())){
						mGrowDetail = detail;
					}
				}

				if(mGrowDetail!=null){
					mGrows.remove(mGrowDetail);
					mGrowAdapter.notifyDataSetChanged();
				}    	    
			}

		}
		if (resultCode == RESULT_OK) {
			if (requestCode == ImageSourceDialogWindow.REQUEST_CODE_CAMERA) {//拍照返回
				// The camera photo is copied into IMAGE_DIR under the millisecond clock value plus
				// ".jpg". The upload starts only if the copy exists.
				String string = String.valueOf(System.currentTimeMillis());
				String filePath = string + ".jpg";
				try {
					FileUtils.copyFile(MiConfiguration.PHOTO_PATH, MibabyApplication.IMAGE_DIR + filePath);
				} catch (IOException e) {
					e.printStackTrace();
					Loger.e("照相后复制文件出错", e.toString());
				}
				File file = new File(MibabyApplication.IMAGE_DIR + filePath);
				if (file.exists() && uploadType == UPLOAD_BACKGROUND) {
					uploadImage(file.getAbsolutePath());
				}
			} else if (requestCode == ImageSourceDialogWindow.REQUEST_CODE_LOCAL) {
				// sendPicByUri starts the upload itself when the media store gives a path and then
				// returns null. A non-null return only comes from the plain file fallback, which
				// is uploaded here.
				if (data != null) {
					Uri photoUri = data.getData();
					if (uploadType == UPLOAD_BACKGROUND && photoUri != null) {
						String imagePath = sendPicByUri(photoUri);
						if (imagePath != null)
							uploadImage(imagePath);
					}
				}

			}else if(requestCode == 3){
				if (data!=null) {
					Bundle extras = data.getExtras();

					// This result carries the image as a Bitmap in the "data" extra. It is written
					// to a file before being uploaded.
					Bitmap bitmap = extras.getParcelable("data");
					//将图片保存到SD卡中，并返回文件路径
					String number = saveBitmap(bitmap);
					if (number != null) {
						uploadImage(number);
					}
				}

			}else if (requestCode == Contant.REQUEST_CODE_RECORD) {
				getVideoInfo(data);
			}
		}
	}

    /**
     * 视频获取后的处理界面
     * @param data
     */
	private void getVideoInfo(Intent data){
		// A cropped recording supplies its path and its duration in milliseconds, and the duration
		// is cut down to whole seconds: 15800 ms gives 15. Without a crop path the raw output is
		// opened with MediaPlayer to read its length. A thumbnail is saved, and all three values
		// go to PostGrow as extras.
		String path =  data.getStringExtra("crop_path");
		int time = (int)(data.getLongExtra("duration", 0) / 1000);
		/* 未裁剪的视频路径 */
		if (path == null) {
			path = data.getStringExtra("output_path");
			//使用MediaPlayer获取视频的时间
			MediaPlayer mp = new MediaPlayer();
			try {
				mp.setDataSource(path);
				mp.prepare();
				time = mp.getDuration() / 1000;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// ThumbnailUtils获取视频的缩略图
		Bitmap  bitmap = ThumbnailUtils.createVideoThumbnail(path, 2);
		// Stays empty when saving the thumbnail fails, and PostGrow still receives it.
		String videoImage = "";
		try {
			videoImage=FileUtil.saveBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		/* 跳转到发布成长界面 */
		Intent intent = new Intent(GrowActivity.this, PostGrow.class);
		intent.putExtra("videoPath", path);
		intent.putExtra("videoImage",videoImage);
		intent.putExtra("videoTime", String.valueOf(time));
		startActivity(intent);
	}
	// 保存获取到的bitmap。
	public String saveBitmap(Bitmap bm) {
		// The file name is the literal "IMG_" followed by the time to the second, written to the
		// root of external storage as a JPEG at quality 100. Returns null if the file or stream
		// could not be opened.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
		String fileName = format.format(date);
		String path = Environment.getExternalStorageDirectory().getPath().toString()+"/"+fileName+".jpg";

		File f= new File(path);
		FileOutputStream out = null;
		try {
			f.createNewFile();
			out = new FileOutputStream(f);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (out == null) {
			return null;
		}
		bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}


	/**
	 * The only upload path here is the cover background. Any other uploadType value does nothing.
	 */
	public void uploadImage(String scaleImage) {
		if (uploadType == UPLOAD_BACKGROUND) {
			mUploadChildBgImageTask = new UploadChildBgImageTask(this);
			mUploadChildBgImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, scaleImage);
		}

	}

	/**
	 * The whole row is queried and the DATA column is looked up by name. A missing column or a
	 * null value, or the text "null", shows a "not found" toast. With no cursor, the URI path is
	 * treated as a plain file.
	 */
	private String sendPicByUri(Uri selectedImage) {

		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage,null, null, null, null);

		if (cursor != null) {
			String picturePath = null;
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (columnIndex >= 0) {
					picturePath = cursor.getString(columnIndex);
				}
			}
			cursor.close();
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(GrowActivity.this, "找不到图片",Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return null;
			} else {
				uploadImage(picturePath);
			}
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(GrowActivity.this, "找不到图片",Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return null;
			}

			return file.getAbsolutePath();
		}

		return null;
	}

	/**
	 * Called by SyncManager when an upload ends. For growth records (state 2), a known id
	 * refreshes just that record through GetGrowDetailTask. An empty or null id posts a full
	 * page-one reload to the UI thread.
	 */
	@Override
	public void finished(String id, int state) {
		if (state == 2) {//成长记录
			if (id != null && !id.equals("")) {
				new GetGrowDetailTask(id, false, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mGetNewDataTask = new GetNewDataTask();
						mGetNewDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});
			}
		}

	}
    
	/**
	 * Fetches one record after a background upload and copies its content fields onto the matching
	 * entries in mGrows, then reports success. A null result shows the network-error toast. A code
	 * other than "20004" shows the server's message.
	 */
	public class GetGrowDetailTask extends AsyncTask<String, Object, Result> {
		public String growId;
		public boolean hasError;

		public GetGrowDetailTask(String growId, boolean b, boolean c) {
			this.growId = growId;

		}
		@Override
		public Result doInBackground(final String... params) {
			Result result = null;
			try {
				result = (Result) ApiClient.getGrow(getApp(), growId);
				// Runs on the worker thread and turns paging back on once the request returns
				// without throwing.
				canLoadMore = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(Result result) {
			if (!hasError) {
				if (result == null) {
					Toast.makeText(GrowActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				} else {
					if (result.getCode().equals("20004")) {
						try {
							GrowDetail mDetail = GrowDetail.parse((JSONObject) result.entity);
							if (mDetail != null) {
								for (GrowDetail detail : mGrows) {
									if (mDetail.getId().equals(detail.getId())) {
										detail.setImgs(mDetail.getImgs());
										detail.setVideoInfo(mDetail.getVideoInfo());
										detail.setmAudios(mDetail.getAudios());
										detail.setHeight(mDetail.getHeight());
										detail.setWeight(mDetail.getWeight());
										detail.setPosition(mDetail.getPosition());
										detail.setIsVideo(mDetail.getIsVideo());
										detail.setmIsPublic(mDetail.ismIsPublic());
										detail.setPublicTime(mDetail.getPublicTime());
										detail.setmNote(mDetail.getNote());
									}
								}
								mGrowAdapter.notifyDataSetChanged();
								Toast.makeText(GrowActivity.this, "编辑成功", Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(GrowActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	}

	/**
	 * Fetches the invite link and passes it to toShare when the code is "37320" and the entity has
	 * a url field. Other codes show the server's message, and a null result shows a generic
	 * server-error toast.
	 */
	public GetShareUrlTask getShareUrlTask;
	/**
	 * 获取邀请分享链接的任务
	 */
	public class GetShareUrlTask extends AsyncTask<Integer, Object, Result> {
		private GetShareUrlTask() {
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public Result doInBackground(Integer... Net) {
			try {
				return ApiClient.getInviteRegister(getApp());
			} catch (Exception e) {
				publishProgress(e);
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null && result.entity != null) {
				if (result.getCode().equals("37320")) {
					try {
						JSONObject json = (JSONObject) result.entity;
						if(json.has("url")){
							String url = json.getString("url");
							toShare(url);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(GrowActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(GrowActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
			}

		}

	}


	/**
	 * Builds a ShareSDK one-key share dialog with the invite text, the link as title and content
	 * URL, and the app logo. The logo is copied to external storage first so the share can use it
	 * from a file path.
	 */
	private void toShare(String url) {

		// 初始化ShareSDK
		ShareSDK.initSDK(this);
		// 创建分享实例
		OnekeyShare oks = new OnekeyShare();
		String text = ("将宝贝成长的荏苒时光，记录在眯宝贝\n--您的朋友"+getUserInfo().getName()+"邀请您加入");
		oks.disableSSOWhenAuthorize();
		oks.setDialogMode();
		oks.setTitle("眯宝贝");
		oks.setTitleUrl(url);
		oks.setText(text);
		ImageUtils.copySDcardLogo(this);
		oks.setImagePath(new File(MibabyApplication.IMAGE_DIR, "logo.png").getAbsolutePath());
		oks.setUrl(url);
		oks.setCallback(new OneKeyShareCallback(this,getApp()));
		oks.show(this);
	}


	/**
	 * Called once the permission check succeeds. The recorder is launched only for request code
	 * 19, with the parent duration limit.
	 */
	@Override
	public void hasPermission(int requestCode) {
      if(requestCode == 19){
        Contant.startRecordActivity(GrowActivity.this, Contant.PARENT_DURATION_MAX_LIMIT);
      }
	}
	
	/**
	 * Moves the view from one dp offset to another on both axes together with a bounce at the end.
	 * Offsets are converted to pixels first, so -25 dp is a larger pixel shift on denser screens.
	 */
	private void tran(final View target, float startX, float endX, float startY, float endY, int time){	//平移动画
	    int startXD = DisplayUtils.Dp2Px(getApplicationContext(), startX);
	    int endXD = DisplayUtils.Dp2Px(getApplicationContext(), endX);
	    int startYD = DisplayUtils.Dp2Px(getApplicationContext(), startY);
	    int endYD = DisplayUtils.Dp2Px(getApplicationContext(), endY);
	    
		ObjectAnimator transX = ObjectAnimator.ofFloat(target, "translationX", startXD, endXD);
		ObjectAnimator transY = ObjectAnimator.ofFloat(target, "translationY", startYD, endYD);
		AnimatorSet set = new AnimatorSet();
		set.setDuration(time);
		set.playTogether(transX, transY);
		set.setInterpolator(new BounceInterpolator());
		set.start();
		
	}
	
	/**
	 * Same movement with an anticipate curve. Clicks on the popup and the button are turned off
	 * while it runs. When it ends they are turned back on, the shortcut popup is dismissed and the
	 * floating button is shown again.
	 */
	private void retran(final View target, float startX, float endX, float startY, float endY, int time){	//平移动画，结束后关闭快捷选项
	    int startXD = DisplayUtils.Dp2Px(getApplicationContext(), startX);
	    int endXD = DisplayUtils.Dp2Px(getApplicationContext(), endX);
	    int startYD = DisplayUtils.Dp2Px(getApplicationContext(), startY);
	    int endYD = DisplayUtils.Dp2Px(getApplicationContext(), endY);
	    
		ObjectAnimator transX = ObjectAnimator.ofFloat(target, "translationX", startXD, endXD);
		ObjectAnimator transY = ObjectAnimator.ofFloat(target, "translationY", startYD, endYD);
		AnimatorSet set = new AnimatorSet();
		set.setDuration(time);
		set.playTogether(transX, transY);
		set.setInterpolator(new AnticipateInterpolator(2.0f));
		set.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				popView.setClickable(false);
				target.setClickable(false);
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				target.setClickable(true);
				popView.setClickable(true);
				if (popupWindow3!=null&&popupWindow3.isShowing()) {
					popupWindow3.dismiss();
				}
				bt_to_top1.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		set.start();
	}
	
	/**
	 * Expanding sets the labels and fans the buttons out to (-25, -85), (-80, 0) and (-25, 66) dp.
	 * Collapsing clears the labels and runs each move in reverse, and the reverse moves close the
	 * popup when they end. The flag flips after starting either set, so it tracks the state the
	 * buttons are animating toward.
	 */
	public void toggleComposerButtons() {
		if (composerButtonIsShow) {
			shurtCutPhoto.setText("");
			shurtCutVideo.setText("");
			shurtCutChild.setText("");
			retran(shurtCutPhoto, -25, 0, -85, 0, 500);
			retran(shurtCutVideo, -80, 0, 0, 0, 500);
			retran(shurtCutChild, -25, 0, 66, 0, 500);
		} else {
			shurtCutPhoto.setText("照片");
			shurtCutVideo.setText("小视频");
			shurtCutChild.setText("切换宝贝");
			tran(shurtCutPhoto, 0, -25, 0, -85, 500);
			tran(shurtCutVideo, 0, -80, 0, 0, 500);
			tran(shurtCutChild, 0, -25, 0, 66, 500);
		}
		composerButtonIsShow = !composerButtonIsShow;
	}
}
