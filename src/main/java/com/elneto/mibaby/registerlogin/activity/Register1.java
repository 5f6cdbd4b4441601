/*
 * Walks a user through the first registration step: an 11-character phone number is checked
 * locally, then the server is asked whether it may register, and only then is a verification code
 * sent and the code-entry screen opened. The two tasks run in a chain: ValidatePhoneTask shows the
 * shared progress dialog, and on success it starts SendVerifyTask, which closes that dialog in
 * each of its branches. When the code-entry screen finishes with RESULT_OK, its result is handed
 * back to this screen's caller. Pending tasks are cancelled in onDestroy.
 */
package com.elneto.mibaby.registerlogin.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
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
import com.elneto.mibaby.views.RegisterDialog;

/**
 * 注册-1-输入手机号码
 */
public class Register1 extends BabyActivity {

	/**
	 * The server's result code is compared against these string values. OK, FORM_ERROR and
	 * IS_REGISTER are handled after the phone check, and VERIFY_IS_SEND after the send-code call.
	 */
	public static final String VERIFY_IS_SEND = "10000"; // 验证码已发送
	public static final String OK = "10029"; // 该手机号可以注册
	public static final String FORM_ERROR = "10001"; // 请输入正确的手机号
	public static final String IS_REGISTER = "10002";// 该号码已注册，是否直接登录眯宝贝？

	/**
	 * Used when starting Register2, and matched in onActivityResult.
	 */
	public static final int REQUEST_COED_FROM_REGISTER2 = 1;

	public ImageView returnBtn; // 返回按钮
	public Button nextBtn; // 下一步按钮
	public EditText phoneEdit; // 手机号码的编辑框
	public TextView license; // 眯宝贝用户服务及隐私保护协议

	public ValidatePhoneTask task;
	public SendVerifyTask sendVerifyTask;
	public ProgressDialog dialog;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The data Register2 returns is passed on as this screen's own result, so a finished
		// registration unwinds the whole chain back to whoever started Register1.
		if (requestCode == REQUEST_COED_FROM_REGISTER2 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register1);
		initView();
	}

	/**
	 * 初始化界面内容
	 */
	private void initView() {

		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		returnBtn = (ImageView) findViewById(R.id.return_btn);
		nextBtn = (Button) findViewById(R.id.next_btn);

		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the length is tested here, so any 11 characters enable the button; the
				// regex in the click handler checks the format.
				if (s.length() == 11) {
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

		SpannableString spanText = new SpannableString("点击上面的“下一步”按钮，即表示已阅读并同意《眯宝贝用户服务及隐私保护协议》");
		// The offsets are tied to the literal above: the text before index 21 is grey, and
		// characters 22 to 37 are cyan and underlined. Editing the text means recomputing these
		// ranges.
		spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)), 0, 21,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cyan_btn)), 22, 38,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanText.setSpan(new UnderlineSpan(), 22, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		license = (TextView) findViewById(R.id.license);
		license.setText(spanText);

		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = phoneEdit.getText().toString().trim();
				if (isMobile(phone)) {
					// 1、先判断是否注册
					task = new ValidatePhoneTask();
					// Runs on the thread pool rather than the default serial executor, so it does
					// not wait behind other AsyncTasks.
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phone);
				} else {
					Toast.makeText(Register1.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				}
			}
		});

		license.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Register1.this, Agreement.class));

			}
		});

		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// This one dialog is shared by both tasks, so it must exist before any click can start
		// them.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.isRunning));
	}

	@Override
	public void onDestroy() {
		// cancel(true) interrupts the background call and stops onPostExecute from running, so no
		// toast or new screen appears after this activity is gone.
		if (sendVerifyTask != null) {
			sendVerifyTask.cancel(true);
		}

		if (task != null) {
			task.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * 判断是否为手机号码：1开头，后面10位
	 */
	private boolean isMobile(String phone) {
		// The whole string must match a 1 followed by exactly ten digits. For example,
		// "13800138000" passes, while "1380013800" (ten digits) and "23800138000" fail.
		String regex = "^[1][0-9]{10}";
		return phone.trim().matches(regex);
	}

	/**
	 * First network step; onPostExecute decides whether to send a code, offer login, or show an
	 * error.
	 */
	public class ValidatePhoneTask extends AsyncTask<String, Object, Result> {

		public String phone;

		private ValidatePhoneTask() {
		}

		@Override
		public Result doInBackground(String... params) {
			// The phone is kept in a field so that onPostExecute can pass it to SendVerifyTask or
			// back to the caller.
			phone = params[0];
			try {
				return ApiClient.validatePhone(getApp(), phone);
			} catch (Exception e) {
				// Any exception ends in a null result, which onPostExecute reports as a network
				// error.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null) {
				// The dialog is deliberately left showing here; SendVerifyTask has no onPreExecute
				// and dismisses it when it finishes.
				if (result.getCode().equals(OK)) {
					sendVerifyTask = new SendVerifyTask();
					sendVerifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phone);
				} else if (result.getCode().equals(IS_REGISTER)) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					// The button background changes while the login prompt is open, and the
					// negative button restores btn_next.
					nextBtn.setBackgroundResource(R.drawable.btn_next_change_blue);
					final RegisterDialog.Builder builder = new RegisterDialog.Builder(Register1.this);
					builder.setMessage("该手机号码已注册，是否直接登录眯宝贝？");
					builder.setNegativeButton(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							nextBtn.setBackgroundResource(R.drawable.btn_next);
						}
					});
					builder.setPositiveButton(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 已注册，把手机号返回给调用方
							Intent resultIntent = new Intent();
							// The caller receives the already-registered number under "phone" with
							// RESULT_OK, the same result code the full registration path returns.
							resultIntent.putExtra("phone", phone);
							setResult(RESULT_OK, resultIntent);
							finish();
						}
					});
					builder.create().show();
				} else if (result.getCode().equals(FORM_ERROR)) {
					Toast.makeText(Register1.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				} else {
					// Any unrecognised code is treated the same way as a failed request.
					Toast.makeText(Register1.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			} else {
				Toast.makeText(Register1.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}

	/**
	 * Second network step: it asks the server to send the code and moves to Register2 on success.
	 */
	public class SendVerifyTask extends AsyncTask<String, Object, Result> {

		public String phone;

		private SendVerifyTask() {
		}

		@Override
		public Result doInBackground(String... params) {
			phone = params[0];
			try {
				return ApiClient.sendVerifyCode(getApp(), phone);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only VERIFY_IS_SEND moves forward; any other code shows the server's own
				// message.
				if (result.getCode().equals(VERIFY_IS_SEND)) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					// 进入输入验证码界面
					Intent intent = new Intent(Register1.this, Register2.class);
					intent.putExtra("phone", phone);
					// Started for a result so that onActivityResult can forward Register2's
					// outcome.
					startActivityForResult(intent, REQUEST_COED_FROM_REGISTER2);
				} else {
					Toast.makeText(Register1.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			} else {
				Toast.makeText(Register1.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}
}
