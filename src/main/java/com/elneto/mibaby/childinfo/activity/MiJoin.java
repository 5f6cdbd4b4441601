/*
 * Lets the user apply for a child to join a kindergarten class by picking an area, then a class
 * through the school picker, optionally a district, and then submitting. onCreate finds the child
 * either by matching the "childId" extra against the user's children or by taking the app's
 * current child, and it closes the screen if neither gives one. The pickers report back through
 * onActivityResult, which fills the selection fields; choosing an area also starts GetSchoolTask,
 * which enables or greys out the school row. The apply button checks those fields and runs
 * ApplyTask, whose success updates the child and opens Main.
 */
package com.elneto.mibaby.childinfo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.childinfo.bean.District;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.bean.School;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 申请加入幼儿园页面
 */

public class MiJoin extends BabyActivity implements View.OnClickListener {
	public RelativeLayout join_area,join_school,join_district;
	public TextView tview,join_gender,join_area_l,join_school_l,join_district_l;
	public DisplayImageOptions options;
	public ImageLoader imageLoader;
	public ImageView childimg;
	public GetSchoolTask mGetSchoolTask;
	public GetDistrictTask mGetDistrictTask;
	public List<School> schoolList = new ArrayList<School>();
	public ChildInfo childinfo;
	/**
	 * areaId, areaIds, classId, schoolId and districtId are filled by onActivityResult. The area
	 * click clears all of them except areaIds. childId is set from the resolved child in onCreate.
	 */
	public String childId,name,imgURL,districtId,areaIds,areaId,schoolId,classId;
	public boolean fromImpMsg,fromGrow,fromChildPage;
	/**
	 * Set only when a class comes back from the school picker, and read by ApplyTask on success.
	 */
	public String[] classNameParts;
	public final int RESULT_CODE = 123;// 地区选择页面的返回标识
	public final int REQUEST_CODE = 321;// 选择地区的请求码
	public final int REQUEST_CODE_SCHOOL = 1541;// 选择幼儿园的请求码
	public final int REQUEST_CODE_DISTRICT = 1125;// 选择校区的请求码
	public final int RESULT_CODE_CLASS = 1542;// 选择班级页面的返回标识
	public ApplyTask applyTask;
	/**
	 * Time in milliseconds of the last accepted apply click. It starts at 0, so the first click
	 * always passes the 2-second check.
	 */
	public long lastClick;

	@Override
	public void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mi_join);
		fromImpMsg = getIntent().getBooleanExtra("fromImpMsgActivity", false);
		fromGrow = getIntent().getBooleanExtra("fromGrow", false);
	    fromGrow = getIntent().getBooleanExtra("fromGrow", false);
	    fromChildPage = getIntent().getBooleanExtra("fromChildPage",false);
	    
		tview = (TextView) findViewById(R.id.join_name);
		join_gender = (TextView) findViewById(R.id.join_gender);
		childimg = (ImageView) findViewById(R.id.join_childimg);
		
		join_area = (RelativeLayout) findViewById(R.id.join_area);//选择所属地区
		join_area.setOnClickListener(this);
	    join_school = (RelativeLayout) findViewById(R.id.join_school);//选择幼儿园
	    join_school.setOnClickListener(this);
	    join_district = (RelativeLayout) findViewById(R.id.join_district);//选择校区
	    join_district.setOnClickListener(this);
	    join_area_l = (TextView) findViewById(R.id.join_area_l);
	    join_school_l = (TextView) findViewById(R.id.join_school_l);
	    join_district_l = (TextView)findViewById(R.id.join_district_l);

	    // The loop has no break, so if two children share the id the last match wins. If none
	    // matches, childinfo stays null and the check below closes the screen.
	    if(fromImpMsg||fromGrow||fromChildPage){
	    	childId = getIntent().getStringExtra("childId");
	    	for(ChildInfo ci : getApp().getUserInfo().getChildren()){
	    		if(ci.getId().equals(childId)){
	    			childinfo = ci;
	    		}
	    	}
	    	}	
	    else{
	    	childinfo = getApp().getCurrentChild();
	    }
	    
		if(childinfo == null){
			Toast.makeText(this, "核心数据错误,请登录重试", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Overwrites childId so the current-child path has an id as well.
		childId = childinfo.getId();
		name = childinfo.getName();
		tview.setText(name);			
		if (childinfo.boy()) {
			join_gender.setBackgroundResource(R.drawable.boy_list);
		} else {
			join_gender.setBackgroundResource(R.drawable.girl_list);
		}
		// Any exception while reading the portrait, such as a missing portrait object, leaves
		// imgURL empty instead of stopping onCreate.
		try {
		imgURL = childinfo.getPortrait().getUrl();
		} catch (Exception e) {
			imgURL = "";
		}
		options = MibabyApplication.defaultChildOptions;
		imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(imgURL, childimg, options);
		Button btn = (Button) findViewById(R.id.join_applyfor);
		btn.setOnClickListener(this);
		   
	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Picking a new area drops the earlier school, class and district, so a class from the old
		// area cannot be submitted. areaIds keeps its old value until the area picker returns a
		// result.
		case R.id.join_area://点击选择所属地区
			join_school_l.setText("所属幼儿园");
	        join_district_l.setText("所属区域");
	        areaId=null;
	        classId = null;
	        schoolId = null;
	        districtId = null;
			intent = new Intent();
			intent.setClass(this, AreaActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.join_school://点击选择幼儿园
			if(areaId != null||areaIds != null){
			intent = new Intent();
			intent.setClass(this, SchoolActivity.class);
			Bundle bundle = new Bundle();
			// The picker receives areaIds under the key "areaId".
			bundle.putString("areaId", areaIds);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_SCHOOL);
			}else{
				Toast.makeText(this, "请先选择所属地区", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.join_district://点击选择校区
			// Fetches districts for the chosen area unless a fetch is already running. With no
			// area chosen the click does nothing.
			if(areaId != null||areaIds !=null)
			{
				if(mGetDistrictTask != null && mGetDistrictTask.getStatus() == AsyncTask.Status.RUNNING)
				{
					break;
				}
				mGetDistrictTask = new GetDistrictTask();
				mGetDistrictTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;
			}
			break;
		case R.id.join_applyfor:
			// 两次点击间隔不足2秒时忽略
	        if (System.currentTimeMillis() - lastClick <= 2000 ) {
	            return;
	        }
	        lastClick = System.currentTimeMillis();
			// A task that has not finished, whether pending or running, blocks a second
			// submission.
			if (applyTask != null && applyTask.getStatus() != AsyncTask.Status.FINISHED) {
				Toast.makeText(this, "申请中...", Toast.LENGTH_SHORT).show();
				return;
			}
			if(areaIds == null)
			{
				Toast.makeText(this, "请先选择所属地区", Toast.LENGTH_SHORT).show();
				return;
			}
			if(classId == null || schoolId == null)
			{
				Toast.makeText(this, "请先选择所属园区", Toast.LENGTH_SHORT).show();
				return;
			}
			// districtId is not checked, so the request may go out with a null district.
			applySchool(childId,classId,schoolId,districtId);
			break;
		default:
			break;
		}
	}

	/**
	 * 申请加入校园的异步线程
	 */
	public class ApplyTask extends AsyncTask<String, Object, Result> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute's finally block, so it closes on
		 * every outcome.
		 */
		public ProgressDialog progressDialog;

		public void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(MiJoin.this);
			progressDialog.setMessage("正在申请幼儿园");
			progressDialog.show();
		};

		@Override
		public Result doInBackground(String... params) {
			try {
				// applySchool passes childId, schoolId, classId, districtId in that order, so
				// params[1] is the school id and params[2] the class id.
				return ApiClient.applyClass(getApp(), params[0], params[1],params[2], params[3]);
			} catch (Exception e) {
				// Hands the exception to onProgressUpdate on the UI thread for a network toast,
				// and then null is returned.
				publishProgress(e);
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			// A null result throws here and lands in the empty catch. The finally block still
			// closes the dialog.
			try {
				if (result.getCode().equals("13001")) {
					// classNameParts comes from splitting the chosen class label on spaces: [0] is stored
					// as the school name and [1] as the class name. A label without a space
					// throws at classNameParts[1] after the school name is already set.
					childinfo.setSchoolName(classNameParts[0]);
					childinfo.setClassName(classNameParts[1]);
					// Status "1" is the value back() checks to skip reopening Main.
					childinfo.setStatus("1");// 审核中，申请成功后
					getApp().setCurrentChild(childinfo);
					Toast.makeText(MiJoin.this, "申请成功，请等待老师审核", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(MiJoin.this, Main.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(MiJoin.this, result.getMessage(),Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {

			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0 && values[0] instanceof Exception) {
				Toast.makeText(MiJoin.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
			}

		}
	}
	/**
	 * 处理地区、幼儿园、校区选择页面的返回结果
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The three checks are separate ifs, but the request codes differ, so at most one runs. A
		// returned area also starts the school lookup for that area.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
			String areaNames = data.getStringExtra("area");
			join_area_l.setText(areaNames);
			areaId = data.getStringExtra("areaId");
			areaIds = areaId;
			getSchool(areaId);
		} if (requestCode == REQUEST_CODE_SCHOOL && resultCode == RESULT_CODE_CLASS) {
			//得到了班级信息之后，将这个信息一并传回申请加入这里
			String className = data.getStringExtra("className");
			// Example: a label "SchoolA Class1" gives ["SchoolA", "Class1"].
			classNameParts = className.split(" ");
			join_school_l.setText(className);
			classId = data.getStringExtra("classId");
			schoolId = data.getStringExtra("schoolId");
		}if (requestCode == REQUEST_CODE_DISTRICT && resultCode == Activity.RESULT_OK) {
			String districtNames = data.getStringExtra("districtName");
			districtId = data.getStringExtra("districtId");
			join_district_l.setText(districtNames);
		}
		
		
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取幼儿园列表的线程，如果该地区没有幼儿园，就置灰并提示
	 */
	public class GetSchoolTask extends AsyncTask<String, Object, Result> {

		public boolean hasNetError;

		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.getSchoolClass(getApp(), params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(Result result) {
			// hasNetError is read here, but this task never calls publishProgress. In practice
			// only a null result, which the catch in doInBackground returns, skips the update.
			if(!hasNetError&&result!=null){
			if(result.getCode().equals("20004"))
			{
				join_school.setEnabled(true);
				join_school_l.setTextColor(Color.parseColor("#000000"));
				join_school.setBackgroundColor(Color.parseColor("#FFFFFF"));
				// Code 20004 re-enables the row and restores its colours, which resets a row
				// greyed out by an earlier area.
				schoolList = School.parse((JSONArray) result.entity);
			}
			else if(result.getCode().equals("20005"))
			{
				// Code 20005 disables the school row, so later clicks on it do nothing until
				// another area returns 20004.
				join_school.setEnabled(false);
				join_school_l.setTextColor(Color.parseColor("#FFFFFF"));
				join_school.setBackgroundColor(Color.parseColor("#babbbb"));
				//元素置灰
				Toast.makeText(MiJoin.this, "该地区暂无幼儿园,请重新选择区域", Toast.LENGTH_LONG).show();
			}
			}
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if (values != null && values.length > 0 && values[0] instanceof Exception) {
				hasNetError = true;
				Toast.makeText(MiJoin.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 获取幼儿园列表
	 * @param areaId
	 */
	private void getSchool(String areaId) {
		mGetSchoolTask = new GetSchoolTask();
		mGetSchoolTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, areaId);
	}
	public class GetDistrictTask extends AsyncTask<String, Object, Result>
	{
		public boolean hasNetError;

		@Override
		public Result doInBackground(String... params) {
			try {
				// Reads the areaIds field instead of params, which is why the district click
				// starts the task with no arguments.
				return ApiClient.getDistrict(getApp(), areaIds);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onPostExecute(Result result) {
			if(hasNetError)
				return;
			try {
				// Only code 20004 opens the district picker. A null result or any other code shows
				// the "no district" dialog.
				if(result!=null&&result.getCode().equals("20004")){
					ArrayList<District> list = new ArrayList<District>();
					list.addAll(District.parse((JSONArray) result.entity));
					Intent intent = new Intent(MiJoin.this, DistrictActivity.class);
					intent.putParcelableArrayListExtra("districts", list);
					startActivityForResult(intent, REQUEST_CODE_DISTRICT);
				}
				else{
					AlertDialog.Builder builder = new AlertDialog.Builder(MiJoin.this);
					builder.setTitle("暂无区域可选");
					builder.setMessage("请直接选择幼儿园即可");
					builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}});
					builder.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	/***
	 * 申请加入选中的幼儿园班级
	 * @param childId
	 * @param classId
	 * @param schoolId
	 * @param districtId
	 */
	private void applySchool(String childId, String classId, String schoolId,String districtId) {
		applyTask = new ApplyTask();
		// The argument order matches the params indexes read in ApplyTask.doInBackground.
		applyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, childId, schoolId,classId,districtId);
	}
	@Override
	public void onDestroy() {
		if (mGetSchoolTask != null) {
			mGetSchoolTask.cancel(true);
		}
		super.onDestroy();
	}
	public void back(View v){
		// After a successful apply, status "1" leads straight to finish(). Otherwise Main is
		// opened with a "from" marker first.
		if(!"1".equals(childinfo.getStatus()))//不是审核中的时候
		{
			Intent intent=new Intent(this,Main.class);
			intent.putExtra("from", "MiJoin");
			startActivity(intent);
		}
		finish();
	}


	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity, so the extra finish() call has no
		// further effect.
		super.onBackPressed();
		finish();
	}
	/**
	 * 跳转到MiChildPage页面
	 */
	private void toChildInfo() {
		// Opens the child page and then finishes this screen, so back does not return here.
		Intent intent = new Intent();
		intent.setClass(MiJoin.this,MiChildPage.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 跳转到MiChildList页面
	 */
	private void toChildList() {
		Intent intent = new Intent();
		intent.setClass(MiJoin.this,MiChildList.class);
		startActivity(intent);
		finish();
	}
	

}
