/*
 * Opens SecretaryActivity with an unread count set for child k1, then checks the count and the tab
 * bar broadcast. It also checks that a row with a URL opens the web page while a row without one
 * hides its arrow. The list arrives asynchronously, so every check waits for the adapter to hold
 * both messages.
 */
package com.elneto.mibaby.message;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.URLs;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.common.bean.RedUnReadInfo;
import com.elneto.mibaby.webview.WebParentChild;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The secretary's messages (SecretaryActivity, opened from Main's message tab). */
public class SecretaryTest extends AppTestCase {

    @Test
    public void messagesAreListedAndLinksOpen() throws Exception {
        loginAs(PARENT);
        // Main.unReadInfoMap is static and keyed by child id, so the count set here for k1 is what
        // the screen clears to 0.
        RedUnReadInfo unread = new RedUnReadInfo();
        unread.setSecretaryUnread(2);
        Main.unReadInfoMap.put("k1", unread);
        answer(URLs.SECRETARY_LIST, "{\"code\":\"41000\",\"entity\":["
                + "{\"msgId\":\"m1\",\"type\":\"10050\",\"title\":\"亲子阅读\",\"content\":\"本周活动\",\"imgUrl\":\"\","
                + "\"url\":\"http://content.example/read.html\",\"time\":\"2024-05-01\"},"
                + "{\"msgId\":\"m2\",\"type\":\"10051\",\"title\":\"放假通知\",\"content\":\"五一放假\",\"imgUrl\":\"\","
                + "\"url\":\"\",\"time\":\"2024-04-28\"}]}");
        SecretaryActivity screen = Robolectric.buildActivity(SecretaryActivity.class).setup().get();
        waitFor(() -> screen.mAdapter.getCount() == 2);

        assertEquals(0, unread.secretaryUnread);
        List<Intent> sent = shadowOf(screen.getApplication()).getBroadcastIntents();
        // The first broadcast the application recorded asks Main to refresh its tab bar after the
        // count is reset.
        assertEquals(Main.CHANGE_TAB_BAR, sent.get(0).getAction());
        // Rows are built directly from the adapter with a fresh parent, so clicks reach the row's
        // own listeners.
        View row = screen.mAdapter.getView(0, null, new FrameLayout(screen));
        assertEquals("亲子阅读", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        row.findViewById(R.id.rlContent).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebParentChild.class.getName(), link.getComponent().getClassName());
        // The row's url passes through unchanged, and "from" marks the page as opened by the
        // secretary.
        assertEquals("http://content.example/read.html", link.getStringExtra("url"));
        assertEquals("secretary", link.getStringExtra("from"));
        // The second message has an empty url, so its row hides the arrow.
        assertEquals(View.GONE, screen.mAdapter.getView(1, null, new FrameLayout(screen)).findViewById(R.id.arrow_b).getVisibility());
    }
}
