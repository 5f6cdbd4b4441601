/*
 * Builds and posts a class-circle entry made of text (at most 20000 characters), up to nine images
 * or one video, and a set of target classes. onCreate restores saved state or reads intent extras,
 * prepares the video metadata, and then calls initView. initView fills classIds and wires the
 * grid, emoji and text listeners; setupView follows it. Images are held in two lists: selectedImgs
 * drives the grid and mDetail.imageInfos is what gets posted. addPicture, the gallery result,
 * deletion and onResume each keep the two lists in step. publish checks the input and hands
 * mDetail to SyncManager on a worker thread, and a Handler message then shows a toast on the main
 * thread.
 */
package com.elneto.mibaby.classcircle.dynamic.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.asyncupload.SyncManager;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.dynamic.bean.Dynamic;
import com.elneto.mibaby.common.MiConfiguration;
import com.elneto.mibaby.common.activity.ImageSourceDialogWindow;
import com.elneto.mibaby.common.activity.ShowImage;
import com.elneto.mibaby.common.bean.ImageInfo;
import com.elneto.mibaby.common.bean.SchoolClass;
import com.elneto.mibaby.common.bean.VideoInfo;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PostDynamicActivity extends BabyActivity implements OnClickListener, TextWatcher {

	/**
	 * Caps the number of images. The adapter shows the add cell only while below this cap, and the
	 * picker is told how many slots remain.
	 */
	public static final int MAX_PIC_COUNT = 9;
	/**
	 * Request code for ChooseClassActivity; onActivityResult tells it apart from the literal codes
	 * 18 (camera) and 19 (gallery).
	 */
	public static final int REQUEST_CODE = 1011;
	/**
	 * The post being built; its imageInfos list is what gets sent, and the whole object survives
	 * recreation as a Parcelable.
	 */
	public Dynamic mDetail;
	/**
	 * The list the grid displays; ImagesAdapter indexes into it directly, so its order must match
	 * mDetail.imageInfos for deletion by index to hit the same image.
	 */
	public ArrayList<ImageInfo> selectedImgs = new ArrayList<>();
	public GridViewEx mGvGrowImgs;
	public ImagesAdapter mImgAdapter;
	public ImageSourceDialogWindow mImageSourcePop;
    public LinearLayout ll_post_grow,llContainer;
	public EditText mEditTextContent;
	public TextView TextCounterGrow,tvClass;
	public InputMethodManager manager;
	public LinearLayout emojiIconContainer;
	public ViewPager expressionViewpager;
	public ImageView iv_emoticons_normal;
	public View more;

	public String videoPath,videoImage,videoTime;
	public TextView videoText;
	public ImageView videoImageView;
	public View rlVideo;
	public VideoInfo videoInfo;
	public RelativeLayout rlBelongClass;
	/**
	 * Read from the intent in onCreate before initView, which uses it to preselect a class for a
	 * teacher who is not a president.
	 */
	public String classId;
	/**
	 * JSON array string of the target class ids, sent with the post; it stays "[]" when nothing is
	 * selected.
	 */
	public String classIds;
	/**
	 * Empty for teachers; otherwise set to the id of the app's dynamic child.
	 */
	public String childId;
	public ImageView arrow;
	/**
	 * Current class selection, passed to and replaced from ChooseClassActivity; an entry named
	 * "全园" with no id stands for every class.
	 */
	public ArrayList<SchoolClass> chooseClasses = new ArrayList<>();
	public PowerManager.WakeLock wakeLock;
	public SyncManager sm;
	public AlertDialog alert = null;
	public AlertDialog.Builder builder = null;

	/**
	 * Built during construction on the main thread, so handleMessage runs there; the worker thread
	 * in publish sends what 0 to it because a toast must be shown from the main looper.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				Toast.makeText(PostDynamicActivity.this,"已进入后台上传",Toast.LENGTH_SHORT).show();
			}
		}
	};
	private void findViews(){
		ll_post_grow = findViewById(R.id.ll_post_grow);
		mEditTextContent=findViewById(R.id.edNote);
		TextCounterGrow= findViewById(R.id.text_counter_grow);
		llContainer= findViewById(R.id.ll_container);
		expressionViewpager= findViewById(R.id.vPager);
		emojiIconContainer= findViewById(R.id.ll_face_container);
		iv_emoticons_normal= findViewById(R.id.iv_emoticons_normal);
		more= findViewById(R.id.more);
		mGvGrowImgs= findViewById(R.id.gvGrowPhotos);
		rlVideo= findViewById(R.id.rlVideoImage);
		videoImageView= findViewById(R.id.videoImage);
		videoText= findViewById(R.id.videoText);
		tvClass= findViewById(R.id.tvClass);
		rlBelongClass= findViewById(R.id.rlBelongClass);
		arrow= findViewById(R.id.arrow);
	}
	@SuppressLint("InvalidWakeLockTag")
	private void setupView(){
      iv_emoticons_normal.setOnClickListener(this);
		// Used by hideKeyboard; hideKeyboard is only reached from click listeners, which fire
		// after onCreate has run this method.
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "mibaby");
	}

    private void initView(){

		// The arrow is shown only for a teacher with more than one class, the same condition the
		// rlBelongClass click listener checks before opening the chooser.
		if(getUserInfo().isTeacher()){
    		if(getUserInfo().getClasses().size()>1){
				arrow.setVisibility(View.VISIBLE);
			}else{
				arrow.setVisibility(View.GONE);
			}
    	}else{
			arrow.setVisibility(View.GONE);
		}

		try {
			JSONArray jsonArray = new JSONArray();
    	// A president targets every class from the app, with the label "全园". Another teacher
    	// targets the class matching classId or falls back to the first class. A non-teacher
    	// targets the dynamic child's class and carries its child id.
    	if(getUserInfo().isTeacher()){
			childId = "";
			List<SchoolClass> classes = getApp().getClasses();
			if(getUserInfo().isPresident()){
				tvClass.setText("全园");
				for (int i=0;i<classes.size();i++){
					jsonArray.put(i,classes.get(i).getId());
				}
				SchoolClass schoolClass = new SchoolClass();
				schoolClass.setName("全园");
				chooseClasses.add(schoolClass);
			}else {
				// When no classId was passed, nothing is selected and classIds becomes "[]".
				if(classId!=null) {
					boolean isSelect = false;
					for (int i=0;i<classes.size();i++){
						// The loop does not break, so every matching entry is added to
						// chooseClasses while array index 0 is overwritten.
						if(classes.get(i).getId().equals(classId)){
							jsonArray.put(0,classId);
							tvClass.setText(classes.get(i).getName());
							chooseClasses.add(classes.get(i));
							isSelect = true;
						}
					}
					if(!isSelect){
						// Requires a non-empty class list; an empty list would throw
						// IndexOutOfBoundsException, which the JSONException catch does not
						// handle.
						jsonArray.put(0,classes.get(0).getId());
						tvClass.setText(classes.get(0).getName());
						chooseClasses.add(classes.get(0));
					}
				}
			}
		}else {
    		tvClass.setText(getApp().getDynamicChild().getClassName());
			jsonArray.put(0,getApp().getDynamicChild().getClassId());
			childId = getApp().getDynamicChild().getId();
		}
			classIds = jsonArray.toString();
    } catch (JSONException e) {
			e.printStackTrace();
		}
		rlBelongClass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getUserInfo().isTeacher()){
					if(getUserInfo().getClasses().size()>1){
						Intent intent = new Intent(PostDynamicActivity.this,ChooseClassActivity.class);
						intent.putParcelableArrayListExtra("choose_classes",chooseClasses);
						startActivityForResult(intent,REQUEST_CODE);
					}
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
		mGvGrowImgs.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {

				//隐藏输入软键盘
				hideKeyboard();

				// The position equal to selectedImgs.size() is the trailing add cell; the picker
				// gets the remaining slots, e.g. 4 selected gives 9 - 4 = 5.
				if (pos == selectedImgs.size()) {// 添加图片

					mImageSourcePop.setSelectedImgs(mDetail.imageInfos);
					mImageSourcePop.setMaxPicCount(MAX_PIC_COUNT - selectedImgs.size());
					mImageSourcePop.show();
				} else {
					Intent intent = new Intent(PostDynamicActivity.this, ShowImage.class);
					intent.putParcelableArrayListExtra("com.elneto.mibaby.IMAGES", selectedImgs);
					intent.putExtra("com.elneto.mibaby.IMAGE_POSITION", pos);
					startActivity(intent);
				}
			}
		});
		// 20000 matches the limit enforced in onTextChanged and publish.
		SmileUtils.initPostSmile(this, expressionViewpager, mEditTextContent, 20000);
		mEditTextContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				more.setVisibility(View.GONE);
				iv_emoticons_normal.setVisibility(View.VISIBLE);
				iv_emoticons_normal.setImageResource(R.drawable.smill_hollow);
				emojiIconContainer.setVisibility(View.GONE);
			}
		});
		mEditTextContent.addTextChangedListener(this);

		rlVideo.setOnClickListener(this);

		// In video mode the image grid is hidden, so a post carries either a video or images.
		if(videoPath!=null){
			rlVideo.setVisibility(View.VISIBLE);

			videoImageView.setImageURI(null);
			Glide.with(this).asBitmap().load(videoImage).into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
					int width = resource.getWidth();
					int height = resource.getHeight();
					// The longer side is fixed at 220dp and the other is scaled from its current
					// layout value by the bitmap ratio, multiplying before dividing. E.g. a
					// current height of 400 with a 1600x900 bitmap gives 400*900/1600 = 225.
					if(width>=height){
						ViewGroup.LayoutParams layoutParams = videoImageView.getLayoutParams();
						layoutParams.width = DisplayUtils.Dp2Px(PostDynamicActivity.this, 220);
						layoutParams.height = layoutParams.height * height / width;
						videoImageView.setLayoutParams(layoutParams);
					}else{
						ViewGroup.LayoutParams layoutParams = videoImageView.getLayoutParams();
						layoutParams.height = DisplayUtils.Dp2Px(PostDynamicActivity.this, 220);
						layoutParams.width = layoutParams.width * width / height;
						videoImageView.setLayoutParams(layoutParams);
					}
				}
			});
			// Shows the local thumbnail at once, while the Glide callback only adjusts the view
			// size.
			videoImageView.setImageURI(Uri.parse(videoImage));
			mGvGrowImgs.setVisibility(View.GONE);

			// Fills the format string with the duration from the intent and a readable file size.
			String fileSize = FileSizeUtil.getAutoFileOrFilesSize(videoPath);
			String timeAndSize = String.format(getString(R.string.post_grow_time_size), videoTime, fileSize);
			videoText.setText(timeAndSize);
		}else {
			rlVideo.setVisibility(View.GONE);
			mGvGrowImgs.setVisibility(View.VISIBLE);
		}

    }

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// Hides the keyboard only when the soft input mode is not STATE_HIDDEN and a view has
		// focus, since the window token comes from the focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Adds only to selectedImgs; callers add the same object to mDetail.imageInfos themselves.
	 */
	public void addImgs(ImageInfo imgPath) {
		selectedImgs.add(imgPath);
	}
	public void back(View v) {
		finish();
	}
	/**
	 * 图片适配器
	 * 
	 */
	public class ImagesAdapter extends BaseAdapter {

		/**
		 * Reused with the row view; pos is rewritten on every bind, so the delete button reads the
		 * current position through its tag.
		 */
		public class Holder {
			public int pos;
			public ImageView iv;
			public ImageView del;
		}

		public Context mContext;

		public ImagesAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			int size = selectedImgs.size();
			if (size < MAX_PIC_COUNT) {
				size++;
			}
			return size;
		}

		@Override
		public Object getItem(int pos) {
			return selectedImgs.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup parent) {
			Holder holder;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.item_img_beatuy, null);
				holder = new Holder();
				holder.iv = (ImageView) view.findViewById(R.id.imageVeiw);
				holder.del = (ImageView) view.findViewById(R.id.photoDel);
				holder.pos = pos;
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			holder.pos = pos;
			// Content is bound only when the requested position equals the parent's current child
			// count; otherwise the view is returned unchanged.
			if (parent.getChildCount() == pos) {
				if (pos < selectedImgs.size()) {
					holder.del.setVisibility(View.VISIBLE);
					// Images with a local file load from the prefixed local path; others load from
					// their thumbnail URL.
					if(selectedImgs.get(holder.pos).getLocalPath()!=null)
						ImageLoader.getInstance().displayImage(selectedImgs.get(holder.pos).getPrefixLocalPath(), holder.iv, MibabyApplication.defaultOptions);
					else
						ImageLoader.getInstance().displayImage(selectedImgs.get(holder.pos).getThumbUrl(), holder.iv, MibabyApplication.defaultOptions);
					holder.del.setTag(holder);
					holder.del.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							final Holder h = (Holder) v.getTag();
							new AlertDialog.Builder(PostDynamicActivity.this).setMessage(R.string.delete_hint).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Removes the same index from both lists, which relies on them
									// holding the images in the same order.
									selectedImgs.remove(h.pos);
									mDetail.imageInfos.remove(h.pos);
									mImgAdapter.notifyDataSetChanged();
								}
							}).setNegativeButton(android.R.string.cancel, null).setCancelable(false).show();
						}
					});
				} else {
					holder.iv.setImageResource(R.drawable.pic_add);
					holder.del.setVisibility(View.GONE);
				}
			}

			return view;
		}
	}

	public ArrayList<ImageInfo> getSelectedImgs() {
		return selectedImgs;
	}

	/**
	 * removeAll on itself empties the list, and the given elements are then appended. Passing
	 * mDetail.imageInfos makes both lists hold the same objects.
	 */
	public void setSelectedImgs(ArrayList<ImageInfo> akBeautyProduct) {
		selectedImgs.removeAll(selectedImgs);
		this.selectedImgs.addAll(akBeautyProduct);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("content", mEditTextContent.getText().toString());
		outState.putParcelableArrayList("selectedImgs", selectedImgs);
		outState.putParcelable("mDetail", mDetail);
		if (videoPath != null) {
			outState.putString("videoPath", videoPath);
			outState.putString("videoImage",videoImage);
			outState.putString("videoTime", videoTime);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 19: 相册选图返回
		if(resultCode==RESULT_OK && requestCode==19){
			List<String> photos  = (List<String>) data.getSerializableExtra("PHOTOS");

			// A result without a PHOTOS extra shows a toast and changes nothing.
			if (photos == null) {
				Toast.makeText(this, "未开放此功能", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				for (String path : photos) {
					ImageInfo ii = new ImageInfo();
					File pic = new File(path);
					if (pic.isFile() && FileSizeUtil.getFileSize(pic) != 0) {
						ii.setLocalPath(path);
						mDetail.imageInfos.add(ii);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			setSelectedImgs(mDetail.imageInfos);
			mImgAdapter.notifyDataSetChanged();
		}else if (resultCode == RESULT_OK && requestCode == 18) {
			// 18: 拍照返回
			String fileName = System.currentTimeMillis() + ".jpg";
			try {
				FileUtils.copyFile(MiConfiguration.PHOTO_PATH, MibabyApplication.IMAGE_DIR + fileName);
			} catch (IOException e) {
				e.printStackTrace();
				Loger.e("照相后复制文件出错", e.toString());
			}
			File resultFile = new File(MibabyApplication.IMAGE_DIR + fileName);
			if (resultFile.exists()) {
				addPicture(MibabyApplication.IMAGE_DIR + fileName);
			}
		}else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
			// Replaces the selection, then builds the label. Index 0 sets the name, index 1
			// appends ",name", index 3 appends "...", and index 2 adds nothing. E.g. A,B,C,D gives
			// "A,B..." and A,B,C gives "A,B".
			chooseClasses.clear();
			ArrayList<SchoolClass> classes = data.getParcelableArrayListExtra("choose_classes");
			chooseClasses.addAll(classes);
			String tv_class = "";
			for (int i=0;i<chooseClasses.size();i++){
				if(i==0){
					tv_class = chooseClasses.get(i).getName();
				}else if(i==1){
					tv_class = tv_class+","+chooseClasses.get(i).getName();
				}else if(i==3){
					tv_class = tv_class+"...";
				}
			}
			tvClass.setText(tv_class);

			JSONArray jsonArray = new JSONArray();
			try {
				// A single "全园" entry expands to every class id from the user info; any other
				// selection uses the chosen ids in order.
				if (chooseClasses.size()==1 && chooseClasses.get(0).getName().equals("全园")){
					for (int i=0;i<getUserInfo().getClasses().size();i++){
						jsonArray.put(i,getUserInfo().getClasses().get(i).getId());
					}
				}else {
					for (int i=0;i<chooseClasses.size();i++){
						jsonArray.put(i,chooseClasses.get(i).getId());
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			classIds = jsonArray.toString();
		}
	}

	
	/**
	 * Rejects the image when mDetail already holds the maximum or the path is already present;
	 * otherwise it appends one ImageInfo to both lists and refreshes the grid.
	 */
	private void addPicture(String localPath) {
        if(mDetail.imageInfos.size()>=MAX_PIC_COUNT){
            Toast.makeText(this, R.string.img_size_full, Toast.LENGTH_SHORT).show();
        }else if(mDetail.existImage(localPath)){
            Toast.makeText(this, R.string.img_exists, Toast.LENGTH_SHORT).show(); 
         }else{
        	ImageInfo ii = new ImageInfo();
        	ii.setLocalPath(localPath);
        	mDetail.imageInfos.add(ii);
			addImgs(ii);
			mImgAdapter.notifyDataSetChanged();
        }
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The counter turns red once the text passes 20000 characters; publish then refuses to
		// post.
		if (mEditTextContent.getText().toString().length() > 20000) {
			TextCounterGrow.setTextColor(Color.RED);
		} else {
			TextCounterGrow.setTextColor(Color.GRAY);
		}
		if (mEditTextContent.getText().toString().length() == 0) {
			TextCounterGrow.setVisibility(View.INVISIBLE);
		} else {
			TextCounterGrow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Shows the current length against the limit, e.g. "(15/20000)".
		TextCounterGrow.setText("(" + mEditTextContent.getText().toString().length() + "/20000)");
	}
	public void publish(View view){
		final String content=mEditTextContent.getText().toString();
		
		// Over-long text is rejected before any state is changed.
		if (content.length() > 20000) {
			Toast.makeText(this, "最多输入20000字内容", Toast.LENGTH_SHORT).show();
			return;
		}
		// A post needs at least one of text, images or a video.
		if (videoPath==null && StringUtils.isEmpty(content)
				&& mDetail.getImageInfos().size() == 0
				&&mDetail.getVideoInfo()==null) {
			Toast.makeText(this, "请选择文字、图片或视频", Toast.LENGTH_LONG).show();
			return;
		}
		mDetail.setContent(content);

		if(videoInfo!=null){
			mDetail.setVideoInfo(videoInfo);
		}
		// The result is set before the upload starts, so the caller sees RESULT_OK even though
		// posting continues in the background.
		setResult(RESULT_OK);

		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在处理，请稍后");
		pd.setCancelable(false);
		pd.show();
		// postDynamic runs off the main thread. The last argument is "1" when a video path exists
		// and "0" otherwise, and the toast is routed through the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {

				if(videoPath!=null){
					sm.postDynamic(mDetail,getUserInfo().getUserId(),childId,classIds,null,1,"1");
				}else{
					sm.postDynamic(mDetail,getUserInfo().getUserId(),childId,classIds,null,1,"0");
				}

				pd.dismiss();
				handler.sendEmptyMessage(0);
				finish();
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes directly through back, dropping the draft without a prompt, and
		// consumes the event.
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Only the emoji button is handled. rlVideo is registered with this listener too, but it
		// falls through to default.
		switch (v.getId()) {
			case R.id.iv_emoticons_normal:
				// Toggles the emoji panel and the "more" view together and swaps the icon to
				// match, then hides the keyboard.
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
				break;
			default:
				break;
		}

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_dynamic);

		classId = getIntent().getStringExtra("classId");
		
		findViews();
		videoInfo = new VideoInfo();
		// On recreation, mDetail and selectedImgs come back as separate parcel copies from the
		// bundle; on a fresh start the video fields come from the picker's intent.
		if (savedInstanceState != null) {
			mDetail = savedInstanceState.getParcelable("mDetail");
			mEditTextContent.setText(savedInstanceState.getString("content"));
			selectedImgs.clear();
			selectedImgs.addAll(savedInstanceState.getParcelableArrayList("selectedImgs"));
			if (savedInstanceState.getString("videoPath")!=null) {
				videoPath = savedInstanceState.getString("videoPath");
				videoImage = savedInstanceState.getString("videoImage");
				videoTime = savedInstanceState.getString("videoTime");
			}
		} else {
			mDetail = new Dynamic();

			//图片、视频选择器返回数据
			videoPath = getIntent().getStringExtra("videoPath");
			videoImage = getIntent().getStringExtra("videoImage");
			videoTime = getIntent().getStringExtra("videoTime");

		}
		sm = SyncManager.getInstance();

		if (videoPath!=null){
			try {
				// videoImage is replaced by the path copyFile returns, so later code uses the copy
				// under the app's external files directory. The copy is made before that workspace
				// directory is cleared.
				String dirName = String.valueOf(getExternalFilesDir(Environment.MEDIA_MOUNTED));// 设置图片的保存路径
				videoImage = FileUtils.copyFile(videoImage,dirName+"/"+System.currentTimeMillis()+".png");
				FileUtils.deleteAllFiles(getExternalFilesDir("qupai_simple_workspace"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			videoInfo.setImagePath(videoImage);
			videoInfo.setLocalPath(videoPath);
			videoInfo.setLength(videoTime);
			videoInfo.setSize(String.valueOf(FileUtils.getFileSize(videoPath)));
			// The video gets a temporary file name from ImageUtil as its id.
			videoInfo.setVideoId(ImageUtil.getTempFileName());
		}

		mImageSourcePop= new ImageSourceDialogWindow(this, MAX_PIC_COUNT,"选择图片");

		// initView must run after mDetail, selectedImgs, the video fields and mImageSourcePop are
		// set, since its listeners and video block use them.
		initView();
		setupView();

		// One second later, restored text is set again through SmileUtils.getSmiledText, called by
		// reflection, so the emoji spans replace the plain string set earlier; any failure is only
		// printed.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					if (savedInstanceState != null) {
						String content = savedInstanceState.getString("content");
						Class<?> clazz = Class.forName("com.elneto.mibaby.utils.SmileUtils");
						Method method = clazz.getMethod("getSmiledText", new Class[] { Context.class, CharSequence.class });

						mEditTextContent.setText("");
						mEditTextContent.append((Spannable) method.invoke(null, PostDynamicActivity.this, content));
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}

			}
		}, 1000);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Images whose local file no longer exists are dropped from both lists. Images with no
		// local path, such as remote ones, are kept.
		ArrayList<ImageInfo> invalidImgs = new ArrayList<ImageInfo>();// 无效图片
		boolean bContainsInvalidImg=false;
		for (ImageInfo img : selectedImgs) {
			if (img.getLocalPath() != null && !(new File(img.getLocalPath())).isFile()) {
				bContainsInvalidImg=true;
				invalidImgs.add(img);
			}
		}
		selectedImgs.removeAll(invalidImgs);
		mDetail.getImageInfos().removeAll(invalidImgs);
		// The grid refreshes only when the user confirms the dialog.
		if(bContainsInvalidImg){
			builder = new AlertDialog.Builder(this);
			alert = builder.setIcon(R.drawable.icon_logo).setTitle("提示：").setMessage("无效图片将被删除").setCancelable(false).setNegativeButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					alert.dismiss();
					mImgAdapter.notifyDataSetChanged();
				}
			}).create();
			alert.show();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops any playing video when the activity leaves the foreground.
		JZVideoPlayer.releaseAllVideos();
	}
}
