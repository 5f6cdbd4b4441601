/*
 * Collects a nickname, phone number and gender, checks them locally, asks the user to confirm the
 * phone number, then registers the user on a background task through ApiClient. The server's
 * result code picks one of four outcomes: open AddChildActivity with the new user id, report the
 * number as already registered, offer to restore a deleted user through RecoverUserTask, or show
 * the server message. When AddChildActivity returns RESULT_OK, or a restore succeeds, this screen
 * sets RESULT_CODE and finishes, so its own caller learns a user was created. The gender field is
 * shared: the radio listener writes it, and both the upload call and the AddChild intent read it.
 */
package com.elneto.mibaby.registerlogin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;

public class CreateUserActivity extends BabyActivity {

	public TextView tvNext;
	public EditText etNickName;
	public EditText etPhone;
	public RadioGroup radioGender;
	/**
	 * Holds "0" or "1". initView sets it to "0" and only the radio listener changes it.
	 * UpLoadUserTask reads it when the task runs, not when the task is created.
	 */
	public String gender;
	
	/**
	 * Request code used only when launching AddChildActivity; onActivityResult checks it before
	 * passing success on.
	 */
	public static final int REQUEST_CODE = 0x584;
	/**
	 * Result code this screen returns to its caller after a user is created, either through
	 * AddChildActivity or through a restore.
	 */
	public static final int RESULT_CODE = 0x64a;
	/**
	 * The first character may be a CJK ideograph, letter, digit or underscore. One or more
	 * following characters may be ideographs, letters or digits only, so the minimum length is
	 * two: "a1" and "_x" match, while "a" and "a_" do not.
	 */
	public static final String NAME_PATTERN = "^[\u4e00-\u9fa5a-zA-Z0-9_][\u4e00-\u9fa5a-zA-Z0-9]+$";
	public UpLoadUserTask upLoadUserTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_user);
		findViews();
		initView();
	}

	public void back(View v) {
		finish();
	}

	private void findViews() {
		tvNext = (TextView) findViewById(R.id.tvNext);
		etNickName = (EditText) findViewById(R.id.etNickName);
		etPhone = (EditText) findViewById(R.id.etPhone);
		radioGender = (RadioGroup) findViewById(R.id.radioGender);
	}

	private void initView() {
		tvNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The nickname is trimmed before it is checked, while the phone is passed as
				// typed; isMobile trims only for its own check.
				addUser(etNickName.getText().toString().trim(), etPhone.getText()
						.toString());
			}
		});
		
		// Default used when the user never touches the radio group, because the listener fires
		// only on a change.
		gender = "0";
		radioGender
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radioMale:
							gender = "0";
							break;
						case R.id.radioFemale:
							gender = "1";
							break;
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from AddChildActivity ends this screen; any other result leaves the
		// user here to try again.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
			setResult(RESULT_CODE);
			finish();
		}
	}
        
	/**
	 * Checks run in order and stop at the first failure with a toast: empty nickname, nickname
	 * pattern, then phone format. The confirmation dialog appears only after all three pass.
	 */
	private void addUser(final String nickName, final String phone) {
		if (nickName == null || nickName.equals("")) {
			Toast.makeText(CreateUserActivity.this, "请填写昵称!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(!isValidName(nickName)){
			Toast.makeText(CreateUserActivity.this, "昵称最少两个字，只能包含文字，字母，数字", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (phone == null || phone.equals("") || !isMobile(phone)) {
			Toast.makeText(CreateUserActivity.this, "请填正确的手机号!",
					Toast.LENGTH_SHORT).show();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请确认手机号：" );
		StringBuilder sb = new StringBuilder();
		sb.append(phone).append(" 是否正确?");
		builder.setMessage(sb.toString());
		
		builder.setPositiveButton("正确", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// Registration starts only after the user confirms the number; the negative button
				// just closes the dialog so the fields can be edited.
				upLoadUserTask = new UpLoadUserTask(nickName, phone);
				// executeOnExecutor runs the task on the shared thread pool instead of the default
				// serial executor.
				upLoadUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("去修改", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
		
	}

	private boolean isMobile(String phone) {
		// Requires a 1 followed by exactly ten digits after trimming, so "12345678901" passes and
		// a ten-digit input fails.
		return phone.trim().matches("^[1][0-9]{10}");
	}
	
	private boolean isValidName(String name){
		// TextUtils.isEmpty covers both null and "", so matches is never called on null.
		if (TextUtils.isEmpty(name)) {
			return false;
		}else {
			return name.matches(NAME_PATTERN);
		}
	}

	/**
	 * Registers one user. onPreExecute shows a progress dialog, doInBackground calls the API and
	 * returns null on any exception, and onPostExecute branches on the result code on the UI
	 * thread.
	 */
	public class UpLoadUserTask extends AsyncTask<String, Object, Result> {
		public String nickName;
		public String phone;
		public ProgressDialog progressDialog = new ProgressDialog(
				CreateUserActivity.this);

		public UpLoadUserTask(String nickName, String phone) {
			super();
			this.nickName = nickName;
			this.phone = phone;
		}

		@Override
		public void onPreExecute() {
			progressDialog.setMessage(getString(R.string.isRunning));
			progressDialog.show();
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				// gender is read from the activity field at this moment, so it reflects the radio
				// choice when the task runs.
				return ApiClient.teacherRegisterUser(getApp(), this.phone, this.nickName, gender);
			} catch (Exception e) {
				// No onProgressUpdate is overridden here, so the null return is what tells
				// onPostExecute that the call failed.
				this.publishProgress(e);
				return null;
			}
		}

		@Override
		public void onPostExecute(Result result) {
			try {
				if (result != null) {
					// On success the entity carries the new user id. It is passed to
					// AddChildActivity along with name, phone, gender and a from extra naming this
					// screen.
					if(result.getCode().equals("10014")){
						String userId = ((Result) result).entity.toString();						
						Toast.makeText(CreateUserActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setClass(CreateUserActivity.this, AddChildActivity.class);
						intent.putExtra("userId", userId);
						intent.putExtra("name", this.nickName);
						intent.putExtra("phone", this.phone);
						intent.putExtra("gender", gender);
						intent.putExtra("from","CreateUserActivity");
						// Started for a result so that onActivityResult can finish this screen
						// once the child step returns RESULT_OK.
						startActivityForResult(intent, REQUEST_CODE);

					}else if(result.getCode().equals("10002")){
						AlertDialog.Builder builder = new AlertDialog.Builder(CreateUserActivity.this);
						builder.setIcon(R.drawable.icon_action);
						builder.setTitle("已注册");
						builder.setMessage("该手机号已注册，请核对号码是否填写正确。");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {	
								dialog.dismiss();
							}
						});
						builder.show();
						
					}else if(result.getCode().equals("10070")){

						// For a deleted user the entity is again read as the user id, which
						// RecoverUserTask needs if the user chooses to restore.
						final String userId = ((Result) result).entity.toString();
						
						AlertDialog.Builder builder = new AlertDialog.Builder(CreateUserActivity.this);
						builder.setIcon(R.drawable.icon_action);
						builder.setTitle("已删除");
						builder.setMessage("该用户已删除，是否从数据库中恢复信息？");
						builder.setPositiveButton("恢复", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {	
								new RecoverUserTask(userId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								dialog.dismiss();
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
					else {
						// Any other code shows the server's own message.
						Toast.makeText(CreateUserActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					// A null result means doInBackground caught an exception.
					Toast.makeText(CreateUserActivity.this,
							R.string.publish_grow_error, Toast.LENGTH_SHORT).show();
				}
				// Reached after every branch above completes; the alert dialogs opened there are
				// separate from this progress dialog.
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Restores a deleted user by id, with the same progress dialog and null-on-exception pattern
	 * as UpLoadUserTask.
	 */
	public class RecoverUserTask extends AsyncTask<String, Object, Result>{
		public ProgressDialog progressDialog = new ProgressDialog(CreateUserActivity.this);
		public String userId;
		
		public RecoverUserTask(String userId) {
			super();
			this.userId = userId;
		}

		@Override
		public void onPreExecute() {
			progressDialog.setMessage(getString(R.string.isRunning));
			progressDialog.show();
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.recoverUserAction(getApp(), userId);
			} catch (Exception e) {
				this.publishProgress(e);
				return null;
			}
		}

		@Override
		public void onPostExecute(Result result) {
			try {
				if (result != null) {
					// On the same success code as registration, this returns RESULT_CODE straight
					// to the caller and skips the AddChildActivity step.
					if(result.getCode().equals("10014")){
						
						Toast.makeText(CreateUserActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
						setResult(RESULT_CODE);
						finish();

					}else{
						Toast.makeText(CreateUserActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(CreateUserActivity.this, R.string.publish_grow_error, Toast.LENGTH_SHORT).show();				
				}
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

}
