/*
 * Opens three web-page activities as a parent and checks that each loads its url extra unchanged.
 * The school page shows its title bar and offers a share dialog whose third item puts the address
 * on the clipboard. The message page titles itself 消息详情 and hides sharing, and the about page
 * loads into its own web view.
 */
package com.elneto.mibaby.webview;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Web pages with their title bar: the school's page (MiWebView, from the child page) shares its link,
 * a secretary message (WebParentChild) and the about pages (MiNewWebViewActivity) load their address. */
public class WebPagesTest extends AppTestCase {

    /**
     * Application context shared by the intents and the clipboard lookup.
     */
    private static final Context APP = RuntimeEnvironment.getApplication();

    @Test
    public void pagesLoadTheirAddressAndShareIt() throws Exception {
        loginAs(PARENT);
        String school = "http://l.app.example/school/getSchoolUrl?sid=sid1&school_id=s1";
        MiWebView news = Robolectric.buildActivity(MiWebView.class, new Intent(APP, MiWebView.class)
                .putExtra("url", school).putExtra("from", "school_news")).setup().get();
        assertEquals(school, shadowOf(news.web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, news.topbar.getVisibility());
        news.share.performClick();
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        // The third item (index 2) puts the address on the clipboard. Its work is queued on the
        // main looper, so the looper is idled before the clipboard is read.
        shadowOf(share).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) APP.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(school, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        WebParentChild message = Robolectric.buildActivity(WebParentChild.class, new Intent(APP, WebParentChild.class)
                .putExtra("url", "http://content.example/read.html").putExtra("from", "secretary")).setup().get();
        assertEquals("消息详情", ((TextView) message.findViewById(R.id.news_title)).getText().toString());
        // The message page hides the share button.
        assertEquals(View.GONE, message.share.getVisibility());
        assertEquals("http://content.example/read.html", shadowOf(message.web).getLastLoadedUrl());

        // The about page has its own layout, so its web view is found by id rather than through a
        // web field.
        MiNewWebViewActivity about = Robolectric.buildActivity(MiNewWebViewActivity.class,
                new Intent(APP, MiNewWebViewActivity.class).putExtra("url", "http://www.nursery.example")
                        .putExtra("from", "net")).setup().get();
        assertEquals("http://www.nursery.example",
                shadowOf((WebView) about.findViewById(R.id.wbDiscover)).getLastLoadedUrl());
    }
}
