/*
 * Shows a chat group's member grid and two group settings: blocking the group's messages and
 * clearing its chat history. onCreate reads the group id from the intent and restores the block
 * checkbox from the "GroupDetailSeting" preferences. It then starts GetGroupUsersTask, which
 * fetches the members from the API and the group from EMClient; onPostExecute writes the title
 * with the member count and installs a GridAdapter. Clearing history goes through a confirm dialog
 * that creates and shows progressDialog before clearGroupHistory runs, since that method acts only
 * when the dialog exists. The block choice is applied to EMClient and saved only in onDestroy, and
 * the static instance points to this activity only between onCreate and onDestroy.
 */
package com.elneto.mibaby.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import app.contact.GroupItem;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.base.BaseActivity;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.common.bean.UserInfo;
import com.elneto.mibaby.common.bean.UserInfo.UserList;
import com.elneto.mibaby.views.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 群聊详情页
 */
public class GroupDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code handled in onActivityResult: with RESULT_OK it shows the progress dialog and
     * clears the group's history.
     */
    public static final int REQUEST_CODE_CLEAR_ALL_HISTORY = 3;
    public static final String TAG = "GroupDetailsActivity";
    public ExpandGridView userGridview;
    public String groupId;
    /**
     * Shared by the confirm dialog and onActivityResult; clearGroupHistory does nothing while this
     * is null.
     */
    public ProgressDialog progressDialog;
    public GetGroupUsersTask mGetGroupUsersTask;
    public GridAdapter adapter;
    public int referenceWidth;
    public int referenceHeight;
    public String longClickUsername = null;
    /**
     * 群成员集合
     */
    public List<String> memberList = new ArrayList<String>();
    public ProgressBar loadingPB;
    public RelativeLayout clearAllHistory;
    public GroupItem group;
    public SharedPreferences sharedPreference;
    public int seting = 0;
    public RelativeLayout rl_switch_block_groupmsg;
    public CheckBox confirm_checkbox;
    /**
     * Set in onCreate and reset to null in onDestroy, so it is non-null only while an instance of
     * this screen exists.
     */
    public static GroupDetailsActivity instance;

    @Override
    public MibabyApplication getApp() {
        return (MibabyApplication) getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details);
        instance = this;
        // Private preferences file whose "block_groupmsg" key holds 1 when blocking is on and 0
        // when off; it is written back in onDestroy.
        sharedPreference = getSharedPreferences("GroupDetailSeting",
                Activity.MODE_PRIVATE);

        groupId = getIntent().getStringExtra("groupId");
        clearAllHistory = (RelativeLayout) findViewById(R.id.clear_all_history);
        userGridview = (ExpandGridView) findViewById(R.id.gridview);
        loadingPB = (ProgressBar) findViewById(R.id.progressBar);
        rl_switch_block_groupmsg = (RelativeLayout) findViewById(R.id.rl_switch_block_groupmsg);
        // 开启群聊信息屏蔽
        confirm_checkbox = (CheckBox) findViewById(R.id.confirm_checkbox);
        // 设置开启群聊信息屏蔽checkbox状态
        confirm_checkbox.setChecked(sharedPreference.getInt("block_groupmsg", 0) == 1);
        // Tapping the row only flips the checkbox; the block or unblock call to EMClient is made
        // later, in onDestroy.
        rl_switch_block_groupmsg.setOnClickListener(this);

        // The intrinsic size of the add-button drawable is stored as the reference width and
        // height for grid icons.
        Drawable d = getResources().getDrawable(R.drawable.smiley_add_btn);
        // 设置图标的长宽
        referenceWidth = d.getIntrinsicWidth();
        referenceHeight = d.getIntrinsicHeight();

        // 获取圈子用户
        mGetGroupUsersTask = new GetGroupUsersTask();
        // The thread-pool executor lets this load run in parallel with other AsyncTasks instead of
        // queueing on the serial default executor.
        mGetGroupUsersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        //背景监听
        userGridview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch-down while the adapter is in delete mode leaves that mode and returns
                // true, which consumes the event so it does not also act as an item tap; otherwise
                // it returns false and the grid handles the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && adapter != null && adapter.isInDeleteMode) {
                    adapter.isInDeleteMode = false;
                    adapter.notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });

        //清除历史点击监听
        clearAllHistory.setOnClickListener(this);

    }

    //群聊成员
    public class GetGroupUsersTask extends AsyncTask<String, Object, UserList> {
        /**
         * Runs off the main thread and returns null when the API result is null or any step
         * throws; the exception is printed and passed to publishProgress.
         */
        @Override
        public UserList doInBackground(String... params) {
            UserList userList = null;
            try {
                Result r = ApiClient.getChatGroupUsers(getApp(), groupId);
                if (r != null) {
                    // The "users" array of the response entity is parsed into the member list, and
                    // the group is looked up through EMClient only after the API call returned
                    // non-null.
                    userList = UserInfo.parse(((JSONObject) r.entity).getJSONArray("users"));
                    group = EMClient.getInstance().groupManager().getGroup(groupId);
                    GroupItem currentGroup = group;
                }
            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e);
            }
            return userList;
        }

        @Override
        public void onPostExecute(UserList result) {
            // The spinner is hidden in every case; a null result leaves the grid without an
            // adapter.
            loadingPB.setVisibility(View.GONE);
            if (result != null) {
                try {
                    // With a group name "Class A" and 12 parsed users the title reads "Class
                    // A(12人)"; the title is not set when the EMClient lookup gave null.
                    if (group != null)
                        ((TextView) findViewById(R.id.group_name)).setText(group.getName() + "(" + result.size() + "人)");
                    // A new adapter is built over the fetched list, with R.layout.grid as the
                    // layout of each cell.
                    adapter = new GridAdapter(GroupDetailsActivity.this, R.layout.grid, result);
                    userGridview.setAdapter(adapter);
                } catch (Exception e) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * View-taking handler that, like onBackPressed, returns RESULT_OK to the caller and closes the
     * screen.
     */
    public void back(View v) {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 成员头像
     */
    public class GridAdapter extends ArrayAdapter<UserInfo> {
        public int res;
        public boolean isInDeleteMode;
        public List<UserInfo> userInfoList;

        public GridAdapter(Context context, int textViewResourceId,
                           List<UserInfo> objects) {
            super(context, textViewResourceId, objects);
            res = textViewResourceId;
            isInDeleteMode = false;
            userInfoList = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused and only new ones are inflated, without a parent.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(res, null);
            }
            final UserInfo usr = userInfoList.get(position);
            convertView.setVisibility(View.VISIBLE);

            ImageView iv = (ImageView) convertView.findViewById(R.id.ivUser);
            TextView tv = (TextView) convertView.findViewById(R.id.tvUserName);
            if (!TextUtils.isEmpty(usr.getName())) {
                tv.setText(usr.getName());
            } else {
                // Fallback label used when the member's name is null or empty.
                tv.setText("眯宝贝用户");
            }
            MibabyApplication.getInstance();
            // Glide ties the load to this activity's lifecycle, shows the default avatar until the
            // image arrives, and stores nothing in the disk cache.
            Glide.with(GroupDetailsActivity.this).load(usr.getPortrait().getUrl())
                    .apply(RequestOptions.placeholderOf(R.drawable.ease_default_avatar)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)).into(iv);

            // 点击群成员头像
            convertView.setTag(usr);
            //设置头像监听
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfo usr = (UserInfo) v.getTag();

                }
            });
            return convertView;
        }

    }

    /**
     * 清空群聊天记录
     */
    public void clearGroupHistory() {
        // Callers must create and show progressDialog first. The method dismisses that dialog,
        // clears every message of the local GroupChat conversation for groupId, and shows the
        // success toast even when no conversation exists.
        if (progressDialog != null) {
            progressDialog.dismiss();
            // The result can be null when there is no local conversation for this group, which is
            // why the next line checks for null.
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(groupId, EMConversation.EMConversationType.GroupChat);
            if (conversation != null) {
                conversation.clearAllMessages();
            }
            Toast.makeText(GroupDetailsActivity.this, "清除聊天记录成功", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_switch_block_groupmsg:
                // Inverts the checkbox state; the new value is applied only when the screen is
                // destroyed.
                if (confirm_checkbox.isChecked()) {
                    confirm_checkbox.setChecked(false);

                } else {
                    confirm_checkbox.setChecked(true);

                }
                break;

            case R.id.clear_all_history:
                // Confirm dialog: the positive button replaces progressDialog with a new one and
                // clears the history, and the negative button only closes the dialog.
                final AlertDialog.Builder builder = new AlertDialog.Builder(GroupDetailsActivity.this);
                builder.setMessage("确定清空此群的聊天记录吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        progressDialog = new ProgressDialog(GroupDetailsActivity.this);
                        progressDialog.setMessage("正在清空群消息...");
                        progressDialog.show();
                        clearGroupHistory();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
        }

    }


    //点击消息回返回
    @Override
    public void onBackPressed() {
        // Overrides back so the caller always gets RESULT_OK; super is not called, and finish
        // closes the screen instead.
        setResult(RESULT_OK);
        finish();
    }


    @Override
    public void onDestroy() {
        // Cancelling with interruption means AsyncTask delivers onCancelled instead of
        // onPostExecute, so the result is not written to the views of a destroyed activity.
        if (mGetGroupUsersTask != null)
            mGetGroupUsersTask.cancel(true);

        super.onDestroy();

        instance = null;
        // Reopens the same preferences file that onCreate read the checkbox state from.
        SharedPreferences sharedPreference = GroupDetailsActivity.this
                .getSharedPreferences("GroupDetailSeting",
                        Activity.MODE_PRIVATE);
        // Each preference value is committed only after the EMClient block or unblock call returns
        // without throwing. If the call fails, the stored flag keeps its previous value.
        if (confirm_checkbox.isChecked()) {
            try {
                EMClient.getInstance().groupManager().blockGroupMessage(groupId);
                sharedPreference.edit().putInt("block_groupmsg", 1).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                EMClient.getInstance().groupManager().unblockGroupMessage(groupId);
                sharedPreference.edit().putInt("block_groupmsg", 0).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. progressDialog is created here if missing, which satisfies
        // the non-null check in clearGroupHistory.
        if (resultCode == RESULT_OK) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(GroupDetailsActivity.this);
                progressDialog.setMessage("正在添加...");
                progressDialog.setCanceledOnTouchOutside(false);
            }
            switch (requestCode) {
                case REQUEST_CODE_CLEAR_ALL_HISTORY:
                    // 清空群聊天记录
                    progressDialog.setMessage("正在清空群消息...");
                    progressDialog.show();
                    clearGroupHistory();
                    break;
            }
        }
    }
}
