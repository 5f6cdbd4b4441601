/*
 * Covers the teacher's two-step registration. CreateUserActivity sends the parent's details after
 * a confirmation dialog and passes the returned user id to AddChildActivity. AddChildActivity then
 * sends the child forms as one JSON array under that id. The other tests check that deleting a
 * child form keeps the remaining forms tied to the right children, and that a bad phone number
 * stops the flow before any dialog or request.
 */
package com.elneto.mibaby.registerlogin;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.URLs;
import com.elneto.mibaby.registerlogin.activity.AddChildActivity;
import com.elneto.mibaby.registerlogin.activity.CreateUserActivity;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A teacher registers a parent (CreateUserActivity), then the parent's child (AddChildActivity). */
public class TeacherCreatesUserTest extends AppTestCase {

    @Test
    public void teacherRegistersParentAndChild() throws Exception {
        loginAs(TEACHER);
        // The entity "u9" in this reply is the new parent's id. It must show up both as the userId
        // extra and as user_id in registerChild.
        answer(URLs.TEACHER_REGISTER_USER, "{\"code\":\"10014\",\"entity\":\"u9\"}");
        answer(URLs.TEACHER_REGISTER_CHILD, "{\"code\":\"10023\"}");
        CreateUserActivity create = Robolectric.buildActivity(CreateUserActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.etNickName)).setText("王芳");
        ((EditText) create.findViewById(R.id.etPhone)).setText("13900000001");
        // Next only opens a confirmation AlertDialog; the request is sent once its positive button
        // is clicked.
        create.findViewById(R.id.tvNext).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);

        Map<String, String> fields = ApiStandIn.fieldsOf("teacherRegister/registerUser");
        assertEquals("13900000001", fields.get("phone"));
        assertEquals("王芳", fields.get("name"));
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(AddChildActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u9", next.getStringExtra("userId"));

        AddChildActivity add = Robolectric.buildActivity(AddChildActivity.class, next).setup().get();
        ((EditText) add.findViewById(R.id.etNickName)).setText("豆豆");
        ((EditText) add.findViewById(R.id.etRealName)).setText("王豆");
        add.findViewById(R.id.rlBirthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is sent as 05 in the yyyyMMdd birthday
        // checked below.
        date.updateDate(2021, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so that any work queued by the date dialog runs before the class
        // is chosen.
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.rlChooseClass).performClick();
        ListView classes = (ListView) add.popuplist;
        // Picking the first entry of the class list is what puts classId "c1" into the child
        // record.
        classes.performItemClick(null, 0, 0);
        add.findViewById(R.id.tvToSave).performClick();
        waitFor(add::isFinishing);

        fields = ApiStandIn.fieldsOf("teacherRegister/registerChild");
        assertEquals("u9", fields.get("user_id"));
        // The children are sent as one JSON array string in a single field, so the test parses
        // that string and reads its first element.
        JSONObject child = new JSONArray(fields.get("children")).getJSONObject(0);
        assertEquals("豆豆", child.getString("nickName"));
        assertEquals("20210506", child.getString("birthday"));
        assertEquals("c1", child.getString("classId"));
        // Saving finishes with RESULT_OK for the screen that opened it.
        assertEquals(AddChildActivity.RESULT_OK, shadowOf(add).getResultCode());
    }

    /** With three child forms, the first deleted: the others still fill their own children. */
    @Test
    public void aDeletedFormLeavesTheOthersFillingTheirChildren() throws Exception {
        loginAs(TEACHER);
        // The screen is built directly with the parent's extras, so no registration request is
        // needed before the child forms are used.
        AddChildActivity add = Robolectric.buildActivity(AddChildActivity.class, new Intent().putExtra("userId", "u9").putExtra("name", "王芳")
                .putExtra("phone", "13900000001").putExtra("gender", "1").putExtra("from", "CreateUserActivity")).setup().get();
        // The screen starts with one form, so two clicks give three. Deleting the first form
        // leaves two views, now at positions 0 and 1.
        add.tvAddChild.performClick();
        add.tvAddChild.performClick();
        add.llChild.getChildAt(0).findViewById(R.id.tvDelete).performClick();
        ((EditText) add.llChild.getChildAt(1).findViewById(R.id.etRealName)).setText("王豆");
        ((EditText) add.llChild.getChildAt(0).findViewById(R.id.etRealName)).setText("王朵");
        // Text is typed into position 1 before position 0. Each view must still write into the
        // userChildrens entry at its current position, not at the position it had before the
        // delete.
        assertEquals(2, add.userChildrens.size());
        assertEquals("王朵", add.userChildrens.get(0).getChildRealName());
        assertEquals("王豆", add.userChildrens.get(1).getChildRealName());
    }

    @Test
    public void parentNeedsNickNameAndPhone() {
        CreateUserActivity create = Robolectric.buildActivity(CreateUserActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.etNickName)).setText("王芳");
        ((EditText) create.findViewById(R.id.etPhone)).setText("2390000000");
        create.findViewById(R.id.tvNext).performClick();

        assertEquals("请填正确的手机号!", ShadowToast.getTextOfLatestToast());
        // The check runs before the confirmation dialog, so neither a dialog nor a request is
        // made.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(ApiStandIn.requests().isEmpty());
    }
}
