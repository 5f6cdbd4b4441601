/*
 * Covers policy notices under Robolectric: the list loads by school, a row opens the detail for a
 * result, and the detail stores the notice's alarm time in a local alarm database. The test reads
 * that database back after each step. Unchecking the reminder flips the stored flag rather than
 * deleting the row, and a second detail built from the same intent reads the flag back. A second
 * test confirms a notice that needs it and then sends a reply.
 */
package com.elneto.mibaby.classcircle.notice;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.notice.activity.PolicyNoticeDetail;
import com.elneto.mibaby.classcircle.notice.activity.PolicyNoticeList;
import com.elneto.mibaby.classcircle.notice.bean.Alarm;
import com.elneto.mibaby.dao.DaoMaster;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Policy notices: the list, a notice opened from it, and the stored reminder of its alarm time. */
public class PolicyNoticeTest extends AppTestCase {

    /**
     * Reply type 1 with status 1 means this notice needs no confirmation, and its alarm time lies
     * in the future, so the detail turns the reminder on.
     */
    static final String POLICY = "{\"notice_id\":\"p1\",\"title\":\"安全须知\",\"notice\":\"注意防溺水\",\"time\":\"1600000000\","
            + "\"replyType\":1,\"replyStatus\":1,\"alarm_time\":\"2099-06-01 08:30\"}";

    /**
     * Opens the alarm-db database through the DAO helper and loads every stored Alarm. The
     * database is closed in finally even when loading throws, so repeated calls within one test
     * leave no handle open.
     */
    List<Alarm> alarms(Activity activity) {
        android.database.sqlite.SQLiteDatabase db = new DaoMaster.DevOpenHelper(activity, "alarm-db", null).getWritableDatabase();
        try {
            return new DaoMaster(db).newSession().getAlarmDao().loadAll();
        } finally {
            db.close();
        }
    }

    @Test
    public void listOpensTheNoticeWhoseReminderIsStoredAndCleared() throws Exception {
        loginAs(PARENT);
        answer("http://api.example/PolicyNotice/get", "{\"code\":\"14000\",\"message\":\"ok\",\"entity\":[" + POLICY + "]}");
        final PolicyNoticeList list = Robolectric.buildActivity(PolicyNoticeList.class, new Intent()).setup().get();
        waitFor(() -> list.policyList.size() == 1);
        assertEquals("s1", ApiStandIn.fieldsOf("PolicyNotice/get").get("school_id"));
        assertFalse(list.policyList.get(0).isRead());

        list.policyNoticeAdapter.getView(0, null, new FrameLayout(list)).findViewById(R.id.grow_container).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(PolicyNoticeDetail.class.getName(), opened.intent.getComponent().getClassName());

        answer("http://api.example/PolicyNotice/getDetail", "{\"code\":\"14000\",\"message\":\"ok\",\"entity\":" + POLICY + "}");
        final PolicyNoticeDetail detail = Robolectric.buildActivity(PolicyNoticeDetail.class, opened.intent).setup().get();
        waitFor(() -> detail.mDetail != null);
        assertEquals("p1", ApiStandIn.fieldsOf("PolicyNotice/getDetail").get("notice_id"));
        // a future alarm time: the reminder is on and stored
        assertEquals(View.VISIBLE, detail.remindCheckBoxView.getVisibility());
        assertTrue(detail.remindBox.isChecked());
        List<Alarm> stored = alarms(detail);
        assertEquals(1, stored.size());
        // The stored id is p1_2, not the bare notice id.
        assertEquals("p1_2", stored.get(0).getNoticeId());
        assertEquals("2099-06-01 08:30", stored.get(0).getTime());
        assertTrue(stored.get(0).getNeedAlarm());
        // cleared, it stays stored but off, and the next opening shows it off
        detail.remindBox.setChecked(false);
        // The change is already stored right after the box is unchecked.
        assertFalse(alarms(detail).get(0).getNeedAlarm());
        final PolicyNoticeDetail again = Robolectric.buildActivity(PolicyNoticeDetail.class, opened.intent).setup().get();
        waitFor(() -> again.mDetail != null);
        assertFalse(again.remindBox.isChecked());
        // There is still exactly one row, so building the detail again does not add a second alarm
        // for the same notice.
        assertEquals(1, alarms(again).size());

        // opening a notice that needs no confirmation marks it read in the list
        shadowOf(list).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertTrue(list.policyList.get(0).isRead());
    }

    @Test
    public void aNoticeToConfirmIsReadOnlyOnceConfirmedAndIsAnswered() throws Exception {
        loginAs(PARENT);
        // Swaps the reply fields in the shared JSON to type 2 and status 0, so the same notice now
        // needs confirming.
        answer("http://api.example/PolicyNotice/getDetail", "{\"code\":\"14000\",\"message\":\"ok\",\"entity\":"
                + POLICY.replace("\"replyType\":1,\"replyStatus\":1", "\"replyType\":2,\"replyStatus\":0") + "}"); // not confirmed yet
        answer("https://l.kinder.example/policyNotice/postStat", "{\"code\":\"14100\",\"message\":\"ok\",\"entity\":{}}");
        final PolicyNoticeDetail detail = Robolectric.buildActivity(PolicyNoticeDetail.class,
                new Intent().putExtra("noticeId", "p1")).setup().get(); // as the list opens it
        waitFor(() -> detail.mDetail != null);
        assertTrue(shadowOf(detail).getResultIntent() == null);
        assertTrue(detail.readBtn.isEnabled());
        detail.readBtn.performClick();
        waitFor(() -> !detail.readBtn.isEnabled());
        assertEquals("p1", ApiStandIn.fieldsOf("policyNotice/postStat").get("notice_id"));
        assertEquals("已读", detail.readBtn.getText().toString());
        // After confirming, the result intent carries isRead set to true.
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("isRead", false));

        // the notice is answered from the reply row shown at once, with no comment picked
        answer("https://l.kinder.example/PolicyNotice/reply", "{\"code\":\"21000\",\"message\":\"ok\",\"entity\":{}}");
        assertTrue(detail.findViewById(R.id.btn_send_comment).isShown());
        ((android.widget.EditText) detail.findViewById(R.id.reply_msg)).setText("收到");
        detail.findViewById(R.id.btn_send_comment).performClick();
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("p1", ApiStandIn.fieldsOf("PolicyNotice/reply").get("notice_id"));
        // The policy reply sends its text in the content field, where the class notice reply used
        // the notice field.
        assertEquals("收到", ApiStandIn.fieldsOf("PolicyNotice/reply").get("content"));
    }
}
