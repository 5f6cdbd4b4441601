/*
 * Follows the parent circle from a post's likers to one liker's own posts, and then through the
 * paging of those posts. The likers grid is filled from getLikeInfo. Tapping a cell's image starts
 * CirclePersonal with that liker's user_id, and the test builds that screen from the captured
 * intent. The paging test reaches the list's scroll listener through reflection and fires an idle
 * scroll state to load the next page. Before that it swaps the answer so the second page brings a
 * new post.
 */
package com.elneto.mibaby.discover;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.discover.parentcircle.activity.CirclePersonal;
import com.elneto.mibaby.discover.parentcircle.activity.GrideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Parent circle: who liked a post (as the post's "more" button opens it) and a person's posts. */
public class CircleLikersTest extends AppTestCase {

    @Test
    public void whoLikedAPostAndTheirPosts() throws Exception {
        loginAs(PARENT);
        // Two likers are answered, so the second cell, index 1, belongs to user u4.
        answer("http://api.kidsapp.example/parentingZone/getLikeInfo", "{\"code\":\"20004\",\"entity\":["
                + "{\"user_id\":\"u3\",\"name\":\"王爸爸\"},{\"user_id\":\"u4\",\"name\":\"赵妈妈\"}]}");
        answer("http://api.kindergarten.example/parentingZone/getOneList",
                "{\"code\":\"29002\",\"entity\":{\"user_name\":\"赵妈妈\",\"background\":\"\",\"pzlist\":[{\"pz_id\":\"p2\",\"user_id\":\"u4\",\"send_name\":\"赵妈妈\",\"title\":\"周末\",\"public_time\":1700000000,\"image\":[]}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrideActivity.class).putExtra("pz_id", "p1");
        GrideActivity likers = Robolectric.buildActivity(GrideActivity.class, intent).setup().get();
        waitFor(() -> likers.likeInfo.size() == 2);
        GridView grid = likers.ptrGrid.getRefreshableView();
        // Asks the adapter for the view directly instead of waiting for the grid to lay out.
        View second = likers.adapter.getView(1, null, grid);
        assertEquals("赵妈妈", ((TextView) second.findViewById(R.id.name)).getText().toString());

        second.findViewById(R.id.image).performClick();
        // The image click does not open the screen itself; the started intent is captured and
        // built by hand below.
        Intent personal = shadowOf(likers).getNextStartedActivity();
        assertEquals(CirclePersonal.class.getName(), personal.getComponent().getClassName());
        assertEquals("u4", personal.getStringExtra("user_id"));
        CirclePersonal screen = Robolectric.buildActivity(CirclePersonal.class, personal).setup().get();
        waitFor(() -> screen.mCircleModels.size() == 1);
        assertEquals("赵妈妈", screen.title_name.getText().toString());
        assertEquals("u4", ApiStandIn.fieldsOf("parentingZone/getOneList").get("user_id"));
        // One post loaded, so the empty view must not be showing.
        assertTrue(screen.empty.getVisibility() != View.VISIBLE);
    }

    @Test
    public void theNextPageOfAPersonsPostsIsAdded() throws Exception {
        loginAs(PARENT);
        // Page template with the post id and title left as format slots, so each page differs only
        // in its one post.
        String page = "{\"code\":\"29002\",\"entity\":{\"user_name\":\"赵妈妈\",\"background\":\"\",\"pzlist\":[{\"pz_id\":\"%s\","
                + "\"user_id\":\"u4\",\"send_name\":\"赵妈妈\",\"title\":\"%s\",\"public_time\":1700000000,\"image\":[]}]}}";
        answer("http://api.kindergarten.example/parentingZone/getOneList", String.format(page, "p2", "周末"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CirclePersonal.class).putExtra("user_id", "u4");
        CirclePersonal screen = Robolectric.buildActivity(CirclePersonal.class, intent).setup().get();
        waitFor(() -> screen.mCircleModels.size() == 1);

        // Registered after the first page has loaded, so only the next request gets p3.
        answer("http://api.kindergarten.example/parentingZone/getOneList", String.format(page, "p3", "春游"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The listener is read from AbsListView's private mOnScrollListener field, because no
        // public getter returns it.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(screen.listView, "mOnScrollListener");
        // An idle scroll state is what asks the screen for its next page.
        scroll.onScrollStateChanged(screen.listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> screen.getMoreDataTask != null && screen.getMoreDataTask.getStatus() == AsyncTask.Status.FINISHED);
        // The request must carry page "2", and the new post is appended after the first.
        assertEquals("2", ApiStandIn.fieldsOf("parentingZone/getOneList").get("page"));
        assertEquals(2, screen.mCircleModels.size());
        assertEquals("p3", screen.mCircleModels.get(1).pz_id);
        // After a page of one item the screen still allows loading more.
        assertTrue(screen.canLoadMore);
    }
}
