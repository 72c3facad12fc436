/*
 * Seals text with AES-GCM. Both directions build their Cipher through cipher, which hashes the key
 * string into a 32-byte AES key. encrypt puts a fresh 12-byte IV ahead of the cipher text, so
 * decrypt can read it back from the first bytes. Both methods log a failure and return "" instead
 * of throwing.
 */
package com.quatazo.sdk.utils;

import android.util.Base64;

import com.hk.zenvenix.common.utils.HKLogger;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a key derived (SHA-256) from the given key; the text is Base64 of IV + cipher
 * text.
 */
public class DescUtil {
    private static final int IV_LENGTH = 12;

    /**
     * "" when encryption fails.
     */
    public static String encrypt(String text, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV on each call makes the same text encrypt to different output every
            // time.
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            // Example: 5 bytes of text give 21 sealed bytes (5 plus the 16-byte tag), so out is 33
            // bytes before Base64.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            HKLogger.e("encrypt failed: " + e);
            return "";
        }
    }

    /**
     * "" when the text was not made by encrypt with this key.
     */
    public static String decrypt(String text, String key) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            // A tampered text, a wrong key or input shorter than 12 bytes makes doFinal throw, and
            // the catch turns that into "".
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, IV_LENGTH))
                    .doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            HKLogger.e("decrypt failed: " + e);
            return "";
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
