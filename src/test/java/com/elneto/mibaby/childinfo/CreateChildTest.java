/*
 * Runs MiCreateChildInfo end to end: choosing a portrait from the album through the uCrop screen,
 * filling in the names and birthday, and saving. It then checks the fields and file sent in the
 * child/post request and the screen that follows. The first test also shows that a blank nickname
 * is refused before any save. The second has a mother name a registered father and ends on the SMS
 * invite tip. choosePortrait is static so other tests can run the same album-and-crop steps on
 * their own screens.
 */
package com.elneto.mibaby.childinfo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.childinfo.activity.MiCreateChildInfo;
import com.elneto.mibaby.childinfo.activity.MiCreateChildTip;
import com.elneto.mibaby.childinfo.activity.MiJoin;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a child with portrait, names, birthday and the parent's role (MiCreateChildInfo, as the child list opens it). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateChildTest extends AppTestCase {

    static final String POST = "http://api.service.example/child/post";

    /**
     * Runs everything queued on the main looper, so posted dialog and result work is done before
     * the next step reads it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks this picture from the album and crops it, as a tap on the portrait of the screen does. */
    static void choosePortrait(Activity screen, View portrait, File picture) throws Exception {
        // Camera and storage permissions are granted up front, so no permission step comes between
        // the tap and the source dialog.
        shadowOf((MibabyApplication) screen.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        portrait.performClick();
        // The negative button is the album choice. idle lets the pick intent be started before it
        // is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // An 80x60 red JPEG at quality 90 is written to the given file, so the album result points
        // to a real, decodable picture.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The pick comes back with the file's Uri as data, and the screen is then expected to
        // start the cropper with it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        ArrayList<View> done = new ArrayList<>();
        // The cropper's done control is found by its stubs_done text, and the first match is
        // clicked.
        cropper.getWindow().getDecorView().findViewsWithText(done, cropper.getString(R.string.stubs_done), View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();
        // The cropper's own result code and intent go back to the screen, which ends the crop
        // round trip.
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /**
     * Months in DatePicker count from 0, so (2020, 2, 7) is the seventh of the third month. The
     * screen shows 2020/3/7 and sends 20200307. idle runs the date callback before the caller
     * reads the field.
     */
    private static void fillIn(MiCreateChildInfo screen, String name) {
        ((EditText) screen.findViewById(R.id.create_child_name)).setText(name);
        ((EditText) screen.findViewById(R.id.child_real_name)).setText("王小明");
        screen.findViewById(R.id.create_childbirthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2020, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void childIsCreatedWithItsPortraitAndAnEmptyNameIsRefused() throws Exception {
        MibabyApplication app = loginAs(PARENT);
        MiCreateChildInfo screen = Robolectric.buildActivity(MiCreateChildInfo.class).setup().get();
        choosePortrait(screen, screen.findViewById(R.id.create_faceImage), tmp.newFile("baby.jpg"));
        // A single space as the nickname gets the save refused with the nickname-rule toast. The
        // same screen is then reused with a valid name.
        fillIn(screen, " ");
        assertEquals("2020/3/7", ((TextView) screen.findViewById(R.id.create_child_birthday)).getText().toString());
        screen.findViewById(R.id.create_childinfo_save).performClick();
        assertEquals("昵称不能为空，只能包含文字，数字或字母", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.create_child_name)).setText("小明");
        // The created child's id k9 is expected to become the app's current child.
        answer(POST, "{\"code\":\"10023\",\"message\":\"创建成功\",\"entity\":{\"child_id\":\"k9\",\"portrait\":\"\"}}");
        screen.findViewById(R.id.create_childinfo_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // no partner's phone
        waitFor(screen::isFinishing);
        Map<String, String> sent = ApiStandIn.fieldsOf("child/post");
        assertEquals("小明", sent.get("name"));
        assertEquals("王小明", sent.get("real_name"));
        assertEquals("20200307", sent.get("birthday"));
        // No radio button was touched, so these are the screen's defaults: gender 1, relationship
        // 1 and parent_relation 2.
        assertEquals("1", sent.get("gender"));
        assertEquals("1", sent.get("relationship"));
        assertEquals("2", sent.get("parent_relation"));
        // The last recorded request must name portrait among its files, the cropped picture.
        List<Map<String, Object>> requests = ApiStandIn.requests();
        assertTrue(((List<String>) requests.get(requests.size() - 1).get("files")).contains("portrait"));
        assertEquals(MiJoin.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("k9", app.getCurrentChild().getId());
        assertEquals("小明", app.getCurrentChild().getName());
    }

    @Test
    public void aMotherNamingARegisteredFatherIsAskedThenSentToTheSmsTip() throws Exception {
        loginAs(PARENT);
        MiCreateChildInfo screen = Robolectric.buildActivity(MiCreateChildInfo.class).setup().get();
        choosePortrait(screen, screen.findViewById(R.id.create_faceImage), tmp.newFile("baby.jpg"));
        fillIn(screen, "小红");
        // Choosing female and mom changes the partner label to invite the father. Compared with
        // the first test, gender, relationship and parent_relation become 2, 2 and 1.
        screen.findViewById(R.id.radioFemale).performClick();
        screen.findViewById(R.id.radioMom).performClick();
        assertEquals("邀请爸爸", ((TextView) screen.findViewById(R.id.family_name)).getText().toString());
        ((EditText) screen.findViewById(R.id.invite_partner)).setText("13900000000");
        // The existence check answers with a user id, and the screen is expected to ask for
        // confirmation, naming the number as registered.
        answer("http://api.example/user/isExistUser", "{\"code\":\"20004\",\"message\":\"\",\"entity\":\"u5\"}");
        // The msg in this answer is the text that later becomes the SMS body.
        answer(POST, "{\"code\":\"10014\",\"message\":\"\",\"entity\":{\"child_id\":\"k9\",\"msg\":\"请下载眯宝贝\"}}");
        screen.findViewById(R.id.create_childinfo_save).performClick();
        // Waits for the dialog to be showing, not just created, since it follows the existence
        // request.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(asked).getMessage().toString().contains("13900000000已经注册"));
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        Map<String, String> sent = ApiStandIn.fieldsOf("child/post");
        assertEquals("2", sent.get("gender"));
        assertEquals("2", sent.get("relationship"));
        assertEquals("1", sent.get("parent_relation"));
        assertEquals("13900000000", sent.get("parent_phone"));

        Intent tip = shadowOf(screen).getNextStartedActivity();
        assertEquals(MiCreateChildTip.class.getName(), tip.getComponent().getClassName());
        // The tip screen names the relation. Its send button is expected to start an SMS intent
        // whose sms_body is the create answer's msg and whose address is the partner's number.
        MiCreateChildTip tipScreen = Robolectric.buildActivity(MiCreateChildTip.class, tip).setup().get();
        assertEquals("关联为宝贝的爸爸", tipScreen.create_baby_parent.getText().toString());
        tipScreen.send_invite.performClick();
        Intent sms = shadowOf(tipScreen).getNextStartedActivity();
        assertEquals("请下载眯宝贝", sms.getStringExtra("sms_body"));
        assertEquals("13900000000", sms.getStringExtra("address"));
    }
}
