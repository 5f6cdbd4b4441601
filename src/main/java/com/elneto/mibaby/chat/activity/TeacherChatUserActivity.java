/*
 * Entry screen for three contact groups (mibaby, bureau and group) that shows each group's member
 * count. initView wires the three rows and starts GetUserGroupTask. The task's result makes each
 * row visible and fills in its count. Tapping a row opens ClassUsersActivity with a "from" extra
 * naming that group and finishes this screen.
 */
package com.elneto.mibaby.chat.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;

import org.json.JSONObject;

/**
 * 通讯录分组入口，显示各分组人数
 */
public class TeacherChatUserActivity extends BabyActivity implements View.OnClickListener {
    public RelativeLayout rlMibaby, rlBureau, rlGroup;
    public TextView tvMibabyNum, tvBureauNum, tvGroupNum;
    public int bureauNum;
    public int mibabyNum;
    public int groupNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_chat_user_group);
        findViews();
        initView();
    }

    private void findViews() {
        rlMibaby = (RelativeLayout) findViewById(R.id.rlMibaby);
        rlBureau = (RelativeLayout) findViewById(R.id.rlBureau);
        rlGroup = (RelativeLayout) findViewById(R.id.rlGroup);

        tvMibabyNum = (TextView) findViewById(R.id.tvMibabyNum);
        tvBureauNum = (TextView) findViewById(R.id.tvBureauNum);
        tvGroupNum = (TextView) findViewById(R.id.tvGroupNum);
    }

    /**
     * Click listeners are set before the task starts; the counts arrive later on the main thread
     * in onPostExecute.
     */
    private void initView() {
        rlMibaby.setOnClickListener(this);
        rlBureau.setOnClickListener(this);
        rlGroup.setOnClickListener(this);
        GetUserGroupTask getUserGroupTask = new GetUserGroupTask();
        getUserGroupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Every click opens ClassUsersActivity; a view id matching none of the three cases starts
        // it without a "from" extra.
        Intent intent = new Intent(this, ClassUsersActivity.class);
        switch (v.getId()) {
            case R.id.rlMibaby:
                intent.putExtra("from", "mibaby");
                break;

            case R.id.rlBureau:
                intent.putExtra("from", "bureau");
                break;

            case R.id.rlGroup:
                intent.putExtra("from", "group");
                break;
        }
        startActivity(intent);
        // This screen is finished, so going back from the user list does not return here.
        finish();
    }


    //获取用户分组信息
    public class GetUserGroupTask extends AsyncTask<String, Object, Result> {
        /**
         * Returns the API result, or null if the call throws.
         */
        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getUserGroupList(getApp());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // A null result or a missing entity is treated as a network error and only shows a
            // toast.
            if (null == result || result.entity == null) {
                Toast.makeText(TeacherChatUserActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                return;
            }

            // Only code "20004" is read as success; any other code shows the server's message
            // instead.
            if (result.getCode().equals("20004")) {
                try {
                    JSONObject jsonObject = (JSONObject) result.entity;
                    // A row is made visible only when its key is in the response; for example,
                    // {"mibaby":5} shows the mibaby row with "5人" and leaves the other two
                    // untouched.
                    if (jsonObject.has("mibaby")) {
                        rlMibaby.setVisibility(View.VISIBLE);
                        tvMibabyNum.setText(jsonObject.getInt("mibaby") + "人");
                    }
                    if (jsonObject.has("bureau")) {
                        rlBureau.setVisibility(View.VISIBLE);
                        tvBureauNum.setText(jsonObject.getInt("bureau") + "人");
                    }
                    if (jsonObject.has("group")) {
                        rlGroup.setVisibility(View.VISIBLE);
                        tvGroupNum.setText(jsonObject.getInt("group") + "人");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(TeacherChatUserActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
