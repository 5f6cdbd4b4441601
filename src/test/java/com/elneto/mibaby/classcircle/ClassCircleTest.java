/*
 * Opens the class circle screen for a teacher or a parent against the reply from answerCircle. It
 * checks the notice, album and attendance sections, the module icons spread over the icon pager's
 * pages, the badges taken from Main.unReadInfoMap, and the error view with its reload button.
 * start() waits for the getting view to be gone before any assertion. Icons are looked up by their
 * tvName label, because which ones appear and where depends on the role.
 */
package com.elneto.mibaby.classcircle;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.classcircle.activity.ClassCircle;
import com.elneto.mibaby.classcircle.activity.ClassTableActivity;
import com.elneto.mibaby.classcircle.activity.ClassmateActivity;
import com.elneto.mibaby.classcircle.album.activity.ClassAlbumActivity;
import com.elneto.mibaby.classcircle.fragment.IconModuleFragment;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.bean.RedUnReadInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The class circle tab: circle data, attendance summary, module icons and their screens. */
public class ClassCircleTest extends AppTestCase {

    static final String CIRCLE = "http://api.kidsapp.example/Class/classCircle";

    /**
     * One notice, one album with one image, and attendance with sum 20, percent 90 and one absent
     * child, 小红. A teacher sees percent as 90% along with the absent name; a parent sees sum as
     * 20天.
     */
    void answerCircle() throws Exception {
        answer(CIRCLE, "{\"code\":\"26000\",\"message\":\"ok\",\"entity\":{"
                + "\"noticeResult\":[{\"notice_id\":\"n1\",\"title\":\"开学通知\",\"notice\":\"九月一日开学\",\"ntype\":\"ntype1\",\"time\":\"1600000000\"}],"
                + "\"albumResult\":[{\"album_id\":\"a1\",\"title\":\"春游\",\"time\":\"1600000000\",\"is_video\":0,\"teacher_name\":\"王老师\","
                + "\"image\":[{\"image_id\":\"i1\",\"url\":\"http://img.example/1.jpg\",\"thumb_url\":\"http://img.example/1s.jpg\"}]}],"
                + "\"attendanceResult\":{\"absence\":[{\"name\":\"小红\",\"child_id\":\"k2\"}],\"sum\":20,\"percent\":90,\"time\":\"1600000000\",\"exists\":1}}}");
    }

    /**
     * getting becoming GONE marks that the load is over, whether it succeeded or failed; the error
     * tests rely on this as well.
     */
    ClassCircle start() throws Exception {
        final ClassCircle circle = Robolectric.buildActivity(ClassCircle.class, new Intent()).setup().get();
        waitFor(() -> circle.getting.getVisibility() == View.GONE);
        return circle;
    }

    /** The module icon of this name on any page of the icon pager. */
    static View icon(ClassCircle circle, String name) {
        // Pages whose fragment has no view yet are skipped, so an icon on a page that has not been
        // created is reported as null, the same as an icon that is not there.
        for (int i = 0; i < circle.mViewPageAdapter.getCount(); i++) {
            View page = ((IconModuleFragment) circle.mViewPageAdapter.getItem(i)).getView();
            if (page == null) continue;
            ViewGroup row = (ViewGroup) page;
            for (int j = 0; j < row.getChildCount(); j++) {
                // Every child of a page is an icon cell with a tvName label, and the first cell
                // whose label matches is returned.
                TextView label = (TextView) row.getChildAt(j).findViewById(R.id.tvName);
                if (name.equals(label.getText().toString())) return row.getChildAt(j);
            }
        }
        return null;
    }

    @Test
    public void teacherSeesCircleAndOpensModules() throws Exception {
        loginAs(TEACHER);
        answerCircle();
        ClassCircle circle = start();
        assertEquals("c1", ApiStandIn.fieldsOf("Class/classCircle").get("class_id"));
        // Each section holds exactly the one item from answerCircle, and the absent child 小红
        // appears in childNames.
        assertEquals(1, circle.noticeListView.getAdapter().getCount());
        assertEquals(1, circle.albumListView.getAdapter().getCount());
        assertEquals("90%", circle.attendPercentage.getText().toString());
        assertTrue(circle.childNames.getText().toString().contains("小红"));
        assertEquals(View.VISIBLE, circle.findViewById(R.id.rlTeacher).getVisibility());

        // 7 icons for a teacher of a school without payments and group chat: two pages
        assertEquals(2, circle.mViewPageAdapter.getCount());
        ((ViewPager) circle.iconViewPager).setCurrentItem(1);
        // Running the looper lets the pager create page 1's view, so that icon can find 课程表 there.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        icon(circle, "课程表").performClick();
        assertEquals(ClassTableActivity.class.getName(), shadowOf(circle).getNextStartedActivity().getComponent().getClassName());
        circle.albumMore.performClick();
        assertEquals(ClassAlbumActivity.class.getName(), shadowOf(circle).getNextStartedActivity().getComponent().getClassName());
        circle.findViewById(R.id.classMember).performClick();
        assertEquals(ClassmateActivity.class.getName(), shadowOf(circle).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void iconPagesComeBackWhenTheScreenIsRecreated() throws Exception {
        loginAs(TEACHER);
        answerCircle();
        ActivityController<ClassCircle> screen = Robolectric.buildActivity(ClassCircle.class, new Intent()).setup();
        waitFor(() -> screen.get().getting.getVisibility() == View.GONE);
        final ClassCircle again = screen.recreate().get(); // as after a rotation: the pager's pages are restored
        waitFor(() -> again.getting.getVisibility() == View.GONE);
        again.iconViewPager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Searches the pager's own child views, which are the cells currently on screen, instead
        // of going through the adapter. The last match wins, and if nothing matches, table stays
        // null and isShown throws NullPointerException.
        View table = null;
        for (int i = 0; i < again.iconViewPager.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) again.iconViewPager.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                TextView label = (TextView) row.getChildAt(j).findViewById(R.id.tvName);
                if ("课程表".equals(label.getText().toString())) table = row.getChildAt(j);
            }
        }
        assertTrue(table.isShown());
        table.performClick();
        assertEquals(ClassTableActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void parentSeesDayCountOwnIconsAndBadges() throws Exception {
        loginAs(PARENT);
        // Unread counts for k1 go into the static Main.unReadInfoMap before the screen opens.
        // noticeUnRead 2 shows noticeBadge and dynamic 1 shows the dynamic icon's badge, while
        // albumBadge stays gone with no album count set.
        RedUnReadInfo unread = new RedUnReadInfo();
        unread.setNoticeUnRead(2);
        unread.setDynamic(1);
        Main.unReadInfoMap.put("k1", unread);
        answerCircle();
        ClassCircle circle = start();
        assertEquals("k1", ApiStandIn.fieldsOf("Class/classCircle").get("child_id"));
        assertEquals("20天", circle.attendTotle.getText().toString());
        assertEquals(View.GONE, circle.findViewById(R.id.rlTeacher).getVisibility());
        // A parent's icon set has no 老师群 or 缴费单, so icon finds no matching label on any page and
        // returns null.
        assertEquals(null, icon(circle, "老师群"));
        assertEquals(null, icon(circle, "缴费单"));
        assertEquals(View.VISIBLE, circle.noticeBadge.getVisibility());
        assertEquals(View.GONE, circle.albumBadge.getVisibility());
        assertEquals(View.VISIBLE, circle.iconModuleFragment1.dynamicBadge.getVisibility());
        // The map is static, so it is cleared here to keep these counts out of other tests.
        Main.unReadInfoMap.clear();
    }

    @Test
    public void failedLoadShowsErrorAndReloads() throws Exception {
        loginAs(TEACHER);
        // Code 26001 makes the screen show webview_error. After a good reply is set, btn_reload
        // loads again and a non-null notice adapter marks the reload as done.
        answer(CIRCLE, "{\"code\":\"26001\",\"message\":\"失败\",\"entity\":null}");
        ClassCircle circle = start();
        assertEquals(View.VISIBLE, circle.findViewById(R.id.webview_error).getVisibility());
        answerCircle();
        circle.findViewById(R.id.btn_reload).performClick();
        waitFor(() -> circle.noticeListView.getAdapter() != null);
        assertFalse(circle.findViewById(R.id.webview_error).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, circle.scrollView.getVisibility());
    }

    @Test
    public void unansweredLoadShowsError() throws Exception {
        loginAs(TEACHER);
        ClassCircle circle = start(); // no answer: the request fails
        assertEquals(View.VISIBLE, circle.findViewById(R.id.webview_error).getVisibility());
    }
}
