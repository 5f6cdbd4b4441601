/*
 * Drives the class timetable and cookbook screens under Robolectric. The server's answers are set
 * per URL through answer() before each screen starts, and the sent form fields are read back
 * through ApiStandIn.fieldsOf. Each test logs in, builds a list activity and waits for its loader
 * to fill the list, then clicks through rows, popups, dialogs and post screens. The static helpers
 * build entry JSON, put the app on wifi so publishing goes straight to the post screen, and find a
 * visible row; fillPost gives both post screens the typed text and one real photo file. Post tests
 * end by waiting for the upload manager to drain.
 */
package com.elneto.mibaby.classcircle;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.activity.ClassTableActivity;
import com.elneto.mibaby.classcircle.activity.CookbookActivity;
import com.elneto.mibaby.classcircle.activity.PostCook;
import com.elneto.mibaby.classcircle.activity.PostCourse;
import com.elneto.mibaby.views.KCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Timetable and cookbook: paged lists, like and delete, and posting. */
public class TimetableCookbookTest extends AppTestCase {

    /**
     * Builds one list entry as JSON: the id under the given key, content made of a fixed prefix
     * plus the id, publisher u1, week 0, and no likes or images. extra is pasted raw before the
     * closing brace, so it must start with a comma, as in ",\"type\":\"1,3\"", which adds a type
     * field.
     */
    static String entry(String idKey, String id, String extra) {
        return "{\"" + idKey + "\":\"" + id + "\",\"content\":\"内容" + id + "\",\"publisher_id\":\"u1\",\"week\":0,"
                + "\"mtime\":\"09-01~09-05\",\"ctime\":\"2020-09-01 08:00:00\",\"likeCount\":0,\"like\":[],\"image\":[]" + extra + "}";
    }

    /** Publishes on wifi and returns the screen started. */
    static Intent publishFrom(Activity list, View publish) {
        // Wifi is set before the click so that the click opens the post screen without asking and
        // an activity is started; otherwise the next line could return null.
        onWifi();
        publish.performClick();
        // Robolectric gives null here if the click started nothing, and callers then fail on
        // getComponent or on the build.
        return shadowOf(list).getNextStartedActivity();
    }

    /** Types the text; returns one photo as the picker (request 19) hands it back. */
    Intent fillPost(Activity post) throws Exception {
        ((EditText) post.findViewById(R.id.edNote)).setText("语言课");
        // A real three-byte file in the test's temporary folder, so the post screen gets a path
        // that exists and is not empty.
        File photo = tmp.newFile();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(photo.getPath());
        // The path list goes under the "PHOTOS" extra; the caller hands it to onActivityResult
        // with request code 19 and RESULT_OK.
        return new Intent().putExtra("PHOTOS", photos);
    }

    /** The app is on wifi, so publishing opens the post screen without asking. */
    static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, the network type, subtype 0, availability and the
        // coarse state; setting this as the active network makes the ConnectivityManager report a
        // connected wifi link.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void teacherListsTimetableAndPublishesCourse() throws Exception {
        loginAs(TEACHER);
        // One course, t1, in the first page; the wait below needs exactly one entry to have
        // arrived.
        answer("http://api.kidsapp.example/Course/getList", "{\"code\":\"31006\",\"entity\":[" + entry("course_id", "t1", "") + "]}");
        ClassTableActivity table = Robolectric.buildActivity(ClassTableActivity.class).setup().get();
        waitFor(() -> table.classTables.size() == 1);
        // The list request carries the teacher's class, c1, as class_id.
        assertEquals("c1", ApiStandIn.fieldsOf("Course/getList").get("class_id"));
        // A teacher sees the publish bar; the parent paging test expects it gone.
        assertEquals(View.VISIBLE, table.rlPublish.getVisibility());

        Intent post = publishFrom(table, table.rlPublish);
        assertEquals(PostCourse.class.getName(), post.getComponent().getClassName());
        PostCourse course = Robolectric.buildActivity(PostCourse.class, post).setup().get();
        // a greyed day of the next month only turns the page: today stays the chosen day
        course.findViewById(R.id.m_time).performClick();
        // The cell in the last grid row and the last column; isShown checks that the month view is
        // open before the cell is clicked.
        View nextMonthDay = course.calendar.cells[KCalendar.ROWS - 1][6];
        assertTrue(nextMonthDay.isShown());
        nextMonthDay.performClick();
        // a whole-week course
        course.findViewById(R.id.rlAllWeek).performClick();
        // After the whole-week tap allWeek is 0, and the time text holds a range with a tilde.
        assertEquals(0, course.allWeek);
        assertTrue(course.tvMtime.getText().toString().contains("~"));
        // Request code 19 is the photo picker's, as fillPost says; the result adds one photo to
        // the post.
        course.onActivityResult(19, Activity.RESULT_OK, fillPost(course));
        // tvName is tapped to send; waitFor then holds until the screen is finishing.
        course.findViewById(R.id.tvName).performClick();
        waitFor(course::isFinishing);
        // mDetail holds what was posted: the typed text, week 0 from the whole-week choice, and
        // the one photo.
        assertEquals("语言课", course.mDetail.getContent());
        assertEquals(0, course.mDetail.getWeek());
        assertEquals(1, course.mDetail.getCourseImages().size());
        com.elneto.mibaby.asyncupload.SyncManager uploads = com.elneto.mibaby.asyncupload.SyncManager.getInstance();
        // All four checks are needed: postStart sent, nothing queued in the manager, no task
        // running in its executor and none waiting in the executor's queue.
        waitFor(() -> ApiStandIn.fieldsOf("Course/postStart") != null && uploads.taskQueue.isEmpty() && uploads.executor.getActiveCount() == 0 && uploads.executor.getQueue().isEmpty()); // the upload ends in this test
        Calendar today = Calendar.getInstance();
        // mtime is today's date, written as year-month-day with no zero padding. MONTH counts from
        // zero, so month index 8, day 5 gives "...-9-5". Getting today shows that the tap on the
        // next month's day left the chosen day alone.
        assertEquals(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH),
                ApiStandIn.fieldsOf("Course/postStart").get("mtime"));
    }

    @Test
    public void courseWithADateOnlyTimeIsListed() throws Exception {
        loginAs(PARENT);
        answer("http://api.kidsapp.example/Course/getList", "{\"code\":\"31006\",\"entity\":["
                + entry("course_id", "t1", "").replace("2020-09-01 08:00:00", "2020-09-01") + "]}");
        ClassTableActivity table = Robolectric.buildActivity(ClassTableActivity.class).setup().get();
        waitFor(() -> table.classTables.size() == 1);
        // The publish-time field keeps only the leading space and the fixed label, with no time
        // before it.
        assertEquals(" 发布", ((TextView) row(table.listView, 0).findViewById(R.id.tvPublishTime)).getText().toString());
    }

    @Test
    public void pagingAppendsUntilAnEmptyPageAndParentsCannotPublish() throws Exception {
        loginAs(PARENT);
        String url = "http://api.kidsapp.example/Course/getList";
        answer(url, "{\"code\":\"31006\",\"entity\":[" + entry("course_id", "t1", "") + "]}");
        ClassTableActivity table = Robolectric.buildActivity(ClassTableActivity.class).setup().get();
        waitFor(() -> table.classTables.size() == 1);
        // Parents get no publish bar.
        assertEquals(View.GONE, table.rlPublish.getVisibility());

        answer(url, "{\"code\":\"31006\",\"entity\":[" + entry("course_id", "t2", "") + "]}");
        // Runs the next-page task directly on the pool executor instead of scrolling the list.
        table.new GetMoreCourseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor(() -> table.classTables.size() == 2);
        // The second page was asked for as page 2. After a non-empty answer, page is 2 and more
        // may still be loaded.
        assertEquals("2", ApiStandIn.fieldsOf("Course/getList").get("page"));
        assertEquals(2, table.page);
        assertTrue(table.canLoadMore);

        answer(url, "{\"code\":\"31006\",\"entity\":[]}");
        table.new GetMoreCourseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor(() -> !table.canLoadMore);
        // The empty answer was asked for as page 3, yet page stayed at 2. canLoadMore turned false
        // and the finished footer is shown.
        assertEquals("3", ApiStandIn.fieldsOf("Course/getList").get("page"));
        assertEquals(2, table.page);
        assertEquals(View.VISIBLE, table.finish_load.getVisibility());
    }

    /** The row of the list showing entry i. */
    static View row(ListView list, int i) {
        // Walks the laid-out children, so the row must be on screen. Children without ivButton,
        // such as headers or footers, are skipped, and the adapter position is shifted by the
        // header count to match entry i.
        for (int c = 0; c < list.getChildCount(); c++) {
            View child = list.getChildAt(c);
            if (child.findViewById(R.id.ivButton) != null && list.getPositionForView(child) - list.getHeaderViewsCount() == i) {
                return child;
            }
        }
        // Fails the test when entry i has no visible row.
        throw new AssertionError("no row " + i);
    }

    @Test
    public void cookbookLikeAndDelete() throws Exception {
        loginAs(TEACHER);
        // Type "1,3" must show the dinner mark and hide the lunch mark on the row.
        answer("http://api.kidsapp.example/Meal/getList", "{\"code\":\"38006\",\"entity\":[" + entry("meal_id", "m1", ",\"type\":\"1,3\"") + "]}");
        CookbookActivity cook = Robolectric.buildActivity(CookbookActivity.class).setup().get();
        waitFor(() -> cook.cooks.size() == 1);
        assertEquals(View.VISIBLE, row(cook.listView, 0).findViewById(R.id.ivDinner).getVisibility());
        assertEquals(View.GONE, row(cook.listView, 0).findViewById(R.id.ivLunch).getVisibility());

        answer("http://api.example/Meal/addLike", "{\"code\":\"16004\"}");
        // ivButton opens the row's popup, whose like button sends the like.
        row(cook.listView, 0).findViewById(R.id.ivButton).performClick();
        cook.adapter.popupWindow.getContentView().findViewById(R.id.ivLike).performClick();
        waitFor(() -> cook.cooks.get(0).getLikeCount() == 1);
        // status 1 is sent for this like, and the entry's likeCount went from 0 to 1.
        assertEquals("1", ApiStandIn.fieldsOf("Meal/addLike").get("status"));
        // The row is looked up again, so the liker text is read after the refresh.
        assertTrue(((TextView) row(cook.listView, 0).findViewById(R.id.like_name)).getText().toString().contains("测试"));

        // the publisher may delete
        answer("http://api.service.example/Meal/delete", "{\"code\":\"38005\"}");
        // The popup is opened again; delete asks for confirmation, and the positive button sends
        // the request.
        row(cook.listView, 0).findViewById(R.id.ivButton).performClick();
        cook.adapter.popupWindow.getContentView().findViewById(R.id.ivDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the server answers, the entry is removed from cooks.
        waitFor(() -> cook.cooks.isEmpty());
        assertEquals("m1", ApiStandIn.fieldsOf("Meal/delete").get("meal_id"));
    }

    @Test
    public void postCookNeedsMealTypeAndSendsDayOrWeek() throws Exception {
        loginAs(TEACHER);
        // An empty list is enough, because the test only needs the publish bar.
        answer("http://api.kidsapp.example/Meal/getList", "{\"code\":\"38006\",\"entity\":[]}");
        CookbookActivity list = Robolectric.buildActivity(CookbookActivity.class).setup().get();
        Intent post = publishFrom(list, list.rlPublish);
        PostCook cook = Robolectric.buildActivity(PostCook.class, post).setup().get();
        cook.onActivityResult(19, Activity.RESULT_OK, fillPost(cook));
        // Sending before any meal type is chosen shows a toast and leaves the screen open.
        cook.findViewById(R.id.tvName).performClick();
        assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());
        assertFalse(cook.isFinishing());

        // Lunch is tapped before breakfast and the type comes out as "1,2"; with the whole-week
        // toggle untouched, week is 1.
        cook.cb_lunch.performClick();
        cook.cb_breakfast.performClick();
        cook.findViewById(R.id.tvName).performClick();
        waitFor(cook::isFinishing);
        assertEquals("1,2", cook.mDetail.getType());
        assertEquals(1, cook.mDetail.getWeek());
        com.elneto.mibaby.asyncupload.SyncManager uploads = com.elneto.mibaby.asyncupload.SyncManager.getInstance();
        waitFor(() -> ApiStandIn.fieldsOf("Meal/postStart") != null && uploads.taskQueue.isEmpty() && uploads.executor.getActiveCount() == 0 && uploads.executor.getQueue().isEmpty()); // the upload ends in this test
    }
}
