/*
 * Shows the details of one won or exchanged item fetched by id. onCreate reads goodsId and from
 * from the launching intent, sets the headings by from, and starts GetLotteryDetailsTask. That
 * task loads the item and fills the date, image, description, count and shipping fields. A from
 * value of MiLiRecord words the screen as an exchange, and any other value words it as a prize
 * win; the same check picks the date label.
 */
package com.elneto.mibaby.me.micredits.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 抽奖详情界面
 */
public class LotteryDetailActivity extends BabyActivity {

    /**
     * 中奖时间
     */
    public TextView tvTime;
    /**
     * 中奖详情
     */
    public TextView tvContent;
    /**
     * 中奖数量
     */
    public TextView tvNums;
    /**
     * 中奖人名字
     */
    public TextView tvName;
    /**
     * 中奖人手机号
     */
    public TextView tvPhone;
    /**
     * 中奖人收货地址
     */
    public TextView tvAddress;
    /**
     * 奖品图片
     */
    public ImageView ivImage;
    /**
     * 抽奖ID
     */
    public int goodsId;
    /**
     * 顶部标题
     */
    public TextView tvTop;
    /**
     * 情景
     */
    public String from = "";
    /**
     * 文本
     */
    public TextView tvText;
    /**
     * 获取奖品详情接口
     */
    public GetLotteryDetailsTask getLotteryDetailsTask;

    /**
     * Binds the display views; it must run after setContentView and before initView, which sets
     * tvTop and tvText.
     */
    private void findViews() {
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvNums = (TextView) findViewById(R.id.tvNums);
        tvName = (TextView) findViewById(R.id.tvName);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        ivImage = (ImageView) findViewById(R.id.ivImage);
        tvTop = (TextView) findViewById(R.id.tvTop);
        tvText = (TextView) findViewById(R.id.tvText);
    }

    /**
     * Headings depend on from, so it must be read from the intent before this runs; the detail
     * fetch starts only after them.
     */
    private void initView() {
        if (from.equals("MiLiRecord")) {
            tvTop.setText("实物兑换");
            tvText.setText("兑换信息");
        } else {
            tvTop.setText("中奖详情");
            tvText.setText("奖品信息");
        }

        getLotteryDetailsTask = new GetLotteryDetailsTask();
        getLotteryDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 返回
     */
    public void back(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lottery_detail);
        // goodsId falls back to 0 when the intent carries none, and that value is sent to the API
        // as is.
        goodsId = getIntent().getIntExtra("goodsId", 0);
        from = getIntent().getStringExtra("from");
        findViews();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the fetch means its onPostExecute is skipped and no views are filled after
        // the screen closes.
        if (getLotteryDetailsTask != null) {
            getLotteryDetailsTask.cancel(true);
        }
    }

    /**
     * 获取奖品详情接口
     */
    public class GetLotteryDetailsTask extends AsyncTask<String, Object, com.elneto.mibaby.api.Result> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... params) {
            com.elneto.mibaby.api.Result result = null;
            try {
                // Any exception leaves result null, which onPostExecute reports as a network
                // error.
                result = ApiClient.getLotteryDetails(getApp(), goodsId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result param) {
            super.onPostExecute(param);

            // A null result or a result without an entity is reported as a network error; 37540 is
            // the success code, and other codes show the server's message as a toast.
            if (param != null && param.entity != null) {
                if (param.getCode().equals("37540")) {
                    try {
                        // Each field is filled only when present; a JSON error stops at the
                        // failing field, and earlier fields keep their values.
                        JSONObject jsonObject = (JSONObject) param.entity;
                        if (jsonObject.has("create_time")) {
                            if (from.equals("MiLiRecord")) {
                                tvTime.setText("兑换日期：" + jsonObject.getString("create_time"));
                            } else {
                                tvTime.setText("中奖时间：" + jsonObject.getString("create_time"));
                            }
                        }
                        if (jsonObject.has("image")) {
                            ImageLoader.getInstance().displayImage(jsonObject.getString("image"), ivImage, MibabyApplication.defaultEventOptions);
                        }
                        if (jsonObject.has("description")) {
                            tvContent.setText(jsonObject.getString("description"));
                        }
                        if (jsonObject.has("number")) {
                            // The count is shown with the set unit, so 2 reads as 数量： 2 套.
                            tvNums.setText("数量： " + jsonObject.getString("number") + " 套");
                        }
                        if (jsonObject.has("name")) {
                            tvName.setText("收货人：" + jsonObject.getString("name"));
                        }
                        if (jsonObject.has("phone")) {
                            tvPhone.setText("联系电话：" + jsonObject.getString("phone"));
                        }
                        if (jsonObject.has("address")) {
                            tvAddress.setText("收货地址：" + jsonObject.getString("address"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(LotteryDetailActivity.this, param.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(LotteryDetailActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
