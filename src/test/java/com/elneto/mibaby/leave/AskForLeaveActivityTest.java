/*
 * Checks that the ask-for-leave activity, built and set up for a logged-in parent, shows exactly
 * one view whose text matches the leave label, found by searching the whole decor view tree.
 */
package com.elneto.mibaby.leave;

import android.view.View;

import com.elneto.mibaby.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** The leave screen opens on its own layout. */
public class AskForLeaveActivityTest extends AppTestCase {

    @Test
    public void opensTheLeaveForm() throws Exception {
        loginAs(PARENT);
        AskForLeaveActivity screen = Robolectric.buildActivity(AskForLeaveActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, "请假", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }
}
