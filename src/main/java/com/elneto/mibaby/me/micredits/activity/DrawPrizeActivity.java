/*
 * Shows the user's coin and flower balances and a grid of exchangeable goods, and reloads them
 * from the server each time the screen resumes. onCreate looks up the views and builds the grid
 * adapter over the shared miLiEvents list. onResume starts GetExpiryTask, whose onPostExecute
 * refills that list in place and notifies the adapter. Tapping a grid cell opens ExchangeActivity
 * with that item's goods id, and the three header rows open their own detail screens.
 */
package com.elneto.mibaby.me.micredits.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.me.micredits.adapter.ExchangeAdapter;
import com.elneto.mibaby.me.micredits.bean.MiLiEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DrawPrizeActivity extends BabyActivity implements View.OnClickListener{

    public TextView tvMiLiNums, tvRedFlower, tvRecord;
    public RelativeLayout rlMiLiNums, rlRedFlower, rlRecord;
    public GridView gvExchange;

    public ExchangeAdapter exchangeAdapter;
    /**
     * The adapter holds this same list instance, so the list is only cleared and refilled, never
     * reassigned; a new list here would leave the grid drawing the old one.
     */
    public List<MiLiEvent> miLiEvents = new ArrayList<>();

    /**
     * Both stay 0 until the first fetch succeeds, so tapping the flower row before then passes 0
     * to RedFlowerActivity.
     */
    public int miliNums, flowerNums;

    private void findViews(){
        tvMiLiNums = (TextView)findViewById(R.id.tvMiLiNums);
        tvRedFlower = (TextView)findViewById(R.id.tvRedFlower);
        tvRecord = (TextView)findViewById(R.id.tvRecord);
        gvExchange = (GridView)findViewById(R.id.gvExchange);
        rlMiLiNums = (RelativeLayout)findViewById(R.id.rlMiLiNums);
        rlRedFlower = (RelativeLayout)findViewById(R.id.rlRedFlower);
        rlRecord = (RelativeLayout)findViewById(R.id.rlRecord);
    }

    private void initView(){
        rlMiLiNums.setOnClickListener(this);
        rlRedFlower.setOnClickListener(this);
        rlRecord.setOnClickListener(this);

        exchangeAdapter = new ExchangeAdapter(this, miLiEvents);
        gvExchange.setAdapter(exchangeAdapter);
        gvExchange.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DrawPrizeActivity.this, ExchangeActivity.class);
                // position indexes miLiEvents directly, which lines up with the grid because the
                // adapter reads the same list.
                intent.putExtra("goodsId", miLiEvents.get(position).getGoodsId());
                startActivity(intent);
            }
        });
    }

    public void back(View v){
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.rlMiLiNums:
                intent = new Intent(this, MiLiDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.rlRedFlower:
                intent = new Intent(this, RedFlowerActivity.class);
                intent.putExtra("flowerNums", flowerNums);
                startActivity(intent);
                break;
            case R.id.rlRecord:
                intent = new Intent(this, MiLiRecordActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_prize);
        findViews();
        initView();
    }

    /**
     * Fetches balances and the goods list off the main thread; any exception from the call is
     * printed and turned into a null result.
     */
    public class GetExpiryTask extends AsyncTask<String, Object, Result>{

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                result = ApiClient.getExpiryContent(getApp());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            // A null result and any code other than "37240" are both shown as a network error, and
            // the views keep their previous values.
            if (result == null || !result.getCode().equals("37240")){
                Toast.makeText(DrawPrizeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject entity = (JSONObject)result.entity;
            // Clearing before parsing means a parse failure below leaves an empty grid rather than
            // a mix of old and new rows.
            miLiEvents.clear();
            try{
                // Each key is optional: an absent "micoin" or "flower" keeps the count shown last.
                if (entity.has("micoin")){
                    miliNums = entity.getInt("micoin");
                    tvMiLiNums.setText("" + miliNums);
                }
                if (entity.has("flower")){
                    flowerNums = entity.getInt("flower");
                    tvRedFlower.setText("" + flowerNums);
                }
                if (entity.has("list")){
                    miLiEvents.addAll(MiLiEvent.parse(entity.getJSONArray("list")));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Runs even when parsing threw, so the grid always redraws whatever the list now
            // holds.
            exchangeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds only the most recently started task, since onResume overwrites it on every resume.
     */
    public GetExpiryTask getExpiryTask;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getExpiryTask != null){
            // With cancel, AsyncTask calls onCancelled instead of onPostExecute, so a late reply
            // does not touch this destroyed activity's views; only the task held in the field is
            // cancelled.
            getExpiryTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh task on every resume means balances and goods are reloaded after coming back
        // from any of the screens opened here.
        getExpiryTask = new GetExpiryTask();
        getExpiryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
