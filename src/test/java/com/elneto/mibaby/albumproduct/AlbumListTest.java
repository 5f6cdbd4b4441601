/*
 * Drives the photo-book screens under Robolectric by writing each API answer into the data folder
 * before the screen that asks for it is built, then checks what the screens show and which fields
 * ApiStandIn recorded for each request. Each test logs in as a parent or a teacher, answers both
 * list URLs of the home screen, builds the activity and polls with waitFor until the background
 * load has reached the main looper. Intents captured from one screen are passed to the next
 * screen's build, so extras travel as they do between screens in the app.
 */
package com.elneto.mibaby.albumproduct;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.activity.AlbumHelpActivity;
import com.elneto.mibaby.albumproduct.activity.AlbumListActivity;
import com.elneto.mibaby.albumproduct.activity.ParentMadeActivity;
import com.elneto.mibaby.albumproduct.activity.TemplateDetailActivity;
import com.elneto.mibaby.albumproduct.albumTemplate.stickercamera.app.camera.ui.PhotoProcessActivity;
import com.elneto.mibaby.albumproduct.fragment.AlbumTemplateFragment;
import com.elneto.mibaby.albumproduct.fragment.ReferralStatsFragment;
import com.elneto.mibaby.albumproduct.fragment.SavedAlbumFragment;
import com.elneto.mibaby.api.URLs;
import com.elneto.mibaby.asyncupload.Uploads;
import com.elneto.mibaby.views.ChildAlbumDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo-book home: templates and a template's product page, my albums with share, referral statistics, help. */
public class AlbumListTest extends AppTestCase {
    /**
     * An empty album list reply; tests that never open the my-albums page still answer its URL, so
     * any load of it during the test gets JSON instead of the 404 an unanswered URL gives.
     */
    private static final String NO_SAVED = "{\"code\":\"40400\",\"message\":\"\",\"entity\":[]}";

    /**
     * The fragments publish themselves through static fields that outlive a test, so they are
     * nulled before each test; a field read after setup then holds only an instance made by this
     * test's screen.
     */
    @Before
    public void freshPages() {
        Uploads.startAsANewProcess();
        AlbumTemplateFragment.fragment = null;
        SavedAlbumFragment.fragment = null;
        ReferralStatsFragment.fragment = null;
    }

    @Test
    public void aTemplateOpensItsProductPageWhichStartsAnAlbum() throws Exception {
        loginAs(PARENT);
        answer("http://api.example/ChildAlbum/getMyAlbumList", NO_SAVED);
        // Three templates are answered but the wait below is for a size of 2: the adapter pairs
        // templates into rows, so row 0 holds t1 and t2 and row 1 holds t3 alone.
        answer("http://api.service.example/ChildAlbum/getTemplateList", "{\"code\":\"40000\",\"message\":\"\",\"entity\":["
                + "{\"template_id\":\"t1\",\"title\":\"成长记\",\"image\":\"http://content.example/t1.jpg\",\"buy_num\":5},"
                + "{\"template_id\":\"t2\",\"title\":\"毕业册\",\"image\":\"http://content.example/t2.jpg\",\"date_type\":2},"
                + "{\"template_id\":\"t3\",\"title\":\"童年\",\"image\":\"http://content.example/t3.jpg\"}]}");
        AlbumListActivity list = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        final AlbumTemplateFragment templates = AlbumTemplateFragment.fragment;
        waitFor(() -> templates.albumTemplates.size() == 2);
        // The first load asks for page "1" of the template list.
        assertEquals("1", ApiStandIn.fieldsOf("ChildAlbum/getTemplateList").get("page"));
        View row = templates.adapter.getView(0, null, templates.listView);
        // The first slot of row 0 is t1, whose buy_num of 5 is shown with the suffix 人付款.
        assertEquals("5人付款", ((TextView) row.findViewById(R.id.tvBuyNum1)).getText().toString());
        // The second slot of row 0 is t2; its date_type of 2 in the JSON arrives as an int extra,
        // not a string.
        row.findViewById(R.id.rlItem2).performClick();
        Intent product = shadowOf(list).getNextStartedActivity();
        assertEquals(TemplateDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("t2", product.getStringExtra("templateId"));
        assertEquals(2, product.getIntExtra("dateType", 0));

        // Two editions: 精装 has two colours and two sizes (A4 at real price 99 with postage 10, A5
        // at 69 with 8); 简装 has one colour and one size (B5 at 45 with 6).
        answer("http://api.service.example/ChildAlbum/getTemplateDetail", "{\"code\":\"40020\",\"message\":\"\",\"entity\":"
                + "{\"template_id\":\"t2\",\"title\":\"毕业册\",\"buy_num\":8,\"template_url\":\"http://content.example/t2.html\","
                + "\"image\":[{\"oss_url\":\"http://content.example/t2a.jpg\"},{\"oss_url\":\"http://content.example/t2b.jpg\"}],"
                + "\"edition\":[{\"edition_name\":\"精装\",\"edition_id\":\"ed1\",\"cover_color\":[{\"color_code\":\"red\",\"color_name\":\"红色\"},"
                + "{\"color_code\":\"blue\",\"color_name\":\"蓝色\"}],\"cover_size\":[{\"size_code\":\"A4\",\"size_name\":\"A4\",\"price\":\"120\","
                + "\"real_price\":\"99\",\"postage\":\"10\"},{\"size_code\":\"A5\",\"size_name\":\"A5\",\"price\":\"80\",\"real_price\":\"69\",\"postage\":\"8\"}]},"
                + "{\"edition_name\":\"简装\",\"edition_id\":\"ed2\",\"cover_color\":[{\"color_code\":\"green\",\"color_name\":\"绿色\"}],"
                + "\"cover_size\":[{\"size_code\":\"B5\",\"size_name\":\"B5\",\"price\":\"50\",\"real_price\":\"45\",\"postage\":\"6\"}]}]}}");
        // have_cover 1 here is what later reaches the editor as the boolean extra hasCover true.
        answer("http://api.kindergarten.example/ChildAlbum/createAlbum", "{\"code\":\"40040\",\"message\":\"\",\"entity\":{\"album_id\":\"a9\",\"have_cover\":1}}");
        // The Intent captured from the list is reused, so the product page gets exactly the
        // templateId and dateType the list sent.
        final TemplateDetailActivity detail = Robolectric.buildActivity(TemplateDetailActivity.class, product).setup().get();
        waitFor(() -> detail.albumTemplateInfo != null);
        assertEquals("t2", ApiStandIn.fieldsOf("ChildAlbum/getTemplateDetail").get("template_id"));
        // Before any choice the page shows the first edition's first size: real_price 99, not
        // price 120, with a ￥ sign, and its postage of 10.
        assertEquals("￥99", detail.tvPrice.getText().toString());
        assertEquals("快递：10", detail.tvExpress.getText().toString());
        assertEquals(2, detail.rgEdition.getChildCount());
        assertEquals(2, detail.rgCoverColor.getChildCount());

        // another edition brings its own colours and sizes; then a colour and a size of it
        detail.rgEdition.getChildAt(1).performClick();
        // Choosing 简装 rebuilds the colour and size groups from that edition alone, so each drops
        // to one button and the price becomes B5's real_price 45.
        assertEquals(1, detail.rgCoverColor.getChildCount());
        assertEquals(1, detail.rgCoverSize.getChildCount());
        assertEquals("￥45", detail.tvPrice.getText().toString());
        // Back on 精装 the groups are rebuilt again; picking index 1 in each selects blue and A5,
        // and the price and postage follow the size: 69 and 8.
        detail.rgEdition.getChildAt(0).performClick();
        detail.rgCoverColor.getChildAt(1).performClick();
        detail.rgCoverSize.getChildAt(1).performClick();
        assertEquals("￥69", detail.tvPrice.getText().toString());
        assertEquals("快递：8", detail.tvExpress.getText().toString());

        // Begin design shows a confirmation dialog; its sure button sends createAlbum.
        detail.tvBeginDesign.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest instanceof ChildAlbumDialog) {
            // on a mobile network the app asks first
            latest.findViewById(R.id.positiveButton).performClick();
        }
        // An activity start is recorded only once the createAlbum answer has come back on the main
        // looper, so this also waits for the request.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Map<String, String> fields = ApiStandIn.fieldsOf("ChildAlbum/createAlbum");
        // The request carries the codes of the choices (color_code and size_code), not their
        // display names.
        assertEquals("t2", fields.get("template_id"));
        assertEquals("ed1", fields.get("edition_id"));
        assertEquals("blue", fields.get("cover_color"));
        assertEquals("A5", fields.get("cover_size"));
        Intent editor = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoProcessActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("a9", editor.getStringExtra("albumId"));
        // The edition name, the boolean form of have_cover and the caller's simple class name all
        // travel as extras to the editor.
        assertEquals("精装", editor.getStringExtra("editionName"));
        assertEquals(true, editor.getBooleanExtra("hasCover", false));
        assertEquals("TemplateDetailActivity", editor.getStringExtra("from"));
    }

    @Test
    public void anEditionChosenInTheDialogGoesOnWithItsOwnPrice() throws Exception {
        loginAs(PARENT);
        answer("http://api.service.example/ChildAlbum/getTemplateDetail", "{\"code\":\"40020\",\"message\":\"\",\"entity\":"
                + "{\"template_id\":\"t2\",\"title\":\"毕业册\",\"image\":[{\"oss_url\":\"http://content.example/t2a.jpg\"}],\"edition\":["
                + "{\"edition_name\":\"精装\",\"edition_id\":\"ed1\",\"cover_color\":[{\"color_code\":\"red\",\"color_name\":\"红色\"}],"
                + "\"cover_size\":[{\"size_code\":\"A4\",\"size_name\":\"A4\",\"price\":\"120\",\"real_price\":\"99\",\"postage\":\"10\"}]},"
                + "{\"edition_name\":\"简装\",\"edition_id\":\"ed2\",\"cover_color\":[{\"color_code\":\"green\",\"color_name\":\"绿色\"}],"
                + "\"cover_size\":[{\"size_code\":\"B5\",\"size_name\":\"B5\",\"price\":\"50\",\"real_price\":\"45\",\"postage\":\"6\"}]}]}}");
        // Only templateId is given here; this flow needs no dateType.
        Intent product = new Intent(RuntimeEnvironment.getApplication(), TemplateDetailActivity.class).putExtra("templateId", "t2");
        final TemplateDetailActivity detail = Robolectric.buildActivity(TemplateDetailActivity.class, product).setup().get();
        waitFor(() -> detail.albumTemplateInfo != null);
        // Begin design here shows the edition choice dialog with its own rgEdition group, separate
        // from the page's group.
        detail.tvBeginDesign.performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        View simple = ((ViewGroup) select.findViewById(R.id.rgEdition)).getChildAt(1);
        assertTrue(simple.isShown());
        simple.performClick();
        // The page shows 简装's real_price 45 and postage 6, while the price field it keeps holds
        // 50, the edition's price entry rather than real_price.
        assertEquals("￥45", detail.tvPrice.getText().toString());
        assertEquals("快递：6", detail.tvExpress.getText().toString());
        // what the editor is opened with
        assertEquals("50", detail.price);
        assertEquals("6", detail.express);
    }

    @Test
    public void myAlbumsShowAgainWhenAFailedLoadIsReloaded() throws Exception {
        loginAs(PARENT);
        answer("http://api.service.example/ChildAlbum/getTemplateList", "{\"code\":\"40000\",\"message\":\"\",\"entity\":[]}");
        // A reply with code 40401 and an empty object makes the my-albums page show its error view
        // instead of the list.
        answer("http://api.example/ChildAlbum/getMyAlbumList", "{\"code\":\"40401\",\"message\":\"稍后再试\",\"entity\":{}}");
        AlbumListActivity list = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        final SavedAlbumFragment saved = SavedAlbumFragment.fragment;
        // My albums is page 1 of the pager; the load is checked after switching to it.
        list.viewPager.setCurrentItem(1);
        waitFor(() -> saved.llError.getVisibility() == View.VISIBLE);
        // The same answer file is rewritten before the reload, so the second request gets the
        // one-album list.
        answer("http://api.example/ChildAlbum/getMyAlbumList", "{\"code\":\"40400\",\"message\":\"\",\"entity\":["
                + "{\"album_id\":\"a1\",\"template_id\":\"t1\",\"title\":\"成长记\",\"status\":2}]}");
        View reload = saved.llError.findViewById(R.id.btn_reload);
        assertTrue(reload.isShown());
        reload.performClick();
        // After a successful reload both the album and the list view are shown again, so the error
        // view no longer covers the list.
        waitFor(() -> saved.childAlbumInfos.size() == 1);
        assertTrue(saved.listView.isShown());
    }

    @Test
    public void myAlbumsOpenByTheirStatusAndTheListIsShared() throws Exception {
        loginAs(PARENT);
        answer("http://api.service.example/ChildAlbum/getTemplateList", "{\"code\":\"40000\",\"message\":\"\",\"entity\":[]}");
        answer("http://api.example/ChildAlbum/getMyAlbumList", "{\"code\":\"40400\",\"message\":\"\",\"entity\":["
                + "{\"album_id\":\"a1\",\"template_id\":\"t1\",\"title\":\"成长记\",\"status\":2,\"have_cover\":1,\"edition_name\":\"精装\"},"
                + "{\"album_id\":\"a2\",\"template_id\":\"t2\",\"title\":\"毕业册\",\"status\":4}]}");
        answer("http://api.kidsapp.example/ChildAlbum/share", "{\"code\":\"22001\",\"message\":\"\",\"entity\":"
                + "{\"url\":\"http://share.example/albums\",\"title\":\"一键作册\",\"content\":\"来做相册\"}}");
        AlbumListActivity list = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        // A parent gets no referral tab: the top item is gone and the pager has two pages; a
        // teacher gets three.
        assertEquals(View.GONE, list.rlTop3.getVisibility());
        assertEquals(2, list.fragmentList.size());
        final SavedAlbumFragment saved = SavedAlbumFragment.fragment;
        list.viewPager.setCurrentItem(1);
        waitFor(() -> saved.childAlbumInfos.size() == 2);
        // The menu button is hidden while the my-albums page is shown, so the test returns to page
        // 0 before opening the menu.
        assertEquals(View.GONE, list.container_publish.getVisibility());
        ListView rows = saved.listView;
        // Status 2 reads 未制作 and status 4 reads 已制作 in the row's status label.
        assertEquals("未制作", ((TextView) saved.adapter.getView(0, null, rows).findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("已制作", ((TextView) saved.adapter.getView(1, null, rows).findViewById(R.id.tvStatus)).getText().toString());

        // the pull-to-refresh header is row 0: an unmade album opens the editor, a made one the preview
        rows.performItemClick(rows, 1, 1);
        Intent editor = shadowOf(list).getNextStartedActivity();
        assertEquals(PhotoProcessActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("a1", editor.getStringExtra("albumId"));
        // Album a1 is unmade, so it opens the editor with have_cover 1 turned into hasCover true.
        assertEquals(true, editor.getBooleanExtra("hasCover", false));
        rows.performItemClick(rows, 2, 2);
        Intent preview = shadowOf(list).getNextStartedActivity();
        assertEquals("a2", preview.getStringExtra("albumId"));
        // The made album a2 passes its status, 4, as the int extra isMade to the page it opens.
        assertEquals(4, preview.getIntExtra("isMade", 0));

        list.viewPager.setCurrentItem(0);
        list.container_publish.performClick();
        // Share is an item of the menu's popup window; tapping it sends ChildAlbum/share with type
        // "3".
        list.popupWindow.getContentView().findViewById(R.id.tvShare).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertEquals("3", ApiStandIn.fieldsOf("ChildAlbum/share").get("type"));
        android.app.AlertDialog share = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the share list copies the returned URL to the clipboard.
        shadowOf(share).clickOnItem(2);
        ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://share.example/albums", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aTeacherFollowsTheReferralStatisticsOfEachClass() throws Exception {
        loginAs(TEACHER);
        answer("http://api.service.example/ChildAlbum/getTemplateList", "{\"code\":\"40000\",\"message\":\"\",\"entity\":[]}");
        answer("http://api.example/ChildAlbum/getMyAlbumList", NO_SAVED);
        // One class of 20 children with two albums; only a1 has finish counts.
        answer(URLs.GET_STATISTICS_LIST, "{\"code\":\"40700\",\"message\":\"\",\"entity\":{\"school_album_finish\":4,"
                + "\"class_statistics\":[{\"class_id\":\"c1\",\"class_name\":\"大一班\",\"class_child_number\":20,\"albums\":["
                + "{\"album_id\":\"a1\",\"title\":\"毕业册\",\"finish\":3,\"no_finish\":17},{\"album_id\":\"a2\",\"title\":\"成长记\"}]}]}}");
        AlbumListActivity list = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        assertEquals(View.VISIBLE, list.rlTop3.getVisibility());
        assertEquals(3, list.fragmentList.size());
        list.tvReferralStats.performClick();
        final ReferralStatsFragment stats = ReferralStatsFragment.fragment;
        // Statistics rows are per album, not per class, so one class with two albums gives two
        // rows.
        waitFor(() -> stats.referralStatsBeens.size() == 2);
        View first = stats.adapter.getView(0, null, stats.listView);
        // The class header joins the class name and the child count in full-width brackets: 大一班
        // with 20 gives 大一班（20人）.
        assertEquals("大一班（20人）", ((TextView) first.findViewById(R.id.tvClassName)).getText().toString());
        // The second album of the same class hides its class header, so the header appears only
        // over a class's first album.
        assertEquals(View.GONE, stats.adapter.getView(1, null, stats.listView).findViewById(R.id.rlTop).getVisibility());

        // With row 0 taken by the list's header, position 2 is the second album, a2, which opens
        // the parents' progress page for its class even without finish counts.
        stats.listView.performItemClick(stats.listView, 2, 2);
        Intent progress = shadowOf(list).getNextStartedActivity();
        assertEquals(ParentMadeActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals("c1", progress.getStringExtra("classId"));
        assertEquals("a2", progress.getStringExtra("albumId"));
    }

    @Test
    public void theMenuOpensTheHelpPage() throws Exception {
        loginAs(PARENT);
        answer("http://api.service.example/ChildAlbum/getTemplateList", "{\"code\":\"40000\",\"message\":\"\",\"entity\":[]}");
        answer("http://api.example/ChildAlbum/getMyAlbumList", NO_SAVED);
        AlbumListActivity list = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        list.container_publish.performClick();
        list.popupWindow.getContentView().findViewById(R.id.tvHelp).performClick();
        Intent help = shadowOf(list).getNextStartedActivity();
        assertEquals(AlbumHelpActivity.class.getName(), help.getComponent().getClassName());

        final AlbumHelpActivity page = Robolectric.buildActivity(AlbumHelpActivity.class, help).setup().get();
        // The image height is set once the page's background task has finished; its width is set
        // to the screen width.
        waitFor(() -> page.imgView.getLayoutParams().height > 0);
        assertEquals(page.screenWidth, page.imgView.getLayoutParams().width);
    }

    /** The help page's task may end on its pool thread after the page is first laid out. */
    @Test
    public void theHelpPageSizesItsImageWhenItsTaskEndsAfterTheFirstLayout() throws Exception {
        loginAs(PARENT);
        answer("http://api.service.example/ChildAlbum/getTemplateList", "{\"code\":\"40000\",\"message\":\"\",\"entity\":[]}");
        answer("http://api.example/ChildAlbum/getMyAlbumList", NO_SAVED);
        AlbumListActivity list = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        list.container_publish.performClick();
        View tvHelp = list.popupWindow.getContentView().findViewById(R.id.tvHelp);
        assertTrue(tvHelp.isShown());
        tvHelp.performClick();
        // The page's first pool task is held back and run on its own thread only after setup and
        // one idle of the main looper, so the sizing must still happen when the task ends after
        // the first layout.
        AlbumHelpActivity page = setupWithTaskAfterLayout(AlbumHelpActivity.class, shadowOf(list).getNextStartedActivity());
        waitFor(() -> page.imgView.getLayoutParams().height > 0);
    }
}
