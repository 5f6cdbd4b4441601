/*
 * Null-tolerant emptiness checks: both null and "" count as empty, while a string of spaces does
 * not.
 */
package com.elneto.mibaby.albumproduct.albumTemplate.util;

/**
 * 作册编辑页的字符串判断
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
