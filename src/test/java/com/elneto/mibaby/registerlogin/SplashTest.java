/*
 * Starts SplashActivity the way the launcher does, and checks where the splash leads under
 * different stored states and server replies. agreedBefore stores a past agreement and a version
 * reply that does not trigger an update, so most tests reach the advert and login steps. next
 * waits for the splash's following launch and consumes it, which lets tests chain their checks.
 * The last test follows an advert into its web page and back out to the login.
 */
package com.elneto.mibaby.registerlogin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.URLs;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.registerlogin.activity.MiLoginActivity;
import com.elneto.mibaby.registerlogin.activity.SplashActivity;
import com.elneto.mibaby.webview.ADWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: SplashActivity from the launcher checks the version and the advert, then logs in. */
public class SplashTest extends AppTestCase {

    /**
     * Shared with UpdateTest, which answers the same endpoint with a higher version_code.
     */
    static final String VERSION = "http://api.example/version/get";

    static SplashActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // Uses the package's own launcher intent, so the splash is started with the same intent a
        // launcher tap would give it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    static String next(SplashActivity splash) throws Exception {
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Sets agreementNum to 1 in the "count" preferences, the value that firstStartAsksToAgree
     * shows being stored after agreeing. commit writes it synchronously, before the splash reads
     * it.
     */
    private void agreedBefore() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("count", 0).edit().putInt("agreementNum", 1).commit();
        // version_code 0, unlike UpdateTest's 99, lets the splash carry on without the update
        // dialog.
        answer(VERSION, "{\"code\":\"10000\",\"entity\":{\"version\":\"1.0\",\"version_code\":0,\"remark\":\"0\"}}");
    }

    @Test
    public void withoutSavedAccountTheLoginOpens() throws Exception {
        agreedBefore();
        answer(URLs.GET_AD, "{\"code\":\"20001\"}");
        assertEquals(MiLoginActivity.class.getName(), next(launch()));
    }

    @Test
    public void aFailedVersionCheckGoesOnToTheLogin() throws Exception {
        // Nothing is stored and nothing is answered here, yet the splash goes straight to the
        // login without showing the agreement dialog that firstStartAsksToAgree meets.
        assertEquals(MiLoginActivity.class.getName(), next(launch())); // no answer: the version request fails
    }

    @Test
    public void savedAccountLogsInAndOpensTheHome() throws Exception {
        agreedBefore();
        MibabyApplication app = (MibabyApplication) RuntimeEnvironment.getApplication();
        // A saved phone and password make the splash log in on its own.
        app.saveUserPerferences("13800000000", "secret1", "", "", false, false);
        answer(LoginTest.LOGIN, String.format(LoginTest.PARENT_USER, 0));
        SplashActivity splash = launch();
        // Waits for both the login request and the isLogined flag.
        waitFor(() -> ApiStandIn.fieldsOf("user/login") != null && splash.isLogined);
        // Advances the main looper clock by two seconds, so that any delayed step of the splash
        // runs before the launch is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("secret1", ApiStandIn.fieldsOf("user/login").get("password"));
        assertEquals(Main.class.getName(), next(splash));
    }

    @Test
    public void firstStartAsksToAgree() throws Exception {
        answer(VERSION, "{\"code\":\"10000\",\"entity\":{\"version_code\":0}}");
        SplashActivity splash = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel only shows a toast and leaves the dialog in place, so submit can still be clicked
        // on the same dialog.
        dialog.findViewById(R.id.clause_cancel).performClick();
        assertEquals("只有同意才能继续使用眯宝贝的服务", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.clause_submit).performClick();

        assertEquals(MiLoginActivity.class.getName(), next(splash));
        // Agreeing stores agreementNum 1, which the tests that call agreedBefore set in advance.
        assertEquals(1, splash.getSharedPreferences("count", 0).getInt("agreementNum", 0));
    }

    @Test
    public void advertOpensItsPageAndCountsTheClick() throws Exception {
        agreedBefore();
        // The advert's link_url becomes the "url" extra of the page, and its advt_id is sent back
        // as adv_id when the advert is clicked.
        answer(URLs.GET_AD, "{\"code\":\"20004\",\"entity\":{\"advt_id\":\"a1\",\"name\":\"亲子活动\","
                + "\"image_url\":\"http://content.example/ad.png\",\"link_url\":\"http://content.example/ad.html\","
                + "\"show_duration\":3}}");
        answer(URLs.CLICK_AD, "{\"code\":\"10000\"}");
        SplashActivity splash = launch();
        // The advert area becomes visible only after the advert reply arrives, so the image is not
        // clicked before then.
        waitFor(() -> splash.rlAD.getVisibility() == View.VISIBLE);
        splash.ADImg.performClick();
        Intent ad = shadowOf(splash).getNextStartedActivity();
        assertEquals(ADWebViewActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("http://content.example/ad.html", ad.getStringExtra("url"));
        // Clicking the advert ends the splash, so leaving the advert page cannot return to it.
        assertTrue(splash.isFinishing());

        ADWebViewActivity page = Robolectric.buildActivity(ADWebViewActivity.class, ad).setup().get();
        assertEquals("http://content.example/ad.html", shadowOf(page.web).getLastLoadedUrl());
        // The click report arrives asynchronously, so the test waits for it before checking which
        // advert it names.
        waitFor(() -> ApiStandIn.fieldsOf("advert/click") != null);
        assertEquals("a1", ApiStandIn.fieldsOf("advert/click").get("adv_id"));
        // Closing the page with a null view leads on to the login, the same place the splash would
        // have gone.
        page.close(null);
        assertEquals(MiLoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
