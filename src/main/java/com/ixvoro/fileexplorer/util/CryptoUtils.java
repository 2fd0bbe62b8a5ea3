package com.ixvoro.fileexplorer.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key derived from a text key. The same clear text and key always give the same
 * cipher text, so stored secrets can be checked by comparing cipher texts.
 */
public class CryptoUtils {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static byte[] encrypt(byte[] clear, String key) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(clear);
    }

    public static byte[] decrypt(byte[] encrypted, String key) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(encrypted);
    }

    /**
     * A new random key, as Base64 text.
     */
    public static String generateKey() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return encode(bytes);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
        return cipher;
    }
}
