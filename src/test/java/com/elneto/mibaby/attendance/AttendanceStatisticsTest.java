/*
 * Checks the numbers behind the attendance charts. A parent's monthly count comes from intent
 * extras. A teacher's own month and the school's month come from stubbed answers, and each test
 * waits for the answer to arrive before asserting. The last test also opens the day view from the
 * month screen and steps its date with the popup arrows.
 */
package com.elneto.mibaby.attendance;

import android.content.Intent;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.URLs;
import com.elneto.mibaby.attendance.activity.AttentCountActivity;
import com.elneto.mibaby.attendance.activity.MyAttendancesActivity;
import com.elneto.mibaby.attendance.activity.TeacherAttendancesStatistical;
import com.elneto.mibaby.attendance.activity.TeacherDayAttendanceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The counts behind the attendance charts. */
public class AttendanceStatisticsTest extends AppTestCase {

    @Test
    public void aMonthCountsCardAndTeacherSigningsOverThirtyDays() throws Exception {
        loginAs(PARENT);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttentCountActivity.class)
                .putExtra("attendLog", new int[]{15, 3, 4}).putExtra("monthYear", "2024年3月");
        AttentCountActivity count = Robolectric.buildActivity(AttentCountActivity.class, intent).setup().get();
        // Card days and teacher-signed days add up: 15 + 3 = 18.
        assertEquals("18天", count.day.getText().toString());
        // 18 of 30 days is 60, so the sweep value is 60.
        assertEquals(60, count.cir.sweepValue);
        // The third count, 4, is passed unchanged into attendDay[2].
        assertEquals(4, count.statsView.attendDay[2]);

        // A device whose numbers use a decimal comma: 17 of 30 days is 56.67 %.
        Locale device = Locale.getDefault();
        // The German locale writes 56.67 with a decimal comma, so the percent must still be turned
        // into a number here.
        Locale.setDefault(Locale.GERMANY);
        try {
            intent.putExtra("attendLog", new int[]{15, 2, 4});
            // 15 + 2 = 17 days gives 56.67, and the expected 56 shows the fraction is dropped
            // rather than rounded up.
            assertEquals(56, Robolectric.buildActivity(AttentCountActivity.class, intent).setup().get().cir.sweepValue);
        } finally {
            // The locale is restored even if the assertion fails, so later tests keep the device
            // locale.
            Locale.setDefault(device);
        }
    }

    @Test
    public void aTeachersOwnMonthCountsTheirSignIns() throws Exception {
        loginAs(TEACHER);
        // Today's date is the key in both dayStatus and logInfo, so the day shown on opening has
        // one sign-in.
        String today = com.elneto.mibaby.utils.String2Time.getDate();
        answer(URLs.GET_MONTH_TEACHERATTEND, "{\"code\":\"20004\",\"entity\":{\"log_num\":12,\"no_log_num\":1,\"dayStatus\":{\"" + today
                + "\":1},\"logInfo\":{\"" + today + "\":[{\"status\":1,\"time\":1709597100000,\"card_no\":\"007\"}]}}}");
        final MyAttendancesActivity mine = Robolectric.buildActivity(MyAttendancesActivity.class).setup().get();
        // The adapter stays null until the answer is handled, hence the null check inside the
        // poll.
        waitFor(() -> mine.adapter != null && mine.adapter.getCount() == 1);
        assertEquals("已签12天", mine.childNum.getText().toString());
        assertEquals("未签1天", mine.unNum.getText().toString());
        // Today's dayStatus value, 1, becomes the calendar mark for today.
        assertEquals(Integer.valueOf(1), mine.calendar.marks.get(today));
    }

    @Test
    public void teachersMonthSharesTheSchoolAndDaysShowWhoCame() throws Exception {
        loginAs(TEACHER);
        answer(URLs.GET_TEACHERATTENDANCE_STATISTICAL, "{\"code\":\"20004\",\"entity\":{\"attendance_rate\":\"75%\",\"total_num\":60,\"log_num\":45,\"no_log_num\":15,"
                + "\"teacher_list\":[{\"name\":\"王老师\",\"class_name\":\"大一班\",\"log_day\":20}]}}");
        final TeacherAttendancesStatistical month = Robolectric.buildActivity(TeacherAttendancesStatistical.class).setup().get();
        waitFor(() -> month.teacherAttendances.size() == 1);
        // A 75% rate leaves 100 − 75 = 25 for the absent part of the circle.
        assertEquals(25f, month.attendanceCircleView.absentPercent, 0.001);
        assertEquals(75f, month.attendanceCircleView.presentPercent, 0.001);
        assertEquals("缺勤：15人", month.tvNoLogNum.getText().toString());
        // The row's tvLogDay shows log_day 20 from teacher_list.
        TextView days = (TextView) month.adapter.getView(0, null, month.lvTeacherAttendances).findViewById(R.id.tvLogDay);
        assertEquals("出勤天数：20天", days.getText().toString());

        answer(URLs.GET_TEACHERATTENDANCE_DAYINFO, "{\"code\":\"20004\",\"entity\":{\"log_list\":[{\"name\":\"王老师\"},{\"name\":\"李老师\"}],\"nolog_list\":[{\"name\":\"张老师\"}]}}");
        month.tvLookDetail.performClick();
        final TeacherDayAttendanceActivity day = Robolectric.buildActivity(TeacherDayAttendanceActivity.class,
                shadowOf(month).getNextStartedActivity()).setup().get();
        // The day answer lists two present teachers and one absent teacher.
        waitFor(() -> day.unLogList.size() == 1);
        assertEquals("出勤(2)", day.tv_log.getText().toString());
        assertEquals("缺勤(1)", day.tv_un_log.getText().toString());
        // Today is the last day that can be shown: "后一天" does nothing, "前一天" goes back.
        String today = day.date;
        // The arrows sit in the popup's content view, so they are looked up there and passed
        // straight to onClick.
        day.onClick(day.popupWindow.getContentView().findViewById(R.id.week_down));
        assertEquals(today, day.date);
        day.onClick(day.popupWindow.getContentView().findViewById(R.id.week_up));
        assertNotEquals(today, day.date);
    }
}
