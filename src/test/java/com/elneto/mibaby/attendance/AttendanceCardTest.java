/*
 * Covers a parent's attendance card screens: the list loaded for the logged-in child, the bind
 * form started for a result, and deletes confirmed in a dialog. Every test begins from the
 * one-card list opened in openCards, and several answer files are rewritten mid-test so a later
 * request of the same URL gets a new reply. The delete test depends on ordering: a row view kept
 * from before the first delete must still remove its own card after the list has shrunk.
 */
package com.elneto.mibaby.attendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.URLs;
import com.elneto.mibaby.attendance.activity.AddCardActivity;
import com.elneto.mibaby.attendance.activity.AddCardHelpActivity;
import com.elneto.mibaby.attendance.activity.AttendanceCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A parent lists the child's attendance cards, binds one and deletes one. */
public class AttendanceCardTest extends AppTestCase {

    /**
     * A list of one card, card_id "1", with card number 0012345.
     */
    static final String ONE_CARD = "{\"code\":\"25051\",\"entity\":[{\"card_id\":\"1\",\"card_no\":\"0012345\"}]}";
    AttendanceCardActivity cards;

    /**
     * Runs before each test: the list is open, holds one card, and was requested for child k1 from
     * loginAs.
     */
    @Before
    public void openCards() throws Exception {
        loginAs(PARENT);
        answer(URLs.GET_ATTENDANCE_CARD, ONE_CARD);
        cards = Robolectric.buildActivity(AttendanceCardActivity.class).setup().get();
        waitFor(() -> cards.attendanceCards.size() == 1);
        assertEquals("k1", ApiStandIn.fieldsOf("getChildAttendanceCardList").get("child_id"));
    }

    @Test
    public void aCardIsBoundAndTheListReloaded() throws Exception {
        cards.ivHelp.performClick();
        assertEquals(AddCardHelpActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
        cards.tvAdd.performClick();
        // The bind form is started for a result and carries the child's id.
        ShadowActivity.IntentForResult add = shadowOf(cards).getNextStartedActivityForResult();
        assertEquals("k1", add.intent.getStringExtra("childId"));

        final AddCardActivity form = Robolectric.buildActivity(AddCardActivity.class, add.intent).setup().get();
        // An empty card number only shows a toast and sends nothing.
        form.addCard(null);
        assertEquals("请输入考勤卡号", ShadowToast.getTextOfLatestToast());
        answer(URLs.ADD_CARD_TASK, "{\"code\":\"25053\",\"message\":\"绑定成功\",\"entity\":\"\"}");
        form.etCardNo.setText("0099");
        form.addCard(null);
        // On a successful bind the form sets RESULT_OK and finishes, so waiting for it to finish
        // also waits for the request.
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("0099", ApiStandIn.fieldsOf("addChildAttendanceCard").get("card_no"));
        assertEquals("k1", ApiStandIn.fieldsOf("addChildAttendanceCard").get("child_id"));

        // The list answer is rewritten before the result is delivered, because receiving RESULT_OK
        // makes the list screen load again.
        answer(URLs.GET_ATTENDANCE_CARD, "{\"code\":\"25051\",\"entity\":[{\"card_id\":\"1\",\"card_no\":\"0012345\"},{\"card_id\":\"2\",\"card_no\":\"0099\"}]}");
        shadowOf(cards).receiveResult(add.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> cards.attendanceCards.size() == 2);
    }

    /** The help page's task may end on its pool thread after the page is first laid out. */
    @Test
    public void theHelpPageSizesItsImageWhenItsTaskEndsAfterTheFirstLayout() throws Exception {
        assertTrue(cards.ivHelp.isShown());
        cards.ivHelp.performClick();
        // The help page's first pool task is run on its own thread only after setup and one idle,
        // so the image must still be sized after the first layout.
        AddCardHelpActivity page = setupWithTaskAfterLayout(AddCardHelpActivity.class, shadowOf(cards).getNextStartedActivity());
        waitFor(() -> page.imgView.getLayoutParams().height > 0);
    }

    /** A delete asked while an earlier one runs removes the card tapped, after the earlier one has shortened the list. */
    @Test
    public void aDeleteConfirmedAfterAnEarlierOneRemovesTheTappedCard() throws Exception {
        answer(URLs.GET_ATTENDANCE_CARD, "{\"code\":\"25051\",\"entity\":[{\"card_id\":\"1\",\"card_no\":\"0012345\"},{\"card_id\":\"2\",\"card_no\":\"0099\"}]}");
        final AttendanceCardActivity two = Robolectric.buildActivity(AttendanceCardActivity.class).setup().get();
        waitFor(() -> two.attendanceCards.size() == 2);
        answer(URLs.DEL_ATTENDANCE_CARD, "{\"code\":\"25057\",\"entity\":\"\"}");
        // The row for card 2 is built before any delete, so its button still refers to that card
        // after the list shrinks.
        View second = two.adapter.getView(1, null, two.lvAttendanceCard);
        two.adapter.getView(0, null, two.lvAttendanceCard).findViewById(R.id.tvDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The second delete is asked while the first may still be running.
        second.findViewById(R.id.tvDelete).performClick();
        AlertDialog askSecond = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second delete is confirmed only after the first has cut the list to one, when card 2
        // is no longer at index 1.
        waitFor(() -> two.attendanceCards.size() == 1);
        askSecond.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> two.attendanceCards.isEmpty());
        // The last delete sent card_id "2", the card that was tapped, and the list ends empty.
        assertEquals("2", ApiStandIn.fieldsOf("delChildAttendanceCard").get("card_id"));
    }

    @Test
    public void theLastCardDeletedLeavesTheEmptyNote() throws Exception {
        answer(URLs.DEL_ATTENDANCE_CARD, "{\"code\":\"25057\",\"entity\":\"\"}");
        cards.adapter.getView(0, null, cards.lvAttendanceCard).findViewById(R.id.tvDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting the only card, card_id "1", empties the list and shows the no-cards note.
        waitFor(() -> cards.attendanceCards.isEmpty());
        assertEquals("1", ApiStandIn.fieldsOf("delChildAttendanceCard").get("card_id"));
        assertEquals(android.view.View.VISIBLE, cards.no_cardlist.getVisibility());
    }
}
