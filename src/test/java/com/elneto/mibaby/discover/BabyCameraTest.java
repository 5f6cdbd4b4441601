/*
 * Walks the baby camera flow for a parent: from the discovery grid to the camera list, and from a
 * camera without membership to the buy screen. The price choice there leads to an order request,
 * which stops at a warning dialog. A second test opens the payment result screen on a payment
 * awaiting confirmation, and checks that refreshing queries the payment and sets the static
 * CameraListActivity.BUYSUCCESS. Each screen is built from the intent the previous one started, so
 * the flow runs without real navigation.
 */
package com.elneto.mibaby.discover;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.discover.activity.DiscoveryActivity;
import com.elneto.mibaby.discover.babycamera.activity.BuyVipActivity;
import com.elneto.mibaby.discover.babycamera.activity.BuyVipResult;
import com.elneto.mibaby.discover.babycamera.activity.CameraListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Baby camera: the class cameras, buying the membership (no payment can go through here) and the payment result. */
public class BabyCameraTest extends AppTestCase {

    @Test
    public void camerasAreListedAndAClassWithoutMembershipIsBought() throws Exception {
        loginAs(PARENT);
        // Camera d1 belongs to class c1 and has authority 0 with an opening window. Camera d2 has
        // authority 1 and type 1, with no window and no class.
        answer("http://api.kidsapp.example/Ysvideo/ListGet", "{\"code\":\"20004\",\"entity\":{\"accessToken\":\"tok\",\"devices\":["
                + "{\"device_id\":\"d1\",\"device_name\":\"大一班教室\",\"authority\":\"0\",\"buy_online\":\"1\",\"isal\":1,"
                + "\"openinfo\":{\"start_time\":\"08:00\",\"end_time\":\"11:30\"},\"classinfo\":{\"class_id\":\"c1\",\"name\":\"大一班\"}},"
                + "{\"device_id\":\"d2\",\"device_name\":\"操场\",\"authority\":\"1\",\"buy_online\":\"1\",\"isal\":1,\"type\":1}]}}");
        // The prices fit a table laid out by duration, then product type. One month of the first
        // product is price[0], 30, and three months of it is price[2], 80.
        answer("http://api.kidsapp.example/pay/getProductList", "{\"code\":\"22007\",\"entity\":{"
                + "\"product_type\":[{\"name\":\"标准版\",\"type\":\"1\"},{\"name\":\"高清版\",\"type\":\"2\"}],"
                + "\"duration\":[{\"name\":\"1个月\",\"type\":\"1\",\"month\":\"1\"},{\"name\":\"3个月\",\"type\":\"3\",\"month\":\"3\"}],"
                + "\"price\":[\"30\",\"45\",\"80\",\"120\"],\"time\":[\"20240301\",\"20240315\"]}}");
        answer("http://api.example/pay/createAlipayNo", "{\"code\":\"30004\",\"entity\":\"T123\"}");

        DiscoveryActivity discover = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        // The first grid item of the first line opens the camera list, and its intent is handed
        // straight to the next activity.
        discover.gridAdapter.getView(0, null, discover.mGridView_line1).findViewById(R.id.item_layout).performClick();
        Intent open = shadowOf(discover).getNextStartedActivity();
        CameraListActivity cameras = Robolectric.buildActivity(CameraListActivity.class, open).setup().get();
        waitFor(() -> cameras.mAdapter != null);
        ListView list = cameras.listView;
        View first = cameras.mAdapter.getView(0, null, list);
        View second = cameras.mAdapter.getView(1, null, list);
        assertEquals("当前为开放时间段", ((TextView) first.findViewById(R.id.open_time)).getText().toString());
        assertEquals("当前为不开放时间段", ((TextView) second.findViewById(R.id.open_time)).getText().toString());
        // Here only the first row offers a buy button.
        assertEquals(View.GONE, second.findViewById(R.id.go_buy).getVisibility());
        // Clicking a row toasts the reason it cannot be watched: no membership for d1, outside
        // opening hours for d2.
        first.performClick();
        assertEquals("您尚未开通该服务,请先购买", ShadowToast.getTextOfLatestToast());
        second.performClick();
        assertEquals("当前时间段不开放", ShadowToast.getTextOfLatestToast());

        first.findViewById(R.id.go_buy).performClick();
        Intent buy = shadowOf(cameras).getNextStartedActivity();
        assertEquals(BuyVipActivity.class.getName(), buy.getComponent().getClassName());
        BuyVipActivity screen = Robolectric.buildActivity(BuyVipActivity.class, buy).setup().get();
        waitFor(() -> screen.ll_content.getVisibility() == View.VISIBLE);
        // The class name in the text comes from d1's classinfo.
        assertEquals("您当前购买的是大一班的监控权限", screen.classNameTv.getText().toString());
        assertEquals("30元", screen.priceText.getText().toString());
        // The start date is the first entry of time, with dashes added.
        assertEquals("2024-03-01", screen.startTime.getText().toString());
        // Picking the second duration, three months, moves the price to 80 and the stop date to
        // three months past the start.
        screen.monthType.getChildAt(1).performClick();
        assertEquals("80元", screen.priceText.getText().toString());
        assertEquals("2024-06-01", screen.stopTime.getText().toString());

        screen.btnJustBuy.performClick();
        // The pay popup repeats the chosen price as the amount to pay.
        assertEquals("80元", screen.needCast.getText().toString());
        screen.mPayPopupWindow.getContentView().findViewById(R.id.pay_btn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The order carries the class, the price without its unit, both dates in the answer's
        // compact form, and the duration's type, 3.
        Map<String, String> order = ApiStandIn.fieldsOf("pay/createAlipayNo");
        assertEquals("c1", order.get("class_id"));
        assertEquals("80", order.get("total_fee"));
        assertEquals("20240301", order.get("start_time"));
        assertEquals("20240601", order.get("end_time"));
        assertEquals("3", order.get("duration"));
        // The app holds no Alipay partner key, so it stops before paying.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要配置PARTNER | RSA_PRIVATE| SELLER", shadowOf(warning).getMessage().toString());
    }

    @Test
    public void aPaymentAwaitingConfirmationIsAskedAgain() throws Exception {
        loginAs(PARENT);
        answer("http://api.example/pay/alipay", "{\"code\":\"30000\",\"entity\":{\"buyInfo\":{\"info\":\"80\"}}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyVipResult.class)
                .putExtra("result", "needConfirm").putExtra("outTradeNo", "T123");
        BuyVipResult screen = Robolectric.buildActivity(BuyVipResult.class, intent).setup().get();
        assertEquals("支付结果确认中", screen.resultText.getText().toString());
        // BUYSUCCESS is static, so it is cleared first. The assertion at the end then proves this
        // refresh set it.
        CameraListActivity.BUYSUCCESS = false;
        // Refresh asks pay/alipay again with the trade number from the intent. The answer's
        // buyInfo info is shown with the 元 unit.
        screen.refresh.performClick();
        waitFor(() -> "支付成功".equals(screen.resultText.getText().toString()));
        assertEquals("T123", ApiStandIn.fieldsOf("pay/alipay").get("out_trade_no"));
        assertEquals("80元", screen.payInfo.getText().toString());
        assertTrue(CameraListActivity.BUYSUCCESS);
    }
}
