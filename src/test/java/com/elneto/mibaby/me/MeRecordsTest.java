/*
 * Covers account write-off, the MiLi rules page, exchange records and recharge records, each by
 * driving real activities against fixed API replies. Navigation is checked by taking the intent a
 * screen queued and building the next activity from that same intent, so its extras reach it. A
 * parent's write-off sends the phone number, clears the stored uid and returns to login, while a
 * teacher gets only a toast. The record tests render adapter rows directly to check how server
 * fields become labels.
 */
package com.elneto.mibaby.me;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.me.meset.activity.UserInfoActivity;
import com.elneto.mibaby.me.micredits.activity.DrawPrizeActivity;
import com.elneto.mibaby.me.micredits.activity.MiLiMainActivity;
import com.elneto.mibaby.me.micredits.activity.MiLiRechargeActivity;
import com.elneto.mibaby.me.micredits.activity.MiLiRecordActivity;
import com.elneto.mibaby.me.micredits.activity.MiLiRulesActivity;
import com.elneto.mibaby.me.micredits.activity.ReceiverAddressActivity;
import com.elneto.mibaby.me.micredits.activity.RechargeRecordActivity;
import com.elneto.mibaby.registerlogin.activity.MiLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Writing off the account; the MiLi rules, exchange records and recharge records. */
public class MeRecordsTest extends AppTestCase {

    /**
     * This is the shared prefix for the Micoin endpoints, used here only for exchangeDetail; other
     * tests in this file spell out full URLs on other hosts.
     */
    private static final String MICOIN = "http://api.kidsapp.example/Micoin/";

    /**
     * Takes, and so consumes, the next intent queued by from and asserts that it targets the
     * expected class. It then builds and sets up that activity with the same intent, so the second
     * screen sees exactly the extras the first one sent.
     */
    private static <T extends android.app.Activity> T open(android.app.Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void aParentWritesOffTheAccountAndGoesBackToTheLogin() throws Exception {
        loginAs(PARENT);
        answer("https://api.kidapp.example/user/logoutUser", "{\"code\":\"60014\",\"message\":\"\"}");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.rlWriteOff).performClick();
        android.app.Activity screen = open(info, com.elneto.mibaby.me.activity.WriteenOffAcitivity.class);
        View writeOff = screen.findViewById(R.id.btn_writeen_off);
        // The write-off button stays disabled until the checkbox is ticked.
        assertFalse(writeOff.isEnabled());
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
        writeOff.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // On this dialog the negative button goes ahead with the write-off, as the logout request
        // and the move to login that follow show.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // peek leaves the intent queued, so the get below can still check its target.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // user_no is the logged-in parent's phone number, the same number the settings tests show
        // on the info screen.
        assertEquals("13800000000", ApiStandIn.fieldsOf("user/logoutUser").get("user_no"));
        assertEquals(MiLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Writing off clears the uid kept in the mibaby_private preferences.
        assertEquals("", screen.getSharedPreferences("mibaby_private", 0).getString("uid", ""));
    }

    @Test
    public void aTeacherIsSentToTheSchool() throws Exception {
        loginAs(TEACHER);
        // The screen is built directly here, because the teacher's path does not depend on how it
        // was reached.
        android.app.Activity screen = Robolectric.buildActivity(com.elneto.mibaby.me.activity.WriteenOffAcitivity.class).setup().get();
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
        screen.findViewById(R.id.btn_writeen_off).performClick();
        assertEquals("请联系校园管理员注销", ShadowToast.getTextOfLatestToast());
        // A teacher is stopped before the network call, so no logout request is ever logged.
        assertNull(ApiStandIn.fieldsOf("user/logoutUser"));
    }

    @Test
    public void theRulesPageIsTheOneTheServerNames() throws Exception {
        loginAs(PARENT);
        answer("http://api.example/Micoin/awardInfo", "{\"code\":\"37640\",\"message\":\"\",\"entity\":{\"url\":\"http://content.example/rules\"}}");
        MiLiMainActivity main = Robolectric.buildActivity(MiLiMainActivity.class).setup().get();
        main.findViewById(R.id.ivRegulation).performClick();
        MiLiRulesActivity rules = open(main, MiLiRulesActivity.class);
        // The web view loads whatever URL awardInfo returns, not a fixed page, so the wait is for
        // that exact URL.
        waitFor(() -> "http://content.example/rules".equals(shadowOf(rules.wbDiscover).getLastLoadedUrl()));
    }

    @Test
    public void exchangeRecordsListAndAPrizeGetsAnAddress() throws Exception {
        loginAs(PARENT);
        answer(MICOIN + "exchangeDetail", "{\"code\":\"37300\",\"message\":\"\",\"entity\":["
                + "{\"action_name\":\"exchange_micoin\",\"title\":\"书包\",\"goods_user_id\":7,\"update_time\":\"2024-01-02\",\"status\":1,\"micoin\":-50}]}");
        DrawPrizeActivity prizes = Robolectric.buildActivity(DrawPrizeActivity.class).setup().get();
        prizes.findViewById(R.id.rlRecord).performClick();
        MiLiRecordActivity records = open(prizes, MiLiRecordActivity.class);
        waitFor(() -> records.miLiRecords.size() == 1);
        // Passing null as the convertView makes the adapter inflate a fresh row for position 0.
        View row = records.adapter.getView(0, null, records.listView);
        // The micoin value of -50 is shown as-is, followed by two spaces and the unit label.
        assertEquals("-50  眯粒", ((TextView) row.findViewById(R.id.tvMiLiNums)).getText().toString());
        // A record with status 1 shows the add-address label, and that label is clickable.
        assertEquals("添加收货地址", ((TextView) row.findViewById(R.id.tvState)).getText().toString());
        row.findViewById(R.id.tvState).performClick();
        Intent address = shadowOf(records).getNextStartedActivity();
        assertEquals(ReceiverAddressActivity.class.getName(), address.getComponent().getClassName());
        // goods_user_id 7 from the reply travels as the goodsId extra.
        assertEquals(7, address.getIntExtra("goodsId", 0));
        // This simulates the address screen returning RESULT_CODE with position 0, after which the
        // record at that index is moved to status 2.
        shadowOf(records).receiveResult(address, ReceiverAddressActivity.RESULT_CODE, new Intent().putExtra("position", 0));
        assertEquals(2, records.miLiRecords.get(0).getStatus());
    }

    @Test
    public void rechargeRecordsShowWayStateAndAmount() throws Exception {
        loginAs(PARENT);
        answer("http://api.example/Micoin/chargeDetail", "{\"code\":\"37520\",\"message\":\"\",\"entity\":["
                + "{\"money\":\"20\",\"complete_time\":\"2024-01-02 10:00\",\"description\":\"200眯粒\",\"payment_way\":\"aliPay\","
                + "\"create_time\":\"2024-01-02\",\"status\":1,\"trade_no\":\"T100\"}]}");
        MiLiRechargeActivity recharge = Robolectric.buildActivity(MiLiRechargeActivity.class).setup().get();
        recharge.findViewById(R.id.tvDealRecord).performClick();
        RechargeRecordActivity records = open(recharge, RechargeRecordActivity.class);
        waitFor(() -> records.rechargeRecordList.size() == 1);
        View row = records.adapter.getView(0, null, records.listView);
        // payment_way "aliPay" is mapped to its display name, and status 1 to the success label.
        assertEquals("支付宝", ((TextView) row.findViewById(R.id.tvPaymentWay)).getText().toString());
        assertEquals("交易成功", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        // A money value of "20" is shown as "-20" in the record row.
        assertEquals("-20", ((TextView) row.findViewById(R.id.tvMiLiNums)).getText().toString());
        // The first fetch asks for page "1", sent as a string field.
        assertEquals("1", ApiStandIn.fieldsOf("Micoin/chargeDetail").get("page"));
    }
}
