/*
 * Tests the screens that payment flows return to. Each one sends the order to a query path under
 * API, waits for the answer, then finishes and starts a screen whose currentItem extra picks a
 * tab: 1 after the answers registered here as paid and 0 otherwise. The payment screen test drives
 * its handler directly with messages whose what is 200, then checks the charge status post and the
 * success flag.
 */
package com.elneto.mibaby.classcircle.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.classcircle.payment.activity.AbcPayResultActivity;
import com.elneto.mibaby.classcircle.payment.activity.BocResult;
import com.elneto.mibaby.classcircle.payment.activity.CCBPayResultActivity;
import com.elneto.mibaby.classcircle.payment.activity.CMBPayResultActivity;
import com.elneto.mibaby.classcircle.payment.activity.NotTaxWebViewActivity;
import com.elneto.mibaby.classcircle.payment.activity.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pay.sdk.app.task.PaymentTask;
import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens the banks open after paying show the paid tab only when the server says paid. */
public class BankResultsTest extends AppTestCase {

    private static final String API = "http://api.kidapp.example/";

    /**
     * Waits until the result screen finishes, then reads currentItem from the intent it started. A
     * value of -1 means the extra was missing, which fails every expected value here.
     */
    private static int tabShown(final Activity result) throws Exception {
        waitFor(result::isFinishing);
        return shadowOf(result).getNextStartedActivity().getIntExtra("currentItem", -1);
    }

    /**
     * Sets the component on the caller's intent, so the extras and data the test added reach the
     * screen, then runs the screen through setup.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    @Test
    public void resultScreensAskTheServer() throws Exception {
        loginAs(PARENT);
        answer(API + "BankPay/CcbQueryOrder", "{\"code\":\"34108\",\"message\":\"支付成功\"}");
        // The order id, o1 here, is cut from the CCBPARAM string and sent as orderNo.
        assertEquals(1, tabShown(open(CCBPayResultActivity.class, new Intent().putExtra("CCBPARAM", "ORDERID=o1&POSID=9&"))));
        assertEquals("o1", ApiStandIn.fieldsOf("BankPay/CcbQueryOrder").get("orderNo"));

        answer(API + "BankPay/cmbOrderQuery", "{\"code\":\"34300\",\"message\":\"未支付\"}");
        // The order and the date come from the data URI's query, and an unpaid answer gives tab 0.
        assertEquals(0, tabShown(open(CMBPayResultActivity.class, new Intent().setData(Uri.parse("mibaby://cmb?orderNo=o2&date=20240301")))));
        assertEquals("20240301", ApiStandIn.fieldsOf("BankPay/cmbOrderQuery").get("date"));

        answer(API + "BankPay/cebQuery", "{\"code\":\"34403\",\"message\":\"支付成功\"}");
        NotTaxWebViewActivity notTax = open(NotTaxWebViewActivity.class, new Intent().putExtra("url", "https://wap.bank.example/ceb").putExtra("orderNo", "o3"));
        // Calling back with a null view leads this screen, after the query answer, to finish with
        // tab 1.
        notTax.back(null);
        assertEquals(1, tabShown(notTax));

        // This screen gets no registered answer and an empty intent, and it still shows tab 0.
        assertEquals(0, tabShown(open(BocResult.class, new Intent())));
    }

    @Test
    public void alipayAnswersUnpaidUnlessATestSetsPaid() throws Exception {
        loginAs(PARENT);
        answer("http://api.example/BankPay/AbcPay", "{\"code\":\"20004\",\"entity\":{\"url\":\"https://wap.bank.example/pay\"}}");
        answer("http://api.example/pay/chargeAlipay", "{\"code\":\"34016\"}");
        PaymentActivity pay = open(PaymentActivity.class, new Intent().putExtra("price", "100").putExtra("order_name", "保育费")
                .putExtra("paymentId", "p1").putExtra("payState", 5));
        // A message with what 200 carries the result of a pay call on a new PaymentTask, and
        // handling it directly skips the looper. With the unpaid outcome, it posts type 3 to
        // charge/postStat and starts nothing.
        Message unpaid = Message.obtain(pay.mHandler, 200, new PaymentTask(pay).pay("out_trade_no=\"t1\""));
        pay.mHandler.handleMessage(unpaid);
        waitFor(() -> ApiStandIn.fieldsOf("charge/postStat") != null);
        assertEquals("3", ApiStandIn.fieldsOf("charge/postStat").get("type"));
        assertNull(shadowOf(pay).getNextStartedActivity());

        // Once PaymentTask is set to paid, the same message finishes the screen and starts one
        // with buySuccess set to true.
        PaymentTask.setPaidForTest(true);
        pay.mHandler.handleMessage(Message.obtain(pay.mHandler, 200, new PaymentTask(pay).pay("out_trade_no=\"t1\"")));
        waitFor(pay::isFinishing);
        assertTrue(shadowOf(pay).getNextStartedActivity().getBooleanExtra("buySuccess", false));
    }

    @Test
    public void abcAppReturnAsksTheServerForItsToken() throws Exception {
        loginAs(PARENT);
        answer(API + "BankPay/getAbcPayResult", "{\"code\":\"34101\",\"message\":\"支付成功\"}");
        // TokenID, tk9 here, is taken from the from_bankabc_param string and sent as OrderNo.
        assertEquals(1, tabShown(open(AbcPayResultActivity.class, new Intent().putExtra("from_bankabc_param", "STT=0000&TokenID=tk9&"))));
        assertEquals("tk9", ApiStandIn.fieldsOf("BankPay/getAbcPayResult").get("OrderNo"));
    }
}
