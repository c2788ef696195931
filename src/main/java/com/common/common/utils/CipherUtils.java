/*
 * Builds a new AES cipher for each call through cipher(). encrypt always takes the default IV,
 * while decrypt takes the caller's. Both log and return null on any failure, including null data.
 */
package com.common.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with PKCS5 padding; the AES key is the MD5 of the key text, the IV the first 16 bytes of
 * the IV text ("0000000000000000" when none). Cipher text travels as URL-safe Base64.
 */
public class CipherUtils {
    private static final String DEFAULT_IV = "0000000000000000";
    private static final int B64 = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        // MD5 yields 16 bytes, so the key is always AES-128; a null key is hashed as the text
        // "null".
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
        byte[] ivBytes = new byte[16];
        byte[] src = (iv == null ? DEFAULT_IV : iv).getBytes(StandardCharsets.UTF_8);
        // The buffer starts zeroed: IV text "abc" gives those 3 bytes followed by 13 zero bytes,
        // and text past 16 bytes is dropped.
        System.arraycopy(src, 0, ivBytes, 0, Math.min(16, src.length));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
        return cipher;
    }

    public static String encrypt(String data, String key) {
        try {
            // Cipher text is encoded without padding or line breaks, using - and _ in place of +
            // and /.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key, null).doFinal(data.getBytes(StandardCharsets.UTF_8)), B64);
        } catch (Exception e) {
            Logger2.LogE("COM-CipherUtils", "encrypt failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * The plain text, or null when the data is not cipher text under this key.
     */
    public static String decrypt(String data, String key, String iv) {
        try {
            // trim removes whitespace or a newline around the text before decoding.
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(base64Decode(data.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger2.LogE("COM-CipherUtils", "decrypt failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Maps + and / to - and _ first, so "ab+/" is read as "ab-_" under the URL-safe alphabet.
     */
    public static byte[] base64Decode(String data) {
        // plain and URL-safe Base64 alike
        return Base64.decode(data.replace('+', '-').replace('/', '_'), B64);
    }
}
