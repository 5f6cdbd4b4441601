/*
 * Exercises the attendance screens a teacher and the kindergarten head reach, each test loading
 * one screen with canned server answers and following its clicks into the next screen by the
 * intent it starts. openClassDay is the shared entry: it logs in as a teacher, answers the class
 * day request with DAY and returns the day screen once the reply has been applied. Each later
 * screen is built from the previous screen's started intent, so extras such as class and child ids
 * travel the way they do in the app. Requests are checked by the fields posted to each endpoint
 * path, and labels by the exact text the screens render.
 */
package com.elneto.mibaby.attendance;

import android.content.Intent;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.URLs;
import com.elneto.mibaby.attendance.activity.AttendCountForKindergartenLeader;
import com.elneto.mibaby.attendance.activity.AttendDetailActivity;
import com.elneto.mibaby.attendance.activity.AttendStateActivity;
import com.elneto.mibaby.attendance.activity.AttendancesActivity;
import com.elneto.mibaby.attendance.activity.AttendancesTeacher;
import com.elneto.mibaby.attendance.activity.AttentCountTeacher;
import com.elneto.mibaby.attendance.activity.ChildrenDayAttendanceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A teacher's class attendance by day and month, a sign-in cancelled, and the head's school day. */
public class TeacherAttendanceTest extends AppTestCase {

    /**
     * One class day with one child in each list: k1 signed in alone (status 1), k2 signed in by a
     * teacher (status 2, with teacher name, remark and check id c9) and k3 not signed in; the
     * three counts are each 1 to match.
     */
    static final String DAY = "{\"code\":\"20004\",\"entity\":{\"log_num\":1,\"teacher_log_num\":1,\"no_log_num\":1,"
            + "\"log_list\":[{\"child_id\":\"k1\",\"name\":\"小明\",\"attend_info\":{\"status\":1,\"time\":1709597100000}}],"
            + "\"teacher_log_list\":[{\"child_id\":\"k2\",\"name\":\"小红\",\"attend_info\":{\"status\":2,\"teacher_name\":\"王老师\",\"remarks\":\"其他原因\",\"check_id\":\"c9\"}}],"
            + "\"nolog_list\":[{\"child_id\":\"k3\",\"name\":\"小刚\"}]}}";

    /**
     * Returns only after unAttendAdapter exists, which the tests take as the point where the DAY
     * reply has been bound to the lists, so rows can be rendered and clicked right away.
     */
    private AttendancesTeacher openClassDay() throws Exception {
        loginAs(TEACHER);
        answer("http://api.service.example/attendance/classDayLogInfo", DAY);
        // The class id and name come in as extras, and the day request is expected to post this
        // class id back.
        Intent fromClassCircle = new Intent(RuntimeEnvironment.getApplication(), AttendancesTeacher.class)
                .putExtra("classId", "c1").putExtra("className", "大一班");
        final AttendancesTeacher day = Robolectric.buildActivity(AttendancesTeacher.class, fromClassCircle).setup().get();
        waitFor(() -> day.unAttendAdapter != null);
        return day;
    }

    /**
     * Follows the teacher-signed child k2 from the day list into its state screen, cancels the
     * sign-in and checks that the cancel posts the check id from that child's attend_info.
     */
    @Test
    public void aSignInByTheTeacherIsCancelled() throws Exception {
        AttendancesTeacher day = openClassDay();
        assertEquals("c1", ApiStandIn.fieldsOf("classDayLogInfo").get("class_id"));
        // type 1 is the value the day screen posts when opened for a class; the test pins it, not
        // its meaning.
        assertEquals("1", ApiStandIn.fieldsOf("classDayLogInfo").get("type"));
        // The count in the label is teacher_log_num from DAY.
        assertEquals("代签到(1)", day.tv_teacher_log.getText().toString());
        // Page 1 is the teacher-signed list: the row rendered from attendListView2 and the click
        // at position 0 below both land on k2.
        day.currentPage = 1;
        TextView state = (TextView) day.attendListView2.getAdapter().getView(0, null, day.attendListView2).findViewById(R.id.state_text);
        // Built from teacher_name followed by the fixed suffix.
        assertEquals("王老师 代签", state.getText().toString());
        day.onItemClick(day.attendListView2, null, 0, 0);
        Intent open = shadowOf(day).getNextStartedActivity();
        // The status 2 from k2's attend_info is passed on as the state extra.
        assertEquals(2, open.getIntExtra("state", 0));

        answer("http://api.kindergarten.example/attendance/cancelTeacherLog", "{\"code\":\"25004\",\"message\":\"已取消\",\"entity\":\"\"}");
        final AttendStateActivity child = Robolectric.buildActivity(AttendStateActivity.class, open).setup().get();
        assertEquals("王老师 代签", child.state_text.getText().toString());
        // The remarks field from DAY, carried into the state screen.
        assertEquals("其他原因", child.tv_reason.getText().toString());
        child.btn_attend_in.performClick();
        // The screen closes itself once the cancel answer arrives.
        waitFor(child::isFinishing);
        assertEquals("c9", ApiStandIn.fieldsOf("cancelTeacherLog").get("check_id"));
        // NEED_REFRESH is static, so it stays set after the state screen is gone and after this
        // test ends.
        assertTrue(AttendancesTeacher.NEED_REFRESH);
    }

    /**
     * Signs the unsigned child k3 through the state screen without picking a time or reason.
     */
    @Test
    public void anUnsignedChildIsSignedByTheTeacherAtEight() throws Exception {
        AttendancesTeacher day = openClassDay();
        // The child picture in the unsigned row is what opens the state screen, not a click on the
        // row itself.
        day.unAttendAdapter.getView(0, null, day.unAttendChild).findViewById(R.id.iv_child).performClick();
        Intent open = shadowOf(day).getNextStartedActivity();
        answer("http://api.example/attendance/addTeacherLog", "{\"code\":\"25001\",\"entity\":\"\"}");
        final AttendStateActivity child = Robolectric.buildActivity(AttendStateActivity.class, open).setup().get();
        assertEquals("未签到", child.state_text.getText().toString());
        child.btn_submit.performClick();
        waitFor(child::isFinishing);
        assertEquals("k3", ApiStandIn.fieldsOf("addTeacherLog").get("child_id"));
        // The date of the day being shown, with the time fixed at eight, e.g. "<day.date>
        // 08:00:00"; no time was picked.
        assertEquals(day.date + " 08:00:00", ApiStandIn.fieldsOf("addTeacherLog").get("date"));
        // The remark posted when no reason is chosen.
        assertEquals("家长忘带考勤卡", ApiStandIn.fieldsOf("addTeacherLog").get("remarks"));
    }

    /**
     * Steps one day back and forward again, then tries one day past today.
     */
    @Test
    public void theDayStopsAtToday() throws Exception {
        AttendancesTeacher day = openClassDay();
        // Taken from the screen rather than the clock, so the test does not depend on when it
        // runs.
        String today = day.date;
        day.onClick(day.popupWindow.getContentView().findViewById(R.id.week_up));
        day.onClick(day.popupWindow.getContentView().findViewById(R.id.week_down));
        assertEquals(today, day.date);
        assertEquals("今日", day.tv_date_today.getText().toString());
        // A second forward step from today leaves the date where it was.
        day.onClick(day.popupWindow.getContentView().findViewById(R.id.week_down));
        assertEquals(today, day.date);
    }

    /**
     * Opens the class month from the day screen and checks the children are sorted by the first
     * letter of their names.
     */
    @Test
    public void theClassMonthGroupsChildrenByLetter() throws Exception {
        AttendancesTeacher day = openClassDay();
        // Sent in the order 王五, 1号, 李四; the list below is expected as 李四 (L), 王五 (W), then 1号,
        // whose name does not start with a letter.
        answer("http://api.service.example/attendance/classAttendanceStatistics", "{\"code\":\"20004\",\"entity\":["
                + "{\"child_id\":\"k2\",\"name\":\"王五\",\"log_num\":20},{\"child_id\":\"k9\",\"name\":\"1号\",\"log_num\":3},{\"child_id\":\"k1\",\"name\":\"李四\",\"log_num\":18}]}");
        day.findViewById(R.id.img_statistics).performClick();
        final AttendDetailActivity month = Robolectric.buildActivity(AttendDetailActivity.class, shadowOf(day).getNextStartedActivity()).setup().get();
        waitFor(() -> month.adapter != null);
        assertEquals("c1", ApiStandIn.fieldsOf("classAttendanceStatistics").get("class_id"));
        assertEquals("李四", month.childlist.get(0).getChildName());
        assertEquals("1号", month.childlist.get(2).getChildName());
        // Row 0 is 李四, so it shows her log_num of 18.
        assertEquals("本月出勤 18 天", ((TextView) month.adapter.getView(0, null, month.mListView).findViewById(R.id._state_text)).getText().toString());
        // The W section starts at row 1, where 王五 sits after 李四.
        assertEquals(1, month.adapter.getPositionForSection('W'));
        // Row 1 is 王五, so the child extras below are k2 and her name.
        month.mListView.performItemClick(null, 1, 1);
        Intent child = shadowOf(month).getNextStartedActivity();
        assertEquals(AttendancesActivity.class.getName(), child.getComponent().getClassName());
        assertEquals("k2", child.getStringExtra("childId"));
        assertEquals("王五", child.getStringExtra("childName"));
    }

    /** A teacher, who has no current child, opens a child's month from the class month. */
    @Test
    public void aChildsMonthOpensForTheTeacher() throws Exception {
        // The child's month must take its child id from the intent; the logged-in teacher has no
        // child of her own to fall back on.
        AttendancesTeacher day = openClassDay();
        answer("http://api.service.example/attendance/classAttendanceStatistics", "{\"code\":\"20004\",\"entity\":["
                + "{\"child_id\":\"k2\",\"name\":\"王五\",\"log_num\":18}]}");
        answer("http://api.example/attendance/childMonthInfo", "{\"code\":\"20004\",\"entity\":"
                + "{\"log_num\":18,\"teacher_log_num\":2,\"no_log_num\":1,\"dayStatus\":{},\"logInfo\":{}}}");
        day.findViewById(R.id.img_statistics).performClick();
        final AttendDetailActivity month = Robolectric.buildActivity(AttendDetailActivity.class, shadowOf(day).getNextStartedActivity()).setup().get();
        waitFor(() -> month.adapter != null);
        month.mListView.performItemClick(null, 0, 0);
        final AttendancesActivity child = Robolectric.buildActivity(AttendancesActivity.class, shadowOf(month).getNextStartedActivity()).setup().get();
        assertEquals("王五出勤记录", ((TextView) child.findViewById(R.id.textView1)).getText().toString());
        // log_num 18 from childMonthInfo fills this label once the reply is applied.
        waitFor(() -> "已签18天".equals(child.childNum.getText().toString()));
        assertEquals("k2", ApiStandIn.fieldsOf("childMonthInfo").get("child_id"));
    }

    /**
     * attendLog {20, 5, 5} reads as 20 signed alone, 5 signed by a teacher and 5 absent: 20 + 5 =
     * 25 present, shown as 25人, and 25 / 30 = 0.833, drawn as a sweep of 83.
     */
    @Test
    public void theClassCountSharesPresentOverAll() throws Exception {
        loginAs(TEACHER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttentCountTeacher.class)
                .putExtra("attendLog", new int[]{20, 5, 5}).putExtra("monthYear", "20240301").putExtra("className", "大一班");
        AttentCountTeacher count = Robolectric.buildActivity(AttentCountTeacher.class, intent).setup().get();
        assertEquals("25人", count.day.getText().toString());
        assertEquals(83, count.cir.sweepValue);

        // A device whose numbers use a decimal comma shows the same share.
        Locale device = Locale.getDefault();
        // A locale that writes 0,833 with a comma must not change the share the circle draws.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(83, Robolectric.buildActivity(AttentCountTeacher.class, intent).setup().get().cir.sweepValue);
        } finally {
            // Restored in finally so later tests run under the device's own locale even if the
            // assertion fails.
            Locale.setDefault(device);
        }
    }

    /**
     * The head's school day: the rate and totals fill the circle and labels, the class list opens
     * a class, and the detail link opens the day's children.
     */
    @Test
    public void theHeadSeesTheSchoolDayAndOpensAClass() throws Exception {
        loginAs(TEACHER);
        // attendance_rate "90%" splits the circle into 90 present and 10 absent; total_num 50
        // fills the school-wide label.
        answer(URLs.GET_CHILDRENATTENDANCE_STATISTICAL, "{\"code\":\"20004\",\"entity\":{\"attendance_rate\":\"90%\",\"total_num\":50,\"log_num\":45,\"no_log_num\":5}}");
        answer("http://api.example/charge/getClassChargeUnread", "{\"code\":\"20004\",\"entity\":[{\"class_id\":\"c1\",\"name\":\"大一班\"}]}");
        final AttendCountForKindergartenLeader school = Robolectric.buildActivity(AttendCountForKindergartenLeader.class).setup().get();
        // Both replies arrive on their own, so the wait covers the class list and the circle
        // together.
        waitFor(() -> school.classList.size() == 1 && school.attendanceCircleView.presentPercent > 0);
        assertEquals(10f, school.attendanceCircleView.absentPercent, 0.001);
        assertEquals(90f, school.attendanceCircleView.presentPercent, 0.001);
        assertEquals("全园：50人", school.tvTotalNum.getText().toString());
        school.lvClassName.performItemClick(null, 0, 0);
        // The clicked row's class id is passed on to the class screen.
        assertEquals("c1", shadowOf(school).getNextStartedActivity().getStringExtra("classId"));

        answer(URLs.GET_CHILDRENATTENDANCE_DAYINFO, "{\"code\":\"20004\",\"entity\":{\"log_list\":[{\"real_name\":\"小明\",\"class_name\":\"大一班\"}],\"nolog_list\":[]}}");
        school.tvLookDetail.performClick();
        Intent detail = shadowOf(school).getNextStartedActivity();
        assertEquals(ChildrenDayAttendanceActivity.class.getName(), detail.getComponent().getClassName());
        final ChildrenDayAttendanceActivity children = Robolectric.buildActivity(ChildrenDayAttendanceActivity.class, detail).setup().get();
        waitFor(() -> children.logList.size() == 1);
        // nolog_list is empty, so the absent count reads 0.
        assertEquals("缺勤(0)", children.tv_un_log.getText().toString());
    }
}
