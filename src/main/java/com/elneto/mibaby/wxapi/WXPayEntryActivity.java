/*
 * Shows the outcome of a WeChat payment. WeChat delivers a PayResp through handleIntent, called in
 * onCreate or in onNewIntent, and onResp splits the response's extData into an order number and a
 * one-character source code. A cancel either closes the screen or shows a cancelled state. Any
 * other code starts one of three AsyncTasks, which ask the server for the result of that order.
 * Sources 1 and 2 fill the older result layout through setPaySuccess, setPayFailed and
 * setNeedRefresh, while sources 3 and 4 hide that layout and fill the newer album layout. The
 * refresh button reuses the parsed fields to repeat the query, and goBack uses them to choose
 * where back leads.
 */
package com.elneto.mibaby.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.activity.AlbumOrderDetailActivity;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.discover.babycamera.activity.CameraListActivity;
import com.elneto.mibaby.utils.StringUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BabyActivity implements
		IWXAPIEventHandler, View.OnClickListener {

	public static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	public IWXAPI api;

	public TextView refresh;
	public ImageView resultImg;
	public TextView payInfo;
	public TextView startTime;
	public TextView endTime;
	public TextView resultText;

	/**
	 * outOrderNo and from are parsed from the PayResp extData in onResp; from selects which server
	 * query runs and which layout is used.
	 */
	public String outOrderNo;
	public String from;
	/**
	 * Set to true by the result tasks once the server confirms the payment.
	 */
	public boolean buySuccess;

	public LinearLayout resultDetails;
	public RelativeLayout rlOldResult;
	public RelativeLayout rlNewResult;
	public ImageView newResultImg;
	public TextView newResultText;
	public TextView tvResultTitle;
	public TextView tvPrice;
	public LinearLayout llPrice;
	/**
	 * Filled only by WXPayAlbumResultTask from the server's order_id field; goBack passes it to
	 * the album order detail screen.
	 */
	public String orderId;

	public void back(View view) {
		goBack();
	}

	/**
	 * Sources 3 and 4 both open the album order detail for orderId, tagged as coming from this
	 * result screen, and then close. Every other case just closes, including a null from when no
	 * PayResp was handled.
	 */
	private void goBack() {
		if (from != null && "4".equals(from)) {
			Intent intent = new Intent(WXPayEntryActivity.this,
					AlbumOrderDetailActivity.class);
			intent.putExtra("order_id", orderId);
			intent.putExtra("from", "BuyVipResult");
			startActivity(intent);
			finish();
		} else if (from != null && "3".equals(from)) {

			Intent intent = new Intent(WXPayEntryActivity.this,
					AlbumOrderDetailActivity.class);
			intent.putExtra("order_id", orderId);
			intent.putExtra("from", "BuyVipResult");
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.buy_vip_result);

		resultDetails = (LinearLayout) findViewById(R.id.resultDetails);
		resultText = (TextView) findViewById(R.id.result_txt);
		refresh = (TextView) findViewById(R.id.refresh);
		resultImg = (ImageView) findViewById(R.id.result_img);
		payInfo = (TextView) findViewById(R.id.pay_info);
		startTime = (TextView) findViewById(R.id.start_time);
		endTime = (TextView) findViewById(R.id.end_time);

		rlOldResult = (RelativeLayout) findViewById(R.id.rlOldResult);
		rlNewResult = (RelativeLayout) findViewById(R.id.rlNewResult);
		newResultImg = (ImageView) findViewById(R.id.newResultImg);
		newResultText = (TextView) findViewById(R.id.newResultText);
		tvResultTitle = (TextView) findViewById(R.id.tvResultTitle);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		llPrice = (LinearLayout) findViewById(R.id.llPrice);

		// handleIntent runs after the views are bound because onResp may update them straight
		// away, for example through setPayCancle.
		api = WXAPIFactory.createWXAPI(this, com.elneto.mibaby.wxapi.Constants.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() current for a response delivered to the running activity,
		// and handleIntent then passes that response to onResp.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Example: extData "9876541" gives outOrderNo "987654" and from "1". extData must hold at
		// least one character for the substring calls.
		if (resp instanceof PayResp) {
			String extData = ((PayResp) resp).extData;
			outOrderNo = extData.substring(0, extData.length() - 1);
			from = extData.substring(extData.length() - 1, extData.length());
		}

		// from is set only when a PayResp arrives, so this branch relies on the parsing above
		// having run.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// -2 is the WeChat SDK code for a user cancel. Album sources 3 and 4 close at once,
			// and the others show the cancelled state.
			if (resp.errCode == -2) {
				if (from.equals("3") || from.equals("4")) {
					finish();
				} else {
					setPayCancle();
				}
			} else {
				// Every code except a cancel, failures included, still asks the server, and the
				// server's answer decides what is shown. A from outside 1 to 4 starts nothing and
				// leaves the layout as it is.
				if (from.equals("1")) {
					new WXPayResultTask(this, outOrderNo).execute();
				} else if (from.equals("2")) {
					new WXPayMiLiResultTask(this, outOrderNo).execute();

				} else if (from.equals("3") || from.equals("4")) {
					// Album purchases use the newer layout, so the older one is hidden before the
					// query starts.
					rlOldResult.setVisibility(View.GONE);
					new WXPayAlbumResultTask(this, outOrderNo).execute();
				}
			}

		}
	}

	/**
	 * Queries the server for a source 1 order. Code 30000 with an entity means success and fills
	 * the purchase details, 30009 means failure, and any other code shows the server message with
	 * a refresh button.
	 */
	public class WXPayResultTask extends AsyncTask<String, Object, Result> {
		public Activity mContext;
		public String mOutTradeNo;

		public WXPayResultTask(Activity context, String outTradeNo) {
			mContext = context;
			mOutTradeNo = outTradeNo;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				MibabyApplication app = (MibabyApplication) mContext
						.getApplication();

				Result result = ApiClient.WXPayResult(app, mOutTradeNo);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null) {
				if (result.getCode() != null) {
					if ("30000".equals(result.getCode()) && result.entity != null) {
						CameraListActivity.BUYSUCCESS = true;
						setPaySuccess();
						buySuccess = true;
						JSONObject jsonObj = (JSONObject) result.entity;
						// buyInfo and each of its fields are optional. The price text gets a yuan
						// suffix, and the times pass through StringUtils.String2Time; a malformed
						// field stops the filling of the fields after it.
						if (jsonObj.has("buyInfo")) {
							try {
								JSONObject buyInfo = jsonObj
										.getJSONObject("buyInfo");
								if (buyInfo.has("info")) {
									payInfo.setText(buyInfo.getString("info")+"元");
								}
								if (buyInfo.has("start_time")) {
									startTime.setText(StringUtils
											.String2Time(buyInfo
													.getString("start_time")));
								}
								if (buyInfo.has("end_time")) {
									endTime.setText(StringUtils
											.String2Time(buyInfo
													.getString("end_time")));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if ("30009".equals(result.getCode())) {
						setPayFailed();
					} else {
						setNeedRefresh(result.getMessage());
					}
				} else {
					// A result without a code only shows its message in a toast, and the layout
					// keeps its current state.
					Toast.makeText(mContext, result.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			} else {
				// A null result comes from doInBackground catching an exception.
				Toast.makeText(mContext, "服务器异常", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Same flow for source 2, with different codes: 37480 with an entity means success and 37500
	 * asks for a refresh. Every other code counts as failure, so unknown codes fail here where
	 * WXPayResultTask would offer a refresh.
	 */
	public class WXPayMiLiResultTask extends AsyncTask<String, Object, Result> {
		public Activity mContext;
		public String mOutTradeNo;

		public WXPayMiLiResultTask(Activity context, String outTradeNo) {
			mContext = context;
			mOutTradeNo = outTradeNo;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				MibabyApplication app = (MibabyApplication) mContext
						.getApplication();

				Result result = ApiClient.WXPayMiLiResult(app, mOutTradeNo);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null) {
				if (result.getCode() != null) {
					if ("37480".equals(result.getCode()) && result.entity != null) {
						CameraListActivity.BUYSUCCESS = true;
						setPaySuccess();
						buySuccess = true;
					} else if ("37500".equals(result.getCode())) {
						setNeedRefresh(result.getMessage());
					} else {
						setPayFailed();
					}
				} else {
					Toast.makeText(mContext, result.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(mContext, "服务器异常", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Used for sources 3 and 4 and fills the newer layout. Code 37480 with an entity shows success
	 * with the album title and the paid amount; any other code shows failure and hides the price
	 * row.
	 */
	public class WXPayAlbumResultTask extends AsyncTask<String, Object, Result> {
		public Activity mContext;
		public String mOutTradeNo;

		public WXPayAlbumResultTask(Activity context, String outTradeNo) {
			mContext = context;
			mOutTradeNo = outTradeNo;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				MibabyApplication app = (MibabyApplication) mContext
						.getApplication();

				Result result = ApiClient.WXPayAlbumResult(app, mOutTradeNo);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			if (result != null) {
				if (result.getCode() != null) {
					if ("37480".equals(result.getCode())
							&& result.entity != null) {
						newResultText.setText("支付成功");
						newResultImg.setImageResource(R.drawable.new_pay_result_success);

						JSONObject jsonObj = (JSONObject) result.entity;

						try {
							if (jsonObj.has("order_id")) {
								// Stored for goBack, which passes it to the album order detail
								// screen.
								orderId = jsonObj.getString("order_id");
							}
							if (jsonObj.has("template_title")) {
								tvResultTitle.setText("成长记相册-"+jsonObj.getString("template_title"));
							}
							if (jsonObj.has("money_paid")) {
								tvPrice.setText(jsonObj.getString("money_paid"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						buySuccess = true;
					} else {
						newResultText.setText("支付失败");
						newResultImg.setImageResource(R.drawable.new_pay_result_failed);
						llPrice.setVisibility(View.GONE);
					}
					// Shown for both success and failure, but not when the code or the whole
					// result is null.
					rlNewResult.setVisibility(View.VISIBLE);
				} else {
					llPrice.setVisibility(View.GONE);
					Toast.makeText(mContext, result.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			} else {
				llPrice.setVisibility(View.GONE);
				Toast.makeText(mContext, "服务器异常", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void setPaySuccess() {
		resultText.setText("支付成功");
		refresh.setVisibility(View.GONE);
		resultImg.setVisibility(View.VISIBLE);
		resultImg.setImageResource(R.drawable.pay_result_success);
		// Only source 1 shows the purchase detail block that WXPayResultTask fills; source 2 hides
		// it.
		if (from.equals("1")) {
			resultDetails.setVisibility(View.VISIBLE);
		} else {
			resultDetails.setVisibility(View.GONE);
		}

	}

	private void setPayFailed() {
		resultText.setText("支付失败");
		refresh.setVisibility(View.GONE);
		resultImg.setVisibility(View.VISIBLE);
		resultImg.setImageResource(R.drawable.pay_result_failed);
		resultDetails.setVisibility(View.GONE);

	}

	/**
	 * Reuses the failure image and differs from setPayFailed only in its text.
	 */
	private void setPayCancle() {
		resultText.setText("支付取消");
		refresh.setVisibility(View.GONE);
		resultImg.setVisibility(View.VISIBLE);
		resultImg.setImageResource(R.drawable.pay_result_failed);
		resultDetails.setVisibility(View.GONE);

	}

	/**
	 * Replaces the result image with the server message in 12sp text and a refresh button. The
	 * click listener is attached here, so refresh responds only after this method has run.
	 */
	private void setNeedRefresh(String message) {
		resultText.setText(message);
		resultText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		refresh.setVisibility(View.VISIBLE);
		refresh.setOnClickListener(this);
		resultImg.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Reruns the server query that matches from, with the same outOrderNo. setNeedRefresh is
		// called only by the tasks for sources 1 and 2.
		if (v.getId() == R.id.refresh) {
			if (from.equals("1")) {
				new WXPayResultTask(this, outOrderNo).execute();
			} else if (from.equals("2")) {
				new WXPayMiLiResultTask(this, outOrderNo).execute();
			} else if (from.equals("3")) {
				new WXPayAlbumResultTask(this, outOrderNo).execute();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through goBack, so album purchases land on the order detail screen and not on
		// the previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
