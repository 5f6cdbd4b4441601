/*
 * Lets the user edit a daily push-notification quiet period. onCreate loads the on/off state and
 * start/end times from a SharedPreferences file named after the user id; the checkbox and two
 * 24-hour TimePickerDialogs then change only the fields and labels. Nothing is saved or applied
 * until onDestroy, which writes the values back and then passes them to
 * JPushInterface.setSilenceTime.
 */
package com.elneto.mibaby.me.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.jpush.android.api.JPushInterface;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

public class QuietHoursActivity extends BabyActivity implements View.OnClickListener {

    public CheckBox quietBtn;
    public RelativeLayout startTimeLayout;
    public RelativeLayout endTimeLayout;
    public TextView startTimeText;
    public TextView endTimeText;
    public LinearLayout timeLayout;

    public TimePickerDialog timePickerDialog;

    public int startTimeHours;
    public int startTimeMin;
    public int endTimeHours;
    public int endTimeMin;

    public SharedPreferences preferences;
    public boolean quietBtnState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiet_hours);
        initPreferences();
        initView();
    }

    private void initPreferences() {
        // The file name is prefixed with the user id, so each account keeps its own settings. The
        // defaults are enabled, 23:00 to 8:00.
        preferences = getSharedPreferences(getUserInfo().getId() + "quiet_hours", Context.MODE_PRIVATE);
        quietBtnState = preferences.getBoolean("state", true);
        startTimeHours = preferences.getInt("start_time_hours", 23);
        startTimeMin = preferences.getInt("start_time_min", 0);
        endTimeHours = preferences.getInt("end_time_hours", 8);
        endTimeMin = preferences.getInt("end_time_min", 0);
    }

    public void back(View v) {
        finish();
    }

    private void initView() {
        quietBtn = (CheckBox) findViewById(R.id.quiet_btn);
        startTimeText = (TextView) findViewById(R.id.start_time_txt);
        endTimeText = (TextView) findViewById(R.id.end_time_txt);
        startTimeLayout = (RelativeLayout) findViewById(R.id.start_time_layout);
        endTimeLayout = (RelativeLayout) findViewById(R.id.end_time_layout);
        timeLayout = (LinearLayout) findViewById(R.id.time_layout);


        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);

        // The checked state is set before the listener is attached, so the listener does not fire
        // here; the initial visibility of timeLayout is handled separately below and is changed
        // only when the stored state is on.
        quietBtn.setChecked(quietBtnState);

        quietBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    timeLayout.setVisibility(View.VISIBLE);
                } else {
                    timeLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        if (quietBtnState) {
            timeLayout.setVisibility(View.VISIBLE);
        }


        // Minutes are zero-padded and hours are not: 23 and 0 show "23:00", and 8 and 5 show
        // "8:05".
        if (startTimeMin < 10) {
            startTimeText.setText(startTimeHours + ":0" + startTimeMin);
        } else {
            startTimeText.setText(startTimeHours + ":" + startTimeMin);

        }

        // An end time earlier than the start means the window crosses midnight, so the label gets
        // the "次日" prefix. The defaults 23:00 to 8:00 show "次日 8:00". Equal times get no prefix.
        if (endTimeHours < startTimeHours || (endTimeHours == startTimeHours && endTimeMin < startTimeMin)) {
            if (endTimeMin < 10) {
                endTimeText.setText("次日 " + endTimeHours + ":0" + endTimeMin);
            } else {
                endTimeText.setText("次日 " + endTimeHours + ":" + endTimeMin);
            }
        } else {
            if (endTimeMin < 10) {
                endTimeText.setText(endTimeHours + ":0" + endTimeMin);

            } else {
                endTimeText.setText(endTimeHours + ":" + endTimeMin);
            }

        }

    }


    private void setStartTime() {
        // Opens in 24-hour mode at the current start time and updates only the field and the start
        // label; nothing is stored until onDestroy.
        timePickerDialog = new TimePickerDialog(QuietHoursActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hours, int min) {
                startTimeHours = hours;
                startTimeMin = min;
                if (min < 10) {
                    startTimeText.setText(hours + ":0" + min);
                } else {
                    startTimeText.setText(hours + ":" + min);
                }
            }
        }, startTimeHours, startTimeMin, true);
        timePickerDialog.show();
    }

    private void setEndTime() {
        timePickerDialog = new TimePickerDialog(QuietHoursActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hours, int min) {
                endTimeHours = hours;
                endTimeMin = min;
                // Compares against the start time held at this moment to decide whether the picked
                // end falls on the next day, using the same rule and padding as initView.
                if (endTimeHours < startTimeHours || (endTimeHours == startTimeHours && endTimeMin < startTimeMin)) {
                    if (min < 10)
                        endTimeText.setText("次日 " + hours + ":0" + min);
                    else
                        endTimeText.setText("次日 " + hours + ":" + min);
                } else {
                    if (min < 10) {
                        endTimeText.setText(hours + ":0" + min);
                    } else {
                        endTimeText.setText(hours + ":" + min);
                    }
                }
            }
        }, endTimeHours, endTimeMin, true);
        timePickerDialog.show();
    }

    private void setPreferences() {
        // Reads the checkbox into quietBtnState before saving, and setNoDisturb relies on that
        // updated value. commit writes synchronously, and "isFirstTime" is always stored as false.
        quietBtnState = quietBtn.isChecked();
        SharedPreferences.Editor editer = preferences.edit();
        editer.putBoolean("state", quietBtnState);
        editer.putInt("start_time_hours", startTimeHours);
        editer.putInt("start_time_min", startTimeMin);
        editer.putInt("end_time_hours", endTimeHours);
        editer.putInt("end_time_min", endTimeMin);
        editer.putBoolean("isFirstTime", false);
        editer.commit();


    }

    private void setNoDisturb() {
        // When enabled, passes the stored window. When disabled, passes the fixed values 0:01 to
        // 0:01, with start equal to end.
        if (quietBtnState)
            JPushInterface.setSilenceTime(this, startTimeHours, startTimeMin, endTimeHours, endTimeMin);
        else
            JPushInterface.setSilenceTime(this, 0, 1, 0, 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_time_layout:
                setStartTime();
                break;
            case R.id.end_time_layout:
                setEndTime();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setPreferences();
        setNoDisturb();
    }
}
