/*
 * Opens PayActivity as a logged-in parent with type "1" and price "30", taps the WeChat pay
 * button, and checks the toast it shows and that pay/wxCreateOrderNo gets no request.
 */
package com.elneto.mibaby.wxapi;

import android.content.Intent;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** WeChat pay: with no WeChat to pay in, no order is asked for and nothing is paid. */
public class WeChatPayTest extends AppTestCase {

    @Test
    public void withoutWeChatNoOrderIsMade() throws Exception {
        loginAs(PARENT);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("type", "1").putExtra("price", "30");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        pay.findViewById(R.id.appay_btn).performClick();
        // Gives any work started by the click time to run before the checks.
        Thread.sleep(300);
        assertEquals("false", ShadowToast.getTextOfLatestToast());
        assertNull(ApiStandIn.fieldsOf("pay/wxCreateOrderNo"));
    }
}
