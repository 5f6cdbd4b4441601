/*
 * Shows six recharge packages as tiles, lets the user pick one, and then requests trade details
 * for the chosen package before opening the payment screen. On creation a background task fetches
 * the package list, fills the shared miLiRecharges list and the six tiles, and marks the default
 * entry by storing its id in chargeId. Tile clicks overwrite chargeId and restyle all tiles, and
 * the pay button starts a second task that sends chargeId and forwards the returned fields to
 * RechargePaymentActivity. Both tasks report results on the UI thread, and onDestroy cancels
 * whichever of them exist.
 */
package com.elneto.mibaby.me.micredits.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.me.micredits.bean.MiLiRecharge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tile n is built from llRadioButtonN, tvMoneyN, tvMiLiN and tvExtraN, and it shows entry n-1 of
 * miLiRecharges. The activity is its own click listener and picks the action in onClick by view
 * id.
 */
public class MiLiRechargeActivity extends BabyActivity implements View.OnClickListener {

    /**
     * Clickable containers for the six tiles. The selected tile gets the checked background
     * drawable and every other tile gets the plain one.
     */
    public LinearLayout llRadioButton1;
    public LinearLayout llRadioButton2;
    public LinearLayout llRadioButton3;
    public LinearLayout llRadioButton4;
    public LinearLayout llRadioButton5;
    public LinearLayout llRadioButton6;

    /**
     * Price labels filled from getMoney(). They are white on the selected tile and black on the
     * others.
     */
    public TextView tvMoney1;
    public TextView tvMoney2;
    public TextView tvMoney3;
    public TextView tvMoney4;
    public TextView tvMoney5;
    public TextView tvMoney6;

    /**
     * Coin labels. They are white on the selected tile and use the divider_list colour elsewhere.
     */
    public TextView tvMiLi1;
    public TextView tvMiLi2;
    public TextView tvMiLi3;
    public TextView tvMiLi4;
    public TextView tvMiLi5;
    public TextView tvMiLi6;

    /**
     * Bonus labels. The load task sets their visibility and their colour but not their text, and
     * it only makes them visible for entries whose extra is non-zero.
     */
    public TextView tvExtra1;
    public TextView tvExtra2;
    public TextView tvExtra3;
    public TextView tvExtra4;
    public TextView tvExtra5;
    public TextView tvExtra6;

    public TextView tvDealRecord;

    public Button btToPay;

    /**
     * Position in this list is the tile position, in the order MiLiRecharge.parse returns. The
     * list is written only in the load task's onPostExecute and read by onClick, and both run on
     * the UI thread.
     */
    public List<MiLiRecharge> miLiRecharges = new ArrayList<MiLiRecharge>();

    /**
     * Kept in fields so onDestroy can cancel them. getRechargeDetailTask is replaced on each pay
     * press, so only the latest detail task can be cancelled.
     */
    public GetMiLiRechargeTask getMiLiRechargeTask;
    public GetRechargeDetailTask getRechargeDetailTask;

    /**
     * Id of the selected package, or null until the default scan or a tile click sets it. It is
     * read by GetRechargeDetailTask on a worker thread and sent to the server as is.
     */
    public String chargeId;

    /**
     * Each detail task creates a fresh dialog in onPreExecute and stores it here, so the field
     * holds only the most recent one.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViewById searches this content view, so the layout must be set before findViews or
        // every lookup would return null.
        setContentView(R.layout.activity_mi_li_recharge);

        // findViews must run first because initView attaches listeners to the fields it fills.
        findViews();
        initView();

    }

    private void findViews() {

        llRadioButton1 = (LinearLayout) findViewById(R.id.llRadioButton1);
        llRadioButton2 = (LinearLayout) findViewById(R.id.llRadioButton2);
        llRadioButton3 = (LinearLayout) findViewById(R.id.llRadioButton3);
        llRadioButton4 = (LinearLayout) findViewById(R.id.llRadioButton4);
        llRadioButton5 = (LinearLayout) findViewById(R.id.llRadioButton5);
        llRadioButton6 = (LinearLayout) findViewById(R.id.llRadioButton6);

        tvMoney1 = (TextView) findViewById(R.id.tvMoney1);
        tvMoney2 = (TextView) findViewById(R.id.tvMoney2);
        tvMoney3 = (TextView) findViewById(R.id.tvMoney3);
        tvMoney4 = (TextView) findViewById(R.id.tvMoney4);
        tvMoney5 = (TextView) findViewById(R.id.tvMoney5);
        tvMoney6 = (TextView) findViewById(R.id.tvMoney6);

        tvMiLi1 = (TextView) findViewById(R.id.tvMiLi1);
        tvMiLi2 = (TextView) findViewById(R.id.tvMiLi2);
        tvMiLi3 = (TextView) findViewById(R.id.tvMiLi3);
        tvMiLi4 = (TextView) findViewById(R.id.tvMiLi4);
        tvMiLi5 = (TextView) findViewById(R.id.tvMiLi5);
        tvMiLi6 = (TextView) findViewById(R.id.tvMiLi6);

        tvExtra1 = (TextView) findViewById(R.id.tvExtra1);
        tvExtra2 = (TextView) findViewById(R.id.tvExtra2);
        tvExtra3 = (TextView) findViewById(R.id.tvExtra3);
        tvExtra4 = (TextView) findViewById(R.id.tvExtra4);
        tvExtra5 = (TextView) findViewById(R.id.tvExtra5);
        tvExtra6 = (TextView) findViewById(R.id.tvExtra6);

        tvDealRecord = (TextView) findViewById(R.id.tvDealRecord);
        btToPay = (Button) findViewById(R.id.btToPay);

    }

    private void initView() {

        // Every tile, the record link and the pay button share this activity as listener, so
        // onClick must handle each of their ids.
        llRadioButton1.setOnClickListener(this);
        llRadioButton2.setOnClickListener(this);
        llRadioButton3.setOnClickListener(this);
        llRadioButton4.setOnClickListener(this);
        llRadioButton5.setOnClickListener(this);
        llRadioButton6.setOnClickListener(this);

        tvDealRecord.setOnClickListener(this);
        btToPay.setOnClickListener(this);

        // The list is loaded only once, here. THREAD_POOL_EXECUTOR lets the task run alongside
        // other AsyncTasks instead of waiting on the serial default executor.
        getMiLiRechargeTask = new GetMiLiRechargeTask();
        getMiLiRechargeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Closes the screen. The View parameter only gives the method a click-handler signature and is
     * not used.
     */
    public void back(View v) {

        finish();
    }

    /**
     * Tile clicks change only the selection and its styling. The record link and the pay button
     * start navigation or a network request.
     */
    @Override
    public void onClick(View v) {

        // Every tile case sets all six backgrounds and all eighteen label colours, not just the
        // clicked tile. After any tile click exactly one tile looks selected, and this also clears
        // the highlight the load task put on the default tile.
        switch (v.getId()) {
            case R.id.llRadioButton1:

                // Each size check skips a tile with no entry behind it, as before the load
                // finishes, after it fails, or past the end of a shorter list. chargeId is then
                // left unchanged while the tile is still drawn as selected.
                if (miLiRecharges.size() > 0) {
                    chargeId = miLiRecharges.get(0).getChargeId();
                }
                // Backgrounds are set for every tile so that the previously checked tile,
                // whichever it was, returns to the plain drawable.
                llRadioButton1.setBackgroundResource(R.drawable.mili_recharge_background_checked);
                llRadioButton2.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton3.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton4.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton5.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton6.setBackgroundResource(R.drawable.mili_recharge_background);

                // Price text uses black as its unselected colour, while the coin and bonus labels
                // below use divider_list.
                tvMoney1.setTextColor(getResources().getColor(R.color.white));
                tvMoney2.setTextColor(getResources().getColor(R.color.black));
                tvMoney3.setTextColor(getResources().getColor(R.color.black));
                tvMoney4.setTextColor(getResources().getColor(R.color.black));
                tvMoney5.setTextColor(getResources().getColor(R.color.black));
                tvMoney6.setTextColor(getResources().getColor(R.color.black));

                tvMiLi1.setTextColor(getResources().getColor(R.color.white));
                tvMiLi2.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi3.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi4.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi5.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi6.setTextColor(getResources().getColor(R.color.divider_list));

                tvExtra1.setTextColor(getResources().getColor(R.color.white));
                tvExtra2.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra3.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra4.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra5.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra6.setTextColor(getResources().getColor(R.color.divider_list));

                break;
            case R.id.llRadioButton2:
                // Same pattern for tile 2, which maps to index 1 and needs at least two loaded
                // entries.
                if (miLiRecharges.size() > 1) {
                    chargeId = miLiRecharges.get(1).getChargeId();
                }

                llRadioButton1.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton2.setBackgroundResource(R.drawable.mili_recharge_background_checked);
                llRadioButton3.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton4.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton5.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton6.setBackgroundResource(R.drawable.mili_recharge_background);

                tvMoney1.setTextColor(getResources().getColor(R.color.black));
                tvMoney2.setTextColor(getResources().getColor(R.color.white));
                tvMoney3.setTextColor(getResources().getColor(R.color.black));
                tvMoney4.setTextColor(getResources().getColor(R.color.black));
                tvMoney5.setTextColor(getResources().getColor(R.color.black));
                tvMoney6.setTextColor(getResources().getColor(R.color.black));

                tvMiLi1.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi2.setTextColor(getResources().getColor(R.color.white));
                tvMiLi3.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi4.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi5.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi6.setTextColor(getResources().getColor(R.color.divider_list));

                tvExtra1.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra2.setTextColor(getResources().getColor(R.color.white));
                tvExtra3.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra4.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra5.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra6.setTextColor(getResources().getColor(R.color.divider_list));

                break;
            case R.id.llRadioButton3:
                // Tile 3 maps to index 2 and needs at least three entries.
                if (miLiRecharges.size() > 2) {
                    chargeId = miLiRecharges.get(2).getChargeId();
                }

                llRadioButton1.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton2.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton3.setBackgroundResource(R.drawable.mili_recharge_background_checked);
                llRadioButton4.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton5.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton6.setBackgroundResource(R.drawable.mili_recharge_background);

                tvMoney1.setTextColor(getResources().getColor(R.color.black));
                tvMoney2.setTextColor(getResources().getColor(R.color.black));
                tvMoney3.setTextColor(getResources().getColor(R.color.white));
                tvMoney4.setTextColor(getResources().getColor(R.color.black));
                tvMoney5.setTextColor(getResources().getColor(R.color.black));
                tvMoney6.setTextColor(getResources().getColor(R.color.black));

                tvMiLi1.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi2.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi3.setTextColor(getResources().getColor(R.color.white));
                tvMiLi4.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi5.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi6.setTextColor(getResources().getColor(R.color.divider_list));

                tvExtra1.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra2.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra3.setTextColor(getResources().getColor(R.color.white));
                tvExtra4.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra5.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra6.setTextColor(getResources().getColor(R.color.divider_list));
                break;
            case R.id.llRadioButton4:
                // Tile 4 maps to index 3 and needs at least four entries.
                if (miLiRecharges.size() > 3) {
                    chargeId = miLiRecharges.get(3).getChargeId();
                }

                llRadioButton1.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton2.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton3.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton4.setBackgroundResource(R.drawable.mili_recharge_background_checked);
                llRadioButton5.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton6.setBackgroundResource(R.drawable.mili_recharge_background);

                tvMoney1.setTextColor(getResources().getColor(R.color.black));
                tvMoney2.setTextColor(getResources().getColor(R.color.black));
                tvMoney3.setTextColor(getResources().getColor(R.color.black));
                tvMoney4.setTextColor(getResources().getColor(R.color.white));
                tvMoney5.setTextColor(getResources().getColor(R.color.black));
                tvMoney6.setTextColor(getResources().getColor(R.color.black));

                tvMiLi1.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi2.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi3.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi4.setTextColor(getResources().getColor(R.color.white));
                tvMiLi5.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi6.setTextColor(getResources().getColor(R.color.divider_list));

                tvExtra1.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra2.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra3.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra4.setTextColor(getResources().getColor(R.color.white));
                tvExtra5.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra6.setTextColor(getResources().getColor(R.color.divider_list));
                break;
            case R.id.llRadioButton5:
                // Tile 5 maps to index 4 and needs at least five entries.
                if (miLiRecharges.size() > 4) {
                    chargeId = miLiRecharges.get(4).getChargeId();
                }

                llRadioButton1.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton2.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton3.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton4.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton5.setBackgroundResource(R.drawable.mili_recharge_background_checked);
                llRadioButton6.setBackgroundResource(R.drawable.mili_recharge_background);

                tvMoney1.setTextColor(getResources().getColor(R.color.black));
                tvMoney2.setTextColor(getResources().getColor(R.color.black));
                tvMoney3.setTextColor(getResources().getColor(R.color.black));
                tvMoney4.setTextColor(getResources().getColor(R.color.black));
                tvMoney5.setTextColor(getResources().getColor(R.color.white));
                tvMoney6.setTextColor(getResources().getColor(R.color.black));

                tvMiLi1.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi2.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi3.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi4.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi5.setTextColor(getResources().getColor(R.color.white));
                tvMiLi6.setTextColor(getResources().getColor(R.color.divider_list));

                tvExtra1.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra2.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra3.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra4.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra5.setTextColor(getResources().getColor(R.color.white));
                tvExtra6.setTextColor(getResources().getColor(R.color.divider_list));

                break;
            case R.id.llRadioButton6:
                // Tile 6 maps to index 5 and needs at least six entries.
                if (miLiRecharges.size() > 5) {
                    chargeId = miLiRecharges.get(5).getChargeId();
                }

                llRadioButton1.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton2.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton3.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton4.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton5.setBackgroundResource(R.drawable.mili_recharge_background);
                llRadioButton6.setBackgroundResource(R.drawable.mili_recharge_background_checked);

                tvMoney1.setTextColor(getResources().getColor(R.color.black));
                tvMoney2.setTextColor(getResources().getColor(R.color.black));
                tvMoney3.setTextColor(getResources().getColor(R.color.black));
                tvMoney4.setTextColor(getResources().getColor(R.color.black));
                tvMoney5.setTextColor(getResources().getColor(R.color.black));
                tvMoney6.setTextColor(getResources().getColor(R.color.white));

                tvMiLi1.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi2.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi3.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi4.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi5.setTextColor(getResources().getColor(R.color.divider_list));
                tvMiLi6.setTextColor(getResources().getColor(R.color.white));

                tvExtra1.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra2.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra3.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra4.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra5.setTextColor(getResources().getColor(R.color.divider_list));
                tvExtra6.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.tvDealRecord:

                // Opens the recharge record screen and passes no extras.
                Intent intent = new Intent(this, RechargeRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.btToPay:

                // An AsyncTask instance can be executed only once, so each press builds a new one.
                // If the list never loaded and no default or tile set chargeId, the request goes
                // out with a null id.
                getRechargeDetailTask = new GetRechargeDetailTask();
                getRechargeDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                break;
        }

    }

    /**
     * Inner, non-static task so it can write the activity's list, views and chargeId directly.
     */
    public class GetMiLiRechargeTask extends AsyncTask<String, Object, Result> {

        @Override
        public void onPreExecute() {

        }

        /**
         * Any exception from ApiClient is printed and turned into a null result, which
         * onPostExecute reports with the fixed toast.
         */
        @Override
        public Result doInBackground(String... params) {

            try {

                return ApiClient.getChargeList(getApp());

            } catch (Exception e) {

                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread, so it can update the views and the list that onClick reads
         * without extra synchronisation.
         */
        @Override
        public void onPostExecute(Result result) {

            super.onPostExecute(result);

            try {

                // A null result comes from an exception in doInBackground. A null entity is a
                // response with no body, and both show the same fixed message.
                if (result != null && result.entity != null) {

                    // Only this code leads to parsing, and any other code shows the server's
                    // message. A null code makes equals throw, which the outer catch absorbs with
                    // no toast.
                    if (result.getCode().equals("37440")) {

                        try {

                            // If the entity is not a JSONArray, the cast throws and the inner
                            // catch leaves the tiles untouched.
                            JSONArray jsonArray = (JSONArray) result.entity;

                            // Clearing first keeps the list equal to this response alone, so
                            // reloading would not append duplicates.
                            miLiRecharges.clear();
                            miLiRecharges.addAll(MiLiRecharge.parse(jsonArray));

                            // Indexes 0 to 5 are read without a size check. With four entries, for
                            // example, get(4) throws, the inner catch ends the update there, tiles
                            // 5 and 6 keep their layout text, and the default scan below does not
                            // run. Entries past the sixth stay in the list but get no tile.
                            tvMoney1.setText(miLiRecharges.get(0).getMoney());
                            tvMoney2.setText(miLiRecharges.get(1).getMoney());
                            tvMoney3.setText(miLiRecharges.get(2).getMoney());
                            tvMoney4.setText(miLiRecharges.get(3).getMoney());
                            tvMoney5.setText(miLiRecharges.get(4).getMoney());
                            tvMoney6.setText(miLiRecharges.get(5).getMoney());

                            // With micoin 100 and extra 0, the coin label reads "100" plus the
                            // fixed suffix. With extra 20 it reads "100 +20" and the bonus label
                            // becomes visible. Nothing here sets a label back to hidden.
                            if (miLiRecharges.get(0).getExtra() == 0) {
                                tvMiLi1.setText(miLiRecharges.get(0).getMicoin() + " 眯粒");
                            } else {
                                tvMiLi1.setText(miLiRecharges.get(0).getMicoin() + " +" + miLiRecharges.get(0).getExtra());
                                tvExtra1.setVisibility(View.VISIBLE);
                            }
                            if (miLiRecharges.get(1).getExtra() == 0) {
                                tvMiLi2.setText(miLiRecharges.get(1).getMicoin() + " 眯粒");
                            } else {
                                tvMiLi2.setText(miLiRecharges.get(1).getMicoin() + " +" + miLiRecharges.get(1).getExtra());
                                tvExtra2.setVisibility(View.VISIBLE);
                            }
                            if (miLiRecharges.get(2).getExtra() == 0) {
                                tvMiLi3.setText(miLiRecharges.get(2).getMicoin() + " 眯粒");
                            } else {
                                tvMiLi3.setText(miLiRecharges.get(2).getMicoin() + " +" + miLiRecharges.get(2).getExtra());
                                tvExtra3.setVisibility(View.VISIBLE);
                            }
                            if (miLiRecharges.get(3).getExtra() == 0) {
                                tvMiLi4.setText(miLiRecharges.get(3).getMicoin() + " 眯粒");
                            } else {
                                tvMiLi4.setText(miLiRecharges.get(3).getMicoin() + " +" + miLiRecharges.get(3).getExtra());
                                tvExtra4.setVisibility(View.VISIBLE);
                            }
                            if (miLiRecharges.get(4).getExtra() == 0) {
                                tvMiLi5.setText(miLiRecharges.get(4).getMicoin() + " 眯粒");
                            } else {
                                tvMiLi5.setText(miLiRecharges.get(4).getMicoin() + " +" + miLiRecharges.get(4).getExtra());
                                tvExtra5.setVisibility(View.VISIBLE);
                            }
                            if (miLiRecharges.get(5).getExtra() == 0) {
                                tvMiLi6.setText(miLiRecharges.get(5).getMicoin() + " 眯粒");
                            } else {
                                tvMiLi6.setText(miLiRecharges.get(5).getMicoin() + " +" + miLiRecharges.get(5).getExtra());
                                tvExtra6.setVisibility(View.VISIBLE);
                            }

                            // Every entry with isDefault 1 sets chargeId, so if several are
                            // flagged the last one wins. For example, with flags at indexes 1 and
                            // 3, chargeId comes from index 3 but tiles 2 and 4 are both
                            // highlighted, because this loop resets nothing. A flagged index of 6
                            // or more sets chargeId with no tile highlighted. If no entry is
                            // flagged, chargeId stays null until a tile is tapped.
                            for (int i = 0; i < miLiRecharges.size(); i++) {

                                if (miLiRecharges.get(i).getIsDefault() == 1) {

                                    chargeId = miLiRecharges.get(i).getChargeId();

                                    // Each case only whitens and checks the default tile and
                                    // leaves the others as the layout drew them, which differs
                                    // from onClick's full restyle.
                                    switch (i) {
                                        case 0:

                                            tvMoney1.setTextColor(getResources().getColor(R.color.white));
                                            tvMiLi1.setTextColor(getResources().getColor(R.color.white));
                                            tvExtra1.setTextColor(getResources().getColor(R.color.white));
                                            llRadioButton1.setBackgroundResource(R.drawable.mili_recharge_background_checked);
                                            break;
                                        case 1:

                                            tvMoney2.setTextColor(getResources().getColor(R.color.white));
                                            tvMiLi2.setTextColor(getResources().getColor(R.color.white));
                                            tvExtra2.setTextColor(getResources().getColor(R.color.white));
                                            llRadioButton2.setBackgroundResource(R.drawable.mili_recharge_background_checked);

                                            break;
                                        case 2:

                                            tvMoney3.setTextColor(getResources().getColor(R.color.white));
                                            tvMiLi3.setTextColor(getResources().getColor(R.color.white));
                                            tvExtra3.setTextColor(getResources().getColor(R.color.white));
                                            llRadioButton3.setBackgroundResource(R.drawable.mili_recharge_background_checked);
                                            break;
                                        case 3:

                                            tvMoney4.setTextColor(getResources().getColor(R.color.white));
                                            tvMiLi4.setTextColor(getResources().getColor(R.color.white));
                                            tvExtra4.setTextColor(getResources().getColor(R.color.white));
                                            llRadioButton4.setBackgroundResource(R.drawable.mili_recharge_background_checked);
                                            break;
                                        case 4:

                                            tvMoney5.setTextColor(getResources().getColor(R.color.white));
                                            tvMiLi5.setTextColor(getResources().getColor(R.color.white));
                                            tvExtra5.setTextColor(getResources().getColor(R.color.white));
                                            llRadioButton5.setBackgroundResource(R.drawable.mili_recharge_background_checked);
                                            break;
                                        case 5:
                                            tvMoney6.setTextColor(getResources().getColor(R.color.white));
                                            tvMiLi6.setTextColor(getResources().getColor(R.color.white));
                                            tvExtra6.setTextColor(getResources().getColor(R.color.white));
                                            llRadioButton6.setBackgroundResource(R.drawable.mili_recharge_background_checked);
                                            break;
                                    }
                                }
                            }

                        } catch (Exception e) {

                            // Parse and index failures end up here and are only printed, so the
                            // user sees no message.
                            e.printStackTrace();
                        }


                    } else {

                        // Any other code shows the message the server sent.
                        Toast.makeText(MiLiRechargeActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // Fixed message for a null result or a missing entity.
                    Toast.makeText(MiLiRechargeActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

                // Catches what escapes the checks above, such as a null code from getCode().
                e.printStackTrace();
            }
        }
    }


    /**
     * Request flow for the pay button: shows a blocking dialog, fetches trade details for
     * chargeId, then opens the payment screen with them.
     */
    public class GetRechargeDetailTask extends AsyncTask<String, Object, Result> {

        @Override
        public void onPreExecute() {

            // Runs on the UI thread before doInBackground. Storing the dialog in the field lets
            // onPostExecute dismiss it.
            progressDialog = new ProgressDialog(MiLiRechargeActivity.this);
            progressDialog.setMessage("正在跳转...");
            // Not cancelable, so the back key cannot close it, and while it is shown it blocks
            // further taps on the pay button.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        public Result doInBackground(String... params) {

            try {

                // chargeId is read at the moment this worker runs, so it is whatever the last tile
                // click or default scan stored.
                return ApiClient.getChargeInFo(getApp(), chargeId);

            } catch (Exception e) {

                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {

            super.onPostExecute(result);

            // The dialog is not cancelable, so close it on every outcome
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            try {

                if (result != null && result.entity != null) {

                    // This success check uses a different code from the list request.
                    if (result.getCode().equals("37460")) {

                        try {

                            // A non-object entity throws here. The dialog is already dismissed,
                            // and the inner catch shows nothing to the user.
                            JSONObject jsonObject = (JSONObject) result.entity;

                            // Each field defaults to an empty string, so the payment screen
                            // receives all four extras even when the response lacks a key.
                            String title = "";
                            String tradeTitle = "";
                            String money = "";
                            String tradeNum = "";

                            if (jsonObject.has("title")) {
                                title = jsonObject.getString("title");
                            }

                            if (jsonObject.has("trade_title")) {
                                tradeTitle = jsonObject.getString("trade_title");
                            }
                            if (jsonObject.has("money")) {
                                money = jsonObject.getString("money");
                            }
                            if (jsonObject.has("trade_no")) {
                                tradeNum = jsonObject.getString("trade_no");
                            }

                            // The extra names differ from the JSON keys: trade_title becomes
                            // tradeTitle and trade_no becomes tradeNo, while title and money keep
                            // their names.
                            Intent intent = new Intent(MiLiRechargeActivity.this, RechargePaymentActivity.class);
                            intent.putExtra("title", title);
                            intent.putExtra("tradeTitle", tradeTitle);
                            intent.putExtra("money", money);
                            intent.putExtra("tradeNo", tradeNum);
                            startActivity(intent);

                        } catch (Exception e) {

                            e.printStackTrace();
                        }


                    } else {

                        // Any other code shows the server's message, after the dialog is already
                        // dismissed.
                        Toast.makeText(MiLiRechargeActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // Fixed message for a null result or a missing entity.
                    Toast.makeText(MiLiRechargeActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * cancel(true) interrupts a running worker. A cancelled AsyncTask calls onCancelled instead of
     * onPostExecute, so the destroyed activity's views are not updated. The null checks are needed
     * because the detail task exists only after a pay press.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getMiLiRechargeTask != null) {
            getMiLiRechargeTask.cancel(true);
        }
        if (getRechargeDetailTask != null) {
            getRechargeDetailTask.cancel(true);
        }
    }
}
