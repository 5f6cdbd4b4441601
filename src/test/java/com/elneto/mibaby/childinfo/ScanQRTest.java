/*
 * Encodes a JSON payload as a real QR image and gives it to the scanner as a picked picture, then
 * tests the class-joining screen the scanner opens. children() replaces the logged-in user's child
 * list so each test controls every child's status; it must run before scan() because the screen
 * reads the statuses when it is built. Native graphics mode makes the bitmap pixels and the PNG
 * compression real, so the scanner has something it can decode.
 */
package com.elneto.mibaby.childinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.R;
import com.elneto.mibaby.childinfo.activity.ScanQRAddClass;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Scanning a class's QR code (the scanner the "me" tab opens) and putting chosen children into that class. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanQRTest extends AppTestCase {

    /**
     * Child ids follow argument order. For example, ("2","0","0") gives k1 status 2, and k2 and k3
     * status 0, with names numbered the same way.
     */
    private void children(MibabyApplication app, String... statuses) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < statuses.length; i++) {
            list.put(new org.json.JSONObject().put("child_id", "k" + (i + 1)).put("name", "宝贝" + (i + 1))
                    .put("gender", "1").put("status", statuses[i]));
        }
        app.getUserInfo().setChildren(ChildInfo.parse(list));
    }

    /** Shows the scanner a picture of this QR code; returns the screen it opens. */
    private ScanQRAddClass scan(String code) throws Exception {
        // A 240x240 module matrix is built with a UTF-8 character-set hint so the non-ASCII class
        // name survives encoding.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // Copies the matrix into the bitmap pixel by pixel, painting set modules black and all
        // others white.
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File picture = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // When it starts, the scanner asks to pick an image. Answering that request with the PNG's
        // file URI makes it decode the picture and start ScanQRAddClass.
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent opened = shadowOf(scanner).getNextStartedActivity();
        assertEquals(ScanQRAddClass.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(ScanQRAddClass.class, opened).setup().get();
    }

    @Test
    public void chosenChildrenJoinTheScannedClass() throws Exception {
        MibabyApplication app = loginAs(PARENT);
        children(app, "2", "0", "0");
        ScanQRAddClass screen = scan("{\"class_id\":\"c2\",\"class_name\":\"大二班\"}");
        assertEquals(View.VISIBLE, screen.rlContent.getVisibility());
        assertEquals("大二班", screen.tvClassName.getText().toString());
        // Row 0 is k1, which has status "2": it shows the joined label and has no checkbox, so it
        // cannot be chosen.
        View joined = screen.adapter.getView(0, null, screen.lvChild);
        assertEquals("已加入班级", ((TextView) joined.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(View.GONE, joined.findViewById(R.id.checkBox).getVisibility());

        // With nothing chosen, no request is made, so no fields are recorded for the join path.
        screen.btAdd.performClick(); // nothing chosen yet
        assertEquals(null, ApiStandIn.fieldsOf("user/scanCodeAddClass"));
        // Tapping rows 1 and 2 chooses k2 and k3. They are sent comma-joined in row order, as
        // "k2,k3".
        screen.adapter.getView(1, null, screen.lvChild).findViewById(R.id.relativeLayout).performClick();
        screen.adapter.getView(2, null, screen.lvChild).findViewById(R.id.relativeLayout).performClick();
        answer("https://api.kidapp.example/user/scanCodeAddClass", "{\"code\":\"39450\",\"message\":\"加入成功\",\"entity\":null}");
        // The child list is fetched again after joining; answering it with ChildListTest.TWO is
        // why the app ends with two children.
        answer(ChildListTest.CHILDREN, ChildListTest.TWO);
        screen.btAdd.performClick();
        waitFor(() -> screen.rlResult.getVisibility() == View.VISIBLE);
        Map<String, String> sent = ApiStandIn.fieldsOf("user/scanCodeAddClass");
        assertEquals("k2,k3", sent.get("child_id"));
        assertEquals("c2", sent.get("class_id"));
        assertEquals("宝贝已加入大二班", screen.tvResult.getText().toString());
        waitFor(() -> app.getChildren().size() == 2);
    }

    @Test
    public void aCodeWithoutAClassOrWithEveryChildPlacedShowsWhy() throws Exception {
        MibabyApplication app = loginAs(PARENT);
        children(app, "2", "1");
        // A payload without class_id is reported as unreadable. A payload with class_id, when
        // every child has status "2" or "1", reports that no child can join. Each call builds a
        // fresh scanner and screen.
        assertEquals("识别不出这个二维码", scan("{\"class_name\":\"大二班\"}").tvResult.getText().toString());
        assertEquals("宝贝已加入班级，或正在申请班级中", scan("{\"class_id\":\"c2\"}").tvResult.getText().toString());
    }
}
