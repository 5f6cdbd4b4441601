/*
 * Covers three screens reached from discovery. The mall web page loads the shop address from the
 * server reply, or a fixed page when there is none. The camera opening-time screen is fed a parsed
 * OpenTimeInfo through its intent, and the camera list starts live play when a camera is tapped.
 * Each test registers its replies before building its activity, because loading starts during
 * setup.
 */
package com.elneto.mibaby.discover;

import android.content.Intent;
import android.view.View;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.discover.activity.MallActivity;
import com.elneto.mibaby.discover.babycamera.activity.CameraListActivity;
import com.elneto.mibaby.discover.babycamera.activity.CameraOpenTimeActivity;
import com.elneto.mibaby.discover.babycamera.bean.OpenTimeInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.videogo.ui.realplay.AliLiveActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The mall page the discover screen opens; live play of a bought camera; the camera's opening times. */
public class MallAndCameraTest extends AppTestCase {

    private MallActivity openMall() {
        // The from extra names the discovery screen as the caller.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MallActivity.class).putExtra("from", "DiscoveryActivity");
        return Robolectric.buildActivity(MallActivity.class, intent).setup().get();
    }

    @Test
    public void theMallOpensTheShopAddressTheServerGives() throws Exception {
        loginAs(PARENT);
        answer("http://api.kidsapp.example/shop/shopUserAuth",
                "{\"code\":\"10000\",\"entity\":{\"shop_url\":\"http://mall.example/shop?u=u1\"}}");
        MallActivity screen = openMall();
        assertEquals("眯商城", screen.textView1.getText().toString());
        // The address arrives asynchronously, so the test waits for the web view's first load
        // before comparing.
        waitFor(() -> shadowOf(screen.wbDiscover).getLastLoadedUrl() != null);
        assertEquals("http://mall.example/shop?u=u1", shadowOf(screen.wbDiscover).getLastLoadedUrl());
    }

    @Test
    public void withoutAnAddressTheMallOpensItsOwnPage() throws Exception {
        loginAs(PARENT);
        // No reply is registered for shopUserAuth, so the screen falls back to its own page and
        // leaves the loading view shown.
        MallActivity screen = openMall();
        waitFor(() -> shadowOf(screen.wbDiscover).getLastLoadedUrl() != null);
        assertEquals("http://mall.example", shadowOf(screen.wbDiscover).getLastLoadedUrl());
        assertEquals(View.VISIBLE, screen.is_getting.getVisibility());
    }

    @Test
    public void aDayWithoutOpeningTimesIsClosed() throws Exception {
        // Day 1 has hours, day 6 has an empty string, and day 2 is absent altogether.
        OpenTimeInfo times = OpenTimeInfo.parse(new JSONObject().put("1", "08:00-11:30").put("6", ""));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraOpenTimeActivity.class).putExtra("openTimeInfo", times);
        CameraOpenTimeActivity screen = Robolectric.buildActivity(CameraOpenTimeActivity.class, intent).setup().get();
        assertEquals("08:00-11:30", screen.mondayTime.getText().toString());
        // An absent day shows the closed notice with its two leading spaces, while the empty
        // string for day 6 is shown as given, empty.
        assertEquals("  本日暂不开放", screen.tuesdayTime.getText().toString());
        assertEquals("", screen.staturdayTime.getText().toString());
    }

    @Test
    public void aBoughtCameraInItsOpenHoursPlaysLive() throws Exception {
        loginAs(PARENT);
        answer("http://api.kidsapp.example/Ysvideo/ListGet", "{\"code\":\"20004\",\"entity\":{\"accessToken\":\"tok\",\"devices\":["
                + "{\"device_id\":\"d1\",\"device_name\":\"大一班教室\",\"authority\":\"1\",\"buy_online\":\"1\",\"isal\":1,"
                + "\"openinfo\":{\"start_time\":\"08:00\",\"end_time\":\"11:30\"},\"classinfo\":{\"class_id\":\"c1\",\"name\":\"大一班\"}}]}}");
        CameraListActivity cameras = Robolectric.buildActivity(CameraListActivity.class).setup().get();
        waitFor(() -> cameras.mAdapter != null);
        cameras.mAdapter.getView(0, null, cameras.listView).performClick();
        Intent live = shadowOf(cameras).getNextStartedActivity();
        assertEquals(AliLiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("d1", live.getStringExtra("device_id"));
        // Building the live activity from the started intent checks that it can set up with these
        // extras.
        Robolectric.buildActivity(AliLiveActivity.class, live).setup();
    }
}
