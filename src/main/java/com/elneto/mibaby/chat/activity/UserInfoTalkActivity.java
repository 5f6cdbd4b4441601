/*
 * Shows a user's profile with name and avatar, and a message button. onCreate takes name and phone
 * from the intent's "userInfo" bundle and hides the button when the phone equals the logged-in
 * user's id. A "form" extra of "teacherGroup" shows the button again. GetTalkUserInfoTask then
 * loads the full profile by phone, and initAvatar picks default image options from the user type
 * and gender. Leaving through back cancels the pending load.
 */
package com.elneto.mibaby.chat.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.common.bean.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 聊天属性
 */
public class UserInfoTalkActivity extends BabyActivity implements View.OnClickListener {
    /**
     * userPhone is both the key passed to the profile request and the value compared with the
     * logged-in user's id.
     */
    public String userName, userPhone;
    public GetTalkUserInfoTask getTalkUserInfoTask;
    public ImageView user_img;
    public TextView user_name, title_name;
    public String portraitUrl;
    public Button message_button;
    public UserInfo userInfo;
    public String userId;
    public String uType;
    public int gender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_talk);

        // If the bundle is missing, the exception is caught and name and phone stay null; the
        // profile request then runs with a null argument.
        try {
            Bundle bundle = new Bundle();
            bundle = getIntent().getBundleExtra("userInfo");
            userName = bundle.getString("name");
            userPhone = bundle.getString("phone");
        } catch (Exception e) {
            e.printStackTrace();
        }

        user_img = (ImageView) findViewById(R.id.info_talk_img);
        user_name = (TextView) findViewById(R.id.info_talk_name);
        user_name.setText(userName);

        //查看自己的资料时隐藏发消息按钮
        message_button = (Button) findViewById(R.id.user_message_button);
        // When the phone equals the current user's id the button is hidden, so a user cannot
        // message themselves.
        if (getApp().getUserInfo().getId().equals(userPhone)) {
            message_button.setVisibility(View.INVISIBLE);
        }

        message_button.setOnClickListener(this);


        /**
         * 获取圈子通讯录信息,对圈子通讯录聊天进行下限制
         */
        String from = getIntent().getStringExtra("form");
        // The extra key is read as "form"; this check runs after the self check, so "teacherGroup"
        // makes the button visible again even for one's own profile.
        if ("teacherGroup".equals(from)) {
            message_button.setVisibility(View.VISIBLE);
        }


        getTalkUserInfoTask = new GetTalkUserInfoTask();
        // The phone is passed as the task's only parameter and read back as params[0].
        getTalkUserInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userPhone);
    }

    public class GetTalkUserInfoTask extends AsyncTask<String, Object, Result> {
        private GetTalkUserInfoTask() {
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getUserInfo(getApp(), params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // A null result makes the entity access throw inside the try; the catch then leaves
            // the avatar unset.
            super.onPostExecute(result);
            try {
                // Only a JSONObject entity is parsed; the new UserInfo replaces the field before
                // initAvatar reads it.
                if (result.entity instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) result.entity;
                    userInfo = UserInfo.parse(jsonObject);
                    initAvatar();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * @function 初始化用户头像
     */
    private void initAvatar() {
        portraitUrl = userInfo.getPortrait().getUrl();
        gender = userInfo.getGender();
        uType = userInfo.getUserType();

        // Default image by type and gender: type "11" with gender 0 uses the male-teacher options
        // and with gender 1 the teacher options, type "1" the dad options and "2" the mom options;
        // for example, type "11" with gender 2 matches no case and gets the generic user options.
        if (uType.equals("11") && gender == 0) {
            ImageLoader.getInstance().displayImage(portraitUrl, user_img, MibabyApplication.defaultTeacherMaleOptions);
        } else if (uType.equals("11") && gender == 1) {
            ImageLoader.getInstance().displayImage(portraitUrl, user_img, MibabyApplication.defaultTeacherOptions);
        } else if (uType.equals("1")) {
            ImageLoader.getInstance().displayImage(portraitUrl, user_img, MibabyApplication.defaultDadOptions);
        } else if (uType.equals("2")) {
            ImageLoader.getInstance().displayImage(portraitUrl, user_img, MibabyApplication.defaultMomOptions);
        } else {
            ImageLoader.getInstance().displayImage(portraitUrl, user_img, MibabyApplication.defaultUserOptions);
        }
    }


    public void back(View view) {
        // The pending profile load is cancelled first, so onPostExecute does not run after the
        // screen closes.
        if (getTalkUserInfoTask != null) {
            getTalkUserInfoTask.cancel(true);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event (repeat count 0) goes through back(); repeats from a held
        // key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            back(null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {


    }


}
