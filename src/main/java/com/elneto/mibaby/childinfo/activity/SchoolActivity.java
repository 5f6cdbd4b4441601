package com.elneto.mibaby.childinfo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.bean.ClassInfo;
import com.elneto.mibaby.common.bean.School;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Two-step picker on one list: it shows the schools of the area passed as "areaId", then the
 * classes of the tapped school, and returns the chosen class to the caller with RESULT_CODE.
 */
public class SchoolActivity extends BabyActivity implements AdapterView.OnItemClickListener{
	
	public String areaId;
	
	public GetSchoolTask mGetSchoolTask;
	public GetClassTask mGetClassTask;
	public ListView listView;
	public String school_id,classId,className;
	public String school_name;
	public final int RESULT_CODE = 1542;
	/**
	 * True while the list shows schools and false once a class request has been sent. onItemClick
	 * reads it to tell which list a tap indexes.
	 */
	public boolean isChecked = true;
	
	public SchoolAdapter adapter = null;
	public ClassAdapter classAdapter = null;
	
	public List<School> schoolList = new ArrayList<School>();
	public List<ClassInfo> classList = new ArrayList<ClassInfo>();
	
	/**
	 * Cancelling both tasks before finish() means neither onPostExecute runs, so no list or toast
	 * is touched after the screen is gone.
	 */
	public void back(View v) {
		if(mGetSchoolTask != null){
			mGetSchoolTask.cancel(true);
		}
		if(mGetClassTask != null){
			mGetClassTask.cancel(true);
		}
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mi_school);
		
		areaId = getIntent().getStringExtra("areaId");
		
		// With no "areaId" extra no request is made and the list stays empty.
		if(areaId != null){
			// The request starts before listView is assigned below. onPostExecute runs on the main
			// thread after onCreate returns, so listView is set by then.
			getSchool(areaId);
		}
		
		listView = (ListView) findViewById(R.id.school_list);
		listView.setOnItemClickListener(this);
		
	}
	
	private void getSchool(String areaId){
		mGetSchoolTask = new GetSchoolTask();
		mGetSchoolTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{areaId});
	}
	
	private void getClass (String schoolId){
		// Cleared before the request, so taps from now on index classList.
		isChecked = false;
		mGetClassTask = new GetClassTask();
		mGetClassTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{schoolId});
	}
	
	/**
	 * Keeps the list it is given, not a copy, so rows match the activity's schoolList that
	 * onItemClick indexes.
	 */
	public class SchoolAdapter extends BaseAdapter{
		
		public Context mContext;
		public List<School> schoolList = new ArrayList<School>();
		
		public SchoolAdapter(Context context,List<School> schoolInfo){
			this.mContext = context;
			this.schoolList = schoolInfo;
		}

		public int getCount() {
			return schoolList.size();
		}

		
		/**
		 * Returns the row index, not the School.
		 */
		public Object getItem(int position) {
			return position;
		}

		
		public long getItemId(int position) {
			return position;
		}

		
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.arealist_item, null);
				TextView area_text = (TextView) convertView.findViewById(R.id.tv_area);
				holder = new Holder();
				holder.textView = area_text;
				convertView.setTag(holder);
			}
			else {
				holder = (Holder) convertView.getTag();
			}
			
			String schoolName = schoolList.get(position).getmName();
			holder.textView.setText(schoolName);
			
			return convertView;
		}

		public class Holder{
			public TextView textView;
		}
		
	}
	
	public class ClassAdapter extends BaseAdapter{
		
		public Context mContext;
		public List<ClassInfo> classList = new ArrayList<ClassInfo>();
		
		public ClassAdapter(Context context, List<ClassInfo> classInfo){
			this.mContext = context;
			this.classList = classInfo;
		}
		
		public int getCount() {
			return classList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.arealist_item, null);
				TextView area_text = (TextView) convertView.findViewById(R.id.tv_area);
				holder = new Holder();
				holder.textView = area_text;
				convertView.setTag(holder);
			}
			else {
				holder = (Holder) convertView.getTag();
			}
			
			String className = classList.get(position).getClassName();
			holder.textView.setText(className);
			
			return convertView;
		}
		
		public class Holder{
			public TextView textView;
		}
		
	}
	
	public class GetSchoolTask extends AsyncTask<String, Object, Result>{
		
		public boolean netError;

		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.getSchoolClass(getApp(), params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			if(!netError){
				try{
					// "20004" marks success. The entity is then cast to a JSONArray of schools.
					if(result != null && result.getCode().equals("20004")){
						schoolList = School.parse((JSONArray)result.entity);
						adapter = new SchoolAdapter(SchoolActivity.this, schoolList);
						listView.setAdapter(adapter);
					}
					else{
						Toast.makeText(SchoolActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onProgressUpdate(Object... values) {
			if(values != null && values.length > 0 && values[0] instanceof Exception){
				netError = true;
				Toast.makeText(SchoolActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	public class GetClassTask extends AsyncTask<String, Object, Result>{
		public boolean netError;

		@Override
		public Result doInBackground(String... params) {
			try{
				return ApiClient.getSchoolClasses(getApp(), params[0]);
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			// Back in school mode unless the class list is shown below.
			isChecked = true;
			if(!netError){
				try{
					// On success the same ListView switches to the class adapter. Any other
					// outcome keeps the school list selectable.
					if(result != null && result.getCode().equals("20004")){
						classList = ClassInfo.parse((JSONArray)result.entity);
						classAdapter = new ClassAdapter(SchoolActivity.this, classList);
						listView.setAdapter(classAdapter);
						isChecked = false;
					}
					else if(result != null && result.getCode().equals("20005")){
						// Back in school mode, so the next tap picks a school again.
						isChecked = true;
						Toast.makeText(SchoolActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		

		@Override
		public void onProgressUpdate(Object... values) {
			if(values != null && values.length > 0 && values[0] instanceof Exception){
				netError = true;
				Toast.makeText(SchoolActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(isChecked){
			school_id = schoolList.get(position).getmId();
			school_name = schoolList.get(position).getmName();
			getClass(school_id);
		}
		else{
			try{
				if(classList != null){
					// Any exception here, such as an index beyond classList, is caught below and
					// shows the no-class toast.
					className = classList.get(position).getClassName();
					classId = classList.get(position).getClassId();
					
					Intent intent = new Intent();
					// Example: school "Sunshine" and class "Class A" give "Sunshine Class A".
					intent.putExtra("className", school_name+" "+className);
					intent.putExtra("classId", classId);
					intent.putExtra("schoolId", school_id);
					setResult(RESULT_CODE, intent);
					finish();
				}
				else
					Toast.makeText(SchoolActivity.this, "暂无班级", Toast.LENGTH_SHORT).show();
			}
			catch(Exception e){
				e.printStackTrace();
				Toast.makeText(SchoolActivity.this, "暂无班级", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			back(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
