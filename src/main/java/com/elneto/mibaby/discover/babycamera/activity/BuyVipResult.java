/*
 * Shows the outcome of a payment on one of two layouts, chosen from intent extras. onCreate reads
 * the extras, then findViews binds the views and initView fills them. A type of "BuyAlbum" uses
 * the new layout driven by buySuccess. Any other type uses the old layout, driven by buySuccess
 * when fromPaymentActivity is set, or else by the payResult string and the payInfo bundle. In the
 * "needConfirm" state the refresh control starts AliConfirmPayResultTask, which queries
 * ApiClient.payResult with the trade number and updates the texts, image, purchase details and
 * CameraListActivity.BUYSUCCESS. The back key and back control both go through goBack.
 */
package com.elneto.mibaby.discover.babycamera.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.activity.AlbumOrderDetailActivity;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.base.BabyActivity;
import com.elneto.mibaby.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyVipResult extends BabyActivity implements View.OnClickListener {
	/**
	 * initView checks for "success", "needConfirm" and "failed"; any other value, including null,
	 * leaves the layout's default texts and visibility.
	 */
	public String payResult;// 付款结果
	public LinearLayout resultDetails;// 获得付款详情布局
	public TextView resultText,startTime,endTime,payInfo;// 付款结果及详情
	public ImageView resultImg;// 获得付款结果图片
	public TextView refresh;// 刷新状态
	public Bundle payInfoBundle;// 获得付款信息
	public AliConfirmPayResultTask aliConfirmPayResultTask;// 查询订单异步
	public String outTradeNo;// 支付宝订单号

	public RelativeLayout rlOldResult,rlNewResult;
	public ImageView newResultImg;
	public TextView newResultText,tvResultTitle,tvPrice;
	public LinearLayout llPrice;
	public String comeFrom,orderId,title,money,type;
	/**
	 * Both come from boolean extras that default to false when absent; from is set by
	 * fromPaymentActivity.
	 */
	public boolean buySuccess,from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_vip_result);
		orderId = getIntent().getStringExtra("orderId");
		payResult = getIntent().getStringExtra("result");// 获得付款结果
		outTradeNo = getIntent().getStringExtra("outTradeNo");// 获得支付宝订单号
		payInfoBundle = getIntent().getBundleExtra("payInfo");// 获得付款信息
		comeFrom = getIntent().getStringExtra("from");
		title = getIntent().getStringExtra("album_title");
		money = getIntent().getStringExtra("money_paid");
		from = getIntent().getBooleanExtra("fromPaymentActivity",false);
		buySuccess = getIntent().getBooleanExtra("buySuccess",false);
		type = getIntent().getStringExtra("type");
		// findViews must come first, because initView writes to the views it binds.
		findViews();
		initView();
	}

	private void findViews() {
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
	}

	private void initView() {
		// Only the exact type "BuyAlbum" selects the new layout; null or any other value shows the
		// old one.
		if(type != null && type.equals("BuyAlbum")){
			rlNewResult.setVisibility(View.VISIBLE);
			rlOldResult.setVisibility(View.GONE);
			if(buySuccess){
				newResultText.setText("支付成功");
				newResultImg.setImageResource(R.drawable.new_pay_result_success);
				tvResultTitle.setText("成长记相册-"+title);
				tvPrice.setText(money);
			}else {
				newResultText.setText("支付失败");
				newResultImg.setImageResource(R.drawable.new_pay_result_failed);
				// A failed payment has no amount to show, so the price row is hidden.
				llPrice.setVisibility(View.GONE);
			}
		}else {
			rlNewResult.setVisibility(View.GONE);
			rlOldResult.setVisibility(View.VISIBLE);
			// When opened from the payment screen, only buySuccess decides the text, the details
			// are hidden, and the return skips both the payResult branches and the payInfo bundle.
			if(from){
				if(buySuccess){
					resultText.setText("支付成功");
				}else{
					resultText.setText("支付失败");
				}
				resultDetails.setVisibility(View.GONE);
				return;
			}
			if ("success".equals(payResult)) {
				resultText.setText("支付成功");
				refresh.setVisibility(View.GONE);
				resultImg.setVisibility(View.VISIBLE);
				resultImg.setImageResource(R.drawable.pay_result_success);
				resultDetails.setVisibility(View.VISIBLE);
			} else if ("needConfirm".equals(payResult)) {
				resultText.setText("支付结果确认中");
				refresh.setVisibility(View.VISIBLE);
				// The listener is attached only in this state, the only one that also shows the
				// refresh control.
				refresh.setOnClickListener(this);
				resultImg.setVisibility(View.GONE);
				resultDetails.setVisibility(View.GONE);
			} else if ("failed".equals(payResult)) {
				resultText.setText("支付失败");
				refresh.setVisibility(View.GONE);
				resultImg.setVisibility(View.VISIBLE);
				resultImg.setImageResource(R.drawable.pay_result_failed);
				resultDetails.setVisibility(View.GONE);
			}
			// Filled whichever branch matched, even when resultDetails is hidden.
			if (payInfoBundle != null) {
				payInfo.setText(payInfoBundle.getString("info"));
				startTime.setText(payInfoBundle.getString("start_time"));
				endTime.setText(payInfoBundle.getString("end_time"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh:
			// Each click creates a new task, and the field keeps the latest one for onDestroy to
			// cancel.
			aliConfirmPayResultTask = new AliConfirmPayResultTask(outTradeNo);
			aliConfirmPayResultTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			break;
		}
	}

	// 查询订单异步
	public class AliConfirmPayResultTask extends
			AsyncTask<String, Object, Result> {

		/**
		 * Trade number captured when the task is built, so later changes to outTradeNo do not
		 * affect a running query.
		 */
		public String mOutTradeNo;

		public AliConfirmPayResultTask(String outTradeNo) {
			super();
			this.mOutTradeNo = outTradeNo;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Result doInBackground(String... params) {
			try {
				return ApiClient.payResult(getApp(), mOutTradeNo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			if (null != result) {
				// Only the code "30000" counts as success here; any other code, including null,
				// clears BUYSUCCESS, shows the server message in a toast and switches to the
				// failure image.
				if (null != result.getCode()
						&& "30000".equals(result.getCode())) {
					CameraListActivity.BUYSUCCESS = true;// 摄像头列表界面刷新数据信息
					resultText.setText("支付成功");
					refresh.setVisibility(View.GONE);
					resultImg.setVisibility(View.VISIBLE);
					resultImg.setImageResource(R.drawable.pay_result_success);
				} else {
					CameraListActivity.BUYSUCCESS = false;
					Toast.makeText(BuyVipResult.this,
							result.getMessage(), Toast.LENGTH_LONG)
							.show();
					resultText.setText("支付失败");
					refresh.setVisibility(View.GONE);
					resultImg.setVisibility(View.VISIBLE);
					resultImg.setImageResource(R.drawable.pay_result_failed);
				}
				// The entity is read as a JSONObject, and each buyInfo field is applied only when
				// present, so missing fields leave earlier texts in place.
				if(result.entity != null){
					JSONObject entitytObj = (JSONObject) result.entity;
					if (entitytObj.has("buyInfo")) {
						try {
							JSONObject buyInfo = entitytObj.getJSONObject("buyInfo");
							if(buyInfo.has("info")){
								// The amount gets a yuan suffix, so an info of "30" shows as
								// "30元"; the two times are formatted by StringUtils.String2Time.
								payInfo.setText(buyInfo.getString("info") + "元");
							}
							if (buyInfo.has("start_time")) {
								startTime.setText(StringUtils.String2Time(buyInfo.getString("start_time")));
							}
							if (buyInfo.has("end_time")) {
								endTime.setText(StringUtils.String2Time(buyInfo.getString("end_time")));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// A null result comes from an exception in doInBackground or a null return from
				// ApiClient.payResult.
				Toast.makeText(BuyVipResult.this,
						"服务器异常result == null", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下返回键时执行返回逻辑
		if(keyCode== KeyEvent.KEYCODE_BACK){
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// Stops a running status query before the activity is torn down.
		if (aliConfirmPayResultTask != null) {
			aliConfirmPayResultTask.cancel(true);
		}
		super.onDestroy();
	}

	public void back(View v){
		goBack();
	}

	/**
	 * Coming from AlbumPaymentActivity, it opens AlbumOrderDetailActivity with the order id and a
	 * from of "BuyVipResult", then finishes so this screen is not returned to; every other source,
	 * including null, just finishes.
	 */
	public void goBack(){
		if (comeFrom != null && "AlbumPaymentActivity".equals(comeFrom)){
			Intent intent = new Intent(BuyVipResult.this,AlbumOrderDetailActivity.class);
			intent.putExtra("order_id",orderId);
			intent.putExtra("from","BuyVipResult");
			startActivity(intent);
			finish();
		}else if (comeFrom != null && "AlbumOrderDetailActivity".equals(comeFrom)){
			finish();
		}else {
			finish();
		}
	}


}
