/*
 * Shows a teacher the health submissions of a school's children for one day and lets them pick
 * another day or remind a child who has not submitted. onCreate takes the day from the intent, or
 * today, and starts GetTeacherTask. That task fetches the list for the school and that day, parses
 * it with Gson, and refills childList in place. The adapter reads the same childList. Choosing a
 * date sets dateStr and starts a new fetch. RemindTask also sends the current dateStr with its
 * request.
 */
package com.elneto.mibaby.epidemicSituation;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.growth.bean.GrowDetail;
import com.elneto.mibaby.utils.String2Time;
import com.elneto.mibaby.utils.StringUtils;
import com.elneto.mibaby.views.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class TeacherYiQingManagerActivity extends BabyActivity {

	//当前日期
	public String dateStr;
	public ListView listView;
	
	// custo dialog
	public ProgressDialog progressDialog;
	
	// get all children from server
	public GetTeacherTask getTeacherTask;

	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place, never
	 * reassigned; otherwise notifyDataSetChanged would not show the new rows.
	 */
	public List<ClassHelthBean> childList = new ArrayList<ClassHelthBean> ();
    public HealthStudentAdapter adapter;
    
    public TextView  etDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_yi_qing_manager);
		// An empty or missing "dateStr" extra falls back to String2Time.getCurrentTime2(), so
		// dateStr is never empty when the first fetch runs.
		dateStr = getIntent().getStringExtra("dateStr");
		if(TextUtils.isEmpty(dateStr)){
			dateStr = String2Time.getCurrentTime2();
		}
		etDate = (TextView) findViewById(R.id.etDate);
		etDate.setText(dateStr);
		etDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDatePickerDialog();
			}


			
		});
		
		listView = (ListView) findViewById(R.id.yiQingClassList);
		adapter = new HealthStudentAdapter(this, childList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TeacherYiQingManagerActivity.this, CollectDetailActivity.class);
				// Rows with is_submit equal to 0 ignore the tap; only submitted entries open
				// CollectDetailActivity with the child's user id and the current dateStr.
				if(childList.get(position).getIs_submit() == 0){
					return;
				}
				//如果已提交，查看详情
				intent.putExtra("isTeacher", true);
				intent.putExtra("childId", childList.get(position).getUser_id());
				intent.putExtra("date", dateStr);
				startActivity(intent);
			}
			
		});

		progressDialog = new ProgressDialog(this);
		
		getTeacherTask = new GetTeacherTask();
		
		getTeacherTask
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public void onResume() {
		super.onResume();

	}
	
	/**
	 * Loads one day's class health list for the school in getApp().getSchoolId(). Each run reads
	 * dateStr when doInBackground starts, so a task started after a date change fetches the new
	 * day.
	 */
	public class GetTeacherTask extends AsyncTask<GrowDetail, Object, com.elneto.mibaby.api.Result> {

		public boolean failed;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so it blocks the screen until onPostExecute
			// dismisses it, including when the request failed.
			progressDialog.setMessage("正在加载，请稍后...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		public com.elneto.mibaby.api.Result doInBackground(GrowDetail... params) {
			try {
					// Any exception is caught and the method returns null; onPostExecute then
					// throws on result.getCode() and shows net_error through its catch.
					return ApiClient.getTeacherHelthInfo(getApp(), getApp().getSchoolId(), dateStr);
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e);
			}
			return null;
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result result) {
			progressDialog.dismiss();
			try {

				// Only code "20004" is treated as success, and entity is cast to a JSONArray
				// before Gson maps it to ClassHelthBean objects. Any other code shows the server's
				// message.
				if (result.getCode().equals("20004")) {
					JSONArray entity = (JSONArray) result.entity;
					Gson gson = new Gson();

					List<ClassHelthBean> list = gson.fromJson(entity.toString(), new TypeToken<ArrayList<ClassHelthBean>>() {
					}.getType());

					// An empty list leaves childList and the visible rows unchanged, so rows from
					// the previously loaded day stay on screen.
					if (list.size() > 0) {
						childList.clear();
						childList.addAll(list);
						adapter.notifyDataSetChanged();
					}
				}else{
					
					Toast.makeText(TeacherYiQingManagerActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(TeacherYiQingManagerActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	/**
	 * Binds each ClassHelthBean to a health_teacher_item row that shows the portrait, the name, a
	 * badge and a remind button. The adapter reads the list it was given, which is the activity's
	 * childList, so it sees every refill.
	 */
	public class HealthStudentAdapter extends BaseAdapter {
		public LayoutInflater inflater;// 动态布局映射
		public Context mContext;
		public List<ClassHelthBean> childlist;

		public HealthStudentAdapter(Context context, List<ClassHelthBean> data) {
			this.inflater = LayoutInflater.from(context);
			this.mContext = context;
			this.childlist = data;

		}

		@Override
		public int getCount() {
			return this.childlist.size();
		}

		@Override
		public Object getItem(int position) {
			return childlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v;
			ViewHolder holder;
			// Rows are recycled, so a reused view keeps its ViewHolder in the tag. Every field is
			// set again below, so no value from the previous row survives.
			if (convertView == null) {
				holder = new ViewHolder();
				v = inflater.inflate(R.layout.health_teacher_item, null);
				holder.img = (CircularImage) v.findViewById(R.id.child_img);
				holder.name = (TextView) v.findViewById(R.id.child_name);
				holder.myBadgeView = (ImageView) v.findViewById(R.id.ivUnRead);
				holder.remind = (TextView) v.findViewById(R.id.remind);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				v = convertView;
			}
			final ClassHelthBean childinfo = childlist.get(position);
			holder.name.setText(childinfo.getReal_name());
			String url = childinfo.getPortrait_oss();
			ImageLoader.getInstance().displayImage(url, holder.img, MibabyApplication.defaultUserOptions);
			// The badge shows only when getTemplerature() is greater than 0; zero or a negative
			// value hides it.
			if (childinfo.getTemplerature() > 0) {
				holder.myBadgeView.setVisibility(View.VISIBLE);
			}else {
				holder.myBadgeView.setVisibility(View.GONE);
			}
			
			// The remind button is visible only when is_submit is 0 or less, so children who have
			// submitted cannot be reminded from the list.
			if (childinfo.getIs_submit() > 0) {
				holder.remind.setVisibility(View.GONE);
			}else {
				holder.remind.setVisibility(View.VISIBLE);
			}
			
			// The listener is set again on every bind so that a recycled row reminds the child now
			// shown in it, not the child it was first built for.
			holder.remind.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					remind(childinfo.getUser_id());
					
				}
			});
			return v;
		}

		public class ViewHolder {
			public CircularImage img; 
			public TextView name; 
			public TextView remind;
			public ImageView myBadgeView;
		}
	}

	public void back(View view) {
		finish();
	}

	public void toAddInfo(View view) {
		Intent i = new Intent(TeacherYiQingManagerActivity.this, CollectInfoActivity.class);
		i.putExtra("isTeacher", true);
		
		startActivity(i);
	}
	
	/**
	 * Gson adapter that reads any JSON primitive as a string and writes a null String as "" rather
	 * than JSON null.
	 */
	public class StringConverter implements JsonSerializer<String>,
	JsonDeserializer<String>
{
@Override
public String deserialize(JsonElement json, Type typeOfT,
		JsonDeserializationContext context) throws JsonParseException
{
	return json.getAsJsonPrimitive().getAsString();
}

@Override
public JsonElement serialize(String src, Type typeOfSrc,
		JsonSerializationContext context)
{
	if (src == null)
	{
		return new JsonPrimitive("");
	}
	else
	{
		return new JsonPrimitive(src.toString());
	}
}
}
	
	
	/**
	 * Opens a date dialog that starts on today, limits the choice to the range from
	 * StringUtils.getCurrYearFirst() to StringUtils.getCurrent(), and hides the year spinner, so
	 * only month and day can be changed.
	 */
	private void showDatePickerDialog() {

		// Use the current date as the default date in the date picker
		Calendar c = Calendar.getInstance();  
		Calendar d = Calendar.getInstance();  
		d.setTime(new Date());
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The month is zero-based and no part is zero-padded, so monthOfYear 2 and
				// dayOfMonth 5 give "<year>-3-5".
				dateStr = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				etDate.setText(dateStr);
				// An AsyncTask can be executed only once, so each date change builds a new
				// GetTeacherTask and replaces the field.
				getTeacherTask = new GetTeacherTask();
				getTeacherTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		
		
		datePickerDialog.setCancelable(true);
		DatePicker dp = datePickerDialog.getDatePicker(); 
        dp.setMinDate(StringUtils.getCurrYearFirst().getTime());  
        dp.setMaxDate(StringUtils.getCurrent().getTime()); 
        
		// hide the year spinner
		try {
			// mYearSpinner is a private field of DatePicker read by reflection. If it is missing,
			// the exception is printed and the year spinner stays visible.
			Field yearSpinnerField = dp.getClass().getDeclaredField("mYearSpinner");
			yearSpinnerField.setAccessible(true);
			NumberPicker yearSpinner = (NumberPicker)yearSpinnerField.get(dp);
			yearSpinner.setVisibility(View.GONE);

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		datePickerDialog.show();
	}
	
	/**
	 * Sends a submit reminder for one user id and the current dateStr. It has no progress dialog,
	 * so several reminders can run at once.
	 */
	public class RemindTask extends AsyncTask<GrowDetail, Object, com.elneto.mibaby.api.Result> {

		public String teacherId;
		public RemindTask(String teacherId) {
			this.teacherId = teacherId;
		}

		@Override
		public com.elneto.mibaby.api.Result doInBackground(GrowDetail... params) {
			try {
				return ApiClient.remindSubmitTeacher(getApp(), teacherId, dateStr);
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress(e);
			}
			return null;
		}

		@Override
		public void onPostExecute(com.elneto.mibaby.api.Result result) {
			try {
				// Only code "21000" counts as success. For a null result the else branch throws on
				// getMessage(), and the catch shows net_error instead.
				if (result != null && result.getCode().equals("21000")) {
					Toast.makeText(TeacherYiQingManagerActivity.this, "提醒发送成功" , Toast.LENGTH_SHORT).show();
					} else{
						Toast.makeText(TeacherYiQingManagerActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
			} catch (Exception e) {
				Toast.makeText(TeacherYiQingManagerActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * The id passed in is the child's user id from the row (getUser_id()), even though the
	 * parameter is named teacherId.
	 */
	public void remind(String teacherId) {
		new RemindTask(teacherId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

}
