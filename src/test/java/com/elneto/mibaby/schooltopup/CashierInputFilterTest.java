/*
 * Checks CashierInputFilter by simulating typing at the end of the field. The filter's return
 * value is appended to the held text, so an empty return means the whole typed chunk is refused.
 */
package com.elneto.mibaby.schooltopup;

import android.text.SpannedString;

import com.elneto.mibaby.schooltopup.filter.CashierInputFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The top-up amount field takes digits and one point, two decimals at most, up to 1000000. */
@RunWith(RobolectricTestRunner.class)
public class CashierInputFilterTest {

    /** What the field holds after typing text at the end of what it holds. */
    private static String type(String held, String typed) {
        // The held text is the destination span, with dstart and dend both at its end: the typed
        // text is inserted there and nothing is replaced.
        CharSequence out = new CashierInputFilter().filter(typed, 0, typed.length(), new SpannedString(held), held.length(), held.length());
        return held + out;
    }

    @Test
    public void amountRules() {
        assertEquals("12", type("1", "2"));
        assertEquals("1", type("1", "a"));
        // A leading point is refused, and after a lone 0 only a point may follow.
        assertEquals("", type("", "."));
        assertEquals("0", type("0", "5"));
        assertEquals("0.", type("0", "."));
        assertEquals("3.1", type("3.1", "."));
        assertEquals("3.14", type("3.1", "4"));
        // A third decimal is refused. So is a seventh integer digit, since 9999999 would pass the
        // 1000000 limit.
        assertEquals("3.14", type("3.14", "1"));
        assertEquals("999999", type("999999", "9"));
        assertEquals("100000.5", type("100000.", "5"));
        // Text with more than one point is refused as a whole, as is "5." after "3.", which would
        // add a second point.
        assertEquals("", type("", "1.2.3"));
        assertEquals("3.", type("3.", "5."));
    }
}
