/*
 * Checks how HanziToPinyin splits text into tokens, printed as type:source>target. Each Chinese
 * character becomes its own upper-case pinyin token, a run of Latin letters and digits stays one
 * unchanged token, and other characters map to themselves.
 */
package com.elneto.mibaby.utils;

import com.elneto.mibaby.AppTestCase;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/** The tokens that names' index letters and pinyin sort keys come from. */
public class HanziToPinyinTest extends AppTestCase {

    private static String describe(String text) {
        StringBuilder sb = new StringBuilder();
        // Joins the tokens with spaces; trim drops the trailing one.
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(text);
        for (HanziToPinyin.Token t : tokens) {
            sb.append(t.type).append(':').append(t.source).append('>').append(t.target).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void hanziBecomeUpperCasePinyinAndLatinRunsStay() {
        assertEquals("2:张>ZHANG 2:小>XIAO 1:Amy2>Amy2 3:·>·", describe("张小 Amy2·"));
        // A character whose pinyin has ü comes out with V.
        assertEquals("2:绿>LV", describe("绿"));
    }
}
