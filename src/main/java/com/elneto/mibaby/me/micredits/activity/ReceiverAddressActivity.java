/*
 * Loads the user's receiver addresses from the server into a list and lets the user pick one,
 * either handing it back to the caller or submitting it for a goods item. onCreate reads the
 * "from", "goodsId" and "position" extras, then initView wires the list and add button and starts
 * GetAddressTask. That task fills the shared addressDetails list, which the adapter renders and
 * the click handler indexes by row. A click either finishes with the address fields, when from is
 * "CreateOrderActivity", or runs SaveAddressTask with goodsId and addressId. A new address added
 * in AddAddressActivity triggers a refetch, and a failed fetch shows an error panel whose reload
 * button fetches again.
 */
package com.elneto.mibaby.me.micredits.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.me.micredits.adapter.AddressAdapter;
import com.elneto.mibaby.me.micredits.bean.AddressDetail;
import com.elneto.mibaby.utils.Loger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 收货地址选择页面
 */

public class ReceiverAddressActivity extends BabyActivity {

    /**
     * Built over the same list instance as addressDetails, so the tasks change that list in place
     * and then call notifyDataSetChanged instead of handing the adapter new data.
     */
    public AddressAdapter adapter;
    public ListView lvAddress;
    public String from;
    public int goodsId;
    public TextView button;
    public int position;
    /**
     * Set to the first address after every successful fetch and overwritten by a row click;
     * SaveAddressTask reads this field when it runs rather than taking it as a parameter.
     */
    public String addressId;
    /**
     * Request code for AddAddressActivity, checked again in onActivityResult.
     */
    public static final int REQUEST_CODE = 7318;
    /**
     * Returned to the caller on both finishing paths: the address-pick path and the confirmation
     * after a successful save.
     */
    public static final int RESULT_CODE = 1451;

    /**
     * Never reassigned, only cleared and refilled, so the adapter built in initView keeps seeing
     * the current contents.
     */
    public List<AddressDetail> addressDetails = new ArrayList<AddressDetail>();

    public LinearLayout llError;
    public RelativeLayout rlGetting;
    public ProgressDialog progressDialog;
    public LinearLayout no_list;
    public GetAddressTask getAddressTask;
    private SaveAddressTask saveAddressTask;
    /**
     * False when opened from "MeActivity": rows then get no click listener and the adapter is told
     * not to show its check state.
     */
    public boolean showCheck = true;

    public void back(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver_address);
        from = getIntent().getStringExtra("from");
        // goodsId falls back to 0 and position to 0 when the extra is absent; position is only
        // echoed back in the save result.
        goodsId = getIntent().getIntExtra("goodsId", 0);
        position = getIntent().getIntExtra("position", 0);
        // from must be present in the intent, because calling equals on a missing (null) extra
        // throws.
        showCheck = !from.equals("MeActivity");
        // Views are looked up first because initView dereferences every one of these fields.
        findViews();
        initView();
    }

    private void findViews() {
        lvAddress = (ListView) findViewById(R.id.lvAddress);
        llError = (LinearLayout) findViewById(R.id.webview_error);
        rlGetting = (RelativeLayout) findViewById(R.id.is_getting);
        button = (TextView) findViewById(R.id.button);
        no_list = (LinearLayout) findViewById(R.id.no_list);
    }

    private void initView() {
        progressDialog = new ProgressDialog(this);
        // Without showCheck no listener is set, so tapping a row does nothing.
        if (showCheck)
            lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Loger.e("itemId", id + "");
                    // Rows whose adapter id is -1 are ignored; every other id is treated as an
                    // index into addressDetails.
                    if (id != -1) {
                        addressId = addressDetails.get(position).getAddressId();
                        if (from.equals("CreateOrderActivity")) {
                            Intent intent = new Intent();
                            intent.putExtra("addressId", addressId);
                            intent.putExtra("name", addressDetails.get(position).getName());
                            intent.putExtra("phone", addressDetails.get(position).getPhone());
                            // Parts are joined with no separator, so province "A", city "B",
                            // district "C" and street "D" give "ABCD".
                            intent.putExtra("address", addressDetails.get(position).getProvoiceName()
                                    + addressDetails.get(position).getCityName() + addressDetails.get(position).getDistrictName()
                                    + addressDetails.get(position).getAddress());
                            intent.putExtra("isDefault", addressDetails.get(position).getIsDefault());
                            setResult(RESULT_CODE, intent);
                            finish();
                        } else {
                            // A row with no address id is not submitted.
                            if (addressId != null) {
                                // addressId was assigned just above, so the task picks up this
                                // row's id and not the default first entry.
                                saveAddressTask = new SaveAddressTask(true);
                                saveAddressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }
            });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReceiverAddressActivity.this, AddAddressActivity.class);
                intent.putExtra("from", "add");
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        // showCheck is passed on so the adapter's rows match whether selection is enabled.
        adapter = new AddressAdapter(this, addressDetails, showCheck);
        lvAddress.setAdapter(adapter);

        // The first fetch shows the loading panel and hides the list and error panel until the
        // result arrives.
        getAddressTask = new GetAddressTask(true);
        getAddressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An address was added
        if (requestCode == REQUEST_CODE && resultCode == AddAddressActivity.RESULT_CODE) {
            getAddressTask = new GetAddressTask(true);
            getAddressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Fetches the address list on a pool thread and rebuilds the list, empty view or error panel
     * on the main thread.
     */
    public class GetAddressTask extends AsyncTask<String, Object, Result> {

        public boolean showLoading;

        public GetAddressTask(boolean showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // With showLoading false, as from the reload button, the error panel stays visible
            // until onPostExecute replaces it.
            if (showLoading) {
                rlGetting.setVisibility(View.VISIBLE);
                llError.setVisibility(View.GONE);
                lvAddress.setVisibility(View.GONE);
            }
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                // Any exception becomes a null result, which onPostExecute treats like a failed
                // request and answers with the error panel.
                return ApiClient.getReceiverAddress(getApp());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (result != null && result.entity != null) {
                // Only this code is handled as success; any other code clears the list and shows
                // the error panel.
                if (result.getCode().equals("37560")) {
                    try {
                        rlGetting.setVisibility(View.GONE);
                        llError.setVisibility(View.GONE);
                        // Clearing before addAll keeps a refetch from appending duplicates to the
                        // previous rows.
                        addressDetails.clear();
                        // If the entity is not a JSONArray, the cast throws and the catch below
                        // clears the list and shows the error panel.
                        JSONArray jsonArray = (JSONArray) result.entity;
                        addressDetails.addAll(AddressDetail.parse(jsonArray));
                        if (addressDetails.size() > 0) {
                            lvAddress.setVisibility(View.VISIBLE);
                            no_list.setVisibility(View.GONE);
                            // The first address becomes the default selection until the user taps
                            // another row.
                            addressId = addressDetails.get(0).getAddressId();
                        } else {
                            lvAddress.setVisibility(View.GONE);
                            no_list.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        addressDetails.clear();
                        adapter.notifyDataSetChanged();
                        setErrorView();
                    }
                } else {
                    addressDetails.clear();
                    adapter.notifyDataSetChanged();
                    setErrorView();
                }
            } else {
                // A null result hides the list but leaves its old rows in addressDetails.
                setErrorView();
            }
        }
    }

    /**
     * Submits the chosen addressId for goodsId, showing a blocking progress dialog, then confirms
     * with a dialog that returns position to the caller.
     */
    public class SaveAddressTask extends AsyncTask<String, Object, Result> {

        public boolean showLoading;

        public SaveAddressTask(boolean showLoading) {
            this.showLoading = showLoading;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (showLoading) {
                progressDialog.setMessage("正在保存，请稍后。。。");
                progressDialog.show();
            }
        }

        @Override
        public Result doInBackground(String... params) {
            try {
                return ApiClient.relyAddress(getApp(), goodsId, addressId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Result result) {
            super.onPostExecute(result);
            // The dialog is dismissed only while the activity is still alive, because dismissing
            // after it has finished can fail.
            if (progressDialog != null && !isFinishing())
                progressDialog.dismiss();
            if (result != null && result.entity != null) {
                if (result.getCode().equals("37620")) {
                    new AlertDialog.Builder(ReceiverAddressActivity.this)
                            .setMessage("已提交您的收货信息，我们将尽快寄出奖品，您可在中奖记录里查看相关信息").setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.putExtra("position", position);
                            // The result carries only position on this path, unlike the pick path,
                            // which carries the address fields.
                            setResult(RESULT_CODE, intent);
                            finish();
                            dialog.dismiss();
                        }
                    }).create().show();
                } else {
                    Toast.makeText(ReceiverAddressActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null result, meaning the request threw, shows the shared network error string.
                Toast.makeText(ReceiverAddressActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setErrorView() {
        // Hides the list, empty view and loading panel so that only the error panel remains
        // visible.
        no_list.setVisibility(View.GONE);
        lvAddress.setVisibility(View.GONE);
        rlGetting.setVisibility(View.GONE);
        llError.setVisibility(View.VISIBLE);
        // The listener is set again on every call; the reload fetch passes false, so no loading
        // panel covers the error view.
        llError.findViewById(R.id.btn_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAddressTask = new GetAddressTask(false);
                getAddressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getAddressTask != null) {
            // cancel(true) may interrupt the fetch thread, while the save is cancelled without
            // interruption so its request can finish; a cancelled AsyncTask never reaches
            // onPostExecute, so neither task touches views after destruction.
            getAddressTask.cancel(true);
        }
        if (saveAddressTask != null) {
            saveAddressTask.cancel(false);
        }
        // A dialog still showing when its activity is destroyed would be reported as a leaked
        // window, so it is dismissed here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
