/*
 * A single static call turns the content and key into a signature and keeps no state between
 * calls; every failure along the way, from a key that won't decode to an unknown algorithm, ends
 * in the one catch below.
 */
package com.elneto.mibaby.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付订单签名：SHA1withRSA，私钥是 Base64 的 PKCS#8，结果是 Base64 文字。私钥无效时返回 null。
 */
public class SignUtils {

    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 signature free of line breaks, so the text holds no
            // newlines.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // A failure, including a null content, is printed and becomes null, so callers must
            // check for null before using the result.
            e.printStackTrace();
            return null;
        }
    }
}
