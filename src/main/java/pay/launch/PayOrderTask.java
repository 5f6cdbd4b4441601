/*
 * Runs an order's payment launch off the UI thread. It checks that the order is complete, finds
 * which payment app is installed, then opens either that app's flow or a web view through the
 * shared api object. It always returns null.
 */
package pay.launch;

import android.os.AsyncTask;
import android.util.Log;

import com.icbc.paysdk.ICBCAPI;

import pay.model.OrderInfo;
import pay.util.PayUtils;

public class PayOrderTask extends AsyncTask<OrderInfo, String, String> {
	
	public final ICBCAPI api;

	public PayOrderTask(ICBCAPI icbcapi) {
		this.api = icbcapi;
	}

	@Override
	public String doInBackground(OrderInfo... params) {
		
		// Only the first order is used; executing with no orders throws
		// ArrayIndexOutOfBoundsException.
		OrderInfo order = params[0];
		
		PayUtils utils = new PayUtils();
		boolean isorderReady = utils.isOrderComplete(order);
		if(!isorderReady){
			Log.e("Order_Error", "订单数据不完整");
			api.showMessage(api.context, "订单数据不完整");
			return null;
		}

		api.payPackageName = utils.getPayPackageName(api.context);
		Log.i("paySDK", "最终：payPackageName = " + api.payPackageName);
		if(api.payPackageName != null) {
			if (api.payPackageName.equals("com.icbc")) {	
				int verNum = PayUtils.getVersionCode(api.context, "com.icbc");
				Log.i("paySDK", "获取手机银行客户端版本号 = " + String.valueOf(verNum));
				// Below this version the first package falls through to the web view.
				if(verNum >= 300016){
					api.startWapbB2C(api.context, order);
					return null;
				}
			}else if(api.payPackageName.equals("com.icbc.emallmobile") ||
					api.payPackageName.equals("com.icbc.im") ||
					api.payPackageName.equals("")){
			}else{
				// Any other non-null package name ends the task with no payment screen opened.
				return null;
			}
		}
		
		api.startWebView(api.context, order);
		
		return null;
	}
}
