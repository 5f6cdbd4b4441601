/*
 * Handles phone-and-password login. The phone field is filled in from a newPhone extra or the
 * stored uid, the inputs are checked against PHONE_PATTERN and PWD_PATTERN, and
 * MibabyApplication.login reports back through a LoginCompletedListener. On success the push alias
 * is set and the user goes to Main or GuideCreateChild, depending on couldJumpMainPage. On a first
 * login the user is sent to MiLoginChangeCode2, and the credentials it returns are used to log in
 * again. Registration through Register1 returns a phone and password that start an automatic
 * login.
 */
package com.elneto.mibaby.registerlogin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.activity.GuideCreateChild;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.utils.GetEinfo;
import com.elneto.mibaby.utils.Loger;

import java.util.Set;

public class MiLoginActivity extends BabyActivity implements View.OnClickListener,
		TextWatcher {

	public EditText phoneNumber;
	public EditText password;
	public Button bt_login;
	public TextView login_register;
	public TextView login_forget;
	public String newPhone;
	public ProgressDialog progressDialog;
	public RelativeLayout ph;
	public LinearLayout pw;
	public ImageView icon_cancle_user;
	public String pwd;
	public String phone;
	/**
	 * Six to eighteen ASCII letters or digits: "abc123" passes, while "abc12" and "abc_123" fail.
	 */
	public static final String PWD_PATTERN = "^[a-zA-Z0-9]{6,18}$";
	/**
	 * A 1 followed by exactly ten digits, eleven characters in all.
	 */
	public static final String PHONE_PATTERN = "^[1]{1}[0-9]{10}$";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mi_longin2);
		ph = (RelativeLayout) findViewById(R.id.longin_userPhone);
		pw = (LinearLayout) findViewById(R.id.login_pwd);
		icon_cancle_user = (ImageView) findViewById(R.id.icon_cancle_user);
		phoneNumber = (EditText) findViewById(R.id.mi_login_name);
		password = (EditText) findViewById(R.id.mi_login_pwd);
		// Last stored user id from private preferences; it fills the phone field when no usable
		// newPhone extra is given.
		String uid = getSharedPreferences("mibaby_private", MODE_PRIVATE).getString("uid", "");

		// The watcher is attached before the field is filled in below, so those setText calls also
		// update the clear icon's visibility.
		phoneNumber.addTextChangedListener(this);

		login_register = (TextView) findViewById(R.id.mi_longin_register);
		login_register.setOnClickListener(this);
		login_forget = (TextView) findViewById(R.id.mi_longin_forget);
		login_forget.setOnClickListener(this);
		bt_login = (Button) findViewById(R.id.mi_login_bt_longin);
		bt_login.setOnClickListener(this);
		// A non-empty newPhone extra wins over the stored uid; a missing or empty one falls back
		// to it.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getString("newPhone") != null
					&& (!"".equals(getIntent().getExtras().getString("newPhone")))) {
				newPhone = getIntent().getExtras().getString("newPhone");
				phoneNumber.setText(newPhone);
			} else {
				phoneNumber.setText(uid);
			}
		} else {
			phoneNumber.setText(uid);
		}

		icon_cancle_user.setOnClickListener(this);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 comes from MiLoginChangeCode2 after a first-login password reset. Its
		// phonenumber and password extras are used to log in again, passing "" as the third
		// argument where MiUserLogin passes GetEinfo output.
		if (requestCode == 0) {
			try {
				getApp()
						.login(
								data.getStringExtra("phonenumber"),
								data.getStringExtra("password"),
								"",
								new MibabyApplication.LoginCompletedListener() {

									@Override
									public void onLoginAppServerFailed(
											String error,
											String msg, String message) {
										progressDialog.dismiss();
										Toast.makeText(MiLoginActivity.this, message,
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onLoginSuccess(String easemobId) {
										progressDialog.dismiss();
										JPushInterface
												.setAlias(getApp(), 1, easemobId);
										Intent intent = new Intent();
										// Same routing as a normal login: Main when
										// couldJumpMainPage allows it, otherwise GuideCreateChild.
										if (getApp().couldJumpMainPage()){
											intent.setClass(MiLoginActivity.this,
													Main.class);
										}else{
											intent.setClass(MiLoginActivity.this,
													GuideCreateChild.class);
										}
											
										startActivity(intent);
										finish();
									}

									@Override
									public void onFirstLogin() {
										progressDialog.dismiss();
										Toast.makeText(MiLoginActivity.this,
												"您第一次登录，为了保证账号安全，请重置密码！",
												Toast.LENGTH_LONG).show();
										Intent intent = new Intent();
										intent.setClass(MiLoginActivity.this,
												MiLoginChangeCode2.class);
										startActivityForResult(intent, -1);
									}

									@Override
									public void onFailed(String error,
											String msg, String message) {
										progressDialog.dismiss();
										Toast.makeText(MiLoginActivity.this, message,
												Toast.LENGTH_SHORT).show();

									}
								});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String phone = null;
				String pwd = null;
				// Catches the exception thrown when data is null, leaving both values null so no
				// login is attempted.
				try {
					phone = data.getStringExtra("phone");
					pwd = data.getStringExtra("pwd");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(phone != null)
					phoneNumber.setText(phone);
				
				if (pwd != null) {
					password.setText(pwd);
				}
				if (phone != null && pwd != null) {
					MiUserLogin();
				}
			}		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void toMiRegister() {
		Intent intent = new Intent();
		intent.setClass(this, Register1.class);
		startActivityForResult(intent, 1);
	}

	private void toMiResetPwd() {
		String phone1 = phoneNumber.getText().toString();
		Intent intent = new Intent();
		intent.setClass(this, MiResetPwdActivity2.class);
		// The current phone text is passed to the reset screen only when it is non-empty.
		if (phone1 != null && !(("").equals(phone1)))
			intent.putExtra("phone1", phone1);
		startActivity(intent);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.mi_longin_register:
			toMiRegister();
			break;
		case R.id.mi_longin_forget:
			toMiResetPwd();
			break;
		case R.id.mi_login_bt_longin:
			MiUserLogin();
			break;
		case R.id.icon_cancle_user:
			phoneNumber.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order: network, then phone, then password. Each failure shows a toast and
	 * returns before the progress dialog is created. After that, the listener callbacks or the
	 * catch block dismiss the dialog.
	 */
	private void MiUserLogin() {
		if (!getApp().isNetworkConnected()) {
			Toast.makeText(MiLoginActivity.this, "请检查网络连接", Toast.LENGTH_LONG)
					.show();
			return;
		}

		phone = phoneNumber.getText().toString();
		pwd = password.getText().toString();
		if (!isValidPhone(phone)) {
			Toast.makeText(MiLoginActivity.this, "请输入正确的手机号",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(!isValidPwd(pwd)){
			Toast.makeText(MiLoginActivity.this, "请输入正确的密码",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		 // Made non-cancelable, so only a callback or the catch block below closes it.
		 progressDialog = new ProgressDialog(MiLoginActivity.this);
		 	progressDialog.setMessage("登录中...");
			progressDialog.setCancelable(false);
			progressDialog.show();

		try {
			getApp().login(phone, pwd,  GetEinfo.getEinfo(MiLoginActivity.this),
					new MibabyApplication.LoginCompletedListener() {

						@Override
						public void onLoginSuccess(String easemobId) {
							progressDialog.dismiss();
							// The push alias here is the app's user id, not the easemobId that the
							// callback receives.
							String userId = getApp().getUserInfo().getId();
							JPushInterface.setAlias(getApp(), userId,
									new TagAliasCallback() {

										@Override
										public void gotResult(int paramInt,
												String aliasName,
												Set<String> paramSet) {
											Loger.i("JPush", "set alias  ==  " + aliasName);
										}
									});
							Intent intent = new Intent();
							if (MibabyApplication.getInstance().couldJumpMainPage()){
								intent.setClass(MiLoginActivity.this,
										Main.class);
							}else{
								intent.setClass(MiLoginActivity.this,
										GuideCreateChild.class);
							}
							startActivity(intent);
							finish();
						}

						@Override
						public void onLoginAppServerFailed(String error,
								String msg, String message) {
							progressDialog.dismiss();
							Toast.makeText(MiLoginActivity.this, message,
									Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onFirstLogin() {
							progressDialog.dismiss();
							Toast.makeText(MiLoginActivity.this,
									"您第一次登录，为了保证账号安全，请重置密码！",
									Toast.LENGTH_LONG).show();
							Intent intent = new Intent();
							// The typed phone is sent as the phone extra; the reset screen's
							// result comes back to onActivityResult under request 0.
							intent.putExtra("phone", phoneNumber.getText()
									.toString());
							intent.setClass(MiLoginActivity.this,
									MiLoginChangeCode2.class);
							startActivityForResult(intent, 0);
						}

						@Override
						public void onFailed(String error, String msg,
								String message) {
							// Unlike onLoginAppServerFailed, which shows the server message, this
							// path always shows the generic net_error text.
							progressDialog.dismiss();
							Toast.makeText(MiLoginActivity.this,
									R.string.net_error, Toast.LENGTH_SHORT).show();

						}
					});

		} catch (Exception e) {
			// An exception thrown by login itself is handled the same way as onFailed.
			e.printStackTrace();
			progressDialog.dismiss();
			Toast.makeText(MiLoginActivity.this, R.string.net_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Warns on every resume when there is no connection, but leaves the login button usable;
		// MiUserLogin checks the network again before logging in.
		if (!getApp().isNetworkConnected()) {
			Toast.makeText(MiLoginActivity.this, R.string.check_net,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear icon shows only while the phone field has text; tapping it empties the field
		// through onClick, which hides the icon again.
		if (phoneNumber.getText().toString().equals("")) {
			icon_cancle_user.setVisibility(View.GONE);
		} else {
			icon_cancle_user.setVisibility(View.VISIBLE);
		}
	}
	
	private boolean isValidPhone(String phone) {
		// TextUtils.isEmpty handles both null and "", so matches never sees null.
		if (TextUtils.isEmpty(phone)) {
			return false;
		}else {
			return phone.matches(PHONE_PATTERN);
		}
	}
	
	private boolean isValidPwd(String pwd){
		if (TextUtils.isEmpty(pwd)) {
			return false;
		}else {
			return pwd.matches(PWD_PATTERN);
		}
	}

}
