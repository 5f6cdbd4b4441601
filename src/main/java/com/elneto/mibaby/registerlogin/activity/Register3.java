/*
 * Collects a password and nickname for the phone number and verifyCode passed in the launching
 * Intent, and registers them through ApiClient.registerUser on a background thread. A shared text
 * watcher enables the finish button only while both fields hold text. Pressing the button checks
 * the password with StringUtils.isValidPwd and then starts RegisterTask. RegisterTask shows the
 * progress dialog and runs the call. On the success code it hands the phone and password back to
 * the caller with RESULT_OK and closes; any other code, or a null result, shows a toast and keeps
 * the screen open.
 */
package com.elneto.mibaby.registerlogin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.utils.StringUtils;

public class Register3 extends BabyActivity implements View.OnClickListener{
	
	/**
	 * Compared with Result.getCode() in onPostExecute; only an exact string match is handled as a
	 * successful registration.
	 */
	public static final String REGISTER_OK = "10014";
	public ProgressDialog dialog;
	public TextView phoneTxt;
	public EditText pwdEdit;
	public EditText nickNameEdit;
	public Button finishBtn;
	public ImageView showAndHidePwdBtn;
	/**
	 * True while pwdEdit is masked; it starts masked, and each tap on the eye button swaps the
	 * transformation and icon before flipping this flag.
	 */
	public boolean isHidden = true;
	
	public RegisterTask task;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			finish();
			break;
		case R.id.show_and_hide_pwd_btn:
			if (isHidden) {
				pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				showAndHidePwdBtn.setImageResource(R.drawable.hide_pwd_btn);
			}else {
				pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				showAndHidePwdBtn.setImageResource(R.drawable.show_pwd_btn);
			}
			isHidden = !isHidden;
			// Requests a redraw so the newly set transformation method takes effect on screen.
			pwdEdit.postInvalidate();
			break;
		case R.id.finish_btn:
			// phone and verifyCode come from extras of the Intent that started this screen and are
			// forwarded unchanged.
			String phone = getIntent().getStringExtra("phone");
			String verifyCode = getIntent().getStringExtra("verifyCode");
			String pwd = pwdEdit.getText().toString();
			String nickName = nickNameEdit.getText().toString();
			if (pwd == null || nickName == null){
				Toast.makeText(Register3.this, "请先完善您的信息", Toast.LENGTH_SHORT).show();
				return;
			}
			// A password rejected here ends the click with a toast, so no task is created and no
			// request is sent.
			if (!StringUtils.isValidPwd(pwd)) {
				Toast.makeText(Register3.this, "密码只能包含6~18位字母或数字", Toast.LENGTH_SHORT).show();
				return;
			}
			task = new RegisterTask();
			// The array order matters: doInBackground reads index 0 as phone, 1 as password, 2 as
			// the code and 3 as the nickname.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{phone,pwd,verifyCode,nickName});
			break;
		}
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register3);
		
		findViewById(R.id.return_btn).setOnClickListener(this);
		
		phoneTxt = (TextView) findViewById(R.id.phone_txt);
		phoneTxt.setText(getIntent().getStringExtra("phone"));
		pwdEdit = (EditText) findViewById(R.id.pwd_edit);
		nickNameEdit = (EditText) findViewById(R.id.nickName_edit);
		finishBtn = (Button) findViewById(R.id.finish_btn);
		finishBtn.setOnClickListener(this);
		showAndHidePwdBtn = (ImageView) findViewById(R.id.show_and_hide_pwd_btn);
		showAndHidePwdBtn.setOnClickListener(this);
		
		// One dialog is reused by every RegisterTask; onPreExecute shows it only if it is not
		// already showing.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.isRunning));
		
		// The same watcher is attached to both fields, so an edit in either one re-evaluates the
		// finish button.
		MyTextWatcher watcher = new MyTextWatcher();
		pwdEdit.addTextChangedListener(watcher);
		nickNameEdit.addTextChangedListener(watcher);
	}
	
	@Override
	public void onDestroy() {
		// task stays null if finish was never pressed; cancel(true) may interrupt the background
		// call if it is still running.
		if (task != null) {
			task.cancel(true);
		}
		super.onDestroy();
	}


	public class RegisterTask extends AsyncTask<String, Object, Result>{
		
		public String phone;
		public String password;
		
		private RegisterTask() {
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				phone = params[0];
				password = params[1];
				String phoneCode = params[2];
				String nickName = params[3];
				Result result = ApiClient.registerUser(getApp(),phone , password, phoneCode,nickName);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getCode().equals(REGISTER_OK)) {
					Toast.makeText(Register3.this, "注册成功", Toast.LENGTH_SHORT).show();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					// The caller receives the registered phone and password under the "phone" and
					// "pwd" extras, together with RESULT_OK.
					Intent data = new Intent();
					data.putExtra("phone", phone);
					data.putExtra("pwd", password);
					setResult(RESULT_OK, data);
					finish();
				}else {
					Toast.makeText(Register3.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				
			}else {
				Toast.makeText(Register3.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
		
	}
	
	public class MyTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each flag is true when its field has text. The button is enabled only when both
			// fields are non-empty; for example, password "abc123" with an empty nickname leaves
			// it disabled.
			boolean pwdEditEmpty = pwdEdit.getText().length() > 0;
		    boolean nickNameEditEmpty = nickNameEdit.getText().length() > 0;
		    if (pwdEditEmpty & nickNameEditEmpty) {
				finishBtn.setClickable(true);
				finishBtn.setEnabled(true);
			}else {
				finishBtn.setClickable(false);
				finishBtn.setEnabled(false);
			}
		}
		
	}
}
