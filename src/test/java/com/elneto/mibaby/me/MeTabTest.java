/*
 * Exercises the me tab and the MiLi credit screens it leads to. Each test logs in, answers the
 * Micoin and other URLs with fixed JSON, builds MeActivity or a MiLi screen, and checks counts,
 * started intents and request fields. Started activities are read from the shadow queue:
 * getNextStartedActivity removes the head, while peekNextStartedActivity only looks and serves as
 * a wait condition. The recharge flow is chained by building each next screen from the intent the
 * previous one started.
 */
package com.elneto.mibaby.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.me.activity.MyOrderActivity;
import com.elneto.mibaby.me.micredits.activity.LotteryTicketActivity;
import com.elneto.mibaby.me.micredits.activity.ReceiverAddressActivity;
import com.elneto.mibaby.me.onekeyhelp.activity.OnekeyHelpActivity;
import com.elneto.mibaby.me.activity.AboutActivity;
import com.elneto.mibaby.me.activity.ClassQRCodeActivity;
import com.elneto.mibaby.me.activity.FeedBackActivity;
import com.elneto.mibaby.me.activity.MeActivity;
import com.elneto.mibaby.me.meset.activity.UserInfoActivity;
import com.elneto.mibaby.me.micredits.activity.MiLiMainActivity;
import com.elneto.mibaby.me.micredits.activity.MiLiRechargeActivity;
import com.elneto.mibaby.me.micredits.activity.RechargePaymentActivity;
import com.elneto.mibaby.me.micredits.activity.RedFlowerActivity;
import com.elneto.mibaby.registerlogin.update.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab of Main: counts, sign-in, share, its entries; MiLi credits with day tasks and recharge. */
public class MeTabTest extends AppTestCase {

    /**
     * Base URL of the credit endpoints; balance, dailyTask, chargeList and chargeInfo are appended
     * to it.
     */
    private static final String MICOIN = "http://api.kidsapp.example/Micoin/";

    @Test
    public void meTabSignsInSharesAndOpensEachScreen() throws Exception {
        loginAs(PARENT);
        // The balance answer gives 30 MiLi and 2 flowers with signin 0, and with that value the
        // sign button still sends a request.
        answer(MICOIN + "balance", "{\"code\":\"37001\",\"message\":\"\",\"entity\":{\"micoin\":30,\"flower\":2,\"signin\":0}}");
        answer("http://api.example/User/signin", "{\"code\":\"37007\",\"message\":\"\",\"entity\":{\"micoin\":5,\"signin\":1}}");
        answer("http://api.kidsapp.example/Share/app", "{\"code\":\"20041\",\"message\":\"\",\"entity\":\"http://share.example/app\"}");
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        TextView miLi = me.findViewById(R.id.tvMiLiNums);
        // The counts appear only after the balance answer, so the test waits on the MiLi text; the
        // user name 测试 comes from the login.
        waitFor(() -> "眯粒：30".equals(miLi.getText().toString()));
        assertEquals("小红花：2", ((TextView) me.findViewById(R.id.tvFlowerNums)).getText().toString());
        assertEquals("测试", ((TextView) me.findViewById(R.id.me_user_name)).getText().toString());

        me.findViewById(R.id.ivSign).performClick();
        // The sign-in answer adds 5, so the count goes from 30 to 35.
        waitFor(() -> "眯粒：35".equals(miLi.getText().toString()));
        // After a successful sign-in, a second click must send nothing, so the request count taken
        // here must stay the same.
        int signs = ApiStandIn.requests().size();
        me.findViewById(R.id.ivSign).performClick();
        assertEquals(signs, ApiStandIn.requests().size());

        me.findViewById(R.id.rlShare).performClick();
        // Share is checked only by an alert dialog appearing, and the test waits for it instead of
        // asserting right after the click.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // The entries and screens arrays are paired by index, and some targets are given as
        // class-name strings; for a parent, ivQR opens the CaptureActivity scanner.
        int[] entries = {R.id.rlMeHeader, R.id.rlMiLi, R.id.rlNoDisturb, R.id.rlFeedBack, R.id.rlAbout, R.id.ivQR};
        String[] screens = {UserInfoActivity.class.getName(), MiLiMainActivity.class.getName(),
                "com.elneto.mibaby.me.activity.QuietHoursActivity", "com.elneto.mibaby.me.activity.FeedBackActivity",
                "com.elneto.mibaby.me.activity.AboutActivity", "com.google.zxing.activity.CaptureActivity"};
        for (int i = 0; i < entries.length; i++) {
            me.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // the activity started by its own click.
            assertEquals(screens[i], shadowOf(me).getNextStartedActivity().getComponent().getClassName());
        }
        me.findViewById(R.id.llFlower).performClick();
        Intent flowers = shadowOf(me).getNextStartedActivity();
        assertEquals(RedFlowerActivity.class.getName(), flowers.getComponent().getClassName());
        // The flower count of 2 from the balance is passed on to the flower screen as flowerNums.
        assertEquals(2, flowers.getIntExtra("flowerNums", 0));
        // Without the school switches a parent's My Order row is hidden; the switch test below
        // turns it on.
        assertEquals(View.GONE, me.findViewById(R.id.myOrder).getVisibility());
    }

    /** The update's download dialog closes when the file is in (here no package, so nothing installs) and when it fails. */
    @Test
    public void theUpdateDownloadDialogClosesWhenTheDownloadEndsOrFails() throws Exception {
        loginAs(PARENT);
        // The parent directory of Config.savePath is created first so the download can write its
        // file.
        new File(Config.savePath).getParentFile().mkdirs();
        // Only mibaby.apk is answered; missing.apk gets no answer, so the second pass takes the
        // failure path.
        answer("http://download.example/mibaby.apk", "{}");
        for (String apk : new String[]{"mibaby.apk", "missing.apk"}) {
            // Both passes use the same version answer and differ only in the download URL; with
            // this answer the update row is shown.
            answer("http://api.example/version/get", "{\"code\":\"10000\",\"entity\":{\"version\":\"2.0\",\"version_code\":99,"
                    + "\"remark\":\"1\",\"info\":\"修复问题\",\"size\":1048576,\"download\":\"http://download.example/" + apk + "\"}}");
            MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
            View update = me.findViewById(R.id.rlUpdate);
            assertTrue(update.isShown());
            update.performClick();
            waitFor(() -> me.ad != null && me.ad.isShowing());
            // The negative button of the update dialog is the one that starts the download.
            View upgrade = me.ad.getButton(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(upgrade.isShown());
            upgrade.performClick();
            // Two waits are needed, because the download dialog is created only after the click is
            // handled and is dismissed only when the download ends or fails.
            waitFor(() -> me.downloadDialog != null);
            waitFor(() -> !me.downloadDialog.isShowing());
        }
        // The latest toast is the network error from the failed missing.apk pass.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSchoolsSwitchesShowHelpOrdersAndAddresses() throws Exception {
        // The one-key-help flag on the current child and the album flag on the user are set before
        // the screen is built, so all four rows are visible from setup.
        MibabyApplication app = loginAs(PARENT);
        app.getCurrentChild().setShowOneKeyHelp(true);
        app.getUserInfo().setShowMakeAlbum(true);
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        int[] entries = {R.id.rlOneKeyHep, R.id.myOrder, R.id.myAddress, R.id.llTicket};
        String[] screens = {OnekeyHelpActivity.class.getName(), MyOrderActivity.class.getName(),
                ReceiverAddressActivity.class.getName(), LotteryTicketActivity.class.getName()};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(View.VISIBLE, me.findViewById(entries[i]).getVisibility());
            me.findViewById(entries[i]).performClick();
            Intent started = shadowOf(me).getNextStartedActivity();
            assertEquals(screens[i], started.getComponent().getClassName());
            // Only the address entry, index 2, is checked for a from extra, which must be
            // MeActivity.
            if (i == 2) {
                assertEquals("MeActivity", started.getStringExtra("from"));
            }
        }
    }

    @Test
    public void aTeacherOpensTheClassQrCode() throws Exception {
        loginAs(TEACHER);
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        // A teacher has no baby row, and ivQR opens ClassQRCodeActivity rather than the scanner a
        // parent gets.
        assertEquals(View.GONE, me.findViewById(R.id.me_baby).getVisibility());
        me.findViewById(R.id.ivQR).performClick();
        assertEquals(ClassQRCodeActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void miLiClaimsADayTaskAndRechargesAPackage() throws Exception {
        loginAs(PARENT);
        // One task, t1, is offered with status 2 and statusInfo 领取, and the starting balance is
        // 100.
        answer(MICOIN + "dailyTask", "{\"code\":\"37100\",\"message\":\"\",\"entity\":{\"micoin\":100,\"activity\":1,\"task\":["
                + "{\"id\":\"t1\",\"title\":\"发成长\",\"description\":\"\",\"info\":\"+5\",\"status\":2,\"statusInfo\":\"领取\"}]}}");
        answer("http://api.example/Micoin/getTaskMicoin", "{\"code\":\"37120\",\"message\":\"\",\"entity\":{\"micoin\":5}}");
        MiLiMainActivity main = Robolectric.buildActivity(MiLiMainActivity.class).setup().get();
        TextView nums = main.findViewById(R.id.tvMiLiNums);
        waitFor(() -> "100".equals(nums.getText().toString()));
        ListView tasks = main.findViewById(R.id.lvDayTask);
        tasks.performItemClick(null, 0, 0);
        // Claiming adds the 5 from getTaskMicoin, moving 100 to 105, and the request carries the
        // task id.
        waitFor(() -> "105".equals(nums.getText().toString()));
        assertEquals("t1", ApiStandIn.fieldsOf("Micoin/getTaskMicoin").get("id"));
        // A second click on the already claimed task has no assertion; the test only requires that
        // it does not fail.
        tasks.performItemClick(null, 0, 0);

        StringBuilder packages = new StringBuilder();
        // Builds six packages c1 to c6 with money i*10 and micoin i*100; only c2 (i == 2) is the
        // default, and for i = 6 the money is 60.
        for (int i = 1; i <= 6; i++) {
            packages.append(i > 1 ? "," : "").append("{\"charge_id\":\"c").append(i).append("\",\"money\":\"").append(i * 10)
                    .append("\",\"micoin\":").append(i * 100).append(",\"extra\":0,\"is_default\":").append(i == 2 ? 1 : 0).append("}");
        }
        answer(MICOIN + "chargeList", "{\"code\":\"37440\",\"message\":\"\",\"entity\":[" + packages + "]}");
        answer(MICOIN + "chargeInfo", "{\"code\":\"37460\",\"message\":\"\",\"entity\":{\"title\":\"眯粒充值\",\"trade_title\":\"200眯粒\","
                + "\"money\":\"20\",\"trade_no\":\"T100\"}}");
        main.findViewById(R.id.rlMiLiRecharge).performClick();
        MiLiRechargeActivity recharge = Robolectric.buildActivity(MiLiRechargeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // tvMoney6 showing 60 means all six tiles have been filled from the list.
        waitFor(() -> "60".equals(((TextView) recharge.findViewById(R.id.tvMoney6)).getText().toString()));
        // Pay is pressed without picking a tile, so the default package c2 is what chargeInfo
        // receives.
        recharge.findViewById(R.id.btToPay).performClick();
        // peek leaves the intent in the queue so it can be taken below to build the payment
        // screen.
        waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        assertEquals("c2", ApiStandIn.fieldsOf("Micoin/chargeInfo").get("charge_id"));
        Intent pay = shadowOf(recharge).getNextStartedActivity();
        RechargePaymentActivity payment = Robolectric.buildActivity(RechargePaymentActivity.class, pay).setup().get();
        // The payment screen shows the trade_no and the money from the chargeInfo answer.
        assertEquals("订单编号：T100", ((TextView) payment.findViewById(R.id.order_num)).getText().toString());
        assertEquals("20", ((TextView) payment.findViewById(R.id.payCost)).getText().toString());
        assertTrue(payment.findViewById(R.id.btnPay).hasOnClickListeners());
    }

    @Test
    public void aTileBeyondAShortPackageListKeepsTheScreen() throws Exception {
        loginAs(PARENT);
        // Only two packages are listed, none of them default, so tiles three to six have no
        // package behind them.
        answer(MICOIN + "chargeList", "{\"code\":\"37440\",\"message\":\"\",\"entity\":["
                + "{\"charge_id\":\"c1\",\"money\":\"10\",\"micoin\":100,\"extra\":0,\"is_default\":0},"
                + "{\"charge_id\":\"c2\",\"money\":\"20\",\"micoin\":200,\"extra\":0,\"is_default\":0}]}");
        answer(MICOIN + "chargeInfo", "{\"code\":\"37460\",\"message\":\"\",\"entity\":{\"trade_no\":\"T1\"}}");
        MiLiRechargeActivity recharge = Robolectric.buildActivity(MiLiRechargeActivity.class).setup().get();
        waitFor(() -> "20".equals(((TextView) recharge.findViewById(R.id.tvMoney2)).getText().toString()));
        recharge.findViewById(R.id.llRadioButton2).performClick();
        View fifth = recharge.findViewById(R.id.llRadioButton5);
        assertTrue(fifth.isShown());
        // The fifth tile is shown but empty, and clicking it must leave the earlier choice of tile
        // 2 in place.
        fifth.performClick();
        recharge.findViewById(R.id.btToPay).performClick();
        // The wait relies on fieldsOf giving null until a chargeInfo request has been made, so it
        // ends once the pay click's request is recorded.
        waitFor(() -> ApiStandIn.fieldsOf("Micoin/chargeInfo") != null);
        assertEquals("c2", ApiStandIn.fieldsOf("Micoin/chargeInfo").get("charge_id"));
    }

    @Test
    public void aboutShowsTheVersionAndOpensSuggestionsAndTheSite() throws Exception {
        loginAs(PARENT);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The about text begins with "ver " followed by the version.
        assertTrue(((TextView) about.findViewById(R.id.tv_about)).getText().toString().startsWith("ver "));
        about.findViewById(R.id.software_suggest).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.about_net).performClick();
        // The site entry is checked only by its from extra, net, not by its target class.
        assertEquals("net", shadowOf(about).getNextStartedActivity().getStringExtra("from"));
    }
}
