/*
 * Follows a teacher from the payment home through classes, then children with unpaid bills, then
 * one child's bills, ending in a payment reminder. It also checks two single screens: the child
 * tabs surviving a rotation, and a head's delete on a bill whose detail failed to load. Screens
 * are chained with ParentPaymentTest.follow, so every click that starts a screen is followed once,
 * in start order. The requests each screen sends are read back through ApiStandIn.fieldsOf.
 */
package com.elneto.mibaby.classcircle.payment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.payment.activity.DemandNoteActivity;
import com.elneto.mibaby.classcircle.payment.activity.PayCostActivity;
import com.elneto.mibaby.classcircle.payment.activity.PayManageTabActivity;
import com.elneto.mibaby.classcircle.payment.activity.PaymentClassActivity;
import com.elneto.mibaby.classcircle.payment.activity.PaymentManage;
import com.elneto.mibaby.classcircle.payment.activity.PaymentQueryActivity;
import com.elneto.mibaby.classcircle.payment.activity.PaymentStatistical;
import com.elneto.mibaby.classcircle.payment.fragment.DemandNoteFragment;
import com.elneto.mibaby.classcircle.payment.fragment.NeedPayFragment;
import com.elneto.mibaby.common.bean.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiStandIn;

import static com.elneto.mibaby.classcircle.payment.ParentPaymentTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A teacher's payment management: classes with charges, who has not paid, their bills and reminders. */
public class TeacherPaymentTest extends AppTestCase {

    @Test
    public void classesThenUnpaidChildrenThenReminders() throws Exception {
        loginAs(TEACHER);
        // One class, c1, with charge 2; its answer is given before PaymentManage is built, which
        // then shows ivUnRead.
        answer("http://api.example/charge/getClassChargeUnread", "{\"code\":\"20004\",\"entity\":[{\"class_id\":\"c1\",\"name\":\"大一班\",\"charge\":2}]}");
        // Child k1 has nopay 1 and k2 has nopay 0, which gives one child on each of the two tabs
        // checked below.
        answer("http://api.example/charge/getChildChargeUnRead", "{\"code\":\"20004\",\"entity\":[{\"child_id\":\"k1\",\"name\":\"小明\",\"nopay\":1},"
                + "{\"child_id\":\"k2\",\"name\":\"小红\",\"nopay\":0}]}");
        // remindtime 0 leaves the bill's tick box enabled. remindPay answers with remindtime 3 for
        // p1, which the list bean takes after the reminder.
        answer("http://api.example/charge/getList", "{\"code\":\"34000\",\"entity\":{\"total\":1,\"list\":[{\"payment_id\":\"p1\","
                + "\"title\":\"保育费\",\"price\":\"100\",\"status\":1,\"remindtime\":0}]}}");
        answer("https://l.kinder.example/charge/remindPay", "{\"code\":\"34011\",\"message\":\"已提醒\",\"entity\":[{\"payment_id\":\"p1\",\"remindtime\":3}]}");

        final PaymentManage manage = Robolectric.buildActivity(PaymentManage.class,
                new Intent(RuntimeEnvironment.getApplication(), PaymentManage.class)).setup().get();
        waitFor(() -> manage.ivUnRead.isShown());
        // Each of these clicks starts one screen, and follow pops it right away, so the class
        // screen is the one popped next.
        manage.tvPaymentStatistics.performClick();
        follow(manage, PaymentStatistical.class);
        manage.tvPaymentQuery.performClick();
        follow(manage, PaymentQueryActivity.class);
        manage.rlTvPaymentManage.performClick();
        final PaymentClassActivity classes = follow(manage, PaymentClassActivity.class);
        // Waits for the class list and an idle main queue so that child 0 exists when it is
        // clicked.
        waitFor(() -> classes.classList.size() == 1 && Looper.getMainLooper().getQueue().isIdle());
        classes.payManageClassList.performItemClick(classes.payManageClassList.getChildAt(0), 0, 0);

        final PayManageTabActivity tabs = follow(classes, PayManageTabActivity.class);
        waitFor(() -> "未缴费(1人)".equals(tabs.needPay.getText().toString()));
        assertEquals("c1", ApiStandIn.fieldsOf("charge/getChildChargeUnRead").get("class_id"));
        assertEquals("无需缴费(1人)", tabs.noNeedPay.getText().toString());
        NeedPayFragment unpaid = tabs.needPayFragment;
        ListView children = unpaid.payManageChildList;
        children.performItemClick(children.getChildAt(0), 0, 0);

        final DemandNoteActivity notes = follow(tabs, DemandNoteActivity.class);
        final DemandNoteFragment waiting = (DemandNoteFragment) notes.fragmentList.get(0);
        // More than one child is needed because a row comes before the bill, which sits at child
        // 1.
        waitFor(() -> waiting.paymentBeanList.size() == 1 && waiting.listView.getChildCount() > 1);
        assertEquals("k1", ApiStandIn.fieldsOf("charge/getList").get("child_id"));
        assertTrue(waiting.btnRemind.isShown());
        CheckBox tick = (CheckBox) waiting.listView.getChildAt(1).findViewById(R.id.checkBox);
        assertTrue(tick.isEnabled());
        // Ticking the bill is what enables btnRemind; the payment ids that are ticked are sent in
        // paymentStr.
        tick.setChecked(true);
        assertTrue(waiting.btnRemind.isEnabled());
        waiting.btnRemind.performClick();
        waitFor(() -> waiting.paymentBeanList.get(0).getRemindTime() == 3);
        assertTrue(ApiStandIn.fieldsOf("charge/remindPay").get("paymentStr").contains("p1"));
    }

    @Test
    public void unpaidChildrenStayListedAfterRotation() throws Exception {
        loginAs(TEACHER);
        answer("http://api.example/charge/getChildChargeUnRead", "{\"code\":\"20004\",\"entity\":[{\"child_id\":\"k1\",\"name\":\"小明\",\"nopay\":1}]}");
        ActivityController<PayManageTabActivity> controller = Robolectric.buildActivity(PayManageTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayManageTabActivity.class)).setup();
        // Waits on the first instance's fragment, then recreate rebuilds the activity as a
        // rotation would. The new instance must have its fragment added again, the count back in
        // the tab title, the list refilled and its progressDialog dismissed.
        waitFor(() -> controller.get().needPayFragment.childList.size() == 1);
        final PayManageTabActivity tabs = controller.recreate().get();
        waitFor(() -> "未缴费(1人)".equals(tabs.needPay.getText().toString()) && !tabs.progressDialog.isShowing());
        assertTrue(tabs.needPayFragment.isAdded());
        assertEquals(1, tabs.needPayFragment.payManageChildList.getCount());
    }

    @Test
    public void aHeadsDeleteWaitsForTheBillsDetail() throws Exception {
        // The user type is switched to the school manager value after login; for that user the
        // delete button is expected even though the detail failed to load.
        loginAs(TEACHER).getUserInfo().setUserType(UserInfo.USER_TYPE_SCHOOL_MANAGER_STRING);
        // Code 34001 with a message is a failed detail: the message is toasted and no detail is
        // loaded.
        answer("http://api.example/charge/getDetailed", "{\"code\":\"34001\",\"message\":\"没有该缴费单\"}");
        final PayCostActivity bill = Robolectric.buildActivity(PayCostActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PayCostActivity.class).putExtra("payment_id", "p1").putExtra("payState", 1)).setup().get();
        waitFor(() -> "没有该缴费单".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bill.btnDeletePayment.isShown());
        bill.btnDeletePayment.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bill.isFinishing());
    }
}
