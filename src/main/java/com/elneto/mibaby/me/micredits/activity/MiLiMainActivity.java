/*
 * Main screen for the balance: it shows the balance, a list of daily tasks and buttons that open
 * the related screens. Each onResume runs GetDayTask, which reads "micoin", "activity" and "task"
 * from the reply to set the balance text, the lottery icon and reminder, and the task list.
 * Tapping a task with status 2 runs GetMiLiTask for that task's actionId. On success it marks that
 * row as status 1 and adds the returned "micoin" to the stored balance micion. micion and dayTasks
 * are shared by both tasks, and all view changes happen in onPostExecute on the main thread.
 */
package com.elneto.mibaby.me.micredits.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.me.micredits.adapter.DayTaskAdapter;
import com.elneto.mibaby.me.micredits.bean.DayTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 米利
 *
 */
public class MiLiMainActivity extends BabyActivity implements View.OnClickListener{

    public ImageView ivRegulation;//查看规则
    public ImageView ivMiLiDetail;//查看米利明细

    public TextView tvMiLiNums;//米利数量

    public RelativeLayout rlMiLiRecharge;//米利充值

    public RelativeLayout rlLottery;//抽奖

    public RelativeLayout rlMiLiMall;//商城

    public RelativeLayout rlExpiry;//领奖

    public ListView lvDayTask;
    /**
     * The adapter holds this same list, so the tasks change it in place and then notify the
     * adapter.
     */
    public List<DayTask> dayTasks = new ArrayList<>();
    public DayTaskAdapter dayTaskAdapter;

    public TextView tvLottery;
    public ImageView ivLotteryRemind;//抽奖提醒

    /**返回*/
    public void back(View view){
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_li_main);
        findViews();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        //获取每日任务
        getDayTask = new GetDayTask();
        getDayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void findViews(){
        ivRegulation = (ImageView) findViewById(R.id.ivRegulation);
        ivMiLiDetail = (ImageView) findViewById(R.id.ivMiLiDetail);

        tvMiLiNums = (TextView) findViewById(R.id.tvMiLiNums);

        rlMiLiRecharge = (RelativeLayout) findViewById(R.id.rlMiLiRecharge);
        rlLottery = (RelativeLayout) findViewById(R.id.rlLottery);
        rlMiLiMall = (RelativeLayout) findViewById(R.id.rlMiLiMall);
        rlExpiry = (RelativeLayout) findViewById(R.id.rlExpiry);

        lvDayTask = (ListView) findViewById(R.id.lvDayTask);

        tvLottery = (TextView) findViewById(R.id.tvLottery);
        ivLotteryRemind = (ImageView) findViewById(R.id.ivLotteryRemind);
    }

    private void initView(){
        ivRegulation.setOnClickListener(this);
        ivMiLiDetail.setOnClickListener(this);
        rlLottery.setOnClickListener(this);
        rlExpiry.setOnClickListener(this);
        rlMiLiRecharge.setOnClickListener(this);
        rlMiLiMall.setOnClickListener(this);

        lvDayTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //只有状态为2，才可领取
                if(dayTasks.get(position).getStatus() == 2){
                    // The row position is passed along so the reply can update that same row.
                    new GetMiLiTask(dayTasks.get(position).getActionId(),position)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        dayTaskAdapter = new DayTaskAdapter(dayTasks,this);
        lvDayTask.setAdapter(dayTaskAdapter);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // All six views registered in initView route here by id.
        switch (v.getId()){
            case R.id.ivRegulation://查看规则
                intent = new Intent(this,MiLiRulesActivity.class);
                startActivity(intent);
                break;
            case R.id.ivMiLiDetail://查看米利明细
                intent = new Intent(this,MiLiDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.rlLottery://抽奖
                intent = new Intent(this,LotteryActivity.class);
                startActivity(intent);
                break;
            case R.id.rlExpiry://领奖
                intent = new Intent(this,DrawPrizeActivity.class);
                startActivity(intent);
                break;
            case R.id.rlMiLiRecharge://米利充值
                intent = new Intent(this,MiLiRechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.rlMiLiMall://Toast
                // The mall entry opens no screen; it only shows this toast.
                Toast.makeText(this,"尚未开放",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Set from the day-task reply, then raised by each successful claim.
     */
    public int micion = 0;
    /**
     * 0 selects the no_lottery icon and any other value selects btn_lottery. The reminder shows
     * only when this is 1 and the user's drawPrize is also 1.
     */
    public int activity;//判断抽奖次数
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(getDayTask != null){
            // Only the task in getDayTask is cancelled. A cancelled AsyncTask does not get
            // onPostExecute, so no views are touched after destroy.
            getDayTask.cancel(true);
        }
    }

    public GetDayTask getDayTask;
    public class GetDayTask extends AsyncTask<String,Object,Result> {

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getDayTask(getApp());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            // result is checked for null first, so getCode is never called on a null result. A
            // null result and any code other than "37100" both show the net_error toast.
            if(result != null && result.getCode().equals("37100")){
                JSONObject object = (JSONObject) result.entity;
                // Cleared before parsing. DayTask.parse finishes before addAll runs, so a parse
                // error leaves the list empty rather than half filled.
                dayTasks.clear();
                try {
                    if(object.has("micoin")){
                        // The server value replaces micion completely, so local additions from
                        // earlier claims are overwritten here.
                        micion = object.getInt("micoin");
                        tvMiLiNums.setText(micion + "");
                    }
                    if(object.has("activity")){
                        activity = object.getInt("activity");
                        if(activity == 0){
                            tvLottery.setCompoundDrawablesWithIntrinsicBounds(null,
                                    getResources().getDrawable(R.drawable.no_lottery),null,null);
                        }else{
                            tvLottery.setCompoundDrawablesWithIntrinsicBounds(null,
                                    getResources().getDrawable(R.drawable.btn_lottery),null,null);
                        }
                        //抽奖提醒：
                        if(getApp().getUserInfo().getDrawPrize() == 1 && activity == 1){
                            ivLotteryRemind.setVisibility(View.VISIBLE);
                        }else{
                            ivLotteryRemind.setVisibility(View.GONE);
                        }
                    }
                    if(object.has("task")){
                        dayTasks.addAll(DayTask.parse(object.getJSONArray("task")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so the cleared or refilled list is shown even if parsing failed
                // partway.
                dayTaskAdapter.notifyDataSetChanged();
            }else{
                Toast.makeText(MiLiMainActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取米利
     */
    public class GetMiLiTask extends AsyncTask<String,Object,Result> {
        public String actionId;
        public int position;//记录第几个位置

        public GetMiLiTask(String actionId,int position) {
            this.actionId = actionId;
            this.position = position;
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.getMiLiTask(getApp(),actionId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            if(result != null && result.getCode().equals("37120")){
                JSONObject object = (JSONObject) result.entity;
                try{
                    // The row is set to status 1 locally, so the status-2 check in onItemClick
                    // ignores later taps until the next reload brings the server state back.
                    dayTasks.get(position).setStatus(1);
                    dayTasks.get(position).setStatusInfo("已领取");
                    dayTaskAdapter.notifyDataSetChanged();
                    if(object.has("micoin")){
                        // Adds to the balance shown. Example: micion 120 and a reply "micoin" of 5
                        // gives 125. If the key is missing, the balance stays as it was.
                        micion = micion + object.getInt("micoin");
                        tvMiLiNums.setText(micion + "");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(MiLiMainActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
            }
        }
    }
}
