/*
 * Derives a fixed-length file name from any text, so a cached picture's file can be found again
 * from its address.
 */
package com.elneto.mibaby.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageCache {

    /**
     * 把地址转成可作文件名的键：MD5 的十六进制串，无 MD5 时用 hashCode
     */
    public static String hashKeyForDisk(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            // getBytes uses the device's default charset; MD5 gives 16 bytes, written as 32 hex
            // characters.
            for (byte b : digest.digest(key.getBytes())) {
                // 0xFF & b lifts a negative byte into 0..255, so -1 becomes 255, "ff"; a single
                // digit gets a leading zero, so 10 becomes "0a".
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The fallback can be negative, e.g. "-123", and different texts can share it.
            return String.valueOf(key.hashCode());
        }
    }
}
