/*
 * Drives a parent's payment screens end to end under Robolectric. Each test registers JSON answers
 * for the endpoints a screen calls, builds the screen and waits for the answers to land. It then
 * checks the text shown and the fields the request sent, read back through ApiStandIn.fieldsOf.
 * The bank tests share one path: bills sets the list and detail answers with a chosen bank_type,
 * payFromTheNotes walks from the demand notes to the pay sheet's own button, and follow moves on
 * to whichever screen the last one started. Because follow pops the next started intent, each
 * follow must match exactly one start, in order.
 */
package com.elneto.mibaby.classcircle.payment;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.payment.activity.AbcPayResultActivity;
import com.elneto.mibaby.classcircle.payment.activity.AbcPayWebview;
import com.elneto.mibaby.classcircle.payment.activity.BocWebView;
import com.elneto.mibaby.classcircle.payment.activity.CCBPayActivity;
import com.elneto.mibaby.classcircle.payment.activity.CMBWebActivity;
import com.elneto.mibaby.classcircle.payment.activity.ClassChargeListActivity;
import com.elneto.mibaby.classcircle.payment.activity.DemandNoteActivity;
import com.elneto.mibaby.classcircle.payment.activity.NotTaxWebViewActivity;
import com.elneto.mibaby.classcircle.payment.activity.PayCostActivity;
import com.elneto.mibaby.classcircle.payment.activity.PayManageTabActivity2;
import com.elneto.mibaby.classcircle.payment.fragment.DemandNoteFragment;
import com.elneto.mibaby.icbcPay.PayResultHandler;
import com.elneto.mibaby.utils.ClickUtils;
import com.elneto.mibaby.webview.ICBCWebView;
import com.icbc.paysdk.ICBCAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A parent's bills: the class charges, the demand notes, a bill's detail and paying it by its bank's route. */
public class ParentPaymentTest extends AppTestCase {

    /**
     * Prefix for most answer addresses; bills and the AbcPay answer are registered under their own
     * full addresses instead.
     */
    private static final String API = "http://api.kidapp.example/";

    /**
     * Pops the next intent that from started, asserts it targets screen, and builds that screen
     * from the same intent through setup, so its extras reach onCreate as the app sent them. It is
     * public and static so TeacherPaymentTest can import it. If from started nothing, next is null
     * and the getComponent call fails the test.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The demand notes as the class circle's "缴费单" icon opens them for a parent. */
    private DemandNoteActivity demandNotes() {
        // childId k1 is what the list request must carry as child_id, which payFromTheNotes
        // checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DemandNoteActivity.class)
                .putExtra("childId", "k1").putExtra("childName", "小明").putExtra("childHeadImg", "");
        return Robolectric.buildActivity(DemandNoteActivity.class, intent).setup().get();
    }

    /**
     * Registers a bill list with one unpaid bill p1 (school s1) and that bill's detail. bankType
     * goes into bank_type, which picks the route the pay button takes. The two items, 60 and 40,
     * add up to the price 100, so the sheet shows two item rows and ¥100. Calling it again
     * replaces the earlier answers, which lets one test switch routes between passes.
     */
    private void bills(int bankType) throws Exception {
        answer("http://api.example/charge/getList", "{\"code\":\"34000\",\"entity\":{\"total\":1,\"list\":[{\"payment_id\":\"p1\","
                + "\"title\":\"保育费\",\"price\":\"100\",\"status\":1,\"school_id\":\"s1\",\"create_time\":\"2024-03-01\"}]}}");
        answer("http://api.example/charge/getDetailed", "{\"code\":\"34002\",\"entity\":{\"payment_id\":\"p1\",\"title\":\"保育费\","
                + "\"price\":\"100\",\"name\":\"王老师\",\"school_name\":\"阳光幼儿园\",\"bank_type\":" + bankType
                + ",\"create_time\":\"2024-03-01\",\"item\":[{\"title\":\"伙食\",\"price\":\"60\"},{\"title\":\"住宿\",\"price\":\"40\"}]}}");
    }

    /** Demand notes, a tap on the unpaid bill, its detail loaded, and the pay sheet's own pay button pressed. */
    private PayCostActivity payFromTheNotes() throws Exception {
        // Reset to 0 before the taps below; the other-banks test runs this path five times in one
        // test, and each pass starts from the same zero value.
        ReflectionHelpers.setStaticField(ClickUtils.class, "lastClickTime", 0L);
        final DemandNoteActivity notes = demandNotes();
        // Tab 0 of the demand notes is the one whose list loads the unpaid bill.
        final DemandNoteFragment unpaid = (DemandNoteFragment) notes.fragmentList.get(0);
        // Waits both for the one bill and for the main looper to go idle, so the list rows are
        // laid out before getChildAt is used.
        waitFor(() -> unpaid.paymentBeanList.size() == 1 && shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals("k1", ApiStandIn.fieldsOf("charge/getList").get("child_id"));
        ListView list = unpaid.listView;
        // The bill is at child and position 1 because a row comes before it in the list; the
        // teacher test's wait for more than one child reflects the same layout.
        list.performItemClick(list.getChildAt(1), 1, 1);
        final PayCostActivity bill = follow(notes, PayCostActivity.class);
        // mPaymentBean is set once getDetailed answers, and the item rows and total below are read
        // only after that.
        waitFor(() -> bill.mPaymentBean != null);
        assertEquals(2, bill.mLlPayment.getChildCount());
        assertEquals("¥100", bill.payCount.getText().toString());
        // The first press opens the pay sheet dialog. Its own btnPay then starts the route chosen
        // by bank_type, and most routes finish the bill screen afterwards.
        bill.mBtnPay.performClick();
        assertTrue(bill.dialog.isShowing());
        bill.dialog.findViewById(R.id.btnPay).performClick();
        return bill;
    }

    @Test
    public void classChargesOpenTheirPayersByState() throws Exception {
        loginAs(PARENT);
        // One charge, ch1, with pay_count 1 out of count 3, shown on its row as 1/3.
        answer(API + "charge/getClassChargeList", "{\"code\":\"60041\",\"entity\":[{\"charge_id\":\"ch1\",\"order_name\":\"保育费\","
                + "\"create_time\":\"2024-03-01\",\"pay_count\":1,\"count\":3}]}");
        // Three children with payState 0, 1 and 2, one each, so every tab title ends in (1). The
        // assertions do not pin which state feeds which tab.
        answer(API + "charge/getChargeDetail", "{\"code\":\"60041\",\"entity\":[{\"child_id\":\"k1\",\"child_name\":\"小明\",\"payState\":0},"
                + "{\"child_id\":\"k2\",\"child_name\":\"小红\",\"payState\":1},{\"child_id\":\"k3\",\"child_name\":\"小刚\",\"payState\":2}]}");
        final ClassChargeListActivity charges = Robolectric.buildActivity(ClassChargeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassChargeListActivity.class).putExtra("classId", "c1")).setup().get();
        final RecyclerView rows = charges.recyclerView;
        // Waits for the row view as well as the adapter count, since the row is clicked next.
        waitFor(() -> charges.adapter.getItemCount() == 1 && rows.getChildCount() == 1);
        assertEquals("1/3", ((TextView) rows.getChildAt(0).findViewById(R.id.payNum)).getText().toString());
        // Tapping the row opens the payers screen for that charge, and its charge_id ch1 is sent
        // to getChargeDetail.
        rows.getChildAt(0).performClick();
        final PayManageTabActivity2 payers = follow(charges, PayManageTabActivity2.class);
        waitFor(() -> "已缴费(1)".equals(payers.successPay.getText().toString()));
        assertEquals("ch1", ApiStandIn.fieldsOf("charge/getChargeDetail").get("charge_id"));
        assertEquals("未缴费(1)", payers.needPay.getText().toString());
        assertEquals("无缴费单(1)", payers.noNeedPay.getText().toString());
    }

    @Test
    public void icbcRouteStaysUnpaidUnlessTheBankSaysPaid() throws Exception {
        loginAs(PARENT);
        bills(PayCostActivity.BANK_ICBC);
        // The IcbcPayPhone answer carries the interface and signing fields this route passes on.
        answer(API + "BankPay/IcbcPayPhone", "{\"code\":\"34110\",\"entity\":{\"interfaceName\":\"ICBC_WAPB_B2C\",\"interfaceVersion\":\"1.0\","
                + "\"tranData\":\"data\",\"merSignMsg\":\"sign\",\"merCert\":\"cert\"}}");
        Application app = RuntimeEnvironment.getApplication();
        Intent service = new Intent(app, ICBCAPI.class);
        // Makes bindService for the ICBCAPI component return that service's own binder, so the pay
        // step finds a bound service in the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ICBCAPI.class), new ICBCAPI().onBind(service));
        final PayCostActivity bill = payFromTheNotes();
        // The bill screen finishes once the route has run; school_id s1 is taken from the bill
        // list entry.
        waitFor(bill::isFinishing);
        assertEquals("s1", ApiStandIn.fieldsOf("BankPay/IcbcPayPhone").get("school_id"));

        // Before any order is marked paid, the result handler starts its next screen with
        // currentItem 0.
        PayResultHandler unpaid = Robolectric.buildActivity(PayResultHandler.class, new Intent(app, PayResultHandler.class)).setup().get();
        assertEquals(0, shadowOf(unpaid).getNextStartedActivity().getIntExtra("currentItem", -1));

        // setPaidForTest marks order-9 as paid, and the getIcbcPayResult answer with code 34208
        // confirms it. The handler then finishes, starts its next screen on currentItem 1 and
        // toasts the answer's message.
        ICBCAPI.setPaidForTest("order-9");
        answer(API + "BankPay/getIcbcPayResult", "{\"code\":\"34208\",\"message\":\"支付成功\"}");
        final PayResultHandler paid = Robolectric.buildActivity(PayResultHandler.class, new Intent(app, PayResultHandler.class)).setup().get();
        waitFor(paid::isFinishing);
        assertEquals(1, shadowOf(paid).getNextStartedActivity().getIntExtra("currentItem", -1));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void abcRouteOpensTheBankPageAndComesBackUnpaid() throws Exception {
        loginAs(PARENT);
        bills(PayCostActivity.BANK_ABC);
        // AbcPay answers with a page address and the token tk1; the money sent is the bill's
        // price, 100.
        answer("http://api.example/BankPay/AbcPay", "{\"code\":\"20004\",\"entity\":{\"url\":\"https://wap.bank.example/pay\",\"token\":\"tk1\"}}");
        answer(API + "BankPay/getAbcPayResult", "{\"code\":\"34100\",\"message\":\"未支付\"}");
        final PayCostActivity bill = payFromTheNotes();
        waitFor(bill::isFinishing);
        assertEquals("100", ApiStandIn.fieldsOf("BankPay/AbcPay").get("money"));
        // AbcPayResultActivity is already finishing when built, because it only passes the user on
        // to the bank page.
        AbcPayResultActivity result = follow(bill, AbcPayResultActivity.class);
        assertTrue(result.isFinishing());
        final AbcPayWebview page = follow(result, AbcPayWebview.class);
        assertEquals("https://wap.bank.example/pay", shadowOf(page.abc_webview).getLastLoadedUrl());
        // back(null) leaves the bank page. It asks getAbcPayResult with OrderNo set to the token,
        // and the 34100 answer sends the user back to currentItem 0.
        page.back(null);
        waitFor(page::isFinishing);
        assertEquals("tk1", ApiStandIn.fieldsOf("BankPay/getAbcPayResult").get("OrderNo"));
        assertEquals(0, shadowOf(page).getNextStartedActivity().getIntExtra("currentItem", -1));
    }

    @Test
    public void otherBanksOpenTheirPayPagesAndNotTaxAsksForNameAndId() throws Exception {
        loginAs(PARENT);
        bills(PayCostActivity.BANK_CCB);
        // CcbPay is sent the bill's payment id as orderNo, and its entity.url is loaded in
        // CCBPayActivity.
        answer(API + "BankPay/CcbPay", "{\"code\":\"20004\",\"entity\":{\"url\":\"https://wap.bank.example/ccb\"}}");
        final PayCostActivity ccb = payFromTheNotes();
        waitFor(ccb::isFinishing);
        assertEquals("p1", ApiStandIn.fieldsOf("BankPay/CcbPay").get("orderNo"));
        assertEquals("https://wap.bank.example/ccb", shadowOf(follow(ccb, CCBPayActivity.class).webView).getLastLoadedUrl());

        // bills is called again to switch the detail's bank_type for the next pass. The BANK_BOC
        // and BANK_CMB answers put the address directly in entity rather than in entity.url.
        bills(PayCostActivity.BANK_BOC);
        answer(API + "BankPay/bocPay", "{\"code\":\"20004\",\"entity\":\"https://wap.bank.example/boc\"}");
        final PayCostActivity boc = payFromTheNotes();
        waitFor(boc::isFinishing);
        assertEquals("https://wap.bank.example/boc", shadowOf(follow(boc, BocWebView.class).abc_webview).getLastLoadedUrl());

        bills(PayCostActivity.BANK_CMB);
        answer(API + "BankPay/cmbH5Pay", "{\"code\":\"20004\",\"entity\":\"https://wap.bank.example/cmb\"}");
        final PayCostActivity cmb = payFromTheNotes();
        waitFor(cmb::isFinishing);
        assertEquals("https://wap.bank.example/cmb", shadowOf(follow(cmb, CMBWebActivity.class).abc_webview).getLastLoadedUrl());

        // E_PAY sends no request. The screen finishes at once and starts ICBCWebView with payment
        // id p1 as orderNo, so no waitFor is needed.
        bills(PayCostActivity.E_PAY);
        PayCostActivity ePay = payFromTheNotes();
        assertTrue(ePay.isFinishing());
        Intent page = shadowOf(ePay).getNextStartedActivity();
        assertEquals(ICBCWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("p1", page.getStringExtra("orderNo"));

        bills(PayCostActivity.NOT_TAX);
        // The first cebPay answer, code 34412 with an empty entity, makes the route ask for a real
        // name and an ID number in a dialog.
        answer(API + "BankPay/cebPay", "{\"code\":\"34412\",\"entity\":\"\"}");
        final PayCostActivity notTax = payFromTheNotes();
        // Waits until the request is recorded and the name dialog is shown with its tvOk inflated.
        waitFor(() -> ApiStandIn.fieldsOf("BankPay/cebPay") != null && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvOk) != null);
        final Dialog first = ShadowDialog.getLatestDialog();
        ((EditText) first.findViewById(R.id.user_real_name)).setText("Zhang");
        first.findViewById(R.id.tvOk).performClick();
        assertEquals("姓名格式不正确", ShadowToast.getTextOfLatestToast());
        // Pressing pay again brings up a second dialog, and the wait below tells it apart from the
        // first by identity.
        notTax.mBtnPay.performClick();
        notTax.dialog.findViewById(R.id.btnPay).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().findViewById(R.id.tvOk) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Re-registered before tvOk is pressed, so the second request gets code 200 with the page
        // address.
        answer(API + "BankPay/cebPay", "{\"code\":\"200\",\"entity\":\"https://wap.bank.example/ceb\"}");
        ((EditText) ask.findViewById(R.id.user_real_name)).setText("张三");
        ((EditText) ask.findViewById(R.id.user_idcardnum)).setText("11010519491231002X");
        ask.findViewById(R.id.tvOk).performClick();
        waitFor(notTax::isFinishing);
        // The ID number typed is sent as idcardNo, and the address from the answer loads in
        // NotTaxWebViewActivity.
        assertEquals("11010519491231002X", ApiStandIn.fieldsOf("BankPay/cebPay").get("idcardNo"));
        assertEquals("https://wap.bank.example/ceb", shadowOf(follow(notTax, NotTaxWebViewActivity.class).web).getLastLoadedUrl());
    }
}
