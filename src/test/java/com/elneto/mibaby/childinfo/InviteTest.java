/*
 * Drives the invite flow for child k2: from its family list through the search, the invite screen
 * and the relation screen, building each started Intent into its activity by hand. The relation
 * screen's result goes back to the invite screen through receiveResult with the Intent saved in
 * toRelations, so chooseRelation has to run before back. Success paths check the fields ApiStandIn
 * recorded for each request. Failure paths set no reply for a request, then check the network
 * error toast and that the screen stays open.
 */
package com.elneto.mibaby.childinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.childinfo.activity.MiChildPage;
import com.elneto.mibaby.childinfo.activity.MiChildPageFamilies;
import com.elneto.mibaby.childinfo.activity.MiChildPageSearch;
import com.elneto.mibaby.childinfo.activity.MiInviteActivity;
import com.elneto.mibaby.childinfo.activity.MiSelectInvite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inviting a family member from the family list of k2, who isn't the current child: search, invite, the relation chosen or typed, inviting again. */
public class InviteTest extends AppTestCase {

    /**
     * URL of the list of relations the child can still be given; its entity items carry
     * relation_name and relation_no.
     */
    static final String RELATIONS = "http://api.example/child/getNotRelationList";
    /**
     * user/find reply with a single match, u3 at 13700000000, used by the tests that reach the
     * invite screen for a registered user.
     */
    static final String FOUND = "{\"code\":\"20004\",\"message\":\"\",\"entity\":"
            + "[{\"uid\":\"13700000000\",\"user_id\":\"u3\",\"utype\":\"2\",\"name\":\"王奶奶\",\"portrait\":\"\"}]}";
    /**
     * Toast text expected whenever a request in this flow gets no reply.
     */
    static final String NET_ERROR = "网络异常，请稍后重试";

    /**
     * K2 is set as the detail reply first, because the families screen loads child k2 when it is
     * set up.
     */
    private MiChildPageFamilies families() throws Exception {
        answer(ChildPageTest.DETAIL, ChildPageTest.K2);
        return Robolectric.buildActivity(MiChildPageFamilies.class, new Intent().putExtra("childId", "k2")).setup().get();
    }

    /**
     * The user/find reply is set before anything is built, and the search runs at the final click.
     * Callers then wait on either the adapter or the dialog, depending on the reply.
     */
    private MiChildPageSearch searchFromFamilies(String found) throws Exception {
        answer("http://api.service.example/user/find", found);
        MiChildPageFamilies families = families();
        families.findViewById(R.id.families_invite).performClick();
        MiChildPageSearch search = Robolectric.buildActivity(MiChildPageSearch.class,
                shadowOf(families).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.familysearch)).setText("13700000000");
        search.findViewById(R.id.familysearchbutton).performClick();
        return search;
    }

    /**
     * Intent that opened the relation screen. chooseRelation stores it and back passes it as the
     * request to receiveResult; each call to chooseRelation replaces it.
     */
    private Intent toRelations;

    /**
     * Opens the relation screen from the invite screen and checks that the child id k2 is passed
     * along.
     */
    private MiSelectInvite chooseRelation(MiInviteActivity invite) {
        invite.findViewById(R.id.rel_invite).performClick();
        toRelations = shadowOf(invite).getNextStartedActivity();
        assertEquals("k2", toRelations.getStringExtra("childId"));
        return Robolectric.buildActivity(MiSelectInvite.class, toRelations).setup().get();
    }

    /**
     * Hands the relation screen's result code and result Intent to the invite screen as the answer
     * to toRelations, as if the relation screen had just finished.
     */
    private void back(MiInviteActivity invite, MiSelectInvite select) {
        shadowOf(invite).receiveResult(toRelations, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    @Test
    public void aFoundUserIsInvitedAsTheRelationPickedFromTheList() throws Exception {
        loginAs(PARENT);
        MiChildPageSearch search = searchFromFamilies(FOUND);
        waitFor(() -> search.adapter != null);
        // The search request names the child it is for, k2, which comes from the families screen's
        // Intent.
        assertEquals("k2", ApiStandIn.fieldsOf("user/find").get("child_id"));
        search.adapter.getView(0, null, search.lv).findViewById(R.id.userlist_button).performClick();
        Intent toInvite = shadowOf(search).getNextStartedActivity();
        MiInviteActivity invite = Robolectric.buildActivity(MiInviteActivity.class, toInvite).setup().get();
        // Until a relation is picked, the invite screen names the found user and keeps
        // invite_button gone.
        assertEquals("请选择王奶奶", invite.inviteName.getText().toString());
        assertEquals(View.GONE, invite.invite_button.getVisibility());

        answer(RELATIONS, "{\"code\":\"20004\",\"message\":\"\",\"entity\":[{\"relation_name\":\"爷爷\",\"relation_no\":3},"
                + "{\"relation_name\":\"奶奶\",\"relation_no\":4}]}");
        MiSelectInvite select = chooseRelation(invite);
        waitFor(() -> select.relationAdapter != null);
        // Item 1 of the two-item list is 奶奶 with relation_no 4, which is later sent as relation 4
        // with relation_name 奶奶.
        shadowOf(select.relationList).performItemClick(1);
        back(invite, select);
        assertEquals("奶奶", invite.invite_relation.getText().toString());

        answer("https://l.kinder.example/apply/applyRelation", "{\"code\":\"21000\",\"message\":\"已发送邀请\",\"entity\":null}");
        invite.notes.setText("我是奶奶");
        invite.invite_button.performClick();
        waitFor(invite::isFinishing);
        Map<String, String> sent = ApiStandIn.fieldsOf("apply/applyRelation");
        // user_id is sent as 13800000000, the same number as u1's phone in K2, while friend_id is
        // the found user u3.
        assertEquals("13800000000", sent.get("user_id"));
        assertEquals("u3", sent.get("friend_id"));
        assertEquals("k2", sent.get("child_id"));
        assertEquals("4", sent.get("relation"));
        assertEquals("奶奶", sent.get("relation_name"));
        assertEquals("我是奶奶", sent.get("comment"));
        Intent families = shadowOf(invite).getNextStartedActivity();
        assertEquals(MiChildPageFamilies.class.getName(), families.getComponent().getClassName());
        // A successful invite sets the static NEED_FINISH flag; building a fresh MiChildPageSearch
        // clears it, which keeps the flag from carrying over to later screens or tests.
        assertTrue(MiChildPageSearch.NEED_FINISH);
        Robolectric.buildActivity(MiChildPageSearch.class).setup();
        assertEquals(false, MiChildPageSearch.NEED_FINISH);
    }

    @Test
    public void anUnregisteredNumberIsRegisteredWithATypedRelation() throws Exception {
        loginAs(PARENT);
        MiChildPageSearch search = searchFromFamilies("{\"code\":\"20005\",\"message\":\"查无此人\",\"entity\":null}");
        // A 20005 reply with no entity brings up a dialog instead of a result list; its positive
        // button leads to the invite screen with ifregistuser true.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued work after the click makes the started Intent available
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent toInvite = shadowOf(search).getNextStartedActivity();
        assertTrue(toInvite.getBooleanExtra("ifregistuser", false));
        MiInviteActivity invite = Robolectric.buildActivity(MiInviteActivity.class, toInvite).setup().get();
        assertEquals("请选择13700000000", invite.inviteName.getText().toString());

        answer(RELATIONS, "{\"code\":\"20004\",\"message\":\"\",\"entity\":[]}");
        MiSelectInvite select = chooseRelation(invite);
        // 姥姥 is refused with the 请重新选择或填写 toast, while 干妈 is accepted and is later sent as
        // relation 7 with relation_name 干妈.
        select.relation_other.setText("姥姥");
        select.other_button.performClick();
        assertEquals("请重新选择或填写", ShadowToast.getTextOfLatestToast());
        select.relation_other.setText("干妈");
        select.other_button.performClick();
        back(invite, select);
        assertEquals("干妈", invite.invite_relation.getText().toString());

        // inviteUser's entity is the SMS text. The invite screen starts the SMS Intent first and
        // MiChildPage second, so the two getNextStartedActivity calls below read them in that
        // order.
        answer("https://l.kinder.example/user/inviteUser", "{\"code\":\"10014\",\"message\":\"\",\"entity\":\"来眯宝贝看看宝贝\"}");
        invite.invite_button.performClick();
        waitFor(invite::isFinishing);
        Map<String, String> sent = ApiStandIn.fieldsOf("user/inviteUser");
        assertEquals("13700000000", sent.get("phone_no"));
        assertEquals("k2", sent.get("child_id"));
        assertEquals("7", sent.get("relation"));
        assertEquals("干妈", sent.get("relation_name"));
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(MiChildPage.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
        assertEquals("来眯宝贝看看宝贝", sms.getStringExtra("sms_body"));
        assertEquals("13700000000", sms.getStringExtra("address"));
    }

    /** Types the relation 干妈 on the relation screen and brings it back to the invite screen. */
    private void typeRelation(MiInviteActivity invite, MiSelectInvite select) {
        // Checking that invite_button is shown confirms the relation reached the invite screen,
        // which the failure tests need before they click it.
        select.relation_other.setText("干妈");
        select.other_button.performClick();
        back(invite, select);
        assertTrue(invite.invite_button.isShown());
    }

    /**
     * With no reply for apply/applyRelation, the invite task ends with the network error toast and
     * the invite screen stays open.
     */
    @Test
    public void aFailedInviteShowsTheNetworkError() throws Exception {
        loginAs(PARENT);
        MiChildPageSearch search = searchFromFamilies(FOUND);
        waitFor(() -> search.adapter != null);
        search.adapter.getView(0, null, search.lv).findViewById(R.id.userlist_button).performClick();
        MiInviteActivity invite = Robolectric.buildActivity(MiInviteActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        answer(RELATIONS, "{\"code\":\"20004\",\"message\":\"\",\"entity\":[]}");
        typeRelation(invite, chooseRelation(invite));
        invite.invite_button.performClick(); // no answer for apply/applyRelation
        // The wait is on the task's status rather than on a toast, because the toast is what is
        // being asserted.
        waitFor(() -> invite.mInviteTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(NET_ERROR, ShadowToast.getTextOfLatestToast());
        assertFalse(invite.isFinishing());
    }

    @Test
    public void aFailedRelationListOrRegistrationShowsTheNetworkError() throws Exception {
        loginAs(PARENT);
        MiChildPageSearch search = searchFromFamilies("{\"code\":\"20005\",\"message\":\"查无此人\",\"entity\":null}");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MiInviteActivity invite = Robolectric.buildActivity(MiInviteActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        // No reply is set for the relation list, so its task ends with the error toast; a typed
        // relation still works afterwards.
        MiSelectInvite select = chooseRelation(invite); // no answer for the relation list
        waitFor(() -> select.mGetRelationTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(NET_ERROR, ShadowToast.getTextOfLatestToast());
        typeRelation(invite, select);
        // Resetting the toasts makes the next assertion see a toast from the register task, not
        // the one left by the relation list.
        ShadowToast.reset();
        invite.invite_button.performClick(); // no answer for user/inviteUser
        waitFor(() -> invite.mRegisterTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(NET_ERROR, ShadowToast.getTextOfLatestToast());
        assertFalse(invite.isFinishing());
    }

    @Test
    public void aPendingMemberIsInvitedAgainForThisChild() throws Exception {
        loginAs(PARENT);
        answer("https://l.kinder.example/user/resendInvite", "{\"code\":\"21000\",\"message\":\"已重新发送\",\"entity\":null}");
        MiChildPageFamilies families = families();
        waitFor(() -> families.adapter != null);
        families.adapter.getView(1, null, families.familiesList).findViewById(R.id.reinvite_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "已重新发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13700000000", ApiStandIn.fieldsOf("user/resendInvite").get("phone_no"));
        assertEquals("k2", ApiStandIn.fieldsOf("user/resendInvite").get("child_id"));
    }
}
