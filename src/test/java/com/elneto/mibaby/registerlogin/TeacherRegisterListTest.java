/*
 * Loads the parents a teacher registered, one page at a time. Every page is answered with the same
 * two-parent reply, so the adapter grows by two rows per page, and the page number sent rises by
 * one each time. scrollToEnd triggers the list's own scroll listener, which decides whether to ask
 * for the next page. Either an empty page or a failed page stops the loading and shows
 * finish_load, while the rows already loaded stay visible.
 */
package com.elneto.mibaby.registerlogin;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.URLs;
import com.elneto.mibaby.registerlogin.activity.AddChildActivity;
import com.elneto.mibaby.registerlogin.activity.TeacherRegisterListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parents a teacher registered (TeacherRegisterListActivity, from Main), a page at a time; a tall screen shows
 * the whole list. */
@Config(qualifiers = "h2000dp")
public class TeacherRegisterListTest extends AppTestCase {

    /**
     * The first parent has one child and the second has an empty user_childs list; the second row
     * is the one whose add-child button is tested.
     */
    private static final String USERS = "{\"code\":\"20004\",\"entity\":["
            + "{\"user_id\":\"u7\",\"user_name\":\"王芳\",\"user_phone\":\"13900000001\",\"user_gender\":\"1\",\"source\":11,"
            + "\"user_childs\":[{\"child_id\":\"k7\",\"child_nickName\":\"豆豆\",\"apply_status\":2,\"child_class\":\"大一班\"}]},"
            + "{\"user_id\":\"u8\",\"user_name\":\"李强\",\"user_phone\":\"13900000002\",\"user_gender\":\"0\",\"user_childs\":[]}]}";

    /**
     * Idles 100 ms so that layout and posted work settle. It then reads AbsListView's private
     * mOnScrollListener field by reflection and reports SCROLL_STATE_IDLE to it, as if a scroll
     * had just stopped. This lets the screen's own check run without a real fling.
     */
    private static void scrollToEnd(ListView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void pagesLoadUntilAnEmptyOne() throws Exception {
        loginAs(TEACHER);
        answer(URLs.GET_TEACHER_REGLIST, USERS);
        TeacherRegisterListActivity screen = Robolectric.buildActivity(TeacherRegisterListActivity.class).setup().get();
        waitFor(() -> screen.adapter.getCount() == 2);
        // Loading starts at page 1.
        assertEquals("1", ApiStandIn.fieldsOf("getAllCreatedUsersList").get("page"));

        scrollToEnd(screen.listView);
        // The same reply for page 2 adds two more rows, making four in all.
        waitFor(() -> screen.adapter.getCount() == 4);
        assertEquals("2", ApiStandIn.fieldsOf("getAllCreatedUsersList").get("page"));

        // An empty entity list for page 3 adds no rows and turns canLoadMore off.
        answer(URLs.GET_TEACHER_REGLIST, "{\"code\":\"20004\",\"entity\":[]}");
        scrollToEnd(screen.listView);
        waitFor(() -> screen.finish_load.getVisibility() == View.VISIBLE);
        assertEquals("3", ApiStandIn.fieldsOf("getAllCreatedUsersList").get("page"));
        assertEquals(4, screen.adapter.getCount());
        assertFalse(screen.canLoadMore);

        // Builds the row for position 1, the parent without children, and clicks its add button,
        // which opens AddChildActivity for a result.
        View parentWithoutChild = screen.adapter.getView(1, null, screen.listView);
        parentWithoutChild.findViewById(R.id.tvAddChild).performClick();
        assertEquals(AddChildActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aFailedPageKeepsTheLoadedRowsShown() throws Exception {
        loginAs(TEACHER);
        answer(URLs.GET_TEACHER_REGLIST, USERS);
        TeacherRegisterListActivity screen = Robolectric.buildActivity(TeacherRegisterListActivity.class).setup().get();
        waitFor(() -> screen.adapter.getCount() == 2);

        // An error code with a null entity leaves the two rows already loaded in view and keeps
        // the error layout hidden.
        answer(URLs.GET_TEACHER_REGLIST, "{\"code\":\"20001\",\"message\":\"\",\"entity\":null}");
        scrollToEnd(screen.listView);
        waitFor(() -> screen.finish_load.getVisibility() == View.VISIBLE);
        assertEquals(2, screen.adapter.getCount());
        assertTrue(screen.listView.isShown());
        assertFalse(screen.llError.isShown());
    }
}
