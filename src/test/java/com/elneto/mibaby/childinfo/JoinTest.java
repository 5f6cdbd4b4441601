/*
 * Exercises the join screen through its three pickers in a fixed order: area, then district, then
 * school. Each picker is started by a click on the join screen, built from the intent it was
 * started with and operated, and pickIn then hands its result back. The district request uses the
 * county picked in the area step, so the steps cannot be reordered. The last part checks that the
 * apply request carries every id collected and that the app's current child takes on the new
 * status and class.
 */
package com.elneto.mibaby.childinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.childinfo.activity.AreaActivity;
import com.elneto.mibaby.childinfo.activity.DistrictActivity;
import com.elneto.mibaby.childinfo.activity.MiJoin;
import com.elneto.mibaby.childinfo.activity.SchoolActivity;
import com.elneto.mibaby.common.activity.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Applying to join a kindergarten class from the child's page, through the area, district and school pickers. */
public class JoinTest extends AppTestCase {

    /**
     * Wraps an entity in the reply envelope these screens accept. The entity is spliced in raw, so
     * it must already be valid JSON; for example, ok("[]") gives an empty entity list.
     */
    private static String ok(String entity) {
        return "{\"code\":\"20004\",\"message\":\"\",\"entity\":" + entity + "}";
    }

    /** Runs the picker the join screen started and hands its result back to the join screen. */
    private static void pickIn(MiJoin join, ShadowActivity picker, Intent started) {
        // Reads the picker's own result code and intent, so this must run after the picker has set
        // its result. The original started intent is passed so the join screen can pair the result
        // with the request it made.
        shadowOf(join).receiveResult(started, picker.getResultCode(), picker.getResultIntent());
    }

    @Test
    public void childAppliesToTheClassPickedByAreaDistrictAndSchool() throws Exception {
        MibabyApplication app = loginAs(PARENT);
        MiJoin join = Robolectric.buildActivity(MiJoin.class,
                new Intent().putExtra("childId", "k1").putExtra("fromChildPage", true)).setup().get();

        answer("http://api.service.example/area/getArea", ok("[{\"id\":\"p1\",\"area_name\":\"浙江省\",\"area_deep\":\"1\",\"is_last\":1}]"));
        join.findViewById(R.id.join_area).performClick();
        Intent toArea = shadowOf(join).getNextStartedActivity();
        AreaActivity area = Robolectric.buildActivity(AreaActivity.class, toArea).setup().get();
        // The area picker asks for the top level when it starts; waiting for the one answered row
        // makes sure the list exists before a row is clicked.
        waitFor(() -> area.areaList.size() == 1);
        // This reply is queued before the click because clicking row 0 asks for the next level,
        // sending the clicked row's id as area_id (checked against p1 below).
        answer("http://api.service.example/area/getArea", ok("[{\"id\":\"a3\",\"area_name\":\"西湖区\",\"area_deep\":\"2\",\"is_last\":0}]"));
        shadowOf(area.listView).performItemClick(0);
        waitFor(() -> area.areaList.get(0).getId().equals("a3"));
        assertEquals("p1", ApiStandIn.fieldsOf("area/getArea").get("area_id"));
        // The second click lands on the county row; the picker then ends with both names joined by
        // a space, as the next assertion shows.
        answer("http://api.example/school/getSchoolListByArea", ok("[{\"school_id\":\"s1\",\"name\":\"阳光幼儿园\"}]"));
        shadowOf(area.listView).performItemClick(0);
        pickIn(join, shadowOf(area), toArea);
        assertEquals("浙江省 西湖区", ((TextView) join.findViewById(R.id.join_area_l)).getText().toString());

        answer("https://api.kidapp.example/area/getBureauArea", ok("[{\"area_id\":\"d1\",\"area_name\":\"城西校区\"}]"));
        join.findViewById(R.id.join_district).performClick();
        // The district picker is started only after the district list comes back, so the test
        // waits until an activity has been started before taking its intent.
        waitFor(() -> shadowOf(join).peekNextStartedActivity() != null);
        Intent toDistrict = shadowOf(join).getNextStartedActivity();
        // The county id sent here is the one picked in the area step, which is why that step has
        // to come first.
        assertEquals("a3", ApiStandIn.fieldsOf("area/getBureauArea").get("county_id"));
        DistrictActivity district = Robolectric.buildActivity(DistrictActivity.class, toDistrict).setup().get();
        shadowOf(district.district_list).performItemClick(0);
        // Picking a row raises a confirm dialog, and the picker finishes only after the positive
        // button is pressed; finishing happens asynchronously, hence the wait.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(district::isFinishing);
        pickIn(join, shadowOf(district), toDistrict);
        assertEquals("城西校区", ((TextView) join.findViewById(R.id.join_district_l)).getText().toString());

        answer("http://api.example/class/getBySchool", ok("[{\"class_id\":\"c1\",\"name\":\"大一班\"}]"));
        join.findViewById(R.id.join_school).performClick();
        Intent toSchool = shadowOf(join).getNextStartedActivity();
        SchoolActivity school = Robolectric.buildActivity(SchoolActivity.class, toSchool).setup().get();
        // The school list loads asynchronously. The first click on row 0 picks school s1 and loads
        // its classes into the same list, so the second click on row 0 picks class c1.
        waitFor(() -> school.adapter != null);
        shadowOf(school.listView).performItemClick(0);
        waitFor(() -> school.classAdapter != null);
        shadowOf(school.listView).performItemClick(0);
        pickIn(join, shadowOf(school), toSchool);
        assertEquals("阳光幼儿园 大一班", ((TextView) join.findViewById(R.id.join_school_l)).getText().toString());

        // Once this reply arrives the join screen finishes, starts Main, and updates the app's
        // current child. The assertions below check the status "1" and the class name.
        answer("http://api.kindergarten.example/apply/post", "{\"code\":\"13001\",\"message\":\"\",\"entity\":null}");
        join.findViewById(R.id.join_applyfor).performClick();
        waitFor(join::isFinishing);
        Map<String, String> sent = ApiStandIn.fieldsOf("apply/post");
        assertEquals("k1", sent.get("child_id"));
        assertEquals("s1", sent.get("school_id"));
        assertEquals("c1", sent.get("class_id"));
        assertEquals("d1", sent.get("area_id"));
        assertEquals(Main.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", app.getCurrentChild().getStatus());
        assertEquals("大一班", app.getCurrentChild().getClassName());
    }
}
