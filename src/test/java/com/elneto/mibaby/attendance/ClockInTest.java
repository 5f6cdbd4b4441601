/*
 * Covers two sign-in paths. On the scanned-code screen, a parent taps a child to send an affirm
 * request carrying the scanned device's sn. On the voice screen, a teacher's class log loads
 * first, and then sign-ins posted on EventBus are added to the list as they come.
 */
package com.elneto.mibaby.attendance;

import android.content.Intent;
import android.view.View;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.URLs;
import com.elneto.mibaby.attendance.activity.AttendVoiceActivity;
import com.elneto.mibaby.attendance.activity.ScanQRClockInActivity;
import com.elneto.mibaby.attendance.bean.LogListBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Signing in by a scanned code, and the class's sign-ins read out as they come. */
public class ClockInTest extends AppTestCase {

    @Test
    public void aScannedCodeSignsAChildIn() throws Exception {
        loginAs(PARENT);
        answer(URLs.PERSON_LIST, "{\"code\":\"20004\",\"entity\":[{\"child_id\":\"k1\",\"name\":\"小明\",\"card_no\":\"001\"}]}");
        answer(URLs.CLICK_IN, "{\"code\":\"20004\",\"entity\":\"\"}");
        Intent scanned = new Intent(RuntimeEnvironment.getApplication(), ScanQRClockInActivity.class)
                .putExtra("schoolId", "s1").putExtra("sn", "SN1");
        final ScanQRClockInActivity screen = Robolectric.buildActivity(ScanQRClockInActivity.class, scanned).setup().get();
        waitFor(() -> screen.personList.size() == 1);
        screen.mAdapter.getView(0, null, screen.mListView).findViewById(R.id.clockInBtn).performClick();
        // The row counts as clicked only after the affirm answer comes back.
        waitFor(() -> screen.personList.get(0).isClicked());
        assertEquals("k1", ApiStandIn.fieldsOf("affirm").get("child_id"));
        // user_id is sent as an empty string for this parent login.
        assertEquals("", ApiStandIn.fieldsOf("affirm").get("user_id"));
        assertEquals("SN1", ApiStandIn.fieldsOf("affirm").get("firmware_sn"));
        // A newly built row shows the clicked state, with clockedBtn visible.
        View row = screen.mAdapter.getView(0, null, screen.mListView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.clockedBtn).getVisibility());
    }

    /**
     * Builds a sign-in as it would arrive on EventBus. Only the class id and time change between
     * calls.
     */
    private static LogListBean signIn(String classId, String time) {
        LogListBean log = new LogListBean();
        log.setClass_id(classId);
        log.setTime(time);
        log.setCard_no("001");
        log.setChild_name("小明");
        log.setReader("小明已到园");
        return log;
    }

    @Test
    public void theClassesSignInsArriveNewestFirst() throws Exception {
        loginAs(TEACHER);
        answer(URLs.CLASS_LOG_LIST, "{\"code\":\"20004\",\"entity\":{\"logList\":[{\"child_name\":\"小红\",\"time\":\"08:01\",\"card_no\":\"002\",\"class_id\":\"c1\"}]}}");
        final AttendVoiceActivity voice = Robolectric.buildActivity(AttendVoiceActivity.class).setup().get();
        waitFor(() -> voice.attendList.size() == 1);
        // The log is requested for class c1, whose name 大一班 is shown as the title.
        assertEquals("c1", ApiStandIn.fieldsOf("classLogList").get("class_id"));
        assertEquals("大一班", voice.className.getText().toString());
        // Of these three posts only one is added: the list grows from the loaded 1 entry to 2.
        EventBus.getDefault().post(signIn("c2", "08:05"));
        EventBus.getDefault().post(signIn("c1", "08:05"));
        EventBus.getDefault().post(signIn("c1", "08:05"));
        assertEquals(2, voice.attendList.size());
        // The new sign-in goes to index 0, ahead of the loaded one.
        assertEquals("小明", voice.attendList.get(0).getChild_name());
        voice.checkBox.setChecked(true);
        // Checking the box switches isOpen on.
        assertTrue(voice.isOpen);
        voice.finish();
    }
}
