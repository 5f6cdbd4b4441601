/*
 * Opens the three kinds of consensus record from intents carrying only an id and, in one case, a
 * source flag. Each test logs in as a teacher and registers the detail answer before setup()
 * starts the request. It then waits on screen state and checks both the id sent to the server and
 * the title rendered in the header view. The album test also follows the second request for
 * replies that comes after the album itself loads.
 */
package com.elneto.mibaby.consensus;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;

/** The records of the consensus list that open a school notice, a policy notice or an album (intents as WatchDogActivity makes them). */
public class WatchDogRecordsTest extends AppTestCase {

    @Test
    public void schoolNoticeRecordShowsTheNotice() throws Exception {
        loginAs(TEACHER);
        answer("http://api.example/school/getNoticeInfo", "{\"code\":\"14000\",\"entity\":{\"notice_id\":\"n1\","
                + "\"title\":\"放假通知\",\"portrait\":\"http://img.example/t.jpg\",\"notice\":\"明天放假\",\"time\":\"1600000000\",\"keyword\":[\"放假\"]}}");
        // from 1 is the source flag; the next test leaves it out to cover the path taken without a
        // source.
        Intent intent = new Intent().putExtra("noticeId", "n1").putExtra("from", 1);
        SchoolNoticeDetail detail = Robolectric.buildActivity(SchoolNoticeDetail.class, intent).setup().get();
        // mDetail is set once the notice has been parsed, so the header title can be read right
        // after.
        waitFor(() -> detail.mDetail != null);

        assertEquals("n1", ApiStandIn.fieldsOf("getNoticeInfo").get("notice_id"));
        assertEquals("放假通知", ((TextView) detail.headerView.findViewById(R.id.tvTitles)).getText().toString());
    }

    @Test
    public void schoolNoticeOpenedWithoutASourceShowsTheNotice() throws Exception {
        loginAs(TEACHER);
        answer("http://api.example/school/getNoticeInfo", "{\"code\":\"14000\",\"entity\":{\"notice_id\":\"n2\","
                + "\"title\":\"开学通知\",\"portrait\":\"http://img.example/t.jpg\",\"notice\":\"九月一日开学\",\"time\":\"1600000000\"}}");
        Intent intent = new Intent().putExtra("noticeId", "n2");
        SchoolNoticeDetail detail = Robolectric.buildActivity(SchoolNoticeDetail.class, intent).setup().get();
        // Without a source the test cannot watch mDetail, so it waits for the recorded request and
        // the content view turning visible.
        waitFor(() -> ApiStandIn.fieldsOf("getNoticeInfo") != null && detail.rlContent.getVisibility() == View.VISIBLE);

        assertEquals("n2", ApiStandIn.fieldsOf("getNoticeInfo").get("notice_id"));
        assertEquals("开学通知", ((TextView) detail.headerView.findViewById(R.id.tvTitles)).getText().toString());
    }

    @Test
    public void policyNoticeRecordShowsTheNotice() throws Exception {
        loginAs(TEACHER);
        answer("http://api.example/bureau/getPolicyNoticeInfo", "{\"code\":\"14000\",\"entity\":{\"notice_id\":\"p1\","
                + "\"title\":\"防疫通知\",\"notice\":\"勤洗手\",\"time\":\"1600000000\"}}");
        Intent intent = new Intent().putExtra("noticeId", "p1");
        WatchDogPolicyNoticeDetailActivity detail = Robolectric.buildActivity(WatchDogPolicyNoticeDetailActivity.class, intent).setup().get();
        // The policy screen is waited on the same way, by request and content visibility.
        waitFor(() -> ApiStandIn.fieldsOf("getPolicyNoticeInfo") != null && detail.rlContent.getVisibility() == View.VISIBLE);

        assertEquals("p1", ApiStandIn.fieldsOf("getPolicyNoticeInfo").get("notice_id"));
        assertEquals("防疫通知", ((TextView) detail.headerView.findViewById(R.id.tvTitles)).getText().toString());
    }

    @Test
    public void albumRecordShowsItsPicturesAndComments() throws Exception {
        loginAs(TEACHER);
        answer("http://api.example/school/getAlbumInfo", "{\"code\":\"18000\",\"entity\":{\"album_id\":\"a1\",\"title\":\"春游\","
                + "\"content\":\"好玩\",\"name\":\"王老师\",\"time\":\"1600000000\",\"image\":[\"http://img.example/1.jpg\",\"http://img.example/2.jpg\"]}}");
        // Replies come from a different host and answer with an empty list, so only the request
        // fields are checked.
        answer("http://api.service.example/album/getReply", "{\"code\":\"20004\",\"entity\":[]}");
        Intent intent = new Intent().putExtra("consensus_id", "a1");
        WatchDogAlbumDetailActivity detail = Robolectric.buildActivity(WatchDogAlbumDetailActivity.class, intent).setup().get();
        // The two image URLs become the adapter's two data items.
        waitFor(() -> detail.mRecyclerAdapter.mDatas.size() == 2);

        assertEquals("a1", ApiStandIn.fieldsOf("getAlbumInfo").get("album_id"));
        // The adapter reports two items beyond the two pictures.
        assertEquals(4, detail.mRecyclerAdapter.getItemCount());
        // Replies are requested separately from the album, so they get their own wait.
        waitFor(() -> ApiStandIn.fieldsOf("album/getReply") != null);
        assertEquals("a1", ApiStandIn.fieldsOf("album/getReply").get("album_id"));
    }
}
