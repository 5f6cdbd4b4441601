/*
 * Composes and submits a post in one of three modes chosen when the activity is created: a
 * parent-circle post (isCircle), an edit of an existing growth record (isEdit), or a new growth
 * record. onCreate either restores state from the saved Bundle or reads Intent extras. initView
 * and setupView then wire adapters and listeners, and edit() fills the widgets from the record
 * being edited. Images are tracked in selectedImgs, which the image grid renders, and are mirrored
 * into circleModel's image list or mDetail.mImgs depending on the mode. publish() validates the
 * input, hands the model to SyncManager on a background thread and finishes. onSaveInstanceState
 * writes exactly the keys that onCreate reads back, so the two must change together.
 */
package com.elneto.mibaby.growth.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.common.MiConfiguration;
import com.elneto.mibaby.common.activity.AudioPopupWindow;
import com.elneto.mibaby.common.activity.ImageSourceDialogWindow;
import com.elneto.mibaby.common.activity.ShowImage;
import com.elneto.mibaby.common.adapter.AudioAdapter;
import com.elneto.mibaby.common.adapter.LocalAudioAdapter;
import com.elneto.mibaby.common.bean.AudioInfo;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.VideoInfo;
import com.elneto.mibaby.discover.parentcircle.bean.CircleModel;
import com.elneto.mibaby.growth.bean.GrowDetail;
import com.elneto.mibaby.utils.CommonUtils;
import com.elneto.mibaby.utils.DisplayUtils;
import com.elneto.mibaby.utils.FileSizeUtil;
import com.elneto.mibaby.utils.FileUtils;
import com.elneto.mibaby.utils.ImageUtil;
import com.elneto.mibaby.utils.Loger;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.views.GridViewEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as the click listener for the emoji, height, weight, date, audio and video views, and as
 * the TextWatcher that drives the 120-character counter and the publish button's visibility.
 */
public class PostGrow extends BabyActivity implements View.OnClickListener, TextWatcher {

	public LinearLayout ll_post_grow, height_weight;
	public RelativeLayout public_layout, mSelectChildOption,
			post_grow_time;
	public View grow_line, grow_line2;
	/**
	 * Read from the saved Bundle or the Intent. When it is true, circleModel holds the post and
	 * mDetail is never assigned.
	 */
	public boolean isCircle;// 是否是发布家长圈

	public boolean isEdit; // 是否是编辑发帖

	/**
	 * Only restored or read in edit mode. When true, publish clears the record's video info and
	 * posts with the final flag "1", without merging images or audio.
	 */
	public boolean isVideo; //是否是编辑视频

	public EditText mEditTextContent; // 文本框

	public InputMethodManager manager;

	public GridViewEx mGvGrowImgs; // 相片照片

	public GridViewEx mGvGrowRadios; // 录音

	public GridViewEx mGvChildren;
	public View rlVideo;
	public ImageView videoImageView;

	/**
	 * Caps the number of images. ImagesAdapter shows an extra "add" cell only while selectedImgs
	 * is below this value.
	 */
	public int MAX_PIC_COUNT = 9; // 最大图片数

	public ImagesAdapter mImgAdapter;

	public ChildrenAdapter mChildrenAdapter;

	/**
	 * Images passed in by the Intent, used only on a fresh start. It is set to null after a
	 * restore, because images then come back through the "selectedImgs" key.
	 */
	public ArrayList<ImageInfo> imagesList = new ArrayList<ImageInfo>();
	/**
	 * The list the image grid renders. In new-post and circle modes it is refilled from
	 * mDetail.mImgs or circleModel's list. In edit mode it is the only holder of the record's
	 * images until publish merges the local ones back into mDetail.mImgs.
	 */
	public ArrayList<ImageInfo> selectedImgs = new ArrayList<ImageInfo>(); // 已选择相片列表

	public RelativeLayout re_height, re_weight;
	public GrowDetail mDetail; // 成长日志详情

	public ImageSourceDialogWindow mImageSourcePop;

	/**
	 * Taken from the Intent. When set, initView adds it as the first picture.
	 */
	public String cameraFilePath;

	/**
	 * Taken from the Intent. popupHandler opens audio recording only while this is true. onPause
	 * and onStop clear it, so the delayed check in onResume can open the recorder at most once, on
	 * the first resume.
	 */
	public boolean fromain;

	public PopupWindow popupWindow;
	public TextView chooseOption;
	public TextView TextCounterGrow;
	public TextView mSelectChildCounter, videoText;
	public TextView post_grow_cm, post_grow_kg;

	// 视频地址
	public String videoPath;
	public String videoImage;
    public String videoTime;
	/**
	 * Created in every onCreate, so it is non-null from then on. It is filled only when videoPath
	 * is set.
	 */
	public VideoInfo videoInfo;

	public TextView grow_time;
	/**
	 * Children of the teacher's class. The selected flag on each ChildInfo decides who a new
	 * record is posted for.
	 */
	public ArrayList<ChildInfo> mChildren = new ArrayList<ChildInfo>();
	public GetClassChildrenTask mGetClassChildren;

	/**
	 * publish refuses to post an edit while this is null, and CancelEditTask sends it when the
	 * user backs out.
	 */
	public String batchId; // 编辑时的批次号

	public SyncManager sm;
	public LinearLayout llContainer;
	public View rlAudio;
	public View more;
	// 表情
	public ViewPager expressionViewpager;
	// 表情父布局
	public LinearLayout emojiIconContainer;
	public ImageView iv_emoticons_normal;
	public CheckBox public_checkbox;
	public AudioPopupWindow audioPopupWindow;
	public LocalAudioAdapter mAudiosAdapter;
	public AudioAdapter audioAdapter;
	/**
	 * In edit mode this holds the record's audios plus new recordings. publish strips every entry
	 * whose getM_size() is non-zero before adding the rest to the record.
	 */
	public ArrayList<AudioInfo> audioList = new ArrayList<AudioInfo>(); // 已录语音列表
	/**
	 * Only long-press deletions whose getM_size() is positive are collected here. They are passed
	 * to postGrow as the audios to delete.
	 */
	public ArrayList<AudioInfo> deleteAudios = new ArrayList<AudioInfo>(); // 需要删除语音列表
	/**
	 * Filled in edit mode when an image without a local path is deleted from the grid. It is
	 * passed to postGrow as the images to delete.
	 */
	public ArrayList<ImageInfo> deleteImgs = new ArrayList<ImageInfo>(); // 需要删除图片列表

	public JZVideoPlayerStandard edit_video;
	public String editPath;
	public CancelEditTask mCancelEditTask;
	public ProgressDialog progressDialog;

	public CircleModel.PzlistBean circleModel; // 家长圈帖子

	/**
	 * Receives message 100, which onResume sends after 500 ms. It starts the audio permission
	 * check only if fromain is still true at that moment.
	 */
	public Handler popupHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 100) {
				if (fromain) {
					checkRecordAudioPermission();
				}
			}
		}
	};

	/**
	 * Adds one image path to the current mode's model list, after rejecting the path if the list
	 * is already full or already contains it. For example, with 9 images already present, the
	 * "full" toast shows and nothing is added. In edit mode the image goes into selectedImgs only,
	 * because publish copies local-path images from selectedImgs into mDetail.mImgs.
	 */
	private void addPicture(String imagePath) {
		if (isCircle) {
			if (circleModel.getImageInfoList().size() >= MAX_PIC_COUNT) {
				Toast.makeText(this, R.string.img_size_full,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (circleModel.existImage(imagePath)) {
				Toast.makeText(this, R.string.img_exists, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			ImageInfo img = new ImageInfo();
			img.setLocalPath(imagePath);
			circleModel.getImageInfoList().add(img);
			addImgs(img);
		} else {
			if (mDetail.mImgs.size() >= MAX_PIC_COUNT) {
				Toast.makeText(this, R.string.img_size_full,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (mDetail.existImage(imagePath)) {
				Toast.makeText(this, R.string.img_exists, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			ImageInfo img = new ImageInfo();
			img.setLocalPath(imagePath);
			if (!isEdit) {
				mDetail.mImgs.add(img);
			}
			addImgs(img);
		}
		// The grid is driven by selectedImgs, so it must be refreshed after addImgs.
		mImgAdapter.notifyDataSetChanged();

	}

	/**
	 * 添加到已选图片列表
	 * @param img
	 */
	public void addImgs(ImageInfo img){
		// No adapter refresh happens here; callers call notifyDataSetChanged themselves.
		selectedImgs.add(img);
	}


  public AlertDialog alert = null;
  /**
   * Shows the background-upload toast when publish's worker thread sends message 0. The toast is
   * raised through this handler, which is bound to the main looper, rather than from the worker
   * thread itself.
   */
  public Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 0) {
        Toast.makeText(PostGrow.this, "已进入后台上传", Toast.LENGTH_SHORT).show();
      }
    }
  };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_grow2);

		// Widgets must be looked up before the restore branch below, because restoring sets the
		// checkbox and the height, weight and date texts.
		findViews();

		videoInfo = new VideoInfo();

		// Restore path after process or configuration recreation. The keys used here mirror
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			isCircle = savedInstanceState.getBoolean("isCircle");
			isEdit = savedInstanceState.getBoolean("isEdit");

			Loger.e("isEdit", "" + isEdit);
			// Cleared before addAll so that restored images are not appended to anything already
			// present.
			selectedImgs.clear();
			selectedImgs.addAll(savedInstanceState
					.<ImageInfo> getParcelableArrayList("selectedImgs"));
			if (isCircle) {
				MAX_PIC_COUNT = 9;
				circleModel = savedInstanceState
						.getParcelable("circleModel");

			} else if(isEdit){
				// On restore the record comes back as a Parcelable, whereas on first launch it is
				// read as a Serializable extra.
				mDetail = savedInstanceState.getParcelable("GrowDetail");
				isVideo=savedInstanceState.getBoolean("isVideo");
				batchId = savedInstanceState.getString("batchId");
				public_checkbox.setChecked(mDetail.isPublic());
				mDetail.setPublic(mDetail.isPublic());
				// 已录语音（含删除）
				audioList.clear();
				audioList.addAll(savedInstanceState
						.<AudioInfo> getParcelableArrayList("audioList"));
				deleteAudios.clear();
				// 需要删除语音
				deleteAudios.addAll(savedInstanceState.<AudioInfo>getParcelableArrayList("deleteAudios"));
				// 需要删除图片
				deleteImgs.addAll(savedInstanceState.<ImageInfo>getParcelableArrayList("deleteImgs"));

				post_grow_cm.setText(mDetail.getHeight() == null ? ""
                    : mDetail.getHeight());
				post_grow_kg.setText(mDetail.getWeight() == null ? ""
                    : mDetail.getWeight());
				grow_time.setText(mDetail.getPublicTime() != null ? StringUtils
                    .timeToDate(mDetail.getPublicTime()) : "");



			}else {
				mDetail = savedInstanceState.getParcelable("GrowDetail");
				public_checkbox.setChecked(mDetail.isPublic());

				post_grow_cm.setText(mDetail.getHeight() == null ? "" : mDetail.getHeight());
				post_grow_kg.setText(mDetail.getWeight() == null ? "" : mDetail.getWeight());
				grow_time.setText(mDetail.getPublicTime() != null ? StringUtils.timeToDate(mDetail.getPublicTime()) : "");

				mChildren.clear();
				ArrayList<ChildInfo> children = savedInstanceState
						.getParcelableArrayList("mChildren");
				if (children != null) {
					mChildren.addAll(children);
				}
				// Counts the restored selections so the three-argument ChildrenAdapter constructor
				// shows them as they were. The two-argument constructor would select every child
				// instead.
				int count = 0;
				for (int i = 0; i < mChildren.size(); i++) {
					if (mChildren.get(i).selected()) {
						count++;
					}
				}
				mChildrenAdapter = new ChildrenAdapter(this, mChildren, count);
				mGvChildren.setAdapter(mChildrenAdapter);
			}
			// Video fields are written only when videoPath was non-null, so a missing key leaves
			// them unset.
			if (savedInstanceState.getString("videoPath") != null) {
				videoPath = savedInstanceState.getString("videoPath");
				videoImage = savedInstanceState.getString("videoImage");
				videoTime=savedInstanceState.getString("videoTime");
			}
		} else {
			// 第一次初始化
			isCircle = getIntent().getBooleanExtra("isCircle", false);
			isEdit = getIntent().getBooleanExtra("isEdit", false);
			videoPath = getIntent().getStringExtra("videoPath");
			videoImage = getIntent().getStringExtra("videoImage");
			videoTime = getIntent().getStringExtra("videoTime");
			// videoTime is parsed as a whole number of seconds; a non-numeric value throws
			// NumberFormatException. The limit is 10 for non-teachers and 60 for teachers. For
			// example, "12" from a parent shows the trim toast and closes the screen before any
			// other setup runs.
			if(!TextUtils.isEmpty(videoTime)){
				if(!getApp().getUserInfo().isTeacher()){
					if(Integer.valueOf(videoTime)>10){
						Toast.makeText(this,"请将视频剪裁至10秒内",Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
				}else{
					if(Integer.valueOf(videoTime)>60){
						Toast.makeText(this,"请将视频剪裁至60秒内",Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
				}

			}
            // First launch: picks the model for the mode. A circle post gets an empty PzlistBean,
            // an edit reads the record and batch from the Intent, and a new post starts with a
            // public empty GrowDetail.
            if (isCircle) {
                MAX_PIC_COUNT = 9;
                circleModel = new CircleModel.PzlistBean();
            } else if (isEdit) {
				mDetail = (GrowDetail) getIntent().getExtras()
						.getSerializable("GrowDetail");
				isVideo=getIntent().getBooleanExtra("isVideo",false);
				batchId = getIntent().getStringExtra("batchId");
			} else {
				// 从头新建
				mDetail = new GrowDetail();
				mDetail.setPublic(true);
				// 教师需要加载班级的孩子
				if (getUserInfo().isTeacher()) {
					mSelectChildOption.setVisibility(View.GONE);
					mGetClassChildren = new GetClassChildrenTask();
					// Runs on the thread pool executor so the request is not queued behind other
					// AsyncTasks on the default serial executor.
					mGetClassChildren.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							new GrowDetail[] {});
					grow_line.setVisibility(View.VISIBLE);
					grow_line2.setVisibility(View.GONE);

				}
			}
		}

		sm = SyncManager.getInstance();
		// The video thumbnail is copied to a timestamped png under the app's external files, and a
		// working directory is then emptied. If the copy throws, videoImage keeps its previous
		// path and the directory is not emptied.
		if (videoPath != null) {
			try {
				String tempfile = String.valueOf(getExternalFilesDir("mounted"));
				videoImage = FileUtils.copyFile(videoImage, tempfile + "/"
						+ System.currentTimeMillis() + ".png");
				FileUtils
						.deleteAllFiles(getExternalFilesDir("qupai_simple_workspace"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			videoInfo.setImagePath(videoImage);
			videoInfo.setLocalPath(videoPath);
			videoInfo.setLength(videoTime);
			videoInfo.setSize(String.valueOf(FileUtils.getFileSize(videoPath)));
			videoInfo.setVideoId(ImageUtil.getTempFileName());
		}
		fromain = getIntent().getBooleanExtra("fromain", false);
		cameraFilePath = getIntent().getStringExtra("cameraFilePath");
		// On restore imagesList becomes null, so initView does not append Intent images a second
		// time.
		imagesList = savedInstanceState == null ? getIntent().<ImageInfo> getParcelableArrayListExtra("imagesList") : null;

		mImageSourcePop = new ImageSourceDialogWindow(this, MAX_PIC_COUNT,"选择图片");

		// initView must run before edit(), because edit() calls mImgAdapter.notifyDataSetChanged
		// and initView is where the adapter is created.
		initView();
		setupView();

		if (isEdit) {
			edit();
		}

		// One second after creation, the saved text is put back through SmileUtils.getSmiledText,
		// called by reflection so that the text carries its emoji spans. The local variable
		// shadows the field, which is why the field is reached through PostGrow.this. Any
		// Throwable is only printed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (savedInstanceState != null) {
						String mEditTextContent = savedInstanceState.getString("title");
						Class<?> clazz = Class.forName("com.elneto.mibaby.utils.SmileUtils");
						Method method = clazz.getMethod("getSmiledText", Context.class, CharSequence.class);
						PostGrow.this.mEditTextContent.setText("");
						PostGrow.this.mEditTextContent.append((Spannable) method.invoke(null, PostGrow.this, mEditTextContent));
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}

	/**
	 * Binds every view field. It must run before any other method touches those fields.
	 */
	private void findViews() {
		ll_post_grow = (LinearLayout) findViewById(R.id.ll_post_grow);
		mSelectChildOption = (RelativeLayout) findViewById(R.id.select_child_option);
		grow_line = findViewById(R.id.grow_line);
		grow_line2 = findViewById(R.id.grow_line2);
		mEditTextContent = (EditText) findViewById(R.id.edNote);
		publishButton = (TextView) findViewById(R.id.tvName);
		TextCounterGrow = (TextView) findViewById(R.id.text_counter_grow);
		mSelectChildCounter = (TextView) findViewById(R.id.selected_child_counter);
		llContainer = (LinearLayout) findViewById(R.id.ll_container);

		rlAudio = findViewById(R.id.rl_audio);

		edit_video = (JZVideoPlayerStandard) findViewById(R.id.edit_video);

		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);

		more = findViewById(R.id.more);

		mGvGrowImgs = (GridViewEx) findViewById(R.id.gvGrowPhotos);
		mGvGrowRadios = (GridViewEx) findViewById(R.id.gvGrowAudios);
		mGvChildren = (GridViewEx) findViewById(R.id.gvChildren);

		rlVideo = findViewById(R.id.rlVideoImage);
		videoImageView = (ImageView) findViewById(R.id.videoImage);

		re_height = (RelativeLayout) findViewById(R.id.re_height);
		re_weight = (RelativeLayout) findViewById(R.id.re_weight);
		post_grow_time = (RelativeLayout) findViewById(R.id.post_grow_time);
		post_grow_cm = (TextView) findViewById(R.id.post_grow_cm);
		post_grow_kg = (TextView) findViewById(R.id.post_grow_kg);
		height_weight = (LinearLayout) findViewById(R.id.weight_height);

		grow_time = (TextView) findViewById(R.id.grow_time);
		videoText = (TextView) findViewById(R.id.videoText);

        public_layout = (RelativeLayout) findViewById(R.id.public_layout);
        public_checkbox = (CheckBox) findViewById(R.id.public_checkbox);

	}

	@TargetApi(11)
	private void createTime() {
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog dialog = new MyDatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// onClick resets mDateSetted to false before each showing, so only the
						// first callback per dialog updates the date.
						if (!mDateSetted) {
							monthOfYear++;
							String myDate = "" + year + monthOfYear
									+ dayOfMonth;
							SimpleDateFormat mySimpleDateFormat;
							if (monthOfYear < 10) {
								mySimpleDateFormat = new SimpleDateFormat(
										"yyyyMdd");
							} else {
								mySimpleDateFormat = new SimpleDateFormat(
										"yyyyMMdd");
							}

							try {
								Date date = mySimpleDateFormat
										.parse(myDate);
								SimpleDateFormat format = new SimpleDateFormat(
										"yyyyMMdd");
								myDate = (format.format(date));
							} catch (ParseException e) {
								e.printStackTrace();
							}

							String tempTime = year + "-" + monthOfYear + "-"
									+ dayOfMonth;
							grow_time.setText(tempTime);
							mDetail.setPublicTime(tempTime);
						}
						// 防止回调重复执行
						mDateSetted = true;
					}
				}, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		// The maximum is today at midnight. The same calendar is then moved back ten years to give
		// the minimum.
		Calendar t_calendar = Calendar.getInstance();
		t_calendar.set(t_calendar.get(Calendar.YEAR),
				t_calendar.get(Calendar.MONTH),
				t_calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		long t_date = t_calendar.getTimeInMillis();
		t_calendar.set(t_calendar.get(Calendar.YEAR) - 10,
				t_calendar.get(Calendar.MONTH),
				t_calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		long t_minDate = t_calendar.getTimeInMillis();
		DatePicker picker = dialog.getDatePicker();
		// setMinDate and setMaxDate exist only from API 11, which is why the method carries
		// @TargetApi(11).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			picker.setMinDate(t_minDate);// 设置最小日期
			picker.setMaxDate(t_date);
		}
		dialog.show();
	}

	/**
	 * One-shot guard for the date callback, reset in onClick and set after the first onDateSet.
	 */
	public boolean mDateSetted;

	/**
	 * Fills the widgets from the record being edited. A video record shows the player and hides
	 * the image and audio inputs. Otherwise the record's images and audios are moved into
	 * selectedImgs and audioList, and the record's own lists are emptied, so during editing the
	 * activity lists are the only copies and publish rebuilds the record from them.
	 */
	private void edit() {
		Spannable span = SmileUtils.getSmiledText(this, mDetail.getNote() == null ? "" : mDetail.getNote());
		mEditTextContent.setText(span, TextView.BufferType.SPANNABLE);
		post_grow_cm.setText(mDetail.getHeight() == null ? "" : mDetail.getHeight());
		post_grow_kg.setText(mDetail.getWeight() == null ? "" : mDetail.getWeight());
		grow_time.setText(mDetail.getPublicTime() == null ? "" : StringUtils.timeToDate(mDetail.getPublicTime()));
		public_checkbox.setChecked(mDetail.isPublic());
		mDetail.setPublic(mDetail.isPublic());

		if (mDetail.getIsVideo() == 1) {
			rlVideo.setVisibility(View.GONE);
			mGvGrowImgs.setVisibility(View.GONE);
			mGvGrowRadios.setVisibility(View.GONE);
			rlAudio.setVisibility(View.GONE);
			edit_video.setVisibility(View.VISIBLE);

			final String path = mDetail.getVideoImg();
			ImageLoader.getInstance().displayImage(path,
                    edit_video.thumbImageView,
                    MibabyApplication.defaultVideoOptions);
            // The tag is set to the thumbnail path once sizing is done, so the player is resized
            // at most once per view instance.
            if (edit_video.getTag()==null){
                Glide.with(this).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int f_width=resource.getWidth();
                        int f_height=resource.getHeight();
                        // The longer side is fixed at 260 dp and the other side keeps the aspect
                        // ratio. For example, a 1280x720 thumbnail with 260 dp equal to 780 px
                        // gives 780x438 px.
                        if(f_width>=f_height){
                            ViewGroup.LayoutParams layoutParams = edit_video.getLayoutParams();
                            layoutParams.width = DisplayUtils.Dp2Px(PostGrow.this,260);
                            layoutParams.height = layoutParams.width*f_height/f_width;
                            edit_video.setLayoutParams(layoutParams);
                        }else{
                            ViewGroup.LayoutParams layoutParams = edit_video.getLayoutParams();
                            layoutParams.height = DisplayUtils.Dp2Px(PostGrow.this,260);
                            layoutParams.width = layoutParams.height*f_width/f_height;
                            edit_video.setLayoutParams(layoutParams);
                        }
                        edit_video.setTag(path);
                    }
                });
            }


			edit_video.setUp(mDetail.getVideoPath(), 0, "");
		} else {
			edit_video.setVisibility(View.GONE);
			rlVideo.setVisibility(View.GONE);
			mGvGrowImgs.setVisibility(View.VISIBLE);
			mGvGrowRadios.setVisibility(View.VISIBLE);
			rlAudio.setVisibility(View.VISIBLE);



			// From here on, images and audios live only in selectedImgs and audioList, because the
			// record's lists are cleared just below.
			selectedImgs.addAll(mDetail.getImgs());

			audioList.addAll(mDetail.getAudios());

            audioAdapter = new AudioAdapter(this,audioList);
            mGvGrowRadios.setAdapter(audioAdapter);
			mDetail.getImgs().clear();
			mDetail.getAudios().clear();
			mImgAdapter.notifyDataSetChanged();

            mGvGrowRadios.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                    // Returning false lets the grid treat the press as unhandled, so an item click
                    // can still follow.
                    if (audioList.size() == 0) {
                        return false;
                    }
                    if (position < audioList.size()) {
                        new AlertDialog.Builder(PostGrow.this)
                                .setMessage(R.string.delete_hint)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int which) {
                                        // Only entries with a positive getM_size() are queued for
                                        // deletion. Any other entry is simply dropped from the
                                        // list.
                                        if (audioList.get(position).getM_size() > 0) {
                                            deleteAudios.add(audioList.get(position));
                                        }
                                        audioList.remove(position);
                                        audioAdapter.notifyDataSetChanged();
                                    }
                                }).setNegativeButton(android.R.string.cancel,null).setCancelable(false).show();
                    }
                    return false;
                }
            });
		}
	}

	/**
	 * Sets up the emoji button, keeps the keyboard hidden on entry, and binds the public checkbox
	 * to the record's public flag. Teachers never see the public toggle.
	 */
	private void setupView() {

		iv_emoticons_normal.setOnClickListener(this);

		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //发布为公开按钮
		if (getApp().getUserInfo().isTeacher()){
            public_layout.setVisibility(View.GONE);
        }
        if(!isCircle){
            public_checkbox.setChecked(mDetail.isPublic());
        }
        // mDetail's flag drives the checkbox. Each change flips isPublic and sets the checkbox to
        // match. Setting the value it already has triggers no second callback, so the two stay in
        // step. In circle mode the listener does nothing.
        public_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(!isCircle){
                    if (mDetail.isPublic()){
                        public_checkbox.setChecked(false);
                        mDetail.setPublic(false);
                    }else {
                        public_checkbox.setChecked(true);
                        mDetail.setPublic(true);
                    }

                }
            }
        });

	}

	/**
	 * Hands the image picker the current mode's list. The remaining slots are MAX_PIC_COUNT minus
	 * selectedImgs.size(); for example, 3 selected images leave 6 to pick.
	 */
	private void showPhotoPopupWindow() {
		if (isCircle){
		    //发布家长圈
            mImageSourcePop.setSelectedImgs(circleModel.getImageInfoList());
        }else if (isEdit){
		    //编辑成长日志
            mImageSourcePop.setSelectedImgs(selectedImgs);
        }else {
		    //新发布成长日志
            mImageSourcePop.setSelectedImgs(mDetail.mImgs);
        }
		mImageSourcePop.setMaxPicCount(MAX_PIC_COUNT-selectedImgs.size());
		// 显示窗口
        mImageSourcePop.show();
	}

	/**
	 * Copies the contents rather than keeping the reference, so selectedImgs remains a separate
	 * list from the mode's model list.
	 */
	public void setSelectedImgs(ArrayList<ImageInfo> mImgs) {
		this.selectedImgs.clear();
		this.selectedImgs.addAll(mImgs);

	}

	public ArrayList<ImageInfo> getSelectedImgs() {
		return this.selectedImgs;
	}

	/**
	 * Confirms before leaving. On OK it stops local audio playback and the children request
	 * (outside circle mode), then starts CancelEditTask in every mode and finishes.
	 */
	public void back(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.exit_edit).setPositiveButton(
				android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!isCircle) {
							if (LocalAudioAdapter.isPlaying) {
								mAudiosAdapter.stopPlayVoice();
							}
							if (mGetClassChildren != null) {
								mGetClassChildren.cancel(true);
							}
						}
                        mCancelEditTask = new CancelEditTask();
                        mCancelEditTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						finish();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Builds the children-selection popup, the image grid, the audio grid for new posts, the emoji
	 * pager and the input listeners. It also seeds the date, then adds any images passed in by the
	 * camera or the Intent, and shows either the video preview or the image and audio inputs.
	 */
	public void initView() {
		if (isCircle) {
			ll_post_grow.setVisibility(View.GONE);
		}

		View chooseChild = LayoutInflater.from(this).inflate(
				R.layout.mi_postgrow_popup, null);
		ListView popup_title_list = (ListView) chooseChild
				.findViewById(R.id.popup_title_list);
		popup_title_list.setAdapter(new SelectChildOptAdapter(this));
		popup_title_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions 0, 1 and 2 map to select all, select none and invert, in the order
				// SelectChildOptAdapter lists its labels.
				switch (arg2) {
				case 0:
					// 全选
					mChildrenAdapter.chooseAll();
					popupWindow.dismiss();
					break;
				case 1:
					// 全不选
					mChildrenAdapter.chooseNothing();
					popupWindow.dismiss();
					break;
				case 2:
					// 反选
					mChildrenAdapter.chooseOthers();
					popupWindow.dismiss();
					break;
				}
				mChildrenAdapter.notifyDataSetChanged();
			}
		});

		popupWindow = new PopupWindow(chooseChild,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.update();

		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		chooseOption = (TextView) findViewById(R.id.choose_option);
		chooseOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!popupWindow.isShowing()) {
					// The popup drops below the option label, shifted 100 dp to the left and 10 px
					// up.
					popupWindow.showAsDropDown(
							chooseOption,
							-DisplayUtils.Dp2Px(PostGrow.this, 100), -10);
				}
			}
		});
		if (mEditTextContent.getText().toString().length() == 0) {
			TextCounterGrow.setVisibility(View.INVISIBLE);
		} else {
			TextCounterGrow.setVisibility(View.VISIBLE);
		}
		iv_emoticons_normal.setVisibility(View.VISIBLE);
		mImgAdapter = new ImagesAdapter(this);
		mGvGrowImgs.setAdapter(mImgAdapter);
		mGvGrowImgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				hideKeyboard();
				// Position selectedImgs.size() is the trailing "add" cell that getCount appends.
				// For example, with 4 images, cells 0 to 3 open the viewer and cell 4 opens the
				// picker.
				if (position == selectedImgs.size()) {
					// 添加图片
					showPhotoPopupWindow();
				} else {
					// 浏览照片
					Intent intent = new Intent(PostGrow.this, ShowImage.class);
					intent.putParcelableArrayListExtra(
							"com.elneto.mibaby.IMAGES", selectedImgs);
					intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", position);
					startActivity(intent);
				}
			}
		});

		// Only new growth records use LocalAudioAdapter over the record's own audio list. Edit
		// mode gets its AudioAdapter in edit(), and circle mode has no audio.
		if (!isCircle && !isEdit) {
			mAudiosAdapter = new LocalAudioAdapter(this,mDetail.getAudios());
            mGvGrowRadios.setAdapter(mAudiosAdapter);
            mGvGrowRadios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        final int arg2, long arg3) {
                    // A tap is ignored while a recorder popup is already showing. This click path
                    // passes 5 and the tapped index, where addAudio passes 4 and 0.
                    if (audioPopupWindow != null && audioPopupWindow.isShowing()) {
                        return;
                    }
                    audioPopupWindow = new AudioPopupWindow(PostGrow.this, mDetail.getAudios(), mAudiosAdapter, 5, arg2, (ImageView) rlAudio);
                    audioPopupWindow.showPopupWindow(llContainer);
                }
            });
        }
		// The 120 passed here matches the limit enforced by publish and shown by the text counter.
		SmileUtils.initPostSmile(this, expressionViewpager, mEditTextContent, 120);

		rlAudio.setOnClickListener(this);

		mEditTextContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				more.setVisibility(View.GONE);
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_normal.setImageResource(R.drawable.smill_hollow);
				emojiIconContainer.setVisibility(View.GONE);
			}
		});
		mEditTextContent.addTextChangedListener(this);
		rlVideo.setOnClickListener(this);

		re_height.setOnClickListener(this);
		re_weight.setOnClickListener(this);
		post_grow_time.setOnClickListener(this);
		if (getApp().getUserInfo().isTeacher()) {
			height_weight.setVisibility(View.GONE);
			post_grow_time.setVisibility(View.GONE);
		}
		// A new post keeps a date it already has and otherwise shows today's date. Circle and edit
		// modes show today's date here, and edit() later overwrites it with the record's time.
		if (!isCircle && !isEdit && mDetail.getPublicTime() != null) {
			grow_time.setText(mDetail.getPublicTime());
		} else {
			grow_time.setText(currentDate());
		}
		if (!isCircle && !isEdit && mDetail.getPublicTime() == null) {
			mDetail.setPublicTime(currentDate());
		}

		if (cameraFilePath != null) {
			addPicture(cameraFilePath);
		}
		// Intent images are first appended to the mode's model list and then mirrored into
		// selectedImgs.
		if (imagesList != null) {
			for (int i = 0; i < imagesList.size(); i++) {
				if (isCircle){
                    circleModel.getImageInfoList().add(imagesList.get(i));
                }else {
                    mDetail.mImgs.add(imagesList.get(i));
                }
			}
			if (isCircle) {
				setSelectedImgs(circleModel.getImageInfoList());
			} else {
				setSelectedImgs(mDetail.mImgs);
			}
			mImgAdapter.notifyDataSetChanged();
		}
		if (videoPath != null) {
			rlVideo.setVisibility(View.VISIBLE);
			// Clearing the image first makes the later setImageURI reload the picture even when
			// the URI is unchanged, since ImageView skips a URI equal to the current one.
			videoImageView.setImageURI(null);
            Glide.with(this).asBitmap().load(videoImage).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    int f_width=resource.getWidth();
                    int f_height=resource.getHeight();
                    // Same sizing rule as the edit player, but with a 240 dp longer side.
                    if(f_width>=f_height){
                        ViewGroup.LayoutParams layoutParams = videoImageView.getLayoutParams();
                        layoutParams.width = DisplayUtils.Dp2Px(PostGrow.this,240);
                        layoutParams.height = layoutParams.width*f_height/f_width;
                        videoImageView.setLayoutParams(layoutParams);
                    }else{
                        ViewGroup.LayoutParams layoutParams = videoImageView.getLayoutParams();
                        layoutParams.height = DisplayUtils.Dp2Px(PostGrow.this,240);
                        layoutParams.width = layoutParams.height*f_width/f_height;
                        videoImageView.setLayoutParams(layoutParams);
                    }
                }
            });

			videoImageView.setImageURI(Uri.parse(videoImage));
			mGvGrowImgs.setVisibility(View.GONE);
			mGvGrowRadios.setVisibility(View.GONE);
			rlAudio.setVisibility(View.GONE);
			String size = FileSizeUtil.getAutoFileOrFilesSize(videoPath);
			videoText.setText(String.format(getString(R.string.post_grow_time_size),videoTime,size));
		} else {
			rlVideo.setVisibility(View.GONE);
			mGvGrowImgs.setVisibility(View.VISIBLE);
			mGvGrowRadios.setVisibility(View.VISIBLE);
			rlAudio.setVisibility(View.VISIBLE);
		}
	}


    /**
	 * 隐藏软件盘
	 */
	private void hideKeyboard() {
		// Does nothing when the window's soft input mode is exactly STATE_HIDDEN, or when no view
		// has focus to supply a window token.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == ImageSourceDialogWindow.REQUEST_CODE_CAMERA) {// 拍照来获取图片
				String newCameraFilePath = System.currentTimeMillis()
						+ ".jpg";
				try {
					FileUtils.copyFile(MiConfiguration.PHOTO_PATH,
							MibabyApplication.IMAGE_DIR + newCameraFilePath);
				} catch (IOException e) {
					e.printStackTrace();
					Loger.e("照相后复制文件出错", e.toString());
				}
				File f = new File(MibabyApplication.IMAGE_DIR
						+ newCameraFilePath);
				// If the copy failed, the file is missing and the picture is not added; the error
				// is only logged.
				if (f.exists()) {
					addPicture(MibabyApplication.IMAGE_DIR + newCameraFilePath);
				}
			} else if(requestCode == ImageSourceDialogWindow.REQUEST_CODE_LOCAL){
				@SuppressWarnings("unchecked")
				List<String> mSelectPath = (List<String>) data.getSerializableExtra("PHOTOS");
				if (mSelectPath == null) {
					Toast.makeText(PostGrow.this, "未开放此功能", Toast.LENGTH_SHORT).show();
					return;
				}

				if (isCircle) {
					try {
						for (String url : mSelectPath) {
							ImageInfo img = new ImageInfo();
							File f = new File(url);
							if (!f.isFile()) {
								continue;
							}
							if (FileSizeUtil.getFileSize(f) == 0) {
								continue;
							}
							img.setLocalPath(url);
							circleModel.getImageInfoList().add(img);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					setSelectedImgs(circleModel.getImageInfoList());
				} else {
					if (isEdit) {
						// edit() already emptied mDetail.mImgs. New gallery picks in edit mode go
						// straight into selectedImgs, where publish later finds them by their
						// local path.
						if (!mDetail.mImgs.isEmpty()) {
							mDetail.mImgs.clear();
						}
						try {
							for (String path : mSelectPath) {
								ImageInfo imageInfo = new ImageInfo();
								File file = new File(path);
								if (!file.isFile()) {
									continue;
								}
								if (FileSizeUtil.getFileSize(file) == 0) {
									continue;
								}
								imageInfo.setLocalPath(path);
								selectedImgs.add(imageInfo);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						try {
							for (String url : mSelectPath) {
								ImageInfo img = new ImageInfo();
								File f = new File(url);
								if (!f.isFile()) {
									continue;
								}
								if (FileSizeUtil.getFileSize(f) == 0) {
									continue;
								}
								img.setLocalPath(url);
								mDetail.mImgs.add(img);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						setSelectedImgs(mDetail.mImgs);
					}
				}
				mImgAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Rejects text over 120 characters, then, depending on the mode, rejects a post that has no
	 * content at all. The model is then filled, and the SyncManager call runs on a new thread
	 * behind a non-cancellable progress dialog. When that call returns, the worker sends message 0
	 * for the toast, dismisses the dialog and finishes.
	 */
	public void publish(View view) {
		hideKeyboard();
		String text = mEditTextContent.getText().toString();
		if (text.length() > 120) {
			Toast.makeText(this, "最多输入120字", Toast.LENGTH_SHORT).show();
			return;
		}
		if (isCircle) {
			if (videoPath == null
					&& StringUtils.isEmpty(text)
					&& circleModel.getImageInfoList().size() == 0
					&& circleModel.getVideoInfo() == null) {
				Toast.makeText(PostGrow.this, "请选择文字、图片或视频",
						Toast.LENGTH_LONG).show();
				return;
			}
			circleModel.setTitle(text);
			if (videoInfo != null) {
				circleModel.setVideoInfo(videoInfo);
			}
			setResult(RESULT_OK);
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在处理，请稍后");
			progressDialog.setCancelable(false);
			progressDialog.show();
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The last argument is "1" for a video post and "0" otherwise. Circle posts
					// pass 4 as the type argument.
					if (videoPath != null) {
						Loger.e("videoPath", "发布小视频" + videoPath);
						sm.postCircle(circleModel, getUserInfo()
								.getUserId(), "", null, 4,
								null, null, "1");
					} else {
						Loger.e("videoPath", "发布" + videoPath + "图片");
						sm.postCircle(circleModel, getUserInfo()
								.getUserId(), "", null, 4,
								null, null, "0");
					}
					handler.sendEmptyMessage(0);
					progressDialog.dismiss();
					finish();
				}
			});
			thread.start();
		}else {
			if (isEdit){
				if (videoPath == null
						&& StringUtils.isEmpty(text)
						&& selectedImgs.size() == 0
						&& audioList.size() == 0
						&& mDetail.getmVideos().size() == 0){
					Toast.makeText(PostGrow.this, "请选择文字、图片或录音",
							Toast.LENGTH_LONG).show();
					return;
				}
				mDetail.setNote(text);
				// For family accounts the app's current child, when there is one, is attached to
				// the edited record.
				if (getApp().getUserInfo().isFamily()) {
					if (getApp().getCurrentChild() != null) {
						mDetail.getChildren().add(getApp().getCurrentChild());
					}
				}
				if (isVideo){
					mDetail.setVideoInfo(null);
				}
				setResult(RESULT_OK);
				// The batch check comes after setResult(RESULT_OK), so the caller still receives
				// an OK result when the edit is refused here.
				if (isEdit && batchId==null) {
					Toast.makeText(this,R.string.no_edit_later_try,Toast.LENGTH_SHORT).show();
					return;
				}
				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("正在处理，请稍后");
				progressDialog.setCancelable(false);
				progressDialog.show();
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						if (isVideo){
							Loger.e("videoPath", "发布小视频" + videoPath);
							sm.postGrow(mDetail,
                                    getUserInfo().getUserId(), "", batchId, 2, null, null, "1");
						}else {
							// Only images with a local path, meaning those newly added, are merged
							// back into the record. Server images that were kept stay out of
							// mDetail.mImgs, and deleted ones travel in deleteImgs.
							for (int i = 0; i < selectedImgs.size(); i++) {
								if (selectedImgs.get(i).getLocalPath()!=null){
									mDetail.mImgs.add(selectedImgs.get(i));
								}
							}
							// Removes every entry with a non-zero getM_size(); i-- re-checks the
							// index after a removal. For example, sizes [3, 0, 5] become [0], so
							// only that one entry is added to the record.
							for (int i = 0; i < audioList.size(); i++) {
								if (audioList.get(i).getM_size() != 0) {
									audioList.remove(i);
									i--;
								}
							}
							mDetail.getAudios().addAll(audioList);
							sm.postGrow(mDetail,
                                    getUserInfo().getUserId(), "", batchId, 2, deleteAudios, deleteImgs, "0");
						}
						handler.sendEmptyMessage(0);
						progressDialog.dismiss();
						// ViewGrow's static instance, when set, is finished too, so the screen
						// behind this one does not stay open after the edit is posted.
						if (ViewGrow.instance!=null)
							ViewGrow.instance.finish();
						finish();
					}
				});
				thread.start();
			}else {
				if (videoPath == null
						&& StringUtils.isEmpty(text)
						&& mDetail.mImgs.size() == 0
						&& mDetail.getAudios().size() == 0
						&& mDetail.getmVideos().size() == 0){
					Toast.makeText(PostGrow.this, "请选择文字、图片或录音",
							Toast.LENGTH_LONG).show();
					return;
				}
				mDetail.setNote(text);
				// The children list is rebuilt on every publish attempt, so a rejected attempt
				// leaves no stale entries behind.
				mDetail.getChildren().clear();
				if (getApp().getUserInfo().isFamily()) {
					if (getApp().getCurrentChild() != null) {
						mDetail.getChildren().add(getApp().getCurrentChild());
					}
				} else {
					if (mChildren != null) {
						for (int i = 0; i < mChildren.size(); i++) {
							if (mChildren.get(i).selected()) {
								mDetail.getChildren().add(mChildren.get(i));
							}
						}
					}
					// For teachers, at least one child must be selected before posting.
					if (!mDetail.hasChild()) {
						Toast.makeText(PostGrow.this, R.string.select_child_hint,
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// videoInfo is assigned in onCreate, so this branch is taken whenever onCreate has
				// completed. New records pass the class id and type 1.
				if (videoInfo != null) {
					mDetail.setVideoInfo(videoInfo);
					setResult(RESULT_OK);
					final ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setMessage("正在处理，请稍后");
					progressDialog.setCancelable(false);
					progressDialog.show();
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							if (videoPath != null) {
								Loger.e("videoPath", "发布小视频" + videoPath);
								sm.postGrow(mDetail,
	                                    getUserInfo().getUserId(), getApp()
												.getClassId(), null,
										1, null, null, "1");
							} else {
								Loger.e("videoPath", "发布" + videoPath + "图片");
								sm.postGrow(mDetail,
	                                    getUserInfo().getUserId(), getApp()
												.getClassId(), null,
										1, null, null, "0");
							}
							handler.sendEmptyMessage(0);
							progressDialog.dismiss();
							finish();
						}
					});
					thread.start();
				}
			}
		}
	}

	public TextView publishButton;


	/**
	 * Accepts a weight from 1 to 100. Non-numeric input reaches the catch block and shows the same
	 * toast. The stored text is String.valueOf of the float, so an input of "5" is saved as "5.0".
	 */
	public void weightDialog() {
		final View dialogView = LayoutInflater.from(this).inflate(
				R.layout.postgrow_weight_dialog, null);
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.dialog_icon)
				.setTitle("宝贝体重")
				.setView(dialogView)
				.setPositiveButton(
						"确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								EditText editText = (EditText) dialogView
										.findViewById(R.id.postgrow_weight);
								String str = editText.getText().toString()
										.trim();
								try {
									float floatWeight = Float.parseFloat(str);
									if (floatWeight < 1 || floatWeight > 100) {
                                        Toast.makeText(PostGrow.this, "请输入合适的重量", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
									if ("0".equals(str) || "".equals(str)) {
                                        return;
                                    }
									post_grow_kg.setText(String.valueOf(floatWeight));
									mDetail.setWeight(String.valueOf(floatWeight));
								} catch (Exception e) {
									Toast.makeText(PostGrow.this, "请输入合适的重量",
											Toast.LENGTH_SHORT).show();
									return;
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
	}

	/**
	 * Accepts a height from 10 to 200 and stores it the same way as weight, so "80" becomes
	 * "80.0".
	 */
	public void heightDialog() {
		final View dialogView = LayoutInflater.from(this).inflate(
				R.layout.postgrow_height_dialog, null);
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.dialog_icon)
				.setTitle("宝贝身高")
				.setView(dialogView)
				.setPositiveButton(
						"确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								EditText editText = (EditText) dialogView
										.findViewById(R.id.postgrow_height);
								String str = editText.getText().toString()
										.trim();
								try {
									float floatHeight = Float.parseFloat(str);
									if (floatHeight < 10 || floatHeight > 200) {
										Toast.makeText(PostGrow.this, "请输入合适的身高",
												Toast.LENGTH_SHORT).show();
										return;
									}

									if ("0".equals(str) || "".equals(str)) {
                                        return;
                                    }
									post_grow_cm.setText(String.valueOf(floatHeight));
									mDetail.setHeight(String.valueOf(floatHeight));
								} catch (Exception e) {
									Toast.makeText(PostGrow.this, "请输入合适的身高",
											Toast.LENGTH_SHORT).show();
									return;
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
	}

	@Override
	public void onClick(View v) {
		// The emoji button toggles the panel and the extra area together. The height, weight and
		// date actions close the panel and reset the icon before their dialogs appear.
		switch (v.getId()) {
		case R.id.iv_emoticons_normal:
			if (emojiIconContainer.getVisibility() == View.GONE) {
				iv_emoticons_normal.setImageResource(R.drawable.smill_open);
				more.setVisibility(View.VISIBLE);
				emojiIconContainer.setVisibility(View.VISIBLE);
			} else {
				iv_emoticons_normal.setImageResource(R.drawable.smill_hollow);
				more.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);
			}
			hideKeyboard();
			break;
		case R.id.re_height:
			heightDialog();
			iv_emoticons_normal.setImageResource(R.drawable.smill_hollow);
			iv_emoticons_normal.setVisibility(View.VISIBLE);
			emojiIconContainer.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			break;
		case R.id.re_weight:
			weightDialog();
			iv_emoticons_normal.setImageResource(R.drawable.smill_hollow);
			iv_emoticons_normal.setVisibility(View.VISIBLE);
			emojiIconContainer.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			break;
		case R.id.post_grow_time:
			// Reset before each new dialog so that its first date callback is applied.
			mDateSetted = false;
			createTime();
			iv_emoticons_normal.setImageResource(R.drawable.smill_hollow);
			iv_emoticons_normal.setVisibility(View.VISIBLE);
			emojiIconContainer.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			break;


		case R.id.rl_audio:
			checkRecordAudioPermission();
			break;
		case R.id.rlVideoImage:
			Intent intent = new Intent(PostGrow.this, PreviewViewActivity.class);
			intent.putExtra("videoPath", videoPath);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs once a permission request is granted. Request code 15 continues to addAudio.
	 */
	@Override
	public void hasPermission(int requestCode) {
		switch (requestCode) {
		case 15:
			addAudio();
		}
	}

	/**
	 * Needs external storage and allows at most two recordings; if either audioList or the
	 * record's audio list already holds 2, the add is refused. Edit mode records into audioList
	 * through audioAdapter and also passes isEdit. Other modes use the record's list and
	 * mAudiosAdapter.
	 */
	public void addAudio() {
		if (!CommonUtils.isExitsSdcard()) {
			Toast.makeText(this, R.string.need_sd_card, Toast.LENGTH_SHORT).show();
			return;
		}
		if (audioList.size() >= 2 || mDetail.getAudios().size() >= 2) {
			Toast.makeText(this, R.string.not_add_audio, Toast.LENGTH_SHORT).show();
			return;
		}
		if (audioPopupWindow == null || !audioPopupWindow.isShowing()) {
			if (isEdit){
				audioPopupWindow = new AudioPopupWindow(PostGrow.this, audioList, audioAdapter, 4, 0, (ImageView)rlAudio,isEdit);
				audioPopupWindow.showPopupWindow(llContainer);
				setAudioImage(R.drawable.audio_recorder_pressed);
			}else {
				audioPopupWindow = new AudioPopupWindow(PostGrow.this, mDetail.getAudios(), mAudiosAdapter, 4, 0, (ImageView)rlAudio);
				audioPopupWindow.showPopupWindow(llContainer);
				setAudioImage(R.drawable.audio_recorder_pressed);
			}
		}
	}

	private void setAudioImage(int id) {
		ImageView img = (ImageView) rlAudio;
		img.setImageResource(id);
	}

	/**
	 * Renders selectedImgs followed by the optional "add" cell. Deleting an item removes it from
	 * selectedImgs and, depending on the mode, from the model list or into deleteImgs.
	 */
	public class ImagesAdapter extends BaseAdapter {
		public Context mContext;

		public ImagesAdapter(Context context) {
			this.mContext = context;
		}

		public class Holder {
			public ImageView imageView;
			public int position;
			public ImageView deleteView;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			Holder h;
			if (view == null) {
				h = new Holder();
				view = LayoutInflater.from(mContext).inflate(R.layout.item_img_beatuy, null);
				h.imageView = (ImageView) view.findViewById(R.id.imageVeiw);
				h.deleteView = (ImageView) view.findViewById(R.id.photoDel);
				h.position = position;
				view.setTag(h);
			} else {
				h = (Holder) view.getTag();
			}

			// The position is refreshed on recycled views so that the delete button acts on the
			// item currently shown.
			h.position = position;

			// 只处理与当前子项数一致的位置
			if (parent.getChildCount() == position) {

				if (position < selectedImgs.size()) {
					h.deleteView.setVisibility(View.VISIBLE);
					// Local images load from getPrefixLocalPath, and images without a local path
					// load from their thumbnail URL.
					if (selectedImgs.get(h.position).getLocalPath() != null) {
						ImageLoader.getInstance().displayImage(selectedImgs.get(h.position).getPrefixLocalPath(), h.imageView,MibabyApplication.defaultOptions);
					} else {
						ImageLoader.getInstance().displayImage(selectedImgs.get(h.position).getThumbUrl(), h.imageView,MibabyApplication.defaultOptions);
					}
					h.deleteView.setTag(h);
					h.deleteView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// The holder is read from the tag at click time, so h.position
							// reflects the latest binding rather than the one current when the
							// listener was created.
							final Holder h = (Holder) v.getTag();
							new AlertDialog.Builder(PostGrow.this)
									.setMessage(R.string.delete_hint)
									.setPositiveButton(
											android.R.string.ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (isCircle) {
														// 是家长圈
														circleModel.getImageInfoList().remove(h.position);
                                                        selectedImgs.remove(h.position);
													} else if (isEdit) {
											        	// 是成长日志编辑
														if (selectedImgs.get(h.position).getLocalPath()==null){
															ImageInfo delet = selectedImgs.get(h.position);
															deleteImgs.add(delet);
														}
														selectedImgs.remove(h.position);
													} else {
														selectedImgs.remove(h.position);
														mDetail.mImgs.remove(h.position);
													}

													mImgAdapter.notifyDataSetChanged();
												}
											})
									.setNegativeButton(android.R.string.cancel,
											null).setCancelable(false).show();

						}
					});
				} else {
					h.imageView.setImageResource(R.drawable.pic_add);
					h.deleteView.setVisibility(View.GONE);
				}
			}
			return view;
		}

		@Override
		public int getCount() {
			// For example, 8 images give 9 cells including the "add" cell, while 9 images give
			// exactly 9 cells.
			int size = selectedImgs.size();
			if (size < MAX_PIC_COUNT)
				size++;
			return size;
		}

		@Override
		public Object getItem(int position) {
			// Only valid for positions below selectedImgs.size(); the "add" cell has no backing
			// item.
			return selectedImgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Past 120 characters the counter turns red and the publish button is hidden until the
		// text is shortened.
		if (mEditTextContent.getText().toString().length() > 120) {
			TextCounterGrow.setTextColor(0xFFFF0000);
			publishButton.setVisibility(View.INVISIBLE);

		} else {
			TextCounterGrow.setTextColor(0xFF888888);
			publishButton.setVisibility(View.VISIBLE);
		}

		if (mEditTextContent.getText().toString().length() == 0) {
			TextCounterGrow.setVisibility(View.INVISIBLE);
		} else {
			TextCounterGrow.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Shows the length as "(n/120)"; for example, 35 characters display as "(35/120)".
		TextCounterGrow.setText("(" + mEditTextContent.getText().toString().length() + "/120)");
	}

	/**
	 * Returns year-month-day without zero padding. The month is shifted by one because
	 * Calendar.MONTH is zero-based, so month index 0 and day 7 give "-1-7" after the year.
	 */
	public String currentDate() {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);

		String currentDate = (year) + "-" + (month + 1) + "-" + day;
		return currentDate;
	}

    /**
     * Loads the class's children for a teacher's new record. A failed request publishes its
     * exception so the error toast shows on the UI thread, then returns null. onPostExecute then
     * fails to parse the null result and its catch shows the network-error toast.
     */
    public class GetClassChildrenTask extends
            AsyncTask<GrowDetail, Object, Result> {

        @Override
        public Result doInBackground(GrowDetail... params) {
            try {
                return ApiClient.getClassChildren(getApp());
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
                return null;
            }
        }

        @Override
        public void onPostExecute(Result result) {
            try {
                mSelectChildOption.setVisibility(View.VISIBLE);
                ArrayList<ChildInfo> children = ChildInfo.parse((JSONArray) result.entity);
                // The loaded list replaces mChildren, so publish and onSaveInstanceState both see
                // the class children.
                mChildren = children;
                mChildrenAdapter = new ChildrenAdapter(PostGrow.this, children);
                mGvChildren.setAdapter(mChildrenAdapter);
            } catch (Exception e) {
                Toast.makeText(PostGrow.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onProgressUpdate(Object... values) {
            if (values != null && values.length > 0
                    && values[0] instanceof Exception) {
                Toast.makeText(PostGrow.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

	/**
	 * Shows children with a selection mark and keeps mSelectChildCount and the "(selected/total)"
	 * label in step with the selected flags on each ChildInfo. The two-argument constructor
	 * selects every child. The three-argument constructor keeps the restored flags and takes their
	 * count. An empty list hides the option row.
	 */
	public class ChildrenAdapter extends BaseAdapter {
		public Context mContext;
		public int mSelectChildCount = 0;
		public List<ChildInfo> mChildren;

		public ChildrenAdapter(Context context, List<ChildInfo> children) {
			this.mContext = context;
			this.mChildren = children;
			for (int i = 0; i < mChildren.size(); i++) {
				mChildren.get(i).setSelected(true);
			}
			mSelectChildCount = mChildren.size();
			mSelectChildCounter.setText("("+mSelectChildCount+"/"+mChildren.size()+")");
			if (mChildren.size() == 0) {
				mSelectChildOption.setVisibility(View.GONE);
			}

		}

		public ChildrenAdapter(Context context, List<ChildInfo> children,
				int choosecount) {
			this.mContext = context;
			this.mChildren = children;
			this.mSelectChildCount = choosecount;
			mSelectChildCounter.setText("("+mSelectChildCount+"/"+this.mChildren.size()+")");
			if (this.mChildren.size() == 0) {
				mSelectChildOption.setVisibility(View.GONE);
			}
		}

		// 全选
		public void chooseAll() {
			for (int i = 0; i < mChildren.size(); i++) {
				mChildren.get(i).setSelected(true);
			}
			mSelectChildCount = mChildren.size();
			mSelectChildCounter.setText("("+mSelectChildCount+"/"+mChildren.size()+")");
		}

		// 全不选
		public void chooseNothing() {
			for (int i = 0; i < mChildren.size(); i++) {
				mChildren.get(i).setSelected(false);
			}
			mSelectChildCount = 0;
			mSelectChildCounter.setText("("+mSelectChildCount+"/"+mChildren.size()+")");
		}

		// 反选
		public void chooseOthers() {
			for (int i = 0; i < mChildren.size(); i++) {
				if (mChildren.get(i).selected()) {
					mChildren.get(i).setSelected(false);
					mSelectChildCount--;
				} else {
					mChildren.get(i).setSelected(true);
					mSelectChildCount++;
				}
			}
			mSelectChildCounter.setText("("+mSelectChildCount+"/"+mChildren.size()+")");
		}

		@Override
		public int getCount() {
			return mChildren.size();
		}

		@Override
		public Object getItem(int position) {
			return mChildren.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder h = null;
			View view = null;
			if (convertView == null) {
				h = new Holder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.gridview_item_children, null);
				ImageView iConImage = (ImageView) view.findViewById(R.id.iv_child);
				ImageView isSelected = (ImageView) view.findViewById(R.id.isselected);
				TextView iTit = (TextView) view.findViewById(R.id.tv_child_name);
				h.portraitView = iConImage;
				h.nameView = iTit;
				h.selectedMark = isSelected;
				iConImage.setTag(h);
				// The holder's child is reassigned on every getView, so a tap toggles whichever
				// child the cell currently shows, and the count moves by one.
				iConImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Holder H = (Holder) v.getTag();
						H.child.setSelected(!H.child.selected());
						if (H.child.selected()) {
							H.selectedMark
									.setImageResource(R.drawable.icon_data_selected);
							mSelectChildCount++;
							mSelectChildCounter
							.setText("("
									+ mSelectChildCount
									+ "/"
									+ mChildren.size() + ")");
						} else {
							H.selectedMark
									.setImageResource(R.color.transparent_color);
							mSelectChildCount--;
							mSelectChildCounter
							.setText("("
									+ mSelectChildCount
									+ "/"
									+ mChildren.size() + ")");
						}
					}
				});
				view.setTag(h);
			} else {
				view = convertView;
				h = (Holder) view.getTag();
			}

			// Rebinds the holder to this position's child for both new and recycled views, before
			// the portrait, name and mark are drawn.
			h.child = mChildren.get(position);

			ImageLoader.getInstance().displayImage(h.child.getPortrait().getUrl(),
                    h.portraitView,
                    MibabyApplication.defaultChildOptions);

			h.nameView.setText(StringUtils.ToDBC(h.child.getName()));

			if (h.child.selected()) {
				h.selectedMark.setImageResource(R.drawable.icon_data_selected);
			} else {
				h.selectedMark.setImageResource(R.color.transparent_color);
			}

			return view;
		}

		public class Holder {
			public ChildInfo child;
			public TextView nameView;
			public ImageView portraitView;
			public ImageView selectedMark;
		}
	}

	/**
	 * Provides the three fixed entries of the children-selection popup. Their order must match the
	 * position switch in initView.
	 */
	public class SelectChildOptAdapter extends BaseAdapter {
		public Context mContext;

		public ArrayList<String> chooseoption = new ArrayList<String>();

		public SelectChildOptAdapter(Context context) {
			mContext = context;
			chooseoption.add("全选");
			chooseoption.add("全不选");
			chooseoption.add("反选");
		}

		@Override
		public int getCount() {
			return chooseoption.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public class Holder {
			public ImageView icon;
			public TextView label;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder h = null;
			View view = null;
			if (convertView == null) {
				h = new Holder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.mi_popup_postgrowitem, null);
				ImageView icon = (ImageView) view
						.findViewById(R.id.child_popup_img);
				TextView label = (TextView) view
						.findViewById(R.id.child_name);
				h.icon = icon;

				h.label = label;
				view.setTag(h);
			} else {
				view = convertView;
				h = (Holder) view.getTag();
			}
			if (position == 0) {
				h.icon.setImageResource(R.drawable.chooseoption_all);
			} else if (position == 1) {
				h.icon.setImageResource(R.drawable.chooseoption_nothing);
			} else if (position == 2) {
				h.icon.setImageResource(R.drawable.chooseoption_others);
			}
			h.label.setText(chooseoption.get(position));
			h.label.setTextSize(15);
			h.label.setTextColor(Color.WHITE);
			return view;
		}
	}

	/**
	 * Overrides onStop with an empty body, so nothing from the superclass runs when the dialog
	 * stops.
	 */
	public class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context, OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onStop() {
		}

	}

	/**
	 * Sends the record id and batchId when the user leaves the screen. The result is only logged,
	 * and only when its code equals "21009".
	 */
	public class CancelEditTask extends AsyncTask<String, String, Result> {

		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.cancelEdit(getApp(), mDetail.getId(), batchId);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null && result.entity != null
                    && "21009".equals(result.getCode())) {
                Loger.e("CancelEditTask", result.entity.toString());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the same confirmation as the back button.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		// The 500 ms delayed message reaches popupHandler, which opens the recorder only if
		// fromain is still true.
		popupHandler.sendEmptyMessageDelayed(100, 500);
		super.onResume();
		if (isCircle) {
			rlAudio.setVisibility(View.GONE);
		}

		// Drops selected images that have no URL and whose local path no longer points to a
		// regular file. They are removed from the mode's model list as well (in edit mode only
		// from selectedImgs). A dialog then reports the removal, and the grid refreshes when it is
		// dismissed.
		if (isCircle) {//家长圈
			List<ImageInfo> tempList = new ArrayList<ImageInfo>();
			boolean hasInvalid = false;
			for (ImageInfo imageInfo : selectedImgs) {
				if (imageInfo.getUrl() == null
						&& imageInfo.getLocalPath() != null
						&& !new File(imageInfo.getLocalPath()).isFile()) {
					tempList.add(imageInfo);
					hasInvalid = true;
				}
			}
			selectedImgs.removeAll(tempList);
			circleModel.getImageInfoList().removeAll(tempList);
			if (hasInvalid) {
				alert = new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon_logo)
						.setTitle("提示：")
						.setMessage(R.string.post_grow_del_invalid_photo)
						.setCancelable(false)
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										alert.dismiss();
										mImgAdapter.notifyDataSetChanged();
									}
								}).create();
				alert.show();
			}
		}else if (isEdit) {//成长日志编辑
			List<ImageInfo> tempList = new ArrayList<ImageInfo>();
			boolean hasInvalid = false;
			for (ImageInfo imageInfo : selectedImgs) {
				if (imageInfo.getUrl() == null
						&& imageInfo.getLocalPath() != null
						&& !new File(imageInfo.getLocalPath()).isFile()) {
					tempList.add(imageInfo);
					hasInvalid = true;
				}
			}
			selectedImgs.removeAll(tempList);
			if (hasInvalid) {
				alert = new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon_logo)
						.setTitle("提示：")
						.setMessage("无效图片将被删除")
						.setCancelable(false)
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										alert.dismiss();
										mImgAdapter.notifyDataSetChanged();
									}
								}).create();
				alert.show();
			}
		}else {
			List<ImageInfo> tempList = new ArrayList<ImageInfo>();
			boolean hasInvalid = false;
			for (ImageInfo imageInfo : selectedImgs) {
				if (imageInfo.getUrl() == null
						&& imageInfo.getLocalPath() != null
						&& !new File(imageInfo.getLocalPath()).isFile()) {
					tempList.add(imageInfo);
					hasInvalid = true;
				}
			}
			selectedImgs.removeAll(tempList);
			mDetail.getImgs().removeAll(tempList);
			if (hasInvalid) {
				alert = new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon_logo)
						.setTitle("提示：")
						.setMessage("无效图片将被删除")
						.setCancelable(false)
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										alert.dismiss();
										mImgAdapter.notifyDataSetChanged();
									}
								}).create();
				alert.show();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the flag here means a popupHandler message still pending does not open the
		// recorder. Local audio playback stops and all video players are released.
		fromain = false;
		LocalAudioAdapter.onPause();
		JZVideoPlayer.releaseAllVideos();
	}

	@Override
	public void onStop() {
		fromain = false;
		super.onStop();
	}

	/**
	 * Saves the flags, the text, the video fields when present, the mode's model and selectedImgs.
	 * onCreate restores all of them, and the text comes back through the delayed runnable. The
	 * children list is saved only for teachers.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isCircle", isCircle);
		outState.putBoolean("isEdit", isEdit);
		outState.putString("title", mEditTextContent.getText().toString());
		if (videoPath != null) {
			outState.putString("videoPath", videoPath);
			outState.putString("videoImage", videoImage);
			outState.putString("videoTime",videoTime);
		}
		if (isCircle) {
			outState.putParcelable("circleModel",circleModel);
		} else if (isEdit){
			outState.putParcelable("GrowDetail", mDetail);
			outState.putBoolean("isVideo",isVideo);
			outState.putString("batchId",batchId);
			outState.putParcelableArrayList("deleteAudios",deleteAudios);
			outState.putParcelableArrayList("deleteImgs",deleteImgs);
			outState.putParcelableArrayList("audioList", audioList);
		} else {
			outState.putParcelable("GrowDetail", mDetail);
			if (getUserInfo().isTeacher()) {
				outState.putParcelableArrayList("mChildren", mChildren);
			}
		}
		outState.putParcelableArrayList("selectedImgs", selectedImgs);
	}
}
