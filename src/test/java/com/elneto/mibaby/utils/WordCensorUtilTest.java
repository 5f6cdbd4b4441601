/*
 * Checks that WordCensorUtil returns the text with a censor-colored span over every occurrence of
 * every keyword, skips empty keywords, and copes with a null keyword list or null text.
 */
package com.elneto.mibaby.utils;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;

import com.elneto.mibaby.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class WordCensorUtilTest extends AppTestCase {

    /** "start:word" of each red span, sorted. */
    private static List<String> marked(Spannable s) {
        // Each span's color is asserted while collecting, so a span of any other color fails the
        // test instead of being listed.
        List<String> out = new ArrayList<String>();
        for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
            assertEquals(WordCensorUtil.CENSOR_COLOR, span.getForegroundColor());
            out.add(s.getSpanStart(span) + ":" + s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)));
        }
        // Sorted so the comparison does not depend on the order getSpans returns.
        Collections.sort(out);
        return out;
    }

    @Test
    public void marksEveryOccurrenceOfEachKeyword() {
        // The empty keyword is included to show that it marks nothing rather than matching
        // everywhere.
        Spannable s = WordCensorUtil.wordCensor(Arrays.asList("打架", "", "老师"), "打架了，老师说别打架");
        assertEquals("打架了，老师说别打架", s.toString());
        // Offsets count characters: 打架 at 0, 老师 at 4 after 打架了，, and the second 打架 at 8.
        assertEquals(Arrays.asList("0:打架", "4:老师", "8:打架"), marked(s));
    }

    @Test
    public void noKeywordsOrNoTextMarksNothing() {
        assertEquals(0, marked(WordCensorUtil.wordCensor(null, "打架")).size());
        // Null text gives an empty Spannable rather than null.
        assertEquals("", WordCensorUtil.wordCensor(Arrays.asList("打架"), null).toString());
    }
}
