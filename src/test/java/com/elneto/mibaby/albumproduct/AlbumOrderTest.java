/*
 * Drives the album ordering screens under Robolectric against canned server answers.
 * CreateOrderActivity totals price, freight and quantity, gets an invoice header back from
 * InvoiceActivity as an activity result, posts the order, and starts AlbumPaymentActivity with the
 * returned trade number. AlbumOrderDetailActivity is opened through open() and fed JSON from
 * orderJson(), so each status value maps to one status label and at most one action button.
 * Answers are registered before a screen is built, because the detail request goes out during
 * setup. The detail answer is registered again before any action that reloads it.
 */
package com.elneto.mibaby.albumproduct;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.activity.AlbumOrderDetailActivity;
import com.elneto.mibaby.albumproduct.activity.AlbumPaymentActivity;
import com.elneto.mibaby.albumproduct.activity.CreateOrderActivity;
import com.elneto.mibaby.albumproduct.activity.InvoiceActivity;
import com.elneto.mibaby.albumproduct.activity.ReturnRequestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ordering a made album (quantity, invoice, payment) and an order's detail by its status. */
public class AlbumOrderTest extends AppTestCase {
    /**
     * Detail endpoint shared by both detail tests. The second test registers it twice, and the
     * reload after confirming receives the later answer (status 7).
     */
    private static final String ORDER = "http://api.example/ChildAlbum/orderDetail";

    @Test
    public void anOrderTakesQuantityAndInvoiceThenGoesToAnUnpaidPayment() throws Exception {
        loginAs(PARENT);
        answer("http://api.service.example/ChildAlbum/createOrder", "{\"code\":\"40140\",\"message\":\"下单成功\",\"entity\":"
                + "{\"trade_no\":\"T1\",\"money_paid\":\"208.00\",\"order_id\":\"o1\",\"create_time\":\"2024-05-01 10:00\"}}");
        // as the preview screen opens it, with the saved address
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateOrderActivity.class)
                .putExtra("address", "广东深圳一路1号").putExtra("addressId", "ad1").putExtra("name", "张三")
                .putExtra("phone", "13800000000").putExtra("albumId", "a1").putExtra("editionId", "ed1")
                .putExtra("type", "精装").putExtra("price", "99").putExtra("freight", "10").putExtra("title", "毕业册")
                .putExtra("photoNum", 24).putExtra("widthHeight", "210*285 mm").putExtra("coverColor", "红色")
                .putExtra("coverColorId", "red").putExtra("coverSize", "A4");
        // setup() runs the full lifecycle, so the total is already computed from the extras when
        // the first assertion runs.
        final CreateOrderActivity order = Robolectric.buildActivity(CreateOrderActivity.class, intent).setup().get();
        // With quantity 1 the total is price plus freight: 99 + 10 = 109.00.
        assertEquals("合计付款:￥109.00", order.tvPrice.getText().toString());
        order.ivAdd.performClick();
        assertEquals("2", order.tvNums.getText().toString());
        // Freight is charged once per order, not per album: 2 × 99 + 10 = 208.00. This is the same
        // figure the create-order answer returns as money_paid.
        assertEquals("合计付款：￥208.00", order.tvPrice.getText().toString());

        order.optionPop.performClick();
        // The ll row of the option popup is the entry that starts the invoice screen.
        order.popupWindow.getContentView().findViewById(R.id.ll).performClick();
        Intent invoice = shadowOf(order).getNextStartedActivity();
        assertEquals(InvoiceActivity.class.getName(), invoice.getComponent().getClassName());
        // No invoice has been chosen yet, so the screen is started with an empty header.
        assertEquals("", invoice.getStringExtra("billContent"));
        // Feeds the invoice screen's result straight back with its own RESULT_CODE. Only the name
        // appears in tvInvoice, while billType travels with the order.
        shadowOf(order).receiveResult(invoice, InvoiceActivity.RESULT_CODE,
                new Intent().putExtra("billType", 2).putExtra("name", "阳光幼儿园"));
        assertEquals("阳光幼儿园", order.tvInvoice.getText().toString());

        order.button.performClick();
        // The order is posted off the main thread, and the screen finishes only after the answer
        // arrives, so the test polls.
        waitFor(() -> order.isFinishing());
        Map<String, String> fields = ApiStandIn.fieldsOf("ChildAlbum/createOrder");
        assertEquals("a1", fields.get("album_id"));
        // The quantity raised by ivAdd is sent as number, and the invoice result is sent as
        // bill_type and bill_content.
        assertEquals("2", fields.get("number"));
        assertEquals("ad1", fields.get("address_id"));
        assertEquals("2", fields.get("bill_type"));
        assertEquals("阳光幼儿园", fields.get("bill_content"));
        Intent pay = shadowOf(order).getNextStartedActivity();
        assertEquals(AlbumPaymentActivity.class.getName(), pay.getComponent().getClassName());
        // trade_no from the create-order answer becomes the tradeNo extra of the payment screen.
        assertEquals("T1", pay.getStringExtra("tradeNo"));

        AlbumPaymentActivity payment = Robolectric.buildActivity(AlbumPaymentActivity.class, pay).setup().get();
        // The payment screen shows the 208.00 total and the quantity 2 carried over from the
        // order.
        assertEquals("208.00", payment.priceTv.getText().toString());
        assertEquals("购买数量：2", payment.tvNum.getText().toString());
        payment.button.performClick();
        // no payment account is set up here: the payment does not start
        assertEquals("需要配置PARTNER | RSA_PRIVATE| SELLER", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anOrdersButtonFollowsItsStatus() throws Exception {
        loginAs(PARENT);
        // Each row holds the status value sent, the label expected and the button text expected. A
        // null text means the button must be hidden.
        String[][] cases = {{"1", "待付款", "去付款"}, {"5", "已制作", null}, {"6", "已发货", "确认收货"},
                {"7", "已收货", "退货申请"}, {"8", "退货中", "取消退货申请"}, {"9", "已退货", null}};
        for (String[] c : cases) {
            // Registered before open(), because the detail is requested while the activity is set
            // up.
            answer(ORDER, orderJson(c[0]));
            final AlbumOrderDetailActivity detail = open();
            assertEquals(c[1], detail.tvStatus.getText().toString());
            if (c[2] == null) {
                assertEquals(View.GONE, detail.button.getVisibility());
            } else {
                assertEquals(c[2], detail.button.getText().toString());
                assertEquals(View.VISIBLE, detail.button.getVisibility());
            }
        }
    }

    @Test
    public void aShippedOrderIsConfirmedAndThenOffersAReturn() throws Exception {
        loginAs(PARENT);
        answer(ORDER, orderJson("6"));
        answer("http://api.kindergarten.example/ChildAlbum/orderAffirm", "{\"code\":\"40450\",\"message\":\"已确认收货\",\"entity\":{}}");
        final AlbumOrderDetailActivity detail = open();
        // The detail request carries the order_id extra that open() puts in the intent.
        assertEquals("o1", ApiStandIn.fieldsOf("ChildAlbum/orderDetail").get("order_id"));
        // The label is built from money_paid 109 and postage 10 of orderJson().
        assertEquals("已付款：￥109(包含有运费10元）", detail.tvPrice.getText().toString());

        // Registered before the confirmation, so the reload that follows the confirm answer
        // reports status 7.
        answer(ORDER, orderJson("7"));
        detail.button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The status changes only after the confirm request and the reload both finish off the
        // main thread.
        waitFor(() -> "已收货".equals(detail.tvStatus.getText().toString()));
        assertEquals("o1", ApiStandIn.fieldsOf("ChildAlbum/orderAffirm").get("order_id"));

        // At status 7 the same button is now the return request, and it passes the order id on.
        detail.button.performClick();
        Intent request = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReturnRequestActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("o1", request.getStringExtra("orderId"));
    }

    /**
     * Opens the detail screen the way the order list does. It returns only once rlContent is
     * visible, which happens after the detail answer has been shown.
     */
    private AlbumOrderDetailActivity open() throws Exception {
        // as the order list opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumOrderDetailActivity.class)
                .putExtra("from", "OrderFragment").putExtra("order_id", "o1");
        final AlbumOrderDetailActivity detail = Robolectric.buildActivity(AlbumOrderDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.rlContent.getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * Builds a detail answer where only the status varies. Status is inserted unquoted, so it is
     * sent as a JSON number.
     */
    private static String orderJson(String status) {
        return "{\"code\":\"40440\",\"message\":\"\",\"entity\":{\"order_id\":\"o1\",\"trade_no\":\"T1\",\"album_id\":\"a1\","
                + "\"status\":" + status + ",\"money_paid\":\"109\",\"postage\":\"10\",\"title\":\"毕业册\",\"number\":1,"
                + "\"name\":\"张三\",\"rejected_id\":\"r1\"}}";
    }
}
