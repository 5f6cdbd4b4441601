/*
 * Drives the medicine request lists of both roles into the shared detail screen and checks what
 * each role may do there. A parent opens a waiting request from MedicineApplyListActivity,
 * withdraws it, and hands the detail's result back to the list. A teacher opens the same request
 * from GivenMedicineActivity: giving the medicine is refused without a time, and rejecting is
 * refused without a reason. The last test opens the detail of a given request directly and follows
 * its teacher photo into the image viewer. Each reply is set with answer before the call that
 * needs it.
 */
package com.elneto.mibaby.medicine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.URLs;
import com.elneto.mibaby.common.activity.ShowImage3;
import com.elneto.mibaby.medicine.activity.GivenMedicineActivity;
import com.elneto.mibaby.medicine.activity.GivenMedicineDetailActivity;
import com.elneto.mibaby.medicine.activity.MedicineApplyListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parent's and the teacher's lists of medicine requests, and a request's detail with its states. */
public class MedicineListsTest extends AppTestCase {

    /**
     * Builds one request's JSON with only the status varying, so the list and the detail parse the
     * same entry. For example, request(4) is the same request after a rejection.
     */
    static String request(int status) {
        return "{\"medicine_id\":\"m1\",\"status\":" + status + ",\"child_name\":\"小明\",\"teacher_name\":\"李老师\","
                + "\"appoint_time\":\"2024-03-05 09:07:00\",\"create_time\":\"2024-03-04 20:00\",\"reject_cause\":\"药品不全\"}";
    }

    @Test
    public void parentOpensARequestAndWithdrawsIt() throws Exception {
        loginAs(PARENT);
        // The list asks the server as soon as it is set up, so its reply must be in place before
        // buildActivity.
        answer(URLs.GET_MEDICINE_LIST, "{\"code\":\"20004\",\"message\":\"ok\",\"entity\":[" + request(1) + "]}");
        final MedicineApplyListActivity list = Robolectric.buildActivity(MedicineApplyListActivity.class).setup().get();
        // The list loads asynchronously, so the test waits for the single parsed entry before
        // clicking.
        waitFor(() -> list.medicineBeens.size() == 1);
        assertEquals("k1", ApiStandIn.fieldsOf("medicine/getMedicineList").get("child_id"));

        list.listView.performItemClick(null, 1, 0); // row 1 is the first request
        // The detail is opened for a result. That result is what the list later receives.
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(GivenMedicineDetailActivity.class.getName(), opened.intent.getComponent().getClassName());

        // Both replies are set before the detail is built: the detail fetches on setup, and the
        // cancel goes out later after the confirmation.
        answer(URLs.GET_MEDICINE_DETAIL, "{\"code\":\"20004\",\"message\":\"ok\",\"entity\":" + request(1) + "}");
        answer(URLs.CANCEL_MEDICINE_TASK, "{\"code\":\"21004\",\"message\":\"已撤销\",\"entity\":{}}");
        final GivenMedicineDetailActivity detail = Robolectric.buildActivity(GivenMedicineDetailActivity.class, opened.intent).setup().get();
        waitFor(() -> detail.medicineBean != null);
        assertEquals("m1", ApiStandIn.fieldsOf("medicine/getMedicineDetail").get("medicine_id"));
        assertEquals("等待喂药", detail.tvStatus.getText().toString());
        // For a parent, status 1 shows the withdraw button (tvPastButton) and hides the reject
        // button.
        assertEquals(View.GONE, detail.tvRejctButton.getVisibility());
        assertEquals(View.VISIBLE, detail.tvPastButton.getVisibility());

        detail.tvPastButton.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The withdraw confirmation is an appcompat AlertDialog, hence the support cast, unlike
        // the framework dialog read by ShadowAlertDialog in the teacher test. Confirming sends the
        // cancel, and the status string becomes the text MedicineStatesTest gives for status 0.
        waitFor(() -> "申请人已撤销".equals(detail.tvStatusString.getText().toString()));
        assertEquals("m1", ApiStandIn.fieldsOf("medicine/cancel").get("medicine_id"));
        // The list and the detail were built separately, so the detail's result code and intent
        // are handed to the list by hand.
        shadowOf(list).receiveResult(opened.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The list changes its entry to state 0 from that result alone; no second list reply was
        // set.
        assertEquals(0, list.medicineBeens.get(0).getState());
    }

    @Test
    public void teacherRejectsARequestOnlyWithAReason() throws Exception {
        loginAs(TEACHER);
        answer(URLs.GET_MEDICINE_LIST, "{\"code\":\"20004\",\"message\":\"ok\",\"entity\":[" + request(1) + "]}");
        final GivenMedicineActivity list = Robolectric.buildActivity(GivenMedicineActivity.class).setup().get();
        waitFor(() -> list.medicineBeens.size() == 1);
        list.listView.performItemClick(null, 1, 0);
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(GivenMedicineDetailActivity.class.getName(), opened.intent.getComponent().getClassName());

        answer(URLs.GET_MEDICINE_DETAIL, "{\"code\":\"20004\",\"message\":\"ok\",\"entity\":" + request(1) + "}");
        final GivenMedicineDetailActivity detail = Robolectric.buildActivity(GivenMedicineDetailActivity.class, opened.intent).setup().get();
        waitFor(() -> detail.medicineBean != null);
        // For a teacher, status 1 shows the reject button, unlike the parent's view.
        assertEquals(View.VISIBLE, detail.tvRejctButton.getVisibility());
        // giving the medicine needs its time first
        detail.tvSureButton.performClick();
        assertEquals("请选择喂药时间", ShadowToast.getTextOfLatestToast());

        // Tapping OK while the reason is empty only shows the toast, so no reply is needed yet.
        detail.tvRejctButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getWindow().findViewById(R.id.tvOk).performClick();
        assertEquals("请填写拒绝原因", ShadowToast.getTextOfLatestToast());
        // The detail is fetched again after the reject. This second reply, with status 4, is what
        // turns tvStatus into "已拒绝".
        answer(URLs.REJECT_MEDICINE_TASK, "{\"code\":\"41014\",\"message\":\"ok\",\"entity\":{}}");
        answer(URLs.GET_MEDICINE_DETAIL, "{\"code\":\"20004\",\"message\":\"ok\",\"entity\":" + request(4) + "}");
        ((EditText) dialog.getWindow().findViewById(R.id.etContent)).setText("药品不全");
        dialog.getWindow().findViewById(R.id.tvOk).performClick();
        waitFor(() -> "已拒绝".equals(detail.tvStatus.getText().toString()));
        assertEquals("药品不全", ApiStandIn.fieldsOf("medicine/reject").get("content"));
        // RESULT_OK is what the list screen gets back after a rejection.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void theTeachersPhotoOfAGivenRequestOpensTheViewer() throws Exception {
        loginAs(PARENT);
        answer(URLs.GET_MEDICINE_DETAIL, "{\"code\":\"20004\",\"message\":\"ok\",\"entity\":"
                + request(2).replaceFirst("}$", ",\"confirm_images\":[\"http://content.example/given.jpg\"]}") + "}");
        // The detail is built straight from a medicineId extra, without going through a list.
        final GivenMedicineDetailActivity detail = Robolectric.buildActivity(GivenMedicineDetailActivity.class,
                new Intent().putExtra("medicineId", "m1")).setup().get();
        waitFor(() -> detail.medicineBean != null);
        // isShown requires the photo grid and all its ancestors to be visible, not just the grid.
        assertTrue(detail.teacherMedicinePhotos.isShown());
        // Position 0 is the only photo, and it starts the viewer with a plain startActivity, not
        // for a result.
        detail.teacherMedicinePhotos.performItemClick(null, 0, 0);
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShowImage3.class.getName(), viewer.getComponent().getClassName());
    }
}
