/*
 * Shows one group of chat contacts and opens a one-to-one chat when a row is tapped. onCreate
 * builds an adapter directly over the users list and starts GetUsersTask. That task picks the API
 * by the "from" extra and refills the same list on the UI thread. It then copies each user into
 * MiUserProvider so the chat screen can show names, and notifies the adapter. Any "from" other
 * than "bureau" or "group", including none, loads the class list.
 */
package com.elneto.mibaby.chat.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.chat.MiUserProvider;
import com.elneto.mibaby.common.bean.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 私聊通讯录的一个分组（"from"：mibaby 本班眯宝贝用户，bureau 教育局，group 群组），点用户开始私聊
 */
public class ClassUsersActivity extends BabyActivity {

    public String from;
    public ListView lvUsers;
    /**
     * Backs the adapter directly. It is only changed on the UI thread in onPostExecute, followed
     * by notifyDataSetChanged.
     */
    public UserInfo.UserList users = new UserInfo.UserList();
    public ArrayAdapter<UserInfo> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_users);
        from = getIntent().getStringExtra("from");
        lvUsers = (ListView) findViewById(R.id.lvUsers);
        // The row layout and tvUserName let ArrayAdapter inflate and recycle rows. getView then
        // overwrites the text with the user's name instead of the toString() text ArrayAdapter
        // would show.
        adapter = new ArrayAdapter<UserInfo>(this, R.layout.row_chat_user, R.id.tvUserName, users) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                UserInfo user = getItem(position);
                ((TextView) view.findViewById(R.id.tvUserName)).setText(user.getName());
                // When the user has no portrait object, a null URL is passed along with the
                // default user display options.
                ImageLoader.getInstance().displayImage(user.getPortrait() == null ? null : user.getPortrait().getUrl(),
                        (ImageView) view.findViewById(R.id.ivUser), MibabyApplication.defaultUserOptions);
                return view;
            }
        };
        lvUsers.setAdapter(adapter);
        lvUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ClassUsersActivity.this, ChatActivity.class);
                // Always sends chat type 1 with the tapped user's id. The position indexes users,
                // which is the same list the adapter shows.
                intent.putExtra("chatType", 1);
                intent.putExtra("userId", users.get(position).getId());
                startActivity(intent);
            }
        });
        // Runs on the thread pool so this load does not queue behind other AsyncTasks on the
        // default serial executor.
        new GetUsersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void back(View v) {
        finish();
    }

    public class GetUsersTask extends AsyncTask<String, Object, Result> {
        @Override
        public Result doInBackground(String... params) {
            try {
                if ("bureau".equals(from)) {
                    return ApiClient.getBureauCharUserList(getApp());
                } else if ("group".equals(from)) {
                    return ApiClient.getGroupCharUserList(getApp());
                }
                return ApiClient.getClassCharUserList(getApp());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            if (result == null || result.entity == null) {
                Toast.makeText(ClassUsersActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only code "20004" is parsed. Any other code shows the server's message and leaves
            // the current list as it was.
            if (!"20004".equals(result.getCode())) {
                Toast.makeText(ClassUsersActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Clearing before addAll replaces the list instead of appending, so a reload never
                // duplicates rows.
                users.clear();
                users.addAll(UserInfo.parse(((JSONObject) result.entity).getJSONArray("users")));
                for (UserInfo user : users) {
                    MiUserProvider.getInstance().setUser(user.getId(), user.getName(),
                            user.getPortrait() == null ? null : user.getPortrait().getUrl());
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
