/*
 * Lets the user enter a nickname and a new password, sends them to the server in the background,
 * and on success returns the password to the calling screen. onCreate reads the "phone" extra and
 * connects the two eye icons and the finish button to onClick. The finish branch checks both
 * password entries and calls postPwd. postPwd shows a non-cancelable dialog and starts
 * ClearUserTask on the thread pool. For code 10049, ClearUserTask sets RESULT_OK with pwd2 and
 * phoneNo and finishes, so the click must fill pwd2 before the task reads it.
 */
package com.elneto.mibaby.registerlogin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;

public class MiLoginChangeCode2 extends BabyActivity implements View.OnClickListener {
    // 密码为6~18位字母或数字
    public static final String PWD_PATTERN = "^[a-zA-Z0-9]{6,18}$";
    public EditText reset_pwd, reset_pwd_ok,reset_nick;
    public ImageView look_img1, look_img2;
    public boolean lookPwd = false, lookPwd2 = false;
    public Button finish_btn;
    /**
     * pwd2 is filled by the finish click and later put into the result Intent; phoneNo comes from
     * the launching Intent and is null if the extra is absent.
     */
    public String pwd1, pwd2, phoneNo,nick;
    public ProgressDialog progressDialog;
    public ClearUserTask clear;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mi_login_changecode2);
        phoneNo = getIntent().getStringExtra("phone");
        reset_pwd = (EditText) findViewById(R.id.reset_pwd);
        reset_pwd_ok = (EditText) findViewById(R.id.reset_pwd_ok);
        reset_nick = (EditText) findViewById(R.id.reset_nick);
        look_img1 = (ImageView) findViewById(R.id.look_img1);
        look_img1.setOnClickListener(this);
        look_img2 = (ImageView) findViewById(R.id.look_img2);
        look_img2.setOnClickListener(this);
        finish_btn = (Button) findViewById(R.id.reset_finish_btn);
        finish_btn.setOnClickListener(this);
    }

    public void back(View view) {
        finish();
    }

    /**
     * Null or empty input returns false before the regex runs; otherwise the result is whether the
     * whole string matches PWD_PATTERN.
     */
    private boolean isValidPwd(String string) { // 验证密码
        if (TextUtils.isEmpty(string)) {
            return false;
        } else if (string.matches(PWD_PATTERN)) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each eye icon switches its own field between masked and plain text; lookPwd and lookPwd2
        // hold the current state so the next tap reverses it.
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
            // Entries are trimmed before checking, so " abc123 " is accepted as "abc123". Only the
            // passwords are validated; the trimmed nickname is sent as it is, even when empty.
            nick = reset_nick.getText().toString().trim();
            pwd1 = reset_pwd.getText().toString().trim();
            pwd2 = reset_pwd_ok.getText().toString().trim();
            // Format is checked before equality, so empty, too short or symbol-containing input
            // shows the letters-and-digits message even if the two fields also differ.
            if (isValidPwd(pwd1) && isValidPwd(pwd2)) {
                if (pwd1.equals(pwd2)) {
                    postPwd(nick, pwd2);
                } else {
                    Toast.makeText(this, "两次密码不一致,请重新输入", Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                Toast.makeText(this, "密码只能包含字母和数字", Toast.LENGTH_SHORT).show();
            }
            break;

        }

    }

    /**
     * The arguments reach doInBackground as params[0] = nick and params[1] = pwd. The dialog
     * ignores the back key and is closed in onPostExecute.
     */
    private void postPwd(String nick,String pwd) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍后...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        clear = new ClearUserTask();
        clear.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, nick, pwd);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back(null) finishes the activity; the key event is still passed to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 表示按返回键
            back(null);
        }
        return super.onKeyDown(keyCode, event);
    }
    public class ClearUserTask extends AsyncTask<String, Object, Result> {

        /**
         * Set only by onProgressUpdate; while true, onPostExecute closes the dialog and does
         * nothing else.
         */
        public boolean failed;

        @Override
        public void onPostExecute(Result result) {
            progressDialog.dismiss();
            if (!failed) {
                try {
                    // Only code "10049" counts as success. The caller reads the extras "password"
                    // and "phonenumber".
                    if (result != null && result.getCode().equals("10049")) {
                        Intent intent = new Intent();
                        intent.putExtra("password", pwd2);
                        intent.putExtra("phonenumber", phoneNo);
                        // setResult comes before finish so that the Intent carrying the password
                        // reaches the caller's result callback.
                        setResult(RESULT_OK, intent);
                        finish();
                        Toast.makeText(MiLoginChangeCode2.this,
                                result.getMessage(), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // If result is null a generic network message is shown instead.
                        Toast.makeText(MiLoginChangeCode2.this,
                                result != null ? result.getMessage() : getString(R.string.net_error),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception ex) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ex.printStackTrace();

                }
            }
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                // Returns null when the call throws, and onPostExecute turns that null into the
                // generic network message.
                return ApiClient.clearUser(getApp(), params[0], params[1]);
            } catch (Exception e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Object... values) {
            // Reacts only when the first progress value is an Exception: it marks the task failed
            // and closes the dialog.
            if (values != null && values.length > 0 && values[0] instanceof Exception) {
                failed = true;
                progressDialog.dismiss();
            }
        }

    }
}
