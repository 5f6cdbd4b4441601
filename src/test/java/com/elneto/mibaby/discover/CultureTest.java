/*
 * Reaches the classical culture list the way a user does, by tapping the third header cell on the
 * discovery screen, then checks listing, opening an article, paging on pull-up, and the empty and
 * error layouts. open() builds the list activity from the intent the discovery screen started, so
 * the extras the tests see come from the real tap. Each test registers its reply for URL before
 * calling open(), because the list fetches page one during setup.
 */
package com.elneto.mibaby.discover;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.discover.activity.ClassicalCultureListActivity;
import com.elneto.mibaby.discover.activity.DiscoveryActivity;
import com.elneto.mibaby.webview.WebParentChild;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The classical culture list the discover header's "国学经典" opens, with its empty and error states. */
public class CultureTest extends AppTestCase {

    /**
     * Shared by both tests; the second test registers it again to change the reply between two
     * requests.
     */
    static final String URL = "http://api.kidsapp.example/Discover/getChinaCultureTraditional";

    private ClassicalCultureListActivity open() {
        DiscoveryActivity discover = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        // Position 2 of the header grid is the culture entry; getView with a null convert view
        // inflates a fresh cell whose item_layout is then tapped.
        discover.gridAdapter.getView(2, null, discover.mGridView_line1).findViewById(R.id.item_layout).performClick();
        Intent intent = shadowOf(discover).getNextStartedActivity();
        assertEquals(ClassicalCultureListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ClassicalCultureListActivity.class, intent).setup().get();
    }

    @Test
    public void articlesAreListedPagedAndOpened() throws Exception {
        loginAs(PARENT);
        answer(URL, "{\"code\":\"20004\",\"entity\":[{\"cct_id\":\"c1\",\"title\":\"三字经\",\"abstract\":\"人之初\","
                + "\"url\":\"http://content.example/c1\",\"img_url\":\"http://content.example/c1.png\",\"time\":\"2024-03-01 08:00:00\"}]}");
        ClassicalCultureListActivity screen = open();
        // Waiting on visibility as well as size makes sure the list has left its loading state,
        // not just received data.
        waitFor(() -> screen.cultureList.size() == 1 && screen.cultureListView.getVisibility() == View.VISIBLE);
        ListView list = screen.cultureListView.getRefreshableView();
        assertEquals("人之初", ((TextView) screen.adapter.getView(0, null, list).findViewById(R.id.content)).getText().toString());

        // Position 1, not 0, because the pull-to-refresh list puts a header row at 0, so article
        // c1 sits at 1.
        list.performItemClick(null, 1, 1);
        Intent article = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebParentChild.class.getName(), article.getComponent().getClassName());
        assertEquals("http://content.example/c1", article.getStringExtra("url"));
        assertEquals("c1", article.getStringExtra("cct_id"));
        assertEquals("culture", article.getStringExtra("from"));

        // The user pulls the list up past its end.
        long t = SystemClock.uptimeMillis();
        // Down at y 400 and a move to y 100 drag the list up by 300 pixels past its end, which the
        // pull-to-refresh view takes as a request for the next page.
        screen.cultureListView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
        screen.cultureListView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 100, 0));
        screen.cultureListView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 100, 0));
        waitFor(() -> screen.cultureList.size() == 2);
        // The same reply is served again for the second page, giving two items; the request
        // carries page 2 and the activity's counter advances to match.
        assertEquals("2", ApiStandIn.fieldsOf("getChinaCultureTraditional").get("page"));
        assertEquals(2, screen.mPage);
    }

    @Test
    public void noArticlesAndErrorsHaveTheirViews() throws Exception {
        loginAs(PARENT);
        answer(URL, "{\"code\":\"20005\",\"entity\":[]}");
        ClassicalCultureListActivity screen = open();
        waitFor(() -> screen.noCuture.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.cultureListView.getVisibility());

        // After the empty state, a reply with a different code followed by a reload tap must swap
        // the empty view for the error view, so the two never show together.
        answer(URL, "{\"code\":\"50000\",\"entity\":[]}");
        screen.reload.performClick();
        waitFor(() -> screen.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.noCuture.getVisibility());
    }
}
