/*
 * Follows a parent through the child's attendance. The month screen loads from a stubbed answer
 * keyed by MONTH and lists the selected day's swipes. It opens the counts screen with the month's
 * three totals and the notice list with the current month. Picking a day with no records empties
 * the list, and "today" reloads today's answer. The notice screen, opened as from a push, lists
 * swipes by status, and its back action goes to Main.
 */
package com.elneto.mibaby.attendance;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.attendance.activity.AttendNotice;
import com.elneto.mibaby.attendance.activity.AttendancesActivity;
import com.elneto.mibaby.attendance.activity.AttentCountActivity;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.utils.String2Time;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import server.ApiStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A parent follows the child's attendance: the month, a day's sign-ins, counts and notices. */
public class ParentAttendanceTest extends AppTestCase {

    /**
     * Request addresses used only as keys for the stubbed answers.
     */
    static final String MONTH = "http://api.example/attendance/childMonthInfo";
    static final String NOTICES = "http://api.example/attendance/childLogList";

    /**
     * One swipe record at the current time. Only status varies, and it decides how each row is
     * shown.
     */
    static JSONObject swipe(int status) throws Exception {
        return new JSONObject().put("status", status).put("time", System.currentTimeMillis()).put("card_name", "小明")
                .put("card_no", "0012345").put("teacher_name", "王老师").put("remarks", "家长忘带考勤卡").put("temperature", "36.6");
    }

    @Test
    public void theMonthShowsTodaysSignInsAndOpensCountsAndNotices() throws Exception {
        loginAs(PARENT);
        String today = String2Time.getDate();
        // 15 card days, 3 teacher-signed days and 2 missed days, with today marked 1 and holding
        // two swipes.
        String todays = new JSONObject().put("code", "20004").put("entity", new JSONObject().put("log_num", 15).put("teacher_log_num", 3)
                .put("no_log_num", 2).put("dayStatus", new JSONObject().put(today, 1))
                .put("logInfo", new JSONObject().put(today, new JSONArray().put(swipe(1)).put(swipe(2))))).toString();
        answer(MONTH, todays);
        final AttendancesActivity month = Robolectric.buildActivity(AttendancesActivity.class).setup().get();
        // The list shows today's two swipes once the answer has arrived.
        waitFor(() -> month.adapter != null && month.adapter.getCount() == 2);
        assertEquals("k1", ApiStandIn.fieldsOf("childMonthInfo").get("child_id"));
        // teacher_log_num 3 becomes the 代签 count.
        assertEquals("代签3天", month.teacherNum.getText().toString());
        View card = month.adapter.getView(0, null, month.listViewEx);
        assertEquals("卡号:0012345", ((TextView) card.findViewById(R.id.card_num)).getText().toString());
        // The status 2 swipe shows the remark and hides the name and number row.
        View teacher = month.adapter.getView(1, null, month.listViewEx);
        assertEquals("家长忘带考勤卡", ((TextView) teacher.findViewById(R.id.text_remark)).getText().toString());
        assertEquals(View.GONE, teacher.findViewById(R.id.rl_name_num).getVisibility());

        month.findViewById(R.id.img_statistics).performClick();
        Intent count = shadowOf(month).getNextStartedActivity();
        assertEquals(AttentCountActivity.class.getName(), count.getComponent().getClassName());
        // The totals pass in the order signed, teacher-signed, missed; AttentCountActivity reads
        // them in that order.
        assertArrayEquals(new int[]{15, 3, 2}, count.getIntArrayExtra("attendLog"));
        month.findViewById(R.id.attend_notice).performClick();
        Intent notices = shadowOf(month).getNextStartedActivity();
        // Calendar.MONTH counts from 0, so the extra is the 1-based month.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, notices.getIntExtra("month", 0));

        // A day of last month is picked, then "today" brings today's sign-ins back.
        answer(MONTH, "{\"code\":\"20004\",\"entity\":{\"log_num\":7,\"teacher_log_num\":0,\"no_log_num\":0,\"dayStatus\":{},\"logInfo\":{}}}");
        // The left arrow asks for the previous month, answered with 7 signed days and no records.
        month.findViewById(R.id.iv_left).performClick();
        waitFor(() -> "已签7天".equals(month.childNum.getText().toString()));
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Day 15 exists in every month, so the tag is always found.
        lastMonth.set(Calendar.DAY_OF_MONTH, 15);
        // Calendar cells are tagged with their date string, which lets the test tap a specific
        // day.
        month.calendar.findViewWithTag(String2Time.getDate(lastMonth.getTime())).performClick();
        // That day has no records, so the list empties without waiting for a request.
        assertEquals(0, month.adapter.getCount());
        // Today's answer is stubbed again, because the previous-month answer replaced it.
        answer(MONTH, todays);
        month.findViewById(R.id.tv_today).performClick();
        waitFor(() -> month.adapter.getCount() == 2);
    }

    @Test
    public void aPushedNoticeOpensTheChildsMonthAndBackGoesHome() throws Exception {
        loginAs(PARENT);
        // One swipe with status 1 and one with status 9, which read differently.
        answer(NOTICES, new JSONObject().put("code", "20004").put("entity", new JSONArray().put(swipe(1)).put(swipe(9))).toString());
        // from=true marks the screen as opened from a push.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), AttendNotice.class).putExtra("from", true).putExtra("childId", "k1");
        final AttendNotice notice = Robolectric.buildActivity(AttendNotice.class, push).setup().get();
        waitFor(() -> notice.adapter != null && notice.adapter.getCount() == 2);
        // The month is sent 1-based and the list starts at page 1.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1), ApiStandIn.fieldsOf("childLogList").get("month"));
        assertEquals("1", ApiStandIn.fieldsOf("childLogList").get("page"));
        View swiped = notice.adapter.getView(0, null, null);
        // A status 1 row says the child swiped at the record's formatted time.
        assertEquals("小明宝贝已于 " + String2Time.long2String(notice.attendList.get(0).getTime()) + "刷卡",
                ((TextView) swiped.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("体温36.6℃", ((TextView) swiped.findViewById(R.id.tvTemp)).getText().toString());
        // The status 9 row says the child has not signed in today.
        assertEquals("小明宝贝今天没有签到！", ((TextView) notice.adapter.getView(1, null, null).findViewById(R.id.tv_content)).getText().toString());
        // Opened from a push, the back action starts Main.
        notice.back(null);
        assertEquals(Main.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
    }
}
