/*
 * Limits an amount field to digits and a point, at most two decimal places, and a value no larger
 * than 1000000. On each edit it decides what text replaces the source: "" or an empty subsequence
 * rejects the edit, and the source lets it through.
 */
package com.elneto.mibaby.schooltopup.filter;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CashierInputFilter implements InputFilter {

    public Pattern amountPattern = Pattern.compile("([0-9]|\\.)*");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        String dsource = source.toString();
        String dDest = dest.toString();

        // An empty source is a deletion, and returning "" lets it go ahead.
        if(TextUtils.isEmpty(dsource)) return "";

        Matcher inputMatcher = amountPattern.matcher(source);

        if(dDest.contains(".")){
            if(!inputMatcher.matches()) return "";
            else {

                if(".".equals(source.toString())) return "";

                // 保留两位小数
                if(dend - dDest.indexOf(".") > 2) {
                    return dest.subSequence(dstart, dend);
                }
            }
        } else {
            if(!inputMatcher.matches()) return "";
            else {
                if(".".equals(source.toString()) && TextUtils.isEmpty(dDest)) return "";
                // After a lone "0" only a point is accepted, so "0." can be typed but "05" cannot.
                if(!".".equals(source.toString()) && "0".equals(dDest)) return "";
            }
        }
        try {
            // The check appends the input to the end of dest, e.g. "999999"+"9" gives 9999999,
            // which is over the limit.
            if(Double.parseDouble(dDest+dsource) > 1000000) {
                return dest.subSequence(dstart, dend);
            }
        } catch (NumberFormatException e) {
            return "";
        }


        return dest.subSequence(dstart, dend)+dsource;
    }
}
