/*
 * Collects a phone number for a password reset, checks it with the server and, if the number
 * qualifies, requests a verification code and opens Register2. Next is enabled only while the
 * field holds exactly 11 characters. A click stores the text in phone and starts CheckPhoneTask.
 * Server code 10002 from that check starts SendVerifyTask with the same number. Code 10000 from
 * the code request opens Register2 with the number and a flag naming this screen. Both tasks run
 * on the thread pool and share the progressDialog field.
 */
package com.elneto.mibaby.registerlogin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;

public class MiResetPwdActivity2 extends BabyActivity implements
        View.OnClickListener {

    public EditText phoneNo;
    public Button next;
    public ProgressDialog progressDialog;
    public String phone1, phone;
    public CheckPhoneTask checkPhoneTask;
    public SendVerifyTask sendVerifyTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mi_resetpwd2);
        phoneNo = (EditText) findViewById(R.id.reset_phone_edit);
        next = (Button) findViewById(R.id.reset_next_btn);
        next.setOnClickListener(this);
        phoneNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
                // 手机号满11位时才能点击下一步
                if (phoneNo.getText().length() == 11) {
                    next.setClickable(true);
                    next.setEnabled(true);
                } else {
                    next.setClickable(false);
                    next.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }

    /**
     * Only the phone check is cancelled here; a verification request that has already started
     * keeps running.
     */
    public void back(View view) {
        if (checkPhoneTask != null) {
            checkPhoneTask.cancel(true);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.reset_next_btn:
            phone = phoneNo.getText().toString();
            toCheckPhone(phone);
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 表示按返回键
            back(null);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void toCheckPhone(String phone) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍后...");
        // This dialog keeps the default cancelable setting, so the back key can close it while the
        // check runs.
        progressDialog.show();
        checkPhoneTask = new CheckPhoneTask();
        checkPhoneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phone);
    }

    public class CheckPhoneTask extends AsyncTask<String, Object, Result> {

        public boolean failed;

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.validatePhone(getApp(), params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                // publishProgress posts the exception before the null result is delivered, so
                // failed is set on the main thread before onPostExecute reads it.
                publishProgress(e);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Object... values) {
            if (values != null && values.length > 0
                    && values[0] instanceof Exception) {
                failed = true;
                Toast.makeText(MiResetPwdActivity2.this, R.string.net_error,
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPostExecute(Result result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A failed request showed the network error already; here it only closes the dialog.
            if (!failed && result != null) {
                // 重置密码
                if (result.getCode().equals("10002")) {
                    // The number sent is the activity's phone field, which the Next click set.
                    sendVerifyTask = new SendVerifyTask();
                    sendVerifyTask.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, phone);
                } else if (result.getCode().equals("10029")) {
                    Toast.makeText(MiResetPwdActivity2.this,
                            result.getMessage(), Toast.LENGTH_SHORT).show();
                } else if (result.getCode().equals("10001")) {
                    Toast.makeText(MiResetPwdActivity2.this,
                            result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public class SendVerifyTask extends AsyncTask<String, Object, Result> {
        /**
         * Hides the activity's phone field inside this task. It is set from params[0] in
         * doInBackground and read again in onPostExecute for the Intent extra.
         */
        public String phone;

        private SendVerifyTask() {
        }

        @Override
        public Result doInBackground(String... params) {
            this.phone = params[0];
            try {
                return ApiClient.resetPWDSendVerifyCode(getApp(), phone);
            } catch (Exception e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result != null) {
                // For any non-null result the server message is shown, whether or not the code is
                // 10000; a null result shows nothing.
                if (result.getCode().equals("10000")) {
                    Intent intent = new Intent(MiResetPwdActivity2.this,
                            Register2.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("MiResetPwdActivity2", true);
                    startActivity(intent);
                }
                Toast.makeText(MiResetPwdActivity2.this, result.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
