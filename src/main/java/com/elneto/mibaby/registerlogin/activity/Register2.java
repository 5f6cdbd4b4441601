/*
 * Takes the phone number handed over by the previous screen, shows it grouped as +86 xxx xxxx
 * xxxx, and lets the user submit a six-character code or ask for a new one after a 90-second
 * countdown. The boolean extra fromResetPwd decides both which server call resends the code and
 * which screen follows a successful check (MiResetpwd4 or Register3). The countdown is a TimerTask
 * on a shared Timer that updates the view through runOnUiThread and counts down the time field. A
 * RESULT_OK from Register3 is passed back to this screen's caller.
 */
package com.elneto.mibaby.registerlogin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册-2-输入验证码
 *
 */
public class Register2 extends BabyActivity implements View.OnClickListener {

	/**
	 * Success code from the verification call, compared as a string.
	 */
	public static final String VERIFY_OK = "20018";// 验证码验证通过

	/**
	 * Matched in onActivityResult to forward Register3's result.
	 */
	public static final int REQUEST_CODE_FROM_REGISTER3 = 1;

	public String phone; // 手机号码
	public boolean fromResetPwd;
	public EditText yzmEdit; // 验证码编辑框
	public Button nextBtn; // 下一步
	public ProgressDialog dialog;
	public TextView regetTime;
	public TextView phoneTxt;

	/**
	 * Seconds left before resending is allowed; set to 90 by setTimer and lowered once per tick.
	 */
	public int time;
	/**
	 * Six digits with no digit directly before or after them. For example, "code 123456." yields
	 * "123456", but "1234567" yields no match.
	 */
	public String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";

	public Timer timer;
	public TimerTask timerTask;

	public VerifyTask verifyTask;
	public ReSendVerifyTask resendTask;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_FROM_REGISTER3 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register2);
		phone = getIntent().getStringExtra("phone");
		// When the extra is absent it defaults to false, which selects the registration path.
		fromResetPwd = getIntent().getBooleanExtra("MiResetPwdActivity2", false);
		initView();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		yzmEdit = (EditText) findViewById(R.id.yzm_edit);
		phoneTxt = (TextView) findViewById(R.id.phone_txt);

		// The early return also skips the click listeners, the dialog and the countdown, so none
		// of them exist when the number is missing or shorter than 11 characters.
		if (TextUtils.isEmpty(phone) || phone.length() < 11) {
			Toast.makeText(Register2.this, "请检查手机号码", Toast.LENGTH_SHORT).show();
			return;
		}

		// Example: "13800138000" becomes "+86  138 0013 8000". The length check above makes these
		// indexes valid, and characters past index 11 are dropped.
		String phone1 = phone.substring(0, 3);
		String phone2 = phone.substring(3, 7);
		String phone3 = phone.substring(7, 11);
		phoneTxt.setText("+86  " + phone1 + " " + phone2 + " " + phone3);

		findViewById(R.id.return_btn).setOnClickListener(this);

		nextBtn = (Button) findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(this);

		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.isRunning));

		regetTime = (TextView) findViewById(R.id.reGet);
		regetTime.setOnClickListener(this);

		// One Timer is created here; each later setTimer call schedules another task on it.
		timer = new Timer();
		setTimer();

		yzmEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Exactly six characters enable the button, matching the six-digit code length.
				if (s.length() == 6) {
					nextBtn.setClickable(true);
					nextBtn.setEnabled(true);
				} else {
					nextBtn.setClickable(false);
					nextBtn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 从文本中提取6位验证码
	 */
	private String patternCode(String content) {
		// Returns null for empty text or when no six-digit run is found.
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		Pattern p = Pattern.compile(patternCoder);
		Matcher matcher = p.matcher(content);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_btn:
			back();
			break;
		case R.id.next_btn:
			String verifyCode = yzmEdit.getText().toString();
			verifyTask = new VerifyTask();
			// The code is sent as typed, without trimming.
			verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phone, verifyCode);
			break;
		case R.id.reGet:
			resendTask = new ReSendVerifyTask();
			// Reads the number from the intent again, which holds the same value as the phone
			// field.
			resendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getIntent().getStringExtra("phone"));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// Cancelling pending tasks before finishing stops their onPostExecute from opening another
		// screen or showing a toast.
		if (verifyTask != null) {
			verifyTask.cancel(true);
		}

		if (resendTask != null) {
			resendTask.cancel(true);
		}

		finish();
	}

	private void setTimer() {
		regetTime.setTextColor(0x555555);
		regetTime.setEnabled(false);
		timerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// With a delay of 0 and a period of 1000 ms, the first tick shows "(90)"
						// and the later ticks count down to "(1)". At 0 the link is re-enabled and
						// the task cancels itself; time still drops to -1.
						if (time <= 0) {
							regetTime.setTextColor(getResources().getColor(R.color.cyan_btn));
							regetTime.setEnabled(true);
							regetTime.setText("获取验证码");
							timerTask.cancel();
						} else {
							regetTime.setTextColor(getResources().getColor(R.color.gray_normal));
							regetTime.setEnabled(false);
							regetTime.setText("获取验证码(" + time + ")");
						}
						time--;
					}

				});
			}
		};
		// time must be reset before scheduling, because the first tick runs almost immediately.
		time = 90;
		timer.schedule(timerTask, 0, 1000);
	}

	public class VerifyTask extends AsyncTask<String, Object, Result> {

		public String phone;
		public String verifyCode;

		private VerifyTask() {
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				phone = params[0];
				verifyCode = params[1];
				return ApiClient.validateCaptcha(getApp(), phone, verifyCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null) {
				// Phone and code are passed on together. The reset path starts MiResetpwd4 without
				// a result, while the registration path waits for Register3's result.
				if (result.getCode().equals(VERIFY_OK)) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					if (fromResetPwd) {
						Intent intent = new Intent(Register2.this, MiResetpwd4.class);
						intent.putExtra("phone", phone);
						intent.putExtra("verifyCode", verifyCode);
						startActivity(intent);
					} else {
						Intent intent = new Intent(Register2.this, Register3.class);
						intent.putExtra("phone", phone);
						intent.putExtra("verifyCode", verifyCode);
						startActivityForResult(intent, REQUEST_CODE_FROM_REGISTER3);
					}
				} else {
					Toast.makeText(Register2.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			} else {
				Toast.makeText(Register2.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}

	public class ReSendVerifyTask extends AsyncTask<String, Object, Result> {

		private ReSendVerifyTask() {
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				// The same fromResetPwd flag that picks the next screen also picks the send endpoint
				// here.
				if (fromResetPwd) {
					// Reset-password users get their code from a different endpoint, selected by
					// the same flag that picks the next screen.
					return ApiClient.resetPWDSendVerifyCode(getApp(), params[0]);
				} else {
					return ApiClient.sendVerifyCode(getApp(), params[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null) {
				// Same value as Register1.VERIFY_IS_SEND. On success the countdown restarts from
				// 90 with a new task.
				if (result.getCode().equals("10000")) {
					Toast.makeText(Register2.this, "验证码已发送到您的手机", Toast.LENGTH_SHORT).show();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					// 开始倒计时
					setTimer();

				} else {
					Toast.makeText(Register2.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			} else {
				Toast.makeText(Register2.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}

}
