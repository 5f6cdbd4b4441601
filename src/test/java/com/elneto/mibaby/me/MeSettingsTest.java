/*
 * Checks the account settings screens and quiet hours by typing into real views and reading
 * toasts, logged requests and preferences. The info screen shows the account and opens one screen
 * per row. Password, name and phone changes are each rejected for bad input without any request,
 * then sent. A password or phone change ends in logout. Quiet hours are read from per-user
 * preferences and turned into a silence string when the screen is destroyed.
 */
package com.elneto.mibaby.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.me.activity.QuietHoursActivity;
import com.elneto.mibaby.me.meset.activity.ChangeNameActivity;
import com.elneto.mibaby.me.meset.activity.ChangePasswordActivity;
import com.elneto.mibaby.me.meset.activity.ChangePhoneActivity;
import com.elneto.mibaby.me.meset.activity.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My info and its settings: name, password, phone; quiet hours for push. */
public class MeSettingsTest extends AppTestCase {

    /**
     * A password change goes to user/put as a key/value pair in the fields k and v.
     */
    private static final String PASSWORD = "http://api.example/user/put";

    @Test
    public void userInfoShowsTheAccountAndOpensEachSetting() throws Exception {
        loginAs(PARENT);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("测试", ((TextView) info.findViewById(R.id.tvName)).getText().toString());
        assertEquals("13800000000", ((TextView) info.findViewById(R.id.tvPhone)).getText().toString());

        // The two arrays are parallel, so row i must start screens[i]; the write-off screen is
        // matched by name string.
        int[] rows = {R.id.rlName, R.id.rlPassword, R.id.rlPhone, R.id.rlWriteOff};
        String[] screens = {ChangeNameActivity.class.getName(), ChangePasswordActivity.class.getName(),
                ChangePhoneActivity.class.getName(), "com.elneto.mibaby.me.activity.WriteenOffAcitivity"};
        for (int i = 0; i < rows.length; i++) {
            info.findViewById(rows[i]).performClick();
            // getNextStartedActivity consumes the intent, so each pass of the loop sees only its
            // own click.
            assertEquals(screens[i], shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void passwordNeedsTheOldOneAndTheNewOneTwiceThenLogsOut() throws Exception {
        MibabyApplication app = loginAs(PARENT);
        answer(PASSWORD, "{\"code\":\"21004\",\"message\":\"\"}");
        // The info screen is kept alive because it later receives the password screen's result.
        ActivityController<UserInfoActivity> infoController = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity info = infoController.get();
        info.findViewById(R.id.rlPassword).performClick();
        Intent started = shadowOf(info).getNextStartedActivity();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, started).setup().get();
        TextView save = screen.findViewById(R.id.tvSavePwd);

        ((EditText) screen.findViewById(R.id.etOldPassword)).setText("wrong1");
        // The old password is checked while it is typed: a wrong one shows the error label and
        // makes save unclickable.
        assertEquals("密码错误", ((TextView) screen.findViewById(R.id.tvIcon)).getText().toString());
        assertFalse(save.isClickable());
        ((EditText) screen.findViewById(R.id.etOldPassword)).setText("secret1");
        assertTrue(save.isClickable());

        // Three inputs are rejected: two different entries, entries only three long, and nine
        // characters that are neither digits nor letters.
        type(screen, "newpass1", "newpass2");
        assertEquals("两次密码输入不一致,请重新输入", ShadowToast.getTextOfLatestToast());
        type(screen, "abc", "abc");
        assertEquals("请输入6-18位数字或字母组合", ShadowToast.getTextOfLatestToast());
        type(screen, "新密码新密码新密码", "新密码新密码新密码");
        assertEquals("请输入6-18位数字或字母组合", ShadowToast.getTextOfLatestToast());
        // None of the rejected attempts got as far as the server.
        assertNull(ApiStandIn.fieldsOf("user/put"));

        // A matching, valid pair is sent as k "password" with v as the new value, and the screen
        // finishes with RESULT_OK.
        type(screen, "newpass1", "newpass1");
        waitFor(() -> screen.isFinishing());
        Map<String, String> fields = ApiStandIn.fieldsOf("user/put");
        assertEquals("password", fields.get("k"));
        assertEquals("newpass1", fields.get("v"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // 回到我的信息：须重新登录
        shadowOf(info).receiveResult(started, Activity.RESULT_OK, null);
        // Feeding RESULT_OK back to the info screen logs the user out and finishes that screen.
        waitFor(() -> !app.isLogined());
        assertTrue(info.isFinishing());
    }

    /**
     * Fills both new-password fields, replacing any earlier text, then presses save, so each call
     * is one full attempt.
     */
    private static void type(ChangePasswordActivity screen, String pwd1, String pwd2) {
        ((EditText) screen.findViewById(R.id.user_info_pwd1)).setText(pwd1);
        ((EditText) screen.findViewById(R.id.user_info_pwd2)).setText(pwd2);
        screen.findViewById(R.id.tvSavePwd).performClick();
    }

    @Test
    public void nameIsCheckedAndSent() throws Exception {
        MibabyApplication app = loginAs(PARENT);
        answer("https://api.kidapp.example/user/addIdentity", "{\"code\":\"21000\",\"message\":\"\"}");
        ChangeNameActivity screen = Robolectric.buildActivity(ChangeNameActivity.class).setup().get();
        EditText name = screen.findViewById(R.id.user_info_dialog_name);
        assertEquals("测试", name.getText().toString());

        name.setText("小");
        screen.findViewById(R.id.tvSave).performClick();
        // A one-character nickname is rejected.
        assertEquals("昵称最少两个字，只能包含文字，字母，数字", ShadowToast.getTextOfLatestToast());
        name.setText("小明妈妈");
        ((EditText) screen.findViewById(R.id.user_real_name)).setText("abc");
        screen.findViewById(R.id.tvSave).performClick();
        // The nickname is fine now, so the check moves on to the real name, and "abc" fails it.
        assertEquals("真实姓名格式错误", ShadowToast.getTextOfLatestToast());
        assertNull(ApiStandIn.fieldsOf("user/addIdentity"));

        ((EditText) screen.findViewById(R.id.user_real_name)).setText("王芳");
        screen.findViewById(R.id.tvSave).performClick();
        waitFor(() -> screen.isFinishing());
        Map<String, String> fields = ApiStandIn.fieldsOf("user/addIdentity");
        assertEquals("小明妈妈", fields.get("name"));
        assertEquals("王芳", fields.get("real_name"));
        // A successful save also updates the user info held by the application, not only the
        // server.
        assertEquals("小明妈妈", app.getUserInfo().getName());
    }

    @Test
    public void phoneGetsACodeAndBindsThenLogsOutToTheNewPhone() throws Exception {
        MibabyApplication app = loginAs(PARENT);
        answer("http://api.kidsapp.example/User/requestVerify", "{\"code\":\"10000\",\"message\":\"\"}");
        answer("http://api.kindergarten.example/User/checkVerify", "{\"code\":\"10057\",\"message\":\"\"}");
        ChangePhoneActivity screen = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        // The current number is masked, keeping the first three and last three digits: 13800000000
        // becomes 138*****000.
        assertTrue(((TextView) screen.findViewById(R.id.phone_text)).getText().toString().contains("138*****000"));
        screen.findViewById(R.id.changePhoneNum).performClick();
        // Pressing change reveals the panel for binding a new number.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bindingPhone).getVisibility());

        ((EditText) screen.findViewById(R.id.etPhoneNum)).setText("2390000000");
        screen.findViewById(R.id.getCodeNum).performClick();
        // "2390000000" has ten digits and starts with 2, and it is rejected before any code is
        // requested.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etPhoneNum)).setText("13900000000");
        screen.findViewById(R.id.getCodeNum).performClick();
        // The code request goes out asynchronously, so the test waits for it to be logged.
        waitFor(() -> ApiStandIn.fieldsOf("User/requestVerify") != null);
        assertEquals("13900000000", ApiStandIn.fieldsOf("User/requestVerify").get("user_no"));

        ((EditText) screen.findViewById(R.id.code_num)).setText("123");
        screen.findViewById(R.id.btnBinding).performClick();
        // A three-digit code is rejected; the six-digit one below is accepted.
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.code_num)).setText("123456");
        screen.findViewById(R.id.btnBinding).performClick();
        waitFor(() -> !app.isLogined());
        assertEquals("123456", ApiStandIn.fieldsOf("User/checkVerify").get("verify"));
        // Binding logs the user out and stores the new number as the uid.
        assertEquals("13900000000", app.getSharedPreferences("mibaby_private", Context.MODE_PRIVATE).getString("uid", ""));
        // The countdown started by requesting a code is cancelled so it does not keep running
        // after the test ends.
        screen.timer.cancel();
    }

    @Test
    public void quietHoursShowTheNextDayAndAreSentWhenLeft() throws Exception {
        MibabyApplication app = loginAs(PARENT);
        ActivityController<QuietHoursActivity> controller = Robolectric.buildActivity(QuietHoursActivity.class).setup();
        QuietHoursActivity screen = controller.get();
        assertEquals("23:00", screen.startTimeText.getText().toString());
        // With the default of 23:00 to 8:00, the end comes before the start, so the end text gets
        // the next-day prefix.
        assertEquals("次日 8:00", screen.endTimeText.getText().toString());
        assertEquals(View.VISIBLE, screen.timeLayout.getVisibility());

        screen.quietBtn.setChecked(false);
        // Turning quiet hours off hides the time row.
        assertEquals(View.INVISIBLE, screen.timeLayout.getVisibility());
        controller.pause().stop().destroy();
        String silence = app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).getString("silence", "");
        // Destroying the screen writes the silence setting; when quiet hours are off it is
        // "0:1-0:1".
        assertEquals("0:1-0:1", silence);

        // 关闭后再打开：保存的时段仍在，结束早于开始才加“次日”
        app.getSharedPreferences(app.getUserInfo().getId() + "quiet_hours", Context.MODE_PRIVATE).edit()
                .putBoolean("state", true).putInt("start_time_hours", 12).putInt("start_time_min", 5)
                .putInt("end_time_hours", 14).putInt("end_time_min", 30).commit();
        controller = Robolectric.buildActivity(QuietHoursActivity.class).setup();
        screen = controller.get();
        assertEquals("12:05", screen.startTimeText.getText().toString());
        // End 14:30 is after start 12:05, so no next-day prefix is added; the shown minutes are
        // padded to two digits.
        assertEquals("14:30", screen.endTimeText.getText().toString());
        controller.pause().stop().destroy();
        // The silence string does not pad minutes, so 12:05 becomes "12:5".
        assertEquals("12:5-14:30", app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).getString("silence", ""));
    }
}
