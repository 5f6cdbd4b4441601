/*
 * Completes a password reset with the phone number and verification code passed in by the previous
 * screen, then logs in with the new password. The finish button is enabled only while both
 * password fields are non-empty. The click validates the entries, stores the confirmation in pwd2
 * and calls postPwd, which runs PostPwdTask on the thread pool while the dialog field is shown.
 * Code 10020 leads to toMain, which logs in through the application object with phoneNo and pwd2,
 * registers a push alias and opens Main or GuideCreateChild.
 */
package com.elneto.mibaby.registerlogin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.activity.GuideCreateChild;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.utils.Loger;

import java.util.Set;

public class MiResetpwd4 extends BabyActivity implements View.OnClickListener {
    // 密码为6~18位字母或数字
    public static final String PWD_PATTERN = "^[a-zA-Z0-9]{6,18}$";
    public EditText reset_pwd, reset_pwd_ok;
    public ImageView look_img1, look_img2;
    public boolean lookPwd = false, lookPwd2 = false;
    public Button finish_btn;
    /**
     * Two dialogs are kept apart: dialog covers the reset request and progressDialog covers the
     * login that follows, and each flow closes its own.
     */
    public ProgressDialog progressDialog;
    public PostPwdTask postPwdTask;
    public ProgressDialog dialog;
    public String phoneNo, pwd2, verifyCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mi_resetpwd4);
        phoneNo = getIntent().getStringExtra("phone");
        // Both extras come from the launching Intent and are sent unchanged together with the new
        // password; either is null if the extra is absent.
        verifyCode = getIntent().getStringExtra("verifyCode");
        reset_pwd = (EditText) findViewById(R.id.reset_pwd);
        reset_pwd_ok = (EditText) findViewById(R.id.reset_pwd_ok);
        TextView tv = (TextView) findViewById(R.id.reset_pwd_phone);
        tv.setText(phoneNo);
        look_img1 = (ImageView) findViewById(R.id.look_img1);
        look_img1.setOnClickListener(this);
        look_img2 = (ImageView) findViewById(R.id.look_img2);
        look_img2.setOnClickListener(this);
        finish_btn = (Button) findViewById(R.id.reset_finish_btn);
        finish_btn.setOnClickListener(this);

        // A single watcher serves both fields because the button state depends on both lengths
        // together.
        MyTextWatcher watcher = new MyTextWatcher();
        reset_pwd.addTextChangedListener(watcher);
        reset_pwd_ok.addTextChangedListener(watcher);

    }

    public class MyTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // The non-short-circuit & evaluates both lengths, which gives the same result as &&.
            // Only emptiness is checked here; the pattern is checked on click.
            boolean btnEnable = reset_pwd.getText().length() > 0
                    & reset_pwd_ok.getText().length() > 0;
            if (btnEnable) {
                finish_btn.setClickable(true);
                finish_btn.setEnabled(true);
            } else {
                finish_btn.setClickable(false);
                finish_btn.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public void back(View view) {
        finish();
    }

    private boolean isValidPwd(String string) { // 验证密码
        if (!TextUtils.isEmpty(string) && string.matches(PWD_PATTERN)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.look_img1:
            if (lookPwd) {
                look_img1.setImageResource(R.drawable.hide_pwd_btn);
                reset_pwd
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                lookPwd = false;
            } else {
                reset_pwd
                        .setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                look_img1.setImageResource(R.drawable.show_pwd_btn);
                lookPwd = true;
            }
            break;
        case R.id.look_img2:
            if (lookPwd2) {
                look_img2.setImageResource(R.drawable.hide_pwd_btn);
                reset_pwd_ok
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                lookPwd2 = false;
            } else {
                reset_pwd_ok
                        .setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                look_img2.setImageResource(R.drawable.show_pwd_btn);
                lookPwd2 = true;
            }
            break;
        case R.id.reset_finish_btn:
            // A tap while the previous request is pending or running returns early, so only one
            // reset request is in flight at a time.
            if (postPwdTask != null
                    && postPwdTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }
            String pwd1 = reset_pwd.getText().toString().trim();
            // pwd2 is kept in a field because toMain logs in with it after the request succeeds.
            pwd2 = reset_pwd_ok.getText().toString().trim();
            // Format is checked before equality, so any invalid or empty entry shows the format
            // message even if the two entries also differ.
            if (isValidPwd(pwd1) && isValidPwd(pwd2)) {
                if (pwd1.equals(pwd2)) {
                    postPwd(phoneNo, verifyCode, pwd2);
                } else {
                    Toast.makeText(this, "两次密码不一致,请重新输入", Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                Toast.makeText(this, "密码只能包含6~18位字母或数字",
                        Toast.LENGTH_SHORT).show();
            }
            break;

        }

    }

    /**
     * The values map to params[0..2] in the order ApiClient.resetPwd takes them: phone, code,
     * password. The dialog ignores the back key and closes in onPostExecute.
     */
    private void postPwd(String phone, String code, String pwd) {
        dialog = new ProgressDialog(this);
        dialog.setMessage("请稍后...");
        dialog.setCancelable(false);
        dialog.show();
        postPwdTask = new PostPwdTask();
        postPwdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phone,
                code, pwd);
    }

    public class PostPwdTask extends AsyncTask<String, Object, Result> {

        /**
         * Set only by onProgressUpdate, which already shows the network error; when true,
         * onPostExecute shows nothing more.
         */
        public boolean failed;

        @Override
        public void onPostExecute(Result result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (!failed) {
                if (result != null) {
                    // 重置密码成功后登录
                    if (result.getCode().equals("10020")) {
                        toMain();
                    }
                    // The server's message is shown for success and failure codes alike. A null
                    // result, such as the one returned after an exception, shows the generic
                    // network error instead.
                    Toast.makeText(MiResetpwd4.this, result.getMessage(),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MiResetpwd4.this, R.string.net_error,
                            Toast.LENGTH_SHORT).show();
                }
            }

        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.resetPwd(getApp(), params[0], params[1],
                        params[2]);
            } catch (Exception e) {
                e.printStackTrace();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            // Null is returned when resetPwd throws, and onPostExecute maps that null to the
            // network error message.
            return null;
        }

        @Override
        public void onProgressUpdate(Object... values) {
            if (values != null && values.length > 0
                    && values[0] instanceof Exception) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                failed = true;
                Toast.makeText(MiResetpwd4.this, R.string.net_error,
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 表示按返回键
            back(null);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs only after a successful reset. Its dialog is closed by whichever login callback fires;
     * an exception thrown by the login call itself is only logged.
     */
    private void toMain() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("登录中...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            // The third argument is an empty string; phoneNo and pwd2 are the values just used in
            // the reset request.
            getApp().login(phoneNo, pwd2, "",
                    new MibabyApplication.LoginCompletedListener() {

                        @Override
                        public void onFailed(String arg0, String arg1,
                                String arg2) {
                            // onFailed shows a fixed network warning, while onLoginAppServerFailed
                            // shows its third argument as the message.
                            progressDialog.dismiss();
                            Toast.makeText(MiResetpwd4.this, R.string.net_warn,
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onLoginAppServerFailed(String arg0,
                                String arg1, String arg2) {
                            progressDialog.dismiss();
                            Toast.makeText(MiResetpwd4.this, arg2,
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onLoginSuccess(String userInfo) {
                            progressDialog.dismiss();
                            final String myid;
                            // The user id from the application's user info becomes the push alias;
                            // the alias callback only logs the result.
                            myid = getApp().getUserInfo().getId();
                            // 添加alias 的逻辑
                            JPushInterface.setAlias(getApp(), myid,
                                    new TagAliasCallback() {

                                        @Override
                                        public void gotResult(int arg0,
                                                String alias, Set<String> arg2) {
                                            Loger.i("JPush", "set alias  ==  "
                                                    + alias);
                                        }
                                    });
                            Intent intent = new Intent();

                            // couldJumpMainPage chooses the destination: Main when it returns
                            // true, otherwise GuideCreateChild.
                            if (getApp().couldJumpMainPage()) {// 可以跳转主页面
                                intent.setClass(MiResetpwd4.this, Main.class);
                            } else {
                                intent.setClass(MiResetpwd4.this,
                                        GuideCreateChild.class);
                            }
                            startActivity(intent);

                        }

                        @Override
                        public void onFirstLogin() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
