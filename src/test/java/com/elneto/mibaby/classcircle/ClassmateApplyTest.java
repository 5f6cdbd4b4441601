/*
 * Tests the classmates directory, which shows parents' phones to teachers but not to parents, and
 * the apply and revoke screens, which depend on the default child's status. With status "0" the
 * apply button leads to the join screen. With status "2" the revoke screen shows the class, and
 * confirming sets the status back to "0" and restarts Main with the revoke flag.
 */
package com.elneto.mibaby.classcircle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.childinfo.activity.MiJoin;
import com.elneto.mibaby.classcircle.activity.ClassApplyActivity;
import com.elneto.mibaby.classcircle.activity.ClassApplyrevokeActivity;
import com.elneto.mibaby.classcircle.activity.ClassmateActivity;
import com.elneto.mibaby.common.activity.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ApiStandIn;

import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The classmates directory, and applying to a class and revoking the application. */
public class ClassmateApplyTest extends AppTestCase {

    ClassmateActivity classmates() throws Exception {
        // Two children are listed, and only the first has a parent entry, so only its row can show
        // a father's phone.
        answer("http://api.kidsapp.example//child/getClassAllChildParentInfo", "{\"code\":\"20004\",\"entity\":["
                + "{\"child_id\":\"k1\",\"name\":\"小明\",\"parent\":[{\"user_id\":\"p1\",\"name\":\"明爸\",\"phone\":\"13900000000\",\"relation\":1}]},"
                + "{\"child_id\":\"k2\",\"name\":\"小红\",\"parent\":[]}]}");
        ClassmateActivity mates = Robolectric.buildActivity(ClassmateActivity.class).setup().get();
        waitFor(() -> mates.mMateAdapter != null);
        // The directory is requested for the logged-in user's class, c1.
        assertEquals("c1", ApiStandIn.fieldsOf("child/getClassAllChildParentInfo").get("class_id"));
        assertEquals(2, mates.mMateAdapter.getCount());
        return mates;
    }

    /** The visibility of the father's phone on the row of 小明. */
    static int fatherPhone(ClassmateActivity mates) {
        ListView list = mates.mprlMate.getRefreshableView();
        // The displayed order may differ from the reply's order, so the row is chosen by name
        // rather than by a fixed index.
        int at = mates.mMatesSelected.get(0).getName().equals("小明") ? 0 : 1;
        View row = mates.mMateAdapter.getView(at, null, list);
        return row.findViewById(R.id.ll_fphone).getVisibility();
    }

    @Test
    public void teachersSeeParentsPhonesParentsDoNot() throws Exception {
        loginAs(TEACHER);
        ClassmateActivity mates = classmates();
        assertEquals("(2人)", mates.child_count.getText().toString());
        assertEquals(View.VISIBLE, fatherPhone(mates));

        // Logging in again as a parent and building a new screen checks the same row with the
        // other role.
        loginAs(PARENT);
        assertEquals(View.GONE, fatherPhone(classmates()));
    }

    @Test
    public void applyThenRevoke() throws Exception {
        MibabyApplication app = loginAs(PARENT);
        // Status "0" is what makes the apply button visible.
        app.getMyDefaultChild().setStatus("0");
        ClassApplyActivity apply = Robolectric.buildActivity(ClassApplyActivity.class).setup().get();
        assertEquals(View.VISIBLE, apply.apply_btn.getVisibility());
        apply.apply_btn.performClick();
        assertEquals(MiJoin.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());

        // Status "2" switches to the revoke case, which shows the class being applied to.
        app.getMyDefaultChild().setStatus("2");
        answer("http://api.kindergarten.example/apply/revoke", "{\"code\":\"21004\",\"message\":\"ok\"}");
        ClassApplyrevokeActivity revoke = Robolectric.buildActivity(ClassApplyrevokeActivity.class).setup().get();
        assertEquals("大一班", revoke.applying_class.getText().toString());
        revoke.apply_but.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmed revoke succeeds, the default child's status returns to "0" and Main
        // is started with revoke set to true.
        waitFor(() -> "0".equals(app.getMyDefaultChild().getStatus()));
        assertEquals("k1", ApiStandIn.fieldsOf("apply/revoke").get("child_id"));
        Intent main = shadowOf(revoke).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("revoke", false));
    }
}
