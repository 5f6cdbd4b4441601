/*
 * Shows the user's name and phone number and opens the screens that change the name, the password
 * or the phone, or close the account. Both fields are refilled in onResume, so a name changed in
 * ChangeNameActivity shows on return. A password change that reports RESULT_OK logs the user out
 * and closes this screen.
 */
package com.elneto.mibaby.me.meset.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.base.BabyActivity;

/**
 * 我的信息：昵称和绑定的手机号，进入修改昵称、修改密码、更换手机号和注销账号。
 */
public class UserInfoActivity extends BabyActivity {

    public static final int REQUEST_CHANGE_PASSWORD = 1;

    public TextView tvName;
    public TextView tvPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        tvName = (TextView) findViewById(R.id.tvName);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
    }

    @Override
    public void onResume() {
        super.onResume();
        tvName.setText(getApp().getUserInfo().getName());
        // The phone number shown is the "uid" saved in the mibaby_private preferences, and it
        // stays blank when none is stored.
        tvPhone.setText(getSharedPreferences("mibaby_private", MODE_PRIVATE).getString("uid", ""));
    }

    public void back(View view) {
        finish();
    }

    public void toChangeName(View view) {
        startActivity(new Intent(this, ChangeNameActivity.class));
    }

    public void toChangePassword(View view) {
        startActivityForResult(new Intent(this, ChangePasswordActivity.class), REQUEST_CHANGE_PASSWORD);
    }

    public void toChangePhone(View view) {
        startActivity(new Intent(this, ChangePhoneActivity.class));
    }

    public void toWriteOff(View view) {
        // Started by class name string, so a rename or move of that activity is not caught at
        // compile time.
        startActivity(new Intent().setClassName(this, "com.elneto.mibaby.me.activity.WriteenOffAcitivity"));
    }

    /** 密码修改成功后须重新登录 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the password screen leads here; backing out of it keeps the user
        // logged in.
        if (requestCode == REQUEST_CHANGE_PASSWORD && resultCode == RESULT_OK) {
            getApp().logout();
            finish();
        }
    }
}
