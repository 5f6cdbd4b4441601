/*
 * Follows one post, p1, from the circle list into its detail screen, likes it, posts a reply and
 * hands the result back to the circle. POST serves as both the list item and the detail entity, so
 * the list and the detail agree. The circle is reached by tapping header cell 1 on the discovery
 * screen, and the detail is started for a result. The test feeds the detail's result intent back
 * with receiveResult, so the list updates its like count without a new fetch.
 */
package com.elneto.mibaby.discover;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.discover.activity.DiscoveryActivity;
import com.elneto.mibaby.discover.parentcircle.activity.CircleDetail;
import com.elneto.mibaby.discover.parentcircle.activity.ParentalCircle;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Parent circle: the posts, a post with its comments and likes. */
public class ParentCircleTest extends AppTestCase {

    /**
     * Posted by u2, not the logged-in parent, with one like from u3 and one top-level reply whose
     * reply-to fields are empty; this fixes the counts asserted below.
     */
    static final String POST = "{\"pz_id\":\"p1\",\"user_id\":\"u2\",\"send_name\":\"李妈妈\",\"title\":\"今天去公园\","
            + "\"public_time\":1700000000,\"is_zan\":0,\"count_like\":1,\"count_reply\":1,\"is_video\":0,\"image_count\":0,\"image\":[],"
            + "\"like\":[{\"user_id\":\"u3\",\"name\":\"王爸爸\"}],"
            + "\"reply\":[{\"content\":\"真好\",\"user_id_send\":\"u3\",\"user_name_send\":\"王爸爸\",\"user_name_reply\":\"\","
            + "\"user_id_reply\":\"\",\"reply_id\":\"r1\",\"time\":\"1700000100\"}]}";

    @Test
    public void aPostIsOpenedLikedAndAnswered() throws Exception {
        loginAs(PARENT);
        answer("http://api.kindergarten.example/parentingZone/get",
                "{\"code\":\"29002\",\"entity\":{\"background\":\"\",\"pzlist\":[" + POST + "]}}");
        answer("http://api.kidsapp.example/parentingZone/getDetailed", "{\"code\":\"20004\",\"entity\":" + POST + "}");
        // The like reply returns the new count and likers, 2 once the current user is added.
        answer("http://api.example/parentingZone/like", "{\"code\":\"16004\",\"entity\":{\"count_like\":2,\"like\":["
                + "{\"user_id\":\"u3\",\"name\":\"王爸爸\"},{\"user_id\":\"u1\",\"name\":\"测试\"}]}}");
        answer("https://l.kinder.example/parentingZone/reply", "{\"code\":\"14001\",\"message\":\"回复成功\",\"entity\":\"\"}");

        DiscoveryActivity discover = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        discover.gridAdapter.getView(1, null, discover.mGridView_line1).findViewById(R.id.item_layout).performClick();
        Intent open = shadowOf(discover).getNextStartedActivity();
        ParentalCircle circle = Robolectric.buildActivity(ParentalCircle.class, open).setup().get();
        waitFor(() -> circle.mCircleModels.size() == 1);
        ListView posts = circle.pullToRefreshCircle.getRefreshableView();
        View row = circle.mCircleAdapter.getView(0, null, posts);
        assertEquals("李妈妈", ((TextView) row.findViewById(R.id.user_name)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.like)).getText().toString());

        // The tap goes to the row's container, which starts the detail for a result rather than
        // with a plain start.
        row.findViewById(R.id.ll_container).performClick();
        Intent detailIntent = shadowOf(circle).getNextStartedActivityForResult().intent;
        assertEquals("p1", detailIntent.getStringExtra("pz_id"));
        CircleDetail detail = Robolectric.buildActivity(CircleDetail.class, detailIntent).setup().get();
        // The detail loads after setup; the content view shows only once the post is in, and the
        // single reply lands in comments.
        waitFor(() -> detail.rlContent.getVisibility() == View.VISIBLE && detail.comments.size() == 1);
        assertEquals("1条回复", detail.comment_count.getText().toString());
        assertEquals(View.GONE, detail.container_publish.getVisibility()); // another parent's post
        // The post heads the comments, after the pull-to-refresh row: a tap on it answers no comment.
        detail.mLvReply.getRefreshableView().performItemClick(null, 1, 1);

        detail.vg_like.performClick();
        // The like count text is updated from the like reply, going from 1 to 2.
        waitFor(() -> "2".equals(detail.likeCount.getText().toString()));
        detail.etInput.setText("好可爱");
        detail.btnReply.performClick();
        // The reply request finishes off the main thread, so the test waits until its fields are
        // recorded.
        waitFor(() -> ApiStandIn.fieldsOf("parentingZone/reply") != null);
        Map<String, String> reply = ApiStandIn.fieldsOf("parentingZone/reply");
        assertEquals("好可爱", reply.get("content"));
        assertEquals("p1", reply.get("pz_id"));

        // Back in the circle, the post shows the new like count.
        shadowOf(circle).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // The count of 2 can only come from the detail's result intent, since no new list fetch
        // was made.
        assertEquals(2, circle.mCircleModels.get(0).getCount_like());
    }
}
