/*
 * Drives the registration screens one at a time under Robolectric. Each activity is built from the
 * for-result intent that the screen before it launched, and the test checks the fields that each
 * request sent, as recorded by ApiStandIn. Results are not passed between separately built
 * activities, so the test replays them backwards by hand until the login screen logs in. The other
 * tests check that an already registered phone is handed back to the login, and that a bad
 * password is refused before any request is sent.
 */
package com.elneto.mibaby.registerlogin;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.common.activity.Main;
import com.elneto.mibaby.registerlogin.activity.Agreement;
import com.elneto.mibaby.registerlogin.activity.MiLoginActivity;
import com.elneto.mibaby.registerlogin.activity.Register1;
import com.elneto.mibaby.registerlogin.activity.Register2;
import com.elneto.mibaby.registerlogin.activity.Register3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration from the login: phone (Register1), code (Register2), password and nickname (Register3). */
public class RegisterTest extends AppTestCase {

    /**
     * Polls with peek, which leaves the launch queued, and then takes it with get, which removes
     * it. A second call on the same screen therefore returns that screen's following launch. On
     * the phone screen the agreement launch is taken first, so the next call returns the code
     * screen's launch.
     */
    static IntentForResult started(Activity screen) throws Exception {
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /**
     * Casts the found view to EditText, so an id that names a view of another type throws
     * ClassCastException. An id that is missing from the layout throws NullPointerException.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void registerThenLogIn() throws Exception {
        answer("http://api.example/user/validatePhone", "{\"code\":\"10029\"}");
        answer("http://api.example/user/verify", "{\"code\":\"10000\"}");
        answer("http://api.example/user/validateCaptcha", "{\"code\":\"20018\"}");
        answer("https://l.kinder.example/user/register", "{\"code\":\"10014\"}");
        // The login reply reuses the parent-user template from LoginTest, formatted with 0.
        answer(LoginTest.LOGIN, String.format(LoginTest.PARENT_USER, 0));
        MiLoginActivity login = Robolectric.buildActivity(MiLoginActivity.class).setup().get();
        login.findViewById(R.id.mi_longin_register).performClick();
        IntentForResult toPhone = started(login);

        Register1 phone = Robolectric.buildActivity(Register1.class, toPhone.intent).setup().get();
        phone.findViewById(R.id.license).performClick();
        // Taking the Agreement launch here also removes it from the queue, so the started call
        // that follows sees the launch to Register2.
        assertEquals(Agreement.class.getName(), started(phone).intent.getComponent().getClassName());
        type(phone, R.id.phone_edit, "13900000002");
        phone.findViewById(R.id.next_btn).performClick();
        IntentForResult toCode = started(phone);
        // The phone typed on Register1 has already been sent to user/verify as phone_no by the
        // time Register2 is launched.
        assertEquals("13900000002", ApiStandIn.fieldsOf("user/verify").get("phone_no"));

        Register2 code = Robolectric.buildActivity(Register2.class, toCode.intent).setup().get();
        type(code, R.id.yzm_edit, "123456");
        code.findViewById(R.id.next_btn).performClick();
        IntentForResult toPassword = started(code);
        assertEquals("123456", ApiStandIn.fieldsOf("user/validateCaptcha").get("code"));

        Register3 password = Robolectric.buildActivity(Register3.class, toPassword.intent).setup().get();
        type(password, R.id.pwd_edit, "abc123");
        type(password, R.id.nickName_edit, "豆豆妈");
        password.findViewById(R.id.finish_btn).performClick();
        // Register3 finishing marks the end of its register call, so the fields of that call are
        // only read after it.
        waitFor(password::isFinishing);
        Map<String, String> fields = ApiStandIn.fieldsOf("user/register");
        // The phone and the code were typed on earlier screens, yet they reach the register
        // request sent from Register3.
        assertEquals("13900000002", fields.get("phone_no"));
        assertEquals("123456", fields.get("verify_code"));
        assertEquals("豆豆妈", fields.get("nick"));

        // each screen hands the result back to the one that opened it
        shadowOf(code).receiveResult(toPassword.intent, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
        // The replay runs from the innermost screen outwards: the password screen's result goes to
        // the code screen, the code screen's to the phone screen, and the phone screen's to the
        // login. Each receiveResult needs the same intent that originally started the child
        // screen, or the result is not matched to its request.
        shadowOf(phone).receiveResult(toCode.intent, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
        shadowOf(login).receiveResult(toPhone.intent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        waitFor(login::isFinishing);
        // The login that follows registration sends the password that was just chosen, and opens
        // Main.
        assertEquals("abc123", ApiStandIn.fieldsOf("user/login").get("password"));
        assertEquals(Main.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registeredPhoneOffersToLogIn() throws Exception {
        answer("http://api.example/user/validatePhone", "{\"code\":\"10002\"}");
        Register1 phone = Robolectric.buildActivity(Register1.class).setup().get();
        type(phone, R.id.phone_edit, "13800000000");
        phone.findViewById(R.id.next_btn).performClick();
        // Waits for the positive button as well as the dialog, so the click below never runs on a
        // dialog that has no content yet.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick();

        // Confirming closes Register1 with RESULT_OK and puts the typed phone in the "phone"
        // extra, for whichever screen opened it.
        assertTrue(phone.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
        assertEquals("13800000000", shadowOf(phone).getResultIntent().getStringExtra("phone"));
    }

    @Test
    public void passwordMustBeLettersOrDigits() {
        Register3 password = Robolectric.buildActivity(Register3.class).setup().get();
        // "abc" is three characters, shorter than the six the rule asks for.
        type(password, R.id.pwd_edit, "abc");
        type(password, R.id.nickName_edit, "豆豆妈");
        password.findViewById(R.id.finish_btn).performClick();
        assertEquals("密码只能包含6~18位字母或数字", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The check fails on the screen itself, so the request log stays empty.
        assertTrue(ApiStandIn.requests().isEmpty());
    }
}
