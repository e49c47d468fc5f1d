/*
 * Produces a hex-encoded, DES-encrypted signature string. getSign joins uuid, goodid, num, the
 * current Unix time in seconds and a fresh random UUID with slashes. encrypt then uses the first 8
 * bytes of appKey + "HelloWorld" as the DES key, and byte2String turns the ciphertext into
 * lowercase hex.
 */
package com.brimemex.syzdint;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil {
    private static final String DES = "DES";

    public static String getSign(String appKey, String uuid, String goodid, String num) {
        String changedKey = appKey + "HelloWorld";
        byte[] encryptKey = changedKey.getBytes();
        // DES takes an 8-byte key. The appended suffix guarantees at least 10 bytes, so the copy
        // always truncates and never pads.
        byte[] encryptKeyFinal = Arrays.copyOf(encryptKey, 8);

        long currentTimesTamp = System.currentTimeMillis() / 1000;

        StringBuilder sb = new StringBuilder();
        sb.append(uuid);
        sb.append("/");

        sb.append(goodid);
        sb.append("/");

        sb.append(num);
        sb.append("/");

        sb.append(currentTimesTamp);
        sb.append("/");

        // The random UUID and the timestamp make each call's output differ, even for identical
        // arguments.
        UUID u = UUID.randomUUID();
        String temp = u.toString();
        sb.append(temp);

        String encryptedTest = encrypt(encryptKeyFinal, sb.toString());
        return encryptedTest;
    }

    private static String encrypt(byte[] key, String rawData) {
        try {
            // DES算法要求有一个可信任的随机数源
            SecureRandom sr = new SecureRandom();
            // 从原始密匙数据创建DESKeySpec对象
            DESKeySpec dks = new DESKeySpec(key);
            // 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
            SecretKey secretKey = keyFactory.generateSecret(dks);
            // 用Cipher加密数据
            Cipher cipher = Cipher.getInstance(DES);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, sr);
            return byte2String(cipher.doFinal(rawData.getBytes()));
        } catch (Exception e) {
            return null;
        }
    }

    private static String byte2String(byte[] bs) {
        StringBuilder sb = new StringBuilder();
        if (bs != null) {
            for (int i = 0; i < bs.length; i++) {
                // Masking with 0xFF avoids sign extension: byte -1 becomes "ff", and 10 becomes
                // "a", padded to "0a", so each byte always gives two characters.
                String hexStr = Integer.toHexString(bs[i] & 0xFF);
                if (hexStr.length() == 1) {
                    sb.append('0');
                }
                sb.append(hexStr);
            }
        }
        return sb.toString();
    }
}
