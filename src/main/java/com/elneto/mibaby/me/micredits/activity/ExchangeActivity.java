/*
 * Lets the user choose how many units of one goods item to buy with coins or flowers, then submits
 * the exchange. onCreate reads the goodsId extra and starts GetExpiryDetailTask. That task loads
 * the item and the user's balances, fills the views, and only then attaches click listeners to the
 * add, reduce and exchange controls. onClick shifts cost between the balance and the running
 * totals. ExChangeTask sends the net press count to the server and, for physical goods, opens the
 * address screen with the id the server returns.
 */
package com.elneto.mibaby.me.micredits.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.me.micredits.bean.MiLiEvent;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class ExchangeActivity extends BabyActivity implements View.OnClickListener{

    public TextView toNums, tvTitle, tvNums, tvUseNum, tvMiliBalance, add, reduce, tvRules, rule, goodsName, goodsPrice;
    public ImageView ivIcon;
    public TextView tvExchange;
    public RelativeLayout rlgoods;

    public void back(View v){
        finish();
    }

    private void findViews(){
        toNums = (TextView)findViewById(R.id.nums);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        tvNums = (TextView)findViewById(R.id.tvNums);
        tvUseNum = (TextView)findViewById(R.id.tvUseNum);
        tvMiliBalance = (TextView)findViewById(R.id.tvMiliBalance);
        tvRules = (TextView)findViewById(R.id.tvRules);
        add = (TextView)findViewById(R.id.add);
        reduce = (TextView)findViewById(R.id.reduce);
        rule = (TextView)findViewById(R.id.rule);
        tvExchange = (TextView)findViewById(R.id.tvExchange);
        rlgoods = (RelativeLayout) findViewById(R.id.rlgoods);
        goodsName = (TextView)findViewById(R.id.goodsName);
        goodsPrice = (TextView)findViewById(R.id.goodsPrice);
    }

    /**
     * nums is the quantity of goods shown, useNums the currency it costs, and balance what remains
     * of the chosen currency; each add or reduce press moves all three by one step.
     */
    public int nums, useNums, balance;

    private void initView(){
        getExpiryDetailTask = new GetExpiryDetailTask();
        getExpiryDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Null until the detail task parses it; onClick can use it freely only because the listeners
     * are attached after it is set.
     */
    public MiLiEvent miLiEvent;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reduce:
                // Reduce works only while something is selected and undoes exactly one add step:
                // with getGetNum 1 and getUseNum 50, nums 2, useNums 100 and balance 20 become 1,
                // 50 and 70, and number drops from 2 to 1.
                if (nums > 0) {
                    nums = nums - miLiEvent.getGetNum();
                    tvNums.setText("" + nums);
                    useNums = useNums - miLiEvent.getUseNum();
                    tvUseNum.setText(useNums + " " + miLiEvent.getUse());
                    balance += miLiEvent.getUseNum();
                    tvMiliBalance.setText("可用"+ miLiEvent.getUse()+"：" + (balance));
                    // number counts accepted add presses minus reduce presses; it, not nums, is
                    // sent as the quantity to exchangeGoods.
                    number --;
                }
                break;
            case R.id.add:
                // Adding needs a full step's cost left in balance: starting at 120 with getUseNum
                // 50, two presses succeed (70, then 20) and the third shows the shortage toast.
                if (balance >= miLiEvent.getUseNum()) {
                    nums = nums + miLiEvent.getGetNum();
                    tvNums.setText("" + (nums));
                    useNums = useNums + miLiEvent.getUseNum();
                    tvUseNum.setText(useNums + " " + miLiEvent.getUse());
                    balance = balance - miLiEvent.getUseNum();
                    tvMiliBalance.setText("可用"+miLiEvent.getUse()+"：" + (balance));
                    number ++;
                }else{
                    Toast.makeText(this, miLiEvent.getUse() + "数不足", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvExchange:
                if (nums > 0) {
                    // Physical goods (getIsReal 1) first show a dialog warning that a shipping
                    // address must be added; other goods are submitted straight away.
                    if (miLiEvent.getIsReal() == 1) {
                        new AlertDialog.Builder(this).setMessage("兑换" + miLiEvent.getGet() + "需消耗" + useNums +
                                miLiEvent.getUse() + ",确认兑换后，需要添加地址（也可以在兑换历史中添加），否则会导致"
                                + miLiEvent.getGet() + "无法正常邮寄").setPositiveButton("确认兑换", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ExChangeTask exChangeTask = new ExChangeTask();
                                exChangeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    } else {
                        // Disabling the button blocks a second submit until ExChangeTask's
                        // onPostExecute enables it again; on the dialog path the button stays
                        // enabled.
                        tvExchange.setEnabled(false);
                        ExChangeTask exChangeTask = new ExChangeTask();
                        exChangeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }else{
                    Toast.makeText(this, "请选择兑换数量", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public int number = 0;

    public String goodsId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        // Passed unchanged to getExpiryDetail as the item to load.
        goodsId = getIntent().getStringExtra("goodsId");
        findViews();
        initView();
    }

    public class GetExpiryDetailTask extends AsyncTask<String, Object, Result>{

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                result = ApiClient.getExpiryDetail(getApp(), goodsId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            // Any outcome other than code "37260" shows a network error and returns before the
            // listeners are attached, so the buttons do nothing.
            if (result == null || !result.getCode().equals("37260")){
                Toast.makeText(ExchangeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject entity = (JSONObject)result.entity;
            try{
                // Balances default to 0 when the response leaves them out, which makes every add
                // press fail the balance check.
                int miliNums = 0, flowerNums = 0;
                if (entity.has("micoin")){
                    miliNums = entity.getInt("micoin");
                }
                if (entity.has("flower")){
                    flowerNums = entity.getInt("flower");
                }
                if (entity.has("detail")){
                    JSONObject jsonObject = entity.getJSONObject("detail");
                    miLiEvent = MiLiEvent.parse(jsonObject);
                }
                // The currency name picks which balance can be spent; a name matching neither
                // string leaves balance unchanged, 0 on first load.
                if (miLiEvent.getUse().equals("眯粒")){
                    balance = miliNums;
                }else if (miLiEvent.getUse().equals("小红花")){
                    balance = flowerNums;
                }
                tvTitle.setText(miLiEvent.getGet());
                ImageLoader.getInstance().displayImage(miLiEvent.getImgUrl(), ivIcon, MibabyApplication.defaultAdvertOptions);
                nums = 0;
                useNums = 0;
                tvNums.setText("0");
                goodsName.setText(miLiEvent.getGet());
                goodsPrice.setText(miLiEvent.getUseNum() + " 眯粒");
                // Physical goods get the generic quantity label and a visible goods summary row;
                // for other goods the label is the item name and the row is hidden.
                if (miLiEvent.getIsReal() == 1){
                    toNums.setText("数量");
                    rlgoods.setVisibility(View.VISIBLE);
                }else{
                    toNums.setText(miLiEvent.getGet());
                    rlgoods.setVisibility(View.GONE);
                }
                tvUseNum.setText("0 " + miLiEvent.getUse());
                tvMiliBalance.setText("可用"+miLiEvent.getUse()+"：" + balance);
                tvRules.setText(miLiEvent.getInfo());
                rule.setText(miLiEvent.getGet() + "兑换说明");
                // Attaching the listeners last means no tap reaches onClick before miLiEvent and
                // balance are set; if any step above throws, the buttons stay inert.
                reduce.setOnClickListener(ExchangeActivity.this);
                add.setOnClickListener(ExchangeActivity.this);
                tvExchange.setOnClickListener(ExchangeActivity.this);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Submits the action id together with the net press count; any exception from the call becomes
     * a null result.
     */
    public class ExChangeTask extends AsyncTask<String, Object, Result>{

        @Override
        public Result doInBackground(String... params) {
            Result result = null;
            try {
                result = ApiClient.exchangeGoods(getApp(), miLiEvent.getActionId(), number);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(Result result) {
            // Enabled again before any check, so every outcome, errors included, restores the
            // button.
            tvExchange.setEnabled(true);
            // A null result means the request itself failed; a code other than "37280" shows the
            // server's own message instead.
            if (result == null){
                Toast.makeText(ExchangeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!result.getCode().equals("37280")){
                Toast.makeText(ExchangeActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            try{
                Toast.makeText(ExchangeActivity.this, "兑换成功", Toast.LENGTH_SHORT).show();
                JSONObject jsonObject = (JSONObject)result.entity;
                if (miLiEvent.getIsReal() == 1){
                    // Stays 0 when the response has no "goods_user_id", and that 0 is still passed
                    // on to ReceiverAddressActivity.
                    int goodsId = 0;
                    if (jsonObject.has("goods_user_id")){
                        goodsId = jsonObject.getInt("goods_user_id");
                    }
                    Intent intent = new Intent(ExchangeActivity.this, ReceiverAddressActivity.class);
                    intent.putExtra("from", "prize");
                    intent.putExtra("goodsId", goodsId);
                    startActivity(intent);
                }
                // Zeroing the counters starts a new selection from nothing; balance is untouched,
                // so it stays at the starting balance minus the cost shown for this exchange.
                ExchangeActivity.this.number = 0;
                ExchangeActivity.this.nums = 0;
                ExchangeActivity.this.useNums = 0;
                tvNums.setText("0");
                tvUseNum.setText("0 " + miLiEvent.getUse());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public GetExpiryDetailTask getExpiryDetailTask;

}
