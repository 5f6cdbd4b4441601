package com.elneto.mibaby.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.classcircle.activity.ClassCircle;
import com.elneto.mibaby.common.bean.RedUnReadInfo;
import com.elneto.mibaby.discover.activity.DiscoveryActivity;
import com.elneto.mibaby.growth.activity.GrowActivity;
import com.elneto.mibaby.growth.activity.GrowListForTeacherActivity;
import com.elneto.mibaby.me.activity.MeActivity;
import com.elneto.mibaby.me.activity.MessageActivity;
import com.elneto.mibaby.message.SecretaryActivity;
import com.elneto.mibaby.registerlogin.activity.TeacherRegisterListActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页：底部标签栏（班级圈、成长、消息、发现、我的），本页即“消息”标签（系统消息、小秘书；老师还有注册家长）。
 * 保存各孩子（家长）或各班级（老师）的未读数，收到广播时更新标签上的红点。
 */
public class Main extends BabyActivity implements View.OnClickListener {

    public static final String CHANGE_TAB_BAR = "mibaby.changetabbar.action";
    public static final String CHILD_GET_UNREAD = "mibaby.childgetunread.action";
    public static final String TEACHER_GET_UNREAD = "mibaby.teachergetunread.action";
    public static final String GET_UNREAD = "mibaby.getUnRead.action";

    /** 未读数：家长按孩子 id，老师按班级 id */
    public static Map<String, RedUnReadInfo> unReadInfoMap = new HashMap<String, RedUnReadInfo>();
    /** 已进入首页；孩子列表等页返回时据此回到首页 */
    public static boolean ISJOIN = false;

    /** 全部孩子或班级的未读总数（成长、通知、相册、缴费、动态），显示在班级圈标签上 */
    public int total;
    public TextView classCircleNum, growDot, messageNum, sysMessageNum, secretaryNum;

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (GET_UNREAD.equals(action)) {
                new GetUnReadTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (CHANGE_TAB_BAR.equals(action)) {
                showBadges(intent.getIntExtra("userType", getUserInfo().isTeacher() ? 1 : 0) == 1);
            } else {
                // type 0 重新合计，其他类型减去已读的 readNum
                if (intent.getIntExtra("type", 0) == 0) {
                    total = countAll();
                } else {
                    total -= intent.getIntExtra("readNum", 0);
                }
                showBadges(getUserInfo().isTeacher());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        ISJOIN = true;
        classCircleNum = (TextView) findViewById(R.id.tvClassCircleNum);
        growDot = (TextView) findViewById(R.id.tvGrowDot);
        messageNum = (TextView) findViewById(R.id.tvMessageNum);
        sysMessageNum = (TextView) findViewById(R.id.tvSysMessageNum);
        secretaryNum = (TextView) findViewById(R.id.tvSecretaryNum);
        int[] clickable = {R.id.tabClassCircle, R.id.tabGrow, R.id.tabDiscover, R.id.tabMe,
                R.id.rlSysMessage, R.id.rlSecretary, R.id.rlTeacherRegister};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
        // 老师在这里为家长注册账号
        findViewById(R.id.rlTeacherRegister).setVisibility(getUserInfo().isTeacher() ? View.VISIBLE : View.GONE);
        IntentFilter filter = new IntentFilter(CHANGE_TAB_BAR);
        filter.addAction(CHILD_GET_UNREAD);
        filter.addAction(TEACHER_GET_UNREAD);
        filter.addAction(GET_UNREAD);
        registerReceiver(receiver, filter);
        showBadges(getUserInfo().isTeacher());
        new GetUnReadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        ISJOIN = false;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Class<?> target;
        switch (v.getId()) {
            case R.id.tabClassCircle:
                target = ClassCircle.class;
                break;
            case R.id.tabGrow:
                target = getUserInfo().isTeacher() ? GrowListForTeacherActivity.class : GrowActivity.class;
                break;
            case R.id.tabDiscover:
                target = DiscoveryActivity.class;
                break;
            case R.id.tabMe:
                target = MeActivity.class;
                break;
            case R.id.rlSysMessage:
                target = MessageActivity.class;
                break;
            case R.id.rlTeacherRegister:
                target = TeacherRegisterListActivity.class;
                break;
            default:
                target = SecretaryActivity.class;
                break;
        }
        startActivity(new Intent(this, target));
    }

    /** 当前孩子（家长）或当前班级（老师）的 id */
    private String currentKey(boolean teacher) {
        if (teacher) {
            return getApp().getCurrentClass() == null ? "" : getApp().getCurrentClass().getId();
        }
        return getApp().getCurrentChild() == null ? "" : getApp().getCurrentChild().getId();
    }

    public static int countAll() {
        int sum = 0;
        for (RedUnReadInfo info : unReadInfoMap.values()) {
            sum += info.getGrowthUnRead() + info.getNoticeUnRead() + info.getAlbumUnRead()
                    + info.getNoPay() + info.getFailPay() + info.getDynamic();
        }
        return sum;
    }

    public void showBadges(boolean teacher) {
        RedUnReadInfo info = unReadInfoMap.get(currentKey(teacher));
        showNum(classCircleNum, total);
        int growth = info == null || teacher ? 0 : info.getGrowthUnRead();
        growDot.setVisibility(growth > 0 ? View.VISIBLE : View.GONE);
        int sys = info == null ? 0 : info.sysMessageUnread;
        int secretary = info == null ? 0 : info.secretaryUnread;
        showNum(sysMessageNum, sys);
        showNum(secretaryNum, secretary);
        showNum(messageNum, sys + secretary);
    }

    private void showNum(TextView view, int num) {
        view.setText(num > 99 ? "99+" : String.valueOf(num));
        view.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 取全部孩子或班级的未读数。结果按 child_id（老师为 class_id）放入 unReadInfoMap，
     * 再发 type 0 广播让各页重新合计（推送触发时带 needRefresh），并刷新标签栏和班级圈
     */
    public class GetUnReadTask extends AsyncTask<Object, Object, Result> {
        public boolean push;

        public GetUnReadTask(boolean push) {
            this.push = push;
        }

        @Override
        public Result doInBackground(Object... params) {
            try {
                return ApiClient.getUnReadNumber(getApp(), push, 1, 1, 1, 1, 1, 0, 1, "", "", 1, 1, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            if (result == null || !"33001".equals(result.getCode()) || !(result.entity instanceof JSONArray)) {
                return;
            }
            boolean teacher = getUserInfo().isTeacher();
            JSONArray array = (JSONArray) result.entity;
            Map<String, RedUnReadInfo> map = new HashMap<String, RedUnReadInfo>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                RedUnReadInfo info = new RedUnReadInfo();
                info.setAlbumUnRead(json.optInt("album"));
                info.setNoticeUnRead(json.optInt("notice"));
                info.setGrowthUnRead(json.optInt("growth"));
                info.setNoPay(json.optInt("charge"));
                info.setDynamic(json.optInt("dynamic"));
                info.setSecretaryUnread(json.optInt("system_notice"));
                info.setSysMessageUnread(json.optInt("system_message"));
                map.put(json.optString(teacher ? "class_id" : "child_id"), info);
            }
            unReadInfoMap.clear();
            unReadInfoMap.putAll(map);
            Intent count = new Intent(teacher ? TEACHER_GET_UNREAD : CHILD_GET_UNREAD);
            count.putExtra("type", 0);
            count.putExtra("needRefresh", push);
            sendBroadcast(count);
            Intent tab = new Intent(CHANGE_TAB_BAR);
            tab.putExtra("userType", teacher ? 1 : 0);
            sendBroadcast(tab);
            sendBroadcast(new Intent("mibaby.classcircle.action"));
        }
    }
}
