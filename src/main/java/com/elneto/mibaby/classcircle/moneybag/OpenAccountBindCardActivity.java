/*
 * Handles the second step of opening an account: the user enters a card number and phone, requests
 * a verification code, then moves on to OpenAccountResultActivity. initView creates one Timer for
 * the activity and makes each tap on tvGetCheckNum run setTimer, which disables the text and
 * counts down once per second. The timer's background thread touches no views itself; each tick
 * passes its update to the main thread through runOnUiThread.
 */
package com.elneto.mibaby.classcircle.moneybag;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

import java.util.Timer;
import java.util.TimerTask;

public class OpenAccountBindCardActivity extends BabyActivity {

    public EditText etCardNum;
    public EditText etPhone;
    public TextView tvGetCheckNum;

    public EditText etCheckNum;

    public Button btnNext;

    /**
     * Created once in initView and reused by every setTimer call, each of which schedules a new
     * task on it.
     */
    public Timer timer;
    public TimerTask timerTask;
    /**
     * Seconds left in the countdown; setTimer sets it and only the UI-thread runnable decrements
     * it.
     */
    public int time ;


    public void back(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_account_bind_card);
        findView();
        initView();
    }

    public void findView() {

        tvGetCheckNum = findViewById(R.id.tvGetCheckNum);
        etCardNum = findViewById(R.id.etCardNum);
        etPhone = findViewById(R.id.etPhone);
        etCheckNum = findViewById(R.id.etCheckNum);
        btnNext = findViewById(R.id.btnNext);

    }

    public void initView() {
        timer = new Timer();
        tvGetCheckNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTimer();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OpenAccountBindCardActivity.this, OpenAccountResultActivity.class);
                startActivity(intent);
            }
        });

    }

    // Counts down from 60 seconds before the code can be requested again
    private void setTimer() {
        tvGetCheckNum.setEnabled(false);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                OpenAccountBindCardActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With time starting at 60, the first tick shows (60), the following ticks
                        // show 59 down to 1, and the 61st tick sees 0, re-enables the text,
                        // restores the plain label and cancels the task.
                        if (time <= 0) {
                            tvGetCheckNum.setEnabled(true);
                            tvGetCheckNum.setText("获取验证码");
                            timerTask.cancel();
                        } else {
                            tvGetCheckNum.setEnabled(false);
                            tvGetCheckNum.setText("获取验证码" + "(" + time + ")");
                        }
                        time--;
                    }
                });
            }
        };

        // Reset before scheduling, because the first tick runs at once with zero delay and must
        // read 60 rather than a leftover value.
        time = 60;
        timer.schedule(timerTask, 0, 1000);
    }


}
