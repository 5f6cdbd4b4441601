// Stand-in for the Alipay SDK (billing: answers unpaid), which is not served here.
package pay.sdk.app.task;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's payment task (the app also names it b.a.f.a.b_2). Alipay can't be
 * reached here, so pay() answers unpaid with Alipay's network-error status 6002. Only a test's own
 * call to setPaidForTest makes the next payment answer paid (status 9000).
 */
public class PaymentTask {

    private static boolean paidForTest;

    private final Activity activity;

    public PaymentTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the next pay() answers paid. */
    public static synchronized void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    private static synchronized boolean takePaid() {
        boolean paid = paidForTest;
        paidForTest = false;
        return paid;
    }

    /** Pays the signed order; answers in Alipay's form resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo) {
        if (takePaid()) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6002};memo={网络连接出错};result={}";
    }

    public String getVersion() {
        return "stand-in 1.0";
    }
}
