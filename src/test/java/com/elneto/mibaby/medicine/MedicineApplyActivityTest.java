/*
 * Checks that a parent's medicine request is refused until a feeding time is picked, then goes out
 * with that time and closes the screen. The test logs in as a parent and sets the reply for the
 * apply URL. It reads the child's name the screen shows, then types the content. It tries to
 * publish, drives the date dialog and then the time dialog, and publishes again. It ends by
 * checking the posted fields and the result code.
 */
package com.elneto.mibaby.medicine;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.URLs;
import com.elneto.mibaby.medicine.activity.MedicineApplyActivity;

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

/** A parent files a medicine request for the current child with the time picked. */
public class MedicineApplyActivityTest extends AppTestCase {

    @Test
    public void filesTheRequestWithThePickedTime() throws Exception {
        loginAs(PARENT);
        // The reply is set before the screen is built, because the screen posts on its second
        // publish without any further setup.
        answer(URLs.APPLY_MEDICINE_TASK, "{\"code\":\"21000\",\"message\":\"申请成功\",\"entity\":{}}");
        final MedicineApplyActivity screen = Robolectric.buildActivity(MedicineApplyActivity.class).setup().get();
        assertEquals("小明", ((TextView) screen.findViewById(R.id.tvChildName)).getText().toString());
        ((EditText) screen.findViewById(R.id.etContent)).setText("感冒药 5ml");

        // no time yet: refused
        screen.publish(null);
        assertEquals("请选择喂药时间", ShadowToast.getTextOfLatestToast());
        // A null here means no request to this path went out, so the refusal is checked on the
        // client side.
        assertNull(ApiStandIn.fieldsOf("medicine/add"));

        screen.findViewById(R.id.rlMedicineTime).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 2 is March. The label below must then start
        // with "3月5日", and the picker's own current year is kept.
        date.getDatePicker().updateDate(date.getDatePicker().getYear(), 2, 5);
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        // Confirming the date opens the time dialog, so the latest dialog is now a
        // TimePickerDialog and no longer the date dialog.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 7);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        // startsWith is used because the label goes on past the date with the time part.
        assertTrue(((TextView) screen.findViewById(R.id.tvMedicineTime)).getText().toString().startsWith("3月5日"));

        screen.publish(null);
        // Publishing is asynchronous, so the test polls until the screen finishes itself after the
        // successful reply. Only then are the posted fields read.
        waitFor(() -> screen.isFinishing());
        Map<String, String> fields = ApiStandIn.fieldsOf("medicine/add");
        assertEquals("k1", fields.get("child_id"));
        assertEquals("感冒药 5ml", fields.get("content"));
        // The actual value doubles as the failure message. For 5 March at 9:07 the field ends
        // "-3-5 9:07:00": month, day and hour are not zero-padded, while the minute is. The year
        // comes first and is not checked.
        assertTrue(fields.get("appoint_time"), fields.get("appoint_time").endsWith("-3-5 9:07:00"));
        // No photo was attached, so images goes out as an empty JSON array rather than being left
        // out.
        assertEquals("[]", fields.get("images"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
