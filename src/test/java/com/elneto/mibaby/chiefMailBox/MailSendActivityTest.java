/*
 * Tests writing a mail to the principal: send reads the typed content, posts it with an empty
 * image list and, on the success code, shows a toast, sets RESULT_OK and finishes. Empty content
 * is refused before any request, and a refused send keeps the screen open with its toast.
 */
package com.elneto.mibaby.chiefMailBox;

import android.app.Activity;
import android.widget.EditText;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.api.URLs;
import com.elneto.mibaby.chiefMailBox.activity.MailSendActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A parent writes to the principal's mailbox. */
public class MailSendActivityTest extends AppTestCase {

    @Test
    public void sendsTheTypedMail() throws Exception {
        loginAs(PARENT);
        // Code 21000 is the answer this screen treats as a successful send.
        answer(URLs.SEND_MAIL, "{\"code\":\"21000\",\"message\":\"ok\",\"entity\":{}}");
        final MailSendActivity screen = Robolectric.buildActivity(MailSendActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.etContent)).setText("午饭能多点蔬菜吗");
        // The clicked view is unused, so null is passed.
        screen.send(null);
        waitFor(() -> screen.isFinishing());
        Map<String, String> fields = ApiStandIn.fieldsOf("bureau/addMailBox");
        assertEquals("午饭能多点蔬菜吗", fields.get("content"));
        // No pictures were added, so the image list is posted as an empty JSON array.
        assertEquals("[]", fields.get("images"));
        // The result is what makes the mailbox reload.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesAnEmptyMailAndKeepsAFailedOne() throws Exception {
        loginAs(PARENT);
        final MailSendActivity screen = Robolectric.buildActivity(MailSendActivity.class).setup().get();
        screen.send(null);
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        // Nothing reaches the endpoint when the content is empty.
        assertNull(ApiStandIn.fieldsOf("bureau/addMailBox"));

        // Code 28004 is answered with the toast checked below.
        answer(URLs.SEND_MAIL, "{\"code\":\"28004\",\"message\":\"\",\"entity\":{}}");
        ((EditText) screen.findViewById(R.id.etContent)).setText("再问一次");
        screen.send(null);
        waitFor(() -> "反馈太频繁，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // A refused send does not close the screen, so the typed text stays.
        assertFalse(screen.isFinishing());
        assertTrue(ApiStandIn.fieldsOf("bureau/addMailBox") != null);
    }
}
