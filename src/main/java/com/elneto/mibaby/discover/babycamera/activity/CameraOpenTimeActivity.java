/*
 * Shows a camera's opening hours for each day of the week. onCreate reads an OpenTimeInfo from the
 * "openTimeInfo" intent extra, looks up the seven day TextViews, then fills each with that day's
 * text. A day with no value shows a fixed placeholder instead, and if the extra is missing every
 * view keeps its layout text.
 */
package com.elneto.mibaby.discover.babycamera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.discover.babycamera.bean.OpenTimeInfo;

public class CameraOpenTimeActivity extends BabyActivity {

    public TextView mondayTime;
    public TextView tuesdayTime;
    public TextView wednesdayTime;
    public TextView thursdayTime;
    public TextView fridayTime;
    public TextView staturdayTime;
    public TextView sundayTime;

    public OpenTimeInfo openTimeInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_open_time);
        // Returns null when the extra is absent, which setView checks before touching any view.
        openTimeInfo = (OpenTimeInfo) getIntent().getSerializableExtra("openTimeInfo");
        initView();
        setView();
    }

    private void initView() {
        mondayTime = (TextView) findViewById(R.id.monday_time);
        tuesdayTime = (TextView) findViewById(R.id.tuesday_time);
        wednesdayTime = (TextView) findViewById(R.id.wednesday_time);
        thursdayTime = (TextView) findViewById(R.id.thursday_time);
        fridayTime = (TextView) findViewById(R.id.friday_time);
        staturdayTime = (TextView) findViewById(R.id.staturday_time);
        sundayTime = (TextView) findViewById(R.id.sunday_time);
    }

    private void setView() {
        // All seven days are skipped together when no OpenTimeInfo was passed.
        if (openTimeInfo!=null){
            mondayTime.setText(setNoContent(openTimeInfo.getMonday()));
            tuesdayTime.setText(setNoContent(openTimeInfo.getTuesday()));
            wednesdayTime.setText(setNoContent(openTimeInfo.getWednesday()));
            thursdayTime.setText(setNoContent(openTimeInfo.getThursday()));
            fridayTime.setText(setNoContent(openTimeInfo.getFriday()));
            staturdayTime.setText(setNoContent(openTimeInfo.getStaturday()));
            sundayTime.setText(setNoContent(openTimeInfo.getSunday()));
        }
    }

    public void back(View v) {
        finish();
    }

    /**
     * Maps a null day to the fixed placeholder text; any non-null value, including an empty one,
     * is returned unchanged.
     */
    private String setNoContent(String time) {
        if (time == null) {
            return "  本日暂不开放";
        }
        return time;
    }
}
