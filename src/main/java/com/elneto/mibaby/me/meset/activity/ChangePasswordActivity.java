/*
 * Lets the user set a new password after confirming the current one. onCreate reads the stored
 * password from the "mibaby_private" preferences and decodes it with CryptoUtils. A text watcher
 * on the old-password field compares each edit against that value and enables the save button only
 * on a match. changePwd checks the new password's format and that both entries agree, then
 * ModifyPwdTask sends only the new password. On the success code the screen returns RESULT_OK and
 * finishes.
 */
package com.elneto.mibaby.me.meset.activity;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.utils.CryptoUtils;

public class ChangePasswordActivity extends BabyActivity {

    public EditText etOldPassword;
    public EditText pwd1;
    public EditText pwd2;
    public TextView tvSavePwd;
    public ImageView ivIcon;
    public TextView tvIcon;

    /**
     * Six to eighteen ASCII letters or digits, and nothing else.
     */
    public static final String PWD_PATTERN = "^[a-zA-Z0-9]{6,18}$";

    /**
     * The decoded current password, or "" when none is stored. The watcher set up in initView
     * compares the old-password field with it.
     */
    public String pwd;

    public ModifyPwdTask modifyPwd;

    public void back(View view) {
        finish();
    }

    /**
     * 修改密码
     */
    public void changePwd(View view) {
        // Neither entry is trimmed, so a leading or trailing space makes the value fail
        // PWD_PATTERN.
        String password1 = pwd1.getText().toString();
        String password2 = pwd2.getText().toString();
        if (isValidPwd(password1)) {
            // The two entries are compared only after the first passes the format check. A badly
            // formed password therefore shows the format message even when the entries also
            // differ.
            if (password1.equals(password2)) {
                try {
                    modifyPwd(password2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "两次密码输入不一致,请重新输入", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "请输入6-18位数字或字母组合", Toast.LENGTH_SHORT).show();
        }
    }

    public void modifyPwd(String pwd) {
        modifyPwd = new ModifyPwdTask();
        // The new password travels as the task's params[0]. The old password is checked only
        // locally and is never sent.
        modifyPwd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pwd);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // The stored value is decoded only when it is non-empty; otherwise pwd stays "".
        pwd = getSharedPreferences("mibaby_private", MODE_PRIVATE).getString("pwd", "");
        if (pwd != null && !pwd.equals(""))
            pwd = CryptoUtils.decode("CRYPTO_KEY_PLACEHOLDER", pwd);

        etOldPassword = (EditText) findViewById(R.id.etOldPassword);
        pwd1 = (EditText) findViewById(R.id.user_info_pwd1);
        pwd2 = (EditText) findViewById(R.id.user_info_pwd2);
        tvSavePwd = (TextView) findViewById(R.id.tvSavePwd);
        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        tvIcon = (TextView) findViewById(R.id.tvIcon);

        // initView uses the views found above, so it must run after the findViewById calls.
        initView();
    }

    public class ModifyPwdTask extends AsyncTask<String, Object, Result> {
        /**
         * Set by onProgressUpdate when the API call throws. The error toast has then already been
         * shown and the result is null, so onPostExecute skips its handling.
         */
        public boolean netErrorOccurred;

        @Override public Result doInBackground(String... params) {
            try {
                return ApiClient.updatePassword(getApp(), params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
            }
            return null;
        }

        @Override public void onPostExecute(Result result) {
            // Progress updates are delivered on the main thread before onPostExecute. The flag is
            // therefore already set when this runs after a failure.
            if (!netErrorOccurred) {
                // Only "21004" counts as success. RESULT_OK tells the calling screen that the
                // password changed, and the message asks the user to log in again.
                if (result.getCode().equals("21004")) {
                    getApp().saveSysData();

                    Toast.makeText(ChangePasswordActivity.this, "密码修改成功,请重新登录！",
                            Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(ChangePasswordActivity.this, "修改失败,请重试!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override public void onProgressUpdate(Object... values) {
            if (values != null && values.length > 0) {
                if (values[0] instanceof Exception) {
                    netErrorOccurred = true;
                    Toast.makeText(ChangePasswordActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 判断密码是否合法
     * @param pwd 需要判断的密码
     * @return 是合法密码时返回true，否则false
     */
    private boolean isValidPwd(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return false;
        }

        return pwd.matches(PWD_PATTERN);
    }

    /**
     * Wires the old-password watcher; only afterTextChanged does any work.
     */
    private void initView() {
        etOldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void afterTextChanged(Editable s) {
                // Handles three states. A match shows the yes icon and makes the save button
                // clickable. An empty field hides both icon views and makes the button
                // unclickable. Any other text shows the error icon and message, makes the button
                // unclickable and greys its background.
                if (etOldPassword.getText().toString().equals(pwd)) {
                    ivIcon.setImageResource(R.drawable.icon_yes);
                    tvIcon.setText("");
                    ivIcon.setVisibility(View.VISIBLE);
                    tvIcon.setVisibility(View.VISIBLE);
                    tvSavePwd.setClickable(true);
                    tvSavePwd.setBackgroundResource(R.drawable.grass_button_normal);
                }else if(etOldPassword.getText().toString().equals("")){
                    ivIcon.setVisibility(View.INVISIBLE);
                    tvIcon.setVisibility(View.INVISIBLE);
                    tvSavePwd.setClickable(false);
                    tvSavePwd.setBackgroundResource(R.drawable.grass_button_press);
                }else{
                    ivIcon.setImageResource(R.drawable.icon_error);
                    tvIcon.setText("密码错误");
                    tvIcon.setVisibility(View.VISIBLE);
                    ivIcon.setVisibility(View.VISIBLE);

                    tvSavePwd.setClickable(false);
                    tvSavePwd.setBackgroundResource(R.color.color_grey_999999);
                }
            }
        });

    }
}
