/*
 * Reads a purchase's type, price, start and end times and duration from the launching intent, then
 * on a button tap asks the app server for a WeChat prepay order and hands it to the WeChat client.
 * The click handler creates and registers the IWXAPI on first use and stops when the installed
 * WeChat reports a support level below the pay threshold. Otherwise it disables the button and
 * starts GetWXOrderInfoTask, which calls ApiClient off the main thread. In onPostExecute the task
 * builds a PayReq from the returned JSON and sends it; the payment outcome is then handled by
 * WXPayEntryActivity.onResp.
 */
package com.elneto.mibaby.wxapi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BabyActivity {

	/**
	 * type, price, startTime, endTime and durtion are copied from intent extras in onCreate and
	 * passed unchanged to ApiClient.getWXOrderInfo; any of them is null if the caller omitted that
	 * extra.
	 */
	public String type;
	public String price;
	public Button payBtn;
	public String startTime;
	public String endTime;
	public String durtion;
	/**
	 * Created on the first click; onPostExecute replaces it with a newly registered instance
	 * before sending the request.
	 */
	public IWXAPI api;

	public void back(View view) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		type = getIntent().getStringExtra("type");
		price = getIntent().getStringExtra("price");
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		durtion = getIntent().getStringExtra("durtion");
		Button appayBtn = (Button) findViewById(R.id.appay_btn);
		appayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (api == null) {
					api = WXAPIFactory.createWXAPI(PayActivity.this, null);
					api.registerApp(com.elneto.mibaby.wxapi.Constants.APP_ID);
				}
				// Payment needs a WeChat support level of at least PAY_SUPPORTED_SDK_INT. Older
				// clients get a toast and no order request.
				boolean isPaySupported = api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
				if (!isPaySupported) {
					Toast.makeText(PayActivity.this,
							String.valueOf(isPaySupported), Toast.LENGTH_SHORT).show();
					return;
				}
				// payBtn is assigned before the task starts because onPostExecute re-enables it.
				payBtn = ((Button) findViewById(R.id.appay_btn));
				payBtn.setEnabled(false);
				new GetWXOrderInfoTask().execute();
			}
		});
	}

	public class GetWXOrderInfoTask extends AsyncTask<String, Object, Result> {

		private GetWXOrderInfoTask() {
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				// Any exception, such as a network failure, becomes a null result, and
				// onPostExecute reports that case with a toast.
				Result result = ApiClient.getWXOrderInfo(getApp(),
						getApp().getClassId(), type, price, startTime, endTime,
						durtion);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null) {
				// Only code 30004 carries the order JSON. Any other code closes the activity, and
				// the server message is still shown by the toast below.
				if (result.getCode() != null
						&& "30004".equals(result.getCode())) {
					JSONObject jsonObj = (JSONObject) result.entity;
					if (jsonObj != null) {
						PayReq req = new PayReq();
						try {
							req.appId = jsonObj.getString("appid");
							req.partnerId = jsonObj.getString("partnerid");
							req.prepayId = jsonObj.getString("prepayid");
							req.nonceStr = jsonObj.getString("noncestr");
							req.timeStamp = jsonObj.getString("timestamp");
							req.packageValue = jsonObj.getString("package");
							req.sign = jsonObj.getString("sign");
							// extData travels through WeChat, and WXPayEntryActivity.onResp treats
							// its last character as the purchase source and the rest as the order
							// number.
							req.extData = jsonObj.getString("out_trade_no");
							api = WXAPIFactory.createWXAPI(PayActivity.this,
									null);
							api.registerApp(com.elneto.mibaby.wxapi.Constants.APP_ID);
							api.sendReq(req);
							// The button is re-enabled only after a send; a JSONException, a null
							// entity, a code other than 30004 or a null result leaves it disabled.
							payBtn.setEnabled(true);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(PayActivity.this, "返回参数异常",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					finish();

				}
				// Runs for every non-null result, after whichever branch above was taken.
				Toast.makeText(PayActivity.this, result.getMessage(),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(PayActivity.this, "服务器异常result == null",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
