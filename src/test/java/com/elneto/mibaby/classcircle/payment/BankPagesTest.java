/*
 * Checks that the account-opening web page, built for a logged-in parent, loads its one expected
 * address on the web view, including the sid query value.
 */
package com.elneto.mibaby.classcircle.payment;

import android.content.Intent;

import com.elneto.mibaby.AppTestCase;
import com.elneto.mibaby.classcircle.payment.activity.ICBCOpenAccountWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The bank pay pages and the result screens the banks open. */
public class BankPagesTest extends AppTestCase {

    @Test
    public void icbcAccountPageIsOnTheSetHost() throws Exception {
        loginAs(PARENT);
        ICBCOpenAccountWebViewActivity page = Robolectric.buildActivity(ICBCOpenAccountWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ICBCOpenAccountWebViewActivity.class)).setup().get();
        // getLastLoadedUrl holds only the most recent load, so any later load during setup would
        // replace the expected address.
        assertEquals("http://icbc.account.example/icbc/account/h5?sid=sid1", shadowOf(page.web).getLastLoadedUrl());
    }
}
