// Stand-in for the ICBC pay SDK (billing: answers unpaid), which is not served here.
package com.icbc.paysdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elneto.mibaby.R;

import pay.launch.PayOrderTask;
import pay.launch.ToastThread;
import pay.model.OrderInfo;
import pay.model.PayCallback;
import pay.model.PayRequest;

/**
 * Stand-in for the ICBC pay SDK's service. sendReq runs the SDK's own order task
 * (pay.launch.PayOrderTask); the bank's app and web payment can't be reached here, so both paths
 * only tell the user so and nothing is paid. handleIntent answers onErr (unpaid), unless a test's
 * own call to setPaidForTest gave a paid order's token, which it then answers with onResp.
 */
public class ICBCAPI extends Service {

    private static String paidTokenForTest;

    public Context context;
    public String payPackageName;

    public class MyBinder extends Binder {
        public ICBCAPI getService() {
            return ICBCAPI.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        context = this;
        return new MyBinder();
    }

    /** For tests only: the next handleIntent answers paid with this order token. */
    public static synchronized void setPaidForTest(String token) {
        paidTokenForTest = token;
    }

    private static synchronized String takePaidToken() {
        String token = paidTokenForTest;
        paidTokenForTest = null;
        return token;
    }

    public void sendReq(Context context, OrderInfo order) {
        this.context = context;
        new PayOrderTask(this).execute(order);
    }

    public void handleIntent(Intent intent, IPayEventHandler handler) {
        String token = takePaidToken();
        if (token != null) {
            PayRequest request = new PayRequest();
            request.setToken(token);
            handler.onResp(request);
        } else {
            handler.onErr(new PayCallback());
        }
    }

    public void showMessage(Context context, String message) {
        new ToastThread(this, context, message).start();
    }

    /** The ICBC mobile-banking app isn't here: nothing is paid. */
    public void startWapbB2C(Context context, OrderInfo order) {
        showMessage(context, context.getString(R.string.stubs_bank_unavailable));
    }

    /** The bank's web payment can't be reached here: nothing is paid. */
    public void startWebView(Context context, OrderInfo order) {
        showMessage(context, context.getString(R.string.stubs_bank_unavailable));
    }
}
