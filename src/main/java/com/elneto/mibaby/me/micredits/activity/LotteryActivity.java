/*
 * Runs the lottery screen with six prize slots and a PointView wheel that spins to the drawn
 * prize. On creation it binds the slot views, adds the wheel over the lottery layout and fetches
 * the prize list, coin balance, cost and free-draw flag in the background. A tap on the wheel or
 * the layout starts a draw request guarded by canLottery. The draw reply stores title,
 * residualMicoin, isReal and goodsUserId in fields and tells the wheel where to stop. The
 * ICircleview callback given to PointView reads those same fields to pick a result dialog, refresh
 * the balance and re-enable drawing, so the reply must land before the callback fires.
 */
package com.elneto.mibaby.me.micredits.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.me.micredits.bean.LotteryDetail;
import com.elneto.mibaby.me.micredits.view.ICircleview;
import com.elneto.mibaby.me.micredits.view.PointView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 抽奖界面
 */
public class LotteryActivity extends BabyActivity {
    /**
     * 顶部标题
     */
    public TextView tvTitle;
    /**
     * 奖品图片
     */
    public ImageView ivPrize1, ivPrize2, ivPrize3, ivPrize4, ivPrize5, ivPrize6;
    /**
     * 奖品名称
     */
    public TextView tvPrize1, tvPrize2, tvPrize3, tvPrize4, tvPrize5, tvPrize6;
    /**
     * 米粒数
     */
    public TextView tvMiLiNums;
    /**
     * 布局
     */
    public RelativeLayout layout;
    /**
     * 抽奖记录
     */
    public TextView tvLotteryHistory;
    /**
     * 获取抽奖数据
     */
    public GetPrizeTask getPrizeTask;
    /**
     * 奖品列表
     */
    public List<LotteryDetail> lotteryDetails = new ArrayList<>();
    /**
     * 抽奖接口
     */
    public LotteryTask lotteryTask;
    /**
     * 是否可以抽奖
     */
    public boolean canLottery = true;
    /**
     * 自定义View类
     */
    public PointView pointView = null;
    /**
     * 消耗的米粒数
     */
    public int useMicoin = -50;
    /**
     * 持有的米粒数
     */
    public int totalMicoin = 0;
    /**
     * 剩余米粒数
     */
    public int residualMicoin = 0;
    /**
     * 设置为免费抽奖提示
     */
    public TextView tvFree;
    /**
     * 是否为实际物品
     */
    public int isReal = 0;
    /**
     * 抽奖提示
     */
    public String title;
    /**
     * 商品id
     */
    public int goodsUserId;

    /**
     * Binds the six image and name slot pairs and the header views; it must run after
     * setContentView and before initView, which uses layout and tvLotteryHistory, while
     * GetPrizeTask later fills the slots.
     */
    private void findViews() {
        ivPrize1 = (ImageView) findViewById(R.id.ivPrize1);
        ivPrize2 = (ImageView) findViewById(R.id.ivPrize2);
        ivPrize3 = (ImageView) findViewById(R.id.ivPrize3);
        ivPrize4 = (ImageView) findViewById(R.id.ivPrize4);
        ivPrize5 = (ImageView) findViewById(R.id.ivPrize5);
        ivPrize6 = (ImageView) findViewById(R.id.ivPrize6);

        tvPrize1 = (TextView) findViewById(R.id.tvPrize1);
        tvPrize2 = (TextView) findViewById(R.id.tvPrize2);
        tvPrize3 = (TextView) findViewById(R.id.tvPrize3);
        tvPrize4 = (TextView) findViewById(R.id.tvPrize4);
        tvPrize5 = (TextView) findViewById(R.id.tvPrize5);
        tvPrize6 = (TextView) findViewById(R.id.tvPrize6);

        tvMiLiNums = (TextView) findViewById(R.id.tvMiLiNums);
        layout = (RelativeLayout) findViewById(R.id.rlLottery);
        tvLotteryHistory = (TextView) findViewById(R.id.tvLotteryHistory);
        tvFree = (TextView) findViewById(R.id.tvFree);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    /**
     * Builds the wheel, wires the draw and history taps, then starts the prize fetch last, so
     * pointView already exists when GetPrizeTask sets its cost label.
     */
    private void initView() {
        final WindowManager manager = getWindowManager();
        final Display display = manager.getDefaultDisplay();
        // The full display width in pixels is handed to PointView's constructor.
        final int width = display.getWidth();
        // The callback body is posted with runOnUiThread so the dialogs and views are touched on
        // the main thread whichever thread invokes StopCircleList.
        final ICircleview iCircleview = new ICircleview() {
            @Override
            public void StopCircleList() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isReal holds the value from the last draw reply: 0 gives a dialog
                        // offering another draw, 1 gives a dialog leading to the address form, and
                        // any other value shows no dialog.
                        if (isReal == 0) {
                            final AlertDialog dlg = new AlertDialog.Builder(LotteryActivity.this)
                                    .setMessage(title)
                                    .setPositiveButton("再抽一次", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // canLottery was set true when this dialog was shown,
                                            // so a retry normally starts a new LotteryTask; the
                                            // flag is cleared afterwards either way, the same as a
                                            // wheel tap.
                                            if (canLottery) {
                                                lotteryTask = new LotteryTask();
                                                lotteryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            } else {
                                                Toast.makeText(LotteryActivity.this, "眯粒数量不足", Toast.LENGTH_SHORT).show();
                                            }
                                            canLottery = false;
                                        }
                                    })
                                    .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();
                            // The dialog is shown, and the balance label and draw flag refreshed,
                            // only while the activity is not finishing; residualMicoin is the
                            // micoin value from the draw reply that chose this stop.
                            if (!isFinishing()) {
                                dlg.show();
                                tvMiLiNums.setText("" + residualMicoin);
                                canLottery = true;
                            }
                        } else if (isReal == 1) {
                            // A real item offers only the address button, so this dialog has no
                            // retry path.
                            final AlertDialog dlg = new AlertDialog.Builder(LotteryActivity.this)
                                    .setMessage(title)
                                    .setNegativeButton("去完善", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens the address form with from set to prize and
                                            // the won item's goodsUserId passed as goodsId.
                                            Intent intent1 = new Intent(LotteryActivity.this, ReceiverAddressActivity.class);
                                            intent1.putExtra("from", "prize");
                                            intent1.putExtra("goodsId", goodsUserId);
                                            startActivity(intent1);
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();
                            if (!isFinishing()) {
                                dlg.show();
                                tvMiLiNums.setText("" + residualMicoin);
                                canLottery = true;
                            }
                        }

                    }
                });
            }
        };
        // The wheel is created with this activity, the screen width and the stop callback built
        // above.
        pointView = new PointView(this, width, iCircleview);
        pointView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one draw request may be in flight. canLottery goes true again only when a
                // result dialog is shown or the request gets no answer.
                if (canLottery) {
                    lotteryTask = new LotteryTask();
                    lotteryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                canLottery = false;
            }
        });
        // The history link only opens LotteryHistoryActivity and does not touch the draw state.
        tvLotteryHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LotteryActivity.this, LotteryHistoryActivity.class);
                startActivity(intent);
            }
        });
        // Added after the slot views, the wheel is the layout's last child and fills it at full
        // width and height.
        layout.addView(pointView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // A tap anywhere on the lottery layout starts a draw under the same canLottery rule as a
        // wheel tap.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canLottery) {
                    lotteryTask = new LotteryTask();
                    lotteryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                canLottery = false;
            }
        });
        // The prize fetch runs on the shared thread pool rather than the default serial executor.
        getPrizeTask = new GetPrizeTask();
        getPrizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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

        setContentView(R.layout.activity_lottery);
        findViews();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the fetch means its onPostExecute is skipped and no views are filled after
        // the screen closes.
        if (getPrizeTask != null) {
            getPrizeTask.cancel(true);
        }
    }

    /**
     * 获取奖品页面信息
     */
    public class GetPrizeTask extends AsyncTask<String, Object, com.elneto.mibaby.api.Result> {

        private GetPrizeTask() {}

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... params) {
            com.elneto.mibaby.api.Result result = null;
            try {
                // Any exception leaves result null, and onPostExecute then does nothing for a null
                // result.
                result = ApiClient.getLottery(getApp());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result param) {
            try {
                if (param != null) {
                    // 37200 marks a successful fetch; any other code shows the server's message as
                    // a toast.
                    if (param.getCode().equals("37200")) {
                        JSONObject jsonObject = (JSONObject) param.entity;

                        if (jsonObject.has("micoin")) {
                            // The initial balance is shown as is; later draws replace the label
                            // with residualMicoin instead.
                            totalMicoin = jsonObject.getInt("micoin");
                            tvMiLiNums.setText("" + totalMicoin);
                        }
                        if (jsonObject.has("title")) {
                            String title = jsonObject.getString("title");
                            // An empty or missing title string falls back to the default heading.
                            if (title != null && !title.equals("")) {
                                tvTitle.setText(title);
                            } else {
                                tvTitle.setText("眯粒抽奖");
                            }
                        }
                        if (jsonObject.has("cost")) {
                            useMicoin = jsonObject.getInt("cost");
                            // cost may arrive signed, so a negative value is negated for display:
                            // -50 and 50 both show as 50眯粒/次.
                            if (useMicoin < 0) {
                                pointView.setText("抽奖", useMicoin * -1 + "眯粒/次");
                            } else {
                                pointView.setText("抽奖", useMicoin + "眯粒/次");
                            }
                        }
                        if (jsonObject.has("free")) {
                            int freeState = jsonObject.getInt("free");
                            // Any free value above zero shows the free-draw hint.
                            if (freeState > 0) {
                                tvFree.setVisibility(View.VISIBLE);
                            } else {
                                tvFree.setVisibility(View.GONE);
                            }
                        }
                        if (jsonObject.has("prize")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("prize");
                            // Prizes are appended in server order; index i fills slot i+1 and
                            // later becomes wheel stop place i+1 in LotteryTask. Entries past the
                            // sixth stay in the list but get no slot.
                            lotteryDetails.addAll(LotteryDetail.parse(jsonArray));
                            int prizeSum = lotteryDetails.size();
                            for (int i = 0; i < prizeSum; i++) {
                                switch (i) {
                                    case 0:
                                        ImageLoader.getInstance().displayImage(lotteryDetails.get(i).getImage(), ivPrize1, MibabyApplication.defaultEventOptions);
                                        tvPrize1.setText(lotteryDetails.get(i).getTitle());
                                        break;
                                    case 1:
                                        ImageLoader.getInstance().displayImage(lotteryDetails.get(i).getImage(), ivPrize2, MibabyApplication.defaultEventOptions);
                                        tvPrize2.setText(lotteryDetails.get(i).getTitle());
                                        break;
                                    case 2:
                                        ImageLoader.getInstance().displayImage(lotteryDetails.get(i).getImage(), ivPrize3, MibabyApplication.defaultEventOptions);
                                        tvPrize3.setText(lotteryDetails.get(i).getTitle());
                                        break;
                                    case 3:
                                        ImageLoader.getInstance().displayImage(lotteryDetails.get(i).getImage(), ivPrize4, MibabyApplication.defaultEventOptions);
                                        tvPrize4.setText(lotteryDetails.get(i).getTitle());
                                        break;
                                    case 4:
                                        ImageLoader.getInstance().displayImage(lotteryDetails.get(i).getImage(), ivPrize5, MibabyApplication.defaultEventOptions);
                                        tvPrize5.setText(lotteryDetails.get(i).getTitle());
                                        break;
                                    case 5:
                                        ImageLoader.getInstance().displayImage(lotteryDetails.get(i).getImage(), ivPrize6, MibabyApplication.defaultEventOptions);
                                        tvPrize6.setText(lotteryDetails.get(i).getTitle());
                                        break;
                                }
                            }
                        }
                    } else {
                        Toast.makeText(LotteryActivity.this, param.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ex) {
                // A JSON error stops filling at the failing field; views set before it keep their
                // new values.
                ex.printStackTrace();
            }
        }

    }

    /**
     * 抽奖接口
     */
    public class LotteryTask extends AsyncTask<String, Object, com.elneto.mibaby.api.Result> {

        private LotteryTask() {}

        @Override
        public com.elneto.mibaby.api.Result doInBackground(String... params) {
            com.elneto.mibaby.api.Result result = null;
            try {
                // Any exception leaves result null, which onPostExecute treats as a network error.
                result = ApiClient.drawPrize(getApp());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }

        @Override
        public void onPostExecute(com.elneto.mibaby.api.Result param) {
            try {
                if (param != null) {
                    // 37180 marks a successful draw; other codes show the server's message as a
                    // toast.
                    if (param.getCode().equals("37180")) {
                        JSONObject jsonObject = (JSONObject) param.entity;
                        String id = "";
                        if (jsonObject.has("prize_id")) {
                            id = jsonObject.getString("prize_id");
                        }
                        if (jsonObject.has("title")) {
                            // The fields set here are read later by the ICircleview callback when
                            // the wheel stops, not shown right away.
                            title = jsonObject.getString("title");
                        }
                        if (jsonObject.has("micoin")) {
                            residualMicoin = jsonObject.getInt("micoin");
                        }
                        if (jsonObject.has("is_real")) {
                            isReal = jsonObject.getInt("is_real");
                        }
                        if (jsonObject.has("goods_user_id")) {
                            goodsUserId = jsonObject.getInt("goods_user_id");
                        }

                        // Finds the won prize by id and points the wheel at its 1-based slot: a
                        // match at index 2 gives stop place 3. When no id matches, neither wheel
                        // call is made.
                        for (int i = 0; i < lotteryDetails.size(); i++) {
                            if (lotteryDetails.get(i).getId().equals(id)) {
                                pointView.setStopPlace(i + 1);
                                pointView.setStopRoter(false);
                            }
                        }
                        // After any successful draw the stored draw-prize value on the user info
                        // is reset to 0 and the free hint is hidden.
                        getApp().getUserInfo().setDrawPrize(0);
                        tvFree.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(LotteryActivity.this, param.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LotteryActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
                    canLottery = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
