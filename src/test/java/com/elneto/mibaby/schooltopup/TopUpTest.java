/*
 * Runs a school top-up as a logged-in parent. The amount is checked on screen, the order call
 * returns an order number, and that number is sent to the bank-pay call. The chain of screens then
 * runs from the result screen, through the bank web page, to the top-up records. Each step is
 * taken with follow from ParentPaymentTest, and the records list is loaded for the logged-in
 * parent's child.
 */
package com.elneto.mibaby.schooltopup;

import android.content.Intent;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.classcircle.payment.activity.AbcPayWebview;
import com.elneto.mibaby.schooltopup.activity.AbcTopUpResultActivity;
import com.elneto.mibaby.schooltopup.activity.TopUpActivity;
import com.elneto.mibaby.schooltopup.activity.TopUpListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ApiStandIn;

import static com.elneto.mibaby.classcircle.payment.ParentPaymentTest.follow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** School message top-up: an amount is checked, ordered and paid on the bank's page; the records list. */
public class TopUpTest extends AppTestCase {

    /**
     * Prefix of the top-up and pay-result endpoints; AbcPay itself is answered on a different
     * host.
     */
    private static final String API = "http://api.kidapp.example/";

    @Test
    public void topUpThroughTheBankPageThenTheRecords() throws Exception {
        loginAs(PARENT);
        // orderNo "T9" from this reply is what the AbcPay request must carry.
        answer(API + "topup/createSchoolTopUpOrder", "{\"code\":\"20060\",\"entity\":{\"schoolID\":\"s1\",\"orderNo\":\"T9\",\"money\":\"50.00\"}}");
        answer("http://api.example/BankPay/AbcPay", "{\"code\":\"20004\",\"entity\":{\"url\":\"https://wap.bank.example/pay\",\"token\":\"tk2\"}}");
        answer(API + "BankPay/getAbcPayResult", "{\"code\":\"34101\",\"message\":\"支付成功\"}");
        answer(API + "topup/getList", "{\"code\":\"34000\",\"entity\":{\"list\":[{\"payment_id\":\"T9\",\"price\":\"50.00\",\"create_time\":\"2024-03-01\"}]}}");
        final TopUpActivity topUp = Robolectric.buildActivity(TopUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopUpActivity.class)).setup().get();
        assertEquals("小明", topUp.tvChildName.getText().toString());
        // An empty amount only shows the toast; the order is not sent until an amount is typed.
        topUp.btnPay.performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        topUp.etMoney.setText("50.00");
        topUp.btnPay.performClick();
        // Waits for both the pay request and the launch, so that neither check below runs too
        // early.
        waitFor(() -> ApiStandIn.fieldsOf("BankPay/AbcPay") != null && shadowOf(topUp).peekNextStartedActivity() != null);
        assertEquals("50.00", ApiStandIn.fieldsOf("topup/createSchoolTopUpOrder").get("amount"));
        assertEquals("T9", ApiStandIn.fieldsOf("BankPay/AbcPay").get("orderNo"));

        AbcTopUpResultActivity result = follow(topUp, AbcTopUpResultActivity.class);
        final AbcPayWebview page = follow(result, AbcPayWebview.class);
        // back with a null view finishes the bank page and leads on to TopUpListActivity.
        page.back(null);
        waitFor(page::isFinishing);
        final TopUpListActivity records = follow(page, TopUpListActivity.class);
        waitFor(() -> records.adapter.getItemCount() == 1);
        // The records request is made for child k1, the child of the logged-in parent.
        assertEquals("k1", ApiStandIn.fieldsOf("topup/getList").get("child_id"));
    }
}
