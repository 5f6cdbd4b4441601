/*
 * Opens the discovery screen through the main activity's discover tab and walks its parts: the
 * advert list and its first page, the first tab's banner and grid entries, the third tab's banner
 * and entry, and the header's camera entry. Both replies are registered before openDiscover, since
 * the advert list and banners load during setup. Each tap is checked through the shadow's next
 * started intent, which consumes it, so the asserts read the intents in the same order as the
 * taps. The second test covers an advert list the server refuses.
 */
package com.elneto.mibaby.discover;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.discover.activity.ChildMusicActivity;
import com.elneto.mibaby.discover.activity.DevActivity;
import com.elneto.mibaby.discover.activity.DiscoveryActivity;
import com.elneto.mibaby.discover.babycamera.activity.CameraListActivity;
import com.elneto.mibaby.webview.ADWebViewActivity;
import com.elneto.mibaby.webview.WebParentChild;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The discover tab: adverts, the three tabs with their banners and entries, the header's entries. */
public class DiscoverTest extends AppTestCase {

    /**
     * Carries only arr1 and arr3; the first and third tabs read their banners from these, and the
     * test checks both.
     */
    static final String BANNERS = "{\"code\":\"20004\",\"entity\":{"
            + "\"arr1\":[{\"adv_id\":\"b1\",\"title\":\"亲子活动\",\"url\":\"http://content.example/b1\",\"img_url\":\"http://content.example/b1.png\"}],"
            + "\"arr3\":[{\"adv_id\":\"b3\",\"title\":\"社区活动\",\"url\":\"http://content.example/b3\",\"img_url\":\"http://content.example/b3.png\"}]}}";

    /**
     * Builds the discovery screen from the intent Main actually started, so the test also proves
     * the tab is wired.
     */
    private DiscoveryActivity openDiscover() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.tabDiscover).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DiscoveryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DiscoveryActivity.class, intent).setup().get();
    }

    /**
     * Inflates a fresh cell with a null convert view, so taps reach its own listeners without the
     * grid being laid out.
     */
    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void adsTabsAndEntriesOpenTheirScreens() throws Exception {
        loginAs(PARENT);
        answer("http://api.service.example/Discover/index", "{\"code\":\"27000\",\"entity\":{\"list\":["
                + "{\"adv_id\":\"a1\",\"title\":\"育儿知识\",\"abstract\":\"睡眠的重要\",\"url\":\"http://content.example/a1\",\"img_url\":\"http://content.example/a1.png\"}]}}");
        answer("http://api.example/advert/getAdvertisements", BANNERS);
        DiscoveryActivity screen = openDiscover();
        // Opened as a tab from Main, the screen hides its back button.
        assertEquals(View.GONE, screen.findViewById(R.id.back).getVisibility());
        waitFor(() -> screen.advertList.size() == 1 && screen.fragment0.banner.getVisibility() == View.VISIBLE);
        // The first request asks for page 1 in field p.
        assertEquals("1", ApiStandIn.fieldsOf("Discover/index").get("p"));
        ListView list = screen.advertListView.getRefreshableView();
        assertEquals("睡眠的重要", ((TextView) screen.advertListAdapter.getView(0, null, list).findViewById(R.id.content)).getText().toString());
        // Ahead of the adverts: the pull-to-refresh row and the tabs' header.
        list.performItemClick(null, 2, 2);
        Intent advert = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebParentChild.class.getName(), advert.getComponent().getClassName());
        assertEquals("http://content.example/a1", advert.getStringExtra("url"));
        assertEquals("a1", advert.getStringExtra("adv_id"));

        assertEquals("宝妈日记", screen.tab.getTabAt(1).getText().toString());
        // Gives the banner 100 ms on the main looper to build its pager, so the ViewPager is in
        // place as its first child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPager pages = (ViewPager) screen.fragment0.banner.getChildAt(0);
        // There is one page for the single arr1 entry, so child 0 is banner b1.
        assertEquals(1, pages.getAdapter().getCount());
        pages.getChildAt(0).performClick();
        Intent banner = shadowOf(screen).getNextStartedActivity();
        assertEquals(ADWebViewActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("http://content.example/b1", banner.getStringExtra("url"));
        assertEquals("b1", banner.getStringExtra("ADId"));
        // Cells 1 and 2 of the first tab's grid open the music list and a DevActivity titled 动画片.
        cell(screen.fragment0.mGridView_line1, 1).findViewById(R.id.item_layout).performClick();
        assertEquals(ChildMusicActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        cell(screen.fragment0.mGridView_line1, 2).findViewById(R.id.item_layout).performClick();
        Intent dev = shadowOf(screen).getNextStartedActivity();
        assertEquals(DevActivity.class.getName(), dev.getComponent().getClassName());
        assertEquals("动画片", dev.getStringExtra("title"));
        // The third tab's fragment may not have built its banner yet, so the wait checks for null
        // before checking visibility.
        screen.tab.getTabAt(2).select();
        waitFor(() -> screen.fragment2.banner != null && screen.fragment2.banner.getVisibility() == View.VISIBLE);
        cell(screen.fragment2.mGridView_line1, 0).findViewById(R.id.item_layout).performClick();
        assertEquals("达人分享", shadowOf(screen).getNextStartedActivity().getStringExtra("title"));

        // Cell 0 of the header's own grid, outside the tabs, opens the camera list.
        cell(screen.mGridView_line1, 0).findViewById(R.id.item_layout).performClick();
        assertEquals(CameraListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAdvertListTheServerRefusesShowsTheErrorView() throws Exception {
        loginAs(PARENT);
        // A refused code with a message must end in the error layout with the loading layout gone,
        // so the two never show at once.
        answer("http://api.service.example/Discover/index", "{\"code\":\"27001\",\"message\":\"获取失败\"}");
        DiscoveryActivity screen = openDiscover();
        waitFor(() -> screen.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.isGettingLayout.getVisibility());
    }
}
