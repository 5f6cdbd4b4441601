/*
 * Lets a user compose a class notice with a title, body text, up to eight images, audio clips,
 * emoticons, an optional reminder time and a confirmation setting, then hands it to SyncManager on
 * a worker thread. onCreate binds views in findViews, restores or creates the ClassNotice held in
 * mDetail, then wires listeners in initView and setupView. Images live in two parallel lists:
 * selectedImgs feeds the grid and mDetail.mImgs feeds the notice, so removals by index touch both.
 * Text watchers drive the counters and the publish button, and onSaveInstanceState pairs with
 * onCreate to carry the draft across recreation.
 */
package com.elneto.mibaby.classcircle.notice.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.notice.bean.ClassNotice;
import com.elneto.mibaby.common.MiConfiguration;
import com.elneto.mibaby.common.activity.AudioPopupWindow;
import com.elneto.mibaby.common.activity.ImageSourceDialogWindow;
import com.elneto.mibaby.common.activity.ShowImage;
import com.elneto.mibaby.common.adapter.LocalAudioAdapter;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.utils.AudioRecorder;
import com.elneto.mibaby.utils.CommonUtils;
import com.elneto.mibaby.utils.FileSizeUtil;
import com.elneto.mibaby.utils.FileUtils;
import com.elneto.mibaby.utils.SmileUtils;
import com.elneto.mibaby.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Composer screen that acts as its own click listener for the emoticon and record buttons and as
 * the shared TextWatcher for both the title and body fields.
 */
@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PostNotice extends BabyActivity implements  OnClickListener, TextWatcher {

	public LinearLayout remindLayout;  //选择时间layout
	public View ll_container;//选择录音，表情后的容器
	public TextView selectTime; //时间显示
	public PowerManager.WakeLock wakeLock;
	public RadioGroup gpNoticeType;
	public EditText mEditTextContent, mEtNoticeTitle;
	public GridView mGvGrowImgs,mGvGrowRadios,mGvChildren;
	public CheckBox remindBox,confirmBox;
	public TextView publishButton,textCounterNoticeTitle,textCounterNoticeContain;
	public View recordingContainer;
	public ImagesAdapter mImgAdapter;
	public ImageSourceDialogWindow mImageSourcePop;
	public ClassNotice mDetail;
	// Backing list for the image grid. Its index order must match mDetail.mImgs, because a grid
	// position is used to remove from both lists.
	public ArrayList<ImageInfo> selectedImgs = new ArrayList<ImageInfo>();
	public InputMethodManager manager;
	public ImageView micImage;
	public ImageView iv_emoticons_normal;
	public View more;
	public LinearLayout emojiIconContainer;
	public ViewPager expressionViewpager;
	// onDateSet acts only while this is false, and it is reset to false each time a valid time is
	// accepted.
	public boolean mDateSetted;
	// Set together, and only by the time dialog after the combined moment passes the
	// not-in-the-past check. The date has unpadded month and day, and the time has an unpadded
	// hour and a two-digit minute, such as "9:05".
	public String dateStr,timeStr;
	public TextView recordingHint;
	public AudioRecorder voiceRecorder;
	public AudioPopupWindow audioPopupWindow;
	public SyncManager sm;
	public LocalAudioAdapter mAudiosAdapter;
	public String playMsgId;
	public View rlAudio;
	public AlertDialog alert = null;
    public AlertDialog.Builder builder = null;
    // Becomes 2 when the schoolType radio is checked and 1 otherwise. It is passed as the last
    // argument of sm.post and saved across recreation.
    public int noticeType = 1;
    /**
     * 最多选择几张照片
     */
    public static final int MAX_PIC_COUNT = 8;
	// Consumes the Back key so the activity never closes directly, and routes it to the same
	// confirmation dialog as the back button.
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event ){
        if( KeyEvent.KEYCODE_BACK == keyCode ){
        	back(null);
            return true ;
        }
        return super.onKeyDown(keyCode, event);
    }

	// On OK, any clip still playing is stopped through the adapter's static isPlaying flag before
	// finishing, so playback does not outlive the screen. Cancel just closes the dialog.
	public void back(View v) {
		Builder builder=new Builder(this);
		builder.setMessage(R.string.exit_edit);
		builder.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (LocalAudioAdapter.isPlaying) {
					mAudiosAdapter.stopPlayVoice();
				}
				finish();
			}
		}).setNegativeButton(android.R.string.cancel, null).show();
	}

	// The checks run in order: title over 120 characters, content over 2000, a checked reminder
	// with no date or time, empty content, then empty title. The first failure shows a toast and
	// stops, so mDetail is only written once every check passes.
	@SuppressLint("SimpleDateFormat")
	public void publish(View addbut) {
		String content = mEditTextContent.getText().toString();
		String title = mEtNoticeTitle.getText().toString();
		if (title.length() > 120) {
			Toast.makeText(this, "最多输入120字标题", Toast.LENGTH_SHORT).show();
			return;
		}
		if (content.length() > 2000) {
			Toast.makeText(this, "最多输入2000字内容", Toast.LENGTH_SHORT).show();
			return;
		}
		if(remindBox.isChecked()){
			if(dateStr==null||dateStr.equals("")){
				Toast.makeText(this, "请确认选择的日期和时间",Toast. LENGTH_LONG).show();
				return;
			}
			if(timeStr==null||timeStr.equals("")){
				Toast.makeText(this, "请确认选择的日期和时间",Toast. LENGTH_LONG).show();
				return;
			}
		}
		if (StringUtils.isEmpty(content)) {
			Toast.makeText(this, R.string.input_content_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtils.isEmpty(title)){
			Toast.makeText(this, R.string.input_title_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		mDetail.setTitle(title);
		mDetail.setContent(content);

		if(remindBox.isChecked()){
			try {
				// SimpleDateFormat is lenient by default, so unpadded fields still parse; for
				// example a date ending "-3-5" with time "9:05" becomes "...-3-5 9:05:00". On a
				// ParseException the alarm time is left as it was.
				mDetail.setAlarmTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateStr+" "+timeStr+":00"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			mDetail.setAlarmTime(null);
		}			
			
		if(confirmBox.isChecked()){
			mDetail.setReplyType(ClassNotice.REPLY_TYPE_NEED_CONF);
		}else{
			mDetail.setReplyType(ClassNotice.REPLY_TYPE_AUTO_CONF);
		}
		// The caller receives RESULT_OK as soon as validation passes, before the upload starts.
		setResult(RESULT_OK);
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在处理，请稍后");
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// sm.post runs on this worker thread, so the non-cancelable progress dialog stays
				// up until it returns. The toast goes through handler because that Handler was
				// created on the main thread.
				sm.post(mDetail, getUserInfo().getUserId(), getApp().getClassId(), null, 1, null, null, noticeType);
				progressDialog.dismiss();
				handler.sendEmptyMessage(0);
				finish();	
			}
		}).start();
	}
	
	/*
	 * 弹出录音窗口
	 */
	private void toRecord() {
		// Recording needs external storage, allows at most two clips per notice, and does nothing
		// while a popup is already showing. New recordings open the popup with mode 4 and position
		// 0, while grid taps use mode 5 and the tapped index.
		if (!CommonUtils.isExitsSdcard()) {
			Toast.makeText(this, "录制语音需要sdcard支持！", Toast.LENGTH_SHORT).show();
			return;
		}
		if(mDetail.getAudios().size()>=2){
			Toast.makeText(this, "不能再添加音频。您可以删除音频后再追加或者修改音频。", Toast.LENGTH_SHORT).show();
			return;
		}
		if(audioPopupWindow != null && audioPopupWindow.isShowing()){
			return;
		}
		
		audioPopupWindow = new AudioPopupWindow(this, mDetail.getAudios(), mAudiosAdapter, 4, 0, (ImageView) rlAudio);
		audioPopupWindow.showPopupWindow(ll_container);
		((ImageView) rlAudio).setImageResource(R.drawable.audio_recorder_pressed);
	}
    public List<String> reslist;
    // Request codes matched in onActivityResult to tell camera results from gallery results.
    private static final int PHOTO_REQUEST_CAREMA = 18;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 19;// 从相册中选择

	// Rejects the image once MAX_PIC_COUNT is reached or when existImage finds the path already
	// present. Otherwise it appends to mDetail.mImgs and, through addImgs, to selectedImgs, so
	// both lists grow together.
	private void addPicture(String path) {
		if (mDetail.mImgs.size() >= MAX_PIC_COUNT) {
			Toast.makeText(this, R.string.img_size_full, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mDetail.existImage(path)) {
			Toast.makeText(this, R.string.img_exists, Toast.LENGTH_SHORT).show();
			return;
		}
		ImageInfo img = new ImageInfo();
		img.setLocalPath(path);
		mDetail.mImgs.add(img);
		addImgs(img);
		mImgAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			// The photo is copied from the fixed PHOTO_PATH to IMAGE_DIR under a millisecond
			// timestamp name, so each shot gets its own file. If the copy throws, no file exists
			// and the exists check skips adding it.
			if (requestCode == PHOTO_REQUEST_CAREMA) {     // 拍照
				String name = System.currentTimeMillis() + ".jpg";
				try {
					FileUtils.copyFile(MiConfiguration.PHOTO_PATH,
							MibabyApplication.IMAGE_DIR + name);
				} catch (IOException e) {
					e.printStackTrace();
				}
				File file = new File(MibabyApplication.IMAGE_DIR
						+  name);
				if (file.exists())
					addPicture(MibabyApplication.IMAGE_DIR
							+ name);
			}else if(requestCode == PHOTO_REQUEST_GALLERY){
				// The gallery returns a path list under "PHOTOS", and null means no list was
				// returned. Each path must be a regular file of non-zero size and is appended only
				// to mDetail.mImgs. setSelectedImgs then copies the whole list into selectedImgs,
				// and images added before an exception are kept.
				@SuppressWarnings("unchecked")
				List<String> pathList = (List<String>) data.getSerializableExtra("PHOTOS");
				if(pathList == null){
					Toast.makeText(this, "未开放此功能", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					for (String picPath : pathList) {
						ImageInfo info = new ImageInfo();
						File file = new File(picPath);
						if(file.isFile()){
							//跳过大小为0的图片
							long fileSize = FileSizeUtil.getFileSize(file);
							if(fileSize!=0){
								info.setLocalPath(picPath);
								mDetail.mImgs.add(info);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				setSelectedImgs(mDetail.mImgs);
				//刷新照片list
				mImgAdapter.notifyDataSetChanged();
			}
		}
	}
	// Called by the base activity once the record-audio permission is available, after onClick
	// asks through checkRecordAudioPermission. The type argument is ignored.
	@Override
	public void hasPermission(int type) {
		// speech
		toRecord();
	}
	// The soft keyboard starts hidden. The screen-dim wake lock tagged "mibaby" is only created
	// here, not acquired.
	private void setupView() {
		iv_emoticons_normal.setOnClickListener(this);
		manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 创建语音输入时锁屏的wakeLock
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "mibaby");

	}
	@SuppressLint("InflateParams")
	public void initView() {
		String userType = getApp().getUserInfo().getUserType();
		// The notice-type selector is shown only for user types "12" and "13" and stays in its
		// layout default otherwise.
		if(userType.equals("12")||userType.equals("13")){
			typeLayout.setVisibility(View.VISIBLE);
		}
		gpNoticeType.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				if (id == R.id.schoolType) {
					noticeType = 2;
				} else {
					noticeType = 1;
				}
			}
		});
		// Toggles the reminder box and its time row together. The box's own listener sets the same
		// visibility again, which is harmless.
		clockLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!remindBox.isChecked()){
					remindBox.setChecked(true);
					remindLayout.setVisibility(View.VISIBLE);
				}else{
					remindBox.setChecked(false);
					remindLayout.setVisibility(View.GONE);
				}
			}
		});
		confirmLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!confirmBox.isChecked()){
					confirmBox.setChecked(true);
				}else{
					confirmBox.setChecked(false);
				}
			}
		});
		remindBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					remindLayout.setVisibility(View.VISIBLE);
				} else {
					remindLayout.setVisibility(View.GONE);
				}
			}
		});
		remindLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				createTime();
			}
		});
		mEtNoticeTitle.addTextChangedListener(this);
		mEditTextContent.addTextChangedListener(this);
		
		// The watcher fires only on later edits, and onCreate restores the title before it is
		// attached here, so counter visibility is set once by hand.
		if(mEtNoticeTitle.getText().toString().length()==0){
			textCounterNoticeTitle.setVisibility(View.INVISIBLE);
		}else{
			textCounterNoticeTitle.setVisibility(View.VISIBLE);
		}
		
		if(mEditTextContent.getText().toString().length()==0){
			textCounterNoticeContain.setVisibility(View.INVISIBLE);
		}else{
			textCounterNoticeContain.setVisibility(View.VISIBLE);
		}
		
		rlAudio.setOnClickListener(this);

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		iv_emoticons_normal.setVisibility(View.VISIBLE);
		
		mImgAdapter = new ImagesAdapter(this);
		mAudiosAdapter = new LocalAudioAdapter(this, mDetail.getAudios());
		mGvGrowImgs.setAdapter(mImgAdapter);
		mGvGrowImgs.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> view, View item, int position, long id) {
				hideKeyboard();
				// The grid has one extra cell at index selectedImgs.size(), and tapping it opens
				// the source picker with the remaining slots; for example, 3 selected gives 8 - 3
				// = 5. Any other cell opens ShowImage at that index.
				if (position == selectedImgs.size()) {
					mImageSourcePop.setMaxPicCount(MAX_PIC_COUNT - selectedImgs.size());
					mImageSourcePop.setSelectedImgs(mDetail.mImgs);
					mImageSourcePop.show();
				} else {
					Intent intent = new Intent(PostNotice.this,ShowImage.class);
					intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", selectedImgs);
					intent.putExtra("com.elneto.mibaby.IMAGE_POSITION",position);
					startActivity(intent);
				
				}
			}
		});
		mGvGrowRadios.setAdapter(mAudiosAdapter);
		mGvGrowRadios.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View item, int position, long id) {
				if(audioPopupWindow != null && audioPopupWindow.isShowing()){
					return;
				}
				// Existing clips open the audio popup in mode 5 for the tapped position, and only
				// one popup may show at a time.
				audioPopupWindow = new AudioPopupWindow(PostNotice.this, mDetail.getAudios(), mAudiosAdapter, 5, position, (ImageView) rlAudio);
				audioPopupWindow.showPopupWindow(ll_container);
			}
		});
		// 表情监听
		SmileUtils.initPostSmile(this, expressionViewpager, mEditTextContent, 4 * 30);
		// Tapping the body field closes the emoticon and "more" panels so the keyboard area is not
		// shared with them.
		mEditTextContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				more.setVisibility(View.GONE);
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				emojiIconContainer.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	// Both fields share this watcher, so every check reads both fields. Publish is visible only
	// while the title is 20 characters or fewer and the content is 2000 or fewer; for example, a
	// 21-character title hides it and turns the title counter red. An empty field hides its
	// counter.
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {


		if (mEtNoticeTitle.getText().toString().length() <= 20&&mEditTextContent.getText().toString().length()<=2000) {
			publishButton.setVisibility(View.VISIBLE);
		} else {
			publishButton.setVisibility(View.INVISIBLE);
		}
		
		if (mEtNoticeTitle.getText().toString().length() > 20) {
			textCounterNoticeTitle.setTextColor(Color.RED);
		}else{
			textCounterNoticeTitle.setTextColor(Color.GRAY);
		}
		if (mEditTextContent.getText().toString().length() > 2000) {
			textCounterNoticeContain.setTextColor(Color.RED);
		}else{
			textCounterNoticeContain.setTextColor(Color.GRAY);
		}

		if(mEtNoticeTitle.getText().toString().length()==0){
			textCounterNoticeTitle.setVisibility(View.INVISIBLE);
		}else{
			textCounterNoticeTitle.setVisibility(View.VISIBLE);
		}
		
		if(mEditTextContent.getText().toString().length()==0){
			textCounterNoticeContain.setVisibility(View.INVISIBLE);
		}else{
			textCounterNoticeContain.setVisibility(View.VISIBLE);
		}
		
	}

	// Rewrites both counters after any edit, for example "(5/20)" and "(0/2000)".
	@Override
	public void afterTextChanged(Editable s) {
		textCounterNoticeTitle.setText("("+mEtNoticeTitle.getText().toString().length()+"/20)");
		textCounterNoticeContain.setText("("+mEditTextContent.getText().toString().length()+"/2000)");
	}

	// Created during field initialisation, so it runs on the main thread. It receives message 0
	// from the upload thread.
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Toast.makeText(PostNotice.this, "已进入后台上传", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	public void addImgs(ImageInfo img) {
		selectedImgs.add(img);
	}
	
	
	// findViews must come first because restoring touches the views. initView must follow
	// mDetail's creation because it builds the audio adapter from mDetail.getAudios(). Checkbox
	// and radio state is restored before initView attaches their listeners, so noticeType is
	// copied directly rather than through the radio listener.
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_notice);
		findViews();
		if(savedInstanceState!=null){
			mDetail = (ClassNotice) savedInstanceState.getParcelable("mDetail");
			mEtNoticeTitle.setText(savedInstanceState.getString("title"));
			selectedImgs.clear();
			selectedImgs.addAll(savedInstanceState.<ImageInfo>getParcelableArrayList("selectedImgs"));
			dateStr = savedInstanceState.getString("dateStr");	
			timeStr = savedInstanceState.getString("timeStr");
			if(savedInstanceState.getBoolean("remindBox")){
				remindBox.setChecked(true);
				selectTime.setText(dateStr+" "+timeStr);
			}else{
				remindBox.setChecked(false);
			}
			if(savedInstanceState.getBoolean("confirmBox")){
				confirmBox.setChecked(true);
			}else{
				confirmBox.setChecked(false);
			}
			int type = savedInstanceState.getInt("noticeType");
			noticeType = type;
			if(type==1){
				gpNoticeType.check(R.id.classType);
			}else if(type==2){
				gpNoticeType.check(R.id.schoolType);
			}
		}else{
			mDetail = new ClassNotice();
		}
		
		sm = SyncManager.getInstance();
		mImageSourcePop = new ImageSourceDialogWindow(this,MAX_PIC_COUNT,"选择图片");
		
		initView();
		
		
		setupView();
		// This local handler shadows the field. After 1000 ms the saved body text is replaced by
		// the result of SmileUtils.getSmiledText(Context, CharSequence), called by reflection and
		// appended as a Spannable. Any failure is caught and printed, which leaves the field
		// cleared or unchanged.
		Handler handler = new Handler();
        final Runnable r = new Runnable()
        {
            public void run() 
            {
            	try {
            		if(savedInstanceState!=null){
            			String content = savedInstanceState.getString("content");
            			Class<?> clazz = Class.forName("com.elneto.mibaby.utils.SmileUtils");
            			Method method = clazz.getMethod("getSmiledText", Context.class, CharSequence.class);
            			mEditTextContent.setText("");
                    	mEditTextContent.append((Spannable)method.invoke(null, PostNotice.this, content));
            		}
				} catch (Throwable e) {
					e.printStackTrace();
				}
            }
        };
        handler.postDelayed(r, 1000);
	}

	private void findViews() {
		rlAudio = findViewById(R.id.iv_press_to_speak);
		ll_container = findViewById(R.id.ll_container);
		clockLayout = (RelativeLayout) findViewById(R.id.clock_layout);
		confirmLayout = (RelativeLayout) findViewById(R.id.confirm_layout);
		remindBox = (CheckBox) findViewById(R.id.remind_checkbox);
		confirmBox = (CheckBox) findViewById(R.id.confirm_checkbox);
		remindLayout = (LinearLayout) findViewById(R.id.time_select_layout);
		selectTime = (TextView) findViewById(R.id.selectTime);
		typeLayout = (RelativeLayout) findViewById(R.id.type_layout);
		gpNoticeType = (RadioGroup) findViewById(R.id.gp_notice_type);
		mEtNoticeTitle = (EditText) findViewById(R.id.et_notice_title);
		mEditTextContent = (EditText) findViewById(R.id.edNote);
		publishButton = (TextView) findViewById(R.id.tvName);
		textCounterNoticeTitle = (TextView) findViewById(R.id.text_counter_notice);
		textCounterNoticeContain = (TextView) findViewById(R.id.text_counter_notice_contain);
		recordingContainer = findViewById(R.id.recording_container);
		micImage = (ImageView) findViewById(R.id.mic_image);
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		expressionViewpager = (ViewPager) findViewById(R.id.vPager);
		emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		more = findViewById(R.id.more);
		mGvGrowImgs = (GridView) findViewById(R.id.gvGrowPhotos);
		mGvGrowRadios = (GridView) findViewById(R.id.gvGrowAudios);
		mGvChildren = (GridView) findViewById(R.id.gvChildren);
	}
	
	// Date then time: onDateSet stores the date and opens the time dialog, and the time callback
	// validates the combined value before writing dateStr and timeStr. The date picker is limited
	// to today's midnight through the same day ten years ahead.
	private void createTime(){
		
		Calendar calendar = Calendar.getInstance();
		// A one-element array so the date callback can hand its value to the time callback, which
		// can only capture final locals.
		final String[] pickedDate = new String[1];

		final TimePickerDialog timePickerDialog = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
				
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			   try {
					String time;
					// Pads only the minute; for example, 14 and 7 give "14:07", and 14 and 30 give
					// "14:30".
					if(minute<10){
						time = hourOfDay+":0"+minute;
					}else{
						time = hourOfDay+":"+minute;
					}
				   
		    	   SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定义日期型数据的格式
				   // Accepted only when the picked moment is now or later. An earlier time shows
				   // the toast and leaves dateStr, timeStr and the label unchanged.
				   if(System.currentTimeMillis()<=sf.parse(pickedDate[0]+" "+time+":00").getTime()){
				       dateStr = pickedDate[0];
				       timeStr = time;
				       selectTime.setText(dateStr+" "+timeStr);
				       mDateSetted = false;
				}else{
					Toast.makeText(PostNotice.this, "请选择五分钟后的时间", Toast.LENGTH_SHORT).show();
				}
				    
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		    // 使用重写了onStop的日期选择框
		    final DatePickerDialog datePickerDialog = new MyDatePickerDialog(this, new OnDateSetListener() {
	              @Override
	              public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	            	  if(!mDateSetted){
	            		    pickedDate[0] = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
	            	        timePickerDialog.show();  
	            	  }   	  	            	      		  	
				}
	          }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		    
		    //限制选择时间和设置最小时间
	        Calendar c=Calendar.getInstance();
	        // set() fixes hours, minutes and seconds at zero, but milliseconds keep their current
	        // value.
	        c.set(c.get(Calendar.YEAR)+10, c.get(Calendar.MONTH), c.get(Calendar.DATE),0,0,0);
	        long lastDayInLong = c.getTimeInMillis();
	        //获得本地时间并设置
	        Calendar c2=Calendar.getInstance();
	        c2.set(c2.get(Calendar.YEAR), c2.get(Calendar.MONTH), c2.get(Calendar.DATE),0,0,0);
	        long firstDayInLong = c2.getTimeInMillis();
	        //setMinDate/setMaxDate需要API 11及以上，所以这里判断
		    DatePicker picker = datePickerDialog.getDatePicker();
		    // setMinDate and setMaxDate exist only from API 11, so older devices get an unbounded
		    // picker.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            picker.setMinDate(firstDayInLong); 
	            picker.setMaxDate(lastDayInLong); 
	        }
		    datePickerDialog.show();
	}


	private void hideKeyboard() {
		// Hides the keyboard only when the window isn't already in the hidden state and some view
		// has focus to supply a window token.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Toggles the emoticon panel with the "more" area and swaps the button icon to match, then
		// hides the keyboard so the two don't overlap.
		if (id == R.id.iv_emoticons_normal) { // 点击显示表情框
			if (emojiIconContainer.getVisibility() == View.VISIBLE) {
				iv_emoticons_normal.setImageResource(R.drawable.smill_hollow);
				more.setVisibility(View.GONE);
				emojiIconContainer.setVisibility(View.GONE);

			} else {
				iv_emoticons_normal.setImageResource(R.drawable.smill_open);
				more.setVisibility(View.VISIBLE);
				emojiIconContainer.setVisibility(View.VISIBLE);

			}
			hideKeyboard();
		}else if(id == R.id.iv_press_to_speak){
			// Recording goes through the permission check, which leads to hasPermission and then
			// toRecord.
			checkRecordAudioPermission();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Calls the adapter's static hook so audio handling reacts when the screen leaves the
		// foreground.
		LocalAudioAdapter.onPause();
	}


	
	// Used only by createTime. Its empty onStop skips the DatePickerDialog superclass's own onStop
	// handling.
	public class MyDatePickerDialog extends DatePickerDialog {

		public MyDatePickerDialog(Context context,
				OnDateSetListener listener, int year, int monthOfYear,
				int dayOfMonth) {
			super(context, listener, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onStop() {
			// 重写一个空方法，阻止系统隐藏dialog的代码执行，只能手动关闭或者选择完毕后关闭
		}
	}
	// Drops any image whose non-null local path no longer names a file, from both selectedImgs and
	// mDetail's list; images with a null path are kept. If any were dropped, a non-cancelable
	// dialog appears, and the grid is refreshed only when its button is pressed.
	@Override
    public void onResume() {
        super.onResume();
        boolean isInvalid = false;
        List<ImageInfo> remove = new ArrayList<ImageInfo>();
        for (ImageInfo language : selectedImgs) {
			if(language.getLocalPath()==null){
        	}else{
        	       
        	       if (new File(language.getLocalPath()).isFile()) {
        			
        		} else {
        			isInvalid = true;
        		  remove.add(language);
        		}
        		
        	}
		}
        	selectedImgs.removeAll(remove);
        	mDetail.getImgs().removeAll(remove);
        	if(isInvalid){
        		builder = new AlertDialog.Builder(this);                              //创建一个AlertDialog对象
        		alert = builder.setIcon(R.drawable.icon_logo)                                  //设标题图标
        		               .setTitle("提示：")                                        //设置标题内容
        		               .setMessage("无效图片将被删除")
        		               .setCancelable(false)
        		               .setNegativeButton("确定",new DialogInterface.OnClickListener() {

        		                    @Override
        		                    public void onClick(DialogInterface dialog, int which) {
        		                    	  alert.dismiss();
        		                    	  mImgAdapter.notifyDataSetChanged();
        		                    }
        		                })
        		               .create();                                           //通过builder的create获得AlertDialog对象
    
        		alert.show();                                                  //对话框显示  
        	}
        	
    }
	
	// Keys match those read in onCreate. dateStr and timeStr are written only when non-null, so a
	// missing key restores as null and publish then rejects a checked reminder.
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", this.mEtNoticeTitle.getText()
				.toString());
		outState.putString("content", this.mEditTextContent.getText()
				.toString());
		outState.putParcelableArrayList("selectedImgs", selectedImgs);
		outState.putBoolean("remindBox", remindBox.isChecked());
		if(dateStr!=null){
		    outState.putString("dateStr", dateStr);
		}
		if(timeStr!=null){
			outState.putString("timeStr", timeStr);
		}
		outState.putBoolean("confirmBox", confirmBox.isChecked());
		outState.putParcelable("mDetail", mDetail);
		outState.putInt("noticeType", this.noticeType);
		
	}
	
	
	// Grid adapter over selectedImgs that adds a trailing "add" cell while under the limit.
	public class ImagesAdapter extends BaseAdapter {

		public Context mContext;

		public ImagesAdapter(Context mContext) {
			this.mContext = mContext;
		}

		/**
		 * For example, 3 images give 4 cells and 8 images give 8 cells with no add cell.
		 */
		@Override
		public int getCount() {
			int picCount = selectedImgs.size();
			if(picCount < MAX_PIC_COUNT){
				return picCount + 1;
			}
			return MAX_PIC_COUNT;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		

		public class Holder {
			public ImageView imageView;
			/**
			 * Set again on every getView call, because a recycled view keeps the holder of the
			 * position it last showed.
			 */
			public int position;//新增一个参数，由于刷新时容器中的对象不会刷新，只会刷新容器中的可见对象，不可见对象会被刷回对象池，所以必须强的对每个对象重新赋值
			public ImageView deleteButton;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_img_beatuy, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageVeiw);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.photoDel);
				holder.position = position;
				convertView.setTag(holder);
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}
			holder.position = position;
		 
	        
			// Content is bound only when the parent's child count equals the requested position.
			// Calls for other positions return the view unchanged.
			if(parent.getChildCount() == position){
				if(selectedImgs.size() > position){
					holder.deleteButton.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(selectedImgs.get(holder.position).getPrefixLocalPath(), holder.imageView, MibabyApplication.defaultOptions);
					// The holder rides on the delete button's tag so a click reads the holder's
					// current position and removes that index from both lists.
					holder.deleteButton.setTag(holder);
					holder.deleteButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Holder h = (Holder) v.getTag();
							selectedImgs.remove(h.position);
							mDetail.mImgs.remove(h.position);
							mImgAdapter.notifyDataSetChanged();
						}
					});
					
				}else{
					holder.imageView.setImageResource(R.drawable.pic_add);
					holder.deleteButton.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}
	}

	// removeAll on itself empties the list, and the incoming list is then copied in order.
	public void setSelectedImgs(ArrayList<ImageInfo> list) {
		selectedImgs.removeAll(selectedImgs);
		selectedImgs.addAll(list);
	}
	public ArrayList<ImageInfo> getSelectedImgs() {
		return selectedImgs;
	}
	// Bound in findViews. typeLayout is made visible in initView only for user types "12" and
	// "13".
	public RelativeLayout clockLayout;
	public RelativeLayout confirmLayout;
	public RelativeLayout typeLayout;
}
