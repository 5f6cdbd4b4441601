/*
 * Drives the child page and the screens it starts under Robolectric. Each test logs in as a parent
 * and sets the JSON replies with answer before building an activity from an Intent that carries
 * childId. It then waits for the background load before asserting on views. Every started screen
 * is read from the shadow's next started Intent and built in turn, so one test can follow a flow
 * across several screens. Request fields are read back with ApiStandIn.fieldsOf, keyed by API
 * path. DETAIL and K2 are package-visible so that InviteTest can reuse the same detail reply.
 */
package com.elneto.mibaby.childinfo;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.childinfo.activity.MiChildPage;
import com.elneto.mibaby.childinfo.activity.MiChildPageContact;
import com.elneto.mibaby.childinfo.activity.MiChildPageFamilies;
import com.elneto.mibaby.childinfo.activity.MiChildPageInfo;
import com.elneto.mibaby.childinfo.activity.MiChildPageSearch;
import com.elneto.mibaby.common.activity.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A child's page as the child list opens it: info, editing it, family, contacts, removing the child. */
public class ChildPageTest extends AppTestCase {

    /**
     * URL of the child detail request. The K1 reply, or a variant of it, is set against it before
     * any child page or families screen is built.
     */
    static final String DETAIL = "http://api.example/child/getDetailed";
    /**
     * Detail reply for child k1 with birthday 20200307 and relation_count 2. Its parent list has
     * u1 (relation 1, status 1, phone 13800000000) and u3 (relation 4, status 2); the page and
     * family assertions come straight from these values.
     */
    static final String K1 = "{\"code\":\"20004\",\"message\":\"\",\"entity\":{\"child_id\":\"k1\",\"name\":\"小明\","
            + "\"real_name\":\"王小明\",\"gender\":\"1\",\"birthday\":\"20200307\",\"status\":\"2\",\"is_creator\":\"1\","
            + "\"class_name\":\"大一班\",\"school_name\":\"阳光幼儿园\",\"relation_count\":2,\"parent\":["
            + "{\"user_id\":\"u1\",\"name\":\"测试\",\"phone\":\"13800000000\",\"relation\":1,\"status\":\"1\",\"friend_apply_status\":1},"
            + "{\"user_id\":\"u3\",\"name\":\"王奶奶\",\"phone\":\"13700000000\",\"relation\":4,\"status\":\"2\",\"friend_apply_status\":2}]}}";
    /** The same child as k2, a child who isn't the current one (k1). */
    static final String K2 = K1.replace("\"k1\"", "\"k2\"");

    /**
     * The reply has to be set before setup(), which creates, starts and resumes the activity and
     * so lets the page ask for its detail. rlContent turning visible is taken as the sign that the
     * detail has been applied.
     */
    private MiChildPage openPage() throws Exception {
        answer(DETAIL, K1);
        Intent intent = new Intent().putExtra("childId", "k1").putExtra("from", "MiChildList");
        MiChildPage page = Robolectric.buildActivity(MiChildPage.class, intent).setup().get();
        waitFor(() -> page.rlContent.getVisibility() == View.VISIBLE);
        return page;
    }

    /**
     * Reads the text of the TextView with this id anywhere under parent. It is used both for the
     * activity's decor view and for adapter rows built with getView; a view of another type with
     * that id would throw ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * One session on k1's page: the values K1 puts on screen, the info and families screens it
     * starts, and unlinking the pending member u3.
     */
    @Test
    public void pageShowsTheChildAndItsFamilyWhoCanBeUnlinked() throws Exception {
        loginAs(PARENT);
        MiChildPage page = openPage();
        // K1's birthday 20200307 is shown as year, month and day with the leading zeros of month
        // and day dropped: 2020年3月7日.
        assertEquals("2020年3月7日", text(page.getWindow().getDecorView(), R.id.childpage_birthday));
        assertEquals("大一班", page.tv_classname.getText().toString());
        assertEquals("测试", page.childpage_tv_baba.getText().toString());
        assertEquals("妈妈", page.childpage_tv_mama.getText().toString());
        // relation_count 2 in K1 shows as 2位亲友.
        assertEquals("2位亲友", page.relation_count.getText().toString());

        page.findViewById(R.id.childpage_bg).performClick();
        // getNextStartedActivity removes the Intent it returns, so each click here is checked
        // against the screen that this click started.
        Intent info = shadowOf(page).getNextStartedActivity();
        assertEquals(MiChildPageInfo.class.getName(), info.getComponent().getClassName());
        assertEquals("k1", info.getStringExtra("childId"));

        page.findViewById(R.id.child_families).performClick();
        Intent families = shadowOf(page).getNextStartedActivity();
        assertEquals(MiChildPageFamilies.class.getName(), families.getComponent().getClassName());
        // The families Intent is built into a real screen so its adapter rows can be inspected;
        // the rows come from K1's parent list, whose reply is still set.
        MiChildPageFamilies screen = Robolectric.buildActivity(MiChildPageFamilies.class, families).setup().get();
        waitFor(() -> screen.adapter != null);
        ListView list = screen.familiesList;
        // Row 0 is u1 (relation 1), shown as 爸爸 with its unlink button invisible. Row 1 is u3
        // (relation 4, status 2), shown as 奶奶 and 审核中, with the reinvite button visible.
        View own = screen.adapter.getView(0, null, list);
        View grandma = screen.adapter.getView(1, null, list);
        assertEquals("爸爸", text(own, R.id.textview_listview_relation));
        assertEquals(View.INVISIBLE, own.findViewById(R.id.userlist_button).getVisibility());
        assertEquals("奶奶", text(grandma, R.id.textview_listview_relation));
        assertEquals("审核中", text(grandma, R.id.textview_listview_relation_status));
        assertEquals(View.VISIBLE, grandma.findViewById(R.id.reinvite_btn).getVisibility());

        // The deleteRelation reply is set before the click, because confirming the dialog sends
        // the request right away.
        answer("http://api.example/apply/deleteRelation", "{\"code\":\"21009\",\"message\":\"已取消\",\"entity\":null}");
        grandma.findViewById(R.id.userlist_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The adapter dropping from two rows to one shows that u3's row was removed once the reply
        // came; the request named u3 as friend_id and k1 as child_id.
        waitFor(() -> screen.adapter.getCount() == 1);
        assertEquals("u3", ApiStandIn.fieldsOf("apply/deleteRelation").get("friend_id"));
        assertEquals("k1", ApiStandIn.fieldsOf("apply/deleteRelation").get("child_id"));
    }

    /**
     * Removing the birthday pair together with its trailing comma keeps the JSON valid, so only
     * the absence of the field is being tested.
     */
    @Test
    public void aChildWithNoBirthdayStillShowsItsPage() throws Exception {
        loginAs(PARENT);
        answer(DETAIL, K1.replace("\"birthday\":\"20200307\",", ""));
        MiChildPage page = Robolectric.buildActivity(MiChildPage.class,
                new Intent().putExtra("childId", "k1").putExtra("from", "MiChildList")).setup().get();
        // Waiting on the task's status instead of on visibility means a load that leaves rlContent
        // hidden fails at the assertion below, not with a wait that never ends.
        waitFor(() -> page.mGetChildInfoTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(View.VISIBLE, page.rlContent.getVisibility());
        assertEquals("大一班", page.tv_classname.getText().toString());
    }

    /** Waits for the edit screen's request that changes this detail of k2, and gives the value sent. */
    private static String changed(String detail) throws Exception {
        // Several child/put requests go out one after another, so the wait also matches the k
        // field to the detail asked for. The null check covers the time before the first request
        // has been sent.
        waitFor(() -> ApiStandIn.fieldsOf("child/put") != null && detail.equals(ApiStandIn.fieldsOf("child/put").get("k")));
        assertEquals("k2", ApiStandIn.fieldsOf("child/put").get("child_id"));
        return ApiStandIn.fieldsOf("child/put").get("v");
    }

    /**
     * Changes k2's name, gender, birthday and portrait on its info screen one at a time, each
     * confirmed through changed or a toast before the next begins. It then returns to the page
     * with a new detail reply.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anotherChildsDetailsAreChangedOnItsEditScreenAndItsPageShowsThem() throws Exception {
        loginAs(PARENT);
        answer(DETAIL, K2);
        // The controller is kept so that the page can be paused and resumed at the end, as when
        // the user comes back from the info screen.
        ActivityController<MiChildPage> opened = Robolectric.buildActivity(MiChildPage.class,
                new Intent().putExtra("childId", "k2").putExtra("from", "MiChildList")).setup();
        MiChildPage page = opened.get();
        waitFor(() -> page.rlContent.getVisibility() == View.VISIBLE);
        page.findViewById(R.id.childpage_bg).performClick();
        MiChildPageInfo info = Robolectric.buildActivity(MiChildPageInfo.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // tvName getting text shows that the info screen has loaded the child before any row is
        // clicked.
        waitFor(() -> info.tvName.length() > 0);
        // Both replies are set before the first edit, since each edit sends its request as soon as
        // it is confirmed.
        answer("http://api.example/child/put", "{\"code\":\"21000\",\"message\":\"修改成功\",\"entity\":null}");
        answer("http://api.example/child/upload", "{\"code\":\"21000\",\"message\":\"头像已更新\",\"entity\":null}");

        ((View) info.tvName.getParent()).performClick();
        // Each detail row is opened by clicking the parent of its TextView; the name dialog's view
        // is the EditText itself.
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("小强");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("小强", changed("name"));
        // Waiting for the success toast makes sure the name request has been answered before the
        // gender edit sends another child/put.
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        ((View) info.tvGender.getParent()).performClick();
        // Item 1 of the gender list is sent as gender 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("2", changed("gender"));
        ((View) info.tvBirthday.getParent()).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so updateDate(2019, 4, 6) means 6 May 2019 and is
        // sent as 20190506.
        picker.updateDate(2019, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("20190506", changed("birthday"));
        // Reuses CreateChildTest's portrait helper with a new file from tmp; the upload reply's
        // message is expected as the next toast.
        CreateChildTest.choosePortrait(info, (View) info.ivPortrait.getParent(), tmp.newFile("baby.jpg"));
        waitFor(() -> "头像已更新".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("k2", ApiStandIn.fieldsOf("child/upload").get("child_id"));

        // A reply carrying the new name is set before resuming, because the test expects the page
        // to show 小强 once it is back in front.
        answer(DETAIL, K2.replace("\"name\":\"小明\"", "\"name\":\"小强\""));
        opened.pause().resume(); // back on the child's page
        waitFor(() -> "小强".equals(page.tv_childname.getText().toString()));
    }

    /** Stands in for the phone's contacts. */
    public static class Contacts extends ContentProvider {
        /**
         * Returns the same single row whatever is asked, laid out in the caller's projection.
         * MatrixCursor.addRow throws IllegalArgumentException unless the projection has exactly
         * three columns, which receive the id, the name and the number +86 137-0000-0000.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {1, "王奶奶", "+86 137-0000-0000"});
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as started; getType and the write methods
         * do nothing and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Picks a contact whose number carries a +86 prefix, spaces and dashes, and checks that the
     * search box and the user/find param both end up as the bare 13700000000.
     */
    @Test
    public void aContactsNumberIsSearchedCleaned() throws Exception {
        MibabyApplication app = loginAs(PARENT);
        // The permission is granted and the provider registered under the com.android.contacts
        // authority before any screen opens, so the contact picker's query reaches Contacts.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        answer("http://api.service.example/user/find", "{\"code\":\"20004\",\"message\":\"\",\"entity\":"
                + "[{\"uid\":\"13700000000\",\"user_id\":\"u3\",\"utype\":\"2\",\"name\":\"王奶奶\",\"portrait\":\"\"}]}");
        MiChildPageSearch search = Robolectric.buildActivity(MiChildPageSearch.class,
                new Intent().putExtra("childId", "k1")).setup().get();
        search.findViewById(R.id.familysearchcontact).performClick();
        Intent contact = shadowOf(search).getNextStartedActivity();
        assertEquals(MiChildPageContact.class.getName(), contact.getComponent().getClassName());

        // Clicking row 0 of the picker starts a new search screen carrying the chosen number, and
        // that Intent is built into a second MiChildPageSearch.
        MiChildPageContact picker = Robolectric.buildActivity(MiChildPageContact.class, contact).setup().get();
        ListView contacts = picker.findViewById(R.id.contact_list);
        shadowOf(contacts).performItemClick(0);
        Intent again = shadowOf(picker).getNextStartedActivity();
        MiChildPageSearch found = Robolectric.buildActivity(MiChildPageSearch.class, again).setup().get();
        // found.adapter being set shows that the user/find reply listing u3 has been received.
        waitFor(() -> found.adapter != null);
        assertEquals("13700000000", found.search_text.getText().toString());
        assertEquals("13700000000", ApiStandIn.fieldsOf("user/find").get("param"));
        assertEquals("王奶奶", text(found.adapter.getView(0, null, found.lv), R.id.textview_listview_name));
    }

    /**
     * Deletes k1 while the children list reply (at ChildListTest's CHILDREN URL) holds only k2.
     * Main is therefore started with childNum 1, and k2 becomes the current child.
     */
    @Test
    public void removingTheChildGoesToMainWithTheOthers() throws Exception {
        MibabyApplication app = loginAs(PARENT);
        MiChildPage page = openPage();
        answer("http://api.service.example/child/del", "{\"code\":\"21002\",\"message\":\"\",\"entity\":null}");
        answer(ChildListTest.CHILDREN, "{\"code\":\"12000\",\"message\":\"\",\"entity\":"
                + "[{\"child_id\":\"k2\",\"name\":\"小红\",\"gender\":\"2\",\"status\":\"0\",\"is_creator\":\"1\"}]}");
        // The delete item sits in the popup that child_container_publish opens, so that click has
        // to come first.
        page.findViewById(R.id.child_container_publish).performClick();
        page.popupWindow.getContentView().findViewById(R.id.delete_baby_item).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The Main Intent and the new current child are read only after the page is finishing.
        waitFor(page::isFinishing);
        assertEquals("k1", ApiStandIn.fieldsOf("child/del").get("child_id"));
        Intent main = shadowOf(page).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("childNum", -1));
        assertEquals("k2", app.getCurrentChild().getId());
    }
}
