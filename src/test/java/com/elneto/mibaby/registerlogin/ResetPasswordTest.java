/*
 * Walks the forgotten-password path: the login screen, the phone screen, the code screen, the
 * new-password screen, and then Main after logging in with the new password. Each next screen is
 * built from the intent the previous one started. The other tests check that a failed phone check
 * shows the network error, and that the new-password screen validates its two fields before
 * sending anything.
 */
package com.elneto.mibaby.registerlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.registerlogin.activity.MiLoginActivity;
import com.elneto.mibaby.registerlogin.activity.MiResetPwdActivity2;
import com.elneto.mibaby.registerlogin.activity.MiResetpwd4;
import com.elneto.mibaby.registerlogin.activity.Register2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A forgotten password is reset (MiResetPwdActivity2, Register2 as reset, MiResetpwd4) and used to log in. */
public class ResetPasswordTest extends AppTestCase {

    /**
     * Puts text straight into the EditText found by id, without key events.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Opens MiResetpwd4 with the phone and code extras the code screen passes on, types both
     * password fields and presses finish, then returns the screen so the caller can check the
     * toast.
     */
    private MiResetpwd4 newPassword(String pwd, String again) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiResetpwd4.class).putExtra("phone", "13800000000").putExtra("verifyCode", "654321");
        MiResetpwd4 screen = Robolectric.buildActivity(MiResetpwd4.class, intent).setup().get();
        type(screen, R.id.reset_pwd, pwd);
        type(screen, R.id.reset_pwd_ok, again);
        screen.findViewById(R.id.reset_finish_btn).performClick();
        return screen;
    }

    @Test
    public void resetPasswordThenLogIn() throws Exception {
        // Every step's endpoint is answered before the first screen is built, and the reset ends
        // with a login that gets LoginTest's answer.
        answer("http://api.example/user/validatePhone", "{\"code\":\"10002\"}");
        answer("https://l.kinder.example/user/verify", "{\"code\":\"10000\",\"message\":\"验证码已发送\"}");
        answer("http://api.example/user/validateCaptcha", "{\"code\":\"20018\"}");
        answer("https://l.kinder.example/user/find_reset_pwd", "{\"code\":\"10020\",\"message\":\"密码已重置\"}");
        answer(LoginTest.LOGIN, String.format(LoginTest.PARENT_USER, 0));
        MiLoginActivity login = Robolectric.buildActivity(MiLoginActivity.class).setup().get();
        login.findViewById(R.id.mi_longin_forget).performClick();

        MiResetPwdActivity2 phone = Robolectric.buildActivity(MiResetPwdActivity2.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(phone, R.id.reset_phone_edit, "13800000000");
        phone.findViewById(R.id.reset_next_btn).performClick();
        // The code screen is started only after the phone step's requests are answered, and the
        // verify request carries resetpwd 1.
        waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null);
        assertEquals("1", ApiStandIn.fieldsOf("user/verify").get("resetpwd"));

        // Register2 is reused as the code screen, driven by the intent from the phone screen.
        Register2 code = Robolectric.buildActivity(Register2.class, shadowOf(phone).getNextStartedActivity()).setup().get();
        type(code, R.id.yzm_edit, "654321");
        code.findViewById(R.id.next_btn).performClick();
        waitFor(() -> shadowOf(code).peekNextStartedActivity() != null);

        MiResetpwd4 password = Robolectric.buildActivity(MiResetpwd4.class, shadowOf(code).getNextStartedActivity()).setup().get();
        type(password, R.id.reset_pwd, "newpwd1");
        type(password, R.id.reset_pwd_ok, "newpwd1");
        password.findViewById(R.id.reset_finish_btn).performClick();
        waitFor(() -> shadowOf(password).peekNextStartedActivity() != null);

        // The reset request carries the phone from the first step, the code from the second and
        // the new password, and the login that follows uses the same password.
        Map<String, String> fields = ApiStandIn.fieldsOf("user/find_reset_pwd");
        assertEquals("13800000000", fields.get("phone_no"));
        assertEquals("654321", fields.get("verify_code"));
        assertEquals("newpwd1", fields.get("password"));
        assertEquals("newpwd1", ApiStandIn.fieldsOf("user/login").get("password"));
        // Main is started from the password screen after the login with the new password.
        assertEquals(Main.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedPhoneCheckShowsTheNetworkError() throws Exception {
        MiResetPwdActivity2 phone = Robolectric.buildActivity(MiResetPwdActivity2.class).setup().get();
        type(phone, R.id.reset_phone_edit, "13800000000");
        assertTrue(phone.next.isShown());
        phone.next.performClick(); // no answer for user/validatePhone
        // The toast is checked only once checkPhoneTask has finished, because the failure is
        // reported when the task ends.
        waitFor(() -> phone.checkPhoneTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newPasswordIsTypedTwiceTheSame() {
        // Both passwords are 7 characters, so only their mismatch is reported.
        newPassword("newpwd1", "newpwd2");
        assertEquals("两次密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
        newPassword("new", "new");
        // The two entries match but are 3 characters long, so they fail the 6 to 18 length rule.
        assertEquals("密码只能包含6~18位字母或数字", ShadowToast.getTextOfLatestToast());
        // Neither attempt reached the network, because both checks run before any request is sent.
        assertTrue(ApiStandIn.requests().isEmpty());
    }
}
