/*
 * Fills the invited account form in MiLoginChangeCode2 and checks the request it sends, the local
 * checks that block it, and what the screen hands back to the login. The open helper builds the
 * screen with a phone extra, types three fields and taps finish. On success the screen finishes
 * with RESULT_OK and returns the password and the phone, which LoginTest feeds back into a second
 * login.
 */
package com.elneto.mibaby.registerlogin;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.registerlogin.activity.MiLoginChangeCode2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An invited account sets its nickname and a new password (MiLoginChangeCode2, opened by the login). */
public class InvitedAccountTest extends AppTestCase {

    /**
     * Returns as soon as the tap is made; callers wait themselves when a reply is expected.
     */
    private MiLoginChangeCode2 open(String nick, String pwd, String again) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiLoginChangeCode2.class)
                .putExtra("phone", "13800000000");
        MiLoginChangeCode2 screen = Robolectric.buildActivity(MiLoginChangeCode2.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.reset_nick)).setText(nick);
        ((EditText) screen.findViewById(R.id.reset_pwd)).setText(pwd);
        ((EditText) screen.findViewById(R.id.reset_pwd_ok)).setText(again);
        screen.findViewById(R.id.reset_finish_btn).performClick();
        return screen;
    }

    @Test
    public void nicknameAndPasswordGoBackToTheLogin() throws Exception {
        answer("http://api.kindergarten.example/user/resetUser", "{\"code\":\"10049\",\"message\":\"设置成功\"}");
        MiLoginChangeCode2 screen = open("小明妈妈", "abc123", "abc123");
        waitFor(screen::isFinishing);

        Map<String, String> fields = ApiStandIn.fieldsOf("user/resetUser");
        assertEquals("小明妈妈", fields.get("name"));
        assertEquals("abc123", fields.get("password"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The phone extra comes back under the key "phonenumber", which the login reads on its
        // result.
        assertEquals("abc123", shadowOf(screen).getResultIntent().getStringExtra("password"));
        assertEquals("13800000000", shadowOf(screen).getResultIntent().getStringExtra("phonenumber"));
    }

    @Test
    public void passwordsMustMatchAndBeLettersOrDigits() {
        open("小明妈妈", "abc123", "abc124");
        // With different entries the match check refuses before the character check.
        assertEquals("两次密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
        // A space is neither a letter nor a digit, so "abc 12" is refused even though both entries
        // match.
        open("小明妈妈", "abc 12", "abc 12");
        assertEquals("密码只能包含字母和数字", ShadowToast.getTextOfLatestToast());
        // Neither refusal sent anything, so both checks run entirely on the device.
        assertTrue(ApiStandIn.requests().isEmpty());
    }

    @Test
    public void refusedChangeShowsTheServerMessage() throws Exception {
        answer("http://api.kindergarten.example/user/resetUser", "{\"code\":\"10050\",\"message\":\"昵称已被使用\"}");
        MiLoginChangeCode2 screen = open("小明妈妈", "abc123", "abc123");
        waitFor(() -> "昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
        // A refused change shows the server's message and leaves the screen open for another try.
        assertTrue(!screen.isFinishing());
    }
}
