/*
 * Replaces the bound phone number in two steps: request a verification code for a new number, then
 * submit that code to bind it. onCreate shows the current number, masked, from the "uid"
 * preference, along with a button that swaps that panel for the binding form. getCodeNum validates
 * the number, stores it in phone and starts GetCodeNumTask; on success that task starts a
 * 90-second countdown on the code button. binding sends the six-character code through
 * BindingPhoneTask, which on success logs out with the stored new number and stops push.
 * getCodeNum must have run before binding, so that phone is set.
 */
package com.elneto.mibaby.me.meset.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePhoneActivity extends BabyActivity {

    /**
     * The new number entered in getCodeNum. BindingPhoneTask passes it to logout, because the bind
     * request itself carries only the code.
     */
    public String phone;
    public String codeNum;
    public Timer timer;
    public TimerTask timerTask;
    /**
     * Seconds left in the countdown, shared between setTimer and its timer task.
     */
    public int time;
    public TextView phone_text;
    public Button changePhoneNum;
    public EditText etPhoneNum;
    public EditText code_num;
    public RelativeLayout rlChangePhone;
    public RelativeLayout bindingPhone;
    public Button getCodeNum;

    /**
     * A "1" followed by ten digits, so exactly 11 digits.
     */
    public static final String PHONE_PATTERN = "^[1]{1}[0-9]{10}$";

    public void back(View view) {
        finish();
    }

    public void getCodeNum(View view) {
        phone = etPhoneNum.getText().toString();
        if (isValidPhone(phone)) {
            GetCodeNumTask other = new GetCodeNumTask();
            other.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phone);
        } else {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
    }
    public void binding(View view){
        codeNum = code_num.getText().toString();
        // Only the length is checked locally; whether the characters are digits is left to the
        // server.
        if (codeNum.length() == 6) {
            BindingPhoneTask task = new BindingPhoneTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, codeNum);
        } else {
            Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests a verification code for params[0]. Exceptions are caught and turn into a null
     * result, which is shown as a network error.
     */
    public class GetCodeNumTask extends AsyncTask<String, Object, Result> {

        public String phone;

        @Override
        public Result doInBackground(String... params) {
            phone = params[0];
            try {
                return ApiClient.getCodeNum(getApp(),phone);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null) {
                // "10000" starts the countdown. "10001" and "10002" report a bad or an already
                // registered number. Any other code shows nothing.
                if (result.getCode().equals("10000")) {
                    setTimer();
                } else if (result.getCode().equals("10001")) {
                    Toast.makeText(ChangePhoneActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT)
                            .show();
                } else if (result.getCode().equals("10002")) {
                    Toast.makeText(ChangePhoneActivity.this, "手机号已被注册", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ChangePhoneActivity.this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Submits only the code from params[0]. Failures map to specific toasts, and exceptions become
     * a null result.
     */
    public class BindingPhoneTask extends AsyncTask<String,Object,Result>{

        public String code;
        @Override public Result doInBackground(String... params) {
            code = params[0];

            try {
                return ApiClient.bindingPhone(getApp(),code);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override public void onPostExecute(Result result) {
            super.onPostExecute(result);

            if (result != null) {
                // "10057" means the bind succeeded. System data is saved, the user is logged out
                // with the new number, and notifications are cleared and push stopped before the
                // screen closes. "10056" is shown as a network error, and any unlisted code shows
                // nothing.
                if (result.getCode().equals("10057")) {
                    getApp().saveSysData();
                    Toast.makeText(ChangePhoneActivity.this, "成功绑定手机号", Toast.LENGTH_SHORT).show();
                    getApp().logout(phone);
                    JPushInterface.clearAllNotifications(getApp());
                    JPushInterface.stopPush(getApp());
                    finish();
                } else if (result.getCode().equals("10011")) {
                    Toast.makeText(ChangePhoneActivity.this, "验证码错误", Toast.LENGTH_SHORT)
                            .show();
                } else if (result.getCode().equals("10013")) {
                    Toast.makeText(ChangePhoneActivity.this, "验证码已使用过", Toast.LENGTH_SHORT)
                            .show();
                } else if (result.getCode().equals("10012")) {
                    Toast.makeText(ChangePhoneActivity.this, "验证码超时，请重新获取", Toast.LENGTH_SHORT)
                            .show();
                } else if (result.getCode().equals("10056")) {
                    Toast.makeText(ChangePhoneActivity.this, getString(R.string.net_error),
                            Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                Toast.makeText(ChangePhoneActivity.this,getString(R.string.net_error),Toast.LENGTH_SHORT).show();
            }
        }
    }
    private boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }

        return phone.matches(PHONE_PATTERN);
    }

    /**
     * Counts down once per second on the main thread. time starts at 90 and the first tick runs at
     * once, so the disabled button shows 90 down to 1. On the 91st tick, about 90 seconds later,
     * time is 0, so the button is re-enabled and the task cancelled. Each countdown schedules a
     * new task on the Timer created in onCreate.
     */
    private void setTimer() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (time <= 0) {
                            getCodeNum.setEnabled(true);
                            getCodeNum.setText("获取验证码");
                            timerTask.cancel();
                        } else {
                            getCodeNum.setEnabled(false);
                            getCodeNum.setText("获取验证码(" + time + ")");
                        }
                        // The decrement comes after the label update, so each tick shows the value
                        // before it is reduced.
                        time--;
                    }
                });
            }
        };
        time = 90;
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        phone_text = (TextView) findViewById(R.id.phone_text);
        changePhoneNum = (Button) findViewById(R.id.changePhoneNum);
        etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
        code_num = (EditText) findViewById(R.id.code_num);
        rlChangePhone = (RelativeLayout) findViewById(R.id.rlChangePhone);
        bindingPhone = (RelativeLayout) findViewById(R.id.bindingPhone);
        getCodeNum = (Button) findViewById(R.id.getCodeNum);
        timer = new Timer();

        String phone = getSharedPreferences("mibaby_private",MODE_PRIVATE).getString("uid","");
        // Keeps the first three and last three digits of an 11-digit number, so "12345678901"
        // becomes "123*****901". The substring calls need the stored value to have at least 11
        // characters.
        phone_text.setText("您已绑定手机号"+ phone.substring(0,3)+"*****"+phone.substring(8,11)+"，该手机号可用于登录，确认要更换么？");
        // Clicking only hides the notice panel and shows the binding form. Nothing is sent until
        // getCodeNum runs.
        changePhoneNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlChangePhone.setVisibility(View.GONE);
                bindingPhone.setVisibility(View.VISIBLE);
            }
        });
    }
}
