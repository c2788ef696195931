/*
 * Ties CipherUtils to the server requests: EasyEncrypt encrypts with the fixed transportKey and
 * the default IV, getGeneralDecryptConfig decrypts with a given key, and getMD5String hashes text.
 */
package com.common.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import crypto.StringDecryptor;

/**
 * Request encoding of the framework's servers.
 */
public class ConfigDecryptor {
    // the transport key is a hidden string
    private static final String transportKey = StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    /**
     * The request data as cipher text under the transport key, safe to put in a URL or a form.
     */
    public static String EasyEncrypt(String data) {
        return CipherUtils.encrypt(data, transportKey);
    }

    public static String getMD5String(String data) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // %02x on a byte prints it unsigned, so -1 gives "ff"; the result is 32 lowercase hex
            // digits.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * The key comes first here but second in CipherUtils.decrypt.
     */
    public static String getGeneralDecryptConfig(String key, String data) {
        return CipherUtils.decrypt(data, key, null);
    }
}
