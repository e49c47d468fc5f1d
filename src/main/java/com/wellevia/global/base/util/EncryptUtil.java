/*
 * Rebuilds the RSA public key from the decoded X.509 bytes on each call, then encrypts the text's
 * UTF-8 bytes and returns the result as one-line Base64. Any failure is logged through LogUtil and
 * yields an empty result.
 */
package com.wellevia.global.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts a text for the backend with its RSA public key (Base64 X.509), giving Base64; "" when it can't.
 */
public class EncryptUtil {
    public static String encrypt(String text, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            // PKCS#1 v1.5 padding limits input to the key size in bytes minus 11; with a 2048-bit
            // key that is 245 bytes, and longer text fails into the catch.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.error("encrypt failed: " + e.getMessage());
            return "";
        }
    }
}
