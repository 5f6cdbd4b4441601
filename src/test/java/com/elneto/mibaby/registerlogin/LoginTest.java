/*
 * Drives MiLoginActivity through a successful login, a parent with no child, local field checks, a
 * refusal, and a first login that needs a new password. The login helper builds the screen, types
 * the phone and password, and taps the login button. The reply decides the next screen: Main,
 * GuideCreateChild, or MiLoginChangeCode2 for a result.
 */
package com.elneto.mibaby.registerlogin;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.childinfo.activity.MiCreateChildInfo;
import com.elneto.mibaby.common.activity.GuideCreateChild;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.registerlogin.activity.MiLoginActivity;
import com.elneto.mibaby.registerlogin.activity.MiLoginChangeCode2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in with phone and password (MiLoginActivity, opened by the splash). */
public class LoginTest extends AppTestCase {

    static final String LOGIN = "http://api.example/user/login";
    /**
     * The %d is first_login. Formatting with 0 gives an ordinary login, and with 1 the password
     * change first.
     */
    static final String PARENT_USER = "{\"code\":\"10018\",\"entity\":{\"uid\":\"13800000000\",\"user_id\":\"u1\","
            + "\"utype\":\"1\",\"sid\":\"sid1\",\"first_login\":%d,\"data\":[{\"child_id\":\"k1\",\"class_id\":\"c1\"}]}}";

    private MiLoginActivity login(String phone, String pwd) {
        MiLoginActivity screen = Robolectric.buildActivity(MiLoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.mi_login_name)).setText(phone);
        ((EditText) screen.findViewById(R.id.mi_login_pwd)).setText(pwd);
        screen.findViewById(R.id.mi_login_bt_longin).performClick();
        return screen;
    }

    @Test
    public void loginOpensTheHome() throws Exception {
        answer(LOGIN, String.format(PARENT_USER, 0));
        MiLoginActivity screen = login("13800000000", "secret1");
        // The screen finishes itself after a successful reply, so waiting on that also means the
        // next activity was started.
        waitFor(screen::isFinishing);

        Map<String, String> fields = ApiStandIn.fieldsOf("user/login");
        assertEquals("13800000000", fields.get("phone_no"));
        assertEquals("secret1", fields.get("password"));
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void parentWithoutChildIsGuidedToAddOne() throws Exception {
        // An empty data array means no child, which sends the parent to GuideCreateChild instead
        // of Main.
        answer(LOGIN, "{\"code\":\"10018\",\"entity\":{\"uid\":\"13800000000\",\"user_id\":\"u1\","
                + "\"utype\":\"1\",\"sid\":\"sid1\",\"data\":[]}}");
        MiLoginActivity screen = login("13800000000", "secret1");
        waitFor(screen::isFinishing);
        Intent guide = shadowOf(screen).getNextStartedActivity();
        assertEquals(GuideCreateChild.class.getName(), guide.getComponent().getClassName());

        GuideCreateChild next = Robolectric.buildActivity(GuideCreateChild.class, guide).setup().get();
        next.findViewById(R.id.mi_next_bt).performClick();
        assertEquals(MiCreateChildInfo.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fieldsAreCheckedBeforeAnyRequest() {
        // An empty phone and "23800000000" are both refused while "13800000000" passes. An empty
        // password and the three-character "abc" are refused while seven-character ones pass.
        login("", "secret1");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        login("23800000000", "secret1");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        login("13800000000", "");
        assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
        login("13800000000", "abc");
        assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
        // None of the four attempts reached the server.
        assertTrue(ApiStandIn.requests().isEmpty());
    }

    @Test
    public void refusedLoginShowsTheServerMessage() throws Exception {
        answer(LOGIN, "{\"code\":\"10002\",\"message\":\"密码错误\"}");
        MiLoginActivity screen = login("13800000000", "wrong12");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void firstLoginSetsANewPasswordAndLogsInWithIt() throws Exception {
        answer(LOGIN, String.format(PARENT_USER, 1));
        MiLoginActivity screen = login("13800000000", "invite1");
        // The change screen is started only after the reply arrives, so the test polls for it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult change = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MiLoginChangeCode2.class.getName(), change.intent.getComponent().getClassName());
        assertEquals("13800000000", change.intent.getStringExtra("phone"));

        // The reply is swapped to first_login 0 before the result is returned, so the second login
        // goes to Main and not to the change screen again.
        answer(LOGIN, String.format(PARENT_USER, 0));
        // The result carries the same extras MiLoginChangeCode2 returns on success, as
        // InvitedAccountTest shows.
        shadowOf(screen).receiveResult(change.intent, Activity.RESULT_OK,
                new Intent().putExtra("phonenumber", "13800000000").putExtra("password", "newpwd1"));
        waitFor(screen::isFinishing);
        // fieldsOf yields the latest request to the path, so this shows the second login used the
        // new password.
        assertEquals("newpwd1", ApiStandIn.fieldsOf("user/login").get("password"));
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
