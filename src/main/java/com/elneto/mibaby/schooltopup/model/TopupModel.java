/*
 * Runs a two-step top-up on AsyncTask threads. CreaterOrderTask asks the server to create an order
 * for the current child's school. On code 20060 it copies schoolID, orderNo and money from the
 * reply into the model's fields and starts AbcPayTask with them. AbcPayTask posts those values,
 * and on code 20004 it stores url and token and calls onSuccess(token, url, orderNo). Other codes
 * and null results end in onFilure. getPayInfo has an empty body.
 */
package com.elneto.mibaby.schooltopup.model;

import android.os.AsyncTask;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.api.Result;
import com.elneto.mibaby.schooltopup.presenter.ITopUpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class TopupModel implements ITopupModel {

	/**
	 * These fields are shared by both tasks and kept between calls. If a key is missing from a
	 * later reply, the value from an earlier order remains.
	 */
	private String schoolId;
	private String orderNo;
	private String money;// 充值金额
	private String url;
	private String token;

	@Override
	public void getPayInfo() {

	}
	@Override
	public void getOrder(String money, String paySubject, ITopUpCallback callback) {
		new CreaterOrderTask(money, paySubject, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public class CreaterOrderTask extends AsyncTask<String, String, Result> {
		public String description;
		public ITopUpCallback callback;
		public String amount;

		public CreaterOrderTask(String amount, String description, ITopUpCallback callback) {
			this.description = description;
			this.amount = amount;
			this.callback = callback;
		}

		@Override
		public Result doInBackground(String... strings) {
			try {
				// The school and child ids are read on the worker thread when the task runs, not
				// when getOrder is called.
				return ApiClient.createSchoolTopUpOredr(MibabyApplication.getInstance().getCurrentChild().getSchoolId(),MibabyApplication.getInstance().getCurrentChild().getId(),amount, description);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getCode().equals("20060")) {
					JSONObject object = (JSONObject) result.entity;
					// Each key is read in its own try, so one bad value does not stop the others
					// from being read.
					if (object.has("schoolID")) {
						try {
							schoolId = object.getString("schoolID");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (object.has("orderNo")) {
						try {
							orderNo = object.getString("orderNo");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (object.has("money")) {
						try {
							money = object.getString("money");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// The payment request is chained only after the order is created. It uses the
					// money value from the server reply, not the amount passed to getOrder.
					new AbcPayTask(schoolId, orderNo, money, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				} else {
					// The server's message goes straight to the callback.
					callback.onFilure(result.getMessage());
				}

			} else {
				callback.onFilure("获取充值参数错误");
			}
		}
	}

	public class AbcPayTask extends AsyncTask<String, String, Result> {

		public String schoolId;
		public String orderNo;
		public String money;
		public ITopUpCallback callback;

		public AbcPayTask(String schoolId, String orderNo, String money, ITopUpCallback callback) {
			this.schoolId = schoolId;
			this.orderNo = orderNo;
			this.money = money;
			this.callback = callback;
		}

		@Override
		public Result doInBackground(String... strings) {

			try {
				return ApiClient.postAbcPay(MibabyApplication.getInstance(),schoolId, orderNo, money);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getCode().equals("20004")) {
					JSONObject object = (JSONObject) result.entity;
					if (object.has("url")) {
						try {
							url = object.getString("url");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (object.has("token")) {
						try {
							token = object.getString("token");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// orderNo here is AbcPayTask's own field, as passed from CreaterOrderTask,
					// while token and url are the model's fields filled just above.
					callback.onSuccess(token, url, orderNo);
				} else {
					// Any code other than 20004 reports the server's message as a failure.
					callback.onFilure(result.getMessage());
				}
			} else {
				callback.onFilure("服务器异常");
			}
		}
	}

}
