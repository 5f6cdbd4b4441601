/*
 * Lists the user's chat groups in four collapsible sections: class, teacher, group and bureau.
 * Each section has a header row with a checkbox, plus a ListView backed by its own list and
 * adapter. On creation the views are bound, the listeners are wired and all groups are fetched in
 * the background. When the fetch returns, each section that appears in the response is refilled,
 * and its header is made visible if the section is non-empty. Tapping a group loads that group's
 * members into the shared user provider and, at the same moment, opens the chat screen for the
 * group id.
 */
package com.elneto.mibaby.chat.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.chat.MiUserProvider;
import com.elneto.mibaby.chat.adapter.GroupListAdapter;
import com.elneto.mibaby.chat.bean.Group;
import com.elneto.mibaby.common.bean.UserInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChatGroupActivity extends BabyActivity {
    
    /**
     * Header rows are only ever made visible by the fetch, and only for a section with at least
     * one group. Their starting visibility comes from the layout.
     */
    public RelativeLayout rlClass, rlTeacher, rlGroup, rlBureau;
    public CheckBox cbClass, cbTeacher, cbGroup, cbBureau;
    public TextView tvClassGroupNum, tvTeacherGroupNum, tvGroupGroupNum, tvBureauGroupNum;
    public ListView lvClassGroup, lvTeacherGroup, lvGroupGroup, lvBureauGroup;

    public GroupListAdapter classAdapter, teacherAdapter, groupAdapter, bureauAdapter;
    /**
     * Each list is the same object handed to its adapter in initView. The fetch therefore changes
     * it in place with clear and addAll, because assigning a new list would leave the adapter
     * showing the old one.
     */
    public ArrayList<Group> classGroups = new ArrayList<>();
    public ArrayList<Group> teacherGroups = new ArrayList<>();
    public ArrayList<Group> groupGroups = new ArrayList<>();
    public ArrayList<Group> bureauGroups = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group);

        // findViews must run first, because initView uses every field it sets.
        findViews();
        initView();
    }

    private void findViews() {
        rlClass = (RelativeLayout) findViewById(R.id.rlClass);
        rlTeacher = (RelativeLayout) findViewById(R.id.rlTeacher);
        rlGroup = (RelativeLayout) findViewById(R.id.rlGroup);
        rlBureau = (RelativeLayout) findViewById(R.id.rlBureau);

        cbClass = (CheckBox) findViewById(R.id.cbClass);
        cbTeacher = (CheckBox) findViewById(R.id.cbTeacher);
        cbGroup = (CheckBox) findViewById(R.id.cbGroup);
        cbBureau = (CheckBox) findViewById(R.id.cbBureau);

        tvClassGroupNum = (TextView) findViewById(R.id.tvClassGroupNum);
        tvTeacherGroupNum = (TextView) findViewById(R.id.tvTeacherGroupNum);
        tvGroupGroupNum = (TextView) findViewById(R.id.tvGroupGroupNum);
        tvBureauGroupNum = (TextView) findViewById(R.id.tvBureauGroupNum);

        lvClassGroup = (ListView) findViewById(R.id.lvClassGroup);
        lvTeacherGroup = (ListView) findViewById(R.id.lvTeacherGroup);
        lvGroupGroup = (ListView) findViewById(R.id.lvGroupGroup);
        lvBureauGroup = (ListView) findViewById(R.id.lvBureauGroup);
    }

    private void initView() {

        classAdapter = new GroupListAdapter(this, classGroups);
        lvClassGroup.setAdapter(classAdapter);
        teacherAdapter = new GroupListAdapter(this, teacherGroups);
        lvTeacherGroup.setAdapter(teacherAdapter);
        groupAdapter = new GroupListAdapter(this, groupGroups);
        lvGroupGroup.setAdapter(groupAdapter);
        bureauAdapter = new GroupListAdapter(this, bureauGroups);
        lvBureauGroup.setAdapter(bureauAdapter);

        // Clicking anywhere on the row flips its checkbox, and the checkbox's change listener then
        // shows or hides the list. Row taps and direct checkbox taps therefore take the same path.
        rlClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbClass.isChecked())
                    cbClass.setChecked(false);
                else
                    cbClass.setChecked(true);
            }
        });

        rlTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbTeacher.isChecked())
                    cbTeacher.setChecked(false);
                else
                    cbTeacher.setChecked(true);
            }
        });

        rlGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbGroup.isChecked())
                    cbGroup.setChecked(false);
                else
                    cbGroup.setChecked(true);
            }
        });

        rlBureau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbBureau.isChecked())
                    cbBureau.setChecked(false);
                else
                    cbBureau.setChecked(true);
            }
        });

        // Unchecked sets GONE rather than INVISIBLE, so a collapsed list takes no space and the
        // sections below move up.
        cbClass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    lvClassGroup.setVisibility(View.VISIBLE);
                else
                    lvClassGroup.setVisibility(View.GONE);
            }
        });
        cbTeacher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    lvTeacherGroup.setVisibility(View.VISIBLE);
                else
                    lvTeacherGroup.setVisibility(View.GONE);
            }
        });
        cbGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    lvGroupGroup.setVisibility(View.VISIBLE);
                else
                    lvGroupGroup.setVisibility(View.GONE);
            }
        });
        cbBureau.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    lvBureauGroup.setVisibility(View.VISIBLE);
                else
                    lvBureauGroup.setVisibility(View.GONE);
            }
        });

        lvClassGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes classGroups directly. This holds because the adapter was
                // built over this same list, so row 2 is classGroups.get(2).
                String groupId = classGroups.get(position).getGroupId();

                // The member fetch runs on the thread pool and is not waited for. The chat screen
                // opens right away, so the provider may still be filling when the chat appears.
                GetGroupUsersTask task = new GetGroupUsersTask(groupId);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                Intent intent = new Intent(ChatGroupActivity.this, ChatActivity.class);
                // ChatActivity reads "userId" as the chat target, so a group id is sent under that
                // key. The whole extras bundle, including chatType 2, reaches the chat fragment as
                // its arguments.
                intent.putExtra("chatType", 2);
                intent.putExtra("userId", groupId);
                startActivityForResult(intent, 0);
            }
        });
        // Works the same as the class section, but reads from teacherGroups.
        lvTeacherGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String groupId = teacherGroups.get(position).getGroupId();

                GetGroupUsersTask task = new GetGroupUsersTask(groupId);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                Intent intent = new Intent(ChatGroupActivity.this, ChatActivity.class);
                intent.putExtra("chatType", 2);
                intent.putExtra("userId", groupId);
                startActivityForResult(intent, 0);
            }
        });
        lvGroupGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String groupId = groupGroups.get(position).getGroupId();

                GetGroupUsersTask task = new GetGroupUsersTask(groupId);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                Intent intent = new Intent(ChatGroupActivity.this, ChatActivity.class);
                intent.putExtra("chatType", 2);
                intent.putExtra("userId", groupId);
                startActivityForResult(intent, 0);
            }
        });
        lvBureauGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String groupId = bureauGroups.get(position).getGroupId();

                GetGroupUsersTask task = new GetGroupUsersTask(groupId);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                Intent intent = new Intent(ChatGroupActivity.this, ChatActivity.class);
                intent.putExtra("chatType", 2);
                intent.putExtra("userId", groupId);
                startActivityForResult(intent, 0);
            }
        });

        // Runs last, after all four adapters exist, so onPostExecute can notify them. It runs once
        // each time the activity is created.
        GetAllGroupTask task = new GetAllGroupTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The group id comes in through the constructor. The varargs passed to execute are ignored.
     */
    public class GetGroupUsersTask extends AsyncTask<String, Object, UserInfo.UserList>{

        public String groupId;

        public GetGroupUsersTask(String groupId){
            this.groupId = groupId;
        }

        @Override
        public UserInfo.UserList doInBackground(String... params) {
            // Stays null when the API returns null or any step throws.
            UserInfo.UserList users = null;
            try {
                Result result = ApiClient.getChatGroupUsers(getApp(), groupId);
                if (result != null) {
                    users = UserInfo.parse(((JSONObject) result.entity).getJSONArray("users"));
                    // The provider is cleared before it is refilled, so it holds only the members
                    // of the group fetched last. Tasks from quick taps run on the pool in no fixed
                    // order, so whichever task finishes last decides the contents.
                    MiUserProvider.getInstance().clearAll();
                    for(UserInfo user : users){
                        // Stores each member by id with name and portrait URL. An exception
                        // partway through is caught below and leaves only the members already set.
                        MiUserProvider.getInstance().setUser(
                                user.getId(), user.getName(), user.getPortrait().getUrl());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return users;
        }
    }

    public class GetAllGroupTask extends AsyncTask<String, Object, Result> {

        /**
         * Private, but the outer class can still build it in initView because it is an inner
         * class.
         */
        private GetAllGroupTask() {
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getAllGroups(getApp());
            } catch (Exception e) {
                e.printStackTrace();
                // After this the method returns null, which onPostExecute reports with the
                // net_error toast.
                publishProgress(e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // Runs on the UI thread, so the lists, views and adapters can be changed here. Any
            // parse or cast failure is caught and printed, possibly after some sections have
            // already been updated.
            try{
                if (result != null) {
                    // Only the code string "20004" fills the lists. Any other code shows the
                    // server's message instead, and a null code throws and is caught below.
                    if (result.getCode().equals("20004")) {
                        JSONObject obj = (JSONObject) result.entity;
                        // A missing key leaves that section's list and header as they were. A
                        // present key replaces the contents: for example, an array of 3 groups
                        // gives a list of 3 and a visible header. An empty array clears the list
                        // but does not hide a header that was already shown.
                        if (obj.has("class_chat")) {
                            classGroups.clear();
                            classGroups.addAll(Group.parse(obj.getJSONArray("class_chat")));
                            if(classGroups.size() > 0)
                                rlClass.setVisibility(View.VISIBLE);
                            // Without this notify, the ListView would keep drawing the old rows
                            // over the changed list.
                            classAdapter.notifyDataSetChanged();
                        }
                        if (obj.has("teacher_chat")) {
                            teacherGroups.clear();
                            teacherGroups.addAll(Group.parse(obj.getJSONArray("teacher_chat")));
                            if(teacherGroups.size() > 0)
                                rlTeacher.setVisibility(View.VISIBLE);
                            teacherAdapter.notifyDataSetChanged();
                        }
                        if (obj.has("bureau_chat")) {
                            bureauGroups.clear();
                            bureauGroups.addAll(Group.parse(obj.getJSONArray("bureau_chat")));
                            if(bureauGroups.size() > 0)
                                rlBureau.setVisibility(View.VISIBLE);
                            bureauAdapter.notifyDataSetChanged();
                        }
                        if (obj.has("group_chat")) {
                            groupGroups.clear();
                            groupGroups.addAll(Group.parse(obj.getJSONArray("group_chat")));
                            if(groupGroups.size() > 0)
                                rlGroup.setVisibility(View.VISIBLE);
                            groupAdapter.notifyDataSetChanged();
                        }

                    } else {
                        Toast.makeText(ChatGroupActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(ChatGroupActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Public, takes a View and returns void, which is the form a layout onClick attribute
     * requires. It only finishes the screen.
     */
    public void back(View v) {
        finish();
    }
}
