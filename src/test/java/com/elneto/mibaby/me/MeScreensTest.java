/*
 * Drives four screens of the me area under Robolectric. Each test logs in as a teacher or a
 * parent, answers the URLs the screen will call with fixed JSON, builds the activity and waits for
 * its background work. It then checks views, toasts, activity results and the fields ApiStandIn
 * reports for each request path. A URL left unanswered makes the screen take its failure path, as
 * the class list test shows.
 */
package com.elneto.mibaby.me;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.childinfo.activity.MiChildPageInfo;
import com.elneto.mibaby.me.activity.ClassQRCodeActivity;
import com.elneto.mibaby.me.activity.FeedBackActivity;
import com.elneto.mibaby.me.onekeyhelp.activity.ChooseChildActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The class QR code of a teacher with a class switch; feedback; choosing a child for help; a child's info. */
public class MeScreensTest extends AppTestCase {

    @Test
    public void classQrCodeShowsTheFirstClassAndSwitches() throws Exception {
        loginAs(TEACHER);
        // Two classes come back, and the screen is expected to show the first one before any
        // switch.
        answer("https://api.kidapp.example/user/classQRCodeList", "{\"code\":\"39450\",\"message\":\"\",\"entity\":["
                + "{\"name\":\"大一班\",\"qr_code_url\":\"http://content.example/c1.png\"},"
                + "{\"name\":\"大二班\",\"qr_code_url\":\"http://content.example/c2.png\"}]}");
        ClassQRCodeActivity screen = Robolectric.buildActivity(ClassQRCodeActivity.class).setup().get();
        // popupWindow being set marks that the class list has been loaded, so asserting on
        // tvClassName before this would race the request.
        waitFor(() -> screen.popupWindow != null);
        assertEquals("大一班", screen.tvClassName.getText().toString());

        screen.ivChangeClass.performClick();
        ListView list = screen.popuplist;
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second entry, so the title changes from 大一班 to 大二班.
        list.performItemClick(null, 1, 1);
        assertEquals("大二班", screen.tvClassName.getText().toString());
    }

    @Test
    public void classQrCodeTellsOfAFailedClassList() throws Exception {
        loginAs(TEACHER);
        // No answer is set for classQRCodeList, so the load fails and the screen toasts the
        // network error instead of showing a class.
        Robolectric.buildActivity(ClassQRCodeActivity.class).setup();
        waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void feedbackNeedsContactAndContentAndIsSent() throws Exception {
        loginAs(PARENT);
        answer("https://l.kinder.example/feedback/post", "{\"code\":\"21000\",\"message\":\"\"}");
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Send checks the fields in order: with both empty the contact is reported first, after
        // the contact is filled the content is reported, and only with both filled is the request
        // sent.
        screen.findViewById(R.id.tvSend).performClick();
        assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etContactWay)).setText("13800000000");
        screen.findViewById(R.id.tvSend).performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etContent)).setText("很好用");
        screen.findViewById(R.id.tvSend).performClick();
        // A successful send finishes the screen, so isFinishing marks that the answer was handled;
        // the typed values reach the request as content and contact.
        waitFor(() -> screen.isFinishing());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> fields = ApiStandIn.fieldsOf("feedback/post");
        assertEquals("很好用", fields.get("content"));
        assertEquals("13800000000", fields.get("contact"));
    }

    @Test
    public void helpChoosesOneOfMyChildren() throws Exception {
        loginAs(PARENT);
        ChooseChildActivity screen = Robolectric.buildActivity(ChooseChildActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.childListView);
        // The list is filled from the logged-in parent's children without any request; item 0 is
        // 小明 with id k1.
        assertEquals("小明", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.child_name)).getText().toString());
        list.performItemClick(null, 0, 0);
        // Picking a child returns RESULT_OK to the caller, with its id and name as the childId and
        // childName extras.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("k1", shadowOf(screen).getResultIntent().getStringExtra("childId"));
        assertEquals("小明", shadowOf(screen).getResultIntent().getStringExtra("childName"));
    }

    @Test
    public void aChildOfAMessageShowsItsInfo() throws Exception {
        loginAs(TEACHER);
        answer("http://api.example/child/getDetailed", "{\"code\":\"20004\",\"message\":\"\",\"entity\":"
                + "{\"child_id\":\"k9\",\"name\":\"小红\",\"gender\":\"2\",\"birthday\":\"2020-05-01\"}}");
        MiChildPageInfo screen = Robolectric.buildActivity(MiChildPageInfo.class,
                new Intent().putExtra("childId", "k9")).setup().get();
        // tvName stays empty until the detail answer has been applied, so its length is the wait
        // condition.
        waitFor(() -> screen.tvName.getText().length() > 0);
        assertEquals("k9", ApiStandIn.fieldsOf("child/getDetailed").get("child_id"));
        assertEquals("小红", screen.tvName.getText().toString());
        assertEquals("女", screen.tvGender.getText().toString());
        assertEquals("2020-05-01", screen.tvBirthday.getText().toString());
    }
}
