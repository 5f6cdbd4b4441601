/*
 * Activity that shows one child's profile: birthday, names, portrait, parents, relative count and
 * class membership. Each onResume runs GetChildInfoTask, whose result replaces the shared child
 * field, rebuilds the popup menu and refills every view. Clicks on the page and on the popup items
 * all go through onClick. These open other screens or start background tasks for revoking a class
 * application, leaving school or deleting the child. After a delete, or when leaving a push-opened
 * page with no children, NewDataTask reloads the child list and moves on to Main. onCreate must
 * set child before initView, because initView and the popup read the child's gender and creator
 * flag.
 */
package com.elneto.mibaby.childinfo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.childinfo.bean.ParentInfo;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.bean.UserInfo;
import com.elneto.mibaby.webview.MiWebView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One click listener serves the page views and the popup items, so every clickable id is
 * dispatched from the single switch in onClick.
 */
public class MiChildPage extends BabyActivity implements View.OnClickListener {
	public TextView childpage_title,childpage_real_name,relation_count,tv_age,tv_childname,schoolName,tv_classname,childpage_tv_baba,childpage_tv_mama,childpage_grade_state;
	public ImageView childpage_gender_img,userImg,childpage_mather,childimgs;
	public Button applyfor_join,applyRevoke;
	public RelativeLayout childpage_bg,rlError,rlLoading,rlContent,toFamilies,childGrade, childSchool,child_container_publish;
	public View line2,line3; 
	/**
	 * Filled only from the parents list in GetChildInfoTask; null means that slot is empty, which
	 * is what lets a creator tap the avatar to search for a parent.
	 */
	public ParentInfo mother, father;
	public boolean mDateSetted;
	public File cameraFile;
	public int i;
	/**
	 * Origin of the page, taken from the "from" intent extra in back() and refresh(); "push" and
	 * "MiChildList" select the extras' childId instead of the current child's id.
	 */
	public String from;
	public UserInfo userInfo;
	public ChildInfo child;
	/**
	 * Latest load task, kept so onDestroy can cancel it.
	 */
	public GetChildInfoTask mGetChildInfoTask;
	public NewDataTask newDataTask;
	public ImageLoader imageLoader ;
	public ImageView child_option_pop;
	public PopupWindow popupWindow;
	public File f;
	public final static int REQUEST_CODE_CAMERA = 18;
	/**
	 * isValidName uses this as a whole-string match: one or more CJK ideographs, Latin letters,
	 * digits or underscores, so "小明_2" passes and "a b" fails on the space.
	 */
	public final static String NAME_PATTERN = "^[\u4E00-\u9FA5a-zA-Z0-9_]+$";//英文、汉字、数字字符串
	public boolean change = true;
	
	public static boolean NEED_REFRESH = false;

	/**
	 * A push-opened page with no children left starts NewDataTask and returns, so the activity
	 * stays open until that task opens Main. With children it opens Main directly; every other
	 * case simply finishes.
	 */
	public void back(View v) {
		from = getIntent().getStringExtra("from");
		Intent intent = getIntent();
		if (from != null && from.equals("push") && !getApp().hasChild()) {
			newDataTask = new NewDataTask();
			newDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return;
		} else if (from != null && from.equals("push") && getApp().hasChild()) {
			Intent intents = new Intent();
			intents.setClass(this, Main.class);
			startActivity(intents);
			finish();
		}
		String grow = intent.getStringExtra("grow");
		if (grow != null && grow.equals("grow")) {
			finish();
		} else {
			finish();
		}

	}

	/**
	 * The `from` checked here was set by refresh(), which already ran in onResume, so a
	 * push-opened page still goes back to Main.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = getIntent();
		if (from != null && from.equals("push")) {
			Intent intents = new Intent();
			intents.setClass(this, Main.class);
			startActivity(intents);
			finish();
			return;
		}
		String grow = intent.getStringExtra("grow");
		if (grow != null && grow.equals("grow")) {
			finish();
		} else {
			finish();
		}
	}

	/**
	 * The Intent is created up front, but only the edit-info and create-baby branches start it;
	 * the other branches build their own intents or dialogs.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.childpage_bg:
			// 跳转到编辑个人信息界面
			intent.setClass(this, MiChildPageInfo.class);
			// childId is forwarded only for the push and child-list origins; from anywhere else
			// MiChildPageInfo gets no id extra.
			if (from != null && from.equals("push")) {
				intent.putExtra("childId",
						getIntent().getStringExtra("childId"));
			} else if (from != null && from.equals("MiChildList")) {
				intent.putExtra("childId",
						getIntent().getStringExtra("childId"));
			}
			startActivity(intent);
			break;

		case R.id.childpage_bt_join:
			// 跳转到申请页面
			toApplyforJoin();
			break;
		case R.id.apply_revoke:
			// 撤销申请
			toApplyRevoke();
			break;

		case R.id.childpage_parentimg:// 爸爸头像
			// An avatar opens the search only when that parent slot is empty and the current user
			// is the creator ("1"); otherwise the tap does nothing.
			if (father == null && "1".equals(child.getIsCreator())) {
				toSearch();
			}
			break;

		case R.id.childpage_mather:// 妈妈头像
			if (mother == null && "1".equals(child.getIsCreator())) {
				toSearch();
			}
			break;

		case R.id.child_families:// 亲友
			toFamiliesActivity();
			break;

		case R.id.child_container_publish:// 孩子编辑
			// The isShowing check keeps a second tap from re-showing an open menu. The menu drops
			// below the option icon, offset by 20 pixels on each axis.
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(child_option_pop, 20, 20);
			}
			break;
		case R.id.create_baby_item:
			intent.setClass(this, MiCreateChildInfo.class);
			startActivity(intent);
			break;
		case R.id.delete_baby_item:
			deleteChild();
			break;
		case R.id.child_grade:
			toNurseryActivity();
			break;
		case R.id.leave_school_item:
			leaveSchool();
			break;
		}
	}

	/*** 请求进入亲友列表 ***/
	private void toFamiliesActivity() {

		Intent intent = new Intent();
		intent.setClass(this, MiChildPageFamilies.class);
		intent.putExtra("childId", child.getId());
		startActivity(intent);
	}

	/*** 请求搜索父母 ***/
	private void toSearch() {
		Intent intent = new Intent();
		intent.putExtra("childId", child.getId());
		intent.setClass(this, MiChildPageSearch.class);
		startActivity(intent);
	}
	
	/**请求申请加入班级了**/
	private void toApplyforJoin(){
		Intent intent = new Intent();
		// `i` is sent as "position"; this class never assigns it, so it keeps whatever value it
		// has when the button is tapped.
		intent.putExtra("position", i);
		intent.setClass(this, MiJoin.class);
		intent.putExtra("childId",child.getId());
		intent.putExtra("fromChildPage",true);
		startActivity(intent);
	}
	
	//撤销申请
	private void toApplyRevoke(){
		// ApplyRevokeTask is started with no arguments because it reads the child id from the
		// field on its own background thread.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定撤销申请?");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					new ApplyRevokeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		builder.show();
	}
	
	// 转到幼儿园
	private void toNurseryActivity(){
		Intent intent = new Intent();
		intent = new Intent(this,MiWebView.class);
		// The school page address gets the session id and school id from the application object as
		// query parameters.
		intent.putExtra("url","http://l.app.example/school/getSchoolUrl?sid="+getApp().getSid()+"&school_id="+getApp().getSchoolId());
		startActivity(intent);
	}
	
	//退出学校
	private void leaveSchool(){
		// The child id is read when the user confirms, so it belongs to whatever child the last
		// load produced; on success LeaveSchoolTask logs the user out.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出学校吗,退出后需重新登录");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String childId = child.getId();
				new LeaveSchoolTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,childId);
				}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		builder.show();
	}
	
	//删除孩子
	private void deleteChild(){
		// On confirmation DeleteChildTask receives the current child's id as its only parameter.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("真的要删除吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String childId = child.getId();
				new DeleteChildTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,childId);
				}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		builder.show();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mi_childpage2);

		// userInfo is restored from the saved bundle when the activity is recreated, while child
		// is always taken again from the application's current child.
		if (savedInstanceState != null) {
			userInfo = savedInstanceState.getParcelable("userInfo");
		} else {
			userInfo = getApp().getUserInfo();
		}
		child = getApp().getCurrentChild();
		initView();
	}

	private void initView() {
		applyfor_join = (Button) findViewById(R.id.childpage_bt_join);
		applyRevoke = (Button) findViewById(R.id.apply_revoke);
		applyRevoke.setOnClickListener(this);
		child_container_publish = (RelativeLayout)findViewById(R.id.child_container_publish);
		// Teachers never see the edit container, so the popup menu cannot be reached for them.
		if (userInfo.isTeacher()) {
			child_container_publish.setVisibility(View.GONE);
		} else {
			child_container_publish.setVisibility(View.VISIBLE);
		}
		child_option_pop = (ImageView)findViewById(R.id.child_option_pop);
		child_container_publish.setOnClickListener(this);
		tv_age = (TextView) findViewById(R.id.childpage_birthday);
		applyfor_join.setOnClickListener(this);
		tv_childname = (TextView) findViewById(R.id.childpage_name);
		childpage_real_name = (TextView) findViewById(R.id.childpage_real_name);
		childpage_title = (TextView) findViewById(R.id.childpage_title);
		childpage_gender_img = (ImageView) findViewById(R.id.childpage_gender_img);
		childSchool = (RelativeLayout)findViewById(R.id.child_school);
		schoolName = (TextView) findViewById(R.id.childpage_school);
		childGrade = (RelativeLayout)findViewById(R.id.child_grade);
		childGrade.setOnClickListener(this);
		line2 = findViewById(R.id.childpage_line2);
		line3 = findViewById(R.id.childpage_line3);
		childpage_grade_state = (TextView)findViewById(R.id.childpage_grade_state);
		tv_classname = (TextView) findViewById(R.id.childpage_grade);
		userImg = (ImageView) findViewById(R.id.childpage_parentimg);
		userImg.setOnClickListener(this);
		childpage_tv_baba = (TextView)findViewById(R.id.childpage_tv_baba);

		childpage_mather=(ImageView)findViewById(R.id.childpage_mather);
		childpage_mather.setOnClickListener(this);
		childpage_tv_mama = (TextView)findViewById(R.id.childpage_tv_mama);

		toFamilies = (RelativeLayout)findViewById(R.id.child_families);
		childpage_bg = (RelativeLayout)findViewById(R.id.childpage_bg);
		childpage_bg.setOnClickListener(this);
		relation_count = (TextView) findViewById(R.id.relation_count);
		childimgs = (ImageView)findViewById(R.id.childpage_childimg);
		childimgs.setOnClickListener(this);
		// The gender "1" placeholder image is boy, and anything else, null included, gets the girl
		// placeholder. It shows until setView loads the real portrait.
		if (null != child.getGender()&& child.getGender().equals("1")) {
		childimgs.setImageResource(R.drawable.default_child);
		}else {
		childimgs.setImageResource(R.drawable.default_child_girl);
		}
		ininpopupWindow();
	}
	/**
	 * Runs from initView and again after every load, each time building a new PopupWindow that
	 * replaces the field. The creator sees add, delete and leave-school with their dividers, and
	 * anyone else sees only add.
	 */
	private void ininpopupWindow(){
		View popView = LayoutInflater.from(this).inflate(R.layout.child_popup, null);
		RelativeLayout addBabyItem = (RelativeLayout)popView.findViewById(R.id.create_baby_item);
		addBabyItem.setOnClickListener(this);
		RelativeLayout deleteBabyItem = (RelativeLayout)popView.findViewById(R.id.delete_baby_item);
		deleteBabyItem.setOnClickListener(this);
		View below_line= popView.findViewById(R.id.below_line);
		RelativeLayout leaveSchoolItem = (RelativeLayout)popView.findViewById(R.id.leave_school_item);
		leaveSchoolItem.setOnClickListener(this);
		View below_line2= popView.findViewById(R.id.below_line2);
		if ("1".equals(child.getIsCreator())) {
			//如果是创建者
			addBabyItem.setVisibility(View.VISIBLE);
			deleteBabyItem.setVisibility(View.VISIBLE);	
			below_line.setVisibility(View.VISIBLE);
			below_line2.setVisibility(View.VISIBLE);
			leaveSchoolItem.setVisibility(View.VISIBLE);
		} else {
			// 如果是父母
			addBabyItem.setVisibility(View.VISIBLE);
			deleteBabyItem.setVisibility(View.GONE);
			below_line.setVisibility(View.GONE);
			below_line2.setVisibility(View.GONE);
			leaveSchoolItem.setVisibility(View.GONE);
		}
		popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // A background drawable is set together with outside-touchable so that tapping outside the
        // menu dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
	}
	
	private boolean isValidName(String name){
		// Null and empty names fail before the regex runs.
		if (TextUtils.isEmpty(name)) {
			return false;
		} else {
			return name.matches(NAME_PATTERN);
		}
	}
	private void setView() {
		if (null != child) {
			/** 设置生日 **/
			String birthday = child.getmBirthday();
			// Birthdays come as yyyyMMdd. For example, "20150307" is shown as "2015年3月7日". A
			// missing or unparseable value leaves the previous text in place.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
			try {
				Date d = simpleDateFormat.parse(birthday == null ? "" : birthday);
				SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy年M月d日");
				String age = simpleDateFormat2.format(d);
				if (birthday != null) {
					tv_age.setText(age);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			/** 设置孩子名字 **/
			tv_childname.setText((child.getName()));
			childpage_real_name.setText(child.getRealName());
			childpage_title.setText((child.getName()));

			/** 设置头像 **/
			String portraurl = child.getPortrait().getUrl();
			imageLoader = ImageLoader.getInstance();
			String gender = child.getGender();
			// Gender "2" uses the girl icon and girl defaults, and "1" or null uses the boy ones.
			// Any other value skips both the icon and the portrait load.
			if(gender != null && !gender.equals("1")){
				if(gender.equals("2")){
					childpage_gender_img.setImageResource(R.drawable.girl_list);
					imageLoader.displayImage(portraurl, childimgs,MibabyApplication.defaultChildGirlOptions);
				}
			}else{
				childpage_gender_img.setImageResource(R.drawable.boy_list);
				imageLoader.displayImage(portraurl, childimgs,MibabyApplication.defaultChildOptions);
			}
			
			/** 自己的孩子才显示亲友 **/
			if (getUserInfo().isMyChild(child)){
				toFamilies.setVisibility(View.VISIBLE);
				toFamilies.setOnClickListener(this);
			}else {
				toFamilies.setVisibility(View.GONE);
				RelativeLayout gone = (RelativeLayout)findViewById(R.id.childpage_family_layout);
				gone.setVisibility(View.GONE);
			}
		}
	}
	
	/** 重试按钮开始 */
	private void showError() {
		// rlContent, rlLoading and rlError are first bound in GetChildInfoTask.onPreExecute, so
		// this works only after a load task has started.
		rlContent.setVisibility(View.GONE);
		rlLoading.setVisibility(View.GONE);
		rlError.setVisibility(View.VISIBLE);
		rlError.findViewById(R.id.btn_reload).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rlError.setVisibility(View.GONE);
						// refresh(true) shows the loading layout again while the retried request
						// runs.
						refresh(true);
					}
				});
	}

	/** 重试按钮结束 */

	/** 请求刷新数据开始 */
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume makes edits made on child screens, such as info, join or
		// family changes, appear when the user returns.
		refresh(true);
	}

	/**
	 * `from` is re-read from the extras each time, so it keeps its earlier value if the key is
	 * missing. For example, from="MiChildList" with childId "42" loads child 42, while no "from"
	 * extra loads child.getId(). isChangeIcon decides whether the loading layout replaces the
	 * content.
	 */
	public void refresh(boolean isChangeIcon) {
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			try {
				if (extras.containsKey("from")) {
					from = extras.getString("from");
				}
			} catch (Exception e) {
				e.printStackTrace();
				from = null;
			}
		}
		if(from != null && (from.equals("push") || from.equals("MiChildList"))){
			mGetChildInfoTask = new GetChildInfoTask(this,isChangeIcon);
			// 多并发
			mGetChildInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					extras.getString("childId"));
		}else{
			mGetChildInfoTask = new GetChildInfoTask(this,isChangeIcon);
			// 多并发
			mGetChildInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					child.getId());
		}
		
	}

	/** 退出后台任务 **/
	@Override
	public void onDestroy() {
		// cancel(true) keeps onPostExecute from running, so no callback touches the views of a
		// destroyed activity.
		if (mGetChildInfoTask != null) {
			mGetChildInfoTask.cancel(true);

		}
		if(newDataTask!=null){
			newDataTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outstate) {
		// Only userInfo is saved; child is re-read from the application in onCreate.
		super.onSaveInstanceState(outstate);
		if (userInfo != null) {
			outstate.putParcelable("userInfo", userInfo);
		}
	}
	/**
	 * Reloads the child list from the server and always ends by opening Main and finishing, except
	 * for a null result or an unknown code, where nothing happens.
	 */
	public class NewDataTask extends
		AsyncTask<String, Object, Result> {
		private NewDataTask() {
		}

		@Override
		public Result doInBackground(String... arg0) {
			try {
				Result result = ApiClient.refreshChildlist(getApp());
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				this.publishProgress(e);
				return null;
			}
		}

		@Override
		public void onPostExecute(Result result) {
			try {
				// Code "12000" carries a JSON array. With children, the first one becomes the
				// current child and "my child", and Main gets the count, for example childNum=3.
				// With an empty list, the current child is cleared and childNum is 0.
				if (result != null && result.getCode().equals("12000")) {
					JSONArray arrJson = (JSONArray) result.entity;
					List<ChildInfo> children = null;
					children = ChildInfo.parse(arrJson);
					if (children.size() > 0) {
						getUserInfo().setChildren(children);
						getApp().setCurrentChild(children.get(0));// 设置第一个
						getApp().setMyChild(children.get(0).getId());
						Intent intent = new Intent(MiChildPage.this, Main.class);
						intent.putExtra("childNum", children.size());
						startActivity(intent);
						finish();
					}else{
						getApp().setCurrentChild(null);
						Intent intent = new Intent(MiChildPage.this, Main.class);
						intent.putExtra("childNum", 0);
						startActivity(intent);
						finish();
					}
				}else if(result != null && result.getCode().equals("12001")){
					// Code "12001" empties the user's children list in place before Main is opened
					// with childNum 0.
					userInfo.getChildren().clear();// 清除所有孩子
					Intent intent = new Intent(MiChildPage.this, Main.class);
					intent.putExtra("childNum", 0);
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*** 获取孩子基本数据 ***/
	public class GetChildInfoTask extends
			AsyncTask<String, Object, Result> {
		/**
		 * Passed to onPreExecute, where true swaps the content for the loading layout.
		 */
		public boolean showLoading;

		public GetChildInfoTask(Context context,boolean show) {
			showLoading = show;
		}

		@Override
		public Result doInBackground(String... params) {
			// params[0] is the child id that refresh() chose.
			String uid = params[0];
			try {
				Result result = ApiClient.getChild(getApp(), uid);
				// 返回结果
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				this.publishProgress(e);
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			// A null result, a null entity, a non-object entity or any exception while filling the
			// views all end in showError; the non-object case also warns that the child may have
			// been deleted.
			if (result != null) {
				Object obj = result.entity;
				if (obj != null) {
					try {
						
						if (obj instanceof JSONObject) {
							JSONObject jo = (JSONObject) obj;
							
							child = ChildInfo.parse(jo);
							// The popup is rebuilt because the freshly parsed creator flag decides
							// which menu items are visible.
							ininpopupWindow();
							if (from != null && from.equals("push")) {
								// Only a push-opened page makes the loaded child the application's
								// current child.
								getApp().setCurrentChild(child);
							}
							setView();
							// Both parent slots are reset to the add-parent placeholders before
							// the loop, so a parent missing from this response does not keep an
							// old name or image.
							childpage_tv_baba.setText("爸爸");
							userImg.setImageResource(R.drawable.add_parents);
							childpage_tv_mama.setText("妈妈");
							childpage_mather.setImageResource(R.drawable.add_parents);
							
							relation_count.setText(child.getRelationCount()+"位亲友");
							String status = child.getStatus();
							String className = child.getClassName();
							String schoolNames = child.getSchoolName();
							// Status "1" shows the class and school with the state label, and the
							// revoke button only for the creator. Status "2" shows them without
							// the label or buttons. A null status throws here and lands in the
							// catch.
							if (status.equals("1")){
								applyfor_join.setVisibility(View.GONE);
								childpage_grade_state.setVisibility(View.VISIBLE);
								tv_classname.setText(className);
								schoolName.setText(schoolNames);
								line2.setVisibility(View.GONE);
								childGrade.setVisibility(View.VISIBLE);
								// 判断是否为创建者
								if (child.getIsCreator().equals("1")) {
									applyRevoke.setVisibility(View.VISIBLE);
								} else {
									applyRevoke.setVisibility(View.GONE);
								}
							}
							else if (status.equals("2")){
								applyfor_join.setVisibility(View.GONE);
								applyRevoke.setVisibility(View.GONE);
								tv_classname.setText(className);
								schoolName.setText(child.getSchoolName());
								childGrade.setVisibility(View.VISIBLE);
								childpage_grade_state.setVisibility(View.GONE);
								childSchool.setVisibility(View.VISIBLE);
								
							}
							else if (status.equals("0") || status.equals("3")){
								//未申请或已撤销申请
								if (child.getIsCreator().equals("1")) {
									applyfor_join.setVisibility(View.VISIBLE);
								} else {
									applyfor_join.setVisibility(View.GONE);
								}
								childSchool.setVisibility(View.GONE);
								childGrade.setVisibility(View.GONE);
								line2.setVisibility(View.GONE);
								line3.setVisibility(View.GONE);
								
							}
							
							List<ParentInfo> parents = child.getmParentInfo();
							father = null;
							mother = null;
							// Relation 1 fills the father slot and 2 the mother slot; other
							// relations are ignored, and if two entries share a relation the later
							// one wins.
							for (int i = 0; i <parents.size(); i++) {
								if (parents.get(i).getmRelation()==1) {
									father = parents.get(i);
									childpage_tv_baba.setText(parents.get(i).getParentName());
									ImageLoader.getInstance().displayImage(parents.get(i).getUrl(),userImg,MibabyApplication.defaultDadOptions);
								}
								if (parents.get(i).getmRelation()==2) {
									mother = parents.get(i);
									childpage_tv_mama.setText(parents.get(i).getParentName());
									ImageLoader.getInstance().displayImage(parents.get(i).getUrl(),childpage_mather,MibabyApplication.defaultMomOptions);
								}
							}
							// The content becomes visible only after every view has been filled,
							// so the last state of a partial failure stays hidden behind the error
							// layout.
							rlContent.setVisibility(View.VISIBLE);
							rlError.setVisibility(View.GONE);
							rlLoading.setVisibility(View.GONE);
						} else {
							showError();
							Toast.makeText(MiChildPage.this, "未获取到数据，该孩子可能已被删除", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						showError();
					}
				} else {
					showError();
				}
			} else {
				showError();
			}
		}

		 @Override
			public void onPreExecute() {
				// This is the first place the three state layouts are bound, and it happens on the
				// UI thread before the request. With showLoading false the current content stays
				// visible during the reload.
				rlContent = (RelativeLayout) findViewById(R.id.rlContent);
				rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
				rlError = (RelativeLayout) findViewById(R.id.rlError);
				if (showLoading) {
					rlContent.setVisibility(View.GONE);
					rlLoading.setVisibility(View.VISIBLE);
				}
			}
	}
	/***退出学校***/
	public class LeaveSchoolTask extends
		AsyncTask<String, Object, Result> {
		private LeaveSchoolTask() {
		}

		@Override
		public Result doInBackground(String... arg0) {
			try {
				Result res = ApiClient.leaveSchool(getApp(), arg0[0]);
				return res;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getCode().equals("21004")) {
					// 退出学校成功
					Toast.makeText(MiChildPage.this, "退出学校成功",Toast.LENGTH_SHORT).show();
					getApp().logout();
				} else {
					Toast.makeText(MiChildPage.this, R.string.net_error,Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
	
	/****删除孩子****/
	public class DeleteChildTask extends
		AsyncTask<String, Object, Result> {
		private DeleteChildTask() {
		}

		@Override
		public Result doInBackground(String... arg0) {
			try {
				Result res = ApiClient.deleteChildInfo(getApp(), arg0[0]);
				return res;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		public void onPostExecute(Result result) {
			if (result != null ) {
				if(result.getCode().equals("21002")) {
					Toast.makeText(MiChildPage.this, "删除成功", Toast.LENGTH_SHORT).show();
					getApp().saveSysData();
					newDataTask = new NewDataTask();
					newDataTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
					} 
				else {
					Toast.makeText(MiChildPage.this, R.string.net_error,
							Toast.LENGTH_SHORT).show();
					return;
					}
				}
			else{
				Toast.makeText(MiChildPage.this, R.string.net_error,Toast.LENGTH_SHORT).show();
				return;
			}
		
		}
	}
	
	/**
	 * A progress dialog is shown before the request and dismissed in every outcome: through the
	 * finally block for a non-null result and in the else branch for a null one.
	 */
	public class ApplyRevokeTask extends
	AsyncTask<String, Object, Result> {
		
		public ProgressDialog progressDialog;

		private ApplyRevokeTask() {
		}

		@Override
		public Result doInBackground(String... arg0) {
			String childId = child.getId();
			// 返回结果
			try {
				Result res = ApiClient.applyRevoke(getApp(), childId);
				return res;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null ) {
				try {
					// Code "21004" means the application was revoked; the page is updated locally
					// and no reload is needed.
					if (result.getCode().equals("21004")) {
						// 撤销申请成功
						Toast.makeText(MiChildPage.this, "撤销申请成功",Toast.LENGTH_SHORT).show();
						childSchool.setVisibility(View.GONE);
						childGrade.setVisibility(View.GONE);
						applyfor_join.setVisibility(View.VISIBLE);
						// Setting status "0" locally and storing the child as current keeps the
						// application's copy consistent until the next onResume reload.
						child.setStatus("0");
						getApp().setCurrentChild(child);
					}
						else if ((result.getCode().equals("21005"))) {
						// 撤销申请失败
						Toast.makeText(MiChildPage.this, "撤销申请失败",Toast.LENGTH_SHORT).show();
						
					
					} else if (result.getCode().equals("20005")) {
						Toast.makeText(MiChildPage.this, "申请班级请求已被同意或拒绝",Toast.LENGTH_SHORT).show();
						refresh(true);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(MiChildPage.this);
			progressDialog.setMessage(getString(R.string.isGetting));
			progressDialog.show();
		}
		
	}
}
