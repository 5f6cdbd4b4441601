/*
 * Drives the payment screens through Robolectric against canned server answers registered with
 * answer, then checks both the text the screens show and the request fields recorded by
 * ApiStandIn. The statistics helper builds PaymentStatistical and blocks until its request task
 * has finished, so each assertion sees the server's figures. The query test walks
 * PaymentQueryActivity from its first load to a single-day search and then a date-range search,
 * which it reads back through field. pick drives whichever DatePickerDialog opened last. Every
 * test logs in first, and the offline-payment test raises the user to school manager before the
 * bill screen is built.
 */
package com.elneto.mibaby.classcircle.payment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.payment.activity.PayCostActivity;
import com.elneto.mibaby.classcircle.payment.activity.PaymentQueryActivity;
import com.elneto.mibaby.classcircle.payment.activity.PaymentStatistical;
import com.elneto.mibaby.common.bean.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payment management for teachers and heads: statistics, queries by day or range, and a bill switched to offline payment. */
public class PaymentManageTest extends AppTestCase {

    /**
     * Base URL for the query and offline-payment endpoints; the statistics and bill-detail answers
     * are written out with their own host.
     */
    private static final String API = "http://api.kidapp.example/";

    /**
     * Registers the statistics answer before the activity is built, because setup() starts the
     * request at once. Returns the screen only after getPaymentStatistical reaches FINISHED.
     */
    private PaymentStatistical statistics(String entity) throws Exception {
        answer("http://api.example/charge/getStatistics", "{\"code\":\"20004\",\"entity\":" + entity + "}");
        final PaymentStatistical screen = Robolectric.buildActivity(PaymentStatistical.class,
                new Intent(RuntimeEnvironment.getApplication(), PaymentStatistical.class)).setup().get();
        // The layout's own "¥0.00" shows before the answer: wait for the request's task to end.
        waitFor(() -> screen.getPaymentStatistical.getStatus() == AsyncTask.Status.FINISHED);
        return screen;
    }

    @Test
    public void statisticsShowEachShareOfTheTotal() throws Exception {
        loginAs(TEACHER);
        // Shares are taken of totalmoney 300: 100/300 = 33.3% pending, 197/300 = 65.7% paid
        // online, 3/300 = 1.0% offline.
        PaymentStatistical screen = statistics("{\"totalmoney\":300,\"nopaymoney\":100,\"onlinemoney\":197,\"offlinemoney\":3}");
        assertEquals("s1", ApiStandIn.fieldsOf("charge/getStatistics").get("school_id"));
        assertEquals("¥300.00", screen.tvTotal.getText().toString());
        assertEquals("¥197.00", screen.tvPaymentSuccessNum.getText().toString());
        assertEquals("33.3%", screen.tvPendingPaymentRatio.getText().toString());
        assertEquals("65.7%", screen.tvPaymentSuccessRatio.getText().toString());
        assertEquals("1.0%", screen.tvLinePaymentRatio.getText().toString());
        // The bars round the shares (33.3 to 33, 65.7 to 66), but the offline bar reads 2 for a 1%
        // share, so the test expects a bar never lower than 2.
        assertEquals(33, screen.pdPendingPayment.getProgress());
        assertEquals(66, screen.pdPaymentSuccess.getProgress());
        assertEquals(2, screen.pdLinePayment.getProgress());
    }

    @Test
    public void statisticsOfNoMoneyShowZeroShares() throws Exception {
        loginAs(TEACHER);
        // With a zero total the percentages must come out as 0.0% rather than a division failure.
        PaymentStatistical screen = statistics("{\"totalmoney\":0,\"nopaymoney\":0,\"onlinemoney\":0,\"offlinemoney\":0}");
        assertEquals("¥0.00", screen.tvTotal.getText().toString());
        assertEquals("0.0%", screen.tvPendingPaymentRatio.getText().toString());
        // Even at zero the success bar keeps the floor of 2 seen in the previous test.
        assertEquals(2, screen.pdPaymentSuccess.getProgress());
    }

    @Test
    public void queryByDayThenByRange() throws Exception {
        loginAs(TEACHER);
        // Totals and the list are two separate requests, so the wait below checks both the list
        // size and the filled waiting-payment label.
        answer(API + "charge/getQueryTotalMoney", "{\"code\":\"34000\",\"entity\":{\"nopaymoney\":\"100\",\"onlinemoney\":\"200\","
                + "\"offlinemoney\":\"0\",\"noPayChildNum\":\"1\",\"onlineChildNum\":\"2\",\"offlineChildNum\":\"0\"}}");
        answer(API + "charge/getQueryCharge", "{\"code\":\"34000\",\"entity\":{\"list\":[{\"payment_id\":\"p1\",\"title\":\"保育费\","
                + "\"price\":\"100\",\"status_title\":\"待缴费\",\"class_name\":\"大一班\",\"child_name\":\"小明\",\"create_time\":\"2024-03-01\"}]}}");
        final PaymentQueryActivity query = Robolectric.buildActivity(PaymentQueryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaymentQueryActivity.class)).setup().get();
        waitFor(() -> query.paymentBeanList.size() == 1 && query.tvWaitPayNum.getText().length() > 0);
        assertEquals("(2人)", query.tvOnlineChildNum.getText().toString());
        assertEquals("￥200", query.tvPaySuccessNum.getText().toString());
        ListView list = query.queryListView.getRefreshableView();
        // The pull-to-refresh list wraps the adapter with header and footer views; subtracting
        // them leaves the one bill row.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());

        query.rbDatePoint.performClick();
        query.etDatePonit.performClick();
        // Month 2 is March, because DatePickerDialog months count from zero.
        pick(2024, 2, 5);
        assertEquals("2024-03-05", query.etDatePonit.getText().toString());
        assertEquals(View.VISIBLE, query.isGetting.getVisibility());
        // Advances the main looper clock so any delayed work posted by the pick runs before the
        // request is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // type "3" marks a single-day query, and the wait also needs the loading view hidden
        // again.
        waitFor(() -> "3".equals(field("type")) && query.isGetting.getVisibility() == View.GONE);
        assertEquals("2024-03-05", field("start_date"));

        query.rbDateRange.performClick();
        query.etDateBegin.performClick();
        pick(2024, 2, 10);
        query.etDateEnd.performClick();
        // An end date of 2024-03-01 falls before the 2024-03-10 start, so no request may begin and
        // the loading view stays GONE.
        pick(2024, 2, 1);
        assertEquals(View.GONE, query.isGetting.getVisibility());
        query.etDateEnd.performClick();
        // Month 9 gives 2024-10-20, a valid end after the start, and that triggers the range query
        // with type "2".
        pick(2024, 9, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> "2".equals(field("type")));
        assertEquals("2024-03-10", field("start_date"));
        assertEquals("2024-10-20", field("end_date"));
    }

    @Test
    public void headSwitchesABillToOfflinePayment() throws Exception {
        // Setting the school-manager type on the logged-in user is what puts btnSetOffLine on
        // screen.
        loginAs(TEACHER).getUserInfo().setUserType(UserInfo.USER_TYPE_SCHOOL_MANAGER_STRING);
        // The detail request is answered with an error, yet the button must still show, driven by
        // the payState extra.
        answer("http://api.example/charge/getDetailed", "{\"code\":\"34001\",\"message\":\"没有该缴费单\"}");
        answer(API + "charge/payOffLine", "{\"code\":\"34024\",\"message\":\"已设为线下缴费\"}");
        final PayCostActivity bill = Robolectric.buildActivity(PayCostActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PayCostActivity.class).putExtra("payment_id", "p1").putExtra("payState", 1)).setup().get();
        assertTrue(bill.btnSetOffLine.isShown());
        bill.btnSetOffLine.performClick();
        View cash = ShadowDialog.getLatestDialog().findViewById(R.id.tvCash); // "现金"
        assertTrue(cash.isShown());
        cash.performClick();
        // The activity finishing is the sign that payOffLine succeeded; the cash choice is sent as
        // payoffline_type "1".
        waitFor(bill::isFinishing);
        assertEquals("p1", ApiStandIn.fieldsOf("charge/payOffLine").get("payment_id"));
        assertEquals("1", ApiStandIn.fieldsOf("charge/payOffLine").get("payoffline_type"));
    }

    /**
     * Returns null until a getQueryCharge request has been recorded, so waitFor conditions can
     * poll before the first request without failing.
     */
    private static String field(String name) {
        Map<String, String> fields = ApiStandIn.fieldsOf("charge/getQueryCharge");
        return fields == null ? null : fields.get(name);
    }

    /**
     * month is zero-based, as DatePickerDialog expects. The latest dialog is the one opened by the
     * click just before.
     */
    private static void pick(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date listener's posted work so the edit text and any request start are visible
        // to the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
