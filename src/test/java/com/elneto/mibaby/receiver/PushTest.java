/*
 * Sends push broadcasts the way the push service does and checks what PushMessageReceiver does
 * with each kind. Opened notifications start a screen chosen by the "type" extra. When no user is
 * logged in, the splash screen starts first and opens the notice after the login. Received
 * notifications broadcast a request for unread counts. A type 15 message is posted on the default
 * EventBus as a LogListBean. Each push runs the main looper so the receiver finishes before the
 * checks.
 */
package com.elneto.mibaby.receiver;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.attendance.activity.AttendNotice;
import com.elneto.mibaby.attendance.bean.LogListBean;
import com.elneto.mibaby.childinfo.activity.MiChildPage;
import com.elneto.mibaby.classcircle.album.activity.ClassAlbumActivity;
import com.elneto.mibaby.classcircle.notice.activity.NoticeDetail;
import com.elneto.mibaby.classcircle.notice.activity.PolicyNoticeDetail;
import com.elneto.mibaby.classcircle.payment.activity.DemandNoteActivity;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.epidemicSituation.CollectInfoActivity;
import com.elneto.mibaby.growth.activity.ViewGrow;
import com.elneto.mibaby.me.activity.MessageActivity;
import com.elneto.mibaby.me.onekeyhelp.activity.OneKyeHelpDetail;
import com.elneto.mibaby.registerlogin.activity.SplashActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages reach PushMessageReceiver as the app declares it, and open their screens. */
public class PushTest extends AppTestCase {

    public static class Pickups {
        public final List<LogListBean> posted = new ArrayList<LogListBean>();

        @Subscribe
        public void on(LogListBean log) {
            posted.add(log);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends a push broadcast of this kind with these JSON extras, as the push service does. */
    private void push(String kind, String extras, String text) {
        // The category and package limit the broadcast to this app. The push kind travels in the
        // inner ACTION extra, and the JSON and text travel as extras.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("cn.jpush.android.ACTION", "cn.jpush.android.intent." + kind)
                .putExtra("cn.jpush.android.EXTRA", extras).putExtra("cn.jpush.android.MESSAGE", text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent opened(String extras) {
        push("NOTIFICATION_OPENED", extras, null);
        // The receiver starts screens through the application, so the started intent is read from
        // the application's shadow. Each call takes exactly one intent.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedNotificationsGoToTheirScreens() throws Exception {
        loginAs(PARENT);
        // Several types share a screen: 2 and 3 open ViewGrow, 4 and 11 open NoticeDetail, 9 and
        // 10 open AttendNotice. An unknown 99 falls back to Main.
        Object[][] routes = {{"1", MessageActivity.class}, {"2", ViewGrow.class}, {"3", ViewGrow.class},
                {"4", NoticeDetail.class}, {"11", NoticeDetail.class}, {"5", ClassAlbumActivity.class},
                {"6", MiChildPage.class}, {"8", PolicyNoticeDetail.class}, {"9", AttendNotice.class},
                {"10", AttendNotice.class}, {"13", OneKyeHelpDetail.class}, {"14", DemandNoteActivity.class},
                {"18", CollectInfoActivity.class}, {"99", Main.class}};
        for (Object[] route : routes) {
            Intent intent = opened("{\"type\":\"" + route[0] + "\",\"id\":\"x7\"}");
            assertEquals("type " + route[0], ((Class<?>) route[1]).getName(), intent.getComponent().getClassName());
        }
        // The id is forwarded under a different extra name per screen: noticeId, the GROW_ID key,
        // or childId.
        assertEquals("x7", opened("{\"type\":\"4\",\"id\":\"x7\"}").getStringExtra("noticeId"));
        assertEquals("x7", opened("{\"type\":\"2\",\"id\":\"x7\"}").getStringExtra("com.elneto.mibaby.GROW_ID"));
        assertEquals("x7", opened("{\"type\":\"9\",\"id\":\"x7\"}").getStringExtra("childId"));
        // An extra with no type also falls back to Main.
        assertEquals(Main.class.getName(), opened("{}").getComponent().getClassName());
    }

    @Test
    public void loggedOutTheSplashLogsInFirstThenOpensTheNotice() throws Exception {
        // No loginAs has run yet, so the notice is not opened directly. The splash is started with
        // fromJPush set instead.
        Intent splash = opened("{\"type\":\"4\",\"id\":\"n1\"}");
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("fromJPush", false));

        loginAs(PARENT);
        app.getSharedPreferences("count", 0).edit().putInt("agreementNum", 1).commit();
        answer("http://api.example/version/get", "{\"code\":\"10000\",\"entity\":{\"version_code\":0}}");
        answer("http://api.example/user/login", "{\"code\":\"10018\",\"entity\":{\"uid\":\"13800000000\","
                + "\"user_id\":\"u1\",\"utype\":\"1\",\"sid\":\"sid1\",\"data\":[{\"child_id\":\"k1\"}]}}");
        // The splash gets the same intent, so it still carries the push extras through its own
        // login.
        SplashActivity screen = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        waitFor(() -> screen.isLogined);
        // Advances the main looper clock two seconds so anything the splash posted with a delay
        // runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent notice = shadowOf(screen).getNextStartedActivity();
        assertEquals(NoticeDetail.class.getName(), notice.getComponent().getClassName());
        assertEquals("n1", notice.getStringExtra("noticeId"));
    }

    @Test
    public void arrivedNotificationsAskForUnreadCountsAndPickupsArePosted() {
        push("NOTIFICATION_RECEIVED", "{\"type\":\"5\",\"id\":\"c1\"}", null);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked, since earlier ones may come from setup.
        assertEquals(Main.GET_UNREAD, sent.get(sent.size() - 1).getAction());

        Pickups subscriber = new Pickups();
        EventBus.getDefault().register(subscriber);
        // Unregistering in finally keeps the subscriber off the shared default bus, even if the
        // push throws.
        try {
            push("MESSAGE_RECEIVED", "{\"type\":\"15\",\"card_no\":\"88\",\"name\":\"小明\",\"class_id\":\"c1\"}",
                    "小明已入园");
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        assertEquals(1, subscriber.posted.size());
        assertEquals("小明", subscriber.posted.get(0).getChild_name());
        // The child name comes from the JSON's name, while getReader holds the message text.
        assertEquals("小明已入园", subscriber.posted.get(0).getReader());
    }
}
