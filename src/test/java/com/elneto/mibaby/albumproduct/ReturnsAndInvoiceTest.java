/*
 * Covers three after-sale screens. InvoiceActivity checks first that a header kind is chosen, then
 * that a name is filled in, and only then finishes with RESULT_CODE, the kind and the name.
 * ReturnRequestActivity refuses to send without a contact, and otherwise posts the order id,
 * reason and contact, then finishes with the server's message. ReturnGoodsDetailActivity loads a
 * return by rejected_id, shows its status, reason and photos, and cancels the return after a
 * confirmation dialog, finishing with RESULT_OK.
 */
package com.elneto.mibaby.albumproduct;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;
import com.elneto.mibaby.albumproduct.activity.InvoiceActivity;
import com.elneto.mibaby.albumproduct.activity.ReturnGoodsDetailActivity;
import com.elneto.mibaby.albumproduct.activity.ReturnRequestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An invoice header for an order, a return request and the return's detail. */
public class ReturnsAndInvoiceTest extends AppTestCase {

    @Test
    public void anInvoiceNeedsAHeaderKindAndName() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvoiceActivity.class)
                .putExtra("billType", 0).putExtra("billContent", "");
        InvoiceActivity screen = Robolectric.buildActivity(InvoiceActivity.class, intent).setup().get();
        TextView button = (TextView) screen.findViewById(R.id.button);
        button.performClick();
        // The kind is checked before the name.
        assertEquals("请选择发票抬头", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.rbCompany).performClick();
        button.performClick();
        // The company kind is chosen, but the name is still empty, so the screen stays open.
        assertEquals("请填写发票抬头", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.etName)).setText("阳光幼儿园");
        button.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(InvoiceActivity.RESULT_CODE, shadowOf(screen).getResultCode());
        // The company choice is returned as billType 2, the value the order screen then sends as
        // bill_type.
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("billType", 0));
        assertEquals("阳光幼儿园", shadowOf(screen).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void aReturnRequestSendsTheReasonAndContact() throws Exception {
        loginAs(PARENT);
        answer("http://api.example/ChildAlbum/reject", "{\"code\":\"21000\",\"message\":\"已提交\",\"entity\":{}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReturnRequestActivity.class).putExtra("orderId", "o1");
        final ReturnRequestActivity screen = Robolectric.buildActivity(ReturnRequestActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.etReturnReason)).setText("封面破损");
        // Called directly, as the send button would call it. The reason is filled, but the contact
        // is still empty.
        screen.send(null);
        assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.etContactWay)).setText("13800000000");
        screen.send(null);
        // The request goes off the main thread, and the screen finishes only after the answer.
        waitFor(() -> screen.isFinishing());
        Map<String, String> fields = ApiStandIn.fieldsOf("ChildAlbum/reject");
        assertEquals("o1", fields.get("order_id"));
        assertEquals("封面破损", fields.get("content"));
        assertEquals("13800000000", fields.get("phone"));
        // The toast repeats the answer's message.
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReturnInProgressCanBeCancelled() throws Exception {
        loginAs(PARENT);
        // Status 1 with one photo: the return is still in progress.
        answer("http://api.example/ChildAlbum/rejectDetail", "{\"code\":\"40480\",\"message\":\"\",\"entity\":"
                + "{\"rejected_id\":\"r1\",\"order_id\":\"o1\",\"cause\":\"封面破损\",\"status\":1,\"trade_no\":\"T9\","
                + "\"create_time\":\"2024-05-01\",\"image\":[{\"image_oss\":\"http://content.example/r1.jpg\"}]}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReturnGoodsDetailActivity.class).putExtra("rejected_id", "r1");
        final ReturnGoodsDetailActivity screen = Robolectric.buildActivity(ReturnGoodsDetailActivity.class, intent).setup().get();
        // rlContent becomes visible only once the detail has been shown.
        waitFor(() -> screen.findViewById(R.id.rlContent).getVisibility() == View.VISIBLE);
        assertEquals("r1", ApiStandIn.fieldsOf("ChildAlbum/rejectDetail").get("rejected_id"));
        assertEquals("退货中", ((TextView) screen.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("退货原因：封面破损", ((TextView) screen.findViewById(R.id.tvContent)).getText().toString());
        // One entry in image gives one cell in the photo grid.
        assertEquals(1, ((GridView) screen.findViewById(R.id.gvPhotos)).getAdapter().getCount());
        // The cancel button is offered while the return is in progress.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button).getVisibility());

        // Registered before the click, because the cancel request goes out as soon as the dialog
        // is confirmed.
        answer("http://api.kindergarten.example/ChildAlbum/rejectCancel", "{\"code\":\"40490\",\"message\":\"已取消\",\"entity\":{}}");
        screen.findViewById(R.id.button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.isFinishing());
        assertEquals("r1", ApiStandIn.fieldsOf("ChildAlbum/rejectCancel").get("rejected_id"));
        // The screen finishes with RESULT_OK once the cancel is answered.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
