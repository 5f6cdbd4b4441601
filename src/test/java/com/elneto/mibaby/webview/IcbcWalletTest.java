/*
 * Walks the wallet's first opening as a parent. Until the notice is agreed, the wallet activity
 * finishes at once and opens a notice page, whose next button works only after the agree box is
 * checked and which then reopens the wallet. The second time the wallet stays open, loads its page
 * with the session id and the child id, and can open the tips page.
 */
package com.elneto.mibaby.webview;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ICBC wallet (opened from the payment notes) shows its account notice until it is agreed to. */
public class IcbcWalletTest extends AppTestCase {

    @Test
    public void noticeIsAgreedOnceThenTheWalletOpens() throws Exception {
        loginAs(PARENT);
        Intent wallet = new Intent(RuntimeEnvironment.getApplication(), ICBCWebView.class).putExtra("childId", "k1");
        ICBCWebView first = Robolectric.buildActivity(ICBCWebView.class, wallet).setup().get();
        // Not agreed yet, so the wallet closes itself straight away.
        assertTrue(first.isFinishing());
        Intent notice = shadowOf(first).getNextStartedActivity();
        assertEquals(NotingWebView.class.getName(), notice.getComponent().getClassName());

        NotingWebView noting = Robolectric.buildActivity(NotingWebView.class, notice).setup().get();
        String noticeUrl = shadowOf((WebView) noting.findViewById(R.id.mi_agreement)).getLastLoadedUrl();
        // The notice page is loaded with the logged-in session id.
        assertTrue(noticeUrl, noticeUrl.endsWith("getIcbcEaccountH5?sid=sid1"));
        // Next stays disabled until the agree box is checked.
        assertFalse(noting.btnNext.isEnabled());
        ((CheckBox) noting.findViewById(R.id.cbAgree)).setChecked(true);
        noting.btnNext.performClick();
        Intent again = shadowOf(noting).getNextStartedActivity();
        assertEquals(ICBCWebView.class.getName(), again.getComponent().getClassName());

        ICBCWebView open = Robolectric.buildActivity(ICBCWebView.class, again).setup().get();
        // Once agreed, the reopened wallet stays open.
        assertFalse(open.isFinishing());
        String url = shadowOf(open.web).getLastLoadedUrl();
        // child_id must come last in the address; its value is the childId extra, carried on
        // through the notice page.
        assertTrue(url, url.contains("sid=sid1") && url.endsWith("&child_id=k1"));
        // Called directly with a null View, as the test has no button to press.
        open.toTips(null);
        assertEquals(TipsWebView.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
    }
}
