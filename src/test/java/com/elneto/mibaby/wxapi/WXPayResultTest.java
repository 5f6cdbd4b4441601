/*
 * Drives the two WeChat entry screens as WeChat would. For each payment a reply for
 * ChildAlbum/checkPayment is set first; then answered hands a fully set-up WXPayEntryActivity a
 * PayResp, and the test waits for the outcome before checking the text, the price and the order
 * screen that back opens. The other test sends WXEntryActivity a "get message" request and expects
 * SplashActivity to start.
 */
package com.elneto.mibaby.wxapi;

import android.content.Intent;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.albumproduct.activity.AlbumOrderDetailActivity;
import com.elneto.mibaby.registerlogin.activity.SplashActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The screens WeChat opens: after paying, the album order's state comes from the server and a cancel shows as cancelled; a request brings the app up. */
public class WXPayResultTest extends AppTestCase {

    /**
     * The screen is set up through resume before onResp, so its views exist when the response
     * fills them.
     */
    private static WXPayEntryActivity answered(int errCode, String extData) {
        WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.extData = extData;
        screen.onResp(resp);
        return screen;
    }

    @Test
    public void albumOrderResultThenBackToTheOrder() throws Exception {
        loginAs(PARENT);
        answer("http://api.kindergarten.example/ChildAlbum/checkPayment", "{\"code\":\"37490\",\"message\":\"未支付\"}");
        final WXPayEntryActivity unpaid = answered(0, "t13");
        // The outcome appears only after the checkPayment reply, so the test waits for both the
        // request and the text.
        waitFor(() -> ApiStandIn.fieldsOf("ChildAlbum/checkPayment") != null && unpaid.newResultText.getText().length() > 0);
        // extData "t13" reaches the server as out_trade_no "t1".
        assertEquals("t1", ApiStandIn.fieldsOf("ChildAlbum/checkPayment").get("out_trade_no"));
        assertEquals("支付失败", unpaid.newResultText.getText().toString());

        // Code 37480 with an entity counts as paid: money_paid becomes the price, and order_id is
        // what back passes on to the order screen.
        answer("http://api.kindergarten.example/ChildAlbum/checkPayment", "{\"code\":\"37480\",\"entity\":{\"order_id\":\"o9\",\"money_paid\":\"99\"}}");
        final WXPayEntryActivity paid = answered(0, "t24");
        waitFor(() -> "支付成功".equals(paid.newResultText.getText().toString()));
        assertEquals("99", paid.tvPrice.getText().toString());
        paid.back(null);
        Intent order = shadowOf(paid).getNextStartedActivity();
        assertEquals(AlbumOrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("o9", order.getStringExtra("order_id"));

        // -2 is WeChat's user-cancel code; the text is checked without waiting, on resultText
        // rather than newResultText.
        assertEquals("支付取消", answered(-2, "t31").resultText.getText().toString());
    }

    @Test
    public void aRequestFromWeChatOpensTheApp() {
        Intent fromWeChat = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }
}
