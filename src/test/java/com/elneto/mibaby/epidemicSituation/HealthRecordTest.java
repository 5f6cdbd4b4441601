/*
 * Drives the health-report screens under Robolectric after a parent or teacher login. Canned JSON
 * is registered with answer for each endpoint, and each screen is built from the Intent the app
 * would send. waitFor then polls until the screen's background load has landed, and the request
 * fields ApiStandIn recorded are checked afterwards. The form tests cover validation and which
 * fields each role sends. listAndOpen walks the record list into one record's detail, and the last
 * test follows a school from its class summary into one class, where it sends a reminder.
 */
package com.elneto.mibaby.epidemicSituation;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.URLs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A day's health record is entered, listed and read back, and a school follows up on its classes. */
public class HealthRecordTest extends AppTestCase {

    /**
     * Endpoint the form posts to; openForm registers a success answer for it so that a valid
     * submit can finish the activity.
     */
    static final String ADD = "http://api.kindergarten.example/user/addHealthInfo";

    /** Opened as the health push opens it. */
    private CollectInfoActivity openForm(boolean teacher) throws Exception {
        // The form loads the user's children before one can be chosen; a one-child list leaves k1
        // as the only choice, which the tests wait for.
        answer("https://l.kinder.example/child/get", "{\"code\":\"12000\",\"entity\":[{\"child_id\":\"k1\",\"real_name\":\"小明\"}]}");
        answer(ADD, "{\"code\":\"21000\",\"message\":\"提交成功\",\"entity\":\"\"}");
        // setup runs create, start and resume, so the child request is already under way when the
        // form is returned.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), CollectInfoActivity.class).putExtra("isTeacher", teacher);
        return Robolectric.buildActivity(CollectInfoActivity.class, push).setup().get();
    }

    @Test
    public void aParentEntersTheChildsDay() throws Exception {
        loginAs(PARENT);
        final CollectInfoActivity form = openForm(false);
        // Submitting before k1 is selected would send no child_id, so the test waits for the load
        // first.
        waitFor(() -> "k1".equals(form.selectedChildId));
        form.etAdress.setText("阳光路1号");
        // An address alone is not enough: with the temperature empty, submit stops at this toast
        // and nothing is sent.
        form.submit(null);
        assertEquals("体温不能为空", ShadowToast.getTextOfLatestToast());
        form.etTemplerature.setText("36.5");
        ((RadioButton) form.findViewById(R.id.rb8)).setChecked(true);
        form.submit(null);
        // A successful submit finishes the form; waiting on isFinishing makes sure the POST has
        // been recorded before its fields are read.
        waitFor(form::isFinishing);
        Map<String, String> sent = ApiStandIn.fieldsOf("addHealthInfo");
        // type "1" marks a child's record; the teacher test expects "2" for a teacher's own
        // record.
        assertEquals("1", sent.get("type"));
        assertEquals("k1", sent.get("child_id"));
        assertEquals("36.5", sent.get("temperature"));
        assertEquals("1", sent.get("arrive_in_wuhan"));
        assertEquals("否", sent.get("arrive_other_regions"));
        // A parent's record is identified by child_id alone, so no name field is sent.
        assertFalse(sent.containsKey("name"));
    }

    @Test
    public void aTeacherEntersTheirOwnDayWithNameAndRetirement() throws Exception {
        loginAs(TEACHER);
        // The extra is false here, yet the retirement row shows and the child grid is hidden, so
        // those views follow the teacher login, not the extra.
        final CollectInfoActivity form = openForm(false);
        waitFor(() -> "k1".equals(form.selectedChildId)); // loaded: the child list comes back for a teacher too
        assertEquals(View.VISIBLE, form.rlTuiXiu.getVisibility());
        assertEquals(View.GONE, form.mGvChildren.getVisibility());
        form.etTeacherName.setText("王老师");
        form.etTemplerature.setText("36.8");
        form.etAdress.setText("阳光路2号");
        // Two checks in a row: the last one wins, so the group's second button is what is sent as
        // is_retire "0".
        form.rgTuiXiu.check(R.id.rb10);
        form.rgTuiXiu.check(((RadioButton) form.rgTuiXiu.getChildAt(1)).getId());
        form.submit(null);
        waitFor(form::isFinishing);
        Map<String, String> sent = ApiStandIn.fieldsOf("addHealthInfo");
        assertEquals("2", sent.get("type"));
        assertEquals("王老师", sent.get("name"));
        assertEquals("0", sent.get("is_retire"));
        // The list screen learns it is for a teacher through the same isTeacher extra.
        form.toCollectListActivity(null);
        assertTrue(shadowOf(form).getNextStartedActivity().getBooleanExtra("isTeacher", false));
    }

    /**
     * Shared by the two reading tests: it serves a two-row list and checks the rows' state labels.
     * It then opens the first row and returns the detail once its temperature text has been filled
     * from healthUrl's record.
     */
    private CollectDetailActivity listAndOpen(boolean teacher, String healthUrl, String record) throws Exception {
        // templerature in the list is a flag, not a reading: 0 is rendered as normal and 1 as
        // abnormal, as the two label checks show.
        answer(URLs.GET_USER_HEALTH_LIST, "{\"code\":\"20004\",\"entity\":[{\"child_id\":\"k1\",\"create_date\":\"2024-3-5\",\"real_name\":\"小明\",\"templerature\":0},"
                + "{\"child_id\":\"k1\",\"create_date\":\"2024-3-4\",\"real_name\":\"小明\",\"templerature\":1}]}");
        answer(healthUrl, "{\"code\":\"20004\",\"entity\":[" + record + "]}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectListActivity.class)
                .putExtra("isTeacher", teacher);
        final CollectListActivity list = Robolectric.buildActivity(CollectListActivity.class, intent).setup().get();
        waitFor(() -> list.mAdapter != null);
        View normal = list.mAdapter.getView(0, null, list.listView);
        View fever = list.mAdapter.getView(1, null, list.listView);
        assertEquals("体温正常", ((TextView) normal.findViewById(R.id.tvState)).getText().toString());
        assertEquals("体温异常", ((TextView) fever.findViewById(R.id.tvState)).getText().toString());
        // Clicking the row starts the detail screen with the row's create_date as the date extra;
        // that started Intent is reused to build the detail.
        normal.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("2024-3-5", open.getStringExtra("date"));
        final CollectDetailActivity detail = Robolectric.buildActivity(CollectDetailActivity.class, open).setup().get();
        // The detail fetch is asynchronous; an empty temperature view means its answer has not
        // been applied yet.
        waitFor(() -> detail.tvTemplerature.getText().length() > 0);
        return detail;
    }

    @Test
    public void aChildsRecordIsListedAndReadByChild() throws Exception {
        loginAs(PARENT);
        CollectDetailActivity detail = listAndOpen(false, "http://api.kidsapp.example/user/getHealthInfo",
                "{\"name\":\"小明\",\"temperature\":\"36.5\",\"native_place\":2,\"is_quarantine\":1,\"arrive_in_wuhan\":0}");
        // For a parent the detail request is keyed by the row's child_id.
        assertEquals("k1", ApiStandIn.fieldsOf("getHealthInfo").get("child_id"));
        // Codes are turned into labels: native_place 2 becomes the region label, and the 0/1 flags
        // become "否" and "是".
        assertEquals("港澳台", detail.tvJiGuan.getText().toString());
        assertEquals("是", detail.tvGL.getText().toString());
        assertEquals("否", detail.tvHB.getText().toString());
        // A child's record shows the class row and hides retirement; the teacher test expects the
        // reverse.
        assertEquals(View.VISIBLE, detail.rlClass.getVisibility());
        assertEquals(View.GONE, detail.rlTuiXiu.getVisibility());
    }

    @Test
    public void aTeachersRecordIsReadByTheirUserId() throws Exception {
        loginAs(TEACHER);
        CollectDetailActivity detail = listAndOpen(true, "http://api.example/user/getHealthInfo",
                "{\"name\":\"王老师\",\"temperature\":\"36.8\",\"is_retire\":1}");
        // For a teacher the same request is keyed by teacher_id, filled with the logged-in user id
        // rather than the row's child_id.
        assertEquals("u1", ApiStandIn.fieldsOf("getHealthInfo").get("teacher_id"));
        assertEquals("是", detail.tvTuiXiu.getText().toString());
        assertEquals(View.GONE, detail.rlClass.getVisibility());
    }

    @Test
    public void theSchoolRemindsThoseWhoHaveNotSubmitted() throws Exception {
        loginAs(TEACHER);
        // One class comes back, with one child yet to submit and no fever.
        answer("http://api.kidsapp.example/user/getClassNoCommitList", "{\"code\":\"20004\",\"entity\":[{\"class_id\":\"c1\",\"class_name\":\"大一班\",\"no_commit\":1,\"fever\":0}]}");
        final ClassYiQingManagerActivity school = Robolectric.buildActivity(ClassYiQingManagerActivity.class).setup().get();
        // The list ends with two entries: the class from the answer plus an entry for the
        // teachers, checked at index 1 below.
        waitFor(() -> school.classList.size() == 2);
        ListView classes = school.classListView;
        // no_commit 1 is what lights the unread mark on the class row.
        assertEquals(View.VISIBLE, school.adapter.getView(0, null, classes).findViewById(R.id.ivUnRead).getVisibility());
        assertEquals("老师", school.classList.get(1).getClass_name());
        // The teachers entry opens its own screen; a class row instead opens the pupil screen with
        // its class_id as the classId extra.
        classes.performItemClick(null, 1, 1);
        assertEquals(TeacherYiQingManagerActivity.class.getName(), shadowOf(school).getNextStartedActivity().getComponent().getClassName());
        classes.performItemClick(null, 0, 0);
        Intent open = shadowOf(school).getNextStartedActivity();
        assertEquals("c1", open.getStringExtra("classId"));

        answer("http://api.kidsapp.example/user/getClassHealthInfo", "{\"code\":\"20004\",\"entity\":["
                + "{\"child_id\":\"k1\",\"real_name\":\"小明\",\"is_submit\":1,\"templerature\":1},{\"child_id\":\"k2\",\"real_name\":\"\",\"is_submit\":0}]}");
        answer("https://l.kinder.example//user/remindSubmitHealthInfo", "{\"code\":\"21000\",\"entity\":\"\"}");
        // The Intent from the class row is reused, so the pupil screen asks for class c1's
        // records.
        final StudentYiQingManagerActivity pupils = Robolectric.buildActivity(StudentYiQingManagerActivity.class, open).setup().get();
        waitFor(() -> pupils.childList.size() == 2);
        assertEquals("c1", ApiStandIn.fieldsOf("getClassHealthInfo").get("class_id"));
        View submitted = pupils.adapter.getView(0, null, pupils.listView);
        View missing = pupils.adapter.getView(1, null, pupils.listView);
        // A child who has submitted shows the mark for templerature 1 and has no remind button.
        assertEquals(View.VISIBLE, submitted.findViewById(R.id.ivUnRead).getVisibility());
        assertEquals(View.GONE, submitted.findViewById(R.id.remind).getVisibility());
        // An empty real_name falls back to the app's default child name.
        assertEquals("眯宝贝", ((TextView) missing.findViewById(R.id.child_name)).getText().toString());
        missing.findViewById(R.id.remind).performClick();
        waitFor(() -> "提醒发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("k2", ApiStandIn.fieldsOf("remindSubmitHealthInfo").get("child_id"));
        // The reminder carries the missing child's id and the same date the school screen holds in
        // dateStr.
        assertEquals(school.dateStr, ApiStandIn.fieldsOf("remindSubmitHealthInfo").get("date"));
    }
}
