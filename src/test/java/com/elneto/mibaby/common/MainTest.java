/*
 * Checks the tabbed home for both user kinds: which activity each tab or row starts, and how the
 * unread badges follow the counts kept in the static Main.unReadInfoMap. Counts arrive from the
 * User/getUnreadNumber answer, or the test changes them in the map and then has Main redraw
 * through its broadcasts. Loading and broadcasts complete later, so every check on them waits with
 * waitFor. The two helpers read one started activity or one badge at a time.
 */
package com.elneto.mibaby.common;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.ApiClient;
import com.elneto.mibaby.classcircle.activity.ClassCircle;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.discover.activity.DiscoveryActivity;
import com.elneto.mibaby.growth.activity.GrowActivity;
import com.elneto.mibaby.growth.activity.GrowListForTeacherActivity;
import com.elneto.mibaby.me.activity.MeActivity;
import com.elneto.mibaby.me.activity.MessageActivity;
import com.elneto.mibaby.message.SecretaryActivity;
import com.elneto.mibaby.registerlogin.activity.TeacherRegisterListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tabbed home (Main, opened after the login): tabs open their screens, badges follow the unread counts. */
public class MainTest extends AppTestCase {

    private static final String UNREAD_URL = "http://api.example/User/getUnreadNumber";
    /**
     * The class circle badge figures fit a sum of notice, album, growth and dynamic over both
     * children. For k1 that is 2+1+3, plus 4 for k2, giving 10. Zeroing k1's growth leaves 7, and
     * zeroing k2's dynamic leaves 3.
     */
    private static final String UNREAD = "{\"code\":\"33001\",\"entity\":[{\"child_id\":\"k1\",\"notice\":2,\"album\":1,"
            + "\"growth\":3,\"system_message\":1,\"system_notice\":2},{\"child_id\":\"k2\",\"dynamic\":4}]}";

    @Before
    public void forgetUnreadCounts() {
        // The map and both ApiClient time fields are static, so they outlive a test. Without this
        // reset, a wait on the map's size could pass on entries left by an earlier test.
        Main.unReadInfoMap.clear();
        ApiClient.time = 0;
        ApiClient.pushtime = 0;
    }

    private String opened(Main main, int tab) {
        main.findViewById(tab).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call returns
        // what this click started. If the click started nothing, getComponent fails with a
        // NullPointerException.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private String badge(Main main, int id) {
        TextView view = (TextView) main.findViewById(id);
        // A hidden badge reads as an empty string, so a check for a number also proves the badge
        // is shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void tabsOpenTheirScreens() throws Exception {
        loginAs(PARENT);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(ClassCircle.class.getName(), opened(main, R.id.tabClassCircle));
        assertEquals(GrowActivity.class.getName(), opened(main, R.id.tabGrow));
        assertEquals(DiscoveryActivity.class.getName(), opened(main, R.id.tabDiscover));
        assertEquals(MeActivity.class.getName(), opened(main, R.id.tabMe));
        assertEquals(MessageActivity.class.getName(), opened(main, R.id.rlSysMessage));
        assertEquals(SecretaryActivity.class.getName(), opened(main, R.id.rlSecretary));
        assertTrue(Main.ISJOIN);

        // A fresh Main is built after the second login, because the grow tab's target and the
        // teacher register row depend on the user kind.
        loginAs(TEACHER);
        main = Robolectric.buildActivity(Main.class).setup().get();
        assertEquals(GrowListForTeacherActivity.class.getName(), opened(main, R.id.tabGrow));
        assertEquals(TeacherRegisterListActivity.class.getName(), opened(main, R.id.rlTeacherRegister));
    }

    @Test
    public void badgesFollowTheUnreadBroadcasts() throws Exception {
        loginAs(PARENT);
        answer(UNREAD_URL, UNREAD);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The counts load asynchronously. The map holding both children, k1 and k2, marks the
        // answer as handled.
        waitFor(() -> Main.unReadInfoMap.size() == 2);

        assertEquals("1", ApiStandIn.fieldsOf("User/getUnreadNumber").get("selectAll"));
        assertEquals("10", badge(main, R.id.tvClassCircleNum));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvGrowDot).getVisibility());
        assertEquals("3", badge(main, R.id.tvMessageNum));
        assertEquals("2", badge(main, R.id.tvSecretaryNum));

        // a screen read 3 growth records of k1: it says so, zeroes them and asks for a redraw
        main.sendBroadcast(new Intent(Main.CHILD_GET_UNREAD).putExtra("type", 1).putExtra("readNum", 3));
        Main.unReadInfoMap.get("k1").setGrowthUnRead(0);
        // The redraw recounts the map, so the zeroed growth drops the class circle badge from 10
        // to 7 and hides the grow dot.
        main.sendBroadcast(new Intent(Main.CHANGE_TAB_BAR).putExtra("userType", 0));
        waitFor(() -> badge(main, R.id.tvClassCircleNum).equals("7"));
        assertEquals(View.GONE, main.findViewById(R.id.tvGrowDot).getVisibility());

        // a type 0 broadcast counts the map again
        Main.unReadInfoMap.get("k2").setDynamic(0);
        // Zeroing k2's dynamic and redrawing leaves only k1's notice and album, 2+1=3.
        main.sendBroadcast(new Intent(Main.TEACHER_GET_UNREAD).putExtra("type", 0));
        waitFor(() -> badge(main, R.id.tvClassCircleNum).equals("3"));
    }

    @Test
    public void pushAsksForTheUnreadCountsAgain() throws Exception {
        loginAs(PARENT);
        answer(UNREAD_URL, "{\"code\":\"33001\",\"entity\":[]}");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The first, empty answer must have been taken before the answer is swapped. Otherwise the
        // initial request could already read the full one, and the broadcast would prove nothing.
        waitFor(() -> ApiStandIn.requests().size() == 1);
        answer(UNREAD_URL, UNREAD);
        // GET_UNREAD makes Main ask again, and the new answer fills the map with both children.
        main.sendBroadcast(new Intent(Main.GET_UNREAD));
        waitFor(() -> Main.unReadInfoMap.size() == 2);
        assertEquals("10", badge(main, R.id.tvClassCircleNum));
    }
}
