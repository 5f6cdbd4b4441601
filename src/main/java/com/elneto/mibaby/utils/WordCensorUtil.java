/*
 * Marks keywords by scanning the content once per keyword with indexOf and putting a colour span
 * over each hit; hits of different keywords are marked on their own and may overlap.
 */
package com.elneto.mibaby.utils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.List;

/**
 * 舆情监控的敏感词：content 中出现的每个关键词都标成红色。
 */
public class WordCensorUtil {
    public static final int CENSOR_COLOR = Color.parseColor("#F2453D");

    public static Spannable wordCensor(List<String> keywords, String content) {
        // A null content gives an empty Spannable, and a null keyword list gives the content with
        // no spans.
        Spannable spannable = new SpannableString(content == null ? "" : content);
        if (keywords == null) {
            return spannable;
        }
        String text = spannable.toString();
        for (String keyword : keywords) {
            // An empty keyword is skipped because indexOf would find it at the same index again
            // without moving on.
            if (TextUtils.isEmpty(keyword)) {
                continue;
            }
            // The next search starts past the end of the hit, so matches of one keyword never
            // overlap: "aa" in "aaa" is marked once, at 0.
            for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
                spannable.setSpan(new ForegroundColorSpan(CENSOR_COLOR), i, i + keyword.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
